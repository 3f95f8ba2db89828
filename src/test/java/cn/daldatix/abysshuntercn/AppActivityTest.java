/*
 * Checks two things. Starting AppActivity through AppTestBase must fill the shared static
 * configuration and sign the game service in. Stopping and restarting the activity must carry the
 * lifecycle through to GameManager. Sign-in state is read only after idle, since the disconnect
 * and the reconnect land once the main looper and the GL thread have run.
 */
package cn.daldatix.abysshuntercn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.daldatix.gameapp.AppActivityDelegate;
import cn.daldatix.gameapp.ConfigInfo;
import cn.daldatix.gameapp.DeviceInfo;
import cn.daldatix.gameapp.basegameutils.GameManager;

import org.junit.Test;

public class AppActivityTest extends AppTestBase {

    @Test
    public void startWiresTheManagersAndTheLifecycleReachesThem() {
        assertSame(activity, AppActivityDelegate.sAppActivity);
        assertEquals("googleplay", ConfigInfo.gameAppChannel);
        assertTrue(ConfigInfo.googlePlayEnable);
        assertEquals("cn.daldatix.abysshuntercn", DeviceInfo.packageName);
        assertTrue(GameManager.getInstance().isSignedIn());

        controller.pause().stop();
        idle();
        assertFalse(GameManager.getInstance().isSignedIn());
        controller.restart().resume();
        idle();
        assertTrue(GameManager.getInstance().isSignedIn());
    }
}
