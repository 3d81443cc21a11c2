package nl.ixvodex.fews.system.data.timeseries;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.log4j.Logger;

/**
 * On demand time series download:<br>
 * - we cannot simply download all time series that are missing, because
 * that can be terribly slow, when a location filters is applied, the view is changed etc.<br>
 * - therefore we detect which blobs are needed and are not yet downloaded and
 * schedule a download of those blobs. (method scheduleDownloadRequiredBlobs)<br>
 * - when a time series info was created, the download required flag is set to indicate that a download
 * is required. (method createInfo)<br>
 * - the panel code calls readInfos or scheduleDownloadRequiredInfos.
 * This causes downloads of non downloaded blobs that belong to download required infos.
 */
@SuppressWarnings({"OverlyCoupledClass", "NumericCastThatLosesPrecision"})
public class TimeSeriesView {
    private static final Logger log = Logger.getLogger(TimeSeriesView.class);
    private boolean thresholdsVisible = false;
    private final List<TimeSeriesBlob> cachedLoadedBlobs = new ArrayList<TimeSeriesBlob>(100);
    private final List<TimeSeriesGroup> cachedLoadedGroups = new ArrayList<TimeSeriesGroup>(100);
    private Ensemble defaultEnsemble = Ensemble.ONLY_MAIN;
    private boolean logWarningCacheSizeIsTooSmallWarning = false;
    private boolean downloadScheduledOnDemand = false;
    private final TimeSeriesBlobs blobs;
    private Period overrulingViewPeriod = null;
    private boolean useDefaultPeriodForMissingPeriod = false;
    private Period maximumViewPeriod = Period.ANY_TIME;
    private Period defaultViewPeriod = null;
    private final long systemTime;

    private Ensemble getEnsemble(final TimeSeriesSet timeSeriesSet) {
        assert defaultEnsemble != null;

        final String setEnsembleId = timeSeriesSet.getEnsembleId();
        final int setStartIndex = timeSeriesSet.getEnsembleMemberStartIndex();
        final int setEndIndex = timeSeriesSet.getEnsembleMemberEndIndex();

        // An explicit "main" id always wins, whatever the default ensemble is.
        if (TextUtils.equals(setEnsembleId, "main"))
            return Ensemble.ONLY_MAIN;

        if (setEnsembleId == null && defaultEnsemble == Ensemble.ONLY_MAIN)
            return Ensemble.ONLY_MAIN;

        // With this default, the member index of its single member is carried over to the set's
        // own ensemble id. The set must not give a member range.
        final boolean generalAdapterDummyEnsemble = defaultEnsemble != Ensemble.ONLY_MAIN && TextUtils.equals(defaultEnsemble.getEnsembleId(), "general adapter loop");
        if (generalAdapterDummyEnsemble) {
            if (setEnsembleId == null)
                return Ensemble.ONLY_MAIN;
            assert defaultEnsemble.size() == 1;
            assert setStartIndex == -1;
            assert setEndIndex == -1;
            int memberIndex = defaultEnsemble.get(0).getMemberIndex();
            return new Ensemble(setEnsembleId, memberIndex, memberIndex);
        }

        // No id and no range on the set means the default ensemble is used unchanged.
        if (setEnsembleId == null && setStartIndex == -1 && setEndIndex == -1)
            return defaultEnsemble;

        final String ensembleId = setEnsembleId != null ? setEnsembleId : defaultEnsemble.getEnsembleId();
        // The range is looked up by the set's id, which may be null, even when the id falls back
        // to the default.
        final IntRange availableEnsembleMemberRange = blobs.getEnsembleMemberRange(setEnsembleId);

        // Without a known range, a missing start or end becomes 0.
        final int defaultStartIndex = availableEnsembleMemberRange != null ? availableEnsembleMemberRange.getMinInt() : 0;
        final int defaultEndIndex = availableEnsembleMemberRange != null ? availableEnsembleMemberRange.getMaxInt() : 0;

        final int startIndex = setStartIndex != -1 ? setStartIndex : defaultStartIndex;
        final int endIndex = setEndIndex != -1 ? setEndIndex : defaultEndIndex;

        // The end is raised to at least the start, e.g. start 5 and end 3 give members 5..5.
        return new Ensemble(ensembleId, startIndex, Math.max(startIndex, endIndex));
    }

