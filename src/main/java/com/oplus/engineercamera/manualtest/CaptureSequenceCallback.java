/*
 * Once a capture sequence completes, resets the flash parameters through the activity's manager,
 * but only if the manager exists and reports flash on.
 */
package com.oplus.engineercamera.manualtest;

import android.hardware.camera2.CameraCaptureSession;

import app.camera.EngineerCameraManager;
import app.log.Logger;

class CaptureSequenceCallback extends CameraCaptureSession.CaptureCallback {
        final CameraBaseActivity activity;
        
        CaptureSequenceCallback(CameraBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
            super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
            Logger.info("BaseActivity", "onCaptureSequenceCompleted");
            EngineerCameraManager engineerCameraManager = this.activity.mEngineerCameraManager;
            if (engineerCameraManager != null && engineerCameraManager.isFlashOn()) {
                this.activity.mEngineerCameraManager.resetFlashParams();
            }
        }
    }
