/*
 * Holds the state of one task run and converts it to and from the task run properties XML. That
 * state is its task properties, id, time0, expiry time, active config files, active module
 * instance runs, archive task run ids and unexpected cold states. createFromXmlText unmarshals the
 * castor tree and createFromCastor rebuilds each part, resolving names and ids against the given
 * Config and Runs. getXmlText goes the other way and keeps only module instance runs listed in the
 * archive metadata. The active module instance runs may stay null until
 * getActiveModuleInstanceRuns fills them on first call. After freeze, addArchiveTaskRunId throws
 * instead of adding.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.ArchiveTaskComplexType;
import nl.ixvodex.fews.castor.ConfigFileComplexType;
import nl.ixvodex.fews.castor.ConfigFilesComplexType;
import nl.ixvodex.fews.castor.ExportArchiveTaskComplexType;
import nl.ixvodex.fews.castor.FlagConversionsFilesComplexType;
import nl.ixvodex.fews.castor.IdMapFilesComplexType;
import nl.ixvodex.fews.castor.ImportArchiveTaskComplexType;
import nl.ixvodex.fews.castor.ModuleConfigFilesComplexType;
import nl.ixvodex.fews.castor.ModuleDataSetFilesComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType;
import nl.ixvodex.fews.castor.ModuleParameterFilesComplexType;
import nl.ixvodex.fews.castor.RegionConfigFileComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.castor.TaskRunPropertiesComplexType;
import nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType;
import nl.ixvodex.fews.castor.UnitConversionsFilesComplexType;
import nl.ixvodex.fews.castor.WorkFlowConfigFilesComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.coldStates.ColdStateDescriptor;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.FileDescriptor;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.CoefficientSetsDescriptor;
import nl.ixvodex.fews.system.data.config.region.CorrelationEventsSetsDescriptor;
import nl.ixvodex.fews.system.data.config.region.FlagConversionsDescriptor;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.PiClientDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ReportImageDescriptor;
import nl.ixvodex.fews.system.data.config.region.ReportTemplateDescriptor;
import nl.ixvodex.fews.system.data.config.region.RootConfigFileDescriptor;
import nl.ixvodex.fews.system.data.config.region.TravelTimesDescriptor;
import nl.ixvodex.fews.system.data.config.region.UnitConversionsDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.states.UnexpectedUsedColdState;
import nl.ixvodex.fews.system.plugin.archive.ArchiveTaskType;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleKey;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Remembers the properties of a <CODE>TaskRun</CODE> and provides methods to retrieve and persist the
 * <CODE>TaskProperties</CODE>, the time of processing the external forecast conditions <I>t</I><SUB>0</SUB>
 * and a file list containing the active value of the config files used in the forecasting process.
 */
public class TaskRunProperties
{
    /**
     * Used by createCastorConfigFiles and createActiveConfigFilesFromCastor to report config files
     * with no name or version, or that cannot be resolved; those cases are logged rather than
     * thrown.
     */
    private static final Logger log = Logger.getLogger(TaskRunProperties.class);

    /**
     * Empty Task run properties object.
     */
    public static final TaskRunProperties NONE  = new TaskRunProperties();

    /**
     * Identity comparison: only the shared NONE object answers true. An instance built through a
     * public constructor never does, whatever its values.
     */
    public boolean isNone() {
        return this == NONE;
    }


    /**
     * Never null on instances built by the public constructors, which reject a null argument; only
     * NONE leaves it null.
     */
    private TaskProperties taskProperties = null;
    private String taskRunId = null;
    /**
     * Milliseconds since the epoch, as written to and read from the XML through java.util.Date.
     */
    private long time0 = 0;
    /**
     * The public constructors start it at Long.MAX_VALUE, meaning no expiry. Only NONE keeps 0.
     * getXmlText does not write this field; it writes the caller's earliestExpiryTime instead.
     */
    private long expiryTime = 0;
    /**
     * Final, so it is fixed at construction. createFromCastor passes ActiveConfigFiles.NONE when
     * the XML holds no used config files.
     */
    private final ActiveConfigFiles activeConfigFiles; // set active config files
    /**
     * Replaced by setUnexpectedUsedColdStateList, which substitutes a new empty list for null, so
     * this reference is not null after any public call.
     */
    private ArrayList<UnexpectedUsedColdState> unexpectedUsedColdStateList = new ArrayList<UnexpectedUsedColdState>();
    /**
     * Each key maps to itself, so the map works as a set of distinct archive task run ids. Being a
     * HashMap, it does not keep the order in which ids were added.
     */
    private Map<String, String> archiveTaskRunIds = new HashMap<String, String>();

    /**
     * Constructs the empty <CODE>NONE</CODE> instance without active config files.
     */
    private TaskRunProperties()
    {
        // The final field has to be assigned on every constructor path; NONE has no config file
        // selection at all.
        this.activeConfigFiles = null;
    }

    /** Indicates if freeze() is called.*/
    private boolean frozen = false;
    /** The list of module instances used in the taskrun.*/
    private ActiveModuleInstanceRuns activeModuleInstanceRunDescriptors = null;


    /**
     * Constructs the task run properties of a task run from the specified xml text.
     * @param xmlText the xml text
     * @param config the config
     * @param runs the runs
     * @throws DataStoreException
     */
    public static TaskRunProperties createFromXmlText(String xmlText, Config config, Runs runs)
        throws DataStoreException
    {
        // Both arguments are checked before any parsing, so a missing argument fails with a
        // NullPointerException rather than surfacing later as a DataStoreException.
        if(xmlText == null)
            throw new NullPointerException("argument xmlText");

        if(config == null)
            throw new NullPointerException("Argument 'config' missing");


        TaskRunPropertiesComplexType castor;
        try
        {
        	// Any failure while unmarshalling is wrapped in a DataStoreException whose message
        	// includes the complete xml text.
        	castor = CastorUtils.unmarshallSkipValidation(xmlText, "TaskRunProperties", TaskRunPropertiesComplexType.class);
        }
        catch(Exception e)
        {
            throw new DataStoreException("Exception during unmarshalling task run properties: '" + xmlText + "'", e);
        }

        // used config files are not taken from the xml text
        castor.setUsedConfFiles(null);
        // Because the used config files were cleared just above, createFromCastor always takes its
        // ActiveConfigFiles.NONE branch for objects created from xml text.
        return createFromCastor(castor, config, runs);
    }

