package app.buffer;

/**
 * Base of the scheduler's input and output buffers: holds their flags.
 */
public abstract class Buffer {

	public int flags;

	/**
	 * Clears the buffer for reuse.
	 */
	public void clear() {
		flags = 0;
	}

	public final void addFlag(int flag) {
		flags |= flag;
	}

	/**
	 * Whether every bit of the given flag is set.
	 */
	public final boolean hasFlag(int flag) {
		return (flags & flag) == flag;
	}
}
