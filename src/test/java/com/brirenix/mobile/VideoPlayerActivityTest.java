package com.brirenix.mobile;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

public class VideoPlayerActivityTest extends AppTest {

    private VideoPlayerActivity play(String url) {
        signIn(ANA);
        Intent intent = new Intent(app(), VideoPlayerActivity.class)
                .putExtra(VideoPlayerActivity.EXTRA_STREAM_URL, url)
                .putExtra(VideoPlayerActivity.EXTRA_CONTENT_ID, "101")
                .putExtra(VideoPlayerActivity.EXTRA_DURATION_SECONDS, 5700);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheStreamAndReportsPlayToAnalytics() {
        String url = base + "/videos/cacada-noturna/index.m3u8";
        int before = analyticsEvents().size();
        VideoPlayerActivity activity = play(url);

        assertEquals(url, activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(activity.player.getPlaybackState() != Player.STATE_IDLE || activity.player.getPlayerError() != null);
        JsonObject event = awaitPlayEvent(before, "vod", 101);
        assertEquals(1, event.get("subscriber_id").getAsInt());
        assertEquals(101, event.get("content_id").getAsInt());
        assertEquals(5700, event.get("duration_seconds").getAsInt());
        assertEquals(0, event.get("position_seconds").getAsInt());
    }

    @Test
    public void aStreamThatAnswers404ShowsNotFoundAndOkClosesThePlayer() {
        VideoPlayerActivity activity = play(base + "/videos/missing.mp4");
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals(activity.getString(R.string.player_error_stream_not_found),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void noUrlFinishesAndTheTrackBarSaysWhenThereAreNoTracks() {
        assertTrue(Robolectric.buildActivity(VideoPlayerActivity.class).setup().get().isFinishing());

        VideoPlayerActivity activity = play(base + "/videos/estrada-vermelha.mp4");
        activity.trackSelectionBar.performClick();
        assertEquals(activity.getString(R.string.track_selection_no_tracks), ShadowToast.getTextOfLatestToast());
    }
}
