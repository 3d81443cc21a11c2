/*
 * Holds the settings of one workflow task: the workflow id, a single or scheduled task type,
 * forecast priority and length, state selection, archive import or export settings, active module
 * instance run keys, and ensemble member and location selections. Instances come from the
 * constructors or from createFromXmlText and createFromCastor, which unmarshal XML into a Castor
 * object and copy its fields in through the setters. getXmlText goes the other way through
 * getCastorObject. After freeze most setters throw IllegalStateException, and copy returns an
 * unfrozen clone that can be edited instead.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.ArchiveTaskComplexType;
import nl.ixvodex.fews.castor.ColdStateComplexType;
import nl.ixvodex.fews.castor.ConfigFileComplexType;
import nl.ixvodex.fews.castor.ConfigFilesComplexType;
import nl.ixvodex.fews.castor.ExportArchiveTaskComplexType;
import nl.ixvodex.fews.castor.ImportArchiveTaskComplexType;
import nl.ixvodex.fews.castor.ModuleDataSetFilesComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType;
import nl.ixvodex.fews.castor.ModuleParameterFilesComplexType;
import nl.ixvodex.fews.castor.ScheduledTaskComplexType;
import nl.ixvodex.fews.castor.SingleTaskComplexType;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.castor.WarmStateComplexType;
import nl.ixvodex.fews.castor.types.ForecastPriorityStringType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.FileDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.plugin.archive.ArchiveTaskType;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleKey;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Cloneable is used only by copy, which relies on Object.clone, so a copy shares its arrays, sets,
 * task type and descriptors with the original.
 */
public class TaskProperties implements Cloneable
{
    /**
     * Used only to report a what-if scenario that no longer resolves in getSpecificModuleParFiles
     * and getSpecificModuleDataSetFiles.
     */
    private static final Logger log = Logger.getLogger(TaskProperties.class);

    /**
     * Shared placeholder built by the protected no-argument constructor; isNone recognises it by
     * identity, not by its field values.
     */
    public static final TaskProperties DUMMY = new TaskProperties();

    private String description = "";
    private String userId = "";
    private Properties properties = Properties.NONE;
    /**
     * Long.MIN_VALUE means no run expiry is set, and getCastorObject then writes no run expiry
     * element.
     */
    private long runExpiryMillis = Long.MIN_VALUE;
    /**
     * When true, every setter that checks it throws IllegalStateException; freeze sets it, and
     * only copy clears it, on the clone.
     */
    private boolean freezed = false;
    private final String workflowId;
    /**
     * Null means no selection was made, so isModuleInstanceSkipped reports no module instance as
     * skipped.
     */
    private Set<ModuleInstanceDescriptor> moduleInstancesIncludedInRun = null;
    /**
     * Null means no module instance runs with debug log level.
     */
    private Set<ModuleInstanceDescriptor> moduleInstancesWithDebugLogLevel = null;
    /**
     * Defaults to a single task at construction time; the protected constructor replaces it with
     * time -1 and createTaskPropertiesFromCastor replaces it when the XML holds a task selection.
     */
    private TaskType taskType = new SingleTask(new Date(System.currentTimeMillis()));
    private ForecastPriority forecastPriority = ForecastPriority.NORMAL;
    /**
     * Long.MIN_VALUE marks an unset length; it is the only negative value setForecastLength
     * accepts, and getCastorObject omits the forecast length for it.
     */
    private long forecastLength = Long.MIN_VALUE;
    private boolean makeForecastCurrent = false;
    private WhatIfScenarioDescriptor whatIfScenarioDescriptor = null;
    private ModuleInstanceStateSelection stateSelection = ModuleInstanceStateSelection.NONE;
    private boolean makeStateCurrent = false;
    private String creationTaskRunId;
    private String ownerMcId;
    /**
     * archiveTaskType chooses which of these fields getArchiveTask writes; while it is null, no
     * archive task is written at all.
     */
    private String[] archiveTaskRuns = null;
    private File[] importArchiveFiles = null;
    private File exportArchiveFolder = null;
    private boolean exportToSingleFile = false;
    private ArchiveTaskType archiveTaskType = null;
    private TripleKey<String, String, String>[] activeModuleInstanceRunKeys = new TripleKey[0];// taskRunId,moduleInstanceIdOrPrefixedGroupId,ensembleId


    /**
     * Returns the stored array itself, so changes to its elements are seen by this instance.
     */
    public TripleKey<String, String, String>[] getActiveModuleInstanceRunKeys()
    {
        return activeModuleInstanceRunKeys;
    }

    /**
     * The same keys as getActiveModuleInstanceRunKeys, under the module run naming.
     */
    public TripleKey<String, String, String>[] getActiveModuleRunKeys()
    {
        return activeModuleInstanceRunKeys;
    }

    /**
     * Run expiry stays Long.MIN_VALUE and makeForecastCurrent stays false, because no workflow
     * descriptor is given to take them from.
     */
    public TaskProperties(final String workflowId)
    {
        if (workflowId == null)
            throw new IllegalArgumentException("argument workflowId is null.");
        this.workflowId = workflowId;
        this.whatIfScenarioDescriptor = null;
        this.creationTaskRunId = "none";
        this.ownerMcId = "none";
    }

    /**
     * (used by the forecast mixer) A task without a workflow descriptor, with its run
     * expiry; makeForecastCurrent stays false.
     */
    public TaskProperties(final String workflowId, final long runExpiryMillis)
    {
        this(workflowId);
        this.runExpiryMillis = runExpiryMillis;
    }

    /**
     * Takes the run expiry and, through isAutoApprove, makeForecastCurrent from the workflow
     * descriptor.
     */
    public TaskProperties(final WorkflowDescriptor workflowDescriptor)
    {
        if (workflowDescriptor == null)
            throw new IllegalArgumentException("workflowDescriptor == null");
        this.workflowId = workflowDescriptor.getId();
        this.runExpiryMillis = workflowDescriptor.getRunExpiryTimeMillis();
        this.makeForecastCurrent = workflowDescriptor.isAutoApprove();
        this.whatIfScenarioDescriptor = null;
        this.creationTaskRunId = "none";
        this.ownerMcId = "none";
    }

    /**
     * The workflow constructor with a single task at singleTaskRunTime.
     */
    public TaskProperties(final WorkflowDescriptor workflowDescriptor, final long singleTaskRunTime)
    {
        this(workflowDescriptor);
        // Replaces the default single task at construction time with one at the given time.
        this.taskType = new SingleTask(new Date(singleTaskRunTime));
    }

