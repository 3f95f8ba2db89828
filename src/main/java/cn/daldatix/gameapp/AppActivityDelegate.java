/*
 * Static bridge that passes the Cocos2dx host activity's lifecycle events to device and config
 * setup, the Google Play games and billing managers, and Flurry analytics. Call init first,
 * because the other methods read sAppActivity. onCreate then loads DeviceInfo and ConfigInfo. From
 * then on, ConfigInfo.googlePlayEnable decides whether each Google Play call runs, while the
 * Flurry calls run either way.
 */
package cn.daldatix.gameapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.daldatix.gameapp.analytics.FlurryManager;
import cn.daldatix.gameapp.basegameutils.GameManager;
import cn.daldatix.gameapp.payment.GooglePlayBillingManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivityDelegate {
	 /**
	  * Stays null until init. onCreate, openMarket and openBrowser dereference it, so calling them
	  * before init throws NullPointerException.
	  */
	 public static Cocos2dxActivity sAppActivity = null;

	    public static void init(Cocos2dxActivity activity) {
	        AppActivityDelegate.sAppActivity = activity;
	    }

	    public static void onCreate(Bundle savedInstanceState) {
	    	// ConfigInfo must load before the flag check below, because googlePlayEnable is set
	    	// only by ConfigInfo.init.
	    	DeviceInfo.init(AppActivityDelegate.sAppActivity);
	    	ConfigInfo.init(AppActivityDelegate.sAppActivity);
			 if (ConfigInfo.googlePlayEnable) {
				 GameManager.getInstance().init(sAppActivity);
				 GameManager.getInstance().onCreate(savedInstanceState);
				 GooglePlayBillingManager.getInstance().init(sAppActivity);
			 }
			 FlurryManager.getInstance().init(sAppActivity);
	    }

	    public static void onPause() {
	    }

	    public static void onResume() {
	    }

		public static void onStart() {
			if (ConfigInfo.googlePlayEnable) {
				GameManager.getInstance().onStart();
			}
			FlurryManager.getInstance().onStart();
	    }

	    public static void onStop() {
			if (ConfigInfo.googlePlayEnable) {
				GameManager.getInstance().onStop();
			}
			FlurryManager.getInstance().onStop();
	    }

	    public static void onDestroy() {
			if (ConfigInfo.googlePlayEnable) {
				GooglePlayBillingManager.getInstance().onDestroy();
			}
	    }

	    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (ConfigInfo.googlePlayEnable) {
				// Both managers receive every result. GameManager drops the request codes of its
				// own leaderboard and achievement screens before passing the rest to its helper.
				GooglePlayBillingManager.getInstance().onActivityResult(requestCode, resultCode, data);
				GameManager.getInstance().onActivityResult(requestCode, resultCode, data);
			}
	    }
	    
	    // 跳转到android市场
	    public static void openMarket(String packageName)
	    {
	    	// A null or empty name falls back to this app's own package, so openMarket(null) opens
	    	// the store page of sAppActivity's package.
	    	if(packageName == null || packageName.equals(""))
	    		packageName = sAppActivity.getPackageName();
	    	Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="+packageName));
	    	sAppActivity.startActivity(intent);
	    }
	    // 跳转到网页
	    public static void openBrowser(String url)
	    {
	    	Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
	    	sAppActivity.startActivity(intent);
	    	
	    }
}
