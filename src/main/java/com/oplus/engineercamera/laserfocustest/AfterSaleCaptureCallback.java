/*
 * Reads the laser vendor tags out of every completed preview frame for the after-sale test. On the
 * first frame it resolves the mode, state and distance keys from the request and result key lists
 * into fields of the host activity, and it shows a floating warning for any tag the camera lacks.
 * After that, each frame's state value decides when the host's handler starts counting, and each
 * distance value is stored in host.distanceMm for AfterSaleHandler to judge.
 */
package com.oplus.engineercamera.laserfocustest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import app.camera.EngineerCameraMetaData;
import app.util2.WarningMessageFloatView;
import app.log.Logger;

class AfterSaleCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final CameraLaserFocusAfterSaleTest host;

    AfterSaleCaptureCallback(CameraLaserFocusAfterSaleTest activity) {
        host = activity;
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {

    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        Logger.debug("CameraLaserFocusAfterSaleTest", "onCaptureCompleted");
        // Key lookup happens once: after the first frame both key lists are non-null, so a tag
        // missing then stays missing, its key stays null and its branch below is skipped for the
        // rest of the activity.
        if (host.requestKeys == null || host.resultKeys == null) {
            host.requestKeys = request.getKeys();
            host.resultKeys = result.getKeys();
            StringBuilder logBuilder = new StringBuilder();
            if (EngineerCameraMetaData.noneMatchCaptureRequest(host.requestKeys, "com.oplus.engineercamera.focus.tof.mode")) {
                logBuilder.append("com.oplus.engineercamera.focus.tof.mode");
                logBuilder.append("\n");
            } else {
                host.modeKey = EngineerCameraMetaData.findAnyCaptureRequest(host.requestKeys, "com.oplus.engineercamera.focus.tof.mode");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(host.resultKeys, "com.oplus.engineercamera.focus.tof.state")) {
                logBuilder.append("com.oplus.engineercamera.focus.tof.state");
                logBuilder.append("\n");
            } else {
                host.stateKey = EngineerCameraMetaData.findAnyCaptureResult(host.resultKeys, "com.oplus.engineercamera.focus.tof.state");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(host.resultKeys, "com.oplus.engineercamera.focus.tof.distance")) {
                logBuilder.append("com.oplus.engineercamera.focus.tof.distance");
                logBuilder.append("\n");
            } else {
                host.distanceKey = EngineerCameraMetaData.findAnyCaptureResult(host.resultKeys, "com.oplus.engineercamera.focus.tof.distance");
            }
            // The builder holds one tag name per line for each lookup that failed; when it is
            // empty, all three tags were found and no warning is shown.
            if (!TextUtils.isEmpty(logBuilder)) {
                WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(host.getApplicationContext());
                warningMessageFloatView.setTitle(host.getString(R.string.lack_vendor_tag_tip));
                warningMessageFloatView.setContent(logBuilder.toString());
                warningMessageFloatView.show();
            }
        }
        // Only the first element of the int array is read; an absent or empty array skips the
        // state handling for this frame.
        if (host.stateKey != null && result.get(host.stateKey) != null && ((int[]) result.get(host.stateKey)).length > 0) {
            int state = ((int[]) result.get(host.stateKey))[0];
            Logger.debug("CameraLaserFocusAfterSaleTest", "onCaptureCompleted, state: " + state);
            // Until a frame reports state 1, each frame sends mode 5 and removes and re-posts
            // handler message 0, so the first handler tick lands retryIntervalMs (1000 ms) after
            // the latest such frame; once a frame reports 1, opened is true and later frames only
            // log.
            if (!host.opened) {
                host.opened = (1 == state);
                host.setMode(5);
                host.handler.removeMessages(0);
                host.handler.sendEmptyMessageDelayed(0, CameraLaserFocusAfterSaleTest.retryIntervalMs);
            } else {
                Logger.debug("CameraLaserFocusAfterSaleTest", "onCaptureCompleted, already opened");
            }
        }
        if (host.distanceKey != null && result.get(host.distanceKey) != null && ((int[]) result.get(host.distanceKey)).length > 0) {
            host.distanceMm = ((int[]) result.get(host.distanceKey))[0];
            Logger.info("CameraLaserFocusAfterSaleTest", "onCaptureCompleted, mDistance: " + host.distanceMm);
        }
    }
}
