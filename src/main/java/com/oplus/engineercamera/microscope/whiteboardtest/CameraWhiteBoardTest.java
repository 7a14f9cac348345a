/*
 * Runs a single-shot white-board check on the camera found by type 19. A preview runs on the
 * texture view, and the shutter takes a capture to savePath. The listener registered as state
 * listener, the native check and the result runnable in this package then report pass or fail back
 * into this activity's views. Those helper classes read and use the package-visible fields (views,
 * cameraManager, breathLampController, savePath, testType, autoTest) directly. In auto-test mode
 * the item is recorded as 2 at start, and a pass ends the activity with result 10006.
 */
package com.oplus.engineercamera.microscope.whiteboardtest;

import android.app.Activity;
import android.os.Bundle;
import android.view.TextureView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import java.io.File;

import app.camera.BreathLampController;
import app.camera.Camera2Characteristics;
import app.camera.CameraConstants;
import app.camera.CaptureAvailableListener;
import app.camera.EngineerCameraManager;
import app.log.Logger;
import app.type.TestItem;
import app.util2.CameraUtil;

public class CameraWhiteBoardTest extends Activity {
    static final String TAG = "CameraWhiteBoardTest";
    private TextureView textureView = null;
    TextView resultText = null;
    ImageView shutterView = null;
    EngineerCameraManager cameraManager = null;
    BreathLampController breathLampController = null;
    private int cameraId = 0;
    String savePath = null;
    /**
     * Replaced by CAMERA_MICROSCOPE_AUTO_TEST in onCreate when the auto-test extra is true;
     * ShowResultRunnable saves results under whichever item is set here.
     */
    TestItem testType = TestItem.MICROSCOPE_WHITEBOARD_TEST;
    boolean autoTest = false;
    private CaptureAvailableListener captureListener = new ImageCaptureListener(this);

    private void initViews() {
        // The view found here is later cast to EngineerCameraTextureView, so the layout must
        // supply that subclass or initViews throws ClassCastException.
        this.textureView = (TextureView) findViewById(R.id.whiteboard_texture_view);
        this.resultText = (TextView) findViewById(R.id.whiteboard_result_tv);
        this.shutterView = (ImageView) findViewById(R.id.whiteboard_shutter_view);
        ((EngineerCameraTextureView) this.textureView).setPreviewType(2);
        ((EngineerCameraTextureView) this.textureView).setFoldingType(CameraUtil.getFoldingType());
        this.shutterView.setOnClickListener(new ShutterClickListener(this));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_camera_white_board);
        initViews();
        this.cameraManager = new EngineerCameraManager(this, this.textureView, null, null, null);
        this.cameraManager.setStateListener(this.captureListener);
        this.cameraManager.setCameraEventListener(new CaptureStateCallback(this));
        this.breathLampController = new BreathLampController(this);
        // Resolved once per onCreate; onResume hands it to the manager as a string before every
        // resume.
        this.cameraId = Camera2Characteristics.findCameraIdByType(19);
        try {
            // If reading the extra throws, autoTest stays false and the run keeps the manual test
            // item.
            this.autoTest = getIntent().getBooleanExtra("microscope_auto_test", false);
        } catch (Exception e) {
            Logger.error(TAG, "onCreate, get intent extra error: " + e);
        }
        if (this.autoTest) {
            this.testType = TestItem.CAMERA_MICROSCOPE_AUTO_TEST;
            // Records 2, the same value the fail path writes, so an auto run that never passes
            // stays recorded as 2; a pass later overwrites it with 1.
            CameraUtil.saveSingleItemTestResultA(getIntent(), this.testType, 2);
        }
        String whiteboardPath = CameraConstants.whiteboardPath;
        // Fixed for the life of the activity: every capture goes to this one path, built from the
        // camera id and flash mode "off".
        this.savePath = whiteboardPath + CameraUtil.getPictureFileName(this.cameraId, "off", ".jpg");
        // The directory is made here so later writes to savePath have a parent folder.
        File file = new File(whiteboardPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    protected void onDestroy() {
        if (this.cameraManager != null) {
            this.cameraManager.release();
            // Nulled so the null checks in CaptureStateCallback and onPause/onResume skip the
            // released manager.
            this.cameraManager = null;
        }
        this.textureView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (this.breathLampController != null) {
            // The lamp is switched on in CaptureStateCallback.onPreviewDone; it is switched off
            // here before the camera pauses.
            this.breathLampController.setBreathingLampState(false);
        }
        if (this.cameraManager != null) {
            this.cameraManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (this.cameraManager != null) {
            // The id is set before every resume so the camera reopens on the type-19 camera each
            // time the activity returns to the foreground.
            this.cameraManager.setCameraId(Integer.toString(this.cameraId));
            this.cameraManager.resume();
        }
        super.onResume();
    }
}
