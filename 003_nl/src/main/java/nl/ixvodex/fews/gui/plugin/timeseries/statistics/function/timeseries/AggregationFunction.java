/*
 * Builds a coarser series from one regular source series by aggregating its values into the
 * periods of a time step the user picks, either from configured time spans or from configured time
 * steps. The configured lists arrive through setConfiguredTimeSpans or setConfiguredTimeSteps,
 * which also settle a current selection. init then builds a selection panel from whichever
 * selection exists, so those setters have to run before init for the panel to offer choices.
 * Picking an entry updates the selection and notifies the registered action listener. calculate
 * turns the selection into a target time step, and the header's parameter type can decide the
 * aggregation rule.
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
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserSettingsComponentLabelProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.usersettings.TimeSpanSelectionPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.usersettings.TimeStepSelectionPanel;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

public class AggregationFunction extends TimeSeriesStatisticalFunction implements ActionListenerConsumer, UserInputComponentProvider, UserSettingsComponentLabelProvider, ConfiguredTimeStepsConsumer, ConfiguredTimeSpanConsumer
		, SingleTimeSeriesBasedStatisticalFunction
{
	/**
	 * Its state is restored from and saved to user settings, and isHideOriginalTimeSeries reports
	 * it to the caller.
	 */
	private final JCheckBox hideOriginalTimeSeriesCheckBox = MnemonicUtils.createCheckBox(Messages.get("Statistics.HideOriginalSeries"));
	/**
	 * Set only by the time-step constructor and returned by getTimeStep; calculate works from the
	 * selection fields instead.
	 */
	private TimeStep timeStep = null;
	/**
	 * When true, getAggregationRule picks the rule from the series' parameter type; when false
	 * every series is averaged.
	 */
	private final boolean aggregateByParameterType;

	private long[] configuredTimeSpans = Clasz.longs.emptyArray();
	private TimeStep[] configuredTimeSteps = TimeStep.clasz.emptyArray();
	/**
	 * Long.MIN_VALUE means no span is selected. A selected span takes priority over a selected
	 * time step when building the panel, calculating and labelling.
	 */
	private long selectedTimeSpan = Long.MIN_VALUE;
	private TimeStep selectedTimeStep = null;
	private ActionListener actionListener = null;

	private JPanel userSettingsPanel = null;

	/**
	 * The combo box index maps directly into whichever configured array backs the panel. Spans are
	 * checked first, matching the priority getUserSettingsPanel used to choose the panel, and an
	 * index of -1 means nothing is selected and is ignored.
	 */
	private void itemListener(final ItemEvent e) {
		final int index = ((JComboBox) e.getSource()).getSelectedIndex();
		if (index != -1) {
			if (this.configuredTimeSpans.length > 0) {
				this.selectedTimeSpan = this.configuredTimeSpans[index];
				// A null event is passed, so a selection change reaches the same listener that the
				// checkbox toggles reach.
				this.actionListener.actionPerformed(null);
			} else if (this.configuredTimeSteps.length > 0) {
				this.selectedTimeStep = this.configuredTimeSteps[index];
				this.actionListener.actionPerformed(null);
			}
		}
	}

	private void hideOriginalTimeSeriesUserSettingsListener(final @SuppressWarnings("UnusedParameters") ActionEvent e) {
		UserSettings.setBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", hideOriginalTimeSeriesCheckBox.isSelected());
	}

	@Override
	public void setActionListener(final ActionListener actionListener) {
		this.actionListener = actionListener;
		hideOriginalTimeSeriesCheckBox.addActionListener(actionListener);
	}

	@Override
	public void removeActionListener(final ActionListener actionListener) {
		// The stored listener is cleared whichever listener is passed in.
		this.actionListener = null;
		hideOriginalTimeSeriesCheckBox.removeActionListener(actionListener);
	}

	@Override
	public void init(final TimeSeriesArrays displays) {
		// The panel type is fixed here from the current selections, so spans or steps configured
		// after init do not change which panel is shown.
		userSettingsPanel = getUserSettingsPanel();
		userSettingsPanel.add(hideOriginalTimeSeriesCheckBox);
		// The saved checkbox state is restored only when user settings are available; otherwise
		// the checkbox stays unchecked.
		if (UserSettings.isInitialized()) hideOriginalTimeSeriesCheckBox.setSelected(UserSettings.getBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", false));
		hideOriginalTimeSeriesCheckBox.addActionListener(this::hideOriginalTimeSeriesUserSettingsListener);
	}

	@Override
	public void setConfiguredTimeSteps(final TimeStep[] timeSteps) {
		if (ObjectArrayUtils.referencesEquals(timeSteps, this.configuredTimeSteps)) {
			return;
		}

		this.configuredTimeSteps = timeSteps;

		if (timeSteps.length == 0) {
			selectedTimeStep = null;
		} else if (selectedTimeStep == null || !ObjectArrayUtils.contains(this.configuredTimeSteps, selectedTimeStep)) {
			selectedTimeStep = this.configuredTimeSteps[0];
		}
	}

	@Override
	public void setConfiguredTimeSpans(final long[] timeSpans) {
		// Compares the full contents of both arrays; an equal list leaves the selection untouched.
		if (LongArrayUtils.equals(timeSpans, 0, timeSpans.length, this.configuredTimeSpans, 0, this.configuredTimeSpans.length)) {
			return;
		}

		this.configuredTimeSpans = timeSpans;

		if (timeSpans.length == 0) {
			selectedTimeSpan = Long.MIN_VALUE;
		} else if (selectedTimeSpan == Long.MIN_VALUE || !LongArrayUtils.contains(this.configuredTimeSpans, selectedTimeSpan)) {
			selectedTimeSpan = this.configuredTimeSpans[0];
		}
	}

	public AggregationFunction(final FunctionType type) {
		super(type, 0L, false);
		aggregateByParameterType = false;
	}

	public AggregationFunction(final FunctionType type, final TimeStep timeStep, final boolean ignoreMissings, final boolean aggregateByParameterType) {
		super(type, 0L, ignoreMissings);
		this.timeStep = timeStep;
		this.aggregateByParameterType = aggregateByParameterType;
	}

	public AggregationFunction(final FunctionType type, final long timeSpan, final boolean ignoreMissings, final boolean aggregateByParameterType) {
		super(type, timeSpan, ignoreMissings);
		this.aggregateByParameterType = aggregateByParameterType;
		this.timeStep = null;
	}

	public TimeStep getTimeStep() {
		return timeStep;
	}

	@Override
	public JComponent provideUserInputComponent(final TimeSeriesArrays displays) {
		return userSettingsPanel;
	}

	private JPanel getUserSettingsPanel() {
		JPanel panel;
		if (selectedTimeSpan != Long.MIN_VALUE) {
			panel = new TimeSpanSelectionPanel(configuredTimeSpans, this::itemListener);
		} else if (selectedTimeStep != null) {
			panel = new TimeStepSelectionPanel(configuredTimeSteps, this::itemListener);
		} else {
			panel = new JPanel();
		}
		return panel;
	}

	@Override
	public TimeSeriesArray calculate(final TimeSeriesArray sourceArray) {
		TimeStep timeStep = null;
		if(selectedTimeSpan != Long.MIN_VALUE) {
			// A span becomes an equidistant step anchored at the start time of the source period.
			timeStep = RelativeEquidistantTimeStep.getInstance(selectedTimeSpan, sourceArray.getPeriod().getStartTime());
		} else if(selectedTimeStep != null) {
			timeStep = selectedTimeStep;
		}

		// With no selection, or with an irregular source series, there is nothing to aggregate and
		// null is returned.
		if(timeStep == null || !sourceArray.getTimeStep().isRegular()) {
			return null;
		}

		final TimeSeriesHeader sourceHeader = sourceArray.getHeader();
		final TimeSeriesArray targetArray = new TimeSeriesArray(sourceArray.getType(), sourceHeader, timeStep);
		// The target period is made valid for the chosen step before the aggregation fills it.
		targetArray.ensurePeriod(TimeStepUtils.makePeriodValidAccordingToTimeStep(sourceArray.getPeriod(), timeStep));

		final TimeSeriesAggregationUtils.AggregationRule aggregationRule = getAggregationRule(sourceHeader);
		TimeSeriesAggregationUtils.calculateAggregation(sourceArray, aggregationRule, targetArray, getIgnoreMissings());
		return targetArray;
	}

	/**
	 * Mapping: instantaneous parameters give INSTANTANEOUS, accumulative ones give ACCUMULATIVE,
	 * and any other type falls back to MEAN.
	 */
	private TimeSeriesAggregationUtils.AggregationRule getAggregationRule(final TimeSeriesHeader header) {
		if (!aggregateByParameterType) {
			return TimeSeriesAggregationUtils.AggregationRule.MEAN;
		}

		if (header.getParameterType() == ParameterType.INSTANTANEOUS) {
			return TimeSeriesAggregationUtils.AggregationRule.INSTANTANEOUS;
		} else if (header.getParameterType() == ParameterType.ACCUMULATIVE) {
			return TimeSeriesAggregationUtils.AggregationRule.ACCUMULATIVE;
		} else {
			return TimeSeriesAggregationUtils.AggregationRule.MEAN;
		}
	}

	@Override
	public String provideUserSettingsComponentLabel() {
		// Stays empty when neither a span nor a step is selected.
		String label = "";
		if(selectedTimeSpan != Long.MIN_VALUE) {
			label = TimeSpanSelectionPanel.getTimeSpanText(selectedTimeSpan);
		} else if(selectedTimeStep != null) {
			label = selectedTimeStep.toString();
		}
		return label;
	}

	@Override
	public boolean isHideOriginalTimeSeries() {
		return hideOriginalTimeSeriesCheckBox.isSelected();
	}
}
