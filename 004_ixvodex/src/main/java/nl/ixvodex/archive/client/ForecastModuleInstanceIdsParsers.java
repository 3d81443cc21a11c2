/*
 * Collects, from catalogue search hits, the distinct module instance ids of the timeSeries entries
 * whose location, parameter, time step and ensemble ids match one given time series record. Each
 * call to parse adds to the same set, so results from every scroll page accumulate, and getResult
 * exposes that set read-only.
 */
package nl.ixvodex.archive.client;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.util.TextUtils;

import org.elasticsearch.search.SearchHit;

public class ForecastModuleInstanceIdsParsers implements ElasticSearchResponseParser<Set<String>>{

    private final Set<String> moduleInstanceIds;
    private TimeSeriesRecord timeSeriesRecord;

    public ForecastModuleInstanceIdsParsers(TimeSeriesRecord timeSeriesRecord) {
        moduleInstanceIds = new HashSet<>();
        this.timeSeriesRecord = timeSeriesRecord;
    }

    @Override
    public Set<String> getResult() {
        // The unmodifiable view wraps the live set, so ids added by later parse calls show through
        // in a view obtained earlier.
        return Collections.unmodifiableSet(moduleInstanceIds);
    }

    @Override
    public void parse(SearchHit[] searchHits) {
        parseExternalForecastDataSet(searchHits);
    }

    @Override
    public String[] getRequiredFields() {
        return new String[]{"timeSeries"};
    }

    @SuppressWarnings("unchecked")
    private void parseExternalForecastDataSet(SearchHit[] searchHits) {
        for (SearchHit searchHit : searchHits) {
            final Map<String, Object> sourceAsMap = searchHit.getSourceAsMap();

            if (sourceAsMap.containsKey("timeSeries")) {
                // Assumes the timeSeries source field is a list of string maps; any other shape
                // fails with ClassCastException.
                final List<Map<String, String>> timeSeries = (List<Map<String, String>>) sourceAsMap.get("timeSeries");

                for (int j = 0; j < timeSeries.size(); j++) {
                    Map map = timeSeries.get(j);
                    // An entry is kept only when all four ids match under TextUtils.equals; one
                    // mismatch skips it.
                    if (!TextUtils.equals((String) map.get("locationId"), timeSeriesRecord.getLocationId()) ||
                            !TextUtils.equals((String) map.get("parameterId"), timeSeriesRecord.getParameterId()) ||
                            !TextUtils.equals((String) map.get("timeStepId"), timeSeriesRecord.getTimeStepId()) ||
                            !TextUtils.equals((String) map.get("ensembleId"), timeSeriesRecord.getEnsembleId())) {
                        continue;
                    }

                    // The HashSet collapses ids repeated across entries, hits or pages into one.
                    moduleInstanceIds.add(timeSeries.get(j).get("moduleInstanceId"));
                }
            }
        }
    }
}
