/*
 * Wraps an IndexFilesSnapshotsStorage and forwards each snapshot operation to it: validating and
 * unzipping a local snapshot, reading creation times, coordinating snapshot creation and
 * requesting full rebuilds. Every forwarding method except createSnapshot turns any exception from
 * storage into a DataStoreException through DataStoreException.convert. createSnapshot instead
 * logs the failure and returns normally. Once disableDownload has been called, unzipSnapshot
 * refuses to run.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.tables.IndexFilesSnapshotsStorage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IndexFilesSnapshots {
	private static final Logger log = LogManager.getLogger();
	private final IndexFilesSnapshotsStorage storage;
	/**
	 * Set once by disableDownload and never reset, so after that call every later unzipSnapshot
	 * throws.
	 */
	private boolean downloadDisabled = false;

	IndexFilesSnapshots(final IndexFilesSnapshotsStorage storage) {
		this.storage = storage;
	}

	public boolean validateUnzippedSnapshot() throws DataStoreException {
		try {
			return storage.validateUnzippedSnapshot();
		} catch (final Exception exception) {
			throw DataStoreException.convert(exception);
		}
	}

	public long getCompatibleSnapshotCreationTime() throws DataStoreException {
		try {
			return storage.getCompatibleSnapshotCreationTime();
		} catch (final Exception exception) {
			throw DataStoreException.convert(exception);
		}
	}

	public long getLastSnapshotCreationTimeIncludingIncompatible() throws DataStoreException {
		try {
			return storage.getLastSnapshotCreationTimeIncludingIncompatible();
		} catch (final Exception exception) {
			throw DataStoreException.convert(exception);
		}
	}

	public void unzipSnapshot() throws DataStoreException {
		// Throws before storage is touched, and the exception is not converted, because it is
		// raised outside the try block.
		if (downloadDisabled) throw new IllegalStateException();
		try {
			storage.unzipSnapshot();
		} catch (final Exception exception) {
			throw DataStoreException.convert(exception);
		}
	}

	public boolean isSnapshotInProgress() throws DataStoreException {
		try {
			return storage.isSnapshotInProgress();
		} catch (final Exception exception) {
			throw DataStoreException.convert(exception);
		}
	}

	/**
	 * The boolean from storage is passed through unchanged, telling the caller whether it may go
	 * on creating the snapshot.
	 */
	public boolean tryStartCreateSnapshot() throws DataStoreException {
		try {
			return storage.tryStartCreateSnapshot();
		} catch (final Exception exception) {
			throw DataStoreException.convert(exception);
		}
	}

	public void cancelCreateSnapshot() throws DataStoreException {
		try {
			storage.cancelCreateSnapshot();
		} catch (final Exception exception) {
			throw DataStoreException.convert(exception);
		}
	}

	public void doCreateSnapshotHeartbeat() throws DataStoreException {
		try {
			storage.doCreateSnapshotHeartbeat();
		} catch (final Exception exception) {
			throw DataStoreException.convert(exception);
		}
	}

	public boolean isFullRebuildRequested() throws DataStoreException {
		try {
			return storage.isFullRebuildRequested();
		} catch (final Exception exception) {
			throw DataStoreException.convert(exception);
		}
	}

	public void requestFullRebuildSnapshots() throws DataStoreException {
		try {
			storage.requestFullRebuildSnapshots();
		} catch (final Exception exception) {
			throw DataStoreException.convert(exception);
		}
	}

	public void deleteLocalIndexFiles() throws DataStoreException {
		try {
			storage.deleteLocalIndexFiles();
		} catch (final Exception exception) {
			throw DataStoreException.convert(exception);
		}
	}

	public void deleteAll() throws DataStoreException {
		try {
			storage.deleteAll();
		} catch (final Exception exception) {
			throw DataStoreException.convert(exception);
		}
	}

	/**
	 * Unlike the other operations, a failure here is only logged at error level and never reaches
	 * the caller, so the caller cannot tell whether a snapshot was made.
	 */
	public void createSnapshot() {
		try {
			storage.createSnapshot();
		} catch (final Exception exception) {
			log.error(exception.getMessage(), exception);
		}
	}

	void disableDownload()  {
		downloadDisabled = true;
	}
}
