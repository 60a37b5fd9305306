/*
 * Gson-mapped series episode that is Serializable and builds its playback URL from server and user
 * details. Equality, hashing and toString each cover all eight properties, so two episodes parsed
 * from identical JSON compare equal.
 */
package app.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Episode(
    id: String = "",
    title: String = "",
    containerExtension: String = "",
    info: EpisodeInfo? = null,
    customSid: String = "",
    added: String = "",
    season: Int = 0,
    directSource: String = ""
) : Serializable {
    @SerializedName("id")
    var id: String = id

    @SerializedName("title")
    var title: String = title

    @SerializedName("container_extension")
    var containerExtension: String = containerExtension

    @SerializedName("info")
    var info: EpisodeInfo? = info

    @SerializedName("custom_sid")
    var customSid: String = customSid

    @SerializedName("added")
    var added: String = added

    @SerializedName("season")
    var season: Int = season

    @SerializedName("direct_source")
    var directSource: String = directSource

    fun buildSeriesUrl(userInfo: UserInfo, serverInfo: ServerInfo): String {
        return String.format("http://%s:%s/series/%s/%s/" + id + ".%s", serverInfo.url, serverInfo.port,
                userInfo.getUsername(), userInfo.getPassword(), containerExtension)
    }

    /**
     * Matches only another Episode with equal values in all eight properties; info is compared
     * through its own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Episode) return false

        return id == other.id &&
                title == other.title &&
                containerExtension == other.containerExtension &&
                info == other.info &&
                customSid == other.customSid &&
                added == other.added &&
                season == other.season &&
                directSource == other.directSource
    }

    /**
     * Folds the same eight properties with a multiplier of 31, so equal episodes always hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + containerExtension.hashCode()
        // A null info contributes 0.
        result = 31 * result + (info?.hashCode() ?: 0)
        result = 31 * result + customSid.hashCode()
        result = 31 * result + added.hashCode()
        // The Int season is added directly, without a hashCode call.
        result = 31 * result + season
        result = 31 * result + directSource.hashCode()
        return result
    }

    override fun toString(): String {
        return "Episode(id=$id, title=$title, containerExtension=$containerExtension, info=$info, customSid=$customSid, added=$added, season=$season, directSource=$directSource)"
    }
}
