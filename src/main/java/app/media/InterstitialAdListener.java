/*
 * Handles load results for an AppLovin MAX interstitial ad, clearing the activity's adLoading flag
 * on both success and failure. A failure immediately asks the activity to load another
 * interstitial, while a success calls finishAdLoad. Click, display, display-failure and hide
 * events are ignored.
 */
package app.media;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.pellania.audioextractor.MainActivity;

public final class InterstitialAdListener implements MaxAdListener {
    public final MainActivity activity;
    @Override
    public final void onAdLoadFailed(String s, MaxError maxError) {
        activity.adLoading = false;
        activity.loadInterstitialAd();
    }

    @Override
    public final void onAdLoaded(MaxAd maxAd) {
        activity.adLoading = false;
        MainActivity.finishAdLoad(activity);
    }

    public InterstitialAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdClicked(MaxAd maxAd) {
    }

    @Override
    public final void onAdDisplayed(MaxAd maxAd) {
    }

    @Override
    public final void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
    }

    @Override
    public final void onAdHidden(MaxAd maxAd) {
    }
}
