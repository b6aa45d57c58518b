package com.ti.dvt.control.engine.clone;

import java.lang.reflect.Field;

/** Stand-in for the host's reflection helper: sets a field, declared anywhere up the class chain. */
public class ClassUtilities {
    public static boolean changeValue(Object target, String fieldName, Object value) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(target, value);
                return true;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return false;
            }
        }
        return false;
    }
}
