/*
 * Robolectric tests of the TV guide screen: the category host around the EPG grid, the grid's
 * drawing, keys, touches and saved state, the channel menu, full-screen live playback,
 * multi-screen and search. shown draws the grid onto a recording Canvas to learn which texts it
 * paints and where. tap and press then act on those positions or send key events. setUp collects
 * every shadowed platform MediaPlayer in players, and played turns them into (URL, playing) pairs
 * for the tests to compare.
 */
package com.brabetor.ltq.guide

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.util.SparseArray
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import api.ContentRepository
import app.epg.AppSettings
import app.model.Category
import app.model.EpgEntry
import com.brabetor.epg.EPGViewer
import com.brabetor.epg.state.EpgSavedState
import com.brabetor.gmediaplayer.ijk.IJKVideoView
import com.brabetor.ltq.activity.HomeScreen
import com.brabetor.ltq.activity.LivePlayerActivity
import com.brabetor.ltq.activity.MultiScreenPlayerAcivity
import com.brabetor.ltq.activity.VodPlayerActivity
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.dialog.SearchDialog
import com.brabetor.ltq.dialog.StreamFormatDialog
import io.realm.Realm
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import testing.TestEnv
import your.solutiontv.apk.R

/** The TV guide as a user meets it: "TV Guide" in the main menu, its categories, the grid and the players. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class TvGuideTest {
    /**
     * Every shadow MediaPlayer created during a test, in creation order. A test clears it by hand
     * when only later players should count.
     */
    private val players = ArrayList<ShadowMediaPlayer>()
    private lateinit var home: HomeScreen
    private lateinit var epg: EpgFragment
    /**
     * Prefix of the live stream URLs the tests expect; a channel's stream adds its stream id and
     * extension, as in 1002.ts.
     */
    private val live = "${TestEnv.portal.baseUrl}live/demo/demo1234/"

    @Before
    fun setUp() {
        TestEnv.reset()
        TestEnv.loadAll("Active")
        // the default player setting plays through the platform's MediaPlayer, which Robolectric shadows
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    }

    /** The URLs the media players were given, each with whether it plays now. */
    private fun played() = players.filter { it.dataSource != null }.map { ReflectionHelpers.getField<String>(it.dataSource, "dataSource") to (it.state == ShadowMediaPlayer.State.STARTED) }

    /**
     * Starts the home screen, enters TV Guide and opens category inside the guide's own host.
     * Setting home and epg here is what lets viewer, info and press work afterwards.
     */
    private fun openGuide(category: String): EPGViewer {
        home = HomeScreen.start()
        home.focus("TV Guide")
        epg = home.menu.getCurrentFragment() as EpgFragment
        home.open(category, epg)
        return viewer()
    }

    /**
     * Looks the grid up again on every call, since opening another category or a search can
     * replace the hosted fragment.
     */
    private fun viewer() = epg.getCurrentFragment()!!.requireView().findViewById<EPGViewer>(R.id.epgViewer)

    /** The texts the grid paints once a scroll has ended, each with the middle of its cell on screen. */
    private fun shown(viewer: EPGViewer = viewer()): Map<String, PointF> {
        // The LinkedHashMap keeps the order in which texts were first painted; a text painted
        // twice keeps its last cell.
        val out = LinkedHashMap<String, PointF>()
        // Two rounds: each lets the main looper run a second of posted work, so a scroll in
        // progress can finish, and then draws again. Only the last round's map is returned,
        // because out is cleared each time.
        repeat(2) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            out.clear()
            viewer.draw(object : Canvas() {
                val cell = Rect()
                // The recording Canvas remembers the last rectangle drawn and pairs it with the
                // next text. This relies on the grid drawing each cell's rectangle before the
                // cell's text.
                override fun drawRect(r: Rect, paint: Paint) = cell.set(r)
                override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                    // Subtracting the viewer's scroll turns the cell centre into a point in view
                    // coordinates, which is what a touch event needs.
                    out[text] = PointF(cell.exactCenterX() - viewer.scrollX, cell.exactCenterY() - viewer.scrollY)
                }
            })
        }
        return out
    }

    /**
     * Texts of the info panel: index 0 is the title, and the tests that check more than the title
     * skip index 1 and read the description or the availability status after it.
     */
    private fun info() = HomeScreen.texts(epg.requireView().findViewById(R.id.epgInfo))

    /**
     * Sends a full down and up through the activity, then calls shown() so any scroll has ended
     * before the caller reads the grid or the info panel.
     */
    private fun press(code: Int) {
        home.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        home.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        shown()
    }

    /** Focuses the grid; the key that moves the focus there is the first one it gets. */
    private fun focusGrid(viewer: EPGViewer) {
        // Clearing focus first makes requestFocus a real change even when the grid already holds
        // focus.
        viewer.clearFocus()
        viewer.requestFocus()
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
    }

    private fun tap(viewer: EPGViewer, text: String) = tap(viewer, shown(viewer)[text]!!)

    /**
     * A down and an up at the same point, 50 ms apart, make a tap; the last argument is metaState
     * 0.
     */
    private fun tap(viewer: EPGViewer, at: PointF) {
        val time = SystemClock.uptimeMillis()
        viewer.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
        viewer.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at.x, at.y, 0))
        TestEnv.waitUntil { true }
    }

    /** Holds OK on the grid and lets go, which opens the channel menu. */
    private fun holdOk() {
        val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        // Calls the activity's key callbacks one at a time instead of dispatching events. This way
        // onKeyLongPress is reached directly with FLAG_LONG_PRESS set.
        home.activity.onKeyDown(down.keyCode, down)
        home.activity.onKeyLongPress(down.keyCode, KeyEvent.changeFlags(down, KeyEvent.FLAG_LONG_PRESS))
        home.activity.onKeyUp(down.keyCode, KeyEvent(KeyEvent.ACTION_UP, down.keyCode))
        TestEnv.waitUntil { true }
    }

    /**
     * Returns the programme on air on channel at time at, in milliseconds: it starts at or before
     * at and stops after it. At a boundary the later programme is chosen, and the !! throws if no
     * entry covers at.
     */
    private fun programme(channel: String, at: Long) = Realm.getDefaultInstance().where(EpgEntry::class.java)
        .equalTo("channelId", channel).lessThanOrEqualTo("startTimestamp", at).greaterThan("stopTimestamp", at).findFirst()!!

    /**
     * Collects every view of type under root, depth first; a view that matches is not searched
     * further.
     */
    private fun <T : View> views(root: View, type: Class<T>): List<T> = when {
        type.isInstance(root) -> listOf(type.cast(root)!!)
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), type) }
        else -> emptyList()
    }

    @Test
    fun guideHostListsCategoriesFiltersChannelsAndSearches() {
        openGuide("Entertainment")
        assertEquals(listOf("Favorites", "News", "Entertainment", "Adult"), HomeScreen.texts(epg.requireView().findViewById(R.id.hostMenu)))
        // With all channels shown, Kids Fun appears; the step below shows it is the one without
        // EPG.
        assertTrue(shown().keys.containsAll(listOf("Sports One", "Music Box", "Kids Fun")))

        home.headerButton("Timeline", epg).performClick()
        HomeScreen.pickPopupItem("Only channels with EPG")
        TestEnv.waitUntil { epg.getCurrentFragment()?.view != null }
        // Picking the option also stores the setting, which is read back here through
        // PreferenceStore.
        assertFalse(PreferenceStore(home.activity).getShowAllChannels())
        assertTrue(shown().keys.containsAll(listOf("Sports One", "Music Box")))
        assertFalse(shown().keys.contains("Kids Fun"))

        home.headerButton("Search", epg).performClick()
        TestEnv.waitUntil { HomeScreen.find<SearchDialog>(epg.childFragmentManager)?.view != null }
        val search = HomeScreen.find<SearchDialog>(epg.childFragmentManager)!!
        search.requireView().findViewById<EditText>(R.id.etSearch).setText("wor")
        TestEnv.waitUntil { HomeScreen.texts(search.view).size == 3 }
        assertEquals(listOf("wor", "Suggested Titles based on your search wor ", "World Report"), HomeScreen.texts(search.view))
        // onEditorAction submits the search. Afterwards the grid holds World Report but neither of
        // the other two named channels.
        search.requireView().findViewById<EditText>(R.id.etSearch).onEditorAction(0)
        TestEnv.waitUntil { HomeScreen.texts(epg.view).contains("Search results for \"wor\"") }
        assertEquals(listOf("World Report"), shown().keys.filter { it in setOf("Demo News", "World Report", "Sports One") })
    }

    @Test
    fun lockedCategoryLeavesTheGuideMenuAndSearches() {
        Realm.getDefaultInstance().use { realm ->
            ContentRepository.toggleCategoryLock(realm.where(Category::class.java).equalTo("categoryName", "Adult").findFirst()!!)
        }
        openGuide("News")
        assertEquals(listOf("Favorites", "News", "Entertainment"), HomeScreen.texts(epg.requireView().findViewById(R.id.hostMenu)))
        // reloadWithArguments with a keyword leads to the same "Search results for" header as the
        // search box. With Adult locked first, its menu entry is gone and the search shows neither
        // Night Lounge nor Demo News.
        epg.reloadWithArguments(android.os.Bundle().apply { putString("keyword", "night") })
        TestEnv.waitUntil { HomeScreen.texts(epg.view).contains("Search results for \"night\"") }
        assertTrue(shown().keys.none { it == "Night Lounge" || it == "Demo News" })
    }

    @Test
    fun guideDrawsChannelsWithProgrammesAndTheInfoFollowsTheKeys() {
        val viewer = openGuide("News")
        val now = programme("news.demo", System.currentTimeMillis())
        assertTrue(shown().keys.containsAll(listOf("Demo News", "World Report", now.title)))
        assertEquals(listOf(now.title, now.readDescription()), info().filterIndexed { i, _ -> i != 1 })

        focusGrid(viewer)
        // After focusGrid, one right press moves the selection from the programme on air to the
        // one that starts at its stop time.
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        val next = programme("news.demo", now.stopTimestamp)
        assertEquals(next.title, info()[0])
        // the selected programme goes through a save and restore of the view state
        val saved = SparseArray<Parcelable>().also { viewer.saveHierarchyState(it) }
        // Writing to a Parcel and reading back checks that EpgSavedState's parceling keeps the
        // selected programme, not only the object in memory.
        val parcel = Parcel.obtain().apply { writeParcelable(saved[R.id.epgViewer], 0); setDataPosition(0) }
        val restored = parcel.readParcelable<EpgSavedState>(EpgSavedState::class.java.classLoader)!!
        assertEquals(next.title to next.startTimestamp, restored.programme!!.title to restored.programme!!.startTimestamp)
        // The restored selection is where the down press starts, and it lands on a world.demo
        // programme.
        viewer.restoreHierarchyState(SparseArray<Parcelable>().apply { put(R.id.epgViewer, restored) })
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        val world = Realm.getDefaultInstance().where(EpgEntry::class.java).equalTo("channelId", "world.demo").findAll().map { it.title }
        assertTrue(info()[0] in world)
        // a tap on the empty space below the two channels selects nothing, and the keys go on from the selection
        tap(viewer, PointF(viewer.width / 2f, viewer.height - 10f))
        assertTrue(info()[0] in world)
        press(KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(info()[0] in Realm.getDefaultInstance().where(EpgEntry::class.java).equalTo("channelId", "news.demo").findAll().map { it.title })
    }

    @Test
    fun channelPreviewsThenOpensFullScreenWhereKeysStepChannelsAndTheFormatChanges() {
        val viewer = openGuide("News")
        tap(viewer, "World Report")
        // The first tap on a channel starts a preview in the guide's video view; the second tap on
        // the same channel opens LivePlayerActivity.
        assertEquals(listOf("${live}1002.ts" to true), played())
        assertTrue(epg.getVideoView()!!.isShown)
        tap(viewer, "World Report")
        val intent = shadowOf(home.activity).nextStartedActivity
        assertEquals(LivePlayerActivity::class.java.name, intent.component!!.className)

        // Clearing players drops the preview's player, so played() below sees only the full-screen
        // player's streams.
        players.clear()
        val player = Robolectric.buildActivity(LivePlayerActivity::class.java, intent).setup().get()
        // Presses code in the player, waits, and returns the first text on screen plus the last
        // played stream, in the same form as the expected strings.
        fun key(code: Int): String {
            player.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))
            TestEnv.waitUntil { true }
            return HomeScreen.texts(player.window.decorView)[0] + " " + played().last()
        }
        TestEnv.waitUntil { played().isNotEmpty() }
        assertEquals("2  World Report " + ("${live}1002.ts" to true), HomeScreen.texts(player.window.decorView)[0] + " " + played().last())
        // Up moves from number 2 to 3, and channel down moves back to 2. Down goes to 1, and the
        // repeated down shows that it stays on channel 1.
        assertEquals("3  Sports One " + ("${live}1003.ts" to true), key(KeyEvent.KEYCODE_DPAD_UP))
        assertEquals("2  World Report " + ("${live}1002.ts" to true), key(KeyEvent.KEYCODE_CHANNEL_DOWN))
        assertEquals("1  Demo News " + ("${live}1001.ts" to true), key(KeyEvent.KEYCODE_DPAD_DOWN))
        assertEquals("1  Demo News " + ("${live}1001.ts" to true), key(KeyEvent.KEYCODE_DPAD_DOWN))

        // OK in the player opens a menu. Choosing HLS in Stream Format and saving restarts the
        // same channel as .m3u8 instead of .ts.
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        HomeScreen.pickPopupItem("Stream Format")
        val dialog = HomeScreen.find<StreamFormatDialog>(player.supportFragmentManager)!!
        dialog.requireView().findViewById<View>(R.id.rbHls).performClick()
        dialog.requireView().findViewById<View>(R.id.btnSave).performClick()
        TestEnv.waitUntil { true }
        assertEquals("${live}1001.m3u8" to true, played().last())
    }

    @Test
    fun channelMenuTogglesAFavoriteAndPlaysARecordedProgramme() {
        val viewer = openGuide("News")
        focusGrid(viewer)
        // Down from the first channel selects World Report, stream 1002, which the repository
        // check expects to be a favorite.
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        holdOk()
        HomeScreen.pickPopupItem("Add Favorite")
        assertTrue(ContentRepository.getMovieByStreamId(1002)!!.isFavorite)
        home.open("Favorites", epg)
        assertTrue(shown().keys.contains("World Report"))
        assertFalse(shown().keys.contains("Demo News"))

        // a finished recording of the programme before the current one
        val earlier = programme("world.demo", programme("world.demo", System.currentTimeMillis()).startTimestamp - 1)
        val file = File.createTempFile("rec", ".ts")
        // Setting a download path and catch-up days inside a Realm transaction is what makes the
        // panel show AVAILABLE TO WATCH for that programme.
        Realm.getDefaultInstance().executeTransaction { earlier.downloadPath = file.path; earlier.catchupDays = 7 }
        focusGrid(viewer())
        // Left from the programme on air selects the earlier one.
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(listOf(earlier.title, "AVAILABLE TO WATCH"), info().filterIndexed { i, _ -> i == 0 || i == 2 })
        holdOk()
        HomeScreen.pickPopupItem("Watch Program")
        val intent = shadowOf(home.activity).nextStartedActivity
        assertEquals(VodPlayerActivity::class.java.name, intent.component!!.className)
        // Watch Program plays the local file through VodPlayerActivity, with the programme title
        // and file path as the only entry.
        assertEquals(arrayListOf(earlier.title to file.path), intent.getSerializableExtra("paths"))

        // with VLC chosen, VLC gets the programme's catch-up stream on its channel
        shadowOf(home.activity.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("org.videolan.vlc"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.videolan.vlc"; name = "org.videolan.vlc.StartActivity" } })
        // With VLC's launcher resolvable and VLC set as the player, the same menu choice sends VLC
        // the timeshift URL, not the local file. That URL is built from the current server info,
        // the user info and channel 1002.
        PreferenceStore(home.activity).setPlayerName("VLC")
        holdOk()
        HomeScreen.pickPopupItem("Watch Program")
        val vlc = shadowOf(home.activity).nextStartedActivity
        assertEquals("org.videolan.vlc", vlc.`package`)
        assertEquals(earlier.buildTimeshiftUrl(AppSettings.serverInfo, AppSettings.getUserInfo(), ContentRepository.getMovieByStreamId(1002)), vlc.dataString)
    }

    @Test
    fun guideBackButtonOpensTheMainMenuAndBackReturnsToIt() {
        openGuide("News")
        val menu = home.menu
        home.headerButton("Back", epg).performClick()
        // The Back header button replaces the main menu fragment, which shows as home.menu
        // changing identity; system back returns the same instance.
        TestEnv.waitUntil { home.menu !== menu }
        home.activity.onBackPressed()
        TestEnv.waitUntil { home.menu === menu }
    }

    @Test
    fun multiScreenOpensFourPlayersEachPlayingAPickedChannel() {
        home = HomeScreen.start()
        home.headerButton("Multi").performClick()
        HomeScreen.pickPopupItem("4")
        val intent = shadowOf(home.activity).nextStartedActivity
        val multi = Robolectric.buildActivity(MultiScreenPlayerAcivity::class.java, intent).setup().get()
        val videos = views(multi.window.decorView, IJKVideoView::class.java)
        assertEquals(4, videos.size)
        // Each of the four slots shows the same prompt, and no stream plays until a channel is
        // picked.
        assertEquals(List(4) { "Press OK to choose a channel" }, HomeScreen.texts(multi.window.decorView))

        (videos[2].parent as View).performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals("Sports One", list.adapter.getItem(2))
        list.performItemClick(null, 2, 2)
        TestEnv.waitUntil { true }
        assertEquals("Sports One", HomeScreen.texts(multi.window.decorView)[2])
        assertEquals(listOf("${live}1003.ts" to true), played())
    }
}
