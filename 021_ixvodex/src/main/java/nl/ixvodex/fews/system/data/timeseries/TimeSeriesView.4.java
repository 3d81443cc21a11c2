/*
 * Builds time series headers from configured time series sets, their locations, ensembles and run
 * descriptors, reads the rating curves valid at the system time, and amalgamates import runs. The
 * public header builders check their arguments and then go through privateCreateTimeSeriesHeaders,
 * which collects module instance run descriptors and external forecast times for each location.
 * When thresholdsVisible is set, threshold value sets are added to the headers built there. The
 * viewMode field is shared state: it decides whether external series produce headers, and
 * amalgamate switches it between single task run selection and current runs. The amalgamate
 * counters are reset at the start of each public amalgamate call and reported in its summary log
 * line.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class TimeSeriesView {
    private final static Logger log = Logger.getLogger(TimeSeriesView.class);

    /**
     * When true, the header builders that test this flag pass their result to
     * addThresholdValueSetsToHeaders before returning; renewTimeSeriesHeaders does not test it.
     */
    private boolean thresholdsVisible = false;

    private final TimeSeriesBlobs blobs;
    private final RegionConfig regionConfig;

    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    /**
     * Read by privateCreateTimeSeriesHeaders: if the mode does not show external series, an
     * external set yields FewsTimeSeriesHeaders.NONE. The private amalgamate sets it per import
     * run, and the mode it last set stays in effect after amalgamate returns.
     */
    private TimeSeriesViewMode viewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;
    /**
     * Reference time used to pick which rating curve in a series is current.
     */
    private final long systemTime;

    private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors;
    private final TaskRunDescriptors taskRunDescriptors;

    /**
     * Reset to zero with amalgamateReadDiskSpace at the start of the public amalgamate and printed
     * in its summary as the rows read.
     */
    private int amalgamateBlobsRead = 0;
    private long amalgamateReadDiskSpace = 0;

    /**
     * Only non-plural groups whose value type is RATING_CURVE count. The set is resolved for the
     * location at index 0, and groups that resolve to null are skipped. Five is only the initial
     * capacity.
     */
    public FewsTimeSeriesHeaders createAvailableRatingCurveHeaders() throws DataStoreException {
        final FewsTimeSeriesHeaders res = new FewsTimeSeriesHeaders(5);
        final TimeSeriesGroup[] timeSeriesGroups = blobs.getTimeSeriesGroups().toArray();
        for (int i = 0; i < timeSeriesGroups.length; i++) {
            TimeSeriesGroup timeSeriesGroup = timeSeriesGroups[i];
            if (!timeSeriesGroup.isPlural() && timeSeriesGroup.getValueType() == TimeSeriesValueType.RATING_CURVE) {
                TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup, 0, regionConfig, false);
                if (timeSeriesSet != null)
                    res.add(createTimeSeriesHeader(timeSeriesSet));
            }
        }
        return res;
    }

    /**
     * Makes one read header per location but keeps a header only the first time its location is
     * seen, so locations A, B, A give two headers. The set tracks header locations, not input
     * locations.
     */
    public FewsTimeSeriesHeaders createReadRatingCurvesHeaders(Locations locations) throws DataStoreException {
        final FewsTimeSeriesHeaders res = new FewsTimeSeriesHeaders(locations.size());
        final Set<Location> headerLocations = new HashSet<Location>(locations.size());
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            final FewsTimeSeriesHeader header = createReadRatingCurvesHeader(location, QualifierSet.NONE);
            final boolean successful = headerLocations.add(header.getLocation());
            if (successful)
                res.add(header);
        }
        return res;
    }

    /**
     * Builds a one-location rating curve set with no module instances, no parameter, an irregular
     * time step and a zero-length relative view period, then turns it into a header. The qualifier
     * set passed in becomes the set's qualifiers.
     */
    public FewsTimeSeriesHeader createReadRatingCurvesHeader(Location location, QualifierSet qualifierSet) throws DataStoreException {
        final RelativePeriod relativeViewPeriod = new RelativePeriod(0L, 0L);
        TimeSeriesSet timeSeriesSet = new TimeSeriesSet("",
                ModuleInstanceDescriptors.NONE,
                TimeSeriesValueType.RATING_CURVE,
                Parameter.NONE,
                qualifierSet,
                location.asList(),
                TimeSeriesType.EXTERNAL_HISTORICAL,
                IrregularTimeStep.INSTANCE,
                RelativePeriod.NEVER,
                TimeSpan.NONE,
                relativeViewPeriod,
                false,
                false,
                RelativePeriod.NEVER,
                Long.MAX_VALUE,
                IrregularTimeStep.INSTANCE,
                TimeSeriesReadWriteMode.ADD_ORIGINALS,
                315360000000L,
                0,
                0L,
                1f,
                1f,
                0f,
                null,
                -1,
                -1,
                EmptyGeoMultiPoint.WGS_1984,
                TimeSeriesPostProcessingType.NONE);
        // createForEnsembleId returns a new set, so the result is reassigned. It limits the set to
        // the main ensemble member before the header is made.
        timeSeriesSet = timeSeriesSet.createForEnsembleId(Ensemble.ONLY_MAIN.getEnsembleId());
        return createTimeSeriesHeader(timeSeriesSet);
    }

    /**
     * Returns null if the read returns null. Otherwise it maps each location that has data to the
     * curve valid at systemTime, and empty arrays are left out of the map.
     */
    public Map<Location, RatingCurve> readSystemTimeRatingCurves(Locations locations) throws DataStoreException {
        Map<Location, RatingCurve> res = new HashMap<Location, RatingCurve>();
        FewsTimeSeriesHeaders headers = createReadRatingCurvesHeaders(locations);
        TimeSeriesArrays timeSeriesArrays = read(headers);
        if (timeSeriesArrays == null)
            return null;
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            if (!array.isEmpty()) {
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
                Location location = header.getLocation();
                // Takes the last curve at or before systemTime and falls back to the first one
                // after it. With curves at times 100 and 200, systemTime 150 picks 100, and
                // systemTime 50 finds nothing before it and so picks 100 as the first after.
                int index = array.lastIndexBeforeOrAtTime(systemTime);
                if (index == -1)
                    index = array.firstIndexAfterTime(systemTime);
                // The array is not empty, so if no element lies at or before systemTime, every
                // element lies after it and the fallback finds index 0.
                assert index != -1;
                RatingCurve ratingCurve = array.getRatingCurve(index);
                res.put(location, ratingCurve);
            }
        }
        return res;
    }

    /**
     * Single-location form of readSystemTimeRatingCurves that accepts a qualifier set. It returns
     * null both when the read yields no array and when the array holds no values, and uses the
     * same before-or-after choice of index.
     */
    public RatingCurve readSystemTimeRatingCurve(Location location, QualifierSet qualifierSet) throws DataStoreException {
        FewsTimeSeriesHeader header = createReadRatingCurvesHeader(location, qualifierSet);
        TimeSeriesArray array = read(header);
        if (array == null)
            return null;
        if (array.isEmpty())
            return null;
        int index = array.lastIndexBeforeOrAtTime(systemTime);
        if (index == -1)
            index = array.firstIndexAfterTime(systemTime);
        assert index != -1;
        return array.getRatingCurve(index);
    }

    /**
     * Resolves the ensemble for the set with getEnsemble and passes it to the three-argument
     * overload.
     */
    public FewsTimeSeriesHeader createTimeSeriesHeader(TimeSeriesSet timeSeriesSet, Location location) throws DataStoreException {
        if (timeSeriesSet == null) throw new IllegalArgumentException("timeSeriesSet == null");
        if (location == null) throw new IllegalArgumentException("location == null");
        return createTimeSeriesHeader(timeSeriesSet, location, getEnsemble(timeSeriesSet));
    }

    /**
     * The location must be one of the set's locations. Headers are built for that one location
     * with no task run restriction (null), and only the first is returned. It returns null when
     * none are produced, for example when the view mode hides an external set.
     */
    public FewsTimeSeriesHeader createTimeSeriesHeader(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble) throws DataStoreException {
        if (timeSeriesSet == null) throw new NullPointerException("timeSeriesSet == null");
        if (location == null) throw new NullPointerException("location == null");
        if (!timeSeriesSet.getLocations().contains(location)) throw new IllegalArgumentException("!timeSeriesSet.getLocations().contains(location)");
        final ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors = getModuleInstanceRunDescriptors(timeSeriesSet, location, ensemble, null);
        final long[] forecastTimes = getExternalForecastTimes(timeSeriesSet, location, ensemble);
        FewsTimeSeriesHeaders fewsTimeSeriesHeaders = privateCreateTimeSeriesHeaders(timeSeriesSet, location, forecastTimes,
                moduleInstanceRunDescriptors, ensemble);
        if (thresholdsVisible)
            addThresholdValueSetsToHeaders(fewsTimeSeriesHeaders);
        if (fewsTimeSeriesHeaders.isEmpty()) {
            return null;
        }

        return fewsTimeSeriesHeaders.get(0);
    }

    /**
     * The four inputs are parallel: entry i of each array belongs to set i, so all lengths must
     * equal the number of sets. The per-set results are joined in set order.
     */
    public FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesSets timeSeriesSets, SystemActivityDescriptor[] systemActivityDescriptors,
                                                         long[] externalForecastTimes, String[] sampleIds) throws DataStoreException {
        if (timeSeriesSets == null) throw new IllegalArgumentException("timeSeriesSets == null");
        if (systemActivityDescriptors == null) throw new IllegalArgumentException("systemActivityDescriptors == null");
        if (externalForecastTimes == null) throw new IllegalArgumentException("externalForecastTimes == null");
        if (sampleIds == null) throw new IllegalArgumentException("sampleIds == null");
        if (timeSeriesSets.size() != systemActivityDescriptors.length) throw new IllegalArgumentException("timeSeriesSets.size() != systemActivityDescriptors.length");
        if (timeSeriesSets.size() != externalForecastTimes.length) throw new IllegalArgumentException("timeSeriesSets.size() != externalForecastTimes.length");
        if (timeSeriesSets.size() != sampleIds.length) throw new IllegalArgumentException("timeSeriesSets.size() != sampleIds.length");
        final FewsTimeSeriesHeaders[] res = new FewsTimeSeriesHeaders[timeSeriesSets.size()];
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++)
            res[i] = createTimeSeriesHeaders(timeSeriesSets.get(i), systemActivityDescriptors[i], externalForecastTimes[i], sampleIds[i]);
        return new FewsTimeSeriesHeaders(res);
    }

    /**
     * Rebuilds each header from its own set, location, forecast time, sample id, run descriptor
     * and ensemble member. Order and count match the input, and threshold value sets are not added
     * here.
     */
    public FewsTimeSeriesHeaders renewTimeSeriesHeaders(FewsTimeSeriesHeaders timeSeriesHeaders) throws DataStoreException {
        if (timeSeriesHeaders == null) throw new IllegalArgumentException("timeSeriesHeaders == null");
        final FewsTimeSeriesHeader[] res = new FewsTimeSeriesHeader[timeSeriesHeaders.size()];
        for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
            final FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
            res[i] = privateCreateTimeSeriesHeader(
                    header.getTimeSeriesSet(),
                    header.getLocation(),
                    header.getExternalForecastTime(),
                    header.getSampleId(),
                    header.getModuleInstanceRunDescriptor(),
                    header.getEnsembleMember());
        }
        return new FewsTimeSeriesHeaders(res);
    }

    /**
     * The activity must map to a known task run, and only runs added by that task run are used to
     * select headers. Long.MIN_VALUE for the forecast time and null for the sample id mean the
     * headers keep their own values; otherwise copies carry the given values.
     */
    public FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesSet timeSeriesSet, SystemActivityDescriptor systemActivityDescriptor,
                                                         long externalForecastTime, String sampleId) throws DataStoreException {
        if (timeSeriesSet == null) throw new IllegalArgumentException("timeSeriesSets == null");
        final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
        if (taskRunDescriptor == null)
            throw new IllegalArgumentException("taskRunDescriptor == null");
        FewsTimeSeriesHeaders res = privateCreateTimeSeriesHeaders(timeSeriesSet, taskRunDescriptor);
        // Each copy step returns a new collection, so the result is reassigned after each one.
        // Every header carries the looked-up task run even where a run was chosen per location.
        res = res.createCopyNewTaskRunDescriptor(taskRunDescriptor);
        if (externalForecastTime != Long.MIN_VALUE)
            res = res.createCopyNewExternalForecastTime(externalForecastTime);
        if (sampleId != null)
            res = res.createCopyNewSampleId(sampleId);
        return res;
    }

    /**
     * Produces exactly one header per info, in the same order, using the info's last external
     * forecast time and ensemble member. Each header is then tagged with that info's task run
     * descriptor.
     */
    public FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesInfos timeSeriesInfos) throws DataStoreException {
        if (timeSeriesInfos == null) throw new IllegalArgumentException("timeSeriesInfos == null");
        FewsTimeSeriesHeader[] res = new FewsTimeSeriesHeader[timeSeriesInfos.size()];
        for (int i = 0, n = timeSeriesInfos.size(); i < n; i++) {
            final TimeSeriesInfo info = timeSeriesInfos.get(i);
            final TaskRunDescriptor taskRunDescriptor = info.getTaskRunDescriptor();
            final FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(info.getTimeSeriesSet(), info.getLocation(),
                    info.getLastExternalForecastTime(), info.getSampleId(), info.getModuleInstanceRunDescriptor(),
                    info.getEnsembleMember());
            res[i] = header.createCopyNewTaskRunDescriptor(taskRunDescriptor);
        }
        FewsTimeSeriesHeaders fewsTimeSeriesHeaders = new FewsTimeSeriesHeaders(res);
        if (thresholdsVisible)
            addThresholdValueSetsToHeaders(fewsTimeSeriesHeaders);
        return fewsTimeSeriesHeaders;
    }

    /**
     * Joins the headers of each set into one collection in set order. A set may add zero headers,
     * for example an external set when the view mode hides external series.
     */
    public FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesSets timeSeriesSets) throws DataStoreException {
        if (timeSeriesSets == null) throw new IllegalArgumentException("timeSeriesSets == null");
        final FewsTimeSeriesHeaders[] res = new FewsTimeSeriesHeaders[timeSeriesSets.size()];
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++)
            res[i] = createTimeSeriesHeaders(timeSeriesSets.get(i));
        return new FewsTimeSeriesHeaders(res);
    }

    public FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesSet timeSeriesSet) throws DataStoreException {
        if (timeSeriesSet == null) throw new IllegalArgumentException("timeSeriesSet == null");
        // A null task run means run descriptors are not restricted to a single task run.
        return privateCreateTimeSeriesHeaders(timeSeriesSet, null);
    }

    /**
     * One pass per location: run descriptors and external forecast times are gathered for that
     * location and ensemble, then turned into headers. The capacity is the location count, but a
     * location may add more or fewer headers than one.
     */
    private FewsTimeSeriesHeaders privateCreateTimeSeriesHeaders(TimeSeriesSet timeSeriesSet,
                                                                 TaskRunDescriptor addedBySingleTaskRunDescriptor) throws DataStoreException {
        // External series are dropped before any per-location work when the current view mode
        // hides them.
        if (!viewMode.isExternalVisible() && timeSeriesSet.getTimeSeriesType().isExternal())
            return FewsTimeSeriesHeaders.NONE;
        final FewsTimeSeriesHeaders res = new FewsTimeSeriesHeaders(timeSeriesSet.getLocations().size());
        final Ensemble ensemble = getEnsemble(timeSeriesSet);
        final Locations locations = timeSeriesSet.getLocations();
        for (int j = 0, m = locations.size(); j < m; j++) {
            final Location location = locations.get(j);
            final ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors =
                    getModuleInstanceRunDescriptors(timeSeriesSet, location, ensemble, addedBySingleTaskRunDescriptor);
            final long[] externalForecastTimes = getExternalForecastTimes(timeSeriesSet, location, ensemble);
            final FewsTimeSeriesHeaders headers = privateCreateTimeSeriesHeaders(timeSeriesSet, location, externalForecastTimes, moduleInstanceRunDescriptors, ensemble);
            res.add(headers);
        }
        if (thresholdsVisible)
            addThresholdValueSetsToHeaders(res);
        return res;
    }

    /**
     * Amalgamates in two phases. Scalars get a ten-minute budget (10 * 60 * 1000 = 600000 ms), and
     * the runs finished within it are the only ones passed to the other value types, which have no
     * time limit. Then the created blobs are measured and logged against what was read.
     */
    public TaskRunDescriptor[] amalgamate(TaskRunDescriptor[] importRunDescriptors) throws DataStoreException {
        amalgamateBlobsRead = 0;
        amalgamateReadDiskSpace = 0;
        // scalars are limited to ten minutes; the other value types only handle the runs done for scalars
        TaskRunDescriptor[] res = amalgamate(importRunDescriptors, TimeSeriesValueType.SCALAR, 10 * 60 * 1000);
        final TimeSeriesValueType[] valueTypes = TimeSeriesValueType.values();
        // The loop starts at index 1 because scalars were handled above. This relies on SCALAR
        // being the first enum constant.
        assert valueTypes[0] == TimeSeriesValueType.SCALAR;
        for (int i = 1; i < valueTypes.length; i++)
            amalgamate(res, valueTypes[i], Long.MAX_VALUE);
        // Flushes before the blobs written for creatorSystemActivityDescriptor are queried, so
        // rows written by this run can be included in the count.
        blobs.flush();
        final TimeSeriesBlob[] createdBlobs;
        // The lookup of the creator's blob ids and the reference count increment happen together
        // under the blobs lock.
        synchronized (blobs) {
            final LocalIntIdList localIntIdList = blobs.getTaskRunsLocalIntIds(new SystemActivityDescriptor[]{creatorSystemActivityDescriptor}, TimeSeriesQueries.ALL);
            createdBlobs = blobs.incrementReferenceCounter(localIntIdList);
        }
        final long writtenDiskSpace;
        // The finally block releases the references even if computing the row size throws, so each
        // increment above is paired with one decrement.
        try {
            writtenDiskSpace = TimeSeriesBlob.getDatabaseRowSize(createdBlobs);
        } finally {
            blobs.decrementReferenceCounter(createdBlobs);
        }
        log.info("Amalgamate.Info: " + amalgamateBlobsRead + " rows (" + ByteSize.toString(amalgamateReadDiskSpace) + ") amalgamated to " +
                createdBlobs.length + " rows (" + ByteSize.toString(writtenDiskSpace) + ')');
        return res;
    }

    /**
     * Works through the import runs in order and checks the time budget before each one. If the
     * budget runs out before run i, it returns runs 0 to i-1, so with a budget that ends before
     * run 3 only runs 0, 1 and 2 come back. With Long.MAX_VALUE the elapsed time can never exceed
     * the budget, and the full input is returned.
     */
    private TaskRunDescriptor[] amalgamate(TaskRunDescriptor[] importRunDescriptors,
                                           TimeSeriesValueType valueType,
                                           long maxTimeMillis) throws DataStoreException {
        final long startTime = System.currentTimeMillis();
        for (int i = 0; i < importRunDescriptors.length; i++) {
            if (System.currentTimeMillis() - startTime > maxTimeMillis) {
                // Integer division turns the budget into whole minutes: 600000 / 60000 = 10.
                log.info("Amalgamate.Info: Too many import runs to amalgamate within " +
                         maxTimeMillis / (60 * 1000) + " minutes, these import runs will be amalgamated in next run");
                return (TaskRunDescriptor[]) ObjectArrayUtils.copyOfRange(importRunDescriptors, 0, i);
            }
            final TaskRunDescriptor importRunDescriptor = importRunDescriptors[i];
            // The headers are selected in single task run mode so that they cover only what this
            // import run added.
            setViewMode(TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN);
            final FewsTimeSeriesHeaders timeSeriesHeaders = createAmalgamateTimeSeriesHeaders(importRunDescriptor.getSystemActivityDescriptor(), valueType);
            if (timeSeriesHeaders.isEmpty()) {
                if (log.isDebugEnabled())
                    log.debug("No " + valueType + " time series found for import run " + importRunDescriptor);
            } else {
                final String message = "Amalgamate.Info: Amalgamate " + valueType + " for import run " + importRunDescriptor;
                // Scalar progress is logged at info level, the other value types only at debug
                // level, since scalars go first and bound which runs are processed.
                if (valueType == TimeSeriesValueType.SCALAR)
                    log.info(message);
                else
                    log.debug(message);
                // Switches to current runs before amalgamating the selected headers. The next loop
                // pass switches back to single task run mode before it selects headers.
                setViewMode(TimeSeriesViewMode.CURRENT_RUNS);
                amalgamate(timeSeriesHeaders);
            }
        }
        return importRunDescriptors;
    }
}
