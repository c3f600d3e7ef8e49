/*
 * Binds a list of VideoContent items to rows inflated from item_video, each showing a title and a
 * square image loaded through Glide. The caller assigns videos before the adapter is used, because
 * the item count reads its size directly. The listener can be assigned at any time, since each
 * row's click handler reads it only when the row is tapped.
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
import com.brirenix.mobile.models.VideoContent;
import com.brirenix.mobile.network.ApiClient;
import com.tnn.ott.brirenix.R;

import java.util.List;

/**
 * VideoAdapter - RecyclerView adapter for VideoContent
 */
public final class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * Backing list read by count, bind and click; it must be non-null once the RecyclerView asks
     * for items.
     */
    public List<VideoContent> videos;
    public OnVideoClickListener listener;

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // A null entry is skipped, so its holder keeps whatever it last showed.
        VideoContent video = videos.get(position);
        
        if (video != null) {
            holder.bind(video);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public final class VideoViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnailImageView;
        public final TextView titleTextView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnailImageView = itemView.findViewById(R.id.thumbnailImageView);
            titleTextView = itemView.findViewById(R.id.titleTextView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // NO_POSITION guards taps on rows that are being removed or whose position is
                    // not yet settled; the item is looked up at tap time rather than captured at
                    // bind.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onVideoClick(videos.get(getAdapterPosition()));
                    }
                }
            });
        }

        void bind(VideoContent video) {
            String title = video.getTitle() != null ? video.getTitle() : "";
            titleTextView.setText(title);

            String url = video.getPosterUrl();
            // The poster is preferred; a null, empty or whitespace-only poster URL falls back to
            // the thumbnail URL.
            if (url == null || url.trim().isEmpty()) {
                url = video.getThumbnailUrl();
            }
            String fullUrl = ApiClient.fullImageUrl(url);

            if (fullUrl != null) {
                float density = itemView.getContext().getResources().getDisplayMetrics().density;
                // 160 dp converted to pixels, e.g. density 2.0 gives 320, so the image is decoded
                // at 320×320 before center-cropping.
                int size = (int) (160 * density);
                Glide.with(itemView.getContext())
                        .load(fullUrl)
                        .thumbnail(1.0f)
                        .override(size, size)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .centerCrop()
                        .into(thumbnailImageView);
            } else {
                // Without this, a recycled holder would keep the previous item's image.
                thumbnailImageView.setImageResource(R.drawable.placeholder);
            }
        }
    }

    public interface OnVideoClickListener {
        void onVideoClick(VideoContent video);
    }
}
