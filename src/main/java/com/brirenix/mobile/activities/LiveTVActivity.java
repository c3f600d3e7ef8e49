/*
 * Runs the live TV screen. onCreate starts two requests: one fills epgMap with now-playing items
 * under several normalized keys; the other loads categories, flattens them into a title-sorted
 * channel list and picks the starting channel from the intent extras. Chip and row taps reach
 * applyCategoryFilter and selectChannel through listener classes. Both set the selection in
 * displayedChannels, update the label and the landscape EPG overlay and play the stream;
 * selectChannel sends it to the Cast device instead while casting. Channels in adult categories
 * need the parental password unless a short unlock window is open. Hide timers and heartbeats
 * share mainHandler.
 */
package com.brirenix.mobile.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.common.collect.ImmutableList;
import com.brirenix.mobile.adapters.CategoryChipAdapter;
import com.brirenix.mobile.adapters.ChannelAdapter;
import com.brirenix.mobile.analytics.PlayerAnalyticsHelper;
import com.brirenix.mobile.models.Channel;
import com.brirenix.mobile.models.EpgNowItem;
import com.brirenix.mobile.network.ApiClient;
import com.brirenix.mobile.network.ApiService;
import com.brirenix.mobile.network.EpgApiClient;
import com.brirenix.mobile.network.EpgApiService;
import com.brirenix.mobile.network.LiveTVCategory;
import com.brirenix.mobile.utils.ParentalControlHelper;
import com.tnn.ott.brirenix.R;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * State fields are public because the listener and task classes in this package read and write
 * them directly.
 */
public class LiveTVActivity extends AppCompatActivity {
    /** Formato HH:mm do overlay EPG (fuso horário do dispositivo). */
    public static final SimpleDateFormat EPG_TIME_FMT = new SimpleDateFormat("HH:mm", Locale.getDefault());
    static {
        // The zone is read once when the class loads, and the formatter keeps that zone
        // afterwards.
        EPG_TIME_FMT.setTimeZone(TimeZone.getDefault());
    }

    public ApiService apiService;
    public EpgApiService epgApiService;
    public PlayerView playerView;
    public android.view.View trackSelectionBar; // Barra de seleção de faixas
    public android.widget.TextView channelInfoLabel; // Label com nome do canal
    public android.view.View epgOverlayBar; // Barra EPG em landscape (título, horário, progresso)
    public android.widget.TextView epgOverlayTitle;
    public android.widget.TextView epgOverlayTime;
    public android.widget.ProgressBar epgOverlayProgress;
    public androidx.recyclerview.widget.RecyclerView categoriesRecyclerView;
    public androidx.recyclerview.widget.RecyclerView channelsRecyclerView;
    public android.view.View channelsSectionContainer; // Container de canais (categorias + lista) para ocultar em fullscreen
    public android.view.View playerContainer; // Container do player (para ajustar layout_weight)
    public android.view.View appBarLayout; // Toolbar (para ocultar em fullscreen landscape)
    public CategoryChipAdapter categoryAdapter;
    public ChannelAdapter channelAdapter;
    public SimpleExoPlayer player;
    /**
     * Replaced by the channels response; its order is the chip order, so selectedCategoryIndex
     * indexes it directly.
     */
    public List<LiveTVCategory> categories = new ArrayList<>();
    /**
     * Every channel of every category in one list, sorted by title ignoring case; a channel listed
     * in two categories appears twice.
     */
    public final ArrayList<Channel> allChannels = new ArrayList<>(); // Todos os canais
    /**
     * Reassigned to a new list on each filter. Its positions are the adapter positions that
     * selectChannel and selectedChannelIndex use.
     */
    public ArrayList<Channel> displayedChannels = new ArrayList<>(); // Canais exibidos (filtrados)
    /**
     * Keys are the normalizeEpgKey and coreEpgKey forms of EPG channel names and ids, so one item
     * can sit under up to four keys.
     */
    public Map<String, EpgNowItem> epgMap = new HashMap<>(); // Cache do EPG
    /**
     * Index into displayedChannels, not allChannels; applyCategoryFilter relocates it whenever
     * that list is rebuilt.
     */
    public int selectedChannelIndex = 0;
    /**
     * Any other value is a position in categories and in the chip list, which share order.
     */
    public int selectedCategoryIndex = -1; // -1 = todas as categorias
    /**
     * Epoch milliseconds of the last successful EPG response; 0 until one arrives.
     */
    public long lastEpgFetchTime = 0;
    private static final long EPG_REFRESH_INTERVAL_MS = 120000; // EPG a cada 2 minutos
    /**
     * The scheduled HideEpgOverlayTask, or null when none is pending; cancelled and nulled before
     * each reschedule.
     */
    public Runnable epgHideRunnable;
    public Runnable trackBarHideRunnable; // Runnable para ocultar barra de faixas após 5 segundos
    /**
     * All delayed work (hide timers, heartbeats) goes through this main-looper handler so it can
     * be cancelled with removeCallbacks.
     */
    public final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * These three intent extras are read once after channels load to choose the first channel; any
     * may be null.
     */
    public String initialChannelId;
    public String initialStreamUrl; // Stream URL direto (prioridade na seleção inicial)
    public String initialChannelTitle;
    /**
     * Reposts itself while playing. It is held here so a new session, onStart and onDestroy can
     * cancel or repost it.
     */
    public Runnable analyticsHeartbeatRunnable;
    /** True while onStop has paused a playing channel that onStart is to play again. */
    public boolean pausedOnStop = false;
    
