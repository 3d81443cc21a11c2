package nl.ixvodex.fews.system.data.timeseries;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ExtremeValuesValidationLimits;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.validation.ValidationController;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * Reads time series arrays for headers from the shared blob store. It keeps the blobs referenced
 * while reading and applies modifiers, thresholds, validation limits and read conversions to the
 * result.
 */
public class TimeSeriesView {
    private static final Logger log = Logger.getLogger(TimeSeriesView.class);

    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /*
     * configuration fields
     */
    private static final boolean ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_RUNNED_MODULE_INSTANCE = GlobalProperties.getBoolean("alwaysAllowWriteSimulatedBelongingToAlreadyRunnedModuleInstance", true);
    private static final boolean ALWAYS_ALLOW_DUMMY_MODULE_INSTANCE_RUNS = GlobalProperties.getBoolean("alwaysAllowDummyModuleInstanceRuns", true);
    private static final ModuleInstanceRunDescriptor[] UNKNOWN_MODULE_RUN_DESCRIPTOR = {ModuleInstanceRunDescriptor.NONE};
    private static final long[] UNKNOWN_EXTERNAL_FORECAST_TIME = {Long.MIN_VALUE};
    private static final String[] UNKNOWN_SAMPLE_ID = {null};

    private boolean onlyModifiedPartOfExternalArraysStored = true;
    private boolean onlyModifiedPartOfSimulatedArraysStored = false;
    private boolean preserveValuesAndManualFlags = false;
    private boolean validatedOnWrite = true;
    private boolean missingSimulatedHistoricalVisible = true;
    private boolean missingSimulatedForecastVisible = true;
    private boolean missingExternalForecastVisible = true;
    private boolean missingSampleVisible = true;
    private boolean extendIrregularTimeStepPeriod = false;
    private boolean overlayIconsForMissingViewPeriodVisible = true;
    private boolean modifiersVisible = true;
    private boolean displayUnitsUsed = false;
    private boolean localDatum = true;
    private boolean fullTimeSeriesInfos = false;
    private boolean thresholdsVisible = false;
    private boolean extremeValuesValidationLimitsVisible = false;
    private TaskRunDescriptors selectedTaskRuns = TaskRunDescriptors.NONE;
    private ThresholdGroupList selectedThresholdGroups = null;

    // temp collections to avoid creating each time a new one
    private final List<TimeSeriesBlob> cachedLoadedBlobs = new ArrayList<TimeSeriesBlob>(100);
    private final List<TimeSeriesGroup> cachedLoadedGroups = new ArrayList<TimeSeriesGroup>(100);


    private float privateReadBlobCount = 0;
    /**
     * Positive infinity is the identity of a minimum, so any real resolution compared against it
     * replaces it.
     */
    private float privateReadFinestValueResolution = Float.POSITIVE_INFINITY;
    private int privateReadValueMaxBits = 0;
    private int privateReadDiskSpace = 0;
    private int privateReadSyncLevel = -1;
    private int privateReadInconsistentSyncLevel = -1;
    private int privateWriteSyncLevel = -1;
    /**
     * The earliest expiry starts at Long.MAX_VALUE and the latest at Long.MIN_VALUE, so the first
     * real value replaces each of them.
     */
    private long privateReadEarliestExpiryTime = Long.MAX_VALUE;
    private long privateReadLatestExpiryTime = Long.MIN_VALUE;
    private long privateReadExpiryTimeSpanMillis = 0;

    private Ensemble defaultEnsemble = Ensemble.ONLY_MAIN;

    private int forecastSearchCount = 0;
    private Period forecastSearchPeriod = null;

    private boolean logWarningCacheSizeIsTooSmallWarning = false;
    private boolean logInfoAboutModifiedPart = false;

    /**
     * Each view starts from the system-wide property, with true as the fallback when the property
     * is absent, and can then differ per instance.
     */
    private boolean allowWriteSimulatedBelongingToAlreadyRunnedModuleInstance = ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_RUNNED_MODULE_INSTANCE;
    private boolean allowDummyModuleInstanceRuns = ALWAYS_ALLOW_DUMMY_MODULE_INSTANCE_RUNS;
    private  long maxBlobCreationTime;

    private String writeSampleId = null;

    private boolean downloadScheduledOnDemand = false;
    private boolean downloadRequiredBlobDetected = false;
    private boolean downloadRequiredBlobDetectedDuringLastPrivateRead = false;

    /*
     * fields
     */
    private final TimeSeriesBlobs blobs;
    private final ValidationController validationController = new ValidationController();
    private final RegionConfig regionConfig;

