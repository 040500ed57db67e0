/*
 * Shows preset text about one audio file in a dialog. Callers fill the string fields before the
 * view is created; onCreateView gathers eight required child views into binding, and onViewCreated
 * copies the fields into them unchanged. The artist row is hidden when there is no usable artist,
 * and binding is cleared again when the view is destroyed.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellania.audioextractor.R;

import app.binding.AudioDetailsBinding;
import app.media.ViewUtilsKt;
import app.ui.BaseDialogFragment;
import app.util.CommonUtils;

/**
 * The details popup with more info about an audio file.
 */
public final class DetailsDialog extends BaseDialogFragment {

    /* Values to show. */
    public String title;
    public String artist;
    public String path;
    /**
     * These values are displayed as given with no formatting here, so callers must pass ready-made
     * text such as a formatted date or size.
     */
    public String dateAdded;
    public String size;
    public String mimeType;
    public String duration;

    /**
     * Set in onCreateView and cleared in onDestroyView; onViewCreated dereferences it and relies
     * on that order.
     */
    public AudioDetailsBinding binding;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diag_audio_details, container, false);
        // Tracks which required view is being looked up, for the error message.
        int missingId = R.id.artist_container;
        LinearLayout artistContainer = (LinearLayout) CommonUtils.findChildViewById(view, R.id.artist_container);
        if (artistContainer != null) {
            missingId = R.id.detail_artist;
            TextView detailArtist = (TextView) CommonUtils.findChildViewById(view, R.id.detail_artist);
            if (detailArtist != null) {
                missingId = R.id.detail_date_added;
                TextView detailDateAdded = (TextView) CommonUtils.findChildViewById(view, R.id.detail_date_added);
                if (detailDateAdded != null) {
                    missingId = R.id.detail_path;
                    TextView detailPath = (TextView) CommonUtils.findChildViewById(view, R.id.detail_path);
                    if (detailPath != null) {
                        missingId = R.id.detail_title;
                        TextView detailTitle = (TextView) CommonUtils.findChildViewById(view, R.id.detail_title);
                        if (detailTitle != null) {
                            missingId = R.id.details_duration;
                            TextView detailsDuration = (TextView) CommonUtils.findChildViewById(view, R.id.details_duration);
                            if (detailsDuration != null) {
                                missingId = R.id.details_mime;
                                TextView detailsMime = (TextView) CommonUtils.findChildViewById(view, R.id.details_mime);
                                if (detailsMime != null) {
                                    missingId = R.id.details_size;
                                    TextView detailsSize = (TextView) CommonUtils.findChildViewById(view, R.id.details_size);
                                    if (detailsSize != null) {
                                        // The layout root must be a LinearLayout; it is cast only
                                        // after all eight lookups succeed.
                                        LinearLayout mainLayout = (LinearLayout) view;
                                        this.binding = new AudioDetailsBinding(
                                                artistContainer, detailArtist, detailDateAdded, detailPath,
                                                detailTitle, detailsDuration, detailsMime, detailsSize, mainLayout);
                                        return mainLayout;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // missingId names the first lookup that failed; a missing duration view, for instance,
        // reports details_duration.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the fragment holds no views after its view is destroyed.
        this.binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.detailTitle.setText(title);
        // The null check comes first so isEmpty and equals never run on null; the literal
        // <unknown> counts as no artist, as does an empty string.
        if (artist == null || artist.isEmpty() || artist.equals("<unknown>")) {
            ViewUtilsKt.hideView(binding.artistContainer);
        } else {
            // Both branches set visibility, so the row's state depends only on the current artist.
            ViewUtilsKt.showView(binding.artistContainer);
            binding.detailArtist.setText(artist);
        }
        binding.detailPath.setText(path);
        binding.detailDateAdded.setText(dateAdded);
        binding.detailsSize.setText(size);
        binding.detailsMime.setText(mimeType);
        binding.detailsDuration.setText(duration);
    }
}
