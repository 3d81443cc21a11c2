/*
 * Queries an Elasticsearch catalogue through a Jest HTTP client for metadata records and returns
 * them as typed lists. Each public lookup builds a tree of filters from FilterBuilders and passes
 * it, with an index name, a type name and a response parser, to searchInCatalogue. That method
 * hands the request to performSearch, which runs a scrolling search and feeds every page to the
 * parser; the lookup then reads parser.getResult(). One Jest client is built lazily and shared by
 * all threads, while caches and query timings are kept per thread in ThreadLocals. The simulated
 * and external forecast lookups that take a Period and a TimeSeriesRecord check the calling
 * thread's cache before querying.
 */
package nl.ixvodex.archive.client;

import io.searchbox.client.JestClient;
import io.searchbox.client.JestClientFactory;
import io.searchbox.client.JestResult;
import io.searchbox.client.config.HttpClientConfig;
import io.searchbox.core.Search;
import io.searchbox.core.SearchScroll;

import java.util.ArrayList;
import java.util.HashSet;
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

import org.apache.log4j.Logger;
import org.elasticsearch.index.query.AndFilterBuilder;
import org.elasticsearch.index.query.FilterBuilder;
import org.elasticsearch.index.query.FilterBuilders;
import org.elasticsearch.index.query.NestedFilterBuilder;
import org.elasticsearch.index.query.OrFilterBuilder;
import org.elasticsearch.index.query.RangeFilterBuilder;
import org.elasticsearch.index.query.TermFilterBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;

public class ElasticSearchClient<T extends MetaDataRecord> implements CatalogueClient
{
    private static final Logger log = Logger.getLogger(ElasticSearchClient.class);

    /**
     * Names of the time fields in the catalogue documents that the range filters below are built
     * on.
     */
    private static final String TIME_ZERO = "timeZero";
    private static final String EXTERNAL_FORECAST_TIME = "externalForecastTime";
    private static final String ARCHIVE_TIME = "archiveTime";
    private static final String CREATION_TIME = "creationTime";
    private static final String DATASET_CREATION_TIME = "dataSetCreationTime";

    /**
     * Used twice in performSearch: as the size in the request body, and as the default scroll page
     * size passed by the four-argument searchInCatalogue.
     */
    public static final int MAX_QUERY_SIZE = 10000;

    /**
     * Base address of the catalogue; read only once, when getJestClient builds the client.
     */
    private final String url;
    /**
     * Null until the first search. It is volatile so that the double-checked initialisation in
     * getJestClient makes the fully built client visible to other threads.
     */
    private volatile JestClient lazyLoadedJestClient = null;

    @Override
    public void dispose()
    {
        // Reads the volatile field once, so the null check and the shutdown act on the same
        // reference.
        final JestClient client = lazyLoadedJestClient;
        if (client != null)
            client.shutdownClient();
        // Dropping the ThreadLocal holder releases every thread's cache together. After this, the
        // cache-backed methods and clearCache cannot be used on this instance.
        elasticSearchCaches = null;
    }

    @Override
    public void logStatistics()
    {
        // Statistics are per thread, so this logs only the searches made on the calling thread; if
        // none ran there, nothing is logged.
        RunTimeStatistics stats = this.runTimeStatistics.get();
        if(stats == null)
        {
            return;
        }
        stats.logStatistics();
        stats.dispose();
        // Removing the entry makes the next search on this thread start a new RunTimeStatistics
        // instead of adding to the one just logged.
        this.runTimeStatistics.remove();
    }

    @Override
    public void clearCache()
    {
        // getElasticSearchCache creates a cache when the thread has none, so on such a thread this
        // disposes a new empty cache. Removing it afterwards makes the next lookup start with a
        // fresh one.
        this.getElasticSearchCache().dispose();
        this.elasticSearchCaches.remove();
    }

    /**
     * Each thread sees only the results it fetched itself; entries are never shared between
     * threads.
     */
    private ThreadLocal<ElasticSearchCache> elasticSearchCaches = new ThreadLocal();
    /**
     * Filled by performSearch with elapsed query time per index, and emptied by logStatistics.
     */
    private ThreadLocal<RunTimeStatistics> runTimeStatistics = new ThreadLocal();

    public ElasticSearchClient(String url)
    {
        this.url = url;
    }


