/*
 * Holds the update-check reply as read by Gson, with read-only getters over four serialized
 * fields.
 */
package api;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class UpdateInfo {
    @SerializedName("google_play")
    private boolean googlePlay;
    @SerializedName("force_update")
    private boolean forceUpdate;
    /**
     * Starts at -1 and keeps that value when the reply has no version key, because Gson keeps
     * field initializers for a class with a no-arg constructor.
     */
    @SerializedName("version")
    private int version = -1;

    @SerializedName("apk_url")
    @NotNull
    private String apkUrl = "";

    public final int getVersion() {
        return this.version;
    }

    public final boolean isForceUpdate() {
        return this.forceUpdate;
    }

    public final boolean isGooglePlay() {
        return this.googlePlay;
    }

    @NotNull
    public final String getApkUrl() {
        return this.apkUrl;
    }
}
