package nl.ixvodex.fews.gui.plugin.kflows;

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

/**
 * The <code>ObjectiveAnalyzerOutputTextPanel</code> displays the relevant
 * information for the Objective Analyzer Plugin.
 */

public class ObjectiveAnalyzerOutputTextPanel extends JPanel {
    private static DecimalFormat numberFormat = new DecimalFormat("0.00");

    private static String clearText = "not determined";
    private static String inputDataLabelTextClear = "Min:  " + clearText +
                                                    "      Max:  " + clearText +
                                                    "      Mean:  " + clearText;

    /**
     * Durations are counted in whole minutes: 60000 ms is one minute, and step lengths are divided
     * by it with integer division, so a step shorter than a minute counts as 0.
     */
    private static long unitsTimeDuration = 60000; // in units of minutes

    private int panelStatus = 0;

    private JLabel commentMeanRequiredLabel;
    private JLabel inputDataLabel;
    private JLabel whatIfLabel;
    private JLabel dayMeanLabel;
    private JLabel meanRequiredLabel;
    private JLabel commentDayMeanLabel;

    /**
     * NEGATIVE_INFINITY marks a statistic as not determined; formatNumberOutput shows clearText
     * for it, and the calculations below skip work when the mean still holds it.
     */
    private float minValueInputArray = Float.NEGATIVE_INFINITY;
    private float maxValueInputArray = Float.NEGATIVE_INFINITY;
    private float meanValueInputArray = Float.NEGATIVE_INFINITY;

    /**
     * Set by determineInputArrayProperties and read by determineWhatIf and
     * determineMeanToHitTarget. Those two only dereference it when the mean is finite, which
     * requires it to have been non-null.
     */
    private TimeSeriesArray chartViewPeriodInputArray = null;

    public ObjectiveAnalyzerOutputTextPanel() {
        init();
    }

    private void init() {
        setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(4, 10, 4, 4);
        gc.anchor = GridBagConstraints.WEST;

        // put in empty first line to show that not all statistics have been calculated yet
        JLabel datalabelLabel = new JLabel("Recorded flow data:");
        gc.gridx = 0;
        gc.gridy = 0;
        add(datalabelLabel, gc);

        inputDataLabel = new JLabel(inputDataLabelTextClear);
        gc.gridx = 1;
        gc.gridy = 0;
        add(inputDataLabel, gc);

        commentMeanRequiredLabel = new JLabel("Mean required in rest of day to hit target:");
        gc.gridx = 0;
        gc.gridy = 1;
        add(commentMeanRequiredLabel, gc);

        meanRequiredLabel = new JLabel(clearText);
        gc.gridx = 1;
        gc.gridy = 1;
        add(meanRequiredLabel, gc);

        JLabel whatIfLabelText = new JLabel("End of day mean predicted by WhatIf:");
        gc.gridx = 0;
        gc.gridy = 2;
        add(whatIfLabelText, gc);

        whatIfLabel = new JLabel(clearText);
        gc.gridx = 1;
        gc.gridy = 2;
        add(whatIfLabel, gc);

        commentDayMeanLabel = new JLabel(Messages.get("ObjectiveAnalyzer.CommentDayMeanLabel") + ":");
        gc.gridx = 0;
        gc.gridy = 3;
        add(commentDayMeanLabel, gc);

        dayMeanLabel = new JLabel(clearText);
        gc.gridx = 1;
        gc.gridy = 3;
        add(dayMeanLabel, gc);

    }