    private Period overrulingViewPeriod = null;
    private IntMap<Period> overrulingViewPeriodPerTimeSeries = null;
    private long onWriteCreationTime = Long.MIN_VALUE;

    private boolean overruleViewPeriodAlways = false;
    private boolean useDefaultPeriodForMissingPeriod = false;
    private Period maximumViewPeriod = Period.ANY_TIME;
    private int maxNrOfTimeSteps = Integer.MAX_VALUE;
    private Period defaultViewPeriod = null;

    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor creatorTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    private TimeSeriesViewMode viewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;

    private final long systemTime;

    private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors;
    private final TaskRunDescriptors taskRunDescriptors;



    /**
     * Caching attributes for grid time series
     */
    private IndexMap currentIndexMap = null;
    private Geometry currentGeometry = null;
    private float[] tempFloatBuffer = FloatArrayUtils.EMPTY_ARRAY;

    /**
     * Caching attributes for GridTimeSeries profiles
     */
    private IndexMap currentProfileIndexMap = null;
    private Geometry currentProfileGridGeometry = null;
    private float[] tempProfileFloatBuffer = null;
    private Geometry currentProfileGeometry = null;

    // statistic collecting
    private int amalgamateBlobsRead = 0;
    private long amalgamateReadDiskSpace = 0;

    private long defaultExpiryTimeSpanMillis;
    private int defaultSyncLevel = 0;
    private TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();

    /*
     *  constructor
     */
    public TimeSeriesView(TimeSeriesBlobs blobs,
                          RegionConfig regionConfig,
                          SystemActivityDescriptor creatorSystemActivityDescriptor,
                          TaskRunDescriptor creatorTaskRunDescriptor,
                          ModuleInstanceDescriptor creatorModuleInstanceDescriptor,
                          long systemTime,
                          ModuleInstanceRunDescriptors moduleInstanceRunDescriptors,
                          TaskRunDescriptors taskRunDescriptors) {
        if (blobs == null) {
            throw new NullPointerException("argument  blobs");
        }
        if (creatorTaskRunDescriptor == null) {
            throw new IllegalArgumentException("creationTaskRunDescriptor == null");
        }
        if (moduleInstanceRunDescriptors == null) {
            throw new NullPointerException("argument moduleInstanceRunDescriptors");
        }
        if (taskRunDescriptors == null) {
            throw new NullPointerException("argument taskRunDescriptors");
        }
        if (creatorSystemActivityDescriptor == SystemActivityDescriptor.NONE) {
            throw new IllegalArgumentException("creatorSystemActivityDescriptor == SystemActivityDescriptor.NONE");
        }
        // Unless the blobs allow adding blobs for completed task runs, any creator task run other
        // than NONE must be RUNNING.
        if (!blobs.isAddBlobsForCompletedTaskRunsAllowed() && creatorTaskRunDescriptor != TaskRunDescriptor.NONE && creatorTaskRunDescriptor.getStatus() != TaskRunStatus.RUNNING) {
            throw new IllegalArgumentException("creatorTaskRunDescriptor != TaskRunDescriptor.NONE && creatorTaskRunDescriptor.getStatus() != TaskRunStatus.RUNNING");
        }
        // When flushed blobs go to archive metadata, a creator task run that is already completely
        // saved is rejected.
        if (blobs.isAddFlushedBlobsToArchiveMetaData() && creatorTaskRunDescriptor != TaskRunDescriptor.NONE && creatorTaskRunDescriptor.isCompletelySaved()) {
            throw new IllegalArgumentException("creatorTaskRunDescriptor !=TaskRunDescriptor.NONE && creatorTaskRunDescriptor.isCompletelySaved()");
        }
        this.blobs = blobs;
        this.regionConfig = regionConfig;
        this.creatorSystemActivityDescriptor = creatorSystemActivityDescriptor;
        this.creatorTaskRunDescriptor = creatorTaskRunDescriptor;
        this.creatorModuleInstanceDescriptor = creatorModuleInstanceDescriptor;
        this.systemTime = systemTime;
        this.moduleInstanceRunDescriptors = moduleInstanceRunDescriptors;
        this.taskRunDescriptors = taskRunDescriptors;
        // regionConfig is not null-checked, but it is dereferenced here, so null fails with a
        // NullPointerException.
        selectedThresholdGroups = regionConfig.getThresholdGroups();

        // The creator task run's start time caps the blob creation time. With no creator run, or a
        // start time of Long.MIN_VALUE, the cap is Long.MAX_VALUE.
        if (creatorTaskRunDescriptor != TaskRunDescriptor.NONE && creatorTaskRunDescriptor.getStartTime() != Long.MIN_VALUE) {
            maxBlobCreationTime = creatorTaskRunDescriptor.getStartTime();
        } else {
            maxBlobCreationTime = Long.MAX_VALUE;
        }
        // Copied once at construction, so the setter changes only this view and not the blobs.
        defaultExpiryTimeSpanMillis = blobs.getDefaultExpiryTimeSpanMillis();

    }


