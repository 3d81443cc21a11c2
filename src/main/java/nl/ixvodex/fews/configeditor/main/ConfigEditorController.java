/*
 * Loads a region's configuration from a DataStore (locations, location sets, validation rule sets,
 * rating curves, map layer and icon files, time series import runs, and id maps on demand) and
 * builds a commons-chain Catalog of check and save commands for the loaded parts. The GUI queues
 * pending commands here, and listeners are told of each add or remove. Committing runs the queued
 * commands in order as one chain, then hands the export candidates to the ExportHandler. main
 * resolves the region, may restart after a patch, builds the DataStore, and then creates the
 * controller and its window on the event dispatch thread.
 */
package nl.ixvodex.fews.configeditor.main;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.sql.SQLException;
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
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.ChangeListeners;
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
import nl.ixvodex.fews.system.session.SessionException;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.commons.chain.impl.CatalogBase;
import org.apache.commons.chain.impl.ChainBase;
import org.apache.commons.chain.impl.ContextBase;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.exolab.castor.xml.ValidationException;

/**
 * This class creates the ConfigEditor given a {@link nl.ixvodex.fews.system.data.DataStore DataStore}.
 * The class contains the implementation to handle the different actions
 * that could take place in the {@link nl.ixvodex.fews.configeditor.gui.ConfigEditor ConfigEditor}
*/

public class ConfigEditorController {
	private static final Logger log = Logger.getLogger(ConfigEditorController.class);

	private DataStore dataStore;

	/**
	 * Each parsed content field stays null when its file is absent from the default region files,
	 * and the matching ConfigFile is kept so the save command can write back to the same file.
	 */
	private LocationsComplexType locations;
	private ConfigFile locationsConfigFile;
	private LocationSetsComplexType locationSets;
	private ConfigFile locationSetsConfigFile;
	private ValidationRuleSetsComplexType validationRuleSets;
	private ConfigFile validationRuleSetsConfigFile;
    private RatingCurvesComplexType ratingCurves;
    private ConfigFile ratingCurvesConfigFile;
    /**
     * Stored as returned by the DataStore; the map layer and icon commands are registered only
     * when both selections are non-null.
     */
    private ConfigFileSelection<MapLayerDescriptor> mapLayerConfigFiles;
    private ConfigFileSelection<IconDescriptor> iconConfigFiles;
	/**
	 * Replaced by a new list in init before initCatalog runs, so CheckExportCandidatesCommand and
	 * exportChanges share one instance; resetCommands clears it in place so that sharing is kept.
	 */
	private List<ExportCandidate> exportCandidates;
	/**
	 * Forward and reverse caches filled together by getIdMap; the reverse lookup depends on how
	 * IdMapComplexType defines equals and hashCode.
	 */
	private Map<String, IdMapComplexType> idMapMap = new HashMap<String, IdMapComplexType>();
	private Map<IdMapComplexType, String> idMapIdMap = new HashMap<IdMapComplexType, String>();

	private ConfigEditor configEditor;
	
	/**
	 * Pending commands in insertion order; executeCommands runs them in this same order.
	 */
	private List<Command> commands = new ArrayList<Command>();
	private CommandFactory commandFactoryImpl;
	
	public List<Command> getCommands() {
		return commands;
	}
	
	/**
	 * Fired by the add and remove methods after the list has changed.
	 */
	private ChangeListeners commandsChangeListeners = new ChangeListeners();
	
    /**
     * Built once in init: each TimeSeriesImport module instance maps to its parsed active module
     * config file.
     */
    private Map<ModuleInstanceDescriptor, TimeSeriesImportRun> timeSeriesImportRuns;

	private Catalog catalog;

	private ConfigEditorUtils configEditorUtils;
	private ExportHandler exportHandler;
	/**
	 * True from construction until close is called.
	 */
	private boolean alive;

	
	/**
	 * The asserts only check anything when assertions are enabled. init must run before the
	 * command factory is created, so the factory sees the loaded configuration and catalog.
	 */
	public ConfigEditorController(DataStore dataStore, ExportHandler exportHandler) throws DataStoreException, ValidationException {
		assert dataStore != null;
		assert exportHandler != null;
		
		alive = true;
		
		this.dataStore = dataStore;
		this.exportHandler = exportHandler;
		
		init();
				
		commandFactoryImpl = new CommandInputFactoryImpl(this);
	}

