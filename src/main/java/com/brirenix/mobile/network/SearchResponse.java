/*
 * Holds search results for movies, series and channels, and replaces absent lists with new empty
 * ones so callers never get null.
 */
package com.brirenix.mobile.network;

import com.google.gson.annotations.SerializedName;
import com.brirenix.mobile.models.Channel;
import com.brirenix.mobile.models.Movie;

import java.util.ArrayList;
import java.util.List;

public class SearchResponse {
    @SerializedName("movie")
    private List<Movie> movie;
    
    @SerializedName("tvseries")
    private List<Movie> tvseries;
    
    @SerializedName("live")
    private List<Channel> live;
    
    @SerializedName("tv_channels")
    private List<Channel> tvChannels;

    public List<Movie> getMovies() {
        return movie != null ? movie : new ArrayList<>();
    }

    public List<Movie> getTvseries() {
        return tvseries != null ? tvseries : new ArrayList<>();
    }

    /**
     * A present but empty tv_channels list still falls through to live.
     */
    public List<Channel> getChannels() {
        // Check tv_channels first, then fall back to live
        if (tvChannels != null && !tvChannels.isEmpty()) return tvChannels;
        return live != null ? live : new ArrayList<>();
    }

    public List<Movie> getAllMoviesAndSeries() {
        // Copies the movie list first, so adding the series leaves the parsed list untouched;
        // movies come before series in the result.
        List<Movie> all = new ArrayList<>(getMovies());
        all.addAll(getTvseries());
        return all;
    }
}
