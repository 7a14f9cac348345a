// Stand-in for the phone's video encoder for the test host: a recorder that writes the frames the
// camera draws into its input surface, in a plain form of its own (not MP4).
package org.robolectric.shadows.camerastandin;

import android.graphics.PixelFormat;
import android.media.MediaRecorder;
import android.view.Surface;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Robolectric's MediaRecorder, plus the encoding: between start() and stop() each frame that the
 * capture session draws into the recorder's input surface (see ShadowStandInMediaCodec) is
 * appended to the output the app set (file descriptor or path). A frame is the picture scaled to
 * {@link #WIDTH} pixels wide at the video's aspect: int width, int height, long timestamp (ns),
 * all big-endian, then width x height RGBA bytes, row by row. With no frames the file stays empty.
 */
@Implements(MediaRecorder.class)
public class ShadowStandInMediaRecorder extends ShadowMediaRecorder {
    static final int WIDTH = 32;
    /** The recording recorder of each input surface. */
    private static final Map<Surface, ShadowStandInMediaRecorder> recording = new ConcurrentHashMap<>();

    private Surface input;
    private FileOutputStream file;
    private DataOutputStream out;

    @Implementation
    protected void native_setInputSurface(Surface surface) {
        input = surface;
    }

    @Override
    @Implementation
    protected synchronized void start() {
        super.start();
        try {
            file = getOutputFileDescriptor() != null ? new FileOutputStream(getOutputFileDescriptor())
                    : new FileOutputStream(getOutputPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        out = new DataOutputStream(file);
        if (input != null) {
            recording.put(input, this);
        }
    }

    @Override
    @Implementation
    protected void stop() {
        end();
        super.stop();
    }

    @Override
    @Implementation
    protected void reset() {
        end();
        super.reset();
    }

    @Override
    @Implementation
    protected void release() {
        end();
        super.release();
    }

    /** Stops taking frames; a path the recorder opened is closed, the app's descriptor is left open. */
    private synchronized void end() {
        if (input != null) {
            recording.remove(input, this);
        }
        if (file != null && getOutputFileDescriptor() == null) {
            try {
                file.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        file = null;
        out = null;
    }

    /** The camera drew a frame into this surface: the recorder recording from it encodes it. */
    static void draw(Surface target, long timestamp) {
        ShadowStandInMediaRecorder recorder = recording.get(target);
        if (recorder != null) {
            recorder.write(timestamp);
        }
    }

    private synchronized void write(long timestamp) {
        if (out == null) {
            return;
        }
        int height = Math.max(1, WIDTH * getVideoHeight() / Math.max(1, getVideoWidth()));
        StandInPicture.Plane rgba = StandInPicture.planes(PixelFormat.RGBA_8888, WIDTH, height)[0];
        try {
            out.writeInt(WIDTH);
            out.writeInt(height);
            out.writeLong(timestamp);
            out.write(rgba.bytes, rgba.offset, rgba.length);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
