/*
 * Saves which decoder mode the player uses as one of three strings in PreferenceStore. When the
 * view opens, the radio group shows the stored string. The save button writes the string that
 * matches the checked button and then confirms with a status toast.
 */
package com.brabetor.ltq.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brabetor.ltq.fragment.BaseEpgFragment
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.data.createStatusToast
import kotlinx.android.synthetic.main.fragment_player_settings.*
import your.solutiontv.apk.R

class PlayerSettingsFragment() : BaseEpgFragment() {

    private val prefs by lazy { PreferenceStore(context) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_player_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (prefs.getPlayerSettings() == "SoftDecoder") {
            rgpPlayerSettings.check(R.id.rbSoftwareDecoder)
        } else if (prefs.getPlayerSettings() == "HardDecoder") {
            rgpPlayerSettings.check(R.id.rbHardwareDecoder)
        } else {
            // "Native", an unset value and any unknown string all select the native button.
            rgpPlayerSettings.check(R.id.rbNative)
        }

        // The toast is shown after the branches even when no button matched and nothing was
        // written.
        btnSave.setOnClickListener {
            // These strings must stay equal to the ones compared in onViewCreated, or a saved
            // choice will reload as native. "Native" itself reaches rbNative only through the else
            // branch.
            if (rgpPlayerSettings.checkedRadioButtonId == R.id.rbNative) {
                prefs.setPlayerSettings("Native")
            } else if (rgpPlayerSettings.checkedRadioButtonId == R.id.rbSoftwareDecoder) {
                prefs.setPlayerSettings("SoftDecoder")
            } else if (rgpPlayerSettings.checkedRadioButtonId == R.id.rbHardwareDecoder) {
                prefs.setPlayerSettings("HardDecoder")
            }
            //create a toaster
            createStatusToast(context!!, "INFO", "Changes Saved!", R.drawable.ic_info).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
