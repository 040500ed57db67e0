// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served here): only the
// members the app calls. Initialisation completes and calls back; no ad is ever loaded, ready or shown;
// a load never reports back.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner that never gets an ad: it stays empty and its listener is never called. */
public final class AdView extends View {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
