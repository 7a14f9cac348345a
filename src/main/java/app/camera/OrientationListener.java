/*
 * Follows the device's physical rotation from orientation sensor events and keeps a rounded value
 * in the manager's deviceOrientation. ImageAvailableListener reads that value when rotating
 * front-camera pictures.
 */
package app.camera;

import android.content.Context;
import android.view.OrientationEventListener;

import app.util2.CameraUtil;
import app.log.Logger;

class OrientationListener extends OrientationEventListener {
    final EngineerCameraManager manager;

    public OrientationListener(EngineerCameraManager engineerCameraManager, Context context) {
        super(context);
        this.manager = engineerCameraManager;
    }

    @Override // android.view.OrientationEventListener
    public void onOrientationChanged(int i) {
        // ORIENTATION_UNKNOWN comes, for example, from a device lying flat. The
        // last known orientation is kept.
        if (i == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        // The stored value is passed in together with the raw angle. The field is written only
        // when the rounded result differs, so further events at the same position log nothing.
        int roundOrientation = CameraUtil.roundOrientation(i, this.manager.deviceOrientation);
        if (this.manager.deviceOrientation != roundOrientation) {
            Logger.d("EngineerCameraManager", "onOrientationChanged, mOrientation: " + this.manager.deviceOrientation + ", orientationCompensation: " + roundOrientation);
            this.manager.deviceOrientation = roundOrientation;
        }
    }
}
