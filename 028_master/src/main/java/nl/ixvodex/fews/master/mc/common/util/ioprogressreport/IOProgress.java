/*
 * Tracks one named job as six IO tallies, which are a processed total plus one each for read,
 * written, updated, removed and moved, all sharing one LogCondition, alongside accumulated
 * timings. Every logBytes and failure method adds the amounts to processed and to the matching
 * tally, notifies listeners with that tally, then lets triggerIOReport decide from processed alone
 * whether to log. With a parent, each tally is chained to the parent's tally of the same kind, so
 * amounts roll up without double counting. getIOReport joins timing notes, every non-empty tally
 * and the processed summary into one line.
 */
package nl.ixvodex.fews.master.mc.common.util.ioprogressreport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static nl.ixvodex.fews.master.mc.common.util.ioprogressreport.IOReportUtils.formatTimeSpanNanos;
import static nl.ixvodex.fews.master.mc.common.util.ioprogressreport.IOReportUtils.times;

public class IOProgress implements Serializable {
	private static final Logger log = LogManager.getLogger();

	private static final long serialVersionUID = 1L;

	private final String title;

	private final AtomicLong resourceNanos = new AtomicLong();
	private final AtomicLong connectionAcquireNanos = new AtomicLong();
	private final AtomicLong sessionAcquireNanos = new AtomicLong();
	private final AtomicLong waitNanos = new AtomicLong();
	private final IO processed;
	private final IO read;
	private final IO written;
	private final IO updated;
	private final IO removed;
	private final IO moved;

