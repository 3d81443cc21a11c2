/*
 * Holds the settings of one region node and hands them out through getters. A NodeBuilder starts
 * with defaults, takes values through its setters, and build() passes the builder to the private
 * constructor, which copies the values into the Node. Some builder fields reach the node under
 * another name: the fixed cold-state ids become the selected ones, and
 * initialEndTimeCardinalTimeStep becomes initialForecastLengthCardinalTimeStep. After
 * construction, only the child node ids (through replaceGroupId), the location arrays and the
 * location set id can still be changed. A shared NONE instance built from default values stands in
 * where a node is absent, equality is identity, and getMemorySize adds up an estimate of the
 * memory the node uses.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import nl.ixvodex.fews.castor.GridDisplaySelection;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Instances come only from NodeBuilder.build() or from the private no-argument constructor used
 * for NONE, because both constructors are private.
 */
public final class Node implements MemorySizeProvider, None {

    /**
     * Supplies the shallow instance size that getMemorySize starts its sum from.
     */
    public static final Clasz<Node> clasz = Clasz.get(Node.class);

    private final String id;
    private final String name;
    /**
     * Filled from the builder's fixedColdStateLocationId, so the builder calls it fixed and the
     * node calls it selected.
     */
    private String selectedColdStateLocationId;
    /**
     * Filled from the builder's fixedModifierTypeId and null unless that setter was called.
     */
    private String fixedModifierTypeId;
    /**
     * Filled from the builder's fixedColdStateLocationAttributeId.
     */
    private String selectedColdStateLocationAttributeId;
    /**
     * Filled from the builder's fixedColdStateGroupLocationAttributeId.
     */
    private String selectedColdStateGroupLocationAttributeId;
    private final boolean showMacroButton;
    private final String popupMessageServerRun;
    private final String popupMessageUncommittedModifiers;
    private final SecondaryWorkflow secondaryWorkflow;
    /**
     * The builder defaults this value to true, while its companion flag on the next line defaults
     * to false, so the two are kept as separate values.
     */
    private final boolean useForecastLengthFromInteractiveForecastDisplay;
    private final boolean hasUseForecastLengthFromInteractiveForecastDisplay;
    /**
     * Paired with hasWorkflowDescriptionBox, and both default to false in the builder.
     */
    private final boolean showWorkflowDescriptionBox;
    private final boolean hasWorkflowDescriptionBox;
    private final String dataDownloadDisplayId;
    private final String areaId;
    private final boolean localRun;
    private final boolean showModifiers;
    private final boolean temporaryGroupNode;

    /**
     * The four time steps are null unless set on the builder, so callers of their getters must
     * handle null.
     */
    private final TimeStep cardinalTimeStepStartTime;
    private final TimeStep initialStartTimeCardinalTimeStep;
    private final TimeStep cardinalTimeStepForecastLength;
    /**
     * Filled from the builder field initialEndTimeCardinalTimeStep, not from a field of the same
     * name.
     */
    private final TimeStep initialForecastLengthCardinalTimeStep;
    private final boolean hideModifiersOverviewPanel;

    private final boolean checkStatusBeforeServerRun;

    private final GridDisplaySelection gridDisplaySelection;

    private final String mainPanel;

    private final String explorerTaskName;

    private final String displayConfigFileName;
    private final String displayConfigComponentId;

    private final String url;

    private final boolean useStatusParentNode;

    private final boolean disableAdvancedButton;
    private final boolean disableAdvancedButtonDefinedInConfiguration;
    /**
     * The same list object that the builder filled through addToolWindow, so it is not copied on
     * build and the getter returns it as it is.
     */
    private final ArrayList<String> toolWindows;

    /**
     * Holds Long.MIN_VALUE unless setTimeZeroShift was called on the builder.
     */
    private final long timeZeroShift;

    private final String defaultModifierId;
    private final boolean onlyEditDefaultModifier;
    private final boolean onlyEditDefaultModifierDefined;
    private final boolean readOnly;

    /**
     * Holds Long.MIN_VALUE unless setPredefinedTimeZero was called on the builder.
     */
    private final long predefinedTimeZero;

    private final boolean showRunApprovedForecastButton;

    private final boolean saveLocalRunEnabled;

    /**
     * Stored by reference from the builder, so whoever passed the array can still change its
     * contents.
     */
    private final String[] previousNodesIds;
    private final Properties properties;

    private final WorkflowDescriptor workflowDescriptor;
    private final boolean refreshConfiguration;
    private final ModuleInstanceDescriptors moduleInstanceDescriptors;
    private final boolean alwaysVisibleInForecasterNotes;
    private final String mapExtendId;
    private final String groupId;
    /**
     * Not final, because replaceGroupId swaps in a new array after construction.
     */
    private String[] childNodesIds;
    /**
     * Not final, because setLocations can replace it after construction, and the array is stored
     * without a copy.
     */
    private String[] locations;
    private String[] tabularLocations;
    /**
     * Not final, because setLocationSetId can replace it after construction.
     */
    private String locationSetId;
    private final String[] filterIds;
    /**
     * Filled from the builder's relativeColdStateTimeSpanMillis and Long.MIN_VALUE when that was
     * not set.
     */
    private final long relativeColdStateTime;
    private final boolean initialStateSelection;
    private final String coldStateFromCurrentRunWorkflowId;
    private final long defaultColdStateForColdStateFromCurrentRun;
    /**
     * Null unless set on the builder, and counted in getMemorySize.
     */
    private final RelativePeriod relativePeriod;
    private final long relativeStartTime;
    private final long relativeWarmStateTimeSpanMillis;
    private final RelativePeriod warmStateSelectionRelativePeriod;
    /**
     * Holds Long.MIN_VALUE unless setFixedStartTime was called on the builder.
     */
    private final long fixedStartTime;
    private final long configuredForecastLength;
    /**
     * Holds -1 unless the builder's setLevel was called.
     */
    private final int level;
    private final String permission;
    private final String runWorkflowLocallyPermission;
    private final String runWorkflowAtServerPermission;
    private final String runSecondaryWorkflowPermission;
    private final String[] displayGroupIds;
    private final String displayId;
    private final String plotId;
    private final String timeSeriesButtonsPanelId;
    /**
     * Holds Long.MIN_VALUE unless set, and can only be read from inside this package through
     * getGraceTime.
     */
    private final long graceTime;
    /**
     * Shares the builder's list. An empty list makes every modifier type visible in
     * isModifierVisible.
     */
    private final ArrayList<ModifierType> visibleModifiers;
    /**
     * Defaults to the always-valid constraint that the builder casts to Location.
     */
    private final Constraint<Location> attributeModifierLocationConstraint;