    /**
     * Get Time span of blob expiry time, in millis.
     * @return the time span of blob expiry time in millis
     */
    public long getDefaultExpiryTimeSpanMillis() {
        return defaultExpiryTimeSpanMillis;
    }

    /**
     * Set default expiry time span in millis.
     * @param defaultExpiryTimeSpanMillis time span to be set
     */
    public void setDefaultExpiryTimeSpanMillis(long defaultExpiryTimeSpanMillis) {
        this.defaultExpiryTimeSpanMillis = defaultExpiryTimeSpanMillis;
    }

    /**
     * Get default sync level.
     * @return the default sync level
     */
    public int getDefaultSyncLevel() {
        return defaultSyncLevel;
    }

    /**
     * Set default sync level.
     * @param defaultSyncLevel sync level to be set
     */
    public void setDefaultSyncLevel(int defaultSyncLevel) {
        this.defaultSyncLevel = defaultSyncLevel;
    }

    /**
     * @return thresholdsVisible
     */
    public boolean isThresholdsVisible() {
        return thresholdsVisible;
    }

    /**
     * @param thresholdsVisible The thresholdsVisible to set.
     */
    public void setThresholdsVisible(boolean thresholdsVisible) {
        this.thresholdsVisible = thresholdsVisible;
    }

    public boolean isExtremeValuesValidationLimitsVisible() {
        return extremeValuesValidationLimitsVisible;
    }

    public void setExtremeValuesValidationLimitsVisible(final boolean extremeValuesValidationLimitsVisible) {
        this.extremeValuesValidationLimitsVisible = extremeValuesValidationLimitsVisible;
    }

    public boolean isDownloadRequiredBlobDetected() {
        return downloadRequiredBlobDetected;
    }

    public void resetDownloadRequiredBlobDetectedFlag() {
        this.downloadRequiredBlobDetected = false;
    }

    /*
     * DataStore methods
     */
    public TimeSeriesArray readOne(TimeSeriesSet timeSeriesSet) throws DataStoreException {
        return read(createTimeSeriesHeader(timeSeriesSet));
    }

    public TimeSeriesArrays read(TimeSeriesSets timeSeriesSets) throws DataStoreException {
        return read(createTimeSeriesHeaders(timeSeriesSets));
    }

    public TimeSeriesArrays read(TimeSeriesSet timeSeriesSet) throws DataStoreException {
        return read(createTimeSeriesHeaders(timeSeriesSet));
    }

    public TimeSeriesArray read(FewsTimeSeriesHeader timeSeriesHeader) throws DataStoreException {
        // Wraps the single header in a collection and returns the only result. A null header list
        // causes a NullPointerException inside read.
        return read(new FewsTimeSeriesHeaders(timeSeriesHeader)).get(0);
    }

