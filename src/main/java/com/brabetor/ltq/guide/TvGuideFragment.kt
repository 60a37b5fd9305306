/*
 * Shows a live-TV program grid filtered by category or search keyword, plays channels picked in
 * it, and manages recordings of single program entries. A reactive subscription from
 * ContentRepository feeds channel lists into epgViewer. epgListener turns taps into playback and
 * long presses into a popup menu whose item ids select the action. Recording state sits on each
 * EpgEntry: catchupDays is -1 when no job is attached, otherwise it holds the id returned by
 * RecordingJob. The fragment binds RecordingService in onStart and unbinds it in onDestroyView;
 * while recordingService is null, running-job checks count as false.
 */
package com.brabetor.ltq.guide

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import com.bumptech.glide.Glide
import com.evernote.android.job.JobManager
import com.mradzinski.caster.MediaData
import app.model.Channel
import app.model.EpgEntry
import com.brabetor.core.epg.EpgService
import api.ContentRepository
import app.epg.AppSettings
import app.epg.formatDate
import app.epg.runSafely
import app.epg.updateMe
import com.brabetor.epg.EpgCallback
import com.brabetor.ltq.activity.BaseActivity
import com.brabetor.ltq.player.BasePlayerFragment
import com.brabetor.ltq.utils.StorageUtils
import com.brabetor.ltq.data.createStatusToast
import com.brabetor.ltq.data.getMediaPlayers
import com.brabetor.ltq.data.isAppInstalled
import com.brabetor.ltq.data.isValidFile
import com.brabetor.ltq.data.gone
import com.brabetor.ltq.data.visible
import com.brabetor.ltq.data.open
import com.brabetor.ltq.data.openWith
import com.brabetor.ltq.data.showAppInstallationDialog
import permissions.PermissionManager
import io.reactivex.disposables.Disposable
import java.io.File
import kotlinx.android.synthetic.main.fragment_tv_guide.*
import net.cydalor.recorder.RecordingJob
import net.cydalor.recorder.RecordingService
import your.solutiontv.apk.R

class TvGuideFragment : BasePlayerFragment(), ServiceConnection {

    /**
     * Holds the subscription feeding the current channel list. loadEpgData disposes the previous
     * one before subscribing, so only one feed updates the viewer.
     */
    private var subscription: Disposable? = null

    /**
     * -1 until newInstance or readArguments sets a category. It is passed to searchLiveStreamsFlow
     * as a Long, and only when keyword is blank.
     */
    private var categoryId = -1
    /**
     * A non-blank keyword switches loading to a search and ignores categoryId. handleBackPressed
     * resets it to blank.
     */
    private var keyword = ""
    var selectedChannel: Channel? = null
    /**
     * streamId of the last channel previewed from the grid. A second pick of the same channel
     * opens it with the configured player instead of restarting the preview.
     */
    private var currentChannelId: Int = -1

    private var recordingService: RecordingService? = null
    /**
     * A one-shot flag. When set, the next list emission keeps the viewer's position instead of
     * jumping to channel 0, and loadEpgData then clears it.
     */
    private var keepPositionOnReload = false

    /**
     * Lazy, so the 12/24-hour preference is read once per fragment instance. For example, 12 gives
     * "hh:mm a", which renders "06:30 PM".
     */
    private val timeFormat by lazy {
        if (prefs.getTimeFormat() == 12) "hh:mm a" else "HH:mm"
    }

    /**
     * user and server are read on first use and then reused for every stream URL this fragment
     * builds.
     */
    private val user by lazy {
        AppSettings.getUserInfo()
    }

    private val server by lazy {
        AppSettings.serverInfo
    }

