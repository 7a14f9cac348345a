/*
 * Measures dark noise on three rear cameras in one session. onCreate creates one RAW_SENSOR
 * ImageReader per physical id (rear, second rear, third rear), all on one background
 * HandlerThread, and hands them to the camera manager with the camera of type 12.
 * updateCameraParams sets up a phase: exposure, fps, folders, and cleared slot flags.
 * updateResultAndDoAlgo is then called with each camera's frame paths; once the count is right it
 * queues the calculation on a single-thread executor. Results live in the "whiteboard"
 * SharedPreferences under "multi <slot> <algo>", and getDarkNoiseResult folds them into one
 * pass/fail. The static ids and sCaptureDone are shared across instances.
 */
package com.oplus.engineercamera.darknoise;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.camera.Camera2Characteristics;
import app.camera.EngineerCameraManager;
import app.config.CameraConfig;
import app.log.Logger;
import app.util2.CameraUtil;
import rf.AntennaTxParams;
import rf.RfBandManager;

/**
 * Dark noise of the rear main, wide and tele cameras at once: the logical rear camera (type 12)
 * streams each physical camera's raw frames to its own reader. As in CameraSensorDarkNoise,
 * SET_TN_PARAMS then SHUTTER take the TN/FPN/DPC frames, SHUTTER alone the DSNU frame; each camera's
 * frames go to /sdcard/camera_dark_noise/multi_camera/{main,wide,tele}/{TN_FPN_DPC,DSNU}/N.raw and
 * are calculated by DarkNoiseAlgoTask; the results are kept per camera (slot 0 main, 1 wide, 2 tele).
 * Nothing in the tree shows this screen; it is written from its companion classes and the MMI
 * handler's reads.
 */
public class CameraMultiDarkNoise extends Activity {
    private static final String TAG = "CameraMultiDarkNoise";
    /**
     * Parent of every save folder; updateCameraParams appends "main/", "wide/" or "tele/" plus the
     * phase folder.
     */
    private static final String BASE_FOLDER = "/sdcard/camera_dark_noise/multi_camera/";
    /**
     * Set in onCreate; updateResultAndDoAlgo compares incoming camera ids against these strings to
     * pick a slot.
     */
    static String sMainCameraId = null;
    static String sWideCameraId = null;
    static String sTeleCameraId = null;
    /** 1 once every camera's frames of the last phase are taken, -1 while a phase runs. */
    public static int sCaptureDone = -1;
    /**
     * Read once at class load. tnAlgoSupport also decides whether a TN phase waits for five frames
     * or one.
     */
    static boolean tnAlgoSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.camera.darknoise.tn.algo.support");
    static boolean fpnAlgoSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.camera.darknoise.fpn.algo.support");
    static boolean dpcAlgoSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.camera.darknoise.dpc.algo.support");
    static boolean dsnuAlgoSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.camera.darknoise.dsnu.algo.support");
    /**
     * When false, RfBandManager is never created and sensorHelper stays null.
     */
    private static boolean n78Support = CameraConfig.getBoolean("com.oplus.engineercamera.configure.camera.darknoise.n78.support");

