/*
 * Shows the current recording folder and lets the user change it through a chooser dialog, but
 * only once both external storage permissions are held. The path label is read on view creation
 * and again each time the chooser calls back. If a permission is missing, the button asks for both
 * under request code 100, and the result handler either opens the same chooser or shows an info
 * toast.
 */
package com.brabetor.ltq.settings

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.epg.AppSettings
import com.brabetor.ltq.ViewIds
import com.brabetor.ltq.utils.StorageUtils
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.data.createStatusToast
import com.brabetor.ltq.dialog.ChooserDialogs
import com.brabetor.ltq.fragment.BaseEpgFragment
import your.solutiontv.apk.R

class RecordingPathFragment : BaseEpgFragment() {

    private val prefs by lazy { PreferenceStore(context) }

    /**
     * Uses requireView, so it only works after onCreateView has returned; when no path has been
     * saved, the storage default is shown instead.
     */
    private fun updatePathText() {
        val pathView = requireView().findViewById<TextView>(ViewIds.txtCurrentPath)
        pathView.text = AppSettings.getRecordingPath() ?: StorageUtils.defaultRecordingPath
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recording_path, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updatePathText()

        val changeBtn = requireView().findViewById<Button>(ViewIds.btnChangePath)
        changeBtn.setOnClickListener {
            // Read and write must both be granted before the chooser opens.
            if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

                // The callback re-reads the saved path so the label shows whatever the chooser
                // stored.
                val dialog = ChooserDialogs.create { updatePathText() }
                dialog.show(childFragmentManager, null)

            } else {
                // The order of this array sets the order of the results: grantResults[0] is write
                // and grantResults[1] is read. The code 100 must match the branch in
                // onRequestPermissionsResult.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    100
                )
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            100 -> {
                // The chooser opens only when both results are granted; any denial, or an empty
                // result from a cancelled request, shows the toast.
                if (grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    val dialog = ChooserDialogs.create { updatePathText() }
                    dialog.show(childFragmentManager, null)
                } else {
                    // Permission denied
                    createStatusToast(
                        context!!,
                        "INFO",
                        "You can not use recording feature without these permissions",
                        R.drawable.ic_info
                    ).show()
                }
                return
            }
        }
    }
}
