/*
 * A focusable image view that turns touches into marker callbacks through the single
 * MarkerListener given to setListener. A press reports its screen x position, each move reports
 * the view and its new x, and lifting the finger reports a release.
 */
package com.pellania.audioextractor.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import kotlin.jvm.internal.Intrinsics;

public final class MarkerView extends AppCompatImageView {
    public MarkerListener listener;

    public MarkerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        setFocusable(true);
        this.listener = null;
    }

    /**
     * Reads the layout params' width, which may be the negative MATCH_PARENT or WRAP_CONTENT
     * constant rather than pixels. Throws NullPointerException while the view has no layout
     * params.
     */
    public final int getParamWidth() {
        return getLayoutParams().width;
    }

    /**
     * Returns true for every event, which keeps the gesture's later move and up events coming to
     * this view. A listener must be set before the first down, move or up event, or checkNotNull
     * throws NullPointerException. getRawX gives screen coordinates, not coordinates relative to
     * the view.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "event");
        int action = motionEvent.getAction();
        // Actions other than down, up and move are
        // consumed without a callback.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    MarkerListener markerListener = this.listener;
                    Intrinsics.checkNotNull(markerListener);
                    markerListener.onDrag(this, motionEvent.getRawX());
                }
            } else {
                MarkerListener markerListener = this.listener;
                Intrinsics.checkNotNull(markerListener);
                markerListener.onRelease();
            }
        } else {
            requestFocus();
            MarkerListener markerListener = this.listener;
            Intrinsics.checkNotNull(markerListener);
            markerListener.onPress(motionEvent.getRawX());
        }
        return true;
    }

    public final void setListener(MarkerListener markerListener) {
        this.listener = markerListener;
    }

    public interface MarkerListener {
        void onDrag(MarkerView markerView, float x);

        void onPress(float x);

        void onRelease();
    }
}