    /**
     * Rebuilds an instance from a castor tree in this order: task properties, ids and times,
     * config files, module instance runs, archive ids, then cold states. The what-if scenario, the
     * module instance runs and the archive type checks all depend on the Runs registry and on the
     * task properties built first.
     */
    private static TaskRunProperties createFromCastor(TaskRunPropertiesComplexType castor,
        Config config, Runs runs) throws DataStoreException
    {
		// TaskProperties
        TaskPropertiesComplexType taskPropsCt = castor.getTaskProperties();
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = null;
        // With no what-if scenario id the descriptor stays null. An id that the runs registry does
        // not hold also yields null from the map lookup, and that null is passed on to
        // TaskProperties.createFromCastor.
        String whatIfScenarioId = taskPropsCt.getWhatIfScenarioId();
        if(whatIfScenarioId != null)
            whatIfScenarioDescriptor = runs.getWhatIfScenarioDescriptors().get(whatIfScenarioId);
        TaskProperties taskProperties = TaskProperties.createFromCastor(taskPropsCt, whatIfScenarioDescriptor,
            runs.getSystemActivityDescriptors());
        // TaskRunProperties
        String taskRunId = castor.getTaskRunId();
        // time0 is read unconditionally from the castor tree, while the expiry time below is
        // allowed to be absent.
        long time0 = castor.getTime0().getTime();
        long expiryTime;
        // An absent expiry element stands for Long.MAX_VALUE. This mirrors getXmlText, which
        // leaves the element out when it is given Long.MAX_VALUE, so that value survives a write
        // and read back.
        if (castor.getExpiryTime() == null)
        {
            expiryTime = Long.MAX_VALUE;
        }
        else
        {
            expiryTime = castor.getExpiryTime().getTime();
        }

        // ConfigFiles
        ActiveConfigFiles activeConfigFiles;
        ConfigFilesComplexType configFiles = castor.getUsedConfFiles();
        if (configFiles == null)
        {
            activeConfigFiles = ActiveConfigFiles.NONE;
        }
        else
        {
            activeConfigFiles = createActiveConfigFilesFromCastor(configFiles, config);
        }
        // The result here is a non-null object even when it holds no runs. Instances loaded this
        // way therefore never take the lazy branch of getActiveModuleInstanceRuns.
        ActiveModuleInstanceRuns activeModuleInstanceRuns = createActiveModuleInstanceRuns(runs,
            castor.getUsedModuleInstanceRuns());

        ArchiveTaskComplexType archiveTaskRun = castor.getArchiveTaskRun();
        // Stays null when the XML has no archive task, or when its archive element holds neither
        // export nor import. In both cases the constructor adds no archive task run ids.
        String[] archiveTaskRunIds  = null;
        if (archiveTaskRun != null)
        {
            ExportArchiveTaskComplexType exportArchives = archiveTaskRun.getExportArchives();
            ImportArchiveTaskComplexType importArchives = archiveTaskRun.getImportArchives();
            // Export is checked first. If both export and import elements were present, only the
            // export ids would be used, and the task type has to be EXPORT.
            if (exportArchives != null)
            {
                //this should only be allowed if the taskProperties contain the EXPORT task type
                if(!ArchiveTaskType.EXPORT.equals(taskProperties.getArchiveTaskType()))
                {
                    throw new DataStoreException("TaskRunProperties contains different type of Archive task that TaskProperties");
                }
                archiveTaskRunIds = exportArchives.getTaskRunId();
            }
            else if(importArchives != null)
            {
                //this should only be allowed if the taskProperties contain the IMPORT task type
                if(!ArchiveTaskType.IMPORT.equals(taskProperties.getArchiveTaskType()))
                {
                    throw new DataStoreException("TaskRunProperties contains different type of Archive task that TaskProperties");
                }
                archiveTaskRunIds = importArchives.getTaskRunId();
            }
        }

        // This constructor also drops null entries and duplicates from archiveTaskRunIds.
        TaskRunProperties taskRunProperties = new TaskRunProperties(taskProperties, taskRunId, time0,
            expiryTime, activeConfigFiles, activeModuleInstanceRuns, archiveTaskRunIds);

        try
        {
            // Unexpected cold states are attached after construction because no constructor takes
            // them. An invalid relative period in the XML surfaces as a ValidationException, which
            // is wrapped with its message.
            taskRunProperties.setUnexpectedUsedColdStateList(createUnexpectedUsedColdStatesFromCastor(castor.getUnexpectedColdStateUsed()));
        }
        catch(ValidationException e)
        {
            throw new DataStoreException("ValidationException: " + ExceptionUtils.getMessage(e), e);
        }

        return taskRunProperties;
    }

    /**
     * Constructs a <CODE>TaskRunProperties</CODE> with input arguments.
     * @param taskProperties the <CODE>TaskProperties</CODE> of the <CODE>TaskRun</CODE>
     * @param taskRunId
     * @param time0 the time 0 external forecast conditions of the <CODE>TaskRun</CODE>
     * @param expiryTime
     * @param activeConfigFiles the active file list
     *@param activeModuleInstanceRuns
     * @param archiveTaskRunIds
     */
    public TaskRunProperties(TaskProperties taskProperties, String taskRunId,
        long time0, long expiryTime, ActiveConfigFiles activeConfigFiles,
        ActiveModuleInstanceRuns activeModuleInstanceRuns, String[] archiveTaskRunIds)
    {
        // The delegate constructor sets expiryTime to Long.MAX_VALUE, so it is overwritten
        // afterwards with the caller's value.
        this(taskProperties, taskRunId, time0, activeConfigFiles, activeModuleInstanceRuns, archiveTaskRunIds);
        this.expiryTime = expiryTime;
    }

    /**
     * Constructs a <CODE>TaskRunProperties</CODE> with input arguments.
     * @param taskProperties the <CODE>TaskProperties</CODE> of the <CODE>TaskRun</CODE>
     * @param taskRunId
     * @param time0 the time 0 external forecast conditions of the <CODE>TaskRun</CODE>
     * @param activeConfigFiles the active file list
     * @param activeModuleInstanceRuns
     * @param archiveTaskRunIds
     */
    public TaskRunProperties(TaskProperties taskProperties, String taskRunId,
        long time0, ActiveConfigFiles activeConfigFiles, ActiveModuleInstanceRuns activeModuleInstanceRuns, String[] archiveTaskRunIds)
    {

        // Task properties, task run id and active config files are required.
        // activeModuleInstanceRuns may be null, which leaves the runs to be filled later by
        // getActiveModuleInstanceRuns.
        if (taskProperties == null)
            throw new NullPointerException("TaskProperties cannot be null.");
        if (taskRunId == null)
            throw new NullPointerException("TaskRunId cannot be null.");

        if(activeConfigFiles == null)
            throw new NullPointerException("Argument activeConfigFiles missing");

        this.taskProperties = taskProperties;
        this.taskRunId = taskRunId;
        this.activeConfigFiles = activeConfigFiles;
        this.time0 = time0;
        // Long.MAX_VALUE stands for no expiry, matching createFromCastor's reading of an absent
        // expiry element.
        this.expiryTime = Long.MAX_VALUE;
        this.activeModuleInstanceRunDescriptors = activeModuleInstanceRuns;

        // Null entries and repeats are skipped, so an input of {"a", null, "a", "b"} stores the
        // two ids "a" and "b". Unlike addArchiveTaskRunId, an empty string is kept here.
        if (archiveTaskRunIds != null)
        {
            for (int i = 0; i < archiveTaskRunIds.length; i++)
            {
                String archiveTaskRunId = archiveTaskRunIds[i];
                if (archiveTaskRunId != null && !this.archiveTaskRunIds.containsKey(archiveTaskRunId))
                {
                    this.archiveTaskRunIds.put(archiveTaskRunId, archiveTaskRunId);
                }
            }
        }
    }

