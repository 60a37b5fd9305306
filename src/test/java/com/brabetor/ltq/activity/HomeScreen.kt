package com.brabetor.ltq.activity

import android.content.ComponentName
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.brabetor.ltq.apps.MainMenuFragment
import com.brabetor.ltq.fragment.HostFragment
import androidx.recyclerview.widget.RecyclerView
import net.cydalor.recorder.RecordingService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import testing.TestEnv
import your.solutiontv.apk.R

/** Drives the home screen as a user does: starts it, clicks menu entries and popup items, reads what is shown. */
class HomeScreen {

    /**
     * setup() runs the activity through create, start and resume and makes it visible, so the
     * screen is live as soon as the object exists.
     */
    val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()

    /** The activity; a new instance after the screen was recreated. */
    val activity: HomeActivity get() = controller.get()

    /**
     * Looked up on every access, because a recreation replaces the fragment and a kept reference
     * would point at the destroyed one.
     */
    val menu: MainMenuFragment
        get() = activity.supportFragmentManager.findFragmentById(R.id.container) as MainMenuFragment

    init {
        // open() and focus() call requireView(), which throws until the menu fragment's view has
        // been inflated.
        TestEnv.waitUntil { menu.view != null }
    }

    /** Clicks the side menu entry titled [title] of [host] and returns what its content pane then shows. */
    fun open(title: String, host: HostFragment = menu): Fragment {
        row(host, title).performClick()
        // The content pane's fragment is attached later than the click, so its view stays null for
        // a while after performClick.
        TestEnv.waitUntil { host.getCurrentFragment()?.view != null }
        return host.getCurrentFragment()!!
    }

    /** Moves the focus to the side menu entry titled [title] of [host]. */
    fun focus(title: String, host: HostFragment = menu) {
        row(host, title).requestFocus()
        // Waits as open() does, so the caller can read the pane right after focusing.
        TestEnv.waitUntil { host.getCurrentFragment()?.view != null }
    }

    private fun row(host: HostFragment, title: String): View = rowOf(host.requireView().findViewById(R.id.hostMenu), title)

    /** The header button with the label [label] of [host] (Power, Update, VPN, Multi, Back, ...). */
    fun headerButton(label: String, host: HostFragment = menu): View = Companion.headerButton(label, host)

    companion object {
        /** Starts the home screen with the recording service bound as the device binds it. */
        fun start(): HomeScreen {
            // Robolectric performs no real binding; registering the service's binder for its
            // component hands it to any bindService call for that component.
            val service = Robolectric.setupService(RecordingService::class.java)
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, RecordingService::class.java), service.onBind(null)
            )
            // HomeScreen() sets the activity up immediately, so the binder has to be registered
            // before construction.
            return HomeScreen()
        }

        /** The header button with the label [label] of [host] (Power, Update, VPN, Multi, Back, ...). */
        fun headerButton(label: String, host: HostFragment): View {
            // Each host fills four fixed button slots with its own labels, so a button is found
            // through the text of its label. first() throws NoSuchElementException when no label
            // matches.
            val ids = listOf(R.id.btn1 to R.id.lbl1, R.id.btn2 to R.id.lbl2, R.id.btn3 to R.id.lbl3, R.id.btn4 to R.id.lbl4)
            val (button, _) = ids.first { (_, lbl) -> host.requireView().findViewById<TextView>(lbl).text == label }
            return host.requireView().findViewById(button)
        }

        /** The row of [list] whose title reads [title], scrolled into view. */
        fun rowOf(list: RecyclerView, title: String): View {
            // RecyclerView binds only rows near the visible area. Scrolling to each position in
            // turn makes that row's holder exist before it is read.
            for (at in 0 until list.adapter!!.itemCount) {
                list.scrollToPosition(at)
                TestEnv.waitUntil { list.findViewHolderForAdapterPosition(at) != null }
                val row = list.findViewHolderForAdapterPosition(at)!!.itemView
                if (row.findViewById<TextView>(R.id.txtTitle).text == title) return row
            }
            // Reached only after every position has been checked.
            throw AssertionError("no row $title")
        }

        /** The texts a user sees in [view], in layout order. */
        fun texts(view: View?): List<String> {
            // isShown is false when the view or any ancestor is hidden, so hidden subtrees add
            // nothing.
            if (view == null || !view.isShown) return emptyList()
            // Depth-first in child order, which gives the layout order.
            if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            // Blank texts are skipped, so empty labels do not appear in the result.
            return if (view is TextView && !view.text.isNullOrBlank()) listOf(view.text.toString()) else emptyList()
        }

        /** Picks the item titled [title] in the popup menu that is open. */
        fun pickPopupItem(title: String) {
            // A popup lives in its own window rather than under the activity, so its list is
            // searched across all shown windows.
            for (list in popupLists()) for (at in 0 until list.adapter.count) {
                if ((list.adapter.getItem(at) as? android.view.MenuItem)?.title == title) {
                    list.performItemClick(null, at, list.adapter.getItemId(at))
                    TestEnv.waitUntil { true }
                    return
                }
            }
            throw AssertionError("no popup item $title")
        }

        /** The titles of the items of the popup menus that are open. */
        fun popupItems(): List<String> = popupLists().flatMap { list ->
            (0 until list.adapter.count).mapNotNull { (list.adapter.getItem(it) as? android.view.MenuItem)?.title?.toString() }
        }

        private fun popupLists(): List<ListView> {
            // WindowManagerGlobal and its mViews field, which holds the root view of every window
            // added, are not public API and are reached by reflection. Filtering on isShown leaves
            // out dismissed popups.
            val global = ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.view.WindowManagerGlobal"), "getInstance")
            return ReflectionHelpers.getField<List<View>>(global, "mViews").filter { it.isShown }.flatMap { listViews(it) }
        }

        private fun listViews(view: View): List<ListView> = when (view) {
            is ListView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { listViews(view.getChildAt(it)) }
            else -> emptyList()
        }

        /** The shown dialog or fragment of type [T] anywhere under [fm]. */
        inline fun <reified T : Fragment> find(fm: FragmentManager): T? = all(fm).firstOrNull { it is T && it.isAdded } as T?

        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

        /** The message of the last status toast. */
        fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.message)?.text?.toString()
    }
}
