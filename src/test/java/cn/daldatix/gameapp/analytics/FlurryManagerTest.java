/*
 * Reads FlurryAgent.state(), a string of key, open or closed, session count and logged events.
 * From it the tests check three things: startFlurrySession opens a session, stopping closes it
 * while keeping its events, and restarting opens a second, empty one.
 */
package cn.daldatix.gameapp.analytics;

import static org.junit.Assert.assertEquals;

import cn.daldatix.abysshuntercn.AppTestBase;
import com.flurry.android.FlurryAgent;

import org.junit.Test;

public class FlurryManagerTest extends AppTestBase {
    @Test
    public void sessionLogsEventsAndFollowsStopAndStart() {
        call("startFlurrySession", "FLURRYKEY");
        call("logFlurryEvent", "{\"event\":\"level_up\",\"level\":\"3\"}");
        assertEquals("FLURRYKEY open 1 [level_up {event=level_up, level=3}]", FlurryAgent.state());
        controller.pause().stop();
        assertEquals("FLURRYKEY closed 1 [level_up {event=level_up, level=3}]", FlurryAgent.state());
        controller.restart().resume();
        assertEquals("FLURRYKEY open 2 []", FlurryAgent.state());
    }

    @Test
    public void lifecycleOpensNoSessionBeforeStartSession() {
        // Before startFlurrySession, lifecycle callbacks must leave the state unchanged. An
        // explicit onStart after it opens session 1.
        String before = FlurryAgent.state();
        controller.pause().stop();
        controller.restart().resume();
        assertEquals(before, FlurryAgent.state());
        call("startFlurrySession", "FLURRYKEY");
        FlurryManager.getInstance().onStart();
        assertEquals("FLURRYKEY open 1 []", FlurryAgent.state());
    }
}
