/*
 * Accumulates one regular scalar series over intervals of a configured time span or time step,
 * writing the result on the source's own time step. It delegates to the transformation module's
 * accumulation-interval routine with SUM and no reset-to-zero condition. Passing in configured
 * spans or steps preselects their first entry, and init then builds the matching combo panel plus
 * the hide-original checkbox. A combo change updates the selection and notifies the registered
 * action listener, and the label provider shows the current selection as text.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.SingleTimeSeriesBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredTimeSpanConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredTimeStepsConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.InputValidationProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserSettingsComponentLabelProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.usersettings.TimeSpanSelectionPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.usersettings.TimeStepSelectionPanel;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation.AccumulationFunctionParameters;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation.AccumulationFunctionUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation.AccumulationType;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AccumulationIntervalFunction extends TimeSeriesStatisticalFunction implements ActionListenerConsumer, SingleTimeSeriesBasedStatisticalFunction, InputValidationProvider, UserInputComponentProvider, UserSettingsComponentLabelProvider, ConfiguredTimeSpanConsumer, ConfiguredTimeStepsConsumer {
    private static final Logger log = LogManager.getLogger();

    private long[] configuredTimeSpans = Clasz.longs.emptyArray();//use configured time spans if available...
    private TimeStep[] configuredTimeSteps = TimeStep.clasz.emptyArray();//... otherwise use configured time steps
    private ActionListener actionListener = null;
    private JPanel userSettingsPanel = null;

    /**
     * Long.MIN_VALUE marks that no span is configured; calculate only uses a span above 0, and the
     * label only shows a span different from this value.
     */
    private long selectedTimeSpan = Long.MIN_VALUE;
    private TimeStep selectedTimeStep = null;
    private final JCheckBox hideOriginalTimeSeriesCheckBox = MnemonicUtils.createCheckBox(Messages.get("Statistics.HideOriginalSeries"));


    @Override
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
        hideOriginalTimeSeriesCheckBox.addActionListener(this.actionListener);
    }

    @Override
    public void removeActionListener(ActionListener actionListener) {
        this.actionListener = null;
        hideOriginalTimeSeriesCheckBox.removeActionListener(actionListener);
    }

    private void itemListener(ItemEvent e) {
        int index = ((JComboBox<?>) e.getSource()).getSelectedIndex();
        // An index of -1 means no selection and is ignored.
        if (index != -1) {
            // Chooses the array by its contents rather than by a mode flag; spans win, matching
            // getUserSettingsPanel.
            if (configuredTimeSpans.length > 0) {
                this.selectedTimeSpan = configuredTimeSpans[index];
                // Notifies the registered listener with a null event.
                actionListener.actionPerformed(null);
            } else if (configuredTimeSteps.length > 0) {
                this.selectedTimeStep = configuredTimeSteps[index];
                actionListener.actionPerformed(null);
            }
        }

    }

    private void hideOriginalTimeSeriesUserSettingsListener(ActionEvent e) {
        UserSettings.setBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", hideOriginalTimeSeriesCheckBox.isSelected());
    }
    @Override
    public void setConfiguredTimeSpans(long[] timeSpans) {
        // Empty arrays are ignored, keeping the previous spans and selection; otherwise the first
        // span is preselected, which also makes calculate prefer the span over any selected step.
        if (timeSpans.length > 0) {
            this.configuredTimeSpans = timeSpans;
            selectedTimeSpan = configuredTimeSpans[0];
        }
    }

    @Override
    public void setConfiguredTimeSteps(TimeStep[] timeSteps) {
        // Same rule as for spans: empty input is ignored, otherwise the first step is preselected.
        if (timeSteps.length > 0) {
            this.configuredTimeSteps = timeSteps;
            selectedTimeStep = configuredTimeSteps[0];
        }
    }

    @Override
    public JComponent provideUserInputComponent(TimeSeriesArrays timeSeries) {
        // Null until init has built the panel; the argument is not used.
        return userSettingsPanel;
    }

    private JPanel getUserSettingsPanel() {
        if (configuredTimeSpans.length > 0) {
            return new TimeSpanSelectionPanel(configuredTimeSpans, this::itemListener);
        }
        // Falls back to the step panel even when no steps are configured.
        return new TimeStepSelectionPanel(configuredTimeSteps, this::itemListener);
    }

    @Override
    public boolean validateInputTimeSeries(TimeSeriesArrays timeSeries) {
        // One scalar series with a regular time step is enough; an empty set fails.
        for (int x = 0; x < timeSeries.size(); x++) {
            TimeSeriesArray timeSerie = timeSeries.get(x);
            if (timeSerie.isScalar() && timeSerie.getHeader().getTimeStep().isRegular()) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void init(TimeSeriesArrays timeSeries) {
        userSettingsPanel = getUserSettingsPanel();
        userSettingsPanel.add(hideOriginalTimeSeriesCheckBox);
        // Restores the hide-original choice stored by the checkbox listener, defaulting to false.
        hideOriginalTimeSeriesCheckBox.setSelected(UserSettings.getBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", false));
        hideOriginalTimeSeriesCheckBox.addActionListener(this::hideOriginalTimeSeriesUserSettingsListener);
    }

    public AccumulationIntervalFunction(final FunctionType type) {
        super(type, 0, false);
    }

    @Override
    public TimeSeriesArray calculate(TimeSeriesArray sourceSeries) {
        TimeStep targetTimeStep;
        if (selectedTimeStep != null) {
            // A selected step is converted to the source's time zone.
            targetTimeStep = selectedTimeStep.forTimeZone(sourceSeries.getTimeStep().getTimeZone());
        } else {
            targetTimeStep = null;
        }
        // A positive span overrides any step, so when both are set the span wins; its step is
        // built from the span length and the source period's start time.
        if (selectedTimeSpan > 0) {
            targetTimeStep = RelativeEquidistantTimeStep.getInstance(selectedTimeSpan, sourceSeries.getPeriod().getStartTime());
        }
        // The output shares the source header and time step, so the result is on the source's
        // resolution; it stays empty when the checks below fail.
        TimeSeriesArray accumulatedSeries = new TimeSeriesArray(sourceSeries.getHeader(), sourceSeries.getTimeStep());

        // Needs a target, a regular source step and at least one value; e.g. an irregular source
        // yields an empty result.
        if (targetTimeStep != null && sourceSeries.getTimeStep().isRegular() && !sourceSeries.isEmpty()) {
            // Covering the whole source period gives every source time a slot for its accumulated
            // value.
            accumulatedSeries.ensurePeriod(sourceSeries.getPeriod());

            try {
                // Fills accumulatedSeries by summing the source over intervals of the target step,
                // with no reset-to-zero condition.
                AccumulationFunctionUtils.calculateAccumulationInterval(getClass().getSimpleName(), sourceSeries, accumulatedSeries, targetTimeStep, false,
                        AccumulationType.SUM, AccumulationFunctionParameters.ResetToZeroCondition.NONE);
            } catch (Exception e) {
                log.error("Exception while calculating AccumulationIntervalFunction for %s. Message was: %s", sourceSeries, e);
                // On failure, whatever was written so far is returned.
                return accumulatedSeries;
            }
        }

        return accumulatedSeries;
    }

    @Override
    public String provideUserSettingsComponentLabel() {
        String hint = "";
        // Span text wins over the step; with neither a span nor a step the label is empty.
        if (selectedTimeSpan != Long.MIN_VALUE) {
            hint = TimeSpanSelectionPanel.getTimeSpanText(selectedTimeSpan);
        } else if (selectedTimeStep != null) {
            hint = selectedTimeStep.toString();
        }
        return hint;
    }

    @Override
    public boolean isHideOriginalTimeSeries() {
        // Returns the live checkbox state.
        return this.hideOriginalTimeSeriesCheckBox.isSelected();
    }
}
