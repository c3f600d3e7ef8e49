/*
 * Home screen tests. openLoaded signs in and waits for four rows: the slider at 0 and three titled
 * rows, whose inner lists rowList reaches. The tests check the greeting, the slider's timed paging
 * and its pause while detached from the window, and which screen each kind of item opens. They
 * also cover the header buttons and bottom tabs and the finish without a session. The last test
 * checks that a second screen gets its rows at once from the cache filled by the first load.
 */
package com.brirenix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.brirenix.mobile.activities.AccountActivity;
import com.brirenix.mobile.activities.FavoritesActivity;
import com.brirenix.mobile.activities.HomeActivity;
import com.brirenix.mobile.activities.LiveTVActivity;
import com.brirenix.mobile.activities.MoviesActivity;
import com.brirenix.mobile.activities.SearchActivity;
import com.brirenix.mobile.activities.SeriesActivity;
import com.brirenix.mobile.activities.VideoDetailsActivity;
import com.tnn.ott.brirenix.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends AppTest {

    private HomeActivity openLoaded() {
        signIn(ANA);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Four rows means the slider plus three titled sections have been bound.
        waitFor(() -> activity.adapter.getItemCount() == 4);
        return activity;
    }

    private static RecyclerView rowList(HomeActivity activity, int row) {
        // Scrolling first makes an off-screen row bind, since a holder exists only for laid-out
        // positions.
        activity.recyclerView.scrollToPosition(row);
        waitFor(() -> activity.recyclerView.findViewHolderForAdapterPosition(row) != null);
        return activity.recyclerView.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.videosRecyclerView);
    }

    @Test
    public void greetsTheUserAndShowsSliderAndTitledRows() {
        HomeActivity activity = openLoaded();

        assertEquals("Para Ana Souza", ((TextView) activity.findViewById(R.id.headerLogo)).getText().toString());
        waitFor(() -> activity.recyclerView.findViewHolderForAdapterPosition(0) != null);
        ViewPager2 slider = activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sliderPager);
        assertEquals(2, slider.getAdapter().getItemCount());
        assertEquals(0, slider.getCurrentItem());
        // 4000 ms of looper time is enough for one automatic page turn, from page 0 to page 1.
        idleFor(4000);
        assertEquals(1, slider.getCurrentItem());

        // Off the window the slider stops paging; back on it, it pages on.
        ViewGroup screen = (ViewGroup) activity.recyclerView.getParent();
        // Detached from the window, the slider stays on page 1 through the same interval. Once
        // reattached it turns again and wraps from the last page, 1, back to 0.
        screen.removeView(activity.recyclerView);
        idleFor(4000);
        assertEquals(1, slider.getCurrentItem());
        screen.addView(activity.recyclerView);
        idleFor(4000);
        assertEquals(0, slider.getCurrentItem());

        assertEquals(2, rowList(activity, 2).getAdapter().getItemCount());
        TextView title = activity.recyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.sectionTitle);
        assertEquals("Filmes em alta", title.getText().toString());
    }

    @Test
    public void itemWithAStreamOpensLiveTvAndOthersOpenDetails() {
        HomeActivity activity = openLoaded();

        // The first item in row 1 has a stream URL, so it opens LiveTVActivity with its id, stream
        // and title as extras instead of opening details.
        tapRow(rowList(activity, 1), 0);
        Intent live = nextStarted(activity);
        assertEquals(LiveTVActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("11", live.getStringExtra("initial_channel_id"));
        assertEquals(base + "/streams/noticias24h.wav", live.getStringExtra("initial_stream_url"));
        assertEquals("Notícias 24h", live.getStringExtra("initial_channel_title"));

        // The first item of row 3 is a series, giving type tvseries; the second item of row 2 is a
        // movie.
        tapRow(rowList(activity, 3), 0);
        Intent details = nextStarted(activity);
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("201", details.getStringExtra("video_id"));
        assertEquals("tvseries", details.getStringExtra("video_type"));

        tapRow(rowList(activity, 2), 1);
        assertEquals("movie", nextStarted(activity).getStringExtra("video_type"));
    }

    @Test
    public void buttonsAndTabsOpenTheirScreens() {
        HomeActivity activity = openLoaded();
        // ids and screens are parallel arrays: clicking ids[i] must start screens[i].
        int[] ids = {R.id.buttonSearch, R.id.buttonAccount, R.id.navMovies, R.id.navSeries, R.id.navTv, R.id.navFavorites};
        Class<?>[] screens = {SearchActivity.class, AccountActivity.class, MoviesActivity.class,
                SeriesActivity.class, LiveTVActivity.class, FavoritesActivity.class};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(activity).getComponent().getClassName());
        }
        // The bottom tabs are clicked in the order movies, series, tv, favourites, and the
        // selection ends on favourites at index 4.
        assertEquals(4, activity.selectedNavIndex);
    }

    @Test
    public void withoutASessionTheScreenFinishes() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // No signIn was done, so there is no stored session and the screen must finish itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondOpenIsServedFromTheCacheWhileTheRequestRuns() {
        openLoaded();
        // Only create() runs and nothing waits, so four rows here can only come from ContentCache,
        // which the first load in this test filled.
        HomeActivity second = Robolectric.buildActivity(HomeActivity.class).create().get();
        assertEquals(4, second.adapter.getItemCount());
    }
}
