/*
 * Forwards snapshot operations to an IndexFilesSnapshotsStorage, turning any exception it throws
 * into a DataStoreException through DataStoreException.convert so callers see one checked type.
 * Its only state of its own is the downloadDisabled flag. disableDownload sets the flag,
 * unzipSnapshot is guarded by ExceptionUtils.illegalStateWhen on it, and deleteLocalIndexFiles
 * clears it again. createSnapshot differs from the other operations: it logs a failure instead of
 * throwing.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.tables.IndexFilesSnapshotsStorage;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class IndexFilesSnapshots {
    private static final Logger log = LogManager.getLogger();
    private final IndexFilesSnapshotsStorage storage;
    /**
     * Starts false; only disableDownload sets it and only deleteLocalIndexFiles clears it.
     */
    private boolean downloadDisabled = false;

    IndexFilesSnapshots(final IndexFilesSnapshotsStorage storage) {
        this.storage = storage;
    }

    public boolean validateUnzippedSnapshot() throws DataStoreException {
        try {
            return storage.validateUnzippedSnapshot();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public long getCompatibleSnapshotCreationTime() throws DataStoreException {
        try {
            return storage.getCompatibleSnapshotCreationTime();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public long getLastSnapshotCreationTimeIncludingIncompatible() throws DataStoreException {
        try {
            return storage.getLastSnapshotCreationTimeIncludingIncompatible();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public void unzipSnapshot() throws DataStoreException {
        // The check runs before the storage call, so storage.unzipSnapshot is not reached while
        // downloads are disabled.
        ExceptionUtils.illegalStateWhen(downloadDisabled);
        try {
            storage.unzipSnapshot();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public boolean isSnapshotInProgress() throws DataStoreException {
        try {
            return storage.isSnapshotInProgress();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public boolean tryStartCreateSnapshot() throws DataStoreException {
        try {
            return storage.tryStartCreateSnapshot();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public void cancelCreateSnapshot() throws DataStoreException {
        try {
            storage.cancelCreateSnapshot();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public void doCreateSnapshotHeartbeat() throws DataStoreException {
        try {
            storage.doCreateSnapshotHeartbeat();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public boolean isFullRebuildRequested() throws DataStoreException {
        try {
            return storage.isFullRebuildRequested();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }


    public void requestFullRebuildSnapshots() throws DataStoreException {
        try {
            storage.requestFullRebuildSnapshots();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public void deleteLocalIndexFiles() throws DataStoreException {
        // Cleared before the delete is attempted, so unzipping is allowed again even when
        // storage.deleteLocalIndexFiles then fails.
        downloadDisabled = false;
        try {
            storage.deleteLocalIndexFiles();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public void deleteAll() throws DataStoreException {
        try {
            storage.deleteAll();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public void createSnapshot(){
        try {
            storage.createSnapshot();
        }catch (Exception e){
            // A failure is only logged, so the caller gets no signal that the snapshot was not
            // created.
            log.error(e);
        }
    }

    /**
     * Package-private; the only way back is deleteLocalIndexFiles.
     */
    void disableDownload() {
        downloadDisabled = true;
    }
}