    private val epgListener = object : EpgCallback {

        override fun onReset() = Unit

        // The first pick of a channel previews its stream through play(). Picking the
        // already-previewed channel again calls playSelectedChannel, which opens it in the player
        // named in prefs. A null channel is ignored.
        override fun onChannelSelected(position: Int, channel: Channel?) {
            if (channel != null) {
                if (channel.streamId == currentChannelId) {
                    playSelectedChannel(channel.streamId)
                } else {
                    currentChannelId = channel.streamId
                    selectedChannel = channel
                    play(selectedChannel?.buildStreamUrl(user, server) ?: "")
                }
            }
        }

        // Builds a popup menu for the long-pressed channel. Ids 1 and 3 are watch and favorite, 4
        // to 7 are recording actions shown only when an event is present, 9 is the Open With
        // submenu, and 10 upward stand for one media player each.
        override fun onEventLongPressed(row: Int, column: Int, channel: Channel?, event: EpgEntry?) {
            channel?.let { current ->
                val themedContext = ContextThemeWrapper(context, R.style.AppTheme_PopupMenu)
                val popupMenu = PopupMenu(themedContext, epgViewer, Gravity.CENTER)

                popupMenu.menu.add(0, 1, 0, "Watch Live")
                popupMenu.menu.add(0, 3, 2, if (current.isFavorite) "Remove Favorite" else "Add Favorite")

                event?.also { entry ->
                    val catchupDays = entry.catchupDays
                    // -1 means no job is attached, so the only recording action offered is
                    // scheduling, and only for a program that has not started.
                    if (catchupDays == -1) {
                        if (entry.isFuture()) {
                            popupMenu.menu.add(0, 4, 3, "Schedule Recording")
                        }
                    } else {
                        // `when` adds at most one item: cancel wins over watch, and watch wins
                        // over stop. A scheduled entry therefore shows Cancel Recording even if a
                        // local file exists.
                        when {
                            entry.isCatchupAvailable() -> popupMenu.menu.add(0, 5, 4, "Cancel Recording")
                            // `!= true` also covers a service that is not yet bound (null), which
                            // is treated as having no running job.
                            entry.hasLocalFile(context!!) && recordingService?.hasJob(entry.catchupDays) != true -> popupMenu.menu.add(0, 6, 5, "Watch Program")
                            recordingService?.hasJob(entry.catchupDays) == true -> popupMenu.menu.add(0, 7, 6, "Stop Recording")
                        }
                    }
                }

                val openWithMenu = popupMenu.menu.addSubMenu(0, 9, 1, "Open With")
                // Built once per menu. The click handler indexes this same list, so its order
                // decides which player id 10 + n opens.
                val mediaPlayers = context?.getMediaPlayers(current.buildStreamUrl(user, server))
                // "Open With" entries use item ids starting at 10
                mediaPlayers?.forEachIndexed { index, app ->
                    openWithMenu.add(1, index + 10, 0, app.name)
                }

                popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        when (item.itemId) {
                            1 -> {
                                selectedChannel = current
                                playSelectedChannel(current.streamId)
                            }

                            2 -> {
                                getHomeActivity()?.let {
                                    if (it.caster?.isConnected() == true) {
                                        it.caster?.player?.let { player ->
                                            val stream = MediaData.Builder(current.buildStreamUrl(user, server)).apply {
                                                setStreamType(2)
                                                setContentType("video/mpeg2")
                                                setMediaType(0)
                                                addPhotoUrl(current.streamIcon)
                                            }
                                            player.loadMediaAndPlay(stream.build())
                                        }
                                    }
                                }
                            }

                            3 -> {
                                // Set before the toggle so that, if the repository flow emits a
                                // changed list, the viewer keeps its position.
                                keepPositionOnReload = true
                                ContentRepository.toggleStreamFavorite(current)
                            }

                            4 -> {
                                startRecording(event, current)
                            }

                            5 -> {
                                cancelRecording(event)
                            }

                            6 -> {
                                event?.let {
                                    it.open(context!!, prefs.getPlayerName(), user, server, true, current)
                                }
                            }

                            7 -> {
                                // Here catchupDays holds the job id. This item is only added when
                                // the service reports that job as running.
                                recordingService?.stopJob(event?.catchupDays!!)
                            }

                            8 -> {
                                val recordingsPath = AppSettings.getRecordingPath() ?: StorageUtils.defaultRecordingPath
                                val f = File(recordingsPath)
                                if (!f.exists()) {
                                    f.mkdirs()
                                }

                                val downloadPath = "${f.path}" + "/Test.ts"
                            }

                            else -> {
                                // Maps the item id back to the player list; for example, id 12
                                // gives index 2, the third player. getOrNull skips ids that have
                                // no entry.
                                val app = mediaPlayers?.getOrNull(item.itemId - 10)
                                app?.let { selected ->
                                    if (context?.isAppInstalled(selected.packageName) == true) {
                                        context?.let {
                                            it.openWith(current.buildStreamUrl(user, server), selected.packageName)
                                        }
                                    } else {
                                        // If the chosen player's package is no longer installed,
                                        // an install prompt is shown instead of opening the
                                        // stream.
                                        this@TvGuideFragment.showAppInstallationDialog(selected)
                                    }
                                }
                            }
                        }
                        // Returning true marks every click as handled, including ids that match no
                        // branch.
                        return true
                    }
                })

