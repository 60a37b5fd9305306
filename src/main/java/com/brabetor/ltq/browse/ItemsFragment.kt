/*
 * Shows the movies (Channel) or the series (SeriesInfo) of one category as a five-column poster
 * grid. The fields category, sortOrder, keyword and selected decide which ContentRepository flow
 * feeds the adapter; readArguments changes them and reloads once the view exists. A click opens an
 * item. A long press offers favourite, trailer and download entries. A series first needs a
 * getSeriesInfo request to the portal. Two disposables are kept: one for the list subscription and
 * one shared by single requests. A new request disposes the pending one, and onDestroyView
 * disposes both.
 */
package com.brabetor.ltq.browse

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import api.ContentRepository
import api.SortOrder
import api.XCodesApiFactory
import app.epg.AppSettings
import app.model.Channel
import app.model.Episode
import app.model.SeriesInfo
import com.brabetor.ltq.activity.ErrorLogger
import com.brabetor.ltq.activity.TrailerPlayerActivity
import com.brabetor.ltq.data.MovieType
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.data.DownloadController
import com.brabetor.ltq.data.createStatusToast
import com.brabetor.ltq.data.open
import com.brabetor.ltq.fragment.BaseEpgFragment
import com.brabetor.ltq.view.ContextPopupMenu
import com.brabetor.ltq.view.FRecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import your.solutiontv.apk.R

/**
 * The movies or series of one category as a poster grid. BrowseFragment changes the category, the
 * sort order or the search keyword through argument bundles ("category", "selected", "order" as
 * the SortOrder name, "keyword").
 */
class ItemsFragment : BaseEpgFragment() {

    /**
     * Fixed by newInstance before the fragment is shown; the lazy adapter reads it once, so
     * changing it later would not change what the grid binds.
     */
    private var mediaType: MovieType = MovieType.MOVIE
    /**
     * Category id handed to the repository as a Long; -3 stays in place when neither newInstance
     * nor the arguments set it.
     */
    private var category: Int = -3
    private var sortOrder: SortOrder = SortOrder.DEFAULT
    /**
     * When non-null, loading switches to the search flows for this category. A bundle carrying a
     * new category clears it.
     */
    private var keyword: String? = null
    /**
     * Grid position to select after each load; 0 leaves the selection alone.
     */
    private var selected: Int = 0
    private var disposable: Disposable? = null
    /**
     * Shared by the episode, trailer and download requests, so starting any one of them cancels
     * whichever is still pending.
     */
    private var requestDisposable: Disposable? = null

    companion object {
        /**
         * Set on fields, like BrowseFragment.newInstance, because BrowseFragment replaces the
         * arguments of the new fragment with its own bundle.
         */
        fun newInstance(type: MovieType, category: Int, order: SortOrder): ItemsFragment {
            // The values go into fields, not arguments; the companion's comment gives the reason.
            val fragment = ItemsFragment()
            fragment.mediaType = type
            fragment.category = category
            fragment.sortOrder = order
            return fragment
        }
    }

    /**
     * Lazy, so it reads mediaType on first use in onViewCreated, after newInstance has set it.
     */
    private val adapter: SlimAdapter by lazy {
        if (mediaType == MovieType.MOVIE) {
            SlimAdapter.create().register<Channel>(R.layout.vod_item) { data, injector ->
                bindItem(injector, data, data.name ?: "", data.streamIcon)
            }
        } else {
            SlimAdapter.create().register<SeriesInfo>(R.layout.vod_item) { data, injector ->
                bindItem(injector, data, data.name, data.cover)
            }
        }
    }