	/**
	 * False until initConfigEditor has run; getFrame returns null before then.
	 */
	public boolean isConfigEditorInitialized() {
	    return (configEditor != null);
	}

	/**
	 * The window is created on the calling thread, but making it visible is queued on the Swing
	 * event thread.
	 */
	public void initConfigEditor() {
		configEditor = new ConfigEditor(this);
		
		configEditor.setIconImage( new ImageIcon(getClass().getResource("/nl/ixvodex/fews/configeditor/gui/icons/wl.gif")).getImage() );
		
		SwingUtilities.invokeLater(new Runnable(){ public void run() {
    		configEditor.setVisible(true);
    	}});		
	}
	
	/**
	 * Reads the fields set by the init steps, so it must run after them. The export candidates
	 * check is registered unconditionally; every save command receives the catalog it is
	 * registered in.
	 */
	private Catalog initCatalog(){
		CatalogBase aCatalog = new CatalogBase();
		aCatalog.addCommand(CheckExportCandidatesCommand.class.toString(),
				new CheckExportCandidatesCommand(exportCandidates));
		// Keys are Class.toString() values, such as "class
		// nl.ixvodex.fews.configeditor.command.CheckLocationsCommand". Lookups must use the same
		// form; a key for a missing file is never registered.
		if (locations != null)
		aCatalog.addCommand(CheckLocationsCommand.class.toString(),
				new CheckLocationsCommand(locations));

		if (locationSets != null)
		aCatalog.addCommand(CheckLocationSetsCommand.class.toString(),
				new CheckLocationSetsCommand(locationSets));

		if (validationRuleSets != null) {
			aCatalog.addCommand(CheckValidationRuleSetsCommand.class.toString(),
					new CheckValidationRuleSetsCommand(validationRuleSets));
			aCatalog.addCommand(SaveValidationRuleSetsCommand.class.toString(),
					new SaveValidationRuleSetsCommand(validationRuleSetsConfigFile, aCatalog));
		}
		
		if(locations != null)
		aCatalog.addCommand(SaveLocationsCommand.class.toString(),
				new SaveLocationsCommand(locationsConfigFile, aCatalog));

		if (locationSets != null)
		aCatalog.addCommand(SaveLocationSetsCommand.class.toString(),
				new SaveLocationSetsCommand(locationSetsConfigFile, aCatalog));

        if (ratingCurves != null){

            aCatalog.addCommand( CheckRatingCurvesCommand.class.toString(),
                                 new CheckRatingCurvesCommand(ratingCurves));

            aCatalog.addCommand( SaveRatingCurvesCommand.class.toString(),
                                 new SaveRatingCurvesCommand(ratingCurvesConfigFile, aCatalog));
        }

		// All four map layer and icon commands need both selections, so none is registered if
		// either one is null.
		if (mapLayerConfigFiles != null && iconConfigFiles != null){
			aCatalog.addCommand( CheckMapLayerFilesCommand.class.toString(),
							 new CheckMapLayerFilesCommand(mapLayerConfigFiles));
			aCatalog.addCommand( CheckMapLayerFilesToImportCommand.class.toString(),
							 new CheckMapLayerFilesToImportCommand());
			aCatalog.addCommand( CheckIconFilesCommand.class.toString(),
							 new CheckIconFilesCommand(iconConfigFiles));
			aCatalog.addCommand(SaveMapLayerFilesCommand.class.toString(),
				new SaveMapLayerFilesCommand(aCatalog));
		}

		return aCatalog;
	}


