package text;

/**
 * Text checks the screens share.
 */
public final class TextHelper {
    private TextHelper() {
    }

    public static boolean endsWith(String text, String suffix) {
        return text != null && text.endsWith(suffix);
    }
}
