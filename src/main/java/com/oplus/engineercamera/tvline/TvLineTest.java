/*
 * Activity for the TV line camera test. onCreate hides the button, picks the camera from the
 * launching intent's action, then sets the camera manager to JPEG stills with flash off and
 * registers a TvLineCallback. The button returns when that callback reports preview done, and each
 * shutter click takes one picture to a fresh JPEG path.
 */
package com.oplus.engineercamera.tvline;

import android.graphics.ImageFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.manualtest.CameraBaseActivity;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.util2.CameraUtil;

public class TvLineTest extends CameraBaseActivity {

    private CaptureCallback cameraCallback = new TvLineCallback(this);

    /**
     * Any other action leaves mCameraId as the base class set it, and only the second-front action
     * also changes the title.
     */
    private void selectCameraFromAction() {
        String action = getIntent().getAction();
        if ("com.oplus.engineercamera.action.TvLineTest.FRONT_CAMERA".equals(action)) {
            mCameraId = Camera2Characteristics.findCameraIdByType(1);
        } else if ("com.oplus.engineercamera.action.TvLineTest.SECOND_FRONT_CAMERA".equals(action)) {
            mCameraId = Camera2Characteristics.findCameraIdByType(3);
            setTitle(R.string.second_front_tvline_test);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideButton();
        selectCameraFromAction();
        if (mEngineerCameraManager != null) {
            mEngineerCameraManager.setFlashMode("off");
            mEngineerCameraManager.setImageFormat(ImageFormat.JPEG);
            mEngineerCameraManager.setOperationMode(36906);
            mEngineerCameraManager.setCameraEventListener(cameraCallback);
        }
    }

    @Override
    protected void onShutterClick(View v) {
        if (mEngineerCameraManager != null) {
            mEngineerCameraManager.takePicture(CameraUtil.getNewJpegPath());
        }
    }

    @Override
    protected void updateShutterButtonIcon(Button shutterBtn) {
    }
}
