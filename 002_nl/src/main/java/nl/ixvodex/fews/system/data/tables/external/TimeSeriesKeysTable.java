/*
 * Keeps an in-memory mirror of an external database table that gives each time series an integer
 * key, mapping every key to a module instance id and an external time series group, and each group
 * back to its key. The constructor builds all SQL from the configured column names, leaving out
 * optional columns that are null, and then calls refresh to load the table. Refresh either rereads
 * every row or, when a modification time column is configured, queries only recently changed keys
 * and rereads all rows when it meets an unknown key. Callers find keys with get or create rows
 * with addIfAbsent, which first fills the referenced lookup tables, then inserts the row and reads
 * back its database-assigned key. Per module instance state lives in Groups, while the two per-key
 * arrays are shared across module instances and are replaced by larger copies when a key outgrows
 * them.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.TimeSeriesSeriesKeysTableComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SQLUniqueConstraintViolationException;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;

import org.apache.log4j.Logger;

/**
 * @noinspection JDBCExecuteWithNonConstantString
 */
public class TimeSeriesKeysTable {
    private static final Logger log = Logger.getLogger(TimeSeriesKeysTable.class);

    private final ParametersTable parametersTable;
    private final QualifierSetsTable qualifierSetsTable;
    private final ModuleInstancesTable moduleInstancesTable;
    private final TimeStepsTable timeStepsTable;
    private final AggregationPeriodsTable aggregationPeriodsTable;
    private final ExtendedDataSource dataSource;
    private final LocationsTable locationsTable;

    private final String table;
    private final String keyColumn;
    private final String parameterKeyColumn;
    private final String locationKeyColumn;
    private final String qualifierSetKeyColumn;
    private final String timeStepKeyColumn;
    private final String aggregationPeriodKeyColumn;
    private final String moduleInstanceKeyColumn;
    private final String valueTypeColumn;
    private final String modificationTimeColumn;

    private final String queryAllSql;
    private final String queryOrphansSql;
    private final String queryParameterWithValueType;
    private final String queryAllKeysSql;
    private final String queryNewModificationTimes;
    private final String queryOneSql;
    private final String queryOneQualifierSetNullSql;
    private final String queryOneAggregationPeriodNullSql;
    private final String queryOneQualifierSetAndAggregationPeriodNullSql;
    private final String insertSql;
    private final String updateModificationTimeSql;

    /**
     * Per module instance id, the external groups, their keys and their FEWS groups; the id is
     * null for every series when the table has no module instance column, so all series then share
     * one Groups.
     */
    private final Map<String, Groups> map = new HashMap<>();

    /**
     * Parallel to externalTimeSeriesGroupsPerKey and indexed by database key; both arrays are
     * resized together, and a null group at an index means that key is not registered.
     */
    private String[] moduleInstanceIdsPerKey = Clasz.strings.emptyArray();
    private TimeSeriesGroup[] externalTimeSeriesGroupsPerKey = TimeSeriesGroup.clasz.emptyArray();
    /**
     * Start of the next modification-time window; starting in 1900 makes the first changed-keys
     * query cover every row.
     */
    private long lastRefreshTime = DateUtils.YEAR1900;
    /**
     * Once true, logError demotes later errors to debug so a table with many bad rows logs only
     * one error; nothing shown resets it.
     */
    private boolean errorLogged = false;
    /**
     * Set by refresh after readAll, so keys readAll could not register are skipped instead of
     * triggering another readAll.
     */
    private boolean skipUnknownKeys = false;

    /**
     * One reusable filter per thread, because apply overwrites the filter's fields and a filter
     * shared between threads would mix the values of concurrent lookups.
     */
    private static final ThreadLocal<TimeSeriesGroup.TimeSeriesGroupFilter> FILTER_THREAD_LOCAL = ThreadLocal.withInitial(TimeSeriesGroup.TimeSeriesGroupFilter::new);

