/*
 * Handles two messages for the dual-camera calibration screen on the looper it is given. Message 1
 * prepares the screen: it wires the three capture buttons and the calculation button, creates
 * working directories, copies default XML configs from assets and parses the test intent. Message
 * 0, sent by the calculation button, runs the native calibration through either the
 * parameter-object call or the older path-based call. It then copies stereoParams.bin to the
 * persist partition and checks its size. Any nonzero result is reported to the test harness and
 * shown on the UI thread as a failure with the code appended.
 */
package com.oplus.engineercamera.dualtest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;
import com.oplus.engineercamera.utils.OplusHalClientJNI;

import java.io.File;

import app.config.CameraConfig;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;
import app.util2.EngineerHalHelper;

import app.log.Logger;

/**
 * Points at the owning activity so the handler can read and write its calibration fields directly;
 * the handler keeps no state of its own.
 */
class CalibrationHandler extends Handler {
    final private CameraDualCalibration outer;

    CalibrationHandler(CameraDualCalibration outer, Looper looper) {
        super(looper);
        this.outer = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                // Starts at -1 so any path that never gets a native return code counts as a
                // failure; only 0 means success throughout this case.
                int result = -1;
                // mbNewCalibAlgo picks the native entry point; both calls read the config under
                // /sdcard/dual_calibration/ and write their outputs there.
                if (outer.mbNewCalibAlgo) {
                    outer.mCalibParaInput.mAlgoConfig = "/sdcard/dual_calibration/calibrationCfg.xml";
                    outer.mCalibParaInput.mCalibBinSavePath = "/sdcard/dual_calibration/";
                    outer.mCalibParaInput.mReportPath = "/sdcard/dual_calibration/";
                    // The OIS code pair is fixed at zero, and its count is taken from the array
                    // length, 2, so the count passed to native code always matches the array.
                    outer.mCalibParaInput.mOisCode = new float[]{0, 0};

                    outer.mCalibParaInput.mMainPicWidth = outer.mMainPicWidth;
                    outer.mCalibParaInput.mMainPicHeight = outer.mMainPicHeight;
                    outer.mCalibParaInput.mAuxPicWidth = outer.mSubPicWidth;
                    outer.mCalibParaInput.mAuxPicHeight = outer.mSubPicHeight;

                    outer.mCalibParaInput.mOisCodeNum = outer.mCalibParaInput.mOisCode.length;
                    // Focus DAC values go in main-then-sub order, and mVcmCodeNum is likewise
                    // taken from the array length, 2.
                    outer.mCalibParaInput.mVcmCode = new int[]{
                            outer.mMainCameraDacValue, outer.mSubCameraDacValue};
                    outer.mCalibParaInput.mVcmCodeNum = outer.mCalibParaInput.mVcmCode.length;

                    outer.mCalibReport.mRetRstCode = "/sdcard/dual_calibration/";
                    result = CameraDualCalibrationJNI
                            .DoDualCalibration(outer.mCalibParaInput, outer.mCalibReport);
                } else {
                    new CameraDualCalibrationJNI();
                    // The older call takes arrays plus explicit lengths; here both arrays have
                    // length 2, and the second holds the main then the sub DAC value.
                    float[] ProjHeight = {1.0f, 2.0f};

                    int[] checkboardPattern = {0, 0};
                    checkboardPattern[0] = outer.mMainCameraDacValue;
                    checkboardPattern[1] = outer.mSubCameraDacValue;
                    result = CameraDualCalibrationJNI.DoCalibrationWithRetCode(
                            "/sdcard/dual_calibration/calibrationCfg.xml",
                            "/sdcard/dual_calibration/inputparam.xml", "/sdcard/dual_calibration/",
                            "/sdcard/dual_calibration/", ProjHeight,
                            ProjHeight.length, checkboardPattern, checkboardPattern.length,
                            "/sdcard/dual_calibration/");
                }
                if (result == 0) {
                    Logger.d("CameraDualCalibration", "handleMessage, saved by EngineerHidlHelper");

                    byte[] buffer = null;
                    // First tries to copy the calibration output to persist through the HAL
                    // client. When that returns false, it falls back to reading the file into
                    // memory and saving it through EngineerHalHelper.
                    boolean toVendorFileInfoOK = CameraUtil.writeFileToPersist(
                            OplusHalClientJNI.getInstance(), "/sdcard/dual_calibration/stereoParams.bin",
                            "/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin");
                    if (!toVendorFileInfoOK) {//to use the engineermode(HIDL API)
                        // A null read here means the sdcard output could not be loaded, and the
                        // run fails with -1.
                        buffer = CameraUtil.readFileToBytes("/sdcard/dual_calibration/stereoParams.bin");
                        if (buffer != null) {
                            // After saving, the file is read back from persist so the size check
                            // tests what landed there, not the in-memory buffer.
                            EngineerHalHelper.saveVendorFile("dual_calibration/stereoParams.bin", buffer);
                            buffer = EngineerHalHelper.readVendorFile(
                                    "/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin");
                            int stereoParamsFileSize = CameraUtil.getStereoParamsFileSize();
                            if (buffer != null) {
                                // Success needs an exact length match with
                                // CameraUtil.getStereoParamsFileSize(). For example, a 1000-byte
                                // read-back against an expected 1024 sets result to -1 and shows a
                                // size-error toast.
                                if (stereoParamsFileSize == buffer.length) {
                                    // Only a file whose size checks out tags the activity and sets
                                    // mbEepromWriting, and result stays 0.
                                    outer.setTag();
                                    outer.mbEepromWriting = true;
                                } else {
                                    result = -1;
                                    Toast.makeText(outer.mActivity,
                                            "/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin size error",
                                            Toast.LENGTH_SHORT).show();
                                    Logger.e("CameraDualCalibration", "handleMessage, saveDataToVendorFile" +
                                            " bin size error, currentBin size: " + buffer.length +
                                            ", stereoParamsFileSize: " + stereoParamsFileSize);
                                }
                            } else {
                                result = -1;
                                Toast.makeText(outer.mActivity,
                                        "/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin is null",
                                        Toast.LENGTH_SHORT).show();
                                Logger.e("CameraDualCalibration", "handleMessage, saveDataToVendorFile bin is null");
                            }
                        } else {
                            result = -1;
                            Logger.e("CameraDualCalibration", "handleMessage, error, img is null");
                        }
                    } else {
                        // Applies the same read-back and size check as the fallback branch, here
                        // after the direct persist copy returned true.
                        buffer = EngineerHalHelper.readVendorFile(
                                "/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin");
                        int stereoParamsFileSize = CameraUtil.getStereoParamsFileSize();
                        if (buffer != null) {
                            if (stereoParamsFileSize == buffer.length) {
                                outer.setTag();
                                outer.mbEepromWriting = true;
                            } else {
                                result = -1;
                                Toast.makeText(outer.mActivity,
                                        "/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin size error",
                                        Toast.LENGTH_SHORT).show();
                                Logger.e("CameraDualCalibration", "handleMessage, writeFileToPersistpersist bin" +
                                        " size error, currentBin size: " + buffer.length +
                                        ", stereoParamsFileSize: " + stereoParamsFileSize);
                            }
                        } else {
                            result = -1;
                            Toast.makeText(outer.mActivity,
                                    "/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin is null",
                                    Toast.LENGTH_SHORT).show();
                            Logger.e("CameraDualCalibration", "handleMessage, writeFileToPersistpersist bin is null");
                        }
                    }
                } else {
                    Logger.d("CameraDualCalibration", "handleMessage, caculate failed");
                }

                // Reports the outcome to the test harness before any UI work, whichever branch set
                // result.
                EngineerCameraTest.notifyTestState(result == 0);

                // Copied into a final local because the anonymous Runnable can only capture
                // effectively final values.
                final int finalResult = result;
                // UI changes are posted to the activity's UI thread because this handler runs on
                // the looper passed to its constructor.
                outer.mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // A success changes nothing here; the view keeps the text that was set
                        // when the calculation started.
                        if (finalResult != 0) {
                            // sTestPass 0 marks failure; the calculation click set it to -1 while
                            // the run was pending.
                            CameraDualCalibration.sTestPass = 0;

                            outer.createResultFile(false);

                            // Shows the fail string followed by the code. For example, a native
                            // return of 3 displays the fail text and " 3", and a failed persist
                            // check displays -1.
                            outer.mResultView.setText(outer.getResources().getString(R.string
                                    .fail) + " " + finalResult);
                            CameraUtil.launchEngineerMode(outer.mActivity);
                        }
                    }
                });

                break;
            // Message 1 is sent by the capture callback's onPreviewDone once preview is running.
            case 1:
                outer.mCaptureL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.d("CameraDualCalibration", "handleMessage, captureL onClick ");

                        // Disabling the button blocks repeat taps. Resetting both capture-done
                        // flags and the shared sCaptureDone to -1 marks the new capture as
                        // pending.
                        outer.mCaptureL.setEnabled(false);
                        outer.mMainCaptureDone = -1;
                        outer.mSubCaptureDone = -1;
                        CameraDualCalibration.sCaptureDone = -1;

                        // mCaptureL, mCaptureM and mCaptureR set angle 1, 2 and 3 respectively;
                        // apart from that and the button they disable, the three listeners are
                        // identical.
                        outer.mCaptureAngle = 1;
                        // Both shutter flags are raised together, so the main and sub cameras are
                        // both asked to capture.
                        outer.mbMainShutterButtonClicked = true;
                        outer.mbSubShutterButtonClicked = true;

                        // The DAC state moves from -1 to 0 only on the first capture tap; any
                        // other value is left untouched.
                        if (outer.mInitializedDacState == -1) {
                            outer.mInitializedDacState = 0;
                        }
                    }
                });

                outer.mCaptureM.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.d("CameraDualCalibration", "handleMessage, captureM onClick ");

                        outer.mCaptureM.setEnabled(false);
                        outer.mMainCaptureDone = -1;
                        outer.mSubCaptureDone = -1;
                        CameraDualCalibration.sCaptureDone = -1;

                        outer.mCaptureAngle = 2;
                        outer.mbMainShutterButtonClicked = true;
                        outer.mbSubShutterButtonClicked = true;

                        if (outer.mInitializedDacState == -1) {
                            outer.mInitializedDacState = 0;
                        }
                    }
                });

                outer.mCaptureR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.d("CameraDualCalibration", "handleMessage, captureR onClick ");

                        outer.mCaptureR.setEnabled(false);
                        outer.mMainCaptureDone = -1;
                        outer.mSubCaptureDone = -1;
                        CameraDualCalibration.sCaptureDone = -1;

                        outer.mCaptureAngle = 3;
                        outer.mbMainShutterButtonClicked = true;
                        outer.mbSubShutterButtonClicked = true;

                        if (outer.mInitializedDacState == -1) {
                            outer.mInitializedDacState = 0;
                        }
                    }
                });

                outer.mCalculation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.d("CameraDualCalibration", "handleMessage, calculation onClick ");
                        // mCaptureCount must be 0 before calculating. A nonzero count means
                        // captures are still outstanding, so the tap is ignored and the button
                        // stays enabled.
                        if (0 != outer.mCaptureCount.get()) {
                            Logger.d("CameraDualCalibration", "handleMessage, capture not completed, so return");
                            return;
                        }
                        outer.mCalculation.setEnabled(false);
                        outer.mResultView.setText(outer.getResources().getString(R.string.camera_calibration_result));
                        // -1 marks the test as in progress until the calculation posts its result.
                        CameraDualCalibration.sTestPass = -1;
                        // Removing any queued message 0 before sending keeps at most one
                        // calculation request pending.
                        outer.mCalculateHandler.removeMessages(0);
                        outer.mCalculateHandler.sendEmptyMessage(0);
                    }
                });
                // The output format switches to 12 only when the platform config asks for RAW12;
                // otherwise the existing value stays.
                if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.platform.use.raw12")) {
                    outer.mImageProcessingOutFormat = 12;
                }
                outer.mImageProcessingUtilJNI = new ImageProcessingUtilJNI();

                // Each directory is created only if it is missing. The mkdirs results are not
                // checked, so a failure shows up later when files are written.
                File file = new File("/mnt/vendor/persist/camera/dual_calibration/");
                if (!file.exists()) {
                    file.mkdirs();
                }

                file = new File("/sdcard/dual_calibration/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File("/sdcard/dual_calibration/main_dump/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File("/sdcard/dual_calibration/sub_dump/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Only this directory's creation is wrapped in a try, and any exception is logged
                // without stopping setup.
                try {
                    file = new File("/data/engineercamera/");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } catch (Exception e) {
                    Logger.e("CameraDualCalibration", "handleMessage, exception: " + e);
                }
                // Default configs are copied from the dual_camera_calibration_param asset folder
                // only when absent, so files already on sdcard are kept.
                File fileconfig = new File("/sdcard/dual_calibration/calibrationCfg.xml");
                if (!fileconfig.exists()) {
                    CameraUtil.copyAssetToFile(outer.mActivity, "dual_camera_calibration_param",
                            "calibrationCfg.xml", "/sdcard/dual_calibration/");
                }
                File filexml = new File("/sdcard/dual_calibration/inputparam.xml");
                if (!filexml.exists()) {
                    CameraUtil.copyAssetToFile(outer.mActivity, "dual_camera_calibration_param",
                            "inputparam.xml", "/sdcard/dual_calibration/");
                }
                // Writes a fail result before any calculation, so the result file reads fail until
                // a passing run rewrites it.
                outer.createResultFile(false);

                EngineerCameraTest.parseTestIntent(outer.getIntent());

                break;
        }
    }
}