	/**
	 * Accepts one or two arguments: the region name or directory, and an optional bin directory.
	 * Any other count shows the usage and exits with -1.
	 */
	public static void main(String[] args) throws Exception  {
		if(args.length != 1 && args.length != 2){
			JOptionPane.showMessageDialog(null, "Usage : " + ConfigEditorController.class .getSimpleName() + " <region name or dir> [bin dir]", "Explorer", JOptionPane.ERROR_MESSAGE );
			System.exit(-1);
		}
		final String regionPathOrName = args[0];
		final String binPath  = args.length == 2 ? args[1] : null;

		try {
			FewsInstance.init(regionPathOrName, binPath, false);
			// After a patch the application relaunches itself with the resolved region and bin
			// paths and this run ends.
			if (Patch.isRestartRequired()) {
				String[] newArgs = {FewsInstance.getRegionDir().getPath(), App.getBinDir().getPath()};
				Patch.restartApplication(ConfigEditorController.class, newArgs);
				return;
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, ExceptionUtils.getMessage(e), "Error starting " + ConfigEditorController.class.getSimpleName(), JOptionPane.ERROR_MESSAGE );
			System.exit(-1);
		}
		
		// The data source becomes the local database before the DataStore is built on it; console
		// logging is configured only after this point.
		ExtendedDataSource dataSource = FewsInstance.createDataSource();
		FewsInstance.setLocalDatabase(dataSource);
		
		initLogging();
		
		final DataStore dataStore = createDataStore(dataSource);
		// The controller and its GUI are built on the event dispatch thread. A failure there is
		// shown and the application exits.
		EventQueue.invokeLater( new Runnable() {
            public void run() {
                try {
	                ConfigEditorController editorController = new ConfigEditorController(dataStore, new DataStoreExportHandler(dataStore));
	                editorController.initConfigEditor();
                }
                catch (Exception e) {
                	log.error("Failed to start ConfigEditor", e);
                	JOptionPane.showMessageDialog(null, ExceptionUtils.getMessage(e), "Error starting " + ConfigEditorController.class.getSimpleName(), JOptionPane.ERROR_MESSAGE );
                	System.exit(-1);
                }
            }} );

	}

	/**
	 * Config comes from region/Config, and cold states come from Config/ColdStateFiles with
	 * region/ColdStates as the fallback; a null argument tells DataStore to use the local data
	 * store. Example: with no Config directory but an existing region/ColdStates, the result is
	 * new DataStore(null, ColdStates dir, dataSource, cacheDir).
	 */
	private static DataStore createDataStore(ExtendedDataSource dataSource) throws DataStoreException, SynchException, SQLException, SessionException {
		File configDir = new File(FewsInstance.getRegionDir(), "Config");
		File coldStateDir = new File(configDir, "ColdStateFiles");
		File cacheDir = FewsInstance.getLocalDataStoreDir();
		DataStore dataStore;

		if (!coldStateDir.exists()) {
			coldStateDir = new File(FewsInstance.getRegionDir(), "ColdStates");
		}
		else {
			// When both cold state directories exist, the error is only logged and
			// Config/ColdStateFiles is still used.
			File oldColdStateDir = new File(FewsInstance.getRegionDir(), "ColdStates");
			if(oldColdStateDir.exists()){
				log.error("Config.Error:  Both a ColdStates and a Config/ColdstateFiles directory found");
			}
		}
		if (configDir.exists()) {
			log.info("Config.Info: Using configuration from " + configDir);
			if(coldStateDir.exists()) {
				log.info("Config.Info: Using coldStates from " + coldStateDir);
				dataStore = new DataStore(configDir, coldStateDir, dataSource, cacheDir);
			}
			else {
				log.info("Config.Info: Using coldStates from localDataStore");
				dataStore = new DataStore(configDir, null, dataSource, cacheDir);
			}
		}
		else {
			if(coldStateDir.exists()) {
				log.info("Config.Info: Using configuration from localDataStore");
				log.info("Config.Info: Using coldStates from " + coldStateDir);
				dataStore = new DataStore(null, coldStateDir, dataSource, cacheDir);
			}
			else {
				log.info("Config.Info: Using configuration from localDataStore");
				log.info("Config.Info: Using coldStates from localDataStore");
				dataStore = new DataStore(null, null, dataSource, cacheDir);
			}
		}
		return dataStore;
	}
	
	/**
	 * BasicConfigurator attaches the console appender with the simple layout to the root logger.
	 */
	private static void initLogging() {
		ConsoleAppender consoleAppender = new ConsoleAppender(new SimpleLayout());
		BasicConfigurator.configure(consoleAppender);
	}

