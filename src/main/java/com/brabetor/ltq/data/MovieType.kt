package com.brabetor.ltq.data

/** The two kinds of on-demand content the movie screens show. */
enum class MovieType {
    /**
     * ItemsFragment treats any value other than MOVIE as a series.
     */
    MOVIE,
    SERIES
}
