/*
 * Robolectric tests of the error page that appears in place of menu entries when a playlist sync
 * fails or the account is expired, and of its Try Again button. Each test resets the shared test
 * environment, signs in and starts the home screen. It then opens entries, changes the server URL
 * or the account, and presses Try Again until the real page replaces the error.
 */
package com.brabetor.ltq.fragment

import android.view.View
import android.widget.Button
import app.epg.AppSettings
import app.model.Channel
import com.brabetor.ltq.activity.HomeScreen
import com.brabetor.ltq.apps.AccountFragment
import com.brabetor.ltq.browse.BrowseFragment
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.TestEnv
import your.solutiontv.apk.R

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class ErrorFragmentTest {

    @Before
    fun setUp() = TestEnv.reset()

    /**
     * Clicks Try Again on a page that shows the error, then calls waitUntil with a condition
     * already met before the caller asserts on what follows.
     */
    private fun tryAgain(page: androidx.fragment.app.Fragment) {
        page.requireView().findViewById<Button>(R.id.btnTryAgain).performClick()
        TestEnv.waitUntil { true }
    }

    @Test
    fun failedSyncShowsItsErrorOnEveryEntryAndTryAgainRunsTheSyncAgain() {
        TestEnv.signIn("Active")
        val home = HomeScreen.start()
        val progress = home.activity.findViewById<View>(R.id.homeProgress)
        // Before Update runs, the server URL points to a local port, so the playlist sync ends in
        // failure. The wait takes the progress view going away as the sign that the sync has
        // finished.
        AppSettings.setServerUrl("http://127.0.0.1:1/")
        home.headerButton("Update").performClick()
        HomeScreen.pickPopupItem("Update Playlist")
        TestEnv.waitUntil { progress.visibility == View.GONE }

        val page = home.open("Movies on Demand")
        assertEquals(ErrorFragment::class.java, page.javaClass)
        assertEquals("Sync Failed", HomeScreen.texts(page.view).first())
        // The failure is not tied to one entry: My Account gets the same error page as Movies on
        // Demand.
        assertEquals(ErrorFragment::class.java, home.open("My Account").javaClass)

        // Restoring the test portal's URL before Try Again lets the rerun succeed, which the
        // Channel count in Realm then confirms.
        AppSettings.setServerUrl(TestEnv.portal.baseUrl)
        tryAgain(home.menu.getCurrentFragment()!!)
        TestEnv.waitUntil { progress.visibility == View.GONE }
        Realm.getDefaultInstance().use { assertTrue(it.where(Channel::class.java).count() > 0) }
        assertEquals(BrowseFragment::class.java, home.open("Movies on Demand").javaClass)
    }

    @Test
    fun tryAgainOnTheExpiredPageOpensTheEntryOnceTheAccountIsRenewed() {
        // signIn with no argument leaves My Account on the Account Expired page, and Try Again
        // alone keeps it there. Only after signIn("Active") does Try Again open AccountFragment.
        TestEnv.signIn()
        val home = HomeScreen.start()
        val page = home.open("My Account")
        tryAgain(page)
        assertEquals("Account Expired", HomeScreen.texts(home.menu.getCurrentFragment()!!.view).first())

        TestEnv.signIn("Active")
        tryAgain(home.menu.getCurrentFragment()!!)
        assertEquals(AccountFragment::class.java, home.menu.getCurrentFragment()!!.javaClass)
    }
}
