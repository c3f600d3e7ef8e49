/*
 * Sets the layout params so window content may extend into the display cutout on short edges.
 */
package com.brirenix.mobile.activities;

/**
 * Helper para DisplayCutout (API 28+).
 */
class DisplayCutoutHelper {
    static void setCutoutModeShortEdges(android.view.WindowManager.LayoutParams p) {
        p.layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
