/*
 * Queries an Elasticsearch catalogue of archived metadata records through a Jest HTTP client and
 * turns the search hits into typed record lists, or into a location-to-parameter map. The public
 * query methods build filter trees and hand them to searchInCatalogue, which runs performSearch.
 * The filters combine a time range on timeZero, externalForecastTime or archiveTime with optional
 * area and source term filters and nested timeSeries filters. For the observed, external forecast
 * and simulated indexes, the result is parsed by hand from the returned "fields"; for any other
 * index, Jest maps each hit's _source onto the record class. One JestClient, built in the
 * constructor, serves every call until dispose shuts it down. A request that throws, fails or
 * reports an error is logged and yields an empty list or map instead of an exception.
 */
package nl.ixvodex.archive.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.searchbox.client.JestClient;
import io.searchbox.client.JestClientFactory;
import io.searchbox.client.JestResult;
import io.searchbox.client.config.HttpClientConfig;
import io.searchbox.cluster.Health;
import io.searchbox.core.Search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.config.ConfigMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.messages.MessagesMetaDataRecord;
import nl.ixvodex.archive.util.metadata.netcdf.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaDataRecord;
import nl.ixvodex.archive.util.metadata.ratingcurve.RatingCurvesMetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.snapshot.SnapShotMetaDataRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;
import org.elasticsearch.index.query.AndFilterBuilder;
import org.elasticsearch.index.query.FilterBuilder;
import org.elasticsearch.index.query.FilterBuilders;
import org.elasticsearch.index.query.NestedFilterBuilder;
import org.elasticsearch.index.query.OrFilterBuilder;
import org.elasticsearch.index.query.RangeFilterBuilder;
import org.elasticsearch.index.query.TermFilterBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;

public class ElasticSearchClient<T extends MetaDataRecord> {

    private static final Logger log = Logger.getLogger(ElasticSearchClient.class);


    /**
     * The single HTTP client used by every search and health check; it is built multithreaded so
     * concurrent callers can share one instance.
     */
    private final JestClient jestClient;
    /**
     * Field names used both in range filters and when reading hit fields back, so they must match
     * the document fields in the catalogue.
     */
    private static final String TIME_ZERO = "timeZero";

    private static final String EXTERNAL_FORECAST_TIME = "externalForecastTime";
    private static final String ARCHIVE_TIME = "archiveTime";

    /**
     * Shuts down the shared client; call it once this instance is no longer used, since every
     * search and health check goes through that client.
     */
    public void dispose(){
        jestClient.shutdownClient();
    }

    /**
     * Builds the client for the given base URL with 30000 ms connect and read timeouts; a
     * catalogue slower than that makes the call throw, which performSearch turns into a null
     * result and callers turn into an empty result.
     */
    public ElasticSearchClient(String url) {
        HttpClientConfig clientConfig = new HttpClientConfig.Builder(url)
                .connTimeout(30000)
                .readTimeout(30000)
                .multiThreaded(true)
                .build();

        JestClientFactory factory = new JestClientFactory();
        factory.setHttpClientConfig(clientConfig);
        jestClient = factory.getObject();

    }


