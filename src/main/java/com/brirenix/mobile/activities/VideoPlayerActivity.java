/*
 * Plays one stream URL from the launching intent full screen with ExoPlayer and reports playback
 * analytics through PlayerAnalyticsHelper. onCreate checks the URL, starts the analytics session
 * and builds the player. It attaches one listener that turns player callbacks into pause, seek and
 * complete events, and it sends the play event. A heartbeat runnable posted on mainHandler every
 * 45 seconds reports position while playing. onStop and onStart pause and resume through the
 * player, so that same listener does the analytics, and onDestroy stops the heartbeat and releases
 * the player. A track bar that appears with the player controls opens audio and subtitle selection
 * dialogs.
 */
package com.brirenix.mobile.activities;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.common.collect.ImmutableList;
import com.brirenix.mobile.analytics.PlayerAnalyticsHelper;
import com.brirenix.mobile.network.AnalyticsEvent;
import com.tnn.ott.brirenix.R;

/**
 * VideoPlayerActivity — ExoPlayer-based video player.
 *
 * Accepts extras:
 *   EXTRA_STREAM_URL       (String, required) — full stream URL
 *   EXTRA_CONTENT_TYPE     (String, optional) — defaults to "vod"
 *   EXTRA_CONTENT_ID       (String, optional) — numeric content_id as string for analytics
 *   EXTRA_DURATION_SECONDS (int, optional)    — content duration for analytics (0 if unknown)
 *
 * Lifecycle:
 *   1. On create: start analytics session, send play event, schedule heartbeat
 *   2. When playback pauses: send pause event, stop heartbeat
 *   3. When playback resumes: schedule heartbeat
 *   4. On stream end (Player.STATE_ENDED): send complete event
 *   5. On seek: send seek event
 *   6. On stop: pause (as in 2); on start: play on what stop paused
 *   7. On destroy: stop heartbeat, release player
 */
public class VideoPlayerActivity extends AppCompatActivity {

    /** Intent extra key for the stream URL. Required. */
    public static final String EXTRA_STREAM_URL = "stream_url";

    /** Intent extra key for content type. Optional; defaults to "vod". */
    public static final String EXTRA_CONTENT_TYPE = "content_type";

    /** Intent extra key for content ID (numeric). Optional; used by analytics. */
    public static final String EXTRA_CONTENT_ID = "content_id";

    /** Intent extra key for content duration in seconds. Optional; 0 if unknown. */
    public static final String EXTRA_DURATION_SECONDS = "duration_seconds";

    /**
     * Null until onCreate builds it and again after onDestroy releases it, which is why every
     * callback and runnable below checks it before use.
     */
    public SimpleExoPlayer player;
    /**
     * Stays null when onCreate finishes early on a missing URL; every analytics step is also gated
     * on canSend(), so nothing is sent when that returns false.
     */
    public PlayerAnalyticsHelper analyticsHelper;
    /**
     * At most one heartbeat is pending at a time: scheduleHeartbeat replaces this and
     * stopHeartbeat removes it from mainHandler and clears it.
     */
    public Runnable heartbeatRunnable;
    /**
     * Bound to the main looper, so the heartbeat and the track bar auto-hide run on the UI thread,
     * the same thread as the player callbacks and lifecycle methods.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created once in onCreate and posted 5 seconds after the controller appears; reusing one
     * instance lets removeCallbacks cancel a pending hide.
     */
    public Runnable trackBarHideRunnable;
    public View trackSelectionBar;
    /**
     * Set when the complete event is sent and never reset, so each activity instance reports
     * completion at most once even if STATE_ENDED is reached again.
     */
    public boolean analyticsCompleteSent = false;
    /** True while onStop has paused a playing stream that onStart is to play again. */
    public boolean pausedOnStop = false;

