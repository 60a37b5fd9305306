/*
 * Wraps an ijkplayer or platform media player in a ConstraintLayout view that owns a SurfaceView.
 * Playback is driven by play(): each call releases the old player, builds a new one from the data
 * source, attaches listeners and prepares it asynchronously. The listener callbacks turn player
 * info, seek, error and completion events into changeState calls. changeState records a current
 * and a target PlayerState and passes them to the controller and the state listener. Some errors
 * and looping completion go through startPlaybackThread, which releases the player and replays
 * after a delay. Touch and key events restart a ten-second timer that hides the controls.
 */
package com.brabetor.gmediaplayer.ijk

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.player.AspectRatio
import app.player.DataSource
import app.player.ExtendedPlayer
import app.player.MediaPlayer2
import app.player.MediaPlayer2.OnErrorListener
import app.player.MediaPlayer2.OnEventListener
import app.player.MediaPlayer2.OnVideoSizeChangedListener
import app.player.MediaPlayer2.OnStateChangedListener
import app.player.MediaPlayer2.OnBufferingUpdateListener
import app.player.MediaPlayer2.PlayerState
import app.player.PlayerControls
import app.player.SubtitleTrack
import app.player.VideoView2
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import tv.danmaku.ijk.media.player.AndroidMediaPlayer
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.misc.ITrackInfo

class IJKPlayer : ConstraintLayout, ExtendedPlayer {

    /**
     * Pending timer that hides the controls; each setVisibilityTimer call disposes it before
     * starting another, so only the latest touch or key press counts.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Set to true by setSubtitleTrack and to false by prepare.
     */
    private var subtitleSelected = false
    private var videoView: VideoView2? = null
    var onEventListener: OnEventListener? = null
    var onBufferingUpdateListener: OnBufferingUpdateListener? = null
    var onVideoSizeChangedListener: OnVideoSizeChangedListener? = null
    var onStateChangedListener: OnStateChangedListener? = null
    /**
     * Receives a generic error event for every player error, before any restart is decided.
     */
    private var onErrorListener: OnErrorListener? = null
    /**
     * Start position in milliseconds, applied once the player is prepared and then reset to 0; it
     * is also added to currentPosition, so a pending seek is reported as the position before it
     * happens.
     */
    private var seekOffset: Long = 0L
    private var dataSource: DataSource? = null

    override fun setVideoView(videoView: VideoView2?) {
        this.videoView = videoView
    }

    override fun setOnErrorListener(listener: OnErrorListener?) {
        onErrorListener = listener
    }

    override fun setDataSource(source: DataSource?) {
        dataSource = source
    }

