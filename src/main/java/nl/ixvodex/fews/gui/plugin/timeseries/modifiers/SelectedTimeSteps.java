/*
 * Holds the selection state for graphical series editing: a list of selected times, a cursor time
 * for keyboard stepping, and the state of a point being dragged or manually edited. Selecting only
 * takes effect while selectTimeSteps is true, because addTime and setSelectedTimes drop their
 * input otherwise. A drag starts with setDraggingPoint and setStartDragPoint, moves through the
 * move methods, and ends either with stopDraggingPoint, which swaps the start time for the dropped
 * time in the selection, or with cancelDraggingPoint, which leaves the selection as it was.
 * clear() also resets the preselection strategy's memory.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class SelectedTimeSteps {
    private boolean showAstronomicalNumber = false;
    /**
     * Long.MIN_VALUE means there is no cursor, which the move methods treat as a start from either
     * end.
     */
    private long cursorTime = Long.MIN_VALUE;
    /**
     * addTime keeps this sorted and free of duplicates. setSelectedTimes stores times in the given
     * order without either check.
     */
    private final ArrayList<Long> selectedTimes = new ArrayList<Long>();
    private long lastSelectedTimeStep = Long.MIN_VALUE;
    private String astronomicalNumberCorrectionTimeAttribute = null;
    private boolean selectTimeSteps = false;
    private boolean draggingPoint = false;
    private boolean manualEditedPoint = false;
    private long startDragPoint = Long.MIN_VALUE;
    private long startManualEdit = Long.MIN_VALUE;
    /**
     * Position of startDragPoint in selectedTimes, fixed when the start point is set. The
     * neighbours at ±1 bound how far a drag may move.
     */
    private int startDragIndex = -1;
    private boolean applicableModifierFound = false;
    /**
     * NaN and Long.MIN_VALUE below mean that no point is being dragged.
     */
    private double currentValueDraggedPoint = Double.NaN;
    private long currentTimeDraggedPoint = Long.MIN_VALUE;

    public boolean isApplicableModifierFound() {
        return applicableModifierFound;
    }

    public void setApplicableModifierFound(boolean availability) {
        this.applicableModifierFound = availability;
    }

    private PreSelectTimeStepsFunction preSelectedTimeStepsFunction = PreSelectTimeStepsFunction.NONE;

    public boolean isShowAstronomicalNumber() {
        return showAstronomicalNumber;
    }

    public String getAstronomicalNumberCorrectionTimeAttribute() {
        return astronomicalNumberCorrectionTimeAttribute;
    }

    public void setAstronomicalNumberCorrectionTimeAttribute(String eventTimeAttribute) {
        this.astronomicalNumberCorrectionTimeAttribute = eventTimeAttribute;
    }

    public void setShowAstronomicalNumber(boolean showAstronomicalNumber) {
        this.showAstronomicalNumber = showAstronomicalNumber;
    }

    public double getCurrentValueDraggedPoint() {
        return currentValueDraggedPoint;
    }

    public void setCurrentValueDraggedPoint(double currentValueDraggedPoint) {
        this.currentValueDraggedPoint = currentValueDraggedPoint;
    }

    public long getCurrentTimeDraggedPoint() {
        return currentTimeDraggedPoint;
    }

    public void setCurrentTimeDraggedPoint(long currentTimeDraggedPoint) {
        this.currentTimeDraggedPoint = currentTimeDraggedPoint;
    }

    public boolean isSelected(long time) {
        return selectedTimes.contains(time);
    }

    public long getHighLightedTimeStep() {
        // Only a cursor that sits on a selected time counts as highlighted.
        if (selectedTimes.contains(cursorTime)) {
            return cursorTime;
        }
        return Long.MIN_VALUE;
    }

    public void setHighLightedTimeStep(long selectedTimeStep) {
        this.cursorTime = selectedTimeStep;
    }

    public long getCursorTime() {
        return cursorTime;
    }

    public void setCursorTime(long cursorTime) {
        this.cursorTime = cursorTime;
    }

    public void moveSelectedTimeStepUp(boolean up, float timeStep) {
        if (up) {
            // A NaN value stays NaN, so a dragged value must be set before stepping it.
            currentValueDraggedPoint = currentValueDraggedPoint + timeStep;
        }
        else {
            currentValueDraggedPoint = currentValueDraggedPoint - timeStep;
        }
    }

    public void moveHighLightedTimeStepToRight(TimeSeriesArray timeSeries) {
        if (draggingPoint) {
            // Moves to the next existing series time, but never onto or past the next selected
            // time, so the selection order is kept. For example, with 02:00 and 05:00 selected and
            // hourly steps, dragging 02:00 stops at 04:00.
            final int index = timeSeries.indexOfTime(currentTimeDraggedPoint);
            if (index == timeSeries.size() - 1 || index == -1) return;
            long time = timeSeries.getTime(index + 1);
            if (startDragIndex + 1 < selectedTimes.size() && time >= selectedTimes.get(startDragIndex + 1)) return;
            currentTimeDraggedPoint = time;
        } else {
            // With no cursor, the first selected time becomes the cursor. Otherwise the cursor
            // jumps to the first selected time after it, and stays put at the last one.
            if (cursorTime == Long.MIN_VALUE && !selectedTimes.isEmpty()) {
                cursorTime = selectedTimes.get(0);
                return;
            }
            for (int i = 0; i < selectedTimes.size(); i++) {
                if (selectedTimes.get(i) > cursorTime) {
                    cursorTime = selectedTimes.get(i);
                    break;
                }
            }
        }
    }

    public void moveHighLightedTimeStepToLeft(TimeSeriesArray timeSeries) {
        if (draggingPoint) {
            final int index = timeSeries.indexOfTime(currentTimeDraggedPoint);
            // Mirror of the rightward move: it stops at the first series step and never reaches
            // the previous selected time.
            if (index == 0 || index == -1) return;
            long time = timeSeries.getTime(index - 1);
            if (startDragIndex - 1 >= 0 && time <= selectedTimes.get(startDragIndex - 1)) return;
            currentTimeDraggedPoint = time;
        } else {
            // With no cursor, the last selected time becomes the cursor.
            if (cursorTime == Long.MIN_VALUE && !selectedTimes.isEmpty()) {
                cursorTime = selectedTimes.get(selectedTimes.size() - 1);
                return;
            }
            for (int i = selectedTimes.size() - 1; i >= 0; i--) {
                if (selectedTimes.get(i) < cursorTime) {
                    cursorTime = selectedTimes.get(i);
                    break;
                }
            }

        }
    }

    public void setPreSelectedTimeStepsFunction(PreSelectTimeStepsFunction preSelectedTimeStepsFunction) {
        this.preSelectedTimeStepsFunction = preSelectedTimeStepsFunction;
    }

    public PreSelectTimeStepsFunction getPreSelectedTimeStepsFunction() {
        return preSelectedTimeStepsFunction;
    }

    public boolean isManualEditedPoint() {
        return manualEditedPoint;
    }

    public void setManualEditedPoint(boolean value) {
        manualEditedPoint = value;
    }

    public long getStartManualEdit() {
        return startManualEdit;
    }

    public void setStartManualEdit(long startManualEditPoint) {
        this.startManualEdit = startManualEditPoint;
    }

    public long getStartDragPoint() {
        return startDragPoint;
    }

    public long getStartEdit() {
        // Start of whichever edit is active: the drag start while dragging, otherwise the manual
        // edit start.
        return draggingPoint ? startDragPoint : startManualEdit;
    }

    public void setStartDragPoint(long startDragPoint) {
        this.startDragPoint = startDragPoint;
        // The index is looked up at this moment, so the time should already be selected. Otherwise
        // it is -1.
        this.startDragIndex = selectedTimes.indexOf(startDragPoint);
    }

    public boolean isDraggingPoint() {
        return draggingPoint;
    }

    public boolean isEmpty() {
        return selectedTimes.isEmpty();
    }

    public void cancelDraggingPoint() {
        currentTimeDraggedPoint = Long.MIN_VALUE;
        currentValueDraggedPoint = Double.NaN;
        draggingPoint = false;
        manualEditedPoint = false;
    }

    public void stopDraggingPoint(boolean valueChanged) {
        // Re-adds through addTime, so the list stays sorted. If selectTimeSteps is false, the
        // point is dropped instead of re-added.
        remove(startDragPoint);
        addTime(valueChanged ? currentTimeDraggedPoint : startDragPoint);
        cursorTime = valueChanged ? currentTimeDraggedPoint : startDragPoint;
        currentTimeDraggedPoint = Long.MIN_VALUE;
        currentValueDraggedPoint = Double.NaN;
        draggingPoint = false;
        manualEditedPoint = false;
    }

    public void setDraggingPoint(boolean draggingPoint) {
        this.draggingPoint = draggingPoint;
    }

    public boolean isSelectTimeSteps() {
        return selectTimeSteps;
    }

    public void setSelectTimeSteps(boolean selectTimeSteps) {
        this.selectTimeSteps = selectTimeSteps;
    }

    public void deSelectPoints() {
        // Unlike clear(), this keeps the cursor and the preselection memory.
        draggingPoint = false;
        selectedTimes.clear();
        startDragPoint = Long.MIN_VALUE;
    }

    public void clear() {
        draggingPoint = false;
        // Resetting the strategy lets a later preselection propose the same times again.
        preSelectedTimeStepsFunction.clear();
        selectedTimes.clear();
        startDragPoint = Long.MIN_VALUE;
        cursorTime = Long.MIN_VALUE;
    }

    public void setSelectedTimes(long[] times) {
        // The old selection is dropped even when selecting is disabled.
        selectedTimes.clear();
        if (!selectTimeSteps) return;
        for (long time : times) {
            selectedTimes.add(time);
        }
    }

    public void addTime(long time) {
        if (!selectTimeSteps) return;
        // Updated even when the time is already selected.
        lastSelectedTimeStep = time;
        if (!selectedTimes.contains(time)) {
            selectedTimes.add(time);
        }
        Collections.sort(selectedTimes);
    }

    public long getLastSelectedTimeStep() {
        return lastSelectedTimeStep;
    }

    public long[] getSelectedTimes() {
        long[] array = new long[selectedTimes.size()];
        for (int i = 0; i < selectedTimes.size(); i++) {
            array[i] = selectedTimes.get(i);
        }
        // Sorting the copy orders the output even when setSelectedTimes left the list unsorted.
        Arrays.sort(array);
        return array;
    }

    public boolean contains(long time) {
        return selectedTimes.contains(time);
    }

    public void remove(long time) {
        // Removes by value, and a time that is not selected is ignored.
        selectedTimes.remove(Long.valueOf(time));
    }

}
