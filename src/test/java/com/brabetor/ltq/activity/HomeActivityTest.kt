/*
 * Robolectric tests that drive HomeActivity through the HomeScreen helper on an extra-large
 * landscape configuration, starting from TestEnv.reset() before each test. Each test first
 * prepares the account and store, either with TestEnv.signIn or with TestEnv.loadAll, and
 * optionally with the "Active" status. It then clicks or focuses side-menu entries and header
 * buttons and checks which fragment class the content pane shows, which popup items appear and
 * which activity or service is started. The entries table is shared by the gating and navigation
 * tests, so adding a menu entry means adding a pair there.
 */
package com.brabetor.ltq.activity

import android.view.View
import android.widget.TextView
import app.epg.AppSettings
import app.model.Channel
import com.brabetor.core.epg.EpgService
import com.brabetor.ltq.apps.AccountFragment
import com.brabetor.ltq.apps.AppsFragment
import com.brabetor.ltq.apps.DownloadsFragment
import com.brabetor.ltq.apps.RecordingsFragment
import com.brabetor.ltq.apps.RecordingsListFragment
import com.brabetor.ltq.apps.SportsScheduleFragment
import com.brabetor.ltq.browse.BrowseFragment
import com.brabetor.ltq.dialog.PlaylistDialogFragment
import com.brabetor.ltq.fragment.ErrorFragment
import com.brabetor.ltq.fragment.catchup.CatchupCategoriesFragment
import com.brabetor.ltq.fragment.catchup.CatchupChannelsFragment
import com.brabetor.ltq.fragment.HelpFragment
import com.brabetor.ltq.guide.EpgFragment
import com.brabetor.ltq.guide.TvGuideFragment
import com.brabetor.ltq.settings.SettingsFragment
import com.brabetor.ltq.settings.SettingsListFragment
import com.brabetor.ltq.settings.ThemeSelectorFragment
import com.brabetor.ltq.settings.TimeFormatFragment
import com.brabetor.ltq.settings.openSettings
import com.brabetor.ltq.settings.settingsList
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.TestEnv
import your.solutiontv.apk.R

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class HomeActivityTest {

    private val entries = listOf(
        "Home" to RecordingsFragment::class.java, "TV Guide" to TvGuideFragment::class.java,
        "Sports Schedule" to SportsScheduleFragment::class.java, "Recordings" to RecordingsListFragment::class.java,
        "Catchup TV" to CatchupChannelsFragment::class.java, "Movies on Demand" to BrowseFragment::class.java,
        "Series on Demand" to BrowseFragment::class.java, "Movies & Series Download" to DownloadsFragment::class.java,
        "SolutionTV App Store" to AppsFragment::class.java, "My Account" to AccountFragment::class.java,
        "My Settings" to SettingsFragment::class.java, "Help" to HelpFragment::class.java
    )

    @Before
    fun setUp() = TestEnv.reset()

    @Test
    fun expiredAccountSeesMenuAndHeaderAndTheExpiredPageEverywhereButDownloads() {
        // Signing in without a status is the case the test name treats as expired.
        TestEnv.signIn()
        val home = HomeScreen.start()
        val shown = HomeScreen.texts(home.activity.window.decorView)
        // All twelve entry titles and the four header labels must be among the visible texts.
        // Order is not checked, only presence.
        assertTrue(shown.containsAll(entries.map { it.first } + listOf("Power", "Update", "VPN", "Multi")))

        for ((title, screen) in entries) {
            val page = home.open(title)
            // Only the downloads entry opens its own screen for this account. Every other entry
            // shows ErrorFragment whose first visible text is "Account Expired". The title is
            // passed as the assertion message so a failure names the entry.
            if (title == "Movies & Series Download") {
                assertEquals(screen, page.javaClass)
            } else {
                assertEquals(title, ErrorFragment::class.java, page.javaClass)
                assertEquals("Account Expired", HomeScreen.texts(page.view).first())
            }
        }
        // The header's VPN and multi-screen buttons are gated the same way.
        home.headerButton("VPN").performClick()
        home.headerButton("Multi").performClick()
        TestEnv.waitUntil { true }
        // Neither header button may leave a playlist dialog or any popup menu open. An empty popup
        // list proves that no popup list is showing.
        assertNull(HomeScreen.find<PlaylistDialogFragment>(home.activity.supportFragmentManager))
        assertEquals(emptyList<String>(), HomeScreen.popupItems())
    }

    @Test
    fun activeAccountOpensEveryEntrysScreen() {
        // The store is filled and the account is marked Active, so no entry is gated.
        TestEnv.loadAll("Active")
        val home = HomeScreen.start()
        for ((title, screen) in entries) {
            assertEquals(title, screen, home.open(title).javaClass)
        }
        assertTrue(HomeScreen.texts(home.open("Series on Demand").view).contains("SERIES"))
        assertTrue(HomeScreen.texts(home.open("Movies on Demand").view).contains("MOVIES"))
    }

    @Test
    fun focusingAnEntryOpensItsPreview() {
        TestEnv.loadAll("Active")
        val home = HomeScreen.start()
        // Focusing shows a preview that can differ from what a click shows. For example, "My
        // Settings" previews SettingsListFragment but opens SettingsFragment, and "TV Guide"
        // previews EpgFragment but opens TvGuideFragment.
        val previews = listOf(
            "Movies on Demand" to BrowseFragment::class.java, "My Settings" to SettingsListFragment::class.java,
            "Catchup TV" to CatchupCategoriesFragment::class.java, "TV Guide" to EpgFragment::class.java
        )
        for ((title, preview) in previews) {
            home.focus(title)
            assertEquals(title, preview, home.menu.getCurrentFragment()!!.javaClass)
        }
    }

    @Test
    fun powerMenuLogsOutWithTheStoreEmptiedOrExits() {
        // The store is filled first so that logging out can be shown to empty it: the Channel
        // count becomes 0 and the stored username becomes "".
        TestEnv.loadAll()
        var home = HomeScreen.start()
        home.headerButton("Power").performClick()
        // The power popup holds exactly these two items, in this order.
        assertEquals(listOf("Logout", "Exit"), HomeScreen.popupItems())
        HomeScreen.pickPopupItem("Logout")
        assertEquals(LoginActivity::class.java.name, shadowOf(home.activity).nextStartedActivity.component!!.className)
        assertTrue(home.activity.isFinishing)
        Realm.getDefaultInstance().use { assertEquals(0L, it.where(Channel::class.java).count()) }
        assertEquals("", AppSettings.getUserInfo().getUsername())

        // A second home screen is started to cover Exit. It must finish the activity without
        // starting another one.
        TestEnv.signIn()
        home = HomeScreen.start()
        home.headerButton("Power").performClick()
        HomeScreen.pickPopupItem("Exit")
        assertTrue(home.activity.isFinishing)
        assertNull(shadowOf(home.activity).nextStartedActivity)
    }

    @Test
    fun updateMenuSyncsThePlaylistAndStartsTheGuideImport() {
        TestEnv.signIn("Active")
        val home = HomeScreen.start()
        home.headerButton("Update").performClick()
        HomeScreen.pickPopupItem("Update Playlist")
        // The status message is set as soon as the item is picked. The progress view turning GONE
        // marks the end of the sync.
        assertEquals("Updating playlist...", home.activity.findViewById<TextView>(R.id.homeMessage).text.toString())
        TestEnv.waitUntil { home.activity.findViewById<View>(R.id.homeProgress).visibility == View.GONE }
        Realm.getDefaultInstance().use { assertTrue(it.where(Channel::class.java).count() > 0) }
        assertTrue(AppSettings.getPlaylistUpdateTime() > 0)

        home.headerButton("Update").performClick()
        HomeScreen.pickPopupItem("Update EPG")
        // Updating the guide starts EpgService as a service rather than an activity.
        assertEquals(EpgService::class.java.name, shadowOf(home.activity).nextStartedService.component!!.className)
    }

    @Test
    fun multiScreenMenuStartsThePlayerWithTheChosenCount() {
        TestEnv.loadAll("Active")
        val home = HomeScreen.start()
        home.headerButton("Multi").performClick()
        HomeScreen.pickPopupItem("4")
        val started = shadowOf(home.activity).nextStartedActivity
        assertEquals(MultiScreenPlayerAcivity::class.java.name, started.component!!.className)
        // The default of 0 makes a missing extra fail the check instead of matching by accident.
        assertEquals(4, started.getIntExtra("numOfScreens", 0))
    }

    @Test
    fun menuScreensShowTheirHeaderAndBackReturnsThroughTheScreensOpened() {
        TestEnv.loadAll("Active")
        val home = HomeScreen.start()
        home.open("My Account")
        home.openSettings("Themes")
        val list = home.settingsList()
        assertTrue(HomeScreen.texts(list.view).containsAll(listOf("SETTINGS", "Back", "Themes", "Time Format")))
        assertEquals(TimeFormatFragment::class.java, home.open("Time Format", list).javaClass)

        // The first back press goes from Time Format to the Themes screen inside the settings
        // list. The list's own Back button then returns the main menu to SettingsFragment, and a
        // further back press returns to the AccountFragment that was opened first.
        home.activity.onBackPressed()
        TestEnv.waitUntil { true }
        assertEquals(ThemeSelectorFragment::class.java, list.getCurrentFragment()!!.javaClass)
        home.headerButton("Back", list).performClick()
        TestEnv.waitUntil { true }
        assertEquals(SettingsFragment::class.java, home.menu.getCurrentFragment()!!.javaClass)
        home.activity.onBackPressed()
        TestEnv.waitUntil { true }
        assertEquals(AccountFragment::class.java, home.menu.getCurrentFragment()!!.javaClass)
    }
}
