/*
 * Holds the views of the custom player dialog: a title, a play/pause button, a seek bar, labels
 * for the current and total time, and the root layout. All fields are final and set only in the
 * constructor, so one binding instance stays tied to one inflated layout.
 */
package app.binding;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * View binding of diag_custom_player, filled by CustomPlayerDialog.
 */
public final class CustomPlayerBinding {
    public final LinearLayout mainLayout;
    public final TextView currentTimeView;
    public final ImageButton playPauseButton;
    public final SeekBar slider;
    public final TextView titleView;
    public final TextView totalTimeView;

    public CustomPlayerBinding(LinearLayout mainLayout, TextView currentTimeView, ImageButton playPauseButton,
                               SeekBar slider, TextView titleView, TextView totalTimeView) {
        this.mainLayout = mainLayout;
        this.currentTimeView = currentTimeView;
        this.playPauseButton = playPauseButton;
        this.slider = slider;
        this.titleView = titleView;
        this.totalTimeView = totalTimeView;
    }
}