    /**
     * Double-checked lazy initialisation: the lock is only taken while the client has not been
     * built yet.
     */
    private JestClient getJestClient()
    {
        // Fast path with no lock once the client exists.
        final JestClient client = lazyLoadedJestClient;
        if (client != null)
            return client;

        synchronized (this)
        {
            // Checked again inside the lock because another thread may have built the client while
            // this one was waiting.
            if (lazyLoadedJestClient != null)
                return lazyLoadedJestClient;
            // 60-second connect and read timeouts, at most 600 pooled connections, and
            // multi-threaded mode, so the one shared instance can serve concurrent searches from
            // all threads.
            final HttpClientConfig clientConfig = new HttpClientConfig
                    .Builder(url)
                    .connTimeout(60 * 1000)
                    .readTimeout(60 * 1000)
                    .maxTotalConnection(600)
                    .multiThreaded(true)
                    .build();
            final JestClientFactory factory = new JestClientFactory();
            factory.setHttpClientConfig(clientConfig);
            // Stores the instance in the volatile field and returns that same instance.
            return lazyLoadedJestClient = factory.getObject();
        }
    }


    /**
     * Wraps each record's filter in its own nested filter on "timeSeries" and ORs them. A document
     * therefore matches when any single one of its nested entries satisfies any one record's
     * filter. For example, three records give an OR of three nested filters.
     */
    private static FilterBuilder createTimeSeriesFilterForObservedTimeSeries(ArrayList<TimeSeriesRecord> timeSeriesRecords)
    {
        ArrayList<FilterBuilder> filterBuilders = new ArrayList<FilterBuilder>();
        for (int i = 0; i < timeSeriesRecords.size(); i++)
        {
            FilterBuilder singleTimeSeries = ElasticSearchUtil.createTimeSeriesFilter(timeSeriesRecords.get(i));
            FilterBuilder nestedSingleTimeSeries = FilterBuilders.nestedFilter("timeSeries", singleTimeSeries);
            filterBuilders.add(nestedSingleTimeSeries);
        }
        return FilterBuilders.orFilter(filterBuilders.toArray(new FilterBuilder[filterBuilders.size()]));
    }

    /**
     * Both terms sit in one AND, and the caller wraps this AND in a single nested filter. Because
     * of that, location and parameter must match in the same nested entry, not in two different
     * entries of one document.
     */
    private static AndFilterBuilder createParameterLocationTimeSeriesFilter(String location, String parameter)
    {
        TermFilterBuilder locationFilter = FilterBuilders.termFilter("timeSeries.locationId", location);
        TermFilterBuilder parameterFilter = FilterBuilders.termFilter("timeSeries.parameterId", parameter);
        return FilterBuilders.andFilter(locationFilter, parameterFilter);
    }


    @Override
    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(String taskRunId)
    {
        // A cached list for this task run is returned as is.
        ArrayList<SimulatedMetaDataRecord> simulatedMetaDataRecords = getElasticSearchCache().getSimulatedMetaDataRecords(taskRunId);
        if (simulatedMetaDataRecords != null)
            return simulatedMetaDataRecords;

        // The set only ever holds this one term, so the OR matches exactly the documents whose
        // taskRunId equals the argument.
        Set<TermFilterBuilder> filterBuilders = new HashSet<>();
        TermFilterBuilder filterBuilderForMetaData = FilterBuilders.termFilter("taskRunId", taskRunId);
        filterBuilders.add(filterBuilderForMetaData);

        OrFilterBuilder orFilterBuilder = FilterBuilders.orFilter(filterBuilders.toArray(new TermFilterBuilder[filterBuilders.size()]));
        SimulatedMetaDataParser parser = new SimulatedMetaDataParser();

        searchInCatalogue(orFilterBuilder, "simulatedmetadata", "seamless_integration_search", parser);

        return parser.getResult();
    }

    /**
     * Creates the thread's cache on first use; clearCache and dispose are the only places that
     * drop it.
     */
    private ElasticSearchCache getElasticSearchCache()
    {
        ElasticSearchCache elasticSearchCache = elasticSearchCaches.get();
        if (elasticSearchCache == null)
        {
            elasticSearchCache = new ElasticSearchCache();
            elasticSearchCaches.set(elasticSearchCache);
        }
        return elasticSearchCache;
    }

