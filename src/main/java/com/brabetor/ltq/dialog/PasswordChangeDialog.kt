/*
 * Lets the user change the parental PIN kept in PreferenceStore. On Save it reads the old, new and
 * confirm fields and checks them in a fixed order. It then either flags the first problem or
 * writes the new PIN and shows a toast.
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

class PasswordChangeDialog : BaseDialog() {
    /**
     * The store is created lazily on first use, inside the Save click handler, when the fragment
     * is attached and has a context.
     */
    val prefs by lazy { PreferenceStore(context) }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_update_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViewById<Button>(ViewIds.btnSave).setOnClickListener {
            val oldPassword = findViewById<EditText>(ViewIds.etOldPassword).text.toString()
            val newPassword = findViewById<EditText>(ViewIds.etNewPassword).text.toString()
            val confirmPassword = findViewById<EditText>(ViewIds.etConfirmPassword).text.toString()
            // The branches are checked from top to bottom and stop at the first match, so one
            // click shows only one error or toast. For example, if both the old and new fields are
            // blank, only the old field is marked.
            when {
                oldPassword.isBlank() -> {
                    findViewById<EditText>(ViewIds.etOldPassword).error = "Please enter old password"
                }
                newPassword.isBlank() -> {
                    findViewById<EditText>(ViewIds.etNewPassword).error = "Please enter new password"
                }
                // This uses isEmpty rather than isBlank, so a confirm field of only spaces passes
                // here. It is then compared in full with the new password below.
                confirmPassword.isEmpty() -> {
                    findViewById<EditText>(ViewIds.etConfirmPassword).error = "Please confirm new password"
                }
                // The old PIN is checked before the match test, so a wrong old PIN is reported
                // even when new and confirm differ.
                !prefs.isValidParentalPin(oldPassword) -> {
                    createStatusToast(context!!, "INFO", "Invalid Old Password", R.drawable.ic_info)
                        .show()
                }
                newPassword != confirmPassword -> {
                    createStatusToast(context!!, "INFO", "Password doesn't match", R.drawable.ic_info).show()
                }
                else -> {
                    // The new PIN is saved as typed, with no trimming. The dialog stays open
                    // afterwards.
                    prefs.setParentalPin(newPassword)
                    createStatusToast(context!!, "INFO", "Password Updated", R.drawable.ic_info).show()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
