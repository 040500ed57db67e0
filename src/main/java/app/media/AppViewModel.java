package app.media;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class AppViewModel extends AndroidViewModel {
    public static boolean initialized;
    public final androidx.lifecycle.x_2<Integer> counter;

    public AppViewModel(Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
        // The counter starts at 0 for each new instance, while the static initialized flag
        // outlives instances.
        this.counter = new androidx.lifecycle.x_2<>(0);
    }
}
