package cn.daldatix.abysshuntercn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import cn.daldatix.gameapp.platform.Cocos2dxPlatformUtils;
import cn.daldatix.gameapp.platform.JniUtils;

import com.brarofen.mariosdk.plugin.api.api.WandouGamesApi;
import com.brarofen.pluginframework.Plugin;
import com.brarofen.pluginframework.PluginManager;
import com.flurry.android.FlurryAgent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lua.LuaScript;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches AppActivity under Robolectric as the Android host, and plays the Lua script's
 * part from the text file of calls named by -Dscript, one call a line:
 * <pre>
 *   call NAME JSON              callPlatformFunction(NAME, JSON)
 *   listen N NAME JSON          callPlatformFuncWithScriptListener(NAME, JSON, N)
 *   get NAME                    a no-argument getter of Cocos2dxPlatformUtils
 *   measure NAME WIDTH SIZE FONT TEXT
 *                               calculateStringSize or calculateStringLastLineSize, with its
 *                               parameters passed through JniUtils ("\n" in TEXT is a newline)
 *   pause, resume, stop, start, destroy   the activity's lifecycle
 *   alarm                       lets the next alarm fire
 *   sdk APPKEY SECURITYKEY      the SDK plug-in bootstrap's start, WandouGamesApi.init
 *   screen                      each view under the content view, nested, with its place on screen
 *   # ...                       a comment
 * </pre>
 * It prints each answer and each call back into the script (the Lua stand-in prints those), each
 * intent that the activity starts, each notification posted, what reached Flurry, and the program's log. The Play Store's
 * buy flow is answered as the unpaid store ends it: cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private ActivityController<AppActivity> controller;
    private ShadowActivity.IntentSenderRequest lastSenderRequest;
    private final Set<Notification> notifications = new HashSet<>();
    private String flurry = FlurryAgent.state();

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Host.prepare(app);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split(" ", 6);
            String answer = run(words, line);
            if (answer != null) {
                System.out.println("= " + answer);
            }
            settle();
        }
    }

    private String run(String[] words, String line) throws Exception {
        switch (words[0]) {
            case "call":
                return Cocos2dxPlatformUtils.callPlatformFunction(words[1], rest(line, 2));
            case "listen":
                Cocos2dxPlatformUtils.callPlatformFuncWithScriptListener(words[2], rest(line, 3), Integer.parseInt(words[1]));
                return null;
            case "get":
                return String.valueOf(Cocos2dxPlatformUtils.class.getMethod(words[1]).invoke(null));
            case "measure":
                JniUtils.setParamOfString(1, words[5].replace("\\n", "\n"));
                JniUtils.setParamOfString(2, words[4]);
                JniUtils.setParamOfInt(3, Integer.parseInt(words[3]));
                JniUtils.setParamOfFloat(4, Float.parseFloat(words[2]));
                Cocos2dxPlatformUtils.class.getMethod(words[1]).invoke(null);
                return JniUtils.getRetOfInt(1) + " x " + JniUtils.getRetOfInt(2);
            case "pause":
                controller.pause();
                return null;
            case "resume":
                controller.resume();
                return null;
            case "stop":
                controller.stop();
                return null;
            case "start":
                controller.restart();
                return null;
            case "destroy":
                controller.destroy();
                return null;
            case "alarm":
                AlarmManager alarms = (AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE);
                ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
                if (alarm == null) {
                    return "no alarm";
                }
                alarm.operation.send();
                return "fired the alarm set for " + new java.util.Date(alarm.triggerAtTime);
            case "sdk":
                WandouGamesApi.init(controller.get(), Long.parseLong(words[1]), words[2]);
                Plugin plugin = PluginManager.getInstance().getPlugin("mario-sdk-plugin");
                return "plug-in version " + PluginManager.getInstance().getPluginVersionCode("mario-sdk-plugin")
                        + " started, with its resources: " + (plugin.resources != null);
            case "screen":
                printViews(controller.get().findViewById(android.R.id.content), "");
                return null;
            default:
                throw new IllegalArgumentException("unknown line: " + line);
        }
    }

    /** The view, then its children indented, each with its rectangle on screen or "off screen". */
    private static void printViews(View view, String indent) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        Rect rect = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        boolean off = !rect.isEmpty() && !Rect.intersects(rect, new Rect(0, 0, screen.widthPixels, screen.heightPixels));
        System.out.println(indent + view.getClass().getSimpleName() + " " + rect.toShortString() + (off ? " off screen" : ""));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    /** The line from its n-th word on. */
    private static String rest(String line, int n) {
        String[] parts = line.split(" ", n + 1);
        return parts.length > n ? parts[n] : "";
    }

    /** Lets the main looper, the GL thread and background work run until all is quiet, then shows what reached the host. */
    private void settle() throws Exception {
        Activity activity = controller.get();
        int quiet = 0;
        int calls = -1;
        while (quiet < 5) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            controller.get().runOnGLThread(done::countDown);
            done.await(5, TimeUnit.SECONDS);
            quiet = LuaScript.calls().size() == calls ? quiet + 1 : 0;
            calls = LuaScript.calls().size();
            Thread.sleep(20);
            ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
            if (request != null && request != lastSenderRequest) {
                lastSenderRequest = request;
                System.out.println("host: intent sender for result " + request.requestCode + ", the store answers cancelled");
                shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
                quiet = 0;
            }
        }
        for (Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity(); intent != null;
                intent = shadowOf(activity.getApplication()).getNextStartedActivity()) {
            System.out.println("host: started " + intent.toUri(0));
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (notifications.add(n)) {
                System.out.println("host: notification \"" + n.extras.getString(Notification.EXTRA_TITLE) + "\": "
                        + n.extras.getString(Notification.EXTRA_TEXT));
            }
        }
        if (!FlurryAgent.state().equals(flurry)) {
            flurry = FlurryAgent.state();
            System.out.println("host: flurry " + flurry);
        }
    }
}
