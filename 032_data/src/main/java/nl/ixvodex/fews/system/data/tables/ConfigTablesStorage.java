/*
 * Builds and hands out the database-backed storages for each kind of configuration file, one table
 * per config type, all sharing one revision-sets table and one config file cache. The constructor
 * creates the cache first, then the revision-sets table, then each ConfigFilesTable through
 * getStorage, collecting them in an array that checkKeysAndIndices walks later. Cold states
 * differ: they come from a directory when one is given and otherwise from their own table, and
 * only the table form joins that array. Revision queries and new revisions go straight to the
 * revision-sets table, and close acts only on the cache.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.ConfigStorage;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.dirs.ConfigFileDir;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every field is final and set in the constructor, so each getter returns the same instance for
 * the life of this object, and isUsedFromDatabase reports true whatever the cold-states source is.
 */
public final class ConfigTablesStorage implements ConfigStorage {
	private static final Logger log = LogManager.getLogger();

	private final ConfigRevisionSetsTable configRevisionSetsTable;
	private final ConfigFilesTable<Type.Systems> systemConfigFilesTable;
	private final ConfigFilesTable<Type.Regions> regionConfigFilesTable;
	private final ConfigFilesTable<Type.Workflows> workflowFilesTable;
	private final ConfigFilesTable<Type.Modules> moduleConfigFilesTable;
	private final ConfigFilesTable<Type.Pars> moduleParFilesTable;
	private final ConfigFilesTable<Type.DataSets> moduleDataSetFilesTable;
	private final ConfigFilesTable<Type.Displays> displayConfigFilesTable;
	private final ConfigFilesTable<Type.IdMaps> idMapFilesTable;
	private final ConfigFilesTable<Type.UnitConversions> unitConversionsFilesTable;
	private final ConfigFilesTable<Type.FlagConversions> flagConversionsFilesTable;
	private final ConfigFilesTable<Type.TravelTimes> travelTimesFilesTable;
	private final ConfigFilesTable<Type.CorrelationEventsSets> correlationEventSetsFilesTable;
	private final ConfigFilesTable<Type.CoefficientSets> coefficientSetsFilesTable;
	private final ConfigFilesTable<Type.ReportTemplates> reportTemplatesTable;
	private final ConfigFilesTable<Type.ReportImages> reportImagesTable;
	private final ConfigFilesTable<Type.MapLayers> mapLayerFilesTable;
	private final ConfigFilesTable<Type.Icons> iconFilesTable;
	private final ConfigFilesTable<Type.Roots> rootConfigFilesTable;
	private final ConfigFilesTable<Type.PiServices> piServiceConfigFilesTable;
	private final ConfigFilesTable<Type.WebResources> webResourceFilesTable;
	private final ConfigFilesStorage<Type.ColdStates> coldStatesStorage;
    /**
     * Shared by every table and by a cold-states directory; it is built before any of them because
     * getStorage and getColdStatesStorage read this field.
     */
    private final ConfigFileCache configFileCache;
	private final ExtendedDataSource dataSource;
	/**
	 * Holds every storage that is a ConfigFilesTable, in the order the constructor adds them; only
	 * checkKeysAndIndices reads it.
	 */
	private final ConfigFilesTable<?>[] tables;

    /**
     * A null coldStatesDir selects the ColdStates table; any exception from building the cache or
     * a table propagates, leaving no usable instance.
     */
    public ConfigTablesStorage(final ExtendedDataSource dataSource, @Nullable File coldStatesDir, File configDir, Caches caches, ListenersFactory listenersFactory) throws Exception {
		Arguments.require.notNull(dataSource);

		this.dataSource = dataSource;
		// The flag is true only when the local database is not embedded, and the regeneration time
		// is read from the local database, so both depend on dataSource being assigned on the line
		// above.
		this.configFileCache = new ConfigFileCache(configDir, !dataSource.getLocal().isEmbedded(),
				FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal()), caches, listenersFactory);

		// Must exist before the first getStorage call, which hands it to every table.
		this.configRevisionSetsTable = new ConfigRevisionSetsTable(dataSource);

		// addAndReturn records each table in the builder and also returns it, so each typed field
		// and the tables array point to the same instance.
		ArrayBuilder<ConfigFilesTable<?>> builder = ConfigFilesTable.clasz.newArrayBuilder();

