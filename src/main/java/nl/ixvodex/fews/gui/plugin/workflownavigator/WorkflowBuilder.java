/*
 * Builds an executable Workflow tree from a workflow descriptor by reading its workflow config
 * file and turning each activity into a nested Workflow, a WorkflowPluginActivity for a module
 * instance, or an ActivityWithFallback pair. The public createWorkflow starts a recursive descent:
 * createWorkflow walks activities, createActivityWithFallback settles the runIndependent flag and
 * the ensemble settings, and createActivity dispatches to a module instance or a sub-workflow. Two
 * id sets travel down the recursion. The workflow id set catches a workflow that contains itself,
 * and the module instance id set reports repeated module instances. Most failures are logged and
 * turn into null activities, which mark the enclosing Workflow invalid.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.Enumeration;
import java.util.TreeSet;

import nl.ixvodex.fews.castor.ActivityComplexType;
import nl.ixvodex.fews.castor.ActivityComplexTypeChoice;
import nl.ixvodex.fews.castor.EnsembleComplexType;
import nl.ixvodex.fews.castor.EnsembleComplexTypeChoice;
import nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType;
import nl.ixvodex.fews.castor.WorkflowComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.system.ModuleDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.dispatcher.local.WorkflowPluginActivity;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.workflow.Activity;
import nl.ixvodex.fews.system.workflow.ActivityWithFallback;
import nl.ixvodex.fews.system.workflow.Workflow;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

public class WorkflowBuilder {

    private static final Logger log = Logger.getLogger(WorkflowBuilder.class);

    /**
     * @param dataStore              contains data and is used for communication with stores
     * @param taskRunDescriptor      contains all additional properties needed to execute the specified workflow
     * @param workflowDescriptor     the rootworkflow specifies the tasks that will need to be executed
     * @return Workflow containing a tree structure of the specified workflow
     */
    public static Workflow createWorkflow(final DataStore dataStore,
                                          final TaskRunDescriptor taskRunDescriptor,
                                          final WorkflowDescriptor workflowDescriptor) throws WorkflowException {
        // Only these two arguments are checked here; the descriptor is dereferenced at once by the
        // private overload.
        if (dataStore == null) throw new NullPointerException("argument dataStore");
        if (taskRunDescriptor == null) throw new NullPointerException("argument taskProperties");

        // The module instance id set is one object shared by the whole build. The workflow id set
        // is copied per branch further down, so it only ever holds enclosing workflows.
        final TreeSet<String> moduleInstanceIds = new TreeSet<String>();
        final TreeSet<String> workflowDescriptorIds = new TreeSet<String>();
        // The root runs neither independently nor in a loop and has no ensemble id; -1 for both
        // member indices is the same value a member range without an end gets below.
        return createWorkflow(workflowDescriptor, false, null, -1, -1, false,
                taskRunDescriptor, dataStore, workflowDescriptorIds, moduleInstanceIds);
    }



    private static Workflow createWorkflow(final WorkflowDescriptor descriptor,
                                           final boolean runIndependently,
                                           final String ensembleId,
                                           final int ensembleMemberStartIndex,
                                           final int ensembleMemberEndIndex,
                                           final boolean runInLoop,
                                           final TaskRunDescriptor taskRunDescriptor,
                                           final DataStore dataStore,
                                           final TreeSet<String> workflowDescriptorIds,
                                           final TreeSet<String> moduleInstanceIds) throws WorkflowException {

        final String workflowId = descriptor.getId();
        // At this point the set holds only the ids of the enclosing workflows, so a hit means a
        // cycle such as A calls B calls A. The WorkflowException is caught in createActivity, so
        // only that branch fails.
        if (workflowDescriptorIds.contains(workflowId))
            throw new WorkflowException("Task " + workflowId +
                    " aborted because it is defined recursively: " + workflowDescriptorIds);

        // Adding the id before the children are built is what lets a nested use of this same
        // workflow be detected.
        workflowDescriptorIds.add(workflowId);
        // make a copy in case a workflowId is called twice in the same workflow.
        final TreeSet<String> higherWorkflowDescriptorIds = copyStringSet(workflowDescriptorIds);

        WorkflowComplexType workflowComplexType;
        try {
            ConfigFileSelection<WorkflowDescriptor> workflowFiles =
                    taskRunDescriptor.getActiveConfigFiles().getActiveWorkflowFiles();
            ConfigFile configFile = workflowFiles.get(descriptor);
            // A missing workflow file yields an empty Workflow marked invalid instead of an
            // exception, so the parent still gets a node for it.
            if (configFile == null) {
                log.error("Workflow file " + workflowId + " does not exist");
                Workflow resultWorkflow = new Workflow(descriptor, descriptor.getWorkflowFile(), runIndependently, EnsembleSelection.NONE, false, null);
                resultWorkflow.setValid(false);
                return resultWorkflow;
            }
            workflowComplexType = configFile.unmarshal(WorkflowComplexType.class);
        } catch (DataStoreException e) {
            // Read failures from the store are rethrown as WorkflowException, the one checked
            // exception this builder declares.
            throw new WorkflowException(e.getMessage(), e);
        }


        // workflow children will be added here
        final Workflow resultWorkflow = new Workflow(descriptor, descriptor.getWorkflowFile(), runIndependently, EnsembleSelection.NONE, false, null);

        // add the activityComplexType
        Enumeration e = workflowComplexType.enumerateActivity();
        while (e.hasMoreElements()) {
            final ActivityComplexType activityComplexType = (ActivityComplexType) e.nextElement();

            // just like in a higher node, a workflowId issued in the same node, must only cause problems when used in a lower node.
            final TreeSet<String> lowerWorkflowDescriptorIds = copyStringSet(higherWorkflowDescriptorIds);
            // Each activity gets a fresh copy of the ancestor ids, so two sibling activities may
            // call the same workflow without it counting as recursion.
            Activity activity = createActivityWithFallback(activityComplexType, ensembleId, ensembleMemberStartIndex,
                    ensembleMemberEndIndex, runInLoop,
                    taskRunDescriptor, dataStore, lowerWorkflowDescriptorIds, moduleInstanceIds);
            // A failed activity is left out and the workflow is marked invalid, but the remaining
            // activities are still built.
            if (activity == null) {
                resultWorkflow.setValid(false);
                continue;
            }
            // Merging back lets the caller's set collect every workflow id used below this node;
            // later siblings are unaffected because they copy higherWorkflowDescriptorIds, not
            // this set.
            workflowDescriptorIds.addAll(lowerWorkflowDescriptorIds);
            resultWorkflow.add(activity);
            // Invalidity propagates upward only from direct Workflow children; a Workflow wrapped
            // in an ActivityWithFallback is not inspected here.
            if (activity instanceof Workflow) {
                final Workflow subWorkflow = (Workflow) activity;
                if (!subWorkflow.isValid())
                    resultWorkflow.setValid(false);
            }
        }
        return resultWorkflow;
    }

    /**
     * Returns an independent TreeSet so that additions in one branch do not leak into its
     * siblings.
     */
    private static TreeSet<String> copyStringSet(final TreeSet<String> stringSet) {
        final TreeSet<String> result = new TreeSet<String>();
        result.addAll(stringSet);
        return result;
    }

    private static Activity createActivityWithFallback(final ActivityComplexType activityComplexType,
                                                       final String superEnsembleId,
                                                       int ensembleMemberStartIndex,
                                                       int ensembleMemberEndIndex,
                                                       final boolean runInLoop,
                                                       final TaskRunDescriptor taskRunDescriptor,
                                                       final DataStore dataStore,
                                                       final TreeSet<String> workflowDescriptorIds,
                                                       final TreeSet<String> moduleInstanceIds) {


        // runIndependent is optional in the config; absent counts as false.
        final boolean runIndependently = activityComplexType.hasRunIndependent() && activityComplexType.getRunIndependent();

        EnsembleComplexType ensemble = activityComplexType.getEnsemble();
        // Without its own ensemble element, the activity inherits the parent's ensemble id and
        // loop flag. It also keeps the inherited member indices, because the new element carries
        // no member choice.
        if (ensemble == null) {
            ensemble = new EnsembleComplexType();
            ensemble.setEnsembleId(superEnsembleId);
            ensemble.setRunInLoop(runInLoop);
        }

        final EnsembleComplexTypeChoice ensembleMemberChoice = ensemble.getEnsembleComplexTypeChoice();
        // An explicit member choice overrides the inherited indices. When there is no choice, the
        // indices from the parent stay, even if the element names a different ensemble id.
        if (ensembleMemberChoice != null) {
            if (ensembleMemberChoice.hasEnsembleMemberIndex()) {
                ensembleMemberStartIndex = ensembleMemberChoice.getEnsembleMemberIndex();
                // A single member index becomes a one-element range, e.g. index 3 gives start 3
                // and end 3.
                ensembleMemberEndIndex = ensembleMemberChoice.getEnsembleMemberIndex();
            } else {
                EnsembleMemberIndexRangeComplexType range = ensembleMemberChoice.getEnsembleMemberIndexRange();
                ensembleMemberStartIndex = range.getStart();
                // A range without an end keeps its start and stores -1 as the end, e.g. start 2
                // with no end gives 2 and -1.
                ensembleMemberEndIndex = range.hasEnd() ? range.getEnd() : -1;
            }
        }


        ActivityComplexType fallbackActivityComplexType = activityComplexType.getFallbackActivity();
        if (fallbackActivityComplexType == null) {
            // Without a fallback, the activity is built directly with its own runIndependent flag
            // and the resolved ensemble settings.
            return createActivity(activityComplexType.getActivityComplexTypeChoice(),
                    runIndependently, ensemble.getEnsembleId(), ensembleMemberStartIndex, ensembleMemberEndIndex, ensemble.getRunInLoop(),
                    taskRunDescriptor, dataStore, workflowDescriptorIds, moduleInstanceIds);
        } else {
            // Primary and fallback are built with runIndependently false. The flag is only set on
            // the ActivityWithFallback wrapper. Both share the ensemble settings; the fallback
            // starts from a copy of the workflow id set, so it may name the primary's workflow.
            final TreeSet<String> fallbackWorkflowDescriptorIds = copyStringSet(workflowDescriptorIds);
            final Activity primaryActivity = createActivity(activityComplexType.getActivityComplexTypeChoice(),
                    false, ensemble.getEnsembleId(), ensembleMemberStartIndex, ensembleMemberEndIndex, ensemble.getRunInLoop(),
                    taskRunDescriptor, dataStore, workflowDescriptorIds, moduleInstanceIds);
            final Activity fallbackActivity = createActivity(fallbackActivityComplexType.getActivityComplexTypeChoice(),
                    false, ensemble.getEnsembleId(), ensembleMemberStartIndex, ensembleMemberEndIndex, ensemble.getRunInLoop(),
                    taskRunDescriptor, dataStore, fallbackWorkflowDescriptorIds, moduleInstanceIds);
            // Ids seen under the fallback are merged into the caller's set too, matching the merge
            // done for plain activities in createWorkflow.
            workflowDescriptorIds.addAll(fallbackWorkflowDescriptorIds);
            // Both sides are built first, so errors of both get logged. If either one fails, the
            // whole pair is dropped and the parent is marked invalid.
            if (primaryActivity == null || fallbackActivity == null) return null;
            return new ActivityWithFallback(primaryActivity, fallbackActivity, runIndependently);
        }
    }

    private static Activity createActivity(final ActivityComplexTypeChoice choice,
                                           final boolean runIndependently,
                                           final String ensembleId,
                                           final int ensembleMemberStartIndex,
                                           final int ensembleMemberEndIndex,
                                           final boolean runInLoop,
                                           final TaskRunDescriptor taskRunDescriptor,
                                           final DataStore dataStore,
                                           final TreeSet<String> workflowDescriptorIds,
                                           final TreeSet<String> moduleInstanceIds) {

        // the module instance id sits in the choice's sequence (module instance, config file, flag sources)
        String activityId = choice.getActivityComplexTypeChoiceSequence() == null ? null : choice.getActivityComplexTypeChoiceSequence().getModuleInstanceId();
        // A module instance id takes precedence; the workflow id is only consulted when the choice
        // has no module instance.
        if (activityId != null)
            return createModuleInstanceActivity(activityId,
                    runIndependently,
                    ensembleId, ensembleMemberStartIndex, ensembleMemberEndIndex, runInLoop,
                    taskRunDescriptor,
                    dataStore, moduleInstanceIds);
        activityId = choice.getWorkflowId();

        // This is only checked with assertions enabled; otherwise a null id goes on to the
        // descriptor lookup.
        assert activityId != null : "Activity must be a workflow or module instance";

        // The workflow id is resolved through the region config; an unknown id is logged and
        // yields null.
        final WorkflowDescriptor workflowDescriptor = taskRunDescriptor.getRegionConfig().getWorkflowDescriptors().get(activityId);
        if (workflowDescriptor == null) {
            log.error("Can not find workflowDescriptor for workFlowId: " + activityId);
            return null;
        }

        try {
            // The recursive call reuses the caller's id sets, so cycle detection continues across
            // the nesting.
            final Workflow workflow = createWorkflow(
                    workflowDescriptor,
                    runIndependently,
                    ensembleId,
                    ensembleMemberStartIndex,
                    ensembleMemberEndIndex,
                    runInLoop,
                    taskRunDescriptor,
                    dataStore,
                    workflowDescriptorIds,
                    moduleInstanceIds);
            return workflow;
        } catch (WorkflowException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    private static Activity createModuleInstanceActivity(final String moduleInstanceId,
                                                         final boolean runIndependently,
                                                         final String ensembleId,
                                                         final int ensembleMemberStartIndex,
                                                         final int ensembleMemberEndIndex,
                                                         final boolean runInLoop,
                                                         final TaskRunDescriptor taskRunDescriptor,
                                                         final DataStore dataStore,
                                                         final TreeSet<String> moduleInstanceIds) {
        // used to check whether this module is a duplicate
        if (moduleInstanceIds.contains(moduleInstanceId))
            log.info("ModuleInstance " + moduleInstanceId + " called more than once.\n");
        // Because this set is never copied, any repeat anywhere in the tree is reported, siblings
        // included. A repeat is only logged at info, and the activity is still built.
        moduleInstanceIds.add(moduleInstanceId);

        final RegionConfig regionConfig = taskRunDescriptor.getRegionConfig();
        // An unknown module instance id is logged and yields null, which invalidates the enclosing
        // workflow.
        final ModuleInstanceDescriptor moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().get(moduleInstanceId);
        if (moduleInstanceDescriptor == null) {
            log.error("Module instance " + moduleInstanceId + " not found.");
            return null;
        }
        final ModuleDescriptor moduleDescriptor = moduleInstanceDescriptor.getModuleDescriptor();

        // for all workflowPlugins
        final String className = moduleDescriptor.getClassName();
        try {
            // The module's class is loaded by name through reflection and must implement
            // WorkflowPlugin. Otherwise the module is rejected with an error log.
            final Class workflowPluginClass = Class.forName(className);
            if (!WorkflowPlugin.class.isAssignableFrom(workflowPluginClass)) {
                log.error("Class " + className + " is not an instance of WorkflowPlugin (while trying to instantiate module " +
                        moduleDescriptor.getId() + ")");
                return null;
            }

            // The plugin activity receives the resolved ensemble id, member range, loop flag and
            // runIndependent flag. Any exception from its construction is caught below.
            return new WorkflowPluginActivity(workflowPluginClass, dataStore, taskRunDescriptor, moduleInstanceDescriptor,
                    ensembleId, ensembleMemberStartIndex, ensembleMemberEndIndex, runIndependently, runInLoop);
        }

        catch (ClassNotFoundException e) {
            log.error("Could not find class " + ExceptionUtils.getMessage(e) + " while instantiating module " + moduleInstanceId, e);
        } catch (Exception e) { // Handle exceptions in construction of the plugin
            log.error(e.getMessage(), e);
        }

        // This is reached only after a caught exception, so every failure here ends as a null
        // activity.
        return null;
    }
}
