/*
 * Implements index-file snapshot storage as fixed answers with no files behind it. An unzipped
 * snapshot always validates, no snapshot or rebuild is ever in progress or requested, and an
 * attempt to start a creation always fails. The other operations return without effect.
 */
package nl.ixvodex.fews.system.data.memory;

import nl.ixvodex.fews.system.data.tables.IndexFilesSnapshotsStorage;

public final class IndexFilesSnapshotsMem implements IndexFilesSnapshotsStorage {
    @Override
    public boolean validateUnzippedSnapshot() {
        return true;
    }

    @Override
    public long getCompatibleSnapshotCreationTime() {
        // The compatible snapshot time is the smallest long and the latest time including
        // incompatible snapshots is the largest, so any real timestamp compares as newer than the
        // first and older than the second.
        return Long.MIN_VALUE;
    }

    @Override
    public long getLastSnapshotCreationTimeIncludingIncompatible() {
        return Long.MAX_VALUE;
    }

    @Override
    public boolean isSnapshotInProgress() {
        return false;
    }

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

    @Override
    public boolean isFullRebuildRequested() {
        return false;
    }

    @Override
    public void requestFullRebuildSnapshots() {

    }

    @Override
    public void deleteAll() {

    }

    @Override
    public void deleteLocalIndexFiles() {

    }
}
