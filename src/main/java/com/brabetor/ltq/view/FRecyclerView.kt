package com.brabetor.ltq.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView for D-pad screens: setSelection scrolls a row into view and gives it the focus.
 */
class FRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    fun setSelection(position: Int) {
        // Positions outside 0 until itemCount are ignored, as is any call made without an adapter.
        if (position < 0 || position >= (adapter?.itemCount ?: 0)) return
        scrollToPosition(position)
        // Focus is requested on the next frame, after the scroll has laid the row out.
        post { findViewHolderForAdapterPosition(position)?.itemView?.requestFocus() }
    }
}
