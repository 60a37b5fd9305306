/*
 * Login screen. It prefills remembered credentials and checks that both fields are non-empty. It
 * then stores or clears the remembered pair according to the checkbox, passes the entered UserInfo
 * to AppSettings and opens SplashActivity.
 */
package com.brabetor.ltq.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.data.invisible
import app.epg.AppSettings
import app.epg.isValidUrl
import app.model.UserInfo
import kotlinx.android.synthetic.main.activity_login.*
import your.solutiontv.apk.R

class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        txtVersion.text = "Version  (98) "

        // The register button is hidden unless the URL passes isValidUrl. Otherwise it opens that
        // URL in an external viewer.
        if(!"http://www.register-portal.example".isValidUrl) btnRegister.invisible()
        else btnRegister.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.register-portal.example")))
        }


        // When nothing is remembered this returns null and both fields stay empty.
        PreferenceStore(this).getRememberedCredentials()?.let {
            etUsername.setText(it.first)
            etPassword.setText(it.second)
        }

        btnLogin.setOnClickListener{
            if (etUsername.text.toString().isEmpty()) {
                etUsername.error = "Please enter username"
                return@setOnClickListener
            }
            if (etPassword.text.toString().isEmpty()) {
                etPassword.error = "Please enter password"
                return@setOnClickListener
            }

            val userInfo = UserInfo().apply {
                setUsername(etUsername.text.toString())
                setPassword(etPassword.text.toString())
            }
            // With the box unchecked, any earlier pair is overwritten with empty strings rather
            // than kept.
            if(chkRemember.isChecked) PreferenceStore(this).saveCredentials(Pair(userInfo.getUsername()!!, userInfo.getPassword()!!)) else PreferenceStore(this).saveCredentials(Pair("", ""))
            AppSettings.setUserInfo(userInfo)
            startActivity(Intent(this, SplashActivity::class.java))
            // Finishing removes login from the back stack, so back from the splash does not return
            // here.
            finish()
        }
    }

}
