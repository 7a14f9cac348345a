/*
 * Activity for the long-running laser focus aging test. It runs the camera preview with
 * AgingCaptureCallback and AgingCameraListener attached, and it keeps package-private state for
 * them and for AgingTestHandler: the resolved tag keys, the ready and done flags, the pass count
 * and the run settings. The interval and target count are edited in CameraAgingTestSettings, which
 * is opened from the options menu, and they come back through onActivityResult. The exit broadcast
 * receiver is registered only between onResume and onPause.
 */
package com.oplus.engineercamera.laserfocustest;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TextureView;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.autotest.CameraAgingTestSettings;

import java.util.List;

import app.camera.EngineerCameraManager;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.log.Logger;

public class CameraLaserFocusAgingTest extends Activity {
    private static final String TAG = "CameraLaserFocusAgingTest";
    private TextureView previewView = null;
    private EngineerCameraManager cameraController = null;
    TextView resultView = null;
    TextView reminderView = null;
    boolean ready = false;
    boolean done = false;
    private AgingExitReceiver exitReceiver = null;
    /**
     * These run settings are sent to and read back from the settings screen; the same defaults, 1
     * and 10000, apply when an extra is missing from the result.
     */
    int intervalSeconds = 1;
    int targetTimes = 10000; // 10 thousand
    int passCount = 0;
    private boolean laserSupported = false;
    List resultKeys = null;
    CaptureResult.Key stateKey = null;
    CaptureResult.Key distanceKey = null;
    private CaptureRequest.Key modeKey = null;
    Handler handler = new AgingTestHandler(this);
    private CameraCaptureSession.CaptureCallback mCaptureCallback = new AgingCaptureCallback(this);
    private CaptureCallback mSessionListener = new AgingCameraListener(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_laser_focus_aging_test);
        previewView = findViewById(R.id.camera_preview);
        resultView = (TextView) findViewById(R.id.tv_result);
        reminderView = (TextView) findViewById(R.id.result_reminder);
        cameraController = new EngineerCameraManager(this, previewView, null, null, mCaptureCallback);
        cameraController.setCameraEventListener(mSessionListener);
        cameraController.setOperationMode(36868);
        // This config flag picks the mode written on pause: 15 when it is set, otherwise 0.
        laserSupported = CameraConfig.getBoolean("com.oplus.engineercamera.configure.new.laser.focus.support");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 2 is the value onOptionsItemSelected matches to open the settings screen.
        menu.add(0, 2, 0, getResources().getString(R.string.camera_aging_test_settings_title));
        return true;
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops every pending message and posted runnable before the controller is released
            // and nulled, so none of them can run against the released controller.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        cameraController.release();
        cameraController = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == 2) {
            Intent intent = new Intent();
            ComponentName settingsComponent = new ComponentName(getPackageName(),
                    CameraAgingTestSettings.class.getName());
            intent.setComponent(settingsComponent);
            // The current settings travel as IntervalTime and TargetTimes extras, the same names
            // onActivityResult reads back; request code 1 is not checked there.
            intent.putExtra("IntervalTime", intervalSeconds);
            intent.putExtra("TargetTimes", targetTimes);
            startActivityForResult(intent, 1);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Teardown order: pause the camera, drop the exit receiver, write the closing mode, then
        // clear pending handler work and reset passCount so that a resumed run counts from zero.
        cameraController.pause();
        unregisterMmiReceiver();
        int modeParam = laserSupported ? 15 : 0;
        setMode(modeParam);
        handler.removeCallbacksAndMessages(null);
        passCount = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMmiReceiver();
        cameraController.resume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, whatever its request or result code, overwrites both settings, falling back
        // to 1 and 10000 for a missing extra.
        intervalSeconds = data.getIntExtra("IntervalTime", 1);
        targetTimes = data.getIntExtra("TargetTimes", 10000);
        Logger.debug(TAG, "onActivityResult, " + " interval time: " + intervalSeconds + ", target times: " + targetTimes);
    }

    public void setMode(int mode) {
        Logger.debug(TAG, "setMode, param: " + mode);
        CaptureRequest.Builder builder = cameraController.getPreviewRequestBuilder();
        final String tagModeKey = "com.oplus.engineercamera.focus.tof.mode";
        // The tag key is resolved on each call from a freshly built request, and the preview is
        // refreshed even when the tag is absent.
        modeKey = EngineerCameraMetaData.findAnyCaptureRequest(builder.build().getKeys(), tagModeKey);
        if (null != modeKey) {
            try {
                builder.set(modeKey, new int[]{mode});
                Logger.debug(TAG, "setMode, realValue: " + ((int[]) builder.get(modeKey))[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cameraController.updatePreview();
    }

    /**
     * Builds a new receiver on every call, listening only for the EXIT action; onPause pairs each
     * registration with unregisterMmiReceiver.
     */
    private void registerMmiReceiver() {
        Logger.info(TAG, "registerMmiReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.engineercamera.action.EXIT");
        exitReceiver = new AgingExitReceiver(this);
        registerReceiver(exitReceiver, intentFilter);
    }

    public void unregisterMmiReceiver() {
        Logger.info(TAG, "unregisterMmiRegister");
        // The field is cleared after unregistering, so a second call does nothing.
        if (exitReceiver != null) {
            unregisterReceiver(exitReceiver);
            exitReceiver = null;
        }
    }
}
