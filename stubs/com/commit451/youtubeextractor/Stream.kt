/*
 * Stand-in for YouTubeExtractor's Stream (com.commit451.youtubeextractor), which no registry
 * serves: the stream kinds an extraction lists, written from TrailerPlayerActivity.
 */
package com.commit451.youtubeextractor

sealed class Stream {
    abstract val url: String

    /** A playable video stream. */
    data class VideoStream(override val url: String, val mimeType: String?) : Stream()
}
