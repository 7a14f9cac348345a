/*
 * Relays a diagnostic request to a calibration or camera preview activity and passes that
 * activity's result back to its own caller. onCreate calls initIntent, which reads the action and
 * extras; distributeAction maps the action to a target action, and startTargetActivity launches it
 * for a result. The model-test flag is read once into a field, where it can trigger a camera
 * characteristics refresh and is forwarded to the target. An empty or unknown action makes the
 * activity finish without launching anything.
 */
package com.oplus.engineercamera.diagnostic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Locale;

import app.log.Logger;

import app.camera.Camera2Characteristics;

import app.config.CameraConfig;

public class DiagnosticAfterActivity extends Activity {
    /**
     * The incoming intent action; when it is null or empty, nothing is dispatched.
     */
    private String action = null;
    /**
     * The caller-supplied target for the all-camera preview case, used only after
     * isExportedActivity accepts it.
     */
    private String mExtraAction = null;
    /**
     * Stays false when the extra is absent or reading it throws.
     */
    private boolean mbDiagnosticModelTest = false;

    private void initIntent() {
        action = getIntent().getAction();

        // A failure while reading extras is logged, and the fields keep their defaults instead of
        // stopping the flow.
        try {
            mbDiagnosticModelTest = getIntent().getBooleanExtra("DIAGNOSTIC_MODEL_TEST", false);
            mExtraAction = getIntent().getStringExtra("DIAGNOSTIC_EXTRA_ACTION");
        } catch (Exception exception) {
            Logger.error("DiagnosticAfterActivity", "onCreate, get intent extra error: " + exception);
        }

        // The refresh runs before dispatch, so in model-test mode the target activity starts after
        // the characteristics are reinitialized.
        if (mbDiagnosticModelTest) {
            Camera2Characteristics.reInitialize();
        }
        // Dispatch may call finish or start another activity, but control still returns here, so
        // the log below always runs.
        distributeAction();
        Logger.info("DiagnosticAfterActivity", "initIntent, Action: " + action + ", mbDiagnosticModelTest: " + mbDiagnosticModelTest
                + ", mExtraAction: " + mExtraAction);
    }

    private void distributeAction() {
        if (!TextUtils.isEmpty(action)) {
            String targetActivity = "";
            switch (action) {
                case "com.oplus.engineercamera.action.diagnostic.CameraAfterSaleCalibrationTest":
                    // A configuration flag chooses between two targets for this action: true
                    // selects the dual calibration target and false selects the generic after-sale
                    // calibration target.
                    boolean bSupportArcSoftDualCalibrateAftersale = CameraConfig.getBoolean
                            ("com.oplus.engineercamera.configure.arcsoft.dual.calibrate.aftersale.support");
                    if (bSupportArcSoftDualCalibrateAftersale) {
                        targetActivity = "com.oplus.engineercamera.action.ArcSoftAfterSaleDualCameraCalibration";
                    } else {
                        targetActivity = "com.oplus.engineercamera.action.CameraAfterSaleCalibrationTest";
                    }
                    break;
                case "com.oplus.engineercamera.action.diagnostic.CameraAfterSaleTripleCalibrationTest":
                    targetActivity = "com.oplus.engineercamera.action.CameraAfterSaleTripleCalibrationTest";
                    break;
                case "com.oplus.engineercamera.action.diagnostic.CameraAfterSaleEfficiencyTripleCalibrationTest":
                    targetActivity = "com.oplus.engineercamera.action.CameraAfterSaleEfficiencyTripleCalibration";
                    break;
                case "com.oplus.engineercamera.action.diagnostic.CameraAfterSaleFrontDualCalibrationTest":
                    targetActivity = "com.oplus.engineercamera.action.CameraAfterSaleFrontDualCalibrationTest";
                    break;
                // This target comes from the caller's extra rather than a fixed string, so it must
                // first resolve to an exported activity.
                case "com.oplus.engineercamera.action.diagnostic.all.camera.preview":
                    if (!isExportedActivity(mExtraAction)) {
                        Logger.info("DiagnosticAfterActivity", "initActionDistribution, extra action is not support");
                        finish();
                        return;
                    }
                    targetActivity = mExtraAction;
                    break;
                // An unrecognized action finishes the activity and returns before any launch.
                default:
                    Logger.info("DiagnosticAfterActivity", "initActionDistribution, Action is not support");
                    finish();
                    return;
            }
            startTargetActivity(targetActivity);
        } else {
            finish();
        }
    }

    /**
     * Returns true only when the action is non-empty, a package manager exists, and the action
     * resolves to an activity marked exported.
     */
    private boolean isExportedActivity(String targetAction) {
        if (TextUtils.isEmpty(targetAction)) {
            return false;
        }
        PackageManager pm = getPackageManager();
        if (null == pm) {
            return false;
        }
        ResolveInfo info = pm.resolveActivity(new Intent(targetAction), 0);
        return (null != info) && (null != info.activityInfo) && info.activityInfo.exported;
    }

    private void startTargetActivity(String targetActivity) {
        Intent intent = new Intent(targetActivity);
        PackageManager pm = getPackageManager();
        if (null != pm) {
            // Resolving first keeps an intent that has no handling activity from being started; in
            // that case the activity finishes instead.
            if (null != pm.resolveActivity(intent, 0)) {
                // The same model-test mode is forwarded to the target activity.
                intent.putExtra("DIAGNOSTIC_MODEL_TEST", mbDiagnosticModelTest);
                startActivityForResult(intent, 10001);
                Logger.info("DiagnosticAfterActivity", "handlerAction, intent :" + intent.toString());
            } else {
                Logger.info("DiagnosticAfterActivity", "handlerAction, not intent");
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child's result code and data are copied onto this activity's result before
        // finishing, so the original caller receives them unchanged.
        setResult(resultCode, data);
        finish();
        // The logged data is the PHENOMENON extra, or an empty string when no data came back.
        Logger.info("DiagnosticAfterActivity", String.format(Locale.US, "onActivityResult, request=%d,result=%d,data=%s"
                , requestCode, resultCode, (data == null ? "" : data.getStringExtra("PHENOMENON"))));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntent();
    }
}
