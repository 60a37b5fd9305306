package com.brabetor.ltq.browse

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brabetor.ltq.activity.HomeActivity
import com.brabetor.ltq.apps.MainMenuFragment
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.TestEnv
import your.solutiontv.apk.R

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class BrowseTest {

    @Before
    fun setUp() = TestEnv.reset()

    private fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return if (view is TextView && !view.text.isNullOrBlank()) listOf(view.text.toString()) else emptyList()
    }

    private fun find(view: View, text: String): View? {
        if (!view.isShown) return null
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) (0 until view.childCount).forEach { i -> find(view.getChildAt(i), text)?.let { return it } }
        return null
    }

    private fun click(root: View, text: String) {
        var view: View? = find(root, text) ?: throw AssertionError("no '$text' in ${texts(root)}")
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
    }

    @Test
    fun explore() {
        TestEnv.loadAll("Active")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().visible().get()
        val root = home.window.decorView
        TestEnv.waitUntil { find(root, "Movies on Demand") != null }
        println("MAIN " + texts(root))
        click(root, "Movies on Demand")
        TestEnv.waitUntil { find(root, "Action") != null }
        println("BROWSE " + texts(root))
        click(root, "Comedy")
        TestEnv.waitUntil { find(root, "Zero Gravity") != null }
        println("ITEMS " + texts(root))
    }
}
