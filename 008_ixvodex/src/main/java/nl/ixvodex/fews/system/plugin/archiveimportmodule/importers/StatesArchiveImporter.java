/*
 * Copies the warm-state files listed in a run's simulation metadata into the data store's warm
 * states and records them under an archive-state-import task run descriptor. NONE is a sentinel
 * with null fields that stands for "no states importer", and calling importArchive on it throws. A
 * state whose module instance and creation time were already imported from the archive is skipped.
 * A copy that fails with an IORecoverableException is retried from the start.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import nl.ixvodex.archive.util.metadata.MetaData;
import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataProvider;
import nl.ixvodex.archive.util.metadata.states.StateContent;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WarmStates;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.io.IORecoverableException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class StatesArchiveImporter {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Compared by identity, both in importArchive and by callers.
	 */
	static final StatesArchiveImporter NONE = new StatesArchiveImporter();
	private final DataStore dataStore;
	private final RegionConfig regionConfig;

	private StatesArchiveImporter() {
		this.dataStore = null;
		this.regionConfig = null;
	}

	StatesArchiveImporter(DataStore dataStore, RegionConfig regionConfig) {
		Arguments.require.notNull(dataStore).notNull(regionConfig);
		this.dataStore = dataStore;
		this.regionConfig = regionConfig;
	}

	/**
	 * Metadata that is not a SimulationMetaDataProvider, or that lists no states, returns without
	 * doing anything. A listed file that is missing is logged as a warning and skipped, and the
	 * remaining states are still processed.
	 */
	void importArchive(MetaData metaData, File archiveRunFolder) throws Exception {
		if (this == NONE) {
			throw new IllegalStateException("this == NONE");
		}

		if (!(metaData instanceof SimulationMetaDataProvider)) {
			return;
		}
		SimulationMetaDataProvider simulationMetaDataProvider = (SimulationMetaDataProvider) metaData;
		if (simulationMetaDataProvider.statesFileCount() < 1) {
			if (log.isDebugEnabled()) {
				log.debug("No states available in metaData.xml in " + archiveRunFolder.getAbsolutePath());
			}
			return;
		}

		// Used to write and register states. The duplicate check in importState reads the warm
		// states from the data store again.
		WarmStates warmStates = dataStore.getRuns().getWarmStates();

		for (int i = 0; i < simulationMetaDataProvider.statesFileCount(); i++) {
			StateContent state = simulationMetaDataProvider.getState(i);
			File file = new File(archiveRunFolder, state.getRelativeFilePath());
			if (!file.exists()) {
				log.warn(file.getAbsolutePath() + " not found !");
			} else {
				importState(warmStates, state, file);
			}
		}
	}

	/**
	 * Each attempt reopens the file and starts over. The counter check post-increments, so
	 * attempts 1 to 11 that fail recoverably are retried and the 12th failure throws a
	 * DataStoreException. There is no wait between attempts.
	 */
	private void importState(WarmStates warmStates, StateContent state, File file) throws DataStoreException {
		int recoverableExceptionCount = 0;
		while (true) {
			try {
				try (InputStream stateInputStream = FileUtils.newInputStream(file)) {
					ModuleInstanceDescriptor moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().getByPersistentId(state.getModuleInstanceId());
					// The import task run descriptor is obtained, and created if absent, before
					// the duplicate check, so it exists even when the state is skipped.
					TaskRunDescriptor importTaskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().addArchiveStateImportIfAbsent();

					if (dataStore.getRuns().getWarmStates().containsImportedFromArchiveStateTime(moduleInstanceDescriptor, state.getCreationTime())) {
						// the state is already imported, don't import it again
						return;
					}
					OutputStream stateOutputStream = warmStates.createOutputStream(importTaskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN, false);
					// On a copy failure the output stream is closed, any close error is attached
					// as suppressed, and the original IOException goes on to the catch clauses
					// below.
					try {
						IOUtils.copy(stateInputStream, stateOutputStream, new byte[1024]);
						stateInputStream.close();
					} catch (IOException e) {
						try {
							stateOutputStream.close();
						} catch (IOException closeException) {
							e.addSuppressed(closeException);
						}
						throw e;
					}
					// On success the output stream is not closed here; it is handed to add
					// together with the state's creation time.
					warmStates.add(importTaskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN, state.getCreationTime(), stateOutputStream, Long.MAX_VALUE, 4);
				}
				break;
			} catch (IORecoverableException e) {
				if (recoverableExceptionCount++ > 10) {
					throw new DataStoreException(e);
				}
				log.info("Retry import state due " + e.getMessage());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
