/*
 * Reads the elevation-overlay theme values once at construction into final fields: an enabled
 * flag, three colors and the display density.
 */
package app.theme;

import android.content.Context;
import android.util.TypedValue;

import com.pellania.audioextractor.R;

import app.attrs.ThemeAttrs;

import app.color.ColorAttrs;

/**
 * Elevation overlay settings read from the current theme.
 */
public final class ElevationOverlayConfig {

    /**
     * Math.round of about 5.1 gives 5.
     */
    public static final int DEFAULT_ELEVATION_DP = (int) Math.round(5.1000000000000005);

    /** Whether the overlay is enabled. */
    public final boolean overlayEnabled;

    /** The color of the overlay. */
    public final int overlayColor;

    /** The accent color. */
    public final int accentColor;

    /** The surface color. */
    public final int surfaceColor;

    /** The display density. */
    public final float density;

    public ElevationOverlayConfig(Context context) {
        TypedValue enabledAttr =
                ThemeAttrs.resolveAttribute(
                        context, R.attr.elevationOverlayEnabled);
        // True only when the attribute resolves, is boolean-typed and has nonzero data; a missing
        // or integer-typed attribute yields false.
        boolean overlayEnabled =
                enabledAttr != null
                        && enabledAttr.type == TypedValue.TYPE_INT_BOOLEAN
                        && enabledAttr.data != 0;

        int overlayColor =
                ColorAttrs.getColor(context, R.attr.elevationOverlayColor, 0);
        int accentColor =
                ColorAttrs.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        int surfaceColor = ColorAttrs.getColor(context, R.attr.colorSurface, 0);
        // Pixels per dp, for example 2.0, where 5 dp spans 10 pixels.
        float density = context.getResources().getDisplayMetrics().density;

        this.overlayEnabled = overlayEnabled;
        this.overlayColor = overlayColor;
        this.accentColor = accentColor;
        this.surfaceColor = surfaceColor;
        this.density = density;
    }
}
