package app.color;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import app.attrs.ThemeAttrs;

/**
 * Reads colours from a context's theme.
 */
public final class ColorAttrs {

    private ColorAttrs() {
    }

    /**
     * The colour the theme gives the attribute, or defaultColor if the theme lacks it. A colour
     * resource is looked up; a literal colour is taken as it is.
     */
    public static int getColor(Context context, int attr, int defaultColor) {
        TypedValue value = ThemeAttrs.resolveAttribute(context, attr);
        if (value == null) return defaultColor;
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }
}
