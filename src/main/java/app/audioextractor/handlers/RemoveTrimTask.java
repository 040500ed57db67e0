/*
 * Removes one filter from a track layout and, when the track has a fade lying away from its edge,
 * removes that fade too. It deletes the filter, updates trims and duration, then finds the first
 * fade-in and fade-out, converts their bounds to waveform pixels and picks at most one fade to
 * drop. It ends by pushing one undo entry, a single FilterUndoTask or a CompositeUndoTask of two,
 * and refreshing the undo and redo controls.
 */
package app.audioextractor.handlers;

import com.pellania.audioextractor.MainActivity;
import com.pellania.audioextractor.audio.WaveformView;
import com.pellania.audioextractor.fragments.MainFragment;
import com.pellania.audioextractor.myviews.SoundTrackLayout;

import undo.CompositeUndoTask;
import undo.FilterUndoTask;
import undo.UndoTask;
import java.util.ArrayList;
import java.util.Iterator;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import tracks.Envelope;
import tracks.SoundTrack;
import filters.Filter;
import filters.FadeInFilter;
import filters.FadeOutFilter;

public final class RemoveTrimTask extends Lambda<Unit> implements Function0<Unit> {
    public final MainFragment fragment;
    public final SoundTrackLayout layout;
    public final Filter filter;

    public RemoveTrimTask(SoundTrackLayout soundTrackLayout, Filter filter, MainFragment mainFragment) {
        super(0);
        this.layout = soundTrackLayout;
        this.filter = filter;
        this.fragment = mainFragment;
    }

    @Override
    public final Unit invoke() {
        ArrayList arrayList;
        FilterUndoTask filterUndoTask;
        UndoTask undoTask;
        // The filter is deleted and trims recomputed before the fades are looked up, so the lookup
        // sees the track without it.
        this.layout.deleteFilter(this.filter, true);
        MainFragment mainFragment = this.fragment;
        SoundTrack soundTrack = this.layout.getSoundTrack();
        Intrinsics.checkNotNull(soundTrack);
        mainFragment.updateTrimsAndDuration(soundTrack);
        SoundTrack soundTrack2 = this.layout.getSoundTrack();
        Intrinsics.checkNotNull(soundTrack2);
        Object obj = null;
        // Linear search for the first FadeInFilter in allFilters; obj ends as null when the track
        // has none.
        Iterator<Filter> it = soundTrack2.allFilters.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            Object next = it.next();
            if (next instanceof FadeInFilter) {
                obj = next;
                break;
            }
        }
        Filter fadeIn = (Filter) obj;
        SoundTrack soundTrack3 = this.layout.getSoundTrack();
        Intrinsics.checkNotNull(soundTrack3);
        // Same search for the first FadeOutFilter; the fade-in result is already saved in fadeIn,
        // so obj can be reused.
        Iterator<Filter> it2 = soundTrack3.allFilters.iterator();
        while (true) {
            if (!it2.hasNext()) {
                obj = null;
                break;
            }
            Object next2 = it2.next();
            if (next2 instanceof FadeOutFilter) {
                obj = next2;
                break;
            }
        }
        Filter fadeOut = (Filter) obj;
        WaveformView waveform = this.layout.getWaveform();
        Envelope envelope = soundTrack3.envelope;
        Intrinsics.checkNotNull(envelope);
        int envelopePixel = waveform.sampleToPixel(envelope.sample);
        // A missing fade-in is measured from sample 0.
        int fadeInPixel = this.layout.getWaveform().sampleToPixel(fadeIn != null ? fadeIn.start : 0);
        int fadeOutPixel = this.layout.getWaveform().sampleToPixel(fadeOut != null ? fadeOut.end : envelopePixel);
        obj = null;
        // Fade-in takes priority over fade-out. With envelopePixel 400: a fade-in at pixel 5 is
        // chosen since 5 > 2; a fade-in at pixel 1 with a fade-out at 397 picks the fade-out since
        // 397 < 398; a fade-out at 399 picks neither, leaving fade null.
        if (fadeInPixel > 2) {
            obj = fadeIn;
        } else if (fadeOutPixel < envelopePixel - 2) {
            obj = fadeOut;
        }
        Filter fade = (Filter) obj;
        if (fade != null) {
            // The chosen fade is removed from the track's filters list, then segments, envelope
            // path and playback state are refreshed.
            soundTrack3.filters.remove(fade);
            soundTrack3.refreshSegments();
            this.layout.updateEnvelopePath();
            this.layout.refreshPlaybackState();
        }
        if (fade != null) {
            // Two entries in fixed order: index 0 wraps the removed filter, index 1 the removed
            // fade.
            arrayList = new ArrayList(2);
            for (int i = 0; i < 2; i++) {
                if (i == 0) {
                    MainActivity mainActivity = this.fragment.getMainActivity();
                    SoundTrack soundTrack4 = this.layout.getSoundTrack();
                    Intrinsics.checkNotNull(soundTrack4);
                    filterUndoTask = new FilterUndoTask(mainActivity, this.filter, 0);
                } else {
                    MainActivity mainActivity2 = this.fragment.getMainActivity();
                    SoundTrack soundTrack5 = this.layout.getSoundTrack();
                    Intrinsics.checkNotNull(soundTrack5);
                    filterUndoTask = new FilterUndoTask(mainActivity2, fade, 0);
                }
                arrayList.add(filterUndoTask);
            }
            Intrinsics.checkNotNull(this.layout.getSoundTrack());
            undoTask = new CompositeUndoTask(arrayList, 0);
        } else {
            MainActivity mainActivity3 = this.fragment.getMainActivity();
            SoundTrack soundTrack6 = this.layout.getSoundTrack();
            Intrinsics.checkNotNull(soundTrack6);
            undoTask = new FilterUndoTask(mainActivity3, this.filter, 0);
        }
        // The undo entry is pushed only after every edit above has been made.
        this.fragment.getMainActivity().pushUndoTask(undoTask);
        this.fragment.updateUndoRedo();
        return Unit.INSTANCE;
    }
}
