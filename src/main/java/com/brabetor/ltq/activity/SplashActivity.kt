package com.brabetor.ltq.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import api.ApiFactory
import api.ContentApi
import api.ContentRepository
import api.UpdateInfo
import api.XCodesApiFactory
import app.epg.AppSettings
import app.epg.isNetworkAvailable
import app.epg.runSafely
import app.model.AccountInfo
import com.brabetor.core.epg.EpgService
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.data.createStatusToast
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_splash.*
import your.solutiontv.apk.R

/**
 * Signs the stored user in to the portal, stores the account and server it answers, syncs the
 * playlist and starts the guide import as the settings ask, then opens the home screen. Without a
 * stored user, or when the portal refuses the credentials, it opens the login screen.
 */
class SplashActivity : BaseActivity() {

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val user = AppSettings.getUserInfo()
        if (user.getUsername().isEmpty() || user.getPassword().isEmpty()) {
            openLogin(null)
            return
        }
        if (!isNetworkAvailable()) {
            showStatus("No network connection")
            return
        }
        checkUpdate(user.getUsername())
        signIn(user.getUsername(), user.getPassword())
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    private fun showStatus(status: String) {
        txtSplashStatus.text = status
    }

    private fun signIn(username: String, password: String) {
        showStatus("Signing in...")
        val api = XCodesApiFactory.createXCodesApi(AppSettings.getServerUrl(), username, password)
        disposables.add(api.authenticate()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSignedIn(api, it) }, { showStatus("Cannot reach the server: ${it.message}") }))
    }

    // The portal answers a wrong username or password with auth 0 and its message
    private fun onSignedIn(api: ContentApi, account: AccountInfo) {
        val userInfo = account.userInfo
        if (userInfo == null || userInfo.getAuth() == 0) {
            openLogin(userInfo?.getMessage() ?: "Sign-in failed")
            return
        }
        AppSettings.setUserInfo(userInfo)
        account.serverInfo?.let { AppSettings.setServerInfo(it) }
        if (PreferenceStore(this).getAutoSyncPlaylist() || AppSettings.getPlaylistUpdateTime() == 0L) {
            syncPlaylist(api)
        } else {
            openHome()
        }
    }

    private fun syncPlaylist(api: ContentApi) {
        showStatus("Updating playlist...")
        ContentRepository.loadFromApi(api)
        disposables.add(ContentRepository.getSyncObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { showStatus("Playlist update failed: ${it.message}") }, {
                AppSettings.setPlaylistUpdateTime(System.currentTimeMillis())
                openHome()
            }))
    }

    private fun openHome() {
        if (PreferenceStore(this).getAutoSyncEpg()) startService(Intent(this, EpgService::class.java))
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    private fun openLogin(message: String?) {
        if (message != null) createStatusToast(this, "Sign-in failed", message, R.drawable.ic_info).show()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    // Asks the portal for a newer version; not tied to this screen, so leaving it does not cancel it
    private fun checkUpdate(username: String) {
        Observable.defer { ApiFactory.createApi(AppSettings.getServerUrl(), packageName, username, getSignatureSha1()).checkUpdate() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onUpdateInfo(it) }, { it.printStackTrace() })
    }

    // A newer version is announced; a forced one is opened for download, from its store page when
    // it comes from Google Play.
    private fun onUpdateInfo(info: UpdateInfo) {
        if (info.version <= packageManager.getPackageInfo(packageName, 0).versionCode) return
        createStatusToast(this, "UPDATE", "Version ${info.version} is available", R.drawable.ic_info).show()
        if (info.isForceUpdate) {
            val url = if (info.isGooglePlay) "https://play.google.com/store/apps/details?id=$packageName" else info.apkUrl
            runSafely({ startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) })
        }
    }
}
