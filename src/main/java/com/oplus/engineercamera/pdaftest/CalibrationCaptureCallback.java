/*
 * Reads each completed capture result for the PDAF calibration screen and records whether
 * calibration passed. On the first result it caches the result's key list on the activity and
 * looks up the vendor key for the calibration-valid flag. If that key is absent, it shows a
 * floating warning naming it. After that, while the test has not passed, each result carrying a
 * non-empty int array for that key sets the activity's pass flag from its first element and posts
 * message 0 to the activity's handler, which repaints the verdict text.
 */
package com.oplus.engineercamera.pdaftest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import app.camera.EngineerCameraMetaData;
import app.util2.WarningMessageFloatView;
import app.log.Logger;

class CalibrationCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final CameraPdafCalibrationTest activity;

    CalibrationCaptureCallback(CameraPdafCalibrationTest cameraPdafCalibrationTest) {
        super();
        activity = cameraPdafCalibrationTest;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        Logger.debug("CameraPdafCalibrationTest", "onCaptureCompleted");
        // resultKeys acts as a first-time flag, so the key scan and any warning happen once per
        // activity instance.
        if (activity.resultKeys == null) {
            activity.resultKeys = result.getKeys();
            StringBuilder sb = new StringBuilder();
            if (EngineerCameraMetaData.noneMatchCaptureResult(activity.resultKeys, "com.oplus.is.pdaf.calib.data.valid")) {
                sb.append("com.oplus.is.pdaf.calib.data.valid");
                sb.append("\n");
            } else {
                // pdafResultKey stays null when the key is missing, which keeps the pass check
                // below from ever running.
                activity.pdafResultKey = EngineerCameraMetaData.findAnyCaptureResult(activity.resultKeys, "com.oplus.is.pdaf.calib.data.valid");
            }
            // The builder holds text only when the key was not found, so the warning appears only
            // in that case.
            if (!TextUtils.isEmpty(sb)) {
                WarningMessageFloatView mWarningMessageFloatView = new WarningMessageFloatView(activity.getApplicationContext());
                mWarningMessageFloatView.setTitle(activity.getString(R.string.lack_vendor_tag_tip));
                mWarningMessageFloatView.setContent(sb.toString());
                mWarningMessageFloatView.show();
            }
        }
        // Once pdafPassed is true the check stops, so a later failing frame cannot undo a pass;
        // while failing, every matching frame is re-read and re-posted.
        if (!activity.pdafPassed && activity.pdafResultKey != null
                && result.get(activity.pdafResultKey) != null
                && ((int[]) result.get(activity.pdafResultKey)).length > 0) {
            int suc = ((int[]) result.get(activity.pdafResultKey))[0];
            Logger.info("CameraPdafCalibrationTest", "onCaptureCompleted, pdaf result : " + suc);
            // Only a first element of exactly 1 counts as a pass; 0, 2 or -1 all leave the test
            // failed.
            if (suc == 1) {
                activity.pdafPassed = true;
            } else {
                activity.pdafPassed = false;
            }
            // The text is not changed here; the handler applies it on the thread its looper
            // belongs to.
            activity.handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
    }
}
