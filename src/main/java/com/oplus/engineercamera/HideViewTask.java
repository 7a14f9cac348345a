/*
 * When run, sets the owner fragment's loadingLayout to GONE. Because it touches a view, it must
 * run on the UI thread.
 */
package com.oplus.engineercamera;

import android.view.View;

class HideViewTask implements Runnable {

    final StateVerifyCallback owner;

    HideViewTask(StateVerifyCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.mFragment.loadingLayout.setVisibility(View.GONE);
    }
}
