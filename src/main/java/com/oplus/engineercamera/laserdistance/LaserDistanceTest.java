/*
 * Activity that runs a two-step laser distance test, at 100 mm and 600 mm, over a camera preview.
 * onCreate reads the test-mode extras, builds the preview view, and then builds the camera manager
 * that draws into it. The capture callback and capture listener it wires in share this object's
 * key and result fields. A tap or matching broadcast sets distanceCode and posts a start message,
 * and the handler then triggers a capture. The callback posts the outcome back, and the handler
 * updates the labels and the saved result.
 */
package com.oplus.engineercamera.laserdistance;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Bundle;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.log.Logger;
import app.util2.CameraUtil;

public class LaserDistanceTest extends Activity implements View.OnClickListener {

    public static final String LASER_DISTANCE_ONE_HUANDRED_MM
            = "com.oplus.engineercamera.action.LASER_DISTANCE_ONE_HUANDRED_MM";
    public static final String LASER_DISTANCE_SIX_HUANDRED_MM
            = "com.oplus.engineercamera.action.LASER_DISTANCE_SIX_HUANDRED_MM";
    static final int ONE_HUANDRED_MM = 18;
    static final int SIX_HUANDRED_MM = 19;

    /**
     * Static, so it outlives any one activity instance: -1 at class load, 0 when either test
     * starts, and 1 once any test passes.
     */
    public static int sTestPass = -1;

    /**
     * Value written into the mode tag: -1 until the first press, then 18 for 100 mm or 19 for 600
     * mm.
     */
    int distanceCode = -1;
    /**
     * -1 means no result yet, 1 pass and 0 fail; the handler saves the combined failure only when
     * both are 0.
     */
    int oneHundredPassed = -1;
    int sixHundredPassed = -1;

    boolean modelTest = false;
    boolean mmiTest = false;
    boolean laserAutoTest = false;
    /**
     * Set by the capture callback so the automatic test is posted at most once per activity
     * instance.
     */
    boolean autoTestStarted = false;
    boolean oneHundredDone = false;
    boolean sixHundredDone = false;

    TextView oneHundredResultView = null;
    TextView sixHundredResultView = null;

    private TextureView previewView = null;
    Button oneHundredButton = null;
    Button sixHundredButton = null;

    private LaserDistanceMmiReceiver mmiReceiver = null;
    private EngineerCameraManager laserController = null;

    /**
     * Stay null until the first completed capture; while either is null, the capture callback
     * repeats its vendor-tag lookup.
     */
    List resultKeys = null;
    List requestKeys = null;

    CaptureResult.Key distance100Key = null;
    CaptureResult.Key distance600Key = null;
    CaptureRequest.Key modeKey = null;

    /**
     * The no-argument Handler constructor binds to the looper of the thread constructing this
     * activity, where all result handling then runs.
     */
    Handler handler = new LaserDistanceTestHandler(this);

    private CameraCaptureSession.CaptureCallback captureCallback
            = new LaserDistanceCaptureCallback(this);

    private CaptureCallback captureListener
            = new LaserDistanceCaptureListener(this);

    private void initPreview() {
        this.previewView = new EngineerCameraTextureView(this);
        FrameLayout layout = (FrameLayout) this.findViewById(R.id.preview_layout_id);
        ((EngineerCameraTextureView) this.previewView).setPreviewType(2);
        ((EngineerCameraTextureView) this.previewView).setFoldingType(CameraUtil.getFoldingType());
        layout.addView(this.previewView);
    }

    private void initViews() {
        this.oneHundredButton = (Button) this.findViewById(R.id.camera_laser_one_hundred);
        this.sixHundredButton = (Button) this.findViewById(R.id.camera_laser_six_hundred);

        this.oneHundredResultView = (TextView) findViewById(R.id.one_hundred_result);
        this.sixHundredResultView = (TextView) findViewById(R.id.six_hundred_result);

        this.oneHundredButton.setOnClickListener(this);
        this.sixHundredButton.setOnClickListener(this);

        // previewView must already exist here, which is why onCreate calls initPreview before
        // initViews.
        this.laserController = new EngineerCameraManager(this, this.previewView,
                null, null, this.captureCallback);

        this.laserController.setCameraEventListener(this.captureListener);
    }

    private void registerMmiReceiver() {
        Logger.info("LaserDistanceTest", "registerMmiReceiver");

        IntentFilter filter = new IntentFilter();
        filter.addAction(LASER_DISTANCE_ONE_HUANDRED_MM);
        filter.addAction(LASER_DISTANCE_SIX_HUANDRED_MM);

        this.mmiReceiver = new LaserDistanceMmiReceiver(this);
        registerReceiver(this.mmiReceiver, filter);
    }

    public void startCapture() {
        this.laserController.takePicture(CameraUtil.getNewJpegPath());
    }

    /**
     * The null check and reset let this run more than once, since unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    public void unregisterMmiReceiver() {
        Logger.info("LaserDistanceTest", "unregisterMmiRegister");
        if (null != this.mmiReceiver) {
            unregisterReceiver(this.mmiReceiver);
            this.mmiReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_laser_one_hundred:
                // The other button is disabled until this test's result message arrives and the
                // handler re-enables it. The Done flag is cleared so an earlier pass does not
                // count toward the combined pass.
                sTestPass = 0;
                this.distanceCode = ONE_HUANDRED_MM;
                this.handler.sendEmptyMessage(LaserDistanceTestHandler.ONE_HUANDRED);
                this.sixHundredButton.setEnabled(false);
                this.oneHundredDone = false;
                break;

            case R.id.camera_laser_six_hundred:
                sTestPass = 0;
                this.distanceCode = SIX_HUANDRED_MM;
                this.handler.sendEmptyMessage(LaserDistanceTestHandler.SIX_HUANDRED);
                this.oneHundredButton.setEnabled(false);
                this.sixHundredDone = false;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_laser_distance_activity);
        Intent intent = getIntent();
        this.modelTest = intent.getBooleanExtra("model_test", false);
        this.mmiTest = intent.getBooleanExtra("mmi_test", false);
        this.laserAutoTest = intent.getBooleanExtra("laser_auto_test", false);

        Camera2Characteristics.initialize(this);

        initPreview();
        initViews();
        Logger.info("LaserDistanceTest", "onCreate, mbLaserAutoTest: " + this.laserAutoTest);
    }

    @Override
    protected void onDestroy() {
        if (null != this.laserController) {
            this.laserController.release();
            this.laserController = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (null != this.laserController) {
            this.laserController.pause();
        }
        super.onPause();
        unregisterMmiReceiver();
    }

    @Override
    protected void onResume() {
        if (null != this.laserController) {
            this.laserController.resume();
        }
        super.onResume();
        // Registered on resume and removed on pause, so broadcasts click buttons only while the
        // activity is in the foreground.
        registerMmiReceiver();
    }
}