    Context context = null;
    String mainSavePath = null;
    String wideSavePath = null;
    String teleSavePath = null;
    int mMainPicNum = 0;
    int mWidePicNum = 0;
    int mTelePicNum = 0;
    ArrayList mainCaptureList = new ArrayList();
    ArrayList wideCaptureList = new ArrayList();
    ArrayList teleCaptureList = new ArrayList();
    /**
     * Selects the phase in updateResultAndDoAlgo: true means TN/FPN/DPC, with algorithms 0 to 2;
     * false means DSNU, algorithm 3.
     */
    boolean mbTN = false;
    EngineerCameraManager cameraController = null;
    MultiDarkNoiseHandler resultHandler = new MultiDarkNoiseHandler(this);
    TextView reminderView = null;
    AntennaTxParams darkNoiseSensor = null;
    RfBandManager sensorHelper = null;
    private MultiDarkNoiseReceiver receiver = null;
    /**
     * Image callbacks of all three readers run on this one thread, not on the UI thread.
     */
    private HandlerThread readerThread = null;
    /**
     * A single thread, so queued calculations run one at a time in the order cameras finished.
     */
    private final ExecutorService algoExecutor = Executors.newSingleThreadExecutor();
    /**
     * One flag per slot (0 main, 1 wide, 2 tele), cleared by updateCameraParams and set once that
     * camera's frames are queued.
     */
    private final boolean[] slotDone = new boolean[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_base_layout);
        context = getApplicationContext();
        // These ids must be set before the setSlotReaders call below, which passes them.
        sMainCameraId = String.valueOf(Camera2Characteristics.getRearCameraId());
        sWideCameraId = String.valueOf(Camera2Characteristics.getSecondRearCameraId());
        sTeleCameraId = String.valueOf(Camera2Characteristics.getThirdRearCameraId());
        TextureView previewView = new EngineerCameraTextureView(this);
        ((FrameLayout) findViewById(R.id.preview_layout_id)).addView(previewView);
        reminderView = findViewById(R.id.reminder);
        findViewById(R.id.shutter_button_id).setOnClickListener(new ShutterClickListener(this));
        readerThread = new HandlerThread(TAG);
        readerThread.start();
        Handler readerHandler = new Handler(readerThread.getLooper());
        cameraController = new EngineerCameraManager(this, previewView, null, null, null);
        cameraController.setCameraEventListener(new MultiDarkNoiseCaptureListener(this));
        cameraController.setImageFormat(ImageFormat.RAW_SENSOR);
        // The mode value is passed to the camera manager as is.
        cameraController.setOperationMode(32810);
        cameraController.setSlotReaders(sMainCameraId, rawReader(sMainCameraId, new MainImageListener(this), readerHandler),
                sWideCameraId, rawReader(sWideCameraId, new WideImageListener(this), readerHandler),
                sTeleCameraId, rawReader(sTeleCameraId, new TeleImageListener(this), readerHandler));
        cameraController.setCameraId(String.valueOf(Camera2Characteristics.findCameraIdByType(12)));
        if (n78Support) {
            sensorHelper = RfBandManager.getInstance(this);
            sensorHelper.setInitListener(new InitCallback(this));
        }
    }

    private static android.media.ImageReader rawReader(String cameraId, android.media.ImageReader.OnImageAvailableListener listener,
            Handler handler) {
        // Takes the first custom raw size of the camera; an empty list would throw
        // IndexOutOfBoundsException here.
        List<Size> sizes = Camera2Characteristics.getCustomRawSizes(Integer.parseInt(cameraId));
        // Up to five images can be held at once, matching the five frames a TN phase needs.
        android.media.ImageReader reader = android.media.ImageReader.newInstance(sizes.get(0).getWidth(),
                sizes.get(0).getHeight(), ImageFormat.RAW_SENSOR, 5);
        reader.setOnImageAvailableListener(listener, handler);
        return reader;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so broadcasts arrive only while the
        // screen is in front.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.engineercamera.action.CameraSensorDarkNoise.SET_TN_PARAMS");
        filter.addAction("com.oplus.engineercamera.action.SHUTTER");
        receiver = new MultiDarkNoiseReceiver(this);
        registerReceiver(receiver, filter);
        cameraController.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        cameraController.pause();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending delayed message 2, so it cannot fire after the screen is destroyed.
        resultHandler.removeCallbacksAndMessages(null);
        cameraController.release();
        readerThread.quitSafely();
        // Tasks already queued still run. A later execute on this executor throws
        // RejectedExecutionException.
        algoExecutor.shutdown();
        if (sensorHelper != null) {
            sensorHelper.release();
        }
        super.onDestroy();
    }

    final void onShutterClick() {
        Logger.d(TAG, "onShutterClick, mbTN: " + mbTN);
        cameraController.takePicture(CameraUtil.getNewJpegPath());
    }

    /**
     * Exposure, frame rate and ISO of the phase, and each camera's folder for its frames.
     */
    final void updateCameraParams(boolean isTnPhase) {
        String phase = isTnPhase ? "TN_FPN_DPC/" : "DSNU/";
        // Read as nanoseconds: 66000000 is 66 ms, just under the 66.7 ms frame at 15 fps;
        // 233000000 is 233 ms, inside the 250 ms frame at 4 fps.
        cameraController.setExposureTime(isTnPhase ? 66000000 : 233000000);
        cameraController.setFpsRange(isTnPhase ? Range.create(15, 15) : Range.create(4, 4));
        cameraController.setIso(1600);
        mainSavePath = BASE_FOLDER + "main/" + phase;
        wideSavePath = BASE_FOLDER + "wide/" + phase;
        teleSavePath = BASE_FOLDER + "tele/" + phase;
        // mkdirs creates missing parents, and its false result for an existing folder is ignored.
        for (String path : new String[] {mainSavePath, wideSavePath, teleSavePath}) {
            new File(path).mkdirs();
        }
        // A new phase needs all three cameras to report again before sCaptureDone is set.
        slotDone[0] = slotDone[1] = slotDone[2] = false;
    }

    /**
     * Once a camera has the frames its phase needs (five for TN, else one), its earlier results are
     * cleared and its calculation queued; when all three cameras have them the capture is done.
     */
    final synchronized void updateResultAndDoAlgo(int cameraId, int width, int height, String folder, ArrayList paths) {
        // Any id that matches neither the main nor the wide id lands in slot 2. For example, with
        // sWideCameraId "2", cameraId 2 gives slot 1.
        int slot = String.valueOf(cameraId).equals(sMainCameraId) ? 0 : String.valueOf(cameraId).equals(sWideCameraId) ? 1 : 2;
        // The size must match exactly. In a TN phase with TN supported, a list of 4 or 6 paths
        // returns without doing anything; otherwise only a single path proceeds.
        int needed = mbTN && tnAlgoSupport ? 5 : 1;
        if (paths.size() != needed) {
            return;
        }
        // The task gets only this starting type: 0 for the TN phase, 3 for DSNU.
        int algoType = mbTN ? 0 : 3;
        // Marks this camera's algorithms as -1 until the task stores a result, so an earlier pass
        // cannot be read meanwhile. For slot 1 in the TN phase that is keys "multi 1 0", "multi 1
        // 1" and "multi 1 2".
        for (int algo = algoType; algo <= (mbTN ? 2 : 3); algo++) {
            updateDarkNoiseResult(context, slot, algo, -1);
        }
        // The paths are copied, so later changes to the caller's list do not reach the queued
        // task. The Bayer pattern comes from this camera's own characteristics.
        algoExecutor.execute(new DarkNoiseAlgoTask(this, new ArrayList(paths), width, height,
                Camera2Characteristics.getColorFilterArrangement(cameraId, 0),
                "/sdcard/camera_dark_noise/Dark_noise_Param.xml", folder, algoType, slot));
        slotDone[slot] = true;
        // The method is synchronized, so calls for different cameras update slotDone and
        // sCaptureDone one at a time.
        if (slotDone[0] && slotDone[1] && slotDone[2]) {
            sCaptureDone = 1;
            if (mbTN) {
                // As the single camera screen, the TN/FPN/DPC screen closes 3 s later.
                resultHandler.removeCallbacksAndMessages(null);
                resultHandler.sendEmptyMessageDelayed(2, 3000);
            }
        }
    }

    public static void updateDarkNoiseResult(Context context, int slot, int algoType, int result) {
        // For example, slot 2 and algorithm 3 give key "multi 2 3". apply writes asynchronously.
        String key = "multi " + slot + " " + algoType;
        context.getSharedPreferences("whiteboard", Context.MODE_PRIVATE).edit().putInt(key, result).apply();
        Logger.i(TAG, "updateDarkNoiseResult, key: " + key + ", result: " + result);
    }

    /**
     * 1 only when every enabled algorithm stored 1 for all three cameras.
     */
    public static int getDarkNoiseResult(Context context) {
        SharedPreferences results = context.getSharedPreferences("whiteboard", Context.MODE_PRIVATE);
        // The index order matches algoType: 0 TN, 1 FPN, 2 DPC, 3 DSNU.
        boolean[] enabled = {tnAlgoSupport, fpnAlgoSupport, dpcAlgoSupport, dsnuAlgoSupport};
        for (int slot = 0; slot < 3; slot++) {
            for (int algo = 0; algo < 4; algo++) {
                // A missing key reads as -1, so an algorithm never run or still reset counts as
                // fail. Disabled algorithms are skipped, so with all four disabled the result is
                // 1.
                if (enabled[algo] && 1 != results.getInt("multi " + slot + " " + algo, -1)) {
                    return 0;
                }
            }
        }
        return 1;
    }
}
