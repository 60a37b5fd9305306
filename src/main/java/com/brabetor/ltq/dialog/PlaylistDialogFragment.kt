/*
 * Edits the VPN username and password kept in PreferenceStore. onViewCreated loads the saved
 * server id, username and password. Save checks both text fields, writes all three values back and
 * dismisses. Cancel and dismiss both pass through to onClosed when it is set.
 */
package com.brabetor.ltq.dialog

import android.content.DialogInterface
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

class PlaylistDialogFragment : BaseDialog() {
    private val prefs by lazy { PreferenceStore(context) }
    /**
     * This holds -1 until onViewCreated reads the stored server id. Nothing here edits it, so
     * saving writes it back unchanged.
     */
    private var vpnId = -1
    private var onClosed: ((Unit) -> Unit)? = null
    /**
     * A cancel also dismisses the dialog, so closing with back can call onClosed twice, once here
     * and once from onDismiss.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onClosed?.invoke(Unit)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onClosed?.invoke(Unit)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_configure_vpn, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The id is loaded as an Int and stored again as text on save. For example, a stored "3"
        // loads as 3 and saves back as "3".
        vpnId = prefs.getVpnServer().toInt()
        findViewById<EditText>(ViewIds.etUsername).setText(prefs.getVpnUser())
        findViewById<EditText>(ViewIds.etPassword).setText(prefs.getVpnPassword())
        findViewById<Button>(ViewIds.btnSave).setOnClickListener {
            val username = findViewById<EditText>(ViewIds.etUsername).text.toString()
            val password = findViewById<EditText>(ViewIds.etPassword).text.toString()
            // The username is checked first, so if both fields are blank only the username field
            // shows an error.
            when {
                username.isBlank() -> {
                    findViewById<EditText>(ViewIds.etUsername).error = "You must enter username"
                }
                password.isBlank() -> {
                    findViewById<EditText>(ViewIds.etPassword).error = "You must enter password"
                }
                else -> {
                    prefs.setVpnServer(vpnId.toString())
                    prefs.setVpnUser(username)
                    prefs.setVpnPassword(password)
                    createStatusToast(context!!, "INFO", "All Changes Saved", R.drawable.ic_info).show()
                    // Dismissing runs onDismiss, so onClosed also fires after a successful save.
                    dismiss()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
