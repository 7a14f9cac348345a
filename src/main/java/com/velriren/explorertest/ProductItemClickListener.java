/*
 * Starts the tapped category when nothing is running and the group has cases. It first sends the
 * start command if that is still pending and hides the previous run's tips. Otherwise it shows a
 * toast, one while a test is running and another when the item has no cases.
 */
package com.velriren.explorertest;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.aging2.TestCaseGroup;

class ProductItemClickListener implements AdapterView.OnItemClickListener {
    final ProductActivity activity;

    ProductItemClickListener(ProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Toast toast;
        if (activity.running) {
            // categoryIndex in this toast is the zero-based list position of the running group.
            toast = Toast.makeText(activity, "第" + activity.categoryIndex + " 项正在测试，请稍候", Toast.LENGTH_SHORT);
        } else {
            TestCaseGroup testCaseGroup = (TestCaseGroup) activity.categories.get(position);
            if (!testCaseGroup.testInfos.isEmpty()) {
                if (activity.startPending) {
                    activity.startTest();
                }
                if (activity.tipsView.getVisibility() == View.VISIBLE) {
                    activity.tipsView.setVisibility(View.INVISIBLE);
                }
                // runCategory is reached only for a non-empty group, which its get(0) call
                // requires.
                activity.runCategory(position);
                return;
            }
            toast = Toast.makeText(activity, "此项没有测试case", Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
