/*
 * Inspects every completed capture for vendor result tags and ends the auto test when one reports
 * a problem. The first result caches its key set and resolves three keys on the test (explorer
 * status, broken image detect result, exception notify), and shows a warning if enabled tags are
 * missing. Later results read those keys: a non-zero explorer status finishes with result 3, a
 * broken image sets result 3 without finishing, and a HAL exception code fills in the cellular and
 * wifi reports. onCaptureFailed sets reportCellular, which lets a later exception finish the test
 * even on the first frame.
 */
package com.oplus.engineercamera.autotest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.log.Logger;
import app.util2.CameraUtil;
import app.util2.WarningMessageFloatView;

class CaptureResultCallback extends CameraCaptureSession.CaptureCallback {

    final CameraAutoTest test;

    CaptureResultCallback(CameraAutoTest autoTest) {
        test = autoTest;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session,
                                   CaptureRequest request, TotalCaptureResult result) {
        // Runs once: after results is assigned, later calls skip the key lookup and the warning.
        if (test.results == null) {
            test.results = result.getKeys();
            StringBuilder stringBuilder = new StringBuilder();
            // The two tags are looked up only when either explorer support flag is on. Each
            // missing tag is added to the warning text on its own line.
            if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.explorercamera.producttest.support")
                    || CameraConfig.getBoolean("com.oplus.engineercamera.configure.explorercamera.agingtest.support")) {
                if (EngineerCameraMetaData.noneMatchCaptureResult(
                        test.results, "com.oplus.engineercamera.explorer.status")) {
                    stringBuilder.append("com.oplus.engineercamera.explorer.status").append("\n");
                } else {
                    // The explorer status key is stored in aeStateKey and the broken image key in
                    // awbStateKey; the exception key goes to afStateKey.
                    test.aeStateKey = EngineerCameraMetaData.findAnyCaptureResult(
                            test.results, "com.oplus.engineercamera.explorer.status");
                }
                if (EngineerCameraMetaData.noneMatchCaptureResult(
                        test.results, "com.oplus.engineercamera.brokenImage.detectResult")) {
                    stringBuilder.append("com.oplus.engineercamera.brokenImage.detectResult").append("\n");
                } else {
                    test.awbStateKey = EngineerCameraMetaData.findAnyCaptureResult(
                            test.results, "com.oplus.engineercamera.brokenImage.detectResult");
                }
            }
            // This lookup runs whatever the config flags say, and a missing exception key is not
            // added to the warning.
            test.afStateKey = EngineerCameraMetaData.findAnyCaptureResult(test.results, EngineerCameraMetaData.exceptionMsgNotifyKey.getName());
            if (!TextUtils.isEmpty(stringBuilder)) {
                WarningMessageFloatView messageView = new WarningMessageFloatView(test.getApplicationContext());
                messageView.setTitle(test.getString(R.string.lack_vendor_tag_tip));
                messageView.setContent(stringBuilder.toString());
                messageView.show();
            }
        }
        // Only the first element counts. For example, [0, 5] is ignored, while [2] stores 2, puts
        // it in the intent and finishes with result 3.
        if (test.aeStateKey != null && result.get(test.aeStateKey) != null) {
            int[] unitTemps = (int[]) result.get(test.aeStateKey);
            if (unitTemps.length > 0) {
                test.explorerStatus = unitTemps[0];
                if (test.explorerStatus != 0) {
                    Logger.debug("CameraAutoTest", "onCaptureCompleted, mExplorerStatus: " + test.explorerStatus);
                    test.resultIntent.putExtra(
                            "explorer_status", test.explorerStatus);
                    test.setResult(3, test.resultIntent);
                    test.finishAndRemoveTask();
                }
            }
        }
        // Read only while brokenImageDetectResult is true. A non-zero first element clears it,
        // stopping further reads. That read sets result 3 but does not finish.
        if (test.brokenImageDetectResult) {
            if (test.awbStateKey != null && result.get(test.awbStateKey) != null) {
                int[] infos = (int[]) result.get(test.awbStateKey);
                if (infos.length > 0) {
                    test.brokenImageDetectResult = infos[0] == 0;
                    if (!test.brokenImageDetectResult) {
                        test.resultIntent.putExtra(
                                "explorer_status", 3);
                        test.setResult(3, test.resultIntent);
                    }
                    Logger.info("CameraAutoTest", "onCaptureCompleted, mbBlurredScreenDetectResult: " + test.brokenImageDetectResult);
                }
            }
        }
        if (test.afStateKey != null) {
            if (result.get(test.afStateKey) != null) {
                // -1 means no usable data, so an empty array, an unexpected type or a first
                // element equal to -1 all skip the reporting below.
                int halExceptionData = -1;
                Object object = result.get(test.afStateKey);
                boolean isCameraHal3Exception = object instanceof byte[];
                // Only the byte[] form is passed to reportHalException; an int[] value still
                // updates the reports but is not forwarded there.
                if (isCameraHal3Exception) {
                    if (((byte[]) object).length != 0) {
                        halExceptionData = ((byte[]) object)[0];
                    } else {
                        Logger.error("CameraAutoTest", "onCaptureCompleted, hal exception data is a null byte array");
                    }
                } else if (object instanceof int[]) {
                    if (((int[]) object).length != 0) {
                        halExceptionData = ((int[]) object)[0];
                    } else {
                        Logger.error("CameraAutoTest", "onCaptureCompleted, hal exception data is a null int array");
                    }
                } else {
                    Logger.error("CameraAutoTest", "onCaptureCompleted, hal exception data type is illegal");
                }
                if (-1 != halExceptionData) {
                    Logger.debug("CameraAutoTest", "onCaptureCompleted, halExceptionData[0]: " + halExceptionData);
                    if (isCameraHal3Exception) {
                        test.reportHalException((byte[]) object);
                    }
                    if (test.cellularResult != null) {
                        test.cellularResult.setErrorCode(halExceptionData); // error status
                        test.cellularResult.setErrorTime(CameraUtil.getCurrentTimeString()); // error time
                        test.resultIntent.putExtra("one_cellular_report_result", test.cellularResult);
                    }
                    if (test.wifiResult != null) {
                        test.wifiResult.setErrorCode(halExceptionData); // error status
                        test.wifiResult.setErrorTime(CameraUtil.getCurrentTimeString()); // error time
                        test.resultIntent.putExtra("one_wifi_report_result", test.wifiResult);
                    }
                    // Finishes unless keepAlive is still true and no capture has failed. keepAlive
                    // is cleared at the end of this method, so only the first completed frame can
                    // be spared.
                    if (!test.keepAlive || test.reportCellular) {
                        test.setResult(3, test.resultIntent);
                        test.finishAndRemoveTask();
                    }
                }
            } else {
                Logger.error("CameraAutoTest", "onCaptureCompleted, hal exception data is null");
            }
        }
        if (test.keepAlive) {
            Logger.debug("CameraAutoTest", "onCaptureCompleted, mbFirstFrameArrived.");
            test.keepAlive = false;
        }
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        Logger.error("CameraAutoTest", "onCaptureFailed");
        // Set before the superclass call; it makes the next reported HAL exception finish the task
        // even while keepAlive is true.
        test.reportCellular = true;
        super.onCaptureFailed(session, request, failure);
    }
}
