/*
 * Drives an ijkplayer IMediaPlayer, either IjkMediaPlayer or AndroidMediaPlayer as the data
 * source's type selects, behind MediaPlayer2, and keeps a current and a target PlayerState that
 * every player callback updates through updateState. setDataSource and setVideoView are read by
 * play(position), which releases the previous player, builds and configures a new one, attaches
 * listeners, binds it to the view's surface holder and prepares it asynchronously. The prepared
 * listener starts playback and applies any pending start position. Listed errors and looping
 * completion release the player and replay it five seconds later. Timed text reaches the view only
 * after a subtitle track has been selected.
 */
package com.brabetor.gmediaplayer.ijk

import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import app.player.DataSource
import app.player.MediaPlayer2
import app.player.MediaPlayer2.PlayerState
import app.player.SubtitleTrack
import app.player.VideoView2
import tv.danmaku.ijk.media.player.AndroidMediaPlayer
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.misc.ITrackInfo
import kotlin.concurrent.thread

class IjkVideoViewPlayer: MediaPlayer2 {
    private var surface: Surface? = null
    /**
     * Start position waiting for the prepared listener; getCurrentPosition adds it to the player's
     * position, and it returns to 0 once applied or when a live seek replaces it.
     */
    private var seekPosition = 0L
    /**
     * Thread doing the restart delay; interrupted on each release and each new restart, so at most
     * one restart is pending.
     */
    private var playerThread: Thread? = null

    /**
     * Set by setSubtitleTrack and cleared by prepare; timed text is ignored while false.
     */
    private var subtitleSelected = false

    /**
     * A player exists from construction, so track and position queries work before the first
     * play(); play replaces it.
     */
    private var player: IMediaPlayer? = IjkMediaPlayer()

    init {
        // the initial video size is queried once and not kept
        player?.videoWidth
        player?.videoHeight
    }

