/*
 * Defines the player contract: data source, video view and subtitle setup, prepare, play, seek and
 * release, plus listener interfaces and a state enum. The events constant exposes PlayerEvents,
 * whose getters return fixed integer codes from 1000 to 1007. The no-argument play and release
 * delegate to their parameterised forms with a start of 0 and a RELEASED reason.
 * MediaPlayerDefaults offers the same defaults as static calls, chosen by a bit mask.
 */
package app.player;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MediaPlayer2 {

    /**
     * States a player can be in; release takes one of these as its reason.
     */
    enum PlayerState {
        IDLE,
        BUFFERING,
        PLAYING,
        PAUSED,
        STOPPED,
        RELEASED,
        SEEKING,
        COMPLETED
    }

    PlayerEvents events = PlayerEvents.INSTANCE;

    void prepare();
    void setDataSource(@Nullable DataSource source);
    void setVideoView(@Nullable VideoView2 videoView);
    void setSubtitleTrack(int trackId);
    void setOnErrorListener(@Nullable OnErrorListener listener);
    void setVolume(float value);
    void release(@NotNull PlayerState reason);
    int getSelectedTrack();

    @Nullable
    List<SubtitleTrack> getSubtitlesTrackList();
    void play(long seekPosition);

    // The Kotlin callers' default arguments: play() starts at 0, release() ends in RELEASED.
    default void play() {
        play(0L);
    }

    default void release() {
        release(PlayerState.RELEASED);
    }

    boolean isPlaying();

    void seekTo(long position);

    interface OnErrorListener {
        void onError(int what, int extra);
    }

    interface OnStateChangedListener {
        void onStateChanged(@NotNull PlayerState state);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height);
    }

    interface OnEventListener {
        void onEvent(int code, int extra);
    }

    interface OnBufferingUpdateListener {}


    final class PlayerEvents {
        static final PlayerEvents INSTANCE;

        /**
         * These initializers run before the static block below, which assigns the same values
         * again, so each getter returns the same code either way. The fields are private and not
         * final, so callers must compare against getter results and cannot use them as switch case
         * labels.
         */
        private static int startCode = 1000;
        private static int bufferingCode = 1001;
        private static int seekCode = 1002;
        private static int pauseCode = 1003;
        private static int stopCode = 1004;
        private static int completeCode = 1005;
        private static int bufferingEndCode = 1006;
        private static int errorCode = 1007;

        /**
         * Getter and field names differ: seekCompleted returns seekCode, 1002.
         */
        public final int seekCompleted() {
            return PlayerEvents.seekCode;
        }

        public final int bufferingStart() {
            return PlayerEvents.bufferingCode;
        }

        public final int completed() {
            return PlayerEvents.completeCode;
        }

        public final int bufferingEnd() {
            return PlayerEvents.bufferingEndCode;
        }

        public final int error() {
            return PlayerEvents.errorCode;
        }

        public final int getPauseCode() {
            return PlayerEvents.pauseCode;
        }

        public final int getStopCode() {
            return PlayerEvents.stopCode;
        }

        /**
         * renderingStart returns startCode, 1000.
         */
        public final int renderingStart() {
            return PlayerEvents.startCode;
        }

        private PlayerEvents() {
        }

        static {
            INSTANCE = new PlayerEvents();
            startCode = 1000;
            bufferingCode = 1001;
            seekCode = 1002;
            pauseCode = 1003;
            stopCode = 1004;
            completeCode = 1005;
            bufferingEndCode = 1006;
            errorCode = 1007;
        }
    }


    // Default-argument bridges: bit 0 of the mask selects the default value.
    final class MediaPlayerDefaults {
        /**
         * A non-null marker is rejected with UnsupportedOperationException. Otherwise mask 1 with
         * seekPosition 500 plays from 0, and mask 0 plays from 500.
         */
        public static void play(MediaPlayer2 self, long seekPosition, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 1) != 0) {
                    seekPosition = 0L;
                }

                self.play(seekPosition);
            } else {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: play");
            }
        }

        /**
         * Same scheme: mask 1 replaces any passed reason, even PAUSED, with RELEASED before
         * delegating.
         */
        public static void release(MediaPlayer2 self, PlayerState reason, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 1) != 0) {
                    reason = PlayerState.RELEASED;
                }

                self.release(reason);
            } else {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: release");
            }
        }
    }
}
