/*
 * Binds channels to rows that show a title, a thumbnail, a selection marker and the current
 * programme from epgMap. To find the programme, onBindViewHolder first uses the normalized title
 * as a key, then the normalized EPG id, then scans the entries for a matching channel name. A
 * match shows the programme title, start and stop times and a progress bar; otherwise the row
 * shows fallback text built from the channel title. setSelectedPosition moves the marker by
 * rebinding the old and new rows, and a tap reports the row's adapter position to listener.
 */
package com.brirenix.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brirenix.mobile.models.Channel;
import com.brirenix.mobile.models.EpgNowItem;
import com.tnn.ott.brirenix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    public interface OnChannelClickListener { void onChannelClick(int position); }

    /**
     * One shared formatter turns programme times into 24-hour hours:minutes in the device's
     * default time zone for every bind.
     */
    public static final SimpleDateFormat TIME_FMT =
            new SimpleDateFormat("HH:mm", Locale.getDefault());

    static {
        TIME_FMT.setTimeZone(TimeZone.getDefault());
    }

    public final ArrayList<Channel>     channels = new ArrayList<>();
    /**
     * Row that shows the selected indicator; change it through setSelectedPosition so the affected
     * rows are redrawn.
     */
    public int                          selectedPosition = 0;
    /**
     * Current-programme entries keyed by normalized title or EPG id; while this is null no lookup
     * runs and each row gets the fallback text.
     */
    public Map<String, EpgNowItem>      epgMap;
    public OnChannelClickListener       listener;

    public final void setSelectedPosition(int position) {
        int prev = selectedPosition;
        selectedPosition = position;
        // An out-of-range position, such as -1 to clear the selection, skips the notification for
        // that side.
        if (prev >= 0 && prev < channels.size()) notifyItemChanged(prev);
        if (position >= 0 && position < channels.size()) notifyItemChanged(position);
    }

    @NonNull
    @Override
    public final ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channel, parent, false);
        return new ChannelViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(@NonNull ChannelViewHolder h, int position) {
        Channel channel = channels.get(position);
        boolean selected = (position == selectedPosition);

        h.channelTitle.setText(channel.getTitle());

        EpgNowItem now = null;
        if (epgMap != null) {
            // Primary: match by normalized title
            String name = channel.getTitle();
            if (name != null && !name.isEmpty()) {
                now = epgMap.get(ChannelViewHolder.normalize(name));
            }
            // Secondary: match by normalized EPG id
            if (now == null) {
                String epgId = channel.getEpgId();
                if (epgId != null && !epgId.isEmpty()) {
                    now = epgMap.get(ChannelViewHolder.normalize(epgId));
                }
            }
            // Tertiary: match by EPG entry's own name fields
            if (now == null) {
                // normalize maps a null title to "", so in that case the scan compares each entry
                // against the empty string.
                String normalizedName = ChannelViewHolder.normalize(name);
                for (EpgNowItem item : epgMap.values()) {
                    if (ChannelViewHolder.normalize(item.getChannelName())
                            .equals(normalizedName)
                            || ChannelViewHolder.normalize(item.getChannel())
                            .equals(normalizedName)) {
                        now = item;
                        break;
                    }
                }
            }
        }

        if (now != null && !now.getTitle().isEmpty()) {
            // Start and stop are taken as Unix seconds and scaled to milliseconds for Date; for
            // example, 3600 becomes 3,600,000 ms, one hour past the epoch, shown in local time.
            String start = TIME_FMT.format(new Date(now.getStart() * 1000L));
            String stop  = TIME_FMT.format(new Date(now.getStop()  * 1000L));
            h.channelEpg.setText(now.getTitle() + " \u00b7 " + start + " - " + stop);
            h.channelEpg.setVisibility(View.VISIBLE);
            h.channelEpgProgress.setVisibility(View.VISIBLE);
            // The progress value is multiplied by 100 for the bar, so 0.42 shows as 42.
            h.channelEpgProgress.setProgress((int)(now.getProgress() * 100.0F));
        } else {
            String fallback = (channel.getTitle() != null && !channel.getTitle().isEmpty())
                    ? h.itemView.getContext().getString(R.string.epg_fallback_programacao, channel.getTitle())
                    : "";
            h.channelEpg.setText(fallback);
            // When the channel has no title, the fallback is empty and the line is hidden rather
            // than left blank.
            h.channelEpg.setVisibility(fallback.isEmpty() ? View.GONE : View.VISIBLE);
            h.channelEpgProgress.setVisibility(View.GONE);
        }

        h.selectedIndicator.setVisibility(selected ? View.VISIBLE : View.GONE);

        String thumb = channel.getThumbnailUrl();
        if (thumb != null && !thumb.isEmpty()) {
            Glide.with(h.itemView.getContext())
                    .load(thumb)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder)
                    .into(h.channelThumb);
        } else {
            // With no URL, the placeholder is set directly, which replaces the image a recycled
            // row was showing.
            h.channelThumb.setImageResource(R.drawable.placeholder);
        }

        h.itemView.setOnClickListener(v -> {
            // The adapter position is read when the tap happens, not captured at bind time.
            if (listener != null) listener.onChannelClick(h.getAdapterPosition());
        });
    }

    @Override
    public final int getItemCount() { return channels.size(); }

    public static final class ChannelViewHolder extends RecyclerView.ViewHolder {
        public final ImageView    channelThumb;
        public final TextView     channelTitle;
        public final TextView     channelEpg;
        public final ProgressBar  channelEpgProgress;
        public final View         selectedIndicator;

        /**
         * Builds the lookup key by trimming and lower-casing in the default locale, with null
         * mapped to ""; for example, " TV One " becomes "tv one".
         */
        public static String normalize(String s) {
            if (s == null) return "";
            return s.trim().toLowerCase(Locale.getDefault());
        }

        public ChannelViewHolder(View v) {
            super(v);
            channelThumb         = v.findViewById(R.id.channelThumb);
            channelTitle         = v.findViewById(R.id.channelTitle);
            channelEpg           = v.findViewById(R.id.channelEpg);
            channelEpgProgress   = v.findViewById(R.id.channelEpgProgress);
            selectedIndicator    = v.findViewById(R.id.selectedIndicator);
        }
    }
}
