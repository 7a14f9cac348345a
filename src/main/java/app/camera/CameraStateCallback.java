/*
 * Receives camera2 device state changes for an EngineerCameraManager. Each change stores the
 * device on the owner under closeLock, posts a code to the owner's cameraHandler and releases
 * cameraOpenCloseLock. On disconnect or error, the owner's cameraEventListener, if set, also gets
 * onFailOpenCamera with the owner's current cameraId and previewRequestBuilder.
 */
package app.camera;

import android.hardware.camera2.CameraDevice;
import android.os.Message;

import app.log.Logger;

/**
 * Posts to cameraHandler: 1 for opened, 2 for disconnected, 3 for error.
 */
class CameraStateCallback extends CameraDevice.StateCallback {

    final EngineerCameraManager owner;

    CameraStateCallback(EngineerCameraManager cameraController) {
        this.owner = cameraController;
    }

    @Override
    public void onDisconnected(CameraDevice cameraDevice) {

        Logger.info("EngineerCameraManager", "onDisconnected");

        // On failure the lock is released first, before the device is stored and the message
        // posted.
        this.owner.cameraOpenCloseLock.release();
        if (cameraDevice != null) {
            synchronized (EngineerCameraManager.closeLock) {
                this.owner.cameraDevice = cameraDevice;
            }
            Message message = this.owner.cameraHandler.obtainMessage();
            message.what = 2;
            message.sendToTarget();
        }
        // This runs even when cameraDevice is null, so the listener hears of the failure without
        // any handler message.
        if (this.owner.cameraEventListener != null) {
            this.owner.cameraEventListener.onFailOpenCamera(this.owner.cameraId, this.owner.previewRequestBuilder);
        }
    }

    @Override
    public void onError(CameraDevice cameraDevice, int i) {

        Logger.info("EngineerCameraManager", "onError error: " + i);

        this.owner.cameraOpenCloseLock.release();
        if (cameraDevice != null) {
            synchronized (EngineerCameraManager.closeLock) {
                this.owner.cameraDevice = cameraDevice;
            }
            Message message = this.owner.cameraHandler.obtainMessage();
            message.what = 3;
            message.sendToTarget();
        }
        if (this.owner.cameraEventListener != null) {
            this.owner.cameraEventListener.onFailOpenCamera(this.owner.cameraId, this.owner.previewRequestBuilder);
        }
    }

    @Override
    public void onOpened(CameraDevice cameraDevice) {

        Logger.info("EngineerCameraManager", "onOpened");

        if (cameraDevice != null) {
            synchronized (EngineerCameraManager.closeLock) {
                this.owner.cameraDevice = cameraDevice;
            }
            Message message = this.owner.cameraHandler.obtainMessage();
            message.what = 1;
            message.sendToTarget();
        }
        // On success the lock is released last, so a thread waiting on it finds cameraDevice
        // already set and the open message queued.
        this.owner.cameraOpenCloseLock.release();
    }
}
