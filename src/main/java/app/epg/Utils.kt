/*
 * Top-level helpers for time, Joda date formatting, exception-swallowing calls, Realm updates, MD5
 * hashing, URL checks, connectivity and theme attributes.
 */
package app.epg

import android.content.Context
import android.net.ConnectivityManager
import android.util.TypedValue
import io.realm.Realm
import io.realm.RealmObject
import okhttp3.HttpUrl
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import org.joda.time.format.DateTimeFormat

fun currentTimeMillis(): Long = System.currentTimeMillis()

fun Long.formatDate(pattern: String): String {
    val formatter = DateTimeFormat.forPattern(pattern)
    return formatter.print(this)
}

inline fun <T> runSafely(
    tryBlock: () -> T?, noinline errorBlock: ((Throwable) -> T?)? = null,
    noinline finallyBlock: (() -> Unit)? = null
): T? {
    var result: T? = null
    try {
        result = tryBlock.invoke()
    } catch (e: Throwable) {
        e.printStackTrace()
        result = errorBlock?.invoke(e)
    } finally {
        finallyBlock?.invoke()
    }

    return result
}

inline fun RealmObject.updateMe(crossinline updateBlock: (Realm, RealmObject) -> Unit) {
    Realm.getDefaultInstance().use {
        // The receiver is passed to the block as is; executeTransaction commits when the block
        // returns and cancels if it throws.
        it.executeTransaction { realm -> updateBlock(realm, this) }
    }
}

fun String.md5(): String? {
    try {
        // Create MD5 Hash
        val digest: MessageDigest = MessageDigest.getInstance("MD5")
        val bytes = toByteArray()
        digest.update(bytes, 0, bytes.size)
        val messageDigest: ByteArray = digest.digest()

        // Create Hex String
        val messageDigestInt = BigInteger(1, messageDigest)
        // Sign 1 keeps the value non-negative and %032x pads with zeros, so the result is always
        // 32 hex digits even when the digest begins with zero bytes.
        return String.format("%1$032x", messageDigestInt)
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }

    return null
}

val String.isValidUrl: Boolean get() = HttpUrl.parse(this) != null

fun millisToSeconds(millis: Long): Long = TimeUnit.MILLISECONDS.toSeconds(millis)

fun Context.isNetworkAvailable(): Boolean {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = cm.activeNetworkInfo

    return activeNetwork != null && activeNetwork.isConnected
}

fun Context.getThemedAttribute(attributeId: Int): Int {
    val typedValue: TypedValue = TypedValue()
    theme.resolveAttribute(attributeId, typedValue, true)
    return typedValue.data
}
