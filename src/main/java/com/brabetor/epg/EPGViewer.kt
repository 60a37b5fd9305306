/*
 * Draws a scrollable programme guide on its own canvas: a channel column on the left, a time bar
 * across the top, one row of programme cells per channel, and a line at the current time. It lays
 * out no children. The guide is one large surface addressed by scrollX and scrollY, and time maps
 * to x through windowStartTime and msPerPixel, which applySelection recomputes from the measured
 * width. Touch gestures, key events and the Scroller all move that scroll position. The selected
 * row and entry are shared by the input handlers, the drawing code and the listeners. A channel
 * list must be set and applySelection run after measurement before the time mapping holds.
 */
package com.brabetor.epg

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcelable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.Scroller
import app.epg.currentTimeMillis
import app.epg.getThemedAttribute
import app.model.Channel
import app.model.EpgEntry
import com.brabetor.epg.format.DateFormatter
import com.brabetor.epg.state.EpgSavedState
import io.realm.Sort
import io.realm.RealmResults
import java.util.concurrent.TimeUnit
import org.joda.time.LocalDateTime

class EPGViewer : ViewGroup {
    val TAG: String = javaClass.simpleName
    private var timeFormat = "HH:mm"
    /**
     * Shared drawing rect. Each draw helper reassigns it before use, except drawChannelColumn,
     * which reads the left edge onDraw set.
     */
    private val bounds = Rect()
    private val clipRect = Rect()
    /**
     * Scratch rect used both for measured text and as the return value of the compute*Rect
     * methods, so a returned rect stays valid only until the next call that writes textBounds.
     */
    private val textBounds = Rect()
    private val paint: Paint
    private val gestureDetector: GestureDetector
    private val scroller: Scroller
    var shouldShowChannelName = false
    private var epgClickListener: EpgCallback? = null
    /**
     * Upper scroll limits; the lower limit is 0 on both axes. Every scroll path clamps to them,
     * and they are set by updateMaxScrollX and updateMaxScrollY.
     */
    private var maxScrollX: Int = 0
    private var maxScrollY: Int = 0
    /**
     * Milliseconds shown by one horizontal pixel. It stays 0 until updateTimeWindow runs, and
     * timeToX divides by it.
     */
    private var msPerPixel: Long = 0
    /**
     * Now minus daysBack, taken when updateTimeWindow last ran. timeAtX(0) returns it, and timeToX
     * places it at the programme area's left edge.
     */
    private var windowStartTime: Long = 0
    /**
     * Time span on screen, recomputed from scrollX by onDraw and the input handlers.
     * isEventVisible, isTimeVisible and the row-change finders read it.
     */
    private var visibleStartTime: Long = 0
    private var visibleEndTime: Long = 0



    /**
     * Row order of the guide: row index n is element n of these results.
     */
    private var channelList: RealmResults<Channel>? = null
    /**
     * Selected entry. It is drawn highlighted only in row selectedChannelPosition, where drawEvent
     * compares it with ==.
     */
    private var selectedEvent: EpgEntry? = null
    private var selectedChannelPosition: Int = 0
    var eventSelectedListener: ((Channel?, EpgEntry?) -> Unit)? = null
    /**
     * Set by a centre/enter long press so that the next handleKeyEvent call is swallowed once,
     * instead of also firing onChannelSelected on key up.
     */
    private var longPressHandled: Boolean = false
    /**
     * True from a key's first down until onKeyLongPress clears it. While it is true, onKeyDown
     * ignores repeats.
     */
    private var keyPressed: Boolean = false
    /**
     * Makes onKeyUp ignore the first key up after focus arrives, so the key that moved focus here
     * selects nothing.
     */
    var justGotFocus: Boolean = false



    private var channelMargin: Int = 0
    private var channelPadding: Int = 0
    private var channelHeight: Int = 0
    private var channelWidth: Int = 0
    private var channelBackgroundColor: Int = 0
    private var eventBackgroundColor: Int = 0
    private var currentEventBackgroundColor: Int = 0
    private var selectedEventBackgroundColor: Int = 0
    private var eventTextColor: Int = 0
    private var eventTextSize: Int = 0
    private var timeBarLineWidth: Int = 0
    private var timeBarLineColor: Int = 0
    private var timeBarHeight: Int = 0
    private var timeBarTextSize: Int = 0
    private var timeBarBackColor: Int = 0
    private var hoursToShow: Long = 0
    private var daysBack: Long = 0
    private var daysForward: Long = 0
    private var timeSpacing: Long = 0
    private val resetButtonSize: Int
    private val resetButtonMargin: Int

    private var separatorColor: Int = 0

    private val channelAreaWidth: Int
        get() = channelWidth + channelPadding + channelMargin

    private val xPositionStart: Int
        get() = timeToX(System.currentTimeMillis() - hoursToShow / 2)

    /**
     * Runs before any constructor body, so readAttributes later overrides these values. For
     * example, the one hour set here for hoursToShow becomes three hours unless the attribute says
     * otherwise.
     */
    init {
        // ViewGroup skips onDraw by default; without this the guide would never be drawn.
        setWillNotDraw(false)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeWidth = 0.5f
        gestureDetector = GestureDetector(getContext(), GestureListener())
        scroller = Scroller(context)
        // Friction well above the platform default, so flings slow to a stop sooner.
        scroller.setFriction(0.2f)
        separatorColor = context.getThemedAttribute(R.attr.colorPrimary)
        channelMargin = resources.getDimensionPixelSize(R.dimen.epg_channel_layout_margin)
        channelPadding = resources.getDimensionPixelSize(R.dimen.epg_channel_layout_padding)
        channelHeight = resources.getDimensionPixelSize(R.dimen.epg_channel_layout_height)
        channelWidth = resources.getDimensionPixelSize(R.dimen.epg_channel_layout_width)
        channelBackgroundColor = context.getThemedAttribute(R.attr.colorPrimaryDark)
        eventBackgroundColor = 0
        currentEventBackgroundColor = context.getThemedAttribute(R.attr.colorPrimaryDark)
        selectedEventBackgroundColor = context.getThemedAttribute(R.attr.colorAccent)
        eventTextColor = Color.parseColor("#ffd6d6d6")
        eventTextSize = resources.getDimensionPixelSize(R.dimen.epg_event_layout_text)
        timeBarHeight = resources.getDimensionPixelSize(R.dimen.epg_time_bar_height)
        timeBarTextSize = resources.getDimensionPixelSize(R.dimen.epg_time_bar_text)
        timeBarLineWidth = resources.getDimensionPixelSize(R.dimen.epg_time_bar_line_width)
        timeBarLineColor = context.getThemedAttribute(R.attr.colorAccent)
        timeBarBackColor = Color.BLUE
        resetButtonSize = resources.getDimensionPixelSize(R.dimen.epg_reset_button_size)
        resetButtonMargin = resources.getDimensionPixelSize(R.dimen.epg_reset_button_margin)
        timeBarBackColor = 0
        hoursToShow = TimeUnit.HOURS.toMillis(1)
        daysBack = TimeUnit.DAYS.toMillis(1)
        daysForward = TimeUnit.DAYS.toMillis(1)
        timeSpacing = TimeUnit.MINUTES.toMillis(30)
    }

