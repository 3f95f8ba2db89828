package com.brarofen.pluginframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;

import com.brarofen.pluginframework.config.PluginType;

import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    @Test
    public void p4UseRefusesUnsignedApkAndLeavesNoFile() throws Exception {
        Field instance = PluginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        PluginManager.init(app, PluginType.P4_USE);
        try (InputStream in = app.getAssets().open("mario-sdk-plugin.apk")) {
            PluginManager.getInstance().install("mario-sdk-plugin", in);
            fail("unsigned plug-in installed");
        } catch (PluginManager.PluginVerifyException expected) {
            // refused
        }
        assertFalse(PluginManager.getPluginFile(app, "mario-sdk-plugin").exists());
        assertEquals(0, app.getCacheDir().list().length);
    }
}
