/*
 * Wraps a plain channel list; getChannels returns null when the list is absent.
 */
package com.brirenix.mobile.network;

import com.brirenix.mobile.models.Channel;

import java.util.List;

public class LiveTVResponse {
    private List<Channel> channels;

    public List<Channel> getChannels() {
        return channels;
    }
}
