/*
 * Robolectric tests of ContentRepository's reads and writes against the data loaded by TestEnv.
 * Before each test the store is reset and refilled, so favourites, locks and bookmarks toggled in
 * one test do not carry over to the next. Each flow is read by blocking on its first emission and
 * mapping the rows to names, then compared with expected lists. The cases cover category listings
 * and sort orders, name searches with limits, counts and id or number lookups, the hiding effect
 * of favourites and category locks, now and next programmes in a guide window, and clearing all
 * data on logout.
 */
package api

import api.ContentRepository as Repo
import app.epg.AppSettings
import app.model.Category
import io.reactivex.Flowable
import io.realm.RealmResults
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TestEnv

/** Every query of the repository, on the store filled from the portal stand-in by the app's sync and guide import. */
@RunWith(RobolectricTestRunner::class)
class ContentRepositoryTest {

    @Before
    fun setUp() {
        // The reset must come first so that loadAll writes into an empty store.
        TestEnv.reset()
        TestEnv.loadAll()
    }

    /**
     * Only the first emission is taken and copied into a plain List, so the assertions compare
     * ordinary lists.
     */
    private fun <T> Flowable<RealmResults<T>>.list(): List<T> = blockingFirst().toList()
    private fun Flowable<RealmResults<app.model.Channel>>.names() = list().map { it.name }
    /**
     * The three names() helpers erase to the same JVM signature on a Flowable receiver, so all but
     * one need their own JVM name.
     */
    @JvmName("seriesNames")
    private fun Flowable<RealmResults<app.model.SeriesInfo>>.names() = list().map { it.name }
    @JvmName("categoryNames")
    private fun Flowable<RealmResults<Category>>.names() = list().map { it.categoryName }

    /**
     * Every live channel in the repository's default order; several of the expected lists below
     * are built from this one.
     */
    private val live = listOf("Demo News", "World Report", "Sports One", "Music Box", "Kids Fun", "Night Lounge")

    @Test
    fun flowsAndSortOrders() {
        // -1 is the live "All" category, and a plain A_TO_Z sort equals live.sorted().
        assertEquals(live, Repo.getLiveStreamsFlow().names())
        assertEquals(live.sorted(), Repo.getLiveStreamsFlow(sortMode = SortOrder.A_TO_Z).names())
        assertEquals(live.sortedDescending(), Repo.getStreamsByCategoryFlow(-1, sortOrder = SortOrder.Z_TO_A).names())
        // catch-up only
        assertEquals(live.take(3), Repo.getStreamsByCategoryFlow(-1, archive = true).names())
        assertEquals(listOf("Sports One"), Repo.getStreamsByCategoryFlow(2, archive = true).names())
        assertEquals(listOf("Sports One", "Music Box", "Kids Fun"), Repo.getStreamsByCategoryFlow(2).names())
        val newest = listOf("Zero Gravity", "Ocean Depths", "Alpine Escape", "Midnight Heist")
        // -3 is the movie "All" category; NEW_ON_TOP gives the same order as the recent-movies
        // flow.
        assertEquals(newest, Repo.getStreamsByCategoryFlow(-3, sortOrder = SortOrder.NEW_ON_TOP).names())
        assertEquals(newest, Repo.getRecentMoviesFlow().names())
        assertEquals(listOf("Midnight Heist", "Alpine Escape"), Repo.getStreamsByCategoryFlow(10, sortOrder = SortOrder.Z_TO_A).names())
        assertEquals(listOf("Kitchen Rivals", "Harbor Lights"), Repo.getRecentSeriesFlow().names())
        // -5 is the series "All" category.
        assertEquals(listOf("Kitchen Rivals", "Harbor Lights"), Repo.getSeriesByCategoryFlow(-5, SortOrder.Z_TO_A).names())
        assertEquals(listOf("Harbor Lights"), Repo.getSeriesByCategoryFlow(20, SortOrder.A_TO_Z).names())
        assertEquals(listOf("Midnight Heist"), Repo.getSimilarMoviesFlow(Repo.getMovieByStreamId(2001)!!, 5).names())
        // Series 301 has no similar series, so the result is an empty list rather than null.
        assertEquals(listOf<String>(), Repo.getSimilarSeriesFlow(Repo.getSeriesById(301)!!, 5).names())
        // "All" and "Favorites" first, then the server's order; empty ones left out on request
        assertEquals(listOf("All", "Favorites", "News", "Entertainment", "Adult"), Repo.getLiveCategoriesFlow().names())
        // Turning off incAll and incFav drops the two built-in entries and leaves the server's
        // categories.
        assertEquals(listOf("News", "Entertainment", "Adult"), Repo.getLiveCategoriesFlow(incAll = false, incFav = false).names())
        assertEquals(listOf("News"), Repo.getLiveCategoriesFlow(categoryId = 1).names())
        // incEmp = false drops empty categories: "Favorites" goes because nothing is a favourite
        // yet, while "All" stays.
        assertEquals(listOf("All", "Action", "Comedy"), Repo.getMovieCategoriesFlow(incEmp = false).names())
        // By default empty categories are kept, so the empty "Favorites" still appears.
        assertEquals(listOf("Favorites", "Drama", "Reality"), Repo.getSeriesCategoriesFlow(incAll = false).names())
    }

