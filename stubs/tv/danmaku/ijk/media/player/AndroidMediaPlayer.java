/*
 * Stand-in for ijkplayer's AndroidMediaPlayer (not served by any registry): the IMediaPlayer
 * interface over the platform's android.media.MediaPlayer, which does the playing.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Wraps one platform MediaPlayer made with the object and hands each call straight to it. The
 * constructor routes the seven platform callbacks into the inherited notify methods, so listeners
 * receive this wrapper rather than the platform player. A video size change always reports a 1:1
 * sample aspect ratio, seek positions are cast to int, and a null track list becomes an empty
 * array.
 */
public class AndroidMediaPlayer extends AbstractMediaPlayer {
    protected final MediaPlayer mediaPlayer = new MediaPlayer();

    public AndroidMediaPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> notifyOnPrepared());
        mediaPlayer.setOnCompletionListener(mp -> notifyOnCompletion());
        mediaPlayer.setOnSeekCompleteListener(mp -> notifyOnSeekComplete());
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) ->
                notifyOnVideoSizeChanged(width, height, 1, 1));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> notifyOnError(what, extra));
        mediaPlayer.setOnInfoListener((mp, what, extra) -> notifyOnInfo(what, extra));
        mediaPlayer.setOnTimedTextListener((mp, text) -> {
            // The platform sends null to clear the shown text.
            if (text == null) {
                notifyOnTimedText(new IjkTimedText(null, ""));
            } else {
                notifyOnTimedText(new IjkTimedText(text.getBounds(), text.getText()));
            }
        });
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mediaPlayer.setDisplay(sh);
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        mediaPlayer.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void release() {
        mediaPlayer.release();
    }

    @Override
    public void reset() {
        mediaPlayer.reset();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mediaPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    @Override
    public boolean isLooping() {
        return mediaPlayer.isLooping();
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        MediaPlayer.TrackInfo[] tracks = mediaPlayer.getTrackInfo();
        ITrackInfo[] result = new ITrackInfo[tracks == null ? 0 : tracks.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new AndroidTrackInfo(tracks[i]);
        }
        return result;
    }

    /** One platform track seen through ITrackInfo; the platform uses the same type numbers. */
    private static final class AndroidTrackInfo implements ITrackInfo {
        private final MediaPlayer.TrackInfo track;

        AndroidTrackInfo(MediaPlayer.TrackInfo track) {
            this.track = track;
        }

        @Override
        public int getTrackType() {
            return track.getTrackType();
        }

        @Override
        public String getLanguage() {
            return track.getLanguage();
        }
    }
}
