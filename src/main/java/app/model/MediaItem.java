package app.model;

import d.c.b.x.c_2;

import org.jetbrains.annotations.Nullable;

public class MediaItem {
    @Nullable
    @c_2("title")
    private String title = "";
    @Nullable
    @c_2("description")
    private String description = "";
    @Nullable
    @c_2("backdrop")
    private String backdrop = "";
    @Nullable
    @c_2("reference")
    private String reference;
    @Nullable
    @c_2("ntype")
    private String type = "";

    @Nullable
    public final String getBackdrop() {
        return this.backdrop;
    }

    @Nullable
    public final String getDescription() {
        return this.description;
    }

    @Nullable
    public final String getReference() {
        return this.reference;
    }

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    @Nullable
    public final String getType() {
        return this.type;
    }
}
