/*
 * Runs camera commands that arrive as messages on this handler's thread. Message 1 starts the
 * preview, messages 2 and 3 close the camera device and drop it, and any other value is ignored.
 */
package app.camera;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import app.log.Logger;

class CameraHandler extends Handler {
    /**
     * A weak reference lets the manager be collected while messages are still queued. In that case
     * handleMessage logs the fact and returns without acting.
     */
    final WeakReference managerRef;

    public CameraHandler(EngineerCameraManager engineerCameraManager) {
        this.managerRef = new WeakReference(engineerCameraManager);
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        super.handleMessage(message);
        EngineerCameraManager engineerCameraManager = (EngineerCameraManager) this.managerRef.get();
        Logger.d("EngineerCameraManager", "handleMessage, msg.what: " + message.what + ", msg.obj: " + message.obj);
        if (engineerCameraManager == null) {
            Logger.e("EngineerCameraManager", "handleMessage, engineerCameraManager is null, so return");
            return;
        }
        int i = message.what;
        if (i != 1) {
            if (i == 2 || i == 3) {
                // The device is closed and nulled under the shared closeLock, so other code
                // holding that lock never sees a closed but non-null device. The null check turns
                // a repeated close message into a no-op.
                synchronized (EngineerCameraManager.closeLock) {
                    if (engineerCameraManager.cameraDevice != null) {
                        engineerCameraManager.cameraDevice.close();
                        engineerCameraManager.cameraDevice = null;
                    }
                }
                return;
            }
            return;
        }
        engineerCameraManager.startPreview();
    }
}
