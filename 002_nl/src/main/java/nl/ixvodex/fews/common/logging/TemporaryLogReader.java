/*
 * Replays one batch of log entries handed over by TemporaryLogWriter. Positions below the
 * in-memory array length are served straight from that array, and later positions are decoded one
 * record at a time from a temporary file, in the same field order the writer used. Callers must
 * call first() before read(), then call read() until it returns null; close() both closes the
 * stream and deletes the file.
 */
package nl.ixvodex.fews.common.logging;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FileUtils;

class TemporaryLogReader implements AutoCloseable {
    private final int count;
    private final LogEntry[] memoryEntries;
    private final File file;
    private final String decoratedTaskRunId;
    private final int buildNumber;

    /**
     * One Builder is reused for every decoded record; each record sets the same fields, and
     * build() copies them into a new entry, so no value leaks between records.
     */
    private final LogEntry.Builder builder = new LogEntry.Builder();

    /**
     * -1 means first() has not been called yet; after that pos counts entries returned, up to
     * count.
     */
    private int pos = -1;
    private DataInputStream stream = null;

    TemporaryLogReader(final int count, final LogEntry[] memoryEntries, final File file, final String decoratedTaskRunId, final int buildNumber) {
        Arguments.require.positive(count).notNull(memoryEntries).notNull(decoratedTaskRunId);
        this.count = count;
        this.memoryEntries = memoryEntries;
        this.file = file;
        this.decoratedTaskRunId = decoratedTaskRunId;
        this.buildNumber = buildNumber;
    }

    String getDecoratedTaskRunId() {
        return decoratedTaskRunId;
    }

    /**
     * Rewinds to the first entry, closing any open stream; the file is opened only when the batch
     * holds more entries than the memory array, so a memory-only batch never touches the file.
     */
    void first() throws IOException {
        pos = 0;
        if (stream != null) stream.close();
        if (count > memoryEntries.length)
            stream = new DataInputStream(FileUtils.newInputStream(file));
    }

    LogEntry read() throws IOException {
        if (pos == -1) throw new IllegalStateException("First call first()");
        if (pos == count) return null;
        if (pos < memoryEntries.length) return memoryEntries[pos++];

        // File records carry only the seven fields below; build number and task run id are
        // supplied from the batch, and user, area, template and topology ids stay null, which is
        // why the writer requires them to be null.
        pos++;
        builder.setModuleInstanceId(stream.readUTF());
        builder.setSynchLevel(stream.readInt());
        builder.setCreationTime(stream.readLong());
        builder.setExpiryTime(stream.readLong());
        builder.setLevel(stream.readInt());
        builder.setEventCode(stream.readUTF());
        builder.setMessage(stream.readUTF());
        builder.setBuildNumber(buildNumber);
        builder.setDecoratedTaskRunId(decoratedTaskRunId);
        return builder.build();
    }

    /**
     * Failures while closing or deleting are ignored so that one failing step does not prevent the
     * other.
     */
    @Override
    public void close() {
        try {
            if (stream != null)
                stream.close();
        } catch (final IOException e) {
            // nothing to do
        }

        try {
            if (file != null)
                FileUtils.delete(file);
        } catch (final IOException e) {
            // nothing to do
        }
    }
}
