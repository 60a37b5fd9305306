/*
 * Gson-mapped set of stream disposition flags, each an optional Int keyed by the listed JSON name.
 * It is Serializable so it can travel through Java serialization.
 */
package app.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Disposition(

	@field:SerializedName("default")
	var default: Int? = 0,

	@field:SerializedName("dub")
	var dub: Int? = 0,

	@field:SerializedName("original")
	var original: Int? = 0,

	@field:SerializedName("comment")
	var comment: Int? = 0,

	@field:SerializedName("lyrics")
	var lyrics: Int? = 0,

	@field:SerializedName("karaoke")
	var karaoke: Int? = 0,

	@field:SerializedName("forced")
	var forced: Int? = 0,

	@field:SerializedName("hearing_impaired")
	var hearingImpaired: Int? = 0,

	@field:SerializedName("visual_impaired")
	var visualImpaired: Int? = 0,

	@field:SerializedName("clean_effects")
	var cleanEffects: Int? = 0,

	@field:SerializedName("attached_pic")
	var attachedPic: Int? = 0,

	@field:SerializedName("timed_thumbnails")
	var timedThumbnails: Int? = 0
) : Serializable
