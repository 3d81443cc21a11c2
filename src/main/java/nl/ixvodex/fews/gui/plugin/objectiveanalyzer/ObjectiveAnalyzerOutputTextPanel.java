/*
 * Shows a four-row summary of an objective analyzer set: minimum, maximum and mean of the recorded
 * input series, the mean still needed to reach the target, the end-of-day mean predicted from a
 * what-if value, and the day mean of the output series. displaySetData recomputes every row. It
 * caches the input statistics and series in fields, which adjustWhatIf and adjustMeanToHitTarget
 * then reuse to refresh a single row. Durations are counted in minutes and include one extra time
 * step, so a series' end instant counts as a full step. Any infinite or NaN result is shown as the
 * "not determined" placeholder.
 */
package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

public class ObjectiveAnalyzerOutputTextPanel extends JPanel {
	/**
	 * Every shown number is rounded to two decimals, e.g. 18.571 becomes "18.57".
	 */
	private static DecimalFormat numberFormat = new DecimalFormat("0.00");
	private static String clearText = "not determined";
	private static String inputDataLabelTextClear = "Min:  " + clearText + "      Max:  " + clearText + "      Mean:  "
			+ clearText;
	/**
	 * 60 * 1000 ms is one minute, so every duration in this class is a count of minutes.
	 */
	private static long unitsTimeDuration = 60 * 1000;

	@SuppressWarnings("unused")
	private int panelStatus = 0;

	private JLabel commentMeanRequiredLabel;
	private JLabel inputDataLabel; // actual min, max and mean upto current
									// moment
	private JLabel whatIfLabel;
	private JLabel dayMeanLabel;
	private JLabel meanRequiredLabel;
	private JLabel commentDayMeanLabel;
	/**
	 * NEGATIVE_INFINITY means "not determined"; the calculations test the mean for infinity before
	 * touching chartViewPeriodInputArray, so the sentinel also keeps them from using a missing
	 * series.
	 */
	private float minValueInputArray = Float.NEGATIVE_INFINITY;
	private float maxValueInputArray = Float.NEGATIVE_INFINITY;
	private float meanValueInputArray = Float.NEGATIVE_INFINITY;
	/**
	 * Set by each displaySetData call and read later by the adjust methods, so those methods act
	 * on the series of the last full update.
	 */
	private TimeSeriesArray chartViewPeriodInputArray = null;

	public ObjectiveAnalyzerOutputTextPanel() {
		init();
	}

	private void init() {

		// Minimum, maximum and preferred height are all 120, which keeps the panel at a fixed
		// height.
		setMinimumSize(new Dimension(1, 120));
		setMaximumSize(new Dimension(1, 120));
		setPreferredSize(new Dimension(1, 120));
		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		// Column 0 holds the caption labels and column 1 the matching value labels; rows 0 to 3
		// are input data, mean required, what-if and day mean.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.5;

		JLabel commentInputDataLabel = new JLabel("Recorded flow data:");
		c.gridx = 0;
		c.gridy = 0;
		add(commentInputDataLabel, c);

		inputDataLabel = new JLabel(inputDataLabelTextClear);
		c.gridx = 1;
		c.gridy = 0;
		add(inputDataLabel, c);

		commentMeanRequiredLabel = new JLabel("Mean required in rest of day to hit target:");
		c.gridx = 0;
		c.gridy = 1;
		add(commentMeanRequiredLabel, c);

		meanRequiredLabel = new JLabel(clearText);
		c.gridx = 1;
		c.gridy = 1;
		add(meanRequiredLabel, c);

		JLabel commentWhatIfLabel = new JLabel("End of day mean predicted by WhatIf:");
		c.gridx = 0;
		c.gridy = 2;
		add(commentWhatIfLabel, c);

		whatIfLabel = new JLabel(clearText);
		c.gridx = 1;
		c.gridy = 2;
		add(whatIfLabel, c);

		commentDayMeanLabel = new JLabel(ObjectiveAnalyzerDisplay.getLanguage().getString(
				"ObjectiveAnalyzer.CommentDayMeanLabel")
				+ ":");
		c.gridx = 0;
		c.gridy = 3;
		add(commentDayMeanLabel, c);

		dayMeanLabel = new JLabel(clearText);
		c.gridx = 1;
		c.gridy = 3;
		add(dayMeanLabel, c);
	}

