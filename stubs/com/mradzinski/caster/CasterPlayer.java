/*
 * Stand-in for the Caster library's remote player (com.mradzinski.caster): the member the app calls.
 */
package com.mradzinski.caster;

/** Plays media on the connected cast device. */
public class CasterPlayer {
    private MediaData media;

    CasterPlayer() {
    }

    /** Hands the media to the device, which starts playing it. */
    public void loadMediaAndPlay(MediaData mediaData) {
        media = mediaData;
    }

    public MediaData getMedia() {
        return media;
    }
}
