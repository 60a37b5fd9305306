/*
 * A Robolectric test of the Recording Path setting: the page shows the current folder and asks for
 * storage permission before a folder can be chosen. It then stores the folder picked in the folder
 * dialog. A Shows folder is created under the default path first, so the chooser has one entry
 * besides the parent entry. The permission reply is fed back by hand through the activity's result
 * dispatch, first denied and then granted.
 */
package com.brabetor.ltq.settings

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.epg.AppSettings
import com.brabetor.ltq.activity.HomeScreen
import com.brabetor.ltq.utils.StorageUtils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import testing.TestEnv
import your.solutiontv.apk.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class RecordingPathTest {

    @Before
    fun setUp() {
        TestEnv.reset()
        TestEnv.loadAll("Active")
    }

    @Test
    fun recordingPathShowsTheFolderAndStoresTheOneChosenOnceStorageIsAllowed() {
        val shows = File(StorageUtils.defaultRecordingPath, "Shows").apply { mkdirs() }
        val home = HomeScreen()
        val page = home.openSettings("Recording Path")
        val path = page.requireView().findViewById<TextView>(R.id.txtCurrentPath)
        assertEquals(StorageUtils.defaultRecordingPath, path.text.toString())

        // Asked for storage, as the system answers: denied, then allowed.
        fun answer(result: Int) {
            // Each answer clicks Change Path again, so every round makes a new permission request.
            click(page, R.id.btnChangePath)
            val asked = shadowOf(home.activity).lastRequestedPermission
            // Granting in the shadow application before replying keeps later permission checks in
            // line with a granted reply.
            if (result == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
            // The reply carries the requested permission names and a result array of the same
            // length, with every entry set to result. It is dispatched under the
            // requestPermissions result key with the request's own code.
            val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.requestedPermissions.size) { result })
            shadowOf(home.activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, answer)
            TestEnv.waitUntil { true }
        }
        answer(PackageManager.PERMISSION_DENIED)
        assertEquals("You can not use recording feature without these permissions", HomeScreen.toast())
        answer(PackageManager.PERMISSION_GRANTED)

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Finds the first ListView under the dialog's window, depth first.
        fun listIn(view: View): ListView? = view as? ListView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { listIn(group.getChildAt(it)) } }
        val folders = listIn(dialog.window!!.decorView)!!
        // Row 0 is the parent entry, so item 1 is Shows. Clicking it and then the positive button
        // stores its path, which the page then shows.
        assertEquals(listOf("..", "Shows"), (0 until folders.count).map { "${folders.adapter.getItem(it)}" })
        folders.performItemClick(null, 1, 1)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestEnv.waitUntil { true }
        assertEquals(shows.path, AppSettings.getRecordingPath())
        assertEquals(shows.path, path.text.toString())
    }
}
