/*
 * Passes each shutter click straight to the activity's onShutterClick, which decides between a
 * photo and a video action from the current mode.
 */
package com.oplus.engineercamera.manualtest;

import android.view.View;

import app.log.Logger;

class ShutterClickListener implements View.OnClickListener {
        final CameraBaseActivity activity;
        
        ShutterClickListener(CameraBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            Logger.keyInfo("BaseActivity", "initShutterButton, mShutterButton click");
            this.activity.onShutterClick(view);
        }
    }
