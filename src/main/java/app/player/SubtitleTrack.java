package app.player;

/**
 * A subtitle track of the playing stream: its index among the subtitle tracks and its title
 * (the track's language).
 */
public final class SubtitleTrack {
    /**
     * Holds the track's position in the player's full track list, the index selectTrack takes.
     */
    private final int index;
    private final String title;

    public SubtitleTrack(int index, String title) {
        this.index = index;
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }
}
