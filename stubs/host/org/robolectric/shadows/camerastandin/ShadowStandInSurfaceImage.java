// Stand-in for the phone's camera for the test host: the Image an ImageReader hands out.
package org.robolectric.shadows.camerastandin;

import android.hardware.HardwareBuffer;
import android.media.ImageReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/** ImageReader.SurfaceImage with its planes made from the stand-in frame it holds. */
@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class ShadowStandInSurfaceImage {
    @RealObject
    private Object image;
    ShadowStandInImageReader.Frame frame;

    private ImageReader reader() {
        return ReflectionHelpers.getField(image, "this$0");
    }

    /**
     * numPlanes, the buffer format and the usage are ignored here; the number and contents of the
     * planes come from the held frame alone.
     */
    @Implementation
    protected @ClassName("android.media.ImageReader$SurfaceImage$SurfacePlane[]") Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage)
            throws ReflectiveOperationException {
        Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
        Constructor<?> make = planeClass.getDeclaredConstructor(
                image.getClass(), int.class, int.class, ByteBuffer.class);
        make.setAccessible(true);
        Object planes = Array.newInstance(planeClass, frame.planes.length);
        for (int i = 0; i < frame.planes.length; i++) {
            StandInPicture.Plane p = frame.planes[i];
            Array.set(planes, i, make.newInstance(image, p.rowStride, p.pixelStride, p.buffer()));
        }
        return planes;
    }

    @Implementation
    protected int nativeGetWidth() {
        return reader().getWidth();
    }

    @Implementation
    protected int nativeGetHeight() {
        return reader().getHeight();
    }

    @Implementation
    protected int nativeGetFormat(int readerFormat) {
        return readerFormat;
    }

    @Implementation
    protected int nativeGetFenceFd() {
        return -1;
    }

    /**
     * Always null here, whereas the platform wraps the image's graphics buffer in a
     * HardwareBuffer.
     */
    @Implementation
    protected HardwareBuffer nativeGetHardwareBuffer() {
        return null;
    }
}
