/*
 * Holds the programme now airing on one channel, with start and stop in Unix seconds, and works
 * out how far through it the present moment is.
 */
package com.brirenix.mobile.models;

import com.google.gson.annotations.SerializedName;

public class EpgNowItem {

    @SerializedName("channel")
    private String channel;

    @SerializedName("channel_name")
    private String channelName;

    @SerializedName("title")
    private String title;

    // Unix seconds
    @SerializedName("start")
    private long start;

    @SerializedName("stop")
    private long stop;

    public String getChannel()      { return channel != null ? channel : ""; }
    public String getChannelName()  { return channelName != null ? channelName : ""; }
    public String getTitle()        { return title != null ? title : ""; }
    public long   getStart()        { return start; }
    public long   getStop()         { return stop; }

    /** 0.0 – 1.0, where 1.0 means the show is fully over */
    public float getProgress() {
        long now = System.currentTimeMillis() / 1000L;
        if (now >= stop)  return 1.0f;
        if (now <= start) return 0.0f;
        // Only reached when start < now < stop, so the divisor is positive; start 1000, stop 2000
        // and now 1250 give 250 / 1000 = 0.25.
        return (float)(now - start) / (float)(stop - start);
    }
}