	/**
	 * Transient, so deserialization leaves it null and drops registered listeners; readObject
	 * below replaces it with an empty list.
	 */
	private transient List<IOListener> ioListeners = new ArrayList<>();

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Without this, add and fireEvent would throw NullPointerException on a deserialized
		// instance.
		ioListeners = new ArrayList<>();
	}

	public IOProgress(String title, LogCondition logCondition) {
		this(title, logCondition, null);
	}

	public IOProgress(String title, LogCondition logCondition, IOProgress parentIOProgress) {
		this.title = title;
		// A null parent gives unchained tallies; otherwise each tally forwards to the parent's
		// tally of the same kind.
		processed = new IO(title, "processed", logCondition,
			parentIOProgress == null ? null : parentIOProgress.getProcessed());
		read = new IO(title, "read", logCondition, parentIOProgress == null ? null : parentIOProgress.getRead());
		written = new IO(title, "written", logCondition,
			parentIOProgress == null ? null : parentIOProgress.getWritten());
		updated = new IO(title, "updated", logCondition,
			parentIOProgress == null ? null : parentIOProgress.getUpdated());
		removed = new IO(title, "removed", logCondition,
			parentIOProgress == null ? null : parentIOProgress.getRemoved());
		moved = new IO(title, "moved", logCondition,
			parentIOProgress == null ? null : parentIOProgress.getMoved());
	}

	@Override
	public String toString() {
		return getIOReport();
	}

	/**
	 * Resets the timings and all six tallies; listeners stay registered and the parent is
	 * untouched.
	 */
	public void reset() {
		resourceNanos.set(0L);
		connectionAcquireNanos.set(0L);
		sessionAcquireNanos.set(0L);
		waitNanos.set(0L);
		processed.reset();
		read.reset();
		written.reset();
		updated.reset();
		removed.reset();
		moved.reset();
	}

	public void add(IOListener ioListener) {
		ioListeners.add(ioListener);
	}

	public void removeListener(IOListener ioListener) {
		ioListeners.remove(ioListener);
	}

	public void fireEvent(IO io) {
		// Listeners run on the calling thread in registration order, before the trigger check in
		// the log methods.
		for (IOListener ioListener : ioListeners) {
			ioListener.processed(io);
		}
	}

	public long getConnectionAcquireNanos() {
		return connectionAcquireNanos.get();
	}

	public long getSessionAcquireNanos() {
		return sessionAcquireNanos.get();
	}

	public long getWaitNanos() {
		return waitNanos.get();
	}


	public IO getProcessed() {
		return processed;
	}

	public IO getRead() {
		return read;
	}

	public IO getWritten() {
		return written;
	}

	public IO getUpdated() {
		return updated;
	}

	public IO getRemoved() {
		return removed;
	}

	public IO getMoved() {
		return moved;
	}

	public String getIOReport() {
		String s = title;

		long acquireNanos = connectionAcquireNanos.get();
		// Timings appear only above a threshold: 100,000,000 ns (0.1 s) for connection and
		// session, 10,000,000 ns (0.01 s) for waiting.
		if (acquireNanos > 100000000L)
			s += " connected in " + formatTimeSpanNanos(acquireNanos) + ',';

		acquireNanos = sessionAcquireNanos.get();
		if (acquireNanos > 100000000L)
			s += " obtained session in " + formatTimeSpanNanos(acquireNanos) + ',';

		long waitDuration = waitNanos.get();
		if (waitDuration > 10000000L)
			s += " waited " + formatTimeSpanNanos(waitDuration) + ',';

		// Tallies with nothing logged are left out; the processed summary always ends the line,
		// even when empty.
		if (!processed.isEmpty()) s += ' ' + processed.getReport() + ',';
		if (!read.isEmpty()) s += ' ' + read.getReport() + ',';
		if (!written.isEmpty()) s += ' ' + written.getReport() + ',';
		if (!updated.isEmpty()) s += ' ' + updated.getReport() + ',';
		if (!removed.isEmpty()) s += ' ' + removed.getReport() + ',';
		if (!moved.isEmpty()) s += ' ' + moved.getReport() + ',';
		s += ' ' + processed.getReportSummary();
		return s;
	}

	public void reportSummary() {
		// Every failure of any kind also reaches processed, so any failure turns this to error
		// level.
		if (processed.hasFailures())
			log.error("[Summary] " + getIOReport());
		else
			log.info("[Summary] " + getIOReport());
	}

	public void triggerIOReport() {
		// Only the condition and trigger counters of processed are consulted; the per-action
		// tallies never trigger a report.
		if (!processed.needsLogging()) return;
		if (processed.hasFailures())
			log.error("[Trigger] " + getIOReport());
		else
			log.info("[Trigger] " + getIOReport());
	}

	public void logResourceNanos(long nanos) {
		// Non-positive amounts are ignored; Long.MAX_VALUE is stored rather than added, so it
		// cannot wrap a positive total into a negative one.
		if (nanos <= 0) return;
		if (nanos == Long.MAX_VALUE) resourceNanos.set(nanos);
		else resourceNanos.addAndGet(nanos);
	}

	public void logConnectionAcquireNanos(long nanos) {
		if (nanos <= 0) return;
		if (nanos == Long.MAX_VALUE) connectionAcquireNanos.set(nanos);
		else connectionAcquireNanos.addAndGet(nanos);
	}

	public void logSessionAcquireNanos(long nanos) {
		if (nanos <= 0) return;
		if (nanos == Long.MAX_VALUE) sessionAcquireNanos.set(nanos);
		else sessionAcquireNanos.addAndGet(nanos);
	}

	public void logWaitNanos(long nanos) {
		if (nanos <= 0) return;
		if (nanos == Long.MAX_VALUE) waitNanos.set(nanos);
		else waitNanos.addAndGet(nanos);
	}

	public void logWaitMillis(long millis) {
		// Scales milliseconds by 1000000 with times before accumulating as nanoseconds.
		logWaitNanos(times(1000000L, millis));
	}

	public void logBytesRead(int count, long byteSize) {
		logBytesRead(count, byteSize, byteSize);
	}

	public void logBytesRead(int count, long byteSize, long compressedByteSize) {
		// processed is updated before the specific tally, and both before listeners run, so a
		// listener sees the new amounts in both.
		processed.logBytes(count, byteSize, compressedByteSize);
		read.logBytes(count, byteSize, compressedByteSize);
		fireEvent(read);
		triggerIOReport();
	}

	public void logReadFailures(int fail) {
		processed.logFailures(fail);
		read.logFailures(fail);
		fireEvent(read);
		triggerIOReport();
	}

	public void logBytesWritten(int count, long byteSize) {
		logBytesWritten(count, byteSize, byteSize);
	}

	public void logBytesWritten(int count, long byteSize, long compressedByteSize) {
		processed.logBytes(count, byteSize, compressedByteSize);
		written.logBytes(count, byteSize, compressedByteSize);
		fireEvent(written);
		triggerIOReport();
	}

	public void logWriteFailures(int fail) {
		processed.logFailures(fail);
		written.logFailures(fail);
		fireEvent(written);
		triggerIOReport();
	}

	public void logBytesUpdated(int count, long byteSize) {
		logBytesUpdated(count, byteSize, byteSize);
	}

	public void logBytesUpdated(int count, long byteSize, long compressedByteSize) {
		processed.logBytes(count, byteSize, compressedByteSize);
		updated.logBytes(count, byteSize, compressedByteSize);
		fireEvent(updated);
		triggerIOReport();
	}

	public void logUpdateFailures(int fail) {
		processed.logFailures(fail);
		updated.logFailures(fail);
		fireEvent(updated);
		triggerIOReport();
	}

	public void logBytesMoved(int count, long byteSize) {
		logBytesMoved(count, byteSize, byteSize);
	}

	public void logBytesMoved(int count, long byteSize, long compressedByteSize) {
		processed.logBytes(count, byteSize, compressedByteSize);
		moved.logBytes(count, byteSize, compressedByteSize);
		fireEvent(moved);
		triggerIOReport();
	}

	public void logMoveFailures(int fail) {
		processed.logFailures(fail);
		moved.logFailures(fail);
		fireEvent(moved);
		triggerIOReport();
	}

	public void logBytesRemoved(int count, long byteSize) {
		logBytesRemoved(count, byteSize, byteSize);
	}

	public void logBytesRemoved(int count, long byteSize, long compressedByteSize) {
		processed.logBytes(count, byteSize, compressedByteSize);
		removed.logBytes(count, byteSize, compressedByteSize);
		fireEvent(removed);
		triggerIOReport();
	}

	public void logRemoveFailures(int fail) {
		processed.logFailures(fail);
		removed.logFailures(fail);
		fireEvent(removed);
		triggerIOReport();
	}

}