    public TimeSeriesArrays read(FewsTimeSeriesHeaders timeSeriesHeaders) throws DataStoreException {
        if (timeSeriesHeaders == null) {
            throw new NullPointerException("argument timeSeriesHeaders");
        }
        if (log.isDebugEnabled()) {
            TimeSeriesSets sets = timeSeriesHeaders.getTimeSeriesSets();
            int n = sets.size();
            for (int i = 0; i < n; i++) {
                if (log.isDebugEnabled()) {
                    log.debug("read time series for " + sets.get(i));
                }
            }
        }

        boolean loadingSuccessful;
        TimeSeriesBlob[] referencedBlobs;

        internalizeTimeSeriesGroups(timeSeriesHeaders);
        TimeSeriesQueries timeSeriesQueries = getTimeSeriesQueries(timeSeriesHeaders);

        // Looking up the blob ids and incrementing their reference counters happen under one lock
        // on the shared blobs, so the blobs found are counted before another thread can change
        // them.
        synchronized (blobs) {
            // In ADDED_BY_SINGLE_TASK_RUN mode, only blobs of the task runs of the headers' system
            // activities are taken. Otherwise all blobs matching the queries are taken.
            LocalIntIdList neededBlobIds = viewMode == TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN ? blobs.getTaskRunsLocalIntIds(timeSeriesHeaders.getSystemActivityDescriptors(), timeSeriesQueries) :
                    blobs.getLocalIntIds(timeSeriesQueries);
            // Returning here needs no cleanup, because no reference counter has been incremented
            // yet.
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }
            referencedBlobs = blobs.incrementReferenceCounter(neededBlobIds, timeSeriesQueries, TimeSeriesBlob.DIRECT_LOAD_ALWAYS, cachedLoadedBlobs, cachedLoadedGroups);
        }
        // Stays null unless downloads are scheduled on demand. scheduleDownloadRequiredBlobs then
        // does nothing.
        List<TimeSeriesBlob> downloadRequiredBlobs = downloadScheduledOnDemand ? new ArrayList<TimeSeriesBlob>() : null;
        try {
            loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, cachedLoadedBlobs, cachedLoadedGroups);
            // When everything fit in the cache, Integer.MAX_VALUE means loadNextHeaders is never
            // called. Otherwise -1 forces a load at i = 0, and each later load returns the last
            // header index it covered. For example, a batch up to 4 means headers 0 to 4 are read
            // without reloading, and 5 triggers the next batch.
            int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;
            TimeSeriesArrays res = new TimeSeriesArrays(FewsTimeSeriesHeader.class, timeSeriesHeaders.size());
            int n = timeSeriesHeaders.size();
            for (int i = 0; i < n; i++) {
                if (Thread.currentThread().isInterrupted()) {
                    // Returns null on interrupt. The finally block still releases the blob
                    // references.
                    return null;
                }
                if (i > lastLoadedHeaderIndex) {
                    lastLoadedHeaderIndex = loadNextHeaders(timeSeriesHeaders, i, timeSeriesQueries);
                }
                FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
                TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
                // Group index -1 is logged as a key combination not yet used. Only read-only sets
                // are reported.
                if (timeSeriesGroup.getIndex() == -1 && header.getTimeSeriesSet().getReadWriteMode().isReadOnly() && log.isDebugEnabled()) {
                    log.debug("Trying to read time series data for a not yet used key combination:" + timeSeriesGroup);
                }
                // The last argument tells privateRead whether the data for header i was loaded in
                // the current batch.
                TimeSeriesArray timeSeriesArray = privateRead(header, timeSeriesQueries, downloadRequiredBlobs, lastLoadedHeaderIndex >= i);

                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                res.add(timeSeriesArray);
            }
            // Modifiers, threshold sets and validation limits are applied to the raw arrays before
            // read conversions and post-processing.
            if (modifiersVisible) {
                applyModifiers(res);
            }
            if (thresholdsVisible) {
                addThresholdValueSetsToHeaders(timeSeriesHeaders);
            }
            if (extremeValuesValidationLimitsVisible) {
                addValidationRulesToHeader(res);
            }

            applyReadConversions(res);

            // Listeners are notified once, after all headers are read, with the collected blobs as
            // one batch.
            scheduleDownloadRequiredBlobs(downloadRequiredBlobs);

