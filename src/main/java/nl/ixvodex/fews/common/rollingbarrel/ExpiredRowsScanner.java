/*
 * Scans one table for rows whose expiry time has passed and collects their global row ids, while
 * passing each row's effective expiry time up to the parent rows it references by foreign key. The
 * constructor reads the primary key, the foreign key columns from JDBC metadata and whether an
 * expiryTime column exists, and registers one ChildrenExpiryTimes per referenced table in a map
 * shared with other scanners. run selects the needed columns and feeds each row to scanRow, which
 * first extends the row's own expiry with times its children left in the shared map and then
 * records the result for its parents. Rows are extended only by children recorded earlier by
 * scanners that share the same map, so the order in which tables are scanned decides how far
 * expiry times propagate.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class ExpiredRowsScanner {
    static final Clasz<ExpiredRowsScanner> clasz = Clasz.get(ExpiredRowsScanner.class);
    private static final Logger log = LogManager.getLogger();

    private final String tableName;
    /**
     * True for ModuleInstanceRuns, whose key is taken as taskRunId and whose children are looked
     * up under the TaskRuns entry.
     */
    private final boolean moduleRunTable;
    private final ExtendedDataSource dataSource;
    private final String[] primaryKeyColumns;
    /**
     * One column array per foreign key, index-aligned with childrenExpiryTimesPerForeignKey; both
     * arrays are always read with the same index.
     */
    private final String[][] foreignKeySourceColumns;
    private final ChildrenExpiryTimes[] childrenExpiryTimesPerForeignKey; // array with an element per foreign key in this table
    /**
     * Shared across scanners and keyed by referenced table name, so child tables write into the
     * same entry that the parent's scanner later reads.
     */
    private final Map<String, ChildrenExpiryTimes> childrenExpiryTimesPerTable;
    /**
     * A row is expired when its effective expiry time is strictly before this value.
     */
    private final long currentTime;
    private final RowIdSet expiredRowIds = new RowIdSet();
    private final boolean containsExpiryTime;
    /**
     * Updated with System.nanoTime every 1000 scanned rows so that code holding the same
     * AtomicLong can see that a long scan is still progressing.
     */
    private final AtomicLong nanoHeartbeat;
    private int rowCount = 0;

    ExpiredRowsScanner(String table,
                       ExtendedDataSource dataSource,
                       Map<String, ChildrenExpiryTimes> childrenExpiryTimes,
                       long currentTime,
                       AtomicLong nanoHeartbeat) throws SQLException {
        this.dataSource = dataSource;
        this.currentTime = currentTime;
        this.nanoHeartbeat = nanoHeartbeat;

        // The canonical name is used both in the SELECT and as the key for this table's own
        // children entry.
        tableName = dataSource.getCanonicalTableName(table);
        this.childrenExpiryTimesPerTable = childrenExpiryTimes;
        moduleRunTable = TextUtils.equalsIgnoreCase(table, "ModuleInstanceRuns");
        // ModuleInstanceRuns uses taskRunId in place of its declared primary key, matching the
        // taskRunId keys recorded by its children.
        primaryKeyColumns = moduleRunTable ? new String[]{"taskRunId"} : dataSource.getPrimaryKey(table);
        Map<String, Box<TreeMap<Integer, String>, String>> foreignKeys = getForeignKeySourceColumns(dataSource);
        containsExpiryTime = dataSource.getTableColumnNames(table).contains("expiryTime");
        int foreignKeyCount = foreignKeys.size();
        boolean isSystemActivities = TextUtils.equalsIgnoreCase(table, "SystemActivities");
        // SystemActivities gets one extra slot for a taskRunId link to FewsSessions that is not
        // declared as a foreign key; it is filled after the loop, at index foreignKeys.size().
        if (isSystemActivities) foreignKeyCount++;
        foreignKeySourceColumns = new String[foreignKeyCount][];
        childrenExpiryTimesPerForeignKey = new ChildrenExpiryTimes[foreignKeyCount];
        int i = 0;
        boolean isReports = TextUtils.equalsIgnoreCase(table, "Reports");
        for (Box<TreeMap<Integer, String>, String> map : foreignKeys.values()) {
            // For Reports every foreign key is replaced by taskRunId pointing at TaskRuns, so
            // several slots may hold the same column and entry; otherwise the TreeMap's KEY_SEQ
            // order gives the key columns in declared order.
            foreignKeySourceColumns[i] = isReports ? new String[]{"taskRunId"} : Clasz.strings.newArrayFrom(map.getObject0().values());
            String sourceTable = isReports ? "TaskRuns".toUpperCase() : map.getObject1();
            // computeIfAbsent lets every scanner that references the same parent table share one
            // ChildrenExpiryTimes instance.
            childrenExpiryTimesPerForeignKey[i] = childrenExpiryTimes.computeIfAbsent(sourceTable, k->new ChildrenExpiryTimes());
            i++;
        }
        if (isSystemActivities) {
            foreignKeySourceColumns[i] = new String[]{"taskRunId"};
            // Unlike the metadata-derived names above, this key goes through
            // getCanonicalTableName.
            childrenExpiryTimesPerForeignKey[i] = childrenExpiryTimes.computeIfAbsent(dataSource.getCanonicalTableName("FewsSessions"), k->new ChildrenExpiryTimes());
        }
    }

    String getTableName() {
        return tableName;
    }

    int getRowCount() {
        return rowCount;
    }

    RowIdSet getExpiredRowIds() {
        return expiredRowIds;
    }

    // map<name_of_foreign_key, (map<key_seq, key_column_name>, referenced_table_name)>
    private Map<String, Box<TreeMap<Integer, String>, String>> getForeignKeySourceColumns(ExtendedDataSource dataSource) throws SQLException {
        // Groups the imported-key rows by constraint name; for a composite key reported as KEY_SEQ
        // 2 then KEY_SEQ 1, the TreeMap still yields the columns in order 1, 2.
        return dataSource.tryExecute(con -> {
            Map<String, Box<TreeMap<Integer, String>, String>> foreignKeys = new HashMap<>(10);
            try (ResultSet rs = con.getMetaData().getImportedKeys(con.getCatalog(), con.getSchema(), tableName)) {
                while (rs.next()) {
                    String fkName = rs.getString("FK_NAME");
                    // This local shadows the field and holds the referenced (parent) table, not
                    // this table.
                    String tableName = rs.getString("PKTABLE_NAME");
                    foreignKeys.computeIfAbsent(fkName, k -> new Box<>(new TreeMap<>(), tableName)).getObject0().put(
                        rs.getInt("KEY_SEQ"),
                        rs.getString("FKCOLUMN_NAME")
                    );
                }
            }
            return foreignKeys;
        });
    }

    void run() throws Exception {
        // A table with neither its own expiry time nor any parent to report to has nothing to
        // scan.
        if (!containsExpiryTime && foreignKeySourceColumns.length == 0) return;

        // A LinkedHashSet keeps the select order and, together with lower-casing, drops a column
        // that is both part of the primary key and of a foreign key.
        LinkedHashSet<String> columns = new LinkedHashSet<>();
        // first select globalRowId and expiry time, then the primary key columns when children expiry times are known for this table
        columns.add("globalRowId".toLowerCase());
        if (containsExpiryTime) columns.add("expiryTime".toLowerCase());
        // Null when no child table has recorded times for this table; then the primary key is not
        // selected and extendChildrenExpiryTime returns the row's own expiry unchanged.
        ChildrenExpiryTimes childrenExpiryTimes = childrenExpiryTimesPerTable.get(moduleRunTable ? "TaskRuns".toUpperCase() : tableName);
        if (childrenExpiryTimes != null) {
            ObjectArrayUtils.forEach(primaryKeyColumns, c -> {
                columns.add(c.toLowerCase());
            });
        }
        // then fetch the columns of the foreign keys
        ObjectArrayUtils.forEach(foreignKeySourceColumns, cs -> {
            ObjectArrayUtils.forEach(cs, c -> {
                columns.add(c.toLowerCase());
            });
        });
        dataSource.executeQuery(String.format("SELECT %s FROM %s", TextUtils.join(columns, ',', '\0'), tableName), rs -> {
            rs.forEach(() -> {
                try {
                    scanRow(rs, childrenExpiryTimes);
                } catch (Throwable e) {
                    // Lets checked exceptions from scanRow escape the lambda unchanged instead of
                    // being wrapped.
                    throw rethrow(e);
                }
            });
        });
    }

    private void scanRow(ExtendedResultSet rs, ChildrenExpiryTimes childrenExpiryTimes) throws Exception {
        long globalRowId = rs.getRequiredLong("globalRowId");
        // Without an expiryTime column the row starts at Long.MAX_VALUE; a missing value in the
        // column reads as Long.MIN_VALUE.
        long expiryTime = containsExpiryTime ? rs.getTimeStampAsMillis("expiryTime", Long.MIN_VALUE) : Long.MAX_VALUE;
        // Children's times are applied before the comparison, so the expired check uses the
        // extended value.
        expiryTime = extendChildrenExpiryTime(rs, childrenExpiryTimes, globalRowId, expiryTime);
        if (expiryTime < currentTime) {
            // row is expired
            expiredRowIds.add(globalRowId);
        }
        // Parents receive the extended value, so a grandchild's expiry can reach a grandparent
        // when the tables are scanned child first.
        for (int i=0; i<childrenExpiryTimesPerForeignKey.length; i++) {
            extendExpiryTime(rs, expiryTime, childrenExpiryTimesPerForeignKey[i], foreignKeySourceColumns[i]);
        }
        if (++rowCount % 1_000 == 0) {
            nanoHeartbeat.set(System.nanoTime());
        }
    }

    private long extendChildrenExpiryTime(ExtendedResultSet rs, ChildrenExpiryTimes childrenExpiryTimes, long globalRowId, long expiryTime) throws Exception {
        if (childrenExpiryTimes == null) return expiryTime;
        long hash64 = hash64(rs, primaryKeyColumns);
        // A row that has children recorded for it must have a usable key; Long.MIN_VALUE is
        // hash64's marker for a missing key part.
        if (hash64 == Long.MIN_VALUE) throw new Exception(String.format("Primary key missing for %d in table %s", globalRowId, tableName));
        ChildrenExpiryTime childrenExpiryTime = childrenExpiryTimes.get(hash64);
        if (childrenExpiryTime == null) return expiryTime;
        // a row that is not the first one with this hash64 shares the children expiry time with the other row
        boolean unique = moduleRunTable || childrenExpiryTime.markProcessed();
        if (!unique) {
            String primaryKey = TextUtils.join(Clasz.objects.newArrayFromMapped(primaryKeyColumns, rs::getObject));
            log.warn("Two primary keys with the same hash64, rows will be removed when both rows are expired, primary key {}", primaryKey);
        }
        // The children's times are combined with this row's own expiry by
        // ChildrenExpiryTime.extendExpiryTime, whose result becomes the row's effective expiry.
        return childrenExpiryTime.extendExpiryTime(expiryTime);
    }

    private void extendExpiryTime(ExtendedResultSet rs, long expiryTime, ChildrenExpiryTimes childrenExpiryTimes, String[] foreignKeyColumns) throws Exception {
        long hash64 = hash64(rs, foreignKeyColumns);
        // A null or missing foreign key part means the row has no parent to report to.
        if (hash64 == Long.MIN_VALUE) return; // parent key missing
        // Creates the parent's entry on first sight, so parents referenced by several children
        // accumulate all their expiry times in one entry.
        ChildrenExpiryTime childrenExpiryTime = childrenExpiryTimes.addIfAbsent(hash64);
        childrenExpiryTime.extendExpiryTime(expiryTime);
    }

    private long hash64(ExtendedResultSet rs, String[] columns) throws Exception {
        // The first key column must be text, because it is the one hashed with TextUtils.hash64.
        int columnType = rs.getColumnType(rs.findColumn(columns[0]));
        if (!SqlUtils.isTextColumn(columnType))
            throw new Exception(String.format("First part of key should be string %s in table %s", TextUtils.join(columns), tableName));
        // At most two columns are supported: the first is hashed, and the optional second is added
        // in shifted by 32 bits.
        if (columns.length > 2)
            throw new Exception(String.format("Max two key columns are allowed %s in table %s", TextUtils.join(columns), tableName));
        String text = rs.getString(columns[0]);
        if (text == null) return Long.MIN_VALUE;
        long hash64 = TextUtils.hash64(text);
        for (int i=1; i<columns.length; i++) {
            String column = columns[i];
            if (TextUtils.equalsIgnoreCase(column, "moduleInstanceId")) {
                text = rs.getString(column);
                if (text == null) return Long.MIN_VALUE;
                long part = TextUtils.hash64(text);
                // The second part is shifted left by 32 and added to the first hash; any bits
                // above the low 32 of the part are lost.
                hash64 += part<<32;
            } else {
                // Non-moduleInstanceId second columns are read as an int, e.g. a part of 5 adds
                // 5<<32 = 21474836480; -1 marks a missing value.
                long part = FewsSqlUtils.readStringAsInt(rs, column);
                if (part == -1) return Long.MIN_VALUE;
                hash64 += part<<32;
            }
        }


        // Long.MIN_VALUE is reserved as the missing-key marker, so a real hash with that value is
        // remapped to Long.MAX_VALUE.
        if (hash64 == Long.MIN_VALUE) return Long.MAX_VALUE;
        // A hash of 0 is remapped to 1, so 0 is never returned.
        if (hash64 == 0) return 1L;
        return hash64;
    }

    @Override
    public String toString() {
        return tableName;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast makes the compiler infer T as an unchecked type at the call site; the
        // return type exists only so callers can write throw rethrow(e).
        throw (T) thrown;
    }
}
