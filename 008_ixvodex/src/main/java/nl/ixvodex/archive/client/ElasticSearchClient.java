/*
 * Answers catalogue lookups (simulated, external forecast, NetCDF storage, observed, products,
 * logs, snapshots, config, rating curves and region configuration records) by turning each request
 * into an Elasticsearch bool query of filter, range, term and nested "timeSeries" clauses. Every
 * query ends in performSearch, which scrolls through the index page by page and hands each page of
 * hits to a response parser; the parser's collected records become the return value. One REST
 * client is built lazily and shared by all threads, while the lookup cache and the run-time
 * statistics are held per thread. Some simulated and external forecast lookups check the cache
 * first and store their trimmed result after a miss; dispose closes the shared client and drops
 * the cache holder, so it belongs at the end of the client's use. isCatalogueRunning checks
 * reachability with a separate plain HTTP request.
 */
package nl.ixvodex.archive.client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.config.ConfigMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalstorage.ExternalStorageForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.logs.LogFileMetaDataRecord;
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
import nl.ixvodex.archive.util.metadata.timeseries.ExternalTimeSeriesRecord;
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
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.index.query.TermQueryBuilder;
import org.elasticsearch.search.Scroll;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;

public class ElasticSearchClient<T extends MetaDataRecord> implements CatalogueClient {
    private static final Logger log = LogManager.getLogger();
    public static final String TIME_SERIES_TYPE = "timeSeriesType";
    /**
     * Passed as the exclude list whenever a request names required fields, so the source filter
     * keeps the named fields and removes nothing by exclusion.
     */
    private static final String[] EXCLUDES = {};
    private final URL url;
    /**
     * Built on first use by getClient and then shared by all threads; volatile so a thread that
     * reads a non-null reference also sees the fully built client.
     */
    private volatile RestHighLevelClient restHighLevelClient = null;
    /**
     * Each thread gets its own cache, so cached results are reused only by lookups on the thread
     * that stored them. The field is not final because dispose sets it to null; after that, no
     * method that reaches the cache can be used.
     */
    private ThreadLocal<ElasticSearchCache> elasticSearchCaches = new ThreadLocal<>();
    /**
     * Per-thread statistics, created lazily by getRunTimeStatistics and logged, disposed and
     * unbound by logStatistics.
     */
    private final ThreadLocal<RunTimeStatistics> runTimeStatistics = new ThreadLocal<>();

    @Override
    public void dispose() {
        // The volatile field is read once, so the null check and the close act on the same
        // instance. If close fails, the IOException is rethrown unchecked and the cache field is
        // left as it was.
        RestHighLevelClient client = restHighLevelClient;
        if (client != null) {
            try {
                client.close();
            } catch (final IOException e) {
                throw new RuntimeException(e);
            }
        }
        elasticSearchCaches = null;
    }

    @Override
    public void clearCache() {
        // getElasticSearchCache creates a cache if this thread has none, so dispose is never
        // called on null. Removing the ThreadLocal entry afterwards means the next lookup on this
        // thread starts with a new, empty cache. Caches held by other threads are untouched.
        getElasticSearchCache().dispose();
        elasticSearchCaches.remove();
    }

    @Override
    public void logStatistics() {
        final RunTimeStatistics statistics = runTimeStatistics.get();
        // A thread that never created statistics returns here without logging anything.
        if (statistics == null) return;
        statistics.logStatistics();
        // Once logged, the statistics object is disposed and unbound, so a later
        // getRunTimeStatistics call on this thread creates a new one.
        statistics.dispose();
        runTimeStatistics.remove();
    }

    public ElasticSearchClient(String urlString) throws MalformedURLException {
        // Parsing happens here so a malformed string fails at construction with
        // MalformedURLException rather than at the first query; later code reads only the host and
        // the port of this URL.
        url = new URL(urlString);
    }

    private RestHighLevelClient getClient() {
        // Double-checked locking: the unsynchronized read returns quickly once the client exists,
        // and the second check inside the lock stops two threads that both saw null from building
        // two clients.
        final RestHighLevelClient client = restHighLevelClient;
        if (client != null) return client;
        synchronized (this) {
            if (restHighLevelClient != null) return restHighLevelClient;
            // The low-level client gets the URL's host and port with a 5000 ms connect timeout and
            // a 60000 ms socket timeout. The scheme and path of the configured URL are not passed
            // on, and an HttpHost built from host and port alone uses http.
            final RestClientBuilder builder = RestClient.builder(new HttpHost(url.getHost(), url.getPort()))
                    .setRequestConfigCallback(b -> b.setConnectTimeout(5000).setSocketTimeout(60000));
            restHighLevelClient = new RestHighLevelClient(builder);
            return restHighLevelClient;
        }
    }

    /**
     * Each record becomes one nested "timeSeries" query added as a should clause. Because this
     * bool has no must or filter clause, a document matches when at least one of these nested
     * queries matches; three records give three alternatives joined by OR.
     */
    private static BoolQueryBuilder createTimeSeriesFilterForObservedTimeSeries(final ArrayList<TimeSeriesRecord> timeSeriesRecordList) {
        final BoolQueryBuilder parameterLocationFilter = new BoolQueryBuilder();
        for (int i = 0; i < timeSeriesRecordList.size(); ++i) {
            final TimeSeriesRecord timeSeriesRecord = timeSeriesRecordList.get(i);
            final QueryBuilder timeSeriesFilter = ElasticSearchUtil.createTimeSeriesFilter(timeSeriesRecord);
            final NestedQueryBuilder nestedFilter = QueryBuilders.nestedQuery("timeSeries",
                    timeSeriesFilter, ScoreMode.Avg);
            parameterLocationFilter.should(nestedFilter);
        }
        return parameterLocationFilter;
    }

