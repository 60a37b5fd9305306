/*
 * Holds the launcher that both recording screens use to play a file, and a screen listing the
 * files in the recordings folder. The folder is the stored recording path, or StorageUtils'
 * default when none is stored. Only plain files are listed, newest first, each with its
 * modification time and its size in KB.
 */
package com.brabetor.ltq.apps

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.epg.AppSettings
import app.epg.formatDate
import com.brabetor.ltq.ViewIds
import com.brabetor.ltq.activity.VodPlayerActivity
import com.brabetor.ltq.fragment.BaseEpgFragment
import com.brabetor.ltq.utils.StorageUtils
import com.brabetor.ltq.view.FRecyclerView
import net.idik.lib.slimadapter.SlimAdapter
import your.solutiontv.apk.R
import java.io.File

/** Plays a recorded file in the app's player. */
fun Context.playRecording(name: String, path: String) {
    // The player gets type 2 and a one-entry list of (name, path) pairs; RecordingsFragment starts
    // playback through this same launcher.
    startActivity(Intent(this, VodPlayerActivity::class.java).apply {
        putExtra("type", 2)
        putExtra("paths", arrayListOf(Pair(name, path)))
    })
}

/** The files in the recordings folder, newest first; a click plays one. */
class RecordingsListFragment : BaseEpgFragment() {

    private val adapter by lazy {
        // The size uses integer division: a 1,500,000-byte file shows as 1464 KB.
        SlimAdapter.create().register<File>(R.layout.recording_item) { file, injector ->
            injector.text(R.id.txtTitle, file.nameWithoutExtension)
                .text(R.id.txtSubtitle, "${file.lastModified().formatDate("dd/MM/yy HH:mm")}  ${file.length() / 1024} KB")
                .clicked(R.id.recording_item) { requireContext().playRecording(file.nameWithoutExtension, file.path) }
        }
    }

    private fun loadRecordings() {
        // When no recording path is stored, StorageUtils' default folder is listed instead.
        val folder = File(AppSettings.getRecordingPath() ?: StorageUtils.defaultRecordingPath)
        // listFiles returns null when the folder is missing or can't be read; orEmpty turns that
        // into an empty list. Subfolders are filtered out.
        adapter.updateData(folder.listFiles { file -> file.isFile }.orEmpty().sortedByDescending { it.lastModified() })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recordings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(ViewIds.txtTitle).setText(R.string.e_recorded_files)
        view.findViewById<FRecyclerView>(ViewIds.recyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@RecordingsListFragment.adapter
        }
        // Read once per view creation, so a file written while this page is open appears only
        // after the view is created again.
        loadRecordings()
    }
}