	/**
	 * Called only from the constructor. The steps run in a set order: clear pending commands,
	 * refresh the store, create the export candidates list, load the files, then build the utils
	 * and catalog. The id map caches are cleared last because their save commands belonged to the
	 * earlier catalog.
	 */
	private void init() 
	 	throws DataStoreException, ValidationException
    {

    	//Basic initialisations
		commands.clear();
    	// Refreshing first makes the getConfig calls below read the store's current state.
    	dataStore.refresh();
    	
    	//Setup files
		ConfigFiles<RegionConfigType> regionConfigFiles = dataStore.getConfig().getRegionConfigFiles();

		initExportCandidates();
		
		initLocations(regionConfigFiles.getDefaults());
		initLocationSets(regionConfigFiles.getDefaults());
		initValidationRuleSets(regionConfigFiles.getDefaults());
        initRatingCurves(regionConfigFiles.getDefaults());

		ConfigFiles<MapLayerDescriptor> mapLayerConfigFiles = dataStore.getConfig().getMapLayerFiles();
		initMapLayerFiles(mapLayerConfigFiles.getDefaults());

		ConfigFiles<IconDescriptor> iconConfigFiles = dataStore.getConfig().getIconFiles();
		initIconFiles(iconConfigFiles.getDefaults());
		
		timeSeriesImportRuns = initTimeSeriesImportRuns(dataStore.getConfig());
		
		configEditorUtils = new ConfigEditorUtils(this);
		
		catalog = initCatalog();
		
		this.idMapIdMap.clear();
		this.idMapMap.clear();
    }

    /**
     * A missing file only logs a warning and leaves ratingCurves null, so no rating curve commands
     * get registered.
     */
    private void initRatingCurves(ConfigFileSelection<RegionConfigType> configFiles) throws DataStoreException {
        ratingCurvesConfigFile = configFiles.get(RegionConfigType.RATING_CURVES);
        if(ratingCurvesConfigFile==null){
           log.warn("RatingCurves configuration file is missing!");
        }else{
            ratingCurves = ratingCurvesConfigFile.unmarshal(RatingCurvesComplexType.class);
        }
        
    }

	/**
	 * Stored without checks; initCatalog later tests this together with the icon selection.
	 */
	private void initMapLayerFiles(
			ConfigFileSelection<MapLayerDescriptor> mapLayerConfigFiles) {
		this.mapLayerConfigFiles = mapLayerConfigFiles;
	}
	
	private void initIconFiles(
			ConfigFileSelection<IconDescriptor> iconConfigFiles) {
		this.iconConfigFiles = iconConfigFiles;
	}

	/**
	 * Scans the descriptors by index and keeps those whose obsolete class name is
	 * "TimeSeriesImport" or ends with ".TimeSeriesImport". Example: "a.b.TimeSeriesImport" is
	 * kept, with a warning because it differs from TimeSeriesImport.class.getName(). A matching
	 * descriptor that has no active module config file is skipped with a warning.
	 */
	private Map<ModuleInstanceDescriptor, TimeSeriesImportRun> initTimeSeriesImportRuns(Config config)
    	throws DataStoreException
    {
	
		ModuleInstanceDescriptors moduleInstanceDescriptors = 
			config.getDefaultRegionConfig().getModuleInstanceDescriptors();
		
		Map<ModuleInstanceDescriptor, TimeSeriesImportRun> importRuns = new HashMap<ModuleInstanceDescriptor, 
		TimeSeriesImportRun>();
		
		int n = moduleInstanceDescriptors.size();
		for (int i=0;i<n;i++) {
			
			ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(i);
			
			// Find the import runs
			// The module instance descriptor keeps only the class name of its (obsolete) module id;
			// the import runs are the instances of a TimeSeriesImport module.
			String className = moduleInstanceDescriptor.getObsoleteClassName();
			// Descriptors with a null class name are ignored.
			if(className != null && (className.equals("TimeSeriesImport") || className.endsWith(".TimeSeriesImport"))) {

				if(!className.equals(
					TimeSeriesImport.class.getName()))
				{
					log.warn("Expecting ModuleInstance  (" + moduleInstanceDescriptor +
						") to be of type " +
						TimeSeriesImport.class.getName() +
						" but was: " + 
						className);
				}
					
				// Only the active module config file for the descriptor is parsed; other module
				// files are not looked at.
				ConfigFile configFile = config.getDefaultConfigFiles().getActiveModuleConfigFiles().get(moduleInstanceDescriptor);
				if (configFile == null) {
					log.warn("Cannot find active module config file for moduleInstance: " + moduleInstanceDescriptor);
				} else {
					TimeSeriesImportRun timeSeriesImportRun = configFile.unmarshal(TimeSeriesImportRun.class);
					importRuns.put(moduleInstanceDescriptor, timeSeriesImportRun);
				}
			}
		}
		
		return importRuns;
	}

