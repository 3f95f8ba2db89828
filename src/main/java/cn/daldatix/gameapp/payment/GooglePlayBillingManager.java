/*
 * Wraps IabHelper in a singleton that drives in-app billing and reports every outcome through
 * InvokeCallback. The expected order is init, then startSetup, then queryInventory or purchase,
 * then consume. The host activity must forward onActivityResult so the purchase flow can finish.
 * The last successful purchase and the last successful inventory are cached for consume to look
 * up. onDestroy disposes the helper and sets it to null, and every async listener checks for null
 * so it drops results that arrive afterwards.
 */
package cn.daldatix.gameapp.payment;

import android.app.Activity;
import android.content.Intent;

import cn.daldatix.gameapp.ConfigInfo;
import cn.daldatix.gameapp.googleplayutils.IabHelper;
import cn.daldatix.gameapp.googleplayutils.IabResult;
import cn.daldatix.gameapp.googleplayutils.Inventory;
import cn.daldatix.gameapp.googleplayutils.Purchase;
import cn.daldatix.gameapp.utils.LogUtils;

public class GooglePlayBillingManager{
    private static GooglePlayBillingManager instance = null;
	private Activity mActivity;
	boolean mIsPremium = false;

	IabHelper mHelper = null;
	/**
	 * Set only by a purchase that succeeds and passes verification; consume prefers it when its
	 * SKU matches.
	 */
	Purchase mCurrentPurchase = null;
	/**
	 * Replaced on each query: the inventory when the query succeeds, null when it fails.
	 */
	Inventory mCurrentInventory = null;

	public static GooglePlayBillingManager getInstance()
    {
        if ( null == instance )
        {
            instance = new GooglePlayBillingManager();
        }
        return instance;
    }
    
    public void init( Activity activity )
    {
    	mActivity = activity;
    }
    
    public void startSetup( String publicKey, final InvokeCallback callback )
    {
    	// When billing is disabled, mHelper stays null, so every later call reports "helper is
    	// null".
    	if( !ConfigInfo.googlePlayEnable ){
    		callback.onError(0, "disable");
    		return;
    	}
		mHelper = new IabHelper( mActivity, publicKey );

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		LogUtils.log("Starting google play setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				LogUtils.log( "Setup finished.");

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null){
		            return;
		        }

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					LogUtils.log("Problem setting up in-app billing: " + result);
					callback.onError(0, result.toString());                    
					return;
				}

				// IAB is fully set up.
		        LogUtils.log( "Setup successful. Querying inventory.");
		        // Setup passes null as its success data.
		        callback.onSuccess(null);
			}
		});
    }
    
    public void queryInventory( final InvokeCallback callback ){
    	if( null == mHelper ) {
    		callback.onError(0, "helper is null");
    		return;
    	}
		mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
				LogUtils.log("Query inventory finished.");

		        // Have we been disposed of in the meantime? If so, quit.
		        if (mHelper == null){
		        	
		        	return;
		        }
		        // Is it a failure?
		        if (result.isFailure()) {
		        	LogUtils.log("Failed to query inventory: " + result );
                    // Cleared on failure so consume cannot find purchases in an inventory from an
                    // earlier query.
                    mCurrentInventory = null;
		        	callback.onError( 0, result.toString());
		        	return;
		        }

		        LogUtils.log("Query inventory was successful.");
                mCurrentInventory = inventory;
		        callback.onSuccess(inventory);
			}
			
		});
    }
    
    public void purchase( String productName, final InvokeCallback callback ){
    	
    	if( null == mHelper ) {
    		callback.onError(0, "helper is null");
    		return;
    	}
    	String payload = "";
    	
    	mHelper.launchPurchaseFlow(mActivity, productName, RC_REQUEST,
				new IabHelper.OnIabPurchaseFinishedListener() {
				
					public void onIabPurchaseFinished(IabResult result, Purchase purchase)
					{
						LogUtils.log("Purchase finished: " + result + ", purchase: "+ purchase);

						// if we were disposed of in the meantime, quit.
						if (mHelper == null) return;
						
						// Cleared before the result is checked, so a failed purchase leaves no
						// earlier purchase for consume to find by SKU.
						mCurrentPurchase = null;
						
						if (result.isFailure()) {
                            LogUtils.w("Error purchasing: " + result);
                            callback.onError(0, result.toString());
						    return;
						}
						
						if (!verifyDeveloperPayload(purchase)) {
							LogUtils.w("Error purchasing. Authenticity verification failed.");
                            callback.onError(0, "veryfy failed");
						    return;
						}
						
						LogUtils.log("Purchase successful.");

                        mCurrentPurchase = purchase;
                        callback.onSuccess(mCurrentPurchase);
					}
				
	
		}, payload);
    }

    public void consume( final String productName, final InvokeCallback callback){
        if( null == mHelper ) {
            callback.onError(0, "helper is null");
            return;
        }

        Purchase cp = null;
        // Looks first at the cached purchase, then at the cached inventory. A successful purchase
        // or queryInventory must therefore come before this call.
        if (null != mCurrentPurchase && mCurrentPurchase.getSku().equals(productName)) {
            cp = mCurrentPurchase;
        }else if( null != mCurrentInventory ) {
            //find into the current inventory
            cp = mCurrentInventory.getPurchase(productName);
        }

        // When no purchase is found, only an error is logged and neither callback method is
        // called.
        if( null == cp ){
            LogUtils.e("fatal error puchase is null", null);
            return;
        }

        mHelper.consumeAsync(cp, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                LogUtils.log("Consumption finished. Purchase: " + purchase + ", result: " + result);

                // Late results after onDestroy are dropped without calling the callback.
                if (mHelper == null) return;
                if (result.isSuccess()) {
                    callback.onSuccess(purchase);
                }
                else {
                    LogUtils.w("Error while consuming: " + result);
                    callback.onError( 0, result.toString());
                }
            }
        });
    }

	/**
	 * Request code for the purchase flow; its activity result must come back through
	 * onActivityResult for the helper to finish the purchase.
	 */
	static final int RC_REQUEST = 10001;
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		return true;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if( mHelper != null) {
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Nulling mHelper makes pending listeners return early, and later calls report "helper is
	 * null".
	 */
	public void onDestroy(){
		if( mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	/**
	 * onSuccess receives null from setup, an Inventory from queryInventory, and a Purchase from
	 * purchase and consume. Every onError call in this class passes 0 as the error code.
	 */
	public interface InvokeCallback {
    	public void onSuccess(Object data );
    	public void onError(int errorCode, String msg );
    }

}
