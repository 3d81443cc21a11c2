/*
 * Turns table selections and chart clicks into value edits on time series, in one of two modes set
 * by setCustomEditType. In CUSTOM_EDIT, setSelectedPeriod works out which selected series fall in
 * the period and opens a SlideDialog. Its apply button runs applyActionPerformed, which writes the
 * dialog's chart times and values into those series through the table bean. In FREE_EDIT,
 * seriesClicked adds the clicked time and value to every selected series. The deleteKeyPressed
 * flag turns a period selection into removal of its times. The table bean must be set, once,
 * before either entry point is used.
 */
package nl.ixvodex.fews.gui.plugin.slide;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.api.PeriodValueApplier;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Apply slide values into Table view
 */
public class SlideValueApplier implements PeriodValueApplier {

    /**
     * Supplies the slide settings per parameter and qualifier; replaced through setGateProperties,
     * which rejects null.
     */
    private GateProperties gateProperties = GateProperties.DEFAULT;
    private Frame owner = null;
    private CustomEditType editType = null;
    private FewsEnvironment environment = null;
    private TimeSeriesTableBean tableBean = null;
    private SlideDialog slideDialog = null;
    private Period currentPeriod = null;
    /**
     * Current selection with simulated series removed; it is shared by the dialog setup, the title
     * and the unit lookup.
     */
    private TimeSeriesArrays currentArrays = null;
    /**
     * Parts of every selected series inside the period; these receive the applied values.
     */
    private TimeSeriesArrays arraysToAddData = null;
    /**
     * Parts that already have values in the period, or null when none do; their existing times are
     * removed before new values are written.
     */
    private TimeSeriesArrays arraysToEditData = null;
    private boolean deleteKeyPressed = false;

    public SlideValueApplier(final FewsEnvironment environment) {
        this.environment = environment;
    }

    /**
     * Set the owner frame
     */
    @Override
    public void setOwner(final Frame owner) {
        this.owner = owner;
    }

    /**
     * Set the Table view mode
     */
    @Override
    public void setCustomEditType(final CustomEditType editType) {
        if (editType == null) {
            throw new IllegalArgumentException("editType == null");
        }
        this.editType = editType;
    }

    /**
     * Set the current time series table bean
     */
    @Override
    public void setTimeSeriesTableBean(TimeSeriesTableBean timeSeriesTableBean) {
        if (timeSeriesTableBean == null) {
            throw new IllegalArgumentException("timeSeriesTableBean == null");
        }
        // The bean may be set only once; a second call throws even if the same bean is passed
        // again.
        if (tableBean != null) {
            throw new IllegalStateException("TimeSeriesTableBean has been already set !");
        }

        tableBean = timeSeriesTableBean;
    }

    /**
     * Set the current selected period and apply values here
     */
    @Override
    public void setSelectedPeriod(Period period) {
        // Only acts in CUSTOM_EDIT mode; other modes ignore period selections.
        if (editType != CustomEditType.CUSTOM_EDIT) {
            return;
        }

        if (tableBean == null) {
            throw new IllegalStateException("TimeSeriesTableBean not set yet !");
        }
        if (period == null) {
            throw new IllegalArgumentException("period == null");
        }

        currentPeriod = period;
        currentArrays = tableBean.getSelection();
        if (currentArrays == null) {
            return;
        }

        // Remove simulated time series
        currentArrays = GateDisplayUtils.removeSimulated(currentArrays);

        // With delete pressed, every non-deleted time of the selection within the period is
        // removed and no dialog opens.
        if (deleteKeyPressed) {
            TimeSeriesArrays selectedArrays = currentArrays.subArrays(currentPeriod);
            if (selectedArrays != null && !selectedArrays.isEmpty()) {
                tableBean.removeTimes(selectedArrays, selectedArrays.toAllNonDeletedTimesArray());
            }
            return;
        }

        float precedingValue = determineAffectedArraysInSelectedPeriod(currentPeriod, currentArrays);
        // Null only when the selection holds no series, in which case there is nothing to edit.
        if (arraysToAddData == null) {
            return;
        }

        showSlideDialog(precedingValue);
    }

    @Override
    public void seriesDoubleClicked(long time, float value, TimeSeriesArray timeSeriesArray) {
        // Not supported in this class
    }

