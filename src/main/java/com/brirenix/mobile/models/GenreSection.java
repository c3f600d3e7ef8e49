/*
 * Groups a titled list of movies for display; a null list becomes an immutable empty list, so
 * getMovies never returns null but cannot be added to.
 */
package com.brirenix.mobile.models;

import java.util.Collections;
import java.util.List;

public class GenreSection {
    private final String title;
    private final List<Movie> movies;

    public GenreSection(String title, List<Movie> movies) {
        this.title = title;
        this.movies = movies != null ? movies : Collections.emptyList();
    }

    public String getTitle() {
        return title;
    }

    public List<Movie> getMovies() {
        return movies;
    }
}
