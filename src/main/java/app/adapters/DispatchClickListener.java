/*
 * Runs one of four click actions, chosen by the type given at construction: row taps in the audio
 * list adapter (0), the buttons of the rename dialog (1), the video source buttons of the
 * choose-video screen (2), and, for any other value, dismissing the main screen's slider. Each
 * branch casts target to the class it expects, so a type paired with the wrong object throws
 * ClassCastException on the first click. Within a branch, the clicked view's id picks the action.
 */
package app.adapters;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.pellania.audioextractor.R;
import com.pellania.audioextractor.fragments.ChooseVideoFragment;
import com.pellania.audioextractor.fragments.MainFragment;

import databinding.RenameAudioDialogBinding;
import app.dialog.RenameAudioDialog;
import app.functions.BiCallback;
import app.functions.Callback;
import app.functions.ItemCallback;
import app.media.AudioFileUri;
import kotlin.jvm.functions.Function2;

/**
 * Click listener shared by several screens; {@code type} tells which kind of
 * object {@code target} is and which action to run.
 */
public final class DispatchClickListener implements View.OnClickListener {

    public final int type;

    public final Object target;

    public DispatchClickListener(Object origin, int type) {
        this.type = type;
        this.target = origin;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                MyAudiosAdapter adapter = (MyAudiosAdapter) target;
                // When no position is found for the clicked view, the click is ignored.
                Number pos = adapter.getPositionOrNull(adapter.findItemRoot(view));
                if (pos != null) {
                    int position = pos.intValue();
                    int viewId = view.getId();
                    // Only the row root and the show_more button act, and taps on any other view
                    // in the row do nothing.
                    if (viewId != R.id.root) {
                        if (viewId == R.id.show_more) {
                            // The show_more button reuses the long-click callback and passes the
                            // button view together with the row position.
                            BiCallback onItemLongClick = adapter.onItemLongClick;
                            if (onItemLongClick != null) {
                                onItemLongClick.accept(view, position);
                            }
                        }
                    } else {
                        AudioFileUri audioFileUri = (AudioFileUri) adapter.getCurrentList().get(position);
                        // In selection mode a tap toggles the audio's selected flag, tells the
                        // listener and redraws only that row.
                        if (adapter.selectionMode) {
                            audioFileUri.selected = !audioFileUri.selected;
                            Callback onSelectionChanged = adapter.onSelectionChanged;
                            if (onSelectionChanged != null) {
                                onSelectionChanged.invoke();
                            }
                            adapter.notifyItemChanged(position);
                        } else {
                            // Outside selection mode the audio entry is left unchanged, and only
                            // onItemClick hears about the tap.
                            ItemCallback onItemClick = adapter.onItemClick;
                            if (onItemClick != null) {
                                onItemClick.onItem(position);
                            }
                        }
                    }
                }
            }
            break;
            case 1: {
                RenameAudioDialog dialog = (RenameAudioDialog) target;
                if (view.getId() == R.id.rename_audio) {
                    // An empty name keeps the dialog open and puts an error on the input field
                    // instead of renaming.
                    boolean nameIsEmpty = dialog.name.length() == 0;
                    if (nameIsEmpty) {
                        RenameAudioDialogBinding viewBinding = dialog.binding;
                        viewBinding.inputName.setError(dialog.getString(R.string.empty_name));
                    } else {
                        // The dialog is dismissed first, and then onRenamed receives the name and
                        // extension fields held by the dialog.
                        dialog.dismiss();
                        Function2 onRenamed = dialog.onRenamed;
                        if (onRenamed != null) {
                            onRenamed.invoke(dialog.name, dialog.extension);
                        }
                    }
                } else {
                    // Any other view in the dialog closes it without calling onRenamed.
                    dialog.dismiss();
                }
            }
            break;
            case 2: {
                ChooseVideoFragment fragment = (ChooseVideoFragment) target;
                switch (view.getId()) {
                    case R.id.fab_google_photos:
                        // Asks the com.google.android.apps.photos package for one video through
                        // ACTION_PICK. Request code 4 is what the fragment's result handling
                        // receives for this pick.
                        Intent selectVideo = new Intent();
                        selectVideo.setAction(Intent.ACTION_PICK);
                        selectVideo.setType("video/*");
                        selectVideo.setPackage("com.google.android.apps.photos");
                        // EXTRA_ALLOW_MULTIPLE exists from API 18, so older devices send the pick
                        // without it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            selectVideo.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                        }
                        // startActivityForResult throws ActivityNotFoundException when no activity
                        // in that package handles the implicit pick.
                        try {
                            fragment.startActivityForResult(selectVideo, 4);
                        } catch (Exception e) {
                            // Retry with the explicit picker activity of Google Photos
                            try {
                                selectVideo.setComponent(new ComponentName("com.google.android.apps.photos",
                                        "com.google.android.apps.photos.picker.external.ExternalPickerActivity"));
                                fragment.startActivityForResult(selectVideo, 4);
                            } catch (Exception fallbackError) {
                                fallbackError.printStackTrace();
                                fragment.getHostActivity().showPickerError();
                            }
                        }
                        break;
                    case R.id.fab_open_saf:
                        // ACTION_OPEN_DOCUMENT needs API 19, so on older devices this button does
                        // nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent selectSaf = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            selectSaf.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                            // CATEGORY_OPENABLE limits the picker to documents that can be opened
                            // as a stream. Request code 3 keeps this result apart from the Photos
                            // pick.
                            selectSaf.addCategory(Intent.CATEGORY_OPENABLE);
                            selectSaf.setType("video/*");
                            try {
                                fragment.startActivityForResult(selectSaf, 3);
                            } catch (Exception e) {
                                e.printStackTrace();
                                fragment.getHostActivity().showPickerError();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            break;
            default: {
                MainFragment fragment = (MainFragment) target;
                // Every type other than 0, 1 or 2 lands here and passes the clicked view to the
                // fragment.
                fragment.dismissSliderView(view);
            }
        }
    }
}
