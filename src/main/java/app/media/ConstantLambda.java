package app.media;

import com.pellania.audioextractor.MainActivity;

import kotlin.Function;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

/**
 * b() always returns false. Equality and hash go by the shared FalseSupplier delegate, so any two
 * such adapters compare equal.
 */
public final class ConstantLambda implements l1.b_2.a_2, FunctionAdapter {
    @Override
    public final Function<?> getFunctionDelegate() {
        return MainActivity.FalseSupplier.INSTANCE;
    }

    @Override
    public final boolean equals(Object obj) {
        if ((obj instanceof l1.b_2.a_2) && (obj instanceof FunctionAdapter)) {
            return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }

    @Override
    public final boolean b() {
        return Boolean.FALSE;
    }
}