    public TimeSeriesKeysTable(final ParametersTable parametersTable,
                               final LocationsTable locationsTable,
                               final QualifierSetsTable qualifierSetsTable,
                               final ModuleInstancesTable moduleInstancesTable,
                               final TimeStepsTable timeStepsTable,
                               final AggregationPeriodsTable aggregationPeriodsTable,
                               final ExtendedDataSource dataSource,
                               final TimeSeriesSeriesKeysTableComplexType databaseConfig,
                               File file) throws Exception {
        this.parametersTable = parametersTable;
        this.locationsTable = locationsTable;
        this.qualifierSetsTable = qualifierSetsTable;
        this.moduleInstancesTable = moduleInstancesTable;
        this.timeStepsTable = timeStepsTable;
        this.aggregationPeriodsTable = aggregationPeriodsTable;
        this.dataSource = dataSource;
        this.table = databaseConfig.getTable();

        this.keyColumn = databaseConfig.getKeyColumn();
        this.parameterKeyColumn = databaseConfig.getParameterKeyColumn();
        this.locationKeyColumn = databaseConfig.getLocationKeyColumn();
        this.qualifierSetKeyColumn = databaseConfig.getQualifierSetKeyColumn();
        this.timeStepKeyColumn = databaseConfig.getTimeStepKeyColumn();
        this.aggregationPeriodKeyColumn = databaseConfig.getAggregationPeriodKeyColumn();
        this.moduleInstanceKeyColumn = databaseConfig.getModuleInstanceKeyColumn();
        this.valueTypeColumn = databaseConfig.getValueTypeColumn();
        this.modificationTimeColumn = databaseConfig.getModificationTimeColumn();

        // Optional columns come back null from the config and are dropped here, so every SQL
        // string below names only configured columns; the key column stays first, which insertSql
        // relies on.
        String[] allColumns = Clasz.strings.removeNull(new String[]{
                this.keyColumn, parameterKeyColumn, locationKeyColumn, timeStepKeyColumn,
                qualifierSetKeyColumn, aggregationPeriodKeyColumn, moduleInstanceKeyColumn, valueTypeColumn,
                modificationTimeColumn
        });

        ExternalTableUtils.validateTable(file, dataSource, table, allColumns);

        // The modification time is left out of the full read because readAll never uses it and the
        // column may be absent.
        queryAllSql = "SELECT " + TextUtils.join(Clasz.strings.newArrayFromWhere(allColumns, c -> !c.equals(modificationTimeColumn)), ',') + " FROM " + table;
        queryOrphansSql = "SELECT " + TextUtils.join(new String[]{this.keyColumn, parameterKeyColumn,
                locationKeyColumn, moduleInstanceKeyColumn}, ',') + " FROM " + table;

        if (valueTypeColumn == null)
            queryParameterWithValueType = "SELECT " + parameterKeyColumn + " FROM " + table + " WHERE " +
                    this.keyColumn + "=?";
        else
            queryParameterWithValueType = "SELECT " + parameterKeyColumn + " FROM " + table + " WHERE " +
                    this.keyColumn + "=? AND " + valueTypeColumn + "=?";

        queryAllKeysSql = "SELECT " + this.keyColumn + " FROM " + table;
        // The four lookup variants differ only in IS NULL tests for the qualifier set and
        // aggregation period, because "column=?" never matches a NULL value in SQL; getQueryOneSql
        // chooses among them.
        queryOneSql = "SELECT " + this.keyColumn + " FROM " + table + " WHERE " + getAssigns(allColumns, false, false);
        queryOneQualifierSetNullSql = "SELECT " + this.keyColumn + " FROM " + table + " WHERE " + getAssigns(allColumns, true, false);
        queryOneAggregationPeriodNullSql = "SELECT " + this.keyColumn + " FROM " + table + " WHERE " + getAssigns(allColumns, false, true);
        queryOneQualifierSetAndAggregationPeriodNullSql = "SELECT " + this.keyColumn + " FROM " + table + " WHERE " + getAssigns(allColumns, true, true);
        // The join starts at index 1 so the key column is skipped, leaving the database to assign
        // the key; add reads it back afterwards.
        insertSql = "INSERT INTO " + table + " (" + TextUtils.join(allColumns, 1, allColumns.length - 1, ", ") + ')';
        updateModificationTimeSql = modificationTimeColumn == null ? null : "UPDATE " + table + " SET " + modificationTimeColumn + "=? WHERE " + this.keyColumn + "= ?";
        // Keys with a modification time after the bound are the ones getChangedTimeSeriesGroups
        // treats as changed.
        queryNewModificationTimes = modificationTimeColumn == null ? null : "SELECT " + this.keyColumn + " FROM " + table + " WHERE " + modificationTimeColumn + ">?";
        for (Groups groups : map.values()) groups.externalTimeSeriesGroups.clear();

        // Loads the cache, so a new instance already knows every row present at construction.
        refresh();
    }

    /**
     * Checks the primary key on the key column and a unique index over every configured
     * descriptive column, the same combination readAll expects to be unique.
     */
    public void checkKeysAndIndices() throws SQLException {
        // Check primary key
        FewsSqlUtils.checkPrimaryKey(dataSource, table, keyColumn);

        // Check index
        String[] columns = Clasz.strings.removeNull(new String[]{
                parameterKeyColumn, locationKeyColumn, timeStepKeyColumn, qualifierSetKeyColumn,
                aggregationPeriodKeyColumn, moduleInstanceKeyColumn, valueTypeColumn
        });
        FewsSqlUtils.checkIndex(dataSource, table, true, columns);
    }

