/*
 * Reads an amalgamate configuration and, for each configured task, merges the stored rows of its
 * time series sets into longer rows. Each task's sets become headers, and the full span of their
 * stored periods is cut into aligned windows no longer than the task's maximum combined length.
 * Each header is narrowed to each window in turn and rewritten as one read followed by one write
 * through a single time series view that run creates. Blob reference counters are raised around
 * that work and always released. The view, the blob store, the default expiry and the merge
 * counters are set or updated by run and shared by every later step, so run must come first.
 */
package nl.ixvodex.fews.system.plugin.amalgamate;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.AmalgamateModuleComplexType;
import nl.ixvodex.fews.castor.AmalgamateTaskComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * @deprecated Batches of time series rows are amalgamated into time series rows with
 * relatively large time periods. <br/>
 * If there are more time series row to be amalgamated with the same period, then they are combined to one row.
 */
public class DeprecatedAmalgamateModule extends AbstractWorkflowPlugin implements WorkflowPlugin {
    private static final Logger log = Logger.getLogger(DeprecatedAmalgamateModule.class);

    /**
     * These lists are passed to every incrementReferenceCounter and load call, so they are reused
     * across all headers of all tasks in a run.
     */
    private final List<TimeSeriesBlob> cachedLoadedBlobs = new ArrayList<>(10000);
    private final List<TimeSeriesGroup> cachedLoadedGroups = new ArrayList<>(10000);

    private TimeSeriesView timeSeriesView;
    /**
     * Both counters are set only here and are never reset in run, so they add up over every task
     * of a run and over any later run on the same instance.
     */
    private int numberOfBlobsMerged = 0;
    private int numberOfBlobsCreated = 0;
    /**
     * Long.MIN_VALUE until run reads the store default. getLastCreatedAmalgamateBlob falls back to
     * this when a set has no expiry of its own.
     */
    private long defaultExpiryTimeSpanMillis = Long.MIN_VALUE;
    private TimeSeriesBlobs blobs;

    public DeprecatedAmalgamateModule() {
    }

    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws WorkflowPluginException, DataStoreException {
        // Initialises the inherited plugin state with the run context before any configuration is
        // read.
        super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        this.blobs = dataStore.getRuns().getTimeSeriesBlobs();
        final AmalgamateModuleComplexType castor = getConfigFile().unmarshal(AmalgamateModuleComplexType.class, taskRunDescriptor);
        defaultExpiryTimeSpanMillis = dataStore.getRuns().getTimeSeriesBlobs().getDefaultExpiryTimeSpanMillis();
        timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        // Whole external and simulated arrays are stored, not only changed parts, and writes are
        // neither validated nor logged, so each write stores the full window as read.
        timeSeriesView.setOnlyModifiedPartOfExternalArraysStored(false);
        timeSeriesView.setOnlyModifiedPartOfSimulatedArraysStored(false);
        timeSeriesView.setValidationEventLogged(false);
        timeSeriesView.setValidatedOnWrite(false);

        final int n = castor.getTaskCount();
        for (int i = 0; i < n; i++) {
            final AmalgamateTaskComplexType task = castor.getTask(i);
            final TimeSeriesSets timeSeriesSets = getTimeSeriesSets(task);
            // Every task is checked just before it is processed. A set that is not external
            // historical throws and stops the run, even after earlier tasks have already written.
            checkTimeSeriesSets(timeSeriesSets);
            // This length is the window length passed to getFixedPeriods, with windows aligned to
            // multiples of it from time zero.
            final long maximumCombinedBlobLengthMillis = CastorUtils.createTimeSpanFromCastor(task.getMaximumCombinedBlobLength());
            process(timeSeriesSets, maximumCombinedBlobLengthMillis);
        }
        log.info(numberOfBlobsMerged + " time series rows merged to " + numberOfBlobsCreated + " time series rows");
    }

    public void checkTimeSeriesSets(TimeSeriesSets timeSeriesSets) throws WorkflowPluginException {
        final int n = timeSeriesSets.size();
        for (int i = 0; i < n; i++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            if (timeSeriesSet.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL) {
                throw new WorkflowPluginException("Only external historical time series allowed for amalgamate module:" + getConfigFile());
            }
        }
    }

