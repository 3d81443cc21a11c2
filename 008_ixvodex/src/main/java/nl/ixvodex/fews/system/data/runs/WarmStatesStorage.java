/*
 * Declares the storage operations for warm states that the rest of the runs code relies on. They
 * cover scanning against previous task and module runs, adding and deleting states, and reading a
 * state through a consumer. Writing goes per task run through an output stream with a close
 * callback, and further operations handle expiry updates, index compaction and blob directory
 * cleanup. Close ends use of the storage.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import nl.ixvodex.util.function.Consumer;

public interface WarmStatesStorage {

    void continueScan(final TaskRunDescriptors previousTaskRuns, final ModuleRunDescriptors previousModuleRuns, final ScanCallBack scanCallBack, final long waitInterval, final boolean enabled) throws Exception;

    void addAll(WarmState[] warmStates) throws Exception;

    <E extends Throwable> void consume(WarmState warmState, Consumer<InputStream, E> consumer) throws E, Exception;

    OutputStream createOutputStream(TaskRunDescriptor taskRun, boolean append, nl.ixvodex.util.function.Runnable<Exception> onClose) throws Exception;

    boolean hasTransaction(WarmState warmState);

    long getSize(OutputStream outputStream);

    void deleteTemporaryRun(TaskRunDescriptor taskRun) throws Exception;

    void updateExpiryTime(TaskRunDescriptor trd, long expiryTime) throws Exception;

    void delete(WarmState[] warmStates) throws Exception;

    void deleteAll() throws Exception;

    void compactIndexFiles(WarmStates incrementalScanResult) throws Exception;

    boolean forEach(TaskRunDescriptors previousTaskRuns, ScanCallBack scanCallBack, final boolean includeBlobs, boolean includeExpired) throws Exception;

    void close();

    void cleanUpBlobDir(TaskRunDescriptors taskRunDescriptors, WarmStates warmStates, String interruptMessage);

    File getBlobDir();
    
}
