/*
 * Turns a series into a duration curve by sorting its values: ascending for the non-exceedance
 * function type, and in the opposite direction for any other type. The source values are sorted on
 * a duplicate, and the ignoreMissings flag from the constructor is passed on to the sort. A
 * checkbox, restored from and saved to user settings, tells the caller whether to hide the
 * original series. Action listeners registered by the caller are attached to that checkbox.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.SingleTimeSeriesBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentProvider;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DurationFunction extends TimeSeriesStatisticalFunction implements SingleTimeSeriesBasedStatisticalFunction, UserInputComponentProvider, ActionListenerConsumer {
	private static final Logger log = LogManager.getLogger();
	private final JCheckBox hideOriginalTimeSeriesCheckBox = MnemonicUtils.createCheckBox(Messages.get("Statistics.HideOriginalSeries"));
	/**
	 * Fixed at construction from the function type; it gives the sort direction for every
	 * calculation.
	 */
	private final boolean ascending;

	@Override public void init(final TimeSeriesArrays displays) {
		hideOriginalTimeSeriesCheckBox.setSelected(UserSettings.getBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", false));
		hideOriginalTimeSeriesCheckBox.addActionListener(this::hideOriginalTimeSeriesUserSettingsListener);
	}

	public DurationFunction(final FunctionType type, final boolean ignoreMissings) {
		super(type, 0, ignoreMissings);
		// Only DURATIONNONEXCEEDENCE sorts ascending.
		ascending = FunctionType.DURATIONNONEXCEEDENCE == type;
	}

	@Override
	public JComponent provideUserInputComponent(final TimeSeriesArrays displays) {
		return hideOriginalTimeSeriesCheckBox;
	}

	@Override public TimeSeriesArray calculate(final TimeSeriesArray array) {
		// Sorting a duplicate leaves the caller's array in time order.
		return TimeSeriesUtils.sortValues(array.duplicate(), ascending, getIgnoreMissings());
	}

	@Override public boolean isHideOriginalTimeSeries() {
		return hideOriginalTimeSeriesCheckBox.isSelected();
	}

	@Override public void setActionListener(final ActionListener l) {
		// The caller hears checkbox toggles through this listener.
		hideOriginalTimeSeriesCheckBox.addActionListener(l);
	}

	@Override public void removeActionListener(final ActionListener l) {
		hideOriginalTimeSeriesCheckBox.removeActionListener(l);
	}

	/**
	 * Saves the checkbox state under the key that init reads.
	 */
	private void hideOriginalTimeSeriesUserSettingsListener(final ActionEvent event) {
		UserSettings.setBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", hideOriginalTimeSeriesCheckBox.isSelected());
	}
}
