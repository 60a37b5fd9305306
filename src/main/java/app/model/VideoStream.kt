/*
 * Describes one stream's codec, picture size, timing and frame data as Gson reads it from JSON,
 * with every field tied to a snake_case key. It implements Serializable so an instance can be
 * written with Java serialization. equals, hashCode and toString all cover the same fields in the
 * same order, so two streams parsed from identical JSON compare equal and hash alike.
 */
package app.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so a no-argument constructor exists and keys missing from the
 * JSON keep these defaults. A key sent as an explicit JSON null still leaves its field null, which
 * is why every type is nullable. Rates, ratios, durations and bit rates stay as raw strings, so
 * callers must parse them before doing arithmetic. Java serialization of an instance also writes
 * disposition and tags, so those types must be serializable whenever they are non-null.
 */
class VideoStream(

    @SerializedName("index")
    private var index: Int? = 0,

    @SerializedName("codec_name")
    private var codecName: String? = "",

    @SerializedName("codec_long_name")
    private var codecLongName: String? = "",

    @SerializedName("profile")
    private var profile: String? = "",

    @SerializedName("codec_type")
    private var codecType: String? = "",

    @SerializedName("codec_time_base")
    private var codecTimeBase: String? = "",

    @SerializedName("codec_tag_string")
    private var codecTagString: String? = "",

    @SerializedName("codec_tag")
    private var codecTag: String? = "",

    @SerializedName("width")
    private var width: Int? = 0,

    @SerializedName("height")
    private var height: Int? = 0,

    @SerializedName("coded_width")
    private var codedWidth: Int? = 0,

    @SerializedName("coded_height")
    private var codedHeight: Int? = 0,

    @SerializedName("has_b_frames")
    private var hasBFrames: Int? = 0,

    @SerializedName("sample_aspect_ratio")
    private var sampleAspectRatio: String? = "",

    @SerializedName("display_aspect_ratio")
    private var displayAspectRatio: String? = "",

    @SerializedName("pix_fmt")
    private var pixFmt: String? = "",

    @SerializedName("level")
    private var level: Int? = 0,

    @SerializedName("chroma_location")
    private var chromaLocation: String? = "",

    @SerializedName("refs")
    private var refs: Int? = 0,

    @SerializedName("is_avc")
    private var isAvc: String? = "",

    @SerializedName("nal_length_size")
    private var nalLengthSize: String? = "",

    @SerializedName("r_frame_rate")
    private var rFrameRate: String? = "",

    @SerializedName("avg_frame_rate")
    private var avgFrameRate: String? = "",

    @SerializedName("time_base")
    private var timeBase: String? = "",

    @SerializedName("start_pts")
    private var startPts: Int? = 0,

    @SerializedName("start_time")
    private var startTime: String? = "",

    @SerializedName("duration_ts")
    private var durationTs: Long? = 0,

    @SerializedName("duration")
    private var duration: String? = "",

    @SerializedName("bit_rate")
    private var bitRate: String? = "",

    @SerializedName("bits_per_raw_sample")
    private var bitsPerRawSample: String? = "",

    @SerializedName("nb_frames")
    private var nbFrames: String? = "",

    @SerializedName("disposition")
    private var disposition: Disposition? = Disposition(),

    @SerializedName("tags")
    private var tags: Tags? = Tags()

) : Serializable {

    // Gives value equality by comparing every field with Kotlin's ==. That operator treats two
    // nulls as equal and never dereferences null. The nested disposition and tags are compared
    // through their own equals.
    override fun equals(other: Any?): Boolean {
        // Returns early when both references point to the same object, so none of the field
        // comparisons run.
        if (this === other) return true
        // Rejects null and any other type. The class is final, so this check only accepts
        // VideoStream itself, which keeps equals symmetric.
        if (other !is VideoStream) return false
        return index == other.index &&
                codecName == other.codecName &&
                codecLongName == other.codecLongName &&
                profile == other.profile &&
                codecType == other.codecType &&
                codecTimeBase == other.codecTimeBase &&
                codecTagString == other.codecTagString &&
                codecTag == other.codecTag &&
                width == other.width &&
                height == other.height &&
                codedWidth == other.codedWidth &&
                codedHeight == other.codedHeight &&
                hasBFrames == other.hasBFrames &&
                sampleAspectRatio == other.sampleAspectRatio &&
                displayAspectRatio == other.displayAspectRatio &&
                pixFmt == other.pixFmt &&
                level == other.level &&
                chromaLocation == other.chromaLocation &&
                refs == other.refs &&
                isAvc == other.isAvc &&
                nalLengthSize == other.nalLengthSize &&
                rFrameRate == other.rFrameRate &&
                avgFrameRate == other.avgFrameRate &&
                timeBase == other.timeBase &&
                startPts == other.startPts &&
                startTime == other.startTime &&
                durationTs == other.durationTs &&
                duration == other.duration &&
                bitRate == other.bitRate &&
                bitsPerRawSample == other.bitsPerRawSample &&
                nbFrames == other.nbFrames &&
                disposition == other.disposition &&
                tags == other.tags
    }

    // Folds the fields in the same order as equals, multiplying the running value by 31 before
    // adding each field's hash and using 0 for a null field. Any field added to or removed from
    // equals must change here too, or equal objects may hash differently. For example, with index
    // 2 and a null codecName, the first step gives 2 and the second gives 31*2+0 = 62. Int
    // overflow simply wraps around and does not fail.
    override fun hashCode(): Int {
        // The seed comes from index, and a null index counts as 0.
        var result = index?.hashCode() ?: 0
        result = 31 * result + (codecName?.hashCode() ?: 0)
        result = 31 * result + (codecLongName?.hashCode() ?: 0)
        result = 31 * result + (profile?.hashCode() ?: 0)
        result = 31 * result + (codecType?.hashCode() ?: 0)
        result = 31 * result + (codecTimeBase?.hashCode() ?: 0)
        result = 31 * result + (codecTagString?.hashCode() ?: 0)
        result = 31 * result + (codecTag?.hashCode() ?: 0)
        result = 31 * result + (width?.hashCode() ?: 0)
        result = 31 * result + (height?.hashCode() ?: 0)
        result = 31 * result + (codedWidth?.hashCode() ?: 0)
        result = 31 * result + (codedHeight?.hashCode() ?: 0)
        result = 31 * result + (hasBFrames?.hashCode() ?: 0)
        result = 31 * result + (sampleAspectRatio?.hashCode() ?: 0)
        result = 31 * result + (displayAspectRatio?.hashCode() ?: 0)
        result = 31 * result + (pixFmt?.hashCode() ?: 0)
        result = 31 * result + (level?.hashCode() ?: 0)
        result = 31 * result + (chromaLocation?.hashCode() ?: 0)
        result = 31 * result + (refs?.hashCode() ?: 0)
        result = 31 * result + (isAvc?.hashCode() ?: 0)
        result = 31 * result + (nalLengthSize?.hashCode() ?: 0)
        result = 31 * result + (rFrameRate?.hashCode() ?: 0)
        result = 31 * result + (avgFrameRate?.hashCode() ?: 0)
        result = 31 * result + (timeBase?.hashCode() ?: 0)
        result = 31 * result + (startPts?.hashCode() ?: 0)
        result = 31 * result + (startTime?.hashCode() ?: 0)
        result = 31 * result + (durationTs?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + (bitRate?.hashCode() ?: 0)
        result = 31 * result + (bitsPerRawSample?.hashCode() ?: 0)
        result = 31 * result + (nbFrames?.hashCode() ?: 0)
        // Nested objects add their own hashCode, so their equals and hashCode need to agree for
        // this contract to hold.
        result = 31 * result + (disposition?.hashCode() ?: 0)
        result = 31 * result + (tags?.hashCode() ?: 0)
        return result
    }

    // Lists every field for logging, using the label "Video" instead of the class name, and
    // renders nested objects through their own toString.
    override fun toString(): String {
        return "Video(index=$index, codecName=$codecName, codecLongName=$codecLongName, profile=$profile, codecType=$codecType, codecTimeBase=$codecTimeBase, codecTagString=$codecTagString, codecTag=$codecTag, width=$width, height=$height, codedWidth=$codedWidth, codedHeight=$codedHeight, hasBFrames=$hasBFrames, sampleAspectRatio=$sampleAspectRatio, displayAspectRatio=$displayAspectRatio, pixFmt=$pixFmt, level=$level, chromaLocation=$chromaLocation, refs=$refs, isAvc=$isAvc, nalLengthSize=$nalLengthSize, rFrameRate=$rFrameRate, avgFrameRate=$avgFrameRate, timeBase=$timeBase, startPts=$startPts, startTime=$startTime, durationTs=$durationTs, duration=$duration, bitRate=$bitRate, bitsPerRawSample=$bitsPerRawSample, nbFrames=$nbFrames, disposition=$disposition, tags=$tags)"
    }
}
