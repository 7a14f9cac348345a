/*
 * Turns the base activity's delayed pass (1) and fail (2) messages into a result code and a
 * finish. Model test runs get 1 or 3, and extra model test runs get 80001 or 80002. The model test
 * flag wins when both are set. With neither flag set, the message is only logged and the activity
 * stays open; unknown message codes are ignored.
 */
package com.oplus.engineercamera.modeltest;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ResultHandler extends Handler {

    final ModelTestBaseActivity activity;

    ResultHandler(ModelTestBaseActivity modelTestBaseActivity) {
        activity = modelTestBaseActivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                if (activity.isInModelTest()) {
                    activity.setResult(1);
                    activity.finish();
                    return;
                } else if (activity.isInExtraTest()) {
                    activity.setResult(80001);
                    activity.finish();
                    return;
                } else {
                    Log.d("ModelTestItemBaseActivity", "missing type, not handled");
                    return;
                }
            case 2:
                if (activity.isInModelTest()) {
                    activity.setResult(3);
                    activity.finish();
                    return;
                } else if (activity.isInExtraTest()) {
                    activity.setResult(80002);
                    activity.finish();
                    return;
                } else {
                    Log.d("ModelTestItemBaseActivity", "missing type, not handled");
                    return;
                }
            default:
                return;
        }
    }
}