    private static BoolQueryBuilder createParameterLocationTimeSeriesFilter(final String locationId,
                                                                            final String parameterId) {
        // Both terms are filter clauses of one bool, so a single nested timeSeries entry must
        // carry this exact locationId and this exact parameterId together. Term queries compare
        // the stored value without analysing it.
        final TermQueryBuilder locationQuery = QueryBuilders.termQuery("timeSeries.locationId", locationId);
        final TermQueryBuilder parameterQuery = QueryBuilders.termQuery("timeSeries.parameterId", parameterId);
        final BoolQueryBuilder timeSeriesBoolQueryBuilder = new BoolQueryBuilder();
        timeSeriesBoolQueryBuilder.filter(locationQuery);
        timeSeriesBoolQueryBuilder.filter(parameterQuery);
        return timeSeriesBoolQueryBuilder;
    }

    @Override
    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(String taskRunId) {
        // A non-null cache entry for this task run id is returned as it is. On a miss the seamless
        // index is queried with an exact term on taskRunId.
        ArrayList<SimulatedMetaDataRecord> cachedSimulatedMetaDataRecords = getElasticSearchCache().getSimulatedMetaDataRecords(taskRunId);
        if (cachedSimulatedMetaDataRecords != null) return cachedSimulatedMetaDataRecords;
        final TermQueryBuilder termQueryBuilder = QueryBuilders.termQuery("taskRunId", taskRunId);
        BoolQueryBuilder timeFilter = new BoolQueryBuilder().filter(termQueryBuilder);
        final SimulatedMetaDataParser metaDataParser = new SimulatedMetaDataParser();
        searchInCatalogue(timeFilter, "simulatedmetadata_seamless", "seamless_integration_search", metaDataParser);
        return metaDataParser.getResult();
    }

    private RunTimeStatistics getRunTimeStatistics() {
        if (runTimeStatistics.get() == null) {
            final RunTimeStatistics statistics = new RunTimeStatistics();
            runTimeStatistics.set(statistics);
        }
        return runTimeStatistics.get();
    }

    private ElasticSearchCache getElasticSearchCache() {
        ElasticSearchCache elasticSearchCache = elasticSearchCaches.get();
        if (elasticSearchCache == null) {
            elasticSearchCache = new ElasticSearchCache();
            elasticSearchCaches.set(elasticSearchCache);
        }
        return elasticSearchCache;
    }

    @Override
    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(final Set<String> locationIds, final Set<String> parameterIds, final Period period) {
        // The period bounds become an inclusive range on timeZero, used as a filter so it does not
        // affect scoring.
        BoolQueryBuilder timeFilter = new BoolQueryBuilder().filter(createRangeFilter("timeZero",
                period.getStartTime(), period.getEndTime()));

        // One should clause per location and parameter pair, each a nested query. For example, 3
        // locations and 2 parameters give 6 alternatives, and a document passes if one of its
        // nested timeSeries entries matches any one pair.
        final BoolQueryBuilder timeSeriesFilter = new BoolQueryBuilder();
        locationIds.forEach(locationId -> {
            parameterIds.forEach(parameterId -> {
                final QueryBuilder queryBuilder = ElasticSearchClient.createParameterLocationTimeSeriesFilter(locationId, parameterId);
                timeSeriesFilter.should(QueryBuilders.nestedQuery("timeSeries", queryBuilder, ScoreMode.Avg));
            });
        });

        // Adding the OR group as a second filter means every hit must satisfy both the timeZero
        // range and the pair condition.
        timeFilter = timeFilter.filter(timeSeriesFilter);

        final SimulatedMetaDataParser metaDataParser = new SimulatedMetaDataParser();
        // This overload searches "simulatedmetadata" with the default page size and neither reads
        // nor writes the cache.
        searchInCatalogue(timeFilter, "simulatedmetadata", "search", metaDataParser);
        return metaDataParser.getResult();
    }

    @Override
    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(final Period simulatedPeriodType, final TimeSeriesRecord timeSeriesRecord,
                                                                          final int nrOfResults) {
        // NEVER is widened to ANY_TIME only for the timeZero range. The cache key below is built
        // from the period as passed, so NEVER and ANY_TIME requests are stored under different
        // keys.
        final Period periodToUse = simulatedPeriodType == Period.NEVER ? Period.ANY_TIME : simulatedPeriodType;
        final RangeQueryBuilder timeFilter = createRangeFilter("timeZero", periodToUse.getStartTime(), periodToUse.getEndTime());

        // The key combines the reduced copy of the record made by createTimeSeriesRecordCacheKey
        // with the original period.
        final Box<TimeSeriesRecord, Period> simulatedArchivePeriodBox = createOpenArchiveCacheKey(simulatedPeriodType, timeSeriesRecord);
        final ElasticSearchCache elasticSearchCache = getElasticSearchCache();
        final ArrayList<SimulatedMetaDataRecord> simulatedMetaDataRecords = elasticSearchCache.getSimulatedMetaDataRecords(simulatedArchivePeriodBox);
        // On a hit the cached list is sorted in place again and cut to nrOfResults. The cache
        // holds a list that was already cut, so a later call asking for more results than the call
        // that filled the entry still gets at most that earlier count.
        if (simulatedMetaDataRecords != null) {
            return getFilteredAndSortedList(nrOfResults, simulatedMetaDataRecords);
        }

        final QueryBuilder timeSeriesFilter = ElasticSearchUtil.createFilterForForecastTimeSeries(timeSeriesRecord);
        final NestedQueryBuilder timeSeriesNestedFilter = QueryBuilders.nestedQuery("timeSeries",
                timeSeriesFilter, ScoreMode.Avg);


        // Both clauses are filters, so a hit must have timeZero inside the range and a nested
        // timeSeries entry that matches the forecast time series filter.
        BoolQueryBuilder builder = new BoolQueryBuilder();
        builder = builder.filter(timeFilter);
        builder = builder.filter(timeSeriesNestedFilter);

        final SimulatedMetaDataParser metaDataParser = new SimulatedMetaDataParser();
        searchInCatalogue(builder, "simulatedmetadata_seamless", "seamless_integration_search", metaDataParser);

        // The result after sorting and cutting to nrOfResults, not the full parser result, is what
        // goes into the cache.
        final ArrayList<SimulatedMetaDataRecord> newSimulatedMetaDataRecords = metaDataParser.getResult();
        final ArrayList<SimulatedMetaDataRecord> result = getFilteredAndSortedList(nrOfResults, newSimulatedMetaDataRecords);
        elasticSearchCache.addSimulatedMetaDataRecordsToCache(simulatedArchivePeriodBox, result);
        return result;
    }

