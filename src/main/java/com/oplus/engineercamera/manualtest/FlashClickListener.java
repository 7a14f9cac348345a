/*
 * Switches flash between off and on each time it is clicked, updating the button icon and the
 * manager together. Clicks are ignored unless the manager exists and reports state 1.
 */
package com.oplus.engineercamera.manualtest;

import android.view.View;

import com.oplus.engineercamera.R;

import app.camera.EngineerCameraManager;
import app.log.Logger;

class FlashClickListener implements View.OnClickListener {
        final CameraBaseActivity activity;
        
        FlashClickListener(CameraBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            EngineerCameraManager engineerCameraManager = this.activity.mEngineerCameraManager;
            if (engineerCameraManager == null || engineerCameraManager.getState() != 1) {
                Logger.error("BaseActivity", "initFlashButton, camera state is error, so return");
                return;
            }
            Logger.keyInfo("BaseActivity", "initFlashButton, mFlashButton setOnClickListener");
            String currentFlashMode = this.activity.mEngineerCameraManager.getFlashMode();
            String flashMode = "off";
            // Only an exact "off" switches to on; any other value, "on" included, goes to off.
            if (currentFlashMode.equals("off")) {
                this.activity.mFlashButton.setBackgroundResource(R.drawable.menu_flash_on_light);
                flashMode = "on";
            } else {
                this.activity.mFlashButton.setBackgroundResource(R.drawable.menu_flash_off_dark);
            }
            // The button is made visible on every toggle, whatever its state was before.
            this.activity.mFlashButton.setVisibility(View.VISIBLE);
            this.activity.mEngineerCameraManager.setFlashMode(flashMode);
        }
    }
