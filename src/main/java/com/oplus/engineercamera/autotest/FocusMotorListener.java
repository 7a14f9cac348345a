/*
 * Drives a focus motor sweep for CameraAutoTest through the ItemStatusChecker in testFlow.
 * onMotorFocusReady resolves the vendor AF DAC request key and shows a warning if it is missing;
 * otherwise it moves the motor to the INF position and adds a DAC readout. onMotorFocusStarted
 * computes the step and the limit from the MACRO and INF positions. Each onMotorFocusStateChanged
 * then advances the DAC by one step until it reaches the limit. Along the way the checker's status
 * is set to 3, 1 and 2.
 */
package com.oplus.engineercamera.autotest;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;

import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.EngineerCameraMetaData;
import app.camera.SensorInfoType;
import base.FocusMotorCallback;
import app.log.Logger;
import app.util2.CameraUtil;
import app.util2.WarningMessageFloatView;

/**
 * 持续调焦下，电机到达指定位置的回调
 */
class FocusMotorListener implements FocusMotorCallback {

    final CameraAutoTest test;

    FocusMotorListener(CameraAutoTest autoTest) {
        test = autoTest;
    }

    @Override
    public void onMotorFocusStateChanged() {
        if (test.testFlow != null) {
            float focusDistance = test.testFlow.getFocusDistance();
            int maxDacValue = test.testFlow.getDacLimit();
            float changeStep = test.testFlow.getChangeStep();
            Logger.debug("CameraAutoTest", "onMotorFocusStateChanged, " +
                    "mFocusDistance: " + focusDistance);
            // Steps, then clamps. With focus distance 597, step 5 and limit 600, the sum 602 is
            // cut to 600, and later calls stay at 600.
            if (focusDistance < maxDacValue) {
                focusDistance += changeStep;
            }
            if (focusDistance >= maxDacValue) {
                focusDistance = maxDacValue;
            }
            // The cast truncates toward zero, so 170.8 is sent as 170.
            int offsetFocusDac = (int) focusDistance;
            String dacValue = "DacValue: " + offsetFocusDac;
            test.testFlow.setFocusDistance(focusDistance);
            // Without the DAC key nothing is sent and the status is left as it was, although the
            // new distance has already been stored.
            if (test.requestKey != null) {
                if (test.infoView != null) {
                    test.infoView.setText(dacValue);
                }
                test.cameraController.setFocusDac(test.requestKey, new int[]{offsetFocusDac});
                test.testFlow.setStatus(2);
            }
        }
    }

    @Override
    public void onMotorFocusStarted() {
        // Status 3 is set before the positions are checked, so it stays 3 if either position is
        // not positive.
        test.testFlow.setStatus(3);

        int minDacValue = Camera2Characteristics.getFocusPosition(
                String.valueOf(test.cameraId), SensorInfoType.MACRO_POSITION.getLabel());
        int maxDacValue = Camera2Characteristics.getFocusPosition(
                String.valueOf(test.cameraId), SensorInfoType.INF_POSITION.getLabel());
        if (minDacValue > 0 && maxDacValue > 0) {
            long focusDuration = test.getElapsedTime() - 2000L;
            // The position gap is spread over the elapsed time minus 2000 ms, counted in 120 ms
            // units, minus 14. Example: elapsed 14000 ms gives 12000, 12000 / 120 = 100, minus 14
            // = 86; with MACRO 600 and INF 170 the step is 430 / 86 = 5.0. The sweep starts at the
            // INF value and runs up to the MACRO value as its limit.
            float focusStep = (minDacValue - maxDacValue) / (focusDuration / 120.0F - 14.0F);
            Logger.info("CameraAutoTest", "onMotorFocusStarted, " +
                    "minDacValue: " + minDacValue + ", maxDacValue: " + maxDacValue);
            test.testFlow.setDacLimit(minDacValue);
            test.testFlow.setChangeStep(focusStep);
            test.testFlow.setFocusDistance(maxDacValue);
            test.testFlow.setStatus(1);
        } else {
            Logger.error("CameraAutoTest", "onMotorFocusStarted, minDacValue: "
                    + minDacValue + ", maxDacValue" + maxDacValue);
        }
    }

    @Override
    public void onMotorFocusReady() {
        int maxDacValue = Camera2Characteristics.getFocusPosition(
                String.valueOf(test.cameraId), SensorInfoType.INF_POSITION.getLabel());
        StringBuilder stringBuilder = new StringBuilder();
        List keys = test.cameraController.getPreviewRequestBuilder().build().getKeys();
        test.requestKey = EngineerCameraMetaData
                .findAnyCaptureRequest(keys, "com.oplus.engineercamera.physical.set.af.dac.value");
        if (test.requestKey == null) {
            stringBuilder.append("com.oplus.engineercamera.physical.set.af.dac.value").append("\n");
        }
        if (!TextUtils.isEmpty(stringBuilder)) {
            test.resourceHolder = new WarningMessageFloatView(test.getApplicationContext());
            test.resourceHolder.setTitle(test.getString(R.string.lack_vendor_tag_tip));
            test.resourceHolder.setContent(stringBuilder.toString());
            test.resourceHolder.show();
        } else {
            test.cameraController.setFocusDac(test.requestKey, new int[]{maxDacValue});
            // The readout view is created once and reused; onMotorFocusStateChanged updates its
            // text.
            if (test.infoView == null) {
                String dacValue = "DacValue: " + maxDacValue;
                test.infoView = new TextView(test);
                FrameLayout layout = (FrameLayout) test.findViewById(R.id.camera_layout_id);
                CameraUtil.addTextToLayout(layout, dacValue, test.infoView,
                        Gravity.BOTTOM, 18.0F, Color.GREEN);
            }
        }
    }
}
