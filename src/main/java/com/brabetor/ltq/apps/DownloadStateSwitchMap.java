package com.brabetor.ltq.apps;

import com.tonyodev.fetch2.Status;

public final class DownloadStateSwitchMap {
    /**
     * Sized from q.values() so every ordinal has a slot; unset entries stay 0.
     */
    public static final int[] $SwitchMap$d$g$a$q = new int[Status.values().length];

    static {
        // Values 1 to 6 are switch case keys and must stay distinct and non-zero.
        $SwitchMap$d$g$a$q[Status.ADDED.ordinal()] = 1;
        $SwitchMap$d$g$a$q[Status.DOWNLOADING.ordinal()] = 2;
        $SwitchMap$d$g$a$q[Status.QUEUED.ordinal()] = 3;
        $SwitchMap$d$g$a$q[Status.COMPLETED.ordinal()] = 4;
        $SwitchMap$d$g$a$q[Status.FAILED.ordinal()] = 5;
        $SwitchMap$d$g$a$q[Status.PAUSED.ordinal()] = 6;
    }
}
