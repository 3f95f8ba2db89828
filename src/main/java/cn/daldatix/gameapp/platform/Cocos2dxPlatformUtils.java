/*
 * Bridges a Cocos2d-x game's Lua script layer to Android services: text measurement, device and
 * build info, a reflective dispatcher, and handlers for store and browser links, local
 * notifications, in-app billing, game sign-in with leaderboards and achievements, and analytics.
 * The no-argument overloads read their inputs from numbered JniUtils parameter slots and write
 * results to its return slots. callPlatformFunction and callPlatformFuncWithScriptListener find a
 * handler by name, first in a class registered through registerExtendedPlatformUtils and then in
 * this class. Each handler posts its work to the UI thread and returns an empty string at once.
 * Later results go back as strings through an int listener handle, queued onto the GL thread and
 * passed to native code.
 */
package cn.daldatix.gameapp.platform;

import android.graphics.Paint;

import cn.daldatix.gameapp.AppActivityDelegate;
import cn.daldatix.gameapp.ConfigInfo;
import cn.daldatix.gameapp.DeviceInfo;
import cn.daldatix.gameapp.analytics.FlurryManager;
import cn.daldatix.gameapp.basegameutils.GameHelper;
import cn.daldatix.gameapp.basegameutils.GameManager;
import cn.daldatix.gameapp.googleplayutils.Inventory;
import cn.daldatix.gameapp.googleplayutils.Purchase;
import cn.daldatix.gameapp.notification.LocalNotification;
import cn.daldatix.gameapp.notification.LocalNotificationManager;
import cn.daldatix.gameapp.payment.GooglePlayBillingManager;
import cn.daldatix.gameapp.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxBitmap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cocos2dxPlatformUtils {
    /**
     * Pixel dimensions measured with an Android Paint, filled in by the two text-measuring methods
     * below.
     */
    public static class ImageSize {
        public int width;
        public int height;
        public ImageSize(int w, int h) {
            width = w;
            height = h;
        }
    }

    /**
     * Lays out the text with the given font, wrapped at limitWidth (negative values are treated as 0),
     * and returns the width of the widest line and the total height of all lines.
     */
    public static ImageSize calculateStringSize(String text, String fontName, int fontSize, int limitWidth) {
        if (limitWidth < 0) {
            limitWidth = 0;
        }
        // The text is normalised and the Paint is built by Cocos2dxBitmap, so the measurements
        // here match what that class would render.
        text = Cocos2dxBitmap.refactorString(text);
        Paint textPaint = Cocos2dxBitmap.newPaint(fontName, fontSize, 1);
        String lines[] = Cocos2dxBitmap.splitString(text, limitWidth, 0, textPaint);
        int maxWidth = 0;
        for (String line : lines) {
            // Each line's advance width is rounded up to a whole pixel, and the largest one is
            // kept. For example, lines measuring 40.2 and 87.6 give 41 and 88, so maxWidth is 88.
            int l = (int) Math.ceil(textPaint.measureText(line, 0,
                    line.length()));
            if (l > maxWidth) {
                maxWidth = l;
            }
        }
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // One line's height is the font's bottom minus its top. Top is negative above the
        // baseline, so top -20 and bottom 5 give 25, and three wrapped lines give 75.
        int strHeight = (int) Math.ceil(fm.bottom - fm.top);
        // If splitString returns no lines, both width and height stay 0.
        int imageHeight = strHeight * lines.length;
        return new ImageSize(maxWidth, imageHeight);
    }

    // Width of the last wrapped line and the total height of all lines.
    public static ImageSize calculateStringLastLineSize(String text, String fontName, int fontSize, int limitWidth) {
        if (limitWidth < 0) {
            limitWidth = 0;
        }
        text = Cocos2dxBitmap.refactorString(text);
        Paint textPaint = Cocos2dxBitmap.newPaint(fontName, fontSize, 1);
        String lines[] = Cocos2dxBitmap.splitString(text, limitWidth, 0, textPaint);
        int lastLineWidth = 0;
        int imageHeight = 0;
        // With no wrapped lines, the result is (0, 0). Otherwise only the last line is measured
        // for width, while the height still counts every line.
        if (lines.length > 0) {
            String line = lines[lines.length - 1];
            lastLineWidth = (int) Math.ceil(textPaint.measureText(line, 0,
                    line.length()));
            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
            int strHeight = (int) Math.ceil(fm.bottom - fm.top);
            imageHeight = strHeight * lines.length;
        }
        return new ImageSize(lastLineWidth, imageHeight);
    }

    /**
     * Native-facing entry. It reads the text, font name, font size and wrap width from parameter
     * slots 1 to 4, and writes width and height to return slots 1 and 2.
     */
    public static void calculateStringSize() {

        String text = JniUtils.getParamOfString(1);
        String fontName = JniUtils.getParamOfString(2);
        int fontSize = JniUtils.getParamOfInt(3);
        // The wrap width comes in as a float and is cut toward zero by the cast, so 120.9 becomes
        // 120. A value such as -3.0 becomes -3, which the measuring method then clamps to 0.
        int limitWidth = (int)JniUtils.getParamOfFloat(4);
        ImageSize size = calculateStringSize(text, fontName, fontSize, limitWidth);
        JniUtils.setRetOfInt(1, size.width);
        JniUtils.setRetOfInt(2, size.height);
    }

    /**
     * Uses the same slot layout as calculateStringSize(), but returns the last line's width
     * instead of the widest line's.
     */
    public static void calculateStringLastLineSize() {
        String text = JniUtils.getParamOfString(1);
        String fontName = JniUtils.getParamOfString(2);
        int fontSize = JniUtils.getParamOfInt(3);
        int limitWidth = (int)JniUtils.getParamOfFloat(4);
        ImageSize size = calculateStringLastLineSize(text, fontName, fontSize, limitWidth);
        JniUtils.setRetOfInt(1, size.width);
        JniUtils.setRetOfInt(2, size.height);
    }

    /**
     * This and the getters down to getChannelName do no lookups of their own. Apart from the
     * constant here, each returns what DeviceInfo or ConfigInfo holds at call time.
     */
    public static String getPlatformName() {
        return "android";
    }

    public static String getPlatformCategoryName(){
        // Returns "tv" when the TV flag is set, otherwise an empty string rather than a category
        // name.
        return ConfigInfo.tvEnable ? "tv" : "";
    }

    public static String getVersionName() {
        return DeviceInfo.apkVersionName;
    }

    public static int getVersionCode() {
        return DeviceInfo.apkVersionCode;
    }

    public static String getLanguageName() {
        return DeviceInfo.language;
    }

    public static String getLocationName() {
        return DeviceInfo.country;
    }

    public static String getMacAddress() {
        return DeviceInfo.macAddress;
    }

    public static String getIpAddress() {
        return DeviceInfo.ipAddress;
    }

    public static String getUDID() {
        return DeviceInfo.udid;
    }

    public static String getUUID() {
        return DeviceInfo.uuid;
    }

    public static String getDeviceName() {
        return DeviceInfo.deviceName;
    }

    public static String getOsVersion() {
        return DeviceInfo.osVersion;
    }

    public static String getCpuAbi() {
        return DeviceInfo.cpuAbi;
    }

    public static boolean isJailbreak() {
        return DeviceInfo.jailbreak;
    }

    public static int getSimNetworkType() {
        return DeviceInfo.simNetworkType;
    }

    public static int getSimPhoneType() {
        return DeviceInfo.simPhoneType;
    }

    public static String getChannelName() {
        return ConfigInfo.gameAppChannel;
    }

    /**
     * Dispatches to a public method named funcName that takes one String. The registered extended
     * class is tried first, then this class, so the extended class can override a handler of the
     * same name. If neither call succeeds, the result is the empty string.
     */
    public static String callPlatformFunction(String funcName, String jsonContent) {
        String ret = "";
        boolean isFoundMethod = false;
        try {
            // If no class is registered, getMethod is called on null and throws. The catch below
            // treats that the same as a missing method and falls through to this class.
            Method funcNameMethod = extendedPlatformUtilsClass.getMethod(funcName, String.class);
            // Any exception is caught here. That includes one thrown inside the handler, or a
            // return value that is not a String. In each case isFoundMethod stays false, so the
            // same name is then tried on this class.
            ret = (String)funcNameMethod.invoke(extendedPlatformUtilsClass, jsonContent);
            isFoundMethod = true;
        } catch (Exception e) {
            LogUtils.log("In extended class, reflect can't find (" + funcName + ")(" + jsonContent + ")");
        }
        if(!isFoundMethod)
        {
            try {
                Class<?> thisClass = Cocos2dxPlatformUtils.class;
                Method funcNameMethod = thisClass.getMethod(funcName, String.class);
                ret = (String)funcNameMethod.invoke(thisClass, jsonContent);
            } catch (Exception e) {
                LogUtils.w("reflect can't find (" + funcName + ")(" + jsonContent + ")");
            }
        }

        return ret;
    }

    /**
     * Native-facing entry: slot 1 is the function name, slot 2 is its string argument, and the
     * handler's result goes to return slot 1.
     */
    public static void callPlatformFunction() {
        String funcName = JniUtils.getParamOfString(1);
        String jsonContent = JniUtils.getParamOfString(2);
        String ret = callPlatformFunction(funcName, jsonContent);
        JniUtils.setRetOfString(1, ret);
    }

    /**
     * Works like callPlatformFunction, but matches handlers declared as (String, int), such as the
     * billing and game-service methods below. Any return value is discarded. The int is a listener
     * handle that the handler later passes back to the script side.
     */
    public static void callPlatformFuncWithScriptListener(String funcName, String jsonContent, int listener) {
        boolean isFoundMethod = false;
        try {
            // int.class matches only a primitive int parameter. A handler declared with Integer
            // would not be found. The listener is boxed for invoke and unboxed again by
            // reflection.
            Method funcNameMethod = extendedPlatformUtilsClass.getMethod(funcName, String.class, int.class);
            funcNameMethod.invoke(extendedPlatformUtilsClass, jsonContent, listener);
            isFoundMethod = true;
        } catch (Exception e) {
            LogUtils.log("In extended class, reflect can't find (" + funcName + ")(" + jsonContent + ")");
        }
        if(!isFoundMethod)
        {
            try {
                Class<?> thisClass = Cocos2dxPlatformUtils.class;
                Method funcNameMethod = thisClass.getMethod(funcName, String.class, int.class);
                funcNameMethod.invoke(thisClass, jsonContent, listener);
            } catch (Exception e) {
                LogUtils.w("reflect can't find (" + funcName + ")(" + jsonContent + ")");
            }
        }
    }

    /**
     * Native-facing entry: slots 1 and 2 are the function name and argument, and slot 3 is the
     * listener handle.
     */
    public static void callPlatformFuncWithScriptListener() {
        String funcName = JniUtils.getParamOfString(1);
        String jsonContent = JniUtils.getParamOfString(2);
        int listener = JniUtils.getParamOfInt(3);
        callPlatformFuncWithScriptListener(funcName, jsonContent, listener);
    }

    /**
     * Does not call now. It queues the call on the GL thread through the activity, so it runs
     * later and on that thread, not on the caller's thread.
     */
    public static void callLuaFunctionOnGLThread(final String name, final String jsonContent) {
        AppActivityDelegate.sAppActivity.runOnGLThread(new Runnable(){
            @Override
            public void run() {
                callLuaFunction(name, jsonContent);
            }});
    }

    /**
     * Every asynchronous handler in this class reports back through this method, passing its
     * result string to the listener from inside a UI-thread callback.
     */
    public static void callLuaFuncWithListenerOnGLThread(final int listener, final String jsonContent) {
        AppActivityDelegate.sAppActivity.runOnGLThread(new Runnable(){
            @Override
            public void run() {
                callLuaFuncWithListener(listener, jsonContent);
            }});
    }

    public static void callLuaFuncAndReleaseListenerOnGLThread(final int listener, final String jsonContent) {
        AppActivityDelegate.sAppActivity.runOnGLThread(new Runnable(){
            @Override
            public void run() {
                callLuaFuncAndReleaseListener(listener, jsonContent);
            }});
    }

    /**
     * The direct calls below go straight to native code on the current thread. Use the OnGLThread
     * variants when calling from any other thread.
     */
    public static void callLuaFunction(String name, String jsonContent) {
        nativeCallLuaFunction(name, jsonContent);
    }

    public static void callLuaFuncWithListener(int listener, String jsonContent) {
        nativeCallLuaFuncWithListener(listener, jsonContent);
    }

    public static void callLuaFuncAndReleaseListener(int listener, String jsonContent) {
        nativeCallLuaFuncAndReleaseListener(listener, jsonContent);
    }

    public static void releaseListener(int listener) {
        nativeReleaseListener(listener);
    }

    /**
     * Null until registerExtendedPlatformUtils is called. It is read on every dispatch, so a later
     * registration replaces the earlier class and takes effect on the next call. Only static
     * methods are reached, because the Class object is passed as the receiver.
     */
    static Class<?> extendedPlatformUtilsClass = null;

    public static void registerExtendedPlatformUtils(Class<?> className) {
        extendedPlatformUtilsClass = className;
    }

    /**
     * The argument is ignored. The package name is read on the calling thread before posting, and
     * the store page opens later on the UI thread.
     */
    public static String openMarket(String jsonContent) {
        final String packageName = DeviceInfo.packageName;
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivityDelegate.openMarket(packageName);
            }
        });
        return "";
    }

    public static String openBrowser(String jsonContent) {
        // The argument is the URL itself, not a JSON object.
        final String url = jsonContent;
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivityDelegate.openBrowser(url);
            }
        });
        return "";
    }

    public static String registerLocalPushNotification(String jsonContent) {
        try {
            // The keys intervalTime, title and text are all required. If one is missing or the
            // content is not JSON, the error is logged and nothing is scheduled.
            JSONObject json = new JSONObject(jsonContent);
            final String intervalTime = json.getString("intervalTime");
            final String title = json.getString("title");
            final String text = json.getString("text");

            AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unknown interval names fall back to one day. For example, "week" gives 7 *
                    // 86400 = 604800 seconds, and "month" is fixed at 30 days, or 2592000 seconds.
                    int second = 24 * 60 * 60;
                    if (intervalTime.equals("day")) {
                        second = 24 * 60 * 60;
                    }else if (intervalTime.equals("week")) {
                        second = 7 * 24 * 60 * 60;
                    }else if (intervalTime.equals("hour")){
                        second = 60 * 60;
                    }else if (intervalTime.equals("month")){
                        second = 30 * 24 * 60 * 60;
                    }
                    LocalNotification noti = new LocalNotification(title, text, second);
                    LocalNotificationManager.getInstance().registerAlarmNotification(noti);
                }
            });

        }catch (JSONException e) {
            LogUtils.e("error", e);
        }
        return "";
    }

    /**
     * The argument is the raw base64 public key string, not JSON. The listener later receives
     * "success" or "failed".
     */
    public static String startGooglePlaySetup(String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String base64EncodedPublicKey = jsonContent;

                GooglePlayBillingManager.getInstance().startSetup(base64EncodedPublicKey,
                        new GooglePlayBillingManager.InvokeCallback(){

                            @Override
                            public void onSuccess(Object result) {
                                callLuaFuncWithListenerOnGLThread(listener, "success");
                            }

                            @Override
                            public void onError(int errorCode, String errExtra){
                                callLuaFuncWithListenerOnGLThread(listener, "failed");
                            }
                        });
            }
        });
        return "";
    }

    public static String queryGooglePlayInventor(String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On success, the listener receives a JSON array of each purchase's original JSON.
                // With no purchases, that is "[]". On error it receives the plain string "failed",
                // so the script must check for that before parsing the reply as an array.
                GooglePlayBillingManager.getInstance().queryInventory(new GooglePlayBillingManager.InvokeCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        Inventory inventory = (Inventory)result;

                        List<Purchase> purchaseList = inventory.getAllPurchases();
                        LogUtils.log("purchaseList size: " + purchaseList.size());

                        JSONArray json = new JSONArray();
                        for (Purchase purchase : purchaseList){
                            try {
                                JSONObject obj = new JSONObject(purchase.getOriginalJson());
                                json.put(obj);
                            }catch (JSONException e){
                                LogUtils.e("error", e);
                            }
                        }
                        callLuaFuncWithListenerOnGLThread(listener, json.toString());
                    }

                    @Override
                    public void onError(int errorCode, String errExtra) {
                        callLuaFuncWithListenerOnGLThread(listener, "failed");
                    }
                });
            }
        });
        return "";
    }

    /**
     * The argument is the product id as plain text.
     */
    public static String purchaseGooglePlay(String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String skuName = jsonContent;

                GooglePlayBillingManager.getInstance().purchase(skuName,
                        new GooglePlayBillingManager.InvokeCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                Purchase purchase = (Purchase)result;
                                String jsonStr = purchase.getOriginalJson();
                                // A null JSON is sent as "", so the script side can tell it apart
                                // from "failed".
                                if (jsonStr == null)
                                    jsonStr = "";

                                callLuaFuncWithListenerOnGLThread(listener, jsonStr);
                            }

                            @Override
                            public void onError(int errorCode, String errExtra) {
                                callLuaFuncWithListenerOnGLThread(listener, "failed");
                            }
                        });
            }
        });
        return "";
    }

    /**
     * The argument is the product id as plain text. On success, the listener receives the consumed
     * purchase's original JSON string as returned.
     */
    public static String consumeGooglePlay(String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String skuName = jsonContent;

                GooglePlayBillingManager.getInstance().consume(skuName,
                        new GooglePlayBillingManager.InvokeCallback(){

                            @Override
                            public void onSuccess(Object result) {
                                Purchase purchase = (Purchase)result;
                                callLuaFuncWithListenerOnGLThread(listener, purchase.getOriginalJson());
                            }

                            @Override
                            public void onError(int errorCode, String errExtra) {
                                callLuaFuncWithListenerOnGLThread(listener, "failed");
                            }
                        });
            }
        });
        return "";
    }

    public static String setupGameCenter(String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is answered "true" or "false" when sign-in finishes, which is not
                // when this method returns.
                GameManager.getInstance().setup(new GameHelper.GameHelperListener() {
                    @Override
                    public void onSignInSucceeded() {
                        callLuaFuncWithListenerOnGLThread(listener, "true");
                    }

                    @Override
                    public void onSignInFailed() {
                        callLuaFuncWithListenerOnGLThread(listener, "false");
                    }
                });
            }
        });
        return "";
    }

    public static String showLeaderBoards(String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result of the call is read straight away on the UI thread, and the listener
                // gets "true" or "false" from it.
                boolean ret = GameManager.getInstance().showLeaderboards();
                if (ret) {
                    callLuaFuncWithListenerOnGLThread(listener, "true");
                }else{
                    callLuaFuncWithListenerOnGLThread(listener, "false");
                }
            }
        });
        return "";
    }

    public static String submitScore(String jsonContent, final int listener) {
        try {
            // Requires "id" and an integer "score". If parsing fails, the error is logged and the
            // listener is never called, so the script receives no reply.
            JSONObject json = new JSONObject(jsonContent);
            final String id = json.getString("id");
            final int score = json.getInt("score");

            AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean ret = GameManager.getInstance().submitScore(id, score);
                    if (ret) {
                        callLuaFuncWithListenerOnGLThread(listener, "true");
                    }else{
                        callLuaFuncWithListenerOnGLThread(listener, "false");
                    }
                }
            });
        }catch (JSONException e) {
            LogUtils.e("error", e);
        }

        return "";
    }

    public static String showAchievement(String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean ret = GameManager.getInstance().showAchievement();
                if (ret) {
                    callLuaFuncWithListenerOnGLThread(listener, "true");
                }else{
                    callLuaFuncWithListenerOnGLThread(listener, "false");
                }
            }
        });
        return "";
    }

    public static String completeAchievement(String jsonContent, final int listener) {

        try {
            // Requires "id". As with submitScore, a parse failure only logs, and the listener gets
            // no reply.
            JSONObject json = new JSONObject(jsonContent);
            final String id = json.getString("id");

            AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean ret = GameManager.getInstance().completeAchievement(id);
                    if (ret) {
                        callLuaFuncWithListenerOnGLThread(listener, "true");
                    }else{
                        callLuaFuncWithListenerOnGLThread(listener, "false");
                    }
                }
            });
        }catch (JSONException e) {
            LogUtils.e("error", e);
        }
        return "";
    }

    public static String startFlurrySession(final String jsonContent) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The argument string is passed through unchanged.
                FlurryManager.getInstance().startSession(jsonContent);
            }
        });
        return "";
    }

    public static String logFlurryEvent(String jsonContent) {
        try {
            JSONObject json = new JSONObject(jsonContent);
            // Requires "event". Every key of the object is then copied into the parameter map,
            // including "event" itself.
            final String eventId = json.getString("event");
            final Map<String, String> eventMap = new HashMap<String, String>();

            // The map is filled on the calling thread before posting, so the UI-thread task only
            // reads a map that is already complete.
            Iterator<String> keys = json.keys();
            while( keys.hasNext() ) {
                String key = keys.next();
                String val = json.getString(key);
                eventMap.put(key, val);
            }

            AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FlurryManager.getInstance().logFlurryEvent(eventId, eventMap);
                }
            });
        }catch (JSONException e) {
            LogUtils.e("error", e);
        }
        return "";
    }

    ///////////////Native Method///////////////////////
    private static native void nativeCallLuaFunction(String functionName, String  params);
    /**
     * These are implemented in the native library. The listener handle passed in is the same int
     * the script supplied through callPlatformFuncWithScriptListener. No method in this class
     * calls nativeReleaseListener or the release variant on its own.
     */
    private static native void nativeCallLuaFuncWithListener(int listener, String  params);
    private static native void nativeCallLuaFuncAndReleaseListener(int listener, String  params);
    private static native void nativeReleaseListener(int listener);

}
