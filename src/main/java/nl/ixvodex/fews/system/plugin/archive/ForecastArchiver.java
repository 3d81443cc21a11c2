/*
 * Decides whether a workflow task imports archive files or exports completed task runs to zip
 * archives, and then does that work. run() first calls the superclass init and then init(), which
 * unmarshals the archive-run configuration into archiveRun and fills archiveTaskRuns,
 * exportArchiveFolder, archiveToSingleFile and importFiles. getArchiveTaskType() and
 * exportArchives() then read those fields, so that order of calls is required. For export, the
 * selected runs are grouped by the configuration version they used, and each group gets a
 * manifest. Each archive is first written to a ".temp" file and then renamed to its final ".zip"
 * name.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.archiveserver.model.ForecastRun;
import nl.ixvodex.fews.archiveserver.model.ZipArchive;
import nl.ixvodex.fews.castor.ArchiveRunComplexType;
import nl.ixvodex.fews.castor.ArchiveRunComplexTypeChoice;
import nl.ixvodex.fews.castor.ExportArchiveRunComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.types.ArchiveTypeStringType;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunProperties;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Workflow plugin that exports task runs to archive files or imports archive files.
 */
public class ForecastArchiver extends AbstractWorkflowPlugin
{
	private final static Logger log = Logger.getLogger(ForecastArchiver.class);

	/**
	 * Stays null when the task has no archive-run configuration, and the code below checks for
	 * that before using it.
	 */
	private ArchiveRunComplexType archiveRun = null;

	/**
	 * Filled only by loadArchiveTaskRuns, which only appends to it; exportArchives reads it.
	 */
	private ArrayList<TaskRunDescriptor> archiveTaskRuns = new ArrayList<TaskRunDescriptor>();
	
	/**
	 * Gives a 12-digit stamp of year, month, day, hour and minute, used in export file names.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
	
	/**
	 * Set from the task properties. On a forecasting shell the ARCHIVE_EXPORT_PATH property
	 * replaces it, and when runs are selected through the configuration, the configured export
	 * directory replaces it again.
	 */
	private File exportArchiveFolder = null;
	
	/**
	 * When true, one zip is written per configuration group; when false, one zip is written per
	 * task run.
	 */
	private boolean archiveToSingleFile = false;
	
	/**
	 * Resolved in init for every task, whether the task imports or exports.
	 */
	private File[] importFiles = null;
	
	/**
	 * Written into the manifest in place of any build, JRE or configuration version that the run's
	 * metadata leaves null.
	 */
	private static final String UNKNOWN_VERSION_STRING = "unknown";

	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws Exception
	{
		// Must run before init(), because init() and loadArchiveTaskRuns read
		// getTaskRunDescriptor() and getDataStore() from the superclass.
		super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		
		init(dataStore);
		
		try
		{
			// A null type matches neither branch, so the task then finishes without doing
			// anything.
			ArchiveTaskType archiveTaskType = getArchiveTaskType();
			if (ArchiveTaskType.IMPORT.equals(archiveTaskType))
			{
				ArchiveImportWorkflowPlugin.importArchives(importFiles, dataStore);
				// Reached only if importArchives returns normally; if it throws, the exception
				// propagates and the refresh is skipped.
				dataStore.refresh();
			}
			else if (ArchiveTaskType.EXPORT.equals(archiveTaskType))
			{
				// With nothing selected, only a warning is logged and no database connection is
				// opened.
				if (archiveTaskRuns != null && archiveTaskRuns.size() != 0)
				{
					ExtendedConnection connection = dataStore.getDataSource().getConnection();
					try
					{
						exportArchives(new DatabaseConnection(connection));
					}
					finally
					{
						// The connection is closed even when exportArchives throws.
						connection.close();
					}
				}
				else
				{
					log.warn("ArchiveExport.Warning: There are no valid Forecast task runs to archive.");
				}
			}
		}
		catch (ForecastArchiverException e)
		{
			// Only ForecastArchiverException is wrapped here; any other exception leaves run()
			// unchanged.
			throw new WorkflowPluginException(e.getMessage(), e);
		}

	}
	