    /**
     * Returns a concatenation.
     * @return a concatenation.
     */
    @Override
    public String toString()
    {
        // time0 is appended as its raw millisecond number, not as a formatted date.
        StringBuilder sb = new StringBuilder(16);
        sb.append("TaskRunProperties:\n");
        sb.append(this.taskProperties.toString() + '\n');
        sb.append(this.taskRunId + '\n');
        sb.append(this.time0);
        return sb.toString();
    }

    /**
     * Returns the <CODE>TaskProperties</CODE>.
     */
    public TaskProperties getTaskProperties()
    {
        // Returns the shared instance itself; createTaskProperties gives callers a copy that they
        // can change.
        return this.taskProperties;
    }

    public String getTaskRunId()
    {
        return this.taskRunId;
    }

    /**
     * Returns the time0 time.
     * @return the time0 time
     */
    public long getTime0()
    {
        return this.time0;
    }

    /**
     * Returns the active file list.
     * @return the active file list
     */
    public ActiveConfigFiles getActiveConfigFiles()
    {
        return this.activeConfigFiles;
    }

    /**
     * Returns a copy of the <CODE>TaskProperties</CODE> of this object.
     * @return a copy of the <CODE>TaskProperties</CODE>
     * @throws DataStoreException
     */
    public TaskProperties createTaskProperties() throws DataStoreException
    {
        // The copy is taken through TaskProperties.copy, which may throw DataStoreException.
        return this.taskProperties.copy();
    }

    /**
     * Records one more archive task run id. It throws IllegalStateException once freeze has been
     * called, ignores null and empty ids, and ignores an id already present.
     */
    public void addArchiveTaskRunId(String taskRunId)
    {
        if (this.frozen)
        {
            throw new IllegalStateException("The task properties owned by the data store are read only");
        }

        if (taskRunId== null || taskRunId.length() == 0)
        {
            return;
        }

        if (!this.archiveTaskRunIds.containsKey(taskRunId))
        {
            this.archiveTaskRunIds.put(taskRunId, taskRunId);
        }
    }

    public String[] getArchiveTaskRunIds()
    {
        // Returns a new array of the distinct ids; the order follows the HashMap key set, not the
        // order in which ids were added.
        return this.archiveTaskRunIds.keySet().toArray(new String[this.archiveTaskRunIds.size()]);
    }
    /**
     * Returns the xml representation of this object.
     * @return the xml representation of this object
     * @throws DataStoreException
     */

    public String getXmlText(ArchiveMetaData archiveMetaData, long earliestExpiryTime) throws DataStoreException
    {
        // Builds the castor tree from this object's fields and marshals it. archiveMetaData limits
        // which module instance runs are written, and earliestExpiryTime supplies the expiry
        // element. Any marshalling failure is wrapped in a DataStoreException.
        TaskRunPropertiesComplexType taskRunPropsCt = new TaskRunPropertiesComplexType();
        taskRunPropsCt.setTaskProperties(this.taskProperties.getCastorObject());
        taskRunPropsCt.setTaskRunId(this.taskRunId);
        taskRunPropsCt.setTime0(new Date(this.time0));

        // getCastorConfigFiles always returns an object, so the used config files element is
        // always set, even when every kind inside it is empty.
        taskRunPropsCt.setUsedConfFiles(getCastorConfigFiles());

        // Null only while no active runs were determined, which leaves the element unset. Without
        // archive metadata the result is an empty array, so an empty element is written instead.
        ModuleInstanceRunKeyComplexType[] castorUsedActiveModuleInstanceRuns = getCastorUsedActiveModuleInstanceRuns(archiveMetaData);
        if (castorUsedActiveModuleInstanceRuns != null)
        {
            taskRunPropsCt.setUsedModuleInstanceRuns(castorUsedActiveModuleInstanceRuns);
        }

        // Null for task types that are neither import nor export, which leaves the archive task
        // element out of the XML.
        ArchiveTaskComplexType archiveTaskComplexType = getArchiveTask();
        taskRunPropsCt.setArchiveTaskRun(archiveTaskComplexType);

        // The expiry written here is the caller's earliestExpiryTime, not this.expiryTime.
        // createFromCastor reads it back as expiryTime, and it turns a missing element into
        // Long.MAX_VALUE, so that value (no date castor can read back) is left out.
        taskRunPropsCt.setExpiryTime(earliestExpiryTime == Long.MAX_VALUE ? null : new Date(earliestExpiryTime));

        // Always an array, empty when no unexpected cold states were recorded; the order follows
        // the list.
        taskRunPropsCt.setUnexpectedColdStateUsed(getCastorUnexpectedUsedColdStates());

        try
        {
            // Marshals under the root element name "taskRunProperties" with the schema name
            // "taskRunProperties.xsd".
            return CastorUtils.getXmlText(taskRunPropsCt,"taskRunProperties","taskRunProperties.xsd");
        }
        catch (Exception e)
        {
            throw new DataStoreException("Error creating xml task run properties", e);
        }
    }

    /**
     * Returns an import or export element according to the task properties' archive task type, or
     * null for any other type. The id list is set only when ids exist. The import-from-file or
     * export-to-file flag is copied from the task properties.
     */
    private ArchiveTaskComplexType getArchiveTask()
    {
        ArchiveTaskComplexType archiveTaskComplexType = new ArchiveTaskComplexType();
        if (ArchiveTaskType.IMPORT.equals(this.taskProperties.getArchiveTaskType()))
        {
            ImportArchiveTaskComplexType importArchiveTaskComplexType = new ImportArchiveTaskComplexType();
            if (!archiveTaskRunIds.isEmpty())
            {
                importArchiveTaskComplexType.setTaskRunId(
                    this.archiveTaskRunIds.keySet().toArray(new String[archiveTaskRunIds.size()]));
            }
            importArchiveTaskComplexType.setImportFromFile(this.taskProperties.isImportArchiveFiles());
            archiveTaskComplexType.setImportArchives(importArchiveTaskComplexType);
        }
        else if (ArchiveTaskType.EXPORT.equals(taskProperties.getArchiveTaskType()))
        {
            ExportArchiveTaskComplexType exportArchiveTaskComplexType = new ExportArchiveTaskComplexType();
            if (!archiveTaskRunIds.isEmpty())
            {
                exportArchiveTaskComplexType.setTaskRunId(
                    this.archiveTaskRunIds.keySet().toArray(new String[archiveTaskRunIds.size()]));
            }
            exportArchiveTaskComplexType.setExportToFile(this.taskProperties.isExportArchiveFiles());
            archiveTaskComplexType.setExportArchives(exportArchiveTaskComplexType);
        }
        else
        {
            return null;
        }
        return archiveTaskComplexType;
    }

