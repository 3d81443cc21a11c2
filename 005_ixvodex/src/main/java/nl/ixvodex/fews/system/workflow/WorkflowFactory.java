/*
 * Builds an in-memory Workflow tree from workflow XML config files by recursive descent. create,
 * createSubWorkflow and the static helpers enter the private createWorkflow, which unmarshals one
 * file and hands each top-level item to builders for plain activities, parallels, sequences,
 * completed markers and delete-temporary markers; workflow references inside those builders call
 * createWorkflow again. One factory instance carries mutable state through the whole descent: the
 * leaf counter, the partition tracker, the map of module instances met and the
 * include-non-executable flag. Nothing resets this state, so the order in which items are visited
 * decides leaf numbering and partitions. A failing branch is mostly logged, marks its enclosing
 * workflow invalid, and is either dropped or replaced by a NonExecutableActivity.
 */
package nl.ixvodex.fews.system.workflow;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.ActivityComplexType;
import nl.ixvodex.fews.castor.ActivityComplexTypeChoice;
import nl.ixvodex.fews.castor.ActivityComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.ActivityComplexTypeSequence;
import nl.ixvodex.fews.castor.ActivityOrSequenceChoice;
import nl.ixvodex.fews.castor.CompletedComplexType;
import nl.ixvodex.fews.castor.DeleteTemporaryComplexType;
import nl.ixvodex.fews.castor.EnabledComplexType;
import nl.ixvodex.fews.castor.ParallelComplexType;
import nl.ixvodex.fews.castor.ParallelComplexTypeChoice;
import nl.ixvodex.fews.castor.ParallelComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.ParallelComplexTypeChoiceSequence2;
import nl.ixvodex.fews.castor.SequenceComplexType;
import nl.ixvodex.fews.castor.SequenceComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.WorkflowComplexType;
import nl.ixvodex.fews.castor.WorkflowComplexTypeChoiceItem;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.FlagSourceUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.system.ModuleDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginRepository;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Class to instantiate a workflow hierarchy from the workflowDescriptorId in a task run and config files
 */
public final class WorkflowFactory {
    private static final Logger log = LogManager.getLogger();

    private final WorkflowDescriptor workflowDescriptor;
    private final RegionConfig regionConfig;
    private final EnsembleSelection rootEnsembleSelection;
    private final LocationSet rootLoopLocationSet;
    private final Properties templateProperties;
    private final Properties whatIfScenarioProperties;
    private final ConfigFileSelection<WorkflowDescriptor> workflowFiles;
    private final ConfigFileSelection<ModuleInstanceDescriptor> moduleConfigFiles;
    /**
     * Run selection by module instance id, taken from the caller. After the TaskProperties
     * constructor at most one of this field and the index selection below is non-null when both
     * were supplied; the id-based constructor always leaves the index selection null.
     */
    private final Set<String> moduleInstanceIdsIncludedInRun;
    private final IntSet moduleInstanceIndicesIncludedInRun;

    /**
     * Partition tracker queried whenever a leaf activity is built. Parallel blocks change its
     * forecasting shell count and call invalidate, and completed activities call
     * invalidateForCompleteActivity, so the partition a leaf receives depends on where it sits
     * relative to those calls.
     */
    private final CurrentPartitions currentPartitions = new CurrentPartitions();
    /**
     * Module instance ids that produced a plugin activity, each mapped to the ensemble selection
     * of its latest occurrence, because put overwrites. The keys drive
     * getModuleInstanceDescriptors and the repeated-use debug message.
     */
    private final Map<String, EnsembleSelection> moduleInstanceIds = new HashMap<String, EnsembleSelection>();
    /**
     * Number handed to each leaf (completed, delete temporary and plugin activities) in creation
     * order. The post-increment gives the first leaf 0, the second 1, and so on. It is never
     * reset, so a second create call on the same factory continues from the last value.
     */
    private int nextLeafIndex = 0;
    /**
     * When true, activities that cannot be built are replaced by NonExecutableActivity
     * placeholders that keep their config item instead of being left out. Only
     * createWorkflowForWFN sets it, and it does so after construction and before create.
     */
    private boolean includeNonExecutableActivities = false;

    /**
     * Stores the configuration references and reads the run selection from the task properties.
     * The nine-argument shape matches the id-based constructor apart from the last argument.
     */
    public WorkflowFactory(
            WorkflowDescriptor workflowDescriptor,
            RegionConfig regionConfig,
            EnsembleSelection rootEnsembleSelection,
            LocationSet rootLoopLocationSet,
            Properties templateProperties,
            Properties whatIfScenarioProperties,
            ConfigFileSelection<WorkflowDescriptor> workflowFiles,
            ConfigFileSelection<ModuleInstanceDescriptor> moduleConfigFiles,
            TaskProperties properties) {
        this.workflowDescriptor = workflowDescriptor;
        this.regionConfig = regionConfig;
        this.rootEnsembleSelection = rootEnsembleSelection;
        this.rootLoopLocationSet = rootLoopLocationSet;
        this.templateProperties = templateProperties;
        this.whatIfScenarioProperties = whatIfScenarioProperties;
        this.workflowFiles = workflowFiles;
        this.moduleConfigFiles = moduleConfigFiles;
        // Both selections present is a configuration conflict. For example, ids {A} plus indices
        // {0,2} logs an error and keeps only {A}. Otherwise each field takes whatever the
        // properties hold, null included.
        if (properties.getModuleInstanceIdsIncludedInRun() != null && properties.getWorkflowModuleInstanceIndicesIncludedInRun() != null) {
            log.error("Both moduleInstanceIdsIncludedInRun and moduleInstanceIndicesIncludedInRun contains selection. " +
                    "This is illegal, moduleInstanceIdsIncludedInRun will be used");
            this.moduleInstanceIdsIncludedInRun = properties.getModuleInstanceIdsIncludedInRun();
            this.moduleInstanceIndicesIncludedInRun = null;
        } else {
            this.moduleInstanceIdsIncludedInRun = properties.getModuleInstanceIdsIncludedInRun();
            this.moduleInstanceIndicesIncludedInRun = properties.getWorkflowModuleInstanceIndicesIncludedInRun();
        }
    }

