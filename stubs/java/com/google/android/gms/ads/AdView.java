/*
 * Stand-in for Google Mobile Ads' banner view (not served here). loadAd fills it with a placeholder
 * ad, a dark box with the word "Ad", as high as its size; pause, resume and destroy set its state.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mAdUnitId;
    private AdSize mAdSize;
    private String mState = "empty";

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    /** "empty", "loaded", "paused", "resumed" or "destroyed". */
    public String getState() {
        return mState;
    }

    public void loadAd(AdRequest request) {
        setState("loaded");
    }

    public void pause() {
        setState("paused");
    }

    public void resume() {
        setState("resumed");
    }

    public void destroy() {
        setState("destroyed");
    }

    private void setState(String state) {
        mState = state;
        requestLayout();
        invalidate();
    }

    private boolean hasAd() {
        return !mState.equals("empty") && !mState.equals("destroyed");
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = hasAd() ? Math.round(mAdSize.heightDp * getResources().getDisplayMetrics().density) : 0;
        setMeasuredDimension(getDefaultSize(0, widthSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasAd()) {
            return;
        }
        mPaint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(getHeight() / 2f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.7f, mPaint);
    }
}
