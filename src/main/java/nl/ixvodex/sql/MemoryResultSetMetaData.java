/*
 * Copies the column metadata of a ResultSetMetaData into parallel arrays so that it can be read
 * after the source is gone. A predicate on the source's 1-based column index chooses which columns
 * are kept, and kept columns are packed from slot 0 in source order. The filter methods build a
 * new instance from this one through the same constructor, so filtering can be chained. Labels are
 * cut at the first '#', and with jTDS metadata some time-named columns are reported as TIMESTAMP,
 * which also makes getColumnClassName answer java.sql.Timestamp for them.
 */
package nl.ixvodex.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import net.sourceforge.jtds.jdbc.JtdsResultSetMetaData;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.IntConsumer;
import nl.ixvodex.util.function.IntPredicate;
import nl.ixvodex.util.function.Predicate;

/**
 * In-memory copy of a ResultSetMetaData, optionally filtered on columns.
 */
public final class MemoryResultSetMetaData implements ResultSetMetaData, IdentityKeyProvider {
    /**
     * Taken once per instance, so each copy or filtered copy gets its own key.
     */
    private final long identityKey = IdentityKey.next();
    /**
     * Number of kept columns; the arrays are sized to the source's column count, so slots from
     * columnCount upward keep their default values and are never read through the index check.
     */
    private final int columnCount;
    private final int[] nullable;
    private final boolean[] autoIncrements;
    private final boolean[] caseSensitives;
    private final boolean[] searchable;
    private final boolean[] currencies;
    private final boolean[] signed;
    private final int[] columnDisplaySizes;
    private final String[] columnLabels;
    private final String[] columnNames;
    private final String[] schemaNames;
    private final int[] precisions;
    private final int[] scales;
    private final String[] tableNames;
    private final String[] catalogNames;
    private final int[] columnTypes;
    private final String[] columnTypeNames;
    private final boolean[] readOnly;
    private final boolean[] writable;
    private final boolean[] definitelyWritable;
    private final String[] columnClassNames;
    /**
     * Kept labels, hashed ignoring case, for the case-insensitive lookups in containsColumn.
     */
    private final ReadOnlyHashSet<String> columnLabelsSet;

    /**
     * An instance of this class is returned as is, so repeated calls do not copy again.
     */
    public static MemoryResultSetMetaData ensureInMemory(ResultSetMetaData data) throws SQLException {
        if (data instanceof MemoryResultSetMetaData) {
            return (MemoryResultSetMetaData) data;
        }
        return new MemoryResultSetMetaData(data);
    }

    public MemoryResultSetMetaData(ResultSetMetaData data) throws SQLException {
        // Keeps every column.
        this(data, i -> true);
    }

    private MemoryResultSetMetaData(ResultSetMetaData data, IntPredicate<SQLException> predicate) throws SQLException {
        Arguments.require.notNull(data).notNull(predicate);
        int columnCount = data.getColumnCount();
        nullable = new int[columnCount];
        autoIncrements = new boolean[columnCount];
        caseSensitives = new boolean[columnCount];
        searchable = new boolean[columnCount];
        currencies = new boolean[columnCount];
        signed = new boolean[columnCount];
        columnDisplaySizes = new int[columnCount];
        columnLabels = new String[columnCount];
        columnNames = new String[columnCount];
        schemaNames = new String[columnCount];
        precisions = new int[columnCount];
        scales = new int[columnCount];
        tableNames = new String[columnCount];
        catalogNames = new String[columnCount];
        columnTypes = new int[columnCount];
        columnTypeNames = new String[columnCount];
        readOnly = new boolean[columnCount];
        writable = new boolean[columnCount];
        definitelyWritable = new boolean[columnCount];
        columnClassNames = new String[columnCount];
        // The driver is recognised by its simple class name, and for it the column class name is
        // recorded as "unknown" instead of asking the driver.
        boolean isMsJet = data.getClass().getSimpleName().equals("MSJetResultSetMetaData");

        int kept = 0;
        for (int i = 1; i <= columnCount; i++) {
            String columnLabel = data.getColumnLabel(i);
            if (columnLabel != null) {
                // Everything from the first '#' is dropped, so a label "price#2" becomes "price";
                // a null label stays null.
                int indexOf = columnLabel.indexOf('#');
                if (indexOf != -1) {
                    columnLabel = columnLabel.substring(0, indexOf);
                }
            }

            // Source index i and slot kept can differ: with three source columns and a predicate
            // keeping 1 and 3, those go to slots 0 and 1, columnCount becomes 2, and source column
            // 3 is column 2 here.
            if (predicate.test(i)) {
                columnLabels[kept] = columnLabel;
                nullable[kept] = data.isNullable(i);
                autoIncrements[kept] = data.isAutoIncrement(i);
                caseSensitives[kept] = data.isCaseSensitive(i);
                searchable[kept] = data.isSearchable(i);
                currencies[kept] = data.isCurrency(i);
                signed[kept] = data.isSigned(i);
                readOnly[kept] = data.isReadOnly(i);
                columnDisplaySizes[kept] = data.getColumnDisplaySize(i);
                columnNames[kept] = data.getColumnName(i);
                schemaNames[kept] = data.getSchemaName(i);
                precisions[kept] = data.getPrecision(i);
                scales[kept] = data.getScale(i);
                tableNames[kept] = data.getTableName(i);
                catalogNames[kept] = data.getCatalogName(i);
                columnTypes[kept] = getColumnType(data, i);
                columnTypeNames[kept] = data.getColumnTypeName(i);
                writable[kept] = data.isWritable(i);
                definitelyWritable[kept] = data.isDefinitelyWritable(i);
                columnClassNames[kept] = isMsJet? "unknown" : data.getColumnClassName(i);
                kept++;
            }
        }
        // Only the first kept labels go into the set, leaving out the unused trailing slots.
        columnLabelsSet = new ReadOnlyHashSet<>(Clasz.strings.copyOfArrayRange(columnLabels, 0, kept), TextUtils::hash32IgnoreCase);
        this.columnCount = kept;
    }

