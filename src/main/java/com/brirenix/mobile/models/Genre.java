/*
 * Holds one genre; its genreId is the value ApiService.getMoviesByGenre sends as the id query
 * parameter.
 */
package com.brirenix.mobile.models;

import com.google.gson.annotations.SerializedName;

/**
 * Genre model from /all_genre: { genre_id, name }
 */
public class Genre {
    @SerializedName("genre_id")
    private String genreId;

    @SerializedName("name")
    private String name;

    public String getGenreId() {
        return genreId;
    }

    public String getName() {
        return name;
    }
}
