/*
 * Exercises SearchActivity against the search endpoint: the delay after typing, the chip that a
 * result set selects, the fallback from titles to live channels, and what a tapped row starts. The
 * tests read fields of the activity and its adapter directly (containers, result lists, chip
 * index, current type) rather than inspecting the screen. Renaming or hiding those fields breaks
 * them.
 */
package com.brirenix.mobile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.brirenix.mobile.activities.SearchActivity;
import com.brirenix.mobile.activities.VideoDetailsActivity;
import com.brirenix.mobile.activities.VideoPlayerActivity;
import com.brirenix.mobile.network.ApiClient;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchActivityTest extends AppTest {

    private SearchActivity open() {
        signIn(ANA);
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    @Test
    public void typingSearchesAfter400msAndATitleOpensDetails() {
        SearchActivity activity = open();
        // Before any query the suggestions show and the results are hidden.
        assertEquals(View.VISIBLE, activity.suggestionsContainer.getVisibility());
        assertEquals(View.GONE, activity.resultsContainer.getVisibility());

        activity.searchInput.setText("cidade");
        // 300 ms after the text changes the suggestions are still up, so no search has run yet;
        // another 100 ms reaches the 400 ms delay.
        idleFor(300);
        assertEquals(View.VISIBLE, activity.suggestionsContainer.getVisibility());
        idleFor(100);
        waitFor(() -> activity.adapter.getItemCount() == 1 && activity.selectedChipIndex == 1);
        assertEquals(View.GONE, activity.suggestionsContainer.getVisibility());
        assertEquals("series", activity.currentType);

        tapRow(activity.recyclerView, 0);
        Intent details = nextStarted(activity);
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent carries the API's type name tvseries, while the activity's own type
        // reads series.
        assertEquals("201", details.getStringExtra("video_id"));
        assertEquals("tvseries", details.getStringExtra("video_type"));
    }

    @Test
    public void aQueryOnlyAChannelMatchesFallsBackToLiveAndOpensThePlayer() {
        SearchActivity activity = open();
        activity.searchInput.setText("economia");
        // This search starts from the keyboard's search action rather than from the typing delay.
        activity.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> activity.adapter.channels.size() == 1 && activity.selectedChipIndex == 2);
        assertEquals(0, activity.adapter.movies.size());

        tapRow(activity.recyclerView, 0);
        Intent player = nextStarted(activity);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // A channel row opens the player directly, with the channel's stream URL and its id.
        assertEquals(base + "/streams/canal-economia.wav", player.getStringExtra(VideoPlayerActivity.EXTRA_STREAM_URL));
        assertEquals("12", player.getStringExtra(VideoPlayerActivity.EXTRA_CONTENT_ID));
    }

    @Test
    public void aChipTapSearchesItsTypeAndKeepsItsTab() {
        SearchActivity activity = open();
        activity.searchInput.setText("esporte");
        // The text is set before chip 2 is tapped, so the tap itself runs a live search for it.
        activity.chipsContainer.getChildAt(2).performClick();
        waitFor(() -> activity.adapter.channels.size() == 1);
        assertEquals(2, activity.selectedChipIndex);

        activity.searchInput.setText("caçada");
        // Switching to chip 1 must replace the channel results, not add to them, so channels is
        // back to 0.
        activity.chipsContainer.getChildAt(1).performClick();
        waitFor(() -> activity.adapter.movies.size() == 1);
        assertEquals(1, activity.selectedChipIndex);
        assertEquals(0, activity.adapter.channels.size());
    }

    @Test
    public void anEarlierSearchAnsweredLateDoesNotReplaceTheNewerOne() throws InterruptedException {
        SearchActivity activity = open();
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        activity.searchInput.setText("economia");
        // doSearch is called directly to skip the delay. Each loop then waits until OkHttp has no
        // running call, so the older answer is queued before the newer one is requested.
        activity.doSearch();
        while (calls.runningCallsCount() > 0) Thread.sleep(10);
        activity.searchInput.setText("cidade");
        activity.doSearch();
        while (calls.runningCallsCount() > 0) Thread.sleep(10);

        // Both answers wait on the main looper, the older first: its live fallback must not follow.
        waitFor(() -> activity.adapter.getItemCount() == 1 && calls.runningCallsCount() == 0);
        // Chip 1 and an empty channel list show that the series answer is the one kept.
        assertEquals(1, activity.selectedChipIndex);
        assertEquals(0, activity.adapter.channels.size());
    }
}
