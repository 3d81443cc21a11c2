/*
 * Sets up the importer for single external-data import requests and hands each request to an
 * importer chosen for it. The constructor reads the region config and the system archive's data
 * folder and file server URL from the data store once. With these it builds one
 * OpenArchiveNetcdfFileImporter and a factory that shares that importer with every importer it
 * creates. importFromExternalDataSource then asks the factory for an importer for the request and
 * passes the same request on to it.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequests;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.externaldatasource.importers.ExternalDataSourceImporterFactory;
import nl.ixvodex.fews.system.data.externaldatasource.importers.OpenArchiveNetcdfFileImporter;
import nl.ixvodex.fews.system.data.requestimporter.ExternalDataSourcesImporter;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExternalDataSourcesImporterImpl implements ExternalDataSourcesImporter
{
	private static final Logger log = LogManager.getLogger();

	private final ExternalDataSourceImporterFactory externalDataSourceImporterFactory;

	public ExternalDataSourcesImporterImpl(final DataStore dataStore, final boolean timeSeriesOnly, final boolean calculationOnly,
		final boolean logOnly)
	{
		// The config is read here, at construction, so a config change made later is not seen by
		// this instance.
		RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
		Archive systemArchive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
		// Of the three flags, only calculationOnly is passed on; it goes to the NetCDF importer
		// together with the archive's data folder and file server URL.
		OpenArchiveNetcdfFileImporter netcdfFileImporter = new OpenArchiveNetcdfFileImporter(
			calculationOnly, systemArchive.getDataFolder(), systemArchive.getFileServerURL());
		externalDataSourceImporterFactory = new ExternalDataSourceImporterFactory(dataStore, regionConfig, netcdfFileImporter);
	}

	@Override
	public void importFromExternalDataSource(final SingleExternalDataImportRequest dataImportRequest) throws Exception
	{
		// A null request is ignored silently rather than reaching the factory.
		if (dataImportRequest == null)
			return;
			
		externalDataSourceImporterFactory.createImporter(dataImportRequest).importFromExternalDataSource(dataImportRequest);
	}
}
