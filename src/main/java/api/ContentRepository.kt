/*
 * Keeps a local Realm copy of a streaming catalogue (live channels, movies, series, their
 * categories, bookmarks and EPG entries) and answers UI queries from it. Sync runs in two steps:
 * loadFromApi wires each API observable to a saver, and getSyncObservable later concatenates those
 * six observables, so subscribing saves categories first, then streams, then series. Each write
 * runs as a small Realm.Transaction on a default Realm instance that the caller opens and closes.
 * Categories use negative ids for synthetic rows: -1 and -2 for live All and Favorites, -3 and -4
 * for movies, -5 and -6 for series, and many query methods branch on these ids. Lookups return
 * detached copies or Flowables over async RealmResults, and several flows leave out rows whose
 * category is locked.
 */
package api

import app.epg.AppSettings
import app.model.Bookmark
import app.model.Category
import app.model.Channel
import app.model.EpgEntry
import app.model.SeriesInfo
import app.model.UserInfo
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.realm.Case
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import org.joda.time.DateTime

/**
 * Repository for content operations.
 * Handles live streams, movies, series, categories, bookmarks and EPG entries stored in Realm.
 */
object ContentRepository {

    /**
     * Re-read from AppSettings on every access, so a changed login is seen by the next
     * getSyncObservable call.
     */
    private val account: UserInfo
        get() = AppSettings.getUserInfo()

    /**
     * Null until loadFromApi assigns it. getSyncObservable concatenates these six fields in
     * declaration order, so loadFromApi has to run first.
     */
    private var liveCategories: Observable<List<Category>>? = null
    private var movieCategories: Observable<List<Category>>? = null
    private var seriesCategories: Observable<List<Category>>? = null
    private var liveStreams: Observable<List<Channel>>? = null
    private var movieStreams: Observable<List<Channel>>? = null
    private var seriesList: Observable<List<SeriesInfo>>? = null

    /**
     * Emits every series, most recently modified first. The default Realm is not closed here,
     * because the async results behind the Flowable belong to that instance.
     */
    fun getRecentSeriesFlow(): Flowable<RealmResults<SeriesInfo>> {
        return Realm.getDefaultInstance().let { realm ->
            val result = realm.where(SeriesInfo::class.java)
            result.sort("lastModified", Sort.DESCENDING)
            result.findAllAsync().asFlowable()
        }
    }

    /**
     * Emits movies, newest added first. The locked movie categories are read once, synchronously,
     * while the query is built, and each becomes a notEqualTo clause. Locking a category later
     * therefore does not change what this Flowable emits.
     */
    fun getRecentMoviesFlow(): Flowable<RealmResults<Channel>> {
        return Realm.getDefaultInstance().let { realm ->
            val result = realm.where(Channel::class.java)
            result.equalTo("streamType", "movie")
            result.sort("added", Sort.DESCENDING)
            // hide movies of locked categories
            val locked = realm.where(Category::class.java)
                .equalTo("locked", true)
                .equalTo("type", "movie")
                .findAll()
            locked.forEach { category ->
                result.notEqualTo("categoryId", category.categoryId)
            }
            result.findAllAsync().asFlowable()
        }
    }

    /**
     * Resets the stored EPG and playlist update times and the server URL, then wipes the database
     * in one transaction. The instance is closed by use once the transaction returns.
     */
    fun clearAllData() {
        AppSettings.setEpgUpdateTime(0L)
        AppSettings.setServerUrl("")
        AppSettings.setPlaylistUpdateTime(0L)
        Realm.getDefaultInstance().use {
            it.executeTransaction(DeleteAllTransaction)
        }
    }

    /**
     * Both username and password must be non-empty; otherwise the returned Observable fails at
     * once with "No User Set". Observable.concat subscribes to the sources one after another, so
     * live, movie and series categories are saved before the streams and the series list.
     */
    fun getSyncObservable(): Observable<Any> {
        return if (account.getUsername().isNotEmpty() && account.getPassword().isNotEmpty())
            Observable.concat<Any>(
                listOf(
                    liveCategories, movieCategories, seriesCategories,
                    liveStreams, movieStreams, seriesList
                )
            )
        else Observable.error<Any>(Throwable("No User Set"))
    }

    /**
     * realm.deleteAll removes objects of every model class, so bookmarks and EPG entries go as
     * well.
     */
    object DeleteAllTransaction : Realm.Transaction {
        override fun execute(realm: Realm) {
            realm.deleteAll()
        }
    }

    /**
     * Opens a default Realm on the calling thread for this one transaction and closes it
     * afterwards.
     */
    private fun saveStreamsOfType(streams: List<Channel>, streamType: String) {
        Realm.getDefaultInstance().use {
            it.executeTransaction(StreamSaveTransaction(streamType, streams))
        }
    }