    public TimeSeriesSets getTimeSeriesSets(AmalgamateTaskComplexType task) throws DataStoreException, WorkflowPluginException {
        final int size = task.getTimeSeriesSetCount();
        final TimeSeriesSet[] res = new TimeSeriesSet[size];

        for (int i = 0; i < size; i++) {
            final TimeSeriesSetComplexType complexType = task.getTimeSeriesSet(i);
            try {
                // Castor validation errors are rethrown as WorkflowPluginException, keeping the
                // cause.
                res[i] = TimeSeriesSet.createFromCastor(complexType, super.getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
            } catch (ValidationException e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }
        }

        return new TimeSeriesSets(res);
    }

    public void process(TimeSeriesSets timeSeriesSets, long maximumCombinedBlobLengthMillis) throws DataStoreException {
        final FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets);

        // With no headers this is Period.NEVER, and getFixedPeriods then returns no windows, so
        // the task writes nothing.
        final Period period = getPeriod(timeSeriesHeaders);

        final Period[] fixedPeriods = getFixedPeriods(period, 0, maximumCombinedBlobLengthMillis);
        for (Period fixedPeriod : fixedPeriods) {
            // Only headers overlapping the window are kept, each copied with the window as its
            // view period, so every header is processed once per window it touches.
            final FewsTimeSeriesHeaders headers = getDescriptors(timeSeriesHeaders, fixedPeriod);
            final int n = headers.size();
            for (int j = 0; j < n; j++) {
                process(headers.get(j));
            }
        }
    }

    /**
     * Returns the descriptors which overlap with the specified period.
     *
     * @param timeSeriesHeaders timeSeriesHeaders
     * @param fixedPeriod       fixedPeriod
     * @return descriptors
     */
    private FewsTimeSeriesHeaders getDescriptors(FewsTimeSeriesHeaders timeSeriesHeaders, Period fixedPeriod) {
        final List res = new ArrayList(timeSeriesHeaders.size());
        final int n = timeSeriesHeaders.size();
        for (int i = 0; i < n; i++) {
            final FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
            // The copy's view period is the whole window, not the overlap. Clipping to data
            // actually present happens later, when the joined blob period is intersected.
            if (header.getStoredViewPeriod().isAnyTimeCommon(fixedPeriod)) {
                res.add(header.createCopyNewViewPeriod(fixedPeriod));
            }
        }
        final FewsTimeSeriesHeader[] array = (FewsTimeSeriesHeader[]) res.toArray(new FewsTimeSeriesHeader[res.size()]);
        return new FewsTimeSeriesHeaders(array);
    }

    private Period getPeriod(FewsTimeSeriesHeaders timeSeriesHeaders) {
        if (timeSeriesHeaders.size() == 0) {
            return Period.NEVER;
        }
        // Starts from the extreme values so the first header always replaces both. The result runs
        // from the earliest start to the latest end of all stored periods.
        long startTime = Long.MAX_VALUE;
        long endTime = Long.MIN_VALUE;
        final int n = timeSeriesHeaders.size();
        for (int i = 0; i < n; i++) {
            final Period period = timeSeriesHeaders.get(i).getStoredViewPeriod();
            startTime = Math.min(startTime, period.getStartTime());
            endTime = Math.max(endTime, period.getEndTime());
        }
        return new Period(startTime, endTime);
    }

