package app.checks;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kotlin's null checks under the names the Java files use.
 */
public final class NullChecks {

    public static void checkParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkNotNull(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void checkExpression(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
