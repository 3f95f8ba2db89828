/*
 * Stand-in for the Flurry analytics agent (not served here). It keeps the key, whether a session
 * is open, how many were opened since init, and the events logged in the latest one.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent {
    private static String sKey;
    private static boolean sSessionOpen;
    private static int sSessions;
    private static List<String> sEvents = new ArrayList<String>();

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String key) {
        sKey = key;
        sSessions = 0;
    }

    public static void onStartSession(Context context) {
        sSessionOpen = true;
        sSessions++;
        sEvents = new ArrayList<String>();
    }

    public static void onEndSession(Context context) {
        sSessionOpen = false;
    }

    public static void logEvent(String name, Map<String, String> params) {
        sEvents.add(name + " " + new TreeMap<String, String>(params));
    }

    /** For tests: key, open or closed, sessions opened so far, and this session's events. */
    public static String state() {
        return sKey + " " + (sSessionOpen ? "open" : "closed") + " " + sSessions + " " + sEvents;
    }
}
