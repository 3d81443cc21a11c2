/*
 * Holds the settings of one node in a region configuration tree and creates them through the
 * nested NodeBuilder. A caller creates a builder with the id, name and showModifiers flag, calls
 * its setters, and then calls build(), which passes the builder to the private constructor that
 * copies every value across. After construction only the location array and the child id array can
 * change, through setLocations and replaceGroupId; every other field is final. Several boolean
 * settings come with a companion "has…" or "…Defined" flag, which lets readers tell an explicit
 * setting apart from the builder default. Unset long values stay at Long.MIN_VALUE.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.ValidationException;

/**
 * Identity for hashing comes from the id alone, and toString shows the name, so lists and combo
 * boxes holding nodes display their names.
 */
public final class Node {

	private final String id;
	private final String name;
	private final boolean showMacroButton;
	private final SecondaryWorkflow secondaryWorkflow;
	private final boolean useForecastLengthFromInteractiveForecastDisplay;
	/**
	 * Companion of useForecastLengthFromInteractiveForecastDisplay: the value defaults to true in
	 * the builder and this flag to false, and each has its own setter, so the flag is only
	 * meaningful if whoever fills the builder sets both.
	 */
	private final boolean hasUseForecastLengthFromInteractiveForecastDisplay;
	private final boolean showWorkflowDescriptionBox;
	private final boolean hasWorkflowDescriptionBox;
	private final String areaId;
	private final boolean localRun;
	private final boolean showModifiers;
	private final TimeStep cardinalTimeStepStartTime;
	private final TimeStep initialStartTimeCardinalTimeStep;
	private final TimeStep cardinalTimeStepForecastLength;
	private final TimeStep initialForecastLengthCardinalTimeStep;
	private final boolean hideModifiersOverviewPanel;
	private final boolean checkStatusBeforeServerRun;
	private final String mainPanel;
	private final String url;
	private final boolean useStatusParentNode;
	private final boolean disableAdvancedButton;
	/**
	 * Companion of disableAdvancedButton, set through its own builder setter; nothing here ties
	 * the two together.
	 */
	private final boolean disableAdvancedButtonDefinedInConfiguration;
	/**
	 * This is the same list object the builder created and filled, not a copy, and the getter
	 * hands it out directly.
	 */
	private final ArrayList<String> toolWindows;
	/**
	 * Holds Long.MIN_VALUE when the builder setter was never called, as do the other long settings
	 * below except level.
	 */
	private final long timeZeroShift;
	private final String defaultModifierId;
	private final boolean onlyEditDefaultModifier;
	/**
	 * Companion of onlyEditDefaultModifier, set through its own setter in the builder.
	 */
	private final boolean onlyEditDefaultModifierDefined;
	private final boolean readOnly;
	private final long predefinedTimeZero;
	private final boolean showRunApprovedForecastButton;
	private final boolean saveLocalRunEnabled;
	private final String[] previousNodesIds;
	private final Properties properties;
	private final WorkflowDescriptor workflowDescriptor;
	private final ModuleInstanceDescriptors moduleInstanceDescriptors;
	private final boolean alwaysVisibleInForecasterNotes;
	private final String mapExtendId;
	private final String groupId;
	/**
	 * Not final, because replaceGroupId swaps in a new array after construction.
	 */
	private String[] childNodesIds;
	/**
	 * Not final, because setLocations can replace it after construction.
	 */
	private String[] locations;
	private final String[] filterIds;
	private final long relativeColdStateTime;
	private final boolean initialStateSelection;
	private final String coldStateFromCurrentRunWorkflowId;
	private final long defaultColdStateForColdStateFromCurrentRun;
	private final RelativePeriod relativePeriod;
	private final long relativeStartTime;
	private final long relativeWarmStateTimeSpanMillis;
	private final RelativePeriod warmStateSelectionRelativePeriod;
	private final long configuredForecastLength;
	private final int level;
	private final String permission;
	private final String runWorkflowLocallyPermission;
	private final String runWorkflowAtServerPermission;
	private final String runSecondaryWorkflowPermission;
	private final String[] displayGroupIds;
	private final String displayId;
	private final String plotId;
	private final String timeSeriesButtonsPanelId;
	private final long graceTime;
	/**
	 * An empty list means no restriction, so isModifierVisible accepts every type.
	 */
	final private ArrayList<ModifierType> visibleModifiers;
	private final Constraint<Location> attributeModifierLocationConstraint;
	private final CustomInfoLabel customInfoLabel;
	/**
	 * Filled from the builder's own HashSet, which setThresholdValueSets copies from the caller's
	 * set, and handed out only as an unmodifiable view.
	 */
	private final Set<String> thresholdValueSets;
	private final boolean showEnableAutoApproveCheckBox;
	/**
	 * Set to true together with the value only by the builder's setShowAutoApproveCheckBox, so it
	 * marks that the checkbox setting was given explicitly.
	 */
	private final boolean hasShowEnableAutoApproveCheckBoxDefined;
	private final String scadaDisplayId;
	private final String scadaPanelId;
	/**
	 * These colours are null unless the matching builder setter was called, because the builder
	 * fields have no initializer; the Node offers no setters for them.
	 */
	private HtmlColor nonSelectedBackgroud;
	private HtmlColor selectedBackGround;
	private HtmlColor nonSelectedText;
	private HtmlColor selectedText;

