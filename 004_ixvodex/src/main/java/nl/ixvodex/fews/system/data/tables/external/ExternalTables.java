/*
 * Wraps the external database tables configured for a region, all read and written through one
 * shared data source, and decides which synch levels are mirrored to them. get() returns the
 * shared NONE instance when nothing is configured; otherwise the public constructor opens the data
 * source, reads the mirror settings, builds the table objects in dependency order and starts a
 * background thread that checks their keys and indices. Callers then push region config with
 * updateConfig and prune stale rows with cascadeDeleteOrphans, which ends by refreshing the cached
 * tables. disableMirror yields a copy that shares every table, the data source and the thread, and
 * close stops the thread and closes the data source.
 */
package nl.ixvodex.fews.system.data.tables.external;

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
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.None;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UrlUserPassword;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * isNone() reports whether an instance is the NONE sentinel, so callers can test that instead of
 * checking each table getter for null.
 */
public class ExternalTables implements None {
    private static final Logger log = LogManager.getLogger();

    /**
     * Sentinel with every field null; close and toString special-case it by identity, isMirror
     * returns false and isSynchLevelWritten returns false for every level.
     */
    public static final ExternalTables NONE = new ExternalTables();

    /**
     * True for a full mirror or a level-restricted mirror; false when no mirror choice is
     * configured, when the config sets it false, or after disableMirror.
     */
    private final boolean mirror;
    /**
     * Null means no restriction by synch level; when set, only the listed levels count as mirrored
     * or written, and mirror is then true.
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
     * Started at the end of the public constructor; copies made by disableMirror hold the same
     * thread, so close on either one stops it.
     */
    private final Thread checkKeysAndIndicesThread;

    /**
     * Returns NONE when there is no client config or it has no external tables element; otherwise
     * builds a connected instance, so isReadWrite also sets the connection pool size (1 or 2).
     */
    public static ExternalTables get(ClientConfigComplexType clientConfig, ConfigFile configFile, String regionHome, boolean isReadWrite) throws Exception {
        if (clientConfig == null) return ExternalTables.NONE;
        if (clientConfig.getExternalTables() == null) return ExternalTables.NONE;

        return new ExternalTables(clientConfig.getExternalTables(), regionHome, configFile, isReadWrite);

    }

    /**
     * Used only to build NONE, so none of its fields are ever dereferenced through this path.
     */
    private ExternalTables() {
        dataSource = null;
        mirror = false;
        mirrorSynchLevels = null;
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
        usersTable=null;
        timeSeriesKeysTable = null;
        timeSeriesValuesAndFlagsTable = null;
        timeSeriesCommentsTable = null;
        timeSeriesManualEditsTable = null;
        samplesTable =null;
        filtersTable =null;
        filterTimeSeriesKeysTable =null;
        checkKeysAndIndicesThread = null;
    }

