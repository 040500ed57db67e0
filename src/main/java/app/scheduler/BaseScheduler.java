/*
 * Schedules input tasks by timestamp for subclass processing and hands out reusable output
 * buffers. Ten PendingTask objects circulate through the pool. obtainInput lends one as current;
 * submitInput either discards it back to the pool or queues it in a priority queue ordered by time
 * and submit order. obtainOutput then takes tasks due at or before the position set by
 * setPositionUs, lets the subclass process each, and fills one of two output buffers. A task with
 * flag 4 yields a buffer carrying flag 4 instead of processing.
 */
package app.scheduler;

import app.buffer.BufferException;
import app.buffer.OutputBuffer;
import app.core.CueInputBuffer;
import app.core.CueOutputBuffer;
import app.core.DecodeException;
import app.core.Scheduler;
import app.core.Timeline;
import app.support.OutputBufferOwner;
import app.util.Conditions;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

/**
 * A base {@link Scheduler} implementation for decoders that operate on individual access units.
 */
public abstract class BaseScheduler implements Scheduler {

	public final ArrayDeque<PendingTask> pool;
	public final ArrayDeque<CueOutputBuffer> outputBuffers;
	public final PriorityQueue<PendingTask> queue;

	public PendingTask current;
	public long currentTimeUs;
	public long sequence;

	public BaseScheduler() {
		pool = new ArrayDeque<>();
		for (int i = 0; i < 10; i++) {
			pool.add(new PendingTask());
		}
		outputBuffers = new ArrayDeque<>();
		// Only two output buffers exist, so at most two outputs can be held by callers at once.
		// Each returns itself through its owner on release.
		for (int i = 0; i < 2; i++) {
			outputBuffers.add(new ReusableBuffer(new OutputBufferOwner(this)));
		}
		queue = new PriorityQueue<>();
	}

	/**
	 * Creates the timeline to attach to the next output buffer.
	 *
	 * @return The timeline for the next output buffer.
	 */
	public abstract Timeline createTimeline();

	/**
	 * Returns whether processing has produced output.
	 */
	public abstract boolean isOutputReady();

	/**
	 * Processes the given input buffer.
	 */
	public abstract void processBuffer(CueInputBuffer inputBuffer);


	@Override
	public final Object obtainInput() throws BufferException {
		// Only one input may be out at a time; the previous one must be submitted before another
		// is obtained.
		Conditions.checkState(current == null);
		
		// Returns null when all ten tasks are queued or lent out.
		PendingTask buffer = pool.isEmpty() ? null : pool.pollFirst();
		if (buffer != null) current = buffer;
		return buffer;
	}

	@Override
	public final void submitInput(Object inputBuffer) throws BufferException {
		CueInputBuffer buffer = (CueInputBuffer) inputBuffer;
		// Only the buffer lent by obtainInput may be submitted.
		Conditions.checkArgument(buffer == current);
		
		PendingTask task = (PendingTask) buffer;

		if (task.shouldDiscard()) {
			task.clear();
			pool.add(task);
		} else {
			// The increasing sequence number keeps tasks with equal times in submit order.
			task.sequenceNumber = sequence++;
			queue.add(task);
		}

		current = null;
	}

	@Override
	public CueOutputBuffer obtainOutput() throws DecodeException {
		// Returns null when no output buffer is free, so every pollFirst below gets a buffer.
		if (outputBuffers.isEmpty()) return null;

		// Each call returns at most one buffer. Processed tasks that give no output go straight
		// back to the pool, and the loop goes on to the next due task.
		while (!queue.isEmpty() && queue.peek().timeUs <= currentTimeUs) {
			PendingTask task = queue.poll();
			if (task.hasFlag(4)) {
				CueOutputBuffer outputBuffer = outputBuffers.pollFirst();
				outputBuffer.addFlag(4);
				task.clear();
				pool.add(task);
				return outputBuffer;
			}

			processBuffer(task);

			if (isOutputReady()) {
				Timeline createTimeline = createTimeline();
				CueOutputBuffer outputBuffer = outputBuffers.pollFirst();
				// The output takes the task's time and the subclass's new timeline; Long.MAX_VALUE
				// is passed as the last argument.
				outputBuffer.setContent(task.timeUs, createTimeline, Long.MAX_VALUE);
				task.clear();
				pool.add(task);
				return outputBuffer;
			} else {
				task.clear();
				pool.add(task);
			}
		}

		return null;
	}

	@Override
	public void release() {
	
	}

	@Override
	public void flush() {
		// Queued and current tasks return to the pool, and the sequence and position are reset.
		// Output buffers held by callers are left as they are.
		sequence = 0;
		currentTimeUs = 0;
		while (!queue.isEmpty()) {
			recycle(queue.poll());
		}

		if (current != null) {
			current.clear();
			pool.add(current);
			current = null;
		}
	}

	public final void recycle(PendingTask buffer) {
		buffer.clear();
		pool.add(buffer);
	}

	@Override
	public final void setPositionUs(long positionUs) {
		currentTimeUs = positionUs;
	}


	public static final class ReusableBuffer extends CueOutputBuffer {

		public OutputBuffer.Owner<ReusableBuffer> owner;

		public ReusableBuffer(OutputBuffer.Owner<ReusableBuffer> owner) {
			this.owner = owner;
		}

		@Override
		public final void release() {
			owner.recycle(this);
		}

	}

	public static final class PendingTask extends CueInputBuffer implements Comparable<PendingTask> {

		// Order in which the task was queued, used when the times are equal.
		public long sequenceNumber;

		@Override
		public int compareTo(PendingTask that) {
			// Tasks with flag 4 sort after all others, whatever their times.
			if (hasFlag(4) != that.hasFlag(4)) {
				return hasFlag(4) ? 1 : -1;
			}
			long delta = this.timeUs - that.timeUs;
			if (delta == 0) {
				// The time is also same so we compare sequence number.
				delta = this.sequenceNumber - that.sequenceNumber;
				if (delta == 0) {
					return 0;
				}
			}
			return delta > 0 ? 1 : -1;
		}
	}

}
