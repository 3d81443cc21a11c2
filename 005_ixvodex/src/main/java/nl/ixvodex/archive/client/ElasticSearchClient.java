/*
 * Answers catalogue queries against an Elasticsearch server for forecast, observed, simulated,
 * external-storage, log, snapshot, product, config and region-configuration metadata. Each public
 * method builds a BoolQueryBuilder of filter clauses and picks an index, a type and a batch size.
 * It then calls a searchInCatalogue overload that hands the query and a response parser to
 * CatalogueQueryExecutor with the lazily built shared RestHighLevelClient, and reads the parsed
 * records back from the parser. Several lookups first consult a per-thread ElasticSearchCache,
 * keyed by a reduced copy of the time series and the period. A few methods run a second query
 * built from ids found by the first. dispose should be the last call on an instance.
 */
package nl.ixvodex.archive.client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import nl.ixvodex.archive.util.metadata.ElasticSearchRecord;
import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.config.ConfigMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageAttribute;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageAttributeRecord;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageForecastAggregatedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageObservedMetaDataRecord;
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
import org.apache.http.client.config.RequestConfig;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.search.join.ScoreMode;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.NestedQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.index.query.TermQueryBuilder;

/**
 * Holds one lazily created REST client shared by all threads. Caches and run-time statistics are
 * kept per thread, so clearCache, logStatistics and dispose affect only the calling thread's cache
 * and statistics.
 */
public class ElasticSearchClient<T extends MetaDataRecord> implements CatalogueClient {
    private static final Logger log = LogManager.getLogger();
    /**
     * Name of the document field matched against the numeric archive time-series type in
     * createSearchFilter.
     */
    public static final String TIME_SERIES_TYPE = "timeSeriesType";
    /**
     * Base address of the catalogue; it supplies host, port, protocol and path prefix for the REST
     * client and is also the address probed by isCatalogueRunning.
     */
    private final URL url;
    /**
     * Volatile so the double-checked creation in getClient publishes a fully built client to other
     * threads; null until the first query.
     */
    private volatile RestHighLevelClient restHighLevelClient = null;
    /**
     * Each thread gets its own cache, created on demand by getElasticSearchCache. The field is not
     * final because dispose replaces the holder with null.
     */
    private ThreadLocal<ElasticSearchCache> elasticSearchCaches = new ThreadLocal<>();
    /**
     * Per-thread statistics that logStatistics prints and then discards; a thread with no
     * statistics set makes logStatistics a no-op.
     */
    private final ThreadLocal<RunTimeStatistics> runTimeStatistics = new ThreadLocal<>();

    /**
     * Closes the shared client if one was created; an IOException from close is rethrown
     * unchecked. The cache holder is then set to null, so getElasticSearchCache, and through it
     * clearCache and every cached lookup, cannot be used on this instance afterwards. Only the
     * calling thread's statistics are removed.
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
        this.elasticSearchCaches = null;
        runTimeStatistics.remove();
    }

    /**
     * Disposes the calling thread's cache and unbinds it, so the next cached lookup on this thread
     * starts with a fresh ElasticSearchCache. If the thread had no cache yet,
     * getElasticSearchCache creates one first only for it to be disposed at once.
     */
    @Override
    public void clearCache() {
        getElasticSearchCache().dispose();
        elasticSearchCaches.remove();
    }

    /**
     * Logs and disposes the calling thread's statistics, then unbinds them so a later call on the
     * same thread returns early until new statistics are set.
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
     * Parses the address eagerly so a malformed address fails here, not on the first query; no
     * connection is opened until getClient or isCatalogueRunning runs.
     */
    public ElasticSearchClient(String urlAsString) throws MalformedURLException {
        this.url = new URL(urlAsString);
    }

