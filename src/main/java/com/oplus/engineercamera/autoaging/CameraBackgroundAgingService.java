/*
 * Runs camera aging from a service. The camera preview sits in a floating overlay. onStartCommand
 * builds a camera manager on that preview and loads an item sequence. It then either applies a
 * JSON setting from the intent or starts at once. For each item, onOneTestEnd maps its intent to a
 * camera id and capture mode through parseIntent and reopens the camera in that mode. It then
 * posts a delayed RESTART_AGING message timed to the item's duration. An exhausted sequence counts
 * one cycle through onAllTestEnd, and after repeatTimes cycles the service stops itself. Results
 * gathered by addResult are written as detail and summary JSON files in onDestroy.
 */
package com.oplus.engineercamera.autoaging;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineercamera.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.aging.AgingItemJson;
import app.aging.AgingSequencer;
import app.aging.ItemState;
import app.aging.ReportResultParser;
import app.aidl.CameraAgingInfoListener;
import app.aidl.CameraAgingServiceStub;
import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.CaptureAvailableListener;
import app.camera.EngineerCameraManager;
import app.log.Logger;
import camera.engineer.AgingPreferences;
import app.util2.CameraUtil;
import app.util2.EngineerEnvironment;

/**
 * Camera background auto aging test service.
 */
public class CameraBackgroundAgingService extends Service {
    private static final String TAG = "CameraBackgroundAgingService";
    /**
     * Sent immediately by resumeAging and after each item's duration by onOneTestEnd; both remove
     * any pending copy first, so at most one is queued.
     */
    private static final int RESTART_AGING = 0;
    /**
     * agingState is set to START in onCreate and to END when the last cycle finishes or the
     * service is destroyed; addResult drops results while it is END.
     */
    private static final int STATE_AGING_START = 1;
    private static final int STATE_AGING_END = 2;
    /**
     * Static, so the sequence position outlives a single service instance in the process;
     * onStartCommand restores it, onOneTestEnd updates it and stopAging resets it to -1.
     */
    private static int restoreIndex = -1;
    /**
     * Static lock serializing camera mode switches, pause, stop and the camera close in
     * onStartCommand.
     */
    private static Object lock = new Object();
    CountDownTimer agingTimer;
    JSONObject agingSetting;
    boolean started;
    CameraAgingInfoListener remoteCallback;
    /**
     * Volatile so a state change is visible to whichever thread next reads it, for example in
     * addResult.
     */
    volatile int agingState = 0;
    AgingMessageHandler handler = new AgingMessageHandler(this);
    WindowManager.LayoutParams layoutParams = null;
    WindowManager windowManager = null;
    AgingSequencer itemList = null;
    EngineerCameraManager camera = null;
    View floatView = null;
    private TextureView previewView = null;
    private Button exitButton = null;
    Button controllerButton = null;
    private int cameraId = 0;
    // 0: preview, 1: capture, 2: video
    int captureMode = 1;
    private AgingControlReceiver mmiReceiver = null;
    /**
     * When true, onOneTestEnd rolls the sequence back to restoreIndex instead of switching camera.
     */
    boolean cameraOccupied = false;
    private TextView nameView = null;
    private String cameraName = null;
    private String modeName = null;
    /**
     * Total time in minutes, as the summary tag "target_time(min)" shows; it defaults to 30 from
     * preferences and can be overridden by the intent's JSON setting.
     */
    int totalTime = 0;
    int executionTime = 0;
    /**
     * Number of full passes through the item sequence before onAllTestEnd stops the service; it
     * defaults to 10.
     */
    int repeatTimes = 0;
    private int executionTimes = 0;
    private String finalResult = AgingStatus.READY.name();
    /**
     * Taken from the JSON setting's background display switch.
     */
    boolean settingValid = true;
    /**
     * ItemState records appended by addResult and read by allPassed and the report writers.
     */
    ArrayList resultList = new ArrayList();
    private List summaryList = null;
    String lastCameraName = null;
    String lastModeName = null;

    private MediaRecorder.OnErrorListener recorderErrorListener = new RecorderErrorListener(this);

    private CameraCaptureSession.CaptureCallback captureCallback = new CaptureFailureCallback(this);

