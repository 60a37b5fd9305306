/*
 * Full-screen dialog that lists a series' episodes as one row per season, and each row holds a
 * horizontal list of episode cards. create stores the season-to-episodes map and a listener.
 * onViewCreated wires the vertical row list and calls rebuildRows, which gives each season's
 * episodes to an adapter cached per season and then gives the sorted season numbers to the row
 * adapter. Tapping a card reports the episode and closes the dialog. A long press opens a menu
 * that depends on the download's status, and most of its actions go through DownloadController and
 * then rebind the rows.
 */
package com.brabetor.ltq.apps

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import com.brabetor.ltq.activity.VodPlayerActivity
import com.brabetor.ltq.data.DownloadController
import com.brabetor.ltq.data.SpacingItemDecoration
import com.brabetor.ltq.data.createStatusToast
import com.brabetor.ltq.data.getMediaPlayers
import com.brabetor.ltq.data.isAppInstalled
import com.brabetor.ltq.data.openFileWith
import com.brabetor.ltq.data.showAppInstallationDialog
import com.brabetor.ltq.dialog.BaseDialog
import com.brabetor.ltq.view.ContextPopupMenu
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Status
import kotlinx.android.synthetic.main.series_details_popup.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import your.solutiontv.apk.R
import java.io.File

class SeriesDetailsDialog : BaseDialog() {

    /**
     * Maps each season number to its episodes; only create sets it, and rebuildRows reads it on
     * every rebind.
     */
    private var seasonEpisodes: Map<Int, List<Download>> = HashMap()

    private var episodeListener: EpisodeListener? = null

    interface EpisodeListener {
        fun onEpisodeSelected(download: Download)
    }

    companion object {
        /**
         * The no-argument constructor leaves the map empty and the listener null, so this builder
         * is how the dialog gets rows and callbacks.
         */
        fun create(
            data: Map<Int, List<Download>>,
            episodeListener: EpisodeListener
        ): SeriesDetailsDialog {
            val fragment = SeriesDetailsDialog()
            fragment.seasonEpisodes = data
            fragment.episodeListener = episodeListener
            return fragment
        }
    }

    /**
     * Lazy, so it is first built in onViewCreated, when resources can supply the spacing
     * dimension. Row views are recycled between seasons, so each bind resets the row's nested
     * list.
     */
    private val rowAdapter: SlimAdapter by lazy {
        SlimAdapter
            .create()
            .register(R.layout.season_row,
                SlimInjector<Int> { season, injector ->
                    injector.text(R.id.txtRowHeader, "Season $season")
                    injector.with(R.id.rvEpisodes, object : IViewInjector.Action<RecyclerView> {
                        override fun action(holder: RecyclerView) {
                            // Every season list shares one pool, so episode card views can be
                            // reused across rows.
                            holder.setRecycledViewPool(sharedViewPool)
                            // Old decorations come off before the spacing one is added, so
                            // rebinding a recycled row does not add its spacing twice.
                            for (index in 0 until holder.itemDecorationCount) {
                                holder.removeItemDecorationAt(index)
                            }
                            holder.addItemDecoration(
                                SpacingItemDecoration(
                                    resources.getDimensionPixelSize(
                                        R.dimen._3sdp
                                    )
                                )
                            )
                            holder.layoutManager =
                                LinearLayoutManager(holder.context, RecyclerView.HORIZONTAL, false)
                            // Takes the cached adapter for this season, so a rebound row reuses it
                            // rather than getting a new one.
                            holder.adapter = getSeasonAdapter(season)
                        }
                    })
                })
    }

    /**
     * Holds one episode adapter per season number, filled on demand by getSeasonAdapter.
     */
    private val seasonAdapters = HashMap<Int, SlimAdapter>()

    /**
     * Builds and caches the season's adapter on the first request and returns the cached one after
     * that; the nullable type comes from the map lookup.
     */
    fun getSeasonAdapter(seasonNumber: Int): SlimAdapter? {
        if (!seasonAdapters.containsKey(seasonNumber)) {
            seasonAdapters[seasonNumber] = SlimAdapter.create()
                .register(
                    R.layout.download_item, SlimInjector<Download>
                    { download, injector ->
                        injector.with(
                            R.id.imgPoster,
                            PosterBinder(download)
                        )
                        // The same card view gets focus scaling here and the progress overlay
                        // below, and both are applied again on every bind.
                        injector.with(R.id.download_item, FocusBinder.FOCUS_BINDER)
                        injector.text(R.id.txtTitle, download.extras.getString("name", ""))
                        // The listener is called first and then the dialog closes; with a null
                        // listener the tap only closes it.
                        injector.clicked(R.id.download_item, View.OnClickListener {
                            episodeListener?.onEpisodeSelected(download)
                            dismiss()
                        })
                        injector.with(R.id.download_item, ProgressBinder(download))
                        injector.longClicked(
                            R.id.download_item, View.OnLongClickListener { view ->
                                showDownloadMenu(download, view)
                                // Returning true consumes the long press, so it does not also fire
                                // the click that would dismiss the dialog.
                                true
                            }
                        )
                    }
                )
        }
        return seasonAdapters[seasonNumber]
    }

