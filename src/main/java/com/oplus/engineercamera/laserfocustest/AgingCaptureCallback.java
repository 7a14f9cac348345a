/*
 * Reads vendor tags from each completed camera frame during the aging test and turns them into
 * pass/fail messages for the test handler. On the first frame it caches the result keys, resolves
 * the two tags it needs, and lists any missing tag in a floating warning. Each later frame reads
 * the reported mode and state and stores the open result in ready or the close result in done on
 * the shared activity. It then posts a message whose what is the mode, replacing anything already
 * queued on the handler.
 */
package com.oplus.engineercamera.laserfocustest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Message;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import app.camera.EngineerCameraMetaData;
import app.util2.WarningMessageFloatView;
import app.log.Logger;

class AgingCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final CameraLaserFocusAgingTest agingTest;
    /**
     * Mode for which a failing state was last reported. -1 means none, so the next failure in
     * either mode is reported.
     */
    private int failSentMode = -1;

    @Override
    public void onCaptureProgressed(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, CaptureResult captureResult) {
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
        // resultKeys doubles as a run-once flag: the key lookup and the warning happen only on the
        // first completed frame.
        if (this.agingTest.resultKeys == null) {
            this.agingTest.resultKeys = totalCaptureResult.getKeys();
            StringBuilder sb = new StringBuilder();
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.agingTest.resultKeys, "com.oplus.engineercamera.focus.tof.mode")) {
                sb.append("com.oplus.engineercamera.focus.tof.mode");
                sb.append("\n");
            } else {
                CameraLaserFocusAgingTest cameraLaserFocusAgingTest = this.agingTest;
                // stateKey is resolved from the tof.mode tag and distanceKey from the tof.state
                // tag. Below, the first supplies the mode and the second the state.
                cameraLaserFocusAgingTest.stateKey = EngineerCameraMetaData.findAnyCaptureResult(cameraLaserFocusAgingTest.resultKeys, "com.oplus.engineercamera.focus.tof.mode");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.agingTest.resultKeys, "com.oplus.engineercamera.focus.tof.state")) {
                sb.append("com.oplus.engineercamera.focus.tof.state");
                sb.append("\n");
            } else {
                this.agingTest.distanceKey = EngineerCameraMetaData.findAnyCaptureResult(this.agingTest.resultKeys, "com.oplus.engineercamera.focus.tof.state");
            }
            if (!TextUtils.isEmpty(sb)) {
                WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(this.agingTest.getApplicationContext());
                warningMessageFloatView.setTitle(this.agingTest.getString(R.string.lack_vendor_tag_tip));
                warningMessageFloatView.setContent(sb.toString());
                warningMessageFloatView.show();
            }
        }
        // -1 means no mode was reported. Such a frame, like any mode other than 0 or 1, returns
        // before a message is sent.
        int i = -1;
        if (this.agingTest.stateKey != null && totalCaptureResult.get(this.agingTest.stateKey) != null && ((int[]) totalCaptureResult.get(this.agingTest.stateKey)).length > 0) {
            i = ((int[]) totalCaptureResult.get(this.agingTest.stateKey))[0];
            Logger.d("CameraLaserFocusAgingTest", "onCaptureCompleted, mode: " + i);
        }
        // A frame without a state value is dropped even when a mode was read.
        if (this.agingTest.distanceKey == null || totalCaptureResult.get(this.agingTest.distanceKey) == null || ((int[]) totalCaptureResult.get(this.agingTest.distanceKey)).length <= 0) {
            return;
        }
        int i2 = ((int[]) totalCaptureResult.get(this.agingTest.distanceKey))[0];
        Logger.d("CameraLaserFocusAgingTest", "onCaptureCompleted, state: " + i2);
        if (1 == i) {
            // Once ready is true, later open frames are skipped until the handler clears it.
            if (this.agingTest.ready) {
                Logger.i("CameraLaserFocusAgingTest", "onCaptureCompleted, already opened");
                return;
            }
            boolean z = false;
            if (i2 == 1) {
                z = true;
            }
            this.agingTest.ready = z;
        } else if (i != 0) {
            return;
        } else {
            if (this.agingTest.done) {
                Logger.i("CameraLaserFocusAgingTest", "onCaptureCompleted, already closed");
                return;
            }
            boolean z2 = false;
            if (i2 == 1) {
                z2 = true;
            }
            this.agingTest.done = z2;
        }
        // Only the first frame with state other than 1 in an open or close round sends a message.
        if (i2 != 1 && this.failSentMode == i) {
            return;
        }
        // Trace: mode 1 with state 0 sends once and sets failSentMode to 1, so later state-0
        // frames in that mode return at the check above. A state-1 frame then sends and resets
        // failSentMode to -1.
        this.failSentMode = i2 == 1 ? -1 : i;
        Message obtainMessage = this.agingTest.handler.obtainMessage();
        obtainMessage.what = i;
        // Clearing the handler first drops any queued message or delayed runnable, including a
        // pending mode switch, so only this newest result is pending.
        this.agingTest.handler.removeCallbacksAndMessages(null);
        this.agingTest.handler.sendMessage(obtainMessage);
    }

    AgingCaptureCallback(CameraLaserFocusAgingTest cameraLaserFocusAgingTest) {
        this.agingTest = cameraLaserFocusAgingTest;
    }
}
