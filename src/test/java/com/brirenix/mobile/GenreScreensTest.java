/*
 * Tests for the Movies and Series screens, which group titles by genre. Each test signs in, builds
 * the activity and waits for its progress bar to hide, then flattens the adapter's sections into a
 * sorted map of title to video ids and compares it with the expected grouping. The first item of
 * the first section is tapped to check the details intent's type. A third test swaps ApiClient's
 * Retrofit for one whose requests fail, to check the error path.
 */
package com.brirenix.mobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brirenix.mobile.activities.MoviesActivity;
import com.brirenix.mobile.activities.SeriesActivity;
import com.brirenix.mobile.activities.VideoDetailsActivity;
import com.brirenix.mobile.adapters.GenreSectionAdapter;
import com.brirenix.mobile.models.GenreSection;
import com.brirenix.mobile.models.Movie;
import com.brirenix.mobile.network.ApiClient;
import com.tnn.ott.brirenix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Movies and Series: one section per genre from all_genre and content_by_genre_id. */
public class GenreScreensTest extends AppTest {

    private static Map<String, String> sections(GenreSectionAdapter adapter) {
        // A TreeMap sorts by section title, so the toString comparison does not depend on the
        // order of the sections.
        Map<String, String> out = new TreeMap<>();
        for (GenreSection section : adapter.sections) {
            StringBuilder ids = new StringBuilder();
            // Ids are joined by single spaces and the trailing space is trimmed, giving for
            // example "101 102".
            for (Movie m : section.getMovies()) ids.append(m.getVideosId()).append(' ');
            out.put(section.getTitle(), ids.toString().trim());
        }
        return out;
    }

    private static Intent tapFirstTitle(Activity activity, RecyclerView sectionsList) {
        waitFor(() -> sectionsList.findViewHolderForAdapterPosition(0) != null);
        // Each section row holds its own horizontal list; this taps position 0 of the list inside
        // the first section.
        tapRow(sectionsList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.videosRecyclerView), 0);
        return nextStarted(activity);
    }

    @Test
    public void moviesAreGroupedByGenreWithoutSeries() {
        signIn(ANA);
        MoviesActivity activity = Robolectric.buildActivity(MoviesActivity.class).setup().get();
        waitFor(() -> activity.progressBar.getVisibility() == View.GONE);

        assertEquals("{Ação=101 102, Comédia=103, Drama=102}", sections(activity.adapter).toString());
        Intent details = tapFirstTitle(activity, activity.recyclerView);
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("movie", details.getStringExtra("video_type"));
    }

    @Test
    public void seriesAreGroupedByGenreWithoutMovies() {
        signIn(ANA);
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        waitFor(() -> activity.progressBar.getVisibility() == View.GONE);

        assertEquals("{Ação=201, Comédia=202, Drama=201}", sections(activity.adapter).toString());
        Intent details = tapFirstTitle(activity, activity.recyclerView);
        assertEquals("tvseries", details.getStringExtra("video_type"));
    }

    @Test
    public void aFailedGenreRequestShowsTheErrorAndHidesTheProgress() throws Exception {
        // The static retrofit field is replaced through reflection, so the activity's requests go
        // to a base URL where the test expects them to fail.
        Field client = ApiClient.class.getDeclaredField("retrofit");
        client.setAccessible(true);
        client.set(null, new Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
                .addConverterFactory(GsonConverterFactory.create()).build());
        try {
            MoviesActivity activity = Robolectric.buildActivity(MoviesActivity.class).setup().get();
            waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
            assertEquals(activity.getString(R.string.error_loading_content), ShadowToast.getTextOfLatestToast());
            // After the failure the adapter holds no sections.
            assertEquals(0, activity.adapter.getItemCount());
        } finally {
            // Setting the field back to null in finally keeps the replaced client from outliving
            // this test.
            client.set(null, null);
        }
    }
}
