/*
 * Runs one camera test as an activity. The launching intent's action picks a camera id and a
 * session type: preview, capture, record or motor focus. onInit builds the preview surface and an
 * EngineerCameraManager wired to this activity's listeners. onResume points the manager at the
 * chosen camera and resumes it, while onPause ends the test and pauses the manager. When the
 * intent carries a sensor mode, an attached cellular or Wi-Fi interference report is stamped with
 * the camera details, shown as on-screen text and returned to the caller. endTest turns the test
 * state into the activity result and runs on every pause and on back press; resultIntent is shared
 * by all of these steps.
 */
package com.oplus.engineercamera.autotest;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import java.util.List;
import java.util.Locale;

import base.BaseTestActivity;
import base.ItemStatusChecker;
import base.FocusMotorCallback;
import app.camera.BreathLampController;
import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.config.CameraConfig;
import rf.AntennaFormatter;
import rf.CarrierFormatter;
import rf.RfTxResult;
import app.log.Logger;
import report.CellularReportResult;
import report.WifiReportResult;
import app.util2.CameraUtil;
import app.util2.WarningMessageFloatView;

public class CameraAutoTest extends BaseTestActivity {
    WeakMessageHandler handler;
    EngineerCameraManager cameraController = null;
    ItemStatusChecker testFlow = null;
    protected BreathLampController sensorListener = null;
    /**
     * Stays -1 when parseIntent meets an action it does not know, and onResume then passes the
     * string "-1" to the manager.
     */
    int cameraId = -1;
    /**
     * Set only by parseIntent: 0 for the preview actions, 1 for capture, 2 for record and 3 for
     * motor focus; -1 if the action is not matched.
     */
    int sessionType = -1;
    int cameraType = -1;
    /**
     * Copied from the "sensor_mode" extra in onInit; -1 both when the extra is absent and when it
     * carries -1, and onInit treats the second case specially.
     */
    int sensorMode = -1;
    int explorerStatus = 0;
    private TextureView textureView = null;
    TextView infoView = null;
    /**
     * Filled during onInit and endTest, then handed to every setResult call, so extras put in
     * earlier reach the caller with whichever result code is set last.
     */
    Intent resultIntent = new Intent();
    private boolean portraitMode = false;
    boolean fullSize = false;
    private boolean extraModelTest = false;
    private boolean modelTest = false;
    private boolean notBypass = false;
    boolean reportCellular = false;
    boolean keepAlive = true;
    CaptureResult.Key aeStateKey = null;
    CaptureResult.Key afStateKey = null;
    boolean brokenImageDetect = false;
    List results = null;
    CaptureResult.Key awbStateKey = null;
    /**
     * Starts true, so endTest reports result 1 for a broken-image run unless this flag has been
     * cleared elsewhere.
     */
    boolean brokenImageDetectResult = true;
    CaptureRequest.Key requestKey = null;
    WarningMessageFloatView resourceHolder = null;
    CellularReportResult cellularResult = null;
    WifiReportResult wifiResult = null;
    /**
     * The listener objects below are built with this activity when it is constructed, and onInit
     * hands them to the camera manager and the judgement buttons.
     */
    private View.OnClickListener buttonListener = new ResultButtonListener(this);
    FocusMotorCallback testCallback = new FocusMotorListener(this);
    private CaptureCallback cameraStateListener = new CaptureListener(this);
    private MediaRecorder.OnErrorListener recorderErrorListener = new RecorderErrorListener(this);
    private CameraCaptureSession.CaptureCallback captureCallback = new CaptureErrorCallback(this);
    private CameraCaptureSession.CaptureCallback previewCaptureCallback = new CaptureResultCallback(this);