	/**
	 * Precedence: an archive type set in the task properties wins; otherwise the configuration
	 * decides, giving IMPORT if an import run is present and EXPORT if an export run is present.
	 * In every other case the result is null.
	 */
	private ArchiveTaskType getArchiveTaskType()
	{
		TaskRunDescriptor taskRunDescriptor = super.getTaskRunDescriptor();
		TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
		if (taskProperties == null)
		{
		    // With no task properties the result is null, even if a configuration exists.
		    return null;
		}
		if (taskProperties.getArchiveTaskType() != null)
		{
		    return taskProperties.getArchiveTaskType();
		}
		else if (archiveRun == null)
		{
		    return null;
		}
		
		ArchiveRunComplexTypeChoice archiveRunComplexTypeChoice = archiveRun.getArchiveRunComplexTypeChoice();
		if (archiveRunComplexTypeChoice != null)
		{
			if (archiveRunComplexTypeChoice.getImportArchiveRun() != null)
			{
				return ArchiveTaskType.IMPORT;
			}
			else if (archiveRunComplexTypeChoice.getExportArchiveRun() != null)
			{
				// Assume it is a Forecast archive type run if not given
				if (archiveRunComplexTypeChoice.getExportArchiveRun().getArchiveType() == null)
				{
					log.info(String.format("ArchiveRun.Info: Archive type not configured, assumed %s", 
							ArchiveTypeStringType.FORECASTARCHIVE.toString()));
				}
				else
				{
					ArchiveTypeStringType type = archiveRunComplexTypeChoice.getExportArchiveRun().getArchiveType();
					// Any type code other than 0 is logged as a mismatch with the forecast archive
					// type, but the method still returns EXPORT below.
					if (type.getType() != 0)
					{
						log.error(String.format("ArchiveRun.Error: Configuration file is for " +
								"Archive Type %s, expected %s", type.toString(), 
								ArchiveTypeStringType.FORECASTARCHIVE.toString()));
					}
				}
				return ArchiveTaskType.EXPORT;
			}
		}
		return null;
	}

	/**
	 * Load the ArchiveRun parameters
	 *
	 * @throws WorkflowPluginException
	 */
	private void init(DataStore dataStore) throws WorkflowPluginException
	{
		// An unmarshalling failure becomes a WorkflowPluginException; a null result is allowed and
		// is only logged.
		try
		{
			// load the config file object for the archive task
			archiveRun = getConfigFile().unmarshal(ArchiveRunComplexType.class, getTaskRunDescriptor());
		}
		catch (DataStoreException e)
		{
			throw new WorkflowPluginException(e.getMessage(), e);
		}

		if (archiveRun == null)
			log.info("Archive-Run.Info: No archive Run configuration defined");

		// The descriptors are the pool from which loadArchiveTaskRuns picks runs by id or by
		// filter.
		TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
		if (taskRunDescriptors == null)
			throw new WorkflowPluginException("Can not archive forecast:  TaskRunDescriptors is null");
		
		loadArchiveTaskRuns(taskRunDescriptors);
		
		// When there is no configuration, a null import directory is passed on together with the
		// task properties.
		importFiles = ArchiveImportWorkflowPlugin.loadArchiveFiles(super.getDataStore(), archiveRun == null ? null : archiveRun.getImportDirectory(), super.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties());
	}

