package com.brabetor.ltq.browse

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.brabetor.ltq.activity.HomeActivity
import com.brabetor.ltq.apps.MainMenuFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import testing.TestEnv
import your.solutiontv.apk.R

/**
 * The home screen with the stand-in's playlist stored for an account of [status] (null: the
 * stand-in's own answer), driven as a user does: clicks on what is shown in any window.
 */
class VodScreen(status: String? = "Active") {
    /**
     * The playlist is stored before the activity starts. The api returned here is kept for later
     * reloads.
     */
    val api = TestEnv.loadAll(status)
    /**
     * visible() attaches the window, so isShown holds. texts and find depend on that.
     */
    val controller = Robolectric.buildActivity(HomeActivity::class.java).setup().visible()
    /** The activity; a new instance after the screen was recreated. */
    val home: HomeActivity get() = controller.get()

    init {
        // Construction blocks until the main menu is shown.
        waitFor("Movies on Demand")
    }

    /**
     * Throws a ClassCastException while any screen other than the movies or series one is current.
     */
    private val browse get() = (home.supportFragmentManager.findFragmentById(R.id.container) as MainMenuFragment).getCurrentFragment() as BrowseFragment

    /** The side menu entries of the movies or series screen. */
    fun categories() = texts(browse.requireView().findViewById(R.id.hostMenu))

    /** The titles of the poster grid. */
    fun titles() = texts((browse.getCurrentFragment() as ItemsFragment).view)

    /** Opens the menu entry [menu], then its entry [category]. */
    fun open(menu: String, category: String) {
        click(menu)
        waitFor(category)
        click(category)
        // The grid is ready only once its fragment has a view.
        TestEnv.waitUntil { browse.getCurrentFragment()?.view != null }
    }

    /** Clicks the header button of the movies or series screen: 1 back, 2 search, 3 sort. */
    fun button(id: Int) = browse.requireView().findViewById<View>(id).performClick().also { TestEnv.waitUntil { true } }

    fun waitFor(text: String) = TestEnv.waitUntil { find(text) != null }

    fun click(text: String) = target(text).performClick().also { TestEnv.waitUntil { true } }

    fun longClick(text: String) = target(text).performLongClick().also { TestEnv.waitUntil { true } }

    /** Picks the entry [title] of the open popup menu or list dialog. */
    fun pick(title: String) {
        // The last list across the windows is the newest popup or dialog. first throws when no
        // entry matches title.
        val list = windows().flatMap { lists(it) }.last()
        val at = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        list.performItemClick(null, at, list.adapter.getItemId(at))
        TestEnv.waitUntil { true }
    }

    fun nextStarted(): Intent {
        // peek leaves the intent in place. nextStartedActivity then consumes it, so the next call
        // sees the following start.
        TestEnv.waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        return shadowOf(home).nextStartedActivity
    }

    private fun target(text: String): View {
        // The failure message lists the texts of every window.
        var view = find(text) ?: throw AssertionError("no '$text' in ${windows().map { texts(it) }}")
        // Text views inside rows are not clickable themselves, so the click goes to the nearest
        // clickable ancestor.
        while (!view.isClickable) view = view.parent as View
        return view
    }

    /** The view showing [text], in the topmost window that shows it. */
    fun find(text: String): View? = windows().reversed().asSequence().mapNotNull { find(it, text) }.firstOrNull()

    companion object {
        // Reads WindowManagerGlobal's private mViews: the root of every attached window, in the
        // order added.
        fun windows(): List<View> = ReflectionHelpers.getField(
            ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.view.WindowManagerGlobal"), "getInstance"), "mViews")

        fun texts(view: View?): List<String> {
            // Hidden views and their children count for nothing. Blank texts are left out.
            if (view == null || !view.isShown) return emptyList()
            if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            return if (view is TextView && !view.text.isNullOrBlank()) listOf(view.text.toString()) else emptyList()
        }

        fun find(view: View, text: String): View? {
            if (!view.isShown) return null
            if (view is TextView && view.text.toString() == text) return view
            if (view is ViewGroup) (0 until view.childCount).forEach { find(view.getChildAt(it), text)?.let { found -> return found } }
            return null
        }

        private fun lists(view: View): List<ListView> = when (view) {
            is ListView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
