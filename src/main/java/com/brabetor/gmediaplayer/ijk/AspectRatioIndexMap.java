/*
 * Builds a table indexed by AspectRatio ordinal that gives 1, 2 and 3 for three ratios; the slot
 * of every other ratio stays 0.
 */
package com.brabetor.gmediaplayer.ijk;

import app.player.AspectRatio;

public final class AspectRatioIndexMap {
    public static final int[] $SwitchMap$app$player$AspectRatio = new int[AspectRatio.values().length];

    static {
        $SwitchMap$app$player$AspectRatio[AspectRatio.AR_MATCH_PARENT.ordinal()] = 1;
        $SwitchMap$app$player$AspectRatio[AspectRatio.AR_16_9_FIT_PARENT.ordinal()] = 2;
        $SwitchMap$app$player$AspectRatio[AspectRatio.AR_4_3_FIT_PARENT.ordinal()] = 3;
    }

}