    /**
     * Variant for callers that already hold a set of module instance ids; the index-based
     * selection is always null here.
     */
    public WorkflowFactory(
            WorkflowDescriptor workflowDescriptor,
            RegionConfig regionConfig,
            EnsembleSelection rootEnsembleSelection,
            LocationSet rootLoopLocationSet,
            Properties templateProperties,
            Properties whatIfScenarioProperties,
            ConfigFileSelection<WorkflowDescriptor> workflowFiles,
            ConfigFileSelection<ModuleInstanceDescriptor> moduleConfigFiles,
            Set<String> moduleInstanceIdsIncludedInRun) {
        this.workflowDescriptor = workflowDescriptor;
        this.regionConfig = regionConfig;
        this.rootEnsembleSelection = rootEnsembleSelection;
        this.rootLoopLocationSet = rootLoopLocationSet;
        this.templateProperties = templateProperties;
        this.whatIfScenarioProperties = whatIfScenarioProperties;
        this.workflowFiles = workflowFiles;
        this.moduleConfigFiles = moduleConfigFiles;
        this.moduleInstanceIdsIncludedInRun = moduleInstanceIdsIncludedInRun;
        this.moduleInstanceIndicesIncludedInRun = null;
    }

    /**
     * Builds the full tree for a descriptor with no ensemble, no loop location set and the given
     * templates, then returns it without checking validity.
     */
    public static Workflow createWorkflow(
            final WorkflowDescriptor workflowDescriptor,
            final Properties templateProperties,
            final RegionConfig regionConfig,
            final ConfigFileSelection<WorkflowDescriptor> workflowFiles,
            final ConfigFileSelection<ModuleInstanceDescriptor> moduleConfigFiles,
            final Set<String> moduleInstanceIdsIncludedInRun,
            final Properties whatIfScenarioProperties) throws Exception {
        return new WorkflowFactory(workflowDescriptor, regionConfig, EnsembleSelection.NONE, null, templateProperties,
                whatIfScenarioProperties, workflowFiles, moduleConfigFiles, moduleInstanceIdsIncludedInRun).create();
    }

    /**
     * Creates a Workflow with all taskrun activities,
     * even the activities that can not be executed with the current configuration.
     */
    public static Workflow createWorkflowForWFN(
            final RegionConfig regionConfig,
            final ConfigFileSelection<WorkflowDescriptor> workflowFiles,
            final ConfigFileSelection<ModuleInstanceDescriptor> moduleConfigFiles,
            final Properties templateProperties,
            final WorkflowDescriptor workflowDescriptor,
            final Set<String> moduleInstanceIdsIncludedInRun,
            final Properties whatIfScenarioProperties) throws Exception {

        // Gives the templates a TASK_RUN_ID entry with the literal value "unknown", layered on a
        // copy of the caller's properties, before any file is unmarshalled with them.
        Properties wfnTemplateProperties = addWFNPredefinedTemplateProperties(templateProperties);

        WorkflowFactory workflowFactory = new WorkflowFactory(workflowDescriptor, regionConfig, EnsembleSelection.NONE, null,
                wfnTemplateProperties,
                whatIfScenarioProperties, workflowFiles, moduleConfigFiles,
                moduleInstanceIdsIncludedInRun);
        // Must be set before create, because every builder reads it while the tree is being built.
        workflowFactory.includeNonExecutableActivities = true;
        return workflowFactory.create();
    }

    /**
     * Builds a new Properties rather than changing the argument: it adds all caller entries first
     * and then the TASK_RUN_ID string.
     */
    private static Properties addWFNPredefinedTemplateProperties(Properties templateProperties) {
        Properties.Builder wfnTemplateProperties = new Properties.Builder();
        wfnTemplateProperties.addAll(templateProperties);
        wfnTemplateProperties.addString("TASK_RUN_ID", "unknown");
        return wfnTemplateProperties.build();
    }

    /**
     * Create from configuration. Does not call isValid.
     */
    public static Workflow createWorkflow(
            final RegionConfig regionConfig,
            final ConfigFileSelection<WorkflowDescriptor> workflowFiles,
            final ConfigFileSelection<ModuleInstanceDescriptor> moduleConfigFiles,
            final Properties templateProperties,
            final WorkflowDescriptor workflowDescriptor,
            final Set<String> moduleInstanceIdsIncludedInRun,
            final Properties whatIfScenarioProperties) throws Exception {
        // Rejects a missing region config up front with a NullPointerException, before any file
        // lookup; the other arguments are passed through unchecked.
        if (regionConfig == null) throw new NullPointerException("argument dataStore");
        return createWorkflow(workflowDescriptor, templateProperties, regionConfig,
                workflowFiles, moduleConfigFiles, moduleInstanceIdsIncludedInRun, whatIfScenarioProperties);
    }

    /**
     * Creates a workflow for task run, expects task run files to be in TaskProperties in TaskRunTime.
     * Does not call isValid on returned workflow.
     */
    public static Workflow createWorkflow(TaskRunTime taskRunTime) throws Exception {
        // The active workflow and module config files of the task run are the only file selections
        // used, so files outside that run's active set are reported as missing.
        ActiveConfigFiles activeConfigFiles = taskRunTime.getActiveConfigFiles();
        TaskProperties taskProperties = taskRunTime.getTaskProperties();
        // Calls the private builder with the same arguments create would use, since the root
        // ensemble, loop set and templates of this factory are NONE or null as well. Only the
        // id-based run selection is taken from the task properties.
        return new WorkflowFactory(taskRunTime.getWorkflowDescriptor(), taskRunTime.getRegionConfig(), EnsembleSelection.NONE, null,
                Properties.NONE, Properties.NONE, activeConfigFiles.getActiveWorkflowFiles(),
                activeConfigFiles.getActiveModuleConfigFiles(), taskProperties.getModuleInstanceIdsIncludedInRun())
                .createWorkflow(taskRunTime.getWorkflowDescriptor().getWorkflowFileName(), false, false,
                        EnsembleSelection.NONE, null,
                        Properties.NONE, new LinkedHashSet<String>(), false, WorkflowPluginActivityEnabling.NONE,
                        null, ConfigFile.NONE);
    }

    /**
     * Only meaningful after a build. It maps each recorded module instance id through the region's
     * descriptors, so before create the map is empty and nothing is mapped.
     */
    public ModuleInstanceDescriptor[] getModuleInstanceDescriptors() throws Exception {
        RegionModuleInstanceDescriptors moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
        return ModuleInstanceDescriptor.clasz.newArrayFromMapped(moduleInstanceIds.keySet(), moduleInstanceDescriptors::get);
    }

