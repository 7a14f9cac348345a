/*
 * Handles each completed capture result for the after-sale calibration test. On the first frame it
 * caches the request and result key sets, resolves the DAC request and result vendor keys, and
 * shows a floating warning that lists any missing keys. In golden-bin mode it then reads the
 * golden-bin state once and maps it to a result code, result text and shared index. Otherwise it
 * compares the DAC values reported by the HAL with the ones the test wrote and, once they match,
 * re-enables the initial capture after 3000 ms.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.content.res.Resources;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;
import android.widget.TextView;

import app.camera.EngineerCameraMetaData;
import com.oplus.engineercamera.R;
import app.log.Logger;
import app.util2.WarningMessageFloatView;

class CalibrationCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final CameraAfterSaleCalibrationTest test;

    CalibrationCaptureCallback(CameraAfterSaleCalibrationTest cameraAfterSaleCalibrationTest) {
        this.test = cameraAfterSaleCalibrationTest;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        int i;
        TextView textView;
        Resources resources;
        Logger.debug("CameraAfterSaleCalibrationTest", "onCaptureCompleted");
        // After the first pass both fields hold that frame's key lists, so the lookup and the
        // warning are skipped on later frames.
        if (this.test.mCachedList == null || this.test.mResultList == null) {
            this.test.mCachedList = request.getKeys();
            this.test.mResultList = result.getKeys();
            StringBuilder stringBuilder = new StringBuilder();
            // When no request key matches, the name goes into the warning text and mDacValueKey is
            // left as it was; otherwise the matching key is stored there.
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.test.mCachedList, "com.oplus.af.set.dac.value")) {
                stringBuilder.append("com.oplus.af.set.dac.value");
                stringBuilder.append("\n");
            } else {
                this.test.mDacValueKey = EngineerCameraMetaData.findAnyCaptureRequest(this.test.mCachedList, "com.oplus.af.set.dac.value");
            }
            // A missing result key leaves mResultKey unset, and the DAC comparison below requires
            // it to be non-null.
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.test.mResultList, "com.oplus.af.dac.value")) {
                stringBuilder.append("com.oplus.af.dac.value");
                stringBuilder.append("\n");
            } else {
                this.test.mResultKey = EngineerCameraMetaData.findAnyCaptureResult(this.test.mResultList, "com.oplus.af.dac.value");
            }
            // The warning appears only if at least one name was appended; with both keys present
            // the builder is empty and nothing is shown.
            if (!TextUtils.isEmpty(stringBuilder)) {
                WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(this.test.getApplicationContext());
                warningMessageFloatView.setTitle(this.test.getString(R.string.lack_vendor_tag_tip));
                warningMessageFloatView.setContent(stringBuilder.toString());
                warningMessageFloatView.show();
            }
        }
        if (this.test.mUseGoldenBin) {
            // Any value other than -1 means a state was already handled since the camera opened,
            // so later frames leave the result alone until the open hook resets it.
            if (-1 != CameraAfterSaleCalibrationTest.sCurrentCameraIndex) {
                Logger.debug("CameraAfterSaleCalibrationTest", "onCaptureCompleted, result has already been called back, so return");
                return;
            }
            // Every result key whose name contains the golden-bin state tag is examined, and only
            // element 0 of its int array is read.
            for (CaptureResult.Key key : result.getKeys()) {
                if (key.getName().contains("com.oplus.engineercamera.copy.aftersale.goldenbin.state")) {
                    int[] iArr = (int[]) result.get(key);
                    if (iArr != null) {
                        Logger.debug("CameraAfterSaleCalibrationTest", "onCaptureCompleted, state[0]: " + iArr[0]);
                        // States 1, 2 and 3 show pass, not-replaced and replaced with code 80001
                        // and index 1, and state 0 shows fail with 80002 and index 0. Any other
                        // value changes nothing, so the index stays -1 and message 2 stays
                        // pending.
                        if (iArr[0] == 1) {
                            if (this.test.mModelTestMode || this.test.mDiagnosticModelTest) {
                                // In model-test or diagnostic mode the activity finishes 3000 ms
                                // later, so the result text stays visible until then.
                                this.test.mMainHandler.postDelayed(new FinishAfterPassTask(this), 3000);
                            }
                            CameraAfterSaleCalibrationTest.sCurrentCameraIndex = 1;
                            this.test.setResult(80001);
                            textView = this.test.mResultText;
                            resources = this.test.getResources();
                            i = R.string.pass;
                            textView.setText(resources.getString(i));
                            // Cancelling message 2 drops the 5000 ms message queued when the
                            // camera opened, now that a state has been handled.
                            this.test.mCalculationHandler.removeMessages(2);
                        } else if (iArr[0] == 0) {
                            if (this.test.mModelTestMode || this.test.mDiagnosticModelTest) {
                                this.test.mMainHandler.postDelayed(new FinishAfterFailTask(this), 3000);
                            }
                            CameraAfterSaleCalibrationTest.sCurrentCameraIndex = 0;
                            this.test.setResult(80002);
                            textView = this.test.mResultText;
                            resources = this.test.getResources();
                            i = R.string.fail;
                            textView.setText(resources.getString(i));
                            this.test.mCalculationHandler.removeMessages(2);
                        } else if (iArr[0] == 2) {
                            if (this.test.mModelTestMode || this.test.mDiagnosticModelTest) {
                                this.test.mMainHandler.postDelayed(new FinishAfterNotReplacedTask(this), 3000);
                            }
                            CameraAfterSaleCalibrationTest.sCurrentCameraIndex = 1;
                            this.test.setResult(80001);
                            textView = this.test.mResultText;
                            resources = this.test.getResources();
                            i = R.string.camera_aftersale_calibration_tip_camera_not_replaced;
                            textView.setText(resources.getString(i));
                            this.test.mCalculationHandler.removeMessages(2);
                        } else if (iArr[0] == 3) {
                            if (this.test.mModelTestMode || this.test.mDiagnosticModelTest) {
                                this.test.mMainHandler.postDelayed(new FinishAfterReplacedTask(this), 3000);
                            }
                            CameraAfterSaleCalibrationTest.sCurrentCameraIndex = 1;
                            this.test.setResult(80001);
                            textView = this.test.mResultText;
                            resources = this.test.getResources();
                            i = R.string.camera_aftersale_calibration_tip_camera_replaced;
                            textView.setText(resources.getString(i));
                            this.test.mCalculationHandler.removeMessages(2);
                        }
                    } else {
                        Logger.debug("CameraAfterSaleCalibrationTest", "onCaptureCompleted, state is null");
                    }
                }
            }
        } else {
            // The DAC check runs only after the values are written and before they are confirmed.
            // Both entries must match the main and sub values exactly; fewer than two entries
            // leave mDacValueUpdatedInHal unchanged.
            if (this.test.mDacWritten && !this.test.mDacValueUpdatedInHal && this.test.mResultKey != null && result.get(this.test.mResultKey) != null && ((int[]) result.get(this.test.mResultKey)).length > 0) {
                int[] iArr2 = (int[]) result.get(this.test.mResultKey);
                if (iArr2.length >= 2) {
                    boolean dacUpdated;
                    // Element 0 is compared with the main camera value and element 1 with the sub
                    // camera value; for example, written values 512 and 498 set the flag only for
                    // the result [512, 498].
                    if (iArr2[0] == this.test.mMainCameraDacValue && iArr2[1] == this.test.mSubCameraDacValue) {
                        dacUpdated = true;
                    } else {
                        dacUpdated = false;
                    }
                    this.test.mDacValueUpdatedInHal = dacUpdated;
                    Logger.info("CameraAfterSaleCalibrationTest", "onCaptureCompleted, mbDacValueUpdatedInHal: " + this.test.mDacValueUpdatedInHal + ", dacResult[0]: " + iArr2[0] + ", dacResult[1]: " + iArr2[1]);
                }
            }
            // The flag is not cleared here, so once it is true every later frame posts another
            // 3000 ms task that sets mInitCaptureEnabled and refreshes the capture button.
            if (this.test.mDacValueUpdatedInHal) {
                this.test.mMainHandler.postDelayed(new MarkFlagAndRefreshTask(this), 3000);
            }
        }
    }
}
