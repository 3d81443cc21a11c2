/*
 * Tallies items, bytes, compressed bytes and failures for one kind of IO action in two sets of
 * counters: totals since construction or reset, and trigger counters since the last status report.
 * logBytes and logFailures add to both sets, stamp the update time and pass the same amounts up
 * the parent chain. needsLogging hands the trigger counters and the time since the last report to
 * the LogCondition. reportStatus logs the trigger counters and clears them, while getReport,
 * getReportSummary and reportSummary describe the totals. Each report reads the atomic counters
 * one at a time, not as one snapshot.
 */
package nl.ixvodex.fews.master.mc.common.util.ioprogressreport;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static nl.ixvodex.fews.master.mc.common.util.ioprogressreport.IOReportUtils.format;
import static nl.ixvodex.fews.master.mc.common.util.ioprogressreport.IOReportUtils.formatTimeSpanNanos;
import static nl.ixvodex.fews.master.mc.common.util.ioprogressreport.IOReportUtils.toByteSize;

public class IO implements Serializable {
	private static final Logger log = LogManager.getLogger();

	private static final long serialVersionUID = 1L;

	private final LogCondition logCondition;
	private final String title;
	private final String action;
	/**
	 * Optional aggregate that receives every amount logged here; null ends the chain, and reset
	 * does not reach it.
	 */
	private final IO parentIO;

	/**
	 * Totals since construction or the last reset; the log methods only add to them.
	 */
	private final AtomicLong startTimeNanos = new AtomicLong(System.nanoTime());
	private final AtomicInteger count = new AtomicInteger();
	private final AtomicLong byteSize = new AtomicLong();
	private final AtomicLong compressedByteSize = new AtomicLong();
	private final AtomicInteger failures = new AtomicInteger();

	/**
	 * The same measures counted only since the last reportStatus, which clears them; they drive
	 * needsLogging and the intermediate report.
	 */
	private final AtomicInteger triggerCount = new AtomicInteger();
	private final AtomicLong triggerByteSize = new AtomicLong();
	private final AtomicLong triggerCompressedByteSize = new AtomicLong();
	private final AtomicInteger triggerFailures = new AtomicInteger();

	/**
	 * lastUpdateNanos marks the latest logged change and ends the processing span in
	 * getReportSummary; lastTriggerNanos marks the latest reportStatus and starts the span shown
	 * in the intermediate report.
	 */
	private final AtomicLong lastUpdateNanos = new AtomicLong(System.nanoTime());
	private final AtomicLong lastTriggerNanos = new AtomicLong(System.nanoTime());

	public IO(String title, String action, LogCondition logCondition) {
		this(title, action, logCondition, null);
	}

	public IO(String title, String action, LogCondition logCondition, IO parentIO) {
		this.title = title;
		this.action = action;
		this.logCondition = logCondition;
		this.parentIO = parentIO;
	}

	@Override
	public String toString() {
		// Shows activity since the last reportStatus rather than totals, and leaves out the action
		// word.
		return title + ' ' + getIntermediateReport();
	}

	/**
	 * Clears both counter sets and restarts all clocks; the parent keeps the amounts already
	 * forwarded to it.
	 */
	public void reset() {
		startTimeNanos.set(System.nanoTime());
		count.set(0);
		byteSize.set(0);
		compressedByteSize.set(0);
		failures.set(0);

		triggerCount.set(0);
		triggerByteSize.set(0);
		triggerCompressedByteSize.set(0);
		triggerFailures.set(0);

		lastUpdateNanos.set(System.nanoTime());
		lastTriggerNanos.set(System.nanoTime());
	}

	public boolean isEmpty() {
		return this.count.get() == 0
			&& this.byteSize.get() == 0
			&& this.compressedByteSize.get() == 0
			&& this.failures.get() == 0;
	}

	public boolean hasFailures() {
		return this.failures.get() > 0;
	}

	public boolean needsLogging() {
		// Age runs from the last reportStatus, construction or reset, not from the last logged
		// update.
		long ageNanos = System.nanoTime() - lastTriggerNanos.get();
		return logCondition.isTriggered(triggerCount.get(), triggerByteSize.get(),
			triggerFailures.get(),
			ageNanos / (1000000L * 10));
	}

	/**
	 * Each getter returns the live counter itself, so changing it alters the total while bypassing
	 * the trigger counters, the update time and the parent.
	 */
	public AtomicInteger getCount() {
		return count;
	}

	public AtomicLong getByteSize() {
		return byteSize;
	}

	public AtomicLong getCompressedByteSize() {
		return compressedByteSize;
	}

	public AtomicInteger getFailures() {
		return failures;
	}

	/**
	 * Compressed size equals raw size here, so no compression figure appears in reports.
	 */
	public void logBytes(int count1, long byteSize1) {
		logBytes(count1, byteSize1, byteSize1);
	}

	public void logBytes(int count1, long byteSize1, long compressedByteSize1) {
		this.count.addAndGet(count1);
		this.byteSize.addAndGet(byteSize1);
		this.compressedByteSize.addAndGet(compressedByteSize1);

		this.triggerCount.addAndGet(count1);
		this.triggerByteSize.addAndGet(byteSize1);
		this.triggerCompressedByteSize.addAndGet(compressedByteSize1);

		lastUpdateNanos.set(System.nanoTime());
		if (parentIO != null)
			parentIO.logBytes(count1, byteSize1, compressedByteSize1);
	}