    /**
     * The item is typed Any so one binding serves both Channel and SeriesInfo; each caller
     * extracts the title and poster.
     */
    private fun bindItem(injector: IViewInjector<*>, item: Any, title: String, poster: String?) {
        injector.text(R.id.txtTitle, title)
            .with<ImageView>(R.id.imgPoster) {
                // The same drawable serves as placeholder and as error image, so a null or failing
                // poster URL still shows the default poster.
                Glide.with(it).load(poster)
                    .apply(RequestOptions.placeholderOf(R.drawable.poster).error(R.drawable.poster))
                    .into(it)
            }
            .clicked(R.id.vod_item) { openItem(item) }
            .longClicked(R.id.vod_item) {
                // Returning true consumes the long press, so the click action does not also run.
                showItemMenu(item, it)
                true
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_items, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FRecyclerView>(R.id.recyclerView)?.apply {
            // Five posters per row.
            layoutManager = GridLayoutManager(context, 5)
            adapter = this@ItemsFragment.adapter
        }
        // With arguments, readArguments does the load, since the view now exists. Without them,
        // the fields from newInstance are loaded. Either way the view gets exactly one load here.
        arguments?.let { readArguments(it) } ?: loadItems()
    }

    override fun readArguments(arguments: Bundle) {
        // Only a new category clears the keyword. A bundle that holds both category and keyword
        // sets the category, clears the keyword, and then sets it again on the keyword line.
        if (arguments.containsKey("category")) {
            category = arguments.getInt("category")
            keyword = null
        }
        // Every bundle resets the selection: a bundle without "selected" sets it to 0.
        selected = arguments.getInt("selected", 0)
        // valueOf throws IllegalArgumentException when the name matches no SortOrder constant.
        arguments.getString("order")?.let { sortOrder = SortOrder.valueOf(it) }
        arguments.getString("keyword")?.let { keyword = it }
        // Before the view exists the values are only stored, and loading is left to onViewCreated.
        if (view != null) loadItems()
    }

    private fun loadItems() {
        // Disposing the previous subscription keeps results for an older category or keyword from
        // overwriting the new ones.
        disposable?.dispose()
        val id = category.toLong()
        val flowable = if (mediaType == MovieType.MOVIE) {
            if (keyword != null) ContentRepository.searchMoviesFlow(keyword, id, sortOrder)
            else ContentRepository.getStreamsByCategoryFlow(id, sortOrder = sortOrder)
        } else {
            if (keyword != null) ContentRepository.searchSeriesFlow(keyword, id, sortOrder)
            else ContentRepository.getSeriesByCategoryFlow(id, sortOrder)
        }
        // The flow may emit more than once; each emission replaces the whole grid and applies the
        // selection again.
        disposable = flowable.subscribe({
            adapter.updateData(it)
            if (selected > 0) view?.findViewById<FRecyclerView>(R.id.recyclerView)?.setSelection(selected)
        }, ErrorLogger)
    }

    // A movie plays in the player chosen in the settings; a series first lists its episodes.
    private fun openItem(item: Any) {
        // A detached fragment has no context, and the click is ignored.
        val context = context ?: return
        // The player name is read on every click, so a changed setting applies to the next item
        // opened.
        val player = PreferenceStore(context).getPlayerName()
        if (item is Channel) {
            item.open(context, player, AppSettings.getUserInfo(), AppSettings.serverInfo)
        } else if (item is SeriesInfo) {
            requestDisposable?.dispose()
            // The request runs on the io scheduler and its result is handled on the main thread;
            // only the episodes matter here, ordered by season.
            requestDisposable = createApi().getSeriesInfo(item.seriesId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showEpisodes(item, it.episodes.orEmpty().sortedBy { episode -> episode.season }, player) }, ErrorLogger)
        }
    }

    private fun createApi() = AppSettings.getUserInfo().let { user ->
        XCodesApiFactory.createXCodesApi(AppSettings.getServerUrl(), user.getUsername(), user.getPassword())
    }