    private CameraManager.AvailabilityCallback availabilityCallback = new CameraAvailabilityCallback(this);

    private CaptureCallback previewCallback = new CameraStateCallback(this);

    private CaptureAvailableListener eventCallback = new ImageCaptureListener(this);

    private CameraAgingServiceStub binder = new BackgroundAgingBinder(this);

    /**
     * Returns false at the first failed item; an empty result list counts as all passed.
     */
    final boolean allPassed() {
        Iterator<ItemState> iterator = this.resultList.iterator();
        while (iterator.hasNext()) {
            ItemState item = iterator.next();
            if (!item.isPassed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Capture modes 0 and 1 both map to camera mode 1 and mode 2 to camera mode 2; any other mode
     * leaves the camera's mode unchanged. The camera is closed before being reopened by its string
     * id, and the lock keeps this from interleaving with pause or stop.
     */
    private void switchCamera() {
        synchronized (lock) {
            Logger.info(TAG, "onSwitchCamera");

            if (0 == this.captureMode || 1 == this.captureMode) {
                this.camera.setCameraMode(1);
            } else if (2 == this.captureMode) {
                this.camera.setCameraMode(2);
            }

            this.camera.closeCamera();
            this.camera.openCamera(Integer.toString(this.cameraId));

            updateNameText(this.cameraId, this.captureMode);
        }
    }

    /**
     * Returns an empty object when there is no detail. Otherwise it sums the counts of every item
     * into one overview line, with each pair written as total/fail. Example: items of camera types
     * 0 and 1 with preview totals 5 and 3 and fails 0 and 1 give "camera:[0, 1]" and
     * "preview:8/1".
     */
    final JSONObject buildReport(ArrayList resultList) {
        JSONObject summary = new JSONObject();

        JSONArray detail = ReportResultParser.buildDetailJson(resultList);
        if (detail == null || detail.length() <= 0) {
            return summary;
        }

        try {
            summary.put("item_detail", detail);
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }

        List<Integer> cameraTypes = new ArrayList<Integer>();
        int csPreviewTotal = 0;
        int csPreviewFail = 0;
        int csCaptureTotal = 0;
        int csCaptureFail = 0;
        int csVideoTotal = 0;
        int csVideoFail = 0;

        for (int i = 0; i < detail.length(); i++) {
            try {
                JSONObject item = detail.getJSONObject(i);
                // A missing camera_type throws before the counts are added, so the counts of that
                // item are skipped.
                cameraTypes.add(Integer.valueOf(item.getInt("camera_type")));

                csPreviewTotal += item.optInt("preview_total_count", 0);
                csPreviewFail += item.optInt("preview_fail_count", 0);
                csCaptureTotal += item.optInt("capture_total_count", 0);
                csCaptureFail += item.optInt("capture_fail_count", 0);
                csVideoTotal += item.optInt("video_total_count", 0);
                csVideoFail += item.optInt("video_fail_count", 0);
            } catch (JSONException jSONException) {
                jSONException.printStackTrace();
            }
        }

        String overview = String.format(Locale.US,
                "camera:%s\npreview:%d/%d,capture:%d/%d,video:%d/%d", Arrays.toString(cameraTypes.toArray()),
                Integer.valueOf(csPreviewTotal), Integer.valueOf(csPreviewFail), Integer.valueOf(csCaptureTotal),
                Integer.valueOf(csCaptureFail), Integer.valueOf(csVideoTotal), Integer.valueOf(csVideoFail));
        try {
            summary.put("aging_overview", overview);
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }

        return summary;
    }

    /**
     * Action suffixes select the mode: PREVIEW gives 0, CAPTURE gives 1 and RECORD gives 2. The
     * prefix selects which camera id is looked up. An unknown action returns with the previous
     * camera and mode kept.
     */
    private void parseIntent(Intent intent) {
        String action = intent.getAction();
        Logger.debug(TAG, "parseIntent, action: " + action);
        if ("com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_PREVIEW".equals(action)) {
            this.captureMode = 0;
            this.cameraId = Camera2Characteristics.getRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_PREVIEW".equals(action)) {
            this.captureMode = 0;
            this.cameraId = Camera2Characteristics.getSecondRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_PREVIEW".equals(action)) {
            this.captureMode = 0;
            this.cameraId = Camera2Characteristics.getThirdRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.FOURTH_REAR_CAMERA_PREVIEW".equals(action)) {
            this.captureMode = 0;
            this.cameraId = Camera2Characteristics.getFourthRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_PREVIEW".equals(action)) {
            this.captureMode = 0;
            this.cameraId = Camera2Characteristics.getFrontCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_PREVIEW".equals(action)) {
            this.captureMode = 0;
            this.cameraId = Camera2Characteristics.getSecondFrontCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_CAPTURE".equals(action)) {
            this.captureMode = 1;
            this.cameraId = Camera2Characteristics.getRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_CAPTURE".equals(action)) {
            this.captureMode = 1;
            this.cameraId = Camera2Characteristics.getSecondRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_CAPTURE".equals(action)) {
            this.captureMode = 1;
            this.cameraId = Camera2Characteristics.getThirdRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.FOURTH_REAR_CAMERA_CAPTURE".equals(action)) {
            this.captureMode = 1;
            this.cameraId = Camera2Characteristics.getFourthRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_CAPTURE".equals(action)) {
            this.captureMode = 1;
            this.cameraId = Camera2Characteristics.getFrontCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_CAPTURE".equals(action)) {
            this.captureMode = 1;
            this.cameraId = Camera2Characteristics.getSecondFrontCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_RECORD".equals(action)) {
            this.captureMode = 2;
            this.cameraId = Camera2Characteristics.getRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_RECORD".equals(action)) {
            this.captureMode = 2;
            this.cameraId = Camera2Characteristics.getSecondRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_RECORD".equals(action)) {
            this.captureMode = 2;
            this.cameraId = Camera2Characteristics.getThirdRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.FOURTH_REAR_CAMERA_RECORD".equals(action)) {
            this.captureMode = 2;
            this.cameraId = Camera2Characteristics.getFourthRearCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_RECORD".equals(action)) {
            this.captureMode = 2;
            this.cameraId = Camera2Characteristics.getFrontCameraId();
        } else if ("com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_RECORD".equals(action)) {
            this.captureMode = 2;
            this.cameraId = Camera2Characteristics.getSecondFrontCameraId();
        } else {
            return;
        }
    }

    /**
     * Clearing every queued message stops the next item from firing. The controller button then
     * offers restart, and the camera is closed.
     */
    final void pauseAging() {
        synchronized (lock) {
            Logger.info(TAG, "pauseAgingInternal");
            this.handler.removeCallbacksAndMessages(null);

            this.controllerButton.setText(R.string.camera_background_aging_restart);
            if (this.camera != null) {
                stopRecordingAndCloseCamera();
            }
        }
    }

    /**
     * Callers must ensure camera is non-null. When the camera reports state 3 or 4, video
     * recording is stopped before the close.
     */
    private void stopRecordingAndCloseCamera() {
        if (3 == this.camera.getState()
                || 4 == this.camera.getState()) {
            this.camera.stopVideoRecord();
        }

        this.camera.closeCamera();
    }

    /**
     * The suspend and restart broadcasts are handled by AgingControlReceiver.
     */
    private void registerMmiReceiver() {
        Logger.debug(TAG, "registerMmiReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.engineercamera.action.CameraBackgroundAgingService.suspend");
        filter.addAction("com.oplus.engineercamera.action.CameraBackgroundAgingService.restart");

        this.mmiReceiver = new AgingControlReceiver(this);
        registerReceiver(this.mmiReceiver, filter);
    }

    /**
     * Replaces any delayed RESTART_AGING with one to be handled at once, and switches the button
     * label back to suspend.
     */
    final void resumeAging() {
        Logger.info(TAG, "resumeAgingInternal");
        this.handler.removeMessages(RESTART_AGING);
        this.handler.sendEmptyMessage(RESTART_AGING);

        this.controllerButton.setText(R.string.camera_background_aging_suspend);
    }

    /**
     * The start work runs later on the handler's thread, not inside this call.
     */
    final void startAging() {
        Logger.info(TAG, "startAgingInternal");
        this.handler.post(new StartAgingRunnable(this));
    }

    /**
     * Cancels the timer, closes the camera and clears restoreIndex so a later start does not
     * resume mid-sequence, then removes the overlay.
     */
    final void stopAging() {
        synchronized (lock) {
            Logger.info(TAG, "stopAgingInternal");
            if (this.agingTimer != null) {
                this.agingTimer.cancel();
            }

            if (this.camera != null) {
                stopRecordingAndCloseCamera();
            }
            restoreIndex = -1;

            removeView();
        }
    }

    /**
     * Results that arrive after the run has ended are dropped. The session type recorded is the
     * capture mode (0, 1 or 2).
     */
    public void addResult(boolean result) {
        if (STATE_AGING_END == this.agingState) {
            Logger.info(TAG, "addResult, mAgingState is STATE_AGING_END, so return");
            return;
        }

        ItemState item = new ItemState();
        // The type comes from the current cameraId, so a result is attributed to the item most
        // recently applied by parseIntent.
        item.setCameraType(Camera2Characteristics.getCameraTypeById(String.valueOf(this.cameraId)));
        item.setSessionType(this.captureMode);
        item.setPassed(result);
        item.setExecutedTime(CameraUtil.getCurrentTimeString());
        this.resultList.add(item);

        if (!result) {
            // The exception is created only to log the caller's stack for a failed result.
            RuntimeException e = new RuntimeException(TAG);
            e.fillInStackTrace();
            Logger.error(TAG, "Called: " + this, e);
        }
    }

    public void addFloatView() {
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.format = PixelFormat.TRANSPARENT;
        this.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.layoutParams.gravity = Gravity.CENTER;
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL keep the overlay from taking focus and let touches
        // outside it reach the windows behind.
        this.layoutParams.flags =
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        this.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        this.windowManager.addView(this.floatView, this.layoutParams);
    }

    /**
     * Mode 0 and any unknown mode fall back to the preview label.
     */
    public String getModeName(int mode) {
        int id = R.string.camera_preview;
        switch (mode) {
            case 1:
                id = R.string.camera_capture;
                break;
            case 2:
                id = R.string.camera_video;
                break;
        }

        return getResources().getString(id);
    }

    /**
     * Counts one finished cycle. With repeatTimes 10, calls 1 to 9 reset the sequence and start
     * its first item, and the tenth call ends the run.
     */
    public void onAllTestEnd() {
        Logger.info(TAG, "onAllTestEnd, mExecutionTimes: " + this.executionTimes);

        this.executionTimes++;
        if (this.executionTimes < this.repeatTimes) {
            this.itemList.reset();
            onOneTestEnd();
        } else {
            if (this.remoteCallback != null) {
                try {
                    this.remoteCallback.onAgingStopped();
                } catch (RemoteException remoteException) {
                    remoteException.printStackTrace();
                }
            }
            // END is set before stopAging so results arriving during teardown are dropped.
            this.agingState = STATE_AGING_END;
            stopAging();
            // stopSelf leads to onDestroy, and so to the report files, once no client is bound.
            stopSelf();
            // Clears messages after stopping so a queued RESTART_AGING cannot start another item.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    public void onOneTestEnd() {
        if (this.itemList.hasNext(false)) {
            this.itemList.moveToNext(false);
            Intent intent = this.itemList.getCurrentIntent();
            // An item without an intent is treated as the end of the cycle.
            if (intent == null) {
                Logger.error(TAG, "onOneTestEnd, intent is null");
                onAllTestEnd();
                return;
            }

            parseIntent(intent);
            // With no camera, or a camera in state 5, this returns without scheduling another
            // RESTART_AGING.
            if (this.camera == null || 5 == this.camera.getState()) {
                Logger.error(TAG, "onOneTestEnd, camera status is error, RESTORE_INDEX: " + restoreIndex);
                return;
            }

            // While the camera is occupied, the index is rolled back and the button greyed. The
            // same item is retried after its duration instead of switching camera.
            if (this.cameraOccupied) {
                Logger.error(TAG, "onOneTestEnd, camera is occupied, RESTORE_INDEX: " + restoreIndex);
                this.itemList.setCurrentIndex(restoreIndex);
                this.controllerButton.setBackgroundColor(Color.GRAY);
            } else if (STATE_AGING_END != this.agingState) {
                switchCamera();
            }
            restoreIndex = this.itemList.getCurrentIndex();

            // The item parser's duration is used directly as the message delay in milliseconds.
            long delay = this.itemList.getItemParser().getItemDuration(restoreIndex);
            this.handler.removeMessages(RESTART_AGING);
            this.handler.sendEmptyMessageDelayed(RESTART_AGING, delay);
        } else {
            onAllTestEnd();
        }
    }

    /**
     * Removing only when attached makes a repeated call do nothing.
     */
    public void removeView() {
        Logger.info(TAG, "removeView");
        if (this.floatView.isAttachedToWindow()) {
            this.windowManager.removeView(this.floatView);
        }
    }

    public void unregisterMmiReceiver() {
        Logger.debug(TAG, "unregisterMmiRegister");
        if (this.mmiReceiver != null) {
            // Nulling the field prevents a second unregister, which would throw
            // IllegalArgumentException.
            unregisterReceiver(this.mmiReceiver);
            this.mmiReceiver = null;
        }
    }

    /**
     * The label view is looked up once and cached. An empty camera-type name leaves the label as
     * "-" followed by the mode name.
     */
    public void updateNameText(int cameraId, int captureMode) {
        if (this.nameView == null) {
            this.nameView = (TextView) this.floatView.findViewById(R.id.camera_name);
        }

        if (this.nameView != null) {
            String name = Camera2Characteristics.getCameraTypeName(cameraId);
            this.cameraName = TextUtils.isEmpty(name) ? "" : name;
            this.modeName = getModeName(captureMode);
            this.nameView.setText(this.cameraName + "-" + this.modeName);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "onBind, action: " + intent.getAction());
        return this.binder;
    }

    @Override
    public void onCreate() {
        Logger.info(TAG, "onCreate");
        super.onCreate();

        // The overlay is inflated and wired here, but onCreate does not add it to the window
        // manager.
        this.floatView = View.inflate(this, R.layout.camera_background_running_layout, null);
        this.floatView.setOnTouchListener(new FloatingViewDragListener(this));
        this.exitButton = (Button) this.floatView.findViewById(R.id.camera_exit);
        this.exitButton.setOnClickListener(new StopAgingClickListener(this));
        this.controllerButton = (Button) this.floatView.findViewById(R.id.camera_background_aging_controller);
        this.controllerButton.setOnClickListener(new ToggleAgingClickListener(this));
        AgingPreferences preferences = new AgingPreferences(this);
        SharedPreferences setting = preferences.getPreferences();
        // Preference values give the defaults, which a JSON setting in onStartCommand can replace.
        this.totalTime = setting.getInt("camera_aging_background_total_time", 30);
        this.repeatTimes = setting.getInt("camera_aging_backgroudn_repeat_times", 10);
        registerMmiReceiver();
        this.agingState = STATE_AGING_START;
    }

    @Override
    public void onDestroy() {
        if (this.agingTimer != null) {
            this.agingTimer.cancel();
        }
        unregisterMmiReceiver();
        CameraUtil.deleteVideosByPath(getContentResolver(), "/DCIM/Camera/Eng_Aging_");
        CameraUtil.deleteImagesByPath(getContentResolver(), "/DCIM/Camera/Eng_Aging_");
        if (this.camera != null) {
            this.camera.unregisterAvailabilityCallback(this.availabilityCallback);
        }
        this.handler.removeCallbacksAndMessages(null);
        itemList = null;
        layoutParams = null;
        windowManager = null;

        // Set before the report is built so any late addResult call is dropped.
        this.agingState = STATE_AGING_END;
        String detailFile = EngineerEnvironment.getAgingTestDirectory() + File.separator
                + "background_detail.json";
        String overFile = EngineerEnvironment.getAgingTestDirectory() + File.separator
                + "background_comprehensive.json";
        this.summaryList = new ArrayList();
        Map<String, String> map = new HashMap<String, String>();
        map.put("Tag", "target_time(min)");
        map.put("Value", String.valueOf(this.totalTime));
        this.summaryList.add(map);
        map = new HashMap<String, String>();
        map.put("Tag", "target_times");
        map.put("Value", String.valueOf(this.repeatTimes));
        this.summaryList.add(map);
        map = new HashMap<String, String>();
        map.put("Tag", "execution_time(min)");
        map.put("Value", String.valueOf(this.executionTime));
        this.summaryList.add(map);
        map = new HashMap<String, String>();
        map.put("Tag", "execution_times");
        map.put("Value", String.valueOf(this.executionTimes));
        this.summaryList.add(map);
        map = new HashMap<String, String>();
        map.put("Tag", "final_result");
        // PASS or FAIL comes from allPassed. A passing run shorter than totalTime becomes
        // MANUAL_ABORT, and so does any run with fewer cycles than repeatTimes. Example: all
        // passed but only 4 of 10 cycles gives MANUAL_ABORT.
        boolean isAllPass = allPassed();
        this.finalResult = (isAllPass ? AgingStatus.PASS : AgingStatus.FAIL).name();
        if ((this.finalResult.equals(AgingStatus.PASS.name()) && this.executionTime < this.totalTime)
                || this.executionTimes < this.repeatTimes) {
            this.finalResult = AgingStatus.MANUAL_ABORT.name();
        }
        map.put("Value", this.finalResult);
        this.summaryList.add(map);
        // Write errors are only logged, so super.onDestroy still runs.
        try {
            ReportResultParser.writeDetailData(this.resultList, detailFile);
            ReportResultParser.writeComprehensiveData(this.summaryList, overFile);
        } catch (Exception e) {
            Logger.error(TAG, "setResult, writeDataToFile error: " + e.toString());
        }
        Logger.info(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand");
        // The preview lives in the overlay inflated by onCreate.
        this.previewView = (TextureView) this.floatView.findViewById(R.id.camera_preview);
        // A previous camera is closed under the lock before it is replaced, so it is not left open
        // when another start command arrives.
        synchronized (lock) {
            if (this.camera != null) {
                this.camera.unregisterAvailabilityCallback(this.availabilityCallback);
                stopRecordingAndCloseCamera();
            }
        }
        this.camera = new EngineerCameraManager(getApplicationContext(), this.previewView);
        this.camera.setCameraEventListener(this.previewCallback);
        this.camera.setVideoErrorListener(this.recorderErrorListener);
        this.camera.setCaptureCallback(this.captureCallback);
        this.camera.registerAvailabilityCallback(this.availabilityCallback);
        this.camera.setStateListener(this.eventCallback);

        // A fresh sequencer is loaded on each start command, and restoreIndex then puts it back at
        // the last position.
        this.itemList = new AgingSequencer(this, R.xml.camera_background_autoaging_list);
        this.itemList.setCurrentIndex(restoreIndex);
        CameraUtil.deleteVideosByPath(getContentResolver(), "/DCIM/Camera/Eng_Aging_");
        CameraUtil.deleteImagesByPath(getContentResolver(), "/DCIM/Camera/Eng_Aging_");
        // With a setting extra, this call only loads the item states, total time, cycle count and
        // display switch and does not start aging. A parse error is printed and leaves the earlier
        // values. A null intent, or one without the extra, starts aging at once.
        if (intent != null && intent.hasExtra("aging_item_setting")) {

            try {
                String itemSetting = intent.getStringExtra("aging_item_setting");
                if (!TextUtils.isEmpty(itemSetting)) {
                    this.agingSetting = new JSONObject(itemSetting);
                    this.itemList.getItemParser().reload();
                    JSONArray items = AgingItemJson.getItemsSetting(this.agingSetting);
                    if (items != null) {
                        this.itemList.getItemParser().loadStateFromJson(items);
                    }
                    this.totalTime = AgingItemJson.getTotalDuration(this.agingSetting, 30);
                    this.repeatTimes = AgingItemJson.getCycleTimes(this.agingSetting, 10);
                    this.settingValid = AgingItemJson.isBackgroundDisplaySwitch(this.agingSetting);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startAging();
        }
        this.started = true;
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }
}
