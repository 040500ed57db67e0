/*
 * A timeline with a single event at time 0, after which the same cue list applies for every time.
 */
package app.scheduler;

import app.core.Cue;
import app.core.Timeline;
import app.util.Conditions;

import java.util.Collections;
import java.util.List;

/**
 * Timeline that returns the same {@link Cue}s since the start.
 */
public final class FixedTimeline implements Timeline {

	public final List<Cue> cues;

	public FixedTimeline(List<Cue> cues) {
		this.cues = cues;
	}

	@Override
	public int getEventCount() {
		return 1;
	}

	@Override
	public int getNextEventIndex(long timeUs) {
		// Index 0 is the next event only for negative times; from 0 on, -1 means no later event.
		return timeUs < 0 ? 0 : -1;
	}

	@Override
	public long getEventTime(int index) {
		Conditions.checkArgument(index == 0);
		return 0;
	}

	@Override
	public List<Cue> getCues(long timeUs) {
		// Before time 0 there are no cues.
		return timeUs >= 0 ? cues : Collections.emptyList();
	}

}
