/*
 * Opens a JDBC data source to the configured external database and builds one wrapper object per
 * external table, handing tables that reference other tables the objects they depend on
 * (parameters get parameter groups, time series keys get parameters, locations, qualifier sets and
 * others). When no external tables are configured, the NONE sentinel is used instead; all its
 * fields are null. After construction a background thread runs each table's key and index check.
 * The mirror settings decide which synch levels count as mirrored or written. cascadeDeleteOrphans
 * and updateConfig push region config changes into the tables, and close stops the thread and
 * closes the data source.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.DatabaseChoice;
import nl.ixvodex.fews.castor.ExternalTablesComplexType;
import nl.ixvodex.fews.castor.ExternalTablesComplexTypeChoice;
import nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequence;
import nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence;
import nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence2;
import nl.ixvodex.fews.castor.ExternalTablesComplexTypeSequenceSequence3;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.sql.EmbeddedDatabaseServerTime;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UrlUserPassword;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Immutable holder: all fields are final and the mutating work happens inside the table objects
 * and the database they share through dataSource.
 */
public final class ExternalTables implements None {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Sentinel returned by get when nothing is configured; close, toString and isNone compare
	 * against it by identity, so no other instance may stand in for "none".
	 */
	public static final ExternalTables NONE = new ExternalTables();

	/**
	 * False when the config has no mirror choice; true when levels are listed.
	 */
	private final boolean mirror;
	/**
	 * Null means no synch level restriction; it is non-null only when the config lists synch
	 * levels, and in that case mirror is true.
	 */
	@Nullable
	private final IntSet mirrorSynchLevels;
	/**
	 * One data source shared by every table below and by any copy made by disableMirror; closed by
	 * close, or by the public constructor if a table fails to build.
	 */
	private final ExtendedDataSource dataSource;
	@Nullable private final ParameterGroupsTable parameterGroupsTable;
	@Nullable private final ParametersTable parametersTable;
	@Nullable private final ParameterNodesTable parameterNodesTable;
	@Nullable private final ParameterNodeParametersTable parameterNodeParametersTable;
	@Nullable private final LocationsTable locationsTable;
	@Nullable private final QualifiersTable qualifiersTable;
	@Nullable private final QualifierSetsTable qualifierSetsTable;
	@Nullable private final ModuleInstancesTable moduleInstancesTable;
	@Nullable private final TimeStepsTable timeStepsTable;
	@Nullable private final AggregationPeriodsTable aggregationPeriodsTable;
	@Nullable private final UsersTable usersTable;
	@Nullable private final TimeSeriesKeysTable timeSeriesKeysTable;
	@Nullable private final TimeSeriesValuesAndFlagsTable timeSeriesValuesAndFlagsTable;
	@Nullable private final TimeSeriesCommentsTable timeSeriesCommentsTable;
	@Nullable private final TimeSeriesManualEditsTable timeSeriesManualEditsTable;
	@Nullable private final SamplesTable samplesTable;
	@Nullable private final FiltersTable filtersTable;
	@Nullable private final FilterTimeSeriesKeysTable filterTimeSeriesKeysTable;

	/**
	 * Started by the public constructor and shared, not restarted, by disableMirror copies.
	 */
	private final ExtendedThread checkKeysAndIndicesThread;

	/**
	 * Returns NONE when either the client config or its external tables element is null; otherwise
	 * opens database connections, which the caller releases through close.
	 */
	public static ExternalTables get(@Nullable ClientConfigComplexType clientConfigComplexType,
									 ConfigFile configFile, String jdbcWriterApplicationName, boolean jdbcOpen) throws Exception {
		if (clientConfigComplexType == null) return NONE;
		if (clientConfigComplexType.getExternalTables() == null) return NONE;
		return new ExternalTables(clientConfigComplexType.getExternalTables(), jdbcWriterApplicationName, configFile, jdbcOpen);
	}

