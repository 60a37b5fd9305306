/*
 * Holds a series reply (info plus a flat episode list) and two Gson deserializers that accept the
 * season map and the episode list either as a JSON array or as a JSON object. Both adapters
 * reparse the nested JSON with a fresh Gson, so adapters registered on the calling builder are not
 * applied to the Season and Episode elements inside.
 */
package api

import app.model.Episode
import app.model.EpisodeInfo
import app.model.Season
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.HashMap

class SeriesResponse {

    @SerializedName("info")
    var info: EpisodeInfo? = null

    @SerializedName("episodes")
    var episodes: MutableList<Episode>? = ArrayList()

    // Accepts seasons either as an array or as an object keyed by season number
    class HashMapAdapter : JsonDeserializer<HashMap<String, Season>> {
        override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): HashMap<String, Season>? {
            // A null element gives null; a JSON value that is neither array nor object leaves the
            // map empty.
            return json?.let { json ->
                HashMap<String, Season>().also { result ->
                    when {
                        json.isJsonArray -> {
                            val array = com.google.gson.Gson()
                                .fromJson<Array<Season>>(json.toString(), object : com.google.gson.reflect.TypeToken<Array<Season>>() {}.type)
                            for (s in array) {
                                // Keys are the season number as a string, e.g. seasonNumber 2
                                // becomes "2"; seasons sharing a number keep only the last one in
                                // the array.
                                result[s.seasonNumber.toString()] = s
                            }
                        }
                        json.isJsonObject -> {
                            result.putAll(
                                com.google.gson.Gson().fromJson<HashMap<String, Season>>(
                                    json.toString(),
                                    object : com.google.gson.reflect.TypeToken<HashMap<String, Season>>() {}.type))
                        }
                    }
                }
            }
        }
    }

    // Flattens episodes given either as an array of lists or as an object of lists
    class ListAdapter : JsonDeserializer<List<Episode>> {
        /**
         * Example: [[a,b],"x",[c]] gives [a,b,c], with the non-array "x" skipped; null input gives
         * null and a primitive gives an empty list.
         */
        override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): List<Episode>? {
            return json?.let { input ->
                ArrayList<Episode>().also { output ->
                    when {
                        // Each element that is an array is parsed as a list of episodes and appended, so
                        // grouped lists become one flat list in array order.
                        input.isJsonArray -> input.asJsonArray.mapNotNull { it }.filter { it.isJsonArray }.forEach { value ->
                            output.addAll(
                                com.google.gson.Gson().fromJson<List<Episode>>(value.toString(), object : com.google.gson.reflect.TypeToken<List<Episode>>() {}.type))
                        }
                        // Values are appended in HashMap iteration order, which does not follow
                        // the keys, so {"1":[a],"2":[b]} may come out as [b,a].
                        input.isJsonObject -> com.google.gson.Gson().fromJson<HashMap<String, List<Episode>>>(json.toString(), object : com.google.gson.reflect.TypeToken<HashMap<String, List<Episode>>>() {}.type)
                            .forEach { event ->
                                output.addAll(event.value)
                            }
                    }
                }
            }
        }
    }

}
