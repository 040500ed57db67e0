/*
 * Closes out a finished creation and then maybe shows an interstitial ad. It first clears the
 * saved created-audio state: it sets returnToMain on the fragment and clears the activity's
 * hasInitialUri, the "cau" preference and the static createdAudioUri. An ad is tried only when
 * more than two minutes have passed since lastAdShownTime, with the MAX ad first and the AdMob ad
 * second. finishCreation is called here only when no ad was shown.
 */
package app.audioextractor.handlers;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.pellania.audioextractor.MainActivity;
import com.pellania.audioextractor.fragments.CreatingAudioFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.media.ViewUtilsKt;

public final class CreatingAudioAdHandler extends Lambda<Unit> implements Function0<Unit> {
    public final CreatingAudioFragment fragment;

    @Override
    public final Unit invoke() {
        MainActivity activity = this.fragment.getMainActivity();
        activity.hidePleaseWait(false);
        CreatingAudioFragment creatingFragment = this.fragment;
        creatingFragment.returnToMain = true;
        creatingFragment.getMainActivity().hasInitialUri = false;
        ViewUtilsKt.putStringPref(this.fragment.getMainActivity(), "cau", null);
        MainActivity.createdAudioUri = null;

        // Show an interstitial only when one is ready and more than two minutes passed since the last one
        MainActivity adActivity = this.fragment.getMainActivity();
        // Milliseconds since the last ad are turned into minutes; for example, 150,000 ms gives
        // 2.5, which passes the check.
        float minutes = (System.currentTimeMillis() - adActivity.lastAdShownTime) / 1000.0F / 60.0F;
        boolean adShown = true;
        MaxInterstitialAd maxAd = adActivity.maxInterstitialAd;
        if (maxAd != null && maxAd.isReady() && minutes > 2.0F) {
            adActivity.maxInterstitialAd.showAd();
            adActivity.adTimer = 0L;
        } else {
            adShown = false;
            InterstitialAd admobAd = adActivity.admobInterstitialAd;
            if (admobAd != null && minutes > 2.0F) {
                admobAd.show(adActivity);
                // The AdMob ad object is cleared after one show, and the show time is recorded.
                adActivity.admobInterstitialAd = null;
                adActivity.lastAdShownTime = System.currentTimeMillis();
                adActivity.adTimer = 0L;
                adShown = true;
            } else if (admobAd == null) {
                adActivity.adTimer = 0L;
            }
        }

        if (!adShown) {
            this.fragment.getMainActivity().finishCreation();
        }

        return Unit.INSTANCE;
    }

    public CreatingAudioAdHandler(CreatingAudioFragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
