/*
 * Reads time series arrays and samples for sets of headers from reference-counted blobs in the
 * data store, and can pull missing external data from the archive and read again. The public read
 * calls privateRead, then optionally hands the result to the external data integration hook and
 * rereads when the hook reports a changed cache file. privateRead and readSamples share one
 * sequence: notify each header, build queries, pin blobs, load them whole or in chunks, build one
 * array per header, then release blobs, cache, buffer and builder state in finally. Fields such as
 * maxMemoryExceeded, progress and the last sync levels are overwritten by each read, so one
 * instance serves one read at a time.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesQuery;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads time series and samples from the data store and downloads missing external data from the archive.
 */
public class TimeSeriesView {

    private static final Logger log = LogManager.getLogger();

    /**
     * Per-thread scratch array borrowed by each read through getBuffer and handed back through
     * setBuffer in finally, so reads on the same thread can reuse it.
     */
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<>();

    /**
     * Only consulted when a read is uncapped (maxMemoryForBlob is Long.MAX_VALUE) and the default
     * ensemble is ONLY_MAIN; then empty arrays whose header has a memberOf value are dropped.
     */
    private boolean removeEmptyDynamicEnsembleMembersForReadCompleteForecast = true;
    /**
     * When true and the read is uncapped, non-empty arrays of ensemble member index 0 that have
     * non-missing flags but no missing flags are dropped, leaving only series that still contain
     * missing values.
     */
    private boolean removeEmptyAndFullyCompletedMissing = false;
    private boolean temporaryAlwaysVisible = false;
    private QualifierGroups sumQualifierGroups = QualifierGroups.NONE;
    private WorkflowDescriptor singleWorkflowDescriptor = null;

    /**
     * Passed to loadWhenNotExceedingCacheSize on every read and cleared through clearCache in the
     * finally block, so loaded data does not outlive one read.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Grown and filled outside these methods; after each read slots 0 to neededBlobsSize-1 are
     * nulled and the size reset to 0 so the array keeps no blobs referenced.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;

    /**
     * Reset to false at the start of each privateRead and set when the accumulated array memory
     * reaches the cap; downloadExternalHistoricalForSeamlessIntegration reads it right after the
     * call to tell a capped read from a complete one.
     */
    private boolean maxMemoryExceeded = false;

    /**
     * Stays -1 until a read finishes; both levels are copied from arrayBuilder in finally before
     * the builder is reset.
     */
    private int lastReadSynchLevel = -1;
    private int lastReadInconsistentSyncLevel = -1;

    /**
     * With NO_DOWNLOAD, read returns its first pass result; every other value sends read into the
     * archive download path, where only ONLY_MIN_MAX_VALUES changes the flag passed to the hook.
     */
    private ExternalDataDownloadMode externalDataIntegrationMode = ExternalDataDownloadMode.NO_DOWNLOAD;

    private final Samples samples;
    private final TimeSeriesBlobs blobs;

    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final RegionConfig regionConfig;
    private final TimeSeriesSet.Builder timeSeriesSetBuilder;

    /**
     * Handed to ThreadUtils.checkInterrupted and replaced by its return value at each check, so
     * the value carries over between checks and reads.
     */
    private long checkInterruptedTime = Long.MIN_VALUE;

    private final TaskRunDescriptor runningTaskRunDescriptor;

    private SamplesQuery samplesQuery = null;

    /**
     * When false, privateRead skips empty arrays instead of returning them.
     */
    private boolean emptyTimeSeriesVisible = true;

    /**
     * Volatile so another thread can poll it; loops set it to index * 100 / size, e.g. header 3 of
     * 8 gives 37.
     */
    private volatile int progress = 100;

    public enum ExternalDataDownloadMode{
        NO_DOWNLOAD,
        SYNCHRONOUS_DOWNLOAD,
        ASYNCHRONOUS_DOWNLOAD,
        ONLY_MIN_MAX_VALUES
    }