		// Each call names the table, its key column and its data column, which is configXml or
		// blob; the order of these calls is the order checkKeysAndIndices visits them.
		systemConfigFilesTable = builder.addAndReturn(getStorage("SystemConfigurations", "configTypeId", "configXml", ConfigType.SYSTEM));
		regionConfigFilesTable = builder.addAndReturn(getStorage("RegionConfigurations", "configTypeId", "configXml", ConfigType.REGION));
		workflowFilesTable = builder.addAndReturn(getStorage("WorkflowFiles", "workflowId", "configXml", ConfigType.WORKFLOW));
		moduleConfigFilesTable = builder.addAndReturn(getStorage("ModuleInstanceConfigs", "moduleInstanceId", "configXml", ConfigType.MODULE));
		moduleParFilesTable = builder.addAndReturn(getStorage("ModuleParameters", "moduleParameterId", "configXml", ConfigType.MODULE_PARAMETER));
		moduleDataSetFilesTable = builder.addAndReturn(getStorage("ModuleInstanceDatasets", "moduleInstanceId", "blob", ConfigType.MODULE_DATA_SET));
		displayConfigFilesTable = builder.addAndReturn(getStorage("DisplayConfigurations", "configTypeId", "configXml", ConfigType.DISPLAY));
		idMapFilesTable = builder.addAndReturn(getStorage("IdMaps", "idMapId", "configXml", ConfigType.ID_MAP));
		unitConversionsFilesTable = builder.addAndReturn(getStorage("UnitConversions", "unitConversionId", "configXml", ConfigType.UNIT_CONVERSION));
		flagConversionsFilesTable = builder.addAndReturn(getStorage("FlagConversions", "flagConversionId", "configXml", ConfigType.FLAG_CONVERSION));
		travelTimesFilesTable = builder.addAndReturn(getStorage("CorrelationTravelTimes", "travelTimesId", "configXml", ConfigType.TRAVEL_TIMES));
		correlationEventSetsFilesTable = builder.addAndReturn(getStorage("CorrelationEventSets", "eventSetsId", "configXml", ConfigType.CORRELATION_EVENT_SET));
		coefficientSetsFilesTable = builder.addAndReturn(getStorage("CoefficientSets", "coefficientSetsId", "configXml", ConfigType.COEFFICIENT_SET));
		reportTemplatesTable = builder.addAndReturn(getStorage("ReportTemplates", "configTypeId", "configXml", ConfigType.REPORT_TEMPLATE));
		reportImagesTable = builder.addAndReturn(getStorage("ReportImages", "reportImageId", "blob", ConfigType.REPORT_IMAGE));
		mapLayerFilesTable = builder.addAndReturn(getStorage("MapLayers", "mapLayerId", "blob", ConfigType.MAP_LAYER));
		iconFilesTable = builder.addAndReturn(getStorage("Icons", "iconId", "blob", ConfigType.ICON));
		rootConfigFilesTable = builder.addAndReturn(getStorage("RootConfigFiles", "rootConfigFileId", "blob", ConfigType.ROOT));
		piServiceConfigFilesTable = builder.addAndReturn(getStorage("PiServiceConfigurations", "clientId", "configXml", ConfigType.PI_SERVICE));
		webResourceFilesTable = builder.addAndReturn(getStorage("WebResources", "relativePath", "blob", ConfigType.WEB_RESOURCE));

		coldStatesStorage = getColdStatesStorage(coldStatesDir);
		// Only a table-backed cold-states storage is added, as the last entry, so a directory
		// source is never part of the key and index check.
		if (coldStatesStorage instanceof ConfigFilesTable) {
			builder.add((ConfigFilesTable<?>) coldStatesStorage);
		}

