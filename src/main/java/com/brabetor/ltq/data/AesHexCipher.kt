/*
 * Turns hex-encoded AES ciphertext back into text: decrypt parses the hex into bytes with
 * hexToBytes, decrypts them with the fixed KEY_BYTES key, and decodes the result as UTF-8.
 */
package com.brabetor.ltq.data

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AesHexCipher {
    fun decrypt(encrypted: String): String {
        return decryptBytes(hexToBytes(encrypted)).decodeToString()
    }

    fun hexToBytes(hexString: String): ByteArray {
        val length = hexString.length / 2
        val bytes = ByteArray(length)
        for (index in 0 until length) {
            val offset = index * 2
            // Each pair of hex digits becomes one byte, so "0A1F" gives two bytes; an odd trailing
            // digit is dropped by the integer division above.
            bytes[index] = Integer.valueOf(hexString.substring(offset, offset + 2), 16).toByte()
        }
        return bytes
    }

    private fun decryptBytes(bytes: ByteArray): ByteArray {
        val secretKeySpec = SecretKeySpec(KEY_BYTES, "AES")
        val cipher = Cipher.getInstance("AES")
        // Mode 2 is Cipher.DECRYPT_MODE.
        cipher.init(2, secretKeySpec)
        return cipher.doFinal(bytes)
    }

    private val KEY_BYTES = "REPLACE_WITH_KEY".toByteArray(Charsets.UTF_8)
}
