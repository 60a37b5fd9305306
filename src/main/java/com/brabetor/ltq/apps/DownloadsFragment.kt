/*
 * Shows the user's downloads in a horizontal list and lets them play, manage or delete them. The
 * list mixes two kinds of rows: single Download records and Int group ids that stand for a series,
 * and the adapter binds each type onto the same download_item layout. loadDownloads clears the
 * shared list and refills it from two asynchronous DownloadController callbacks, refreshing the
 * adapter after each one. Tapping a completed download or a series episode starts
 * VodPlayerActivity. A long press opens a status-dependent menu, and its state-changing actions
 * reload the list.
 */
package com.brabetor.ltq.apps

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.brabetor.ltq.ViewIds
import com.brabetor.ltq.activity.VodPlayerActivity
import com.brabetor.ltq.data.DownloadController
import com.brabetor.ltq.data.SpacingItemDecoration
import com.brabetor.ltq.data.createStatusToast
import com.brabetor.ltq.data.getMediaPlayers
import com.brabetor.ltq.data.isAppInstalled
import com.brabetor.ltq.data.gone
import com.brabetor.ltq.data.visible
import com.brabetor.ltq.data.openFileWith
import com.brabetor.ltq.data.scaleViewAction
import com.brabetor.ltq.data.showAppInstallationDialog
import com.brabetor.ltq.fragment.BaseEpgFragment
import com.brabetor.ltq.view.ContextPopupMenu
import com.brabetor.ltq.view.FRecyclerView
import api.ContentRepository
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Status
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import your.solutiontv.apk.R
import java.io.File

class DownloadsFragment : BaseEpgFragment() {
    /**
     * Holds Download objects and Int group ids together, hence Any; SlimAdapter picks the
     * registered binder by each element's class.
     */
    private val downloads = arrayListOf<Any>()

    /**
     * Lazy, so the same adapter instance belongs to the fragment and is reattached whenever the
     * view is created again.
     */
    private val adapter by lazy {
        SlimAdapter.create()
            .register<Download>(R.layout.download_item) { data, injector ->
                injector.with(R.id.imgPoster, PosterBinder(data))
                    .with<View>(R.id.download_item, ProgressBinder(data))
                    .text(R.id.txtTitle, data.extras.getString("name", ""))
                    .clicked(R.id.download_item) {
                        // Only completed downloads play on tap; every other status is handled
                        // through the long-press menu instead.
                        if (data.status == Status.COMPLETED) {
                            Intent(context, VodPlayerActivity::class.java).also {
                                // The same "type" 2 and "paths" extras, a one-item list of (name,
                                // file path), are built in three places; keep them identical if
                                // the player's expected extras change.
                                it.putExtra("type", 2)
                                it.putExtra(
                                    "paths",
                                    arrayListOf(Pair(data.extras.getString("name", ""), data.file))
                                )
                                startActivity(it)
                            }
                        }
                    }
                    .longClicked(R.id.download_item) { view ->
                        showItemMenu(data, view)
                        // Returning true consumes the long press.
                        true
                    }
            }.register<Int>(R.layout.download_item) { data, injector ->
                injector.with(R.id.imgPoster, SeasonPosterBinder(data))
                    .with<View>(R.id.download_item, SeasonProgressBinder)
                    .text(R.id.txtTitle, ContentRepository.getSeriesById(data)?.name)
                    .clicked(R.id.download_item) {
                        // Rebuilt on every tap and keyed by the season parsed from the "season"
                        // extra; a missing extra becomes -1, while a non-numeric value makes toInt
                        // throw NumberFormatException.
                        val episodes = hashMapOf<Int, ArrayList<Download>>()
                        DownloadController.fetchGroupDownloads(data) {
                            it.forEach {
                                val season = it.extras.getString("season", "-1").toInt()
                                // Appends to the existing season bucket, or creates the bucket on
                                // the first episode of that season.
                                episodes[season]?.apply {
                                    add(it)
                                } ?: kotlin.run {
                                    episodes[season] = arrayListOf<Download>().apply {
                                        add(it)
                                    }
                                }
                            }

                            // Runs inside the fetch callback, after every episode has been
                            // bucketed; toSortedMap orders seasons ascending, so seasons 3, 1 and
                            // -1 are passed as -1, 1, 3.
                            SeriesDetailsDialog.create(episodes.toSortedMap(), object : SeriesDetailsDialog.EpisodeListener {
                                override fun onEpisodeSelected(episode: Download) {
                                    Intent(context, VodPlayerActivity::class.java).also {
                                        it.putExtra("type", 2)
                                        it.putExtra(
                                            "paths",
                                            arrayListOf(
                                                Pair(
                                                    episode.extras.getString("name", ""),
                                                    episode.file
                                                )
                                            )
                                        )
                                        startActivity(it)
                                    }
                                }
                            }).show(childFragmentManager, null)
                        }
                    }
            }
    }

