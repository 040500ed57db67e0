package app.buffer;

/**
 * Output of a scheduler; returned to its owner by {@link #release()}.
 */
public abstract class OutputBuffer extends Buffer {

	/**
	 * The time of the input the output was made from, in microseconds.
	 */
	public long timeUs;

	/**
	 * Releases the buffer so it can be handed out again.
	 */
	public abstract void release();

	/**
	 * Takes released output buffers back.
	 */
	public interface Owner<S extends OutputBuffer> {

		void recycle(S buffer);
	}
}
