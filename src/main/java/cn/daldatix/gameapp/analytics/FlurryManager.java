/*
 * Singleton wrapper around FlurryAgent that keeps the analytics session in step with activity
 * start and stop. init only stores the activity; nothing reaches Flurry until startSession
 * supplies the key. After that, onStart and onStop open and close sessions. The two flags prevent
 * duplicate starts and ends: onStart right after startSession does nothing, because a session is
 * already open.
 */
package cn.daldatix.gameapp.analytics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryManager {
	
	private static FlurryManager instance = null;
	protected Activity mActivity = null;
	private boolean mIsInitFlurry = false;
	private boolean mIsStartSession = false;
	protected FlurryManager() {
		
	}
	
	public static FlurryManager getInstance() {
		if (instance == null) {
			instance = new FlurryManager();
		}
		return instance;
	}
	
	public void init(Activity activity) {
		mActivity = activity;
	}

    public void onCreate(Bundle b) {

    }
    
    public void onStart() {
    	if(mIsInitFlurry && !mIsStartSession)
    	{
    		FlurryAgent.onStartSession(mActivity);
    		mIsStartSession = true;
    	}
        
    }

    public void onStop() {
    	if(mIsInitFlurry && mIsStartSession)
    	{
        	FlurryAgent.onEndSession(mActivity);
        	mIsStartSession = false;
    	}
    }

    public void onActivityResult(int request, int response, Intent data) {

    }
    
	/**
	 * Must follow init, because it passes mActivity to FlurryAgent. It sets both flags so that the
	 * next onStop ends this session.
	 */
	public void startSession(String flurryKey) {
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(mActivity, flurryKey);
		FlurryAgent.onStartSession(mActivity);
		mIsInitFlurry = true;
		mIsStartSession = true;
	}
	
	public void logFlurryEvent(String strName, Map<String,String> arrParams)
	{
		FlurryAgent.logEvent(strName,arrParams);
	}
}