    /**
     * Keeps only the active runs whose (task run id, module instance id or prefixed group id,
     * ensemble id) key is in the archive metadata, grouped per task run id. For example, active
     * runs A/m1/e1 and A/m2/e2 with metadata holding only A/m1/e1 give one entry for A with the
     * single id "m1" joined to "e1" by '$'.
     */
    private ModuleInstanceRunKeyComplexType[] getCastorUsedActiveModuleInstanceRuns(ArchiveMetaData archiveMetaData) throws DataStoreException
    {
        // set collection with list of used module instance runs
        if(this.activeModuleInstanceRunDescriptors==null)
        {
            return null;
        }
        else if(archiveMetaData==null)
        {
            return new ModuleInstanceRunKeyComplexType[0];
        }
        TripleKey<String, String, String>[] moduleInstanceRunKeys = archiveMetaData.getModuleInstanceRunKeys();
        // A hash set makes each membership test a lookup; TripleKey equality decides a match, so
        // all three parts must be equal.
        Set<TripleKey<String, String, String>> set = new HashSet<TripleKey<String, String, String>>(Arrays.asList(moduleInstanceRunKeys));
        // Keyed by task run id so that every module instance of the same task run lands in one
        // castor entry. Being a HashMap, the output order of the entries is not fixed.
        Map<String, ModuleInstanceRunKeyComplexType> activeList = new HashMap<String, ModuleInstanceRunKeyComplexType>();
        ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors = this.activeModuleInstanceRunDescriptors.toArray();
        for(int i = 0; i < moduleInstanceRunDescriptors.length; i++)
        {
            ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = moduleInstanceRunDescriptors[i];
            // The task run id is taken from the system activity descriptor of the run's task run
            // descriptor. It is both the first part of the lookup key and the grouping key.
            String taskRunId= moduleInstanceRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getId();
            String moduleInstanceIdOrPrefixedGroupId= moduleInstanceRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
            String ensembleId = moduleInstanceRunDescriptor.getEnsembleId();
            TripleKey<String, String, String>  moduleInstanceRunKey = new TripleKey<String, String, String> (taskRunId,  moduleInstanceIdOrPrefixedGroupId, ensembleId);
            if(set.contains(moduleInstanceRunKey))
            {
                // add to list
                ModuleInstanceRunKeyComplexType complexType = activeList.get(taskRunId);
                if(complexType==null)
                {
                    complexType=new ModuleInstanceRunKeyComplexType();
                    complexType.setTaskRunId(taskRunId);
                    activeList.put(taskRunId,complexType);
                }
                // Joined with '$' as separator, the same form createActiveModuleInstanceRuns
                // splits again at the first '$'.
                complexType.addModuleInstanceId(TextUtils.join(moduleInstanceIdOrPrefixedGroupId,ensembleId,'$'));
            }
        }
        //insert list
        Collection<ModuleInstanceRunKeyComplexType> collection = activeList.values();
        return collection.toArray(new ModuleInstanceRunKeyComplexType[collection.size()]);
    }

    /**
     * Writes eight kinds of active config files: region, id map, unit conversions, flag
     * conversions, workflow, module config, module parameter and module data set. Each kind is
     * written only when its selection is not empty. Kinds not written here are taken from the
     * config defaults when the XML is read back.
     */
    private ConfigFilesComplexType getCastorConfigFiles()
    {
        ConfigFilesComplexType usedConfigFiles = new ConfigFilesComplexType();

        // Active config files
        // RegionConfigFiles
        ConfigFileSelection<RegionConfigType> regionConfigFiles = this.activeConfigFiles.getActiveRegionConfigFiles();
        if (regionConfigFiles.size() > 0)
        {
            RegionConfigFileComplexType castorRegionConfig = new RegionConfigFileComplexType();
            castorRegionConfig.setRegionConfigFile(createCastorConfigFiles(regionConfigFiles));
            usedConfigFiles.setRegionConfigFiles(castorRegionConfig);
        }
        // IdMapFiles
        ConfigFileSelection<IdMapDescriptor> idMapFiles = this.activeConfigFiles.getActiveIdMapFiles();
        if (idMapFiles.size() > 0)
        {
            IdMapFilesComplexType castorIdMapConfig = new IdMapFilesComplexType();
            castorIdMapConfig.setIdMapFile(createCastorConfigFiles(idMapFiles));
            usedConfigFiles.setIdMapFiles(castorIdMapConfig);
        }
        // UnitConversionsFiles
        ConfigFileSelection<UnitConversionsDescriptor> unitConversionsFiles = this.activeConfigFiles.getActiveUnitConversionsFiles();
        if (unitConversionsFiles.size() > 0)
        {
            UnitConversionsFilesComplexType castorUnitConversionConfig = new UnitConversionsFilesComplexType();
            castorUnitConversionConfig.setUnitConversionsFile(createCastorConfigFiles(unitConversionsFiles));
            usedConfigFiles.setUnitConversionsFiles(castorUnitConversionConfig);
        }
        // FlagConversionsFiles
        ConfigFileSelection<FlagConversionsDescriptor> flagConversionsFiles = this.activeConfigFiles.getActiveFlagConversionsFiles();
        if (flagConversionsFiles.size() > 0)
        {
            FlagConversionsFilesComplexType castorFlagConversionConfig = new FlagConversionsFilesComplexType();
            castorFlagConversionConfig.setFlagConversionsFile(createCastorConfigFiles(flagConversionsFiles));
            usedConfigFiles.setFlagConversionsFiles(castorFlagConversionConfig);
        }
        // WorkFlowConfigFiles
        ConfigFileSelection<WorkflowDescriptor> workflowFiles = this.activeConfigFiles.getActiveWorkflowFiles();
        if (workflowFiles.size() > 0)
        {
            WorkFlowConfigFilesComplexType castorWorkFlowConfig = new WorkFlowConfigFilesComplexType();
            castorWorkFlowConfig.setWorkflowConfigFile(createCastorConfigFiles(workflowFiles));
            usedConfigFiles.setWorkflowConfigFiles(castorWorkFlowConfig);
        }
        // ModuleConfigFiles
        ConfigFileSelection<ModuleInstanceDescriptor> moduleConfigFiles = this.activeConfigFiles.getActiveModuleConfigFiles();
        if (moduleConfigFiles.size() > 0)
        {
            ModuleConfigFilesComplexType castorModuleConfig = new ModuleConfigFilesComplexType();
            castorModuleConfig.setModuleConfigFile(createCastorConfigFiles(moduleConfigFiles));
            usedConfigFiles.setModuleConfigFiles(castorModuleConfig);
        }
        // ModuleParameterFiles
        ConfigFileSelection<ModuleInstanceDescriptor> parameterConfigFiles = this.activeConfigFiles.getActiveModuleParFiles();
        if (parameterConfigFiles.size() > 0)
        {
            ModuleParameterFilesComplexType castorParameterConfig = new ModuleParameterFilesComplexType();
            castorParameterConfig.setModuleParameterFile(createCastorConfigFiles(parameterConfigFiles));
            usedConfigFiles.setModuleParameterFiles(castorParameterConfig);
        }
        // DataSetFiles
        ConfigFileSelection<ModuleInstanceDescriptor> dataSetFiles = this.activeConfigFiles.getActiveModuleDataSetFiles();
        if (dataSetFiles.size() > 0)
        {
            ModuleDataSetFilesComplexType castorDataSetConfig = new ModuleDataSetFilesComplexType();
            castorDataSetConfig.setModuleDataSetFile(createCastorConfigFiles(dataSetFiles));
            usedConfigFiles.setModuleDataSetFiles(castorDataSetConfig);
        }
        return usedConfigFiles;
    }

