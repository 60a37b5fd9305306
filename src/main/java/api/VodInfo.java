/*
 * Wraps a vodinfo reply and exposes its info object, which is null when the key is absent.
 */
package api;

import app.model.EpisodeInfo;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class VodInfo {
    @SerializedName("info")
    @Nullable
    private EpisodeInfo info;

    @Nullable
    public final EpisodeInfo getInfo() {
        return this.info;
    }
}
