/*
 * Shows a live microscope resolution check with no shutter. Frames are drawn by a GL YUV renderer
 * through renderFrame, and a worker HandlerThread hosts PlanPreviewVerifyHandler. showResult
 * writes the verdict and five area values. The screen reuses the shutter screen's layout and hides
 * its shutter view. The static testPassed holds the latest verdict, and initData resets it to
 * false on every create. onResume registers an exit-broadcast receiver and resumes the camera;
 * onPause reverses both.
 */
package com.oplus.engineercamera.microscope.resolutiontest;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.HandlerThread;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import app.camera.BreathLampController;
import app.camera.Camera2Characteristics;
import app.camera.EngineerCameraManager;
import app.config.CameraConfig;
import app.gl.YuvRenderer;
import app.util2.CameraUtil;
import app.log.Logger;

public class CameraMicroscopeTestPlanPreview extends Activity {
    private static final String CLASS_NAME = "CameraMicroscopeTestPlanPreview";
    /**
     * Static, so it outlives the activity and is shared across instances. Within this class it is
     * written only by initData and showResult.
     */
    public static boolean testPassed;
    final PlanPreviewResultHandler mainHandler = new PlanPreviewResultHandler(this);
    final PlanPreviewImageListener previewListener = new PlanPreviewImageListener(this);
    EngineerCameraManager cameraController = null;
    BreathLampController flashController = null;
    private TextView centerResultText = null;
    private TextView leftTopResultText = null;
    private TextView leftBottomResultText = null;
    private TextView rightTopResultText = null;
    private TextView rightBottomResultText = null;
    private TextView resultInfoText = null;
    private PlanPreviewReceiver mmiReceiver = null;
    private HandlerThread workThread = null;
    PlanPreviewVerifyHandler workHandler = null;

    private int cameraId = 0;
    boolean rawImage = false;
    int imageFormat = ImageFormat.YUV_420_888;
    int maskSize = 0;
    int minBlackAreaNum = 0;
    int minBlackBlockNum = 0;
    int minBlackBlockSize = 0;
    int maxBlackBlockSize = 0;

    private GLSurfaceView glSurfaceView = null;
    private YuvRenderer glRenderer = null;
    private EngineerCameraTextureView textureView = null;

    Integer lastResult = 0;

    /**
     * RENDERMODE_WHEN_DIRTY is set in initViews, so nothing is redrawn until requestRender is
     * called after the renderer takes the new frame.
     */
    final void renderFrame(byte[] data, int width, int height) {
        glRenderer.updateFrame(data, width, height);
        glSurfaceView.requestRender();
    }

    private void initData() {
        CameraMicroscopeTestPlanPreview.testPassed = false;
        Intent intent = getIntent();
        rawImage = intent.getBooleanExtra("KEY_IS_RAW_IMAGE", false);
        imageFormat = rawImage ? ImageFormat.RAW_SENSOR : ImageFormat.YUV_420_888;
        cameraId = Camera2Characteristics.findCameraIdByType(19);
        maskSize = CameraConfig.getInt("com.oplus.engineercamera.configure.microscope.maskSize");
        minBlackAreaNum = CameraConfig.getInt("com.oplus.engineercamera.configure.microscope.minBlackAreaNum");
        minBlackBlockNum = CameraConfig.getInt("com.oplus.engineercamera.configure.microscope.minBlackBlockNum");
        minBlackBlockSize = CameraConfig.getInt("com.oplus.engineercamera.configure.microscope.minBlackBlockSize");
        maxBlackBlockSize = CameraConfig.getInt("com.oplus.engineercamera.configure.microscope.maxBlackBlockSize");
        Logger.debug(CLASS_NAME, "initData, mCameraId: " + cameraId + ", mbIsRawImage: " + rawImage);
    }

