/*
 * Posted with a delay to hide the landscape EPG bar, then clears the activity's handle so no hide
 * counts as pending.
 */
package com.brirenix.mobile.activities;

/**
 * Oculta a barra EPG da Live TV (epgHideRunnable).
 */
final class HideEpgOverlayTask implements Runnable {

    private final LiveTVActivity activity;

    HideEpgOverlayTask(LiveTVActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.epgOverlayBar != null) {
            activity.epgOverlayBar.setVisibility(android.view.View.GONE);
        }
        activity.epgHideRunnable = null;
    }
}