	/**
	 * Tries to fill the archiveTaskRuns collection.
	 *
	 * @param taskRunDescriptors DataStoreContainer which contains the taskRunDescriptors
	 * @throws WorkflowPluginException is some configuration is wrong
	 */
	private void loadArchiveTaskRuns(TaskRunDescriptors taskRunDescriptors)
			throws WorkflowPluginException
	{
		ArchiveRunComplexTypeChoice choice = null;
		if (archiveRun != null)
			choice = archiveRun.getArchiveRunComplexTypeChoice();

		TaskProperties taskProperties = super.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
		// Precondition: the task properties must exist. The assert is checked only when assertions
		// are enabled, and the next line dereferences the value.
		assert taskProperties != null;
		exportArchiveFolder = taskProperties.getExportArchiveFolder();
		// on a forecasting shell the global ARCHIVE_EXPORT_PATH property takes precedence
		if (!("none".equals(getTaskRunDescriptor().getForecastingShellId()))) 
			exportArchiveFolder = GlobalProperties.getFile("ARCHIVE_EXPORT_PATH", exportArchiveFolder);

		archiveToSingleFile = taskProperties.isExportToSingleFile();

		// A non-null id array, even an empty one, makes the method ignore the configuration's
		// period and workflow filters entirely.
		String[] archiveTaskRunIds = taskProperties.getArchiveTaskRunIds();

		// Find archiveTaskRunIds
		if (archiveTaskRunIds != null)
		{
			// add run Ids which explicitly are configured in the task
			for (int i = 0; i < archiveTaskRunIds.length; i++)
			{
				String archiveTaskRunId = archiveTaskRunIds[i];
				// Find taskRunDescriptor by archiveTaskRunId
				TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(archiveTaskRunId);
				// Missing or not-completed runs are skipped with a warning and do not stop the
				// export.
				if (taskRunDescriptor == null
						|| !taskRunDescriptor.getStatus().isCompleted())
				{
					String fssId = super.getTaskRunDescriptor().getForecastingShellId();
					log.warn(TextUtils.format("ArchiveExport.Warning: Taskrun is not availabe for archiving. Taskrun id = {0}, Fss id = {1}",
							new Object[]{archiveTaskRunId, fssId}));
				}
				else
				{
					TaskRunProperties taskRunProperties = taskRunDescriptor.getTaskRunProperties();
					// Runs without task run properties are skipped. createArchiveManifest later
					// reads getTaskRunProperties().getTaskRunId() for every run.
					if (taskRunProperties == null)
					{
						String fssId = super.getTaskRunDescriptor().getForecastingShellId();
						log.warn(TextUtils.format("ArchiveExport.Warning: Taskrun is not availabe for archiving. Taskrun id = {0}, Fss id = {1}",
								new Object[]{archiveTaskRunId, fssId}));
					}
					else
					{
						archiveTaskRuns.add(taskRunDescriptor);
					}
				}
			}
		}
		else if (choice != null)
		{
			// A configuration that holds only an import run selects nothing here.
			if (choice.getExportArchiveRun() == null)
				return;

			// Add the run Ids which comply with the configured parameters
			ExportArchiveRunComplexType exportArchiveRun = choice.getExportArchiveRun();
			
			Period archivePeriod;
			try
			{
				// archive period is created relative to the time0 of this task run
				archivePeriod = CastorUtils.createPeriodFromCastor(super.getTaskRunDescriptor().getTime0(), exportArchiveRun.getArchivePeriod());
			}
			catch (ValidationException e)
			{
				throw new WorkflowPluginException(e.getMessage(), e);
			}
			
			// Here the configured value replaces the flag read from the task properties.
			archiveToSingleFile = exportArchiveRun.getExportToFile();
			boolean onlyApproved = exportArchiveRun.getOnlyApproved();


			// This assignment comes after the ARCHIVE_EXPORT_PATH override, so the configured
			// directory wins over it.
			exportArchiveFolder = new File(archiveRun.getExportDirectory());


			HashSet workflows = loadMap(exportArchiveRun.getWorkflow());

			// Get the fully and partially successful taskrundescriptors from the datastore
			TaskRunDescriptor[] fullyAndPartiallySuccessful = taskRunDescriptors.getFullyAndPartiallySuccessful();
			// Each candidate must pass the workflow, expiry, approval, period and properties
			// checks in turn; the first failing check skips it.
			for (int i = 0; i < fullyAndPartiallySuccessful.length; i++)
			{
				// check if actual taskRunDescriptor can be added to archive taskrunIds
				TaskRunDescriptor taskRunDescriptor = fullyAndPartiallySuccessful[i];

				// only archive configured workflows, all if none configured
				String workFlowId = taskRunDescriptor.getTaskDescriptor().getWorkFlowId();

				if (workflows.size() > 0 && !workflows.contains(workFlowId))
					continue;

				// Don't archive expired taskrun descriptors
				if (taskRunDescriptor.getExpiryTime() < System.currentTimeMillis())
					continue;
				// Applies only when onlyApproved is configured; otherwise approval status is
				// ignored.
				if (onlyApproved && !taskRunDescriptor.getStatus().isApproved())
					continue;
				
				// only archive from configured period
				if (!archivePeriod.contains(taskRunDescriptor.getTime0()))
					continue;

				TaskRunProperties taskRunProperties = taskRunDescriptor.getTaskRunProperties();
				if (taskRunProperties == null)
				{
					String taskRunId = taskRunDescriptor.getSystemActivityDescriptor().getId();
					String fssId = super.getTaskRunDescriptor().getForecastingShellId();
					log.warn(TextUtils.format("ArchiveExport.Warning: Taskrun is not availabe for archiving. Taskrun id = {0}, Fss id = {1}",
							new Object[]{taskRunId, fssId}));
				}
				else
				{
					// add the taskRunDescriptor to archiveTaskRuns
					archiveTaskRuns.add(taskRunDescriptor);
				}
			}
		}
	}