    /**
     * Get view period for readInfos
     *
     * @param timeSeriesSet used to determine period
     * @return view period
     * @throws DataStoreException on data store errors
     * @deprecated use {@link #readInfos(nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders) }
     */
    @Deprecated
    public Period getViewPeriod(final TimeSeriesSet timeSeriesSet) throws DataStoreException {
        return getViewPeriod(timeSeriesSet, overrulingViewPeriod);
    }

    private Period getViewPeriod(final TimeSeriesSet timeSeriesSet, final Period overrulingPeriod) throws DataStoreException {
        Period res;
        // A complete or relative forecast read starts from the whole time axis. It is narrowed
        // only by the steps below.
        if (timeSeriesSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST)
            res = Period.ANY_TIME;
        else if (timeSeriesSet.getRelativeForecastPeriod() != RelativePeriod.NEVER)
            res = Period.ANY_TIME;
        else if (timeSeriesSet.getRelativeViewPeriod() == RelativePeriod.NEVER)
            res = useDefaultPeriodForMissingPeriod ? defaultViewPeriod : Period.NEVER;
        else
            res = timeSeriesSet.getRelativeViewPeriod().getPeriod(systemTime);
        // Order matters: default, then overruling period, then clipping to the maximum, then
        // alignment to the time step. The result is therefore always within maximumViewPeriod
        // before alignment.
        res = applyDefaultPeriod(res, timeSeriesSet);
        res = applyOverrulingPeriod(res, timeSeriesSet, overrulingPeriod);
        res = res.getCommon(maximumViewPeriod);
        res = TimeStepUtils.makePeriodValidAccordingToTimeStep(res, timeSeriesSet.getTimeStep());
        return res;
    }

    public TimeSeriesInfos readInfos(final TimeSeriesSet timeSeriesSet) throws DataStoreException {
        return readInfos(createTimeSeriesHeaders(timeSeriesSet));
    }