    /**
     * Waits on a new thread because a five-second pause would otherwise block the caller, which
     * may be a player callback; the release before it and the play() after it run on the main
     * thread, where the player and its view are used.
     */
    private fun scheduleRestart() {
        try {
            playerThread?.interrupt()
            // Release with target PLAYING: state becomes RELEASED while the target records that
            // playback should resume.
            release(PlayerState.PLAYING)
            playerThread = thread {
                try {
                    Thread.sleep(5000)
                    // An interrupt during the sleep throws InterruptedException, caught below, so
                    // no play() is posted; this is how release cancels a pending restart.
                    Handler(Looper.getMainLooper()).post { play() }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * Called once for each new player built in play, before prepareAsync, so no early callback is
     * missed.
     */
    private fun attachListeners() {
        player?.let {
            it.setOnInfoListener { _, what, _ ->
                when (what) {
                    IMediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                        // Buffering during a seek records PLAYING as the target, so the buffering
                        // end resumes playback; e.g. SEEKING toward PAUSED becomes BUFFERING
                        // toward PLAYING.
                        if (state == PlayerState.SEEKING) {
                            updateState(PlayerState.BUFFERING, PlayerState.PLAYING)
                        } else {
                            // Otherwise the target is the state before buffering, e.g. PLAYING
                            // gives BUFFERING toward PLAYING.
                            updateState(PlayerState.BUFFERING, state)
                        }
                        eventListener?.onEvent(MediaPlayer2.events.bufferingStart(),0)
                    }
                    IMediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                        // The state becomes the target recorded at buffering start; e.g. BUFFERING
                        // toward PLAYING becomes PLAYING.
                        updateState(targetState, PlayerState.PLAYING)
                        eventListener?.onEvent(MediaPlayer2.events.bufferingEnd(),0)
                    }
                    IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                        updateState(PlayerState.PLAYING, PlayerState.PLAYING)
                        eventListener?.onEvent(MediaPlayer2.events.renderingStart(),0)
                    }
                    // reported when a seek has finished
                    10100 -> {
                        updateState(targetState, targetState)
                        eventListener?.onEvent(MediaPlayer2.events.seekCompleted(),0)
                    }
                }
                // Returning true reports the info as handled.
                true
            }
            // Same transition as the info case above, so the state settles on the target whichever
            // callback fires.
            it.setOnSeekCompleteListener {
                updateState(targetState, targetState)
                eventListener?.onEvent(MediaPlayer2.events.seekCompleted(),0)
            }

            it.setOnTimedTextListener { player, text ->
                if (subtitleSelected) {
                    videoView?.setSubTitles(text.text)
                }
            }
            // The error listener hears every error; a restart follows only for the listed codes
            // and only while the target is not RELEASED, so an explicit release is not undone.
            it.setOnErrorListener { _, what, _ ->
                errorListener?.onError(MediaPlayer2.events.error(),0)
                // errors after which playback is restarted
                if ((what == IMediaPlayer.MEDIA_ERROR_SERVER_DIED
                    || what == -110
                    || what == IMediaPlayer.MEDIA_ERROR_UNKNOWN
                    || what == -10000
                    || what == IMediaPlayer.MEDIA_ERROR_IO)
                    && targetState != PlayerState.RELEASED
                ) {
                    scheduleRestart()
                }
                // Returning true marks the error as handled, so the player does not go on to call
                // the completion listener for it.
                true
            }

            it.setOnVideoSizeChangedListener { _, width, height, _, _ ->
                sizeChangedListener?.onVideoSizeChanged(width, height)
            }
            it.setOnCompletionListener { _ ->
                eventListener?.onEvent(MediaPlayer2.events.completed(),0)
                // A looping player restarts through the same five-second path as errors; otherwise
                // it is released with target COMPLETED.
                if (it.isLooping && state != PlayerState.RELEASED) {
                    scheduleRestart()
                } else release(PlayerState.COMPLETED)
            }

            it.setOnPreparedListener { _ ->
                if (seekPosition > 0) {
                    it.seekTo(seekPosition)
                    it.start()
                    updateState(PlayerState.SEEKING, targetState)
                    seekPosition = 0
                } else {
                    it.start()
                    updateState(PlayerState.PLAYING, PlayerState.PLAYING)
                }
            }

        }
    }

    /**
     * The state is where the player is now; the target is where it settles after transient states
     * such as SEEKING or BUFFERING.
     */
    private var state = PlayerState.IDLE
    private var targetState = PlayerState.IDLE

        /**
         * Gives 0 when the player is null or is not an IjkMediaPlayer.
         */
        override fun getSelectedTrack(): Int = (player as? IjkMediaPlayer)?.getSelectedTrack(
            ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) ?:0


    /**
     * Only read by play(); setting it neither starts nor stops playback.
     */
    private var dataSource: DataSource? = null

    override fun setDataSource(source: DataSource?) {
        dataSource = source
    }

    /**
     * Null when there is no player, for instance after release.
     */
    override fun getSubtitlesTrackList(): List<SubtitleTrack>? {
        return player?.trackInfo?.let {
            // Each index is the track's position in the full list, the one selectTrack takes.
            val subTracks = it.withIndex().filter {
                it.value.trackType == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT
            }
            subTracks.map { (i, track) ->
                SubtitleTrack(i, track.language)
            }
        }
    }

    var eventListener: MediaPlayer2.OnEventListener? = null
    var sizeChangedListener: MediaPlayer2.OnVideoSizeChangedListener? = null
    var stateListener: MediaPlayer2.OnStateChangedListener? = null
    var errorListener: MediaPlayer2.OnErrorListener? = null

    override fun setOnErrorListener(listener: MediaPlayer2.OnErrorListener?) {
        errorListener = listener
    }

    override fun setVolume(value: Float) {
        // After release the player is null anyway; this guard returns before reaching it.
        if (state == PlayerState.RELEASED) return
        player?.setVolume(value, value)
    }

    private var videoView: VideoView2? = null
    /**
     * The view's detach runs first, resetting its controls countdown; the installed listener
     * unsets the display and then sets the new holder for each surface reported, so the player
     * draws into the current surface.
     */
    override fun setVideoView(value: VideoView2?) {
            videoView = value
            value?.detach()
            value?.onSurfaceChangedListener = object : VideoView2.OnSurfaceChangedListener {
                override fun onSurfaceChanged(surface: Surface?, holder: SurfaceHolder?) {
                    this@IjkVideoViewPlayer.surface = surface
                    player?.setDisplay(null)
                    player?.setDisplay(holder)
                }

            }
        }

    override fun isPlaying(): Boolean = state == PlayerState.PLAYING

    /**
     * The follow-up seek reads getCurrentPosition, which includes any pending start position.
     */
    override fun setSubtitleTrack(trackIndex: Int) {
        subtitleSelected = true
        (player as? IjkMediaPlayer)?.selectTrack(trackIndex)
        seekTo(getCurrentPosition())
    }

    override fun seekTo(position: Long) {
        if (state == PlayerState.RELEASED) return
        // A prepared player takes the seek at once, returning afterwards to where buffering or an
        // earlier seek was heading; before the first play() it is stored for the prepared listener.
        if (state != PlayerState.IDLE) {
            // A seek during buffering or another seek keeps the earlier target; otherwise the
            // current state is the target, e.g. PAUSED seeks toward PAUSED.
            updateState(PlayerState.SEEKING, if (state == PlayerState.BUFFERING || state == PlayerState.SEEKING) targetState else state)
            player?.seekTo(position)
            // Cleared so getCurrentPosition does not add a stale start position to the sought one.
            seekPosition = 0

        } else seekPosition = position
    }

    /**
     * Any pending start position is added to the player's own position.
     */
    fun getCurrentPosition(): Long {
        if (state == PlayerState.RELEASED) return 0
        return (player?.currentPosition ?: 0) + seekPosition
    }

    /**
     * Listeners are called before the fields change, so during their callbacks isPlaying and the
     * stored state still give the old values.
     */
    private fun updateState(state: PlayerState, target: PlayerState) {
        videoView?.videoController?.onStateChanged(state, target)
        stateListener?.onStateChanged(state)
        this.state = state
        this.targetState = target
    }
    /**
     * The old player is released first, leaving the state RELEASED toward PLAYING; with no data
     * source nothing more happens and the player stays null.
     */
    override fun play(position: Long) {
        release(PlayerState.PLAYING)
        seekPosition = position
        dataSource?.let { ds ->
            if (ds.type == DataSource.Type.ANDROID) {
                this.player = AndroidMediaPlayer()
            } else if (ds.type == DataSource.Type.IJK) {
                this.player = IjkMediaPlayer()
            }
            attachListeners()
            player?.let {

                it.setAudioStreamType(AudioManager.STREAM_MUSIC)

                if (it is IjkMediaPlayer) {
                    it.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent",
                        ds.userAgent
                    )
                    it.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "subtitle", 1L)
                    // A null setting counts as enabled; only an explicit false skips these
                    // options.
                    if (ds.useMediaCodec != false) {
                        it.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos",
                            1
                        )
                        it.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1)
                        it.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-mpeg2", 1)
                        it.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-mpeg4", 1)
                        it.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-avc", 1)
                        it.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1)
                    }