    private static Box<TimeSeriesRecord, Period> createOpenArchiveCacheKey(final Period openArchivePeriod,
                                                                           final TimeSeriesRecord timeSeriesRecord) {
        final TimeSeriesRecord timeSeriesRecordKey = createTimeSeriesRecordCacheKey(timeSeriesRecord);
        return new Box<>(timeSeriesRecordKey, openArchivePeriod);
    }

    private static TimeSeriesRecord createTimeSeriesRecordCacheKey(final TimeSeriesRecord timeSeriesRecord) {
        // Location, parameter, module instance, time step, qualifiers, ensemble and time series
        // type are copied from the record, and the three other constructor arguments are set to
        // "none". The key therefore depends only on the copied values.
        return new TimeSeriesRecord(timeSeriesRecord.getLocationId(), "none", timeSeriesRecord.getParameterId(),
                "none", timeSeriesRecord.getModuleInstanceId(), timeSeriesRecord.getTimeStepId(),
                timeSeriesRecord.getQualifierIds(), timeSeriesRecord.getEnsembleId(), "none",
                timeSeriesRecord.getTimeSeriesType());
    }

    private static ArrayList<SimulatedMetaDataRecord> getFilteredAndSortedList(final int nrOfResults,
                                                                               final ArrayList<SimulatedMetaDataRecord> newSimulatedMetaDataRecords) {
        // Sorts the caller's list in place in descending natural order; reverseOrder relies on the
        // records' own compareTo, so the passed list ends up reordered as well.
        Collections.sort(newSimulatedMetaDataRecords, Collections.reverseOrder());
        final ArrayList<SimulatedMetaDataRecord> result = new ArrayList<>();

        // Copies the first nrOfResults entries. For example, 5 records with nrOfResults 3 keep the
        // top 3, and an nrOfResults of 0 or less returns an empty list.
        for (int i = 0; i < newSimulatedMetaDataRecords.size(); i++) {
            if (i >= nrOfResults) break;
            result.add(newSimulatedMetaDataRecords.get(i));
        }
        return result;
    }

    @Override
    public ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecords(final TimeSeriesRecord
                                                                                           timeSeriesRecord, final long externalForecastTime) {
        // This overload only looks in the cache, keyed by the forecast time and the reduced
        // record, and sends no query.
        return getElasticSearchCache().getExternalMetaDataRecords(externalForecastTime, createTimeSeriesRecordCacheKey(timeSeriesRecord));
    }

    @Override
    public ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecords(final Period externalForecastPeriodType,
                                                                                        final TimeSeriesRecord timeSeriesRecord,
                                                                                        final int nrOfResults) {
        // As in the simulated lookup, NEVER is widened to ANY_TIME for the query only, while the
        // cache key keeps the period as passed.
        final Period periodToUse = externalForecastPeriodType == Period.NEVER ? Period.ANY_TIME : externalForecastPeriodType;
        final RangeQueryBuilder externalForecastTimeFilter = createRangeFilter("externalForecastTime", periodToUse.getStartTime(),
                periodToUse.getEndTime());
        final Box<TimeSeriesRecord, Period> externalForecastPeriodBox = createOpenArchiveCacheKey(externalForecastPeriodType, timeSeriesRecord);
        final ArrayList<ExternalForecastMetaDataRecord> externalForecastMetaDataRecords = getElasticSearchCache().getExternalForecastMetaDataRecords(externalForecastPeriodBox);
        // A cache hit is cut to nrOfResults again before it is returned.
        if (externalForecastMetaDataRecords != null) return new ArrayList<>(externalForecastMetaDataRecords.subList(0, Math.max(0, Math.min(nrOfResults, externalForecastMetaDataRecords.size()))));

        QueryBuilder timeSeriesFilter = ElasticSearchUtil.createFilterForForecastTimeSeries(timeSeriesRecord);
        final NestedQueryBuilder timeSeriesNestedFilter = QueryBuilders.nestedQuery("timeSeries",
                timeSeriesFilter, ScoreMode.Avg);

        // A hit must satisfy both filters: a nested timeSeries entry matching the forecast filter,
        // and an externalForecastTime inside the inclusive range.
        final BoolQueryBuilder externalForecastFilter = new BoolQueryBuilder().filter(timeSeriesNestedFilter).filter(externalForecastTimeFilter);
        final ExternalForecastParser metaDataParser = new ExternalForecastParser();
        searchInCatalogue(externalForecastFilter, "externalforecastmetadata_seamless", "seamless_integration_search", metaDataParser);

        final ArrayList<ExternalForecastMetaDataRecord> newExternalForecastMetaDataRecords = metaDataParser.getResult();
        // Keeps the first nrOfResults records in the order the parser returns them. Unlike the
        // simulated lookup, no sort is applied here.
        final ArrayList<ExternalForecastMetaDataRecord> result = new ArrayList<>();

        int i = 0;
        while (i < newExternalForecastMetaDataRecords.size() && i < nrOfResults) {
            result.add(newExternalForecastMetaDataRecords.get(i));
            i++;
        }

        // The trimmed list is what gets cached, so the re-cut on a cache hit above can only
        // shorten it further.
        getElasticSearchCache().addExternalMetaDataRecordsToCache(externalForecastPeriodBox, result);
        return result;
    }

