/*
 * Declares the persistence contract that Samples relies on: scanning stored records into a
 * ScanCallBack, writing new and updated samples in batches, availability passes through forEach,
 * and index compaction. As Samples uses it, each per-record initialize call selects the sample
 * that the update and updated calls after it refer to.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.function.Consumer;

public interface SamplesStorage {

    void continueScan(SystemActivityDescriptors systemActivityDescriptors, Samples samples, ScanCallBack scanCallBack, long maxModificationTime, boolean availabilityTest) throws Exception;

    void addAll(Sample[] savedSamples) throws Exception;

    void updateAll(Sample[] savedSamples) throws Exception;

    void delete(Sample[] samplesToDelete);

    Period getSupportedTimeStampPeriod();

    void deduplicate(Sample sample);

    long getMemorySize();

    void compactIndexFiles(Samples samples) throws Exception;

    boolean isCompactIndexFilesRequired(int size);

    boolean forEach(Samples samples, Consumer<Sample, Exception> consumer, boolean mustScan, boolean scanNow) throws Exception;

    void close(Samples samples) throws Exception;

    /**
     * The set-level initialize starts a scan, and Samples uses it only to clear its obsolete flag.
     */
    interface ScanCallBack {

        void initialize(long rowId, int sampleId, SystemActivityDescriptor systemActivityDescriptor, String externalSampleId, long modificationTime, int synchLevel, long removalTime, long time, long externalSampleTime, String locationId, boolean visible);

        void initialize(ObjectArrayHashSet set, long maxModificationTime);

        void update(long rowId, Properties properties);

        void updated(long rowId, long removalTime);

        void end();
    }
}
