/*
 * Supplies the cell text and label behaviour for a what-if scenario time series table. Each cell
 * shows the array's value at the display time, formatted and parsed by a WhatIfFloatFormat. Label
 * lists are always empty. Labels are reported visible only for arrays whose parameter id equals
 * the one given to setFloatAsYearMonthDayParameterId, so that setter must run before any labels
 * can appear.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.text.DateFormat;

import nl.ixvodex.fews.gui.plugin.timeseries.table.TableOptions;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.swing.TimeSeriesProfileTableOptions;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

class WhatIfScenarioTableOptions extends TimeSeriesProfileTableOptions {
    /**
     * Null until the setter runs; while it is null, isLabelsVisible returns false for every array.
     */
    private String floatAsYearMonthDayParameterId = null;

    WhatIfScenarioTableOptions(final TimeSeriesDisplayOptions timeSeriesDisplayOptions, final DateFormat dateFormat) {
        super(timeSeriesDisplayOptions, dateFormat);
    }

    public boolean isLabelsVisible(TimeSeriesArray timeSeriesArray) {
        if (floatAsYearMonthDayParameterId != null) {
            if (timeSeriesArray == null) return false;
            if (timeSeriesArray.getHeader() == null) return false;
            if (timeSeriesArray.getHeader().getParameterId() == null) return false;
            else return timeSeriesArray.getHeader().getParameterId().equals(floatAsYearMonthDayParameterId);
        }
        return false;
    }

    void setFloatAsYearMonthDayParameterId(String floatAsYearMonthDayParameterId) {
        this.floatAsYearMonthDayParameterId = floatAsYearMonthDayParameterId;
    }

    public String[] getLabels(TimeSeriesArray timeSeriesArray, long displayTime) {
        return (String[]) Clasz.strings.emptyArray();
    }

    /**
     * Converts label text back to a float through the same kind of format that getLabel uses; null
     * text gives NaN.
     */
    public float getLabelValue(TimeSeriesArray timeSeriesArray, long displayTime, String labelText) {
        if (labelText == null) return Float.NaN;
        final TableOptions.FloatFormat numberFormat = getNumberFormat(timeSeriesArray);
        if (numberFormat == null) return Float.NaN;
        return numberFormat.parse(labelText);
    }

    /**
     * As written here getNumberFormat never returns null, so the first test reduces to the header
     * type: arrays without a FewsTimeSeriesHeader show an empty cell. A display time with no
     * sample (indexOfTime gives -1) also shows an empty cell.
     */
    public String getLabel(TimeSeriesArray timeSeriesArray, long displayTime) {
        if (getNumberFormat(timeSeriesArray) != null && !(timeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader))
            return "";
        int timeIndex = timeSeriesArray.indexOfTime(displayTime);
        if (timeIndex == -1) return "";

        float value = timeSeriesArray.getValue(timeIndex);

        final TableOptions.FloatFormat numberFormat = getNumberFormat(timeSeriesArray);
        if (numberFormat == null) return String.valueOf(value);
        return numberFormat.format(value);
    }

    /**
     * A new format object is made on each call.
     */
    public TableOptions.FloatFormat getNumberFormat(TimeSeriesArray timeSeriesArray) {
        return new WhatIfFloatFormat();
    }
}
