/*
 * Lets the user choose a 12- or 24-hour clock. onViewCreated checks the radio button that matches
 * the stored format. The Save button then writes the checked choice back to PreferenceStore and
 * shows a confirmation toast. Nothing is stored until Save is tapped.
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

class TimeFormatFragment : BaseEpgFragment() {

    private val prefs by lazy { PreferenceStore(context) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_time_format, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A stored value other than 12 or 24 leaves both radio buttons unchecked.
        when (prefs.getTimeFormat()) {
            12 -> view.findViewById<RadioGroup>(ViewIds.rgpTimeFormat).check(R.id.rb12Hr)
            24 -> view.findViewById<RadioGroup>(ViewIds.rgpTimeFormat).check(R.id.rb24Hr)
        }

        view.findViewById<Button>(ViewIds.btnSave).setOnClickListener {

            // With no button checked, checkedRadioButtonId is -1 and falls through to else, so 12
            // is saved.
            val timeFormat = when (view.findViewById<RadioGroup>(ViewIds.rgpTimeFormat).checkedRadioButtonId) {
                R.id.rb12Hr -> 12
                R.id.rb24Hr -> 24
                else -> 12
            }

            prefs.setTimeFormat(timeFormat)

            // context!! throws if the fragment is detached when the click arrives.
            createStatusToast(context!!, "INFO", "Changes Saved!", R.drawable.ic_info)
                .show()
        }
    }

}
