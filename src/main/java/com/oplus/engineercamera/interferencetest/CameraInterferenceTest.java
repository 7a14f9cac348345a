/*
 * Runs a video recording test on the front or rear camera, chosen by the intent action, with a
 * live preview on a TextureView. onCreate builds an EngineerCameraManager with the preview, the
 * capture callback and an event listener, sets mode 2, picks the camera id and resumes the camera.
 * VideoButtonClickListener starts or stops recording and calls addOverlayView and
 * removeOverlayView, which share overlayView and windowManager. onDestroy stops recording, pauses
 * the camera and removes any overlay still shown.
 */
package com.oplus.engineercamera.interferencetest;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Bundle;
import android.view.Gravity;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oplus.engineercamera.R;

import app.camera.Camera2Characteristics;

import app.camera.CaptureCallback;

import app.camera.EngineerCameraManager;

import app.log.Logger;

import app.camera.ui.RecordTimeView;

public class CameraInterferenceTest extends Activity {

    private TextureView previewView = null;
    /**
     * Package-visible so the video button listener can read the controller's state and start or
     * stop recording.
     */
    EngineerCameraManager cameraController = null;
    /**
     * resultText and resultMessage are read by InterferenceHandler, which copies the message into
     * the text view on message 0.
     */
    TextView resultText = null;
    String resultMessage = null;

    private ImageButton videoButton = null;
    private WindowManager.LayoutParams overlayParams = null;
    private WindowManager windowManager = null;
    /**
     * Non-null only while the overlay was added without an exception; the video button and
     * onDestroy both test it before calling start or stop.
     */
    RecordTimeView overlayView = null;
    /**
     * Default id, replaced in onCreate by the id found for the chosen camera type.
     */
    private String cameraId = "0";

    public CameraInterferenceTest() {
        super();
        new InterferenceHandler(this);
    }

    // Floating view shown while recording; tapping it brings this test back to the front.
    public void addOverlayView() {
        overlayView = new RecordTimeView(this);
        overlayView.setOnClickListener(new AddViewClickListener(this));
        overlayParams = new WindowManager.LayoutParams();
        overlayParams.format = PixelFormat.RGBA_8888;
        overlayParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        overlayParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        overlayParams.gravity = Gravity.CENTER;
        // TYPE_APPLICATION_OVERLAY places the view above other apps' windows; the flags keep it
        // from taking focus and let touches outside it reach the windows below.
        overlayParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        try {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.addView(overlayView, overlayParams);
            }
            overlayView.setSystemUiVisibility(23073538);
        } catch (Exception e) {
            Logger.e("CameraInterferenceTest", "addView failed!", e);
            // Clearing the field on any failure is how callers learn the overlay is not shown.
            overlayView = null;
        }
    }

    public void removeOverlayView() {
        Logger.d("CameraInterferenceTest", "removeView");
        if (overlayView != null) {
            try {
                overlayView.removeAllViews();
                // Only a view attached to a window is removed from the window manager; the field
                // is cleared afterwards unless an exception is thrown first.
                if (overlayView.isAttachedToWindow()) {
                    windowManager.removeView(overlayView);
                }
                overlayView = null;
            } catch (Exception e) {
                Logger.e("CameraInterferenceTest", "removeView failed!", e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("CameraInterferenceTest", "onCreate");

        setContentView(R.layout.camera_interference_test);
        previewView = (TextureView) findViewById(R.id.camera_preview);
        resultText = (TextView) findViewById(R.id.tv_result);
        cameraController = new EngineerCameraManager(this, previewView, null, null, captureCallback);
        cameraController.setCameraEventListener(cameraListener);
        cameraController.setCameraMode(2);
        videoButton = (ImageButton) findViewById(R.id.camera_interference_video_btn);
        videoButton.setOnClickListener(new VideoButtonClickListener(this));

        if (cameraController != null) {
            if ("com.oplus.engineercamera.action.CameraInterferenceTest.FRONT_CAMERA"
                    .equals(getIntent().getAction())) {
                // findCameraIdByType gets 1 for the front-camera action and 0 otherwise, and its
                // result becomes the string id handed to the controller.
                cameraId = String.valueOf(Camera2Characteristics.findCameraIdByType(1));
                getActionBar().setTitle(R.string.camera_front_interference_video_test);
            } else {
                cameraId = String.valueOf(Camera2Characteristics.findCameraIdByType(0));
                getActionBar().setTitle(R.string.camera_rear_interference_video_test);
            }
            cameraController.setCameraId(cameraId);
            // The id is set before resume, so the controller resumes with the chosen camera.
            cameraController.resume();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.d("CameraInterferenceTest", "onDestroy");
        if (cameraController != null) {
            // Recording is stopped before the camera is paused, and the overlay timer is stopped
            // before the view is removed.
            cameraController.stopVideoRecord();
            cameraController.pause();
        }
        if (overlayView != null) {
            overlayView.stop();
            removeOverlayView();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("CameraInterferenceTest", "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.d("CameraInterferenceTest", "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("CameraInterferenceTest", "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d("CameraInterferenceTest", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d("CameraInterferenceTest", "onStop");
    }

    /**
     * Both listeners are field initializers, so they already exist when onCreate passes them to
     * the controller.
     */
    private CaptureCallback cameraListener = new CameraStateListener(this);
    private CameraCaptureSession.CaptureCallback captureCallback = new CaptureStateCallback(this);
}
