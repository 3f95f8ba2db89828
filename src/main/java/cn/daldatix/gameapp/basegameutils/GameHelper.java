/*
 * Google Play games sign-in for GameManager. setup builds a GoogleApiClient with the games API for
 * the requested clients; onStart connects and onStop disconnects. Each attempt tells the listener
 * once whether the player signed in. A failed connection with a resolution is resolved (started
 * for a result) only when the player asked to sign in; otherwise the failure is reported and the
 * result is kept for the next beginUserInitiatedSignIn. A failure without a resolution, or a
 * resolution that does not come back OK, is kept as the SignInFailureReason.
 */
package cn.daldatix.gameapp.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import cn.daldatix.gameapp.utils.LogUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Passes itself to the client builder as both the connection callbacks and the failure listener,
 * so onConnected and onConnectionFailed receive every connect attempt made here.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public interface GameHelperListener {
        void onSignInSucceeded();

        void onSignInFailed();
    }

    /** Why sign-in failed: the service's error code and, after a resolution, its activity result. */
    public static class SignInFailureReason {
        /**
         * Stands in for the activity result when the failure had no resolution, so no activity
         * ran.
         */
        public static final int NO_ACTIVITY_RESULT_CODE = -100;
        private final int mServiceErrorCode;
        private final int mActivityResultCode;

        public SignInFailureReason(int serviceErrorCode, int activityResultCode) {
            mServiceErrorCode = serviceErrorCode;
            mActivityResultCode = activityResultCode;
        }

        public int getServiceErrorCode() {
            return mServiceErrorCode;
        }

        public int getActivityResultCode() {
            return mActivityResultCode;
        }
    }

    /**
     * Bit flag tested with & in setup; a requestedClients value of 1 adds the games API and scope,
     * and 0 builds a client without them.
     */
    public static final int CLIENT_GAMES = 1;
    /** Request code of the resolution started for a failed connection. */
    static final int RC_RESOLVE = 9001;
    /** Key of the invitation id in the connection hint. */
    static final String EXTRA_INVITATION = "invitation";

    /**
     * Replaced on each onStart; the resolution and the dialogs use whichever activity was set
     * last.
     */
    private Activity mActivity;
    private final int mRequestedClients;
    private GoogleApiClient mClient = null;
    private GameHelperListener mListener = null;
    private boolean mDebugLog = false;
    /**
     * Set only by beginUserInitiatedSignIn and cleared by onConnected and giveUp;
     * onConnectionFailed reads it to choose between resolving and only reporting.
     */
    private boolean mUserInitiatedSignIn = false;
    /**
     * The last failed result that has a resolution; onConnected clears it. onActivityResult reads
     * its error code when a resolution does not come back OK.
     */
    private ConnectionResult mConnectionResult = null;
    private SignInFailureReason mSignInFailureReason = null;
    /**
     * Read from the connection hint on each successful connect, so it is null after a connect
     * whose hint has no invitation.
     */
    private String mInvitationId = null;

    public GameHelper(Activity activity, int requestedClients) {
        mActivity = activity;
        mRequestedClients = requestedClients;
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    /**
     * Must run before onStart, sign-in or sign-out, since those call mClient, which is null until
     * build.
     */
    public void setup(GameHelperListener listener) {
        mListener = listener;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
        if ((mRequestedClients & CLIENT_GAMES) != 0) {
            builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
        }
        mClient = builder.build();
    }

    public void onStart(Activity activity) {
        mActivity = activity;
        debugLog("onStart: connecting");
        mClient.connect();
    }

    public void onStop() {
        debugLog("onStop: disconnecting");
        mClient.disconnect();
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode != RC_RESOLVE) {
            return;
        }
        debugLog("onActivityResult: resolution answered " + responseCode);
        // RESULT_OK only starts another connect; its outcome then arrives through onConnected or
        // onConnectionFailed.
        if (responseCode == Activity.RESULT_OK) {
            mClient.connect();
        } else {
            giveUp(new SignInFailureReason(mConnectionResult.getErrorCode(), responseCode));
        }
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public boolean isSignedIn() {
        return mClient != null && mClient.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        debugLog("beginUserInitiatedSignIn");
        if (isSignedIn()) {
            notifyListener(true);
            return;
        }
        mUserInitiatedSignIn = true;
        // Reuses the kept failure and starts its resolution at once instead of connecting again
        // just to fail the same way.
        if (mConnectionResult != null) {
            resolveConnectionResult();
        } else {
            mClient.connect();
        }
    }

    public void signOut() {
        debugLog("signOut");
        // Games.signOut is passed the client before it is disconnected; the listener is not told.
        Games.signOut(mClient);
        mClient.disconnect();
    }

    public AlertDialog makeSimpleDialog(String text) {
        return new AlertDialog.Builder(mActivity).setMessage(text)
                .setNeutralButton(android.R.string.ok, null).create();
    }

    public AlertDialog makeSimpleDialog(String title, String text) {
        return new AlertDialog.Builder(mActivity).setTitle(title).setMessage(text)
                .setNeutralButton(android.R.string.ok, null).create();
    }

    public String getInvitationId() {
        return mInvitationId;
    }

    /**
     * Disconnects and then connects, so the outcome comes back through the callbacks like any
     * other connect.
     */
    public void reconnectClient() {
        debugLog("reconnectClient");
        mClient.disconnect();
        mClient.connect();
    }

    public boolean hasSignInError() {
        return mSignInFailureReason != null;
    }

    public SignInFailureReason getSignInError() {
        return mSignInFailureReason;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        debugLog("onConnected: signed in");
        mInvitationId = connectionHint == null ? null : connectionHint.getString(EXTRA_INVITATION);
        // A successful connect clears all earlier failure state, so hasSignInError turns false and
        // the next failure is judged afresh.
        mConnectionResult = null;
        mSignInFailureReason = null;
        mUserInitiatedSignIn = false;
        notifyListener(true);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debugLog("onConnectionFailed: error " + result.getErrorCode());
        // With no resolution nothing more can be tried, so the failure becomes final: the listener
        // is told and the reason is kept for getSignInError.
        if (!result.hasResolution()) {
            giveUp(new SignInFailureReason(result.getErrorCode(), SignInFailureReason.NO_ACTIVITY_RESULT_CODE));
            return;
        }
        // Kept before branching, so a player who was only told of a failure can later resolve it
        // through beginUserInitiatedSignIn.
        mConnectionResult = result;
        if (mUserInitiatedSignIn) {
            resolveConnectionResult();
        } else {
            notifyListener(false);
        }
    }

    private void resolveConnectionResult() {
        debugLog("resolving the connection result");
        try {
            mConnectionResult.startResolutionForResult(mActivity, RC_RESOLVE);
        } catch (IntentSender.SendIntentException e) {
            debugLog("resolution could not start, connecting again");
            mClient.connect();
        }
    }

    private void giveUp(SignInFailureReason reason) {
        debugLog("giving up: error " + reason.getServiceErrorCode() + ", result " + reason.getActivityResultCode());
        // Clearing the user flag means a later automatic failure is only reported until the player
        // asks to sign in again.
        mSignInFailureReason = reason;
        mUserInitiatedSignIn = false;
        notifyListener(false);
    }

    private void notifyListener(boolean success) {
        if (success) {
            mListener.onSignInSucceeded();
        } else {
            mListener.onSignInFailed();
        }
    }

    private void debugLog(String message) {
        if (mDebugLog) {
            LogUtils.log("GameHelper: " + message);
        }
    }
}
