/*
 * Gets at the app class loader's private DexPathList by reflection so that extra dex paths can be
 * added to it. NativeLibInstaller uses getPathList for native library folders.
 */
package com.brarofen.pluginframework.util;

import android.content.Context;
import android.util.Log;

import dalvik.system.BaseDexClassLoader;

import java.lang.reflect.Field;
import java.util.Set;

public class DexLoader {

    public static void addDexPaths(Context context, Set<String> dexPaths) {
        Object pathList = getPathList(context);
        // When the loader is not a BaseDexClassLoader, only a warning is logged and no path is
        // added.
        if (pathList != null) {
            for (String dexPath : dexPaths) {
                // Reflection picks the first addDexPath taking two arguments; the second one
                // passed is null.
                Reflection.invoke(pathList, "addDexPath", new Object[]{dexPath, null});
            }
        }
    }

    /** The app class loader's DexPathList, or null when that loader has none. */
    static Object getPathList(Context context) {
        ClassLoader loader = context.getClassLoader();
        if (!(loader instanceof BaseDexClassLoader)) {
            Log.w("DexLoader", "no dex path list in " + loader);
            return null;
        }
        try {
            // A failed field lookup or read is thrown as a RuntimeException instead of returning
            // null.
            Field field = BaseDexClassLoader.class.getDeclaredField("pathList");
            field.setAccessible(true);
            return field.get(loader);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
