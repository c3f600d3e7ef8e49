/*
 * Applies a Retrofit content-details response to the details screen by writing straight into the
 * activity's public fields and views. On success it stores the body in the activity's details
 * field, which the play button and playStream read later. It then fills the text, images, and
 * either the episode list or the play button, plus related titles. An unsuccessful status, an
 * empty body or a network failure only hides the spinner and shows an error toast, leaving earlier
 * content on screen.
 */
package com.brirenix.mobile.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brirenix.mobile.adapters.EpisodeAdapter;
import com.brirenix.mobile.models.Episode;
import com.brirenix.mobile.models.Genre;
import com.brirenix.mobile.models.Movie;
import com.brirenix.mobile.models.MovieSingleDetails;
import com.brirenix.mobile.models.Season;
import com.brirenix.mobile.network.ApiClient;
import com.tnn.ott.brirenix.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class DetailsCallback implements Callback<MovieSingleDetails> {

    private final VideoDetailsActivity activity;

    DetailsCallback(VideoDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<MovieSingleDetails> call, Response<MovieSingleDetails> response) {
        // The spinner is hidden first so it clears on the error path as well as on success.
        activity.progressBar.setVisibility(View.GONE);
        if (!response.isSuccessful() || response.body() == null) {
            Toast.makeText(activity, R.string.error_loading_content, Toast.LENGTH_SHORT).show();
            return;
        }
        // Until this point the activity's details field stays null, and its play button returns
        // early.
        activity.details = response.body();
        activity.titleTextView.setText(activity.details.getTitle());
        activity.descriptionTextView.setText(activity.details.getDescription());

        // Builds the metadata line. For example, genres Drama and Crime with release 2019-05-01
        // give Drama, Crime • 2019.
        StringBuilder metaSb = new StringBuilder();
        List<Genre> genres = activity.details.getGenres();
        if (genres != null && !genres.isEmpty()) {
            for (int i = 0; i < genres.size(); i++) {
                if (i > 0) metaSb.append(", ");
                String name = genres.get(i).getName();
                if (name != null) metaSb.append(name);
            }
        }
        String release = activity.details.getRelease();
        if (release != null && !release.trim().isEmpty()) {
            try {
                // The year is the first four characters, and a shorter release string such as 99
                // is used whole.
                String year = release.length() >= 4 ? release.substring(0, 4) : release;
                if (metaSb.length() > 0) metaSb.append(" • ");
                metaSb.append(year);
            } catch (Exception ignored) {}
        }
        activity.metadataTextView.setText(metaSb.length() > 0 ? metaSb.toString() : "");
        // With no genres and no release, the line is hidden rather than left blank.
        activity.metadataTextView.setVisibility(metaSb.length() > 0 ? View.VISIBLE : View.GONE);

        String poster = activity.details.getPosterUrl();
        // Falls back to the thumbnail when the poster is missing or blank.
        if (poster == null || poster.trim().isEmpty()) {
            poster = activity.details.getThumbnailUrl();
        }
        String posterUrl = ApiClient.fullImageUrl(poster);
        // The same URL feeds both the poster and the background. When fullImageUrl gives null,
        // both show the placeholder instead.
        if (posterUrl != null) {
            Glide.with(activity).load(posterUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).centerCrop()
                    .into(activity.posterImageView);
            Glide.with(activity).load(posterUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).centerCrop()
                    .into(activity.backgroundImageView);
        } else {
            activity.posterImageView.setImageResource(R.drawable.placeholder);
            activity.backgroundImageView.setImageResource(R.drawable.placeholder);
        }

        // Posted so it runs after layout, once the view has a width, and sets a 16:9 height. For
        // example, width 1080 gives 607, and a width of 0 leaves the height alone.
        activity.posterImageView.post(() -> {
            int w = activity.posterImageView.getWidth();
            if (w > 0) {
                ViewGroup.LayoutParams lp = activity.posterImageView.getLayoutParams();
                lp.height = (int) (w * 9.0 / 16.0);
                activity.posterImageView.setLayoutParams(lp);
            }
        });

        // Series content lists every episode of every season in season order and hides the play
        // button, so playback starts from an episode row.
        if ("1".equals(activity.details.getIsTvseries())) {
            ArrayList<Episode> allEpisodes = new ArrayList<>();
            List<Season> seasons = activity.details.getSeasons();
            if (seasons != null) {
                for (Season season : seasons) {
                    if (season.getEpisodes() != null) allEpisodes.addAll(season.getEpisodes());
                }
            }
            if (!allEpisodes.isEmpty()) {
                activity.episodesSectionTitle.setVisibility(View.VISIBLE);
                activity.episodesRecyclerView.setVisibility(View.VISIBLE);
                EpisodeAdapter episodeAdapter = activity.episodeAdapter;
                // Clears and then adds, so a reload through onNewIntent does not stack episodes.
                episodeAdapter.episodes.clear();
                episodeAdapter.episodes.addAll(allEpisodes);
                episodeAdapter.notifyDataSetChanged();
            }
            activity.playButton.setVisibility(View.GONE);
        } else {
            activity.playButton.setVisibility(View.VISIBLE);
            activity.playButton.setEnabled(true);
            activity.playButton.setAlpha(1f);
        }

        // This callback only shows the list sections; onNewIntent hides them before a new request.
        List<Movie> related = activity.details.getRelatedMovies();
        if (related != null && !related.isEmpty()) {
            activity.relatedSectionTitle.setVisibility(View.VISIBLE);
            activity.relatedRecyclerView.setVisibility(View.VISIBLE);
            activity.relatedAdapter.setItems(related);
        }
    }

    @Override
    public void onFailure(Call<MovieSingleDetails> call, Throwable t) {
        activity.progressBar.setVisibility(View.GONE);
        Toast.makeText(activity, R.string.error_loading_content, Toast.LENGTH_SHORT).show();
    }
}
