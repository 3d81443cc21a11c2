/*
 * Computes a moving average (trailing or centred) over a single time series, using a time span
 * chosen from a configured list. The user picks the span in a TimeSpanSelectionPanel, which also
 * holds a checkbox for hiding the original series. setConfiguredTimeSpans must run before init,
 * because init builds the panel from the span array held at that moment. Each selection change
 * updates selectedItem and notifies the registered ActionListener, and calculate later reads
 * selectedItem to size its window.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.SingleTimeSeriesBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredTimeSpanConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.InputValidationProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.usersettings.TimeSpanSelectionPanel;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MovingAverageFunction extends TimeSeriesStatisticalFunction implements ActionListenerConsumer, UserInputComponentProvider, SingleTimeSeriesBasedStatisticalFunction, InputValidationProvider, ConfiguredTimeSpanConsumer {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Stays empty until setConfiguredTimeSpans supplies a non-empty array; init hands whatever is
	 * held here to the selection panel.
	 */
	private long[] timeSpans = Clasz.longs.emptyArray();

	private ActionListener actionListener = null;

	/**
	 * Holds the selected time span in millisecs
	 */
	private long selectedItem = Long.MIN_VALUE;

	/**
	 * Holds the itemListener
	 */
	private final ItemListener itemListener = new ItemListener() {

		/**
		 * Gets the time spans from selected tiemSpanComboBox
		 */
		public void itemStateChanged(final ItemEvent itemEvent) {
			// Only SELECTED events change the span, but the ActionListener is called for every
			// item event, deselection included, with a null event.
			if (itemEvent.getStateChange() == ItemEvent.SELECTED)
				selectedItem = (Long)itemEvent.getItem();
			if (actionListener != null)
				actionListener.actionPerformed(null);
		}
	};

	/**
	 * Holds the UserSettingsPanel
	 */
	private TimeSpanSelectionPanel userSettingsPanel = null;

	/**
	 * User input option for hiding the original series.
	 */
	private final JCheckBox hideOriginalCheckBox = new JCheckBox(MESSAGES.getString("Statistics.HideOriginalSeries"));

	/**
	 * The same listener is fired by span changes (through itemListener) and registered directly on
	 * the hide-original checkbox.
	 */
	public void setActionListener(final ActionListener actionListener) {
		this.actionListener = actionListener;
		hideOriginalCheckBox.addActionListener(actionListener);
	}

	public void removeActionListener(final ActionListener actionListener) {
		// The field is cleared whatever listener is passed; only the checkbox removal uses the
		// argument.
		this.actionListener = null;
		hideOriginalCheckBox.removeActionListener(actionListener);
	}

	private void hideOriginalTimeSeriesUserSettingsListener(final ActionEvent event) {
		// Persists the checkbox state so the next init restores it.
		UserSettings.setBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", hideOriginalCheckBox.isSelected());
	}

	/**
	 * Until this runs, provideUserInputComponent returns null, since userSettingsPanel is created
	 * only here.
	 */
	public void init(final TimeSeriesArrays selectedTimeSeries) {
		userSettingsPanel = new TimeSpanSelectionPanel(timeSpans, itemListener);
		userSettingsPanel.add(hideOriginalCheckBox);
		hideOriginalCheckBox.setSelected(UserSettings.getBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", false));
		hideOriginalCheckBox.addActionListener(this::hideOriginalTimeSeriesUserSettingsListener);
	}

	public MovingAverageFunction(final FunctionType functionType) {
		super(functionType, 0L, false);
	}

	public MovingAverageFunction(final FunctionType functionType, final Long timeSpan, final Boolean ignoreMissings) {
		super(functionType, timeSpan, ignoreMissings);
	}

	public void setConfiguredTimeSpans(final long[] timeSpans)
	{
		// An empty array is ignored, so the previous spans and selection stay in place.
		if (timeSpans.length < 1)
			return;
		this.timeSpans = timeSpans;
		// The first configured span becomes the default, which makes selectedItem non-negative so
		// calculate can run.
		selectedItem = timeSpans[0];
	}

	public JComponent provideUserInputComponent(final TimeSeriesArrays timeSeriesArrays) {
		return userSettingsPanel;
	}

	public boolean validateInputTimeSeries(final TimeSeriesArrays timeSeriesArrays) {
		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			TimeSeriesArray timeSeries = timeSeriesArrays.get(i);
			// Accepts the whole set as soon as one scalar series with an equidistant millisecond
			// step is found; any other mix returns false.
			if ((timeSeries.isScalar()) && (timeSeries.getHeader().getTimeStep().isEquidistantMillis()))
				return true;
		}
		return false;
	}

	public TimeSeriesArray calculate(final TimeSeriesArray timeSeries) {
		// Add error information to logfile
		if (selectedItem < 0) {
			log.error("Unable to calculate moving average since the configuration is not correct. Configure only time spans !");
			return new TimeSeriesArray(timeSeries.getHeader());
		}

		// Equal minimum and maximum step lengths are required, because the window length in
		// samples is derived from one step size.
		if (timeSeries.getTimeStep().getMinimumStepMillis() != timeSeries.getTimeStep().getMaximumStepMillis()) {
			log.error("Unable to calculate moving average, only regular timeSteps are supported");
			return new TimeSeriesArray(timeSeries.getHeader());
		}

		DescriptiveStatistics descriptiveStatistics = DescriptiveStatistics.newInstance();
		// Converts the span to a sample count, for example 3600000 ms over a 900000 ms step gives
		// 4.
		int desiredTimeSeriesLength = (int)(selectedItem / timeSeries.getTimeStep().getMinimumStepMillis());
		// Output starts as a copy of the input, and each computed mean overwrites the value at its
		// time.
		TimeSeriesArray results = timeSeries.clone();
		if (results == null) {
			log.error("Unable to clone time series array " + timeSeries);
			return null;
		}

		final boolean centralmovingAverage = (FunctionType.CENTRALMOVINGAVERAGE == getFunctionType());
		// A window of zero samples (span shorter than the step) or one longer than the series goes
		// to the else branch, which clears the result.
		if ((desiredTimeSeriesLength > 0) && (desiredTimeSeriesLength <= timeSeries.size())) {
			if (getIgnoreMissings()) {
				for (int i = 0; i < timeSeries.size(); i++) {
					// Counts the reliable samples among the last desiredTimeSeriesLength
					// positions; a window of 4 holding one missing value gives windowSize 3.
					int windowSize = desiredTimeSeriesLength - countMissings(timeSeries, i - desiredTimeSeriesLength + 1, i);
					// Missing or unreliable samples never enter the statistics, so the buffer
					// holds only reliable values.
					if ((!timeSeries.isMissingValue(i)) && (!TimeSeriesArray.isUnreliable(timeSeries.getFlag(i)))) {
						descriptiveStatistics.addValue(timeSeries.getValue(i));
					}

					// The first mean is written at i equal to the window length; the positions
					// before it are marked missing afterwards.
					if (i >= desiredTimeSeriesLength) {
						int index = i;
						// For a centred average the result moves back half a window, so with a
						// window of 4 the mean computed at i=6 lands at index 4.
						if (centralmovingAverage)
							index = index - (desiredTimeSeriesLength / 2);

						if (windowSize == 0.0f) {
							results.setMissingValues(index, 1, (byte)9);
						} else {
							// Shrinking the DescriptiveStatistics window discards its oldest
							// values, so the mean covers at most windowSize of the most recent
							// reliable values.
							descriptiveStatistics.setWindowSize(windowSize);
							double average = descriptiveStatistics.getMean();
							results.putOriginal(results.getTime(index), (float)average);
						}
					}
				}
			} else {
				// Without ignoring missings the window size is fixed, and every value, missing or
				// not, is added.
				descriptiveStatistics.setWindowSize(desiredTimeSeriesLength);
				for (int i = 0; i < timeSeries.size(); i++) {
					descriptiveStatistics.addValue(timeSeries.getValue(i));
					if (i >= desiredTimeSeriesLength) {
						int index = i;
						if (centralmovingAverage)
							index = index - (desiredTimeSeriesLength / 2);
						double average = descriptiveStatistics.getMean();
						results.putOriginal(results.getTime(index), (float)average);
					}
				}
			}
			if (centralmovingAverage) {
				// With a window of 4, a centred average marks the first 2 and the last 2 positions
				// missing, since no full window covers them.
				results.setMissingValues(0, desiredTimeSeriesLength - (desiredTimeSeriesLength / 2),(byte)9);
				results.setMissingValues(results.size() - (desiredTimeSeriesLength / 2), desiredTimeSeriesLength / 2,(byte)9);
			} else {
				// A trailing average marks the first desiredTimeSeriesLength positions missing,
				// because they keep copied input values, not means.
				results.setMissingValues(0, desiredTimeSeriesLength,(byte)9);
			}
		} else {
			if (log.isDebugEnabled())
				log.debug("Unable to calculate moving average with time span "
					+ getTimeSpan() + " and time step " + timeSeries.getTimeStep().getMinimumStepMillis());
			// Returns the cloned header with no values when no valid window fits.
			results.clear();
		}
		return results;
	}

	private static int countMissings(final TimeSeriesArray timeSeries, final int fromIndex, final int toIndex) {
		int result = 0;
		// Both bounds are inclusive; a negative start, which happens near the beginning of the
		// series, is clamped to 0.
		for (int i = Math.max(0, fromIndex); i <= toIndex; i++) {
			if ((timeSeries.isMissingValue(i)) || (TimeSeriesArray.isUnreliable(timeSeries.getFlag(i)))) {
				result++;
			}
		}
		return result;
	}

	@Override
	public boolean isHideOriginalTimeSeries() {
		return hideOriginalCheckBox.isSelected();
	}

}
