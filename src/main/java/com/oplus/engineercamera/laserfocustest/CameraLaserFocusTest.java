/*
 * Activity for the factory laser focus calibration and verification flow. It shows a camera
 * preview with LaserCaptureCallback and LaserCameraListener attached, wires six buttons to click
 * listeners built with this activity, and lets external broadcasts press those buttons through
 * handleBroadcast. The package-private done flags, step counters and measured values are the state
 * those helpers share, and onPause turns four of the done flags into the saved test result.
 * saveCalibration writes the xtalk and offset values to an XML file named by the device serial
 * number, and setMode writes the focus mode vendor tag into the preview request.
 */
package com.oplus.engineercamera.laserfocustest;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.utils.ExternFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

import app.camera.EngineerCameraManager;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.util2.CameraUtil;
import app.type.TestItem;
import app.log.Logger;

public class CameraLaserFocusTest extends Activity {
    private static final String TAG = "CameraLaserFocusTest";
    private TextureView previewView = null;
    private EngineerCameraManager cameraController = null;
    TextView resultView = null;
    TextView reminderView = null;
    String xtalkText = "";
    String offsetText = "";
    String verifyText = "";
    Button openButton = null;
    private Button xtalkCalibrationButton = null;
    private Button offsetCalibrationButton = null;
    private Button tofNearVerifyButton = null;
    private Button tofFarVerifyButton = null;
    float xtalkValue = 0f;
    int calibrationStep = 0;
    int verifyStep = 0;
    int verificationOffset = 0;
    private Button closeButton = null;
    private LaserReceiver mmiReceiver = null;
    /**
     * onPause combines the four done flags below openDone into the saved result; openDone itself
     * takes no part.
     */
    boolean openDone = false;
    boolean xtalkDone = false;
    boolean offsetDone = false;
    boolean verifyNearDone = false;
    boolean verifyFarDone = false;
    List requestKeyList = null;
    List resultKeyList = null;
    CaptureResult.Key modeResultKey = null;
    CaptureResult.Key stateResultKey = null;
    CaptureResult.Key distanceResultKey = null;
    CaptureResult.Key xtalkResultKey = null;
    CaptureResult.Key offsetResultKey = null;
    CaptureRequest.Key modeKey = null;
    public static int defaultMode = -1;
    boolean laserSupported = false;
    Handler handler = new LaserTestHandler(this);
    private CameraCaptureSession.CaptureCallback mCaptureCallback = new LaserCaptureCallback(this);
    private CaptureCallback mSessionListener = new LaserCameraListener(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_laser_focus_test);
        // The folder that saveCalibration writes into is created here if it is absent; the mkdirs
        // result is not checked.
        File calibrationDirectory = new File("/sdcard/laser_focus_calibration/");
        if (!calibrationDirectory.exists()) {
            calibrationDirectory.mkdirs();
        }
        // This is read before initViews because it decides the button layout there.
        laserSupported = CameraConfig.getBoolean("com.oplus.engineercamera.configure.new.laser.focus.support");
        initViews();
    }

    private void initViews() {
        previewView = findViewById(R.id.camera_preview);
        resultView = (TextView) findViewById(R.id.tv_result);
        reminderView = (TextView) findViewById(R.id.result_reminder);
        // The operation mode and event listener are set right after construction, before onResume
        // first resumes the controller.
        cameraController = new EngineerCameraManager(this, previewView, null, null, mCaptureCallback);
        cameraController.setOperationMode(36868);
        cameraController.setCameraEventListener(mSessionListener);
        openButton = (Button) findViewById(R.id.camera_laser_focus_open);
        xtalkCalibrationButton = (Button) findViewById(R.id.camera_laser_focus_xtalk_calibration);
        offsetCalibrationButton = (Button) findViewById(R.id.camera_laser_focus_offset_calbiration);
        tofNearVerifyButton = (Button) findViewById(R.id.camera_focus_tof_near_verification);
        tofFarVerifyButton = (Button) findViewById(R.id.camera_focus_tof_far_verification);
        closeButton = (Button) findViewById(R.id.camera_laser_focus_close);
        // With the new laser path, the offset calibration button is hidden and disabled, and the
        // open and xtalk buttons get new labels; onPause then treats the offset step as done.
        if (laserSupported) {
            offsetCalibrationButton.setVisibility(View.GONE);
            offsetCalibrationButton.setEnabled(false);
            openButton.setText(R.string.camera_new_laser_focus_calibration);
            xtalkCalibrationButton.setText(getString(R.string.camera_new_laser_focus_xtalk_test));
        }
        // Each click listener is constructed with this activity, in the same way as the capture
        // callback and the event listener.
        openButton.setOnClickListener(new OpenClickListener(this));

        xtalkCalibrationButton.setOnClickListener(new CloseClickListener(this));

        offsetCalibrationButton.setOnClickListener(new OffsetClickListener(this));

        tofFarVerifyButton.setOnClickListener(new FarDistanceClickListener(this));

        tofNearVerifyButton.setOnClickListener(new NearDistanceClickListener(this));

        closeButton.setOnClickListener(new ResultClickListener(this));
    }

    @Override
    protected void onDestroy() {
        // The null checks here and in onPause and onResume guard against a controller that has
        // already been released and cleared.
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraController != null) {
            cameraController.pause();
        }
        unregisterMmiReceiver();
        // The hidden offset step cannot run, so forcing its flag leaves xtalk and the two
        // verifications to decide the result.
        if (laserSupported) {
            offsetDone = true; // not used, so ignore it.
        }
        // 1 when every step passed, otherwise 3
        int testResult = (xtalkDone && offsetDone && verifyNearDone && verifyFarDone)
                ? 1
                : 3;
        // This runs on every pause, so leaving the screen before all steps finish records 3.
        CameraUtil.saveSingleItemTestResultA(getIntent(), TestItem.CAMERA_LASER_FOCUS_TEST, testResult);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMmiReceiver();
        if (cameraController != null) {
            cameraController.resume();
        }
    }

    /**
     * Maps each broadcast action to a click on one button, so a driven run goes through the same
     * listeners as a tap: VERIFICATION_OFFSET presses the far button and VERIFICATION_XTALK the
     * near one. A null or unlisted action matches no branch and is only logged.
     */
    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        Logger.info(TAG, "handleBroadcast, action: " + action);
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.LASER_FOCUS_CALIBRATION_XTALK")) {
            xtalkCalibrationButton.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.LASER_FOCUS_CALIBRATION_OFFSET")) {
            offsetCalibrationButton.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.LASER_FOCUS_VERIFICATION_OFFSET")) {
            tofFarVerifyButton.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.LASER_FOCUS_VERIFICATION_XTALK")) {
            tofNearVerifyButton.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            // EXIT presses the close button first and then finishes; finishing leads to onPause,
            // which saves the result.
            closeButton.performClick();
            finish();
        }
    }

    private void registerMmiReceiver() {
        Logger.info(TAG, "registerMmiReceiver");
        // The five actions registered here are exactly the ones handleBroadcast branches on; a new
        // receiver is built on every resume and dropped on pause.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.engineercamera.action.LASER_FOCUS_CALIBRATION_XTALK");
        intentFilter.addAction("com.oplus.engineercamera.action.LASER_FOCUS_CALIBRATION_OFFSET");
        intentFilter.addAction("com.oplus.engineercamera.action.LASER_FOCUS_VERIFICATION_OFFSET");
        intentFilter.addAction("com.oplus.engineercamera.action.LASER_FOCUS_VERIFICATION_XTALK");
        intentFilter.addAction("com.oplus.engineercamera.action.EXIT");
        mmiReceiver = new LaserReceiver(this);
        registerReceiver(mmiReceiver, intentFilter);
    }

    public void unregisterMmiReceiver() {
        Logger.info(TAG, "unregisterMmiRegister");
        if (mmiReceiver != null) {
            // Clearing the field after unregistering makes a repeated call do nothing.
            unregisterReceiver(mmiReceiver);
            mmiReceiver = null;
        }
    }

    public void saveCalibration() {
        try {
            // One file per device: the name is the serial number plus .xml, inside the folder
            // created in onCreate.
            File calibrationFile = new File("/sdcard/laser_focus_calibration/" + ExternFunction.getSerialNo() + ".xml");
            if (!calibrationFile.exists()) {
                // A failed create is only logged; the FileOutputStream below then either opens the
                // file or throws into the outer catch.
                try {
                    calibrationFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Opening the stream truncates an existing file, so each save replaces the previous
            // contents.
            FileOutputStream fos = new FileOutputStream(calibrationFile);
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(fos, StandardCharsets.UTF_8.toString());
            // Passing Boolean.TRUE marks the document as standalone in the XML declaration.
            xmlSerializer.startDocument(StandardCharsets.UTF_8.toString(), Boolean.TRUE);
            // Layout: a Distances root with three Distance children, ids 0, 1 and 2, holding
            // xtalkCalibration, offsetVerification and xtalkVerification. Values are turned into
            // text by string concatenation, so an xtalkValue of 12.5f becomes 12.5 and a
            // verificationOffset of 3 becomes 3.
            xmlSerializer.startTag(null, "Distances");
            xmlSerializer.startTag(null, "Distance");
            xmlSerializer.attribute(null, "id", "0");
            xmlSerializer.startTag(null, "xtalkCalibration");
            xmlSerializer.text("" + xtalkValue);
            xmlSerializer.endTag(null, "xtalkCalibration");
            xmlSerializer.endTag(null, "Distance");
            xmlSerializer.startTag(null, "Distance");
            xmlSerializer.attribute(null, "id", "1");
            xmlSerializer.startTag(null, "offsetVerification");
            xmlSerializer.text("" + verificationOffset);
            xmlSerializer.endTag(null, "offsetVerification");
            xmlSerializer.endTag(null, "Distance");
            xmlSerializer.startTag(null, "Distance");
            xmlSerializer.attribute(null, "id", "2");
            xmlSerializer.startTag(null, "xtalkVerification");
            xmlSerializer.text("" + verificationOffset);
            xmlSerializer.endTag(null, "xtalkVerification");
            xmlSerializer.endTag(null, "Distance");
            xmlSerializer.endTag(null, "Distances");
            xmlSerializer.endDocument();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMode(int mode) {
        Logger.debug(TAG, "setMode, mode: " + mode);
        CaptureRequest.Builder builder = cameraController.getPreviewRequestBuilder();
        final String tagModeKey = "com.oplus.engineercamera.focus.tof.mode";
        // The key is resolved on each call from a freshly built request; without the tag nothing
        // is set, but the preview is still refreshed.
        modeKey = EngineerCameraMetaData.findAnyCaptureRequest(builder.build().getKeys(), tagModeKey);
        if (null != modeKey) {
            try {
                builder.set(modeKey, new int[]{mode});
                Logger.debug(TAG, "setMode, realValue: " + ((int[]) builder.get(modeKey))[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cameraController.updatePreview();
    }
}
