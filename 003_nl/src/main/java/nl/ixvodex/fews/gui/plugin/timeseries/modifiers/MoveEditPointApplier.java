/*
 * Reshapes a series by dragging a point, either moving the point itself or bending the curve
 * around it. getPreSelectTimeStepsFunction must run first to cache the display's pre-select
 * function, or addValue always takes the curve path. setApplicableModifierAvailable must enable
 * the applier, or addValue does nothing. With the select-all function on an irregular series, the
 * dragged point is deleted and re-inserted at the new time and value. Otherwise adjustTide shifts
 * the values between anchor times around the edited step and stretches them toward the drop time.
 * Each applied edit ends by stopping the drag and recording the selected times in the history.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import nl.ixvodex.fews.gui.plugin.timeseries.PreSelectAllTimeStepsFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.UserEditHistory;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.GraphicalUserEditType;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class MoveEditPointApplier implements UserEditApplier, PreSelectTimeStepsUserEditApplier, MovableTimeSteps {
    private final TimeSeriesTableBean timeSeriesTableBean;

    private final UserEditHistory userEditHistory;
    private SelectedTimeSteps selectedTimeSteps = null;

    /**
     * Set through setApplicableModifierAvailable; while false, addValue ignores every value.
     */
    private boolean applicableModifier = false;
    /**
     * Cached by getPreSelectTimeStepsFunction; its type picks the edit path in addValue.
     */
    private PreSelectTimeStepsFunction preSelectTimeStepsFunction = null;

    @Override
    public boolean allowHorizontalMove() {
        return true;
    }

    @Override
    public GraphicalUserEditType getType() {
        return GraphicalUserEditType.ADJUST_SHAPE_BY_DRAGGING;
    }

    @Override
    public void setSelectedTimeSteps(SelectedTimeSteps selectedTimeSteps) {
        this.selectedTimeSteps = selectedTimeSteps;
    }

    public MoveEditPointApplier(TimeSeriesTableBean timeSeriesTableBean, UserEditHistory userEditHistory) {
        this.timeSeriesTableBean = timeSeriesTableBean;
        this.userEditHistory = userEditHistory;

    }

    @Override
    public void addValue(long time, float value, TimeSeriesArray array) {
        // Only a drag in progress or a manually edited point leads to an edit.
        if (!selectedTimeSteps.isDraggingPoint() && !selectedTimeSteps.isManualEditedPoint()) {
            return;
        }
        if (!applicableModifier) {
            return;
        }
        TimeSeriesArray timeSeriesArray = timeSeriesTableBean.getTimeSeriesArrays().get(array.getHeader());
        if (preSelectTimeStepsFunction instanceof PreSelectAllTimeStepsFunction) {
            // Series without an irregular time step return here unchanged; only irregular series
            // have single points moved.
            if (!(array.getTimeStep() instanceof IrregularTimeStep)) {
                return;
            }
            int previousTimeIndex = timeSeriesArray.indexOfTime(selectedTimeSteps.getStartDragPoint());
            if (previousTimeIndex == -1) {
                return;
            }
            timeSeriesTableBean.backup(timeSeriesArray);
            // The old point is marked deleted and the value is put at the drop time rounded to
            // whole seconds, which moves the point in both time and value.
            timeSeriesArray.markDeleted(previousTimeIndex);
            timeSeriesArray.put(DateUtils.roundTimeToWholeSeconds(time), value);

        } else {
            adjustTide(time, value, array);
        }
        // Also reached when adjustTide returned early, so a history entry is added even if no
        // value changed.
        TimeSeriesArray originalTimeSeriesArray = timeSeriesTableBean.getOriginalChangedTimeSeriesArrays().get(
                timeSeriesArray.getHeader());
        if (selectedTimeSteps.isDraggingPoint()) {
            selectedTimeSteps.stopDraggingPoint(true);
        }
        userEditHistory.addUserEdit(timeSeriesArray, originalTimeSeriesArray,
                selectedTimeSteps.getSelectedTimes(), time);
    }

    /**
     * Bends the curve between two anchors so that the step at getStartEdit gains the dropped value
     * minus its current value, with the shift fading linearly to zero at both anchors. If the drop
     * time differs from that step's time, it then resamples the segment so the peak moves to the
     * drop time. Values are written only once, at the end, after a backup.
     */
    private void adjustTide(long time, float value, TimeSeriesArray array) {
        TimeSeriesArray timeSeriesArray = timeSeriesTableBean.getTimeSeriesArrays().get(array.getHeader());
        long manualEditStartTime = selectedTimeSteps.getStartEdit();
        long[] times = selectedTimeSteps.getSelectedTimes();
        // The remaining selected times are the fixed anchors; the drop time, the drag start and
        // the manual edit start are removed so they cannot bound the segment.
        times = LongArrayUtils.removeAll(times, time);
        times = LongArrayUtils.removeAll(times, selectedTimeSteps.getStartDragPoint());
        times = LongArrayUtils.removeAll(times, selectedTimeSteps.getStartManualEdit());

        // Without an anchor there is no segment to reshape.
        if (times == null || times.length == 0) {
            return;
        }

        int pManEditIndex = timeSeriesArray.indexOfTime(manualEditStartTime);
        if (pManEditIndex == -1) {
            return;
        }

        float neededAdjust = value - timeSeriesArray.getValue(pManEditIndex);
        long adjustStartTime = Long.MIN_VALUE;
        long adjustEndTime = Long.MIN_VALUE;
        int adjustStartIndex = -1;
        int adjustEndIndex = -1;

        long timePreviousDraggedPoint = selectedTimeSteps.isDraggingPoint() ? selectedTimeSteps.getStartDragPoint() : selectedTimeSteps
                .getStartManualEdit();
        long currentTimeDraggedPoint = selectedTimeSteps.isDraggingPoint() ? selectedTimeSteps.getCurrentTimeDraggedPoint() : selectedTimeSteps.getStartManualEdit();
        // The checks treat times as ascending. If every anchor lies after the edited point, the
        // segment runs from the start of the series' reliable-or-doubtful period to the first
        // anchor; the next check mirrors this up to the end of that period.
        if (times[0] > timePreviousDraggedPoint && times[0] > currentTimeDraggedPoint) {
            Period reliableOrDoubtfulPeriod = timeSeriesArray.getReliableOrDoubtfulPeriod();
            adjustStartIndex = timeSeriesArray.indexOfTime(reliableOrDoubtfulPeriod.getStartTime());
            adjustStartTime = reliableOrDoubtfulPeriod.getStartTime();
            adjustEndIndex = timeSeriesArray.indexOfTime(times[0]);
            adjustEndTime = times[0];
        }
        if ((times[times.length - 1] < timePreviousDraggedPoint && times[times.length - 1] < currentTimeDraggedPoint)) {
            Period reliableOrDoubtfulPeriod = timeSeriesArray.getReliableOrDoubtfulPeriod();
            adjustEndIndex = timeSeriesArray.indexOfTime(reliableOrDoubtfulPeriod.getEndTime());
            adjustEndTime = reliableOrDoubtfulPeriod.getEndTime();
            adjustStartIndex = timeSeriesArray.indexOfTime(times[times.length - 1]);
            adjustStartTime = times[times.length - 1];

        }
        // A drop time strictly between two neighbouring anchors overrides both cases above. If no
        // case matches, both indices stay -1, the loops below do nothing and only the backup is
        // taken.
        for (int i = 0; i < times.length - 1; i++) {
            long start = times[i];
            long end = times[i + 1];
            if (time > start && time < end) {
                adjustStartIndex = timeSeriesArray.indexOfTime(start);
                adjustStartTime = start;
                adjustEndIndex = timeSeriesArray.indexOfTime(end);
                adjustEndTime = end;
            }
        }

        float adjustedValues[] = timeSeriesArray.toFloatArray();
        for (int i = adjustStartIndex + 1; i < adjustEndIndex; i++) {
            double factor;
            // Example: start index 0, edited index 4, end index 8 and a shift of 2 give indices 2
            // and 6 a shift of 1 and index 4 the full 2; the anchors themselves are not touched.
            if (i < pManEditIndex) {
                factor = Math.abs((i - adjustStartIndex) * 1.0 / (pManEditIndex - adjustStartIndex));
            } else {
                factor = Math.abs((adjustEndIndex - i) * 1.0 / (adjustEndIndex - pManEditIndex));

            }
            adjustedValues[i] = (float) (timeSeriesArray.getValue(i) + neededAdjust * factor);
        }

        // This copy keeps the vertically shifted values unchanged when the drop time equals the
        // edited time.
        float timeCorrectedAdjustedValues[] = new float[adjustedValues.length];
        System.arraycopy(adjustedValues, 0, timeCorrectedAdjustedValues, 0, timeCorrectedAdjustedValues.length);
        if (time != manualEditStartTime) {
            int timePoint = timeSeriesArray.firstIndexAfterOrAtTime(time);
            // Time scale left of the drop point. Example: segment start 0, edited time 40 and drop
            // time 60 give a factor of 1.5, so the step at 30 takes the shifted value from time
            // 20, and the step at 60 takes the peak from 40.
            double factor = ((double) time - adjustStartTime) / ((double) manualEditStartTime - adjustStartTime);

            for (int i = adjustStartIndex; i < adjustEndIndex; i++) {
                long targetTime = timeSeriesArray.getTime(i);
                long newTime;
                if (i < timePoint) {
                    newTime = (long) (adjustStartTime + (targetTime - adjustStartTime) / factor);
                } else {
                    // Right of the drop point, the scale compares the remaining lengths to the
                    // segment end; because i only grows, this reassigned factor serves the rest of
                    // the loop.
                    factor = ((double) adjustEndTime - time) / ((double) adjustEndTime - manualEditStartTime);
                    newTime = (long) (adjustEndTime - (adjustEndTime - targetTime) / factor);
                }
                int indexBeforeNewTime = timeSeriesArray.lastIndexBeforeOrAtTime(newTime);
                int indexAfterNewTime = timeSeriesArray.firstIndexAfterOrAtTime(newTime);
                // A sample time outside the series ends the whole edit here, before the backup, so
                // the series keeps its values.
                if (indexBeforeNewTime == -1 || indexAfterNewTime == -1) {
                    return;
                }
                // Samples are read from adjustedValues rather than from the array being filled, so
                // earlier results in this loop don't feed later ones.
                float valueBefore = adjustedValues[indexBeforeNewTime];
                float valueAfter = adjustedValues[indexAfterNewTime];
                long time_before = timeSeriesArray.getTime(indexBeforeNewTime);
                long time_after = timeSeriesArray.getTime(indexAfterNewTime);

                // A sample falling exactly on a step takes that step's value; otherwise the two
                // neighbouring values are blended by distance in time.
                if (indexBeforeNewTime == indexAfterNewTime) {
                    timeCorrectedAdjustedValues[i] = valueAfter;
                } else {
                    timeCorrectedAdjustedValues[i] =
                            (float) ((time_after - newTime) / (time_after - time_before * 1.0) * valueBefore +
                                    (newTime - time_before) / (time_after - time_before * 1.0) * valueAfter);
                }
            }
        }
        // Only now is the backup taken and are the interior steps written; the anchors keep their
        // values.
        timeSeriesTableBean.backup(timeSeriesArray);
        for (int i = adjustStartIndex + 1; i < adjustEndIndex; i++) {
            timeSeriesArray.setValue(i, timeCorrectedAdjustedValues[i]);
        }
    }

    @Override
    public void setMultipleArrayHandling(TimeSeriesArrays previouslyChangedTimeSeriesArrays) {
    }

    @Override
    public void clear() {
        selectedTimeSteps.clear();
    }

    @Override
    public boolean enableSelectingTimeSteps() {
        return true;
    }

    @Override
    public PreSelectTimeStepsFunction getPreSelectTimeStepsFunction(TimeSeriesDisplayOptions timeSeriesDisplayOptions, TimeSeriesArray selectedTimeSeriesArray) {
        // The function is chosen by the display options for the parameter of the selected series,
        // whose header must be a FewsTimeSeriesHeader for this cast.
        preSelectTimeStepsFunction = timeSeriesDisplayOptions.getPreSelectTimeStepsFunction(((FewsTimeSeriesHeader) selectedTimeSeriesArray.getHeader()).getParameter(), userEditHistory);
        return preSelectTimeStepsFunction;
    }

    @Override
    public void setApplicableModifierAvailable(boolean applicableModifier) {
        this.applicableModifier = applicableModifier;
        // Before getPreSelectTimeStepsFunction has run there is no function to inform, so only the
        // local flag is set.
        if (preSelectTimeStepsFunction == null) {
            return;
        }
        preSelectTimeStepsFunction.setApplicableModifierAvailable(applicableModifier);
    }

}