    /**
     * Builds the WHERE clause for one lookup variant. Columns are compared by identity, which
     * works because they are the same String instances stored in the fields; an equal but separate
     * string would not match. Example with parameter, location and qualifier set columns and
     * qualifierSetNull true: "parameter=? AND location=? AND qualifier IS NULL".
     */
    private String getAssigns(final String[] columns, final boolean qualifierSetNull, final boolean aggregationPeriodNull) {
        final List list = new ArrayList();
        for (String column : columns) {
            if (column == keyColumn || column == modificationTimeColumn) continue;
            if (column == qualifierSetKeyColumn && qualifierSetNull || column == aggregationPeriodKeyColumn && aggregationPeriodNull) {
                list.add(column + " IS NULL");
            } else {
                list.add(column + "=?");
            }
        }
        return TextUtils.join(Clasz.strings.newArrayFrom(list), " AND ");
    }

    /**
     * @return external time series for time series set has changed
     */
    public TimeSeriesGroup[] refresh() throws Exception {
        // Without a modification time column changes cannot be told apart, so the whole table is
        // reread when needed and no changed groups are reported.
        if (modificationTimeColumn == null) {
            if (isRefreshRequired()) readAll();
            return TimeSeriesGroup.clasz.emptyArray();
        }

        // null means a modified key is not known yet. readAll registers it, and the query then
        // runs again over the same window; keys readAll still could not register are then skipped.
        skipUnknownKeys = false;
        // Runs at most twice: the second pass has skipUnknownKeys set, and the only null return in
        // getChangedTimeSeriesGroups is guarded by that flag.
        while (true) {
            TimeSeriesGroup[] changedGroups = getChangedTimeSeriesGroups();
            if (changedGroups != null) return changedGroups;
            readAll();
            skipUnknownKeys = true;
        }
    }

    /**
     * Rebuilds the key registration from every row and then drops keys no longer present; entries
     * already registered are kept, so groups and their indices stay stable across rereads.
     */
    public void readAll() throws Exception {
        // Used only to detect two rows describing the same series and module instance; it is
        // thrown away afterwards.
        final TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();
        dataSource.parse(queryAllSql, (ExtendedResultSet resultSet) -> {
            final IntSet[] keySet = {new IntSet()};
            while (resultSet.next()) {
                String moduleInstanceId = ExternalTableUtils.getId(moduleInstancesTable, resultSet, moduleInstanceKeyColumn);
                TimeSeriesGroup group = parseRow(resultSet, moduleInstanceId);
                // Rows whose ids or value type cannot be resolved are skipped; parseRow has
                // already logged why.
                if (group == null) continue;

                int key = resultSet.getInt(keyColumn, -1);
                if (key == -1)
                    throw new DataStoreException("External " + table + " table should have a non nullable " + keyColumn + " column");

                try {
                    // A DuplicateException here means the table lacks the compound unique
                    // constraint, so the second row is reported and not registered.
                    timeSeriesKeys.extend(group, moduleInstanceId, EnsembleMember.MAIN);
                } catch (DuplicateException e) {
                    String uniqueColumns = TextUtils.join(Clasz.strings.removeNull(
                            new String[]{locationKeyColumn, parameterKeyColumn, qualifierSetKeyColumn,
                                    moduleInstanceKeyColumn, timeStepKeyColumn, aggregationPeriodKeyColumn,
                                    valueTypeColumn}), ',');
                    logError("According to clientConfig.xml external " + table + " table should have a compound unique constraint on " + uniqueColumns +
                            " columns\nConstraint violated for time series key " + key + " module instance id " + moduleInstanceId + " group " + group);
                    continue;
                }

                Groups groups = getGroups(moduleInstanceId);
                // Grows the group-indexed key array to cover this group, filling new slots with
                // -1, meaning no key.
                groups.keysPerExternal = Clasz.ints.ensureCapacity(groups.keysPerExternal, groups.keysPerExternal.length, group.getIndex() + 1, -1);
                // Example: key 70 with arrays of length 64 grows both arrays to
                // ObjectArrayUtils.newCapacity(71), keeping them the same length.
                if (key >= externalTimeSeriesGroupsPerKey.length) {
                    int newSize = ObjectArrayUtils.newCapacity(key + 1);
                    moduleInstanceIdsPerKey = Clasz.strings.resizeArray(moduleInstanceIdsPerKey, newSize);
                    externalTimeSeriesGroupsPerKey = TimeSeriesGroup.clasz.resizeArray(externalTimeSeriesGroupsPerKey, newSize);
                }

                // First key seen for this group is registered; later rereads find the same key
                // here and only verify it.
                if (groups.keysPerExternal[group.getIndex()] == -1) {
                    groups.keysPerExternal[group.getIndex()] = key;
                    moduleInstanceIdsPerKey[key] = moduleInstanceId;
                    externalTimeSeriesGroupsPerKey[key] = group;

                    // An existing FEWS group means get was called for this series before the row
                    // existed in the table.
                    TimeSeriesGroup internalTimeSeriesGroup = group.getIndex() >= groups.internalTimeSeriesGroupsPerExternal.length ? null : groups.internalTimeSeriesGroupsPerExternal[group.getIndex()];
                    if (internalTimeSeriesGroup != null)
                        log.debug("New time series found in external table that is read by fews in the past\n" + internalTimeSeriesGroup);
                } else {
                    assert groups.keysPerExternal[group.getIndex()] == key;
                    assert moduleInstanceIdsPerKey[key] != null;
                    assert externalTimeSeriesGroupsPerKey[key] != null;
                }

                keySet[0].add(key);
            }

            // Keys registered earlier but absent from this read were deleted from the table.
            clearRemovedKeys(keySet[0]);
            return null;
        });
    }

