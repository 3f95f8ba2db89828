/*
 * Stand-in for the Domob ad SDK's banner view (not served here). Once on screen it asks its
 * listener for the current context and, given one, returns an ad to it.
 */
package cn.domob.android.ads;

import android.content.Context;
import android.view.View;

public class DomobAdView extends View {
    private DomobAdEventListener mListener;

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
            mListener.onDomobAdReturned(this);
        }
    }
}
