/*
 * Wraps one topology Node with the state that changes while forecasts run: the latest task run,
 * status, queue flags and the time modifiers last changed. It also links the node to its group,
 * children and upstream and downstream neighbours. Most getters resolve a setting by checking the
 * wrapped Node first and then recursing into groupNode, so a child inherits whatever its groups
 * configure. The chain ends at NONE, whose own groupNode is null. The status logic decides whether
 * this node or its group supplies the run shown, and getIcon maps the resulting Type to a status
 * icon.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * Context of a topology node. Cache for some calculated values.
 */
public class SegmentNode implements IconProvider
    {
        private static final Logger log = Logger.getLogger(SegmentNode.class);

        /**
         * Starts as NONE, so for every node created after class setup an upward walk reaches NONE,
         * whose groupNode is null and ends the recursion.
         */
        private SegmentNode groupNode = NONE;
        private final Node node;

        /**
         * Latest run cached for this node; both null and TaskRunDescriptor.NONE mean "no run" in
         * the checks below.
         */
        private TaskRunDescriptor taskRunDescriptor = null;
        /**
         * RERUN is the starting status, and getIcon shows no icon for it.
         */
        private Type currentStatus = Type.RERUN;
        private final ArrayList<SegmentNode> previousNodes = new ArrayList<SegmentNode>();
        private final ArrayList<SegmentNode> nextNodes = new ArrayList<SegmentNode>();
        private final ArrayList<SegmentNode> childNodes = new ArrayList<SegmentNode>();
        /**
         * Created on the first addChildNodes call, so getChildNode returns null until a child has
         * been added.
         */
        private Map<String, SegmentNode> childNodeMap = null;


        /**
         * Always null as declared, so getPrimaryNextNode falls back to nextNodes.
         */
        private final SegmentNode primaryNextNode = null;
        private WorkflowDescriptor coldStateFromPreviousRunWorkflowDescriptor = WorkflowDescriptor.NONE;

        private Properties properties = Properties.NONE;

        private ModuleInstanceDescriptors moduleInstanceDescriptors = ModuleInstanceDescriptors.NONE;
        private ModifierType defaultModifierEditorType = ModifierEditorType.NONE;
        private TaskDescriptor taskDescriptor = null;
        /**
         * An empty array means "not set here", and getFilters then inherits the group's filters.
         */
        private Filter[] filters = new Filter[0];
        private Locations locations = Locations.NONE;
        /**
         * One-shot flag: the no-argument reloadTaskRunDescriptor returns it and clears it in one
         * atomic step.
         */
        private final AtomicBoolean reloadTaskRunDescriptor = new AtomicBoolean(false);
        private boolean queued = false;
        /**
         * Long.MIN_VALUE marks "not queued"; other values are stored rounded to whole seconds.
         */
        private long runAddedToQueueTime = Long.MIN_VALUE;

        private String lastChangedModifierName = null;
        /**
         * Long.MIN_VALUE until a modifier is changed, which keeps isModifiersInvalid false until
         * then.
         */
        private long modifierModificationTime = Long.MIN_VALUE;

        private boolean autoSetTimeZero = false;


        public String getLastChangedModifierName() {
            return lastChangedModifierName;
        }

        public long getModifierModificationTime() {
            return modifierModificationTime;
        }

        public void setLastChangedModifierName(String lastChangedModifierName) {
            this.lastChangedModifierName = lastChangedModifierName;
        }

        public void setModifierModificationTime(long modifierModificationTime) {
            this.modifierModificationTime = modifierModificationTime;
        }

        /**
         * True when the cached run was dispatched before the last modifier change. For example,
         * dispatch 1000 and modification 1500 give true. With no run, or with the modification
         * time still at Long.MIN_VALUE, the result is false.
         */
        public boolean isModifiersInvalid(){
            if(taskRunDescriptor != null && taskRunDescriptor != TaskRunDescriptor.NONE){
                return taskRunDescriptor.getDispatchTime()<modifierModificationTime;
            }else{
                return false;//if no run in the node is available then the node CAN not be invalid
            }
        }

        public void setRunAddedToQueueTime(final long runAddedToQueueTime) {

            // The sentinel is stored unchanged, because rounding it would give a value that no
            // longer equals Long.MIN_VALUE.
            if (runAddedToQueueTime == Long.MIN_VALUE){
                this.runAddedToQueueTime = Long.MIN_VALUE;
            }else
                this.runAddedToQueueTime = DateUtils.roundTimeToWholeSeconds(runAddedToQueueTime);
        }

        public long getRunAddedToQueueTime()
        {
            return runAddedToQueueTime;
        }

        public boolean isQueued()
        {
            return queued;
        }

        public void setQueued(final boolean queued)
            {
                this.queued = queued;
            }

        /**
         * Reads and clears the reload flag at once, so only one caller sees a given true.
         */
        public boolean reloadTaskRunDescriptor() {
            return reloadTaskRunDescriptor.getAndSet(false);
        }

        public void reloadTaskRunDescriptor(boolean reload) {
            reloadTaskRunDescriptor.set(reload);
        }

        public SegmentNode(final Node node) {
            // Every resolver dereferences node, so a null here would fail later.
            if (node == null) throw new IllegalArgumentException("node == null");
            this.node = node;
        }

        public ModifierType getDefaultModifierEditorType() {
            return defaultModifierEditorType;
        }

        /**
         * Returns the nearest area id set on this node or a group above it; null when none is set.
         */
        public String getAreaId(){
            if(node.getAreaId() != null){
                return node.getAreaId();
            }else if(groupNode != null){
                return groupNode.getAreaId();
            }
            return null;
        }

        public void setDefaultModifierEditorType(final ModifierType defaultModifierEditorType)
            {
                this.defaultModifierEditorType = defaultModifierEditorType;
            }

        public boolean showModifiers()
            {
                return node.isShowModifiers();
            }

        /**
         * Resolution order is this node's relative period end, then its configured length, then
         * the group's result. Long.MIN_VALUE means nothing is configured anywhere in the chain.
         */
        public long getConfiguredForecastLength(){
            if(node.getRelativePeriod() != null){
                return node.getRelativePeriod().getRelativeEndTime();
            }else if(node.getConfiguredForecastLength() != Long.MIN_VALUE){
                return node.getConfiguredForecastLength();
            }else if(groupNode != null){
                return groupNode.getConfiguredForecastLength();
            }else{
                return Long.MIN_VALUE;
            }
        }

        /**
         * Picks the node that owns the state settings through getStateSelectionNode, then tries
         * its settings in a fixed order: cold-state span, warm-state span, cold state taken from
         * the previous run of another workflow, then relative period. The third ColdStateSelection
         * argument is true where a relative offset is passed and false where an absolute time
         * built from timeZero or a run's time0 is passed.
         */
        public StateSelection getConfiguredDefaultStateSelection(Topology topology, long timeZero){
            SegmentNode stateSelectionSegmentNode = getStateSelectionNode();
            Node stateSelectionNode = stateSelectionSegmentNode.node;
            if(stateSelectionNode.getRelativeColdStateTimeSpanMillis() != Long.MIN_VALUE){
                //select the coldstate
                return new ColdStateSelection(null, -stateSelectionNode.getRelativeColdStateTimeSpanMillis(), true);
            }else if (stateSelectionNode.getRelativeWarmStateTimeSpanMillis() != Long.MIN_VALUE){
                //select the warmstate timespan
                long endTime = stateSelectionSegmentNode.node.getRelativeWarmStateTimeSpanMillis();
                // The warm-state window ends at the configured span and starts one DAY step
                // earlier.
                long startTime = endTime - SimpleEquidistantTimeStep.DAY.getMaximumStepMillis();
                return new WarmStateSelection(new RelativePeriod(startTime, endTime));
            }else if(stateSelectionNode.getColdStateFromPreviousRunWorkflowId() != null){//select the coldstate from previous workflow
                // Looks up the upstream nodes that run the workflow stored on the state selection
                // node. Only an unambiguous single match is used.
                ArrayList<SegmentNode> list = topology.getSegmentNodesByWorkflowDescriptor(Properties.NONE, stateSelectionSegmentNode.coldStateFromPreviousRunWorkflowDescriptor, ModuleInstanceDescriptors.NONE);
                if(list.size() == 1){
                    //we have the correct upstream segmentNode
                    //the information is not guaranteed to be up-to-date
                    //just use it as long as it is in memory

                    StateSelection stateSelection = createColdStateFromDescriptor(list.get(0).taskRunDescriptor);
                    // When the upstream run is missing or had no cold state, the configured
                    // default is used instead.
                    if(stateSelection != StateSelection.NONE){
                        return stateSelection;
                    }
                }
                if(stateSelectionNode.getDefaultColdStateForColdStateFromPreviousRun() != Long.MIN_VALUE){
                    return new ColdStateSelection(null, -stateSelectionNode.getDefaultColdStateForColdStateFromPreviousRun(), true);
                }else{
                    return StateSelection.NONE;
                }
            }else if(stateSelectionNode.getRelativePeriod() != null){
                //select cold state
                if(stateSelectionNode.getInitialStartTimeCardinalTimeStep() != null){
                    // Makes the start absolute. If the start does not fall on the cardinal time
                    // step, it is moved back to the previous valid step time, so the cold state
                    // never starts after the configured offset.
                    long startTime = timeZero + stateSelectionNode.getRelativePeriod().getRelativeStartTime();
                    TimeStep initialStartTimeCardinalTimeStep = stateSelectionNode.getInitialStartTimeCardinalTimeStep();
                    startTime = initialStartTimeCardinalTimeStep.isValidTime(startTime)?startTime:initialStartTimeCardinalTimeStep.previousTime(startTime);
                    return new ColdStateSelection(null, startTime, false);
                }else{
                    return new ColdStateSelection(null, stateSelectionNode.getRelativePeriod().getRelativeStartTime(), true);
                }
            }else{
                //no default state selection available
                return StateSelection.NONE;
            }
        }

        /**
         * Turns a finished run's cold-state selection into a fixed time by evaluating it against
         * that run's time0. A null descriptor, or a run that used any other kind of selection,
         * gives NONE.
         */
        public static StateSelection createColdStateFromDescriptor(TaskRunDescriptor descriptor){

            if(descriptor == null){
                return StateSelection.NONE;
            }
            StateSelection stateSelection = descriptor.getTaskDescriptor().getTaskProperties().getStateSelection();
            if(stateSelection instanceof ColdStateSelection){
                ColdStateSelection coldStateSelection = (ColdStateSelection)stateSelection;
                long time = coldStateSelection.getColdStateTime(descriptor.getTime0());

                return new ColdStateSelection(coldStateSelection.getColdStateGroupId(), time, false);
            }else{
                return StateSelection.NONE;
            }

        }

        /**
         * Flattens the subtree depth-first in pre-order and leaves out the starting node. For
         * example, A with children B (a leaf) and C, where C has child D, gives [B, C, D].
         */
        public static ArrayList<SegmentNode> getChildGroupAndLeaveNodes(final SegmentNode node) {
            if (node == null) throw new IllegalArgumentException("node == null");
            if(node.isLeaf()) {
                return new ArrayList<SegmentNode>(0);
            }
            ArrayList<SegmentNode> res = new ArrayList<SegmentNode>();
            final ArrayList<SegmentNode> children = node.childNodes;

            for (final SegmentNode child : children) {
                res.add(child);
                if(!child.isLeaf()){
                    ArrayList<SegmentNode> childRes = getChildGroupAndLeaveNodes(child);
                    res.addAll(childRes);
                }

            }
            return res;
        }

        /**
         * True if this node or any group above it enables the macro button.
         */
        public boolean showMacroButton(){
            if(node.isShowMacroButton()){
                return true;
            }else if(groupNode!=null){
                return groupNode.showMacroButton();
            }else{
                return false;
            }
        }

        /**
         * Returns the nearest node in the chain that has a predefined time zero, or NONE when
         * there is none.
         */
        public SegmentNode getTimeZeroSelectionNode(){
            if(node.getPredefinedTimeZero() != Long.MIN_VALUE){
                return this;
            }else if(groupNode != null){
                return groupNode.getTimeZeroSelectionNode();
            }else{
                return NONE;
            }
        }

        /**
         * Returns the nearest node that sets a forecast length or relative period. When the walk
         * reaches a node whose group is NONE without a match, it falls back to the state selection
         * node.
         */
        public SegmentNode getForecastLengthSelectionNode(){
            if(node.getRelativePeriod() != null){
                return this;
            }else if(node.getConfiguredForecastLength() != Long.MIN_VALUE){
                return this;
            }else if(groupNode != null && groupNode != NONE){
                return groupNode.getForecastLengthSelectionNode();
            }else{
                return getStateSelectionNode();
            }
        }

        public boolean hideModifiersOverviewPanel(){
            // At the top of the chain only this node's own flag counts.
            if(groupNode == NONE || groupNode == null){
                return node.isHideModifiersOverviewPanel();
            }
            if(node.isHideModifiersOverviewPanel()){
                //a hide set on this node or on any group above it applies
                return true;
            }
            return groupNode.hideModifiersOverviewPanel();
        }

        /**
         * A node that asks for initial state selection but sets none of the state or period values
         * passes the question to its group. The topmost group answers for itself even if it also
         * sets nothing.
         */
        public SegmentNode getStateSelectionNode(){
            if(node.isInitialStateSelection()
                    && node.getRelativeColdStateTimeSpanMillis() == Long.MIN_VALUE
                    && node.getRelativeWarmStateTimeSpanMillis() == Long.MIN_VALUE
                    && node.getWarmStateSelectionRelativePeriod() == null
                    && node.getColdStateFromPreviousRunWorkflowId() == null
                    && node.getRelativePeriod() == null){
                if(groupNode != null && groupNode != NONE){
                    return groupNode.getStateSelectionNode();
                }else{
                    return this;
                }
            }else{
                return this;
            }
        }

        /**
         * Prefers a state workflow declared on this node's own workflow, then one declared on the
         * direct group's own workflow. Only that one level is checked before falling back to the
         * ordinary workflow descriptor.
         */
        public WorkflowDescriptor getStateWorkflowDescriptor(){
            if(node.getWorkflowDescriptor() != WorkflowDescriptor.NONE){
                if(node.getWorkflowDescriptor().getStateWorkflowDescriptor() != null){
                    return node.getWorkflowDescriptor().getStateWorkflowDescriptor();
                }
            }
            if(groupNode != null && groupNode != NONE){
                if(groupNode.node.getWorkflowDescriptor()!= WorkflowDescriptor.NONE){
                    if(groupNode.getWorkflowDescriptor().getStateWorkflowDescriptor() != null){
                        return groupNode.getWorkflowDescriptor().getStateWorkflowDescriptor();
                    }
                }
            }
            return getWorkflowDescriptor();
        }

        public Filter[] getFilters()
            {
                // When no filters are set here, the nearest group that has filters supplies them;
                // the chain ends with NONE's empty array.
                if(filters.length == 0){
                    if(groupNode != null)
                   return groupNode.getFilters();
                }
                return filters;
            }

        public void setLocations(final Locations locations)
            {
                if (locations == null) throw new IllegalArgumentException("locations == null");
                this.locations = locations;
            }

        public void setFilters(final Filter[] filters)
            {
                this.filters = filters;
            }

        public TaskDescriptor getTaskDescriptor()
            {
                return taskDescriptor;
            }

        public void setTaskDescriptor(final TaskDescriptor taskDescriptor)
            {
                this.taskDescriptor = taskDescriptor;
            }

        public WorkflowDescriptor getColdStateFromPreviousRunWorkflowDescriptor()
            {
                return coldStateFromPreviousRunWorkflowDescriptor;
            }

        public void setColdStateFromPreviousRunWorkflowDescriptor(final WorkflowDescriptor coldStateFromPreviousRunWorkflowDescriptor)
            {
                this.coldStateFromPreviousRunWorkflowDescriptor = coldStateFromPreviousRunWorkflowDescriptor;
            }

        /**
         * Returns this node's workflow, or the nearest group's workflow when it has none.
         */
        public WorkflowDescriptor getWorkflowDescriptor(){
            if(node.getWorkflowDescriptor() == WorkflowDescriptor.NONE && groupNode != null){
                //The context of an element should be inherited by its children
                return groupNode.getWorkflowDescriptor();
            }
            return node.getWorkflowDescriptor();
        }

        /**
         * Finds the nearest node in the chain that lists visible modifiers, or NONE when no node
         * lists any.
         */
        private SegmentNode getNodeWhereModifiersVisibilityIsSet(){
            if(node.visibleModifiersCount()>0){
                return this;
            }else if(groupNode != null){
                    return groupNode.getNodeWhereModifiersVisibilityIsSet();
            }else{
                return NONE;  //we're at the highest group
            }
        }

        public boolean isModifierVisible(ModifierType modifierEditorType){
            SegmentNode segmentNode = getNodeWhereModifiersVisibilityIsSet();
            // When no node restricts visibility, every modifier type is shown.
            if(segmentNode == NONE){
                return true;
            }else{
               return segmentNode.node.isModifierVisible(modifierEditorType);
            }
        }

        public Properties getProperties(){
            // Properties belong to the node that defines the workflow, so a node without its own
            // workflow uses its group's properties even if some were set on it.
            if(node.getWorkflowDescriptor() == WorkflowDescriptor.NONE && groupNode != null){
                return groupNode.getProperties();
            }
            return properties;
        }

        public Properties getStateWorkflowProperties(){
            // Compares by reference: any distinct state workflow gives NONE, because these
            // properties are only meant for the main workflow.
            if(getStateWorkflowDescriptor() != getWorkflowDescriptor()){
                //node properties are not supported for a separate state workflow
                return Properties.NONE;
            }else{
                return getProperties();
            }
        }

        public void setProperties(final Properties properties)
            {
                if (properties == null) throw new IllegalArgumentException("properties == null");
                this.properties = properties;
            }


        public void setModuleInstanceDescriptors(final ModuleInstanceDescriptors moduleInstanceDescriptors)
            {
                if (moduleInstanceDescriptors == null) throw new IllegalArgumentException("moduleInstanceDescriptors == null");
                this.moduleInstanceDescriptors = moduleInstanceDescriptors;
            }

        /**
         * Follows the same workflow-owner rule as getProperties.
         */
        public ModuleInstanceDescriptors getModuleInstanceDescriptors(){
            if(node.getWorkflowDescriptor() == WorkflowDescriptor.NONE && groupNode != null){
                return groupNode.getModuleInstanceDescriptors();
            }else{
                return moduleInstanceDescriptors;
            }
        }

        public ModuleInstanceDescriptors getStateWorkflowModuleInstanceDescriptors(){
            if(getStateWorkflowDescriptor() != getWorkflowDescriptor()){
                //node module instance descriptors are not supported for a separate state workflow
                return ModuleInstanceDescriptors.NONE;
            }else{
                return getModuleInstanceDescriptors();
            }
        }

        public void setAutoSetTimeZero(final boolean autoSetTimeZero)
        {
            this.autoSetTimeZero = autoSetTimeZero;
        }

        /**
         * Walks up the group chain until it finds a node at the given level. NONE is returned when
         * the chain runs out, including when the walk passes NONE itself.
         */
        public SegmentNode getSegmentNodeAtLevel(int level){
            SegmentNode currentSegmentNode = this;
            while(currentSegmentNode.node.getLevel() != level){
               currentSegmentNode = currentSegmentNode.groupNode;
               if(currentSegmentNode == null){
                   return NONE;
               }
            }
            return currentSegmentNode;
        }

        @Override
        public boolean equals(final Object obj)
            {
                if (this == obj)
                    return true;
                if (obj == null)
                    return false;
                if (!(obj instanceof SegmentNode))
                    return false;
                // Two instances are equal when their nodes have the same id, so addPreviousNode
                // and addNextNode skip a second wrapper of the same node.
                return TextUtils.equals(node.getId(), ((SegmentNode) obj).node.getId());
            }

        @Override
        public int hashCode()
            {
                return node.hashCode();
            }

        /**
         * Follows next nodes only while they stay in this node's group, recording each followed
         * edge. When an edge repeats, it logs a cycle and returns what this call has collected so
         * far. A node reached along two edges is listed twice: for A→B, A→C, B→D, C→D the result
         * is [B, D, C, D].
         */
        private ArrayList<SegmentNode> getAllDownstreamNodes(ArrayList<CompoundKey<SegmentNode, SegmentNode>> alreadyFoundDownStreamNodeKeys)
            {
                ArrayList<SegmentNode> list = new ArrayList<SegmentNode>();
                for (SegmentNode childNode : nextNodes){
                    CompoundKey<SegmentNode, SegmentNode> segmentNodeNodeCompoundKey = new CompoundKey<SegmentNode, SegmentNode>(this, childNode);
                    if(childNode.groupNode != null && childNode.groupNode.equals(groupNode)){
                        if(alreadyFoundDownStreamNodeKeys.contains(segmentNodeNodeCompoundKey)){
                            log.error("Incorrect topology.xml: circular dependency found from Node:"+node.getId()+" to Node:"+childNode.node.getId());
                            return list;
                        }
                        list.add(childNode);
                        alreadyFoundDownStreamNodeKeys.add(segmentNodeNodeCompoundKey);
                        list.addAll(childNode.getAllDownstreamNodes(alreadyFoundDownStreamNodeKeys));
                    }
                }
                return list;
            }

        public ArrayList<SegmentNode> getAllDownstreamNodes()
            {
                ArrayList<CompoundKey<SegmentNode, SegmentNode>> alreadyFoundDownStreamNodeKeys =
                    new ArrayList<CompoundKey<SegmentNode, SegmentNode>>();
                return getAllDownstreamNodes(alreadyFoundDownStreamNodeKeys);
            }

        /**
         * Collects predecessors recursively. When cross-group referencing is off, only
         * predecessors in the same group are followed. The walk has no visited set, so a node
         * reached along two paths appears twice.
         */
        public ArrayList<SegmentNode> getAllUpstreamNodes(boolean crossGroupReferencingEnabled)
            {
                ArrayList<SegmentNode> list = new ArrayList<SegmentNode>();
                for (SegmentNode parent : previousNodes){
                    if(crossGroupReferencingEnabled || parent.groupNode.equals(groupNode)){
                        list.add(parent);
                        list.addAll(parent.getAllUpstreamNodes(crossGroupReferencingEnabled));
                    }
                }
                return list;
            }

        public boolean isLastNodeInGroup()
            {
                // True when there is no single next node, or when that next node belongs to a
                // different group.
                return  getPrimaryNextNode() == null || !getPrimaryNextNode().groupNode.equals(groupNode);
            }

        public boolean isLeaf()
            {
                return childNodes == null || childNodes.isEmpty();
            }

        @Override
        public Icon getIcon()
            {
                // Temporary runs get the "local" variant of the successful and invalid icons. The
                // outdated variants of the invalid statuses have no local variant.
                switch (currentStatus)
                {
                    case FULLY_SUCCESSFUL_OUTDATED:
                        final boolean temporary0 = isTemporary();
                        if (temporary0)
                            return StatusIcons.RUN_SUCCESSFUL_LOCAL_OUTDATED_RESULTS;
                        return StatusIcons.RUN_SUCCESSFUL_OUTDATED_RESULTS;

                    case FAILED:
                        return StatusIcons.RUN_FAILED;

                    case FAILED_OUTDATED:
                        return StatusIcons.RUN_FAILED_OUTDATED_RESULTS;

                    case FULLY_SUCCESSFUL:
                        final boolean temporary = isTemporary();

                        if (temporary)
                            return StatusIcons.RUN_SUCCESSFUL_LOCAL;
                        return StatusIcons.RUN_SUCCESSFUL;

                    case RERUN:
                        // Nodes that still need a run show no icon.
                        return null;

                    case MODIFIERS_INVALID:
                    case STATE_SELECTION_INVALID:
                    case FORECAST_LENGTH_INVALID:
                    case UPSTREAM_NODE_INVALID:
                        final boolean temporary2 = isTemporary();
                        if (temporary2)
                            return StatusIcons.RUN_SUCCESSFUL_LOCAL_INVALID_RESULTS;
                        return StatusIcons.RUN_SUCCESSFUL_INVALID_RESULTS;

                    case MODIFIERS_INVALID_OUTDATED:
                    case UPSTREAM_NODE_INVALID_OUTDATED:
                        return StatusIcons.RUN_SUCCESSFUL_INVALID_OUTDATED_RESULTS;

                    case RUNNING:
                    // A run that succeeded but is waiting for sync is still shown as running.
                    case FULLY_SUCCESSFUL_WAITING_FOR_SYNC:
                        return StatusIcons.RUNNING;

                    case PENDING:
                        return StatusIcons.PENDING;

                }
                return null;
            }

        /**
         * True only when the cached run has an activity descriptor that marks it temporary.
         */
        private boolean isTemporary()
            {
                return
                    taskRunDescriptor != null &&
                        taskRunDescriptor.getSystemActivityDescriptor() != null &&
                        taskRunDescriptor.getSystemActivityDescriptor().isTemporary();
            }

        public SegmentNode getGroupNode() {
            return groupNode;
        }

        public void setGroupNode(final SegmentNode groupNode) {
            this.groupNode = groupNode;
        }

        public ArrayList<SegmentNode> getChildNodes()
            {
                return childNodes;
            }

        /**
         * Keeps both a list, which holds order, and an id map for lookup. A second child with the
         * same id stays in the list but replaces the earlier one in the map.
         */
        public void addChildNodes(final SegmentNode childNode) {
            this.childNodes.add(childNode);
            if (this.childNodeMap == null) {
                this.childNodeMap = new HashMap<String, SegmentNode>();
            }
            this.childNodeMap.put(childNode.node.getId(), childNode);
        }

        public SegmentNode getChildNode(final String id) {
            if (this.childNodeMap == null) {
                return null;
            }
            return childNodeMap.get(id);
        }

        public ArrayList<SegmentNode> getPreviousNodes() {
            return previousNodes;
        }

        public ArrayList<SegmentNode> getNextNodes() {
            return nextNodes;
        }

        /**
         * Descends through first children to the deepest first leaf; a leaf returns itself.
         */
        public SegmentNode getFirstChildNode()
            {
                if (childNodes != null && !childNodes.isEmpty())
                    {
                        return childNodes.get(0).getFirstChildNode();
                    }
                else
                    return this;
            }

        /**
         * Returns the only next node when there is exactly one; with zero or several next nodes
         * the result is null.
         */
        private SegmentNode getPrimaryNextNode() {
            if (primaryNextNode == null && nextNodes.size() == 1) {
                return nextNodes.get(0);
            }
            return primaryNextNode;
        }

        /**
         * Skips nodes already present according to equals, which compares node ids.
         */
        public void addPreviousNode(final SegmentNode segmentNode){
            if (!previousNodes.contains(segmentNode)) {
                previousNodes.add(segmentNode);
            }
        }

        public void addNextNode(final SegmentNode segmentNode){
            if (!nextNodes.contains(segmentNode)) {
                nextNodes.add(segmentNode);
            }
        }

        public enum Type{
            FULLY_SUCCESSFUL,
            FULLY_SUCCESSFUL_WAITING_FOR_SYNC,
            FULLY_SUCCESSFUL_OUTDATED,
            FAILED,
            FAILED_OUTDATED,
            RERUN,
            MODIFIERS_INVALID,
            STATE_SELECTION_INVALID,
            FORECAST_LENGTH_INVALID,
            UPSTREAM_NODE_INVALID,
            MODIFIERS_INVALID_OUTDATED,
            UPSTREAM_NODE_INVALID_OUTDATED,
            RUNNING,
            PENDING
        }

        @Override
        public String toString() {
            return node.getName();
        }

        public Node getNode() {
            return node;
        }

        /**
         * Returns the nearest grace time set in the chain, or Long.MIN_VALUE when none is set.
         */
        public long getGraceTime(){
            if(node.getGraceTime() != Long.MIN_VALUE){
                return node.getGraceTime();
            }else if(groupNode != null){
                return groupNode.getGraceTime();
            }
            return Long.MIN_VALUE;
        }

        public String getMapExtendId(){
            if(node.getMapExtendId() == null && groupNode != null){
                return groupNode.getMapExtendId();
            }
            return node.getMapExtendId();
        }

        public boolean isAlwaysVisibleInForecasterNotes(){
            // A true flag on this node or on any group above it makes the node always visible.
            if(!node.isAlwaysVisibleInForecasterNotes() && groupNode != null){
                return groupNode.isAlwaysVisibleInForecasterNotes();
            }
            return node.isAlwaysVisibleInForecasterNotes();
        }

        public boolean isRunLocal() {
            return node.isLocalRun();
        }

        public Locations getLocations() {
            return locations;
        }

        public Type getCurrentStatus() {
            return currentStatus;
        }

        public void setCurrentStatus(Type currentStatus) {
            this.currentStatus = currentStatus;
        }


        /**
         * A node that runs locally, or whose group runs locally or has no run, provides its own
         * status. Otherwise the group's run is used when it is fully successful and newer than
         * this node's run. For example, node dispatched at 100 and group at 200 gives the group;
         * node at 300 gives this node.
         */
        public SegmentNode getStatusProvidingSegmentNode()
        {
            //only local nodes can provide status: group nodes only when their result is in sync
            if(isRunLocal()){
                return this;
            }else{
                if(groupNode == null || groupNode == NONE){
                    return this;
                }else{
                    if(groupNode.isRunLocal()){
                        return this;
                    }else{
                        if(groupNode.taskRunDescriptor == null || groupNode.taskRunDescriptor == TaskRunDescriptor.NONE){
                            return this;
                        }else if(groupNode.taskRunDescriptor.getStatus().isFullySuccessful()){
                            //verification needed if the timespan is after group dispatch time
                            if(taskRunDescriptor == null || taskRunDescriptor == TaskRunDescriptor.NONE){
                                return groupNode;
                            }
                            if(taskRunDescriptor.getDispatchTime() < (groupNode.taskRunDescriptor.getDispatchTime())){
                                return groupNode;
                            }else{
                                return this;
                            }
                        }else{
                            return this;
                        }
                    }
                }
            }
        }

        /**
         * May return the group's run instead of this node's, depending on
         * getStatusProvidingSegmentNode.
         */
        public TaskRunDescriptor getCurrentTaskRunDescriptor()
            {
                return getStatusProvidingSegmentNode().taskRunDescriptor;
            }

        public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
            this.taskRunDescriptor = taskRunDescriptor;
        }

        /**
         * This anonymous subclass is built while NONE is still null, so its own groupNode is null,
         * and that null is where every upward walk stops.
         */
        public static final SegmentNode NONE = new SegmentNode(Node.NONE){};




    }