    private fun loadDownloads() {
        // Clearing first drops rows for removed downloads; each callback then appends its results
        // and refreshes, so rows appear in the order the two callbacks return.
        downloads.clear()
        DownloadController.fetchAllDownloads {
            downloads.addAll(it)
            adapter.updateData(downloads)
        }
        DownloadController.fetchGroupIds {
            downloads.addAll(it)
            adapter.updateData(downloads)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_downloads, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hands this fragment's notification view to the host through hostFragment from
        // BaseEpgFragment.
        hostFragment?.setNotificationItem(requireView().findViewById<ConstraintLayout>(ViewIds.notification_item))

        requireView().findViewById<FRecyclerView>(ViewIds.recyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            addItemDecoration(
                SpacingItemDecoration(
                    resources.getDimensionPixelOffset(R.dimen._3sdp)
                )
            )
            // The qualified this is required because inside apply a bare adapter would refer to
            // the RecyclerView's own property.
            adapter = this@DownloadsFragment.adapter
        }

        requireView().findViewById<TextView>(ViewIds.txtDescription).run {
            // Fills the format argument of download_desc with the app name.
            text = resources.getString(R.string.download_desc, resources.getString(R.string.app_name))
        }

        loadDownloads()
    }

    private fun showItemMenu(item: Download, view: View) {
        ContextPopupMenu(context, view).apply {
            // Menu item ids encode the action chosen below: 1 cancel, 2 watch, 3 retry, 4 resume,
            // 5 delete, and 6 upward one per media player, so the player at index 2 gets id 8.
            when (item.status) {
                Status.ADDED, Status.DOWNLOADING, Status.QUEUED -> {
                    menu.add(Menu.NONE, 1, Menu.NONE, "Cancel")
                }
                Status.COMPLETED -> {
                    menu.add(Menu.NONE, 2, Menu.NONE, "Watch Now")
                    context?.getMediaPlayers()?.forEachIndexed { index, app -> menu.add(Menu.NONE, index + 6, Menu.NONE, app.name) }
                }
                Status.FAILED -> {
                    menu.add(Menu.NONE, 3, Menu.NONE, "Retry")
                }
                Status.PAUSED -> {
                    menu.add(Menu.NONE, 4, Menu.NONE, "Resume")
                }
                else -> {
                }
            }
            // Delete is offered for every status, including those that match no branch above.
            menu.add(Menu.NONE, 5, Menu.NONE, "Delete")

            setOnMenuItemClickListener {
                // Cancel, retry, resume and delete reload the list afterwards so rows show the new
                // status; Watch Now only starts the player.
                when (it.itemId) {
                    1 -> {
                        DownloadController.cancelDownload(item.id)
                        loadDownloads()
                    }
                    2 -> {
                        Intent(context, VodPlayerActivity::class.java).also {
                            it.putExtra("type", 2)
                            it.putExtra("paths", arrayListOf(Pair(item.extras.getString("name", ""), item.file)))
                            startActivity(it)
                        }
                    }
                    3 -> {
                        DownloadController.retryDownload(item.id)
                        loadDownloads()
                    }
                    4 -> {
                        DownloadController.resumeDownload(item.id)
                        loadDownloads()
                    }
                    5 -> {
                        DownloadController.deleteDownload(item.id)
                        createStatusToast(requireContext(), "INFO", "Download Deleted", R.drawable.ic_info).show()
                        loadDownloads()
                    }
                    else -> {
                        // Ids from 6 upward pick a media player by its position in the list
                        context?.getMediaPlayers()?.getOrNull(it.itemId - 6)?.let { app ->
                            if (context?.isAppInstalled(app.packageName) == true) {
                                // Opens the downloaded file with the chosen player when it is
                                // installed; otherwise the install dialog for that app is shown.
                                context?.openFileWith(File(item.file), app.packageName)
                            } else {
                                showAppInstallationDialog(app)
                            }
                        }
                    }
                }

                // Returning true marks the menu click as handled.
                true
            }
            show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Loads the poster URL stored in the download's "poster" extra, showing the poster drawable
     * while loading and when loading fails.
     */
    class PosterBinder(private val data: Download) : IViewInjector.Action<View> {
        override fun action(view: View) {
            loadPoster(view as ImageView)
        }

        private fun loadPoster(view: ImageView) = Glide.with(view)
            .load(data.extras.getString("poster", ""))
            .apply(RequestOptions().placeholder(R.drawable.poster).error(R.drawable.poster))
            .into(view)
    }

    class ProgressBinder(private val data: Download) : IViewInjector.Action<View> {
        override fun action(view: View) {
            // Every Download row scales by 1.07 while focused and back when focus leaves.
            view.onFocusChangeListener = ProgressFocusListener
            val pgbProgress = view.findViewById<ProgressBar>(R.id.pgbProgress)
            val imgBlur = view.findViewById<View>(R.id.imgBlur)
            // Rows are recycled, so the else branch must hide the progress bar and blur overlay
            // that an earlier downloading item may have left visible.
            if (data.status == Status.DOWNLOADING) {
                pgbProgress.progress = data.progress
                pgbProgress.visible()
                imgBlur.visible()
            } else {
                pgbProgress.gone()
                imgBlur.gone()
            }
        }
    }

    object ProgressFocusListener : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            scaleViewAction(view, hasFocus, 1.07f)
        }

    }

    /**
     * Uses the cover of the series looked up by group id; when the series is not found the model
     * is null and Glide falls back to the configured drawables.
     */
    class SeasonPosterBinder(private val data: Int) : IViewInjector.Action<View> {
        override fun action(view: View) {
            loadPoster(view as ImageView)
        }

        private fun loadPoster(view: ImageView) = Glide.with(view)
            .load(ContentRepository.getSeriesById(data)?.cover)
            .apply(RequestOptions().placeholder(R.drawable.poster).error(R.drawable.poster))
            .into(view)
    }

    /**
     * Series rows never show progress, but they share the download_item layout with Download rows,
     * so both views are hidden on every bind to clear recycled state.
     */
    object SeasonProgressBinder : IViewInjector.Action<View> {
        override fun action(view: View) {
            view.onFocusChangeListener = SeasonFocusListener
            val pgbProgress = view.findViewById<ProgressBar>(R.id.pgbProgress)
            val imgBlur = view.findViewById<View>(R.id.imgBlur)
            pgbProgress.gone()
            imgBlur.gone()
        }

    }

    /**
     * Gives series rows the same 1.07 focus scaling as ProgressFocusListener.
     */
    object SeasonFocusListener : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            scaleViewAction(view, hasFocus, 1.07f)
        }

    }
}