    /**
     * Makes at most two attempts; each snapshots the archive cache file clear count and only
     * returns data read while that count stayed the same. Example: count 5, first read, download
     * reports a change, count still 5, reread, still 5, so the reread is returned; if the count
     * became 6 at any check the loop tries once more.
     */
    public TimeSeriesArrays read(final FewsTimeSeriesHeaders headers, long maxMemory, boolean downloadFromArchive) throws DataStoreException {
        Arguments.require.notNull(headers);
        try {
            for (int i = 0; i < 2; i++) {
                int clearCount = blobs.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount();
                TimeSeriesArrays arrays = privateRead(headers, maxMemory);
                // Without download mode or caller permission the first pass is final; the
                // recursive reads in downloadSimulatedDataFromArchive pass false here, which stops
                // further recursion.
                if (externalDataIntegrationMode == ExternalDataDownloadMode.NO_DOWNLOAD || !downloadFromArchive) {
                    return arrays;
                }
                if (clearCount == blobs.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount()) {
                    // A false result means the archive added nothing to the cache, so the data
                    // already read stands.
                    boolean needToRead = downloadDataFromArchive(headers, arrays, getFirstForecastSearchPeriod(), getOverrulingViewPeriod());
                    if (needToRead) {
                        if (clearCount == blobs.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount()) {
                            TimeSeriesArrays timeSeriesArrays = privateRead(headers, maxMemory);
                            if (clearCount == blobs.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount()) {
                                return timeSeriesArrays;
                            }
                        }
                    } else {
                        return arrays;
                    }
                }
            }
        } catch (Exception e) {
            // Also catches the RuntimeException that downloadSimulatedDataFromArchive wraps around
            // a DataStoreException, and turns it back into a DataStoreException.
            throw DataStoreException.convert(e);
        }
        // Reached only when both attempts saw the clear count change, i.e. the cache file was
        // cleared while data was being fetched.
        throw new DataStoreException("Too much external data requested, increase cache file size in client config");
    }

    private boolean downloadDataFromArchive(FewsTimeSeriesHeaders headers, TimeSeriesArrays arrays, Period firstForecastSearchPeriod, Period overrulingViewPeriod) throws Exception {
        try {

            final boolean isOnlyMinAndMaxRequested = externalDataIntegrationMode == ExternalDataDownloadMode.ONLY_MIN_MAX_VALUES;

            // Fewer arrays than headers means privateRead stopped at the memory cap or filtered
            // arrays out, so the data is fetched per group in bounded chunks instead of handing
            // the partial result to the hook in one call.
            if (arrays.size() < headers.size()) {
                if (log.isDebugEnabled()) {
                    log.debug("starting download from archive in large query mode");
                }
                boolean cacheFileChanged = downloadExternalHistoricalForSeamlessIntegration(headers, arrays, firstForecastSearchPeriod, overrulingViewPeriod, isOnlyMinAndMaxRequested);
                // The |= keeps the result true once any download step reported a changed cache
                // file; forecast headers are grouped per task run for simulated forecasts and per
                // forecast time for external forecasts.
                cacheFileChanged |= downloadSimulatedDataFromArchive(headers, firstForecastSearchPeriod, overrulingViewPeriod, (headersToSplit) -> getSimulatedForecastHeaders(headersToSplit, TimeSeriesType.SIMULATED_FORECASTING, FewsTimeSeriesHeader::getTaskRunDescriptor));
                cacheFileChanged |= downloadSimulatedDataFromArchive(headers, firstForecastSearchPeriod, overrulingViewPeriod,  (headersToSplit) -> getSimulatedForecastHeaders(headersToSplit, TimeSeriesType.EXTERNAL_FORECASTING, FewsTimeSeriesHeader::getForecastTime));
                return cacheFileChanged;
            }
            if (log.isDebugEnabled()) {
                log.debug("starting download from archive in small query mode");
            }
            return blobs.getExternalDataIntegrationHook().afterTimeSeriesRead(headers, arrays, firstForecastSearchPeriod, overrulingViewPeriod, getForecastSearchCountPerSearchPeriod(), isOnlyMinAndMaxRequested);
        } finally {
            // Runs whether the download succeeded or threw, so the hook holds no cached state into
            // the next read.
            blobs.getExternalDataIntegrationHook().clearCache();
        }
    }

    /**
     * Reads each group separately with no memory cap and no archive download, then passes that
     * group's arrays to the hook; the ternary makes a true result sticky across groups.
     */
    private boolean downloadSimulatedDataFromArchive(FewsTimeSeriesHeaders headers, Period searchPeriod, Period viewPeriod, Function<FewsTimeSeriesHeaders, FewsTimeSeriesHeaders[]> simulatedHeaders) {
        boolean keyChanged = false;
        for (FewsTimeSeriesHeaders fewsTimeSeriesHeader : simulatedHeaders.apply(headers)) {
            try {
                keyChanged = blobs.getExternalDataIntegrationHook().afterTimeSeriesRead(fewsTimeSeriesHeader, read(fewsTimeSeriesHeader, Long.MAX_VALUE, false), searchPeriod, viewPeriod, getForecastSearchCountPerSearchPeriod(), false) ? true : keyChanged;
            } catch (DataStoreException e) {
                // Wrapped because the lambda-free loop still sits inside a method without a
                // checked DataStoreException; read converts it back.
                throw new RuntimeException(e);
            }
        }
        return keyChanged;
    }

