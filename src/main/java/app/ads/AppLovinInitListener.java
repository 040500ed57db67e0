/*
 * Hands the ad SDK's initialization callback on to the activity, so that maybeLoadInterstitial
 * runs once the SDK reports it is ready.
 */
package app.ads;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.pellania.audioextractor.MainActivity;

/**
 * Once the interstitial SDK is ready, the first interstitial load starts.
 */
public final class AppLovinInitListener implements AppLovinSdk.SdkInitializationListener {
    public final MainActivity activity;

    public AppLovinInitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        // The configuration is not read here; all that matters is that initialization has
        // finished.
        activity.maybeLoadInterstitial();
    }
}