    /**
     * Order matters: determineInputArrayProperties must run before the what-if and target
     * calculations, because they read the mean and the input array it stores.
     */
    public void displaySetData(boolean metric, Period period, ObjectiveAnalyzerSet timeSeriesSet) {
        // clear old info
        clear();
        // start with setting data, what if and means from input array
        determineInputArrayProperties(timeSeriesSet);
        String unit = ObjectiveAnalyzerUtil.getUnit(metric, timeSeriesSet.getInputTimeSeriesSet());
        inputDataLabel.setText("Min:  " + formatNumberOutput(minValueInputArray, unit) +
                "      Max:  " + formatNumberOutput(maxValueInputArray, unit) +
                "      Mean:  " + formatNumberOutput(meanValueInputArray, unit));
        // calculate what if prognosis and set it
        float whatIfPrognosis = determineWhatIf(period, timeSeriesSet.getWhatif());
        whatIfLabel.setText(formatNumberOutput(whatIfPrognosis, unit));
        // calculate mean to hit target
        // and set it, depending on how much time is still left.
        float meanToHitTarget = determineMeanToHitTarget(period, timeSeriesSet.getTarget(TargetType.TARGET).getValue(), meanValueInputArray);
        meanRequiredLabel.setText(formatNumberOutput(meanToHitTarget, unit));
        // fourth, and last line: set mean for entire day so far
        TimeSeriesArray runningMeanArray = timeSeriesSet.getRunningMeanAllData();
        // clear() has already run, so returning early leaves the day mean showing clearText.
        if (runningMeanArray == null)
            return;     // should not happen

        int size = runningMeanArray.size();
        if ( size < 1)
            return; // happens not
        // The last running-mean value is the mean over all data so far.
        float dayMean = runningMeanArray.getValue(size-1);
        dayMeanLabel.setText(formatNumberOutput(dayMean, unit));
        commentDayMeanLabel.setText(Messages.get("ObjectiveAnalyzer.CommentDayMeanLabel") +
                " (" + formatNumberOutput(timeSeriesSet.getMeanTrendAllData(), unit) + "):");

    }

    /**
     * Only the labels are reset here; the statistic fields are reset in
     * determineInputArrayProperties. commentMeanRequiredLabel keeps whichever text
     * determineMeanToHitTarget last set.
     */
    private void clear() {
        inputDataLabel.setText(clearText);
        whatIfLabel.setText(clearText);
        dayMeanLabel.setText(clearText);
        meanRequiredLabel.setText(clearText);
        commentDayMeanLabel.setText(Messages.get("ObjectiveAnalyzer.CommentDayMeanLabel") + ":");

    }

    /**
     * Uses the input mean and array from the last displaySetData call, so that must have run
     * first.
     */
    public void adjustWhatIf(boolean metric, Period period, ObjectiveAnalyzerSet timeSeriesSet) {
        String unit = ObjectiveAnalyzerUtil.getUnit(metric, timeSeriesSet.getInputTimeSeriesSet());
        float whatIfPrognosis = determineWhatIf(period, timeSeriesSet.getWhatif());
        whatIfLabel.setText(formatNumberOutput(whatIfPrognosis, unit));
    }

    /**
     * Uses the input mean and array stored by the last displaySetData call rather than recomputing
     * them.
     */
    public void adjustMeanToHitTarget(boolean metric, Period period, ObjectiveAnalyzerSet timeSeriesSet) {
        float meanToHitTarget = determineMeanToHitTarget(period, timeSeriesSet.getTarget(TargetType.TARGET).getValue(), meanValueInputArray);
        String unit = ObjectiveAnalyzerUtil.getUnit(metric, timeSeriesSet.getInputTimeSeriesSet());
        meanRequiredLabel.setText(formatNumberOutput(meanToHitTarget, unit));
    }

    private void determineInputArrayProperties(ObjectiveAnalyzerSet timeSeriesSet) {
        minValueInputArray = Float.NEGATIVE_INFINITY;
        maxValueInputArray = Float.NEGATIVE_INFINITY;
        meanValueInputArray =  Float.NEGATIVE_INFINITY;
        chartViewPeriodInputArray = timeSeriesSet.getInputTimeSeriesArray();
        if (chartViewPeriodInputArray != null) {
            int size = chartViewPeriodInputArray.size();
            if (size > 0) {
                 // These return -1 when no value is reliable or doubtful.
                 int iMin = TimeSeriesUtils.indexOfMinReliableOrDoubtful(chartViewPeriodInputArray, 0, size);
                 int iMax = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(chartViewPeriodInputArray, 0, size);
                 // only reliable or doubtful values count; without any, the statistics stay undetermined
                 if ( iMin > -1 && iMax > -1)  {
                    minValueInputArray = chartViewPeriodInputArray.getValue(iMin);
                    maxValueInputArray = chartViewPeriodInputArray.getValue(iMax);
                    meanValueInputArray = chartViewPeriodInputArray.getMeanFloatValue(0, size, true);
                }

            }
        }
    }

