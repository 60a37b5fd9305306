/*
 * Asks for the parental PIN before running a caller's action. The action is handed in through
 * newInstance and kept in a field. The save button checks the typed PIN against PreferenceStore;
 * the close button only dismisses. A wrong or blank entry shows an error on the field and a toast.
 */
package com.brabetor.ltq.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.brabetor.ltq.ViewIds
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.data.createStatusToast
import your.solutiontv.apk.R

/**
 * Asks for the parental PIN; the callback runs only after the stored PIN was entered, a wrong PIN
 * is refused and the dialog stays open.
 */
class ParentalCheckDialog : BaseDialog() {

    private var callback: (() -> Unit)? = null
    /**
     * Lazy, so the context is read on first use, after the dialog is attached.
     */
    private val prefs: PreferenceStore by lazy { PreferenceStore(context) }

    companion object {
        fun newInstance(callback: () -> Unit): ParentalCheckDialog {
            val dialog = ParentalCheckDialog()
            dialog.callback = callback
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_parental_check, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViewById<Button>(ViewIds.btnSave).setOnClickListener {
            val pin = findViewById<EditText>(ViewIds.etPassword).text.toString()
            // A blank entry is refused before the stored PIN is consulted.
            if (pin.isBlank() || !prefs.isValidParentalPin(pin)) {
                findViewById<EditText>(ViewIds.etPassword).error = "Wrong password"
                createStatusToast(requireContext(), "INFO", "Wrong password", R.drawable.ic_info).show()
                return@setOnClickListener
            }
            // The dialog is dismissed first, so the callback runs with the dialog already closing.
            dismiss()
            callback?.invoke()
        }
        // Closing never runs the callback.
        findViewById<Button>(ViewIds.btnClose).setOnClickListener {
            dismiss()
        }
    }
}
