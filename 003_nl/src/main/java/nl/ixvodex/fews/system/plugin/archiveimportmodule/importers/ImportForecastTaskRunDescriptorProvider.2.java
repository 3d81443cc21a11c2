package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

// Rest of ImportForecastTaskRunDescriptorProvider (joined from this part): the what-if import of an archived run.
// Left here: it needs the newer what-if generation (WhatIf scenarios from templates: region config
// WhatIfTemplates / getWhatIfTemplates, WhatIfScenarioDescriptors.add(SystemActivityDescriptor, WhatIf)); the built
// descriptors hold WhatIfScenario (add(id, description, scenario)). Reached only for a run exported with a what-if.

import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaData;
import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataReader;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplates;
import nl.ixvodex.fews.system.data.runs.WhatIf;
import nl.ixvodex.util.FileUtils;

public class ImportForecastTaskRunDescriptorProvider implements Disposable {

	public TaskRunDescriptor provideTaskRunDescriptor(final File runInfoFile, final File metaDataBestFile, final boolean withHistoricWhatIf)
			throws DataStoreException, IOException {
		if (withHistoricWhatIf) {
			addWhatIf(metaDataBestFile, taskProperties, dataStore, systemActivityDescriptor, regionConfig.getWhatIfTemplates());
		}
	}

	/**
	 * Throws when the simulation metadata cannot be read. Without a what-if scenario path the
	 * properties are left unchanged. The scenario path is resolved against the metadata file's
	 * folder.
	 */
	private static void addWhatIf(final File metaDataSimulationFile, final TaskProperties taskProperties, final DataStore dataStore,
			final SystemActivityDescriptor systemActivityDescriptor, final WhatIfTemplates whatIfTemplates) throws IOException, DataStoreException {
		final SimulationMetaData simulationMetaData = SimulationMetaDataReader.readMetaData(metaDataSimulationFile);
		if (simulationMetaData == null) {
			throw new DataStoreException("Meta data for simulation could not be read");
		}
		if (simulationMetaData.getRelativePathWhatIfScenario() == null) {
			return;
		}
		final WhatIf whatIf = WhatIf.createFromXmlText(FileUtils.readText(
				new File(metaDataSimulationFile.getParentFile(), simulationMetaData.getRelativePathWhatIfScenario())));
		taskProperties.setWhatIfScenarioDescriptor(dataStore.getRuns().getWhatIfScenarioDescriptors().add(systemActivityDescriptor, whatIf));
	}
}