    /**
     * Unregisters every key that has a group but was not read. The group's key slot is reset only
     * if it still holds this key, and its FEWS group is cleared so the next get records the
     * mapping again.
     */
    private void clearRemovedKeys(final IntSet keySet) {
        for (int key = 0; key < externalTimeSeriesGroupsPerKey.length; key++) {
            TimeSeriesGroup group = externalTimeSeriesGroupsPerKey[key];
            if (group == null || keySet.contains(key)) continue;

            String moduleInstanceId = moduleInstanceIdsPerKey[key];
            moduleInstanceIdsPerKey[key] = null;
            externalTimeSeriesGroupsPerKey[key] = null;
            Groups groups = getGroups(moduleInstanceId);
            if (group.getIndex() < groups.keysPerExternal.length && groups.keysPerExternal[group.getIndex()] == key)
                groups.keysPerExternal[group.getIndex()] = -1;
            if (group.getIndex() < groups.internalTimeSeriesGroupsPerExternal.length)
                groups.internalTimeSeriesGroupsPerExternal[group.getIndex()] = null;
        }
    }

    private void logError(final String msg) {
        if (errorLogged) log.debug(msg);
        else log.error(msg);
        errorLogged = true;
    }

    /**
     * Method only valid if modificationTimeColumn is not null
     */
    private TimeSeriesGroup[] getChangedTimeSeriesGroups() throws Exception {
        // Java assertions run only with -ea; refresh routes here only when the column exists.
        assert modificationTimeColumn != null;
        return dataSource.tryExecute(queryNewModificationTimes, c -> {
            // Taken before the query so rows modified while it runs fall inside the next window.
            final long currentTime = System.currentTimeMillis();
            // look back five minutes before the last refresh
            c.setTimestamp(modificationTimeColumn, lastRefreshTime - 300000L);
            List changedGroups = null;
            try (ExtendedResultSet rs = c.executeQuery()) {
                while (rs.next()) {
                    int key = rs.getInt(1);
                    // Keys beyond the array or with a null entry were never registered by readAll
                    // or add.
                    TimeSeriesGroup group = key >= externalTimeSeriesGroupsPerKey.length ? null : externalTimeSeriesGroupsPerKey[key];
                    // Returns without advancing lastRefreshTime, so refresh reads all rows and
                    // retries from the same point; on that retry unknown keys are skipped.
                    if (group == null) {
                        if (skipUnknownKeys) continue;
                        if (log.isDebugEnabled()) log.debug("New external time series detected, first call refresh");
                        return null;
                    }
                    Groups groups = getGroups(moduleInstanceIdsPerKey[key]);
                    TimeSeriesGroup internalGroup = group.getIndex() >= groups.internalTimeSeriesGroupsPerExternal.length ? null : groups.internalTimeSeriesGroupsPerExternal[group.getIndex()];
                    // A key that no FEWS series has asked for through get has nothing to report
                    // and is ignored.
                    if (internalGroup == null) continue;
                    if (changedGroups == null) changedGroups = new ArrayList();
                    changedGroups.add(internalGroup);
                }
            }
            // Only advanced after the whole result was read; returning null earlier keeps the old
            // window for the retry.
            lastRefreshTime = currentTime;
            // The result may be empty, never null, once the loop completes, which is what ends the
            // loop in refresh.
            return changedGroups == null ? TimeSeriesGroup.clasz.emptyArray() : TimeSeriesGroup.clasz.newArrayFrom(changedGroups);
        });
    }

    /**
     * Method only valid if modificationTimeColumn == null
     */
    private boolean isRefreshRequired() throws Exception {
        // Java assertions run only with -ea; refresh routes here only when the column is absent.
        assert modificationTimeColumn == null;
        // A reread is needed when any key is unknown or the counts differ. Example: 10 registered
        // keys and a table of 9 known rows gives 9 != 10, so a row was deleted.
        return (Boolean) dataSource.parse(queryAllKeysSql, (ExtendedResultSet resultSet) -> {
            int rowCount = 0;
            while (resultSet.next()) {
                int key = resultSet.getInt(1);
                TimeSeriesGroup group = key >= externalTimeSeriesGroupsPerKey.length ? null : externalTimeSeriesGroupsPerKey[key];
                if (group == null) return true;
                rowCount++;
            }
            return rowCount != countRows();
        });
    }

