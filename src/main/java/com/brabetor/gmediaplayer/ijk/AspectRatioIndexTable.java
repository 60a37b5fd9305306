/*
 * Fills the same ordinal table as AspectRatioIndexMap: AR_MATCH_PARENT gives 1, AR_16_9_FIT_PARENT
 * 2, AR_4_3_FIT_PARENT 3, and any other AspectRatio reads 0.
 */
package com.brabetor.gmediaplayer.ijk;

import app.player.AspectRatio;

public final class AspectRatioIndexTable {
    public static final int[] $SwitchMap$app$player$AspectRatio = new int[AspectRatio.values().length];

    static {
        $SwitchMap$app$player$AspectRatio[AspectRatio.AR_MATCH_PARENT.ordinal()] = 1;
        $SwitchMap$app$player$AspectRatio[AspectRatio.AR_16_9_FIT_PARENT.ordinal()] = 2;
        $SwitchMap$app$player$AspectRatio[AspectRatio.AR_4_3_FIT_PARENT.ordinal()] = 3;
    }

}