    /**
     * Copies each file's name and version into a castor entry, keeping the selection order. A file
     * with a null or empty name or version is logged as an error but still written with that
     * value.
     */
    private static ConfigFileComplexType[] createCastorConfigFiles(ConfigFileSelection configFiles)
    {
        ConfigFileComplexType[] res = new ConfigFileComplexType[configFiles.size()];
        for(int i = 0, n = configFiles.size(); i < n; i++)
        {
            ConfigFile configFile = configFiles.get(i);

            ConfigFileComplexType castorConfigFile = new ConfigFileComplexType();
            // Check name
            String name = configFile.getName();
            if (name == null || name.length() == 0)
            {
                log.error("Error writing TaskRunProperties! configuration file has no name: " + configFile);
            }
            castorConfigFile.setName(name);
            // Check version
            String version = configFile.getVersion();
            if (version == null || version.length() == 0)
            {
                log.error("Error writing TaskRunProperties! configuration file has no version: " +
                    configFile.getName());
            }
            castorConfigFile.setVersion(version);

            res[i] = castorConfigFile;
        }
        return res;
    }

    /**
     * Rebuilds the full ActiveConfigFiles from the stored names and versions. Files whose name or
     * version cannot be resolved in the given Config are logged and skipped rather than failing
     * the call. Every kind that getCastorConfigFiles does not write, such as display, report and
     * map layer files, is taken from the config defaults.
     */
    private static ActiveConfigFiles createActiveConfigFilesFromCastor(ConfigFilesComplexType castorConfigFiles,
        Config config) throws DataStoreException
    {
        if(castorConfigFiles == null)
            throw new NullPointerException("Argument 'castorConfigFiles' missing");

        if(config == null)
            throw new NullPointerException("Argument 'config' missing");

        ConfigFileSelection<ColdStateDescriptor> activeColdStateConfigFiles;
        ConfigFileSelection<PiClientDescriptor> activePiClientConfigFiles;
        ConfigFileSelection<PiClientDescriptor> activePiServiceConfigFiles;
        ConfigFileSelection<RegionConfigType> regionConfigFiles;
        ConfigFileSelection<DisplayInstanceDescriptor>  displayConfigFiles;
        ConfigFileSelection<ReportTemplateDescriptor> reportTemplateFiles;
        ConfigFileSelection<ReportImageDescriptor> reportImageFiles;
        ConfigFileSelection<MapLayerDescriptor> mapLayerFiles;
        ConfigFileSelection<IconDescriptor> iconFiles;
        RegionConfig regionConfig;
        ConfigFileSelection<IdMapDescriptor> idMapFiles;
        ConfigFileSelection<UnitConversionsDescriptor> unitConversionsFiles;
        ConfigFileSelection<FlagConversionsDescriptor> flagConversionsFiles;
        ConfigFileSelection<TravelTimesDescriptor> travelTimesFiles;
        ConfigFileSelection<CorrelationEventsSetsDescriptor> correlationEventSetsFiles;
        ConfigFileSelection<CoefficientSetsDescriptor> coefficientSetsFiles;
        ConfigFileSelection<RootConfigFileDescriptor> rootConfigFiles;
        ConfigFileSelection<WorkflowDescriptor> workflowFiles;
        ConfigFileSelection<ModuleInstanceDescriptor> moduleConfigFiles;
        ConfigFileSelection<ModuleInstanceDescriptor> moduleParFiles;
        ConfigFileSelection<ModuleInstanceDescriptor> moduleDataSetFiles;

        // Build config selections
        // SystemConfig files
        activeColdStateConfigFiles = config.getColdStatesConfigFiles().getDefaults();
        // The location icons file from the default system config files is needed below to build
        // the region config.
        ConfigFile locationIconsFile = config.getSystemConfigFiles().getDefaults().get(SystemConfigType.LOCATION_ICONS);
        activePiClientConfigFiles = config.getPiClientConfigFiles().getDefaults();
        activePiServiceConfigFiles = config.getPiServiceConfigFiles().getDefaults();

        // DisplaySettings
        displayConfigFiles = config.getDisplayConfigFiles().getDefaults();
        // ReportTemplates
        reportTemplateFiles = config.getReportTemplateFiles().getDefaults();
        // ReportImages
        reportImageFiles = config.getReportImageFiles().getDefaults();
        // Maplayers files
        mapLayerFiles = config.getMapLayerFiles().getDefaults();
        // Location icons files
        iconFiles = config.getIconFiles().getDefaults();
        // Root config files
        rootConfigFiles = config.getRootConfigFiles().getDefaults();

        // RegionConfig files
        RegionConfigFileComplexType castorRegionConfigFiles = castorConfigFiles.getRegionConfigFiles();
        // Region config files are resolved directly by a file descriptor made of name and version.
        // Unknown entries are warned about and skipped, so the selection can be shorter than the
        // stored list or even empty.
        if(castorRegionConfigFiles != null)
        {
            List<ConfigFile> configFiles = new ArrayList<ConfigFile>();
            for(int i = 0; i < castorRegionConfigFiles.getRegionConfigFileCount(); i++)
            {
                ConfigFileComplexType castorRegionConfigFile = castorRegionConfigFiles.getRegionConfigFile(i);
                ConfigFile configFile = config.getRegionConfigFiles().getDoNotCall(new FileDescriptor(castorRegionConfigFile.getName(),
                    castorRegionConfigFile.getVersion()));
                if(configFile == null)
                    log.warn("Cannot find config file; type: " + castorRegionConfigFile.getName() +
                        ", version: " + castorRegionConfigFile.getVersion());
                else
                    configFiles.add(configFile);
            }
            regionConfigFiles = new ConfigFileSelection<RegionConfigType>(configFiles.toArray(new ConfigFile[configFiles.size()]));
        }
        else
            regionConfigFiles = ConfigFileSelection.NONE;

        // UnitConversions files
        UnitConversionsFilesComplexType castorUnitConversionsFiles = castorConfigFiles.getUnitConversionsFiles();
        // Unit conversions have to be resolved before the region config is built, because they are
        // passed into it.
        if(castorUnitConversionsFiles != null)
        {
            List<ConfigFile> configFiles = new ArrayList<ConfigFile>();
            for(int i = 0; i < castorUnitConversionsFiles.getUnitConversionsFileCount(); i++)
            {
                ConfigFileComplexType castorUnitConversionsFile = castorUnitConversionsFiles.getUnitConversionsFile(i);
                ConfigFile configFile = config.getUnitConversionsFiles().getDoNotCall(new FileDescriptor(castorUnitConversionsFile.getName(),
                    castorUnitConversionsFile.getVersion()));
                if(configFile == null)
                    log.warn("Cannot find config file; descriptor id: " + castorUnitConversionsFile.getName() +
                        ", version: " + castorUnitConversionsFile.getVersion());
                else
                    configFiles.add(configFile);
            }
            unitConversionsFiles = new ConfigFileSelection<UnitConversionsDescriptor>(configFiles.toArray(new ConfigFile[configFiles.size()]));
        }
        else
            unitConversionsFiles = ConfigFileSelection.NONE;

        // Get RegionConfig with unit conversions
        regionConfig = config.getRegionConfig2(regionConfigFiles, locationIconsFile, iconFiles,
        		mapLayerFiles, unitConversionsFiles);

        // IdMap files
        IdMapFilesComplexType castorIdMapFiles = castorConfigFiles.getIdMapFiles();
        if(castorIdMapFiles != null)
        {
            List<ConfigFile> configFiles = new ArrayList<ConfigFile>();
            for(int i = 0; i < castorIdMapFiles.getIdMapFileCount(); i++)
            {
                ConfigFileComplexType castorIdMapFile = castorIdMapFiles.getIdMapFile(i);
                // Id map files are resolved by name and version directly, without a descriptor
                // lookup in the region config.
                FileDescriptor fileDescriptor = new FileDescriptor(castorIdMapFile.getName(), castorIdMapFile.getVersion());
                ConfigFile configFile = config.getIdMapFiles().getDoNotCall(fileDescriptor);
                if(configFile == null)
                    log.warn("Cannot find config file; descriptor id: " + castorIdMapFile.getName() +
                        ", version: " + castorIdMapFile.getVersion());
                else
                    configFiles.add(configFile);
            }
            idMapFiles = new ConfigFileSelection<IdMapDescriptor>(configFiles.toArray(new ConfigFile[configFiles.size()]));
        }
        else
            idMapFiles = ConfigFileSelection.NONE;

        // FlagConversions files
        FlagConversionsFilesComplexType castorFlagConversionsFiles = castorConfigFiles.getFlagConversionsFiles();
        if(castorFlagConversionsFiles != null)
        {
            List<ConfigFile> configFiles = new ArrayList<ConfigFile>();
            for(int i = 0; i < castorFlagConversionsFiles.getFlagConversionsFileCount(); i++)
            {
                ConfigFileComplexType castorFlagConversionsFile = castorFlagConversionsFiles.getFlagConversionsFile(i);
                // Two-step lookup: the stored name selects a descriptor in the region config, then
                // the descriptor and the stored version select the file. A failure at either step
                // is warned about and that entry is skipped.
                FlagConversionsDescriptor descriptor = regionConfig.getFlagConversionsDescriptors().get(castorFlagConversionsFile.getName());
                if (descriptor==null)
                {
                    log.warn("FlagConversionsDescriptor does not exist for "+castorFlagConversionsFile.getName());
                }
                else
                {
	                ConfigFile configFile = config.getFlagConversionsFiles().get(descriptor, castorFlagConversionsFile.getVersion());
	                if(configFile == null)
	                    log.warn("Cannot find config file; descriptor id: " + descriptor.getId() +
	                        ", version: " + castorFlagConversionsFile.getVersion());
	                else
	                    configFiles.add(configFile);
                }
            }
            flagConversionsFiles = new ConfigFileSelection<FlagConversionsDescriptor>(configFiles.toArray(new ConfigFile[configFiles.size()]));
        }
        else
            flagConversionsFiles = ConfigFileSelection.NONE;

        // WorkFlowConfig files
        WorkFlowConfigFilesComplexType castorWorkflowConfigFiles = castorConfigFiles.getWorkflowConfigFiles();
        if(castorWorkflowConfigFiles != null)
        {
            List<ConfigFile> configFiles = new ArrayList<ConfigFile>();
            for(int i = 0; i < castorWorkflowConfigFiles.getWorkflowConfigFileCount(); i++)
            {
                ConfigFileComplexType castorWorkflowConfigFile = castorWorkflowConfigFiles.getWorkflowConfigFile(i);
                // Same two-step lookup as for flag conversions, through the workflow descriptors
                // of the region config.
                WorkflowDescriptor descriptor = regionConfig.getWorkflowDescriptors().get(castorWorkflowConfigFile.getName());
                if (descriptor==null)
                {
                    log.warn("WorkflowDescriptor does not exist for "+castorWorkflowConfigFile.getName());
                }
                else
                {
	                ConfigFile configFile = config.getWorkflowFiles().get(descriptor, castorWorkflowConfigFile.getVersion());
	                if(configFile == null)
	                    log.warn("Cannot find config file; descriptor id: " + descriptor.getId() +
	                        ", version: " + castorWorkflowConfigFile.getVersion());
	                else
	                    configFiles.add(configFile);
                }
            }
            workflowFiles = new ConfigFileSelection<WorkflowDescriptor>(configFiles.toArray(new ConfigFile[configFiles.size()]));
        }
        else
            workflowFiles = ConfigFileSelection.NONE;

        // ModuleConfig files
        ModuleConfigFilesComplexType castorModuleConfigFiles = castorConfigFiles.getModuleConfigFiles();
        if(castorModuleConfigFiles != null)
        {
            List<ConfigFile> configFiles = new ArrayList<ConfigFile>();
            for(int i = 0; i < castorModuleConfigFiles.getModuleConfigFileCount(); i++)
            {
                ConfigFileComplexType castorModuleConfigFile = castorModuleConfigFiles.getModuleConfigFile(i);
                // Module config, parameter and data set files all resolve their names through the
                // module instance descriptors of the region config, each then against its own file
                // collection.
                ModuleInstanceDescriptor descriptor = regionConfig.getModuleInstanceDescriptors().get(castorModuleConfigFile.getName());
                if (descriptor==null)
                {
                    log.warn("ModuleInstanceDescriptor does not exist for "+castorModuleConfigFile.getName());
                }
                else
                {
	                ConfigFile configFile = config.getModuleConfigFiles().get(descriptor, castorModuleConfigFile.getVersion());
	                if(configFile == null)
	                    log.warn("Cannot find config file; descriptor id: " + descriptor.getId() +
	                        ", version: " + castorModuleConfigFile.getVersion());
	                else
	                    configFiles.add(configFile);
                }
            }
            moduleConfigFiles = new ConfigFileSelection<ModuleInstanceDescriptor>(configFiles.toArray(new ConfigFile[configFiles.size()]));
        }
        else
            moduleConfigFiles = ConfigFileSelection.NONE;

        // ModuleParameter files
        ModuleParameterFilesComplexType castorParameterFiles = castorConfigFiles.getModuleParameterFiles();
        if(castorParameterFiles != null)
        {
            List<ConfigFile> configFiles = new ArrayList<ConfigFile>();
            for(int i = 0; i < castorParameterFiles.getModuleParameterFileCount(); i++)
            {
                ConfigFileComplexType castorParameterFile =
                    castorParameterFiles.getModuleParameterFile(i);
                ModuleInstanceDescriptor descriptor = regionConfig.getModuleInstanceDescriptors().get(castorParameterFile.getName());
                if (descriptor==null)
                {
                    log.warn("ModuleInstanceDescriptor does not exist for "+castorParameterFile.getName());
                }
                else
                {
	                ConfigFile configFile = config.getModuleParFiles().get(descriptor,castorParameterFile.getVersion());
	                if(configFile == null)
	                    log.warn("Cannot find config file; descriptor id: " + descriptor.getId() +
	                        ", version: " + castorParameterFile.getVersion());
	                else
	                    configFiles.add(configFile);
                }
            }
            moduleParFiles = new ConfigFileSelection<ModuleInstanceDescriptor>(configFiles.toArray(new ConfigFile[configFiles.size()]));
        }
        else
            moduleParFiles = ConfigFileSelection.NONE;

        // ModuleDataSet files
        ModuleDataSetFilesComplexType castorDataSetFiles = castorConfigFiles.getModuleDataSetFiles();
        if(castorDataSetFiles != null)
        {
            List<ConfigFile> configFiles = new ArrayList<ConfigFile>();
            for(int i = 0; i < castorDataSetFiles.getModuleDataSetFileCount(); i++)
            {
                ConfigFileComplexType castorDataSetFile = castorDataSetFiles.getModuleDataSetFile(i);
                ModuleInstanceDescriptor descriptor = regionConfig.getModuleInstanceDescriptors().get(castorDataSetFile.getName());
                if (descriptor==null)
                {
                    log.warn("ModuleInstanceDescriptor does not exist for "+castorDataSetFile.getName());
                }
                else
                {
	                ConfigFile configFile = config.getModuleDataSetFiles().get(descriptor, castorDataSetFile.getVersion());
	                if(configFile == null)
	                    log.warn("Cannot find config file; descriptor id: " + descriptor.getId() +
	                        ", version: " + castorDataSetFile.getVersion());
	                else
	                    configFiles.add(configFile);
                }
            }
            moduleDataSetFiles = new ConfigFileSelection<ModuleInstanceDescriptor>(configFiles.toArray(new ConfigFile[configFiles.size()]));
        }
        else
        {
            moduleDataSetFiles = ConfigFileSelection.NONE;
        }
        // Travel times file
        travelTimesFiles = config.getTravelTimesFiles().getDefaults();
        // Correlation event sets file
        correlationEventSetsFiles = config.getCorrelationEventSetsFiles().getDefaults();
        // Coefficient sets file
        coefficientSetsFiles = config.getCoefficientSetsFiles().getDefaults();

        // Create ActiveFiles
        return new ActiveConfigFiles(regionConfigFiles, idMapFiles,
            unitConversionsFiles, flagConversionsFiles, travelTimesFiles,
            correlationEventSetsFiles, coefficientSetsFiles, workflowFiles,
            moduleConfigFiles, moduleParFiles, moduleDataSetFiles, displayConfigFiles, reportTemplateFiles,
            reportImageFiles, mapLayerFiles, iconFiles, rootConfigFiles,
            activePiServiceConfigFiles, activePiClientConfigFiles, activeColdStateConfigFiles);
    }

