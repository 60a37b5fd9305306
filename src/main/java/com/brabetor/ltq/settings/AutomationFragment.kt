/*
 * Settings screen with two checkboxes that control automatic EPG sync and automatic playlist sync.
 * When the view is created, both boxes are filled from the stored values. Pressing Save writes
 * both values back and confirms with a toast; toggles made without pressing Save are never stored.
 */
package com.brabetor.ltq.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import com.brabetor.ltq.ViewIds
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.data.createStatusToast
import com.brabetor.ltq.fragment.BaseEpgFragment
import your.solutiontv.apk.R

class AutomationFragment : BaseEpgFragment() {

    val prefs by lazy { PreferenceStore(context) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_automation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe calls skip a checkbox that is missing from the layout when values are loaded.
        requireView().findViewById<CheckBox>(ViewIds.chkRefreshEpg)?.isChecked = prefs.getAutoSyncEpg()
        requireView().findViewById<CheckBox>(ViewIds.chkRefreshPlaylist)?.isChecked = prefs.getAutoSyncPlaylist()

        requireView().findViewById<Button>(ViewIds.btnSave).setOnClickListener {
            // Both boxes are read when Save is clicked, so the values stored are whatever is
            // checked at that moment.
            prefs.setAutoSyncPlaylist(requireView().findViewById<CheckBox>(ViewIds.chkRefreshPlaylist).isChecked)
            prefs.setAutoSyncEpg(requireView().findViewById<CheckBox>(ViewIds.chkRefreshEpg).isChecked)
            // context!! needs the fragment to still be attached when the click arrives.
            createStatusToast(context!!,"INFO","Changes Saved!",R.drawable.ic_info).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
