/*
 * Message-driven state machine for the laser calibration screen; the activity's onClick sends the
 * start messages. Start messages 100 and 101 mark xtalk or trim as running and trigger a capture
 * through applyPreviewSetting. Result messages 102 and 103 color the result text, update the
 * static testPass and the activity's trimPassed flag, and re-enable the other button. In auto mode
 * a passed trim clicks the xtalk button, and a passed xtalk after a passed trim posts
 * DistanceTestLauncher one second later.
 */
package com.oplus.engineercamera.lasercalibration;

import android.os.Handler;
import android.os.Message;

import com.oplus.engineercamera.R;

import app.log.Logger;

import app.type.TestType;

import app.util2.CameraUtil;

class CalibrateHandler extends Handler {
    final LaserCalibrateTest activity;

    CalibrateHandler(LaserCalibrateTest activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // 100/101: xtalk/trim started, 102/103: xtalk/trim result in msg.obj (1 means pass)
        switch (msg.what) {
            case 100:
                activity.xtalkResultText.setTextColor(activity.getResources().getColor(R.color.color_primary_light_yellow));
                activity.xtalkResultText.setText(activity.getResources().getText(R.string.xtalk_calibrate_beginning));
                activity.applyPreviewSetting();
                break;
            case 101:
                activity.trimResultText.setTextColor(activity.getResources().getColor(R.color.color_primary_light_yellow));
                activity.trimResultText.setText(activity.getResources().getText(R.string.trim_calibrate_beginning));
                activity.applyPreviewSetting();
                break;
            case 102:
                // msg.obj must hold an Integer here; any value other than 1 takes the fail branch.
                if (1 == (Integer) msg.obj) {
                    activity.xtalkResultText.setTextColor(activity.getResources().getColor(R.color.green));
                    activity.xtalkResultText.setText(activity.getResources().getString(R.string.pass));
                    // An overall pass needs both steps: when trimPassed is still false, a passed
                    // xtalk only updates its own text.
                    if (activity.trimPassed) {
                        LaserCalibrateTest.testPass = 1;
                        // Saves code 1 for the laser calibrate item; the fail branch below saves
                        // 3.
                        CameraUtil.saveSingleItemTestResultB(activity.getIntent(), TestType.LASER_CALIBRATE_TEST, 1);
                        if (activity.laserAutoTest) {
                            activity.setResult(1);
                            // Auto mode moves on to the distance test after 1000 ms; model-test
                            // mode instead returns result 1 and closes at once.
                            activity.calibrateHandler.postDelayed(new DistanceTestLauncher(this), 1000L);
                        } else if (activity.modelTest) {
                            activity.setResult(1);
                            activity.finish();
                        }
                    }
                    Logger.d("LaserCalibrateTest", "handleMessage, xtalk sTestPass: " + LaserCalibrateTest.testPass);
                } else {
                    activity.xtalkResultText.setTextColor(activity.getResources().getColor(R.color.red));
                    activity.xtalkResultText.setText(activity.getResources().getString(R.string.fail));
                    // A failed xtalk saves code 3 but leaves testPass at the 0 that the click set.
                    CameraUtil.saveSingleItemTestResultB(activity.getIntent(), TestType.LASER_CALIBRATE_TEST, 3);
                }
                // Trim is re-enabled whatever the outcome, undoing the disable done when xtalk
                // started.
                activity.trimButton.setEnabled(true);
                break;
            case 103:
                if (1 == (Integer) msg.obj) {
                    // A passed trim sets the static testPass to 1 on its own, before xtalk has
                    // run.
                    LaserCalibrateTest.testPass = 1;
                    activity.trimResultText.setTextColor(activity.getResources().getColor(R.color.green));
                    activity.trimResultText.setText(activity.getResources().getString(R.string.pass));
                    activity.trimPassed = true;
                    if (activity.laserAutoTest) {
                        // This goes through the activity's onClick, which starts xtalk only when
                        // xtalkPassed is true and otherwise shows a toast.
                        activity.xtalkButton.performClick();
                    }
                } else {
                    activity.trimResultText.setTextColor(activity.getResources().getColor(R.color.red));
                    activity.trimResultText.setText(activity.getResources().getString(R.string.fail));
                }
                Logger.d("LaserCalibrateTest", "handleMessage, trim sTestPass: " + LaserCalibrateTest.testPass);
                // Re-enables xtalk, which the trim click disabled.
                activity.xtalkButton.setEnabled(true);
                break;
            default:
                break;
        }
    }
}