	/**
	 * Clears every row, then recomputes input statistics, what-if, required mean and day mean in
	 * that order; systemTime and the configuration are not read.
	 */
	public void displaySetData(long systemTime, Period chartViewPeriod, ObjectiveAnalyzerSet objectiveAnalyzerSet,
			@SuppressWarnings("unused") ObjectiveAnalyzerConfiguration objectiveAnalyzerConfiguration) {
		// Any row not recomputed below keeps the placeholder, e.g. the day mean when the output
		// series is null or empty.
		clear();
		// Must run before the two calculations below, because both read the mean and the cached
		// input series it sets.
		determineInputArrayProperties(objectiveAnalyzerSet);
		// input data
		inputDataLabel.setText("Min:  " + formatNumberOutput(minValueInputArray) + "      Max:  "
				+ formatNumberOutput(maxValueInputArray) + "      Mean:  " + formatNumberOutput(meanValueInputArray));
		// computed What If
		float computedWhatIf = determineWhatIf(chartViewPeriod, objectiveAnalyzerSet.getWhatif());
		whatIfLabel.setText(formatNumberOutput(computedWhatIf));

		// mean to hit target
		float meanToHitTarget = determineMeanToHitTarget(chartViewPeriod, objectiveAnalyzerSet.getTarget(),
				meanValueInputArray);
		meanRequiredLabel.setText(formatNumberOutput(meanToHitTarget));

		// day mean
		TimeSeriesArray trendArray = objectiveAnalyzerSet.getOutputTimeSeriesArray();
		if (trendArray != null) {
			int len = trendArray.size();
			if (len > 0) {
				// The day mean is the last value of the output series; its caption also shows the
				// set's mean trend in brackets.
				float value = trendArray.getValue(len - 1);
				dayMeanLabel.setText(formatNumberOutput(value));
				commentDayMeanLabel.setText(ObjectiveAnalyzerDisplay.getLanguage().getString(
						"ObjectiveAnalyzer.CommentDayMeanLabel")
						+ " ("
						+ formatNumberOutput(objectiveAnalyzerSet.getMeanTrend()) + "):");
			}
		}
	}

	private void clear() {
		inputDataLabel.setText(clearText);
		whatIfLabel.setText(clearText);
		dayMeanLabel.setText(clearText);
		meanRequiredLabel.setText(clearText);
		commentDayMeanLabel.setText(ObjectiveAnalyzerDisplay.getLanguage().getString(
				"ObjectiveAnalyzer.CommentDayMeanLabel")
				+ ":");
	}

	/**
	 * Refreshes only the what-if row from the cached mean and series; before any displaySetData
	 * call the mean is infinite, so the row shows the placeholder.
	 */
	public void adjustWhatIf(@SuppressWarnings("unused") long systemTime, Period chartViewPeriod,
			ObjectiveAnalyzerSet objectiveAnalyzerSet) {

		// determine computed What If
		float computedWhatIf = determineWhatIf(chartViewPeriod, objectiveAnalyzerSet.getWhatif());
		whatIfLabel.setText(formatNumberOutput(computedWhatIf));

	}

	/**
	 * Refreshes only the required-mean row; this can also switch its caption between the two texts
	 * set in determineMeanToHitTarget.
	 */
	public void adjustMeanToHitTarget(@SuppressWarnings("unused") long systemTime, Period chartViewPeriod,
			ObjectiveAnalyzerSet objectiveAnalyzerSet) {
		// determine mean to hit target
		float meanToHitTarget = determineMeanToHitTarget(chartViewPeriod, objectiveAnalyzerSet.getTarget(),
				meanValueInputArray);
		meanRequiredLabel.setText(formatNumberOutput(meanToHitTarget));
	}

	private void determineInputArrayProperties(ObjectiveAnalyzerSet objectiveAnalyzerSet) {
		// Resetting first keeps stale statistics from an earlier set when the input is null, empty
		// or has no reliable or doubtful value.
		minValueInputArray = Float.NEGATIVE_INFINITY;
		maxValueInputArray = Float.NEGATIVE_INFINITY;
		meanValueInputArray = Float.NEGATIVE_INFINITY;
		chartViewPeriodInputArray = objectiveAnalyzerSet.getInputTimeSeriesArray();
		if (chartViewPeriodInputArray != null) {
			int arraySize = chartViewPeriodInputArray.size();
			if (arraySize > 0) {
				int minIndx = TimeSeriesUtils.indexOfMinReliableOrDoubtful(chartViewPeriodInputArray, 0, arraySize);
				int maxIndx = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(chartViewPeriodInputArray, 0, arraySize);
				// If either index is -1, no qualifying value was found and all three statistics
				// stay at the sentinel.
				if (minIndx > -1 && maxIndx > -1) {
					minValueInputArray = chartViewPeriodInputArray.getValue(minIndx);
					maxValueInputArray = chartViewPeriodInputArray.getValue(maxIndx);
					meanValueInputArray = chartViewPeriodInputArray.getMeanFloatValue(0, arraySize, true);
				}
			}
		}
	}

