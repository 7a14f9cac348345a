/*
 * Runs a resolution check on a microscope camera, on raw or YUV frames, optionally as an automated
 * test. onCreate sets up the views and camera manager, starts a background HandlerThread with
 * MicroscopeTestImageHandler, and loads two fv thresholds from configuration and an optional XML
 * file. onResume registers a receiver for shutter and exit broadcasts, builds an ImageReader and
 * resumes the camera; onPause undoes the receiver and clears readiness. The shutter starts
 * disabled and stays so until EnableShutterTask runs. Helper classes read the package-private
 * fields directly, so their names and types are shared state.
 */
package com.oplus.engineercamera.microscope.resolutiontest;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.util.Xml;
import android.view.TextureView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;

import app.camera.BreathLampController;
import app.camera.Camera2Characteristics;
import app.camera.EngineerCameraManager;
import app.config.CameraConfig;
import app.util2.CameraUtil;
import app.type.TestItem;
import app.log.Logger;

public class CameraMicroscopeTest extends Activity {
    private static final String CLASS_NAME = "CameraMicroscopeTest";
    /**
     * Bound to the main looper. onDestroy removes all its pending callbacks, so none of them run
     * after the activity is gone.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MicroscopeTestImageListener imageListener = new MicroscopeTestImageListener(this);
    EngineerCameraManager cameraController = null;
    BreathLampController flashController = null;
    TextView centerResultText = null;
    TextView leftTopResultText = null;
    TextView leftBottomResultText = null;
    TextView rightTopResultText = null;
    TextView rightBottomResultText = null;
    TextView resultInfoText = null;
    ImageView shutterView = null;
    private MicroscopeTestReceiver mmiReceiver = null;
    private HandlerThread workThread = null;
    /**
     * Lives on workThread's looper, from startWorkThread in onCreate until stopWorkThread in
     * onDestroy.
     */
    MicroscopeTestImageHandler workHandler = null;

    private int cameraId = 0;
    int captureWidth = 0;
    int captureHeight = 0;
    /**
     * EnableShutterTask sets testReady and onPause clears it. A shutter tap clears shutterAllowed,
     * and EnableShutterTask copies that flag onto the button, so after a tap the button stays off
     * until shutterAllowed is set true again.
     */
    boolean testReady = false;
    boolean shutterAllowed = true;
    /**
     * This flag is static, so it is shared by all instances and survives activity recreation. The
     * shutter tap resets it to false.
     */
    public static boolean shutterPressed;

    private boolean rawImage = false;
    boolean autoTest = false;
    private int imageFormat = ImageFormat.YUV_420_888;
    TestItem testType = TestItem.MICROSCOPE_RESOLUTION_TEST;
    String saveDir = "/sdcard/camera_microscope_resolution/";

    /**
     * Null until loadFvConfig fills it in onCreate. Index 0 holds the FvCenter value and index 1
     * holds the FvCorner value.
     */
    int[] fvThresholds = null;
    int maskSize = 0;
    int minBlackAreaNum = 0;
    int minBlackBlockNum = 0;
    int minBlackBlockSize = 0;
    int maxBlackBlockSize = 0;

