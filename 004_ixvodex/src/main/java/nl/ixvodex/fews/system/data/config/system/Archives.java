/*
 * Turns the ARCHIVES system configuration file into an Archive, a set of external CF-compliant
 * NetCDF storages and archive database settings. create unmarshals the file, reads each storage
 * element with its own seamless integration filter, and passes all three parts to the constructor,
 * which indexes the storages by id. A missing file or any exception during reading yields the
 * shared NONE instance instead of a partial result.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.ArchiveComplexType;
import nl.ixvodex.fews.castor.ArchiveDatabaseComplexType;
import nl.ixvodex.fews.castor.ExternalCFCompliantNetCDFStorageComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.util.None;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Archives implements None {
	private final static Logger log = LogManager.getLogger();

	/**
	 * Sentinel that combines the other sentinels with no storages; isNone compares identity, so an
	 * empty Archives built elsewhere is not NONE.
	 */
	public static final Archives NONE = new Archives(Archive.NONE, Collections.emptyList(), ArchiveDatabaseSettings.NONE);

	private final Archive archive;
	private final ArchiveDatabaseSettings archiveDatabaseSettings;

	/**
	 * Keyed by storage id; when two storages share an id, the later one in the list replaces the
	 * earlier. HashMap gives no iteration order.
	 */
	private final Map<String, ExternalCFCompliantNetCdfStorage> externalCFCompliantNetCdfStorages = new HashMap<>();
	public Archives(Archive archive, List<ExternalCFCompliantNetCdfStorage> externalCFCompliantNetCdfStoragesList, ArchiveDatabaseSettings archiveDatabaseSettings) {
		this.archive = archive;
		this.archiveDatabaseSettings = archiveDatabaseSettings;
		externalCFCompliantNetCdfStoragesList.forEach(externalCFCompliantNetCdfStorage -> this.externalCFCompliantNetCdfStorages.put(externalCFCompliantNetCdfStorage.getId(), externalCFCompliantNetCdfStorage));

	}

	public ArchiveDatabaseSettings getArchiveDatabaseSettings() {
		return archiveDatabaseSettings;
	}

	public Archive getArchive() {
		return archive;
	}

	public List<ExternalCFCompliantNetCdfStorage> getExternalCFCompliantNetCdfStorages() {

		// Returns a fresh list, so callers cannot change the map; its order follows the HashMap
		// and not the configuration.
		return new ArrayList<>(externalCFCompliantNetCdfStorages.values());
	}

	public ExternalCFCompliantNetCdfStorage getExternalCFCompliantNetCdfStorage(String id) {
		// Returns null for an unknown id.
		return externalCFCompliantNetCdfStorages.get(id);
	}

	/**
	 * Returns NONE when the selection has no ARCHIVES file, or when unmarshalling or building any
	 * part throws.
	 */
	public static Archives create(ConfigFileSelection<SystemConfigType> selection) {
		ConfigFile file = selection.get(SystemConfigType.ARCHIVES);
		if (file == null)
			return NONE;

		try {
			ArchiveComplexType archivesConfig = file.unmarshal(ArchiveComplexType.class);

			String catalogueURL = archivesConfig.getCatalogueUrl();
			String fileServerURL = archivesConfig.getFileServerUrl();
			String openDapUrl = archivesConfig.getOpenDapUrl();
			String elasticSearchURL = archivesConfig.getElasticSearchUrl();
			// A missing retry count becomes 0 here, not the -1 default of the Archive field.
			int maxConnectionRetryCount = (archivesConfig.hasMaxConnectionRetryCount()) ? archivesConfig.getMaxConnectionRetryCount() : 0;
			// True only when the element is present and set to true.
			boolean seamlessIntegrationIsOptional = archivesConfig.hasSeamlessIntegrationIsOptional() && archivesConfig.getSeamlessIntegrationIsOptional();
			ExternalStorageSeamlessIntegrationFilter filter = ExternalStorageSeamlessIntegrationFilter.createFromCastor(archivesConfig.getSeamlessIntegrationTimeSeriesGroup(), file);
			boolean webServiceAlwaysImportsDataFromArchive = archivesConfig.getFewsWebServicesAlwaysImportsDataFromExternalDataSource();

			Archive archive = new Archive(catalogueURL, fileServerURL, openDapUrl, elasticSearchURL, archivesConfig.getCreateFewsConfigFromArchive(), webServiceAlwaysImportsDataFromArchive, maxConnectionRetryCount, seamlessIntegrationIsOptional, filter);
			// The data folder is applied after construction and only when configured, so otherwise
			// it stays null.
			if (archivesConfig.getDataFolder() != null)
				archive.setDataFolder(archivesConfig.getDataFolder());

			List<ExternalCFCompliantNetCdfStorage> externalCFCompliantNetCdfStoragesList = new ArrayList<>();
			// Each storage gets its own filter from its own time series group, separate from the
			// archive-level filter above.
			for (int i = 0; i < archivesConfig.getExternalCFCompliantNetCdfStorageCount(); i++) {
				ExternalCFCompliantNetCDFStorageComplexType externalCFCompliantNetCDFStorageComplexType = archivesConfig.getExternalCFCompliantNetCdfStorage(i);
				String id                    	      = externalCFCompliantNetCDFStorageComplexType.getId();
				String idMapId               	      = externalCFCompliantNetCDFStorageComplexType.getIdMapId();
				String url                   	      = externalCFCompliantNetCDFStorageComplexType.getUrl();
				boolean layerIndexAsLocationId  	  = externalCFCompliantNetCDFStorageComplexType.getLayerIndexAsLocationId();
				ExternalStorageSeamlessIntegrationFilter externalStorageFilter = ExternalStorageSeamlessIntegrationFilter.createFromCastor(externalCFCompliantNetCDFStorageComplexType.getSeamlessIntegrationTimeSeriesGroup(), file);
				externalCFCompliantNetCdfStoragesList.add(new ExternalCFCompliantNetCdfStorage(id, idMapId, url, layerIndexAsLocationId, externalStorageFilter));
			}
			ArchiveDatabaseSettings archiveDatabaseSettings = createArchiveDatabase(archivesConfig, file);

			return new Archives(archive, externalCFCompliantNetCdfStoragesList, archiveDatabaseSettings);
		} catch (Exception exception) {
			log.error("Error occurred when trying to read the config file for the archives %s", exception);
		}
		return NONE;
	}

	private static ArchiveDatabaseSettings createArchiveDatabase(ArchiveComplexType archivesConfig, ConfigFile file) throws Exception {
		// A configuration without an archive database element yields the NONE settings rather than
		// a builder with nulls.
		if (archivesConfig.getArchiveDatabase() == null) {
			return ArchiveDatabaseSettings.NONE;
		}

		ArchiveDatabaseComplexType archiveDatabase = archivesConfig.getArchiveDatabase();
		ArchiveDatabaseSettings.Builder builder = ArchiveDatabaseSettings.clasz.newBuilder();
		builder.setPluginDirectory(archiveDatabase.getOpenDatabasePluginPanelBinDir());
		builder.setArchiveDatabaseURL(archiveDatabase.getArchiveDatabaseUrl());
		// The password is resolved by CastorUtils from the user-and-password element and the
		// config file, while the user name is read straight from the element; if that element is
		// missing, the runtime exception reaches the catch in create, which then returns NONE.
		builder.setPassword(CastorUtils.getPassword(archiveDatabase.getUserAndPassword(), file));
		builder.setUserName(archiveDatabase.getUserAndPassword().getUser());
		builder.setFactoryMethod(archiveDatabase.getPluginFactoryMethod());
		builder.setPluginClass(archiveDatabase.getPluginClass());

		return builder.build();
	}

	@Override
	public boolean isNone() {
		return this == NONE;
	}
}
