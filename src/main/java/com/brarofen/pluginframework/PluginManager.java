/*
 * Installs plugin APKs into app-private storage and loads them into the running process. Install
 * copies a stream to a cache file, checks its signature for one plugin type, moves it to
 * files/plugins/<name>.apk and unpacks native libraries for the device ABI into
 * files/libs/<name>.apk/. Start adds that APK to the dex path and registers its library folder. It
 * then builds Resources and an optional Application from the APK, caching the result by normalized
 * name so later starts reuse it. init creates the single instance, and every instance call
 * requires it first.
 */
package com.brarofen.pluginframework;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.brarofen.pluginframework.util.DexLoader;
import com.brarofen.pluginframework.util.NativeLibInstaller;
import com.brarofen.pluginframework.util.Reflection;
import com.brarofen.pluginframework.util.StreamUtils;
import com.brarofen.pluginframework.config.PluginType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginManager {

    /**
     * Set once by init; later init calls keep the first context and type.
     */
    private static PluginManager instance;
    private final Context appContext;
    private final Map<String, Plugin> plugins;
    private PluginType pluginType;

    private PluginManager(Context context, PluginType pluginType) {
        // Strips every ContextWrapper layer, keeping the innermost base context as appContext.
        while (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        this.pluginType = pluginType;
        appContext = context;
        plugins = new HashMap<String, Plugin>();
    }

    public synchronized static void init(Context context, PluginType type) {
        if (instance == null) {
            instance = new PluginManager(context, type);
        }
    }

    public synchronized static PluginManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("Make sure you have called init.");
        }

        return instance;
    }

    /**
     * Finds only plugins already started, returning null otherwise; the name is normalized first,
     * so Foo finds foo.apk.
     */
    public synchronized Plugin getPlugin(String pluginName) {
        pluginName = normalizePluginName(pluginName);
        return plugins.get(pluginName);
    }

    public void install(String pluginName, InputStream in)
            throws IOException, PluginVerifyException {
        // The millisecond suffix gives each install its own cache file name.
        String name = pluginName + System.currentTimeMillis();
        File tmpFile = new File(appContext.getCacheDir(), name);
        // 将文件复制到缓存目录
        StreamUtils.copy(in, tmpFile);

        // Only P4_USE checks the signature here, and a rejected copy is removed from the cache
        // before throwing.
        if (pluginType == PluginType.P4_USE && !hasMatchingSignature(appContext, tmpFile.getAbsolutePath())) {
            tmpFile.delete();
            throw new PluginVerifyException("plugin signature is illegal.");
        }

        File targetPluginFile = getPluginFile(appContext, pluginName);
        // The old copy is deleted first so the rename has a free target path.
        targetPluginFile.delete();

        if (!tmpFile.renameTo(targetPluginFile)) {
            throw new IOException("Rename to target plugin file failed!");
        } else {
            // 释放so库
            File libDir = getPluginLibDir(appContext, pluginName);
            if (!extractNativeLibs(targetPluginFile, libDir)) {
                throw new IOException("Extract native libs failed!");
            }
        }
    }

    /**
     * Removes only the APK; extracted libraries and any started plugin in the map stay.
     */
    public void uninstall(String pluginName) {
        getPluginFile(appContext, pluginName).delete();
    }

    /**
     * Synchronized with getPlugin so two callers starting one plugin load its dex and build it
     * only once; throws if the APK file is missing.
     */
    public synchronized Plugin start(String pluginName) {
        String pluginKey = normalizePluginName(pluginName);
        Plugin plugin;
        if (plugins.containsKey(pluginKey)) {
            plugin = plugins.get(pluginKey);
        } else {
            File pluginFile = getPluginFile(appContext, pluginName);
            if (!pluginFile.exists()) {
                throw new IllegalArgumentException("plugin not installed.");
            }

            String pluginPath = pluginFile.getAbsolutePath();
            Set<String> dexPaths = new HashSet<String>();
            dexPaths.add(pluginPath);
            // 装载DEX
            DexLoader.addDexPaths(appContext, dexPaths);

            //注册Lib目录
            File libDir = getPluginLibDir(appContext, pluginName);
            // Dex is added before createApplication runs, because that method loads the plugin's
            // Application class through the host class loader.
            NativeLibInstaller.registerLibDir(appContext, libDir);

            // Either builder throws IllegalArgumentException on failure, and then nothing is put
            // in the map.
            Resources resources = createResources(appContext, pluginPath);
            Application application = createApplication(appContext, pluginPath);
            plugin = new Plugin(pluginName, resources, application);
            plugins.put(pluginKey, plugin);
        }
        return plugin;
    }

    /**
     * Returns -1 when the APK is absent or cannot be parsed, which is below any real version in
     * the install filter.
     */
    public int getPluginVersionCode(String pluginName) {
        File pluginFile = getPluginFile(appContext, pluginName);
        if (!pluginFile.exists()) {
            return -1;
        }

        return getArchiveVersionCode(appContext, pluginFile.getAbsolutePath());
    }

    /**
     * Compares the archive's signers with the host app's own. An unparsable archive or an unknown
     * host package gives a null array, and so false.
     */
    public static boolean hasMatchingSignature(Context context, String archivePath) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(archivePath,
                PackageManager.GET_SIGNATURES);
        Signature[] signatures = packageInfo == null ? null : packageInfo.signatures;

        Signature[] appSignatures = null;
        try {
            PackageInfo myPackageInfo = packageManager
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            appSignatures = myPackageInfo.signatures;
        } catch (PackageManager.NameNotFoundException ne) {
            // ignore
        }

        return signaturesMatch(appSignatures, signatures);
    }

    /**
     * Matches when both arrays are non-null, of equal length and hold the same signatures in any
     * order. Example: {A,B} against {B,A} matches, {A} against {A,B} fails on length, and {A,A}
     * against {A,B} fails because the sets differ.
     */
    private static boolean signaturesMatch(Signature[] s1, Signature[] s2) {
        boolean match = true;
        if (s1 != null && s2 != null && s1.length == s2.length) {
            Set<Signature> set1 = new HashSet<Signature>();
            for (Signature sig : s1) {
                set1.add(sig);
            }
            Set<Signature> set2 = new HashSet<Signature>();
            for (Signature sig : s2) {
                set2.add(sig);
            }
            match = set1.equals(set2);
        } else {
            match = false;
        }
        return match;
    }

    /**
     * Copies lib/armeabi/lib*.so entries on ARM devices, or lib/x86/lib*.so elsewhere, flat into
     * libDir by file name; other ABI folders are skipped. Any I/O error returns false and leaves
     * the files copied so far in place.
     */
    private static boolean extractNativeLibs(File srcPlugin, File libDir) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(srcPlugin);
            Enumeration<? extends ZipEntry> files = zipFile.entries();
            while (files.hasMoreElements()) {
                ZipEntry entry = files.nextElement();
                String entryName = entry.getName();
                // Example: lib/armeabi/libgame.so becomes libDir/libgame.so on an arm or aarch64
                // device and is skipped on x86.
                boolean copy = entryName.startsWith("lib/armeabi/lib") && entryName.endsWith(".so") && isArmDevice()
                        || entryName.startsWith("lib/x86/lib") && entryName.endsWith(".so") && !isArmDevice();
                if (copy) {
                    String libFileName = getLibFileName(entryName);
                    File libFile = new File(libDir, libFileName);
                    InputStream in = zipFile.getInputStream(entry);
                    StreamUtils.copy(in, libFile);
                }
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e1) {
                    // ignore
                }
            }
        }
        return true;
    }

    /**
     * The path depends only on the normalized name, so Foo and foo.apk share one file.
     */
    public static File getPluginFile(Context context, String pluginName) {
        return new File(getPluginsDir(context), normalizePluginName(pluginName));
    }

    /**
     * Creates the folder on each call, so callers can write into it directly.
     */
    public static File getPluginLibDir(Context context, String pluginName) {
        File libDir = new File(getLibsDir(context), normalizePluginName(pluginName));
        libDir.mkdirs();
        return libDir;
    }

    private static Resources createResources(Context context, String pluginPath) {
        Resources newResource = null;

        try {
            // Builds an AssetManager over the plugin APK by calling addAssetPath reflectively.
            // Wrapping it with the host's display metrics and configuration keeps screen density
            // and locale the same as the host.
            AssetManager assetManager = AssetManager.class.newInstance();
            Reflection.invoke(assetManager, "addAssetPath", new Object[]{pluginPath});
            Resources oldRes = context.getResources();
            newResource = new Resources(assetManager, oldRes.getDisplayMetrics(), oldRes.getConfiguration());
        } catch (Exception e) {
            throw new IllegalArgumentException("create resources error, " + pluginPath, e);
        }

        return newResource;
    }

    /**
     * Instantiates the Application class named in the plugin manifest and returns null when the
     * manifest names none.
     */
    private static Application createApplication(Context context, String pluginPath) {
        PackageInfo pluginPack = context.getPackageManager().getPackageArchiveInfo(pluginPath, 0);
        if (pluginPack == null) {
            throw new IllegalArgumentException("parse package error, " + pluginPath);
        }

        Application application = null;
        if (!TextUtils.isEmpty(pluginPack.applicationInfo.className)) {
            try {
                application = (Application) context.getClassLoader()
                        .loadClass(pluginPack.applicationInfo.className).newInstance();
                // attach is invoked reflectively with the host base context, giving the plugin
                // Application that context.
                Reflection.invoke(application, "attach", new Object[]{context});
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("create application error, " + pluginPath, e);
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("create application error, " + pluginPath, e);
            } catch (InstantiationException e) {
                throw new IllegalArgumentException("create application error, " + pluginPath, e);
            }
        }

        return application;
    }

    /**
     * Ensures files/plugins is a directory. It creates the folder, replaces a plain file at that
     * path, or throws when neither is possible.
     */
    private static File getPluginsDir(Context context) {
        File filesDir = new File(context.getFilesDir(), "plugins");
        if (!filesDir.exists()) {
            if (!filesDir.mkdirs()) {
                throw new IllegalArgumentException("create plugin dir meet ex.");
            }
        } else if (filesDir.isFile()) {
            if (!filesDir.delete() || !filesDir.mkdirs()) {
                throw new IllegalArgumentException("create plugin dir meet ex.");
            }
        } else if (!filesDir.isDirectory()) {
            throw new IllegalArgumentException("create plugin dir meet ex.");
        }

        return filesDir;
    }

    /**
     * Same checks as getPluginsDir, applied to files/libs.
     */
    private static File getLibsDir(Context context) {
        File libDir = new File(context.getFilesDir(), "libs");
        if (!libDir.exists()) {
            if (!libDir.mkdirs()) {
                throw new IllegalArgumentException("create plugin dir meet ex.");
            }
        } else if (libDir.isFile()) {
            if (!libDir.delete() || !libDir.mkdirs()) {
                throw new IllegalArgumentException("create plugin dir meet ex.");
            }
        } else if (!libDir.isDirectory()) {
            throw new IllegalArgumentException("create plugin dir meet ex.");
        }

        return libDir;
    }

    /**
     * Lowercases the name and appends .apk unless already present. Example: Mario-Sdk-Plugin
     * becomes mario-sdk-plugin.apk and X.APK becomes x.apk. Null or empty names throw.
     */
    private static String normalizePluginName(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("plugin name should not be null.");
        }

        String lowerCaseName = name.toLowerCase();
        if (lowerCaseName.endsWith(".apk")) {
            // 已是正常的名称
            return lowerCaseName;
        }
        return lowerCaseName + ".apk";
    }

    private static int getArchiveVersionCode(Context context, String apkFilePath) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFilePath, 0);
        return packageInfo == null ? -1 : packageInfo.versionCode;
    }

    /**
     * os.arch values starting with arm or aarch64 count as ARM; any other value selects the x86
     * libraries.
     */
    private static boolean isArmDevice() {
        String arch = System.getProperty("os.arch");
        return arch.toLowerCase().startsWith("arm") || arch.toLowerCase().startsWith("aarch64");
    }

    /**
     * Returns the part after the last slash, dropping one trailing slash first. Example:
     * lib/x86/libfoo.so gives libfoo.so, and a name without an inner slash comes back unchanged.
     */
    private static String getLibFileName(String orgFileName) {
        String resultName = orgFileName;
        if (orgFileName.endsWith("/")) {
            resultName = orgFileName.substring(0, orgFileName.length() - 1);
        }
        int lastIndex = resultName.lastIndexOf("/");
        if (lastIndex > 0 && lastIndex < resultName.length() - 1) {
            resultName = resultName.substring(lastIndex + 1);
        }

        return resultName;
    }

    /**
     * Thrown by install when a P4_USE plugin's signers differ from the host's.
     */
    public static class PluginVerifyException extends Exception {
        private static final long serialVersionUID = -4853847249792811567L;

        public PluginVerifyException() {
            super();
        }

        public PluginVerifyException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public PluginVerifyException(String detailMessage) {
            super(detailMessage);
        }

        public PluginVerifyException(Throwable throwable) {
            super(throwable);
        }
    }
}
