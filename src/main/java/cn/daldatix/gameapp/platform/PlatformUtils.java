/*
 * Bridges calls from the game script layer to ads and social sharing. Each public method takes a
 * JSON string or an ID, most also take an integer listener handle, and each posts its work to the
 * activity's UI thread with runOnUiThread and returns an empty string at once. Outcomes are never
 * returned directly. They reach the script side later through Cocos2dxPlatformUtils calls that run
 * the listener on the GL thread. JSON errors are logged and skip the callback.
 */
package cn.daldatix.gameapp.platform;

import cn.daldatix.abysshuntercn.ads.AdmobManager;
import cn.daldatix.abysshuntercn.socialsdk.WeiXinManager;
import cn.daldatix.gameapp.AppActivityDelegate;
import cn.daldatix.gameapp.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformUtils {
    public static String showAdmob(final String jsonContent) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsonContent);
                    // Both "show" and "isTop" are read before branching, so a hide request still
                    // needs an "isTop" key. A missing key throws JSONException, which is logged
                    // and leaves the banner unchanged.
                    boolean isShow = jsonObject.getBoolean("show");
                    boolean isTop = jsonObject.getBoolean("isTop");
                    if (isShow) {
                        String id = jsonObject.getString("id");
                        AdmobManager.getInstance().showBanner(id, isTop);
                    } else {
                        AdmobManager.getInstance().hideBanner();
                    }
                } catch (JSONException e) {
                    LogUtils.e("error", e);
                }

            }
        });
        // The empty string comes back before the posted Runnable has run, so callers can't learn
        // from it whether the banner changed.
        return "";
    }

    public static String loadInterstitialAdmob(final String jsonContent) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The raw JSON string is passed through unparsed to loadInterstitial.
                AdmobManager.getInstance().loadInterstitial(jsonContent);
            }
        });
        return "";
    }

    public static String showInterstitialAdmob(final String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The listener gets "true" or "false" from showInterstitial's result, sent through
                // callLuaFuncAndReleaseListenerOnGLThread rather than the
                // callLuaFuncWithListenerOnGLThread used by the other methods.
                boolean ret = AdmobManager.getInstance().showInterstitial();
                if (ret) {
                    Cocos2dxPlatformUtils.callLuaFuncAndReleaseListenerOnGLThread(listener, "true");
                } else {
                    Cocos2dxPlatformUtils.callLuaFuncAndReleaseListenerOnGLThread(listener, "false");
                }

            }
        });
        return "";
    }

    public static String shareFeedWX(final String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsonContent);
                    String title = jsonObject.getString("title");
                    String imgPath = jsonObject.getString("path");
                    // The listener receives "success" or "failed" from the share result. If
                    // "title" or "path" is missing, the catch logs the error and the listener is
                    // never called.
                    boolean ret = WeiXinManager.getInstance().share(title, imgPath);
                    Cocos2dxPlatformUtils
                            .callLuaFuncWithListenerOnGLThread(listener, ret ? "success" : "failed");

                } catch (JSONException e) {
                    LogUtils.e("error", e);
                }

            }
        });

        return "";

    }

    public static String setupGameCenter(final String jsonContent, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
        return "";
    }

    public static String showLeaderBoards(final String leaderBoardID, final int listener) {
        AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                // ret is fixed at false, so the listener always receives "false".
                boolean ret = false;
                if (ret) {
                    Cocos2dxPlatformUtils.callLuaFuncWithListenerOnGLThread(listener, "true");
                } else {
                    Cocos2dxPlatformUtils.callLuaFuncWithListenerOnGLThread(listener, "false");
                }
            }
        });
        return "";
    }

    public static String submitScore(final String jsonContent, final int listener) {
        // Parsing happens on the calling thread before anything is posted. A JSONException means
        // no Runnable is posted and the listener is never called.
        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            String id = jsonObject.getString("id");
            int score = jsonObject.getInt("score");

            AppActivityDelegate.sAppActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // ret is fixed at false here too, so a successful parse still reports "false".
                    boolean ret = false;
                    if (ret) {
                        Cocos2dxPlatformUtils.callLuaFuncWithListenerOnGLThread(listener, "true");
                    } else {
                        Cocos2dxPlatformUtils.callLuaFuncWithListenerOnGLThread(listener, "false");
                    }

                }
            });
        } catch (JSONException e) {
            LogUtils.e("error", e);
        }

        return "";
    }

}
