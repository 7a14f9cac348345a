// Stand-in for the phone's camera for the test host: camera metadata kept in a plain map.
package org.robolectric.shadows.camerastandin;

import android.hardware.camera2.impl.CameraMetadataNative;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** Keeps every key, standard or vendor, by name and type; copy, move and swap keep the values. */
@Implements(value = CameraMetadataNative.class, isInAndroidSdk = false)
public class ShadowStandInMetadataNative {
    final Map<CameraMetadataNative.Key<?>, Object> values =
            Collections.synchronizedMap(new LinkedHashMap<>());

    static Map<CameraMetadataNative.Key<?>, Object> valuesOf(CameraMetadataNative metadata) {
        ShadowStandInMetadataNative shadow = Shadow.extract(metadata);
        return shadow.values;
    }

    @Filter(order = Filter.Order.AFTER)
    protected void __constructor__(CameraMetadataNative other) {
        values.putAll(valuesOf(other));
    }

    /**
     * A fixed handle of 1 stands for the native buffer here; nothing is allocated.
     */
    @Implementation
    protected static long nativeAllocate() {
        return 1;
    }

    @Implementation
    protected static long nativeAllocateCopy(long other) {
        return 1;
    }

    /**
     * Always false here, even with no values stored, whereas the platform reports whether the
     * native buffer holds any entry.
     */
    @Implementation
    protected static boolean nativeIsEmpty(long ptr) {
        return false;
    }

    @Implementation
    protected void swap(CameraMetadataNative other) {
        Map<CameraMetadataNative.Key<?>, Object> theirs = valuesOf(other);
        Map<CameraMetadataNative.Key<?>, Object> mine = new LinkedHashMap<>(values);
        values.clear();
        values.putAll(theirs);
        theirs.clear();
        theirs.putAll(mine);
    }

    @Implementation
    protected <T> void set(CameraMetadataNative.Key<T> key, T value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected <T> T get(CameraMetadataNative.Key<T> key) {
        return (T) values.get(key);
    }
}