    /**
     * For each time step and parameter group, walks the period of the already read arrays in
     * blocks and, per block, repeats capped reads until every header of the group has been
     * covered, passing each chunk to the hook.
     */
    private  boolean downloadExternalHistoricalForSeamlessIntegration(FewsTimeSeriesHeaders headers, TimeSeriesArrays arrays, Period searchPeriod, Period viewPeriod, boolean isOnlyMinAndMaxRequested) throws Exception {
        boolean cacheFileChanged = false;

        for (Map.Entry<Box<TimeStep, Parameter>, Set<FewsTimeSeriesHeader>> headersForPeriod : getExternalHistoricalHeaders(headers).entrySet()) {
            Period totalPeriod = arrays.getPeriod();
            long startTime = totalPeriod.getStartTime();
            // download in blocks of at most 52 weeks
            long downloadPeriodBlock = SimpleEquidistantTimeStep.WEEK.getMaximumStepMillis() * 52;
            long endTime = startTime + downloadPeriodBlock;
            if (endTime > totalPeriod.getEndTime()) {
                endTime = totalPeriod.getEndTime();
            }
            // An empty total period, where start equals end, downloads nothing for the group.
            while (startTime != totalPeriod.getEndTime()) {
                Period currentPeriod = new Period(startTime, endTime);

                log.info("Starting download of external historical data from the archive for period:" + currentPeriod + ", parameter:" + headersForPeriod.getKey().getObject1() + " and time step " + headersForPeriod.getKey().getObject0());
                Set<FewsTimeSeriesHeader> downloadWhileLoop = new HashSet<>(headersForPeriod.getValue());
                while (!downloadWhileLoop.isEmpty()) {
                    log.info("Start download for " + downloadWhileLoop.size() + " headers");
                    FewsTimeSeriesHeaders downloadHeaders = new FewsTimeSeriesHeaders(downloadWhileLoop);
                    FewsTimeSeriesHeader[] periodHeaders = createHeadersForPeriod(downloadHeaders, startTime, endTime);
                    // createHeadersForPeriod keeps index order, so copy i maps back to original
                    // header i; the map lets returned arrays, which carry copied headers, be
                    // matched to the headers still pending.
                    Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> originalHeaders = new HashMap<>();
                    for (int i = 0; i < periodHeaders.length; i++) {
                        originalHeaders.put(periodHeaders[i], downloadHeaders.get(i));
                    }
                    FewsTimeSeriesHeaders missingHeaders = new FewsTimeSeriesHeaders(periodHeaders);
                    TimeSeriesArrays missingData = privateRead(missingHeaders, 50 * 1024 * 1024); //maximum memory of 50 MB per request
                    // A complete result, or a read not stopped by the memory cap, ends the loop
                    // directly, without removing headers one by one.
                    if (missingData.size() == periodHeaders.length || !maxMemoryExceeded) {
                        //we have received all data
                        downloadWhileLoop.clear();
                    } else {
                        // Only headers whose array came back are removed; the rest are retried in
                        // the next pass with a fresh 50 MB cap.
                        for (int i = 0; i < missingData.size(); i++) {
                            downloadWhileLoop.remove(originalHeaders.get(missingData.get(i).getHeader()));
                        }
                    }
                    if (blobs.getExternalDataIntegrationHook().afterTimeSeriesRead(missingHeaders, missingData, searchPeriod, viewPeriod, getForecastSearchCountPerSearchPeriod(), isOnlyMinAndMaxRequested)) {
                        cacheFileChanged = true;
                    }

                }
                // The next block starts where this one ended, so blocks share a boundary time
                // rather than leaving a gap.
                startTime = endTime;
                endTime += downloadPeriodBlock;
                if (endTime > totalPeriod.getEndTime()) {
                    endTime = totalPeriod.getEndTime();
                }
            }
        }
        return cacheFileChanged;
    }

