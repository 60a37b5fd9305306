package app.model

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.lang.reflect.Type

/**
 * The "info" block of a movie, a series or an episode. Every field has a default, so fields absent
 * from the JSON keep it. Movies and episodes name the date "releasedate", series "releaseDate".
 */
data class EpisodeInfo(
    @SerializedName("name") var name: String? = "",
    @SerializedName("movie_image") var movieImage: String? = "",
    @SerializedName("cover") var cover: String? = "",
    @SerializedName("plot") var plot: String? = "",
    @SerializedName("cast") var cast: String? = "",
    @SerializedName("director") var director: String? = "",
    @SerializedName("genre") var genre: String? = "",
    @SerializedName(value = "releasedate", alternate = ["releaseDate"]) var releaseDate: String? = "",
    @SerializedName("youtube_trailer") var youtubeTrailer: String? = "",
    @SerializedName("rating") var rating: String? = "",
    @SerializedName("duration_secs") var durationSecs: Long = 0,
    @SerializedName("duration") var duration: String? = "",
    @SerializedName("bitrate") var bitrate: Long = 0,
    @SerializedName("video") var video: VideoStream? = null,
    @SerializedName("audio") var audio: Audio? = null
) : Serializable {

    // The panel sends [] or junk instead of an object when it has no info; that gives null
    // rather than failing the whole response.
    class Adapter : JsonDeserializer<EpisodeInfo> {
        override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): EpisodeInfo? {
            // A JSON null for a string field overrides its "" default, hence the nullable String
            // types.
            return try {
                // A plain Gson is used, so "duration_secs": "abc" fails the parse and the whole
                // info becomes null instead of 0.
                if (json != null && json.isJsonObject) Gson().fromJson(json, EpisodeInfo::class.java) else null
            } catch (e: Exception) {
                // Errors are logged and turned into null, so callers must expect info to be
                // absent.
                e.printStackTrace()
                null
            }
        }
    }
}
