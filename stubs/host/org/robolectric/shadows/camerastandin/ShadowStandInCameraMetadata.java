// Stand-in for the phone's camera for the test host: key lists that include vendor keys.
package org.robolectric.shadows.camerastandin;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraMetadataNative;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraMetadata;

/**
 * getKeys() of a request, result or characteristics also lists the vendor keys it holds, as on
 * a phone. The "available keys" lists of CameraCharacteristics hold all public keys plus the
 * vendor keys of {@link StandInCameras}. The nested shadows below replace Robolectric's ones of
 * the subclasses, whose shadows do not extend Robolectric's CameraMetadata shadow, so getKeys()
 * of a TotalCaptureResult or CameraCharacteristics would fail with a ClassCastException.
 */
@Implements(CameraMetadata.class)
public class ShadowStandInCameraMetadata<TKey> extends ShadowCameraMetadata<TKey> {

    @Override
    @Implementation(minSdk = 29)
    protected ArrayList<TKey> getKeys(Class<?> type, Class<TKey> keyClass,
            CameraMetadata<TKey> instance, int[] filterTags, boolean includeSynthetic) {
        if (instance == null) {
            ArrayList<TKey> keys = super.getKeys(type, keyClass, null, null, includeSynthetic);
            keys.addAll(StandInCameras.vendorKeys(keyClass));
            return keys;
        }
        // Keys held by this request, result or characteristics (tags are not known here).
        ArrayList<TKey> keys = super.getKeys(type, keyClass, instance, null, includeSynthetic);
        CameraMetadataNative nativeMetadata = instance.getNativeMetadata();
        if (nativeMetadata != null) {
            List<CameraMetadataNative.Key<?>> held =
                    new ArrayList<>(ShadowStandInMetadataNative.valuesOf(nativeMetadata).keySet());
            for (CameraMetadataNative.Key<?> key : held) {
                if (!key.getName().startsWith("android.")) {
                    keys.add(keyClass.cast(toKey(keyClass, key.getName(), key.getType())));
                }
            }
        }
        return keys;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object toKey(Class<?> keyClass, String name, Class<?> type) {
        if (keyClass == CaptureRequest.Key.class) {
            return new CaptureRequest.Key(name, type);
        } else if (keyClass == CaptureResult.Key.class) {
            return new CaptureResult.Key(name, type);
        }
        return new CameraCharacteristics.Key(name, type);
    }

    /** CameraCharacteristics: nothing more than CameraMetadata. */
    @Implements(CameraCharacteristics.class)
    public static class ShadowCharacteristics<K> extends ShadowStandInCameraMetadata<K> {}

    /** CaptureResult: nothing more than CameraMetadata. */
    @Implements(CaptureResult.class)
    public static class ShadowResult<K> extends ShadowStandInCameraMetadata<K> {}

    /** TotalCaptureResult: nothing more than CameraMetadata. */
    @Implements(TotalCaptureResult.class)
    public static class ShadowTotalResult<K> extends ShadowResult<K> {}
}
