/*
 * Keeps an in-memory, two-way map between rows of a configured external time series key table and
 * time series groups, and adds rows when asked. The constructor builds every SQL string from the
 * configured column names, validates the table and loads all rows through refresh and readAll.
 * Those fill the per-key arrays and a Groups entry per module instance id; get and addIfAbsent
 * then translate a header into an external group through getExternalGroup and look up or insert
 * its key. refresh detects new or deleted rows either by the modification time column, when
 * configured, or by comparing all keys and the row count.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.TimeSeriesSeriesKeysTableComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup.TimeSeriesGroupFilter;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.sql.DatabaseType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SQLUniqueConstraintViolationException;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.IrregularTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.lang.String.format;
import static nl.ixvodex.fews.system.data.runs.TimeSeriesGroup.clasz;
import static nl.ixvodex.fews.system.data.tables.external.ExternalTableUtils.deleteRows;
import static nl.ixvodex.fews.system.data.tables.external.ExternalTableUtils.getId;
import static nl.ixvodex.fews.system.data.tables.external.ExternalTableUtils.validateTable;
import static nl.ixvodex.fews.system.data.timeseries.TimeSeriesType.EXTERNAL_HISTORICAL;
import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.Clasz.ints;
import static nl.ixvodex.util.Clasz.strings;
import static nl.ixvodex.util.ObjectArrayUtils.newCapacity;
import static nl.ixvodex.util.RelativePeriod.NEVER;
import static nl.ixvodex.util.RelativePeriod.getInstance;
import static nl.ixvodex.util.TextUtils.internEquals;
import static nl.ixvodex.util.TextUtils.join;
import static nl.ixvodex.util.TextUtils.trimToNull;
import static nl.ixvodex.util.timeseries.TimeStepUtils.decode;

public final class TimeSeriesKeysTable {

	/**
	 * Error level is reserved for the first failure; see logError.
	 */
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
	@Nullable
	private final String qualifierSetKeyColumn;
	@Nullable
	private final String timeStepKeyColumn;
	@Nullable
	private final String aggregationPeriodKeyColumn;
	@Nullable
	private final String moduleInstanceKeyColumn;
	@Nullable
	private final String valueTypeColumn;
	@Nullable
	private final String modificationTimeColumn;
	private final String queryAllSql;
	private final String queryOrphansSql;
	private final String queryAllKeysSql;
	/**
	 * null if modificationTimeColumn is null
	 */
	private final String queryNewModificationTimes;
	private final String queryOneSql;
	private final String queryOneQualifierSetNullSql;
	private final String queryOneAggregationPeriodNullSql;
	private final String queryOneQualifierSetAndAggregationPeriodNullSql;
	private final String insertSql;
	/**
	 * null if modificationTimeColumn is null
	 */
	private final String updateModificationTimeSql;
	/**
	 * Per module instance id Groups; the key is null when the table has no module instance column,
	 * so all series then share one entry.
	 */
	private final Map<String, Groups> map = new HashMap<>();
	/**
	 * Indexed by keys of the external time series table
	 */
	private String[] moduleInstanceIdsPerKey = Clasz.strings.emptyArray();
	/**
	 * Indexed by keys of the external time series table
	 */
	private TimeSeriesGroup[] externalTimeSeriesGroupsPerKey = TimeSeriesGroup.clasz.emptyArray();
	/**
	 * If modification time exists we can omit a refresh of the table if really no new records have been added
	 */
	private long lastRefreshTime = DateUtils.YEAR1900;
	/**
	 * Only the first error is logged at error level, later ones at debug level
	 */
	private boolean errorLogged = false;
	/**
	 * Lets parseRow and getExternalGroup reuse one filter object per thread instead of building
	 * one per row or lookup.
	 */
	private static final ThreadLocal<TimeSeriesGroupFilter> FILTER_THREAD_LOCAL =
			ThreadLocal.withInitial(TimeSeriesGroup.TimeSeriesGroupFilter::new);

	TimeSeriesKeysTable(ParametersTable parametersTable,
							   LocationsTable locationsTable,
							   QualifierSetsTable qualifierSetsTable,
							   ModuleInstancesTable moduleInstancesTable,
							   TimeStepsTable timeStepsTable,
							   AggregationPeriodsTable aggregationPeriodsTable,
							   ExtendedDataSource dataSource,
							   TimeSeriesSeriesKeysTableComplexType timeSeriesKeysTable,
							   ConfigFile configFile) throws Exception {
		this.parametersTable = parametersTable;
		this.locationsTable = locationsTable;
		this.qualifierSetsTable = qualifierSetsTable;
		this.moduleInstancesTable = moduleInstancesTable;
		this.timeStepsTable = timeStepsTable;
		this.aggregationPeriodsTable = aggregationPeriodsTable;
		this.dataSource = dataSource;
		table = timeSeriesKeysTable.getTable();
		keyColumn = timeSeriesKeysTable.getKeyColumn();
		parameterKeyColumn = timeSeriesKeysTable.getParameterKeyColumn();
		locationKeyColumn = timeSeriesKeysTable.getLocationKeyColumn();
		qualifierSetKeyColumn = timeSeriesKeysTable.getQualifierSetKeyColumn();
		timeStepKeyColumn = timeSeriesKeysTable.getTimeStepKeyColumn();
		aggregationPeriodKeyColumn = timeSeriesKeysTable.getAggregationPeriodKeyColumn();
		moduleInstanceKeyColumn = timeSeriesKeysTable.getModuleInstanceKeyColumn();
		valueTypeColumn = timeSeriesKeysTable.getValueTypeColumn();
		modificationTimeColumn = timeSeriesKeysTable.getModificationTimeColumn();
		// Order matters: the key column stays first, because insertSql skips index 0, and the
		// modification time column, when present, comes last; unconfigured optional columns are
		// removed.
		String[] parameters = Clasz.strings.removeNull(new String[]{keyColumn,
				parameterKeyColumn,
				locationKeyColumn,
				timeStepKeyColumn,
				qualifierSetKeyColumn,
				aggregationPeriodKeyColumn,
				moduleInstanceKeyColumn,
				valueTypeColumn,
				modificationTimeColumn});
		validateTable(configFile, dataSource, table, parameters);
		// Reads every identifying column plus the key, but not the modification time, which
		// readAll does not need.
		queryAllSql = "SELECT " + join(Clasz.strings.newArrayFromWhere(parameters, q -> !q.equals(modificationTimeColumn)), ',') + " FROM " + table;
		// Only the columns getOrphans checks against deleted locations, parameters and module
		// instances; a null module instance column is passed to join as is.
		queryOrphansSql = "SELECT " + join(new String[]{
				keyColumn,
				parameterKeyColumn,
				locationKeyColumn,
				moduleInstanceKeyColumn
		}, ',') + " FROM " + table;
		queryAllKeysSql = "SELECT " + keyColumn + " FROM " + table;
		// The four lookup variants differ only in whether the qualifier set and aggregation period
		// columns are matched with "=?" or "IS NULL"; getQueryOneSql picks one per group.
		queryOneSql = "SELECT " + keyColumn + " FROM " + table + " WHERE " + getAssigns(parameters, false, false);
		queryOneQualifierSetNullSql = "SELECT " + keyColumn + " FROM " + table + " WHERE " + getAssigns(parameters, true, false);
		queryOneAggregationPeriodNullSql = "SELECT " + keyColumn + " FROM " + table + " WHERE " + getAssigns(parameters, false, true);
		queryOneQualifierSetAndAggregationPeriodNullSql = "SELECT " + keyColumn + " FROM " + table + " WHERE " + getAssigns(parameters, true, true);
		// Lists every column after the key column, so the database must generate the key; add
		// reads it back afterwards.
		insertSql = "INSERT INTO " + table + " (" + join(parameters, 1, parameters.length - 1, ", ") + ")";
		// Both statements exist only with a modification time column; refresh and
		// updateModificationTime check that column before using them.
		updateModificationTimeSql = modificationTimeColumn == null ? null : "UPDATE " + table + " SET " + modificationTimeColumn + "=? WHERE " + keyColumn + "= ?";
		queryNewModificationTimes = modificationTimeColumn == null ? null : "SELECT " + keyColumn + " FROM " + table + " WHERE " + modificationTimeColumn + ">?";
		for(Groups groups:map.values())
			groups.externalTimeSeriesGroups.clear();
		// Loads the whole table now; without a modification time column refresh calls readAll, and
		// with one the empty lastRefreshTime state makes every key unknown, so readAll runs.
		refresh();
	}

	/**
	 * Verifies a primary key on the key column and a unique index over the identifying columns,
	 * the same uniqueness readAll reports when TimeSeriesKeys.extend rejects a duplicate.
	 */
	public void checkKeysAndIndices() throws SQLException {

		// Check primary key
		FewsSqlUtils.checkPrimaryKey(dataSource, table, keyColumn);

		// Check the index on the columns that identify a time series
		String[] indexColumns = Clasz.strings.removeNull(new String[]{parameterKeyColumn, locationKeyColumn, timeStepKeyColumn,
				qualifierSetKeyColumn, aggregationPeriodKeyColumn, moduleInstanceKeyColumn, valueTypeColumn});
		FewsSqlUtils.checkIndex(dataSource, table, true, indexColumns);
	}

	/**
	 * Builds the WHERE condition from the configured columns, skipping the key and modification
	 * time. Example: columns [id, par, loc, qs] with qualifierSetNull true give "par=? AND loc=?
	 * AND qs IS NULL".
	 */
	private String getAssigns(String[] columns, boolean qualifierSetNull, boolean aggPeriodNull) {
		ArrayBuilder nonKeyKolumns = Clasz.strings.newArrayBuilder();
		for(String column:columns) {
			if(internEquals(column, keyColumn) || internEquals(column, modificationTimeColumn))
				continue;
			if((internEquals(column, qualifierSetKeyColumn) && qualifierSetNull)
					|| ((internEquals(column, aggregationPeriodKeyColumn) && aggPeriodNull)))
				nonKeyKolumns.add(column + " IS NULL");
			else
				nonKeyKolumns.add(column + "=?");
		}
		return join(nonKeyKolumns.build(), " AND ");
	}

	/**
	 * Updates the keys in this table and returns the time series groups that changed since the last refresh
	 */
	public TimeSeriesGroup[] refresh() throws Exception {
		// Without a modification time column changes cannot be reported per series, so an empty
		// array is returned even after a full reread.
		if(modificationTimeColumn == null) {
			if(isRefreshRequired())
				readAll();
			return TimeSeriesGroup.clasz.emptyArray();
		}
		// An unknown key makes getChangedTimeSeriesGroups return null. readAll then registers it
		// and the check is repeated once; keys readAll still could not register are then skipped.
		// The delta holds only internal groups already requested through get, so series nobody
		// asked for are not reported.
		boolean skipUnknownKeys = false;
		while(true) {
			TimeSeriesGroup[] delta = getChangedTimeSeriesGroups(skipUnknownKeys);
			if(delta != null)
				return delta;
			readAll();
			skipUnknownKeys = true;
		}
	}

	public void readAll() throws Exception {
		// Turns off auto-commit on the connection before the query runs, then walks every row.
		dataSource.parse(queryAllSql, s -> ObjectUtils.ignoreCloseable(s.getConnection()).setAutoCommit(false), r -> {
			ExtendedResultSet s = r;
			// Used only to detect two rows that map to the same external group and module
			// instance.
			TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();
			IntSet keysRead = new IntSet();
			// Counts duplicates in this read; only the first ten produce a message, and logError
			// further lowers all but the very first to debug.
			int numberOfErrors = 0;
			while(s.next()) {
				String moduleInstanceId = getId(moduleInstancesTable, s, moduleInstanceKeyColumn);
				TimeSeriesGroup externalTimeSeriesGroup = parseRow(s, moduleInstanceId);
				// Rows parseRow rejects are not added to keysRead, so clearRemovedKeys also drops
				// any earlier registration of their key.
				if(externalTimeSeriesGroup == null)
					continue;
				int key = s.getInt(keyColumn, -1);
				if(key == -1)
					throw new DataStoreException(format("External %s table should have a non nullable %s column", table, keyColumn));
				try {
					timeSeriesKeys.extend(externalTimeSeriesGroup, moduleInstanceId, EnsembleMember.MAIN);
				}
				catch(DuplicateException e) {
					String message = format("According to clientConfig.xml external %s table should have a compound unique constraint on %s columns%n" +
									"Constraint violated for time series key %d module instance id %s group %s",
							table,
							join(Clasz.strings.removeNull(new String[]{locationKeyColumn,
									parameterKeyColumn,
									qualifierSetKeyColumn,
									moduleInstanceKeyColumn,
									timeStepKeyColumn,
									aggregationPeriodKeyColumn,
									valueTypeColumn}), ','),
							key,
							moduleInstanceId,
							externalTimeSeriesGroup);
					if(numberOfErrors++ < 10)
						logError(message);
					continue;
				}
				Groups groups = getGroups(moduleInstanceId);
				// Grows the per-group key array to cover this group's index; new slots get -1,
				// meaning no key yet.
				groups.keysPerExternal = ints.ensureCapacity(groups.keysPerExternal, groups.keysPerExternal.length, (externalTimeSeriesGroup.getIndex() + 1), -1);
				// Both per-key arrays are resized to the same capacity, keeping them aligned by
				// key.
				if(key >= externalTimeSeriesGroupsPerKey.length) {
					int capacity = newCapacity(key + 1);
					moduleInstanceIdsPerKey = strings.resizeArray(moduleInstanceIdsPerKey, capacity);
					externalTimeSeriesGroupsPerKey = clasz.resizeArray(externalTimeSeriesGroupsPerKey, capacity);
				}
				// -1 means this group gets its first key. A different key belongs to a deleted row,
				// cleared by clearRemovedKeys. Otherwise it was registered earlier with the same key.
				if(groups.keysPerExternal[externalTimeSeriesGroup.getIndex()] != key) {
					// New time series
					groups.keysPerExternal[externalTimeSeriesGroup.getIndex()] = key;
					moduleInstanceIdsPerKey[key] = moduleInstanceId;
					externalTimeSeriesGroupsPerKey[key] = externalTimeSeriesGroup;
					// An internal group is present only if get asked for this series before the
					// row appeared.
					TimeSeriesGroup existingInternalGroup = externalTimeSeriesGroup.getIndex() >= groups.internalTimeSeriesGroupsPerExternal.length ?
							null : groups.internalTimeSeriesGroupsPerExternal[externalTimeSeriesGroup.getIndex()];
					if(existingInternalGroup != null)
						log.debug("New time series found in external table that is read by fews in the past%n%s", existingInternalGroup);
				}
				else {
					assert groups.keysPerExternal[externalTimeSeriesGroup.getIndex()] == key;
					assert moduleInstanceIdsPerKey[key] != null;
					assert externalTimeSeriesGroupsPerKey[key] != null;
				}
				keysRead.add(key);
			}
			// Must run after the full scan so every key still in the table is in keysRead.
			clearRemovedKeys(keysRead);
			return null;
		});
	}

	/**
	 * Unregisters each key that is registered but was not read this time. Example: key 7 for group
	 * index 3 disappears; both per-key slots for 7 become null and keysPerExternal[3] goes from 7
	 * to -1, and its internal mapping is dropped so get registers it again.
	 */
	private void clearRemovedKeys(IntSet keysRead) {
		for(int key = 0; key < externalTimeSeriesGroupsPerKey.length; key++) {
			TimeSeriesGroup externalTimeSeriesGroup = externalTimeSeriesGroupsPerKey[key];
			if(externalTimeSeriesGroup == null || keysRead.contains(key))
				continue;
			String moduleInstanceId = moduleInstanceIdsPerKey[key];
			moduleInstanceIdsPerKey[key] = null;
			externalTimeSeriesGroupsPerKey[key] = null;
			Groups groups = getGroups(moduleInstanceId);
			// The group slot is reset only if it still points to this key; a newer key registered
			// in the same read is kept.
			if(externalTimeSeriesGroup.getIndex() < groups.keysPerExternal.length && groups.keysPerExternal[externalTimeSeriesGroup.getIndex()] == key) {
				groups.keysPerExternal[externalTimeSeriesGroup.getIndex()] = -1;
				if(externalTimeSeriesGroup.getIndex() < groups.internalTimeSeriesGroupsPerExternal.length)
					groups.internalTimeSeriesGroupsPerExternal[externalTimeSeriesGroup.getIndex()] = null;
			}
		}
	}

	/**
	 * The flag is never reset, so across the whole lifetime of this object only one message
	 * reaches error level.
	 */
	private void logError(String message) {
		if(errorLogged)
			log.debug(message);
		else
			log.error(message);
		errorLogged = true;
	}

	/**
	 * Checks the modification time, returns null if a refresh is required to find new time series. Otherwise
	 * returns the changed time series.
	 */
	@Nullable
	private TimeSeriesGroup[] getChangedTimeSeriesGroups(boolean skipUnknownKeys) throws Exception {
		assert modificationTimeColumn != null;
		return dataSource.tryExecute(queryNewModificationTimes, r -> {
			ExtendedPreparedStatement s = r;
			// Taken before the query, so rows modified while it runs fall into the next window.
			long lastRefreshTime = System.currentTimeMillis();
			// Looks back five minutes (300000 ms) before the last refresh. Example: last refresh
			// at 12:00:00 queries rows modified after 11:55:00, so clock drift or late commits are
			// still seen; repeated keys are harmless.
			s.setTimestamp(modificationTimeColumn, this.lastRefreshTime - 1000 * 60 * 5);
			// Collects internal groups, the groups callers registered through get, not external
			// ones.
			ArrayBuilder newExternalTimeSeriesGroups = clasz.newArrayBuilder();
			try(ExtendedResultSet r1 = s.executeQuery()) {
				while(r1.next()) {
					int key = r1.getInt(1);
					TimeSeriesGroup externalTimeSeriesGroup = key >= externalTimeSeriesGroupsPerKey.length ? null : externalTimeSeriesGroupsPerKey[key];
					if(externalTimeSeriesGroup == null) {
						// After readAll a key it could not register is skipped
						if(skipUnknownKeys)
							continue;
						// Missed a key, need to read the entire table and update the keys
						log.debug("New external time series detected, first call refresh");
						return null;
					}
					// Every known key has its module instance id set at the same time as its
					// external group, so the lookup finds the Groups entry readAll or add used.
					Groups groups = getGroups(moduleInstanceIdsPerKey[key]);
					TimeSeriesGroup internalTimeSeriesGroup = externalTimeSeriesGroup.getIndex() >= groups.internalTimeSeriesGroupsPerExternal.length ?
							null : groups.internalTimeSeriesGroupsPerExternal[externalTimeSeriesGroup.getIndex()];
					if(internalTimeSeriesGroup == null)
						// An external time series that has not yet been read after the last refresh
						continue;
					newExternalTimeSeriesGroups.add(internalTimeSeriesGroup);
				}
			}
			// lastRefreshTime only advances when every returned key was known or skipped. After an
			// early null return the same window is checked again once readAll has registered the
			// new keys.
			this.lastRefreshTime = lastRefreshTime;
			// A single array of the changed internal groups; a key modified several times in the
			// window adds its group as often.
			return (TimeSeriesGroup[]) newExternalTimeSeriesGroups.build();
		});
	}

	/**
	 * Only called when modification time is NULL
	 */
	private boolean isRefreshRequired() throws Exception {
		assert modificationTimeColumn == null;
		// Any key in the table that is not registered means new rows; the row count comparison
		// then catches deletions.
		return dataSource.parse(queryAllKeysSql, r -> {
			ExtendedResultSet s = r;
			int numberOfRows = 0;
			while(s.next()) {
				int key = s.getInt(1);
				TimeSeriesGroup externalTimeSeriesGroup = key >= externalTimeSeriesGroupsPerKey.length ? null : externalTimeSeriesGroupsPerKey[key];
				if(externalTimeSeriesGroup == null)
					// Missed a key, need to read the entire table and update the keys
					return true;
				numberOfRows++;
			}
			// Every key read was known, so fewer rows than registered keys means rows were
			// deleted. Example: 10 registered keys and 9 rows gives true and readAll clears the
			// missing one.
			return numberOfRows != countRows();
		});
	}

	@Nullable
	private TimeSeriesGroup parseRow(final ExtendedResultSet s, String moduleInstanceId) throws SQLException {
		// The shared filter is overwritten by apply on each call, so it must not be kept after
		// this method returns.
		TimeSeriesGroupFilter filters = FILTER_THREAD_LOCAL.get();
		try {
			String parameterId = getId(parametersTable, s, parameterKeyColumn);
			String locationId = getId(locationsTable, s, locationKeyColumn);
			// The qualifier set id is trimmed to null and expanded before it becomes part of the
			// group identity.
			CharSequence encodedQualifierSet = IdsCompressUtils.expand(trimToNull(getId(qualifierSetsTable, s, qualifierSetKeyColumn)), true);
			String encodedTimeStep = getId(timeStepsTable, s, timeStepKeyColumn);
			String encodedAggregationPeriod = getId(aggregationPeriodsTable, s, aggregationPeriodKeyColumn);
			TimeSeriesValueType valueType;
			// Tables without a value type column hold scalar series only; getExternalGroup applies
			// the same default.
			if(valueTypeColumn == null)
				valueType = TimeSeriesValueType.SCALAR;
			else {
				int valueTypeKey = s.getInt(valueTypeColumn);
				valueType = TimeSeriesValueType.getByIntId(valueTypeKey);
				if(valueType == null)
					throw new DataStoreException(format("Unknown value type %d", valueTypeKey));
			}
			// Fixed arguments put every external group in the external historical type with no
			// ensemble or extra fields, so only the table's columns tell groups apart.
			filters.apply(moduleInstanceId,
					parameterId,
					encodedQualifierSet == null ? null : encodedQualifierSet.toString(),
					locationId,
					encodedTimeStep,
					encodedAggregationPeriod,
					null,
					EXTERNAL_HISTORICAL,
					valueType,
					null,
					0,
					0);
			// Returns the same group object for equal filters within one module instance, so the
			// group index identifies the series inside that Groups entry.
			TimeSeriesGroup externalTimeSeriesGroup = getGroups(moduleInstanceId).externalTimeSeriesGroups.getNewOrExistingTimeSeriesGroup(filters);
			// assert2 throws regardless of JVM assertion settings; these checks confirm the
			// returned group carries exactly the row's values.
			assert2(TextUtils.equals(externalTimeSeriesGroup.getParameterId(), parameterId));
			assert2(TextUtils.equals(externalTimeSeriesGroup.getLocationId(), locationId));
			assert2(TextUtils.equals(externalTimeSeriesGroup.getQualifierSetId(), encodedQualifierSet));
			assert2(TextUtils.equals(externalTimeSeriesGroup.getEncodedTimeStep(), encodedTimeStep));
			assert2(TextUtils.equals(externalTimeSeriesGroup.getAggregationPeriodId(), encodedAggregationPeriod));
			assert2(externalTimeSeriesGroup.getValueType() == valueType);
			return externalTimeSeriesGroup;
		}
		catch(DataStoreException dataStoreException) {
			logError(dataStoreException.getMessage());
			return null;
		}
		catch(IllegalStateException e) {
			log.debug(e);
			return null;
		}
	}

	private Groups getGroups(String moduleInstanceId) {
		// Creates the entry on first use; a null id is a valid map key here.
		return map.computeIfAbsent(moduleInstanceId, key -> new Groups());
	}

	private static void assert2(boolean x) {
		if(!x)
			throw new RuntimeException("Assertion failed");
	}

	/**
	 * Lookup only; returns -1 when the series has no row yet.
	 */
	public int get(FewsTimeSeriesHeader header) throws Exception {
		return get(header, false, null);
	}

	/**
	 * Both per-key getters expect a key below the array length and return null for keys that were
	 * removed or never registered.
	 */
	public String getModuleInstanceId(int key) {
		return moduleInstanceIdsPerKey[key];
	}

	public TimeSeriesGroup getExternalGroup(int key) {
		return externalTimeSeriesGroupsPerKey[key];
	}

	/**
	 * Same lookup as get, but inserts the row and its referenced lookup rows when the key is
	 * missing.
	 */
	public int addIfAbsent(FewsTimeSeriesHeader header, RegionConfig regionConfig) throws Exception {
		return get(header, true, regionConfig);
	}

	private int get(FewsTimeSeriesHeader header, boolean addIfAbsent, RegionConfig regionConfig) throws Exception {
		TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
		// Only resolved external historical scalar or sample series without domain parameters can
		// be stored in this table.
		require.notNull(timeSeriesGroup)
				.same(EXTERNAL_HISTORICAL, timeSeriesGroup.getTimeSeriesType())
				.equals(0, timeSeriesGroup.getSharedFields().getDomainParameterIdCount())
				.isTrue(timeSeriesGroup.isScalarOrSample())
				.isTrue(timeSeriesGroup.isResolved());
		// Ignores the header's module instance when the table cannot store it, so such series all
		// land in the null Groups entry.
		String moduleInstanceId = moduleInstanceKeyColumn == null ? null : header.getModuleInstanceId();
		Groups groups = getGroups(moduleInstanceId);
		TimeSeriesGroup externalGroup = getExternalGroup(moduleInstanceId, timeSeriesGroup);
		TimeSeriesGroup presentInternalGroup = externalGroup.getIndex() >= groups.internalTimeSeriesGroupsPerExternal.length ?
				null : groups.internalTimeSeriesGroupsPerExternal[externalGroup.getIndex()];
		// The first internal group wins the mapping; refresh later reports changes by it.
		if(presentInternalGroup == null) {
			groups.internalTimeSeriesGroupsPerExternal =
					TimeSeriesGroup.clasz.ensureCapacity(groups.internalTimeSeriesGroupsPerExternal, externalGroup.getIndex() + 1);
			groups.internalTimeSeriesGroupsPerExternal[externalGroup.getIndex()] = header.getTimeSeriesGroup();
		}
		else if(presentInternalGroup != header.getTimeSeriesGroup()) {
			log.warn("Multiple fews  time series map to the same time series in the external database%n%s%n%s",
					header.getTimeSeriesGroup(),
					presentInternalGroup);
		}
		// Slots beyond the array or holding -1 mean no row was read or added for this group.
		int key = externalGroup.getIndex() >= groups.keysPerExternal.length ? -1 : groups.keysPerExternal[externalGroup.getIndex()];
		if(key != -1)
			return key;
		if(!addIfAbsent)
			return -1;
		// Add the new time series, return the new the key
		return add(header, externalGroup, regionConfig);
	}

	/**
	 * All keys get one shared timestamp and are sent in batches, then committed together.
	 */
	void updateModificationTime(final int[] keys) throws Exception {
		if(modificationTimeColumn == null)
			return;
		long currentTimeMillies = System.currentTimeMillis();
		dataSource.execute(updateModificationTimeSql, (c, s) -> {
			for(int key:keys) {
				s.setTimestamp(modificationTimeColumn, currentTimeMillies);
				s.setInt(keyColumn, key);
				s.addBatch();
				s.executeBatchWhenBufferFull();
			}
			s.executeBatch();
			c.commit();
		});
	}

	@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
	private int add(FewsTimeSeriesHeader header, TimeSeriesGroup externalGroup, RegionConfig regionConfig) throws Exception {
		assert externalGroup.isResolved();
		// Lookup rows are created first because setParameters reads their keys through each
		// table's get.
		locationsTable.addIfAbsent(header.getLocation(), regionConfig);
		parametersTable.addIfAbsent(header.getParameter(), regionConfig.getAttributeDefs());
		// No qualifier set or a NEVER aggregation period is stored as NULL, so no lookup row is
		// needed then.
		if(qualifierSetKeyColumn != null && !header.getQualifierSet().isNone())
			qualifierSetsTable.addIfAbsent(header.getQualifierSet());
		if(timeStepKeyColumn != null)
			timeStepsTable.addIfAbsent(header.getTimeStep());
		if(aggregationPeriodKeyColumn != null && header.getAggregationPeriod() != NEVER)
			aggregationPeriodsTable.addIfAbsent(header.getAggregationPeriod());
		if(moduleInstanceKeyColumn != null)
			moduleInstancesTable.addIfAbsent(header.getModuleInstanceDescriptor());
		return dataSource.tryExecute(r1 -> {
			ExtendedConnection c = r1;
			SQLUniqueConstraintViolationException uniqueConstraintViolationException = null;
			try {
				c.execute(insertSql, r11 -> {
					ExtendedPreparedStatement s = r11;
					setParameters(s, header, true);
					s.executeUpdate();
					c.commit();
				});
			}
			catch(SQLUniqueConstraintViolationException e) {
				if(dataSource.getDatabaseType() == DatabaseType.POSTGRESQL)
					c.rollback();
				log.debug(e);
				uniqueConstraintViolationException = e;
			}
			// Copied into an effectively final local so the lambda below can attach it to the
			// failure.
			SQLUniqueConstraintViolationException violationException = uniqueConstraintViolationException;
			// The insert and the lookup both use setParameters, so the lookup matches exactly the
			// columns just written.
			return c.parse(getQueryOneSql(externalGroup), r -> setParameters(r, header, false), rs -> {
				ExtendedResultSet s = rs;
				if(!s.next())
					throw new DataStoreException(
							format("Failed to create new series key for %s into %s %s", externalGroup, table, violationException),
							violationException);
				int key = s.getInt(keyColumn, -1);
				if(key == -1)
					throw new DataStoreException(format("Autoincrement column required for %s column of table %s", keyColumn, table));
				// Register the new key, under the module instance id get reads it with
				String moduleInstanceId = moduleInstanceKeyColumn == null ? null : header.getModuleInstanceId();
				Groups groups = getGroups(moduleInstanceId);
				groups.keysPerExternal = ints.ensureCapacity(groups.keysPerExternal, groups.keysPerExternal.length, externalGroup.getIndex() + 1, -1);
				groups.keysPerExternal[externalGroup.getIndex()] = key;
				if(key >= externalTimeSeriesGroupsPerKey.length) {
					int capacity = newCapacity(key + 1);
					moduleInstanceIdsPerKey = strings.resizeArray(moduleInstanceIdsPerKey, capacity);
					externalTimeSeriesGroupsPerKey = clasz.resizeArray(externalTimeSeriesGroupsPerKey, capacity);
				}
				moduleInstanceIdsPerKey[key] = moduleInstanceId;
				externalTimeSeriesGroupsPerKey[key] = externalGroup;
				// Holds because get stored the internal group for this external index before
				// calling add.
				assert groups.internalTimeSeriesGroupsPerExternal[externalGroup.getIndex()].fastEquals(header.getTimeSeriesGroup());
				return key;
			});
		});
	}

	/**
	 * Picks the variant whose WHERE clause uses IS NULL for the missing values, since "=?" never
	 * matches NULL in SQL. Example: no qualifier set but an aggregation period gives
	 * queryOneQualifierSetNullSql.
	 */
	private String getQueryOneSql(TimeSeriesGroup group) {
		if(group.getQualifierSetId() == null && group.getAggregationPeriodId() == null)
			return queryOneQualifierSetAndAggregationPeriodNullSql;
		if(group.getQualifierSetId() == null)
			return queryOneQualifierSetNullSql;
		if(group.getAggregationPeriodId() == null)
			return queryOneAggregationPeriodNullSql;
		return queryOneSql;
	}

	/**
	 * Binds parameters by column name. With addIfAbsent false, for lookups, the NULL qualifier set
	 * and aggregation period are left unbound because the chosen query has IS NULL there.
	 */
	private void setParameters(ExtendedPreparedStatement query, FewsTimeSeriesHeader header, boolean addIfAbsent) throws Exception {
		query.setInt(locationKeyColumn, locationsTable.get(header.getLocation()));
		query.setInt(parameterKeyColumn, parametersTable.get(header.getParameter()));
		if(qualifierSetKeyColumn != null) {
			if(header.getQualifierSet().isNone())
				if(addIfAbsent)
					query.setNull(qualifierSetKeyColumn, java.sql.Types.INTEGER);
				else
					;
			else
				query.setInt(qualifierSetKeyColumn, qualifierSetsTable.get(header.getQualifierSet()));
		}
		if(timeStepKeyColumn != null)
			query.setInt(timeStepKeyColumn, timeStepsTable.get(header.getTimeStep()));
		if(aggregationPeriodKeyColumn != null) {
			RelativePeriod aggregationPeriod = header.getAggregationPeriod();
			if(header.getAggregationPeriod() == NEVER)
				if(addIfAbsent)
					query.setNull(aggregationPeriodKeyColumn, java.sql.Types.INTEGER);
				else
					;
			else
				query.setInt(aggregationPeriodKeyColumn, aggregationPeriodsTable.get(aggregationPeriod));
		}
		if(moduleInstanceKeyColumn != null) {
			query.setInt(moduleInstanceKeyColumn, moduleInstancesTable.get(header.getModuleInstanceDescriptor()));
		}
		if(valueTypeColumn != null)
			query.setInt(valueTypeColumn, header.getTimeSeriesSet().getValueType().getIntId());
		// Only the insert has a modification time column; the lookup queries leave it out.
		if(addIfAbsent && modificationTimeColumn != null)
			query.setTimestamp(modificationTimeColumn, System.currentTimeMillis());
	}

	/**
	 * Maps an internal group to the external group the table can represent: columns the table
	 * lacks get fixed defaults, so internal series that differ only there collapse into one
	 * external group.
	 */
	private TimeSeriesGroup getExternalGroup(String moduleInstanceId, TimeSeriesGroup internalGroup) {
		TimeSeriesGroupFilter key = FILTER_THREAD_LOCAL.get();
		key.apply(internalGroup);
		if(qualifierSetKeyColumn == null)
			key.setQualifierSetIdSequence(null);
		if(timeStepKeyColumn == null)
			key.setTimeStep(IrregularTimeStep.INSTANCE);
		if(aggregationPeriodKeyColumn == null)
			key.setEncodedAggregationPeriod(null);
		if(valueTypeColumn == null)
			key.setValueType(TimeSeriesValueType.SCALAR);
		Groups groups = getGroups(moduleInstanceId);
		TimeSeriesGroup externalGroup;
		externalGroup = groups.externalTimeSeriesGroups.getNewOrExistingTimeSeriesGroup(key);
		assert externalGroup.isResolved();
		TimeSeriesGroup presentInternalGroup;
		// The cache is shared between threads; the first internal group seen for an external index
		// is kept.
		synchronized(groups.externalTimeSeriesGroupMappingCache) {
			presentInternalGroup = groups.externalTimeSeriesGroupMappingCache.get(externalGroup.getIndex());
			if(presentInternalGroup == null) {
				groups.externalTimeSeriesGroupMappingCache.put(externalGroup.getIndex(), internalGroup);
				return externalGroup;
			}
		}
		// A different internal group is reported as a configuration error, but the shared external
		// group is still returned.
		if(presentInternalGroup.fastEquals(internalGroup))
			return externalGroup;
		log.error(
				"Config.Error:Time series stored in external database maps to multiple FEWS time series sets%n" +
						"Module instance Id %s%n" +
						"External %s%n" +
						"Internal %s%n" +
						"Internal %s",
				moduleInstanceId,
				externalGroup,
				internalGroup,
				presentInternalGroup);
		return externalGroup;
	}

	/**
	 * Counts registered keys, not rows in the database; isRefreshRequired compares the two.
	 */
	public int countRows() {
		return ObjectArrayUtils.countNonNull(externalTimeSeriesGroupsPerKey, 0, externalTimeSeriesGroupsPerKey.length);
	}

	@Override
	public String toString() {
		return table;
	}

	/**
	 * Returns the keys of rows that reference any location, parameter or module instance key being
	 * deleted, and fills the deleted id sets for those references.
	 */
	IntSet getOrphans(IntSet locationKeysToDelete,
							 IntSet parameterKeysToDelete,
							 IntSet moduleInstanceKeysToDelete,
							 Set<String> deletedLocationIds,
							 Set<String> deletedParameterIds,
							 Set<String> deletedModuleInstanceIds) throws Exception {
		return dataSource.parse(queryOrphansSql, r -> {
			ExtendedResultSet s = r;
			IntSet orphans = new IntSet();
			while(s.next()) {
				// Non-short-circuit | evaluates all three checks, so a row referencing both a
				// deleted location and a deleted parameter records both ids.
				boolean orphaned = isDeleted(s, locationKeyColumn, locationsTable.getIdKeyMap(), locationKeysToDelete, deletedLocationIds) |
						isDeleted(s, parameterKeyColumn, parametersTable.getIdKeyMap(), parameterKeysToDelete, deletedParameterIds) |
						isDeleted(s,
								moduleInstanceKeyColumn,
								moduleInstancesTable.getIdKeyMap(),
								moduleInstanceKeysToDelete,
								deletedModuleInstanceIds);
				int deletedKey = s.getInt(keyColumn);
				if(orphaned)
					orphans.add(deletedKey);
			}
			return orphans;
		});
	}

	private static boolean isDeleted(ExtendedResultSet s,
									 @Nullable String column,
									 IdKeyMap idKeyMap,
									 @Nullable IntSet deletedKeys,
									 @Nullable Set<String> deletedIds) throws SQLException {
		// A null key set means that kind of entity is not being deleted; a missing column cannot
		// reference one either.
		if(deletedKeys == null)
			return false;
		if(column == null)
			return false;
		int key = s.getInt(column);
		if(!deletedKeys.contains(key))
			return false;
		if(deletedIds != null)
			deletedIds.add(idKeyMap.getId(key));
		return true;
	}

	/**
	 * Deletes rows in the database only; the in-memory maps change on the next readAll.
	 */
	public void delete(int index) {
		deleteRows(dataSource, keyColumn, table, index);
	}

	public TimeSeriesKeys getExternalTimeSeries() {
		TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();
		// Reads both field references once so the loop walks one aligned pair of arrays even if
		// readAll replaces the fields.
		String[] moduleInstanceIds = moduleInstanceIdsPerKey;
		TimeSeriesGroup[] timeSeriesGroups = externalTimeSeriesGroupsPerKey;
		for(int index = 0; index < timeSeriesGroups.length; index++) {
			TimeSeriesGroup timeSeriesGroup = timeSeriesGroups[index];
			if(timeSeriesGroup == null)
				continue;
			assert !timeSeriesGroup.isEnsemble();
			timeSeriesKeys.add(timeSeriesGroup, moduleInstanceIds[index], EnsembleMember.MAIN);
		}
		return timeSeriesKeys;
	}


	/**
	 * Per module instance state, indexed by the group index its own TimeSeriesGroups assigns, so
	 * indexes are only meaningful within one Groups.
	 */
	private static final class Groups {

		private final TimeSeriesGroups externalTimeSeriesGroups = new TimeSeriesGroups();
		/**
		 * Indexed by external time series groups index
		 */
		private int[] keysPerExternal = ints.emptyArray();
		/**
		 * Indexed by external time series groups index
		 * Note that this array can be larger than the external map
		 * An external key might be unused at the moment, but might be used again later
		 */
		private TimeSeriesGroup[] internalTimeSeriesGroupsPerExternal = clasz.emptyArray();
		/**
		 * Maps external time series group index to the map that is used within this fews run
		 */
		private final IntMap<TimeSeriesGroup> externalTimeSeriesGroupMappingCache = new IntMap<>();

	}

	public String getName() {
		return table;
	}

	/**
	 * The key column name, used by callers that refer to rows of this table by key.
	 */
	public String getKeyColumn() {
		return keyColumn;
	}

}
