package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import java.io.File;

import nl.ixvodex.archive.catalogue.DownloadModule;
import nl.ixvodex.archive.harvest.util.OpenArchiveMetaDataWrapper;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;

public class ImportArchiveUtil {
	/**
	 * Imports the three download folders in a fixed order: observed, then external forecast, then
	 * simulated. Simulated runs get their task run descriptors from a provider built on the
	 * session. The other two are attached to the archive integration descriptor.
	 */
	public static void importDataForOC(final DownloadModule module, final FewsEnvironment environment) throws Exception {
		final File observedFolder = module
				.getDownloadFolder(OpenArchiveMetaDataWrapper.MetaDataType.observed);
		new ImportArchiveObservedData(observedFolder, environment.getDataStore(),
				environment.getRegionConfig(), environment.getDataStore()
						.getRuns().getSystemActivityDescriptors()
						.getArchiveIntegrationDescriptor()).importArchive();

		final File externalForecastFolder = module
				.getDownloadFolder(OpenArchiveMetaDataWrapper.MetaDataType.externalForecast);
		new ImportArchiveExternalForecastData(externalForecastFolder,
				environment.getDataStore(), environment.getRegionConfig(),
				environment.getDataStore().getRuns()
						.getSystemActivityDescriptors()
						.getArchiveIntegrationDescriptor()).importArchive();

		final File simulatedFolder = module
				.getDownloadFolder(OpenArchiveMetaDataWrapper.MetaDataType.simulated);
		final ImportForecastTaskRunDescriptorProvider taskRunDescriptorProvider = new ImportForecastTaskRunDescriptorProvider(environment
				.getSession(), environment.getDataStore(), environment
				.getRegionConfig(), environment.getClientType().isStandAlone());
		new ImportArchive(simulatedFolder, environment.getDataStore(),
				environment.getRegionConfig(), taskRunDescriptorProvider,
				false).importArchive();
	}	
	
}
