/*
 * Shows movies grouped by genre as one vertical list of sections. The genre list comes from the
 * content cache or the server, then each genre's movies come from the cache or from a page-1
 * request that drops series entries. Genres are split into up to two batches that share the
 * sections list, each with its own countdown. Whichever request brings its counter to zero pushes
 * a copy of sections to the adapter, and only the first batch hides the progress bar.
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

public class MoviesActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public GenreSectionAdapter adapter;
    public ProgressBar progressBar;
    public ApiService apiService;
    public final ArrayList<GenreSection> sections = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies);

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
        adapter.listener = movie -> {
            Intent intent = new Intent(this, VideoDetailsActivity.class);
            intent.putExtra("video_id", movie.getVideosId());
            intent.putExtra("video_type", "movie");
            startActivity(intent);
        };

        progressBar.setVisibility(View.VISIBLE);
        sections.clear();

        // Reuse cached genres if available
        ContentCache cache = ContentCache.getInstance();
        // The read is unchecked. An empty cached genre list is treated as a miss and fetched
        // again.
        List<Genre> cachedGenres = cache.get(ContentCache.keyGenres());
        if (cachedGenres != null && !cachedGenres.isEmpty()) {
            loadMoviesForGenres(cachedGenres);
        } else {
            // A non-2xx reply, a null body or a network failure hides the progress bar and shows a
            // short error toast; no sections are loaded.
            apiService.getGenres().enqueue(new Callback<List<Genre>>() {
                @Override
                public void onResponse(Call<List<Genre>> call, Response<List<Genre>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        List<Genre> genres = response.body();
                        // Genres are cached before their movies load, so the next visit skips this
                        // request.
                        cache.put(ContentCache.keyGenres(), genres);
                        loadMoviesForGenres(genres);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(MoviesActivity.this, R.string.error_loading_content, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<List<Genre>> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(MoviesActivity.this, R.string.error_loading_content, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** Load the first six genres while the progress bar is shown, then load the rest. */
    public final void loadMoviesForGenres(List<Genre> genres) {
        int total = genres.size();
        // With no genres no counter would ever reach zero, so the progress bar is hidden and the
        // empty sections list is pushed here directly.
        if (total == 0) {
            progressBar.setVisibility(View.GONE);
            adapter.setSections(sections);
            return;
        }
        // Example: 10 genres give a first batch of 6 counting down from 6 and a second batch of 4
        // counting down from 4; with 4 genres only the first batch runs, counting down from 4.
        int firstBatch = Math.min(6, total);
        AtomicInteger remaining = new AtomicInteger(firstBatch);

        for (int i = 0; i < firstBatch; i++) {
            Genre genre = genres.get(i);
            // A null genre name becomes an empty string, so each GenreSection built from this loop
            // gets a non-null title.
            String genreName = genre.getName() != null ? genre.getName() : "";
            loadOneGenreMovies(genre.getGenreId(), genreName, remaining, true);
        }
        if (total > firstBatch) {
            // The second batch has its own counter, so its completion cannot stand in for the
            // first batch's, and it passes false so it never hides the progress bar.
            AtomicInteger remainingRest = new AtomicInteger(total - firstBatch);
            for (int i = firstBatch; i < total; i++) {
                Genre genre = genres.get(i);
                String genreName = genre.getName() != null ? genre.getName() : "";
                loadOneGenreMovies(genre.getGenreId(), genreName, remainingRest, false);
            }
        }
    }

    /**
     * Adds at most one section for the genre and decrements remaining exactly once, whether from a
     * cache hit, a reply or a failure. That single decrement per genre is what lets the last genre
     * of a batch publish the sections.
     */
    public final void loadOneGenreMovies(String genreId, String genreName, AtomicInteger remaining, boolean hideProgressWhenDone) {
        String key = ContentCache.keyMoviesByGenre(genreId, false);
        ContentCache cache = ContentCache.getInstance();
        List<Movie> cached = cache.get(key);
        if (cached != null && !cached.isEmpty()) {
            // sections is shared by both batches and written from several callbacks, so each add
            // is synchronized on it.
            synchronized (sections) {
                sections.add(new GenreSection(genreName, cached));
            }
            // A cache hit can bring the counter to zero during the loop in loadMoviesForGenres;
            // runOnUiThread keeps the adapter update on the UI thread, and the adapter gets a copy
            // so later adds from the other batch do not change the list it holds.
            if (remaining.decrementAndGet() == 0) {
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
                // A failed reply or a null body counts as an empty list, which adds no section but
                // still counts down.
                List<Movie> raw = response.isSuccessful() && response.body() != null ? response.body() : new ArrayList<>();
                List<Movie> movies = new ArrayList<>();
                for (Movie m : raw) {
                    // Only the exact string "1" marks a series; those entries are dropped so this
                    // screen lists movies only.
                    if (!"1".equals(m.getIsTvseries())) movies.add(m);
                }
                // A genre with no movies left after filtering gets no section and is not cached,
                // so it is requested again on the next visit.
                if (!movies.isEmpty()) {
                    cache.put(key, movies);
                    synchronized (sections) {
                        // Sections are appended in completion order, so their order on screen can
                        // differ from the order of the genre list.
                        sections.add(new GenreSection(genreName, movies));
                    }
                }
                if (remaining.decrementAndGet() == 0) {
                    runOnUiThread(() -> {
                        if (hideProgressWhenDone) progressBar.setVisibility(View.GONE);
                        adapter.setSections(new ArrayList<>(sections));
                    });
                }
            }

            @Override
            public void onFailure(Call<List<Movie>> call, Throwable t) {
                // A network failure adds nothing but must still decrement, or the batch would
                // never publish and, for the first batch, the progress bar would stay visible.
                if (remaining.decrementAndGet() == 0) {
                    runOnUiThread(() -> {
                        if (hideProgressWhenDone) progressBar.setVisibility(View.GONE);
                        adapter.setSections(new ArrayList<>(sections));
                    });
                }
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like Back and closes this screen.
        onBackPressed();
        return true;
    }
}
