package com.brabetor.ltq.apps;

import d.g.a.q;

public final class DownloadStateSwitchMap {
    /**
     * Sized from q.values() so every ordinal has a slot; unset entries stay 0.
     */
    public static final int[] $SwitchMap$d$g$a$q = new int[q.values().length];

    static {
        // Values 1 to 6 are switch case keys and must stay distinct and non-zero.
        $SwitchMap$d$g$a$q[q.ADDED.ordinal()] = 1;
        $SwitchMap$d$g$a$q[q.DOWNLOADING.ordinal()] = 2;
        $SwitchMap$d$g$a$q[q.QUEUED.ordinal()] = 3;
        $SwitchMap$d$g$a$q[q.COMPLETED.ordinal()] = 4;
        $SwitchMap$d$g$a$q[q.FAILED.ordinal()] = 5;
        $SwitchMap$d$g$a$q[q.PAUSED.ordinal()] = 6;
    }
}
