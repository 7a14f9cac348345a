/*
 * Shows and returns the total time and repeat count for an aging run. onCreate fills two text
 * views from the TotalTime and TargetTimes extras, defaulting to 60 and 2 when explorer_camera is
 * set and to 30 and 10 otherwise, and attaches click listeners to both views. onBackPressed parses
 * the two texts and returns them as extras on the launching intent.
 */
package com.oplus.engineercamera.autoaging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineercamera.R;

import app.aging.PromptDialog;
import app.log.Logger;

public class CameraAgingCommonSettings extends Activity {
    private static final String TAG = "CameraAgingCommonSettings";

    TextView totalTimeText = null;
    TextView targetTimesText = null;
    PromptDialog durationPicker = null;
    /**
     * Chosen by the explorer_camera extra; only the defaults depend on it.
     */
    boolean explorerCameraTest = false;

    int totalTimeDefault = 0;

    int repeatTimesDefault = 0;

    @Override
    public void onBackPressed() {
        Intent onBackIntent = getIntent();
        // The text views must hold plain integers, because parseInt throws on anything else.
        int totalTimeVal = Integer.parseInt(totalTimeText.getText().toString());
        onBackIntent.putExtra("TotalTime", totalTimeVal);
        int targetTimesVal = Integer.parseInt(targetTimesText.getText().toString());
        onBackIntent.putExtra("TargetTimes", targetTimesVal);
        // The values are returned with RESULT_CANCELED, so the caller has to read the extras
        // without checking the result code.
        this.setResult(RESULT_CANCELED, onBackIntent);
        finish();
        Logger.debug(TAG, "onBackPressed, total time: " + totalTimeVal + ", repeat times: " +
                targetTimesVal);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_aging_common_settings);
        durationPicker = new PromptDialog(this);
        Button totalTimeLabel = null;
        Button targetTimesLabel = null;
        try {
            Intent createIntent = getIntent();
            explorerCameraTest = createIntent.getBooleanExtra("explorer_camera", false);

        } catch (Exception e) {
            Logger.error(TAG, "onCreate, get intent extra error: " + e);
        }
        // These defaults are used when the launching intent lacks TotalTime or TargetTimes.
        totalTimeDefault = (explorerCameraTest ? 60 : 30);
        repeatTimesDefault = (explorerCameraTest ? 2 : 10);
        Logger.verbose(TAG, "onCreate, mbExplorerCameraTest: " + explorerCameraTest +
                ", mTotalTimeDefault: " + totalTimeDefault + ", mRepeatTimesDefault: " +
                repeatTimesDefault);
        totalTimeLabel = (Button) findViewById(R.id.total_time_btn);
        totalTimeText = (TextView) findViewById(R.id.total_time_tv);
        targetTimesLabel = (Button) findViewById(R.id.target_times_btn);
        targetTimesText = (TextView) findViewById(R.id.target_times_tv);
        try {
            Intent createIntent2 = getIntent();
            totalTimeText.setText(String.valueOf(createIntent2.getIntExtra("TotalTime",
                    totalTimeDefault)));
            targetTimesText.setText(String.valueOf(createIntent2.getIntExtra("TargetTimes",
                    repeatTimesDefault)));
        } catch (Exception e) {
            Logger.error(TAG, "onCreate, get intent extra error: " + e);
        }
        // Each listener receives the activity so that it can work on the views held in its fields.
        totalTimeText.setOnClickListener(new TotalTimeClickListener(this));
        targetTimesText.setOnClickListener(new StartAgingClickListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
