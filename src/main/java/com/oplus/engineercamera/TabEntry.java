/*
 * Immutable pairing of a tab's title string resource id with the fragment shown for that tab.
 */
package com.oplus.engineercamera;

import android.app.Fragment;

class TabEntry {
    public TabEntry(int titleResId, Fragment fragment) {
        this.titleResId = titleResId;
        this.fragment = fragment;
    }
    public final int titleResId;
    public final Fragment fragment;
}
