/*
 * Maps one live TV channel record from JSON through Gson and gives callers single values where the
 * server may send alternative keys. The id falls back through id, live_tv_id and videos_id, the
 * title falls back to tv_name, and the stream URL prefers streamUrl over stream_url.
 */
package com.brirenix.mobile.models;

import com.google.gson.annotations.SerializedName;

public class Channel {
    @SerializedName("id")
    private String id;
    
    @SerializedName("epg_id")
    private String epgId;
    
    @SerializedName("title")
    private String title;
    
    @SerializedName("tv_name")
    private String tvName;
    
    @SerializedName("live_tv_id")
    private String liveTvId;
    
    @SerializedName("videos_id")
    private String videosId;

    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    @SerializedName("poster_url")
    private String posterUrl;

    @SerializedName("stream_url")
    private String streamUrlSnake;

    @SerializedName("streamUrl")
    private String streamUrlCamel;

    /**
     * Never returns null: JSON with only live_tv_id "12" returns "12", and with none of the three
     * keys it returns an empty string.
     */
    public String getId() {
        if (id != null) return id;
        if (liveTvId != null) return liveTvId;
        if (videosId != null) return videosId;
        return "";
    }

    public String getEpgId() {
        return epgId;
    }

    public String getTitle() {
        if (title != null) return title;
        return tvName;
    }

    public String getLiveTvId() {
        return liveTvId;
    }

    public String getVideosId() {
        return videosId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    /**
     * An empty streamUrl counts as absent, but an empty stream_url is returned as it is.
     */
    public String getDisplayStreamUrl() {
        if (streamUrlCamel != null && !streamUrlCamel.isEmpty()) return streamUrlCamel;
        return streamUrlSnake != null ? streamUrlSnake : "";
    }
}
