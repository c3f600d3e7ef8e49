/*
 * Maps one movie or series item from JSON through Gson; the setters let code fill or adjust an
 * instance by hand, and VideoContent extends it with stream fields.
 */
package com.brirenix.mobile.models;

import com.google.gson.annotations.SerializedName;

public class Movie {
    /**
     * Boxed Integer, so a missing id stays null instead of 0, which getVideosId relies on to tell
     * an absent id from a present one.
     */
    @SerializedName("id")
    private Integer id;
    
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
    
    // Additional fields from API
    @SerializedName("slug")
    private String slug;
    
    @SerializedName("release")
    private String release;
    
    @SerializedName("runtime")
    private String runtime;
    
    @SerializedName("video_quality")
    private String videoQuality;
    
    /**
     * The is_tvseries and is_paid flags are kept as raw strings; no conversion to boolean happens
     * here.
     */
    @SerializedName("is_tvseries")
    private String isTvseries;
    
    @SerializedName("is_paid")
    private String isPaid;

    // Getters
    public Integer getId() { return id; }
    
    public String getTitle() { return title; }
    
    public String getPosterUrl() { return posterUrl; }
    
    public String getThumbnailUrl() { return thumbnailUrl; }
    
    public String getDescription() { return description; }
    
    /**
     * Never returns null: videos_id wins, else the numeric id as text, so id 42 with no videos_id
     * yields "42", and with neither it yields an empty string.
     */
    public String getVideosId() {
        if (videosId != null) return videosId;
        if (id != null) return String.valueOf(id);
        return "";
    }
    
    public String getIsTvseries() { return isTvseries; }
    
    public String getIsPaid() { return isPaid; }

    // Setters
    public void setDescription(String description) { this.description = description; }
    
    public void setTitle(String title) { this.title = title; }
    
    public void setPosterUrl(String posterUrl) { this.posterUrl = posterUrl; }
    
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    
    public void setId(Integer id) { this.id = id; }
    
    public void setVideosId(String videosId) { this.videosId = videosId; }
}