    @Test
    fun searches() {
        // Matching ignores case, and the second argument caps the count; for "u" three live names
        // match (Kids Fun, Music Box, Night Lounge), and the cap of 2 keeps the first two
        // alphabetically.
        assertEquals(listOf("Demo News"), Repo.searchLiveNames("NEWS", 5))
        assertEquals(listOf("Kids Fun", "Music Box"), Repo.searchLiveNames("u", 2))
        assertEquals(listOf("Ocean Depths", "Zero Gravity"), Repo.searchMovieNames("o", 5))
        assertEquals(listOf("Kitchen Rivals"), Repo.searchSeriesNames("kitchen", 5))
        // In category -3 the names holding an "a" are all but "Midnight Heist", listed A to Z.
        assertEquals(listOf("Alpine Escape", "Ocean Depths", "Zero Gravity"), Repo.searchMoviesFlow("A", -3, SortOrder.A_TO_Z).names())
        assertEquals(listOf("Zero Gravity", "Ocean Depths"), Repo.searchMoviesFlow("a", 11, SortOrder.Z_TO_A).names())
        assertEquals(listOf("Kitchen Rivals", "Harbor Lights"), Repo.searchSeriesFlow("I", -5, SortOrder.NEW_ON_TOP).names())
        assertEquals(listOf("Harbor Lights"), Repo.searchSeriesFlow("i", 20, SortOrder.DEFAULT).names())
        // inclWithoutEpg = false leaves out "Kids Fun", the one live channel without guide data.
        assertEquals(live - "Kids Fun", Repo.searchLiveStreamsFlow(inclWithoutEpg = false).names())
        assertEquals(listOf("Sports One", "Music Box"), Repo.searchLiveStreamsFlow("o", categoryId = 2).names())
    }

    @Test
    fun countsAndLookups() {
        // In order, the expected counts are: all live 6, live category 2 has 3, all movies 4,
        // Action 2, all series 2, Drama 1.
        assertEquals(listOf(6L, 3L, 4L, 2L, 2L, 1L), listOf(Repo.countLiveStreams(-1), Repo.countLiveStreams(2),
            Repo.countMovies(-3), Repo.countMovies(10), Repo.countSeries(-5), Repo.countSeries(20)))
        assertEquals("Midnight Heist", Repo.getMovieByStreamId(2002)!!.name)
        // An unknown id gives null rather than throwing.
        assertNull(Repo.getMovieByStreamId(9999))
        assertEquals("Harbor Lights", Repo.getSeriesById(301)!!.name)
        assertNull(Repo.getSeriesById(999))
        // channel up and down by number, within a category
        assertEquals("Sports One", Repo.getLiveStreamByNumber(2)!!.name)
        // Channel number 2 exists, but not within category 1, so the result is null.
        assertNull(Repo.getLiveStreamByNumber(2, 1))
        assertEquals("Night Lounge", Repo.getLatestLiveStream(1)!!.name)
        assertEquals("World Report", Repo.getLatestLiveStream(1, 1)!!.name)
    }