	/**
	 * Shared node with id "none", name "NONE" and showModifiers true; all other settings keep the
	 * builder defaults.
	 */
	public static final Node NONE = new NodeBuilder("none", "NONE", true).build();

	private String nodeId;

	/**
	 * Copies references only: arrays, lists, the threshold set and descriptor objects are the same
	 * instances the builder holds.
	 */
	private Node(final NodeBuilder nodeBuilder) {
		customInfoLabel = nodeBuilder.customInfoLabel;
		id = nodeBuilder.id;
		name = nodeBuilder.name;
		secondaryWorkflow = nodeBuilder.secondaryWorkflow;
		localRun = nodeBuilder.localRun;
		showEnableAutoApproveCheckBox = nodeBuilder.showEnableAutoApproveCheckBox;
		hasShowEnableAutoApproveCheckBoxDefined = nodeBuilder.hasShowEnableAutoApproveCheckBoxDefined;
		saveLocalRunEnabled = nodeBuilder.saveLocalRunEnabled;
		showRunApprovedForecastButton = nodeBuilder.showRunApprovedForecastButton;
		showModifiers = nodeBuilder.showModifiers;
		level = nodeBuilder.level;
		locations = nodeBuilder.locations;
		showMacroButton = nodeBuilder.showMacroButton;
		useForecastLengthFromInteractiveForecastDisplay = nodeBuilder.useForecastLengthFromInteractiveForecastDisplay;
		hasUseForecastLengthFromInteractiveForecastDisplay = nodeBuilder.hasUseForecastLengthFromInteractiveForecastDisplay;
		showWorkflowDescriptionBox = nodeBuilder.showWorkflowDescriptionBox;
		hasWorkflowDescriptionBox = nodeBuilder.hasWorkflowDescriptionBox;
		areaId = nodeBuilder.areaId;
		cardinalTimeStepStartTime = nodeBuilder.cardinalTimeStepStartTime;
		initialStartTimeCardinalTimeStep = nodeBuilder.initialStartTimeCardinalTimeStep;
		cardinalTimeStepForecastLength = nodeBuilder.cardinalTimeStepForecastLength;
		// The builder names this value initialEndTimeCardinalTimeStep, so it is filled through
		// setInitialEndTimeCardinalTimeStep.
		initialForecastLengthCardinalTimeStep = nodeBuilder.initialEndTimeCardinalTimeStep;
		hideModifiersOverviewPanel = nodeBuilder.hideModifiersOverviewPanel;
		checkStatusBeforeServerRun = nodeBuilder.checkStatusBeforeServerRun;
		mainPanel = nodeBuilder.mainPanel;
		url = nodeBuilder.url;
		useStatusParentNode = nodeBuilder.useStatusParentNode;
		disableAdvancedButton = nodeBuilder.disableAdvancedButton;
		disableAdvancedButtonDefinedInConfiguration = nodeBuilder.disableAdvancedButtonDefinedInConfiguration;
		toolWindows = nodeBuilder.toolWindows;
		timeZeroShift = nodeBuilder.timeZeroShift;
		defaultModifierId = nodeBuilder.defaultModifierId;
		onlyEditDefaultModifier = nodeBuilder.onlyEditDefaultModifier;
		onlyEditDefaultModifierDefined = nodeBuilder.onlyEditDefaultModifierDefined;
		readOnly = nodeBuilder.readOnly;
		predefinedTimeZero = nodeBuilder.predefinedTimeZero;
		previousNodesIds = nodeBuilder.previousNodesIds;
		properties = nodeBuilder.properties;
		workflowDescriptor = nodeBuilder.workflowDescriptor;
		moduleInstanceDescriptors = nodeBuilder.moduleInstanceDescriptors;
		alwaysVisibleInForecasterNotes = nodeBuilder.alwaysVisibleInForecasterNotes;
		mapExtendId = nodeBuilder.mapExtendId;
		groupId = nodeBuilder.groupId;
		childNodesIds = nodeBuilder.childNodesIds;
		filterIds = nodeBuilder.filterIds;
		// Filled from the builder's relativeColdStateTimeSpanMillis, set by
		// setRelativeColdStateTimeSpanMillis.
		relativeColdStateTime = nodeBuilder.relativeColdStateTimeSpanMillis;
		initialStateSelection = nodeBuilder.initialStateSelection;
		coldStateFromCurrentRunWorkflowId = nodeBuilder.coldStateFromCurrentRunWorkflowId;
		defaultColdStateForColdStateFromCurrentRun = nodeBuilder.defaultColdStateForColdStateFromCurrentRun;
		relativePeriod = nodeBuilder.relativePeriod;
		relativeStartTime = nodeBuilder.relativeStartTime;
		relativeWarmStateTimeSpanMillis = nodeBuilder.relativeWarmStateTimeSpanMillis;
		warmStateSelectionRelativePeriod = nodeBuilder.warmStateSelectionRelativePeriod;
		configuredForecastLength = nodeBuilder.configuredForecastLength;
		permission = nodeBuilder.permission;
		runWorkflowLocallyPermission = nodeBuilder.runWorkflowLocallyPermission;
		runSecondaryWorkflowPermission = nodeBuilder.runSecondaryWorkflowPermission;
		runWorkflowAtServerPermission = nodeBuilder.runWorkflowAtServerPermission;
		displayGroupIds = nodeBuilder.displayGroupIds;
		displayId = nodeBuilder.displayId;
		plotId = nodeBuilder.plotId;
		timeSeriesButtonsPanelId = nodeBuilder.timeSeriesButtonsPanelId;
		graceTime = nodeBuilder.graceTime;
		// Same list instance as the builder's visibleModifiers, so addModifierType calls on the
		// builder after build still change what this node reports.
		visibleModifiers = nodeBuilder.visibleModifiers;
		attributeModifierLocationConstraint = nodeBuilder.attributeModifierLocationConstraint;
		thresholdValueSets = nodeBuilder.thresholdValueSets;
		nonSelectedBackgroud = nodeBuilder.nonSelectedBackgroud;
		selectedBackGround = nodeBuilder.selectedBackGround;
		nonSelectedText = nodeBuilder.nonSelectedText;
		selectedText = nodeBuilder.selectedText;
		scadaDisplayId = nodeBuilder.scadaDisplayId;
		scadaPanelId = nodeBuilder.scadaPanelId;

	}

