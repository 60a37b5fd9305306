/*
 * Realm-stored server details parsed by Gson: host, ports, protocol, timezone and the server's
 * current time.
 */
package app.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class ServerInfo(
    @SerializedName("url") var url: String = "",
    @SerializedName("port") var port: Long = 0,
    @SerializedName("https_port")
    var httpsPort: Long = 0,
    @SerializedName("server_protocol")
    var serverProtocol: String = "http",
    @SerializedName("rtmp_port")
    var rtmpPort: Long = 0,
    @SerializedName("timezone")
    var timezone: String = "" ,
    @SerializedName("time_now")
    var timeNow: String = ""
) : RealmObject() {

    /**
     * The text covers only url, port, rtmpPort, timezone and timeNow.
     */
    override fun toString(): String {
        return "url $url port $port rtmp $rtmpPort timezone $timezone time_now $timeNow"
    }
}
