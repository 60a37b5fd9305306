package api;

import app.model.EpisodeInfo;

import d.c.b.x.c_2;

import org.jetbrains.annotations.Nullable;

public final class VodInfo {
    @c_2("info")
    @Nullable
    private EpisodeInfo info;

    @Nullable
    public final EpisodeInfo getInfo() {
        return this.info;
    }
}
