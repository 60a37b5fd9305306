package h.y

import java.io.InputStream
import java.io.OutputStream

/**
 * Copies this stream into [out] using a buffer of [bufferSize] bytes.
 *
 * @return number of bytes copied
 */
fun InputStream.copyTo(out: OutputStream, bufferSize: Int = 8 * 1024): Long {
    var bytesCopied: Long = 0
    // One buffer is allocated per call and reused for every chunk.
    val buffer = ByteArray(bufferSize)
    var read = read(buffer)
    // read returns -1 only at end of stream; a zero-length read keeps the loop going.
    while (read >= 0) {
        out.write(buffer, 0, read)
        bytesCopied += read
        read = read(buffer)
    }
    return bytesCopied
}