    private void process(FewsTimeSeriesHeader timeSeriesHeader) throws DataStoreException {
        final TimeSeriesQueries timeSeriesQueries = timeSeriesView.getTimeSeriesQueries(new FewsTimeSeriesHeaders(timeSeriesHeader));
        final LocalIntIdList neededBlobIds = blobs.getLocalIntIds(timeSeriesQueries);
        // This return comes before the try, so no counter has been raised yet and nothing needs
        // releasing.
        if (neededBlobIds.isEmpty()) {
            return;
        }
        // Raises counters on the matching blobs without loading them directly. Every exit after
        // this point passes through the finally block, which releases them.
        final TimeSeriesBlob[] referencedBlobs = blobs.incrementReferenceCounter(neededBlobIds, timeSeriesQueries, TimeSeriesBlob.DIRECT_LOAD_NEVER, cachedLoadedBlobs, cachedLoadedGroups);
        try {
            final TimeSeriesBlob[] neededBlobs = timeSeriesView.getNeededBlobs(timeSeriesHeader);
            if (neededBlobs.length == 0) {
                return;
            }
            // Intersects the span of the blobs that hold data with the window. Example: blobs
            // covering 05:00 to 20:00 inside a day window give 05:00 to 20:00, so the new row
            // covers only that.
            final Period maxPeriod = TimeSeriesBlob.getJoinedPeriod(neededBlobs).getCommon(timeSeriesHeader.getStoredViewPeriod());
            if (maxPeriod == Period.NEVER) {
                return;
            }

            final FewsTimeSeriesHeader maxPeriodTimeSeriesHeader = timeSeriesHeader.createCopyNewViewPeriod(maxPeriod);

            // An existing blob whose period equals exactly that span, and whose expiry matches the
            // set's, is treated as earlier output. If it is still up to date, the window is
            // skipped.
            final TimeSeriesBlob newestAmalgamateBlob = getLastCreatedAmalgamateBlob(neededBlobs, maxPeriodTimeSeriesHeader);
            if (newestAmalgamateBlob != null && isAmalgamateBlobUpToDate(newestAmalgamateBlob, neededBlobs)) {
                return;
            }

            // Reads all data in the span at once, then writes it back as one row. The merged
            // counter counts the source blobs; the created counter counts the writes.
            final TimeSeriesArray timeSeriesArray = timeSeriesView.read(maxPeriodTimeSeriesHeader);

            numberOfBlobsMerged += neededBlobs.length;
            numberOfBlobsCreated++;

            timeSeriesView.write(timeSeriesArray);
        } finally {
            // Loads nothing with the shared caches, then drops the counters raised above. This
            // runs on normal returns and on exceptions alike.
            blobs.load(TimeSeriesBlob.EMPTY_ARRAY, TimeSeriesQueries.NONE, cachedLoadedBlobs, cachedLoadedGroups);
            blobs.decrementReferenceCounter(referencedBlobs);
        }
    }