    private void initData() {
        Intent intent = getIntent();
        rawImage = intent.getBooleanExtra("KEY_IS_RAW_IMAGE", false);
        // Raw mode changes the reader format, so the output sizes below are also looked up for the
        // raw format.
        imageFormat = rawImage ? ImageFormat.RAW_SENSOR : ImageFormat.YUV_420_888;
        cameraId = Camera2Characteristics.findCameraIdByType(19);
        StreamConfigurationMap map = Camera2Characteristics.getStreamConfigurationMap(cameraId);
        autoTest = intent.getBooleanExtra("microscope_auto_test", false);
        // These five limits are read on every start and line up with the like-named parameters of
        // CameraMicroscopeTestJni.verify.
        maskSize = CameraConfig.getInt("com.oplus.engineercamera.configure.microscope.maskSize");
        minBlackAreaNum = CameraConfig.getInt("com.oplus.engineercamera.configure.microscope.minBlackAreaNum");
        minBlackBlockNum = CameraConfig.getInt("com.oplus.engineercamera.configure.microscope.minBlackBlockNum");
        minBlackBlockSize = CameraConfig.getInt("com.oplus.engineercamera.configure.microscope.minBlackBlockSize");
        maxBlackBlockSize = CameraConfig.getInt("com.oplus.engineercamera.configure.microscope.maxBlackBlockSize");
        // In auto mode the test item is switched, and status 2 is stored for it before any capture
        // runs. ParticleResultUpdater uses status 2 on its fail branch.
        if (autoTest) {
            testType = TestItem.CAMERA_MICROSCOPE_AUTO_TEST;
            CameraUtil.saveSingleItemTestResultA(getIntent(),
                    testType, 2);
        }
        if (null != map) {
            Size[] sizes = map.getOutputSizes(imageFormat);
            int sizeNum = (sizes == null) ? 0 : sizes.length;
            if (sizeNum > 0) {
                // This is the same 4:3 choice as on the particle screen. With no stream map or no
                // sizes, the capture size stays 0x0.
                float androidRatio = 4f / 3f;
                Size imageSize = CameraUtil.chooseOptimalCaptureSize(Arrays.asList(sizes), androidRatio);
                if (null != imageSize) {
                    captureWidth = imageSize.getWidth();
                    captureHeight = imageSize.getHeight();
                }
            }
        }
        Logger.debug(CLASS_NAME, "initData, mCameraId: " + cameraId
                + ", mCaptureSizeWidth: " + captureWidth
                + ", mCaptureSizeHeight: " + captureHeight + ", mbIsRawImage: " + rawImage);
    }

    private void loadFvConfig() {
        // mkdirs also creates any missing parent directories, so saveDir exists before the XML
        // file is looked for in it.
        File configDir = new File(saveDir);
        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        // Defaults from the configuration, overridden by the XML file when present
        fvThresholds = new int[2];
        fvThresholds[0] = CameraConfig.getInt("com.oplus.engineercamera.configure.microscope.threshold_fov_00");
        fvThresholds[1] = CameraConfig.getInt("com.oplus.engineercamera.configure.microscope.threshold_fov_05");
        File fvCfg = new File(saveDir, "CameraMicroscopeFvCfg.xml");
        // A missing or unreadable file lands in the catch and keeps the defaults. Because the try
        // covers the whole parse, a good FvCenter followed by a bad FvCorner keeps the center
        // override and the corner default.
        try (FileInputStream stream = new FileInputStream(fvCfg)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, StandardCharsets.UTF_8.toString());
            int eventType = parser.getEventType();
            while (XmlPullParser.END_DOCUMENT != eventType) {
                // getName returns null for text and document events, and the constant-first equals
                // calls keep that null from throwing.
                String nodeName = parser.getName();
                String attrVal;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("Fvs".equals(nodeName)) {
                            Logger.debug(CLASS_NAME, "initFvConfigureParams, start parse fv configure");
                        } else if ("FvCenter".equals(nodeName)) {
                            attrVal = parser.getAttributeValue(null, "value");
                            // parseInt throws on a missing attribute (null) or on a non-numeric
                            // value, which ends the parse with the values read so far.
                            fvThresholds[0] = Integer.parseInt(attrVal);
                            Logger.debug(CLASS_NAME, "initFvConfigureParams, fvCenter: " + fvThresholds[0]);
                        } else if ("FvCorner".equals(nodeName)) {
                            attrVal = parser.getAttributeValue(null, "value");
                            fvThresholds[1] = Integer.parseInt(attrVal);
                            Logger.debug(CLASS_NAME, "initFvConfigureParams, fvCorner: " + fvThresholds[1]);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                // next() steps through every event, but only START_TAG events change the
                // thresholds.
                eventType = parser.next();
            }
        } catch (Exception e) {
            Logger.error(CLASS_NAME, "initFvConfigureParams", e);
        }
    }

