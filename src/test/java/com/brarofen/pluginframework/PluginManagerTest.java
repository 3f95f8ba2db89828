/*
 * Tests two install paths of PluginManager. Under P4_USE, installing the unsigned asset APK throws
 * PluginVerifyException and leaves no plug-in file and an empty cache directory. Under SDK_USE, an
 * archive with libraries for armeabi and x86 yields the armeabi one while os.arch reads aarch64.
 * init clears the singleton by reflection before each PluginManager.init, so each test gets a
 * manager of its own type.
 */
package com.brarofen.pluginframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;

import com.brarofen.pluginframework.config.PluginType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void init(PluginType type) throws Exception {
        Field instance = PluginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PluginManager.init(app, type);
    }

    @Test
    public void p4UseRefusesUnsignedApkAndLeavesNoFile() throws Exception {
        init(PluginType.P4_USE);
        try (InputStream in = app.getAssets().open("mario-sdk-plugin.apk")) {
            PluginManager.getInstance().install("mario-sdk-plugin", in);
            fail("unsigned plug-in installed");
        } catch (PluginManager.PluginVerifyException expected) {
            // refused
        }
        assertFalse(PluginManager.getPluginFile(app, "mario-sdk-plugin").exists());
        // An empty cache directory shows the refused install left nothing there.
        assertEquals(0, app.getCacheDir().list().length);
    }

    @Test
    public void armLibsAreExtractedOnAarch64() throws Exception {
        init(PluginType.SDK_USE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String abi : new String[] {"armeabi", "x86"}) {
                zip.putNextEntry(new ZipEntry("lib/" + abi + "/libgame.so"));
                // Each library's bytes are its ABI name, so the extracted file shows which ABI was
                // chosen.
                zip.write(abi.getBytes());
            }
        }
        String arch = System.getProperty("os.arch");
        // os.arch is a JVM-wide property, so the old value is restored in finally.
        System.setProperty("os.arch", "aarch64");
        try {
            PluginManager.getInstance().install("native-plugin", new ByteArrayInputStream(bytes.toByteArray()));
        } finally {
            System.setProperty("os.arch", arch);
        }
        File lib = new File(PluginManager.getPluginLibDir(app, "native-plugin"), "libgame.so");
        // armeabi, not x86, is extracted into the plug-in's library directory.
        assertEquals("armeabi", new String(Files.readAllBytes(lib.toPath())));
    }
}