    override fun getTheme(): Int {
        return R.style.Theme_AppCompat_NoActionBar
    }

    /**
     * Stretches the window to fill the screen, centers it and replaces the theme's background with
     * a tinted drawable.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.let {
            val lp = it.attributes
            lp.gravity = Gravity.CENTER
            it.setBackgroundDrawable(ColorDrawable(Color.parseColor("#bb000000")))
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
        return dialog
    }

    /**
     * Example: a COMPLETED episode with two installed players gets Watch Now (id 2), Delete (id 5)
     * and the players as ids 6 and 7.
     */
    private fun showDownloadMenu(download: Download, view: View) {
        val menu = ContextPopupMenu(context, view)

        // The ids set here pick the branch in the click handler below; statuses not listed get no
        // status action.
        when (download.status) {
            Status.QUEUED, Status.ADDED, Status.DOWNLOADING ->
                menu.menu.add(Menu.NONE, 1, Menu.NONE, "Cancel")
            Status.FAILED ->
                menu.menu.add(Menu.NONE, 3, Menu.NONE, "Retry")
            Status.COMPLETED ->
                menu.menu.add(Menu.NONE, 2, Menu.NONE, "Watch Now")
            Status.PAUSED ->
                menu.menu.add(Menu.NONE, 4, Menu.NONE, "Resume")
            else -> {}
        }
        menu.menu.add(Menu.NONE, 5, Menu.NONE, "Delete")
        // A finished episode can also open in an installed player (ids from 6 up).
        if (download.status == Status.COMPLETED) context?.getMediaPlayers()?.forEachIndexed { index, app -> menu.menu.add(Menu.NONE, index + 6, Menu.NONE, app.name) }

        // Cancel, Retry, Resume and Delete call rebuildRows afterwards, so the lists are rebound
        // from the episode map.
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                1 -> { // Cancel
                    DownloadController.cancelDownload(download.id)
                    rebuildRows()
                }
                // Opens the built-in player with a single pair of name and file path; the download
                // is not changed, so no rebuild follows.
                2 -> { // Open Video
                    startActivity(
                        Intent(context,
                            VodPlayerActivity::class.java).apply {
                            putExtra("type", 2)
                            putExtra("paths",
                                arrayListOf(Pair(download.extras.getString("name",
                                    ""), download.file)))
                        }
                    )
                }
                // Retry starts the failed download again.
                3 -> { // Retry
                    DownloadController.retryDownload(download.id)
                    rebuildRows()
                }
                // Resume continues the paused download.
                4 -> { // Resume
                    DownloadController.resumeDownload(download.id)
                    rebuildRows()
                }
                5 -> { // Delete
                    DownloadController.deleteDownload(download.id)
                    // context!! throws if the dialog is no longer attached when Delete is clicked.
                    createStatusToast(context!!,
                        "INFO",
                        "Download Deleted",
                        R.drawable.ic_info).show()
                    rebuildRows()
                }
                else -> {
                    // Player ids start at 6, so id 7 maps back to index 1; the player list is
                    // fetched again, and getOrNull gives nothing if that index no longer exists.
                    val index = item.itemId - 6
                    context?.getMediaPlayers()?.getOrNull(index)?.let { app ->
                        if (context?.isAppInstalled(app.packageName) == true) {
                            context?.let {
                                it.openFileWith(
                                    File(download.file),
                                    app.packageName)
                            }
                        } else {
                            // If the chosen player's package is not installed, the user is offered
                            // its installation instead.
                            showAppInstallationDialog(app)
                        }
                    }
                }
            }
            // Every menu click is reported as handled.
            true
        }
        menu.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.series_details_popup, container, false)
    }

    /**
     * Each season's episodes go into its cached adapter before the rows are updated, so rows bind
     * to the lists pushed in this call; keys 3, 1, 2 give rows 1, 2, 3.
     */
    private fun rebuildRows() {
        val sortedSeasons = seasonEpisodes.keys.sortedWith(IntComparator())
        seasonEpisodes.forEach { (seasonNumber, episodes) ->
            getSeasonAdapter(seasonNumber).apply { this?.updateData(episodes) }
        }
        rowAdapter.updateData(sortedSeasons)
    }

    /**
     * Set when the dialog is constructed, so it exists before the lazy row adapter binds any row.
     */
    private val sharedViewPool = RecyclerView.RecycledViewPool()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvData.layoutManager = LinearLayoutManager(context,
            RecyclerView.VERTICAL,
            false)
        rvData.setHasFixedSize(true)
        rvData.adapter = rowAdapter
        // Snapping makes vertical scrolling settle with a season row centered.
        LinearSnapHelper().attachToRecyclerView(rvData)
        // This runs here because rvData only exists after onCreateView has inflated the layout.
        rebuildRows()
    }

}
