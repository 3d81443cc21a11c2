/*
 * Tracks which time steps of one selected time series are marked on a chart, and draws them on the
 * plot that holds that series as icon and label annotations. updateTimeSeries sets the current
 * series and clears the selection when the parameter, location or time step changes. rebuild finds
 * the plot index and redraws the annotations. handleClick toggles the selected time nearest a
 * click, and dragSelectedGraphPoint starts or continues dragging a selected point. The fields
 * timeSeriesArray and selectedPlot are shared by these paths, so rebuild and dragging do nothing
 * until a series and a plot index have been set.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.ImageIcon;

import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.AstronomicalNumberFunction;
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.libx.jfreechart.XYPointerAnnotationPlus;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.jfree.chart.annotations.XYImageAnnotation;
import org.jfree.chart.plot.XYPlot;

public class SelectedTimeStepsBuilder {

    /**
     * Selection model read and changed by every method here; setSelectedTimeSteps can swap it for
     * one shared with other components.
     */
    private SelectedTimeSteps selectedTimeSteps = new SelectedTimeSteps();
    /**
     * Index into the plots array passed to rebuild and dragSelectedGraphPoint; -1 means no plot is
     * known, and dragging is then ignored.
     */
    private int selectedPlot = -1;
    private TimeSeriesArray timeSeriesArray = null;
    /**
     * The pattern is created for GMT, but the constructor replaces its calendar, so labels show
     * hours and minutes in the JVM default time zone.
     */
    private final FastDateFormat dateFormat = FastDateFormat.getInstance("HH:mm", TimeZoneUtils.GMT, Locale.US, null);
    /**
     * Value format for labels, with at most two fraction digits: 12.0 prints as "12" and 123.456
     * as "123.46".
     */
    private NumberFormat numberFormat = new DecimalFormat("##.##");

    public SelectedTimeStepsBuilder() {
        dateFormat.setCalendar(new FewsCalendar(TimeZone.getDefault()));
    }

    /**
     * Returns true when either array is null or the headers differ in parameter id, location id or
     * time step. Other header fields are ignored. For example, the same location with a different
     * parameter counts as a change, and the selection is cleared.
     */
    private boolean selectionIsChanged(TimeSeriesArray otherTimeSeriesArray) {
        if (timeSeriesArray == null) return true;
        if (otherTimeSeriesArray == null) return true;
        TimeSeriesHeader h1 = otherTimeSeriesArray.getHeader();
        TimeSeriesHeader h2 = timeSeriesArray.getHeader();
        if (!h1.getParameterId().equals(h2.getParameterId())) return true;
        if (!h1.getLocationId().equals(h2.getLocationId())) return true;
        if (!h1.getTimeStep().equals(h2.getTimeStep())) return true;

        return false;
    }

    public void setNumberFormat(NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
    }

    public SelectedTimeSteps getSelectedTimeSteps() {
        return selectedTimeSteps;
    }

    /**
     * Acts only when exactly one array is selected, and looks up the matching array in arrays by
     * its header. A missing match counts as a change, so the selection is cleared, but the method
     * then returns without replacing the stored series.
     */
    public void updateTimeSeries(final TimeSeriesArrays selectedArrays,final Period period, final TimeSeriesArrays arrays) {
        if (selectedArrays != null && selectedArrays.size() == 1) {
            TimeSeriesArray array = arrays.get(selectedArrays.get(0).getHeader());
            if (selectionIsChanged(array)) {
                selectedTimeSteps.clear();
                selectedPlot = -1;
                // Long.MIN_VALUE is the sentinel for "no dragged point".
                selectedTimeSteps.setCurrentTimeDraggedPoint(Long.MIN_VALUE);
            }
            if (array == null) {
                return;
            }

            // Pre-selection runs on every call while the function's autoSelect is on, adding its
            // times for the given period to the selection.
            if (selectedTimeSteps.getPreSelectedTimeStepsFunction() != null && selectedTimeSteps.getPreSelectedTimeStepsFunction().autoSelect()) {
                for (long timeStep : selectedTimeSteps.getPreSelectedTimeStepsFunction().providePreSelectedTimeSteps(array, period)){
                    selectedTimeSteps.addTime(timeStep);
                }
            }
            timeSeriesArray = arrays.get(array.getHeader());
        } else {
            // With zero or several selected arrays there is no current series, so rebuild returns
            // at once.
            timeSeriesArray = null;
        }

    }

    public void setSelectedTimeSteps(SelectedTimeSteps selectedTimeSteps) {
        this.selectedTimeSteps = selectedTimeSteps;
    }

    public boolean selectTimeSteps() {
        return selectedTimeSteps != null && selectedTimeSteps.isSelectTimeSteps();
    }

    /**
     * With a single key the index is 0 without any check. Otherwise it returns the first key index
     * whose TimeSeriesArrays holds an array equal to the current series, and also stores that
     * index in selectedPlot. Every map value must be a TimeSeriesArrays, or the cast fails.
     * Returns -1 when no plot holds the series.
     */
    public int getPlotForSelectedTimeSeries(Object[] keys, Map arrays) {
        if (keys.length == 1) {
            return 0;
        }
        for (int i = 0; i < keys.length; i++) {
            TimeSeriesArrays timeSeries = (TimeSeriesArrays) arrays.get(keys[i]);
            for (int j = 0; j < timeSeries.size(); j++) {
                if (timeSeries.get(j).equals(timeSeriesArray)) {
                    selectedPlot = i;
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Redraws only when a series is set, there is at least one plot, selection mode is on and the
     * series is found on a plot.
     */
    public void rebuild(XYPlot[] plots, Object[] keys, Map arrays) {
        if (timeSeriesArray == null) return;
        if (plots.length == 0) return;
        if (!selectTimeSteps()) return;

        selectedPlot = getPlotForSelectedTimeSeries(keys, arrays);
        if (selectedPlot == -1) {
            return;
        }
        rebuild(plots[selectedPlot]);
    }

    /**
     * Clears every annotation on the plot first, so other annotations on it are removed as well.
     * Selected times that are absent from the series are skipped. The highlighted time uses its
     * own icon, and the dragged point is drawn at the mouse time and value rather than at the
     * stored value.
     */
    protected void rebuild(XYPlot plot) {
        if (timeSeriesArray == null) return;

        plot.clearAnnotations();
        long[] selectedTimes = selectedTimeSteps.getSelectedTimes();

        BufferedImageIcon timeStepIcon = IconUtils.getIcon(TimeSeriesDialog.class, "icons", "selectedTimeStep.png");
        for (long selectedTime : selectedTimes) {
            int index = timeSeriesArray.indexOfTime(selectedTime);
            if (index != -1) {
                float value = timeSeriesArray.getValue(index);
                if (selectedTimeSteps.getHighLightedTimeStep() == selectedTime) {
                    addAnnotationForSelectedTimeStep(plot, selectedTime, value, IconUtils.getIcon(TimeSeriesDialog.class, "icons", "highLightedTimeStep.png"));
                } else {
                    addAnnotationForSelectedTimeStep(plot, selectedTime, value, timeStepIcon);
                }
            }
        }
        if (selectedTimeSteps.isDraggingPoint()) {
            addAnnotationForSelectedTimeStep(plot, selectedTimeSteps.getCurrentTimeDraggedPoint(),(float) selectedTimeSteps.getCurrentValueDraggedPoint(), timeStepIcon);
        }
        
        // The cursor marker is an icon only, with no label; Long.MIN_VALUE means no cursor time.
        if (selectedTimeSteps.getCursorTime() != Long.MIN_VALUE) {
            ImageIcon timeImageIcon = IconUtils.getIcon(TimeSeriesDialog.class, "icons", "selectedTime.png");
            int index = timeSeriesArray.indexOfTime(selectedTimeSteps.getCursorTime());
            if (index != -1) {
                float value = timeSeriesArray.getValue(index);
                plot.addAnnotation(new XYImageAnnotation(selectedTimeSteps.getCursorTime(), value, timeImageIcon.getImage()));
            }
        }
    }

    /**
     * Adds an icon at (time, value) and a text pointer annotation at the same place. The angle is
     * PI/2 when the value is below the centre of the visible range and 1.5*PI otherwise, so the
     * label sits on opposite sides of the point for low and high values. For example, with a range
     * of 0 to 10 (centre 5), a value of 3 gives PI/2.
     */
    private void addAnnotationForSelectedTimeStep(XYPlot plot, long selectedTime, float value, ImageIcon icon) {

        plot.addAnnotation(new XYImageAnnotation(selectedTime, value, icon.getImage()));
        String unit;
        unit = timeSeriesArray.getHeader().getUnit();
        String label;
        double angle;
        angle = value < plot.getRangeAxis().getRange().getCentralValue() ? Math.PI / 2 : Math.PI * 1.5;
        // Astronomical labels use a correction read from the location attribute at the selected
        // time. The correction stays 0 when no attribute is configured or its definition is not
        // found. The header must be a FewsTimeSeriesHeader for the cast to work.
        if (selectedTimeSteps.isShowAstronomicalNumber()) {
            double correction=0d;
            if (selectedTimeSteps.getAstronomicalNumberCorrectionTimeAttribute() != null) {
                FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                
                AttributeDef attributeDef = AttributeDefs.getLastInstance().get(selectedTimeSteps.getAstronomicalNumberCorrectionTimeAttribute());
                if (attributeDef != null) {
                    correction =
                            fewsTimeSeriesHeader.getLocation().getAttributes(selectedTime).getNumber(
                                    TaskRunDescriptor.NONE, attributeDef);
                }
            }

            label = AstronomicalNumberFunction.getAstronomicalNumber(selectedTime,correction) + " " + numberFormat.format(value) + " " + timeSeriesArray.getHeader().getUnit();
        } else {
            // Default label: time of day, the formatted value and the unit, such as a time, then
            // "1.5", then the header unit.
            label = dateFormat.format(selectedTime) + " " + numberFormat.format(value) + " " + timeSeriesArray.getHeader().getUnit();
        }

        XYPointerAnnotationPlus pointerAnnotationPlus = new XYPointerAnnotationPlus(label, selectedTime, value, angle);

        // Zero arrow length leaves only the text next to the icon, at a 12 pt font.
        pointerAnnotationPlus.setCorrectLabelsWhichAreDrawnOutsideOfDataArea(true);
        pointerAnnotationPlus.setArrowLength(0);
        pointerAnnotationPlus.setFont(pointerAnnotationPlus.getFont().deriveFont(12f));

        plot.addAnnotation(pointerAnnotationPlus);
    }

    /**
     * Ignored unless selection mode is on. The clicked array becomes the current series, and times
     * must hold at least one element, since times[0] is taken as the clicked time step. Clicks
     * where the series has no value, or only NaN, change nothing.
     */
    public void handleClick(long[] times, TimeSeriesArray clickedTimeSeriesArray, int plot, XYPlot xyPlot) {
        if (selectedTimeSteps == null) return;
        if (!selectedTimeSteps.isSelectTimeSteps()) {
            return;
        }
        if (clickedTimeSeriesArray == null) return;

        this.timeSeriesArray = clickedTimeSeriesArray;
        long closestTimeStep = times[0];
        int index = clickedTimeSeriesArray.indexOfTime(closestTimeStep);
        float newValue = Float.NaN;

        if (index != -1) {
            newValue = clickedTimeSeriesArray.getValue(index);
        }
        if (Float.isNaN(newValue)) return;

        selectedPlot = plot;
        // While dragging, a click drops the point by adding its time to the selection.
        if (selectedTimeSteps.isDraggingPoint()) {
            selectedTimeSteps.addTime(closestTimeStep);
            return;
        }
        // Toggle: a selected time within 1/200 of the visible domain length is removed; otherwise
        // the clicked time is added.
        long pointInRange = detectPointWithinRange(xyPlot.getDomainAxis().getRange().getLength(), closestTimeStep);

        if (pointInRange == Long.MIN_VALUE) {
            selectedTimeSteps.addTime(closestTimeStep);
        } else {
            selectedTimeSteps.remove(pointInRange);
        }
    }

    /**
     * Tolerance is range / 200. For example, a 2-day domain (172,800,000 ms) gives 864,000 ms,
     * which is 14.4 minutes. Among the selected times within the tolerance, it keeps the one with
     * the smallest signed difference (time - currentTime). For regular time steps it snaps that
     * time to the nearest step. Returns Long.MIN_VALUE when no selected time is close enough.
     */
    private long detectPointWithinRange(double range, long currentTime) {
        long[] times = selectedTimeSteps.getSelectedTimes();
        long bestTime = Long.MAX_VALUE;
        long currentTimeStep = Long.MIN_VALUE;
        for (long time : times) {
            long closestTimeStep = time - currentTime;

            if (Math.abs(closestTimeStep) < range / 200d) {
                if (closestTimeStep < bestTime) {
                    bestTime = closestTimeStep;
                    if (timeSeriesArray.getTimeStep().isRegular()) {
                        currentTimeStep =timeSeriesArray.getTimeStep().nearestTime(time);
                    } else {
                        currentTimeStep = time;
                    }
                }
            }
        }
        return currentTimeStep;
    }

    /**
     * Needs a known plot, a non-empty selection, a real time and an applicable modifier.
     */
    public void dragSelectedGraphPoint(long clickTime, double currentValue, long currentTime, XYPlot[] plots) {
        if (selectedPlot == -1) return;
        if (selectedTimeSteps.isEmpty()) return;
        if (currentTime == Long.MIN_VALUE) return;
        if (!selectedTimeSteps.isApplicableModifierFound()) {
            return;
        }
        // While dragging, the mouse time is snapped to the nearest regular step (irregular series
        // use it as is). The mouse value is stored, and the plot is redrawn.
        if (selectedTimeSteps.isDraggingPoint()){
            long index;
            if (timeSeriesArray.getTimeStep().isRegular()) {
                index = timeSeriesArray.getTimeStep().nearestTime(currentTime);
            } else {
                index = currentTime;
            }

            selectedTimeSteps.setCurrentTimeDraggedPoint(index);
            selectedTimeSteps.setCurrentValueDraggedPoint(currentValue);
            rebuild(plots[selectedPlot]);

        } else {
            // Not yet dragging: a drag starts only when the click lies within the tolerance of a
            // time that is in the selection.
            long index = detectPointWithinRange(plots[selectedPlot].getDomainAxis().getRange().getLength(), clickTime);
            if (selectedTimeSteps.contains(index)) {
                selectedTimeSteps.setStartDragPoint(index);
                selectedTimeSteps.setDraggingPoint(true);
                selectedTimeSteps.setCurrentTimeDraggedPoint(index);
                rebuild(plots[selectedPlot]);
            }
        }

    }
}