    private RunTimeStatistics getRunTimeStatistics()
    {
        // Same lazy per-thread creation as the cache. The final get returns the object that was
        // just set.
        RunTimeStatistics runTimeStatistics = this.runTimeStatistics.get();
        if (runTimeStatistics == null)
        {
            runTimeStatistics = new RunTimeStatistics();
            this.runTimeStatistics.set(runTimeStatistics);
        }
        return this.runTimeStatistics.get();
    }

    @Override
    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(final Set<String> locationIds, final Set<String> parameterIds, final Period period)
    {
        // The range is inclusive at both ends by default. period must not be null; unlike the
        // other overloads, Period.NEVER is not replaced here.
        final RangeFilterBuilder timeZeroFilter = FilterBuilders.rangeFilter(TIME_ZERO).from(period.getStartTime()).to(period.getEndTime());

        final ArrayList<FilterBuilder> filterBuilders = new ArrayList<>();

        // Builds the cross product of the two sets: 2 locations and 3 parameters give 6 nested
        // filters, one per pair. These are ORed, and the result is ANDed with the time range
        // below.
        locationIds.forEach(loc -> parameterIds.forEach(par -> filterBuilders.add(FilterBuilders.nestedFilter("timeSeries",
                                                                                                             createParameterLocationTimeSeriesFilter(loc, par)))));

        final OrFilterBuilder timeSeriesFilter = FilterBuilders.orFilter(filterBuilders.toArray(new FilterBuilder[filterBuilders.size()]));

        final SimulatedMetaDataParser parser = new SimulatedMetaDataParser();

        // This overload does not use the cache; every call queries the catalogue.
        searchInCatalogue(FilterBuilders.andFilter(timeZeroFilter, timeSeriesFilter), "simulatedmetadata", "search", parser);
        return parser.getResult();
    }

    @Override
    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(Period period, TimeSeriesRecord timeSeriesRecord, int fetchCount)
    {
        // Period.NEVER is widened to ANY_TIME for the query only. The cache key below still uses
        // the original period, so NEVER and ANY_TIME calls get separate entries even though they
        // run the same query.
        final Period searchPeriod = period == Period.NEVER ? Period.ANY_TIME : period;
        final RangeFilterBuilder timeZeroFilter = FilterBuilders.rangeFilter(TIME_ZERO).from(searchPeriod.getStartTime()).to(searchPeriod.getEndTime());

        // The key uses a reduced copy of the record, so records that differ only in the fields it
        // sets to "none" share one cache entry.
        final Box<TimeSeriesRecord, Period> cacheKey = createCacheKey(period, timeSeriesRecord);
        final ElasticSearchCache esCache = getElasticSearchCache();
        final ArrayList<SimulatedMetaDataRecord> simulatedMetaDataRecords = esCache.getSimulatedMetaDataRecords(cacheKey);
        // A cache hit is still cut to fetchCount by copying, so the cached list itself is never
        // handed out.
        if (simulatedMetaDataRecords != null)
            return getFilteredList(fetchCount, simulatedMetaDataRecords);

        //First Get the data

        final NestedFilterBuilder timeSeriesFilter = FilterBuilders.nestedFilter("timeSeries",
                ElasticSearchUtil.createFilterForForecastTimeSeries(timeSeriesRecord));

        final SimulatedMetaDataParser parser = new SimulatedMetaDataParser();

        searchInCatalogue(FilterBuilders.andFilter(timeZeroFilter, timeSeriesFilter), "simulatedmetadata",
                "seamless_integration_search", parser);

        final ArrayList<SimulatedMetaDataRecord> result = parser.getResult();

        // The full result is cached before truncation, so later calls with a larger fetchCount can
        // still use this entry.
        esCache.addSimulatedMetaDataRecordsToCache(cacheKey, result);
        return getFilteredList(fetchCount, result);
    }

    private static Box<TimeSeriesRecord, Period> createCacheKey(Period requestPeriod, TimeSeriesRecord originalTimeZeroRecord)
    {
        // Box pairs the reduced record with the period as given, without NEVER replaced.
        TimeSeriesRecord timeSeriesRecord = createTimeSeriesRecordCacheKey(originalTimeZeroRecord);
        return new Box<TimeSeriesRecord, Period>(timeSeriesRecord, requestPeriod);
    }

