/*
 * Robolectric tests of SplashActivity with a user already stored in AppSettings. The activity
 * either signs in against the TestEnv portal, syncs the playlist, starts EpgService and moves on
 * to HomeActivity, or returns to login, or stays with a status text. setUp gives the package a
 * signature because the update check hashes it. Two tests route Rx io work onto the calling
 * thread, and tearDown undoes that global change. One test serves the update check from a local
 * HttpServer and checks both the announcement and the multipart fields that were sent.
 */
package com.brabetor.ltq.activity

import android.content.Context
import android.content.Intent
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import api.ContentRepository
import app.epg.AppSettings
import app.model.UserInfo
import com.brabetor.core.epg.EpgService
import com.brabetor.ltq.data.PreferenceStore
import com.sun.net.httpserver.HttpServer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.TestEnv
import your.solutiontv.apk.R
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val signature = byteArrayOf(0x30, 0x42, 0x17)

    @Before
    fun setUp() {
        TestEnv.reset()
        // Robolectric gives the package no signature; the update check reads its SHA-1
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures =
            arrayOf(Signature(signature))
    }

    /**
     * RxJavaPlugins handlers are process-wide, so the trampoline set by some tests would otherwise
     * leak into later tests.
     */
    @After
    fun tearDown() = RxJavaPlugins.setIoSchedulerHandler(null)

    private fun startWithUser(password: String): SplashActivity {
        // The user must be stored before the activity is built, because the splash reads it while
        // being set up.
        AppSettings.setUserInfo(UserInfo(username = TestEnv.USER, password = password))
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    private fun waitForNext(splash: SplashActivity): Intent {
        // peekNextStartedActivity leaves the intent queued, so the wait does not consume it.
        // nextStartedActivity then removes it, and a further call returns the next one or null.
        TestEnv.waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity
    }

    /**
     * The status toast has a custom view with separate title and message TextViews.
     */
    private fun toastText(id: Int) = ShadowToast.getLatestToast().view!!.findViewById<TextView>(id).text.toString()

    @Test
    fun storedUserIsSignedInSyncedAndSentHome() {
        val splash = startWithUser(TestEnv.PASSWORD)
        assertEquals(HomeActivity::class.java.name, waitForNext(splash).component!!.className)
        assertEquals(EpgService::class.java.name, shadowOf(splash).nextStartedService.component!!.className)
        val user = AppSettings.getUserInfo()
        // The sign-in writes back the portal's status ("Expired") and keeps the entered password.
        // It also records the server's address.
        assertEquals("Expired", user.getStatus())
        assertEquals(TestEnv.PASSWORD, user.getPassword())
        val server = AppSettings.serverInfo
        assertEquals("127.0.0.1", server.url)
        val news = ContentRepository.getMovieByStreamId(1001)!!
        // A live stream's URL is the portal base followed by "live", the two account segments, the
        // stream id and ".ts".
        assertEquals("${TestEnv.portal.baseUrl}live/demo/demo1234/1001.ts", news.buildStreamUrl(user, server))
        assertEquals(6L, ContentRepository.countLiveStreams(-1))
        assertEquals(4L, ContentRepository.countMovies(-3))
        assertEquals(2L, ContentRepository.countSeries(-5))
        assertTrue(AppSettings.getPlaylistUpdateTime() > 0)
    }

    @Test
    fun wrongCredentialsReturnToLoginWithThePortalsMessage() {
        // A rejected password sends the user back to login, shows the portal's message in the
        // toast and stores no live streams.
        val splash = startWithUser("wrong")
        assertEquals(LoginActivity::class.java.name, waitForNext(splash).component!!.className)
        assertEquals("Sign-in failed", toastText(R.id.title))
        assertEquals("Invalid username or password", toastText(R.id.message))
        assertEquals(0L, ContentRepository.countLiveStreams(-1))
    }

    @Test
    fun noNetworkSaysSoAndStays() {
        // With no active network, idling the main looper lets the posted check run. It leaves only
        // the status text and starts no activity.
        @Suppress("DEPRECATION")
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val splash = startWithUser(TestEnv.PASSWORD)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("No network connection", splash.findViewById<TextView>(R.id.txtSplashStatus).text.toString())
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun settingsCanSkipTheSyncAndTheGuideImport() {
        // With both auto-sync settings off, no service starts and no stream is stored. The server
        // address is still saved, so the sign-in itself still ran.
        PreferenceStore(context).setAutoSyncPlaylist(false)
        PreferenceStore(context).setAutoSyncEpg(false)
        AppSettings.setPlaylistUpdateTime(1L)
        val splash = startWithUser(TestEnv.PASSWORD)
        assertEquals(HomeActivity::class.java.name, waitForNext(splash).component!!.className)
        assertNull(shadowOf(splash).nextStartedService)
        assertEquals(0L, ContentRepository.countLiveStreams(-1))
        assertEquals("127.0.0.1", AppSettings.serverInfo.url)
    }

    @Test
    fun updateCheckOfTheSameVersionShowsNothing() {
        // io work on the calling thread: the check is done when the activity is set up
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val splash = startWithUser(TestEnv.PASSWORD)
        // With io on the trampoline, the update check finishes during setup. The only started
        // activity is Home, and no toast shows for the same version.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun updateCheckAnnouncesANewerVersionAndOpensAForcedDownload() {
        val requests = ArrayList<String>()
        // Binding to port 0 lets the system pick a free port. Only check_update requests are
        // recorded and answered with JSON; every other path gets 404 with length -1, which means
        // no response body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val update = ex.requestURI.toString().startsWith("/ltqapi?action=check_update")
            if (update) requests.add(body)
            val answer = if (update) """{"version":99,"force_update":true,"google_play":false,"apk_url":"http://127.0.0.1/app.apk"}""" else ""
            ex.sendResponseHeaders(if (update) 200 else 404, if (update) answer.length.toLong() else -1)
            ex.responseBody.use { it.write(answer.toByteArray()) }
        }
        server.start()
        try {
            // Pointing the server URL at the local server routes the update check there.
            AppSettings.setServerUrl("http://127.0.0.1:${server.address.port}/")
            RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
            val splash = startWithUser(TestEnv.PASSWORD)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("Version 99 is available", toastText(R.id.message))
            val download = shadowOf(splash).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, download.action)
            // force_update is true and google_play is false, so the splash opens apk_url directly
            // in an ACTION_VIEW intent.
            assertEquals("http://127.0.0.1/app.apk", download.dataString)
            // The expected signature field is the Base64 form of the SHA-1 digest of the bytes set
            // in setUp.
            val sign = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA1").digest(signature))
            val fields = requests.single()
            // There must be exactly one check request. In multipart form data a part's value
            // follows the blank line that ends its headers and is closed by CRLF, so each value is
            // matched between those separators.
            for (value in listOf(context.packageName, TestEnv.USER, sign)) assertTrue(value, fields.contains("\r\n\r\n$value\r\n"))
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0)
        }
    }
}
