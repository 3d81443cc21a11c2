/*
 * Persists samples and feeds them back to Samples. continueScan pushes rows through a
 * ScanCallBack, addAll and updateAll write batches, and forEach lets detectDeleted mark samples
 * that are still present.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.util.Properties;
import nl.ixvodex.util.function.Consumer;

public interface SamplesStorage {

    void continueScan(SystemActivityDescriptors systemActivityDescriptors, Samples samples, ScanCallBack callBack, long lastScanStart, boolean fullScan) throws Exception;

    void addAll(Sample[] sample) throws Exception;

    void updateAll(Sample[] sample) throws Exception;

    long getMemorySize();

    void compactIndexFiles(Samples samples) throws Exception;

    boolean isCompactIndexFilesRequired(int sampleCount);

    /**
     * The returned flag is passed on by Samples.detectDeleted as its scan-error result.
     */
    boolean forEach(Samples samples, Consumer<Sample, Exception> consumer, boolean checkRows, boolean checkFiles) throws Exception;

    void close(Samples samples);

    /**
     * Lets a scan look up and patch in-memory samples without direct access to the set in Samples.
     */
    interface ScanCallBack {
        @Nullable Sample get(long rowId, String locationId, long time);

        void found(Sample sample);

        void clearAll();

        void setTime(Sample sample, long time);

        void setModificationTime(Sample sample, long modificationTime);

        void setExpiryTime(Sample sample, long expiryTime);

        void setProperties(Sample sample, Properties properties);

        void setExternalSampleId(Sample sample, String externalSampleId);

        void markInvisible(Sample sample);

        void ensureCapacity(int capacity);
    }
}
