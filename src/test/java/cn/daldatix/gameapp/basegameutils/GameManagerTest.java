/*
 * Exercises GameManager's sign-in and game services through the bridge, through the direct
 * Cocos2dxPlatformUtils methods and through the helper's connection callbacks. Screens are checked
 * as intents started for result with the Play Games action prefix, and answers as lines in the Lua
 * call record. Sign-in follows the lifecycle: stop disconnects and start reconnects. A failed
 * connection with a resolution waits until the player asks to sign in; a cancelled resolution is
 * kept as the sign-in error, and a successful one clears it.
 */
package cn.daldatix.gameapp.basegameutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import cn.daldatix.abysshuntercn.AppTestBase;
import cn.daldatix.gameapp.platform.Cocos2dxPlatformUtils;

import com.google.android.gms.common.ConnectionResult;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class GameManagerTest extends AppTestBase {
    private static final String GAMES = "com.google.android.play.games.";

    private GameManager games() {
        return GameManager.getInstance();
    }

    private void assertScreen(String action, int requestCode) {
        // Takes the next intent started for result, so each check consumes one. If no screen was
        // opened this is null, and the dereference fails the test.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GAMES + action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
    }

    @Test
    public void startSignsInAndShowsAchievements() {
        assertTrue(games().isSignedIn());
        callWithListener("showAchievement", "{}", 1);
        assertTrue(lua().contains("lua listener 1 <- true"));
        // The achievements screen is expected under request code 5002, and the leaderboards screen
        // under 5001.
        assertScreen("SHOW_ACHIEVEMENTS", 5002);
    }

    @Test
    public void stopDisconnectsAndStartSignsIn() {
        controller.pause().stop();
        assertFalse(games().isSignedIn());
        controller.start();
        idle();
        assertTrue(games().isSignedIn());
    }

    @Test
    public void completeAchievementUnlocksAndBadJsonAnswersNothing() {
        callWithListener("completeAchievement", "{\"id\":\"ach_first_kill\"}", 2);
        assertTrue(lua().contains("lua listener 2 <- true"));
        assertTrue(games().getApiClient().unlockedAchievements().contains("ach_first_kill"));

        int before = lua().size();
        // With no id the JSON read fails, so no listener is answered at all. The last error logged
        // under LogUtils carries the JSONException.
        callWithListener("completeAchievement", "{}", 3);
        assertEquals(before, lua().size());
        ShadowLog.LogItem last = ShadowLog.getLogsForTag("LogUtils").stream()
                .filter(item -> item.type == Log.ERROR).reduce((a, b) -> b).get();
        assertTrue(last.throwable instanceof JSONException);
    }

    @Test
    public void dispatchKeepsPlatformUtilsGameCenter() {
        // Routed through callPlatformFuncWithScriptListener, setupGameCenter gets no answer even
        // after a reconnect. Leaderboards and score submission answer false, and no screen or
        // score is recorded. The same three methods called directly answer true.
        callWithListener("setupGameCenter", "{}", 4);
        callWithListener("showLeaderBoards", "{}", 5);
        callWithListener("submitScore", "{\"id\":\"lb_high\",\"score\":1200}", 6);
        games().reconnectClient();
        idle();
        assertTrue(games().isSignedIn());
        assertTrue(lua().contains("lua listener 5 <- false"));
        assertTrue(lua().contains("lua listener 6 <- false"));
        assertFalse(lua().toString().contains("listener 4"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(games().getApiClient().bestScores().isEmpty());
    }

    @Test
    public void directGameCenterCallsWork() {
        Cocos2dxPlatformUtils.submitScore("{\"id\":\"lb_high\",\"score\":1200}", 7);
        Cocos2dxPlatformUtils.showLeaderBoards("{}", 8);
        Cocos2dxPlatformUtils.setupGameCenter("{}", 9);
        idle();
        assertTrue(lua().contains("lua listener 7 <- true"));
        assertEquals(Long.valueOf(1200), games().getApiClient().bestScores().get("lb_high"));
        assertTrue(lua().contains("lua listener 8 <- true"));
        assertScreen("SHOW_LEADERBOARDS", 5001);

        // The setup listener is answered only once the client connects again, so reconnectClient
        // and idle are needed before listener 9 gets true.
        games().reconnectClient();
        idle();
        assertTrue(lua().contains("lua listener 9 <- true"));
    }

    @Test
    public void signOutThenUserSignIn() {
        games().signOut();
        callWithListener("showAchievement", "{}", 10);
        assertTrue(lua().contains("lua listener 10 <- false"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        games().beginUserInitiatedSignIn();
        idle();
        assertTrue(games().isSignedIn());
    }

    @Test
    public void failureWithoutResolutionIsKept() {
        Cocos2dxPlatformUtils.setupGameCenter("{}", 11);
        idle();
        games().signOut();
        // Error code 7 comes with no PendingIntent, so there is no resolution. The helper keeps
        // the failure as the sign-in error and answers the pending setup listener false, without
        // starting any intent sender.
        games().mHelper.onConnectionFailed(new ConnectionResult(7, null));
        idle();
        assertTrue(lua().contains("lua listener 11 <- false"));
        assertEquals(7, games().getSignInError().getServiceErrorCode());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void resolutionStartsOnlyWhenPlayerAsks() {
        games().signOut();
        PendingIntent fix = PendingIntent.getActivity(activity, 0, new Intent("fix"), PendingIntent.FLAG_IMMUTABLE);
        // With a resolution present, the failure alone neither launches it nor records an error.
        // Only beginUserInitiatedSignIn starts it as an intent sender.
        games().mHelper.onConnectionFailed(new ConnectionResult(4, fix));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertFalse(games().hasSignInError());

        games().beginUserInitiatedSignIn();
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        // When the player cancels the resolution, the client stays signed out and the error
        // records both the connection's code 4 and RESULT_CANCELED.
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(games().isSignedIn());
        assertEquals(4, games().getSignInError().getServiceErrorCode());
        assertEquals(Activity.RESULT_CANCELED, games().getSignInError().getActivityResultCode());

        games().beginUserInitiatedSignIn();
        // Answering RESULT_OK with the same request code makes the helper connect again, which
        // signs in and clears the stored error.
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, null);
        idle();
        assertTrue(games().isSignedIn());
        assertFalse(games().hasSignInError());
    }
}