    public void freeze()
    {
        // One-way switch: nothing here resets it. Of the methods shown, only addArchiveTaskRunId
        // reads it.
        this.frozen = true;
    }

    public boolean isFrozen()
    {
        return this.frozen;
    }

    /**
     * Resolves each stored (task run id, joined module instance and ensemble id) against the runs
     * registry. For example, "m1$e1" gives id "m1" with ensemble "e1", while "m2" without '$'
     * gives id "m2" with a null ensemble. Entries whose task run or module instance run the
     * registry does not hold are skipped.
     */
    private static ActiveModuleInstanceRuns createActiveModuleInstanceRuns(Runs runs,
        ModuleInstanceRunKeyComplexType[] castor)
    {
        ActiveModuleInstanceRuns ret = new ActiveModuleInstanceRuns(runs.getModuleInstanceRunDescriptors());
        ModuleInstanceRunDescriptors moduleInstanceRunDescriptors = runs.getModuleInstanceRunDescriptors();
        TaskRunDescriptors taskRunDescriptors = runs.getTaskRunDescriptors();
        for (int i = 0 ; i < castor.length; ++i)
        {
            ModuleInstanceRunKeyComplexType activeModuleInstanceRun = castor[i];
            String taskRunId = activeModuleInstanceRun.getTaskRunId();
            TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
            // An unknown task run id drops every module instance id stored under it.
            if (taskRunDescriptor == null)
                continue;
            for (int j = 0, m = activeModuleInstanceRun.getModuleInstanceIdCount(); j < m; ++j)
            {
                String moduleInstanceIdOrPrefixedGroupIdWithEnsembleId = activeModuleInstanceRun.getModuleInstanceId(j);
                // Splits at the first '$'. Everything after it, including any further '$', becomes
                // the ensemble id.
                int pos = moduleInstanceIdOrPrefixedGroupIdWithEnsembleId.indexOf('$');
                String moduleInstanceIdOrPrefixedGroupId = pos == -1 ? moduleInstanceIdOrPrefixedGroupIdWithEnsembleId :
                    moduleInstanceIdOrPrefixedGroupIdWithEnsembleId.substring(0, pos);
                String ensembleId = pos == -1 ? null :
                    moduleInstanceIdOrPrefixedGroupIdWithEnsembleId.substring(pos + 1);
                ModuleInstanceRunDescriptor moduleInstanceRunDescriptor =
                    moduleInstanceRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(
                        taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId);
                if (moduleInstanceRunDescriptor != null)
                    ret.put(moduleInstanceRunDescriptor);
            }
        }
        return ret;
    }

