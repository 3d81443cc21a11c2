/*
 * Builds an aggregated copy of one regular time series on a coarser time step, picked by the user
 * from configured time spans or time steps, and offers a hide-original check box whose state is
 * stored in the user settings. The configured spans or steps must be set before init, because init
 * builds the selection panel from whichever selection exists then. A combo-box change updates the
 * selection and fires the registered action listener, and the caller then asks calculate for the
 * new result. A configured time span wins over a configured time step in the panel, the label and
 * calculate.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.SingleTimeSeriesBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredTimeSpanConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredTimeStepsConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserSettingsComponentLabelProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.usersettings.TimeSpanSelectionPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.usersettings.TimeStepSelectionPanel;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

public class AggregationFunction extends TimeSeriesStatisticalFunction implements ActionListenerConsumer, UserInputComponentProvider, UserSettingsComponentLabelProvider, ConfiguredTimeStepsConsumer, ConfiguredTimeSpanConsumer, SingleTimeSeriesBasedStatisticalFunction
{
    private final JCheckBox hideOriginalTimeSeriesCheckBox = new JCheckBox(MESSAGES.getString("Statistics.HideOriginalSeries"));

    /**
     * Set only by the time-step constructor and returned by getTimeStep; calculate takes its step
     * from the user selection instead.
     */
    private TimeStep timeStep = null;

    /**
     * When false every series is averaged; when true the rule follows the header's parameter type,
     * see getAggregationRule.
     */
    private final boolean aggregateByParameterType;

    private long[] configuredTimeSpans = Clasz.longs.emptyArray();
    private TimeStep[] configuredTimeSteps = TimeStep.clasz.emptyArray();

    /**
     * Long.MIN_VALUE marks "no span selected"; it changes only when a non-empty span list arrives,
     * and its state decides which panel, label and step are used.
     */
    private long selectedTimeSpan = Long.MIN_VALUE;
    private TimeStep selectedTimeStep = null;

    private ActionListener actionListener = null;

    private JPanel userSettingsPanel = null;

    /**
     * Handles combo-box changes from either selection panel. Spans are checked before steps
     * because getUserSettingsPanel builds a span panel whenever spans are configured, so the index
     * points into the array that panel was built from.
     */
    private void itemListener(final ItemEvent event)
    {
        final int selectedIndex = ((JComboBox) event.getSource()).getSelectedIndex();
        // An index of -1 means the combo box has no selection, so the stored selection stays as it
        // was.
        if(selectedIndex != -1)
        {
            if(configuredTimeSpans.length > 0)
            {
                selectedTimeSpan = configuredTimeSpans[selectedIndex];

                // A null event is passed because the listener only needs to know that the result
                // must be recomputed.
                actionListener.actionPerformed(null);
            }
            else if(configuredTimeSteps.length > 0)
            {
                selectedTimeStep = configuredTimeSteps[selectedIndex];

                actionListener.actionPerformed(null);
            }
        }
    }

    private void hideOriginalTimeSeriesUserSettingsListener(final ActionEvent event)
    {
        // The key pair is the same one the other statistical functions read, so this choice also
        // applies to them on their next init.
        UserSettings.setBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", hideOriginalTimeSeriesCheckBox.isSelected());
    }

    @Override
    public void setActionListener(final ActionListener actionListener)
    {
        this.actionListener = actionListener;

        hideOriginalTimeSeriesCheckBox.addActionListener(actionListener);
    }

    @Override
    public void removeActionListener(final ActionListener actionListener)
    {
        // The listener is removed from the check box as well, so it no longer hears check-box
        // clicks after removal.
        this.actionListener = null;

        hideOriginalTimeSeriesCheckBox.removeActionListener(actionListener);
    }

    @Override
    public void init(final TimeSeriesArrays timeSeriesArrays)
    {
        // The panel is built once here, so spans or steps configured after init do not appear in
        // it.
        userSettingsPanel = getUserSettingsPanel();

        userSettingsPanel.add(hideOriginalTimeSeriesCheckBox);

        // The stored preference is read only once the user settings are initialized; otherwise the
        // check box keeps its unchecked default.
        if (UserSettings.isInitialized())
        {
            hideOriginalTimeSeriesCheckBox.setSelected(UserSettings.getBoolean("StatisticalTimeSeries", //
                                                                               "HideOriginalTimeSeries", //
                                                                               false));
        }

        hideOriginalTimeSeriesCheckBox.addActionListener(this::hideOriginalTimeSeriesUserSettingsListener);
    }

    @Override
    public void setConfiguredTimeSteps(final TimeStep[] configuredTimeSteps)
    {
        // An empty list is ignored, so earlier configured steps and the current selection stay in
        // place.
        if(configuredTimeSteps.length == 0)
            return;

        this.configuredTimeSteps = configuredTimeSteps;
        // A selection that is still present survives a reconfiguration; for example, a selected
        // step B with new steps {A, B} stays B, while new steps {A} select A.
        if(selectedTimeStep == null || !ObjectArrayUtils.contains(this.configuredTimeSteps, selectedTimeStep))
            selectedTimeStep = this.configuredTimeSteps[0];
    }

    @Override
    public void setConfiguredTimeSpans(final long[] configuredTimeSpans)
    {
        if(configuredTimeSpans.length == 0)
            return;

        this.configuredTimeSpans = configuredTimeSpans;

        // Same rule as for steps: with spans {10, 20} and selection 20 the selection stays 20, and
        // with spans {10} it becomes 10.
        if(selectedTimeSpan == Long.MIN_VALUE || !LongArrayUtils.contains(this.configuredTimeSpans, selectedTimeSpan))
            selectedTimeSpan = this.configuredTimeSpans[0];
    }

    public AggregationFunction(final FunctionType functionType)
    {
        super(functionType, 0L, false);
        aggregateByParameterType = false;
    }

    public AggregationFunction(final FunctionType functionType, final TimeStep timeStep, final boolean ignoreMissings, final boolean aggregateByParameterType)
    {
        super(functionType, 0L, ignoreMissings);
        this.timeStep = timeStep;
        this.aggregateByParameterType = aggregateByParameterType;
    }

    public AggregationFunction(final FunctionType functionType, final long timeSpan, final boolean ignoreMissings, final boolean aggregateByParameterType)
    {
        super(functionType, timeSpan, ignoreMissings);
        this.aggregateByParameterType = aggregateByParameterType;
        this.timeStep = null;
    }

    public TimeStep getTimeStep()
    {
        return timeStep;
    }

    @Override
    public JComponent provideUserInputComponent(final TimeSeriesArrays timeSeriesArrays)
    {
        // Returns the panel built in init, or null if init has not run yet.
        return userSettingsPanel;
    }

    private JPanel getUserSettingsPanel()
    {
        if(selectedTimeSpan != Long.MIN_VALUE)
            return new TimeSpanSelectionPanel(configuredTimeSpans, this::itemListener);
        else if(selectedTimeStep != null)
            return new TimeStepSelectionPanel(configuredTimeSteps, this::itemListener);
        return new JPanel();
    }

    /**
     * Returns null when no span or step is selected, or when the source time step is not regular;
     * otherwise it returns a new series and leaves the source unchanged.
     */
    public TimeSeriesArray calculate(final TimeSeriesArray srcTimeSeriesArray)
    {
        TimeStep timeStep = null;
        if(selectedTimeSpan != Long.MIN_VALUE)
            timeStep = RelativeEquidistantTimeStep.getInstance(selectedTimeSpan, srcTimeSeriesArray.getPeriod().getStartTime());
        else if(selectedTimeStep != null)
            timeStep = selectedTimeStep;

        if(timeStep != null && srcTimeSeriesArray.getTimeStep().isRegular())
        {
            final TimeSeriesHeader srcHeader = srcTimeSeriesArray.getHeader();
            final TimeSeriesArray destTimeSeriesArray = new TimeSeriesArray(srcTimeSeriesArray.getType(), srcHeader, timeStep);
            // The source period is adjusted to the target step before the destination is sized, so
            // the aggregation fills whole target intervals.
            destTimeSeriesArray.ensurePeriod(TimeStepUtils.makePeriodValidAccordingToTimeStep(srcTimeSeriesArray.getPeriod(), timeStep));

            TimeSeriesAggregationUtils.calculateAggregation(srcTimeSeriesArray, getAggregationRule(srcHeader), destTimeSeriesArray, getIgnoreMissings());
            return destTimeSeriesArray;
        }
        return null;
    }

    /**
     * For example, with aggregateByParameterType true, an accumulative header gives the
     * ACCUMULATIVE rule, an instantaneous header gives the INSTANTANEOUS rule, and any other type
     * gives MEAN.
     */
    private TimeSeriesAggregationUtils.AggregationRule getAggregationRule(final TimeSeriesHeader header)
    {
        if(!aggregateByParameterType)
            return TimeSeriesAggregationUtils.AggregationRule.MEAN;

        if(header.getParameterType() == ParameterType.INSTANTANEOUS)
            return TimeSeriesAggregationUtils.AggregationRule.INSTANTANEOUS;
        else if(header.getParameterType() == ParameterType.ACCUMULATIVE)
            return TimeSeriesAggregationUtils.AggregationRule.ACCUMULATIVE;
        else
            return TimeSeriesAggregationUtils.AggregationRule.MEAN;
    }

    /**
     * Returns the text of the active selection, a span before a step, or an empty string when
     * neither is set.
     */
    public String provideUserSettingsComponentLabel()
    {
        String userSettingsComponentLabel = "";
        if(selectedTimeSpan != Long.MIN_VALUE)
            userSettingsComponentLabel = TimeSpanSelectionPanel.getTimeSpanText(selectedTimeSpan);
        else if(selectedTimeStep != null)
            userSettingsComponentLabel = selectedTimeStep.toString();
        return userSettingsComponentLabel;
    }

    @Override
    public boolean isHideOriginalTimeSeries()
    {
        return (hideOriginalTimeSeriesCheckBox.isSelected());
    }
}
