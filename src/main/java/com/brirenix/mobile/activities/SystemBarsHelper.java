package com.brirenix.mobile.activities;

/**
 * Helper para API 30+ (setSystemBarsBehavior).
 * Usado por LiveTVActivity.
 */
class SystemBarsHelper {
    /**
     * Call only on API 30+; hidden bars reappear briefly on swipe.
     */
    static void setBehaviorSwipe(android.view.WindowInsetsController w) {
        w.setSystemBarsBehavior(android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
