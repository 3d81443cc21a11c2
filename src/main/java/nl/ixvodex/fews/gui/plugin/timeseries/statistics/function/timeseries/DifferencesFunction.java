/*
 * Derives a series of differences between each value and a reference level the user picks: either
 * absolute, as the value minus the reference, or relative, as a percentage of the reference. The
 * date format and module run descriptors have to be set before init, which hands them to a new
 * reference-level panel and fills it from the displayed series. The panel's relative-difference
 * toggle also drives the hide-original checkbox, and in relative mode the y-axis label becomes a
 * percent sign. Registered action listeners hear both panel updates and checkbox toggles.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import nl.ixvodex.fews.gui.plugin.timeseries.ReferenceLevelSelectionPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.ReferenceLevel;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.SingleTimeSeriesBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.DateFormatConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ModuleRunDescriptorsConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.OverrulingYAxisLabelProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentUpdateProvider;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class DifferencesFunction extends TimeSeriesStatisticalFunction implements SingleTimeSeriesBasedStatisticalFunction, ActionListenerConsumer, UserInputComponentUpdateProvider, OverrulingYAxisLabelProvider, DateFormatConsumer, ModuleRunDescriptorsConsumer {
	private final JCheckBox hideOriginalCheckBox = MnemonicUtils.createCheckBox(Messages.get("Statistics.HideOriginalSeries"));
	private ReferenceLevelSelectionPanel referenceLevelSelectionPanel;
	/**
	 * Records that relative mode, not the user, ticked the hide checkbox. Leaving relative mode
	 * unticks it only when this flag is set.
	 */
	private boolean hideOriginalSeriesByRelativeDiff = false;
	private ModuleRunDescriptors moduleRunDescriptors = null;
	/**
	 * Held until init passes it to the panel.
	 */
	private FastDateFormat dateFormat = null;

	@Override public void init(final TimeSeriesArrays displays) {
		// Replaces the panel made in the constructor, so anything attached to the earlier panel is
		// not carried over.
		referenceLevelSelectionPanel = new ReferenceLevelSelectionPanel();
		referenceLevelSelectionPanel.setDateFormat(dateFormat);
		referenceLevelSelectionPanel.setModuleRunDescriptors(moduleRunDescriptors);
		referenceLevelSelectionPanel.update(displays, true);

		referenceLevelSelectionPanel.add(hideOriginalCheckBox);

		// Entering relative mode disables the hide checkbox and forces it on, and the flag
		// remembers whether this listener did the ticking. Leaving relative mode re-enables the
		// checkbox and unticks it only if relative mode had ticked it, so a choice the user made
		// stays.
		referenceLevelSelectionPanel.setRelativeDifferenceCheckBoxListener(e -> {
			if (referenceLevelSelectionPanel.isRelativeDifference()) {
				hideOriginalCheckBox.setEnabled(false);
				if (hideOriginalCheckBox.isSelected()) return;
				hideOriginalSeriesByRelativeDiff = true;
				hideOriginalCheckBox.setSelected(true);
			} else {
				hideOriginalCheckBox.setEnabled(true);
				if (!hideOriginalSeriesByRelativeDiff) return;
				hideOriginalSeriesByRelativeDiff = false;
				hideOriginalCheckBox.setSelected(false);
			}
		});

		// setSelected fires no action event, so restoring the state here writes nothing back to
		// the settings.
		hideOriginalCheckBox.setSelected(UserSettings.getBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", false));
		hideOriginalCheckBox.addActionListener(this::hideOriginalTimeSeriesUserSettingsListener);
	}

	@Override public void setActionListener(final ActionListener l) {
		// This uses the panel built by init, so the call has to follow init for the listener to
		// reach the panel that is shown.
		referenceLevelSelectionPanel.addUpdateActionListener(l);
		hideOriginalCheckBox.addActionListener(l);
	}

	@Override public void removeActionListener(final ActionListener l) {
		referenceLevelSelectionPanel.removeUpdateActionListener(l);
		hideOriginalCheckBox.removeActionListener(l);
	}

	private void hideOriginalTimeSeriesUserSettingsListener(final ActionEvent event) {
		UserSettings.setBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", hideOriginalCheckBox.isSelected());
	}

	public DifferencesFunction(final FunctionType type) {
		// Always passes true for the ignoreMissings argument.
		super(type, 0, true);
		referenceLevelSelectionPanel = new ReferenceLevelSelectionPanel();
	}

	@Override
	public JComponent provideUserInputComponent(final TimeSeriesArrays displays) {
		// Refreshes the panel from the current displays every time the component is requested.
		referenceLevelSelectionPanel.update(displays, true);
		return referenceLevelSelectionPanel;
	}

	@Override
	public TimeSeriesArray calculate(final TimeSeriesArray array) {
		// The reference level is resolved per source array and then read at each time.
		final ReferenceLevel referenceLevel = referenceLevelSelectionPanel.getReferenceLevel(array);
		final TimeSeriesArray newArray = new TimeSeriesArray(array.getHeader(), array.getTimeStep(), array.size());
		// After the first zero reference, warn becomes false, so one calculation logs the warning
		// at most once.
		boolean warn = true;
		for (int index = 0; index < array.size(); index++) {
			final long time = array.getTime(index);
			final float seriesValue = array.getValue(index);
			final float referenceValue = referenceLevel.getLevel(time);

			// Example: a value of 12 against a reference of 10 gives 20 in relative mode and 2 in
			// absolute mode.
			if (referenceLevelSelectionPanel.isRelativeDifference()) {
				newArray.put(time, calculateRelativeValue(warn, seriesValue, referenceValue));
				if (referenceValue == 0) {
					warn = false;
				}
			} else {
				newArray.put(time, seriesValue - referenceValue);
			}
		}

		return newArray;
	}

	private float calculateRelativeValue(final boolean warn, final float seriesValue, final float referenceValue) {
		if (warn && referenceValue == 0) {
			log.warn("When reference level is 0, relative difference cannot be calculated");
		}
		// Division by a zero reference is avoided by returning NaN for that time.
		return referenceValue == 0 ? Float.NaN : 100 * (seriesValue - referenceValue) / referenceValue;
	}

	@Override
	public boolean isHideOriginalTimeSeries() {
		return hideOriginalCheckBox.isSelected();
	}

	@Override
	public boolean updateUserInputComponent(final TimeSeriesArrays displays) {
		// Returns true without doing anything else.
		return true;
	}

	@Override
	public String provideOverrulingYAxisLabel() {
		// A null label leaves the default y-axis label in place in absolute mode.
		return referenceLevelSelectionPanel.isRelativeDifference() ? "%" : null;
	}

	@Override
	public void setConfiguredDateFormat(final FastDateFormat dateFormat) {
		// Stores a duplicate of the format rather than the caller's instance.
		this.dateFormat = dateFormat.duplicate();
	}

	@Override
	public void setModuleRunDescriptors(final ModuleRunDescriptors moduleRunDescriptors) {
		this.moduleRunDescriptors = moduleRunDescriptors;
	}
}