    private final CustomInfoLabel customInfoLabel;
    /**
     * Shares the builder's set object, and the getter only hands out an unmodifiable view of it.
     */
    private final Set<String> thresholdValueSets;

    private final boolean showAutoApproveCheckBox;
    private final boolean autoApproveCheckBoxSelected;
    /**
     * The four colours have Lombok-generated getters, and each is null unless the matching builder
     * setter was called.
     */
    @Getter
    private HtmlColor nonSelectedBackgroud;
    @Getter
    private HtmlColor selectedBackGround;
    @Getter
    private HtmlColor nonSelectedText;
    @Getter
    private HtmlColor selectedText;

    private final String scadaDisplayId;
    private final String scadaPanelId;

    /**
     * Builds the NONE placeholder with id "none", name "NONE" and showModifiers true, leaving
     * every other setting at the builder default.
     */
    @NoneConstructor(ReferencesOtherNones.YES)
    private Node() {
        this(new NodeBuilder("none","NONE",true));

    }

    /**
     * Returns 0 when MemorySizeUtils has already counted this node, so a node reached twice in one
     * measurement is added only once. Otherwise it adds the shallow size of the class to the sizes
     * of the fields named in the sum. Fields not named there, such as id, name and toolWindows,
     * are left to whatever the shallow size covers.
     */
    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long l = clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(properties) +
                MemorySizeUtils.sizeOf(mapExtendId) +
                MemorySizeUtils.sizeOf(groupId) +
                MemorySizeUtils.sizeOf(childNodesIds) +
                MemorySizeUtils.sizeOf(locations) +
                MemorySizeUtils.sizeOf(tabularLocations) +
                MemorySizeUtils.sizeOf(filterIds) +
                MemorySizeUtils.sizeOf(relativePeriod) +
                MemorySizeUtils.sizeOf(warmStateSelectionRelativePeriod) +
                MemorySizeUtils.sizeOf(permission) +
                MemorySizeUtils.sizeOf(runWorkflowLocallyPermission) +
                MemorySizeUtils.sizeOf(runWorkflowAtServerPermission) +
                MemorySizeUtils.sizeOf(runSecondaryWorkflowPermission) +
                MemorySizeUtils.sizeOf(displayGroupIds) +
                MemorySizeUtils.sizeOf(displayId) +
                MemorySizeUtils.sizeOf(plotId);

