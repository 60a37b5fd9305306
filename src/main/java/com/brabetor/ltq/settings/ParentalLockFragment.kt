/*
 * Shows whether a parental PIN is stored in PreferenceStore and lets the user turn the lock on or
 * off, change the password, or go on to pick the locked categories. updateLockUi is the one place
 * that maps the stored PIN state to the status text and buttons. It runs once when the view is
 * built and again from each dialog callback that may change the PIN. Turning the lock off, and
 * opening the category screen, both go through the callback passed to
 * ParentalCheckDialog.newInstance.
 */
package com.brabetor.ltq.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brabetor.ltq.fragment.BaseEpgFragment
import com.brabetor.ltq.dialog.ParentalCheckDialog
import com.brabetor.ltq.dialog.PasswordChangeDialog
import com.brabetor.ltq.dialog.SetParentalFragment
import com.brabetor.ltq.data.PreferenceStore
import kotlinx.android.synthetic.main.fragment_main_parental.*
import your.solutiontv.apk.R

class ParentalLockFragment() : BaseEpgFragment() {
    /**
     * Built on first access, which happens in onViewCreated, so it reads the fragment's context at
     * that time rather than at construction.
     */
    val prefs by lazy { PreferenceStore(context) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_main_parental, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before any listener is set, so a recreated view starts with labels and enabled
        // buttons that match the stored PIN.
        updateLockUi()
        btnChangeStatus.setOnClickListener {
            if (prefs.hasParentalPin()) {
                val parentalCheckDialog =
                    ParentalCheckDialog.newInstance {
                        // Stores an empty PIN, then refreshes so the buttons follow whatever
                        // hasParentalPin now reports.
                        prefs.setParentalPin("")
                        updateLockUi()
                    }

                parentalCheckDialog.show(childFragmentManager, null)
            } else {
                // This callback only refreshes the UI; writing the new PIN is left to
                // SetParentalFragment.
                val dialog = SetParentalFragment.newInstance {
                    updateLockUi()
                }
                dialog.show(childFragmentManager, null)
            }
        }
        btnChangePass.setOnClickListener {
            // Reachable only while a PIN exists, because updateLockUi disables this button
            // otherwise.
            var dialog = PasswordChangeDialog()
            dialog.show(childFragmentManager, null)
        }
        btnSelect.setOnClickListener {
            val dialog =
                ParentalCheckDialog.newInstance {
                    // If there is no host fragment, the check still runs but no screen is opened.
                    getHostFragment()?.showFragment(ParentalTabsFragment())
                }
            dialog.show(childFragmentManager, null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Call this after every change to the stored PIN, or the buttons will stay enabled or disabled
     * for the old state.
     */
    private fun updateLockUi() {
        if (prefs.hasParentalPin()) {
            btnChangeStatus.text = "Deactivate"
            txtLockStatus.text = "Parental lock is activated"
            btnSelect.isEnabled = true
            btnChangePass.isEnabled = true
        } else {
            btnChangeStatus.text = "Activate"
            txtLockStatus.text = "Parental lock is deactivated"
            btnSelect.isEnabled = false
            btnChangePass.isEnabled = false
        }
    }
}
