package com.brirenix.mobile.activities;

import com.brirenix.mobile.adapters.EpisodeAdapter;

/**
 * Episode click listener tied to the details screen that created it.
 */
final class EpisodeClickHandler implements EpisodeAdapter.OnEpisodeClickListener {

    private final VideoDetailsActivity activity;

    EpisodeClickHandler(VideoDetailsActivity activity) {
        this.activity = activity;
    }

}
