package com.brabetor.ltq.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brabetor.ltq.apps.MainMenuFragment
import com.brabetor.ltq.fragment.HostActivity
import com.brabetor.ltq.view.FRecyclerView
import org.robolectric.Robolectric
import testing.TestEnv
import your.solutiontv.apk.R

/** Drives the home screen as a user does: starts it, clicks menu entries, reads what is shown. */
class HomeScreen(val activity: HomeActivity) {

    val menu: MainMenuFragment
        get() = activity.supportFragmentManager.findFragmentById(R.id.container) as MainMenuFragment

    /** Clicks the side menu entry titled [title] of [host] and returns what its content pane then shows. */
    fun open(title: String, host: HostActivity = menu): Fragment? {
        val list = host.requireView().findViewById<FRecyclerView>(R.id.hostMenu)
        val position = (0 until list.adapter!!.itemCount).first { at ->
            list.scrollToPosition(at)
            TestEnv.waitUntil { list.findViewHolderForAdapterPosition(at) != null }
            list.findViewHolderForAdapterPosition(at)!!.itemView.findViewById<TextView>(R.id.txtTitle).text == title
        }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        TestEnv.waitUntil { host.getCurrentFragment()?.view != null }
        return host.getCurrentFragment()
    }

    companion object {
        fun start(): HomeScreen {
            val home = HomeScreen(Robolectric.buildActivity(HomeActivity::class.java).setup().get())
            TestEnv.waitUntil { home.menu.view != null }
            return home
        }

        /** The texts a user sees in [view], in layout order. */
        fun texts(view: View?): List<String> {
            if (view == null || !view.isShown) return emptyList()
            if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            return if (view is TextView && !view.text.isNullOrBlank()) listOf(view.text.toString()) else emptyList()
        }
    }
}
