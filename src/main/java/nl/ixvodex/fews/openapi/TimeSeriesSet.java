/*
 * Time series set exposing only the TimeSeriesArray type of its arrays.
 */
package nl.ixvodex.fews.openapi;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public interface TimeSeriesSet {

    TimeSeriesArray.Type getArrayType();
}
