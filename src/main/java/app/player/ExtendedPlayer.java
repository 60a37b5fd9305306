package app.player;

import h.s;
import h.z.c.b_2;

import org.jetbrains.annotations.Nullable;

public interface ExtendedPlayer extends MediaPlayer2 {
    ExtendedPlayer.TrackFilter FILTER = ExtendedPlayer.TrackFilter.INSTANCE;
    final class TrackFilter {
        static final ExtendedPlayer.TrackFilter INSTANCE = new ExtendedPlayer.TrackFilter();

        private TrackFilter() {
        }

        public final void filter(@Nullable b_2<? super s, Boolean> callback) {
        }
    }
}
