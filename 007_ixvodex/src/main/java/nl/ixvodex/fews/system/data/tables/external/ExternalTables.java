/*
 * Opens an external database described by region configuration and gathers one wrapper object per
 * configured table, so callers reach them through a single holder. `get` returns the shared `NONE`
 * instance when nothing is configured; otherwise the public constructor creates the data source,
 * decides the mirror settings, and builds the tables in dependency order. After building, it
 * starts a background thread that checks keys and indices on every table that exists. Later calls
 * push region configuration into the tables (`updateConfig`), count or cascade-delete rows whose
 * configuration has vanished, and finally `close` stops that thread and the data source.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.io.File;
import java.sql.SQLException;
import java.util.Set;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.DatabaseChoice;
import nl.ixvodex.fews.castor.ExternalTablesComplexType;
import nl.ixvodex.fews.castor.ExternalTablesComplexTypeChoice;
import nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence;
import nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence;
import nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence2;
import nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence3;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.sql.EmbeddedDatabaseServerTime;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UrlUserPassword;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExternalTables {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Sentinel with every field null or false: `isMirror` and `isSynchLevelMirrored` return false,
	 * `findOrphanTimeSeries` returns 0, and `close` and `toString` detect it by identity before
	 * touching the data source.
	 */
	public static final ExternalTables NONE = new ExternalTables();

	private final boolean mirror;
	/**
	 * Only meaningful when `mirror` is true: null means every synch level is mirrored, a set
	 * limits mirroring to the levels it contains.
	 */
	private final IntSet mirrorSynchLevels;
	private final ExtendedDataSource dataSource;
	private final ParameterGroupsTable parameterGroupsTable;
	private final ParametersTable parametersTable;

	private final ParameterNodesTable parameterNodesTable;
	private final ParameterNodeParametersTable parameterNodeParametersTable;
	private final LocationsTable locationsTable;
	private final QualifiersTable qualifiersTable;
	private final QualifierSetsTable qualifierSetsTable;
	private final ModuleInstancesTable moduleInstancesTable;
	private final TimeStepsTable timeStepsTable;
	private final AggregationPeriodsTable aggregationPeriodsTable;
	private final UsersTable usersTable;
	private final TimeSeriesKeysTable timeSeriesKeysTable;
	private final TimeSeriesValuesAndFlagsTable timeSeriesValuesAndFlagsTable;
	private final TimeSeriesCommentsTable timeSeriesCommentsTable;
	private final TimeSeriesManualEditsTable timeSeriesManualEditsTable;
	private final SamplesTable samplesTable;
	private final FiltersTable filtersTable;
	private final FilterTimeSeriesKeysTable filterTimeSeriesKeysTable;
	/**
	 * Started by the public constructor and stopped in `close`; a copy made by `disableMirror`
	 * holds the same thread object.
	 */
	private final Thread checkKeysAndIndicesThread;

	/**
	 * `backup` is passed through to the constructor, where it doubles the connection pool and is
	 * handed on to the data source factory.
	 */
	public static ExternalTables get(final ClientConfigComplexType regionHome, final File regionDir, final String dataSourceName, final boolean backup) throws Exception {
		if (regionHome == null) return NONE;
        if (regionHome.getExternalTables() == null) return NONE;
        return new ExternalTables(regionHome.getExternalTables(), dataSourceName, regionDir, backup);
	}

	/**
	 * Builds only the `NONE` sentinel, leaving every table reference null.
	 */
	private ExternalTables() {
		this.mirror = false;
		mirrorSynchLevels = null;
		dataSource = null;
		parameterGroupsTable = null;
		parametersTable = null;
		parameterNodesTable = null;
		parameterNodeParametersTable = null;
		locationsTable = null;
		qualifiersTable = null;
		qualifierSetsTable = null;
		moduleInstancesTable = null;
		timeStepsTable = null;
		aggregationPeriodsTable = null;
		usersTable = null;
		timeSeriesKeysTable = null;
		timeSeriesValuesAndFlagsTable = null;
		timeSeriesCommentsTable = null;
		timeSeriesManualEditsTable = null;
		samplesTable = null;
		filtersTable = null;
		filterTimeSeriesKeysTable = null;
		checkKeysAndIndicesThread = null;
	}

	/**
	 * Used only by `disableMirror`; it stores the given references as they are, so the new holder
	 * shares the data source, tables and thread with the one it came from.
	 */
	private ExternalTables(
			final boolean mirror,
			final IntSet mirrorSynchLevels,
			final ExtendedDataSource dataSource,
			final ParameterGroupsTable parameterGroupsTable,
			final ParametersTable parametersTable,
			final ParameterNodesTable parameterNodesTable,
			final ParameterNodeParametersTable parameterNodeParametersTable,
			final LocationsTable locationsTable,
			final QualifiersTable qualifiersTable,
			final QualifierSetsTable qualifierSetsTable,
			final ModuleInstancesTable moduleInstancesTable,
			final TimeStepsTable timeStepsTable,
			final AggregationPeriodsTable aggregationPeriodsTable,
			final UsersTable usersTable,
			final TimeSeriesKeysTable timeSeriesKeysTable,
			final TimeSeriesValuesAndFlagsTable timeSeriesValuesAndFlagsTable,
			final TimeSeriesCommentsTable timeSeriesCommentsTable,
			final TimeSeriesManualEditsTable timeSeriesManualEditsTable,
			final SamplesTable samplesTable,
			final FiltersTable filtersTable,
			final FilterTimeSeriesKeysTable filterTimeSeriesKeysTable, final Thread checkKeysAndIndicesThread) {
		this.mirror = mirror;
		this.mirrorSynchLevels = mirrorSynchLevels;
		this.dataSource = dataSource;
		this.parameterGroupsTable = parameterGroupsTable;
		this.parametersTable = parametersTable;
		this.parameterNodesTable = parameterNodesTable;
		this.parameterNodeParametersTable = parameterNodeParametersTable;
		this.locationsTable = locationsTable;
		this.qualifiersTable = qualifiersTable;
		this.qualifierSetsTable = qualifierSetsTable;
		this.moduleInstancesTable = moduleInstancesTable;
		this.timeStepsTable = timeStepsTable;
		this.aggregationPeriodsTable = aggregationPeriodsTable;
		this.usersTable = usersTable;
		this.timeSeriesKeysTable = timeSeriesKeysTable;
		this.timeSeriesValuesAndFlagsTable = timeSeriesValuesAndFlagsTable;
		this.timeSeriesCommentsTable = timeSeriesCommentsTable;
		this.timeSeriesManualEditsTable = timeSeriesManualEditsTable;
		this.samplesTable = samplesTable;
		this.filtersTable = filtersTable;
		this.filterTimeSeriesKeysTable = filterTimeSeriesKeysTable;
		this.checkKeysAndIndicesThread = checkKeysAndIndicesThread;
	}

	/**
	 * Runs on the background thread and only checks tables that were built. The first
	 * `SQLException` is logged and ends the whole pass, so tables later in this order stay
	 * unchecked for that run.
	 */
	private void checkKeysAndIndices() {
		try {
			if (parameterGroupsTable != null) parameterGroupsTable.checkKeysAndIndices();
			if (parametersTable != null) parametersTable.checkKeysAndIndices();
			if (parameterNodesTable != null) parameterNodesTable.checkKeysAndIndices();
			if (parameterNodeParametersTable != null) parameterNodeParametersTable.checkKeysAndIndices();
			if (locationsTable != null) locationsTable.checkKeysAndIndices();
			if (qualifiersTable != null) qualifiersTable.checkKeysAndIndices();
			if (qualifierSetsTable != null) qualifierSetsTable.checkKeysAndIndices();
			if (moduleInstancesTable != null) moduleInstancesTable.checkKeysAndIndices();
			if (timeStepsTable != null) timeStepsTable.checkKeysAndIndices();
			if (aggregationPeriodsTable != null) aggregationPeriodsTable.checkKeysAndIndices();
			if (usersTable != null) usersTable.checkKeysAndIndices();
			if (timeSeriesKeysTable != null) timeSeriesKeysTable.checkKeysAndIndices();
			if (timeSeriesValuesAndFlagsTable != null) timeSeriesValuesAndFlagsTable.checkKeysAndIndices();
			if (timeSeriesCommentsTable != null) timeSeriesCommentsTable.checkKeysAndIndices();
			if (timeSeriesManualEditsTable != null) timeSeriesManualEditsTable.checkKeysAndIndices();
			if (samplesTable != null) samplesTable.checkKeysAndIndices();
			if (filtersTable != null) filtersTable.checkKeysAndIndices();
			if (filterTimeSeriesKeysTable != null) filterTimeSeriesKeysTable.checkKeysAndIndices();
		}
		catch (SQLException SQLe) {
			log.error(SQLe.getMessage(), SQLe);
		}
	}

	/**
	 * Tables are built in the order their constructors need each other, because later tables
	 * receive earlier ones as arguments. A table whose configuration section is absent stays null.
	 */
	public ExternalTables(final ExternalTablesComplexType config, final String dataManagerName, final File regionDir, final boolean backup) throws Exception {
		Arguments.require.notNull(config);
		final DatabaseChoice databaseChoice = config.getDatabaseChoice();
		if (databaseChoice == null) throw new Exception("Config.Error: no external data source configured");
		// A backup run gets two pooled connections instead of one.
		final int poolSize = backup ? 2 : 1;
		final UrlUserPassword databaseUrlUserPassword = DataSourceCastorUtils.getDatabaseUrlUserPassword(databaseChoice, "Open database", regionDir.getPath());
		// The start-date callback returns the string it receives unchanged. The data source is
		// created before the try block, so the catch below can close it.
		dataSource = DataSourceCastorUtils.createDataSource(dataManagerName, poolSize, backup, false, null, new EmbeddedDatabaseServerTime(), (conn, startDateString) -> startDateString, null, regionDir.getPath(), databaseUrlUserPassword, false);
		try {
		final ExternalTablesComplexTypeSequence tablesConfig = config.getExternalTablesComplexTypeSequence();
		// Mirror settings come from an optional choice element. If the element is absent,
		// mirroring is off. If it carries a boolean, that value applies to all levels. Otherwise
		// mirroring is on and limited to the listed synch levels.
		ExternalTablesComplexTypeChoice mirror = config.getExternalTablesComplexTypeChoice();
		if (mirror != null) {
			if (mirror.hasMirror()) {
				this.mirror = mirror.getMirror();
				mirrorSynchLevels = null;
			} else {
				this.mirror = true;
				// For example, configured levels 1 and 3 give the set {1, 3}, so
				// `isSynchLevelMirrored(3)` is true and `isSynchLevelMirrored(2)` is false.
				mirrorSynchLevels = new IntSet(mirror.getMirrorSynchLevelCount());
				for (int i = 0, n = mirror.getMirrorSynchLevelCount(); i < n; i++) mirrorSynchLevels.add(mirror.getMirrorSynchLevel(i));
			}
		} else {
			this.mirror = false;
			mirrorSynchLevels = null;
		}
		// Built first, because the parameters table is constructed with it.
		parameterGroupsTable = new ParameterGroupsTable(dataSource, tablesConfig.getParameterGroupsTable(), regionDir);
		parametersTable = new ParametersTable(parameterGroupsTable, dataSource, tablesConfig.getParametersTable(), regionDir);
		final ExternalTablesComplexTypeSequenceSequence nodeTablesConfig = tablesConfig.getExternalTablesComplexTypeSequenceSequence();
		// The node table and the node-parameter link table are present or absent together,
		// depending on one optional config sequence. The link table is built with both the node
		// table and the parameters table.
		parameterNodesTable = nodeTablesConfig == null ? null : new ParameterNodesTable(dataSource, nodeTablesConfig.getParameterNodesTable(), regionDir);
		parameterNodeParametersTable = nodeTablesConfig == null ? null : new ParameterNodeParametersTable(dataSource, parameterNodesTable, parametersTable, nodeTablesConfig.getParameterNodeParametersTable(), regionDir);
		locationsTable = new LocationsTable(dataSource, tablesConfig.getLocationsTable(), regionDir);
		final ExternalTablesComplexTypeSequenceSequence2 qualifiersSequence = tablesConfig.getExternalTablesComplexTypeSequenceSequence2();
		// Qualifiers and qualifier sets share one optional sequence, and the sets table is built
		// with the qualifiers table.
		qualifiersTable = qualifiersSequence == null ? null :	new QualifiersTable(dataSource, qualifiersSequence.getQualifiersTable(), regionDir);
		qualifierSetsTable = qualifiersSequence == null ? null : new QualifierSetsTable(qualifiersTable, dataSource, qualifiersSequence.getQualifierSetsTable(), regionDir);
		// Module instances, time steps, aggregation periods and users are each optional on their
		// own.
		moduleInstancesTable = tablesConfig.getModuleInstancesTable() == null ? null : new ModuleInstancesTable(dataSource, tablesConfig.getModuleInstancesTable(), regionDir);
		timeStepsTable = tablesConfig.getTimeStepsTable() == null ? null : new TimeStepsTable(dataSource, tablesConfig.getTimeStepsTable(), regionDir);
		aggregationPeriodsTable = tablesConfig.getAggregationPeriodsTable() == null ? null : new AggregationPeriodsTable(dataSource, tablesConfig.getAggregationPeriodsTable(), regionDir);
		usersTable = tablesConfig.getUsersTableTable() == null ? null : new UsersTable(dataSource, tablesConfig.getUsersTableTable(), regionDir);
		// Always built, but it may receive null for any of the optional reference tables built
		// above.
		timeSeriesKeysTable = new TimeSeriesKeysTable(parametersTable, locationsTable, qualifierSetsTable, moduleInstancesTable, timeStepsTable, aggregationPeriodsTable, dataSource, tablesConfig.getTimeSeriesKeysTable(), regionDir);
		timeSeriesValuesAndFlagsTable = new TimeSeriesValuesAndFlagsTable(dataSource, timeSeriesKeysTable, tablesConfig.getTimeSeriesValuesAndFlagsTable(), regionDir);
		timeSeriesCommentsTable = tablesConfig.getTimeSeriesCommentsTable() == null ? null : new TimeSeriesCommentsTable(dataSource, timeSeriesKeysTable, tablesConfig.getTimeSeriesCommentsTable(), regionDir);
		// Receives `usersTable`, which is null when no users table is configured.
		timeSeriesManualEditsTable = tablesConfig.getTimeSeriesManualEditsHistoryTable() == null ? null : new TimeSeriesManualEditsTable(usersTable, dataSource, timeSeriesKeysTable, tablesConfig.getTimeSeriesManualEditsHistoryTable(), regionDir);
		// The samples table is tied to locations, and `cascadeDeleteOrphans` deletes a location's
		// samples before the location itself.
		samplesTable = tablesConfig.getSamplesTable() == null ? null : new SamplesTable(dataSource, tablesConfig.getSamplesTable(), regionDir, locationsTable);
		final ExternalTablesComplexTypeSequenceSequence3 filtersSequence = tablesConfig.getExternalTablesComplexTypeSequenceSequence3();
		filtersTable = filtersSequence == null ? null : new FiltersTable(dataSource, filtersSequence.getFiltersTable(), regionDir);
		// Filters and their time-series-key links are again present or absent together; the link
		// table needs both the filters table and the keys table.
		filterTimeSeriesKeysTable = filtersSequence == null ? null : new FilterTimeSeriesKeysTable(dataSource, filtersTable, timeSeriesKeysTable, filtersSequence.getFilterTimeSeriesKeysTable(), regionDir);

		// Started only after every table field has been assigned, because `checkKeysAndIndices`
		// reads all of them from the new thread.
		checkKeysAndIndicesThread = new Thread(this::checkKeysAndIndices, "_runs_checkKeysAndIndices");
		checkKeysAndIndicesThread.start();
		} catch (Exception e) {
			// If any table fails to build, the data source is closed and the original exception
			// rethrown. The thread has not been started at that point, since starting it is the
			// last step in the try block.
			dataSource.close();
			throw e;
		}
	}

	/**
	 * Null for `NONE`.
	 */
	public ExtendedDataSource getDataSource() {
		return dataSource;
	}

	public boolean isMirror() {
		return mirror;
	}

	public ParameterGroupsTable getParameterGroupsTable() {
		return parameterGroupsTable;
	}

	public ParametersTable getParametersTable() {
		return parametersTable;
	}

	/**
	 * Getters for optional tables return null when their configuration section is absent, so
	 * callers must check.
	 */
	public ParameterNodesTable getParameterNodesTable() {
		return parameterNodesTable;
	}

	public ParameterNodeParametersTable getParameterNodeParametersTable() {
		return parameterNodeParametersTable;
	}

	public LocationsTable getLocationsTable() {
		return locationsTable;
	}

	public QualifiersTable getQualifiersTable() {
		return qualifiersTable;
	}

	public QualifierSetsTable getQualifierSetsTable() {
		return qualifierSetsTable;
	}

	public ModuleInstancesTable getModuleInstancesTable() {
		return moduleInstancesTable;
	}

	public TimeStepsTable getTimeStepsTable() {
		return timeStepsTable;
	}

	public AggregationPeriodsTable getAggregationPeriodsTable() {
		return aggregationPeriodsTable;
	}

	public UsersTable getUsersTable() {
		return usersTable;
	}

	public TimeSeriesKeysTable getTimeSeriesKeysTable() {
		return timeSeriesKeysTable;
	}

	public TimeSeriesValuesAndFlagsTable getTimeSeriesValuesAndFlagsTable() {
		return timeSeriesValuesAndFlagsTable;
	}

	public TimeSeriesCommentsTable getTimeSeriesCommentsTable() {
		return timeSeriesCommentsTable;
	}

	public TimeSeriesManualEditsTable getTimeSeriesManualEditsTable() {
		return timeSeriesManualEditsTable;
	}

	public SamplesTable getSamplesTable() {
		return samplesTable;
	}

	public FiltersTable getFiltersTable() {
		return filtersTable;
	}

	public FilterTimeSeriesKeysTable getFilterTimeSeriesKeysTable() {
		return filterTimeSeriesKeysTable;
	}

	/**
	 * Off means false for every level. On with no level set means true for every level. Otherwise
	 * the answer is membership in the configured set.
	 */
	public boolean isSynchLevelMirrored(final int synchLevel) {
		if (!mirror) return false;
		if (mirrorSynchLevels == null) return true;
		else return mirrorSynchLevels.contains(synchLevel);
	}

	/**
	 * True only when mirroring was configured as an explicit list of synch levels, not as a plain
	 * boolean.
	 */
	public boolean hasMirrorSyncLevels() {
		return mirrorSynchLevels != null;
	}

	/**
	 * Reloads the tables after `cascadeDeleteOrphans` has changed them, reference tables first and
	 * time-series keys last. Parameter groups, parameters, locations and keys are refreshed
	 * without null checks.
	 */
	private void refresh() throws Exception {
		parameterGroupsTable.refresh();
		parametersTable.refresh();
		locationsTable.refresh();
		if (qualifiersTable != null) qualifiersTable.refresh();
		if (qualifierSetsTable != null) qualifierSetsTable.refresh();
		if (timeStepsTable != null) timeStepsTable.refresh();
		if (aggregationPeriodsTable != null) aggregationPeriodsTable.refresh();
		if (usersTable != null) usersTable.refresh();
		timeSeriesKeysTable.refresh();
	}

	/**
	 * Only counts; nothing is deleted. Each reference table reports the ids it holds that no
	 * longer appear in the region config. The keys table then finds series tied to any of those
	 * ids, also taking into account the three check sets. Without a module-instance table an empty
	 * set stands for "none deleted". Returns 0 when there is no keys table.
	 */
	public int findOrphanTimeSeries(final RegionConfig regionConfig, final Set<String> gFewsTimeSeriesCheck, final Set<String> gFewsOtherCheck, final Set<String> gFewsOthersTimeSeriesCheck) throws Exception {
		if (timeSeriesKeysTable == null) return 0;
		if (log.isInfoEnabled()) log.info("Start search deleted time series");
		final IntSet deletedLocations = locationsTable.getDeleted(regionConfig.getLocations());
		final IntSet deletedParameters = parametersTable.getDeleted(regionConfig.getParameters());
		final IntSet deletedModuleInstances = moduleInstancesTable == null ? new IntSet() : moduleInstancesTable.getDeleted(regionConfig.getModuleInstanceDescriptors());
		final IntSet deletedTimeSeries = timeSeriesKeysTable.getOrphans(deletedLocations, deletedParameters, deletedModuleInstances, gFewsTimeSeriesCheck, gFewsOtherCheck, gFewsOthersTimeSeriesCheck);
		if (log.isInfoEnabled()) log.info("Finish search deleted time series");
		return deletedTimeSeries.size();
	}

	public void cascadeDeleteOrphans(final RegionConfig regionConfig) throws Exception {
		if (log.isInfoEnabled()) log.info("Start delete orphan config and time series from external tables");
		final IntSet deletedLocations = locationsTable.getDeleted(regionConfig.getLocations());
		final IntSet deletedParameters = parametersTable.getDeleted(regionConfig.getParameters());
		final IntSet deletedModuleInstances = moduleInstancesTable == null ? new IntSet() : moduleInstancesTable.getDeleted(regionConfig.getModuleInstanceDescriptors());
		// When no location, parameter or module instance has gone, the method returns early,
		// skipping group and node cleanup and the final refresh.
		if (deletedLocations.isEmpty() && deletedParameters.isEmpty() && deletedModuleInstances.isEmpty()) {
			if (log.isInfoEnabled()) log.info("No orphan config found in external tables");
			return;
		}
		if (timeSeriesKeysTable != null) {
			// Passes null for the three check sets that `findOrphanTimeSeries` supplies, so only
			// the deleted ids decide which series are orphans.
			final IntSet deletedTimeSeries = timeSeriesKeysTable.getOrphans(deletedLocations, deletedParameters, deletedModuleInstances, null, null, null);
			// Values, comments, manual edits and filter links of a series are removed before its
			// key row, so no dependent row is left pointing at a deleted key.
			for (final int timeSeries : deletedTimeSeries.toArray()) {
				if (timeSeriesValuesAndFlagsTable != null) timeSeriesValuesAndFlagsTable.deleteSeries(timeSeries);
				if (timeSeriesCommentsTable != null) timeSeriesCommentsTable.deleteSeries(timeSeries);
				if (timeSeriesManualEditsTable != null) timeSeriesManualEditsTable.deleteSeries(timeSeries);
				if (filterTimeSeriesKeysTable != null) filterTimeSeriesKeysTable.deleteSeries(timeSeries);
				timeSeriesKeysTable.delete(timeSeries);
			}
		}
		// Samples of a location are deleted before the location row.
		for (final int location : deletedLocations.toArray()) {
			if (samplesTable != null) samplesTable.deleteLocation(location);
			locationsTable.delete(location);
		}
		// Node-parameter links referring to a parameter go before the parameter itself.
		for (final int parameter : deletedParameters.toArray()) {
			if (parameterNodeParametersTable != null) parameterNodeParametersTable.deleteParameter(parameter);
			parametersTable.delete(parameter);
		}
		// Groups are checked after the parameters are gone, comparing the table against the groups
		// still in the region config.
		if (parameterGroupsTable != null) {
			final IntSet deletedGroups = parameterGroupsTable.getDeleted(regionConfig.getParameters().getGroups());
			for (final int group : deletedGroups.toArray()) {
				parameterGroupsTable.delete(group);
			}
		}
		if (parameterNodesTable != null) {
			final IntSet deletedNodes = parameterNodesTable.getDeleted(regionConfig.getParameters().getNodes());
			// Each vanished node first loses its parameter links, then its own row.
			for (final int node : deletedNodes.toArray()) {
				if (parameterNodeParametersTable != null) parameterNodeParametersTable.deleteNode(node);
				parameterNodesTable.delete(node);
			}
		}
		if (moduleInstancesTable != null) for (final int moduleInstance : deletedModuleInstances.toArray()) moduleInstancesTable.delete(moduleInstance);
		// After all deletes, the tables are refreshed and the keys table reads everything again,
		// so cached state matches the database.
		refresh();
		if (timeSeriesKeysTable != null) timeSeriesKeysTable.readAll();
		if (log.isInfoEnabled()) log.info("Finished delete orphan config and time series from external tables");
	}

	/**
	 * Writes the current region configuration into the tables. Locations come first, and groups
	 * come before the parameters that belong to them, which in turn come before nodes and
	 * node-parameter links. Filters come before the filter-key links. Link tables are rebuilt with
	 * `replaceAll` rather than merged. Qualifier sets, time steps, aggregation periods, users and
	 * the time-series tables are not written here.
	 */
	public void updateConfig(final RegionConfig regionConfig, final TimeSeriesView timeSeriesView, final TimeSeriesGroups timeSeriesGroups) throws Exception {
		if (log.isInfoEnabled()) log.info("Start updating config in external tables");
		AttributeDefs attributes = regionConfig.getAttributeDefs();
		locationsTable.addOrUpdateAll(regionConfig.getLocations(), attributes);
		parameterGroupsTable.addOrUpdateAll(regionConfig.getParameters().getGroups());
		parametersTable.addOrUpdateAll(regionConfig.getParameters(), attributes);
		if (parameterNodesTable != null) parameterNodesTable.addOrUpdateAll(regionConfig.getParameters().getNodes());
		if (parameterNodeParametersTable != null) parameterNodeParametersTable.replaceAll(regionConfig.getParameters().getNodes(), attributes);
		if (qualifiersTable != null) qualifiersTable.addOrUpdateAll(regionConfig.getQualifiers());
		if (moduleInstancesTable != null) moduleInstancesTable.addOrUpdateAll(regionConfig.getModuleInstanceDescriptors());
		// Only the external historical scalar or sample filters are written to the filters tables.
		Filters externalHistoricalScalarFilters = regionConfig.getFilters().getExternalHistoricalScalarOrSampleFilters();
		if (filtersTable != null) filtersTable.addOrUpdateAll(externalHistoricalScalarFilters);
		if (filterTimeSeriesKeysTable != null) filterTimeSeriesKeysTable.replaceAll(externalHistoricalScalarFilters, timeSeriesView, timeSeriesGroups);
		if (log.isInfoEnabled()) log.info("Finished updating config in external tables");
	}

	/**
	 * Returns a new holder with mirroring off and no level set, sharing the same data source,
	 * tables and thread. Closing either holder therefore closes the shared data source and stops
	 * the shared thread.
	 */
	public ExternalTables disableMirror() {
		return new ExternalTables(false, null, dataSource, parameterGroupsTable, parametersTable, parameterNodesTable, parameterNodeParametersTable, locationsTable, qualifiersTable, qualifierSetsTable, moduleInstancesTable, timeStepsTable, aggregationPeriodsTable, usersTable, timeSeriesKeysTable, timeSeriesValuesAndFlagsTable, timeSeriesCommentsTable, timeSeriesManualEditsTable, samplesTable, filtersTable, filterTimeSeriesKeysTable, checkKeysAndIndicesThread);
	}

	/**
	 * The background thread is stopped before the data source is closed, since it may still be
	 * querying through it.
	 */
	public void close()	{
		if (this == NONE) return;
		ThreadUtils.stop(checkKeysAndIndicesThread);
		dataSource.close();
	}

	/**
	 * Returns "none" for the sentinel, otherwise the data source's own text.
	 */
	public String toString() {
		if (this == NONE) return "none";
		return dataSource.toString();
	}

}
