package nl.ixvodex.fews.system.data.memory;

import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.function.Consumer;

/**
 * Keeps no samples: writes and scans do nothing, and compaction is never requested.
 */
public final class SamplesMem implements SamplesStorage {
	@Override
	public void addAll(Sample[] samples) {
	}

	@Override
	public void updateAll(Sample[] samples) {

	}

	@Override
	public void compactIndexFiles(Samples samples) {
	}

	@Override
	public void continueScan(SystemActivityDescriptors systemActivityDescriptors, Samples typedObjects, ScanCallBack scanCallBack, long scanTime, boolean forward) {
	}

	@Override
	public boolean isCompactIndexFilesRequired(int eventCount) {
		return false;
	}

	@Override
	public void close(Samples samples) {

	}

	/**
	 * Visits only the samples passed in.
	 */
	@Override
	public boolean forEach(Samples samples, Consumer<Sample, Exception> consumer, boolean locked, boolean sequential) throws Exception {
		CollectionUtils.forEach(samples, consumer);
		return true;
	}

	/**
	 * Zero, since nothing is held.
	 */
	@Override
	public long getMemorySize() {
		return 0;
	}
}
