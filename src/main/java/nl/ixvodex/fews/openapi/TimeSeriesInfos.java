/*
 * Indexed list of TimeSeriesInfo, as returned by TimeSeriesView.readInfos.
 */
package nl.ixvodex.fews.openapi;

public interface TimeSeriesInfos {

    int size();

    TimeSeriesInfo get(final int index);
}
