package com.brirenix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.brirenix.mobile.activities.VideoDetailsActivity;
import com.brirenix.mobile.activities.VideoPlayerActivity;
import com.tnn.ott.brirenix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class VideoDetailsActivityTest extends AppTest {

    private static Intent details(String id, String type) {
        // The extras use the literal keys "video_id" and "video_type", the same ones
        // SearchActivityTest reads from the intent that SearchActivity starts.
        return new Intent(app(), VideoDetailsActivity.class).putExtra("video_id", id).putExtra("video_type", type);
    }

    private static ActivityController<VideoDetailsActivity> open(Intent intent) {
        signIn(ANA);
        ActivityController<VideoDetailsActivity> controller = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup();
        waitFor(() -> controller.get().progressBar.getVisibility() == View.GONE);
        return controller;
    }

    @Test
    public void aMovieShowsItsDetailsAndPlaysTheFullStream() {
        VideoDetailsActivity activity = open(details("101", "movie")).get();

        assertEquals("Caçada Noturna", activity.titleTextView.getText().toString());
        assertTrue(activity.descriptionTextView.getText().toString().startsWith("Uma detetive"));
        // Metadata joins the genre names with ", " and adds the year after " • ": "Ação • 2023"
        // here and "Drama, Ação • 2024" for the series.
        assertEquals("Ação • 2023", activity.metadataTextView.getText().toString());
        assertNotNull(activity.posterImageView.getDrawable());
        assertEquals(View.VISIBLE, activity.playButton.getVisibility());

        activity.playButton.performClick();
        Intent player = nextStarted(activity);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(base + "/videos/cacada-noturna.wav", player.getStringExtra("stream_url"));
        assertEquals("101", player.getStringExtra("content_id"));
        // 95 * 60 = 5700 seconds, the same figure VideoPlayerActivityTest passes as the duration.
        assertEquals(95 * 60, player.getIntExtra("duration_seconds", 0));
    }

    @Test
    public void aSeriesListsTheEpisodesOfAllSeasonsAndPlaysATappedOne() {
        VideoDetailsActivity activity = open(details("201", "tvseries")).get();

        // For a series the play button is hidden and playback starts from an episode row instead.
        assertEquals(View.GONE, activity.playButton.getVisibility());
        // Four rows cover the episodes of every season together, not just the first season's.
        assertEquals(4, activity.episodeAdapter.getItemCount());
        assertEquals("Drama, Ação • 2024", activity.metadataTextView.getText().toString());

        tapRow(activity.episodesRecyclerView, 2);
        Intent player = nextStarted(activity);
        // Row 2 plays season 2's first episode, so the rows run season by season; the content id
        // stays the series id.
        assertEquals(base + "/videos/cidade-submersa/s2e1.wav", player.getStringExtra("stream_url"));
        assertEquals("201", player.getStringExtra("content_id"));
        // Unlike the movie above, an episode is sent with no duration extra.
        assertFalse(player.hasExtra("duration_seconds"));
    }

    @Test
    public void aRelatedTitleReopensThisScreenForIt() {
        ActivityController<VideoDetailsActivity> controller = open(details("101", "movie"));
        VideoDetailsActivity activity = controller.get();

        tapRow(activity.relatedRecyclerView, 0);
        Intent related = nextStarted(activity);
        assertEquals(VideoDetailsActivity.class.getName(), related.getComponent().getClassName());
        assertEquals("102", related.getStringExtra("video_id"));
        // The related intent carries FLAG_ACTIVITY_CLEAR_TOP, and the test then hands it to the
        // same instance through newIntent.
        assertTrue((related.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The live instance must reload for id 102 rather than keep the movie on screen, so the
        // wait is on the new title.
        controller.newIntent(related);
        waitFor(() -> "Estrada Vermelha".equals(activity.titleTextView.getText().toString()));
        assertEquals("Ação, Drama • 2021", activity.metadataTextView.getText().toString());
    }

    @Test
    public void missingExtrasFinishAndAnUnknownIdShowsTheError() {
        signIn(ANA);
        // An intent with an id but no type finishes during setup.
        assertTrue(Robolectric.buildActivity(VideoDetailsActivity.class,
                new Intent(app(), VideoDetailsActivity.class).putExtra("video_id", "101")).setup().get().isFinishing());

        VideoDetailsActivity activity = open(details("999", "movie")).get();
        assertEquals(activity.getString(R.string.error_loading_content), ShadowToast.getTextOfLatestToast());
        activity.playButton.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
