/*
 * Answers every index-file snapshot call with a fixed value or a no-op, so from the caller's view
 * no snapshot is ever created, in progress or requested.
 */
package nl.ixvodex.fews.system.data.memory;

import nl.ixvodex.fews.system.data.tables.IndexFilesSnapshotsStorage;

public class IndexFilesSnapshotsMem implements IndexFilesSnapshotsStorage {
    public IndexFilesSnapshotsMem() {
    }

    @Override
    public boolean validateUnzippedSnapshot() {
        return true;
    }

    /**
     * Returns the smallest possible long as the compatible snapshot's creation time.
     */
    @Override
    public long getCompatibleSnapshotCreationTime() {
        return Long.MIN_VALUE;
    }

    /**
     * Returns the largest possible long as the latest creation time, counting incompatible
     * snapshots as well.
     */
    @Override
    public long getLastSnapshotCreationTimeIncludingIncompatible() {
        return Long.MAX_VALUE;
    }

    @Override
    public boolean isSnapshotInProgress() {
        return false;
    }

    @Override
    public void deleteAll() {}

    /**
     * Always returns false, refusing to start snapshot creation.
     */
    @Override
    public boolean tryStartCreateSnapshot() {
        return false;
    }

    @Override
    public void cancelCreateSnapshot() {
    }

    @Override
    public void doCreateSnapshotHeartbeat() {
    }

    @Override
    public void unzipSnapshot() {
    }

    @Override
    public void createSnapshot() {
    }

    /**
     * Always returns false, and requestFullRebuildSnapshots below records nothing that could
     * change this.
     */
    @Override
    public boolean isFullRebuildRequested() throws Exception {
        return false;
    }

    @Override
    public void requestFullRebuildSnapshots() {
    }

    @Override
    public void deleteLocalIndexFiles() {
    }
}
