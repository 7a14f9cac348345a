/*
 * Drives the front dual-camera after-sale calibration. It prepares the working directory and
 * config files, opens the dual front camera with one RAW reader per physical sensor, and routes
 * button clicks and MMI broadcasts to the capture and calculate actions. DAC values are read from
 * a file into the preview request. FrontCalibrationHandler, running on calcThread, polls for that
 * file and runs the native calibration using this activity's fields, which it and the listeners
 * read and write as plain shared fields. onCreate must run before onResume, because it creates the
 * camera manager, the reader sizes and the handler that onResume and the listeners rely on.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.view.TextureView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.config.ConfigDataBase;
import app.util2.BackupFileInfo;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;
import app.log.Logger;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class CameraAfterSaleFrontDualCalibrationTest extends Activity {
    private static final String TAG = "CameraAfterSaleFrontDualCalibrationTest";
    /**
     * Vendor config used to seed the working copy of calibrationCfg.xml when that copy is absent;
     * the bundled asset is the fallback.
     */
    private static final String CALIBRATION_CFG_FILE =
            ConfigDataBase.configDir + "frontDualCalibrationCfg.xml";
    private static final String INPUT_PARAM_FILE =
            ConfigDataBase.configDir + "frontDualInputParam.xml";
    private static final String mConfigureFileName = "calibrationCfg.xml";
    private static final String mInputFileName = "inputparam.xml";
    /**
     * Working directory for the config, the captured RAW and BMP images and the calibration
     * output. FrontCalibrationHandler and OisVibrateImageListener repeat this path as a literal, so a
     * change must be made in all three places.
     */
    private static final String calibrationDir = "/data/engineercamera/front_dual_calibration/";
    /**
     * Handler on the main looper; onDestroy clears all its callbacks, so nothing queued on it runs
     * after teardown.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    EngineerCameraManager cameraManager = null;
    private TextureView textureView = null;
    /**
     * Sizes of the first and second RAW readers, read from CameraConfig in onCreate. The second
     * pair is also the size OisVibrateImageListener uses for the raw-to-BMP conversion.
     */
    int firstWidth = 0;
    int firstHeight = 0;
    int secondWidth = 0;
    int secondHeight = 0;
    private Button captureButton = null;
    Button calculateButton = null;
    TextView resultText = null;
    /**
     * DAC pair read from frontDAC_code.bin; FrontCalibrationHandler copies it into the native
     * calibration call.
     */
    int mainDac = 0;
    int subDac = 0;
    private FrontDualMmiReceiver mmiReceiver = null;
    FrontCalibrationHandler calibrationHandler = null;
    HandlerThread calcThread = null;
    String errorMsg = "";
    CalibrationRectView chartRectView = null;
    /**
     * Read by OisVibrateImageListener, which sets teleImageReady. If this is true once the second
     * image has been saved, the listener clicks the calculate button itself.
     */
    boolean calculateRequested = false;
    boolean teleImageReady = false;
    CaptureRequest.Builder captureRequestBuilder = null;
    /**
     * Counts consecutive misses while FrontCalibrationHandler polls for the DAC file. It is reset to 0
     * after the tenth miss.
     */
    int dacRetryCount = 0;
    boolean hasModelTestExtra = false;
    boolean hasDiagnosticExtra = false;
    boolean dacValueUpdatedInHal = false;
    boolean dacLoaded = false;
    /**
     * The capture button is enabled only while both flags are true; onResume clears
     * captureInitEnabled.
     */
    boolean captureInitEnabled = true;
    boolean captureCalibrateEnabled = true;
    List captureRequestKeys = null;
    CaptureRequest.Key dacRequestKey = null;
    List resultKeys = null;
    CaptureResult.Key resultKey = null;
    private CaptureCallback captureCallback = new FrontDualCameraCallbacks(this);
    /**
     * Entries passed to readFilesFromPersist, or to dumpHalFilesAsync when that returns false, on
     * every DAC poll round. Each entry lists a persist path, a data path, an sdcard path for the
     * SN files only, and a number; the last entry's number comes from getStereoParamsFileSize().
     */
    static final BackupFileInfo[] snFileEntries = {
            new BackupFileInfo("/mnt/vendor/persist/camera/front_camera_SN.bin",
                    "/data/engineercamera/front_camera_SN.bin",
                    "/sdcard/front_camera_SN.bin", 17),
            new BackupFileInfo("/mnt/vendor/persist/camera/front_second_camera_SN.bin",
                    "/data/engineercamera/front_second_camera_SN.bin",
                    "/sdcard/front_second_camera_SN.bin", 17),
            new BackupFileInfo("/mnt/vendor/persist/camera/frontDAC_code.bin",
                    "/data/engineercamera/frontDAC_code.bin", 8),
            new BackupFileInfo("/mnt/vendor/persist/camera/frontStereoParams_aftersale.bin",
                    "/data/engineercamera/frontStereoParams.bin", CameraUtil.getStereoParamsFileSize())
    };
    public static int lastResult = -1;

    public CameraAfterSaleFrontDualCalibrationTest() {
    }

    /**
     * Called on the camera thread once the preview runs: the chart guide is placed on the UI
     * thread, where the preview is laid out.
     */
    final void onPreviewFinished() {
        runOnUiThread(this::setupChartRect);
    }

    /**
     * Places the square chart guide over the preview. The ratio from getChartRatio must lie in (0,
     * 1], otherwise only an error is logged. Example: a 1080x1440 preview at (0, 0) with ratio 0.5
     * gives side 540, left 270, right 810, top (1440-540)/2 = 450 and bottom 990.
     */
    final void setupChartRect() {
        float chartRatio = CameraAfterSaleDualCalibrationJNI.
                getChartRatio(calibrationDir + mConfigureFileName);
        int previewWidth;
        int previewHeight;
        float chartHorizontalSize;
        float chartLeft;
        float chartRight;
        float chartTop;
        float chartBottom;
        String chartRectDesc;
        if (!(chartRatio <= 0) && !(chartRatio > 1)) {
            previewWidth = this.textureView.getMeasuredWidth();
            previewHeight = this.textureView.getMeasuredHeight();
            // the chart frame is square, sized from the preview width
            chartHorizontalSize = previewWidth * chartRatio;
            chartLeft = this.textureView.getX() + (previewWidth - chartHorizontalSize) / 2;
            chartRight = chartLeft + chartHorizontalSize;
            chartTop = (previewHeight - chartHorizontalSize) / 2 + this.textureView.getY();
            chartBottom = chartTop + chartHorizontalSize;
            this.chartRectView.setRect(chartLeft, chartTop, chartRight, chartBottom, true);
            chartRectDesc = "onCreate, chartSizeRatioInPicture: " + chartRatio
                    + ", rectSize: " + chartHorizontalSize + ", rectLeft: " + chartLeft
                    + ", rectRight: " + chartRight + ", rectTop: " + chartTop
                    + ", rectBottom: " + chartBottom + ", previewWidth: " + previewWidth;
            Logger.debug(TAG, chartRectDesc);
        } else {
            Logger.error(TAG, "onCreate, getChartRatio error, chartSizeRatioInPicture: " + chartRatio);
        }
    }

    /**
     * Builds two RAW_SENSOR readers holding up to three images each. The main physical front
     * sensor gets the first size and FrontDualRgbImageListener; the sub sensor gets the second
     * size and OisVibrateImageListener. Both listeners are given the logical front ID. With a null
     * handler, the listeners run on the calling thread's looper, which is the main thread when
     * this is called from onResume. It runs on every resume, so the camera manager gets fresh
     * readers each time.
     */
    private void setupImageReaders() {
        String frontLogicalId = String.valueOf(Camera2Characteristics.getDualFrontCameraId());
        String[] physicalIds = Camera2Characteristics.getPhysicalCameraIds(frontLogicalId);
        String mainFrontPhysicalId = Camera2Characteristics.getMainPhysicalId(physicalIds);
        String secondFrontPhysicalId = Camera2Characteristics.getSubPhysicalId(physicalIds);
        ImageReader rgbReader = ImageReader.newInstance(firstWidth, firstHeight,
                ImageFormat.RAW_SENSOR, 3);
        ImageReader oisReader = ImageReader.newInstance(secondWidth, secondHeight,
                ImageFormat.RAW_SENSOR, 3);
        ImageReader.OnImageAvailableListener rgbListener = new FrontDualRgbImageListener(this, frontLogicalId);
        ImageReader.OnImageAvailableListener oisListener = new OisVibrateImageListener(this, frontLogicalId);
        rgbReader.setOnImageAvailableListener(rgbListener, null);
        oisReader.setOnImageAvailableListener(oisListener, null);
        cameraManager.setSlotReaders(mainFrontPhysicalId, rgbReader, secondFrontPhysicalId, oisReader, null, null);
    }

    /**
     * The texture view must exist before onCreate builds the camera manager, which takes it as the
     * preview target.
     */
    private void initPreview() {
        this.textureView = new EngineerCameraTextureView(this);
        FrameLayout previewParent = (FrameLayout) this.findViewById(R.id.camera_preview_layout);
        ((EngineerCameraTextureView) textureView).setPreviewType(2);
        ((EngineerCameraTextureView) textureView).setFoldingType(CameraUtil.getFoldingType());
        previewParent.addView(this.textureView);
    }

    private boolean isFileExist(String filePath) {
        boolean fileExist = true;
        if (!(new File(filePath)).exists()) {
            fileExist = false;
            Logger.error(TAG, "isFileExist, the file is not exist. path: " + filePath);
        }
        return fileExist;
    }

    /**
     * Returns true while the DAC file is absent. When the file is present, it reads the file and
     * returns false even if that read fails, so a poller stops as soon as the file exists.
     */
    final boolean checkDacFileMissing(boolean retryOnMissing) {
        boolean missingDacFile;
        if (this.isFileExist("/data/engineercamera/frontDAC_code.bin")) {
            this.readAndUpdateDac(retryOnMissing);
            missingDacFile = false;
        } else {
            missingDacFile = true;
        }
        return missingDacFile;
    }

    /**
     * Expects exactly eight bytes; a shorter read returns early with dacLoaded left false, and
     * finally still closes the stream. The values are decoded from the buffer with bytesToShort
     * and bytesToInt. They enter the preview request only when its keys include the DAC key, yet
     * dacLoaded is set whenever all eight bytes were read.
     */
    private void readAndUpdateDac(boolean retryOnMissing) {
        File dacFile = new File("/data/engineercamera/frontDAC_code.bin");
        FileInputStream dacInputStream;
        dacInputStream = null;

        try {
            dacInputStream = new FileInputStream(dacFile);
            byte[] buffer = new byte[8];
            int readLength = dacInputStream.read(buffer);
            if (readLength != 8) {
                return;
            }

            this.mainDac = CameraUtil.bytesToShort(buffer);
            this.subDac = CameraUtil.bytesToInt(buffer);
            Logger.debug(TAG, "readAndUpdateDac, mMainCameraDacValue: " +
                    this.mainDac + ", mSubCameraDacValue: " + this.subDac);
            // build() is used here only to list the request's keys so the DAC key can be found
            // among them.
            this.dacRequestKey = EngineerCameraMetaData.findAnyCaptureRequest(
                    this.captureRequestBuilder.build().getKeys(),
                    "com.oplus.af.set.dac.value");
            if (this.dacRequestKey != null) {
                try {
                    this.captureRequestBuilder.set(
                            this.dacRequestKey, new int[]{this.mainDac, this.subDac});
                    // Only when the flag is true is updatePreview called after setting the values.
                    // FrontCalibrationHandler's poll passes true.
                    if (retryOnMissing) {
                        cameraManager.updatePreview();
                    }
                    Logger.debug(TAG, "readAndUpdateDac, update DAC mMainCameraDacValue: " +
                            this.mainDac + ", mSubCameraDacValue: " + this.subDac);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.dacLoaded = true;
        } catch (Exception e) {
            Logger.errorWithException(TAG, "readAndUpdateDac, fail ", e);
        } finally {
            try {
                if (dacInputStream != null) {
                    dacInputStream.close();
                }
            } catch (Exception closeException) {
                closeException.printStackTrace();
            }

        }

    }

    private void registerMmiReceiver() {
        Logger.info(TAG, "registerMmiReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.engineercamera.action.AFTERSALE_CAMERA_CALIBRATION_ZERO_CAPTURE");
        filter.addAction("com.oplus.engineercamera.action.AFTERSALE_CAMERA_CALIBRATION_CALCULATION");
        filter.addAction("com.oplus.engineercamera.action.EXIT");
        this.mmiReceiver = new FrontDualMmiReceiver(this);
        this.registerReceiver(this.mmiReceiver, filter);
    }

    final void updateCaptureButtonEnable() {
        Logger.debug(TAG, "updateCaptureButtonEnable, mbCaptureBtnEnableFlagInit: " +
                captureInitEnabled + ", mbCaptureBtnEnableFlagCalibrate: " + captureCalibrateEnabled);
        captureButton.setEnabled(captureInitEnabled && captureCalibrateEnabled);
    }

    /**
     * Maps MMI broadcasts onto the buttons. Zero capture clicks the capture button only while it
     * is enabled, calculation clicks the calculate button unconditionally, exit finishes the
     * activity, and any other action is ignored.
     */
    protected void handleBroadcast(Intent resultIntent) {
        String action = resultIntent.getAction();
        Logger.info(TAG, "handleBroadcast, action: " + action);
        Button target;
        if (TextUtils.equals("com.oplus.engineercamera.action.AFTERSALE_CAMERA_CALIBRATION_ZERO_CAPTURE", action)) {
            if (!this.captureButton.isEnabled()) {
                return;
            }
            target = this.captureButton;
        } else if (TextUtils.equals("com.oplus.engineercamera.action.AFTERSALE_CAMERA_CALIBRATION_CALCULATION", action)) {
            target = this.calculateButton;
        } else {
            if (TextUtils.equals("com.oplus.engineercamera.action.EXIT", action)) {
                this.finish();
            }
            return;
        }
        target.performClick();
    }

    /**
     * Nulling the field makes a repeated call a no-op; unregisterReceiver throws for a receiver
     * that is not registered.
     */
    public void unregisterMmiReceiver() {
        Logger.info(TAG, "unregisterMmiRegister");
        if (this.mmiReceiver != null) {
            this.unregisterReceiver(this.mmiReceiver);
            this.mmiReceiver = null;
        }

    }

    @Override
    public void onBackPressed() {
        // Both extras give result code 80002. When both are set, the diagnostic branch runs last,
        // so its result intent, which carries the back-pressed phenomenon, is the one kept.
        if (this.hasModelTestExtra) {
            this.setResult(80002);
        }

        if (this.hasDiagnosticExtra) {
            Intent retIntent = new Intent();
            retIntent.putExtra("PHENOMENON", this.getResources().getString(R.string.diagnostic_test_backpressed));
            this.setResult(80002, retIntent);
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_aftersale_calibration_test);

        // If reading the extras fails, the error is logged and both modes stay false.
        try {
            this.hasModelTestExtra = this.getIntent().getBooleanExtra("EXTRA_MODEL_TEST", false);
            this.hasDiagnosticExtra = this.getIntent().getBooleanExtra("DIAGNOSTIC_MODEL_TEST", false);
        } catch (Exception e) {
            Logger.error(TAG, "onCreate, get intent extra error: " + e);
        }

        File dir = new File(calibrationDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File calibrationCfgFile = new File(calibrationDir + mConfigureFileName);
        File inputParamFile;
        // An existing working copy is kept. Only a missing one is seeded, from the config
        // directory if that file exists, otherwise from the bundled asset folder.
        if (!calibrationCfgFile.exists()) {
            inputParamFile = new File(CALIBRATION_CFG_FILE);
            if (inputParamFile.exists()) {
                CameraUtil.copyFile(CALIBRATION_CFG_FILE, calibrationCfgFile.getAbsolutePath());
            } else {
                Logger.debug(TAG, CALIBRATION_CFG_FILE + " not found! use default file");
                CameraUtil.copyAssetToFile(this, "aftersale/camera_front_dual_calibration",
                        mConfigureFileName, calibrationDir);
            }
        }

        File inputParamFilePath = new File(calibrationDir + mInputFileName);
        // Seeded the same way as calibrationCfg.xml, from INPUT_PARAM_FILE or else the asset
        // folder.
        if (!inputParamFilePath.exists()) {
            inputParamFile = new File(INPUT_PARAM_FILE);
            if (inputParamFile.exists()) {
                CameraUtil.copyFile(INPUT_PARAM_FILE, inputParamFilePath.getAbsolutePath());
            } else {
                Logger.debug(TAG, INPUT_PARAM_FILE + " not found! use default file");
                CameraUtil.copyAssetToFile(this, "aftersale/camera_front_dual_calibration",
                        mInputFileName, calibrationDir);
            }
        }

        // Stale DAC and AF-distance files from a previous run are removed. The DAC poll in
        // FrontCalibrationHandler then succeeds only on a freshly produced file.
        if (this.isFileExist("/data/engineercamera/frontDAC_code.bin")) {
            CameraUtil.deleteFile(new File("/data/engineercamera/frontDAC_code.bin"));
        }

        if (this.isFileExist("/data/engineercamera/frontAfDistance.bin")) {
            CameraUtil.deleteFile(new File("/data/engineercamera/frontAfDistance.bin"));
        }

        this.initPreview();
        this.resultText = this.findViewById(R.id.tri_camera_calibration_result);
        this.cameraManager = new EngineerCameraManager(this, this.textureView, null, null, new FrontDualCaptureCallback(this));
        this.cameraManager.setCameraEventListener(this.captureCallback);

        // setupImageReaders uses these sizes on every resume, so they must be read here, before
        // onResume.
        Size sizeFirst = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.first.front.size");
        this.firstWidth = sizeFirst.getWidth();
        this.firstHeight = sizeFirst.getHeight();
        Size sizeSecond = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.second.front.size");
        this.secondWidth = sizeSecond.getWidth();
        this.secondHeight = sizeSecond.getHeight();
        this.chartRectView = this.findViewById(R.id.chart_frame);
        this.cameraManager.setOperationMode(36867);
        this.captureButton = this.findViewById(R.id.tof_calibrate_middle_capture);
        this.captureButton.setOnClickListener(new RetryClickListener(this));
        this.calculateButton = this.findViewById(R.id.tof_calibrate_calculation);
        this.calculateButton.setOnClickListener(new ResultClickListener(this));
        // The calculation thread has its own looper, so the native calibration and the file
        // polling stay off the UI thread. The handler is bound to that looper, and onDestroy ends
        // the thread through message 2.
        this.calcThread = new HandlerThread("aftersale front dual calibration calculate thread");
        this.calcThread.start();
        this.calibrationHandler = new FrontCalibrationHandler(this, this.calcThread.getLooper());
        EngineerCameraTest.parseTestIntent(this.getIntent());
    }

    @Override
    protected void onDestroy() {
        // Pending main-thread tasks are dropped first. Any queued message 2 is then removed so
        // that exactly one is sent, which queues the quit of calcThread before the camera is
        // released.
        this.mainHandler.removeCallbacksAndMessages(null);
        this.calibrationHandler.removeMessages(2);
        this.calibrationHandler.sendEmptyMessage(2);
        if (this.cameraManager != null) {
            this.cameraManager.release();
            this.cameraManager = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Unregistering first stops MMI broadcasts from clicking buttons while the camera is
        // paused.
        this.unregisterMmiReceiver();
        if (this.cameraManager != null) {
            this.cameraManager.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
        this.registerMmiReceiver();
        if (this.cameraManager != null) {
            // The DAC flags are reset so the DAC is loaded and applied again for the resumed
            // session. The readers are rebuilt and the front logical ID is set before resume opens
            // the camera.
            this.dacValueUpdatedInHal = false;
            this.dacLoaded = false;
            this.setupImageReaders();
            this.cameraManager.setCameraId(String.valueOf(Camera2Characteristics.getDualFrontCameraId()));
            this.cameraManager.resume();
        }

        // After each resume, the capture button stays disabled until captureInitEnabled is set
        // back to true.
        this.captureInitEnabled = false;
        updateCaptureButtonEnable();
    }
}