    /**
     * Each constructor passes what it received to readAttributes, whose own defaults fill the
     * rest.
     */
    constructor(context: Context) : super(context) {
        readAttributes()
    }

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = -1) : super(context, attrs, defStyle) {
        readAttributes(attrs, defStyle)
    }

    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = -1, defStyleRes: Int = -1) :
            super(context, attrs, defStyle, defStyleRes) {
        readAttributes(attrs, defStyle, defStyleRes)
    }

    /**
     * Row index at the view's top edge. Integer division truncates toward zero, so any scroll
     * inside the first row gives 0. With scrollY 300, margin 4, time bar 60 and height 80,
     * (300-4-60)/84 = 2.
     */
    private val firstVisibleChannelPosition: Int
        get() {
            val pos = (scrollY - channelMargin - timeBarHeight) / (channelHeight + channelMargin)
            return if (pos < 0) 0 else pos
        }

    private val lastVisibleChannelPosition: Int
        get() {
            val numOfChannels = if (channelList != null) channelList!!.size else 0
            // Row index near the bottom edge, capped at the last index. With scrollY 100, height
            // 720, time bar 60, row 80 and margin 4: 876/84 = 10.
            var pos = (scrollY + height + timeBarHeight - channelMargin) / (channelHeight + channelMargin)
            pos = if (pos > numOfChannels - 1) numOfChannels - 1 else pos
            // Adds one row for a partly shown row below. Here 100+720 = 820 > 80*10, so 11 is
            // returned unless 10 is already the last row. With an empty list the result is -1, so
            // first..last draws nothing.
            return if (scrollY + height > (channelHeight * pos) && pos < numOfChannels - 1) {
                pos + 1
            } else {
                pos
            }
        }

    /**
     * Rebuilds the time window and scroll limits for the new size and re-applies the current
     * selection without animation.
     */
    protected override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applySelection(selectedEvent, false)
    }

    private val programAreaWidth: Int
        get() = width - channelAreaWidth

    /**
     * Programme area in view coordinates, from below the time bar to the end of the last row, or
     * to the view bottom when the rows fill it. Callers test raw touch x/y against it.
     */
    private fun computeProgramRect(): Rect {
        textBounds.top = timeBarHeight
        textBounds.bottom = if ((if (channelList != null) channelList!!.size else 0) * (channelHeight + channelMargin) >= height)
            height
        else
            timeBarHeight + (if (channelList != null) channelList!!.size else 0) * (channelHeight + channelMargin)
        textBounds.left = channelWidth
        textBounds.right = width
        return textBounds
    }

    /**
     * Square in the bottom-right corner, in content coordinates (scroll offsets included), so it
     * is tested against clickLeft/clickTop rather than view coordinates.
     */
    private fun computeResetButtonRect(): Rect {
        textBounds.left = scrollX + width - resetButtonSize - resetButtonMargin
        textBounds.top = scrollY + height - resetButtonSize - resetButtonMargin
        textBounds.right = textBounds.left + resetButtonSize
        textBounds.bottom = textBounds.top + resetButtonSize
        return textBounds
    }
    /**
     * now minus daysBack, read from the clock on each call, so later calls move forward with time.
     */
    private fun computeWindowStart(): Long {
        val now = LocalDateTime.now().toDateTime()
        val windowStart = now.minusMillis(daysBack.toInt())
        return windowStart.millis
    }

    /**
     * Content x of a time. The + channelMargin + channelWidth puts windowStartTime at the
     * programme area's left edge. With msPerPixel 6750, a time 27,000,000 ms after the window
     * start gives 4000 + 4 + 300 = 4304 (margin 4, column 300).
     */
    private fun timeToX(time: Long): Int {
        return ((time - windowStartTime) / msPerPixel).toInt() + channelMargin + channelWidth
    }

    private fun computeChannelHeaderRect(): Rect {
        textBounds.top = timeBarHeight
        textBounds.bottom = if ((if (channelList != null) channelList!!.size else 0) * (channelHeight + channelMargin) >= height)
            height
        else
            timeBarHeight + (if (channelList != null) channelList!!.size else 0) * (channelHeight + channelMargin)
        textBounds.left = 0
        textBounds.right = channelWidth
        return textBounds
    }

    /**
     * Scrollable width is the whole guide span minus one visible screen. Two days minus three
     * hours is 162,000,000 ms, which at 6750 ms per px gives 24,000 px.
     */
    private fun updateMaxScrollX() {
        maxScrollX = ((daysBack + daysForward - hoursToShow) / msPerPixel).toInt()
    }

    /**
     * Lacks the column offset timeToX adds, so timeAtX(scrollX) is the time at the left edge of
     * the visible programme area. Touch code subtracts the programme rect's left before calling
     * it.
     */
    private fun timeAtX(x: Int): Long {
        return windowStartTime + x * msPerPixel
    }

    /**
     * Fits hoursToShow into the width right of the column. For example, a measured width of 1904
     * less column 300 and margin 4 leaves 1600 px, and 10,800,000 ms / 1600 = 6750.
     */
    private fun computeMsPerPixel(): Long {
        return hoursToShow / (measuredWidth - channelWidth - channelMargin)
    }

    /**
     * Realm query for the earliest entry on row pos starting strictly after the selected one. With
     * no selection the bound is 0, which gives the row's first entry.
     */
    private fun findNextEvent(pos: Int): EpgEntry? {
        var programme: EpgEntry? = null
        val programs = channelList?.getOrNull(pos)?.epgEvents?.where()

        programs?.let {
            programme = programs.greaterThan("startTimestamp", selectedEvent?.readStartTimestamp() ?: 0L)
                    .sort("startTimestamp", Sort.ASCENDING)
                    .findFirst()
        }


        if (programme != null) {
            // Drops entries that start beyond the scrollable width measured from now minus
            // daysBack. With width 1920, maxScrollX 24,000 and 6750 ms per px, that is 174,960,000
            // ms.
            val rightLimit = width + maxScrollX
            val pxPosition = (programme!!.readStartTimestamp() - computeWindowStart()) / msPerPixel
            if (pxPosition > rightLimit) {
                programme = null
            }
        }
        return programme


    }

    /**
     * Latest entry on row pos starting strictly before the selected one. With no selection the
     * bound is 0, so normally nothing is found.
     */
    private fun findPreviousEvent(pos: Int): EpgEntry? {
        var programme: EpgEntry? = null
        val programs = channelList?.getOrNull(pos)?.epgEvents?.where()

        programs?.let {
            programme = programs.lessThan("startTimestamp", selectedEvent?.readStartTimestamp() ?: 0L)
                    .sort("startTimestamp", Sort.DESCENDING)
                    .findFirst()
        }

        if (programme != null) {
            // Entries that ended before now minus daysBack are left unreachable, which matches the
            // window's left edge.
            if (programme!!.readStopTimestamp() < currentTimeMillis() - daysBack) {
                programme = null
            }
        }
        return programme
    }

    /**
     * Order matters: timeAtX needs both msPerPixel and windowStartTime. The visible span is
     * computed as if scrollX were 0; onDraw and the input handlers recompute it from the real
     * scroll.
     */
    private fun updateTimeWindow() {
        msPerPixel = computeMsPerPixel()
        windowStartTime = computeWindowStart()
        visibleStartTime = timeAtX(0)
        visibleEndTime = timeAtX(width)
    }

    /**
     * This reduces to rows*(height+margin) + time bar. For example, 20 rows of 80+4 plus 60 gives
     * 1740, so a 720 px view can scroll 1020 px. A shorter guide cannot scroll.
     */
    private fun updateMaxScrollY() {
        val programAreaHeight = ((channelList?.size ?: 0) - 1) * (channelMargin + channelHeight) + channelHeight + channelMargin + timeBarHeight
        maxScrollY = if (programAreaHeight >= height) programAreaHeight - height else 0
    }


    /**
     * The canvas is already offset by the scroll position, so drawing uses content coordinates and
     * bounds covers what is on screen.
     */
    protected override fun onDraw(canvas: Canvas) {
        if (channelList == null || channelList!!.isEmpty()) {
            return
        }
        visibleStartTime = timeAtX(scrollX)
        visibleEndTime = timeAtX(scrollX + width)
        bounds.left = scrollX
        bounds.top = scrollY
        bounds.right = bounds.left + width
        bounds.bottom = bounds.top + height
        // Must run first: it reads bounds.left before any helper changes it. Rows come next, then
        // the time bar, which stays on top of rows scrolled under it, then the now line.
        drawChannelColumn(canvas, bounds)
        drawEventRows(canvas, bounds)
        drawTimeBar(canvas, bounds)
        drawNowLine(canvas, bounds)
        // Advances any running fling or scroll. scrollTo invalidates when the position changes, so
        // the next frame draws again and the animation goes on until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, scroller.currY)
        }
    }

    /**
     * Nothing to place; the view draws every cell itself.
     */
    protected override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}

    protected override fun onFocusChanged(hasFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect)
        if (hasFocus) {
            justGotFocus = true
        }
    }

    /**
     * Sets both parts of the selection before applySelection, which scrolls smoothly to the row
     * and, when given, the entry.
     */
    fun selectChannel(position: Int, event: EpgEntry? = null) {
        selectedChannelPosition = position
        selectedEvent = event
        applySelection(event, true)
    }

    /**
     * With no channels it only redraws. Otherwise it rebuilds the time mapping and limits, then
     * keeps the first non-null choice: sel, the current selection, or the entry airing now on row
     * 0.
     */
    fun applySelection(sel: EpgEntry?, scroll: Boolean) {
        if (channelList == null || channelList!!.isEmpty()) {
            refresh()
            return
        }
        updateTimeWindow()
        updateMaxScrollY()
        updateMaxScrollX()
        if (sel != null) {
            selectEvent(sel, scroll)
        } else if (selectedEvent != null) {
           selectEvent(selectedEvent, scroll)
        } else {
            // When nothing airs now on row 0, selectEvent(null) cannot scroll horizontally, so
            // scrollToSelection centres the view on the current time instead.
            val event = eventAt(0, currentTimeMillis())
            selectEvent(event, scroll)
            if(event == null) scrollToSelection()
        }
        refresh()
    }



    /**
     * Reports generic motion events as unhandled without passing them to the superclass.
     */
    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        return false
    }

    /**
     * Reports key events as unhandled without passing them to the superclass dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (!hasFocus()) {
            return false
        }
        // Tracking is what lets a held key reach onKeyLongPress.
        event.startTracking()
        // The first down of a press only arms the state; the move itself happens on key up.
        if (event.repeatCount <= 0) {
            longPressHandled = false
            keyPressed = true
        }
        // While a key is held, repeats act only after onKeyLongPress has cleared keyPressed. From
        // then on, each repeat moves the selection again.
        if (!keyPressed) {
            handleKeyEvent(keyCode, event)
        }
        return true
    }

    /**
     * The visible span is refreshed first so the selection and redraw use the current scroll.
     */
    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        visibleStartTime = timeAtX(scrollX)
        visibleEndTime = timeAtX(scrollX + width)
        // A long centre/enter reports the selected row and entry with index 0, then marks itself
        // handled so the coming key up does not also select the channel.
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER) {
            if (epgClickListener != null) {
                epgClickListener!!.onEventLongPressed(selectedChannelPosition, 0, channelList?.getOrNull(selectedChannelPosition), selectedEvent)
            }
            longPressHandled = true
        }
        notifySelectionChanged()
        refresh()
        // Lets further repeats of the held key step through handleKeyEvent.
        keyPressed = false
        return super.onKeyLongPress(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Swallows only the first key up after focus; the flag is then clear for later keys.
        if (justGotFocus) {
            justGotFocus = false
            return super.onKeyUp(keyCode, event)
        }
        return if (handleKeyEvent(keyCode, event)) {
            true
        } else super.onKeyUp(keyCode, event)
    }

    /**
     * Turns one key into a move of the selection, then notifies and redraws. It returns true only
     * for a swallowed press and for centre/enter, so after a move onKeyUp still passes the key to
     * the superclass.
     */
    private fun handleKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        if (!hasFocus()) {
            return false
        }
        if (longPressHandled) {
            longPressHandled = false
            return true
        }
        // The row-change finders below read this span, so it must match the current scroll.
        visibleStartTime = timeAtX(scrollX)
        visibleEndTime = timeAtX(scrollX + width)
        // Back is left for the host to handle.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return false
        } else if (event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            val programme = findNextEvent(selectedChannelPosition)
            if (programme != null) {
                selectedEvent = programme
                scrollToEvent(selectedEvent, true, true, false)
            }
        }else if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            val programme = findPreviousEvent(selectedChannelPosition)
            if (programme != null) {
                selectedEvent = programme
                scrollToEvent(selectedEvent, true, true, false)
            }
        }else if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            val result = findEventOnPrevChannel(selectedChannelPosition)
            if (result != null) {
                selectedChannelPosition = result.first
                selectedEvent = result.second
                scrollToEvent(selectedEvent, true, false, true)

            }
        }  else if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            val result = findEventOnNextChannel(selectedChannelPosition)


            if (result != null) {
                selectedChannelPosition = result.first
                selectedEvent = result.second
                scrollToEvent(selectedEvent, true, false, true)

            }
        }   else if (event.keyCode == KeyEvent.KEYCODE_BUTTON_R1 ||
                event.keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            skipForward(selectedEvent)
        } else if (event.keyCode == KeyEvent.KEYCODE_BUTTON_L1 ||
                event.keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
            skipBackward(selectedEvent)
        } else if (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER) {
            // Returns before the notify and redraw below, so enter reports the row only through
            // onChannelSelected.
            if (epgClickListener != null) {
                epgClickListener!!.onChannelSelected(selectedChannelPosition, channelList?.getOrNull(selectedChannelPosition))
            }
            return true
        }
        notifySelectionChanged()
        refresh()
        return false
    }

    private fun skipForward(program: EpgEntry?) {
    }

    private fun skipBackward(program: EpgEntry?) {
    }

    /**
     * The channel passed may be null when selectedChannelPosition is outside the list.
     */
    fun notifySelectionChanged() {
        if (channelList != null)
            eventSelectedListener?.invoke(channelList?.getOrNull(selectedChannelPosition), selectedEvent)
    }

    /**
     * Returns the next row even when no entry is found there; null means there is no next row.
     */
    private fun findEventOnNextChannel(channelPos: Int): Pair<Int, EpgEntry?>? {
        if (channelList?.getOrNull(channelPos + 1) != null) {
            // Target time is the middle of the overlap between the selected entry and the visible
            // span. For example, visible 10:00–13:00 and selected 9:00–11:00 gives (10:00+11:00)/2
            // = 10:30. With no selection both ends fall back to now.
            val shownStart = maxOf(visibleStartTime, selectedEvent?.readStartTimestamp()
                    ?: currentTimeMillis()
            )
            val targetTime = (shownStart + minOf(visibleEndTime, selectedEvent?.readStopTimestamp()
                    ?: currentTimeMillis())) / 2

            return Pair(channelPos + 1, eventAt(channelPos + 1, targetTime))

        }
        return null
    }

    /**
     * Same overlap rule toward the row above; getOrNull(-1) is null at the top row, so the result
     * is null there.
     */
    private fun findEventOnPrevChannel(channelPos: Int): Pair<Int, EpgEntry?>? {
        if (channelList?.getOrNull(channelPos - 1) != null) {
            val shownStart = maxOf(visibleStartTime, selectedEvent?.readStartTimestamp()
                    ?: currentTimeMillis()
            )
            val targetTime = (shownStart + minOf(visibleEndTime, selectedEvent?.readStopTimestamp()
                    ?: currentTimeMillis())) / 2

            return Pair(channelPos - 1, eventAt(channelPos - 1, targetTime))

        }
        return null
    }




    /**
     * Brings the selected row into view and centres the current time, then clamps to the scroll
     * limits. The zero-length scroll lands on the next onDraw, so callers redraw afterwards.
     */
    fun scrollToSelection() {
        val left = scrollX

        val top = scrollY
        val bottom = top + height


        val margin = timeBarHeight
        // This row top omits the extra channelMargin that getChannelTop adds.
        val channelTop = margin + selectedChannelPosition * (channelHeight + channelMargin)
        val channelBottom = channelTop + channelHeight

        var dx = 0
        var dy = 0
        // A row above the view is scrolled to sit one time-bar height below the top, clear of the
        // bar. A row below is aligned with the bottom edge.
        if (channelTop < top) {
            dy = channelTop - top - margin
        } else if (channelBottom > bottom) {
            dy = channelBottom - bottom
        }

        // The span is measured over programAreaWidth, so middleview is the centre of the programme
        // area rather than of the whole view.
        visibleStartTime = timeAtX(scrollX)
        visibleEndTime = timeAtX(scrollX + programAreaWidth)
        val middleview = visibleStartTime + (visibleEndTime - visibleStartTime) / 2

        // Both branches give (now - middle)/msPerPixel in integer division, so 30 minutes at 6750
        // ms per px is 266 px, not 267.
        if (currentTimeMillis() > middleview) {
            dx = Math.round(((middleview - currentTimeMillis()) * -1 / msPerPixel).toFloat())
        }

        if (currentTimeMillis() < middleview) {
            dx = Math.round(((currentTimeMillis() - middleview) / msPerPixel).toFloat())
        }



        // Clamps keep the final position within 0..maxScrollX and 0..maxScrollY.
        if (left + dx < 0) {
            dx = 0 - left
        }

        if (top + dy < 0) {
            dy = 0 - top
        }

        if (left + dx > maxScrollX) {
            dx = maxScrollX - left
        }

        if (top + dy > maxScrollY) {
            dy = maxScrollY - top
        }

        if (dx != 0 || dy != 0) {
            scroller.startScroll(scrollX, scrollY, dx, dy, 0)
        }
    }

    /**
     * Scrolls so the selected row is visible and program is centred: on the current time when it
     * airs, otherwise on its start. It animates for 600 ms when smooth.
     */
    fun scrollToEvent(program: EpgEntry?, smooth: Boolean, horizontal: Boolean = true, vertical: Boolean = true) {
        var dx = 0
        var dy = 0

        if (vertical) {
            val top = scrollY
            val bottom: Int = top + height

            val margin = timeBarHeight
            val channelTop = margin + selectedChannelPosition * (channelHeight + channelMargin)
            val channelBottom = channelTop + channelHeight
            // Same vertical rule as scrollToSelection: above the view, the row lands just under
            // the time bar; below it, the row aligns to the bottom edge.
            dy = if (channelTop < top) {
                channelTop - top - margin
            } else if (channelBottom > bottom) {
                channelBottom - bottom
            } else {
                0
            }
        }

        // Horizontal scrolling depends on selectedEvent being set and still a valid Realm object,
        // not on program itself.
        if(selectedEvent != null && selectedEvent!!.isValid() && horizontal) {
            visibleStartTime = timeAtX(scrollX)
            visibleEndTime = timeAtX(scrollX + programAreaWidth)
            val middleview = visibleStartTime + (visibleEndTime - visibleStartTime) / 2

            if (program != null && program.isValid() && program.isAiring()) {
                if (currentTimeMillis() > middleview) {
                    dx = Math.round((((middleview - currentTimeMillis())) * -1 / msPerPixel).toFloat())
                }

                if (currentTimeMillis() < middleview) {
                    dx = Math.round(((currentTimeMillis() - middleview) / msPerPixel).toFloat())
                }
            }
            else {
                // Centres the entry's start. For example, with the middle at 12:00 and a start of
                // 13:00, dx is 3,600,000/6750 = 533 px.
                if (program != null && program.isValid() && program.readStartTimestamp() > middleview) {
                    dx = Math.round((((middleview - program.readStartTimestamp())) * -1 / msPerPixel).toFloat())
                }

                if (program != null && program.isValid() && program.readStartTimestamp() < middleview) {
                    dx = Math.round(((program.readStartTimestamp() - middleview) / msPerPixel).toFloat())
                }
            }
        }

        if (scrollX + dx < 0) {
            dx = 0 - scrollX
        }

        if (scrollY + dy < 0) {
            dy = 0 - scrollY
        }

        if (scrollX + dx > maxScrollX) {
            dx = maxScrollX - scrollX
        }

        if (scrollY + dy > maxScrollY) {
            dy = maxScrollY - scrollY
        }

        if (dx != 0 || dy != 0) {
            // A zero duration still takes effect on the next onDraw through computeScrollOffset.
            scroller.startScroll(scrollX, scrollY, dx, dy, if (smooth) 600 else 0)
        }
    }

    /**
     * Sets the entry, scrolls on both axes, notifies, then redraws; selectedChannelPosition is
     * left as it is.
     */
    fun selectEvent(program: EpgEntry?, smooth: Boolean) {
        selectedEvent = program
        scrollToEvent(program, smooth)
        notifySelectionChanged()
        refresh()
    }

    private fun readAttributes(attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) {
        // Values from the init block serve as colour defaults; dimensions fall back to the same
        // resources the init block read.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EPGViewer, defStyle, defStyleRes)
        try {
            separatorColor = typedArray
                .getColor(R.styleable.EPGViewer_epgBackground, separatorColor)
            channelMargin = typedArray.getDimensionPixelSize(R.styleable.EPGViewer_epgChannelMargin,
                    resources.getDimensionPixelSize(R.dimen.epg_channel_layout_margin))
            channelPadding = typedArray.getDimensionPixelSize(R.styleable.EPGViewer_epgChannelPadding,
                    resources.getDimensionPixelSize(R.dimen.epg_channel_layout_padding))
            channelHeight = typedArray.getDimensionPixelSize(R.styleable.EPGViewer_epgChannelHeight,
                    resources.getDimensionPixelSize(R.dimen.epg_channel_layout_height))
            channelWidth = typedArray.getDimensionPixelSize(R.styleable.EPGViewer_epgChannelWidth,
                    resources.getDimensionPixelSize(R.dimen.epg_channel_layout_width))
            channelBackgroundColor = typedArray
                    .getColor(R.styleable.EPGViewer_epgChannelBackground, channelBackgroundColor)
            eventBackgroundColor = typedArray
                    .getColor(R.styleable.EPGViewer_epgEventBackground, eventBackgroundColor)
            currentEventBackgroundColor = typedArray
                    .getColor(R.styleable.EPGViewer_epgEventLayoutCurrentBackground, currentEventBackgroundColor)
            selectedEventBackgroundColor = typedArray
                    .getColor(R.styleable.EPGViewer_epgEventLayoutSelectedBackground, selectedEventBackgroundColor)
            eventTextColor = typedArray.getColor(R.styleable.EPGViewer_epgEventTextColor, eventTextColor)
            eventTextSize = typedArray.getDimensionPixelSize(R.styleable.EPGViewer_epgEventTextSize,
                    resources.getDimensionPixelSize(R.dimen.epg_event_layout_text))
            timeBarHeight = typedArray.getDimensionPixelSize(R.styleable.EPGViewer_epgTimebarHeight,
                    resources.getDimensionPixelSize(R.dimen.epg_time_bar_height))
            timeBarTextSize = typedArray.getDimensionPixelSize(R.styleable.EPGViewer_epgTimebarTextSize,
                    resources.getDimensionPixelSize(R.dimen.epg_time_bar_text))
            timeBarLineWidth = typedArray.getDimensionPixelSize(R.styleable.EPGViewer_epgTimebarLineWidth,
                    resources.getDimensionPixelSize(R.dimen.epg_time_bar_line_width))
            timeBarLineColor = typedArray
                    .getColor(R.styleable.EPGViewer_epgTimebarLineColor, timeBarLineColor)
            timeBarBackColor = typedArray
                    .getColor(R.styleable.EPGViewer_epgTimebarBackColor, timeBarBackColor)
            // Hours and minutes arrive as integers and are stored in milliseconds, like every
            // other time field.
            hoursToShow = TimeUnit.HOURS.toMillis(typedArray.getInt(R.styleable.EPGViewer_epgHoursToShow, 3).toLong())
            timeSpacing = TimeUnit.MINUTES.toMillis(typedArray.getInt(R.styleable.EPGViewer_epgTimeSpacingInMinutes, 30).toLong())
            val daysBackFloat = typedArray.getFloat(R.styleable.EPGViewer_epgDaysBack, 1.0f)
            val daysForwardFloat = typedArray.getFloat(R.styleable.EPGViewer_epgDaysForward, 1.0f)
           // Fractional days are allowed: 1.5 becomes 129,600,000 ms.
           daysForward = (daysForwardFloat * 24 * 60 * 60 * 1000).toLong()
           daysBack = (daysBackFloat * 24 * 60 * 60 * 1000).toLong()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * Redraws and asks for layout, which also leads onDraw to advance any pending scroll.
     */
    fun refresh() {
        invalidate()
        requestLayout()
    }

    fun setEPGClickListener(epgClickListener: EpgCallback) {
        this.epgClickListener = epgClickListener
    }

    /**
     * Only stores the results. The time window, limits and selection are rebuilt by the next
     * applySelection or selectChannel call.
     */
    fun setChannelList(channelList: RealmResults<Channel>) {
        this.channelList = channelList
    }

    fun setEPGData(epgData: List<Pair<Channel, RealmResults<EpgEntry>?>>) {

    }

    /**
     * Pattern handed to DateFormatter.formatWithPattern for the time-bar labels.
     */
    fun setTimeFormat(format: String) {
        timeFormat = format
        refresh()
    }

    /**
     * Only the selected entry is restored; the next applySelection falls back to it.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is EpgSavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        selectedEvent = state.programme
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()!!
        val savedState = EpgSavedState(superState)
        savedState.programme = selectedEvent
        return savedState
    }

    /**
     * Every touch goes to the gesture detector; its result decides whether later events of the
     * gesture arrive.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * A touch stops any fling. Returning true is what keeps the rest of the gesture coming to
         * the listener.
         */
        override fun onDown(event: MotionEvent): Boolean {
            if (!scroller.isFinished()) {
                scroller.forceFinished(true)
            }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            val clickX = e.getX().toInt()
            val clickY = e.getY().toInt()
            // View coordinates are used for the header and programme rects; content coordinates
            // are used for the row and time lookups.
            val clickLeft = scrollX + clickX
            val clickTop = scrollY + clickY
            val pos = channelPositionAt(clickTop)
            if (pos != -1 && epgClickListener != null) {
                // The row becomes the selected one only where the press hits a header or a
                // programme; elsewhere, as below the last row, the selection stays.
                if (computeChannelHeaderRect().contains(clickX, clickY)) {
                    selectedChannelPosition = pos
                    epgClickListener!!.onChannelSelected(pos, channelList?.getOrNull(selectedChannelPosition))
                    // With no selection the time falls back to now, as on the tap and key paths.
                    val shownStart = maxOf(visibleStartTime, selectedEvent?.readStartTimestamp()
                            ?: currentTimeMillis()
                    )
                    val targetTime = (shownStart + minOf(visibleEndTime, selectedEvent?.readStopTimestamp()
                            ?: currentTimeMillis())) / 2
                    selectedEvent = eventAt(selectedChannelPosition, targetTime)


                    if(selectedEvent == null) scrollToSelection()
                    else scrollToEvent(selectedEvent, true, true, true)




                    notifySelectionChanged()
                }
                else if(computeProgramRect().contains(clickX, clickY)) {
                    // x relative to the programme area's left edge, converted to a time. For
                    // example, clickLeft 1300 with a 300 px column gives windowStartTime + 1000 *
                    // msPerPixel.
                    val time = timeAtX((clickLeft - computeProgramRect().left))
                    val eventPos = eventIndexAt(pos, time)
                    if (eventPos != -1) {
                        selectedChannelPosition = pos
                        selectedEvent = channelList?.getOrNull(selectedChannelPosition)?.epgEvents?.getOrNull(eventPos)
                        if(selectedEvent != null) {
                            scrollToEvent(selectedEvent, true, true, true)
                            if(epgClickListener != null)
                            epgClickListener!!.onEventLongPressed(selectedChannelPosition, eventPos, channelList?.getOrNull(selectedChannelPosition), selectedEvent)
                        }
                        notifySelectionChanged()
                    }
                }
                refresh()
            }
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            var distanceX = distanceX.toInt()
            var distanceY = distanceY.toInt()
            val left = scrollX
            val top = scrollY
            // Clamps the drag so the scroll stays within 0..max. For example, at scrollX 10 a drag
            // of -30 becomes -10 and stops at 0.
            if (left + distanceX < 0) {
                distanceX = 0 - left
            }

            if (top + distanceY < 0) {
                distanceY = 0 - top
            }

            distanceX = if ((left + distanceX) > maxScrollX) maxScrollX - left else distanceX
            distanceY = if (top + distanceY > maxScrollY) maxScrollY - top else distanceY
            scrollBy(distanceX, distanceY)
            return true
        }

        /**
         * The Scroller takes scroll-direction velocity while the detector reports finger velocity,
         * hence the negation. refresh starts the frame loop that onDraw advances.
         */
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            scroller.fling(scrollX, scrollY, -velocityX.toInt(), -velocityY.toInt(),
                    0, maxScrollX, 0, maxScrollY)
            refresh()
            return true
        }

        override fun onSingleTapUp(event: MotionEvent): Boolean {
            val clickX = event.getX().toInt()
            val clickY = event.getY().toInt()
            val clickLeft = scrollX + clickX
            val clickTop = scrollY + clickY
            val pos = channelPositionAt(clickTop)
            if (pos != -1 && epgClickListener != null) {
                // As on a long press, only a header or a programme selects the row.
                // Tested in content coordinates to match computeResetButtonRect; the other two
                // rects use view coordinates.
                if (computeResetButtonRect().contains(clickLeft, clickTop)) {
                    epgClickListener!!.onReset()
                }
                else if (computeChannelHeaderRect().contains(clickX, clickY)) {
                    selectedChannelPosition = pos
                    epgClickListener!!.onChannelSelected(pos, channelList?.getOrNull(selectedChannelPosition))

                    val shownStart = maxOf(visibleStartTime, selectedEvent?.readStartTimestamp()
                            ?: currentTimeMillis()
                    )
                    val targetTime = (shownStart + minOf(visibleEndTime, selectedEvent?.readStopTimestamp()
                            ?: currentTimeMillis())) / 2
                    selectedEvent = eventAt(selectedChannelPosition, targetTime)

                    if(selectedEvent == null) scrollToSelection()
                    else scrollToEvent(selectedEvent, true, true, true)
                    notifySelectionChanged()
                }
                else if(computeProgramRect().contains(clickX, clickY)) {
                    // Same lookup as the long press. Here the listener gets onEventSelected with
                    // the entry's index, and a miss leaves the selection unchanged.
                    val time = timeAtX((clickLeft - computeProgramRect().left))
                    val eventPos = eventIndexAt(pos, time)
                    if (eventPos != -1) {
                        selectedChannelPosition = pos
                        selectedEvent = channelList?.getOrNull(selectedChannelPosition)?.epgEvents?.getOrNull(eventPos)
                        if(selectedEvent != null) scrollToEvent(selectedEvent, true, true, true)
                        else scrollToSelection()
                        notifySelectionChanged()
                        epgClickListener?.onEventSelected(pos, eventPos, channelList?.getOrNull(pos), selectedEvent)

                    }
                }
                refresh()
            }
            return true
        }

    }

    /**
     * Scans the row in list order and returns the first entry whose inclusive start..stop range
     * holds time. Where one entry ends at the exact millisecond the next starts, the earlier one
     * in the list wins. Null entries count as 0..0.
     */
    private fun eventAt(channelPos: Int, time: Long): EpgEntry? {
        val programs = channelList?.getOrNull(channelPos)?.epgEvents

        programs?.let {
            it.forEach {p ->

                if ((((p?.readStartTimestamp() ?: 0L) <= time) &&
                            ((p?.readStopTimestamp() ?: 0L) >= time))) {

                    return  p
                }
            }
        }

        return null
    }
    /**
     * Same inclusive match as eventAt, but returns the index. It returns -1 when nothing matches or
     * the list is empty or null.
     */
    private fun eventIndexAt(channelPos: Int, time: Long): Int {

        val programs = channelList?.getOrNull(channelPos)?.epgEvents

        val size = programs?.size ?: 0

        for (i in 0 until size){

            if ((((programs?.get(i)?.readStartTimestamp() ?: 0L) <= time) &&
                        ((programs?.get(i)?.readStopTimestamp() ?: 0L) >= time))) {

                return  i
            }
        }

        return -1
    }

    /**
     * Content y to row index. Truncation maps any y down to one row height above the first row,
     * including time-bar taps, to 0. It returns -1 only for a present but empty list; positions
     * past the last row are returned unchanged.
     */
    private fun channelPositionAt(y: Int): Int {
        val pos = (y - timeBarHeight - channelMargin) / (channelHeight + channelMargin)
        return if (channelList != null && channelList!!.size == 0) -1 else pos
    }

    /**
     * Outlines the column over the visible height. Its right edge is taken from onDraw's
     * bounds.left, which is still scrollX at this point.
     */
    private fun drawChannelColumn(canvas: Canvas, bounds: Rect) {
        textBounds.left = scrollX
        textBounds.top = scrollY
        textBounds.right = bounds.left + channelWidth
        textBounds.bottom = textBounds.top + height
        paint.setColor(Color.LTGRAY)
        paint.setStrokeWidth(1f)
        paint.setStyle(Paint.Style.STROKE)
        canvas.drawRect(textBounds, paint)
        paint.setStyle(Paint.Style.FILL)

        for (pos in firstVisibleChannelPosition.. lastVisibleChannelPosition) {

            drawChannelRow(canvas, pos, bounds)
        }

    }

    /**
     * Draws one row's outline in the programme area, then its header cell. The selected row's
     * header is filled with the selection colour; other headers get a border.
     */
    private fun drawChannelRow(canvas: Canvas, pos: Int, bounds: Rect) {
        bounds.left = scrollX + channelWidth
        bounds.top = getChannelTop(pos)
        bounds.right = bounds.left + programAreaWidth
        bounds.bottom = bounds.top + channelHeight
        // drawCellBorder shrinks bounds by 1 px, which is why the header rect is rebuilt below.
        drawCellBorder(canvas, bounds)
        bounds.left = scrollX
        bounds.top = getChannelTop(pos)
        bounds.right = bounds.left + channelWidth
        bounds.bottom = bounds.top + channelHeight
        if (selectedChannelPosition == pos) {
            paint.setColor(selectedEventBackgroundColor)
            paint.setStyle(Paint.Style.FILL_AND_STROKE)
            canvas.drawRect(bounds, paint)
            paint.setStyle(Paint.Style.FILL)
        } else {
            drawCellBorder(canvas, bounds)
        }
        // A fixed 16 px inset leaves space before the name.
        bounds.left = bounds.left + 16
        paint.setColor(eventTextColor)
        paint.setTextSize(eventTextSize.toFloat())
        val channelName = channelList?.getOrNull(pos)?.name
        paint.getTextBounds(channelName, 0, channelName?.length ?: 0, textBounds)
        // Baseline at the cell centre plus half the text height, which centres the text
        // vertically.
        bounds.top = bounds.top + (bounds.bottom - bounds.top) / 2 + textBounds.height() / 2
        var shownName: String? = null
        if (channelName != null)
            // breakText counts the characters that fit the cell width, so long names are cut
            // rather than overflowing.
            shownName = channelName.substring(0, paint.breakText(channelName, true, (bounds.right - bounds.left).toFloat(), null))


        canvas.drawText(shownName ?: "", (bounds.left).toFloat(), bounds.top.toFloat(), paint)
    }

    /**
     * For each visible row, clips to its programme area so entries starting before the view cannot
     * paint over the channel column. save and restore are paired within each pass.
     */
    private fun drawEventRows(canvas: Canvas, bounds: Rect) {
        val firstChannel = firstVisibleChannelPosition
        val lastChannel = lastVisibleChannelPosition
        var pos = firstChannel
        while (pos <= lastChannel) {
            clipRect.left = scrollX + channelWidth + channelMargin
            clipRect.top = getChannelTop(pos)
            clipRect.right = scrollX + width
            clipRect.bottom = clipRect.top + channelHeight
            canvas.save()
            canvas.clipRect(clipRect)
            val programs = channelList?.getOrNull(pos)?.epgEvents
            var isInTimeWindow = false
            if (programs != null && programs.size > 0) {
                // Stops at the first hidden entry after a visible one. This assumes the entries
                // are in time order.
                for (p in programs) {
                    if (isEventVisible(p.readStartTimestamp(), p.readStopTimestamp())) {
                        isInTimeWindow = true
                        drawEvent(canvas, pos, p, bounds)
                    } else if (isInTimeWindow) {
                        break
                    }
                }
            } else {
                bounds.left = scrollX + channelWidth + channelMargin
                bounds.top = getChannelTop(pos)
                bounds.right = scrollX + width
                bounds.bottom = bounds.top + channelHeight
                paint.setColor(eventTextColor)
                paint.setTextSize(eventTextSize.toFloat())
                // Rows with no entries show the channel name when shouldShowChannelName is set and
                // the name exists. Otherwise they show the fixed text, centred.
                val rowText = (if (shouldShowChannelName) channelList?.getOrNull(pos)?.name else null)
                        ?: "No Information Available"
                paint.getTextBounds(rowText, 0, rowText.length, textBounds)
                bounds.top = bounds.top + (bounds.bottom - bounds.top) / 2 + textBounds.height() / 2
                bounds.left = bounds.left + (bounds.right - bounds.left) / 2 - textBounds.width() / 2
                canvas.drawText(rowText, (bounds.left).toFloat(), bounds.top.toFloat(), paint)
            }
            canvas.restore()
            pos++
        }
    }

    /**
     * Drawn last so it stays above the cells; it spans the visible height at the current time's x.
     */
    private fun drawNowLine(canvas: Canvas, bounds: Rect) {
        val now = System.currentTimeMillis()
        if (isTimeVisible(now)) {
            val x = timeToX(now)
            bounds.left = x
            bounds.top = scrollY
            bounds.right = bounds.left + timeBarLineWidth
            bounds.bottom = bounds.top + height
            paint.setColor(timeBarLineColor)
            canvas.drawRect(bounds, paint)
        }
    }

    /**
     * Fill colour priority is the selection, then an airing entry, then the default. A light grey
     * outline follows, then the title.
     */
    private fun drawEvent(canvas: Canvas, channelPos: Int, program: EpgEntry, bounds: Rect) {
        computeEventRect(channelPos, program.readStartTimestamp(), program.readStopTimestamp(), bounds)
        if (channelPos == selectedChannelPosition && selectedEvent != null
                && selectedEvent!!.isValid() && program.isValid()
                && program == selectedEvent) {
            paint.setColor(selectedEventBackgroundColor)

        } else if (program.isAiring()) {
            paint.setColor(currentEventBackgroundColor)

        } else {
            paint.setColor(eventBackgroundColor)

        }
        canvas.drawRect(bounds, paint)
        paint.setStyle(Paint.Style.STROKE)
        paint.setStrokeWidth(0.5f)
        paint.setColor(Color.LTGRAY)
        canvas.drawRect(bounds, paint)
        paint.setStyle(Paint.Style.FILL)

        // Title box inset by 16 px plus padding on the left and by padding on the right.
        bounds.left = bounds.left + 16 + channelPadding
        bounds.right = bounds.right - channelPadding
        paint.setColor(eventTextColor)
        paint.setTextSize(eventTextSize.toFloat())
        val title = program.title
        paint.getTextBounds(title, 0, title?.length ?: 0, textBounds)

        bounds.top = bounds.top + (bounds.bottom - bounds.top) / 2 + textBounds.height() / 2
        // edges of the event before the title is moved into view
        val eventLeft = bounds.left
        // When the entry starts left of the view, the title is centred in the part right of the
        // column if it fits there; otherwise it is placed flush with the entry's right end. For
        // example, right 1900, text 200, padding 10, scrollX 1000: left = 1300 + 300 - 100 = 1500.
        if (bounds.left < scrollX) {
            val testLeft = bounds.right - textBounds.width()  - channelPadding * 2 - 16
            val testRight = bounds.right

            if (testLeft > (scrollX + channelWidth)) {
                val testWidth = testRight - (scrollX + channelWidth)

                bounds.left = (scrollX + channelWidth) + testWidth / 2 - textBounds.width() / 2
            } else {
                bounds.left = testLeft
            }

        }

        val eventRight = bounds.right
        // When the entry runs past the right edge, the right bound is pulled in. That only limits
        // how much title breakText keeps, since drawText starts at bounds.left.
        if (bounds.right > scrollX + width) {
            val testRight = bounds.left + textBounds.width() + channelPadding * 2 + 16
            val testLeft = bounds.left

            if (testRight > (scrollX + width)) {
                val testWidth = (scrollX + width) - testLeft

                bounds.right = (scrollX + width) - testWidth / 2 - textBounds.width() / 2
            } else {
                bounds.right = testRight
            }
        }

        // An entry covering the whole view puts its title at the start of the visible programme
        // area, overriding both adjustments above.
        if (eventLeft < scrollX && eventRight > (scrollX + width)) {
            bounds.left = scrollX + channelWidth + channelPadding + 16
            bounds.right = (scrollX + width) - channelPadding
        }
        var shownTitle: String? = null
        if (title != null) {
            shownTitle = title.substring(0, paint.breakText(title, true, (bounds.right - bounds.left).toFloat(), null))

        }
        canvas.drawText(shownTitle ?: "", (bounds.left).toFloat(), bounds.top.toFloat(), paint)
    }

    /**
     * The background reaches beyond the view by the column width; the clip below trims it to the
     * area right of the column.
     */
    private fun drawTimeBar(canvas: Canvas, bounds: Rect) {
        bounds.left = scrollX + channelWidth + channelMargin
        bounds.top = scrollY
        bounds.right = bounds.left + width
        bounds.bottom = bounds.top + timeBarHeight
        paint.setStyle(Paint.Style.FILL)
        paint.setColor(timeBarBackColor)
        canvas.drawRect(bounds, paint)
        clipRect.left = scrollX + channelWidth + channelMargin
        clipRect.top = scrollY
        clipRect.right = scrollX + width
        clipRect.bottom = clipRect.top + timeBarHeight
        canvas.save()
        canvas.clipRect(clipRect)

        drawCellBorder(canvas, bounds)

        paint.setColor(eventTextColor)
        paint.setTextSize(timeBarTextSize.toFloat())

        // One label per spacing step of the visible span: three hours at 30 minutes gives 6.
        // Labels falling outside the clip are not seen.
        val maxTimeEntries = hoursToShow.div(timeSpacing)
        repeat(maxTimeEntries.toInt()) { index ->
            val timeMin = visibleStartTime + index.toLong() * timeSpacing
            val timeMax = timeMin + timeSpacing
            // Slot midpoint rounded down to a multiple of timeSpacing since the epoch. A slot
            // starting 7 minutes past a boundary labels that boundary, which may sit just left of
            // the clip.
            val labelTime = timeSpacing * ((timeMin + (timeMax - timeMin) / 2) / timeSpacing)
            val timeLabel = DateFormatter.formatWithPattern(labelTime, timeFormat)
            // The label's left edge sits at its time's x; the baseline is set by half the text
            // size.
            canvas.drawText(timeLabel, timeToX(labelTime).toFloat(), (bounds.top + (bounds.bottom - bounds.top) / 2 + timeBarTextSize / 2).toFloat(), paint)
        }


        canvas.restore()
        // Drawn after restore because the clip excluded the column area; the corner cell covers
        // the top-left square.
        drawCornerCell(canvas, bounds)
        drawTimeBarSeparator(canvas, bounds)
    }

    /**
     * Strip of channelMargin height under the time bar across the full view width.
     */
    private fun drawTimeBarSeparator(canvas: Canvas, bounds: Rect) {
        bounds.left = scrollX
        bounds.top = scrollY + timeBarHeight
        bounds.right = bounds.left + width
        bounds.bottom = bounds.top + channelMargin
        paint.setColor(separatorColor)
        canvas.drawRect(bounds, paint)
    }

    private fun drawCornerCell(canvas: Canvas, bounds: Rect) {
        bounds.left = scrollX
        bounds.top = scrollY
        bounds.right = bounds.left + channelWidth
        bounds.bottom = bounds.top + timeBarHeight
        paint.setStyle(Paint.Style.FILL)
        paint.setColor(timeBarBackColor)
        canvas.drawRect(bounds, paint)
        drawCellBorder(canvas, bounds)
        paint.setColor(eventTextColor)
        paint.setTextSize(timeBarTextSize.toFloat())
        // Centred only for the date. Alignment goes back to LEFT because every other text on the
        // shared paint assumes it.
        paint.setTextAlign(Paint.Align.CENTER)
        val dateTimeLabel = DateFormatter.formatDayAndDate(visibleStartTime)
        canvas.drawText(dateTimeLabel, (bounds.left + (bounds.right - bounds.left) / 2).toFloat(), (bounds.top + (bounds.bottom - bounds.top) / 2 + timeBarTextSize / 2).toFloat(), paint)
        paint.setTextAlign(Paint.Align.LEFT)
    }

    /**
     * Two nested outlines, light grey and then dark grey 1 px inside. bounds is left inset by 1 px
     * on every side and the paint in FILL style.
     */
    private fun drawCellBorder(canvas: Canvas, bounds: Rect) {
        paint.setStrokeWidth(0.3f)
        paint.setColor(Color.LTGRAY)
        paint.setStyle(Paint.Style.STROKE)
        canvas.drawRect(bounds, paint)
        paint.setStyle(Paint.Style.FILL)
        bounds.left = bounds.left + 1
        bounds.right = bounds.right - 1
        bounds.top = bounds.top + 1
        bounds.bottom = bounds.bottom - 1
        paint.setColor(Color.DKGRAY)
        paint.setStyle(Paint.Style.STROKE)
        canvas.drawRect(bounds, paint)
        paint.setStyle(Paint.Style.FILL)
    }

    /**
     * An entry is hidden only when its start and stop both fall outside the window and it does not
     * cover the window. Window ends are inclusive. With a 10:00–13:00 window, 8:00–9:00 is hidden,
     * while 9:00–14:00 and 12:00–14:00 are shown.
     */
    private fun isEventVisible(start: Long, stop: Long): Boolean {
        if ((visibleStartTime > start || visibleEndTime < start) && (visibleStartTime > stop || visibleEndTime < stop) &&
                !(start <= visibleStartTime && stop >= visibleEndTime)) {
            return false
        }
        return true
    }

    /**
     * Content y of a row's top edge. For example, time bar 60, row 80, margin 4, row 2: 60 + 168 +
     * 4 = 232.
     */
    private fun getChannelTop(pos: Int): Int {
        return timeBarHeight + pos * (channelHeight + channelMargin) + channelMargin
    }
    /**
     * The right edge ends channelMargin short of the stop time, leaving a gap between back-to-back
     * entries.
     */
    private fun computeEventRect(line: Int, start: Long, stop: Long, bounds: Rect) {
        bounds.left = timeToX(start)
        bounds.top = getChannelTop(line)
        bounds.right = timeToX(stop) - channelMargin
        bounds.bottom = bounds.top + channelHeight

    }
    /**
     * Half-open range: the end time itself counts as off screen.
     */
    private fun isTimeVisible(time: Long): Boolean {
        return visibleStartTime <= time && visibleEndTime - 1 >= time
    }
}
