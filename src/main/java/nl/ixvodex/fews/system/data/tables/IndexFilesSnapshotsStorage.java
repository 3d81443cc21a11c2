/*
 * Declares the operations on index file snapshots. These cover validating and unzipping a
 * snapshot, reading creation times, and starting, heartbeating, cancelling or creating a snapshot.
 * They also cover requesting a full rebuild and deleting all data or only the local index files,
 * and every method may throw any Exception.
 */
package nl.ixvodex.fews.system.data.tables;

public interface IndexFilesSnapshotsStorage {

    boolean validateUnzippedSnapshot() throws Exception;

    long getCompatibleSnapshotCreationTime() throws Exception;

    long getLastSnapshotCreationTimeIncludingIncompatible() throws Exception;

    boolean isSnapshotInProgress() throws Exception;

    boolean tryStartCreateSnapshot() throws Exception;

    void cancelCreateSnapshot() throws Exception;

    void doCreateSnapshotHeartbeat() throws Exception;

    void unzipSnapshot() throws Exception;

    void createSnapshot() throws Exception;

    boolean isFullRebuildRequested() throws Exception;

    void requestFullRebuildSnapshots() throws Exception;

    void deleteAll() throws Exception;

    void deleteLocalIndexFiles() throws Exception;

}
