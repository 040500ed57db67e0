package app.functions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A Kotlin () -> Unit callback, as the Java files hold it; they call invoke().
 */
public interface Callback extends Function0<Unit> {
}
