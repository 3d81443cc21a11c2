/*
 * Reads stored time series into arrays, with every overload ending in the header-based read that
 * takes a memory limit and an external-download switch. That read calls privateRead and, when
 * external data integration is enabled, re-reads external historical headers in chunks of about a
 * year. It hands each result to the blobs' external data integration hook and starts over once if
 * the integration cache-file clear count changed meanwhile. privateRead takes references on the
 * needed blobs, loads them into this view's cache and builds one array per header. It then applies
 * flags, modifiers, validation limits, conversions, post-processing and qualifier summing, and in
 * its finally block releases the references, empties the cache and resets the shared array
 * builder.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.openapi.TimeSeriesSets;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class TimeSeriesView implements nl.ixvodex.fews.openapi.TimeSeriesView {

    private static final Logger log = Logger.getLogger(TimeSeriesView.class);
    /** Buffer array to prevent allocations of scalar builder. */
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<TimeSeriesArray>();


    /** True if removeEmptyDynamicEnsembleMembersForReadComplete is required to remove empty ensemble members for complete forecast views. */
    private boolean removeEmptyDynamicEnsembleMembersForReadCompleteForecast = true;

    /** True by default. */
    private boolean modifiersVisible = true;
    /** False by default. */
    private boolean extremeValuesValidationLimitsVisible = false;

    /** Should time series with an empty values array be added. Default is true. */
    private boolean emptyTimeSeriesVisible = true;

    /** Defines which parts of a time series created by read(TimeSeriesSet) must be summed into a single time series. */
    private QualifierGroups sumQualifierGroups = QualifierGroups.NONE;

    /** If all time series headers to be read are from the same workflow, it is defined in this field. */
    private WorkflowDescriptor singleWorkflowDescriptor = null;

    /**
     * Filled by loadWhenNotExceedingCacheSize and emptied by clearCache in the finally block of
     * each privateRead, so blobs are not kept here from one read to the next.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);

    /** Buffer for blobs that need to be downloaded. */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    /**
     * Only the first neededBlobsSize slots are in use; the finally block of privateRead nulls them
     * and resets the size, so no blob stays referenced after a read.
     */
    private int neededBlobsSize = 0;
    /**
     * When true, scheduleDownloadRequiredBlobs runs in the finally block of every privateRead,
     * also when the read failed.
     */
    private boolean downloadScheduledOnDemand = false;

    /**
     * Passed as the queue key to every afterTimeSeriesRead call of the external data integration
     * hook.
     */
    private Object externalDataIntegrationQueueKey = null;

    /**
     * NO_DOWNLOAD makes read return its first result unchanged; SYNCHRONOUS_DOWNLOAD is passed to
     * the hook as true and ASYNCHRONOUS_DOWNLOAD as false.
     */
    public enum ExternalDataDownloadMode
    {NO_DOWNLOAD, SYNCHRONOUS_DOWNLOAD, ASYNCHRONOUS_DOWNLOAD}

    private ExternalDataDownloadMode externalDataIntegrationMode = ExternalDataDownloadMode.NO_DOWNLOAD;
    private final TimeSeriesBlobs blobs;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    /**
     * Handed to ThreadUtils.checkInterrupted and replaced by its return value each time, so the
     * value carries over between calls on this view.
     */
    private long checkInterruptedTime = Long.MIN_VALUE;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    /**
     * Used by readRatingCurve to turn an absolute period into a period relative to this time.
     */
    private final long systemTime;

    //progress value is between 0 and 100.
    private volatile int progress = 100;




    /**
     * Builds a single header for the set and delegates to the single-header read, so the result is
     * null when nothing was kept.
     */
    public TimeSeriesArray readOne(final TimeSeriesSet timeSeriesSet) throws DataStoreException {
        return read(createTimeSeriesHeader(timeSeriesSet));
    }

    /** This method is implemented to match the methods defined in the OpenApi interface. */
    public TimeSeriesArrays read(final nl.ixvodex.fews.openapi.TimeSeriesSets timeSeriesSets) throws nl.ixvodex.fews.openapi.DataStoreException {
        // The cast assumes the argument is the region implementation of TimeSeriesSets; any other
        // implementation raises a ClassCastException, and the three methods below follow the same
        // pattern.
        return read((nl.ixvodex.fews.system.data.config.region.TimeSeriesSets)timeSeriesSets);
    }

    /** This method is implemented to match the methods defined in the OpenApi interface. */
    public TimeSeriesArray read(final nl.ixvodex.fews.openapi.FewsTimeSeriesHeader fewsTimeSeriesHeader) throws nl.ixvodex.fews.openapi.DataStoreException {
        return read((FewsTimeSeriesHeader)fewsTimeSeriesHeader);
    }

    /** This method is implemented to match the methods defined in the OpenApi interface. */
    public TimeSeriesArrays read(final nl.ixvodex.fews.openapi.FewsTimeSeriesHeaders timeSeriesHeaders) throws nl.ixvodex.fews.openapi.DataStoreException {
        return read((FewsTimeSeriesHeaders)timeSeriesHeaders);
    }

    /** This method is implemented to match the methods defined in the OpenApi interface. */
    public nl.ixvodex.fews.openapi.FewsTimeSeriesHeaders createTimeSeriesHeaders(final TimeSeriesSets timeSeriesSets) throws nl.ixvodex.fews.openapi.DataStoreException {
        return createTimeSeriesHeaders((nl.ixvodex.fews.system.data.config.region.TimeSeriesSets)timeSeriesSets);
    }

    /**
     * Reads without a memory limit and without external download, through
     * read(FewsTimeSeriesHeaders).
     */
    public TimeSeriesArrays read(final nl.ixvodex.fews.system.data.config.region.TimeSeriesSets timeSeriesSets) throws DataStoreException {
        return read(createTimeSeriesHeaders(timeSeriesSets));
    }

    /**
     * Reads ratingCurve timeseries as defined partially by the input parameters.
     *
     * @param period       timeperiod to read, note the use of missing warmup is not supported, rating curves are always assumed to be the same throughout the period.
     * @param location     location to read.
     * @param qualifierSet qualifierSet to read
     * @return a single rating curve time series
     */
    @Deprecated
    public TimeSeriesArray readRatingCurve(final Period period, final Location location, final QualifierSet qualifierSet) {
        try {
            // The view period of the ad hoc set is expressed relative to systemTime, taken when
            // this view was made.
            final RelativePeriod relativeViewPeriod = period.toRelativePeriod(systemTime);
            // Builds an unnamed rating curve set for the single location as external historical
            // data with an irregular time step and only the main ensemble member.
            final TimeSeriesSet timeSeriesSet = new TimeSeriesSet("", ModuleInstanceDescriptors.NONE,
                    TimeSeriesValueType.RATING_CURVE, Parameter.NONE, Parameters.NONE, qualifierSet, LocationRelation.NONE,
                    location.asList(), TimeSeriesType.EXTERNAL_HISTORICAL, IrregularTimeStep.INSTANCE, RelativePeriod.NEVER,
                    TimeSpan.NONE, relativeViewPeriod, false, false, RelativePeriod.NEVER, RelativePeriod.TO_ZERO, IrregularTimeStep.INSTANCE,
                    TimeSeriesReadWriteMode.ADD_ORIGINALS, 315360000000L, 0,
                    ReadTransformation.NONE, EnsembleSelection.ONLY_MAIN, EmptyGeoMultiPoint.WGS_1984, TimeSeriesPostProcessingType.NONE);
            final TimeSeriesArrays arrays = read(timeSeriesSet);
            // A second match is an error, so the caller never silently gets one of several curves.
            if (arrays.size() > 1) {
                throw new Exception("More than one rating curve was retrieved for the location:" + location + " qualifier:" + qualifierSet);
            }
            return arrays.get(0);
        } catch (final Exception e) {
            // Every failure, including DataStoreException and the multiple-curve check above,
            // reaches the caller unchecked.
            throw new RuntimeException(e);
        }
    }

    /** @return the time series read for the time series set. */
    public TimeSeriesArrays read(final TimeSeriesSet timeSeriesSet) throws DataStoreException {
        return read(createTimeSeriesHeaders(timeSeriesSet));
    }

    /** @return the time series read for the header, or null when nothing was read. */
    public TimeSeriesArray read(final FewsTimeSeriesHeader timeSeriesHeader) throws DataStoreException {
        // Wraps the header in a one-element header list; the result is empty when, for example,
        // the array was empty and emptyTimeSeriesVisible is false.
        final TimeSeriesArrays res = read(new FewsTimeSeriesHeaders(timeSeriesHeader));
        if (res.isEmpty()) {
            return null;
        }
        return res.get(0);
    }






    public TimeSeriesArrays read(final FewsTimeSeriesHeaders timeSeriesHeaders) throws DataStoreException {
        // Long.MAX_VALUE disables the memory limit in privateRead, and false skips the external
        // download branch.
        return read(timeSeriesHeaders, Long.MAX_VALUE, false);
    }

    public TimeSeriesArrays read(final FewsTimeSeriesHeaders timeSeriesHeaders, final long maxMemorySize, final boolean externalDataDownload) throws DataStoreException
    {
        Arguments.require.notNull(timeSeriesHeaders);
        // At most two attempts; if both notice a change in the cache-file clear count, the loop
        // ends in the exception below.
        for (int i = 0; i < 2; i++) {
            // Snapshot taken before reading; a different count afterwards means integration cache
            // files were cleared during this attempt, so its result is not returned.
            final int cacheFileClearCount = blobs.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount();
            TimeSeriesArrays res = privateRead(timeSeriesHeaders, maxMemorySize);
            // Without a download mode or without the caller asking for a download, the first read
            // is the answer.
            if (externalDataIntegrationMode == ExternalDataDownloadMode.NO_DOWNLOAD || !externalDataDownload) {
                return res;
            }
            if (cacheFileClearCount == blobs.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount()) {
                final Period forecastSearchPeriod = getForecastSearchPeriod();
                // Fewer arrays than headers is taken as a sign that some headers produced nothing;
                // only then are external historical headers re-read in chunks.
                if (timeSeriesHeaders.size() > res.size()) {
                    // The map holds every external historical header, loaded or not, grouped by
                    // parameter; other time series types are never re-read here.
                    final Map<Parameter, Set<FewsTimeSeriesHeader>> externalHistoricalHeaders = getNotLoadedHeaders(timeSeriesHeaders);
                    for (final Map.Entry<Parameter, Set<FewsTimeSeriesHeader>> entry : externalHistoricalHeaders.entrySet()) {
                        // Taken from the current result, which is replaced after each parameter,
                        // so later parameters use the period of the refreshed read.
                        final Period period = res.getPeriod();
                        long start = period.getStartTime();
                        // 52 weekly steps, about 364 days per chunk; for an 800-day period
                        // starting at day 0 the chunks are 0-364, 364-728 and 728-800.
                        final long lengthReadPeriod = SimpleEquidistantTimeStep.WEEK.getMaximumStepMillis() * 52L;
                        long end = start + lengthReadPeriod;
                        if (end > period.getEndTime()) {
                            end = period.getEndTime();
                        }
                        // Stops when start reaches the end of the period exactly; a zero-length
                        // period runs no chunk.
                        while (start != period.getEndTime()) {
                            final FewsTimeSeriesHeaders fewsTimeSeriesHeaders = new FewsTimeSeriesHeaders(entry.getValue());
                            // Each chunk gets copies of the headers whose view period is widened
                            // to the time step's valid times.
                            final FewsTimeSeriesHeader[] headers = createHeadersForPeriod(fewsTimeSeriesHeaders, start, end);
                            final TimeSeriesArrays resForPeriod = privateRead(new FewsTimeSeriesHeaders(headers), Long.MAX_VALUE);

                            // The hook sees each chunk's arrays; its return value is ignored here
                            // and only the final call below can add headers.
                            blobs.getExternalDataIntegrationHook().afterTimeSeriesRead(
                                    resForPeriod, externalDataIntegrationMode == ExternalDataDownloadMode.SYNCHRONOUS_DOWNLOAD, externalDataIntegrationQueueKey, forecastSearchPeriod);

                            start = end;
                            end = end + lengthReadPeriod;
                            if (end > period.getEndTime()) {
                                end = period.getEndTime();
                            }
                        }

                        // Repeated for every parameter after its chunks, so res reflects whatever
                        // the hook stored during the chunked reads.
                        res = privateRead(timeSeriesHeaders, maxMemorySize); //do normal read in order to get all the results!
                    }
                }
                // Called once on the full result; a non-null return lists further headers to read.
                final FewsTimeSeriesHeaders newHeaders = blobs.getExternalDataIntegrationHook().afterTimeSeriesRead(
                        res, externalDataIntegrationMode == ExternalDataDownloadMode.SYNCHRONOUS_DOWNLOAD, externalDataIntegrationQueueKey, forecastSearchPeriod);
                if (newHeaders != null) {
                    // The new headers' groups are internalized against the blobs' groups before
                    // privateRead builds queries from them.
                    TimeSeriesViewUtils.internalizeTimeSeriesGroups(newHeaders, blobs.getTimeSeriesGroups());
                }
                if (cacheFileClearCount == blobs.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount()) {
                    if (newHeaders != null) {
                        // When the hook returned headers, the result becomes the read of those
                        // headers alone.
                        res = privateRead(newHeaders, maxMemorySize);
                    }
                    // A change after the last read sends the loop into its second attempt.
                    if (cacheFileClearCount == blobs.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount()) {
                        return res;
                    }
                }
            }
        }
        throw new DataStoreException("Too much external data requested, increase cache file size in client config");
    }

    private static FewsTimeSeriesHeader[] createHeadersForPeriod(final FewsTimeSeriesHeaders externalHistoricalHeaders,
                                                                 final long start, final long end) {
        final FewsTimeSeriesHeader[] headers = new FewsTimeSeriesHeader[externalHistoricalHeaders.size()];
        for (int j = 0; j < headers.length; j++) {
            final TimeStep timeStep = externalHistoricalHeaders.get(j).getTimeStep();
            // The chunk start is rounded down and the end rounded up to valid times, so with an
            // hourly step 10:30 to 14:15 becomes 10:00 to 15:00.
            final long startTime = timeStep.isValidTime(start) ? start : timeStep.previousTime(start);
            final long endTime = timeStep.isValidTime(end) ? end : timeStep.nextTime(end);
            final Period periodForHeader = new Period(startTime, endTime);
            headers[j] = externalHistoricalHeaders.get(j).createCopyNewViewPeriod(periodForHeader);
        }
        return headers;
    }

    private static Map<Parameter, Set<FewsTimeSeriesHeader>> getNotLoadedHeaders(final FewsTimeSeriesHeaders timeSeriesHeaders) {
        final Map<Parameter, Set<FewsTimeSeriesHeader>> notLoadedHeaders = new HashMap<Parameter, Set<FewsTimeSeriesHeader>>();
        for (int i = 0; i < timeSeriesHeaders.size(); i++) {
            final FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
            if (header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {
                if (!notLoadedHeaders.containsKey(header.getParameter())) {
                    notLoadedHeaders.put(header.getParameter(), new HashSet<FewsTimeSeriesHeader>());
                }
                // A HashSet is used per parameter, so equal headers are read once and their order
                // is not kept.
                notLoadedHeaders.get(header.getParameter()).add(header);
            }
        }
        return notLoadedHeaders;
    }

    /** @return the time series read for the headers. */
    private TimeSeriesArrays privateRead(final FewsTimeSeriesHeaders timeSeriesHeaders, final long maxMemorySize) throws DataStoreException {
        // Debug logging of each set is skipped for an empty header list.
        if (!timeSeriesHeaders.isEmpty()) {
            if (log.isDebugEnabled()) {
                final nl.ixvodex.fews.system.data.config.region.TimeSeriesSets sets = timeSeriesHeaders.getTimeSeriesSets();
                for (int i = 0, n = sets.size(); i < n; i++) {
                    if (log.isDebugEnabled()) {
                        log.debug("read time series for " + sets.get(i));
                    }
                }
            }
        }

        checkThread();

        TimeSeriesViewUtils.addReadTimeSeriesGroups(runningTaskRunDescriptor, timeSeriesHeaders);
        // Groups are internalized before the queries are built, because the queries are derived
        // from the blobs' groups.
        TimeSeriesViewUtils.internalizeTimeSeriesGroups(timeSeriesHeaders, blobs.getTimeSeriesGroups());
        final TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getTimeSeriesQueries(timeSeriesHeaders, blobs.getTimeSeriesGroups());

        // Checked before any blob reference is taken, so an interrupt here leaves no reference to
        // release.
        checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);

        long start = System.nanoTime();
        final TimeSeriesBlob[] referencedBlobs;
        if (headerFactory.getViewMode() == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) {
            // In this mode only blobs of the headers' system activity descriptors are referenced.
            referencedBlobs = blobs.incrementReferenceCounter(timeSeriesHeaders.getSingleSystemActivityDescriptors(), timeSeriesQueries);
        } else {
            referencedBlobs = blobs.incrementReferenceCounter(timeSeriesQueries);
        }
        final TimeSeriesArray scalarBuilderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);

        try {
            // Computed once and shared by every per-header read and by loadNextHeaders.
            final IntSet referencedLocalIntIds = TimeSeriesBlob.getLocalIntIdSet(referencedBlobs);
            final IntSet referencedTimeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(referencedBlobs);

            final boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);

            // When all referenced blobs fit in the cache no further loading is needed; otherwise
            // -1 makes header 0 trigger loadNextHeaders, whose returned index marks the last
            // header covered by that batch.
            int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;

            TimeSeriesArrays res = new TimeSeriesArrays(FewsTimeSeriesHeader.class, timeSeriesHeaders.size());
            long memorySize = 0;
            for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
                progress = i * 100 / n;

                checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
                if (i > lastLoadedHeaderIndex) {
                    lastLoadedHeaderIndex = loadNextHeaders(timeSeriesHeaders, i, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries);
                }

                final FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
                final TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
                if (timeSeriesGroup.getIndex() == -1 && header.getTimeSeriesSet().getReadWriteMode().isReadOnly() && log.isDebugEnabled()) {
                    log.debug("Trying to read time series data for a not yet used key combination:" + timeSeriesGroup);
                }

                final TimeSeriesArray timeSeriesArray;
                try {
                    // The flag tells the per-header read whether its blobs were loaded; after a
                    // successful bulk load it is true for every header.
                    timeSeriesArray = privateRead(header, singleWorkflowDescriptor, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries, lastLoadedHeaderIndex >= i, null, scalarBuilderBuffer, SystemActivityDescriptor.NONE);
                } catch (final OutOfMemoryError e) {
                    // The new error keeps the message and adds the steps, period and header that
                    // were being read.
                    throw new OutOfMemoryError(e.getMessage() + " while reading " + TimeSeriesViewUtils.getStepsAndPeriod(header, getMaximumViewPeriod()) + " for " + header);
                }

                // Grid cell average arrays are kept only when the array builder reports a cell was
                // found for the read just made.
                if ((emptyTimeSeriesVisible || !timeSeriesArray.isEmpty())
                        && (header.getTimeSeriesSet().getPostProcessingType() != TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE
                        || arrayBuilder.isAnyCellFoundForGridCellAverage())) {
                    res.add(timeSeriesArray);
                    // Only kept arrays count, and the array that reaches the limit is still
                    // included: with a limit of 100 and sizes 60 and 50, both are kept and the
                    // loop stops.
                    if (maxMemorySize != Long.MAX_VALUE) {
                        memorySize = memorySize + timeSeriesArray.getMemorySize();
                        if (memorySize >= maxMemorySize) {
                            break;
                        }
                    }
                }
            }
            // Missing flag sources are added before modifiers, validation limits, read conversions
            // and set post-processing are applied, in that order.
            addMissingFlagSources(res, scalarBuilderBuffer);
            if (modifiersVisible && headerFactory.getViewMode() != TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) {
                applyModifiers(res);
            }
            if (extremeValuesValidationLimitsVisible) {
                addValidationRulesToHeader(res);
            }
            TimeSeriesViewUtils.applyReadConversions(res);
            res = TimeSeriesViewUtils.applyTimeSeriesSetPostProcessing(res);
            // Empty dynamic ensemble members are removed only for a read without a memory limit,
            // where the result holds every header.
            if (maxMemorySize == Long.MAX_VALUE && headerFactory.getDefaultEnsemble() == Ensemble.ONLY_MAIN && removeEmptyDynamicEnsembleMembersForReadCompleteForecast) {
                res = TimeSeriesViewUtils.removeEmptyDynamicEnsembleMembersForReadCompleteForecast(res);
            }

            res.trimToSize();

            return TimeSeriesViewUtils.sumQualifierGroups(res, sumQualifierGroups);
        } finally {

            // Runs on success and on failure alike, so pending downloads are scheduled even for a
            // read that threw.
            if (downloadScheduledOnDemand) {
                scheduleDownloadRequiredBlobs();
            }
            Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
            neededBlobsSize = 0;

            start = System.nanoTime();
            // Releases exactly the references taken at the start of the read, then empties this
            // view's cache.
            blobs.decrementReferenceCounter(referencedBlobs);
            blobs.clearCache(cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);

            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, scalarBuilderBuffer);

            // The array builder is shared by all reads of this view and must start each read
            // without state from the previous one.
            arrayBuilder.reset();
        }
    }

}
