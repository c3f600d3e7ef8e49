/*
 * Shows one movie or series fetched by the id and type from the launch intent, and starts playback
 * locally or on a Cast receiver. onCreate binds views to public fields and wires the episode and
 * related lists to handlers that call back into this activity. It then enqueues a details request,
 * and DetailsCallback fills the screen and the details object from the response. The play button
 * acts only once details is set, and playStream adds metadata from it. onNewIntent resets the
 * screen and repeats the request for another title in the same instance.
 */
package com.brirenix.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.brirenix.mobile.adapters.EpisodeAdapter;
import com.brirenix.mobile.adapters.RelatedMovieAdapter;
import com.brirenix.mobile.cast.CastHelper;
import com.brirenix.mobile.models.MovieSingleDetails;
import com.brirenix.mobile.network.ApiClient;
import com.brirenix.mobile.network.ApiService;
import com.tnn.ott.brirenix.R;

public class VideoDetailsActivity extends AppCompatActivity {

    /**
     * These fields are public so the callback and handler classes in this package can update the
     * screen directly.
     */
    public ApiService apiService;
    public ImageView backgroundImageView;
    public ImageView posterImageView;
    public Button playButton;
    public TextView titleTextView;
    public TextView metadataTextView;
    public TextView descriptionTextView;
    public TextView episodesSectionTitle;
    public RecyclerView episodesRecyclerView;
    public TextView relatedSectionTitle;
    public RecyclerView relatedRecyclerView;
    public ProgressBar progressBar;
    public EpisodeAdapter episodeAdapter;
    public RelatedMovieAdapter relatedAdapter;
    /**
     * Null until DetailsCallback receives a successful body, and reset to null by onNewIntent.
     */
    public MovieSingleDetails details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);

        String videoId = getIntent().getStringExtra("video_id");
        String videoType = getIntent().getStringExtra("video_type");
        // Both extras are needed for the request, so the screen closes at once without either.
        if (videoId == null || videoType == null) {
            finish();
            return;
        }

        apiService = ApiClient.getClient().create(ApiService.class);

        backgroundImageView = findViewById(R.id.backgroundImageView);
        posterImageView = findViewById(R.id.posterImageView);
        playButton = findViewById(R.id.playButton);
        titleTextView = findViewById(R.id.titleTextView);
        metadataTextView = findViewById(R.id.metadataTextView);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        episodesSectionTitle = findViewById(R.id.episodesSectionTitle);
        episodesRecyclerView = findViewById(R.id.episodesRecyclerView);
        relatedSectionTitle = findViewById(R.id.relatedSectionTitle);
        relatedRecyclerView = findViewById(R.id.relatedRecyclerView);
        progressBar = findViewById(R.id.progressBar);

        ImageButton backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> finish());

        // Cast button
        try {
            // Getting the shared Cast context can throw, for example when Google Play services is
            // unavailable. Any exception just leaves the cast button unset.
            CastContext.getSharedInstance(this);
            MediaRouteButton castBtn = findViewById(R.id.media_route_button);
            if (castBtn != null) {
                CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), castBtn);
            }
        } catch (Exception ignored) {}

        episodesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        episodeAdapter = new EpisodeAdapter();
        episodesRecyclerView.setAdapter(episodeAdapter);
        // The episode handler casts or plays each row's file, and the related handler opens
        // another title.
        episodeAdapter.listener = new EpisodeClickHandler(this);

        relatedRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        relatedAdapter = new RelatedMovieAdapter();
        relatedRecyclerView.setAdapter(relatedAdapter);
        relatedAdapter.listener = new MovieClickHandler(this);

        playButton.setOnClickListener(v -> {
            if (details == null) return;
            // For series, playback goes through the episode list, so the button does nothing.
            if ("1".equals(details.getIsTvseries())) {
                return;
            }
            String streamPath = details.getDisplayStreamUrl();
            if (streamPath == null || streamPath.trim().isEmpty()) {
                Toast.makeText(VideoDetailsActivity.this, R.string.error_loading_content, Toast.LENGTH_SHORT).show();
                return;
            }
            String url = ApiClient.fullVideoUrl(streamPath);
            if (url == null) {
                // When the path cannot be made into a full URL, the trimmed raw path is used as
                // is.
                url = streamPath.trim();
            }

            // Check if Cast is connected
            if (CastHelper.isCasting(VideoDetailsActivity.this)) {
                String poster = details.getPosterUrl();
                if (poster == null || poster.isEmpty()) poster = details.getThumbnailUrl();
                String posterUrl = ApiClient.fullImageUrl(poster);
                // Any URL containing m3u8, in any letter case, is sent as HLS, and all others as
                // MP4.
                String mime = url.toLowerCase().contains("m3u8") ? "application/x-mpegURL" : "video/mp4";
                CastHelper.loadMedia(VideoDetailsActivity.this, url, details.getTitle(), posterUrl, mime, new CastHelper.LoadCallback() {
                    @Override
                    public void onLoadSuccess() {
                        runOnUiThread(() -> Toast.makeText(VideoDetailsActivity.this, R.string.cast_sent_to_tv, Toast.LENGTH_SHORT).show());
                    }

                    @Override
                    public void onLoadFailed() {
                        runOnUiThread(() -> Toast.makeText(VideoDetailsActivity.this, R.string.error_loading_content, Toast.LENGTH_SHORT).show());
                    }
                });
            } else {
                playStream(url);
            }
        });

        progressBar.setVisibility(View.VISIBLE);
        // The spinner is shown before the asynchronous request, and DetailsCallback hides it on
        // success or failure.
        apiService.getSingleDetail(videoType, videoId).enqueue(new DetailsCallback(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that
        // created the activity.
        setIntent(intent);
        String videoId = intent.getStringExtra("video_id");
        String videoType = intent.getStringExtra("video_type");
        // A new intent without both extras is ignored, and the current title stays on screen.
        if (videoId == null || videoType == null) return;

        // Clearing details makes the play button inert until the new response arrives. The lists
        // are hidden because DetailsCallback only shows them, while the old text and images stay
        // until then.
        details = null;
        progressBar.setVisibility(View.VISIBLE);
        episodesSectionTitle.setVisibility(View.GONE);
        episodesRecyclerView.setVisibility(View.GONE);
        relatedSectionTitle.setVisibility(View.GONE);
        relatedRecyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        apiService.getSingleDetail(videoType, videoId).enqueue(new DetailsCallback(this));
    }

    public void playStream(String url) {
        // A null or empty URL is ignored, so the player is not started without a stream.
        if (url == null || url.isEmpty()) return;
        Intent playerIntent = new Intent(this, VideoPlayerActivity.class);
        playerIntent.putExtra("stream_url", url);
        // Without details, only the stream URL is passed, with no id or duration.
        if (details != null) {
            playerIntent.putExtra("content_id", details.getVideosId());
            playerIntent.putExtra("content_type", "vod");
            String runtimeStr = details.getRuntime();
            int durationSeconds = 0;
            if (runtimeStr != null && !runtimeStr.trim().isEmpty()) {
                try {
                    // Runtime is read as whole minutes, so 95 becomes 5700 seconds, and
                    // non-numeric text leaves 0.
                    durationSeconds = Integer.parseInt(runtimeStr.trim()) * 60;
                } catch (NumberFormatException ignored) {}
            }
            // A duration of zero or less is left out of the intent.
            if (durationSeconds > 0) {
                playerIntent.putExtra("duration_seconds", durationSeconds);
            }
        }
        startActivity(playerIntent);
    }
}
