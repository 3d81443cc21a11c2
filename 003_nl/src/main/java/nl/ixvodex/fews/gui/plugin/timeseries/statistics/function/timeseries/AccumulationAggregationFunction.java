/*
 * Builds a coarser series from one regular scalar source series by summing its values into
 * intervals of a configured time span or time step. The summing is handed to the transformation
 * module's serial statistics function with SUM. Callers pass the configured spans or steps first,
 * then call init, which picks the mode and builds the settings panel, and only then call
 * calculate. A combo box in that panel changes the selection and notifies the registered action
 * listener. The checkbox next to it reports whether the source series should be hidden and stores
 * that choice in user settings.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import nl.ixvodex.fews.castor.StatisticsSerialComplexType;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.SingleTimeSeriesBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredTimeSpanConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredTimeStepsConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.InputValidationProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.usersettings.TimeSpanSelectionPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.usersettings.TimeStepSelectionPanel;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSerialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsType;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AccumulationAggregationFunction extends TimeSeriesStatisticalFunction implements InputValidationProvider, SingleTimeSeriesBasedStatisticalFunction, UserInputComponentProvider, ActionListenerConsumer, ConfiguredTimeSpanConsumer, ConfiguredTimeStepsConsumer {

    private static final Logger log = LogManager.getLogger();

    /**
     * Listener notified after the user picks another span or step; the combo handler calls it
     * directly, so it has to be registered before the panel is used.
     */
    private ActionListener actionListener = null;
    private JPanel userSettingsPanel = null;
    /**
     * Long.MIN_VALUE until init runs; init then sets it to the first configured span, or to 0 when
     * nothing is configured.
     */
    private long selectedTimeSpan = Long.MIN_VALUE;
    private long[] configuredTimeSpans = Clasz.longs.emptyArray();
    private TimeStep selectedTimeStep = null;
    private TimeStep[] configuredTimeSteps = TimeStep.clasz.emptyArray();
    private final JCheckBox hideOriginalTimeSeriesCheckBox = MnemonicUtils.createCheckBox(Messages.get("Statistics.HideOriginalSeries"));

    /**
     * Chosen once in init: spans take precedence over steps, so at most one flag is true, and both
     * false means calculate returns an empty series.
     */
    private boolean showTimeSpans = false;
    private boolean showTimeSteps = false;


    @Override
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
        // The same listener is put on the checkbox, so toggling hide-original notifies it just
        // like a selection change does.
        hideOriginalTimeSeriesCheckBox.addActionListener(actionListener);
    }

    @Override
    public void removeActionListener(ActionListener actionListener) {
        // The field is cleared whatever listener is passed; the argument only matters for removing
        // it from the checkbox.
        this.actionListener = null;
        hideOriginalTimeSeriesCheckBox.removeActionListener(actionListener);
    }

    private void comboBoxItemListener(ItemEvent e) {
        int index = ((JComboBox<?>) e.getSource()).getSelectedIndex();
        // An index of -1 means nothing is selected, so the selection and listener are left alone.
        if (index == -1) return;
        // The index is applied to the array whose panel init built, as told by showTimeSpans.
        if (showTimeSpans) this.selectedTimeSpan = configuredTimeSpans[index];
        else this.selectedTimeStep = configuredTimeSteps[index];
        // Fires with a null event, so listeners must not rely on the event argument.
        actionListener.actionPerformed(null);
    }

    private void hideOriginalTimeSeriesUserSettingsListener(ActionEvent e) {
        // Stores the checkbox state under the same category and key that init reads back, so the
        // next init restores it.
        UserSettings.setBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", hideOriginalTimeSeriesCheckBox.isSelected());
    }

    @Override
    public void setConfiguredTimeSpans(long[] timeSpans) {
        // Stored as given and only read in init, so it has to be called before init to take
        // effect.
        this.configuredTimeSpans = timeSpans;
    }

    @Override
    public void setConfiguredTimeSteps(TimeStep[] timeSteps) {
        this.configuredTimeSteps = timeSteps;
    }

    @Override
    public JComponent provideUserInputComponent(TimeSeriesArrays timeSeries) {
        // Returns the panel built by init, so it is null before init; the series argument is not
        // used.
        return userSettingsPanel;
    }

    private JPanel getUserSettingsPanel() {
        if (showTimeSpans) {
            return new TimeSpanSelectionPanel(configuredTimeSpans, this::comboBoxItemListener);
        }
        if (showTimeSteps) {
            return new TimeStepSelectionPanel(configuredTimeSteps, this::comboBoxItemListener);
        }
        // With nothing configured, an empty panel still hosts the hide-original checkbox.
        return new JPanel();
    }

    @Override
    public void init(TimeSeriesArrays timeSeries) {
        // Configured spans win over steps; the first entry is preselected so calculate has a
        // target before the user touches the combo box.
        if (configuredTimeSpans.length > 0) {
            selectedTimeSpan = this.configuredTimeSpans[0];
            showTimeSpans = true;
        } else if (configuredTimeSteps.length > 0) {
            selectedTimeStep = this.configuredTimeSteps[0];
            showTimeSteps = true;
        } else {
            // Neither flag is set on this path, so calculate skips aggregation and returns an
            // empty series.
            selectedTimeSpan = 0;
        }

        userSettingsPanel = getUserSettingsPanel();
        userSettingsPanel.add(hideOriginalTimeSeriesCheckBox);
        // The stored preference is read only when user settings are available; otherwise the
        // checkbox keeps its current state.
        if (UserSettings.isInitialized()) {
            hideOriginalTimeSeriesCheckBox.setSelected(UserSettings.getBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", false));
        }
        hideOriginalTimeSeriesCheckBox.addActionListener(this::hideOriginalTimeSeriesUserSettingsListener);
    }

    public AccumulationAggregationFunction(final FunctionType functionType) {
        super(functionType, 0, false);
    }

    @Override
    public boolean validateInputTimeSeries(TimeSeriesArrays timeSeries) {
        // Accepts the set as soon as one series is scalar with a regular time step; an empty set
        // is rejected.
        for (int x = 0; x < timeSeries.size(); x++) {
            TimeSeriesArray timeSerie = timeSeries.get(x);
            if (timeSerie.isScalar() && timeSerie.getHeader().getTimeStep().isRegular()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public TimeSeriesArray calculate(TimeSeriesArray sourceSeries) {
        // A duplicate of the source with its values cleared is the fallback result, keeping the
        // source header when no aggregation happens.
        TimeSeriesArray aggregatedSeries = sourceSeries.duplicate();
        aggregatedSeries.clear();

        TimeStep targetTimeStep = null;
        if (showTimeSpans) {
            // A span becomes a relative equidistant step built from the span length and the source
            // period's start time.
            targetTimeStep = RelativeEquidistantTimeStep.getInstance(selectedTimeSpan, sourceSeries.getPeriod().getStartTime());
        } else if (showTimeSteps) {
            // A configured step is converted to the source series' time zone before use.
            targetTimeStep = selectedTimeStep.forTimeZone(sourceSeries.getTimeStep().getTimeZone());
        }

        // only aggregate a regular source series to a configured time step or time span;
        // without either, the empty series is returned
        if (targetTimeStep != null && sourceSeries.getTimeStep().isRegular()) {
            // create header for aggregated timeseries
            TimeSeriesHeader header = sourceSeries.getHeader();
            TimeSeriesHeader aggregatedHeader;
            // The output header must carry the target step: a FEWS header is copied through its
            // own method, and any other header through a DefaultTimeSeriesHeader copy with the
            // step replaced.
            if (header instanceof FewsTimeSeriesHeader) {
                FewsTimeSeriesHeader copyhead = (FewsTimeSeriesHeader) header;
                aggregatedHeader = copyhead.createCopyNewTimeStep(targetTimeStep);
            } else {
                DefaultTimeSeriesHeader copyhead = new DefaultTimeSeriesHeader(header);
                copyhead.setTimeStep(targetTimeStep);
                aggregatedHeader = copyhead;
            }
            // create array to hold aggregated series and set period
            aggregatedSeries = new TimeSeriesArray(aggregatedHeader, targetTimeStep);
            // The source period is adjusted to the target step before it is set, so the output
            // slots fall on target step times.
            aggregatedSeries.ensurePeriod(TimeStepUtils.makePeriodValidAccordingToTimeStep(sourceSeries.getPeriod(), targetTimeStep));

            //use transformation module to aggregate
            StatisticsSerialFunction statisticsSerialFunction = new StatisticsSerialFunction();
            StatisticsSerialComplexType statisticsSerialComplexType = new StatisticsSerialComplexType();
            // SUM makes each output value the total of the source values inside its target
            // interval, e.g. source values 1, 2 and 3 falling in one interval give 6.
            statisticsSerialFunction.setStatisticsType(StatisticsType.SUM);
            TimeSeriesArray[] inputs = new TimeSeriesArray[]{sourceSeries};
            TimeSeriesArray[] outputs = new TimeSeriesArray[]{aggregatedSeries};
            // The variable names only pair each input and output array within the transformation
            // call.
            String[] inputVariables = new String[]{"inputVariable"};
            String[] outputVariables = new String[]{"outputVariable"};
            try {
                TransformationModuleUtils.runTransformation(inputs, inputVariables, statisticsSerialFunction, outputVariables, outputs, statisticsSerialComplexType, null);
            } catch (Exception ex) {
                log.error("error in accumulationAggregation function: " + ex.getMessage(), ex);
                // On failure the partly filled output is cleared, so the caller gets an empty
                // series that still carries the target header.
                aggregatedSeries.clear();
            }
        }
        return aggregatedSeries;
    }

    @Override
    public boolean isHideOriginalTimeSeries() {
        // Reports the live checkbox state; the stored user setting is written only by the checkbox
        // listener.
        return this.hideOriginalTimeSeriesCheckBox.isSelected();
    }
}
