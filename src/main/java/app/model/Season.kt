/*
 * Season record mapped from JSON by Gson. It exposes its season id and name through Identifiable
 * as id and title.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class Season(
        @SerializedName("air_date") var airDate: String = "",
        @SerializedName("episode_count") var episodeCount: Int = 0,
        @SerializedName("id") var seasonId: Int = 0,
        @SerializedName("name") var name: String = "",
        @SerializedName("overview") var overview: String = "",
        @SerializedName("season_number") var seasonNumber: Int = 0,
        @SerializedName("cover") var cover: String = "",
        @SerializedName("cover_big") var coverBig: String = ""
) : Identifiable {

    /**
     * This only reads seasonId, so assigning seasonId changes id and there is no separate field to
     * keep in sync.
     */
    override val id: Int
        get() = seasonId
    override val title: String
        get() = name
}
