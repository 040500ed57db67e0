package app.math;

/**
 * The same rounding under the name some files import; it is MathUtils's.
 */
public final class Rounding extends MathUtils {
}