    /**
     * Creates a workflow for the the immutable workflow descriptor in the constructor.
     * A recursive hierarchy is creates by following all activities specified in the xml workflow config files.
     */
    public Workflow create() throws Exception {
        // Starts a new ancestor set for recursion detection, with no parent enabling, no
        // description and ConfigFile.NONE as the referencing file for error messages.
        return createWorkflow(workflowDescriptor.getWorkflowFileName(), false, false,
                rootEnsembleSelection,
                rootLoopLocationSet, templateProperties, new LinkedHashSet<String>(), false,
                WorkflowPluginActivityEnabling.NONE, null, ConfigFile.NONE);
    }

    /**
     * Create a sub workflow.
     */
    public Workflow createSubWorkflow(
            final String workflowFileName,
            final boolean startedFromParallel,
            final ConfigFile parentFile) throws Exception {
        // Uses the factory's root ensemble, loop set and templates rather than a caller context.
        // The new ancestor set means recursion through the calling workflow is not detected across
        // this boundary.
        return createWorkflow(workflowFileName, false, false,
                rootEnsembleSelection,
                rootLoopLocationSet, templateProperties, new LinkedHashSet<String>(), startedFromParallel,
                WorkflowPluginActivityEnabling.NONE, null, parentFile);
    }

    /**
     * Create a sub workflow by recursively reading workflow xml configuration files.
     */
    private Workflow createWorkflow(
            final String workflowFileName,
            final boolean runIndependent,
            final boolean downloadMissingDataFromArchive,
            final EnsembleSelection parentEnsembleSelection,
            final Locations parentLoopLocationSet,
            final Properties parentProperties,
            final LinkedHashSet<String> parentWorkflowIds,
            final boolean startedFromParallel,
            final WorkflowPluginActivityEnabling parentEnabling,
            final String description,
            final ConfigFile parentFile) throws Exception {

        // The ancestor set holds only the current path of workflow files. For example, A
        // referencing B referencing A reaches here with {A,B} and throws with the chain followed
        // by ">A". Siblings receive copies of the set, so two siblings may both reference the same
        // file without error.
        if (parentWorkflowIds.contains(workflowFileName))
            throw new ValidationException("Task " + workflowDescriptor.getId() +
                    " aborted because it is defined recursively: " + TextUtils.join(parentWorkflowIds, '>', '\0') + ">" + workflowFileName);
        // Added only after the check, so a file never matches itself; children then see it as an
        // ancestor.
        parentWorkflowIds.add(workflowFileName);

        // A file id absent from the active selection stops this workflow with a message attributed
        // to the referencing file. For a nested reference that failure is caught and logged one
        // level up.
        ConfigFile workflowFile = ObjectUtils.requireNonNull(workflowFiles.get(workflowFileName),
                parentFile.message("Workflow xml config file id %s does not exist.", workflowFileName));

        // The file is unmarshalled with the inherited properties and what-if properties passed in,
        // so property values reach the parsing of the file itself.
        WorkflowComplexType workflowConfig = workflowFile.unmarshal(WorkflowComplexType.class, workflowDescriptor,
                regionConfig, parentProperties, whatIfScenarioProperties);
        // A properties block in the file is layered over the parent properties. Without one the
        // parent entries are copied under this file's virtual name, so later property errors point
        // at the right file.
        Properties workflowProperties = workflowConfig.getProperties() != null ?
                CastorUtils.createPropertiesFromCastor(workflowConfig.getProperties(), parentProperties, workflowFile) :
                new Properties.Builder().setVirtualFileName(workflowFileName).addAll(parentProperties).build();

        // Nested workflows are also built against the root descriptor, so the task id in error
        // messages is always the root's.
        Workflow workflow = new Workflow(this.workflowDescriptor, workflowFile, runIndependent, parentEnsembleSelection,
                downloadMissingDataFromArchive, description);
        final int workflowComplexTypeChoiceCount = workflowConfig.getWorkflowComplexTypeChoiceCount();
        for (int i = 0; i < workflowComplexTypeChoiceCount; i++) {
            WorkflowComplexTypeChoiceItem workflowChoiceItem = workflowConfig.getWorkflowComplexTypeChoice(i).getWorkflowComplexTypeChoiceItem();
            Activity activity;
            // Plain activities are the only item kind whose ValidationException is caught here,
            // for example run-in-loop inside a parallel branch; it is logged and treated like a
            // null result. A recursive reference in a nested workflow is caught deeper and also
            // arrives as null.
            if (workflowChoiceItem.getActivity() != null) {
                try {
                    activity = createActivityWithFallback(workflowChoiceItem.getActivity(), parentEnsembleSelection,
                            parentLoopLocationSet, workflowProperties, new LinkedHashSet<>(parentWorkflowIds), startedFromParallel, workflowFile, parentEnabling);
                } catch (ValidationException e) {
                    activity = null;
                    log.error(e);
                }
                // A failed activity makes this workflow invalid in every case. It is then either
                // replaced by a placeholder for WFN or dropped from the list.
                if (activity == null) {
                    workflow.setValid(false);
                    if (includeNonExecutableActivities) {
                        activity = new NonExecutableActivity(workflowChoiceItem.getActivity());
                    } else {
                        continue;
                    }
                }
            } else if (workflowChoiceItem.getCompleted() != null)
                activity = createCompletedActivity(workflowChoiceItem.getCompleted(), workflowFile);
            else if (workflowChoiceItem.getDeleteTemporary() != null)
                activity = createDeleteTemporary(workflowChoiceItem.getDeleteTemporary(), workflowFile);
            else if (workflowChoiceItem.getParallel() != null)
                activity = createParallelActivities(workflowChoiceItem.getParallel(), parentEnsembleSelection,
                        parentLoopLocationSet, workflowProperties, new LinkedHashSet<>(parentWorkflowIds), workflow, workflowFile, parentEnabling);
            else
                activity = createSequenceActivities(workflowChoiceItem.getSequence(), parentEnsembleSelection,
                        parentLoopLocationSet, workflowProperties, new LinkedHashSet<>(parentWorkflowIds), workflow, false, workflowFile, parentEnabling);
            // SKIP comes from a referenced workflow that ended up with no activities; it is left
            // out instead of adding an empty child.
            if (activity != Activity.SKIP) {
                workflow.add(activity);
            }
            // Invalidity of a nested workflow propagates upward. Sequences and parallels have
            // already marked this workflow invalid themselves, since they receive it as their
            // parent.
            if (activity instanceof Workflow && !((Workflow) activity).isValid()) {
                workflow.setValid(false);
            }
        }
        return workflow;
    }

