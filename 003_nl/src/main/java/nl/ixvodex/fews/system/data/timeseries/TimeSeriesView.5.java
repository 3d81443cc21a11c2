/*
 * Builds time series headers and value arrays for a view over stored time series blobs. putBlobs
 * finds the blobs a header needs and loads any that are not cached through the blob store and the
 * shared cache. It then passes them to the array builder, either oldest to newest or as simulated
 * historical data, and can complete a simulated series with the blobs of a simulated historical
 * run. Finally it filters the result, trims it to the allowed period and fills cyclic gaps. The
 * header methods delegate to the header factory and then add thresholds and creation times
 * according to flags. Every public method first calls checkThread.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.openapi.TimeSeriesSets;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

/**
 * Keeps per-view read settings together with reusable buffers (neededBlobs, blobBufferArray use,
 * gmtCalendar), so a single instance is meant to be driven by the thread checkThread accepts.
 */
public class TimeSeriesView implements nl.ixvodex.fews.openapi.TimeSeriesView {
    /**
     * Only applied to irregular arrays in putBlobs; regular series keep their deleted values.
     */
    private boolean removeDeletedOnRead = true;
    /**
     * Only takes effect when at least one needed blob, of the main or the historical group,
     * contains archive integration.
     */
    private boolean removeArchiveMissingOnRead = true;
    private boolean unreliablesVisible = true;
    private boolean thresholdsVisible = false;
    /**
     * Passed to every blobs.load call, so loaded blobs are shared across all reads of this view.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Reusable buffer for the blobs that findNeededBlobs selects; only the first neededBlobsSize
     * entries belong to the current search, and each search overwrites the previous one.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[0x10];
    private int neededBlobsSize = 0x0;
    /**
     * Read only in the assertion in putBlobs, where it lets blobs that are not among the queries
     * pass.
     */
    private boolean allowDummyModuleRuns = ALWAYS_ALLOW_DUMMY_MODULE_RUNS;
    /**
     * When set, every needed blob of the main group is appended to downloadOnDemandBlobs before
     * loading.
     */
    private boolean downloadScheduledOnDemand = false;
    private final List<TimeSeriesBlob> downloadOnDemandBlobs = new ArrayList<TimeSeriesBlob>();
    private final TimeSeriesBlobs blobs;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    /**
     * Limits the empty last-available-cycle array that putBlobs creates.
     */
    private int maxNrOfTimeSteps = Integer.MAX_VALUE;
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final long systemTime;
    /**
     * Must be set before putBlobs handles a header whose last-available-cycle period is not NEVER,
     * because its start time is read there.
     */
    private Period geometryAndRelationPeriod = null;
    private final ModuleRunDescriptors moduleRunDescriptors;
    /**
     * Long.MIN_VALUE means unset; headers get a creation time only once it holds another value.
     */
    private long defaultCreationTime = Long.MIN_VALUE;
    /**
     * Created lazily in GMT and reused for cycle calculations, so it is not rebuilt on each read.
     */
    private Calendar gmtCalendar = null;

