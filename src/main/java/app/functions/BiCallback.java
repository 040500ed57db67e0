package app.functions;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A Kotlin (A, B) -> Unit callback, as the Java files hold it; accept runs invoke.
 */
public interface BiCallback<A, B> extends Function2<A, B, Unit> {

    default void accept(A first, B second) {
        invoke(first, second);
    }
}