    /**
     * Handles two configured shapes. The single-child variant with a forecasting shell count wraps
     * one activity or sequence. The multi-child variant holds any number of children, either as
     * separate forecasting shells or as a plain parallel.
     */
    private Parallel createParallelActivities(
            final ParallelComplexType parallelConfig,
            final EnsembleSelection parentEnsembleSelection, final Locations parentLoopLocationSet,
            final Properties parentProperties,
            final LinkedHashSet<String> parentWorkflowIds,
            final Workflow parentWorkflow,
            final ConfigFile parentFile,
            final WorkflowPluginActivityEnabling enabling) throws Exception {
        // Properties declared on the parallel element apply to every child built below.
        Properties levelProperties = CastorUtils.createPropertiesFromCastor(parallelConfig.getProperties(), parentProperties, parentFile);
        ParallelComplexTypeChoice parallelConfigSequence = parallelConfig.getParallelComplexTypeChoice();
        ParallelComplexTypeChoiceSequence parallelMultipleCCForecastingConfig = parallelConfigSequence.getParallelComplexTypeChoiceSequence();
        ParallelComplexTypeChoiceSequence2 parallelOCForecastingShellConfig = parallelConfigSequence.getParallelComplexTypeChoiceSequence2();
        // The child is built with the configured shell count in effect. For example, a count of 4
        // is set, the tracker invalidated, the child built, and then the count is set back to 1
        // and invalidated again, so later siblings are built under count 1.
        if (parallelOCForecastingShellConfig != null) {
            //parallel multiple oc forecasting shell version
            currentPartitions.setParallelForecastingShellCount(parallelOCForecastingShellConfig.getForecastingShellCount());
            currentPartitions.invalidate();
            Activity ocShell = createActivityOrSequenceChoice(parentEnsembleSelection, parentLoopLocationSet, levelProperties,
                    parentWorkflowIds, parentWorkflow, parentFile, parallelOCForecastingShellConfig.getActivityOrSequenceChoice(),
                    false, enabling);
            // A failed child still yields a Parallel: with the placeholder for WFN, otherwise with
            // an empty activity array.
            if (ocShell == null) {
                parentWorkflow.setValid(false);
                if (includeNonExecutableActivities)
                    ocShell = new NonExecutableActivity(parallelOCForecastingShellConfig.getActivityOrSequenceChoice());
            }
            Parallel parallel = new Parallel(parentWorkflow, ocShell == null ? new Activity[0] : new Activity[]{ocShell}, true, parentFile);
            currentPartitions.setParallelForecastingShellCount(1);
            currentPartitions.invalidate();
            return parallel;
        } else {
            //parallel multiple cc forecasting shell or just parallel
            Activity[] parallelActivities = new Activity[parallelMultipleCCForecastingConfig.getActivityOrSequenceChoiceCount()];
            int activityCount = 0;
            // For separate forecasting shells the count is forced to 1 and the tracker invalidated
            // before the first child, then invalidated again after each kept child, so each child
            // is built between two invalidations.
            if (parallelMultipleCCForecastingConfig.getMultipleForecastingShells()) {
                currentPartitions.setParallelForecastingShellCount(1);
                currentPartitions.invalidate();
            }
            for (int i = 0; i < parallelActivities.length; i++) {
                // startedFromParallel is true only for a plain parallel. There, an activity with a
                // run-in-loop ensemble throws in createActivityWithFallback, which this loop does
                // not catch.
                Activity activity = createActivityOrSequenceChoice(parentEnsembleSelection, parentLoopLocationSet, levelProperties,
                        new LinkedHashSet<String>(parentWorkflowIds), parentWorkflow, parentFile, parallelMultipleCCForecastingConfig.getActivityOrSequenceChoice(i),
                        !parallelMultipleCCForecastingConfig.getMultipleForecastingShells(), enabling);
                if (activity == null) {
                    parentWorkflow.setValid(false);
                    if (includeNonExecutableActivities) {
                        activity = new NonExecutableActivity(parallelMultipleCCForecastingConfig.getActivityOrSequenceChoice(i));
                    } else {
                        // Dropped children do not reach the invalidate below, so a failed shell
                        // does not add a partition step.
                        continue;
                    }
                }
                parallelActivities[activityCount++] = activity;
                if (parallelMultipleCCForecastingConfig.getMultipleForecastingShells())
                    currentPartitions.invalidate();
            }
            // For example, three configured children with the middle one failing gives an array of
            // length 2 holding the first and third.
            return new Parallel(parentWorkflow, Activity.clasz.resizeArray(parallelActivities, activityCount),
                    parallelMultipleCCForecastingConfig.getMultipleForecastingShells(), parentFile);
        }
    }

    /**
     * Dispatches on the choice element: an activity if present, otherwise a sequence. The parent
     * workflow is used only on the sequence path, where it is marked invalid on failure.
     */
    private Activity createActivityOrSequenceChoice(
            final EnsembleSelection parentEnsembleSelection,
            final Locations parentLoopLocationSet,
            final Properties levelProperties,
            final LinkedHashSet<String> parentWorkflowIds,
            final Workflow parentWorkflow,
            final ConfigFile parentFile,
            final ActivityOrSequenceChoice activityConfig, final boolean startedFromParallel,
            final WorkflowPluginActivityEnabling enabling) throws Exception {
        return activityConfig.getActivity() != null ?
                createActivityWithFallback(activityConfig.getActivity(), parentEnsembleSelection, parentLoopLocationSet,
                        levelProperties, parentWorkflowIds, startedFromParallel, parentFile, enabling) :
                createSequenceActivities(activityConfig.getSequence(), parentEnsembleSelection, parentLoopLocationSet,
                        levelProperties, parentWorkflowIds, parentWorkflow, startedFromParallel, parentFile, enabling);
    }

