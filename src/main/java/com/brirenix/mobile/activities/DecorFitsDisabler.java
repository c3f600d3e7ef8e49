/*
 * Turns off decor inset fitting so the window can draw behind system bars.
 */
package com.brirenix.mobile.activities;

/**
 * Helper para setDecorFitsSystemWindows(false) (API 30+).
 */
class DecorFitsDisabler {
    static void disableFitsSystemWindows(android.view.Window w) {
        w.setDecorFitsSystemWindows(false);
    }
}
