/*
 * Wraps the default SharedPreferences in typed getters and setters for remembered login, theme,
 * playback, VPN, parental-PIN and sync settings. The preferences field is nullable, so every call
 * goes through safe calls. Most getters fall back first to a resource default and then to a
 * hard-coded literal when the lookup gives null. Setters use apply(), so values are written to
 * disk in the background.
 */
package com.brabetor.ltq.data

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import your.solutiontv.apk.R

class PreferenceStore(private val context: Context?) {
    private var preferences: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * A null pair stores empty strings under both keys, which getRememberedCredentials then
     * reports as nothing remembered.
     */
    fun saveCredentials(credentials: Pair<String, String>?) {
        preferences?.edit()?.let { editor ->
            editor.putString("userRemembered", credentials?.first ?: "")
            editor.putString("passRemembered", credentials?.second ?: "")
            editor.apply()
        }
    }

    fun getRememberedCredentials(): Pair<String, String>? {
        val username = preferences?.getString("userRemembered", "").orEmpty()
        val password = preferences?.getString("passRemembered", "").orEmpty()
        // Both values must be non-blank; for example, a stored username with a blank password
        // yields null rather than a half-filled pair.
        return if (username.isNotBlank() && password.isNotBlank()) Pair(username, password) else null

    }

    /**
     * The resource string is used only when the key is absent. "blue" is returned only if the
     * whole lookup gives null, for example when nothing is stored and the context is null.
     */
    fun getDefaultTheme(): String {
        return preferences?.getString(
            "defaultTheme", context?.getString(R.string.default_theme)
        ) ?: "blue"
    }

    fun setDefaultTheme(value: String) {
        preferences?.edit()?.putString("defaultTheme", value)?.apply()
    }

    /**
     * The default chain is the stored value, then the R.bool resource, and true if the context is
     * null.
     */
    fun getAutoSyncPlaylist(): Boolean {
        return preferences?.getBoolean(
            "auto_sync_playlist",
            context?.resources?.getBoolean(R.bool.auto_sync_playlist) ?: true
        ) ?: true
    }

    fun setAutoSyncPlaylist(value: Boolean) {
        preferences?.edit()?.putBoolean("auto_sync_playlist", value)?.apply()
    }

    /**
     * The default for use_smode comes from the show_all_channels resource, so both settings read
     * the same until one of them is written.
     */
    fun getUseSmode(): Boolean {
        return preferences?.getBoolean(
            "use_smode",
            context?.resources?.getBoolean(
                R.bool.show_all_channels
            ) ?: false
        ) ?: false
    }

    fun setUseSmode(value: Boolean) {
        preferences?.edit()?.putBoolean("use_smode", value)?.apply()
    }

    fun getStreamFormat(): String {
        return preferences?.getString(
            "stream_format",
            context?.resources?.getString(R.string.stream_format)
        ) ?: "ts"
    }

    fun setStreamFormat(value: String) {
        preferences?.edit()?.putString("stream_format", value)?.apply()
    }

    /**
     * The VPN user and password default to empty strings, and orEmpty also turns a null lookup
     * into an empty string.
     */
    fun getVpnUser(): String {
        return preferences?.getString("vpn_user", "").orEmpty()
    }

    fun setVpnUser(value: String) {
        preferences?.edit()?.putString("vpn_user", value)?.apply()
    }

    fun getVpnPassword(): String {
        return preferences?.getString("vpn_pass", "").orEmpty()
    }

    fun setVpnPassword(value: String) {
        preferences?.edit()?.putString("vpn_pass", value)?.apply()
    }

    /**
     * Without a stored value, the server defaults to "1".
     */
    fun getVpnServer(): String {
        return preferences?.getString("vpn_server", "1") ?: "1"
    }

    fun setVpnServer(value: String) {
        preferences?.edit()?.putString("vpn_server", value)?.apply()
    }

    /**
     * A PIN counts as set when the stored value is not blank, or the resource default if nothing
     * is stored. A blank resource default therefore means no PIN until setParentalPin stores one.
     */
    fun hasParentalPin(): Boolean =
        preferences?.getString(
            "parental_pin", context?.getString(R.string.parental_pin)
        )?.isNotBlank() ?: false

    fun setParentalPin(password: String) {
        preferences?.edit()?.putString("parental_pin", password)?.apply()
    }

    /**
     * Compares, ignoring case, against the same stored-or-resource PIN. If both lookups give null,
     * equals on the null receiver returns false for any input.
     */
    fun isValidParentalPin(password: String): Boolean {
        val pin = preferences?.getString(
            "parental_pin", context?.getString(R.string.parental_pin)
        )
        return pin.equals(password, ignoreCase = true)
    }

    fun getAutoSyncEpg(): Boolean {
        return preferences?.getBoolean(
            "auto_sync_epg",
            context?.resources?.getBoolean(R.bool.auto_sync_epg) ?: true
        ) ?: true
    }

    fun setAutoSyncEpg(value: Boolean) {
        preferences?.edit()?.putBoolean("auto_sync_epg", value)?.apply()
    }

    fun getShowAllChannels(): Boolean {
        return preferences?.getBoolean(
            "show_all_channels",
            context?.resources?.getBoolean(R.bool.show_all_channels) ?: false
        ) ?: false
    }

    fun setShowAllChannels(value: Boolean) {
        preferences?.edit()?.putBoolean("show_all_channels", value)?.apply()
    }

    /**
     * The player name and decoder settings have only literal defaults, with no resource fallback.
     */
    fun getPlayerName(): String {
        return preferences?.getString("playerName", "Default") ?: "Default"
    }

    fun setPlayerName(playerName: String) {
        preferences?.edit()?.putString("playerName", playerName)?.apply()
    }

    fun getPlayerSettings(): String {
        return preferences?.getString("playerSettings", "HardDecoder") ?: "HardDecoder"
    }

    fun setPlayerSettings(playerSettings: String) {
        preferences?.edit()?.putString("playerSettings", playerSettings)?.apply()
    }

    /**
     * time_format must be written with putInt, because a value of another type under this key
     * makes getInt throw. With nothing stored and no context, it falls back to 12.
     */
    fun getTimeFormat(): Int =
        preferences?.getInt(
            "time_format", context?.resources?.getInteger(R.integer.time_format) ?: 12
        ) ?: 12

    fun setTimeFormat(value: Int) {
        preferences?.edit()?.putInt("time_format", value)?.apply()
    }

    fun getAutoStart(): Boolean =
        preferences?.getBoolean(
            "auto_start", context?.resources?.getBoolean(R.bool.auto_start) ?: false
        ) ?: false

    fun setAutoStart(value: Boolean) {
        preferences?.edit()?.putBoolean("auto_start", value)?.apply()
    }
}
