/*
 * Stand-in for YouTubeExtractor's Thumbnail (com.commit451.youtubeextractor), which no registry
 * serves: the element type of YouTubeExtraction.thumbnails.
 */
package com.commit451.youtubeextractor

data class Thumbnail(val url: String)
