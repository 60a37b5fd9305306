/*
 * Gson model of an audio stream's codec, timing and format properties, read from JSON by the keys
 * named in SerializedName and kept as private properties.
 */
package app.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, which Gson uses.
 * Keys missing from the JSON therefore keep these defaults. A key sent as JSON null sets the
 * property to null, which is why every type is nullable. Java serialization of an Audio also needs
 * Disposition and Tags to be Serializable.
 */
data class Audio(
    @SerializedName("index") private var index: Int? = 0,
    @SerializedName("codec_name") private var codecName: String? = "",
    @SerializedName("codec_long_name") private var codecLongName: String? = "",
    @SerializedName("profile") private var profile: String? = "",
    @SerializedName("codec_type") private var codecType: String? = "",
    @SerializedName("codec_time_base") private var codecTimeBase: String? = "",
    @SerializedName("codec_tag_string") private var codecTagString: String? = "",
    @SerializedName("codec_tag") private var codecTag: String? = "",
    @SerializedName("sample_fmt") private var sampleFmt: String? = "",
    @SerializedName("sample_rate") private var sampleRate: String? = "",
    @SerializedName("channels") private var channels: Int? = 0,
    @SerializedName("channel_layout") private var channelLayout: String? = "",
    @SerializedName("bits_per_sample") private var bitsPerSample: Int? = 0,
    @SerializedName("r_frame_rate") private var rFrameRate: String? = "",
    @SerializedName("avg_frame_rate") private var avgFrameRate: String? = "",
    @SerializedName("time_base") private var timeBase: String? = "",
    @SerializedName("start_pts") private var startPts: Int? = 0,
    @SerializedName("start_time") private var startTime: String? = "",
    @SerializedName("duration_ts") private var durationTs: Int? = 0,
    @SerializedName("duration") private var duration: String? = "",
    @SerializedName("bit_rate") private var bitRate: String? = "",
    @SerializedName("max_bit_rate") private var maxBitRate: String? = "",
    @SerializedName("nb_frames") private var nbFrames: String? = "",
    @SerializedName("disposition") private var disposition: Disposition? = Disposition(),
    @SerializedName("tags") private var tags: Tags? = Tags()
) : Serializable
