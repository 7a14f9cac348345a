/*
 * Stand-in for the vendor compat class that opens a capture session with a vendor operating
 * mode (the TOF camera modes). It creates the session through the public SessionConfiguration
 * with that mode, so the camera stand-in sees the mode in its session.
 */
package com.oplus.compat.hardware.camera2;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Executor;

public class CameraDevicesNative {
    public static void createCustomCaptureSession(CameraDevice device, InputConfiguration input,
            List<OutputConfiguration> outputs, int operatingMode,
            CameraCaptureSession.StateCallback callback, Handler handler) throws CameraAccessException {
        Handler target = handler != null ? handler : new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        Executor executor = target::post;
        SessionConfiguration configuration = new SessionConfiguration(operatingMode, outputs, executor, callback);
        if (input != null) {
            configuration.setInputConfiguration(input);
        }
        device.createCaptureSession(configuration);
    }
}
