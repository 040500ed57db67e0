package app.core;

import app.buffer.OutputBuffer;

/**
 * Output of a {@link Scheduler}: the {@link Timeline} made from the input due at {@link #timeUs}.
 */
public abstract class CueOutputBuffer extends OutputBuffer {

	public Timeline timeline;

	/**
	 * Offset of the timeline's times, as set by the scheduler.
	 */
	public long subsampleOffsetUs;

	public final void setContent(long timeUs, Timeline timeline, long subsampleOffsetUs) {
		this.timeUs = timeUs;
		this.timeline = timeline;
		this.subsampleOffsetUs = subsampleOffsetUs;
	}

	@Override
	public void clear() {
		super.clear();
		timeUs = 0;
		timeline = null;
		subsampleOffsetUs = 0;
	}
}
