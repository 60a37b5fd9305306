package com.brabetor.ltq.settings

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brabetor.ltq.activity.HomeScreen
import testing.TestEnv
import your.solutiontv.apk.R

/** Opens the settings page titled [title] as a user does: My Settings, then the page's entry. */
fun HomeScreen.openSettings(title: String): Fragment {
    val list = open("My Settings").requireView().findViewById<RecyclerView>(R.id.recyclerView)
    HomeScreen.rowOf(list, title).performClick()
    // Waits for the page inside the settings list, not only the list, so the fragment returned
    // below already has a view.
    TestEnv.waitUntil { (menu.getCurrentFragment() as? SettingsListFragment)?.getCurrentFragment()?.view != null }
    return settingsList().getCurrentFragment()!!
}

fun HomeScreen.settingsList(): SettingsListFragment = menu.getCurrentFragment() as SettingsListFragment

/** Clicks the view [id] of [page] and lets the screen settle. */
fun click(page: Fragment, id: Int) {
    page.requireView().findViewById<View>(id).performClick()
    // A condition that always holds still idles the main looper once, which runs the work the
    // click posted.
    TestEnv.waitUntil { true }
}
