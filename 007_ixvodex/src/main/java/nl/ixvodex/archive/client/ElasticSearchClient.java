/*
 * Queries an Elasticsearch catalogue of archive metadata and turns its hits into record lists for
 * the CatalogueClient interface. Most lookups build a bool query from periods, area or source ids
 * and nested timeSeries clauses. They pass that query, an index, a type and a response parser to
 * searchInCatalogue, which runs performSearch: a scrolled search that feeds every page of hits to
 * the parser until an empty page comes back. One REST client is built lazily and shared by all
 * threads, while result caches and run-time statistics are kept per thread. dispose closes the
 * shared client; clearCache and logStatistics act only on the calling thread's state.
 */
package nl.ixvodex.archive.client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.config.ConfigMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.messages.MessagesMetaDataRecord;
import nl.ixvodex.archive.util.metadata.observed.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaDataRecord;
import nl.ixvodex.archive.util.metadata.ratingcurve.RatingCurvesMetaDataRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.FilterRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.LocationRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.ModuleInstanceRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.ParameterRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.QualifierRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.TimeSeriesSetRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.snapshot.SnapShotMetaDataRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Period;

import org.apache.http.HttpHost;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.search.join.ScoreMode;
import org.elasticsearch.action.search.ClearScrollRequest;
import org.elasticsearch.action.search.ClearScrollResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchScrollRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.NestedQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.index.query.TermQueryBuilder;
import org.elasticsearch.search.Scroll;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;

/**
 * The type parameter T is not referenced by any member shown here; every lookup instead names its
 * record class or parser explicitly.
 */
public class ElasticSearchClient<T extends MetaDataRecord> implements CatalogueClient {
    private static final Logger log = LogManager.getLogger();
    /**
     * Holds the same field name that createSearchFilter matches with a literal when a filter
     * record carries an archive time series type.
     */
    public static final String TIME_SERIES_TYPE = "timeSeriesType";
    /**
     * Passed as the exclude list to fetchSource, so when a parser names its required fields only
     * those fields are fetched and nothing is excluded on top of that.
     */
    public static final String[] EXCLUDES = new String[0];




