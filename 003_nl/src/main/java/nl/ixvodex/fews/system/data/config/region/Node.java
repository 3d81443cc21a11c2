/*
 * Mutable configuration holder for one node of a navigation structure. A node refers to its
 * neighbours by id only: previous node ids, a next node id and child node ids. Settings are filled
 * through setters, usually after one of two constructors. Most values have a default that means
 * "not set": Long.MIN_VALUE for the long fields, -1 for level, null for references and NONE
 * objects for properties, workflow and module instances. Modifier visibility uses an allow-list in
 * which empty means everything is allowed. The hash code depends only on the id.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.ValidationException;

/**
 * Besides plain settings, the class holds the child-list editing in replaceGroupId and the shared
 * NONE placeholder node.
 */
public class Node {
	private String id = null;
	private boolean showMacroButton;
	private String areaId = null;
	private boolean localRun = false;
	private boolean showModifiers = true;
	private TimeStep cardinalTimeStepStartTime = null;
	private TimeStep initialStartTimeCardinalTimeStep = null;
	private TimeStep cardinalTimeStepEndTime = null;
	private TimeStep initialEndTimeCardinalTimeStep = null;
	private boolean hideModifiersOverviewPanel = false;
	private boolean checkStatusBeforeServerRun = false;
	private String defaultModifierId = null;
	private boolean onlyEditDefaultModifier = false;
	private boolean readOnly = false;
	/**
	 * Long.MIN_VALUE marks a time zero that is not predefined. The other long fields below use the
	 * same sentinel for "not configured".
	 */
	private long predefinedTimeZero = Long.MIN_VALUE;

	private boolean showRunApprovedForecastButton = false;
	private boolean saveLocalRunEnabled = false;
	private String name = null;
	/**
	 * Neighbour links are kept as ids, not as Node references, so resolving them to nodes happens
	 * outside this class.
	 */
	private String[] previousNodesIds = null;
	private String nextNodeId = null;
	/**
	 * The properties and module-instance setters reject null, so these fields never become null.
	 * The workflow descriptor setter has no such check.
	 */
	private Properties properties = Properties.NONE;
	private WorkflowDescriptor workflowDescriptor = WorkflowDescriptor.NONE;
	private ModuleInstanceDescriptors moduleInstanceDescriptors = ModuleInstanceDescriptors.NONE;
	private boolean alwaysVisibleInForecasterNotes = false;
	private String mapExtendId = null;
	private String groupId = null;
	private String[] childNodesIds = null;
	private String[] locations = null;
	private String[] filterIds = null;
	/**
	 * Stored exactly as passed in, unlike the warm-state span, which its setter negates.
	 */
	private long relativeColdStateTimeSpanMillis = Long.MIN_VALUE;
	private boolean initialStateSelection = true;
	private String coldStateFromPreviousRunWorkflowId = null;
	private long defaultColdStateForColdStateFromPreviousRun = Long.MIN_VALUE;

	private RelativePeriod relativePeriod = null;
	private long relativeWarmStateTimeSpanMillis = Long.MIN_VALUE;
	private RelativePeriod warmStateSelectionRelativePeriod = null;
	private long configuredForecastLength = Long.MIN_VALUE;
	/**
	 * -1 until a level is assigned.
	 */
	private int level = -1;
	private String permission = null;
	private String[] displayGroupIds = null;
	private String timeSeriesButtonsPanelId = null;
	private long graceTime = Long.MIN_VALUE;

	/**
	 * Allow-list of modifier types; an empty list means no restriction.
	 */
	private final ArrayList<ModifierType> visibleModifiers = new ArrayList<ModifierType>();

	public boolean isShowMacroButton() {
		return showMacroButton;
	}

	public void setShowMacroButton(final boolean showMacroButton) {
		this.showMacroButton = showMacroButton;
	}


	public boolean isCheckStatusBeforeServerRun() {
		return checkStatusBeforeServerRun;
	}

