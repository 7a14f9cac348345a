// Stand-in for the phone's camera for the test host: the phone's cameras at the CameraManager.
package org.robolectric.shadows.camerastandin;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraManager;

/** Robolectric's CameraManager, with the cameras of {@link StandInCameras} added when made. */
@Implements(CameraManager.class)
public class ShadowStandInCameraManager extends ShadowCameraManager {

    @Filter(order = Filter.Order.AFTER)
    protected void __constructor__(Context context) throws CameraAccessException {
        if (getCameraIdList().length == 0) {
            StandInCameras.register(this);
        }
    }
}