    private float determineWhatIf(Period period, float whatIfVal) {
        // prognosis and statistics of end of day based on prognosis at end day
        // first check if mean initialized: if not can not make prognosis
        float whatIfPrognosis = Float.NEGATIVE_INFINITY;

        if (!Float.isInfinite(meanValueInputArray)) {
            // if one or both arrays empty, mean value would not have been calculated
            // and still be infinite
            TimeStep inputTimeStep = chartViewPeriodInputArray.getTimeStep();
            // Counts the last input step too. For example, 1-minute steps from 8:18 to 8:20 give 2
            // + 1 = 3 minutes.
            long inputModelDuration = getPeriodDuration(inputTimeStep,
                    chartViewPeriodInputArray.getStartTime(),
                    chartViewPeriodInputArray.getEndTime());
            // duration of the whatIfArray lags one stepsize behind the inputdata
            long whatIfModelDuration = getPeriodDuration(inputTimeStep,
                    chartViewPeriodInputArray.getEndTime(),
                    period.getEndTime()) - (inputTimeStep.getStepMillis()/unitsTimeDuration);

            // Avoids division by zero, e.g. when the step is under a minute and rounds to 0.
            if ((inputModelDuration + whatIfModelDuration) == 0)
                return Float.NEGATIVE_INFINITY;

            // Weighted mean of the observed part and the what-if part. For example, mean 10 over 3
            // minutes and what-if 20 over 4 minutes give (30 + 80) / 7 = 15.71.
            whatIfPrognosis = (meanValueInputArray * inputModelDuration +
                    whatIfVal * whatIfModelDuration) / (inputModelDuration + whatIfModelDuration);
        }

        return whatIfPrognosis;
    }

    private float determineMeanToHitTarget(Period period, float targetVal, float meanVal) {
        //Calculates what mean is required in order to hit the target, based on mean of current period compared to target
        float meanToHitTarget = Float.NEGATIVE_INFINITY;
        if (!Float.isInfinite(meanVal)) {
            TimeStep inputTimeStep = chartViewPeriodInputArray.getTimeStep();

            // a factor inputTimeStep.getStepMillis()/unitsTimeDuration standing like
            // this in the program stands because fewsplot endTimes of periods
            // are one stepsize after the last period included. As a consequence for
            // example: period 6 minutes between 8:18 and 8:24 means that
            // we want to include values 8:18, 8:19, 8:20, 8:21, 8:22, 8:23
            // note that 8:24: is not included in the diagram, and thus not in the array
            long totalModelDuration = period.getDuration(unitsTimeDuration)+ inputTimeStep.getStepMillis()/unitsTimeDuration;
            float totalRequiredValue = targetVal * totalModelDuration;
            // Flow already realised: input mean times elapsed minutes.
            float currentModelFlowSum = meanVal * getPeriodDuration(inputTimeStep,
                    chartViewPeriodInputArray.getStartTime(),
                    chartViewPeriodInputArray.getEndTime());
            // Same remaining span as in determineWhatIf. Input ending 8:20 with period end 8:24
            // and 1-minute steps gives (4 + 1) - 1 = 4 minutes.
            long totalRemainingModelDuration = getPeriodDuration(inputTimeStep,
                    chartViewPeriodInputArray.getEndTime(), period.getEndTime()) -
                    (inputTimeStep.getStepMillis()/unitsTimeDuration);

            // With no time left, the value becomes the average shortfall over the whole period,
            // and the row label is switched so its meaning matches.
            if (totalRemainingModelDuration > 0) {
                // Example: target 15 over 7 minutes requires 105, 30 is realised, and 4 minutes
                // remain, giving (105 - 30) / 4 = 18.75.
                meanToHitTarget = (totalRequiredValue - currentModelFlowSum) /
                        totalRemainingModelDuration;

                commentMeanRequiredLabel.setText("Mean required in rest of day to hit target:");
            } else {
                 meanToHitTarget = (totalRequiredValue - currentModelFlowSum) /
                        totalModelDuration;
                 commentMeanRequiredLabel.setText("Average difference between target and realised flow:");
            }
        }
        return meanToHitTarget;
    }

    private static long getPeriodDuration(TimeStep timeStep, long startTime, long endTime) {
        // Adds one step so the span includes the value at endTime.
        return new Period(startTime, endTime).
                getDuration(unitsTimeDuration) + timeStep.getStepMillis() / unitsTimeDuration;
    }

    private static String formatNumberOutput(float value, String unit) {
        String out;
        // Infinite sentinels and NaN are shown as clearText instead of a number.
        if (!Float.isInfinite(value) && !Float.isNaN(value))
            out = numberFormat.format(value) + "  " + unit;
        else
            out = clearText;
        return out;
    }

}
