/*
 * Settings screen with a single auto-start checkbox. When the view is created, the stored flag is
 * copied into the box. Save copies the box's state back and confirms with a toast.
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

class GeneralSettingsFragment : BaseEpgFragment() {

    val prefs by lazy { PreferenceStore(context) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_general_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CheckBox>(ViewIds.chkAutoStart).isChecked = prefs.getAutoStart()

        requireView().findViewById<Button>(ViewIds.btnSave).setOnClickListener {
            // The box is read at click time, so the latest toggle is the value saved.
            prefs.setAutoStart(requireView().findViewById<CheckBox>(ViewIds.chkAutoStart).isChecked)
            createStatusToast(context!!,"INFO","Changes Saved!",R.drawable.ic_info).show()

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