    /**
     * Copies each header with a view period widened outward to its own time step, so no step in
     * the block is cut off. Example: hourly step, start 10:30 becomes 10:00 and end 12:15 becomes
     * 13:00; times already on a step are kept.
     */
    private static FewsTimeSeriesHeader[] createHeadersForPeriod(FewsTimeSeriesHeaders headers, long startTime, long endTime) {
        FewsTimeSeriesHeader[] returnValue = new FewsTimeSeriesHeader[headers.size()];
        for (int i = 0; i < returnValue.length; i++) {
            TimeStep timeStep = headers.get(i).getTimeStep();
            long startTimeUsedInPeriod = timeStep.isValidTime(startTime) ? startTime : timeStep.previousTime(startTime);
            long endTimeUsedInPeriod = timeStep.isValidTime(endTime) ? endTime : timeStep.nextTime(endTime);
            Period period = new Period(startTimeUsedInPeriod, endTimeUsedInPeriod);
            returnValue[i] = headers.get(i).createCopyNewViewPeriod(period);
        }
        return returnValue;
    }

    /**
     * Buckets headers of the given type by the key function and returns one header collection per
     * distinct key; headers of other types are left out, and the order of groups follows the
     * HashMap, so it is not fixed.
     */
    private static <T> FewsTimeSeriesHeaders[] getSimulatedForecastHeaders(FewsTimeSeriesHeaders headers, TimeSeriesType timeSeriesType, Function<FewsTimeSeriesHeader, T> key) {
        Map<T, Set<FewsTimeSeriesHeader>> tSetMap = new HashMap<>();
        for (int i = 0; i < headers.size(); i++) {
            FewsTimeSeriesHeader header = headers.get(i);
            if(header.getTimeSeriesType() == timeSeriesType){
                T apply = key.apply(header);
                if (!tSetMap.containsKey(apply)) {
                    tSetMap.put(apply, new HashSet<>());
                }
                tSetMap.get(apply).add(header);
            }
        }
        return tSetMap.values().stream().map(headersSet -> new FewsTimeSeriesHeaders(headersSet)).toArray(FewsTimeSeriesHeaders[]::new);
    }

