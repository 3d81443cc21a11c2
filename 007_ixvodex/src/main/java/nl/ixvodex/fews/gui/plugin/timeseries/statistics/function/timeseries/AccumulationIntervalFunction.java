/*
 * Accumulates one scalar time series by sum over intervals of a user-chosen span or step, keeping
 * the original's time step in the result. The setters for configured spans and steps also
 * preselect the first entry. init then builds a span panel when spans exist, otherwise a step
 * panel, and adds a hide-original checkbox whose state is kept in user settings. Combo selections
 * update the chosen span or step and notify the registered action listener. calculate delegates to
 * the transformation module's accumulation utility with SUM and no reset condition, and the label
 * provider shows the current selection as text.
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
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AccumulationIntervalFunction extends TimeSeriesStatisticalFunction implements ActionListenerConsumer,
																						  SingleTimeSeriesBasedStatisticalFunction,
																						  InputValidationProvider,
																						  UserInputComponentProvider,
																						  UserSettingsComponentLabelProvider,
																						  ConfiguredTimeSpanConsumer,
																						  ConfiguredTimeStepsConsumer {
	private static final Logger log = LogManager.getLogger();

	private long[] configuredTimeSpans = Clasz.longs.emptyArray();
	private TimeStep[] configuredTimeSteps = (TimeStep[]) TimeStep.clasz.emptyArray();
	private ActionListener actionListener = null;

	/**
	 * Long.MIN_VALUE means no span is chosen; calculate ignores any value that is not positive,
	 * and the label provider checks for this exact value.
	 */
	private long selectedTimeSpan = Long.MIN_VALUE;
	private TimeStep selectedTimeStep = null;

	private JPanel userSettingsPanel = null;

	private final JCheckBox hideOriginalTimeSeriesCheckBox = new JCheckBox(MESSAGES.getString("Statistics.HideOriginalSeries"));

	public AccumulationIntervalFunction(final FunctionType functionType) {
		super(functionType, 0, false);
	}

	/**
	 * The index points into the spans when any are configured, else into the steps, matching the
	 * order used to build the panel.
	 */
	private void itemListener(ItemEvent event){
		final JComboBox<?> combobox = (JComboBox<?>)event.getSource();
		int index = combobox.getSelectedIndex();
		if (index != -1) {
			if (configuredTimeSpans.length > 0) {
				selectedTimeSpan = configuredTimeSpans[index];
				actionListener.actionPerformed(null);
			}
			else if (configuredTimeSteps.length > 0){
				selectedTimeStep = configuredTimeSteps[index];
				actionListener.actionPerformed(null);
			}
		}
	}

	private void hideOriginalTimeSeriesUserSettingsListener(ActionEvent event) {
		UserSettings.setBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", hideOriginalTimeSeriesCheckBox.isSelected());
	}

	@Override
	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
		hideOriginalTimeSeriesCheckBox.addActionListener(actionListener);
	}

	@Override
	public void removeActionListener(ActionListener listener) {
		this.actionListener = null;
		hideOriginalTimeSeriesCheckBox.removeActionListener(listener);
	}

	@Override
	public void setConfiguredTimeSpans(long[] configuredTimeSpans) {
		// An empty array is ignored, keeping the earlier spans and selection.
		if (configuredTimeSpans.length > 0){
			this.configuredTimeSpans = configuredTimeSpans;
			selectedTimeSpan = this.configuredTimeSpans[0];
		}
	}

	@Override
	public void setConfiguredTimeSteps(TimeStep[] timeSteps) {
		if (timeSteps.length > 0){
			this.configuredTimeSteps = timeSteps;
			selectedTimeStep = this.configuredTimeSteps[0];
		}
	}

	@Override
	public JComponent provideUserInputComponent(TimeSeriesArrays visibleTimeSeries) {
		return userSettingsPanel;
	}

	/**
	 * With neither spans nor steps configured, a step panel over an empty array is still returned.
	 */
	private JPanel getUserSettingsPanel(){
		if (configuredTimeSpans.length > 0) {
			return new TimeSpanSelectionPanel(configuredTimeSpans, this::itemListener);
		}
		return new TimeStepSelectionPanel(configuredTimeSteps, this::itemListener);
	}

	@Override
	public boolean validateInputTimeSeries(TimeSeriesArrays visibleTimeSeries) {
		for (int i = 0, size = visibleTimeSeries.size(); i < size; i++) {
			TimeSeriesArray timeSeries = visibleTimeSeries.get(i);
			if (timeSeries.isScalar() && timeSeries.getHeader().getTimeStep().isEquidistantMillis()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void init(TimeSeriesArrays visibleTimeSeries) {
		userSettingsPanel = getUserSettingsPanel();
		userSettingsPanel.add(hideOriginalTimeSeriesCheckBox);

		// Restores the stored hide-original preference, with false as the default.
		hideOriginalTimeSeriesCheckBox.setSelected(UserSettings.getBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", false));
		hideOriginalTimeSeriesCheckBox.addActionListener(this::hideOriginalTimeSeriesUserSettingsListener);
	}

	public TimeSeriesArray calculate(TimeSeriesArray original) {
		TimeStep targetTimeStep = null;
		// When both are set, the span wins because it is assigned second; for example, a span of
		// 3600000 ms replaces any selected step with an hourly step anchored at the period start.
		if (selectedTimeStep != null) {
			targetTimeStep = selectedTimeStep.forTimeZone(original.getTimeStep().getTimeZone());
		}
		if (selectedTimeSpan > 0) {
			targetTimeStep = RelativeEquidistantTimeStep.getInstance(selectedTimeSpan,  original.getPeriod().getStartTime());
		}
		// The result shares the original's header and step, so output values stay at the original
		// resolution and only the interval boundaries come from the target step.
		TimeSeriesArray accumulated = new TimeSeriesArray(original.getHeader(), original.getTimeStep());
		if (targetTimeStep != null) {
			// Irregular or empty originals get back this empty series.
			if (original.getTimeStep().isRegular() && !original.isEmpty()) {
				// This false flag is passed through unchanged to the accumulation utility.
				boolean defaultIrregularAccumulation = false;
				accumulated.ensurePeriod(original.getPeriod());
				try {
					AccumulationFunctionUtils.calculateAccumulationInterval(this.getClass().getSimpleName(), original, accumulated, targetTimeStep,defaultIrregularAccumulation, AccumulationType.SUM, AccumulationFunctionParameters.ResetToZeroCondition.NONE);
				} catch (Exception ex) {
					log.error("Exception while calculating AccumulationIntervalFunction for " + original.toString() + ". Message was: " + ex.getMessage(), ex);
					// After a failure, the series is returned with whatever it holds at that
					// point.
					return accumulated;
				}
			}
		}
		return accumulated;
	}

	/**
	 * Span text is preferred over the step's text; the result is an empty string when neither has
	 * been selected.
	 */
	public String provideUserSettingsComponentLabel() {
		String periodText = "";
		if (selectedTimeSpan != Long.MIN_VALUE) {
			periodText = TimeSpanSelectionPanel.getTimeSpanText(selectedTimeSpan);
		} else if (selectedTimeStep != null) {
			periodText = selectedTimeStep.toString();
		}
		return periodText;
	}

	@Override
	public boolean isHideOriginalTimeSeries() {
		// Reads the checkbox live, so the result follows the user's latest toggle.
		return this.hideOriginalTimeSeriesCheckBox.isSelected();
	}
}