            return applyTimeSeriesSetPostProcessing(res);
        } finally {
            // Runs on every exit, including interrupt returns and exceptions, so each counter
            // incremented above is decremented exactly once. An empty load through the same reused
            // lists comes before the decrement.
            blobs.load(TimeSeriesBlob.EMPTY_ARRAY, TimeSeriesQueries.NONE, cachedLoadedBlobs, cachedLoadedGroups);
            blobs.decrementReferenceCounter(referencedBlobs);
        }
    }

    /**
     * Two passes. The first assigns each header its first applicable threshold set and collects
     * one rating curve header for every set that needs conversion. The second replaces those sets
     * with versions resolved against the rating curve.
     */
    private void addThresholdValueSetsToHeaders(final FewsTimeSeriesHeaders headers) throws DataStoreException {

        // Create list of RatingCurve headers for each rating curve needed for all headers
        FewsTimeSeriesHeaders ratingCurveHeaders = null;
        Location location;
        QualifierSet qualifierSet;
        final ThresholdValueSets thresholdValueSets = regionConfig.getThresholdValueSets();
        for (int i = 0, n = headers.size(); i < n; ++i) {
            final FewsTimeSeriesHeader header = headers.get(i);
            final ThresholdValueSet thresholdValueSet = thresholdValueSets.getFirstApplicable(header);
            if (thresholdValueSet != null) {
                header.setThresholdValueSet(thresholdValueSet);
                if (thresholdValueSet.getConvert() != ThresholdValueSet.Convert.NONE) {
                    if (ratingCurveHeaders == null)
                        ratingCurveHeaders = new FewsTimeSeriesHeaders(headers.size());
                    // A rating curve location on the set overrides the header's location, and only
                    // then is the set's qualifier used. Otherwise no qualifier is used.
                    location = thresholdValueSet.getRatingCurveLocation() != null ? thresholdValueSet.getRatingCurveLocation() : header.getLocation();
                    qualifierSet = thresholdValueSet.getRatingCurveLocation() != null ? thresholdValueSet.getRatingCurveQualifierSet() : QualifierSet.NONE;
                    ratingCurveHeaders.add(createReadRatingCurvesHeader(location, qualifierSet));
                }
            }
        }

        // return when no rating curves needed
        if (ratingCurveHeaders == null)
            return;

        // Get rating curves
        final TimeSeriesArrays ratingCurves = read(ratingCurveHeaders);
        // Read returns null when the thread is interrupted. The headers then keep the sets
        // assigned in the first pass.
        if (ratingCurves == null)
            return;

        // Resolve threshold value sets for rating curves
        for (int i = 0, n = headers.size(); i < n; ++i) {
            final FewsTimeSeriesHeader header = headers.get(i);
            final ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
            if (thresholdValueSet != null && thresholdValueSet.getConvert() != ThresholdValueSet.Convert.NONE) {
                location = thresholdValueSet.getRatingCurveLocation() != null ? thresholdValueSet.getRatingCurveLocation() : header.getLocation();
                qualifierSet = thresholdValueSet.getRatingCurveLocation() != null ? thresholdValueSet.getRatingCurveQualifierSet() : QualifierSet.NONE;
                // Headers sharing a location and qualifier produce equal rating curve headers.
                // getFirst returns the first of them.
                final FewsTimeSeriesHeader ratingCurveHeader = ratingCurveHeaders.getFirst(Parameter.NONE, qualifierSet, location);
                final TimeSeriesArray ratingCurveArray = ratingCurves.get(ratingCurveHeader);

                if (ratingCurveArray != null && !ratingCurveArray.isEmpty()) {
                    // Takes the rating curve in force at system time, falling back to the earliest
                    // curve after it when none starts at or before it.
                    int index = ratingCurveArray.lastIndexBeforeOrAtTime(systemTime);
                    if (index == -1)
                        index = ratingCurveArray.firstIndexAfterTime(systemTime);
                    // A non-empty array always yields an index from one of the two lookups.
                    assert index != -1;
                    RatingCurve ratingCurve = ratingCurveArray.getRatingCurve(index);
                    header.setThresholdValueSet(thresholdValueSet.resolveForRatingCurve(ratingCurve));
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("Can not calculate " + thresholdValueSet.getConvert() + " threshold values because rating curve for " + location +
                            " is missing");
                    }
                    // A conversion that needs a rating curve cannot be shown without it, so the
                    // threshold set is removed instead of shown unconverted.
                    header.setThresholdValueSet(null); // Hide threshold value set when rating curve is missing
                }
            }
        }
    }

    /**
     * Every applicable rule set with extreme value limits overwrites the previous one, so when
     * several apply, the last one in the region configuration's order stays on the header.
     */
    private void addValidationRulesToHeader(TimeSeriesArrays arrays) {

        for (int i = 0, n = arrays.size(); i < n; ++i) {
            final TimeSeriesArray array = arrays.get(i);
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            // module instance used to retrieve the validation rules and limits
            ModuleInstanceDescriptor validationModuleInstanceDescriptor = getValidationModuleInstanceDescriptor(header);
            for (ValidationRuleSet validationRuleSet : regionConfig.getValidationRuleSets()) {
                final ExtremeValuesValidationLimits extremeValuesValidationLimits = validationRuleSet.getExtremeValuesValidationLimits();
                if (extremeValuesValidationLimits == null)
                    continue; //skip rule sets without extreme values
                if (!validationRuleSet.isApplicable(header, validationModuleInstanceDescriptor))
                    continue; // skip not applicable rule sets
                header.setExtremeValuesValidationLimits(extremeValuesValidationLimits);
            }
        }
    }

    /**
     * A null collection means downloads are not scheduled on demand for this view.
     */
    private void scheduleDownloadRequiredBlobs(Collection<TimeSeriesBlob> downloadRequiredBlobs) {
        if (downloadRequiredBlobs == null) {
            return;
        }
        // An empty collection means no blob needed downloading, and listeners are not notified.
        if (downloadRequiredBlobs.isEmpty()) {
            return;
        }
        TimeSeriesBlob[] array = downloadRequiredBlobs.toArray(new TimeSeriesBlob[downloadRequiredBlobs.size()]);
        blobs.notifyDownloadRequestListeners(array);
    }

}
