/*
 * Confirm button of a stop dialog. While a run is active it only sets the activity's stopping flag
 * and does not stop anything itself. When no run is active it shows a toast instead.
 */
package com.velriren.explorertest;

import android.content.DialogInterface;
import android.widget.Toast;

import app.device.ToastHelper;

class AgingConfirmListener implements DialogInterface.OnClickListener {
    final AgingTestActivity activity;

    AgingConfirmListener(AgingTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.running) {
            activity.stopping = true;
        } else {
            ToastHelper.showToast(activity.context, "测试已停止", Toast.LENGTH_SHORT);
        }
    }
}
