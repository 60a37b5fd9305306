/*
 * Shows the saved stream format and opens a format dialog when the button is pressed; the dialog's
 * callback re-reads the preference so the label stays current.
 */
package com.brabetor.ltq.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.brabetor.ltq.ViewIds
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.dialog.StreamFormatDialog
import com.brabetor.ltq.fragment.BaseEpgFragment
import your.solutiontv.apk.R

class StreamFormatFragment : BaseEpgFragment() {

    val prefs by lazy { PreferenceStore(context) }

    private fun updateFormatText() {
        val formatView = requireView().findViewById<TextView>(ViewIds.txtCurrentFormat)
        // Only the exact value "ts" shows MPEG; any other stored value, including none, is shown
        // as HLS.
        formatView.text = if (prefs.getStreamFormat() == "ts") "MPEG(ts)" else "HLS(m3u8)"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_stream_format, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateFormatText()

        val changeBtn = requireView().findViewById<Button>(ViewIds.btnChangeFormat)
        changeBtn.setOnClickListener {
            // A new dialog is created on each click. Its refresh lambda reads through requireView,
            // so it relies on this fragment's view still existing when the dialog calls back.
            val dialog = StreamFormatDialog.newInstance {
                // Refresh format text when the dialog calls back
                updateFormatText()
            }
            dialog.show(childFragmentManager, null)
        }
    }
}
