/*
 * Storage of warm-state data and its index: scanning entries by task run descriptor, adding,
 * deleting and expiring states, and reading or writing state content as streams. Scans report each
 * entry through ScanCallBack.found.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.File;
import java.io.OutputStream;

import javax.annotation.Nullable;

import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;

public interface WarmStatesStorage {
    void continueScan(TaskRunDescriptors taskRunDescriptors, ScanCallBack callBack, long lastId, boolean sequentialScan) throws Exception;

    void addAll(WarmState[] warmStates) throws Exception;

    <E extends Throwable> void consume(WarmState warmState, Consumer<FastBufferedInputStream, E> consumer) throws E, Exception;

    /**
     * The onClose action may throw an Exception.
     */
    OutputStream createOutputStream(TaskRunDescriptor descriptor, boolean compressed, nl.ixvodex.util.function.Runnable<Exception> onClose) throws Exception;

    boolean hasTransaction(WarmState warmState);

    long getSize(UnsavedBytes unsavedBytes);

    void deleteTemporaryRun(TaskRunDescriptor tmp) throws Exception;

    void updateExpiryTime(TaskRunDescriptor run, long expiryTime) throws Exception;

    void delete(WarmState[] batch) throws Exception;

    void deleteAll() throws Exception;

    void compactIndexFiles(WarmStates warmStates) throws Exception;

    void forEach(TaskRunDescriptors taskRunDescriptors, ScanCallBack callBack, boolean filterPartitions, boolean filterIds) throws Exception;

    void close();

    void cleanUpBlobDir(TaskRunDescriptors taskRunDescriptors, WarmStates warmStates, String moduleInstanceId);

    @Nullable
    File getBlobDir();

    /**
     * Marker type with no members.
     */
    interface UnsavedBytes {
    }

    interface ScanCallBack {
        /**
         * Both default methods do nothing, so an implementation only has to provide found.
         */
        default void ensureCapacityGroups(final int capacity) {
        }

        boolean found(TaskRunDescriptor taskRunDescriptor, short partition, int id, String moduleInstanceId, EnsembleMember ensembleMember, long time, long expiryTime, boolean largeIds);

        default void clearAll() {
        }
    }
}
