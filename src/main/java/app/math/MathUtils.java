package app.math;

import kotlin.math.MathKt;

public class MathUtils {

    /** Rounds half up to the nearest int, as Kotlin's roundToInt does. */
    public static int roundToInt(float value) {
        return MathKt.roundToInt(value);
    }
}