    public ParentalControlHelper parentalHelper;
    public PlayerAnalyticsHelper analyticsHelper;
    private static final String TAG = "LiveTV";
    /**
     * Views, adapters and the player are set up first, then the EPG and channel requests are sent.
     * Their responses can come in either order, so each refreshes the adapter or overlay by
     * itself.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tv);

        // Manter tela ligada enquanto assiste Live TV
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Missing extras give null, which the selection code after loading treats as no
        // preference.
        initialChannelId = getIntent().getStringExtra("initial_channel_id");
        initialStreamUrl = getIntent().getStringExtra("initial_stream_url");
        initialChannelTitle = getIntent().getStringExtra("initial_channel_title");

        apiService = ApiClient.getClient().create(ApiService.class);
        epgApiService = EpgApiClient.getClient().create(EpgApiService.class);
        analyticsHelper = new PlayerAnalyticsHelper(this);

        // Setup toolbar
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Ícone de voltar em branco
        toolbar.post(() -> {
            // Runs after the toolbar's queued work, so the up icon enabled above exists to be
            // tinted white; a null icon is skipped.
            android.graphics.drawable.Drawable navIcon = toolbar.getNavigationIcon();
            if (navIcon != null) {
                navIcon.setColorFilter(android.graphics.Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
            }
        });

        // Inicializar Cast Framework (buscar dispositivos compatíveis)
        try {
            // Creates the shared Cast context used by the route button and CastHelper; any
            // exception is swallowed so the screen still opens.
            com.google.android.gms.cast.framework.CastContext.getSharedInstance(this);
        } catch (Exception e) {
            // Google Play Services pode não estar disponível
        }

        // Referências para ocultar/exibir componentes em fullscreen landscape
        appBarLayout = findViewById(R.id.appBarLayout);
        playerContainer = findViewById(R.id.playerContainer);
        channelsSectionContainer = findViewById(R.id.channelsSectionContainer);
        
        // Inicializar PlayerView
        playerView = findViewById(R.id.playerView);

        // Barra de seleção de faixas (usa TrackSelectionDialogBuilder para áudio/legenda)
        trackSelectionBar = findViewById(R.id.trackSelectionBar);
        // Every use of this view is null-checked, so layouts without the bar still work.
        if (trackSelectionBar != null) {
            trackSelectionBar.setOnClickListener(v -> {
                // Before the player exists, or after it is released, the tap only shows the
                // no-tracks toast.
                if (player == null) {
                    Toast.makeText(this, R.string.track_selection_no_tracks, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Verificar quais tipos de tracks estão disponíveis
                Tracks tracks = player.getCurrentTracks();
                // Scans the current track groups to learn which choices to offer; groups of zero
                // tracks count for nothing.
                boolean hasAudio = false;
                boolean hasSubtitles = false;
                for (Tracks.Group trackGroup : tracks.getGroups()) {
                    int trackType = trackGroup.getType();
                    int trackCount = trackGroup.length;
                    if (trackType == C.TRACK_TYPE_AUDIO && trackCount > 0) {
                        hasAudio = true;
                    }
                    if (trackType == C.TRACK_TYPE_TEXT && trackCount > 0) {
                        hasSubtitles = true;
                    }
                }
                // With neither audio nor text tracks there is nothing to pick, so a toast replaces
                // the dialog.
                if (!hasAudio && !hasSubtitles) {
                    Toast.makeText(this, R.string.track_selection_no_tracks, Toast.LENGTH_SHORT).show();
                    return;
                }
                // List dialog: Audio and/or Subtitle ONLY
                ArrayList<String> options = new ArrayList<>();
                if (hasAudio) options.add(getString(R.string.track_selection_audio));
                if (hasSubtitles) options.add(getString(R.string.track_selection_subtitle));
                // Passed with both flags so the click listener can map the tapped index back to a
                // track type.
                boolean audioOnly = hasAudio && !hasSubtitles;
                new AlertDialog.Builder(this, R.style.AlertDialogDark)
                        .setTitle(R.string.track_selection_audio_subtitle)
                        .setItems(options.toArray(new String[0]), new TrackSelectionClickListener(this, audioOnly, hasAudio, hasSubtitles))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();
            });
        }
        channelInfoLabel = findViewById(R.id.channelInfoLabel);
        epgOverlayBar = findViewById(R.id.epgOverlayBar);
        epgOverlayTitle = findViewById(R.id.epgOverlayTitle);
        epgOverlayTime = findViewById(R.id.epgOverlayTime);
        epgOverlayProgress = findViewById(R.id.epgOverlayProgress);
        categoriesRecyclerView = findViewById(R.id.categoriesRecyclerView);
        channelsRecyclerView = findViewById(R.id.channelsRecyclerView);

        categoriesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new CategoryChipAdapter();
        categoriesRecyclerView.setAdapter(categoryAdapter);
        // Listeners are plain public fields on the adapters, assigned once the adapters exist.
        categoryAdapter.listener = new CategoryClickListener(this);
        channelsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        channelAdapter = new ChannelAdapter();
        channelsRecyclerView.setAdapter(channelAdapter);
        channelAdapter.listener = new ChannelClickListener(this);

        // One player lives for the whole activity and is released and nulled in onDestroy.
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        
        // Configurar PlayerView para mostrar legendas
        if (playerView.getSubtitleView() != null) {
            playerView.getSubtitleView().setVisibility(android.view.View.VISIBLE);
        }

        // Runnable para ocultar barra de faixas após 5 segundos
        trackBarHideRunnable = () -> {
            if (trackSelectionBar != null) {
                trackSelectionBar.setVisibility(android.view.View.GONE);
            }
            if (channelInfoLabel != null) {
                channelInfoLabel.setVisibility(android.view.View.GONE);
            }
        };

        // Listener para mostrar/ocultar controles e barra de faixas junto com a barra completa
        playerView.setControllerVisibilityListener((PlayerControlView.VisibilityListener) visibility -> {
            // On show the label always appears but the track bar only in landscape, and the timer
            // restarts so both vanish 5000 ms later.
            if (visibility == android.view.View.VISIBLE) {
                // Mostrar nome do canal
                if (channelInfoLabel != null) {
                    channelInfoLabel.setVisibility(android.view.View.VISIBLE);
                }
                // Mostrar também barra de seleção de faixas (apenas em landscape)
                if (trackSelectionBar != null) {
                    if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                        trackSelectionBar.setVisibility(android.view.View.VISIBLE);
                    }
                }
                // Reagendar ocultação da barra de faixas após 5 segundos
                mainHandler.removeCallbacks(trackBarHideRunnable);
                mainHandler.postDelayed(trackBarHideRunnable, 5000);
            } else {
                // Ocultar quando controles ocultam
                if (trackSelectionBar != null) {
                    // On hide both views go at once, and the pending timer is dropped below as it
                    // has nothing left to do.
                    trackSelectionBar.setVisibility(android.view.View.GONE);
                }
                if (channelInfoLabel != null) {
                    channelInfoLabel.setVisibility(android.view.View.GONE);
                }
                mainHandler.removeCallbacks(trackBarHideRunnable);
            }
        });

        player.addListener(new Player.Listener() {
            @Override public void onPlayerError(PlaybackException error) {
                // Only HTTP 404 gets its own message; other response codes and other causes keep
                // the generic load error.
                Throwable cause = error.getCause();
                String message = getString(R.string.error_loading_content);
                if (cause instanceof com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException) {
                    int code = ((com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                    Log.w(TAG, "Stream HTTP " + code, error);
                    if (code == 404) message = getString(R.string.player_error_stream_not_found);
                    // Demais códigos: manter mensagem genérica
                } else {
                    Log.w(TAG, "Playback error", error);
                }
                // Copied into a final local because the lambda cannot capture message, which was
                // reassigned.
                final String messageToShow = message;
                runOnUiThread(() -> Toast.makeText(LiveTVActivity.this, messageToShow, Toast.LENGTH_LONG).show());
            }
        });

        parentalHelper = new ParentalControlHelper(this);

        // Aplicar fullscreen se já estiver em landscape
        applyFullscreenMode(getResources().getConfiguration().orientation);

        // EPG: usar cache recente se válido, senão buscar em background
        long now = System.currentTimeMillis();
        // The cache branch needs both a fetch less than 120 000 ms ago and a non-empty map;
        // otherwise a new request is sent.
        if (now - lastEpgFetchTime < EPG_REFRESH_INTERVAL_MS && !epgMap.isEmpty()) {
            // Posted to the UI thread to hand the cached map to the adapter and refresh the
            // overlay.
            runOnUiThread(new ApplyCachedEpgTask(this));
        } else {
            epgApiService.getEpgNow().enqueue(new Callback<List<EpgNowItem>>() {
                @Override
                public void onResponse(Call<List<EpgNowItem>> call, Response<List<EpgNowItem>> response) {
                    // A failed or empty response leaves epgMap and lastEpgFetchTime as they were.
                    if (response.isSuccessful() && response.body() != null) {
                        lastEpgFetchTime = System.currentTimeMillis();
                        // Built in a fresh map and swapped in by a single assignment, so the
                        // adapter and overlay never see a half-filled map.
                        Map<String, EpgNowItem> newMap = new HashMap<>();
                        for (EpgNowItem item : response.body()) {
                            // Null entries in the list are skipped.
                            if (item == null) continue;
                            // Indexar por channel_name
                            String channelName = item.getChannelName();
                            // Example: name "Canal-Um.HD" gives key "canal um hd" and core key
                            // "canalumhd".
                            if (channelName != null && !channelName.isEmpty()) {
                                String normalized = normalizeEpgKey(channelName);
                                // This put is unconditional, so when two items share a normalized
                                // name the later one wins; the other three keys keep the first
                                // item that claimed them.
                                newMap.put(normalized, item);
                                // Chave "núcleo" (sem espaços) para casar com o título do canal (ex: "FHD GOAT TV FHD" -> "fhdgoattvfhd")
                                String coreKey = coreEpgKey(channelName);
                                if (!newMap.containsKey(coreKey)) {
                                    newMap.put(coreKey, item);
                                }
                            }
                            // Indexar por channel
                            String channelId = item.getChannel();
                            // Id keys only fill gaps and never replace a key already taken by an
                            // earlier name or id.
                            if (channelId != null && !channelId.isEmpty()) {
                                String normalized = normalizeEpgKey(channelId);
                                if (!newMap.containsKey(normalized)) {
                                    newMap.put(normalized, item);
                                }
                                String coreKey = coreEpgKey(channelId);
                                if (!newMap.containsKey(coreKey)) {
                                    newMap.put(coreKey, item);
                                }
                            }
                        }
                        epgMap = newMap;
                        // Hands the new map to the adapter and refreshes the overlay for whichever
                        // channel is selected now.
                        runOnUiThread(() -> {
                            if (channelAdapter != null) {
                                channelAdapter.epgMap = epgMap;
                                channelAdapter.notifyDataSetChanged();
                            }
                            updateEpgOverlay();
                        });
                    }
                }
                @Override
                public void onFailure(Call<List<EpgNowItem>> call, Throwable t) {
                    // EPG opcional; ignorar erro
                }
            });
        }

        // A reload clears and rebuilds allChannels, then filters the list and picks the starting
        // channel.
        apiService.getLiveTVChannels().enqueue(new Callback<List<LiveTVCategory>>() {
            @Override
            public void onResponse(Call<List<LiveTVCategory>> call, Response<List<LiveTVCategory>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The body list is used as is, and isAdultChannel later searches it by id.
                    categories = response.body();
                    allChannels.clear();
                    int categoryIndex = 0;
                    ArrayList<String> categoryNames = new ArrayList<>();
                    
                    // Nomes das categorias na ordem recebida (nome padrão numerado se vazio)
                    for (LiveTVCategory cat : categories) {
                        String catName = cat.getName();
                        // Blank or null names get a numbered label; the counter only advances on
                        // blank names, so for [Sports, "", null] the last two become 1 and 2.
                        if (catName == null || catName.isEmpty()) {
                            catName = getString(R.string.category_label_fallback, ++categoryIndex);
                        }
                        categoryNames.add(catName);
                        // Categories with a null channel list add a chip but no channels.
                        if (cat.getChannels() != null) {
                            allChannels.addAll(cat.getChannels());
                        }
                    }


                    // Ordenar canais alfabeticamente por nome (apenas canais reais, não categorias)
                    // Compara nomes de canais (channel.getTitle()), não nomes de categorias
                    Collections.sort(allChannels, (first, second) -> 
                        String.CASE_INSENSITIVE_ORDER.compare(first.getTitle(), second.getTitle()));


                    // Atualizar adaptador com as categorias
                    categoryAdapter.categories.clear();
                    categoryAdapter.categories.addAll(categoryNames);
                    // Chip positions now match indices in categories, which CategoryClickListener
                    // relies on.
                    categoryAdapter.notifyDataSetChanged();
                    
                    // Mostrar todas as categorias inicialmente e selecionar o primeiro canal
                    applyCategoryFilter();

                    // Prioridade: stream_url direto → match por id → match por nome → fallback canal 0
                    if (!displayedChannels.isEmpty()) {
                        // applyCategoryFilter has already selected index 0 and may have started
                        // it; the index chosen below replaces that selection.
                        int targetIdx = -1;
                        // 1. Stream URL direto tem prioridade máxima
                        if (initialStreamUrl != null && !initialStreamUrl.isEmpty()) {
                            // Stream URLs compare trimmed and case-sensitive, and the first equal
                            // one wins.
                            String streamUrlNorm = initialStreamUrl.trim();
                            for (int i = 0; i < displayedChannels.size(); i++) {
                                if (displayedChannels.get(i).getDisplayStreamUrl() != null
                                    && displayedChannels.get(i).getDisplayStreamUrl().trim().equals(streamUrlNorm)) {
                                    targetIdx = i;
                                    break;
                                }
                            }
                        }
                        // 2. Fallback: match por id/videos_id/live_tv_id
                        if (targetIdx < 0 && initialChannelId != null && !initialChannelId.isEmpty()) {
                            // The trimmed id extra may equal getId, getVideosId or getLiveTvId;
                            // the channel's values are compared untrimmed.
                            String idNorm = initialChannelId.trim();
                            for (int i = 0; i < displayedChannels.size(); i++) {
                                Channel ch = displayedChannels.get(i);
                                if (idNorm.equals(ch.getId()) || idNorm.equals(ch.getVideosId()) || idNorm.equals(ch.getLiveTvId())) {
                                    targetIdx = i;
                                    break;
                                }
                            }
                        }
                        // 3. Fallback: match por nome
                        if (targetIdx < 0 && initialChannelTitle != null && !initialChannelTitle.isEmpty()) {
                            // Titles compare trimmed and lower-cased with the default locale, so "
                            // Globo HD" matches "globo hd".
                            String titleNorm = initialChannelTitle.trim().toLowerCase();
                            for (int i = 0; i < displayedChannels.size(); i++) {
                                Channel ch = displayedChannels.get(i);
                                if (ch.getTitle() != null && ch.getTitle().trim().toLowerCase().equals(titleNorm)) {
                                    targetIdx = i;
                                    break;
                                }
                            }
                        }
                        // No match, or no usable extras, falls back to the first channel in title
                        // order.
                        int idx = targetIdx >= 0 ? targetIdx : 0;
                        // Going through selectChannel keeps the parental check for the starting
                        // channel.
                        selectChannel(idx);
                    }
                } else {
                    // A non-success response or empty body shows the same generic error as a
                    // network failure.
                    Toast.makeText(LiveTVActivity.this,
                            R.string.error_loading_content,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<LiveTVCategory>> call, Throwable t) {
                Toast.makeText(LiveTVActivity.this,
                        R.string.error_loading_content,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Verifica se um canal pertence a uma categoria adulta.
     */
    public final boolean isAdultChannel(Channel channel) {
        // Stays empty when no category holds the channel, which the check below treats as not
        // adult.
        String catName = "";
        String channelId = channel.getId();
        
        // Buscar nas categorias originais (não nas filtradas) para evitar problemas se o usuário filtrar
        if (categories != null) {
            // Searches the raw categories by id; the first category holding a channel with the
            // same id decides.
            search:
            for (LiveTVCategory cat : categories) {
                // Categories without a channel list and null channel entries are skipped.
                if (cat.getChannels() == null) continue;
                for (Channel c : cat.getChannels()) {
                    if (c != null && channelId.equals(c.getId())) {
                        catName = cat.getName();
                        break search;
                    }
                }
            }
        }
        
        // A matched category with a null name counts as not adult.
        if (catName == null) return false;
        // Substring test, so "Canais Adultos" and "Adult+" both count, and so does any name
        // containing "adult".
        catName = catName.toLowerCase(Locale.getDefault());
        
        // Verificar se é uma categoria adulta
        return catName.contains("adulto") || catName.contains("adult");
    }
    