    @Test
    fun favouritesAndLockedCategoriesHidden() {
        // Favourites are added here: one live channel, one movie and one series, which then appear
        // in the favourites categories -2, -4 and -6.
        Repo.toggleStreamFavorite(Repo.getMovieByStreamId(1001)!!)
        Repo.toggleStreamFavorite(Repo.getMovieByStreamId(2003)!!)
        Repo.toggleSeriesFavorite(Repo.getSeriesById(302)!!)
        assertEquals(listOf("Demo News"), Repo.getStreamsByCategoryFlow(-2).names())
        assertEquals(listOf("Demo News"), Repo.searchLiveStreamsFlow(categoryId = -2).names())
        assertEquals(listOf("Ocean Depths"), Repo.getStreamsByCategoryFlow(-4).names())
        assertEquals(listOf("Ocean Depths"), Repo.searchMoviesFlow("", -4, SortOrder.DEFAULT).names())
        assertEquals(listOf("Kitchen Rivals"), Repo.getSeriesByCategoryFlow(-6, SortOrder.DEFAULT).names())
        assertEquals(listOf("Kitchen Rivals"), Repo.searchSeriesFlow("", -6, SortOrder.DEFAULT).names())
        assertEquals(listOf(1L, 1L), listOf(Repo.countLiveStreams(-2), Repo.countMovies(-4)))
        // The movie favourite makes "Favorites" non-empty, so it now survives incEmp = false.
        assertTrue("Favorites" in Repo.getMovieCategoriesFlow(incEmp = false).names())
        // Toggling a second time removes the favourite, and the count drops back to 0.
        Repo.toggleStreamFavorite(Repo.getMovieByStreamId(1001)!!)
        assertEquals(0L, Repo.countLiveStreams(-2))

        // locks are set on the categories the parental screen lists
        for ((flow, name) in listOf(Repo.getLiveCategoriesFlow(hideLocked = false) to "Adult",
                Repo.getMovieCategoriesFlow(hideLocked = false) to "Comedy", Repo.getSeriesCategoriesFlow(hideLocked = false) to "Reality")) {
            // Locked categories are fetched with hideLocked = false, because otherwise a locked
            // category would not be listed to unlock.
            Repo.toggleCategoryLock(flow.list().single { it.categoryName == name })
        }
        assertEquals(listOf("All", "Favorites", "News", "Entertainment"), Repo.getLiveCategoriesFlow().names())
        assertEquals(listOf("All", "Favorites", "Action"), Repo.getMovieCategoriesFlow().names())
        assertEquals(listOf("All", "Favorites", "Drama"), Repo.getSeriesCategoriesFlow().names())
        assertTrue("Reality" in Repo.getSeriesCategoriesFlow(hideLocked = false).names())
        // "Night Lounge" also disappears from the all-channels flows, so locking a category hides
        // its streams from "All" too.
        assertEquals(live - "Night Lounge", Repo.getLiveStreamsFlow().names())
        assertEquals(live - "Night Lounge", Repo.searchLiveStreamsFlow().names())
        // The two Comedy movies leave the "All" and recent lists once Comedy is locked.
        assertEquals(listOf("Alpine Escape", "Midnight Heist"), Repo.getStreamsByCategoryFlow(-3).names())
        assertEquals(listOf("Alpine Escape", "Midnight Heist"), Repo.getRecentMoviesFlow().names())
        assertEquals(listOf("Harbor Lights"), Repo.getSeriesByCategoryFlow(-5, SortOrder.DEFAULT).names())
        // Toggling the lock again restores "Comedy" to the default listing.
        Repo.toggleCategoryLock(Repo.getMovieCategoriesFlow(hideLocked = false).list().single { it.categoryName == "Comedy" })
        assertEquals(listOf("All", "Favorites", "Action", "Comedy"), Repo.getMovieCategoriesFlow().names())
    }