    /**
     * Turns each identifier into a nested filter that requires all seven identifying fields to
     * match, then combines those filters. With orFilter true, a document matches if it holds any
     * of the series; otherwise it must hold every one. Example: identifiers A and B with orFilter
     * false give and(nested(A), nested(B)), so a document holding only A is not returned.
     */
    private static FilterBuilder createTimeSeriesFilter(ArrayList<TimeSeriesRecord> timeSeriesRecords, boolean orFilter) {
        ArrayList<FilterBuilder> timeSeriesFilterList = new ArrayList<>();
        for (int i = 0; i < timeSeriesRecords.size(); i++) {
            final TimeSeriesRecord timeSeriesRecord = timeSeriesRecords.get(i);
            final TermFilterBuilder locationFilter = FilterBuilders.termFilter("timeSeries.locationId", timeSeriesRecord.getLocationId());
            final TermFilterBuilder parameterFilter = FilterBuilders.termFilter("timeSeries.parameterId", timeSeriesRecord.getParameterId());
            final TermFilterBuilder moduleInstanceFilter = FilterBuilders.termFilter("timeSeries.moduleInstanceId", timeSeriesRecord.getModuleInstanceId());
            final TermFilterBuilder timeStepFilter = FilterBuilders.termFilter("timeSeries.timeStepId", timeSeriesRecord.getTimeStepId());
            final TermFilterBuilder qualifiersFilter = FilterBuilders.termFilter("timeSeries.qualifierIds", timeSeriesRecord.getQualifierIds());
            final TermFilterBuilder ensembleIdFilter = FilterBuilders.termFilter("timeSeries.ensembleId", timeSeriesRecord.getEnsembleId());
            final TermFilterBuilder ensembleMemberFilter = FilterBuilders.termFilter("timeSeries.ensembleMemberId", timeSeriesRecord.getEnsembleMemberId());
            final AndFilterBuilder andFilterBuilder = FilterBuilders.andFilter(moduleInstanceFilter, parameterFilter, locationFilter, timeStepFilter,ensembleIdFilter,qualifiersFilter,ensembleMemberFilter);
            // The nested wrapper makes the seven terms apply to one and the same timeSeries entry;
            // a plain and over the flattened fields could match a location from one entry and a
            // parameter from another.
            final NestedFilterBuilder timeSeries = FilterBuilders.nestedFilter("timeSeries", andFilterBuilder);
            timeSeriesFilterList.add(timeSeries);
        }
       // Any-of matching is used by the observed-record lookup; all-of matching is used by the
       // most-recent simulated lookup.
       if(orFilter){
           return FilterBuilders.orFilter(timeSeriesFilterList.toArray(new FilterBuilder[timeSeriesFilterList.size()]));
       }
        return FilterBuilders.andFilter(timeSeriesFilterList.toArray(new FilterBuilder[timeSeriesFilterList.size()]));
    }


    /**
     * Searches simulated records whose time zero lies in the period and that hold all given time
     * series, then keeps the one with the largest time zero. Returns null when nothing matches or
     * the search fails. Example: time zeros 100, 300 and 200 give the record at 300.
     */
    public SimulatedMetaDataRecord getMostRecentSimulatedMetaDataRecord(Period period, ArrayList<TimeSeriesRecord> timeSeriesIdentifiers) {
        //If never is selected then all netcdf file without any filters must be returned
        Period searchPeriod = (period == Period.NEVER) ? Period.ANY_TIME : period;
        // Bounds come from the substituted period, so a NEVER request searches the ANY_TIME range
        // instead.
        final RangeFilterBuilder timeZeroFilter = FilterBuilders.rangeFilter(TIME_ZERO).from(searchPeriod.getStartTime()).to(searchPeriod.getEndTime());
        final FilterBuilder timeSeriesAndFilter = createTimeSeriesFilter(timeSeriesIdentifiers, false);

        // With time series excluded, the simulated branch parses only the selected fields, so
        // these records carry no time series.
        ArrayList<SimulatedMetaDataRecord> list = (ArrayList<SimulatedMetaDataRecord>) searchInCatalogue(FilterBuilders.andFilter(timeZeroFilter, timeSeriesAndFilter),
                SimulatedMetaDataRecord.class,
                "simulatedmetadata",
                "search");
        SimulatedMetaDataRecord mostRecentRecord = null;
        for (int i = 0; i < list.size(); i++) {
            SimulatedMetaDataRecord record = list.get(i);
            if(mostRecentRecord == null){
                mostRecentRecord = record;
            }else{
                // Only a strictly larger time zero replaces the current pick, so on equal time
                // zeros the record met first in the sorted list wins.
                if(record.getTimeZero() > mostRecentRecord.getTimeZero()){
                    mostRecentRecord = record;
                }
            }
        }

        return mostRecentRecord;
    }


