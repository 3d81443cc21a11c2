/*
 * Builds one ConfigFilesStorage per kind of configuration, each backed by a database table through
 * ConfigFilesTable, and returns them through getters so callers reach every kind from one
 * ConfigStorage. All the tables share one data source and one ConfigFileUnmarshaller; the
 * unmarshaller is created first, passed into each storage, and closed by close(). Cold states come
 * from a directory instead of a table when a cold-state directory is given. If building any table
 * throws, the constructor closes the unmarshaller before rethrowing.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ConfigFileUnmarshaller;
import nl.ixvodex.fews.system.data.config.ConfigStorage;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.fews.system.data.dirs.ConfigFileDir;
import nl.ixvodex.util.sql.ExtendedDataSource;

/**
 * Every storage sits in a final field that is set once in the constructor, so each getter returns
 * the same instance for the whole life of this object.
 */
public class ConfigTablesStorage implements ConfigStorage {
    private final ConfigFilesStorage systemConfigFilesStorage;
    private final ConfigFilesStorage regionConfigFilesStorage;
    private final ConfigFilesStorage workflowFilesStorage;
    private final ConfigFilesStorage moduleConfigFilesStorage;
    private final ConfigFilesStorage moduleParFilesStorage;
    private final ConfigFilesStorage moduleDataSetFilesStorage;
    private final ConfigFilesStorage displayConfigFilesStorage;
    private final ConfigFilesStorage idMapFilesStorage;
    private final ConfigFilesStorage unitConversionsFilesStorage;
    private final ConfigFilesStorage flagConversionsFilesStorage;
    private final ConfigFilesStorage travelTimesFilesStorage;
    private final ConfigFilesStorage correlationEventSetsFilesStorage;
    private final ConfigFilesStorage coefficientSetsFilesStorage;
    private final ConfigFilesStorage reportTemplatesStorage;
    private final ConfigFilesStorage reportImagesStorage;
    private final ConfigFilesStorage mapLayerFilesStorage;
    private final ConfigFilesStorage iconFilesStorage;
    private final ConfigFilesStorage rootConfigFilesStorage;
    private final ConfigFilesStorage piServiceConfigFilesStorage;
    private final ConfigFilesStorage piClientConfigFilesStorage;
    /**
     * Either the ColdStates table or a ConfigFileDir, depending on whether the constructor got a
     * cold-state directory; callers only see the ConfigFilesStorage interface.
     */
    private final ConfigFilesStorage coldStatesStorage;

    /**
     * Shared by every storage built here; it lives until close() is called on this object.
     */
    private final ConfigFileUnmarshaller configFileUnmarshaller;

    private final ExtendedDataSource dataSource;

    /**
     * A null dataSource is rejected before anything is created; a null coldStateDir selects the
     * ColdStates table, and cacheDir is handed to the unmarshaller as given.
     */
    public ConfigTablesStorage(ExtendedDataSource dataSource, File coldStateDir, File cacheDir) throws DataStoreException {
        if (dataSource == null) {
            throw new IllegalArgumentException("connection == null");
        }

        this.dataSource = dataSource;

        // Created before the try block so that every getStorage call can use it and the catch
        // block can close it if one of them fails.
        configFileUnmarshaller = new ConfigFileUnmarshaller(cacheDir);

        try {
            // Each call gives the table name, its id column, the column that holds the content
            // ('configXml' for text, 'blob' for binary) and the required extension.
            systemConfigFilesStorage = getStorage("SystemConfigurations", "configTypeId", "configXml", "xml");
            regionConfigFilesStorage = getStorage("RegionConfigurations", "configTypeId", "configXml", "xml");
            workflowFilesStorage = getStorage("WorkflowFiles", "workflowId", "configXml", "xml");
            moduleConfigFilesStorage = getStorage("ModuleInstanceConfigs", "moduleInstanceId", "configXml", "xml");
            moduleParFilesStorage = getStorage("ModuleParameters", "moduleParameterId", "configXml", "xml");
            moduleDataSetFilesStorage = getStorage("ModuleInstanceDataSets", "moduleInstanceId", "blob", "zip");
            displayConfigFilesStorage = getStorage("DisplayConfigurations", "configTypeId", "configXml", "xml");
            idMapFilesStorage = getStorage("IdMaps", "idMapId", "configXml", "xml");
            unitConversionsFilesStorage = getStorage("UnitConversions", "unitConversionId", "configXml", "xml");
            flagConversionsFilesStorage = getStorage("FlagConversions", "flagConversionId", "configXml", "xml");
            travelTimesFilesStorage = getStorage("CorrelationTravelTimes", "travelTimesId", "configXml", "xml");
            correlationEventSetsFilesStorage = getStorage("CorrelationEventSets", "eventSetsId", "configXml", "xml");
            coefficientSetsFilesStorage = getStorage("CoefficientSets", "coefficientSetsId", "configXml", "xml");
            reportTemplatesStorage = getStorage("ReportTemplates", "configTypeId", "configXml", "html");
            // These binary tables pass null as requiredExtension, so no single extension is given
            // for them.
            reportImagesStorage = getStorage("ReportImages", "reportImageId", "blob", null);
            mapLayerFilesStorage = getStorage("MapLayers", "mapLayerId", "blob", null);
            iconFilesStorage = getStorage("Icons", "iconId", "blob", null);
            rootConfigFilesStorage = getStorage("RootConfigFiles", "rootConfigFileId", "blob", null);
            piServiceConfigFilesStorage = getStorage("PiServiceConfigurations", "clientId", "configXml", "xml");
            piClientConfigFilesStorage = getStorage("PiClientConfigurations", "clientId", "configXml", "xml");

            // A null coldStateDir keeps cold states in a table; otherwise ConfigFileDir reads zip
            // files from that directory, using the same unmarshaller as the tables.
            if (coldStateDir == null)
                coldStatesStorage = getStorage("ColdStates", "coldStateId", "blob", "zip");
            else
                coldStatesStorage = new ConfigFileDir(coldStateDir, "zip", true, true, configFileUnmarshaller);
        } catch (DataStoreException e) {
            // Any failure while closing is swallowed, so the caller receives the
            // DataStoreException from the table that failed.
            try {
                configFileUnmarshaller.close();
            } catch (Exception ignored) {
                // the original error is rethrown below
            }
            throw e;
        }
    }

