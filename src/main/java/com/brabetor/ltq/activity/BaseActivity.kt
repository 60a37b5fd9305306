/*
 * Base for the app's activities. It applies the stored color theme, keeps the window in immersive
 * fullscreen, and offers helpers to request permissions through PermissionManager and to hash the
 * signing certificate. Subclasses must call super.onCreate before setContentView so the theme is
 * in place before any view is inflated.
 */
package com.brabetor.ltq.activity

import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import android.view.View
import com.brabetor.ltq.data.PreferenceStore
import permissions.PermissionActivity
import permissions.PermissionManager
import java.security.MessageDigest
import your.solutiontv.apk.R

abstract class BaseActivity : PermissionActivity() {
    fun askPermissions(resultListener: PermissionManager.ResultListener, vararg permissions: String){
        PermissionManager.getInstance().requestPermissions(resultListener, *permissions)
    }

    /**
     * Hashes the first signing certificate with SHA-1 and Base64-encodes it. The trim strips the
     * newline that Base64.DEFAULT adds at the end.
     */
    fun getSignatureSha1(): String {
        val info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        val cert = info.signatures[0].toByteArray()
        val md = MessageDigest.getInstance("SHA1")
        md.update(cert)
        val entry = Base64.encodeToString(md.digest(), Base64.DEFAULT)
        return entry.trim('\n')
    }


    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // call superclass to save any view hierarchy
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val theme = PreferenceStore(this).getDefaultTheme()
        // Blue is the fallback, so a missing or unknown name still gives a valid style. For
        // example, "pink" stays AppTheme_Blue.
        var newTheme = R.style.AppTheme_Blue
        if(theme == "blue") newTheme = R.style.AppTheme_Blue
        else if(theme == "red") newTheme = R.style.AppTheme_Red
        else if(theme == "orange") newTheme = R.style.AppTheme_Orange
        else if(theme == "green") newTheme = R.style.AppTheme_Green
        else if(theme == "purple") newTheme = R.style.AppTheme_Purple
        else if(theme == "black") newTheme = R.style.AppTheme_Black
        else if(theme == "gray") newTheme = R.style.AppTheme_Gray
        // Must run before any layout is inflated, or the views keep the manifest theme.
        setTheme(newTheme)


        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = uiOptions
        // When the system shows the bars again, the fullscreen bit is cleared, for example after a
        // user swipe. The listener then reapplies the same flags to hide them once more.
        decorView.setOnSystemUiVisibilityChangeListener({ visibility ->
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {

                decorView.systemUiVisibility = uiOptions

            }
        })
    }
}
