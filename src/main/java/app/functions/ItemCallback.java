package app.functions;

import kotlin.jvm.functions.Function1;

/**
 * A Kotlin (P) -> R callback, as the Java files hold it; onItem runs invoke.
 */
public interface ItemCallback<P, R> extends Function1<P, R> {

    default R onItem(P item) {
        return invoke(item);
    }
}
