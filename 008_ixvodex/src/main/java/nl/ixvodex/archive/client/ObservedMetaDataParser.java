/*
 * Turns Elasticsearch search hits into ObservedMetaDataRecord objects. parse may be called
 * repeatedly, and each call appends to one shared list held by the parser. getResult sorts that
 * same list in reverse natural order and returns it, so records from every parse call so far are
 * included. getRequiredFields names the source fields the parser reads, so a request can limit the
 * returned source to them.
 */
package nl.ixvodex.archive.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nl.ixvodex.archive.util.metadata.observed.ObservedMetaDataRecord;

import org.elasticsearch.search.SearchHit;

public class ObservedMetaDataParser implements ElasticSearchResponseParser<List<ObservedMetaDataRecord>> {
    /**
     * Accumulates across parse calls and is never cleared, so a parser instance collects the
     * results of a single search.
     */
    private final ArrayList<ObservedMetaDataRecord> observedMetaDataRecords = new ArrayList<>();


    @Override
    public void parse(SearchHit[] searchHits) {
        parseObservedDataSet(searchHits);

    }

    @Override
    public String[] getRequiredFields() {
        return new String[]{ElasticSearchUtil.AREA_ID, ElasticSearchUtil.SOURCE_ID, "thresholdCrossings",
                "relativePathMetaDataFile", "relativePathNetcdfFile", "startTime", "endTime", "archiveTime",
                "fileSize", "creationTime", "elasticSearchRecordCreationTime", "dataSetCreationTime",
                "timeSeriesValueType"};
    }

    private void parseObservedDataSet(SearchHit[] searchHits) {
        for (int i = 0; i < searchHits.length; i++) {
            // Missing optional fields fall back to defaults: fileSize and timeSeriesValueType
            // become 0, and thresholdCrossings becomes an empty list. A missing startTime or
            // endTime instead makes parseToLong throw.
            Map<String, Object> observedMetaDataHit = searchHits[i].getSourceAsMap();
            String areaId = (String) observedMetaDataHit.get(ElasticSearchUtil.AREA_ID);
            String sourceId = (observedMetaDataHit.get(ElasticSearchUtil.SOURCE_ID) != null ? (String) observedMetaDataHit.get(ElasticSearchUtil.SOURCE_ID) : null);
            String relativePathMetaDataFile = (String) observedMetaDataHit.get("relativePathMetaDataFile");
            // The cast requires the stored number to be an Integer; a Long value would throw
            // ClassCastException.
            int fileSize = (observedMetaDataHit.get("fileSize") != null ? (int) observedMetaDataHit.get("fileSize") : 0);
            String relativePathNetcdfFile = (String) observedMetaDataHit.get("relativePathNetcdfFile");
            long startTime = ElasticSearchResponseParserUtil.parseToLong(observedMetaDataHit, ElasticSearchUtil.START_TIME);
            long endTime = ElasticSearchResponseParserUtil.parseToLong(observedMetaDataHit, ElasticSearchUtil.END_TIME);
            long archiveTime = ElasticSearchResponseParserUtil.getDataSetCreationTime(observedMetaDataHit);
            long creationTime = ElasticSearchResponseParserUtil.getElasticSearchRecordCreationTime(observedMetaDataHit);
            ArrayList<String> thresholdCrossings = ElasticSearchResponseParserUtil.getArrayList(observedMetaDataHit, "thresholdCrossings");
            int timeSeriesValueType = (observedMetaDataHit.get("timeSeriesValueType") != null ? (int) observedMetaDataHit.get("timeSeriesValueType") : 0);
            ObservedMetaDataRecord observedMetaDataRecord = new ObservedMetaDataRecord(timeSeriesValueType, areaId,
                    thresholdCrossings, sourceId, relativePathMetaDataFile, relativePathNetcdfFile, startTime, endTime,
                    null, creationTime, fileSize, archiveTime);
            observedMetaDataRecords.add(observedMetaDataRecord);
        }
    }

    @Override
    public List<ObservedMetaDataRecord> getResult() {
        // Sorts in place, newest-first if the records' natural order is ascending by time. This
        // requires ObservedMetaDataRecord to be Comparable. The returned list is the parser's own
        // list, not a copy.
        Collections.sort(observedMetaDataRecords, Collections.reverseOrder());
        return observedMetaDataRecords;
    }

}
