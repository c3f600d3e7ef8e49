package com.brirenix.mobile.activities;

/**
 * Aplica o cache do EPG ao adaptador de canais e atualiza o overlay (executado na thread de UI).
 */
final class ApplyCachedEpgTask implements Runnable {
    private final LiveTVActivity activity;

    ApplyCachedEpgTask(LiveTVActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Touches views, so it must run on the UI thread; it is used when the cached EPG is still
        // fresh.
        if (activity.channelAdapter != null) {
            activity.channelAdapter.epgMap = activity.epgMap;
            activity.channelAdapter.notifyDataSetChanged();
        }
        activity.updateEpgOverlay();
    }
}
