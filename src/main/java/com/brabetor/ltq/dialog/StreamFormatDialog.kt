/*
 * Lets the user choose between two stream formats, stored as the strings "m3u8" and "ts". When the
 * view is created, it gives both radio buttons focus listeners and reads the stored format. It
 * then checks and focuses the matching button, and any value other than "m3u8" falls back to TS.
 * Save writes the choice and then dismisses. Both Save and Close invoke the callback after
 * dismissing, so the caller is notified even when nothing was saved.
 */
package com.brabetor.ltq.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import com.brabetor.ltq.ViewIds
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.data.scaleViewAction
import your.solutiontv.apk.R

class StreamFormatDialog : BaseDialog() {
    private var callback: ((Unit) -> Unit)? = null

    /**
     * A single shared instance, reached through the companion. It passes the focus state and a 1.1
     * factor to scaleViewAction.
     */
    private class TsFocusListener private constructor() : View.OnFocusChangeListener {
        companion object {
            val instance = TsFocusListener()
        }

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            scaleViewAction(v, hasFocus, 1.1f)
        }

    }

    /**
     * Its body matches TsFocusListener, so both buttons react to focus the same way.
     */
    private class HlsFocusListener private constructor() : View.OnFocusChangeListener {
        companion object {
            val instance = HlsFocusListener()
        }

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            scaleViewAction(v, hasFocus, 1.1f)
        }

    }

    companion object {
        fun newInstance(callback: ((Unit) -> Unit)?): StreamFormatDialog {
            val dialog = StreamFormatDialog()
            dialog.callback = callback
            return dialog
        }
    }

    /**
     * Lazy, so the store is built on first use in onViewCreated, once context is available.
     */
    val prefs: PreferenceStore by lazy { PreferenceStore(context) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_dialog_stream_format, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatRadioButton>(ViewIds.rbHls)
            .onFocusChangeListener =
            HlsFocusListener.instance
        requireView().findViewById<AppCompatRadioButton>(ViewIds.rbTs).onFocusChangeListener =
            TsFocusListener.instance
        val format = prefs.getStreamFormat()

        // The "ts" and else branches do the same thing. A stored null or an unknown string such as
        // "mp4" checks and focuses the TS button.
        when (format) {
            "m3u8" -> {
                // check takes R.id.rbHls, the same id Save compares against, so a restored HLS
                // choice is saved again as "m3u8".
                requireView().findViewById<RadioGroup>(ViewIds.rgpStreamFormat).check(R.id.rbHls)
                requireView().findViewById<AppCompatRadioButton>(ViewIds.rbHls).requestFocus()
            }

            "ts" ->{
                requireView().findViewById<RadioGroup>(ViewIds.rgpStreamFormat).check(R.id.rbTs)
                requireView().findViewById<AppCompatRadioButton>(ViewIds.rbTs).requestFocus()
            }
            else -> {
                requireView().findViewById<RadioGroup>(ViewIds.rgpStreamFormat).check(R.id.rbTs)
                requireView().findViewById<AppCompatRadioButton>(ViewIds.rbTs).requestFocus()
            }
        }

        // Closes without writing a preference but still runs the callback.
        requireView().findViewById<Button>(ViewIds.btnClose).setOnClickListener {
            dismiss()
            callback?.invoke(Unit)
        }

        requireView().findViewById<Button>(ViewIds.btnSave).setOnClickListener {
            // Any checked id other than R.id.rbHls maps to "ts". This includes -1, when nothing is
            // checked.
            prefs.setStreamFormat(
                if (requireView().findViewById<RadioGroup>(ViewIds.rgpStreamFormat).checkedRadioButtonId == R.id.rbHls) {
                    "m3u8"
                } else {
                    "ts"
                })
            dismiss()
            callback?.invoke(Unit)
        }

    }
}
