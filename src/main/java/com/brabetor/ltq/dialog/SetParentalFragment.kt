/*
 * Shows a dialog for setting a parental PIN. Save reads the password and confirmation fields,
 * stopping at the first blank field or a mismatch; otherwise it stores the value through
 * PreferenceStore, runs the optional callback and closes. Close dismisses without saving.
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

class SetParentalFragment : BaseDialog() {

    /**
     * Set only through newInstance and invoked only after a successful save, never on Close.
     */
    private var callback: ((Unit) -> Unit)? = null
    /**
     * Lazy, so context is read at the first click, after the fragment is attached.
     */
    private val prefs: PreferenceStore by lazy { PreferenceStore(context) }

    companion object {
        fun newInstance(callback: ((Unit) -> Unit)?): SetParentalFragment {
            val fragment = SetParentalFragment()
            fragment.callback = callback
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_set_parental, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Checks run in order: blank password, blank confirmation, then mismatch. For example,
        // "1234" and "1235" pass both blank checks and end at the toast.
        requireView().findViewById<Button>(ViewIds.btnSave).setOnClickListener {
            val password = requireView().findViewById<EditText>(ViewIds.etPassword).text.toString()
            val confirm = requireView().findViewById<EditText>(ViewIds.etConfirm).text.toString()
            // isBlank also rejects input made only of spaces, but a non-blank value is stored
            // untrimmed, exactly as typed.
            if (password.isBlank()) {
                requireView().findViewById<EditText>(ViewIds.etPassword).error =
                    "Please enter password"
                return@setOnClickListener
            }
            if (confirm.isBlank()) {
                requireView().findViewById<EditText>(ViewIds.etConfirm).error =
                    "Please confirm password"
                return@setOnClickListener
            }
            if (password != confirm) {
                createStatusToast(
                    context!!,
                    "INFO",
                    "Password doesn't match",
                    R.drawable.ic_info
                ).show()
                return@setOnClickListener
            }

            // Store first, then callback, then dismiss, so the callback already sees the new PIN.
            prefs.setParentalPin(password)
            callback?.invoke(Unit)
            dismiss()

        }
        requireView().findViewById<Button>(ViewIds.btnClose).setOnClickListener {
            dismiss()
        }
    }

}
