/*
 * Passes each switch-button click to the activity's switchCamera, which in CameraManualTest moves
 * to the next camera, on to video mode, or to the end of the test.
 */
package com.oplus.engineercamera.manualtest;

import android.view.View;

import app.log.Logger;

class SwitchClickListener implements View.OnClickListener {
        final CameraBaseActivity activity;
        
        SwitchClickListener(CameraBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            Logger.keyInfo("BaseActivity", "initSwitchButton, mSwitchButton click");
            this.activity.switchCamera();
        }
    }
