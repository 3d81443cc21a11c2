/*
 * Builds the HTML tooltip text shown for a topology tree node, describing that node's current task
 * run. generateToolTip chooses a what-if layout or a segment layout, then threads one string
 * through the add helpers. Each helper appends zero or more "<br>"-separated lines and returns the
 * longer string, so the caller must reassign the result. All times go through one shared formatter
 * with a fixed pattern. A null result means no tooltip is shown.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.util.Locale;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TopologyNode;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;

import org.jetbrains.annotations.NotNull;

public class TopologyNodeToolTipGenerator {

	/**
	 * One formatter, fixed to GMT and the US locale, is shared by every time in the tooltip, so
	 * the text does not change with the workstation's default zone.
	 */
	private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
	private final FewsEnvironment fewsEnvironment;

	public TopologyNodeToolTipGenerator(FewsEnvironment fewsEnvironment) {
		this.fewsEnvironment = fewsEnvironment;
	}


	/**
	 * Returns null, and so no tooltip, when the node has no current run (null or NONE), or for a
	 * segment node whose task has no properties. Any other result starts with <html> so Swing
	 * renders it as HTML, and it always ends with the closing font and html tags.
	 */
	public String generateToolTip(TopologyTreeNode topologyTreeNode) {
		TaskRunDescriptor currentTaskRunDescriptor = topologyTreeNode.getTopologyNode().getCurrentTaskRunDescriptor();
		if (currentTaskRunDescriptor == null || currentTaskRunDescriptor == TaskRunDescriptor.NONE)
			return null;

		// What-if nodes get their own layout, built from the run of the WhatIfNode itself rather
		// than the topology node checked above.
		if (topologyTreeNode.isWhatIfNode())
			return createWhatIfTooltip(topologyTreeNode);
		else {
			SegmentNode segmentNode = topologyTreeNode.getSegmentNode();
			String tooltip = "<html><font size=\"2\">node: " + segmentNode.getNode().getName();
			tooltip = addTaskRunInfoToTooltip(currentTaskRunDescriptor, tooltip);
			// Shows both the T0 the run actually used and the T0 the segment would get now from
			// the current system time, so any gap between them is visible.
			tooltip = addTimeZeroInfoToTooltip(currentTaskRunDescriptor, tooltip, InteractiveForecastingUtil.getTimeZeroForSegmentNode(segmentNode, fewsEnvironment.getSystemTime()));
			tooltip = addCompletionTimeToTooltip(currentTaskRunDescriptor, tooltip);


			TaskProperties taskProperties = currentTaskRunDescriptor.getTaskDescriptor().getTaskProperties();
			// This check runs only after the node, run, T0 and completion lines are built; when it
			// matches, those lines are dropped and no tooltip appears.
			if (taskProperties == TaskProperties.NONE)
				return null;

			tooltip = addStateToolTip(currentTaskRunDescriptor, tooltip, taskProperties);

			ModifierDescriptor lastChangedModifierDescriptor = segmentNode.getLastChangedModifierDescriptor();
			if (lastChangedModifierDescriptor != null)
				tooltip = addModifiersInfo(segmentNode, tooltip, lastChangedModifierDescriptor);
			// Warns that a modifier used by the last run has since been removed, independent of
			// the last-changed modifier line above.
			if (segmentNode.modifiersRemovedAfterDispatchTime()) {
				tooltip += "<br>Modifiers: modifier: " + segmentNode.getRemovedModifierName()
					+ " was applied in the last run, but is not available anymore";
			}

			tooltip = addStatusInfoToToolTip(currentTaskRunDescriptor, segmentNode, tooltip, taskProperties);

			// This is an identity comparison: the line appears only when the status comes from a
			// different SegmentNode instance, which is written out by string concatenation.
			if (segmentNode.getStatusProvidingSegmentNode() != segmentNode) {
				tooltip += "<br>" + Messages.get("statusProvidedByParent") + " " + segmentNode.getStatusProvidingSegmentNode();
			}
			// Flags a successful forecast run, current or outdated, whose results are not present
			// locally, so the green status is not mistaken for viewable data.
			if ((segmentNode.getCurrentStatus() == SegmentNode.Type.FULLY_SUCCESSFUL
					|| segmentNode.getCurrentStatus() == SegmentNode.Type.FULLY_SUCCESSFUL_OUTDATED)
					&& segmentNode.getCurrentTaskRunDescriptor() != null
					&& segmentNode.getCurrentTaskRunDescriptor().isForecast()
					&& !segmentNode.localForecastAvailable()
			) {
				tooltip += "<br>no local data available for this simulation";
			}

			tooltip += "</font></html>";

			return tooltip;
		}
	}

	/**
	 * Adds one explanatory line for the invalid-status cases, with both upstream variants sharing
	 * the same line; every other status adds nothing. For example, with a 48-hour forecast length,
	 * the forecast-length line shows the moment 48 hours after the run's T0.
	 */
	private String addStatusInfoToToolTip(TaskRunDescriptor currentTaskRunDescriptor, SegmentNode segmentNode, String tooltip, TaskProperties taskProperties) {
		switch (segmentNode.getCurrentStatus()) {
			case STATE_SELECTION_INVALID:
				tooltip += "<br>" + Messages.get("stateSelectionInvalid");
				break;
			case FORECAST_LENGTH_INVALID:
				String forecastLengthInvalid = Messages.get("forecastLengthInvalid");
				long forecastLength = taskProperties.getForecastLength();
				tooltip += "<br>" + forecastLengthInvalid + ": " +
					dateFormat.format(currentTaskRunDescriptor.getTime0() + forecastLength);
				break;
			case UPSTREAM_NODE_INVALID:
			case UPSTREAM_NODE_INVALID_OUTDATED:
				tooltip += "<br>" + Messages.get("upstreamNodeInvalid") + " because " + segmentNode.getPreviousNodeInvalidMessage();
				break;
			default:
				break;
		}
		return tooltip;
	}

	/**
	 * Long.MIN_VALUE is treated as "no completion time", so a run without one gets no completion
	 * line.
	 */
	private String addCompletionTimeToTooltip(TaskRunDescriptor currentTaskRunDescriptor, String tooltip) {
		long completionTime = currentTaskRunDescriptor.getCompletionTime();
		if (completionTime != Long.MIN_VALUE)
			tooltip += "<br>Completion time: " + dateFormat.format(completionTime);
		return tooltip;
	}

	@NotNull
	private String addTimeZeroInfoToTooltip(TaskRunDescriptor currentTaskRunDescriptor, String tooltip, long timeZeroForSegmentNode) {
		tooltip += "<br>T0 used in workflow: " + dateFormat.format(currentTaskRunDescriptor.getTime0())
			+ " system time: " + dateFormat.format(timeZeroForSegmentNode);
		return tooltip;
	}

	@NotNull
	private String createWhatIfTooltip(TopologyTreeNode topologyTreeNode) {
		WhatIfNode whatIfNode = topologyTreeNode.getWhatIfNode();
		String tooltip = "<html><font size=\"2\">What-if node: " + whatIfNode.getWhatIfScenarioDescriptor().getName();

		TaskRunDescriptor currentTaskRunDescriptor = whatIfNode.getCurrentTaskRunDescriptor();
		if (currentTaskRunDescriptor == null || currentTaskRunDescriptor == TaskRunDescriptor.NONE)
			return tooltip + "</font></html>";

		tooltip = addTaskRunInfoToTooltip(currentTaskRunDescriptor, tooltip);

		switch (whatIfNode.getCurrentStatus()) {
			case WHAT_IF_INVALID:
				tooltip += "<br>What-if is changed after the last run at:"
					+ dateFormat.format(whatIfNode.getWhatIfScenarioDescriptor().getModificationTime());
				break;
			case MODIFIERS_INVALID:
				ModifierDescriptor lastChangedModifierDescriptor = whatIfNode.getLastChangedModifierDescriptor();
				tooltip = addModifiersInfo(whatIfNode, tooltip, lastChangedModifierDescriptor);
				tooltip += "<br>Modifier is changed after the last run:"
					+ dateFormat.format(whatIfNode.getModifierModificationTime());
				break;
		}

		tooltip += "</font></html>";
		return tooltip;
	}


	/**
	 * Shared by segment and what-if nodes through the TopologyNode type. The task run time it
	 * prints is the dispatch time of the node's own current run, not of a descriptor passed in by
	 * the caller.
	 */
	private String addModifiersInfo(TopologyNode topologyNode, String tooltip, ModifierDescriptor lastChangedModifierDescriptor) {
		boolean committed = lastChangedModifierDescriptor.getSynchLevel() == 5;
		tooltip += "<br>Last changed modifier: modifier: " + topologyNode.getLastChangedModifierName() +
			" with id " + lastChangedModifierDescriptor.getModifierId() +
			" " + lastChangedModifierDescriptor.getSystemActivityDescriptor().getId() +
			" " + dateFormat.format(topologyNode.getModifierModificationTime()) +
			" visible " + lastChangedModifierDescriptor.isVisible() + " committed " + committed +
			" task run: " + dateFormat.format(topologyNode.getCurrentTaskRunDescriptor().getScheduledDispatchTime())
		;
		return tooltip;
	}

	private String addTaskRunInfoToTooltip(TaskRunDescriptor taskRunDescriptor, String tooltip) {
		tooltip += "<br>Dispatch time: " + dateFormat.format(taskRunDescriptor.getScheduledDispatchTime());
		tooltip += "<br>Task run id: " + taskRunDescriptor.getId();
		return tooltip;
	}

	/**
	 * Describes how the task picks its starting state. NONE adds a no-state line, a warm selection
	 * shows its search window resolved against the run's T0, and a cold selection shows its group
	 * ("Default" when none is set) and the cold-state time derived from T0. The three checks are
	 * separate ifs, not an else chain.
	 */
	private String addStateToolTip(TaskRunDescriptor currentTaskRunDescriptor, String tooltip, TaskProperties taskProperties) {
		StateSelection stateSelection = taskProperties.getStateSelection();
		if (stateSelection == StateSelection.NONE)
			tooltip += "<br>" + Messages.get("NoStateSelected");

		if (stateSelection instanceof WarmStateSelection) {
			Period warmStateSearchPeriod = stateSelection.getWarmStateRelativeSearchPeriod().getPeriod(currentTaskRunDescriptor.getTime0());
			String warmStateSearchPeriodFrom = Messages.get("warmStateSearchPeriodFrom");
			String warmStateSearchPeriodTo = Messages.get("warmStateSearchPeriodTo");
			tooltip += "<br>" + warmStateSearchPeriodFrom + " " + dateFormat.format(warmStateSearchPeriod.getStartTime()) +
				" " + warmStateSearchPeriodTo + " " + dateFormat.format(warmStateSearchPeriod.getEndTime());
		}

		if (stateSelection instanceof ColdStateSelection) {
			long coldStateTime = stateSelection.getColdStateTime(currentTaskRunDescriptor.getTime0());
			String coldStateGroupId = stateSelection.getColdStateGroupId();
			if (coldStateGroupId == null)
				coldStateGroupId = "Default";
			tooltip += "<br>" + Messages.get("coldStateSelected") + " " + coldStateGroupId +
				" " + dateFormat.format(coldStateTime);
		}
		return tooltip;
	}
}
