/*
 * Storage for samples that keeps nothing. Scans never call back, writes, deletes, deduplication
 * and compaction are ignored, and memory size is zero. forEach iterates only the samples
 * collection it is given.
 */
package nl.ixvodex.fews.system.data.memory;

import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.Consumer;

public class SamplesMem implements SamplesStorage {
    @Override
    public void continueScan(SystemActivityDescriptors descriptors, Samples moduleRuns, ScanCallBack scanCallBack, long startTime, boolean ascending) {

    }

    @Override
    public void addAll(Sample[] descriptors) {

    }

    @Override
    public void updateAll(Sample[] descriptors) {

    }

    @Override
    public void delete(Sample[] descriptors) {

    }

	@Override
	public Period getSupportedTimeStampPeriod() {
		// No time stamp is outside the accepted period.
		return Period.ANY_TIME;
	}

	@Override
	public void deduplicate(Sample sample) {}

	@Override
	public long getMemorySize() {
		return 0;
	}

	@Override
	public void compactIndexFiles(Samples samples) {}

	@Override
	public boolean isCompactIndexFilesRequired(int tolerance) {
		// Compaction is never required, whatever the tolerance.
		return false;
	}

	@Override
	public boolean forEach(Samples samples, Consumer<Sample, Exception> consumer, boolean reverse,
			boolean ignorePeriod) throws Exception {
		// Only the given samples and consumer are used; reverse and ignorePeriod have no effect.
		CollectionUtils.forEach(samples, consumer);
		return true;
	}

	@Override
	public void close(Samples samples) {}
}
