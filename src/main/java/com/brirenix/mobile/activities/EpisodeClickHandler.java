package com.brirenix.mobile.activities;

import com.brirenix.mobile.adapters.EpisodeAdapter;
import com.brirenix.mobile.cast.CastHelper;
import com.brirenix.mobile.models.Episode;
import com.brirenix.mobile.network.ApiClient;

/**
 * Episode click listener tied to the details screen that created it.
 */
final class EpisodeClickHandler implements EpisodeAdapter.OnEpisodeClickListener {

    private final VideoDetailsActivity activity;

    EpisodeClickHandler(VideoDetailsActivity activity) {
        this.activity = activity;
    }

    /**
     * Casts the episode when a Cast session is connected, falling back to local play if the load
     * fails; otherwise plays it here.
     */
    @Override
    public void onEpisodeClick(Episode episode) {
        String url = ApiClient.fullVideoUrl(episode.getDisplayFileUrl());
        if (url == null) return;
        if (CastHelper.isCasting(activity)) {
            String poster = activity.details != null ? ApiClient.fullImageUrl(activity.details.getPosterUrl()) : null;
            CastHelper.loadMedia(activity, url, episode.getEpisodesName(), poster, "",
                    new CastPlayCallback(activity, url));
        } else {
            activity.playStream(url);
        }
    }
}
