/*
 * Runs the focus aging loop on the main thread, one message per step. Each message raises the
 * activity's count and applies the carried focus distance to the preview. It then reschedules
 * itself with the other focus limit until the count reaches the target.
 */
package com.oplus.engineercamera.agingtest;

import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Message;

import com.oplus.engineercamera.R;

import app.log.Logger;

class FocusTestHandler extends Handler {
    final OisAndFocusAgingTest activity;
    FocusTestHandler(OisAndFocusAgingTest instance) {
        this.activity = instance;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        // Every handled message after the target only refreshes the completion text, and nothing
        // is rescheduled, so the loop stops here.
        if (activity.currentTimes >= activity.targetTimes) {
            Logger.info("OisAndFocusAgingTest", "handleMessage, aging test is done, so return");
            activity.agingCountView.setText(activity.getString(R.string.ois_focus_test_complete, activity.currentTimes));
            return;
        }

        // The count rises before the `what` check, so any message that arrives is counted as one
        // step.
        activity.currentTimes++;
        activity.agingCountView.setText(activity.getString(R.string.ois_focus_test_current_times, activity.currentTimes));

        if (msg.what == 1) {
            float focusDistance = (float) msg.obj;
            if (activity.cameraController != null) {
                activity.cameraController.getPreviewRequestBuilder().set(CaptureRequest.LENS_FOCUS_DISTANCE, focusDistance);

                activity.cameraController.updatePreview();
            }

            // alternate between the two focus distances
            if (Float.compare(focusDistance,  activity.minFocusDistance) == 0) {
                focusDistance =  activity.maxFocusDistance;
            } else if (Float.compare(focusDistance,  activity.maxFocusDistance) == 0) {
                focusDistance =  activity.minFocusDistance;
            }

            final Message newMsg = Message.obtain();
            newMsg.what = 1;
            newMsg.obj = focusDistance;
            activity.handler.removeCallbacksAndMessages(null);
            activity.handler.sendMessageDelayed(newMsg, 1000 * activity.intervalTime);
        }
    }
}
