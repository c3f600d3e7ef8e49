/*
 * Holds one season and its episodes; getEpisodes returns null when the JSON has no episodes key.
 */
package com.brirenix.mobile.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Season {
    @SerializedName("seasons_id")
    private String seasonsId;

    @SerializedName("episodes")
    private List<Episode> episodes;

    public String getSeasonsId() {
        return seasonsId;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }
}
