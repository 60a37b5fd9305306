/*
 * Lists the programmes stored in Realm that hold a recording job, earliest start first, and labels
 * each one with its state. Between onStart and onStop the fragment is bound to RecordingService,
 * so stateOf can ask which jobs are running. When the service connects, the rows are bound again
 * so their labels take that into account. The list itself is loaded once per view. A click plays
 * the entry through playRecording from RecordingsListFragment.kt when a local file exists.
 */
package com.brabetor.ltq.apps

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.epg.formatDate
import app.model.EpgEntry
import com.brabetor.ltq.ViewIds
import com.brabetor.ltq.fragment.BaseEpgFragment
import com.brabetor.ltq.view.FRecyclerView
import io.realm.Realm
import net.cydalor.recorder.RecordingService
import net.idik.lib.slimadapter.SlimAdapter
import your.solutiontv.apk.R

/**
 * The recordings scheduled from the guide (programmes holding a job id in catchupDays), with
 * their start and state; a recorded one plays on click.
 */
class RecordingsFragment : BaseEpgFragment(), ServiceConnection {

    /**
     * Null before the bind completes and after onStop, so stateOf can't report a running job then
     * and falls through to its other checks.
     */
    private var recordingService: RecordingService? = null

    /**
     * Created lazily, on first use in onViewCreated; the rows are detached copies of the Realm
     * objects.
     */
    private val adapter by lazy {
        SlimAdapter.create().register<EpgEntry>(R.layout.recording_item) { entry, injector ->
            injector.text(R.id.txtTitle, entry.title)
                .text(R.id.txtSubtitle, "${entry.readStartTimestamp().formatDate("dd/MM/yy HH:mm")}  ${stateOf(entry)}")
                .clicked(R.id.recording_item) {
                    // A click on an entry with no local file does nothing.
                    if (entry.hasLocalFile(requireContext())) {
                        requireContext().playRecording(entry.title ?: "", entry.downloadPath!!)
                    }
                }
        }
    }

    /**
     * The order of checks decides the label: a running job wins over scheduled, scheduled over
     * done, and missed is left for when none holds. For example, an entry whose job is running and
     * whose file is already on disk shows the "recording now" text.
     */
    private fun stateOf(entry: EpgEntry): String = when {
        recordingService?.hasJob(entry.catchupDays) == true -> getString(R.string.e_recording_now)
        entry.isCatchupAvailable() -> getString(R.string.e_recording_scheduled)
        entry.hasLocalFile(requireContext()) -> getString(R.string.e_recording_done)
        else -> getString(R.string.e_recording_missed)
    }

    private fun loadRecordings() {
        // copyFromRealm detaches the results, so they stay usable after use closes the Realm
        // instance.
        val entries = Realm.getDefaultInstance().use { realm ->
            realm.copyFromRealm(realm.where(EpgEntry::class.java).notEqualTo("catchupDays", -1).findAll())
        }
        // Ascending start time, so the earliest programme is listed first.
        adapter.updateData(entries.sortedBy { it.readStartTimestamp() })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recordings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(ViewIds.txtTitle).setText(R.string.e_scheduled_recordings)
        view.findViewById<FRecyclerView>(ViewIds.recyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@RecordingsFragment.adapter
        }
        // Runs only when the view is created; the later service connection re-labels the rows but
        // does not query Realm again.
        loadRecordings()
    }

    override fun onStart() {
        super.onStart()
        // Bound so the list can tell which recordings are running now.
        requireContext().bindService(Intent(context, RecordingService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        // Pairs with the bind in onStart. The field is cleared here because onServiceDisconnected
        // is not called for an unbind the fragment makes itself.
        requireContext().unbindService(this)
        recordingService = null
        super.onStop()
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // Any binder of another type gives null, and the list then shows no running jobs.
        recordingService = (service as? RecordingService.LocalBinder)?.getService()
        // Rebinds every row so stateOf runs again with the service available.
        adapter.notifyDataSetChanged()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        recordingService = null
    }
}
