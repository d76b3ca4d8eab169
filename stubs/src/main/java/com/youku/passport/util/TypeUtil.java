// Stand-in for the video-site passport library (not served): creates a request's result object
// from the type argument its adapter class gives the generic base class.
package com.youku.passport.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeUtil {
    /**
     * A new instance of the first type argument obj's class gives base (walking up its
     * superclasses), or null when that argument is no plain class or cannot be created.
     */
    @SuppressWarnings("unchecked")
    public static <T> T initResult(Object obj, Class<?> base) {
        Class<?> clazz = obj.getClass();
        while (clazz != null && clazz != base) {
            Type type = clazz.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == base) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (!(arg instanceof Class)) {
                    return null;
                }
                try {
                    return (T) ((Class<?>) arg).newInstance();
                } catch (Exception e) {
                    return null;
                }
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }
}