    /**
     * Sets up the window and analytics before the player, so the session exists by the time the
     * first listener callback can fire.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Keeps the display awake during playback, when the user may not touch the screen for long
        // periods.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // From Android P on, short-edges cutout mode lets the video draw into the notch area
        // instead of leaving a black band.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Android R and later hide the system bars through WindowInsetsController, and a swipe
        // shows them only briefly; older versions get the same immersive effect from the system UI
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            final WindowInsetsController controller = getWindow().getInsetsController();
            controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        setContentView(R.layout.activity_video_player);

        // A missing or empty URL finishes the activity before analytics or the player exist;
        // onStop and onDestroy still run, and their null checks leave them with nothing to do.
        String streamUrl = getIntent().getStringExtra(EXTRA_STREAM_URL);
        if (streamUrl == null || streamUrl.isEmpty()) {
            finish();
            return;
        }

        // Read analytics metadata from intent
        final String contentType = getIntent().getStringExtra(EXTRA_CONTENT_TYPE);
        final String contentIdString = getIntent().getStringExtra(EXTRA_CONTENT_ID);
        final int durationSeconds = getIntent().getIntExtra(EXTRA_DURATION_SECONDS, 0);

        // Parse content ID as integer for analytics (if present)
        Integer contentId;
        // Trimming allows padded IDs, so " 42 " parses to 42, while "abc" or an empty extra leaves
        // contentId null and does not stop playback.
        if (contentIdString != null && !contentIdString.isEmpty()) {
            try {
                contentId = Integer.parseInt(contentIdString.trim());
            } catch (NumberFormatException e) {
                contentId = null;
            }
        } else {
            contentId = null;
        }

        // Use default content type if not specified
        final String finalContentType = (contentType != null) ? contentType : "vod";

        // Initialize analytics helper and start session
        analyticsHelper = new PlayerAnalyticsHelper(this);
        // A duration of 0 (the default when the extra is absent) or a negative value is passed as
        // null, meaning unknown, so the session does not record zero seconds.
        if (analyticsHelper.canSend()) {
            analyticsHelper.startSession(
                    finalContentType,
                    contentId,
                    durationSeconds > 0 ? Integer.valueOf(durationSeconds) : null
            );
        }

        PlayerView playerView = findViewById(R.id.playerView);
        trackSelectionBar = findViewById(R.id.trackSelectionBar);

        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // Forces the subtitle view visible so that text tracks chosen through the track dialog are
        // drawn over the video.
        if (playerView.getSubtitleView() != null) {
            playerView.getSubtitleView().setVisibility(View.VISIBLE);
        }

        // Add listener for stream end detection and analytics
        player.addListener(new Player.Listener() {
            // isPlaying turns true on every start or resume, and each time scheduleHeartbeat
            // replaces any pending beat with a fresh 45-second countdown.
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Send pause event when user pauses playback
                if (analyticsHelper != null && analyticsHelper.canSend()) {
                    // Pausing is reported only when playback was asked to stop and the state is not
                    // STATE_ENDED, because isPlaying also turns false while buffering, on an error
                    // and when the stream ends, and that last case is reported once as a complete
                    // event instead.
                    if (!isPlaying && player != null && !player.getPlayWhenReady()
                            && player.getPlaybackState() != Player.STATE_ENDED) {
                        long currentPositionMs = player.getCurrentPosition();
                        // Positions are reported in whole seconds and truncated, so 90999 ms
                        // becomes 90.
                        int currentPositionSeconds = (int) (currentPositionMs / 1000);
                        if (analyticsHelper.canSend()) {
                            AnalyticsEvent event = AnalyticsEvent.create("pause",
                                    analyticsHelper.subscriberId, analyticsHelper.appId);
                            event.contentType = analyticsHelper.contentType;
                            event.contentId = analyticsHelper.contentId;
                            event.durationSeconds = analyticsHelper.durationSeconds;
                            event.positionSeconds = currentPositionSeconds;
                            event.sessionId = analyticsHelper.sessionId;
                            event.deviceInfo = analyticsHelper.deviceInfo;
                            PlayerAnalyticsHelper.enqueue(event);
                        }
                        // No heartbeats are sent while paused; a later resume reaches the
                        // isPlaying branch and starts a new chain.
                        stopHeartbeat();
                    } else if (isPlaying) {
                        // Resume heartbeat when playback resumes
                        scheduleHeartbeat();
                    }
                }
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Detect stream end
                if (playbackState == Player.STATE_ENDED) {
                    // The flag is set before sending, so a second STATE_ENDED arriving later
                    // cannot report completion twice.
                    if (analyticsHelper != null && analyticsHelper.canSend() && !analyticsCompleteSent) {
                        analyticsCompleteSent = true;
                        stopHeartbeat();
                        // The player can already be null here, so the fallback reports position 0
                        // rather than dereferencing it.
                        long finalPositionMs = player != null ? player.getCurrentPosition() : 0;
                        int finalPositionSeconds = (int) (finalPositionMs / 1000);
                        analyticsHelper.sendComplete(finalPositionSeconds);
                    }
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // A 404 response gets its own message; any other HTTP code or failure shows the
                // generic loading error. Both cases are logged with the URL.
                String defaultMessage = getString(R.string.error_loading_content);
                Throwable cause = error.getCause();
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    HttpDataSource.InvalidResponseCodeException http =
                            (HttpDataSource.InvalidResponseCodeException) cause;
                    int httpCode = http.responseCode;
                    Log.w("VideoPlayer", "Stream HTTP error " + httpCode + " for URL: " + streamUrl, error);
                    if (httpCode == 404) {
                        defaultMessage = getString(R.string.player_error_stream_not_found);
                    }
                } else {
                    Log.w("VideoPlayer", "Playback error for URL: " + streamUrl, error);
                }

                final String message = defaultMessage;
                // The dialog cannot be cancelled, so the only way out is OK, which finishes the
                // activity and leads to onDestroy releasing the player.
                runOnUiThread(() -> new AlertDialog.Builder(VideoPlayerActivity.this, R.style.AlertDialogDark)
                        .setTitle(R.string.player_error_title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                        .setCancelable(false)
                        .show());
            }

            // Only user or programmatic seeks are reported; transitions and other discontinuities
            // are ignored. The position is read after the seek, so it is the seek target.
            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition,
                                                Player.PositionInfo newPosition, int reason) {
                // Detect seek events
                if (reason == Player.DISCONTINUITY_REASON_SEEK
                        && analyticsHelper != null
                        && analyticsHelper.canSend()) {
                    if (player != null) {
                        long currentPositionMs = player.getCurrentPosition();
                        int currentPositionSeconds = (int) (currentPositionMs / 1000);
                        if (analyticsHelper.canSend()) {
                            AnalyticsEvent event = AnalyticsEvent.create("seek",
                                    analyticsHelper.subscriberId, analyticsHelper.appId);
                            event.contentType = analyticsHelper.contentType;
                            event.contentId = analyticsHelper.contentId;
                            event.durationSeconds = analyticsHelper.durationSeconds;
                            event.positionSeconds = currentPositionSeconds;
                            event.sessionId = analyticsHelper.sessionId;
                            event.deviceInfo = analyticsHelper.deviceInfo;
                            PlayerAnalyticsHelper.enqueue(event);
                        }
                    }
                }
            }
        });

        // prepare starts loading, and play-when-ready makes playback begin once enough is
        // buffered; onIsPlayingChanged reads this same play-when-ready flag to tell a pause from
        // buffering.
        player.setMediaItems(ImmutableList.of(MediaItem.fromUri(Uri.parse(streamUrl))));
        player.prepare();
        player.setPlayWhenReady(true);

        // Send play event after starting playback
        if (analyticsHelper.canSend()) {
            // The play event goes out when playback is requested, not when the first frame
            // renders, and the heartbeat started here is replaced when isPlaying first turns true.
            analyticsHelper.sendPlay();
            scheduleHeartbeat();
        }

        // Track bar auto-hide (visible only when controls are showing)
        trackBarHideRunnable = () -> {
            if (trackSelectionBar != null) {
                trackSelectionBar.setVisibility(View.GONE);
            }
        };

        playerView.setControllerVisibilityListener((PlayerControlView.VisibilityListener)
                visibility -> {
                    if (trackSelectionBar == null) {
                        return;
                    }
                    // Each time the controls appear, the bar shows and any pending hide is
                    // cancelled before a new 5-second hide is posted, so the bar stays up at least
                    // 5 seconds after the latest appearance; hiding the controls hides the bar at
                    // once.
                    if (visibility == View.VISIBLE) {
                        trackSelectionBar.setVisibility(View.VISIBLE);
                        mainHandler.removeCallbacks(trackBarHideRunnable);
                        mainHandler.postDelayed(trackBarHideRunnable, 5000);
                    } else {
                        trackSelectionBar.setVisibility(View.GONE);
                        mainHandler.removeCallbacks(trackBarHideRunnable);
                    }
                });

        if (trackSelectionBar != null) {
            trackSelectionBar.setOnClickListener(v -> {
                if (player == null) {
                    Toast.makeText(VideoPlayerActivity.this,
                            R.string.track_selection_no_tracks, Toast.LENGTH_SHORT).show();
                    return;
                }

                // A track type counts as present only if some group of that type holds at least
                // one track, so empty groups do not add a menu entry.
                Tracks currentTracks = player.getCurrentTracks();
                boolean hasAudioTracks = false;
                boolean hasSubtitleTracks = false;
                for (Tracks.Group group : currentTracks.getGroups()) {
                    int trackType = group.getMediaTrackGroup().type;
                    int length = group.length;
                    if (trackType == C.TRACK_TYPE_AUDIO && length > 0) {
                        hasAudioTracks = true;
                    }
                    if (trackType == C.TRACK_TYPE_TEXT && length > 0) {
                        hasSubtitleTracks = true;
                    }
                }

                if (!hasAudioTracks && !hasSubtitleTracks) {
                    Toast.makeText(VideoPlayerActivity.this,
                            R.string.track_selection_no_tracks, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Audio is always added first, so when both types exist index 0 is audio and index
                // 1 is subtitles.
                java.util.ArrayList<String> optionNames = new java.util.ArrayList<>();
                if (hasAudioTracks) {
                    optionNames.add(getString(R.string.track_selection_audio));
                }
                if (hasSubtitleTracks) {
                    optionNames.add(getString(R.string.track_selection_subtitle));
                }

                final boolean audioOnly =
                        hasAudioTracks && !hasSubtitleTracks;
                final boolean audioAvailable = hasAudioTracks;
                final boolean subtitleAvailable = hasSubtitleTracks;

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        VideoPlayerActivity.this, R.style.AlertDialogDark);
                builder.setTitle(R.string.track_selection_audio_subtitle);
                builder.setItems(optionNames.toArray(new String[0]), (dialog, which) -> {
                    // With both types present, tap 0 opens audio and tap 1 opens subtitles; with
                    // only subtitles the single entry is index 0, audioOnly is false, and it opens
                    // subtitles.
                    boolean showAudioDialog = audioOnly
                            || (audioAvailable && subtitleAvailable && which == 0);

                    if (showAudioDialog) {
                        TrackSelectionDialogBuilder dialogBuilder =
                                new TrackSelectionDialogBuilder(
                                        VideoPlayerActivity.this,
                                        getString(R.string.track_selection_audio),
                                        player,
                                        C.TRACK_TYPE_AUDIO);
                        dialogBuilder.setTheme(R.style.AlertDialogDark);
                        // The audio dialog offers no disable option, so audio cannot be switched
                        // off entirely.
                        dialogBuilder.setShowDisableOption(false);
                        dialogBuilder.build().show();
                    } else {
                        TrackSelectionDialogBuilder dialogBuilder =
                                new TrackSelectionDialogBuilder(
                                        VideoPlayerActivity.this,
                                        getString(R.string.track_selection_subtitle),
                                        player,
                                        C.TRACK_TYPE_TEXT);
                        dialogBuilder.setTheme(R.style.AlertDialogDark);
                        // The subtitle dialog does offer a disable option, which lets the viewer
                        // turn subtitles off.
                        dialogBuilder.setShowDisableOption(true);
                        dialogBuilder.build().show();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
            });
            // Keep hidden initially; visibility driven by controller toggle.
            trackSelectionBar.setVisibility(View.GONE);
        }
    }

    /** Leaving the screen (home, screen off) pauses playback, which sends the pause event and stops the heartbeat. */
    @Override
    public final void onStop() {
        super.onStop();
        // The flag is true only when play was requested, so a stream the user had already paused
        // stays paused after returning to the screen.
        pausedOnStop = player != null && player.getPlayWhenReady();
        // Pausing through the player triggers onIsPlayingChanged, which sends the pause event and
        // stops the heartbeat when the stream was playing.
        if (pausedOnStop) player.pause();
    }

