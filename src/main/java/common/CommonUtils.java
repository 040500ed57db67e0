package common;

/**
 * The same helpers under the name some files import; they are app.util.CommonUtils's.
 */
public final class CommonUtils extends app.util.CommonUtils {
}