    /**
     * Returns external forecast records whose external forecast time lies between startTime and
     * endTime. A null areaId or sourceId leaves that field unrestricted. Example: an area id with
     * a null source gives and(range, areaId term).
     */
    public ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecord(String areaId, long startTime, long endTime, String sourceId) {
        final RangeFilterBuilder rangeFilterBuilder = FilterBuilders.rangeFilter(EXTERNAL_FORECAST_TIME).from(startTime).to(endTime);
        final AndFilterBuilder filter = FilterBuilders.andFilter(rangeFilterBuilder);

        if (areaId != null) {
            TermFilterBuilder areaFilter = FilterBuilders.termFilter("areaId", areaId);
            filter.add(areaFilter);
        }

        if (sourceId != null) {
            TermFilterBuilder sourceFilter = FilterBuilders.termFilter("sourceId", sourceId);
            filter.add(sourceFilter);
        }

       // Because the index is externalforecastmetadata and time series are excluded,
       // parseExternalForecastDataSet builds these records from the selected fields.
       return(ArrayList<ExternalForecastMetaDataRecord>)searchInCatalogue(filter,
                ExternalForecastMetaDataRecord.class,
                "externalforecastmetadata",
                "search");

    }


    /**
     * Same shape as the external forecast query, but the range is on time zero. Unlike
     * getSimulatedMetaDataRecords, it takes single ids and uses null, not an empty set, to mean no
     * restriction.
     */
    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecord(String areaId, long startTime, long endTime, String sourceId) {
        final RangeFilterBuilder rangeFilterBuilder = FilterBuilders.rangeFilter(TIME_ZERO).from(startTime).to(endTime);
        final AndFilterBuilder filter = FilterBuilders.andFilter(rangeFilterBuilder);

        if (areaId != null) {
            TermFilterBuilder areaFilter = FilterBuilders.termFilter("areaId", areaId);
            filter.add(areaFilter);
        }

        if (sourceId != null) {
            TermFilterBuilder sourceFilter = FilterBuilders.termFilter("sourceId", sourceId);
            filter.add(sourceFilter);
        }

        return(ArrayList<SimulatedMetaDataRecord>) searchInCatalogue(filter,
                SimulatedMetaDataRecord.class,
                "simulatedmetadata",
                "search");
    }


    /**
     * The simulated records of any of the areas whose time zero lies in the period and that hold a
     * time series of any of the parameters. An empty id set adds no restriction on that field.
     */
    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(Set<String> areaIds, Set<String> parameterIds, Period period) {
        final AndFilterBuilder filter = FilterBuilders.andFilter(FilterBuilders.rangeFilter(TIME_ZERO).from(period.getStartTime()).to(period.getEndTime()));
        // Neither set may be null, since isEmpty is called on them directly. termsFilter matches
        // any member of the set, and the nested parameter filter matches a record if any of its
        // timeSeries entries has any of the parameters.
        if (!areaIds.isEmpty())
            filter.add(FilterBuilders.termsFilter("areaId", areaIds));
        if (!parameterIds.isEmpty())
            filter.add(FilterBuilders.nestedFilter("timeSeries", FilterBuilders.termsFilter("timeSeries.parameterId", parameterIds)));
        return (ArrayList<SimulatedMetaDataRecord>) searchInCatalogue(filter, SimulatedMetaDataRecord.class, "simulatedmetadata", "search");
    }

    /**
     * True when the catalogue answers a cluster health request; a failing request gives false.
     */
    public boolean isCatalogueRunning() {
        try {
            // An error status from the cluster also gives false, through isSucceeded, not only a
            // thrown exception.
            return jestClient.execute(new Health.Builder().build()).isSucceeded();
        } catch (Exception e) {
            // The failure is logged only at debug level and never rethrown.
            log.debug("Catalogue not reachable: " + e.getMessage());
            return false;
        }
    }

    /**
     * "snapshot" is not one of the hand-parsed indexes, so these records are mapped from each
     * hit's full _source.
     */
    public ArrayList<SnapShotMetaDataRecord> getSnapShotMetaDataRecords(Period period, String areaId) {
        AndFilterBuilder filter = ElasticSearchFilterUtil.createPeriodAndAreaFilter(period, areaId);
        return (ArrayList<SnapShotMetaDataRecord>) searchInCatalogue(filter, SnapShotMetaDataRecord.class, "snapshot", "search");
    }

