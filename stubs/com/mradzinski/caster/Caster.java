/*
 * Stand-in for the Caster library (com.mradzinski.caster, Chromecast sender), which no registry
 * serves. A cast device can't be reached here, so this caster never connects; only the members the
 * app calls are written, from its callers.
 */
package com.mradzinski.caster;

import android.app.Activity;

/** Connection to a cast device, made for one activity. */
public class Caster {
    private final CasterPlayer player = new CasterPlayer();
    private boolean connected;

    private Caster() {
    }

    public static Caster create(Activity activity) {
        return new Caster();
    }

    /** No cast device is ever found, so this stays false. */
    public boolean isConnected() {
        return connected;
    }

    /** The player of the connected device, or null while none is connected. */
    public CasterPlayer getPlayer() {
        return connected ? player : null;
    }
}