    @Override
    public Set<ExternalStorageForecastMetaDataRecord> getExternalNetcdfStorageForecastRecords(final String externalStorageId, final Set<String> attributes,
                                                                                              final ExternalTimeSeriesRecord externalTimeSeriesRecord,
                                                                                              final long externalForecastTime) {
        // An empty set from the cache counts as a miss, so a lookup that found nothing is sent to
        // the catalogue again on every call.
        final Set<ExternalStorageForecastMetaDataRecord> fromCache = getElasticSearchCache().getNetcdfStorageRecordsFromCache(externalStorageId, externalTimeSeriesRecord, externalForecastTime);
        if (!fromCache.isEmpty()) return fromCache;

        // The period starts and ends at externalForecastTime, so the inclusive range matches
        // forecastTime exactly. With nrOfResults 1, the returned set holds at most one record.
        final ArrayList<ExternalStorageForecastMetaDataRecord> externalForecastMetaDataRecords = getExternalNetcdfStorageForecastRecords(new Period(externalForecastTime, externalForecastTime),
                externalStorageId, attributes, externalTimeSeriesRecord, 1);
        return new HashSet<>(externalForecastMetaDataRecords);
    }

    @Override
    public ArrayList<ExternalStorageForecastMetaDataRecord> getExternalNetcdfStorageForecastRecords(final Period simulatedPeriodType, final String externalStorageId,
                                                                                                    final Set<String> attributes, final ExternalTimeSeriesRecord externalTimeSeriesRecord,
                                                                                                    final int nrOfResults) {
        // Delegates with unchanged arguments; nrOfResults limits the size of the returned list.
        return getExternalStorageForecastMetaDataRecords(simulatedPeriodType, externalStorageId, attributes, externalTimeSeriesRecord, nrOfResults);
    }

    private ArrayList<ExternalStorageForecastMetaDataRecord> getExternalStorageForecastMetaDataRecords(Period simulatedPeriodType, String externalStorageId, Set<String> attributes, ExternalTimeSeriesRecord externalTimeSeriesRecord, int nrOfResults) {
        // Inclusive range on forecastTime, built from the given period's start and end.
        final RangeQueryBuilder timeFilter = createRangeFilter("forecastTime", simulatedPeriodType.getStartTime(),
                simulatedPeriodType.getEndTime());

        final QueryBuilder timeSeriesFilter = ElasticSearchUtil.createFilterForExternalCFCompliantNetCdfTimeSeries(externalTimeSeriesRecord);
        final NestedQueryBuilder timeSeriesNestedFilter = QueryBuilders.nestedQuery("timeSeries",
                timeSeriesFilter, ScoreMode.Avg);

        BoolQueryBuilder builder = new BoolQueryBuilder();
        builder = builder.filter(timeSeriesNestedFilter);
        builder = builder.filter(timeFilter);
        ElasticSearchUtil.addTermFilterToBoolQuery(externalStorageId, builder, "externalStorageId");
        // Each attribute becomes its own filter clause on "attributes", so a hit must carry every
        // requested attribute. An empty set adds no attribute condition.
        if (!attributes.isEmpty()) {
            final BoolQueryBuilder attributeBuilder = new BoolQueryBuilder();
            attributes.forEach(attribute -> {
                final TermQueryBuilder attributeFilter = QueryBuilders.termQuery("attributes", attribute);
                attributeBuilder.filter(attributeFilter);
            });
            builder.filter(attributeBuilder);
        }

        // Runs through the generic DefaultResponseParser path with the default page size, reading
        // the "netcdfstorage" index.
        ArrayList<ExternalStorageForecastMetaDataRecord> externalStorageForecastMetaDataRecords = (ArrayList) searchInCatalogue(builder, ExternalStorageForecastMetaDataRecord.class, "netcdfstorage",
                "search");
        // Descending natural order, so the records kept after the cut are the greatest ones by
        // their compareTo.
        externalStorageForecastMetaDataRecords.sort(Collections.reverseOrder());

        final ArrayList<ExternalStorageForecastMetaDataRecord> result = new ArrayList<>();

        for (int j = 0; j < externalStorageForecastMetaDataRecords.size() && j < nrOfResults; j++) {
            result.add(externalStorageForecastMetaDataRecords.get(j));
        }

        // The cache is written only when something was found, and it receives the full sorted
        // search result rather than just the first nrOfResults.
        if (!result.isEmpty()) {
            getElasticSearchCache().addNetcdfStorageRecordsToCache(externalStorageForecastMetaDataRecords, externalStorageId, externalTimeSeriesRecord);
        }
        return result;
    }

    @Override
    public ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecord(final String areaId,
                                                                                       final long startTime,
                                                                                       final long endTime,
                                                                                       final Set<String> sourceIds) {
        // The helper fills the fresh bool with the area and source id conditions together with the
        // externalForecastTime range.
        final BoolQueryBuilder timeFilter = ElasticSearchUtil.createAreaSourceIdFilter(areaId, sourceIds, new BoolQueryBuilder(),
                createRangeFilter("externalForecastTime", startTime, endTime));
        final ExternalForecastParser metaDataParser = new ExternalForecastParser();
        // Queries "externalforecastmetadata", not the seamless index used by the cached lookups,
        // and does not touch the cache.
        searchInCatalogue(timeFilter, "externalforecastmetadata", "search", metaDataParser);
        return metaDataParser.getResult();
    }