    public ArrayList<ConfigMetaDataRecord> getRatingCurvesMetaDataRecords(Period period, String areaId){
        // The archive time range is built as two one-sided range filters, a lower bound from the
        // period start and an upper bound from the period end, joined by and, so a record's
        // archive time must fall between both.
        AndFilterBuilder archiveTimeFilter = FilterBuilders.andFilter(FilterBuilders.rangeFilter(ARCHIVE_TIME).from(period.getStartTime()),
                FilterBuilders.andFilter(FilterBuilders.rangeFilter(ARCHIVE_TIME).to(period.getEndTime())));
        AndFilterBuilder filter = FilterBuilders.andFilter(archiveTimeFilter);
        if (areaId != null) {
            TermFilterBuilder areaFilter = FilterBuilders.termFilter("areaId", areaId);
            filter.add(areaFilter);
        }
        // Goes through the generic branch, where Jest maps each hit's _source onto
        // RatingCurvesMetaDataRecord.
        return (ArrayList<ConfigMetaDataRecord>) searchInCatalogue(filter, RatingCurvesMetaDataRecord.class, "ratingcurvesmetadata", "search");
    }

    /**
     * Same archive time filter and optional area term as the rating curves query; records are
     * mapped from _source onto ConfigMetaDataRecord.
     */
    public ArrayList<ConfigMetaDataRecord> getConfigMetaDataRecords(Period period, String areaId) {
        AndFilterBuilder archiveTimeFilter = FilterBuilders.andFilter(FilterBuilders.rangeFilter(ARCHIVE_TIME).from(period.getStartTime()),
                FilterBuilders.andFilter(FilterBuilders.rangeFilter(ARCHIVE_TIME).to(period.getEndTime())));
        AndFilterBuilder filter = FilterBuilders.andFilter(archiveTimeFilter);
        if (areaId != null) {
            TermFilterBuilder areaFilter = FilterBuilders.termFilter("areaId", areaId);
            filter.add(areaFilter);
        }
        return (ArrayList<ConfigMetaDataRecord>) searchInCatalogue(filter, ConfigMetaDataRecord.class, "configmetadata", "search");
    }

    /**
     * Same archive time and area filtering, applied to the products index and mapped from _source.
     */
    public ArrayList<ProductsMetaDataRecord> getProductsMetaDataRecords(Period period, String areaId) {
        final AndFilterBuilder archiveTimeFilter = FilterBuilders.andFilter(FilterBuilders.rangeFilter(ARCHIVE_TIME).from(period.getStartTime()),
                FilterBuilders.andFilter(FilterBuilders.rangeFilter(ARCHIVE_TIME).to(period.getEndTime())));
        AndFilterBuilder filter = FilterBuilders.andFilter(archiveTimeFilter);
        if (areaId != null) {
            TermFilterBuilder areaFilter = FilterBuilders.termFilter("areaId", areaId);
            filter.add(areaFilter);
        }
        return (ArrayList<ProductsMetaDataRecord>) searchInCatalogue(filter, ProductsMetaDataRecord.class, "productsmetadata", "search");
    }

    /**
     * Uses the shared period-and-area filter; messagesmetadata is not hand-parsed, so records come
     * from _source.
     */
    public ArrayList<MessagesMetaDataRecord> getMessagesMetaDataRecords(Period period, String areaId) {
        AndFilterBuilder filter = ElasticSearchFilterUtil.createPeriodAndAreaFilter(period, areaId);
        return (ArrayList<MessagesMetaDataRecord>) searchInCatalogue(filter, MessagesMetaDataRecord.class, "messagesmetadata", "search");
    }


    /**
     * Adds an optional source term to the period-and-area filter. The explicit false means
     * parseObservedDataSet reads only the selected fields, so the records carry no time series.
     */
    public ArrayList<ObservedMetaDataRecord> getObservedMetaDataRecords(Period period, String areaId, String sourceId) {
        AndFilterBuilder filter = ElasticSearchFilterUtil.createPeriodAndAreaFilter(period, areaId);
        if (sourceId != null) {
            TermFilterBuilder sourceFilter = FilterBuilders.termFilter("sourceId", sourceId);
            filter.add(sourceFilter);
        }
        return (ArrayList<ObservedMetaDataRecord>) searchInCatalogue(filter, ObservedMetaDataRecord.class, "observedmetadata", "search", false);
    }

