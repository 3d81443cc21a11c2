/*
 * Replays one batch handed over by TemporaryLogWriter. The first memoryEntries.length entries come
 * straight from the array, and the remaining entries up to count are decoded from the temporary
 * file in the same field order the writer used. read returns null once count entries have been
 * returned. close deletes the file whether or not everything was read.
 */
package nl.ixvodex.fews.common.logging;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;

final class TemporaryLogReader implements AutoCloseable {
    private final int count;
    private final LogEntry[] memoryEntries;
    private final File file;
    private final String decoratedTaskRunId;
    private final int buildNumber;
    /**
     * One builder is reused for every file record, and each read sets all the fields it relies on
     * before building.
     */
    private final LogEntry.Builder builder = new LogEntry.Builder();
    private final FastBufferedInputStream stream;
    private int pos = 0;

    TemporaryLogReader(int count,
                       LogEntry[] memoryEntries,
                       File file,
                       String decoratedTaskRunId,
                       int buildNumber
    ) throws IOException {
        Arguments.require.positive(count).notNull(memoryEntries).notNull(decoratedTaskRunId);
        this.count = count;
        this.memoryEntries = ObjectUtils.unsafe(memoryEntries);
        this.file = file;
        this.decoratedTaskRunId = decoratedTaskRunId;
        this.buildNumber = buildNumber;
        // The file is opened only when count exceeds the in-memory entries. With count 12 and 10
        // entries in memory, entries 11 and 12 come from the file. With count 7 and 7 entries, the
        // stream stays null and read never touches it.
        this.stream = count > memoryEntries.length ? new FastBufferedInputStream(FileUtils.newInputStream(file), file) : null;
    }

    LogEntry read() throws IOException {
        if (pos == count)
            return null;
        else if (pos < memoryEntries.length)
            return memoryEntries[pos++];

        // The fields must be read in exactly the order TemporaryLogWriter.write wrote them. The
        // build number and the task run id are not stored per record; every file entry gets the
        // batch values.
        pos++;
        builder.setModuleInstanceId(stream.readUTF());
        builder.setSynchLevel(stream.readInt());
        builder.setCreationTime(stream.readLong());
        builder.setExpiryTime(stream.readLong());
        builder.setLevel(LogUtils.toLevel(stream.readInt()));
        builder.setEventCode(stream.readUTF());
        builder.setMessage(stream.readUTF());
        builder.setBuildNumber(buildNumber);
        builder.setDecoratedTaskRunId(decoratedTaskRunId);
        return builder.build();
    }

    @Override
    public void close() {
        //noinspection EmptyCatchBlock
        try {
            // Deleting the file here means the reader owns it once the writer hands it over.
            // IOExceptions are deliberately swallowed.
            if (stream != null)
                stream.close();
            if (file != null)
                FileUtils.delete(file);
        } catch (IOException ignore) {
        }
    }
}
