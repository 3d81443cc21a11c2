/*
 * Static helpers for interactive forecasting that decide whether run, rerun, approve and
 * save-local-run buttons are enabled for a SegmentNode, snap a time zero to a workflow's cardinal
 * time step, look up warm state times and commit modifiers. Button checks combine the node's
 * workflow descriptor, node configuration flags and the shared Permissions instance, and most go
 * through enableButton first. Committing gathers modifier descriptors from a node and its direct
 * children through one ModifiersNodeLoader, follows replaced-by and previous-modifier chains,
 * commits them through ModifiersUtil and uploads only after a successful commit.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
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
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.Properties;

public final class InteractiveForecastingUtil {
    /**
     * Fetched once when the class loads, so every permission check below reads the same instance.
     */
    private static final Permissions permissions = Permissions.getInstance();

    private InteractiveForecastingUtil() {}

    /**
     * Asks the config quick scanner for the module instances that export state for this workflow,
     * then reads their warm state times for no task run and the main ensemble member; either
     * lookup may throw DataStoreException.
     */
    public static long[] getWarmStates(Properties props, WorkflowDescriptor workflowDescriptor,
            ModuleInstanceDescriptors moduleInstanceDescriptors, DataStore dataStore, RegionConfig regionConfig)
            throws DataStoreException {
        assert workflowDescriptor != null;
        ModuleInstanceDescriptor[] desciptors = dataStore.getConfig().getModuleConfigQuickScanner().getExportStateModuleInstanceDescriptors(props, workflowDescriptor, moduleInstanceDescriptors, regionConfig);

        // load the state times
        return dataStore.getRuns().getWarmStates().getStatesTimes(TaskRunDescriptor.NONE, ModuleInstanceUtils.asList(desciptors), EnsembleMember.MAIN);
    }

    /**
     * Leaves timeZero unchanged when the workflow has no cardinal time step or timeZero is already
     * valid for it; otherwise replaces it with the step's previousTime. The node must have a
     * workflow descriptor, since it is dereferenced without a check.
     */
    public static long getTimeZeroForSegmentNode(SegmentNode node, long timeZero) {

        WorkflowDescriptor worfklow = node.getWorkflowDescriptor();
        if (worfklow.getCardinalTimeStep() != null &&
            !worfklow.getCardinalTimeStep().isValidTime(timeZero)) {
            timeZero = worfklow.getCardinalTimeStep().previousTime(timeZero);
        }
        return timeZero;
    }

    /**
     * Without a secondary workflow the button stays disabled whatever permissions the user has.
     */
    public static boolean enableRunSecondaryWorkflowButton(SegmentNode node) {

        if (node.getNode().getSecondaryWorkflow() == null) {
            return false;
        }

        return permissions.hasPermission(node.getNode().getRunSecondaryWorkflowPermission());
    }

    /**
     * The first two checks reject any node whose properties are not Properties.NONE when it runs
     * locally or shows the run-approved-forecast button. After that it needs enableButton, the
     * run-at-server permission and the workflow's approve permission. The final line allows nodes
     * not configured for local runs, or nodes that show the run-approved-forecast button, which by
     * this point must have NONE properties.
     */
    public static boolean enableApproveForecastButton(SegmentNode node, boolean forecastSelected) {
        if (node.isRunLocal() && node.getProperties() != Properties.NONE) {
            return false;
        }
        if (node.getNode().isShowRunApprovedForecastButton() && node.getProperties() != Properties.NONE) {
            return false;
        }
        if (!enableButton(node, forecastSelected)) {
            return false;
        }
        if (!permissions.hasPermission(node.getNode().getRunWorkflowAtServerPermission())) {
            return false;
        }
        String approvePermission = node.getWorkflowDescriptor().getApprovePermission();
        if (!permissions.hasPermission(approvePermission)) {
            return false;
        }

        return !node.getNode().isLocalRun() || node.getNode().isShowRunApprovedForecastButton();
    }

    /**
     * Shares the approve button's first three gates, then requires a current task run that is
     * temporary, of IFD activity type and fully successful, a node running locally, and a node
     * configuration that allows saving local runs.
     */
    public static boolean isLocalRunButtonEnabled(SegmentNode node, boolean forecastSelected) {
        if (!enableButton(node, forecastSelected)) {
            return false;
        }
        if (!permissions.hasPermission(node.getNode().getRunWorkflowAtServerPermission())) {
            return false;
        }
        String approvePermission = node.getWorkflowDescriptor().getApprovePermission();
        if (!permissions.hasPermission(approvePermission)) {
            return false;
        }
        TaskRunDescriptor taskRunDescriptor = node.getCurrentTaskRunDescriptor();
        // Null is tested before the comparison with NONE and before any getter, so a node with no
        // current run simply disables the button.
        if (taskRunDescriptor == null)
            return false;
        if (taskRunDescriptor == TaskRunDescriptor.NONE)
            return false;
        if (!taskRunDescriptor.isTemporary())
            return false;
        if (taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.IFD)
            return false;
        if (!taskRunDescriptor.getStatus().isFullySuccessful())
            return false;
        if (!node.isRunLocal())
            return false;

        return node.getNode().isSaveLocalRunEnabled();

    }

    /**
     * Requires enableButton, the run-locally permission and a node configured for local runs.
     */
    public static boolean enableReRunButton(SegmentNode node, boolean forecastSelected) {
        if (!enableButton(node, forecastSelected)) {
            return false;
        }
        if (!permissions.hasPermission(node.getNode().getRunWorkflowLocallyPermission())) {
            return false;
        }
        return node.getNode().isLocalRun();

    }

    /**
     * Needs a selected forecast, a non-leaf node and the run-locally permission before scanning
     * the children.
     */
    public static boolean enableReRunAllButton(SegmentNode node, boolean forecastSelected) {
        if (!forecastSelected)
            return false;
        if (node.isLeaf())
            return false;
        String localRunPermission = node.getNode().getRunWorkflowLocallyPermission();
        if (!permissions.hasPermission(localRunPermission))
            return false;
        return isAnyNodeRunnable(node);
    }

    /**
     * Returns true only when at least one direct child runs locally, is not a view node and passes
     * both permission checks. Null children and children lacking their run permission are skipped,
     * but a child with its own children, or a local non-view child lacking the workflow run
     * permission, makes the whole result false even after an earlier child qualified. Example:
     * children A (local, permitted) and B (with grandchildren) give false in either order.
     */
    private static boolean isAnyNodeRunnable(SegmentNode node) {
        boolean isChildNodeRunnable = false;
        for (SegmentNode childNode : node.getChildNodes()) {
            if (childNode == null)
                continue;
            if (!childNode.getChildNodes().isEmpty()) {
                return false;
            }
            // The permission to check depends on whether this child runs locally or at the server.
            String runPermission = childNode.isRunLocal() ?
                childNode.getNode().getRunWorkflowLocallyPermission() :
                childNode.getNode().getRunWorkflowAtServerPermission();
            if (!permissions.hasPermission(runPermission)) {
                continue;
            }

            if (childNode.isRunLocal() && !childNode.isViewNode()) {
                String workflowRunPermission = childNode.getWorkflowDescriptor().getRunPermission();
                if (!permissions.hasPermission(workflowRunPermission))
                    return false;
                isChildNodeRunnable = true;
            }
        }

        return isChildNodeRunnable;
    }

    /**
     * Permissions are checked before forecastSelected, so an unselected forecast still returns
     * false only after both workflow checks pass.
     */
    private static boolean enableButton(SegmentNode node, boolean forecastSelected) {
        if (node.getWorkflowDescriptor() == WorkflowDescriptor.NONE)
            return false;
        String runPermission = node.getWorkflowDescriptor().getRunPermission();
        if (!permissions.hasPermission(runPermission)) {
            return false;
        }
        return forecastSelected;
    }

    /**
     * A node without a workflow or without the workflow run permission is never runnable. When
     * isLocalRun is false the result is the node's local-run flag; when true the node must not be
     * configured for local runs and the user needs the approve permission.
     */
    public static boolean isRunnable(SegmentNode node, boolean isLocalRun) {
        if (node.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
            return false;
        }

        String runPermission = node.getWorkflowDescriptor().getRunPermission();
        if (!permissions.hasPermission(runPermission)) {
            return false;
        }
        if (!isLocalRun) {
            return node.getNode().isLocalRun();
        }
        if (node.getNode().isLocalRun())
            return false;
        String approvePermission = node.getWorkflowDescriptor().getApprovePermission();
        return permissions.hasPermission(approvePermission);

    }

    /**
     * Delegates with forecastSelected set to false.
     */
    public static boolean commitModifiers(FewsEnvironment fewsEnvironment, SegmentNode topologyNode) {
        return commitModifiers(fewsEnvironment, topologyNode, false);
    }

    /**
     * A fresh loader is created per call; uploading happens only if the commit reports success,
     * and its result becomes the return value.
     */
    public static boolean commitModifiers(FewsEnvironment fewsEnvironment, SegmentNode topologyNode, boolean forecastSelected) {
        Set<ModifierDescriptor> modifierDescriptors = getModifierDescriptors(fewsEnvironment, topologyNode, new ModifiersNodeLoader(fewsEnvironment));
        if (!ModifiersUtil.commitModifiers(modifierDescriptors.toArray(new ModifierDescriptor[modifierDescriptors.size()]), fewsEnvironment.getDataStore(), fewsEnvironment.getRegionConfig(), forecastSelected)) {
            return false;
        }
        return ModifiersUtil.uploadModifiers(fewsEnvironment, false);
    }

    /**
     * Visits the node itself and then each direct child, but not grandchildren. Using a set means
     * a descriptor reached from several nodes or chains is kept once when equal. Any
     * DataStoreException is rethrown unchecked.
     */
    private static Set<ModifierDescriptor> getModifierDescriptors(FewsEnvironment fewsEnvironment, SegmentNode node, ModifiersNodeLoader nodeLoader) {
        final HashSet<ModifierDescriptor> modifierDescriptors = new HashSet<ModifierDescriptor>();
        try {
            addDescriptorsForModifiersNode(fewsEnvironment, fewsEnvironment.getDataStore(), fewsEnvironment.getRegionConfig(), nodeLoader, modifierDescriptors, node);
            for (SegmentNode childNode : node.getChildNodes()) {
                addDescriptorsForModifiersNode(fewsEnvironment, fewsEnvironment.getDataStore(), fewsEnvironment.getRegionConfig(), nodeLoader, modifierDescriptors, childNode);
            }
            return modifierDescriptors;
        }
        catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    private static void addDescriptorsForModifiersNode(FewsEnvironment fewsEnvironment, DataStore dataStore, RegionConfig config, ModifiersNodeLoader nodeLoader, Set<ModifierDescriptor> modifierDescriptors,
            SegmentNode segmentNode) throws DataStoreException {
        // load must come first, because the loader getters used below return what this call loaded
        // for segmentNode, replacing the previous node's data.
        nodeLoader.load(segmentNode);
        // The environment's system time serves as the display time for retrieving modifiers.
        long displayTime = fewsEnvironment.getSystemTime();
        Map modifiableTimeSeriesSets = nodeLoader.getModifiableTimeSeriesSets();
        Modifier[] modifiers = ModifiersUtil.retrieveModifiersForTopologyNode(segmentNode,
            dataStore,
            config,
            nodeLoader.getModifiableModuleParameterFiles(),
            modifiableTimeSeriesSets,
            nodeLoader.getModifiableLocations(),
            true,
            ModifierDescriptor.NONE,
            fewsEnvironment.isDisplayUnitsUsed(),
            nodeLoader.getTemplateLocations(),
            displayTime,
            fewsEnvironment.getDateFormat());
        // Each modifier contributes its own descriptor, its chain of replacements and its chain of
        // previous modifiers.
        for (Modifier modifier : modifiers) {
            final ModifierDescriptor modifierDescriptor = modifier.getDescriptor();
            modifierDescriptors.add(modifierDescriptor);
            addReplacedByModifier(modifierDescriptors, modifierDescriptor);
            addPreviousModifier(modifierDescriptors, dataStore, modifierDescriptor);
        }
    }

    /**
     * Walks back through previous modifiers by recursion, stopping when the id is -1, when the
     * data store has no descriptor for it, or when that descriptor has synch level 5, which is
     * then not added. Example: A points to B, B points to C with synch level 5; starting from A
     * adds B only.
     */
    private static void addPreviousModifier(Set<ModifierDescriptor> modifierDescriptors, DataStore dataStore, ModifierDescriptor modifierDescriptor) {
        int previousModifierId = modifierDescriptor.getPreviousModifierId();
        if (previousModifierId == -1)
            return;
        ModifierDescriptor previousModifier = dataStore.getRuns().getModifierDescriptors().get(
            modifierDescriptor.getPreviousSystemActivityDescriptor(), previousModifierId);
        if (previousModifier == null)
            return;
        if (previousModifier.getSynchLevel() == 5) {
            return;
        }
        modifierDescriptors.add(previousModifier);
        addPreviousModifier(modifierDescriptors, dataStore, previousModifier);
    }


    /**
     * Follows replaced-by links while the replacement exists and has synch level 98, adding each
     * one; the first null or other level ends the chain. Example: A replaced by B (98), B replaced
     * by C (other level) adds B only.
     */
    private static void addReplacedByModifier(Set<ModifierDescriptor> modifierDescriptors, ModifierDescriptor modifierDescriptor) {
        if (modifierDescriptor.getReplacedByModifierDescriptor() != null && modifierDescriptor.getReplacedByModifierDescriptor().getSynchLevel() == 98) {
            modifierDescriptors.add(modifierDescriptor.getReplacedByModifierDescriptor());
            addReplacedByModifier(modifierDescriptors, modifierDescriptor.getReplacedByModifierDescriptor());
        }
    }

}