    /**
     * Same as the descriptor constructor, plus a mandatory what-if scenario; both arguments are
     * checked before any field is set.
     */
    public TaskProperties(final WorkflowDescriptor workflowDescriptor, final WhatIfScenarioDescriptor whatIfScenarioDescriptor)
    {
        if (workflowDescriptor == null)
            throw new IllegalArgumentException("argument workflowId is null.");
        if (whatIfScenarioDescriptor == null)
            throw new IllegalArgumentException("argument whatIfScenarioDescriptor is null.");

        this.workflowId = workflowDescriptor.getId();
        this.runExpiryMillis = workflowDescriptor.getRunExpiryTimeMillis();
        this.makeForecastCurrent = workflowDescriptor.isAutoApprove();
        this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
        this.creationTaskRunId = "none";
        this.ownerMcId = "none";
    }

    /**
     * Builds the DUMMY placeholder: its single task time is one millisecond before the epoch and
     * all ids are "none".
     */
    protected TaskProperties()
    {
        this.description = "none";
        this.workflowId = "none";
        this.taskType = new SingleTask(new Date(-1));
        this.forecastPriority = ForecastPriority.NORMAL;
        this.creationTaskRunId = "none";
        this.ownerMcId = "none";
    }

    /**
     * Parses the XML without schema validation; any parse failure becomes a DataStoreException
     * that quotes the whole text. A null workflow id is passed on, so the id is read from the XML.
     */
    public static TaskProperties createFromXmlText(final String xmlText, WhatIfScenarioDescriptor whatIfScenarioDescriptor, final SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException
    {
        final TaskPropertiesComplexType castor;
        try
        {
            castor = CastorUtils.unmarshallSkipValidation(xmlText, "TaskProperties", TaskPropertiesComplexType.class);
        }
        catch (Exception e)
        {
            throw new DataStoreException("Exception during unmarshalling task properties: '" + xmlText + '\'', e);
        }
        return TaskProperties.createFromCastor(castor, whatIfScenarioDescriptor, systemActivityDescriptors);
    }

    /**
     * Takes the workflow id from the XML and sets no what-if scenario.
     */
    public static TaskProperties createFromCastor(final TaskPropertiesComplexType castor, final SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException
    {
        if (castor == null)
            throw new IllegalArgumentException("castor == null");

        return TaskProperties.createTaskPropertiesFromCastor(castor, null, null, systemActivityDescriptors);
    }

    /**
     * Takes the workflow id from the XML; the what-if descriptor comes from the caller, because
     * the XML's scenario id is never read.
     */
    public static TaskProperties createFromCastor(final TaskPropertiesComplexType castor, final WhatIfScenarioDescriptor whatIfScenarioDescriptor, final SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException
    {
        if (castor == null)
            throw new IllegalArgumentException("castor == null");

        return TaskProperties.createTaskPropertiesFromCastor(castor, null, whatIfScenarioDescriptor, systemActivityDescriptors);
    }

    /**
     * A non-null workflowId overrides the one in the XML.
     */
    public static TaskProperties createFromCastor(final TaskPropertiesComplexType castor, final String workflowId, final SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException
    {
        if (castor == null)
            throw new IllegalArgumentException("castor == null");

        return TaskProperties.createTaskPropertiesFromCastor(castor, workflowId, null, systemActivityDescriptors);
    }

    public static TaskProperties createFromCastor(final TaskPropertiesComplexType castor, final String workflowId, final WhatIfScenarioDescriptor whatIfScenarioDescriptor, final SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException
    {
        if (castor == null)
            throw new IllegalArgumentException("castor == null");

        return TaskProperties.createTaskPropertiesFromCastor(castor, workflowId, whatIfScenarioDescriptor, systemActivityDescriptors);
    }

    /**
     * Copies the Castor fields one by one through the setters, so each setter's null and range
     * checks also apply to XML input. Optional elements that are missing leave the defaults of the
     * string constructor in place.
     */
    private static TaskProperties createTaskPropertiesFromCastor(final TaskPropertiesComplexType castor, final String workflowId, final WhatIfScenarioDescriptor whatIfScenarioDescriptor, final SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException
    {
        String newWorkFlowId = null;
        // A caller-supplied workflow id wins; only when it is null does the id come from the XML,
        // interned.
        if (workflowId == null)
        {
            newWorkFlowId = TextUtils.intern(castor.getWorkflowId());
        }
        else
        {
            newWorkFlowId = workflowId;
        }

        // The string constructor is used, so run expiry and makeForecastCurrent come only from the
        // XML and not from any workflow descriptor.
        final TaskProperties taskProperties = new TaskProperties(newWorkFlowId);
        taskProperties.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
        taskProperties.creationTaskRunId = "none";
        taskProperties.ownerMcId = "none";
        // Without a properties element the properties stay Properties.NONE, which getCastorObject
        // in turn leaves out.
        if (castor.getProperties() != null)
        {
            try
            {
                taskProperties.properties = nl.ixvodex.fews.common.config.CastorUtils.createPropertiesFromCastor(castor.getProperties());
            }
            catch (Exception e)
            {
                throw new DataStoreException("Error reading task properties " + ExceptionUtils.getMessage(e), e);
            }
        }

        // Without a run expiry element the expiry stays Long.MIN_VALUE.
        if (castor.getRunExpiryTime() != null)
            taskProperties.runExpiryMillis = CastorUtils.createTimeSpanFromCastor(castor.getRunExpiryTime());

        // Without active run elements the keys stay the empty array set by the field initializer.
        if (castor.getActiveModuleInstanceRunsCount() > 0)
            taskProperties.setActiveModuleInstanceRunKeys(loadActiveModuleInstanceRuns(castor.getActiveModuleInstanceRuns()));

        if (castor.getDescription() != null)
        {
            taskProperties.setDescription(castor.getDescription());
        }

        try
        {

            // A single task is checked first; when the selection holds neither kind, the default
            // single task at construction time stays.
            if (castor.getTaskSelection().getSingleTask() != null)
            {
                final SingleTaskComplexType stct = castor.getTaskSelection().getSingleTask();
                final SingleTask singleTaskType = new SingleTask(stct.getTime0());

                taskProperties.setTaskType(singleTaskType);
            }
            else if (castor.getTaskSelection().getScheduledTask() != null)
            {
                final ScheduledTaskComplexType stct = castor.getTaskSelection().getScheduledTask();
                final Period schedulingPeriod = CastorUtils.createPeriodFromCastor(stct.getSchedulingPeriod());
                final long schedulingInterval = CastorUtils.createTimeSpanFromCastor(stct.getSchedulingInterval());
                //add the time0 shift, for scheduled tasks
                long schedulingTime0Shift = 0;
                if(stct.getSchedulingTime0Shift() != null)
                    schedulingTime0Shift = CastorUtils.createTimeSpanFromCastor(stct.getSchedulingTime0Shift());

                final ScheduledTask scheduledTaskType = new ScheduledTask(schedulingPeriod, schedulingInterval,schedulingTime0Shift,
                                                                          stct.getSuspendAllowed(), stct.getCancelAllowed());
                taskProperties.setTaskType(scheduledTaskType);
            }

            // Maps the Castor priority to ForecastPriority by its text form.
            taskProperties.setForecastPriority(ForecastPriority.getForecastPriority(castor.getForecastPriority().toString()));
            if (castor.getForecastLength() != null)
            {
                taskProperties.setForecastLength(CastorUtils.createTimeSpanFromCastor(castor.getForecastLength()));
            }

            taskProperties.setMakeForecastCurrent(castor.getMakeForcastCurrent());

            // A cold state wins over a warm one; with neither, or no state selection at all, the
            // selection stays NONE.
            if (castor.getStateSelection() != null)
            {
                if (castor.getStateSelection().getColdState() != null)
                {
                    final ColdStateComplexType csct = castor.getStateSelection().getColdState();
                    // The start date is a span before time zero and is stored negated, so a span
                    // of 86400000 ms becomes an offset of -86400000.
                    final long timeSpanToTime0 = CastorUtils.createTimeSpanFromCastor(csct.getStartDate());
                    final String groupId = csct.getGroupId();
                    ColdModuleInstanceStateSelection coldState;
                    if (groupId == null)
                    {
                        coldState = new ColdModuleInstanceStateSelection(-timeSpanToTime0);
                    }
                    else
                    {
                        coldState = new ColdModuleInstanceStateSelection(groupId, -timeSpanToTime0);
                    }
                    taskProperties.setStateSelection(coldState);
                }
                else if (castor.getStateSelection().getWarmState() != null)
                {
                    final WarmStateComplexType wsct = castor.getStateSelection().getWarmState();
                    final RelativePeriod stateSearchPeriod = CastorUtils.createRelativePeriodFromCastor(wsct.getStateSearchPeriod());
                    final WarmModuleInstanceStateSelection warmState = new WarmModuleInstanceStateSelection(stateSearchPeriod);
                    taskProperties.setStateSelection(warmState);
                }
            }

            taskProperties.setMakeStateCurrent(castor.getMakeStateCurrent());

            // An export element wins over an import element when both are present.
            final ArchiveTaskComplexType archiveTask = castor.getArchiveTask();
            if (archiveTask != null)
            {
                final ExportArchiveTaskComplexType exportArchives = archiveTask.getExportArchives();
                final ImportArchiveTaskComplexType importArchives = archiveTask.getImportArchives();
                if (exportArchives != null)
                {
                    // Export run ids pass through systemActivityDescriptors.intern before being
                    // stored, and setArchiveTaskRunIds also sets the archive type to EXPORT.
                    taskProperties.setArchiveTaskRunIds(systemActivityDescriptors.intern(exportArchives.getTaskRunId()), ArchiveTaskType.EXPORT);
                    final String exportFolder = TextUtils.intern(exportArchives.getExportFolder());
                    if (exportFolder != null)
                        taskProperties.setExportArchiveFolder(new File(exportFolder));
                    taskProperties.setExportToSingleFile(exportArchives.getExportToFile());
                }
                else if (importArchives != null)
                {
                    // For imports, task run ids win over import file paths; setImportArchiveFiles
                    // also sets the archive type to IMPORT.
                    if (importArchives.getTaskRunId() != null)
                        taskProperties.setArchiveTaskRunIds(importArchives.getTaskRunId(), ArchiveTaskType.IMPORT);
                    else if (importArchives.getImportFile() != null)
                        taskProperties.setImportArchiveFiles(TextUtils.intern(importArchives.getImportFile()));
                }
            }
            // A missing user id is stored as an empty string by setUserId.
            taskProperties.setUserId(TextUtils.intern(castor.getUserId()));
            if (castor.getEnsembleMemberIndexRangeCount() > 0)
            {
                // One IntRange per Castor range, kept in XML order.
                final nl.ixvodex.util.IntRange[] ranges = new nl.ixvodex.util.IntRange[castor.getEnsembleMemberIndexRangeCount()];
                for (int i = 0; i < ranges.length; i++)
                {
                    final nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType range = castor.getEnsembleMemberIndexRange(i);
                    // A missing start becomes 0 and a missing end Integer.MAX_VALUE; for example a
                    // range with only start 5 becomes (5, MAX_VALUE), and getCastorObject writes
                    // it back with start 5 and no end.
                    ranges[i] = nl.ixvodex.util.IntRange.create(range.hasStart() ? range.getStart() : 0, range.hasEnd() ? range.getEnd() : Integer.MAX_VALUE);
                }
                taskProperties.setEnsembleMemberIndexRanges(ranges);
            }
            if (castor.getSelectedLocationIdCount() > 0)
                taskProperties.setLocationSelection(TextUtils.intern(castor.getSelectedLocationId()));
        }
        catch (ValidationException e)
        {
            throw new DataStoreException("Exception during unmarshalling task run properties", e);
        }

        return taskProperties;
    }

    /**
     * Flattens each Castor entry, which holds one task run id and several module instance ids,
     * into one key per module instance id in input order. An id may carry an ensemble id after a
     * '$'; for example "ModA$ens1" under run r1 gives (r1, ModA, ens1), and "ModB" gives (r1,
     * ModB, null).
     */
    private static TripleKey<String, String, String>[] loadActiveModuleInstanceRuns(
        ModuleInstanceRunKeyComplexType[] activeModuleInstanceRuns)
    {

        List<TripleKey<String, String, String>> list = new ArrayList<TripleKey<String, String, String>>();
        for (int i = 0; i < activeModuleInstanceRuns.length; i++)
        {
            ModuleInstanceRunKeyComplexType activeModuleInstanceRun = activeModuleInstanceRuns[i];
            String taskRunId = activeModuleInstanceRun.getTaskRunId();
            int n = activeModuleInstanceRun.getModuleInstanceIdCount();
            for (int j = 0; j < n; j++)
            {
                String moduleInstanceIdOrPrefixedGroupId;
                String moduleInstanceIdOrPrefixedGroupIdWithEnsembleId = activeModuleInstanceRun.getModuleInstanceId(j);
                // indexOf finds the first '$', so in "A$b$c" the module id is "A" and the ensemble
                // id is "b$c".
                int pos = moduleInstanceIdOrPrefixedGroupIdWithEnsembleId.indexOf('$');
                if (pos == -1)
                {
                    moduleInstanceIdOrPrefixedGroupId = moduleInstanceIdOrPrefixedGroupIdWithEnsembleId;
                }
                else
                {
                    moduleInstanceIdOrPrefixedGroupId = moduleInstanceIdOrPrefixedGroupIdWithEnsembleId.substring(0, pos);
                }
                final String ensembleId = pos == -1 ? null : moduleInstanceIdOrPrefixedGroupIdWithEnsembleId.substring(pos + 1);
                TripleKey<String, String, String> moduleInstanceRunKey = new TripleKey<String, String, String>(taskRunId,
                                                                                                               moduleInstanceIdOrPrefixedGroupId,
                                                                                                               ensembleId);
                list.add(moduleInstanceRunKey);
            }
        }
        return list.toArray(new TripleKey[list.size()]);
    }

    /**
     * Null becomes an empty array, so callers of getActiveModuleInstanceRunKeys and
     * getCastorModuleInstanceRuns never see null; any other array is stored as given, without
     * copying.
     */
    public void setActiveModuleInstanceRunKeys(final TripleKey<String, String, String>[] castorModuleInstanceRunKeys)
    {
        if (castorModuleInstanceRunKeys == null)
            activeModuleInstanceRunKeys = new TripleKey[0];
        else
            activeModuleInstanceRunKeys = castorModuleInstanceRunKeys;
    }

    public void setActiveModuleInstanceRuns(ActiveModuleInstanceRuns activeModuleInstanceRuns)
    {
        setActiveModuleInstanceRuns(activeModuleInstanceRuns.toArray());
    }

    /**
     * Replaces every key, one per descriptor in the same order. The task run id is the id of the
     * system activity behind the descriptor's task run.
     */
    public void setActiveModuleInstanceRuns(ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors)
    {
        activeModuleInstanceRunKeys = new TripleKey[moduleInstanceRunDescriptors.length];
        for (int i = 0; i < moduleInstanceRunDescriptors.length; i++)
        {
            ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = moduleInstanceRunDescriptors[i];
            final String taskRunId = moduleInstanceRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getId();
            String moduleInstanceIdOrPrefixedGroupId = moduleInstanceRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
            String ensembleId = moduleInstanceRunDescriptor.getEnsembleId();
            activeModuleInstanceRunKeys[i] = new TripleKey<String, String, String>(taskRunId, moduleInstanceIdOrPrefixedGroupId, ensembleId);
        }
    }

    /**
     * Multi-line summary for logs; archive, ensemble, location and module instance settings are
     * not included.
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder(100);
        sb.append("TaskProperties:\n");
        sb.append("  description:      " + this.getDescription() + '\n');
        sb.append("  workflow:         " + this.getWorkflowId() + '\n');
        sb.append("  taskType:         " + this.getTaskType() + '\n');
        sb.append("  forecastPriority: " + this.getForecastPriority() + '\n');
        sb.append("  forecastLength:   " + this.getForecastLength() + '\n');
        if (whatIfScenarioDescriptor != null)
            sb.append("  what-if scenario: " + whatIfScenarioDescriptor.getId() + '\n');
        sb.append("  stateSelection:   " + this.getStateSelection() + '\n');
        sb.append("  makeStateCurrent: " + this.isMakeStateCurrent());

        return sb.toString();
    }

    public String getWorkflowId()
    {
        return workflowId;
    }

    public TaskType getTaskType()
    {
        return taskType;
    }

    public void setTaskType(final TaskType taskType)
    {
        // The null check comes first, so a null task type throws NullPointerException even when
        // the properties are frozen.
        if (taskType == null)
            throw new NullPointerException("Argument 'taskType' missing");
        if (freezed)
            throw new IllegalStateException("The task properties owned by the data store are read only");
        this.taskType = taskType;
    }

    public ForecastPriority getForecastPriority()
    {
        return forecastPriority;
    }

    /**
     * The ensemble member index ranges the task runs for; null runs every member.
     */
    private nl.ixvodex.util.IntRange[] ensembleMemberIndexRanges = null;
    /**
     * The locations the task runs for; null runs every location.
     */
    private String[] locationIds = null;

    public void setEnsembleMemberIndexRanges(final nl.ixvodex.util.IntRange[] ensembleMemberIndexRanges)
    {
        if (freezed)
            throw new IllegalStateException("The task properties owned by the data store are read only");
        // Null or empty both mean no selection. The array is copied, so later changes to the
        // caller's array do not affect the selection.
        this.ensembleMemberIndexRanges = ensembleMemberIndexRanges == null || ensembleMemberIndexRanges.length == 0 ? null : ensembleMemberIndexRanges.clone();
    }

    public boolean containsEnsembleMemberSelection()
    {
        // False means every ensemble member is selected.
        return ensembleMemberIndexRanges != null;
    }

    /**
     * With no ranges every member is selected; otherwise the member's index must fall in one of
     * them (members with a text id never do).
     */
    public boolean isEnsembleMemberSelected(final EnsembleMember ensembleMember)
    {
        if (ensembleMemberIndexRanges == null) return true;
        final int intId = ensembleMember.getIntId();
        if (intId < 0) return false;
        // Any matching range selects the member; with ranges (0, 4) and (10, MAX_VALUE), index 12
        // hits the second range and index 7 hits neither.
        for (nl.ixvodex.util.IntRange range : ensembleMemberIndexRanges)
            if (range.contains(intId)) return true;
        return false;
    }

    public void setLocationSelection(final String[] locationIds)
    {
        if (freezed)
            throw new IllegalStateException("The task properties owned by the data store are read only");
        // Same rule as for ensemble ranges: null or empty means every location, and a non-empty
        // array is copied.
        this.locationIds = locationIds == null || locationIds.length == 0 ? null : locationIds.clone();
    }

    /**
     * Null when the task is not limited to some locations.
     */
    public String[] getLocationSelection()
    {
        // Returns a copy, so callers cannot change the stored selection.
        return locationIds == null ? null : locationIds.clone();
    }

    public void setForecastPriority(final ForecastPriority forecastPriority)
    {
        // Here the frozen check comes before the null check, unlike in setTaskType.
        if (freezed)
            throw new IllegalStateException("The task properties owned by the data store are read only");
        if (forecastPriority == null)
            throw new NullPointerException("Argument 'forecastPriority' missing");

        this.forecastPriority = forecastPriority;
    }

    /**
     * @return Length of the forecast in msec.
     */
    public long getForecastLength()
    {
        return forecastLength;
    }

    /**
     * Sets length of the forecast.
     *
     * @param forecastLength forecast length in msec.
     */
    public void setForecastLength(final long forecastLength)
    {
        // A length of 0 is accepted, -1 throws IllegalArgumentException, and Long.MIN_VALUE passes
        // as the unset marker.
        if (forecastLength < 0 && forecastLength != Long.MIN_VALUE)
            throw new IllegalArgumentException("forecastLength < 0");
        if (freezed)
            throw new IllegalStateException("The task properties owned by the data store are read only");

        this.forecastLength = forecastLength;
    }

    public ModuleInstanceStateSelection getStateSelection()
    {
        return stateSelection;
    }

    /**
     * A state selection of the water coach's scheduled workflows (cold, time relative to time
     * zero, or warm) as the module instance state selection of this task.
     */
    public void setStateSelection(final StateSelection stateSelection)
    {
        // Each case ends in the ModuleInstanceStateSelection overload, so the frozen and null
        // checks apply there.
        switch (stateSelection.getType())
        {
            case COLD:
                // Time zero is given as 0, so the cold state time comes out as an offset from time
                // zero and not as an absolute time.
                final long relativeColdStateTime = stateSelection.getColdStateTime(0L);
                final String groupId = stateSelection.getColdStateGroupId();
                setStateSelection(groupId == null ? new ColdModuleInstanceStateSelection(relativeColdStateTime) : new ColdModuleInstanceStateSelection(groupId, relativeColdStateTime));
                break;
            case WARM:
                setStateSelection(new WarmModuleInstanceStateSelection(stateSelection.getWarmStateRelativeSearchPeriod()));
                break;
            default:
                // Any type other than COLD or WARM clears the selection to NONE.
                setStateSelection(ModuleInstanceStateSelection.NONE);
        }
    }

    public void setStateSelection(final ModuleInstanceStateSelection stateSelection)
    {
        if (freezed)
            throw new IllegalStateException("The task properties owned by the data store are read only");
        if (stateSelection == null)
            throw new NullPointerException("argument stateSelection");
        this.stateSelection = stateSelection;
    }

    /**
     * Replaces the state selection like setStateSelection but without the frozen check, so it also
     * changes frozen properties; only null is rejected.
     */
    public void setOverrulingStateSelection(ModuleInstanceStateSelection stateSelection)
    {
        if (stateSelection == null)
            throw new NullPointerException("argument stateSelection");
        this.stateSelection = stateSelection;
    }

    public boolean isMakeStateCurrent()
    {
        return makeStateCurrent;
    }

    public void setMakeStateCurrent(final boolean makeStateCurrent)
    {
        if (freezed)
            throw new IllegalStateException("The task properties owned by the data store are read only");

        this.makeStateCurrent = makeStateCurrent;
    }

    /**
     * Tells whether a task can be run on failover. Always returns false.
     */
    public boolean canRunOnFailover()
    {
        return false;
    }

    public void setOwnerMcId(final String ownerMcId)
    {
        if (ownerMcId == null)
            throw new IllegalArgumentException("ownerMcId == null");
        if (freezed)
            throw new IllegalStateException("The task properties owned by the data store are read only");
        this.ownerMcId = ownerMcId;
    }

    public String getOwnerMcId()
    {
        return ownerMcId;
    }

    /**
     * The due time, repeat time and repeat end all come from the current task type, so they follow
     * any later setTaskType.
     */
    public long getFirstDueTime()
    {
        return getTaskType().getFirstDueTime().getTime();
    }

    public long getRepeatTime()
    {
        return getTaskType().getRepeatTime();
    }

    public Date getRepeatUntilTime()
    {
        return getTaskType().getRepeatUntilTime();
    }

    /**
     * The task type derives time zero from the dispatch time; a single task and a scheduled task
     * may compute it differently.
     */
    public long getTime0(final long scheduledDispatchTime)
    {
        return getTaskType().computeTime0(new Date(scheduledDispatchTime)).getTime();
    }

    public String getCreationTaskRunId()
    {
        return creationTaskRunId;
    }

    public void setCreationTaskRunId(final String creationTaskRunId)
    {
        if (creationTaskRunId == null)
            throw new IllegalArgumentException("creationTaskRunId == null");
        if (freezed)
            throw new IllegalStateException("The task properties owned by the data store are read only");
        this.creationTaskRunId = creationTaskRunId;
    }

    public String getDescription()
    {
        return description;
    }

    public Properties getProperties()
    {
        return properties;
    }

    public void setProperties(final Properties properties)
    {
        if (properties == null)
            throw new IllegalArgumentException("properties == null");
        if (freezed)
            throw new IllegalStateException("The task properties owned by the data store are read only");
        this.properties = properties;
    }

    public void setDescription(final String description)
    {
        if (description == null)
            throw new IllegalArgumentException("description == null");
        if (freezed)
            throw new IllegalStateException("The task properties owned by the data store are read only");

        this.description = description;
    }

    public void setRunExpiryMillis(final long runExpiryMillis)
    {
        this.runExpiryMillis = runExpiryMillis;
    }

    /**
     * Serialises getCastorObject under the root name "taskProperties" with the schema file
     * "taskProperties.xsd"; any failure is wrapped as DataStoreException.
     */
    public String getXmlText() throws DataStoreException
    {
        try
        {
            return CastorUtils.getXmlText(getCastorObject(), "taskProperties", "taskProperties.xsd");
        }
        catch (Exception e)
        {
            throw new DataStoreException("Error creating xml task properties " + ExceptionUtils.getMessage(
                e), e);
        }
    }

    /**
     * The inverse of createTaskPropertiesFromCastor: optional parts are written only when set,
     * namely properties other than NONE, forecast length and run expiry other than Long.MIN_VALUE,
     * a what-if scenario, and a state selection other than NONE. Each is left out otherwise.
     */
    protected TaskPropertiesComplexType getCastorObject()
    {
        final TaskPropertiesComplexType res = new TaskPropertiesComplexType();
        res.setDescription(description);
        res.setUserId(userId);
        res.setWorkflowId(workflowId);
        if (!properties.isNone())
            res.setProperties(nl.ixvodex.fews.common.config.CastorUtils.createPropertiesComplexType(properties));
        // The task types still build the older TaskSelectionCompleType; it has the same two fields.
        final nl.ixvodex.fews.castor.TaskSelectionCompleType taskSelection = taskType.toCastor();
        final nl.ixvodex.fews.castor.TaskSelectionComplexType taskSelectionComplexType = new nl.ixvodex.fews.castor.TaskSelectionComplexType();
        taskSelectionComplexType.setSingleTask(taskSelection.getSingleTask());
        taskSelectionComplexType.setScheduledTask(taskSelection.getScheduledTask());
        res.setTaskSelection(taskSelectionComplexType);

        // The priority name must match a ForecastPriorityStringType constant, or valueOf fails.
        res.setForecastPriority(ForecastPriorityStringType.valueOf(forecastPriority.getName()));
        if (forecastLength != Long.MIN_VALUE)
            res.setForecastLength(CastorUtils.getTimeSpanCastorObject(forecastLength));
        res.setMakeForcastCurrent(makeForecastCurrent);
        // The run expiry is written as a calendar time span; createTaskPropertiesFromCastor reads
        // it back through createTimeSpanFromCastor.
        if (runExpiryMillis != Long.MIN_VALUE)
            res.setRunExpiryTime(nl.ixvodex.fews.common.config.CastorUtils.getCalendarTimeSpanCastorObject(runExpiryMillis));
        if (whatIfScenarioDescriptor != null)
            res.setWhatIfScenarioId(whatIfScenarioDescriptor.getId());
        if (stateSelection != null && !stateSelection.equals(ModuleInstanceStateSelection.NONE))
            res.setStateSelection(CastorUtils.getStateSelectionCastorObject(stateSelection));
        res.setMakeStateCurrent(makeStateCurrent);
        // Null without a what-if scenario.
        res.setConfigFiles(getCastorConfigFiles());
        // Null when no archive task type is set.
        res.setArchiveTask(getArchiveTask());
        res.setActiveModuleInstanceRuns(getCastorModuleInstanceRuns());
        if (ensembleMemberIndexRanges != null)
        {
            for (nl.ixvodex.util.IntRange range : ensembleMemberIndexRanges)
            {
                final nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType rangeCastor = new nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType();
                rangeCastor.setStart(range.getMinInt());
                // An end of Integer.MAX_VALUE is left out, matching how a missing end is read
                // back.
                if (range.getMaxInt() != Integer.MAX_VALUE) rangeCastor.setEnd(range.getMaxInt());
                res.addEnsembleMemberIndexRange(rangeCastor);
            }
        }
        if (locationIds != null) res.setSelectedLocationId(locationIds.clone());
        return res;
    }

    /**
     * Groups the keys by task run id into one Castor entry per run, each module id joined with its
     * ensemble id by '$' so loadActiveModuleInstanceRuns can split them again. For keys under r1,
     * r1 and r2 this gives two entries. HashMap and HashSet do not keep the input order, and equal
     * keys collapse into one id.
     */
    private ModuleInstanceRunKeyComplexType[] getCastorModuleInstanceRuns()
    {
        Map<String, Set<TripleKey<String, String, String>>> taskRunIdMap = new HashMap<String, Set<TripleKey<String, String, String>>>();
        for (int i = 0; i < activeModuleInstanceRunKeys.length; i++)
        {
            TripleKey<String, String, String> key = activeModuleInstanceRunKeys[i];
            String taskRunId = key.getKey0();
            Set<TripleKey<String, String, String>> keys = taskRunIdMap.get(taskRunId);
            if (keys == null)
            {
                keys = new HashSet<TripleKey<String, String, String>>();
                taskRunIdMap.put(taskRunId, keys);
            }

            keys.add(key);
        }

        Set<String> taskRunIds = taskRunIdMap.keySet();
        List<ModuleInstanceRunKeyComplexType> arrayList = new ArrayList<ModuleInstanceRunKeyComplexType>(taskRunIds
            .size());

        for (String taskRunId : taskRunIds)
        {

            ModuleInstanceRunKeyComplexType moduleInstanceRunKey = new ModuleInstanceRunKeyComplexType();
            moduleInstanceRunKey.setTaskRunId(taskRunId);

            for (TripleKey<String, String, String> key : taskRunIdMap.get(taskRunId))
            {
                final String moduleInstanceIdOrPrefixedGroupId = key.getKey1();
                final String ensembleId = key.getKey2();

                moduleInstanceRunKey.addModuleInstanceId(TextUtils.join(moduleInstanceIdOrPrefixedGroupId, ensembleId, '$'));
            }
            arrayList.add(moduleInstanceRunKey);
        }
        return arrayList.toArray(new ModuleInstanceRunKeyComplexType[arrayList.size()]);
    }

    /**
     * Import takes task run ids over import files and always marks the import as coming from a
     * file; export writes its run ids and folder only when set. Returns null when no archive type
     * is set, so no archive element is written.
     */
    private ArchiveTaskComplexType getArchiveTask()
    {
        ArchiveTaskComplexType archiveTaskComplexType = new ArchiveTaskComplexType();
        if (ArchiveTaskType.IMPORT.equals(archiveTaskType))
        {
            ImportArchiveTaskComplexType importArchiveTaskComplexType = new ImportArchiveTaskComplexType();
            if (archiveTaskRuns != null)
                importArchiveTaskComplexType.setTaskRunId(archiveTaskRuns);
            else if (importArchiveFiles != null)
            {
                String[] paths = new String[importArchiveFiles.length];
                for (int i = 0; i < paths.length; i++)
                {
                    // Stores absolute paths, so relative files are written with the current
                    // working directory resolved.
                    paths[i] = importArchiveFiles[i].getAbsolutePath();
                }
                importArchiveTaskComplexType.setImportFile(paths);
            }
            importArchiveTaskComplexType.setImportFromFile(true);
            archiveTaskComplexType.setImportArchives(importArchiveTaskComplexType);

        }
        else if (ArchiveTaskType.EXPORT.equals(archiveTaskType))
        {
            ExportArchiveTaskComplexType exportArchiveTaskComplexType = new ExportArchiveTaskComplexType();
            if (archiveTaskRuns != null)
                exportArchiveTaskComplexType.setTaskRunId(archiveTaskRuns);
            if (exportArchiveFolder != null)
                exportArchiveTaskComplexType.setExportFolder(exportArchiveFolder.getAbsolutePath());
            exportArchiveTaskComplexType.setExportToFile(exportToSingleFile);
            archiveTaskComplexType.setExportArchives(exportArchiveTaskComplexType);
        }
        else
            return null;
        return archiveTaskComplexType;
    }

    public boolean isMakeForecastCurrent()
    {
        return makeForecastCurrent;
    }

    public void setMakeForecastCurrent(final boolean makeForecastCurrent)
    {
        if (freezed)
            throw new IllegalStateException("The task properties owned by the data store are read only");

        this.makeForecastCurrent = makeForecastCurrent;
    }

    public String getWhatIfScenarioId()
    {
        if (whatIfScenarioDescriptor == null)
            return null;
        else
            return whatIfScenarioDescriptor.getId();
    }

    public WhatIfScenarioDescriptor getWhatIfScenarioDescriptor()
    {
        return whatIfScenarioDescriptor;
    }

    public void setWhatIfScenarioDescriptor(WhatIfScenarioDescriptor whatIfScenarioDescriptor)
    {
        if (whatIfScenarioDescriptor == null)
            throw new IllegalArgumentException("whatIfScenarioDescriptor == null");
        if (freezed)
            throw new IllegalStateException("The task properties owned by the data store are read only");
        this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
    }

    /**
     * Empty without a what-if scenario, and also, after an error is logged, when the descriptor no
     * longer resolves to a scenario.
     */
    public FileDescriptor[] getSpecificModuleParFiles()
    {
        final WhatIfScenarioDescriptor whatIfScenarioDescriptor = getWhatIfScenarioDescriptor();
        if (whatIfScenarioDescriptor == null)
            return new FileDescriptor[0];

        final WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
        if (whatIfScenario == null)
        {
            log.error("WhatIf scenario for existing task removed from database"  + whatIfScenarioDescriptor.getId());
            return new FileDescriptor[0];
        }
        else
            return whatIfScenario.getSpecificModuleParFiles();
    }

    /**
     * Same lookup as getSpecificModuleParFiles, for the module data set files.
     */
    public FileDescriptor[] getSpecificModuleDataSetFiles()
    {
        final WhatIfScenarioDescriptor whatIfScenarioDescriptor = getWhatIfScenarioDescriptor();
        if (whatIfScenarioDescriptor == null)
            return new FileDescriptor[0];

        final WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
        if (whatIfScenario == null)
        {
            log.error("What-if scenario for existing task removed from database " + whatIfScenarioDescriptor.getId());
            return new FileDescriptor[0];
        }
        else
            return whatIfScenario.getSpecificModuleDataSetFiles();
    }

    /**
     * Asks the configuration for its active files with the what-if specific files applied; without
     * a scenario both arrays are empty.
     */
    public ActiveConfigFiles getActiveConfigurationFiles(final Config config) throws DataStoreException
    {
        return config.getActiveConfigFiles(getSpecificModuleParFiles(), getSpecificModuleDataSetFiles());
    }

    /**
     * Null is stored as an empty string, so getUserId never returns null.
     */
    public void setUserId(String userId)
    {
        if (userId == null)
            userId = "";
        this.userId = userId;
    }

    public String getUserId()
    {
        return userId;
    }

    /**
     * The cast throws ClassCastException when the task type is a scheduled task.
     */
    public SingleTask getSingleTask()
    {
        return (SingleTask) taskType;
    }

    /**
     * Null without a what-if scenario. Otherwise it lists the name and version of each
     * scenario-specific file; when the scenario has no such files the element is present but
     * empty.
     */
    private ConfigFilesComplexType getCastorConfigFiles()
    {
        if (whatIfScenarioDescriptor == null)
            return null;
        ConfigFilesComplexType usedConfigFiles = new ConfigFilesComplexType();

        final FileDescriptor[] moduleParFiles = getSpecificModuleParFiles();
        if (moduleParFiles.length > 0)
        {
            ModuleParameterFilesComplexType castorParameterConfig = new ModuleParameterFilesComplexType();
            ConfigFileComplexType[] castorConfigFiles = new ConfigFileComplexType[moduleParFiles.length];
            for (int i = 0; i < moduleParFiles.length; i++)
            {
                castorConfigFiles[i] = new ConfigFileComplexType();
                castorConfigFiles[i].setName(moduleParFiles[i].getName());
                castorConfigFiles[i].setVersion(moduleParFiles[i].getVersion());
            }
            castorParameterConfig.setModuleParameterFile(castorConfigFiles);
            usedConfigFiles.setModuleParameterFiles(castorParameterConfig);
        }

        final FileDescriptor[] moduleDataSetFiles = getSpecificModuleDataSetFiles();
        if (moduleDataSetFiles.length > 0)
        {
            ModuleDataSetFilesComplexType castorDataSetConfig = new ModuleDataSetFilesComplexType();
            ConfigFileComplexType[] castorConfigFiles = new ConfigFileComplexType[moduleDataSetFiles.length];
            for (int i = 0; i < moduleDataSetFiles.length; i++)
            {
                castorConfigFiles[i] = new ConfigFileComplexType();
                castorConfigFiles[i].setName(moduleDataSetFiles[i].getName());
                castorConfigFiles[i].setVersion(moduleDataSetFiles[i].getVersion());
            }
            castorDataSetConfig.setModuleDataSetFile(castorConfigFiles);
            usedConfigFiles.setModuleDataSetFiles(castorDataSetConfig);
        }

        return usedConfigFiles;
    }

    /**
     * Turns each path into a File and hands the array to the File overload, which also sets the
     * archive type to IMPORT.
     */
    public void setImportArchiveFiles(final String[] importFiles)
    {
        if (freezed)
            throw new IllegalStateException("The task properties owned by the data store are read only");
        if (importFiles == null)
            throw new NullPointerException("Argument 'importFiles' missing");
        final File[] files = new File[importFiles.length];
        for (int i = 0; i < importFiles.length; i++)
            files[i] = new File(importFiles[i]);
        setImportArchiveFiles(files);
    }

    /**
     * Sets the archive type to IMPORT and stores the array as given. Any archive task run ids set
     * earlier stay, and getArchiveTask then writes those ids instead of the files.
     */
    public void setImportArchiveFiles(final File[] importFiles)
    {
        if (freezed)
            throw new IllegalStateException("The task properties owned by the data store are read only");
        if (importFiles == null)
            throw new NullPointerException("Argument 'importFiles' missing");
        this.archiveTaskType = ArchiveTaskType.IMPORT;
        this.importArchiveFiles = importFiles;
    }

    /**
     * Null is accepted and clears the folder, so no export folder is written.
     */
    public void setExportArchiveFolder(final File exportFolder)
    {
        if (freezed)
            throw new IllegalStateException("The task properties owned by the data store are read only");
        this.exportArchiveFolder = exportFolder;
    }

    public void setExportToSingleFile(final boolean b)
    {
        if (freezed)
            throw new IllegalStateException("The task properties owned by the data store are read only");
        this.exportToSingleFile = b;
    }

    public File getExportArchiveFolder()
    {
        return exportArchiveFolder;
    }

    public boolean isExportToSingleFile()
    {
        return exportToSingleFile;
    }

    /**
     * Sets the archive type as well, so the same ids serve an import or an export depending on
     * taskType.
     */
    public void setArchiveTaskRunIds(final String[] taskRunIds, final ArchiveTaskType taskType)
    {
        if (freezed)
            throw new IllegalStateException("The task properties owned by the data store are read only");
        if (taskType == null)
            throw new NullPointerException("Argument 'taskType' missing");
        if (taskRunIds == null)
            throw new NullPointerException("Argument 'taskRunIds' missing");
        this.archiveTaskType = taskType;
        this.archiveTaskRuns = taskRunIds;
    }

    public String[] getArchiveTaskRunIds()
    {
        return archiveTaskRuns;
    }

    public File[] getImportArchiveFiles()
    {
        return importArchiveFiles;
    }

    public ArchiveTaskType getArchiveTaskType()
    {
        return archiveTaskType;
    }

    public boolean isImportArchiveFiles()
    {
        return true;
    }

    public boolean isExportArchiveFiles()
    {
        return true;
    }

    /**
     * There is no public way back; only the clone made by copy is unfrozen.
     */
    public void freeze()
    {
        this.freezed = true;
    }

    private void unfreeze()
    {
        this.freezed = false;
    }

    /**
     * The clone is shallow, so arrays, sets, the task type and the descriptors are shared with the
     * frozen original. Setters that replace a field do not affect the original, but changes inside
     * a shared array would show up in both.
     */
    public TaskProperties copy() throws DataStoreException
    {
        try
        {
            final TaskProperties taskProperties = (TaskProperties) clone();
            taskProperties.unfreeze();
            return taskProperties;
        }
        catch (CloneNotSupportedException e)
        {
            throw new DataStoreException(e.getMessage(), e);
        }
    }

    /**
     * True for the shared DUMMY placeholder, which stands for "no task properties".
     */
    public boolean isNone()
    {
        // Another instance built with the same field values as DUMMY still returns false.
        return this == DUMMY;
    }

    /**
     * NONE counts as not cold; any other selection counts as cold when its warm search period is
     * RelativePeriod.NEVER.
     */
    public boolean isColdStateSelected()
    {
        if (stateSelection == ModuleInstanceStateSelection.NONE)
            return false;
        else
            return stateSelection.getWarmStateRelativeSearchPeriod() == RelativePeriod.NEVER;
    }

    /**
     * Null clears the selection so that nothing is skipped; otherwise duplicate descriptors
     * collapse in the hash set.
     */
    public void setModuleInstancesIncludedInRun(final ModuleInstanceDescriptor[] moduleInstancesIncludedInRun)
    {
        if (moduleInstancesIncludedInRun == null)
        {
            this.moduleInstancesIncludedInRun = null;
            return;
        }

        this.moduleInstancesIncludedInRun = new HashSet<ModuleInstanceDescriptor>(Arrays.asList(moduleInstancesIncludedInRun));
    }

    /**
     * Membership uses the descriptors' equals and hashCode; any descriptor outside a non-null
     * selection is skipped.
     */
    public boolean isModuleInstanceSkipped(final ModuleInstanceDescriptor moduleInstanceDescriptor)
    {
        if (moduleInstancesIncludedInRun == null)
            return false;

        return !moduleInstancesIncludedInRun.contains(moduleInstanceDescriptor);
    }

    public boolean isModuleInstanceEnabled(final ModuleInstanceDescriptor moduleInstanceDescriptor)
    {
        return !isModuleInstanceSkipped(moduleInstanceDescriptor);
    }

    /**
     * The ids of the module instances selected for the run; null when no selection was made.
     */
    public Set<String> getModuleInstanceIdsIncludedInRun()
    {
        // The ids follow the iteration order of the hash set, which the LinkedHashSet keeps.
        if (moduleInstancesIncludedInRun == null)
            return null;
        final Set<String> res = new LinkedHashSet<String>(moduleInstancesIncludedInRun.size());
        for (ModuleInstanceDescriptor moduleInstanceDescriptor : moduleInstancesIncludedInRun)
            res.add(moduleInstanceDescriptor.getId());
        return res;
    }

    /**
     * Tasks of this version select module instances only, never single workflow leaves.
     */
    public boolean isWorkflowLeafIndexEnabled(final int leafIndex)
    {
        return true;
    }

    /**
     * Null means no module instance gets debug level; otherwise duplicates collapse as in
     * setModuleInstancesIncludedInRun.
     */
    public void setModuleInstancesWithDebugLogLevel(final ModuleInstanceDescriptor[] moduleInstancesWithDebugLogLevel)
    {
        if (moduleInstancesWithDebugLogLevel == null)
        {
            this.moduleInstancesWithDebugLogLevel = null;
            return;
        }

        this.moduleInstancesWithDebugLogLevel = new HashSet<ModuleInstanceDescriptor>(Arrays.asList(moduleInstancesWithDebugLogLevel));
    }

    public boolean hasModuleInstanceDebugLogLevel(final ModuleInstanceDescriptor moduleInstanceDescriptor)
    {
        if (moduleInstancesWithDebugLogLevel == null)
            return false;

        return moduleInstancesWithDebugLogLevel.contains(moduleInstanceDescriptor);
    }

    /**
     * Long.MIN_VALUE when no run expiry was set.
     */
    public long getRunExpiryMillis() {
        return runExpiryMillis;
    }
}
