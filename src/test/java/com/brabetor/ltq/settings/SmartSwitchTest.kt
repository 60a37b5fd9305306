/*
 * Robolectric tests of the Smart Switch page, of the VPN header button, and of the UI Mode choice
 * that hides Smart Switch. Each test starts from an empty store, a disconnected VpnClient, an
 * "Active" sign-in and a started HomeScreen. The configure helper drives PlaylistDialogFragment:
 * an empty username must be refused with a field error before the filled-in account saves. The VPN
 * state is read from the button's PorterDuff tint, green while connected and white once
 * disconnected.
 */
package com.brabetor.ltq.settings

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import app.model.Channel
import com.brabetor.ltq.activity.HomeScreen
import com.brabetor.ltq.dialog.PlaylistDialogFragment
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.TestEnv
import vpn.VpnClient
import your.solutiontv.apk.R

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class SmartSwitchTest {

    private lateinit var home: HomeScreen

    @Before
    fun setUp() {
        TestEnv.reset()
        // VpnClient is a single shared instance, so a connection left over from another test would
        // otherwise show up here as connected.
        VpnClient.getInstance().disconnect()
        TestEnv.signIn("Active")
        home = HomeScreen.start()
    }

    /**
     * The colour filter on the header's VPN ImageView, compared by equality with a
     * PorterDuffColorFilter built in the test.
     */
    private fun vpnTint() = (home.headerButton("VPN") as ImageView).colorFilter

    /** Fills in and saves the Smart Switch account in the dialog that [host] shows. */
    private fun configure(host: Fragment) {
        // The dialog is shown in host's child fragment manager, so host must be the fragment whose
        // button opened it: the page, or home.menu for the header button.
        val dialog = HomeScreen.find<PlaylistDialogFragment>(host.childFragmentManager)!!
        // The empty username is saved first, so the check below proves that validation blocks the
        // save and sets the field's error.
        dialog.requireView().findViewById<EditText>(R.id.etUsername).setText("")
        click(dialog, R.id.btnSave)
        assertEquals("You must enter username", dialog.requireView().findViewById<EditText>(R.id.etUsername).error)
        dialog.requireView().findViewById<EditText>(R.id.etUsername).setText("vpnuser")
        dialog.requireView().findViewById<EditText>(R.id.etPassword).setText("vpnpass")
        click(dialog, R.id.btnSave)
        assertEquals("All Changes Saved", HomeScreen.toast())
    }

    @Test
    fun smartSwitchConnectsAndTheVpnButtonShowsIt() {
        val page = home.openSettings("Smart Switch")
        // Before any account is set, the page reads disconnected and its button is labelled
        // Connect.
        assertEquals(listOf("Smart Switch", "VPN Disconnected", "Connect", "Configure"), HomeScreen.texts(page.view))
        click(page, R.id.btnConfigure)
        configure(page)

        click(page, R.id.btnConnect)
        assertEquals("VPN Connected", HomeScreen.toast())
        assertEquals(listOf("Smart Switch", "VPN Connected", "Disconnect", "Configure"), HomeScreen.texts(page.view))
        assertEquals(PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP), vpnTint())

        // btnConnect toggles: the same button now disconnects, and the tint goes back to white.
        click(page, R.id.btnConnect)
        assertEquals("VPN Disconnected", HomeScreen.toast())
        assertEquals(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP), vpnTint())
    }

    @Test
    fun vpnButtonAsksForTheAccountThenLoadsThePlaylistThroughSmartSwitch() {
        // With no account saved, the first tap opens the account dialog. The second tap connects,
        // and the test waits until Realm holds Channel rows from the playlist load.
        home.headerButton("VPN").performClick()
        TestEnv.waitUntil { true }
        configure(home.menu)

        home.headerButton("VPN").performClick()
        TestEnv.waitUntil { Realm.getDefaultInstance().use { it.where(Channel::class.java).count() > 0 } }
        assertTrue(VpnClient.getInstance().isConnected)
        assertEquals(PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP), vpnTint())
    }

    @Test
    fun qModeHidesSmartSwitchFromTheSettings() {
        val page = home.openSettings("UI Mode")
        assertTrue(HomeScreen.texts(home.settingsList().view).contains("Smart Switch"))
        page.requireView().findViewById<RadioGroup>(R.id.rgpUiMode).check(R.id.rbQMode)
        click(page, R.id.btnSave)
        // Saving rbQMode drops Smart Switch from the open list, and reopening My Settings keeps it
        // hidden.
        TestEnv.waitUntil { !HomeScreen.texts(home.settingsList().view).contains("Smart Switch") }
        assertFalse(HomeScreen.texts(home.open("My Settings").view).contains("Smart Switch"))
    }
}
