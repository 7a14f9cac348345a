/*
 * On the first completed capture of the activity, checks whether the request supports the vendor
 * LED key that applyFlashlight writes. When it does not, a floating warning listing that key is
 * shown. The check is gated on the activity's supportedKeys, which this callback fills itself, so
 * later captures only log.
 */
package com.oplus.engineercamera.flashlighttest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import app.camera.EngineerCameraMetaData;
import app.util2.WarningMessageFloatView;
import app.log.Logger;

class CaptureResultCallback extends CameraCaptureSession.CaptureCallback {
    final CameraRearSingleFlashlightTest test;

    CaptureResultCallback(CameraRearSingleFlashlightTest testActivity) {
        test = testActivity;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                   TotalCaptureResult result) {
        Logger.verbose("CameraRearSingleFlashlightTest", "onCaptureCompleted");
        if (test.supportedKeys == null) {
            test.supportedKeys = request.getKeys();
            // collect vendor tags the request does not support
            StringBuilder stringBuilder = new StringBuilder();
            if (EngineerCameraMetaData.noneMatchCaptureRequest(test.supportedKeys,
                    "com.oplus.customization.control.led")) {
                stringBuilder.append("com.oplus.customization.control.led");
                stringBuilder.append("\n");
            }

            if (!TextUtils.isEmpty(stringBuilder)) {
                WarningMessageFloatView floatView = new WarningMessageFloatView(test.getApplicationContext());
                floatView.setTitle(test.getString(R.string.lack_vendor_tag_tip));
                floatView.setContent(stringBuilder.toString());
                floatView.show();
            }
        }
    }
}