    /**
     * responding to time series clicking
     * add a new time and value for all time series that selected
     */
    @Override
    public void seriesClicked(long time, float value, TimeSeriesArray timeSeriesArray) {
        // Only acts in FREE_EDIT mode.
        if (editType != CustomEditType.FREE_EDIT) {
            return;
        }

        if (timeSeriesArray == null) {
            throw new IllegalArgumentException("timeSeriesArray == null");
        }
        if (tableBean == null) {
            throw new IllegalStateException("TimeSeriesTableBean not set yet !");
        }

        currentArrays = tableBean.getSelection();
        if (currentArrays == null || currentArrays.isEmpty()) {
            return;
        }

        // Remove simulated time series
        currentArrays = GateDisplayUtils.removeSimulated(currentArrays);

        if (deleteKeyPressed) {
            // do nothing
        } else {
            long[] times = new long[1];
            float[] values = new float[1];
            times[0] = time;
            values[0] = value;
            // The single time is added once, then every selected series gets the same value at
            // that time.
            tableBean.addTimes(times);
            for (int i = 0, n = currentArrays.size(); i < n; i++) {
                TimeSeriesArray timeSeriesArrayObj = currentArrays.get(i);
                tableBean.fillValues(timeSeriesArrayObj, times, values);
            }
        }
    }

    public void setDeleteKeyPressed(boolean deleteKeyPressed) {
        this.deleteKeyPressed = deleteKeyPressed;
    }

    public void setGateProperties(final GateProperties gateProperties) {
        if (gateProperties == null) {
            throw new IllegalArgumentException("gateProperties == null");
        }
        this.gateProperties = gateProperties;
    }

    /**
     * Show SlideDialog if any table cell is selected
     */
    private void showSlideDialog(float precedingValue) {
        SlideDataSet slideDataSet = null;
        // Common period of the selected series, relative to the environment's system time; it
        // bounds the dialog's data set.
        Period commonPeriod = GateDisplayUtils.getCommonPeriodFromTimeSeriesSets(environment.getSystemTime(), currentArrays);
        if (arraysToEditData != null) {
            // When some series already has values in the period, the first such series prefills
            // the dialog with its own points and slide properties.
            TimeSeriesArray editableArray = arraysToEditData.get(0);
            SlideProperties slideProperties = findSlideProperties(new TimeSeriesArrays(editableArray));
            if (editableArray.isCompletelyMissing()) {
                slideDataSet = new SlideDataSet(currentPeriod, commonPeriod, precedingValue, slideProperties);
            } else {
                slideDataSet = SlideDataSet.createFromChartSeries(editableArray.toTimesArray(),
                        editableArray.toFloatArray(), commonPeriod,
                        slideProperties);
            }
        }
        // Otherwise a fresh data set starts from the selected period and the preceding value,
        // using the first slide properties found among all selected series.
        if (slideDataSet == null) {
            SlideProperties slideProperties = findSlideProperties(currentArrays);
            slideDataSet = new SlideDataSet(currentPeriod, commonPeriod, precedingValue, slideProperties);
        }

        slideDialog = new SlideDialog(owner,
                environment.getSimpleEquidistantTimeStep(),
                FastDateFormat.get(environment.getDateFormat()),
                getUnitName(currentArrays),
                slideDataSet);
        slideDialog.setApplyListener(applyActionListener);
        slideDialog.setTitle(composeTitle(currentArrays));

        WindowUtils.centerToOwner(slideDialog);
        slideDialog.setVisible(true);
    }

    /**
     * Write the chart times and values of the slide dialog into the affected time series
     */
    private void applyActionPerformed() {
        assert (slideDialog != null);
        assert (arraysToAddData != null);
        SlideDataSet slideDataSet = slideDialog.getSlideDataSet();
        long[] times = slideDataSet.getChartTimes();
        float[] values = slideDataSet.getChartValues();

        if (arraysToEditData != null) {
            tableBean.removeTimes(arraysToEditData, arraysToEditData.toAllNonDeletedTimesArray());
        }
        tableBean.addTimes(times);
        for (int i = 0, n = arraysToAddData.size(); i < n; i++) {
            TimeSeriesArray timeSeriesArray = arraysToAddData.get(i);
            tableBean.fillValues(timeSeriesArray, times, values);
        }
    }