    /**
     * @param timeSeriesHeaders time series headers
     * @return null if interrupted
     * @throws DataStoreException if there is an error
     */
    @SuppressWarnings("MethodWithMoreThanThreeNegations")
    public TimeSeriesInfos readInfos(final FewsTimeSeriesHeaders timeSeriesHeaders) throws DataStoreException {
        // Null is rejected with an exception, because a null return means the call was
        // interrupted.
        if (timeSeriesHeaders == null)
            throw new IllegalArgumentException("timeSeriesHeaders == null");
        // Groups are internalized and threshold headers added before the queries are built, so
        // both are included in the blob lookup.
        internalizeTimeSeriesGroups(timeSeriesHeaders);
        if (thresholdsVisible)
            addThresholdValueSetsToHeaders(timeSeriesHeaders);

        final TimeSeriesQueries timeSeriesQueries = getTimeSeriesQueries(timeSeriesHeaders);
        final TimeSeriesBlob[] referencedBlobs;

        // The id lookup and the reference increment happen under one lock on blobs. An interrupt
        // returns before any reference is taken, so nothing needs to be decremented.
        synchronized (blobs) {
            final LocalIntIdList neededBlobIds = blobs.getLocalIntIds(timeSeriesQueries);
            if (Thread.currentThread().isInterrupted())
                return null;
            referencedBlobs = blobs.incrementReferenceCounter(neededBlobIds, timeSeriesQueries, TimeSeriesBlob.DIRECT_LOAD_ALWAYS, cachedLoadedBlobs, cachedLoadedGroups);
        }
        // Null when on demand download is off. createInfo and scheduleDownloadRequiredBlobs then
        // receive null.
        final Set<TimeSeriesBlob> downloadRequiredBlobs = downloadScheduledOnDemand ? new HashSet<TimeSeriesBlob>() : null;
        final boolean dispatchThread = EventQueue.isDispatchThread();
        try {
            if (Thread.currentThread().isInterrupted())
                return null;

            final boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, cachedLoadedBlobs, cachedLoadedGroups);
            if (!loadingSuccessful && logWarningCacheSizeIsTooSmallWarning) {
                // Rounds the byte size up to whole MB, e.g. 5,500,000 bytes / 1,048,576 = 5, plus
                // 1 gives 6 MB.
                final int requiredCacheSize = TimeSeriesBlob.getAdditionalLoadMemorySize(referencedBlobs, timeSeriesQueries) / (1024 * 1024) + 1;

                log.warn("DataStore.Warn. Time series cache size is too small, reduce the number of time series or shorten the periods " +
                        "in the filters or increase the time series cache size to " + requiredCacheSize + " MB (timeSeriesDefaultCacheSizeMB=" + requiredCacheSize +
                        " in global.properties)");
                // The warning is logged once. It appears again only after the flag is set again.
                logWarningCacheSizeIsTooSmallWarning = false;
            }
            // MAX_VALUE means every referenced blob fit in the cache at once, so loadNextHeaders
            // is never called. -1 forces a batch load at i = 0.
            int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;
            TimeSeriesInfo[] res = new TimeSeriesInfo[timeSeriesHeaders.size()];
            int j = 0;
            for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
                // An interrupt is acted on mid-loop only off the event dispatch thread.
                if (!dispatchThread && Thread.currentThread().isInterrupted())
                    return null;
                if (i > lastLoadedHeaderIndex)
                    lastLoadedHeaderIndex = loadNextHeaders(timeSeriesHeaders, i, timeSeriesQueries);
                // The last argument tells createInfo whether the blobs of header i were loaded in
                // the current batch.
                final TimeSeriesInfo info = createInfo(timeSeriesHeaders.get(i), timeSeriesQueries, downloadRequiredBlobs, lastLoadedHeaderIndex >= i);
                if (info != null)
                    res[j++] = info;
            }
            // Headers for which createInfo returned null are dropped, so result positions need not
            // match header positions.
            if (j != res.length)
                res = (TimeSeriesInfo[]) ObjectArrayUtils.resize(res, j);
            scheduleDownloadRequiredBlobs(downloadRequiredBlobs);
            return new TimeSeriesInfos(res);
        }
        finally {
            // Runs on every exit, including interrupted returns. The empty load comes before the
            // decrement, and the decrement pairs with the increment taken inside the synchronized
            // block.
            blobs.load(TimeSeriesBlob.EMPTY_ARRAY, TimeSeriesQueries.NONE, cachedLoadedBlobs, cachedLoadedGroups);
            blobs.decrementReferenceCounter(referencedBlobs);
        }
    }

    private int loadNextHeaders(final FewsTimeSeriesHeaders timeSeriesHeaders, final int pos, final TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
        final Set<TimeSeriesBlob> blobsToCache = new HashSet<TimeSeriesBlob>(30);
        int byteSize = 0;
        int maxCacheSize = blobs.getLoadCacheSize();
        for (int i = pos, n = timeSeriesHeaders.size(); i < n; i++) {
            TimeSeriesBlob[] neededBlobs = getNeededBlobs(timeSeriesHeaders.get(i));
            for (int j = 0; j < neededBlobs.length; j++) {
                TimeSeriesBlob neededBlob = neededBlobs[j];
                if (neededBlob.isLoadable()) {
                    // A blob shared by several headers is counted only once per batch.
                    final boolean successful = blobsToCache.add(neededBlob);
                    if (successful) {
                        byteSize += neededBlob.getAdditionalLoadMemorySize();
                        // Each blob counts 8 bytes on top of its additional load size.
                        byteSize += 8;
                        // Reaching the cache size exactly also counts as overflow. The overflowing
                        // blob is removed first, so the batch stays below maxCacheSize.
                        if (byteSize >= maxCacheSize) {
                            blobsToCache.remove(neededBlob);
                            blobs.load(blobsToCache.toArray(new TimeSeriesBlob[blobsToCache.size()]), timeSeriesQueries, cachedLoadedBlobs, cachedLoadedGroups);
                            // Header i overflowed the cache, so the last fully loaded header is i
                            // - 1. Blobs of header i added before the overflowing one are still
                            // loaded. If the first header alone overflows, pos - 1 is returned, so
                            // the caller reloads from the next header.
                            return i - 1;
                        }
                    }
                }
            }
        }
        blobs.load(blobsToCache.toArray(new TimeSeriesBlob[blobsToCache.size()]), timeSeriesQueries, cachedLoadedBlobs, cachedLoadedGroups);
        return timeSeriesHeaders.size();
    }

    public boolean scheduleDownloadRequiredInfos(final TimeSeriesInfos infos) throws DataStoreException {
        final Set<TimeSeriesBlob> downloadRequiredBlobs = new HashSet<TimeSeriesBlob>();
        final FewsTimeSeriesHeader[] headers = new FewsTimeSeriesHeader[infos.size()];
        int j = 0;
        for (int i = 0, n = infos.size(); i < n; i++) {
            TimeSeriesInfo info = infos.get(i);
            if (info.isDownloadRequired()) {
                FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(info.getTimeSeriesSet(), info.getLocation(), info.getLastExternalForecastTime(),
                        info.getSampleId(), info.getModuleInstanceRunDescriptor(), info.getEnsembleMember());
                if (header != null)
                    headers[j++] = header;
            }
        }
        // Only the first j headers are filled, so the array is shrunk before the queries are
        // built.
        final TimeSeriesQueries timeSeriesQueries = getTimeSeriesQueries(new FewsTimeSeriesHeaders((FewsTimeSeriesHeader[]) ObjectArrayUtils.resize(headers, j)));
        final TimeSeriesBlob[] referencedBlobs;
        synchronized (blobs) {
            final LocalIntIdList neededBlobIds = blobs.getLocalIntIds(timeSeriesQueries);
            if (Thread.currentThread().isInterrupted())
                return false;
            // This only takes references and loads nothing. Detection needs just the blob objects.
            referencedBlobs = blobs.incrementReferenceCounter(neededBlobIds);
        }
        try {
            detectDownloadRequiredBlobs(referencedBlobs, downloadRequiredBlobs);
            scheduleDownloadRequiredBlobs(downloadRequiredBlobs);
        }
        finally {
            blobs.decrementReferenceCounter(referencedBlobs);
        }
        // True when at least one blob was found that needs downloading.
        return !downloadRequiredBlobs.isEmpty();
    }

    public void updateDownloadRequiredInfos(final TimeSeriesInfos infos) throws DataStoreException {
        // Parallel to infos. Entries are null where no download is required, so infos.set(i, ...)
        // later keeps positions.
        final FewsTimeSeriesHeader[] array = new FewsTimeSeriesHeader[infos.size()];
        for (int i = 0, n = infos.size(); i < n; i++) {
            TimeSeriesInfo info = infos.get(i);
            if (info.isDownloadRequired())
                array[i] = privateCreateTimeSeriesHeader(info.getTimeSeriesSet(), info.getLocation(), info.getLastExternalForecastTime(),
                        info.getSampleId(), info.getModuleInstanceRunDescriptor(), info.getEnsembleMember());
        }
        final FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(array);
        if (thresholdsVisible)
            addThresholdValueSetsToHeaders(headers);

        // The queries are built from the non-null headers only. The headers passed to
        // loadNextHeaders keep the nulls, so indexes line up with array.
        final TimeSeriesQueries timeSeriesQueries = getTimeSeriesQueries(new FewsTimeSeriesHeaders((FewsTimeSeriesHeader[]) ObjectArrayUtils.removeNull(array)));
        TimeSeriesBlob[] referencedBlobs;

        synchronized (blobs) {
            final LocalIntIdList neededBlobIds = blobs.getLocalIntIds(timeSeriesQueries);
            if (Thread.currentThread().isInterrupted())
                return;
            referencedBlobs = blobs.incrementReferenceCounter(neededBlobIds, timeSeriesQueries, TimeSeriesBlob.DIRECT_LOAD_ALWAYS, cachedLoadedBlobs, cachedLoadedGroups);
        }
        boolean dispatchThread = EventQueue.isDispatchThread();
        try {
            if (Thread.currentThread().isInterrupted())
                return;
            boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, cachedLoadedBlobs, cachedLoadedGroups);
            int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;
            for (int i = 0; i < array.length; i++) {
                if (i > lastLoadedHeaderIndex)
                    lastLoadedHeaderIndex = loadNextHeaders(headers, i, timeSeriesQueries);
                final FewsTimeSeriesHeader header = array[i];
                if (header != null) {
                    if (!dispatchThread && Thread.currentThread().isInterrupted())
                        return;
                    TimeSeriesInfo info = createInfo(header, timeSeriesQueries, null, false);
                    if (info != null)
                        infos.set(i, info);
                }
            }
        }
        finally {
            blobs.load(TimeSeriesBlob.EMPTY_ARRAY, TimeSeriesQueries.NONE, cachedLoadedBlobs, cachedLoadedGroups);
            blobs.decrementReferenceCounter(referencedBlobs);
        }
        // Reached only on normal completion. An interrupted return or an exception leaves the
        // version unchanged.
        infos.incrementVersion();
    }

}
