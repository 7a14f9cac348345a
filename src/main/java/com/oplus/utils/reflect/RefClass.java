package com.oplus.utils.reflect;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class RefClass {
    private static final String TAG = "RefClass";

    /**
     * Sets each static RefObject field of holder to a RefObject on the same-named field of the
     * class named targetClassName. A missing class or field is logged and leaves the field null.
     */
    public static void load(Class holder, String targetClassName) {
        Class target;
        try {
            target = Class.forName(targetClassName);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.toString());
            return;
        }
        for (Field field : holder.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == RefObject.class) {
                try {
                    field.set(null, new RefObject(target, field));
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    }
}