	/**
	 * Returns the time-weighted mean of the recorded mean over period 1 and the entered what-if
	 * value over period 2.
	 */
	private float determineWhatIf(Period chartViewPeriod, float enterdWhatIf) {
		float computedWhatIf = Float.NEGATIVE_INFINITY;

		if (!Float.isInfinite(meanValueInputArray)) {
			TimeStep timeStep = chartViewPeriodInputArray.getTimeStep();
			// period 1
			long period1Duration = getPeriodDuration(timeStep, chartViewPeriodInputArray.getStartTime(),
					chartViewPeriodInputArray.getEndTime());

			// period 2
			long period2Duration = getPeriodDuration(timeStep, chartViewPeriodInputArray.getEndTime(), chartViewPeriod
					.getEndTime())
					- (timeStep.getStepMillis() / unitsTimeDuration);
			// Period 2 subtracts one step so the input's last step is not counted in both periods;
			// a zero total would divide by zero, so the sentinel is returned.
			if (period1Duration + period2Duration == 0)
				return Float.NEGATIVE_INFINITY;
			// Example: mean 10 over 600 min and what-if 20 over 840 min gives (6000 + 16800) /
			// 1440 = 15.83.
			computedWhatIf = (meanValueInputArray * period1Duration + enterdWhatIf * period2Duration)
					/ (period1Duration + period2Duration);
		}
		return computedWhatIf;
	}

	/**
	 * Finds the remaining total needed for target × whole view duration, then spreads it over the
	 * part of the view not yet covered by input.
	 */
	private float determineMeanToHitTarget(Period chartViewPeriod, float target, float meanInput) {
		float meanToHitTarget = Float.NEGATIVE_INFINITY;
		if (!Float.isInfinite(meanInput)) {
			TimeStep timeStep = chartViewPeriodInputArray.getTimeStep();
			// total period
			long viewPeriodDuration = chartViewPeriod.getDuration(unitsTimeDuration)
					+ timeStep.getStepMillis() / unitsTimeDuration;
			// Example: target 15, view 1440 min, input mean 10 over 600 min gives 21600 − 6000 =
			// 15600, and 15600 / 840 = 18.57 for the rest of the day.
			float sumTarget = target * viewPeriodDuration;

			// period 1 to hit target
			long duration = getPeriodDuration(timeStep, chartViewPeriodInputArray.getStartTime(),
					chartViewPeriodInputArray.getEndTime());
			float sumInput = meanInput * duration;
			float sumToHitTarget = sumTarget - sumInput;

			// period 2 remaining part of view period
			duration = getPeriodDuration(timeStep, chartViewPeriodInputArray.getEndTime(), chartViewPeriod.getEndTime())
					- (timeStep.getStepMillis() / unitsTimeDuration);
			if (duration > 0) {
				meanToHitTarget = sumToHitTarget / duration;
				commentMeanRequiredLabel.setText("Mean required in rest of day to hit target:");
			} else {
				// When the input reaches the view end, nothing remains, so the shortfall is spread
				// over the whole view and the caption changes to an average difference.
				meanToHitTarget = sumToHitTarget / viewPeriodDuration; // compute
																		// average
																		// deviation
				commentMeanRequiredLabel.setText("Average difference between target and realised flow:");
			}
		}
		return meanToHitTarget;
	}

	/**
	 * Counts the span inclusively: the Period duration in minutes plus one step in whole minutes,
	 * so a 15-minute step adds 900000 / 60000 = 15, while a step under a minute adds 0 through
	 * integer division.
	 */
	private long getPeriodDuration(TimeStep timeStep, long startTime, long endTime) {
		Period period = new Period(startTime, endTime);
		long duration = period.getDuration(unitsTimeDuration) + timeStep.getStepMillis() / unitsTimeDuration;
		return duration;
	}

	private String formatNumberOutput(float number) {
		String buffer;
		// Infinity covers the "not determined" sentinel, and NaN can arise from float arithmetic.
		if (!Float.isInfinite(number) && !Float.isNaN(number)) {
			buffer = numberFormat.format(number);
		} else {
			buffer = clearText;
		}
		return buffer;
	}
}