    /**
     * Reads the dataSource and configFileUnmarshaller fields, so it may only be called after the
     * constructor has assigned both.
     */
    private ConfigFilesStorage getStorage(final String tableName, final String idName, final String valueName, final String requiredExtension) throws DataStoreException {
        return new ConfigFilesTable(dataSource, tableName, idName, valueName, requiredExtension, configFileUnmarshaller);
    }

    public ConfigFilesStorage getSystemConfigFilesStorage() {
        return systemConfigFilesStorage;
    }

    public ConfigFilesStorage getRegionConfigFilesStorage() {
        return regionConfigFilesStorage;
    }

    public ConfigFilesStorage getWorkflowFilesStorage() {
        return workflowFilesStorage;
    }

    public ConfigFilesStorage getModuleConfigFilesStorage() {
        return moduleConfigFilesStorage;
    }

    public ConfigFilesStorage getModuleParFilesStorage() {
        return moduleParFilesStorage;
    }

    public ConfigFilesStorage getModuleDataSetFilesStorage() {
        return moduleDataSetFilesStorage;
    }

    public ConfigFilesStorage getDisplayConfigFilesStorage() {
        return displayConfigFilesStorage;
    }

    public ConfigFilesStorage getIdMapFilesStorage() {
        return idMapFilesStorage;
    }

    public ConfigFilesStorage getUnitConversionsFilesStorage() {
        return unitConversionsFilesStorage;
    }

    public ConfigFilesStorage getFlagConversionsFilesStorage() {
        return flagConversionsFilesStorage;
    }

    public ConfigFilesStorage getTravelTimesFilesStorage() {
        return travelTimesFilesStorage;
    }

    public ConfigFilesStorage getCorrelationEventSetsFilesStorage() {
        return correlationEventSetsFilesStorage;
    }

    /**
     * Returns the storage built on the CoefficientSets table.
     */
    public ConfigFilesStorage getCoefficientSetsDescriptorStorage() {
        return coefficientSetsFilesStorage;
    }

    public ConfigFilesStorage getReportTemplateFilesStorage() {
        return reportTemplatesStorage;
    }

    public ConfigFilesStorage getReportImageFilesStorage() {
        return reportImagesStorage;
    }

    public ConfigFilesStorage getMapLayerFilesStorage() {
        return mapLayerFilesStorage;
    }

    public ConfigFilesStorage getIconFilesStorage() {
        return iconFilesStorage;
    }

    public ConfigFilesStorage getRootConfigFilesStorage() {
        return rootConfigFilesStorage;
    }

    public ConfigFilesStorage getPiServiceConfigFilesStorage() {
        return piServiceConfigFilesStorage;
    }

    public ConfigFilesStorage getPiClientConfigFilesStorage() {
        return piClientConfigFilesStorage;
    }

    public ConfigFilesStorage getColdStatesStorage() {
        return coldStatesStorage;
    }

    public ConfigFileUnmarshaller getConfigFileUnmarshaller() {
        return configFileUnmarshaller;
    }

    /**
     * Closes only the shared unmarshaller; none of the storage objects is closed here.
     */
    public void close() throws DataStoreException {
        configFileUnmarshaller.close();
    }
}
