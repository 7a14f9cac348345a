/*
 * Activity that runs the PDAF calibration check. It shows a camera preview through an
 * EngineerCameraManager, lets CalibrationCaptureCallback set pdafPassed from capture results, and
 * lets ResultHandler paint the verdict. It saves that verdict each time it is paused. The manager
 * is built in onCreate with the capture callback and the lifecycle listener, then resumed, paused
 * and released along with the activity. The package-private fields are read and written by those
 * helper classes.
 */
package com.oplus.engineercamera.pdaftest;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureResult;
import android.os.Bundle;
import android.os.Handler;
import android.view.TextureView;
import android.widget.TextView;

import com.oplus.engineercamera.R;

import java.util.List;

import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.util2.CameraUtil;
import app.type.TestItem;

public class CameraPdafCalibrationTest extends Activity {
    private TextureView previewView = null;
    private EngineerCameraManager cameraController = null;
    TextView resultText = null;
    boolean pdafPassed = false;
    /**
     * Key list of the first capture result; null until one arrives, which tells the capture
     * callback to run its one-time key check.
     */
    List resultKeys = null;
    /**
     * Calibration-valid key found in that list; it stays null when the key is missing, and then no
     * result can set a pass.
     */
    CaptureResult.Key pdafResultKey = null;
    /**
     * Created while the activity is constructed, so the no-argument Handler binds to that thread's
     * looper.
     */
    Handler handler = new ResultHandler(this);
    private CameraCaptureSession.CaptureCallback captureCallback = new CalibrationCaptureCallback(this);
    private CaptureCallback cameraCallback = new CalibrationCameraCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_laser_focus_after_sale_test);
        previewView = (TextureView) findViewById(R.id.camera_preview);
        resultText = (TextView) findViewById(R.id.tv_result);
        resultText.setTextSize(24);

        cameraController = new EngineerCameraManager(this
                , previewView
                , null
                , null
                , captureCallback);
        cameraController.setCameraEventListener(cameraCallback);
    }

    @Override
    protected void onDestroy() {
        // The field is cleared after release so a second onDestroy path cannot release the manager
        // twice.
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
        // The verdict is saved on every pause, so leaving before a passing frame records a
        // failure, and a later pause overwrites an earlier save.
        TestItem item;
        int result ;

        // result code: 1 = passed, 3 = failed
        if (pdafPassed) {
            item = TestItem.CAMERA_PDAF_CALIBRATE_TEST;
            result = 1;
        } else {
            item = TestItem.CAMERA_PDAF_CALIBRATE_TEST;
            result = 3;
        }
        CameraUtil.saveSingleItemTestResultA(getIntent(), item, result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraController != null) {
            cameraController.resume();
        }
    }
}
