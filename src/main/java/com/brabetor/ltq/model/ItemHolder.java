/*
 * Mutable holder for a nullable title and an int index; until the setters run, title is null and
 * index is 0.
 */
package com.brabetor.ltq.model;

import org.jetbrains.annotations.Nullable;

public final class ItemHolder {
    @Nullable
    private String title;
    private int index;

    @Nullable
    public final String getTitle() {
        return this.title;
    }
    public final void setTitle(@Nullable String name) {
        this.title = name;
    }
    public final int getIndex() {
        return this.index;
    }
    public final void setIndex(int index) {
        this.index = index;
    }
}
