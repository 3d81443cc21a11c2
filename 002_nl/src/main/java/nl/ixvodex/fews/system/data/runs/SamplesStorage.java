/*
 * Defines the persistence behind Samples. continueScan pushes stored state into memory through a
 * ScanCallBack, addAll and updateAll take the batches that flush writes, and forEach lets expiry
 * detection visit the stored samples. compactIndexFiles receives the owning Samples, and
 * getMemorySize reports the storage's share of its memory size.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.function.BiConsumer;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;

public interface SamplesStorage {
    void continueScan(final SystemActivityDescriptors systemActivityDescriptors,
                      final Samples samples,
                      final ScanCallBack callback,
                      final long time,
                      boolean forced) throws Exception;

    void addAll(final Sample[] saveSamples) throws Exception;

    void updateAll(Sample[] updateSample) throws Exception;

    void delete(Sample[] samples);

    Period getSupportedTimeStampPeriod();

    void deduplicate(Sample sample);

    long getMemorySize();

    void compactIndexFiles(final Samples samples) throws Exception;

    /**
     * The consumer gets each sample with a time. The return value is what Samples reports as a
     * file change, and Samples passes its includeUnavailable flag as useIndexFile.
     */
    boolean forEach(final Samples samples,
                    final BiConsumer<Sample, Long> consumer,
                    final boolean forced,
                    final boolean useIndexFile) throws Exception;

    void close();

    /**
     * Mutations that a scan applies to the in-memory set; each one lets Samples note a change.
     */
    interface ScanCallBack {
        Sample get(long rowId, final String locationId, long externalTime);

        void found(Sample sample);

        void clearAll();

        void setTime(Sample sample, final long time);

        void setModificationTime(Sample sample, final long modificationTime);

        void setProperties(Sample sample, final Properties properties);

        void setExternalSampleId(Sample sample, String externalSampleId);

        void markInvisible(Sample sample);

        boolean remove(Sample sample);

        void ensureCapacity(int capacity);
    }
}