        // Only the shallow size of the modifier list is added, not the deep sizes of the
        // ModifierType elements it holds.
        l = l + MemorySizeUtils.getShallowSizeOf(visibleModifiers);
        l = l + MemorySizeUtils.sizeOf(attributeModifierLocationConstraint);
        return l;
    }

    /**
     * Returns the value passed to the builder's setFixedModifierTypeId, or null.
     */
    public String getFixedModifierTypeId() {
        return fixedModifierTypeId;
    }

    /**
     * Returns the value passed to the builder's setFixedColdStateLocationId, because the
     * constructor stores it under this selected name.
     */
    public String getSelectedColdStateLocationId() {
        return selectedColdStateLocationId;
    }

    public String getSelectedColdStateLocationAttributeId() {
        return selectedColdStateLocationAttributeId;
    }

    public String getSelectedColdStateGroupLocationAttributeId() {
        return selectedColdStateGroupLocationAttributeId;
    }

    /**
     * Collects settings with defaults and turns them into a Node through build(). Only some
     * setters return the builder, so chained calls work for setLevel, setLocations,
     * setTabularLocations, setLocationSetId, setShowAutoApproveCheckBox, setCustomInfoLabel,
     * setShowRunApprovedForecastButton, setSaveLocalRunButtonEnabled and setLocalRun. All other
     * setters return void.
     */
    public static final class NodeBuilder {
        /**
         * The id, name and showModifiers can be set only through the constructor.
         */
        @Getter
        private final String id;

        private final boolean showModifiers;
        private boolean temporaryGroupNode = false;
        private final String name;

        private SecondaryWorkflow secondaryWorkflow = null;
        private boolean showMacroButton = false;
        private String popupMessageUncommittedModifiers = null;
        private String popupMessageServerRun = null;
        /**
         * Defaults to true even though its companion flag below defaults to false.
         */
        private boolean useForecastLengthFromInteractiveForecastDisplay = true;
        private boolean hasUseForecastLengthFromInteractiveForecastDisplay = false;
        private boolean showWorkflowDescriptionBox = false;
        private boolean hasWorkflowDescriptionBox = false;
        private String dataDownloadDisplayId = null;
        private String areaId = null;
        private boolean localRun = false;
        private boolean showAutoApproveCheckBox = false;
        private boolean autoApproveCheckBoxSelected = false;

        private TimeStep cardinalTimeStepStartTime = null;
        private TimeStep initialStartTimeCardinalTimeStep = null;
        private TimeStep cardinalTimeStepForecastLength = null;
        /**
         * Passed to the node as initialForecastLengthCardinalTimeStep.
         */
        private TimeStep initialEndTimeCardinalTimeStep = null;
        private boolean hideModifiersOverviewPanel = false;

        private boolean checkStatusBeforeServerRun = false;

        private GridDisplaySelection gridDisplaySelection = null;

        private String mainPanel = null;

        private String explorerTaskName = null;

        private String displayConfigFileName = null;
        private String displayConfigComponentId = null;

        private String url = null;

        /**
         * One of the few flags that defaults to true.
         */
        private boolean useStatusParentNode = true;

        private boolean disableAdvancedButton = false;
        private boolean disableAdvancedButtonDefinedInConfiguration = false;
        /**
         * This list is handed to every node built from this builder instead of being copied.
         */
        private final ArrayList<String> toolWindows = new ArrayList<String>();

        /**
         * Long.MIN_VALUE is the default for every long setting in this builder, and the node
         * receives it unchanged when no setter was called.
         */
        private long timeZeroShift = Long.MIN_VALUE;

        private String defaultModifierId = null;
        private boolean onlyEditDefaultModifier = false;
        private boolean onlyEditDefaultModifierDefined = false;
        private boolean readOnly = false;

        private long predefinedTimeZero = Long.MIN_VALUE;
        
        private boolean showRunApprovedForecastButton = false;

        private boolean saveLocalRunEnabled = false;

        private String[] previousNodesIds = null;
        /**
         * Properties, the workflow descriptor and the module instance descriptors start as NONE
         * objects, so getSegmentWorkflow receives non-null values unless a setter passes null.
         */
        private Properties properties = Properties.NONE;

        private WorkflowDescriptor workflowDescriptor = WorkflowDescriptor.NONE;
        private boolean refreshConfiguration = false;
        /**
         * The field type is ModuleInstanceDescriptors, but the default is
         * ModuleInstanceDescriptor.NONE.
         */
        private ModuleInstanceDescriptors moduleInstanceDescriptors = ModuleInstanceDescriptor.NONE;
        private boolean alwaysVisibleInForecasterNotes = false;
        private String mapExtendId = null;
        private String groupId = null;
        private String[] childNodesIds = null;
        private String[] locations = null;
        private String[] tabularLocations = null;
        private String locationSetId = null;
        private String[] filterIds = null;
        /**
         * Arrives in the node as relativeColdStateTime.
         */
        private long relativeColdStateTimeSpanMillis = Long.MIN_VALUE;
        /**
         * Defaults to true, unlike most flags here.
         */
        private boolean initialStateSelection = true;
        private String coldStateFromCurrentRunWorkflowId = null;
        private CustomInfoLabel customInfoLabel = null;
        private long defaultColdStateForColdStateFromCurrentRun = Long.MIN_VALUE;
        private RelativePeriod relativePeriod = null;
        private long relativeStartTime = Long.MIN_VALUE;
        private long relativeWarmStateTimeSpanMillis = Long.MIN_VALUE;
        private long fixedStartTime = Long.MIN_VALUE;
        /**
         * The four fixed ids feed the node's selectedColdState and fixedModifierTypeId fields.
         */
        private String fixedColdStateLocationId = null;
        private String fixedModifierTypeId = null;
        private String fixedColdStateLocationAttributeId = null;
        private String fixedColdStateGroupLocationAttributeId = null;
        private RelativePeriod warmStateSelectionRelativePeriod = null;
        private long configuredForecastLength = Long.MIN_VALUE;
        /**
         * A level of -1 remains when setLevel is never called.
         */
        private int level = -1;
        private String permission = null;
        private String runWorkflowLocallyPermission = null;
        private String runWorkflowAtServerPermission = null;
        private String runSecondaryWorkflowPermission = null;
        private String[] displayGroupIds = null;
        private String displayId = null;
        private String plotId = null;
        private String timeSeriesButtonsPanelId = null;
        private long graceTime = Long.MIN_VALUE;
        /**
         * Starts as an empty set, and this same set object goes to the node unless
         * setThresholdValueSets replaces it.
         */
        private Set<String> thresholdValueSets = new HashSet<String>();
        private final ArrayList<ModifierType> visibleModifiers = new ArrayList<ModifierType>();
        /**
         * Default constraint, replaced only through setAttributeModifierLocationConstraint.
         */
        private Constraint<Location> attributeModifierLocationConstraint = Constraint.ALWAYS_VALID_CONSTRAINT.cast();

        private String scadaDisplayId = null;
        private String scadaPanelId = null;
        /**
         * Lombok generates void setters for these four colours.
         */
        @Setter 
        private HtmlColor nonSelectedBackgroud = null;
        @Setter
        private HtmlColor selectedBackGround = null;
        @Setter
        private HtmlColor nonSelectedText = null;
        @Setter
        private HtmlColor selectedText = null;

        /**
         * The three values taken here are final in the builder, so they cannot change after it is
         * created.
         */
        public NodeBuilder(final String id, final String name, final boolean showModifiers) {
            this.id = id;
            this.name = name;
            this.showModifiers = showModifiers;
        }

        /**
         * The constructor stores this value in the node's fixedModifierTypeId.
         */
        public void setFixedModifierTypeId(final String fixedModifierTypeId)
        {
           this.fixedModifierTypeId = fixedModifierTypeId;
        }

        /**
         * The constructor stores this value in the node's selectedColdStateLocationId.
         */
        public void setFixedColdStateLocationId(final String fixedColdStateLocationId)
        {
           this.fixedColdStateLocationId = fixedColdStateLocationId;
        }
        
        /**
         * The constructor stores this value in the node's selectedColdStateLocationAttributeId.
         */
        public void setFixedColdStateLocationAttributeId(final String fixedColdStateLocationAttributeId)
        {
           this.fixedColdStateLocationAttributeId = fixedColdStateLocationAttributeId;
        }
        
        /**
         * The constructor stores this value in the node's
         * selectedColdStateGroupLocationAttributeId.
         */
        public void setFixedColdStateGroupLocationAttributeId(final String fixedColdStateGroupLocationAttributeId)
        {
           this.fixedColdStateGroupLocationAttributeId = fixedColdStateGroupLocationAttributeId;
        }
        
        public void setTemporaryGroupNode(boolean temporaryGroupNode) {
            this.temporaryGroupNode = temporaryGroupNode;
        }

        /**
         * Copies the given set into a new HashSet, so later changes to the caller's set do not
         * reach the node, and duplicates collapse. A null argument makes the HashSet constructor
         * throw NullPointerException.
         */
        public void setThresholdValueSets(Set<String> thresholdValueSets) {
            this.thresholdValueSets = new HashSet<String>(thresholdValueSets);
        }

        /**
         * Returns this so calls can be chained.
         */
        public NodeBuilder setLevel(int level) {
            this.level = level;
            return this;
        }

        /**
         * Stores the array reference without copying it.
         */
        public NodeBuilder setLocations(String[] locations) {
            this.locations = locations;
            return this;
        }

        public NodeBuilder setTabularLocations(String[] tabularLocations) {
            this.tabularLocations = tabularLocations;
            return this;
        }


        public NodeBuilder setLocationSetId(String locationSetId) {
            this.locationSetId = locationSetId;
            return this;
        }

        /**
         * Sets both auto-approve flags in one call, so a caller who only wants the checkbox shown
         * must still pass its initial selection.
         */
        public NodeBuilder setShowAutoApproveCheckBox(boolean showAutoApproveCheckBox, boolean autoApproveCheckBoxSelected) {
            this.showAutoApproveCheckBox = showAutoApproveCheckBox;
            this.autoApproveCheckBoxSelected = autoApproveCheckBoxSelected;
            return this;
        }


        public NodeBuilder setCustomInfoLabel(CustomInfoLabel customInfoLabel) {
            this.customInfoLabel = customInfoLabel;
            return this;
        }

        public NodeBuilder setShowRunApprovedForecastButton(boolean showRunApprovedForecastButton) {
            this.showRunApprovedForecastButton = showRunApprovedForecastButton;
            return this;
        }

        public NodeBuilder setSaveLocalRunButtonEnabled(boolean saveLocalRunEnabled) {
            this.saveLocalRunEnabled = saveLocalRunEnabled;
            return this;
        }

        public NodeBuilder setLocalRun(boolean localRun) {
            this.localRun = localRun;
            return this;
        }

        /**
         * Appends to the visible-modifier list. The first call turns isModifierVisible from
         * accepting every type to accepting only the listed types. Duplicates are kept, and
         * visibleModifiersCount counts them.
         */
        public void addModifierType(ModifierType modifierType) {
            this.visibleModifiers.add(modifierType);
        }

        /**
         * Replaces the always-valid default, and the node receives whatever is stored here,
         * including null.
         */
        public void setAttributeModifierLocationConstraint( Constraint<Location> attributeModifierLocationConstraint ) {
            this.attributeModifierLocationConstraint = attributeModifierLocationConstraint;
        }

        /**
         * Appends in call order and keeps duplicates. The list is shared with the node, so calls
         * made after build() also show up in nodes already built.
         */
        public void addToolWindow(String toolWindowId) {
            toolWindows.add(toolWindowId);
        }

        public void setShowMacroButton(boolean showMacroButton) {
            this.showMacroButton = showMacroButton;
        }

        public void setPopupMessageUncommittedModifiers(String popupMessageUncommittedModifiers) {
            this.popupMessageUncommittedModifiers = popupMessageUncommittedModifiers;
        }

        public void setPopupMessageServerRun(String popupMessageServerRun) {
            this.popupMessageServerRun = popupMessageServerRun;
        }

        public void setUseForecastLengthFromInteractiveForecastDisplay(boolean useForecastLengthFromInteractiveForecastDisplay) {
            this.useForecastLengthFromInteractiveForecastDisplay = useForecastLengthFromInteractiveForecastDisplay;
        }

        /**
         * Sets the companion flag that the node keeps beside
         * useForecastLengthFromInteractiveForecastDisplay.
         */
        public void setHasUseForecastLengthFromInteractiveForecastDisplay(boolean hasUseForecastLengthFromInteractiveForecastDisplay) {
            this.hasUseForecastLengthFromInteractiveForecastDisplay = hasUseForecastLengthFromInteractiveForecastDisplay;
        }

        public void setShowWorkflowDescriptionBox(boolean showWorkflowDescriptionBox) {
            this.showWorkflowDescriptionBox = showWorkflowDescriptionBox;
        }

        public void setHasWorkflowDescriptionBox(boolean hasWorkflowDescriptionBox) {
            this.hasWorkflowDescriptionBox = hasWorkflowDescriptionBox;
        }

        public void setAreaId(String areaId) {
            this.areaId = areaId;
        }

        public void setDataDownloadDisplayId(String dataDownloadDisplayId) {
            this.dataDownloadDisplayId = dataDownloadDisplayId;
        }

        public void setCardinalTimeStepStartTime(TimeStep cardinalTimeStepStartTime) {
            this.cardinalTimeStepStartTime = cardinalTimeStepStartTime;
        }

        public void setInitialStartTimeCardinalTimeStep(TimeStep initialStartTimeCardinalTimeStep) {
            this.initialStartTimeCardinalTimeStep = initialStartTimeCardinalTimeStep;
        }

        public void setCardinalTimeStepForecastLength(TimeStep cardinalTimeStepForecastLength) {
            this.cardinalTimeStepForecastLength = cardinalTimeStepForecastLength;
        }

        /**
         * Its value becomes the node's initialForecastLengthCardinalTimeStep.
         */
        public void setInitialEndTimeCardinalTimeStep(TimeStep initialEndTimeCardinalTimeStep) {
            this.initialEndTimeCardinalTimeStep = initialEndTimeCardinalTimeStep;
        }

        public void setHideModifiersOverviewPanel(boolean hideModifiersOverviewPanel) {
            this.hideModifiersOverviewPanel = hideModifiersOverviewPanel;
        }

        public void setCheckStatusBeforeServerRun(boolean checkStatusBeforeServerRun) {
            this.checkStatusBeforeServerRun = checkStatusBeforeServerRun;
        }

        public void setGridDisplaySelection(GridDisplaySelection gridDisplaySelection) {
            this.gridDisplaySelection = gridDisplaySelection;
        }

        public void setMainPanel(String mainPanel) {
            this.mainPanel = mainPanel;
        }

        public void setExplorerTaskName(String explorerTaskName) {
            this.explorerTaskName = explorerTaskName;
        }

        public void setDisplayConfigFileName(String displayConfigFileName) {
            this.displayConfigFileName = displayConfigFileName;
        }

        public void setDisplayConfigComponentId(String displayConfigComponentId) {
            this.displayConfigComponentId = displayConfigComponentId;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUseStatusParentNode(boolean useStatusParentNode) {
            this.useStatusParentNode = useStatusParentNode;
        }

        public void setDisableAdvancedButton(boolean disableAdvancedButton) {
            this.disableAdvancedButton = disableAdvancedButton;
        }

        public void setDisableAdvancedButtonDefinedInConfiguration(boolean disableAdvancedButtonDefinedInConfiguration) {
            this.disableAdvancedButtonDefinedInConfiguration = disableAdvancedButtonDefinedInConfiguration;
        }

        public void setTimeZeroShift(long timeZeroShift) {
            this.timeZeroShift = timeZeroShift;
        }

        public void setDefaultModifierId(String defaultModifierId) {
            this.defaultModifierId = defaultModifierId;
        }

        public void setOnlyEditDefaultModifier(boolean onlyEditDefaultModifier) {
            this.onlyEditDefaultModifier = onlyEditDefaultModifier;
        }

        public void setOnlyEditDefaultModifierDefined(boolean onlyEditDefaultModifierDefined) {
            this.onlyEditDefaultModifierDefined = onlyEditDefaultModifierDefined;
        }

        public void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
        }

        public void setPredefinedTimeZero(long predefinedTimeZero) {
            this.predefinedTimeZero = predefinedTimeZero;
        }

        /**
         * Stores the array reference as given.
         */
        public void setPreviousNodesIds(String[] previousNodesIds) {
            this.previousNodesIds = previousNodesIds;
        }

        /**
         * Passing null here replaces the Properties.NONE default.
         */
        public void setProperties(Properties properties) {
            this.properties = properties;
        }

        public void setWorkflowDescriptor(WorkflowDescriptor workflowDescriptor) {
            this.workflowDescriptor = workflowDescriptor;
        }

        public void setRefreshConfiguration(boolean refreshConfiguration) {
            this.refreshConfiguration = refreshConfiguration;
        }

        public void setModuleInstanceDescriptors(ModuleInstanceDescriptors moduleInstanceDescriptors) {
            this.moduleInstanceDescriptors = moduleInstanceDescriptors;
        }

        public void setAlwaysVisibleInForecasterNotes(boolean alwaysVisibleInForecasterNotes) {
            this.alwaysVisibleInForecasterNotes = alwaysVisibleInForecasterNotes;
        }

        public void setMapExtendId(String mapExtendId) {
            this.mapExtendId = mapExtendId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        /**
         * The node later changes its child list only by swapping in a new array in replaceGroupId,
         * so the array passed here is never written to by this class.
         */
        public void setChildNodesIds(String[] childNodesIds) {
            this.childNodesIds = childNodesIds;
        }

        public void setFilterIds(String[] filterIds) {
            this.filterIds = filterIds;
        }

        /**
         * The node exposes this value through getRelativeColdStateTime.
         */
        public void setRelativeColdStateTimeSpanMillis(long relativeColdStateTimeSpanMillis) {
            this.relativeColdStateTimeSpanMillis = relativeColdStateTimeSpanMillis;
        }

        public void setInitialStateSelection(boolean initialStateSelection) {
            this.initialStateSelection = initialStateSelection;
        }

        public void setColdStateFromCurrentRunWorkflowId(String coldStateFromCurrentRunWorkflowId) {
            this.coldStateFromCurrentRunWorkflowId = coldStateFromCurrentRunWorkflowId;
        }

        public void setDefaultColdStateForColdStateFromCurrentRun(long defaultColdStateForColdStateFromCurrentRun) {
            this.defaultColdStateForColdStateFromCurrentRun = defaultColdStateForColdStateFromCurrentRun;
        }

        public void setRelativePeriod(RelativePeriod relativePeriod) {
            this.relativePeriod = relativePeriod;
        }

        public void setRelativeStartTime(long relativeStartTime) {
            this.relativeStartTime = relativeStartTime;
        }

        public void setRelativeWarmStateTimeSpanMillis(long relativeWarmStateTimeSpanMillis) {
            this.relativeWarmStateTimeSpanMillis = relativeWarmStateTimeSpanMillis;
        }

        public void setFixedStartTime(long fixedStartTime) {
            this.fixedStartTime = fixedStartTime;
        }

        public void setWarmStateSelectionRelativePeriod(RelativePeriod warmStateSelectionRelativePeriod) {
            this.warmStateSelectionRelativePeriod = warmStateSelectionRelativePeriod;
        }

        /**
         * Package-private, so only code in this package can set the configured forecast length,
         * which otherwise stays Long.MIN_VALUE.
         */
        void setConfiguredForecastLength(long configuredForecastLength) {
            this.configuredForecastLength = configuredForecastLength;
        }

        public void setPermission(String permission) {
            this.permission = permission;
        }

        public void setRunWorkflowLocallyPermission(String runWorkflowLocallyPermission) {
            this.runWorkflowLocallyPermission = runWorkflowLocallyPermission;
        }

        public void setRunWorkflowAtServerPermission(String runWorkflowAtServerPermission) {
            this.runWorkflowAtServerPermission = runWorkflowAtServerPermission;
        }

        public void setRunSecondaryWorkflowPermission(String runSecondaryWorkflowPermission) {
            this.runSecondaryWorkflowPermission = runSecondaryWorkflowPermission;
        }

        public void setDisplayGroupIds(String[] displayGroupIds) {
            this.displayGroupIds = displayGroupIds;
        }

        public void setDisplayId(String displayId) {
            this.displayId = displayId;
        }

        public void setPlotId(String plotId) {
            this.plotId = plotId;
        }

        public void setTimeSeriesButtonsPanelId(String timeSeriesButtonsPanelId) {
            this.timeSeriesButtonsPanelId = timeSeriesButtonsPanelId;
        }

        public void setGraceTime(long graceTime) {
            this.graceTime = graceTime;
        }

        public void setSecondaryWorkflow(SecondaryWorkflow secondaryWorkflow) {
            this.secondaryWorkflow = secondaryWorkflow;
        }

        public void setScadaDisplayId(String scadaDisplayId) {
            this.scadaDisplayId = scadaDisplayId;
        }

        public void setScadaPanelId(String scadaPanelId) {
            this.scadaPanelId = scadaPanelId;
        }

        /**
         * Each call creates a new Node, but the tool window list, the visible-modifier list and
         * the threshold set are passed by reference. Nodes built from the same builder therefore
         * share these collections.
         */
        public Node build() {
            return new Node(this);
        }
    }

    /**
     * Copies each builder value into the final fields. Arrays and collections keep the builder's
     * references.
     */
    private Node(NodeBuilder builder) {
        this.customInfoLabel = builder.customInfoLabel;
        this.id = builder.id;
        this.name = builder.name;
        this.secondaryWorkflow = builder.secondaryWorkflow;
        this.localRun = builder.localRun;
        this.showAutoApproveCheckBox = builder.showAutoApproveCheckBox;
        this.autoApproveCheckBoxSelected= builder.autoApproveCheckBoxSelected;
        this.saveLocalRunEnabled = builder.saveLocalRunEnabled;
        this.showRunApprovedForecastButton = builder.showRunApprovedForecastButton;
        this.showModifiers = builder.showModifiers;
        this.temporaryGroupNode = builder.temporaryGroupNode;
        this.level = builder.level;
        this.locations = builder.locations;
        this.locationSetId = builder.locationSetId;
        this.tabularLocations = builder.tabularLocations;
        this.showMacroButton = builder.showMacroButton;
        // The builder's fixed cold-state and modifier ids are stored under the selected names on
        // the node.
        this.selectedColdStateLocationId = builder.fixedColdStateLocationId;
        this.fixedModifierTypeId = builder.fixedModifierTypeId;
        this.selectedColdStateGroupLocationAttributeId = builder.fixedColdStateGroupLocationAttributeId;
        this.selectedColdStateLocationAttributeId = builder.fixedColdStateLocationAttributeId;
        this.popupMessageServerRun = builder.popupMessageServerRun;
        this.popupMessageUncommittedModifiers = builder.popupMessageUncommittedModifiers;
        this.useForecastLengthFromInteractiveForecastDisplay =
                builder.useForecastLengthFromInteractiveForecastDisplay;
        this.hasUseForecastLengthFromInteractiveForecastDisplay =
                builder.hasUseForecastLengthFromInteractiveForecastDisplay;
        this.showWorkflowDescriptionBox = builder.showWorkflowDescriptionBox;
        this.hasWorkflowDescriptionBox = builder.hasWorkflowDescriptionBox;
        this.dataDownloadDisplayId = builder.dataDownloadDisplayId;
        this.areaId = builder.areaId;
        this.cardinalTimeStepStartTime = builder.cardinalTimeStepStartTime;
        this.initialStartTimeCardinalTimeStep = builder.initialStartTimeCardinalTimeStep;
        this.cardinalTimeStepForecastLength = builder.cardinalTimeStepForecastLength;
        // The node field named for forecast length is filled from the builder field named for end
        // time.
        this.initialForecastLengthCardinalTimeStep = builder.initialEndTimeCardinalTimeStep;
        this.hideModifiersOverviewPanel = builder.hideModifiersOverviewPanel;
        this.checkStatusBeforeServerRun = builder.checkStatusBeforeServerRun;
        this.gridDisplaySelection = builder.gridDisplaySelection;
        this.mainPanel = builder.mainPanel;
        this.explorerTaskName = builder.explorerTaskName;
        this.displayConfigFileName = builder.displayConfigFileName;
        this.displayConfigComponentId = builder.displayConfigComponentId;
        this.url = builder.url;
        this.useStatusParentNode = builder.useStatusParentNode;
        this.disableAdvancedButton = builder.disableAdvancedButton;
        this.disableAdvancedButtonDefinedInConfiguration =
                builder.disableAdvancedButtonDefinedInConfiguration;
        // The node shares the builder's list instead of copying it.
        this.toolWindows = builder.toolWindows;
        this.timeZeroShift = builder.timeZeroShift;
        this.defaultModifierId = builder.defaultModifierId;
        this.onlyEditDefaultModifier = builder.onlyEditDefaultModifier;
        this.onlyEditDefaultModifierDefined = builder.onlyEditDefaultModifierDefined;
        this.readOnly = builder.readOnly;
        this.predefinedTimeZero = builder.predefinedTimeZero;
        this.previousNodesIds = builder.previousNodesIds;
        this.properties = builder.properties;
        this.workflowDescriptor = builder.workflowDescriptor;
        this.refreshConfiguration = builder.refreshConfiguration;
        this.moduleInstanceDescriptors = builder.moduleInstanceDescriptors;
        this.alwaysVisibleInForecasterNotes = builder.alwaysVisibleInForecasterNotes;
        this.mapExtendId = builder.mapExtendId;
        this.groupId = builder.groupId;
        this.childNodesIds = builder.childNodesIds;
        this.filterIds = builder.filterIds;
        // The field name changes here from relativeColdStateTimeSpanMillis to
        // relativeColdStateTime.
        this.relativeColdStateTime = builder.relativeColdStateTimeSpanMillis;
        this.initialStateSelection = builder.initialStateSelection;
        this.coldStateFromCurrentRunWorkflowId = builder.coldStateFromCurrentRunWorkflowId;
        this.defaultColdStateForColdStateFromCurrentRun =
                builder.defaultColdStateForColdStateFromCurrentRun;
        this.relativePeriod = builder.relativePeriod;
        this.relativeStartTime = builder.relativeStartTime;
        this.relativeWarmStateTimeSpanMillis = builder.relativeWarmStateTimeSpanMillis;
        this.fixedStartTime = builder.fixedStartTime;
        this.warmStateSelectionRelativePeriod = builder.warmStateSelectionRelativePeriod;
        this.configuredForecastLength = builder.configuredForecastLength;
        this.permission = builder.permission;
        this.runWorkflowLocallyPermission = builder.runWorkflowLocallyPermission;
        this.runSecondaryWorkflowPermission = builder.runSecondaryWorkflowPermission;
        this.runWorkflowAtServerPermission = builder.runWorkflowAtServerPermission;
        this.displayGroupIds = builder.displayGroupIds;
        this.displayId = builder.displayId;
        this.plotId = builder.plotId;
        this.timeSeriesButtonsPanelId = builder.timeSeriesButtonsPanelId;
        this.graceTime = builder.graceTime;
        // Shared with the builder, so addModifierType on the same builder after build() changes
        // which modifiers this node treats as visible.
        this.visibleModifiers = builder.visibleModifiers;
        this.attributeModifierLocationConstraint = builder.attributeModifierLocationConstraint;
        // Shared with the builder's set, which is either the default empty set or the copy made in
        // setThresholdValueSets.
        this.thresholdValueSets = builder.thresholdValueSets;
        this.nonSelectedBackgroud = builder.nonSelectedBackgroud;
        this.selectedBackGround = builder.selectedBackGround;
        this.nonSelectedText = builder.nonSelectedText;
        this.selectedText = builder.selectedText;
        this.scadaDisplayId = builder.scadaDisplayId;
        this.scadaPanelId = builder.scadaPanelId;
    }

    public String getPopupMessageUncommittedModifiers() {
        return popupMessageUncommittedModifiers;
    }

    public boolean isAutoApproveCheckBoxSelected() {
        return autoApproveCheckBoxSelected;
    }

    public boolean isShowAutoApproveCheckBox() {
        return showAutoApproveCheckBox;
    }

    /**
     * Wraps the set in an unmodifiable view, so callers get UnsupportedOperationException if they
     * try to change it.
     */
    public Set<String> getThresholdValueSets() {
        return Collections.unmodifiableSet(thresholdValueSets);
    }

    public long getTimeZeroShift() {
        return timeZeroShift;
    }

    public GridDisplaySelection getGridDisplaySelection() {
        return gridDisplaySelection;
    }

    public String getMainPanel() {
        return mainPanel;
    }

    public String getExplorerTaskName() {
        return explorerTaskName;
    }

    public String getDisplayConfigFileName() {
        return displayConfigFileName;
    }

    public String getDisplayConfigComponentId() {
        return displayConfigComponentId;
    }

    /**
     * Returns the live list shared with the builder, so changes a caller makes to it are seen by
     * everyone holding this node.
     */
    public ArrayList<String> getToolWindows() {
        return toolWindows;
    }

    public boolean isShowMacroButton() {
        return showMacroButton;
    }

    public boolean isCheckStatusBeforeServerRun() {
        return checkStatusBeforeServerRun;
    }

    public boolean isHideModifiersOverviewPanel() {
        return hideModifiersOverviewPanel;
    }

    public boolean isDisableAdvancedButton() {
        return disableAdvancedButton;
    }

    public boolean isDisableAdvancedButtonDefinedInConfiguration() {
        return disableAdvancedButtonDefinedInConfiguration;
    }

    public TimeStep getInitialStartTimeCardinalTimeStep() {
        return initialStartTimeCardinalTimeStep;
    }

    public TimeStep getInitialForecastLengthCardinalTimeStep() {
        return initialForecastLengthCardinalTimeStep;
    }

    public TimeStep getCardinalTimeStepStartTime() {
        return cardinalTimeStepStartTime;
    }

    public TimeStep getCardinalTimeStepForecastLength() {
        return cardinalTimeStepForecastLength;
    }

    public long getPredefinedTimeZero() {
        return predefinedTimeZero;
    }

    /**
     * An empty list means no restriction. For example, with no addModifierType calls any type
     * returns true, and after adding only type A, A returns true and every other type returns
     * false. Matching uses ModifierType.equals through contains.
     */
    boolean isModifierVisible(ModifierType modifierType) {
        return visibleModifiers.isEmpty() || visibleModifiers.contains(modifierType);
    }

    /**
     * A result of 0 means every modifier type is visible, not that none is.
     */
    public int visibleModifiersCount() {
        return visibleModifiers.size();
    }

    public Constraint<Location> getAttributeModifierLocationConstraint() {
        return attributeModifierLocationConstraint;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isOnlyEditDefaultModifier() {
        return onlyEditDefaultModifier;
    }

    public boolean isOnlyEditDefaultModifierDefined() {
        return onlyEditDefaultModifierDefined;
    }

    public boolean isShowWorkflowDescriptionBox() {
        return showWorkflowDescriptionBox;
    }

    public boolean isHasWorkflowDescriptionBox() {
        return hasWorkflowDescriptionBox;
    }

    public boolean isTemporaryGroupNode() {
        return temporaryGroupNode;
    }

    public boolean isShowModifiers() {
        return showModifiers;
    }

    /**
     * Package-private, and returns Long.MIN_VALUE when no grace time was set.
     */
    long getGraceTime() {
        return graceTime;
    }

    public boolean isUseForecastLengthFromInteractiveForecastDisplay() {
        return useForecastLengthFromInteractiveForecastDisplay;
    }

    public boolean isHasUseForecastLengthFromInteractiveForecastDisplay() {
        return hasUseForecastLengthFromInteractiveForecastDisplay;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getDataDownloadDisplayId() {
        return dataDownloadDisplayId;
    }

    public boolean isShowRunApprovedForecastButton() {
        return showRunApprovedForecastButton;
    }

    public boolean isSaveLocalRunEnabled() {
        return saveLocalRunEnabled;
    }

    public RelativePeriod getWarmStateSelectionRelativePeriod() {
        return warmStateSelectionRelativePeriod;
    }

    public RelativePeriod getRelativePeriod() {
        return relativePeriod;
    }

    public long getRelativeStartTime() {
        return relativeStartTime;
    }

    public long getFixedStartTime() {
        return fixedStartTime;
    }

    public String getRunWorkflowLocallyPermission() {
        return runWorkflowLocallyPermission;
    }

    public String getRunSecondaryWorkflowPermission() {
        return runSecondaryWorkflowPermission;
    }

    public String getRunWorkflowAtServerPermission() {
        return runWorkflowAtServerPermission;
    }

    public String getPermission() {
        return permission;
    }

    public String getColdStateFromCurrentRunWorkflowId() {
        return coldStateFromCurrentRunWorkflowId;
    }

    public long getDefaultColdStateForColdStateFromCurrentRun() {
        return defaultColdStateForColdStateFromCurrentRun;
    }

    public boolean isInitialStateSelection() {
        return initialStateSelection;
    }

    public long getRelativeWarmStateTimeSpanMillis() {
        return relativeWarmStateTimeSpanMillis;
    }

    /**
     * Returns the builder's relativeColdStateTimeSpanMillis, or Long.MIN_VALUE when it was not
     * set.
     */
    public long getRelativeColdStateTime() {
        return relativeColdStateTime;
    }

    public String[] getFilterIds() {
        return filterIds;
    }

    public String getDefaultModifierId() {
        return defaultModifierId;
    }

    public String getDisplayId() {
        return displayId;
    }

    public String getPlotId() {
        return plotId;
    }

    public boolean isLocalRun() {
        return localRun;
    }

    public int getLevel() {
        return level;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Returns the name as stored, so this is null when the node was built with a null name.
     */
    @Override
    public String toString() {
        return name;
    }

    public String getId() {
        return id;
    }

    /**
     * Hashes by id, giving 0 for a null id. Nodes with the same id share a hash code without being
     * equal, which is allowed because equals compares identity.
     */
    @Override
    public int hashCode() {
        if (id == null) return 0;
        else
            return id.hashCode();
    }
    
    /**
     * Identity comparison, so two separately built nodes with the same id are different keys in
     * sets and maps.
     */
    @Override
    public boolean equals(final Object o) {
        return this == o;
    }
    
    public String getName() {
        return name;
    }

    public String[] getPreviousNodesIds() {
        return previousNodesIds;
    }

    public String[] getLocations() {
        return locations;
    }

    public String[] getTabularLocations() {
        return tabularLocations;
    }


    public String getLocationSetId() {
        return locationSetId;
    }
    
    /**
     * Replaces the locations after construction and stores the array without a copy.
     */
    public void setLocations(final String[] locations) {
        this.locations = locations;
    }

    /**
     * Replaces the tabular locations after construction, and the parameter keeps the name
     * locations.
     */
    public void setTabularLocations(final String[] locations) {
        this.tabularLocations = locations;
    }

    public void setLocationSetId(final String locationSetId) {
        this.locationSetId = locationSetId;
    }

    public String[] getDisplayGroupIds() {
        return displayGroupIds;
    }

    private String nodeId = null;

    public String getTimeSeriesButtonsPanelId() {
        return timeSeriesButtonsPanelId;
    }

    public Properties getProperties() {
        return properties;
    }

    public WorkflowDescriptor getWorkflowDescriptor() {
        return workflowDescriptor;
    }

    /**
     * Builds a new SegmentWorkflow on every call from the workflow descriptor, module instance
     * descriptors and properties, so callers that need one object should keep the result.
     */
    public SegmentWorkflow getSegmentWorkflow() {
        return new SegmentWorkflow(workflowDescriptor, moduleInstanceDescriptors, properties);
    }

    public String getPopupMessageServerRun() {
        return popupMessageServerRun;
    }

    public boolean getRefreshConfiguration() {
        return refreshConfiguration;
    }

    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        return moduleInstanceDescriptors;
    }

    public String getMapExtendId() {
        return mapExtendId;
    }

    public boolean isAlwaysVisibleInForecasterNotes() {
        return alwaysVisibleInForecasterNotes;
    }

    // replaces the child entry equal to groupNodeId by the given node ids
    public void replaceGroupId(String[] newNodeIds, String groupNodeId) {
        // Sized on the assumption that groupNodeId appears exactly once among the children. For
        // example, with children [a, g, b] and replacement [x, y], the new length is 3 + 2 - 1 =
        // 4, giving [a, x, y, b]. An empty replacement shrinks the array, so [a, g, b] becomes [a,
        // b].
        String[] newChildNodesIds = Clasz.strings.newArray(childNodesIds.length + newNodeIds.length - 1);
        int j = 0;
        for (String childNodeId : childNodesIds) {
            // The group id is compared with TextUtils.equals, and each child that does not match
            // is copied in its original order.
            if (TextUtils.equals(groupNodeId, childNodeId)) {
                for (String newNodeId : newNodeIds)
                    newChildNodesIds[j++] = newNodeId;
            } else
                newChildNodesIds[j++] = childNodeId;
        }
        // Swaps in a new array instead of editing the old one, so arrays already returned by
        // getChildNodesIds keep their previous contents.
        childNodesIds = newChildNodesIds;
    }

    public String[] getChildNodesIds() {
        return childNodesIds;
    }

    /**
     * Returns -1 for a null id or when there is no match, and otherwise the index of the first
     * match. For example, looking up b in [a, b, b] returns 1.
     */
    public int getChildIndex(String childNodeId) {
        if (childNodeId == null)
            return -1;
        for (int i = 0; i < childNodesIds.length; i++)
            if (TextUtils.equals(childNodeId, childNodesIds[i]))
                return i;
        return -1;
    }

    public long getConfiguredForecastLength() {
        return configuredForecastLength;
    }

    public boolean isUseStatusParentNode() {
        return useStatusParentNode;
    }

    public SecondaryWorkflow getSecondaryWorkflow() {
        return secondaryWorkflow;
    }

    public String getUrl() {
        return url;
    }

    public CustomInfoLabel getCustomInfoLabel() {
        return customInfoLabel;
    }

    public String getScadaDisplayId() {
        return scadaDisplayId;
    }

    public String getScadaPanelId() {
        return scadaPanelId;
    }

    /**
     * True only for the shared NONE instance itself, because the check is by identity.
     */
    @Override
    public boolean isNone() {
        return this == NONE;
    }

    /**
     * Created during class initialization through the private no-argument constructor, after clasz
     * has been set.
     */
    public static final Node NONE = new Node();
}
