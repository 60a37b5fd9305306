package net.cydalor.recorder

import j.z

fun String.logd(tag: String) {
    // Messages are not written anywhere.
}

fun String.isValidUrl(): Boolean {
    // A string counts as valid exactly when z.e returns non-null for it.
    return z.e(this) != null
}
