package app.model

import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

/**
 * Serializable, so Disposition and Tags must also be serializable or serializing an Audio fails.
 * Every parameter has a default, so fields absent from the JSON keep these values; numeric fields
 * such as sample_rate and bit_rate stay strings and need parsing before use.
 */
data class Audio(
    @c_2("index") private var index: Int? = 0,
    @c_2("codec_name") private var codecName: String? = "",
    @c_2("codec_long_name") private var codecLongName: String? = "",
    @c_2("profile") private var profile: String? = "",
    @c_2("codec_type") private var codecType: String? = "",
    @c_2("codec_time_base") private var codecTimeBase: String? = "",
    @c_2("codec_tag_string") private var codecTagString: String? = "",
    @c_2("codec_tag") private var codecTag: String? = "",
    @c_2("sample_fmt") private var sampleFmt: String? = "",
    @c_2("sample_rate") private var sampleRate: String? = "",
    @c_2("channels") private var channels: Int? = 0,
    @c_2("channel_layout") private var channelLayout: String? = "",
    @c_2("bits_per_sample") private var bitsPerSample: Int? = 0,
    @c_2("r_frame_rate") private var rFrameRate: String? = "",
    @c_2("avg_frame_rate") private var avgFrameRate: String? = "",
    @c_2("time_base") private var timeBase: String? = "",
    @c_2("start_pts") private var startPts: Int? = 0,
    @c_2("start_time") private var startTime: String? = "",
    @c_2("duration_ts") private var durationTs: Int? = 0,
    @c_2("duration") private var duration: String? = "",
    @c_2("bit_rate") private var bitRate: String? = "",
    @c_2("max_bit_rate") private var maxBitRate: String? = "",
    @c_2("nb_frames") private var nbFrames: String? = "",
    @c_2("disposition") private var disposition: Disposition? = Disposition(),
    @c_2("tags") private var tags: Tags? = Tags()
) : Serializable
