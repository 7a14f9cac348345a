/*
 * Runs a manual camera test that steps through the listed cameras one at a time, first in photo
 * mode (1) and then in video mode (2), and shows a test-over dialog once the last video camera has
 * been passed. updateCameraIdList builds cameraIdList for the current mode, and switchCamera moves
 * cameraIndex along it. When the launch intent sets KEY_IS_NEED_CHECK_COUNT, updateCameraIdList
 * also records which capture and video cameras are expected and which already count as opened.
 * finish() then turns those records into the activity result. Flash mode is written to shared
 * preferences in onPause and read back by restoreFlashMode.
 */
package com.oplus.engineercamera.manualtest;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.camera.BreathLampController;
import app.camera.Camera2Characteristics;
import app.camera.CameraInfo;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.config.CameraConfig;
import app.log.Logger;
import camera.engineer.AgingPreferences;
import app.camera.ui.RecordTimeView;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;

public class CameraManualTest extends CameraBaseActivity {
    private static final String TAG = "CameraManualTest";
    /**
     * Maps a capture camera id to whether it counts as opened, and checkSensorCountResult reads
     * it; an id that was never put reads as false. updateCameraIdList sets logical camera types to
     * true ahead of time.
     */
    final SparseBooleanArray openedCaptureCameras = new SparseBooleanArray();
    /**
     * updateCameraIdList marks every id of the video list true as soon as it builds that list
     * while needCheckCount is set.
     */
    final SparseBooleanArray openedVideoCameras = new SparseBooleanArray();
    private TextView photoModeButton = null;
    private TextView videoModeButton = null;
    private RecordTimeView recordIndicator = null;
    /**
     * Set from the launch intent in parseIntent. While it is false, no ids are tracked and
     * finish() leaves the result as it was.
     */
    boolean needCheckCount = false;
    private AgingPreferences prefsHelper = null;
    private SharedPreferences sharedPreferences = null;
    private String flashMode = null;
    /**
     * Counts down 5000 ms in 1000 ms ticks for the delayed shot in onShutterClick. onPause cancels
     * it, and onDestroy drops it.
     */
    CountDownTimer delayCaptureTimer = new DelayCaptureCountDownTimer(this, 5000L, 1000L);
    private CaptureCallback cameraManagerListener = new ManualTestCameraStateListener(this);
    /**
     * Holds the camera ids of the current mode in entry order; cameraIndex points into it.
     */
    private final List cameraIdList = new ArrayList();
    /**
     * A snapshot of the photo-mode ids that must all be opened when the count is checked.
     */
    private final List captureCameraIds = new ArrayList();
    /**
     * A snapshot of the video-mode ids that must all be opened when the count is checked.
     */
    private final List videoCameraIds = new ArrayList();
    /**
     * Position in cameraIdList of the camera now shown. switchMode and the move from photo to
     * video reset it to 0, but onResume does not.
     */
    private int cameraIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.layoutInDisplayCutoutMode = 2;
        getWindow().setAttributes(attrs);
        initModeButtons();
        initRecordIndicator();
        EngineerCameraManager engineerCameraManager = this.mEngineerCameraManager;
        if (engineerCameraManager != null) {
            // The listener is registered only when the base class has already created the manager.
            engineerCameraManager.setCameraEventListener(this.cameraManagerListener);
        }
        this.prefsHelper = new AgingPreferences(this);
        this.sharedPreferences = this.prefsHelper.getSharedPreferences();
        EngineerCameraTest.parseTestIntent(getIntent());
    }

    private void initModeButtons() {
        Logger.keyInfo(TAG, "initModeButton");
        RelativeLayout bottomBarLayout = (RelativeLayout) findViewById(R.id.bottom_bar_layout_id);
        // inflate with a root view attaches the layout and returns that root, so the lookups below
        // search the whole bottom bar.
        View modeLayout = LayoutInflater.from(this).inflate(R.layout.camera_select_mode_layout, bottomBarLayout);
        this.photoModeButton = (TextView) modeLayout.findViewById(R.id.photo_id);
        this.videoModeButton = (TextView) modeLayout.findViewById(R.id.video_id);
        // This runs after both lookups because updateModeButtons uses both buttons.
        updateModeButtons();
        this.photoModeButton.setOnClickListener(new PhotoModeClickListener(this));
        this.videoModeButton.setOnClickListener(new VideoModeClickListener(this));
    }

    private void initRecordIndicator() {
        this.recordIndicator = new RecordTimeView(this);
        // Stays hidden until startVideoRecord shows it and starts the timer; stopVideoRecord hides
        // it again.
        this.recordIndicator.setVisibility(View.GONE);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.manual_camera_layout_id);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = CameraUtil.dpToPx(this, 138);
        layoutParams.gravity = 81;
        frameLayout.addView(this.recordIndicator, layoutParams);
    }

    // The result is OK only if every listed capture and video camera has been opened.
    private void checkSensorCountResult() {
        if (this.needCheckCount) {
            // Capture ids are checked before video ids, and the first unopened id sets the
            // canceled result and returns. For example, with captureCameraIds [0, 2] and only 0
            // marked, id 2 reads the default false, so the result is 0.
            Iterator it = this.captureCameraIds.iterator();
            while (true) {
                if (!it.hasNext()) {
                    Iterator it2 = this.videoCameraIds.iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            // Every expected id was opened, and two empty lists also reach this
                            // point, so the result is OK.
                            setResult(-1);
                            return;
                        }
                        Integer videoCameraId = (Integer) it2.next();
                        if (!this.openedVideoCameras.get(videoCameraId.intValue(), false)) {
                            Logger.debug(TAG, "ensureCheckSensorCountResult, unopen video cameraId: " + videoCameraId);
                            setResult(0);
                            return;
                        }
                    }
                }
                Integer captureCameraId = (Integer) it.next();
                if (!this.openedCaptureCameras.get(captureCameraId.intValue(), false)) {
                    Logger.debug(TAG, "ensureCheckSensorCountResult, unopen capture cameraId: " + captureCameraId);
                    setResult(0);
                    return;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // With the timer set to null, any later null-checked use such as the one in onPause skips
        // it.
        this.delayCaptureTimer = null;
        EngineerCameraManager engineerCameraManager = this.mEngineerCameraManager;
        if (engineerCameraManager != null) {
            // The manager is released and set to null so that later null checks, for example in
            // saveFlashMode, skip it.
            engineerCameraManager.release();
            this.mEngineerCameraManager = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
        if (2 == this.mCameraMode) {
            // stopVideoRecord also resets the shutter icon, hides the record indicator and shows
            // the buttons again.
            stopVideoRecord(this.mShutterButton);
        }
        CountDownTimer countDownTimer = this.delayCaptureTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // The countdown was canceled, so its reminder is hidden as well.
            this.mDelayCaptureReminder.setVisibility(View.GONE);
        }
        BreathLampController breathLampController = this.mBreathLampController;
        if (breathLampController != null) {
            breathLampController.setBreathingLampState(false);
        }
        // The flash mode is saved before the texture check, because the early return below would
        // otherwise skip saving it.
        saveFlashMode();
        if (!this.mTextureView.isAvailable()) {
            Logger.error(TAG, "onPause, mTextureView is not available, so return");
            return;
        }
        SurfaceTexture surfaceTexture = this.mTextureView.getSurfaceTexture();
        Logger.debug(TAG, "onPause, texture: " + surfaceTexture + ", mTextureView: " + this.mTextureView);
        if (surfaceTexture != null) {
            // Clears the last preview frame left on the texture's surface.
            CameraUtil.clearSurface(new Surface(surfaceTexture));
        }
    }

    private void saveFlashMode() {
        EngineerCameraManager engineerCameraManager = this.mEngineerCameraManager;
        if (engineerCameraManager != null) {
            SharedPreferences.Editor editor = this.sharedPreferences.edit();
            // The key matches the one restoreFlashMode reads, and apply() writes it in the
            // background.
            editor.putString("camera_manual_test_flash_mode", engineerCameraManager.getFlashMode());
            editor.apply();
        }
    }

    @Override
    protected void onResume() {
        Logger.keyInfo(TAG, "onResume");
        super.onResume();
        // Rebuilds the list for the current mode but leaves cameraIndex as it was.
        updateCameraIdList(this.mCameraMode);
    }

    final void restoreFlashMode() {
        // The default is "off" when nothing was saved. Any stored value other than "on" leads to
        // flash off.
        this.flashMode = this.sharedPreferences.getString("camera_manual_test_flash_mode", "off");
        EngineerCameraManager engineerCameraManager = this.mEngineerCameraManager;
        if (engineerCameraManager != null) {
            if ("on".equals(this.flashMode)) {
                this.mFlashButton.setBackgroundResource(R.drawable.menu_flash_on_light);
                engineerCameraManager.setFlashMode("on");
                return;
            }
            this.mFlashButton.setBackgroundResource(R.drawable.menu_flash_off_dark);
            engineerCameraManager.setFlashMode("off");
        }
    }

    private void showTestOverDialog() {
        Logger.keyInfo(TAG, "showTestOverDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
        builder.setTitle(getString(R.string.test_over));
        builder.setMessage(getString(R.string.camera_confirm_test_result_tip));
        builder.setPositiveButton(R.string.ok, new ManualTestExitListener(this));
        AlertDialog dialog = builder.create();
        KeyguardManager km = (KeyguardManager) getSystemService("keyguard");
        // Only on a secure, locked keyguard does the dialog get FLAG_SHOW_WHEN_LOCKED, so it can
        // appear over the lock screen.
        if (km != null && km.isKeyguardSecure() && km.isKeyguardLocked()) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }
        dialog.show();
    }

    /**
     * Clamps the index to the list's bounds: with [0, 1, 2], index -1 gives 0 and index 5 gives 2.
     * The list must not be empty, because get(0) would throw.
     */
    protected int getCameraIdAt(int index) {
        if (index < 0) {
            return ((Integer) this.cameraIdList.get(0)).intValue();
        } else if (index > this.cameraIdList.size() - 1) {
            return ((Integer) this.cameraIdList.get(this.cameraIdList.size() - 1)).intValue();
        } else {
            return ((Integer) this.cameraIdList.get(index)).intValue();
        }
    }

    @Override
    protected void switchCamera() {
        Logger.keyInfo(TAG, "switchCamera");
        EngineerCameraManager engineerCameraManager = this.mEngineerCameraManager;
        // Clicks are ignored unless the manager exists and reports state 1.
        if (engineerCameraManager != null && engineerCameraManager.getState() == 1) {
            disableButton();
            // The index is increased before the bounds check. With three photo ids, clicks move it
            // to 1 and then 2. The third click reaches 3, which equals the size, and switches to
            // video mode at index 0. In a video list of two ids, the index reaching 2 ends the
            // test. Later clicks push it past the size, and no branch matches.
            this.cameraIndex++;
            if (this.cameraIndex <= this.cameraIdList.size() - 1) {
                this.mCameraId = getCameraIdAt(this.cameraIndex);
                updateTextureView(this.mCameraId);
                this.mEngineerCameraManager.switchCamera(this.mCameraId);
            } else if (2 != this.mCameraMode && this.cameraIndex == this.cameraIdList.size()) {
                // All photo cameras are done, go on with the video cameras
                this.mCameraMode = 2;
                // The mode is set first so that updateCameraIdList(2) builds the video list and,
                // when checking, fills videoCameraIds.
                updateCameraIdList(2);
                this.cameraIndex = 0;
                this.mCameraId = getCameraIdAt(0);
                // The same order switchMode uses: set the mode, then update the texture view, then
                // switch the camera.
                this.mEngineerCameraManager.setCameraMode(this.mCameraMode);
                updateTextureView(this.mCameraId);
                this.mEngineerCameraManager.switchCamera(this.mCameraId);
            } else if (2 == this.mCameraMode && this.cameraIndex == this.cameraIdList.size()) {
                EngineerCameraTest.notifyTestState(false);
                showTestOverDialog();
            }
            // Compares against the id returned for type 19 and creates a new lamp controller on a
            // match; onPause turns the lamp off. When the test has just ended, mCameraId is
            // unchanged and the check runs again on the last camera.
            if (this.mCameraId == Camera2Characteristics.findCameraIdByType(19)) {
                this.mBreathLampController = new BreathLampController(this);
            }
        }
    }

    /**
     * Rebuilds cameraIdList from the first getAllPhysicalIdCount entries that have a non-negative
     * camera type. Mode 2 also requires isPhysicalIdSupported on the camera type, mode 1 keeps
     * every such entry, and other modes leave the list empty.
     */
    public void updateCameraIdList(int cameraMode) {
        this.cameraIdList.clear();
        List cameraInfoList = Camera2Characteristics.getUnmodifiableEntries();
        for (int i = 0; i < Camera2Characteristics.getAllPhysicalIdCount(); i++) {
            CameraInfo cameraInfo = (CameraInfo) cameraInfoList.get(i);
            Logger.debug(TAG, "updateCameraIdList, cameraInfoList cameraId: " + cameraInfo.getId());
            if (cameraInfo.cameraType > -1) {
                if (2 == cameraMode && CameraUtil.isPhysicalIdSupported(cameraInfo.cameraType)) {
                    this.cameraIdList.add(Integer.valueOf(cameraInfo.id));
                } else if (1 == cameraMode) {
                    this.cameraIdList.add(Integer.valueOf(cameraInfo.id));
                }
            }
        }
        if (this.needCheckCount) {
            if (2 == cameraMode) {
                // Each video id is put as opened as soon as the list is built.
                this.videoCameraIds.clear();
                this.videoCameraIds.addAll(this.cameraIdList);
                for (Integer cameraId : (List<Integer>) this.videoCameraIds) {
                    this.openedVideoCameras.put(cameraId.intValue(), true);
                }
                // Returning here leaves captureCameraIds untouched while in video mode.
                return;
            }
            // Any mode other than 2 replaces the capture snapshot. A mode that built an empty list
            // therefore empties it.
            this.captureCameraIds.clear();
            this.captureCameraIds.addAll(this.cameraIdList);
            for (Integer cameraId : (List<Integer>) this.captureCameraIds) {
                int intValue = cameraId.intValue();
                int type = Camera2Characteristics.getCameraTypeById(String.valueOf(intValue));
                // Logical cameras of these types count as opened without being switched to
                if (type == 8 || type == 10 || type == 11 || type == 12 || type == 15 ? !CameraConfig.getBoolean("com.oplus.engineercamera.configure.rear.portrait.mono1.physicalid.support") : type == 16) {
                    Logger.debug(TAG, "updateCameraIdList, set logical camera status to opened, cameraId: " + intValue + ", type: " + type);
                    this.openedCaptureCameras.put(intValue, true);
                }
            }
        }
    }

    public void updateModeButtons() {
        int i = this.mCameraMode;
        // The active mode's label is yellow and the other is white.
        if (1 == i) {
            this.photoModeButton.setTextColor(Color.YELLOW);
            this.videoModeButton.setTextColor(Color.WHITE);
        } else if (2 == i) {
            this.photoModeButton.setTextColor(Color.WHITE);
            this.videoModeButton.setTextColor(Color.YELLOW);
        } else {
            this.photoModeButton.setTextColor(Color.WHITE);
            this.videoModeButton.setTextColor(Color.WHITE);
            this.photoModeButton.setVisibility(View.GONE);
            this.videoModeButton.setVisibility(View.GONE);
            // Any mode other than 1 or 2 hides both labels, and the return skips making them
            // visible.
            return;
        }
        this.photoModeButton.setVisibility(View.VISIBLE);
        this.videoModeButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onShutterClick(View view) {
        Logger.keyInfo(TAG, "onShutterClick");
        EngineerCameraManager engineerCameraManager = this.mEngineerCameraManager;
        if (engineerCameraManager != null) {
            Logger.keyInfo(TAG, "onShutterClick, cameraMode: " + this.mCameraMode + ", cameraDeviceState: " + engineerCameraManager.getState());
            int i = this.mCameraMode;
            if (1 == i) {
                // In photo mode, a type 6 camera whose delay button text color equals -256 starts
                // the 5 s countdown and shows its reminder instead of calling takePicture here.
                if (1 == i && Camera2Characteristics.isCameraOfType(this.mCameraId, 6) && this.mDelayCaptureButton.getCurrentTextColor() == -256) {
                    this.mDelayCaptureReminder.setVisibility(View.VISIBLE);
                    this.delayCaptureTimer.start();
                    return;
                }
                // Each shot is saved under a new JPEG path.
                engineerCameraManager.takePicture(CameraUtil.getNewJpegPath());
            } else if (2 != i) {
            } else {
                // State 1 starts recording. State 4 stops it only after more than 2000 ms, so a
                // stop click at 1500 ms does nothing. Modes other than 1 or 2 ignore the shutter.
                if (engineerCameraManager.getState() == 1) {
                    startVideoRecord(view);
                } else if (engineerCameraManager.getState() == 4 && engineerCameraManager.getVideoDuration() > 2000) {
                    stopVideoRecord(view);
                }
            }
        }
    }

    @Override
    public void finish() {
        // setResult has to come before super.finish() for the caller to receive the check's
        // result.
        checkSensorCountResult();
        super.finish();
    }

    @Override
    protected void updateShutterButtonIcon(Button shutterButton) {
        Logger.keyInfo(TAG, "updateShutterButtonIcon, mCameraMode: " + this.mCameraMode);
        int i = this.mCameraMode;
        if (1 == i) {
            // Modes other than 1 or 2 leave the background unchanged.
            shutterButton.setBackgroundResource(R.drawable.pic_videoing_tk_pics);
        } else if (2 == i) {
            shutterButton.setBackgroundResource(R.drawable.pic_videoing_tk_pics_red);
        }
    }

    private void startVideoRecord(View shutterButton) {
        Logger.keyInfo(TAG, "startVideoRecord");
        // Each recording gets a new video path. A null shutter view only skips the icon change.
        this.mEngineerCameraManager.startVideoRecord(CameraUtil.getNewVideoPath());
        if (shutterButton != null) {
            shutterButton.setBackgroundResource(R.drawable.pic_videoing_stop_tk_pics);
        }
        RecordTimeView recordTimeView = this.recordIndicator;
        if (recordTimeView != null) {
            recordTimeView.start();
            this.recordIndicator.setVisibility(View.VISIBLE);
        }
        hideButton();
    }

    private void stopVideoRecord(View shutterButton) {
        Logger.keyInfo(TAG, "stopVideoRecord");
        // onPause also calls this with the shutter button, whether or not a recording is in
        // progress.
        this.mEngineerCameraManager.stopVideoRecord();
        if (shutterButton != null) {
            shutterButton.setBackgroundResource(R.drawable.pic_videoing_tk_pics);
        }
        RecordTimeView recordTimeView = this.recordIndicator;
        if (recordTimeView != null) {
            recordTimeView.stop();
            this.recordIndicator.setVisibility(View.GONE);
        }
        showButton();
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        Intent intent2 = getIntent();
        String action = intent2.getAction();
        // This reads getIntent() rather than the intent argument, after the base class has parsed
        // the argument.
        this.needCheckCount = intent2.getBooleanExtra("KEY_IS_NEED_CHECK_COUNT", false);
        Logger.keyInfo(TAG, "parseIntent, action: " + action + ", mbIsNeedCheckCount: " + this.needCheckCount);
        // Only this action forces photo mode and the first camera id; other actions keep what the
        // base parse set.
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.CameraManualTest")) {
            this.mCameraMode = 1;
            this.mCameraId = Camera2Characteristics.getCameraIdAt(0);
        }
    }

    /**
     * Does not change mCameraMode; it applies whatever mode is current. Callers set the mode
     * first.
     */
    final void switchMode() {
        Logger.keyInfo(TAG, "switchMode");
        if (this.mEngineerCameraManager == null) {
            Logger.error(TAG, "switchMode, mEngineerCameraManager is null, so return");
            return;
        }
        disableButton();
        updateCameraIdList(this.mCameraMode);
        // Takes the first id without clamping, so an empty list makes get(0) throw.
        this.mCameraId = ((Integer) this.cameraIdList.get(0)).intValue();
        this.cameraIndex = 0;
        updateModeButtons();
        this.mEngineerCameraManager.setCameraMode(this.mCameraMode);
        updateTextureView(this.mCameraId);
        this.mEngineerCameraManager.switchCamera(this.mCameraId);
        if (this.mFlashButton != null) {
            String currentFlashMode = this.mEngineerCameraManager.getFlashMode();
            String flashMode2 = "off";
            // Video mode hides the flash button and forces flash off. Photo mode keeps the current
            // setting: "on" keeps the on icon and stays on, and anything else becomes off.
            if (2 == this.mCameraMode) {
                this.mFlashButton.setVisibility(View.GONE);
            } else {
                this.mFlashButton.setVisibility(View.VISIBLE);
                if ("on".equals(currentFlashMode)) {
                    this.mFlashButton.setBackgroundResource(R.drawable.menu_flash_on_light);
                    flashMode2 = "on";
                } else {
                    this.mFlashButton.setBackgroundResource(R.drawable.menu_flash_off_dark);
                }
            }
            this.mEngineerCameraManager.setFlashMode(flashMode2);
        }
    }
}
