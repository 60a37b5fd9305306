/*
 * Robolectric tests that walk through catch-up as a user does: from the Catchup TV menu entry to a
 * category, a channel, a day, a programme and playback. setUp resets the test environment, loads
 * the active account's data and keeps the categories host for the tests. openDays and click drive
 * the nested hosts by the text on screen, and day formats the labels the day list is expected to
 * show. The last test follows a past programme into VodPlayerActivity. It checks the timeshift URL
 * the activity gets, both by requesting it from the portal and by reading what the shadowed
 * MediaPlayer is given.
 */
package com.brabetor.ltq.fragment.catchup

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brabetor.ltq.activity.HomeScreen
import com.brabetor.ltq.activity.VodPlayerActivity
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import testing.TestEnv

/** Catch-up as a user reaches it: "Catchup TV" in the main menu, a category, a channel, a day, a programme. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class CatchupTest {
    private lateinit var home: HomeScreen
    private lateinit var categories: CatchupCategoriesFragment

    @Before
    fun setUp() {
        TestEnv.reset()
        TestEnv.loadAll("Active")
        home = HomeScreen.start()
        home.focus("Catchup TV")
        categories = home.menu.getCurrentFragment() as CatchupCategoriesFragment
    }

    /**
     * Depth-first search, parent before children, for the first TextView whose text equals text
     * exactly; returns null when nothing matches.
     */
    private fun find(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) (0 until view.childCount).forEach { find(view.getChildAt(it), text)?.let { v -> return v } }
        return null
    }

    /** Clicks the row showing [text] in the content of [host]. */
    private fun click(host: com.brabetor.ltq.fragment.HostFragment, text: String) {
        // The match is usually a label inside a row, so the loop climbs to the nearest clickable
        // ancestor. If no ancestor is clickable, view ends as null and the !! throws, which fails
        // the test.
        var view = find(host.getCurrentFragment()!!.requireView(), text)
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        TestEnv.waitUntil { true }
    }

    private fun shown(host: com.brabetor.ltq.fragment.HostFragment) = HomeScreen.texts(host.getCurrentFragment()?.view)

    private fun openDays(channel: String): CatchupDaysFragment {
        home.open("News", categories)
        click(categories, channel)
        // Clicking a channel puts a CatchupDaysFragment in the host, and that fragment hosts its
        // own day page. The wait lasts until that inner page has a view.
        TestEnv.waitUntil { (categories.getCurrentFragment() as? CatchupDaysFragment)?.getCurrentFragment()?.view != null }
        return categories.getCurrentFragment() as CatchupDaysFragment
    }

    /**
     * Formats the date back days before today the way the day list labels it, in the default
     * locale: back = 0 is today and back = 1 is yesterday.
     */
    private fun day(back: Long) = LocalDate.now().minusDays(back).format(DateTimeFormatter.ofPattern("EEE, dd-MM-yyyy", Locale.getDefault()))

    @Test
    fun categoryOffersOnlyItsChannelsWithAnArchive() {
        // The CATCHUP and Back items follow the four categories in the menu's texts.
        assertEquals(listOf("Favorites", "News", "Entertainment", "Adult", "CATCHUP", "Back"), HomeScreen.texts(categories.view))
        home.open("Entertainment", categories)
        TestEnv.waitUntil { shown(categories).isNotEmpty() }
        assertEquals(listOf("Sports One"), shown(categories))
        home.open("News", categories)
        TestEnv.waitUntil { shown(categories).size == 2 }
        assertEquals(listOf("Demo News", "World Report"), shown(categories))
    }

    @Test
    fun channelOpensItsArchiveDaysTodayFirst() {
        val days = openDays("Demo News")
        // take(4) includes the CATCHUP label, which proves that Demo News lists exactly three
        // days; World Report lists seven.
        assertEquals(listOf(day(0), day(1), day(2), "CATCHUP"), HomeScreen.texts(days.view).take(4))
        home.activity.onBackPressed()
        TestEnv.waitUntil { categories.getCurrentFragment() is CatchupChannelsFragment }
        assertEquals((0L..6).map { day(it) }, HomeScreen.texts(openDays("World Report").view).take(7))
    }

    @Test
    fun pastProgrammePlaysTheArchiveThroughItsTimeshiftUrl() {
        val days = openDays("Demo News")
        // today's last programme has not ended: nothing to watch yet
        TestEnv.waitUntil { shown(days).contains("Late Edition") }
        assertEquals(listOf("08:00 PM - 12:00 AM", "Late Edition"), shown(days).takeLast(2))
        click(days, "Late Edition")
        // No activity is started, which shows that the unfinished programme cannot be opened.
        assertNull(shadowOf(home.activity).nextStartedActivity)

        home.open(day(1), days)
        // Each finished programme adds a time range, a title and WATCH, as the first three texts
        // show.
        TestEnv.waitUntil { shown(days).size == 18 }
        assertEquals(listOf("12:00 AM - 06:00 AM", "Overnight News", "WATCH"), shown(days).take(3))
        click(days, "Evening News")
        val intent = shadowOf(home.activity).nextStartedActivity
        // The expected URL is the portal base, the fixed path segments shown, yesterday's ISO date
        // followed by the time part 18-00, and 1001.ts.
        val url = "${TestEnv.portal.baseUrl}timeshift/demo/demo1234/120/" +
            LocalDate.now().minusDays(1).format(DateTimeFormatter.ISO_LOCAL_DATE) + ":18-00/1001.ts"
        assertEquals(arrayListOf("Evening News" to url), intent.getSerializableExtra("paths"))
        // The URL is requested straight from the portal, so a 200 shows that the test portal
        // serves that path.
        assertEquals(200, (URL(url).openConnection() as HttpURLConnection).responseCode)

        val played = ArrayList<ShadowMediaPlayer>()
        // Every shadowed player reports a duration of 10,000 ms. Each created shadow is collected
        // so the test can find the one that started.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> played += shadow }
        val player = Robolectric.buildActivity(VodPlayerActivity::class.java, intent).setup().get()
        TestEnv.waitUntil { played.any { it.state == ShadowMediaPlayer.State.STARTED } }
        // The shadow's data source keeps its URL in a field named dataSource, which is read here
        // by reflection.
        assertEquals(url, ReflectionHelpers.getField<String>(played.first { it.state == ShadowMediaPlayer.State.STARTED }.dataSource, "dataSource"))
        assertEquals("Evening News", HomeScreen.texts(player.window.decorView)[0])
    }
}
