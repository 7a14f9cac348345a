/*
 * Drives the start of an autofocus aging loop once the camera preview is running. When the preview
 * is ready, it sets a vendor calibration parameter on the preview request, or shows a floating
 * warning if the device lacks that tag. It then turns off autofocus and stores the lens focus
 * limits on the activity. Finally it schedules the first focus message on the activity's handler,
 * which FocusTestHandler processes.
 */
package com.oplus.engineercamera.agingtest;

import android.hardware.camera2.CaptureRequest;
import android.os.Message;

import com.oplus.engineercamera.R;

import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.log.Logger;
import app.util2.WarningMessageFloatView;

class FocusTestCameraListener implements CaptureCallback {

    final OisAndFocusAgingTest activity;
    FocusTestCameraListener(OisAndFocusAgingTest instance) {
        this.activity = instance;
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("OisAndFocusAgingTest", "onBeforeCapture");
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("OisAndFocusAgingTest", "onBeforePreview");
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("OisAndFocusAgingTest", "onCaptureDone");
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.error("OisAndFocusAgingTest", "onFailOpenCamera");
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("OisAndFocusAgingTest", "onPreviewDone");

        // The request is built only to list the keys this builder supports, so the vendor key can
        // be found by its name string.
        CaptureRequest captureRequest = builder.build();
        List<CaptureRequest.Key<?>> keys = captureRequest.getKeys();
        CaptureRequest.Key key = EngineerCameraMetaData.findAnyCaptureRequest(keys,
                "com.oplus.engineercamera.sois.calibration.parameters");

        if (key != null) {
            try {
                int[] parameters = new int[]{0xFE, 0, 0, 0, 0, 0, 0, 0, 0};

                // A rejected key or array shape is caught and logged, so the rest of the setup
                // still runs.
                builder.set(key, parameters);

                Logger.error("OisAndFocusAgingTest", "onPreviewDone, set KEY_OIS_CALIBRATION_SET_PARAMETER tag");
            } catch (Exception exception) {
                Logger.error("OisAndFocusAgingTest", "onPreviewDone, e: " + exception.toString());
            }
        } else {
            // vendor tag missing: show which one
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("com.oplus.engineercamera.sois.calibration.parameters").append("\n");

            WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(activity.getApplicationContext());
            warningMessageFloatView.setTitle(activity.getString(R.string.lack_vendor_tag_tip));
            warningMessageFloatView.setContent(stringBuilder.toString());
            warningMessageFloatView.show();
        }

        // Autofocus must be off for the LENS_FOCUS_DISTANCE values sent later by the handler to
        // take effect.
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);

        activity.minFocusDistance = Camera2Characteristics.getMinFocusDistance(activity.cameraId);
        activity.maxFocusDistance = Camera2Characteristics.getHyperfocalDistance(activity.cameraId);

        // Without both limits there is nothing to alternate between, so no message is scheduled
        // and the loop never starts.
        if (activity.minFocusDistance <= 0.0f || activity.maxFocusDistance <= 0) {
            Logger.error("OisAndFocusAgingTest", "generateFocusValues, mMinFocusDistance: "
                    + activity.minFocusDistance + ", mMaxFocusDistance" + activity.maxFocusDistance);
            return;
        }

        float focusDistance = activity.minFocusDistance;
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = focusDistance;

        // Clearing pending messages first means a repeated preview-done callback restarts the
        // cycle instead of running two loops at once.
        activity.handler.removeCallbacksAndMessages(null);
        // intervalTime is in seconds, so an interval of 1 gives a 1000 ms delay.
        activity.handler.sendMessageDelayed(msg, 1000 * activity.intervalTime);
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
    }
}
