/*
 * Exports selected forecast task runs to zip archives, or imports archive files, as one step of a
 * workflow. run() initialises the base plugin, reads the archive run configuration, and collects
 * the candidate task runs and import files into instance fields. It then chooses import or export
 * from the task properties or the configuration. For export, the runs are grouped by the
 * configuration version they used. Each group gets a manifest built from task run metadata and
 * threshold events, and is written either as one zip or as one zip per run, through a temporary
 * file that is then renamed.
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

import nl.ixvodex.fews.archiveserver.gen.ForecastRun;
import nl.ixvodex.fews.archiveserver.gen.ForecastRuns;
import nl.ixvodex.fews.archiveserver.gen.ThresholdCrossings;
import nl.ixvodex.fews.archiveserver.gen.ZipArchive;
import nl.ixvodex.fews.castor.ArchiveRunComplexType;
import nl.ixvodex.fews.castor.ArchiveRunComplexTypeChoice;
import nl.ixvodex.fews.castor.ExportArchiveRunComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.types.ArchiveTypeStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.GlobalProperties;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.ArchiveTaskType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunProperties;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * This is a workflow plugin that creates an archive...
 */
@Deprecated
public class ForecastArchiver extends DeprecatedAbstractWorkflowPlugin
{
    /**
     * Shared by all instances; messages prefixed with a tag such as ArchiveExport.Warn or
     * Config.Error.
     */
    private static final Logger log = Logger.getLogger( ForecastArchiver.class );

    /** Archiver configuration */
    private ArchiveRunComplexType archiveRun        = null;

    /** Selected taskRunDescriptors to archive */
    private ArrayList<TaskRunDescriptor> archiveTaskRuns = new ArrayList<TaskRunDescriptor>();

    /**
     * Minute-resolution, 12-digit timestamp in the default time zone, used in both archive file
     * name schemes.
     */
    private DateFormat dateFormat = new SimpleDateFormat( "yyyyMMddHHmm" );

    /**
     * Starts as the folder from the task properties; loadArchiveTaskRuns() may replace it with the
     * global ARCHIVE_EXPORT_PATH lookup or with the configured export directory.
     */
    private File exportArchiveFolder = null;
    /**
     * When true, each configuration group goes into one zip; when false, each task run gets its
     * own zip.
     */
    private boolean archiveToSingleFile = false;

    /**
     * Resolved in init() whatever the task type is, but read only on the import path.
     */
    private File[] importFiles = null;

    /**
     * Placeholder written into the manifest when a run's build, JRE or configuration version is
     * not recorded.
     */
    private static final String UNKNOWN_VERSION_STRING = "unknown";

    @Override
    public void run( DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile moduleConfigFile ) throws Exception
    {
        // Must come first: init() below reads the config file and task run descriptor that the
        // base class stores here.
        super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, moduleConfigFile);
        
