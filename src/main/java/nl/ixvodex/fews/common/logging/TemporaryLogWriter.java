/*
 * Buffers log entries for one task run between flushes. Up to ten are kept in memory, none for IFD
 * runs or a null run id, and the rest are serialized to a lazily created temporary file.
 * isFlushRequired tells the caller when to take the batch. getReaderAndStartNewOne moves the
 * memory copy and the file into a TemporaryLogReader and resets the writer so the next batch
 * starts empty. The mutating methods are synchronized, and count, byteSize and flushTimeout are
 * volatile so they can be polled without the lock.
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
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.UncheckedAutoCloseable;
import nl.ixvodex.util.io.FastBufferedOutputStream;

final class TemporaryLogWriter {

    private final LogEntry[] memoryLogEntries;
    private final boolean ifdRun;
    private final String decoratedTaskRunId;
    private FastBufferedOutputStream stream = null;
    private File file = null;
    /**
     * Set only by entries written to the file. A batch held wholly in memory passes -1 to the
     * reader, which uses it only for file records.
     */
    private int buildNumber = -1;

    private boolean closed = false;
    private boolean disposed = false;

    private volatile Timeout flushTimeout = Timeout.INFINITE;
    private volatile int count = 0;
    private volatile long byteSize = 0;

    TemporaryLogWriter(String decoratedTaskRunId, boolean ifdRun) {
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

    boolean isFlushRequired() {
        // A batch is due 4 seconds after its first entry, above 100 entries, or above 1048576
        // bytes of estimated size. byteSize counts only entries that went to the file.
        return flushTimeout.isExpired() || count > 100 || byteSize > 1048576L;
    }

    long count() {
        return count;
    }

    long getByteSize() {
        return byteSize;
    }

    synchronized void write(LogEntry logEntry) throws IOException {
        // User, area, template and topology node ids are not part of the record format, so entries
        // carrying them are rejected rather than silently losing them.
        Arguments.require.notNull(logEntry).isNull(logEntry.getUserId()).isNull(logEntry.getAreaId()).isNull(logEntry.getTemplateId()).isNull(logEntry.getTopologyNodeId());
        if (closed) return;

        // The timeout starts with the first entry of each batch, so the 4 seconds are measured
        // from the oldest buffered entry.
        if (count == 0)
            flushTimeout = Timeout.start(4000L);

        if (count < memoryLogEntries.length) {
            memoryLogEntries[count++] = logEntry;
            return;
        }

        // With ten memory slots, the file is created on the eleventh entry of a batch, and it is
        // created again after each handover.
        if (file == null) {
            file = File.createTempFile("log_", ".tmp");
            stream = FastBufferedOutputStream.create(FileUtils.newOutputStreamForAppend(file));
        }
        if (stream == null) return;
        // The record is built in memory first, so an entry that cannot be written leaves nothing in
        // the file. DataOutputStream rejects a null text or one over 65535 bytes.
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final DataOutputStream record = new DataOutputStream(buffer);
        record.writeUTF(logEntry.getModuleInstanceId());
        record.writeInt(logEntry.getSynchLevel());
        record.writeLong(logEntry.getCreationTime());
        record.writeLong(logEntry.getExpiryTime());
        record.writeInt(logEntry.getLevel().intLevel());
        record.writeUTF(logEntry.getEventCode());
        record.writeUTF(logEntry.getMessage());
        buffer.writeTo(stream);
        buildNumber = logEntry.getBuildNumber();
        count++;
        // byteSize grows by the entry's estimated memory size, not by the bytes written to the
        // file.
        byteSize += logEntry.getMemorySize();
    }

    synchronized TemporaryLogReader getReaderAndStartNewOne(String decoratedTaskRunId) throws IOException {
        try (UncheckedAutoCloseable ignore = ThreadUtils.uninterruptible()) {
            // No reader is returned after dispose or for an empty batch, so callers must expect
            // null.
            if (disposed)
                return null;
            if (count == 0)
                return null;

            File file = this.file;
            // Copies only the filled slots: count 3 gives 3 entries, and count 25 gives all 10.
            LogEntry[] memoryLogEntries = LogEntry.clasz.copyOfArrayRange(this.memoryLogEntries, 0, Math.min(this.memoryLogEntries.length, this.count));
            int count = this.count;

            // Closing flushes the buffered records, so the reader sees the complete file.
            if (stream != null)
                stream.close();
            stream = null;
            this.file = null;

            // Clears the handed-over slots so the writer keeps no references to entries the reader
            // now owns.
            Arrays.fill(this.memoryLogEntries, 0, memoryLogEntries.length, null);
            this.count = 0;
            this.byteSize = 0;
            this.flushTimeout = Timeout.INFINITE;

            // The writer's own id wins, and the argument is used only when the writer was created
            // with a null id.
            decoratedTaskRunId = TextUtils.defaultIfNull(this.decoratedTaskRunId, decoratedTaskRunId);
            return new TemporaryLogReader(count, memoryLogEntries, file, decoratedTaskRunId, buildNumber);
        }
    }

    /**
     * Only stops further writes. The current file stays in place, so a pending batch can still be
     * handed to a reader, and dispose removes the file.
     */
    synchronized void close() {
        if (closed)
            return;
        closed = true;

        //noinspection EmptyCatchBlock
        try {
            if (stream != null)
                stream.close();
        } catch (IOException ignore) {
        }
        stream = null;
    }

    synchronized void dispose() {
        if (disposed)
            return;
        disposed = true;

        close();

        //noinspection EmptyCatchBlock
        try {
            // Deletes only a file not yet handed to a reader, because the handover clears this
            // field.
            if (file != null) FileUtils.delete(file);
        } catch (IOException ignore) {
        }
        file = null;
    }

}
