/*
 * Acts as a splash screen keep-on-screen condition that always answers false, so the splash screen
 * is never held open by it. It also acts as a Kotlin FunctionAdapter whose delegate is
 * FalseSupplier.INSTANCE, and its equality and hashing follow that delegate.
 */
package app.media;

import androidx.core.splashscreen.SplashScreen;
import com.pellania.audioextractor.FalseSupplier;

import kotlin.Function;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

public final class ConstantLambda implements SplashScreen.KeepOnScreenCondition, FunctionAdapter {
    @Override
    public final Function<?> getFunctionDelegate() {
        return FalseSupplier.INSTANCE;
    }

    @Override
    public final boolean equals(Object obj) {
        // An object must implement both interfaces to be equal; one that has only one of them
        // never is.
        if ((obj instanceof SplashScreen.KeepOnScreenCondition) && (obj instanceof FunctionAdapter)) {
            return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }

    @Override
    public final boolean shouldKeepOnScreen() {
        return Boolean.FALSE;
    }
}
