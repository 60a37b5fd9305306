/*
 * Extends the MediaPlayer2 contract with pause and looping control, and publishes one shared
 * TrackFilter instance as the FILTER constant.
 */
package app.player;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

public interface ExtendedPlayer extends MediaPlayer2 {
    void pause();
    void setLooping(boolean looping);
    /**
     * As an interface field it is implicitly static final, so every implementer sees the same
     * instance.
     */
    ExtendedPlayer.TrackFilter FILTER = ExtendedPlayer.TrackFilter.INSTANCE;
    final class TrackFilter {
        static final ExtendedPlayer.TrackFilter INSTANCE = new ExtendedPlayer.TrackFilter();

        private TrackFilter() {
        }

        public final void filter(@Nullable Function1<? super Unit, Boolean> callback) {
        }
    }
}
