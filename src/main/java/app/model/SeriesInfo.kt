/*
 * Realm-stored series record filled by Gson and keyed by series_id, so two stored records cannot
 * share one id. loaded and isFavorite have no wire names and default to false.
 */
package app.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Every parameter has a default, so Kotlin also generates the no-argument constructor that Realm
 * uses to build instances.
 */
open class SeriesInfo(
        @SerializedName("num") var number: Int = 0,
        @SerializedName("name") var name: String = "",
        @PrimaryKey @SerializedName("series_id") var seriesId: Int = 0,
        @SerializedName("cover") var cover: String = "",
        @SerializedName("plot") var plot: String = "",
        @SerializedName("cast") var cast: String = "",
        @SerializedName("director") var director: String = "",
        @SerializedName("genre") var genre: String = "",
        @SerializedName("releaseDate") var releaseDate: String = "",
        @SerializedName("last_modified") var lastModified: Int = 0,
        @SerializedName("rating") var rating: String = "",
        @SerializedName("category_id") var categoryId: Int = 0,
        var loaded:Boolean = false,
        var isFavorite: Boolean = false
) : RealmObject()
