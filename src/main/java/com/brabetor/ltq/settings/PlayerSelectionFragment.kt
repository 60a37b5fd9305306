package com.brabetor.ltq.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brabetor.ltq.fragment2.BaseEpgFragment
import com.brabetor.ltq.utils.Prefs
import com.brabetor.ltq.utils.createStatusToast
import com.brabetor.ltq.utils.getMediaPlayers
import com.brabetor.ltq.utils.isAppInstalled
import com.brabetor.ltq.utils.showInstallDialog
import kotlinx.android.synthetic.main.fragment_player_selection.*
import your.solutiontv.apk.R

class PlayerSelectionFragment() : BaseEpgFragment() {
    private val prefs by lazy { Prefs(context) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_player_selection, container, false)
    }

    /**
     * The stored player name picks the radio button; any value other than "VLC" or "MX" selects
     * the default player.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //set the selected player
        if (prefs.getPlayerName() == "VLC") {
            rgpPlayerSelection.check(R.id.rbVlcPlayer)
        } else if (prefs.getPlayerName() == "MX") {
            rgpPlayerSelection.check(R.id.rbMxPlayer)
        } else {
            rgpPlayerSelection.check(R.id.rbDefaultPlayer)
        }

        btnSave.setOnClickListener {
            // Index 0 of this list is taken as MX and index 1 as VLC; reordering it would install
            // or check the wrong app.
            val list = context?.let { getMediaPlayers(it) }
            // Only the default player is saved without any install check.
            if (rgpPlayerSelection.checkedRadioButtonId == R.id.rbDefaultPlayer) {
                prefs.setPlayerName("Default")
                createStatusToast(context!!, "INFO", "Changes Saved!", R.drawable.ic_info).show()
            } else if (rgpPlayerSelection.checkedRadioButtonId == R.id.rbVlcPlayer) {
                // Choosing VLC or MX is only saved when that app is installed; otherwise an
                // install prompt appears and the old choice is kept, with no saved toast.
                context?.let {
                    // Throws if the player list or its entry is null.
                    if (!isAppInstalled(it, list?.get(1)?.getPackageName()!!)) {
                        showInstallDialog(this, list?.get(1)!!)
                        return@setOnClickListener
                    }
                }
                prefs.setPlayerName("VLC")
                createStatusToast(context!!, "INFO", "Changes Saved!", R.drawable.ic_info).show()
            } else if (rgpPlayerSelection.checkedRadioButtonId == R.id.rbMxPlayer) {
                context?.let {
                    if (!isAppInstalled(it, list?.get(0)?.getPackageName()!!)) {
                        showInstallDialog(this, list?.get(0)!!)
                        return@setOnClickListener
                    }
                }
                prefs.setPlayerName("MX")
                createStatusToast(context!!, "INFO", "Changes Saved!", R.drawable.ic_info).show()
            }
        }
    }

    override fun R() {
        super.R()
    }


}