    private static TimeSeriesRecord createTimeSeriesRecordCacheKey(TimeSeriesRecord timeSeriesRecord)
    {
        // The first, second, fourth and ninth constructor arguments are fixed to "none".
        // Parameter, module instance, time step, qualifiers, ensemble and series type are copied
        // from the given record.
        String dontCare = "none";
        return new TimeSeriesRecord(dontCare, dontCare, timeSeriesRecord.getParameterId(), dontCare, timeSeriesRecord.getModuleInstanceId(),
                                    timeSeriesRecord.getTimeStepId(), timeSeriesRecord.getQualifierIds(), timeSeriesRecord.getEnsembleId(), dontCare,
                                    timeSeriesRecord.getTimeSeriesType());
    }


    /**
     * Copies at most fetchCount elements into a new list. For example, 5 records with fetchCount 3
     * give the first 3, and a fetchCount of 0 or less gives an empty list.
     */
    private static ArrayList<SimulatedMetaDataRecord> getFilteredList(int fetchCount, ArrayList<SimulatedMetaDataRecord> simulatedMetaDataRecords)
    {
        ArrayList<SimulatedMetaDataRecord> filteredResult = new ArrayList<>();
        for (int i = 0; i < simulatedMetaDataRecords.size() && i < fetchCount; i++)
        {
            filteredResult.add(simulatedMetaDataRecords.get(i));

        }
        return filteredResult;
    }

    @Override
    public ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecords(final TimeSeriesRecord timeSeriesRecord, final long time)
    {
        // Answers only from the calling thread's cache, with no catalogue query. It uses the same
        // reduced record as the period-based cache key.
        return getElasticSearchCache().getExternalMetaDataRecords(time, createTimeSeriesRecordCacheKey(timeSeriesRecord));
    }


    @Override
    public ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecords(Period period, TimeSeriesRecord timeSeriesRecord, int fetchCount)
    {
        // As in the simulated lookup, NEVER is widened for the query only, while the cache key
        // keeps the original period.
        final Period searchPeriod = period == Period.NEVER ? Period.ANY_TIME : period;
        final RangeFilterBuilder externalForeCastFilter = FilterBuilders.rangeFilter(EXTERNAL_FORECAST_TIME).from(searchPeriod.getStartTime())
                                                                         .to(searchPeriod.getEndTime());

        final Box<TimeSeriesRecord, Period> cacheKey = createCacheKey(period, timeSeriesRecord);
        final ArrayList<ExternalForecastMetaDataRecord> externalMetaDataRecordsForKey = getElasticSearchCache().
                getExternalForecastMetaDataRecords(cacheKey);
        // A copy of the first fetchCount cached records is returned, so the cache is not exposed.
        if (externalMetaDataRecordsForKey != null)
            return new ArrayList<>(externalMetaDataRecordsForKey.subList(0, Math.min(Math.max(fetchCount, 0), externalMetaDataRecordsForKey.size())));

        final NestedFilterBuilder externalForeCastTimeSeriesFilter = FilterBuilders.nestedFilter("timeSeries",
                ElasticSearchUtil.createFilterForForecastTimeSeries(timeSeriesRecord));

        ExternalForecastParser parser = new ExternalForecastParser();
        searchInCatalogue(FilterBuilders.andFilter(externalForeCastFilter, externalForeCastTimeSeriesFilter), "externalforecastmetadata",
                "seamless_integration_search", parser);
        final ArrayList<ExternalForecastMetaDataRecord> result = parser.getResult();
        final ArrayList<ExternalForecastMetaDataRecord> filteredResult = new ArrayList<>();

        // A fetchCount of 0 or less leaves filteredResult empty, which matches the clamped cache
        // branch.
        for (int i = 0; i < result.size() && i < fetchCount; i++)
        {
            filteredResult.add(result.get(i));

        }

        // As in the simulated lookup, the full result is cached and fetchCount is applied
        // afterwards, so later calls with a different fetchCount can reuse this entry.
        getElasticSearchCache().addExternalMetaDataRecordsToCache(cacheKey, result);

        return filteredResult;
    }

    @Override
    public ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecord(final String areaId, final long startTime,
                                                                                       final long endTime, final String sourceId)
    {
        // Inclusive range on externalForecastTime. A null areaId or sourceId leaves that term out,
        // so the query then matches any area or source.
        final RangeFilterBuilder externalForeCastFilter = FilterBuilders.rangeFilter(EXTERNAL_FORECAST_TIME).from(startTime).to(endTime);

        AndFilterBuilder andFilter = FilterBuilders.andFilter(externalForeCastFilter);

        if (areaId != null)
            andFilter.add(FilterBuilders.termFilter("areaId", areaId));

        if (sourceId != null)
            andFilter.add(FilterBuilders.termFilter("sourceId", sourceId));

        ExternalForecastParser parser = new ExternalForecastParser();
        // Not cached; every call queries the catalogue, using the default scroll page size.
        searchInCatalogue(andFilter, "externalforecastmetadata", "search", parser);
        return parser.getResult();
    }