	public void setCheckStatusBeforeServerRun(final boolean checkStatusBeforeServerRun) {
		this.checkStatusBeforeServerRun = checkStatusBeforeServerRun;
	}

	public boolean isHideModifiersOverviewPanel() {
		return hideModifiersOverviewPanel;
	}

	public void setHideModifiersOverviewPanel(final boolean hideModifiersOverviewPanel) {
		this.hideModifiersOverviewPanel = hideModifiersOverviewPanel;
	}

	public TimeStep getInitialStartTimeCardinalTimeStep() {
		return initialStartTimeCardinalTimeStep;
	}

	public TimeStep getInitialEndTimeCardinalTimeStep() {
		return initialEndTimeCardinalTimeStep;
	}

	public TimeStep getCardinalTimeStepStartTime() {
		return cardinalTimeStepStartTime;
	}

	public TimeStep getCardinalTimeStepEndTime() {
		return cardinalTimeStepEndTime;
	}

	public long getPredefinedTimeZero() {
		return predefinedTimeZero;
	}

	public void setPredefinedTimeZero(final long predefinedTimeZero) {
		this.predefinedTimeZero = predefinedTimeZero;
	}

	/**
	 * With no types added, every type is visible. After adding, for example, types A and B, only A
	 * and B are visible and a type C is not.
	 */
	protected boolean isModifierVisible(final ModifierType modifierType) {
		return visibleModifiers.isEmpty() || visibleModifiers.contains(modifierType);
	}

	/**
	 * 0 means no restriction, not "no modifiers visible".
	 */
	public int visibleModifiersCount() {
		return visibleModifiers.size();
	}