	/**
	 * returns a set filled with the strings in the array workflowIds
	 *
	 * @param workflowIds Array with Strings
	 * @return a set filled with the strings in the array workflowIds
	 */
	private HashSet loadMap(String[] workflowIds) {
		// Duplicate ids collapse into one entry; for example, {"A","B","A"} gives a set of two.
		HashSet hashMap = new HashSet();
		for (int i = 0; i < workflowIds.length; i++) {
			String s = workflowIds[i];
			hashMap.add(s);
		}
		return hashMap;
	}


	/**
	 * Performs the export archive
	 *
	 * @param databaseConnection used to export the archive
	 * @throws ForecastArchiverException  is something goes wrong in exporting the archive
	 */
	private void exportArchives(DatabaseConnection databaseConnection) throws ForecastArchiverException
	{
		log.info("ArchiveExport.Started: Started Archive-export.");

		
		TaskRunDescriptor taskRunDescriptor = super.getTaskRunDescriptor();
		String taskRunId = taskRunDescriptor.getSystemActivityDescriptor().getId();

		log.info("Writing archives to folder: " + exportArchiveFolder.getAbsolutePath());

		// One exporter is shared by all groups; a new manifest is set on it before each group is
		// written.
		ExportArchive exportArchive = new ExportArchive(databaseConnection, super.getDataStore().getRuns());
		
		// If the overruling period cannot be converted, a warning is logged and NEVER is used, so
		// the export continues.
		if(hasOverrulingPeriod(archiveRun)){
			try
			{
				RelativePeriodComplexType relativeOverrulingPeriod = archiveRun.getArchiveRunComplexTypeChoice().getExportArchiveRun().getOverrulingPeriod();
	    		RelativePeriod relativePeriod = CastorUtils.createRelativePeriodFromCastor(relativeOverrulingPeriod);
	    		exportArchive.setAdditionalExternalHistoricalRelativePeriod(relativePeriod);
			}
	        catch (ValidationException e){
				log.warn("Error creating overruling relative period for taskrunid: " + taskRunId);
				exportArchive.setAdditionalExternalHistoricalRelativePeriod(RelativePeriod.NEVER);
	        }
		}
        else{
			exportArchive.setAdditionalExternalHistoricalRelativePeriod(RelativePeriod.NEVER);        	
        }
		List<List<TaskRunDescriptor>> taskRunsPerConfiguration = null;
		try
		{
		    // A DataStoreException from grouping is rethrown as ForecastArchiverException, which
		    // run() then wraps.
		    taskRunsPerConfiguration = splitTaskRunsPerConfiguration(archiveTaskRuns);
		}
		catch (DataStoreException e)
		{
		    throw new ForecastArchiverException("The forecast runs could not be split into groups with equal configurations due to error: " + ExceptionUtils.getMessage(e), e);
		}
		// The counter is shared across all groups and all runs and is incremented before use, so
		// the first file gets 1. For two groups of 2 and 1 runs in per-run mode, the suffixes are
		// 1, 2 and 3.
		int configurationSequenceNumber = 0;
		for (List<TaskRunDescriptor> taskRunsList : taskRunsPerConfiguration)
		{
		    TaskRunDescriptor[] subjectTaskRuns = taskRunsList.toArray(new TaskRunDescriptor[0]);
		    
		    //  Get Metadata contained in the manifest and send metadata to the query object to be saved in the archive
		    ZipArchive anArchiveManifest = createArchiveManifest(subjectTaskRuns);
		    if (anArchiveManifest == null)
		    {
			log.info("Archive manifest data not set");
		    }
		    else
		    {
			// Set per group, so each archive carries the metadata of only its own runs.
			exportArchive.setArchiveManifest(anArchiveManifest);
		    }
		    if (archiveToSingleFile)
		    {
			StringBuffer buffer = new StringBuffer("Writing taskRuns to archive: ");
			for (int i = 0; i < subjectTaskRuns.length; i++)
			{
			    TaskRunDescriptor subjectTaskRunDescriptor = subjectTaskRuns[i];
		
			    String subjectTaskRunId = subjectTaskRunDescriptor.getSystemActivityDescriptor().getId();
			    buffer.append(subjectTaskRunId);
			    buffer.append(", ");
			}
			if (log.isDebugEnabled())
			{
			    log.debug(buffer);
			}
		
			// Every file in one export may share the same minute stamp; the sequence number keeps
			// the names distinct, for example stamp + "_1.zip", then stamp + "_2.zip".
			String fileName = dateFormat.format(new Date(System.currentTimeMillis())) + "_" + ++configurationSequenceNumber + ".zip";
			File archive = new File(exportArchiveFolder, fileName);
			// The final ".zip" name appears only after the export finished. If the export throws,
			// the finally block deletes the partial temp file and the exception propagates.
			File tempArchive = new File(exportArchiveFolder, fileName + ".temp");
			
			try
			{
			    // Export to temp file
			    exportArchive.exportArchive(subjectTaskRuns, tempArchive);
			    // rename it
			    boolean successful = tempArchive.renameTo(archive);
			    // A failed rename is only logged, and the finally block then deletes the temp
			    // file.
			    if (!successful)
				log.error("Renaming " + tempArchive + " to " + archive + " failed");
			}
			finally
			{
			    // In case it still exists try to remove the temp file
			    tempArchive.delete();
			}
		    }
		    else
		    {
			for (int i = 0; i < subjectTaskRuns.length; i++)
			{
			    TaskRunDescriptor subjectTaskRun = subjectTaskRuns[i];
		
			    String subjectTaskRunId = subjectTaskRun.getSystemActivityDescriptor().getId();
			    if (log.isDebugEnabled())
				log.debug("Writing taskRun to archive: " + subjectTaskRunId);
		
			    String workflowId = subjectTaskRun.getTaskDescriptor().getWorkFlowId();
			    long time = subjectTaskRun.getTime0();
		
			    // The name is built as id_workflow_time0stamp_sequence. Invalid characters are
			    // replaced with '_' before ".zip" is appended, so the extension is never altered.
			    String fileName = subjectTaskRunId + "_" + workflowId + "_" + dateFormat.format(new Date(time)) + "_" + ++configurationSequenceNumber;
			    fileName = FileUtils.replaceInvalidFileNameChars(fileName, '_') + ".zip";
				File archive = new File(exportArchiveFolder, fileName);
				File tempArchive = new File(exportArchiveFolder, fileName + ".temp");
				try
				{
					// Export to temp file
					exportArchive.exportArchive(new TaskRunDescriptor[] { subjectTaskRun }, tempArchive);
					// rename it
					boolean successful = tempArchive.renameTo(archive);
					if (!successful)
						log.error("Renaming " + tempArchive + " to " + archive + " failed");
				}
				finally
				{
					// In case it still exists try to remove the temp file
					tempArchive.delete();
				}
			}
		    }
		}
		log.info("ArchiveExport.Finished: Finished Archive-export.");
		// Counts every file in the folder, including files from earlier exports.
		log.info("ArchiveExport.Filecount: Number of files in Archive Export directory is " + (exportArchiveFolder.listFiles().length));
	}

