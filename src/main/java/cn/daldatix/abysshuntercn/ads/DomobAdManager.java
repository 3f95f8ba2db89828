/*
 * Shows a single Domob banner over the activity passed to init, using the same off-screen trick as
 * the Admob banner. The first show call builds the DomobAdView with the given ids. It tags the
 * view with the keyword "game" and attaches a listener that logs each ad event and supplies the
 * stored activity as context. The view sits in a full-width RelativeLayout inside the activity's
 * content FrameLayout. show and hide only toggle that wrapper's top margin between 0 and -10000.
 * onPause and onResume do nothing, and onDestroy only clears the view reference.
 */
package cn.daldatix.abysshuntercn.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.domob.android.ads.DomobAdEventListener;
import cn.domob.android.ads.DomobAdView;
import cn.daldatix.gameapp.utils.LogUtils;

public class DomobAdManager {
    private static DomobAdManager instance = null;
    private Activity mActivity = null;
    private DomobAdView mAdView = null;
    private RelativeLayout mRelativeView = null;

    public static DomobAdManager getInstance()
    {
        if (instance == null)
        {
            instance = new DomobAdManager();
        }
        
        return instance;
    }

    public void init(Activity activity)
    {
        mActivity = activity;
    }

    public void onPause()
    {
    }

    public void onResume()
    {
    }

    /**
     * Only mAdView is cleared; the wrapper stays in the layout and mRelativeView keeps pointing at
     * it.
     */
    public void onDestroy()
    {
        mAdView = null;
    }

    /**
     * publisherId and inlineId take effect only when the view is first created. Once it exists,
     * calls just reset the margin.
     */
    public void show(String publisherId, String inlineId)
    {
        if (mAdView == null)
        {
            FrameLayout layout = mActivity.findViewById(android.R.id.content);
            mAdView = new DomobAdView(mActivity, publisherId, inlineId);
            mAdView.setKeyword("game");
            mAdView.setAdEventListener( new DomobAdEventListener() {
                @Override
                public void onDomobAdReturned( DomobAdView adView )
                {
                    LogUtils.log("onDomobAdReturned");
                }

                @Override
                public void onDomobAdOverlayPresented( DomobAdView adView )
                {
                    LogUtils.log("overlayPresented");
                }

                @Override
                public void onDomobAdOverlayDismissed( DomobAdView adView )
                {
                    LogUtils.log("Overrided be dismissed");
                }

                @Override
                public void onDomobAdClicked( DomobAdView adView )
                {
                    LogUtils.log("onDomobAdClicked");
                }

                @Override
                public void onDomobAdFailed( DomobAdView adView, cn.domob.android.ads.DomobAdManager.ErrorCode errorCode )
                {
                    LogUtils.log("onDomobAdFailed");
                }

                @Override
                public void onDomobLeaveApplication( DomobAdView adView )
                {
                    LogUtils.log("onDomobLeaveApplication");
                }

                // Returns mActivity as read when the SDK calls back, which is whatever activity
                // init last stored.
                @Override
                public Context onDomobAdRequiresCurrentContext()
                {
                    return mActivity;
                }
            });

            mRelativeView = new RelativeLayout(mActivity);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mRelativeView.addView(mAdView, relativeParams);
            // No layout params are passed, so the FrameLayout assigns default
            // FrameLayout.LayoutParams. The casts in show and hide depend on this.
            layout.addView(mRelativeView);
        }

        FrameLayout.LayoutParams frameLayoutParam = (FrameLayout.LayoutParams)mRelativeView.getLayoutParams();
        // A zero margin brings the wrapper back on-screen after hide. No gravity is set, so the
        // banner keeps the RelativeLayout's default placement.
        frameLayoutParam.topMargin = 0;
        mRelativeView.setLayoutParams(frameLayoutParam);
    }

    public void hide()
    {
        FrameLayout.LayoutParams frameLayoutParam = (FrameLayout.LayoutParams)mRelativeView.getLayoutParams();
        // Moves the wrapper 10000 pixels above the top edge while the ad view stays attached. This
        // reads mRelativeView, so show must have run first.
        frameLayoutParam.topMargin = -10000;
        mRelativeView.setLayoutParams(frameLayoutParam);
    }
}