    @Override
    public ArrayList<LogFileMetaDataRecord> getLogMessagesMetaDataRecords(final String areaId,
                                                                           final long startTime,
                                                                           final long endTime) {
        BoolQueryBuilder timeFilter = new BoolQueryBuilder();
        // The start and end are wrapped in a new Period for the shared period filter, and the
        // areaId term is added to the same bool.
        timeFilter = timeFilter.filter(ElasticSearchUtil.createPeriodFilter(new Period(startTime, endTime)));
        ElasticSearchUtil.addTermFilterToBoolQuery(areaId, timeFilter, "areaId");
        return (ArrayList) searchInCatalogue(timeFilter, LogFileMetaDataRecord.class, "logfilemetadata",
                "search");
    }

    @Override
    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecord(String areaId, long startTime, long endTime, Set<String> sourceIds) {
        final BoolQueryBuilder root = new BoolQueryBuilder();
        // The helper fills root with the area, source id and timeZero range conditions.
        BoolQueryBuilder query = ElasticSearchUtil.createAreaSourceIdFilter(areaId, sourceIds, root, createRangeFilter("timeZero", startTime, endTime));
        final SimulatedMetaDataParser metaDataParser = new SimulatedMetaDataParser();

        // Uses pages of 1000 hits instead of the default 10000, and fetches only the parser's
        // required fields from each document source.
        final ElasticRequestParameters.ElasticRequestParametersBuilder builder = new ElasticRequestParameters.ElasticRequestParametersBuilder("simulatedmetadata", "search", 1000);
        builder.setRequiredField(metaDataParser.getRequiredFields());
        searchInCatalogue(query, metaDataParser, builder.build());
        return metaDataParser.getResult();
    }

    @Override
    public ArrayList<SnapShotMetaDataRecord> getSnapShotMetaDataRecords(final Period period, final String areaId) {
        final BoolQueryBuilder timeFilter = ElasticSearchUtil.createPeriodAndAreaFilter(period, areaId);
        return (ArrayList) searchInCatalogue(timeFilter, SnapShotMetaDataRecord.class, "snapshot",
                "search");
    }

    @Override
    public ArrayList<ConfigMetaDataRecord> getRatingCurvesMetaDataRecords(final Period period, final String areaId) {
        BoolQueryBuilder timeFilter = new BoolQueryBuilder();
        // Selected by dataSetCreationTime and areaId, the same rule used for config metadata, but
        // read from "ratingcurvesmetadata" and parsed as RatingCurvesMetaDataRecord.
        timeFilter = timeFilter.filter(createRangeFilter("dataSetCreationTime", period.getStartTime(), period.getEndTime()));
        timeFilter = ElasticSearchUtil.addTermFilterToBoolQuery(areaId, timeFilter, "areaId");
        return (ArrayList) searchInCatalogue(timeFilter, RatingCurvesMetaDataRecord.class, "ratingcurvesmetadata",
                "search");
    }

    private static RangeQueryBuilder createRangeFilter(String fieldName, long startTime, long endTime) {
        // Elasticsearch range queries include both bounds by default, so a record stamped exactly
        // at startTime or endTime matches.
        return QueryBuilders.rangeQuery(fieldName).from(startTime).to(endTime);
    }

    @Override
    public ArrayList<ConfigMetaDataRecord> getConfigMetaDataRecords(final Period period, final String areaId) {
        BoolQueryBuilder timeFilter = new BoolQueryBuilder();
        timeFilter = timeFilter
                .filter(createRangeFilter("dataSetCreationTime", period.getStartTime(), period.getEndTime()));
        timeFilter = ElasticSearchUtil.addTermFilterToBoolQuery(areaId, timeFilter, "areaId");

        return (ArrayList) searchInCatalogue(timeFilter, ConfigMetaDataRecord.class, "configmetadata",
                "search");
    }

    @Override
    public ArrayList<ProductsMetaDataRecord> getProductsMetaDataRecords(final Period period, final String areaId,
                                                                         final Set<String> sourceIds) {

        BoolQueryBuilder timeFilter = createProductsFilter(period, areaId, sourceIds);
        return (ArrayList) searchInCatalogue(timeFilter, ProductsMetaDataRecord.class, "productsmetadata",
                "search");
    }

    @Override
    public ArrayList<ProductsMetaDataRecord> getProductsMetaDataRecords(final Period period,
                                                                        final String areaId,
                                                                        final Set<String> sourceIds,
                                                                        final int nrOfRecords) {
        final BoolQueryBuilder timeFilter = createProductsFilter(period, areaId, sourceIds);
        // The page size is capped at 1000, while setMaxResultSize still allows nrOfRecords in
        // total. For 2500 records, two pages of 1000 are passed on; the third page raises the
        // count to 3000, and only its first 500 hits are kept.
        final int querySize = Math.min(nrOfRecords, 1000);
        final ElasticRequestParameters.ElasticRequestParametersBuilder builder = new ElasticRequestParameters.ElasticRequestParametersBuilder("productsmetadata", "search", querySize);
        // performSearch always sorts descending, so the records kept are the ones with the latest
        // dataSetCreationTime.
        builder.setSortField("dataSetCreationTime");
        builder.setMaxResultSize(nrOfRecords);
        final DefaultResponseParser metaDataParser = new DefaultResponseParser(ProductsMetaDataRecord.class);
        searchInCatalogue(timeFilter, metaDataParser, builder.build());
        return (ArrayList<ProductsMetaDataRecord>) metaDataParser.getResult();
    }

