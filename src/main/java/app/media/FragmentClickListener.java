/*
 * One click listener whose integer kind selects one of three handlers for the captured target.
 * Kind 0 runs a captured Kotlin Function0. Kind 1 builds and shows a contextual toolbar menu for a
 * MainFragment's voice track. Any other kind dispatches a VideoLoadedFragment's buttons by view
 * id. Each branch casts the target without a check, so its runtime type must match the kind.
 */
package app.media;

import android.view.View;
import android.widget.ScrollView;

import tracks.SoundTrack;
import app.audioextractor.handlers.ForeignVideoPathHandler;
import app.audioextractor.handlers.NavigationItemSelectedHandler;
import databinding.FrMainBinding;
import com.pellania.audioextractor.MainActivity;
import com.pellania.audioextractor.R;
import com.pellania.audioextractor.fragments.MainFragment;
import com.pellania.audioextractor.fragments.VideoLoadedFragment;

import java.util.ArrayList;

import kotlin.Triple;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class FragmentClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * The argument order is target, then kind. A mismatched pair only shows up as a
     * ClassCastException when a click arrives.
     */
    public FragmentClickListener(Object o, int i) {
        kind = i;
        target = o;
    }

    // kind selects which captured target handles the click
    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                Function0 action = (Function0) target;
                action.invoke();
                break;
            case 1: {
                MainFragment fragment = (MainFragment) target;
                Intrinsics.checkNotNullExpressionValue(v, "it");
                fragment.getMainActivity().closeSearchIfOpen();
                fragment.getMainActivity().setupContextualMenu();

                FrMainBinding binding = fragment.binding;
                // Throws if the fragment's binding is null at click time.
                Intrinsics.checkNotNull(binding);
                int hasFilters = 0;
                SoundTrack soundTrack = binding.voiceTrackLayout.getSoundTrack();
                Intrinsics.checkNotNull(soundTrack);

                // hasFilters becomes 1 when the track has at least one filter. For example, two
                // filters give a size of 2 and hasFilters 1, which adds the clear-filters entry
                // below.
                int filterSize = soundTrack.filters.size();
                if (filterSize > 0) {
                    hasFilters = 1;
                }


                // Trim, fade in and fade out are always offered. Clear filters is appended fourth
                // only when filters exist, so the list holds 3 or 4 items.
                ArrayList<ToolbarAction> actions = new ArrayList<>();
                actions.add(new ToolbarAction(R.id.action_show_voice_markers, R.drawable.ic_trim_24dp, R.string.trim));
                actions.add(new ToolbarAction(R.id.fil_fade_in, R.drawable.ic_fade_in_24dp, R.string.fade_in));
                actions.add(new ToolbarAction(R.id.fil_fade_out, R.drawable.ic_fade_out_24dp, R.string.fade_out));
                if (hasFilters != 0) {
                    actions.add(new ToolbarAction(R.id.nav_clear_voice_filters, R.drawable.ic_clean_24dp, R.string.clear_filters));
                }

                fragment.getMainActivity().setContextualMenuItems(actions);
                MainActivity activity = fragment.getMainActivity();
                FrMainBinding binding1 = fragment.binding;
                Intrinsics.checkNotNull(binding1);
                ScrollView scrollView = binding1.mainLayout;
                Intrinsics.checkNotNullExpressionValue(scrollView, "binding.mainLayout");
                // computeMenuPosition gets the scroll view, the clicked view and the item count (3
                // or 4). The three numbers in its Triple are unboxed in order for
                // showContextualMenu.
                Triple location = activity.computeMenuPosition(scrollView, v, actions.size());
                fragment.getMainActivity().showContextualMenu(((Number) location.getFirst()).intValue(), ((Number) location.getSecond()).intValue(), ((Number) location.getThird()).intValue());
                // The selection handler is installed after the menu is shown and is bound to this
                // fragment, so choices from the menu are routed back to it.
                fragment.getMainActivity().contextMenuListener = new NavigationItemSelectedHandler(fragment);
                break;
            }
            default:
                VideoLoadedFragment videoLoadedFragment = (VideoLoadedFragment) target;
                Intrinsics.checkNotNullParameter(v, "v");
                // Clicks on views with any other id are ignored.
                switch (v.getId()) {
                    // Hands the current video's media URI to processUri, with a path handler bound
                    // to this fragment. Throws if the activity has no current video.
                    case R.id.but_edit_audio: {
                        MainActivity activity = videoLoadedFragment.getMainActivity();
                        VideoItem video = videoLoadedFragment.getMainActivity().currentVideo;
                        Intrinsics.checkNotNull(video);
                        activity.processUri(video.getMediaUri(), new ForeignVideoPathHandler(videoLoadedFragment));
                        break;
                    }
                    case R.id.but_extract_audio:
                        videoLoadedFragment.showNameDialog();
                        break;
                    // Opens the player for the current video and throws under the same rule if
                    // none is set.
                    case R.id.video_thumbnail_fg: {
                        MainActivity activity = videoLoadedFragment.getMainActivity();
                        VideoItem video = videoLoadedFragment.getMainActivity().currentVideo;
                        Intrinsics.checkNotNull(video);
                        activity.showVideoPlayer(video);
                        break;
                    }
                }
                break;
        }
    }
}
