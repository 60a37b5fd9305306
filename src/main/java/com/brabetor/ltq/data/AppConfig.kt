/*
 * Holds app-wide constants, several of them computed when the object is first accessed by
 * decrypting hex strings through AesHexCipher. The first access to any member runs every
 * decryption in declaration order, and an exception from any of them stops the object from
 * initializing.
 */
package com.brabetor.ltq.data

import android.os.Environment

object AppConfig {
    val ENCRYPTED_WEBSITE: String = "2B2361DE79C1ACF8691CEB90E1F7BFD7000C10FE3D6DFBB300EC0FB4022D1F24"
    val WEBSITE: String = AesHexCipher.decrypt(ENCRYPTED_WEBSITE)
    /**
     * Both endpoint URLs are WEBSITE with a query path appended directly, with no separator added
     * in between.
     */
    val NOTIFICATION_URL: String = WEBSITE + "ltqapi?action=notifications"
    val APP_STORE_URL: String = WEBSITE + "ltqapi?action=appstore"

    private const val ENCRYPTED_KEY_VALUE = "2B2361DE79C1ACF8691CEB90E1F7BFD73F7B3C60FF5BD83CDC445A5A810B448F732BCD7BFFC2CAAAD84728EB832AB84308F4ACBD45FFF128C22B925D5D13E3DC"
    val KEY_VALUE: String = AesHexCipher.decrypt(ENCRYPTED_KEY_VALUE)

    init {
        // The decrypted value is not kept
        AesHexCipher.decrypt("76E51D1136A6005C0CAA904947DBC45047DF614EEC680BBCDE3D1DACDA2EF5B80B53F97D9DAB35FE96E1C42353F2718B55907614EAB2E76C5998CD8F11E880AD")
    }

    val EMPTY_VALUE: String = ""
    val RECORDINGS_DIR: String = Environment.getExternalStorageDirectory().path + "/Recordings/"

    init {
        val downloadsDir = Environment.getDataDirectory().path + "/Downloads/"
    }

    val DISABLED_MESSAGE: String =
        "This feature has been temporarily disabled. Sorry for any inconvenience."
}
