/*
 * Stand-in for YouTubeExtractor (com.commit451.youtubeextractor), which no registry serves: fetches a
 * video's player response with OkHttp from the base URL in the system property "youtube.base.url"
 * (default https://www.youtube.com/), parses its streamingData with the tree's
 * PlayerResponse_StreamingDataJsonAdapter and lists its video formats as streams.
 */
package com.commit451.youtubeextractor

import com.commit451.youtubeextractor.PlayerResponse.StreamingData
import com.squareup.moshi.Moshi
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

class YouTubeExtractor private constructor(private val client: OkHttpClient, private val moshi: Moshi) {

    class Builder {
        fun build(): YouTubeExtractor = YouTubeExtractor(OkHttpClient(), Moshi.Builder().build())
    }

    fun extract(videoId: String?): Single<YouTubeExtraction> = Single.fromCallable {
        requireNotNull(videoId) { "No video id" }
        val baseUrl = System.getProperty("youtube.base.url", "https://www.youtube.com/")
        val request = Request.Builder().url(baseUrl + "youtube/player?video_id=" + videoId).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Player response failed: HTTP " + response.code())
            val root = moshi.adapter(Map::class.java).fromJson(response.body()!!.string())
            val details = root?.get("videoDetails") as? Map<*, *>
            val data = root?.get("streamingData")?.let { moshi.adapter(StreamingData::class.java).fromJsonValue(it) }
            // Muxed formats first, then the video-only adaptive ones; a relative url is resolved
            // against the player response's address.
            val streams = (data?.formats.orEmpty() + data?.adaptiveFormats.orEmpty())
                .filter { it.url != null && it.mimeType?.startsWith("audio/") != true }
                .mapNotNull { format ->
                    response.request().url().resolve(format.url!!)?.let { Stream.VideoStream(it.toString(), format.mimeType) }
                }
            val thumbnails = ((details?.get("thumbnail") as? Map<*, *>)?.get("thumbnails") as? List<*>).orEmpty()
                .mapNotNull { (it as? Map<*, *>)?.get("url") as? String }.map { Thumbnail(it) }
            YouTubeExtraction(videoId, details?.get("title") as? String, streams, thumbnails,
                details?.get("author") as? String, details?.get("shortDescription") as? String,
                (details?.get("viewCount") as? String)?.toLongOrNull(),
                (details?.get("lengthSeconds") as? String)?.toLongOrNull()?.times(1000))
        }
    }
}
