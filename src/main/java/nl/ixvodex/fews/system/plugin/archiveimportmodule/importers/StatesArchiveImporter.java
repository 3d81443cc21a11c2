/*
 * Imports the warm module states listed in simulation metadata from a download folder into the
 * data store's warm states. Each state is linked to the given task run descriptor. importArchive
 * finds the listed files and hands each existing one to importState. importState skips states
 * already imported from the archive, and retries reads that fail with a recoverable I/O error. The
 * NONE instance has no data store and refuses to import.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import nl.ixvodex.archive.util.metadata.MetaData;
import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataProvider;
import nl.ixvodex.archive.util.metadata.states.StateContent;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.states.WarmModuleInstanceStates;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.io.IORecoverableException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class StatesArchiveImporter implements None {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Shared placeholder instance with null fields; importArchive throws for it, and isNone
	 * reports it.
	 */
	static final StatesArchiveImporter NONE = new StatesArchiveImporter();

	private final DataStore dataStore;
	private final RegionConfig regionConfig;

	@SuppressWarnings("ConstantConditions")
	private StatesArchiveImporter() {
		dataStore = null;
		regionConfig = null;
	}

	/**
	 * Both arguments must be non-null, which the usable instances rely on in importState.
	 */
	StatesArchiveImporter(DataStore dataStore, RegionConfig regionConfig) {
		Arguments.require.notNull(dataStore).notNull(regionConfig);
		this.dataStore = dataStore;
		this.regionConfig = regionConfig;
	}

	void importArchive(final MetaData metaData, final File downloadFolder, TaskRunDescriptor taskRunDescriptor) throws Exception {
		if (this == NONE) {
			throw new IllegalStateException("this == NONE");
		}
		// Metadata without simulation content has no states, so it is ignored.
		if (!(metaData instanceof SimulationMetaDataProvider)) {
			return;
		}
		final SimulationMetaDataProvider simulationMetaDataProvider = (SimulationMetaDataProvider) metaData;
		if (simulationMetaDataProvider.statesFileCount() < 1) {
			if (log.isDebugEnabled()) {
				log.debug("No states available in metaData.xml in " + downloadFolder.getAbsolutePath());
			}
			return;
		}
		final WarmModuleInstanceStates warmStates = dataStore.getModuleInstanceStates().getWarmModuleInstanceStates();
		for (int i = 0; i < simulationMetaDataProvider.statesFileCount(); i++) {
			final StateContent stateContent = simulationMetaDataProvider.getState(i);
			final File stateFile = new File(downloadFolder, stateContent.getRelativeFilePath());
			// A missing state file is logged and skipped; the remaining listed states are still
			// imported.
			if (!stateFile.exists()) {
				log.warn(stateFile.getAbsolutePath() + " not found !");
			} else {
				importState(warmStates, stateContent, stateFile, taskRunDescriptor);
			}
		}
	}

	/**
	 * Each attempt reopens the file, looks up the module instance, skips the state if one with the
	 * same module instance and creation time was already imported from the archive, and otherwise
	 * stores the whole file as bytes. Attempts follow each other with no delay.
	 */
	private void importState(WarmModuleInstanceStates warmStates, StateContent stateContent, File stateFile, TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
		int failCounter = 0;
		while (true) {
			try (final InputStream inputStream = FileUtils.newInputStream(stateFile)) {
				final ModuleInstanceDescriptor moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors()
						.getByPersistentId(stateContent.getModuleInstanceId());
				if (warmStates.containsImportedFromArchiveStateTime(moduleInstanceDescriptor, stateContent.getCreationTime())) {
					return;
				}
				try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
					// The file is copied fully into memory through a 1024-byte buffer before it is
					// added.
					IOUtils.copy(inputStream, outputStream, new byte[1024]);
					warmStates.add(taskRunDescriptor, moduleInstanceDescriptor, stateContent.getCreationTime(),
							outputStream.toByteArray(), Long.MAX_VALUE, 4);
				}
				break;
			} catch (IORecoverableException e) {
				// Post-increment: failures 1 to 11 see values 0 to 10 and retry, and failure 12
				// sees 11 and throws, so there are at most 12 attempts.
				if (failCounter++ > 10) {
					throw new DataStoreException(e);
				}
				log.info("Retry import state due " + e.getMessage());
			} catch (IOException e) {
				// Non-recoverable I/O errors are not retried and leave as an unchecked exception.
				throw new RuntimeException(e);
			}
		}
	}

	public boolean isNone() {
		return this == NONE;
	}
}
