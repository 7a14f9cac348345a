/*
 * Returns one fixed value every time it is asked, in the Supplier form that CaptureRequestSetter
 * accepts. The manager passed to the constructor is not kept.
 */
package app.camera;

import java.util.function.Supplier;

class ValueSupplier implements Supplier<Object> {
    final Object value;

    ValueSupplier(EngineerCameraManager cameraController, Object obj) {
        this.value = obj;
    }

    @Override // java.util.function.Supplier
    public Object get() {
        return this.value;
    }
}
