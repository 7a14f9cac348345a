/*
 * Runnable posted to the UI thread after the detection service disconnects; it hides the
 * fragment's loading layout.
 */
package com.oplus.engineercamera;

import android.view.View;

class ConnectionHideViewTask implements Runnable {
    ConnectionHideViewTask(VerifyServiceConnection connection) {
        mConnection = connection;
    }

    @Override
    public void run() {
        mConnection.mFragment.loadingLayout.setVisibility(View.GONE);
    }

    final VerifyServiceConnection mConnection;
}