	/**
	 * Every reference is null and mirror is false, so findOrphanTimeSeries returns 0, and
	 * isSynchLevelMirrored and isSynchLevelWritten return false for this instance.
	 */
	@NoneConstructor(ReferencesOtherNones.NO)
	private ExternalTables() {
		mirror = false;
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
	 * Field-by-field constructor used only by disableMirror; it starts no thread and opens no
	 * connections, so the copy shares the source's data source and thread.
	 */
	private ExternalTables(
			boolean mirror,
			IntSet mirrorSynchLevels,
			ExtendedDataSource dataSource,
			ParameterGroupsTable parameterGroupsTable,
			ParametersTable parametersTable,
			ParameterNodesTable parameterNodesTable,
			ParameterNodeParametersTable parameterNodeParametersTable,
			LocationsTable locationsTable,
			QualifiersTable qualifiersTable,
			QualifierSetsTable qualifierSetsTable,
			ModuleInstancesTable moduleInstancesTable,
			TimeStepsTable timeStepsTable,
			AggregationPeriodsTable aggregationPeriodsTable,
			UsersTable usersTable,
			TimeSeriesKeysTable timeSeriesKeysTable,
			TimeSeriesValuesAndFlagsTable timeSeriesValuesAndFlagsTable,
			TimeSeriesCommentsTable timeSeriesCommentsTable,
			TimeSeriesManualEditsTable timeSeriesManualEditsTable,
			SamplesTable samplesTable,
			FiltersTable filtersTable,
			FilterTimeSeriesKeysTable filterTimeSeriesKeysTable,
			ExtendedThread checkKeysAndIndicesThread) {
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
	 * Body of the background thread. The tables are checked one after another in field order; the
	 * first SQLException skips all remaining checks and is only logged, while other exceptions are
	 * not caught here.
	 */
	private void checkKeysAndIndicesRunnable() {
		try {
			if (parameterGroupsTable != null)parameterGroupsTable.checkKeysAndIndices();
			if (parametersTable != null)parametersTable.checkKeysAndIndices();
			if (parameterNodesTable != null)parameterNodesTable.checkKeysAndIndices();
			if (parameterNodeParametersTable != null)parameterNodeParametersTable.checkKeysAndIndices();
			if (locationsTable != null)locationsTable.checkKeysAndIndices();
			if (qualifiersTable != null)qualifiersTable.checkKeysAndIndices();
			if (qualifierSetsTable != null)qualifierSetsTable.checkKeysAndIndices();
			if (moduleInstancesTable != null)moduleInstancesTable.checkKeysAndIndices();
			if (timeStepsTable != null)timeStepsTable.checkKeysAndIndices();
			if (aggregationPeriodsTable != null)aggregationPeriodsTable.checkKeysAndIndices();
			if (usersTable != null)usersTable.checkKeysAndIndices();
			if (timeSeriesKeysTable != null)timeSeriesKeysTable.checkKeysAndIndices();
			if (timeSeriesValuesAndFlagsTable != null)timeSeriesValuesAndFlagsTable.checkKeysAndIndices();
			if (timeSeriesCommentsTable != null)timeSeriesCommentsTable.checkKeysAndIndices();
			if (timeSeriesManualEditsTable != null)timeSeriesManualEditsTable.checkKeysAndIndices();
			if (samplesTable != null)samplesTable.checkKeysAndIndices();
			if (filtersTable != null)filtersTable.checkKeysAndIndices();
			if (filterTimeSeriesKeysTable != null)filterTimeSeriesKeysTable.checkKeysAndIndices();
		} catch (SQLException e) {
			log.error(e);
		}
	}

	/**
	 * Opens the data source first, then builds the tables in dependency order so each constructor
	 * receives the tables it references, and finally starts the key and index check thread.
	 */
	public ExternalTables(ExternalTablesComplexType externalTablesComplexType,
						  final String jdbcWriterApplicationName,
						  ConfigFile configFile, boolean jdbcOpen
	) throws Exception {
		// A null config type fails here, before any connection is opened.
		Arguments.require.notNull(externalTablesComplexType);

		final DatabaseChoice databaseChoice = externalTablesComplexType.getDatabaseChoice();
		// configFile.error ties the message to the config file being read.
		if (databaseChoice==null) {
			throw configFile.error("no external data source configured");
		}

		// With jdbcOpen true the pool gets 2 connections, otherwise 1; jdbcOpen is also passed on
		// to createDataSource.
		int connectionCount = jdbcOpen ? 2 : 1;
		// The description strings label the connection settings and their source file in messages.
		final UrlUserPassword urlUserPassword = DataSourceCastorUtils.getDatabaseUrlUserPassword(databaseChoice, "Open database", configFile.toString());
		// sql is passed through unchanged
		dataSource = DataSourceCastorUtils.createDataSource(jdbcWriterApplicationName, connectionCount, jdbcOpen, true,
				null, new EmbeddedDatabaseServerTime(), (connection, value) -> value, null, configFile.toString(), urlUserPassword, false);
		// Any exception while reading the config or building a table closes the freshly opened
		// data source before it is rethrown, so a bad config does not leave connections open.
		try {

		ExternalTablesComplexTypeSequence externalTablesComplexTypeSequence = externalTablesComplexType.getExternalTablesComplexTypeSequence();
		final ExternalTablesComplexTypeChoice externalTablesComplexTypeChoice = externalTablesComplexType.getExternalTablesComplexTypeChoice();
		// Three cases: no choice element means no mirroring; a mirror flag sets mirror to that
		// value with no level restriction; otherwise the listed levels switch mirroring on for
		// just those levels, e.g. "0" and "2" give mirror true with levels {0, 2}.
		if  (externalTablesComplexTypeChoice != null) {
			if  (externalTablesComplexTypeChoice.hasMirror()) {
				mirror =  externalTablesComplexTypeChoice.getMirror();
				mirrorSynchLevels = null;
			} else {
				mirror = true;
				mirrorSynchLevels  =  new IntSet(externalTablesComplexTypeChoice.getMirrorSynchLevelCount());
				int mirrorSynchLevelCount = externalTablesComplexTypeChoice.getMirrorSynchLevelCount();
				for (int i =  0; i <  mirrorSynchLevelCount; i++)  {
					// A level that is not an integer throws NumberFormatException, which reaches
					// the catch below and closes the data source.
					mirrorSynchLevels. add(Integer.parseInt(externalTablesComplexTypeChoice.getMirrorSynchLevel(i)));
				}
			}
		} else {
			mirror = false;
			mirrorSynchLevels = null;
		}

		// Parameter groups, parameters, locations, time series keys and values are built
		// unconditionally; parameter groups come first because ParametersTable takes them.
		parameterGroupsTable = new ParameterGroupsTable(dataSource, externalTablesComplexTypeSequence.getParameterGroupsTable(), configFile);
		parametersTable = new ParametersTable(parameterGroupsTable, dataSource, externalTablesComplexTypeSequence.getParametersTable(), configFile);
		final ExternalTablesComplexTypeSequenceSequence sequenceChoice2 = externalTablesComplexTypeSequence.getExternalTablesComplexTypeSequenceSequence();
		// Parameter nodes and node parameters come from one optional config group, so both are
		// null or both are built; the node parameters table needs the nodes and parameters tables
		// created just before.
		parameterNodesTable = sequenceChoice2 == null ? null :
				new ParameterNodesTable(dataSource, sequenceChoice2.getParameterNodesTable(), configFile);
		parameterNodeParametersTable = sequenceChoice2 == null ? null :
				new ParameterNodeParametersTable(dataSource, parameterNodesTable, parametersTable, sequenceChoice2.getParameterNodeParametersTable(), configFile);
		locationsTable = new LocationsTable(dataSource, externalTablesComplexTypeSequence.getLocationsTable(), configFile);
		final ExternalTablesComplexTypeSequenceSequence2 sequenceChoice3 = externalTablesComplexTypeSequence.getExternalTablesComplexTypeSequenceSequence2();
		// Qualifiers and qualifier sets likewise form one optional group; qualifier sets receive
		// the qualifiers table.
		qualifiersTable = sequenceChoice3 == null ? null : new QualifiersTable(dataSource, sequenceChoice3.getQualifiersTable(), configFile);
		qualifierSetsTable = sequenceChoice3 == null ? null : new QualifierSetsTable(qualifiersTable, dataSource, sequenceChoice3.getQualifierSetsTable(), configFile);
		// Each of these four tables is null when its config element is missing.
		moduleInstancesTable = externalTablesComplexTypeSequence.getModuleInstancesTable() ==null ? null : new ModuleInstancesTable(dataSource, externalTablesComplexTypeSequence.getModuleInstancesTable(), configFile);
		timeStepsTable = externalTablesComplexTypeSequence.getTimeStepsTable() ==null ? null : new TimeStepsTable(dataSource, externalTablesComplexTypeSequence.getTimeStepsTable(), configFile);
		aggregationPeriodsTable = externalTablesComplexTypeSequence.getAggregationPeriodsTable() ==null ? null : new AggregationPeriodsTable(dataSource, externalTablesComplexTypeSequence.getAggregationPeriodsTable(), configFile);
		usersTable = externalTablesComplexTypeSequence.getUsersTableTable() ==null ? null : new UsersTable(dataSource, externalTablesComplexTypeSequence.getUsersTableTable(), configFile);
		// Built after every table it references; the optional ones (qualifier sets, module
		// instances, time steps, aggregation periods) may be passed as null.
		timeSeriesKeysTable = new TimeSeriesKeysTable(parametersTable, locationsTable, qualifierSetsTable, moduleInstancesTable, timeStepsTable, aggregationPeriodsTable, dataSource, externalTablesComplexTypeSequence.getTimeSeriesKeysTable(), configFile);
		timeSeriesValuesAndFlagsTable = new TimeSeriesValuesAndFlagsTable(dataSource, timeSeriesKeysTable, externalTablesComplexTypeSequence.getTimeSeriesValuesAndFlagsTable(), configFile);
		timeSeriesCommentsTable = externalTablesComplexTypeSequence.getTimeSeriesCommentsTable()==null ? null : new TimeSeriesCommentsTable(dataSource, timeSeriesKeysTable, externalTablesComplexTypeSequence.getTimeSeriesCommentsTable(), configFile);
		// usersTable may be null here when no users table is configured.
		timeSeriesManualEditsTable = externalTablesComplexTypeSequence.getTimeSeriesManualEditsHistoryTable()==null ? null : new TimeSeriesManualEditsTable(usersTable, dataSource, timeSeriesKeysTable, externalTablesComplexTypeSequence.getTimeSeriesManualEditsHistoryTable(), configFile);
		samplesTable = externalTablesComplexTypeSequence.getSamplesTable() ==null ? null : new SamplesTable(dataSource, externalTablesComplexTypeSequence.getSamplesTable(), configFile, locationsTable);
		final ExternalTablesComplexTypeSequenceSequence3 sequenceChoice4 = externalTablesComplexTypeSequence.getExternalTablesComplexTypeSequenceSequence3();
		// Filters and filter time series keys form the last optional group; the latter references
		// both filters and time series keys.
		filtersTable = sequenceChoice4==null ? null : new FiltersTable(dataSource, sequenceChoice4.getFiltersTable(), configFile);
		filterTimeSeriesKeysTable = sequenceChoice4==null ? null : new FilterTimeSeriesKeysTable(dataSource, filtersTable, timeSeriesKeysTable, sequenceChoice4.getFilterTimeSeriesKeysTable(), configFile);
		} catch (Exception e) {
			dataSource.close();
			throw e;
		}

		// Started only after every final field is assigned, so the runnable sees all tables.
		checkKeysAndIndicesThread = ThreadUtils.newThread(this::checkKeysAndIndicesRunnable, "_runs_checkKeysAndIndices");
		checkKeysAndIndicesThread.start();
	}

	public ExtendedDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Also true when mirroring is limited to listed synch levels; use isFullMirror to tell the two
	 * apart.
	 */
	public boolean isMirror() {
		return mirror;
	}

	/**
	 * True only for unrestricted mirroring: a level list gives false even though mirror is true.
	 */
	public boolean isFullMirror() {
		if (mirrorSynchLevels != null) return false;
		return mirror;
	}

	public @Nullable
	ParameterGroupsTable getParameterGroupsTable() {
		return parameterGroupsTable;
	}

	public @Nullable
	ParametersTable getParametersTable() {
		return parametersTable;
	}

	public @Nullable ParameterNodesTable getParameterNodesTable() {
		return parameterNodesTable;
	}

	public @Nullable ParameterNodeParametersTable getParameterNodeParametersTable() {
		return parameterNodeParametersTable;
	}

	public @Nullable
	LocationsTable getLocationsTable() {
		return locationsTable;
	}

	public @Nullable
	QualifiersTable getQualifiersTable() {
		return qualifiersTable;
	}

	public @Nullable ModuleInstancesTable getModuleInstancesTable() {
		return moduleInstancesTable;
	}

	public @Nullable
	UsersTable getUsersTable() {
		return usersTable;
	}

	public @Nullable
	TimeSeriesKeysTable getTimeSeriesKeysTable() {
		return timeSeriesKeysTable;
	}

	public @Nullable
	TimeSeriesValuesAndFlagsTable getTimeSeriesValuesAndFlagsTable() {
		return timeSeriesValuesAndFlagsTable;
	}

	public @Nullable
	TimeSeriesCommentsTable getTimeSeriesCommentsTable() {
		return timeSeriesCommentsTable;
	}

	public @Nullable
	TimeSeriesManualEditsTable getTimeSeriesManualEditsTable() {
		return timeSeriesManualEditsTable;
	}

	public @Nullable
	SamplesTable getSamplesTable() {
		return samplesTable;
	}

	public @Nullable FilterTimeSeriesKeysTable getFilterTimeSeriesKeysTable() {
		return filterTimeSeriesKeysTable;
	}



	/**
	 * Not mirroring gives false; unrestricted mirroring gives true for any level; otherwise
	 * membership decides, e.g. levels {0, 2} give true for 2 and false for 1.
	 */
	public boolean isSynchLevelMirrored(int synchLevel) {
		if (!mirror) return false;
		if  (mirrorSynchLevels == null)  return true;
		return mirrorSynchLevels.contains(synchLevel);
	}

	/**
	 * Unlike isSynchLevelMirrored this ignores the mirror flag: a real non-mirror instance, or one
	 * from disableMirror, reports every level as written, and only NONE returns false outright.
	 */
	public boolean isSynchLevelWritten(int synchLevel) {
		if (isNone()) return false;
		if (mirrorSynchLevels == null) return true;
		return mirrorSynchLevels.contains(synchLevel);
	}

	/**
	 * True exactly when the config listed synch levels.
	 */
	public boolean hasMirrorSyncLevels()
	{
		return mirrorSynchLevels != null;
	}

	/**
	 * Re-reads only the tables listed here; parameter groups, parameters, locations and time
	 * series keys are called without null checks because the public constructor always builds
	 * them.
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
	 * Counts only and deletes nothing. Returns 0 without touching the database when there is no
	 * time series keys table, as for NONE; otherwise the ids of locations, parameters and module
	 * instances no longer in the region config select the orphan keys.
	 */
	public int findOrphanTimeSeries(final RegionConfig regionConfig, final Set<String> nonSelectedFewsExternalHistoricalOnlyModulIds, final Set<String> exceptFewsExternalHistorical, final Set<String> exceptFewsExternalHistoricalOnly) throws Exception {
		if (timeSeriesKeysTable == null) return 0;
		log.info("Start search deleted time series");
		final IntSet deletedLocations = locationsTable.getDeleted(regionConfig.getLocations());
		final IntSet deletedParameters = parametersTable.getDeleted(regionConfig.getParameters());
		// Without a module instances table an empty set is used, so no time series becomes
		// orphaned through a module instance.
		final IntSet moduleInstanceIds = moduleInstancesTable == null ? new IntSet() : moduleInstancesTable.getDeleted(regionConfig.getModuleInstanceDescriptors());
		final IntSet orphanTimeSeriesKeys = timeSeriesKeysTable.getOrphans(deletedLocations, deletedParameters, moduleInstanceIds, nonSelectedFewsExternalHistoricalOnlyModulIds, exceptFewsExternalHistorical, exceptFewsExternalHistoricalOnly);
		log.info("Finish search deleted time series");
		return orphanTimeSeriesKeys.size();
	}

	/**
	 * Deletes rows that reference an id before the id itself: per orphan key its values, comments,
	 * edits and filter links, then the key; then samples before locations, node links before
	 * parameters and nodes, and finally module instances; afterwards refreshes the cached tables.
	 */
	public void cascadeDeleteOrphans(final RegionConfig regionConfig) throws Exception {
		log.info("Start delete orphan config and time series from external tables");
		final IntSet deletedLocations = locationsTable.getDeleted(regionConfig.getLocations());
		final IntSet deletedParameters = parametersTable.getDeleted(regionConfig.getParameters());
		final IntSet moduleInstanceIds = moduleInstancesTable == null ? new IntSet() : moduleInstancesTable.getDeleted(regionConfig.getModuleInstanceDescriptors());

		// Returns before deleting anything, including removed parameter groups or nodes, when no
		// location, parameter or module instance is gone.
		if (deletedLocations.isEmpty() && deletedParameters.isEmpty() && moduleInstanceIds.isEmpty()) {
			log.info("No orphan config found in external tables");
			return;
		}
		if (timeSeriesKeysTable!=null) {
			// The three module id sets are passed as null here, whereas findOrphanTimeSeries
			// forwards them, so the set deleted can differ from the count it reports.
			for (int timeSeriesKey : timeSeriesKeysTable.getOrphans(deletedLocations, deletedParameters, moduleInstanceIds, null, null, null).toArray()) {
				if (timeSeriesValuesAndFlagsTable!=null) timeSeriesValuesAndFlagsTable.deleteSeries(timeSeriesKey);
				if (timeSeriesCommentsTable!=null) timeSeriesCommentsTable.deleteSeries(timeSeriesKey);
				if (timeSeriesManualEditsTable!=null) timeSeriesManualEditsTable.deleteSeries(timeSeriesKey);
				if (filterTimeSeriesKeysTable!=null) filterTimeSeriesKeysTable.deleteSeries(timeSeriesKey);
				timeSeriesKeysTable.delete(timeSeriesKey);
			}
		}

		for (int id : deletedLocations.toArray()) {
			if (samplesTable!=null) samplesTable.deleteLocation(id);
			locationsTable.delete(id);
		}
		for (int id : deletedParameters.toArray()) {
			if (parameterNodeParametersTable!=null) parameterNodeParametersTable.deleteParameter(id);
			parametersTable.delete(id);
		}
		if (parameterGroupsTable !=null) {
			// Groups and nodes are only computed after the parameters have been deleted, so
			// parameter rows pointing at them are already gone.
			for (int id : parameterGroupsTable.getDeleted(regionConfig.getParameters().getGroups()).toArray()) {
				parameterGroupsTable.delete(id);
			}
		}
		if (parameterNodesTable!=null) {
			for (int id : parameterNodesTable.getDeleted(regionConfig.getParameters().getNodes()).toArray()) {
				if (parameterNodeParametersTable!=null) parameterNodeParametersTable.deleteNode(id);
				parameterNodesTable.delete(id);
			}
		}
		if (moduleInstancesTable!=null) {
			for (int id : moduleInstanceIds.toArray()) {
				moduleInstancesTable.delete(id);
			}
		}
		// Reloads the cached tables, then reads all time series keys again, so caches no longer
		// hold deleted ids.
		refresh();
		if (timeSeriesKeysTable!=null) timeSeriesKeysTable.readAll();
		log.info("Finished delete orphan config and time series from external tables");
	}

	/**
	 * Writes the region config into the tables in reference order: locations, then parameter
	 * groups before parameters, nodes before node parameters, and filters before filter time
	 * series keys; node parameters and filter keys are replaced as a whole, the others added or
	 * updated.
	 */
	public void updateConfig(final RegionConfig regionConfig, TimeSeriesView timeSeriesView,  TimeSeriesGroups timeSeriesGroups) throws Exception {
		log.info("Start updating config in external tables");
		// The attribute definitions are passed to locations, parameters and node parameters.
		final AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
		locationsTable.addOrUpdateAll(regionConfig.getLocations(), attributeDefs);
		parameterGroupsTable.addOrUpdateAll(regionConfig.getParameters().getGroups());
		parametersTable.addOrUpdateAll(regionConfig.getParameters(), attributeDefs);
		if (parameterNodesTable !=null) parameterNodesTable.addOrUpdateAll(regionConfig.getParameters().getNodes());
		if (parameterNodeParametersTable !=null) parameterNodeParametersTable.replaceAll(regionConfig.getParameters().getNodes(), attributeDefs);
		if (qualifiersTable!=null) qualifiersTable.addOrUpdateAll(regionConfig.getQualifiers());
		if (moduleInstancesTable !=null) moduleInstancesTable.addOrUpdateAll(regionConfig.getModuleInstanceDescriptors());
		// Only the external historical scalar or sample filters are written.
		final Filters externalHistoricalFilters = regionConfig.getFilters().getExternalHistoricalScalarOrSampleFilters();
		if (filtersTable !=null) filtersTable.addOrUpdateAll(externalHistoricalFilters);
		if (filterTimeSeriesKeysTable !=null) filterTimeSeriesKeysTable.replaceAll(externalHistoricalFilters, timeSeriesView, timeSeriesGroups);
		// QualifierSetsTable and TimeSeriesKeysTable are not updated here
		log.info("Finished updating config in external tables");

	}

	/**
	 * Returns a new instance sharing every table, the data source and the thread, with mirror
	 * false and no level list; isSynchLevelMirrored is then false and isSynchLevelWritten true for
	 * every level. Closing either instance closes the shared data source and stops the shared
	 * thread.
	 */
	public ExternalTables disableMirror()
	{
		return new ExternalTables(
				false,
				null,
				dataSource,
				parameterGroupsTable,
				parametersTable,
				parameterNodesTable,
				parameterNodeParametersTable,
				locationsTable,
				qualifiersTable,
				qualifierSetsTable,
				moduleInstancesTable,
				timeStepsTable,
				aggregationPeriodsTable,
				usersTable,
				timeSeriesKeysTable,
				timeSeriesValuesAndFlagsTable,
				timeSeriesCommentsTable,
				timeSeriesManualEditsTable,
				samplesTable,
				filtersTable,
				filterTimeSeriesKeysTable,
				checkKeysAndIndicesThread
		);
	}

	/**
	 * No-op for NONE, whose thread and data source are null; otherwise stops the check thread
	 * before closing the connections it may be using.
	 */
	public void close() {
		if (this == NONE) return;
		ThreadUtils.stop(checkKeysAndIndicesThread);
		dataSource.close();
	}

	@Override
	public String toString() {
		// Describes a real instance by its data source.
		if (this == NONE) return "none";
		return dataSource.toString();
	}

	/**
	 * Identity test against the sentinel, so a disableMirror copy of a real instance is never
	 * none.
	 */
	public boolean isNone() {
		return this == NONE;
	}
}