	public boolean hasShowAutoApproveCheckBoxDefined() {
		return hasShowEnableAutoApproveCheckBoxDefined;
	}

	public boolean isShowEnableAutoApproveCheckBox() {
		return showEnableAutoApproveCheckBox;
	}

	public Set<String> getThresholdValueSets() {
		
		// Read-only view over the set; the set itself is never handed out for writing.
		return Collections.unmodifiableSet(thresholdValueSets);
	}

	public long getTimeZeroShift() {
		return timeZeroShift;
	}

	public String getMainPanel() {
		return mainPanel;
	}

	/**
	 * Returns the live list shared with the builder, so changes by a caller reach this node.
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
	 * With no configured types every type is visible; otherwise only listed ones, e.g. list [A]
	 * gives true for A and false for B, while an empty list gives true for both.
	 */
	boolean isModifierVisible(final ModifierType modifierType) {
		return visibleModifiers.isEmpty() || visibleModifiers.contains(modifierType);
	}

	/**
	 * Returns 0 when no types were configured, which isModifierVisible treats as all visible, so a
	 * count of 0 does not mean none are shown.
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

	public boolean isShowModifiers() {
		return showModifiers;
	}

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

	@Override
	public String toString() {
		return name;
	}

	public String getId() {
		return id;
	}

	@Override
	public int hashCode() {
		// A node without an id hashes to 0; otherwise the id's String hash is used.
		if (id == null) return 0;
		return id.hashCode();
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

	/**
	 * Replaces the array reference on this node only; the builder keeps whatever it held.
	 */
	public void setLocations(final String[] locations) {
		this.locations = locations;
	}

