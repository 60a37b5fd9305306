/*
 * Robolectric tests that drive the settings pages through HomeScreen as a user would, then check
 * what each page shows and what it stores. Every test starts from TestEnv.reset and a sign-in with
 * status "Active", so pages open on the defaults of an empty Realm store. The first test changes
 * one value per page, saves it, and reopens each page from the same settings list to see the
 * change kept. The second picks a theme and checks that the activity is rebuilt in it. The third
 * runs BootReceiver with the auto-start preference off and then on.
 */
package com.brabetor.ltq.settings

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brabetor.ltq.activity.BootReceiver
import com.brabetor.ltq.activity.HomeScreen
import com.brabetor.ltq.activity.VideoSplashActivity
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.dialog.StreamFormatDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.TestEnv
import your.solutiontv.apk.R

/**
 * The xlarge-land qualifiers resolve resources as for a large landscape screen, so the tests get
 * the layouts and settings list that such a device gets.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class SettingsPagesTest {

    /**
     * The Robolectric application. The tests use its package manager to add VLC and to query
     * receivers, and its shadow to catch activities that get started.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The reset must come first: it empties the store and points AppSettings at the portal
        // that signIn then authenticates against.
        TestEnv.reset()
        TestEnv.signIn("Active")
    }

    /**
     * Returns the id of the checked button in the group, or -1 when RadioGroup has none checked.
     */
    private fun checked(page: Fragment, group: Int) = page.requireView().findViewById<RadioGroup>(group).checkedRadioButtonId

    /**
     * Asserts the "Changes Saved!" toast right after saving, so a failed save fails the test at
     * the page that caused it.
     */
    private fun choose(page: Fragment, group: Int, button: Int) {
        page.requireView().findViewById<RadioGroup>(group).check(button)
        click(page, R.id.btnSave)
        assertEquals("Changes Saved!", HomeScreen.toast())
    }

    private fun box(page: Fragment, id: Int) = page.requireView().findViewById<CheckBox>(id)

    private fun format(page: Fragment) = page.requireView().findViewById<TextView>(R.id.txtCurrentFormat).text.toString()

    @Test
    fun everyPageShowsTheStoredValueAndKeepsAChange() {
        // Makes VLC look installed as a MAIN/LAUNCHER activity before HomeScreen starts and before
        // rbVlcPlayer is chosen below.
        val vlc = ComponentName("org.videolan.vlc", "org.videolan.vlc.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(vlc)
        shadowOf(app.packageManager).addIntentFilterForActivity(vlc, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val home = HomeScreen.start()
        var page = home.openSettings("General Settings")
        // On a fresh store, auto-start is unchecked.
        assertEquals(false, box(page, R.id.chkAutoStart).isChecked)
        box(page, R.id.chkAutoStart).isChecked = true
        click(page, R.id.btnSave)
        assertEquals("Changes Saved!", HomeScreen.toast())

        // Every later page is opened from this one SettingsListFragment, including the reopening
        // pass at the end.
        val list = home.settingsList()
        page = home.open("Time Format", list)
        assertEquals(R.id.rb12Hr, checked(page, R.id.rgpTimeFormat))
        choose(page, R.id.rgpTimeFormat, R.id.rb24Hr)
        page = home.open("EPG Timeline", list)
        assertEquals(R.id.rbShowAll, checked(page, R.id.rgpEpgTimeline))
        choose(page, R.id.rgpEpgTimeline, R.id.rbShowOnlyWithEpg)
        page = home.open("Select Player", list)
        assertEquals(R.id.rbDefaultPlayer, checked(page, R.id.rgpPlayerSelection))
        choose(page, R.id.rgpPlayerSelection, R.id.rbVlcPlayer)
        page = home.open("Select Decoder", list)
        assertEquals(R.id.rbHardwareDecoder, checked(page, R.id.rgpPlayerSettings))
        choose(page, R.id.rgpPlayerSettings, R.id.rbSoftwareDecoder)
        page = home.open("Automation", list)
        // Automation is the only page whose two boxes both start checked. Only the playlist box is
        // cleared, so the final [false, true] shows that the two are stored separately. The save
        // here is not followed by a toast check.
        assertEquals(listOf(true, true), listOf(box(page, R.id.chkRefreshPlaylist).isChecked, box(page, R.id.chkRefreshEpg).isChecked))
        box(page, R.id.chkRefreshPlaylist).isChecked = false
        click(page, R.id.btnSave)
        page = home.open("Stream Format", list)
        assertEquals("MPEG(ts)", format(page))
        click(page, R.id.btnChangeFormat)
        // The dialog lives in the page's child fragment manager. After its save, the page's format
        // text changes in place without the page being reopened.
        val dialog = HomeScreen.find<StreamFormatDialog>(page.childFragmentManager)!!
        assertEquals(R.id.rbTs, checked(dialog, R.id.rgpStreamFormat))
        dialog.requireView().findViewById<RadioGroup>(R.id.rgpStreamFormat).check(R.id.rbHls)
        click(dialog, R.id.btnSave)
        assertEquals("HLS(m3u8)", format(page))
        // The Recording Path page is only checked to open as RecordingPathFragment; none of its
        // values is changed.
        assertEquals(RecordingPathFragment::class.java, home.open("Recording Path", list).javaClass)

        // Reopened, every page shows the choice made.
        assertEquals(true, box(home.open("General Settings", list), R.id.chkAutoStart).isChecked)
        assertEquals(R.id.rb24Hr, checked(home.open("Time Format", list), R.id.rgpTimeFormat))
        assertEquals(R.id.rbShowOnlyWithEpg, checked(home.open("EPG Timeline", list), R.id.rgpEpgTimeline))
        assertEquals(R.id.rbVlcPlayer, checked(home.open("Select Player", list), R.id.rgpPlayerSelection))
        assertEquals(R.id.rbSoftwareDecoder, checked(home.open("Select Decoder", list), R.id.rgpPlayerSettings))
        page = home.open("Automation", list)
        assertEquals(listOf(false, true), listOf(box(page, R.id.chkRefreshPlaylist).isChecked, box(page, R.id.chkRefreshEpg).isChecked))
        assertEquals("HLS(m3u8)", format(home.open("Stream Format", list)))
    }

    @Test
    fun aNewThemeRecreatesTheScreenInIt() {
        val home = HomeScreen.start()
        // Kept so that the wait below can tell recreation apart by reference: home.activity
        // becomes a different instance.
        val before = home.activity
        val grid = home.openSettings("Themes").requireView().findViewById<RecyclerView>(R.id.rvThemes)
        // RecyclerView binds rows only after layout, so the test waits for the holder at position
        // 1 before clicking it.
        TestEnv.waitUntil { grid.findViewHolderForAdapterPosition(1) != null }
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        TestEnv.waitUntil { home.activity !== before }
        // Position 1 is stored as "red", and colorPrimary resolved from the new activity's theme
        // is opaque red, 0xFFFF0000.
        assertEquals("red", PreferenceStore(app).getDefaultTheme())
        val colour = TypedValue()
        home.activity.theme.resolveAttribute(R.attr.colorPrimary, colour, true)
        assertEquals(0xFFFF0000.toInt(), colour.data)

        val shown = home.openSettings("Themes").requireView().findViewById<RecyclerView>(R.id.rvThemes)
        TestEnv.waitUntil { shown.findViewHolderForAdapterPosition(1) != null }
        // On the reopened grid, only position 1 shows its check image; position 0's is GONE.
        val checks = (0..1).map { shown.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.imgCheckbox).visibility }
        assertEquals(listOf(View.GONE, View.VISIBLE), checks)
    }

    @Test
    fun bootStartsTheAppOnlyWhenStartOnBootIsSet() {
        // The receiver the manifest registers for the boot broadcast, run as the system runs it.
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName)
        // This query proves that the manifest registers BootReceiver for ACTION_BOOT_COMPLETED.
        // The receiver is then called directly with the same intent.
        val names = app.packageManager.queryBroadcastReceivers(boot, 0).map { it.activityInfo.name }
        assertTrue(names.contains(BootReceiver::class.java.name))
        val receiver = BootReceiver()
        receiver.onReceive(app, boot)
        // With auto-start unset on the fresh store, the broadcast starts no activity.
        assertNull(shadowOf(app).nextStartedActivity)

        PreferenceStore(app).setAutoStart(true)
        receiver.onReceive(app, boot)
        // After setAutoStart(true), the same broadcast starts VideoSplashActivity.
        assertEquals(VideoSplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
