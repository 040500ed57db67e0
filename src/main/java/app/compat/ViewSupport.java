/*
 * Groups View calls by the API level that added them; Api17 holds setLayoutDirection.
 */
package app.compat;

import android.view.View;

public final class ViewSupport {

    /** Calls that exist from API 17. */
    public static final class Api17 {
        public static void setLayoutDirection(View view, int layoutDirection) {
            view.setLayoutDirection(layoutDirection);
        }
    }
}
