/*
 * A secure-window activity that acts as a launcher for test screens. When it resumes with every
 * permission granted, it initializes Camera2Characteristics. If the launching intent has an
 * mmi_action extra, it starts a new intent with that action and copies over selected extras. In
 * the granted case it always finishes itself. Otherwise it shows the privacy-policy dialog, the
 * permission warning dialog, or a permission request, and onRequestPermissionsResult handles the
 * user's answer. When configuration enables it, onCreate also starts FileObserverService.
 */
package com.oplus.engineercamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import app.camera.Camera2Characteristics;
import app.camera.CameraPermissionHelper;
import app.camera.ui.PermissionWarningDialog;
import app.config.CameraConfig;
import app.log.Logger;
import com.oplus.engineercamera.sfr.SfrFocusDistance;

public class Camera extends Activity {
    private static final String TAG = "Camera";

    /**
     * Holds the outcome of the permission check from the most recent onResume and is only read
     * there.
     */
    private boolean mmiIntentPending = false;
    /**
     * The warning dialog is created lazily and reused. It is cancelled and cleared once
     * permissions are granted or the activity is destroyed.
     */
    private PermissionWarningDialog testController = null;
    /**
     * Read from configuration when the instance is constructed, before onCreate runs.
     */
    private boolean fileObserverSupported = CameraConfig.getBoolean("com.oplus.engineercamera.configure.file.observer.support");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(TAG, "onCreate, mbFileObserver： " + fileObserverSupported);
        // FLAG_SECURE blocks screenshots and showing the window on non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        if (fileObserverSupported) {
            startService(new Intent(this, FileObserverService.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.testController != null) {
            // Cancels the dialog so it does not stay attached to the destroyed activity.
            this.testController.cancel();
            this.testController = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When permissions are permanently denied, the warning dialog is shown and the activity
        // stays open. Otherwise any ungranted result finishes it.
        if (CameraPermissionHelper.isPermanentlyDenied(this) ) {
            if (this.testController == null) {
                this.testController = new PermissionWarningDialog(this);
            }
            this.testController.show();
        } else {
            if (CameraPermissionHelper.anyUngranted(grantResults)) {
                Logger.debug(TAG, "onRequestPermissionsResult, user deny permission, so finish");
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume because permissions can change while the activity is in the
        // background.
        mmiIntentPending = CameraPermissionHelper.hasAllPermissions(this);
        if (mmiIntentPending) {
            Camera2Characteristics.initialize(this);
            if (this.testController != null) {
                this.testController.cancel();
                this.testController = null;
            }

            try {
                String mmiAction = getIntent().getStringExtra("mmi_action");
                Logger.debug(TAG, "onResume, intent: " + getIntent() + ", mmiAction: " + mmiAction);
                // Without mmi_action nothing is started, but the activity still finishes below.
                if (mmiAction != null) {
                    Intent intent = new Intent();

                    // A missing extra defaults to 0, so 0 is forwarded. Only an explicit -1
                    // suppresses it. For example, no camera_mode extra forwards camera_mode=0,
                    // while camera_mode=-1 forwards nothing. camera_type and test_type follow the
                    // same rule.
                    int cameraModeExtraValue = getIntent().getIntExtra("camera_mode", 0);
                    if (-1 != cameraModeExtraValue) {
                        Logger.debug(TAG, "onResume, cameraModeExtraValue: " + cameraModeExtraValue);
                        intent.putExtra("camera_mode", cameraModeExtraValue);
                    }

                    int cameraTypeExtraValue = getIntent().getIntExtra("camera_type", 0);
                    if (-1 != cameraTypeExtraValue) {
                        Logger.debug(TAG, "onResume, cameraTypeExtraValue: " + cameraTypeExtraValue);
                        intent.putExtra("camera_type", cameraTypeExtraValue);
                    }

                    int testTypeExtraValue = getIntent().getIntExtra("test_type", 0);
                    if (-1 != testTypeExtraValue) {
                        Logger.debug(TAG, "onResume, testTypeExtraValue: " + testTypeExtraValue);
                        intent.putExtra("test_type", testTypeExtraValue);
                    }

                    // Unlike the three extras above, a missing focus_distance defaults to the
                    // DISTANCE_INVALID ordinal and is therefore not forwarded.
                    int focusDistanceType = getIntent().getIntExtra("focus_distance",
                            SfrFocusDistance.DISTANCE_INVALID.ordinal());
                    if (SfrFocusDistance.DISTANCE_INVALID.ordinal() !=  focusDistanceType) {
                        Logger.debug(TAG, "onResume, focusDistanceType: " + focusDistanceType);
                        intent.putExtra("focus_distance", focusDistanceType);
                    }

                    int zoomOrderValue = getIntent().getIntExtra("zoom_order", 0);
                    // A zoom_order of 0, or a missing one, is dropped, while -1 is forwarded.
                    if (0 != zoomOrderValue) {
                        Logger.debug(TAG, "onResume, zoomOrderValue: " + zoomOrderValue);
                        intent.putExtra("zoom_order", zoomOrderValue);
                    }

                    intent.setAction(mmiAction);
                    // mmi_test is always forwarded, as false when it is absent.
                    intent.putExtra("mmi_test", getIntent().getBooleanExtra("mmi_test", false));
                    // The intent is resolved by action alone. If nothing matches, the resulting
                    // ActivityNotFoundException is caught and logged below.
                    startActivity(intent);
                }
            } catch (Exception e) {
                Logger.e(TAG, "onResume, get intent extra error: " + e);
            }
            // Runs whether or not forwarding succeeded.
            finish();

        } else if (!CameraPermissionHelper.showPrivacyPolicyAlertDialog(this)) {
            boolean needPermissionsDialog = CameraPermissionHelper.isPermanentlyDenied(this);
            if (needPermissionsDialog) {
                if (this.testController == null) {
                    this.testController = new PermissionWarningDialog(this);
                }
                this.testController.show();
            } else {
                CameraPermissionHelper.requestUngrantedPermissions(this);
            }
        }
    }
}
