/*
 * Stores the app key and security key in a private preferences file and saves edits without making
 * callers wait on disk. init must run first, since every getter and setter reads the static prefs
 * field it sets.
 */
package com.brarofen.mariosdk.plugin.api.bootstrap;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkPrefs {

    private static SharedPreferences prefs;

    /**
     * One thread keeps queued commits on old platforms in submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void init(Context context) {
        prefs = context.getSharedPreferences("wandou-games-api-prefs", Context.MODE_PRIVATE);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void saveEditor(SharedPreferences.Editor editor) {
        // Newer platforms write in the background through apply; GINGERBREAD and older hand commit
        // to the executor instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            executor.execute(new EditorCommitTask(editor));
        }
    }

    public static long getAppKey() {
        // 0 means no key has been stored.
        return prefs.getLong("games_app_key", 0);
    }

    public static void setAppKey(long appKey) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("games_app_key", appKey);
        saveEditor(editor);
    }

    public static void setSecurityKey(String securityKey) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("games_security_key", securityKey);
        saveEditor(editor);
    }

    public static String getSecurityKey() {
        return prefs.getString("games_security_key", null);
    }
}