    private static BoolQueryBuilder createProductsFilter(final Period period, final String areaId,
                                                         final Set<String> sourceIds) {
        BoolQueryBuilder timeFilter = new BoolQueryBuilder();
        timeFilter = timeFilter
                .filter(createRangeFilter("dataSetCreationTime", period.getStartTime(), period.getEndTime()));
        // A null areaId, and a null or empty sourceIds, leave those conditions out, so the
        // creation-time range is the only condition that is always applied.
        if (areaId != null) ElasticSearchUtil.addTermFilterToBoolQuery(areaId, timeFilter, "areaId");
        if (sourceIds != null && !sourceIds.isEmpty()) {
            timeFilter = timeFilter.filter(ElasticSearchUtil.createSourceIdFilter(sourceIds));
        }
        return timeFilter;
    }

    @Override
    public ArrayList<MessagesMetaDataRecord> getMessagesMetaDataRecords(final Period period, final String areaId) {
        return (ArrayList) searchInCatalogue(ElasticSearchUtil.createPeriodAndAreaFilter(period, areaId), MessagesMetaDataRecord.class, "messagesmetadata", "search");
    }

    @Override
    public ArrayList<ObservedMetaDataRecord> getObservedMetaDataRecords(final Period period, final String areaId,
                                                                         final Set<String> sourceIds,
                                                                         final String thresholdCrossings) {
        BoolQueryBuilder timeFilter = new BoolQueryBuilder();
        timeFilter = timeFilter.filter(ElasticSearchUtil.createPeriodFilter(period));
        ElasticSearchUtil.addTermFilterToBoolQuery(areaId, timeFilter, "areaId");
        // The period, areaId, source id and thresholdCrossings conditions all go into the same
        // bool as filters, so every condition the helpers add must hold for a hit.
        final BoolQueryBuilder sourceIdsFilter = ElasticSearchUtil.createSourceIdFilter(sourceIds);
        timeFilter = timeFilter.filter(sourceIdsFilter);
        ElasticSearchUtil.addTermFilterToBoolQuery(thresholdCrossings, timeFilter, "thresholdCrossings");

        final ObservedMetaDataParser observedMetaDataReceiver = new ObservedMetaDataParser();
        searchInCatalogue(timeFilter, "observedmetadata", "search", observedMetaDataReceiver);
        return (ArrayList) observedMetaDataReceiver.getResult();
    }

    @Override
    public ParameterLocationResponse parseLocationsAndParameters(final Period period, final String areaId,
                                                                  final String sourceId) {

        final ParameterLocationResponse result = new ParameterLocationResponse();
        final BoolQueryBuilder timeFilter = new BoolQueryBuilder();
        final long startTime = period.getStartTime();
        final long endTime = period.getEndTime();
        // The period is copied into a new Period before the shared period and area filter is
        // built, and the sourceId term is added to the bool that the filter call returns.
        final BoolQueryBuilder response = timeFilter.filter(ElasticSearchUtil.createPeriodAndAreaFilter(new Period(startTime, endTime), areaId));
        ElasticSearchUtil.addTermFilterToBoolQuery(sourceId, response, "sourceId");
        // The one parsed response is added to a fresh ParameterLocationResponse.
        result.add(getLocationsAndParameters(response, "observedmetadata", "search"));
        return result;
    }

    @Override
    public ArrayList<ObservedMetaDataRecord> getObservedMetaDataRecords(Period period, ArrayList<TimeSeriesRecord> allTimeSeriesRecords) {
        final BoolQueryBuilder timeFilter = ElasticSearchUtil.createPeriodFilter(period);
        // The time series records are joined by OR as nested queries, and that group is then
        // combined with the period filter, so a hit must lie in the period and match at least one
        // record.
        final BoolQueryBuilder parameterLocationFilter = createTimeSeriesFilterForObservedTimeSeries(allTimeSeriesRecords);

        BoolQueryBuilder builder = new BoolQueryBuilder();
        builder.filter(timeFilter).filter(parameterLocationFilter);

        // The guard avoids building the message string when debug logging is off.
        if (log.isDebugEnabled())
            log.debug("Start searching for observed data in period:" + period + " and " + allTimeSeriesRecords.size() + " time series");
        final ObservedMetaDataParser metaDataParser = new ObservedMetaDataParser();
        searchInCatalogue(builder, "observedmetadata", "search", metaDataParser);
        return (ArrayList) metaDataParser.getResult();
    }

    @Override
    public List<TimeSeriesSetRecord> getObservedMetaDataRecords(final String filterId, final Period period,
                                                                 final String[] locationIds, final String[] parameterIds,
                                                                 final String[] moduleInstanceIds, final String[] qualifierIds) {

        // The filter record is fetched first, through its own query or as null when filterId is
        // null. createSearchFilter reads it only when filterId is not null.
        final FilterRecord filter = getFilter(filterId);
        final BoolQueryBuilder searchFilter = createSearchFilter(filterId, period, locationIds, parameterIds, moduleInstanceIds, qualifierIds, filter);
        return searchInCatalogue(searchFilter, TimeSeriesSetRecord.class, "timeseriesset", "search");
    }

