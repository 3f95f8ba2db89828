/*
 * Shows Google Mobile Ads banner and interstitial ads on the activity passed to init. The banner
 * is built on the first showBanner call and wrapped in a RelativeLayout added to the activity's
 * content FrameLayout. The wrapper's gravity places the banner at the top or bottom. Hiding does
 * not remove the view; it moves the wrapper off-screen with a -10000 top margin. init must run
 * before showBanner or loadInterstitial, and showBanner before hideBanner, because those read the
 * stored activity and wrapper.
 */
package cn.daldatix.abysshuntercn.ads;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobManager {
    /**
     * Created lazily on the first getInstance call; later calls return the same object.
     */
    private static AdmobManager instance = null;
    private Activity mActivity = null;
    private AdView mAdView = null;
    private RelativeLayout mRelativeView = null;
    /**
     * Holds at most one interstitial. It becomes null again after it is shown or when onDestroy
     * runs.
     */
    private InterstitialAd mInterstitialAd = null;

    public static AdmobManager getInstance()
    {
        if (instance == null)
        {
            instance = new AdmobManager();
        }
        
        return instance;
    }

    public void init(Activity activity)
    {
        mActivity = activity;
    }

    public void onPause()
    {
        if (mAdView != null)
        {
            mAdView.pause();
        }
    }

    public void onResume()
    {
        if (mAdView != null)
        {
            mAdView.resume();
        }
    }

    public void onDestroy()
    {
        if (mAdView != null)
        {
            mAdView.destroy();
            mAdView = null;
        }
        mInterstitialAd = null;
    }

    /**
     * The id is only used when the banner is first created. Later calls ignore it and only
     * reposition the existing wrapper.
     */
    public void showBanner(String id, boolean isTop)
    {
        if (mAdView == null)
        {
            FrameLayout layout = mActivity.findViewById(android.R.id.content);
            mAdView = new AdView(mActivity);
            mAdView.setAdUnitId(id);
            mAdView.setAdSize(AdSize.SMART_BANNER);

            mRelativeView = new RelativeLayout(mActivity);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mRelativeView.addView(mAdView, relativeParams);
            // Added without explicit params, so the FrameLayout assigns its default match-parent
            // FrameLayout.LayoutParams. The cast below relies on those params.
            layout.addView(mRelativeView);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        FrameLayout.LayoutParams frameLayoutParam = (FrameLayout.LayoutParams)mRelativeView.getLayoutParams();
        // The wrapper fills the content area, so setting its gravity moves the banner to the top
        // or bottom edge.
        if (isTop)
        {
            frameLayoutParam.topMargin = 0;
            mRelativeView.setGravity(Gravity.TOP);
        }
        else
        {
            // undo the off-screen offset left by hideBanner
            frameLayoutParam.topMargin = 0;
            mRelativeView.setGravity(Gravity.BOTTOM);
        }
        mRelativeView.setLayoutParams(frameLayoutParam);
    }

    public void hideBanner()
    {
        FrameLayout.LayoutParams frameLayoutParam = (FrameLayout.LayoutParams)mRelativeView.getLayoutParams();
        // A margin of -10000 pixels pushes the whole wrapper above the screen. The banner stays in
        // the hierarchy, so showBanner only has to reset the margin.
        frameLayoutParam.topMargin = -10000;
        mRelativeView.setGravity(Gravity.TOP);
        mRelativeView.setLayoutParams(frameLayoutParam);
    }

    public void loadInterstitial(String id)
    {
        // While an interstitial is held, repeated calls do nothing, even if its load has not
        // finished.
        if (mInterstitialAd == null)
        {
            mInterstitialAd = new InterstitialAd(mActivity);
            mInterstitialAd.setAdUnitId(id);
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    public boolean showInterstitial()
    {
        boolean shown = false;
        // Returns false when none is held or it has not finished loading. After a show the
        // reference is dropped, so loadInterstitial must be called again before the next one.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd = null;
            shown = true;
        }
        return shown;
    }
}
