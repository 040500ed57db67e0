/*
 * Handles a choice from the contextual toolbar shown for the selected song in the audio list. It
 * hides the menu, reads the selected song from the fragment's view model and branches on the
 * action id. Share passes the song to the activity. Rename and delete open dialogs whose action
 * objects do the work later. Any other id builds a details dialog. Those details come from the
 * file itself when the song has no media store id, and otherwise from the media store row queried
 * by that id.
 */
package app.audioextractor.handlers;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pellania.audioextractor.MainActivity;
import com.pellania.audioextractor.R;
import com.pellania.audioextractor.fragments.MyAudiosFragment;

import app.dialog.DetailsDialog;
import app.dialog.RenameAudioDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.media.DeleteSongAction;
import app.media.AudioFileUri;
import app.media.AudioUtils;
import app.media.MyAudiosViewModel;
import app.media.RenameSongAction;
import app.media.ToolbarAction;
import app.media.ViewUtilsKt;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class AudioMenuHandler extends Lambda implements Function1 {
    /**
     * Fragment whose activity, view model and dialogs every branch uses; it is set once in the
     * constructor.
     */
    public final MyAudiosFragment fragment;

    public AudioMenuHandler(MyAudiosFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object p1) {
        ToolbarAction it = (ToolbarAction) p1;
        // The menu is hidden before any branch runs, so it closes even when a dialog opens next.
        this.fragment.getMainActivity().hideContextualMenu();
        MyAudiosFragment audiosFragment = this.fragment;
        int actionId = it.id;
        MyAudiosViewModel vm = audiosFragment.viewModel;

        // Read once before the switch; every branch works on this same song.
        AudioFileUri song = vm.getSelectedAudio();
        switch (actionId) {
            case R.id.audio_menu_share:
                audiosFragment.getMainActivity().shareSong(song);
                break;

            case R.id.audio_menu_rename: {
                MainActivity activity = audiosFragment.getMainActivity();
                RenameAudioDialog dialog = new RenameAudioDialog();
                dialog.setCancelable(true);
                String currentTitle = song.title;
                // The rename dialog starts with the current title. RenameSongAction receives
                // the activity and the song for when the new name is confirmed.
                dialog.name = currentTitle;
                dialog.onRenamed = new RenameSongAction(activity, song);
                activity.showDialog(dialog, "AudioName");
                break;
            }

            case R.id.audio_menu_delete: {
                MainActivity activity = audiosFragment.getMainActivity();
                // The confirmation text embeds the song title. The delete runs only through
                // DeleteSongAction, after the user confirms.
                String message = activity.getString(R.string.delete_item_quest, song.title);
                ViewUtilsKt.showConfirmation(activity, message, new DeleteSongAction(activity, song));
                break;
            }

            // Any id not matched above lands here and shows the details dialog.
            default: {
                MainActivity activity = audiosFragment.getMainActivity();
                String title = "";
                String path;
                String dateAdded;
                String size;
                String duration;
                String artist;
                String mimeType;
                // A mediaId of -1 marks a song with no media store row. Its details come from the
                // file on disk, with a fixed artist placeholder and an assumed audio/mpeg type.
                if (song.mediaId == -1L) {
                    // File that is not in the media store: read what the file itself offers
                    File file = new File(song.filePath);
                    AudioUtils audioUtils = AudioUtils.INSTANCE;
                    title = audioUtils.getFileNameWithoutExtension(song.filePath);
                    path = song.filePath;
                    dateAdded = audioUtils.formatDateTime(file.lastModified());
                    size = activity.formatFileSize(file.length());
                    duration = activity.formatDuration(audioUtils.getAudioDurationMs(activity, file), song.filePath);
                    artist = "<unknown>";
                    mimeType = "audio/mpeg";
                } else {
                    // Projection of the columns read below. The content URI is the external or
                    // internal audio table, chosen by song.external.
                    String[] projection = new String[]{MainActivity.DISPLAY_NAME_COLUMN, "artist", "_data", "date_added", "_size", "mime_type", "duration"};
                    Uri uri;
                    if (song.external) {
                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                    }

                    // The numeric id is joined into the selection string, so no selection
                    // arguments are passed.
                    Cursor cursor = activity.getContentResolver().query(uri, projection, "_id=" + song.mediaId, null, null);
                    if (cursor != null) {
                        // Only the first matching row is read.
                        if (cursor.moveToFirst()) {
                            String displayName = cursor.getString(cursor.getColumnIndex(MainActivity.DISPLAY_NAME_COLUMN));
                            String newTitle;
                            if (displayName == null) {
                                newTitle = null;
                            } else {
                                // Strip the file extension
                                int dotIndex = displayName.lastIndexOf(".");
                                // Only the last dot counts: "song.v2.mp3" gives "song.v2", and a
                                // name with no dot is kept whole.
                                if (dotIndex != -1) {
                                    newTitle = displayName.substring(0, dotIndex);
                                } else {
                                    newTitle = displayName;
                                }
                            }

                            // A null display name becomes an empty title, so the dialog never gets
                            // null for it.
                            if (newTitle == null) {
                                newTitle = "";
                            }

                            artist = cursor.getString(cursor.getColumnIndex("artist"));
                            path = cursor.getString(cursor.getColumnIndex("_data"));
                            // date_added is in seconds, and multiplying by 1000 gives the
                            // milliseconds Calendar expects; for example, 90 becomes 90,000.
                            long dateTimestamp = cursor.getLong(cursor.getColumnIndex("date_added")) * 1000L;
                            // The pattern and US locale are fixed, so the day/month/year layout
                            // does not change with the device language.
                            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(dateTimestamp);
                            dateAdded = formatter.format(calendar.getTime());
                            mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
                            size = activity.formatFileSize(cursor.getLong(cursor.getColumnIndex("_size")));
                            duration = activity.formatDuration(cursor.getLong(cursor.getColumnIndex("duration")), path);
                            title = newTitle;
                        } else {
                            title = "";
                            path = "";
                            dateAdded = "";
                            size = "";
                            mimeType = "";
                            duration = "";
                            artist = "";
                        }

                        // Closed after the values are copied out, whether or not a row was found.
                        cursor.close();
                    } else {
                        path = "";
                        dateAdded = "";
                        size = "";
                        mimeType = "";
                        duration = "";
                        artist = "";
                    }
                }

                // Every field is copied onto the dialog before it is shown through the activity's
                // fragment manager under the tag "AudioDetails".
                DetailsDialog detailsDialog = new DetailsDialog();
                detailsDialog.title = title;
                detailsDialog.artist = artist;
                detailsDialog.path = path;
                detailsDialog.dateAdded = dateAdded;
                detailsDialog.size = size;
                detailsDialog.mimeType = mimeType;
                detailsDialog.duration = duration;
                detailsDialog.show(activity.getSupportFragmentManager(), "AudioDetails");
                break;
            }
        }

        return Unit.INSTANCE;
    }
}
