/*
 * Robolectric tests of TrailerPlayerActivity reached through the movies screen's long-press menu
 * via the VodScreen helper. A title with a trailer yields an intent whose "video" extra the player
 * turns into a portal stream that the VideoView starts. A title without one only shows a toast. A
 * video id whose player response reports an error makes the activity finish with a playback error
 * toast.
 */
package com.brabetor.ltq.activity

import android.content.Intent
import android.widget.VideoView
import com.brabetor.ltq.browse.VodScreen
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVideoView
import testing.TestEnv
import your.solutiontv.apk.R
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class TrailerPlayerTest {

    @Before
    fun setUp() = TestEnv.reset()

    @Test
    fun trailerIdPlaysItsStandInStream() {
        val screen = VodScreen()
        screen.open("Movies on Demand", "Action")
        screen.longClick("Alpine Escape")
        screen.pick("Watch Trailer")
        val intent = screen.nextStarted()
        assertEquals("trailer1", intent.getStringExtra("video"))
        val trailer = Robolectric.buildActivity(TrailerPlayerActivity::class.java, intent).setup().get()
        val video = shadowOf(trailer.findViewById<VideoView>(R.id.videoView))
        // Playback starts asynchronously, so the test waits for the shadow VideoView to reach
        // START before reading its path.
        TestEnv.waitUntil { video.currentVideoState == ShadowVideoView.START }
        assertEquals(TestEnv.portal.baseUrl + "movie/demo/demo1234/2001.ts", video.videoPath)
    }

    @Test
    fun noTrailerOrNoStreamShowsTheToast() {
        val screen = VodScreen()
        screen.open("Movies on Demand", "Action")
        screen.longClick("Midnight Heist")
        screen.pick("Watch Trailer")
        // Midnight Heist has no trailer, so no activity starts and only the toast appears.
        TestEnv.waitUntil { HomeScreen.toast() == "No trailer for this title" }

        // a video that cannot be played answers its player response without streaming data
        val youtube = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        youtube.createContext("/youtube/player") { ex ->
            val body = """{"playabilityStatus":{"status":"ERROR","reason":"Video unavailable"}}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        youtube.start()
        try {
            // The system property points the player-response lookup at the local server, whose
            // error answer carries no stream data.
            System.setProperty("youtube.base.url", "http://127.0.0.1:${youtube.address.port}/")
            val intent = Intent().putExtra("video", "gone")
            val trailer = Robolectric.buildActivity(TrailerPlayerActivity::class.java, intent).setup().get()
            // The activity finishes itself once the lookup fails, and the error toast remains as
            // the latest one.
            TestEnv.waitUntil { trailer.isFinishing }
            assertEquals(" An error occured dring playback ", HomeScreen.toast())
        } finally {
            youtube.stop(0)
        }
    }
}
