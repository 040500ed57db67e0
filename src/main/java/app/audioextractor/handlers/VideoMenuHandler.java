/*
 * Handles a choice from the contextual toolbar on the video list. It hides the menu, then takes
 * the video at lastSelectedPosition from the view model's list and branches on the action id. Play
 * opens the video in another app. Extract sets the activity's extractRequested flag and loads the
 * video into the fragment. Any other id shares the video through a chooser.
 */
package app.audioextractor.handlers;

import android.content.Intent;
import android.net.Uri;

import com.pellania.audioextractor.R;
import com.pellania.audioextractor.fragments.ChooseVideoFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.media.ToolbarAction;
import app.media.VideoItem;
import app.media.VideoListViewModel;

import java.util.ArrayList;

public final class VideoMenuHandler extends Lambda<Unit> implements Function1<ToolbarAction, Unit> {
    public final ChooseVideoFragment fragment;

    public final Unit invoke(ToolbarAction p) {
        ToolbarAction action = p;
        this.fragment.getMainActivity().hideContextualMenu();

        ChooseVideoFragment videoFragment = this.fragment;
        int id = action.id;
        VideoListViewModel vm = videoFragment.viewModel;

        // The LiveData value is read directly, and lastSelectedPosition must be a valid index into
        // it.
        ArrayList videos = (ArrayList) vm.getVideos().getValue();
        Object selected = videos.get(videoFragment.lastSelectedPosition);
        VideoItem item = (VideoItem) selected;
        Uri uri;
        switch (id) {
            default:
                uri = item.resolveUri(videoFragment.getMainActivity());
                Intent send = new Intent(Intent.ACTION_SEND);
                send.putExtra(Intent.EXTRA_STREAM, uri);
                send.setType("video/*");
                Intent chooser = Intent.createChooser(send, videoFragment.getMainActivity().getString(R.string.share_with));
                videoFragment.getMainActivity().startActivity(chooser);
                break;
            case R.id.audio_menu_play:
                videoFragment.getMainActivity().openVideoExternally(item);
                break;
            case R.id.audio_menu_extract:
                // The flag is set before setLoadedVideo, so it is already in place when the video
                // loads.
                videoFragment.getMainActivity().extractRequested = true;
                videoFragment.setLoadedVideo(item);
                break;
        }

        return Unit.INSTANCE;
    }

    public VideoMenuHandler(ChooseVideoFragment fragment) {
        super(1);
        this.fragment = fragment;
    }
}