    /**
     * Must run after parseIntent, because portraitMode (set there) picks the preview type, and
     * before the manager is built, because the manager takes the texture view.
     */
    private void initTextureView() {
        FrameLayout cameraLayout = findViewById(R.id.camera_layout_id);
        // Only model tests get the pass, reset and fail buttons, all sharing one click listener.
        if (modelTest) {
            View buttons = getLayoutInflater().inflate(R.layout.judgetment_buttons, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cameraLayout.addView(buttons, layoutParams);
            // Measuring with zero specs (unspecified) gives the bar its natural height before any
            // layout pass has run.
            buttons.measure(0, 0);
            // The top margin pushes the bar to the screen bottom: for a 2400-pixel screen and a
            // 200-pixel bar, the margin is 2200. It is set on the same params object already
            // attached above.
            layoutParams.setMargins(0, CameraUtil.getScreenHeight(this) - buttons.getMeasuredHeight(), 0, 0);
            Button button = buttons.findViewById(R.id.pass);
            button.setOnClickListener(this.buttonListener);
            Button button2 = buttons.findViewById(R.id.reset);
            button2.setOnClickListener(this.buttonListener);
            Button button3 = buttons.findViewById(R.id.fail);
            button3.setOnClickListener(this.buttonListener);
        }
        TextureView textureView = new EngineerCameraTextureView(this);
        this.textureView = textureView;
        EngineerCameraTextureView engineerCameraTextureView = (EngineerCameraTextureView) textureView;
        // Portrait actions use preview type 2 and all other actions use 3.
        int previewType = this.portraitMode ? 2 : 3;
        engineerCameraTextureView.setPreviewType(previewType);
        engineerCameraTextureView.setFoldingType(CameraUtil.getFoldingType());
        cameraLayout.addView(this.textureView);
        Logger.debug("CameraAutoTest", "initTextureView, mCameraMode: " + this.sessionType);
    }

    /**
     * Maps the intent action to a session type and a camera id, and sets portraitMode or
     * brokenImageDetect for the actions that need them. The two extras are read first, so they are
     * set even when the action is unknown.
     */
    private void parseIntent() {
        int id;
        String sAction = getIntent().getAction();
        this.extraModelTest = getIntent().getBooleanExtra("EXTRA_MODEL_TEST", false);
        this.fullSize = getIntent().getBooleanExtra("test_fullsize", false);
        Logger.debug("CameraAutoTest", "parseIntent, action: " + sAction + ", mbExtraModelTest: " + this.extraModelTest);
        if ("com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_PREVIEW".equals(sAction)) {
            this.sessionType = 0;
            id = Camera2Characteristics.getRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_PREVIEW".equals(sAction)) {
            this.sessionType = 0;
            id = Camera2Characteristics.getSecondRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_PREVIEW".equals(sAction)) {
            this.sessionType = 0;
            id = Camera2Characteristics.getThirdRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.FOURTH_REAR_CAMERA_PREVIEW".equals(sAction)) {
            this.sessionType = 0;
            id = Camera2Characteristics.getFourthRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_PREVIEW".equals(sAction)) {
            this.sessionType = 0;
            id = Camera2Characteristics.getFrontCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_PREVIEW".equals(sAction)) {
            this.sessionType = 0;
            id = Camera2Characteristics.getSecondFrontCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_CAPTURE".equals(sAction)) {
            this.sessionType = 1;
            id = Camera2Characteristics.getRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_CAPTURE".equals(sAction)) {
            this.sessionType = 1;
            id = Camera2Characteristics.getSecondRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_CAPTURE".equals(sAction)) {
            this.sessionType = 1;
            id = Camera2Characteristics.getThirdRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.FOURTH_REAR_CAMERA_CAPTURE".equals(sAction)) {
            this.sessionType = 1;
            id = Camera2Characteristics.getFourthRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_CAPTURE".equals(sAction)) {
            this.sessionType = 1;
            id = Camera2Characteristics.getFrontCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_CAPTURE".equals(sAction)) {
            this.sessionType = 1;
            id = Camera2Characteristics.getSecondFrontCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_RECORD".equals(sAction)) {
            this.sessionType = 2;
            id = Camera2Characteristics.getRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_RECORD".equals(sAction)) {
            this.sessionType = 2;
            id = Camera2Characteristics.getSecondRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_RECORD".equals(sAction)) {
            this.sessionType = 2;
            id = Camera2Characteristics.getThirdRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.FOURTH_REAR_CAMERA_RECORD".equals(sAction)) {
            this.sessionType = 2;
            id = Camera2Characteristics.getFourthRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_RECORD".equals(sAction)) {
            this.sessionType = 2;
            id = Camera2Characteristics.getFrontCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_RECORD".equals(sAction)) {
            this.sessionType = 2;
            id = Camera2Characteristics.getSecondFrontCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.REAR_PORTRAIT_CAMERA_RECORD".equals(sAction)) {
            // Portrait actions take their ids from the dual-camera getters and also set
            // portraitMode.
            this.portraitMode = true;
            this.sessionType = 0;
            id = Camera2Characteristics.getDualRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_PORTRAIT_CAMERA_PREVIEW".equals(sAction)) {
            this.portraitMode = true;
            this.sessionType = 0;
            id = Camera2Characteristics.getSecondDualRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.FRONT_PORTRAIT_CAMERA_PREVIEW".equals(sAction)) {
            this.portraitMode = true;
            this.sessionType = 0;
            id = Camera2Characteristics.getDualFrontCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.REAR_PORTRAIT_MONO1_CAMERA_PREVIEW".equals(sAction)) {
            this.portraitMode = true;
            this.sessionType = 0;
            id = Camera2Characteristics.getDualRearMono1CameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.REAR_PORTRAIT_MONO2_CAMERA_PREVIEW".equals(sAction)) {
            this.portraitMode = true;
            this.sessionType = 0;
            id = Camera2Characteristics.getDualRearMono2CameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.REAR_PORTRAIT_CAMERA_CAPTURE".equals(sAction)) {
            this.portraitMode = true;
            this.sessionType = 1;
            id = Camera2Characteristics.getDualRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_PORTRAIT_CAMERA_CAPTURE".equals(sAction)) {
            this.portraitMode = true;
            this.sessionType = 1;
            id = Camera2Characteristics.getSecondDualRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.FRONT_PORTRAIT_CAMERA_CAPTURE".equals(sAction)) {
            this.portraitMode = true;
            this.sessionType = 1;
            id = Camera2Characteristics.getDualFrontCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.REAR_PORTRAIT_MONO1_CAMERA_CAPTURE".equals(sAction)) {
            this.portraitMode = true;
            this.sessionType = 1;
            id = Camera2Characteristics.getDualRearMono1CameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.REAR_PORTRAIT_MONO2_CAMERA_CAPTURE".equals(sAction)) {
            this.portraitMode = true;
            this.sessionType = 1;
            id = Camera2Characteristics.getDualRearMono2CameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.EXPLORER_CAMERA_BLURRED_SCREEN_DETECT_TEST".equals(sAction)) {
            this.sessionType = 2;
            this.brokenImageDetect = true;
            id = Camera2Characteristics.getRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.FIRST_REAR_CAMERA_MOTOR_FOCUS".equals(sAction)) {
            this.sessionType = 3;
            id = Camera2Characteristics.getRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.FIRST_FRONT_CAMERA_MOTOR_FOCUS".equals(sAction)) {
            this.sessionType = 3;
            id = Camera2Characteristics.getFrontCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_MOTOR_FOCUS".equals(sAction)) {
            this.sessionType = 3;
            id = Camera2Characteristics.getSecondRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_MOTOR_FOCUS".equals(sAction)) {
            this.sessionType = 3;
            id = Camera2Characteristics.getThirdRearCameraId();
        } else if (!"com.oplus.engineercamera.action.CameraAutoTest.FOURTH_REAR_CAMERA_MOTOR_FOCUS".equals(sAction)) {
            return;
        } else {
            this.sessionType = 3;
            id = Camera2Characteristics.getFourthRearCameraId();
        }
        // Reached only by a matched action, so cameraId is never overwritten with an unset value.
        this.cameraId = id;
    }

    /**
     * Logs a HAL error packet; the array needs at least 5 bytes, because 4 or fewer are logged as
     * bad data and skipped.
     */
    public void reportHalException(byte[] bArrData) {
        if (4 >= bArrData.length) {
            Logger.error("CameraAutoTest", "reportHalException, error data, length is: " + bArrData.length);
            return;
        }
        // The leading bytes hold the error code, a null-terminated description follows from index 4.
        int iError = CameraUtil.parseDataByteToInt(bArrData, 0, 3);
        int iLength = 0;
        // Counts the description bytes from index 4 up to the first zero byte or the array end.
        // For a 10-byte array with nonzero bytes 4 to 6 and a zero at 7, iLength is 3 and bytes 4
        // to 6 become the string.
        for (int i = 4; i < bArrData.length && 0 != bArrData[i]; i++) {
            iLength++;
        }
        String sError = new String(bArrData, 4, iLength);
        // A zero byte right at index 4 gives an empty description, which is logged as an error
        // instead of the code.
        if (0 != iLength) {
            Logger.warning("CameraAutoTest", "reportHalException, error code: " + String.format(Locale.ROOT, "0x%x", Integer.valueOf(iError)) + ", error description: " + sError);
        } else {
            Logger.error("CameraAutoTest", "reportHalException, error description is null");
        }
    }

    @Override
    protected void endTest() {
        Logger.debug("CameraAutoTest", "endTest, mSessionType: " + this.sessionType + ", mbBrokenImageDetect: " + this.brokenImageDetect + ", mbBrokenImageDetectResult: " + this.brokenImageDetectResult);
        // handler is null before onInit has run and after onDestroy, and then the cleanup of
        // pending messages and files is skipped.
        if (this.handler != null) {
            int i = this.sessionType;
            // A normal recording run drops pending message 2, stops recording and deletes the
            // videos saved under the aging path prefix. A capture run drops message 1 and deletes
            // the images there.
            if (2 == i && !this.brokenImageDetect) {
                this.handler.removeMessages(2);
                EngineerCameraManager engineerCameraManager = this.cameraController;
                if (engineerCameraManager != null) {
                    engineerCameraManager.stopVideoRecord();
                }
                CameraUtil.deleteVideosByPath(getContentResolver(), "/DCIM/Camera/Eng_Aging_");
            } else if (1 == i) {
                this.handler.removeMessages(1);
                CameraUtil.deleteImagesByPath(getContentResolver(), "/DCIM/Camera/Eng_Aging_");
            }
        }
        CellularReportResult cellularReportResult;
        // Result 3 marks a failed broken-image detection; every other case starts as result 1.
        if (this.brokenImageDetect && !this.brokenImageDetectResult) {
            setResult(3, this.resultIntent);
        } else {
            setResult(1, this.resultIntent);
        }
        // A cellular run always ends with result 3 and carries its report. The later setResult
        // replaces the code chosen above.
        if (this.reportCellular && (cellularReportResult = this.cellularResult) != null) {
            this.resultIntent.putExtra("one_cellular_report_result", cellularReportResult);
            setResult(3, this.resultIntent);
        }
    }

    @Override
    public void onInit(Bundle hardwareParameter) {
        String rfResult;
        super.onInit(hardwareParameter);
        Logger.debug("CameraAutoTest", "onInit");
        this.modelTest = getIntent().getBooleanExtra("model_test", false);
        // System UI is hidden only when the activity is not started from engineer mode.
        if (!CameraUtil.isCallFromEngineerMode(this)) {
            CameraUtil.hideSystemUi(getWindow());
        }
        setContentView(R.layout.camera_engineering_layout);
        this.handler = new WeakMessageHandler(this);
        parseIntent();
        initTextureView();
        // The presence of "sensor_mode", not its value, decides which manager constructor is used.
        // Only this path passes the preview result callback to the manager.
        if (getIntent().hasExtra("sensor_mode")) {
            this.cameraController = new EngineerCameraManager(this, this.textureView, null, null, this.previewCaptureCallback);
            int intExtra = getIntent().getIntExtra("sensor_mode", -1);
            this.sensorMode = intExtra;
            this.notBypass = getIntent().getBooleanExtra("not_bypass", false);
            String sSensorModeInfo = "CameraId: " + this.cameraId + ", SessionType: " + this.sessionType + ", SensorMode: " + intExtra + ", NotBypass: " + this.notBypass;
            this.cellularResult = (CellularReportResult) getIntent().getParcelableExtra("one_cellular_report_result");
            // The run index shown in the tip is current_times plus one, so a missing extra
            // (default 1) shows 2.
            int idx = getIntent().getIntExtra("current_times", 1);
            CellularReportResult cellularReportResult = this.cellularResult;
            if (cellularReportResult != null) {
                cellularReportResult.setCameraId(this.cameraId);
                this.cellularResult.setCameraType(Camera2Characteristics.getCameraTypeName(this.cameraId));
                this.cellularResult.setSensorMode(this.sensorMode);
                int rawTx = this.cellularResult.getMeasurePower();
                // Powers above the failure code are shown as raw numbers; values at or below it
                // are turned into text by RfTxResult.format.
                if (RfTxResult.SET_RF_TX_FAIL.code < rawTx) {
                    rfResult = String.valueOf(rawTx);
                } else {
                    rfResult = RfTxResult.format(rawTx);
                }
                String devInfo = this.cellularResult.getCameraName();
                int bandCount = this.cellularResult.getSensorMode();
                String antennaInfo = AntennaFormatter.format(this.cellularResult.getTech());
                int powerLevel = this.cellularResult.getBand();
                int cellNumber = this.cellularResult.getAntenna();
                String carrierInfo = CarrierFormatter.format(this.cellularResult.getChannelType());
                int maxPower = this.cellularResult.getStartRb();
                int minPower = this.cellularResult.getNumRb();
                int retryCount = this.cellularResult.getDutyCycle();
                int sampleCount = this.cellularResult.getBindWidth();
                // The tip is filled in getter order: camera name, sensor mode, formatted tech,
                // band, antenna, formatted channel type, RF result, start RB, RB count, duty
                // cycle, bind width and run index.
                sSensorModeInfo = getString(R.string.anti_interference_tips, devInfo, Integer.valueOf(bandCount), antennaInfo, Integer.valueOf(powerLevel), Integer.valueOf(cellNumber), carrierInfo, rfResult, Integer.valueOf(maxPower), Integer.valueOf(minPower), Integer.valueOf(retryCount), Integer.valueOf(sampleCount), Integer.valueOf(idx + 1));
                this.resultIntent.putExtra("one_cellular_report_result", this.cellularResult);
            }
            this.wifiResult = (WifiReportResult) getIntent().getParcelableExtra("one_wifi_report_result");
            WifiReportResult wifiReportResult = this.wifiResult;
            // If both reports are present, the Wi-Fi text replaces the cellular text, but both
            // reports are still put into resultIntent.
            if (wifiReportResult != null) {
                wifiReportResult.setCameraId(this.cameraId);
                this.wifiResult.setCameraType(Camera2Characteristics.getCameraTypeName(this.cameraId));
                this.wifiResult.setSensorMode(this.sensorMode);
                sSensorModeInfo = getString(R.string.wifi_network_interference_tips, this.wifiResult.getCameraName(), Integer.valueOf(this.wifiResult.getChannel()), Integer.valueOf(this.wifiResult.getPower()), Integer.valueOf(this.wifiResult.getSensorMode()), Integer.valueOf(idx + 1));
                this.resultIntent.putExtra("one_wifi_report_result", this.wifiResult);
            }
            TextView sensorModeView = new TextView(this);
            View cover = new View(this);
            FrameLayout cameraLayout = findViewById(R.id.camera_layout_id);
            String sItemKey = getIntent().getStringExtra("camera_aging_test_name");
            // In high-temperature aging of the explorer item, with the config flag on, a black
            // view covers the preview. It is added before the text, so the text stays visible on
            // top.
            if ("hightempaging".equals(CameraUtil.getEngineeringType()) && "explorer_camera_aging".equals(sItemKey) && CameraConfig.getBoolean("com.oplus.engineercamera.configure.explorer.in.high.temp.aging.no.preview")) {
                cover.setBackgroundColor(Color.BLACK);
                cameraLayout.addView(cover);
                Logger.debug("CameraAutoTest", "onInit, engineerType is hightempaging, do not preview:");
            }
            CameraUtil.addTextToLayout(cameraLayout, sSensorModeInfo, sensorModeView, 17, 18.0f, -65536);
            // A sensor mode of -1 selects one operation mode, and the not-bypass flag selects
            // another. Any other sensor mode without that flag keeps the manager's default.
            if (-1 == this.sensorMode) {
                this.cameraController.setOperationMode(1073778695);
            } else if (this.notBypass) {
                this.cameraController.setOperationMode(1073741824);
            }
            Logger.debug("CameraAutoTest", "onInit, mSensorMode: " + this.sensorMode + ", mbNotBypass: " + this.notBypass);
        } else {
            this.cameraController = new EngineerCameraManager(this, this.textureView);
        }
        this.cameraController.setCameraEventListener(this.cameraStateListener);
        this.cameraController.setVideoErrorListener(this.recorderErrorListener);
        this.cameraController.setCaptureCallback(this.captureCallback);
        int i = this.sessionType;
        // Capture and record sessions enable aux on the manager; preview and motor focus do not.
        if (1 == i || 2 == i) {
            this.cameraController.setAuxEnabled(true);
        }
        // Broken-image detection fixes both the preview and video sizes at 1920 by 1080.
        if (this.brokenImageDetect) {
            this.cameraController.setPreviewSize(new Size(1920, 1080));
            this.cameraController.setVideoSize(new Size(1920, 1080));
        }
        // The camera type is looked up from the final camera id, so for an unknown action it is
        // looked up for "-1". It goes into the result with the session type.
        this.cameraType = Camera2Characteristics.getCameraTypeById(String.valueOf(this.cameraId));
        this.resultIntent.putExtra("session_type", this.sessionType);
        this.resultIntent.putExtra("camera_type", this.cameraType);
    }

    /**
     * Nothing extra is run once setup completes.
     */
    @Override
    protected void onSetupComplete() {
    }

    @Override
    public void onBackPressed() {
        // endTest sets result 1 or 3 first; the call to setResult with 4 below replaces that code
        // but keeps the extras endTest added.
        endTest();
        setResult(4, this.resultIntent);
        finishAndRemoveTask();
    }

    @Override
    protected void onDestroy() {
        Logger.debug("CameraAutoTest", "onDestroy");
        // Queued handler messages are dropped first, so none of them runs after the manager below
        // is released. Each field is nulled so later calls in this class see nothing to clean up.
        WeakMessageHandler weakMessageHandler = this.handler;
        if (weakMessageHandler != null) {
            weakMessageHandler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        EngineerCameraManager engineerCameraManager = this.cameraController;
        if (engineerCameraManager != null) {
            engineerCameraManager.release();
            this.cameraController = null;
        }
        ItemStatusChecker itemStatusChecker = this.testFlow;
        if (itemStatusChecker != null) {
            itemStatusChecker.release();
            this.testFlow = null;
        }
        WarningMessageFloatView warningMessageFloatView = this.resourceHolder;
        if (warningMessageFloatView != null) {
            warningMessageFloatView.hide();
            this.resourceHolder = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.debug("CameraAutoTest", "onPause");
        ItemStatusChecker itemStatusChecker = this.testFlow;
        if (itemStatusChecker != null) {
            // The item status is set to 3 both here and in onResume.
            itemStatusChecker.setStatus(3);
        }
        // endTest runs before the manager is paused, so a running recording is stopped while the
        // camera is still active.
        endTest();
        BreathLampController breathLampController = this.sensorListener;
        if (breathLampController != null) {
            breathLampController.setBreathingLampState(false);
        }
        EngineerCameraManager engineerCameraManager = this.cameraController;
        if (engineerCameraManager != null) {
            engineerCameraManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.debug("CameraAutoTest", "onResume");
        ItemStatusChecker itemStatusChecker = this.testFlow;
        if (itemStatusChecker != null) {
            itemStatusChecker.setStatus(3);
        }
        EngineerCameraManager engineerCameraManager = this.cameraController;
        if (engineerCameraManager != null) {
            // Preview and capture share camera mode 1 and recording uses mode 2. Motor focus and
            // unmatched actions leave the mode unchanged.
            int i = this.sessionType;
            if (1 == i || 0 == i) {
                engineerCameraManager.setCameraMode(1);
            } else if (2 == i) {
                engineerCameraManager.setCameraMode(2);
            }
            int id = this.cameraId;
            // The breath lamp controller is created only when this camera id matches the id found
            // for type 19, and a new one is made on each such resume.
            int iFindCameraIdByType = Camera2Characteristics.findCameraIdByType(19);
            if (id == iFindCameraIdByType) {
                this.sensorListener = new BreathLampController(this);
            }
            // The camera id must be set before resume so the manager opens the camera parseIntent
            // chose.
            this.cameraController.setCameraId(Integer.toString(this.cameraId));
            this.cameraController.resume();
        }
        super.onResume();
    }
}
