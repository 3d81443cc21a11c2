/*
 * Static helpers for the interactive forecasting selection view. They decide whether the run,
 * rerun, approve and save-local-run buttons are enabled for a SegmentNode under the current
 * what-if selection, compute warm-state times and a time zero, and commit modifiers. Most button
 * checks start from enableButton (a workflow is present, there is no multiple what-if selection,
 * and the user holds the run permission) and use the one shared Permissions instance. They then
 * check the selected task run, which comes from the single selected what-if scenario when there is
 * one and otherwise from the node's current task run. Modifier committing gathers descriptors for
 * a node and its direct children into a set, following replaced-by and previous-modifier chains,
 * and then commits and uploads them.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.WhatIfSelection;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiersNodeLoader;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIf;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class InteractiveForecastingUtil {

    private static final Logger      log                 = LogManager.getLogger();
    /**
     * Permissions singleton fetched once at class initialisation; every permission check in these
     * helpers goes through it.
     */
    private static final Permissions permissions         = Permissions.getInstance();

    private InteractiveForecastingUtil() {
    }

    /**
     * Asks the config quick scanner for the module instances whose state this workflow exports for
     * the given task run properties. It then asks the warm-state store for their state times, not
     * tied to any task run (TaskRunDescriptor.NONE) and for the main ensemble member only. The
     * assert states that a workflow descriptor is required, but it is only enforced when
     * assertions are enabled.
     */
    public static long[] getWarmStates(Properties taskRunProperties, WorkflowDescriptor workflowDescriptor,
                                       ModuleInstanceDescriptors moduleDescriptors, DataStore dataStore, RegionConfig regionConfig)
            throws DataStoreException {
        assert workflowDescriptor != null;
        final ModuleInstanceDescriptor[] descriptorsForWarmStates = dataStore.getConfig()
                                                                             .getModuleConfigQuickScanner()
                                                                             .getExportStateModuleInstanceDescriptors(taskRunProperties, workflowDescriptor,
                                                                               moduleDescriptors, regionConfig);
        return dataStore.getRuns().getWarmStates()
                        .getStatesTimes(TaskRunDescriptor.NONE, ModuleInstanceUtils.asList(descriptorsForWarmStates), EnsembleMember.MAIN);
    }

    /**
     * Replaces every %NODE_NAME% placeholder with the node's long name. For example, "Run
     * %NODE_NAME% locally" with "North" gives "Run North locally". A tooltip without the
     * placeholder is returned unchanged, and the tooltip must not be null.
     */
    public static String replaceNodeNameInMessage(String runLocallyButtonToolTip, String nodeLongName) {
        if(runLocallyButtonToolTip.indexOf("%NODE_NAME%") == -1) {
            return runLocallyButtonToolTip;
        }
        return runLocallyButtonToolTip.replace("%NODE_NAME%", nodeLongName);
    }

    /**
     * Aligns an end time to the workflow's cardinal time step. When there is no step, or the end
     * time already lies on it, the end time is returned as is; otherwise the step's previousTime
     * of the end time is returned.
     */
    public static long getTimeZeroForSegmentNode(SegmentNode node, long endTime) {
        final WorkflowDescriptor workflowDescriptor = node.getWorkflowDescriptor();
        if ((workflowDescriptor.getCardinalTimeStep() != null) && 
            (!workflowDescriptor.getCardinalTimeStep().isValidTime(endTime))) {
            return workflowDescriptor.getCardinalTimeStep().previousTime(endTime);
        }
        return endTime;
    }

    /**
     * Decides whether the node's secondary workflow may run. Further checks are made only when
     * that workflow is configured to be disabled while the primary workflow is not persisted. In
     * that case there must not be a multiple what-if selection, and the task run from
     * getTaskRunDescriptor must exist, be non-temporary and be fully successful. The secondary
     * workflow must not be null.
     */
    private static boolean verifyIfRunsIsAllowed(SegmentNode node, WhatIfSelection whatIfSelection) {
        if (! node.getNode().getSecondaryWorkflow().isDisableWhenPrimaryWorkflowIsNotPersisted()) {
            return true;
        }
        final WorkflowDescriptor workflowDescriptor = node.getWorkflowDescriptor();        
        if(whatIfSelection.isMultipleWhatIfSelection()) {
            return false;
        }
        TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(node, workflowDescriptor, whatIfSelection);
        if(taskRunDescriptor.isNone()) {
            return false;
        }
        if(taskRunDescriptor.isTemporary()) {
            return false;
        }
        return taskRunDescriptor.getStatus().isFullySuccessful();
    }

    /**
     * Picks the task run the button checks reason about: the last run of this workflow for the
     * single selected what-if, or else the node's current task run. A null current run is mapped
     * to TaskRunDescriptor.NONE, so callers can test isNone instead of null.
     */
    private static TaskRunDescriptor getTaskRunDescriptor(SegmentNode node, WorkflowDescriptor workflowDescriptor,
                                                   WhatIfSelection whatIfSelection) {
        if(whatIfSelection.isSingleWhatIfSelection()) {
            return whatIfSelection.getFirst().getLastTaskRunDescriptor(workflowDescriptor);
        }
        TaskRunDescriptor currentTaskRunDescriptor = node.getCurrentTaskRunDescriptor();
        return currentTaskRunDescriptor == null ? TaskRunDescriptor.NONE : currentTaskRunDescriptor;
    }

    /**
     * The checks run in order. First a secondary workflow must be configured, which also keeps
     * verifyIfRunsIsAllowed from dereferencing null. Then the run rules apply, and finally the
     * node's own permission for running the secondary workflow.
     */
    public static boolean enableRunSecondaryWorkflowButton(SegmentNode node, WhatIfSelection whatIfSelection) {
        if (node.getNode().getSecondaryWorkflow() == null) {
            return false;
        }
        if (! verifyIfRunsIsAllowed(node, whatIfSelection)) {
            return false;
        }
        return permissions.hasPermission(node.getNode().getRunSecondaryWorkflowPermission());
    }

    /**
     * Returns false at once when the node runs locally or shows the approved-forecast button, and
     * its properties are not Properties.NONE. Otherwise it needs the common button checks and both
     * the server-run and the approve permission. Last, the node must either not be configured as a
     * local run or be configured to show the approve button.
     */
    public static boolean enableApproveForecastButton(SegmentNode node, WhatIfSelection whatIfSelection) {
        if ((node.isRunLocal() || node.getNode().isShowRunApprovedForecastButton()) && node.getProperties() != Properties.NONE) {
            return false;
        }
        if(! enableButton(node, whatIfSelection)) {
            return false;
        }
        if(! permissions.hasPermission(node.getNode().getRunWorkflowAtServerPermission())) {
            return false;
        }
        final String approvePermission = node.getWorkflowDescriptor().getApprovePermission();
        if(! permissions.hasPermission(approvePermission)) {
            return false;
        }
        return ! node.getNode().isLocalRun() || node.getNode().isShowRunApprovedForecastButton();
    }

    /**
     * Enables saving a local run only when the user holds the run, server-run and approve
     * permissions. The selected task run must exist and be temporary, an IFD run and fully
     * successful. The node must also currently run locally, and its configuration must allow
     * saving local runs.
     */
    public static boolean isLocalRunButtonEnabled(SegmentNode node, WhatIfSelection whatIfSelection) {
        if(! enableButton(node, whatIfSelection)) {
            return false;
        }
        if(whatIfSelection.isMultipleWhatIfSelection()) {
            return false;
        }
        if(! permissions.hasPermission(node.getNode().getRunWorkflowAtServerPermission())) {
            return false;
        }
        final String approvePermission = node.getWorkflowDescriptor().getApprovePermission();
        if(! permissions.hasPermission(approvePermission)) {
            return false;
        }
        final TaskRunDescriptor taskRunDescriptor;
        if(whatIfSelection.isSingleWhatIfSelection()) {
            taskRunDescriptor = whatIfSelection.getFirst().getLastTaskRunDescriptor(node.getWorkflowDescriptor());
        }
        else {
            taskRunDescriptor = node.getCurrentTaskRunDescriptor();
        }
        // The current task run is read directly here rather than through getTaskRunDescriptor, so
        // both null and NONE must be rejected.
        if(taskRunDescriptor == null) {
            return false;
        }
        if(taskRunDescriptor == TaskRunDescriptor.NONE) {
            return false;
        }
        if(! taskRunDescriptor.isTemporary()) {
            return false;
        }
        if(taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.IFD) {
            return false;
        }
        if(! taskRunDescriptor.getStatus().isFullySuccessful()) {
            return false;
        }
        if(! node.isRunLocal()) {
            return false;
        }
        return node.getNode().isSaveLocalRunEnabled();
    }

    /**
     * Rerunning needs the common checks plus the node's run-locally permission, and only nodes
     * configured as local runs qualify.
     */
    public static boolean enableReRunButton(SegmentNode node, WhatIfSelection whatIfSelection) {
        if(! enableButton(node, whatIfSelection)) {
            return false;
        }
        String runWorkflowLocallyPermission = node.getNode().getRunWorkflowLocallyPermission();
        if(! permissions.hasPermission(runWorkflowLocallyPermission)) {
            return false;
        }
        return node.getNode().isLocalRun();
    }

    /**
     * A leaf node has nothing to rerun. For a parent, the user must hold the parent's own
     * run-locally permission before its children are inspected.
     */
    public static boolean enableReRunAllButton(SegmentNode node) {
        if (node.isLeaf()) {
            return false;
        }
        final String runWorkflowLocallyPermission = node.getNode().getRunWorkflowLocallyPermission();
        if(! permissions.hasPermission(runWorkflowLocallyPermission)) {
            return false;
        }
        return isAnyNodeRunnable(node);
    }

    /**
     * Scans direct children only, and a null child is skipped. Any child with children of its own
     * makes the whole result false, and so does a qualifying child whose workflow run permission
     * is missing. A child qualifies when it runs locally, is not a view node and the user holds
     * its run-locally permission. The result is true only if at least one child qualified; for
     * example, two local leaf children, one with and one without workflow run permission, give
     * false.
     */
    private static boolean isAnyNodeRunnable(SegmentNode node) {
        boolean anyRunnableNodes = false;
        for (SegmentNode childNode : node.getChildNodes()) {
            if(childNode == null) {
                continue;
            }
            if (!childNode.getChildNodes().isEmpty()) {
                return false;
            }
            // Picks the permission that matches where the child runs, though only locally running
            // children pass the test below.
            String runPermission = childNode.isRunLocal() ?
                    childNode.getNode().getRunWorkflowLocallyPermission() :
                    childNode.getNode().getRunWorkflowAtServerPermission();

            if (permissions.hasPermission(runPermission) && childNode.isRunLocal() && !childNode.isViewNode()) {
                    final String permission = childNode.getWorkflowDescriptor().getRunPermission();
                    if (!permissions.hasPermission(permission)) {
                        return false;
                    }
                    anyRunnableNodes = true;
                }
        }                            
        return anyRunnableNodes;
    }
    
    /**
     * Shared precondition of the button checks: a real workflow, no multiple what-if selection,
     * and the workflow's run permission.
     */
    private static boolean enableButton(SegmentNode node, WhatIfSelection whatIfSelection) {
        if(node.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
            return false;
        }
        if(whatIfSelection.isMultipleWhatIfSelection()) {
            return false;
        }
        final String permission = node.getWorkflowDescriptor().getRunPermission();
        return permissions.hasPermission(permission);
    }

    /**
     * Needs a workflow and its run permission. When runLocally is false, the result is the node's
     * isLocalRun flag. When it is true, a node with that flag is rejected and the approve
     * permission is required instead.
     */
    public static boolean isRunnable(final SegmentNode node, boolean runLocally) {
        if(node.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
            return false;
        }
        final String permission = node.getWorkflowDescriptor().getRunPermission();
        if(! permissions.hasPermission(permission)) {
            return false;
        }

        if (! runLocally) {
            return node.getNode().isLocalRun();
        }

        if(node.getNode().isLocalRun()) {
            return false;
        }
        final String approvePermission = node.getWorkflowDescriptor().getApprovePermission();
        return permissions.hasPermission(approvePermission);
    }

    /**
     * Only the first scenario of the selection is made persistent, and its what-if is read before
     * setToPersistent is called. Data store errors are logged, not thrown, so callers get no
     * signal that the update failed.
     */
    public static void makeWhatIfPersistent(WhatIfSelection whatIfSelection, final WhatIfScenarioDescriptors descriptors) {
        if(whatIfSelection == WhatIfSelection.NONE) {
            return;
        }
        final WhatIfScenarioDescriptor descriptor = whatIfSelection.getFirst();
        try {
            final WhatIf whatIf = whatIfSelection.getFirst().getWhatIf();
            descriptor.setToPersistent();
            descriptors.update(descriptor, whatIf);
        } catch (DataStoreException e) {
            log.error("Error was thrown when trying to make the what-if persistent");
            log.error(e);
        }
    }

    /**
     * Commits with commitModifierWithForecast set to false.
     */
    public static boolean commitModifiers(FewsEnvironment environment, SegmentNode node) {
        return commitModifiers(environment, node, false);
    }

    /**
     * Uploads modifiers only after the commit succeeds. The result is false if the commit failed,
     * and otherwise the result of the upload. A new loader is made on each call and reused for
     * every node visited by getModifierDescriptors.
     */
    public static boolean commitModifiers(FewsEnvironment environment, SegmentNode node, boolean commitModifierWithForecast) {
        ModifiersNodeLoader loader = new ModifiersNodeLoader(environment);
        final Set<ModifierDescriptor> descriptors = getModifierDescriptors(environment, node, loader);
        if(! ModifiersUtil.commitModifiers(descriptors.toArray(new ModifierDescriptor[descriptors.size()]),
                environment.getDataStore(), environment.getRegionConfig(), commitModifierWithForecast)) {
            return false;
        }
        return ModifiersUtil.uploadModifiers(environment, false);
    }

    /**
     * Collects descriptors for the node and its direct children, not deeper levels. The set drops
     * duplicates that are reached through more than one chain. Data store failures are rethrown
     * unchecked.
     */
    private static Set<ModifierDescriptor> getModifierDescriptors(FewsEnvironment environment, SegmentNode node, ModifiersNodeLoader loader) {
        try {
            final Set<ModifierDescriptor> descriptors = new HashSet<>();
            DataStore dataStore = environment.getDataStore();
            RegionConfig regionConfig = environment.getRegionConfig();
            addDescriptorsForModifiersNode(environment, dataStore, regionConfig, loader, descriptors, node);
            for (SegmentNode child : node.getChildNodes()) {
                addDescriptorsForModifiersNode(environment, dataStore, regionConfig, loader, descriptors, child);
            }
            return descriptors;
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * load(child) must come first, because the loader's getters return what was loaded for the
     * last node. Modifiers are retrieved with the current system time as the modify time. Each
     * descriptor is added together with its replaced-by chain and its previous-modifier chain.
     */
    private static void addDescriptorsForModifiersNode(FewsEnvironment environment, DataStore dataStore, RegionConfig regionConfig,
                                                 ModifiersNodeLoader loader, Set<ModifierDescriptor> descriptors,
                                                 SegmentNode child) throws DataStoreException {
        loader.load(child);
        long modifyTime = environment.getSystemTime();
        Map modifiableTimeSeriesSets = loader.getModifiableTimeSeriesSets();
        Modifier[] modifiers = ModifiersUtil.retrieveModifiersForTopologyNode(
                child, dataStore, regionConfig,
                loader.getModifiableModuleParameterFiles(), modifiableTimeSeriesSets, loader.getModifiableLocations(),
                true, ModifierDescriptor.NONE, environment.isDisplayUnitsUsed(),
                loader.getTemplateLocations(), modifyTime, environment.getDateFormat());

        for(Modifier m : modifiers) {
            final ModifierDescriptor descriptor = m.getDescriptor();
            descriptors.add(descriptor);
            addReplacedByModifier(descriptors, descriptor);
            addPreviousModifier(descriptors, dataStore, descriptor);
        }
    }

    private static void addPreviousModifier(Set<ModifierDescriptor> descriptors, DataStore dataStore,
                                            ModifierDescriptor descriptor) {
        // -1 marks a descriptor with no previous modifier, which ends the chain.
        final int previousModifierId = descriptor.getPreviousModifierId();
        if(previousModifierId == -1) {
            return;
        }
        // The previous descriptor is looked up by the previous system activity together with the
        // previous modifier id.
        ModifierDescriptor previousDescriptor = dataStore.getRuns().getModifierDescriptors()
                .get(descriptor.getPreviousSystemActivityDescriptor(), previousModifierId);
        // follow the chain of previous modifiers until one is missing or has synch level 5
        if (previousDescriptor != null && previousDescriptor.getSynchLevel() != 5) {
            descriptors.add(previousDescriptor);
            addPreviousModifier(descriptors, dataStore, previousDescriptor);
        }
    }

    /**
     * Follows the replaced-by chain recursively while each replacing descriptor has synch level
     * 98, adding each one. A null replacement or one with any other level ends the chain and is
     * not added.
     */
    private static void addReplacedByModifier(Set<ModifierDescriptor> descriptors, ModifierDescriptor descriptor) {
        if((descriptor.getReplacedByModifierDescriptor() != null) &&
           (descriptor.getReplacedByModifierDescriptor().getSynchLevel() == 98)) {
            descriptors.add(descriptor.getReplacedByModifierDescriptor());
            addReplacedByModifier(descriptors, descriptor.getReplacedByModifierDescriptor());
        }
    }
}
