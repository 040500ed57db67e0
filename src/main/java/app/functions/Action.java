package app.functions;

import kotlin.jvm.functions.Function0;

/**
 * A Kotlin function of no argument, as the Java files hold it.
 */
public interface Action<R> extends Function0<R> {
}
