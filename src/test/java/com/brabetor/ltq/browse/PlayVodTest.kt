/*
 * Robolectric tests for on-demand playback. A click on VodScreen yields a start intent, which is
 * run as a VodPlayerActivity so its MediaPlayer can be watched through ShadowMediaPlayer. setUp
 * makes every stream last 4 s and records each new player with its shadow in players, so the last
 * entry is the current one. The tests cover resuming from a saved place, seeking with keys while
 * paused, restarting after an error, following on to the next episode, and handing the stream to
 * an installed external player.
 */
package com.brabetor.ltq.browse

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.media.MediaPlayer
import android.os.Looper
import android.view.KeyEvent
import android.widget.TextView
import api.ContentRepository
import com.brabetor.ltq.activity.VodPlayerActivity
import com.brabetor.ltq.data.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource
import testing.TestEnv
import your.solutiontv.apk.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class PlayVodTest {

    /**
     * The create listener fills this list in order of creation, and playing reads its last entry.
     */
    private val players = ArrayList<Pair<MediaPlayer, ShadowMediaPlayer>>()
    private val prefs by lazy { PreferenceStore(RuntimeEnvironment.getApplication()) }

    @Before
    fun setUp() {
        TestEnv.reset()
        // the default player setting plays through the platform's MediaPlayer: every stream lasts 4 s
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(4000, 0) }
        ShadowMediaPlayer.setCreateListener { player, shadow -> players.add(player to shadow) }
    }

    private fun url(path: String) = TestEnv.portal.baseUrl + path

    /** Waits until a player plays [url] and returns it. */
    private fun playing(url: String): MediaPlayer {
        // Only the newest player is awaited, so after a restart the new instance must itself reach
        // STARTED.
        TestEnv.waitUntil { players.lastOrNull()?.second?.state == ShadowMediaPlayer.State.STARTED }
        assertEquals(DataSource.toDataSource(url(url)), players.last().second.dataSource)
        return players.last().first
    }

    @Test
    fun movieResumesWhereItWasLeft() {
        val screen = VodScreen()
        screen.open("Movies on Demand", "Action")
        screen.click("Alpine Escape")
        val intent = screen.nextStarted()
        assertEquals(VodPlayerActivity::class.java.name, intent.component!!.className)
        val first = Robolectric.buildActivity(VodPlayerActivity::class.java, intent).setup()
        playing("movie/demo/demo1234/2001.ts")
        TestEnv.waitUntil { first.get().findViewById<TextView>(R.id.txtInfo).text == "Alpine Escape" }
        // Idling the main looper for 1.5 s advances the player's position. Destroying the activity
        // then stores a bookmark, which must be at least 1500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        first.pause().stop().destroy()
        val left = ContentRepository.getBookmarkPosition(url("movie/demo/demo1234/2001.ts"))
        assertTrue("left at $left", left >= 1500)

        // left again while the stream still prepares (a second here), the place stays
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(4000, 1000) }
        screen.click("Alpine Escape")
        Robolectric.buildActivity(VodPlayerActivity::class.java, screen.nextStarted()).setup().pause().stop().destroy()
        assertEquals(left, ContentRepository.getBookmarkPosition(url("movie/demo/demo1234/2001.ts")))
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(4000, 0) }

        screen.click("Alpine Escape")
        Robolectric.buildActivity(VodPlayerActivity::class.java, screen.nextStarted()).setup()
        val position = playing("movie/demo/demo1234/2001.ts").currentPosition
        // The resumed position must fall within 500 ms after the saved place.
        assertTrue("resumed at $position, left at $left", position >= left && position < left + 500)
    }

    @Test
    fun pausedMovieSeeksWithTheKeysAndAnErrorRestartsIt() {
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(60_000, 0) }
        val threads = ArrayList<Thread>()
        // The creating thread is recorded as well, to prove that the restarted player is built on
        // the main thread.
        ShadowMediaPlayer.setCreateListener { player, shadow -> players.add(player to shadow); threads.add(Thread.currentThread()) }
        val screen = VodScreen()
        screen.open("Movies on Demand", "Action")
        screen.click("Alpine Escape")
        val activity = Robolectric.buildActivity(VodPlayerActivity::class.java, screen.nextStarted()).setup().get()
        val player = playing("movie/demo/demo1234/2001.ts")
        fun key(code: Int) {
            // Keys go straight to onKeyDown, and waitUntil { true } then lets any posted work run.
            activity.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))
            TestEnv.waitUntil { true }
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertFalse(player.isPlaying)
        val at = player.currentPosition
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        // On a 60 s stream, pressing right while paused moves exactly 10 000 ms forward.
        assertEquals(at + 10_000, player.currentPosition)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(player.isPlaying)

        // after a playback error the stream starts again, five seconds later, on the main thread
        players.last().second.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0)
        // The restart comes five seconds after the error, so the wait is raised to 15 s and ends
        // once a different player is the newest.
        TestEnv.waitUntil(15_000) { players.last().first != player }
        playing("movie/demo/demo1234/2001.ts")
        assertEquals(Looper.getMainLooper().thread, threads.last())
    }

    @Test
    fun seriesEpisodePlaysAndTheNextFollows() {
        val screen = VodScreen()
        screen.open("Series on Demand", "Drama")
        screen.click("Harbor Lights")
        TestEnv.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        screen.pick("Season 1: Harbor Lights - S01E02 - The Storm")
        val player = Robolectric.buildActivity(VodPlayerActivity::class.java, screen.nextStarted()).setup().get()
        playing("series/demo/demo1234/4002.ts")
        // Idling 4.1 s passes the 4 s end of episode 4002, so 4003 plays next and the info text
        // shows its title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100))
        playing("series/demo/demo1234/4003.ts")
        TestEnv.waitUntil { player.findViewById<TextView>(R.id.txtInfo).text == "Harbor Lights - S02E01 - New Keeper" }
    }

    @Test
    fun chosenExternalPlayerGetsTheStreamWhileInstalled() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("org.videolan.vlc")
        // This resolve entry makes the external package's launcher activity findable, so the app
        // treats the package as installed.
        pm.addResolveInfoForIntent(launch, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "org.videolan.vlc"; name = "org.videolan.vlc.StartActivity" }
        })
        prefs.setPlayerName("VLC")
        val screen = VodScreen()
        screen.open("Movies on Demand", "Action")
        screen.click("Midnight Heist")
        val intent = screen.nextStarted()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("org.videolan.vlc", intent.`package`)
        assertEquals(url("movie/demo/demo1234/2002.ts"), intent.dataString)

        // Once the package no longer resolves, the same click falls back to VodPlayerActivity,
        // though the stored preference still names the external player.
        pm.removeResolveInfosForIntent(launch, "org.videolan.vlc")
        screen.click("Midnight Heist")
        assertEquals(VodPlayerActivity::class.java.name, screen.nextStarted().component!!.className)
    }
}
