/*
 * Collects the log entries of one task run. The first entries fill a small in-memory array (ten
 * slots, or none for an ifd run or a null task run id), and each later entry is appended as a
 * binary record to a temporary file. getReaderAndStartNewOne hands the collected batch to a
 * TemporaryLogReader and resets the writer, so writing continues into a fresh batch while the old
 * one is read. write, closeStream, dispose and the handover synchronize on the writer; after
 * dispose, writes are ignored.
 */
package nl.ixvodex.fews.common.logging;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;

class TemporaryLogWriter {
    private final LogEntry[] memoryLogEntries;
    /**
     * Created lazily on the first entry that does not fit in memory and reset to null at each
     * handover.
     */
    private File file = null;

    private final boolean ifdRun;
    private final String decoratedTaskRunId;
    private DataOutputStream stream = null;
    private int count = 0;
    /**
     * Taken from the last entry written to the file; the reader applies it to every file record,
     * while in-memory entries keep their own build number.
     */
    private int buildNumber = -1;
    /**
     * Wall-clock time of the first write in the current batch, not that entry's creation time;
     * Long.MIN_VALUE while the batch is empty.
     */
    private long firstEntryCreationTime = Long.MIN_VALUE;
    private boolean disposed = false;

    TemporaryLogWriter(final String decoratedTaskRunId, final boolean ifdRun) {
        this.decoratedTaskRunId = decoratedTaskRunId;
        this.ifdRun = ifdRun;
        this.memoryLogEntries = LogEntry.clasz.newArray(ifdRun || decoratedTaskRunId == null ? 0 : 10);
    }

    boolean isIfdRun() {
        return ifdRun;
    }

    String getDecoratedTaskRunId() {
        return decoratedTaskRunId;
    }

    /**
     * Only entries without user, area, template and topology node ids are accepted, because the
     * file record format has no place for those fields.
     */
    synchronized void write(final LogEntry entry) throws IOException {
        Arguments.require.notNull(entry).isNull(entry.getUserId()).isNull(entry.getAreaId())
                .isNull(entry.getTemplateId()).isNull(entry.getTopologyNodeId());

        if (disposed) return;

        if (count == 0) firstEntryCreationTime = System.currentTimeMillis();

        // Entries up to the array length are kept as references; with a zero-length array every
        // entry goes to the file.
        if (count < memoryLogEntries.length) {
            memoryLogEntries[count++] = entry;
            return;
        }

        if (file == null) {
            file = File.createTempFile("log_", ".tmp");
            stream = new DataOutputStream(FileUtils.newOutputStreamForAppend(file));
        }
        // After closeStream the file exists but the stream is null, so further entries in this
        // batch are dropped without being counted.
        if (stream == null) return;

        // The record is encoded into a memory buffer first, so an encoding error such as a null
        // event code or message in writeUTF throws before anything reaches the file and count
        // stays unchanged.
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final DataOutputStream record = new DataOutputStream(buffer);
        record.writeUTF(entry.getModuleInstanceId());
        record.writeInt(entry.getSynchLevel());
        record.writeLong(entry.getCreationTime());
        record.writeLong(entry.getExpiryTime());
        record.writeInt(entry.getLevel());
        record.writeUTF(entry.getEventCode());
        record.writeUTF(entry.getMessage());
        record.flush();
        buffer.writeTo(stream);
        buildNumber = entry.getBuildNumber();
        count++;
    }

    long count() {
        return count;
    }

    synchronized void closeStream() throws IOException {
        if (stream != null)
            stream.close();
        stream = null;
    }

    /**
     * Swaps out the batch state under the lock and closes the old stream outside it, so writers
     * are blocked only for the swap; returns null when disposed or when nothing was written since
     * the last handover.
     */
    TemporaryLogReader getReaderAndStartNewOne(final String defaultDecoratedTaskRunId) throws IOException {
        final File file;
        final DataOutputStream stream;
        final LogEntry[] memoryLogEntries;
        final int count;
        synchronized (this) {
            if (disposed) return null;
            if (this.count == 0) return null;

            // get the current values
            file = this.file;
            // Copies only the filled slots: with 10 slots and count 4 the reader gets 4 entries,
            // and with count 25 it gets all 10 plus 15 records in the file.
            memoryLogEntries = LogEntry.clasz.copyOfArrayRange(this.memoryLogEntries, 0, Math.min(this.memoryLogEntries.length, this.count));
            count = this.count;
            stream = this.stream;

            // reset all
            this.stream = null;
            this.file = null;
            // Clears the handed-over slots so the writer keeps no references to entries now owned
            // by the reader.
            Arrays.fill(this.memoryLogEntries, 0, memoryLogEntries.length, null);
            this.count = 0;
            firstEntryCreationTime = Long.MIN_VALUE;
        }

        // close stream
        if (stream != null) stream.close();

        // The reader now owns the file and deletes it on close; a null task run id on this writer
        // is replaced by the caller's default.
        return new TemporaryLogReader(count, memoryLogEntries, file, TextUtils.defaultIfNull(decoratedTaskRunId, defaultDecoratedTaskRunId), buildNumber);
    }

    /**
     * Idempotent; it closes the stream and deletes the current file, but a file already handed to
     * a reader is left to that reader.
     */
    synchronized void dispose() {
        if (disposed) return;
        disposed = true;
        try {
            if (stream != null) stream.close();
        } catch (final IOException e) {
            // nothing to do
        }
        try {
            if (file != null) FileUtils.delete(file);
        } catch (final IOException e) {
            // nothing to do
        }
        stream = null;
        file = null;
    }

    long getFirstEntryCreationTime() {
        return firstEntryCreationTime;
    }
}
