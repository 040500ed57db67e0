/*
 * A MediaPlayer error callback that shows a long toast with a generic message, placed at the top
 * and pushed down by the dp64 dimension.
 */
package app.dialog;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.widget.Toast;

import com.pellania.audioextractor.R;

/**
 * Shows an error toast near the top of the screen when playback fails.
 */
public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final CustomPlayerDialog dialog;

    public PlaybackErrorListener(CustomPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Context context = dialog.requireActivity();
        Toast toast = Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, context.getResources().getDimensionPixelOffset(R.dimen.dp64));
        toast.show();
        // Returning false marks the error unhandled, so MediaPlayer then calls the completion
        // listener.
        return false;
    }
}