                    it.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "volume", 100)
                    it.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER, "vf0",
                        "yadif=1:-1:1"
                    )
                    it.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "timeout", 3000000)
                    it.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1)
                    it.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0)
                }

                // The holder is taken once here; later surface changes arrive through the listener
                // installed in setVideoView.
                it.setDisplay(videoView?.surfaceHolder)
                // A null looping flag means no looping.
                it.isLooping = ds.looping == true
                it.setDataSource(ds.url)
                // Returns without waiting; playback begins in the prepared listener.
                it.prepareAsync()
            }
        }

    }

    /**
     * An exception from any step is printed and skips the steps after it.
     */
    override fun release(target: PlayerState) {
        try {
            player?.stop()
            player?.reset()
            player?.release()
            // Cleared so later calls through player?. do nothing until play builds a new one.
            player = null
            videoView?.release()
            playerThread?.interrupt()
            updateState(PlayerState.RELEASED, target)
            Log.d("GMediaIjk", "Player Released", )
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Deselects the track getSelectedTrack reports, which is 0 for a player that is not an
     * IjkMediaPlayer, then clears the shown text and the selection flag.
     */
    override fun prepare(){
        (player as? IjkMediaPlayer)?.deselectTrack(selectedTrack)
        videoView?.setSubTitles("")
        subtitleSelected = false
    }

}