    /**
     * Collects, for observed records matching period, area and source, each location id with the
     * set of parameter ids found in the records' time series. Example: one record with series
     * (L1,P1) and (L1,P2) and another with (L2,P1) give {L1=[P1,P2], L2=[P1]}. Returns an empty
     * map when the search fails.
     */
    public Map<String, Set<String>> parseLocationsAndParameters(Period period, String areaId, String sourceId) {
        AndFilterBuilder filter = ElasticSearchFilterUtil.createPeriodAndAreaFilter(period, areaId);
        if (sourceId != null) {
            TermFilterBuilder sourceFilter = FilterBuilders.termFilter("sourceId", sourceId);
            filter.add(sourceFilter);
        }
        // getLocationsAndParameters searches with time series included, so no field restriction
        // applies and each hit's full _source, with its timeSeries array, is returned.
        return  getLocationsAndParameters(filter, ObservedMetaDataRecord.class, "observedmetadata", "search");

    }


    /**
     * Finds observed records that pass the period filter and hold any of the given time series
     * (or-combined). cache(true) asks Elasticsearch to cache the filter's result. Time series are
     * excluded, so parseObservedDataSet builds these records.
     */
    public ArrayList<ObservedMetaDataRecord> getObservedMetaDataRecords(Period period, ArrayList<TimeSeriesRecord> timeSeriesIdentifiers) {
        OrFilterBuilder periodFilter = ElasticSearchFilterUtil.createPeriodFilter(period);
        FilterBuilder timeSeriesFilter = createTimeSeriesFilter(timeSeriesIdentifiers, true);
        final AndFilterBuilder postFilter = FilterBuilders.andFilter(periodFilter, timeSeriesFilter).cache(true);
        return (ArrayList<ObservedMetaDataRecord>) searchInCatalogue(postFilter, ObservedMetaDataRecord.class, "observedmetadata", "search");
    }

    /**
     * Limits hits to named stored fields for the three hand-parsed indexes. Each list must contain
     * every field its parse method reads without a null check, or that parser gets null from get
     * and fails. Other indexes get no restriction and return _source.
     */
    private static void specifyRequiredFields(String index, SearchSourceBuilder searchSourceBuilder) {
        //only return the fields we need
        if (TextUtils.equals("observedmetadata", index)) {
            searchSourceBuilder.fields("areaId", "sourceId", "thresholdCrossings", "relativePathMetaDataFile", "relativePathNetcdfFile", "startTime", "endTime", "archiveTime", "fileSize", "creationTime");
        }
        if (TextUtils.equals("externalforecastmetadata", index)) {
            searchSourceBuilder.fields("areaId", "sourceId", "relativePathMetaDataFile", "netcdfFiles", "startTime", "endTime", "archiveTime", "fileSize", "creationTime", "externalForecastTime");
        }
        if (TextUtils.equals("simulatedmetadata", index)) {
            searchSourceBuilder.fields("taskRunId", "areaId", "sourceId", "workflowId", "relativePathMetaDataFile", "timeZero", "dispatchTime", "netcdfFiles", "reports", "states", "modifiers", "startTime", "endTime", "creationTime", "fileSize", "archiveTime");
        }

    }

    /**
     * Sends one post-filter search to a single index and type and returns the raw result, or null
     * when the call throws. At most 100000 hits come back, and any beyond that are not returned.
     */
    private JestResult performSearch(String index, String type, FilterBuilder filterBuilder, boolean includeTimeSeries) {

        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        searchSourceBuilder.postFilter(filterBuilder);
        //If we do not specify a size, the standard value is 10
        searchSourceBuilder.size(100000);
        // When time series are wanted, no field list is set, so whole _source documents, including
        // timeSeries, are returned.
        if (!includeTimeSeries) {
            specifyRequiredFields(index, searchSourceBuilder);
        }

        // The builder's JSON rendering is sent as the request body.
        Search search = new Search.Builder(searchSourceBuilder.toString())
                // multiple index or types can be added.
                .addType(type).addIndex(index).build();

        // The exception is logged and swallowed; the null return is what makes the callers hand
        // back an empty list or map.
        try {
            JestResult jestResult  = jestClient.execute(search);
            return jestResult;
        } catch (Exception e) {
            log.error("Error when trying read data from the catalogue", e);
        }
        return null;
    }

