package com.oplus.engineercamera;

class HideViewTask2 implements Runnable {
    HideViewTask2(VerifyServiceConnection connection) {
        mConnection = connection;
    }

    @Override
    public void run() {
        // 8 is View.GONE, which removes the loading layout from the layout.
        mConnection.mFragment.loadingLayout.setVisibility(8);
    }

    final VerifyServiceConnection mConnection;
}
