/*
 * Lets the user choose between the default player and two external players, VLC and MX, with the
 * choice stored as a name string in PreferenceStore. When the view opens, the radio group shows
 * the stored name. Save writes the checked option. For VLC and MX it first checks that the
 * matching entry from getMediaPlayers is installed. If that app is missing, an install dialog
 * appears and nothing is saved.
 */
package com.brabetor.ltq.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brabetor.ltq.fragment.BaseEpgFragment
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.data.createStatusToast
import com.brabetor.ltq.data.getMediaPlayers
import com.brabetor.ltq.data.isAppInstalled
import com.brabetor.ltq.data.showAppInstallationDialog
import kotlinx.android.synthetic.main.fragment_player_selection.*
import your.solutiontv.apk.R

class PlayerSelectionFragment() : BaseEpgFragment() {
    private val prefs by lazy { PreferenceStore(context) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_player_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //set the selected player
        if (prefs.getPlayerName() == "VLC") {
            rgpPlayerSelection.check(R.id.rbVlcPlayer)
        } else if (prefs.getPlayerName() == "MX") {
            rgpPlayerSelection.check(R.id.rbMxPlayer)
        } else {
            // Any stored name other than exactly "VLC" or "MX", including "Default" and an unset
            // value, selects the default button.
            rgpPlayerSelection.check(R.id.rbDefaultPlayer)
        }

        btnSave.setOnClickListener {
            // The list is fetched again on each click. Index 0 is treated as the MX entry and
            // index 1 as the VLC entry below.
            val list = context?.getMediaPlayers()
            if (rgpPlayerSelection.checkedRadioButtonId == R.id.rbDefaultPlayer) {
                prefs.setPlayerName("Default")
                createStatusToast(context!!, "INFO", "Changes Saved!", R.drawable.ic_info).show()
            } else if (rgpPlayerSelection.checkedRadioButtonId == R.id.rbVlcPlayer) {
                context?.let {
                    // The VLC check uses list entry 1. When its package is not installed, the
                    // install dialog for that entry is shown and the return leaves the handler
                    // before the preference is written.
                    if (!it.isAppInstalled(list?.get(1)?.packageName!!)) {
                        showAppInstallationDialog(list?.get(1)!!)
                        return@setOnClickListener
                    }
                }
                // Reached only after the install check passes, or when the let block was skipped.
                prefs.setPlayerName("VLC")
                createStatusToast(context!!, "INFO", "Changes Saved!", R.drawable.ic_info).show()
            } else if (rgpPlayerSelection.checkedRadioButtonId == R.id.rbMxPlayer) {
                context?.let {
                    // Same as the VLC branch, but using list entry 0 for MX.
                    if (!it.isAppInstalled(list?.get(0)?.packageName!!)) {
                        showAppInstallationDialog(list?.get(0)!!)
                        return@setOnClickListener
                    }
                }
                prefs.setPlayerName("MX")
                createStatusToast(context!!, "INFO", "Changes Saved!", R.drawable.ic_info).show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