	/**
	 * Groups runs by the configuration version in their archive metadata. Groups come out in
	 * HashMap order, not selection order, while the runs inside a group keep their selection
	 * order. A null version forms its own group, because HashMap accepts a null key.
	 */
	private List<List<TaskRunDescriptor>> splitTaskRunsPerConfiguration(ArrayList<TaskRunDescriptor> archiveTaskRuns) throws DataStoreException
	{
	    Map<String, List<TaskRunDescriptor>> configVersionLists = new HashMap<String, List<TaskRunDescriptor>>();
	    for (TaskRunDescriptor taskRunDescriptor : archiveTaskRuns)
	    {
		ArchiveMetaData archiveMetaData = taskRunDescriptor.getArchiveMetaData();
		String configVersion = archiveMetaData.getUsedConfigurationVersion();
		
		List<TaskRunDescriptor> currentList = configVersionLists.get(configVersion);
		if (currentList == null)
		{
		    currentList = new ArrayList<TaskRunDescriptor>();
		    configVersionLists.put(configVersion, currentList);
		}
		currentList.add(taskRunDescriptor);
	    }
	    return new ArrayList<List<TaskRunDescriptor>>(configVersionLists.values());
	}
	
    /**
     * Walks the configuration chain step by step, returning false at the first null link, so the
     * caller can dereference the full chain safely.
     */
    private boolean hasOverrulingPeriod(ArchiveRunComplexType archiveRun)
    {
    	if (archiveRun == null)
    		return false;
    	if (archiveRun.getArchiveRunComplexTypeChoice() == null)
    		return false;
    	if (archiveRun.getArchiveRunComplexTypeChoice().getExportArchiveRun() == null)
    		return false;
    	return archiveRun.getArchiveRunComplexTypeChoice().getExportArchiveRun().getOverrulingPeriod() != null;
    }
    
