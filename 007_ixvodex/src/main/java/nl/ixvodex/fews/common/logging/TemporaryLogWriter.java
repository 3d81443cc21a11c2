/*
 * Buffers a task run's log entries until they are handed over as one batch. The first entries go
 * into a small in-memory array, and any beyond it are appended as binary records to a lazily
 * created temporary file. write fills the batch, and getReaderAndStartNewOne moves the memory
 * entries and the file to a TemporaryLogReader and resets the writer for the next batch. dispose
 * closes and deletes any pending file and turns later writes into no-ops. The mutating methods and
 * the swap share the array, file, stream and count under the object's lock.
 */
package nl.ixvodex.fews.common.logging;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;

class TemporaryLogWriter
{
    private final boolean ifdRun;
    private final String decoratedTaskRunId;

    private final LogEntry[] memoryLogEntries;
    private File file = null;
    private DataOutputStream stream = null;
    private int count = 0;

    private int buildNumber = -1;

    private long firstEntryCreationTime = Long.MIN_VALUE;
    private boolean disposed = false;

    TemporaryLogWriter(String decoratedTaskRunId, boolean ifdRun) {
        this.decoratedTaskRunId = decoratedTaskRunId;
        this.ifdRun = ifdRun;
        // Memory holds 10 entries only for a non-IFD run with a task run id; otherwise the
        // capacity is zero and every entry goes straight to the file.
        memoryLogEntries = LogEntry.clasz.newArray(!ifdRun && decoratedTaskRunId != null ? 10 : 0);
    }

    boolean isIfdRun() {
        return ifdRun;
    }

    String getDecoratedTaskRunId() {
        return decoratedTaskRunId;
    }

    synchronized void write(LogEntry entry) throws IOException {
        // The file record has no slots for user, area, template or topology node ids, so entries
        // carrying any of them are rejected up front.
        Arguments.require.notNull(entry)
                .isNull(entry.getUserId())
                .isNull(entry.getAreaId())
                .isNull(entry.getTemplateId())
                .isNull(entry.getTopologyNodeId());

        if (disposed) return;

        // Stamps the wall-clock time of the first entry of each batch; the handover resets it to
        // Long.MIN_VALUE.
        if (count == 0) firstEntryCreationTime = System.currentTimeMillis();

        if (count < memoryLogEntries.length) {
            memoryLogEntries[count ++] = entry;
            return;
        }

        // entries that do not fit in memory are appended to a temporary file
        if (file == null) {
            file = File.createTempFile("log_", ".tmp");
            stream = new DataOutputStream(FileUtils.newOutputStreamForAppend(file));
        }
        // After closeStream the file stays set but the stream is null, so later overflow entries
        // are dropped and not counted.
        if (stream == null) return;

        // Holds the build number of the latest entry written to the file; entries kept in memory
        // do not change it.
        buildNumber = entry.getBuildNumber();

        // The field order here is the record layout, so any reader must read them in the same
        // order; writeUTF throws on a null string.
        stream.writeUTF(entry.getModuleInstanceId());
        stream.writeInt(entry.getSynchLevel());
        stream.writeLong(entry.getCreationTime());
        stream.writeLong(entry.getExpiryTime());
        stream.writeInt(entry.getLevel().intLevel());
        stream.writeUTF(entry.getEventCode());
        stream.writeUTF(entry.getMessage());

        // count covers both memory and file entries, e.g. capacity 10 with 25 writes means 10 in
        // memory and 15 in the file.
        count ++;
    }


    long count() {
        return count;
    }

    synchronized void closeStream() throws IOException {
        if (stream != null) stream.close();
        stream = null;
    }

    TemporaryLogReader getReaderAndStartNewOne(String defaultTaskRunId) throws IOException {
        File file;
        LogEntry[] memoryLogEntries;
        int count;
        DataOutputStream stream;
        synchronized (this) {
            if (disposed) return null;
            if (this.count == 0) return null;
            file = this.file;
            // Copies only the filled part of the array: 3 entries give 3, and 25 entries give the
            // full 10.
            memoryLogEntries = LogEntry.clasz.copyOfArrayRange(this.memoryLogEntries, 0, Math.min(this.memoryLogEntries.length, this.count));
            count = this.count;
            stream = this.stream;

            this.stream = null;
            this.file = null;
            Arrays.fill(this.memoryLogEntries, 0, memoryLogEntries.length, null);
            this.count = 0;
            firstEntryCreationTime = Long.MIN_VALUE;
        }

        // The old stream is closed outside the lock so concurrent writers, which now start a fresh
        // file, are not held up by the I/O.
        if (stream != null) stream.close();

        // The reader takes over the file, and the default task run id is used when this writer has
        // none.
        return new TemporaryLogReader(count, memoryLogEntries, file, TextUtils.defaultIfNull(decoratedTaskRunId, defaultTaskRunId), buildNumber);
    }

    /**
     * Safe to call twice; close and delete failures are swallowed so disposal always marks the
     * writer disposed.
     */
    synchronized void dispose() {
        if (disposed) return;
        disposed = true;
        try {
            if (stream != null) stream.close();
        } catch (IOException ignored) {}
        try {
            if (file != null) FileUtils.delete(file);
        } catch (IOException ignored) {}
        stream = null;
        file = null;
    }

    long getFirstEntryCreationTime() {
        return firstEntryCreationTime;
    }
}
