/*
 * Tests SdkBootstrap's start-up of the built-in plug-in through PluginManager, including version
 * 306, running it from its own resources, skipping a second install and uninstalling. It also
 * tests the choice of a verify APK on external storage over the built-in one: it is taken only
 * when it is newer, signed like the app, and a real archive. MainThreadHandler's posting and toast
 * messages are tested last. Before each test, reset clears the static PluginManager instance and
 * the WandouGamesApi state, so every test installs from scratch.
 */
package com.brarofen.mariosdk.plugin.api.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.brarofen.mariosdk.plugin.api.api.WandouGamesApi;
import com.brarofen.pluginframework.Plugin;
import com.brarofen.pluginframework.PluginManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkBootstrapTest {
    private static final String NAME = "mario-sdk-plugin";
    /**
     * Given to the app's package info; a verify APK must carry the same signature to be accepted.
     */
    private static final Signature APP_SIGNATURE = new Signature("0a0b0c");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        set(PluginManager.class, "instance", null);
        set(WandouGamesApi.class, "appContext", null);
        WandouGamesApi.isReady = false;
    }

    static void set(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField with setAccessible reaches private statics; the null target works
        // because every field set here is static.
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void startInstallsBuiltinPluginOnceThenIsReady() throws Exception {
        List<String> ran = new ArrayList<String>();
        Runnable init = () -> ran.add("init");
        Runnable ready = () -> ran.add("ready");
        SdkBootstrap.runWhenReady(app, init, ready);
        WandouGamesApi.init(app, 1001, "secret");
        SdkBootstrap.runWhenReady(app, init, ready);
        // Across both calls, with WandouGamesApi.init between them, "init" and "ready" each ran
        // once, in that order.
        assertEquals(Arrays.asList("init", "ready"), ran);
        // The key pair passed to init is kept in SdkPrefs.
        assertEquals(1001, SdkPrefs.getAppKey());
        assertEquals("secret", SdkPrefs.getSecurityKey());

        PluginManager manager = PluginManager.getInstance();
        assertEquals(306, manager.getPluginVersionCode(NAME));
        Plugin plugin = manager.start(NAME);
        // start and getPlugin answer the same Plugin instance.
        assertSame(plugin, manager.getPlugin(NAME));
        XmlResourceParser manifest = plugin.resources.getAssets().openXmlResourceParser("AndroidManifest.xml");
        // Skips events up to the first start tag, the manifest element, whose package names the
        // plug-in.
        while (manifest.next() != XmlResourceParser.START_TAG) {
            // up to the manifest tag
        }
        assertEquals("com.brarofen.mariosdk.plugin.apk", manifest.getAttributeValue(null, "package"));

        File file = new File(app.getFilesDir(), "plugins/mario-sdk-plugin.apk");
        // A later initIfNeeded that rewrote the file would change this timestamp, so keeping 1000
        // shows no reinstall.
        file.setLastModified(1000);
        SdkBootstrap.initIfNeeded(app, 1001, "secret");
        assertEquals(1000, file.lastModified());

        manager.uninstall(NAME);
        // After uninstall, a version code of -1 means no plug-in.
        assertEquals(-1, manager.getPluginVersionCode(NAME));
    }

    // The host caches an archive's version by path, so each verify APK gets a run of its own.
    @Test
    public void verifyApkNewerThanBuiltinIsInstalled() throws Exception {
        // 307 is newer than the built-in 306 and signed like the app, so it is installed.
        assertEquals(307, installWithVerifyApk(307, APP_SIGNATURE));
    }

    @Test
    public void verifyApkNotNewerIsNot() throws Exception {
        // 300 is not newer than 306, so the built-in version stays.
        assertEquals(306, installWithVerifyApk(300, APP_SIGNATURE));
    }

    @Test
    public void verifyApkSignedByAnotherKeyIsNot() throws Exception {
        // Same version as the accepted case, but signed with another key, so it is refused.
        assertEquals(306, installWithVerifyApk(307, new Signature("0d0e0f")));
    }

    @Test
    public void verifyFileThatIsNoApkIsNot() throws Exception {
        // A verify file that is no archive leaves the built-in version in place.
        File verify = verifyFile();
        Files.write(verify.toPath(), "no apk".getBytes());
        SdkBootstrap.initIfNeeded(app, 1001, "secret");
        assertEquals(306, PluginManager.getInstance().getPluginVersionCode(NAME));
    }

    private File verifyFile() {
        // The folder named 1001 carries the same value as the app key these tests pass to
        // initIfNeeded.
        File verify = new File(Environment.getExternalStorageDirectory(), "MarioPlugin/1001/mario-sdk-verify.apk");
        verify.getParentFile().mkdirs();
        return verify;
    }

    /** The host reads no signature from an archive, so the test gives the app's and the verify APK's. */
    private int installWithVerifyApk(int version, Signature signature) throws Exception {
        File verify = verifyFile();
        // One prebuilt APK for each version number.
        Files.copy(Paths.get("target/test-apks/mario-sdk-verify-" + version + ".apk"), verify.toPath());
        PackageManager packageManager = app.getPackageManager();
        shadowOf(packageManager).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {APP_SIGNATURE};
        // The parsed archive info gets the chosen signature and is registered for this path, so
        // the install reads it.
        PackageInfo info = packageManager.getPackageArchiveInfo(verify.getPath(), 0);
        info.signatures = new Signature[] {signature};
        shadowOf(packageManager).setPackageArchiveInfo(verify.getPath(), info);
        SdkBootstrap.initIfNeeded(app, 1001, "secret");
        return PluginManager.getInstance().getPluginVersionCode(NAME);
    }

    @Test
    public void post2RunsOnMainThreadAndMessagesShowToasts() throws Exception {
        set(WandouGamesApi.class, "appContext", app);
        // A one-element array lets the lambda on the other thread hand back the Looper it ran on.
        Looper[] ranOn = new Looper[1];
        Thread thread = new Thread(() -> MainThreadHandler.post2(() -> ranOn[0] = Looper.myLooper()));
        thread.start();
        // join makes sure the post is queued before the main looper is idled.
        thread.join();
        // Message code 1001 with a text shows a short toast; 1002 below shows a long one.
        MainThreadHandler.getHandler().obtainMessage(1001, "short").sendToTarget();
        // Idling the main looper runs the posted runnable and the message handling.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper(), ranOn[0]);
        assertEquals("short", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        MainThreadHandler.getHandler().obtainMessage(1002, "long").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