    private static BoolQueryBuilder createSearchFilter(final String filterId, final Period period,
                                                       final String[] locationIds, final String[] parameterIds,
                                                       final String[] moduleInstanceIds, final String[] qualifierIds,
                                                       final FilterRecord filter) {
        BoolQueryBuilder searchFilter = new BoolQueryBuilder();
        final BoolQueryBuilder periodFilter = ElasticSearchUtil.createPeriodFilter(period);
        final BoolQueryBuilder timeSeriesFilter = ElasticSearchUtil.createTimeSeriesFilter(locationIds, parameterIds, moduleInstanceIds, qualifierIds);
        searchFilter = searchFilter.filter(periodFilter).filter(timeSeriesFilter);
        // A named filter adds its areaId, sourceId and archive time series type as further term
        // filters, each one only when it is set on the filter record.
        if (filterId != null) {
            final String filterAreaId = filter.getAreaId();
            if (filterAreaId != null)
                ElasticSearchUtil.addTermFilterToBoolQuery(filterAreaId, searchFilter, "areaId");
            final String sourceId = filter.getSourceId();
            if (sourceId != null)
                ElasticSearchUtil.addTermFilterToBoolQuery(sourceId, searchFilter, "sourceId");
            final String archiveTimeSeriesTypeFilterString = filter.getArchiveTimeSeriesType();
            if (archiveTimeSeriesTypeFilterString != null) {
                // The type name stored in the filter is resolved with
                // ArchiveTimeSeriesType.valueOf, and the term filter on timeSeriesType uses
                // String.valueOf of its getType() value.
                final ArchiveTimeSeriesType archiveTimeSeriesType = ArchiveTimeSeriesType.valueOf(archiveTimeSeriesTypeFilterString);
                ElasticSearchUtil.addTermFilterToBoolQuery(String.valueOf(archiveTimeSeriesType.getType
                        ()), searchFilter, TIME_SERIES_TYPE);
            }
        }
        return searchFilter;
    }

    private void performSearch(final BoolQueryBuilder queryBuilder, final Consumer<SearchHit[]> receiver,
                               final ElasticRequestParameters elasticRequestParameters) {

        final SearchRequest scrollSearchRequest = new SearchRequest();
        try {
            final long start = System.currentTimeMillis();
            // A one-minute keep-alive is sent with the first search and with every scroll request.
            final Scroll scroll = new Scroll(TimeValue.timeValueMinutes(1L));
            scrollSearchRequest.indices(elasticRequestParameters.getIndex());
            scrollSearchRequest.types(elasticRequestParameters.getType());
            scrollSearchRequest.scroll(scroll);
            final SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
            searchSourceBuilder.query(queryBuilder);
            // With required fields set, each hit's source holds only those fields; otherwise whole
            // documents are returned.
            if (elasticRequestParameters.getRequiredFields() != null) {
                searchSourceBuilder.fetchSource(elasticRequestParameters.getRequiredFields(), EXCLUDES);
            }
            if (elasticRequestParameters.getSortField() != null) {
                searchSourceBuilder.sort(elasticRequestParameters.getSortField(), SortOrder.DESC);
            }
            // querySize is the page size of each round trip, not a cap on total hits; the total is
            // limited in the loop below.
            searchSourceBuilder.size(elasticRequestParameters.getQuerySize());
            scrollSearchRequest.source(searchSourceBuilder);
            SearchResponse scrollSearchResponse;
            scrollSearchResponse = getClient().search(scrollSearchRequest, RequestOptions.DEFAULT);

            String scrollId = scrollSearchResponse.getScrollId();
            SearchHit[] searchHits = scrollSearchResponse.getHits().getHits();
            int hits = 0;
            // Each round trip renews the one-minute scroll keep-alive, so the context only expires
            // if a single page takes longer than that to fetch and parse. The hit count is checked
            // before the page is handed over, so a page that would push the total past
            // getMaxResultSize() is cut to the remaining count and ends the loop. For example, with
            // querySize 50 and max 50, the first page of 50 is accepted (50 is not above 50), and
            // the next non-empty page ends the loop without adding hits.
            while (searchHits != null && searchHits.length > 0) {
                hits += searchHits.length;
                // stop scrolling once the maximum number of results would be exceeded
                if (hits > elasticRequestParameters.getMaxResultSize()) {
                    // keep is the part of this page that still fits under the maximum. For
                    // example, with a maximum of 120 and pages of 50, the third page brings hits
                    // to 150, so keep is 50 - 30 = 20.
                    final int keep = searchHits.length - (hits - elasticRequestParameters.getMaxResultSize());
                    if (keep > 0) receiver.accept(Arrays.copyOf(searchHits, keep));
                    break;
                }
                receiver.accept(searchHits);
                // The next page is requested with the latest scroll id, because each response can
                // carry a new id.
                final SearchScrollRequest scrollRequest = new SearchScrollRequest(scrollId);
                scrollRequest.scroll(scroll);
                scrollSearchResponse = getClient().scroll(scrollRequest, RequestOptions.DEFAULT);
                scrollId = scrollSearchResponse.getScrollId();
                searchHits = scrollSearchResponse.getHits().getHits();
            }
            // The scroll is cleared after a normal end and after the early break alike, using the
            // last id received, so the server releases the context without waiting for the
            // keep-alive to run out.
            final ClearScrollRequest clearScrollRequest = new ClearScrollRequest();
            clearScrollRequest.addScrollId(scrollId);
            final ClearScrollResponse clearScrollResponse = getClient().clearScroll(clearScrollRequest, RequestOptions.DEFAULT);
            final long end = System.currentTimeMillis();
            final boolean succeeded = clearScrollResponse.isSucceeded();
            // The measured time covers the whole search, including page parsing in the receiver
            // and the clear-scroll call.
            final float time = (end - start) / 1000f;

            // The cast truncates, so 60.9 seconds is not reported as slow while 61.2 seconds is.
            if ((long) time > 60) log.info("Slow query detected!. The used query was:" + queryBuilder);
            if (log.isDebugEnabled())
                log.debug("Query finished in  " + time + " seconds. Request was successful:" + succeeded);
        } catch (Exception e) {
            // Every exception raised in the block, including one thrown by the receiver while
            // parsing a page, is rethrown as CatalogueException with the original message appended
            // and the cause kept.
            throw new CatalogueException("Please check if you have configured the correct URL in the " +
                    "SystemConfigFiles/Archives.xml and that the catalogue is available!" + e.getMessage(), e);
        }
    }