    private void setupImageReader() {
        // The camera manager must already exist, so this relies on onCreate having run. The null
        // handler sends frames to imageListener on the main looper.
        ImageReader imageReader = ImageReader.newInstance(captureWidth, captureHeight, imageFormat, 3);
        imageReader.setOnImageAvailableListener(imageListener, null);
        cameraController.setImageReader(imageReader);
    }

    /**
     * The receiver is registered in onResume and removed in onPause, so shutter and exit
     * broadcasts act only while this screen is in the foreground.
     */
    private void registerMmiReceiver() {
        Logger.info(CLASS_NAME, "registerMmiReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.engineercamera.action.SHUTTER");
        intentFilter.addAction("com.oplus.engineercamera.action.EXIT");
        mmiReceiver = new MicroscopeTestReceiver(this);
        registerReceiver(mmiReceiver, intentFilter);
    }

    private void startWorkThread() {
        workThread = new HandlerThread("CameraMicroscopeTestWorkThread");
        workThread.start();
        workHandler = new MicroscopeTestImageHandler(this, workThread.getLooper());
    }

    private void stopWorkThread() {
        // The quit is posted rather than called directly, so it runs on the worker after the
        // messages already queued there. join then blocks the main thread until the worker exits.
        // If join is interrupted, workThread is left set.
        workHandler.post(new QuitWorkerLooperTask(this));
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

        TextureView textureView = findViewById(R.id.texture_view);
        EngineerCameraTextureView engineerTextureView = (EngineerCameraTextureView) textureView;
        engineerTextureView.setPreviewType(2);
        engineerTextureView.setFoldingType(CameraUtil.getFoldingType());

        cameraController = new EngineerCameraManager(this, textureView, null, null, null);
        cameraController.setCameraEventListener(new MicroscopeTestCaptureListener(this));
        flashController = new BreathLampController(this);
        resultInfoText = findViewById(R.id.result_info_tv);
        centerResultText = findViewById(R.id.center_result_tv);
        leftTopResultText = findViewById(R.id.left_top_result_tv);
        leftBottomResultText = findViewById(R.id.left_bottom_result_tv);
        rightTopResultText = findViewById(R.id.right_top_result_tv);
        rightBottomResultText = findViewById(R.id.right_bottom_result_tv);
        shutterView = findViewById(R.id.shutter_view);
        // The shutter starts disabled and is enabled only when EnableShutterTask runs, so no tap
        // can reach takePicture before then.
        shutterView.setEnabled(false);
        shutterView.setOnClickListener(new ResolutionShutterClickListener(this));

        initData();
        startWorkThread();
        // Runs after the worker starts but still inside onCreate, so fvThresholds is set before
        // onResume begins delivering frames.
        loadFvConfig();
    }

    @Override
    protected void onDestroy() {
        // The order is: camera released, worker joined, then pending main-looper callbacks
        // dropped, so nothing queued on either thread runs after destroy.
        cameraController.release();
        stopWorkThread();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterMmiReceiver();
        // Clearing readiness and disabling the button makes each resume start locked until
        // EnableShutterTask runs again.
        testReady = false;
        shutterView.setEnabled(false);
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
        setupImageReader();
        cameraController.setCameraId(String.valueOf(cameraId));
        cameraController.resume();
    }

    /**
     * Null-guarded and clears mmiReceiver, so a repeat call does nothing and the receiver is never
     * unregistered twice.
     */
    public void unregisterMmiReceiver() {
        Logger.info(CLASS_NAME, "unregisterMmiRegister");
        if (null != mmiReceiver) {
            unregisterReceiver(mmiReceiver);
            mmiReceiver = null;
        }
    }
}
