// Stand-in for the phone's display renderer for the test host: a TextureView's surface.
package org.robolectric.shadows.camerastandin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * On a phone the renderer gives a shown TextureView its SurfaceTexture at the first frame and
 * tells the listener. Here the texture is made on the main looper once a listener is set.
 */
@Implements(TextureView.class)
public class ShadowStandInTextureView extends ShadowView {
    @RealObject
    private TextureView view;
    private SurfaceTexture texture;

    @Implementation
    protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        reflector(TextureViewReflector.class, view).setSurfaceTextureListener(listener);
        if (listener != null && texture == null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (texture == null && view.getSurfaceTextureListener() == listener) {
                    texture = new SurfaceTexture(0);
                    listener.onSurfaceTextureAvailable(texture, Math.max(1, view.getWidth()),
                            Math.max(1, view.getHeight()));
                }
            });
        }
    }

    @Implementation
    protected boolean isAvailable() {
        return texture != null;
    }

    @Implementation
    protected SurfaceTexture getSurfaceTexture() {
        return texture;
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener);
    }
}
