/*
 * Robolectric tests of the playlist sync, which fetches categories, streams and series from a
 * ContentApi and writes them into Realm. The sync helper calls loadFromApi before subscribing to
 * getSyncObservable and blocks until the sync finishes. The tests check the stored rows after one
 * sync, that a second sync keeps the user's favourites and locks while removing rows the server no
 * longer lists, and that a sync without a stored user errors and stores nothing.
 */
package api

import app.epg.AppSettings
import app.model.Category
import app.model.Channel
import app.model.SeriesInfo
import app.model.UserInfo
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TestEnv

@RunWith(RobolectricTestRunner::class)
class PlaylistSyncTest {

    @Before
    fun setUp() = TestEnv.reset()

    private fun sync(api: ContentApi) {
        ContentRepository.loadFromApi(api)
        ContentRepository.getSyncObservable().blockingSubscribe()
    }

    /**
     * Lists "id name" pairs of one type in stored sortOrder, so the expected lists check both the
     * contents and their order.
     */
    private fun categories(type: String) = Realm.getDefaultInstance().use { realm ->
        realm.where(Category::class.java).equalTo("type", type).sort("sortOrder").findAll()
            .map { "${it.categoryId} ${it.categoryName}" }
    }

    private fun category(id: Int) = Realm.getDefaultInstance().where(Category::class.java).equalTo("categoryId", id).findFirst()

    @Test
    fun syncStoresCategoriesStreamsAndSeries() {
        sync(TestEnv.signIn())
        // Each type gets its own built-in "All" and "Favorites" with negative ids (-1/-2 live,
        // -3/-4 movie, -5/-6 series), ahead of the server's categories.
        assertEquals(listOf("-1 All", "-2 Favorites", "1 News", "2 Entertainment", "3 Adult"), categories("live"))
        assertEquals(listOf("-3 All", "-4 Favorites", "10 Action", "11 Comedy"), categories("movie"))
        assertEquals(listOf("-5 All", "-6 Favorites", "20 Drama", "21 Reality"), categories("series"))
        assertEquals(6L, ContentRepository.countLiveStreams(-1))
        assertEquals(4L, ContentRepository.countMovies(-3))
        val news = ContentRepository.getMovieByStreamId(1001)!!
        assertEquals(listOf("Demo News", "live", 1L, "news.demo", 1), listOf(news.name, news.streamType, news.categoryId, news.epgChannelId, news.tvArchive))
        val series = ContentRepository.getSeriesById(302)!!
        assertEquals(listOf("Kitchen Rivals", 21, 1715000000), listOf(series.name, series.categoryId, series.lastModified))
    }

    @Test
    fun resyncKeepsFavouritesAndLocksAndDropsWhatTheServerNoLongerLists() {
        val api = TestEnv.signIn()
        sync(api)
        ContentRepository.toggleStreamFavorite(ContentRepository.getMovieByStreamId(2003)!!)
        ContentRepository.toggleSeriesFavorite(ContentRepository.getSeriesById(301)!!)
        ContentRepository.toggleCategoryLock(category(11)!!)
        // Adds a channel and a category that the server does not list, so that the next sync must
        // remove them.
        Realm.getDefaultInstance().use {
            it.executeTransaction { realm ->
                realm.copyToRealmOrUpdate(Channel().apply { streamId = 1999; streamType = "live"; name = "Gone" })
                realm.copyToRealmOrUpdate(Category(99, "Gone", 0, false, "live", 9))
            }
        }
        // A second sync with the same api.
        sync(api)
        assertTrue(ContentRepository.getMovieByStreamId(2003)!!.isFavorite)
        assertTrue(ContentRepository.getSeriesById(301)!!.isFavorite)
        assertTrue(category(11)!!.locked)
        assertNull(ContentRepository.getMovieByStreamId(1999))
        assertNull(category(99))
        // The live count is still 6, so the added channel is gone and no server channel is
        // duplicated.
        assertEquals(6L, ContentRepository.countLiveStreams(-1))
        assertEquals(listOf("-3 All", "-4 Favorites", "10 Action", "11 Comedy"), categories("movie"))
    }

    @Test
    fun syncWithoutAStoredUserFails() {
        val api = TestEnv.signIn()
        // An empty UserInfo replaces the signed-in one before the sync runs.
        AppSettings.setUserInfo(UserInfo())
        ContentRepository.loadFromApi(api)
        ContentRepository.getSyncObservable().test().assertErrorMessage("No User Set")
        // The failed sync leaves the store empty.
        assertEquals(0L, ContentRepository.countLiveStreams(-1))
    }
}
