/*
 * Builds an executable Workflow tree from workflow XML configuration. create() unmarshals the root
 * workflow file and recursively turns each element into activities: module instance runs,
 * predefined plugin activities, nested subworkflow files, sequences, parallels, fallbacks, and
 * completed or delete-temporary markers. Properties, ensemble selection, loop location set and
 * enabling condition pass down from each element to its children, and a child's own settings
 * override the inherited ones. The chain of workflow files being expanded is carried down so that
 * recursive inclusion is rejected. The leaf counter, the partition tracker and the map of used
 * module instances are never reset, so every build on the same factory continues the numbering and
 * adds to the map. Elements that fail to build are logged and mark their parent workflow invalid;
 * they are then dropped, or kept as placeholders in the non-executable mode.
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
import nl.ixvodex.fews.system.data.config.region.WorkflowFile;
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

public final class WorkflowFactory {
    private static final Logger log = LogManager.getLogger();

    /**
     * Descriptor whose file create() expands. It is handed to every unmarshal call, and its id
     * appears in the recursion and run-in-loop error messages.
     */
    private final WorkflowDescriptor workflowDescriptor;
    private final RegionConfig regionConfig;
    /**
     * Ensemble selection and loop location set for the root workflow, and for subworkflows built
     * through createSubWorkflow; an activity's own ensemble or loop settings replace them below
     * that activity.
     */
    private final EnsembleSelection rootEnsembleSelection;
    private final LocationSet rootLoopLocationSet;
    /**
     * Base of the root workflow's property chain; whatIfScenarioProperties are only forwarded to
     * the unmarshalling of each workflow file.
     */
    private final Properties templateProperties;
    private final Properties whatIfScenarioProperties;
    /**
     * Lookups that resolve subworkflow ids to workflow files, and module instances to their config
     * files, either by descriptor or by explicit file name.
     */
    private final ConfigFileSelection<WorkflowFile> workflowFiles;
    private final ConfigFileSelection<ModuleInstanceDescriptor> moduleConfigFiles;

    /**
     * Module instance selections taken from the task; the constructors ensure that at most one of
     * the two is ever non-null.
     */
    private final Set<String> moduleInstanceIdsIncludedInRun;
    private final IntSet moduleInstanceIndicesIncludedInRun;
    /**
     * Partition state handed to each leaf activity. Parallel blocks change its forecasting shell
     * count and invalidate it, and completed markers invalidate it through their own path, so the
     * value a leaf receives depends on which of these calls came before it in document order.
     */
    private final CurrentPartitions currentPartitions = new CurrentPartitions();
    /**
     * Every module instance id that produced an activity, mapped to the ensemble selection of its
     * latest occurrence. A repeated id is logged at debug level and overwrites the earlier entry.
     */
    private final Map<String, EnsembleSelection> moduleInstanceIds = new HashMap<>();
    /**
     * Index for the next leaf activity. It is incremented once per completed, delete-temporary,
     * predefined plugin and module instance activity that is actually built, so indices follow
     * document order and failed module instances consume none.
     */
    private int nextLeafIndex = 0;

    /**
     * When true, elements that fail to build are replaced by NonExecutableActivity placeholders
     * instead of being dropped; only createWorkflowForWFN sets it.
     */
    private boolean includeNonExecutableActivities = false;

    /**
     * Takes both module instance selections from the task properties. If both an id set and an
     * index set are present, the conflict is logged, only the id set is kept and the index set
     * becomes null.
     */
    public WorkflowFactory(WorkflowDescriptor workflowDescriptor,
                           RegionConfig regionConfig,
                           EnsembleSelection rootEnsembleSelection,
                           LocationSet rootLoopLocationSet,
                           Properties templateProperties,
                           Properties whatIfScenarioProperties,
                           ConfigFileSelection<WorkflowFile> workflowFiles,
                           ConfigFileSelection<ModuleInstanceDescriptor> moduleConfigFiles,
                           TaskProperties taskProperties) {
        this.workflowDescriptor = workflowDescriptor;
        this.regionConfig = regionConfig;
        this.rootEnsembleSelection = rootEnsembleSelection;
        this.rootLoopLocationSet = rootLoopLocationSet;
        this.templateProperties = templateProperties;
        this.whatIfScenarioProperties = whatIfScenarioProperties;
        this.workflowFiles = workflowFiles;
        this.moduleConfigFiles = moduleConfigFiles;
        if (taskProperties.getModuleInstanceIdsIncludedInRun() != null && taskProperties.getWorkflowModuleInstanceIndicesIncludedInRun() != null) {
            log.error("Both moduleInstanceIdsIncludedInRun and moduleInstanceIndicesIncludedInRun contains selection. This is illegal, moduleInstanceIdsIncludedInRun will be used");
            moduleInstanceIdsIncludedInRun = taskProperties.getModuleInstanceIdsIncludedInRun();
            moduleInstanceIndicesIncludedInRun = null;
        } else {
            this.moduleInstanceIdsIncludedInRun = taskProperties.getModuleInstanceIdsIncludedInRun();
            this.moduleInstanceIndicesIncludedInRun = taskProperties.getWorkflowModuleInstanceIndicesIncludedInRun();
        }
    }

    /**
     * Variant for callers that select module instances only by id; the index selection is always
     * null here.
     */
    public WorkflowFactory(WorkflowDescriptor workflowDescriptor,
                           RegionConfig regionConfig, EnsembleSelection rootEnsembleSelection,
                           LocationSet rootLoopLocationSet,
                           Properties templateProperties,
                           Properties whatIfScenarioProperties, ConfigFileSelection<WorkflowFile> workflowFiles,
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
     * Builds a root workflow without ensemble selection or loop location set and returns
     * create()'s result, so it throws when the descriptor has no workflow file.
     */
    public static Workflow createWorkflow(WorkflowDescriptor descriptor,
                                          Properties templateProperties,
                                          RegionConfig regionConfig,
                                          ConfigFileSelection<WorkflowFile> workflowFiles,
                                          ConfigFileSelection<ModuleInstanceDescriptor> moduleConfigFiles,
                                          Set<String> moduleInstanceIdsIncludedInRun,
                                          Properties whatIfScenarioProperties) throws Exception {

        return new WorkflowFactory(descriptor, regionConfig, EnsembleSelection.NONE, null,
                templateProperties,
                whatIfScenarioProperties, workflowFiles, moduleConfigFiles, moduleInstanceIdsIncludedInRun).create();
    }

    /**
     * Like createWorkflow, but TASK_RUN_ID is added to the template properties and failing
     * elements are kept as placeholders, so the whole configured structure stays present even
     * where parts cannot run.
     */
    public static Workflow createWorkflowForWFN(RegionConfig regionConfig,
                                                ConfigFileSelection<WorkflowFile> workflowFiles,
                                                ConfigFileSelection<ModuleInstanceDescriptor> moduleConfigFiles,
                                                Properties templateProperties,
                                                WorkflowDescriptor workflowDescriptor,
                                                Set<String> moduleInstanceIdsIncludedInRun,
                                                Properties whatIfScenarioProperties) throws Exception {

        Properties tempatePropertiesPlusTaskRunId = addWFNPredefinedTemplateProperties(templateProperties);
        WorkflowFactory workflowFactory = new WorkflowFactory(workflowDescriptor, regionConfig, EnsembleSelection.NONE, null,
                tempatePropertiesPlusTaskRunId,
                whatIfScenarioProperties, workflowFiles, moduleConfigFiles, moduleInstanceIdsIncludedInRun);
        // Set before create() so that every level of the recursive build keeps placeholders.
        workflowFactory.includeNonExecutableActivities = true;
        return workflowFactory.create();
    }

    /**
     * Builds a new property set holding all given properties plus TASK_RUN_ID with the fixed value
     * "unknown".
     */
    private static Properties addWFNPredefinedTemplateProperties(Properties templateProperties) {
        Properties.Builder builder = new Properties.Builder();
        builder.addAll(templateProperties);
        builder.addString("TASK_RUN_ID", "unknown");
        return builder.build();
    }

    /**
     * Entry point with reordered arguments. It throws NullPointerException for a null region
     * config before any work is done, then delegates to the descriptor-first overload.
     */
    public static Workflow createWorkflow(RegionConfig regionConfig,
                                          ConfigFileSelection<WorkflowFile> workflowFiles,
                                          ConfigFileSelection<ModuleInstanceDescriptor> moduleConfigFiles,
                                          Properties templateProperties,
                                          WorkflowDescriptor workflowDescriptor,
                                          Set<String> moduleInstanceIdsIncludedInRun,
                                          Properties whatIfScenarioProperties) throws Exception {
        if (regionConfig == null)
            throw new NullPointerException("argument dataStore");
        return createWorkflow(workflowDescriptor, templateProperties,
                regionConfig,
                workflowFiles,
                moduleConfigFiles,
                moduleInstanceIdsIncludedInRun,
                whatIfScenarioProperties);
    }

    /**
     * Builds the workflow of a running task from the task's own active config files and module
     * instance id selection. It calls the private builder directly, with empty template
     * properties, no ensemble and no loop set. Unlike create() it makes no explicit check for a
     * missing workflow file; only the builder's assertions cover that, and only when assertions
     * are enabled.
     */
    public static Workflow createWorkflow(TaskRunTime time) throws Exception {
        ActiveConfigFiles activeConfigFiles = time.getActiveConfigFiles();
        TaskProperties taskProperties = time.getTaskProperties();
        WorkflowFactory workflowFactory = new WorkflowFactory(time.getWorkflowDescriptor(),
                time.getRegionConfig(),
                EnsembleSelection.NONE,
                null,
                Properties.NONE,
                Properties.NONE,
                activeConfigFiles.getActiveWorkflowFiles(),
                activeConfigFiles.getActiveModuleConfigFiles(),
                taskProperties.getModuleInstanceIdsIncludedInRun()
        );
        return workflowFactory.createWorkflow(time.getWorkflowDescriptor().getWorkflowFile(),
                /* runIndependent = */ false, /* downloadMissingDataFromArchive = */ false,
                EnsembleSelection.NONE, null, Properties.NONE, new LinkedHashSet<ConfigFile>(), false,
                WorkflowPluginActivityEnabling.NONE, null);
    }

    /**
     * Resolves every module instance id recorded during building into its descriptor from the
     * region config. Call it after create(), because the map is empty before any build. The order
     * follows the HashMap key set and is undefined.
     */
    public ModuleInstanceDescriptor[] getModuleInstanceDescriptors() throws Exception {
        final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
        return ModuleInstanceDescriptor.clasz.newArrayFromMapped(moduleInstanceIds.keySet(), regionModuleInstanceDescriptors::get);
    }

    /**
     * Entry point for the root workflow. A descriptor whose workflow file is ConfigFile.NONE is
     * rejected with a config error. Otherwise the file is expanded with an empty recursion path
     * and no default enabling condition.
     */
    public Workflow create() throws Exception {
        if (workflowDescriptor.getWorkflowFile() == ConfigFile.NONE)
            throw new Exception(String.format("Config.Error: Workflow xml config file id %s does not exist.%n%s",
                    workflowDescriptor, workflowDescriptor.getDescriptorsConfigFile()));

        Workflow result = createWorkflow(workflowDescriptor.getWorkflowFile(),
                /* runIndependent = */ false, /* downloadMissingDataFromArchive = */ false,
                rootEnsembleSelection, rootLoopLocationSet,
                templateProperties, new LinkedHashSet<ConfigFile>(), false,
                WorkflowPluginActivityEnabling.NONE, null);
        return result;
    }

    /**
     * Builds another workflow file with this factory's root ensemble, loop set and template
     * properties. Leaf numbering and the module instance map continue from any earlier build on
     * the same factory.
     */
    public Workflow createSubWorkflow(ConfigFile workflowFile, boolean startedFromParallel) throws Exception {
        Workflow workflow = createWorkflow(workflowFile,
                /* runIndependent = */ false, /* downloadMissingDataFromArchive = */ false,
                rootEnsembleSelection, rootLoopLocationSet, templateProperties,
                new LinkedHashSet<ConfigFile>(), startedFromParallel,
                WorkflowPluginActivityEnabling.NONE, null);
        return workflow;
    }

    /**
     * Unmarshals one workflow file and turns each top-level choice into an activity, in document
     * order. includingRootElements is the chain of files currently being expanded, and each child
     * receives its own copy, so the same subworkflow may appear in siblings but never inside
     * itself. A top-level activity that fails is logged and dropped or replaced by a placeholder,
     * and the workflow is marked invalid. An invalid nested Workflow also makes this one invalid.
     */
    private Workflow createWorkflow(ConfigFile workflowFile,
                                    boolean runIndependent,
                                    boolean downloadMissingDataFromArchive,
                                    EnsembleSelection ensembleSelection,
                                    Locations loopLocationSet,
                                    Properties templateProperties,
                                    LinkedHashSet<ConfigFile> includingRootElements,
                                    boolean startedFromParallel,
                                    WorkflowPluginActivityEnabling defaultEnabledAttribute,
                                    final String description) throws Exception {
        assert workflowFile != null;
        assert !workflowFile.isNone();
        // Recursion check: if the path holds A then B and workflowFile is A again, the task aborts
        // with the path joined by '>' as A>B>A.
        if (includingRootElements.contains(workflowFile))
            throw new ValidationException("Task " + workflowDescriptor.getId() +
                    " aborted because it is defined recursively: " + TextUtils.join(includingRootElements, '>', '\0') + '>' + workflowFile);
        // The file is added after the check and before unmarshalling, so every subworkflow reached
        // from this file finds it in its path.
        includingRootElements.add(workflowFile);
        // Unmarshalling receives the descriptor, the region config and both property sets; its
        // exceptions propagate to the caller.
        WorkflowComplexType workflowComplexType = (WorkflowComplexType)
                workflowFile.unmarshal(WorkflowComplexType.class, workflowDescriptor, regionConfig, templateProperties,
                        whatIfScenarioProperties);
        final Properties properties;
        // With a properties block, the workflow's own properties are derived from the inherited
        // template properties. Without one, the template properties are copied under the workflow
        // file's name as virtual file name, which module instance activities later extend with '/'
        // and their id.
        if (workflowComplexType.getProperties() != null) {
            properties = CastorUtils.createPropertiesFromCastor(workflowComplexType.getProperties(), templateProperties, workflowFile);
        } else {
            properties = new Properties.Builder().setVirtualFileName(workflowFile.getName()).addAll(templateProperties).build();
        }
        // runIndependent, downloadMissingDataFromArchive and description come from the referring
        // activity when this is a subworkflow, and are false, false and null for the root.
        Workflow workflow = new Workflow(workflowDescriptor, workflowFile, runIndependent,
                ensembleSelection, downloadMissingDataFromArchive, description);
        for (int i = 0, workflowComplexTypeChoiceCount = workflowComplexType.getWorkflowComplexTypeChoiceCount(); i < workflowComplexTypeChoiceCount; i++) {
            WorkflowComplexTypeChoiceItem item = workflowComplexType.getWorkflowComplexTypeChoice(i).getWorkflowComplexTypeChoiceItem();
            Activity activity;
            if (item.getActivity() != null) {
                // Only ValidationException, such as the run-in-loop-from-parallel check, turns
                // into a failed activity here; other exceptions abort the whole build.
                try {
                    activity = createActivityWithFallback(item.getActivity(),
                            ensembleSelection, loopLocationSet,
                            properties, new LinkedHashSet<>(includingRootElements), startedFromParallel, workflowFile,
                            defaultEnabledAttribute);
                } catch (ValidationException e) {
                    activity = null;
                    log.error(e);
                }
                // null means the activity could not be built and the reason has already been
                // logged.
                if (activity == null) {
                    workflow.setValid(false);
                    if (includeNonExecutableActivities) {
                        activity = new NonExecutableActivity( item.getActivity());
                    } else {
                        continue;
                    }
                }
            } else if (item.getCompleted() != null) {
                // Completed and delete-temporary markers are created directly; errors in their
                // module instance lists propagate as ConfigException.
                activity = createCompletedActivity(item.getCompleted(), workflowFile);
            } else if (item.getDeleteTemporary() != null) {
                activity = createDeleteTemporary(item.getDeleteTemporary(), workflowFile);
            }
            else if (item.getParallel() != null)
                activity = createParallelActivities(item.getParallel(), ensembleSelection, loopLocationSet,
                        properties, new LinkedHashSet<>(includingRootElements), workflow, workflowFile, defaultEnabledAttribute);
            else
                activity = createSequenceActivities(item.getSequence(),
                        ensembleSelection, loopLocationSet, properties, new LinkedHashSet<>(includingRootElements), workflow, false, workflowFile, defaultEnabledAttribute);
            // SKIP stands for a subworkflow without activities and is left out of this workflow.
            if (activity != Activity.SKIP)
                workflow.add(activity);
            // Invalidity of a directly nested subworkflow propagates upward to this workflow.
            if (activity instanceof Workflow && !((Workflow) activity).isValid())
                workflow.setValid(false);
        }
        return workflow;
    }

    /**
     * Builds a parallel block in one of two forms. The form with a forecasting shell count wraps a
     * single activity or sequence. The tracker uses that count while the child is built and is
     * reset to one afterwards. The other form builds each child in turn. With
     * multipleForecastingShells, the tracker is set to one shell and invalidated after each added
     * child. Otherwise children are built as started from a parallel, which forbids ensemble loops
     * in them.
     */
    private Parallel createParallelActivities(final ParallelComplexType parallelComplexType,
                                              final EnsembleSelection ensembleSelection,
                                              final Locations loopLocationSet,
                                              final Properties properties,
                                              final LinkedHashSet<ConfigFile> includingRootElements,
                                              final Workflow activityParent,
                                              final ConfigFile rootConfigFile,
                                              final WorkflowPluginActivityEnabling defaultEnabledAttribute) throws Exception {
        // Parallel-level properties are derived from the inherited ones and apply to every child.
        final Properties parallelProperties = CastorUtils.createPropertiesFromCastor(parallelComplexType.getProperties(),
                properties, rootConfigFile);
        ParallelComplexTypeChoice parallelComplexTypeChoiceChoice = parallelComplexType.getParallelComplexTypeChoice();
        ParallelComplexTypeChoiceSequence parallelComplexTypeChoiceSequence = parallelComplexTypeChoiceChoice.getParallelComplexTypeChoiceSequence();
        ParallelComplexTypeChoiceSequence2 parallelComplexTypeChoiceSequence2 = parallelComplexTypeChoiceChoice.getParallelComplexTypeChoiceSequence2();
        if (parallelComplexTypeChoiceSequence2 != null) {
            currentPartitions.setParallelForecastingShellCount(parallelComplexTypeChoiceSequence2.getForecastingShellCount());
            currentPartitions.invalidate();
            // This child is built with startedFromParallel false, so an ensemble loop is allowed
            // inside it. The path set is passed on as is, because callers already pass a copy.
            Activity activity = createActivityOrSequenceChoice(ensembleSelection, loopLocationSet, parallelProperties,
                    includingRootElements, activityParent, rootConfigFile,
                    parallelComplexTypeChoiceSequence2.getActivityOrSequenceChoice(), false, defaultEnabledAttribute);
            // A failed child marks the parent invalid. With placeholders off, the Parallel is
            // created with an empty activity array.
            if (activity == null) {
                activityParent.setValid(false);
                if (includeNonExecutableActivities)
                    activity = new NonExecutableActivity(parallelComplexTypeChoiceSequence2.getActivityOrSequenceChoice());
            }
            // multipleForecastingShells is always true for this form.
            final Parallel result = new Parallel(activityParent, activity == null ? new Activity[0] : new Activity[]{activity}, /* multipleForecastingShells = */ true, rootConfigFile);
            // Restoring the count and invalidating again keeps the configured shell count from
            // reaching activities built after the block.
            currentPartitions.setParallelForecastingShellCount(1);
            currentPartitions.invalidate();
            return result;
        }
        int activityCount = 0;
        // The array is sized for all children. Failed ones are skipped with continue, so
        // activityCount stays smaller and resizeArray trims the unused tail; for example, three
        // children with the second failing give an array of length 2.
        final Activity[] activities = new Activity[parallelComplexTypeChoiceSequence.getActivityOrSequenceChoiceCount()];
        if (parallelComplexTypeChoiceSequence.getMultipleForecastingShells()) {
            currentPartitions.setParallelForecastingShellCount(1);
            currentPartitions.invalidate();
        }
        for (int i = 0; i < activities.length; i++) {
            // Each child gets its own copy of the recursion path. Because startedFromParallel is
            // passed as !multipleForecastingShells, ensemble loops are rejected only in blocks
            // that run on a single shell.
            Activity activity = createActivityOrSequenceChoice(ensembleSelection, loopLocationSet, parallelProperties,
                    new LinkedHashSet<>(includingRootElements), activityParent, rootConfigFile,
                    parallelComplexTypeChoiceSequence.getActivityOrSequenceChoice(i), !parallelComplexTypeChoiceSequence.getMultipleForecastingShells(), defaultEnabledAttribute);
            if (activity == null) {
                activityParent.setValid(false);
                if (includeNonExecutableActivities) {
                    activity = new NonExecutableActivity( parallelComplexTypeChoiceSequence.getActivityOrSequenceChoice(i));
                } else {
                    continue;
                }
            }
            activities[activityCount++] = activity;

            // Invalidation happens only after a child was added, so the next child receives state
            // read after invalidation; skipped children do not trigger it.
            if (parallelComplexTypeChoiceSequence.getMultipleForecastingShells())
                currentPartitions.invalidate();
        }
        return new Parallel(activityParent, Activity.clasz.resizeArray(activities, activityCount),
                parallelComplexTypeChoiceSequence.getMultipleForecastingShells(), rootConfigFile);
    }

    /**
     * Dispatches an activity-or-sequence choice. A single activity goes through fallback handling;
     * anything else is built as a sequence under the same parent.
     */
    private Activity createActivityOrSequenceChoice(final EnsembleSelection ensembleSelection,
                                                    final Locations loopLocationSet,
                                                    final Properties properties,
                                                    final LinkedHashSet<ConfigFile> includingRootElements,
                                                    final Workflow activityParent, final ConfigFile rootConfigFile,
                                                    final ActivityOrSequenceChoice activityOrSequenceChoice,
                                                    final boolean startedFromParallel,
                                                    WorkflowPluginActivityEnabling defaultEnabledAttribute) throws Exception {
        if (activityOrSequenceChoice.getActivity() != null)
            return createActivityWithFallback(activityOrSequenceChoice.getActivity(), ensembleSelection,
                    loopLocationSet, properties, includingRootElements, startedFromParallel, rootConfigFile, defaultEnabledAttribute);
        else
            return createSequenceActivities(activityOrSequenceChoice.getSequence(), ensembleSelection,
                    loopLocationSet, properties, includingRootElements, activityParent, startedFromParallel, rootConfigFile, defaultEnabledAttribute);
    }

    /**
     * Builds a sequence from its items in order, with sequence-level properties derived from the
     * inherited ones. Failed items mark the parent workflow invalid and are dropped, or kept as
     * placeholders in WFN mode. The array is then trimmed to the number of activities actually
     * built.
     */
    private Sequence createSequenceActivities(
            final SequenceComplexType sequenceComplexType,
            final EnsembleSelection ensembleSelection,
            final Locations loopLocationSet,
            final Properties properties,
            final LinkedHashSet<ConfigFile> includingRootElements,
            final Workflow activityParent,
            final boolean startedFromParallel,
            final ConfigFile rootConfigFile,
            final WorkflowPluginActivityEnabling defaultEnabledAttribute) throws Exception {
        final Properties sequenceProperties = CastorUtils.createPropertiesFromCastor(sequenceComplexType.getProperties(), properties, rootConfigFile);
        int activityCount = 0;
        final Activity[] activities = new Activity[sequenceComplexType.getSequenceComplexTypeChoiceCount()];
        for (int i = 0, sequenceComplexTypeChoiceCount = sequenceComplexType.getSequenceComplexTypeChoiceCount(); i < sequenceComplexTypeChoiceCount; i++) {
            SequenceComplexTypeChoiceItem item = sequenceComplexType.getSequenceComplexTypeChoice(i).getSequenceComplexTypeChoiceItem();
            // Each item gets a copy of the recursion path, so siblings do not see each other's
            // expanded files as ancestors.
            Activity activity = createSequenceChoiceActivity(item, ensembleSelection, loopLocationSet,
                    sequenceProperties, new LinkedHashSet<>(includingRootElements), activityParent, startedFromParallel, rootConfigFile, defaultEnabledAttribute);
            if (activity == null) {
                activityParent.setValid(false);
                if (includeNonExecutableActivities) {
                    activity = new NonExecutableActivity(item);
                } else {
                    continue;
                }
            }
            activities[activityCount++] = activity;
        }
        return new Sequence(activityParent, Activity.clasz.resizeArray(activities, activityCount), rootConfigFile);
    }

    /**
     * Maps one sequence item to an activity; an item that is not an activity, completed or
     * delete-temporary marker is built as a nested parallel.
     */
    private Activity createSequenceChoiceActivity(final SequenceComplexTypeChoiceItem item, final EnsembleSelection ensembleSelection,
                                                  final Locations loopLocationSet,
                                                  final Properties properties,
                                                  final LinkedHashSet<ConfigFile> includingRootElements,
                                                  final Workflow activityParent, final boolean startedFromParallel,
                                                  final ConfigFile rootConfigFile,
                                                  final WorkflowPluginActivityEnabling defaultEnabledAttribute) throws Exception {
        if (item.getActivity() != null)
            return createActivityWithFallback(item.getActivity(), ensembleSelection, loopLocationSet, properties,
                    includingRootElements, startedFromParallel, rootConfigFile, defaultEnabledAttribute);
        else if (item.getCompleted() != null) {
            return createCompletedActivity(item.getCompleted(), rootConfigFile);
        } else if (item.getDeleteTemporary()!= null) {
            return createDeleteTemporary(item.getDeleteTemporary(), rootConfigFile);
        } else
            return createParallelActivities(item.getParallel(), ensembleSelection, loopLocationSet, properties,
                    includingRootElements, activityParent, rootConfigFile, defaultEnabledAttribute);

    }

    /**
     * Resolves the listed module instances, or module instance sets, into descriptors and creates
     * a completed marker that takes the current partition state and the next leaf index.
     */
    private CompletedActivity createCompletedActivity(CompletedComplexType combleted, ConfigFile rootConfigFile) throws ConfigException {
        ModuleInstanceDescriptors moduleInstanceDescriptors = DataStoreCastorUtils.getModuleInstanceDescriptors(
                combleted.getModuleInstanceIdsChoice(), regionConfig.getModuleInstanceDescriptors(),
                regionConfig.getModuleInstanceSets(), rootConfigFile);

        CompletedActivity activity = new CompletedActivity(currentPartitions.get(), nextLeafIndex++, moduleInstanceDescriptors, rootConfigFile);
        // Invalidated after the marker has read its state, so leaves built after this marker
        // receive state obtained after this call.
        currentPartitions.invalidateForCompleteActivity();
        return activity;
    }

    /**
     * Same lookup as createCompletedActivity, but the partition state comes from the
     * delete-temporary accessor and the tracker is not invalidated afterwards.
     */
    private DeleteTemporaryActivity createDeleteTemporary(DeleteTemporaryComplexType deleteTemporary, ConfigFile rootConfigFile) throws ConfigException {
        ModuleInstanceDescriptors moduleInstanceDescriptors = DataStoreCastorUtils.getModuleInstanceDescriptors(
                deleteTemporary.getModuleInstanceIdsChoice(), regionConfig.getModuleInstanceDescriptors(),
                regionConfig.getModuleInstanceSets(), rootConfigFile);

        DeleteTemporaryActivity activity = new DeleteTemporaryActivity(currentPartitions.getForDeleteTemporaryActivity(), nextLeafIndex++, moduleInstanceDescriptors, rootConfigFile);
        return activity;
    }


    /**
     * Resolves the per-activity settings before building the activity. Properties are derived from
     * the inherited ones, and the enabling condition falls back to the inherited default when none
     * is valid. runIndependent and downloadMissingDataFromArchive are true only when present and
     * set. The ensemble selection is the activity's own or the inherited one, plus a loop location
     * set. With a fallback, the main and fallback activity are both built with these settings and
     * with both flags off, and runIndependent is passed only to the wrapper.
     */
    private Activity createActivityWithFallback(
            final ActivityComplexType activityComplexType,
            final EnsembleSelection ensembleSelection,
            final Locations loopLocationSet,
            final Properties properties,
            final LinkedHashSet<ConfigFile> includingRootElements,
            final boolean startedFromParallel,
            final ConfigFile rootConfigFile,
            WorkflowPluginActivityEnabling defaultEnabledAttribute) throws Exception {
        final Properties activityProperties = CastorUtils.createPropertiesFromCastor(activityComplexType.getProperties(),
                properties, rootConfigFile);

        // getActivityEnabling returns NONE both for an absent and for an invalid enabled element,
        // so both cases use the inherited default.
        WorkflowPluginActivityEnabling activityEnabling = getActivityEnabling(activityComplexType.getEnabled());
        if (activityEnabling == WorkflowPluginActivityEnabling.NONE)
            activityEnabling = defaultEnabledAttribute;
        final boolean runIndependent = activityComplexType.hasRunIndependent() && activityComplexType.getRunIndependent();
        final boolean downloadMissingDataFromArchive = activityComplexType.hasDownloadMissingDataFromArchive() &&
                activityComplexType.getDownloadMissingDataFromArchive();
        final EnsembleSelection activityEnsembleSelection = activityComplexType.getEnsemble() == null ? ensembleSelection
                : EnsembleSelection.createFromCastor(activityComplexType.getEnsemble(), rootConfigFile);
        // Thrown as ValidationException, so for a top-level activity the workflow builder logs it
        // and drops the activity instead of aborting.
        if (activityEnsembleSelection.isRunInLoop() && startedFromParallel) {
            throw new ValidationException("Run in loop not allowed when started from parallel activity " + workflowDescriptor.getId());
        }
        final ActivityComplexType fallbackActivity = activityComplexType.getFallbackActivity();
        final ActivityComplexTypeSequence activityComplexTypeSequence = activityComplexType.getActivityComplexTypeSequence();

        // Without the loop element, the inherited loop set is used. With it, the element's id
        // decides: a null id yields null and so clears any inherited loop, and a missing set
        // becomes Location.NONE or raises a config error.
        final Locations activityLoopLocationSet;
        if (activityComplexTypeSequence == null)
            activityLoopLocationSet = loopLocationSet;
        else
            activityLoopLocationSet = getLoopLocationSet(activityComplexTypeSequence.getLoopLocationSetId(),
                    activityComplexTypeSequence.getSkipNonExistingLoopLocationSet(), rootConfigFile);

        if (fallbackActivity == null) {
            return createActivityOrSequenceChoice(activityComplexType.getActivityComplexTypeChoice(), runIndependent,
                    downloadMissingDataFromArchive, activityEnsembleSelection,
                    activityProperties, includingRootElements,
                    activityComplexType.getLogStartedAsDebug(), activityComplexType.getLogFinishedAsDebug(),
                    activityLoopLocationSet, startedFromParallel, rootConfigFile, activityEnabling, activityComplexType.getDescription());
        }
        // The main activity gets a copy of the path while the fallback gets the passed set, so
        // files expanded in the main branch are not counted as ancestors of the fallback.
        final Activity actualActivity = createActivityOrSequenceChoice(activityComplexType.getActivityComplexTypeChoice(),
                false, false,
                activityEnsembleSelection, activityProperties, new LinkedHashSet<>(includingRootElements),
                activityComplexType.getLogStartedAsDebug(), activityComplexType.getLogFinishedAsDebug(), activityLoopLocationSet,
                startedFromParallel, rootConfigFile, activityEnabling, activityComplexType.getDescription());
        // Only the fallback element's activity choice is read; its log, loop, ensemble, enabling
        // and description settings are taken from the main activity.
        final Activity fallbackActivityInstance = createActivityOrSequenceChoice(fallbackActivity.getActivityComplexTypeChoice(), false, false,
                activityEnsembleSelection, activityProperties, includingRootElements,
                activityComplexType.getLogStartedAsDebug(), activityComplexType.getLogFinishedAsDebug(),
                activityLoopLocationSet, startedFromParallel, rootConfigFile, activityEnabling, activityComplexType.getDescription());

        return new ActivityWithFallback(actualActivity, fallbackActivityInstance, runIndependent);
    }

    /**
     * Returns null when no id is given and the region's location set when it exists. A missing set
     * gives Location.NONE when it may be skipped; otherwise the config file's error is thrown.
     */
    private Locations getLoopLocationSet(final String loopLocationSetId, final boolean skipNonExistingLoopLocationSet, final ConfigFile rootConfigFile) throws Exception {
        final LocationSet locationSet;
        if (loopLocationSetId == null)
            return null;
        else {
            locationSet = regionConfig.getLocationSets().get(loopLocationSetId);
            if (locationSet != null)
                return locationSet;
        }
        if (skipNonExistingLoopLocationSet) {
            return Location.NONE;
        }
        throw rootConfigFile.error("Loop location set id %s does not exist%n%s", loopLocationSetId, rootConfigFile);
    }

    /**
     * Builds the content of one activity element: a module instance run, a predefined plugin
     * activity or a subworkflow referenced by id. It returns null on failures it has logged
     * itself, and Activity.SKIP for a subworkflow without activities.
     */
    private Activity createActivityOrSequenceChoice(
            final ActivityComplexTypeChoice activityComplexTypeChoice,
            final boolean runIndependent,
            final boolean downloadMissingDataFromArchive,
            final EnsembleSelection ensembleSelection,
            final Properties properties,
            final LinkedHashSet<ConfigFile> includingRootElements,
            final boolean logStartedAsDebug,
            final boolean logFinishedAsDebug,
            final Locations loopLocationSet,
            final boolean startedFromParallel,
            final ConfigFile rootConfigFile,
            WorkflowPluginActivityEnabling activityEnabling, final String description) {

        final ActivityComplexTypeChoiceSequence activityComplexTypeChoiceSequence = activityComplexTypeChoice.getActivityComplexTypeChoiceSequence();
        if (activityComplexTypeChoiceSequence != null) {
            return createModuleInstanceActivity(activityComplexTypeChoiceSequence, runIndependent, downloadMissingDataFromArchive, ensembleSelection, properties, logStartedAsDebug,
                    logFinishedAsDebug, loopLocationSet, activityEnabling, description);
        } else if (activityComplexTypeChoice.getPredefinedActivity() != null) {
            // These three predefined activities are refused with an error log and yield null,
            // which marks the parent invalid.
            if (Set.of("compact cache files", "validate cache files", "repair and defrag local data store").contains(
                    activityComplexTypeChoice.getPredefinedActivity().toString())) {
                log.error("Please remove the predefined activity " + activityComplexTypeChoice.getPredefinedActivity() +
                        " from your configuration\nSince 2018.01 a local datastore is no longer supported and the index files are shared by all FSS and OC. " +
                        "The shared index files are automatically compacted and validated");
                return null;
            } else {
                // Any other predefined name must map to a plugin class. A missing mapping means
                // the schema and the repository disagree, and it is thrown as a RuntimeException
                // that this class does not catch. Predefined activities get no module instance, no
                // config file and flag source 0.
                Class workflowPluginClass = WorkflowPluginRepository.get(activityComplexTypeChoice.getPredefinedActivity().toString());
                if (workflowPluginClass == null)
                    throw new RuntimeException("Program Error. Inconsistent workflow.xsd. Unknown enum element for predefineActivity " +
                                                       activityComplexTypeChoice.getPredefinedActivity());
                else
                    return new WorkflowPluginActivity(workflowPluginClass,
                            ModuleInstanceDescriptor.NONE, ConfigFile.NONE, properties,
                            ensembleSelection, runIndependent, downloadMissingDataFromArchive,
                            logStartedAsDebug, logFinishedAsDebug,
                            loopLocationSet,  /* default sourceId = */ (byte) 0, FlagSourceColumn.NONE,
                            currentPartitions.get(), rootConfigFile, activityEnabling, description, nextLeafIndex++);
            }
        } else {
            // Subworkflows are resolved only through workflowFiles by id, not through workflow
            // descriptors.
            final String workflowId = activityComplexTypeChoice.getWorkflowId();
            try {

                ConfigFile configFile = ObjectUtils.requireNonNull(workflowFiles.get(workflowId),
                        rootConfigFile.message("Subworkflow file %s does not exist in Config/WorkflowFiles. " +
                                "Workflow descriptors are not used to resolve a subworkflow", workflowId));
                // Expansion continues with this activity's settings and enabling condition as the
                // new defaults; the subworkflow's file is added to the path set passed in.
                final Workflow activity = createWorkflow(configFile, runIndependent, downloadMissingDataFromArchive,
                        ensembleSelection, loopLocationSet,
                        properties, includingRootElements, startedFromParallel, activityEnabling, description);
                if (activity.getActivities().isEmpty())
                    return Activity.SKIP;
                else
                    return activity;
            } catch (Exception e) {
                // Any exception from resolving or building the subworkflow, including a recursion
                // ValidationException, is logged and becomes null instead of aborting the parent.
                log.error(e);
                return null;
            }
        }
    }

    /**
     * Builds a plugin activity for one module instance after several checks, each of which logs
     * and returns null. The checks are: unknown id, decorated id over 64 bytes, named config file
     * not found, no usable plugin class, and an ensemble loop combined with a loop location set.
     * Only a successful build records the id in moduleInstanceIds and consumes a leaf index.
     */
    private Activity createModuleInstanceActivity(
            final ActivityComplexTypeChoiceSequence activityComplexTypeChoiceSequence,
            final boolean runIndependent, final boolean downloadMissingDataFromArchive,
            final EnsembleSelection ensembleSelection,
            final Properties properties,
            final boolean logStartedAsDebug, final boolean logFinishedAsDebug, final Locations loopLocationSet,
            WorkflowPluginActivityEnabling activityEnabling, final String description) {
        final String moduleInstanceId = activityComplexTypeChoiceSequence.getModuleInstanceId();
        if (moduleInstanceIds.containsKey(moduleInstanceId))
            log.debug("TaskRun.Debug: ModuleInstance %s called more than once.\n", moduleInstanceId);

        final ModuleInstanceDescriptor moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().get(moduleInstanceId);
        if (moduleInstanceDescriptor == null) {
            log.error("Module instance " + moduleInstanceId + " not found.");
            return null;
        }

        // ONLY_MAIN and NONE contribute no ensemble id, so the id is not extended with one.
        final String ensembleId = ensembleSelection == EnsembleSelection.ONLY_MAIN || ensembleSelection == EnsembleSelection.NONE ?
                null : ensembleSelection.getEnsembleId();
        final String fullId = ModuleInstanceIdDecorationUtils.createId(moduleInstanceDescriptor.getIdOrPrefixedGroupId(), ensembleId);
        // The id is further decorated with the partition of the current partitioned run. The 64
        // limit applies to the UTF length of the result, as the log message states in bytes.
        final String decoratedId = ModuleInstanceIdDecorationUtils.decorate(fullId, FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
        if (TextUtils.getUtfLen(decoratedId) > 64) {
            log.error("Concatenated module instance id and ensemble id \"" + decoratedId + "\" exceeds maximum length of 64 bytes ");
            return null;
        }

        // Without a file name, the module instance's default file is used, or ConfigFile.NONE when
        // it has none; only an explicitly named file that is not found gives null.
        final ConfigFile configFile = getConfigFile(moduleInstanceDescriptor, activityComplexTypeChoiceSequence.getModuleConfigFileName());
        if (configFile == null)
            return null;

        Class workflowPluginClass = getWorkflowPluginClass(moduleInstanceDescriptor, configFile);
        if (workflowPluginClass == null)
            return null;

        // An ensemble loop together with a loop location set is rejected.
        if (ensembleSelection.isRunInLoop() && loopLocationSet != null) {
            log.error("Config.Error: Run in ensemble loop not allowed in combination with loop location set");
            return null;
        }

        final Properties localProperties;
        // When the configuration already defines MODULE_INSTANCE_ID, an error is logged and the
        // given properties are used unchanged.
        if (properties.indexOf("MODULE_INSTANCE_ID") != -1) {
            log.error("Config.Error. Do not specify a property for MODULE_INSTANCE_ID this property is added automatically\n" + configFile);
            localProperties = properties;
        } else {
            // The id property is placed before the inherited properties, and the virtual file name
            // is extended with '/' and the id; for example, "Main" and "ImportRadar" give
            // "Main/ImportRadar".
            localProperties = new Properties.Builder().addString("MODULE_INSTANCE_ID", moduleInstanceDescriptor.getId()).addAll(properties)
                    .setVirtualFileName(properties.getVirtualFileName() + '/' + moduleInstanceId).build();
        }

        // Unknown flag source ids and columns are logged and fall back to 0 and
        // FlagSourceColumn.NONE instead of failing the activity.
        final byte defaultFlagSource = getDefaultFlagSource(regionConfig.getCustomFlagSources(), activityComplexTypeChoiceSequence.getDefaultFlagSource());
        final FlagSourceColumn flagSourceColumn = getFlagSourceColumn(regionConfig, activityComplexTypeChoiceSequence.getFlagSourceColumnId());

        // Registered only here, after all checks have passed.
        moduleInstanceIds.put(moduleInstanceId, ensembleSelection);

        // The module config file is passed both as the plugin's config file and as the root config
        // file argument.
        return new WorkflowPluginActivity(workflowPluginClass,
                moduleInstanceDescriptor, configFile, localProperties, ensembleSelection,
                runIndependent, downloadMissingDataFromArchive, logStartedAsDebug, logFinishedAsDebug, loopLocationSet,
                defaultFlagSource, flagSourceColumn,
                currentPartitions.get(), configFile, activityEnabling, description, nextLeafIndex++);
    }

    /**
     * Returns 0 when no id is given. A non-zero byte from toFlagSourceByte means the id was found;
     * an unknown id is logged and also gives 0.
     */
    private static byte getDefaultFlagSource(final CustomFlagSources customFlagSources, String defaultFlagSourceId) {
        if (defaultFlagSourceId == null)
            return 0;
        byte result = FlagSourceUtils.toFlagSourceByte(customFlagSources, defaultFlagSourceId);
        if (result != 0)
            return result;

        log.error("Config.Error: Unknown default flag source id " + defaultFlagSourceId + " in workflow");
        return 0;
    }

    /**
     * Returns FlagSourceColumn.NONE both without an id and for an unknown id; only the unknown
     * case is logged.
     */
    private static FlagSourceColumn getFlagSourceColumn(final RegionConfig region, String flagSourceColumnId) {
        if (flagSourceColumnId == null)
            return FlagSourceColumn.NONE;

        final FlagSourceColumn result = region.getFlagSourceColumns().get(flagSourceColumnId);
        if (result != null)
            return result;

        log.error("Config.Error: Unknown flag source column " + flagSourceColumnId + " in workflow");
        return FlagSourceColumn.NONE;
    }

    /**
     * Looks up by module instance descriptor when no name is given, otherwise by file name.
     */
    private ConfigFile getConfigFile(final ModuleInstanceDescriptor moduleInstanceDescriptor, String configFileName) {
        if (configFileName == null)
            return (ConfigFile) ObjectUtils.defaultIfNull(moduleConfigFiles.get(moduleInstanceDescriptor), ConfigFile.NONE);

        final ConfigFile configFile = moduleConfigFiles.get(configFileName);
        if (configFile != null)
            return configFile;

        log.error("Module config file " + configFileName + " defined for " + moduleInstanceDescriptor.getId() + " not found");
        return null;
    }

    /**
     * Finds the plugin class. Without a module descriptor, the class follows from the config
     * file's schema name through the repository, which requires a config file. With one, the class
     * named by the module descriptor is loaded. It is refused when its plugin declares an XSD but
     * there is no config file, or when it does not implement WorkflowPlugin. Every failure is
     * logged and returns null.
     */
    private static Class getWorkflowPluginClass(final ModuleInstanceDescriptor moduleInstanceDescriptor, final ConfigFile configFile) {
        if (moduleInstanceDescriptor.getModuleDescriptor() == ModuleDescriptor.NONE) {
            if (configFile == ConfigFile.NONE) {
                log.error("No config file available for  " + moduleInstanceDescriptor.getId());
                return null;
            }
            final String schemaName;
            try {
                // Reading the schema name can fail; the failure is logged together with the file
                // and ends in null.
                schemaName = configFile.getSchemaName();
            } catch (Exception e) {
                log.error("%s\n%s", e, configFile);
                return null;
            }
            final Class workflowPluginClass = WorkflowPluginRepository.get(schemaName);
            if (workflowPluginClass != null)
                return workflowPluginClass;
            log.error("Unknown module schema name " + schemaName + "\n" + configFile);
            return null;
        } else {
            final ModuleDescriptor moduleDescriptor = moduleInstanceDescriptor.getModuleDescriptor();
            final String className = moduleDescriptor.getClassName();
            try {
                final Class workflowPluginClass = Class.forName(className);
                // A plugin with an XSD cannot run without a config file; plugins without one are
                // accepted with ConfigFile.NONE.
                if (configFile == ConfigFile.NONE && WorkflowPluginRepository.hasXsd(workflowPluginClass)) {
                    log.error("Config.Error: No config available for  " + moduleInstanceDescriptor.getId());
                    return null;
                }
                if (WorkflowPlugin.class.isAssignableFrom(workflowPluginClass)) {
                    return workflowPluginClass;
                }
                log.error("Class " + className + " is not an instance of WorkflowPlugin" + moduleDescriptor.getId() + ')');
                return null;
            } catch (ClassNotFoundException e) {
                // Known obsolete module classes get a specific removal message instead of the
                // generic class-not-found error.
                if (Set.of(
                                "nl.ixvodex.fews.system.plugin.amalgamate.AmalgamateModule",
                                "nl.ixvodex.fews.system.plugin.purge.MarkedRecordManager",
                                "nl.ixvodex.fews.system.plugin.rollingbarrel.RollingBarrelModule",
                                "nl.ixvodex.fews.system.plugin.repair.RepairAndDefragLocalDataStore",
                                "nl.ixvodex.fews.system.plugin.compact.CompactCacheFiles")
                        .contains(className)) {
                    log.error("Config.Error: Remove module %s for %s because it is obsolete%n%s", moduleDescriptor, moduleInstanceDescriptor, configFile);
                    return null;
                }
                log.error("Could not find class %s while instantiating module %s%n%s", className, moduleDescriptor.getId(), e);
            } catch (Exception e) {
                // Other exceptions are logged and end in the shared null return below.
                log.error(e);
            }
            return null;
        }
    }

    /**
     * Builds the whole workflow for a descriptor id only to read its encoded partition sequence.
     * Returns null when the id is unknown or the build fails.
     */
    public static String getEncodedPartitionSequence(final RegionConfig regionConfig, final ActiveConfigFiles activeConfigFiles,
                                                     final String workflowDescriptorId, final Properties templateProperties) {
        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflowDescriptorId);
        if (workflowDescriptor == null)
            return null;
        WorkflowFactory workflowFactory = new WorkflowFactory(workflowDescriptor, regionConfig, EnsembleSelection.NONE, null,
                templateProperties, Properties.NONE, activeConfigFiles.getActiveWorkflowFiles(),
                activeConfigFiles.getActiveModuleConfigFiles(), TaskProperties.NONE);
        try {
            Workflow workflow = workflowFactory.create();
            return workflow.getEncodedPartitionSequence();
        } catch (Exception e) {
            // Failures are logged only for visible descriptors; invisible ones return null
            // silently.
            if (workflowDescriptor.isVisible()) {
                log.error(e.getMessage());
            }
            return null;
        }
    }

    /**
     * Turns an enabled element into a pair of a location and a boolean attribute. Each check
     * (location exists, attribute exists, attribute is boolean, location has that attribute) logs
     * and returns NONE on failure. The caller treats NONE like an absent element and uses the
     * inherited default.
     */
    private WorkflowPluginActivityEnabling getActivityEnabling(EnabledComplexType enabledComplexType) {
        if (enabledComplexType == null)
            return WorkflowPluginActivityEnabling.NONE;
        final Location location = regionConfig.getLocations().get(enabledComplexType.getLocationId());
        if (location == null) {
            log.error("Location id  " + enabledComplexType.getLocationId() + " does not exist");
            return WorkflowPluginActivityEnabling.NONE;
        }
        final AttributeDef attributeDef = regionConfig.getAttributeDefs().get(enabledComplexType.getAttributeId());
        if (attributeDef == null) {
            log.error("Attribute id  " + enabledComplexType.getAttributeId() + " does not exist");
            return WorkflowPluginActivityEnabling.NONE;
        }
        if (attributeDef.getType() != AttributeDef.Type.BOOLEAN) {
            log.error("Attribute id  " + enabledComplexType.getAttributeId() + " should be a boolean attribute");
            return WorkflowPluginActivityEnabling.NONE;
        }
        // Availability is checked on the attributes the location returns for time Long.MIN_VALUE.
        if (!location.getAttributes(Long.MIN_VALUE).isAvailable(attributeDef)) {
            log.error("Location " + location.getId() + " does not have attribute " + attributeDef.getId());
            return WorkflowPluginActivityEnabling.NONE;
        }
        return new WorkflowPluginActivityEnabling(location, attributeDef);
    }


}
