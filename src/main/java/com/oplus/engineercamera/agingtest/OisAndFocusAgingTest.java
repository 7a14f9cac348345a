/*
 * Screen for the OIS and focus aging test. It holds the state that the listener and handler share:
 * the camera controller, focus limits, interval, target count and current count. Resuming the
 * screen opens the camera, and the listener's preview-done callback starts the handler loop.
 * Pausing stops pending steps. A menu entry opens a settings screen, and its result updates the
 * interval and target before the next run.
 */
package com.oplus.engineercamera.agingtest;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.autotest.CameraAgingTestSettings;

import app.camera.EngineerCameraManager;
import app.camera.CaptureCallback;
import app.log.Logger;
import app.util2.CameraUtil;

public class OisAndFocusAgingTest extends Activity {
    private TextureView previewView = null;
    TextView agingCountView = null;

    EngineerCameraManager cameraController = null;
    int cameraId = 0;
    /**
     * These are filled in by FocusTestCameraListener.onPreviewDone and read by FocusTestHandler
     * when it alternates the distance.
     */
    float minFocusDistance = 0.0f;
    float maxFocusDistance = 0.0f;
    /**
     * intervalTime is in seconds between steps.
     */
    int intervalTime = 1;
    int targetTimes = 10000;
    int currentTimes = 0;

    Handler handler = new FocusTestHandler(this);
    private CaptureCallback cameraListener = new FocusTestCameraListener(this);

    private void initViews() {
        previewView = (TextureView) findViewById(R.id.ois_focus_preview);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) previewView.getLayoutParams();
        params.width = CameraUtil.getScreenWidth(this);
        // 4:3 preview
        params.height = (int) ((float) params.width * 1.3333334F);
        previewView.setLayoutParams(params);

        agingCountView = (TextView) findViewById(R.id.result_aging_count);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The defaults match the field initial values, so a result without extras leaves the
        // settings unchanged.
        intervalTime = data.getIntExtra("IntervalTime", 1);
        targetTimes = data.getIntExtra("TargetTimes", 10000);
        Logger.info("OisAndFocusAgingTest", "onActivityResult,  interval time: " + intervalTime + ", target times: " + targetTimes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ois_and_focus_aging_test);

        initViews();

        // The listener has to be attached before onResume opens the camera, or the preview-done
        // callback that starts the loop would be missed.
        cameraController = new EngineerCameraManager(this, previewView);
        cameraController.setCameraEventListener(cameraListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 2, 0, getResources().getString(R.string.camera_aging_test_settings_title));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraController != null) {
            cameraController.release();
        }

        handler.removeCallbacksAndMessages(null);
        // The handler is dropped after its queue is cleared, so nothing can post to it later from
        // this activity.
        handler = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == 2) {
            // The current values go to the settings screen, which sends back edited ones that
            // onActivityResult reads.
            final ComponentName mainActivityComponentName = new ComponentName(getPackageName(), CameraAgingTestSettings.class.getName());
            Intent intent = new Intent();
            intent.setComponent(mainActivityComponentName);
            intent.putExtra("TestTitle", getString(R.string.ois_focus_aging_test));
            intent.putExtra("IntervalTime", intervalTime);
            intent.putExtra("TargetTimes", targetTimes);
            startActivityForResult(intent, 1);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraController != null) {
            cameraController.pause();
        }
        // Clearing the queue stops the loop while the camera is paused. The next preview-done
        // callback after resume schedules it again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraController != null) {
            cameraController.setCameraId(String.valueOf(cameraId));
            cameraController.resume();
        }
    }
}
