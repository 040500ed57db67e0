/*
 * Keeps app-wide flags as static fields that every instance shares, and a per-instance counter
 * LiveData.
 */
package app.media;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.Intrinsics;

public final class AppViewModel extends AndroidViewModel {
    public static boolean initialized;
    /** Whether the drawer's swipe gesture is locked, kept in the "stk_lsw" preference. */
    public static boolean swipeLocked;
    public final MutableLiveData<Integer> counter;

    public AppViewModel(Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
        // Starting the counter at 0 gives observers a value at once instead of null.
        this.counter = new MutableLiveData<>(0);
    }
}
