/*
 * Stand-in for YouTubeExtractor's PlayerResponse (com.commit451.youtubeextractor), which no
 * registry serves: the nested types the tree's PlayerResponse_StreamingDataJsonAdapter reads.
 * Moshi finds the adapters of @JsonClass types by name (PlayerResponse_<Type>JsonAdapter).
 */
package com.commit451.youtubeextractor

import com.squareup.moshi.JsonClass

class PlayerResponse {

    @JsonClass(generateAdapter = true)
    data class StreamingData(
        val hlsManifestUrl: String? = null,
        val formats: List<Format>? = null,
        val adaptiveFormats: List<Format>? = null
    )

    @JsonClass(generateAdapter = true)
    data class Format(val url: String?, val mimeType: String?)
}
