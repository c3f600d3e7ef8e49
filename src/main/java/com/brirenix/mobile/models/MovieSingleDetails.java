/*
 * Maps the single_details response for one title, including its genres, related items, seasons and
 * video files. Several values may arrive under two keys, so the getters pick one: related_movie
 * before related_movies, seasons before season, and for playback the first video file before
 * streamUrl and stream_url.
 */
package com.brirenix.mobile.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MovieSingleDetails {
    @SerializedName("title")
    private String title;
    
    @SerializedName("poster_url")
    private String posterUrl;
    
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    
    @SerializedName("description")
    private String description;
    
    @SerializedName("videos_id")
    private String videosId;
    
    @SerializedName("stream_url")
    private String streamUrlSnake;
    
    @SerializedName("streamUrl")
    private String streamUrlCamel;
    
    @SerializedName("genres")
    private List<Genre> genres;
    
    @SerializedName("related_movie")
    private List<Movie> relatedMovie;
    
    @SerializedName("related_movies")
    private List<Movie> relatedMovies;
    
    @SerializedName("release")
    private String release;
    
    @SerializedName("runtime")
    private String runtime;
    
    @SerializedName("is_tvseries")
    private String isTvseries;
    
    @SerializedName("is_paid")
    private String isPaid;
    
    @SerializedName("videos")
    private List<VideoFile> videos;
    
    @SerializedName("seasons")
    private List<Season> seasons;
    
    @SerializedName("season")
    private List<Season> season;

    // Getters
    public String getTitle() { return title; }
    
    public String getPosterUrl() { return posterUrl; }
    
    public String getThumbnailUrl() { return thumbnailUrl; }
    
    public String getDescription() { return description; }
    
    public String getVideosId() { return videosId; }
    
    public List<Genre> getGenres() { return genres; }
    
    /**
     * Chooses on null only, so a present but empty related_movie list hides a filled
     * related_movies list; with both absent it returns null.
     */
    public List<Movie> getRelatedMovies() {
        return relatedMovie != null ? relatedMovie : relatedMovies;
    }
    
    public String getRelease() { return release; }
    
    public String getRuntime() { return runtime; }
    
    public String getIsTvseries() { return isTvseries; }
    
    public String getIsPaid() { return isPaid; }
    
    /**
     * Uses the same null-only choice as getRelatedMovies and returns null when neither key was
     * sent.
     */
    public List<Season> getSeasons() {
        return seasons != null ? seasons : season;
    }
    
    /**
     * Get the best available stream URL
     * Priority: videos[0] display URL -> streamUrlCamel -> streamUrlSnake
     */
    public String getDisplayStreamUrl() {
        // First check videos array
        if (videos != null && !videos.isEmpty()) {
            // Only the first file is looked at; if it has no URL, later entries are skipped and
            // the stream fields are used.
            VideoFile firstVideo = videos.get(0);
            String videoUrl = firstVideo.getDisplayUrl();
            if (videoUrl != null && !videoUrl.isEmpty()) {
                return videoUrl;
            }
        }
        
        // Fall back to other fields
        if (streamUrlCamel != null && !streamUrlCamel.isEmpty()) {
            return streamUrlCamel;
        }
        // Never null: with videos empty, streamUrl "" and stream_url "x" the result is "x", and
        // with all of them absent it is an empty string.
        return streamUrlSnake != null ? streamUrlSnake : "";
    }
}
