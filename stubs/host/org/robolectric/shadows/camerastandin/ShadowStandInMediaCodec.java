// Stand-in for the phone's media codec for the test host: a persistent input surface.
package org.robolectric.shadows.camerastandin;

import android.media.MediaCodec;
import android.view.Surface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's MediaCodec, plus the persistent input surface that a recorder encodes from and
 * the camera draws into.
 */
@Implements(MediaCodec.class)
public class ShadowStandInMediaCodec extends ShadowMediaCodec {
    @Implementation
    protected static Surface createPersistentInputSurface() {
        Class<? extends Surface> persistent = ReflectionHelpers.loadClass(
                MediaCodec.class.getClassLoader(), "android.media.MediaCodec$PersistentSurface")
                .asSubclass(Surface.class);
        return ReflectionHelpers.callConstructor(persistent);
    }
}