    /**
     * Replaces the stored streams of one streamType with the incoming list and carries the
     * favorite flags over.
     */
    class StreamSaveTransaction internal constructor(
        private val streamType: String,
        private val streams: List<Channel>
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // remove streams that no longer exist on server
            val oldStreams = realm.where(Channel::class.java)
                .equalTo("streamType", streamType)
                .findAll()
            // Rows are matched by streamId only. Example: stored ids 1, 2, 3 and incoming 2, 3, 4
            // mark only 1 as invalid, and 4 is added by the final copy. An empty incoming list
            // marks every stored stream of the type as invalid.
            val invalidStreams = oldStreams.filter { oldStream ->
                !streams.any { it.streamId == oldStream.streamId }
            }
            // preserve favorites of streams that are still listed
            val favorites = oldStreams.filter { oldStream -> oldStream.isFavorite }
            // Favorites are copied onto the incoming unmanaged objects before any delete, because
            // reading isFavorite from a row deleted in this transaction would fail. A favorite
            // whose stream is no longer listed is simply dropped.
            favorites.forEach { favorite ->
                streams.find { it.streamId == favorite.streamId }?.isFavorite = favorite.isFavorite
            }
            invalidStreams.forEach { it.deleteFromRealm() }
            // Upserts by primary key, so a kept row is overwritten with server data plus the
            // carried favorite flag.
            realm.copyToRealmOrUpdate(streams)
        }
    }

    /**
     * Drops empty category lists before they reach the saver. An empty list would make
     * CategorySaveTransaction delete every stored category of that type.
     */
    object LiveCategoriesNotEmpty : Predicate<List<Category>> {
        override fun test(categories: List<Category>): Boolean = categories.isNotEmpty()
    }

    object LiveCategoriesSaver : Consumer<List<Category>> {
        override fun accept(categories: List<Category>) = saveCategoriesOfType(categories, "live")
    }

    object MovieCategoriesNotEmpty : Predicate<List<Category>> {
        override fun test(listChannelCategory: List<Category>): Boolean = listChannelCategory.isNotEmpty()
    }

    object MovieCategoriesSaver : Consumer<List<Category>> {
        override fun accept(channelCategories: List<Category>) =
            saveCategoriesOfType(channelCategories, "movie")
    }

    object SeriesCategoriesNotEmpty : Predicate<List<Category>> {
        override fun test(categories: List<Category>): Boolean = categories.isNotEmpty()
    }

    /**
     * Takes a nullable list and passes it unchanged to saveCategoriesOfType.
     */
    object SeriesCategoriesSaver : Consumer<List<Category>?> {
        override fun accept(categories: List<Category>?) =
            saveCategoriesOfType(categories, "series")
    }

    object LiveStreamsSaver : Consumer<List<Channel>> {
        override fun accept(liveStreams: List<Channel>) =
            saveStreamsOfType(liveStreams, "live")
    }

    object MovieStreamsSaver : Consumer<List<Channel>> {
        override fun accept(movieStreams: List<Channel>) =
            saveStreamsOfType(movieStreams, "movie")
    }

    /**
     * Series go through a favorite merge that rewrites the whole SeriesInfo table, not the
     * per-type sync used for streams.
     */
    object SeriesListSaver : Consumer<List<SeriesInfo>> {
        override fun accept(list: List<SeriesInfo>) =
            mergeSeriesFavorites(list)
    }

    /**
     * Load content data from API and cache locally.
     */
    fun loadFromApi(api: ContentApi) {
        // No saver runs here. Each doOnNext runs only after its chain is subscribed, once for
        // every emitted list, before that list moves downstream.
        liveCategories  = api.liveCategories.filter(LiveCategoriesNotEmpty).doOnNext(LiveCategoriesSaver)
        movieCategories = api.vodCategories.filter(MovieCategoriesNotEmpty).doOnNext(MovieCategoriesSaver)
        seriesCategories= api.seriesCategories.filter(SeriesCategoriesNotEmpty).doOnNext(SeriesCategoriesSaver)
        // Stream lists have no non-empty filter. An empty list reaches StreamSaveTransaction,
        // which then deletes every stored stream of that type.
        liveStreams     = api.liveStreams.doOnNext(LiveStreamsSaver)
        movieStreams    = api.vodStreams.doOnNext(MovieStreamsSaver)
        seriesList      = api.series.doOnNext(SeriesListSaver)
    }

    /**
     * Save categories of specific type to Realm database.
     * Handles special "All" and "Favorites" categories.
     */
    private fun saveCategoriesOfType(categories: List<Category>?, categoryType: String) {
        // Sort order is the position in the server list: the first category gets 0, the next gets
        // 1, and so on. The type is stamped on each category so that the "type" queries below can
        // find it.
        categories?.forEachIndexed { sortOrder, category ->
            category.updateType(categoryType)
            category.updateSortOrder(sortOrder)
        }
        // Synthetic ids per type: live gets -1 and -2 and movie gets -3 and -4. Any other type,
        // such as the series saver's "series", gets -5 and -6.
        val specialCategories = when (categoryType) {
            "live" -> arrayOf(-1, -2)
            "movie" -> arrayOf(-3, -4)
            else -> arrayOf(-5, -6)
        }
        Realm.getDefaultInstance().use {
            it.executeTransaction(CategorySaveTransaction(categoryType, categories, specialCategories))
        }
    }

    /**
     * Syncs the stored categories of one type with the incoming list, keeps their lock flags and
     * puts the All and Favorites rows in front before writing.
     */
    class CategorySaveTransaction internal constructor(
        private val categoryType: String,
        private val categories: List<Category>?,
        private val specialCategories: Array<Int>
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            val oldCategories = realm.where(Category::class.java)
                .equalTo("type", categoryType)
                .findAll()
            // An old row survives when some incoming category has its id, or when its own id is
            // one of the two synthetic ids. Both tests sit inside any, so an empty or null list
            // deletes every old row of the type. Example for live with incoming ids 5 and 7:
            // stored 5, 9 and -1 keep 5 and -1 and delete 9.
            val invalidCategories = oldCategories.filter { oldCategory ->
                categories?.any {
                    it.categoryId == oldCategory.categoryId ||
                            specialCategories.contains(oldCategory.categoryId)
                } != true
            }
            invalidCategories.forEach { it.deleteFromRealm() }
            // Locked ids are read from the old rows that survived the delete, then copied as
            // locked onto the matching incoming objects before they are written, so a resync keeps
            // the lock.
            val lockedCategories = oldCategories.where()
                .equalTo("locked", true)
                .findAll()
            lockedCategories.forEach { oldCategory ->
                categories?.find { it.categoryId == oldCategory.categoryId }?.updateLocked(true)
            }
            // Requires the list to be mutable at runtime. Because the caller's list is changed in
            // place, the list that doOnNext passes downstream also gains the two synthetic rows.
            val mutableCategories = categories as MutableList<Category>?
            mutableCategories?.add(0, Category(specialCategories[1], "Favorites", 0, false, categoryType, specialCategories[0]))
            // Favorites is added at index 0 first and All at index 0 after it, so All ends up
            // first and Favorites second, both ahead of the server categories.
            mutableCategories?.add(0, Category(specialCategories[0], "All", 0, false, categoryType, specialCategories[1]))
            // One upsert by primary key writes the server categories and the two synthetic rows
            // together.
            realm.copyToRealmOrUpdate(categories)
        }
    }

    private fun mergeSeriesFavorites(series: List<SeriesInfo>) =
        Realm.getDefaultInstance().use {
            it.executeTransaction(SeriesFavoriteMergeTransaction(series))
        }

    class SeriesFavoriteMergeTransaction internal constructor(
        private val series: List<SeriesInfo>
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // Only favorites are read, and they are read before the delete below, because wiping
            // the table would invalidate these managed rows.
            val favorites = realm.where(SeriesInfo::class.java)
                .equalTo("isFavorite", true)
                .findAll()
            favorites.forEach { favorite ->
                series.find { it.seriesId == favorite.seriesId }?.isFavorite = favorite.isFavorite
            }
            // Every stored series is removed, not only those missing from the list, and the
            // favorite flags copied above are the only state carried over. A series the server no
            // longer lists loses its favorite.
            realm.delete(SeriesInfo::class.java)
            realm.copyToRealmOrUpdate(series)
        }
    }

    /**
     * Toggle stream favorite status.
     */
    class StreamFavoriteToggleTransaction internal constructor(
        private val stream: Channel
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // Flips the flag on the passed object and then upserts it. This also works for a
            // detached copy, such as the one getMovieByStreamId returns.
            stream.isFavorite = !stream.isFavorite
            realm.copyToRealmOrUpdate(stream)
        }
    }

    /**
     * Toggle series favorite status.
     */
    class SeriesFavoriteToggleTransaction internal constructor(
        private val series: SeriesInfo
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // Same flip-and-upsert as for streams, so a detached copy from getSeriesById is
            // written back.
            series.isFavorite = !series.isFavorite
            realm.copyToRealmOrUpdate(series)
        }
    }

    /**
     * Toggle category lock status.
     */
    class CategoryLockToggleTransaction internal constructor(
        private val category: Category
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // Only the locked flag is flipped here, with no explicit write call. The change is
            // stored only if `category` is a managed object of this realm.
            category.updateLocked(!category.locked)
        }
    }

    class BookmarkSaveTransaction internal constructor(
        private val url: String,
        private val position: Long,
        private val duration: Int
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // Upsert: saving again for the same primary key replaces the earlier position and
            // duration instead of adding a row.
            realm.copyToRealmOrUpdate(Bookmark(url, position, duration))
        }
    }

    /**
     * Deletes EPG entries that ended more than a week ago.
     */
    object EpgCleanupTransaction : Realm.Transaction {
        override fun execute(realm: Realm) {
            // The cut-off is taken when the transaction runs, compared in epoch milliseconds. An
            // entry that stopped eight days ago is deleted; one that stopped six days ago stays.
            realm.where(EpgEntry::class.java)
                .lessThan("stopTimestamp", DateTime().minusDays(7).millis)
                .findAll()
                .deleteAllFromRealm()
        }
    }

    /**
     * Runs the lock flip synchronously on its own Realm. CategoryLockToggleTransaction states when
     * the change is stored.
     */
    fun toggleCategoryLock(category: Category) {
        Realm.getDefaultInstance().use {
            it.executeTransaction(CategoryLockToggleTransaction(category))
        }
    }

    fun toggleStreamFavorite(stream: Channel) {
        Realm.getDefaultInstance().use {
            it.executeTransaction(StreamFavoriteToggleTransaction(stream))
        }
    }

    fun toggleSeriesFavorite(series: SeriesInfo) {
        Realm.getDefaultInstance().use {
            it.executeTransaction(SeriesFavoriteToggleTransaction(series))
        }
    }

    fun saveBookmark(url: String, position: Long, duration: Int) {
        Realm.getDefaultInstance().use {
            it.executeTransaction(BookmarkSaveTransaction(url, position, duration))
        }
    }

    /**
     * Returns readTimestamp of the bookmark with exactly this url, or 0 when no bookmark matches.
     */
    fun getBookmarkPosition(url: String): Long {
        return Realm.getDefaultInstance().use { realm ->
            val bookmark = realm.where(Bookmark::class.java)
                .equalTo("url", url)
                .findFirst()
            bookmark?.readTimestamp() ?: 0L
        }
    }

    /**
     * Same lookup as getBookmarkPosition, but returns readCount, again 0 when nothing matches.
     */
    fun getBookmarkDuration(url: String): Int {
        return Realm.getDefaultInstance().use { realm ->
            val bookmark = realm.where(Bookmark::class.java)
                .equalTo("url", url)
                .findFirst()
            bookmark?.readCount() ?: 0
        }
    }

    /**
     * Queued with executeTransactionAsync, so this method returns before the old entries are
     * deleted.
     */
    fun clearOldEpg() {
        Realm.getDefaultInstance().use {
            it.executeTransactionAsync(EpgCleanupTransaction)
        }
    }

    /**
     * A categoryId above 0 counts one category, -2 counts live favorites, and -1, 0 or any other
     * non-positive id counts every live stream. Example: -2 with three favorited live channels
     * returns 3. Locked categories are not excluded here.
     */
    fun countLiveStreams(categoryId: Long): Long {
        return Realm.getDefaultInstance().use { realm ->
            val result = realm.where(Channel::class.java)
                .equalTo("streamType", "live")
            if (categoryId > 0) result.equalTo("categoryId", categoryId)
            if (categoryId == -2L) result.equalTo("isFavorite", true)
            result.count()
        }
    }

    /**
     * A categoryId of -1 means all live categories and -2 means favorites. The search matches
     * anywhere in the name, ignoring case.
     */
    fun searchLiveStreamsFlow(
        search: String = "",
        inclWithoutEpg: Boolean = true,
        categoryId: Long = -1L,
        from: Long = 0L,
        to: Long = 0L
    ): Flowable<RealmResults<Channel>> {
        return Realm.getDefaultInstance().let { realm ->
            val result = realm.where(Channel::class.java)
            result.equalTo("streamType", "live")
            result.contains("name", search, Case.INSENSITIVE)
            // With inclWithoutEpg false, only channels whose epgChannelId is both non-null and
            // non-empty remain.
            if (!inclWithoutEpg) result.isNotNull("epgChannelId").isNotEmpty("epgChannelId")
            result.sort("number")
            if (categoryId != -1L && categoryId != -2L) result.equalTo("categoryId", categoryId)
            if (categoryId == -2L) result.equalTo("isFavorite", true)
            // hide streams of locked categories
            val locked = realm.where(Category::class.java)
                .equalTo("locked", true)
                .equalTo("type", "live")
                .findAll()
            locked.forEach { category ->
                result.notEqualTo("categoryId", category.categoryId)
            }
            // The EPG window is kept in fields shared on Channel, not in this query. A later call
            // overwrites it for everything that reads those fields.
            Channel.epgStart = from
            Channel.epgStop = to
            result.findAllAsync().asFlowable()
        }
    }

    /**
     * archive keeps only channels whose tvArchive is 1. DEFAULT, or any mode other than A_TO_Z and
     * Z_TO_A, adds no sort clause.
     */
    fun getLiveStreamsFlow(
        archive: Boolean = false,
        favoritesOnly: Boolean = false,
        sortMode: SortOrder = SortOrder.DEFAULT
    ): Flowable<RealmResults<Channel>> {
        return Realm.getDefaultInstance().let { realm ->
            val result = realm.where(Channel::class.java)
            result.equalTo("streamType", "live")
            if (archive) result.equalTo("tvArchive", 1)
            if (favoritesOnly) result.equalTo("isFavorite", true)
            if (sortMode == SortOrder.A_TO_Z) {
                result.sort("name", Sort.ASCENDING)
            } else if (sortMode == SortOrder.Z_TO_A) {
                result.sort("name", Sort.DESCENDING)
            }
            // hide streams of locked categories
            val locked = realm.where(Category::class.java)
                .equalTo("locked", true)
                .equalTo("type", "live")
                .findAll()
            locked.forEach { category ->
                result.notEqualTo("categoryId", category.categoryId)
            }
            result.findAllAsync().asFlowable()
        }
    }

    /**
     * NEW_ON_TOP orders by "added", the same field getRecentMoviesFlow uses. DEFAULT adds no sort
     * clause.
     */
    fun getMoviesFlow(
        favoritesOnly: Boolean = false,
        sortOrder: SortOrder = SortOrder.DEFAULT
    ): Flowable<RealmResults<Channel>> {
        return Realm.getDefaultInstance().let { realm ->
            val result = realm.where(Channel::class.java)
            result.equalTo("streamType", "movie")
            if (favoritesOnly) result.equalTo("isFavorite", true)
            when (sortOrder) {
                SortOrder.A_TO_Z -> result.sort("name", Sort.ASCENDING)
                SortOrder.Z_TO_A -> result.sort("name", Sort.DESCENDING)
                SortOrder.NEW_ON_TOP -> result.sort("added", Sort.DESCENDING)
                else -> {}
            }
            // hide movies of locked categories
            val locked = realm.where(Category::class.java)
                .equalTo("locked", true)
                .equalTo("type", "movie")
                .findAll()
            locked.forEach { category ->
                result.notEqualTo("categoryId", category.categoryId)
            }
            result.findAllAsync().asFlowable()
        }
    }

    /**
     * -4 counts favorite movies and a positive id counts one category. Any other non-positive id
     * counts every movie.
     */
    fun countMovies(categoryId: Long): Long {
        return Realm.getDefaultInstance().use { realm ->
            val result = realm.where(Channel::class.java)
                .equalTo("streamType", "movie")
            if (categoryId > 0) result.equalTo("categoryId", categoryId)
            if (categoryId == -4L) result.equalTo("isFavorite", true)
            result.count()
        }
    }

    /**
     * There is no favorite branch, so any non-positive id, including -6, counts every series.
     */
    fun countSeries(categoryId: Long): Long {
        return Realm.getDefaultInstance().use { realm ->
            val result = realm.where(SeriesInfo::class.java)
            if (categoryId > 0) result.equalTo("categoryId", categoryId)
            result.count()
        }
    }

    fun getSeriesFlow(
        favoritesOnly: Boolean = false,
        sortOrder: SortOrder = SortOrder.DEFAULT
    ): Flowable<RealmResults<SeriesInfo>> {
        return Realm.getDefaultInstance().let { realm ->
            val result = realm.where(SeriesInfo::class.java)
            if (favoritesOnly) result.equalTo("isFavorite", true)
            when (sortOrder) {
                SortOrder.A_TO_Z -> result.sort("name", Sort.ASCENDING)
                SortOrder.Z_TO_A -> result.sort("name", Sort.DESCENDING)
                SortOrder.NEW_ON_TOP -> result.sort("lastModified", Sort.DESCENDING)
                else -> {}
            }
            // hide series of locked categories
            realm.where(Category::class.java).equalTo("locked", true).equalTo("type", "series").findAll()
                .forEach { category -> result.notEqualTo("categoryId", category.categoryId) }
            result.findAllAsync().asFlowable()
        }
    }

    /**
     * -5 goes to all series and -6 to favorites through getSeriesFlow, which adds the
     * locked-category filter. A concrete id queries just that category and adds no such filter.
     */
    fun getSeriesByCategoryFlow(categoryId: Long, sortOrder: SortOrder): Flowable<RealmResults<SeriesInfo>> {
        return if (categoryId == -5L) {
            getSeriesFlow(sortOrder = sortOrder)
        } else if (categoryId == -6L) {
            getSeriesFlow(true, sortOrder)
        } else {
            Realm.getDefaultInstance().let { realm ->
                val result = realm.where(SeriesInfo::class.java)
                result.equalTo("categoryId", categoryId)
                when (sortOrder) {
                    SortOrder.A_TO_Z -> result.sort("name", Sort.ASCENDING)
                    SortOrder.Z_TO_A -> result.sort("name", Sort.DESCENDING)
                    SortOrder.NEW_ON_TOP -> result.sort("lastModified", Sort.DESCENDING)
                    else -> {}
                }
                result.findAllAsync().asFlowable()
            }
        }
    }

    /**
     * A null search is treated as an empty string. -5 keeps every match and -6 only favorites; any
     * other id filters by categoryId. No locked-category filter is added.
     */
    fun searchSeriesFlow(search: String?, categoryId: Long, sortOrder: SortOrder): Flowable<RealmResults<SeriesInfo>> {
        val result = Realm.getDefaultInstance().where(SeriesInfo::class.java)
        result.contains("name", search ?: "", Case.INSENSITIVE)
        when (sortOrder) {
            SortOrder.A_TO_Z -> result.sort("name", Sort.ASCENDING)
            SortOrder.Z_TO_A -> result.sort("name", Sort.DESCENDING)
            SortOrder.NEW_ON_TOP -> result.sort("lastModified", Sort.DESCENDING)
            else -> {}
        }
        return when (categoryId) {
            -5L -> result.findAllAsync().asFlowable()
            -6L -> result.equalTo("isFavorite", true).findAllAsync().asFlowable()
            else -> result.equalTo("categoryId", categoryId).findAllAsync().asFlowable()
        }
    }

    /**
     * Same scheme as searchSeriesFlow, restricted to movies: -3 keeps every match, -4 keeps
     * favorites, and any other id filters by categoryId.
     */
    fun searchMoviesFlow(search: String?, categoryId: Long, sortOrder: SortOrder): Flowable<RealmResults<Channel>> {
        val result = Realm.getDefaultInstance().where(Channel::class.java)
        result.contains("name", search ?: "", Case.INSENSITIVE)
        result.equalTo("streamType", "movie")
        when (sortOrder) {
            SortOrder.A_TO_Z -> result.sort("name", Sort.ASCENDING)
            SortOrder.Z_TO_A -> result.sort("name", Sort.DESCENDING)
            SortOrder.NEW_ON_TOP -> result.sort("added", Sort.DESCENDING)
            else -> {}
        }
        return when (categoryId) {
            -3L -> result.findAllAsync().asFlowable()
            -4L -> result.equalTo("isFavorite", true).findAllAsync().asFlowable()
            else -> result.equalTo("categoryId", categoryId).findAllAsync().asFlowable()
        }
    }

    /**
     * -1 and -2 go to the live flows, and -3 and -4 to the movie flows. Any other id filters
     * Channel by categoryId alone, with no streamType or locked-category condition, so live and
     * movie rows that share the id both appear.
     */
    fun getStreamsByCategoryFlow(
        categoryId: Long,
        archive: Boolean = false,
        sortOrder: SortOrder = SortOrder.DEFAULT
    ): Flowable<RealmResults<Channel>> {
        return when (categoryId) {
            -1L -> getLiveStreamsFlow(archive, sortMode = sortOrder)
            -2L -> getLiveStreamsFlow(archive, favoritesOnly = true, sortMode = sortOrder)
            -3L -> getMoviesFlow(sortOrder = sortOrder)
            -4L -> getMoviesFlow(true, sortOrder)
            else -> {
                val realm = Realm.getDefaultInstance()
                val result = realm.where(Channel::class.java)
                result.equalTo("categoryId", categoryId)
                if (archive) result.equalTo("tvArchive", 1)
                when (sortOrder) {
                    SortOrder.A_TO_Z -> result.sort("name", Sort.ASCENDING)
                    SortOrder.Z_TO_A -> result.sort("name", Sort.DESCENDING)
                    SortOrder.NEW_ON_TOP -> result.sort("added", Sort.DESCENDING)
                    else -> {}
                }
                result.findAllAsync().asFlowable()
            }
        }
    }

    /**
     * Returns at most limit live channel names, A to Z. Rows with a null name are dropped by
     * mapNotNull, so fewer names may come back.
     */
    fun searchLiveNames(search: String?, limit: Long): List<String> {
        return Realm.getDefaultInstance().use { realm ->
            realm.where(Channel::class.java)
                .contains("name", search ?: "", Case.INSENSITIVE)
                .sort("name", Sort.ASCENDING)
                .equalTo("streamType", "live")
                .limit(limit)
                .findAll()
                .mapNotNull { it.name }
        }
    }

    /**
     * Same as searchLiveNames, for rows whose streamType is "movie".
     */
    fun searchMovieNames(search: String?, limit: Long): List<String> {
        return Realm.getDefaultInstance().use { realm ->
            realm.where(Channel::class.java)
                .contains("name", search ?: "", Case.INSENSITIVE)
                .sort("name", Sort.ASCENDING)
                .equalTo("streamType", "movie")
                .limit(limit)
                .findAll()
                .mapNotNull { it.name }
        }
    }

    /**
     * Uses map rather than mapNotNull, so the result has one entry for each matched series.
     */
    fun searchSeriesNames(search: String?, limit: Long): List<String> {
        return Realm.getDefaultInstance().use { realm ->
            realm.where(SeriesInfo::class.java)
                .contains("name", search ?: "", Case.INSENSITIVE)
                .sort("name", Sort.ASCENDING)
                .limit(limit)
                .findAll()
                .map { it.name }
        }
    }

    fun getLiveCategoriesFlow(
        incAll: Boolean = true,
        incFav: Boolean = true,
        hideLocked: Boolean = true,
        incEmp: Boolean = true,
        categoryId: Int = -100
    ): Flowable<RealmResults<Category>> {
        // -100 is the "no category" default. With any other value, only the category with that id is
        // returned, ignoring every flag.
        if (categoryId != -100) {
            return Realm.getDefaultInstance().where(Category::class.java)
                .equalTo("categoryId", categoryId)
                .findAll()
                .asFlowable()
        }
        return Realm.getDefaultInstance().let { realm ->
            val result = realm.where(Category::class.java)
                .equalTo("type", "live")
                .sort("sortOrder")
            // incAll false removes the -1 row and incFav false removes the -2 row.
            if (!incAll) result.notEqualTo("categoryId", -1)
            if (!incFav) result.notEqualTo("categoryId", -2)
            // When `hideLocked` is true, locked categories are left out.
            if (hideLocked) result.equalTo("locked", false)
            // Each Category row of any type is checked with countLiveStreams, and each call opens
            // its own Realm. An id with no live stream gets a notEqualTo clause; for example, a
            // category 7 with no live channel is left out. The synthetic -1 and -2 count all live
            // streams or live favorites.
            if (!incEmp) {
                // filter out categories with no streams
                val categories = realm.where(Category::class.java)
                    .findAll()
                categories.forEach { category ->
                    if (countLiveStreams(category.categoryId.toLong()) == 0L)
                        result.notEqualTo("categoryId", category.categoryId)
                }
            }
            result.findAllAsync().asFlowable()
        }
    }

    fun getMovieCategoriesFlow(
        incAll: Boolean = true,
        incFav: Boolean = true,
        incEmp: Boolean = true,
        hideLocked: Boolean = true
    ): Flowable<RealmResults<Category>> {
        return Realm.getDefaultInstance().let { realm ->
            val result = realm.where(Category::class.java)
                .equalTo("type", "movie")
                .sort("sortOrder")
            // -3 and -4 are the movie All and Favorites rows. The empty check runs countMovies
            // over every Category row.
            if (!incAll) result.notEqualTo("categoryId", -3)
            if (!incFav) result.notEqualTo("categoryId", -4)
            if (hideLocked) result.equalTo("locked", false)
            if (!incEmp) {
                // filter out categories with no movies
                val categories = realm.where(Category::class.java)
                    .findAll()
                categories.forEach { category ->
                    if (countMovies(category.categoryId.toLong()) == 0L)
                        result.notEqualTo("categoryId", category.categoryId)
                }
            }
            result.findAllAsync().asFlowable()
        }
    }

    fun getSeriesCategoriesFlow(
        incAll: Boolean = true,
        incEmp: Boolean = true,
        hideLocked: Boolean = true
    ): Flowable<RealmResults<Category>> {
        return Realm.getDefaultInstance().let { realm ->
            val result = realm.where(Category::class.java)
                .equalTo("type", "series")
                .sort("sortOrder")
            // Only the -5 All row can be dropped; this method has no flag for -6. In the empty
            // check, countSeries counts every series for -6.
            if (!incAll) result.notEqualTo("categoryId", -5)
            // As for live and movie categories, `hideLocked` leaves locked categories out.
            if (hideLocked) result.equalTo("locked", false)
            if (!incEmp) {
                // filter out categories with no series
                val categories = realm.where(Category::class.java)
                    .findAll()
                categories.forEach { category ->
                    if (countSeries(category.categoryId.toLong()) == 0L)
                        result.notEqualTo("categoryId", category.categoryId)
                }
            }
            result.findAllAsync().asFlowable()
        }
    }

    /**
     * Returns other rows of the same category, newest added first, at most limit of them; the
     * given stream is left out by streamId. streamType is not filtered.
     */
    fun getSimilarMoviesFlow(stream: Channel, limit: Long): Flowable<RealmResults<Channel>> {
        return Realm.getDefaultInstance().let { realm ->
            realm.where(Channel::class.java)
                .equalTo("categoryId", stream.categoryId)
                .notEqualTo("streamId", stream.streamId)
                .sort("added", Sort.DESCENDING)
                .limit(limit)
                .findAllAsync()
                .asFlowable()
        }
    }

    /**
     * Same pattern for series: same category, given seriesId left out, most recently modified
     * first, at most limit rows.
     */
    fun getSimilarSeriesFlow(stream: SeriesInfo, limit: Long): Flowable<RealmResults<SeriesInfo>> {
        return Realm.getDefaultInstance().let { realm ->
            realm.where(SeriesInfo::class.java)
                .equalTo("categoryId", stream.categoryId)
                .notEqualTo("seriesId", stream.seriesId)
                .sort("lastModified", Sort.DESCENDING)
                .limit(limit)
                .findAllAsync()
                .asFlowable()
        }
    }

    /**
     * copyFromRealm detaches the row, so it stays readable after use closes the Realm. Returns
     * null when no Channel of any streamType has this id.
     */
    fun getMovieByStreamId(streamId: Int): Channel? {
        return Realm.getDefaultInstance().use { realm ->
            val result = realm.where(Channel::class.java)
                .equalTo("streamId", streamId)
                .findFirst()
            if (result != null) realm.copyFromRealm(result) else null
        }
    }

    /**
     * Returns a detached copy like getMovieByStreamId does, or null when no series has this id.
     */
    fun getSeriesById(seriesId: Int): SeriesInfo? {
        return Realm.getDefaultInstance().use { realm ->
            val result = realm.where(SeriesInfo::class.java)
                .equalTo("seriesId", seriesId)
                .findFirst()
            if (result != null) realm.copyFromRealm(result) else null
        }
    }

    /**
     * Finds the next live channel after num: rows are sorted by ascending number and the first
     * with a number strictly greater is taken. Example: numbers 3, 6, 9 with num 5 give 6, and num
     * 9 gives null. A categoryId above 0 limits the search to that category, and -2 limits it to
     * favorites.
     */
    fun getLiveStreamByNumber(num: Int, categoryId: Long = -1L): Channel? {
        return Realm.getDefaultInstance().use { realm ->
            val result = realm.where(Channel::class.java)
            if (categoryId > 0) {
                result.equalTo("categoryId", categoryId)
            } else if (categoryId == -2L) {
                result.equalTo("isFavorite", true)
            }
            result
                .sort("number")
                .greaterThan("number", num)
                .equalTo("streamType", "live")
                .findFirst()?.let {
                    realm.copyFromRealm(it)
                }
        }
    }

    /**
     * Sorts descending and takes the first row whose number is at least num, so it returns the
     * highest-numbered live channel, not the nearest. Example: numbers 3, 6, 9 with num 5 give 9,
     * and num 10 gives null.
     */
    fun getLatestLiveStream(num: Int, categoryId: Long = -1L): Channel? {
        return Realm.getDefaultInstance().use { realm ->
            val result = realm.where(Channel::class.java)
            if (categoryId > 0) {
                result.equalTo("categoryId", categoryId)
            } else if (categoryId == -2L) {
                result.equalTo("isFavorite", true)
            }
            result
                .sort("number", Sort.DESCENDING)
                .greaterThanOrEqualTo("number", num)
                .equalTo("streamType", "live")
                .findFirst()?.let {
                    realm.copyFromRealm(it)
                }
        }
    }

    /**
     * Matches an entry airing now on either id, ignoring case: start before now and stop after
     * now, with each bound read from System.currentTimeMillis separately. Returns a detached copy
     * of the first match, or null.
     */
    fun getCurrentProgramme(channelId: String?, altChannelId: String?): EpgEntry? {
        return Realm.getDefaultInstance().use { realm ->
            val result = realm.where(EpgEntry::class.java)
                .lessThan("startTimestamp", System.currentTimeMillis())
                .greaterThan("stopTimestamp", System.currentTimeMillis())
                .beginGroup()
                .equalTo("channelId", channelId, Case.INSENSITIVE)
                .or()
                .equalTo("channelId", altChannelId, Case.INSENSITIVE)
                .endGroup()
                .findFirst()
            if (result != null) realm.copyFromRealm(result) else null
        }
    }

    /**
     * Any entry on either id that starts after now qualifies. The query adds no sort, so the first
     * match found is returned.
     */
    fun getNextProgramme(channelId: String?, altChannelId: String?): EpgEntry? {
        return Realm.getDefaultInstance().use { realm ->
            val result = realm.where(EpgEntry::class.java)
                .greaterThan("startTimestamp", System.currentTimeMillis())
                .beginGroup()
                .equalTo("channelId", channelId, Case.INSENSITIVE)
                .or()
                .equalTo("channelId", altChannelId, Case.INSENSITIVE)
                .endGroup()
                .findFirst()
            if (result != null) realm.copyFromRealm(result) else null
        }
    }

    /**
     * Keeps entries that lie wholly inside the window, with both bounds strict. Example: from 1000
     * and to 5000 keep 1500–4000 and drop 500–1500 and 4500–5200. and() changes nothing, since
     * Realm joins conditions with AND by default. Here channelId is matched case-sensitively.
     */
    fun getEpgFlow(channelId: String, from: Long, to: Long): Flowable<RealmResults<EpgEntry>> {
        val realm = Realm.getDefaultInstance()
        val query = realm.where(EpgEntry::class.java)
        query.equalTo("channelId", channelId)
        query.greaterThan("startTimestamp", from)
        query.and()
        query.lessThan("stopTimestamp", to)
        return query.sort("startTimestamp", Sort.ASCENDING)
            .findAllAsync()
            .asFlowable()
    }
}
