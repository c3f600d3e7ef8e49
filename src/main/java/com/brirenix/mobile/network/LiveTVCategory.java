/*
 * Holds one live TV category and its channels; the server may send its display name under any of
 * three keys.
 */
package com.brirenix.mobile.network;

import com.google.gson.annotations.SerializedName;
import com.brirenix.mobile.models.Channel;

import java.util.List;

public class LiveTVCategory {
    @SerializedName("name")
    private String name;
    
    @SerializedName("title")
    private String title;
    
    @SerializedName("category_name")
    private String categoryName;
    
    @SerializedName("channels")
    private List<Channel> channels;

    /**
     * Takes the first non-empty value of name, category_name and title, so name "" with title
     * "News" gives "News".
     */
    public String getName() {
        if (name != null && !name.isEmpty()) return name;
        if (categoryName != null && !categoryName.isEmpty()) return categoryName;
        if (title != null && !title.isEmpty()) return title;
        return "";
    }

    public List<Channel> getChannels() {
        return channels;
    }
}
