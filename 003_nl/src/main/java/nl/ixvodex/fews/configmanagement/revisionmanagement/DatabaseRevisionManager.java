/*
 * Records, compares and restores configuration revisions kept in database tables. createRevision
 * stores a revision row and then copies each config-file type's default entries into the revision
 * store, either in full or as the difference from the previous revision. getNumberOfChanges,
 * compareToRevision and restoreRevision all work the same way per table type: they intersect the
 * current default entries with the revision's stored entries and then act on what remains on each
 * side. retrieveRevision walks a revision's live entries and passes each one to a
 * ConfigFileHandler; isHealthyRevision and migrateOldStyleRevisionToCastorConfig are built on that
 * walk. The last revision read and a table-name to ConfigFiles map are cached on the instance.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.sql.Timestamp;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import nl.ixvodex.fews.castor.ConfigRevisionSetComplexType;
import nl.ixvodex.fews.configmanagement.CMDefaultConfigFilesTable;
import nl.ixvodex.fews.configmanagement.ConfigConnection;
import nl.ixvodex.fews.configmanagement.ConfigThreadTask;
import nl.ixvodex.fews.configmanagement.DefaultConfigFileData;
import nl.ixvodex.fews.master.data.schema.ConfigFileDetails;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

public final class DatabaseRevisionManager implements RevisionManager {

	private static final Logger log = Logger.getLogger(DatabaseRevisionManager.class);

	private final ConfigRevisionsStorage revisionsStorage;
	private final ConfigRevisionStoreStorage revisionStoreStorage;
	private final DataStore dataStore;
	/**
	 * Written only by the handler inside isHealthyRevision, which resets it and reads it back
	 * while holding this object's monitor.
	 */
	private Boolean healthy = Boolean.TRUE;
	/**
	 * Null until the first getConfigFiles call builds it, and never rebuilt after that.
	 */
	private Map<String, ConfigFiles<? extends Identifiable>> tableNameConfigFilesMap = null;
	/**
	 * The last revision created or fetched. getRevision returns it without a storage call when the
	 * id matches, and createRevision replaces it.
	 */
	private ConfigRevisionData storedRevision = null;

	public DatabaseRevisionManager(DataStore dataStore) {
		this.dataStore = dataStore;
		// Both storages come from one RevisionStorageTables built on the data store's own data
		// source.
		RevisionStorageTables tables = new RevisionStorageTables(dataStore.getDataSource());
		revisionStoreStorage = tables.getConfigRevisionStoreStorage();
		revisionsStorage = tables.getConfigRevisionsStorage();
	}

	@Override
	public void createRevision(String revisionId, String comment) throws DataStoreException {
		// Duplicate ids are rejected before anything is written.
		if (revisionsStorage.isExistingRevisionId(revisionId)) {
			log.error("Cannot create revision because the revisionId already exists: " + revisionId);
			throw new DataStoreException("Revision id: '" + revisionId + "' is already in use.");
		}
		// The same rounded timestamp is used for both time fields of the new revision.
		long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
		ConfigRevisionData revisionData = revisionsStorage.getLatestRevision();
		// When the improved revision-set storage is active, or when no revision exists yet,
		// previousRevisionId is null. In that case every current entry is counted and copied in
		// full; otherwise both steps work against the latest revision as a difference.
		String previousRevisionId = !RevisionStorageTables.isImproved201101ConfigRevisionSetsStorage()
				&& revisionData != null ? revisionData.getRevisionId() : null;
		// The count is taken before addRevision, so the latest revision is still the previous one,
		// and the count is stored in the new row.
		int numberOfChanges = getNumberOfChanges(previousRevisionId);
		ConfigRevisionData configRevisionData = new ConfigRevisionData(revisionId, now, FewsUtils.getTruncatedUserId(),
				comment, numberOfChanges, now);
		revisionsStorage.addRevision(configRevisionData);
		storedRevision = configRevisionData;
		// This must run after addRevision, because createRevisionCopy reads the new revision back
		// from revisionsStorage at its end.
		createRevisionCopy(revisionId, previousRevisionId);
	}

	@Override
	public boolean hasConfigurationChanged() throws DataStoreException {
		ConfigRevisionData revisionData = revisionsStorage.getLatestRevision();
		// A database with no revision at all counts as changed.
		return revisionData == null || hasConfigurationChanged(revisionData.getRevisionId());
	}

	@Override
	public ConfigRevisionData getRevision(String revisionId) throws DataStoreException {
		if (storedRevision == null || !revisionId.equals(storedRevision.getRevisionId())) {
			storedRevision = revisionsStorage.getRevision(revisionId);
		}
		return storedRevision;
	}

	@Override
	public List<String> retrieveRevisionIds(Timestamp startDate, Timestamp endDate) throws DataStoreException {
		ConfigRevisionData[] revisions = revisionsStorage.getRevisions(startDate, endDate);
		List<String> revisionIds = new ArrayList<>();
		// The ids keep the order in which the storage returns the revisions.
		for (ConfigRevisionData revisionData : Arrays.asList(revisions)) {
			revisionIds.add(revisionData.getRevisionId());
		}
		return revisionIds;
	}

	/**
	 * Returns number of changes of current config since the revision pointed with revisionId
	 * @param revisionId
	 * @return number of changes
	 * @throws DataStoreException
	 */
	private int getNumberOfChanges(String revisionId) throws DataStoreException {
		// For each table type, this counts the current entries that have no equal entry in the
		// revision. For example, current {A v2, B v1} against revision {A v1, B v1} gives
		// intersection {B v1}, leaving {A v2}, so the count is 1. Entries that exist only in the
		// revision add nothing.
		int numberOfChanges = 0;
		Set<String> tableNameSet = ConfigFileDetails.getConfigFileTypes();
		for (Iterator<String> iter = tableNameSet.iterator(); iter.hasNext();) {
			String tableName = iter.next();
			String defaultTableName = ConfigFileDetails.getDefaultTableName(tableName);
			String id = ConfigFileDetails.getIDName(tableName);
			// A new table object is built for every table type on every call.
			CMDefaultConfigFilesTable defaultConfigFilesTable = new CMDefaultConfigFilesTable(dataStore.getDataSource(), defaultTableName,
					id);
			Set<DefaultConfigFileData> currentDefaultConfigFileData = defaultConfigFilesTable.getAll();
			if (revisionId == null) {
				// With no revision to compare against, every current row counts, including deleted
				// or inactive versions.
				numberOfChanges += currentDefaultConfigFileData.size();
			} else {
				Set<DefaultConfigFileData> revisionDefaultConfigFileData = revisionStoreStorage.getDefaultConfigForTable(tableName, revisionId);
				// Equal sets add zero, so the intersection work is skipped for them.
				if (!currentDefaultConfigFileData.equals(revisionDefaultConfigFileData)) {
					Set<DefaultConfigFileData> intersect = new HashSet<>(revisionDefaultConfigFileData);
					intersect.retainAll(currentDefaultConfigFileData);
					currentDefaultConfigFileData.removeAll(intersect);
					numberOfChanges += currentDefaultConfigFileData.size();
				}
			}
		}
		return numberOfChanges;
	}

	@Override
	public RevisionComparisonResult[] compareToRevision(Map<String, Set<DefaultConfigFileData>> defaultConfigFileDataMap, String revisionId) throws DataStoreException {
		Set<DefaultConfigFileData> unmodifiedData = new HashSet<>();
		Set<DefaultConfigFileData> changedData = new HashSet<>();
		Set<DefaultConfigFileData> newData = new HashSet<>();
		Set<DefaultConfigFileData> deletedData = new HashSet<>();

		Set<String> tableNameSet = ConfigFileDetails.getConfigFileTypes();
		for (String tableName : tableNameSet) {
			Set<DefaultConfigFileData> currentDefaultConfigFileData = defaultConfigFileDataMap.get(tableName);
			// The caller's set is copied so that the removeAll calls below leave it unchanged. A
			// table missing from the map is treated as empty.
			currentDefaultConfigFileData = currentDefaultConfigFileData != null ? new HashSet<>(currentDefaultConfigFileData) : new HashSet<DefaultConfigFileData>();
			// A null or empty revision id marks every current entry as NEW.
			if (revisionId == null || revisionId.isEmpty()) {
				newData.addAll(currentDefaultConfigFileData);
			} else {
				Set<DefaultConfigFileData> revisionDefaultConfigFileData = revisionStoreStorage.getDefaultConfigForTable(tableName, revisionId);
				Set<DefaultConfigFileData> intersect = new HashSet<>(revisionDefaultConfigFileData);
				intersect.retainAll(currentDefaultConfigFileData);
				// After the equal entries are removed from both sides, a current entry whose id is
				// still in the revision was changed. It is DELETED if its version is deleted or
				// inactive, and MODIFIED otherwise. For example, current {A v2, C v1} against
				// revision {A v1} gives A v2 as MODIFIED and C v1 as NEW. Revision-only entries
				// are not reported.
				revisionDefaultConfigFileData.removeAll(intersect);
				currentDefaultConfigFileData.removeAll(intersect);
				unmodifiedData.addAll(intersect);

				Set<DefaultConfigFileData> currentDataToRemove = new HashSet<>();
				for (DefaultConfigFileData configData : currentDefaultConfigFileData) {
					for (DefaultConfigFileData revisionData : revisionDefaultConfigFileData) {
						if (revisionData.getId().equals(configData.getId())) {
							if (DefaultConfigFileData.isDeletedOrInactiveFileVersion(configData.getDefaultVersion())) {
								deletedData.add(configData);
							} else {
								changedData.add(configData);
							}
							currentDataToRemove.add(configData);
						}
					}
				}
				currentDefaultConfigFileData.removeAll(currentDataToRemove);
				newData.addAll(currentDefaultConfigFileData);
			}
		}

		// The results are collected in a HashSet, so the order of the returned array is not
		// defined.
		Set<RevisionComparisonResult> resultSet = new HashSet<>();
		for (DefaultConfigFileData data : unmodifiedData) {
			resultSet.add(new RevisionComparisonResult(data, ConfigRevisionModificationType.UNCHANGED));
		}
		for (DefaultConfigFileData data : changedData) {
			resultSet.add(new RevisionComparisonResult(data, ConfigRevisionModificationType.MODIFIED));
		}
		for (DefaultConfigFileData data : newData) {
			resultSet.add(new RevisionComparisonResult(data, ConfigRevisionModificationType.NEW));
		}
		for (DefaultConfigFileData data : deletedData) {
			resultSet.add(new RevisionComparisonResult(data, ConfigRevisionModificationType.DELETED));
		}
		return resultSet.toArray(new RevisionComparisonResult[resultSet.size()]);
	}

	private static void removeDeletedItems(Set<DefaultConfigFileData> defaultConfigData) {
		// Matches are collected first and removed after the loop, so the set is not modified while
		// it is being iterated.
		Set<DefaultConfigFileData> itemsToRemove = new HashSet<>();
		for (DefaultConfigFileData data : defaultConfigData) {
			if (DefaultConfigFileData.isDeletedOrInactiveFileVersion(data.getDefaultVersion())) {
				itemsToRemove.add(data);
			}
		}
		defaultConfigData.removeAll(itemsToRemove);
	}

	@Override
	public void retrieveRevision(String revisionId, ConfigFileHandler configFileHandler) throws DataStoreException {
		// Only the tables the store lists for this revision are visited. getConfigFiles throws
		// IllegalArgumentException for a table name it does not map.
		List<String> tableNames = Arrays.asList(revisionStoreStorage.getTableNamesToRestore(revisionId));
		for (String tableName : tableNames) {
			Set<DefaultConfigFileData> configFileData = revisionStoreStorage.getDefaultConfigForTable(tableName, revisionId);
			ConfigFiles configFiles = getConfigFiles(tableName);
			for (DefaultConfigFileData defaultConfigFileData : configFileData) {
				String defaultVersion = defaultConfigFileData.getDefaultVersion();
				// Deleted or inactive versions are never passed to the handler.
				if (DefaultConfigFileData.isDeletedOrInactiveFileVersion(defaultVersion)) {
					continue;
				}
				String id = defaultConfigFileData.getId();
				ConfigFile configFile = configFiles.get(id, defaultVersion);
				// The handler gets whatever configFiles.get returned; both handlers in this class
				// allow for a null file.
				configFileHandler.handle(tableName, id, defaultVersion, configFile);
			}
		}
	}

	@Override
	public int restoreRevision(String revisionId) throws DataStoreException {
		// A storage object is built fresh here instead of using the revisionStoreStorage field.
		ConfigRevisionStoreStorage revisionsStoreStorage = new RevisionStorageTables(dataStore.getDataSource()).getConfigRevisionStoreStorage();
		if (!revisionsStorage.isExistingRevisionId(revisionId)) {
			log.error("Cannot restore revision because the revision Id does not exist:" + revisionId);
			throw new DataStoreException("Revision id '" + revisionId + "' does not exist and cannot be restored.");
		}

		String[] tableNames = revisionsStoreStorage.getTableNamesToRestore(revisionId);
		// Progress is reported per table: the task length is the table count and the current value
		// is the table index.
		ConfigThreadTask.setLengthOfTask(tableNames.length);
		int restoredEntries = 0;
		for (int i = 0; i < tableNames.length; i++) {
			ConfigThreadTask.setCurrent(i);
			Set<DefaultConfigFileData> revisionDefaultConfigFileData = revisionsStoreStorage.getDefaultConfigForTable(tableNames[i], revisionId);
			// The current defaults are read through ConfigConnection's data source, not through
			// the data store's.
			CMDefaultConfigFilesTable defaultConfigFilesTable = new CMDefaultConfigFilesTable(ConfigConnection.getDataSource(),
					ConfigFileDetails.getDefaultTableName(tableNames[i]), ConfigFileDetails.getIDName(tableNames[i]));
			Set<DefaultConfigFileData> currentDefaultConfigFileData = defaultConfigFilesTable.getAll();
			// Deleted or inactive entries are dropped from both sides first, so only live entries
			// are compared.
			removeDeletedItems(revisionDefaultConfigFileData);
			removeDeletedItems(currentDefaultConfigFileData);
			Set<DefaultConfigFileData> intersect = new HashSet<>(revisionDefaultConfigFileData);
			intersect.retainAll(currentDefaultConfigFileData);
			revisionDefaultConfigFileData.removeAll(intersect);
			currentDefaultConfigFileData.removeAll(intersect);
			// Revision entries that are not identically present now are written back. Each one
			// counts as a restored entry.
			for (Iterator<DefaultConfigFileData> iter = revisionDefaultConfigFileData.iterator(); iter.hasNext();) {
				DefaultConfigFileData defaultConfigFileData = iter.next();
				String version = defaultConfigFileData.getDefaultVersion();
				if (!DefaultConfigFileData.isDeletedOrInactiveFileVersion(version)) {
					defaultConfigFilesTable.addDefaultConfig(defaultConfigFileData);
					restoredEntries++;
				}
			}
			// A current entry is deactivated only if its id is absent from the revision's
			// differing entries; an entry that shares an id was already replaced above. For
			// example, revision {A v1, B v1} against current {A v2, C v1} adds A v1 and B v1,
			// deactivates C, and returns 3.
			for (DefaultConfigFileData configData : currentDefaultConfigFileData) {
				boolean deactivate = true;
				for (DefaultConfigFileData revisionData : revisionDefaultConfigFileData) {
					if (revisionData.getId().equals(configData.getId())) {
						deactivate = false;
						break;
					}
				}
				if (deactivate) {
					defaultConfigFilesTable.deactivateDefaultConfig(configData.getId());
					restoredEntries++;
				}
			}
		}
		return restoredEntries;
	}

	private void createRevisionCopy(String revisionId, String previousRevisionId) throws DataStoreException {
		ExtendedDataSource dataSource = ConfigConnection.getDataSource();
		Set<String> tableNameSet = ConfigFileDetails.getConfigFileTypes();
		// The buffer is initialised before any addDefaultConfiguration call and flushed by
		// updateConfigRevisionSetsDataSet at the end.
		revisionStoreStorage.initConfigRevisionSetBuffer();
		for (Iterator<String> iter = tableNameSet.iterator(); iter.hasNext();) {
			String tableName = iter.next();
			String defaultTableName = ConfigFileDetails.getDefaultTableName(tableName);
			String id = ConfigFileDetails.getIDName(tableName);
			CMDefaultConfigFilesTable defaultConfigFilesTable = new CMDefaultConfigFilesTable(dataSource, defaultTableName, id);
			Set<DefaultConfigFileData> defaultConfigFileData = defaultConfigFilesTable.getAll();
			if (previousRevisionId == null) {
				for (DefaultConfigFileData configData : defaultConfigFileData) {
					// In a full copy, deleted or inactive entries are stored only when the store
					// is a ConfigRevisionSetsTable.
					if (revisionStoreStorage instanceof ConfigRevisionSetsTable //store deleted cas castor
							|| !DefaultConfigFileData.isDeletedOrInactiveFileVersion(configData.getDefaultVersion())) {
						revisionStoreStorage.addDefaultConfiguration(tableName, revisionId, configData);
					}
				}
			} else {
				// In a difference copy, only entries that differ from the previous revision are
				// stored.
				Set<DefaultConfigFileData> revisionDCFData = revisionStoreStorage.getDefaultConfigForTable(tableName, previousRevisionId);
				Set<DefaultConfigFileData> intersect = new HashSet<>(revisionDCFData);
				intersect.retainAll(defaultConfigFileData);
				defaultConfigFileData.removeAll(intersect);
				revisionDCFData.removeAll(intersect);
				for (DefaultConfigFileData configData : defaultConfigFileData) {
					boolean insert = true;
					//removed deleted entries
					if (DefaultConfigFileData.isDeletedOrInactiveFileVersion(configData.getDefaultVersion())) {
						insert = false; //default config file is removed/inactive
						for (DefaultConfigFileData revisionData : revisionDCFData) {
							if (revisionData.getId().equals(configData.getId())) {
								//also exists in revision, so not removed
								insert = true;
								break;
							}
						}
					}
					if (insert) {
						revisionStoreStorage.addDefaultConfiguration(tableName, revisionId, configData);
					}
				}
			}
		}
		// This reads back the revision row that createRevision added just before calling here.
		revisionStoreStorage.updateConfigRevisionSetsDataSet(revisionsStorage.getRevision(revisionId), revisionId);
	}

	@Override
	public boolean isHealthyRevision(String revisionId) throws DataStoreException {
		// Holding the monitor keeps concurrent calls from resetting or overwriting the shared
		// healthy field while another check runs.
		synchronized (this) {
			healthy = Boolean.TRUE;
			retrieveRevision(revisionId, new ConfigFileHandler() {

				@Override
				public void handle(String tableName, String configFileId, String version, ConfigFile configFile) {
					// A live entry whose file cannot be found marks the whole revision unhealthy,
					// but the walk continues so that every missing file is logged.
					if (!DefaultConfigFileData.isDeletedOrInactiveFileVersion(version) && configFile == null) {
						log.warn("Could not retrieve configuration file " + configFileId + " (" + version + ") in table "
								+ tableName + " from the datastore.");
						healthy = Boolean.FALSE;
					}
				}
			});
			return healthy;
		}
	}

	private ConfigFiles<? extends Identifiable> getConfigFiles(String tableName) {
		// The keys must match the table names the revision store returns, or lookups fail with
		// IllegalArgumentException.
		if (tableNameConfigFilesMap == null) {
			Config config = dataStore.getConfig();
			tableNameConfigFilesMap = new HashMap<>(18);
			tableNameConfigFilesMap.put("SystemConfigurations", config.getSystemConfigFiles());
			tableNameConfigFilesMap.put("RegionConfigurations", config.getRegionConfigFiles());
			tableNameConfigFilesMap.put("MapLayers", config.getMapLayerFiles());
			tableNameConfigFilesMap.put("WorkflowFiles", config.getWorkflowFiles());
			tableNameConfigFilesMap.put("ModuleInstanceConfigs", config.getModuleConfigFiles());
			tableNameConfigFilesMap.put("ModuleParameters", config.getModuleParFiles());
			tableNameConfigFilesMap.put("ModuleInstanceDatasets", config.getModuleDataSetFiles());
			tableNameConfigFilesMap.put("DisplayConfigurations", config.getDisplayConfigFiles());
			tableNameConfigFilesMap.put("IdMaps", config.getIdMapFiles());
			tableNameConfigFilesMap.put("UnitConversions", config.getUnitConversionsFiles());
			tableNameConfigFilesMap.put("FlagConversions", config.getFlagConversionsFiles());
			tableNameConfigFilesMap.put("CorrelationTravelTimes", config.getTravelTimesFiles());
			tableNameConfigFilesMap.put("ReportTemplates", config.getReportTemplateFiles());
			tableNameConfigFilesMap.put("ReportImages", config.getReportImageFiles());
			tableNameConfigFilesMap.put("Icons", config.getIconFiles());
			tableNameConfigFilesMap.put("RootConfigFiles", config.getRootConfigFiles());
			tableNameConfigFilesMap.put("CorrelationEventSets", config.getCorrelationEventSetsFiles());
			tableNameConfigFilesMap.put("CoefficientSets", config.getCoefficientSetsFiles());
			tableNameConfigFilesMap.put("ColdStates", config.getColdStatesConfigFiles());
			tableNameConfigFilesMap.put("PiServiceConfigurations", config.getPiServiceConfigFiles());
			tableNameConfigFilesMap.put("PiClientConfigurations", config.getPiClientConfigFiles());
		}
		ConfigFiles<? extends Identifiable> res = tableNameConfigFilesMap.get(tableName);
		if (res == null) {
			throw new IllegalArgumentException("Unknown config file storage type: " + tableName);
		}
		return res;
	}

	@Override
	public Map<CompoundKey<String, String>, ConfigFile> getConfigurationFilesContent(String revisionId) throws DataStoreException {
		Map<CompoundKey<String, String>, ConfigFile> configurationFiles = new HashMap<>();
		List<String> tableNames = Arrays.asList(revisionStoreStorage.getTableNamesToRestore(revisionId));
		for (String tableName : tableNames) {
			Set<DefaultConfigFileData> configFileData = revisionStoreStorage.getDefaultConfigForTable(tableName, revisionId);
			ConfigFiles configFiles = getConfigFiles(tableName);
			String directoryName = ConfigFileDetails.getDirectoryName(tableName);
			for (DefaultConfigFileData defaultConfigFileData : configFileData) {
				ConfigFile configFile = configFiles.get(defaultConfigFileData.getId(), defaultConfigFileData.getDefaultVersion());
				if (configFile != null && configFile.getName() != null && directoryName != null) {
					configurationFiles.put(new CompoundKey<>(directoryName, configFile.getName()), configFile);
				}
			}
		}
		return configurationFiles;
	}

	@Override
	public boolean hasConfigurationChanged(String revisionId) throws DataStoreException {
		// Returns true when at least one current entry has no equal entry in the revision. A null
		// id is true whenever any current entry exists.
		return getNumberOfChanges(revisionId) > 0;
	}

	/**
	 * Compares compound keys on key0 first and then on key1, using the given collator.
	 */
	public static class CompoundKeyComparator implements Comparator<CompoundKey<String, String>> {

		/**
		 * The same collator orders both keys, so its strength decides which keys compare equal.
		 */
		private final Collator collator;

		public CompoundKeyComparator(Collator collator) {
			this.collator = collator;
		}

		@Override
		public int compare(CompoundKey<String, String> o1, CompoundKey<String, String> o2) {
			// With PRIMARY strength, keys that differ only in case or accents compare as equal, so
			// a TreeMap using this comparator merges them.
			int key0Result = collator.compare(o1.getKey0(), o2.getKey0());
			if (key0Result != 0) {
				return key0Result;
			} else {
				return collator.compare(o1.getKey1(), o2.getKey1());
			}
		}
	}

	public ConfigRevisionSetComplexType migrateOldStyleRevisionToCastorConfig(final ConfigRevisionData configRevisionData) throws DataStoreException {
		// PRIMARY strength makes both the map and the name sets ignore case and accent differences
		// when sorting and removing duplicates.
		Collator collator = Collator.getInstance(Locale.US);
		collator.setStrength(Collator.PRIMARY);
		// The map is keyed by (table name, version); each value holds the sorted file names for
		// that pair.
		final Map<CompoundKey<String, String>, TreeSet<String>> tableVersionFileMap = new TreeMap<>(new CompoundKeyComparator(collator));
		log.info("Export of config files for revision " + configRevisionData.getRevisionId() + " started.");
		// Because retrieveRevision skips deleted or inactive versions, those entries are absent
		// from the migrated set.
		retrieveRevision(configRevisionData.getRevisionId(), new ConfigFileHandler() {

			@Override
			public void handle(String tableName, String configFileId, String version, ConfigFile configFile) {
				if (configFile==null) {
					if (log.isDebugEnabled())
						log.debug("Including missing config file in migrated ConfigRevisionSet: tableName: "+tableName+", version: "+version+", configFileId: "+ configFileId);
				}
				CompoundKey<String, String> key = new CompoundKey<>(tableName, version);
				TreeSet<String> set = tableVersionFileMap.get(key);
				if (set == null) {
					// Each name set uses the same collator, so two file names that differ only in
					// case are kept once.
					set = new TreeSet<>(collator);
					tableVersionFileMap.put(key, set);
				}
				// missing files are included by their id
				set.add(configFile == null ? configFileId : configFile.getName());
			}
		});
		// The revision's metadata and the collected map are turned into the revision-set structure
		// by ConfigRevisionSetsTable.
		return ConfigRevisionSetsTable.fillConfigRevisionSetComplexType(configRevisionData, tableVersionFileMap);
	}
}
