/*
 * Shows related movies as poster-and-title cards and reports taps through
 * OnRelatedMovieClickListener. setItems copies the given list into items and redraws everything.
 * Each bind picks the poster URL, or falls back to the thumbnail URL, resolves it with
 * ApiClient.fullImageUrl and loads it with Glide at a fixed square size, using a placeholder when
 * there is no URL.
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
import com.brirenix.mobile.models.Movie;
import com.brirenix.mobile.network.ApiClient;
import com.tnn.ott.brirenix.R;

import java.util.ArrayList;
import java.util.List;

public final class RelatedMovieAdapter extends RecyclerView.Adapter<RelatedMovieAdapter.RelatedViewHolder> {

    public interface OnRelatedMovieClickListener {
        void onRelatedMovieClick(Movie movie);
    }

    /**
     * The adapter's own list, filled only through setItems. Later changes to the caller's list do
     * not show up here.
     */
    public final ArrayList<Movie> items = new ArrayList<>();
    public OnRelatedMovieClickListener listener;

    public final void setItems(List<Movie> movies) {
        items.clear();
        // A null argument leaves the list empty, so the adapter shows no cards.
        if (movies != null) items.addAll(movies);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RelatedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new RelatedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RelatedViewHolder h, int position) {
        Movie movie = items.get(position);
        // A null entry returns early, so a recycled card keeps the title, image and tap handler
        // from its previous bind.
        if (movie == null) return;

        h.titleTextView.setText(movie.getTitle() != null ? movie.getTitle() : "");

        String poster = movie.getPosterUrl();
        String thumb = movie.getThumbnailUrl();
        // A whitespace-only or null poster falls back to the thumbnail URL.
        String url = poster != null && !poster.trim().isEmpty() ? poster : thumb;
        String imageUrl = ApiClient.fullImageUrl(url);
        if (imageUrl != null) {
            // Converts 160 dp to pixels for Glide's override. At density 2.0 this gives 320, so
            // the image is decoded at 320 by 320 px before centerCrop.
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
            // The listener field is read at tap time, so setting it after binding still takes
            // effect.
            if (listener != null) listener.onRelatedMovieClick(movie);
        });
    }

    public final class RelatedViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnailImageView;
        public final TextView titleTextView;

        public RelatedViewHolder(View itemView) {
            super(itemView);
            thumbnailImageView = itemView.findViewById(R.id.thumbnailImageView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
        }
    }
}
