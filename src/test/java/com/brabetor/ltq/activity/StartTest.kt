/*
 * Robolectric test of the launch chain with no stored user. Each activity is built from the intent
 * the previous one started, so the test follows the same route a real launch takes:
 * VideoSplashActivity to SplashActivity to LoginActivity. It ends once the login form's fields and
 * button are present.
 */
package com.brabetor.ltq.activity

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.TestEnv
import your.solutiontv.apk.R

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() = TestEnv.reset()

    @Test
    fun launcherPassesThroughSplashToLoginWithoutStoredUser() {
        val launcher = Robolectric.buildActivity(VideoSplashActivity::class.java).setup().get()
        val toSplash = shadowOf(launcher).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, toSplash.component!!.className)
        // The launcher finishes itself, so back does not return to it.
        assertEquals(true, launcher.isFinishing)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, toSplash).setup().get()
        // Without a stored user, the splash goes straight to login during setup, with no wait
        // needed.
        val toLogin = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup().get()
        assertNotNull(login.findViewById<EditText>(R.id.etUsername))
        assertNotNull(login.findViewById<EditText>(R.id.etPassword))
        assertNotNull(login.findViewById<CheckBox>(R.id.chkRemember))
        assertEquals("Login", login.findViewById<Button>(R.id.btnLogin).text.toString())
    }
}
