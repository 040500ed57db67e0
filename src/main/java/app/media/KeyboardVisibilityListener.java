/*
 * After each layout pass, updates the activity's isKeyboardOpen flag by comparing the screen
 * height with the height of the window's visible frame.
 */
package app.media;

import android.graphics.Point;
import android.view.View;
import android.view.ViewTreeObserver;

import com.pellania.audioextractor.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final MainActivity activity;
    @Override
    public final void onGlobalLayout() {
        MainActivity activity = this.activity;
        View view = activity.drawer;
        // drawer and screenSize are late-initialized properties of the activity, and reading
        // either one before it is set throws.
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawer");
            throw null;
        }
        view.getWindowVisibleDisplayFrame(activity.tempRect);
        Point point = activity.screenSize;
        if (point == null) {
            Intrinsics.throwUninitializedPropertyAccessException("screenSize");
            throw null;
        }
        // Example: a 2000-pixel screen and a 1200-pixel visible frame differ by 800, which is
        // above 256, so the keyboard counts as open. A gap of 256 or less counts as closed.
        activity.isKeyboardOpen = point.y - activity.tempRect.height() > 256;
    }

    public KeyboardVisibilityListener(MainActivity activity) {
        this.activity = activity;
    }
}
