/*
 * Turns Elasticsearch search hits into SimulatedMetaDataRecord objects and keeps adding them to
 * one internal list. Every call to parse reads each hit's source map field by field and appends
 * one record per hit. Several pages from the same scroll can therefore be fed into a single
 * instance. getResult sorts that list in reverse natural order and returns it, so it is meant to
 * be called after all pages have been parsed. getRequiredFields lists the source field names to
 * request from the catalogue.
 */
package nl.ixvodex.archive.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;

import org.elasticsearch.search.SearchHit;

public class SimulatedMetaDataParser implements
        ElasticSearchResponseParser<ArrayList<SimulatedMetaDataRecord>> {

    /**
     * Shared by all parse calls on this instance; a new parser is needed for each separate search,
     * otherwise results from earlier searches stay in the list.
     */
    private final ArrayList<SimulatedMetaDataRecord> list = new ArrayList<>();

    public SimulatedMetaDataParser() {

    }

    @Override
    public void parse(SearchHit[] searchHits) {
        parseSimulatedForecastDataSet(searchHits);

    }

    @Override
    public String[] getRequiredFields() {
        // Returns a new array on each call, so callers may change it without affecting later
        // calls.
        return new String[] { "userId", "taskRunId", "areaId", "sourceId", "workflowId",
                "relativePathMetaDataFile", "timeZero", "dispatchTime", "netcdfFiles", "reports",
                "states", "modifiers", "startTime", "endTime", "creationTime", "fileSize",
                "archiveTime", "elasticSearchRecordCreationTime", "dataSetCreationTime",
                "ensembleMembers", "whatIfScenario" };
    }

    @SuppressWarnings("unchecked")
    private void parseSimulatedForecastDataSet(SearchHit[] hits) {
        for (int i = 0; i < hits.length; i++) {
            SearchHit hit = hits[i];

            Map<String, Object> sourceAsMap = hit.getSourceAsMap();

            String area = (String) sourceAsMap.get("areaId");
            String workflowId = (String) sourceAsMap.get("workflowId");
            ArrayList<String> sourceIds = ElasticSearchResponseParserUtil
                    .getArrayList(sourceAsMap, "sourceId");
            String relativePathMetaDataFile = (String) sourceAsMap.get("relativePathMetaDataFile");
            // fileSize must be stored as a JSON integer, and the time fields below must arrive as
            // Long values; a missing field or a differently boxed number throws during the cast.
            int fileSize = (Integer) sourceAsMap.get("fileSize");
            ArrayList<String> netcdfFiles = ElasticSearchResponseParserUtil.getArrayList(sourceAsMap, "netcdfFiles");

            ArrayList<String> ensembleMembers = ElasticSearchResponseParserUtil
                    .getArrayList(sourceAsMap, "ensembleMembers");
            ArrayList<String> reports = ElasticSearchResponseParserUtil.getArrayList(sourceAsMap, "reports");

            ArrayList<String> states = ElasticSearchResponseParserUtil.getArrayList(sourceAsMap, "states");

            // The modifiers field is what fills the what-if scenario list of the record.
            ArrayList<String> whatIfScenarios = ElasticSearchResponseParserUtil.getArrayList(sourceAsMap, "modifiers");
            long startTime = (long) sourceAsMap.get("startTime");
            long endTime = (long) sourceAsMap.get("endTime");
            long creationTime = ElasticSearchResponseParserUtil.getDataSetCreationTime(sourceAsMap);
            long elasticSearchRecordCreationTime = ElasticSearchResponseParserUtil
                    .getElasticSearchRecordCreationTime(sourceAsMap);
            long timeZero = (long) sourceAsMap.get("timeZero");
            long dispatchTime = (long) sourceAsMap.get("dispatchTime");

            String userId = null;

            if (sourceAsMap.get("userId") != null) {
                userId = (String) sourceAsMap.get("userId");

            }
            String taskRunId = (String) sourceAsMap.get("taskRunId");

            SimulatedMetaDataRecord simulatedMetaDataRecord = new SimulatedMetaDataRecord(userId,
                    fileSize, area,
                    sourceIds.stream().collect(Collectors.toSet()),
                    workflowId, relativePathMetaDataFile,
                    timeZero, dispatchTime, netcdfFiles, reports, states, whatIfScenarios, null,
                    startTime, endTime, elasticSearchRecordCreationTime, creationTime, taskRunId,
                    ensembleMembers);
            list.add(simulatedMetaDataRecord);
        }
    }

    @Override
    public ArrayList<SimulatedMetaDataRecord> getResult() {
        // Sorts the shared list in place on every call and returns that same list, so later parse
        // calls or caller changes affect it.
        Collections.sort(list, Collections.reverseOrder());
        return list;
    }
}