    /**
     * For JtdsResultSetMetaData, time columns are reported as TIMESTAMP based on their label.
     */
    private static int getColumnType(ResultSetMetaData data, int i) throws SQLException {
        // Other drivers' types are passed through unchanged.
        if (data instanceof JtdsResultSetMetaData) {
            String columnLabel = data.getColumnLabel(i);
            if (columnLabel != null) {
                int indexOf = columnLabel.indexOf('#');
                if (indexOf != -1) {
                    columnLabel = columnLabel.substring(0, indexOf);
                }
            }
            // The label is trimmed at '#' as in the constructor before these name checks.
            if (columnLabel != null && columnLabel.equalsIgnoreCase("timeZero")) {
                return Types.TIMESTAMP;
            }
            if (columnLabel != null && columnLabel.equalsIgnoreCase("taskRunIdTimeZero")) {
                return Types.TIMESTAMP;
            }
            if (columnLabel != null && columnLabel.equalsIgnoreCase("taskRepeatUntilTime")) {
                return Types.TIMESTAMP;
            }
            // Any other label ending in "time" counts as a timestamp unless it contains "repeat"
            // or is "staggerTime": "startTime" gives TIMESTAMP, "repeatTime" and "staggerTime"
            // keep the driver type; "taskRepeatUntilTime" contains "repeat" and is only caught by
            // the explicit check above.
            if (columnLabel != null && TextUtils.endsWithIgnoreCase(columnLabel, "time") && !TextUtils.containsIgnoreCase(columnLabel, "repeat") && !columnLabel.equalsIgnoreCase("staggerTime")) {
                return Types.TIMESTAMP;
            }
        }
        return data.getColumnType(i);
    }

    /**
     * Indexes are 1-based as in JDBC; outside 1..columnCount an IllegalArgumentException is thrown
     * instead of an array index error, and with no kept columns every index is rejected.
     */
    private void checkColumnIndex(int i) {
        if (i > 0 && i <= columnCount) {
            return;
        }
        throw new IllegalArgumentException("columnIndex <= 0 || columnIndex > " + columnCount + ", was " + i);
    }

