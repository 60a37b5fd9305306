package api;

import d.c.b.x.c_2;

import org.jetbrains.annotations.NotNull;

public final class UpdateInfo {
    @c_2("google_play")
    private boolean googlePlay;
    @c_2("force_update")
    private boolean forceUpdate;
    @c_2("version")
    private int version = -1;

    @c_2("apk_url")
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
