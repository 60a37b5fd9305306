/*
 * Stand-in for ijkplayer's IjkMediaPlayer (not served by any registry). The real class is an
 * FFmpeg decoder in native libraries that cannot run on the JVM; this one loads no library and
 * hands playback on to the platform's android.media.MediaPlayer, as AndroidMediaPlayer does.
 * Of the ijk-only members it keeps those the app calls: the decoder options (which the platform
 * player has no use for), the cached duration and the track selection.
 */
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer extends AndroidMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private int bufferedPercent;

    public IjkMediaPlayer() {
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
    }

    /** The platform player takes no decoder options; they are accepted and not applied. */
    public void setOption(int category, String name, String value) {
    }

    public void setOption(int category, String name, long value) {
    }

    /** How far, in milliseconds, the buffered part reaches beyond the playing position. */
    public long getVideoCachedDuration() {
        // Unlike ijkplayer, this estimates it: 50% of 200000 ms, at position 40000, gives 60000.
        return Math.max(0, getDuration() * bufferedPercent / 100 - getCurrentPosition());
    }

    public int getSelectedTrack(int trackType) {
        return mediaPlayer.getSelectedTrack(trackType);
    }

    public void selectTrack(int track) {
        mediaPlayer.selectTrack(track);
    }

    public void deselectTrack(int track) {
        mediaPlayer.deselectTrack(track);
    }
}
