/*
 * Shows a pass/reset/fail screen for the camera test. onCreate shows a "prepare" title, hides the
 * result buttons and, 500 ms later, posts ComponentLaunchTask on the main looper. Request code 1
 * coming back with an OK result reveals the summary and buttons. Any other result code shows a
 * toast, sets result 3 and finishes. Each button sets its own result code and finishes.
 */
package com.oplus.engineercamera.manualtest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.modeltest.ModelTestBaseActivity;

import app.log.Logger;

public class CameraTestResult extends ModelTestBaseActivity implements View.OnClickListener {
    private static final String TAG = "CameraTestResult";
    private RelativeLayout resultLayout;
    private TextView titleView = null;
    String testName = null;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_controller);
        this.titleView = (TextView) findViewById(R.id.textView);
        this.titleView.setText(R.string.camera_test_controller_prepare);
        initViews();
        showResultDelayed();
    }

    private void initViews() {
        this.resultLayout = (RelativeLayout) findViewById(R.id.judgetment_layout);
        this.resultLayout.setVisibility(View.INVISIBLE);
        ((Button) findViewById(R.id.pass)).setOnClickListener(this);
        ((Button) findViewById(R.id.reset)).setOnClickListener(this);
        ((Button) findViewById(R.id.fail)).setOnClickListener(this);
    }

    private void showResultDelayed() {
        // The handler is bound to the main looper, so the task runs on the UI thread after 500 ms.
        this.uiHandler.postDelayed(new ComponentLaunchTask(this), 500);
    }

    @Override
    public void onClick(View view) {
        Logger.info(TAG, "onClick");
        int id = view.getId();
        int testResult;
        // fail gives 3, pass gives 1 and reset gives 2; clicks on any other view return without a
        // result.
        if (id != R.id.fail) {
            if (id != R.id.pass) {
                if (id != R.id.reset) {
                    return;
                }
                testResult = 2;
            } else {
                testResult = 1;
            }
        } else {
            testResult = 3;
        }
        setResult(testResult);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == requestCode) {
            if (-1 == resultCode) {
                this.titleView.setText(R.string.test_summary);
                this.resultLayout.setVisibility(View.VISIBLE);
            } else {
                this.resultLayout.setVisibility(View.GONE);
                Toast.makeText(this, R.string.camera_manual_test_not_all_camera_tested, Toast.LENGTH_SHORT).show();
                setResult(3);
                finish();
            }
        } else {
            // Request codes other than 1 go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
