/*
 * Runs a double OIS wirecut check on the rear camera and reports the outcome in a dialog. onCreate
 * builds the camera controller around the preview view and the capture callback, which is handed
 * this activity. onResume sets the rear camera id and resumes, onPause pauses, and onDestroy
 * releases the controller. The outcome is read from testResult when showResultDialog runs.
 */
package com.oplus.engineercamera.oistest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureResult;
import android.os.Bundle;
import android.view.TextureView;

import com.oplus.engineercamera.R;

import java.util.List;

import app.log.Logger;

import app.camera.Camera2Characteristics;
import app.camera.EngineerCameraManager;

public class CameraDoubleOisWirecutTest extends Activity {

    /* ui */
    private TextureView previewView = null;

    private EngineerCameraManager cameraController = null;

    /**
     * Stays -1 until something sets it; only the value 1 shows pass, so the initial -1 and any
     * other value show fail.
     */
    int testResult = -1;

    List keys = null;
    CaptureResult.Key resultKey = null;
    private void onOkClicked(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        finish();
    }

    /**
     * The dialog cannot be cancelled, so the OK button is the only way out, and pressing it also
     * finishes the activity.
     */
    final void showResultDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.double_ois_wirecut_test));
        builder.setCancelable(false);
        builder.setMessage(getString(1 == testResult ? R.string.pass : R.string.fail));
        builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> onOkClicked(dialogInterface, i));
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        Logger.info("CameraDoubleOisWirecutTest", "onBackPressed");
        finish();
    }

    /* captureCallback */
    private CameraCaptureSession.CaptureCallback captureCallback = new AdapterListener(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_ois_wirecut);
        previewView = (TextureView) this.findViewById(R.id.camera_preview);
        // captureCallback is a field initializer, so it already exists when onCreate passes it to
        // the controller; there are no request or image callbacks here (both nulls).
        cameraController = new EngineerCameraManager(this, previewView, null, null,
                captureCallback);
    }

    @Override
    protected void onDestroy() {
        // Nulling the controller after release means a second onDestroy path cannot release it
        // twice.
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (cameraController != null) {
            cameraController.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (cameraController != null) {
            // The camera id is set on every resume before resume() so the controller always
            // reopens the rear camera.
            cameraController.setCameraId(String.valueOf(Camera2Characteristics.getRearCameraId()));
            cameraController.resume();
        }
    }
}
