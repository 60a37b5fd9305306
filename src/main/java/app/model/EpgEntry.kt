/*
 * Realm-persisted programme guide entry that Gson fills from JSON and that answers time questions
 * against the current clock. isAiring, isFuture and isCatchupAvailable each return false once the
 * Realm object is no longer valid. buildTimeshiftUrl joins the entry's times with server and user
 * details into an archive playback URL.
 */
package app.model

import android.content.Context
import app.epg.currentTimeMillis
import app.epg.formatDate
import app.epg.millisToSeconds
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.File

open class EpgEntry(
    id: String = "",
    title: String? = "",
    start: String = "",
    end: String = "",
    description: String = "",
    channelId: String? = "",
    startTimestamp: Long = 0,
    stopTimestamp: Long = 0,
    // accepted but not stored
    channel: Channel? = null,
    channels: RealmList<Channel> = RealmList(),
    downloadPath: String? = null,
    catchupDays: Int = -1
) : RealmObject() {

    /**
     * Realm primary key, read from the JSON id key.
     */
    @PrimaryKey @SerializedName("id")
    open var entryId = id
    @SerializedName("title")
    open var title: String? = title
    @SerializedName("start")
    open var startTime = start
    @SerializedName("end")
    open var endTime = end
    @SerializedName("description")

    open var description = description
    @SerializedName("channel_id")
    open var channelId: String? = channelId
    @SerializedName("start_timestamp")
    open var startTimestamp: Long = startTimestamp
    @SerializedName("stop_timestamp")
    open var stopTimestamp: Long = stopTimestamp
    var channels: RealmList<Channel> = channels
    var downloadPath: String? = downloadPath
    /**
     * The value -1 means no catch-up, which is how isCatchupAvailable reads it.
     */
    var catchupDays: Int = catchupDays

    /**
     * Elapsed time divided by duration, times 100 and truncated. For start 1000, stop 3000 and now
     * 2000 the result is 50. The result is not clamped, so it is negative before the start and
     * above 100 after the stop. Equal timestamps make the double division infinite or NaN, which
     * toInt turns into an Int limit or 0.
     */
    fun getProgressPercent(): Int {
        val diff = readStopTimestamp() - readStartTimestamp()
        return (((System.currentTimeMillis() - readStartTimestamp()).toDouble() / diff).toFloat() * 100).toInt()
    }

    fun getDownloadPathOrNull(): String? {
        return downloadPath
    }

    override fun toString(): String {
        return "Start ${readStartTime()} End ${readEndTime()} StartTimeStamp ${readStartTimestamp()} StopTimeStamp ${readStopTimestamp()}"
    }

    open fun readStartTime(): String {
        return startTime
    }

    open fun readEndTime(): String {
        return endTime
    }

    open fun readDescription(): String {
        return description
    }

    open fun readChannelId(): String? {
        return channelId
    }

    open fun readStartTimestamp(): Long {
        return startTimestamp
    }

    open fun readStopTimestamp(): Long {
        return stopTimestamp
    }

    fun readCatchupDays(): Int {
        return catchupDays
    }

    /**
     * Both ends are inclusive, so the exact start and stop milliseconds count as airing.
     */
    fun isAiring(): Boolean {
        val currentTimestamp = System.currentTimeMillis()
        if (isValid()) {
            val start = readStartTimestamp()
            val stop = readStopTimestamp()
            return start <= currentTimestamp && stop >= currentTimestamp
        } else {
            return false
        }
    }

    /**
     * Strictly later start only; an entry starting right now is not future.
     */
    fun isFuture(): Boolean {
        return isValid() && readStartTimestamp() > currentTimeMillis()
    }

    /**
     * All three conditions must hold, including a start time later than the value from
     * currentTimeMillis.
     */
    fun isCatchupAvailable(): Boolean {
        return isValid() && catchupDays != -1 && readStartTimestamp() > currentTimeMillis()
    }

    /**
     * The context argument is not read. The result is true only when a path is set and names an
     * existing regular file.
     */
    fun hasLocalFile(context: Context): Boolean {
        return downloadPath != null && File(downloadPath!!).isFile
    }

    /**
     * Returns null unless a channel is given, or found as the first stored channel, and its
     * tvArchive equals 1.
     */
    fun buildTimeshiftUrl(serverInfo: ServerInfo, userInfo: UserInfo, channel: Channel? = channels.firstOrNull(), liveExt: String = "ts"): String? {
        if (channel != null && channel.tvArchive == 1) {
            val startTimestamp = millisToSeconds(readStartTimestamp())
            val stopTimeStamp = millisToSeconds(readStopTimestamp())
            // Integer division by 60 of the converted span, so converted values 5400 apart give 90
            // and any remainder is dropped.
            val duration = (stopTimeStamp - startTimestamp) / 60
            val formattedTime = readStartTimestamp().formatDate("yyyy-MM-dd:HH-mm")
            // The segments run host:port, then timeshift, user name, password, duration, formatted
            // start, stream id and extension.
            return String.format("http://%s:%s/timeshift/%s/%s/%s/%s/%s.%s", serverInfo.url, serverInfo.port, userInfo.getUsername(), userInfo.getPassword(),  duration, formattedTime, channel.streamId, liveExt)
        } else {
            return null
        }
    }
}
