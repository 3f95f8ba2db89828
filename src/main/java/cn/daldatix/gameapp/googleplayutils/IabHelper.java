/*
 * Holds one binding to the billing service and makes every request wait on mSetupDone, which only
 * a successful isBillingSupported check sets and dispose clears. startSetup must finish before the
 * inventory, purchase or consume calls; otherwise they answer at once with the not-set-up code. A
 * purchase takes two steps: launchPurchaseFlow stores the request code and listener, then the
 * activity's onActivityResult must pass its result to handleActivityResult, which checks it and
 * answers. Codes the service returns are passed on unchanged, while failures found in this class
 * use the negative IABHELPER codes.
 */
package cn.daldatix.gameapp.googleplayutils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import cn.daldatix.gameapp.utils.LogUtils;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service, version 3: binds it, checks that in-app billing
 * is supported, lists the owned items, runs the buy flow and consumes. Purchase data counts only when
 * its signature verifies (SHA1withRSA) against the app's base64 X.509 public key. Every call answers
 * its listener once, on the main thread; inventory and consume ask the service on a worker thread.
 */
public class IabHelper {
    /**
     * Zero and positive codes come from the service; the negative codes below are made in this
     * class, so they never clash with service responses.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_NOT_SET_UP = -1008;
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Worker threads post listener calls through this handler so inventory and consume results
     * reach the listener on the main thread.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * True only after the bound service answered isBillingSupported with 0; every request checks
     * it first.
     */
    private boolean mSetupDone;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * The request code and listener of the one purchase in flight; a second launch overwrites
     * both, and handleActivityResult or dispose clears the listener.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept for binding, unbinding and the package name, so the
        // helper holds no reference to the caller's context.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * The listener is answered at once when no billing service exists or binding fails; otherwise
     * it is answered later from onServiceConnected.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        IabResult unavailable = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "billing service unavailable");
        // When no installed service handles the bind intent, setup stops here without binding, and
        // mServiceConn stays unset.
        if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            listener.onIabSetupFinished(unavailable);
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // A RemoteException is turned into IABHELPER_REMOTE_EXCEPTION, so setup then
                    // reports failure with that code instead of throwing.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // For example, a service reply of 3 leaves mSetupDone false and gives the listener
                // a result with response 3.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                logDebug("billing supported: " + response);
                listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "setup successful" : "in-app billing not supported"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // If bindService refuses, the connection is dropped so dispose will not try to unbind
        // something that was never bound.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(unavailable);
        }
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        if (!mSetupDone) {
            listener.onQueryInventoryFinished(notSetUp(), null);
            return;
        }
        // The worker uses the service taken at call time, even if onServiceDisconnected later
        // clears the field.
        final IInAppBillingService service = mService;
        new Thread(() -> {
            Inventory inv = new Inventory();
            IabResult result;
            try {
                Bundle b = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                List<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> sigs = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                int response = b.getInt(RESPONSE_CODE);
                // A non-zero service code is passed on as is, for example 3 stays 3; a zero code
                // with a missing data or signature list becomes IABHELPER_BAD_RESPONSE.
                if (response != BILLING_RESPONSE_RESULT_OK || data == null || sigs == null) {
                    result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                            "error refreshing inventory");
                } else {
                    // The data and signature lists are matched by index. An entry whose signature
                    // fails is logged and skipped, so the inventory can hold fewer items than the
                    // service sent. A JSONException from any entry fails the whole query.
                    for (int i = 0; i < data.size(); i++) {
                        if (verify(data.get(i), sigs.get(i))) {
                            inv.addPurchase(new Purchase(data.get(i)));
                        } else {
                            LogUtils.w("IabHelper: purchase signature failed, left out: " + data.get(i));
                        }
                    }
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "inventory refreshed");
                }
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "remote exception refreshing inventory");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "bad purchase data in inventory");
            }
            IabResult r = result;
            // The inventory is handed over only on success; any failure gives the listener null.
            mMain.post(() -> listener.onQueryInventoryFinished(r, r.isSuccess() ? inv : null));
        }).start();
    }

    /**
     * Either starts the store's buy screen and returns, answering later through
     * handleActivityResult, or answers the listener at once with the failure.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult fail;
        if (!mSetupDone) {
            fail = notSetUp();
        } else try {
            Bundle b = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = b.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                fail = new IabResult(response, "unable to buy " + sku);
            } else {
                PendingIntent pendingIntent = b.getParcelable("BUY_INTENT");
                // Stored just before the buy screen starts, so handleActivityResult can match the
                // answer to this purchase.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                logDebug("launching buy intent for " + sku + ", request " + requestCode);
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (RemoteException e) {
            fail = new IabResult(IABHELPER_REMOTE_EXCEPTION, "remote exception starting purchase");
        } catch (IntentSender.SendIntentException e) {
            // The screen never started, so the listener is dropped and no later activity result
            // will be taken for it.
            mPurchaseListener = null;
            fail = new IabResult(IABHELPER_SEND_INTENT_FAILED, "failed to send buy intent");
        }
        // Every failure path ends here and answers on the calling thread.
        listener.onIabPurchaseFinished(fail, null);
    }

    /** Answers the pending purchase when requestCode is its request; returns whether it was. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Another request code, or no purchase waiting, returns false so the caller can handle the
        // result itself.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before answering, so a second delivery of the same result returns false instead
        // of answering again.
        mPurchaseListener = null;
        String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String sig = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        // With no data intent the response counts as 0, so a RESULT_OK without data falls through
        // to the missing-data check and ends as IABHELPER_BAD_RESPONSE.
        int response = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra(RESPONSE_CODE, 0);
        Purchase purchase = null;
        IabResult result;
        // Cancel is checked first, so RESULT_CANCELED gives IABHELPER_USER_CANCELLED whatever the
        // response code.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "purchase cancelled");
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                    "purchase failed, result " + resultCode);
        } else if (json == null || sig == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "no purchase data or signature");
        } else if (!verify(json, sig)) {
            result = new IabResult(IABHELPER_VERIFICATION_FAILED, "purchase signature verification failed");
        } else {
            try {
                purchase = new Purchase(json);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "purchase successful");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "bad purchase data");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        if (!mSetupDone) {
            listener.onConsumeFinished(purchase, notSetUp());
            return;
        }
        final IInAppBillingService service = mService;
        new Thread(() -> {
            IabResult result;
            try {
                // Consumes by the purchase token, which Purchase exposes within the package only.
                int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
                // The service's code is passed on unchanged, so isSuccess is true only for 0.
                result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                        ? "consumed " : "error consuming ") + purchase.getSku());
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "remote exception consuming " + purchase.getSku());
            }
            IabResult r = result;
            mMain.post(() -> listener.onConsumeFinished(purchase, r));
        }).start();
    }

    public void dispose() {
        logDebug("disposing");
        // Unbinds only if a bind succeeded; clearing the rest makes later calls report not set up
        // until startSetup runs again.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mSetupDone = false;
        mPurchaseListener = null;
    }

    private IabResult notSetUp() {
        return new IabResult(IABHELPER_NOT_SET_UP, "billing is not set up");
    }

    /**
     * Decodes the base64 X.509 key, then checks the base64 signature against the UTF-8 bytes of
     * data. Bad base64 throws IllegalArgumentException and a bad key or signature throws
     * GeneralSecurityException; both are logged and give false.
     */
    private boolean verify(String data, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogUtils.e("IabHelper: signature check failed", e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            LogUtils.log("IabHelper: " + msg);
        }
    }
}