    private TimeSeriesGroup parseRow(final ExtendedResultSet resultSet,
                                     final String moduleInstanceId) throws SQLException {
        // The filter is overwritten by apply below, so stale values from an earlier call do not
        // carry over.
        final TimeSeriesGroup.TimeSeriesGroupFilter filter = FILTER_THREAD_LOCAL.get();
        try {
            // Parse mandatory fields
            String parameterId = ExternalTableUtils.getId(parametersTable, resultSet, parameterKeyColumn);
            String locationId = ExternalTableUtils.getId(locationsTable, resultSet, locationKeyColumn);
            String qualifierSetId = ExternalTableUtils.getId(qualifierSetsTable, resultSet, qualifierSetKeyColumn);
            String timeStepId = ExternalTableUtils.getId(timeStepsTable, resultSet, timeStepKeyColumn);
            String aggregationPeriodId = ExternalTableUtils.getId(aggregationPeriodsTable, resultSet, aggregationPeriodKeyColumn);

            TimeSeriesValueType valueType;
            if (valueTypeColumn == null) {
                valueType = TimeSeriesValueType.SCALAR;
            } else {
                // Unknown integer ids raise DataStoreException, which the catch below turns into a
                // logged error and a skipped row.
                int columnValue = resultSet.getInt(valueTypeColumn);
                valueType = TimeSeriesValueType.getByIntId(columnValue);
                if (valueType == null) throw new DataStoreException("Unknown value type " + columnValue);
            }

            // The time series type is always external historical, the same type get demands of
            // headers, so rows and headers resolve into groups of one kind.
            filter.apply(parameterId, Clasz.strings.emptyArray(), qualifierSetId, locationId, timeStepId, aggregationPeriodId, null, TimeSeriesType.EXTERNAL_HISTORICAL, valueType, false, false);

            // Equal filters yield the same group object within one module instance, so each
            // distinct row combination has one group and one group index.
            TimeSeriesGroup group = getGroups(moduleInstanceId).externalTimeSeriesGroups.getNewOrExistingTimeSeriesGroup(filter);
            // These checks run even without -ea and throw an uncaught RuntimeException if the
            // returned group does not carry the parsed values.
            assert2(TextUtils.equals(group.getParameterId(), parameterId));
            assert2(TextUtils.equals(group.getLocationId(), locationId));
            assert2(TextUtils.equals(group.getQualifierSetIdAsString(), qualifierSetId));
            assert2(TextUtils.equals(group.getEncodedTimeStep(), timeStepId));
            assert2(TextUtils.equals(group.getEncodedAggregationPeriod(), aggregationPeriodId));
            assert2(group.getValueType() == valueType);

            return group;
        } catch (DataStoreException e) {
            logError(e.getMessage());
        } catch (IllegalStateException e) {
            if (log.isDebugEnabled()) log.debug(e.getMessage(), e);
        }
        return null;
    }

    private Groups getGroups(final String moduleInstanceId) {
        // A null id is a valid HashMap key, used when the table has no module instance column.
        return map.computeIfAbsent(moduleInstanceId, groups -> new Groups());
    }

    private static void assert2(final boolean condition) {
        if (!condition) throw new RuntimeException("Assertion failed");
    }

