package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

import java.util.List;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;

/**
 * The method returns nothing. Matching headers are added to the caller's list, which the caller
 * must create.
 */
public interface MatchingInputHeadersProvider {

    /**
     * @param matchingHeaders     list of all time series headers that match. Inject matching headers
     * @param inputTimeSeriesHeader header from an inputSet
     * @param location              location for which to look for matching headers
     */
    void getMatchingInputHeaders(List<FewsTimeSeriesHeaders> matchingHeaders, FewsTimeSeriesHeaders[] inputTimeSeriesHeader, Location location);


}
