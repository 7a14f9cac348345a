/*
 * Lets the user edit an aging interval and a target count. Both fields are prefilled from the
 * launching intent's IntervalTime and TargetTimes extras, or 1 and 10000 when those are absent,
 * and a non-empty TestTitle extra becomes the window title. Pressing back parses both fields,
 * writes them into that same intent, and returns it with result code 3 before finishing. Other
 * extras the caller sent come back unchanged.
 */
package com.oplus.engineercamera.autotest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.oplus.engineercamera.R;
import app.log.Logger;

public class CameraAgingTestSettings extends Activity {

    private EditText intervalInput = null;
    private EditText targetInput = null;

    @Override
    public void onBackPressed() {
        Intent intent = this.getIntent();

        // The number input type limits which characters can be typed. An empty field or a value
        // beyond int range still makes parseInt throw, and then the caller's value is kept.
        int intervalTime = parseOrDefault(intervalInput, "IntervalTime", 1);
        intent.putExtra("IntervalTime", intervalTime);

        int targetTimes = parseOrDefault(targetInput, "TargetTimes", 10000);
        intent.putExtra("TargetTimes", targetTimes);

        // The caller's intent is reused as the result, so the caller must treat result code 3 as
        // this screen's reply.
        setResult(3, intent);
        finish();

        Logger.info("CameraAgingTestSettings", "onBackPressed, interval time: " +
                intervalTime + ", target times: " + targetTimes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_aging_settings);

        intervalInput = (EditText) findViewById(R.id.interval_time);
        intervalInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        targetInput = (EditText) findViewById(R.id.target_times);
        targetInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Errors while reading the extras are only logged. The fields keep whatever the layout
        // gave them.
        try {
            intervalInput.setText(String.valueOf(this.getIntent().getIntExtra("IntervalTime", 1)));
            targetInput.setText(String.valueOf(this.getIntent().getIntExtra("TargetTimes", 10000)));
            if (!TextUtils.isEmpty(this.getIntent().getStringExtra("TestTitle"))) {
                setTitle(this.getIntent().getStringExtra("TestTitle"));
            }
        } catch (Exception e) {
            Logger.error("CameraAgingTestSettings", "onCreate, get intent extra error: " + e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A field that won't parse falls back to the caller's original extra, then to the default, for
     * example an emptied target field returning 10000 when no TargetTimes was sent.
     */
    private int parseOrDefault(EditText input, String key, int defaultValue) {
        try {
            return Integer.parseInt(input.getText().toString());
        } catch (NumberFormatException e) {
            return this.getIntent().getIntExtra(key, defaultValue);
        }
    }

}
