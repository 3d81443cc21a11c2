/*
 * Drives the config editor. It loads the region's locations, location sets, validation rule sets
 * and rating curves from the data store, builds a command catalog from what was found, and opens
 * the Swing editor window. Edits are gathered as commands in a pending list, and every add or
 * remove notifies the registered listeners. On commit the list runs as one chain with a fresh
 * context, and the export candidates then go to the export handler. Id maps are unmarshalled on
 * first request, cached by id and by object, and each gets a save command in the catalog.
 */
package nl.ixvodex.fews.configeditor.main;

import java.awt.EventQueue;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.castor.IdMapComplexType;
import nl.ixvodex.fews.castor.LocationSetsComplexType;
import nl.ixvodex.fews.castor.LocationsComplexType;
import nl.ixvodex.fews.castor.RatingCurvesComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportRun;
import nl.ixvodex.fews.castor.ValidationRuleSetsComplexType;
import nl.ixvodex.fews.configeditor.command.CheckExportCandidatesCommand;
import nl.ixvodex.fews.configeditor.command.CheckIconFilesCommand;
import nl.ixvodex.fews.configeditor.command.CheckLocationSetsCommand;
import nl.ixvodex.fews.configeditor.command.CheckLocationsCommand;
import nl.ixvodex.fews.configeditor.command.CheckMapLayerFilesCommand;
import nl.ixvodex.fews.configeditor.command.CheckMapLayerFilesToImportCommand;
import nl.ixvodex.fews.configeditor.command.CheckRatingCurvesCommand;
import nl.ixvodex.fews.configeditor.command.CheckValidationRuleSetsCommand;
import nl.ixvodex.fews.configeditor.command.CommandFactory;
import nl.ixvodex.fews.configeditor.command.CommandInputFactoryImpl;
import nl.ixvodex.fews.configeditor.command.SaveIdMapCommand;
import nl.ixvodex.fews.configeditor.command.SaveLocationSetsCommand;
import nl.ixvodex.fews.configeditor.command.SaveLocationsCommand;
import nl.ixvodex.fews.configeditor.command.SaveMapLayerFilesCommand;
import nl.ixvodex.fews.configeditor.command.SaveRatingCurvesCommand;
import nl.ixvodex.fews.configeditor.command.SaveValidationRuleSetsCommand;
import nl.ixvodex.fews.configeditor.export.DataStoreExportHandler;
import nl.ixvodex.fews.configeditor.export.ExportCandidate;
import nl.ixvodex.fews.configeditor.export.ExportHandler;
import nl.ixvodex.fews.configeditor.gui.CommandReviewDialog;
import nl.ixvodex.fews.configeditor.gui.ConfigEditor;
import nl.ixvodex.fews.configeditor.gui.ConfigEditorUtils;
import nl.ixvodex.fews.configmanagement.ConfigManFileOperations;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImport;
import nl.ixvodex.fews.util.CorruptTimeSeriesBlobAnalyser;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.Patch;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.commons.chain.impl.CatalogBase;
import org.apache.commons.chain.impl.ChainBase;
import org.apache.commons.chain.impl.ContextBase;
import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ConfigEditorController {
	private final static Logger log = Logger.getLogger(ConfigEditorController.class);

	private DataStore dataStore;
   
	/**
	 * Each parsed config object stays null when its file is missing, and its ConfigFile is kept
	 * for the save commands; initCatalog uses these nulls to decide what to register.
	 */
	private LocationsComplexType locations;
	private ConfigFile locationsConfigFile;
	private LocationSetsComplexType locationSets;
	private ConfigFile locationSetsConfigFile;
	private ValidationRuleSetsComplexType validationRuleSets;
	private ConfigFile validationRuleSetsConfigFile;
	private RatingCurvesComplexType ratingCurves;
	private ConfigFile ratingCurvesConfigFile;  	
	private ConfigFileSelection<MapLayerDescriptor> mapLayerConfigFiles;
	private ConfigFileSelection<IconDescriptor> iconConfigFiles;
	private List<ExportCandidate> exportCandidates;

	/**
	 * Inverse caches filled together by getIdMap and cleared together, so getIdMap and getIdMapId
	 * stay consistent.
	 */
	private Map<String, IdMapComplexType> idMapMap = new HashMap<String,IdMapComplexType>();
	private Map<IdMapComplexType, String> idMapIdMap = new HashMap<IdMapComplexType, String>();

	private ConfigEditor configEditor;  
     
	/**
	 * Pending commands in execution order; getCommands returns this live list itself.
	 */
	private List<Command> commands = new ArrayList<Command>();
	public List<Command> getCommands() {
		return commands;
	}

	private Listeners<ConfigEditorController> commandsChangeListeners =
		new Listeners<ConfigEditorController>();
	private Map<ModuleInstanceDescriptor, TimeSeriesImportRun> timeSeriesImportRuns;
	private Catalog catalog;
	private ConfigEditorUtils configEditorUtils;
	private ExportHandler exportHandler;
	/**
	 * Set true on construction and false by close; read through isAlive.
	 */
	private boolean alive;
	private CommandFactory commandFactoryImpl;




	/**
	 * Construction does I/O: init refreshes the data store and unmarshals config files, so
	 * DataStoreException or ValidationException can escape here. The asserts only run with
	 * assertions enabled.
	 */
	public ConfigEditorController(DataStore dataStore, ExportHandler exportHandler) throws DataStoreException, ValidationException {
		assert dataStore != null;
		assert exportHandler != null;

		alive = true;
		this.dataStore = dataStore;
		this.exportHandler = exportHandler;

		// initialise the controller
		init();
		commandFactoryImpl = new CommandInputFactoryImpl(this);
   }

	public boolean isConfigEditorInitialized() {
		return configEditor != null;
	}

	/**
	 * The window is built on the calling thread and only made visible later on the event thread.
	 * close, getFrame and the commit dialogs use configEditor, so this must run before them.
	 */
	public void initConfigEditor() {
		configEditor = new ConfigEditor(this);
		configEditor.setIconImage(new ImageIcon(getClass().getResource("/nl/ixvodex/fews/configeditor/gui/icons/fews.png")).getImage());

		// show the GUI
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				configEditor.setVisible(true);
			}
		});
	}

	private Catalog initCatalog() {
		// Commands are keyed by Class.toString(), e.g. "class
		// nl.ixvodex.fews.configeditor.command.CheckLocationsCommand", so lookups must build their
		// keys the same way. Check and save commands for a config type are registered only when
		// its file was loaded.
		CatalogBase commandCatalog = new CatalogBase();
		// Always registered, since init creates the export candidate list before building the
		// catalog.
		commandCatalog.addCommand(CheckExportCandidatesCommand.class.toString(), new CheckExportCandidatesCommand(exportCandidates));
		if (locations != null) commandCatalog.addCommand(CheckLocationsCommand.class.toString(), new CheckLocationsCommand(locations));
		if (locationSets != null) commandCatalog.addCommand(CheckLocationSetsCommand.class.toString(), new CheckLocationSetsCommand(locationSets));
		if (validationRuleSets != null) {
			commandCatalog.addCommand(CheckValidationRuleSetsCommand.class.toString(), new CheckValidationRuleSetsCommand(validationRuleSets));
			// Save commands receive this same catalog instance, so id-map save commands added
			// later by getIdMap land in the catalog they hold.
			commandCatalog.addCommand(SaveValidationRuleSetsCommand.class.toString(), new SaveValidationRuleSetsCommand(validationRuleSetsConfigFile, commandCatalog));
		}
		if (locations != null) commandCatalog.addCommand(SaveLocationsCommand.class.toString(), new SaveLocationsCommand(locationsConfigFile, commandCatalog));
		if (locationSets != null) commandCatalog.addCommand(SaveLocationSetsCommand.class.toString(), new SaveLocationSetsCommand(locationSetsConfigFile, commandCatalog));
		if (ratingCurves != null) {
			commandCatalog.addCommand(CheckRatingCurvesCommand.class.toString(), new CheckRatingCurvesCommand(ratingCurves));
			commandCatalog.addCommand(SaveRatingCurvesCommand.class.toString(), new SaveRatingCurvesCommand(ratingCurvesConfigFile, commandCatalog));
		}
		// Map layer and icon commands are registered only when both selections are non-null.
		if (mapLayerConfigFiles != null && iconConfigFiles != null) {
			commandCatalog.addCommand(CheckMapLayerFilesCommand.class.toString(), new CheckMapLayerFilesCommand(mapLayerConfigFiles));
			commandCatalog.addCommand(CheckMapLayerFilesToImportCommand.class.toString(), new CheckMapLayerFilesToImportCommand());
			commandCatalog.addCommand(CheckIconFilesCommand.class.toString(), new CheckIconFilesCommand(iconConfigFiles));
			commandCatalog.addCommand(SaveMapLayerFilesCommand.class.toString(), new SaveMapLayerFilesCommand(commandCatalog));
		}
		return commandCatalog;
	}

	/**
	 *
	 * @param args	region name or directory, optionally followed by the bin directory
	 */
	public static void main(String[] args) throws Exception {
		// Accepts one or two arguments; otherwise a usage dialog is shown and the process exits
		// with status -1.
		if (args.length != 1 && args.length != 2 ) {
         JOptionPane.showMessageDialog(null, "Usage : ConfigEditorController <region name or dir> [bin dir]", "Explorer", JOptionPane.ERROR_MESSAGE);
         System.exit(-1);
   	}

		String regionPathOrName = args[0];
   	String binPath = (args.length == 2) ? args[1] : null;

		try {
			FewsInstance.init(regionPathOrName, binPath, false, false, null, null);

			// When a patch needs a restart, the application relaunches with the resolved region
			// and bin directories as arguments, and this run returns before building any editor.
			if (Patch.isRestartRequired()) {
				String[] newArgs = new String[] { FewsInstance.getRegionDir().getPath(), App.getBinDir().getPath() };
				Patch.restartApplication(ConfigEditorController.class, newArgs);
				return;
			}

			// refresh
			FewsInstance.getDataStore().refresh();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
         ErrorDisplayer.showErrorMessage(e);
         System.exit(-1);
		}

		// instantiate the config editor
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					ConfigEditorController editorController = new ConfigEditorController(FewsInstance.getDataStore(), new DataStoreExportHandler(FewsInstance.getDataStore()));
					editorController.initConfigEditor();
				} catch (Exception e) {
					log.error("Failed to start ConfigEditor", e);
					ErrorDisplayer.showErrorMessage(e);
					System.exit(-1);
				}
			}
		});
   }

	/**
	 * Initialisation method, retrieves the current config and
	 * sets up other components required by the config editor.
	 *
	 * @throws DataStoreException
	 */
	private void init() throws DataStoreException, ValidationException {
		// Pending commands are dropped here, but the listeners are not notified.
		commands.clear();

		// refresh the config
		dataStore.refresh();

		/** determine relevant config files, initialize */
		ConfigFiles<RegionConfigType> regionConfigFiles = dataStore.getConfig().getRegionConfigFiles();

		// Order matters: the export list and the parsed config objects must exist before
		// initCatalog reads them.
		initExportCandidates();
		initLocations(regionConfigFiles.getDefaults());
		initLocationSets(regionConfigFiles.getDefaults());
		initValidationRuleSets(regionConfigFiles.getDefaults());
		initRatingCurves(regionConfigFiles.getDefaults());

		ConfigFiles<MapLayerDescriptor> mapLayerConfigFiles = dataStore.getConfig().getMapLayerFiles();
		initMapLayerFiles(mapLayerConfigFiles.getDefaults());

		ConfigFiles<IconDescriptor> iconConfigFiles = dataStore.getConfig().getIconFiles();
		initIconFiles(iconConfigFiles.getDefaults());

		// Import runs come from the default region config only.
		timeSeriesImportRuns = initTimeSeriesImportRuns(dataStore.getConfig());

		configEditorUtils = new ConfigEditorUtils(this);
		catalog = initCatalog();

		// The rebuilt catalog holds no id-map save commands, so clearing the caches makes getIdMap
		// load and register each id map again.
		idMapIdMap.clear();
		idMapMap.clear();
	}

   private void initRatingCurves(ConfigFileSelection<RegionConfigType> configFiles) throws DataStoreException {
   	//get the ratingCurves config file
   	ratingCurvesConfigFile = configFiles.get(RegionConfigType.RATING_CURVES);
   	// A missing rating-curves file is only logged at debug level, and ratingCurves stays null, so
   	// no rating-curve commands are registered.
   	if (ratingCurvesConfigFile == null) {
			log.debug("No ratingCurves configuration file present in existing configuration.");
		} else {
			//parse the xml
			ratingCurves = (RatingCurvesComplexType)ratingCurvesConfigFile.unmarshal(RatingCurvesComplexType.class);
   	}
   }

   private void initMapLayerFiles(ConfigFileSelection<MapLayerDescriptor> mapLayerConfigFiles) {
   	this.mapLayerConfigFiles = mapLayerConfigFiles;
   }

	private void initIconFiles(ConfigFileSelection<IconDescriptor> iconConfigFiles) {
		this.iconConfigFiles = iconConfigFiles;
	}

	/**
	 * Collects every module instance whose module id equals "TimeSeriesImportRun", ignoring case;
	 * a class name other than TimeSeriesImport is only warned about, and the instance is still
	 * processed.
	 */
	private Map<ModuleInstanceDescriptor, TimeSeriesImportRun> initTimeSeriesImportRuns(Config config) throws DataStoreException {
   	ModuleInstanceDescriptors moduleInstanceDescriptors = config.getDefaultRegionConfig().getModuleInstanceDescriptors();
   	Map<ModuleInstanceDescriptor, TimeSeriesImportRun> importRuns = new HashMap<ModuleInstanceDescriptor, TimeSeriesImportRun>();
   	int count = moduleInstanceDescriptors.size();
   	for (int i = 0; i < count; i++) {
			ModuleInstanceDescriptor moduleInstanceDescriptor = (ModuleInstanceDescriptor) moduleInstanceDescriptors.get(i);
			if (moduleInstanceDescriptor.getModuleDescriptor().getId().equalsIgnoreCase("TimeSeriesImportRun")) {
				// verify class
				if (!moduleInstanceDescriptor.getModuleDescriptor().getClassName().equals(TimeSeriesImport.class.getName())) {
					log.warn("Expecting ModuleInstance  (" + moduleInstanceDescriptor + ") to be of type " + TimeSeriesImport.class.getName() + " but was: " + moduleInstanceDescriptor.getModuleDescriptor().getClassName());
				}

				ConfigFile configFile = config.getDefaultConfigFiles().getActiveModuleConfigFiles().get(moduleInstanceDescriptor);

				// Instances without an active module config file are logged and left out, so the
				// map can have fewer entries than matching instances.
				if (configFile == null)
					log.warn("Cannot find active module config file for moduleInstance: " + moduleInstanceDescriptor);
				else {
               TimeSeriesImportRun timeSeriesImportRun = (TimeSeriesImportRun)configFile.unmarshal(TimeSeriesImportRun.class);
					importRuns.put(moduleInstanceDescriptor, timeSeriesImportRun);
				}
			}
		}
		return importRuns;
	}

	private void initExportCandidates() {
		exportCandidates = new ArrayList<ExportCandidate>();
   }

	/**
	 * Get the locations from the regionConfig. Initialize any local
	 * variables that are related to the locations.
	 *
	 * @param configFiles
	 * @throws DataStoreException Something goes wrong
	 */
   private void initLocations(ConfigFileSelection<RegionConfigType> configFiles) throws DataStoreException {
		//get the locations config file
		locationsConfigFile = configFiles.get(RegionConfigType.LOCATIONS);
		if (locationsConfigFile == null) {
			log.warn("Locations configuration file is missing!");
		} else {
			//parse the xml
			locations = (LocationsComplexType)locationsConfigFile.unmarshal(LocationsComplexType.class);
		}
	}
	/**
	 * Get the locationSets from the regionConfig. Initialize any local
	 * variables that are related to the locationSets.
	 * @param configFiles
	 * @throws DataStoreException Something goes wrong.
	 */
	private void initLocationSets(ConfigFileSelection<RegionConfigType> configFiles) throws DataStoreException {
		//get the locationSets config file
		locationSetsConfigFile = configFiles.get(RegionConfigType.LOCATION_SETS);
		if (locationSetsConfigFile == null) {
			log.warn("LocationsSets configuration file is missing!");
		} else {
			//parse the xml
			locationSets = (LocationSetsComplexType) locationSetsConfigFile.unmarshal(LocationSetsComplexType.class);
		}
	}

	private void initValidationRuleSets(ConfigFileSelection<RegionConfigType> configFiles) throws DataStoreException {
		//get the validationRuleSets config file
		validationRuleSetsConfigFile = configFiles.get(RegionConfigType.VALIDATION_RULE_SETS);
		if (validationRuleSetsConfigFile != null)
			//parse the xml
			validationRuleSets = (ValidationRuleSetsComplexType)validationRuleSetsConfigFile.unmarshal(ValidationRuleSetsComplexType.class);
		else
			log.warn("ValidationRuleSets configuration is missing!");
	}

	public LocationsComplexType getLocations() {
		return locations;
	}

	public LocationSetsComplexType getLocationSets() {
		return locationSets;
	}

	public ConfigFile getLocationSetsConfigFile() {
		return locationSetsConfigFile;
	}

	public ValidationRuleSetsComplexType getValidationRuleSets() {
		return validationRuleSets;
	}

	public Frame getFrame() {
   	return configEditor;
   }

   /**
    * Each mutator changes the pending list and then fires the listeners once, even when the given
    * list is empty.
    */
   public void addCommand(Command command) {
   	commands.add(command);
   	commandsChangeListeners.fire(this);
   }

   public void addCommands(List<? extends Command> commandsToAdd) {
   	commands.addAll(commandsToAdd);
   	commandsChangeListeners.fire(this);
   }

	public void removeCommand(Command command) {
		// remove drops only the first equal command; removeCommands drops every occurrence of each
		// given command.
		commands.remove(command);
		commandsChangeListeners.fire(this);
	}

	public void removeCommands(List<? extends Command> commandsToRemove) {
		commands.removeAll(commandsToRemove);
		commandsChangeListeners.fire(this);
	}

   /**
    * Resets the editor to its unchanged state.
    */
   public void resetCommands() {
		// Clears pending commands, export candidates and both id-map caches, then notifies
		// listeners; id-map save commands already added to the catalog stay registered.
		commands.clear();
   	exportCandidates.clear();
		idMapIdMap.clear();
		idMapMap.clear();
		commandsChangeListeners.fire(this);
   }

   public void addCommandsListener(Listener<ConfigEditorController> listener) {
   	commandsChangeListeners.add(listener);
   }

   public void removeCommandsListener(Listener<ConfigEditorController> listener) {
   	commandsChangeListeners.remove(listener);
   }

	/**
	 * Closes the editor and exits the application.
	 */
	public void exit() {
		// The window is disposed first, then the JVM exits with status 0.
		close();
		System.exit(0);
	}

	/**
	 * Closes the editor without exiting the application.
	 */
	public void close() {
		configEditor.dispose();
		alive = false;
	}

	/**
	 * Commit with a status (review, version increment, etc.) dialog for the user
	 */
	public void commitWithReview() {
		// Response 0 means proceed: the chosen version increment is set before the commands run,
		// and the application exits only after a successful commit. Any other response leaves the
		// pending commands as they are.
		CommandReviewDialog commandReviewDialog = new CommandReviewDialog(getFrame(), getCommands());
		commandReviewDialog.setTitle("Review Configuration Changes");
		commandReviewDialog.setVisible(true);
		if (0 == commandReviewDialog.getResponse()) {
			ConfigManFileOperations.setVersionIncrement(commandReviewDialog.getIncrement());
			if (commit()) {
				JOptionPane.showMessageDialog(configEditor, "Your configuration changes were successfully applied.", configEditor.getTitle(), JOptionPane.INFORMATION_MESSAGE);
				exit();
			}
		}
   }

   /**
    * Execute the commands.
    *
    * @return true if successful, false if command execution failed.
    */
	public boolean commit() {
		// Any exception from running commands or exporting is logged and shown in an error dialog,
		// and false is returned; nothing is undone here.
		try{
			return commit_nodialog();
		} catch (Exception e) {
   		String message = "Failed committing changes: " + ExceptionUtils.getMessage(e);
   		JOptionPane.showMessageDialog(configEditor, message, configEditor.getTitle(), JOptionPane.ERROR_MESSAGE);
			log.error(message, e);
			return false;
		}
	}

   protected boolean commit_nodialog() throws Exception {
   	log.info("Started executing commands.");

		// execute commands
		executeCommands();

		log.info("Finished executing commands");
		log.info("Started updating the configuration.");
      exportChanges();
      log.info("Finished updating the configuration.");

      return true;
   }

   public void exportChanges() throws DataStoreException {
		exportHandler.handle(exportCandidates);
   }
   public void executeCommands(Command[] commands) throws Exception {
   	// A null array does nothing. Each call builds a new context, so no state carries between
   	// calls, and the chain stops at the first command that returns true or throws.
   	if (commands == null) return;
      Context context = new ContextBase();
      ChainBase chain = new ChainBase(commands);
      chain.execute(context);
   }

	/**
   	 * Executes all commands as one chain.
   	 */
	private void executeCommands() throws Exception {
		// Copies the pending list into an array, so the chain runs on the commands present at this
		// moment.
		executeCommands(commands.toArray(new Command[commands.size()]));
	}

	public CommandFactory getCommandFactory() {
		return commandFactoryImpl;
	}

	public Map<ModuleInstanceDescriptor, TimeSeriesImportRun> getTimeSeriesImportRuns() {
		return timeSeriesImportRuns;
	}

	public IdMapComplexType getIdMap(String idMapId) throws FewsException, DataStoreException {
		// A cached id map is returned directly. On a miss the default id-map file with that id is
		// unmarshalled and cached both ways, and a SaveIdMapCommand is added to the catalog; an
		// unknown id throws DataStoreException.
		IdMapComplexType idMap = idMapMap.get(idMapId);
		if (idMap == null) {
			ConfigFile idMapFile = dataStore.getConfig().getIdMapFiles().getDefaults().get(idMapId);
			if (idMapFile == null)
				throw new DataStoreException("Cannot load IdMapFile with Id: " + idMapId);
			idMap = (IdMapComplexType)idMapFile.unmarshal(IdMapComplexType.class);
			idMapMap.put(idMapId, idMap);
			// Keyed by idMap.toString(), unlike the class-name keys in initCatalog, so any lookup
			// of this command must use the same object's toString().
			catalog.addCommand(idMap.toString(), new SaveIdMapCommand(idMap, idMapFile, catalog));
			idMapIdMap.put(idMap, idMapId);
		}
		return idMap;
	}

	public String getIdMapId(IdMapComplexType idMap) {
		// Returns null for an id map not obtained through getIdMap since the last reset.
		return idMapIdMap.get(idMap);
	}

	public Catalog getCatalog() {
		return catalog;
	}

	public ConfigEditorUtils getConfigEditorUtils() {
		return configEditorUtils;
	}

	public boolean isAlive() {
		return alive;
	}
}
