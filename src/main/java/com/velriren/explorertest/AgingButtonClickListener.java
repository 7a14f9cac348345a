/*
 * Routes clicks on the aging screen's buttons to the activity by matching the clicked view's id
 * against resource ids. The two selection buttons pass true or false to the adapter's
 * setAllChecked. The other buttons start a selected run, auto aging or listening, or call
 * onStartClicked.
 */
package com.velriren.explorertest;

import android.view.View;

import app.aging2.IdRes;

class AgingButtonClickListener implements View.OnClickListener {
    final AgingTestActivity activity;

    AgingButtonClickListener(AgingTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A view id that matches no branch is ignored.
        int id = v.getId();
        if (id == IdRes.btn_select_all) {
            activity.adapter.setAllChecked(true);
        } else if (id == IdRes.btn_select_none) {
            activity.adapter.setAllChecked(false);
        } else if (id == IdRes.btn_select_run) {
            activity.runSelectedCategories();
        } else if (id == IdRes.btn_stop) {
            activity.onStartClicked();
        } else if (id == IdRes.btn_auto_aging) {
            activity.startAutoAging();
        } else if (id == IdRes.btn_eye_data) {
            activity.startListening();
        }
    }
}
