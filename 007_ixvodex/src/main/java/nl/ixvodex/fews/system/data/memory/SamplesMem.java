/*
 * Serves samples for the in-memory storage without keeping any: iteration walks only the samples
 * collection the caller passes in, and size, period and maintenance calls return fixed answers.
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
    public void continueScan(SystemActivityDescriptors systemActivityDescriptors, Samples samples, ScanCallBack scanCallBack, long l, boolean b) {
        // TODO: handle ScanCallback
    }

    @Override
    public void addAll(Sample[] samples) {
        // TODO implement with caching
    }

    @Override
    public void updateAll(Sample[] samples) {
        // TODO implement with caching
    }

    @Override
    public void delete(Sample[] samples) {
        // TODO implement with caching
    }

    /**
     * Returns the unbounded Period.ANY_TIME rather than a limited range.
     */
    @Override
    public Period getSupportedTimeStampPeriod() {
        return Period.ANY_TIME;
    }

    /**
     * Returns without changing the given sample.
     */
    @Override
    public void deduplicate(Sample sample) {
    }

    /**
     * Reports zero because this class holds no samples of its own.
     */
    @Override
    public long getMemorySize() {
        return 0L;
    }

    /**
     * There are no index files here, so there is nothing to compact.
     */
    @Override
    public void compactIndexFiles(Samples samples) {

    }

    /**
     * Walks the passed collection with CollectionUtils.forEach in its own order; the ordering and
     * blob flags are not consulted, and true is returned once the walk ends.
     */
    @Override
    public boolean forEach(Samples samples, Consumer<Sample, Exception> consumer, boolean oldestFirst, boolean scanForBlob) throws Exception {
        CollectionUtils.forEach(samples, consumer);
        return true;
    }

    @Override
    public void close(Samples samples) {
        // nothing to do
    }
}