    /**
     * Field-by-field copy used by disableMirror; it opens no new data source and starts no new
     * thread.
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
            Thread checkKeysAndIndicesThread) {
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
        this.usersTable=usersTable;
        this.timeSeriesKeysTable = timeSeriesKeysTable;
        this.timeSeriesValuesAndFlagsTable = timeSeriesValuesAndFlagsTable;
        this.timeSeriesCommentsTable = timeSeriesCommentsTable;
        this.timeSeriesManualEditsTable = timeSeriesManualEditsTable;
        this.samplesTable =samplesTable;
        this.filtersTable =filtersTable;
        this.filterTimeSeriesKeysTable =filterTimeSeriesKeysTable;
        this.checkKeysAndIndicesThread = checkKeysAndIndicesThread;
    }

    /**
     * Body of the background thread: present tables are checked in a fixed order, and the first
     * SQLException is logged and skips every table after it in the list.
     */
    private void checkKeysAndIndicesRunnable() {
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
            if (samplesTable !=null) samplesTable.checkKeysAndIndices();
            if (filtersTable !=null) filtersTable.checkKeysAndIndices();
            if (filterTimeSeriesKeysTable !=null) filterTimeSeriesKeysTable.checkKeysAndIndices();
        } catch (SQLException e) {
            log.error(e);
        }
    }

    /**
     * Reads the external tables config, opens the data source and builds each table; a missing
     * database choice is reported as a config error thrown from configFile.error.
     */
    public ExternalTables(ExternalTablesComplexType type, String regionHome, ConfigFile configFile,boolean isReadWrite) throws Exception {
        Arguments.require.notNull(type);
        DatabaseChoice databaseChoice = type.getDatabaseChoice();
        if (databaseChoice == null) throw configFile.error("no external data source configured");
        // One connection for read-only use, two when read-write access is requested.
        int maxConnections=1;
        if (isReadWrite) maxConnections=2;

        UrlUserPassword databaseUrlUserPassword = DataSourceCastorUtils.getDatabaseUrlUserPassword(databaseChoice, "Open database", configFile);
        dataSource = DataSourceCastorUtils.createDataSource(regionHome, maxConnections,isReadWrite, false, null, new EmbeddedDatabaseServerTime(), false, (c, v) -> v, null, configFile, databaseUrlUserPassword, false);
        ExternalTablesComplexTypeSequence extTabType = type.getExternalTablesComplexTypeSequence();
        ExternalTablesComplexTypeChoice choiceType = type.getExternalTablesComplexTypeChoice();
        // Three cases: no choice gives no mirror; a plain mirror flag gives a full mirror when
        // true; otherwise the listed synch levels are mirrored. Example: levels 1 and 3 give
        // isSynchLevelMirrored(3) true and isSynchLevelMirrored(2) false.
        if (choiceType != null) {
            if (choiceType.hasMirror()) {
                this.mirror = choiceType.getMirror();
                this.mirrorSynchLevels = null;
            } else {
                this.mirror = true;
                // Sized from the level count; duplicate levels in the config collapse if IntSet
                // behaves as a set.
                this.mirrorSynchLevels = new IntSet(choiceType.getMirrorSynchLevelCount());
                for (int i = 0, n = choiceType.getMirrorSynchLevelCount(); i < n; i++)
                    this.mirrorSynchLevels.add(choiceType.getMirrorSynchLevel(i));
            }
        } else {
            this.mirror = false;
            this.mirrorSynchLevels = null;
        }

        // Order matters here: each table is constructed after the tables it is given, so parameter
        // groups come before parameters, and both come before the node and time-series key tables.
        parameterGroupsTable = new ParameterGroupsTable(dataSource, extTabType.getParameterGroupsTable(),configFile);
        parametersTable = new ParametersTable(parameterGroupsTable, dataSource, extTabType.getParametersTable(),configFile);
        ExternalTablesComplexTypeSequenceSequence extTabTypeIdPart =
                extTabType.getExternalTablesComplexTypeSequenceSequence();
        // The parameter node section is optional as a whole, so both node tables are null together
        // or both built; the link table also needs parametersTable.
        parameterNodesTable = extTabTypeIdPart == null ? null : new ParameterNodesTable(dataSource, extTabTypeIdPart.getParameterNodesTable(),configFile);
        parameterNodeParametersTable = extTabTypeIdPart == null ? null : new ParameterNodeParametersTable(dataSource, parameterNodesTable, parametersTable, extTabTypeIdPart.getParameterNodeParametersTable(),configFile);
        locationsTable = new LocationsTable(dataSource, extTabType.getLocationsTable(),configFile);

        ExternalTablesComplexTypeSequenceSequence2 locationSetPart = extTabType.getExternalTablesComplexTypeSequenceSequence2();
        // Qualifiers and qualifier sets come from one optional section; qualifierSetsTable
        // receives qualifiersTable, so it is built second.
        qualifiersTable = locationSetPart == null ? null : new QualifiersTable(dataSource, locationSetPart.getQualifiersTable(),configFile);
        qualifierSetsTable = locationSetPart == null ? null : new QualifierSetsTable(qualifiersTable, dataSource, locationSetPart.getQualifierSetsTable(),configFile);
        // These tables are optional one by one, so each is null when its element is absent from
        // the config.
        moduleInstancesTable = extTabType.getModuleInstancesTable() == null ? null : new ModuleInstancesTable(dataSource, extTabType.getModuleInstancesTable(),configFile);
        timeStepsTable = extTabType.getTimeStepsTable() == null ? null : new TimeStepsTable(dataSource, extTabType.getTimeStepsTable(),configFile);
        aggregationPeriodsTable =  extTabType.getAggregationPeriodsTable() == null ? null : new AggregationPeriodsTable(dataSource, extTabType.getAggregationPeriodsTable(),configFile);
        usersTable =  extTabType.getUsersTableTable()== null ? null :  new UsersTable(dataSource, extTabType.getUsersTableTable(),configFile);
        // Always built in this constructor, but it is handed qualifier set, module instance, time
        // step and aggregation period tables that may each be null.
        timeSeriesKeysTable = new TimeSeriesKeysTable(parametersTable, locationsTable, qualifierSetsTable, moduleInstancesTable, timeStepsTable, aggregationPeriodsTable, dataSource, extTabType.getTimeSeriesKeysTable(),configFile);
        timeSeriesValuesAndFlagsTable = new TimeSeriesValuesAndFlagsTable(dataSource, timeSeriesKeysTable, extTabType.getTimeSeriesValuesAndFlagsTable(),configFile);
        timeSeriesCommentsTable = extTabType.getTimeSeriesCommentsTable() == null ? null : new TimeSeriesCommentsTable(dataSource, timeSeriesKeysTable, extTabType.getTimeSeriesCommentsTable(),configFile);
        // The manual edits table is passed usersTable, which is null when no users table is
        // configured.
        timeSeriesManualEditsTable = extTabType.getTimeSeriesManualEditsHistoryTable() == null ? null : new TimeSeriesManualEditsTable(usersTable,dataSource, timeSeriesKeysTable,extTabType.getTimeSeriesManualEditsHistoryTable() ,configFile);
        samplesTable =extTabType.getSamplesTable() == null ? null : new SamplesTable(dataSource, extTabType.getSamplesTable(),configFile, locationsTable);
        ExternalTablesComplexTypeSequenceSequence3 filterPart = extTabType.getExternalTablesComplexTypeSequenceSequence3();
        filtersTable =filterPart == null ?  null : new FiltersTable(dataSource, filterPart.getFiltersTable(),configFile);
        // Filters and their key links share one optional section; the link table needs both
        // filtersTable and timeSeriesKeysTable, so it is built after them.
        filterTimeSeriesKeysTable =filterPart == null ?  null : new FilterTimeSeriesKeysTable(dataSource, filtersTable,timeSeriesKeysTable, filterPart.getFilterTimeSeriesKeysTable(),configFile);
        // Started only after every field is assigned; Thread.start makes these writes visible to
        // the new thread, which reads the fields in checkKeysAndIndicesRunnable.
        checkKeysAndIndicesThread = ThreadUtils.newThread(this::checkKeysAndIndicesRunnable, "_runs_checkKeysAndIndices");
        checkKeysAndIndicesThread.start();
    }

    public ExtendedDataSource getDataSource() {
        return dataSource;
    }

    public boolean isMirror() {
        return mirror;
    }

    /**
     * True only when mirroring is on with no level list; a level-restricted mirror returns false
     * even though isMirror is true.
     */
    public boolean isFullMirror() {
        if (mirrorSynchLevels != null) return false;
        return mirror;
    }

    public ParameterGroupsTable getParameterGroupsTable() {
        return parameterGroupsTable;
    }

    public ParametersTable getParametersTable() {
        return parametersTable;
    }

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
     * Requires mirroring first; then a null list means every level is mirrored. Example: mirror
     * off gives false for any level; levels {2} gives true only for 2.
     */
    public boolean isSynchLevelMirrored(int synchLevel) {
        if (!mirror) return false;
        if (mirrorSynchLevels == null) return true;
        return mirrorSynchLevels.contains(synchLevel);
    }

    /**
     * Unlike isSynchLevelMirrored, this ignores the mirror flag: any connected instance with no
     * level list writes every level, including one built without a mirror choice or returned by
     * disableMirror.
     */
    public boolean isSynchLevelWritten(int synchLevel) {
        if (isNone()) return false;
        if (mirrorSynchLevels == null) return true;
        return mirrorSynchLevels.contains(synchLevel);
    }

    public boolean hasMirrorSyncLevels() {
        return mirrorSynchLevels != null;
    }

    /**
     * Reloads parameter groups, parameters, locations and time-series keys unconditionally, and
     * qualifiers, qualifier sets, time steps, aggregation periods and users only when configured.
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
     * Counts time-series keys that would become orphans without deleting anything; NONE returns 0.
     * Besides the ids gone from the region config, it also passes the caller's removed id sets,
     * and an empty set stands in for module instances when that table is absent.
     */
    public int findOrphanTimeSeries(RegionConfig regionConfig, Set<String> removedLocationIds, Set<String> removedParameterIds, Set<String> removeModuleInstanceIds) throws Exception {
        if (timeSeriesKeysTable == null) return 0;
        log.info("Start search deleted time series");
        IntSet deletedLocatinoIds = locationsTable.getDeleted(regionConfig.getLocations());
        IntSet deletedParameterIds = parametersTable.getDeleted(regionConfig.getParameters());
        IntSet deletedModuleInstanceIds = moduleInstancesTable == null ? new IntSet() : moduleInstancesTable.getDeleted(regionConfig.getModuleInstanceDescriptors());
        IntSet orphanKeyIds = timeSeriesKeysTable.getOrphans(deletedLocatinoIds, deletedParameterIds, deletedModuleInstanceIds, removedLocationIds, removedParameterIds, removeModuleInstanceIds);
        log.info("Finish search deleted time series");
        return orphanKeyIds.size();

    }
    /**
     * Deletes rows whose location, parameter or module instance is no longer in the region config,
     * removing dependent rows before the rows they point to. If none of the three id sets has
     * entries it returns early, so parameter groups and nodes are then not pruned either.
     */
    public void cascadeDeleteOrphans(RegionConfig regionConfig) throws Exception {
        log.info("Start delete orphan config and time series from external tables");
        IntSet deletedLocatinoIds = locationsTable.getDeleted(regionConfig.getLocations());
        IntSet deletedParameterIds = parametersTable.getDeleted(regionConfig.getParameters());
        IntSet deletedModuleInstanceIds = moduleInstancesTable == null ? new IntSet() : moduleInstancesTable.getDeleted(regionConfig.getModuleInstanceDescriptors());
        if (deletedLocatinoIds.isEmpty() && deletedParameterIds.isEmpty() && deletedModuleInstanceIds.isEmpty()) {
            log.info("No orphan config found in external tables");
            return;
        }
        if (timeSeriesKeysTable != null) {
            IntSet keyIds = timeSeriesKeysTable.getOrphans(deletedLocatinoIds, deletedParameterIds, deletedModuleInstanceIds, null, null, null);
            // The orphan set is copied to an array before the loop, so deleting rows cannot change
            // what is iterated.
            int[] orphanTimeSeriesKeyIds = keyIds.toArray();
            // For each orphan key, values, comments, manual edits and filter links are deleted
            // first, and the key row last, so no dependent row is left pointing at a deleted key.
            for (int keyId : orphanTimeSeriesKeyIds) {
                if ( timeSeriesValuesAndFlagsTable != null)
                    timeSeriesValuesAndFlagsTable.deleteSeries(keyId);
                if (timeSeriesCommentsTable != null) timeSeriesCommentsTable.deleteSeries(keyId);
                if ( timeSeriesManualEditsTable!= null)
                    timeSeriesManualEditsTable.deleteSeries(keyId);
                if ( filterTimeSeriesKeysTable!= null)
                    filterTimeSeriesKeysTable.deleteSeries(keyId);
                timeSeriesKeysTable.delete(keyId);

            }
        }
        int[] removedLocationIds = deletedLocatinoIds.toArray();
        // Samples for a location are removed before the location row itself.
        for (int id : removedLocationIds) {
            if (samplesTable != null) {
                samplesTable.deleteLocation(id);
            }
            locationsTable.delete(id);
        }
        int[] removedParameterIds = deletedParameterIds.toArray();
        // Parameter-to-node links are removed before the parameter row.
        for (int id : removedParameterIds) {
            if ( parameterNodeParametersTable!= null) parameterNodeParametersTable.deleteParameter(id);
            parametersTable.delete(id);
        }
        // Groups are pruned after the parameters, so parameters that referred to a removed group
        // are already gone.
        if (parameterGroupsTable != null) {
            IntSet removedGroupIds = parameterGroupsTable.getDeleted(regionConfig.getParameters().getGroups());
            for (int id : removedGroupIds.toArray()) {
                parameterGroupsTable.delete(id);
            }
        }
        if (parameterNodesTable != null) {
            IntSet removedNodeIds = parameterNodesTable.getDeleted(regionConfig.getParameters().getNodes());
            // Node links are removed before each node row, as with parameters above.
            for (int id : removedNodeIds.toArray()) {
                if (parameterNodeParametersTable != null) parameterNodeParametersTable.deleteNode(id);
                parameterNodesTable.delete(id);
            }
        }
        if (moduleInstancesTable != null) {
            int[] removedInstanceIds = deletedModuleInstanceIds.toArray();
            for (int id : removedInstanceIds) {
                moduleInstancesTable.delete(id);
            }
        }
       // Reloads the cached tables after the deletes, and then the full key table, so later
       // lookups do not see removed ids.
       refresh();
        if (timeSeriesKeysTable != null) timeSeriesKeysTable.readAll();
        log.info("Finished delete orphan config and time series from external tables");
    }

    /**
     * Pushes region config into the tables: referenced tables are filled before the tables that
     * refer to them (groups before parameters, nodes before node links, filters before filter-key
     * links). Link tables use replaceAll while the others use addOrUpdateAll.
     */
    public void updateConfig(RegionConfig regionConfig, TimeSeriesView timeSeriesView, TimeSeriesGroups timeSeriesGroups) throws Exception {
        log.info("Start updating config in external tables");

        AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
        locationsTable.addOrUpdateAll(regionConfig.getLocations(), attributeDefs);
        parameterGroupsTable.addOrUpdateAll(regionConfig.getParameters().getGroups());
        parametersTable.addOrUpdateAll(regionConfig.getParameters(), attributeDefs);
        if (parameterNodesTable != null) parameterNodesTable.addOrUpdateAll(regionConfig.getParameters().getNodes());
        if (parameterNodeParametersTable != null) parameterNodeParametersTable.replaceAll(regionConfig.getParameters().getNodes(), attributeDefs);
        if (qualifiersTable != null) qualifiersTable.addOrUpdateAll(regionConfig.getQualifiers());
        if (moduleInstancesTable != null) moduleInstancesTable.addOrUpdateAll(regionConfig.getModuleInstanceDescriptors());
        // Only the external historical scalar or sample filters are written, and the same set
        // feeds both the filters table and the filter-key links.
        Filters filters = regionConfig.getFilters().getExternalHistoricalScalarOrSampleFilters();
        if (filtersTable != null) filtersTable.addOrUpdateAll(filters);
        if (filterTimeSeriesKeysTable != null) filterTimeSeriesKeysTable.replaceAll(filters, timeSeriesView,timeSeriesGroups);
        log.info("Finished updating config in external tables");

    }

    /**
     * Returns a new instance with mirroring off and no level list, so isMirror and
     * isSynchLevelMirrored become false while isSynchLevelWritten becomes true for every level.
     * The data source and thread are shared, so closing either instance affects both.
     */
    public ExternalTables disableMirror() {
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
     * A no-op for NONE; otherwise the checking thread is stopped before the data source it reads
     * from is closed.
     */
    public void close() {
        if (this == NONE) return;
        ThreadUtils.stop(checkKeysAndIndicesThread);
        dataSource.close();
    }

    /**
     * NONE prints as "none"; other instances describe themselves through the data source.
     */
    public String toString() {
        if (this == NONE) return "none";
        return dataSource.toString();
    }

    /**
     * Identity check, so only the NONE instance itself returns true, not a copy made from it.
     */
    public boolean isNone() {
        return this == NONE;
    }
}
