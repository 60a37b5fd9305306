/*
 * Holds account details that Gson fills from JSON, mapping each @SerializedName key onto a private
 * field, and that Realm stores as a RealmObject. Callers read fields through getters, and only
 * username and password have setters.
 */
package app.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

/**
 * Stays open and defaults every parameter so Realm can subclass it and Kotlin emits a no-argument
 * constructor; enabled has no annotation, so Gson matches it by its field name.
 */
open class UserInfo(

    @SerializedName("username")
    private var username: String = "",

    @SerializedName("password")
    private var password: String = "",

    @SerializedName("message")
    private var message: String = "",

    @SerializedName("auth")
    private var auth: Int = 0,

    @SerializedName("status")
    private var status: String? = "",

    @SerializedName("exp_date")
    private var expDate: Long = 0,

    @SerializedName("is_trial")
    private var isTrial: Int = 0,

    @SerializedName("active_cons")
    private var activeCons: Int = 0,

    @SerializedName("created_at")
    private var createdAt: Long = 0,

    @SerializedName("max_connections")
    private var maxConnections: Int = 0,

    private var enabled: Boolean = false

) : RealmObject() {

    fun setUsername(value: String) {
        username = value
    }

    fun setPassword(value: String) {
        password = value
    }

    fun getUsername() = username

    fun getPassword() = password

    fun getMessage() = message

    fun getAuth() = auth

    fun getStatus() = status

    fun getExpDate() = expDate

    fun getActiveCons() = activeCons

    fun getMaxConnections() = maxConnections

    override fun toString(): String {
        return "username $username password $password auth $auth"
    }
}
