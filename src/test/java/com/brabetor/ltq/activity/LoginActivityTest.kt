/*
 * Robolectric tests of LoginActivity's form: validation of empty fields, storing the signed-in
 * user, remember-me persistence and the register button. Each test builds fresh activities with
 * login() and fills them through the fill extension. The settings stores outlive a single
 * activity, so a later instance sees what an earlier one saved.
 */
package com.brabetor.ltq.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import app.epg.AppSettings
import com.brabetor.ltq.data.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.TestEnv
import your.solutiontv.apk.R

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() = TestEnv.reset()

    /**
     * setup() runs the activity through create, start and resume. Every call yields a new instance
     * that reads the same stored preferences.
     */
    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * The fields are set before the click, so the Login handler validates exactly these values.
     */
    private fun LoginActivity.fill(user: String, password: String, remember: Boolean) {
        findViewById<EditText>(R.id.etUsername).setText(user)
        findViewById<EditText>(R.id.etPassword).setText(password)
        findViewById<CheckBox>(R.id.chkRemember).isChecked = remember
        findViewById<Button>(R.id.btnLogin).performClick()
    }

    @Test
    fun signInStoresTheUserAndOpensSplash() {
        val login = login()
        login.fill(TestEnv.USER, TestEnv.PASSWORD, remember = false)
        assertEquals(SplashActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)
        val user = AppSettings.getUserInfo()
        assertEquals(TestEnv.USER, user.getUsername())
        assertEquals(TestEnv.PASSWORD, user.getPassword())
    }

    @Test
    fun emptyFieldsShowTheirErrorAndGoNoFurther() {
        val login = login()
        // With both fields empty, only the username error appears and the password keeps none.
        // Filling the username then brings up the password error, and the sign-in still starts
        // nothing and stores no username.
        login.fill("", "", remember = false)
        assertEquals("Please enter username", login.findViewById<EditText>(R.id.etUsername).error.toString())
        assertNull(login.findViewById<EditText>(R.id.etPassword).error)
        login.fill(TestEnv.USER, "", remember = false)
        assertEquals("Please enter password", login.findViewById<EditText>(R.id.etPassword).error.toString())
        assertNull(shadowOf(login).nextStartedActivity)
        assertEquals("", AppSettings.getUserInfo().getUsername())
    }

    @Test
    fun rememberMeStoresTheCredentialsAndUncheckedClearsThem() {
        // Checking Remember makes the next instance come up prefilled. Signing in again unchecked
        // clears the remembered pair, so getRememberedCredentials returns null and a third
        // instance starts empty.
        login().fill(TestEnv.USER, TestEnv.PASSWORD, remember = true)
        val again = login()
        assertEquals(TestEnv.USER, again.findViewById<EditText>(R.id.etUsername).text.toString())
        assertEquals(TestEnv.PASSWORD, again.findViewById<EditText>(R.id.etPassword).text.toString())
        again.fill(TestEnv.USER, TestEnv.PASSWORD, remember = false)
        assertNull(PreferenceStore(again).getRememberedCredentials())
        assertEquals("", login().findViewById<EditText>(R.id.etUsername).text.toString())
    }

    @Test
    fun registerButtonOpensThePortalsPage() {
        val login = login()
        val register = login.findViewById<Button>(R.id.btnRegister)
        // The register button must be visible. Clicking it sends an ACTION_VIEW intent carrying
        // the portal's page address.
        assertEquals(View.VISIBLE, register.visibility)
        register.performClick()
        val open = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("http://www.register-portal.example", open.dataString)
    }
}
