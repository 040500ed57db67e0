package state;

/**
 * Codec of the audio created last, restored from the "cat" preference when the app reopens on it.
 */
public final class CategoryHolder {
    public static String category = "";

    private CategoryHolder() {
    }
}
