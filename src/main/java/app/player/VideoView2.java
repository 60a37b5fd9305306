package app.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VideoView2 {
    void setSource(@NotNull String source);
    void detach();
    void release();
    @Nullable
    SurfaceHolder getSurfaceHolder();
    void setOnSurfaceChangedListener(@Nullable OnSurfaceChangedListener listener);
    @Nullable
    PlayerControls getVideoController();

    interface OnSurfaceChangedListener {
        void onSurfaceChanged(@Nullable Surface surface, @Nullable SurfaceHolder holder);
    }
}
