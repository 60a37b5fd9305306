/*
 * Gson-mapped base for a media entry with five optional text fields, read through final getters
 * that subclasses inherit but cannot override. Four fields start as empty strings, so an absent
 * JSON key leaves "" rather than null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public class MediaItem {
    @Nullable
    @SerializedName("title")
    private String title = "";
    @Nullable
    @SerializedName("description")
    private String description = "";
    @Nullable
    @SerializedName("backdrop")
    private String backdrop = "";
    /**
     * No initializer, so reference stays null when the key is absent.
     */
    @Nullable
    @SerializedName("reference")
    private String reference;
    /**
     * Read from the JSON key ntype.
     */
    @Nullable
    @SerializedName("ntype")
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
