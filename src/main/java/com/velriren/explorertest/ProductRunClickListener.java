/*
 * Stop button: it shows a toast when nothing runs or when a stop is already pending. Otherwise it
 * sets stopRequested, which the activity acts on at the next result or timeout.
 */
package com.velriren.explorertest;

import android.view.View;
import android.widget.Toast;

class ProductRunClickListener implements View.OnClickListener {
    final ProductActivity activity;

    ProductRunClickListener(ProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.running) {
            Toast.makeText(activity, "没有测试项", Toast.LENGTH_SHORT).show();
        } else if (activity.stopRequested) {
            Toast.makeText(activity, "停止操作中", Toast.LENGTH_SHORT).show();
        } else {
            activity.stopRequested = true;
        }
    }
}
