/*
 * Hosts one SurfaceView inside a ConstraintLayout, sizes it by the chosen aspect ratio, and
 * reports each created or changed surface to the listener a player installs through VideoView2.
 * The aspectRatio setter rebuilds the surface's constraints at once and shows the ratio's name as
 * the controller title. Touches and key releases start a ten-second timer after which the attached
 * PlayerControls hide themselves; touches also pass true to setFullscreen. The controller and
 * surface listener stay null until set, so every use of them is null-safe.
 */
package com.brabetor.gmediaplayer.ijk

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.player.AspectRatio
import app.player.PlayerControls
import app.player.VideoView2
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class IJKVideoView : ConstraintLayout, VideoView2 {
    constructor(ctx: Context) : super(ctx)
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)
    constructor(ctx: Context, attrs: AttributeSet, defStyleAttr: Int) : super(ctx, attrs, defStyleAttr)

    /**
     * Null until setVideoController is called; while null, titles, subtitles and timer actions are
     * dropped.
     */
    private var videoController: PlayerControls? = null
    /**
     * Holds only the latest hide countdown, so a newer interaction replaces an older pending hide.
     */
    private var visibilityTimer: Disposable? = null
    /**
     * Created from the view's context during construction; init gives it the id that every
     * ConstraintSet call uses.
     */
    private var surfaceView = SurfaceView(context)

    /**
     * Defaults to filling the parent; assigning any value, even the same one, reapplies the
     * constraints.
     */
    var aspectRatio = AspectRatio.AR_MATCH_PARENT
        set(value) {
            field = value
            applyAspectRatio()
        }

    init {
        // ConstraintSet addresses views by id, so the surface needs a generated id before any
        // constraint can target it.
        surfaceView.id = View.generateViewId()
        addView(surfaceView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Surface creation and change reach the player's listener through this callback.
        surfaceView.holder?.addCallback(SurfaceCallback())
        // Runs before any controller can be set, so the default layout is applied without a title.
        applyAspectRatio()
    }

    /**
     * Each case first clears the surface's earlier constraints, then pins edges to the parent,
     * adds a ratio where one is named, and applies the set to this layout. AspectRatio values
     * without a case leave the layout as it was and set no title.
     */
    private fun applyAspectRatio() {
        ConstraintSet().apply {
            when (aspectRatio) {
                AspectRatio.AR_MATCH_PARENT -> {
                    clear(surfaceView.id)
                    connect(surfaceView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                    connect(surfaceView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                    connect(surfaceView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    connect(surfaceView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    applyTo(this@IJKVideoView)
                    videoController?.setTitle("FIT PARENT")
                }
                AspectRatio.AR_16_9_FIT_PARENT -> {
                    clear(surfaceView.id)
                    connect(surfaceView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                    connect(surfaceView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                    // Only the left and right edges are pinned here; the 16:9 ratio relates the
                    // surface's height to that width.
                    setDimensionRatio(surfaceView.id, "16:9")
                    applyTo(this@IJKVideoView)
                    videoController?.setTitle("16:9")
                }
                AspectRatio.AR_4_3_FIT_PARENT -> {
                    clear(surfaceView.id)
                    connect(surfaceView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                    connect(surfaceView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                    connect(surfaceView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    connect(surfaceView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    // Here all four edges are pinned as well as the 4:3 ratio.
                    setDimensionRatio(surfaceView.id, "4:3")
                    applyTo(this@IJKVideoView)
                    videoController?.setTitle("4:3")
                }
                else -> {}
            }
        }
    }

    /**
     * Creation and change both hand over the current surface and holder, so the listener rebinds
     * each time; destruction reports nothing.
     */
    inner class SurfaceCallback : SurfaceHolder.Callback {
        override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
            onSurfaceChangedListener?.onSurfaceChanged(holder?.surface, holder)
        }

        override fun surfaceDestroyed(holder: SurfaceHolder?) {}

        override fun surfaceCreated(holder: SurfaceHolder?) {
            onSurfaceChangedListener?.onSurfaceChanged(holder?.surface, holder)
        }

    }

    /**
     * The old countdown is disposed before a new one starts, so a burst of touches keeps
     * restarting the ten seconds instead of stacking several hides.
     */
    private fun setVisibilityTimer(visible: Boolean) {
        videoController?.setFullscreen(visible)
        visibilityTimer?.dispose()
        // hides the controls again after ten seconds on the main thread
        visibilityTimer = Single.timer(10L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ videoController?.hideControls() }, ErrorLogger)
    }

    /**
     * Error consumer for the timer, so a failure is printed instead of reaching RxJava's global
     * error handler as an unhandled error.
     */
    object ErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Installed by the player when this view is given to it.
     */
    private var onSurfaceChangedListener: VideoView2.OnSurfaceChangedListener? = null

    override fun getOnSurfaceChangedListener() = onSurfaceChangedListener

    override fun setOnSurfaceChangedListener(listener: VideoView2.OnSurfaceChangedListener?) {
        onSurfaceChangedListener = listener
    }

    override fun getVideoController() = videoController

    override fun setVideoController(controller: PlayerControls?) {
        videoController = controller
    }

    /**
     * Passes false to setFullscreen and starts the hide countdown.
     */
    override fun detach() {
        setVisibilityTimer(false)
    }

    /**
     * Removes the surface and adds it back at the same index, so its place among the children is
     * unchanged.
     */
    fun reattachSurfaceView() {
        val index = indexOfChild(surfaceView)
        removeView(surfaceView)
        addView(surfaceView, index)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Keeps the display awake for as long as this view is shown.
        keepScreenOn = true
        reattachSurfaceView()
    }

    /**
     * Returns false so the key event is not consumed here and stays open to other handlers.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        setVisibilityTimer(false)
        return false
    }

    override fun release() {
    }

    /**
     * Every touch passes true to setFullscreen and restarts the countdown; whether the touch is
     * consumed is left to super.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        setVisibilityTimer(true)
        return super.onTouchEvent(event)
    }

    /**
     * Read from the holder on each access rather than stored.
     */
    val surface: Surface? get() = surfaceView.holder?.surface

    /**
     * Forwarded to the controller; dropped when no controller is set.
     */
    override fun setSubTitles(value: String) {
        videoController?.setSubTitles(value)
    }

    override fun getSurfaceHolder(): SurfaceHolder? = surfaceView.holder

}
