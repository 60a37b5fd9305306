/*
 * Describes the video surface a player attaches to. It exposes its SurfaceHolder and a
 * surface-change listener slot, shows subtitle text, holds an optional PlayerControls, and can be
 * detached or released.
 */
package app.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VideoView2 {
    void detach();
    void release();
    @Nullable
    SurfaceHolder getSurfaceHolder();
    void setOnSurfaceChangedListener(@Nullable OnSurfaceChangedListener listener);
    @Nullable
    OnSurfaceChangedListener getOnSurfaceChangedListener();
    void setSubTitles(@NotNull String value);
    @Nullable
    PlayerControls getVideoController();
    void setVideoController(@Nullable PlayerControls controller);

    interface OnSurfaceChangedListener {
        void onSurfaceChanged(@Nullable Surface surface, @Nullable SurfaceHolder holder);
    }
}