    /**
     * Default overload: time series are excluded, so the three known indexes are read from their
     * restricted field sets.
     */
    private List<T> searchInCatalogue(FilterBuilder filterBuilder, Class clazz, String index, String type) {
        return searchInCatalogue(filterBuilder, clazz, index, type, false);
    }

    /**
     * Applies the same three failure checks as searchInCatalogue, then feeds the hits to the map
     * parser instead of building records.
     */
    private Map<String, Set<String>> getLocationsAndParameters(FilterBuilder filterBuilder, Class clazz, String index, String type) {
        Map<String, Set<String>> locationsAndParametersMap = new HashMap<>();
        JestResult jestResult = performSearch(index, type, filterBuilder, true);
        if(jestResult == null){
            return locationsAndParametersMap;
        }

        if (!jestResult.isSucceeded()) {
            return locationsAndParametersMap;
        }

        // The error message is checked even after a successful status, and any message ends the
        // lookup with an empty map.
        if (jestResult.getErrorMessage() != null) {
            log.error(jestResult.getErrorMessage());
            return locationsAndParametersMap;
        }
        parseLocationsAndParameters(locationsAndParametersMap, jestResult);
        return locationsAndParametersMap;
    }

    /**
     * Runs the search and returns an empty list on an exception, a failed status or an error
     * message. Otherwise it picks a parser and sorts the result by the records' natural ordering,
     * which the type bound on T must provide for Collections.sort to compile.
     */
    private List<T> searchInCatalogue(FilterBuilder filterBuilder, Class clazz, String index, String type, boolean includeTimeSeries) {

        List<T> records = new ArrayList<>();


        JestResult jestResult = performSearch(index, type, filterBuilder, includeTimeSeries);
        if(jestResult == null){
            return records;
        }
        if (!jestResult.isSucceeded()) {
            return records;
        }

        if (jestResult.getErrorMessage() != null) {
            log.error(jestResult.getErrorMessage());
            return records;
        }

        // The hand parsers are only valid when specifyRequiredFields has run, which is exactly
        // when time series are excluded for these three indexes; with time series included, hits
        // carry _source instead.
        if (TextUtils.equals("observedmetadata", index) && !includeTimeSeries) {
            parseObservedDataSet(records, jestResult);
        } else if (TextUtils.equals("externalforecastmetadata", index) && !includeTimeSeries) {
            parseExternalForecastDataSet(records, jestResult);
        } else if (TextUtils.equals("simulatedmetadata", index) && !includeTimeSeries) {
            parseSimulatedForecastDataSet(records, jestResult);
        } else {
            // Jest maps each hit's _source onto clazz, and this list replaces the empty one
            // created above.
            records = jestResult.getSourceAsObjectList(clazz);
        }
        Collections.sort(records);
        return records;
    }

