package com.brarofen.pluginframework.util;

import java.lang.reflect.Method;

public class Reflection {

    /** Calls the method of that name and argument count, hidden or not, on obj's class or a superclass. */
    public static Object invoke(Object obj, String methodName, Object[] args) {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(obj, args);
                    } catch (Exception e) {
                        throw new RuntimeException(methodName + " failed", e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + methodName + " in " + obj.getClass());
    }
}