    private Sequence createSequenceActivities(
            final SequenceComplexType sequenceConfig,
            final EnsembleSelection parentEnsembleSelection, final Locations loopLocations,
            final Properties parentLevelProperties,
            final LinkedHashSet<String> parentWorkflowIds,
            final Workflow parentWorkflow,
            final boolean startedFromParallel,
            final ConfigFile parentFile,
            final WorkflowPluginActivityEnabling enabling) throws Exception {
        // Sequence-level properties are built on top of the level above and shared by all items.
        Properties levelProperties = CastorUtils.createPropertiesFromCastor(sequenceConfig.getProperties(), parentLevelProperties, parentFile);
        // Sized for every item and compacted before return; failed items leave no gap because
        // activityCount advances only on success.
        Activity[] activities = new Activity[sequenceConfig.getSequenceComplexTypeChoiceCount()];
        int activityCount = 0;
        int sequenceChoiceCount = sequenceConfig.getSequenceComplexTypeChoiceCount();
        for (int i = 0; i < sequenceChoiceCount; i++) {
            Activity activity = createSequenceChoiceActivity(sequenceConfig.getSequenceComplexTypeChoice(i).getSequenceComplexTypeChoiceItem(),
                    parentEnsembleSelection, loopLocations, levelProperties, new LinkedHashSet<>(parentWorkflowIds), parentWorkflow,
                    startedFromParallel, parentFile, enabling);
            // A failed item invalidates the workflow that owns the sequence. It is replaced by a
            // placeholder only when building for WFN, otherwise skipped.
            if (activity == null) {
                parentWorkflow.setValid(false);
                if (includeNonExecutableActivities) {
                    activity = new NonExecutableActivity(sequenceConfig.getSequenceComplexTypeChoice(i).getSequenceComplexTypeChoiceItem());
                } else {
                    continue;
                }
            }
            activities[activityCount++] = activity;
        }
        // The Sequence keeps the items in configuration order.
        return new Sequence(parentWorkflow, Activity.clasz.resizeArray(activities, activityCount), parentFile);
    }

    private Activity createSequenceChoiceActivity(
            final SequenceComplexTypeChoiceItem item,
            final EnsembleSelection parentEnsembleSelection, final Locations parentLoopLocationSet,
            final Properties levelProperties,
            final LinkedHashSet<String> parentWorkflowIds,
            final Workflow parentWorkflow,
            final boolean startedFromParallel,
            final ConfigFile parentFile,
            final WorkflowPluginActivityEnabling enabling) throws Exception {
        // Checks the item kinds in a fixed order; when activity, completed and deleteTemporary are
        // all absent, the item is taken to be a parallel.
        if (item.getActivity() != null)
            return createActivityWithFallback(item.getActivity(), parentEnsembleSelection, parentLoopLocationSet,
                    levelProperties,
                    parentWorkflowIds, startedFromParallel, parentFile, enabling);
        if (item.getCompleted() != null)
            return createCompletedActivity(item.getCompleted(), parentFile);
        if (item.getDeleteTemporary() != null)
            return createDeleteTemporary(item.getDeleteTemporary(), parentFile);
        return createParallelActivities(item.getParallel(), parentEnsembleSelection, parentLoopLocationSet,
                levelProperties, parentWorkflowIds, parentWorkflow, parentFile, enabling);
    }

    private CompletedActivity createCompletedActivity(
            final CompletedComplexType completedConfig,
            final ConfigFile parentFile) throws ConfigException {
        // Ids or sets from the config are resolved against the region's module instance
        // descriptors and sets, and errors are reported against the current file.
        ModuleInstanceDescriptors moduleInstanceIds = DataStoreCastorUtils.getModuleInstanceDescriptors(
                completedConfig.getModuleInstanceIdsChoice(), regionConfig.getModuleInstanceDescriptors(), regionConfig.getModuleInstanceSets(),
                parentFile);
        // Captures the current partition and the next leaf number before invalidating, so the
        // completed activity keeps the partition of the activities before it, and only later
        // leaves see the change.
        CompletedActivity completedActivity = new CompletedActivity(currentPartitions.get(), nextLeafIndex++,
                moduleInstanceIds, parentFile);
        currentPartitions.invalidateForCompleteActivity();
        return completedActivity;
    }

    private DeleteTemporaryActivity createDeleteTemporary(
            final DeleteTemporaryComplexType deleteTemporaryConfig,
            final ConfigFile parentFile) throws ConfigException {
        // Resolves the module instance ids the same way as for a completed activity.
        ModuleInstanceDescriptors moduleInstanceIds = DataStoreCastorUtils.getModuleInstanceDescriptors(
                deleteTemporaryConfig.getModuleInstanceIdsChoice(), regionConfig.getModuleInstanceDescriptors(),
                regionConfig.getModuleInstanceSets(), parentFile);
        // Uses the tracker's delete-temporary variant and consumes a leaf number, but does not
        // invalidate, so it does not shift partitions for later leaves.
        return new DeleteTemporaryActivity(currentPartitions.getForDeleteTemporaryActivity(), nextLeafIndex++,
                moduleInstanceIds, parentFile);
    }

    /**
     * Create an activity with a fall-back activity.
     */
    private Activity createActivityWithFallback(
            final ActivityComplexType activityComplexType,
            final EnsembleSelection parentEnsembleSelection, final Locations loopLocations,
            Properties levelProperties,
            final LinkedHashSet<String> parentWorkflowIds,
            final boolean startedFromParallel,
            final ConfigFile parentFile,
            final WorkflowPluginActivityEnabling parentEnabling) throws Exception {

        // The activity's own properties are layered over the level properties; the parameter is
        // reassigned so everything below uses the combined set.
        levelProperties = CastorUtils.createPropertiesFromCastor(activityComplexType.getProperties(), levelProperties, parentFile);
        // An enabling on the activity overrides the parent's. Because getActivityEnabling also
        // returns NONE on any configuration error, an invalid enabling falls back to the parent's
        // enabling instead of disabling the activity.
        WorkflowPluginActivityEnabling activityEnabling = getActivityEnabling(activityComplexType.getEnabled());
        activityEnabling = activityEnabling == WorkflowPluginActivityEnabling.NONE ? parentEnabling : activityEnabling;
        // Both flags default to false when the attribute is absent from the XML.
        boolean runIndependent = activityComplexType.hasRunIndependent() && activityComplexType.getRunIndependent();
        boolean downloadMissingDataFromArchive = activityComplexType.hasDownloadMissingDataFromArchive() &&
                activityComplexType.getDownloadMissingDataFromArchive();
        // Without an ensemble element the parent's selection is inherited unchanged.
        EnsembleSelection ensembleSelection = activityComplexType.getEnsemble() == null ? parentEnsembleSelection :
                EnsembleSelection.createFromCastor(activityComplexType.getEnsemble(), parentFile);
        // Thrown rather than logged. The top-level activity loop in createWorkflow and the
        // nested-workflow catch in createActivityOrSequenceChoice turn it into a logged error;
        // inside sequences or parallels it propagates up to one of those.
        if (ensembleSelection.isRunInLoop() && startedFromParallel) {
            throw new ValidationException(
                    "Run in loop not allowed when started from parallel activity " + workflowDescriptor.getId());
        }
        ActivityComplexType fallbackActivityConfig = activityComplexType.getFallbackActivity();
        ActivityComplexTypeSequence loopLocationSetConfig = activityComplexType.getActivityComplexTypeSequence();
        // A loop location set on the activity replaces the inherited one. getLoopLocationSet may
        // also return null or Location.NONE here, and those replace the inherited value too.
        Locations activityFileLocations = loopLocationSetConfig == null ? loopLocations :
                getLoopLocationSet(loopLocationSetConfig.getLoopLocationSetId(), loopLocationSetConfig
                        .getSkipNonExistingLoopLocationSet(), parentFile);
        // Without a fallback, the flags and the caller's ancestor set go straight to the builder,
        // and its result, null included, is returned as is.
        if (fallbackActivityConfig == null)
            return createActivityOrSequenceChoice(activityComplexType.getActivityComplexTypeChoice(), runIndependent, downloadMissingDataFromArchive,
                    ensembleSelection, levelProperties, parentWorkflowIds,
                    activityComplexType.getLogStartedAsDebug(), activityComplexType.getLogFinishedAsDebug(), activityFileLocations, startedFromParallel, parentFile,
                    activityEnabling, activityComplexType.getDescription());

        // With a fallback, both branches are built with runIndependent and
        // downloadMissingDataFromArchive false, and only runIndependent is given to the wrapper.
        // The primary gets a copy of the ancestor set, so primary and fallback may reference the
        // same workflow file without a recursion error.
        Activity activity = createActivityOrSequenceChoice(activityComplexType.getActivityComplexTypeChoice(), false, false,
                ensembleSelection,
                levelProperties, new LinkedHashSet<>(parentWorkflowIds),
                activityComplexType.getLogStartedAsDebug(), activityComplexType.getLogFinishedAsDebug(), activityFileLocations, startedFromParallel,
                parentFile, activityEnabling, activityComplexType.getDescription());
        Activity fallbackActivity = createActivityOrSequenceChoice(fallbackActivityConfig.getActivityComplexTypeChoice(), false, false,
                ensembleSelection,
                levelProperties, parentWorkflowIds,
                activityComplexType.getLogStartedAsDebug(), activityComplexType.getLogFinishedAsDebug(), activityFileLocations, startedFromParallel,
                parentFile, activityEnabling, activityComplexType.getDescription());
        return new ActivityWithFallback(activity, fallbackActivity, runIndependent);
    }