    @Override
    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecord(final String areaId, final long startTime, final long endTime,
                                                                         final String sourceId)
    {
        // Same shape as the external forecast search above, but the range is on timeZero.
        final RangeFilterBuilder externalForeCastFilter = FilterBuilders.rangeFilter(TIME_ZERO).from(startTime).to(endTime);

        AndFilterBuilder andFilter = FilterBuilders.andFilter(externalForeCastFilter);

        if (areaId != null)
            andFilter.add(FilterBuilders.termFilter("areaId", areaId));

        if (sourceId != null)
            andFilter.add(FilterBuilders.termFilter("sourceId", sourceId));

        SimulatedMetaDataParser parser = new SimulatedMetaDataParser();
        // A page size of 1000 instead of MAX_QUERY_SIZE; scrolling continues while pages come back
        // full. For example, 2500 hits arrive as 1000, 1000 and 500.
        searchInCatalogue(andFilter, "simulatedmetadata", "search", parser, 1000);
        return parser.getResult();
    }

    @Override
    public ArrayList<SnapShotMetaDataRecord> getSnapShotMetaDataRecords(final Period period, final String areaId)
    {
        // Raw, unchecked cast. The elements are whatever DefaultResponseParser builds for
        // SnapShotMetaDataRecord.
        return (ArrayList) searchInCatalogue(ElasticSearchUtil.createPeriodAndAreaFilter(period, areaId), SnapShotMetaDataRecord.class, "snapshot", "search");
    }

    @Override
    public ArrayList<ConfigMetaDataRecord> getRatingCurvesMetaDataRecords(final Period period, final String areaId)
    {
        // Two open-ended ranges together give start ≤ dataSetCreationTime ≤ end.
        final RangeFilterBuilder lowerBoundCreationTimeFilter = FilterBuilders.rangeFilter(DATASET_CREATION_TIME).from(period.getStartTime());
        final RangeFilterBuilder upperBoundCreationTimeFilter = FilterBuilders.rangeFilter(DATASET_CREATION_TIME).to(period.getEndTime());
        // The upper bound sits inside a one-clause AND, which matches the same documents as the
        // bare range.
        final AndFilterBuilder timeFilter = FilterBuilders.andFilter(lowerBoundCreationTimeFilter, FilterBuilders.andFilter(upperBoundCreationTimeFilter));
        // An outer AND, so that the optional area term can be added as another clause.
        AndFilterBuilder filter = FilterBuilders.andFilter(timeFilter);
        if (areaId != null)
            filter.add(FilterBuilders.termFilter("areaId", areaId));

        // Parsed as RatingCurvesMetaDataRecord, but returned through a raw cast under the
        // ConfigMetaDataRecord list type.
        return (ArrayList) searchInCatalogue(filter, RatingCurvesMetaDataRecord.class, "ratingcurvesmetadata", "search");
    }

    @Override
    public ArrayList<ConfigMetaDataRecord> getConfigMetaDataRecords(final Period period, final String areaId)
    {
        // Same time bounds as the rating-curve lookup, here for the config index.
        final RangeFilterBuilder lowerBoundCreationTimeFilter = FilterBuilders.rangeFilter(DATASET_CREATION_TIME).from(period.getStartTime());
        final RangeFilterBuilder upperBoundCreationTimeFilter = FilterBuilders.rangeFilter(DATASET_CREATION_TIME).to(period.getEndTime());
        final AndFilterBuilder timeFilter = FilterBuilders.andFilter(lowerBoundCreationTimeFilter, FilterBuilders.andFilter(upperBoundCreationTimeFilter));
        AndFilterBuilder filter = FilterBuilders.andFilter(timeFilter);
        if (areaId != null)
            filter.add(FilterBuilders.termFilter("areaId", areaId));

        return (ArrayList) searchInCatalogue(filter, ConfigMetaDataRecord.class, "configmetadata", "search");
    }

