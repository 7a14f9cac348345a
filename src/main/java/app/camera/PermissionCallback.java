/*
 * Bridges the privacy-policy dialog's result to permission requests: a true result requests every
 * still-missing permission from the stored activity, and a false one does nothing.
 */
package app.camera;

import android.app.Activity;

import app.camera.ui.StatementCallback;

class PermissionCallback implements StatementCallback {
    final Activity activity;

    PermissionCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            CameraPermissionHelper.requestUngrantedPermissions(this.activity);
        }
    }
}
