/*
 * Reads typed values out of an Elasticsearch hit source map. Each helper either falls back to a
 * default when the key is missing or, in parseToLong, fails outright. The time getters try a
 * primary key first, then an alternate key, and return Long.MAX_VALUE when neither is set.
 */
package nl.ixvodex.archive.client;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;

public final class ElasticSearchResponseParserUtil {

    private ElasticSearchResponseParserUtil() {
    }

    public static ArrayList<TimeSeriesRecord> getTimeSeriesArrayList(final Map<String, Object> hit, final String field) {
        // Only a missing key gives an empty list. A key that is present but mapped to null returns
        // null, and the cast is unchecked, so the element type is never verified.
        if (hit.containsKey(field))
            return (ArrayList<TimeSeriesRecord>) hit.get(field);
        return new ArrayList<>();
    }

    public static ArrayList<String> getArrayList(final Map<String, Object> hit, final String field) {
        if (hit.containsKey(field))
            return (ArrayList<String>) hit.get(field);
        return new ArrayList<>();
    }

    public static long getElasticSearchRecordCreationTime(final Map<String, Object> hit) {
        if (hit.get(ElasticSearchUtil.CREATION_TIME) != null)
            return (long) hit.get(ElasticSearchUtil.CREATION_TIME);
        if (hit.get("elasticSearchRecordCreationTime") != null)
            return (Long) hit.get("elasticSearchRecordCreationTime");
        return Long.MAX_VALUE;
    }

    /**
     * Requires the key to be present and throws RuntimeException otherwise. An Integer is widened
     * and a Long is returned as is. Any other type, null included, yields Long.MAX_VALUE.
     */
    public static long parseToLong(final Map<String, Object> hit, final String field) {
        if (!hit.containsKey(field))
            throw new RuntimeException("Field " + field + " not found");
        Object fieldValue =hit.get(field);
        if(fieldValue instanceof Integer){
            return ((Integer) hit.get(field)).intValue();
        } else if(fieldValue instanceof Long){
            return (long) hit.get(field);
        } else
            return Long.MAX_VALUE;
    }

    /**
     * Prefers "archiveTime" over "dataSetCreationTime". For example, a hit holding both 100L and
     * 200L returns 100.
     */
    public static long getDataSetCreationTime(final Map<String, Object> hit) {
        if (hit.get("archiveTime") != null)
            return (long) hit.get("archiveTime");
        if (hit.get("dataSetCreationTime") != null)
            return (Long) hit.get("dataSetCreationTime");
        return Long.MAX_VALUE;
    }
}