    @Override
    public ArrayList<ProductsMetaDataRecord> getProductsMetaDataRecords(final Period period, final String areaId)
    {
        // Uses archiveTime, unlike the creation-time bounds of the config and rating-curve
        // lookups.
        final RangeFilterBuilder lowerBoundCreationTimeFilter = FilterBuilders.rangeFilter(ARCHIVE_TIME).from(period.getStartTime());
        final RangeFilterBuilder upperBoundCreationTimeFilter = FilterBuilders.rangeFilter(ARCHIVE_TIME).to(period.getEndTime());
        final AndFilterBuilder timeFilter = FilterBuilders.andFilter(lowerBoundCreationTimeFilter, FilterBuilders.andFilter(upperBoundCreationTimeFilter));
        AndFilterBuilder filter = FilterBuilders.andFilter(timeFilter);
        if (areaId != null)
            filter.add(FilterBuilders.termFilter("areaId", areaId));

        return (ArrayList) searchInCatalogue(filter, ProductsMetaDataRecord.class, "productsmetadata", "search");
    }

    @Override
    public ArrayList<MessagesMetaDataRecord> getMessagesMetaDataRecords(final Period period, final String areaId)
    {
        // The time and area filtering is built by ElasticSearchUtil.createPeriodAndAreaFilter.
        return (ArrayList) searchInCatalogue(ElasticSearchUtil.createPeriodAndAreaFilter(period, areaId), MessagesMetaDataRecord.class, "messagesmetadata", "search");
    }

    @Override
    public ArrayList<ObservedMetaDataRecord> getObservedMetaDataRecords(final Period period, final String areaId, final String sourceId,
                                                                        final String warningTypeId)
    {
        AndFilterBuilder filter = ElasticSearchUtil.createPeriodAndAreaFilter(period, areaId);
        if (sourceId != null)
            filter.add(FilterBuilders.termFilter("sourceId", sourceId));
        // The warning type is matched as a term against the thresholdCrossings field.
        if (warningTypeId != null)
            filter.add(FilterBuilders.termFilter("thresholdCrossings", warningTypeId));

        ObservedMetaDataParser parser = new ObservedMetaDataParser();
        searchInCatalogue(filter, "observedmetadata", "search", parser);
        return (ArrayList) parser.getResult();
    }

    @Override
    public ParameterLocationResponse parseLocationsAndParameters(final Period period, final String areaId, final String sourceId)
    {
        ParameterLocationResponse parameterLocationResponse = new ParameterLocationResponse();
        final long start = period.getStartTime();
        final long end = period.getEndTime();
        // Builds a new Period from the start and end of the given one before building the filter.
        AndFilterBuilder filter = ElasticSearchUtil.createPeriodAndAreaFilter(new Period(start, end), areaId);
        if (sourceId != null)
            filter.add(FilterBuilders.termFilter("sourceId", sourceId));
        // Uses a scroll page size of 100, set in getLocationsAndParameters.
        parameterLocationResponse.add(getLocationsAndParameters(filter, "observedmetadata", "search"));
        return parameterLocationResponse;
    }

    @Override
    public ArrayList<ObservedMetaDataRecord> getObservedMetaDataRecords(Period period, ArrayList<TimeSeriesRecord> timeSeriesRecords)
    {
        // The period filter is an OR, and it is combined by AND with the OR of nested time-series
        // filters built above.
        OrFilterBuilder periodFilter = ElasticSearchUtil.createPeriodFilter(period);
        FilterBuilder timeSeriesFilter = createTimeSeriesFilterForObservedTimeSeries(timeSeriesRecords);
        AndFilterBuilder filterBuilder = FilterBuilders.andFilter(periodFilter, timeSeriesFilter);

        if(log.isDebugEnabled())
            log.debug("Start searching for observed data in period:" + period + " and " + timeSeriesRecords.size() + " time series");

        ObservedMetaDataParser parser = new ObservedMetaDataParser();
        searchInCatalogue(filterBuilder, "observedmetadata", "search", parser);
        return (ArrayList) parser.getResult();
    }

    @Override
    public List<TimeSeriesSetRecord> getObservedMetaDataRecords(String filterId, Period period, String[] locations, String[] parameters,
                                                                                String[] qualifiers, String[] moduleInstances)
    {
        // Makes a separate catalogue query for the filter record first; a null filterId skips that
        // query and gives null.
        FilterRecord filterRecord = getFilter(filterId);
        AndFilterBuilder filterBuilder = createSearchFilter(filterId, period, locations, parameters, qualifiers, moduleInstances, filterRecord);
        return searchInCatalogue(filterBuilder, TimeSeriesSetRecord.class, "timeseriesset", "search");
    }

