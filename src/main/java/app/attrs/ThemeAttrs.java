package app.attrs;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads attributes of a context's theme.
 */
public final class ThemeAttrs {

    private ThemeAttrs() {
    }

    /**
     * The attribute's value in the theme, references resolved, or null if the theme lacks it.
     */
    public static TypedValue resolveAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value : null;
    }
}