    /**
     * Gives the player's current media player the surface each time it is created or changes, so
     * a player made before the surface existed still gets it.
     */
    private class SurfaceCallback(private val player: IJKPlayer) : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            player.mediaPlayer?.setSurface(holder.surface)
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            player.mediaPlayer?.setSurface(holder.surface)
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            player.mediaPlayer?.setSurface(null)
        }
    }
    /**
     * Setting it reapplies the constraints at once, so the surface layout and the controller title
     * follow each change.
     */
    var aspectRatio = AspectRatio.AR_MATCH_PARENT
        set(value) {
            field = value
            applyAspectRatio()
        }
    var videoController: PlayerControls? = null
    /**
     * The callback registered here acts on whichever mediaPlayer the view holds when each surface
     * event arrives.
     */
    private val surfaceView: SurfaceView by lazy {
        val surfaceView = SurfaceView(context)
        surfaceView.holder.addCallback(SurfaceCallback(this))
        surfaceView
    }
    /**
     * Only changeState writes it; the getters and the playback methods below treat RELEASED as
     * having no usable player.
     */
    var playerState: PlayerState = PlayerState.IDLE
        private set

    /**
     * Where the player should return after a transient state such as SEEKING or BUFFERING; the end
     * of buffering and seek completion restore it.
     */
    private var targetState: PlayerState = PlayerState.IDLE
    private var playbackThread: Thread? = null

    /**
     * play() replaces it according to the data source type, and release sets it to null; every use
     * goes through a null check.
     */
    private var mediaPlayer: IMediaPlayer? = IjkMediaPlayer()

    val videoWidth = mediaPlayer?.videoWidth ?: 0
    val videoHeight = mediaPlayer?.videoHeight ?: 0

    /**
     * Rebuilds the surface constraints from a fresh ConstraintSet on each call. MATCH_PARENT pins
     * all four sides. 16:9 pins only left and right, so the height follows the ratio. 4:3 pins all
     * four sides and adds the ratio. Each branch also shows the mode as the controller title.
     */
    private fun applyAspectRatio() {
        val cs = ConstraintSet()
        when (aspectRatio) {
            AspectRatio.AR_MATCH_PARENT -> {
                cs.clear(surfaceView.id)
                cs.connect(
                    surfaceView.id, ConstraintSet.LEFT,
                    ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.LEFT
                )
                cs.connect(
                    surfaceView.id, ConstraintSet.RIGHT,
                    ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.RIGHT
                )
                cs.connect(
                    surfaceView.id, ConstraintSet.TOP,
                    ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.TOP
                )
                cs.connect(
                    surfaceView.id, ConstraintSet.BOTTOM,
                    ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.BOTTOM
                )
                cs.applyTo(this)
                videoController?.setTitle("FIT PARENT")
            }
            AspectRatio.AR_16_9_FIT_PARENT -> {
                cs.clear(surfaceView.id)
                cs.connect(
                    surfaceView.id, ConstraintSet.LEFT,
                    ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.LEFT
                )
                cs.connect(
                    surfaceView.id, ConstraintSet.RIGHT,
                    ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.RIGHT
                )
                cs.setDimensionRatio(surfaceView.id, "16:9")
                cs.applyTo(this)
                videoController?.setTitle("16:9")
            }
            AspectRatio.AR_4_3_FIT_PARENT -> {
                cs.clear(surfaceView.id)
                cs.connect(
                    surfaceView.id, ConstraintSet.LEFT,
                    ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.LEFT
                )
                cs.connect(
                    surfaceView.id, ConstraintSet.RIGHT,
                    ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.RIGHT
                )
                cs.connect(
                    surfaceView.id, ConstraintSet.TOP,
                    ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.TOP
                )
                cs.connect(
                    surfaceView.id, ConstraintSet.BOTTOM,
                    ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.BOTTOM
                )
                cs.setDimensionRatio(surfaceView.id, "4:3")
                cs.applyTo(this)
                videoController?.setTitle("4:3")
            }
        }
    }

    /**
     * play() calls this right after creating a new player, because each instance needs its own
     * callbacks. The closures capture that player, so completion and looping checks act on it even
     * after mediaPlayer changes.
     */
    private fun attachPlayerListeners() {

        mediaPlayer?.let { player ->
            player.setOnInfoListener { mp, what, extra ->
                Log.d("GMediaIjk", "Info What $what Extra $extra")
                when (what) {
                    // A seek that runs into buffering is expected to end in PLAYING. Otherwise the
                    // state before buffering becomes the target; for example, PAUSED returns to
                    // PAUSED once the buffer fills.
                    IMediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                        if (playerState == PlayerState.SEEKING) {
                            this.changeState(PlayerState.BUFFERING, PlayerState.PLAYING)
                        } else this.changeState(PlayerState.BUFFERING, playerState)


                        this.onEventListener?.onEvent(MediaPlayer2.events.bufferingStart(), 0)
                    }

                    // Returns to the target saved when buffering began, then aims at PLAYING.
                    IMediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                        this.changeState(targetState, PlayerState.PLAYING)
                        this.onEventListener?.onEvent(MediaPlayer2.events.bufferingEnd(), 0)
                    }
                    // Once the first frame is drawn, playback counts as running, whatever the
                    // earlier state was.
                    IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                        this.changeState(PlayerState.PLAYING, PlayerState.PLAYING)
                        this.onEventListener?.onEvent(MediaPlayer2.events.renderingStart(), 0)
                    }
                    // Handled like a seek completion: the state jumps to the saved target.
                    10100 -> {
                        this.changeState(targetState, targetState)
                        this.onEventListener?.onEvent(MediaPlayer2.events.seekCompleted(), 0)
                    }
                }
                true
            }

            // Ends a seek by making the saved target the current state; for example, a seek
            // started while PAUSED returns to PAUSED.
            player.setOnSeekCompleteListener {
                this.changeState(targetState, targetState)
                this.onEventListener?.onEvent(MediaPlayer2.events.seekCompleted(), 0)
            }

            player.setOnTimedTextListener { mp, text ->
                subtitleSelected
            }

            // Every error is reported first. Only the listed codes then release the player and
            // schedule a replay, unless the target is RELEASED. Returning true marks the error as
            // handled.
            player.setOnErrorListener { _, what, extra ->
                Log.d("GMediaIjk", "Error What $what Extra $extra")
                this.onErrorListener?.onError(MediaPlayer2.events.error(), 0)

                when {
                    (what == IMediaPlayer.MEDIA_ERROR_IO) ||
                            (what == -110) || // time out.
                            (what == IMediaPlayer.MEDIA_ERROR_UNKNOWN) || // unknown.
                            (what == IMediaPlayer.MEDIA_ERROR_SERVER_DIED) || // server died
                            (what == -10000) -> {
                        if (targetState != PlayerState.RELEASED) {
                            startPlaybackThread()
                        }
                    }
                }

                true
            }

            player.setOnVideoSizeChangedListener { _, width, height, _, _ ->
                this.onVideoSizeChangedListener?.onVideoSizeChanged(width, height)
            }

            player.setOnCompletionListener {
                this.onEventListener?.onEvent(MediaPlayer2.events.completed(), 0)

                // Looping restarts through the same delayed path as an error; otherwise this
                // player is released here.
                if (player.isLooping && playerState != PlayerState.RELEASED) {
                    startPlaybackThread()
                } else {
                    // Moves to RELEASED with COMPLETED as the target, so currentPosition falls
                    // back to seekOffset.
                    release(PlayerState.COMPLETED)
                }
            }

            player.setOnPreparedListener {
                // A requested start position is applied before playback starts, and SEEKING keeps
                // the pending target, which buffering or seek completion restores.
                if (seekOffset > 0) {
                    player.seekTo(seekOffset)
                    player.start()
                    this.changeState(PlayerState.SEEKING, targetState)
                    // Cleared only after the seek is issued, so the offset is applied once per
                    // play().
                    seekOffset = 0
                } else {
                    player.start()
                    this.changeState(PlayerState.PLAYING, PlayerState.PLAYING)
                }
            }

        }

    }

    /**
     * Tells the controller whether to go fullscreen, then restarts a 10-second countdown after
     * which the controls hide on the main thread. Timer errors go to ThrowableLogger.
     */
    private fun setVisibilityTimer(show: Boolean) {
        videoController?.setFullscreen(show)
        timerDisposable?.dispose()
        timerDisposable =
            Single.timer(10, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> { videoController?.hideControls() }, ThrowableLogger)
    }

    /**
     * Once the player is prepared, the offset is cleared and this is just the player's own
     * position. Example: play(30000) reports 30000 until then, and afterwards whatever the player
     * reaches.
     */
    val currentPosition: Long
        get() {
            if (playerState != PlayerState.RELEASED) {
                return (mediaPlayer?.currentPosition ?: 0) + seekOffset
            }
            // play() keeps the state RELEASED until the new player is prepared, so the start
            // position it was given is the position meanwhile.
            return seekOffset
        }
    /**
     * 0 while released; otherwise the player's duration, or 0 when there is no player.
     */
    val length: Long
        get() {
            if (playerState != PlayerState.RELEASED) {
                return mediaPlayer?.duration ?: 0
            }

            return 0
        }

    /**
     * Only the ijk player reports a cached video duration; the platform player yields 0.
     */
    val loadedLength: Long
        get() {
            if (playerState != PlayerState.RELEASED) {
                return if (mediaPlayer is IjkMediaPlayer) {
                    (mediaPlayer as IjkMediaPlayer).videoCachedDuration
                } else 0
            }
            return 0
        }

    override fun getSubtitlesTrackList(): MutableList<SubtitleTrack>?
        {
            // Timed text is the subtitle type here; each index is the track's position in the
            // full track list, the one selectTrack takes.
            return mediaPlayer?.trackInfo?.withIndex()?.filter { it.value.trackType == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT }?.asSequence()
                ?.map { (index, it) ->
                    SubtitleTrack(index, it.language)
                }?.toMutableList()
        }

    /**
     * Gives 0 when the current player is not the ijk one or there is no player.
     */
    override fun getSelectedTrack(): Int
        = (mediaPlayer as? IjkMediaPlayer)?.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) ?: 0
    val trackInfo: Array<ITrackInfo>?
        get() = (mediaPlayer)?.trackInfo

    /**
     * The generated id is needed by the ConstraintSet calls in applyAspectRatio; the surface is
     * added filling the layout.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        this.keepScreenOn = true

        surfaceView.id = View.generateViewId()
        addView(surfaceView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    constructor(ctx: Context) : super(ctx)

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)

    constructor(ctx: Context, attrs: AttributeSet, defStyleAttr: Int) : super(ctx, attrs, defStyleAttr)


    /**
     * Any key release restarts the hide timer with fullscreen off and leaves the key unconsumed.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        setVisibilityTimer(false)
        return false
    }

    /**
     * A touch restarts the hide timer with fullscreen on, before the normal handling.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        setVisibilityTimer(true)
        return super.onTouchEvent(event)
    }

    /**
     * Release comes first, so two players never run at once. seekOffset is set after the release,
     * so the new player starts at millis. With no data source nothing is created and the view
     * stays released.
     */
    override fun play(millis: Long) {
        release(PlayerState.PLAYING)
        setVisibilityTimer(false)
        seekOffset = millis
        // An ANDROID type gets the platform player and an IJK type the ijk one. Any other type
        // leaves mediaPlayer null after the release, so the steps below are skipped.
        dataSource?.let { data ->
            if (data.type == DataSource.Type.ANDROID) {
                mediaPlayer = AndroidMediaPlayer()
            } else if (data.type == DataSource.Type.IJK) {
                mediaPlayer = IjkMediaPlayer()
            }

            attachPlayerListeners()
            mediaPlayer?.let { player ->
                player.setAudioStreamType(AudioManager.STREAM_MUSIC)


                // These options go only to the ijk player and are set before prepareAsync. When
                // useMediaCodec is true or null, hardware decoding is switched on for each listed
                // codec.
                if (player is IjkMediaPlayer) {
                    player.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                        "user_agent", dataSource?.userAgent
                    )
                    player.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "subtitle", 1L
                    )
                    if (dataSource?.useMediaCodec != false) {
                        player.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "mediacodec-all-videos", 1L
                        );
                        player.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "mediacodec", 1L
                        );
                        player.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "mediacodec-mpeg2", 1L
                        )
                        player.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "mediacodec-mpeg4", 1L
                        )
                        player.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "mediacodec-avc", 1L
                        )
                        player.setOption(
                            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                            "mediacodec-hevc", 1L
                        )
                    }
                    player.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER, "volume",
                        100
                    )
                    player.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "vf0", "yadif=1:-1:1"
                    )
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "timeout", 3e6.toLong())
                    player.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "start-on-prepared", 1L
                    )
                    player.setOption(
                        IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                        "http-detect-range-support", 0L
                    )
                }

                // Either player is given the surface here; SurfaceCallback gives it again on
                // every surface change.
                    player.setSurface(this.surfaceView.holder?.surface)
                // A null looping flag means no looping; the completion listener reads this flag to
                // choose between replay and release.
                player.isLooping = data.looping ?: false

                player.setDataSource(data.url)
                // The prepared listener starts playback and is what first moves the state out of
                // RELEASED.
                player.prepareAsync()
            }
        }
    }

    override fun setLooping(looping: Boolean) {
    }

    /**
     * Ignored while released; the same level goes to both channels.
     */
    override fun setVolume(volume: Float) {
        if (playerState == PlayerState.RELEASED) 
            return
        
        mediaPlayer?.setVolume(volume, volume)
    }

    /**
     * Deselects the subtitle track the ijk player reports as selected and clears subtitleSelected.
     */
    override fun prepare() {

        (mediaPlayer as IjkMediaPlayer?)?.deselectTrack(selectedTrack)
        subtitleSelected = false
    }

    /**
     * The track is given by its index in the full track list, as returned by
     * getSubtitlesTrackList. The seek to the current position then puts the player through
     * SEEKING.
     */
    override fun setSubtitleTrack(track: Int) {

        subtitleSelected = true
        (mediaPlayer as IjkMediaPlayer?)?.selectTrack(track)
        seekTo(currentPosition)
    }

    /**
     * Any earlier restart thread is interrupted, so only one waits at a time. The new thread
     * waits 5 seconds after the player is released here and hands play() back to the main
     * thread, where the player and its views are used.
     */
    private fun startPlaybackThread() {
        try {
            playbackThread?.interrupt()
            release(PlayerState.PLAYING)
            playbackThread = thread {
                try {
                    // An interrupt from release or a later restart ends this wait with an
                    // exception, which is caught, so that replay is dropped.
                    Thread.sleep(5000)
                    // play() runs with no start position given, on the main thread where the view
                    // and player are used.
                    Handler(Looper.getMainLooper()).post { play() }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Offsets from the reported position; for example, at 60000 with millis -10000 this seeks to
     * 50000.
     */
    fun seekRelative(millis: Long) {
        seekTo(currentPosition + millis)
    }

    override fun isPlaying(): Boolean {
        return playerState == PlayerState.PLAYING
    }

    /**
     * Only a PLAYING player pauses, and PLAYING becomes the target.
     */
    override fun pause() {
        if (isPlaying() && playerState != PlayerState.RELEASED) {
            mediaPlayer?.pause()
            changeState(PlayerState.PAUSED, playerState)
        }
    }

    /**
     * Has an effect only from PAUSED: it restarts the current player and sets both state and
     * target to PLAYING.
     */
    fun resume() {
        mediaPlayer?.let {
            if (playerState == PlayerState.PAUSED) {
                it.start()
                this.changeState(PlayerState.PLAYING, PlayerState.PLAYING)
            }
        }
    }

    /**
     * Stops, resets and frees the player, drops the reference, cancels any waiting replay thread,
     * then records RELEASED with the given target. An exception is printed and swallowed, so the
     * steps after it are skipped.
     */
    override fun release(target: PlayerState) {
        try {

            mediaPlayer?.stop()
            mediaPlayer?.reset()
            mediaPlayer?.release()
            mediaPlayer = null
            playbackThread?.interrupt()
            changeState(PlayerState.RELEASED, target)
            Log.d("GMediaIjk", "Player Released")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Listeners are told before the fields change, so inside their callbacks playerState still
     * holds the previous value.
     */
    private fun changeState(state: PlayerState, target: PlayerState) {
        videoController?.onStateChanged(state, target)
        onStateChangedListener?.onStateChanged(state)
        playerState = state
        targetState = target
    }

    /**
     * A prepared player seeks right away, paused or not, and returns afterwards to where it was
     * heading; before the first play() the position is stored and used on the next prepare.
     */
    override fun seekTo(millis: Long) {
        if (playerState != PlayerState.RELEASED) {
            if (playerState != PlayerState.IDLE) {
                // When already BUFFERING or SEEKING, the saved target is kept, so repeated seeks
                // still return to it; otherwise the current state becomes the target.
                this.changeState(PlayerState.SEEKING, if (playerState == PlayerState.BUFFERING || playerState == PlayerState.SEEKING) targetState else playerState)
                mediaPlayer?.seekTo(millis)
                // Cleared so that currentPosition does not add a stale start offset to the new
                // position.
                seekOffset = 0
            } else {
                seekOffset = millis
            }
        }
    }
}