    /**
     * Compose title for SlideDialog
     */
    private static String composeTitle(TimeSeriesArrays arrays) {
        // Joins the location ids with ", ", e.g. locations A and B give "A, B".
        StringBuffer title = new StringBuffer();
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesHeader header = arrays.get(i).getHeader();
            title.append(header.getLocationId());
            if (i < n - 1) {
                title.append(", ");
            }
        }
        return title.toString();
    }

    /**
     * Get unit for SlideDialog
     */
    private static String getUnitName(TimeSeriesArrays arrays) {
        // Uses the first series' unit; the selection must hold at least one series.
        String unit = arrays.get(0).getHeader().getUnit();
        return unit;
    }

    /**
     * Determine which time series will be changed by the period
     * assigning the created TimeSeriesArray appropriately
     *
     * @param period selected period
     * @param arrays selected time series
     * @return highest value preceding the period of the series without values in the period
     */
    private float determineAffectedArraysInSelectedPeriod(Period period, TimeSeriesArrays arrays) {
        // Clears both results first, so a selection with no series leaves arraysToAddData null and
        // the caller stops.
        arraysToAddData = null;
        arraysToEditData = null;
        ArrayList alSets = new ArrayList();
        ArrayList alSelectedSets = new ArrayList();
        float precedingValue = 0;
        // Every series adds its in-period part to the write list. A non-empty series with values
        // in the period also goes to the edit list. A non-empty series without values there adds
        // the last value before the period start to the preceding value.
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            // Part of this time series within the period
            TimeSeriesArray selectedArray = array.subArray(period);
            selectedArray.trimToSize();
            alSets.add(selectedArray);
            if (array.isEmpty()) {
                // do nothing
            } else if (!selectedArray.isEmpty()) {
                alSelectedSets.add(selectedArray);
            } else {
                // The preceding value is the maximum over those series and starts at 0, e.g. last
                // values 2.5 and 4.0 give 4.0, while only -1.0 gives 0.
                precedingValue = Math.max(precedingValue, getPrecedingValue(array.subArray(new Period(Long.MIN_VALUE, period.getStartTime()))));
            }
        }

        if (!alSets.isEmpty()) {
            arraysToAddData = new TimeSeriesArrays((TimeSeriesArray[]) alSets.toArray(new TimeSeriesArray[alSets.size()]));
        }
        if (!alSelectedSets.isEmpty()) {
            arraysToEditData = new TimeSeriesArrays((TimeSeriesArray[]) alSelectedSets.toArray(new TimeSeriesArray[alSelectedSets.size()]));
        }

        return precedingValue;
    }

    private float getPrecedingValue(TimeSeriesArray array) {
        array.trimToSize();
        // Scans from the end for the last value that is not NaN; an all-NaN or empty series gives
        // 0.
        for (int i = array.size() - 1; i >= 0; i--) {
            float value = array.getValue(i);
            if (!Float.isNaN(value)) {
                return value;
            }
        }
        return 0;
    }

    /**
     * Search gate properties for SlideProperties for one of the TimeSeriesArray in the list
     * Return default slide properties if none found
     *
     * @param arrays TimeSeries list
     * @return SlideProperties
     */
    private SlideProperties findSlideProperties(TimeSeriesArrays arrays) {
        // The first series whose parameter (and first qualifier, when it has any) has configured
        // slide properties wins; otherwise the defaults are used.
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesHeader header = arrays.get(i).getHeader();
            SlideProperties slideProperties;
            if (header.getQualifierCount() > 0) {
                slideProperties = gateProperties.getSlideProperties(header.getParameterId(), header.getQualifierId(0));
            } else {
                slideProperties = gateProperties.getSlideProperties(header.getParameterId(), null);
            }
            if (slideProperties != null) {
                return slideProperties;
            }
        }

        return GateProperties.getDefaultSlideProperties();
    }

    /**
     * Holder for times and values
     */
    private static class TimesAndValues {
        long[] times;
        float[] values;
    }

    /**
     * Builds nTimes + 2 points: a default-valued point one day (86400000 ms) after the period
     * start, the given points, and a default-valued point one day before the period end.
     */
    public static TimesAndValues extendWithDefaultValueAndPeriod(float defaultValue, Period period, long[] times, float[] values) {
        TimesAndValues result = new TimesAndValues();

        int nTimes = times.length;
        result.times = new long[nTimes + 2];
        result.values = new float[nTimes + 2];

        // outer points lie one day inside the period and get the default value
        result.times[0] = period.getStartTime() + 86400000L;
        result.times[nTimes + 1] = period.getEndTime() - 86400000L;
        result.values[0] = defaultValue;
        result.values[nTimes + 1] = defaultValue;

        int index = 1;
        for (int i = 0; i < nTimes; i++) {
            result.times[index] = times[i];
            result.values[index] = values[i];
            index++;
        }

        // Also sets the first and last copied points to the default. For example, times t1..t3
        // with values 5, 6, 7 give values default, default, 6, default, default.
        result.values[1] = defaultValue;
        result.values[times.length] = defaultValue;
        return result;
    }

    /**
     * Listeners
     */
    private ActionListener applyActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            applyActionPerformed();
        }
    };
}
