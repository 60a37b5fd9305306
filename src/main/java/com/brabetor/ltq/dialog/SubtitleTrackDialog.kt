/*
 * Lists subtitle tracks in a RecyclerView and reports the one the user picks. newInstance stores
 * the tracks, the selected track's index and the selection callback. onViewCreated attaches a
 * linear layout manager and the adapter, then highlightSelectedTrack loads the data and moves
 * focus to the selected row. Each row shows its title and gets a themed background when it is the
 * selected track. Clicking a row records it, runs the callback and dismisses.
 */
package com.brabetor.ltq.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brabetor.ltq.ViewIds
import com.brabetor.ltq.model.ItemHolder
import net.idik.lib.slimadapter.SlimAdapter
import your.solutiontv.apk.R

class SubtitleTrackDialog : BaseDialog() {
    /**
     * When null, the adapter receives null and the focus pass skips all rows.
     */
    private var tracks: List<ItemHolder>? = null
    private var onTrackSelected: ((ItemHolder) -> Unit)? = null
    /**
     * Compared with ItemHolder.index, not with list position. It is 0 until newInstance sets it.
     */
    private var selectedTrackId: Int = 0


    /**
     * Lazy, so the adapter is first built when onViewCreated attaches it.
     */
    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create().register<ItemHolder>(R.layout.file_item) { data, injector ->
            injector.text(R.id.txtTitle, data.title)
                .clicked(R.id.file_item) {
                    // The new index is recorded before the callback runs, and the dialog dismisses
                    // only after the callback returns.
                    selectedTrackId = data.index
                    onTrackSelected?.invoke(data)
                    dismiss()
                }.with<View>(R.id.file_item) {
                    // With selectedTrackId 2, the row whose index is 2 gets colorPrimary and every
                    // other row gets spinner_bg. Rebinding a recycled row always resets one of the
                    // two backgrounds.
                    if (selectedTrackId == data.index) {
                        val typedValue = TypedValue()
                        // resolveRefs is true, so a colour given as a theme reference is followed
                        // to its final value.
                        context?.theme?.resolveAttribute(R.attr.colorPrimary, typedValue, true)
                        it.setBackgroundColor(typedValue.data)
                    } else {
                        it.setBackgroundResource(R.drawable.spinner_bg)
                    }
                }
        }
    }

    companion object {
        fun newInstance(
            subtitleTrackInfoList: List<ItemHolder>,
            selectedTrackId: Int,
            subTitleSelected: (ItemHolder) -> Unit
        ): SubtitleTrackDialog {
            val dialog = SubtitleTrackDialog()
            dialog.onTrackSelected = subTitleSelected
            dialog.selectedTrackId = selectedTrackId
            dialog.tracks = subtitleTrackInfoList
            return dialog
        }
    }

    /**
     * A single shared instance whose onCancel does nothing.
     */
    private class CancelListener private constructor() : DialogInterface.OnCancelListener {
        companion object {
            val instance = CancelListener()
        }

        override fun onCancel(di: DialogInterface) {
            // Cancelling needs no extra handling.
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Attached after super builds the dialog, so the listener belongs to the dialog that is
        // actually shown.
        dialog.setOnCancelListener(CancelListener.instance)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.subtitle_track_list_dialog, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerSubtitleTracks).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerSubtitleTracks).adapter =
            adapter

        highlightSelectedTrack()
    }

    /**
     * Loads the tracks and then focuses the row whose index equals selectedTrackId.
     */
    private fun highlightSelectedTrack() {
        adapter.updateData(tracks)
        // Posting waits until the RecyclerView has laid out its rows, because
        // findViewHolderForAdapterPosition returns null for rows not yet bound. With indexes [0,
        // 3, 5] and selectedTrackId 3, position 1 gets focus.
        view?.findViewById<RecyclerView>(ViewIds.recyclerSubtitleTracks)?.post {
            tracks?.forEachIndexed { index, itemHolder ->
                if (itemHolder.index == selectedTrackId) {
                    // The view is looked up again inside the posted block, so the safe-call chain
                    // skips focusing if the view or the row's holder is gone by then.
                    view?.findViewById<RecyclerView>(ViewIds.recyclerSubtitleTracks)
                        ?.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus()
                }
            }
        }
    }
}
