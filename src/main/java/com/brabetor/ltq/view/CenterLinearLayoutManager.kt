/*
 * Centres a focused row of a RecyclerView along the layout axis instead of scrolling it only just
 * into view. It measures the offset between the row's centre and the parent's centre, then scrolls
 * by that offset, either at once or animated.
 */
package com.brabetor.ltq.view

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A LinearLayoutManager that scrolls the focused row to the middle of the list.
 */
class CenterLinearLayoutManager @JvmOverloads constructor(
    context: Context?,
    orientation: Int = VERTICAL,
    reverseLayout: Boolean = false
) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun requestChildRectangleOnScreen(
        parent: RecyclerView,
        child: View,
        rect: android.graphics.Rect,
        immediate: Boolean,
        focusedChildVisible: Boolean
    ): Boolean {
        // Example: parent height 1000 gives centre 500; a child spanning 700–900 has centre 800,
        // so delta = 300 and scrolling by 300 brings it to 500.
        val parentCenter = if (orientation == VERTICAL) parent.height / 2 else parent.width / 2
        val childCenter = if (orientation == VERTICAL) (child.top + child.bottom) / 2 else (child.left + child.right) / 2
        val delta = childCenter - parentCenter
        // false tells the caller that no scroll happened because the child is already centred.
        if (delta == 0) return false
        if (orientation == VERTICAL) {
            // An immediate request jumps at once; otherwise the scroll is animated.
            if (immediate) parent.scrollBy(0, delta) else parent.smoothScrollBy(0, delta)
        } else {
            if (immediate) parent.scrollBy(delta, 0) else parent.smoothScrollBy(delta, 0)
        }
        return true
    }
}
