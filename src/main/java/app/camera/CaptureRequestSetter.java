/*
 * Pairs one capture-request key with a supplier of its value, and writes that value into a request
 * builder only when the current camera accepts the key.
 */
package app.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import java.util.List;
import java.util.function.Supplier;

import app.log.Logger;

class CaptureRequestSetter {
    final EngineerCameraManager manager;
    private final CaptureRequest.Key key;
    private final Supplier valueSupplier;

    CaptureRequestSetter(EngineerCameraManager engineerCameraManager, CaptureRequest.Key key, Supplier supplier) {
        this.manager = engineerCameraManager;
        this.key = key;
        this.valueSupplier = supplier;
    }

    /**
     * The key is set if the camera's characteristics list it among the available request keys, or
     * else if a key with the same name is already in the builder's request. Otherwise it is only
     * logged. The supplier is called only when the key is set. cameraId must parse as an integer,
     * or parseInt throws NumberFormatException.
     */
    public void addToBuilder(CaptureRequest.Builder builder) {
        CameraCharacteristics cameraCharacteristics = Camera2Characteristics.getCameraCharacteristics(Integer.parseInt(this.manager.cameraId));
        // build() is called here only to read which keys the builder already holds.
        List<CaptureRequest.Key<?>> keys = builder.build().getKeys();
        if ((cameraCharacteristics != null && cameraCharacteristics.getAvailableCaptureRequestKeys().contains(this.key)) || EngineerCameraMetaData.findAnyCaptureRequest(keys, this.key.getName()) != null) {
            builder.set(this.key, this.valueSupplier.get());
        } else {
            Logger.i("EngineerCameraManager", "addToBuilder, key: " + this.key + " is not android available, no need to add.");
        }
    }
}
