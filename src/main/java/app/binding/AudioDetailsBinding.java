/*
 * Holds the views of the audio details dialog as final fields. There is one text view per detail
 * (title, artist, date added, path, duration, MIME type and size), plus the artist container and
 * the root layout. It only keeps the references passed to its constructor and does no view lookup
 * of its own.
 */
package app.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View binding of diag_audio_details, filled by DetailsDialog.
 */
public final class AudioDetailsBinding {
    /**
     * A LinearLayout, kept apart from the detailArtist TextView.
     */
    public final LinearLayout artistContainer;
    public final TextView detailArtist;
    public final TextView detailDateAdded;
    public final TextView detailPath;
    public final TextView detailTitle;
    public final TextView detailsDuration;
    public final TextView detailsMime;
    public final TextView detailsSize;
    public final LinearLayout mainLayout;

    /**
     * Each argument is stored as given, with no null check, so the caller must pass views that
     * were already found.
     */
    public AudioDetailsBinding(LinearLayout artistContainer, TextView detailArtist, TextView detailDateAdded,
                               TextView detailPath, TextView detailTitle, TextView detailsDuration,
                               TextView detailsMime, TextView detailsSize, LinearLayout mainLayout) {
        this.artistContainer = artistContainer;
        this.detailArtist = detailArtist;
        this.detailDateAdded = detailDateAdded;
        this.detailPath = detailPath;
        this.detailTitle = detailTitle;
        this.detailsDuration = detailsDuration;
        this.detailsMime = detailsMime;
        this.detailsSize = detailsSize;
        this.mainLayout = mainLayout;
    }
}