    /**
     * Builds one simulated record per hit from its "fields" object. Only sourceId and archiveTime
     * may be missing; every other field is read without a check and must be present. The list
     * fields default to empty through getArrayList, and null is passed for the time series.
     */
    private void parseSimulatedForecastDataSet(List<T> records, JestResult jestResult) {
        final JsonObject jsonObject = jestResult.getJsonObject();
        // The hit documents sit in the "hits" array inside the top-level "hits" object of the
        // search response.
        final JsonArray jsonArray = jsonObject.getAsJsonObject("hits").getAsJsonObject().getAsJsonArray("hits");
        for (int i = 0; i < jsonArray.size(); i++) {
            final JsonElement jsonElement = jsonArray.get(i);
            final JsonObject jsonObjectSearchHit = jsonElement.getAsJsonObject();
            final JsonObject object = jsonObjectSearchHit.get("fields").getAsJsonObject();
            final String areaId = object.get("areaId").getAsString();
            final String workflowId = object.get("workflowId").getAsString();
            final String sourceId = (object.get("sourceId") != null) ? object.get("sourceId").getAsString() : null;
            final String relativePathMetaDataFile = object.get("relativePathMetaDataFile").getAsString();
            final long fileSize = object.get("fileSize").getAsLong();
            final ArrayList<String> netcdfFiles = getArrayList(object, "netcdfFiles");
            final ArrayList<String> reports = getArrayList(object, "reports");
            final ArrayList<String> states = getArrayList(object, "states");
            final ArrayList<String> mods = getArrayList(object, "modifiers");
            final long startTime = object.get("startTime").getAsLong();
            final long endTime = object.get("endTime").getAsLong();
            // A missing archive time becomes Long.MAX_VALUE here, while the observed parser uses
            // Long.MIN_VALUE.
            final long archiveTime = (object.get("archiveTime") != null) ? object.get("archiveTime").getAsLong() : Long.MAX_VALUE;
            final long creationTime = object.get("creationTime").getAsLong();
            final long timeZero = object.get(TIME_ZERO).getAsLong();
            final long dispatchTime = object.get("dispatchTime").getAsLong();
            final String taskRunId = object.get("taskRunId").getAsString();

            SimulatedMetaDataRecord simulatedMetaDataRecord = new SimulatedMetaDataRecord(fileSize, areaId, sourceId, workflowId, relativePathMetaDataFile, timeZero, dispatchTime, netcdfFiles, reports, states, mods, null, startTime, endTime, creationTime, archiveTime, taskRunId);

            records.add((T) simulatedMetaDataRecord);
        }

    }

    /**
     * Reads a JSON array of strings into a new list, giving an empty list when the element is
     * absent. Example: ["a.nc","b.nc"] gives a two-element list.
     */
    private static ArrayList<String> getArrayList(JsonObject object, String elementName) {
        ArrayList<String> netcdfFiles = new ArrayList<>();
        final JsonElement jsonElement = object.get(elementName);

        if (jsonElement == null) {
            return new ArrayList<>();
        }

        final JsonArray netcdfFilesElements = jsonElement.getAsJsonArray();
        for (int j = 0; j < netcdfFilesElements.size(); j++) {
            netcdfFiles.add(netcdfFilesElements.get(j).getAsString());
        }
        return netcdfFiles;
    }

    /**
     * Builds external forecast records from "fields". A missing sourceId becomes an empty source
     * set, and a present one becomes a one-element set. Unlike the simulated parser, archiveTime
     * is required here.
     */
    private void parseExternalForecastDataSet(List<T> records, JestResult jestResult) {
        final JsonObject jsonObject = jestResult.getJsonObject();
        final JsonArray jsonArray = jsonObject.getAsJsonObject("hits").getAsJsonObject().getAsJsonArray("hits");
        for (int i = 0; i < jsonArray.size(); i++) {
            final JsonElement jsonElement = jsonArray.get(i);
            final JsonObject jsonObjectSearchHit = jsonElement.getAsJsonObject();
            final JsonObject object = jsonObjectSearchHit.get("fields").getAsJsonObject();
            final String areaId = object.get("areaId").getAsString();
            final String sourceId = (object.get("sourceId") != null) ? object.get("sourceId").getAsString() : null;
            final String relativePathMetaDataFile = object.get("relativePathMetaDataFile").getAsString();
            final long fileSize = object.get("fileSize").getAsLong();
            final ArrayList<String> netcdfFiles = getArrayList(object, "netcdfFiles");
            final long startTime = object.get("startTime").getAsLong();
            final long endTime = object.get("endTime").getAsLong();
            final long archiveTime = object.get(ARCHIVE_TIME).getAsLong();
            final long creationTime = object.get("creationTime").getAsLong();
            final long externalForecastTime = object.get(EXTERNAL_FORECAST_TIME).getAsLong();

            ExternalForecastMetaDataRecord externalForecastMetaDataRecord = new ExternalForecastMetaDataRecord(areaId, (sourceId != null) ? Collections.singleton(sourceId) : Collections.emptySet(), relativePathMetaDataFile, netcdfFiles, startTime, endTime, null, creationTime, fileSize, externalForecastTime, archiveTime);

            records.add((T) externalForecastMetaDataRecord);
        }
    }