        // Loads the configuration, the runs to export and the files to import; the task type is
        // only decided afterwards from this state.
        this.init( dataStore );
        try
        {
	        // A null result matches neither branch, so the run finishes without importing or
	        // exporting anything.
	        ArchiveTaskType archiveTaskType = getArchiveTaskType();

	        if ( ArchiveTaskType.IMPORT.equals( archiveTaskType ) )
	        {
	        	// Uses the files resolved during init(); refresh() follows so the data store is
	        	// reloaded after the import.
	        	ArchiveImportWorkflowPlugin.importArchives(importFiles, dataStore);	
	        	dataStore.refresh();
	        }
	        else if ( ArchiveTaskType.EXPORT.equals( archiveTaskType ) )
	        {
	            // An empty selection is only a warning, so the workflow step does not fail when
	            // there is nothing to archive.
	            if (archiveTaskRuns == null || archiveTaskRuns.size() == 0)
	            {
	                log.warn("ArchiveExport.Warn: There are no valid Forecast task runs to archive.");
	            }
	            else
	            	exportArchives();
	        }
	        
        } catch ( ForecastArchiverException fae)
        {
        	// Only ForecastArchiverException is translated here; other exceptions, including
        	// WorkflowPluginException from init(), propagate unchanged.
        	throw new WorkflowPluginException(fae.getMessage(), fae);
        }
        
    }

    /**
     * Precedence: an explicit type in the task properties wins; otherwise the configuration
     * decides, with an import run taking priority over an export run. Returns null when task
     * properties are missing, or when neither source gives a type.
     */
    private ArchiveTaskType getArchiveTaskType()
    {
        TaskRunDescriptor taskRunDescriptor = super.getTaskRunDescriptor();
        TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        if( taskProperties == null) return null;
        if( taskProperties.getArchiveTaskType() != null)
        {
        	return taskProperties.getArchiveTaskType();
        }
        else if( archiveRun == null ) return null;

        ArchiveRunComplexTypeChoice archiveRunComplexTypeChoice = archiveRun.getArchiveRunComplexTypeChoice();
        if( archiveRunComplexTypeChoice != null )
        {
        	if( archiveRunComplexTypeChoice.getImportArchiveRun() != null )
        	{
        		return ArchiveTaskType.IMPORT;
        	}
        	else if( archiveRunComplexTypeChoice.getExportArchiveRun() != null )
        	{
                // A missing archive type is accepted with an info message and treated as a
                // forecast archive.
                if (archiveRunComplexTypeChoice.getExportArchiveRun().getArchiveType() == null)
                {
                    if (log.isInfoEnabled())
                    {
                        log.info(String.format("Config.Info: Archive type not configured, assumed %s",
                                ArchiveTypeStringType.FORECASTARCHIVE.toString()));
                    }
                }
                else
                {
                    ArchiveTypeStringType lArchiveType = archiveRunComplexTypeChoice.getExportArchiveRun().getArchiveType();
                    // Any type code other than 0 is logged as a configuration error, but EXPORT is
                    // still returned, so the export goes ahead.
                    if (lArchiveType.getType() != 0)
                    {
                        log.error(String.format("Config.Error: Configuration file is for Archive Type %s, expected %s",
                                lArchiveType.toString(),ArchiveTypeStringType.THRESHOLDEVENTSARCHIVE.toString()));
                    }
                }

        		return ArchiveTaskType.EXPORT;
        	}
        }

		return null;
	}

     /**
      * Order matters: the configuration must be unmarshalled before loadArchiveTaskRuns() and
      * loadArchiveFiles(), which both read archiveRun.
      */
     private void init( DataStore dataStore ) throws Exception
    {
        try
        {
            // Data store failures while reading the configuration become a WorkflowPluginException
            // so the workflow reports them.
            archiveRun = (ArchiveRunComplexType) getConfigFile().unmarshal( ArchiveRunComplexType.class, getTaskRunDescriptor() );
        }
        catch( DataStoreException e )
        {
        	throw new WorkflowPluginException( e.getMessage(), e );
        }

        // A null configuration is allowed; selection can still come from task run ids in the task
        // properties.
        if( archiveRun == null )
        {
            log.info ("Archive-Run.Info: No archive Run configuration defined");
        }
        TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
        // Without the run descriptors nothing can be selected, so this is treated as fatal.
        if( taskRunDescriptors == null ) throw new WorkflowPluginException( "Can not archive forecast:  TaskRunDescriptors is null" );

        loadArchiveTaskRuns( taskRunDescriptors );
        // The import directory is passed as null when there is no configuration, leaving the task
        // properties as the only source.
        importFiles = ArchiveImportWorkflowPlugin.loadArchiveFiles( super.getDataStore(), archiveRun == null ? null : archiveRun.getImportDirectory(), super.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties() );
    }

    /**
     * Chooses the runs to export in one of two ways. Explicit task run ids in the task properties
     * take precedence. Otherwise the configured export run filters all known runs, and export
     * settings from the configuration override those from the task properties.
     */
    private void loadArchiveTaskRuns( TaskRunDescriptors taskRunDescriptors ) throws Exception
    {
        ArchiveRunComplexTypeChoice taskRunChoice = null;
        if( archiveRun != null) taskRunChoice = archiveRun.getArchiveRunComplexTypeChoice();
        TaskProperties taskProperties = super.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
        assert( taskProperties != null );
        this.exportArchiveFolder = taskProperties.getExportArchiveFolder();
        // Only when running under a forecasting shell (id other than "none") is the folder looked
        // up under ARCHIVE_EXPORT_PATH, with the task-property folder passed as the second
        // argument.
        if( !"none".equals( getTaskRunDescriptor().getForecastingShellId() ) )
        {
            this.exportArchiveFolder = GlobalProperties.getFile( "ARCHIVE_EXPORT_PATH", exportArchiveFolder );
        }
        this.archiveToSingleFile = taskProperties.isExportToSingleFile();
        String[] taskRunIdArray = taskProperties.getArchiveTaskRunIds();
        if(taskRunIdArray != null )
        {
            for( int i = 0; i < taskRunIdArray.length; i++ )
            {
                String taskRunId = taskRunIdArray[i];
                TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get( taskRunId );
                // Unknown ids and runs that have not completed are skipped with a warning rather
                // than failing the export.
                if ( taskRunDescriptor == null || !taskRunDescriptor.getStatus().isCompleted() )
                {
                    String fssId = super.getTaskRunDescriptor().getForecastingShellId();
                    log.warn(TextUtils.format("ArchiveExport.Warn: Taskrun is not availabe for archiving. Taskrun id = {0}, Fss id = {1}",
                            new Object[]{taskRunId, fssId}));
                } 
                else
                {
                	TaskRunProperties taskRunProperties = taskRunDescriptor.getTaskRunProperties();
                	// Runs without run properties are also skipped, with the same warning as
                	// unavailable runs.
                	if(taskRunProperties == null)
                	{
                		String fssId = super.getTaskRunDescriptor().getForecastingShellId();
                		log.warn(TextUtils.format("ArchiveExport.Warn: Taskrun is not availabe for archiving. Taskrun id = {0}, Fss id = {1}",
                                                     new Object[]{taskRunId, fssId}));
                	}
                	else
                		archiveTaskRuns.add( taskRunDescriptor );
                }
            }
        }
        else if( taskRunChoice != null )
        {
            // An import-only configuration selects nothing to export.
            if( taskRunChoice.getExportArchiveRun() == null) return;
            ExportArchiveRunComplexType exportArchiveRun = taskRunChoice.getExportArchiveRun();
            Period archivePeriod = null;
            try
            {
                // The period is resolved relative to time zero of this archiving task run, and
                // each candidate's time zero must fall inside it.
                archivePeriod = CastorUtils.createPeriodFromCastor( super.getTaskRunDescriptor().getTime0(), exportArchiveRun.getArchivePeriod() );
            }
            catch( ValidationException e )
            {
                throw new WorkflowPluginException( e.getMessage(), e );
            }
            archiveToSingleFile = exportArchiveRun.getExportToFile();
            boolean onlyApproved = exportArchiveRun.getOnlyApproved();
            // Replaces the folder chosen from the task properties or global properties above.
            exportArchiveFolder = new File( archiveRun.getExportDirectory() );
            // An empty workflow list means runs from any workflow are accepted (see the size check
            // below).
            HashSet workflows = loadMap( exportArchiveRun.getWorkflow() );
            for( TaskRunDescriptor taskRunDescriptor : taskRunDescriptors )
            {
                // Filters run in order: success status, workflow id, not yet expired at virtual
                // time, approval when onlyApproved is set, and then time zero inside the archive
                // period.
                if( !taskRunDescriptor.getStatus().isFullyOrPartlySuccessful() ) continue;
                String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
                if( workflows.size() > 0  && !workflows.contains( workflowId ) ) continue;
                if( taskRunDescriptor.getExpiryTime() < VirtualTime.currentTimeMillis()) continue;
                if( onlyApproved && !taskRunDescriptor.getStatus().isApproved() ) continue;
                if( !archivePeriod.contains( taskRunDescriptor.getTime0() ) ) continue;
                TaskRunProperties taskRunProperties = taskRunDescriptor.getTaskRunProperties();
                if(taskRunProperties == null)
                {
                	String taskRunId = taskRunDescriptor.getId();
            		String fssId = super.getTaskRunDescriptor().getForecastingShellId();
            		log.warn(TextUtils.format("ArchiveExport.Warn: Taskrun is not availabe for archiving. Taskrun id = {0}, Fss id = {1}",
            				                      new Object[]{taskRunId, fssId}));
            		continue;
            	}
            	archiveTaskRuns.add( taskRunDescriptor );
            }
        }
    }

    /**
     * Turns the configured workflow ids into a set for membership tests; repeated ids collapse
     * into one entry.
     */
    private HashSet loadMap( String[] workflows )
    {
        HashSet workflowMap = new HashSet();
        for( int i = 0; i < workflows.length; i++ )
        {
            String workflow = workflows[ i ];
            workflowMap.add( workflow );
        }

        return workflowMap;
    }

    /**
     * Writes one or more zip files into exportArchiveFolder. A single ExportArchive is reused for
     * every group; only its manifest is replaced for each group.
     */
    private void exportArchives() throws Exception
    {
        log.info("ArchiveExport.Started: Started Archive-export.");

        TaskRunDescriptor taskRunDescriptor = super.getTaskRunDescriptor();
        String taskRunId = taskRunDescriptor.getId();

        if(log.isInfoEnabled()) log.info("Writing archives to folder: " + exportArchiveFolder.getAbsolutePath() );
        ExportArchive exportArchive = new ExportArchive( super.getDataStore() );

        // Without a valid overruling period the additional historical period is NEVER; a malformed
        // one is only warned about and also falls back to NEVER.
        if( hasOverrulingPeriod( archiveRun ) )
        {
            try
            {
                RelativePeriodComplexType bpRelativePeriod = archiveRun.getArchiveRunComplexTypeChoice().getExportArchiveRun().getOverrulingPeriod();
                RelativePeriod relativePeriod = CastorUtils.createRelativePeriodFromCastor( bpRelativePeriod );
                exportArchive.setAdditionalExternalHistoricalRelativePeriod( relativePeriod );
            }
            catch( ValidationException e )
            {
                log.warn( "Error creating overruling relative period for taskrunid: " + taskRunId );
                exportArchive.setAdditionalExternalHistoricalRelativePeriod( RelativePeriod.NEVER );
            }
        }
        else
        {
            exportArchive.setAdditionalExternalHistoricalRelativePeriod( RelativePeriod.NEVER );
        }

        List<List<TaskRunDescriptor>> taskRunsPerConfiguration = null;
		try
		{
			taskRunsPerConfiguration = splitTaskRunsPerConfiguration(archiveTaskRuns);
		} 
		catch (DataStoreException e) 
		{
			// A grouping failure aborts the whole export; run() turns this into a
			// WorkflowPluginException.
			throw new ForecastArchiverException("The forecast runs could not be split into groups with equal" +
					" configurations due to error: " + ExceptionUtils.getMessage(e), e);
		}
		
		// Shared across all groups and, in per-run mode, incremented for every file, so file names
		// stay distinct even when timestamps coincide.
		int configurationSequenceNumber = 0;
		// A new archive must be created for each configuration
		for(List<TaskRunDescriptor> taskRunsList: taskRunsPerConfiguration)
		{
			TaskRunDescriptor[] subjectTaskRuns = new TaskRunDescriptor[taskRunsList.size()];
			subjectTaskRuns = taskRunsList.toArray(subjectTaskRuns);
			
			// Manifest is built per group so it lists only the runs written into that group's
			// archive.
			ZipArchive anArchiveManifest = createArchiveManifest(subjectTaskRuns);
			if( anArchiveManifest == null ) 
			{
				log.info("Archive manifest data not set");
			}
			else
			{
				exportArchive.setArchiveManifest(anArchiveManifest);
			}
			
			if( archiveToSingleFile )
			{
				// Built only for the debug log; each id is followed by ", ", including the last
				// one.
				StringBuffer buffer = new StringBuffer( "Writing taskRuns to archive: ");
				for(int i=0; i < subjectTaskRuns.length; i++)
				{
					TaskRunDescriptor subjectTaskRunDescriptor = subjectTaskRuns[i];
					String subjectTaskRunId = subjectTaskRunDescriptor.getId();
					buffer.append(subjectTaskRunId);
					buffer.append(", ");
				}


				if( log.isDebugEnabled() ) log.debug( buffer );
				// The prefix is the current wall-clock time, not time zero, for example the
				// 12-digit timestamp followed by "_1.zip" for the first group and "_2.zip" for the
				// second.
				String fileName = dateFormat.format( new Date( System.currentTimeMillis() ) ) + "_" + ++configurationSequenceNumber + ".zip";
				File archive = new File( exportArchiveFolder, fileName );
				// Written under a ".temp" name first, so the final .zip name only appears once the
				// export has finished.
				File tempArchive = new File( exportArchiveFolder,  fileName + ".temp" );
				try
				{
					exportArchive.exportArchive(subjectTaskRuns, tempArchive);
					// A failed rename is logged and does not stop the remaining groups.
					boolean successful = tempArchive.renameTo( archive );
					if( !successful ) log.error( "Renaming " + tempArchive + " to " + archive + " failed" );
				}
				finally
				{
					// After a successful rename the temporary file no longer exists and this
					// delete does nothing; after a failed export or rename it removes the partial
					// file.
					tempArchive.delete();
				}
			}
			else
			{
				for(int i=0; i < subjectTaskRuns.length; i++)
				{
					TaskRunDescriptor subjectTaskRun = subjectTaskRuns[i];    
					String subjectTaskRunId = subjectTaskRun.getId();
					if( log.isDebugEnabled() ) log.debug( "Writing taskRun to archive: " + subjectTaskRunId);
		
					String workflowId = subjectTaskRun.getTaskDescriptor().getWorkflowId();
					long time = subjectTaskRun.getTime0();
					// Name is run id, workflow id, time zero and sequence number; for example, the
					// third file written gets suffix "_3" whichever group it belongs to.
					String fileName = subjectTaskRunId + "_" + workflowId + "_" + dateFormat.format( new Date( time ) ) +"_"+ ++configurationSequenceNumber;
					// Invalid characters are replaced before ".zip" is appended, so the
					// extension's dot is kept.
					fileName = FileUtils.replaceInvalidFileNameChars( fileName, '_' ) + ".zip";
					File archive = new File( exportArchiveFolder,  fileName );
					File tempArchive = new File( exportArchiveFolder,  fileName + ".temp" );
					try
					{
						exportArchive.exportArchive(new TaskRunDescriptor[] {subjectTaskRun}, tempArchive);
						boolean successful = tempArchive.renameTo( archive );
						if( !successful ) log.error( "Renaming " + tempArchive + " to " + archive + " failed" );
					}
					finally
					{
						tempArchive.delete();
					}
				}
			}
		}
		
        log.info("ArchiveExport.Finished: Finished Archive-export.");
        if(log.isInfoEnabled()) log.info("ArchiveExport.Info: Number of files in Archive Export directory is " +  exportArchiveFolder.listFiles().length );
    }

	/**
	 * Splits <code>archiveTaskRuns</code> into groups, having equal
	 * configuration versions. The result may be an empty list.
	 *
	 * @param archiveTaskRuns the forecast runs
	 * @return a list of taskruns for each configuration
	 */
	private List<List<TaskRunDescriptor>> splitTaskRunsPerConfiguration(
			ArrayList<TaskRunDescriptor> archiveTaskRuns) throws Exception
	{
		// Keyed by the used configuration version; runs with no recorded version share the null
		// key, which HashMap allows.
		Map<String, List<TaskRunDescriptor>> configVersionLists = new HashMap<String, List<TaskRunDescriptor>>();
		
		for(TaskRunDescriptor taskRunDescriptor: archiveTaskRuns)
		{
			ArchiveMetaData archiveMetaData = taskRunDescriptor.getArchiveMetaData();
			if(archiveMetaData == null)
			{
				// Runs without archive metadata are left out of every group, so they are not
				// exported at all.
				log.error("ForecastArchiver.Error. ArchiveMetaData not available (or not downloaded). Can not create archive for " + taskRunDescriptor);
				continue;
			}

			String configVersion = archiveMetaData.getUsedConfigurationVersion();
			List<TaskRunDescriptor> currentList = configVersionLists.get(configVersion);
			if(currentList == null)
			{
				currentList = new ArrayList<TaskRunDescriptor>();
				configVersionLists.put(configVersion, currentList);
			}
		
			// Example: runs A (v1), B (v2) and C (v1) give the groups [A, C] and [B]; the order of
			// the groups follows the HashMap and not the input.
			currentList.add(taskRunDescriptor);
		}
		
		return new ArrayList<List<TaskRunDescriptor>>(configVersionLists.values());
	}

    /**
     * True only when every level of the configuration down to the overruling period is present.
     */
    private boolean hasOverrulingPeriod( ArchiveRunComplexType archiveRun )
    {
        if( archiveRun == null ) return false;
        if( archiveRun.getArchiveRunComplexTypeChoice() == null ) return false;
        if( archiveRun.getArchiveRunComplexTypeChoice().getExportArchiveRun() == null ) return false;
        return( archiveRun.getArchiveRunComplexTypeChoice().getExportArchiveRun().getOverrulingPeriod() != null );
    }

    /**
     * Collects descriptive metadata for one archive and one ForecastRun entry per run that can be
     * described. A run whose metadata cannot be read is skipped with a warning, so the manifest
     * can list fewer runs than the archive holds.
     */
    private ZipArchive createArchiveManifest(TaskRunDescriptor[] subjectTaskruns) throws Exception {

        ZipArchive aManifest = new ZipArchive();
        String theFssId = super.getTaskRunDescriptor().getForecastingShellId();
        String theMcId = super.getTaskRunDescriptor().getMasterControllerId();
        String theUser = "";
        // The user id is filled in only for a run outside a forecasting shell; under a shell the
        // user stays an empty string.
        if (theFssId == null || TextUtils.equals(theFssId, "none")) {
            theUser = FewsUtils.getTruncatedUserId();
        }
        String theRegionId = FewsUtils.getRegionId( getDataStore().getConfig().getSystemConfigFiles().getActive( SystemConfigType.EXPLORER ) );

        aManifest.setDescription("Forecast archive generated by Delft FEWS");
        aManifest.setRegionId(theRegionId);
        aManifest.setUser(theUser);
        aManifest.setCreationTime(new Date());
        // Source is master controller id and shell id joined by a dot, each as returned, including
        // null or "none".
        aManifest.setFssSource(theMcId + "." + theFssId);
        DataStore dataStore = super.getDataStore();
        ThresholdEventsStorage thresholdEventsTable = dataStore.getRunsStorage().getThresholdEventsStorage();
        Hashtable<String, ArrayList<ThresholdEvent>> thresholdEventsHash = new Hashtable<String, ArrayList<ThresholdEvent>>();
        try
        {
	        // Reads every threshold event with no lower time bound and indexes them by task run id
	        // for the per-run counts below.
	        ThresholdEvent[] events = thresholdEventsTable.getAllEvents(getTaskRunDescriptor().getRunTime().getRegionConfig().getThresholdGroups(),
	        		dataStore.getRuns().getSystemActivityDescriptors(), Long.MIN_VALUE);
	        for (int i = 0; i < events.length; i++)
	        {
	            ThresholdEvent event = events[i];
	            String eventTaskRunId = event.getTaskRunId();
	            if (thresholdEventsHash.containsKey(eventTaskRunId))
	            {
	                thresholdEventsHash.get(eventTaskRunId).add(event);
	            }
	            else
	            {
	                ArrayList<ThresholdEvent> list = new ArrayList<ThresholdEvent>();
	                list.add(event);
	                thresholdEventsHash.put(eventTaskRunId, list);
	            }
	        }
        }
        catch( DataStoreException e )
        {
        	// A storage failure here is only warned about; the manifest is still built, with zero
        	// crossings for every run.
        	log.warn("While creating ArchiveManifest: " + ExceptionUtils.getMessage( e ), e);
        }

        ForecastRuns theForecastRuns = new ForecastRuns();
        for (int i = 0; i < subjectTaskruns.length; i++)
        {
            TaskRunDescriptor descriptor = subjectTaskruns[i];
            ForecastRun aForecastRun = new ForecastRun();
            Date theTimeZero = new Date(descriptor.getTime0());
            aForecastRun.setTime0(theTimeZero);
            aForecastRun.setWorkflowId(descriptor.getTaskDescriptor().getWorkflowId());
            // Compared by reference against the NONE sentinel; only real what-if scenarios put an
            // id in the manifest.
            if (descriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE)
            {
                aForecastRun.setWhatIfScenarioId(descriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getId());
            }
            try
            {
                // Any exception in this block, for example from missing metadata, is caught below
                // and drops only this run from the manifest.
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
                aForecastRun.setBuildId(theUsedBuild);
                aForecastRun.setJreId(theUsedJre);
                aForecastRun.setConfigurationId(theUsedConfig);
                int numberOfCrossings = 0;
                // Only events on simulated time series are counted; for example, three events for
                // this run of which two are simulated give 2.
                ArrayList<ThresholdEvent> crossingsList = thresholdEventsHash.get(descriptor.getId());
                if (crossingsList != null)
                {
                    Iterator<ThresholdEvent> iter = crossingsList.iterator();
                    while (iter.hasNext())
                    {
                        ThresholdEvent anEvent = iter.next();
                        if (anEvent.getTimeSeriesType().isSimulated())
                        {
                            numberOfCrossings++;
                        }
                    }
                }
                ThresholdCrossings theCrossings = new ThresholdCrossings();
                theCrossings.setEventsSimulated(numberOfCrossings);
                aForecastRun.setThresholdCrossings(theCrossings);
            }
            catch (Exception e)
            {
                log.warn("While creating ArchiveManifest: " + ExceptionUtils.getMessage(e), e);
                continue;
            }
            // Reached only when the metadata block succeeded, so skipped runs are absent rather
            // than half-filled.
            theForecastRuns.addForecastRun(aForecastRun);
        }
        aManifest.setForecastRuns(theForecastRuns);

        return aManifest;
    }

}
