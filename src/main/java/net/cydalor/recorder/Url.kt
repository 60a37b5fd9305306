package net.cydalor.recorder

import okhttp3.HttpUrl

fun String.logd(tag: String) {
    // Messages are not written anywhere.
}

/**
 * Strings without an http or https scheme are also rejected by HttpUrl.parse.
 */
fun String.isValidUrl(): Boolean {
    // A string counts as valid exactly when HttpUrl.parse returns non-null for it.
    return HttpUrl.parse(this) != null
}