    /**
     * The period filter and an AND of all location, parameter, qualifier and module-instance
     * filters are always present. When filterId is non-null, filterRecord must also be non-null,
     * because its area, source and series-type fields are read to add more terms.
     */
    private static AndFilterBuilder createSearchFilter(String filterId, Period period, String[] locations, String[] parameters,
                                                       String[] qualifiers, String[] moduleInstances, FilterRecord filterRecord)
    {
        OrFilterBuilder periodFilter = ElasticSearchUtil.createPeriodFilter(period);
        final ArrayList<FilterBuilder> timeSeriesFilters = ElasticSearchUtil.createTimeSeriesFilter(locations, parameters, qualifiers, moduleInstances);
        AndFilterBuilder andFilterBuilder = FilterBuilders.andFilter(periodFilter, FilterBuilders.andFilter(timeSeriesFilters.toArray(
                new FilterBuilder[timeSeriesFilters.size()])));

        if(filterId != null)
        {
            String areaId = filterRecord.getAreaId();
            if(areaId != null)
                andFilterBuilder.add(FilterBuilders.termFilter("areaId", areaId));
            String sourceId = filterRecord.getSourceId();
            if(sourceId != null)
                andFilterBuilder.add(FilterBuilders.termFilter("sourceId", sourceId));
            String archiveTimeSeriesType = filterRecord.getArchiveTimeSeriesType();
            if(archiveTimeSeriesType != null)
                andFilterBuilder.add(FilterBuilders.termFilter("timeSeriesType", ArchiveTimeSeriesType.valueOf(archiveTimeSeriesType).getType()));
        }
        return andFilterBuilder;
    }

    /**
     * Runs one scrolling search and calls consumer once per page, including the first. The
     * consumer gets the raw JestResult, while the parser here only supplies the field list.
     */
    private void performSearch(String index, String type, FilterBuilder filter, ElasticSearchResponseParser parser,
                                      Consumer<JestResult> consumer, int size)
    {
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();

        // The filter is applied as a post_filter; a null filter leaves it out, so the query is not
        // filtered.
        if (filter != null)
            searchSourceBuilder.postFilter(filter);

        searchSourceBuilder.size(MAX_QUERY_SIZE);

        // Limits the returned fields only when the parser names some; otherwise the full documents
        // come back.
        if (parser.getRequiredFields() != null)
            searchSourceBuilder.fields(parser.getRequiredFields());

        // The size request parameter sets the page size, and "scroll" keeps the search context
        // alive for one minute between page requests.
        Search search = new Search.Builder(searchSourceBuilder.toString()).addIndex(index).addType(type)
                                                                          .setParameter("size", size).setParameter("scroll", "1m").build();


        try
        {
            final long startTime = System.currentTimeMillis();
            if(log.isDebugEnabled())
                log.debug("Start query to catalogue in index " + index + " and type " + type);
            JestResult jestResult = getJestClient().execute(search);
            consumer.accept(jestResult);
            // Every later page request must use the scroll id taken from the latest response.
            String scrollId = jestResult.getJsonObject().get("_scroll_id").getAsString();

            // Fetches pages while the last one was full. For example, with size 1000 and 2500 hits
            // there are three consumer calls: 1000, 1000 and 500. With exactly 2000 hits a final
            // empty page is fetched as well.
            while (jestResult.getJsonObject().getAsJsonObject("hits").getAsJsonArray("hits").size() == size)
            {
                SearchScroll scroll = new SearchScroll.Builder(scrollId, "1m").build();
                jestResult = getJestClient().execute(scroll);
                consumer.accept(jestResult);
                scrollId = jestResult.getJsonObject().get("_scroll_id").getAsString();
            }

            long endTime = System.currentTimeMillis();
            // Records the total time for all pages under the index name, in the calling thread's
            // statistics. Nothing is recorded when the search fails.
            this.getRunTimeStatistics().add(index, endTime -startTime);
            if(log.isDebugEnabled())
                log.debug("Query finished in  " + ((float)(endTime - startTime) / 1000) + " seconds. Request was successful:" +  jestResult.isSucceeded());
        }
        catch (Exception e)
        {
            // Any failure is wrapped in a new CatalogueException, including a CatalogueException
            // thrown by the consumer for a failed page.
            throw new CatalogueException("Please check if you have configured the correct URL in the " +
                                                 "SystemConfigFiles/Archives.xml and that the catalogue is available!" + e.getMessage(), e);
        }
    }


