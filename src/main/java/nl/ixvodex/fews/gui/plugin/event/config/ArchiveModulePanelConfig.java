/*
 * Reads the archive module display configuration and turns it into values the archive panel can
 * use directly: level thresholds, a download folder for each data kind, the archive server, event
 * permissions, an optional default time step, the import workflow and the search data types. All
 * of this happens in the constructor, which calls createDownloadFolders and the static helpers.
 * After that the object only hands out values through getters. Building the object also creates
 * any missing folders on disk, so construction throws when a directory cannot be made.
 */
package nl.ixvodex.fews.gui.plugin.event.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.fews.castor.ArchiveModuleDisplayComplexType;
import nl.ixvodex.fews.castor.ArchiveThresholdIdsComplexType;
import nl.ixvodex.fews.castor.SearchDataTypesComplexType;
import nl.ixvodex.fews.castor.types.SearchDataTypeSimpleType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.event.ArchiveModulePanel;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ArchiveModulePanelConfig {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Null when the configuration has no searchDataTypes element. The getter hands out a copy,
	 * never this array.
	 */
	private final String[] searchDataTypes;
	/**
	 * These ten folders are all assigned by createDownloadFolders during construction, so they are
	 * non-null after the constructor returns.
	 */
	private File downloadFolderObserved = null;
	private File downloadFolderSimulated = null;
	private File downloadFolderExternalForecasts = null;
	private File downloadFolderRatingCurves = null;
	private File downloadFolderHistoricalEvents = null;
	private File downloadFolderForecasterNotes = null;
	private File downloadFolderConfig = null;
	private File downloadFolderSnapShots = null;
	private File downloadFolderProducts = null;
	private File downloadFolderEventAttachments = null;

	private final String createEventPermission;
	private final String deleteEventPermission;

	/**
	 * Holds the thresholds in the order their ids appear in the configuration. It is filled only
	 * in the constructor and exposed read-only.
	 */
	private final ArrayList<LevelThreshold> thresholds = new ArrayList<>();
	private final ArchiveServer openArchive;
	/**
	 * True only when the flag is present, set to true, and the panel is not running stand-alone.
	 */
	private final boolean disableDownloadButtonsAtOperatorClient;
	/**
	 * Stays null when the configuration gives no default historical event time step.
	 */
	private TimeStep defaultTimeStep = null;

	/**
	 * Kept as configured even when no matching workflow exists; in that case archiveImportWorkflow
	 * is WorkflowDescriptor.NONE.
	 */
	private final String archiveImportWorkflowId;
	private final WorkflowDescriptor archiveImportWorkflow;

	/**
	 * When configFile is null, the display config file for ArchiveModulePanel is looked up from
	 * the data store instead. A FileNotFoundException is rethrown as a plain Exception; any other
	 * exception propagates unchanged.
	 */
	public ArchiveModulePanelConfig(DataStore dataStore, RegionConfig regionConfig, ConfigFile configFile, boolean isStandAlone) throws Exception {
		try {
			if (configFile == null) {
				configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(dataStore.getConfig(), null, ArchiveModulePanel.class);
			}
			ArchiveModuleDisplayComplexType panelConfigCastor = configFile.unmarshal(ArchiveModuleDisplayComplexType.class);
			ArchiveThresholdIdsComplexType thresholdIds = panelConfigCastor.getLevelThresholds();

			// Without a levelThresholds element the threshold list simply stays empty.
			if (thresholdIds != null) {
				for (int i = 0; i < thresholdIds.getLevelThresholdIdCount(); ++i) {
					String levelThresholdId = thresholdIds.getLevelThresholdId(i);
					LevelThreshold levelThreshold = regionConfig.getThresholdGroups().getLevelThreshold(levelThresholdId);
					thresholds.add(levelThreshold);
				}
			}

			// Example: the flag is true but isStandAlone is true, so the result is false and the
			// download buttons stay enabled.
			disableDownloadButtonsAtOperatorClient =
					panelConfigCastor.hasDisableDataDownloadAtOperatorClient() &&
					panelConfigCastor.getDisableDataDownloadAtOperatorClient() && !isStandAlone;

			// The download folders are resolved and created before the work folder. A failure on
			// any of them stops construction.
			createDownloadFolders(panelConfigCastor);
			createFolder(new File(panelConfigCastor.getWorkFolder()));

			Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
			openArchive = ArchiveServer.getArchiveServer(archive.getElasticSearchURL(), archive.getBaseUrlServer());
			createEventPermission = panelConfigCastor.getCreateEventPermission();
			deleteEventPermission = panelConfigCastor.getDeleteEventPermission();

			// The time step is built in GMT, with the region's time steps available for resolving
			// it.
			if (panelConfigCastor.getDefaultHistoricalEventTimeStep() != null) {
				TimeSteps timeSteps = regionConfig.getTimeSteps();
				defaultTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(panelConfigCastor.getDefaultHistoricalEventTimeStep(), timeSteps, TimeZone.getTimeZone("GMT"), configFile );
			}

			archiveImportWorkflowId = panelConfigCastor.getArchiveImportWorkflowId();
			archiveImportWorkflow = getDefaultImportWorkflow(panelConfigCastor.getArchiveImportWorkflowId(), regionConfig.getWorkflowDescriptors());

			searchDataTypes = getSearchDataTypes(panelConfigCastor);

		} catch (FileNotFoundException e) {
			throw new Exception("Config file not found");
		}
	}

	/**
	 * Never returns null. A null id and an id missing from workflows both give
	 * WorkflowDescriptor.NONE; only the missing id is logged as an error.
	 */
	private static WorkflowDescriptor getDefaultImportWorkflow(String importWorkflow, WorkflowDescriptors workflows) {
		if (importWorkflow == null)
			return WorkflowDescriptor.NONE;

		WorkflowDescriptor workflowDescriptor = workflows.get(importWorkflow);
		if (workflowDescriptor != null)
			return workflowDescriptor;

		log.error("archiveImportWorkflowId " + importWorkflow + " does not exist !");
		return WorkflowDescriptor.NONE;
	}

	/**
	 * Returns null when the element is absent, otherwise each configured type's toString in
	 * configuration order. An element with no types gives an empty array.
	 */
	private static String[] getSearchDataTypes(ArchiveModuleDisplayComplexType panelConfigCastor) {
		final SearchDataTypesComplexType searchDataTypesCastor = panelConfigCastor.getSearchDataTypes();
		if (searchDataTypesCastor == null) {
			return null;
		}
		SearchDataTypeSimpleType[] searchDataTypesArray = searchDataTypesCastor.getType();
		String[] searchDataTypes = new String[searchDataTypesArray.length ];
		for (int i=0; i<searchDataTypesArray.length; ++i) {
			searchDataTypes[i] = searchDataTypesArray[i].toString();
		}
		return searchDataTypes;
	}

	/**
	 * Assumes the downloadFolders element is present. Every folder path is resolved before any
	 * directory is created.
	 */
	private void createDownloadFolders(ArchiveModuleDisplayComplexType panelConfigCastor) throws Exception {

		String downloadFolder = panelConfigCastor.getDownloadFolders().getDownloadFolderObserved();
		downloadFolderObserved = new File(downloadFolder);
		downloadFolder = panelConfigCastor.getDownloadFolders().getDownloadFolderSimulated();
		downloadFolderSimulated = new File(downloadFolder);
		downloadFolder = panelConfigCastor.getDownloadFolders().getDownloadFolderExternalForecasts();
		downloadFolderExternalForecasts = new File(downloadFolder);
		downloadFolder = panelConfigCastor.getDownloadFolders().getDownloadFolderRatingCurves();
		downloadFolderRatingCurves = new File(downloadFolder);
		downloadFolder = panelConfigCastor.getDownloadFolders().getDownloadFolderHistoricalEvents();
		downloadFolderHistoricalEvents = new File(downloadFolder);
		downloadFolder = panelConfigCastor.getDownloadFolders().getDownloadFolderForecasterNotes();
		downloadFolderForecasterNotes = new File(downloadFolder);
		downloadFolder = panelConfigCastor.getDownloadFolders().getDownloadFolderConfiguration();
		downloadFolderConfig = new File(downloadFolder);
		downloadFolder = panelConfigCastor.getDownloadFolders().getDownloadFolderEventAttachments();
		downloadFolderEventAttachments = new File(downloadFolder);
		downloadFolder = panelConfigCastor.getDownloadFolders().getDownloadFolderSnapShots();

		// A missing snapshot folder defaults to a sibling of the observed folder. Example:
		// observed "/data/archive/observed" gives "/data/archive/snapshot". An observed path with
		// no parent gives a relative "snapshot".
		if (downloadFolder == null) {
			downloadFolderSnapShots = new File(downloadFolderObserved.getParentFile(), "snapshot");
		}  else {
			downloadFolderSnapShots = new File(downloadFolder);
		}

		// The products folder uses the same default rule as snapshots, which gives
		// "/data/archive/products" in the example above.
		downloadFolder = panelConfigCastor.getDownloadFolders().getDownloadFolderProducts();
		if (downloadFolder == null) {
			downloadFolderProducts = new File(downloadFolderObserved.getParentFile(), "products");
		} else {
			downloadFolderProducts = new File(downloadFolder);
		}
		createFolder(downloadFolderObserved);
		createFolder(downloadFolderSimulated);
		createFolder(downloadFolderExternalForecasts);
		createFolder(downloadFolderRatingCurves);
		createFolder(downloadFolderHistoricalEvents);
		createFolder(downloadFolderForecasterNotes);
		createFolder(downloadFolderConfig);
		createFolder(downloadFolderEventAttachments);
		createFolder(downloadFolderSnapShots);
		createFolder(downloadFolderProducts);
	}

	/**
	 * An existing path is left untouched and nothing is logged. Otherwise mkdirs also creates
	 * missing parents, and a false result becomes an exception naming the folder.
	 */
	private static void createFolder(File folder) throws Exception {
		if (!folder.exists()) {
			if (!folder.mkdirs())
				throw new Exception("Could not create directory:" + folder);
			else
				log.info("created directory " + folder);
		}
	}

	public TimeStep getDefaultTimeStep() {
		return defaultTimeStep;
	}

	public boolean isDisableDownloadButtonsAtOperatorClient() {
		return disableDownloadButtonsAtOperatorClient;
	}

	public File getDownloadFolderEventAttachments() {
		return downloadFolderEventAttachments;
	}
	public File getDownloadFolderObserved() {
		return downloadFolderObserved;
	}

	public File getDownloadFolderSimulated() {
		return downloadFolderSimulated;
	}

	public File getDownloadFolderExternalForecasts() {
		return downloadFolderExternalForecasts;
	}

	public File getDownloadFolderRatingCurves() {
		return downloadFolderRatingCurves;
	}

	public File getDownloadFolderHistoricalEvents() {
		return downloadFolderHistoricalEvents;
	}

	public File getDownloadFolderForecasterNotes() {
		return downloadFolderForecasterNotes;
	}

	public File getDownloadFolderConfig() {
		return downloadFolderConfig;
	}

	public File getDownloadFolderProducts() {
		return downloadFolderProducts;
	}

	public File getDownloadFolderSnapShots() {
		return downloadFolderSnapShots;
	}

	public String getDeleteEventPermission() {
		return deleteEventPermission;
	}

	public String getCreateEventPermission() {
		return createEventPermission;
	}

	public ArchiveServer getArchive() {
		return openArchive;
	}

	/**
	 * Returns a read-only view, so callers cannot add or remove thresholds.
	 */
	public List<LevelThreshold> getThresholds() {
		return Collections.unmodifiableList(thresholds);
	}

	public String getArchiveImportWorkflowId() {
		return archiveImportWorkflowId;
	}

	public WorkflowDescriptor getArchiveImportWorkflow() {
		return archiveImportWorkflow;
	}

	/**
	 * Copies the array so callers cannot change the configured types; null passes through as null.
	 */
	public String[] getSearchDataTypes () {
		return searchDataTypes == null ? null : Clasz.strings.copyOfArray(searchDataTypes);
	}
}
