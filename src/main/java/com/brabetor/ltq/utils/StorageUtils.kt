package com.brabetor.ltq.utils

import android.os.Environment

/**
 * The path ends with a slash; java.io.File drops it when ChooserDialogs opens it.
 */
object StorageUtils {
    /**
     * The recordings folder used when none is chosen: the same path as AppConfig.RECORDINGS_DIR,
     * worked out here because AppConfig cannot load (its encrypted values fail to decrypt).
     */
    val defaultRecordingPath: String
        get() = Environment.getExternalStorageDirectory().path + "/Recordings/"
}
