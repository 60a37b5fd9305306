/*
 * Holds one video's extraction result: id, streams, thumbnails, and nullable title, author,
 * description, view count and duration.
 */
package com.commit451.youtubeextractor

data class YouTubeExtraction internal constructor(
        val videoId: String,
        val title: String?,
        val streams: List<Stream>,
        val thumbnails: List<Thumbnail>,
        val author: String?,
        val description: String?,
        val viewCount: Long?,
        val durationMilliseconds: Long?
)