	/**
	 * Duplicates are not filtered, so adding the same type twice raises the count to 2.
	 */
	public void addModifierType(final ModifierType modifierEditorType) {
		visibleModifiers.add(modifierEditorType);
	}


	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(final boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isOnlyEditDefaultModifier() {
		return onlyEditDefaultModifier;
	}

	public void setOnlyEditDefaultModifier(final boolean onlyEditDefaultModifier) {
		this.onlyEditDefaultModifier = onlyEditDefaultModifier;
	}

	/**
	 * Keeps the default WorkflowDescriptor.NONE; only the modifier flag is chosen here.
	 */
	public Node(final boolean showModifiers) {
		this.showModifiers = showModifiers;
	}

	/**
	 * showModifiers keeps its default of true when this constructor is used.
	 */
	public Node(final WorkflowDescriptor workflowDescriptor) {
		this.workflowDescriptor = workflowDescriptor;
	}

	public boolean isShowModifiers() {
		return showModifiers;
	}

	public void setWorkflowDescriptor(final WorkflowDescriptor workflowDescriptor) {
		this.workflowDescriptor = workflowDescriptor;
	}

	/**
	 * Package-private; Long.MIN_VALUE means no grace time was configured.
	 */
	long getGraceTime() {
		return graceTime;
	}

	public void setGraceTime(final long graceTime) {
		this.graceTime = graceTime;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(final String areaId) {
		this.areaId = areaId;
	}

	public boolean isShowRunApprovedForecastButton() {
		return showRunApprovedForecastButton;
	}

	public void setShowRunApprovedForecastButton(final boolean showRunApprovedForecastButton) {
		this.showRunApprovedForecastButton = showRunApprovedForecastButton;
	}

	public boolean isSaveLocalRunEnabled() {
		return saveLocalRunEnabled;
	}

	public void setSaveLocalRunEnabled(boolean saveLocalRunEnabled) {
		this.saveLocalRunEnabled = saveLocalRunEnabled;
	}

	public RelativePeriod getWarmStateSelectionRelativePeriod() {
		return warmStateSelectionRelativePeriod;
	}

	public void setWarmStateSelectionRelativePeriod(final RelativePeriod warmStateSelectionRelativePeriod) {
		this.warmStateSelectionRelativePeriod = warmStateSelectionRelativePeriod;
	}

	public RelativePeriod getRelativePeriod() {
		return relativePeriod;
	}

	public void setRelativePeriod(final RelativePeriod relativePeriod) {
		this.relativePeriod = relativePeriod;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(final String permission) {
		this.permission = permission;
	}

	public String getColdStateFromPreviousRunWorkflowId() {
		return coldStateFromPreviousRunWorkflowId;
	}

	public void setColdStateFromPreviousRunWorkflowId(final String coldStateFromPreviousRunWorkflowId) {
		this.coldStateFromPreviousRunWorkflowId = coldStateFromPreviousRunWorkflowId;
	}

	public long getDefaultColdStateForColdStateFromPreviousRun() {
		return defaultColdStateForColdStateFromPreviousRun;
	}

	public void setDefaultColdStateForColdStateFromPreviousRun(final long defaultColdStateWhenColdStateFromPreviousRun) {
		this.defaultColdStateForColdStateFromPreviousRun = defaultColdStateWhenColdStateFromPreviousRun;
	}

	public boolean isInitialStateSelection() {
		return initialStateSelection;
	}

	public void setInitialStateSelection(final boolean initialStateSelection) {
		this.initialStateSelection = initialStateSelection;
	}

	public long getRelativeWarmStateTimeSpanMillis() {
		return relativeWarmStateTimeSpanMillis;
	}

	public void setRelativeWarmStateTimeSpanMillis(final long relativeWarmStateTimeSpanMillis) {
		// Stores the negated argument, so passing 3600000 makes the getter return -3600000.
		// Long.MIN_VALUE negates to itself, so the unset sentinel survives a round trip unchanged.
		this.relativeWarmStateTimeSpanMillis = -relativeWarmStateTimeSpanMillis;
	}

	public long getRelativeColdStateTimeSpanMillis() {
		return relativeColdStateTimeSpanMillis;
	}

	public void setRelativeColdStateTimeSpanMillis(final long relativeColdStateTimeSpanMillis) {
		this.relativeColdStateTimeSpanMillis = relativeColdStateTimeSpanMillis;
	}

	public String[] getFilterIds() {
		return filterIds;
	}

	public void setFilterIds(final String[] filterId) {
		filterIds = filterId;
	}

	public String getDefaultModifierId() {
		return defaultModifierId;
	}

	public void setDefaultModifierId(final String defaultModifierId) {
		this.defaultModifierId = defaultModifierId;
	}

	public boolean isLocalRun() {
		return localRun;
	}

	public void setLocalRun(final boolean localRun) {
		this.localRun = localRun;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(final int level) {
		this.level = level;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(final String groupId) {
		this.groupId = groupId;
	}

	@Override
	public String toString() {
		// Returns the display name, which is null until setName is called.
		return name;
	}

	public String getId() {
		return id;
	}

	@Override
	public int hashCode() {
		// Unset ids hash to 0; otherwise the hash follows the id string.
		if (id == null) return 0;
		return id.hashCode();
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String[] getPreviousNodesIds() {
		return previousNodesIds;
	}

	public void setPreviousNodesIds(final String[] previousNodesIds) {
		this.previousNodesIds = previousNodesIds;
	}

	public String getNextNodeId() {
		return nextNodeId;
	}

	public void setNextNodeId(final String nextNodeId) {
		this.nextNodeId = nextNodeId;
	}

	public String[] getLocations() {
		return locations;
	}

	public void setLocations(final String[] locations) {
		this.locations = locations;
	}

	public String[] getDisplayGroupIds() {
		return displayGroupIds;
	}

	public void setDisplayGroupIds(final String[] displayGroupIds) {
		this.displayGroupIds = displayGroupIds;
	}

	public String getTimeSeriesButtonsPanelId() {
		return timeSeriesButtonsPanelId;
	}

	public void setTimeSeriesButtonsPanelId(final String timeSeriesButtonsPanelId) {
		this.timeSeriesButtonsPanelId = timeSeriesButtonsPanelId;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(final Properties properties) {
		// Rejects null so that getProperties always returns an object, at worst Properties.NONE.
		if (properties == null) throw new IllegalArgumentException("properties == null");
		this.properties = properties;
	}

	public void setInitialStartTimeCardinalTimeStep(final TimeStep initialStartTimeCardinalTimeStep) {
		this.initialStartTimeCardinalTimeStep = initialStartTimeCardinalTimeStep;
	}

	public void setInitialEndTimeCardinalTimeStep(final TimeStep initialEndTimeCardinalTimeStep) {
		this.initialEndTimeCardinalTimeStep = initialEndTimeCardinalTimeStep;
	}

	public void setCardinalTimeStepStartTime(final TimeStep cardinalTimeStepStartTime) {
		this.cardinalTimeStepStartTime = cardinalTimeStepStartTime;
	}

	public void setCardinalTimeStepEndTime(final TimeStep cardinalTimeStepEndTime) {
		this.cardinalTimeStepEndTime = cardinalTimeStepEndTime;
	}

	public WorkflowDescriptor getWorkflowDescriptor() {
		return workflowDescriptor;
	}

	public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
		return moduleInstanceDescriptors;
	}

	public void setModuleInstanceDescriptors(final ModuleInstanceDescriptors moduleInstanceDescriptors) {
		// Same rule as setProperties: the field is never null.
		if (moduleInstanceDescriptors == null) throw new IllegalArgumentException("moduleInstanceDescriptors == null");
		this.moduleInstanceDescriptors = moduleInstanceDescriptors;
	}

	public String getMapExtendId() {
		return mapExtendId;
	}

	public void setMapExtendId(final String zoomExtentId) {
		this.mapExtendId = zoomExtentId;
	}

	public boolean isAlwaysVisibleInForecasterNotes() {
		return alwaysVisibleInForecasterNotes;
	}

	public void setAlwaysVisibleInForecasterNotes(final boolean alwaysVisibleInForecasterNotes) {
		this.alwaysVisibleInForecasterNotes = alwaysVisibleInForecasterNotes;
	}

	/**
	 * Splices children into the child list in place of the entry equal to groupId, keeping order.
	 * Example: [a, g, b] with g replaced by [c, d] gives length 3 + 2 - 1 = 4 and the result [a,
	 * c, d, b]. The new array is sized for exactly one matching entry, and childNodesIds must
	 * already be set.
	 */
	public void replaceGroupId(final String[] children, final String groupId) {
		final String[] newIds = new String[childNodesIds.length + children.length - 1];
		int pos = 0;
		for (int i = 0; i < childNodesIds.length; i++) {
			// Matching entries are expanded into all the children, and every other id is copied
			// unchanged.
			if (TextUtils.equals(groupId, childNodesIds[i])) {
				for (int j = 0; j < children.length; j++) {
					newIds[pos++] = children[j];
				}
			} else {
				newIds[pos++] = childNodesIds[i];
			}
		}
		// Replaces the reference to the array rather than changing the old one, so arrays already
		// returned by getChildNodesIds are unaffected.
		this.childNodesIds = newIds;
	}

	public String[] getChildNodesIds() {
		return childNodesIds;
	}

	public void setChildNodesIds(final String[] childNodesIds) {
		this.childNodesIds = childNodesIds;
	}

	/**
	 * Returns the position of the first matching child, or -1 for a null id or no match.
	 * childNodesIds must not be null when this is called.
	 */
	public int getChildIndex(final String id) {
		if (id == null) return -1;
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

	public void setConfiguredForecastLength(final TimeSpanComplexType configuredForecastLength) throws ValidationException {
		// Converts the configured time span through CastorUtils into a long value; a conversion
		// failure surfaces as ValidationException.
		this.configuredForecastLength = CastorUtils.createTimeSpanFromCastor(configuredForecastLength);
	}

	/**
	 * Shared placeholder node with modifiers hidden. Its getId override returns "none", but
	 * hashCode reads the id field, which stays null here, so the placeholder hashes to 0.
	 */
	public static final Node NONE = new Node(false) {
		@Override
		public String getId() {
			return "none";
		}

		@Override
		public String toString() {
			return "NONE";
		}
	};
}
