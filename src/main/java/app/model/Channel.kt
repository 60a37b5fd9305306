/*
 * Realm-stored channel read from JSON by Gson, keyed by stream_id. Its EPG list is built lazily
 * from the shared epgStart and epgStop bounds, so they must be set before the list is first read.
 * buildStreamUrl joins the channel's fields with server and user details into a playback address.
 */
package app.model

import app.epg.currentTimeMillis
import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

/**
- **num** *stream number*
- **name** *stream name*
- **stream_type** *stream type*
- **stream_id** *stream id*
- **stream_icon** *stream icon*
- **epg_channel_id** *channel id*
- **added** *added timestamp*
- **category_id**
- **custom_sid**, **tv_archive**, **direct_source**, **tv_archive_duration**
 */


open class Channel : RealmObject() {

    @PrimaryKey @SerializedName("stream_id") var streamId: Int = 0
    @SerializedName("num") var number: Int = 0
    @SerializedName("name") var name: String? = null
    @SerializedName("stream_type") var streamType: String=""

    @SerializedName("stream_icon") var streamIcon: String? = ""
    @SerializedName("added") var added: Long = 0
    @SerializedName("category_id") var categoryId: Long = 0

    @SerializedName("custom_sid") var customSid: String?=""
    @SerializedName("direct_source") var directSource: String? = ""
    @SerializedName("epg_channel_id") var epgChannelId: String? = null
    @SerializedName("tv_archive") var tvArchive: Int = 0
    @SerializedName("tv_archive_duration") var tvArchiveDuration: Int = 0
    @SerializedName("series_no") var seriesNo: Int?= 0
    @SerializedName("container_extension") var containerExtension: String? = ""

    var loaded=false
    var isFavorite: Boolean = false

    /**
     * Not stored in Realm. It is cached on this instance after the first read, so later changes to
     * epgStart or epgStop do not refresh it.
     */
    @Ignore
    var epgEvents: RealmResults<EpgEntry>? = null
        get() {
            if (field == null) {

                val realm = Realm.getDefaultInstance()
                val query = realm.where(EpgEntry::class.java).equalTo("channelId",epgChannelId)
                // events starting after epgStart, or the event running right now
                if(epgStart>0)
                    // AND binds tighter than OR in Realm, so the outer group keeps the channel and
                    // the stop bound on both sides: after epgStart, or running now.
                    query.beginGroup().greaterThan("startTimestamp",epgStart).or().beginGroup().lessThanOrEqualTo("startTimestamp",currentTimeMillis()).and().greaterThanOrEqualTo("stopTimestamp",currentTimeMillis()).endGroup().endGroup()
                // This bound applies to both branches above, so a running event that ends after
                // epgStop is dropped too.
                if(epgStop>0)
                    query.lessThan("stopTimestamp",epgStop)

                query.sort("startTimestamp", Sort.ASCENDING)

                // The async results start empty and fill in once Realm finishes the query.
                field= query.findAllAsync()
            }

            return field
        }


    companion object {
        /**
         * These are shared by all channels, and 0 turns a bound off.
         */
        var epgStart: Long = 0
        var epgStop: Long = 0
    }

    /**
     * This runs on every construction and resets these fields to empty or zero.
     */
    init {
        streamType=""
        streamIcon=""
        customSid=""
        directSource=""
        seriesNo = 0
        containerExtension = ""
    }

    fun buildStreamUrl(userInfo: UserInfo,serverInfo: ServerInfo,liveExt:String="ts" ) : String {
        var type=streamType
        if(type=="radio_streams")  type="live"

        var template = "http://%s:%s/"+type+"/%s/%s/$streamId.%s"

        var resStr=""
        if (type=="live") {
            resStr = String.format(template, serverInfo.url, serverInfo.port, userInfo.getUsername(), userInfo.getPassword(), liveExt)
        }else {
            resStr = String.format(template, serverInfo.url, serverInfo.port, userInfo.getUsername(), userInfo.getPassword(), containerExtension)
        }

        return resStr
    }
}
