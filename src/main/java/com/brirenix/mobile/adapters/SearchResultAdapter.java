/*
 * Shows search results of two kinds in one list: all movies first, then all channels. The view
 * type is chosen only by comparing the position with movies.size(). setItems replaces both lists
 * together and redraws. Movie cards load a poster or a thumbnail at a fixed 160 dp square. Channel
 * cards show a title and thumbnail, with their EPG text cleared and their progress view hidden.
 * Taps go to movieListener or channelListener, and each is checked for null when the tap happens.
 */
package com.brirenix.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brirenix.mobile.models.Channel;
import com.brirenix.mobile.models.Movie;
import com.brirenix.mobile.network.ApiClient;
import com.tnn.ott.brirenix.R;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnMovieClickListener {
        void onMovieClick(Movie movie);
    }

    public interface OnChannelClickListener {
        void onChannelClick(Channel channel);
    }

    private static final int TYPE_MOVIE = 0;
    private static final int TYPE_CHANNEL = 1;

    /**
     * Combined positions run from 0 to movies.size() - 1 for movies, and from there on for
     * channels. Both lists are owned here and changed only by setItems.
     */
    public final ArrayList<Movie> movies = new ArrayList<>();
    public final ArrayList<Channel> channels = new ArrayList<>();
    public OnMovieClickListener movieListener;
    public OnChannelClickListener channelListener;

    /**
     * Both lists are replaced in one call so movie and channel positions stay consistent. A null
     * argument leaves that part empty.
     */
    public final void setItems(List<Movie> newMovies, List<Channel> newChannels) {
        movies.clear();
        channels.clear();
        if (newMovies != null) movies.addAll(newMovies);
        if (newChannels != null) channels.addAll(newChannels);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return movies.size() + channels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 movies and 2 channels, positions 0 to 2 are TYPE_MOVIE and positions 3 and 4 are
        // TYPE_CHANNEL. With no movies, every position is a channel.
        return position < movies.size() ? TYPE_MOVIE : TYPE_CHANNEL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_CHANNEL gets the movie card layout.
        if (viewType == TYPE_CHANNEL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
            return new ChannelViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new MovieViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MovieViewHolder) {
            MovieViewHolder h = (MovieViewHolder) holder;
            // Movies fill the first positions, so the adapter position indexes the movie list
            // directly.
            Movie movie = movies.get(position);
            // A null entry returns early, leaving the recycled card's previous content and tap
            // handler in place.
            if (movie == null) return;

            h.titleTextView.setText(movie.getTitle() != null ? movie.getTitle() : "");

            String poster = movie.getPosterUrl();
            String thumb = movie.getThumbnailUrl();
            // A poster that is null or only whitespace falls back to the thumbnail URL.
            String url = poster != null && !poster.trim().isEmpty() ? poster : thumb;
            String imageUrl = ApiClient.fullImageUrl(url);
            if (imageUrl != null) {
                // 160 dp in pixels; at density 3.0 this gives 480, so the image is decoded at 480
                // by 480 px.
                int dp = (int) (160 * h.itemView.getContext().getResources().getDisplayMetrics().density);
                Glide.with(h.itemView.getContext())
                        .load(imageUrl)
                        .thumbnail()
                        .override(dp, dp)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .centerCrop()
                        .into(h.thumbnailImageView);
            } else {
                h.thumbnailImageView.setImageResource(R.drawable.placeholder);
            }

            h.itemView.setOnClickListener(v -> {
                if (movieListener != null) movieListener.onMovieClick(movie);
            });
        } else {
            ChannelViewHolder h = (ChannelViewHolder) holder;
            // Channel positions come after all movies, so movies.size() is subtracted. With 3
            // movies, position 4 maps to channels index 1.
            Channel channel = channels.get(position - movies.size());
            // A null channel returns early, keeping the previous bind's content.
            if (channel == null) return;

            h.channelTitle.setText(channel.getTitle() != null ? channel.getTitle() : "");
            // This field is cleared on every bind; this adapter supplies no text for it.
            h.channelEpg.setText("");

            String imageUrl = ApiClient.fullImageUrl(channel.getThumbnailUrl());
            if (imageUrl != null) {
                // Unlike movie cards, no size override or disk cache strategy is set here, so
                // Glide's defaults apply.
                Glide.with(h.itemView.getContext())
                        .load(imageUrl)
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .centerCrop()
                        .into(h.channelThumb);
            } else {
                h.channelThumb.setImageResource(R.drawable.placeholder);
            }

            h.itemView.setOnClickListener(v -> {
                // The channel is captured for this position, and the listener is read at tap time.
                if (channelListener != null) channelListener.onChannelClick(channel);
            });
        }
    }

    public final class MovieViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnailImageView;
        public final TextView titleTextView;

        public MovieViewHolder(View itemView) {
            super(itemView);
            thumbnailImageView = itemView.findViewById(R.id.thumbnailImageView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
        }
    }

    public final class ChannelViewHolder extends RecyclerView.ViewHolder {
        public final ImageView channelThumb;
        public final TextView channelTitle;
        public final TextView channelEpg;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            channelThumb = itemView.findViewById(R.id.channelThumb);
            channelTitle = itemView.findViewById(R.id.channelTitle);
            channelEpg = itemView.findViewById(R.id.channelEpg);
            // findViewById returns null when the layout lacks this id, so the progress view is
            // hidden only if it exists.
            View epgProgress = itemView.findViewById(R.id.channelEpgProgress);
            if (epgProgress != null) epgProgress.setVisibility(View.GONE);
        }
    }
}
