// Stand-in for the phone's camera for the test host: ImageReader fed by the stand-in camera.
package org.robolectric.shadows.camerastandin;

import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The real ImageReader code with its native buffer queue replaced by a queue of stand-in frames.
 * Used in both graphics modes (it replaces Robolectric's ImageReader shadows).
 */
@Implements(ImageReader.class)
public class ShadowStandInImageReader {
    private static final Map<Surface, ImageReader> readers =
            Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject
    private ImageReader reader;
    private final ArrayDeque<Frame> queue = new ArrayDeque<>();
    private int acquired;
    private Surface surface;

    /** One queued image. */
    static final class Frame {
        final StandInPicture.Plane[] planes;
        final long timestamp;

        Frame(StandInPicture.Plane[] planes, long timestamp) {
            this.planes = planes;
            this.timestamp = timestamp;
        }
    }

    @Resetter
    public static void reset() {
        readers.clear();
    }

    /** The reader whose surface this is, or null. */
    static ImageReader readerOf(Surface surface) {
        return readers.get(surface);
    }

    /**
     * Queues an image of this reader's format and size and tells its listener, as a camera does:
     * with the exposure gain of the frame's camera, the lens blur (see StandInPicture), the picture
     * moved by these fractions of the frame width and turned by this angle in degrees (see
     * StandInPicture.rotated); with depth, a RAW_SENSOR image holds the depth of the scene (DEPTH16).
     * With all buffers in use, the frame of a newly submitted request (a capture) waits up to a
     * second for the app to give one back on its listener's thread, as the HAL holds a request
     * until its buffers are free; any other frame is dropped.
     */
    void deliver(long timestamp, double gain, double blur, double shiftX, double shiftY, boolean depth,
            double angle, boolean held) {
        int format = depth && reader.getImageFormat() == android.graphics.ImageFormat.RAW_SENSOR
                ? android.graphics.ImageFormat.DEPTH16 : reader.getImageFormat();
        android.os.Handler listener = ReflectionHelpers.getField(reader, "mListenerHandler");
        long end = System.currentTimeMillis() + 1000;
        synchronized (this) {
            while (queue.size() + acquired >= reader.getMaxImages()) {
                if (!held || listener == null || listener.getLooper().isCurrentThread()
                        || System.currentTimeMillis() >= end) {
                    return; // all buffers in use: the frame is dropped
                }
                try {
                    wait(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
            queue.add(new Frame(StandInPicture.rotated(StandInPicture.shifted(StandInPicture.planes(
                    format, reader.getWidth(), reader.getHeight(), gain, blur),
                    format, (int) Math.round(shiftX * reader.getWidth()),
                    (int) Math.round(shiftY * reader.getWidth())), format, angle), timestamp));
        }
        ReflectionHelpers.callStaticMethod(ImageReader.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(reader)));
    }

    @Implementation
    protected static void __staticInitializer__() {}

    @Implementation
    protected void nativeInit(Object weakSelf, int w, int h, int maxImgs, long usage,
            int hardwareBufferFormat, int dataSpace) {}

    @Implementation
    protected Surface nativeGetSurface() {
        surface = new Surface();
        readers.put(surface, reader);
        return surface;
    }

    @Implementation
    protected synchronized int nativeImageSetup(Image image) {
        if (acquired >= reader.getMaxImages()) {
            return 2; // maxImages already acquired
        }
        Frame frame = queue.poll();
        if (frame == null) {
            return 1; // no buffer
        }
        acquired++;
        ShadowStandInSurfaceImage shadow = Shadow.extract(image);
        shadow.frame = frame;
        ReflectionHelpers.setField(image, "mTimestamp", frame.timestamp);
        return 0;
    }

    @Implementation
    protected synchronized void nativeReleaseImage(Image image) {
        acquired--;
    }

    @Implementation
    protected synchronized void nativeClose() {
        queue.clear();
        readers.remove(surface);
    }

    @Implementation
    protected synchronized void nativeDiscardFreeBuffers() {}

    @Implementation
    protected int nativeDetachImage(Image image, boolean throwISEOnly) {
        return 0;
    }
}