    /**
     * Returns null when no id is configured. A known id gives the region's set, and an unknown id
     * gives Location.NONE when skipping is allowed and an error thrown via the file otherwise. For
     * example, id "X" that is missing with skip false throws.
     */
    private Locations getLoopLocationSet(
            final String loopLocationSetId,
            final boolean skipNonExistingLoopLocationSet,
            final ConfigFile parentFile) throws Exception {
        if (loopLocationSetId == null) return null;

        LocationSet sli = regionConfig.getLocationSets().get(loopLocationSetId);
        if (sli != null) return sli;
        if (skipNonExistingLoopLocationSet) return Location.NONE;
        throw parentFile.error("Loop location set id %s does not exist%n%s", loopLocationSetId, parentFile);
    }

    private Activity createActivityOrSequenceChoice(
            final ActivityComplexTypeChoice activityTypeChoice,
            final boolean runIndependent,
            final boolean downloadMissingDataFromArchive,
            final EnsembleSelection ensembleSelection,
            final Properties levelProperties,
            final LinkedHashSet<String> parentWorkflowIds,
            final boolean logStartedAsDebug,
            final boolean logFinishedAsDebug,
            final Locations loopLocationSet,
            final boolean startedFromParallel,
            final ConfigFile parentFile,
            final WorkflowPluginActivityEnabling activityEnabling,
            final String description) {

        // Three mutually exclusive kinds are handled in order: a module instance, a predefined
        // activity and a reference to another workflow file.
        ActivityComplexTypeChoiceSequence moduleConfig = activityTypeChoice.getActivityComplexTypeChoiceSequence();
        if (moduleConfig != null)
            return createModuleInstanceActivity(moduleConfig, runIndependent, downloadMissingDataFromArchive, ensembleSelection,
                    levelProperties, logStartedAsDebug, logFinishedAsDebug,
                    loopLocationSet, activityEnabling, description);

        // The three listed predefined names are no longer run; they produce a logged request to
        // remove them and a null result, which makes the parent invalid.
        if (activityTypeChoice.getPredefinedActivity() != null) {
            if (Set.of("compact cache files", "validate cache files", "repair and defrag local data store")
                    .contains(activityTypeChoice.getPredefinedActivity().toString())) {
                //workflow files could reference these predefined
                log.error("Please remove the predefined activity "
                        + activityTypeChoice.getPredefinedActivity()
                        + " from your configuration\nSince 2018.01 a local datastore is no longer supported and the index files are "
                        + "shared by all FSS and OC. The shared index files are automatically compacted and validated");
                return null;
            }
            // Any other predefined value must map to a plugin class. A miss is treated as a schema
            // inconsistency and thrown as an unchecked exception that none of the builders here
            // catch.
            Class moduleClass =
                    WorkflowPluginRepository.get(activityTypeChoice.getPredefinedActivity().toString());
            if (moduleClass == null) {
                throw new RuntimeException("Program Error. Inconsistent workflow.xsd. " +
                        "Unknown enum element for predefineActivity " + activityTypeChoice.getPredefinedActivity());
            }
            // Predefined plugins run without a module instance or config file, with flag source 0
            // and no flag source column. They still take the current partition and a leaf number.
            return new WorkflowPluginActivity(moduleClass, ModuleInstanceDescriptor.NONE, ConfigFile.NONE, levelProperties,
                    ensembleSelection, runIndependent, downloadMissingDataFromArchive, logStartedAsDebug, logFinishedAsDebug,
                    loopLocationSet,
                    (byte) 0,
                    FlagSourceColumn.NONE,
                    currentPartitions.get(), parentFile, activityEnabling, description, nextLeafIndex++);
        }

        // Every failure while building the referenced workflow, including a missing file or
        // recursion, is logged and becomes null instead of propagating.
        try {
            Workflow workflow = createWorkflow(activityTypeChoice.getWorkflowId(), runIndependent, downloadMissingDataFromArchive,
                    ensembleSelection, loopLocationSet,
                    levelProperties, parentWorkflowIds, startedFromParallel, activityEnabling, description, parentFile);
            // A referenced workflow with no activities left is reported as SKIP, so the caller
            // omits it without marking anything invalid.
            return workflow.getActivities().isEmpty() ? Activity.SKIP : workflow;
        } catch (Exception e) {
            log.error(e);
            return null;
        }
    }

