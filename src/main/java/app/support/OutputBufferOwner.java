package app.support;

import app.buffer.OutputBuffer;
import app.scheduler.BaseScheduler;

/**
 * Returns a released output buffer, cleared, to its scheduler's free output buffers.
 */
public final class OutputBufferOwner implements OutputBuffer.Owner<BaseScheduler.ReusableBuffer> {

	public final BaseScheduler scheduler;

	public OutputBufferOwner(BaseScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public void recycle(BaseScheduler.ReusableBuffer buffer) {
		buffer.clear();
		scheduler.outputBuffers.add(buffer);
	}
}
