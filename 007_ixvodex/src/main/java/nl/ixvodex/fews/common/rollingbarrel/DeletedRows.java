/*
 * Holds the global row ids deleted per upper-case table name, together with the global row id and
 * component id that identify the batch and a regeneration time, and converts it to and from a byte
 * stream. The stream starts with an uncompressed header: the string "DeletedRows", a version int,
 * and from version 2 on a long regeneration time. A gzip-compressed body follows, holding a table
 * count and then, for each table, its name, row count and that many long row ids. fromInputStream
 * rebuilds an instance from that stream, parse hands tables to a consumer one by one, and
 * toByteArray writes version 2. The map's insertion order fixes the order in which tables are
 * written, printed and visited.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.io.AsynchronousInputStream;
import nl.ixvodex.util.io.AsynchronousOutputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

public final class DeletedRows {

    public static final Clasz<DeletedRows> clasz = Clasz.get(DeletedRows.class);

    static final int DELETED_ROWS_VERSION = 2;
    /**
     * Sentinel for "nothing to delete", with ids of -1, a null table map and version -1;
     * DeletedRowsProcessor recognises it by identity.
     */
    public static final DeletedRows NONE = new DeletedRows(-1, "none", -1, null, DateUtils.YEAR2000);

    private final long globalRowId;
    private final String componentId;
    /**
     * Keys must be all upper case, which the constructor checks whenever the map is non-null.
     */
    private final LinkedHashMap<String, RowIdSet> deletedRowIdsByUpperCaseTableNameMap;

    /**
     * Version 1 streams carry no such time, so their readers use Long.MIN_VALUE instead.
     */
    private final long globalRowIdRegenerationTime;

    public DeletedRows(long globalRowId, String componentId, int version, LinkedHashMap<String, RowIdSet> deletedRowIdsByUpperCaseTableNameMap, long globalRowIdRegenerationTime) {
        this.globalRowId = globalRowId;
        this.componentId = componentId;
        this.globalRowIdRegenerationTime = globalRowIdRegenerationTime;
        if (deletedRowIdsByUpperCaseTableNameMap != null)
            Arguments.require.isTrueForEach(s -> TextUtils.isAllUpperCase(s), deletedRowIdsByUpperCaseTableNameMap.keySet());
        // Only an upper bound is checked here, so -1 as used by NONE passes; the stream readers
        // reject versions below 1 themselves.
        if (version > 2)
            throw new IllegalStateException("Unsupported DeletedRows version, expected " + DELETED_ROWS_VERSION + " was " + version);
        this.deletedRowIdsByUpperCaseTableNameMap = deletedRowIdsByUpperCaseTableNameMap;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(100);
        // Both counts are computed before the loop so the summary leads the text, even though the
        // row ids may be cut short.
        int totalRowCount = getTotalRowCount();
        b.append(totalRowCount).append(totalRowCount == 1 ? " deleted row in " : " deleted rows in ");
        int tableCount = getTableCount();
        b.append(tableCount).append(tableCount == 1 ? " table:" : " tables:");
        for (Map.Entry<String, RowIdSet> entry : deletedRowIdsByUpperCaseTableNameMap.entrySet()) {
            b.append(' ').append(entry.getKey());
            try {
                // Ids are appended until the text passes 100 characters; then "..." is added and a
                // RuntimeException leaves forEach early, which the empty catch swallows before
                // moving to the next table. Every later table therefore still adds its name, one
                // id and another "...".
                entry.getValue().forEach((LongConsumer) l -> {
                    b.append(' ').append(l);
                    if (b.length() > 100) {
                        b.append("...");
                        throw new RuntimeException();
                    }
                });
            } catch (Exception e) {
            }
        }
        return b.toString();
    }

    public long getGlobalRowId() {
        return globalRowId;
    }

    public String getComponentId() {
        return componentId;
    }

    public long getGlobalRowIdRegenerationTime() {
        return globalRowIdRegenerationTime;
    }

    public boolean isEmpty() {
        return deletedRowIdsByUpperCaseTableNameMap.isEmpty();
    }

    private String[] getUpperCaseTableNames() {
        return Clasz.strings.newArrayFrom(deletedRowIdsByUpperCaseTableNameMap.keySet());
    }

    private int getTotalRowCount() {
        int rowCount = 0;
        for (RowIdSet set : deletedRowIdsByUpperCaseTableNameMap.values())
            rowCount += set.size();
        return rowCount;
    }

    public int getTableCount() {
        return deletedRowIdsByUpperCaseTableNameMap.size();
    }

    /**
     * Returns null for an unknown table; callers here pass only names taken from the map's own key
     * set.
     */
    private RowIdSet getDeletedRowIds(String upperCaseTableName) {
        assert !TextUtils.containsLowercase(upperCaseTableName);
        return deletedRowIdsByUpperCaseTableNameMap.get(upperCaseTableName);
    }

    /**
     * A table with no entry yields false rather than an error; the assert only runs when
     * assertions are enabled.
     */
    public boolean contains(String upperCaseTableName, long globalRowId) {
        assert TextUtils.isAllUpperCase(upperCaseTableName);
        final RowIdSet set = deletedRowIdsByUpperCaseTableNameMap.get(upperCaseTableName);
        if (set == null) return false;
        return set.contains(globalRowId);
    }

    public static DeletedRows fromInputStream(long globalRowId, String componentId, InputStream inputStream) throws IOException {

        try (FastDataInputStream in = new FastDataInputStream(inputStream)) {
            String format = in.readUTF();
            if (!TextUtils.equals(format, "DeletedRows")) throw new IOException("Unknown format " + format);
            int version = in.readInt();
            // Only versions 1 and 2 are readable; version 2 adds the regeneration time right after
            // the version number.
            if (version < 1 || version > 2) throw new IOException("Wrong version " + version);

            long globalRowIdRegenerationTime = Long.MIN_VALUE;
            if (version > 1)
                globalRowIdRegenerationTime = in.readLong();
            // The compressed body is read from the original stream, decompressed behind an
            // asynchronous stream and buffered for the many small reads that follow.
            try (FastDataInputStream inputStream2 = new FastDataInputStream(new BufferedInputStream(new AsynchronousInputStream(new GZIPInputStream(inputStream))))) {
                int tableCount = inputStream2.readInt();
                LinkedHashMap<String, RowIdSet> deletedRowIdsByUpperCaseTableNameMap = new LinkedHashMap<>();
                for (int i = 0; i < tableCount; i++) {
                    String tableName = inputStream2.readUTF();
                    int rowCount = inputStream2.readInt();
                    // The set is presized with the row count read just before it.
                    RowIdSet rowIds = new RowIdSet(rowCount);
                    for (int j = 0; j < rowCount; j++)
                        rowIds.add(inputStream2.readLong());
                    // A table name that appears twice replaces its earlier set, because put
                    // overwrites.
                    deletedRowIdsByUpperCaseTableNameMap.put(tableName, rowIds);
                }
                return new DeletedRows(globalRowId, componentId, version, deletedRowIdsByUpperCaseTableNameMap, globalRowIdRegenerationTime);
            }
        }
    }

    /**
     * Reads the same stream as fromInputStream, but passes each table's ids to the consumer as
     * soon as they are read, so only one table's set is held at a time. The regeneration time is
     * read only to step past it.
     */
    public static void parse(BufferedInputStream inputStream, BiConsumer<String, RowIdSet, IOException> consumer) throws IOException {
        try (FastDataInputStream in = new FastDataInputStream(inputStream)) {
            String format = in.readUTF();
            if (!TextUtils.equals(format, "DeletedRows")) throw new IOException("Unknown format " + format);
            int version = in.readInt();
            if (version < 1 || version > 2) throw new IOException("Wrong version " + version);

            long msGlobalRowIdRegenerationTime = Long.MIN_VALUE;
            if (version > 1)
                msGlobalRowIdRegenerationTime = in.readLong();

            try (FastDataInputStream inputStream2 = new FastDataInputStream(new UnsyncBufferedInputStream(new GZIPInputStream(in)))) {
                int tableCount = inputStream2.readInt();
                for (int i = 0; i < tableCount; i++) {
                    String tableName = inputStream2.readUTF();
                    RowIdSet rowIds = new RowIdSet();
                    int rowCount = inputStream2.readInt();
                    for (int j = 0; j < rowCount; j++)
                        rowIds.add(inputStream2.readLong());
                    consumer.accept(tableName, rowIds);
                }
            }
        }
    }

    /**
     * Always writes version 2 with this object's regeneration time. The inner try blocks close
     * before toByteArray so that the gzip trailer and all buffered bytes have reached
     * outputStream.
     */
    public byte[] toByteArray() throws Exception {
        try (ChunkedByteArrayOutputStream outputStream = new ChunkedByteArrayOutputStream()) {
            try (FastDataOutputStream out = new FastDataOutputStream(outputStream)) {
                out.writeUTF("DeletedRows");
                out.writeInt(DELETED_ROWS_VERSION);
                out.writeLong(globalRowIdRegenerationTime);
                try (FastDataOutputStream out2 = new FastDataOutputStream(new AsynchronousOutputStream(new GZIPOutputStream(out)))) {
                    // The names come from the map's key set, so getDeletedRowIds below finds a set
                    // for each of them.
                    String[] tableNames = getUpperCaseTableNames();
                    out2.writeInt(tableNames.length);
                    for (String tableName : tableNames) {
                        out2.writeUTF(tableName);
                        RowIdSet rowIds = getDeletedRowIds(tableName);
                        out2.writeInt(rowIds.size());
                        rowIds.forEach((LongConsumer) out2::writeLong);
                    }
                }
            }
            return outputStream.toByteArray();
        }
    }

    /**
     * Tables are visited in insertion order; an SQLException from the consumer stops the loop and
     * propagates.
     */
    public void forEach(BiConsumer<String, RowIdSet, SQLException> consumer) throws SQLException {
        for (Map.Entry<String, RowIdSet> entry : deletedRowIdsByUpperCaseTableNameMap.entrySet())
            consumer.accept(entry.getKey(), entry.getValue());
    }

    /**
     * Prints a readable form, one value per line: the header values, the table count, and for each
     * table its name, row count and row ids.
     */
    public void write(PrintWriter out) throws IOException {
        try (ChunkedByteArrayOutputStream bos = new ChunkedByteArrayOutputStream();
             FastDataOutputStream inf = new FastDataOutputStream(bos)
        ) {

            out.println("DeletedRows");
            out.println(DELETED_ROWS_VERSION);
            out.println(globalRowIdRegenerationTime);
            try (FastDataOutputStream out2 = new FastDataOutputStream(new AsynchronousOutputStream(new GZIPOutputStream(inf)))) {
                String[] tableNames = getUpperCaseTableNames();
                out.println(tableNames.length);
                for (String tableName : tableNames) {
                    out.println(tableName);
                    RowIdSet rowIds = getDeletedRowIds(tableName);
                    out.println(rowIds.size());
                    rowIds.forEach((LongConsumer) out::println);
                }
            }
        }
    }

}