    /**
     * Fills res with the values of the header's time series group for its stored view period, and
     * fills a separate array for the last available cycle, which is used only to fill cyclic gaps.
     * blobBufferArray must come in without a header and serves as scratch space. The result is
     * then cleaned and trimmed. neededBlobs is refilled for the historical group partway through,
     * so values derived from the first search must be taken before that point.
     */
    private void putBlobs(FewsTimeSeriesHeader header, WorkflowDescriptor singleWorkflowDescriptor, IntSet referencedLocalIntIds, IntSet referencedTimeSeriesGroups, TimeSeriesQueries timeSeriesQueries, boolean fullyCached, TimeSeriesGroup timeSeriesGroup, TimeSeriesGroup historicalTimeSeriesGroup, TimeSeriesArray res, TimeSeriesArray blobBufferArray, SystemActivityDescriptor importSystemActivityDescriptor) throws DataStoreException {
        // Reset comes before the early return, so the builder's used-blob list never holds blobs
        // from a previous header.
        arrayBuilder.reset();
        // res is returned untouched when the group has index -1.
        if (timeSeriesGroup.getIndex() == -1) return;
        findNeededBlobs(referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesGroup, header.getStoredViewPeriod(), header.getLastAvailableCyclePeriod(), header.getSingleSystemActivityDescriptor(), header.getModuleRunDescriptor(), header.getExternalForecastTime(), singleWorkflowDescriptor);
        // Computed now because the historical search below overwrites neededBlobs; the historical
        // result is OR-ed into it later.
        boolean containsArchiveIntegration = TimeSeriesBlob.containsArchiveIntegration(neededBlobs, 0x0, neededBlobsSize);
        // Only checked with assertions enabled; each needed blob must be covered by the queries
        // unless dummy runs are allowed or the view shows data added by one specific task run.
        for (int n = neededBlobsSize, i = 0; i < n; i++)
            assert allowDummyModuleRuns || headerFactory.getViewMode() == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN || timeSeriesQueries.contains(neededBlobs[i]);
        boolean historicalForSimulatedAvailable = header.getSimulatedHistoricalModuleRunDescriptor() != ModuleRunDescriptor.NONE && historicalTimeSeriesGroup != null;
        // With no blobs and no historical completion there is nothing to put, so the filters,
        // period trimming and gap filling below are skipped as well.
        if (neededBlobsSize == 0x0 && !historicalForSimulatedAvailable) return;
        assert blobBufferArray.getHeader() == TimeSeriesHeader.NONE;
        // The scratch array is cleared and given the header's time step so blobs can be decoded
        // into it step by step.
        blobBufferArray.clear();
        blobBufferArray.initTimeStep(header.getTimeStep());
        if (downloadScheduledOnDemand) {
            TimeSeriesViewUtils.addDownloadOnDemandBlobs(neededBlobs, 0x0, neededBlobsSize, downloadOnDemandBlobs);
        }
        // A fully cached read assumes the blobs already hold their data; otherwise an array of
        // exactly neededBlobsSize entries is loaded, with queries narrowed to this group.
        if (!fullyCached && neededBlobsSize > 0x0) {
            TimeSeriesBlob[] array = (TimeSeriesBlob[]) ObjectArrayUtils
                    .resize(neededBlobs, new TimeSeriesBlob[neededBlobsSize]);
            TimeSeriesQueries queries = timeSeriesQueries.remain(timeSeriesGroup);
            long start = System.nanoTime();
            blobs.load(array, queries, cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
        }
        // For an unbounded view with a regular step, res is presized to the number of steps in the
        // joined period of all needed blobs, which avoids repeated growth while blobs are put.
        if (header.getViewPeriod() == Period.ANY_TIME && header.getTimeStep().isRegular()) {
            Period period = TimeSeriesBlob.getJoinedPeriod(neededBlobs, 0x0, neededBlobsSize);
            res.setInitialCapacity(header.getTimeStep().getNrOfTimesInPeriod(period));
        }
        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        TimeSpan cycle = timeSeriesSet.getCycle();
        // Stays null when there is no last available cycle; it is then passed as null to
        // fillGapsCyclic.
        TimeSeriesArray lastAvailableCycle = header.getLastAvailableCyclePeriod() == Period.NEVER ? null : TimeSeriesViewUtils.createEmptyTimeSeriesArray(header, header.getLastAvailableCyclePeriod(), getMaximumViewPeriod(), maxNrOfTimeSteps, geometryAndRelationPeriod.getStartTime());
        Period storedViewPeriod = header.getStoredViewPeriod();
        TimeSeriesPostProcessingType postProcessingType = timeSeriesSet.getPostProcessingType();
        GeoMultiPoint postProcessingGeoMultiPoint = timeSeriesSet.getPostProcessingGeoMultiPoint();
        arrayBuilder.setAmalgamatedImportActivity(importSystemActivityDescriptor);
        if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
            // Simulated historical groups are put with their own method; the same blobs are also
            // put into lastAvailableCycle for the cycle period.
            arrayBuilder.putSimulatedHistoricalBlobs(neededBlobs, 0x0, neededBlobsSize, fullyCached, timeSeriesGroup, storedViewPeriod, postProcessingType, postProcessingGeoMultiPoint, res, blobBufferArray);
            if (header.getLastAvailableCyclePeriod() != Period.NEVER) {
                arrayBuilder.putSimulatedHistoricalBlobs(neededBlobs, 0x0, neededBlobsSize, fullyCached, timeSeriesGroup, header.getLastAvailableCyclePeriod(), postProcessingType, postProcessingGeoMultiPoint, lastAvailableCycle, blobBufferArray);
            }
        } else {
            // The returned time, together with the stored view period, determines the historical
            // period computed below.
            long time = arrayBuilder.putBlobsFromOldToNew(neededBlobs, 0x0, neededBlobsSize, fullyCached, timeSeriesGroup, storedViewPeriod, postProcessingType, postProcessingGeoMultiPoint, res, blobBufferArray);
            if (header.getLastAvailableCyclePeriod() != Period.NEVER) {
                arrayBuilder.putBlobsFromOldToNew(neededBlobs, 0x0, neededBlobsSize, fullyCached, timeSeriesGroup, header.getLastAvailableCyclePeriod(), postProcessingType, postProcessingGeoMultiPoint, lastAvailableCycle, blobBufferArray);
            }
            // complete the simulated series with blobs of the simulated historical module run
            if (historicalForSimulatedAvailable) {
                assert timeSeriesGroup.getTimeSeriesType().isSimulatedForecastingOrTemporary();
                // The historical run only fills the part of the stored view period derived from
                // the time returned by the main put.
                Period historicalPeriod = TimeSeriesViewUtils.getPeriod(timeSeriesSet.getTimeStep(), storedViewPeriod, time);
                Period lastAvailableCyclePeriod;
                // Without a cycle there is no last cycle to search, so NEVER makes findNeededBlobs
                // skip it.
                if (cycle == TimeSpan.NONE) {
                    lastAvailableCyclePeriod = Period.NEVER;
                } else {
                    if (gmtCalendar == null) {
                        gmtCalendar = new GregorianCalendar();
                        gmtCalendar.setTimeZone(TimeZoneUtils.GMT);
                    }
                    // Passes Long.MIN_VALUE and TaskRunDescriptor.NONE, so no external forecast
                    // time or specific task run narrows the cycle search.
                    lastAvailableCyclePeriod = TimeSeriesViewUtils.getLastAvailableCyclePeriod(historicalPeriod, timeSeriesGroup, timeSeriesSet.getTimeStep(), cycle, gmtCalendar, Long.MIN_VALUE, TaskRunDescriptor.NONE, header.getSimulatedHistoricalModuleRunDescriptor(), creatorSystemActivityDescriptor, blobs, runningTaskRunDescriptor);
                }
                assert (historicalTimeSeriesGroup.getIndex() != -1);
                // Replaces the main group's blobs in neededBlobs with those of the historical
                // group.
                findNeededBlobs(referencedLocalIntIds, referencedTimeSeriesGroups, historicalTimeSeriesGroup, historicalPeriod, lastAvailableCyclePeriod, header.getSingleSystemActivityDescriptor(), header.getSimulatedHistoricalModuleRunDescriptor(), header.getExternalForecastTime(), singleWorkflowDescriptor);
                // Historical blobs are loaded whenever any are found, even for a fully cached
                // read.
                if (neededBlobsSize > 0x0) {
                    containsArchiveIntegration |= TimeSeriesBlob.containsArchiveIntegration(neededBlobs, 0x0, neededBlobsSize);
                    TimeSeriesBlob[] array = (TimeSeriesBlob[]) ObjectArrayUtils
                            .resize(neededBlobs, new TimeSeriesBlob[neededBlobsSize]);
                    TimeSeriesQueries queries = timeSeriesQueries.remain(historicalTimeSeriesGroup);
                    long start = System.nanoTime();
                    blobs.load(array, queries, cache);
                    TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
                }
                // Writes into the same res as the main series, completing it over the historical
                // period.
                arrayBuilder.putSimulatedHistoricalBlobs(neededBlobs, 0x0, neededBlobsSize, fullyCached, historicalTimeSeriesGroup, historicalPeriod, postProcessingType, postProcessingGeoMultiPoint, res, blobBufferArray);
                // Records the historical run's used blobs before the main run's.
                addBlobsToArchiveMetaData(header.getSimulatedHistoricalModuleRunDescriptor());
            }
        }
        addBlobsToArchiveMetaData(header.getModuleRunDescriptor());
        // Filters run after all puts, so they also apply to the historical values.
        if (removeDeletedOnRead && res.getTimeStep() == IrregularTimeStep.INSTANCE) res.removeDeleted();
        if (removeArchiveMissingOnRead && containsArchiveIntegration) res.removeArchiveMissings();
        if (!unreliablesVisible) res.replaceUnreliablesWithMissings();
        // When data after virtual time must be hidden, the maximum view period is cut to end at
        // VirtualTime.currentTimeMillis().
        Period maximumViewPeriod = TimeSeriesViewUtils.isDataAfterVirtualTimeHidden(timeSeriesSet) ? headerFactory.getMaximumViewPeriod().getCommon(Long.MIN_VALUE, VirtualTime.currentTimeMillis()) : headerFactory.getMaximumViewPeriod();
        TimeSeriesViewUtils.remainWantedPeriod(res, header, maximumViewPeriod);
        // Ensured here as well, because the historical branch that may have created it is not
        // always taken.
        if (gmtCalendar == null) {
            gmtCalendar = new GregorianCalendar();
            gmtCalendar.setTimeZone(TimeZoneUtils.GMT);
        }
        // Gaps in res are filled from the last available cycle only when the set has a cycle.
        if (cycle != TimeSpan.NONE)
            TimeSeriesUtils.fillGapsCyclic(res, lastAvailableCycle, timeSeriesSet.getCycle(), gmtCalendar);
        checkForAmalgamateOverwrites(importSystemActivityDescriptor, header.getTimeSeriesGroup());
    }

