/*
 * Lets the user browse folders and store one as the recordings path. The open folder is held in
 * folder. folders lists Files in the same order as the adapter's labels, so a clicked row position
 * maps straight to its File. openFolder refreshes the folder, the list, the labels and the title
 * together. "Select" writes the open folder's path to AppSettings before the callback runs.
 */
package com.brabetor.ltq.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.epg.AppSettings
import com.brabetor.ltq.utils.StorageUtils
import java.io.File

/**
 * A folder list: a click on a folder opens it (".." goes up), "Select" stores the open folder as
 * the recordings folder and then calls back.
 */
class ChooserDialogs : DialogFragment() {

    /**
     * Set only through create.
     */
    private var onChosen: (() -> Unit)? = null
    private lateinit var folder: File
    /**
     * Entry i is the File shown in adapter row i.
     */
    private val folders = arrayListOf<File>()
    private lateinit var adapter: ArrayAdapter<String>

    companion object {
        fun create(onChosen: () -> Unit): ChooserDialogs {
            val dialog = ChooserDialogs()
            dialog.onChosen = onChosen
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // Starts in the current recordings folder, or the nearest folder above it that exists.
        val current = File(AppSettings.getRecordingPath() ?: StorageUtils.defaultRecordingPath)
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, arrayListOf<String>())
        val list = ListView(context)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> openFolder(folders[position]) }
        // Walks up the parents to the first folder that exists: with /a/b/c missing and /a
        // present, /a is opened. If no level exists, the starting path is opened as it is.
        openFolder(generateSequence(current) { it.parentFile }.firstOrNull { it.isDirectory } ?: current)
        // In the first openFolder call the dialog doesn't exist yet, so its setTitle does nothing;
        // the title is set here from folder instead.
        return AlertDialog.Builder(context)
            .setTitle(folder.path)
            .setView(list)
            .setPositiveButton("Select") { _, _ ->
                AppSettings.setRecordingPath(folder.path)
                onChosen?.invoke()
            }
            .setNegativeButton("Cancel", null)
            .create()
    }

    private fun openFolder(dir: File) {
        folder = dir
        (dialog as? AlertDialog)?.setTitle(dir.path)
        folders.clear()
        // The parent goes first, so ".." is always the top row; a root folder has no parent and
        // gets no ".." row.
        dir.parentFile?.let { folders.add(it) }
        // A folder that can't be listed gives an empty list. Subfolders are sorted by name without
        // regard to case.
        folders.addAll(dir.listFiles { file -> file.isDirectory }.orEmpty().sortedBy { it.name.lowercase() })
        adapter.clear()
        // The parent's row is labelled ".." and every other row by its folder name.
        adapter.addAll(folders.map { if (it == dir.parentFile) ".." else it.name })
    }
}