    /**
     * Closes the shared REST client if one was ever built, wrapping a close failure in an
     * unchecked exception. The cache holder is then dropped for every thread at once, not just the
     * caller's.
     */
    @Override
    public void dispose() {
        if (restHighLevelClient != null) {
            try {
                restHighLevelClient.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        elasticSearchCaches = null;
    }

    /**
     * Acts on the calling thread only. getElasticSearchCache creates an empty cache first if this
     * thread had none, so dispose always has an object to work on, and removing the ThreadLocal
     * entry makes the next lookup on this thread start with a fresh cache.
     */
    @Override
    public void clearCache() {
        getElasticSearchCache().dispose();
        elasticSearchCaches.remove();

    }

    /**
     * Logs and discards the statistics gathered on the calling thread. A thread that never created
     * statistics gets no output, and after removal the next getRunTimeStatistics call on it starts
     * from a new object.
     */
    @Override
    public void logStatistics() {
        RunTimeStatistics statistics = runTimeStatistics.get();
        if (statistics == null) {
            return;
        }
        statistics.logStatistics();
        statistics.dispose();
        runTimeStatistics.remove();

    }

    /**
     * Lazily creates this thread's cache. No lock is needed because the ThreadLocal value is only
     * ever seen by the thread that set it.
     */
    private ElasticSearchCache getElasticSearchCache() {

        ElasticSearchCache cache = elasticSearchCaches.get();
        if (cache == null) {
            cache = new ElasticSearchCache();
            elasticSearchCaches.set(cache);
        }
        return cache;
    }


    /**
     * Only the host part of this URL is used later; both getClient and isCatalogueRunning connect
     * to port 9200 whatever port the URL names.
     */
    private final URL url;
    /**
     * Volatile so the unsynchronized first read in getClient sees a fully built client once
     * another thread has published it.
     */
    private volatile RestHighLevelClient restHighLevelClient = null;
    /**
     * Each thread gets its own cache, so results cached by one thread are never returned to
     * another, and clearing affects only the caller.
     */
    private ThreadLocal<ElasticSearchCache> elasticSearchCaches = new ThreadLocal<>();
    private ThreadLocal<RunTimeStatistics> runTimeStatistics = new ThreadLocal<>();

    /**
     * Fails at construction with MalformedURLException when the string cannot be parsed, so a bad
     * catalogue address is reported before any search is attempted.
     */
    public ElasticSearchClient(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    /**
     * Double-checked locking: the fast path returns the published client without locking; inside
     * the lock the field is read again so two threads racing here build only one client.
     */
    private RestHighLevelClient getClient() {

        RestHighLevelClient result = restHighLevelClient;
        if (result != null) return result;

        synchronized (this) {
            if (this.restHighLevelClient != null) return this.restHighLevelClient;
            // Connects after at most 5 seconds and waits up to 60 seconds on a socket read; a slow
            // scroll page beyond that fails and surfaces as a CatalogueException from
            // performSearch.
            final RestClientBuilder restClientBuilder = RestClient.builder(new HttpHost(url.getHost(), 9200))
                    .setRequestConfigCallback(requestConfigBuilder ->
                            requestConfigBuilder.setConnectTimeout(5000).setSocketTimeout(60_000));
            this.restHighLevelClient = new RestHighLevelClient(restClientBuilder);
            return this.restHighLevelClient;

        }

    }

    /**
     * Wraps each record's filter in its own nested query on timeSeries, so all conditions of one
     * record must hold on the same nested entry. Because the returned bool has only should
     * clauses, a document matches when at least one record matches; an empty list yields a bool
     * with no clauses, which matches every document.
     */
    private static BoolQueryBuilder createTimeSeriesFilterForObservedTimeSeries(ArrayList<TimeSeriesRecord> timeSeriesRecords) {
        String nestedDocument = "timeSeries";
        BoolQueryBuilder result = new BoolQueryBuilder();
        for (int i = 0; i < timeSeriesRecords.size(); i++) {
            NestedQueryBuilder filter = QueryBuilders.nestedQuery(nestedDocument, ElasticSearchUtil.createTimeSeriesFilter(timeSeriesRecords.get(i)), ScoreMode.Avg);

            result.should(filter);

        }
        return result;

    }

    /**
     * Both terms sit in filter clauses of one bool, so a nested timeSeries entry must carry this
     * exact location id and this exact parameter id together.
     */
    private static BoolQueryBuilder createParameterLocationTimeSeriesFilter(String locationId, String parameterId) {
        TermQueryBuilder locationTermFilter =
                QueryBuilders.termQuery("timeSeries.locationId", locationId);

        TermQueryBuilder parameterTermFilter = QueryBuilders.termQuery("timeSeries.parameterId", parameterId);

        BoolQueryBuilder result = new BoolQueryBuilder();
        result.filter(locationTermFilter);

        result.filter(parameterTermFilter);
        return result;
    }


    /**
     * If this thread's cache already holds a list for this task run id, that list is returned as
     * is. Otherwise the seamless index is searched with an exact term match on taskRunId.
     */
    @Override
    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(String id) {
        ArrayList<SimulatedMetaDataRecord> result = getElasticSearchCache().getSimulatedMetaDataRecords(id);
        if (result != null) {
            return result;
        }
        TermQueryBuilder query = QueryBuilders.termQuery("taskRunId", id);
        BoolQueryBuilder queryBuilder = new BoolQueryBuilder().filter(query);
        SimulatedMetaDataParser simulatedMetaDataParser = new SimulatedMetaDataParser();
        searchInCatalogue(queryBuilder, "simulatedmetadata_seamless", "seamless_integration_search", simulatedMetaDataParser);
        return simulatedMetaDataParser.getResult();

    }

    /**
     * Creates this thread's statistics on first use and returns the same object on later calls
     * from that thread.
     */
    private RunTimeStatistics getRunTimeStatistics() {
        if (this.runTimeStatistics.get() == null) {
            this.runTimeStatistics.set(new RunTimeStatistics());
        }
        return this.runTimeStatistics.get();
    }

    /**
     * Builds one nested clause per location and parameter pair: for example, 2 locations and 3
     * parameters give 6 should clauses. Each clause requires both ids on the same timeSeries
     * entry, and at least one clause must match, on top of a timeZero range taken from the period.
     * Empty sets give no clauses, which leaves only the period condition.
     */
    @Override
    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(Set<String> locationIds, Set<String> parameterIds, Period period) {

        RangeQueryBuilder timeZeroRange = createRangeFilter("timeZero", period.getStartTime(), period.getEndTime());

        BoolQueryBuilder periodFilter = new BoolQueryBuilder().filter(timeZeroRange);


        BoolQueryBuilder parameterLocations = new BoolQueryBuilder();
        String timeSeries = "timeSeries";
        locationIds.forEach(locationId -> {
            parameterIds.forEach(parameterId -> {

                BoolQueryBuilder query = createParameterLocationTimeSeriesFilter(locationId, parameterId);
                parameterLocations.should(QueryBuilders.nestedQuery(timeSeries, query, ScoreMode.Avg));
            });
        });

        // BoolQueryBuilder.filter returns the builder it was called on, so filter and periodFilter
        // are the same query object holding both the range and the pair clauses.
        BoolQueryBuilder filter = periodFilter.filter(parameterLocations);


        SimulatedMetaDataParser simulatedMetaDataParser = new SimulatedMetaDataParser();
        searchInCatalogue(filter, "simulatedmetadata", "search", simulatedMetaDataParser);
        return simulatedMetaDataParser.getResult();

    }


    /**
     * Results are cached per thread under a key built from the time series fields and the period,
     * and the full search result is what gets stored. maxCount trims only the returned copy, so a
     * later call with a larger maxCount still gets more records from the cache without a new
     * search.
     */
    @Override
    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(Period period, TimeSeriesRecord timeSeries, int maxCount) {
        // NEVER is widened to ANY_TIME for the timeZero range, so asking for no period searches
        // across all times instead of an empty range.
        Period searchPeriod = period == Period.NEVER ? Period.ANY_TIME : period;

        RangeQueryBuilder timeZeroFilter = createRangeFilter("timeZero", searchPeriod.getStartTime(), searchPeriod.getEndTime());

        // The key keeps the period as passed, not searchPeriod, so NEVER and ANY_TIME produce
        // separate cache keys even though they send the same query.
        Box<TimeSeriesRecord, Period> key = createCacheKey(period, timeSeries);

        ElasticSearchCache elasticSearchCache = getElasticSearchCache();
        ArrayList<SimulatedMetaDataRecord> records = elasticSearchCache.getSimulatedMetaDataRecords(key);
        if (records != null) {
            return getFilteredList(maxCount, records);
        }

        String nestedDocument = "timeSeries";

        NestedQueryBuilder filter = QueryBuilders.nestedQuery(nestedDocument, ElasticSearchUtil.createFilterForForecastTimeSeries(timeSeries), ScoreMode.Avg);
        SimulatedMetaDataParser simulatedMetaDataParser = new SimulatedMetaDataParser();
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder().filter(timeZeroFilter).filter(filter);

        searchInCatalogue(boolQueryBuilder, "simulatedmetadata_seamless", "seamless_integration_search", simulatedMetaDataParser);
        ArrayList<SimulatedMetaDataRecord> result = simulatedMetaDataParser.getResult();
        elasticSearchCache.addSimulatedMetaDataRecordsToCache(key, result);
        return getFilteredList(maxCount, result);
    }

    /**
     * The raw Box is built without type arguments; the declared return type restores them.
     */
    private static Box<TimeSeriesRecord, Period> createCacheKey(Period period, TimeSeriesRecord timeSeries) {

        TimeSeriesRecord clone = createTimeSeriesRecordCacheKey(timeSeries);


        return new Box(clone, period);
    }

    /**
     * Builds the cache key record from the parameter id, module instance id, time step id,
     * qualifier ids, ensemble id and time series type only. The other four constructor arguments
     * are set to the constant "none", so the key does not depend on the input's values for them.
     */
    private static TimeSeriesRecord createTimeSeriesRecordCacheKey(TimeSeriesRecord timeSeries) {

        String none = "none";

        return new TimeSeriesRecord(none, none, timeSeries.getParameterId(), none, timeSeries.getModuleInstanceId(), timeSeries.getTimeStepId(),
                timeSeries.getQualifierIds(), timeSeries.getEnsembleId(),

                none, timeSeries.getTimeSeriesType());
    }

    /**
     * Copies at most maxCount leading records into a new list: with 5 records and maxCount 3 the
     * first 3 are returned, and with maxCount 0 or below the list is empty. The cached list itself
     * is never handed out.
     */
    private static ArrayList<SimulatedMetaDataRecord> getFilteredList(int maxCount, ArrayList<SimulatedMetaDataRecord> result) {
        ArrayList<SimulatedMetaDataRecord> filteredList = new ArrayList<>();
        for (int i = 0; i < result.size() && i < maxCount; i++) {
            filteredList.add(result.get(i));
        }
        return filteredList;
    }

    /**
     * Answers only from this thread's cache, keyed by reference date and the reduced time series
     * key; no search is sent here, so what comes back depends entirely on what earlier searches
     * have stored.
     */
    @Override
    public ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecords(TimeSeriesRecord timeSeries, long referenceDate) {
        return getElasticSearchCache().getExternalMetaDataRecords(referenceDate, createTimeSeriesRecordCacheKey(timeSeries));
    }

    /**
     * Same flow as the simulated forecast lookup but ranged on externalForecastTime. NEVER is
     * widened to ANY_TIME for the query, while the cache key keeps the original period.
     */
    @Override
    public ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecords(Period period, TimeSeriesRecord timeSeries, int maxCount) {
        Period searchPeriod = period == Period.NEVER ? Period.ANY_TIME : period;

        RangeQueryBuilder rangeQueryBuilder = createRangeFilter("externalForecastTime", searchPeriod.getStartTime(), searchPeriod.getEndTime());

        Box<TimeSeriesRecord, Period> key = createCacheKey(period, timeSeries);
        // This cache holds the full search result, and maxCount is applied on every return.
        ArrayList<ExternalForecastMetaDataRecord> records = getElasticSearchCache().getExternalForecastMetaDataRecords(key);
        if (records != null) {
            ArrayList<ExternalForecastMetaDataRecord> cached = new ArrayList<>();
            for (int i = 0; i < records.size() && i < maxCount; i++) {
                cached.add(records.get(i));
            }
            return cached;
        }

        String nestedDocument = "timeSeries";

        NestedQueryBuilder filter = QueryBuilders.nestedQuery(nestedDocument, ElasticSearchUtil.createFilterForForecastTimeSeries(timeSeries), ScoreMode.Avg);
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder().filter(filter).filter(rangeQueryBuilder);

        ExternalForecastParser externalForecastParser = new ExternalForecastParser();
        searchInCatalogue(boolQueryBuilder, "externalforecastmetadata_seamless", "seamless_integration_search", externalForecastParser);
        ArrayList<ExternalForecastMetaDataRecord> externalForecastMetaDataRecords = externalForecastParser.getResult();
        // Trims the fresh result to maxCount into a separate list: for example, 40 hits with
        // maxCount 10 return the first 10.
        ArrayList<ExternalForecastMetaDataRecord> result = new ArrayList<>();
        for (int i = 0; i < externalForecastMetaDataRecords.size() && i < maxCount; i++) {
            result.add(externalForecastMetaDataRecords.get(i));
        }
        // The untrimmed list is cached, matching the cached path above, which applies maxCount
        // again on each return.
        getElasticSearchCache().addExternalMetaDataRecordsToCache(key, externalForecastMetaDataRecords);


        return result;
    }

    /**
     * Ranges over externalForecastTime with both bounds inclusive. The id and source conditions
     * are combined with that range by ElasticSearchUtil.createAreaSourceIdFilter, and the plain
     * index is searched rather than the seamless one.
     */
    @Override
    public ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecord(String id, long from, long to, String sourceDataSetId) {
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        RangeQueryBuilder rangeQueryBuilder = createRangeFilter("externalForecastTime", from, to);
        BoolQueryBuilder query = ElasticSearchUtil.createAreaSourceIdFilter(id, sourceDataSetId, boolQueryBuilder, rangeQueryBuilder);


        ExternalForecastParser externalForecastParser = new ExternalForecastParser();
        searchInCatalogue(query, "externalforecastmetadata", "search", externalForecastParser);
        return externalForecastParser.getResult();
    }

    @Override
    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecord(String id, long from, long to, String sourceDataSetId) {

        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        RangeQueryBuilder rangeQueryBuilder = createRangeFilter("timeZero", from, to);
        BoolQueryBuilder query = ElasticSearchUtil.createAreaSourceIdFilter(id, sourceDataSetId, boolQueryBuilder, rangeQueryBuilder);


        SimulatedMetaDataParser simulatedMetaDataParser = new SimulatedMetaDataParser();
        // Uses scroll pages of 1,000 hits instead of the default 10,000. All pages are still read,
        // so this changes the number of round trips, not the number of records returned.
        searchInCatalogue(query, "simulatedmetadata", "search", simulatedMetaDataParser, 1_000);
        return simulatedMetaDataParser.getResult();
    }

    /**
     * Parses hits generically through DefaultResponseParser into SnapShotMetaDataRecord objects;
     * the unchecked cast relies on that parser producing a list of the requested class.
     */
    @Override
    public ArrayList<SnapShotMetaDataRecord> getSnapShotMetaDataRecords(Period period, String areaId) {
        BoolQueryBuilder filter = ElasticSearchUtil.createPeriodAndAreaFilter(period, areaId);
        return (ArrayList<SnapShotMetaDataRecord>) searchInCatalogue(filter, SnapShotMetaDataRecord.class, "snapshot", "search");

    }

    /**
     * The rating curve hits are parsed as RatingCurvesMetaDataRecord but returned through a list
     * typed for ConfigMetaDataRecord.
     */
    @Override
    public ArrayList<ConfigMetaDataRecord> getRatingCurvesMetaDataRecords(Period period, String areaId) {

        RangeQueryBuilder rangeQueryBuilder = createRangeFilter("dataSetCreationTime", period.getStartTime(), period.getEndTime());
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder().filter(rangeQueryBuilder);
        BoolQueryBuilder filter = ElasticSearchUtil.addTermFilterToBoolQuery(areaId, boolQueryBuilder, "areaId");
        return (ArrayList<ConfigMetaDataRecord>) searchInCatalogue(filter, RatingCurvesMetaDataRecord.class, "ratingcurvesmetadata", "search");


    }

    /**
     * Both bounds of a range query built this way are inclusive by default: from 1000 to 2000
     * matches documents whose field is exactly 1000 or exactly 2000.
     */
    private RangeQueryBuilder createRangeFilter(String fieldName, long from, long to) {
        return QueryBuilders.rangeQuery(fieldName).from(from).to(to);
    }

    /**
     * Ranges over dataSetCreationTime, so config data sets are selected by when they were created,
     * with an exact areaId term added to the same bool.
     */
    @Override
    public ArrayList<ConfigMetaDataRecord> getConfigMetaDataRecords(Period period, String areaId) {
        RangeQueryBuilder rangeQueryBuilder = createRangeFilter("dataSetCreationTime", period.getStartTime(), period.getEndTime());

        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder().filter(rangeQueryBuilder);
        BoolQueryBuilder filter = ElasticSearchUtil.addTermFilterToBoolQuery(areaId, boolQueryBuilder, "areaId");
        return (ArrayList<ConfigMetaDataRecord>) searchInCatalogue(filter, ConfigMetaDataRecord.class, "configmetadata", "search");

    }

    /**
     * Products are selected by archiveTime, unlike the config and rating curve lookups, which use
     * dataSetCreationTime.
     */
    @Override
    public ArrayList<ProductsMetaDataRecord> getProductsMetaDataRecords(Period period, String areaId) {
        RangeQueryBuilder rangeQueryBuilder = createRangeFilter("archiveTime", period.getStartTime(), period.getEndTime());


        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder().filter(rangeQueryBuilder);
        // The term filter is added to boolQueryBuilder, and that same builder is what gets
        // searched below, so its return value is not needed here.
        ElasticSearchUtil.addTermFilterToBoolQuery(areaId, boolQueryBuilder, "areaId");


        return (ArrayList<ProductsMetaDataRecord>) searchInCatalogue(boolQueryBuilder, ProductsMetaDataRecord.class, "productsmetadata", "search");
    }

    @Override
    public ArrayList<MessagesMetaDataRecord> getMessagesMetaDataRecords(Period period, String areaId) {
        BoolQueryBuilder filter = ElasticSearchUtil.createPeriodAndAreaFilter(period, areaId);
        ArrayList<MessagesMetaDataRecord> messagesMetaDataRecords = (ArrayList<MessagesMetaDataRecord>) searchInCatalogue(filter, MessagesMetaDataRecord.class, "messagesmetadata", "search");
        return messagesMetaDataRecords;


    }

    /**
     * Combines a period filter with up to three exact term filters on areaId, sourceId and
     * thresholdCrossings, all as filter clauses, so every given condition must hold.
     */
    @Override
    public ArrayList<ObservedMetaDataRecord> getObservedMetaDataRecords(Period period, String areaId, String sourceId, String thresholdCrossing) {
        BoolQueryBuilder mainFilter = new BoolQueryBuilder();

        mainFilter.filter(ElasticSearchUtil.createPeriodFilter(period));

        ElasticSearchUtil.addTermFilterToBoolQuery(areaId, mainFilter, "areaId");
        ElasticSearchUtil.addTermFilterToBoolQuery(sourceId, mainFilter, "sourceId");
        ElasticSearchUtil.addTermFilterToBoolQuery(thresholdCrossing, mainFilter, "thresholdCrossings");
        ObservedMetaDataParser observedMetaDataParser = new ObservedMetaDataParser();
        searchInCatalogue(mainFilter, "observedmetadata", "search", observedMetaDataParser);
        return (ArrayList<ObservedMetaDataRecord>) observedMetaDataParser.getResult();
    }

    /**
     * Copies the period bounds into a new Period for the date and area filter, adds the optional
     * source term, and reads the observed index in pages of 100 hits. The parsed location and
     * parameter pairs are added to a fresh response object.
     */
    @Override
    public ParameterLocationResponse parseLocationsAndParameters(Period period, String areaID, String source) {
        ParameterLocationResponse response = new ParameterLocationResponse();
        BoolQueryBuilder filter = new BoolQueryBuilder();
        long from = period.getStartTime();
        long to = period.getEndTime();

        BoolQueryBuilder dateAndAreaFilter = ElasticSearchUtil.createPeriodAndAreaFilter(new Period(from, to), areaID);
        BoolQueryBuilder filter2 = filter.filter(dateAndAreaFilter);
        ElasticSearchUtil.addTermFilterToBoolQuery(source, filter2, "sourceId");
        response.add(getLocationsAndParameters(filter2, "observedmetadata", "search"));
        return response;
    }


    /**
     * Requires the period filter and at least one of the given time series to match, because the
     * time series part is a should-only bool nested under a filter clause. An empty list leaves
     * only the period condition.
     */
    @Override
    public ArrayList<ObservedMetaDataRecord> getObservedMetaDataRecords(Period period, ArrayList<TimeSeriesRecord> timeSeries) {
        BoolQueryBuilder periodFilter = ElasticSearchUtil.createPeriodFilter(period);
        BoolQueryBuilder timeSeriesFilter = createTimeSeriesFilterForObservedTimeSeries(timeSeries);
        BoolQueryBuilder mainFilter = new BoolQueryBuilder();
        mainFilter.filter(periodFilter);
        mainFilter.filter(timeSeriesFilter);

        // The debug guard keeps the message concatenation from running when debug logging is off.
        if (log.isDebugEnabled())
            log.debug("Start searching for observed data in period:" + period + " and " + timeSeries.size() + " time series");
        ObservedMetaDataParser observedMetaDataParser = new ObservedMetaDataParser();
        searchInCatalogue(mainFilter, "observedmetadata", "search", observedMetaDataParser);
        return (ArrayList<ObservedMetaDataRecord>) observedMetaDataParser.getResult();

    }

    /**
     * Looks up the filter record first so its area, source and archive time series type can be
     * added as extra conditions; a null filterId skips that lookup and those conditions.
     */
    @Override
    public List<TimeSeriesSetRecord> getObservedMetaDataRecords(String filterId, Period period, String[] locationIds, String[] parameterIds, String[] moduleInstanceIds, String[] qualifierIds) {
        FilterRecord filter = getFilter(filterId);

        BoolQueryBuilder mainFilter = createSearchFilter(filterId, period, locationIds, parameterIds, moduleInstanceIds, qualifierIds, filter);


        return (List<TimeSeriesSetRecord>) searchInCatalogue(mainFilter, TimeSeriesSetRecord.class, "timeseriesset", "search");
    }

    /**
     * filter() returns the builder it was called on, so mainFilter, filter1 and boolQueryBuilder
     * are one query object and returning mainFilter includes every clause added further down.
     */
    private static BoolQueryBuilder createSearchFilter(String filterId, Period period, String[] locationIds, String[] parameterIds, String[] moduleInstanceIds, String[] qualifierIds, FilterRecord filter) {
        BoolQueryBuilder mainFilter = new BoolQueryBuilder();
        BoolQueryBuilder periodFilter = ElasticSearchUtil.createPeriodFilter(period);
        BoolQueryBuilder timeSeriesFilter = ElasticSearchUtil.createTimeSeriesFilter(locationIds, parameterIds, moduleInstanceIds, qualifierIds);


        BoolQueryBuilder filter1 = mainFilter.filter(periodFilter);

        BoolQueryBuilder boolQueryBuilder = filter1.filter(timeSeriesFilter);

        // Each attribute of the filter record is added only when present, so a filter record with
        // no area, source or type narrows nothing beyond the period and time series ids.
        if (filterId != null) {
            String areaId = filter.getAreaId();
            if (areaId != null) {
                ElasticSearchUtil.addTermFilterToBoolQuery(areaId, boolQueryBuilder, "areaId");
            }
            String sourceId = filter.getSourceId();
            if (sourceId != null) {
                ElasticSearchUtil.addTermFilterToBoolQuery(sourceId, boolQueryBuilder, "sourceId");
            }

            String archiveTimeSeriesType = filter.getArchiveTimeSeriesType();
            if (archiveTimeSeriesType != null) {

                // Converts the stored enum name to its numeric type code and matches that number
                // as a string on timeSeriesType. valueOf throws IllegalArgumentException when the
                // name matches no constant.
                ArchiveTimeSeriesType archiveTS = ArchiveTimeSeriesType.valueOf(archiveTimeSeriesType);
                int type = archiveTS.getType();
                String archiveTSTypeAsString = String.valueOf(type);
                ElasticSearchUtil.addTermFilterToBoolQuery(archiveTSTypeAsString, boolQueryBuilder, "timeSeriesType");

            }


        }
        return mainFilter;
    }


    /**
     * Runs a scrolled search: the first request returns up to scrollSize hits plus a scroll id,
     * and each further scroll request fetches the next page. An empty page ends the loop, after
     * which the scroll context is cleared. Any failure, including one thrown by the consumer while
     * parsing, is rethrown as a CatalogueException.
     */
    private void performSearch(String index, String type, BoolQueryBuilder searchFilter, ElasticSearchResponseParser elasticSearchResponseParser, Consumer<SearchHit[]> consumer, int scrollSize) {
        SearchRequest request = new SearchRequest();
        try {
            long nanoTime = System.currentTimeMillis();
            // Each request renews the server-side scroll context for one minute, so
            // consumer.accept must finish a page within that time or the next scroll call can
            // fail.
            final Scroll scroll = new Scroll(TimeValue.timeValueMinutes(1));

            request.indices(index);
            request.types(type);
            request.scroll(scroll);
            SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
            sourceBuilder.query(searchFilter);


            // When the parser names no required fields, full documents are fetched.
            if (elasticSearchResponseParser.getRequiredFields() != null) {
                sourceBuilder.fetchSource(elasticSearchResponseParser.getRequiredFields(), EXCLUDES);
            }


            sourceBuilder.size(scrollSize);
            request.source(sourceBuilder);

            RestHighLevelClient client = getClient();
            SearchResponse searchResponse = client.search(request, RequestOptions.DEFAULT);

            String scrollId = searchResponse.getScrollId();
            SearchHit[] searchHits = searchResponse.getHits().getHits();
            // The scroll id is taken again from every response, so each request continues from the
            // most recent context rather than the first one.
            while (searchHits != null && searchHits.length > 0) {
                consumer.accept(searchHits);

                SearchScrollRequest scrollRequest = new SearchScrollRequest(scrollId);
                scrollRequest.scroll(scroll);
                searchResponse = client.scroll(scrollRequest, RequestOptions.DEFAULT);
                scrollId = searchResponse.getScrollId();
                searchHits = searchResponse.getHits().getHits();
            }

            // Releases the server-side scroll context right away instead of leaving it to expire
            // after its one-minute keep-alive.
            ClearScrollRequest clearScrollRequest = new ClearScrollRequest();
            clearScrollRequest.addScrollId(scrollId);
            ClearScrollResponse clearScrollResponse = client.clearScroll(clearScrollRequest, RequestOptions.DEFAULT);

            // Both timestamps are in milliseconds, so dividing by 1000 gives seconds: 2,500 ms is
            // logged as 2.5.
            long nanoTime2 = System.currentTimeMillis();
            boolean succeeded = clearScrollResponse.isSucceeded();
            if (log.isDebugEnabled()) {
                log.debug("Query finished in  " + ((nanoTime2 - nanoTime) / (1000f)) + " seconds. Request was successful:" + succeeded);
            }


        } catch (Exception e) {
            // The original exception stays attached as the cause, and its message is appended to
            // the hint about the configured catalogue URL.
            throw new CatalogueException("Please check if you have configured the correct URL in the SystemConfigFiles/Archives.xml and that the catalogue is available!" + e.getMessage(), e);
        }

    }


    /**
     * Returns a raw List built by DefaultResponseParser for the given class; callers cast it to
     * the element type they asked for.
     */
    private List searchInCatalogue(BoolQueryBuilder searchFilter, Class<?> clazz, String index, String type) {
        DefaultResponseParser result = new DefaultResponseParser(clazz);
        searchInCatalogue(searchFilter, index, type, result);

        return result.getResult();

    }

    /**
     * Exactly one match returns that record, no match returns null, and more than one throws, so a
     * location id is expected to be unique in the location index.
     */
    @Override
    public LocationRecord getLocation(String locationId) {
        TermQueryBuilder filter = QueryBuilders.termQuery("locationId", locationId);
        BoolQueryBuilder timeSeriesFilter = new BoolQueryBuilder();
        BoolQueryBuilder locationFilter = timeSeriesFilter.filter(filter);
        ArrayList<LocationRecord> locationRecords = (ArrayList<LocationRecord>) searchInCatalogue(locationFilter, LocationRecord.class, "location", "search");
        // Because searchInCatalogue reads every scroll page, this count covers all matching
        // documents, not just the first page.
        if (locationRecords.size() > 1) {
            throw new RuntimeException("Too many locations found");
        }
        return locationRecords.size() == 1 ? locationRecords.get(0) : null;

    }

    @Override
    public ArrayList<LocationRecord> getLocations(long creationTime) {

        BoolQueryBuilder queryBuilder = createFilterFromCreationTime(creationTime);
        return (ArrayList<LocationRecord>) searchInCatalogue(queryBuilder, LocationRecord.class, "location", "search");


    }

    @Override
    public ArrayList<ModuleInstanceRecord> getModuleInstances(long creationTime) {
        BoolQueryBuilder queryBuilder = createFilterFromCreationTime(creationTime);
        return (ArrayList<ModuleInstanceRecord>) searchInCatalogue(queryBuilder, ModuleInstanceRecord.class, "moduleinstance", "search");


    }

    /**
     * Sets only a lower bound, inclusive by default: a creationTime of 1000 matches every record
     * created at 1000 or later.
     */
    private static BoolQueryBuilder createFilterFromCreationTime(long creationTime) {
        RangeQueryBuilder filter = QueryBuilders.rangeQuery("creationTime").from(creationTime);
        BoolQueryBuilder timeSeriesFilter = new BoolQueryBuilder();
        return timeSeriesFilter.filter(filter);
    }

    /**
     * A null id returns null without any search. Otherwise the filterId term must match exactly
     * one filter record; none gives null and several throw.
     */
    @Override
    public FilterRecord getFilter(String filterId) {
        if (filterId == null) return null;
        TermQueryBuilder filterIdFilter = QueryBuilders.termQuery("filterId", filterId);
        FilterRecordParser filterRecordParser = new FilterRecordParser();
        BoolQueryBuilder timeSeriesFilter = new BoolQueryBuilder();
        BoolQueryBuilder mainFilter = timeSeriesFilter.filter(filterIdFilter);
        searchInCatalogue(mainFilter, "filter", "search", filterRecordParser);
        ArrayList<FilterRecord> result = (ArrayList<FilterRecord>) filterRecordParser.getResult();
        if (result.size() > 1) {
            throw new RuntimeException("Too many filters found");
        }
        return result.size() == 1 ? result.get(0) : null;
    }

    @Override
    public ArrayList<QualifierRecord> getQualifiers(long creationTime) {
        BoolQueryBuilder queryBuilder = createFilterFromCreationTime(creationTime);
        return (ArrayList<QualifierRecord>) searchInCatalogue(queryBuilder, QualifierRecord.class, "qualifier", "search");

    }

    @Override
    public ArrayList<ParameterRecord> getParameters(long creationTime) {
        BoolQueryBuilder queryBuilder = createFilterFromCreationTime(creationTime);
        return (ArrayList<ParameterRecord>) searchInCatalogue(queryBuilder, ParameterRecord.class, "parameter", "search");
    }


    /**
     * Pages of 100 hits keep each scroll response small; the parser still receives every page, so
     * the result covers all matches.
     */
    private ParameterLocationResponse getLocationsAndParameters(BoolQueryBuilder searchFilter, String index, String type) {
        ParameterLocationsParser result = new ParameterLocationsParser();
        int size = 100;

        searchInCatalogue(searchFilter, index, type, result, size);

        return result.getResult();

    }

    /**
     * 10,000 is the scroll page size, not a cap on results, since performSearch keeps scrolling
     * until an empty page.
     */
    private void searchInCatalogue(BoolQueryBuilder searchFilter, String index, String type, ElasticSearchResponseParser elasticSearchResponseParser) {
        int defaultSize = 10_000;
        searchInCatalogue(searchFilter, index, type, elasticSearchResponseParser, defaultSize);
    }

    /**
     * Adapts the parser to the page consumer that performSearch expects, so each page of hits is
     * parsed as soon as it arrives.
     */
    private void searchInCatalogue(BoolQueryBuilder searchFilter, String index, String type, ElasticSearchResponseParser elasticSearchResponseParser, int size) {
        performSearch(index, type, searchFilter, elasticSearchResponseParser, hits -> {
            elasticSearchResponseParser.parse(hits);
        }, size);

    }

    /**
     * Sends a plain HTTP request to the catalogue host on port 9200 with a one-second connect
     * timeout, independent of the shared REST client.
     */
    public boolean isCatalogueRunning() {
        try {
            URL urlElastic = new URL("http", url.getHost(), 9200, "");
            HttpURLConnection conn = (HttpURLConnection) urlElastic.openConnection();
            conn.setConnectTimeout(1000);
            // Only status 200 counts as running; any other status, or any exception while
            // connecting or reading the status, returns false.
            return conn.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }


    }


}
