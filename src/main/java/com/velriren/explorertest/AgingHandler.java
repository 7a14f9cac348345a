/*
 * Dispatches messages for the aging screen on the looper it is given, by message code, to the
 * matching activity method. The messages carry test results, timeouts, service connection changes
 * and scheduled follow-up steps. Most branches choose between an auto-aging path and a manual path
 * using activity.autoAging. The handler also schedules follow-up work: code 7 two seconds after a
 * connect in engineer mode, and code 9 a minute after a disconnect during auto aging, which
 * restarts the auto run from the first category.
 */
package com.velriren.explorertest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.aging2.StringRes;
import app.aging2.TestCaseGroup;
import app.device.ExpPreferences;
import app.device.TestCaseReader;

import com.velriren.mms.TestResult;

class AgingHandler extends Handler {
    private static final String TAG = "AgingTestActivity";

    final AgingTestActivity activity;

    AgingHandler(AgingTestActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // msg.obj must hold a TestResult for code 1, or the cast throws
                // ClassCastException.
                TestResult testResult = (TestResult) msg.obj;
                // A result that arrives after the run has ended is dropped.
                if (!activity.running) {
                    return;
                }
                // msgType 2 is a normal result and 3 is a timeout; types 4 and 5 are only logged.
                switch (testResult.msgType) {
                    case 2:
                        // A result has arrived, so pending code-6 messages are removed; if one
                        // still fired, it would report a notify timeout for a case that already
                        // answered.
                        activity.handler.removeMessages(6);
                        if (activity.autoAging) {
                            activity.onTestFailure(testResult);
                        } else {
                            activity.onTestResult(testResult);
                        }
                        break;
                    case 3:
                        // A timeout is recorded as status 2 before it is passed on.
                        testResult.testResult = 2;
                        activity.handler.removeMessages(6);
                        if (activity.autoAging) {
                            activity.onTestTimeout(testResult);
                        } else {
                            activity.onCategoryTimeout(testResult);
                        }
                        break;
                    case 4:
                        Log.d(TAG, "NOTIFY_MSG_TYPE_STOP: " + testResult);
                        break;
                    case 5:
                        Log.d(TAG, "NOTIFY_MSG_TYPE_POWER_STATE: " + testResult);
                        break;
                    default:
                        Log.e(TAG, "unkonwn msgtype: " + testResult);
                        break;
                }
                break;
            // Code 6 fires when no notification arrived in time, and it is dispatched by mode in
            // the same way as a result.
            case 6:
                if (activity.autoAging) {
                    activity.onTimeoutNoNotify();
                } else {
                    activity.onNotifyTimeout();
                }
                break;
            case 2:
                // arg1 equal to 1 means connected; any other value is handled as a disconnect.
                if (msg.arg1 == 1) {
                    // In engineer mode a connect leads, through code 7 after 2000 ms, to
                    // runAgingV2.
                    if (activity.fromEngineerMode) {
                        activity.handler.sendEmptyMessageDelayed(7, 2000);
                    }
                    Log.d(TAG, "handleMessage: " + activity.getString(StringRes.service_connect));
                } else {
                    Log.e(TAG, "handleMessage: " + activity.getString(StringRes.service_disconnect));
                    // A disconnect during an auto run logs the interrupted category index. It then
                    // resets the UI, initialises the test manager again and schedules code 9 to
                    // restart after 60000 ms.
                    if (activity.running && activity.autoAging) {
                        activity.statusLog.append(TestCaseReader.createTimeStamp() + " test interrupt:" + "catgIndex: " + activity.catgIndex + "\n\n");
                        activity.resetUi();
                        activity.testManager.init(activity, activity);
                        activity.handler.sendEmptyMessageDelayed(9, 60000);
                    }
                }
                break;
            case 3:
                if (msg.arg1 == 1) {
                    Log.d(TAG, "handleMessage: " + activity.getString(StringRes.service_connect));
                } else {
                    Log.e(TAG, "handleMessage: " + activity.getString(StringRes.service_disconnect));
                }
                break;
            case 9:
                // The restart happens only if nothing is running when the message arrives;
                // otherwise the message does nothing.
                if (!activity.running) {
                    activity.autoAging = true;
                    activity.catgIndex = 0;
                    activity.autoLoopTimes = 1;
                    // Every group whose status is not 1 is reset to -1, so a group marked 1 keeps
                    // that status across the restart.
                    for (int i = 0; i < activity.categories.size(); i++) {
                        if (((TestCaseGroup) activity.categories.get(i)).selectedIndex != 1) {
                            ((TestCaseGroup) activity.categories.get(i)).selectedIndex = -1;
                        }
                    }
                    activity.disableControls();
                    activity.startCategory();
                    // Preferences are cleared after the first category has been started.
                    ExpPreferences.clearPreferences(activity.context);
                }
                break;
            case 7:
                activity.runAgingV2();
                break;
            case 8:
                // Code 8 finishes an auto loop; in manual mode it is only logged.
                if (activity.autoAging) {
                    activity.finishAutoLoop();
                } else {
                    Log.w(TAG, "handleMessage: MSG_CONTINUE_TEST mAutoAgingFlag is false");
                }
                break;
            case 10:
                activity.startMarqueeAnimation();
                break;
            // Codes 4 and 5 are accepted and ignored. Any code not listed throws
            // IllegalStateException, so every message sent to this handler must use one of the
            // handled codes.
            case 4:
            case 5:
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + msg.what);
        }
    }
}
