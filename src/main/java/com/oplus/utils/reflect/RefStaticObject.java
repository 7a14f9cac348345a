/*
 * Gives reflective read and write access to one static field, passing null as the receiver; the
 * lookup and setAccessible happen once, in the constructor.
 */
package com.oplus.utils.reflect;

import android.util.Log;

import java.lang.reflect.Field;

public class RefStaticObject {
    private static final String TAG = "RefStaticObject";

    private Field mField;

    public RefStaticObject(Class cls, Field field) throws NoSuchFieldException {
        // The field is found by name on cls, so this throws NoSuchFieldException if cls itself
        // does not declare that name.
        mField = cls.getDeclaredField(field.getName());
        mField.setAccessible(true);
    }

    public Object get() {
        Object obj = null;
        try {
            obj = mField.get(null);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return obj;
    }

    public Object getWithException() throws IllegalAccessException {
        return mField.get(null);
    }

    public void set(Object obj) {
        try {
            mField.set(null, obj);
        } catch (Exception e) {
            // Failures, such as a value of the wrong type, are only logged.
            Log.e(TAG, e.toString());
        }
    }

    public Class type() {
        return mField.getType();
    }
}
