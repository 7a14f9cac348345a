/*
 * UI-thread handler for the AE sync test. Message 0 refreshes the result, ISO and exposure
 * displays and, when arg1 is 1, opens the test result report and finishes the test. Message 1
 * closes the camera, reloads the controls for the current type and reopens the camera by id.
 */
package com.oplus.engineercamera.aesynctest;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.oplus.engineercamera.modeltest.TestResultReport;

class AeSyncHandler extends Handler {

    AeSyncHandler(CameraAeSyncTest test) {

        this.test = test;
    }

    @Override
    public void handleMessage(Message message) {

        super.handleMessage(message);
        switch(message.what) {

            case 0:

                test.aeSyncResultView.setText(test.resultMessage);

                test.isoTextView.setText((new StringBuilder()).append("").append(test.isoValue).toString());

                // Exposure time is held in nanoseconds, e.g. 50000000 is shown as "50.0 ms".
                float exposureMs = (float)test.exposureTimeValue / 1000000F;

                test.exposureTimeTextView.setText((new StringBuilder()).append(exposureMs).append(" ms").toString());

                if (1 == message.arg1) {


                    Intent intent = new Intent(test, TestResultReport.class);

                    test.startActivity(intent);

                    test.finish();

                }

            break;

            case 1:

                // Close comes first, then the controls are applied for the current type, then the
                // camera reopens with its numeric id as a string.
                test.cameraController.closeCamera();

                test.updateControlsForCamera(test.cameraType);

                test.cameraController.openCamera((new StringBuilder()).append("").append(test.cameraId).toString());

            break;

        }

    }

    final CameraAeSyncTest test;
}
