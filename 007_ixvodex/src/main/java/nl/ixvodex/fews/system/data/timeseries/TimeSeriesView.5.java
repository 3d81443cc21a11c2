/*
 * Builds time series headers and reads series data by assembling stored blobs into arrays. In a
 * read, putBlobs has findNeededBlobs fill the shared neededBlobs buffer, preloads those blobs into
 * the cache, and has arrayBuilder merge them from old to new into the target array. It then
 * records the blobs actually used in the running task's archive metadata. applyCycle reuses
 * whatever blobs the last findNeededBlobs left in that buffer, so it depends on a preceding blob
 * search. The public header creators call checkThread, delegate to headerFactory, and may add
 * threshold value sets and apply a default creation time. The rating curve readers pick the curve
 * that is valid at systemTime.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaDataBuilder;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class TimeSeriesView {
    /**
     * When true, each header creation method that checks it adds threshold value sets to the
     * headers it produces.
     */
    private boolean thresholdsVisible = false;

    /**
     * Shared by every preload of this view; it is handed to blobs.load so loaded blob content can
     * be reused between reads.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Reusable buffer that findNeededBlobs fills; only the first neededBlobsSize entries are
     * meaningful, and stale entries may remain beyond that count.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    /**
     * Count of valid entries in neededBlobs; putBlobs, preLoadBlobs and applyCycle all read only
     * this many.
     */
    private int neededBlobsSize = 0;
    /**
     * Sticky flag: it is OR-ed after every putBlobs, so once a read uses an archive integration
     * blob it stays true.
     */
    private boolean archiveIntegrationBlobUsed = false;
    private final TimeSeriesBlobs blobs;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    /**
     * Defaults to no limit; passed on when applyCycle creates its cycle array.
     */
    private int maxNrOfTimeSteps = Integer.MAX_VALUE;
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    /**
     * Reference time used by the rating curve readers to choose which stored curve applies.
     */
    private final long systemTime;
    /**
     * Its start time is passed when applyCycle builds the array for the last available cycle
     * period.
     */
    private Period geometryAndRelationPeriod = null;
    private final ModuleRunDescriptors moduleRunDescriptors;
    /**
     * Long.MIN_VALUE marks "unset"; header creators run their per-header creation time step only
     * when another value has been stored here.
     */
    private long defaultCreationTime = Long.MIN_VALUE;
    /**
     * Created lazily by getCalendar and then reused, with its time zone switched as needed.
     */
    private Calendar calendar = null;
    /**
     * Scratch keys object reused by the Sample and Filters header overloads instead of being
     * allocated per call.
     */
    private final TimeSeriesKeys keysBuffer = new TimeSeriesKeys();


    //process source blobs, any period


    private long putBlobs(
            FewsTimeSeriesHeader header,
            WorkflowDescriptor workflowDescriptor,
            RowIdSet rowIdSet,
            IntSet indexes,
            TimeSeriesQueries queries,
            boolean takeLatest,
            TimeSeriesArray<FewsTimeSeriesHeader> arrayBuffer,
            TimeSeriesArray<FewsTimeSeriesHeader> target,
            SystemActivityDescriptor amalgamatedImportActivity,
            TimeSeriesGroup blobTimeSeriesGroup, //used when searching blobs
            ModuleRunDescriptor blobModulerun,
            long firstForecastTime) throws DataStoreException {
        // Without a blob group there is nothing to search, so this returns Long.MAX_VALUE, the
        // same result as when no blobs are found.
        if (blobTimeSeriesGroup == null) return Long.MAX_VALUE;
        Period resultHeaderViewPeriod = header.getStoredViewPeriod();
        // A set firstForecastTime cuts the view period off at that time; for example, a view
        // 00:00–12:00 with firstForecastTime 06:00 becomes 00:00–06:00.
        if (firstForecastTime < Long.MAX_VALUE - 1) resultHeaderViewPeriod = Period.create(resultHeaderViewPeriod.getStartTime(), firstForecastTime);
        // Processing is limited to the irregular time step period when one exists; Period.NEVER
        // means no such limit, so the result view period is used unchanged.
        Period processPeriod = header.getIrregularTimeStepStoredViewPeriod() == Period.NEVER ? resultHeaderViewPeriod : resultHeaderViewPeriod.getCommon(header.getIrregularTimeStepStoredViewPeriod());

        // A simulated forecasting header that reads simulated historical blobs must search under
        // the historical module instance, not its own.
        ModuleInstanceDescriptor moduleInstanceDescriptor = blobTimeSeriesGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL && header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING ?
                header.getModuleInstanceDescriptor().getSimulatedHistoricalModuleInstanceDescriptor() : header.getModuleInstanceDescriptor();
        // Blobs of non-ensemble groups are stored only for the main member, so the header's member
        // is used only for ensemble groups.
        EnsembleMember ensembleMember = blobTimeSeriesGroup.isEnsemble() ? header.getEnsembleMember() : EnsembleMember.MAIN;

        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        findNeededBlobs(rowIdSet, indexes, blobTimeSeriesGroup,
                moduleInstanceDescriptor, ensembleMember, resultHeaderViewPeriod, header.getLastAvailableCyclePeriod(), header.getSingleSystemActivityDescriptor(), blobModulerun, header.getExternalForecastTime(), workflowDescriptor, timeSeriesSet.getReadWriteMode());

        // No matching blobs means an empty result; nothing is preloaded or added to archive
        // metadata.
        if (neededBlobsSize == 0) return Long.MAX_VALUE;

        // reserve capacity only for regular unlimited series
        if (arrayBuffer.isEmpty() && header.getViewPeriod() == Period.ANY_TIME && header.getTimeStep().isRegular()) {
            final Period sortedPeriod = TimeSeriesBlob.getJoinedPeriod(neededBlobs, 0, neededBlobsSize);
            arrayBuffer.setInitialCapacity(header.getTimeStep().getNrOfTimesInPeriod(sortedPeriod));
        }

        // Blob content is loaded in one batch before the builder walks the blobs one by one.
        preLoadBlobs(queries, takeLatest, blobTimeSeriesGroup, moduleInstanceDescriptor, ensembleMember);
        arrayBuilder.setAmalgamatedImportActivity(amalgamatedImportActivity);
        // The target must arrive without a header; it is emptied and given the header's time step
        // before the builder writes into it.
        assert target.getHeader() == TimeSeriesHeader.NONE;
        target.clear(); //set empty array
        target.initTimeStep(header.getTimeStep());
        // Blobs are applied from oldest to newest over the view and process periods; the builder's
        // time of the last reliable value becomes this method's result.
        final long timeOfLastReliableValue = arrayBuilder.putBlobsFromOldToNew(
                neededBlobs, 0, neededBlobsSize, takeLatest,
                blobTimeSeriesGroup,
                resultHeaderViewPeriod, processPeriod, header.getTimeSeriesSet().getCoveragePostProcessing(),
                arrayBuffer, target);
        archiveIntegrationBlobUsed |= arrayBuilder.isArchiveIntegrationBlobUsed();
        // Only blobs the builder reports as used are recorded, under the module run that was
        // searched.
        addBlobsToArchiveMetaData(blobModulerun);
        return timeOfLastReliableValue;
    }


    private void preLoadBlobs(TimeSeriesQueries queries, boolean takeLatest,
                              TimeSeriesGroup blobTimeSeriesGroup, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember) throws DataStoreException {
        // Preloading is skipped when only the latest blob is taken.
        if (takeLatest) return;
        if (neededBlobsSize == 0) return;
        // Sized to neededBlobsSize so the loader sees only the valid entries of the oversized
        // buffer.
        final TimeSeriesBlob[] neededBlobs = TimeSeriesBlob.clasz.resizeArray(this.neededBlobs, neededBlobsSize);
        // Narrows the queries to this group, module instance and ensemble member before loading.
        queries = queries.remain(blobTimeSeriesGroup, moduleInstanceDescriptor, ensembleMember);
        long t = System.nanoTime();
        blobs.load(neededBlobs, queries, cache);
        // The elapsed time of the load is logged against the running task run.
        TimeSeriesViewUtils.logDataStoreAccessTime(this.runningTaskRunDescriptor, t);
    }

    /**
     * Put blobs into the array to fill in the gaps.
     *
     * @param header header for which to apply a cycle
     * @param array  array to fill
     * @throws DataStoreException
     */
    private void applyCycle(FewsTimeSeriesHeader header,
                            boolean takeLastPlan,
                            TimeSeriesArray<FewsTimeSeriesHeader> array,
                            TimeSeriesArray<FewsTimeSeriesHeader> buffer,
                            TimeSeriesGroup blobTimeSeriesGroup) throws DataStoreException {
        final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        // Sets without a cycle span keep the array as built.
        if (timeSeriesSet.getCycle() == TimeSpan.NONE) return; // no cycle needed

        // Without a last available cycle period, gaps are filled cyclically from the array's own
        // values, with no separate source array.
        if (header.getLastAvailableCyclePeriod() == Period.NEVER) {
            TimeSeriesUtils.fillGapsCyclic(array, null, timeSeriesSet.getCycle(),
                    getCalendar(header.getTimeStep().getTimeZone()));
            return;
        }

        // Otherwise the needed blobs from the last search are rebuilt over the last cycle period
        // into a separate array, which then acts as the source for filling gaps in the main array.
        final TimeSeriesArray<FewsTimeSeriesHeader> cycleBlobArray = TimeSeriesViewUtils.createEmptyTimeSeriesArray(
                header,
                header.getLastAvailableCyclePeriod(), getMaximumViewPeriod(), maxNrOfTimeSteps, runningTaskRunDescriptor , geometryAndRelationPeriod.getStartTime());
        arrayBuilder.putBlobsFromOldToNew(neededBlobs, 0, neededBlobsSize, takeLastPlan, blobTimeSeriesGroup, header.getLastAvailableCyclePeriod(), header.getLastAvailableCyclePeriod(),
                timeSeriesSet.getCoveragePostProcessing(), cycleBlobArray, buffer);
        // Blobs used for the cycle count as used data and are recorded like those of a normal
        // read.
        addBlobsToArchiveMetaData(header.getModuleRunDescriptor());
        TimeSeriesUtils.fillGapsCyclic(array, cycleBlobArray, timeSeriesSet.getCycle(),
                getCalendar(header.getTimeStep().getTimeZone()));
    }

    /**
     * Returns the single shared calendar, so a result must not be kept across a later call with
     * another time zone; the zone is compared by reference and reset only when the instance
     * differs.
     */
    private Calendar getCalendar(final TimeZone timeZone) {
        final Calendar calendar = this.calendar;
        if (calendar != null) {
            if (calendar.getTimeZone() != timeZone)
                calendar.setTimeZone(timeZone);
            return calendar;
        }
        else {
            final Calendar newCalendar = new GregorianCalendar();
            newCalendar.setTimeZone(timeZone);
            this.calendar = newCalendar;
            return newCalendar;
        }
    }

    /**
     * Leaves the metadata untouched when there is no running task run, no metadata builder or no
     * used blob.
     */
    private void addBlobsToArchiveMetaData(final ModuleRunDescriptor blobModulerun) {
        final TaskRunDescriptor taskRunDescriptor = runningTaskRunDescriptor;
        if (taskRunDescriptor == TaskRunDescriptor.NONE) return;
        final ArchiveMetaDataBuilder archiveMetaDataBuilder = taskRunDescriptor.getRunTime().getArchiveMetaDataBuilder();
        if (archiveMetaDataBuilder == ArchiveMetaDataBuilder.NONE) return;
        final ArrayList<TimeSeriesBlob> usedBlobs = this.arrayBuilder.getUsedBlobs();
        if (usedBlobs.isEmpty()) return;

        assert archiveMetaDataBuilder != null;
        final int used = usedBlobs.size();
        for (int i = 0; i < used; i++) {
            final TimeSeriesBlob blob = usedBlobs.get(i);
            // Temporary blobs and blobs created by this view's own system activity are not
            // recorded.
            if (blob.isTemporary()) continue;
            if (blob.getSystemActivityDescriptor() == creatorSystemActivityDescriptor) continue;

            archiveMetaDataBuilder.addTimeSeriesBlob(blob);
            final TaskRunDescriptor imporTaskRunDescriptor = blob.getTaskRunDescriptor();
            // External blobs are traced to their importing task run; other blobs are traced to the
            // module run matching the searched module run's instance or group id and ensemble.
            if (blob.getTimeSeriesGroup().getTimeSeriesType().isExternal())
                archiveMetaDataBuilder.addTaskRunDescriptor(imporTaskRunDescriptor);
            else {
                final ModuleRunDescriptor descriptor = moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(imporTaskRunDescriptor, blobModulerun.getModuleInstanceIdOrPrefixedGroupId(), blobModulerun.getEnsembleId());
                if (descriptor != null)
                   archiveMetaDataBuilder.addModuleRunDescriptor(descriptor);
            }
        }
        // The module run chain is added only for a real module run; NONE is skipped after the
        // per-blob entries.
        if (blobModulerun == ModuleRunDescriptor.NONE) return;
        archiveMetaDataBuilder.addChainForModuleRun(blobModulerun);
    }

    /**
     * The factory may produce no header for the set, in which case this returns null; otherwise
     * the first produced header is returned.
     */
    public FewsTimeSeriesHeader createTimeSeriesHeader(final TimeSeriesSet set) throws DataStoreException {
        checkThread();
        final FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(1);
        headerFactory.createTimeSeriesHeader(set, result::add);
        if (this.thresholdsVisible) addThresholdValueSetsToHeaders(result);
        if (defaultCreationTime != Long.MIN_VALUE) result.forEach(this::_lambda$createTimeSeriesHeader$10);
        return result.isEmpty() ? null : result.get(0);
    }

    public FewsTimeSeriesHeaders createAvailableRatingCurveHeaders() throws DataStoreException {
        checkThread();
        final FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(0);
        // Rating curve and lookup table headers come from one factory method that is told the
        // value type to collect.
        headerFactory.createAvailableRatingCurveOrLookupHeaders(result, TimeSeriesValueType.RATING_CURVE);
        return result;
    }

    public FewsTimeSeriesHeaders createAvailableLookupTableHeaders() throws DataStoreException {
        checkThread();
        final FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(0);
        headerFactory.createAvailableRatingCurveOrLookupHeaders(result, TimeSeriesValueType.LOOKUP_TABLE);
        return result;
    }

    public FewsTimeSeriesHeaders createAvailableLookupTableHeaders(final Locations locations) throws DataStoreException {
        checkThread();
        final FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(0);
        headerFactory.createAvailableLookupTableHeaders(locations, result);
        return result;
    }

    public FewsTimeSeriesHeaders createReadRatingCurvesHeaders(final Locations locations) throws DataStoreException {
        checkThread();
        final FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(0);
        headerFactory.createReadRatingCurvesHeaders(locations, result);
        return result;
    }

    public FewsTimeSeriesHeader createReadRatingCurvesHeader(final Location location, final QualifierSet qualifierSet) throws DataStoreException {
        checkThread();
        final FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(1);
        headerFactory.createReadRatingCurvesHeader(location, qualifierSet, result::add);
        return result.isEmpty() ? null : result.get(0);
    }

    public FewsTimeSeriesHeader createReadLookupTableHeader(final Location location, final Parameter fromParameter, final Parameter toParameter, final QualifierSet qualifierSet) throws DataStoreException {
        checkThread();
        final FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(1);
        headerFactory.createReadLookupTableHeader(location, fromParameter, toParameter, qualifierSet, result);
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * For each location with data, the curve at the last time at or before systemTime is taken, or
     * the first curve after it when none is earlier; with curves at t=10 and t=20, systemTime 15
     * picks t=10 and systemTime 5 picks t=20.
     */
    public Map<Location, RatingCurve> readSystemTimeRatingCurves(final Locations locations) throws DataStoreException {
        checkThread();
        Map<Location, RatingCurve> result = new HashMap<>();
        final TimeSeriesArrays<FewsTimeSeriesHeader> arrays = read(createReadRatingCurvesHeaders(locations));
        for (int i = 0, count = arrays.size(); i < count; i++) {
            final TimeSeriesArray<FewsTimeSeriesHeader> array = arrays.get(i);
            // Empty arrays are skipped, so locations without stored curves are absent from the
            // map.
            if (array.isEmpty()) continue;

            final Location location = array.getHeader().getLocation();
            int index = array.lastIndexBeforeOrAtTime(systemTime);
            if (index == -1) index = array.firstIndexAfterTime(systemTime);
            // A non-empty array always has an index on one side of systemTime, so one of the two
            // lookups succeeds.
            assert index != -1;
            // When several arrays share a location, the first one read keeps its entry.
            result.putIfAbsent(location, array.getRatingCurve(index));
        }
        return result;
    }

    public RatingCurve readSystemTimeRatingCurve(final Location location, final QualifierSet qualifierSet) throws DataStoreException {
        checkThread();
        final FewsTimeSeriesHeader header = createReadRatingCurvesHeader(location, qualifierSet);
        final TimeSeriesArray<FewsTimeSeriesHeader> array = read(header);
        // Null signals that no curve is stored for this location and qualifier set.
        if (array.isEmpty()) return null;

        int index = array.lastIndexBeforeOrAtTime(systemTime);
        if (index == -1) index = array.firstIndexAfterTime(systemTime);
        assert index != -1;
        return array.getRatingCurve(index);
    }

    public FewsTimeSeriesHeader createTimeSeriesHeader(final TimeSeriesSet set, final Location location) throws DataStoreException {
        checkThread();
        // Sets with a location relation are narrowed to a subset for the requested location before
        // headers are made.
        final TimeSeriesSet timeSeriesSet = set.getLocationRelation() == LocationRelation.NONE ? set : set.createSubSet(location);
        final FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(1);
        // The same location is passed in both location positions.
        headerFactory.createTimeSeriesHeader(timeSeriesSet, location, location, result);
        if (this.thresholdsVisible) addThresholdValueSetsToHeaders(result);
        if (defaultCreationTime != Long.MIN_VALUE) result.forEach(this::_lambda$createTimeSeriesHeader$11);
        return result.isEmpty() ? null : result.get(0);
    }

    public FewsTimeSeriesHeaders createTimeSeriesHeaders(final FewsTimeSeriesHeaders headers, final boolean onlyHeadersHavingData) throws DataStoreException {
        checkThread();
        final FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(headers.size());
        // Headers are collected into a result pre-sized to the input count; the stopper built from
        // the result is given to the factory.
        headerFactory.createTimeSeriesHeaders(headers, onlyHeadersHavingData, result::add, getStopper(result));
        // A static per-header step runs over the input headers, not the new ones; unlike the other
        // overloads, this one applies no default creation time.
        headers.forEach(TimeSeriesView::_lambda$createTimeSeriesHeaders$12);
        if (this.thresholdsVisible) addThresholdValueSetsToHeaders(result);
        return result;
    }

    public FewsTimeSeriesHeader createTimeSeriesHeader(final TimeSeriesSet set, final Location location, final EnsembleMember ensembleMember) throws DataStoreException {
        checkThread();
        final TimeSeriesSet timeSeriesSet = set.getLocationRelation() == LocationRelation.NONE ? set : set.createSubSet(location);
        final FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(1);
        headerFactory.createTimeSeriesHeader(timeSeriesSet, location, location, ensembleMember, result);
        if (this.thresholdsVisible) addThresholdValueSetsToHeaders(result);
        if (defaultCreationTime != Long.MIN_VALUE) result.forEach(this::_lambda$createTimeSeriesHeader$13);
        return result.isEmpty() ? null : result.get(0);
    }

    public FewsTimeSeriesHeaders createTimeSeriesHeaders(final TimeSeriesInfos infos) throws DataStoreException {
        checkThread();
        final FewsTimeSeriesHeaders outputHeaders = new FewsTimeSeriesHeaders(0);
        headerFactory.createTimeSeriesHeaders(infos, outputHeaders::add, getStopper(outputHeaders));
        if (this.thresholdsVisible) addThresholdValueSetsToHeaders(outputHeaders);
        if (defaultCreationTime != Long.MIN_VALUE) outputHeaders.forEach(this::_lambda$createTimeSeriesHeaders$14);
        return outputHeaders;
    }

    public FewsTimeSeriesHeaders createTimeSeriesHeaders(final TimeSeriesSets sets) throws DataStoreException {
        checkThread();
        final FewsTimeSeriesHeaders outputHeaders = new FewsTimeSeriesHeaders(0);
        headerFactory.createTimeSeriesHeaders(sets, outputHeaders::add, getStopper(outputHeaders));
        if (this.thresholdsVisible) addThresholdValueSetsToHeaders(outputHeaders);
        if (defaultCreationTime != Long.MIN_VALUE) outputHeaders.forEach(this::_lambda$createTimeSeriesHeaders$15);
        return outputHeaders;
    }

    public FewsTimeSeriesHeaders createTimeSeriesHeaders(final Sample sample) throws DataStoreException {
        checkThread();
        final FewsTimeSeriesHeaders outputHeaders = new FewsTimeSeriesHeaders(0);
        // The shared keys buffer is handed to the factory as scratch for this call.
        headerFactory.createTimeSeriesHeaders(sample, keysBuffer, outputHeaders::add, getStopper(outputHeaders));
        if (this.thresholdsVisible) addThresholdValueSetsToHeaders(outputHeaders);
        if (defaultCreationTime != Long.MIN_VALUE) outputHeaders.forEach(this::_lambda$createTimeSeriesHeaders$16);
        return outputHeaders;
    }

    public FewsTimeSeriesHeaders createTimeSeriesHeaders(final Filters filters) throws DataStoreException {
        checkThread();
        final FewsTimeSeriesHeaders outputHeaders = new FewsTimeSeriesHeaders(0);
        headerFactory.createTimeSeriesHeaders(filters, keysBuffer, outputHeaders::add, getStopper(outputHeaders));
        if (this.thresholdsVisible) addThresholdValueSetsToHeaders(outputHeaders);
        if (defaultCreationTime != Long.MIN_VALUE) outputHeaders.forEach(this::_lambda$createTimeSeriesHeaders$17);
        return outputHeaders;
    }

    public FewsTimeSeriesHeaders createTimeSeriesHeaders(final TimeSeriesSet set) throws DataStoreException {
        checkThread();
        final FewsTimeSeriesHeaders outputHeaders = new FewsTimeSeriesHeaders(0);
        // Unlike the single-header overload for a set, this returns every header the factory
        // produces, possibly none.
        headerFactory.createTimeSeriesHeaders(set, outputHeaders::add, getStopper(outputHeaders));
        if (this.thresholdsVisible) addThresholdValueSetsToHeaders(outputHeaders);
        if (defaultCreationTime != Long.MIN_VALUE) outputHeaders.forEach(this::_lambda$createTimeSeriesHeaders$18);
        return outputHeaders;
    }

}
