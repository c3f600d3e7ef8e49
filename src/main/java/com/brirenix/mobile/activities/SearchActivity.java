/*
 * Runs a search screen where a text field, three type chips (movies, series, live TV) and fixed
 * genre suggestions all lead to doSearch, which asks ApiService for the trimmed query with the
 * chip's type. Typing is debounced by 400 ms through searchHandler, while the keyboard search
 * action, chip taps and suggestion taps search at once. Each request is stored in searchCall, and
 * every callback compares itself with it so only the newest search updates the screen. Unless a
 * chip tap started the search, the response picks which chip gets highlighted, and an empty movie
 * or series answer triggers a second "live" search as a fallback. currentType, selectedChipIndex
 * and searchTriggeredByChipTap are shared by the chips, doSearch and the callbacks.
 */
package com.brirenix.mobile.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirenix.mobile.adapters.RelatedMovieAdapter;
import com.brirenix.mobile.adapters.SearchResultAdapter;
import com.brirenix.mobile.models.Channel;
import com.brirenix.mobile.models.Movie;
import com.brirenix.mobile.network.ApiClient;
import com.brirenix.mobile.network.ApiService;
import com.brirenix.mobile.network.SearchResponse;
import com.tnn.ott.brirenix.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends AppCompatActivity {

    /* Ordem dos chips: a primeira é a aba pré-selecionada (Movies). */
    public static final String[] TYPE_KEYS = {"movie",  "series", "live"};
    /**
     * Parallel to TYPE_KEYS: index i holds the label of the chip that sends TYPE_KEYS[i].
     */
    public static final int[]    TYPE_LABEL_IDS = {R.string.search_type_movie, R.string.search_type_serie, R.string.search_type_tv};

    /**
     * Index into TYPE_KEYS of the highlighted chip, changed only through applyChipSelection.
     */
    public int selectedChipIndex = 0;
    public LinearLayout chipsContainer;
    /**
     * Type sent with the next request; applyChipSelection changes it, including on auto-switches,
     * so after a switch to Series later searches ask for "series".
     */
    public String currentType = TYPE_KEYS[0];

    
    public EditText searchInput;
    public View suggestionsContainer;
    public FrameLayout resultsContainer;
    public RecyclerView suggestionsRecycler;
    public RecyclerView recyclerView;
    public SearchResultAdapter adapter;
    public RelatedMovieAdapter suggestionsAdapter;
    public ProgressBar progressBar;
    public TextView emptyText;
    public ApiService apiService;

    /**
     * Bound to the main looper, so the debounced runnable and its view changes run on the UI
     * thread.
     */
    public final Handler searchHandler = new Handler(Looper.getMainLooper());
    public Runnable searchRunnable;
    /**
     * Set by a chip tap just before its doSearch call; doSearch clears it either on an empty query
     * or after capturing it.
     */
    public boolean searchTriggeredByChipTap = false;
    /** The latest search; an answer to any earlier one is dropped. */
    public Call<SearchResponse> searchCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        // Views and the service are bound before the chips and listeners below, which use them.
        apiService = ApiClient.getClient().create(ApiService.class);
        searchInput = findViewById(R.id.searchInput);
        // Posted so the focus request runs after the rest of this setup has finished.
        searchInput.post(() -> searchInput.requestFocus());
        suggestionsContainer = findViewById(R.id.suggestionsContainer);
        resultsContainer = findViewById(R.id.resultsContainer);
        suggestionsRecycler = findViewById(R.id.suggestionsRecycler);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        emptyText = findViewById(R.id.emptyText);
        chipsContainer = findViewById(R.id.chipsContainer);

        // Cria os 3 chips dinamicamente
        for (int i = 0; i < TYPE_KEYS.length; i++) {
            TextView chip = new TextView(this);
            chip.setText(TYPE_LABEL_IDS[i]);
            chip.setTextSize(14);
            // Converts dp to pixels by multiplying by the screen density and truncating, e.g. 24
            // dp at density 2.0 gives 48 px and 10 dp at 1.5 gives 15 px.
            chip.setPadding((int)(24 * getResources().getDisplayMetrics().density),
                            (int)(10 * getResources().getDisplayMetrics().density),
                            (int)(24 * getResources().getDisplayMetrics().density),
                            (int)(10 * getResources().getDisplayMetrics().density));
            chip.setBackgroundResource(R.drawable.bg_pill_logo);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMarginEnd((int)(12 * getResources().getDisplayMetrics().density));
            chip.setLayoutParams(lp);
            final int idx = i;
            // The selection is applied before doSearch so the request carries the tapped chip's
            // type, and the flag stops the response from moving the highlight elsewhere.
            chip.setOnClickListener(v -> {
                applyChipSelection(idx);
                searchTriggeredByChipTap = true;
                doSearch();
            });
            chipsContainer.addView(chip);
        }
        // Runs after the loop so the chips exist as children to recolor; it highlights Movies and
        // sets currentType to "movie".
        applyChipSelection(0);


        // Sugestões fixas de gêneros/categorias
        String[] suggestions = {"Ação", "Comédia", "Drama", "Novidades", "Em alta", "Documentários"};
        // Each fixed term is wrapped in a Movie with only a title and an empty video id so
        // RelatedMovieAdapter can show it; the tap listener below reads only the title.
        List<Movie> suggestionItems = new java.util.ArrayList<>();
        for (String s : suggestions) {
            Movie item = new Movie();
            item.setTitle(s);
            item.setVideosId("");
            suggestionItems.add(item);
        }

        suggestionsRecycler.setLayoutManager(
                new LinearLayoutManager(this,
                        RecyclerView.HORIZONTAL, false));
        suggestionsAdapter = new RelatedMovieAdapter();
        suggestionsRecycler.setAdapter(suggestionsAdapter);
        suggestionsAdapter.setItems(suggestionItems);
        suggestionsAdapter.listener = movie -> {
            String term = movie.getTitle();
            if (term != null && !term.isEmpty()) {
                // setText also runs the TextWatcher below, which schedules its own debounced
                // search of the same term 400 ms later; the cursor is then placed after the last
                // character.
                searchInput.setText(term);
                searchInput.setSelection(term.length());
                suggestionsContainer.setVisibility(View.GONE);
                resultsContainer.setVisibility(View.VISIBLE);
                doSearch();
            }
        };

        // ── Lista de resultados ──────────────────────────────────────────
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchResultAdapter();
        recyclerView.setAdapter(adapter);

        adapter.movieListener = movie -> {
            // A series flag of exactly "1" opens the details screen as "tvseries"; any other
            // value, including null, opens it as "movie".
            String videoType = "1".equals(movie.getIsTvseries()) ? "tvseries" : "movie";
            android.content.Intent intent = new android.content.Intent(this, VideoDetailsActivity.class);
            intent.putExtra("video_id", movie.getVideosId());
            intent.putExtra("video_type", videoType);
            startActivity(intent);
        };

        adapter.channelListener = channel -> {
            android.content.Intent intent = new android.content.Intent(this, VideoPlayerActivity.class);
            intent.putExtra(VideoPlayerActivity.EXTRA_STREAM_URL, channel.getDisplayStreamUrl());
            intent.putExtra(VideoPlayerActivity.EXTRA_CONTENT_ID, channel.getId());
            startActivity(intent);
        };

        // ── Busca ao apertar Enter ────────────────────────────────────────
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action is consumed; returning false for any other action
            // leaves its default handling in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                suggestionsContainer.setVisibility(View.GONE);
                resultsContainer.setVisibility(View.VISIBLE);
                doSearch();
                return true;
            }
            return false;
        });

        // ── Busca em tempo real com debounce ─────────────────────────────
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty. A pending debounced search is not removed
                // here, but if it runs, doSearch finds the empty field and keeps the suggestions
                // shown.
                String term = (s != null) ? s.toString().trim() : "";
                if (term.isEmpty()) {
                    suggestionsContainer.setVisibility(View.VISIBLE);
                    resultsContainer.setVisibility(View.GONE);
                    return;
                }
                // Debounce: aguarda 400ms sem digitação antes de buscar
                if (searchRunnable != null) searchHandler.removeCallbacks(searchRunnable);
                searchRunnable = () -> {
                    suggestionsContainer.setVisibility(View.GONE);
                    resultsContainer.setVisibility(View.VISIBLE);
                    doSearch();
                };
                searchHandler.postDelayed(searchRunnable, 400);
            }
        });
    }

    /** Aplica visualmente o estado de seleção no chip na posição indicada. */
    public void applyChipSelection(int idx) {
        // An out-of-range index changes nothing, neither the highlight nor currentType.
        if (idx < 0 || idx >= TYPE_KEYS.length) return;
        selectedChipIndex = idx;
        currentType = TYPE_KEYS[idx];

        int primary = getResources().getColor(R.color.text_primary, null);
        int secondary = getResources().getColor(R.color.text_secondary, null);
        // Child i is colored as chip i, relying on onCreate adding the chips in TYPE_KEYS order;
        // children that are not TextViews are skipped.
        for (int i = 0; i < chipsContainer.getChildCount(); i++) {
            View child = chipsContainer.getChildAt(i);
            if (!(child instanceof TextView)) continue;
            ((TextView) child).setTextColor(i == idx ? primary : secondary);
        }
    }

    /**
     * Reads the trimmed field, switches from suggestions to a loading results panel, then sends
     * one request with the current type; the callbacks below decide what to show and which chip to
     * highlight.
     */
    public void doSearch() {
        String query = (searchInput.getText() != null)
                ? searchInput.getText().toString().trim() : "";
        if (query.isEmpty()) {
            // A chip tap on an empty field searches nothing, so its flag must not reach the next search.
            searchTriggeredByChipTap = false;
            suggestionsContainer.setVisibility(View.VISIBLE);
            resultsContainer.setVisibility(View.GONE);
            return;
        }

        suggestionsContainer.setVisibility(View.GONE);
        resultsContainer.setVisibility(View.VISIBLE);
        // The spinner stays visible until a callback for this same call hides it.
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // Guarda o tipo requisitado para fallback
        final String typeParam = currentType;
        // Se foi o usuário que trocou a aba explicitamente, não auto-switche.
        // Caso contrário (busca via botão Search / Enter), auto-switche pela resposta.
        final boolean isUserTabSwitch = searchTriggeredByChipTap;
        // Cleared right after capture so later searches from typing or the keyboard may
        // auto-switch the chip again.
        if (isUserTabSwitch) searchTriggeredByChipTap = false;

        searchCall = apiService.search(query, typeParam);
        searchCall.enqueue(new Callback<SearchResponse>() {
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                if (call != searchCall) return;
                // On an HTTP error or an empty body the spinner is hidden and a toast shown, while
                // the adapter keeps the previous results.
                if (!response.isSuccessful() || response.body() == null) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(SearchActivity.this, R.string.error_loading_content, Toast.LENGTH_SHORT).show();
                    return;
                }

                SearchResponse body = response.body();
                List<Movie>   movies   = body.getAllMoviesAndSeries();
                List<Channel> channels = body.getChannels();

                // Se o tipo pedido retornou resultados, ou o usuário já selecionou a aba,
                // mostra esses resultados diretamente.
                if (isUserTabSwitch || (channels != null && !channels.isEmpty())
                        || !movies.isEmpty()
                        || (body.getTvseries() != null && !body.getTvseries().isEmpty())
                        || "live".equals(typeParam)) {

                    progressBar.setVisibility(View.GONE);
                    // Priority is the tapped chip, then TV if channels came back, then Series,
                    // then Movies; e.g. a movie search answered with no channels and three series
                    // highlights chip 1.
                    int targetChip;
                    if (isUserTabSwitch) {
                        targetChip = selectedChipIndex;
                    } else if (channels != null && !channels.isEmpty()) {
                        targetChip = 2; // TV
                    } else if (body.getTvseries() != null && !body.getTvseries().isEmpty()) {
                        targetChip = 1; // Series
                    } else if (body.getMovies() != null && !body.getMovies().isEmpty()) {
                        targetChip = 0; // Movie
                    } else {
                        // Mantém o chip do tipo pedido quando ambos estão vazios
                        targetChip = 0;
                        // Maps the requested type back to its chip, e.g. "live" with empty results
                        // keeps chip 2.
                        for (int i = 0; i < TYPE_KEYS.length; i++) {
                            if (TYPE_KEYS[i].equals(typeParam)) { targetChip = i; break; }
                        }
                    }
                    final int finalTargetChip = targetChip;
                    runOnUiThread(() -> {
                        adapter.setItems(movies, channels);
                        // The empty message appears only when both the combined movie list and the
                        // channel list are empty.
                        if (movies.isEmpty() && (channels == null || channels.isEmpty())) {
                            emptyText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        // Posted so the chip changes after this list update; it is skipped for a
                        // chip tap because that chip is already highlighted.
                        if (!isUserTabSwitch) chipsContainer.post(() -> applyChipSelection(finalTargetChip));
                    });
                    return;
                }

                // Filmes/séries vazios e não foi troca manual → tenta live como fallback
                apiService.search(query, "live").enqueue(new Callback<SearchResponse>() {
                    @Override
                    public void onResponse(Call<SearchResponse> call2, Response<SearchResponse> response2) {
                        // Compares the outer call, so a newer search started while this fallback
                        // was pending discards its answer.
                        if (call != searchCall) return;
                        progressBar.setVisibility(View.GONE);
                        boolean foundLive = false;
                        if (response2.isSuccessful() && response2.body() != null) {
                            List<Channel> liveChannels = response2.body().getChannels();
                            if (liveChannels != null && !liveChannels.isEmpty()) {
                                foundLive = true;
                                runOnUiThread(() -> {
                                    // The movie list is cleared and only channels are shown;
                                    // switching to chip 2 also sets currentType to "live" for the
                                    // next search.
                                    adapter.setItems(new java.util.ArrayList<>(), liveChannels);
                                    emptyText.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // Auto-switch: troca para aba TV após render
                                    chipsContainer.post(() -> applyChipSelection(2));
                                });
                            }
                        }
                        // An unsuccessful fallback or one with no channels ends in the empty
                        // state, without the toast used for the first request.
                        if (!foundLive) {
                            runOnUiThread(() -> {
                                adapter.setItems(new java.util.ArrayList<>(), new java.util.ArrayList<>());
                                emptyText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<SearchResponse> call2, Throwable t) {
                        // A failed fallback also shows the empty state and the results list is
                        // cleared.
                        if (call != searchCall) return;
                        progressBar.setVisibility(View.GONE);
                        runOnUiThread(() -> {
                            adapter.setItems(new java.util.ArrayList<>(), new java.util.ArrayList<>());
                            emptyText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        });
                    }
                });
            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
                // A network failure on the first request hides the spinner and shows a toast,
                // leaving the earlier results in place.
                if (call != searchCall) return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SearchActivity.this, R.string.error_loading_content, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
