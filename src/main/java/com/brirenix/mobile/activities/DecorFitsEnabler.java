/*
 * Turns decor inset fitting back on, undoing DecorFitsDisabler for a window.
 */
package com.brirenix.mobile.activities;

/**
 * Helper para setDecorFitsSystemWindows(true) (API 30+).
 */
class DecorFitsEnabler {
    static void enableFitsSystemWindows(android.view.Window w) {
        w.setDecorFitsSystemWindows(true);
    }
}
