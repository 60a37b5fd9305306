/*
 * Shows the stored account's user name, status, expiry date and connection count in the account
 * layout. The values are read once, when the view is created, and are not refreshed while the page
 * stays open.
 */
package com.brabetor.ltq.apps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.epg.AppSettings
import app.epg.formatDate
import com.brabetor.ltq.fragment.BaseEpgFragment
import your.solutiontv.apk.R

/**
 * "My Account": the stored account's user name, status, expiry date and connections.
 */
class AccountFragment : BaseEpgFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The user info is read a single time here, so a change to the stored account appears only
        // after the view is created again.
        val user = AppSettings.getUserInfo()
        view.findViewById<TextView>(R.id.txtAccountUser).text = user.getUsername()
        // A null status is shown as empty text rather than as the word null.
        view.findViewById<TextView>(R.id.txtAccountStatus).text = user.getStatus().orEmpty()
        // The portal sends the expiry in seconds since 1970; 0 means none is set.
        view.findViewById<TextView>(R.id.txtAccountExpiry).text =
            if (user.getExpDate() > 0) (user.getExpDate() * 1000).formatDate("dd-MM-yyyy") else "-"
        // With one active connection out of a maximum of two, this reads "1 of 2 in use".
        view.findViewById<TextView>(R.id.txtAccountConnections).text =
            "%d of %d in use".format(user.getActiveCons(), user.getMaxConnections())
    }
}
