package app.core;

import app.buffer.BufferException;

/**
 * Turns input buffers into timed output buffers: obtain an input, fill and submit it, then obtain
 * outputs as the position moves on.
 */
public interface Scheduler {

	/**
	 * An empty input to fill, or null if none is free.
	 */
	Object obtainInput() throws BufferException;

	/**
	 * Queues an input obtained from {@link #obtainInput()}.
	 */
	void submitInput(Object inputBuffer) throws BufferException;

	/**
	 * The next output due at the current position, or null if none.
	 */
	CueOutputBuffer obtainOutput() throws DecodeException;

	/**
	 * Sets the current playback position in microseconds.
	 */
	void setPositionUs(long positionUs);

	/**
	 * Drops all queued inputs.
	 */
	void flush();

	void release();
}
