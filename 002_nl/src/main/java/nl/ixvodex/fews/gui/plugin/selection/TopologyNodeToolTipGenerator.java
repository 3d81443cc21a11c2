/*
 * Builds the HTML tooltip text for a topology segment node from the node's current task run. The
 * text covers dispatch time, run id and T0, the state selection, the last changed modifier and
 * status-specific messages. generateToolTip assembles the text in order and hands the state part
 * to addStateToolTip, which appends to the string it is given and returns it. The date formatter
 * and the environment are the only state the methods share.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.text.SimpleDateFormat;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;

public class TopologyNodeToolTipGenerator {
    /**
     * Localised message texts, looked up by key from the "messages" bundle of this package; each
     * key used below is shared by all instances.
     */
    public static final Messages MESSAGES = Messages.initLanguage(TopologyNodeToolTipGenerator.class.getPackage().getName(), "messages");
    /**
     * Formats millisecond times as ISO-like local timestamps without a zone suffix, so times
     * appear in the JVM default time zone.
     */
    private final SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private final FewsEnvironment fewsEnvironment;

    public TopologyNodeToolTipGenerator(FewsEnvironment fewsEnvironment) {
        this.fewsEnvironment = fewsEnvironment;
    }

    /**
     * Returns null when the node has no current task run (null or NONE), so no tooltip is shown;
     * otherwise returns one HTML string whose lines are separated by br tags.
     */
    public String generateToolTip(SegmentNode segmentNode) {
        TaskRunDescriptor mRTDescriptor = segmentNode.getCurrentTaskRunDescriptor();
        if (mRTDescriptor == null || mRTDescriptor == TaskRunDescriptor.NONE) return null;
        long t0 = mRTDescriptor.getTime0();
        String tooltipText = "<html><font size=\"2\">node: " + segmentNode.getNode().getName();
        tooltipText += "<br>Dispatch time: " + dft.format(mRTDescriptor.getDispatchTime());
        tooltipText += "<br>Task run id: " + mRTDescriptor.getId();
        tooltipText += "<br>T0 used in workflow: " + dft.format(t0) + " system time: " + dft.format(fewsEnvironment.getSystemTime());

        // The header built above is discarded when the task has no properties: null is returned,
        // as for a node without a task run.
        TaskProperties taskProperties = mRTDescriptor.getTaskDescriptor().getTaskProperties();
        if (taskProperties == TaskProperties.NONE) return null;
        // The state-selection lines come before the modifier and status lines because the string
        // is appended strictly in this order.
        tooltipText = addStateToolTip(mRTDescriptor, tooltipText, taskProperties);
        ModifierDescriptor lastChangedModifierDescriptor = segmentNode.getLastChangedModifierDescriptor();
        if (lastChangedModifierDescriptor != null) {
            // synch level 5 means the modifier has been committed
            boolean committed = lastChangedModifierDescriptor.getSynchLevel() == 5;
            tooltipText += "<br>Last changed modifier: modifier: " + segmentNode.getLastChangedModifierName() + " with id " + lastChangedModifierDescriptor.getModifierId() + " "
                    + lastChangedModifierDescriptor.getSystemActivityDescriptor().getId() + " " + dft.format(segmentNode.getModifierModificationTime()) +
                    " visible " + lastChangedModifierDescriptor.isVisible() + " committed " + committed +
                    " task run: " + dft.format(segmentNode.getCurrentTaskRunDescriptor().getDispatchTime());
        }
        // Only the three invalid kinds add a line; any other status adds nothing here.
        switch (segmentNode.getCurrentStatus()) {
            case STATE_SELECTION_INVALID:
                String stateSelectionInvalid = MESSAGES.getString("stateSelectionInvalid");
                tooltipText += "<br>" + stateSelectionInvalid;
                break;
            case FORECAST_LENGTH_INVALID:
                String forecastLengthInvalid = MESSAGES.getString("forecastLengthInvalid");
                long forecastLength = taskProperties.getForecastLength();
                // The forecast end is T0 plus the forecast length, e.g. T0 2020-01-01T00:00:00
                // with a length of 86400000 ms shows 2020-01-02T00:00:00.
                String forecastEpoch = dft.format(mRTDescriptor.getTime0() + forecastLength);
                tooltipText += "<br>" + forecastLengthInvalid + ": " + forecastEpoch;
                break;
            case UPSTREAM_NODE_INVALID:
            case UPSTREAM_NODE_INVALID_OUTDATED:
                String upstreamNodeInvalid = MESSAGES.getString("upstreamNodeInvalid");
                tooltipText += "<br>" + upstreamNodeInvalid + " because " + segmentNode.getPreviousNodeInvalidMessage();
                break;
        }
        // Reference comparison: the extra line appears only when the status comes from another
        // node, whose string form is appended.
        if (segmentNode.getStatusProvidingSegmentNode() != segmentNode) {
            String statusProvidedByParent = MESSAGES.getString("statusProvidedByParent");
            tooltipText += "<br>" + statusProvidedByParent + ' ' + segmentNode.getStatusProvidingSegmentNode();
        }

        // Flags forecast runs that finished successfully (outdated or not) but have no local data
        // to show.
        if ((segmentNode.getCurrentStatus() == SegmentNode.Type.FULLY_SUCCESSFUL || segmentNode.getCurrentStatus() == SegmentNode.Type.FULLY_SUCCESSFUL_OUTDATED) &&
            segmentNode.getCurrentTaskRunDescriptor() != null && segmentNode.getCurrentTaskRunDescriptor().isForecast() && !segmentNode.localForecastAvailable()) {
            tooltipText += "<br>no local data available for this simulation";
        }
        return tooltipText + "</font></html>";
    }

    /**
     * Appends the lines that describe how the task's initial state is chosen, with times resolved
     * against the run's T0, and returns the extended text.
     */
    private String addStateToolTip(TaskRunDescriptor mRtDescriptor,  String tooltipText, TaskProperties taskProperties) {
        StateSelection stateSelection = taskProperties.getStateSelection();
        long t0 = mRtDescriptor.getTime0();
        if (stateSelection == StateSelection.NONE) {
            String noStateSelected = MESSAGES.getString("NoStateSelected");
            tooltipText += "<br>" + noStateSelected;
        }

        // The warm-state search period is relative, so it is turned into absolute start and end
        // times by anchoring it at T0.
        if (stateSelection instanceof WarmStateSelection) {
            WarmStateSelection warmStateSelection = (WarmStateSelection) stateSelection;
            Period warmStateSearchPeriod = warmStateSelection.getWarmStateRelativeSearchPeriod().getPeriod(t0);
            String fromText = MESSAGES.getString( "warmStateSearchPeriodFrom");
            String toText = MESSAGES.getString( "warmStateSearchPeriodTo");
            tooltipText += "<br>" + fromText + ' ' + dft.format(warmStateSearchPeriod.getStartTime()) + ' ' + toText + ' ' + dft.format(warmStateSearchPeriod.getEndTime());
        }

        if (stateSelection instanceof ColdStateSelection) {
            ColdStateSelection coldStateSelection = (ColdStateSelection) stateSelection;
            long t0ColdState = coldStateSelection.getColdStateTime(t0);
            String coldStateId = coldStateSelection.getColdStateGroupId();
            // A cold state without a group id is shown as "Default".
            if (coldStateId == null) coldStateId = "Default";
            String coldStateSelected = MESSAGES.getString("coldStateSelected");
            tooltipText += "<br>" + coldStateSelected + ' ' + coldStateId + ' ' + dft.format(t0ColdState);
        }
        return tooltipText;
    }
}