    private Activity createModuleInstanceActivity(
            final ActivityComplexTypeChoiceSequence moduleConfig,
            final boolean runIndependent,
            final boolean downloadMissingDataFromArchive,
            final EnsembleSelection ensembleSelection,
            Properties levelProperties,
            final boolean logStartedAsDebug,
            final boolean logFinishedAsDebug,
            final Locations loopLocationSet,
            final WorkflowPluginActivityEnabling activityEnabling,
            final String description
    ) {
        // The same module instance may appear several times in a tree; repeats are only reported
        // at debug level.
        String moduleInstanceId = moduleConfig.getModuleInstanceId();
        if (moduleInstanceIds.containsKey(moduleInstanceId))
            log.debug("TaskRun.Debug: ModuleInstance %s called more than once.\n", moduleInstanceId);

        // Each rejection below logs and returns null, leaving the caller to mark the workflow
        // invalid, and none of them records the id or consumes a leaf number.
        ModuleInstanceDescriptor moduleInstance = regionConfig.getModuleInstanceDescriptors().get(moduleInstanceId);
        if (moduleInstance == null) {
            log.error("Module instance " + moduleInstanceId + " not found.");
            return null;
        }

        // Only a real ensemble contributes an id; ONLY_MAIN and NONE both give null, so the plain
        // id is used.
        String ensembleId = ensembleSelection == EnsembleSelection.ONLY_MAIN || ensembleSelection == EnsembleSelection.NONE ? null : ensembleSelection.getEnsembleId();
        // The id (or prefixed group id) is combined with the ensemble id and then decorated with
        // the current partition and partition count of the partitioned run.
        String moduleInstanceEnsembleId = ModuleInstanceIdDecorationUtils.createId(moduleInstance.getIdOrPrefixedGroupId(), ensembleId);
        String decoratedId = ModuleInstanceIdDecorationUtils.decorate(moduleInstanceEnsembleId, FssPartitionedRun.getPartition(),
                FssPartitionedRun.getPartitionCount());
        // The limit applies to the fully decorated id as measured by TextUtils.getUtfLen, which
        // the message calls bytes. A length of 64 passes, 65 is rejected.
        if (TextUtils.getUtfLen(decoratedId) > 64) {
            log.error("Concatenated module instance id and ensemble id \"" + decoratedId + "\" exceeds " +
                    "maximum length of 64 bytes ");
            return null;
        }

        // null means a named config file is missing and rejects the activity; ConfigFile.NONE
        // means none was named and none is registered, and building continues.
        ConfigFile moduleConfigFile = getConfigFile(moduleInstance, moduleConfig.getModuleConfigFileName());
        if (moduleConfigFile == null) return null;

        // The plugin class is resolved from the descriptor or from the config file's schema name.
        Class moduleClass = getWorkflowPluginClass(moduleInstance, moduleConfigFile);
        if (moduleClass == null) return null;

        // An ensemble loop and a location loop on the same module activity are mutually exclusive.
        if (ensembleSelection.isRunInLoop() && loopLocationSet != null) {
            log.error("Config.Error: Run in ensemble loop not allowed in combination with loop location set");
            return null;
        }

        // A user-defined MODULE_INSTANCE_ID is reported but kept as is. Otherwise the id is added
        // ahead of the inherited entries, and the virtual file name gets "/" plus the id, so
        // errors name the module instance.
        if (levelProperties.indexOf("MODULE_INSTANCE_ID") != -1) {
            log.error("Config.Error. Do not specify a property for MODULE_INSTANCE_ID this property is added automatically\n" + moduleConfigFile);
        } else {
            levelProperties = new Properties.Builder()
                    .addString("MODULE_INSTANCE_ID", moduleInstance.getId())
                    .addAll(levelProperties)
                    .setVirtualFileName(levelProperties.getVirtualFileName() + "/" + moduleInstanceId)
                    .build();
        }
        // An unknown flag source id resolves to 0 and an unknown column id to
        // FlagSourceColumn.NONE; both are logged but do not reject the activity.
        byte defaultFlagSource = getDefaultFlagSource(this.regionConfig.getCustomFlagSources(),
                moduleConfig.getDefaultFlagSource());
        FlagSourceColumn flagSourceColumn = getFlagSourceColumn(this.regionConfig,
                moduleConfig.getFlagSourceColumnId());
        // Recorded only after every check has passed, so rejected instances never appear in
        // getModuleInstanceDescriptors or trigger the repeat message.
        moduleInstanceIds.put(moduleInstanceId, ensembleSelection);

        // The module config file also serves as the file for this activity's messages, in place of
        // the workflow file that referenced it.
        return new WorkflowPluginActivity(moduleClass, moduleInstance, moduleConfigFile, levelProperties, ensembleSelection,
                runIndependent, downloadMissingDataFromArchive, logStartedAsDebug, logFinishedAsDebug, loopLocationSet,
                defaultFlagSource, flagSourceColumn, currentPartitions.get(), moduleConfigFile, activityEnabling,
                description, nextLeafIndex++);
    }

    /**
     * 0 means no flag source. A configured id that resolves to 0 is treated as unknown, logged,
     * and also yields 0.
     */
    private static byte getDefaultFlagSource(CustomFlagSources customFlagSources, String defaultFlagSourceId) {
        if (defaultFlagSourceId == null) return 0;
        byte flagSource = FlagSourceUtils.toFlagSourceByte(customFlagSources, defaultFlagSourceId);
        if (flagSource != 0) return flagSource;
        log.error("Config.Error: Unknown default flag source id " + defaultFlagSourceId + " in workflow");
        return 0;
    }

    /**
     * Missing or unknown ids both give FlagSourceColumn.NONE; only the unknown case is logged.
     */
    private static FlagSourceColumn getFlagSourceColumn(RegionConfig regionConfig, String flagSourceColumnId) {
        if (flagSourceColumnId == null) return FlagSourceColumn.NONE;
        FlagSourceColumn flagSourceColumn = regionConfig.getFlagSourceColumns().get(flagSourceColumnId);
        if (flagSourceColumn != null) return flagSourceColumn;
        log.error("Config.Error: Unknown flag source column " + flagSourceColumnId + " in workflow");
        return FlagSourceColumn.NONE;
    }

