/*
 * Writes a run's time series arrays to a time series view, either in increments while the run goes
 * on or in one final write. Each array registers this object as its flusher. run writes segmented
 * arrays only once their unsaved coverage reaches a memory limit, while finalFlush writes every
 * array from its next unwritten step to its end. Per array it keeps the next step to write, plus
 * the start time and flags already written, and it refuses to write if either has changed.
 * Post-processors may transform each batch before it reaches the view.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.persistence;

import java.util.Arrays;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Flusher implements nl.ixvodex.util.function.Runnable<Exception> {

	private static final Logger log = LogManager.getLogger();
	/**
	 * 10 MiB, that is 10,485,760 bytes of unsaved coverage, must build up before run writes
	 * anything outside unit tests.
	 */
	private static final int FLUSH_LIMIT_BYTES = 10 * 1024 * 1024;

	private final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays;
	private final TimeSeriesView timeSeriesView;
	/**
	 * Per array, the first step not yet written; the next write starts here, and the flag check
	 * covers every step before it.
	 */
	private final int[] flushedTimeSteps;
	private final long[] flushedStartTimes;
	private final byte[][] flushedFlags;
	/**
	 * Per array, the last non-missing step when a write finished, or -1; the memory estimate
	 * counts from the step after it.
	 */
	private final int[] lastFlushedTimeStep;

	private Function<TimeSeriesArray<?>[], TimeSeriesArray<?>[], Exception>[]
	postProcessors = (Function[]) Function.clasz.clasz().emptyArray();
	private boolean disableIncrementalFlush = false;

	/**
	 * Set by skipWriteFirstTimeStep, so that the consistency check passes over arrays still at
	 * step 1.
	 */
	private boolean skipWriteFirstTimeStep = false;

	public Flusher(final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays, final TimeSeriesView timeSeriesView) {
		this.timeSeriesArrays = timeSeriesArrays;
		this.timeSeriesView = timeSeriesView;

		lastFlushedTimeStep = new int[this.timeSeriesArrays.size()];
		flushedTimeSteps = new int[timeSeriesArrays.size()];
		flushedStartTimes = new long[timeSeriesArrays.size()];
		flushedFlags = new byte[timeSeriesArrays.size()][];
		Arrays.fill(flushedFlags, Clasz.bytes.emptyArray());

		int size = this.timeSeriesArrays.size();
		for (int i = 0; i < size; i++) {
			lastFlushedTimeStep[i] = -1;
			this.timeSeriesArrays.get(i).setFlusher(this);
		}
	}

	public void addPostProcessor(final Function<TimeSeriesArray<?>[], TimeSeriesArray<?>[], Exception> postProcessor) {
		// Grows the array by one and puts the new processor last, which makes it the first one
		// applied.
		postProcessors = (Function[]) Function.clasz.clasz().resizeArray(postProcessors, postProcessors.length + 1);
		postProcessors[postProcessors.length - 1] = postProcessor;
	}

	@Override
	public void run() throws Exception {
		if (timeSeriesView == null) return; // ignore flush when no timeSeriesView given
		if (disableIncrementalFlush) return;
		// Below the limit nothing is written, except during unit tests, where every call writes.
		if (getMemoryUsageUnsavedSegments() < FLUSH_LIMIT_BYTES && !SystemUtils.isUnitTestRunning()) return;

		write(true);
	}

	private void write(final boolean incremental) throws Exception {
		ensureStartTimeAndFlagsAreNotChangedAfterFlush();

		TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays2 = new TimeSeriesArrays<FewsTimeSeriesHeader>(
				FewsTimeSeriesHeader.class, timeSeriesArrays.size());

		int size = timeSeriesArrays.size();
		for (int i = 0; i < size; i++) {
			final TimeSeriesArray<FewsTimeSeriesHeader> array = timeSeriesArrays.get(i);

			if (incremental) {
				if (array.getType().isSegmented()) {
					// Example: with flushedTimeSteps at 3 and a result of 7, steps 3 to 7 go out
					// as one sub-array, their flags are stored and the next write starts at 8; a
					// result of -1 or below 3 writes nothing for this array.
					int lastIndexOfNonMissingNonSaved = getLastIndexOfNonMissingNonSaved(array);

					if (lastIndexOfNonMissingNonSaved >= flushedTimeSteps[i]) {
						final TimeSeriesArray<FewsTimeSeriesHeader> array2 = array.subArray(
								Period.create(array.getTime(flushedTimeSteps[i]),
								              array.getTime(lastIndexOfNonMissingNonSaved)));

						updateFlags(i, array, lastIndexOfNonMissingNonSaved);
						flushedTimeSteps[i] = lastIndexOfNonMissingNonSaved + 1;
						flushedStartTimes[i] = array.getStartTime();
						timeSeriesArrays2.add(array2);
					}
				}
			} else {
				// The final write covers every array, segmented or not, from its first unwritten
				// step to its end time, and it skips arrays with nothing new; it does not advance
				// flushedTimeSteps.
				if (flushedTimeSteps[i] != array.size()) {
					timeSeriesArrays2.add(array.subArray(
							Period.create(array.getTime(flushedTimeSteps[i]), array.getEndTime())));
				}
			}
		}

		TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays3 = applyPostProcessors(timeSeriesArrays2);

		// The view must receive sub-arrays or processor output, never the first live array object
		// itself.
		assert timeSeriesArrays.isEmpty() ||
				!timeSeriesArrays3.anyMatch(array -> array == timeSeriesArrays.get(0));

		timeSeriesView.write(timeSeriesArrays3);

		int size1 = timeSeriesArrays.size();
		for (int i = 0; i < size1; i++) {
			TimeSeriesArray<FewsTimeSeriesHeader> array = timeSeriesArrays.get(i);
			if (array.getType().isSegmented() && !array.isEmpty()) {
				lastFlushedTimeStep[i] = array.lastIndexOfNonMissing(array.size() - 1);
			}
		}
	}

	/**
	 * Walks back from the last non-missing step and returns the first step whose coverage exists
	 * and holds no resource; steps with no coverage or with a resource are passed over, and -1
	 * means there is none.
	 */
	private static int getLastIndexOfNonMissingNonSaved(final TimeSeriesArray<FewsTimeSeriesHeader> array) {
		final int lastIndexOfNonMissing = array.lastIndexOfNonMissing(array.size() - 1);
		if (lastIndexOfNonMissing == -1) return -1;

		for (int i = lastIndexOfNonMissing; i >= 0; i--) {
			Coverage coverage = array.getCoverage(i);
			if (coverage == null || coverage.getValues().hasResource()) continue;
			return i;
		}
		return -1;
	}

	private void updateFlags(final int index, final TimeSeriesArray<FewsTimeSeriesHeader> array,
	                         final int lastIndexOfNonMissing) {
		byte[] flags = flushedFlags[index];

		// The returned array is stored back in the slot, so later writes and the consistency check
		// read the same array.
		if (flags.length < array.size()) {
			flags = Clasz.bytes.ensureCapacity(flags, array.size());
			flushedFlags[index] = flags;
		}
		for (int i = flushedTimeSteps[index]; i <= lastIndexOfNonMissing; i++) {
			flags[i] = array.getFlag(i);
		}
	}

	private void ensureStartTimeAndFlagsAreNotChangedAfterFlush() {
		int size = timeSeriesArrays.size();
		for (int i = 0; i < size; i++) {
			int flushedTimeStep = flushedTimeSteps[i];
			// Arrays with nothing written are skipped, and so are arrays at step 1 after
			// skipWriteFirstTimeStep, since that position was set without any write.
			if (flushedTimeStep != 0 && (flushedTimeStep != 1 || !skipWriteFirstTimeStep)) {
				final TimeSeriesArray<FewsTimeSeriesHeader> array = timeSeriesArrays.get(i);
				if (flushedStartTimes[i] != array.getStartTime())
					throw new IllegalStateException("Incremental flush not allowed when flushed times are changed");
				ensureFlagsAreNotChangedAfterFlush(flushedTimeStep, array, flushedFlags[i]);
			}
		}
	}

	private static void ensureFlagsAreNotChangedAfterFlush(final int flushedTimeStep,
	                                                       final TimeSeriesArray<FewsTimeSeriesHeader> array,
	                                                       final byte[] flags) {
		for (int i = 0; i < flushedTimeStep; i++) {
			if (array.getFlag(i) != flags[i])
				throw new IllegalStateException("Incremental flush not allowed when flushed flags are changed");
		}
	}

	/**
	 * USE ONLY FOR UNIT TESTS !!!!!
	 */
	public <H extends TimeSeriesHeader> TimeSeriesArrays<H> applyPostProcessorsForUnitTestsWithoutDataStore(final TimeSeriesArrays<H> timeSeriesArrays2)
			throws Exception {
		return applyPostProcessors(timeSeriesArrays2);
	}

	private <H extends TimeSeriesHeader> TimeSeriesArrays<H> applyPostProcessors(
			final TimeSeriesArrays<H> timeSeriesArrays) throws Exception {
		TimeSeriesArrays<H> timeSeriesArrays2 = timeSeriesArrays;

		// Runs from the last processor added to the first: with A and then B added, B sees the
		// input and A sees B's output.
		for (int i = postProcessors.length - 1; i >= 0; i--) {
			timeSeriesArrays2 = new TimeSeriesArrays<H>(timeSeriesArrays2.getHeaderClass(),
			                                            (TimeSeriesArray[]) postProcessors[i].apply(timeSeriesArrays2.toArray()));
		}
		return timeSeriesArrays2;
	}

	private long getMemoryUsageUnsavedSegments() {
		long usage = 0;
		final int size = timeSeriesArrays.size();
		for (int i = 0; i < size; i++) {
			final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			if (timeSeriesArray.getType().isSegmented() && !timeSeriesArray.isEmpty()) {
				// Example: with size 10 and lastFlushedTimeStep 4, first is 5 and five steps are
				// counted; with -1 the whole array counts.
				final int first = lastFlushedTimeStep[i] + 1;
				usage += TimeSeriesUtils.getCoverageMemorySize(timeSeriesArray, first, timeSeriesArray.size() - first);
			}
		}
		return usage;
	}

	public void finalFlush() throws Exception {
		write(false);
	}

	public void skipWriteFirstTimeStep() {
		// Allowed only while every next-write position is still 0, which is before any incremental
		// write.
		ExceptionUtils.illegalStateWhen(IntArrayUtils.sum(flushedTimeSteps) > 0,
		                                "call skipWriteFirstTimeStep before flush");
		// Moving every array's next-write position to 1 leaves step 0 out of all later writes.
		Arrays.fill(flushedTimeSteps, 1);
		skipWriteFirstTimeStep = true;
	}

	public void disableIncrementalFlush() {
		// Makes run do nothing; finalFlush still writes.
		disableIncrementalFlush = true;
	}
}
