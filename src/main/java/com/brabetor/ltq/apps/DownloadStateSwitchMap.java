/*
 * Translates a fetch2 Status ordinal into a small case number, 1 through 6 for ADDED, DOWNLOADING,
 * QUEUED, COMPLETED, FAILED and PAUSED, in that order.
 */
package com.brabetor.ltq.apps;

import com.tonyodev.fetch2.Status;

public final class DownloadStateSwitchMap {
    /**
     * Sized from Status.values() so every ordinal has a slot; unset entries stay 0.
     */
    public static final int[] $SwitchMap$com$tonyodev$fetch2$Status = new int[Status.values().length];

    static {
        // For example, the slot at Status.FAILED.ordinal() reads 5, while any Status not assigned
        // below reads 0.
        $SwitchMap$com$tonyodev$fetch2$Status[Status.ADDED.ordinal()] = 1;
        $SwitchMap$com$tonyodev$fetch2$Status[Status.DOWNLOADING.ordinal()] = 2;
        $SwitchMap$com$tonyodev$fetch2$Status[Status.QUEUED.ordinal()] = 3;
        $SwitchMap$com$tonyodev$fetch2$Status[Status.COMPLETED.ordinal()] = 4;
        $SwitchMap$com$tonyodev$fetch2$Status[Status.FAILED.ordinal()] = 5;
        $SwitchMap$com$tonyodev$fetch2$Status[Status.PAUSED.ordinal()] = 6;
    }
}
