/*
 * Runs the microscope auto-test as a chain of activities. onCreate starts the first one, and each
 * time a launched activity returns, its result code picks the next one through distributeAction.
 * Every launched intent carries microscope_auto_test=true and request code 10000, but only the
 * result code steers the chain. Three config flags, read once when the instance is built, decide
 * which optional flash and whiteboard steps are skipped. Any result code other than 10001 and
 * 10003 to 10006 ends the chain by finishing this activity.
 */
package com.oplus.engineercamera.microscope;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.log.Logger;

import app.config.CameraConfig;

public class MircoscopeIntentController extends Activity {
    private static final String TAG = "MircoscopeIntentController";
    private boolean autoTestSingleFlashSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.macro.autotest.single.flash.light.test.support");
    private boolean flashCalibrateSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.microscope.autotest.flash.light.calibrate.support");
    private boolean whiteboardTestSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.microscope.autotest.whiteboard.test.support");

    /**
     * Starts the activity for an action only when one resolves. If none does, the chain stops here
     * and this activity stays open. A null PackageManager skips even the log.
     */
    private void startActionIfResolvable(String action) {
        String str;
        Intent intentAction = new Intent(action);
        PackageManager packageManager = getPackageManager();
        if (packageManager != null) {
            if (packageManager.resolveActivity(intentAction, 0) != null) {
                intentAction.putExtra("microscope_auto_test", true);
                startActivityForResult(intentAction, 10000);
                str = "handlerAction, intent :" + intentAction.toString();
            } else {
                str = "handlerAction, not intent";
            }
            Logger.info(TAG, str);
        }
    }

    /**
     * Maps a result code to the next step, falling through to later steps whose flags are off. For
     * example, 10003 with the single-flash flag off and the calibration flag on starts the flash
     * calibration test. That test returns 10005 after a passed auto-test, which leads to the
     * whiteboard test or, if that is unsupported, the report.
     */
    private void distributeAction(int resultCode) {
        Logger.info(TAG, "initActionDistribution, resultCode: " + resultCode);
        switch (resultCode) {
            case 10001:
                startActionIfResolvable("com.oplus.engineercamera.action.CameraMicroscopeTest");
                return;
            // This includes any test that returns without one of the handled codes, so such a
            // return ends the chain.
            default:
                finish();
                return;
            case 10003:
                if (this.autoTestSingleFlashSupport) {
                    startActionIfResolvable("com.oplus.engineercamera.action.MacroSingleFlashLightTest");
                    return;
                } else if (this.flashCalibrateSupport) {
                    startActionIfResolvable("com.oplus.engineercamera.action.MircoscopeFlashCalibrationTest");
                    return;
                } else if (this.whiteboardTestSupport) {
                    startActionIfResolvable("com.oplus.engineercamera.action.CameraWhiteBoardTest");
                    return;
                } else {
                    startActionIfResolvable("com.oplus.engineercamera.action.TestResultReport");
                    return;
                }
            case 10004:
                if (this.flashCalibrateSupport) {
                    startActionIfResolvable("com.oplus.engineercamera.action.MircoscopeFlashCalibrationTest");
                    return;
                } else if (this.whiteboardTestSupport) {
                    startActionIfResolvable("com.oplus.engineercamera.action.CameraWhiteBoardTest");
                    return;

                } else {
                    startActionIfResolvable("com.oplus.engineercamera.action.TestResultReport");
                    return;
                }
            case 10005:
                if (this.whiteboardTestSupport) {
                    startActionIfResolvable("com.oplus.engineercamera.action.CameraWhiteBoardTest");
                    return;
                } else {
                    startActionIfResolvable("com.oplus.engineercamera.action.TestResultReport");
                    return;
                }
            case 10006:
                startActionIfResolvable("com.oplus.engineercamera.action.TestResultReport");
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is only logged; dispatch depends on resultCode alone.
        distributeAction(resultCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enters the chain as if a step had returned 10001, which starts the microscope test.
        distributeAction(10001);
    }
}
