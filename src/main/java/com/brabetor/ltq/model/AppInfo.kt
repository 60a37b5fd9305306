package com.brabetor.ltq.model

import com.google.gson.annotations.SerializedName

// id is accepted but not kept
class AppInfo(
    id: Int,
    @SerializedName("app_name") val name: String,
    @SerializedName("app_description") val description: String,
    @SerializedName("app_id") val packageName: String,
    @SerializedName("app_install_url") val installationUrl: String,
    @SerializedName("app_banner") val image: String
)