    private List searchInCatalogue(final BoolQueryBuilder timeFilter,
                                   final Class _class, final String index, final String type) {

        // Generic path: a DefaultResponseParser for the given class runs with the default page
        // size, and its result is returned as a raw List.
        final DefaultResponseParser parser = new DefaultResponseParser(_class);
        searchInCatalogue(timeFilter, index, type, parser);
        return parser.getResult();
    }

    @Override
    public LocationRecord getLocation(final String objectID) {
        // Exact term match on locationId. More than one hit throws; no hit returns null.
        final TermQueryBuilder root = QueryBuilders.termQuery("locationId", objectID);
        final BoolQueryBuilder timeFilter = new BoolQueryBuilder();
        timeFilter.filter(root);
        final ArrayList<LocationRecord> result = (ArrayList) searchInCatalogue(timeFilter, LocationRecord.class,
                "location", "search");
        if (result.size() > 1) throw new RuntimeException("Too many locations found");
        return result.size() == 1 ? result.get(0) : null;
    }

    @Override
    public ArrayList<LocationRecord> getLocations(final long lastUpdateTime) {
        final BoolQueryBuilder timeFilter = createFilterFromCreationTime(lastUpdateTime);
        return (ArrayList) searchInCatalogue(timeFilter, LocationRecord.class, "location",
                "search");
    }

    @Override
    public ArrayList<ModuleInstanceRecord> getModuleInstances(final long creationTime) {
        final BoolQueryBuilder timeFilter = createFilterFromCreationTime(creationTime);
        return (ArrayList) searchInCatalogue(timeFilter, ModuleInstanceRecord.class, "moduleinstance",
                "search");
    }

    private static BoolQueryBuilder createFilterFromCreationTime(final long creationTime) {
        // Lower bound only, inclusive by default, so this selects records whose creationTime is at
        // or after the given time.
        final RangeQueryBuilder root = QueryBuilders.rangeQuery("creationTime").from(creationTime);
        final BoolQueryBuilder timeFilter = new BoolQueryBuilder();
        timeFilter.filter(root);
        return timeFilter;
    }

    @Override
    public FilterRecord getFilter(final String filterId) {
        // A null id returns null without querying. Otherwise, as in getLocation, more than one
        // match throws and none returns null.
        if (filterId == null) return null;
        final TermQueryBuilder root = QueryBuilders.termQuery("filterId", filterId);
        final FilterRecordParser parser = new FilterRecordParser();
        final BoolQueryBuilder timeFilter = new BoolQueryBuilder();
        timeFilter.filter(root);

        searchInCatalogue(timeFilter, "filter", "search", parser);
        final ArrayList<FilterRecord> result = (ArrayList) parser.getResult();
        if (result.size() > 1) throw new RuntimeException("Too many filters found");
        return result.size() == 1 ? result.get(0) : null;
    }

    @Override
    public ArrayList<QualifierRecord> getQualifiers(final long creationTime) {
        final BoolQueryBuilder timeFilter = createFilterFromCreationTime(creationTime);
        return (ArrayList) searchInCatalogue(timeFilter, QualifierRecord.class, "qualifier",
                "search");
    }

    @Override
    public ArrayList<ParameterRecord> getParameters(final long creationTime) {
        final BoolQueryBuilder timeFilter = createFilterFromCreationTime(creationTime);
        return (ArrayList) searchInCatalogue(timeFilter, ParameterRecord.class, "parameter",
                "search");
    }

    private ParameterLocationResponse getLocationsAndParameters(final BoolQueryBuilder timeFilter,
                                                                final String index, String type) {
        final ParameterLocationsParser parser = new ParameterLocationsParser();
        // Uses pages of 100 hits.
        final ElasticRequestParameters params = new ElasticRequestParameters.ElasticRequestParametersBuilder("observedmetadata", "search", 100).build();
        searchInCatalogue(timeFilter, parser, params);
        return parser.getResult();
    }

    private void searchInCatalogue(final BoolQueryBuilder timeFilter, final String index, String type,
                                   final ElasticSearchResponseParser parser) {
        // Default page size of 10000 hits. Only the parser's required fields are fetched; when the
        // parser returns null, whole documents come back.
        final ElasticRequestParameters.ElasticRequestParametersBuilder builder = new ElasticRequestParameters.ElasticRequestParametersBuilder(index, type, 10000);
        builder.setRequiredField(parser.getRequiredFields());
        searchInCatalogue(timeFilter, parser, builder.build());
    }

    private void searchInCatalogue(final BoolQueryBuilder timeFilter, final ElasticSearchResponseParser parser,
                                   final ElasticRequestParameters parameters) {
        // The parser's parse method receives each page of hits in turn, once per page.
        performSearch(timeFilter, parser::parse, parameters);
    }

    /**
     * Probes plain http on port 9200 of the configured host with a 1 s connect and read timeout.
     * Any failure, including a non-200 answer, reports false.
     */
    public boolean isCatalogueRunning() {
        HttpURLConnection connection = null;
        try {
            // Uses http on port 9200 whatever port the configured URL names; only its host is
            // reused.
            connection = (HttpURLConnection) new URL("http", url.getHost(), 9200, "").openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (final Exception e) {
            log.debug("Failed to connect to the catalogue using http with host " + url.getHost() + " and port 9200", e);
            return false;
        } finally {
            // Runs on success and on failure, so the connection is released in both cases.
            if (connection != null) connection.disconnect();
        }
    }
}
