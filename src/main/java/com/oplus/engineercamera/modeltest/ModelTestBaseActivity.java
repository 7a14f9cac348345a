/*
 * Base activity for model test items. onCreate reads three values from the launching intent: a
 * model test flag, an extra model test flag and a summary string. Subclasses report the outcome
 * through onTestPassed or onTestFailed, which post delayed messages to ResultHandler. That handler
 * sets the matching result code and finishes the activity, so the flags must be read in onCreate
 * before any result is reported.
 */
package com.oplus.engineercamera.modeltest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class ModelTestBaseActivity extends Activity {
    public static final String INTENT_EXTRA_MODEL_TEST = "EXTRA_MODEL_TEST";
    public static final String MODEL_TEST_EXTRA_KEY = "model_test";
    public static final String MODEL_TEST_SUMMARY_KEY = "model_test_summary";
    private static final int MSG_TEST_FAILED = 2;
    private static final int MSG_TEST_PASSED = 1;
    private static final String TAG = "ModelTestItemBaseActivity";
    /**
     * Default wait of 500 ms between reporting a result and the handler finishing the activity.
     */
    private static final long TIME_TO_DELAY = 500;
    private boolean mIsExtraModelTest;
    public boolean mIsInModelTest;
    private String mTestSummaryFromParent;
    @SuppressLint({"HandlerLeak"})
    private Handler mHandler = new ResultHandler(this);

    protected String getModelTestSummary() {
        return this.mTestSummaryFromParent;
    }

    protected boolean isInExtraTest() {
        return this.mIsExtraModelTest;
    }

    public boolean isInModelTest() {
        return this.mIsInModelTest;
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // In a model test, back press returns result 4; otherwise any result set earlier stays in
        // place.
        if (isInModelTest()) {
            setResult(4);
        }
        super.onBackPressed();
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.mIsInModelTest = getIntent().getBooleanExtra(MODEL_TEST_EXTRA_KEY, false);
        this.mIsExtraModelTest = getIntent().getBooleanExtra(INTENT_EXTRA_MODEL_TEST, false);
        this.mTestSummaryFromParent = getIntent().getStringExtra(MODEL_TEST_SUMMARY_KEY);
    }

    public void onTestFailed() {
        this.mHandler.sendEmptyMessageDelayed(MSG_TEST_FAILED, TIME_TO_DELAY);
    }

    public void onTestPassed() {
        this.mHandler.sendEmptyMessageDelayed(MSG_TEST_PASSED, TIME_TO_DELAY);
    }

    /**
     * Lets a subclass choose the wait before finishing, for example 0 to pass at once.
     */
    protected void onTestPassed(long delayMillis) {
        this.mHandler.sendEmptyMessageDelayed(MSG_TEST_PASSED, delayMillis);
    }
}
