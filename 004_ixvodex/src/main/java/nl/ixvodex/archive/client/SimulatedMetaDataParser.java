/*
 * Turns Elasticsearch search hits into SimulatedMetaDataRecord objects. For each hit, parse reads
 * the hit's source map: scalar fields directly, list fields through
 * ElasticSearchResponseParserUtil, and the nested what-if scenario through createWhatIf. It
 * appends one record per hit to a list held by the instance. Repeated parse calls therefore
 * accumulate into the same list. getResult sorts that list in place by the records' reversed
 * natural order and returns it. getRequiredFields names the source fields the query should fetch
 * so that these lookups find their values.
 */
package nl.ixvodex.archive.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.WhatIfMetaDataRecord;

import org.elasticsearch.search.SearchHit;

public class SimulatedMetaDataParser implements ElasticSearchResponseParser<ArrayList<SimulatedMetaDataRecord>> {

    /**
     * Results from every parse call are collected here, and nothing in this class clears the list.
     * Use one parser instance per result set you want to keep separate.
     */
    private final ArrayList<SimulatedMetaDataRecord> list = new ArrayList<SimulatedMetaDataRecord>();

    @Override
    public void parse(SearchHit[] hits) {
        parseSimulatedForecastDataSet(hits);
    }

    @Override
    public String[] getRequiredFields() {
        return new String[]{"timeSeries", "userId", "taskRunId", "areaId", "sourceId", "workflowId", "relativePathMetaDataFile", "timeZero", "dispatchTime", "netcdfFiles", "reports", "states", "modifiers", "startTime", "endTime", "creationTime", "fileSize", "archiveTime", "elasticSearchRecordCreationTime", "dataSetCreationTime", "ensembleMembers", "whatIfScenario"};
    }

    private void parseSimulatedForecastDataSet(SearchHit[] hits) {
        for (SearchHit hit : hits) {
            // Each hit is read from its source map. A hit whose source lacks a field read through
            // a cast below gets null for Strings. The long casts below throw on null instead.
            Map<String, Object> sourceAsMap = hit.getSourceAsMap();
            String areaId = (String) sourceAsMap.get("areaId");
            String workflowId = (String) sourceAsMap.get("workflowId");
            ArrayList<String> sourceIds = ElasticSearchResponseParserUtil.getArrayList(sourceAsMap, "sourceId");
            String relativePathMetaDataFile = (String) sourceAsMap.get("relativePathMetaDataFile");
            // The value is read through Number, so an absent fileSize throws and aborts the whole
            // parse; values beyond the int range are kept as long.
            long fileSize = ((Number) sourceAsMap.get("fileSize")).longValue();
            ArrayList<String> netcdfs = ElasticSearchResponseParserUtil.getArrayList(sourceAsMap, "netcdfFiles");
            ArrayList<String> ensembleMembers = ElasticSearchResponseParserUtil.getArrayList(sourceAsMap, "ensembleMembers");
            ArrayList<String> reports = ElasticSearchResponseParserUtil.getArrayList(sourceAsMap, "reports");
            ArrayList<String> states = ElasticSearchResponseParserUtil.getArrayList(sourceAsMap, "states");
            ArrayList<String> modifiers = ElasticSearchResponseParserUtil.getArrayList(sourceAsMap, "modifiers");

            // Casting an Object straight to long needs the boxed value to be a Long. A missing
            // value throws NullPointerException, and an Integer value throws ClassCastException.
            // fileSize avoids the second case by reading through Number.
            long startTime = (long) sourceAsMap.get("startTime");
            long endTime = (long) sourceAsMap.get("endTime");

            long dataSetCreationTime = ElasticSearchResponseParserUtil.getDataSetCreationTime(sourceAsMap);
            long elasticSearchRecordCreationTime = ElasticSearchResponseParserUtil.getElasticSearchRecordCreationTime(sourceAsMap);

            long timeZero = (long) sourceAsMap.get("timeZero");
            long dispatchTime = (long) sourceAsMap.get("dispatchTime");

            // userId may be absent, and then null is passed on to the record.
            String userId = sourceAsMap.get("userId") != null ? ((String) sourceAsMap.get("userId")) : null;
            String taskRunId = (String) sourceAsMap.get("taskRunId");
            WhatIfMetaDataRecord whatIf = createWhatIf(sourceAsMap);

            // The source ids are copied into a HashSet, so duplicate ids in the hit collapse to
            // one. The thirteenth constructor argument is always passed as null here.
            SimulatedMetaDataRecord simulatedMetaDataRecord = new SimulatedMetaDataRecord(userId, fileSize, areaId, new HashSet<String>(sourceIds), workflowId, relativePathMetaDataFile, timeZero, dispatchTime,
                    netcdfs, reports, states, modifiers, null, startTime, endTime, elasticSearchRecordCreationTime, dataSetCreationTime, taskRunId, ensembleMembers, whatIf);
            list.add(simulatedMetaDataRecord);
        }
    }

    private static WhatIfMetaDataRecord createWhatIf(Map<String, Object> sourceAsMap) {
        // Both an absent key and a key present with a null value yield no what-if record. The
        // record is then built with whatIf null.
        if (!sourceAsMap.containsKey("whatIfScenario")) {
            return null;
        }
         Map<String, Object> whatIfMap = (Map<String, Object>) sourceAsMap.get("whatIfScenario");
        if (whatIfMap == null) {
            return null;
        }

        String id = (String) whatIfMap.get("id");
        String name = (String) whatIfMap.get("name");

        // id and name are required by the builder constructor. The remaining attributes are set
        // afterwards and may each be null if missing from the nested map.
        WhatIfMetaDataRecord.WhatIfMetaDataRecordBuilder builder = new WhatIfMetaDataRecord.WhatIfMetaDataRecordBuilder(id, name);

        String relativeFilePath = (String) whatIfMap.get("relativeFilePath");
        String templateId = (String) whatIfMap.get("templateId");
        String userId = (String) whatIfMap.get("userId");

        builder.setRelativeFilePath(relativeFilePath);
        builder.setTemplateId(templateId);
        builder.setUserId(userId);

        // The ids are read under the key "whaIfIds" exactly as spelled. They are copied into a set
        // only when that key exists, so duplicates are dropped.
        if (whatIfMap.containsKey("whaIfIds")) {
           List<String>  ids= (List<String>) whatIfMap.get("whaIfIds");
            builder.setWhatIfIds(new HashSet<String>(ids));
        }
        
        return builder.build();
        
    }

    @Override
    public ArrayList<SimulatedMetaDataRecord> getResult() {
        // Sorting relies on SimulatedMetaDataRecord being Comparable. The sort works in place, so
        // the returned list is the parser's own list, and later parse calls would add to it.
        list.sort(Collections.<SimulatedMetaDataRecord>reverseOrder());
        return list;
    }
}
