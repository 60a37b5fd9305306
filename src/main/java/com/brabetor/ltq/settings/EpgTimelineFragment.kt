/*
 * Settings screen that chooses whether the EPG timeline shows every channel or only channels that
 * have EPG data, stored as one boolean. When the view is created, the radio group is set from the
 * stored flag. Save turns the checked button back into that flag and confirms with a toast.
 */
package com.brabetor.ltq.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import com.brabetor.ltq.ViewIds
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.data.createStatusToast
import com.brabetor.ltq.fragment.BaseEpgFragment
import your.solutiontv.apk.R

class EpgTimelineFragment : BaseEpgFragment() {

    private val prefs by lazy { PreferenceStore(context) }

    /**
     * Returns false for every back press.
     */
    override fun handleBackPressed(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_epg_timeline, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A stored true checks rbShowAll; a stored false checks rbShowOnlyWithEpg.
        if (prefs.getShowAllChannels()) {
            requireView().findViewById<RadioGroup>(ViewIds.rgpEpgTimeline).check(R.id.rbShowAll)
        } else {
            requireView().findViewById<RadioGroup>(ViewIds.rgpEpgTimeline).check(R.id.rbShowOnlyWithEpg)
        }
        requireView().findViewById<Button>(ViewIds.btnSave).setOnClickListener {
            // Any checked id other than rbShowAll stores false, including -1 when no button is
            // checked.
            prefs.setShowAllChannels(requireView().findViewById<RadioGroup>(ViewIds.rgpEpgTimeline).checkedRadioButtonId == R.id.rbShowAll)
            createStatusToast(context!!,"INFO","Changes Saved!",R.drawable.ic_info).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