    // Choosing an episode queues it and the episodes after it.
    private fun showEpisodes(series: SeriesInfo, episodes: List<Episode>, player: String) {
        val context = context ?: return
        // Each row reads "Season N: title". sortedBy is stable, so the episodes of one season keep
        // the order the portal sent them in. The chosen index goes to open together with the whole
        // list.
        AlertDialog.Builder(context)
            .setTitle(series.name)
            .setItems(episodes.map { "Season ${it.season}: ${it.title}" }.toTypedArray()) { _, index ->
                episodes.open(context, player, AppSettings.getUserInfo(), AppSettings.serverInfo, index)
            }
            .show()
    }

    /**
     * The item's long-press menu. Each entry is an item id handled in the listener below.
     */
    private fun showItemMenu(item: Any, view: View) {
        // Items only ever come from the adapter's Channel or SeriesInfo rows.
        val favorite = if (item is Channel) item.isFavorite else (item as SeriesInfo).isFavorite
        val popupMenu = ContextPopupMenu(context, view)
        // The label is fixed when the menu opens; entry 1 then flips the stored state, whichever
        // way it currently is.
        popupMenu.menu.add(0, 1, 0, if (favorite) "Remove from Favorites" else "Add to Favorites")
        // Only movies get entry 2, so the Channel cast in the listener holds whenever that entry
        // is chosen.
        if (item is Channel) popupMenu.menu.add(0, 2, 1, "Watch Trailer")
        popupMenu.menu.add(0, 3, 2, "Download")
        popupMenu.setOnMenuItemClickListener {
            // Returning true marks the click as handled; an unknown id returns false.
            when (it.itemId) {
                1 -> {
                    if (item is Channel) ContentRepository.toggleStreamFavorite(item)
                    else ContentRepository.toggleSeriesFavorite(item as SeriesInfo)
                    true
                }
                2 -> {
                    playTrailer(item as Channel)
                    true
                }
                3 -> {
                    download(item)
                    true
                }
                else -> false
            }
        }
        popupMenu.show()
    }

    // A movie downloads into group 0, a series' episodes into the group of its series id.
    private fun download(item: Any) {
        val user = AppSettings.getUserInfo()
        val server = AppSettings.serverInfo
        if (item is Channel) {
            // A movie is queued at once, in group 0, with empty strings in place of a missing name
            // or poster.
            DownloadController.enqueueDownload(item.buildStreamUrl(user, server), 0, mapOf("name" to (item.name ?: ""), "poster" to (item.streamIcon ?: "")))
        } else if (item is SeriesInfo) {
            requestDisposable?.dispose()
            // Every episode is queued with the series id as its group and its own season as
            // metadata, once the series info has arrived.
            requestDisposable = createApi().getSeriesInfo(item.seriesId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ it.episodes.orEmpty().forEach { episode ->
                    DownloadController.enqueueDownload(episode.buildSeriesUrl(user, server), item.seriesId,
                        mapOf("name" to episode.title, "poster" to item.cover, "season" to episode.season.toString()))
                } }, ErrorLogger)
        }
        // The toast shows right away, so for a series it appears before any episode has been
        // queued.
        createStatusToast(requireContext(), "INFO", "Download started", R.drawable.ic_info).show()
    }

    // The trailer is the YouTube id in the movie's info, when the portal gives one.
    private fun playTrailer(movie: Channel) {
        val context = context ?: return
        requestDisposable?.dispose()
        // Trailer info is looked up by stream id through the same shared request disposable.
        requestDisposable = createApi().getVodInfo(movie.streamId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A null or blank trailer id gives an info toast instead of opening the player.
                val video = it.info?.youtubeTrailer
                if (video.isNullOrBlank()) createStatusToast(context, "INFO", "No trailer for this title", R.drawable.ic_info).show()
                else startActivity(Intent(context, TrailerPlayerActivity::class.java).putExtra("video", video))
            }, ErrorLogger)
    }

    /**
     * Disposing both subscriptions here means no callback reaches a view that has been destroyed.
     */
    override fun onDestroyView() {
        disposable?.dispose()
        requestDisposable?.dispose()
        super.onDestroyView()
    }
}
