/*
 * Runs once the Google Mobile Ads SDK reports that initialization is done. Only when
 * AudioUtils.isUsaLocale returns true for the activity does it go on to start the AppLovin SDK,
 * with the result handed to an AppLovinInitListener bound to the same activity.
 */
package app.media;

import app.ads.AppLovinInitListener;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.pellania.audioextractor.MainActivity;

public final class AdsInitListener implements OnInitializationCompleteListener {
    public final MainActivity activity;

    public AdsInitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        MainActivity activity = this.activity;
        if (AudioUtils.INSTANCE.isUsaLocale(activity)) {
            // The mediation provider is set before initializeSdk is called, so it is already in
            // place when that initialization begins.
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinSdk.getInstance(activity).initializeSdk(new AppLovinInitListener(activity));
        }
    }
}
