/*
 * Guards that throw an unchecked exception, with no message, when the condition is false: one for
 * arguments, one for state.
 */
package app.util;

public final class Conditions {

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