    private void initViews() {
        resultInfoText = findViewById(R.id.result_info_tv);
        centerResultText = findViewById(R.id.center_result_tv);
        leftTopResultText = findViewById(R.id.left_top_result_tv);
        leftBottomResultText = findViewById(R.id.left_bottom_result_tv);
        rightTopResultText = findViewById(R.id.right_top_result_tv);
        rightBottomResultText = findViewById(R.id.right_bottom_result_tv);
        // The shared layout's shutter is hidden because this screen has no capture step.
        android.view.View tmpHide = findViewById(R.id.shutter_view);
        tmpHide.setVisibility(android.view.View.GONE);
        textureView = findViewById(R.id.texture_view);
        textureView.setPreviewType(2);
        textureView.setFoldingType(CameraUtil.getFoldingType());

        int width = CameraUtil.getScreenWidth(this);
        float whRatio = 4f / 3f;
        // The height is the width times 4/3, truncated to an int. For example, a screen 1080
        // pixels wide gives a 1080x1440 GL view.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(width, (int) (width * whRatio));

        glSurfaceView = findViewById(R.id.gl_surface_view);
        // The OpenGL ES 3 context must be requested before setRenderer, and setRenderMode is valid
        // only after it, so this order is required.
        glSurfaceView.setEGLContextClientVersion(3);
        glRenderer = new YuvRenderer(this);
        glSurfaceView.setRenderer(glRenderer);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glSurfaceView.setLayoutParams(layoutParam);
    }

    /**
     * areaResults needs at least five entries, read as center, left top, left bottom, right top
     * and right bottom. A shorter array throws ArrayIndexOutOfBoundsException. A result of exactly
     * 1 is a pass and anything else is a fail. setState(1) is called after every result.
     */
    final void showResult(int result, int[] areaResults) {
        if (1 == result) {
            CameraMicroscopeTestPlanPreview.testPassed = true;
            resultInfoText.setTextColor(Color.GREEN);
            resultInfoText.setText(R.string.pass);
        } else {
            CameraMicroscopeTestPlanPreview.testPassed = false;
            resultInfoText.setTextColor(Color.RED);
            resultInfoText.setText(R.string.fail);
        }
        centerResultText.setText(getString(R.string.camera_microscope_center_result_fv, areaResults[0]));
        leftTopResultText.setText(getString(R.string.camera_microscope_left_top_result_fv, areaResults[1]));
        leftBottomResultText.setText(getString(R.string.camera_microscope_left_bottom_result_fv, areaResults[2]));
        rightTopResultText.setText(getString(R.string.camera_microscope_right_top_result_fv, areaResults[3]));
        rightBottomResultText.setText(getString(R.string.camera_microscope_right_bottom_result_fv, areaResults[4]));

        cameraController.setState(1);
    }

    private void registerMmiReceiver() {
        Logger.info(CLASS_NAME, "registerMmiReceiver");
        IntentFilter intentFilter = new IntentFilter();
        // Only the exit action is registered on this screen.
        intentFilter.addAction("com.oplus.engineercamera.action.EXIT");
        mmiReceiver = new PlanPreviewReceiver(this);
        registerReceiver(mmiReceiver, intentFilter);
    }

    private void startWorkThread() {
        workThread = new HandlerThread("CameraMicroscopeTestPlanPreviewWorkThread");
        workThread.start();
        workHandler = new PlanPreviewVerifyHandler(this, workThread.getLooper());
    }

    private void stopWorkThread() {
        // The quit is posted, so it runs on the worker after the messages already queued there.
        // join then blocks the main thread until the worker exits.
        workHandler.post(new QuitPreviewLooperRunnable(this));
        try {
            workThread.join();
            workThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_microscope_test_activity);
        // Views come first, because the EngineerCameraManager below needs textureView.
        initViews();

        initData();
        cameraController = new EngineerCameraManager(this, textureView, null, null, null);
        cameraController.setCameraEventListener(new PlanPreviewCaptureListener(this));
        flashController = new BreathLampController(this);
        // The worker starts in onCreate, before onResume resumes the camera.
        startWorkThread();
    }

    @Override
    protected void onDestroy() {
        // Same teardown order as the shutter screen: camera, then the worker join, then pending
        // main-handler callbacks.
        cameraController.release();
        stopWorkThread();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterMmiReceiver();
        if (null != flashController) {
            flashController.setBreathingLampState(false);
        }
        if (null != cameraController) {
            cameraController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMmiReceiver();
        // The camera id is set again on every resume, before resume() is called.
        cameraController.setCameraId(String.valueOf(cameraId));
        cameraController.resume();
    }

    public void unregisterMmiReceiver() {
        Logger.info(CLASS_NAME, "unregisterMmiRegister");
        // The null guard and the reset to null make a second call do nothing.
        if (null != mmiReceiver) {
            unregisterReceiver(mmiReceiver);
            mmiReceiver = null;
        }
    }
}