    /**
     * Returns false as soon as a needed blob has a shorter expiry than the amalgamated blob and
     * compareTo puts it at or before that blob. The amalgamated blob itself has an equal expiry,
     * so it never triggers a rewrite.
     */
    private boolean isAmalgamateBlobUpToDate(TimeSeriesBlob amalgamateBlob, TimeSeriesBlob[] neededBlobs) {
        assert amalgamateBlob != null;
        assert neededBlobs != null;
        assert neededBlobs.length > 0;

        for (int i = 0; i < neededBlobs.length; i++) {
            final TimeSeriesBlob blob = neededBlobs[i];
            if (blob.getExpiryTimeSpanMillis() < amalgamateBlob.getExpiryTimeSpanMillis() && blob.compareTo(amalgamateBlob) <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A candidate must match the header period exactly and carry the set's expiry, or the store
     * default when the set's is Long.MIN_VALUE. Among matches, the lowest by compareTo is kept;
     * the result is null when none match.
     */
    private TimeSeriesBlob getLastCreatedAmalgamateBlob(TimeSeriesBlob[] blobs, FewsTimeSeriesHeader header) {
        assert blobs.length > 0;

        TimeSeriesBlob res = null;
        final Period period = header.getStoredViewPeriod();
        long expiryTimeSpanMillis = header.getTimeSeriesSet().getExpiryTimeSpanMillis();
        if (expiryTimeSpanMillis == Long.MIN_VALUE) {
            expiryTimeSpanMillis = defaultExpiryTimeSpanMillis;
        }
        for (int i = 0; i < blobs.length; i++) {
            final TimeSeriesBlob blob = blobs[i];
            if (blob.getPeriod().equals(period) && blob.getExpiryTimeSpanMillis() == expiryTimeSpanMillis && (res == null || blob.compareTo(res) < 0)) {
                res = blob;
            }
        }
        return res;
    }

    /**
     * Returns an array of periods with time boundaries at multiples of fixedPeriodLengthMillis + anyFixedPeriodStartTime,
     * where the periods are not longer than fixedPeriodLengthMillis, and the total period covers as much of the
     * argument period as possible. The returned periods are connected and without gaps.
     *
     * @param period                   period
     * @param anyFixedPeriodStartTime  anyFixedPeriodStartTime
     * @param fixedPeriodLengthMillis  fixedPeriodDurationMillis
     * @return fixed periods
     */
    public static Period[] getFixedPeriods(Period period, long anyFixedPeriodStartTime, long fixedPeriodLengthMillis) {
        // Open-ended or ANY_TIME periods are rejected because windows need two finite ends. NEVER
        // yields no windows.
        if (period == Period.ANY_TIME) {
            throw new IllegalArgumentException("period == Period.ANY_TIME");
        }
        if (!period.hasStart()) {
            throw new IllegalArgumentException("!period.hasStart()");
        }
        if (!period.hasEnd()) {
            throw new IllegalArgumentException("!period.hasEnd()");
        }
        if (period == Period.NEVER) {
            return Period.EMPTY_ARRAY;
        }
        final long startTime = period.getStartTime();
        final long endTime = period.getEndTime();
        assert endTime >= startTime;
        // Example with a one-day length and origin 0: a span from day 2 10:00 to day 4 03:00 gives
        // a start of day 2 00:00. The end floors to day 4 00:00, and because that is before 03:00
        // it is raised to day 5 00:00, giving three windows.
        long start = DateUtils.floorTime(startTime, anyFixedPeriodStartTime, fixedPeriodLengthMillis);
        // An origin one length later gives the same boundaries. The check below rounds the end up
        // only when it is not already on a boundary.
        long end = DateUtils.floorTime(endTime, anyFixedPeriodStartTime + fixedPeriodLengthMillis, fixedPeriodLengthMillis);
        if (end < endTime) {
            end += fixedPeriodLengthMillis;
        }
        // If both ends fall on the same boundary, start steps back one length. This keeps the
        // range at least one length long, as the asserts below require.
        if (start == end) {
            start -= fixedPeriodLengthMillis;
        }
        assert end >= start;
        assert end - start >= fixedPeriodLengthMillis;
        final Period p = new Period(start, end);
        return splitPeriod(p, fixedPeriodLengthMillis);
    }

    /**
     * Split the period into an array of periods which are not longer than maxLengthSubPeriod, and which are
     * connected back to back.
     *
     * @param period                           period
     * @param maxLengthSubPeriod maxLengthSubPeriod
     * @return split period
     */
    private static Period[] splitPeriod(Period period, long maxLengthSubPeriod) {
        final long startTime = period.getStartTime();
        final long endTime = period.getEndTime();
        if (startTime == Long.MIN_VALUE) {
            throw new IllegalStateException("startTime == Long.MIN_VALUE");
        }
        if (endTime == Long.MAX_VALUE) {
            throw new IllegalStateException("endTime == Long.MAX_VALUE");
        }
        // Start and end lie on boundaries here, so the duration is a whole multiple of the length
        // and the ceiling only matters for arbitrary callers. A count of 1 returns the period
        // itself.
        final int periodCount = (int) Math.ceil((double) period.getDuration() / maxLengthSubPeriod);
        if (periodCount == 0) {
            return Period.EMPTY_ARRAY;
        }
        if (periodCount == 1) {
            return new Period[]{period};
        }
        final Period[] res = new Period[periodCount];
        long newBeginTime = startTime;
        // All windows except the last are exactly one length and start where the previous one
        // ends. The last takes the remainder up to endTime.
        for (int i = 0; i < periodCount - 1; i++) {
            final long newEndTime = newBeginTime + maxLengthSubPeriod;
            res[i] = new Period(newBeginTime, newEndTime);
            newBeginTime = newEndTime;
        }
        res[periodCount - 1] = new Period(newBeginTime, endTime);//end time of the period should not change!!
        return res;
    }
}
