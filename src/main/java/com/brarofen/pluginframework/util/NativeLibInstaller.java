/*
 * Adds one folder to the native library search path through the same DexPathList that DexLoader
 * uses for dex files.
 */
package com.brarofen.pluginframework.util;

import android.content.Context;

import java.io.File;
import java.util.Collections;

public class NativeLibInstaller {

    public static void registerLibDir(Context context, File libDir) {
        Object pathList = DexLoader.getPathList(context);
        if (pathList != null) {
            // Passes a one-item list holding the folder's absolute path; nothing happens when no
            // path list exists.
            Reflection.invoke(pathList, "addNativePath",
                    new Object[]{Collections.singletonList(libDir.getAbsolutePath())});
        }
    }
}