		tables = builder.build();
	}

	/**
	 * With no directory the ColdStates table is used like any other type. With a directory the
	 * table is still counted, a warning is logged when it holds rows, and the directory storage is
	 * returned in both cases, so stored cold states are ignored. It queries dataSource and uses
	 * the cache, so both must already be set.
	 */
	private <D extends Type> ConfigFilesStorage<D> getColdStatesStorage(@Nullable File coldStatesDir) throws Exception {
		if (coldStatesDir == null) {
			return getStorage("ColdStates", "coldStateId", "blob", ConfigType.COLD_STATE);
		}

		// For example, one stored cold state gives a count of 1 and therefore the warning; an
		// empty table gives 0 and no warning.
		final boolean hasColdStatesInDatabase = dataSource.parseSingleRow("SELECT COUNT(1) FROM ColdStates", resultSet -> resultSet.getInt(1) > 0, false);
		if (hasColdStatesInDatabase) {
			log.warn("Config.Warn: Cold states in external dir are overruling cold states in data store%n%s", coldStatesDir);
		}

		// Passing the shared cache lets directory files go through the same cache as the
		// table-backed types.
		return new ConfigFileDir<>(coldStatesDir, null, ConfigType.COLD_STATE, configFileCache, null, Consumer.none(), true);
	}

	/**
	 * Every table receives the same data source, revision-sets table and cache; only the names and
	 * the config type differ between calls, and the generic type is taken from the field being
	 * assigned.
	 */
	private <D extends Type> ConfigFilesTable<D> getStorage(final String tableName, final String keyColumn, final String dataColumn, final ConfigType type) throws Exception {
		return new ConfigFilesTable<>(dataSource, tableName, keyColumn, dataColumn, type, configRevisionSetsTable, configFileCache);
	}

	@Override
	public ConfigFilesTable<Type.Systems> getSystemConfigFilesStorage() {
		return systemConfigFilesTable;
	}

	@Override
	public ConfigFilesTable<Type.Regions> getRegionConfigFilesStorage() {
		return regionConfigFilesTable;
	}

	@Override
	public ConfigFilesTable<Type.Workflows> getWorkflowFilesStorage() {
		return workflowFilesTable;
	}

	@Override
	public ConfigFilesTable<Type.Modules> getModuleConfigFilesStorage() {
		return moduleConfigFilesTable;
	}

	@Override
	public ConfigFilesTable<Type.Pars> getModuleParFilesStorage() {
		return moduleParFilesTable;
	}

	@Override
	public ConfigFilesTable<Type.DataSets> getModuleDataSetFilesStorage() {
		return moduleDataSetFilesTable;
	}

	@Override
	public ConfigFilesTable<Type.Displays> getDisplayConfigFilesStorage() {
		return displayConfigFilesTable;
	}

	@Override
	public ConfigFilesTable<Type.IdMaps> getIdMapFilesStorage() {
		return idMapFilesTable;
	}

	@Override
	public ConfigFilesTable<Type.UnitConversions> getUnitConversionsFilesStorage() {
		return unitConversionsFilesTable;
	}

	@Override
	public ConfigFilesTable<Type.FlagConversions> getFlagConversionsFilesStorage() {
		return flagConversionsFilesTable;
	}

	@Override
	public ConfigFilesTable<Type.TravelTimes> getTravelTimesFilesStorage() {
		return travelTimesFilesTable;
	}

	@Override
	public ConfigFilesTable<Type.CorrelationEventsSets> getCorrelationEventSetsFilesStorage() {
		return correlationEventSetsFilesTable;
	}

	@Override
	public ConfigFilesTable<Type.CoefficientSets> getCoefficientSetsDescriptorStorage() {
		return coefficientSetsFilesTable;
	}

	@Override
	public ConfigFilesTable<Type.ReportTemplates> getReportTemplateFilesStorage() {
		return reportTemplatesTable;
	}

	@Override
	public ConfigFilesTable<Type.ReportImages> getReportImageFilesStorage() {
		return reportImagesTable;
	}

	@Override
	public ConfigFilesTable<Type.MapLayers> getMapLayerFilesStorage() {
		return mapLayerFilesTable;
	}

	@Override
	public ConfigFilesTable<Type.Icons> getIconFilesStorage() {
		return iconFilesTable;
	}

	@Override
	public ConfigFilesTable<Type.Roots> getRootConfigFilesStorage() {
		return rootConfigFilesTable;
	}

	@Override
	public ConfigFilesTable<Type.PiServices> getPiServiceConfigFilesStorage() {
		return piServiceConfigFilesTable;
	}

	@Override
	public ConfigFilesTable<Type.WebResources> getWebResourceFilesStorage() {
		return webResourceFilesTable;
	}

	@Override
	public ConfigFilesStorage<Type.ColdStates> getColdStatesStorage() {
		return coldStatesStorage;
	}

	@Override
	public ConfigFileCache getConfigFileCache() {
		return configFileCache;
	}

	/**
	 * True even when cold states are read from a directory.
	 */
	@Override
	public boolean isUsedFromDatabase() {
		return true;
	}

	/**
	 * Each revision getter below is a separate call on the revision-sets table; nothing here reads
	 * them together, so callers wanting consistent values must handle that themselves.
	 */
	@Override
	public String getLatestRevisionId() throws Exception {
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

	@Override
	public long getLatestRevisionTime() throws Exception {
		return configRevisionSetsTable.getLatestRevisionTime();
	}

	@Override
	public Map<String, String> getEncodedPartitionSequences(@Nullable String requestPartitionId) throws Exception {
		return configRevisionSetsTable.getEncodedPartitionSequences(requestPartitionId);
	}

	/**
	 * Recording a revision is delegated entirely; none of the file tables or the cache is touched
	 * here.
	 */
	@Override
	public void addRevision(final Map<CompoundKey<String, String>, List<String>> changeMap) throws Exception {
		configRevisionSetsTable.addRevision(changeMap);
	}

	/**
	 * Not part of ConfigStorage; gives direct access to the shared revision-sets table.
	 */
	public ConfigRevisionSetsTable getConfigRevisionSetsTable() {
		return configRevisionSetsTable;
	}

	/**
	 * An SQLException from any table is caught outside forEach and only logged, so this method
	 * returns normally and the caller gets no sign of failure.
	 */
	@Override
	public void checkKeysAndIndices() {
		try {
			ObjectArrayUtils.forEach(tables, configFilesTable -> {
				configFilesTable.checkKeysAndIndices();
			});
		} catch (SQLException e) {
			log.error(e);
		}
	}

	@Override
	public void close() {
        // Only the cache is closed; the data source was passed in and is not closed here.
        configFileCache.close();
    }
}
