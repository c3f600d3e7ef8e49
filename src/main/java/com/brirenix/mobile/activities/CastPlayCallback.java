/*
 * Reports the result of handing a stream to a Cast receiver: success shows a short toast, and
 * failure plays the same URL on this device instead.
 */
package com.brirenix.mobile.activities;

import android.widget.Toast;

import com.brirenix.mobile.cast.CastHelper;
import com.tnn.ott.brirenix.R;

final class CastPlayCallback implements CastHelper.LoadCallback {

    private final VideoDetailsActivity activity;
    private final String streamUrl;

    CastPlayCallback(VideoDetailsActivity activity, String streamUrl) {
        this.activity = activity;
        this.streamUrl = streamUrl;
    }

    @Override
    public void onLoadSuccess() {
        activity.runOnUiThread(() -> Toast.makeText(activity, R.string.cast_sent_to_tv, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onLoadFailed() {
        // The URL kept from construction lets a failed cast still start local playback.
        activity.runOnUiThread(() -> activity.playStream(streamUrl));
    }
}
