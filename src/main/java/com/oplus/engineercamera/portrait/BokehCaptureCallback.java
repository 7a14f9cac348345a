/*
 * Turns each completed capture result into a bokeh status for the portrait screen. On the first
 * non-null result, it caches the result keys on the activity. If the vendor bokeh-state key is not
 * among them, it shows a floating warning naming it. Every result then has its bokeh-state value
 * read and passed to the UI thread in a StatusRunnable, which recolours the status label.
 */
package com.oplus.engineercamera.portrait;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import app.camera.EngineerCameraMetaData;
import app.util2.WarningMessageFloatView;
import app.log.Logger;

class BokehCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final PortraitBokehTest activity;

    BokehCaptureCallback(PortraitBokehTest portraitBokehTest) {
        super();
        activity = portraitBokehTest;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        // A null result is skipped before anything is cached, so the one-time key check waits for
        // a real result.
        if (result == null) {
            Logger.info("PortraitBokehTest", "onCaptureCompleted, qcom result is null or not captured, so return");
            return;
        }
        // resultKeys acts as a once-only flag, so the missing-key warning shows at most once per
        // activity instance.
        if (activity.resultKeys == null) {
            activity.resultKeys = result.getKeys();
            StringBuilder sb = new StringBuilder();
            if (EngineerCameraMetaData.noneMatchCaptureResult(activity.resultKeys, EngineerCameraMetaData.bokehStateKey.getName())) {
                sb.append(EngineerCameraMetaData.bokehStateKey);
                sb.append("\n");
            }
            if (!TextUtils.isEmpty(sb)) {
                WarningMessageFloatView mWarningMessageFloatView = new WarningMessageFloatView(activity.getApplicationContext());
                mWarningMessageFloatView.setTitle(activity.getString(R.string.lack_vendor_tag_tip));
                mWarningMessageFloatView.setContent(sb.toString());
                mWarningMessageFloatView.show();
            }
        }
        try {
            // When the key is absent, get returns null and unboxing throws a NullPointerException;
            // the catch logs it, so such frames leave the label colour unchanged.
            int value = (Integer) result.get(EngineerCameraMetaData.bokehStateKey);
            Logger.info("PortraitBokehTest", "onCaptureCompleted, status：" + value);
            activity.runOnUiThread(new StatusRunnable(this, value));
        } catch (Exception e) {
            Logger.error("PortraitBokehTest", "onCaptureCompleted, Exception：" + e.getMessage());
        }
    }
}