    /**
     * Returns the shared client, building it on first use. The unsynchronized read is the fast
     * path; the second check inside the lock stops two threads that both saw null from each
     * building a client.
     */
    private RestHighLevelClient getClient() {
        if (restHighLevelClient != null) {
            return restHighLevelClient;
        }
        synchronized (this) {
            if (restHighLevelClient != null) {
                return restHighLevelClient;
            }
            // URL.getPort gives -1 when the address has no explicit port, and that value is passed
            // to HttpHost as it stands.
            HttpHost host = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());
            RestClientBuilder builder = RestClient.builder(host);
            // A path in the address, as with a catalogue served below a sub-path, becomes a prefix
            // on every request.
            if (url.getPath() != null && !url.getPath().isEmpty()) {
                builder.setPathPrefix(url.getPath());
            }
            // Connecting may take at most 5 s and waiting for response data at most 60 s before
            // the request fails.
            builder.setRequestConfigCallback((RequestConfig.Builder requestConfigBuilder) -> requestConfigBuilder
                .setConnectTimeout(5000)
                .setSocketTimeout(60000));
            restHighLevelClient = new RestHighLevelClient(builder);
            return restHighLevelClient;
        }
    }

    /**
     * Splits the per-series nested filters into batches so each query holds a bounded number of
     * should clauses. Tracing the counter: the first batch closes at i = 201 after 202 clauses,
     * because the check runs before add is incremented; each later batch closes after 201 clauses.
     * For 500 series that gives batches of 202, 201 and 97.
     */
    private static Set<BoolQueryBuilder> createTimeSeriesFilterForObservedTimeSeries(ArrayList<TimeSeriesRecord> timeSeries) {
        Set<BoolQueryBuilder> timeSeriesFilters = new HashSet<>();
        int add = 0;
        BoolQueryBuilder tsFilter = new BoolQueryBuilder();
        for (int i = 0; i < timeSeries.size(); i++) {
            // Each series becomes a nested query on the timeSeries objects, so all conditions of
            // one series must hold within a single nested object rather than across different
            // ones.
            tsFilter.should(QueryBuilders
                    .nestedQuery("timeSeries", ElasticSearchUtil.createTimeSeriesFilter(timeSeries.get(i)), ScoreMode.Avg));
            if (add > 200) {
                add = 0;
                timeSeriesFilters.add(tsFilter);
                tsFilter = new BoolQueryBuilder();
            }
            add++;
        }
        // The last batch, holding whatever is left over, is added when it has clauses. Because
        // this is a HashSet, batch order is not kept.
        if (!tsFilter.should().isEmpty()) {
            timeSeriesFilters.add(tsFilter);
        }
        return timeSeriesFilters;
    }

    /**
     * Builds a filter that matches a time series object only when both its location and its
     * parameter equal the given ids.
     */
    private static BoolQueryBuilder createParameterLocationTimeSeriesFilter(String locationId, String parameterId) {
        TermQueryBuilder locationFilter = QueryBuilders.termQuery("timeSeries.locationId", locationId);
        TermQueryBuilder parameteFilter = QueryBuilders.termQuery("timeSeries.parameterId", parameterId);
        BoolQueryBuilder tsFilter = new BoolQueryBuilder();
        tsFilter.filter(locationFilter);
        tsFilter.filter(parameteFilter);
        return tsFilter;
    }

    /**
     * Looks up simulated metadata by task run id, first in the calling thread's cache. On a miss
     * the catalogue is queried and the result is returned without being put into the cache.
     */
    @Override
    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(String requestRunId) {
        ArrayList<SimulatedMetaDataRecord> simulatedMetaDataRecords = getElasticSearchCache().getSimulatedMetaDataRecords(requestRunId);
        if (simulatedMetaDataRecords != null) {
            return simulatedMetaDataRecords;
        }
        TermQueryBuilder request = QueryBuilders.termQuery("taskRunId", requestRunId);
        BoolQueryBuilder overallFilter = new BoolQueryBuilder().filter(request);
        SimulatedMetaDataParser responseParser = new SimulatedMetaDataParser();
        searchInCatalogue(
                overallFilter,
                "simulatedmetadata_seamless",
                "seamless_integration_search",
                responseParser);
        return responseParser.getResult();
    }

    /**
     * Lazily binds a cache to the calling thread. The get-then-set needs no locking because the
     * ThreadLocal value is only seen by the thread that set it.
     */
    private ElasticSearchCache getElasticSearchCache() {
        ElasticSearchCache elasticSearchCache = elasticSearchCaches.get();
        if (elasticSearchCache == null) {
            elasticSearchCache = new ElasticSearchCache();
            elasticSearchCaches.set(elasticSearchCache);
        }
        return elasticSearchCache;
    }

    /**
     * Returns at most requestedMaxResults simulated records for the series and period,
     * newest-first by the records' natural order reversed. A hit in the per-thread cache skips the
     * query and is only sorted and truncated.
     */
    @Override
    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(Period period, TimeSeriesRecord timeSeries,
            int requestedMaxResults) {
        Period searchPeriod = period;
        // Period.NEVER is widened to Period.ANY_TIME for the range query only; the cache key below
        // is built from the original period, so a NEVER request and an ANY_TIME request are cached
        // under different keys.
        if (period == Period.NEVER) {
            searchPeriod = Period.ANY_TIME;
        }
        RangeQueryBuilder rangeFilter = createRangeFilter("timeZero", searchPeriod.getStartTime(), searchPeriod.getEndTime());
        Box<TimeSeriesRecord, Period> key = createOpenArchiveCacheKey(period, timeSeries);
        ElasticSearchCache elasticSearchCache = getElasticSearchCache();
        ArrayList<SimulatedMetaDataRecord> filteredAndSortedList = elasticSearchCache.getSimulatedMetaDataRecords(key);
        if (filteredAndSortedList != null) {
            return getFilteredAndSortedList(requestedMaxResults, filteredAndSortedList);
        }
        // The forecast-specific series filter is wrapped in a nested query on timeSeries so its
        // conditions must match within one nested series object.
        NestedQueryBuilder timeSeriesFilter = QueryBuilders
                .nestedQuery("timeSeries", ElasticSearchUtil.createFilterForForecastTimeSeries(timeSeries), ScoreMode.Avg);
        BoolQueryBuilder overallFilter = new BoolQueryBuilder().filter(rangeFilter).filter(timeSeriesFilter);
        SimulatedMetaDataParser responseParser = new SimulatedMetaDataParser();
        searchInCatalogue(
                overallFilter,
                "simulatedmetadata_seamless",
                "seamless_integration_search",
                responseParser);
        // getFilteredAndSortedList sorts the parser's list in place. The full sorted list is
        // cached, so a later cache hit for the same key is cut to the limit of that call.
        ArrayList<SimulatedMetaDataRecord> allRecords = responseParser.getResult();
        filteredAndSortedList = getFilteredAndSortedList(requestedMaxResults, allRecords);
        elasticSearchCache.addSimulatedMetaDataRecordsToCache(key, allRecords);
        return filteredAndSortedList;
    }

    /**
     * Cache keys pair a reduced copy of the series with the requested period, so the caller's
     * record is not itself used as a key.
     */
    private static Box<TimeSeriesRecord, Period> createOpenArchiveCacheKey(Period period, TimeSeriesRecord timeSeries) {
        TimeSeriesRecord timeSeriesCopy = createTimeSeriesRecordCacheKey(timeSeries);
        return new Box<>(timeSeriesCopy, period);
    }

    /**
     * Builds the copy used as a key: location, parameter, module instance, time step, qualifiers,
     * ensemble and series type are taken over, while three constructor arguments get the fixed
     * string "none". Requests whose series differ only in those three values therefore share one
     * key.
     */
    private static TimeSeriesRecord createTimeSeriesRecordCacheKey(TimeSeriesRecord timeSeries) {
        return new TimeSeriesRecord(
                timeSeries.getLocationId(),
                "none",
                timeSeries.getParameterId(),
                "none",
                timeSeries.getModuleInstanceId(),
                timeSeries.getTimeStepId(),
                timeSeries.getQualifierIds(),
                timeSeries.getEnsembleId(),
                "none",
                timeSeries.getTimeSeriesType());
    }

    /**
     * Sorts the given list in place in descending natural order and returns a new list holding its
     * first requestedMaxResults elements. Example: five records with a limit of 3 yield the three
     * greatest; a limit of 0 or below yields an empty list. Because the sort is in place, the
     * caller's list, including a cached one, ends up sorted.
     */
    private static ArrayList<SimulatedMetaDataRecord> getFilteredAndSortedList(
            int requestedMaxResults,
            ArrayList<SimulatedMetaDataRecord> filteredAndSortedList) {
        filteredAndSortedList.sort(Collections.reverseOrder());
        ArrayList<SimulatedMetaDataRecord> result = new ArrayList<>();
        for (int i = 0; i < filteredAndSortedList.size() && i < requestedMaxResults; i++) {
            result.add(filteredAndSortedList.get(i));
        }
        return result;
    }

    /**
     * Looks up external forecasts for one forecast time. The cache result is used only when
     * non-empty; otherwise a query over the one-instant period [forecastTime, forecastTime] is
     * run, capped at one record. That query stores its result under the period-based key, not
     * under the forecast-time entry read here.
     */
    @Override
    public ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecords(
            TimeSeriesRecord timeSeries,
            long forecastTime) {
        ArrayList<ExternalForecastMetaDataRecord> externalForecastMetaDataRecords =
                getElasticSearchCache().getExternalMetaDataRecords(forecastTime, createTimeSeriesRecordCacheKey(timeSeries));
        if (!externalForecastMetaDataRecords.isEmpty()) {
            return externalForecastMetaDataRecords;
        }
        Period period = new Period(forecastTime, forecastTime);
        return getExternalForecastMetaDataRecords(period, timeSeries, 1);
    }

    /**
     * Collects the module instance ids of external forecasts whose externalForecastTime lies in
     * the period and whose series match the given one.
     */
    @Override
    public Set<String> getModuleInstanceIdsForExternalForecastsFromOpenArchive(
            Period period,
            TimeSeriesRecord timeSeries,
            int maxResultSize) {
        return getModuleInstanceIdsFromOpenArchive(
                period,
                timeSeries,
                "externalForecastTime",
                "externalforecastmetadata_seamless",
                "seamless_integration_search");
    }

    /**
     * Collects the module instance ids of simulated forecasts whose timeZero lies in the period
     * and whose series match the given one.
     */
    @Override
    public Set<String> getModuleInstanceIdsForSimulatedForecastsFromOpenArchive(
            Period period,
            TimeSeriesRecord timeSeries,
            int maxResultSize) {
        return getModuleInstanceIdsFromOpenArchive(
                period,
                timeSeries,
                "timeZero",
                "simulatedmetadata_seamless",
                "seamless_integration_search");
    }

    /**
     * Shared query for both module instance id lookups; only the time field, index and type
     * differ. The parser receives the requested series so it can pick the ids from the hits.
     */
    private Set<String> getModuleInstanceIdsFromOpenArchive(
            Period period,
            TimeSeriesRecord timeSeries,
            String timeField,
            String index,
            String type) {
        Period searchPeriod = period;
        // As in the other period queries, NEVER is widened to ANY_TIME before the range is built.
        if (period == Period.NEVER) {
            searchPeriod = Period.ANY_TIME;
        }
        RangeQueryBuilder rangeQueryBuilder = createRangeFilter(timeField, searchPeriod.getStartTime(), searchPeriod.getEndTime());
        NestedQueryBuilder timeSeriesFilter = QueryBuilders
                .nestedQuery("timeSeries", ElasticSearchUtil.createFilterForForecastTimeSeries(timeSeries), ScoreMode.Avg);
        BoolQueryBuilder overallFilter = new BoolQueryBuilder().filter(timeSeriesFilter).filter(rangeQueryBuilder);
        ForecastModuleInstanceIdsParsers responseParser = new ForecastModuleInstanceIdsParsers(timeSeries);
        searchInCatalogue(overallFilter, index, type, responseParser);
        return responseParser.getResult();
    }

    /**
     * Returns at most maxResultSize external forecast records for the series and period, using the
     * per-thread cache keyed by reduced series and original period. Unlike the simulated lookup,
     * neither the cached nor the queried list is sorted here.
     */
    @Override
    public ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecords(
            Period period,
            TimeSeriesRecord timeSeries,
            int maxResultSize) {
        Period searchPeriod = period;
        if (period == Period.NEVER) {
            searchPeriod = Period.ANY_TIME;
        }
        RangeQueryBuilder rangeQueryBuilder = createRangeFilter("externalForecastTime", searchPeriod.getStartTime(), searchPeriod.getEndTime());
        Box<TimeSeriesRecord, Period> key = createOpenArchiveCacheKey(period, timeSeries);
        ArrayList<ExternalForecastMetaDataRecord> externalForecastMetaDataRecords =
                getElasticSearchCache().getExternalForecastMetaDataRecords(key);
        // A cache hit is copied into a new list so truncating it leaves the cached list whole for
        // calls with a larger limit.
        if (externalForecastMetaDataRecords != null) {
            ArrayList<ExternalForecastMetaDataRecord> cachedResult = new ArrayList<>();
            for (int i = 0; i < externalForecastMetaDataRecords.size() && i < maxResultSize; i++) {
                cachedResult.add(externalForecastMetaDataRecords.get(i));
            }
            return cachedResult;
        }
        NestedQueryBuilder timeSeriesFilter = QueryBuilders
                .nestedQuery("timeSeries", ElasticSearchUtil.createFilterForForecastTimeSeries(timeSeries), ScoreMode.Avg);
        BoolQueryBuilder overallFilter = new BoolQueryBuilder().filter(timeSeriesFilter).filter(rangeQueryBuilder);
        ExternalForecastParser responseParser = new ExternalForecastParser();
        searchInCatalogue(
                overallFilter,
                "externalforecastmetadata_seamless",
                "seamless_integration_search",
                responseParser);
        ArrayList<ExternalForecastMetaDataRecord> result = responseParser.getResult();
        ArrayList<ExternalForecastMetaDataRecord> operatorResult = new ArrayList<>();
        // Truncation keeps the parser's order, because no sort is applied here. The cache stores
        // the full list, and each call truncates it to its own limit.
        for (int i = 0; i < result.size() && i < maxResultSize; i++) {
            operatorResult.add(result.get(i));
        }
        getElasticSearchCache().addExternalMetaDataRecordsToCache(key, result);
        return operatorResult;
    }

    /**
     * Returns the netCDF-storage forecasts for one forecast time. A non-empty cache result for
     * storage id, series and time is returned as it is. Otherwise the storage is queried for the
     * one-instant period with a limit of one and the list is turned into a set; this path does not
     * add anything to the cache.
     */
    @Override
    public Set<NetcdfStorageForecastMetaDataRecord> getExternalNetcdfStorageForecastRecords(
            String moduleInstanceId,
            String externalStorageId,
            Set<String> sourceIds,
            ExternalTimeSeriesRecord externalTimeSeriesRecord,
            long forecastTime) {
        Set<NetcdfStorageForecastMetaDataRecord> externalForecastMetaDataRecords = getElasticSearchCache()
                .getNetcdfStorageRecordsFromCache(externalStorageId, externalTimeSeriesRecord, forecastTime);
        if (!externalForecastMetaDataRecords.isEmpty()) {
            return externalForecastMetaDataRecords;
        }
        Period period = new Period(forecastTime, forecastTime);
        ArrayList<NetcdfStorageForecastMetaDataRecord> storageForecastRecords = getExternalNetcdfStorageForecastRecords(
                period,
                moduleInstanceId,
                externalStorageId,
                sourceIds,
                externalTimeSeriesRecord,
                1);
        return new HashSet<>(storageForecastRecords);
    }

    /**
     * Delegates unchanged to the private query method; no cache is used on this path.
     */
    @Override
    public ArrayList<NetcdfStorageForecastMetaDataRecord> getExternalNetcdfStorageForecastRecords(
            Period period,
            String moduleInstanceId,
            String externalStorageId,
            Set<String> sourceIds,
            ExternalTimeSeriesRecord externalTimeSeriesRecord,
            int maxResultSize) {
        return getExternalStorageForecastMetaDataRecords(
                period,
                moduleInstanceId,
                externalStorageId,
                sourceIds,
                externalTimeSeriesRecord,
                maxResultSize);
    }

    /**
     * Searches the forecast_netcdfstorage index for records matching the external series, the
     * forecastTime range, the storage id, the module instance and the source-id attributes.
     * Results are fetched in batches of 100, sorted on forecastTime and capped at maxResultSize.
     * Unlike the other period lookups, the period is used as given, with no NEVER conversion.
     */
    private ArrayList<NetcdfStorageForecastMetaDataRecord> getExternalStorageForecastMetaDataRecords(
            Period period,
            String moduleInstanceId,
            String externalStorageId,
            Set<String> sourceIds,
            ExternalTimeSeriesRecord externalTimeSeriesRecord,
            int maxResultSize) {
        RangeQueryBuilder rangeQueryBuilder = createRangeFilter("forecastTime", period.getStartTime(), period.getEndTime());
        NestedQueryBuilder timeSeriesFilter = QueryBuilders
                .nestedQuery("timeSeries", ElasticSearchUtil.createFilterForExternalCFCompliantNetCdfTimeSeries(externalTimeSeriesRecord), ScoreMode.Avg);
        BoolQueryBuilder overallFilter = new BoolQueryBuilder().filter(timeSeriesFilter).filter(rangeQueryBuilder);
        ElasticSearchUtil.addTermFilterToBoolQuery(externalStorageId, overallFilter, "externalStorageId");
        ElasticSearchUtil.addTermFilterToBoolQuery(moduleInstanceId, overallFilter, "moduleInstanceId");
        overallFilter.filter(ElasticSearchUtil.createAttributesFilterFromAttributeString(sourceIds));
        ElasticRequestParameters.ElasticRequestParametersBuilder requestBuilder = new ElasticRequestParameters.ElasticRequestParametersBuilder(
                "forecast_netcdfstorage",
                "search",
                100);
        requestBuilder.setMaxResultSize(maxResultSize);
        requestBuilder.setSortField("forecastTime");
        DefaultResponseParser<NetcdfStorageForecastMetaDataRecord> forecastMetaDataRecords = new DefaultResponseParser<>(
                NetcdfStorageForecastMetaDataRecord.class);
        searchInCatalogue(overallFilter, forecastMetaDataRecords, requestBuilder.build());
        List<ElasticSearchRecord> result = forecastMetaDataRecords.getResult();
        ArrayList<NetcdfStorageForecastMetaDataRecord> arrayListResult = new ArrayList<>();
        // The generic parser returns ElasticSearchRecord values; each is cast to the forecast
        // record class the parser was built for.
        result.forEach((ElasticSearchRecord searchRecord) -> arrayListResult.add((NetcdfStorageForecastMetaDataRecord) searchRecord));
        return arrayListResult;
    }

    /**
     * Searches the non-seamless external forecast index for an area, an externalForecastTime range
     * and optional source ids, with the default batch size of 10000.
     */
    @Override
    public ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecord(
            String areaId,
            long startTime,
            long endTime,
            Set<String> sourceIdFilters) {
        RangeQueryBuilder rangeQueryBuilder = createRangeFilter("externalForecastTime", startTime, endTime);
        BoolQueryBuilder periodAndAreaFilter = ElasticSearchUtil.createAreaSourceIdFilter(areaId, sourceIdFilters, new BoolQueryBuilder(), rangeQueryBuilder);
        ExternalForecastParser responseParser = new ExternalForecastParser();
        searchInCatalogue(periodAndAreaFilter, "externalforecastmetadata", "search", responseParser);
        return responseParser.getResult();
    }

    /**
     * Finds log file metadata whose period filter matches [startTime, endTime] and that belong to
     * the given area.
     */
    @Override
    public ArrayList<LogFileMetaDataRecord> getLogMessagesMetaDataRecords(
            String areaId,
            long startTime,
            long endTime) {
        BoolQueryBuilder overallFilter = new BoolQueryBuilder();
        overallFilter.filter(ElasticSearchUtil.createPeriodFilter(new Period(startTime, endTime)));
        ElasticSearchUtil.addTermFilterToBoolQuery(areaId, overallFilter, "areaId");
        return (ArrayList<LogFileMetaDataRecord>) searchInCatalogue(
                overallFilter,
                LogFileMetaDataRecord.class,
                "logfilemetadata",
                "search");
    }

    /**
     * Searches the simulatedmetadata index in batches of 1000, limiting each hit to the fields the
     * parser says it needs so less source data is transferred.
     */
    @Override
    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecord(
            String areaId,
            long minStartTime,
            long maxEndTime,
            Set<String> taskRunIdFilters) {
        RangeQueryBuilder rangeQueryBuilder = createRangeFilter("timeZero", minStartTime, maxEndTime);
        BoolQueryBuilder periodAndAreaFilter = ElasticSearchUtil.createAreaSourceIdFilter(areaId, taskRunIdFilters, new BoolQueryBuilder(), rangeQueryBuilder);
        SimulatedMetaDataParser parser = new SimulatedMetaDataParser();
        ElasticRequestParameters.ElasticRequestParametersBuilder requestBuilder = new ElasticRequestParameters.ElasticRequestParametersBuilder(
                "simulatedmetadata",
                "search",
                1000);
        requestBuilder.setRequiredField(parser.getRequiredFields());
        searchInCatalogue(periodAndAreaFilter, parser, requestBuilder.build());
        return parser.getResult();
    }

    /**
     * Finds snapshot metadata by period and area through the shared period-and-area filter.
     */
    @Override
    public ArrayList<SnapShotMetaDataRecord> getSnapShotMetaDataRecords(Period period, String areaId) {
        BoolQueryBuilder periodAndAreaFilter = ElasticSearchUtil.createPeriodAndAreaFilter(period, areaId);
        return (ArrayList<SnapShotMetaDataRecord>) searchInCatalogue(
                periodAndAreaFilter,
                SnapShotMetaDataRecord.class,
                "snapshot",
                "search");
    }

    /**
     * Selects rating curves whose dataSetCreationTime lies in the period. Hits are parsed as
     * RatingCurvesMetaDataRecord but returned under the ConfigMetaDataRecord element type; the
     * cast assumes the parser yields an ArrayList.
     */
    @Override
    public ArrayList<ConfigMetaDataRecord> getRatingCurvesMetaDataRecords(Period period, String areaId) {
        BoolQueryBuilder filter = new BoolQueryBuilder()
                .filter(createRangeFilter(
                        "dataSetCreationTime",
                        period.getStartTime(),
                        period.getEndTime()));
        filter = ElasticSearchUtil.addTermFilterToBoolQuery(areaId, filter, "areaId");
        return (ArrayList<ConfigMetaDataRecord>) searchInCatalogue(
                filter,
                RatingCurvesMetaDataRecord.class,
                "ratingcurvesmetadata",
                "search");
    }

    /**
     * Elasticsearch range bounds set with from and to are inclusive by default, so a start equal
     * to the end, as in the one-instant lookups, matches exactly that value.
     */
    private static RangeQueryBuilder createRangeFilter(String filterField, long startTime, long endTime) {
        RangeQueryBuilder rangeQueryBuilder = QueryBuilders.rangeQuery(filterField).from(startTime).to(endTime);
        return rangeQueryBuilder;
    }

    /**
     * Selects configuration metadata whose dataSetCreationTime lies in the period, limited to the
     * area.
     */
    @Override
    public ArrayList<ConfigMetaDataRecord> getConfigMetaDataRecords(Period period, String areaId) {
        BoolQueryBuilder filter = new BoolQueryBuilder()
                .filter(createRangeFilter(
                        "dataSetCreationTime",
                        period.getStartTime(),
                        period.getEndTime()));
        filter = ElasticSearchUtil.addTermFilterToBoolQuery(areaId, filter, "areaId");
        return (ArrayList<ConfigMetaDataRecord>) searchInCatalogue(
                filter,
                ConfigMetaDataRecord.class,
                "configmetadata",
                "search");
    }

    /**
     * Returns every matching products record through the default batch size, with no limit or
     * sort.
     */
    @Override
    public ArrayList<ProductsMetaDataRecord> getProductsMetaDataRecords(
            Period period,
            String areaId,
            Set<String> sourceIds) {
        BoolQueryBuilder periodAndAreaFilter = createProductsFilter(period, areaId, sourceIds);
        return (ArrayList<ProductsMetaDataRecord>) searchInCatalogue(
                periodAndAreaFilter,
                ProductsMetaDataRecord.class,
                "productsmetadata",
                "search");
    }

    /**
     * Returns at most maxResultSize products records sorted on dataSetCreationTime. The batch size
     * is the limit capped at 1000: a limit of 50 fetches 50 per request, a limit of 5000 fetches
     * 1000 per request until 5000 are read.
     */
    @Override
    public ArrayList<ProductsMetaDataRecord> getProductsMetaDataRecords(
            Period period,
            String areaId,
            Set<String> sourceIds,
            int maxResultSize) {
        BoolQueryBuilder periodAndAreaFilter = createProductsFilter(period, areaId, sourceIds);
        int batchSize = Math.min(maxResultSize, 1000);
        ElasticRequestParameters.ElasticRequestParametersBuilder requestBuilder = new ElasticRequestParameters.ElasticRequestParametersBuilder(
                "productsmetadata",
                "search",
                batchSize);
        requestBuilder.setSortField("dataSetCreationTime");
        requestBuilder.setMaxResultSize(maxResultSize);
        DefaultResponseParser<ProductsMetaDataRecord> responseParser = new DefaultResponseParser<>(ProductsMetaDataRecord.class);
        searchInCatalogue(periodAndAreaFilter, responseParser, requestBuilder.build());
        return (ArrayList<ProductsMetaDataRecord>) responseParser.getResult();
    }

    /**
     * The creation-time range is always applied, while the area and source-id filters are added
     * only when given. A null area or null or empty source set therefore widens the search instead
     * of matching nothing.
     */
    private static BoolQueryBuilder createProductsFilter(
            Period period,
            String areaId,
            Set<String> sourceIds) {
        BoolQueryBuilder periodAndAreaFilter = new BoolQueryBuilder()
                .filter(createRangeFilter(
                        "dataSetCreationTime",
                        period.getStartTime(),
                        period.getEndTime()));
        if (areaId != null) {
            ElasticSearchUtil.addTermFilterToBoolQuery(areaId, periodAndAreaFilter, "areaId");
        }
        if (sourceIds != null && !sourceIds.isEmpty()) {
            periodAndAreaFilter.filter(ElasticSearchUtil.createSourceIdFilter(sourceIds));
        }
        return periodAndAreaFilter;
    }

    /**
     * Finds message metadata by period and area through the shared period-and-area filter.
     */
    @Override
    public ArrayList<MessagesMetaDataRecord> getMessagesMetaDataRecords(Period period, String areaId) {
        BoolQueryBuilder periodAndAreaFilter = ElasticSearchUtil.createPeriodAndAreaFilter(period, areaId);
        return (ArrayList<MessagesMetaDataRecord>) searchInCatalogue(
                periodAndAreaFilter,
                MessagesMetaDataRecord.class,
                "messagesmetadata",
                "search");
    }

    /**
     * Combines period, area, source ids and a threshold crossing into one filter on the
     * observedmetadata index; unlike createProductsFilter, the source-id filter is added without a
     * null or empty check here.
     */
    @Override
    public ArrayList<ObservedMetaDataRecord> getObservedMetaDataRecords(Period period, String areaId, Set<String> sourceIdFilters, String thresholdCrossing) {
        BoolQueryBuilder overallFilter = new BoolQueryBuilder();
        overallFilter.filter(ElasticSearchUtil.createPeriodFilter(period));
        ElasticSearchUtil.addTermFilterToBoolQuery(areaId, overallFilter, "areaId");
        overallFilter.filter(ElasticSearchUtil.createSourceIdFilter(sourceIdFilters));
        ElasticSearchUtil.addTermFilterToBoolQuery(thresholdCrossing, overallFilter, "thresholdCrossings");
        ObservedMetaDataParser responseParser = new ObservedMetaDataParser();
        searchInCatalogue(
                overallFilter,
                "observedmetadata",
                "search",
                responseParser);
        return (ArrayList<ObservedMetaDataRecord>) responseParser.getResult();
    }

    /**
     * Reads every document of the attribute index, at most 10000 per batch, and expands each
     * record's key and its list of values into one GLOBAL attribute per value. The HashSet drops
     * repeated key and value pairs as far as NetcdfStorageAttribute equality treats them as equal.
     */
    @Override
    public List<NetcdfStorageAttribute> getAllAttributesFromExternalStorage() {
        ElasticRequestParameters.ElasticRequestParametersBuilder requestBuilder = new ElasticRequestParameters.ElasticRequestParametersBuilder(
                "attribute",
                "search",
                10000);
        BoolQueryBuilder overallFilter = new BoolQueryBuilder();
        overallFilter.filter(QueryBuilders.matchAllQuery());
        DefaultResponseParser<NetcdfStorageAttributeRecord> responseParser = new DefaultResponseParser<>(NetcdfStorageAttributeRecord.class);
        searchInCatalogue(overallFilter, responseParser, requestBuilder.build());
        List<ElasticSearchRecord> result = responseParser.getResult();
        Set<NetcdfStorageAttribute> resultSet = new HashSet<>();
        result.forEach((ElasticSearchRecord searchRecord) -> {
            NetcdfStorageAttributeRecord netcdfStorageAttributRecord = (NetcdfStorageAttributeRecord) searchRecord;
            netcdfStorageAttributRecord.getValues().forEach((String value) -> resultSet.add(
                    new NetcdfStorageAttribute(
                            netcdfStorageAttributRecord.getKey(),
                            value,
                            NetcdfStorageAttribute.TYPE.GLOBAL,
                            null)));
        });
        return new ArrayList<>(resultSet);
    }

    /**
     * Searches the aggregated netCDF storage index; the relative URL is matched against locationId
     * and the properties filter against parameterId.
     */
    @Override
    public List<NetcdfStorageAttribute> getAttributesFromExternalStorage(
            String relativeUrl,
            String propertiesFilter,
            String attributeKey,
            Set<Box<String, String>> attributes) {
        BoolQueryBuilder overallFilter = new BoolQueryBuilder();
        ElasticSearchUtil.addTermFilterToBoolQuery(relativeUrl, overallFilter, "locationId");
        ElasticSearchUtil.addTermFilterToBoolQuery(propertiesFilter, overallFilter, "parameterId");
        // The nested filter only selects documents that have an attribute with this key; each
        // matching document still brings all its attributes, which is why the result is filtered
        // by key again below.
        if (attributeKey != null) {
            BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
            boolQueryBuilder.filter(QueryBuilders.termQuery("attributes.key", attributeKey));
            overallFilter.filter(QueryBuilders.nestedQuery("attributes", boolQueryBuilder, ScoreMode.Avg));
        }
        overallFilter.filter(ElasticSearchUtil.createAttributesFilter(attributes, false));
        AttributesFromAggregatedDataResponseParser responseParser = new AttributesFromAggregatedDataResponseParser();
        ElasticRequestParameters.ElasticRequestParametersBuilder requestBuilder = new ElasticRequestParameters.ElasticRequestParametersBuilder(
                "netcdfstorage_aggregated",
                "search",
                10000);
        searchInCatalogue(overallFilter, responseParser, requestBuilder.build());
        List<NetcdfStorageAttribute> result = responseParser.getResult();
        if (attributeKey == null) {
            return result;
        }
        return result.stream().filter((NetcdfStorageAttribute attribute) -> attribute.getKey().equals(attributeKey)).collect(Collectors.toList());
    }

    /**
     * Builds the period, area and source filter and collects the locations and parameters of the
     * matching observed metadata into a fresh response.
     */
    @Override
    public ParameterLocationResponse parseLocationsAndParameters(Period period, String areaId, String sourceId) {
        ParameterLocationResponse parameterLocationResponse = new ParameterLocationResponse();
        BoolQueryBuilder overallFilter = new BoolQueryBuilder();
        long start = period.getStartTime();
        long end = period.getEndTime();
        // filter returns the builder it was called on, so periodAndSourceFilter and overallFilter
        // are the same object and the source term below lands in the same query.
        BoolQueryBuilder periodAndSourceFilter = overallFilter.filter(ElasticSearchUtil.createPeriodAndAreaFilter(new Period(start, end), areaId));
        ElasticSearchUtil.addTermFilterToBoolQuery(sourceId, periodAndSourceFilter, "sourceId");
        parameterLocationResponse.add(getLocationsAndParameters(periodAndSourceFilter));
        return parameterLocationResponse;
    }

    /**
     * Finds observed metadata by the relative path of its netCDF file alone, with no period or
     * area filter.
     */
    @Override
    public ArrayList<ObservedMetaDataRecord> getObservedMetaDataRecords(String relativePathNetcdfFile) {
        BoolQueryBuilder observedFilter = ElasticSearchUtil.addTermFilterToBoolQuery(
                relativePathNetcdfFile,
                new BoolQueryBuilder(),
                "relativePathNetcdfFile");
        return (ArrayList<ObservedMetaDataRecord>) searchInCatalogue(
                observedFilter,
                ObservedMetaDataRecord.class,
                "observedmetadata",
                "search");
    }

    /**
     * Runs one query per batch of series filters, each combined with the same period filter, and
     * merges the results. Batches can match the same document, so a HashSet removes duplicates, as
     * far as record equality goes, and the returned order is not defined.
     */
    @Override
    public ArrayList<ObservedMetaDataRecord> getObservedMetaDataRecords(Period period, ArrayList<TimeSeriesRecord> timeSeries) {
        BoolQueryBuilder periodFilter = ElasticSearchUtil.createPeriodFilter(period);
        Set<BoolQueryBuilder> timeSeriesFilters = createTimeSeriesFilterForObservedTimeSeries(timeSeries);
        Set<ObservedMetaDataRecord> records = new HashSet<>();
        for (BoolQueryBuilder tsFilters : timeSeriesFilters) {
            BoolQueryBuilder overallFilter = new BoolQueryBuilder();
            overallFilter.filter(periodFilter);
            overallFilter.filter(tsFilters);
            // The message repeats once per batch and reports the total number of requested series,
            // not the size of the current batch.
            if (log.isDebugEnabled()) {
                log.debug("Start searching for observed data in period:" + period + " and " + timeSeries.size() + " time series");
            }
            ObservedMetaDataParser responseParser = new ObservedMetaDataParser();
            searchInCatalogue(overallFilter, "observedmetadata", "search", responseParser);
            records.addAll(responseParser.getResult());
        }
        return new ArrayList<>(records);
    }

    /**
     * Resolves the area's filter record first, which is an extra catalogue query, then searches
     * timeseriesset with the period, the id arrays and whatever area, source and type restrictions
     * that record carries.
     */
    @Override
    public List<TimeSeriesSetRecord> getObservedMetaDataRecords(
            String areaId,
            Period period,
            String[] locationIds,
            String[] parameterIds,
            String[] moduleInstanceIds,
            String[] qualifierIds) {
        return searchInCatalogue(
                createSearchFilter(
                        areaId,
                        period,
                        locationIds,
                        parameterIds,
                        moduleInstanceIds,
                        qualifierIds,
                        getFilter(areaId)),
                TimeSeriesSetRecord.class,
                "timeseriesset",
                "search");
    }

    /**
     * Combines one nested should clause per external series with the period, module instance,
     * storage id and source-id attributes. The should-only bool sits inside a filter, so at least
     * one series clause must match. An empty series list leaves an empty bool, which matches every
     * document.
     */
    @Override
    public ArrayList<NetcdfStorageObservedMetaDataRecord> getNetcdStorageObservedMetaDataRecords(
            String externalStorage,
            String moduleInstanceId,
            Set<String> sourceIds,
            Period period,
            List<ExternalTimeSeriesRecord> externalTimeSeries) {
        BoolQueryBuilder periodFilter = ElasticSearchUtil.createPeriodFilter(period);
        BoolQueryBuilder timeSeriesFilter = new BoolQueryBuilder();
        for (ExternalTimeSeriesRecord externalTimeSeriesRecord : externalTimeSeries) {
            timeSeriesFilter = timeSeriesFilter.should(QueryBuilders
                    .nestedQuery(
                            "timeSeries",
                            ElasticSearchUtil.createFilterForExternalCFCompliantNetCdfTimeSeries(externalTimeSeriesRecord),
                            ScoreMode.Avg));
        }
        BoolQueryBuilder overallFilter = new BoolQueryBuilder().filter(timeSeriesFilter).filter(periodFilter);
        ElasticSearchUtil.addTermFilterToBoolQuery(moduleInstanceId, overallFilter, "moduleInstanceId");
        ElasticSearchUtil.addTermFilterToBoolQuery(externalStorage, overallFilter, "externalStorageId");
        overallFilter.filter(ElasticSearchUtil.createAttributesFilterFromAttributeString(sourceIds));
        ElasticRequestParameters.ElasticRequestParametersBuilder requestBuilder = new ElasticRequestParameters.ElasticRequestParametersBuilder(
                "observed_netcdfstorage",
                "search",
                10000);
        NetcdfStorageObservedMetaDataParser responseParser = new NetcdfStorageObservedMetaDataParser();
        searchInCatalogue(overallFilter, responseParser, requestBuilder.build());
        return responseParser.getResult();
    }

    /**
     * Builds the timeseriesset filter from period and id arrays, then narrows it with the optional
     * filter record's area, source and archive time-series type.
     */
    private static BoolQueryBuilder createSearchFilter(
            String areaId,
            Period period,
            String[] locationIds,
            String[] parameterIds,
            String[] moduleInstanceIds,
            String[] qualifierIds,
            FilterRecord filter) {
        BoolQueryBuilder overallFilter = new BoolQueryBuilder();
        BoolQueryBuilder periodFilter = ElasticSearchUtil.createPeriodFilter(period);
        BoolQueryBuilder timeSeriesFilter = ElasticSearchUtil.createTimeSeriesFilter(
                locationIds,
                parameterIds,
                moduleInstanceIds,
                qualifierIds);
        overallFilter = overallFilter.filter(periodFilter).filter(timeSeriesFilter);
        // The filter record is consulted only when one was found. getFilter returns null for
        // a null areaId or when no filter record exists.
        if (filter != null) {
            String areaIdToFilter = filter.getAreaId();
            if (areaIdToFilter != null) {
                ElasticSearchUtil.addTermFilterToBoolQuery(areaIdToFilter, overallFilter, "areaId");
            }
            String sourceIdToFilter = filter.getSourceId();
            if (sourceIdToFilter != null) {
                ElasticSearchUtil.addTermFilterToBoolQuery(sourceIdToFilter, overallFilter, "sourceId");
            }
            String timeSeriesTypeToFilter = filter.getArchiveTimeSeriesType();
            // The filter record holds the type by its name; it is mapped through
            // ArchiveTimeSeriesType to the value getType returns and matched, rendered as a
            // string, against the timeSeriesType field.
            if (timeSeriesTypeToFilter != null) {
                ElasticSearchUtil.addTermFilterToBoolQuery(
                        String.valueOf(ArchiveTimeSeriesType.valueOf(timeSeriesTypeToFilter).getType()),
                        overallFilter,
                        TIME_SERIES_TYPE);
            }
        }
        return overallFilter;
    }

    /**
     * Generic search with a DefaultResponseParser for the given record class and the default batch
     * size of 10000. The raw List it returns is what the callers cast to their own element types.
     */
    private List searchInCatalogue(
            BoolQueryBuilder overallFilter,
            Class recordType,
            String index,
            String type) {
        DefaultResponseParser<ElasticSearchRecord> parser = new DefaultResponseParser<>(recordType);
        searchInCatalogue(overallFilter, index, type, parser);
        return parser.getResult();
    }

    /**
     * Expects at most one location per id: more than one match throws, none returns null.
     */
    @Override
    public LocationRecord getLocation(String locationId) {
        TermQueryBuilder matchFilter = QueryBuilders.termQuery("locationId", locationId);
        BoolQueryBuilder overallFilter = new BoolQueryBuilder();
        overallFilter.filter(matchFilter);
        ArrayList<LocationRecord> locations = (ArrayList<LocationRecord>) searchInCatalogue(
                overallFilter,
                LocationRecord.class,
                "location",
                "search");
        if (locations.size() > 1) {
            throw new RuntimeException("Too many locations found");
        }
        return locations.size() == 1 ? locations.get(0) : null;
    }

    @Override
    public ArrayList<LocationRecord> getLocations(long lastAttributeRunTimeStamp) {
        BoolQueryBuilder overallFilter = new BoolQueryBuilder();
        addElasticSearchCreationTimeQuery(lastAttributeRunTimeStamp, overallFilter);
        return (ArrayList<LocationRecord>) searchInCatalogue(
                overallFilter,
                LocationRecord.class,
                "location",
                "search");
    }

    /**
     * The range has only a lower bound, inclusive, so records created at exactly the timestamp are
     * included.
     */
    private static void addElasticSearchCreationTimeQuery(long lastAttributeRunTimeStamp, BoolQueryBuilder overallFilter) {
        RangeQueryBuilder recordCreationTimeFilter =
                QueryBuilders
                        .rangeQuery(
                                "elasticSearchRecordCreationTime").from(lastAttributeRunTimeStamp);
        overallFilter.filter(recordCreationTimeFilter);
    }

    /**
     * Two-step lookup: aggregated storage records matching the attributes and the creation time
     * supply location ids, and getLocationRecords then fetches those locations from the location
     * index.
     */
    @Override
    public ArrayList<LocationRecord> getLocations(
            Set<Box<String, String>> requestedAttributes,
            long lastAttributeRunTimeStamp) {
        BoolQueryBuilder overallFilter = new BoolQueryBuilder();
        addElasticSearchCreationTimeQuery(lastAttributeRunTimeStamp, overallFilter);
        overallFilter.filter(ElasticSearchUtil.createAttributesFilter(requestedAttributes, false));
        List searchResult = searchInCatalogue(
                overallFilter,
                NetcdfStorageForecastAggregatedMetaDataRecord.class,
                "netcdfstorage_aggregated",
                "search");
        return getLocationRecords(searchResult);
    }

    /**
     * Two-step lookup: matching aggregated storage records, limited to the locationId and
     * parameterId fields, give a set of parameter ids, which are then fetched from the parameter
     * index. The storage id is matched against the aggregated records' locationId field.
     */
    @Override
    public ArrayList<ParameterRecord> getParametersFromExternalStorage(
            String externalStorageId,
            Set<Box<String, String>> attributes,
            long lastAttributeRunTimeStamp) {
        BoolQueryBuilder overallFilter = new BoolQueryBuilder();
        overallFilter.filter(ElasticSearchUtil.createAttributesFilter(attributes, false));
        addElasticSearchCreationTimeQuery(lastAttributeRunTimeStamp, overallFilter);
        if (externalStorageId != null) {
            TermQueryBuilder termQueryBuilder = QueryBuilders.termQuery("locationId", externalStorageId);
            overallFilter = overallFilter.filter(termQueryBuilder);
        }
        ElasticRequestParameters.ElasticRequestParametersBuilder requestBuilder = new ElasticRequestParameters.ElasticRequestParametersBuilder(
                "netcdfstorage_aggregated",
                "search",
                10000);
        requestBuilder.setRequiredField(new String[] { "locationId", "parameterId" });
        DefaultResponseParser<NetcdfStorageForecastAggregatedMetaDataRecord> parser = new DefaultResponseParser<>(
                NetcdfStorageForecastAggregatedMetaDataRecord.class);
        searchInCatalogue(overallFilter, parser, requestBuilder.build());
        List<ElasticSearchRecord> result = parser.getResult();
        // The early return matters: with no ids the second query would be an empty bool, which
        // matches every parameter.
        if (result.isEmpty()) {
            return new ArrayList<>();
        }
        BoolQueryBuilder parameterFilter = new BoolQueryBuilder();
        Set<String> parameterIds = new HashSet<>();
        result
                .forEach((record) -> parameterIds.add(((NetcdfStorageForecastAggregatedMetaDataRecord) record).getParameterId()));
        // A bool with only should clauses must match at least one of them, so this selects
        // parameters whose id equals any collected id. The HashSet keeps one clause per distinct
        // id.
        for (String parameterId : parameterIds) {
            parameterFilter = parameterFilter.should(QueryBuilders.termQuery("parameterId", parameterId));
        }
        return (ArrayList<ParameterRecord>) searchInCatalogue(
                parameterFilter,
                ParameterRecord.class,
                "parameter",
                "search");
    }

    /**
     * Finds the aggregated storage records for an optional parameter and the attributes, then
     * resolves their location ids into full location records.
     */
    @Override
    public ArrayList<LocationRecord> getLocationsFromExternalStorage(
            String parameterId,
            Set<Box<String, String>> attributes,
            long lastAttributeRunTimeStamp) {
        BoolQueryBuilder overallFilter = new BoolQueryBuilder();
        addElasticSearchCreationTimeQuery(lastAttributeRunTimeStamp, overallFilter);
        if (parameterId != null) {
            TermQueryBuilder termQueryBuilder = QueryBuilders.termQuery("parameterId", parameterId);
            overallFilter = overallFilter.filter(termQueryBuilder);
        }
        overallFilter.filter(ElasticSearchUtil.createAttributesFilter(attributes, false));
        ElasticRequestParameters.ElasticRequestParametersBuilder requestBuilder = new ElasticRequestParameters.ElasticRequestParametersBuilder(
                "netcdfstorage_aggregated",
                "search",
                10000);
        requestBuilder.setRequiredField(new String[] { "locationId", "parameterId" });
        DefaultResponseParser<NetcdfStorageForecastAggregatedMetaDataRecord> parser = new DefaultResponseParser<>(
                NetcdfStorageForecastAggregatedMetaDataRecord.class);
        searchInCatalogue(overallFilter, parser, requestBuilder.build());
        List<ElasticSearchRecord> result = parser.getResult();
        if (result.isEmpty()) {
            return new ArrayList<>();
        }
        return getLocationRecords(result);
    }

    /**
     * Resolves the distinct location ids of aggregated storage records into records from the
     * location index. The empty check keeps an empty should-only bool from matching every
     * location.
     */
    private ArrayList<LocationRecord> getLocationRecords(List<ElasticSearchRecord> result) {
        if (result.isEmpty()) {
            return new ArrayList<>();
        }
        BoolQueryBuilder overallFilter = new BoolQueryBuilder();
        Set<String> locationIds = new HashSet<>();
        result.forEach((record) -> locationIds.add(((NetcdfStorageForecastAggregatedMetaDataRecord) record).getLocationId()));
        for (String parameterId : locationIds) {
            overallFilter = overallFilter.should(QueryBuilders.termQuery("locationId", parameterId));
        }
        return (ArrayList<LocationRecord>) searchInCatalogue(
                overallFilter,
                LocationRecord.class,
                "location",
                "search");
    }

    /**
     * Returns module instances whose elasticSearchRecordCreationTime is at or after the timestamp.
     */
    @Override
    public ArrayList<ModuleInstanceRecord> getModuleInstances(long lastAttributeRunTimeStamp) {
        BoolQueryBuilder overallFilter = new BoolQueryBuilder();
        addElasticSearchCreationTimeQuery(lastAttributeRunTimeStamp, overallFilter);
        return (ArrayList<ModuleInstanceRecord>) searchInCatalogue(
                overallFilter,
                ModuleInstanceRecord.class,
                "moduleinstance",
                "search");
    }

    /**
     * Returns all netCDF-storage forecasts in the forecastTime range that match the requested
     * attributes, fetched in batches of 1000 sorted on forecastTime with no result limit. It calls
     * the executor directly, which is the same call the private searchInCatalogue overload makes.
     */
    @Override
    public List<NetcdfStorageForecastMetaDataRecord> getExternalNetcdfStorageForecastRecords(
            Period period,
            Set<Box<String, String>> requestedAttributes) {
        BoolQueryBuilder overallFilter = new BoolQueryBuilder();
        overallFilter.filter(createRangeFilter("forecastTime", period.getStartTime(), period.getEndTime()));
        overallFilter.filter(ElasticSearchUtil.createAttributesFilter(requestedAttributes, true));
        NetcdfStorageForecastMetaDataParser responseParser = new NetcdfStorageForecastMetaDataParser();
        ElasticRequestParameters.ElasticRequestParametersBuilder requestBuilder = new ElasticRequestParameters.ElasticRequestParametersBuilder(
                "forecast_netcdfstorage",
                "search",
                1000);
        requestBuilder.setSortField("forecastTime");
        CatalogueQueryExecutor.searchInCatalogue(overallFilter, responseParser, requestBuilder.build(), getClient());
        return responseParser.getResult();
    }

    /**
     * Filters on the creationTime field, whereas the other incremental lookups filter on
     * elasticSearchRecordCreationTime; qualifiers use this one.
     */
    private static BoolQueryBuilder createFilterFromCreationTime(long lastAttributeRunTimeStamp) {
        RangeQueryBuilder creationTimeFilter = QueryBuilders.rangeQuery("creationTime").from(lastAttributeRunTimeStamp);
        BoolQueryBuilder locationFilter = new BoolQueryBuilder();
        locationFilter.filter(creationTimeFilter);
        return locationFilter;
    }

    /**
     * Returns null for a null area without querying. Otherwise the area id is matched against
     * filterId and at most one record is expected: more than one throws, none returns null.
     */
    @Override
    public FilterRecord getFilter(String areaId) {
        if (areaId == null) {
            return null;
        }
        TermQueryBuilder matchFilter = QueryBuilders.termQuery("filterId", areaId);
        FilterRecordParser responseParser = new FilterRecordParser();
        BoolQueryBuilder overallFilter = new BoolQueryBuilder();
        overallFilter.filter(matchFilter);
        searchInCatalogue(overallFilter, "filter", "search", responseParser);
        ArrayList<FilterRecord> filterRecords = (ArrayList<FilterRecord>) responseParser.getResult();
        if (filterRecords.size() > 1) {
            throw new RuntimeException("Too many filters found");
        }
        return filterRecords.size() == 1 ? filterRecords.get(0) : null;
    }

    /**
     * Returns qualifiers whose creationTime is at or after the timestamp.
     */
    @Override
    public ArrayList<QualifierRecord> getQualifiers(long lastAttributeRunTimeStamp) {
        BoolQueryBuilder qualifierFilter = createFilterFromCreationTime(lastAttributeRunTimeStamp);
        return (ArrayList<QualifierRecord>) searchInCatalogue(
                qualifierFilter,
                QualifierRecord.class,
                "qualifier",
                "search");
    }

    /**
     * Returns parameters whose elasticSearchRecordCreationTime is at or after the timestamp.
     */
    @Override
    public ArrayList<ParameterRecord> getParameters(long lastAttributeRunTimeStamp) {
        RangeQueryBuilder creationTimeFilter = QueryBuilders.rangeQuery("elasticSearchRecordCreationTime").from(lastAttributeRunTimeStamp);
        BoolQueryBuilder parameterFilter = new BoolQueryBuilder();
        parameterFilter.filter(creationTimeFilter);
        return (ArrayList<ParameterRecord>) searchInCatalogue(
                parameterFilter,
                ParameterRecord.class,
                "parameter",
                "search");
    }

    /**
     * Reads observed metadata in batches of 100; no required fields are set, so whole hits are
     * passed to the parser.
     */
    private ParameterLocationResponse getLocationsAndParameters(BoolQueryBuilder filter) {
        ParameterLocationsParser responseParser = new ParameterLocationsParser();
        searchInCatalogue(
                filter,
                responseParser,
                new ElasticRequestParameters.ElasticRequestParametersBuilder(
                        "observedmetadata",
                        "search",
                        100).build());
        return responseParser.getResult();
    }

    /**
     * Default path for most lookups: batch size 10000 and only the fields the parser asks for.
     */
    private void searchInCatalogue(BoolQueryBuilder filter, String index, String type, ElasticSearchResponseParser responseParser) {
        ElasticRequestParameters.ElasticRequestParametersBuilder requestBuilder = new ElasticRequestParameters.ElasticRequestParametersBuilder(index, type, 10000);
        requestBuilder.setRequiredField(responseParser.getRequiredFields());
        searchInCatalogue(filter, responseParser, requestBuilder.build());
    }

    /**
     * Every catalogue query goes through here, which also builds the shared client on first use.
     */
    private void searchInCatalogue(BoolQueryBuilder filter, ElasticSearchResponseParser responseParser, ElasticRequestParameters params) {
        CatalogueQueryExecutor.searchInCatalogue(filter, responseParser, params, getClient());
    }

    /**
     * Probes the base address with a plain HTTP request and reports true only for status 200. Any
     * other status, including other 2xx codes, gives false, and so does any exception, which is
     * logged at debug level. The connection is closed in the finally block either way.
     */
    public boolean isCatalogueRunning() {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Limits the connect phase and the read phase to 1 s each.
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            try {
                return connection.getResponseCode() == 200;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            log.debug("Failed to connect to the catalogue using protocol {}, host {} and port {}", url.getProtocol(), url.getHost(), url.getPort());
            log.debug(e);
            return false;
        }
    }
}