    /**
     * Without a name, the file registered for the instance is used, or ConfigFile.NONE when none
     * exists. With a name, only that file is accepted, and a miss returns null to reject the
     * activity.
     */
    private ConfigFile getConfigFile(
            final ModuleInstanceDescriptor moduleInstance,
            final String moduleConfigFileName) {
        if (moduleConfigFileName == null)
            return ObjectUtils.defaultIfNull(moduleConfigFiles.get(moduleInstance), ConfigFile.NONE);
        ConfigFile moduleConfigFile = moduleConfigFiles.get(moduleConfigFileName);
        if (moduleConfigFile != null) return moduleConfigFile;
        log.error("Module config file " + moduleConfigFileName + " defined for " + moduleInstance.getId() + " not found");
        return null;
    }

    /**
     * Lookup module corresponding with config files for schema name
     */
    private static Class getWorkflowPluginClass(final ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                final ConfigFile moduleConfigFile) {
        // Instances without a module descriptor are resolved through the schema name of their
        // config file, so they require one. Instances with a descriptor load the class named
        // there.
        if (moduleInstanceDescriptor.getModuleDescriptor() == ModuleDescriptor.NONE) {
            if (moduleConfigFile == ConfigFile.NONE) {
                log.error("No config file available for  " + moduleInstanceDescriptor.getId());
                return null;
            }
            String schemaName;
            try {
                // Reading the schema name can fail, for example on an unreadable file; the error
                // and the file are logged and the activity is rejected.
                schemaName = moduleConfigFile.getSchemaName();
            } catch (Exception e) {
                log.error("%s\n%s", e, moduleConfigFile);
                return null;
            }
            Class moduleClass = WorkflowPluginRepository.get(schemaName);
            if (moduleClass != null) return moduleClass;
            log.error("Unknown module schema name " + schemaName + "\n" + moduleConfigFile);
            return null;
        } else {
            ModuleDescriptor moduleDescriptor = moduleInstanceDescriptor.getModuleDescriptor();
            String name = moduleDescriptor.getClassName();
            try {
                // The class is loaded by name, which also initializes it before any check below
                // runs.
                Class moduleClass = Class.forName(name);
                // A class that declares an XSD needs a config file; without one the activity is
                // rejected before the type check.
                if (moduleConfigFile == ConfigFile.NONE && WorkflowPluginRepository.hasXsd(moduleClass)) {
                    log.error("Config.Error: No config available for  " + moduleInstanceDescriptor.getId());
                    return null;
                }
                // Only WorkflowPlugin implementations are accepted; any other loadable class is
                // logged and rejected.
                if (WorkflowPlugin.class.isAssignableFrom(moduleClass)) return moduleClass;

                log.error("Class " + name + " is not an instance of WorkflowPlugin" + moduleDescriptor.getId() + ")");
                return null;
            } catch (ClassNotFoundException e) {
                // The listed class names get a specific message asking for the module to be
                // removed; any other unknown class gets a generic not-found message with the
                // exception.
                if (Set.of("nl.ixvodex.fews.system.plugin.amalgamate.AmalgamateModule",
                        "nl.ixvodex.fews.system.plugin.purge.MarkedRecordManager",
                        "nl.ixvodex.fews.system.plugin.rollingbarrel.RollingBarrelModule",
                        "nl.ixvodex.fews.system.plugin.repair.RepairAndDefragLocalDataStore",
                        "nl.ixvodex.fews.system.plugin.compact.CompactCacheFiles").contains(name)) {
                    //configuration could references these obsolete classes
                    log.error("Config.Error: Remove module %s for %s because it is obsolete%n%s",
                            moduleDescriptor, moduleInstanceDescriptor, moduleConfigFile);
                } else {
                    log.error("Could not find class %s while instantiating module %s%n%s",
                            name, moduleDescriptor.getId(), e);
                }
                return null;
            } catch (Exception e) {
                // Any other exception during lookup is logged and rejects the activity like the
                // other failures.
                log.error(e);
                return null;
            }
        }
    }

    /**
     * @return null if unknown workflowId or when partition sequence cannot be generated
     */
    public static String getEncodedPartitionSequence(RegionConfig regionConfig, ActiveConfigFiles activeConfigFiles,
                                                     String workflowId, Properties templateProperties) {
        // An unknown workflow id returns null before a factory is built.
        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflowId);
        if (workflowDescriptor == null) return null;
        // Uses an empty run selection and the active file sets, then builds the whole tree just to
        // read its encoded partition sequence.
        WorkflowFactory workflowFactory = new WorkflowFactory(workflowDescriptor, regionConfig, EnsembleSelection.NONE,
                null, templateProperties, Properties.NONE,
                activeConfigFiles.getActiveWorkflowFiles(), activeConfigFiles.getActiveModuleConfigFiles(),
                TaskProperties.NONE);

        try {
            Workflow workflow = workflowFactory.create();
            String encodedPartitionSequence = workflow.getEncodedPartitionSequence();
            return encodedPartitionSequence;
        } catch (Exception e) {
            // errors are only logged for visible workflows
            if (!workflowDescriptor.isVisible()) return null;
            log.error(e.getMessage());
            return null;
        }
    }

    private WorkflowPluginActivityEnabling getActivityEnabling(
            final EnabledComplexType enabledConfig) {
        // No enabled element means inherit from the parent. Each check below logs a specific error
        // and also returns NONE, so a broken configuration behaves like an absent one.
        if (enabledConfig == null) return WorkflowPluginActivityEnabling.NONE;
        Location location = regionConfig.getLocations().get(enabledConfig.getLocationId());
        if (location == null) {
            log.error("Location id  " + enabledConfig.getLocationId() + " does not exist");
            return WorkflowPluginActivityEnabling.NONE;
        }
        AttributeDef attribute = regionConfig.getAttributeDefs().get(enabledConfig.getAttributeId());
        if (attribute == null) {
            log.error("Attribute id  " + enabledConfig.getAttributeId() + " does not exist");
            return WorkflowPluginActivityEnabling.NONE;
        }
        if (attribute.getType() != AttributeDef.Type.BOOLEAN) {
            log.error("Attribute id  " + enabledConfig.getAttributeId() + " should be a boolean attribute");
            return WorkflowPluginActivityEnabling.NONE;
        }
        // The location must carry the boolean attribute; its attributes are queried with
        // Long.MIN_VALUE as the time argument.
        if (!location.getAttributes(Long.MIN_VALUE).isAvailable(attribute)) {
            log.error("Location " + location.getId() + " does not have attribute " + attribute.getId());
            return WorkflowPluginActivityEnabling.NONE;
        }
        // Only a location and attribute that pass every check produce a real enabling.
        return new WorkflowPluginActivityEnabling(location, attribute);
    }
}
