package com.brabetor.ltq.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import app.model.Category
import app.model.Identifiable
import app.model.SeriesInfo
import app.model.Channel
import com.brabetor.ltq.activity.HomeActivity
import net.idik.lib.slimadapter.diff.SlimDiffUtil

abstract class BaseFragment : Fragment() {

    /**
     * One callback instance is shared by every list in this fragment.
     */
    private val diffCallback: SlimDiffUtil.Callback = ItemDiffCallback()
    
    abstract fun handleBackPressed(): Boolean

    open fun readArguments(arguments: Bundle) {

    }

    /**
     * Default leaves the key event unhandled so the activity can process it.
     */
    open fun handleKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    open fun handleKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    open fun handleKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    open fun updateStatus(status: String) {

    }

    open fun refreshHome() {
        getHomeActivity()?.refreshHome()
    }

    open fun showMessage(message: String) {
        getHomeActivity()?.showMessage(message)
    }

    /**
     * Returns false without navigating when the host is not a HomeActivity, so callers can tell
     * nothing was shown.
     */
    fun openFragment(fragment: BaseFragment, vararg sharedElements: Pair<View, String>): Boolean {
        val homeActivity = getHomeActivity() ?: return false

        // A menu screen opens it in its own content pane, a screen shown in such a pane in that
        // pane, any other screen as the whole screen.
        (this as? HostFragment ?: parentFragment as? HostFragment)?.showFragment(fragment, *sharedElements) ?: homeActivity.showFragment(fragment, *sharedElements)

        return true
    }

    protected fun getDiffCallback(): SlimDiffUtil.Callback = diffCallback

    /**
     * Null when the fragment is detached or hosted by another activity, so every caller must
     * handle null.
     */
    protected fun getHomeActivity(): HomeActivity? = activity as? HomeActivity

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /** Looks a view up in this fragment's view; subclasses may keep a cache of their own. */
    open fun findCachedView(id: Int): View? = view?.findViewById(id)

    open fun clearViewCache() {
    }

    /** Whether the screen may be brought back as it was; true unless a subclass says otherwise. */
    open fun isRestorable(): Boolean = true


    // Items are the same when their ids match; contents are compared with equals.
    private class ItemDiffCallback : SlimDiffUtil.Callback {

        /**
         * Checks run in order, so two Streams compare by streamId even if Stream also implements
         * Identifiable. Items of different kinds are never the same.
         */
        override fun areItemsTheSame(oldItem: Any?, newItem: Any?): Boolean {
            return when {
                oldItem is Channel && newItem is Channel -> oldItem.streamId == newItem.streamId
                oldItem is SeriesInfo && newItem is SeriesInfo -> oldItem.seriesId == newItem.seriesId
                oldItem is Identifiable && newItem is Identifiable -> oldItem.id == newItem.id
                oldItem is Category && newItem is Category -> oldItem.readCategoryId() == newItem.readCategoryId()
                else -> false
            }
        }

        /**
         * Contents match only when equals holds; a type without its own equals falls back to
         * identity.
         */
        override fun areContentsTheSame(oldItem: Any?, newItem: Any?): Boolean = oldItem == newItem

    }
}
