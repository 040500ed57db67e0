// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk, not served here): only the members the app
// calls. Initialisation completes and calls back; no ad is ever ready or shown; a load never reports back.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

/** An interstitial that never loads: isReady stays false and showAd does nothing. */
public final class MaxInterstitialAd {
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() {
    }
}
