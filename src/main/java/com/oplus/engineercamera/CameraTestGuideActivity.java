/*
 * Guide screen for OIS still calibration. onCreate maps the launching action to a main or tele
 * calibration action and fills the title and texts. onClick reuses the launching intent with that
 * target action, unless need_guide is true, and then finishes.
 */
package com.oplus.engineercamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.log.Logger;

public class CameraTestGuideActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "CameraTestGuideActivity";

    private String gotoAction = null;

    @Override
    public void onClick(View v) {
        // gotoAction is set only in onCreate, so this guards a click that arrives before it is
        // set.
        if (this.gotoAction == null) {
            Logger.i(TAG, "onClick, gotoAction is null");
            return;
        }
        Logger.i(TAG, "onClick, gotoAction: " + this.gotoAction);
        Intent intent = getIntent();
        // When need_guide is true, the activity just finishes without forwarding.
        boolean needGuide = intent.getBooleanExtra("need_guide", false);
        if (!needGuide) {
            // Clearing the component makes the intent resolve by the new action instead of
            // reopening this activity. All original extras are kept.
            intent.setComponent(null);
            intent.setAction(this.gotoAction);
            intent.putExtra("need_guide", false);
            startActivity(intent);
        }
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_test_guide);
        String action = getIntent().getAction();
        // A null action makes the String switch throw NullPointerException. Any unlisted action
        // throws IllegalStateException, so onCreate fails.
        switch (action) {
            case "com.oplus.engineercamera.action.CameraTestGuideActivity.MAIN_GUIDE_OIS_STILL":
                this.gotoAction = "com.oplus.engineercamera.action.CameraOisStillCalibrate.MAIN_OIS";
                break;
            case "com.oplus.engineercamera.action.CameraTestGuideActivity.TELE_GUIDE_OIS_STILL":
                this.gotoAction = "com.oplus.engineercamera.action.CameraOisStillCalibrate.TELE_OIS";
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + getIntent().getAction());
        }
        // Both actions show the same title, comment and button text.
        setTitle(R.string.camera_aftersale_ois_still_title);
        ((TextView) findViewById(R.id.guide_comment)).setText(R.string.camera_after_sale_ois_still_guide_comment);
        ((Button) findViewById(R.id.guide_button)).setText(R.string.camera_aftersale_ois_still_title);
    }
}
