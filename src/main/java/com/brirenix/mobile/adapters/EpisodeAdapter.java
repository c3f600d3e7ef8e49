/*
 * Lists episodes as rows with a title and a play icon. The icon shows, and a tap reaches listener,
 * only when the episode has a non-empty display file URL.
 */
package com.brirenix.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brirenix.mobile.models.Episode;
import com.tnn.ott.brirenix.R;

import java.util.ArrayList;

public final class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {

    public interface OnEpisodeClickListener { void onEpisodeClick(Episode episode); }

    public final ArrayList<Episode> episodes = new ArrayList<>();
    public OnEpisodeClickListener listener;

    @NonNull
    @Override
    public final EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_episode, parent, false);
        return new EpisodeViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(@NonNull EpisodeViewHolder h, int position) {
        Episode episode = episodes.get(position);
        String title = episode.getEpisodesName();
        // An unnamed episode gets a label from its one-based adapter position, so the third row
        // reads "Episódio 3".
        if (title == null) title = "Episódio " + (h.getAdapterPosition() + 1);
        h.episodeTitle.setText(title);

        String url = episode.getDisplayFileUrl();
        // Computed once per bind and captured by the click handler, so for that binding the icon's
        // visibility and the row's clickability always match.
        boolean hasFile = url != null && !url.isEmpty();
        h.playEpisodeIcon.setVisibility(hasFile ? View.VISIBLE : View.GONE);

        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Taps do nothing when the row has no file or when listener is null.
                if (listener != null && hasFile) listener.onEpisodeClick(episode);
            }
        });
    }

    @Override
    public final int getItemCount() { return episodes.size(); }

    public static final class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public final TextView  episodeTitle;
        public final ImageView playEpisodeIcon;

        public EpisodeViewHolder(View v) {
            super(v);
            episodeTitle    = v.findViewById(R.id.episodeTitle);
            playEpisodeIcon = v.findViewById(R.id.playEpisodeIcon);
        }
    }
}
