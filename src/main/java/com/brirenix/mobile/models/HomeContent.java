package com.brirenix.mobile.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One row of home_content: a "slider" or a titled section of videos.
 */
public class HomeContent {
    @SerializedName("type")
    private String type;

    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private List<VideoContent> content;

    public String getType() { return type; }

    public String getTitle() { return title; }

    public List<VideoContent> getContent() { return content; }
}
