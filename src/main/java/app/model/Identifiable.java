package app.model;

import org.jetbrains.annotations.NotNull;

public interface Identifiable {
    @NotNull
    String getTitle();

    int getId();
}
