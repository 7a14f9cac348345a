/*
 * Runs a two-stage flash environment check on the rear camera: a dark stage first, then a bright
 * stage with the torch on. onCreate sets up a GL surface for display and a camera manager fed by
 * ExposureTimeCallback and PreviewSetupCallback. PreviewSetupCallback attaches a RAW ImageReader
 * whose PreviewImageListener converts each frame for display, runs the native check once the
 * reported exposure equals targetExposure, and posts outcomes to ResultHandler. The
 * package-private fields are the state these helpers read and write; each helper is built with
 * this activity and runs on the camera thread.
 */
package com.oplus.engineercamera.flashcalibrationtest;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import java.io.File;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.gl.YuvRenderer;
import app.log.Logger;
import app.util2.CameraUtil;

public class FlashEnvironmentCheck extends Activity {
    private static final String TAG = "FlashEnvironmentCheck";
    /**
     * Code returned by the last native check. 1 means pass, and 8 is the reset value used before
     * any check runs and again when the bright stage starts.
     */
    int testResult = 8;
    /**
     * Number of checks run in the current stage; reaching 5 without a pass ends the test with a
     * failure.
     */
    int testCount = 0;
    /**
     * In nanoseconds: 10 * 1000 * 1000 = 10,000,000 ns. Before any check it is replaced by 100 ms
     * for the dark stage and 30 ms for the bright stage.
     */
    long targetExposure = 10 * 1000 * 1000;    // 10ms
    TextView textViewResult = null;
    String[] resultArray = null;
    EngineerCameraManager engineerCameraManager = null;
    private TextureView engineerCameraTextureView = null;
    private GLSurfaceView previewGLSurfaceView = null;
    private YuvRenderer renderer = null;
    private int selectedCameraId = -1;
    HandlerThread cameraThread = null;
    Handler cameraHandler = null;
    ResultHandler resultHandler = new ResultHandler(this);
    PreviewImageListener imageListener = new PreviewImageListener(this);
    long exposureTime = 0;

    private CameraCaptureSession.CaptureCallback mCaptureCallback = new ExposureTimeCallback(this);

    /**
     * True during the dark stage; PreviewImageListener clears it once the dark check passes.
     */
    boolean bDarkTest = true;
    int colorFilterArrangement = 0;
    private CaptureCallback mCameraCallback = new PreviewSetupCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash_environment_check);
        setTitle(R.string.dark_environment_check);
        selectedCameraId = Camera2Characteristics.getRearCameraId();
        resultArray = getResources().getStringArray(R.array.environment_check_result);
        initGlSurface();
        engineerCameraManager = new EngineerCameraManager(this, engineerCameraTextureView, null, null,
                mCaptureCallback);
        engineerCameraManager.setCameraEventListener(mCameraCallback);
        engineerCameraManager.setImageFormat(ImageFormat.YUV_420_888);
        // Folder where raw dumps are written and from which the native checks read their parameter
        // XML.
        File file = new File("/sdcard/flashlight_environment_check/");
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void initGlSurface() {
        textViewResult = findViewById(R.id.tv_result);
        ViewGroup.LayoutParams layoutParams = null;

        engineerCameraTextureView = new EngineerCameraTextureView(this);
        FrameLayout cameraPreviewlayout = findViewById(R.id.preview_layout_id);
        int previewType;
        previewType = 2;
        ((EngineerCameraTextureView) engineerCameraTextureView).setPreviewType(previewType);
        ((EngineerCameraTextureView) engineerCameraTextureView).setFoldingType(CameraUtil.getFoldingType());
        cameraPreviewlayout.addView(engineerCameraTextureView);

        int screenWidth = CameraUtil.getScreenWidth(this);
        int width = screenWidth;
        float previewRatio = 4.0f / 3.0f;
        // Keeps a 4:3 portrait box; for a 1080-pixel-wide screen the height is 1080 * 4/3 = 1440.
        int height = (int) (width * previewRatio);
        layoutParams = new FrameLayout.LayoutParams(width, height);
        int topMargin = this.getResources().getDimensionPixelSize(R.dimen.preview_4_3_margin_top);
        ((FrameLayout.LayoutParams) layoutParams).topMargin = topMargin;
        previewGLSurfaceView = findViewById(R.id.gl_surface_view);
        previewGLSurfaceView.setLayoutParams(layoutParams);
        previewGLSurfaceView.setVisibility(View.VISIBLE);
        // Use OpenGL ES 3
        previewGLSurfaceView.setEGLContextClientVersion(3);
        renderer = new YuvRenderer(getApplicationContext());
        previewGLSurfaceView.setRenderer(renderer);
        // Draws only when renderFrame calls requestRender, so the display follows the camera frame
        // rate.
        previewGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    protected void onPause() {
        Logger.i(TAG, "onPause");
        if (engineerCameraManager != null) {
            engineerCameraManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (engineerCameraManager != null) {
            // The id is set again before each resume, using the rear camera chosen in onCreate.
            engineerCameraManager.setCameraId(Integer.toString(selectedCameraId));
            engineerCameraManager.resume();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.i(TAG, "onDestroy");
        if (engineerCameraManager != null) {
            engineerCameraManager.release();
            engineerCameraManager = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on the camera handler thread that PreviewImageListener is registered on; GLSurfaceView
     * allows requestRender from any thread.
     */
    final void renderFrame(byte[] yuvData, final int dataWidth, final int dataHeight) {
        renderer.updateFrame(yuvData, dataWidth, dataHeight);
        previewGLSurfaceView.requestRender();
    }

}
