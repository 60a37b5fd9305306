/*
 * Gives every RecyclerView item the same inset on all four sides, so two neighbouring items are
 * separated by twice space; for example, 8 px gives a 16 px gap.
 */
package com.brabetor.ltq.data

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val space: Int, spanCount: Int = 2) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        outRect.left = space
        outRect.right = space
        outRect.bottom = space
        outRect.top = space
    }
}
