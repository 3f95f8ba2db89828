/*
 * Gives each test subclass a freshly started AppActivity on a host prepared as under Start, plus
 * helpers that drive the platform bridge and wait for its effects. startApp first nulls static
 * singleton fields by reflection, so no manager built in an earlier test carries over, and empties
 * the recorded Lua calls; only then does it prepare the host and build the activity. call and
 * callWithListener go through Cocos2dxPlatformUtils and then idle, so work posted to the main
 * looper or the GL thread has run before a test asserts. lua exposes the calls the bridge has made
 * into the script.
 */
package cn.daldatix.abysshuntercn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.daldatix.abysshuntercn.ads.AdmobManager;
import cn.daldatix.abysshuntercn.ads.DomobAdManager;
import cn.daldatix.abysshuntercn.socialsdk.WeiXinManager;
import cn.daldatix.gameapp.analytics.FlurryManager;
import cn.daldatix.gameapp.basegameutils.GameManager;
import cn.daldatix.gameapp.notification.LocalNotificationManager;
import cn.daldatix.gameapp.payment.GooglePlayBillingManager;
import cn.daldatix.gameapp.platform.Cocos2dxPlatformUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lua.LuaScript;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as the host does, on fresh singletons, and plays the script's side of the bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() throws Exception {
        // The list must name every class whose static "instance" would otherwise survive between
        // tests. A class with no field of that name makes getDeclaredField throw, which fails the
        // setup of every test.
        for (Class<?> c : new Class<?>[] {AdmobManager.class, DomobAdManager.class, WeiXinManager.class,
                FlurryManager.class, GameManager.class, GooglePlayBillingManager.class, LocalNotificationManager.class}) {
            clear(c, "instance");
        }
        // GameManager also keeps a listener in a static field, so it is cleared as well; otherwise
        // a listener set in an earlier test would still be reached.
        clear(GameManager.class, "mListener");
        LuaScript.calls().clear();
        Host.prepare(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void clear(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper and the GL thread until both have nothing left. */
    protected void idle() {
        // Three rounds are run because work on one thread may post more work to the other. Each
        // round waits up to five seconds for the GL thread to reach the queued countDown, and a
        // timeout fails the test.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            activity.runOnGLThread(done::countDown);
            try {
                assertTrue(done.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits, running the loopers, until at least count calls have reached the script. */
    protected void awaitLua(int count) throws InterruptedException {
        // Polls at most 500 times, with a 10 ms sleep each time, so it waits roughly five seconds
        // plus the idle time. The assertion then reports every call seen so far.
        for (int i = 0; i < 500 && lua().size() < count; i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("lua calls: " + lua(), lua().size() >= count);
    }

    protected List<String> lua() {
        return LuaScript.calls();
    }

    protected String call(String name, String json) {
        String answer = Cocos2dxPlatformUtils.callPlatformFunction(name, json);
        idle();
        return answer;
    }

    protected void callWithListener(String name, String json, int listener) {
        Cocos2dxPlatformUtils.callPlatformFuncWithScriptListener(name, json, listener);
        idle();
    }
}
