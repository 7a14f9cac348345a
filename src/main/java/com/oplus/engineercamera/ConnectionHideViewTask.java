package com.oplus.engineercamera;

class ConnectionHideViewTask implements Runnable {
    ConnectionHideViewTask(VerifyServiceConnection connection) {
        mConnection = connection;
    }

    @Override
    public void run() {
        // 8 is View.GONE, which removes the loading layout from the layout.
        mConnection.mFragment.loadingLayout.setVisibility(8);
    }

    final VerifyServiceConnection mConnection;
}
