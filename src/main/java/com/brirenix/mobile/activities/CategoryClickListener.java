/*
 * Forwards a category chip tap to the activity. It stores the index, rebuilds the list with
 * applyCategoryFilter, then selects the first channel when the filtered list has any.
 */
package com.brirenix.mobile.activities;

import com.brirenix.mobile.adapters.CategoryChipAdapter;

/**
 * Listener de cliques em categoria na Live TV.
 */
final class CategoryClickListener implements CategoryChipAdapter.OnCategoryClickListener {
    private final LiveTVActivity activity;

    CategoryClickListener(LiveTVActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCategoryClick(int index) {
        if (activity == null) return;
        activity.selectedCategoryIndex = index;
        activity.applyCategoryFilter();
        if (!activity.displayedChannels.isEmpty()) {
            activity.selectChannel(0);
        }
    }
}
