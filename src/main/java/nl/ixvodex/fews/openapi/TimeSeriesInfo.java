/*
 * Summary of one time series: minimum and maximum values, first and last value times, start and
 * end times, and value count.
 */
package nl.ixvodex.fews.openapi;

public interface TimeSeriesInfo {

    float getMaxValue();

    float getMinValue();

    long getFirstValueTime();

    long getLastValueTime();

    long getStartTime();

    long getEndTime();

    int getValueCount();
}
