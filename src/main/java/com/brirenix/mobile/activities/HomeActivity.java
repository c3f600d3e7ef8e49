/*
 * Builds the home screen for a signed-in user: a greeting header, an optional cast button, search
 * and account shortcuts, a five-tab bottom bar and a list of home content rows. The list is first
 * filled from the in-memory content cache when it holds a non-empty list for this user, then
 * replaced by a successful server reply, which is also written back to the cache. Tapping a row
 * opens either the live TV player directly, when the item carries a stream URL, or the details
 * screen. selectedNavIndex is the state shared by the tab listeners, onRestart and updateNavStyle.
 */
package com.brirenix.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.brirenix.mobile.adapters.HomeContentAdapter;
import com.brirenix.mobile.models.HomeContent;
import com.brirenix.mobile.models.User;
import com.brirenix.mobile.network.ApiClient;
import com.brirenix.mobile.network.ApiService;
import com.brirenix.mobile.network.ContentCache;
import com.brirenix.mobile.storage.SharedPreferencesManager;
import com.tnn.ott.brirenix.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public HomeContentAdapter adapter;
    public ApiService apiService;
    public TextView[] navTabs;
    public int selectedNavIndex = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // A signed-out user gets no screen: finish closes the activity and the early return skips
        // the rest of setup, including the API request.
        if (!SharedPreferencesManager.getInstance(this).isLoggedIn()) {
            finish();
            return;
        }

        apiService = ApiClient.getClient().create(ApiService.class);

        // Cast button in header
        try {
            // When the Cast framework cannot start, this call throws and the catch skips the
            // button setup, so the screen still opens without casting.
            CastContext.getSharedInstance(this);
            MediaRouteButton castButton = findViewById(R.id.media_route_button);
            if (castButton != null) {
                CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), castButton);
            }
        } catch (Exception e) {
            // Cast not available
        }

        // Header
        TextView headerLogo = findViewById(R.id.headerLogo);
        User user = SharedPreferencesManager.getInstance(this).getUser();
        // A missing user, a null name or a blank name all fall back to the default string;
        // otherwise the trimmed name is used, so a name with surrounding spaces shows without
        // them.
        String userName = (user != null && user.getName() != null && !user.getName().trim().isEmpty())
                ? user.getName().trim()
                : getString(R.string.default_user_name);
        headerLogo.setText(getString(R.string.header_para_user, userName));

        // Search button
        findViewById(R.id.buttonSearch).setOnClickListener(v ->
            startActivity(new Intent(this, SearchActivity.class)));

        // Account button
        findViewById(R.id.buttonAccount).setOnClickListener(v ->
            startActivity(new Intent(this, AccountActivity.class)));

        // Bottom navigation (Home | Movies | Series | TV | Favorites)
        navTabs = new TextView[]{
            findViewById(R.id.navHome),
            findViewById(R.id.navMovies),
            findViewById(R.id.navSeries),
            findViewById(R.id.navTv),
            findViewById(R.id.navFavorites)
        };
        // Home only restyles. The other tabs restyle and then open their own screen; onRestart
        // highlights Home again on return.
        navTabs[0].setOnClickListener(v -> {
            // The index written by each listener must match the tab's position in navTabs, because
            // updateNavStyle picks the highlighted tab by array position.
            selectedNavIndex = 0;
            updateNavStyle();
        });
        navTabs[1].setOnClickListener(v -> {
            selectedNavIndex = 1;
            updateNavStyle();
            startActivity(new Intent(this, MoviesActivity.class));
        });
        navTabs[2].setOnClickListener(v -> {
            selectedNavIndex = 2;
            updateNavStyle();
            startActivity(new Intent(this, SeriesActivity.class));
        });
        navTabs[3].setOnClickListener(v -> {
            selectedNavIndex = 3;
            updateNavStyle();
            startActivity(new Intent(this, LiveTVActivity.class));
        });
        navTabs[4].setOnClickListener(v -> {
            selectedNavIndex = 4;
            updateNavStyle();
            startActivity(new Intent(this, FavoritesActivity.class));
        });
        // selectedNavIndex starts at 0, so this first call styles Home as selected before any tap.
        updateNavStyle();

        // Content list
        recyclerView = findViewById(R.id.recyclerView);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // resizing itself when the data set changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HomeContentAdapter();
        // Gives the adapter an empty list to render until cached or fetched rows replace it.
        adapter.homeContentList = new ArrayList<>();
        adapter.listener = video -> {
            // Prefer direct stream URL so user goes straight to the Live TV player
            String streamUrl = video.getDisplayStreamUrl();
            if (streamUrl != null && !streamUrl.isEmpty()) {
                Intent intent = new Intent(this, LiveTVActivity.class);
                intent.putExtra("initial_channel_id", video.getVideosId());
                intent.putExtra("initial_stream_url", streamUrl);
                intent.putExtra("initial_channel_title", video.getTitle());
                startActivity(intent);
            } else {
                // Only the exact string "1" marks a series; null, "0" or any other value opens the
                // details screen as a movie.
                String type = "1".equals(video.getIsTvseries()) ? "tvseries" : "movie";
                Intent intent = new Intent(this, VideoDetailsActivity.class);
                intent.putExtra("video_id", video.getVideosId());
                intent.putExtra("video_type", type);
                startActivity(intent);
            }
        };
        recyclerView.setAdapter(adapter);

        // Get user ID for API calls
        String userId = SharedPreferencesManager.getInstance(this).getUser() != null
                ? SharedPreferencesManager.getInstance(this).getUser().getId() : null;
        // The same userId feeds both the cache key and the request below, so the cached list and
        // the fetched list belong to the same user; it is null when no user is stored.
        String cacheKey = ContentCache.keyHome(userId);
        ContentCache cache = ContentCache.getInstance();
        // The read is unchecked. A wrong type stored under this key fails only when elements are
        // read. An empty cached list counts as a miss.
        List<HomeContent> cached = cache.get(cacheKey);
        if (cached != null && !cached.isEmpty()) {
            // Showing the cached list first gives the screen content while the request below is
            // still in flight.
            adapter.homeContentList = cached;
            adapter.notifyDataSetChanged();
        }

        // The request is sent even after a cache hit, so the cache only supplies a fast first
        // paint and a successful reply then replaces those rows.
        Call<List<HomeContent>> call = apiService.getHomeContent(userId);
        call.enqueue(new Callback<List<HomeContent>>() {
            @Override
            public void onResponse(Call<List<HomeContent>> call, Response<List<HomeContent>> response) {
                // A non-2xx reply or a null body is ignored, leaving whatever the list already
                // shows.
                if (response.isSuccessful() && response.body() != null) {
                    List<HomeContent> freshList = response.body();
                    // The fresh list is cached before it is shown, so a later visit for the same
                    // user starts from it.
                    ContentCache.getInstance().put(cacheKey, freshList);
                    adapter.homeContentList = freshList;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<List<HomeContent>> call, Throwable t) {
                // Cached content, if any, stays shown
            }
        });
    }

    /** Back on this screen from a tab's screen, Home is the tab that shows. */
    @Override
    protected void onRestart() {
        super.onRestart();
        selectedNavIndex = 0;
        updateNavStyle();
    }

    /**
     * Repaints every tab: the one at selectedNavIndex gets the selected color and fake bold, all
     * others the unselected color and normal weight. It reads navTabs, so it depends on onCreate
     * having built that array.
     */
    public final void updateNavStyle() {
        int selected = ContextCompat.getColor(this, R.color.home_nav_selected);
        int unselected = ContextCompat.getColor(this, R.color.home_nav_unselected);
        for (int i = 0; i < navTabs.length; i++) {
            boolean isSelected = (i == selectedNavIndex);
            navTabs[i].setTextColor(isSelected ? selected : unselected);
            navTabs[i].getPaint().setFakeBoldText(isSelected);
        }
    }
}
