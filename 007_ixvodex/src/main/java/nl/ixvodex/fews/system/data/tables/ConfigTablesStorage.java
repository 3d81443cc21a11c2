/*
 * Supplies the database-backed ConfigStorage: a ConfigFilesTable for each configuration type, each
 * bound to a table, a name column, a raw content column and a ConfigType. All of them share one
 * data source, one ConfigRevisionSetsTable and one ConfigFileCache, which the constructor creates
 * first. Cold states are the exception and can come from a directory instead of a table. Revision
 * queries and additions pass straight to the shared revision-set table, and close only closes the
 * file cache.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.ConfigStorage;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.dirs.ConfigFileDir;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ListenersFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigTablesStorage implements ConfigStorage
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Shared by every table storage and by the revision methods below, so its caches of the latest
	 * revision and of the last unpacked revision serve all of them.
	 */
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
	/**
	 * Typed as ConfigFilesStorage rather than ConfigFilesTable because getColdStatesStorage may
	 * return a directory-backed ConfigFileDir.
	 */
	private final ConfigFilesStorage coldStatesStorage;

	/**
	 * One cache instance shared by all table storages and the cold state directory; it is the only
	 * resource closed by close.
	 */
	private final ConfigFileCache configFileCache;
	private final ExtendedDataSource dataSource;

	public ConfigTablesStorage(
		final ExtendedDataSource dataSource,
		final File coldStatesDir,
		final File cacheDir,
		final Caches caches,
		final ListenersFactory listeners) throws Exception
	{
		// Checked first because the data source is used right away to build the cache and every
		// table storage.
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		// The cache is given the cache directory, whether the local database is not embedded, and
		// the global row id regeneration time read from that database.
		configFileCache = new ConfigFileCache(
			cacheDir,
			!dataSource.getLocal().isEmbedded(),
			FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal()),
			caches,
			listeners);

		// The cache and this table must exist before any getStorage call, since getStorage passes
		// both fields; moving these lines further down would hand null to each ConfigFilesTable.
		configRevisionSetsTable = new ConfigRevisionSetsTable(dataSource);

		// System
		systemConfigFilesTable = getStorage("SystemConfigurations", "configTypeId", "configXml", ConfigType.SYSTEM);
		regionConfigFilesTable = getStorage("RegionConfigurations", "configTypeId", "configXml", ConfigType.REGION);
		workflowFilesTable = getStorage("WorkflowFiles", "workflowId", "configXml", ConfigType.WORKFLOW);
		moduleConfigFilesTable = getStorage("ModuleInstanceConfigs", "moduleInstanceId", "configXml", ConfigType.MODULE);
		moduleParFilesTable = getStorage("ModuleParameters", "moduleParameterId", "configXml", ConfigType.MODULE_PARAMETER);
		// The raw content column is configXml for most tables and blob for ModuleInstanceDatasets,
		// ReportImages, MapLayers, Icons, RootConfigFiles and ColdStates.
		moduleDataSetFilesTable = getStorage("ModuleInstanceDatasets", "moduleInstanceId", "blob", ConfigType.MODULE_DATA_SET);
		// Misc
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
		// PiService
		piServiceConfigFilesTable = getStorage("PiServiceConfigurations", "clientId", "configXml", ConfigType.PI_SERVICE);
		piClientConfigFilesTable = getStorage("PiClientConfigurations", "clientId", "configXml", ConfigType.PI_CLIENT);
		// ColdState
		coldStatesStorage = getColdStatesStorage(coldStatesDir);
	}

	/**
	 * With no directory, cold states come from the ColdStates table like every other type. With a
	 * directory, the directory always wins. The table is counted only so that a warning can be
	 * logged when it holds rows that will be ignored.
	 */
	private ConfigFilesStorage getColdStatesStorage(final File coldStatesDir) throws Exception
	{
		if (coldStatesDir == null) return getStorage("ColdStates", "coldStateId", "blob", ConfigType.COLD_STATE);

		// rs.getInt(1) > 0 is true only when ColdStates holds at least one row, so an empty table
		// logs no warning.
		final boolean coldStatesInDataStore = dataSource.parseSingleRow(
			"SELECT COUNT(1) FROM ColdStates",
			(ExtendedResultSet rs) -> rs.getInt(1) > 0,
			false);
		if (coldStatesInDataStore) {
			log.warn(
				"Config.Warn: Cold states in obsolete external dir are overruling cold states in data store\n" + coldStatesDir);
		}

		// The directory storage uses the same ConfigType and file cache that a table-backed cold
		// state storage would.
		return new ConfigFileDir(coldStatesDir, ConfigType.COLD_STATE, configFileCache, null, true);
	}

	/**
	 * Builds one table storage from the given table, name column and content column, wiring in the
	 * shared data source, revision-set table and file cache.
	 */
	private ConfigFilesTable getStorage(
		final String tableName,
		final String nameColumn,
		final String rawContentColumn,
		final ConfigType configType) throws Exception
	{
		return new ConfigFilesTable(
			dataSource,
			tableName,
			nameColumn,
			rawContentColumn,
			configType,
			configRevisionSetsTable,
			configFileCache);
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getSystemConfigFilesStorage()
	{
		return systemConfigFilesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getRegionConfigFilesStorage()
	{
		return regionConfigFilesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getWorkflowFilesStorage()
	{
		return workflowFilesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getModuleConfigFilesStorage()
	{
		return moduleConfigFilesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getModuleParFilesStorage()
	{
		return moduleParFilesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getModuleDataSetFilesStorage()
	{
		return moduleDataSetFilesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getDisplayConfigFilesStorage()
	{
		return displayConfigFilesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getIdMapFilesStorage()
	{
		return idMapFilesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getUnitConversionsFilesStorage()
	{
		return unitConversionsFilesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getFlagConversionsFilesStorage()
	{
		return flagConversionsFilesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getTravelTimesFilesStorage()
	{
		return travelTimesFilesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getCorrelationEventSetsFilesStorage()
	{
		return correlationEventSetsFilesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getCoefficientSetsDescriptorStorage()
	{
		return coefficientSetsFilesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getReportTemplateFilesStorage()
	{
		return reportTemplatesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getReportImageFilesStorage()
	{
		return reportImagesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getMapLayerFilesStorage()
	{
		return mapLayerFilesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getIconFilesStorage()
	{
		return iconFilesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getRootConfigFilesStorage()
	{
		return rootConfigFilesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getPiServiceConfigFilesStorage()
	{
		return piServiceConfigFilesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesTable getPiClientConfigFilesStorage()
	{
		return piClientConfigFilesTable;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFilesStorage getColdStatesStorage()
	{
		return coldStatesStorage;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigFileCache getConfigFileCache()
	{
		return configFileCache;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isUsedFromDatabase()
	{
		// Always true, even when cold states come from a directory.
		return true;
	}

	@Override
	public String getLatestRevisionId() throws Exception
	{
		// Answered from the revision-set table's cache, which is refreshed when the
		// ConfigRevisionSets table modification time changes.
		return configRevisionSetsTable.getLatestRevisionId();
	}

	@Override
	public String getLatestRevisionUser() throws Exception
	{
		return configRevisionSetsTable.getLatestRevisionUser();
	}

	@Override
	public String getLatestRevisionComment() throws Exception
	{
		return configRevisionSetsTable.getLatestRevisionComment();
	}

	@Override
	public void addRevision(final Map<CompoundKey<String, String>, List<String>> map) throws Exception
	{
		configRevisionSetsTable.addRevision(map);
	}

	/**
	 * Not part of ConfigStorage; it exposes the same shared instance the table storages were built
	 * with, so its caches are shared with them.
	 */
	public ConfigRevisionSetsTable getConfigRevisionSetsTable()
	{
		return configRevisionSetsTable;
	}

	/**
	 * Checks each table storage in turn. The first SQLException stops the sequence and leaves
	 * later tables unchecked; it is logged rather than thrown. An Interruption ends the checks
	 * silently.
	 */
	@Override
	public void checkKeysAndIndices()
	{
		try {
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
			// Cold states are checked only when they are table-backed.
			if (coldStatesStorage instanceof ConfigFilesTable) ((ConfigFilesTable)coldStatesStorage).checkKeysAndIndices();
		} catch (final SQLException e) {
			log.error(e.getMessage(), e);
		} catch (final Interruption ignored) {}
	}

	@Override
	public void close()
	{
		// Only the shared file cache is closed here; the data source and the table storages are
		// left as they are.
		configFileCache.close();
	}
}
