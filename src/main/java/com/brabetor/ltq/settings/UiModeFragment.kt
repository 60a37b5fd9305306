/*
 * Switches between two UI modes stored as one boolean, where rbSMode means true and rbQMode means
 * false. onViewCreated checks the button for the stored value. Save writes the checked choice and
 * asks the host fragment to reload its content only when the value actually changed. A
 * confirmation toast is shown on every save.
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

class UiModeFragment : BaseEpgFragment() {

    private val prefs by lazy { PreferenceStore(context) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ui_mode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (prefs.getUseSmode()) {
            view.findViewById<RadioGroup>(ViewIds.rgpUiMode).check(R.id.rbSMode)
        } else {
            view.findViewById<RadioGroup>(ViewIds.rgpUiMode).check(R.id.rbQMode)
        }

        view.findViewById<Button>(ViewIds.btnSave).setOnClickListener {
            // The old value is read before the write so a change can be detected afterwards.
            val now = prefs.getUseSmode()
            prefs.setUseSmode(
                view.findViewById<RadioGroup>(ViewIds.rgpUiMode).checkedRadioButtonId == R.id.rbSMode)

            if (now != prefs.getUseSmode()) {
                // Saving the same choice again skips the reload, and a null hostFragment skips it
                // as well.
                hostFragment?.reloadContent()
            }

            createStatusToast(context!!, "INFO", "Changes Saved!", R.drawable.ic_info)
                .show()
        }
    }

    override fun isRestorable(): Boolean {
        return false
    }

}
