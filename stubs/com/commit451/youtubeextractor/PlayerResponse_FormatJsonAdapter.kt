/*
 * Stand-in for the Moshi adapter of YouTubeExtractor's PlayerResponse.Format, which no registry
 * serves: reads and writes the "url" and "mimeType" of a format.
 */
package com.commit451.youtubeextractor

import com.commit451.youtubeextractor.PlayerResponse.Format
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PlayerResponse_FormatJsonAdapter(moshi: Moshi) : JsonAdapter<Format>() {

    private val options: JsonReader.Options = JsonReader.Options.of("url", "mimeType")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java)

    override fun fromJson(reader: JsonReader): Format {
        var url: String? = null
        var mimeType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> url = nullableStringAdapter.fromJson(reader)
                1 -> mimeType = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Format(url, mimeType)
    }

    override fun toJson(writer: JsonWriter, value: Format?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("mimeType")
        nullableStringAdapter.toJson(writer, value.mimeType)
        writer.endObject()
    }
}
