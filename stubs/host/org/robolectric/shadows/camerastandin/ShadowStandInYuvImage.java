// Stand-in for the phone's JPEG encoder for the test host: YuvImage compression.
package org.robolectric.shadows.camerastandin;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import java.io.OutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host has no native YuvImage encoder: an NV21 image is turned into RGB and compressed by
 * Bitmap instead.
 */
@Implements(YuvImage.class)
public class ShadowStandInYuvImage {
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        // Only NV21 is encoded here; a YUY2 image, which the platform also compresses, gives
        // false. The image's strides are ignored: rows are taken as width bytes apart.
        if (image.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] yuv = image.getYuvData();
        int[] argb = new int[rect.width() * rect.height()];
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int luma = yuv[y * width + x] & 0xFF;
                int vu = width * height + (y / 2) * width + (x / 2) * 2;
                int v = (yuv[vu] & 0xFF) - 128;
                int u = (yuv[vu + 1] & 0xFF) - 128;
                int r = clamp(luma + 1.402f * v);
                int g = clamp(luma - 0.344f * u - 0.714f * v);
                int b = clamp(luma + 1.772f * u);
                argb[(y - rect.top) * rect.width() + (x - rect.left)] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
