/*
 * Handles a failed native ad load by destroying any native ad the activity still holds, clearing
 * the reference and resetting nativeAdLoading.
 */
package app.media;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.pellania.audioextractor.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class NativeAdLoadListener extends AdListener {
    public final MainActivity activity;
    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        Intrinsics.checkNotNullParameter(loadAdError, "p0");
        super.onAdFailedToLoad(loadAdError);
        NativeAd nativeAd = activity.nativeAd;
        if (nativeAd != null) {
            // Destroying the ad before dropping the reference releases its resources, rather than
            // only forgetting it.
            nativeAd.destroy();
        }
        activity.nativeAd = null;
        activity.nativeAdLoading = false;
    }

    public NativeAdLoadListener(MainActivity activity) {
        super();
        this.activity = activity;
    }
}