	private ZipArchive createArchiveManifest(TaskRunDescriptor[] subjectTaskruns) throws ForecastArchiverException
	{
    	ZipArchive aManifest = new ZipArchive();
    	String theFssId = super.getTaskRunDescriptor().getForecastingShellId();
    	String theMcId = super.getTaskRunDescriptor().getMasterControllerId();
    	// A user name is recorded only when there is no forecasting shell, that is, when the shell
    	// id is "none"; otherwise it stays empty.
    	String theUser = "";
    	// matches() treats "none" as a regular expression, so this is true only for the exact
    	// string "none".
    	if (theFssId.matches("none")){
    		theUser = System.getProperty("user.name");
    	}
    	String theRegionId = FewsInstance.getRegionId();
    	aManifest.setDescription("Forecast archive generated by Delft FEWS");
    	aManifest.setRegionId(theRegionId);
    	aManifest.setUserName(theUser);
    	aManifest.setCreationTime(new Date());

    	// The source is written as master controller id, a dot, then the forecasting shell id.
    	aManifest.setFssSource(theMcId + "." + theFssId);
    	// Get all the crossing events in the database
    	ThresholdEventsStorage thresholdEventsTable = super.getDataStore().getRunsStorage().getThresholdEventsStorage();
    	Hashtable<String, ArrayList<ThresholdEvent>> thresholdEventsHash = new Hashtable<String, ArrayList<ThresholdEvent>>();
    	// Index events by taskRunId
    	try   	{
    		// All events for the default region's threshold groups are loaded once per manifest,
    		// which means once per configuration group, and then indexed by task run id.
    		ThresholdEvent[] events = thresholdEventsTable.getAllEvents(super.getDataStore().getConfig().getDefaultRegionConfig().getThresholdGroups());
    		for (int i=0; i < events.length; ++i) {
    			ThresholdEvent event = events[i];
    			String eventTaskRunId = event.getTaskRunId();
    			if (thresholdEventsHash.containsKey(eventTaskRunId)) {
    				thresholdEventsHash.get(eventTaskRunId).add(event);
    			}
    			else{
    				// New TaskRunId in the hashtable
    			   	ArrayList<ThresholdEvent> list = new ArrayList<ThresholdEvent>();
      				list.add(event);
      				thresholdEventsHash.put(eventTaskRunId, list);
    			}
    		}
    	}
    	catch (DataStoreException e)
    	{
    		// If the events cannot be loaded, the index stays empty and every run in the manifest
    		// reports zero crossings.
    		log.warn("While creating ArchiveManifest: " + ExceptionUtils.getMessage(e), e);
    	}
    	
    	// Per task run add info to manifest
	    for (TaskRunDescriptor descriptor : subjectTaskruns) {
    		ForecastRun aForecastRun = new ForecastRun();
    		Date theTimeZero = new Date(descriptor.getTime0());
	    	aForecastRun.setTime0(theTimeZero);
			aForecastRun.setWorkflowId(descriptor.getTaskDescriptor().getWorkFlowId());
			// The what-if scenario id is set only when the task used a scenario.
			if (descriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != null)
			{
				aForecastRun.setWhatIfScenarioId(descriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getId());
			}
	    	// Any exception while reading metadata or counting crossings leaves this run out of
	    	// the manifest; the run itself is still exported.
	    	try   	{
				String theUsedBuild = descriptor.getArchiveMetaData().getUsedBuild();
				String theUsedJre = descriptor.getArchiveMetaData().getUsedJre();
				String theUsedConfig = descriptor.getArchiveMetaData().getUsedConfigurationVersion();
				if (theUsedBuild == null)
				{
					theUsedBuild = UNKNOWN_VERSION_STRING;
				}
				if (theUsedJre == null)
				{
					theUsedJre = UNKNOWN_VERSION_STRING;

				}
				if (theUsedConfig == null)
				{
					theUsedConfig = UNKNOWN_VERSION_STRING;
				}
				
				aForecastRun.setBuildVersion(theUsedBuild);
				aForecastRun.setJreVersion(theUsedJre);
				aForecastRun.setConfigurationVersion(theUsedConfig);
		    	// Now get the total number of crossings for the simulated data
				int numberOfCrossings = 0;
				// The lookup uses the id from the task run properties, which loadArchiveTaskRuns
				// guaranteed to be non-null for every selected run.
				ArrayList<ThresholdEvent> crossingsList = thresholdEventsHash.get(descriptor.getTaskRunProperties().getTaskRunId());
				if (crossingsList != null){
					Iterator iter = crossingsList.iterator();
					while(iter.hasNext()) {
						ThresholdEvent anEvent = (ThresholdEvent) iter.next();
						// Only crossings on simulated series are counted; for example, three
						// events of which two are simulated give 2.
						if (anEvent.getTimeSeriesType().isSimulated()) {
							++numberOfCrossings;
						}
					}
				}

				aForecastRun.setCrossingEventsSimulated(numberOfCrossings);
	    	}
    		catch (Exception e)
    		{
    			// Log the exception and skip this run
        		log.warn("While creating ArchiveManifest: " + ExceptionUtils.getMessage(e), e);
        		continue;
    		}
	    	aManifest.addForecastRun(aForecastRun);
	    }
	    
	    // The manifest may list fewer runs than the archive contains, if some runs were skipped
	    // above.
	    return aManifest;
	}
}