    /**
     * Pure lookup: returns -1 when the series has no key, though the FEWS group is still recorded
     * as the mapping for its external group.
     */
    public int get(final FewsTimeSeriesHeader header) throws Exception {
        return get(header, false, null);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for keys beyond the array and returns null for
     * unregistered keys.
     */
    public String getModuleInstanceId(final int key) {
        return moduleInstanceIdsPerKey[key];
    }

    public TimeSeriesGroup getExternalGroup(final int key) {
        return externalTimeSeriesGroupsPerKey[key];
    }

    /**
     * Returns the existing key, or inserts a row and returns the database-assigned key;
     * regionConfig is needed for the lookup-table inserts.
     */
    public int addIfAbsent(final FewsTimeSeriesHeader header, final RegionConfig regionConfig) throws Exception {
        return get(header, true, regionConfig);
    }

    private int get(final FewsTimeSeriesHeader header, final boolean autoCreate, final RegionConfig regionConfig) throws Exception {
        final TimeSeriesGroup headerGroup = header.getTimeSeriesGroup();

        // Only resolved external historical scalar or sample series without domain parameters are
        // accepted; these checks fail before any cache state is touched.
        Arguments.require.notNull(headerGroup)
                .same(TimeSeriesType.EXTERNAL_HISTORICAL, headerGroup.getTimeSeriesType())
                .equals(0, headerGroup.getDomainParameterIdCount())
                .isTrue(headerGroup.isScalarOrSample())
                .isTrue(headerGroup.isResolved());

        String moduleInstanceId = moduleInstanceKeyColumn == null ? null : header.getModuleInstanceId();
        Groups groups = getGroups(moduleInstanceId);
        // Also logs a configuration error if another FEWS group already maps to this external
        // group.
        TimeSeriesGroup externalGroup = getExternalGroup(moduleInstanceId, headerGroup);

        // Check if duplicate time series are written
        TimeSeriesGroup group = externalGroup.getIndex() >= groups.internalTimeSeriesGroupsPerExternal.length ? null : groups.internalTimeSeriesGroupsPerExternal[externalGroup.getIndex()];
        // The first FEWS group to reach an external group becomes its mapping; a different later
        // one is only warned about and the first stays in place.
        if (group == null) {
            groups.internalTimeSeriesGroupsPerExternal = TimeSeriesGroup.clasz.ensureCapacity(groups.internalTimeSeriesGroupsPerExternal, externalGroup.getIndex() + 1);
            groups.internalTimeSeriesGroupsPerExternal[externalGroup.getIndex()] = header.getTimeSeriesGroup();
        } else if (group != header.getTimeSeriesGroup()) {
            log.warn("Multiple fews  time series map to the same time series in the external database\n" +
                    header.getTimeSeriesGroup() + '\n' + group);
        }

        // Lookup id in external table
        int key = externalGroup.getIndex() >= groups.keysPerExternal.length ? -1 : groups.keysPerExternal[externalGroup.getIndex()];
        if (key != -1) return key;
        if (!autoCreate) return -1;
        return add(header, externalGroup, regionConfig);
    }

    /**
     * Batches one update per key, all with the same timestamp, flushing whenever the batch buffer
     * fills; the final executeBatch sends the remainder before the commit.
     */
    public void updateModificationTime(final int[] keys) throws Exception {
        if (modificationTimeColumn == null) return;
        final long modificationTime = System.currentTimeMillis();
        dataSource.execute(updateModificationTimeSql, (c, s) -> {
            for (int timeSeriesKey : keys) {
                s.setTimestamp(modificationTimeColumn, modificationTime);
                s.setInt(this.keyColumn, timeSeriesKey);
                s.addBatch();
                s.executeBatchWhenBufferFull();
            }
            s.executeBatch();
            c.commit();
        });
    }

    private int add(final FewsTimeSeriesHeader header,
                    final TimeSeriesGroup group,
                    final RegionConfig regionConfig) throws Exception {
        assert group.isResolved();
        // Referenced rows must exist before setParameters asks each lookup table for its key; the
        // qualifier set and aggregation period are skipped when their column is absent or the
        // header has none, matching the NULL written on insert.
        locationsTable.addIfAbsent(header.getLocation(), regionConfig);
        parametersTable.addIfAbsent(header.getParameter(), regionConfig.getAttributeDefs());
        if (this.qualifierSetKeyColumn != null && header.getQualifierSet() != QualifierSet.NONE) {
            qualifierSetsTable.addIfAbsent(header.getQualifierSet());
        }
        timeStepsTable.addIfAbsent(header.getTimeStep());
        if (aggregationPeriodKeyColumn != null && header.getAggregationPeriod() != RelativePeriod.NEVER) {
            aggregationPeriodsTable.addIfAbsent(header.getAggregationPeriod());
        }
        if (moduleInstanceKeyColumn != null) moduleInstancesTable.addIfAbsent(header.getModuleInstanceDescriptor());

        return dataSource.tryExecute(c -> {
            SQLUniqueConstraintViolationException violation = null;
            // A unique constraint violation means an equal row already exists, for example written
            // by another process, so its key is looked up instead of failing.
            try {
                c.execute(insertSql, s -> {
                    setParameters(s, header, true);
                    s.executeUpdate();
                });
            } catch (SQLUniqueConstraintViolationException e) {
                if (log.isDebugEnabled()) log.debug(e.getMessage(), e);
                violation = e;
            }

            // Commits before the lookup so the new row is visible to the select.
            c.commit();

            SQLUniqueConstraintViolationException finalViolation = violation;
            // The variant must match the group's nulls, because setParameters with insert false
            // binds no value for an absent qualifier set or aggregation period.
            return (int) c.parse(getQueryOneSql(group), s -> {
                        setParameters(s, header, false);
                    },
                    rs -> {
                        // No row even after the insert attempt; the stored violation, if any, is
                        // attached as the cause.
                        if (!rs.next())
                            throw new DataStoreException("Failed to create new series key for " + group + " into " + table + ' ' + finalViolation, finalViolation);
                        int key = rs.getInt(keyColumn, -1);
                        if (key == -1)
                            throw new DataStoreException("Autoincrement column required for " + keyColumn + " column of table " + table);

                        // Set indexes
                        String moduleInstanceId = moduleInstanceKeyColumn == null ? null : header.getModuleInstanceId();
                        Groups groups = getGroups(moduleInstanceId);
                        // Registers the key exactly as readAll does, so a later reread finds it
                        // already mapped.
                        groups.keysPerExternal = Clasz.ints.ensureCapacity(groups.keysPerExternal, groups.keysPerExternal.length, group.getIndex() + 1, -1);
                        groups.keysPerExternal[group.getIndex()] = key;
                        if (key >= externalTimeSeriesGroupsPerKey.length) {
                            int newCapacity = ObjectArrayUtils.newCapacity(key + 1);
                            moduleInstanceIdsPerKey = Clasz.strings.resizeArray(moduleInstanceIdsPerKey, newCapacity);
                            externalTimeSeriesGroupsPerKey = TimeSeriesGroup.clasz.resizeArray(externalTimeSeriesGroupsPerKey, newCapacity);
                        }
                        moduleInstanceIdsPerKey[key] = moduleInstanceId;
                        externalTimeSeriesGroupsPerKey[key] = group;

                        // get recorded this header group before calling add, so the slot is filled
                        // here.
                        assert groups.internalTimeSeriesGroupsPerExternal[group.getIndex()].equals(header.getTimeSeriesGroup());

                        return key;
                    }
            );
        });
    }

    /**
     * Example: a group with a qualifier set but no aggregation period selects
     * queryOneAggregationPeriodNullSql. When a column is not configured its IS NULL test does not
     * exist, and the chosen variant matches queryOneSql.
     */
    private String getQueryOneSql(final TimeSeriesGroup group) {
        if (group.getQualifierSetId() == null && group.getEncodedAggregationPeriod() == null) return queryOneQualifierSetAndAggregationPeriodNullSql;
        if (group.getQualifierSetId() == null) return queryOneQualifierSetNullSql;
        if (group.getEncodedAggregationPeriod() == null) return queryOneAggregationPeriodNullSql;
        return queryOneSql;
    }

    /**
     * Binds by column name. With insert true every column gets a value, with NULL for no qualifier
     * set or aggregation period; with insert false those are left out to match the IS NULL
     * variants, and the modification time is bound only on insert.
     */
    private void setParameters(final ExtendedPreparedStatement statement,
                               final FewsTimeSeriesHeader header,
                               final boolean insert) throws Exception {
        statement.setInt(locationKeyColumn, locationsTable.get(header.getLocation()));
        statement.setInt(parameterKeyColumn, parametersTable.get(header.getParameter()));
        if (qualifierSetKeyColumn != null) {
            if (header.getQualifierSet() == QualifierSet.NONE) {
                if (insert) statement.setNull(qualifierSetKeyColumn, java.sql.Types.INTEGER);
            } else {
                statement.setInt(qualifierSetKeyColumn, qualifierSetsTable.get(header.getQualifierSet()));
            }
        }
        if (timeStepKeyColumn != null) statement.setInt(timeStepKeyColumn, timeStepsTable.get(header.getTimeStep()));
        if (aggregationPeriodKeyColumn != null) {
            if (header.getAggregationPeriod() == RelativePeriod.NEVER) {
                if (insert) statement.setNull(aggregationPeriodKeyColumn, java.sql.Types.INTEGER);
            } else {
                statement.setInt(aggregationPeriodKeyColumn, aggregationPeriodsTable.get(header.getAggregationPeriod()));
            }
        }
        if (moduleInstanceKeyColumn != null) statement.setInt(moduleInstanceKeyColumn, moduleInstancesTable.get(header.getModuleInstanceDescriptor()));
        if (valueTypeColumn != null) statement.setInt(valueTypeColumn, header.getTimeSeriesSet().getValueType().getIntId());
        if (insert && modificationTimeColumn != null) statement.setTimestamp(modificationTimeColumn, System.currentTimeMillis());
    }

    private TimeSeriesGroup getExternalGroup(final String moduleInstanceId, final TimeSeriesGroup headerGroup) {
        TimeSeriesGroup.TimeSeriesGroupFilter filter = FILTER_THREAD_LOCAL.get();
        // Starts from the header group and then blanks every attribute without a column, so
        // headers differing only there share one external group. Example: without a time step
        // column, hourly and daily series of one location and parameter both become irregular and
        // map to one row.
        filter.apply(headerGroup);
        if (qualifierSetKeyColumn == null) filter.setQualifierSetIdSequence(null);
        if (timeStepKeyColumn == null) filter.setEncodedTimeStep(IrregularTimeStep.INSTANCE.getEncoded());
        if (aggregationPeriodKeyColumn == null) filter.setEncodedAggregationPeriod(null);
        if (valueTypeColumn == null) filter.setValueType(TimeSeriesValueType.SCALAR);

        Groups groups = getGroups(moduleInstanceId);
        TimeSeriesGroup group = groups.externalTimeSeriesGroups.getNewOrExistingTimeSeriesGroup(filter);
        assert group.isResolved();

        // Verify that different fews series do not map to the same external series
        TimeSeriesGroup oldHeaderGroup;
        // The cache is locked because two threads could otherwise both see no entry and record
        // different FEWS groups.
        synchronized (groups.externalTimeSeriesGroupMappingCache) {
            oldHeaderGroup = groups.externalTimeSeriesGroupMappingCache.get(group.getIndex());
            if (oldHeaderGroup == null)
                groups.externalTimeSeriesGroupMappingCache.put(group.getIndex(), headerGroup);
        }
        // Uses equals, so an equal but separate header group is not reported.
        if (oldHeaderGroup != null && !oldHeaderGroup.equals(headerGroup)) {
            log.error("Config.Error:Time series stored in external database maps to multiple FEWS time series sets\n" +
                    "module instance Id " + moduleInstanceId + '\n' +
                    "external " + group + '\n' +
                    "internal " + headerGroup + '\n' +
                    "internal " + oldHeaderGroup);
        }

        return group;
    }

    /**
     * Counts registered keys, the cached row count that isRefreshRequired compares against the
     * table.
     */
    public int countRows() {
        return ObjectArrayUtils.countNonNull(externalTimeSeriesGroupsPerKey, 0, externalTimeSeriesGroupsPerKey.length);
    }

    @Override
    public String toString() {
        return table;
    }

    /**
     * Returns the keys of rows whose location, parameter or module instance key is in the matching
     * deleted set, and adds the ids of those deleted references to the truncated sets.
     */
    public IntSet getOrphans(final IntSet deletedLocationIds,
                             final IntSet deletedParameterIds,
                             final IntSet deletedModuleInstanceDescriptors,
                             final Set<String> truncatedLocationIds,
                             final Set<String> truncatedParameterIds,
                             final Set<String> truncatedModuleInstanceIds) throws Exception {
        return dataSource.parse(queryOrphansSql, (ExtendedResultSet resultSet) -> {
            IntSet orphans = new IntSet();
            while (resultSet.next()) {
                boolean deleted = isDeleted(resultSet, locationKeyColumn, locationsTable.getIdKeyMap(), deletedLocationIds, truncatedLocationIds);
                // The non-short-circuit |= makes all three checks run, so each truncated set is
                // filled even when an earlier check already marked the row.
                deleted |= isDeleted(resultSet, parameterKeyColumn, parametersTable.getIdKeyMap(), deletedParameterIds, truncatedParameterIds);
                deleted |= isDeleted(resultSet, moduleInstanceKeyColumn, moduleInstancesTable.getIdKeyMap(), deletedModuleInstanceDescriptors, truncatedModuleInstanceIds);
                int key = resultSet.getInt(keyColumn);
                if (deleted) orphans.add(key);
            }
            return orphans;
        });
    }

    private static boolean isDeleted(final ExtendedResultSet resultSet,
                                     final String keyColumn,
                                     final IdKeyMap idKeyMap,
                                     final IntSet deletedKeys,
                                     final Set<String> truncatedIds) throws SQLException {
        // A null deleted set or an unconfigured column means this reference cannot mark the row.
        if (deletedKeys == null) return false;
        if (keyColumn == null) return false;
        int key = resultSet.getInt(keyColumn);
        if (!deletedKeys.contains(key)) return false;
        if (truncatedIds != null) truncatedIds.add(idKeyMap.getId(key));
        return true;
    }

    public void delete(final int key) {
        ExternalTableUtils.deleteRows(dataSource, keyColumn, table, key);
    }

    /**
     * Builds a new collection with one main-member entry per registered key; unregistered null
     * slots are skipped.
     */
    public TimeSeriesKeys getExternalTimeSeries() {
        TimeSeriesKeys timeSeries = new TimeSeriesKeys();
        final String[] moduleInstanceIdsPerKey = this.moduleInstanceIdsPerKey; // create a local snapshot to prevent concurrency issues
        final TimeSeriesGroup[] externalTimeSeriesGroupsPerKey = this.externalTimeSeriesGroupsPerKey; // create a local snapshot to prevent concurrency issues
        for (int timeSeriesKey = 0; timeSeriesKey < externalTimeSeriesGroupsPerKey.length; timeSeriesKey++) {
            final TimeSeriesGroup group = externalTimeSeriesGroupsPerKey[timeSeriesKey];
            if (group == null) continue;
            assert !group.isEnsemble();
            timeSeries.add(group, moduleInstanceIdsPerKey[timeSeriesKey], EnsembleMember.MAIN);
        }
        return timeSeries;
    }

    public String getName() {
        return table;
    }

    public String getKeyColumn() {
        return keyColumn;
    }

    /**
     * Per module instance state. keysPerExternal and internalTimeSeriesGroupsPerExternal are
     * indexed by external group index, with -1 and null meaning no key or no FEWS group yet; the
     * mapping cache keeps the first FEWS group seen for each index for the configuration error
     * check.
     */
    private static class Groups {
        private final TimeSeriesGroups externalTimeSeriesGroups = new TimeSeriesGroups();
        private int[] keysPerExternal = Clasz.ints.emptyArray();
        private TimeSeriesGroup[] internalTimeSeriesGroupsPerExternal = TimeSeriesGroup.clasz.emptyArray();
        private final IntMap<TimeSeriesGroup> externalTimeSeriesGroupMappingCache = new IntMap();
    }
}
