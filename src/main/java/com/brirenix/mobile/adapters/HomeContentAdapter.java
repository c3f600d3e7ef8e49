/*
 * Builds a vertical home screen from a list of HomeContent entries, each shown either as an
 * auto-advancing ViewPager2 carousel or as a titled horizontal row of videos backed by a nested
 * VideoAdapter. The caller sets homeContentList and listener directly. getItemViewType picks the
 * row kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Taps
 * on carousel pages and on row items both reach the same OnVideoClickListener. Each
 * SliderViewHolder owns a main-thread Handler and its current scroll Runnable, which binding,
 * recycling and window attach or detach cancel or restart, so one holder does not queue two scroll
 * loops.
 */
package com.brirenix.mobile.adapters;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brirenix.mobile.models.HomeContent;
import com.brirenix.mobile.models.VideoContent;
import com.brirenix.mobile.network.ApiClient;
import com.tnn.ott.brirenix.R;

import java.util.ArrayList;
import java.util.List;

public final class HomeContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type ids returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_SLIDER = 0;
    private static final int TYPE_SECTION = 1;

    /**
     * Read without a null check in getItemCount, getItemViewType and onBindViewHolder, so it must
     * be assigned before the list shows this adapter.
     */
    public List<HomeContent> homeContentList;
    /**
     * Slider pages keep the value passed to their pager adapter at bind time. Section rows bound
     * with a non-null listener read this field again on each tap.
     */
    public OnVideoClickListener listener;

    public interface OnVideoClickListener {
        void onVideoClick(VideoContent video);
    }

    @Override
    public int getItemViewType(int position) {
        HomeContent homeContent = homeContentList.get(position);
        // Calling equalsIgnoreCase on the literal avoids a NullPointerException for a null type.
        // Null or any other string gives TYPE_SECTION; "Slider" and "SLIDER" both give
        // TYPE_SLIDER.
        return "slider".equalsIgnoreCase(homeContent.getType()) ? TYPE_SLIDER : TYPE_SECTION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SLIDER) {
            // attachToRoot is false because RecyclerView adds the returned view to the parent
            // itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_home_slider, parent, false);
            return new SliderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_home_section, parent, false);
            return new SectionViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HomeContent homeContent = homeContentList.get(position);

        if (holder instanceof SliderViewHolder) {
            SliderViewHolder sliderHolder = (SliderViewHolder) holder;
            // A null content list is treated as empty, which hides the slider below.
            List<VideoContent> sliderList = homeContent.getContent() != null ? homeContent.getContent() : new ArrayList<>();
            boolean hasItems = !sliderList.isEmpty();
            // An empty slider is set to GONE so it takes no height, and it gets no pager adapter
            // or scroll loop.
            sliderHolder.itemView.setVisibility(hasItems ? View.VISIBLE : View.GONE);

            if (hasItems) {
                // Cleanup any old runnables for the recycled slider
                if (sliderHolder.autoScrollRunnable != null) {
                    // The old loop is cancelled before a new one is built; otherwise a rebound
                    // holder would advance its pager from two queued runnables.
                    sliderHolder.autoScrollHandler.removeCallbacks(sliderHolder.autoScrollRunnable);
                    sliderHolder.autoScrollRunnable = null;
                }

                // Configure ViewPager2 Adapter
                SliderPagerAdapter pagerAdapter = new SliderPagerAdapter(sliderList, listener);
                // A new pager adapter is built on every bind, so the pages show this entry's list
                // and the listener value current at bind time.
                sliderHolder.sliderPager.setAdapter(pagerAdapter);

                // Auto-scroll the slider, wrapping around after the last page
                if (sliderList.size() > 1) {
                    sliderHolder.autoScrollRunnable = new Runnable() {
                        @Override
                        public void run() {
                            int currentItem = sliderHolder.sliderPager.getCurrentItem();
                            // The modulo wraps the index: with 3 pages and the current page at 2,
                            // (2 + 1) % 3 = 0, so the pager smooth-scrolls back to the first page.
                            int nextItem = (currentItem + 1) % sliderList.size();
                            sliderHolder.sliderPager.setCurrentItem(nextItem, true);
                            // The runnable reposts itself, so it runs until removeCallbacks is
                            // called on rebind, recycle or detach from the window.
                            sliderHolder.autoScrollHandler.postDelayed(this, 4000L); // Scroll every 4 seconds
                        }
                    };
                    // The first advance happens 4000 ms after binding, matching the repeat
                    // interval inside run().
                    sliderHolder.autoScrollHandler.postDelayed(sliderHolder.autoScrollRunnable, 4000L);
                }
            }
        } else {
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            // A null title shows as blank text rather than failing in setText.
            String safeTitle = homeContent.getTitle() != null ? homeContent.getTitle() : "";
            sectionHolder.sectionTitle.setText(safeTitle);

            List<VideoContent> videos = homeContent.getContent() != null ? homeContent.getContent() : new ArrayList<>();
            // The nested adapter's list is replaced by reference and fully redrawn, because a
            // recycled row may now show an entirely different section.
            sectionHolder.videoAdapter.videos = videos;
            sectionHolder.videoAdapter.notifyDataSetChanged();

            // If the adapter listener is null, the row gets a null listener rather than a lambda
            // that would call onVideoClick on null. This also clears any lambda left on a recycled
            // row.
            if (listener != null) {
                // Forward section video clicks to this adapter's listener
                sectionHolder.videoAdapter.listener = video -> listener.onVideoClick(video);
            } else {
                sectionHolder.videoAdapter.listener = null;
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Only slider holders run a timer. Stopping it here keeps a recycled holder from advancing
        // a pager that is about to be rebound.
        if (holder instanceof SliderViewHolder) {
            SliderViewHolder sliderHolder = (SliderViewHolder) holder;
            if (sliderHolder.autoScrollRunnable != null) {
                sliderHolder.autoScrollHandler.removeCallbacks(sliderHolder.autoScrollRunnable);
                sliderHolder.autoScrollRunnable = null;
            }
        }
    }

    @Override
    public int getItemCount() {
        return homeContentList.size();
    }

    // Inner ViewHolders

    public final class SliderViewHolder extends RecyclerView.ViewHolder {
        public final ViewPager2 sliderPager;
        /**
         * Bound to the main looper, so the posted runnable always runs on the UI thread, where
         * changing the ViewPager2 page is allowed.
         */
        public final Handler autoScrollHandler = new Handler(Looper.getMainLooper());
        /**
         * Null before the first bind, for single-page sliders, and after recycling; the attach
         * listener only restarts the loop when it is non-null.
         */
        public Runnable autoScrollRunnable;

        public SliderViewHolder(@NonNull View itemView) {
            super(itemView);
            sliderPager = itemView.findViewById(R.id.sliderPager);
            // Off the window (list detached, screen gone) the auto-scroll stops, and back on it
            // resumes; no recycle callback runs in those cases.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(@NonNull View v) {
                    // Removing before posting keeps repeated attach events from queueing a second
                    // copy. The restart waits the full 4000 ms before moving a page.
                    if (autoScrollRunnable != null) {
                        autoScrollHandler.removeCallbacks(autoScrollRunnable);
                        autoScrollHandler.postDelayed(autoScrollRunnable, 4000L);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(@NonNull View v) {
                    autoScrollHandler.removeCallbacks(autoScrollRunnable);
                }
            });
        }
    }

    public final class SectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView sectionTitle;
        public final VideoAdapter videoAdapter;

        public SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.sectionTitle);
            RecyclerView videosRecyclerView = itemView.findViewById(R.id.videosRecyclerView);

            // Allows the row's size to change with its contents.
            videosRecyclerView.setHasFixedSize(false);
            videosRecyclerView.setNestedScrollingEnabled(false); // Let main list handle scrolling
            // Items are laid out left to right; false means the layout is not reversed.
            videosRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));

            videoAdapter = new VideoAdapter();
            // The nested adapter starts with an empty, non-null list until the first bind replaces
            // it.
            videoAdapter.videos = new ArrayList<>();
            videosRecyclerView.setAdapter(videoAdapter);
        }
    }

    /**
     * Static, so it keeps no reference to the outer adapter. Its list and listener are fixed when
     * it is constructed at bind time.
     */
    public static final class SliderPagerAdapter extends RecyclerView.Adapter<SliderPagerAdapter.PageViewHolder> {
        public final List<VideoContent> list;
        public final OnVideoClickListener listener;

        public SliderPagerAdapter(List<VideoContent> list, OnVideoClickListener listener) {
            this.list = list;
            this.listener = listener;
        }

        @NonNull
        @Override
        public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_slider_page, parent, false);
            return new PageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
            VideoContent video = list.get(position);
            String safeTitle = video.getTitle() != null ? video.getTitle() : "";
            holder.sliderTitle.setText(safeTitle);

            String poster = video.getPosterUrl();
            String thumb = video.getThumbnailUrl();
            // The poster is used unless it is null or only whitespace; otherwise the thumbnail is
            // used. For example, a poster of "  " with a thumbnail "a.jpg" picks "a.jpg". The
            // thumbnail may itself be null.
            String url = poster != null && !poster.trim().isEmpty() ? poster : thumb;
            String imageUrl = ApiClient.fullImageUrl(url);

            // When fullImageUrl returns null, no Glide request is made and the placeholder is
            // shown directly.
            if (imageUrl != null) {
                Glide.with(holder.itemView.getContext())
                        .load(imageUrl)
                        .thumbnail()
                        .diskCacheStrategy(DiskCacheStrategy.ALL) // Cache original/optimized images
                        .placeholder(R.drawable.placeholder) // Shown while the image loads
                        .error(R.drawable.placeholder)
                        .centerCrop()
                        .into(holder.sliderPoster);
            } else {
                holder.sliderPoster.setImageResource(R.drawable.placeholder);
            }

            // The lambda captures this position's video, and the null check runs at tap time.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) listener.onVideoClick(video);
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public final class PageViewHolder extends RecyclerView.ViewHolder {
            public final ImageView sliderPoster;
            public final TextView sliderTitle;

            public PageViewHolder(@NonNull View itemView) {
                super(itemView);
                sliderPoster = itemView.findViewById(R.id.sliderPoster);
                sliderTitle = itemView.findViewById(R.id.sliderTitle);
            }
        }
    }
}
