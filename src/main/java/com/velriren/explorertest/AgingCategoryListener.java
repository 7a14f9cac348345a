/*
 * Handles a request to run one aging category. If the group has no test cases, it shows a toast
 * and nothing is queued. Otherwise it queues the index, disables the controls and asks the
 * activity to start the next category.
 */
package com.velriren.explorertest;

import android.widget.Toast;

import app.aging2.RunListener;
import app.aging2.TestCaseGroup;
import app.device.ToastHelper;

class AgingCategoryListener implements RunListener {
    final AgingTestActivity activity;

    AgingCategoryListener(AgingTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRun(int category) {
        if (((TestCaseGroup) activity.categories.get(category)).testInfos.isEmpty()) {
            ToastHelper.showToast(activity.context, "此项没有测试case", Toast.LENGTH_SHORT);
        } else {
            activity.pendingQueue.offer(category);
            activity.disableControls();
            activity.startNextCategory();
        }
    }
}
