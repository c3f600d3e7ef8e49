/*
 * Shows a vertical list of genre sections, each holding the series of one genre, and opens a
 * details screen when a series is tapped. onCreate sets up the views, takes the genre list from
 * ContentCache or fetches it, and hands it to loadSeriesForGenres. That method splits the genres
 * into a first batch and a rest, gives each batch its own countdown counter, and calls
 * loadOneGenreSeries once per genre. Each call appends a section to the shared sections list when
 * it finds series. The call that brings its batch's counter to zero pushes a copy of that list to
 * the adapter.
 */
package com.brirenix.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirenix.mobile.adapters.GenreSectionAdapter;
import com.brirenix.mobile.models.Genre;
import com.brirenix.mobile.models.GenreSection;
import com.brirenix.mobile.models.Movie;
import com.brirenix.mobile.network.ApiClient;
import com.brirenix.mobile.network.ApiService;
import com.brirenix.mobile.network.ContentCache;
import com.tnn.ott.brirenix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * TV Series screen.
 *
 * Loads the genre list, then the series of each genre via
 * getMoviesByGenre(genreId, 1), cached in {@link ContentCache}:
 *     - first  {@link #PRELOAD_GENRES} genres  → loaded on entry
 *     - remaining genres                        → loaded in background
 *
 * Each series is shown as a single card that opens VideoDetailsActivity.
 */
public class SeriesActivity extends AppCompatActivity {

    /** Number of genre categories to load immediately; rest load in background. */
    private static final int PRELOAD_GENRES = 6;

    public GenreSectionAdapter adapter;
    public ApiService          apiService;
    /**
     * Shared by every per-genre load in both batches; additions are made while holding its
     * monitor.
     */
    public final ArrayList<GenreSection> sections = new ArrayList<>();
    public ProgressBar         progressBar;
    public RecyclerView        recyclerView;

    // ── lifecycle ─────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        apiService = ApiClient.getClient().create(ApiService.class);

        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new GenreSectionAdapter();
        recyclerView.setAdapter(adapter);

        // Tapping a card opens the details screen with the movie's videos id and a fixed type of
        // tvseries, so every card here is treated as a series.
        adapter.listener = movie -> {
            Intent intent = new Intent(SeriesActivity.this, VideoDetailsActivity.class);
            intent.putExtra("video_id",   movie.getVideosId());
            intent.putExtra("video_type", "tvseries");
            startActivity(intent);
        };

        progressBar.setVisibility(View.VISIBLE);
        sections.clear();

        // ---- Load genres then series movies by genre
        List<Genre> cachedGenres = ContentCache.getInstance().get(ContentCache.keyGenres());
        // A cached list that is null or empty counts as a miss, so an empty genre list is fetched
        // again from the network rather than reused.
        if (cachedGenres != null && !cachedGenres.isEmpty()) {
            loadSeriesForGenres(cachedGenres);
        } else {
            apiService.getGenres().enqueue(new Callback<List<Genre>>() {
                @Override
                public void onResponse(Call<List<Genre>> call, Response<List<Genre>> response) {
                    // A non-2xx reply or a missing body ends loading here with a toast, and no
                    // genre sections are loaded.
                    if (response.isSuccessful() && response.body() != null) {
                        List<Genre> genres = response.body();
                        ContentCache.getInstance().put(ContentCache.keyGenres(), genres);
                        loadSeriesForGenres(genres);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(SeriesActivity.this,
                                R.string.error_loading_content, Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<List<Genre>> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(SeriesActivity.this,
                            R.string.error_loading_content, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // ── data loading ──────────────────────────────────────────────────────

    /**
     * {@link #PRELOAD_GENRES}: loaded immediately, progress bar hidden when all done.
     * Remainder: loaded in background, adapter updated once all of them complete.
     */
    public final void loadSeriesForGenres(List<Genre> genres) {
        // With no genres no callback would ever run to clear the progress bar, so the empty list
        // is published directly and the bar is hidden here.
        if (genres.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            adapter.setSections(sections);
            return;
        }

        int total      = genres.size();
        // Example: 10 genres give preloadEnd 6, so the first counter starts at 6 and the second at
        // 4; 3 genres give preloadEnd 3 and no second batch.
        int preloadEnd = Math.min(PRELOAD_GENRES, total);

        // ---- Phase 1 : preload first batch (progress bar visible)
        AtomicInteger preloadPending = new AtomicInteger(preloadEnd);
        for (int i = 0; i < preloadEnd; i++) {
            Genre genre = genres.get(i);
            // A null genre name becomes an empty section title.
            loadOneGenreSeries(genre.getGenreId(),
                    genre.getName() != null ? genre.getName() : "",
                    preloadPending, true);
        }

        // Edge case: all genres already fit in the first batch
        if (total <= preloadEnd) return;

        // ---- Phase 2 : load remaining genres in background
        AtomicInteger bgPending = new AtomicInteger(total - preloadEnd);
        // The second batch uses its own counter and passes false, so finishing it updates the list
        // but never hides the progress bar; if it finishes before the first batch, the bar stays
        // until the first batch's last call completes.
        for (int i = preloadEnd; i < total; i++) {
            Genre genre = genres.get(i);
            loadOneGenreSeries(genre.getGenreId(),
                    genre.getName() != null ? genre.getName() : "",
                    bgPending, false);
        }
    }

    /**
     * Loads/caches series movies for a single genre.
     *
     * Filter uses the isTvseries flag only.
     */
    public final void loadOneGenreSeries(String genreId, String title,
                                         AtomicInteger pending, boolean hideProgressWhenDone) {
        // Results are cached per genre id. Only non-empty series lists are stored, so a genre with
        // no series is requested again on every visit.
        String cacheKey = ContentCache.keyMoviesByGenre(genreId, true);
        List<Movie> cached = ContentCache.getInstance().get(cacheKey);

        // A cache hit adds its section and counts down at once, inside the calling loop. Cached
        // genres therefore appear in genre order, while fetched ones are added in the order their
        // responses arrive.
        if (cached != null && !cached.isEmpty()) {
            synchronized (sections) {
                sections.add(new GenreSection(title, cached));
            }
            // Only the call that takes the counter to zero publishes. It passes a copy taken at
            // that moment, which also holds any sections the other batch has added so far.
            if (pending.decrementAndGet() == 0) {
                runOnUiThread(() -> {
                    if (hideProgressWhenDone) progressBar.setVisibility(View.GONE);
                    adapter.setSections(new ArrayList<>(sections));
                });
            }
            return;
        }

        apiService.getMoviesByGenre(genreId, 1).enqueue(new Callback<List<Movie>>() {
            @Override
            public void onResponse(Call<List<Movie>> call, Response<List<Movie>> response) {
                // An unsuccessful reply or a null body is treated as an empty list, so it still
                // counts down like any other result.
                List<Movie> list = (response.isSuccessful() && response.body() != null)
                        ? response.body() : new ArrayList<>();

                // Keep only TV series
                List<Movie> series = new ArrayList<>();
                for (Movie m : list) {
                    // A movie is kept only when getIsTvseries returns exactly the string 1; any
                    // other value, including null, is dropped.
                    if ("1".equals(m.getIsTvseries())) series.add(m);
                }

                if (!series.isEmpty()) {
                    ContentCache.getInstance().put(cacheKey, series);
                    synchronized (sections) {
                        sections.add(new GenreSection(title, series));
                    }
                }

                if (pending.decrementAndGet() == 0) {
                    runOnUiThread(() -> {
                        if (hideProgressWhenDone) progressBar.setVisibility(View.GONE);
                        adapter.setSections(new ArrayList<>(sections));
                    });
                }
            }

            @Override
            public void onFailure(Call<List<Movie>> call, Throwable t) {
                // A failed request adds no section but must still count down, or its batch would
                // never publish and the progress bar could stay visible.
                if (pending.decrementAndGet() == 0) {
                    runOnUiThread(() -> {
                        if (hideProgressWhenDone) progressBar.setVisibility(View.GONE);
                        adapter.setSections(new ArrayList<>(sections));
                    });
                }
            }
        });
    }

    // ── navigation ────────────────────────────────────────────────────────

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like back; returning true marks the event as handled.
        onBackPressed();
        return true;
    }
}