    /**
     * Generic path for record types without their own parser; DefaultResponseParser builds
     * instances of recordType.
     */
    private List searchInCatalogue(FilterBuilder filter, Class recordType, String index, String type)
    {
        DefaultResponseParser parser = new DefaultResponseParser(recordType);
        searchInCatalogue(filter, index, type, parser);
        return parser.getResult();
    }

    @Override
    public LocationRecord getLocation(String locationId)
    {
        // Exact term match on locationId.
        ArrayList<LocationRecord> result = (ArrayList) searchInCatalogue(FilterBuilders.termFilter("locationId", locationId), LocationRecord.class, "location", "search");
        // More than one match throws, and no match returns null.
        if(result.size() > 1)
            throw new RuntimeException("Too many locations found");
        return result.size() == 1 ? result.get(0) : null;
    }

    @Override
    public ArrayList<LocationRecord> getLocations(long creationTimeFrom)
    {
        // Lower bound only: every location created at or after creationTimeFrom, with no upper
        // limit.
        return (ArrayList) searchInCatalogue(FilterBuilders.rangeFilter(CREATION_TIME).from(creationTimeFrom), LocationRecord.class, "location", "search");
    }

    @Override
    public ArrayList<ModuleInstanceRecord> getModuleInstances(long creationTimeFrom)
    {
        // Same open-ended creation-time lookup, for module instances.
        return (ArrayList) searchInCatalogue(FilterBuilders.rangeFilter(CREATION_TIME).from(creationTimeFrom), ModuleInstanceRecord.class, "moduleinstance", "search");
    }

    @Override
    public FilterRecord getFilter(String filterId)
    {
        // A null id returns null without querying; callers such as getObservedMetaDataRecords rely
        // on this.
        if(filterId == null)
            return null;
        FilterBuilder filterBuilder = FilterBuilders.termFilter("filterId", filterId);
        FilterRecordParser parser = new FilterRecordParser();
        searchInCatalogue(filterBuilder, "filter", "search", parser);
        ArrayList<FilterRecord> result = (ArrayList) parser.getResult();
        // Same uniqueness rule as getLocation: more than one match throws, and no match returns
        // null.
        if(result.size() > 1)
            throw new RuntimeException("Too many filters found");
        return result.size() == 1 ? result.get(0) : null;
    }

    @Override
    public ArrayList<QualifierRecord> getQualifiers(long creationTimeFrom)
    {
        // Open-ended creation-time lookup for qualifiers.
        return (ArrayList) searchInCatalogue(FilterBuilders.rangeFilter(CREATION_TIME).from(creationTimeFrom), QualifierRecord.class, "qualifier", "search");
    }

    @Override
    public ArrayList<ParameterRecord> getParameters(long creationTimeFrom)
    {
        // Open-ended creation-time lookup for parameters.
        return (ArrayList) searchInCatalogue(FilterBuilders.rangeFilter(CREATION_TIME).from(creationTimeFrom), ParameterRecord.class, "parameter", "search");
    }


    private ParameterLocationResponse getLocationsAndParameters(FilterBuilder filterBuilder, String index, String type)
    {
        ParameterLocationsParser parser = new ParameterLocationsParser();
        // Scrolls in pages of 100, so large results take many round trips.
        searchInCatalogue(filterBuilder, index, type, parser, 100);
        return parser.getResult();
    }


    private void searchInCatalogue(FilterBuilder filter, String index, String type, ElasticSearchResponseParser parser)
    {
        // Default page size of MAX_QUERY_SIZE for every caller that does not pass one.
        searchInCatalogue(filter, index, type, parser, MAX_QUERY_SIZE);
    }

    private void searchInCatalogue(final FilterBuilder filter, final String index, final String type, final ElasticSearchResponseParser parser, final int size)
    {
        performSearch(index, type, filter, parser,
                res ->
                {
                    // A page is parsed only if it has no error message and reports success.
                    // Otherwise the exception ends the scroll and propagates through
                    // performSearch, so the partly filled parser is never read.
                    if (res.getErrorMessage() == null && res.isSucceeded())
                        parser.parse(res);
                    else
                        throw new CatalogueException("it was possible to execute the query to the catalogue successfully! " + res.getErrorMessage());
                }
                , size);
    }

}
