package com.oplus.utils.reflect;

import java.lang.reflect.Field;

public class RefObject {
    private Field mField;

    public RefObject(Class cls, Field field) throws NoSuchFieldException {
        // Resolved by name on cls itself, like RefStaticObject; the field is an instance field
        // of cls.
        mField = cls.getDeclaredField(field.getName());
        mField.setAccessible(true);
    }
}
