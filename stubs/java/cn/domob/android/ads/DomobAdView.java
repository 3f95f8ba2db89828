/*
 * Stand-in for the Domob ad SDK's banner view (not served here). Once on screen it asks its
 * listener for the current context and, given one, returns an ad to it: a placeholder, a plain dark box
 * as wide as its parent and 50 dp high. Before that it is empty and takes no room.
 */
package cn.domob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class DomobAdView extends View {
    private DomobAdEventListener mListener;
    private boolean mHasAd;

    public DomobAdView(Context context, String publisherId, String inlineId) {
        super(context);
    }

    public void setKeyword(String keyword) {
    }

    public void setAdEventListener(DomobAdEventListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mListener != null && mListener.onDomobAdRequiresCurrentContext() != null) {
            mHasAd = true;
            setBackgroundColor(Color.DKGRAY);
            requestLayout();
            mListener.onDomobAdReturned(this);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = mHasAd ? Math.round(50 * getResources().getDisplayMetrics().density) : 0;
        setMeasuredDimension(getDefaultSize(0, widthSpec), height);
    }
}
