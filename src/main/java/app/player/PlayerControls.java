/*
 * Callbacks a player UI implements: state changes reported with old and new state, fullscreen
 * toggling, hiding controls, and setting title and subtitle text.
 */
package app.player;

import org.jetbrains.annotations.NotNull;

public interface PlayerControls {
    void onStateChanged(@NotNull MediaPlayer2.PlayerState oldState, @NotNull MediaPlayer2.PlayerState newState);
    void setFullscreen(boolean fullscreen);
    void hideControls();
    void setTitle(@NotNull String value);
    void setSubTitles(@NotNull String value);
}
