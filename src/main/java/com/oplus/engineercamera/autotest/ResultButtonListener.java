/*
 * Maps the fail, pass and reset buttons to result codes 3, 1 and 2, then finishes the auto test
 * with the shared result intent.
 */
package com.oplus.engineercamera.autotest;

import android.view.View;

import com.oplus.engineercamera.R;

class ResultButtonListener implements View.OnClickListener {

    final CameraAutoTest test;

    ResultButtonListener(CameraAutoTest autoTest) {
        test = autoTest;
    }

    @Override
    public void onClick(View v) {
        int resultCode;
        switch (v.getId()) {
            case R.id.fail:
                resultCode = 3;
                break;
            case R.id.pass:
                resultCode = 1;
                break;
            case R.id.reset:
                resultCode = 2;
                break;
            default:
                // Any other view id returns without setting a result or finishing.
                return;
        }
        test.setResult(resultCode, test.resultIntent);
        test.finishAndRemoveTask();
    }
}
