/*
 * Keeps app configuration in two stores: ServerInfo and UserInfo each live as a single row in the
 * default Realm, while update timestamps, the server URL and the recording path live in the
 * default SharedPreferences. Each Realm setter deletes all stored rows of its type and copies the
 * new object in within one transaction. Each Realm getter returns a detached copy of the first
 * row, or a new default object. init must run before the preference accessors do anything.
 */
package app.epg

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import app.model.ServerInfo
import app.model.UserInfo
import io.realm.Realm

object AppSettings {
    /**
     * Stays null until init; every preference accessor goes through ?., so before init the getters
     * fall back to 0, null or the default URL and the setters write nothing.
     */
    private var sharedPref: SharedPreferences? = null
    fun setServerInfo(serverInfo: ServerInfo) {
        Realm.getDefaultInstance().use {
            // use closes the realm instance even if the transaction throws, and executeTransaction
            // cancels the delete-then-copy on failure.
            it.executeTransaction(ServerInfoTransaction(serverInfo))
        }
    }

    val serverInfo: ServerInfo
        get() { // Read an unmanaged copy so the realm can be closed after reading
            var copy: ServerInfo? = null
            Realm.getDefaultInstance().use {
                val serverInfo: ServerInfo? = it.where(ServerInfo::class.java).findFirst()
                serverInfo?.let { info -> copy = info.realm.copyFromRealm(info) }
            }
            // When no row is stored, a fresh default ServerInfo is returned, so callers never get
            // null.
            return copy ?: ServerInfo()
        }

    fun getEpgUpdateTime(): Long = sharedPref?.getLong("epg_update_time", 0) ?: 0

    fun setEpgUpdateTime(milliseconds: Long) {
        sharedPref?.edit()?.apply {
            putLong("epg_update_time", milliseconds)
            // commit writes synchronously, and its success flag is ignored.
            commit()
        }
    }

    fun init(context: Context) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun getUserInfo(): UserInfo { // Read an unmanaged copy so the realm can be closed after reading
        var copy : UserInfo? = null
        Realm.getDefaultInstance().use {
            val userInfo: UserInfo? = it.where(UserInfo::class.java).findFirst()
            userInfo?.let { info -> copy = info.realm.copyFromRealm(info) }
        }
        return copy ?: UserInfo()
    }

    fun setUserInfo(userInfo: UserInfo) {
        Realm.getDefaultInstance().use {
            it.executeTransaction(UserInfoTransaction(userInfo))
        }
    }

    fun setPlaylistUpdateTime(milliseconds: Long) {
        sharedPref?.edit()?.apply {
            putLong("playlist_update_time", milliseconds)
            commit()
        }
    }

    fun getPlaylistUpdateTime(): Long = sharedPref?.getLong("playlist_update_time", 0) ?: 0

    fun setServerUrl(url: String) {
        sharedPref?.edit()?.apply {
            putString("server_url", url)
            commit()
        }
    }

    /**
     * The portal every API call goes to; a blank or missing setting gives the placeholder address.
     */
    fun getServerUrl(): String = sharedPref?.getString("server_url", null)?.takeUnless { it.isBlank() } ?: "http://www.portal.example/"

    fun getRecordingPath(): String? = sharedPref?.getString("recordingPath", null)

    fun setRecordingPath(path: String?) {
        sharedPref?.edit()?.apply {
            // Passing null removes the key, so getRecordingPath returns null afterwards.
            putString("recordingPath", path)
            commit()
        }
    }

    private class UserInfoTransaction(private val userInfo: UserInfo) :
        Realm.Transaction {
        override fun execute(realm: Realm) {
            realm.apply { // Clear the stored user info before saving the new one
                delete(UserInfo::class.java)
                copyToRealm(userInfo)
            }
        }
    }

    private class ServerInfoTransaction(private val serverInfo: ServerInfo) :
        Realm.Transaction {
        override fun execute(realm: Realm) {
            realm.apply { // Clear the stored server info before saving the new one
                delete(ServerInfo::class.java)
                copyToRealm(serverInfo)
            }
        }
    }
}