    /** Coming back plays on what onStop paused. */
    @Override
    public final void onStart() {
        super.onStart();
        // The flag implies the player existed at onStop, and resuming fires
        // onIsPlayingChanged(true), which reschedules the heartbeat.
        if (pausedOnStop) player.play();
        pausedOnStop = false;
    }

    @Override
    public final void onDestroy() {
        // Stop heartbeat and clean up
        stopHeartbeat();

        // Releasing frees the decoders and network resources, and nulling the field makes any
        // later listener call or heartbeat skip its work.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Schedule a heartbeat event to be sent every 45 seconds while playing.
     */
    public final void scheduleHeartbeat() {
        // Does nothing when analytics is off or the player is gone, so callers do not need to
        // check these themselves.
        if (analyticsHelper == null || !analyticsHelper.canSend() || player == null) {
            return;
        }

        // Cancels the previous chain first, so repeated calls never leave two heartbeats running.
        stopHeartbeat();

        final long HEARTBEAT_DELAY_MS = 45 * 1000; // 45 seconds

        heartbeatRunnable = new Runnable() {
            @Override
            public void run() {
                // If playback is not running when the beat fires, the chain ends without
                // reposting, and the next time isPlaying turns true a new one is scheduled.
                if (player != null && player.isPlaying()) {
                    if (analyticsHelper != null && analyticsHelper.canSend()) {
                        long currentPositionMs = player.getCurrentPosition();
                        int currentPositionSeconds = (int) (currentPositionMs / 1000);
                        analyticsHelper.sendHeartbeat(currentPositionSeconds);

                        // Schedule next heartbeat
                        mainHandler.postDelayed(this, HEARTBEAT_DELAY_MS);
                    }
                }
            }
        };

        // The first beat comes a full interval after scheduling, so a start followed by a pause
        // within 45 seconds sends no heartbeat.
        mainHandler.postDelayed(heartbeatRunnable, HEARTBEAT_DELAY_MS);
    }

    /**
     * Stop the periodic heartbeat.
     * Called when pausing or destroying.
     */
    public final void stopHeartbeat() {
        // Safe to call repeatedly or before any schedule, since a null runnable is skipped.
        if (heartbeatRunnable != null) {
            mainHandler.removeCallbacks(heartbeatRunnable);
            heartbeatRunnable = null;
        }
    }
}
