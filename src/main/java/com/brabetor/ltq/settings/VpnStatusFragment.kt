/*
 * Shows the VPN connection state reported by the home activity. The connect button toggles the
 * VPN, and the configure button opens a PlaylistDialogFragment. showVpnStatus sets the button
 * label to Disconnect or Connect from isVpnConnected and writes a status line. Other code can call
 * it to show its own message. onViewCreated calls it once with an empty string to show the default
 * text.
 */
package com.brabetor.ltq.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.brabetor.ltq.ViewIds
import com.brabetor.ltq.dialog.PlaylistDialogFragment
import com.brabetor.ltq.fragment.BaseEpgFragment
import your.solutiontv.apk.R

class VpnStatusFragment : BaseEpgFragment() {

    /**
     * A non-empty message is shown as given, while an empty one is replaced by text built from the
     * current state. requireView() means this must only be called while the view exists, or it
     * throws IllegalStateException.
     */
    fun showVpnStatus(message: String){
        var status = message

        if (status.isEmpty()) {
            // A null home activity counts as disconnected.
            status = if (getHomeActivity()?.isVpnConnected() == true) {
                "VPN Connected"
            } else {
                "VPN Disconnected"
            }
        }

        // The connection is queried again here, so the label reflects the state at this call even
        // when a custom message was passed.
        if (getHomeActivity()?.isVpnConnected() == true) {
            requireView().findViewById<Button>(ViewIds.btnConnect).text = "Disconnect"
            requireView().findViewById<TextView>(ViewIds.txtVpnStatus).text = status
        } else {
            requireView().findViewById<Button>(ViewIds.btnConnect).text = "Connect"
            requireView().findViewById<TextView>(ViewIds.txtVpnStatus).text = status
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vpn_backup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showVpnStatus("")

        requireView().findViewById<Button>(ViewIds.btnConnect).setOnClickListener {
            // Toggling does not refresh the label here; the label changes only when showVpnStatus
            // is called again.
            getHomeActivity()?.toggleVpn()
        }

        requireView().findViewById<Button>(ViewIds.btnConfigure).setOnClickListener {
            // Shown through the child fragment manager with no tag.
            val dialog = PlaylistDialogFragment()
            dialog.show(childFragmentManager, null)
        }

    }

}
