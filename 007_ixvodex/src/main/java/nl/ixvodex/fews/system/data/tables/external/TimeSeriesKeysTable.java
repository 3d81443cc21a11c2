/*
 * Keeps an in-memory copy of an external database table that gives each time series an integer
 * key, so keys and external time series groups can be looked up in both directions. The
 * constructor builds every SQL statement from the configured column names, where unconfigured
 * optional columns are null and dropped, then checks the table and loads it through refresh. get
 * and addIfAbsent turn a header's group into its external form, remember which internal group
 * asked for it, and find or insert its key. refresh returns the internal groups whose rows
 * changed, or reloads when the key set differs. All per-series state lives in Groups objects, one
 * per module instance id, with null as the id when there is no module instance column.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.io.File;
import java.sql.SQLException;
import java.sql.Types;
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
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup.TimeSeriesGroupFilter;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedConnection;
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
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.timeseries.IrregularTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesKeysTable {
	private static final Logger log = LogManager.getLogger();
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
	 * One Groups per module instance id; get and add use the null id for every series when no
	 * module instance column is configured.
	 */
	private final Map<String, Groups> map = new HashMap<String, Groups>();
	/**
	 * Parallel to externalTimeSeriesGroupsPerKey and indexed by the table's key value; a null slot
	 * means no row with that key has been loaded.
	 */
	private String[] moduleInstanceIdsPerKey = Clasz.strings.emptyArray();
	/**
	 * Indexed by key value and always resized together with moduleInstanceIdsPerKey, so both
	 * arrays have the same length; countRows counts its non-null slots.
	 */
	private TimeSeriesGroup[] externalTimeSeriesGroupsPerKey = TimeSeriesGroup.clasz.emptyArray();
	/**
	 * Wall-clock millis used as the lower bound of the modification-time query; the far-past start
	 * makes the first query return every row.
	 */
	private long lastRefreshTime = DateUtils.YEAR1900;
	/**
	 * After the first logged error, later errors from logError go to debug level only.
	 */
	private boolean errorLogged = false;
	/**
	 * Set only during the second pass inside refresh, so that rows readAll could not load are
	 * ignored instead of asking for another reload.
	 */
	private boolean skipUnknownKeys = false;

	/**
	 * Reused filter; parseRow and getExternalGroup overwrite it with apply before each use, so
	 * nothing carries over between calls on one thread.
	 */
	private static final ThreadLocal<TimeSeriesGroupFilter> FILTER_THREAD_LOCAL = ThreadLocal.withInitial(TimeSeriesGroupFilter::new);

	public TimeSeriesKeysTable(ParametersTable parametersTable, LocationsTable locationsTable, QualifierSetsTable qualifierSetsTable, ModuleInstancesTable moduleInstancesTable, TimeStepsTable timeStepsTable, AggregationPeriodsTable aggregationPeriodsTable, ExtendedDataSource dataSource, TimeSeriesSeriesKeysTableComplexType timeSeriesKeysTableType, File timeSeriesTableFile) throws Exception {
		this.parametersTable = parametersTable;
		this.locationsTable = locationsTable;
		this.qualifierSetsTable = qualifierSetsTable;
		this.moduleInstancesTable = moduleInstancesTable;
		this.timeStepsTable = timeStepsTable;
		this.aggregationPeriodsTable = aggregationPeriodsTable;
		this.dataSource = dataSource;
		table = timeSeriesKeysTableType.getTable();
		keyColumn = timeSeriesKeysTableType.getKeyColumn();
		parameterKeyColumn = timeSeriesKeysTableType.getParameterKeyColumn();
		locationKeyColumn = timeSeriesKeysTableType.getLocationKeyColumn();
		qualifierSetKeyColumn = timeSeriesKeysTableType.getQualifierSetKeyColumn();
		timeStepKeyColumn = timeSeriesKeysTableType.getTimeStepKeyColumn();
		aggregationPeriodKeyColumn = timeSeriesKeysTableType.getAggregationPeriodKeyColumn();
		moduleInstanceKeyColumn = timeSeriesKeysTableType.getModuleInstanceKeyColumn();
		valueTypeColumn = timeSeriesKeysTableType.getValueTypeColumn();
		modificationTimeColumn = timeSeriesKeysTableType.getModificationTimeColumn();

		// The order matters: the key column is at index 0 and is left out of insertSql, and
		// modificationTimeColumn, when configured, comes last.
		String[] columns = Clasz.strings.removeNull(new String[]{
				keyColumn,
				parameterKeyColumn,
				locationKeyColumn,
				timeStepKeyColumn,
				qualifierSetKeyColumn,
				aggregationPeriodKeyColumn,
				moduleInstanceKeyColumn,
				valueTypeColumn,
				modificationTimeColumn});
		ExternalTableUtils.validateTable(timeSeriesTableFile, dataSource, table, columns);

		// readAll does not need the modification time, so only that column is dropped from the
		// full select.
		queryAllSql = "SELECT " + TextUtils.join(Clasz.strings.newArrayFromWhere(columns, o -> !(o).equals(modificationTimeColumn)), ',') + " FROM " + table;
		// Only the columns isDeleted inspects, plus the key to report.
		queryOrphansSql = "SELECT " + TextUtils.join(new String[]{keyColumn, parameterKeyColumn, locationKeyColumn, moduleInstanceKeyColumn}, ',') + " FROM " + table;
		if (valueTypeColumn == null)
			queryParameterWithValueType = "SELECT " + parameterKeyColumn + " FROM " + table + " WHERE " + keyColumn + "=?";
		else
			queryParameterWithValueType = "SELECT " + parameterKeyColumn + " FROM " + table + " WHERE " + keyColumn + "=? AND " + valueTypeColumn + "=?";
		queryAllKeysSql = "SELECT " + keyColumn + " FROM " + table;

		// SQL "=?" never matches NULL, so a row stored with a null qualifier set or aggregation
		// period is only found by the IS NULL variants; getQueryOneSql picks one of the four.
		queryOneSql = "SELECT " + keyColumn + " FROM " + table + " WHERE " + getAssigns(columns, false, false);
		queryOneQualifierSetNullSql = "SELECT " + keyColumn + " FROM " + table + " WHERE " + getAssigns(columns, true, false);
		queryOneAggregationPeriodNullSql = "SELECT " + keyColumn + " FROM " + table + " WHERE " + getAssigns(columns, false, true);
		queryOneQualifierSetAndAggregationPeriodNullSql = "SELECT " + keyColumn + " FROM " + table + " WHERE " + getAssigns(columns, true, true);
		// The key column is left to the database; add reads the generated key back with a
		// query-one statement.
		insertSql = "INSERT INTO " + table + " (" + TextUtils.join(columns, 1, columns.length - 1, ", ") + ")";
		// Both modification-time statements are null without that column; refresh and
		// updateModificationTime check for it before using them.
		updateModificationTimeSql = modificationTimeColumn == null ? null : "UPDATE " + table + " SET " + modificationTimeColumn + "=? WHERE " + keyColumn + "= ?";
		queryNewModificationTimes = modificationTimeColumn == null ? null : "SELECT " + keyColumn + " FROM " + table + " WHERE " + modificationTimeColumn + ">?";

		for (Groups groups : map.values())
			groups.externalTimeSeriesGroups.clear();
		// Initial load. With a modification-time column the first change query returns rows whose
		// keys are still unknown, which makes refresh call readAll and retry.
		refresh();
	}

	/**
	 * Checks that the key column is the primary key and that an index covers the columns the
	 * lookup statements filter on.
	 */
	public void checkKeysAndIndices() throws SQLException {
		FewsSqlUtils.checkPrimaryKey(dataSource, table, keyColumn);
		String[] searchKeyColumns = Clasz.strings.removeNull(new String[]{
				parameterKeyColumn,
				locationKeyColumn,
				timeStepKeyColumn,
				qualifierSetKeyColumn,
				aggregationPeriodKeyColumn,
				moduleInstanceKeyColumn,
				valueTypeColumn});
		FewsSqlUtils.checkIndex(dataSource, table, true, searchKeyColumns);
	}

	/**
	 * Compares by reference, relying on columns holding the same String objects as the fields.
	 * Example with columns key, parameter, location, time step, qualifier set and qualiferSetNull
	 * true: "parameter=? AND location=? AND timeStep=? AND qualifierSet IS NULL".
	 */
	private String getAssigns(String[] columns, boolean qualiferSetNull, boolean aggregationPeriodNull) {
		List<String> assigns = new ArrayList<String>();
		for (String column : columns) {
			if (column == keyColumn || column == modificationTimeColumn)
				continue;
			if ((column == qualifierSetKeyColumn && qualiferSetNull) || (column == aggregationPeriodKeyColumn && aggregationPeriodNull))
				assigns.add(column + " IS NULL");
			else
				assigns.add(column + "=?");
		}
		return TextUtils.join(Clasz.strings.newArrayFrom(assigns), " AND ");
	}

	/**
	 * Returns the internal groups whose external rows changed since the last call. Without a
	 * modification-time column it returns an empty array and only reloads when isRefreshRequired
	 * finds new or removed keys.
	 */
	public TimeSeriesGroup[] refresh() throws Exception {
		if (modificationTimeColumn == null) {
			if (isRefreshRequired()) readAll();
			return TimeSeriesGroup.clasz.emptyArray();
		}
		// A null result means an unknown key was found, so readAll loads it before the next try.
		// That try skips keys readAll could not load.
		try {
			// With skipUnknownKeys set, unknown keys no longer make getChangedTimeSeriesGroups
			// return null, so the loop ends on its second pass.
			while (true) {
				TimeSeriesGroup[] changed = getChangedTimeSeriesGroups();
				if (changed != null) return changed;
				readAll();
				skipUnknownKeys = true;
			}
		} finally {
			// Reset even when an exception escapes, so later refresh calls start by reporting
			// unknown keys again.
			skipUnknownKeys = false;
		}
	}

	/**
	 * Rebuilds the key mappings from every row: rows that fail to parse or that duplicate an
	 * earlier row are logged and skipped, and cached keys missing from the result are cleared at
	 * the end.
	 */
	public void readAll() throws Exception {
		final TimeSeriesKeys keys = new TimeSeriesKeys();
		dataSource.parse(queryAllSql, resultSetObject -> {
			ExtendedResultSet rs = (ExtendedResultSet) resultSetObject;
			// Keys present in this read; clearRemovedKeys drops every cached key not in it.
			IntSet seenKeys = new IntSet();
			while (rs.next()) {
				String moduleInstanceId = ExternalTableUtils.getId(moduleInstancesTable, rs, moduleInstanceKeyColumn);
				TimeSeriesGroup group = parseRow(rs, moduleInstanceId);
				if (group == null) // error row now logged
					continue;
				// The -1 default stands for a null key value, which the table must never contain.
				int key = rs.getInt(keyColumn, -1);
				if (key == -1)
					throw new DataStoreException("External " + table + " table should have a non nullable " + keyColumn + " column");

				// This local TimeSeriesKeys exists only to detect two rows that describe the same
				// series in one read.
				try {
					keys.extend(group, moduleInstanceId, EnsembleMember.MAIN);
				} catch (DuplicateException e) {
					logError("According to clientConfig.xml external " + table + " table should have a compound unique constraint on " +
							TextUtils.join(Clasz.strings.removeNull(new String[]{
									locationKeyColumn, parameterKeyColumn, qualifierSetKeyColumn, moduleInstanceKeyColumn,
									timeStepKeyColumn, aggregationPeriodKeyColumn, valueTypeColumn}), ',') +
							" columns\nConstraint violated for time series key " + key + " module instance id " + moduleInstanceId + " group " + group);
					continue;
				}

				Groups groups = getGroups(moduleInstanceId);
				// New slots are filled with -1, which means "no key" for that external group
				// index.
				groups.keysPerExternal = Clasz.ints.ensureCapacity(groups.keysPerExternal, groups.keysPerExternal.length, group.getIndex() + 1, -1);
				// Grows both per-key arrays at once. Example: key 500 with arrays of length 100
				// grows both to ObjectArrayUtils.newCapacity(501).
				if (key >= externalTimeSeriesGroupsPerKey.length) {
					int capacity = ObjectArrayUtils.newCapacity(key + 1);
					moduleInstanceIdsPerKey = Clasz.strings.resizeArray(moduleInstanceIdsPerKey, capacity);
					externalTimeSeriesGroupsPerKey = TimeSeriesGroup.clasz.resizeArray(externalTimeSeriesGroupsPerKey, capacity);
				}
				// A row claims its external group. A different cached key belongs to a deleted row
				// and is cleared by clearRemovedKeys; a later row for the same group would be a
				// duplicate that keys.extend has already rejected.
				if (groups.keysPerExternal[group.getIndex()] != key) {
					groups.keysPerExternal[group.getIndex()] = key;
					moduleInstanceIdsPerKey[key] = moduleInstanceId;
					externalTimeSeriesGroupsPerKey[key] = group;
					// A registered internal group means get asked for this series earlier, before
					// the row existed.
					TimeSeriesGroup internalGroup = group.getIndex() >= groups.internalTimeSeriesGroupsPerExternal.length ? null : groups.internalTimeSeriesGroupsPerExternal[group.getIndex()];
					if (internalGroup != null)
						log.debug("New time series found in external table that is read by fews in the past\n" + internalGroup);
				} else {
					assert groups.keysPerExternal[group.getIndex()] == key;
					assert moduleInstanceIdsPerKey[key] != null;
					assert externalTimeSeriesGroupsPerKey[key] != null;
				}
				seenKeys.add(key);
			}
			// Runs after the whole result set, because only then is it known which keys are gone.
			clearRemovedKeys(seenKeys);
			return null;
		});
	}

	/**
	 * Example: key 7 held group g for module m but was not seen, so both per-key slots are nulled;
	 * keysPerExternal[g] is reset only if it still holds 7, since another row may have claimed g
	 * under a new key in the same read.
	 */
	private void clearRemovedKeys(IntSet seenKeys) {
		for (int key = 0; key < externalTimeSeriesGroupsPerKey.length; key++) {
			TimeSeriesGroup group = externalTimeSeriesGroupsPerKey[key];
			if (group != null && !seenKeys.contains(key)) {
				String moduleInstanceId = moduleInstanceIdsPerKey[key];
				moduleInstanceIdsPerKey[key] = null;
				externalTimeSeriesGroupsPerKey[key] = null;
				Groups groups = getGroups(moduleInstanceId);
				if (group.getIndex() < groups.keysPerExternal.length && groups.keysPerExternal[group.getIndex()] == key) {
					groups.keysPerExternal[group.getIndex()] = -1;
					// Dropping the internal mapping stops refresh from reporting a series that no
					// longer has a row; get registers it again on the next request.
					if (group.getIndex() < groups.internalTimeSeriesGroupsPerExternal.length)
						groups.internalTimeSeriesGroupsPerExternal[group.getIndex()] = null;
				}
			}
		}
	}

	private void logError(String message) {
		if (errorLogged)
			log.debug(message);
		else
			log.error(message);
		errorLogged = true;
	}

	/**
	 * Returns null as soon as a changed key is not in the cache, unless skipUnknownKeys is set,
	 * and otherwise returns the internal groups registered for changed rows.
	 */
	private TimeSeriesGroup[] getChangedTimeSeriesGroups() throws Exception {
		assert modificationTimeColumn != null;
		return dataSource.tryExecute(queryNewModificationTimes, (Function<ExtendedPreparedStatement, TimeSeriesGroup[]>) statement -> {
			// Taken before the query runs, so a row modified while the query runs still falls
			// inside the next window.
			long lastRefreshTimeBackup = System.currentTimeMillis();
			// look back five minutes before the last refresh
			statement.setTimestamp(modificationTimeColumn, lastRefreshTime - 300000L);

			List<TimeSeriesGroup> result = null;
			try (ExtendedResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					int key = rs.getInt(1);
					// Keys beyond the array have never been loaded and count as unknown.
					TimeSeriesGroup externalGroup = key >= externalTimeSeriesGroupsPerKey.length ? null : externalTimeSeriesGroupsPerKey[key];
					if (externalGroup == null) {
						if (skipUnknownKeys)
							continue;
						if (log.isDebugEnabled())
							log.debug("New external time series detected, first call refresh");
						return null;
					}
					Groups groups = getGroups(moduleInstanceIdsPerKey[key]);
					TimeSeriesGroup internalGroup = externalGroup.getIndex() >= groups.internalTimeSeriesGroupsPerExternal.length ? null : groups.internalTimeSeriesGroupsPerExternal[externalGroup.getIndex()];
					if (internalGroup == null)// in an external database there might be time series that Fews is not reading at the moment
						continue;
					if (result == null)
						result = new ArrayList<TimeSeriesGroup>();
					result.add(internalGroup);
				}
			}
			// Only moved forward after a full pass; when null is returned, the retry queries the
			// same window again.
			lastRefreshTime = lastRefreshTimeBackup;
			return result == null ? TimeSeriesGroup.clasz.emptyArray() : TimeSeriesGroup.clasz.newArrayFrom(result);
		});
	}

	/**
	 * Example: the cache holds keys 1, 2 and 3 while the table has 1 and 2; every key is known but
	 * the count 2 differs from countRows 3, so a reload is required.
	 */
	private boolean isRefreshRequired() throws Exception {
		assert modificationTimeColumn == null;
		return dataSource.parse(queryAllKeysSql, resultSetObject -> {
			ExtendedResultSet rs = (ExtendedResultSet) resultSetObject;
			int count = 0;
			while (rs.next()) {
				int key = rs.getInt(1);
				TimeSeriesGroup group = key >= externalTimeSeriesGroupsPerKey.length ? null : externalTimeSeriesGroupsPerKey[key];
				if (group == null)
					return true;
				count++;
			}
			return count != countRows();
		});
	}

	/**
	 * Ids are resolved through the lookup tables. A DataStoreException is logged through logError
	 * and an IllegalStateException at debug level; both give null, which readAll skips.
	 */
	private TimeSeriesGroup parseRow(ExtendedResultSet rs, String moduleInstanceId) throws SQLException {
		TimeSeriesGroupFilter filter = FILTER_THREAD_LOCAL.get();
		try {
			String parameterId = ExternalTableUtils.getId(parametersTable, rs, parameterKeyColumn);
			String locationId = ExternalTableUtils.getId(locationsTable, rs, locationKeyColumn);
			String qualifierSetId = ExternalTableUtils.getId(qualifierSetsTable, rs, qualifierSetKeyColumn);
			String timeStep = ExternalTableUtils.getId(timeStepsTable, rs, timeStepKeyColumn);
			String aggregationPeriod = ExternalTableUtils.getId(aggregationPeriodsTable, rs, aggregationPeriodKeyColumn);
			final TimeSeriesValueType valueType;
			if (valueTypeColumn == null)
				valueType = TimeSeriesValueType.SCALAR;
			else {
				int valueTypeId = rs.getInt(valueTypeColumn);
				// An id without a matching value type becomes a DataStoreException, so that row is
				// skipped, not the whole read.
				valueType = TimeSeriesValueType.getByIntId(valueTypeId);
				if (valueType == null)
					throw new DataStoreException("Unknown value type " + valueTypeId);
			}

			// The series is registered as EXTERNAL_HISTORICAL without domain parameters, the same
			// kind get requires of callers.
			filter.apply(
					parameterId,
					Clasz.strings.emptyArray(),
					qualifierSetId,
					locationId,
					timeStep,
					aggregationPeriod,
					null,
					TimeSeriesType.EXTERNAL_HISTORICAL,
					valueType,
					false,
					false);
			TimeSeriesGroup external = getGroups(moduleInstanceId).externalTimeSeriesGroups.getNewOrExistingTimeSeriesGroup(filter);
			// The group found for the filter must carry exactly the ids read from the row; assert2
			// throws a RuntimeException, which parseRow does not catch.
			assert2(TextUtils.equals(external.getParameterId(), parameterId));
			assert2(TextUtils.equals(external.getLocationId(), locationId));
			assert2(TextUtils.equals(external.getQualifierSetIdAsString(), qualifierSetId));
			assert2(TextUtils.equals(external.getEncodedTimeStep(), timeStep));
			assert2(TextUtils.equals(external.getEncodedAggregationPeriod(), aggregationPeriod));
			assert2(external.getValueType() == valueType);
			return external;
		} catch (DataStoreException e) {
			logError(e.getMessage());
			return null;
		} catch (IllegalStateException e) {
			if (log.isDebugEnabled())
				log.debug(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * A null id is a valid HashMap key and stands for all series when there is no module instance
	 * column.
	 */
	private Groups getGroups(String moduleInstanceIds) {
		return map.computeIfAbsent(moduleInstanceIds, s -> new Groups());
	}

	/**
	 * Unlike assert, this check runs whether or not assertions are enabled.
	 */
	private static void assert2(boolean valid) {
		if (!valid)
			throw new RuntimeException("Assertion failed");
	}

	/**
	 * Returns -1 when no key exists yet; it never inserts.
	 */
	public int get(FewsTimeSeriesHeader header) throws Exception {
		return get(header, false, null);
	}

	/**
	 * The key must be below the array length; a key with no loaded row gives null.
	 */
	public String getModuleInstanceId(int key) {
		return moduleInstanceIdsPerKey[key];
	}

	public TimeSeriesGroup getExternalGroup(int key) {
		return externalTimeSeriesGroupsPerKey[key];
	}

	/**
	 * regionConfig is needed only when a row must be inserted, to add a missing location and
	 * parameter.
	 */
	public int addIfAbsent(FewsTimeSeriesHeader header, RegionConfig regionConfig) throws Exception {
		return get(header, true, regionConfig);
	}

	/**
	 * Also registers the header's group as the internal group of its external group, so refresh
	 * can report it later, even when no key exists yet.
	 */
	private int get(FewsTimeSeriesHeader header, boolean addIfAbsent, RegionConfig regionConfig) throws Exception {
		TimeSeriesGroup group = header.getTimeSeriesGroup();
		Arguments.require.notNull(group)
				.same(TimeSeriesType.EXTERNAL_HISTORICAL, group.getTimeSeriesType())
				.equals(0, group.getDomainParameterIdCount())
				.isTrue(group.isScalarOrSample())
				.isTrue(group.isResolved());

		// Without a module instance column every series shares the Groups under the null id.
		String moduleInstanceId = moduleInstanceKeyColumn == null ? null : header.getModuleInstanceId();
		Groups groups = getGroups(moduleInstanceId);
		TimeSeriesGroup externalGroup = getExternalGroup(moduleInstanceId, group);
		TimeSeriesGroup internalGroup = externalGroup.getIndex() >= groups.internalTimeSeriesGroupsPerExternal.length ? null : groups.internalTimeSeriesGroupsPerExternal[externalGroup.getIndex()];
		if (internalGroup == null) {
			groups.internalTimeSeriesGroupsPerExternal = TimeSeriesGroup.clasz.ensureCapacity(groups.internalTimeSeriesGroupsPerExternal, externalGroup.getIndex() + 1);
			groups.internalTimeSeriesGroupsPerExternal[externalGroup.getIndex()] = header.getTimeSeriesGroup(); // used for update of modification times
		} else if (internalGroup != header.getTimeSeriesGroup())
			log.warn("Multiple fews  time series map to the same time series in the external database\n" + header.getTimeSeriesGroup() + "\n" + group);
		// External group indexes beyond keysPerExternal have no key yet.
		int result = externalGroup.getIndex() >= groups.keysPerExternal.length ? -1 : groups.keysPerExternal[externalGroup.getIndex()];
		if (result != -1)
			return result;

		if (!addIfAbsent)
			return -1;
		return add(header, externalGroup, regionConfig);
	}

	/**
	 * Stamps all keys with the same time in one batch and commits once; an empty array still runs
	 * an empty batch and a commit.
	 */
	public void updateModificationTime(int[] keys) throws Exception {
		if (modificationTimeColumn == null)
			return;
		long now = System.currentTimeMillis();
		dataSource.execute(updateModificationTimeSql, (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (objects, statement) -> {
			for (int key : keys) {
				statement.setTimestamp(modificationTimeColumn, now);
				statement.setInt(keyColumn, key);
				statement.addBatch();
				statement.executeBatchWhenBufferFull();
			}
			statement.executeBatch();
			objects.commit();
		});
	}

	/**
	 * Referenced rows are added first because setParameters looks up their keys. A unique
	 * constraint violation is tolerated, since the row then already exists, and the key is always
	 * read back with a query.
	 */
	private int add(FewsTimeSeriesHeader header, TimeSeriesGroup group, RegionConfig regionConfig) throws Exception {
		assert group.isResolved();
		locationsTable.addIfAbsent(header.getLocation(), regionConfig);
		parametersTable.addIfAbsent(header.getParameter(), regionConfig.getAttributeDefs());
		if (qualifierSetKeyColumn != null && header.getQualifierSet() != QualifierSet.NONE)
			qualifierSetsTable.addIfAbsent(header.getQualifierSet());
		timeStepsTable.addIfAbsent(header.getTimeStep());
		if (aggregationPeriodKeyColumn != null && header.getAggregationPeriod() != RelativePeriod.NEVER)
			aggregationPeriodsTable.addIfAbsent(header.getAggregationPeriod());
		if (moduleInstanceKeyColumn != null)
			moduleInstancesTable.addIfAbsent(header.getModuleInstanceDescriptor());

		return dataSource.tryExecute(connection -> {
			SQLUniqueConstraintViolationException exception;
			try {
				connection.execute(insertSql, statement -> {
					setParameters(statement, header, true);
					statement.executeUpdate();
				});
				exception = null;
			} catch (SQLUniqueConstraintViolationException e) {
				if (log.isDebugEnabled()) log.debug(e.getMessage(), e);
				exception = e;
			}
			// Commits the insert before the lookup, so the select sees the row.
			connection.commit();
			final SQLUniqueConstraintViolationException insertException = exception;

			return connection.parse(getQueryOneSql(group), statement -> {
				setParameters(statement, header, false);
			}, rs -> {
				if (!rs.next())
					throw new DataStoreException("Failed to create new series key for " + group + " into " + table + " " + insertException, insertException);
				int key = rs.getInt(keyColumn, -1);
				if (key == -1)
					throw new DataStoreException("Autoincrement column required for " + keyColumn + " column of table " + table);
				String moduleInstanceId = moduleInstanceKeyColumn == null ? null : header.getModuleInstanceId();
				Groups groups = getGroups(moduleInstanceId);
				// Same cache updates as readAll, so get finds the new key without a reload.
				groups.keysPerExternal = Clasz.ints.ensureCapacity(groups.keysPerExternal, groups.keysPerExternal.length, group.getIndex() + 1, -1);
				groups.keysPerExternal[group.getIndex()] = key;
				if (key >= externalTimeSeriesGroupsPerKey.length) {
					int capacity = ObjectArrayUtils.newCapacity(key + 1);
					moduleInstanceIdsPerKey = Clasz.strings.resizeArray(moduleInstanceIdsPerKey, capacity);
					externalTimeSeriesGroupsPerKey = TimeSeriesGroup.clasz.resizeArray(externalTimeSeriesGroupsPerKey, capacity);
				}
				moduleInstanceIdsPerKey[key] = moduleInstanceId;
				externalTimeSeriesGroupsPerKey[key] = group;
				assert groups.internalTimeSeriesGroupsPerExternal[group.getIndex()].equals(header.getTimeSeriesGroup());
				return key;
			});
		});
	}

	/**
	 * Example: no qualifier set but an aggregation period gives queryOneQualifierSetNullSql, whose
	 * IS NULL clause has no placeholder to bind.
	 */
	private String getQueryOneSql(TimeSeriesGroup group) {
		return group.getQualifierSetId() == null && group.getEncodedAggregationPeriod() == null ? queryOneQualifierSetAndAggregationPeriodNullSql :
				group.getQualifierSetId() == null ? queryOneQualifierSetNullSql :
						group.getEncodedAggregationPeriod() == null ? queryOneAggregationPeriodNullSql : queryOneSql;
	}

	/**
	 * Binds by column name and skips unconfigured columns; with insert false it binds no nulls,
	 * because the lookup statement uses IS NULL for those columns.
	 */
	private void setParameters(ExtendedPreparedStatement statement, FewsTimeSeriesHeader header, boolean insert) throws Exception {
		statement.setInt(locationKeyColumn, locationsTable.get(header.getLocation()));
		statement.setInt(parameterKeyColumn, parametersTable.get(header.getParameter()));
		if (qualifierSetKeyColumn != null) {
			if (header.getQualifierSet() == QualifierSet.NONE) {
				// Only an insert has a placeholder to fill with NULL.
				if (insert)
					statement.setNull(qualifierSetKeyColumn, Types.INTEGER);
			} else
				statement.setInt(qualifierSetKeyColumn, qualifierSetsTable.get(header.getQualifierSet()));
		}
		if (timeStepKeyColumn != null)
			statement.setInt(timeStepKeyColumn, timeStepsTable.get(header.getTimeStep()));
		if (aggregationPeriodKeyColumn != null) {
			if (header.getAggregationPeriod() == RelativePeriod.NEVER) {
				if (insert)
					statement.setNull(aggregationPeriodKeyColumn, Types.INTEGER);
			} else
				statement.setInt(aggregationPeriodKeyColumn, aggregationPeriodsTable.get(header.getAggregationPeriod()));
		}
		if (moduleInstanceKeyColumn != null)
			statement.setInt(moduleInstanceKeyColumn, moduleInstancesTable.get(header.getModuleInstanceDescriptor()));
		if (valueTypeColumn != null)
			statement.setInt(valueTypeColumn, header.getTimeSeriesSet().getValueType().getIntId());
		// Only inserts stamp a modification time; the lookup has no such condition.
		if (insert && modificationTimeColumn != null)
			statement.setTimestamp(modificationTimeColumn, System.currentTimeMillis());
	}

	/**
	 * Fixes every attribute that has no column to one value, so internal groups differing only in
	 * those map to one external group. Example: without a time step column each group gets the
	 * irregular time step.
	 */
	private TimeSeriesGroup getExternalGroup(String moduleInstanceId, TimeSeriesGroup group) {
		TimeSeriesGroupFilter filter = FILTER_THREAD_LOCAL.get();

		filter.apply(group);
		if (qualifierSetKeyColumn == null)
			filter.setQualifierSetIdSequence(null);

		if (timeStepKeyColumn == null)
			filter.setEncodedTimeStep(IrregularTimeStep.INSTANCE.getEncoded());

		if (aggregationPeriodKeyColumn == null)
			filter.setEncodedAggregationPeriod(null);

		if (valueTypeColumn == null)
			filter.setValueType(TimeSeriesValueType.SCALAR);

		Groups groups = getGroups(moduleInstanceId);
		TimeSeriesGroup external = groups.externalTimeSeriesGroups.getNewOrExistingTimeSeriesGroup(filter);
		assert external.isResolved();

		// map the external time series to the fews internal time series
		TimeSeriesGroup oldGroup;
		// The first internal group recorded for an external index wins; later different ones are
		// logged as a configuration error while the external group is still returned.
		synchronized (groups.externalTimeSeriesGroupMappingCache) {
			oldGroup = groups.externalTimeSeriesGroupMappingCache.get(external.getIndex());
			if (oldGroup == null) {
				groups.externalTimeSeriesGroupMappingCache.put(external.getIndex(), group);
				return external;
			}
		}

		if (oldGroup.equals(group))
			return external;

		log.error("Config.Error:Time series stored in external database maps to multiple FEWS time series sets" +
				"\nmodule instance Id " + moduleInstanceId +
				"\nexternal " + external +
				"\ninternal " + group +
				"\ninternal " + oldGroup);
		return external;
	}

	/**
	 * Number of keys currently loaded, one per non-null slot.
	 */
	public int countRows() {
		return ObjectArrayUtils.countNonNull(externalTimeSeriesGroupsPerKey, 0, externalTimeSeriesGroupsPerKey.length);
	}

	@Override
	public String toString() {
		return table;
	}

	/**
	 * A row is an orphan when its location, parameter or module instance key is in the matching
	 * old set.
	 */
	public IntSet getOrphans(IntSet oldLocations, IntSet oldParameters, IntSet oldModuleInstances, Set<String> deletedLocations, Set<String> deletedParameters, Set<String> deletedModuleInstances) throws Exception {
		return dataSource.parse(queryOrphansSql, resultSetObject -> {
			ExtendedResultSet rs = (ExtendedResultSet) resultSetObject;
			IntSet orphans = new IntSet();
			while (rs.next()) {
				// Non-short-circuit | so every isDeleted call runs and each deleted set gets all
				// its ids, not just those of the first match.
				boolean orphan =
						isDeleted(rs, locationKeyColumn, locationsTable.getIdKeyMap(), oldLocations, deletedLocations)|
						isDeleted(rs, parameterKeyColumn, parametersTable.getIdKeyMap(), oldParameters, deletedParameters)|
						isDeleted(rs, moduleInstanceKeyColumn, moduleInstancesTable.getIdKeyMap(), oldModuleInstances, deletedModuleInstances);
				int key = rs.getInt(keyColumn);
				if (orphan)
					orphans.add(key);
			}
			return orphans;
		});
	}

	/**
	 * A null old set or an unconfigured column means nothing is deleted; otherwise a matching key
	 * is reported and its id added to deletedIds when that set is given.
	 */
	private static boolean isDeleted(ExtendedResultSet rs, String keyColumn, IdKeyMap idKeyMap, IntSet oldKeys, Set<String> deletedIds) throws SQLException {
		if (oldKeys == null)
			return false;
		if (keyColumn == null)
			return false;
		int key = rs.getInt(keyColumn);
		if (!oldKeys.contains(key))
			return false;
		if (deletedIds != null)
			deletedIds.add(idKeyMap.getId(key));
		return true;
	}

	/**
	 * Only deletes the database row; the cached mapping for oldKey stays until the next readAll.
	 */
	public void delete(int oldKey) {
		ExternalTableUtils.deleteRows(dataSource, keyColumn, table, oldKey);
	}

	public TimeSeriesKeys getExternalTimeSeries() {
		TimeSeriesKeys result = new TimeSeriesKeys();
		// Takes both array references first, so the loop uses one pair of arrays even if readAll
		// or add replaces the fields in the meantime.
		String[] moduleInstanceIds = this.moduleInstanceIdsPerKey;
		TimeSeriesGroup[] externalTimeSeriesGroups = this.externalTimeSeriesGroupsPerKey;
		for (int key = 0; key < externalTimeSeriesGroups.length; key++) {
			TimeSeriesGroup group = externalTimeSeriesGroups[key];
			if (group != null) {
				assert !group.isEnsemble();
				result.add(group, moduleInstanceIds[key], EnsembleMember.MAIN);
			}
		}
		return result;
	}

	public String getName() {
		return table;
	}

	public String getKeyColumn() {
		return keyColumn;
	}

	/**
	 * Per module instance state: keysPerExternal and internalTimeSeriesGroupsPerExternal are
	 * indexed by external group index, with -1 or null for none, and the mapping cache holds the
	 * first internal group per external index.
	 */
	private static class Groups {
		private final TimeSeriesGroups externalTimeSeriesGroups = new TimeSeriesGroups();
		private int[] keysPerExternal = Clasz.ints.emptyArray();
		private TimeSeriesGroup[] internalTimeSeriesGroupsPerExternal = TimeSeriesGroup.clasz.emptyArray();
		private final IntMap<TimeSeriesGroup> externalTimeSeriesGroupMappingCache = new IntMap<TimeSeriesGroup>();
	}
}
