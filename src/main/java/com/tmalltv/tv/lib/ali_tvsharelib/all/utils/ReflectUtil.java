package com.tmalltv.tv.lib.ali_tvsharelib.all.utils;

import java.lang.reflect.Field;

public class ReflectUtil {
    /**
     * Reads a String field of obj, declared in cls or one of its super classes.
     */
    public static String getString(Object obj, Class<?> cls, String fieldName)
            throws IllegalAccessException, NoSuchFieldException {
        for (Class<?> c = cls; null != c; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return (String) field.get(obj);
            } catch (NoSuchFieldException e) {
                // try the super class
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + fieldName);
    }
}
