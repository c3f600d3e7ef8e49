/*
 * Plays stream URLs in VideoPlayerActivity under Robolectric and checks the ExoPlayer state, the
 * analytics events the session posts, the track list and the not-found error path. play() signs in
 * and passes the URL, content id 101 and a duration of 5700 seconds. Events are looked up from the
 * count taken before the activity was built, so the search starts past events already recorded.
 */
package com.brirenix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brirenix.mobile.activities.VideoPlayerActivity;
import com.google.android.exoplayer2.Player;
import com.google.gson.JsonObject;
import com.tnn.ott.brirenix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class VideoPlayerActivityTest extends AppTest {

    private ActivityController<VideoPlayerActivity> play(String url) {
        signIn(ANA);
        Intent intent = new Intent(app(), VideoPlayerActivity.class)
                .putExtra(VideoPlayerActivity.EXTRA_STREAM_URL, url)
                .putExtra(VideoPlayerActivity.EXTRA_CONTENT_ID, "101")
                .putExtra(VideoPlayerActivity.EXTRA_DURATION_SECONDS, 5700);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    @Test
    public void playsTheStreamToItsEndReportingPlayThenCompleteAndListsItsAudioTrack() {
        String url = base + "/videos/cacada-noturna.wav";
        int before = analyticsEvents().size();
        VideoPlayerActivity activity = play(url).get();

        // The player's media item carries the URL from the intent unchanged.
        assertEquals(url, activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        JsonObject event = awaitEvent(before, "play", "vod", 101);
        // subscriber_id 1 is the signed-in user's id, as LoginActivityTest sees it stored.
        assertEquals(1, event.get("subscriber_id").getAsInt());
        assertEquals(101, event.get("content_id").getAsInt());
        assertEquals(5700, event.get("duration_seconds").getAsInt());
        // The play event is sent at position 0, with the duration taken from the intent extra.
        assertEquals(0, event.get("position_seconds").getAsInt());

        // Tracks are known only once the media is prepared, so the list is opened after they
        // appear.
        waitFor(() -> !activity.player.getCurrentTracks().isEmpty());
        activity.trackSelectionBar.performClick();
        AlertDialog list = (AlertDialog) latestDialog();
        assertEquals(1, list.getListView().getAdapter().getCount());
        assertEquals(activity.getString(R.string.track_selection_audio), list.getListView().getAdapter().getItem(0));

        waitFor(() -> activity.player.getPlaybackState() == Player.STATE_ENDED);
        JsonObject complete = awaitEvent(before, "complete", "vod", 101);
        assertEquals(2, complete.get("position_seconds").getAsInt());
        assertEquals(event.get("session_id"), complete.get("session_id"));
    }

    @Test
    public void leavingTheScreenPausesAndComingBackPlaysOn() {
        ActivityController<VideoPlayerActivity> controller = play(base + "/videos/cacada-noturna.wav");
        VideoPlayerActivity activity = controller.get();

        // Pausing and stopping clear playWhenReady, and restarting and resuming set it again, so
        // playback goes on rather than staying paused.
        controller.pause().stop();
        assertFalse(activity.player.getPlayWhenReady());

        controller.restart().resume();
        assertTrue(activity.player.getPlayWhenReady());
    }

    @Test
    public void aStreamThatAnswers404ShowsNotFoundHasNoTracksAndOkClosesThePlayer() {
        VideoPlayerActivity activity = play(base + "/videos/missing.wav").get();
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals(activity.getString(R.string.player_error_stream_not_found),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // With the stream failed there are no tracks, so the bar gives a toast instead of a list.
        activity.trackSelectionBar.performClick();
        assertEquals(activity.getString(R.string.track_selection_no_tracks), ShadowToast.getTextOfLatestToast());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void noUrlFinishesThePlayer() {
        // With no extras at all the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(VideoPlayerActivity.class).setup().get().isFinishing());
    }
}
