/*
 * Opens the details screen for a tapped related title. It passes the title's id and a type of
 * tvseries when its series flag is 1, otherwise movie, matching the extras VideoDetailsActivity
 * reads.
 */
package com.brirenix.mobile.activities;

import android.content.Intent;

import com.brirenix.mobile.adapters.RelatedMovieAdapter;
import com.brirenix.mobile.models.Movie;

final class MovieClickHandler implements RelatedMovieAdapter.OnRelatedMovieClickListener {

    private final VideoDetailsActivity activity;

    MovieClickHandler(VideoDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRelatedMovieClick(Movie movie) {
        String videoType = "1".equals(movie.getIsTvseries()) ? "tvseries" : "movie";
        Intent intent = new Intent(activity, VideoDetailsActivity.class);
        intent.putExtra("video_id", movie.getVideosId());
        intent.putExtra("video_type", videoType);
        // CLEAR_TOP closes activities stacked above an existing details screen in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
