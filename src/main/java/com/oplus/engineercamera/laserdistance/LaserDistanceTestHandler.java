/*
 * Runs the distance test's label and result logic on the handler's thread. Codes 100 and 101 come
 * from button clicks and start a capture with a yellow testing label. Codes 102 and 103 come from
 * the capture callback and carry an Integer, 1 for pass or 0 for fail. Code 104 comes from the
 * delayed auto-test post. Results are saved through CameraUtil as 1 when both distances have
 * passed, and as 3 when both recorded outcomes are fail.
 */
package com.oplus.engineercamera.laserdistance;

import android.os.Handler;
import android.os.Message;

import com.oplus.engineercamera.R;

import app.log.Logger;
import app.type.TestType;
import app.util2.CameraUtil;

class LaserDistanceTestHandler extends Handler {

    final LaserDistanceTest distanceTest;

    static final int ONE_HUANDRED = 100;
    static final int SIX_HUANDRED = 101;
    static final int ONE_HUANDRED_RESULT = 102;
    static final int SIX_HUANDRED_RESULT = 103;
    static final int AUTO_TEST = 104;

    LaserDistanceTestHandler(LaserDistanceTest test) {
        this.distanceTest = test;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ONE_HUANDRED:
                // startCapture asks the camera manager for a picture; the listener writes
                // distanceCode into that request, and the callback later posts
                // ONE_HUANDRED_RESULT.
                this.distanceTest.startCapture();
                this.distanceTest.oneHundredResultView.setTextColor(this.distanceTest
                        .getResources().getColor(R.color.color_primary_light_yellow));
                this.distanceTest.oneHundredResultView.setText(this.distanceTest.getResources()
                        .getString(R.string.camera_one_hundred_testing));
                break;
            case SIX_HUANDRED:
                this.distanceTest.startCapture();
                this.distanceTest.sixHundredResultView.setTextColor(this.distanceTest
                        .getResources().getColor(R.color.color_primary_light_yellow));
                this.distanceTest.sixHundredResultView.setText(this.distanceTest.getResources()
                        .getString(R.string.camera_sixe_hundred_testing));
                break;
            case ONE_HUANDRED_RESULT:
                // The opposite button, disabled by onClick, is re-enabled whatever the outcome.
                this.distanceTest.sixHundredButton.setEnabled(true);
                // msg.obj must unbox to an Integer; the capture callback only posts 0 or 1 for
                // this code.
                if (1 == (Integer) msg.obj) {
                    LaserDistanceTest.sTestPass = 1;
                    this.distanceTest.oneHundredResultView.setTextColor(this.distanceTest
                            .getResources().getColor(R.color.green));
                    this.distanceTest.oneHundredResultView.setText(this.distanceTest.getResources()
                            .getString(R.string.pass));
                    this.distanceTest.oneHundredDone = true;
                    // The combined pass is saved only when both distances passed. For example,
                    // passing 100 mm after 600 mm already passed saves 1, and in a model test also
                    // sets result 1 and closes the activity.
                    if (this.distanceTest.sixHundredDone) {
                        CameraUtil.saveSingleItemTestResultB(this.distanceTest.getIntent(),
                                TestType.LASER_DISTANCE_TEST,
                                1);
                        if (this.distanceTest.modelTest) {
                            this.distanceTest.setResult(1);
                            this.distanceTest.finish();
                        }
                    }
                } else {
                    this.distanceTest.oneHundredResultView.setTextColor(this.distanceTest
                            .getResources().getColor(R.color.red));
                    this.distanceTest.oneHundredResultView.setText(this.distanceTest.getResources()
                            .getString(R.string.fail));
                    // Uses the stored outcomes rather than the Done flags. If 600 mm has never
                    // run, its outcome is -1, so a 100 mm failure alone saves nothing; once both
                    // have failed, 3 is saved.
                    if (this.distanceTest.oneHundredPassed == 0
                            && this.distanceTest.sixHundredPassed == 0) {
                        CameraUtil.saveSingleItemTestResultB(this.distanceTest.getIntent(),
                                TestType.LASER_DISTANCE_TEST,
                                3);
                    }
                }
                Logger.info("LaserDistanceTest",
                        "handleMessage, OneHuandred sTestPass: " + LaserDistanceTest.sTestPass);
                break;
            case SIX_HUANDRED_RESULT:
                // Mirrors the 100 mm result, with the roles of the two buttons, labels and Done
                // flags swapped.
                this.distanceTest.oneHundredButton.setEnabled(true);
                if (1 == (Integer) msg.obj) {
                    LaserDistanceTest.sTestPass = 1;
                    this.distanceTest.sixHundredResultView.setTextColor(this.distanceTest
                            .getResources().getColor(R.color.green));
                    this.distanceTest.sixHundredResultView.setText(this.distanceTest.getResources()
                            .getString(R.string.pass));
                    this.distanceTest.sixHundredDone = true;
                    if (this.distanceTest.oneHundredDone) {
                        CameraUtil.saveSingleItemTestResultB(this.distanceTest.getIntent(),
                                TestType.LASER_DISTANCE_TEST,
                                1);
                        if (this.distanceTest.modelTest) {
                            this.distanceTest.setResult(1);
                            this.distanceTest.finish();
                        }
                    }
                } else {
                    this.distanceTest.sixHundredResultView.setTextColor(this.distanceTest
                            .getResources().getColor(R.color.red));
                    this.distanceTest.sixHundredResultView.setText(this.distanceTest.getResources()
                            .getString(R.string.fail));
                    if (this.distanceTest.oneHundredPassed == 0
                            && this.distanceTest.sixHundredPassed == 0) {
                        CameraUtil.saveSingleItemTestResultB(this.distanceTest.getIntent(),
                                TestType.LASER_DISTANCE_TEST,
                                3);
                    }
                }
                Logger.info("LaserDistanceTest",
                        "handleMessage, SixHuandred sTestPass: " + LaserDistanceTest.sTestPass);
                break;
            case AUTO_TEST:
                // performClick goes through onClick, so the auto test sets distanceCode to 19 and
                // posts SIX_HUANDRED exactly like a tap; only the 600 mm step is automated here.
                this.distanceTest.sixHundredButton.performClick();
                break;
        }
    }
}
