/*
 * Converts a streaming-data object to and from a JSON object with the keys hlsManifestUrl, formats
 * and adaptiveFormats, using Moshi. fromJson matches each key to a delegate adapter and records
 * which keys were present in a bitmask. It then builds the object through a reflected
 * default-arguments constructor, which is cached after the first lookup. toJson writes the same
 * three names in fixed order through the same delegates.
 */
package com.commit451.youtubeextractor

import com.commit451.youtubeextractor.PlayerResponse.Format
import com.commit451.youtubeextractor.PlayerResponse.StreamingData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlayerResponse_StreamingDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StreamingData>() {

    /**
     * The order of these names gives the indices 0, 1 and 2 that selectName returns in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("hlsManifestUrl", "formats",
            "adaptiveFormats")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            setOf(), "hlsManifestUrl")

    /**
     * One adapter serves both formats and adaptiveFormats.
     */
    private val nullableListOfFormatAdapter: JsonAdapter<List<Format>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Format::class.java),
            setOf(), "formats")

    /**
     * Volatile so a constructor cached by one thread is visible to others; a concurrent first
     * lookup only repeats the reflection.
     */
    @Volatile
    private var constructorRef: Constructor<StreamingData>? = null

    override fun toString(): String = buildString(50) {
            append("GeneratedJsonAdapter(").append("PlayerResponse.StreamingData").append(')')
        }

    override fun fromJson(reader: JsonReader): StreamingData {
        var hlsManifestUrl: String? = null
        var formats: List<Format>? = null
        var adaptiveFormats: List<Format>? = null
        // Each cleared bit marks a field read from JSON; set bits get the constructor's default.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    hlsManifestUrl = nullableStringAdapter.fromJson(reader)
                    // Example: JSON with only hlsManifestUrl leaves mask0 at -2, so formats and
                    // adaptiveFormats get their declared defaults.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    formats = nullableListOfFormatAdapter.fromJson(reader)
                    // Clears bit 1; an explicit JSON null still clears it, so null is passed
                    // instead of the default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    adaptiveFormats = nullableListOfFormatAdapter.fromJson(reader)
                    // Clears bit 2 for adaptiveFormats.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Synthetic default-arguments constructor: (params..., mask, DefaultConstructorMarker)
        val localConstructor: Constructor<StreamingData> = this.constructorRef
                ?: StreamingData::class.java.getDeclaredConstructor(String::class.java,
                        List::class.java, List::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The trailing null fills the marker parameter.
        return localConstructor.newInstance(
                hlsManifestUrl,
                formats,
                adaptiveFormats,
                mask0,
                null
                )
        }

    override fun toJson(writer: JsonWriter, value: StreamingData?) {
    if (value == null) {
        throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("hlsManifestUrl")
    nullableStringAdapter.toJson(writer, value.hlsManifestUrl)
    writer.name("formats")
    nullableListOfFormatAdapter.toJson(writer, value.formats)
    writer.name("adaptiveFormats")
    nullableListOfFormatAdapter.toJson(writer, value.adaptiveFormats)
    writer.endObject()
    }
}