    /**
     * Neither wrapper method is supported; both throw.
     */
    @Override
    public <T> T unwrap(Class<T> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isWrapperFor(Class<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public boolean isAutoIncrement(int i) {
        checkColumnIndex(i);
        // The getters below all check the index and then read slot i - 1.
        return autoIncrements[i - 1];
    }

    @Override
    public boolean isCaseSensitive(int i) {
        checkColumnIndex(i);
        return caseSensitives[i - 1];
    }

    @Override
    public boolean isSearchable(int i) {
        checkColumnIndex(i);
        return searchable[i - 1];
    }

    @Override
    public boolean isCurrency(int i) {
        checkColumnIndex(i);
        return currencies[i - 1];
    }

    @Override
    public int isNullable(int i) {
        checkColumnIndex(i);
        return nullable[i - 1];
    }

    @Override
    public boolean isSigned(int i) {
        checkColumnIndex(i);
        return signed[i - 1];
    }

    @Override
    public int getColumnDisplaySize(int i) {
        checkColumnIndex(i);
        return columnDisplaySizes[i - 1];
    }

    @Override
    public String getColumnLabel(int i) {
        checkColumnIndex(i);
        return columnLabels[i - 1];
    }

    @Override
    public String getColumnName(int i) {
        checkColumnIndex(i);
        return columnNames[i - 1];
    }

    @Override
    public String getSchemaName(int i) {
        checkColumnIndex(i);
        return schemaNames[i - 1];
    }

    @Override
    public int getPrecision(int i) {
        checkColumnIndex(i);
        return precisions[i - 1];
    }

    @Override
    public int getScale(int i) {
        checkColumnIndex(i);
        return scales[i - 1];
    }

    @Override
    public String getTableName(int i) {
        checkColumnIndex(i);
        return tableNames[i - 1];
    }

    @Override
    public String getCatalogName(int i) {
        checkColumnIndex(i);
        return catalogNames[i - 1];
    }

    @Override
    public int getColumnType(int i) {
        checkColumnIndex(i);
        return columnTypes[i - 1];
    }

    @Override
    public String getColumnTypeName(int i) {
        checkColumnIndex(i);
        return columnTypeNames[i - 1];
    }

    @Override
    public boolean isReadOnly(int i) {
        checkColumnIndex(i);
        return readOnly[i - 1];
    }

    @Override
    public boolean isWritable(int i) {
        checkColumnIndex(i);
        return writable[i - 1];
    }

    @Override
    public boolean isDefinitelyWritable(int i) {
        checkColumnIndex(i);
        return definitelyWritable[i - 1];
    }

    @Override
    public String getColumnClassName(int i) {
        checkColumnIndex(i);
        // The stored type decides first, so a TIMESTAMP column reports java.sql.Timestamp whatever
        // class name was recorded, including "unknown".
        if (getColumnType(i) == Types.TIMESTAMP) {
            return Timestamp.class.getName();
        }
        return columnClassNames[i - 1];
    }

    public boolean containsColumn(String columnName) {
        // Looks the name up by its case-insensitive hash and confirms with equalsIgnoreCase, so
        // "PRICE" finds a column labelled "price"; the labels compared are the trimmed ones.
        return columnLabelsSet.get(TextUtils.hash32IgnoreCase(columnName), columnName, String::equalsIgnoreCase) != null;
    }

    public MemoryResultSetMetaData filter(IntPredicate<SQLException> predicate) throws SQLException {
        // This instance is the source, so the predicate gets this instance's 1-based indexes, not
        // those of the metadata it was first copied from.
        return new MemoryResultSetMetaData(this, predicate);
    }

    public MemoryResultSetMetaData filterForColumnLabel(Predicate<String,SQLException> predicate) throws SQLException {
        // The predicate sees labels already cut at '#'.
        return filter(i -> predicate.test(getColumnLabel(i)));
    }

    public MemoryResultSetMetaData filterForColumnType(IntPredicate<SQLException> predicate) throws SQLException {
        // The predicate sees the types as stored here, so jTDS time columns are already TIMESTAMP.
        return filter(i -> predicate.test(getColumnType(i)));
    }

    public MemoryResultSetMetaData remain(ReadOnlyHashSet<String> remaining) throws SQLException {
        // Keeps the columns whose label is in remaining, found by a hash32IgnoreCase hash and
        // compared with equalsIgnoreCase; columns in remaining that this metadata lacks are
        // ignored.
        return filter(i -> remaining.get(TextUtils.hash32IgnoreCase(getColumnLabel(i)), getColumnLabel(i), String::equalsIgnoreCase) != null);
    }

    @Override
    public long getIdentityKey() {
        return identityKey;
    }

    /**
     * Tests each index 1..columnCount once and counts the ones the predicate accepts.
     */
    public <E extends Throwable> int countColumns(IntPredicate<E> predicate) throws E {
        int res = 0;
        for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
            if (predicate.test(columnIndex)) res++;
        }
        return res;
    }

    public <E extends Throwable> void forEachColumn(IntConsumer<E> consumer) throws E {
        for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
            consumer.accept(columnIndex);
        }
    }

    /**
     * For each index in order the predicate runs first, and the consumer only for accepted
     * indexes; an exception from either stops the loop.
     */
    public <E1 extends Throwable, E2 extends Throwable> void forEachColumnWhere(IntPredicate<E1> predicate, IntConsumer<E2> consumer) throws E1, E2 {
        for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
            if (predicate.test(columnIndex)) {
                consumer.accept(columnIndex);
            }
        }
    }

    public String[] getColumnLabels() {
        // Only the kept range is returned, without the unused trailing slots of the label array.
        return Clasz.strings.copyOfArrayRange(columnLabels, 0, columnCount);
    }
}
