/*
 * Lists the signed-in user's favorite titles, fetched from the API, in a single-column grid and
 * opens a details screen when one is tapped. onCreate sets up the list and its click handler, then
 * reads the stored user id. Without an id it shows the empty message and stops; otherwise it
 * requests the favorites once and fills the adapter from the answer. The empty text appears for an
 * empty list, an error status or a failed request.
 */
package com.brirenix.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirenix.mobile.adapters.RelatedMovieAdapter;
import com.brirenix.mobile.models.Movie;
import com.brirenix.mobile.network.ApiClient;
import com.brirenix.mobile.network.ApiService;
import com.brirenix.mobile.storage.SharedPreferencesManager;
import com.tnn.ott.brirenix.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoritesActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RelatedMovieAdapter adapter;
    private TextView emptyTextView;
    private ProgressBar progressBar;
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        apiService = ApiClient.getClient().create(ApiService.class);
        recyclerView = findViewById(R.id.recyclerView);
        emptyTextView = findViewById(R.id.emptyTextView);
        progressBar = findViewById(R.id.progressBar);

        recyclerView.setHasFixedSize(true);
        // A span count of 1 makes the grid a single column. The padding values are raw pixels, not
        // dp.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setPadding(4, 4, 4, 4);
        adapter = new RelatedMovieAdapter();
        recyclerView.setAdapter(adapter);
        // Only an isTvseries value of exactly "1" opens as "tvseries"; null or any other value
        // opens as "movie". The details screen receives the id and the type as extras.
        adapter.listener = movie -> {
            String videoType = "1".equals(movie.getIsTvseries()) ? "tvseries" : "movie";
            Intent intent = new Intent(FavoritesActivity.this, VideoDetailsActivity.class);
            intent.putExtra("video_id", movie.getVideosId());
            intent.putExtra("video_type", videoType);
            startActivity(intent);
        };

        // The stored user is read twice; a null user and a null or empty id both end in the branch
        // below.
        String userId = SharedPreferencesManager.getInstance(this).getUser() != null
                ? SharedPreferencesManager.getInstance(this).getUser().getId()
                : null;
        // The return skips the request, so the list stays empty and only the empty text and a
        // toast are shown.
        if (userId == null || userId.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
            Toast.makeText(this, R.string.error_loading_content, Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        apiService.getFavorites(userId).enqueue(new Callback<List<Movie>>() {
            @Override
            public void onResponse(Call<List<Movie>> call, Response<List<Movie>> response) {
                progressBar.setVisibility(View.GONE);
                // On a successful answer, the adapter takes the whole list and the empty text
                // shows only when it has no items.
                if (response.isSuccessful() && response.body() != null) {
                    List<Movie> items = response.body();
                    adapter.setItems(items);
                    emptyTextView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    // An error status shows the empty text without a toast, unlike a transport
                    // failure below.
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFailure(Call<List<Movie>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
                Toast.makeText(FavoritesActivity.this, R.string.error_loading_content, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes back instead of opening a parent screen.
        onBackPressed();
        return true;
    }
}
