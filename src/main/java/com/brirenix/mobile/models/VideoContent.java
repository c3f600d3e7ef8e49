/*
 * Extends Movie with a content type, a stream source and a stream URL that Gson may fill from
 * either stream_url or streamUrl.
 */
package com.brirenix.mobile.models;

import com.google.gson.annotations.SerializedName;

public class VideoContent extends Movie {
    @SerializedName("type")
    private String type;
    
    @SerializedName("stream_url")
    private String streamUrlSnake;
    
    @SerializedName("streamUrl")
    private String streamUrlCamel;
    
    @SerializedName("stream_from")
    private String streamFrom;

    // Getters
    public String getType() { return type; }
    
    public String getDisplayStreamUrl() {
        if (streamUrlCamel != null && !streamUrlCamel.isEmpty()) return streamUrlCamel;
        return streamUrlSnake != null ? streamUrlSnake : "";
    }
    
    public String getStreamFrom() { return streamFrom; }

    // Setters
    public void setType(String type) { this.type = type; }
    
    /**
     * Sets both keys so getDisplayStreamUrl returns this value whichever key it checks; null or
     * empty input yields an empty string there.
     */
    public void setStreamUrl(String streamUrl) {
        this.streamUrlSnake = streamUrl;
        this.streamUrlCamel = streamUrl;
    }
}
