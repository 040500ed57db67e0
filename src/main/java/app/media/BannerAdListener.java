/*
 * Listens for the banner ad's result and asks the activity to try loading its native ad whether
 * the banner loads or fails, so the native ad attempt always follows the banner's outcome.
 */
package app.media;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.pellania.audioextractor.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class BannerAdListener extends AdListener {
    public final MainActivity activity;
    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        // Throws before the native ad step if the SDK passes a null error.
        Intrinsics.checkNotNullParameter(loadAdError, "p0");
        super.onAdFailedToLoad(loadAdError);
        activity.maybeLoadNativeAd();
    }

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
        activity.maybeLoadNativeAd();
    }

    public BannerAdListener(MainActivity activity) {
        super();
        this.activity = activity;
    }
}
