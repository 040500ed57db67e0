package app.core;

import app.buffer.Buffer;

/**
 * Input of a {@link Scheduler}: the time it is due and its flags (4 marks the end of the stream).
 */
public class CueInputBuffer extends Buffer {

	/**
	 * Flag of an input that is to be dropped unprocessed.
	 */
	public static final int FLAG_DISCARD = 0x80000000;

	public long timeUs;

	public final boolean shouldDiscard() {
		return hasFlag(FLAG_DISCARD);
	}

	@Override
	public void clear() {
		super.clear();
		timeUs = 0;
	}
}