	public void logFailures(int fail) {
		this.failures.addAndGet(fail);

		this.triggerFailures.addAndGet(fail);

		lastUpdateNanos.set(System.nanoTime());
		if (parentIO != null)
			parentIO.logFailures(fail);
	}

	public void reportStatus() {
		// The message is built before the trigger counters are cleared below; reversing the order
		// would always report zero items.
		int currentTriggerFailures = triggerFailures.get();
		String msg = title + ' ' + action + ' ' + getIntermediateReport();
		// Total failures count too, so one early failure keeps every later status at error level
		// until reset.
		if (currentTriggerFailures > 0 || failures.get() > 0)
			log.error(msg);
		else
			log.info(msg);

		triggerCount.set(0);
		triggerByteSize.set(0);
		triggerCompressedByteSize.set(0);
		triggerFailures.set(0);

		// Starts the next interval for both the next status and needsLogging; lastUpdateNanos is
		// left as it is.
		lastTriggerNanos.set(System.nanoTime());
	}

	public void reportSummary() {
		String msg = "[Summary] " + title + ' ' + action + ' ' + getReport();
		if (failures.get() > 0)
			log.error(msg);
		else
			log.info(msg);
	}

	private String getIntermediateReport() {
		StringBuilder buf = new StringBuilder();

		// Clamped to 1 so the throughput division below never divides by zero when both nanoTime
		// readings are equal.
		long reportDuration = System.nanoTime() - lastTriggerNanos.get();
		if (reportDuration <= 0)
			reportDuration = 1;

		int currentTriggerCount = triggerCount.get();
		buf.append(currentTriggerCount).append(" item");
		if (currentTriggerCount != 1) buf.append('s');

		long currentTriggerByteSize = triggerByteSize.get();
		if (currentTriggerCount > 0) buf.append(' ').append(toByteSize(currentTriggerByteSize));

		long currentTriggerCompressedByteSize = triggerCompressedByteSize.get();
		if (currentTriggerCompressedByteSize != currentTriggerByteSize) {
			if (currentTriggerByteSize == 0) buf.append(toByteSize(currentTriggerCompressedByteSize));
			else {
				char[] charBuffer = new char[30];
				// Fraction saved: 1000 bytes stored as 250 gives 1 - 0.25 = 0.75, passed to format
				// as 75.
				float compression = 1 - ((float) currentTriggerCompressedByteSize / currentTriggerByteSize);
				buf.append(" (compression ").append(format(100F * compression, '.', 1, 1, charBuffer)).append("%)");
			}
		}

		int currentTriggerFailures = triggerFailures.get();
		if (currentTriggerFailures > 0)
			buf.append(' ').append(currentTriggerFailures).append(" failure")
				.append(currentTriggerFailures == 1 ? "" : 's');

		buf.append(" during last ").append(formatTimeSpanNanos(reportDuration));

		if (currentTriggerByteSize > 0)
			buf.append(" (").append(toByteSize(currentTriggerByteSize * 1000000000L / reportDuration)).append("/s)");

		return buf.toString();
	}

	public String getReport() {
		// Returns fixed text without the action word when all four totals are zero.
		if (isEmpty()) return "0 items processed";
		StringBuilder buf = new StringBuilder(action);

		buf.append(' ');

		int countTemp = count.get();
		buf.append(countTemp).append(" item");
		if (countTemp != 1) buf.append('s');

		long byteSizeTemp = this.byteSize.get();
		if (countTemp > 0) buf.append(' ').append(toByteSize(byteSizeTemp));

		long compressedByteSizeTemp = this.compressedByteSize.get();
		if (compressedByteSizeTemp != byteSizeTemp) {
			if (byteSizeTemp == 0) buf.append(toByteSize(compressedByteSizeTemp));
			else {
				char[] charBuffer = new char[30];
				float compression = 1 - ((float) compressedByteSizeTemp / byteSizeTemp);
				buf.append(" (compression ").append(format(100F * compression, '.', 1, 1, charBuffer)).append("%)");
			}
		}

		int failuresTemp = failures.get();
		if (failuresTemp > 0)
			buf.append(' ').append(failuresTemp).append(" failure").append(failuresTemp == 1 ? "" : 's');

		return buf.toString();
	}

	public String getReportSummary() {
		StringBuilder buf = new StringBuilder(getReport());

		long byteSize1 = this.byteSize.get();

		// Ends at the last logged update, so idle time after it does not lower the rate; clamped
		// to 1 because it is a divisor.
		long processDuration = lastUpdateNanos.get() - startTimeNanos.get();
		if (processDuration <= 0)
			processDuration = 1;

		buf.append(" in ").append(formatTimeSpanNanos(processDuration));
		if (byteSize1 > 0)
			buf.append(" (").append(toByteSize(byteSize1 * 1000000000L / processDuration)).append("/s)");


		// Runs from start to now, idle time included.
		long openDuration = System.nanoTime() - startTimeNanos.get();
		buf.append(" during ").append(formatTimeSpanNanos(openDuration));

		return buf.toString();
	}
}