    /**
     * The used active module instance runs as the module runs that the registry holds for them
     * (same task run, id and ensemble); runs it does not hold are left out. Empty while no active
     * runs are set.
     */
    public ModuleRunDescriptor[] getUsedActiveModuleRunDescriptors(ModuleRunDescriptors moduleRunDescriptors)
    {
        // With no active runs determined yet, returns an empty array rather than forcing the lazy
        // fill done by getActiveModuleInstanceRuns.
        if (activeModuleInstanceRunDescriptors == null) return ModuleRunDescriptor.clasz.newArray(0);
        java.util.List<ModuleRunDescriptor> res = new java.util.ArrayList<>();
        for (ModuleInstanceRunDescriptor run : activeModuleInstanceRunDescriptors.toArray())
        {
            // Looks up the module run in the given registry by the same task run descriptor,
            // module instance id or prefixed group id, and ensemble id as the active module
            // instance run.
            ModuleRunDescriptor moduleRun = moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(
                run.getTaskRunDescriptor(), run.getModuleInstanceIdOrPrefixedGroupId(), run.getEnsembleId());
            if (moduleRun != null) res.add(moduleRun);
        }
        return ModuleRunDescriptor.clasz.newArrayFrom(res);
    }

    /**
     * Fills the active runs on first call and caches them. Later calls return the same object and
     * ignore their arguments. The starting set depends on the owner task's cold state selection,
     * and every run key listed in the owner task descriptor's task properties is then added.
     */
    public ActiveModuleInstanceRuns getActiveModuleInstanceRuns(TaskRunDescriptor ownerTaskRunDescriptor,
        TaskRunDescriptors allTaskRunDescriptors, ModuleInstanceRunDescriptors allModuleInstanceRunDescriptors)
    {
        if (this.activeModuleInstanceRunDescriptors == null)
        {
            boolean coldStateSelected = ownerTaskRunDescriptor.getTaskDescriptor().getTaskProperties().isColdStateSelected();
            // When a cold state is selected and the static setting for current simulated runs is
            // off, the set is started from a new ActiveModuleInstanceRuns over all runs. Otherwise
            // it starts as a clone of the current runs, so adding to it leaves the registry's
            // currents unchanged.
            if(coldStateSelected && !ModuleInstanceRunDescriptors.isCurrentSimulatedUsedWithColdStateSelection())
                this.activeModuleInstanceRunDescriptors = new ActiveModuleInstanceRuns(allModuleInstanceRunDescriptors);
            else
                this.activeModuleInstanceRunDescriptors = allModuleInstanceRunDescriptors.getCurrents().clone();

            // The keys come from the owner task descriptor's task properties, not from this
            // object's taskProperties field.
            TaskProperties taskProperties = ownerTaskRunDescriptor.getTaskDescriptor().getTaskProperties();
            TripleKey<String, String, String>[] activeModuleInstanceRunKeys = taskProperties.getActiveModuleInstanceRunKeys();
            for(int i = 0; i < activeModuleInstanceRunKeys.length; i++)
            {
                TripleKey<String, String, String>  activeModuleInstanceRunKey = activeModuleInstanceRunKeys[i];
                String taskRunId = activeModuleInstanceRunKey.getKey0();
                // The task run id is resolved through all task run descriptors before the module
                // instance run is looked up with the other two key parts.
                TaskRunDescriptor taskRunDescriptor = allTaskRunDescriptors.get(taskRunId);
                String moduleInstanceIdOrPrefixedGroupId = activeModuleInstanceRunKey.getKey1();
                String ensembleId = activeModuleInstanceRunKey.getKey2();
                ModuleInstanceRunDescriptor moduleInstanceRunDescriptor =
                    allModuleInstanceRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId);
                this.activeModuleInstanceRunDescriptors.put(moduleInstanceRunDescriptor);
            }
        }
        return this.activeModuleInstanceRunDescriptors;
    }

    /**
     * Converts each stored element into an UnexpectedUsedColdState, keeping the array order. A
     * relative period that cannot be converted throws ValidationException, which createFromCastor
     * wraps.
     */
    private static ArrayList<UnexpectedUsedColdState> createUnexpectedUsedColdStatesFromCastor(UnexpectedColdStateUsedComplexType[] complexTypeArray) throws ValidationException
    {
        ArrayList<UnexpectedUsedColdState> unexpectedUsedColdStateList = new ArrayList<UnexpectedUsedColdState>() ;
        for (int n=0; n< complexTypeArray.length; n++)
        {
            UnexpectedColdStateUsedComplexType complexType = complexTypeArray[n];
            String moduleInstanceId = complexType.getModuleInstanceId();
            RelativePeriod searchPeriod = CastorUtils.createRelativePeriodFromCastor(complexType.getStateSearchRelativePeriod());
            unexpectedUsedColdStateList.add(new UnexpectedUsedColdState(moduleInstanceId, searchPeriod)) ;
        }
        return unexpectedUsedColdStateList;
    }

    private UnexpectedColdStateUsedComplexType[] getCastorUnexpectedUsedColdStates()
    {
        // The array has one slot per recorded cold state, so an empty list gives an empty array
        // and the XML then holds no such entries.
        UnexpectedColdStateUsedComplexType[] complexTypeArray = new UnexpectedColdStateUsedComplexType[unexpectedUsedColdStateList.size()];
        for (int n=0; n< unexpectedUsedColdStateList.size(); n++)
        {
            UnexpectedUsedColdState unexpectedUsedColdState = unexpectedUsedColdStateList.get(n);
            UnexpectedColdStateUsedComplexType complexType = new UnexpectedColdStateUsedComplexType();
            complexType.setModuleInstanceId(unexpectedUsedColdState.getModuleInstanceId());
            RelativePeriodComplexType relativePeriodComplexType = CastorUtils.getRelativePeriodCastorObject(unexpectedUsedColdState.getStateSearchRelativePeriod());
            complexType.setStateSearchRelativePeriod(relativePeriodComplexType);
            complexTypeArray[n] = complexType;
        }
        return complexTypeArray;
    }

    /**
     * List with information about the unexpected (missing cold states) events that were detected in the process of this taskrun.
     */
    public ArrayList<UnexpectedUsedColdState> getUnexpectedUsedColdStateList()
    {
        // Returns the live list, not a copy. Entries added through it are written by the next
        // getXmlText.
        return unexpectedUsedColdStateList;
    }

    public void addUnexpectedUsedColdState(UnexpectedUsedColdState unexpectedUsedColdState)
    {
        // Null entries are ignored, so the list never gains a null through this method.
        if (unexpectedUsedColdState != null)
            unexpectedUsedColdStateList.add(unexpectedUsedColdState);
    }

    public void setUnexpectedUsedColdStateList(ArrayList<UnexpectedUsedColdState> unexpectedUsedColdStateList)
    {
        // A null argument is replaced by a new empty list; otherwise the given list is stored by
        // reference and later changes to it show here.
        this.unexpectedUsedColdStateList = unexpectedUsedColdStateList != null ? unexpectedUsedColdStateList : new ArrayList<UnexpectedUsedColdState>();
    }
}