                popupMenu.show()
            }
        }

        // Uses the same preview-then-open rule as onChannelSelected, keyed on the event's channel
        // rather than the event itself.
        override fun onEventSelected(row: Int, column: Int, channel: Channel?, event: EpgEntry?) {
            channel?.let { current ->
                if (current.streamId == currentChannelId) {
                    playSelectedChannel(current.streamId)
                } else {
                    currentChannelId = current.streamId
                    selectedChannel = current
                    play(selectedChannel?.buildStreamUrl(user, server) ?: "")
                }
            }
        }
    }

    /**
     * Inside the updateMe block, clears the stored path, resets catchupDays to -1 and cancels the
     * scheduled job. Afterwards it shows a toast and refreshes the badge. A null event does
     * nothing.
     */
    private fun cancelRecording(event: EpgEntry?) {
        if (event != null) {
            event.updateMe { realm, ro ->
                val entry = ro as EpgEntry
                // Read before catchupDays is reset two lines below; otherwise the cancel call
                // would receive -1.
                val jobId = entry.catchupDays
                entry.downloadPath = null
                entry.catchupDays = -1
                JobManager.create(context!!).cancel(jobId)
            }
            createStatusToast(context!!, "INFO", "Recording cancelled", R.drawable.ic_info).show()
            updateRecordingStatus(event)
        }
    }

    /**
     * Requests both storage permissions, then builds the target file path and schedules a
     * RecordingJob. The path and the returned job id are stored on the entry, which is how the
     * menu and badge later recognise it as scheduled.
     */
    private fun startRecording(event: EpgEntry?, channel: Channel) {
        (activity as BaseActivity).askPermissions(object : PermissionManager.ResultListener {
            override fun onRationale(token: PermissionManager.PermissionToken?, vararg permissions: String) {
                createStatusToast(context!!, "INFO", "Storage permission is required for recording", R.drawable.ic_info).show()
                token?.continueRequest()
            }

            override fun onResult(response: PermissionManager.PermissionResponse?) {
                event?.let { entry ->
                    val recordingsPath = AppSettings.getRecordingPath() ?: StorageUtils.defaultRecordingPath
                    val file = File(recordingsPath)
                    // mkdirs also creates any missing parent folders of the recordings path.
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    val streamUrl = channel.buildStreamUrl(user, server)

                    // The file name joins channel name, title and start/stop as dd:MM:yy HH:mm
                    // with '|' separators, e.g. "News|Evening|01:02:24 18:00-01:02:24 19:00.ts",
                    // so the same program on the same channel maps to the same path. A '/' in the
                    // names becomes '_', so the file stays in the recordings folder.
                    val filePath = "${file.path}/${channel.name?.replace('/', '_')}|${entry.title?.replace('/', '_')}|${entry.startTimestamp.formatDate("dd:MM:yy HH:mm")}-${entry.stopTimestamp.formatDate("dd:MM:yy HH:mm")}.ts"

                    entry.updateMe { realm, ro ->
                        val recorded = ro as EpgEntry
                        recorded.downloadPath = filePath
                        // The job id from scheduleRecording becomes catchupDays, so the entry no
                        // longer reads as unscheduled. The length passed is stop minus start, in
                        // the timestamps' own unit.
                        recorded.catchupDays = RecordingJob.scheduleRecording(streamUrl, recorded.downloadPath!!, recorded.startTimestamp, recorded.stopTimestamp - recorded.startTimestamp)

                        // Refreshes the badge from the outer entry reference once the update block
                        // has set the new values.
                        updateRecordingStatus(entry)
                    }
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * Chooses the badge by checking in order: no job, running job, scheduled, valid local file,
     * otherwise hidden. The order matters; for example, a running recording that already has a
     * partial file shows RECORDING NOW.
     */
    private fun updateRecordingStatus(event: EpgEntry?) {
        event?.let {
            if (it.catchupDays == -1) {
                txtRecorded.gone()
            }
            else if (recordingService?.hasJob(it.catchupDays) == true) {
                txtRecorded.visible()
                txtRecorded.text = "RECORDING NOW"
            }
            else if (it.isCatchupAvailable()) {
                txtRecorded.visible()
                txtRecorded.text = "RECORDING SCHEDULED"
            }
            else if (it.downloadPath.let { path -> path != null && path.isValidFile() }) {
                txtRecorded.visible()
                txtRecorded.text = "AVAILABLE TO WATCH"
            }
            else {
                txtRecorded.gone()
            }
        }
    }

    /**
     * Inflates the layout; the synthetic imports then reach its views by id.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_tv_guide, container, false)

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        getHostFragment()?.setLogo(R.drawable.netflix)

        // epgInfo moves into the host's header; its views are looked up (and kept by the view
        // cache) while they are still inside this fragment's view.
        listOf(imgLogo, txtEpgTitle, txtDescription, txtEpgTime, txtRecorded)
        getHostFragment()?.setInfoView(epgInfo)

        // Only informs the user; the list still loads right away below.
        if (EpgService.isRunning) {
            createStatusToast(context!!, "", "EPG Updating in background", R.drawable.ic_info).show()
        }

        // Taps and long presses on events arrive through epgListener. Key long presses reach the
        // viewer through handleKeyLongPress.
        epgViewer?.setEPGClickListener(epgListener)
        epgViewer?.isLongClickable = false
        // Runs each time the focused program changes. A null event blanks the three text fields
        // but leaves the logo load and the recording badge to the code above.
        epgViewer?.eventSelectedListener = { channel, event ->

            Glide.with(this).load(channel?.streamIcon).into(imgLogo)

            event?.let {
                txtEpgTitle.text = it.title
                txtDescription.text = it.readDescription()
                txtEpgTime.text = String.format(
                    "%s - %s",
                    it.startTimestamp.formatDate(timeFormat),
                    it.stopTimestamp.formatDate(timeFormat)
                )
                updateRecordingStatus(it)
            } ?: kotlin.run {
                txtEpgTitle.text = ""
                txtDescription.text = ""
                txtEpgTime.text = ""
            }

        }
        // Uses the same pattern as the info header, so the grid and header show matching times.
        epgViewer?.setTimeFormat(timeFormat)

        loadEpgData()
    }

    /**
     * Updates the filter label, replaces any running subscription, and pushes each emitted list
     * into the viewer. It runs from onViewCreated, from readArguments once the view exists, and
     * from handleBackPressed.
     */
    private fun loadEpgData() {

        txtFilter.text = if (keyword.isNotBlank()) {
            "Search results for \"$keyword\""
        } else ""

        subscription?.dispose()
        subscription = when {
            keyword.isBlank() -> ContentRepository.searchLiveStreamsFlow(
                categoryId = categoryId.toLong(),
                inclWithoutEpg = prefs.getShowAllChannels()
            )

            else -> ContentRepository.searchLiveStreamsFlow(keyword, inclWithoutEpg = prefs.getShowAllChannels())
        }.subscribe({ streamList ->
            epgViewer?.setChannelList(streamList)
            // a favorite toggle reloads the list; keep the current position then
            if (!keepPositionOnReload) {
                // A fresh load or a new filter starts on the first channel.
                epgViewer?.selectChannel(0)
            }
            else {
                keepPositionOnReload = false
            }

            // An empty list skips the refresh. Otherwise the refresh is posted 250 ms later and
            // only runs if the viewer still exists then.
            if (streamList.size > 0) {
                epgViewer?.postDelayed({
                    epgViewer?.refresh()
                }, 250)
            }
        }, {
            // Errors are only printed; the viewer keeps whatever list it last showed.
            it.printStackTrace()
        })
    }

    fun playSelectedChannel(id: Int) {
        // Does nothing until a channel has been selected; the id argument is not used, the stored
        // selectedChannel decides what plays.
        val selectedChannel = selectedChannel ?: return
        selectedChannel.open(context!!, prefs.getPlayerName(), user, server)
    }

    companion object {
        /**
         * Sets the category before the fragment is attached, so the first loadEpgData in
         * onViewCreated uses it.
         */
        fun newInstance(category: Int) = TvGuideFragment().apply {
            categoryId = category
        }
    }

    override fun readArguments(arguments: Bundle) {
        // Missing keys fall back to the current values, so a bundle carrying only "keyword" keeps
        // the category and vice versa.
        val newCategory = arguments.getInt("category", categoryId)
        val newKeyword = arguments.getString("keyword", keyword)

        categoryId = newCategory
        keyword = newKeyword

        // The list is reloaded on every call, even when neither category nor keyword changed.
        // Before the view exists, onViewCreated loads it with these values.
        if (view != null) loadEpgData()
    }

    /**
     * Clears an active search. Returns true when there was one to clear.
     */
    override fun handleBackPressed(): Boolean {
        if (keyword.isNotBlank()) {
            keyword = ""
            // Reloads with the stored categoryId, returning from search results to the category
            // list.
            loadEpgData()
            return true
        }
        return false
    }

    override fun onStart() {
        super.onStart()
        activity?.let {
            // BIND_AUTO_CREATE creates the service if needed. recordingService stays null until
            // onServiceConnected is delivered.
            it.bindService(Intent(activity, RecordingService::class.java), this, Context.BIND_AUTO_CREATE)
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // The binder is assumed to be RecordingService.LocalBinder; any other binder would
        // throw here.
        recordingService = (service as RecordingService.LocalBinder).getService()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Until a reconnect, hasJob checks read as not running, so Stop Recording is not offered
        // and the badge skips RECORDING NOW.
        recordingService = null
    }

    override fun onDestroyView() {
        subscription?.dispose()
        // unbindService throws if this connection is not bound; runSafely prints that error so
        // view teardown continues.
        runSafely({ activity?.unbindService(this) }, Throwable::printStackTrace)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun handleKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The viewer gets the first chance at each key, and only unconsumed keys reach the base
        // class.
        if (epgViewer?.onKeyDown(keyCode, event) == true){
            return true
        }
        return super.handleKeyDown(keyCode, event)
    }

    override fun handleKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Key up is routed to the viewer's key-up handler and long press to its long-press
        // handler; the viewer's own handlers are matched this way.
        if (epgViewer?.onKeyUp(keyCode, event) == true){
            return true
        }
        return super.handleKeyUp(keyCode, event)
    }

    override fun handleKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        // Long-pressing Back while the guide has focus moves focus to the menu and consumes the
        // event.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The check runs only when the grid itself holds focus; otherwise a Back long press
            // goes to the viewer and then the base class.
            if (epgViewer.isFocused) {
                epgViewer?.clearFocus()
                getHostFragment()?.focusMenu()
                return true
            }
        }
        if (epgViewer?.onKeyLongPress(keyCode, event) == true){
            return true
        }
        return super.handleKeyLongPress(keyCode, event)
    }
}