	public String[] getDisplayGroupIds() {
		return displayGroupIds;
	}

	public String getTimeSeriesButtonsPanelId() {
		return timeSeriesButtonsPanelId;
	}

	public Properties getProperties() {
		return properties;
	}

	public WorkflowDescriptor getWorkflowDescriptor() {
		return workflowDescriptor;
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

	/**
	 * Replaces the child entry equal to groupId with the given child ids, in place and in order.
	 * For example, children [a, g, b] with newChildNodes [x, y] and groupId g give [a, x, y, b].
	 * The other children keep their relative order. A null child array or null newChildNodes
	 * throws NullPointerException.
	 */
	public void replaceGroupId(final String[] newChildNodes, final String groupId) {
		// The size assumes groupId occurs exactly once: with no match the last slot stays null,
		// and with two or more matches the writes pass the end and throw
		// ArrayIndexOutOfBoundsException. An empty newChildNodes shrinks the array by one,
		// removing the group entry.
		final String[] newChildNodesIds = Clasz.strings.newArray(getChildNodesIds().length + newChildNodes.length - 1);

		int index = 0;
		for (String childNodeId : getChildNodesIds()) {

			// On a match, the new ids take the group's position, and the group id itself is not
			// copied.
			if (TextUtils.equals(groupId, childNodeId)) {

				for (String newChildNode : newChildNodes) {
					newChildNodesIds[index++] = newChildNode;
				}
				continue;
			}

			newChildNodesIds[index++] = childNodeId;
		}

		// Swapped in only after the whole new array is filled, so an exception above leaves the
		// old children untouched.
		childNodesIds = newChildNodesIds;
	}

	public String[] getChildNodesIds() {
		return childNodesIds;
	}

	/**
	 * Linear search that returns the position of the first child id equal to id, or -1 when id is
	 * null or absent. For example, id "b" in [a, b, b] gives 1. A node whose child array is null
	 * throws NullPointerException for any non-null id.
	 */
	public int getChildIndex(final String id) {

		if (id == null) {
			return -1;
		}

		for (int i = 0; i < childNodesIds.length; i++) {
			if (id.equals(childNodesIds[i])) {
				return i;
			}
		}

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

	public HtmlColor getNonSelectedBackgroud() {
		return nonSelectedBackgroud;
	}

	public HtmlColor getSelectedBackGround() {
		return selectedBackGround;
	}

	public HtmlColor getNonSelectedText() {
		return nonSelectedText;
	}

	public HtmlColor getSelectedText() {
		return selectedText;
	}

	public String getScadaDisplayId() {
		return scadaDisplayId;
	}

	public String getScadaPanelId() {
		return scadaPanelId;
	}

	/**
	 * Collects node settings with defaults before build() makes the Node. Only the setters for
	 * level, locations, the auto-approve checkbox, the custom info label, the approved-forecast
	 * button, the save-local-run button and local run return this for chaining. The rest return
	 * void, so a chain has to stop at them.
	 */
	public static class NodeBuilder  {

		/**
		 * Fixed by the constructor; there are no setters for these three.
		 */
		private final String id;
		private final boolean showModifiers;
		private final String name;
		private SecondaryWorkflow secondaryWorkflow = null;
		private boolean showMacroButton = false;
		/**
		 * Defaults to true, unlike most flags here, while its companion flag defaults to false.
		 */
		private boolean useForecastLengthFromInteractiveForecastDisplay = true;
		private boolean hasUseForecastLengthFromInteractiveForecastDisplay = false;
		private boolean showWorkflowDescriptionBox = false;
		private boolean hasWorkflowDescriptionBox = false;
		private String areaId = null;
		private boolean localRun = false;
		private boolean showEnableAutoApproveCheckBox = false;
		private boolean hasShowEnableAutoApproveCheckBoxDefined = false;
		private TimeStep cardinalTimeStepStartTime = null;
		private TimeStep initialStartTimeCardinalTimeStep = null;
		private TimeStep cardinalTimeStepForecastLength = null;
		private TimeStep initialEndTimeCardinalTimeStep = null;
		private boolean hideModifiersOverviewPanel = false;
		private boolean checkStatusBeforeServerRun = false;
		private String mainPanel = null;
		private String url = null;
		/**
		 * Defaults to true, as does initialStateSelection below.
		 */
		private boolean useStatusParentNode = true;
		private boolean disableAdvancedButton = false;
		private boolean disableAdvancedButtonDefinedInConfiguration = false;
		private final ArrayList<String> toolWindows = new ArrayList<String>();
		/**
		 * Long.MIN_VALUE is the value a built node reports for every long setting whose setter was
		 * not called.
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
		 * These three default to their NONE objects rather than null, so a built node returns a
		 * non-null value unless a setter passed null.
		 */
		private Properties properties = Properties.NONE;
		private WorkflowDescriptor workflowDescriptor = WorkflowDescriptor.NONE;
		private ModuleInstanceDescriptors moduleInstanceDescriptors = ModuleInstanceDescriptor.NONE;
		private boolean alwaysVisibleInForecasterNotes = false;
		private String mapExtendId = null;
		private String groupId = null;
		private String[] childNodesIds = null;
		private String[] locations = null;
		private String[] filterIds = null;
		private long relativeColdStateTimeSpanMillis = Long.MIN_VALUE;
		private boolean initialStateSelection = true;
		private String coldStateFromCurrentRunWorkflowId = null;
		private CustomInfoLabel customInfoLabel = null;
		private long defaultColdStateForColdStateFromCurrentRun = Long.MIN_VALUE;
		private RelativePeriod relativePeriod = null;
		private long relativeStartTime = Long.MIN_VALUE;
		private long relativeWarmStateTimeSpanMillis = Long.MIN_VALUE;
		private RelativePeriod warmStateSelectionRelativePeriod = null;
		private long configuredForecastLength = Long.MIN_VALUE;
		/**
		 * Stays -1 unless setLevel is called.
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
		 * Starts empty, so a node built without threshold sets returns an empty unmodifiable set.
		 */
		private Set<String> thresholdValueSets = new HashSet<String>();
		final private ArrayList<ModifierType> visibleModifiers = new ArrayList<ModifierType>();
		/**
		 * Defaults to the ALWAYS_VALID_CONSTRAINT object, so a node built without this setter
		 * never returns null here.
		 */
		private Constraint<Location> attributeModifierLocationConstraint = Constraint.ALWAYS_VALID_CONSTRAINT;
		private String scadaDisplayId = null;
		private String scadaPanelId = null;
		/**
		 * No initializer, so these colours are null unless set.
		 */
		private HtmlColor nonSelectedBackgroud ;
		private HtmlColor selectedBackGround ;
		private HtmlColor nonSelectedText ;
		private HtmlColor selectedText;

		public String getId() {
			return id;
		}

		/**
		 * Takes the three values that cannot be changed later; every other field keeps the default
		 * shown above until a setter runs.
		 */
		public NodeBuilder(final String id, final String name, final boolean showModifiers) {
			this.id = id;
			this.name = name;
			this.showModifiers = showModifiers;
		}

		/**
		 * Copies the caller's set, so later changes to it do not reach the builder; a null
		 * argument throws NullPointerException from the HashSet constructor.
		 */
		public void setThresholdValueSets(Set<String> set) {
			
			this.thresholdValueSets= new HashSet<String>(set);
		}

		/**
		 * Returns the builder for chaining, as do the setters down to setLocalRun.
		 */
		public NodeBuilder setLevel(final int level) {
			this.level = level;
			return this;
		}

		public NodeBuilder setLocations(final String[] locations) {
			this.locations = locations;
			return this;
		}

		/**
		 * Sets the value and marks it as explicitly defined in one call, so the companion flag can
		 * only become true here.
		 */
		public NodeBuilder setShowAutoApproveCheckBox(final boolean showEnableAutoApproveCheckBox) {
			this.showEnableAutoApproveCheckBox = showEnableAutoApproveCheckBox;
			this.hasShowEnableAutoApproveCheckBoxDefined = true;
			return this;
		}

		public NodeBuilder setCustomInfoLabel(final CustomInfoLabel customInfoLabel) {
			this.customInfoLabel = customInfoLabel;
			return this;
		}

		public NodeBuilder setShowRunApprovedForecastButton(final boolean showRunApprovedForecastButton) {
			this.showRunApprovedForecastButton = showRunApprovedForecastButton;
			return this;
		}

		public NodeBuilder setSaveLocalRunButtonEnabled(final boolean saveLocalRunEnabled) {
			this.saveLocalRunEnabled = saveLocalRunEnabled;
			return this;
		}

		public NodeBuilder setLocalRun(final boolean localRun) {
			this.localRun = localRun;
			return this;
		}
		/**
		 * Returns void, unlike the chained setters above, as do all setters from here down.
		 */
		public void setNonSelectedBackgroud(HtmlColor nonSelectedBackgroud) {
			this.nonSelectedBackgroud = nonSelectedBackgroud;
			
		}

		public void setSelectedBackGround(HtmlColor selectedBackGround) {
			
			this.selectedBackGround= selectedBackGround; 
		}

		public void setNonSelectedText(HtmlColor nonSelectedText) {
			this.nonSelectedText = nonSelectedText;
			
		}

		public void setSelectedText(HtmlColor selectedText) {
			this.selectedText = selectedText;
			
		}

		/**
		 * ArrayList allows duplicates, so adding a type twice counts twice in
		 * visibleModifiersCount but changes nothing in isModifierVisible.
		 */
		public void addModifierType(final ModifierType modifierType) {
			this.visibleModifiers.add(modifierType);
		}

		public void setAttributeModifierLocationConstraint(final Constraint<Location> attributeModifierLocationConstraint) {
			this.attributeModifierLocationConstraint = attributeModifierLocationConstraint;
		}

		/**
		 * Appends to the list that built nodes share, so calls made after build also show up in
		 * those nodes.
		 */
		public void addToolWindow(final String toolWindow) {
			this.toolWindows.add(toolWindow);
		}

		public void setShowMacroButton(final boolean showMacroButton) {
			this.showMacroButton = showMacroButton;
		}

		public void setUseForecastLengthFromInteractiveForecastDisplay(final boolean useForecastLengthFromInteractiveForecastDisplay) {
			this.useForecastLengthFromInteractiveForecastDisplay = useForecastLengthFromInteractiveForecastDisplay;
		}

		public void setHasUseForecastLengthFromInteractiveForecastDisplay(final boolean hasUseForecastLengthFromInteractiveForecastDisplay) {
			this.hasUseForecastLengthFromInteractiveForecastDisplay = hasUseForecastLengthFromInteractiveForecastDisplay;
		}

		public void setShowWorkflowDescriptionBox(final boolean showWorkflowDescriptionBox) {
			this.showWorkflowDescriptionBox = showWorkflowDescriptionBox;
		}

		public void setHasWorkflowDescriptionBox(final boolean hasWorkflowDescriptionBox) {
			this.hasWorkflowDescriptionBox = hasWorkflowDescriptionBox;
		}

		public void setAreaId(final String areaId) {
			this.areaId = areaId;
		}

		public void setCardinalTimeStepStartTime(final TimeStep cardinalTimeStepStartTime) {
			this.cardinalTimeStepStartTime = cardinalTimeStepStartTime;
		}

		public void setInitialStartTimeCardinalTimeStep(final TimeStep initialStartTimeCardinalTimeStep) {
			this.initialStartTimeCardinalTimeStep = initialStartTimeCardinalTimeStep;
		}

		public void setCardinalTimeStepForecastLength(final TimeStep cardinalTimeStepForecastLength) {
			this.cardinalTimeStepForecastLength = cardinalTimeStepForecastLength;
		}

		/**
		 * Fills the node's initialForecastLengthCardinalTimeStep.
		 */
		public void setInitialEndTimeCardinalTimeStep(final TimeStep initialEndTimeCardinalTimeStep) {
			this.initialEndTimeCardinalTimeStep = initialEndTimeCardinalTimeStep;
		}

		public void setHideModifiersOverviewPanel(final boolean hideModifiersOverviewPanel) {
			this.hideModifiersOverviewPanel = hideModifiersOverviewPanel;
		}

		public void setCheckStatusBeforeServerRun(final boolean checkStatusBeforeServerRun) {
			this.checkStatusBeforeServerRun = checkStatusBeforeServerRun;
		}

		public void setMainPanel(final String mainPanel) {
			this.mainPanel = mainPanel;
		}

		public void setUrl(final String url) {
			this.url = url;
		}

		public void setUseStatusParentNode(final boolean useStatusParentNode) {
			this.useStatusParentNode = useStatusParentNode;
		}

		public void setDisableAdvancedButton(final boolean disableAdvancedButton) {
			this.disableAdvancedButton = disableAdvancedButton;
		}

		public void setDisableAdvancedButtonDefinedInConfiguration(final boolean disableAdvancedButtonDefinedInConfiguration) {
			this.disableAdvancedButtonDefinedInConfiguration = disableAdvancedButtonDefinedInConfiguration;
		}

		public void setTimeZeroShift(final long timeZeroShift) {
			this.timeZeroShift = timeZeroShift;
		}

		public void setDefaultModifierId(final String defaultModifierId) {
			this.defaultModifierId = defaultModifierId;
		}

		public void setOnlyEditDefaultModifier(final boolean onlyEditDefaultModifier) {
			this.onlyEditDefaultModifier = onlyEditDefaultModifier;
		}

		public void setOnlyEditDefaultModifierDefined(final boolean onlyEditDefaultModifierDefined) {
			this.onlyEditDefaultModifierDefined = onlyEditDefaultModifierDefined;
		}

		public void setReadOnly(final boolean readOnly) {
			this.readOnly = readOnly;
		}

		public void setPredefinedTimeZero(final long predefinedTimeZero) {
			this.predefinedTimeZero = predefinedTimeZero;
		}

		public void setPreviousNodesIds(final String[] previousNodesIds) {
			this.previousNodesIds = previousNodesIds;
		}

		public void setProperties(final Properties properties) {
			this.properties = properties;
		}

		public void setWorkflowDescriptor(final WorkflowDescriptor workflowDescriptor) {
			this.workflowDescriptor = workflowDescriptor;
		}

		public void setModuleInstanceDescriptors(final ModuleInstanceDescriptors moduleInstanceDescriptors) {
			this.moduleInstanceDescriptors = moduleInstanceDescriptors;
		}

		public void setAlwaysVisibleInForecasterNotes(final boolean alwaysVisibleInForecasterNotes) {
			this.alwaysVisibleInForecasterNotes = alwaysVisibleInForecasterNotes;
		}

		public void setMapExtendId(final String mapExtendId) {
			this.mapExtendId = mapExtendId;
		}

		public void setGroupId(final String groupId) {
			this.groupId = groupId;
		}

		public void setChildNodesIds(final String[] childNodesIds) {
			this.childNodesIds = childNodesIds;
		}

		public void setFilterIds(final String[] filterIds) {
			this.filterIds = filterIds;
		}

		/**
		 * Read back from the node through getRelativeColdStateTime.
		 */
		public void setRelativeColdStateTimeSpanMillis(final long relativeColdStateTimeSpanMillis) {
			this.relativeColdStateTimeSpanMillis = relativeColdStateTimeSpanMillis;
		}

		public void setInitialStateSelection(final boolean initialStateSelection) {
			this.initialStateSelection = initialStateSelection;
		}

		public void setColdStateFromCurrentRunWorkflowId(final String coldStateFromCurrentRunWorkflowId) {
			this.coldStateFromCurrentRunWorkflowId = coldStateFromCurrentRunWorkflowId;
		}

		public void setDefaultColdStateForColdStateFromCurrentRun(final long defaultColdStateForColdStateFromCurrentRun) {
			this.defaultColdStateForColdStateFromCurrentRun = defaultColdStateForColdStateFromCurrentRun;
		}

		public void setRelativePeriod(final RelativePeriod relativePeriod) {
			this.relativePeriod = relativePeriod;
		}

		public void setRelativeStartTime(final long relativeStartTime) {
			this.relativeStartTime = relativeStartTime;
		}

		public void setRelativeWarmStateTimeSpanMillis(final long relativeWarmStateTimeSpanMillis) {
			this.relativeWarmStateTimeSpanMillis = relativeWarmStateTimeSpanMillis;
		}

		public void setWarmStateSelectionRelativePeriod(final RelativePeriod warmStateSelectionRelativePeriod) {
			this.warmStateSelectionRelativePeriod = warmStateSelectionRelativePeriod;
		}

		/**
		 * Declares Castor's checked ValidationException, so callers must catch or rethrow it even
		 * though the body only stores the value.
		 */
		public void setConfiguredForecastLength(final long configuredForecastLength) throws ValidationException {
			this.configuredForecastLength = configuredForecastLength;
		}

		public void setPermission(final String permission) {
			this.permission = permission;
		}

		public void setRunWorkflowLocallyPermission(final String runWorkflowLocallyPermission) {
			this.runWorkflowLocallyPermission = runWorkflowLocallyPermission;
		}

		public void setRunWorkflowAtServerPermission(final String runWorkflowAtServerPermission) {
			this.runWorkflowAtServerPermission = runWorkflowAtServerPermission;
		}

		public void setRunSecondaryWorkflowPermission(final String runSecondaryWorkflowPermission) {
			this.runSecondaryWorkflowPermission = runSecondaryWorkflowPermission;
		}

		public void setDisplayGroupIds(final String[] displayGroupIds) {
			this.displayGroupIds = displayGroupIds;
		}

		public void setDisplayId(final String displayId) {
			this.displayId = displayId;
		}

		public void setPlotId(final String plotId) {
			this.plotId = plotId;
		}

		public void setTimeSeriesButtonsPanelId(final String timeSeriesButtonsPanelId) {
			this.timeSeriesButtonsPanelId = timeSeriesButtonsPanelId;
		}

		public void setGraceTime(final long graceTime) {
			this.graceTime = graceTime;
		}

		public void setSecondaryWorkflow(final SecondaryWorkflow secondaryWorkflow) {
			this.secondaryWorkflow = secondaryWorkflow;
		}

		public void setScadaDisplayId(String scadaDisplayId) {
			this.scadaDisplayId = scadaDisplayId;
		}

		public void setScadaPanelId(String scadaPanelId) {
			this.scadaPanelId = scadaPanelId;
			
		}

		/**
		 * Each call makes a new Node, but all nodes from one builder share its tool window list,
		 * modifier list, threshold set and arrays.
		 */
		public Node build() {
			return new Node(this);
		}
	}
}
