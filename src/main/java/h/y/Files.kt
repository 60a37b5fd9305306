package h.y

import java.io.File

/** Returns file extension. */
val File.extension get() = name.substringAfterLast('.', "")

/** Returns name without extension. */
val File.nameWithoutExtension get() = name.substringBeforeLast(".")
