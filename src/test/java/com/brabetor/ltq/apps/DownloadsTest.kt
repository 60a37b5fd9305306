package com.brabetor.ltq.apps

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import app.epg.AppSettings
import com.brabetor.ltq.activity.HomeScreen
import com.brabetor.ltq.activity.VodPlayerActivity
import com.brabetor.ltq.browse.VodScreen
import com.brabetor.ltq.data.DownloadController
import com.brabetor.ltq.dialog.MessageDialogFragment
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Status
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.TestEnv
import your.solutiontv.apk.R
import java.io.File
import java.net.URL

/** Downloads started from the movies and series screens, and the "Movies & Series Download" screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class DownloadsTest {

    private lateinit var screen: VodScreen
    /**
     * The relay is replaced mid-test in downloadCutOffFailsAndRetryCompletesIt, which is why it is
     * a var.
     */
    private lateinit var relay: StreamRelay

    @Before
    fun setUp() {
        TestEnv.reset()
        screen = VodScreen()
        // The files come from the stand-in through a relay that can stop a download half-way.
        relay = StreamRelay(1 shl 20)
        // Only the port changes. The stored server then sends every download through the relay.
        AppSettings.setServerInfo(AppSettings.serverInfo.apply { port = relay.port.toLong() })
    }

    @After
    fun tearDown() = relay.stop()

    /** Long-presses [title] in [category] of the screen [menu] and picks "Download". */
    private fun download(menu: String, category: String, title: String) {
        screen.open(menu, category)
        screen.waitFor(title)
        screen.longClick(title)
        screen.pick("Download")
        // Each download must confirm with this toast before the helper returns.
        assertEquals("Download started", HomeScreen.toast())
    }

    /** The movies and the episodes of the series as the download manager lists them. */
    private fun downloads(): List<Download> {
        // Both lookups answer through callbacks, so the method waits until both lists are set.
        // Movies come first and the episodes of the series with group 302 come after them.
        var movies: List<Download>? = null
        var episodes: List<Download>? = null
        DownloadController.fetchAllDownloads { movies = it }
        DownloadController.fetchGroupDownloads(302) { episodes = it }
        TestEnv.waitUntil { movies != null && episodes != null }
        return movies!! + episodes!!
    }

    /**
     * The list is fetched again on every poll. The wait ends only when the count matches exactly
     * and every download satisfies done, so a leftover extra entry keeps it waiting.
     */
    private fun waitForAll(count: Int, done: (Download) -> Boolean) =
        TestEnv.waitUntil { downloads().let { it.size == count && it.all(done) } }

    /** Opens the downloads screen anew: its list. */
    private fun downloadsList(): RecyclerView {
        // Clicking the entry every time rebuilds the list from the current download states rather
        // than reading a stale one.
        screen.click("Movies & Series Download")
        val menu = screen.home.supportFragmentManager.findFragmentById(R.id.container) as MainMenuFragment
        TestEnv.waitUntil { menu.getCurrentFragment()?.view != null }
        return menu.getCurrentFragment()!!.requireView().findViewById(R.id.recyclerView)
    }

    private fun row(title: String) = HomeScreen.rowOf(downloadsList(), title)

    private fun menuOf(title: String): List<String> = row(title).performLongClick().let { popupItems() }

    @Test
    fun moviesAndSeriesScreensDownloadTheServedFiles() {
        download("Movies on Demand", "Action", "Alpine Escape")
        download("Series on Demand", "Reality", "Kitchen Rivals")
        // The series download adds both of its episodes, so one movie and one series make three
        // downloads.
        waitForAll(3) { it.status == Status.COMPLETED }

        val all = downloads()
        assertEquals(listOf("Alpine Escape", "Kitchen Rivals - S01E01 - First Heat", "Kitchen Rivals - S01E02 - Pastry Day"),
            all.map { it.extras.getString("name", "") })
        // The movie has group 0, while both episodes share the series group 302 and its poster.
        assertEquals(listOf(0, 302, 302), all.map { it.group })
        assertEquals(listOf("2001.png", "302.png", "302.png"), all.map { it.extras.getString("poster", "").substringAfterLast('/') })
        // Each saved file must hold the same bytes as its URL serves.
        all.forEach { assertTrue(it.file, File(it.file).readBytes().contentEquals(URL(it.url).readBytes())) }
    }

    @Test
    fun downloadsScreenShowsProgressTheSeriesAsOneGroupAndPlaysAFinishedMovie() {
        relay.holdAt = 125584L / 2
        download("Movies on Demand", "Action", "Alpine Escape")
        download("Series on Demand", "Reality", "Kitchen Rivals")
        waitForAll(3) { it.progress == 50 }

        val movie = row("Alpine Escape")
        assertEquals(View.VISIBLE, movie.findViewById<View>(R.id.pgbProgress).visibility)
        assertEquals(50, movie.findViewById<ProgressBar>(R.id.pgbProgress).progress)
        // The series row shows no progress bar. Clicking it opens SeriesDetailsDialog, which lists
        // the season and then its episodes.
        assertEquals(View.GONE, row("Kitchen Rivals").findViewById<View>(R.id.pgbProgress).visibility)
        row("Kitchen Rivals").performClick()
        TestEnv.waitUntil { HomeScreen.find<SeriesDetailsDialog>(screen.home.supportFragmentManager) != null }
        val dialog = HomeScreen.find<SeriesDetailsDialog>(screen.home.supportFragmentManager)!!
        assertEquals(listOf("Season 1", "Kitchen Rivals - S01E01 - First Heat", "Kitchen Rivals - S01E02 - Pastry Day"),
            HomeScreen.texts(dialog.requireView()))
        dialog.dismiss()

        // Releasing the hold lets all three transfers complete.
        relay.holdAt = Long.MAX_VALUE
        waitForAll(3) { it.status == Status.COMPLETED }
        row("Alpine Escape").performClick()
        val started = screen.nextStarted()
        assertEquals(VodPlayerActivity::class.java.name, started.component!!.className)
        // A finished movie plays from its local file: type 2 and a list with one (title, file
        // path) pair.
        assertEquals(2, started.getIntExtra("type", 0))
        val file = downloads().first().file
        assertEquals(arrayListOf(Pair("Alpine Escape", file)), started.getSerializableExtra("paths"))

        // a player that is not installed is offered for install, and the offer outlives a recreation of the screen
        assertTrue("VLC Player" in menuOf("Alpine Escape"))
        HomeScreen.pickPopupItem("VLC Player")
        fun offer() = HomeScreen.find<MessageDialogFragment>(screen.home.supportFragmentManager)?.view
        TestEnv.waitUntil { offer() != null }
        // After recreating the activity, the install offer must still be found and still be
        // showing its title, message and both buttons.
        screen.controller.recreate()
        TestEnv.waitUntil { offer() != null }
        assertEquals(listOf("Install VLC Player", "VLC Player not installed on your device. \nDo you want to install VLC Player?", "Install", "Cancel"),
            HomeScreen.texts(offer()))
    }

    @Test
    fun longPressCancelsResumesAPausedDownloadAndDeletes() {
        relay.holdAt = 125584L / 2
        download("Movies on Demand", "Action", "Alpine Escape")
        download("Movies on Demand", "Action", "Midnight Heist")
        waitForAll(2) { it.progress == 50 }
        val heist = downloads()[1]

        // A running download's menu offers Cancel and Delete. Cancelling removes it from the
        // manager, leaving only the heist download.
        assertEquals(listOf("Cancel", "Delete"), menuOf("Alpine Escape"))
        screen.pick("Cancel")
        waitForAll(1) { it.id == heist.id }
        // Nothing on the screens pauses; the download manager does, and the screen then offers Resume.
        DownloadController.pauseDownload(heist.id)
        assertEquals(listOf("Resume", "Delete"), menuOf("Midnight Heist"))
        screen.pick("Resume")
        relay.holdAt = Long.MAX_VALUE
        waitForAll(1) { it.status == Status.COMPLETED }
        // Resuming after the hold is released completes the file at its full 125584 bytes.
        assertEquals(125584L, File(heist.file).length())

        // Once complete, the menu leads with "Watch Now". Delete then removes the entry and the
        // file, and the rebuilt list shows no text.
        assertEquals("Watch Now", menuOf("Midnight Heist").first())
        screen.pick("Delete")
        assertEquals("Download Deleted", HomeScreen.toast())
        waitForAll(0) { true }
        assertFalse(File(heist.file).exists())
        assertEquals(emptyList<String>(), HomeScreen.texts(downloadsList()))
    }

    @Test
    fun downloadCutOffFailsAndRetryCompletesIt() {
        relay.holdAt = 125584L / 2
        download("Movies on Demand", "Action", "Alpine Escape")
        waitForAll(1) { it.progress == 50 }
        // Stopping the relay mid-transfer makes the download fail. The new relay reuses the old
        // port, so a retry reaches the same address.
        relay.stop()
        waitForAll(1) { it.status == Status.FAILED }
        relay = StreamRelay(1 shl 20, relay.port)

        // A failed download's menu offers Retry and Delete. The retried download completes with
        // the full served content.
        assertEquals(listOf("Retry", "Delete"), menuOf("Alpine Escape"))
        screen.pick("Retry")
        waitForAll(1) { it.status == Status.COMPLETED }
        downloads().single().let { assertTrue(File(it.file).readBytes().contentEquals(URL(it.url).readBytes())) }
    }
}