    /**
     * Reads each hit's _source, because this search runs with time series included. It skips
     * records without timeSeries and entries that are not JSON objects; each remaining entry must
     * have locationId and parameterId. The HashSet collapses a parameter that repeats for one
     * location.
     */
    private void parseLocationsAndParameters(Map<String,Set<String>> records, JestResult jestResult) {
        final JsonObject jsonObject = jestResult.getJsonObject();
        final JsonArray jsonArray = jsonObject.getAsJsonObject("hits").getAsJsonObject().getAsJsonArray("hits");
        for (int i = 0; i < jsonArray.size(); i++) {
            final JsonElement jsonElement = jsonArray.get(i);
            final JsonObject jsonObjectSearchHit = jsonElement.getAsJsonObject();
            final JsonObject object = jsonObjectSearchHit.get("_source").getAsJsonObject();
            JsonElement timeSeriesElement = object.get("timeSeries");
            if(timeSeriesElement != null) {
                JsonArray timeSeriesArray = timeSeriesElement.getAsJsonArray();
                for (int j = 0; j < timeSeriesArray.size(); j++) {
                    JsonElement timeSeriesItem = timeSeriesArray.get(j);
                    if(timeSeriesItem.isJsonObject()){
                        JsonObject timeSeries = timeSeriesItem.getAsJsonObject();
                        String locationId = timeSeries.get("locationId").getAsString();
                        String parameterId = timeSeries.get("parameterId").getAsString();
                        if(!records.containsKey(locationId)){
                            records.put(locationId, new HashSet<>());
                        }
                        records.get(locationId).add(parameterId);
                    }
                }
            }
        }
    }

    /**
     * Builds observed records from "fields". A missing sourceId becomes null, fileSize becomes 0
     * and archiveTime becomes Long.MIN_VALUE. Threshold crossings are collected as strings and
     * stay empty when absent. Null is passed for the time series.
     */
    private void parseObservedDataSet(List<T> records, JestResult jestResult) {
        final JsonObject jsonObject = jestResult.getJsonObject();
        final JsonArray jsonArray = jsonObject.getAsJsonObject("hits").getAsJsonObject().getAsJsonArray("hits");
        for (int i = 0; i < jsonArray.size(); i++) {
            final JsonElement jsonElement = jsonArray.get(i);
            final JsonObject jsonObjectSearchHit = jsonElement.getAsJsonObject();
            final JsonObject object = jsonObjectSearchHit.get("fields").getAsJsonObject();
            final String areaId = object.get("areaId").getAsString();
            final String sourceId = (object.get("sourceId") != null) ? object.get("sourceId").getAsString() : null;
            final String relativePathMetaDataFile = object.get("relativePathMetaDataFile").getAsString();
            final long fileSize = (object.get("fileSize") != null) ? object.get("fileSize").getAsLong() : 0;
            final String relativePathNetcdfFile = object.get("relativePathNetcdfFile").getAsString();
            final long startTime = object.get("startTime").getAsLong();
            final long endTime = object.get("endTime").getAsLong();
            final long archiveTime = (object.get(ARCHIVE_TIME) != null) ? object.get(ARCHIVE_TIME).getAsLong() : Long.MIN_VALUE;
            final long creationTime = object.get("creationTime").getAsLong();
            ArrayList<String> crossings = new ArrayList<>();
            final JsonElement thresholdElement = object.get("thresholdCrossings");

            if (thresholdElement != null) {
                final JsonArray thresholdJsonArray = thresholdElement.getAsJsonArray();
                for (int j = 0; j < thresholdJsonArray.size(); j++) {
                    crossings.add(thresholdJsonArray.get(j).getAsString());
                }
            }
            ObservedMetaDataRecord observedMetaDataRecord = new ObservedMetaDataRecord(areaId, crossings, sourceId, relativePathMetaDataFile, relativePathNetcdfFile, startTime, endTime, null, creationTime, fileSize, archiveTime);
            records.add((T) observedMetaDataRecord);
        }
    }
}
