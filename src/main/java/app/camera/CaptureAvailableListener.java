/*
 * Receives a finished capture together with its camera id, width, height and image format, in the
 * order ImageAvailableListener passes them.
 */
package app.camera;

import android.media.Image;

public interface CaptureAvailableListener {
    void onCaptureAvailable(String str, Image image, int i, int i2, int i3);
}
