/*
 * Runs a front-camera flash check: the camera is opened in YUV_420_888 with torch flash, one frame
 * is captured and judged by native code, and the verdict is shown. A capture starts either when
 * the shutter countdown ends or when a FRONT_FLASH_CALCULATION broadcast arrives. Helper classes
 * in this package share the package-visible fields camera, resultText, resultMessage,
 * countdownSeconds and uiHandler, plus the static testResult. The receiver and camera follow the
 * lifecycle: both start in onResume, pause or unregister in onPause, and the camera is released in
 * onDestroy.
 */
package com.oplus.engineercamera.frontflashtest;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import java.io.File;

import app.camera.CaptureAvailableListener;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.util2.CameraUtil;
import app.log.Logger;

public class CameraFrontFlashTest extends Activity implements View.OnClickListener {
    private static final String TAG = "CameraFrontFlashTest";
    /**
     * -1 means no verdict yet (reset on each shutter press), 1 means the native check passed and 0
     * means it failed.
     */
    public static int testResult = -1;
    private TextureView previewView = null;
    EngineerCameraManager camera = null;
    TextView resultText = null;
    /**
     * Written by the image callback and shown only once UiHandler handles message 0.
     */
    String resultMessage = null;
    private ImageButton shutterButton = null;
    private MmiReceiver mmiReceiver = null;
    private boolean modelTest = false;
    /**
     * Last whole-second count shown by the countdown, so the text changes only when that count
     * changes.
     */
    long countdownSeconds = 0;

    /**
     * UiHandler calls the no-argument Handler constructor, so it binds to the looper of the thread
     * building the activity, which is the main thread.
     */
    Handler uiHandler = new UiHandler(this);

    @Override
    public void onClick(View view) {
        Log.i(TAG, "onClick");
        int select;
        // The codes map as pass to 1, reset to 2 and fail to 3, and become the activity result;
        // other ids return without finishing.
        switch (view.getId()) {
            case R.id.pass:
                select = 1;
                break;
            case R.id.reset:
                select = 2;
                break;
            case R.id.fail:
                select = 3;
                break;
            default:
                return;
        }
        setResult(select);
        finish();
    }

    /**
     * Must run before the camera manager is built, because that constructor receives previewView.
     */
    private void setupPreview() {
        this.previewView = new EngineerCameraTextureView(this);
        FrameLayout preview = findViewById(R.id.camera_preview_layout);
        ((EngineerCameraTextureView) this.previewView).setPreviewType(2);
        ((EngineerCameraTextureView) this.previewView).setFoldingType(CameraUtil.getFoldingType());
        preview.addView(this.previewView);
    }

    /**
     * Returns a new array holding a and then b; for example 4 bytes plus 2 bytes gives 6, with b
     * starting at index 4.
     */
    public static byte[] concatBytes(byte[] a, byte[] b) {
        byte[] dest = new byte[(a.length + b.length)];
        System.arraycopy(a, 0, dest, 0, a.length);
        System.arraycopy(b, 0, dest, a.length, b.length);
        return dest;
    }

    /**
     * Field initializers run before onCreate, so these listeners already exist when onCreate hands
     * them to the camera manager.
     */
    private CaptureCallback cameraListener = new CameraStateListener(this);
    private CaptureAvailableListener imageListener = new ImageCaptureListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_front_flash_test);

        // The directory receives the YUV dump and the picture, and is handed to the native check
        // as its working folder.
        File dir = new File("sdcard/camera_front_flash/");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        setupPreview();

        resultText = findViewById(R.id.tv_result);

        // captureCallback is declared at the end of the class, but every field initializer has
        // already run before onCreate, so it is non-null here.
        camera = new EngineerCameraManager(this, previewView, null, null, captureCallback);

        camera.setCameraEventListener(cameraListener);
        // YUV_420_888 gives ImageCaptureListener separate luma and chroma planes to copy.
        camera.setImageFormat(ImageFormat.YUV_420_888);
        camera.setStateListener(imageListener);

        shutterButton = findViewById(R.id.camera_shutter_btn);
        shutterButton.setOnClickListener(new ShutterClickListener(this));

        // In model test the capture comes from the broadcast, so the shutter is hidden and
        // pass/reset/fail are shown; otherwise those judgement buttons are hidden.
        modelTest = this.getIntent().getBooleanExtra("model_test", false);
        if (modelTest) {
            shutterButton.setVisibility(View.GONE);
            bindJudgeButtons();
        } else {
            RelativeLayout judgetmentButtonLayout = findViewById(R.id.judgetment_layout);
            judgetmentButtonLayout.setVisibility(View.GONE);
        }
    }

    private void registerMmiReceiver() {
        Logger.info(TAG, "registerMmiReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.engineercamera.action.FRONT_FLASH_CALCULATION");
        filter.addAction("com.oplus.engineercamera.action.EXIT");
        mmiReceiver = new MmiReceiver(this);
        registerReceiver(mmiReceiver, filter);
    }

    /**
     * FRONT_FLASH_CALCULATION captures at once with no countdown; EXIT closes the activity; any
     * other action does nothing.
     */
    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        Logger.info(TAG, "handleBroadcast, action: " + action);

        if (TextUtils.equals(action, "com.oplus.engineercamera.action.FRONT_FLASH_CALCULATION")) {
            camera.takePicture("sdcard/camera_front_flash/front_flash_picture.bmp");

        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            finish();
        }
    }

    /**
     * The null check makes a second call harmless, and clearing the field lets onResume register a
     * fresh receiver.
     */
    public void unregisterMmiReceiver() {
        Logger.info(TAG, "unregisterMmiRegister");
        if (mmiReceiver != null) {
            unregisterReceiver(mmiReceiver);
            mmiReceiver = null;
        }
    }

    private void bindJudgeButtons() {
        ((Button) findViewById(R.id.pass)).setOnClickListener(this);
        ((Button) findViewById(R.id.reset)).setOnClickListener(this);
        ((Button) findViewById(R.id.fail)).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Nulling the field makes a countdown that finishes later skip its capture.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMmiReceiver();
        if (camera != null) {
            // The front-facing constant becomes the id string; ImageCaptureListener later parses
            // that id back into an int for the native call.
            camera.setCameraId(String.valueOf(Camera.CameraInfo.CAMERA_FACING_FRONT));
            camera.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Pausing before unregistering means broadcasts received while paused no longer reach
            // a paused camera.
            camera.pause();
        }
        unregisterMmiReceiver();
    }

    private CameraCaptureSession.CaptureCallback captureCallback = new CaptureCallbackImpl(this);

}
