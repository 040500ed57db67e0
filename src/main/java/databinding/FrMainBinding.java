/*
 * Gives the editor screen's code typed access to the fr_main views: the player controls, the voice
 * track layout, and the main and filter button panels. inflate is the only way to build it, since
 * the constructor is private. It inflates without attaching, adds the root to the parent on
 * request, then the constructor resolves every field from that root at once. getRoot and
 * mainLayout return the same ScrollView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pellania.audioextractor.R;
import com.pellania.audioextractor.myviews.SoundTrackLayout;

/**
 * View binding of fr_main, the editor screen.
 */
public final class FrMainBinding {
    public final ScrollView mainLayout;
    public final ConstraintLayout content;
    public final ImageView voiceBgImage;
    public final SoundTrackLayout voiceTrackLayout;
    public final LinearLayout playerMenu;
    public final ImageButton playerPlay;
    public final TextView playerCurrTime;
    public final SeekBar playerSlider;
    public final TextView playerTotalTime;
    public final LinearLayout mainButtonsPanel;
    public final ImageButton qmEditVoice;
    public final Button qmPercentageVolume;
    public final ImageButton qmVoiceOptions;
    public final LinearLayout filterButtonsPanel;
    public final ImageButton filMoveStartMarker;
    public final ImageButton filMoveEndMarker;
    public final ImageButton filPlaySelection;
    public final ImageButton filFadeIn;
    public final ImageButton filFadeOut;
    public final ImageButton fabExport;

    /**
     * Each lookup uses findViewById with no missing-view check, so a field is null when the layout
     * has no view with that ID. A view of another class throws ClassCastException at its own
     * assignment.
     */
    private FrMainBinding(ScrollView root) {
        mainLayout = root;
        content = root.findViewById(R.id.content);
        voiceBgImage = root.findViewById(R.id.voice_bg_image);
        voiceTrackLayout = root.findViewById(R.id.voice_track_layout);
        playerMenu = root.findViewById(R.id.player_menu);
        playerPlay = root.findViewById(R.id.player_play);
        playerCurrTime = root.findViewById(R.id.player_curr_time);
        playerSlider = root.findViewById(R.id.player_slider);
        playerTotalTime = root.findViewById(R.id.player_total_time);
        mainButtonsPanel = root.findViewById(R.id.main_buttons_panel);
        qmEditVoice = root.findViewById(R.id.qm_edit_voice);
        qmPercentageVolume = root.findViewById(R.id.qm_percentage_volume);
        qmVoiceOptions = root.findViewById(R.id.qm_voice_options);
        filterButtonsPanel = root.findViewById(R.id.filter_buttons_panel);
        filMoveStartMarker = root.findViewById(R.id.fil_move_start_marker);
        filMoveEndMarker = root.findViewById(R.id.fil_move_end_marker);
        filPlaySelection = root.findViewById(R.id.fil_play_selection);
        filFadeIn = root.findViewById(R.id.fil_fade_in);
        filFadeOut = root.findViewById(R.id.fil_fade_out);
        fabExport = root.findViewById(R.id.fab_export);
    }

    public View getRoot() {
        return mainLayout;
    }

    public static FrMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with false returns the layout's own root, which the cast below needs;
        // attachToParent true then requires a non-null parent.
        View root = inflater.inflate(R.layout.fr_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The layout root must be a ScrollView or this cast throws.
        return new FrMainBinding((ScrollView) root);
    }
}
