/*
 * Provides database-backed configuration storage. It builds one ConfigFilesTable for each
 * configuration type, and every table shares one ConfigFileCache and one ConfigRevisionSetsTable.
 * Cold states come from their own table, or from an external directory when one is given. The
 * constructor ends by starting a background thread that runs checkKeysAndIndices on each table in
 * turn. close stops that thread and closes the shared cache. The getters hand out the prebuilt
 * stores, and the revision getters delegate to the revision-set table with its modification-time
 * cache.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.ConfigStorage;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.dirs.ConfigFileDir;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.ThreadUtils;

import org.apache.log4j.Logger;

public class ConfigTablesStorage implements ConfigStorage {
    private static final Logger log = Logger.getLogger(ConfigTablesStorage.class);


    private final ConfigRevisionSetsTable configRevisionSetsTable;
    private final ConfigFilesTable systemConfigFilesTable;
    private final ConfigFilesTable regionConfigFilesTable;
    private final ConfigFilesTable workflowFilesTable;
    private final ConfigFilesTable moduleConfigFilesTable;
    private final ConfigFilesTable moduleParFilesTable;
    private final ConfigFilesTable moduleDataSetFilesTable;
    private final ConfigFilesTable displayConfigFilesTable;
    private final ConfigFilesTable idMapFilesTable;
    private final ConfigFilesTable unitConversionsFilesTable;
    private final ConfigFilesTable flagConversionsFilesTable;
    private final ConfigFilesTable travelTimesFilesTable;
    private final ConfigFilesTable correlationEventSetsFilesTable;
    private final ConfigFilesTable coefficientSetsFilesTable;
    private final ConfigFilesTable reportTemplatesTable;
    private final ConfigFilesTable reportImagesTable;
    private final ConfigFilesTable mapLayerFilesTable;
    private final ConfigFilesTable iconFilesTable;
    private final ConfigFilesTable rootConfigFilesTable;
    private final ConfigFilesTable piServiceConfigFilesTable;
    private final ConfigFilesTable piClientConfigFilesTable;
    private final ConfigFilesStorage coldStatesStorage;

    /**
     * One cache shared by every table and by the cold-state directory store; it must be created
     * before any of them.
     */
    private final ConfigFileCache configFileCache;
    private final ExtendedDataSource dataSource;

    /**
     * Background thread that runs checkKeysAndIndicesRunnable once; close stops it.
     */
    private final Thread checkKeysAndIndicesThread;

    public ConfigTablesStorage(final ExtendedDataSource dataSource, File coldStatesDir,
                               final File configFileDir,
                               final Caches caches,
                               final ListenersFactory listenersFactory) throws Exception {
        // The constructor rejects a null data source at once, before it is dereferenced in the
        // cache setup below.
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        // The second argument is true exactly when the local data source is not embedded. The
        // global row-id regeneration time is read from the same local source.
        configFileCache = new ConfigFileCache(configFileDir, !dataSource.getLocal().isEmbedded(),
                FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal()),
                caches, listenersFactory);
        // getStorage passes this table and configFileCache to every ConfigFilesTable, so both must
        // be assigned before the first getStorage call.
        configRevisionSetsTable = new ConfigRevisionSetsTable(dataSource);

        // Each call names the table, the column holding the file name or id, the data column and
        // the ConfigType. Most types store XML in configXml, while binary content uses a column
        // named blob.
        systemConfigFilesTable = getStorage("SystemConfigurations", "configTypeId", "configXml", ConfigType.SYSTEM);
        regionConfigFilesTable = getStorage("RegionConfigurations", "configTypeId", "configXml", ConfigType.REGION);
        workflowFilesTable = getStorage("WorkflowFiles", "workflowId", "configXml", ConfigType.WORKFLOW);
        moduleConfigFilesTable = getStorage("ModuleInstanceConfigs", "moduleInstanceId", "configXml", ConfigType.MODULE);
        moduleParFilesTable = getStorage("ModuleParameters", "moduleParameterId", "configXml", ConfigType.MODULE_PARAMETER);
        moduleDataSetFilesTable = getStorage("ModuleInstanceDatasets", "moduleInstanceId", "blob", ConfigType.MODULE_DATA_SET);
        displayConfigFilesTable = getStorage("DisplayConfigurations", "configTypeId", "configXml", ConfigType.DISPLAY);
        idMapFilesTable = getStorage("IdMaps", "idMapId", "configXml", ConfigType.ID_MAP);
        unitConversionsFilesTable = getStorage("UnitConversions", "unitConversionId", "configXml", ConfigType.UNIT_CONVERSION);
        flagConversionsFilesTable = getStorage("FlagConversions", "flagConversionId", "configXml", ConfigType.FLAG_CONVERSION);
        travelTimesFilesTable = getStorage("CorrelationTravelTimes", "travelTimesId", "configXml", ConfigType.TRAVEL_TIMES);
        correlationEventSetsFilesTable = getStorage("CorrelationEventSets", "eventSetsId", "configXml", ConfigType.CORRELATION_EVENT_SET);
        coefficientSetsFilesTable = getStorage("CoefficientSets", "coefficientSetsId", "configXml", ConfigType.COEFFICIENT_SET);
        reportTemplatesTable = getStorage("ReportTemplates", "configTypeId", "configXml", ConfigType.REPORT_TEMPLATE);
        reportImagesTable = getStorage("ReportImages", "reportImageId", "blob", ConfigType.REPORT_IMAGE);
        mapLayerFilesTable = getStorage("MapLayers", "mapLayerId", "blob", ConfigType.MAP_LAYER);
        iconFilesTable = getStorage("Icons", "iconId", "blob", ConfigType.ICON);
        rootConfigFilesTable = getStorage("RootConfigFiles", "rootConfigFileId", "blob", ConfigType.ROOT);
        piServiceConfigFilesTable = getStorage("PiServiceConfigurations", "clientId", "configXml", ConfigType.PI_SERVICE);
        piClientConfigFilesTable = getStorage("PiClientConfigurations", "clientId", "configXml", ConfigType.PI_CLIENT);
        // Created after the other tables because it may also go through getStorage.
        coldStatesStorage = getColdStatesStorage(coldStatesDir);
        // The thread starts only after every field is assigned, so the runnable sees each table
        // built. Starting it earlier could let it reach a field that is still null.
        checkKeysAndIndicesThread = new Thread(this::checkKeysAndIndicesRunnable, "_config_checkKeysAndIndices");
        checkKeysAndIndicesThread.start();
    }

    /**
     * With no directory, cold states come from the ColdStates table like other config types. With
     * a directory, the directory store is used instead of the table.
     */
    private ConfigFilesStorage getColdStatesStorage(File coldStatesDir) throws Exception {
        if (coldStatesDir == null) {
            return getStorage("ColdStates", "coldStateId", "blob", ConfigType.COLD_STATE);
        } else {
        	// The count query's fallback is false, so a missing result just skips the warning. The
        	// warning fires only when the table has at least one row that the directory now hides.
        	if (dataSource.parseSingleRow("SELECT COUNT(1) FROM ColdStates", rs -> rs.getInt(1)>0, false)) {
                log.warn("Config.Warn: Cold states in obsolete external dir are overruling cold states in data store\n" + coldStatesDir);
          	}
            return new ConfigFileDir(coldStatesDir, ConfigType.COLD_STATE, configFileCache, null, true);
        }
    }

    /**
     * Shared factory so every table is wired to the same data source, revision-set table and file
     * cache.
     */
    private ConfigFilesTable getStorage(String tableName,
                                        String fileNameColumn,
                                        String dataColumn,
                                        ConfigType configType) throws Exception {
        return new ConfigFilesTable(
                dataSource, tableName, fileNameColumn, dataColumn,
                configType, configRevisionSetsTable, configFileCache);
    }

    @Override
    public ConfigFilesTable getSystemConfigFilesStorage() {
        return systemConfigFilesTable;
    }

    @Override
    public ConfigFilesTable getRegionConfigFilesStorage() {
        return regionConfigFilesTable;
    }

    @Override
    public ConfigFilesTable getWorkflowFilesStorage() {
        return workflowFilesTable;
    }

    @Override
    public ConfigFilesTable getModuleConfigFilesStorage() {
        return moduleConfigFilesTable;
    }

    @Override
    public ConfigFilesTable getModuleParFilesStorage() {
        return moduleParFilesTable;
    }

    @Override
    public ConfigFilesTable getModuleDataSetFilesStorage() {
        return moduleDataSetFilesTable;
    }

    @Override
    public ConfigFilesTable getDisplayConfigFilesStorage() {
        return displayConfigFilesTable;
    }

    @Override
    public ConfigFilesTable getIdMapFilesStorage() {
        return idMapFilesTable;
    }

    @Override
    public ConfigFilesTable getUnitConversionsFilesStorage() {
        return unitConversionsFilesTable;
    }

    @Override
    public ConfigFilesTable getFlagConversionsFilesStorage() {
        return flagConversionsFilesTable;
    }

    @Override
    public ConfigFilesTable getTravelTimesFilesStorage() {
        return travelTimesFilesTable;
    }

    @Override
    public ConfigFilesTable getCorrelationEventSetsFilesStorage() {
        return correlationEventSetsFilesTable;
    }

    @Override
    public ConfigFilesTable getCoefficientSetsDescriptorStorage() {
        return coefficientSetsFilesTable;
    }

    @Override
    public ConfigFilesTable getReportTemplateFilesStorage() {
        return reportTemplatesTable;
    }

    @Override
    public ConfigFilesTable getReportImageFilesStorage() {
        return reportImagesTable;
    }

    @Override
    public ConfigFilesTable getMapLayerFilesStorage() {
        return mapLayerFilesTable;
    }

    @Override
    public ConfigFilesTable getIconFilesStorage() {
        return iconFilesTable;
    }

    @Override
    public ConfigFilesTable getRootConfigFilesStorage() {
        return rootConfigFilesTable;
    }

    @Override
    public ConfigFilesTable getPiServiceConfigFilesStorage() {
        return piServiceConfigFilesTable;
    }

    @Override
    public ConfigFilesTable getPiClientConfigFilesStorage() {
        return piClientConfigFilesTable;
    }

    @Override
    public ConfigFilesStorage getColdStatesStorage() {
        return coldStatesStorage;
    }

    @Override
    public ConfigFileCache getConfigFileCache() {
        return configFileCache;
    }

    @Override
    public boolean isUsedFromDatabase() {
        // Always true, because every store this class returns is backed by database tables.
        return true;
    }

    @Override
    public String getLatestRevisionId() throws Exception {
        // Served from the revision-set table's cache until the ConfigRevisionSets table is
        // modified.
        return configRevisionSetsTable.getLatestRevisionId();
    }

    @Override
    public String getLatestRevisionUser() throws Exception {
        return configRevisionSetsTable.getLatestRevisionUser();
    }

    @Override
    public String getLatestRevisionComment() throws Exception {
        return configRevisionSetsTable.getLatestRevisionComment();
    }

    private void checkKeysAndIndicesRunnable() {
        // Vjdbc and Derby data sources skip the check entirely, and the thread ends at once.
        if (dataSource instanceof VjdbcExtendedDataSource)
            return;
        if (dataSource instanceof DerbyExtendedDataSource)
            return;
        try {
            // Tables are checked one after another in this fixed order.
            systemConfigFilesTable.checkKeysAndIndices();
            regionConfigFilesTable.checkKeysAndIndices();
            workflowFilesTable.checkKeysAndIndices();
            moduleConfigFilesTable.checkKeysAndIndices();
            moduleParFilesTable.checkKeysAndIndices();
            moduleDataSetFilesTable.checkKeysAndIndices();
            displayConfigFilesTable.checkKeysAndIndices();
            idMapFilesTable.checkKeysAndIndices();
            unitConversionsFilesTable.checkKeysAndIndices();
            flagConversionsFilesTable.checkKeysAndIndices();
            travelTimesFilesTable.checkKeysAndIndices();
            correlationEventSetsFilesTable.checkKeysAndIndices();
            coefficientSetsFilesTable.checkKeysAndIndices();
            reportTemplatesTable.checkKeysAndIndices();
            reportImagesTable.checkKeysAndIndices();
            mapLayerFilesTable.checkKeysAndIndices();
            iconFilesTable.checkKeysAndIndices();
            rootConfigFilesTable.checkKeysAndIndices();
            piServiceConfigFilesTable.checkKeysAndIndices();
            piClientConfigFilesTable.checkKeysAndIndices();
            // Cold states are checked only when they live in a table; a directory store has no
            // keys or indices to check.
            if (coldStatesStorage instanceof ConfigFilesTable)
                ((ConfigFilesTable)coldStatesStorage).checkKeysAndIndices();
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
        } catch (Interruption ignore) {
        }
    }

    @Override
    public void close() {
        // The check thread is stopped first, and only then is the shared cache closed.
        ThreadUtils.stop(checkKeysAndIndicesThread);
        configFileCache.close();
    }
}