    /**
     * Adds the blobs used by the last put to the archive metadata of the running forecast task
     * run. Other task runs, a missing task run and an empty used-blob list all leave the metadata
     * unchanged. Blobs of the creator activity and temporary blobs are skipped.
     */
    private void addBlobsToArchiveMetaData(ModuleRunDescriptor headModuleRunDescriptor) {
        if (runningTaskRunDescriptor == TaskRunDescriptor.NONE) return;
        if (!runningTaskRunDescriptor.isForecast()) return;
        ArrayList<TimeSeriesBlob> blobs = arrayBuilder.getUsedBlobs();
        if (blobs.isEmpty()) return;
        ArchiveMetaData archiveMetaData = runningTaskRunDescriptor.getArchiveMetaData();
        // Adding to a terminated task run is refused with an exception rather than an assertion,
        // so it also fails when assertions are off.
        if (runningTaskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED)
            throw new IllegalStateException("creatorTaskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED");
        assert (this.blobs.isAddBlobsForCompletedTaskRunsAllowed() || runningTaskRunDescriptor.getStatus() == TaskRunStatus.RUNNING);
        assert (archiveMetaData != null);
        for (int i = 0, n = blobs.size(); i < n; i++) {
            TimeSeriesBlob blob = blobs.get(i);
            if (blob.isTemporary() || blob.getSystemActivityDescriptor() == creatorSystemActivityDescriptor) continue;
            archiveMetaData.addTimeSeriesBlob(blob);
            TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
            // External blobs are linked by task run id; other blobs by the module run found for
            // the head run's module instance or group id and ensemble.
            if (blob.getTimeSeriesGroup().getTimeSeriesType().isExternal()) {
                if (taskRunDescriptor != TaskRunDescriptor.NONE) archiveMetaData.addTaskRunKey(taskRunDescriptor.getId());
            } else {
                ModuleRunDescriptor blobModuleRunDescriptor = moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, headModuleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(), headModuleRunDescriptor.getEnsembleId());
                if (blobModuleRunDescriptor != null) archiveMetaData.addModuleRunDescriptor(blobModuleRunDescriptor);
            }
        }
        // The chain is recorded only after all blobs have been added, and only for a real head
        // module run.
        if (headModuleRunDescriptor == ModuleRunDescriptor.NONE) return;
        runningTaskRunDescriptor.getArchiveMetaData().addChainForModuleRun(headModuleRunDescriptor);
    }

    /**
     * Wraps the single header in a FewsTimeSeriesHeaders so the list-based helpers for thresholds
     * and creation time can be reused.
     */
    public FewsTimeSeriesHeader createTimeSeriesHeader(TimeSeriesSet singleLocationTimeSeriesSet) throws DataStoreException {
        checkThread();
        FewsTimeSeriesHeader res = headerFactory.createTimeSeriesHeader(singleLocationTimeSeriesSet);
        if (thresholdsVisible) {
            addThresholdValueSetsToHeaders(new FewsTimeSeriesHeaders(res));
        }
        if (defaultCreationTime != Long.MIN_VALUE) {
            addCreationTimeToHeaders(new FewsTimeSeriesHeaders(res));
        }
        return res;
    }

    public FewsTimeSeriesHeaders createAvailableRatingCurveHeaders() throws DataStoreException {
        checkThread();
        return headerFactory.createAvailableRatingCurveHeaders();
    }

    public FewsTimeSeriesHeaders createReadRatingCurvesHeaders(Locations locations) throws DataStoreException {
        checkThread();
        return headerFactory.createReadRatingCurvesHeaders(locations);
    }

    public FewsTimeSeriesHeader createReadRatingCurvesHeader(Location location, QualifierSet qualifierSet) throws DataStoreException {
        checkThread();
        return headerFactory.createReadRatingCurvesHeader(location, qualifierSet);
    }

    /**
     * Returns one rating curve per location, valid at systemTime. The entry at or before
     * systemTime is taken, or else the first after it. For example, with curves at times 10 and
     * 20, systemTime 15 and systemTime 5 both pick the curve at 10. Empty arrays are skipped, so
     * locations without curves are absent from the map.
     */
    public Map<Location, RatingCurve> readSystemTimeRatingCurves(Locations locations) throws DataStoreException {
        checkThread();
        Map<Location, RatingCurve> res = new HashMap<Location, RatingCurve>();
        FewsTimeSeriesHeaders headers = createReadRatingCurvesHeaders(locations);
        TimeSeriesArrays timeSeriesArrays = read(headers);
        for (int n = timeSeriesArrays.size(), i = 0; i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            if (array.isEmpty()) continue;
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            Location location = header.getLocation();
            // Falling back to the first later entry means a curve is returned even when all curves
            // start after systemTime.
            int index = array.lastIndexBeforeOrAtTime(systemTime);
            if (index == -1) {
                index = array.firstIndexAfterTime(systemTime);
            }
            assert index != -1;
            RatingCurve ratingCurve = array.getRatingCurve(index);
            res.put(location, ratingCurve);
        }
        return res;
    }

    /**
     * Returns null when the location has no curves, and uses the same at-or-before, else
     * first-after rule as the map version.
     */
    public RatingCurve readSystemTimeRatingCurve(Location location, QualifierSet qualifierSet) throws DataStoreException {
        checkThread();
        FewsTimeSeriesHeader header = createReadRatingCurvesHeader(location, qualifierSet);
        TimeSeriesArray array = read(header);
        if (array.isEmpty()) return null;
        int index = array.lastIndexBeforeOrAtTime(systemTime);
        if (index == -1) {
            index = array.firstIndexAfterTime(systemTime);
        }
        assert index != -1;
        return array.getRatingCurve(index);
    }

    public FewsTimeSeriesHeader createTimeSeriesHeader(TimeSeriesSet timeSeriesSet, Location location) throws DataStoreException {
        checkThread();
        // Sets with a location relation are narrowed to the given location first, and the location
        // is then passed as both location arguments.
        if (timeSeriesSet.getLocationRelation() != LocationRelation.NONE) {
            timeSeriesSet = timeSeriesSet.createSubSet(location);
        }
        FewsTimeSeriesHeader res = headerFactory.createTimeSeriesHeader(timeSeriesSet, location, location);
        if (thresholdsVisible) {
            addThresholdValueSetsToHeaders(new FewsTimeSeriesHeaders(res));
        }
        if (defaultCreationTime != Long.MIN_VALUE) {
            addCreationTimeToHeaders(new FewsTimeSeriesHeaders(res));
        }
        return res;
    }

    /**
     * Existing threshold sets are stripped and added again only when visible, so headers reused
     * across views do not keep stale thresholds; no creation time is added here.
     */
    public FewsTimeSeriesHeaders createTimeSeriesHeaders(FewsTimeSeriesHeaders headers, boolean updatePeriods) throws DataStoreException {
        checkThread();
        FewsTimeSeriesHeaders res = headerFactory.createTimeSeriesHeaders(headers, updatePeriods);
        removeThresholdValueSetsFromHeaders(res);
        if (thresholdsVisible) {
            addThresholdValueSetsToHeaders(res);
        }
        return res;
    }

    /**
     * Same as the location variant, but creates the header for the given ensemble.
     */
    public FewsTimeSeriesHeader createTimeSeriesHeader(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble) throws DataStoreException {
        checkThread();
        if (timeSeriesSet.getLocationRelation() != LocationRelation.NONE) {
            timeSeriesSet = timeSeriesSet.createSubSet(location);
        }
        FewsTimeSeriesHeader res = headerFactory.createTimeSeriesHeader(timeSeriesSet, location, location, ensemble);
        if (thresholdsVisible) {
            addThresholdValueSetsToHeaders(new FewsTimeSeriesHeaders(res));
        }
        if (defaultCreationTime != Long.MIN_VALUE) {
            addCreationTimeToHeaders(new FewsTimeSeriesHeaders(res));
        }
        return res;
    }

    /**
     * Creates headers for the given infos, then adds thresholds and creation time according to the
     * flags.
     */
    public FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesInfos timeSeriesInfos) throws DataStoreException {
        checkThread();
        FewsTimeSeriesHeaders res = headerFactory.createTimeSeriesHeaders(timeSeriesInfos);
        if (thresholdsVisible) {
            addThresholdValueSetsToHeaders(res);
        }
        if (defaultCreationTime != Long.MIN_VALUE) {
            addCreationTimeToHeaders(res);
        }
        return res;
    }

    /**
     * Same flag handling as above, for configured time series sets.
     */
    public FewsTimeSeriesHeaders createTimeSeriesHeaders(nl.ixvodex.fews.system.data.config.region.TimeSeriesSets timeSeriesSets) throws DataStoreException {
        checkThread();
        FewsTimeSeriesHeaders res = headerFactory.createTimeSeriesHeaders(timeSeriesSets);
        if (thresholdsVisible) {
            addThresholdValueSetsToHeaders(res);
        }
        if (defaultCreationTime != Long.MIN_VALUE) {
            addCreationTimeToHeaders(res);
        }
        return res;
    }

    /**
     * Same flag handling, for the headers of a sample.
     */
    public FewsTimeSeriesHeaders createTimeSeriesHeaders(Sample sample) throws DataStoreException {
        checkThread();
        FewsTimeSeriesHeaders res = headerFactory.createTimeSeriesHeaders(sample);
        if (thresholdsVisible) {
            addThresholdValueSetsToHeaders(res);
        }
        if (defaultCreationTime != Long.MIN_VALUE) {
            addCreationTimeToHeaders(res);
        }
        return res;
    }

    /**
     * Same flag handling, for headers selected by filters.
     */
    public FewsTimeSeriesHeaders createTimeSeriesHeaders(Filters filters) throws DataStoreException {
        checkThread();
        FewsTimeSeriesHeaders res = headerFactory.createTimeSeriesHeaders(filters);
        if (thresholdsVisible) {
            addThresholdValueSetsToHeaders(res);
        }
        if (defaultCreationTime != Long.MIN_VALUE) {
            addCreationTimeToHeaders(res);
        }
        return res;
    }
}
