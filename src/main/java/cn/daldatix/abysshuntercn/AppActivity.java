/*
 * Hosts the Cocos2d-x game screen and forwards each lifecycle callback to AppActivityDelegate and
 * to the ad managers. The native library "gameapp" is loaded once, when the class is first
 * initialised. onCreate runs the superclass first, then registers the platform utilities,
 * initialises the delegate, and hands this activity to the Domob, WeiXin and Admob singletons. In
 * onStop and onDestroy the helpers run before the superclass, which reverses the setup order.
 */
package cn.daldatix.abysshuntercn;

import android.content.Intent;
import android.os.Bundle;

import cn.daldatix.abysshuntercn.ads.AdmobManager;
import cn.daldatix.abysshuntercn.ads.DomobAdManager;
import cn.daldatix.abysshuntercn.socialsdk.WeiXinManager;
import cn.daldatix.gameapp.AppActivityDelegate;
import cn.daldatix.gameapp.platform.Cocos2dxPlatformUtils;
import cn.daldatix.gameapp.platform.PlatformUtils;
import cn.daldatix.gameapp.utils.LogUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    static {
        // Runs in the static initialiser, so the library is loaded before any instance's onCreate
        // can run.
        System.loadLibrary("gameapp");
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxPlatformUtils.registerExtendedPlatformUtils(PlatformUtils.class);
        // init must come before onCreate so the delegate already holds this activity when it
        // receives the saved state.
        AppActivityDelegate.init(this);
        AppActivityDelegate.onCreate(savedInstanceState);
        // Each manager only stores the activity here; banner and interstitial views are built
        // later, on their first show or load call.
        DomobAdManager.getInstance().init(this);
        WeiXinManager.getInstance().init(this);
        AdmobManager.getInstance().init(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppActivityDelegate.onPause();
        AdmobManager.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppActivityDelegate.onResume();
        AdmobManager.getInstance().onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppActivityDelegate.onStart();
    }

    @Override
    protected void onStop() {
        // Forwarded before super.onStop so the delegate stops while the activity is still fully
        // started.
        AppActivityDelegate.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Admob's onDestroy destroys the banner and drops the interstitial, while Domob's only
        // clears its view reference; both run before the delegate and the superclass tear down.
        AdmobManager.getInstance().onDestroy();
        DomobAdManager.getInstance().onDestroy();
        AppActivityDelegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The log line has no closing parenthesis, and the intent is concatenated through its
        // toString.
        LogUtils.log("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        AppActivityDelegate.onActivityResult(requestCode, resultCode, data);
    }
}
