/*
 * Shows category chips in a RecyclerView, with a leading "all" chip placed before the entries in
 * categories. Tapping a chip moves the selection, redraws the old and new chips, and passes the
 * tapped category's index to listener.
 */
package com.brirenix.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tnn.ott.brirenix.R;

import java.util.ArrayList;
import java.util.Locale;

public final class CategoryChipAdapter extends RecyclerView.Adapter<CategoryChipAdapter.ChipViewHolder> {

    public interface OnCategoryClickListener { void onCategoryClick(int index); }

    /**
     * Labels for the chips after the leading one: list index i appears at adapter position i + 1.
     */
    public final ArrayList<String> categories = new ArrayList<>();
    /**
     * Holds an adapter position, not a categories index, so 0 selects the leading chip.
     */
    public int selectedIndex = 0;
    public OnCategoryClickListener listener;

    @NonNull
    @Override
    public final ChipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_chip, parent, false);
        return new ChipViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(@NonNull ChipViewHolder h, int position) {
        // Position 0 is the "all" chip; the listener receives -1 for it
        String label = position == 0 ? h.itemView.getContext().getString(R.string.category_all) : categories.get(position - 1);
        h.text.setText(label != null ? label.toUpperCase(Locale.getDefault()) : label);
        h.itemView.setSelected(position == selectedIndex);
        // For example, tapping position 3 sets selectedIndex to 3 and reports category index 2.
        h.itemView.setOnClickListener(v -> {
            int prev = selectedIndex;
            selectedIndex = position;
            // Only the old and new chips are rebound, and only when their positions fall within
            // 0..getItemCount()-1.
            if (prev >= 0 && prev < getItemCount()) notifyItemChanged(prev);
            if (selectedIndex >= 0 && selectedIndex < getItemCount()) notifyItemChanged(selectedIndex);
            if (listener != null) listener.onCategoryClick(position == 0 ? -1 : position - 1);
        });
    }

    @Override
    public final int getItemCount() { return categories.size() + 1; }

    public static final class ChipViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;
        public ChipViewHolder(View v) {
            super(v);
            text = v.findViewById(R.id.categoryChipText);
        }
    }
}