    @Test
    fun nowAndNextProgrammeAndAChannelsGuideWindow() {
        val now = System.currentTimeMillis()
        // The id match ignores case: "NEWS.DEMO" finds the entry stored as "news.demo".
        val current = Repo.getCurrentProgramme("NEWS.DEMO", null)!!
        assertEquals("news.demo", current.channelId)
        assertTrue(current.startTimestamp <= now && now < current.stopTimestamp)
        // When the first id matches nothing, the second id is used instead.
        assertEquals(current.entryId, Repo.getCurrentProgramme("none", "news.demo")!!.entryId)
        assertNull(Repo.getCurrentProgramme("none", null))
        val next = Repo.getNextProgramme("news.demo", null)!!
        assertTrue(next.startTimestamp >= current.stopTimestamp)
        // The bounds are widened by 1 ms on each side so that the current and next programmes fall
        // inside the window.
        val window = Repo.getEpgFlow("news.demo", current.startTimestamp - 1, next.stopTimestamp + 1).list()
        assertEquals(current.entryId, window.first().entryId)
        assertEquals(next.entryId, window.last().entryId)
        // Entries come back in time order without overlaps.
        assertTrue(window.zipWithNext().all { (a, b) -> a.stopTimestamp <= b.startTimestamp })
        // a live search with a guide window: the channel's own programmes on now or after "from", all ended by "to"
        try {
            val news = Repo.searchLiveStreamsFlow("Demo News", from = current.stopTimestamp - 1, to = next.stopTimestamp + 1).list().single()
            assertEquals(listOf(current.entryId, next.entryId), news.epgEvents!!.map { it.entryId })
        } finally {
            // Resets the shared guide-window fields on Channel to 0 even if an assertion fails, so
            // later tests do not start with them set.
            app.model.Channel.epgStart = 0
            app.model.Channel.epgStop = 0
        }
    }

    @Test
    fun bookmarksAndClearAllDataOnLogout() {
        val url = "${TestEnv.portal.baseUrl}movie/demo/demo1234/2001.ts"
        Repo.saveBookmark(url, 42_000L, 90)
        // A second save for the same URL replaces the first, so 50 000 is what is read back.
        Repo.saveBookmark(url, 50_000L, 90)
        assertEquals(50_000L, Repo.getBookmarkPosition(url))
        assertEquals(90, Repo.getBookmarkDuration(url))
        // Unknown URLs give 0 rather than null.
        assertEquals(0L, Repo.getBookmarkPosition("unknown"))
        assertEquals(0, Repo.getBookmarkDuration("unknown"))

        // A non-zero update time makes the reset done by clearAllData visible.
        AppSettings.setPlaylistUpdateTime(1L)
        Repo.clearAllData()
        assertEquals(listOf(0L, 0L, 0L), listOf(Repo.countLiveStreams(-1), Repo.countMovies(-3), Repo.countSeries(-5)))
        assertEquals(listOf<String>(), Repo.getLiveCategoriesFlow().names())
        assertNull(Repo.getCurrentProgramme("news.demo", null))
        assertEquals(0L, Repo.getBookmarkPosition(url))
        // Logout also clears the stored user, resets the server URL and sets both update times to
        // 0.
        assertEquals("", AppSettings.getUserInfo().getUsername())
        assertEquals("http://www.portal.example/", AppSettings.getServerUrl())
        assertEquals(listOf(0L, 0L), listOf(AppSettings.getPlaylistUpdateTime(), AppSettings.getEpgUpdateTime()))
    }
}
