/*
 * Opens the Select Player settings page, chooses an external player that is not installed and
 * saves, then checks the install prompt that appears in the page's child fragment manager. Cancel
 * (button2) dismisses the prompt. Saving again and choosing Install (button1) starts a view intent
 * for the player's store page and also dismisses the prompt.
 */
package com.brabetor.ltq.dialog

import android.content.Intent
import android.widget.RadioGroup
import com.brabetor.ltq.activity.HomeScreen
import com.brabetor.ltq.settings.click
import com.brabetor.ltq.settings.openSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.TestEnv
import your.solutiontv.apk.R

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
class MessageDialogTest {

    @Before
    fun setUp() = TestEnv.reset()

    @Test
    fun missingPlayerIsOfferedForInstallAndCancelCloses() {
        TestEnv.signIn("Active")
        val home = HomeScreen.start()
        val page = home.openSettings("Select Player")
        page.requireView().findViewById<RadioGroup>(R.id.rgpPlayerSelection).check(R.id.rbVlcPlayer)
        click(page, R.id.btnSave)
        var dialog = HomeScreen.find<MessageDialogFragment>(page.childFragmentManager)!!
        assertEquals(
            listOf("Install VLC Player", "VLC Player not installed on your device. \nDo you want to install VLC Player?", "Install", "Cancel"),
            HomeScreen.texts(dialog.requireView())
        )
        click(dialog, R.id.button2)
        assertNull(HomeScreen.find<MessageDialogFragment>(page.childFragmentManager))

        click(page, R.id.btnSave)
        dialog = HomeScreen.find<MessageDialogFragment>(page.childFragmentManager)!!
        click(dialog, R.id.button1)
        // The intent is taken from the activity's shadow and must open the store details page for
        // the player's package.
        val started = shadowOf(home.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://play.google.com/store/apps/details?id=org.videolan.vlc", started.dataString)
        assertNull(HomeScreen.find<MessageDialogFragment>(page.childFragmentManager))
    }
}
