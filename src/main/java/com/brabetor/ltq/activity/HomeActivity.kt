package com.brabetor.ltq.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import api.ContentRepository
import api.XCodesApiFactory
import app.epg.AppSettings
import com.brabetor.core.epg.EpgService
import com.brabetor.ltq.apps.MainMenuFragment
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.data.createStatusToast
import com.brabetor.ltq.dialog.PlaylistDialogFragment
import com.brabetor.ltq.fragment.BaseFragment
import com.brabetor.ltq.fragment.HostFragment
import com.mradzinski.caster.Caster
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import vpn.VpnClient
import your.solutiontv.apk.R

/**
 * The home screen: hosts the main menu and every screen opened from it, hands keys and Back to the
 * shown screen, syncs the playlist and guide, and keeps the Smart Switch (VPN) connection.
 */
class HomeActivity : BaseActivity() {

    val prefs by lazy { PreferenceStore(this) }

    var caster: Caster? = null
        private set

    private var syncDisposable: Disposable? = null

    /** The error of the last failed sync and how to run that sync again; null once a sync succeeds. */
    private var syncError: Throwable? = null
    private var retryAction: (() -> Unit)? = null

    val isSmodeEnabled: Boolean
        get() = prefs.getUseSmode()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        caster = Caster.create(this)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, MainMenuFragment()).commit()
        }
    }

    override fun onResume() {
        super.onResume()
        notifyStatus("")
    }

    override fun onDestroy() {
        syncDisposable?.dispose()
        super.onDestroy()
    }

    private fun shownFragment(): BaseFragment? =
        supportFragmentManager.findFragmentById(R.id.container) as? BaseFragment

    /** Shows [fragment] as the whole screen, keeping the shown one on the back stack. */
    fun showFragment(fragment: BaseFragment, vararg sharedElements: Pair<View, String>) {
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
        sharedElements.forEach { (element, name) -> transaction.addSharedElement(element, name) }
        transaction.addToBackStack(null).commit()
    }

    // ---- keys ----

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (shownFragment()?.handleKeyDown(keyCode, event) == true) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (shownFragment()?.handleKeyUp(keyCode, event) == true) return true
        return super.onKeyUp(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        if (shownFragment()?.handleKeyLongPress(keyCode, event) == true) return true
        return super.onKeyLongPress(keyCode, event)
    }

    override fun onBackPressed() {
        if (shownFragment()?.handleBackPressed() == true) return
        super.onBackPressed()
    }

    // ---- messages ----

    /** Shows [message] over the screen until refreshHome is called. */
    fun showMessage(message: String) {
        findViewById<TextView>(R.id.homeMessage).text = message
        findViewById<View>(R.id.homeProgress).visibility = View.VISIBLE
    }

    /** Takes the message down and lets the shown screens read their state again. */
    fun refreshHome() {
        findViewById<View>(R.id.homeProgress).visibility = View.GONE
        notifyStatus("")
    }

    /** Tells the shown screen and the screens nested in it that the status changed. */
    private fun notifyStatus(status: String) {
        var fragment: BaseFragment? = shownFragment()
        while (fragment != null) {
            if (fragment.view != null) fragment.updateStatus(status)
            fragment = (fragment as? HostFragment)?.getCurrentFragment() as? BaseFragment
        }
    }

    // ---- sync ----

    /** Syncs the playlist from the portal; unless [force] is set, not while a sync is still running. */
    fun updatePlaylist(force: Boolean) {
        if (!force && syncDisposable?.isDisposed == false) return
        val user = AppSettings.getUserInfo()
        ContentRepository.loadFromApi(
            XCodesApiFactory.createXCodesApi(AppSettings.getServerUrl(), user.getUsername(), user.getPassword())
        )
        showMessage("Updating playlist...")
        syncDisposable?.dispose()
        syncDisposable = ContentRepository.getSyncObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { error ->
                error.printStackTrace()
                syncError = error
                retryAction = { updatePlaylist(true) }
                refreshHome()
            }, {
                syncError = null
                retryAction = null
                AppSettings.setPlaylistUpdateTime(System.currentTimeMillis())
                refreshHome()
            })
    }

    /** Starts the guide import; unless [force] is set, not while an import is still running. */
    fun updateEpg(force: Boolean) {
        if (!force && EpgService.isRunning) return
        startService(Intent(this, EpgService::class.java))
    }

    /** Count of error screens a failed sync left to show; the menu shows one while it is above 0. */
    fun activeScreenCount(): Int = if (syncError != null) 1 else 0

    fun getErrorTitle(): String? = syncError?.let { "Sync Failed" }

    fun getErrorMessage(): String? = syncError?.let { it.message ?: it.toString() }

    fun getRetryCount(): Int = if (retryAction != null) 1 else 0

    fun retry() {
        val action = retryAction ?: return
        syncError = null
        retryAction = null
        action()
    }

    // ---- Smart Switch (VPN) ----

    fun isVpnConnected(): Boolean = VpnClient.getInstance().isConnected

    /** Connects with the stored Smart Switch account, or disconnects when connected. */
    fun toggleVpn() {
        val vpn = VpnClient.getInstance()
        if (vpn.isConnected) {
            vpn.disconnect()
        } else if (prefs.getVpnUser().isBlank() || prefs.getVpnPassword().isBlank()) {
            PlaylistDialogFragment().show(supportFragmentManager, null)
            return
        } else {
            vpn.connect(prefs.getVpnUser(), prefs.getVpnPassword(), prefs.getVpnServer())
        }
        createStatusToast(this, "INFO", if (vpn.isConnected) "VPN Connected" else "VPN Disconnected", R.drawable.ic_info).show()
        notifyStatus("")
    }

    /** Loads the playlist through Smart Switch: connects first when it is not connected. */
    fun loadPlaylist() {
        if (!isVpnConnected()) toggleVpn()
        if (isVpnConnected()) updatePlaylist(true)
    }

    // ---- account and app ----

    fun appSignature(): String? = getSignatureSha1()

    /** Clears the stored content and account and goes back to the login screen. */
    fun logout() {
        syncDisposable?.dispose()
        ContentRepository.clearAllData()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    fun exitApp() {
        finish()
    }
}
