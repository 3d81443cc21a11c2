/*
 * Indexed list of FewsTimeSeriesHeader that also gives the TimeSeriesSets behind the headers.
 */
package nl.ixvodex.fews.openapi;

public interface FewsTimeSeriesHeaders {

    int size();

    FewsTimeSeriesHeader get(final int index);

    TimeSeriesSets getTimeSeriesSets();
}
