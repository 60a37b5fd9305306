/*
 * Robolectric tests that open four pages of the main menu through HomeScreen after TestEnv.reset
 * and a sign-in, then check each page's visible texts or views. Whatever a page reads on opening,
 * such as the account details or the theme colour, is stored before HomeScreen.start. The app
 * store tests check that its load finishes quietly with no server answering, and also when the
 * page is left before the answer arrives.
 */
package com.brabetor.ltq.apps

import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import app.epg.AppSettings
import app.model.UserInfo
import com.brabetor.ltq.activity.HomeScreen
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.fragment.HelpFragment
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.TestEnv
import your.solutiontv.apk.R

/** The main menu's own pages: My Account, Sports Schedule, App Store and Help. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class MenuPagesTest {

    @Before
    fun setUp() = TestEnv.reset()

    @Test
    fun myAccountShowsTheStoredAccount() {
        TestEnv.signIn()
        // The details must be stored before the menu starts. The page lists them as label and
        // value pairs, with the expiry value formatted day-month-year and connections shown as
        // active of maximum.
        AppSettings.setUserInfo(
            UserInfo(username = "demo", status = "Active", expDate = 1894708800, activeCons = 1, maxConnections = 2)
        )
        val page = HomeScreen.start().open("My Account")
        assertEquals(
            listOf("My Account", "User", "demo", "Status", "Active", "Expiry date", "15-01-2030", "Connections", "1 of 2 in use"),
            HomeScreen.texts(page.view)
        )
    }

    @Test
    fun sportsScheduleLoadsItsPageAndShowsTheWidgetInTheThemeColour() {
        TestEnv.signIn("Active")
        PreferenceStore(RuntimeEnvironment.getApplication()).setDefaultTheme("red")
        val page = HomeScreen.start().open("Sports Schedule")
        val web = page.requireView().findViewById<WebView>(R.id.webView)
        assertEquals(SportsWebViewClient.SPORTS_PAGE, shadowOf(web).lastLoadedUrl)

        // Robolectric renders no page, so onPageFinished is called by hand to make the client
        // inject its widget script. The check then reads the last JavaScript the view evaluated.
        shadowOf(web).webViewClient.onPageFinished(web, SportsWebViewClient.SPORTS_PAGE)
        val script = shadowOf(web).lastEvaluatedJavascript
        assertTrue(script, script.startsWith("showWidget(\"https:"))
        // The stored theme "red" should reach the widget as ff0000 twice, followed by ffffff.
        assertTrue(script, script.contains("custom_colors=ff0000,ff0000,ffffff"))
    }

    @Test
    fun appStoreOpensAndEndsItsLoadWithoutAServer() {
        TestEnv.signIn("Active")
        val page = HomeScreen.start().open("SolutionTV App Store")
        assertEquals("SolutionTV APP STORE", HomeScreen.texts(page.view).first())
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // With no store server answering, the load ends with the list visible, the spinner gone
        // and no items.
        TestEnv.waitUntil { list.visibility == View.VISIBLE }
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.progress).visibility)
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun appStoreLeftBeforeItsAnswerTakesTheAnswerWithoutAnError() {
        TestEnv.signIn("Active")
        val home = HomeScreen.start()
        val io = TestScheduler()
        val errors = ArrayList<Throwable>()
        // The replaced IO scheduler holds the request until triggerActions, which runs only after
        // Help has replaced the store page. Any error sent to the RxJava error handler is
        // collected. The reset in finally keeps both hooks out of later tests.
        RxJavaPlugins.setIoSchedulerHandler { io }
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            home.open("SolutionTV App Store")
            home.open("Help")
            io.triggerActions()
            TestEnv.waitUntil { true }
            assertEquals(listOf<Throwable>(), errors)
        } finally {
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun helpEntryOpensTheHelpPage() {
        TestEnv.signIn("Active")
        val page = HomeScreen.start().open("Help")
        assertEquals(HelpFragment::class.java, page.javaClass)
        assertEquals("Help", HomeScreen.texts(page.view).first())
    }
}
