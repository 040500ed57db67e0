package app.core;

import java.util.List;

/**
 * {@link Cue}s that change at a number of event times.
 */
public interface Timeline {

	int getEventCount();

	/**
	 * Index of the first event after the given time, or -1 if there is none.
	 */
	int getNextEventIndex(long timeUs);

	long getEventTime(int index);

	/**
	 * The cues shown at the given time.
	 */
	List<Cue> getCues(long timeUs);
}