    /**
     * Groups only EXTERNAL_HISTORICAL headers by the pair of time step and parameter; the Box
     * key's equality decides which headers share a group.
     */
    private static Map<Box<TimeStep, Parameter>, Set<FewsTimeSeriesHeader>> getExternalHistoricalHeaders(FewsTimeSeriesHeaders headers) {
        Map<Box<TimeStep, Parameter>, Set<FewsTimeSeriesHeader>> returnValue = new HashMap<>();
        for (int i = 0; i < headers.size(); i++) {
            FewsTimeSeriesHeader header = headers.get(i);
            if(header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {
                returnValue.computeIfAbsent(new Box<>(header.getTimeStep(), header.getParameter()), (p)->{
                    return new HashSet<>();
                }).add(header);
            }
        }
        return returnValue;
    }

    /**
     * Builds one array per header from blobs pinned for the whole read; with a finite
     * maxMemoryForBlob it stops early and sets maxMemoryExceeded, while Long.MAX_VALUE disables
     * both the cap and makes the ensemble and missing-value filters apply.
     */
    private TimeSeriesArrays privateRead(final FewsTimeSeriesHeaders headers, long maxMemoryForBlob) throws Exception {

        maxMemoryExceeded = false;

        if (!headers.isEmpty() && log.isDebugEnabled()) {
            TimeSeriesSets timeSeriesSets = headers.getTimeSeriesSets();
            for (int i = 0, size = timeSeriesSets.size(); i < size; i++) {
                if (log.isDebugEnabled()) log.debug("read time series for " + timeSeriesSets.get(i));
            }
        }

        checkThread();

        // Every header is passed to onHeaderRequested before queries are built, including headers
        // that later yield no array.
        headers.forEach(h -> async.onHeaderRequested(h, timeSeriesSetBuilder));

        TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getTimeSeriesQueries(headers, headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible);

        checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
        final long time = System.nanoTime();
        final TimeSeriesBlob[] blobs;
        // In this view mode the blobs are narrowed to the system activity descriptors of the
        // headers; otherwise the queries alone select them.
        if (headerFactory.getViewMode() == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) {
            blobs = this.blobs.incrementReferenceCounter(headers.getSingleSystemActivityDescriptors(), timeSeriesQueries);
        } else {
            blobs = this.blobs.incrementReferenceCounter(timeSeriesQueries);
        }
        TimeSeriesArray buffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        // Everything after the reference increment is inside try so the matching decrement in
        // finally always runs.
        try {
            final RowIdSet keys = TimeSeriesBlob.getRowIdSet(blobs);
            final IntSet timeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(blobs);

            boolean loaded = this.blobs.loadWhenNotExceedingCacheSize(blobs, timeSeriesQueries, cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, time);
            int loadedUntil;
            // When all blobs fit in the cache they are loaded at once and loadedUntil is set past
            // any index; otherwise -1 makes index 0 trigger loadNextHeaders, which returns the
            // last index covered by the chunk it loaded.
            if (loaded) {
                loadedUntil = Integer.MAX_VALUE;
            } else {
                loadedUntil = -1;
            }

            final TimeSeriesArrays arrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, headers.size());
            long memoryInUse = 0;

            for (int size = headers.size(), index = 0; index < size; index++) {
                progress = index * 100 / size;
                checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
                if (index > loadedUntil) {
                    loadedUntil = loadNextHeaders(headers, index, keys, timeSeriesGroups, timeSeriesQueries);
                }
                final FewsTimeSeriesHeader header = headers.get(index);
                if (header.getResolvedTimeSeriesGroups() == null && header.getTimeSeriesSet().getReadWriteMode().isReadOnly() && log.isDebugEnabled()) {
                    log.debug("Trying to read time series data for a not yet used key combination:" + header.getTimeSeriesGroup());
                }
                final TimeSeriesArray array;
                try {
                    // The flag loadedUntil >= index tells the builder whether this header's blobs
                    // are already loaded.
                    array = privateReadWithModifiers(header, singleWorkflowDescriptor, keys, timeSeriesGroups, timeSeriesQueries, loadedUntil >= index, null, buffer, SystemActivityDescriptor.NONE);
                } catch (OutOfMemoryError e) {
                    // Rethrown with the header and its steps and period, so the message names what
                    // was being read when memory ran out.
                    throw new OutOfMemoryError(e.getMessage() + " while reading " + TimeSeriesViewUtils.getStepsAndPeriod(header, getMaximumViewPeriod()) + " for " + header);
                }
                TimeSeriesViewUtils.logReadTimeSeries(runningTaskRunDescriptor, array);

                // By precedence this skips an array when it is empty and empty series are hidden,
                // or when grid cell average post-processing found no cell.
                if (!emptyTimeSeriesVisible && array.isEmpty() || header.getTimeSeriesSet().getCoveragePostProcessing().getType().isGridCellAverage()
                    && !arrayBuilder.isAnyCellFoundForGridCellAverage()) {
                    continue;
                }

                TimeSeriesViewUtils.applyReadConversions(array);
                addValidationRules(header);

                arrays.add(array);
                if (maxMemoryForBlob != Long.MAX_VALUE) {
                    memoryInUse += array.getMemorySize();
                    // The array that reaches the cap is kept before breaking. Example: cap 50 MB
                    // and arrays of 20, 20 and 15 MB give 55 MB after the third, so three arrays
                    // are returned and maxMemoryExceeded is true.
                    if (memoryInUse >= maxMemoryForBlob) {
                        maxMemoryExceeded = true;
                        break;
                    }
                }
            }

            addMissingFlagSources(arrays, buffer);

            TimeSeriesArrays tsArrays = TimeSeriesViewUtils.applyTimeSeriesSetPostProcessing(arrays);
            // Filters apply only to uncapped reads, so a capped chunk keeps the same arrays that
            // the download loop counts and matches.
            if ((maxMemoryForBlob == Long.MAX_VALUE) && (headerFactory.getDefaultEnsemble() == Ensemble.ONLY_MAIN) && removeEmptyDynamicEnsembleMembersForReadCompleteForecast) {
                tsArrays = tsArrays.filterIfNeeded(a -> !(a.isEmpty() && (a.getHeader().getMemberOf() != null)));
            }
            if ((maxMemoryForBlob == Long.MAX_VALUE) && removeEmptyAndFullyCompletedMissing) {
                tsArrays = tsArrays.filterIfNeeded(a -> !((a.getHeader().getEnsembleMemberIndex() == 0) && !a.isEmpty() && a.getFlagsAttribute().getHasNonMissingFlags() && !a.getFlagsAttribute().getHasMissingFlags()));
            }
            tsArrays.trimToSize();

            return TimeSeriesViewUtils.sumQualifierGroups(tsArrays, sumQualifierGroups, regionConfig.getQualifiers(), timeSeriesSetBuilder);
        } finally {
            //clean references in arrays
            Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
            neededBlobsSize = 0;
            final long time2 = System.nanoTime();
            this.blobs.decrementReferenceCounter(blobs);
            this.blobs.clearCache(cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, time2);
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, buffer);
            // Sync levels are taken before reset so they describe this read's builder state.
            lastReadSynchLevel = arrayBuilder.getSyncLevel();
            lastReadInconsistentSyncLevel = arrayBuilder.getInconsistentSyncLevel();
            arrayBuilder.reset();
        }
    }

    /**
     * Builds arrays for sample headers the same way as privateRead and collects every sample found
     * in them into a set, so a sample found through several headers appears once.
     */
    public Sample[] readSamples(final FewsTimeSeriesHeaders headers) throws DataStoreException {
        Arguments.require.notNull(headers);
        progress = 0;
        for (int size = headers.size(), i = 0; i < size; i++) {
            // Checked before any blob is pinned; a non-sample header throws
            // IllegalArgumentException directly, outside the conversion to DataStoreException.
            if (headers.get(i).getTimeSeriesSet().getValueType() != TimeSeriesValueType.SAMPLE) {
                throw new IllegalArgumentException("valueType != TimeSeriesValueType.SAMPLE");
            }
        }
        if (!headers.isEmpty() && log.isDebugEnabled()) {
            TimeSeriesSets timeSeriesSets = headers.getTimeSeriesSets();
            for (int i = 0, size = timeSeriesSets.size(); i < size; i++) {
                if (log.isDebugEnabled()) log.debug("read time series for " + timeSeriesSets.get(i));
            }
        }

        checkThread();

        headers.forEach(h -> async.onHeaderRequested(h, timeSeriesSetBuilder));

        TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getTimeSeriesQueries(headers, headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible);

        checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
        final long time = System.nanoTime();
        final TimeSeriesBlob[] blobs;
        if (headerFactory.getViewMode() == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) {
            blobs = this.blobs.incrementReferenceCounter(headers.getSingleSystemActivityDescriptors(), timeSeriesQueries);
        } else {
            blobs = this.blobs.incrementReferenceCounter(timeSeriesQueries);
        }
        // Created on first use and reused by later calls on this instance.
        if (samplesQuery == null) {
            samplesQuery = new SamplesQuery();
        }
        TimeSeriesArray buffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        try {
            final RowIdSet keys = TimeSeriesBlob.getRowIdSet(blobs);
            final IntSet timeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(blobs);

            boolean loaded = this.blobs.loadWhenNotExceedingCacheSize(blobs, timeSeriesQueries, cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, time);
            int loadedUntil;
            if (loaded) {
                loadedUntil = Integer.MAX_VALUE;
            } else {
                loadedUntil = -1;
            }
            int size = headers.size();
            HashSet<Sample> foundSamples = new HashSet<>();
            for (int index = 0; index < size; index++) {
                progress = index * 100 / size;
                checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
                if (index > loadedUntil) {
                    loadedUntil = loadNextHeaders(headers, index, keys, timeSeriesGroups, timeSeriesQueries);
                }
                final FewsTimeSeriesHeader header = headers.get(index);
                if (header.getResolvedTimeSeriesGroups() == null && header.getTimeSeriesSet().getReadWriteMode().isReadOnly() && log.isDebugEnabled()) {
                    log.debug("Trying to read time series data for a not yet used key combination:" + header.getTimeSeriesGroup());
                }
                final TimeSeriesArray array;
                try {
                    array = privateRead(header, header.getLocation(), header.getQualifierSetId(), singleWorkflowDescriptor, keys, timeSeriesGroups, timeSeriesQueries, loadedUntil >= index, null, buffer, SystemActivityDescriptor.NONE);
                } catch (OutOfMemoryError e) {
                    throw new OutOfMemoryError(e.getMessage() + " while reading " + TimeSeriesViewUtils.getStepsAndPeriod(header, getMaximumViewPeriod())
                            + " for " + header);
                }
                samples.find(samplesQuery, array, foundSamples);
            }

            return Sample.clasz.newArrayFrom(foundSamples);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            //clean references in arrays
            Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
            neededBlobsSize = 0;
            final long time2 = System.nanoTime();
            this.blobs.decrementReferenceCounter(blobs);
            this.blobs.clearCache(cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, time2);
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, buffer);
            lastReadSynchLevel = arrayBuilder.getSyncLevel();
            lastReadInconsistentSyncLevel = arrayBuilder.getInconsistentSyncLevel();
            arrayBuilder.reset();
        }
    }
}