	/**
	 * A fresh empty list; initCatalog, which runs later in init, passes this instance to the check
	 * command.
	 */
	private void initExportCandidates() {
		exportCandidates = new ArrayList<ExportCandidate>();
	}

	/**
	 * A missing locations file is logged, locations stays null, and the locations check and save
	 * commands are not registered.
	 */
	private void initLocations(ConfigFileSelection<RegionConfigType> configFiles)
			throws DataStoreException {
		locationsConfigFile = configFiles.get(RegionConfigType.LOCATIONS); 
		if(locationsConfigFile==null){
		   log.warn("Locations configuration file is missing!");
		}else{
	      locations = locationsConfigFile.unmarshal(LocationsComplexType.class);
		}
	}
	
	/**
	 * Same handling as locations: a missing file leaves locationSets null and its commands
	 * unregistered.
	 */
	private void initLocationSets(ConfigFileSelection<RegionConfigType> configFiles)
	throws DataStoreException {
		locationSetsConfigFile = configFiles.get(RegionConfigType.LOCATION_SETS); 
		if(locationSetsConfigFile==null){
	        log.warn("LocationsSets configuration file is missing!");
		}else{
	      locationSets = locationSetsConfigFile.unmarshal(LocationSetsComplexType.class);
		}
	}

	/**
	 * The check and save commands for validation rule sets are registered only when this parse has
	 * set the field.
	 */
	private void initValidationRuleSets(ConfigFileSelection<RegionConfigType> configFiles) throws DataStoreException {
		validationRuleSetsConfigFile = configFiles.get(RegionConfigType.VALIDATION_RULE_SETS);
		if(validationRuleSetsConfigFile!=null){
			validationRuleSets = validationRuleSetsConfigFile.unmarshal(ValidationRuleSetsComplexType.class);
		}else{
			log.warn("ValidationRuleSets configuration is missing!");
		}		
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

	/**
	 * Used as the parent of dialogs; null until initConfigEditor has run.
	 */
	public Frame getFrame() {
		return configEditor;
	}
	
	/**
	 * Every add and remove notifies the listeners once per call, not once per command.
	 */
	public void addCommand(Command command){
		commands.add(command);
		commandsChangeListeners.fireChangeEvent();
	}
	
	public void addCommands(List<? extends Command> commandsToAdd){
		commands.addAll(commandsToAdd);
		commandsChangeListeners.fireChangeEvent();
	}
	
	public void removeCommand(Command command){
		commands.remove(command);
		commandsChangeListeners.fireChangeEvent();
	}
	
	/**
	 * removeAll drops every occurrence of each listed command.
	 */
	public void removeCommands(List<? extends Command> commandsToRemove){
		commands.removeAll(commandsToRemove);
		commandsChangeListeners.fireChangeEvent();
	}
	
	/**
	 * Clears pending commands, export candidates and id map caches without notifying listeners.
	 * SaveIdMapCommands already in the catalog stay there; the next getIdMap call parses the file
	 * again and registers a new one.
	 */
	public void resetCommands(){
		this.commands.clear();
		this.exportCandidates.clear();
		this.idMapIdMap.clear();
		this.idMapMap.clear();
	}
	
	public void addCommandsListener(ChangeListener listener){
		commandsChangeListeners.add(listener);
	}
	
	public void removeCommandsListener(ChangeListener listener){
		commandsChangeListeners.remove(listener);
	}

	/**
	 * This method exits <i>without</i> committing the changes in the commands list.
	 */
	public void exit() {
		close();

		// Exits with status 0 after the window is disposed; pending commands are not run.
		System.exit(0);
	}
	
	/**
	 * Needs initConfigEditor to have run, because configEditor is dereferenced here.
	 */
	public void close() {
		configEditor.dispose();
		
		this.alive = false;
	}
	
	/**
	 * The response is read right after setVisible, and only a response of 0 leads on. The chosen
	 * version increment is set before committing. On success the user is told and the application
	 * exits; on failure commit has already shown the error and the editor stays open.
	 */
	public void commitWithReview(){
		
		CommandReviewDialog commandReviewDialog = new CommandReviewDialog(getFrame(), getCommands());
		commandReviewDialog.setTitle("Review Configuration Changes");
		commandReviewDialog.setVisible(true);
		
		if (0 == commandReviewDialog.getResponse()) {

			ConfigManFileOperations.setVersionIncrement(commandReviewDialog.getIncrement());

			if(this.commit()){
				JOptionPane.showMessageDialog(configEditor,
						"Your configuration changes were successfully applied.", configEditor.getTitle(), JOptionPane.INFORMATION_MESSAGE);
				this.exit();
			}
		}
		
	}
	
	/**
	 * Accepts the changes made in the controller. The method should be
	 * called from the swing event thread since it calls the configEditor
	 * methods.
	 */
	public boolean commit(){
		// Converts any failure into an error dialog, a log entry and a false result, so callers
		// see only the boolean.
		try {
			return commit_nodialog();
		}
		catch (Exception e) {
			String message = "Failed committing changes: " + ExceptionUtils.getMessage(e);
			JOptionPane.showMessageDialog(configEditor, message, configEditor.getTitle(), JOptionPane.ERROR_MESSAGE);
			log.error(message, e);
			return false;
		}
	}


	/**
	 * Commands run before the export; if any command throws, exportChanges is not reached. Returns
	 * true or throws.
	 */
	protected boolean commit_nodialog() throws Exception{

		// Run commands
		log.info("Started executing commands.");
		executeCommands();
		log.info("Finished executing commands");

				// Update config
		log.info("Started updating the configuration.");
		exportChanges();
		log.info("Finished updating the configuration.");
		return true;
}						

	
	/**
	 * Passes the shared export candidates list as it stands, including whatever the executed
	 * commands added to it.
	 */
	public void exportChanges() throws DataStoreException  {
        exportHandler.handle(exportCandidates);
    }
	
    /**
     * A null array does nothing. Otherwise all commands share one new Context, and commons-chain
     * runs them in order until one returns true or throws.
     */
    public void executeCommands (Command[] commands) throws Exception {
        
        // check for default
        if(commands == null){
            // Nothing to do.
            return;
        }
                
        // Perform the commands
        Context context = new ContextBase();
        ChainBase chain = new ChainBase(commands);
        chain.execute(context);
    }
    
	/**
	 * Runs a copy of the pending list as an array, so the chain does not iterate the live list.
	 */
	private void executeCommands() throws Exception {
        executeCommands(commands.toArray(new Command[commands.size()]));
	}

	public CommandFactory getCommandFactory() {
		return commandFactoryImpl;
	}

	public Map<ModuleInstanceDescriptor, TimeSeriesImportRun> getTimeSeriesImportRuns() {
		return timeSeriesImportRuns;
	}
	
	/**
	 * Lazily parses the default id map file on first request and caches it. An unknown id throws
	 * DataStoreException. Example: a first call with "X" parses X, caches it both ways and
	 * registers its SaveIdMapCommand; a second call returns the cached object.
	 */
	public IdMapComplexType getIdMap(String idMapId) throws FewsException, DataStoreException {
		IdMapComplexType idMap = idMapMap.get(idMapId);
		if(idMap == null){
			ConfigFile idMapFile = dataStore.getConfig().getIdMapFiles().getDefaults().get(idMapId);
			if(idMapFile == null)
				throw new DataStoreException("Cannot load IdMapFile with Id: " + idMapId);
			idMap = idMapFile.unmarshal(IdMapComplexType.class);
			idMapMap.put(idMapId, idMap);
			// The key is the parsed object's toString value, so a lookup needs that same string.
			catalog.addCommand(idMap.toString(), new SaveIdMapCommand(idMap,idMapFile,catalog));
			idMapIdMap.put(idMap, idMapId);
		}
		return idMap;
	}

	/**
	 * Returns null for an id map not loaded through getIdMap, or after the caches were cleared.
	 */
	public String getIdMapId(IdMapComplexType idMap){
		return idMapIdMap.get(idMap);
	}

	public Catalog getCatalog() {
		return catalog;
	}

	public ConfigEditorUtils getConfigEditorUtils() {
		return configEditorUtils;
	}

	/**
	 * Becomes false once close has run.
	 */
	public boolean isAlive() {
		return alive;
	}

}
