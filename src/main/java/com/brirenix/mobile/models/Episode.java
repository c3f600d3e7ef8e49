/*
 * Holds one episode of a season as Gson reads it; its file URL may arrive under a snake_case or a
 * camelCase key.
 */
package com.brirenix.mobile.models;

import com.google.gson.annotations.SerializedName;

public class Episode {
    @SerializedName("episodes_id")
    private String episodesId;

    @SerializedName("episodes_name")
    private String episodesName;

    @SerializedName("file_url")
    private String fileUrlSnake;

    @SerializedName("fileUrl")
    private String fileUrlCamel;

    public String getEpisodesId() {
        return episodesId;
    }

    public String getEpisodesName() {
        return episodesName;
    }

    /**
     * Prefers a non-empty fileUrl, then file_url, then an empty string, so it never returns null.
     */
    public String getDisplayFileUrl() {
        if (fileUrlCamel != null && !fileUrlCamel.isEmpty()) return fileUrlCamel;
        return fileUrlSnake != null ? fileUrlSnake : "";
    }
}
