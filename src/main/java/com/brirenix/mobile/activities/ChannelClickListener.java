/*
 * Forwards a channel row tap to selectChannel, which updates the selection, label and overlay,
 * then plays the channel or asks for the parental password.
 */
package com.brirenix.mobile.activities;

import com.brirenix.mobile.adapters.ChannelAdapter;

/**
 * Listener de cliques em canal na Live TV.
 */
final class ChannelClickListener implements ChannelAdapter.OnChannelClickListener {
    private final LiveTVActivity activity;

    ChannelClickListener(LiveTVActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChannelClick(int position) {
        if (activity == null) return;
        activity.selectChannel(position);
    }
}
