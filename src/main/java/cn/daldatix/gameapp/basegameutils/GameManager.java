/*
 * Singleton front for GameHelper that handles Google Play Games sign-in, leaderboards and
 * achievements. init builds the helper once, with the activity and a fixed listener. That listener
 * logs each sign-in result and forwards it to whichever listener setup registered last, so setup
 * may run before or after init. The lifecycle methods skip work while the helper is null, but the
 * query and action methods dereference mHelper directly and need init first.
 */
package cn.daldatix.gameapp.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.daldatix.gameapp.utils.LogUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class GameManager {

	private static GameManager instance = null;

	private static GameHelper.GameHelperListener mListener = null;
	/**
	 * This listener is handed to GameHelper instead of mListener, so the outside listener can be
	 * replaced through setup without rebuilding the helper.
	 */
	private static GameHelper.GameHelperListener mForwardingListener = new GameHelper.GameHelperListener() {
			@Override
		public void onSignInSucceeded() {
			LogUtils.log("game center onSignInSucceeded");
			if (mListener != null) {
				mListener.onSignInSucceeded();
			}
		}

		@Override
		public void onSignInFailed() {
			LogUtils.log("game center onSignInFailed");
			if (mListener != null) {
				mListener.onSignInFailed();
			}
		}
	};
	
	protected GameHelper mHelper = null;
	protected Activity mActivity = null;

	/**
	 * Request codes for the leaderboard and achievement screens; onActivityResult keeps their
	 * results away from GameHelper.
	 */
	final int RC_LEADERBOARDS = 5001;
	final int RC_ACHIEVEMENTS = 5002;

	/**
	 * Passed to GameHelper when it is built. getInstance uses the no-argument constructor, so this
	 * stays 1 unless setRequestedClients runs before init.
	 */
	protected int mRequestedClients = 1;

	protected GameManager() {
	}
	
	protected GameManager(int requestedClients) {
		setRequestedClients(requestedClients);
	}

	protected void setRequestedClients(int requestedClients) {
		mRequestedClients = requestedClients;
	}

	public static GameManager getInstance() {
		if (instance == null) {
			instance = new GameManager();
		}
		return instance;
	}

	public void init(Activity activity) {
		// Later calls do nothing, so the first activity passed stays bound.
		if (mHelper == null) {
			mActivity = activity;
			mHelper = new GameHelper(mActivity, mRequestedClients);
			mHelper.enableDebugLog(true);
			mHelper.setup(mForwardingListener);
		}
	}

	public void setup(GameHelper.GameHelperListener listener) {
		mListener = listener;
	}

	public void onCreate(Bundle b) {

	}

	public void onStart() {
		if (mHelper != null) {
			mHelper.onStart(mActivity);
		}

	}

	public void onStop() {
		if (mHelper != null) {
			mHelper.onStop();
		}
	}

	public void onActivityResult(int request, int response, Intent data) {
		if (request != RC_LEADERBOARDS && request != RC_ACHIEVEMENTS) {
			if (mHelper != null) {
				mHelper.onActivityResult(request, response, data);
			}
		}

	}

	public GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}

	public boolean isSignedIn() {
		return mHelper.isSignedIn();
	}

	public void beginUserInitiatedSignIn() {
		mHelper.beginUserInitiatedSignIn();
	}

	public void signOut() {
		mHelper.signOut();
	}

	public void showAlert(String message) {
		mHelper.makeSimpleDialog(message).show();
	}

	public void showAlert(String title, String message) {
		mHelper.makeSimpleDialog(title, message).show();
	}

	public void enableDebugLog(boolean enabled) {
		if (mHelper != null) {
			mHelper.enableDebugLog(enabled);
		}
	}

	public String getInvitationId() {
		return mHelper.getInvitationId();
	}

	public void reconnectClient() {
		mHelper.reconnectClient();
	}

	public boolean hasSignInError() {
		return mHelper.hasSignInError();
	}

	public GameHelper.SignInFailureReason getSignInError() {
		return mHelper.getSignInError();
	}

	/**
	 * Does nothing and returns false when not signed in. Otherwise it opens the screen under
	 * RC_LEADERBOARDS and returns true. submitScore and the two achievement methods follow the same
	 * pattern.
	 */
	public boolean showLeaderboards() {
		if (isSignedIn()) {
			mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), RC_LEADERBOARDS);
			return true;
		}
		return false;
	}

	public boolean submitScore(String leaderboardId, int score) {
		if (isSignedIn()) {
			Games.Leaderboards.submitScore(getApiClient(), leaderboardId, score);
			return true;
		}
		return false;
	}

	public boolean showAchievement() {
		if (isSignedIn()) {
			mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), RC_ACHIEVEMENTS);
			return true;
		}
		return false;
	}

	public boolean completeAchievement(String achievementId) {
		if (isSignedIn()) {
			Games.Achievements.unlock(getApiClient(), achievementId);
			return true;
		}
		return false;
	}
}
