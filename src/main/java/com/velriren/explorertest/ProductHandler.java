/*
 * Main-thread handler for the production screen. Code 1 carries a TestResult whose msgType selects
 * the activity's result or timeout handling. Code 2 carries the service connection state in arg1.
 * Results are passed on whether or not a run is active.
 */
package com.velriren.explorertest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.aging2.StringRes;

import com.velriren.mms.TestResult;

class ProductHandler extends Handler {
    final ProductActivity activity;

    ProductHandler(ProductActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                TestResult testResult = (TestResult) msg.obj;
                // Types 4 and 5 are only logged, as are unknown types, so they do not change the
                // run.
                switch (testResult.msgType) {
                    case 2:
                        activity.onTestResult(testResult);
                        break;
                    case 3:
                        activity.onTestTimeout(testResult);
                        break;
                    case 4:
                        Log.e(TAG, "NOTIFY_MSG_TYPE_STOP: " + testResult);
                        break;
                    case 5:
                        Log.e(TAG, "NOTIFY_MSG_TYPE_POWER_STATE: " + testResult);
                        break;
                    default:
                        Log.e(TAG, "unkonwn msgtype: " + testResult);
                        break;
                }
                break;
            case 2:
                // Connection changes are only logged; nothing is initialised again.
                if (msg.arg1 == 1) {
                    Log.d(TAG, "handleMessage: " + activity.getString(StringRes.service_connect));
                } else {
                    Log.e(TAG, "handleMessage: " + activity.getString(StringRes.service_disconnect));
                }
                break;
            // Any other code throws, so ProductActivity must post only codes 1 and 2.
            default:
                throw new IllegalStateException("Unexpected value: " + msg.what);
        }
    }

    private static final String TAG = "ProductionActivity";
}