    /**
     * Verifica se o usuário pode reproduzir canais de categoria adulta.
     * Retorna true se a senha não estiver configurada OU se a sessão estiver desbloqueada.
     */
    public final boolean canPlayAdultChannel() {
        if (!parentalHelper.hasParentalPassword()) {
            return true; // Senha não configurada = acesso livre
        }
        // Verificar se sessão está desbloqueada (10 segundos)
        // The session counts as unlocked while the stored expiry (epoch ms) is in the future, and
        // the default 0 means locked. A correct password sets it to now + 10 000 ms.
        return parentalHelper.prefs.getLong("parental_control_unlocked", 0) > System.currentTimeMillis();
    }
    
    /**
     * Play the channel at the given index (must be in displayedChannels).
     */
    public final void doPlayChannel(int index) {
        // Out-of-range indices and empty stream URLs return silently, so nothing signals that
        // nothing played.
        if (index < 0 || index >= displayedChannels.size()) return;
        Channel channel = displayedChannels.get(index);
        String streamUrl = channel.getDisplayStreamUrl();
        if (streamUrl == null || streamUrl.isEmpty()) return;
        // While casting, the channel plays on the TV alone: the local player stops, and analytics
        // and the local player below start only when not casting.
        if (com.brirenix.mobile.cast.CastHelper.isCasting(this)) {
            // Any URL containing "m3u8" anywhere, such as ".../live.m3u8?t=1", is sent as HLS;
            // every other URL goes as MP4.
            String mimeType = streamUrl.toLowerCase().contains("m3u8") ? "application/x-mpegURL" : "video/mp4";
            com.brirenix.mobile.cast.CastHelper.loadMedia(this, streamUrl, channel.getTitle(),
                    channel.getThumbnailUrl(), mimeType, new com.brirenix.mobile.cast.CastHelper.LoadCallback() {
                        @Override public void onLoadSuccess() {
                            runOnUiThread(() -> Toast.makeText(LiveTVActivity.this, R.string.cast_sent_to_tv, Toast.LENGTH_SHORT).show());
                        }
                        // A failed load shows nothing; the local player is stopped whether or not
                        // the load succeeds.
                        @Override public void onLoadFailed() {}
                    });
            player.stop();
            return;
        } else {
            // Closes the previous analytics session and opens one for this channel before its
            // stream replaces the old one.
            startChannelAnalytics(channel);
        }
        // Replaces the whole playlist with this one item, then prepares it and starts as soon as
        // it is ready.
        player.setMediaItems(ImmutableList.of(MediaItem.fromUri(Uri.parse(streamUrl))));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * Aplica o filtro da categoria selecionada, mantém o canal atual quando possível e reproduz o canal selecionado.
     */
    public final void applyCategoryFilter() {
        // Remembers the channel playing now so it can be found again after the list is rebuilt.
        Channel current = null;
        if (displayedChannels.size() > 0 && selectedChannelIndex >= 0 && selectedChannelIndex < displayedChannels.size()) {
            current = displayedChannels.get(selectedChannelIndex);
        }
        // Any index out of range, including -1, shows all channels.
        if (selectedCategoryIndex != -1 && selectedCategoryIndex >= 0 && selectedCategoryIndex < categories.size()) {
            List<Channel> categoryChannels = categories.get(selectedCategoryIndex).getChannels();
            // The category's list is copied, so sorting it by title leaves the category itself
            // untouched.
            displayedChannels = new ArrayList<>(categoryChannels != null ? categoryChannels : Collections.<Channel>emptyList());
            Collections.sort(displayedChannels, (first, second) ->
                String.CASE_INSENSITIVE_ORDER.compare(first.getTitle(), second.getTitle()));
        } else {
            // allChannels is already sorted, so a plain copy keeps title order.
            displayedChannels = new ArrayList<>(allChannels);
        }
        // The adapter keeps its own list, cleared and refilled from displayedChannels.
        channelAdapter.channels.clear();
        if (displayedChannels != null) {
            channelAdapter.channels.addAll(displayedChannels);
        }
        channelAdapter.notifyDataSetChanged();

        // Found with indexOf, meaning by equals. Example: the channel playing is missing from the
        // chosen category, so index 0, that category's first title, is selected and played.
        int index = current != null ? displayedChannels.indexOf(current) : 0;
        if (index < 0) {
            index = 0;
        }
        selectedChannelIndex = index;
        channelAdapter.setSelectedPosition(index);

        // Unlike selectChannel, this path shows no password dialog: a locked adult channel is
        // selected but not started.
        if (!displayedChannels.isEmpty() && selectedChannelIndex < displayedChannels.size()) {
            Channel channel = displayedChannels.get(selectedChannelIndex);
            // Shows the label now and restarts the 5000 ms countdown that hides it again.
            channelInfoLabel.setText(channel.getTitle());
            channelInfoLabel.setVisibility(android.view.View.VISIBLE);
            if (trackBarHideRunnable != null) {
                mainHandler.removeCallbacks(trackBarHideRunnable);
                mainHandler.postDelayed(trackBarHideRunnable, 5000);
            }
            // Runs after selectedChannelIndex was updated, so the overlay describes the new
            // selection.
            updateEpgOverlay();
            String streamUrl = channel.getDisplayStreamUrl();
            // Canais adultos só tocam aqui se o controle parental permitir
            if (streamUrl != null && !streamUrl.isEmpty()
                    && (!isAdultChannel(channel) || canPlayAdultChannel())) {
                // The stream is reloaded even when the same channel stayed selected.
                startChannelAnalytics(channel);
                player.setMediaItems(ImmutableList.of(MediaItem.fromUri(Uri.parse(streamUrl))));
                player.prepare();
                player.setPlayWhenReady(true);
            }
        }
        // Brings the selected row into view in the rebuilt list.
        channelsRecyclerView.smoothScrollToPosition(selectedChannelIndex);
    }

    /**
     * Selects a row and plays it, asking for the parental password first when the channel's
     * category is adult and no unlock is active. Out-of-range indices do nothing, and an empty
     * stream URL still updates the selection, label and overlay but plays nothing.
     */
    public final void selectChannel(int index) {
        if (index < 0 || index >= displayedChannels.size()) {
            return;
        }
        selectedChannelIndex = index;
        // The adapter highlight and selectedChannelIndex change together so the overlay and later
        // filters agree.
        channelAdapter.setSelectedPosition(index);
        
        Channel channel = displayedChannels.get(index);
        
        // Atualizar label com nome do canal
        channelInfoLabel.setText(channel.getTitle());
        channelInfoLabel.setVisibility(android.view.View.VISIBLE);
        // Reagendar ocultação após 5 s a partir de agora (cada novo canal reinicia o countdown)
        if (trackBarHideRunnable != null) {
            // Each new channel restarts the 5000 ms hide countdown from now.
            mainHandler.removeCallbacks(trackBarHideRunnable);
            mainHandler.postDelayed(trackBarHideRunnable, 5000);
        }
        
        // Must follow the index update above, since the overlay reads selectedChannelIndex.
        updateEpgOverlay();
        channelsRecyclerView.smoothScrollToPosition(index);
        String streamUrl = channel.getDisplayStreamUrl();
        if (streamUrl == null || streamUrl.isEmpty()) {
            return;
        }
        
        // Verificar controle parental para categorias adultas
        boolean isAdult = isAdultChannel(channel);
        // Checked now; the dialog below opens only if the channel is adult and no unlock window is
        // open.
        boolean canPlay = canPlayAdultChannel();
        
        if (isAdult && !canPlay) {
            // Captures index, so after a correct password whatever sits at that position in
            // displayedChannels then is played, after doPlayChannel checks the bounds again.
            Runnable playAfterVerify = () -> doPlayChannel(index);
            android.widget.EditText pw = new android.widget.EditText(this);
            pw.setHint(R.string.parental_dialog_hint);
            pw.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
            pw.setHintTextColor(ContextCompat.getColor(this, R.color.text_secondary));
            // Masks the typed characters like a password field.
            pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // 16 dp converted to pixels, e.g. 48 px at density 3.0.
            int pad = (int) (16 * getResources().getDisplayMetrics().density);
            pw.setPadding(pad, pad, pad, pad);
            new AlertDialog.Builder(this, R.style.AlertDialogDark)
                .setTitle(R.string.parental_dialog_title)
                .setMessage(R.string.parental_dialog_message)
                .setView(pw)
                .setPositiveButton(R.string.parental_dialog_confirm, (d, w) -> {
                    // A null text becomes an empty string before verifyParentalPassword judges it.
                    String entered = pw.getText() != null ? pw.getText().toString() : "";
                    if (parentalHelper.verifyParentalPassword(entered)) {
                        // Opens a 10 000 ms unlock window, so other adult channels selected inside
                        // it play without the dialog.
                        parentalHelper.prefs.edit().putLong("parental_control_unlocked", 
                            System.currentTimeMillis() + 10_000L).apply();
                        playAfterVerify.run();
                    } else {
                        // A wrong password leaves the old stream playing, though the label and
                        // highlight already show the new channel.
                        Toast.makeText(LiveTVActivity.this, R.string.parental_wrong_password, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.parental_dialog_cancel, (d, w) -> {})
                .setCancelable(true)
                .create()
                .show();
            // Returns without playing; cancelling the dialog also leaves the old stream running.
            return;
        }
        
        // Non-adult channels, and adult ones during an unlock window, play straight away.
        doPlayChannel(index);
    }

    public static String normalizeEpgKey(String s) {
        // Null and blank input both give an empty string, so missing EPG fields compare equal to
        // each other.
        if (s == null) return "";
        s = s.trim();
        if (s.isEmpty()) return "";
        // Lower-casing uses the default locale, the same as every other key built here.
        s = s.toLowerCase(Locale.getDefault());
        // Remover acentos para facilitar substring (UTF-8 / accent-insensitive)
        String normalized = Normalizer.normalize(s, Normalizer.Form.NFD);
        // NFD splits accented letters into a base letter plus a mark, and removing \p{M} drops the
        // marks: "São Paulo" becomes "sao paulo".
        s = normalized.replaceAll("\\p{M}", "");
        // Dots and hyphens become word breaks: "Canal-1.HD" becomes "canal 1 hd".
        s = s.replace(".", " ");
        s = s.replace("-", " ");
        // Unir as palavras com um único espaço (espaços finais são descartados)
        String[] words = s.split("\\s+");
        // Words are joined with single spaces, so "canal   1" becomes "canal 1".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (i > 0) builder.append(" ");
            builder.append(words[i]);
        }
        return builder.toString();
    }
    
    /**
     * Chave "núcleo" sem espaços para casar o título do canal com o nome do canal no EPG.
     * Ex.: "FHD GOAT TV FHD" -> "fhdgoattvfhd"; "FHD GOAT TV  FHD" -> "fhdgoattvfhd".
     */
    public static String coreEpgKey(String s) {
        // Built on normalizeEpgKey, so accents, dots and hyphens are dealt with before the spaces
        // are removed.
        return normalizeEpgKey(s).replace(" ", "");
    }
    
    /**
     * Shows the current programme for the selected channel in the landscape bar and schedules it
     * to hide after 5000 ms. In portrait it hides the bar and cancels any pending hide. Matching
     * tries the exact and core keys first, then scans every EPG item.
     */
    public final void updateEpgOverlay() {
        if (epgOverlayBar == null) return;
        android.content.res.Configuration config = getResources().getConfiguration();
        boolean landscape = config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        if (!landscape) {
            epgOverlayBar.setVisibility(android.view.View.GONE);
            if (epgHideRunnable != null) {
                mainHandler.removeCallbacks(epgHideRunnable);
                epgHideRunnable = null;
            }
            return;
        }
        // Without a valid selection the bar is left as it is and no hide is scheduled.
        if (displayedChannels.isEmpty() || selectedChannelIndex < 0 || selectedChannelIndex >= displayedChannels.size()) {
            return;
        }
        Channel channel = displayedChannels.get(selectedChannelIndex);
        // Corresponder EPG por channel_name (nome legível) ou channel (channel_id)
        EpgNowItem epgItem = null;
        // A null epgMap or channel skips matching and falls through to showing the channel title.
        if (epgMap != null && channel != null) {
            String channelTitle = channel.getTitle();
            if (channelTitle != null && !channelTitle.isEmpty()) {
                // Direct lookups hit the keys built when the EPG loaded; only the scan below
                // normalizes raw EPG fields.
                String channelTitleNormalized = normalizeEpgKey(channelTitle);
                String channelTitleCore = coreEpgKey(channelTitle);
                // 1) Match exato (mesma normalização do EPG)
                epgItem = epgMap.get(channelTitleNormalized);
                // 2) Match por chave core (sem espaços); tratar null como não encontrado
                if (epgItem == null) {
                    // Example: title "FHD GOAT TV FHD" is found under core key "fhdgoattvfhd" even
                    // when the EPG name spaced its words differently.
                    epgItem = epgMap.get(channelTitleCore);
                }
                // 3) Iterar entradas do EPG para equals/startsWith em ambas as direções
                if (epgItem == null) {
                    // HashMap order is unspecified, so when several items qualify the one found
                    // first is arbitrary, and an item stored under several keys is visited several
                    // times.
                    for (EpgNowItem item : epgMap.values()) {
                        String epgName = item.getChannelName();
                        String epgChannel = item.getChannel();
                        // Null EPG fields normalize to "", which never equals a non-empty title
                        // key.
                        String epgNameNormalized = normalizeEpgKey(epgName);
                        String epgChannelNormalized = normalizeEpgKey(epgChannel);
                        // 3a) Match exato nome/canal
                        if (epgNameNormalized.equals(channelTitleNormalized) || epgChannelNormalized.equals(channelTitleNormalized)) {
                            epgItem = item;
                            break;
                        }
                        // 3b) Match por chave core (sem espaços): cobre "FHD GOAT TV FHD" ≡ "FHD GOAT TV  FHD"
                        String epgNameCore = coreEpgKey(epgName);
                        // Core keys drop spaces, so "goat tv" and "goattv" compare equal.
                        String epgChannelCore = coreEpgKey(epgChannel);
                        if (epgNameCore.equals(channelTitleCore) || epgChannelCore.equals(channelTitleCore)) {
                            epgItem = item;
                            break;
                        }
                        // Forward prefix needs at least 3 characters: title "ESPN" (core "espn")
                        // matches EPG "ESPN 2 HD" (core "espn2hd").
                        if (channelTitleCore.length() >= 3 && (epgNameCore.startsWith(channelTitleCore) || epgChannelCore.startsWith(channelTitleCore))) {
                            epgItem = item;
                            break;
                        }
                        // An empty EPG key (no channel name or id) is a prefix of every title, so it
                        // takes no part here.
                        if (channelTitleCore.length() >= 3 && ((!epgNameCore.isEmpty() && channelTitleCore.startsWith(epgNameCore))
                                || (!epgChannelCore.isEmpty() && channelTitleCore.startsWith(epgChannelCore)))) {
                            // Example of the reverse prefix: title "Globo SP HD" (core
                            // "globosphd") matches EPG name "Globo" (core "globo").
                            epgItem = item;
                            break;
                        }
                    }
                }
            }
        }
        // An item with an empty title counts as no match: the channel title shows, with no time
        // and zero progress.
        if (epgItem != null && !epgItem.getTitle().isEmpty()) {
            epgOverlayTitle.setText(epgItem.getTitle());
            // start and stop are multiplied by 1000, so they are treated as epoch seconds.
            String start = EPG_TIME_FMT.format(new Date(epgItem.getStart() * 1000L));
            String stop = EPG_TIME_FMT.format(new Date(epgItem.getStop() * 1000L));
            epgOverlayTime.setText(start + " - " + stop);
            // Progress is scaled by 100 and truncated, so 0.429 becomes 42.
            epgOverlayProgress.setProgress((int)(epgItem.getProgress() * 100));
        } else {
            epgOverlayTitle.setText(channel.getTitle());
            epgOverlayTime.setText("");
            epgOverlayProgress.setProgress(0);
        }
        // The bar shows whether or not a programme matched.
        epgOverlayBar.setVisibility(android.view.View.VISIBLE);
        // An earlier hide is cancelled so repeated updates restart the 5000 ms timer instead of
        // hiding early.
        if (epgHideRunnable != null) {
            mainHandler.removeCallbacks(epgHideRunnable);
            epgHideRunnable = null;
        }
        epgHideRunnable = new HideEpgOverlayTask(this);
        mainHandler.postDelayed(epgHideRunnable, 5000);
    }

    /**
     * onCreate applies the starting orientation once; this applies it again on each later
     * configuration change.
     */
    @Override
    public final void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyFullscreenMode(newConfig.orientation);
    }

    /**
     * Aplica modo fullscreen em landscape: player em tela cheia, sem barras do sistema,
     * com a barra EPG e a TrackSelectionBar visíveis. Em portrait restaura layout normal (barras visíveis).
     */
    public final void applyFullscreenMode(int orientation) {
        // Only landscape counts as fullscreen; any other orientation value restores the portrait
        // layout.
        boolean fullscreen = orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        if (appBarLayout != null) {
            // The toolbar and the channel section hide in fullscreen so the player can take the
            // screen.
            appBarLayout.setVisibility(fullscreen ? android.view.View.GONE : android.view.View.VISIBLE);
        }
        if (channelsSectionContainer != null) {
            channelsSectionContainer.setVisibility(fullscreen ? android.view.View.GONE : android.view.View.VISIBLE);
        }
        if (epgOverlayBar != null) {
            epgOverlayBar.setVisibility(fullscreen ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        if (trackSelectionBar != null) {
            // Em fullscreen: mostrar temporariamente junto com os controles
            trackSelectionBar.setVisibility(fullscreen ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        if (channelInfoLabel != null) {
            channelInfoLabel.setVisibility(fullscreen ? android.view.View.VISIBLE : android.view.View.GONE);
            // Starts the 5000 ms countdown that hides the label and track bar again.
            if (fullscreen && trackBarHideRunnable != null) {
                mainHandler.removeCallbacks(trackBarHideRunnable);
                mainHandler.postDelayed(trackBarHideRunnable, 5000);
            }
        }
        if (playerContainer != null && playerContainer.getLayoutParams() instanceof android.widget.LinearLayout.LayoutParams) {
            android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            // The player weight switches between 1.0 and 0.45; setting the params again makes the
            // new weight take effect.
            lp.weight = fullscreen ? 1.0f : 0.45f;
            playerContainer.setLayoutParams(lp);
        }
        if (fullscreen) {
            setWindowFullscreen(true);
            // Runs after the bar was made visible above and takes over its contents and hide
            // timer.
            updateEpgOverlay();
        } else {
            // Portrait drops the pending EPG hide, because the bar was already hidden above.
            if (epgHideRunnable != null) {
                mainHandler.removeCallbacks(epgHideRunnable);
                epgHideRunnable = null;
            }
            setWindowFullscreen(false);
        }
    }

    /**
     * Fullscreen imersivo: esconde barra de status e navegação; ao deslizar aparecem temporariamente (BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE).
     */
    @SuppressWarnings("deprecation")
    public final void setWindowFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // On API 28 and later the content may extend into the display cutout area on the short
            // edges.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                DisplayCutoutHelper.setCutoutModeShortEdges(getWindow().getAttributes());
            }
            // API 30 and later use WindowInsetsController through the helper classes; older
            // versions use deprecated system UI flags, where IMMERSIVE_STICKY gives the same
            // swipe-to-peek behaviour.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                DecorFitsDisabler.disableFitsSystemWindows(getWindow());
                android.view.WindowInsetsController w = getWindow().getInsetsController();
                w.hide(android.view.WindowInsets.Type.statusBars() | android.view.WindowInsets.Type.navigationBars());
                SystemBarsHelper.setBehaviorSwipe(w);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                    android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        } else {
            // Leaving fullscreen keeps FLAG_KEEP_SCREEN_ON, which stays until onDestroy clears it.
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                DecorFitsEnabler.enableFitsSystemWindows(getWindow());
                android.view.WindowInsetsController w = getWindow().getInsetsController();
                w.show(android.view.WindowInsets.Type.statusBars() | android.view.WindowInsets.Type.navigationBars());
            } else {
                getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Closes the previous session at the current position in seconds, opens a new channel session
     * and reports play, then restarts the 45 000 ms heartbeat. Nothing happens when the helper is
     * missing or cannot send.
     */
    public final void startChannelAnalytics(Channel channel) {
        if (analyticsHelper == null || !analyticsHelper.canSend()) return;
        // Whole seconds, e.g. 93 500 ms becomes 93; without a player 0 is sent.
        int position = (player != null) ? (int) (player.getCurrentPosition() / 1000L) : 0;
        analyticsHelper.sendComplete(position);
        Integer contentId = null;
        // A non-numeric id such as "abc" leaves contentId null instead of failing.
        try {
            String id = channel.getId();
            if (id != null && !id.isEmpty()) contentId = Integer.parseInt(id.trim());
        } catch (NumberFormatException ignored) { }
        analyticsHelper.startSession("channel", contentId, null);
        analyticsHelper.sendPlay();
        if (analyticsHelper != null && analyticsHelper.canSend()) {
            // A heartbeat from the previous channel is cancelled so only one chain runs.
            if (analyticsHeartbeatRunnable != null) {
                mainHandler.removeCallbacks(analyticsHeartbeatRunnable);
            }
            long interval = 45 * 1000L; // heartbeat a cada 45 s
            // Each run reposts itself only while the player is playing, so a pause ends the chain
            // until onStart or a new session posts it again.
            analyticsHeartbeatRunnable = () -> {
                if (player != null && player.isPlaying() && analyticsHelper != null && analyticsHelper.canSend()) {
                    long pos = player.getCurrentPosition() / 1000L;
                    analyticsHelper.sendHeartbeat((int) pos);
                    mainHandler.postDelayed(analyticsHeartbeatRunnable, interval);
                }
            };
            // The first heartbeat goes out 45 000 ms after the session starts.
            mainHandler.postDelayed(analyticsHeartbeatRunnable, interval);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(android.view.Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflar menu com botão Cast
        getMenuInflater().inflate(R.menu.cast_menu, menu);
        // Registrar botão na infraestrutura do Google
        try {
            // Links the menu item to the Cast framework; if that throws, the item stays
            // unconfigured and the menu still shows.
            com.google.android.gms.cast.framework.CastButtonFactory.setUpMediaRouteButton(
                getApplicationContext(), menu, R.id.media_route_menu_item);
        } catch (Exception e) {
            // Google Play Services pode não estar disponível
        }
        return true;
    }

    /** Leaving the screen (home, screen off) pauses the channel, which also ends the heartbeat chain. */
    @Override
    public final void onStop() {
        super.onStop();
        // Set only when playWhenReady was true, so a stream the user paused stays paused on
        // return.
        pausedOnStop = player != null && player.getPlayWhenReady();
        if (pausedOnStop) player.pause();
    }

    /** Coming back plays on what onStop paused, with the heartbeat again. */
    @Override
    public final void onStart() {
        super.onStart();
        // The heartbeat is posted again because its chain ended when playback paused; it is
        // skipped when no session ever started.
        if (pausedOnStop) {
            player.play();
            if (analyticsHeartbeatRunnable != null) {
                mainHandler.removeCallbacks(analyticsHeartbeatRunnable);
                mainHandler.postDelayed(analyticsHeartbeatRunnable, 45 * 1000L);
            }
        }
        // Cleared every time so a later start does not resume an old pause.
        pausedOnStop = false;
    }

    @Override
    public final void onDestroy() {
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (analyticsHeartbeatRunnable != null) {
            mainHandler.removeCallbacks(analyticsHeartbeatRunnable);
        }
        // The final complete is sent before the player is released, since it reads the player
        // position.
        if (analyticsHelper != null && analyticsHelper.canSend() && player != null) {
            analyticsHelper.sendComplete((int) (player.getCurrentPosition() / 1000L));
        }
        super.onDestroy();
        if (player != null) {
            // Nulled after release so the player checks in the listeners and heartbeat see no
            // player.
            player.release();
            player = null;
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar's up button behaves like the back button.
        onBackPressed();
        return true;
    }
}
