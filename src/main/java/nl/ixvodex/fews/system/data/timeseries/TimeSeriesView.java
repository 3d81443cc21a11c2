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
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesQuery;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.validation.ValidationController;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import java.awt.EventQueue;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import nl.ixvodex.fews.system.data.config.region.Dimension;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunChain;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.plugin.balance.MassBalance;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

/**
 * Reads time series arrays for headers from the shared blob store. It keeps the blobs referenced
 * while reading and applies modifiers, thresholds, validation limits and read conversions to the
 * result.
 *
 * A view on a subset of the time series stored in the time series store ({@link TimeSeriesBlobs})
 * as visible for a set of properties:
 * <ul>
 * <li>the time series that are visible via module instance runs that were selected
 * <li>the time series that are visible because they were created within the current tasks
 * <li>(optionally) only the time series within a specific period
 * </ul>
 *
 * Describes a single time series view. Each time series view can
 * hold multiple time series header descriptors.
 *
 * Builds time series headers from the configured sets according to the current view mode, picks
 * the rating curve valid at the system time, and amalgamates the time series that import runs
 * added.
 *
 * Builds time series headers for display. It resolves the stored group, the module instance run,
 * the view and stored periods, and the last available cycle for each requested set, location,
 * forecast time and ensemble member.
 *
 * Index maps, geometries and float buffers are instance state shared across reads, reused while
 * the grid geometry stays the same.
 *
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

    // Formats the bounds of the changed period in the warning of compareArraysAndLogInfo;
    // SimpleDateFormat uses the JVM default time zone, so the logged times are local times, not
    // GMT.
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /*
     * configuration fields
     */
    private static final boolean ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_RUNNED_MODULE_INSTANCE = GlobalProperties.getBoolean("alwaysAllowWriteSimulatedBelongingToAlreadyRunnedModuleInstance", true);
    // Both class constants are read once from global properties when the class loads, with true as
    // default; they only seed the per-view fields, which the public setters can change for one
    // view without touching the constants.
    private static final boolean ALWAYS_ALLOW_DUMMY_MODULE_INSTANCE_RUNS = GlobalProperties.getBoolean("alwaysAllowDummyModuleInstanceRuns", true);
    // Returned for external sets and for placeholder runs, so the header loops in
    // privateCreateTimeSeriesHeaders run once with ModuleInstanceRunDescriptor.NONE. The array is
    // shared and must not be changed by callers.
    private static final ModuleInstanceRunDescriptor [] UNKNOWN_MODULE_RUN_DESCRIPTOR =
        new ModuleInstanceRunDescriptor[] {ModuleInstanceRunDescriptor.NONE};
    /**
     * Single Long.MIN_VALUE entry meaning an unknown external forecast time. This array is shared
     * by every caller, so callers must not modify it.
     * The single-element arrays make the header loops run exactly once for groups without forecast
     * times or sample ids.
     */
    private static final long[] UNKNOWN_EXTERNAL_FORECAST_TIME = {Long.MIN_VALUE};
    // Returned by getSampleIds for groups that are not of the SAMPLE value type, so header
    // creation per system activity makes exactly one header per forecast time, with a null sample
    // id.
    private static final String[] UNKNOWN_SAMPLE_ID = new String[]{ null };

    // True by default: for external arrays write stores only the part that differs from what is
    // already stored (see onlyChangesStored and getWritePeriod). amalgamate throws when this is
    // still true, so callers must switch it off first.
    private boolean onlyModifiedPartOfExternalArraysStored = true;
    // The same rule as the external flag, for simulated arrays; false by default, so simulated
    // arrays are stored over their whole period.
    private boolean onlyModifiedPartOfSimulatedArraysStored = false;
    // When set, write reads the stored values over the existing-values period and lets
    // TimeSeriesUtils.preserveValuesAndManualFlags merge them into the new array before the write
    // period is computed.
    private boolean preserveValuesAndManualFlags = false;
    // When true, write runs privateValidate on the arrays and afterwards cuts them back to their
    // original periods. amalgamate throws unless this is false.
    private boolean validatedOnWrite = true;
    // These four flags decide whether a header is still created when nothing was found: a
    // placeholder run, the UNKNOWN forecast time or an unindexed sample group stands in for the
    // data, so the series shows up as missing instead of disappearing.
    private boolean missingSimulatedHistoricalVisible = true;
    private boolean missingSimulatedForecastVisible = true;
    private boolean missingExternalForecastVisible = true;
    private boolean missingSampleVisible = true;
    // Irregular series have no time step to align the view period to; when set,
    // getStoredViewPeriod widens the stored period so the values just outside it are read too.
    // Rating curves are always widened, whatever this flag says.
    private boolean extendIrregularTimeStepPeriod = false;
    // With this false and no full infos, createInfo gives sets without any view period a cheap
    // flags-only info instead of reading their data.
    private boolean overlayIconsForMissingViewPeriodVisible = true;
    // When true, read overlays the modifier blobs on each array after reading. amalgamate throws
    // when it is set, because amalgamated blobs must hold the raw values.
    private boolean modifiersVisible = true;
    // When true, headers are created with display units used wherever the parameter group has a
    // display unit conversion, and read, write and createInfo convert values between stored and
    // display units.
    private boolean displayUnitsUsed = false;
    // Passed unchanged into every header built here; the headers decide whether a datum conversion
    // is needed.
    private boolean localDatum = true;
    // When false, createInfo returns the lighter info subtypes and takes early exits;
    // setIntervalStatistics and setCalculatedStatistics can switch it on as a side effect.
    private boolean fullTimeSeriesInfos = false;
    // When true, every header created or read gets the first applicable threshold value set,
    // resolved through a rating curve where the set asks for a conversion.
    private boolean thresholdsVisible = false;
    // When true, read attaches to each header the extreme values limits of the applicable
    // validation rule sets.
    private boolean extremeValuesValidationLimitsVisible = false;
    /**
     * List of currently selected task run descriptors.
     */
    private TaskRunDescriptors selectedTaskRuns = TaskRunDescriptors.NONE;
    // Starts as the region's threshold groups (set in the constructor) and limits which thresholds
    // count in getWarningLevel.
    private ThresholdGroupList selectedThresholdGroups = null;

    // temp collections to avoid creating each time a new one
    private final List<TimeSeriesBlob> cachedLoadedBlobs = new ArrayList<TimeSeriesBlob>(100);
    // Both lists go to every incrementReferenceCounter and load call together with the referenced
    // blobs, and each read ends by loading the empty blob array against them in its finally block.
    private final List<TimeSeriesGroup> cachedLoadedGroups = new ArrayList<TimeSeriesGroup>(100);


    // Statistics of the most recent privateRead. They are reset at its start and accumulated over
    // its needed blobs, so they are only meaningful right after that call. createInfo copies them
    // into a FullTimeSeriesInfo, and amalgamate uses the sync level and the finest value
    // resolution.
    private float privateReadBlobCount = 0.0F;
    private float privateReadFinestValueResolution = Float.POSITIVE_INFINITY;
    private int privateReadValueMaxBits = 0;
    private int privateReadDiskSpace = 0;
    // -1 means no blob was read. privateReadInconsistentSyncLevel holds a second, different level
    // met in the same read.
    private int privateReadSyncLevel = -1;
    private int privateReadInconsistentSyncLevel = -1;
    // Only set while amalgamate writes: it makes the written blobs keep the sync level of the
    // blobs they were merged from, and the finally block of amalgamate resets it to -1.
    private int privateWriteSyncLevel = -1;
    // The earliest and latest expiry times of the blobs of the last read; amalgamate skips a
    // series whose earliest expiry has passed and writes the merge with the latest one.
    private long privateReadEarliestExpiryTime = Long.MAX_VALUE;
    private long privateReadLatestExpiryTime = Long.MIN_VALUE;
    private long privateReadExpiryTimeSpanMillis = 0L;

    // The ensemble used for sets without their own ensemble id; see getEnsemble for how it
    // combines with the set's member range.
    private Ensemble defaultEnsemble = Ensemble.ONLY_MAIN;
    // When set, sets without a defined period read only the first member of a multi-member
    // ensemble (see reduceEnsemble).
    private boolean reduceEnsemblesWithoutRelativeViewPeriodToOneMember = false;

    // With count 0 and no period (the defaults) one forecast time or module instance run is chosen
    // per set; with either one set, all forecasts in the search period are listed, newest first,
    // at most count of them when count is not 0.
    private int forecastSearchCount = 0;
    private Period forecastSearchPeriod = null;

    // A one-shot switch: readInfos logs the cache size warning once and then clears this flag.
    private boolean logWarningCacheSizeIsTooSmallWarning = false;
    // When set, write compares each new array with the stored values and logs a warning with the
    // changed period and the number of changed time steps.
    private boolean logInfoAboutModifiedPart = false;

    private boolean allowWriteSimulatedBelongingToAlreadyRunnedModuleInstance = ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_RUNNED_MODULE_INSTANCE;
    /**
     * Set if the newest run of the module instance run chain may be used when the
     * requested task run has no blobs.
     */
    private boolean allowDummyModuleInstanceRuns = ALWAYS_ALLOW_DUMMY_MODULE_INSTANCE_RUNS;
    /**
     * Blobs created after this time are not visible, unless created by the running activity.
     */
    private long maxBlobCreationTime;

    // Required before writing arrays of the SAMPLE value type (checkSampleId throws otherwise); it
    // is stored on each sample blob and also selects which unsaved blob counts as cancelable.
    private String writeSampleId = null;

    // When set, reads and readInfos collect the blobs that still have to be downloaded and hand
    // them to the download request listeners of the blob store, instead of only flagging them.
    private boolean downloadScheduledOnDemand = false;
    // Set whenever any read meets a blob that still has to be downloaded, and kept set until
    // resetDownloadRequiredBlobDetectedFlag is called.
    private boolean downloadRequiredBlobDetected = false;
    // Reset at the start of every privateRead, so createInfo can tell whether that one read met a
    // blob that still has to be downloaded.
    private boolean downloadRequiredBlobDetectedDuringLastPrivateRead = false;

    /*
     * fields
     */
    /**
     * Blobs in which time series groups are stored.
     */
    private final TimeSeriesBlobs blobs;
    // Applies the configured validation rule sets to arrays in validate(TimeSeriesArray,
    // TimeSeriesQueries).
    private final ValidationController validationController = new ValidationController();
    /**
     * Region configuration
     */
    private final RegionConfig regionConfig;

    // One overruling period for all series; the per-series map below replaces it. The two setters
    // clear each other, so at most one of the two is in use.
    private Period overrulingViewPeriod = null;
    // Keyed by time series group index. A group without an entry gets Period.NEVER, and the
    // simulated historical group's period is joined in (see privateCreateTimeSeriesHeader).
    private IntMap<Period> overrulingViewPeriodPerTimeSeries = null;
    // When not Long.MIN_VALUE, every blob written gets this creation time; the setter only takes
    // whole seconds.
    private long onWriteCreationTime = Long.MIN_VALUE;

    // When true, the overruling period replaces the start and end of sets that are not forecast
    // reads, even where the set itself does not mark them overrulable.
    private boolean overruleViewPeriodAlways = false;
    // When set, a set without a relative view period gets defaultViewPeriod instead of
    // Period.NEVER.
    private boolean useDefaultPeriodForMissingPeriod = false;
    // Every view period is clipped to this period before it is aligned to the time step, and
    // remainWantedPeriod clips regular arrays to it again.
    private Period maximumViewPeriod = Period.ANY_TIME;
    // Above this number of time steps in the view period, an empty array is not pre-filled over
    // the period (see isExceedingMaxNrOfTimeSteps).
    private int maxNrOfTimeSteps = Integer.MAX_VALUE;
    // Fills open relative start or end times in applyDefaultPeriod; when it is null and a set
    // leaves an end open, header creation throws.
    private Period defaultViewPeriod = null;

    /**
     * System activity that is using this time series view.
     */
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    /**
     * Task run descriptor that is using this time series view.
     */
    private final TaskRunDescriptor creatorTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    /**
     * View mode for the time series view. Default is CURRENT_AND_SELECTED_RUNS.
     */
    private TimeSeriesViewMode viewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;

    // The reference time of the view: relative view periods, the rating curve valid now, the
    // history and forecast split in infos and the default forecast time are all taken at this
    // time.
    private final long systemTime;

    // The runs and task runs known to the view; headers and queries resolve module instance runs
    // and their chains through these.
    private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors;
    private final TaskRunDescriptors taskRunDescriptors;
    // Searched by readSamples with the lazily created samplesQuery.
    private final Samples samples;
    private SamplesQuery samplesQuery = null;
    // Percentage done of the current readSamples call; 100 when idle.
    private int progress = 100;



    /**
     * Caching attributes for grid time series
     */
    private IndexMap currentIndexMap = null;
    // Cache of the index map for grid post-processing: rebuilt only when a coverage's geometry
    // differs from currentGeometry, and cleared by privateRead after each header, because the next
    // header may have another polygon.
    private Geometry currentGeometry = null;
    // Sized to the index map, since the map's destination indices run 0..n-1 and not over absolute
    // cell numbers.
    private float[] tempFloatBuffer = FloatArrayUtils.EMPTY_ARRAY;

    /**
     * Caching attributes for GridTimeSeries profiles
     */
    private IndexMap currentProfileIndexMap = null;
    // The profile cache is keyed on the grid geometry; the profile geometry and buffer are derived
    // from it and the profile points.
    private Geometry currentProfileGridGeometry = null;
    private float[] tempProfileFloatBuffer = null;
    private Geometry currentProfileGeometry = null;

    // statistic collecting
    private int amalgamateBlobsRead = 0;
    // Counts of rows and bytes read by the current amalgamate run, for its closing log line.
    private long amalgamateReadDiskSpace = 0;

    // Taken from the blob store in the constructor; getExpiryTime uses it unless the task
    // properties or the set give another expiry span.
    private long defaultExpiryTimeSpanMillis;
    // The last fallback for the sync level of written blobs, after the amalgamate level and the
    // set's own level.
    private int defaultSyncLevel = 0;
    // A reusable lookup key for group searches. Each use sets the set, location, member and
    // modifier flag again, and callers switch the modifier flag back to false after a modifier
    // lookup.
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
                          TaskRunDescriptors taskRunDescriptors,
                          Samples samples) {
        // blobs, the creator task run, both descriptor lists and a real creator activity are
        // required; a task run other than NONE must still be running unless the store allows
        // adding blobs for completed task runs.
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
        // Compared by identity with the NONE constant, so only that instance is refused here.
        if (creatorSystemActivityDescriptor == SystemActivityDescriptor.NONE) {
            throw new IllegalArgumentException("creatorSystemActivityDescriptor == SystemActivityDescriptor.NONE");
        }
        if (!blobs.isAddBlobsForCompletedTaskRunsAllowed() && creatorTaskRunDescriptor != TaskRunDescriptor.NONE && creatorTaskRunDescriptor.getStatus() != TaskRunStatus.RUNNING) {
            throw new IllegalArgumentException("creatorTaskRunDescriptor != TaskRunDescriptor.NONE && creatorTaskRunDescriptor.getStatus() != TaskRunStatus.RUNNING");
        }
        // When flushed blobs go to archive metadata, a task run already completely saved cannot
        // take new blobs.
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
        this.samples = samples;
        // Thresholds count for all threshold groups until setSelectedThresholdGroups narrows them.
        selectedThresholdGroups = regionConfig.getThresholdGroups();

        // Blobs created after the task run started stay invisible to it unless it created them
        // itself (see isBlobVisible); for example a run started at 10:00 ignores a blob another
        // activity stored at 10:05. Without a start time nothing is hidden.
        if (creatorTaskRunDescriptor != TaskRunDescriptor.NONE && creatorTaskRunDescriptor.getStartTime() != Long.MIN_VALUE) {
            maxBlobCreationTime = creatorTaskRunDescriptor.getStartTime();
        } else {
            maxBlobCreationTime = Long.MAX_VALUE;
        }
        // Copied once from the store, so later changes to the store's default do not reach an
        // existing view.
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
     * Synch level of the blobs of the last read, -1 when none was read.
     */
    public int getLastReadSynchLevel() {
        return privateReadSyncLevel;
    }

    /**
     * A second, different synch level met in the last read, -1 when there was none.
     */
    public int getLastReadInconsistentSyncLevel() {
        return privateReadInconsistentSyncLevel;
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

    // Sticky: stays true after the first read that meets a blob still to be downloaded, until
    // resetDownloadRequiredBlobDetectedFlag.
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
        // The set must have exactly one location, as createTimeSeriesHeader(TimeSeriesSet) checks.
        return read(createTimeSeriesHeader(timeSeriesSet));
    }

    public TimeSeriesArrays read(TimeSeriesSets timeSeriesSets) throws DataStoreException {
        // Builds one header per location, run, forecast time and member of each set, then reads
        // them all in one batch.
        return read(createTimeSeriesHeaders(timeSeriesSets));
    }

    public TimeSeriesArrays read(TimeSeriesSet timeSeriesSet) throws DataStoreException {
        return read(createTimeSeriesHeaders(timeSeriesSet));
    }

    public TimeSeriesArray read(FewsTimeSeriesHeader timeSeriesHeader) throws DataStoreException {
        // Wraps the single header in a list and goes through the batch read, so modifiers,
        // thresholds and conversions apply in the same way as for many headers.
        return read(new FewsTimeSeriesHeaders(timeSeriesHeader)).get(0);
    }

    public Sample[] readSamples(final FewsTimeSeriesHeaders headers) throws DataStoreException {
        // Each header must be of the SAMPLE value type; a single other header refuses the whole
        // call before anything is read.
        if (headers == null) throw new NullPointerException("argument headers");
        // progress stays at 0 while the arrays are read and then rises per array searched.
        progress = 0;
        for (int size = headers.size(), i = 0; i < size; i++) {
            if (headers.get(i).getTimeSeriesSet().getValueType() != TimeSeriesValueType.SAMPLE) {
                throw new IllegalArgumentException("valueType != TimeSeriesValueType.SAMPLE");
            }
        }
        // Created on first use and kept, so all later calls share one query object.
        if (samplesQuery == null) {
            samplesQuery = new SamplesQuery();
        }
        // The sample series are read like any other series; samples.find then matches each array
        // against the query.
        final TimeSeriesArrays arrays = read(headers);
        // read gives null when the thread was interrupted; the callers' load threads catch the Interruption
        if (arrays == null) throw new Interruption();
        // A set, so a sample found through several headers is returned once.
        final HashSet<Sample> foundSamples = new HashSet<>();
        for (int index = 0, size = arrays.size(); index < size; index++) {
            // Integer percentage of arrays done: with 4 arrays, index 2 gives 2 * 100 / 4 = 50.
            progress = index * 100 / size;
            samples.find(samplesQuery, arrays.get(index), foundSamples);
        }
        progress = 100;
        // The set gives no order, so the order of the returned samples is not defined.
        return Sample.clasz.newArrayFrom(foundSamples);
    }

    /**
     * The stored writes of the header's series at the start of its view period, latest first: per
     * visible blob with a value there, its creation time, the user of the value (else the id of the
     * blob's system activity), the value, its flag, flag source and comment. Values are in the
     * stored units, as the display units are applied by the caller's header.
     */
    public EditAction[] getEditHistory(FewsTimeSeriesHeader header) throws DataStoreException {
        final Period period = header.getViewPeriod();
        final TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
        final ArrayList<EditAction> res = new ArrayList<>();
        // Walks the group's blobs newest first, so the result lists the latest write first.
        for (Iterator i = blobs.newToOldIterator(timeSeriesGroup); i.hasNext();) {
            final TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
            // Blobs that do not touch the view period or that this view may not see are skipped.
            if (!period.isAnyTimeCommon(blob.getPeriod())) continue;
            if (!isBlobVisible(blob)) continue;
            // A fresh empty array per blob, so each entry shows what that one blob held, not the
            // merge of all blobs.
            final TimeSeriesArray array = privateCreateEmptyTimeSeriesArray(header, period);
            // NONE post-processing reads the raw stored values, even for sets that normally
            // post-process grid cells.
            putBlob(blob, timeSeriesGroup, period, TimeSeriesPostProcessingType.NONE, null, array);
            // Only the value at the exact start of the view period is reported; a blob without a
            // time there adds no entry.
            final int index = array.indexOfTime(period.getStartTime());
            if (index < 0) continue;
            final float value = array.getValue(index);
            // Falls back to the id of the blob's system activity when the value has no user.
            final String user = array.getUser(index) != null ? array.getUser(index) : blob.getSystemActivityDescriptor().getId();
            // The range holds the one value as both minimum and maximum; flag, flag source and
            // comment are one-element arrays.
            res.add(new EditAction(blob.getCreationTime(), user, period, new nl.ixvodex.util.FloatRange(value, value),
                    new byte[]{array.getFlag(index)}, new byte[]{array.getFlagSource(index)}, new byte[0][],
                    null, new String[]{array.getComment(index)}, new nl.ixvodex.util.Properties[0]));
        }
        return res.toArray(new EditAction[res.size()]);
    }

    public int getProgress() {
        return progress;
    }

    public TimeSeriesArrays read(FewsTimeSeriesHeaders timeSeriesHeaders) throws DataStoreException {
        // The order below matters: internalize groups, build queries, reference blobs, load, read
        // each header, post-process, and always release the references.
        if (timeSeriesHeaders == null) {
            throw new NullPointerException("argument timeSeriesHeaders");
        }
        // Only builds the debug lines when debug logging is on.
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

        // Replaces unindexed groups in the headers with the store's indexed groups, so the queries
        // below find their blobs.
        internalizeTimeSeriesGroups(timeSeriesHeaders);
        // One query per group and period a header needs, including the simulated historical group
        // and the cycle period.
        TimeSeriesQueries timeSeriesQueries = getTimeSeriesQueries(timeSeriesHeaders);

        // The id lookup and the reference increment happen under one lock on the blob store, so
        // the referenced blobs are those the lookup found.
        synchronized (blobs) {
            // ADDED_BY_SINGLE_TASK_RUN looks up only the blobs of the headers' system activities;
            // the other modes look up all blobs matching the queries.
            LocalIntIdList neededBlobIds = viewMode == TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN ? blobs.getTaskRunsLocalIntIds(timeSeriesHeaders.getSystemActivityDescriptors(), timeSeriesQueries) :
                    blobs.getLocalIntIds(timeSeriesQueries);
            // Interruption before referencing returns null with nothing to release.
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }
            // Referenced blobs stay in the store while this read runs; the finally block below
            // gives each reference back.
            referencedBlobs = blobs.incrementReferenceCounter(neededBlobIds, timeSeriesQueries, TimeSeriesBlob.DIRECT_LOAD_ALWAYS, cachedLoadedBlobs, cachedLoadedGroups);
        }
        // The list exists only when downloads are scheduled on demand; null tells privateRead only
        // to flag blobs, not to collect them.
        List<TimeSeriesBlob> downloadRequiredBlobs = downloadScheduledOnDemand ? new ArrayList<TimeSeriesBlob>() : null;
        try {
            // True when all referenced blobs fit in the cache at once; otherwise they are loaded
            // header by header through loadNextHeaders.
            loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, cachedLoadedBlobs, cachedLoadedGroups);
            // MAX_VALUE means every header is cached; -1 makes the first header load the next
            // batch.
            int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;
            TimeSeriesArrays res = new TimeSeriesArrays(FewsTimeSeriesHeader.class, timeSeriesHeaders.size());
            int n = timeSeriesHeaders.size();
            // Example: with the cache filled by loadNextHeaders up to header 3, headers 0 to 3
            // read from cache, and at header 4 the next batch is loaded. If a header alone is too
            // big, loadNextHeaders returns one less than its index and privateRead loads that
            // header's own blobs.
            for (int i = 0; i < n; i++) {
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                if (i > lastLoadedHeaderIndex) {
                    lastLoadedHeaderIndex = loadNextHeaders(timeSeriesHeaders, i, timeSeriesQueries);
                }
                FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
                TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
                // A read-only set whose group was never stored can only give an empty array; this
                // is only logged.
                if (timeSeriesGroup.getIndex() == -1 && header.getTimeSeriesSet().getReadWriteMode().isReadOnly() && log.isDebugEnabled()) {
                    log.debug("Trying to read time series data for a not yet used key combination:" + timeSeriesGroup);
                }
                // The last argument is true when the batch already loaded this header's blobs, so
                // privateRead does not load them again.
                TimeSeriesArray timeSeriesArray = privateRead(header, timeSeriesQueries, downloadRequiredBlobs, lastLoadedHeaderIndex >= i);

                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                // When emptyTimeSeriesVisible is false, empty series are dropped.
                if (emptyTimeSeriesVisible || !timeSeriesArray.isEmpty())
                    res.add(timeSeriesArray);
            }
            // Modifiers are applied to the raw stored values before thresholds, validation limits
            // and the read conversions to display units and datum.
            if (modifiersVisible) {
                applyModifiers(res);
            }
            // Thresholds are attached to the headers, not to the arrays, so they apply to all
            // arrays of these headers.
            if (thresholdsVisible) {
                addThresholdValueSetsToHeaders(timeSeriesHeaders);
            }
            if (extremeValuesValidationLimitsVisible) {
                addValidationRulesToHeader(res);
            }

            // Applied per array: time series set transformations, display units and datum; rating
            // curves only get their display units.
            applyReadConversions(res);

            // Only reached on success; blobs collected before an interruption are marked as
            // requested but not handed to the listeners.
            scheduleDownloadRequiredBlobs(downloadRequiredBlobs);

            // Returns the arrays themselves unless the first set asks for an area mass balance,
            // which turns each pair of arrays into one flux array.
            return applyTimeSeriesSetPostProcessing(res);
        } finally {
            // Empties the load cache first and then releases the references taken above, on
            // success, interruption and exception alike.
            blobs.load(TimeSeriesBlob.EMPTY_ARRAY, TimeSeriesQueries.NONE, cachedLoadedBlobs, cachedLoadedGroups);
            blobs.decrementReferenceCounter(referencedBlobs);
        }
    }

    private void addThresholdValueSetsToHeaders(final FewsTimeSeriesHeaders headers) throws DataStoreException {

        // Create list of RatingCurve headers for each rating curve needed for all headers
        FewsTimeSeriesHeaders ratingCurveHeaders = null;
        // First pass: attach each header's first applicable threshold set and, for sets that
        // convert through a rating curve, collect a rating curve header for the curve's location.
        Location location;
        QualifierSet qualifierSet;
        // The threshold sets come from the region configuration; the first applicable one in its
        // order wins.
        final ThresholdValueSets thresholdValueSets = regionConfig.getThresholdValueSets();
        for (int i = 0, n = headers.size(); i < n; ++i) {
            final FewsTimeSeriesHeader header = headers.get(i);
            final ThresholdValueSet thresholdValueSet = thresholdValueSets.getFirstApplicable(header);
            if (thresholdValueSet != null) {
                header.setThresholdValueSet(thresholdValueSet);
                // A set that converts needs a rating curve to give its thresholds in the header's
                // unit; its header is collected here and read once for all headers.
                if (thresholdValueSet.getConvert() != ThresholdValueSet.Convert.NONE) {
                    if (ratingCurveHeaders == null)
                        ratingCurveHeaders = new FewsTimeSeriesHeaders(headers.size());
                    // The set's own rating curve location and qualifiers win; otherwise the
                    // header's location is used without qualifiers.
                    location = thresholdValueSet.getRatingCurveLocation() != Location.NONE ? thresholdValueSet.getRatingCurveLocation() : header.getLocation();
                    qualifierSet = thresholdValueSet.getRatingCurveLocation() != Location.NONE ? thresholdValueSet.getRatingCurveQualifierSet() : QualifierSet.NONE;
                    ratingCurveHeaders.add(createReadRatingCurvesHeader(location, qualifierSet));
                }
            }
        }

        // return when no rating curves needed
        if (ratingCurveHeaders == null)
            return;

        // Get rating curves
        final TimeSeriesArrays ratingCurves = read(ratingCurveHeaders);
        // A null result means the read was interrupted; the headers keep their unresolved
        // threshold sets.
        if (ratingCurves == null)
            return;

        // Resolve threshold value sets for rating curves
        for (int i = 0, n = headers.size(); i < n; ++i) {
            // Second pass: resolve each converting set through the rating curve valid at the
            // system time.
            final FewsTimeSeriesHeader header = headers.get(i);
            final ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
            if (thresholdValueSet != null && thresholdValueSet.getConvert() != ThresholdValueSet.Convert.NONE) {
                location = thresholdValueSet.getRatingCurveLocation() != Location.NONE ? thresholdValueSet.getRatingCurveLocation() : header.getLocation();
                qualifierSet = thresholdValueSet.getRatingCurveLocation() != Location.NONE ? thresholdValueSet.getRatingCurveQualifierSet() : QualifierSet.NONE;
                // Rating curve headers are built with Parameter.NONE, so they are found by
                // qualifiers and location alone.
                final FewsTimeSeriesHeader ratingCurveHeader = ratingCurveHeaders.getFirst(Parameter.NONE, qualifierSet, location);
                final TimeSeriesArray ratingCurveArray = ratingCurves.get(ratingCurveHeader);

                if (ratingCurveArray != null && !ratingCurveArray.isEmpty()) {
                    // Takes the last curve at or before the system time, else the first one after
                    // it: with curves from 01:00 and 08:00 and system time 10:00 the 08:00 curve
                    // is used; with system time 00:30, the 01:00 one.
                    int index = ratingCurveArray.lastIndexBeforeOrAtTime(systemTime);
                    if (index == -1)
                        index = ratingCurveArray.firstIndexAfterTime(systemTime);
                    assert index != -1;
                    RatingCurve ratingCurve = ratingCurveArray.getRatingCurve(index);
                    // Replaces the header's set with a copy resolved for that rating curve.
                    header.setThresholdValueSet(thresholdValueSet.resolveForRatingCurve(ratingCurve));
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("Can not calculate " + thresholdValueSet.getConvert() + " threshold values because rating curve for " + location +
                            " is missing");
                    }
                    header.setThresholdValueSet(null); // Hide threshold value set when rating curve is missing
                }
            }
        }
    }

    private void addValidationRulesToHeader(TimeSeriesArrays arrays) {

        // Limits are attached per read array, after its data was read.
        for (int i = 0, n = arrays.size(); i < n; ++i) {
            final TimeSeriesArray array = arrays.get(i);
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            // module instance used to retrieve the validation rules and limits
            ModuleInstanceDescriptor validationModuleInstanceDescriptor = getValidationModuleInstanceDescriptor(header);
            // Every applicable rule set with extreme values limits overwrites the previous one, so
            // the last applicable one in configuration order stays on the header.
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

    private void scheduleDownloadRequiredBlobs(Collection<TimeSeriesBlob> downloadRequiredBlobs) {
        // Null means downloads are not scheduled on demand; an empty collection means nothing new
        // was found.
        if (downloadRequiredBlobs == null) {
            return;
        }
        if (downloadRequiredBlobs.isEmpty()) {
            return;
        }
        TimeSeriesBlob[] array = downloadRequiredBlobs.toArray(new TimeSeriesBlob[downloadRequiredBlobs.size()]);
        // The listeners get an array snapshot of the collection.
        blobs.notifyDownloadRequestListeners(array);
    }


    private void applyModifiers(TimeSeriesArrays arrays) throws DataStoreException {
        assert modifiersVisible;

        // Modifier queries use each header's stored view period and its external forecast time.
        TimeSeriesQueries timeSeriesQueries = new TimeSeriesQueries(arrays.size());
        for (int i = 0, n = arrays.size() ; i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            // Empty arrays of a regular time step get no modifier query; empty irregular arrays
            // still do.
            if (array.isEmpty() && array.getTimeStep().isRegular()) continue;
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            // The modifier group is looked up on the main member, with the simulated forecast
            // group as fallback (see getModifierTimeSeriesGroup).
            TimeSeriesGroup modifierTimeSeriesGroup = getModifierTimeSeriesGroup(header);
            if( modifierTimeSeriesGroup!=null ) {
                timeSeriesQueries.add(
                    modifierTimeSeriesGroup,
                    header.getStoredViewPeriod(),
                    header.getExternalForecastTime());
            }
        }
        // Without any modifier group nothing is referenced or loaded.
        if( timeSeriesQueries.isEmpty() ) return;

        TimeSeriesBlob[] referencedBlobs;
        synchronized(blobs) {
            LocalIntIdList neededBlobIds = blobs.getLocalIntIds(timeSeriesQueries);
            // No stored modifier blobs: return before taking references, so there is nothing to
            // release.
            if( neededBlobIds.isEmpty() ) return;
            if (Thread.currentThread().isInterrupted()) return;
            referencedBlobs = blobs.incrementReferenceCounter(neededBlobIds, timeSeriesQueries, TimeSeriesBlob.DIRECT_LOAD_ALWAYS, cachedLoadedBlobs, cachedLoadedGroups);
        }

        try {
            if (Thread.currentThread().isInterrupted()) return;
            // Only enabled modifiers are preloaded; disabled ones are skipped again in
            // applyModifiers(TimeSeriesArray).
            TimeSeriesBlob[] enabledModifiers = TimeSeriesBlob.remainEnabledModifiers(referencedBlobs);
            blobs.loadWhenNotExceedingCacheSize(
                    enabledModifiers,
                    timeSeriesQueries,
                    cachedLoadedBlobs, cachedLoadedGroups);

            // Second pass: overlay each array with its modifier blobs, which the load above has
            // put in the cache.
            for (int i = 0, n = arrays.size(); i < n; i++) {
                if (Thread.currentThread().isInterrupted()) return;
                TimeSeriesArray array = arrays.get(i);
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
                TimeSeriesGroup modifierTimeSeriesGroup = getModifierTimeSeriesGroup(header);
                if (modifierTimeSeriesGroup != null) {
                    applyModifiers(array);
                }
            }

        } finally {
            // Empties the cache and releases the modifier blob references, whether all arrays got
            // their modifiers or not.
            blobs.load(TimeSeriesBlob.EMPTY_ARRAY, TimeSeriesQueries.NONE, cachedLoadedBlobs, cachedLoadedGroups);
            blobs.decrementReferenceCounter(referencedBlobs);
        }
    }
    /**
     * True when the group of a series of the sets (each location, each member of the set's
     * ensemble) or its modifier group is among the dirty groups, or when a simulated series comes
     * from a module instance whose id (or prefixed group id) is marked dirty. With no groups
     * stored yet, anything dirty counts.
     */
    /**
     * True when the set of one of the infos is dirty at the info's location.
     */
    public boolean isDirty(final TimeSeriesInfos infos, final Set<TimeSeriesGroup> dirtyTimeSeriesGroups,
                           final Set<String> dirtyModuleInstanceIdsOrPrefixedGroupIds) {
        // Builds a one-location copy of each info's set, so only the info's own location is
        // checked, not all locations of the set.
        for (int i = 0, size = infos.size(); i < size; i++) {
            final TimeSeriesInfo info = infos.get(i);
            if (isDirty(new TimeSeriesSets(info.getTimeSeriesSet().createForLocation(info.getLocation())), dirtyTimeSeriesGroups, dirtyModuleInstanceIdsOrPrefixedGroupIds))
                return true;
        }
        return false;
    }

    public boolean isDirty(TimeSeriesSets timeSeriesSets, Set<TimeSeriesGroup> dirtyTimeSeriesGroups, Set<String> dirtyModuleInstanceIdsOrPrefixedGroupIds) {
        // With no groups stored yet, any dirty group counts, because the sets cannot be matched to
        // groups.
        final TimeSeriesGroups groups = blobs.getTimeSeriesGroups();
        if (groups.size() == 0 && !dirtyTimeSeriesGroups.isEmpty()) return true;
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            final Locations locations = timeSeriesSet.getLocations();
            final Ensemble ensemble = getEnsemble(timeSeriesSet);
            for (int j = 0, m = locations.size(); j < m; j++) {
                for (int k = 0, p = ensemble.size(); k < p; k++) {
                    // The set, location and member fully define the normal group; the modifier
                    // flag must be false for this lookup.
                    timeSeriesGroupFilter.apply(timeSeriesSet, locations.get(j), ensemble.get(k));
                    timeSeriesGroupFilter.setModifier(false);
                    final TimeSeriesGroup group = groups.get(timeSeriesGroupFilter);
                    if (group != null && dirtyTimeSeriesGroups.contains(group)) return true;
                    // Modifiers are stored on the main member, so the modifier lookup switches the
                    // member to MAIN and the flag to true, then puts the flag back for the next
                    // lookup.
                    timeSeriesGroupFilter.apply(EnsembleMember.MAIN);
                    timeSeriesGroupFilter.setModifier(true);
                    final TimeSeriesGroup modifierGroup = groups.get(timeSeriesGroupFilter);
                    timeSeriesGroupFilter.setModifier(false);
                    if (modifierGroup != null && dirtyTimeSeriesGroups.contains(modifierGroup)) return true;
                    // Only simulated groups depend on module instances; external groups and
                    // unstored ones are not checked against the module instance ids.
                    if (group == null || !group.getTimeSeriesType().isSimulated()) continue;
                    // The descriptor is looked up by the group's module instance id among the
                    // set's own descriptors, and matched by its id or prefixed group id.
                    final ModuleInstanceDescriptor descriptor = timeSeriesSet.getModuleInstanceDescriptors().get(group.getModuleInstanceId());
                    if (descriptor != null && dirtyModuleInstanceIdsOrPrefixedGroupIds.contains(descriptor.getIdOrPrefixedGroupId())) return true;
                }
            }
        }
        return false;
    }

    /**
     * The written keys are group indexes, module instance descriptor indexes and product type
     * indexes. Null written series keys mean unknown, so dirty. Temporary sets are never dirty. A
     * set is dirty when its group (each location, each ensemble member) or its modifier group was
     * written, or when a simulated group's module instance was written. The config
     * has no products, so writtenProductTypeKeys selects nothing.
     */
    public boolean isDirty(TimeSeriesSets timeSeriesSets, nl.ixvodex.util.IntSet writtenSeriesKeys, nl.ixvodex.util.IntSet writtenModuleInstanceKeys, nl.ixvodex.util.IntSet writtenProductTypeKeys) {
        // Null written keys mean the written series are unknown, so every set counts as dirty.
        if (writtenSeriesKeys == null) return true;
        final TimeSeriesGroups groups = blobs.getTimeSeriesGroups();
        if (groups.size() == 0 && !writtenSeriesKeys.isEmpty()) return true;
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            // Temporary series are skipped, so a set of temporary series is never dirty here.
            if (timeSeriesSet.getTimeSeriesType().isTemporary()) continue;
            final Locations locations = timeSeriesSet.getLocations();
            final Ensemble ensemble = getEnsemble(timeSeriesSet);
            for (int j = 0, m = locations.size(); j < m; j++) {
                for (int k = 0, p = ensemble.size(); k < p; k++) {
                    timeSeriesGroupFilter.apply(timeSeriesSet, locations.get(j), ensemble.get(k));
                    timeSeriesGroupFilter.setModifier(false);
                    final TimeSeriesGroup group = groups.get(timeSeriesGroupFilter);
                    // Unindexed groups (index -1) were never stored and cannot be among the
                    // written keys.
                    if (group != null && group.getIndex() != -1 && writtenSeriesKeys.contains(group.getIndex())) return true;
                    timeSeriesGroupFilter.apply(EnsembleMember.MAIN);
                    timeSeriesGroupFilter.setModifier(true);
                    final TimeSeriesGroup modifierGroup = groups.get(timeSeriesGroupFilter);
                    timeSeriesGroupFilter.setModifier(false);
                    if (modifierGroup != null && modifierGroup.getIndex() != -1 && writtenSeriesKeys.contains(modifierGroup.getIndex())) return true;
                    // Without module instance keys, only group keys can make a simulated set
                    // dirty.
                    if (group == null || !group.getTimeSeriesType().isSimulated() || writtenModuleInstanceKeys == null) continue;
                    final ModuleInstanceDescriptors descriptors = timeSeriesSet.getModuleInstanceDescriptors();
                    // Any written module instance of the set counts, not only the one whose id the
                    // group holds.
                    for (int d = 0, dn = descriptors.size(); d < dn; d++) {
                        if (writtenModuleInstanceKeys.contains(descriptors.get(d).getIndex())) return true;
                    }
                }
            }
        }
        return false;
    }

    private TimeSeriesGroup getModifierTimeSeriesGroup(FewsTimeSeriesHeader header) {
        TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
        // Copies all keys of the header's group into the filter, then forces the main member and
        // the modifier flag.
        timeSeriesGroupFilter.apply(timeSeriesGroup);
        timeSeriesGroupFilter.apply(EnsembleMember.MAIN);
        timeSeriesGroupFilter.setModifier(true);
        TimeSeriesGroup res = blobs.getTimeSeriesGroups().get(timeSeriesGroupFilter);
        assert res == null || res.isModifier();
        // Falls back to the modifiers stored on the header's simulated forecast group when the
        // header's own group has none.
        if (res == null && header.getSimulatedForecastTimeSeriesGroup() != null) {
            timeSeriesGroupFilter.apply(header.getSimulatedForecastTimeSeriesGroup());
            timeSeriesGroupFilter.apply(EnsembleMember.MAIN);
            timeSeriesGroupFilter.setModifier(true);
            return blobs.getTimeSeriesGroups().get(timeSeriesGroupFilter);
        }
        else
            return res;
    }




    private void applyModifiers(TimeSeriesArray array) throws DataStoreException {
        assert modifiersVisible;

        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        TimeSeriesGroup modifierTimeSeriesGroup = getModifierTimeSeriesGroup(header);
        // Modifier blobs go to the task run's archive metadata only when flushed blobs are
        // archived and the creator is a forecast task run.
        boolean archive=blobs.isAddFlushedBlobsToArchiveMetaData() && creatorTaskRunDescriptor!=TaskRunDescriptor.NONE && creatorTaskRunDescriptor.isForecast();  //Flushing requires that blobs are stored (config) and that we are in a forecast
        Period storedViewPeriod = header.getStoredViewPeriod();

        // Collected newest first; the loop below walks the list backwards, so newer modifiers are
        // applied after, and thus over, older ones.
        ArrayList<TimeSeriesBlob> blobsList = new ArrayList<>();
        Iterator i = blobs.newToOldIterator(modifierTimeSeriesGroup);
        while(i.hasNext()) {
            TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
            blobsList.add(blob);
        }

        //read regionconfigs for modifier types
        List<String> enabledModifierTypes = null;
        // Without a task run every modifier type applies; with one, the workflow's enabled
        // modifier groups restrict the types.
        if (!creatorTaskRunDescriptor.equals(TaskRunDescriptor.NONE)) {
            List<String> enabledModifierGroups = creatorTaskRunDescriptor.getWorkflowDescriptor().getEnabledModifierGroups();
            // The ids of the modifier types in the enabled groups; null when no group is named or
            // none resolves to a modifier type.
            nl.ixvodex.util.UnmodifiableSet<nl.ixvodex.fews.system.data.config.region.ModifierType> enabledTypes =
                    regionConfig.getModifierTypes().getEnabledModifierTypes(nl.ixvodex.util.UnmodifiableList.asList(enabledModifierGroups.toArray(new String[enabledModifierGroups.size()])));
            // A null set leaves enabledModifierTypes null, which allows every type below.
            if (enabledTypes != null) {
                enabledModifierTypes = new ArrayList<String>(enabledTypes.size());
                for (int k = 0, m = enabledTypes.size(); k < m; k++) enabledModifierTypes.add(enabledTypes.get(k).getId());
            }
        }

        //start at end, because we want older blobs to be overruled by the newer ones
        for( int i1 = blobsList.size()-1; i1 >= 0; i1-- ) {
            TimeSeriesBlob blob = blobsList.get(i1);
            assert blob.getModifierDescriptor() != ModifierDescriptor.NONE;
            assert blob.getReferenceCounter()>0;
            // A modifier applies only when enabled, overlapping the stored view period, visible to
            // this view and made for the same external forecast time as the header.
            if( blob.getModifierDescriptor().isEnabled() &&
                storedViewPeriod.isAnyTimeCommon(blob.getPeriod()) &&
                isBlobVisible(blob) &&
                header.getExternalForecastTime() == blob.getExternalForecastingStartTime()) { //We should only apply modifiers if external forecasting time equal

                // Null bytes mean the blob's data for this group is not available, so the modifier
                // is skipped.
                byte[] bytes = blobs.getBytes(blob, blob.getIndex(modifierTimeSeriesGroup));
                if (bytes != null) {

                    // Decodes the modifier for the header's time step and the array's required
                    // geometry.
                    TimeSeriesModifier modifier = blob.toTimeSeriesModifier(modifierTimeSeriesGroup, header.getTimeStep(), array.getRequiredGeometry(), bytes);

                    //read the type of the modifier to see if we can apply it in the current run
                    String modifierType = blob.getModifierDescriptor().getModType();

                    //test if we can apply this modifier, if enabled
                    if (enabledModifierTypes == null || (enabledModifierTypes.isEmpty() || (enabledModifierTypes.contains(modifierType)))) {
                        //always prevent that forecasts after their valid time use modifiers
                        //Modifier validity is only relevant for the current forecast run
                        long endTime = Math.min(storedViewPeriod.getEndTime(),
                            blob.getModifierDescriptor().getValidTime() < systemTime && header.getExternalForecastTime() == Long.MIN_VALUE ? blob.getModifierDescriptor().getValidTime() : storedViewPeriod.getEndTime());
                        // The end is cut at the modifier's valid time only when that time lies
                        // before the system time and the header has no external forecast time:
                        // with a view period to 12:00, a valid time of 09:00 and a system time of
                        // 10:00, the modifier covers values up to 09:00 only.
                        modifier.applyTo(array, storedViewPeriod, endTime);

                    }
                    // Archived whenever the bytes were available, even when its type was not
                    // enabled for this run.
                    if(archive) {
                        creatorTaskRunDescriptor.getArchiveMetaData().addTimeSeriesBlob(blob);
                    }
                }
            }
        }
    }

    private void internalizeTimeSeriesGroups(FewsTimeSeriesHeaders timeSeriesHeaders) {
        for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
           internalizeTimeSeriesGroups(timeSeriesHeaders.get(i), false);
        }
    }

    // On write, groups of non-empty arrays are created in the store when missing; empty arrays
    // only take a group that already exists.
    private void internalizeTimeSeriesGroups(TimeSeriesArrays timeSeriesArrays) {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            internalizeTimeSeriesGroups((FewsTimeSeriesHeader) array.getHeader(), !array.isEmpty());
        }
    }

    // Replaces each unindexed group of the header with the store's indexed copy; with create set,
    // an unknown main group is added to the store first.
    private void internalizeTimeSeriesGroups(FewsTimeSeriesHeader timeSeriesHeader, boolean create) {
        TimeSeriesGroup timeSeriesGroup = timeSeriesHeader.getTimeSeriesGroup();
        if (timeSeriesGroup.getIndex() == -1) {
            TimeSeriesGroup internal = blobs.getInternalTimeSeriesGroup(timeSeriesGroup);
            // Only the header's main group is ever added; the simulated historical and forecast
            // groups are only looked up below.
            if (internal == null && create) {
                internal = blobs.addTimeSeriesGroup(timeSeriesGroup);
            }
            if (internal != null)
                timeSeriesHeader.internalizeTimeSeriesGroup(internal);
        }

        // The simulated historical group is internalized only when the store already knows it, so
        // a run without history keeps an unindexed group.
        TimeSeriesGroup simulatedHistoricalTimeSeriesGroup = timeSeriesHeader.getSimulatedHistoricalTimeSeriesGroup();
        if (simulatedHistoricalTimeSeriesGroup != null && simulatedHistoricalTimeSeriesGroup.getIndex() == -1) {
            TimeSeriesGroup internal = blobs.getInternalTimeSeriesGroup(simulatedHistoricalTimeSeriesGroup);
            if (internal != null)
                timeSeriesHeader.internalizeSimulatedHistoricalTimeSeriesGroup(internal);
        }

        TimeSeriesGroup simulatedForecastTimeSeriesGroup = timeSeriesHeader.getSimulatedForecastTimeSeriesGroup();
        if (simulatedForecastTimeSeriesGroup != null && simulatedForecastTimeSeriesGroup.getIndex() == -1) {
            TimeSeriesGroup internal = blobs.getInternalTimeSeriesGroup(simulatedForecastTimeSeriesGroup);
            if (internal != null)
                timeSeriesHeader.internalizeSimulatedForecastTimeSeriesGroup(internal);
        }
    }

    private static void updateValueResolution(TimeSeriesArrays timeSeriesArrays) {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            // Applied per array before the arrays' default value resolution is applied in write
            // and validate.
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            // The resolution is kept per parameter (the group's unless the parameter sets its own).
            array.setDefaultValueResolution(header.getParameter().getValueResolution());
        }
    }

    private void checkSampleId(TimeSeriesArrays timeSeriesArrays) {
        // Once a write sample id is set, sample arrays pass without further checks.
        if (writeSampleId != null)
            return;
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            // Checked on the group's value type, so every sample array in the batch is covered.
            if (header.getTimeSeriesGroup().getValueType() == TimeSeriesValueType.SAMPLE) {
                throw new IllegalStateException(
                    "First set the write sample id of a time series view before writing samples\n" +
                    header);
            }
        }
    }

    // Only arrays of the LONGITUDINAL_PROFILE value type are checked.
    private static void checkGeometryLongitudinalProfiles(TimeSeriesArrays timeSeriesArrays) {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            if (header.getTimeSeriesGroup().getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE)
                checkGeometryLongitudinalProfile(array);
        }
    }

    private static void checkGeometryLongitudinalProfile(TimeSeriesArray gridArray) {
        // The allowed geometry is the profile geometry of the header's location.
        Geometry geometry = ((FewsTimeSeriesHeader) gridArray.getHeader()).getLocation().getProfileGeometry();
        for (int i = 0, n = gridArray.size(); i < n; i++){
            Coverage value = gridArray.getCoverage(i);
            // An identical geometry object passes at once; otherwise equals decides, and one
            // differing non-null coverage refuses the whole write.
            if (value != null && value.getGeometry() != geometry && !value.getGeometry().equals(geometry))
                throw new IllegalArgumentException("It is only allowed to write time profiles that matched the branch definition");
        }
    }

    private TimeSeriesArray privateRead(
        FewsTimeSeriesHeader header,
        TimeSeriesQueries timeSeriesQueries,
        Collection<TimeSeriesBlob> downloadRequiredBlobs,
        boolean fullyCached
    ) throws DataStoreException {
        // Returns an empty array for unstored groups, headers never stored and headers without
        // needed blobs; otherwise merges the blobs into the stored view period and trims and fills
        // the result.
        assert header != null;

        // Reset for every header, so createInfo sees only what this one read met.
        downloadRequiredBlobDetectedDuringLastPrivateRead = false;

        // The result covers the stored view period, which may be shifted by the set's delay and
        // widened for irregular steps; remainWantedPeriod cuts it back at the end.
        TimeSeriesArray res = privateCreateEmptyTimeSeriesArray(header, header.getStoredViewPeriod());
        // The header's external forecast time is kept on the array; Long.MIN_VALUE when it has
        // none.
        res.setForecastTime(header.getExternalForecastTime());
        TimeSpan cycle = header.getTimeSeriesSet().getCycle();
        // A second array for the last available cycle, filled from the same blobs and used below
        // to fill cyclic gaps; null without a cycle period.
        TimeSeriesArray lastAvailableCycle = header.getLastAvailableCyclePeriod() == Period.NEVER ? null :
            privateCreateEmptyTimeSeriesArray(header, header.getLastAvailableCyclePeriod());
        // All statistics restart here, so after any early return below they describe an empty
        // read.
        privateReadBlobCount = 0;
        privateReadDiskSpace = 0;
        privateReadFinestValueResolution = Float.POSITIVE_INFINITY;
        privateReadValueMaxBits = 0;
        privateReadSyncLevel = -1;
        privateReadInconsistentSyncLevel = -1;
        privateReadEarliestExpiryTime = Long.MAX_VALUE;
        privateReadLatestExpiryTime = Long.MIN_VALUE;
        // Starts at MAX_VALUE because the loop keeps the minimum span, unlike the field's initial
        // value of 0.
        privateReadExpiryTimeSpanMillis = Long.MAX_VALUE;


        TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
        // A group still at index -1 was never written, so there is nothing to read.
        if (timeSeriesGroup.getIndex() == -1) return res;  //Series never written to the timeseriesgroup

        if (header.isNeverStored()) return res;

        // The visible blobs for the header's period and cycle period, newest first, chosen by the
        // view mode and time series type.
        TimeSeriesBlob[] neededBlobs = getNeededBlobs(header);

        for (int i = 0; i < neededBlobs.length; i++) {
            TimeSeriesBlob blob = neededBlobs[i];
            // A blob holding a plural group counts as a fraction per series: a blob storing 4
            // series adds 0.25.
            privateReadBlobCount += 1f / blob.getTimeSeriesGroup().size();
            // Bytes are fetched only for loadable blobs; the size of the rest is counted as 10
            // bytes below.
            byte[] bytes = blob.isLoadable() ? blobs.getBytes(blob, blob.getIndex(timeSeriesGroup)) : null;
            privateReadDiskSpace += bytes == null ? 10 : bytes.length;
            // Each series gets its share of the database row size without the blob itself.
            privateReadDiskSpace += blob.getDatabaseRowSizeWithoutBlob() / blob.getTimeSeriesGroup().size();
            // The earliest and latest expiry times and the smallest expiry span over all needed
            // blobs.
            long expiryTime = blob.getExpiryTime();
            if (expiryTime < privateReadEarliestExpiryTime)
                privateReadEarliestExpiryTime = expiryTime;
            if (expiryTime > privateReadLatestExpiryTime)
                privateReadLatestExpiryTime = expiryTime;
            long expiryTimeMillis = blob.getExpiryTimeSpanMillis();
            if (expiryTimeMillis < privateReadExpiryTimeSpanMillis)
                privateReadExpiryTimeSpanMillis = expiryTimeMillis;
            // A first level is taken as is, and level 5 may be replaced by any other. A later
            // differing level other than 5 is recorded as inconsistent. For levels 5, 2, 3: 5 is
            // taken, then replaced by 2, then 3 is recorded as inconsistent. A level-5 blob never
            // marks a read inconsistent.
            if (privateReadSyncLevel != blob.getSynchLevel()) {
                if (privateReadSyncLevel == -1 || privateReadSyncLevel == 5) {
                    privateReadSyncLevel = blob.getSynchLevel();
                }
                else {
                    if (blob.getSynchLevel() != 5) {
                        privateReadInconsistentSyncLevel = blob.getSynchLevel();
                    }
                }
            }
        }
        // Every needed blob must be covered by the read's queries, except in single task run mode,
        // whose ids come from another lookup.
        for (int i = 0; i < neededBlobs.length; i++) {
            assert viewMode == TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN || timeSeriesQueries.contains(neededBlobs[i]);
        }

        // A simulated forecast whose previous task run has a historical run can be completed with
        // that history before the forecast starts.
        boolean historicalForSimulatedAvailable =
            header.getSimulatedHistoricalModuleInstanceRunDescriptor() != ModuleInstanceRunDescriptor.NONE;

        // No blobs and no history means the empty array is the answer.
        if (neededBlobs.length == 0 && !historicalForSimulatedAvailable)
            return res;

        // Flags blobs still to be downloaded and, on demand, collects them; putBlob skips those
        // blobs, so the array lacks their values for now.
        detectDownloadRequiredBlobs(neededBlobs, downloadRequiredBlobs);
        // When the batch did not load this header, only its own group's queries are used to load
        // its blobs here.
        if (!fullyCached)
            blobs.load(neededBlobs, timeSeriesQueries.remain(timeSeriesGroup), null, null);
        // Adds the needed blobs and the header's run to the creator's archive metadata when
        // archiving applies.
        addBlobsToArchiveMetaData(header.getModuleInstanceRunDescriptor(), neededBlobs);

        // For an unbounded view on a regular step, the array is pre-sized to the steps in the
        // joined period of all needed blobs.
        if (header.getViewPeriod() == Period.ANY_TIME && header.getTimeStep().isRegular()) {
            Period period = TimeSeriesBlob.getJoinedPeriod(neededBlobs);
            res.setInitialCapacity(header.getTimeStep().getNrOfTimesInPeriod(period));
        }

        //putting the blobs in the TimeSeriesArray:
        //first store for which period we want to use blobs
        Period storedViewPeriod = header.getStoredViewPeriod();
        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        TimeSeriesPostProcessingType postProcessingType = timeSeriesSet.getPostProcessingType();
        GeoMultiPoint postProcessingGeoMultiPoint = timeSeriesSet.getPostProcessingGeoMultiPoint();

        // Simulated historical blobs are merged per task run, newest run first, each run only
        // before the earliest time of the newer runs.
        if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
            putSimulatedHistoricalBlobs(neededBlobs, timeSeriesGroup, storedViewPeriod, postProcessingType, postProcessingGeoMultiPoint, res);
            if (header.getLastAvailableCyclePeriod() != Period.NEVER)
                putSimulatedHistoricalBlobs(neededBlobs, timeSeriesGroup, header.getLastAvailableCyclePeriod(),
                    postProcessingType, postProcessingGeoMultiPoint, lastAvailableCycle);
        }
        else {
            // Other types merge all blobs from old to new, so newer values overwrite older ones;
            // the returned time is the earliest start time put.
            long time = putBlobsFromOldToNew(neededBlobs, 0, neededBlobs.length, timeSeriesGroup, storedViewPeriod, postProcessingType, postProcessingGeoMultiPoint, res);
            if (header.getLastAvailableCyclePeriod() != Period.NEVER)
                putBlobsFromOldToNew(neededBlobs, 0, neededBlobs.length, timeSeriesGroup, header.getLastAvailableCyclePeriod(),
                    postProcessingType, postProcessingGeoMultiPoint, lastAvailableCycle);
            if (historicalForSimulatedAvailable) {
                assert timeSeriesGroup.getTimeSeriesType().isSimulatedForecastingOrTemporary();
                // The historical period ends just before the first forecast time: with an hourly
                // step, a stored view of 00:00 to 12:00 and a forecast starting at 06:00, the
                // history fills 00:00 to 05:00.
                Period historicalPeriod = getPeriod(timeSeriesSet.getTimeStep(), storedViewPeriod, time);
                // The history gets its own cycle period, computed without an external forecast
                // time or what-if run.
                Period lastAvailableCyclePeriod = getLastAvailableCyclePeriod(historicalPeriod, timeSeriesGroup, timeSeriesSet.getTimeStep(), cycle,  Long.MIN_VALUE, TaskRunDescriptor.NONE, header.getSimulatedHistoricalModuleInstanceRunDescriptor());
                TimeSeriesGroup historicalTimeSeriesGroup = header.getSimulatedHistoricalTimeSeriesGroup();
                // History blobs come from the chain of the simulated historical run, newest first.
                TimeSeriesBlob[] neededBlobsSimulatedHistorical = getNeededBlobsSimulatedHistorical(historicalTimeSeriesGroup, historicalPeriod, lastAvailableCyclePeriod, header.getSimulatedHistoricalModuleInstanceRunDescriptor());
                detectDownloadRequiredBlobs(neededBlobsSimulatedHistorical, downloadRequiredBlobs);
                // An unindexed history group has no stored blobs to load.
                if ( historicalTimeSeriesGroup.getIndex() != -1)
                    blobs.load(neededBlobsSimulatedHistorical, timeSeriesQueries.remain(historicalTimeSeriesGroup), null, null);
                addBlobsToArchiveMetaData(header.getSimulatedHistoricalModuleInstanceRunDescriptor(), neededBlobsSimulatedHistorical);
                // The history is put into the same result array and only fills the period before
                // the forecast.
                putSimulatedHistoricalBlobs(neededBlobsSimulatedHistorical, historicalTimeSeriesGroup, historicalPeriod, postProcessingType, postProcessingGeoMultiPoint, res);
            }
        }

        // The grid index-map cache is cleared after each header, so the next header rebuilds it
        // for its own polygon.
        currentIndexMap = null;
        currentGeometry = null;

        // Cuts the merged array back to the wanted period after blobs were read over wider stored
        // and cycle periods.
        remainWantedPeriod(res);
        // Deleted values are removed only for irregular arrays and only while removeDeletedOnRead
        // is set.
        if (removeDeletedOnRead && res.getTimeStep() == IrregularTimeStep.INSTANCE) res.removeDeleted();

        // Gaps are filled cyclically from the last available cycle, with cycle boundaries taken in
        // GMT.
        if (cycle != TimeSpan.NONE)
            TimeSeriesUtils.fillGapsCyclic(res, lastAvailableCycle, header.getTimeSeriesSet().getCycle(), DateUtils.GMT);

        return res;
    }

    private void addBlobsToArchiveMetaData(final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor, final TimeSeriesBlob[] neededBlobs) throws DataStoreException {
        // Archive metadata is kept only when the store archives flushed blobs and the creator is a
        // forecast task run.
        if (!blobs.isAddFlushedBlobsToArchiveMetaData())
            return;

        if (creatorTaskRunDescriptor == TaskRunDescriptor.NONE)
            return;

        if (!creatorTaskRunDescriptor.isForecast())
            return;    // Not a forecast. Archive metadata not relevant

        for (int i = 0; i < neededBlobs.length; i++) {
            final TimeSeriesBlob blob = neededBlobs[i];
            // Temporary blobs are never archived.
            if (!blob.isTemporary())
                creatorTaskRunDescriptor.getArchiveMetaData().addTimeSeriesBlob(blob);
        }

        // The run is archived even when none of its blobs were needed.
        if (moduleInstanceRunDescriptor != ModuleInstanceRunDescriptor.NONE)
            creatorTaskRunDescriptor.getArchiveMetaData().addModuleInstanceRunDescriptor(moduleInstanceRunDescriptor);
    }

    private void putSimulatedHistoricalBlobs(final TimeSeriesBlob[] blobs, final TimeSeriesGroup timeSeriesGroup,
                                             final Period storedViewPeriod, final TimeSeriesPostProcessingType postProcessingType,
                                             final GeoMultiPoint geoMultiPoint, final TimeSeriesArray res) throws DataStoreException {
        // blobs is ordered newest first, as the assert in the loop checks.
        if (blobs.length == 0)
            return;

        // Get first blob to compare for equality
        TimeSeriesBlob lastBlob = blobs[0];
        // Consecutive blobs of one task run form a group; each group is put when the next blob has
        // another task run.
        TaskRunDescriptor lastTaskRunDescriptor = lastBlob.getTaskRunDescriptor();

        // Determine blob positions with the same taskRunDescriptor and process them as one set of blobs
        int pos = 0;
        // pos is the first index and length the size of the group being collected.
        int length = 1;
        Period period = storedViewPeriod;
        // Example: with blobs of runs B, B, A (newest first), the two B blobs are put over the
        // whole period; with B starting at 06:00 on an hourly step, blob A only fills up to 05:00.
        for (int i = 1; i < blobs.length; i++) {

            // Interruption is checked every 20 blobs; an interrupted merge leaves a partial array.
            if (i % 20 == 0 && Thread.currentThread().isInterrupted())
                return;
            // Update the blob pointer
            final TimeSeriesBlob blob = blobs[i];
            assert blob.isOlderThan(lastBlob);        // Verify that blobs are sorted on modificationTime, then original on blobTime
            lastBlob = blob;

            final TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
            // Task runs are compared with equals, not by identity.
            if (lastTaskRunDescriptor.equals(taskRunDescriptor)) {
                // Same TaskRunDescriptor. Postpone processing
                length++;
            } else {
                // Different TaskRunDescriptors. Process all previous ones
                assert length > 0;
                // The group is put oldest first within itself, so its newest blob wins where it
                // overlaps.
                final long time = putBlobsFromOldToNew(blobs, pos, length, timeSeriesGroup, period,
                                                       postProcessingType, geoMultiPoint, res);
                // Older runs may only fill times before the earliest time of the group just put;
                // Period.NEVER once nothing is left.
                period = getPeriod(res.getTimeStep(), period, time);
                lastTaskRunDescriptor = taskRunDescriptor;
                // The next group starts right after the one just put.
                pos += length;
                length = 1;
            }
        }

        // Process any blobs that were not yet written
        if (length > 0) {
            // The last group is always put, since length is at least 1 here.
            putBlobsFromOldToNew(blobs, pos, length, timeSeriesGroup, period,
                    postProcessingType, geoMultiPoint, res);
        }
    }

    private void remainWantedPeriod(final TimeSeriesArray array) {
        // An empty array has nothing to trim.
        if (array.isEmpty())
            return;
        // Filter required values: the read operation adds extra blobs, but we only require the original requested period
        final FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) array.getHeader();
        // Starts from the array's own period and narrows it step by step.
        Period period = array.getPeriod();
        final RelativePeriod relativeForecastPeriod = timeSeriesHeader.getTimeSeriesSet().getRelativeForecastPeriod();
        // A relative forecast period is taken relative to the array's first time.
        if (relativeForecastPeriod != RelativePeriod.NEVER && relativeForecastPeriod != RelativePeriod.ANY_TIME)
            period = period.getCommon(relativeForecastPeriod.getPeriod(array.getStartTime()));

        // Regular arrays are also clipped to the maximum view period aligned to their time step.
        if (timeSeriesHeader.getTimeStep() != IrregularTimeStep.INSTANCE)
            period = period.getCommon(TimeStepUtils.makePeriodValidAccordingToTimeStep(maximumViewPeriod, timeSeriesHeader.getTimeStep()));

        // For irregular time series, use time series interval
        final Period irregularTimeStepStoredViewPeriod = timeSeriesHeader.getIrregularTimeStepStoredViewPeriod();
        // For widened irregular reads, the period is cut back to the irregular stored view period
        // but keeps one value on each side, so the values valid at the period's start and end
        // stay.
        if (period != Period.NEVER && irregularTimeStepStoredViewPeriod != Period.NEVER) {
            // When the data lies wholly before the wanted period, only the array's last value is
            // kept; when wholly after it, only the first.
            if (period.getEndTime() < irregularTimeStepStoredViewPeriod.getStartTime())    // no overlap before
                period = new Period(array.getEndTime(), array.getEndTime());
            else if (period.getStartTime() > irregularTimeStepStoredViewPeriod.getEndTime())    // no overlap after
                period = new Period(array.getStartTime(), array.getStartTime());
            else {                        // Overlap
                // Adjust period, so as to ensure that the irregular start and end time will be included
                period = period.getCommon(irregularTimeStepStoredViewPeriod); // Note: cannot be Period.NEVER since we already know there is an overlap
                assert (period != Period.NEVER);
                // With values at 08:00, 10:30 and 12:00 and a wanted start of 10:00, the first
                // index at or after 10:00 is 10:30; as that is not exactly 10:00, the 08:00 value
                // is kept too.
                int startIndex = array.firstIndexAfterOrAtTime(period.getStartTime());
                if (startIndex == -1)
                    startIndex = 0;
                if (startIndex > 0 && array.getTime(startIndex) != irregularTimeStepStoredViewPeriod.getStartTime())
                    startIndex--;

                // The same at the end: the value after the wanted end is kept unless a value lies
                // exactly at it.
                int endIndex = array.lastIndexBeforeOrAtTime(period.getEndTime());
                if (endIndex == -1)
                    endIndex = array.size() - 1;
                if (endIndex < array.size() - 1 && array.getTime(endIndex) != irregularTimeStepStoredViewPeriod.getEndTime())
                    endIndex++;
                // The trimmed period runs between the times of the chosen values.
                period = new Period(array.getTime(startIndex), array.getTime(endIndex));
            }
        }

        // Drops every value outside the period found above.
        array.remainPeriod(period);
    }

    private void detectDownloadRequiredBlobs(final TimeSeriesBlob[] blobs, final Collection<TimeSeriesBlob> res) {
        for (int i = 0; i < blobs.length; i++) {
            final TimeSeriesBlob blob = blobs[i];
            // Only blobs still to be downloaded are flagged.
            if (blob.isDownloadRequired()) {
                downloadRequiredBlobDetected = true;
                downloadRequiredBlobDetectedDuringLastPrivateRead = true;
                // Each blob is marked requested once, so it is handed to the listeners at most
                // once over all reads.
                if (res != null && !blob.isDownloadRequested()) {
                    blob.setDownloadRequested(true);
                    res.add(blob);
                }
            }
        }
    }

    private long putGridCellValuesToProcessedValue(final TimeSeriesBlob blob, final byte[] bytes, final TimeSeriesGroup timeSeriesGroup,
                                                   final Period period, final TimeSeriesPostProcessingType postProcessingType,
                                                   final GeoMultiPoint postProcessingGeoMultiPoint, final TimeSeriesArray dstArray) {
        // Decodes the grid series of this blob; null or no overlap returns MAX_VALUE, which
        // callers read as nothing put.
        TimeSeriesArray gridArray = blob.toTimeSeriesArray(timeSeriesGroup, dstArray.getTimeStep(),
                                                           dstArray.getHeader().getGeometry(), this.blobs, bytes);
        if (gridArray == null)
            return Long.MAX_VALUE;
        // MAX_VALUE is also returned when the grid holds no time in the period.
        if (!period.isAnyTimeCommon(gridArray.getPeriod()))
            return Long.MAX_VALUE;
        // Returns the first time put, as putBlobArray does.
        final long res = Math.max(gridArray.getStartTime(), period.getStartTime());
        // Only the grids inside the period are converted.
        gridArray = gridArray.subArray(period);

        // Put values per duration step into grid for display
        final int start = gridArray.firstIndexAfterOrAtTime(period.getStartTime());
        final int end = gridArray.lastIndexBeforeOrAtTime(period.getEndTime());
        // One scalar value per grid time; a missing grid gives NaN with the grid's flag.
        for (int i = start; i <= end; i++) {
            final long time = gridArray.getTime(i);
            assert period.contains(time);
            final Coverage gridCoverage = gridArray.getCoverage(i);
            final byte flag = gridArray.getFlag(i);
            if (gridCoverage == null)
                dstArray.putValue(time, Float.NaN, flag);
            else {
                // reuse previous index map if geometries are equal
                if (currentIndexMap == null || currentIndexMap.size() < 1 || !currentGeometry.equals(gridCoverage.getGeometry())) {
                    // The index map is built only when there is none, it is empty, or the grid
                    // geometry changed since the last grid.
                    IndexMap tempIndexMap;
                    // A point list of more than two points whose first and last points coincide is
                    // treated as a closed polygon; anything else is treated as a line or points.
                    if (postProcessingGeoMultiPoint.size() > 2 &&
                        postProcessingGeoMultiPoint.getX(0) == postProcessingGeoMultiPoint.getX(postProcessingGeoMultiPoint.size() - 1) &&
                        postProcessingGeoMultiPoint.getY(0) == postProcessingGeoMultiPoint.getY(postProcessingGeoMultiPoint.size() - 1)) {
                        // The area-times-average type uses the area-average index map; the average
                        // and summation types use the area-sum index map.
                        final PolygonGeometry polygonGeometry = new PolygonGeometry(postProcessingGeoMultiPoint);
                        if (postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_AREA_TIMES_AVERAGE)
                            tempIndexMap = gridCoverage.getGeometry().getAreaAverageIndexMap(polygonGeometry);
                        else // AVERAGE or SUMMATION
                            tempIndexMap = gridCoverage.getGeometry().getAreaSumIndexMap(polygonGeometry);
                        // The map is copied with destination indices 0..n-1, so values read into
                        // the small buffer instead of at absolute cell numbers.
                        if (tempIndexMap != null && tempIndexMap.size() >= 1) { // copy into currentIndexMap with destination indices 0..n-1
                            final int[] srcIndices = new int[tempIndexMap.size()];
                            final int[] dstIndices = new int[tempIndexMap.size()];
                            final double[] weights = new double[tempIndexMap.size()];
                            for (int n = 0; n < tempIndexMap.size(); n++) {
                                srcIndices[n] = tempIndexMap.getSrcIndex(n);
                                dstIndices[n] = n; // will be read into tempFloatBuffer[n]
                                weights[n] = tempIndexMap.getWeight(n);
                            }
                            currentIndexMap = new IndexMap(srcIndices, dstIndices, weights);
                        } else
                            currentIndexMap = null;
                    } else { // line or points
                        // For lines and points each point takes its closest cell, with no distance
                        // limit.
                        final PointsGeometry pointsGeometry = new PointsGeometry(GeoPointUtils.toArray(postProcessingGeoMultiPoint));
                        currentIndexMap = gridCoverage.getGeometry().getClosestDistanceIndexMap(pointsGeometry, Double.POSITIVE_INFINITY);
                    }
                    // The buffer is resized only when the number of mapped cells changes.
                    if (currentIndexMap != null && currentIndexMap.size() != tempFloatBuffer.length)
                        tempFloatBuffer = new float[currentIndexMap.size()];
                    currentGeometry = gridCoverage.getGeometry();
                }

                // No cells within the polygon give NaN with the grid's flag.
                if (currentIndexMap != null && currentIndexMap.size() >= 1) {
                    // The buffer is reset to NaN first, so a failed read leaves NaN values and not
                    // those of the previous time.
                    Arrays.fill(tempFloatBuffer, Float.NaN);
                    try {
                        // Read errors are swallowed; the values already in the buffer stay NaN.
                        gridCoverage.read(tempFloatBuffer, currentIndexMap); // index 0..n-1, NOT absolute cell indices
                    } catch (final IOException e) { // make sure that initially 'NaN' values remain
                    }
                    float value = Float.NaN;
                    if (postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE) {
                        // The sum over the mapped cells divided by the map's total weight.
                        value = (float) (FloatArrayUtils.sum(tempFloatBuffer) / currentIndexMap.getTotalWeight());
                    } else if (postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_AREA_TIMES_AVERAGE) {
                        // The NaN-skipping sum over the area-average map, multiplied below by the
                        // polygon's area.
                        final float average = FloatArrayUtils.sumSkipNaN(tempFloatBuffer);
                        value = (float) (GeoPointUtils.getArea(postProcessingGeoMultiPoint) * average);
                    } else if (postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_SUMMATION) {
                        // The NaN-skipping sum of the mapped cells.
                        value = FloatArrayUtils.sumSkipNaN(tempFloatBuffer);
                    }
                    // Any other post-processing type leaves the value at NaN.
                    dstArray.putValue(time, value, flag);
                } else
                    dstArray.putValue(time, Float.NaN, flag);
            }
        }
        return res;
    }

    /**
     * Perform analysis of the values of a profile grid time series.
     *
     * @param blob                The blob to retrieve information from
     * @param bytes               The byte array belonging to the blob
     * @param timeSeriesGroup     The time series group to retrieve information from
     * @param period              The required view period of the time series array
     * @param geoMultiPoint       The profile coordinates from which profile data is extracted
     * @param dstArray            The destination time series array
     */
    private long putGridCellValuesToProfile(final TimeSeriesBlob blob, final byte[] bytes, final TimeSeriesGroup timeSeriesGroup,
                                            final Period period, final GeoMultiPoint geoMultiPoint,
                                            final TimeSeriesArray dstArray) {
        TimeSeriesArray gridArray = blob.toTimeSeriesArray(timeSeriesGroup, dstArray.getTimeStep(),
                                                           dstArray.getHeader().getGeometry(), this.blobs, bytes);
        // As for grid post-processing: nothing decoded or no overlap returns MAX_VALUE.
        if (gridArray == null)
            return Long.MAX_VALUE;
        if (!period.isAnyTimeCommon(gridArray.getPeriod()))
            return Long.MAX_VALUE;
        // Returns the first time put.
        final long res = Math.max(gridArray.getStartTime(), period.getStartTime());
        gridArray = gridArray.subArray(period);

        // Put values per duration step into grid for display
        for (int i = 0; i < gridArray.size(); i++) {
            final long time = gridArray.getTime(i);
            // Only grids inside the period are cut out along the profile.
            if (period.contains(time)) {
                final Coverage gridCoverage = gridArray.getCoverage(i);
                final byte flag = gridArray.getFlag(i);
                if (gridCoverage == null) {
                    // A missing grid gives a null profile with the grid's flag.
                    dstArray.putValue(time, (Coverage) null, flag);
                } else {
                    // reuse previous index map if geometries are equal
                    if (currentProfileIndexMap == null || !currentProfileGridGeometry.equals(gridCoverage.getGeometry())) {
                        // The profile needs at least two points.
                        assert (geoMultiPoint != null && geoMultiPoint.size() > 1);
                        // The cache is keyed on the grid geometry; a new grid geometry rebuilds
                        // the profile geometry, buffer and index map.
                        currentProfileGridGeometry = gridCoverage.getGeometry();
                        // Create profile geometry using coordinates of grid geometry
                        currentProfileGeometry = GridUtils.createProfileGeometry(currentProfileGridGeometry, geoMultiPoint);
                        // Allocate/reallocate if the geometry has changed
                        if (currentProfileGeometry != null) {
                            tempProfileFloatBuffer = new float[currentProfileGeometry.size()];
                            // Each profile point takes its closest grid cell, with no distance
                            // limit.
                            currentProfileIndexMap = currentProfileGridGeometry.getClosestDistanceIndexMap(currentProfileGeometry, Double.POSITIVE_INFINITY);
                        } else {
                            // No profile geometry means the grid does not cross the profile line;
                            // each such grid gives a null profile.
                            tempProfileFloatBuffer = new float[0];
                            currentProfileIndexMap = null;
                        }
                    }
                    if (currentProfileIndexMap == null)
                        dstArray.putValue(time, (Coverage) null, flag); // No intersection of grid profile line with logical profile line
                    else {
                        // Reset to NaN before reading, so a read error leaves NaN in the profile.
                        Arrays.fill(tempProfileFloatBuffer, Float.NaN);
                        try {
                            gridCoverage.read(tempProfileFloatBuffer, currentProfileIndexMap); // index 0..n-1, NOT absolute cell indices
                        } catch (final IOException e) { // make sure that initially 'NaN' values remain
                        }
                        // Puts the profile values with the profile geometry as one coverage at
                        // this time.
                        dstArray.putValue(time, tempProfileFloatBuffer, currentProfileGeometry);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Put time series from several blobs into time series array
     *
     * @param blobs           The blobs to retrieve information from
     * @param pos             The position of data that will be added to time series array
     * @param length          The length of data that will be added to time series array
     * @param timeSeriesGroup The time series group to retrieve information from
     * @param period          The required view period of the time series array
     * @param dstArray        The destination time series array
     */
    private long putBlobsFromOldToNew(final TimeSeriesBlob[] blobs, final int pos, final int length, final TimeSeriesGroup timeSeriesGroup,
                                      final Period period, final TimeSeriesPostProcessingType postProcessingType,
                                      final GeoMultiPoint geoMultiPoint, final TimeSeriesArray dstArray) throws DataStoreException {
        assert (length >= 0);
        // An empty range puts nothing and returns MAX_VALUE.
        if (length == 0)
            return Long.MAX_VALUE;

        // The oldest blob of the range is the last one, as blobs are ordered newest first.
        TimeSeriesBlob lastBlob = blobs[pos + length - 1];
        long res = putBlob(lastBlob, timeSeriesGroup, period, postProcessingType, geoMultiPoint, dstArray);
        if (length == 1)
            return res;

        // Walks towards the newest blob, so each later put overwrites the values of older blobs.
        for (int i = pos + length - 2; i >= pos; i--) {
            final TimeSeriesBlob blob = blobs[i];

            assert blob.isNewerThan(lastBlob); // Verify that blobs are sorted on modificationTime, then original on blobTime
            // Within one range, non-external blobs come from the same system activity.
            assert timeSeriesGroup.getTimeSeriesType().isExternal() || lastBlob.getSystemActivityDescriptor() == blob.getSystemActivityDescriptor();

            // Keeps the earliest start time of all blobs put; callers use it to end older data
            // before it.
            final long time = putBlob(blob, timeSeriesGroup, period, postProcessingType, geoMultiPoint, dstArray);
            // TODO: issue warning when different first times in the series
            if (time < res)
                res = time;

            lastBlob = blob;
        }
        // MAX_VALUE means none of the blobs put anything.
        return res;
    }

    private long putBlob(final TimeSeriesBlob blob, final TimeSeriesGroup timeSeriesGroup, final Period period,
                         final TimeSeriesPostProcessingType postProcessingType, final GeoMultiPoint geoMultiPoint,
                         final TimeSeriesArray dstArray) throws DataStoreException {
        // The blob must fit the array's time step; checkStartTime is called before anything is
        // read.
        blob.checkStartTime(dstArray.getTimeStep());

        // Blobs still to be downloaded add nothing yet.
        if (blob.isDownloadRequired())
            return Long.MAX_VALUE;

        final byte[] bytes = blobs.getBytes(blob, blob.getIndex(timeSeriesGroup));
        // Null bytes mean no data for this group in the blob.
        if (bytes == null)
            return Long.MAX_VALUE;

        // An identity check with the shared empty array: such a blob stores a single constant
        // value, taken from its statistics.
        if (bytes == ByteArrayUtils.EMPTY_ARRAY)
            return putSingleFloatValue(dstArray, blob, timeSeriesGroup, period);
        try {
            // Grid-cell post-processing turns each grid into one scalar per time.
            if (postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE ||
                postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_AREA_TIMES_AVERAGE ||
                postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_SUMMATION) { // Put values per duration step into grid for postProcessing
                return putGridCellValuesToProcessedValue(blob, bytes, timeSeriesGroup, period, postProcessingType, geoMultiPoint, dstArray);
            } else if (postProcessingType == TimeSeriesPostProcessingType.LONGITUDINAL_PROFILE) {
                // A longitudinal profile cuts each grid along the set's profile points.
                return putGridCellValuesToProfile(blob, bytes, timeSeriesGroup, period, geoMultiPoint, dstArray);
            } else if (postProcessingType == TimeSeriesPostProcessingType.AREA_MASS_BALANCE) {
                // Mass balance input is read as plain arrays; the flux is computed later, in
                // applyTimeSeriesSetPostProcessing.
                return putBlobArray(blob, bytes, timeSeriesGroup, period, dstArray);
            } else {
                return putBlobArray(blob, bytes, timeSeriesGroup, period, dstArray);
            }
        } catch (Exception e) {
            // Any failure while decoding or putting is handed to analyzeBlobCorruption, and the
            // blob is skipped as if it held nothing.
            blobs.analyzeBlobCorruption(blob, timeSeriesGroup, bytes);
            return Long.MAX_VALUE;
        }
    }

    private long putBlobArray(final TimeSeriesBlob blob, final byte[] bytes, final TimeSeriesGroup timeSeriesGroup,
                              final Period period, final TimeSeriesArray dst) {
        // Checked on the blob's period before the bytes are decoded, and again on the decoded
        // array below.
        if (!period.isAnyTimeCommon(blob.getPeriod()))
            return Long.MAX_VALUE;

        final TimeSeriesArray src = blob.toTimeSeriesArray(
                timeSeriesGroup, dst.getTimeStep(), dst.getRequiredGeometry(), this.blobs, bytes);
        // A blob that does not decode adds nothing.
        if (src == null)
            return Long.MAX_VALUE;

        if (!period.isAnyTimeCommon(src.getPeriod()))
            return Long.MAX_VALUE;

        // The first time put: the later of the blob's start and the period's start.
        final long res = Math.max(src.getPeriod().getStartTime(), period.getStartTime());
        // Only values inside the period are put, overwriting those already there.
        dst.put(src, period);

        // Keeps the finest resolution and the largest bit count of the decoded values for the read
        // statistics.
        privateReadFinestValueResolution = Math.min(privateReadFinestValueResolution, src.getUnmarshalledValueResolution());
        privateReadValueMaxBits = Math.max(privateReadValueMaxBits, src.getUnmarshalledValueBits());

        return res;
    }

    // Limits the period so that it ends before the given frozen period start time
    private static Period getPeriod(final TimeStep timeStep, final Period period, final long frozenPeriodStartTime) {
        // MAX_VALUE means nothing was put, so the period stays as it is.
        if (frozenPeriodStartTime == Long.MAX_VALUE)
            return period;

        // A time after the period leaves it whole; a time before its start leaves nothing.
        if (frozenPeriodStartTime > period.getEndTime())
            return period;

        if (frozenPeriodStartTime < period.getStartTime())
            return Period.NEVER;

        // Regular steps end one step before the time, irregular ones one millisecond before: with
        // an hourly step and 06:00, the period ends at 05:00.
        final long endTime = timeStep.isRegular() ? timeStep.previousTime(frozenPeriodStartTime) : frozenPeriodStartTime - 1;
        if (endTime >= period.getEndTime())
            return period;

        // When that end falls before the period start, nothing is left.
        if (endTime < period.getStartTime())
            return Period.NEVER;

        return new Period(period.getStartTime(), endTime);
    }

    private long putSingleFloatValue(final TimeSeriesArray floatArray, final TimeSeriesBlob blob, final TimeSeriesGroup timeSeriesGroup, final Period period) throws DataStoreException {
        // A blob outside the period puts nothing.
        if (!blob.getPeriod().isAnyTimeCommon(period))
            return Long.MAX_VALUE;

        // The constant value is kept as the blob's maximum value for this group, with a constant
        // flag.
        final int subBlobIndex = blob.getIndex(timeSeriesGroup);
        float value = blob.getMaxValue(subBlobIndex);
        byte flag = blob.getConstantFlag(subBlobIndex);
        // Negative infinity or flag -128 means the constant is not in the blob's statistics yet;
        // it is read again under the lock before loading.
        if (value == Float.NEGATIVE_INFINITY || flag == -128) {
            synchronized (blobs) {
                value = blob.getMaxValue(subBlobIndex);
                flag = blob.getConstantFlag(subBlobIndex);
            }
        }
        // Still not known: the blob is loaded for this group over any time, which sets its
        // constant value and flag.
        if (value == Float.NEGATIVE_INFINITY || flag == -128) { // load blob to obtain the constant value and flag
            final TimeSeriesQueries queries = new TimeSeriesQueries(1);
            queries.add(timeSeriesGroup, Period.ANY_TIME);
            synchronized (blobs) {
                blobs.load(new TimeSeriesBlob[]{blob}, queries, null, null);
                value = blob.getMaxValue(subBlobIndex);
                assert (value != Float.NEGATIVE_INFINITY);
                flag = blob.getConstantFlag(subBlobIndex);
                assert (flag != -128);
            }
        }
        // put value in array
        final long time = blob.getPeriod().getStartTime();
        floatArray.putValue(time, value, flag);
        // Any comment left at that time by earlier blobs is cleared.
        floatArray.clearComment(floatArray.indexOfTime(time));
        return time;
    }

    public FewsTimeSeriesHeader createTimeSeriesHeader(final TimeSeriesSet singleLocationTimeSeriesSet) throws DataStoreException {
        if (singleLocationTimeSeriesSet == null)
            throw new IllegalArgumentException("singleLocationTimeSeriesSet == null");

        // A set with more or fewer than one location is refused.
        if (singleLocationTimeSeriesSet.getLocations().size() != 1)
            throw new IllegalArgumentException("The specified timeSeriesSet should have one location and not :"
                                               + singleLocationTimeSeriesSet.getLocations().size());

        final FewsTimeSeriesHeaders res = createTimeSeriesHeaders(singleLocationTimeSeriesSet);
        // The view mode or the set may give no header, for instance external sets in a mode that
        // hides external data; null is returned then.
        if (res.isEmpty())
            return null;
        else
            return res.get(0);
    }

    public FewsTimeSeriesHeaders createAvailableRatingCurveHeaders() throws DataStoreException {
        final FewsTimeSeriesHeaders res = new FewsTimeSeriesHeaders(5);
        // Searches every stored group for rating curves that belong to one series only.
        final TimeSeriesGroup[] timeSeriesGroups = blobs.getTimeSeriesGroups().toArray();
        for (int i = 0; i < timeSeriesGroups.length; i++) {
            TimeSeriesGroup timeSeriesGroup = timeSeriesGroups[i];
            if (!timeSeriesGroup.isPlural() && timeSeriesGroup.getValueType() == TimeSeriesValueType.RATING_CURVE) {
                // Finds the configured set for the group at sync level 0; groups without one are
                // skipped.
                TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup, 0, regionConfig, false);
                if (timeSeriesSet != null)
                    res.add(createTimeSeriesHeader(timeSeriesSet));
            }
        }
        return res;
    }

    /**
     * One header per stored annotation series (singular text groups of the annotation type), as
     * createAvailableRatingCurveHeaders does for rating curves.
     */
    public FewsTimeSeriesHeaders createAvailableAnnotationHeaders() throws DataStoreException {
        final FewsTimeSeriesHeaders res = new FewsTimeSeriesHeaders(5);
        final TimeSeriesGroup[] timeSeriesGroups = blobs.getTimeSeriesGroups().toArray();
        for (int i = 0; i < timeSeriesGroups.length; i++) {
            TimeSeriesGroup timeSeriesGroup = timeSeriesGroups[i];
            // Annotations are found by their time series type, not their value type.
            if (!timeSeriesGroup.isPlural() && timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.ANNOTATION) {
                // the set the annotation editor writes new annotations with (so an edit is
                // stored with the same expiry)
                Location location = regionConfig.getLocations().get(timeSeriesGroup.getLocationId());
                // Groups for locations no longer configured are skipped.
                if (location == null) continue;
                // The set is built with an irregular step, the TEXT value type and complete
                // forecast reads.
                TimeSeriesSet timeSeriesSet = regionConfig.getTimeSeriesSetBuilderFactory().create().setOriginalLocations(location)
                        .setTimeSeriesType(TimeSeriesType.ANNOTATION).setValueType(TimeSeriesValueType.TEXT).setTimeStep(IrregularTimeStep.INSTANCE)
                        .setReadWriteMode(TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST).build();
                res.add(createTimeSeriesHeader(timeSeriesSet));
            }
        }
        return res;
    }

    public FewsTimeSeriesHeaders createReadRatingCurvesHeaders(Locations locations) throws DataStoreException {
        final FewsTimeSeriesHeaders res = new FewsTimeSeriesHeaders(locations.size());
        // Locations are compared after header creation, so a location that gives the same header
        // twice is listed once.
        final Set<Location> headerLocations = new HashSet<Location>(locations.size());
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            // A header may be null when the header factory filter leaves the location without
            // rows.
            final FewsTimeSeriesHeader header = createReadRatingCurvesHeader(location, QualifierSet.NONE);
            // No header where a row id filter of the header factory leaves the location without rows.
            if (header == null) continue;
            final boolean successful = headerLocations.add(header.getLocation());
            if (successful)
                res.add(header);
        }
        return res;
    }

    public FewsTimeSeriesHeader createReadRatingCurvesHeader(Location location, QualifierSet qualifierSet) throws DataStoreException {
        // A zero-length relative period at the system time; as rating curves always widen their
        // irregular stored period, the read also takes the curves just before and after it.
        final RelativePeriod relativeViewPeriod = new RelativePeriod(0L, 0L);
        // Rating curves are read as irregular external historical series with Parameter.NONE,
        // which addThresholdValueSetsToHeaders relies on when it looks them up.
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
        // Always on the main member.
        timeSeriesSet = timeSeriesSet.createForEnsembleId(Ensemble.ONLY_MAIN.getEnsembleId());
        return createTimeSeriesHeader(timeSeriesSet);
    }

    /**
     * Built like the rating curve header, with the lookup table value type. The table is stored
     * under its output parameter; the sets keep no domain (input) parameter, so
     * inputParameter is not part of the header.
     */
    public FewsTimeSeriesHeader createReadLookupTableHeader(Location location, Parameter inputParameter, Parameter outputParameter, QualifierSet qualifierSet) throws DataStoreException {
        final RelativePeriod relativeViewPeriod = new RelativePeriod(0L, 0L);
        // The same arguments as the rating curve header, except the value type and the output
        // parameter.
        TimeSeriesSet timeSeriesSet = new TimeSeriesSet("",
                ModuleInstanceDescriptors.NONE,
                TimeSeriesValueType.LOOKUP_TABLE,
                outputParameter,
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
        // Always on the main member.
        timeSeriesSet = timeSeriesSet.createForEnsembleId(Ensemble.ONLY_MAIN.getEnsembleId());
        return createTimeSeriesHeader(timeSeriesSet);
    }

    public Map<Location, RatingCurve> readSystemTimeRatingCurves(Locations locations) throws DataStoreException {
        Map<Location, RatingCurve> res = new HashMap<Location, RatingCurve>();
        // One header per distinct location.
        FewsTimeSeriesHeaders headers = createReadRatingCurvesHeaders(locations);
        TimeSeriesArrays timeSeriesArrays = read(headers);
        // Null means the read was interrupted.
        if (timeSeriesArrays == null)
            return null;
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            // Locations with no rating curve are left out of the map.
            if (!array.isEmpty()) {
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
                Location location = header.getLocation();
                // The curve at or before the system time, else the first after it.
                int index = array.lastIndexBeforeOrAtTime(systemTime);
                if (index == -1)
                    index = array.firstIndexAfterTime(systemTime);
                assert index != -1;
                RatingCurve ratingCurve = array.getRatingCurve(index);
                res.put(location, ratingCurve);
            }
        }
        return res;
    }

    public RatingCurve readSystemTimeRatingCurve(Location location, QualifierSet qualifierSet) throws DataStoreException {
        FewsTimeSeriesHeader header = createReadRatingCurvesHeader(location, qualifierSet);
        TimeSeriesArray array = read(header);
        // Null from an interrupted read, empty without any curve.
        if (array == null)
            return null;
        if (array.isEmpty())
            return null;
        // The curve at or before the system time, else the first after it.
        int index = array.lastIndexBeforeOrAtTime(systemTime);
        if (index == -1)
            index = array.firstIndexAfterTime(systemTime);
        assert index != -1;
        return array.getRatingCurve(index);
    }

    public FewsTimeSeriesHeader createTimeSeriesHeader(TimeSeriesSet timeSeriesSet, Location location) throws DataStoreException {
        if (timeSeriesSet == null) throw new IllegalArgumentException("timeSeriesSet == null");
        if (location == null) throw new IllegalArgumentException("location == null");
        // Uses the ensemble resolved for the set; only the first header is returned.
        return createTimeSeriesHeader(timeSeriesSet, location, getEnsemble(timeSeriesSet));
    }

    public FewsTimeSeriesHeader createTimeSeriesHeader(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble) throws DataStoreException {
        if (timeSeriesSet == null) throw new NullPointerException("timeSeriesSet == null");
        if (location == null) throw new NullPointerException("location == null");
        // The location must be one of the set's own locations.
        if (!timeSeriesSet.getLocations().contains(location)) throw new IllegalArgumentException("!timeSeriesSet.getLocations().contains(location)");
        // null means no single task run restricts the runs; the view mode decides them.
        final ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors = getModuleInstanceRunDescriptors(timeSeriesSet, location, ensemble, null);
        final long[] forecastTimes = getExternalForecastTimes(timeSeriesSet, location, ensemble);
        // One header per forecast time, run and member; null headers from unknown groups are left
        // out.
        FewsTimeSeriesHeaders fewsTimeSeriesHeaders = privateCreateTimeSeriesHeaders(timeSeriesSet, location, forecastTimes,
                moduleInstanceRunDescriptors, ensemble);
        if (thresholdsVisible)
            addThresholdValueSetsToHeaders(fewsTimeSeriesHeaders);
        if (fewsTimeSeriesHeaders.isEmpty()) {
            return null;
        }

        // Only the first header (first forecast time, run and member) is returned.
        return fewsTimeSeriesHeaders.get(0);
    }

    public FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesSets timeSeriesSets, SystemActivityDescriptor[] systemActivityDescriptors,
                                                         long[] externalForecastTimes, String[] sampleIds) throws DataStoreException {
        // All four inputs are parallel: entry i of each array belongs to set i.
        if (timeSeriesSets == null) throw new IllegalArgumentException("timeSeriesSets == null");
        if (systemActivityDescriptors == null) throw new IllegalArgumentException("systemActivityDescriptors == null");
        if (externalForecastTimes == null) throw new IllegalArgumentException("externalForecastTimes == null");
        if (sampleIds == null) throw new IllegalArgumentException("sampleIds == null");
        if (timeSeriesSets.size() != systemActivityDescriptors.length) throw new IllegalArgumentException("timeSeriesSets.size() != systemActivityDescriptors.length");
        if (timeSeriesSets.size() != externalForecastTimes.length) throw new IllegalArgumentException("timeSeriesSets.size() != externalForecastTimes.length");
        if (timeSeriesSets.size() != sampleIds.length) throw new IllegalArgumentException("timeSeriesSets.size() != sampleIds.length");
        // The headers of each set are made separately and then joined in set order.
        final FewsTimeSeriesHeaders[] res = new FewsTimeSeriesHeaders[timeSeriesSets.size()];
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++)
            res[i] = createTimeSeriesHeaders(timeSeriesSets.get(i), systemActivityDescriptors[i], externalForecastTimes[i], sampleIds[i]);
        return new FewsTimeSeriesHeaders(res);
    }

    public FewsTimeSeriesHeaders renewTimeSeriesHeaders(FewsTimeSeriesHeaders timeSeriesHeaders) throws DataStoreException {
        if (timeSeriesHeaders == null) throw new IllegalArgumentException("timeSeriesHeaders == null");
        final FewsTimeSeriesHeader[] res = new FewsTimeSeriesHeader[timeSeriesHeaders.size()];
        for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
            final FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
            // Rebuilds each header from its set, location, forecast time, sample id, run and
            // member, so the current view settings (periods, overruling, thresholds off) apply to
            // it.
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

    public FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesSet timeSeriesSet, SystemActivityDescriptor systemActivityDescriptor,
                                                         long externalForecastTime, String sampleId) throws DataStoreException {
        if (timeSeriesSet == null) throw new IllegalArgumentException("timeSeriesSets == null");
        // The activity must have a task run among those this view knows.
        final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
        if (taskRunDescriptor == null)
            throw new IllegalArgumentException("taskRunDescriptor == null");
        // Headers are built as for that task run, then each gets it, the forecast time and the
        // sample id when given.
        FewsTimeSeriesHeaders res = privateCreateTimeSeriesHeaders(timeSeriesSet, taskRunDescriptor);
        res = res.createCopyNewTaskRunDescriptor(taskRunDescriptor);
        // Long.MIN_VALUE keeps the forecast times the headers already have.
        if (externalForecastTime != Long.MIN_VALUE)
            res = res.createCopyNewExternalForecastTime(externalForecastTime);
        if (sampleId != null)
            res = res.createCopyNewSampleId(sampleId);
        return res;
    }

    public FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesInfos timeSeriesInfos) throws DataStoreException {
        if (timeSeriesInfos == null) throw new IllegalArgumentException("timeSeriesInfos == null");
        FewsTimeSeriesHeader[] res = new FewsTimeSeriesHeader[timeSeriesInfos.size()];
        for (int i = 0, n = timeSeriesInfos.size(); i < n; i++) {
            final TimeSeriesInfo info = timeSeriesInfos.get(i);
            final TaskRunDescriptor taskRunDescriptor = info.getTaskRunDescriptor();
            // Headers keep the info's last external forecast time, sample id, run and member.
            final FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(info.getTimeSeriesSet(), info.getLocation(),
                    info.getLastExternalForecastTime(), info.getSampleId(), info.getModuleInstanceRunDescriptor(),
                    info.getEnsembleMember());
            // Each header carries the info's task run.
            res[i] = header.createCopyNewTaskRunDescriptor(taskRunDescriptor);
        }
        FewsTimeSeriesHeaders fewsTimeSeriesHeaders = new FewsTimeSeriesHeaders(res);
        if (thresholdsVisible)
            addThresholdValueSetsToHeaders(fewsTimeSeriesHeaders);
        return fewsTimeSeriesHeaders;
    }

    /**
     * The headers of the sample series stored at the sample's location (singular groups of the
     * SAMPLE value type), one per set its group gives, as createAvailableRatingCurveHeaders does,
     * viewing the sample time.
     */
    public FewsTimeSeriesHeaders createTimeSeriesHeaders(final Sample sample) throws DataStoreException {
        final FewsTimeSeriesHeaders res = new FewsTimeSeriesHeaders(5);
        final TimeSeriesGroup[] timeSeriesGroups = blobs.getTimeSeriesGroups().toArray();
        for (int i = 0; i < timeSeriesGroups.length; i++) {
            TimeSeriesGroup timeSeriesGroup = timeSeriesGroups[i];
            // Only singular groups of the SAMPLE value type at the sample's location.
            if (timeSeriesGroup.isPlural() || timeSeriesGroup.getValueType() != TimeSeriesValueType.SAMPLE) continue;
            if (!timeSeriesGroup.getLocationId().equals(sample.getLocationId())) continue;
            // Sync level 0 lookup; groups without a configured set are skipped.
            TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup, 0, regionConfig, false);
            if (timeSeriesSet == null) continue;
            // the series of a sample hold its values at the sample time only
            final FewsTimeSeriesHeaders headers = createTimeSeriesHeaders(timeSeriesSet);
            // Each header's view period is the sample time alone.
            for (int j = 0, n = headers.size(); j < n; j++)
                res.add(headers.get(j).createCopyNewViewPeriod(new Period(sample.getTime(), sample.getTime())));
        }
        return res;
    }

    public FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesSets timeSeriesSets) throws DataStoreException {
        if (timeSeriesSets == null) throw new IllegalArgumentException("timeSeriesSets == null");
        final FewsTimeSeriesHeaders[] res = new FewsTimeSeriesHeaders[timeSeriesSets.size()];
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++)
            res[i] = createTimeSeriesHeaders(timeSeriesSets.get(i));
        return new FewsTimeSeriesHeaders(res);
    }

    public FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesSet timeSeriesSet) throws DataStoreException {
        // null means no single task run restricts the module instance runs.
        if (timeSeriesSet == null) throw new IllegalArgumentException("timeSeriesSet == null");
        return privateCreateTimeSeriesHeaders(timeSeriesSet, null);
    }

    private FewsTimeSeriesHeaders privateCreateTimeSeriesHeaders(TimeSeriesSet timeSeriesSet,
                                                                 TaskRunDescriptor addedBySingleTaskRunDescriptor) throws DataStoreException {
        // In view modes that hide external data, external sets give no headers at all.
        if (!viewMode.isExternalVisible() && timeSeriesSet.getTimeSeriesType().isExternal())
            return FewsTimeSeriesHeaders.NONE;
        final FewsTimeSeriesHeaders res = new FewsTimeSeriesHeaders(timeSeriesSet.getLocations().size());
        // One ensemble for all locations of the set.
        final Ensemble ensemble = getEnsemble(timeSeriesSet);
        final Locations locations = timeSeriesSet.getLocations();
        for (int j = 0, m = locations.size(); j < m; j++) {
            final Location location = locations.get(j);
            // Runs and forecast times are resolved per location, since each location has its own
            // stored groups.
            final ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors =
                    getModuleInstanceRunDescriptors(timeSeriesSet, location, ensemble, addedBySingleTaskRunDescriptor);
            final long[] externalForecastTimes = getExternalForecastTimes(timeSeriesSet, location, ensemble);
            final FewsTimeSeriesHeaders headers = privateCreateTimeSeriesHeaders(timeSeriesSet, location, externalForecastTimes, moduleInstanceRunDescriptors, ensemble);
            res.add(headers);
        }
        // Thresholds are attached once for all headers of the set.
        if (thresholdsVisible)
            addThresholdValueSetsToHeaders(res);
        return res;
    }

    public TaskRunDescriptor[] amalgamate(TaskRunDescriptor[] importRunDescriptors) throws DataStoreException {
        // Resets the counters logged at the end of this run.
        amalgamateBlobsRead = 0;
        amalgamateReadDiskSpace = 0;
        // scalars are limited to ten minutes; the other value types only handle the runs done for scalars
        TaskRunDescriptor[] res = amalgamate(importRunDescriptors, TimeSeriesValueType.SCALAR, 10 * 60 * 1000);
        // Scalars come first with a ten-minute budget; the result is the processed prefix of the
        // import runs, and every other value type is then amalgamated only for that prefix,
        // without a time limit.
        final TimeSeriesValueType[] valueTypes = TimeSeriesValueType.values();
        // The loop below relies on SCALAR being the first value type.
        assert valueTypes[0] == TimeSeriesValueType.SCALAR;
        for (int i = 1; i < valueTypes.length; i++)
            amalgamate(res, valueTypes[i], Long.MAX_VALUE);
        // Flushes the new blobs before counting them.
        blobs.flush();
        final TimeSeriesBlob[] createdBlobs;
        synchronized (blobs) {
            // Counts all blobs this activity created, over all value types, for the log line.
            final LocalIntIdList localIntIdList = blobs.getTaskRunsLocalIntIds(new SystemActivityDescriptor[]{creatorSystemActivityDescriptor}, TimeSeriesQueries.ALL);
            createdBlobs = blobs.incrementReferenceCounter(localIntIdList);
        }
        final long writtenDiskSpace;
        try {
            writtenDiskSpace = TimeSeriesBlob.getDatabaseRowSize(createdBlobs);
        } finally {
            blobs.decrementReferenceCounter(createdBlobs);
        }
        // Example line: 120 rows of 3 MB amalgamated to 4 rows of 1 MB.
        log.info("Amalgamate.Info: " + amalgamateBlobsRead + " rows (" + ByteSize.toString(amalgamateReadDiskSpace) + ") amalgamated to " +
                createdBlobs.length + " rows (" + ByteSize.toString(writtenDiskSpace) + ')');
        return res;
    }

    private TaskRunDescriptor[] amalgamate(TaskRunDescriptor[] importRunDescriptors,
                                           TimeSeriesValueType valueType,
                                           long maxTimeMillis) throws DataStoreException {
        // The budget is measured from the start of this value type.
        final long startTime = System.currentTimeMillis();
        for (int i = 0; i < importRunDescriptors.length; i++) {
            // When the budget runs out before run i, the first i runs are returned; the rest are
            // left for a later amalgamate.
            if (System.currentTimeMillis() - startTime > maxTimeMillis) {
                log.info("Amalgamate.Info: Too many import runs to amalgamate within " +
                         maxTimeMillis / (60 * 1000) + " minutes, these import runs will be amalgamated in next run");
                return ObjectArrayUtils.copyOfRange(importRunDescriptors, 0, i);
            }
            final TaskRunDescriptor importRunDescriptor = importRunDescriptors[i];
            // Headers are collected in single task run mode, so only this import run's blobs
            // count.
            setViewMode(TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN);
            final FewsTimeSeriesHeaders timeSeriesHeaders = createAmalgamateTimeSeriesHeaders(importRunDescriptor.getSystemActivityDescriptor(), valueType);
            // An import run without series of this value type is skipped.
            if (timeSeriesHeaders.isEmpty()) {
                if (log.isDebugEnabled())
                    log.debug("No " + valueType + " time series found for import run " + importRunDescriptor);
            } else {
                final String message = "Amalgamate.Info: Amalgamate " + valueType + " for import run " + importRunDescriptor;
                if (valueType == TimeSeriesValueType.SCALAR)
                    log.info(message);
                else
                    log.debug(message);
                // The merge itself reads in CURRENT_RUNS mode, so all visible blobs of each series
                // are merged; the view keeps this mode after amalgamate returns.
                setViewMode(TimeSeriesViewMode.CURRENT_RUNS);
                amalgamate(timeSeriesHeaders);
            }
        }
        // All runs were done within the budget.
        return importRunDescriptors;
    }



    private FewsTimeSeriesHeaders createAmalgamateTimeSeriesHeaders(SystemActivityDescriptor systemActivityDescriptor, TimeSeriesValueType valueType) throws DataStoreException {
        // Requires single task run mode, which amalgamate sets just before.
        if ( viewMode != TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN )
            throw new IllegalStateException("viewMode != TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN"); //$NON-NLS-1$

        // Reference blobs
        final LocalIntIdList localIntIdList;
        TimeSeriesBlob[] referencedBlobs;
        synchronized (blobs) {
            // Only external historical blobs of the given value type created by the activity.
            localIntIdList = blobs.getTaskRunsLocalIntIds(new SystemActivityDescriptor[] {systemActivityDescriptor}, TimeSeriesQueries.forType(TimeSeriesType.EXTERNAL_HISTORICAL,valueType));
            // The blobs are referenced for the whole method and released in finally.
            referencedBlobs = blobs.incrementReferenceCounter(localIntIdList, TimeSeriesQueries.ALL, TimeSeriesBlob.DIRECT_LOAD_ALWAYS, cachedLoadedBlobs, cachedLoadedGroups);
        }
        // Counted for the closing log of amalgamate.
        amalgamateBlobsRead  += referencedBlobs.length;
        amalgamateReadDiskSpace  += TimeSeriesBlob.getDatabaseRowSize(referencedBlobs);
        // Expiry is judged against the wall clock, not the system time of the view.
        long currentTimeMillis = System.currentTimeMillis();
        try {
            // Load blobs without exceeding cache size limit
            boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, TimeSeriesQueries.ALL, cachedLoadedBlobs, cachedLoadedGroups);
            // MAX_VALUE when all blobs fit at once; otherwise batches are loaded by
            // loadNextHeaders.
            int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;

            // Create headers
            FewsTimeSeriesHeaders headers= createTimeSeriesHeaders(systemActivityDescriptor, localIntIdList);
            // Only non-expired series with data are kept.
            FewsTimeSeriesHeaders res = new FewsTimeSeriesHeaders(headers.size());

            // Get data headers for result view period
            for ( int i=0, m=headers.size(); i<m; i++ ) {
                // Load blobs if necessary
                if ( i > lastLoadedHeaderIndex )
                    lastLoadedHeaderIndex = loadNextHeaders(headers, i, TimeSeriesQueries.ALL);

                // Read data
                FewsTimeSeriesHeader header = headers.get(i);
                assert header.getTimeSeriesSet().getTimeSeriesType().isExternal();
                // The read statistics just filled are used on the next line.
                TimeSeriesArray array = privateRead(header, TimeSeriesQueries.ALL,null,lastLoadedHeaderIndex >= i);
                // A series with any expired blob is skipped.
                boolean expired = privateReadEarliestExpiryTime < currentTimeMillis;
                if ( expired ) {
                    log.info("Skip expired time series in amalgamate\n" + header); //$NON-NLS-1$
                } else if ( !array.isEmpty() ) {
                    // Each kept header gets the period of its data and the latest expiry time of
                    // its blobs.
                    res.add(header.createCopyNewViewPeriodAndExpiryTime(array.getPeriod(),privateReadLatestExpiryTime));
                }
            }
            return res;
        } finally {
            // Remove system activity blobs from the cache again and decrement reference counts
            blobs.load(TimeSeriesBlob.EMPTY_ARRAY, TimeSeriesQueries.NONE, cachedLoadedBlobs, cachedLoadedGroups);
            blobs.decrementReferenceCounter(referencedBlobs);
        }
    }

    private void amalgamate(FewsTimeSeriesHeaders timeSeriesHeaders) throws DataStoreException {
        if ( timeSeriesHeaders == null )
            throw new NullPointerException("argument timeSeriesHeaders");
        // The merged arrays must be written whole, unvalidated, without modifiers and in stored
        // units; each of these settings is refused.
        if ( onlyModifiedPartOfExternalArraysStored )
            throw new IllegalStateException("onlyModifiedPartOfExternalArraysStored");
        if ( validatedOnWrite )
            throw new IllegalStateException("validatedOnWrite");
        if ( modifiersVisible )
            throw new IllegalStateException("modifiersVisible");
        if ( displayUnitsUsed )
            throw new IllegalStateException("displayUnitsUsed");

        // Get timeseries headers and groups
        internalizeTimeSeriesGroups(timeSeriesHeaders);
        // Queries for all headers; the blobs are looked up below by view mode.
        TimeSeriesQueries timeSeriesQueries = getTimeSeriesQueries(timeSeriesHeaders);

        // Reference blobs
        final TimeSeriesBlob[] referencedBlobs;
        // ADDED_BY_SINGLE_TASK_RUN only finds the import activity's blobs; other modes find all
        // visible blobs.
        synchronized ( blobs ) {
            LocalIntIdList neededBlobIds;
            if ( viewMode == TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN )
                neededBlobIds = blobs.getTaskRunsLocalIntIds(timeSeriesHeaders.getSystemActivityDescriptors(), timeSeriesQueries);
            else
                neededBlobIds = blobs.getLocalIntIds(timeSeriesQueries);
            referencedBlobs = blobs.incrementReferenceCounter(neededBlobIds, timeSeriesQueries, TimeSeriesBlob.DIRECT_LOAD_ALWAYS, this.cachedLoadedBlobs, this.cachedLoadedGroups, true );
        }

        // Create list of downloads for time series that exceed memory cache

        List<TimeSeriesBlob> cachedLoadedBlobs = new ArrayList<TimeSeriesBlob>(10000);
        // Local lists of larger size are used for the load cache of this merge.
        List<TimeSeriesGroup> cachedLoadedGroups = new ArrayList<TimeSeriesGroup>(10000);
        // On demand, blobs still to be downloaded are collected, but this method does not schedule
        // them.
        List<TimeSeriesBlob> downloadRequiredBlobs = downloadScheduledOnDemand ? new ArrayList<TimeSeriesBlob>() : null;

        try {
            // Load blobs without exceeding cache size limit
            boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, cachedLoadedBlobs, cachedLoadedGroups);
            // MAX_VALUE when all blobs fit at once.
            int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;

            // Store time series
            TimeSeriesArrays arrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class,10);
            // The summed memory size of the arrays waiting to be written.
            long arraysSize  = 0;
            for ( int i=0, n=timeSeriesHeaders.size(); i<n;  i++ ) {
                // Load blobs if necessary
                if ( i > lastLoadedHeaderIndex )
                    lastLoadedHeaderIndex = loadNextHeaders(timeSeriesHeaders, i, timeSeriesQueries);

                // Read time series data
                FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
                // Only external series are amalgamated.
                if ( header.getTimeSeriesSet().getTimeSeriesType().isExternal() ) {
                    // Read time series
                    TimeSeriesArray timeSeriesArray = privateRead(header, timeSeriesQueries,downloadRequiredBlobs,lastLoadedHeaderIndex >= i);
                    // A read of an amalgamate header met at least one blob, so the sync level is
                    // known.
                    assert this.privateReadSyncLevel != -1;
                    // Mixed sync levels are logged, and the first level is kept.
                    if ( this.privateReadInconsistentSyncLevel != -1 )
                        log.warn("Amalgamate.Warn:Different synch levels found ("+this.privateReadSyncLevel+" and "+this.privateReadInconsistentSyncLevel+") during amalgamate of "+header.getTimeSeriesGroup());
                    // The write below stores the merged blobs with the level read.
                    this.privateWriteSyncLevel = this.privateReadSyncLevel;
                    // The merged array is marshalled with the finest resolution met in its blobs.
                    if ( this.privateReadFinestValueResolution != Float.POSITIVE_INFINITY )
                        timeSeriesArray.setMarshallValueResolution(this.privateReadFinestValueResolution);

                    // Collect arrays and write them in batches of about 10 MB
                    arraysSize = arraysSize + timeSeriesArray.getMemorySize();
                    arrays.add(timeSeriesArray);
                    // Arrays are written in batches of about 10 MB of memory.
                    if ( arraysSize >= 10*1024*1024 ) {
                        write(arrays);
                        arrays.clear();
                        arraysSize = 0;
                    }
                }
            }
            // Store remaining time series arrays
            write(arrays);

        } finally {
            // Remove system activity blobs from the cache and decrement reference counts
            this.privateWriteSyncLevel = -1;
            // Clears the load cache and releases the references of the merged blobs.
            blobs.load(TimeSeriesBlob.EMPTY_ARRAY, TimeSeriesQueries.NONE, cachedLoadedBlobs, cachedLoadedGroups);
            blobs.decrementReferenceCounter(referencedBlobs);
        }
    }

    /** @return non-<code>null</code> infos for system activity */
    public TimeSeriesInfos readInfos(final SystemActivityDescriptor[] systemActivityDescriptors) throws DataStoreException {
        // Grows as infos are found; trimmed to p at the end.
        TimeSeriesInfo[] res = TimeSeriesInfo.EMPTY_ARRAY;
        int p = 0;

        // Each activity is handled with its own references, released before the next one.
        for ( int i = 0; i < systemActivityDescriptors.length; i++ ) {
            SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors[i];
            final LocalIntIdList localIntIdList;
            TimeSeriesBlob[] referencedBlobs;
            // Reference blobs
            synchronized (blobs) {
                // All blobs the activity created, of every type.
                localIntIdList = blobs.getTaskRunsLocalIntIds(new SystemActivityDescriptor[] {systemActivityDescriptor}, TimeSeriesQueries.ALL);
                referencedBlobs = blobs.incrementReferenceCounter(localIntIdList, TimeSeriesQueries.ALL, TimeSeriesBlob.DIRECT_LOAD_ALWAYS, cachedLoadedBlobs, cachedLoadedGroups);
            }
            try {
                // Load blobs without exceeding cache size limit
                boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, TimeSeriesQueries.ALL, cachedLoadedBlobs, cachedLoadedGroups);
                // MAX_VALUE when the activity's blobs fit at once.
                int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;

                // One header per stored series of the activity.
                FewsTimeSeriesHeaders headers = createTimeSeriesHeaders(systemActivityDescriptor, localIntIdList);

                if ( thresholdsVisible )
                    addThresholdValueSetsToHeaders(headers);

                // Grows the result for at most all headers of this activity.
                res = ObjectArrayUtils.ensureCapacity(res,res.length +headers.size());
                for ( int j=0, m=headers.size(); j<m; j++ ) {
                    // Load blobs if necessary
                    if ( j > lastLoadedHeaderIndex )
                        lastLoadedHeaderIndex = loadNextHeaders(headers, j, TimeSeriesQueries.ALL);
                    TimeSeriesInfo info = createInfo(headers.get(j), TimeSeriesQueries.ALL,null,lastLoadedHeaderIndex >= j);
                    // Skip empty time series infos and those that require a download
                    if( info.getBlobCount() <= 0f || info.isDownloadRequired() )
                        continue;
                    // Only infos with data that need no download are kept.
                    res = ObjectArrayUtils.ensureCapacity(res,p+1);
                    res[p++] = info;
                }
            } finally {
                // Remove system activity blobs from the cache again and decrement reference counts
                blobs.load(TimeSeriesBlob.EMPTY_ARRAY, TimeSeriesQueries.NONE, cachedLoadedBlobs, cachedLoadedGroups);
                blobs.decrementReferenceCounter(referencedBlobs);
            }
         }

        // Trims the result to the p infos found.
        return new TimeSeriesInfos(ObjectArrayUtils.resize(res,p));
    }

    private FewsTimeSeriesHeaders createTimeSeriesHeaders(SystemActivityDescriptor systemActivityDescriptor, LocalIntIdList localIntIdList) throws DataStoreException {
        // Groups are indexed by their store index below.
        TimeSeriesGroups timeSeriesGroups = blobs.getTimeSeriesGroups();
        // Sets are deduplicated, so headers of one set share one object.
        UniqueList<TimeSeriesSet> timeSeriesSets = new UniqueList<TimeSeriesSet>(10);

        // Determine singular and plural groups
        final TimeSeriesGroup[] in = new TimeSeriesGroup[timeSeriesGroups.size()];
        // A slot per store index; each group of the activity, and each member of a plural group,
        // fills its slot once.
        for ( int i=0, n=localIntIdList.size(); i<n; i++ ) {
            // Modifier groups are skipped.
            TimeSeriesGroup timeSeriesGroup = localIntIdList.getTimeSeriesGroup(i);
            // Skip modifier
            if ( timeSeriesGroup.isModifier() )
                continue;
            // Add time series group
            int index = timeSeriesGroup.getIndex();
            if ( in[index] == null ) {
                in[index] = timeSeriesGroup;
                // A plural group also marks its singular parts, since headers are made per
                // singular series.
                if ( !timeSeriesGroup.isSingular() ) {
                    for ( int j=0, m=timeSeriesGroup.size(); j<m; j++ ) {
                        TimeSeriesGroup singular = timeSeriesGroup.get(j);
                        in[singular.getIndex()] = singular;
                    }
                }
            }
        }

        // Create time series headers for all non plural time series
        int j=0; TimeSeriesSet lastTimeSeriesSet = null; FewsTimeSeriesHeader[] res = new FewsTimeSeriesHeader[100];
        // Walks the slots in index order, so headers follow the store order of groups.
        for ( int i=0; i<in.length; i++ ) {
            if ( in[i] == null )
                continue;
            TimeSeriesGroup timeSeriesGroup = in[i];
            // Plural groups get no header themselves; their parts do.
            if ( timeSeriesGroup.isPlural() )
                continue;
            // Groups of locations not configured are skipped.
            Location location = regionConfig.getLocations().get(timeSeriesGroup.getLocationId());
            if ( location == null )
                // Time series group is for a location that is not configured
                continue;
            // Groups without ensemble id are main; others take the group's member index.
            EnsembleMember ensembleMember = timeSeriesGroup.getEnsembleId() == null ? EnsembleMember.MAIN : new EnsembleMember(timeSeriesGroup.getEnsembleId(),timeSeriesGroup.getEnsembleMemberIndex());
            TimeSeriesSet timeSeriesSet;
            // Consecutive scalar groups that fit the last set reuse it, saving a configuration
            // lookup.
            if ( lastTimeSeriesSet != null && lastTimeSeriesSet.getValueType() == TimeSeriesValueType.SCALAR && timeSeriesGroup.applies(lastTimeSeriesSet,location,ensembleMember) )
                timeSeriesSet = lastTimeSeriesSet;
            else {
                // Temporary groups are looked up at sync level 9, others at level 0.
                int synchLevel =  timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.TEMPORARY ? 9 : 0;
                timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup,synchLevel,regionConfig,true);
                if ( timeSeriesSet == null )
                    // No time series set found for the time series group
                    continue;
                // An equal set found earlier is reused.
                timeSeriesSet = timeSeriesSets.addIfAbsent(timeSeriesSet);
                lastTimeSeriesSet = timeSeriesSet;
            }

            // Get run descriptor
            ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = getModuleInstanceRunDescriptor(systemActivityDescriptor,timeSeriesGroup);
            // Null means no run of this activity fits the simulated group; the group is skipped.
            if ( moduleInstanceRunDescriptor == null )
                // No module instance run descriptor found for the time series group
                continue;

            // Find external forecast times and sample id's
            long[] externalForecastTimes = getExternalForecastTimes(systemActivityDescriptor, timeSeriesGroup);
            // One header per forecast time and sample id; an empty array gives no header.
            String[] sampleIds = getSampleIds(systemActivityDescriptor, timeSeriesGroup);

            // Create headers
            res = ObjectArrayUtils.ensureCapacity(res, j + externalForecastTimes.length * sampleIds.length);
            // Without a task run for the activity no headers are made.
            TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
            if ( taskRunDescriptor != null ) {
                // Rating curves need the configured rating curve parameters.
                RatingCurveParameters ratingCurveParameters = timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE ? regionConfig.getParameterGroups().getRatingCurveParameters() : RatingCurveParameters.NONE;
                for ( int k=0; k < externalForecastTimes.length; k++ ) {
                    for ( int l=0; l < sampleIds.length; l++ ) {
                        FewsTimeSeriesHeader header= new FewsTimeSeriesHeader(timeSeriesSet, ratingCurveParameters, location,  timeSeriesSet.getModuleInstanceDescriptors().get(0),
                                externalForecastTimes[k], sampleIds[l], moduleInstanceRunDescriptor, ModuleInstanceRunDescriptor.NONE,
                                ensembleMember, Period.ANY_TIME, Period.ANY_TIME, Period.NEVER, Period.NEVER, timeSeriesGroup, null, null, Long.MIN_VALUE,Long.MIN_VALUE,false, this.localDatum);
                        // Headers read any time, with the activity's task run set on a copy.
                        res[j++] = header.createCopyNewTaskRunDescriptor(taskRunDescriptor);
                    }
                }
            }
        }

        // Trims to the headers made.
        return new FewsTimeSeriesHeaders(ObjectArrayUtils.resize(res,j));
    }

    private ModuleInstanceRunDescriptor getModuleInstanceRunDescriptor(SystemActivityDescriptor systemActivityDescriptor, TimeSeriesGroup timeSeriesGroup) {
        // External groups need no run.
        if ( timeSeriesGroup.getTimeSeriesType().isExternal() )
            return ModuleInstanceRunDescriptor.NONE;
        assert timeSeriesGroup.getModuleInstanceId() != null;
        ModuleInstanceDescriptor moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().get(timeSeriesGroup.getModuleInstanceId());

        // Returns NONE when the activity has no task run, but null when no run fits.
        TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
        if ( taskRunDescriptor == null ) // No task run descriptor for this system activity
            return ModuleInstanceRunDescriptor.NONE;
        // Searched first with the group's ensemble id, then without it.
        ModuleInstanceRunDescriptor res = moduleInstanceRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceDescriptor.getIdOrPrefixedGroupId(), timeSeriesGroup.getEnsembleId());
        if ( res != null )
            return res;
        // Fall back to a search without ensemble id
        res = moduleInstanceRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceDescriptor.getIdOrPrefixedGroupId(), null);
        if ( res != null )
            return res;

        return null;
    }

    private long[] getExternalForecastTimes(SystemActivityDescriptor systemActivityDescriptor, TimeSeriesGroup timeSeriesGroup) {
        // Other types get the single unknown forecast time.
        if ( timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING )
            return UNKNOWN_EXTERNAL_FORECAST_TIME;
        Set<Long> res = new HashSet<Long>(10);

        for ( Iterator i = blobs.newToOldIterator(timeSeriesGroup); i.hasNext(); ) {
            TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
            // Blobs are matched by identity to the activity.
            if ( blob.getSystemActivityDescriptor() != systemActivityDescriptor )
                continue;
            res.add(blob.getExternalForecastingStartTime());
        }
        // No blob of the activity gives no forecast times, and so no header.
        if ( res.isEmpty() )
            return LongArrayUtils.EMPTY_ARRAY;
        Long[] array = res.toArray(new Long[res.size()]);
        // Forecast times are sorted ascending.
        Arrays.sort(array);
        return LongArrayUtils.unbox(array);
    }

    private String[] getSampleIds(SystemActivityDescriptor systemActivityDescriptor, TimeSeriesGroup timeSeriesGroup) {
        // Other value types get the single null sample id.
        if ( timeSeriesGroup.getValueType() != TimeSeriesValueType.SAMPLE )
            return UNKNOWN_SAMPLE_ID;
        Set<String> res = new HashSet<String>(10);

        for ( Iterator i = blobs.newToOldIterator(timeSeriesGroup); i.hasNext(); ) {
            TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
            if ( blob.getSystemActivityDescriptor() != systemActivityDescriptor )
                continue;
            // Sample blobs have a sample id.
            assert blob.getSampleId() != null;
            res.add(blob.getSampleId());
        }
        // No blob of the activity gives no sample id, and so no header.
        if ( res.isEmpty() )
            return StringArrayUtils.EMPTY_ARRAY;
        String[] array = res.toArray(new String[res.size()]);
        // Sample ids are sorted.
        Arrays.sort(array);
        return array;
    }

    private FewsTimeSeriesHeaders privateCreateTimeSeriesHeaders(TimeSeriesSet timeSeriesSet, Location location, long[] externalForecastTimes,
        ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors, Ensemble ensemble) throws DataStoreException
    {
        assert timeSeriesSet != null;
        assert location != null;
        assert externalForecastTimes != null;
        assert moduleInstanceRunDescriptors != null;
        assert ensemble != null;

        // One header per forecast time, run and member: 2 forecast times, 1 run and 3 members give
        // 6 headers.
        FewsTimeSeriesHeaders res = new FewsTimeSeriesHeaders(externalForecastTimes.length * moduleInstanceRunDescriptors.length * ensemble.size());

        for (int i = 0; i < externalForecastTimes.length; i++)
        {
            long externalForecastTime = externalForecastTimes[i];
            for (int j = 0; j < moduleInstanceRunDescriptors.length; j++)
            {
                ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = moduleInstanceRunDescriptors[j];
                for (int k = 0, n = ensemble.size(); k < n; k++)
                {
                    FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(timeSeriesSet, location, externalForecastTime, null,
                        moduleInstanceRunDescriptor, ensemble.get(k));
                    // Headers the group lookup refuses are left out.
                    if (header != null)
                        res.add(header);
                }
            }
        }

        return res;
    }

    private FewsTimeSeriesHeader privateCreateTimeSeriesHeader(TimeSeriesSet timeSeriesSet, Location location,
        long externalForecastTime, String sampleId, ModuleInstanceRunDescriptor moduleInstanceRunDescriptor,
        EnsembleMember ensembleMember) throws DataStoreException
    {
        // Null when the group is hidden, for instance a sample without data while missing samples
        // are hidden.
        TimeSeriesGroup timeSeriesGroup = getTimeSeriesGroup(timeSeriesSet, location, ensembleMember);
        if (timeSeriesGroup == null)
            return null;

        // No module instance, or the placeholder id "unknown", gives the NONE descriptor.
        boolean none = timeSeriesGroup.getModuleInstanceId() == null || timeSeriesGroup.getModuleInstanceId().equals("unknown");
        ModuleInstanceDescriptor moduleInstanceDescriptor =
            none ? ModuleInstanceDescriptor.NONE : regionConfig.getModuleInstanceDescriptors().get(timeSeriesGroup.getModuleInstanceId());
        assert moduleInstanceDescriptor != null;
        // Otherwise the group's module instance must be one of the set's.
        assert none || timeSeriesSet.getModuleInstanceDescriptors().contains(moduleInstanceDescriptor);

        // The simulated historical group is made only for simulated forecast or temporary sets,
        // and the simulated forecast group only for historical ones.
        TimeSeriesGroup simulatedHistoricalTimeSeriesGroup = getSimulatedHistoricalTimeSeriesGroup(timeSeriesSet, location, moduleInstanceDescriptor);
        TimeSeriesGroup simulatedForecastTimeSeriesGroup = getSimulatedForecastTimeSeriesGroup(timeSeriesSet, location, moduleInstanceDescriptor);

        Period overrulingPeriod;
        // Without a per-series map the single overruling period applies, which may be null.
        if (overrulingViewPeriodPerTimeSeries == null)
            overrulingPeriod = overrulingViewPeriod;
        else
        {
            // A group absent from the map gets Period.NEVER.
            overrulingPeriod = overrulingViewPeriodPerTimeSeries.get(timeSeriesGroup.getIndex());
            if (overrulingPeriod == null)  
            	overrulingPeriod = Period.NEVER;
            // The historical group's overruling period is joined in, so the history read before a
            // forecast covers it too.
            if(simulatedHistoricalTimeSeriesGroup != null)
    		{
            	Period historicalPeriod = overrulingViewPeriodPerTimeSeries.get(simulatedHistoricalTimeSeriesGroup.getIndex());
            	if(historicalPeriod != null)
            		overrulingPeriod = overrulingPeriod.join(historicalPeriod);
    		}
        }

        // A row id filter of the header factory takes precedence over the overruling periods:
        // forecasts are read completely, other series over the period of their rows among the row
        // ids; a group without such rows gets NEVER and, with skipHeaderWithoutRowIds, no header.
        final TimeSeriesHeaderFactory.FactoryFilter factoryFilter = headerFactory.getFactoryFilter();
        // A row id filter replaces the overruling period: forecasts are read completely, other
        // series over the period of their rows.
        if (factoryFilter.getRowIds() != null) {
            overrulingPeriod = timeSeriesSet.getTimeSeriesType().isForecast() ? Period.ANY_TIME : blobs.getMaxPeriod(timeSeriesGroup, factoryFilter.getRowIds());
            // Period.NEVER with skipHeaderWithoutRowIds set gives no header.
            if (overrulingPeriod == Period.NEVER && factoryFilter.isSkipHeaderWithoutRowIds()) return null;
        }

        UnitConversion displayUnitConversion = timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion();
        // Only external series take the what-if task run; others use NONE.
        TaskRunDescriptor whatIfTaskRunDescriptor = timeSeriesSet.getTimeSeriesType().isExternal() ? getExternalWhatIfTaskRunDescriptor() : TaskRunDescriptor.NONE;
        // View period, then stored view period, then the irregular stored view period, each from
        // the previous one.
        Period viewPeriod = getViewPeriod(timeSeriesSet, overrulingPeriod);
        Period storedViewPeriod = getStoredViewPeriod(viewPeriod, timeSeriesGroup, timeSeriesSet, externalForecastTime, whatIfTaskRunDescriptor, moduleInstanceRunDescriptor);
        Period irregularTimeStepStoredViewPeriod = getIrregularTimeStepStoredViewPeriod(storedViewPeriod, timeSeriesSet);

        TimeSpan cycle = timeSeriesSet.getCycle();
        // The cycle period is searched within the stored view period.
        Period lastAvailableCyclePeriod = getLastAvailableCyclePeriod(storedViewPeriod, timeSeriesGroup, timeSeriesSet.getTimeStep(),
            cycle, externalForecastTime, whatIfTaskRunDescriptor, moduleInstanceRunDescriptor);

        // The historical run for a simulated forecast run is that of its previous task run.
        ModuleInstanceRunDescriptor simulatedHistoricalModuleInstanceRunDescriptor = getSimulatedHistoricalModuleInstanceRunDescriptor(moduleInstanceDescriptor, moduleInstanceRunDescriptor);
        RatingCurveParameters ratingCurveParameters =
            timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE ? regionConfig.getParameterGroups().getRatingCurveParameters() : RatingCurveParameters.NONE;

        // Display units are used only when the view asks for them and the parameter group has a
        // conversion.
        return new FewsTimeSeriesHeader(timeSeriesSet, ratingCurveParameters, location, moduleInstanceDescriptor, externalForecastTime, sampleId, moduleInstanceRunDescriptor,
                simulatedHistoricalModuleInstanceRunDescriptor, ensembleMember, viewPeriod, storedViewPeriod, irregularTimeStepStoredViewPeriod,
                lastAvailableCyclePeriod, timeSeriesGroup,  simulatedHistoricalTimeSeriesGroup, simulatedForecastTimeSeriesGroup, Long.MIN_VALUE, Long.MIN_VALUE, displayUnitsUsed && displayUnitConversion != null, localDatum);
    }

    private ModuleInstanceRunDescriptor getSimulatedHistoricalModuleInstanceRunDescriptor(ModuleInstanceDescriptor moduleInstanceDescriptor, ModuleInstanceRunDescriptor moduleInstanceRunDescriptor)
    {
        // Without a run, a previous task run or a historical module instance there is no
        // historical run.
        if(moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE)
            return ModuleInstanceRunDescriptor.NONE;
        
        TaskRunDescriptor previousTaskRunDescriptor = moduleInstanceRunDescriptor.getPreviousTaskRunDescriptor();
        if(previousTaskRunDescriptor == TaskRunDescriptor.NONE)
            return ModuleInstanceRunDescriptor.NONE;

        ModuleInstanceDescriptor historical = moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor(); 
        if(historical == ModuleInstanceDescriptor.NONE)
            return ModuleInstanceRunDescriptor.NONE;
        
        // The historical run of the previous task run, on the main member only.
        ModuleInstanceRunDescriptor res = moduleInstanceRunDescriptors.get(previousTaskRunDescriptor, historical, Ensemble.ONLY_MAIN);
        
        if (res == null)
            res = ModuleInstanceRunDescriptor.NONE;
        
        return res;
    }

    private long getDefaultExternalForecastTime(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble) throws DataStoreException
    {
        // The latest stored forecast in the search window wins.
        long res = getLatestExternalForecastTime(timeSeriesSet, location, ensemble);
        if (res != Long.MIN_VALUE)
            return res;

        // With missing forecasts hidden, none stored means none.
        if (!missingExternalForecastVisible)
            return Long.MIN_VALUE;

        // Without a regular cardinal step there is no expected forecast time.
        TimeStep cardinalTimeStep = timeSeriesSet.getExternalForecastTimeCardinalTimeStep();
        if (!cardinalTimeStep.isRegular())
            return Long.MIN_VALUE;

        // The expected forecast time is the system time on a valid cardinal time, else the
        // previous one: with a 6-hour cardinal step and system time 10:00, 06:00.
        if (cardinalTimeStep.isValidTime(systemTime))
            return systemTime;

        return cardinalTimeStep.previousTime(systemTime);
    }

    private long getLatestExternalForecastTime(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble) throws DataStoreException
    {
        // Searches back from the system time by the set's maximum forecast age; no limit when it
        // is Long.MAX_VALUE.
        Period searchPeriod = getExternalForecastSearchPeriod(timeSeriesSet.getExternalForecastMaxAge());
        TaskRunDescriptor whatIfTaskRunDescriptor = getExternalWhatIfTaskRunDescriptor();
        long res = Long.MIN_VALUE;
        // The latest time over all members and their modifier groups.
        for (int i = 0, n = ensemble.size(); i < n; i++)
        {
            EnsembleMember ensembleMember = ensemble.get(i);
            TimeSeriesGroup group = getInternalTimeSeriesGroup(timeSeriesSet, location, ensembleMember);
            TimeSeriesGroup modifierGroup = getInternalModifierTimeSeriesGroup(timeSeriesSet, location, ensembleMember);
            // A member with neither a normal nor a modifier group is skipped.
            if (group != null || modifierGroup != null)
            {
                long externalForecastTime = blobs.getLastExternalForecastTime(group, modifierGroup, searchPeriod, whatIfTaskRunDescriptor);
                if (externalForecastTime > res)
                    res = externalForecastTime;
            }
        }
        return res;
    }

    private ModuleInstanceRunDescriptor getCurrentModuleInstanceRunDescriptor(ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble)
        throws DataStoreException
    {
        // Selected task runs are a perspective only in modes that use them.
        TaskRunDescriptors perspective = viewMode.isSelectedRunsPerspectiveUsed() ? selectedTaskRuns : TaskRunDescriptors.NONE;
        return moduleInstanceRunDescriptors.getActive(creatorTaskRunDescriptor, perspective, moduleInstanceDescriptor, ensemble);
    }

    private ModuleInstanceDescriptor getModuleInstanceDescriptor(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble)
    {
        // No module instances gives the NONE descriptor.
        if (timeSeriesSet.getModuleInstanceDescriptors() == ModuleInstanceDescriptors.NONE)
            return ModuleInstanceDescriptor.NONE;

        assert !timeSeriesSet.getModuleInstanceDescriptors().isEmpty();
        // One module instance is used as is.
        if (timeSeriesSet.getModuleInstanceDescriptors().size() == 1)
            return timeSeriesSet.getModuleInstanceDescriptors().get(0);

        // With several, the first stored member's group decides.
        ModuleInstanceDescriptors moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
        for (int i = 0, n = ensemble.size(); i < n; i++)
        {
            EnsembleMember ensembleMember = ensemble.get(i);
            TimeSeriesGroup group = getInternalTimeSeriesGroup(timeSeriesSet, location, ensembleMember);
            if (group != null)
            {
                ModuleInstanceDescriptor res = moduleInstanceDescriptors.get(group.getModuleInstanceId());
                if (res != null)
                    return res;
            }
        }
        // Null means none of the set's module instances has stored data for this location.
        return null;
    }

    private Period getStoredViewPeriod(Period viewPeriod, TimeSeriesGroup timeSeriesGroup,
        TimeSeriesSet timeSeriesSet, long externalForecastTime, TaskRunDescriptor whatIfTaskRunDescriptor, 
        ModuleInstanceRunDescriptor moduleInstanceRunDescriptor)
    {
        // The stored period lies earlier than the view period by the set's delay.
        Period res = viewPeriod.shiftToPast(timeSeriesSet.getDelayMillis());
        if (timeSeriesSet.getTimeStep() != IrregularTimeStep.INSTANCE)
            return res;
        // Irregular series are widened only when the view asks for it, or always for rating
        // curves.
        if (!extendIrregularTimeStepPeriod && timeSeriesGroup.getValueType() != TimeSeriesValueType.RATING_CURVE)
            return res;
        // Widened to the stored values just before and after the period.
        return blobs.extendIrregularTimeStepPeriod(res, true, true, timeSeriesGroup, moduleInstanceRunDescriptor, whatIfTaskRunDescriptor, externalForecastTime);
    }

    private Period getIrregularTimeStepStoredViewPeriod(Period storedViewPeriod, TimeSeriesSet timeSeriesSet)
    {
        if (timeSeriesSet.getTimeStep() != IrregularTimeStep.INSTANCE)
            return Period.NEVER;

        // Only widened irregular reads have an irregular stored view period.
        if (!extendIrregularTimeStepPeriod)
            return Period.NEVER;
        return storedViewPeriod;
    }

    // cache to avoid creation of many Period objects
    private Period cachedLastAvailableCyclePeriod = Period.NEVER;

    public Period getLastAvailableCyclePeriod(Period period, TimeSeriesGroup timeSeriesGroup,
        TimeStep timeStep, TimeSpan cycle, long externalForecastTime, TaskRunDescriptor whatIfTaskRunDescriptor, ModuleInstanceRunDescriptor moduleInstanceRunDescriptor)
    {
        // No cycle or no period gives no cycle period.
        if (cycle == TimeSpan.NONE)
            return Period.NEVER;

        if (period == Period.NEVER)
            return Period.NEVER;

        // The search ends at the end of the cycle that holds the period start, or at the period
        // end if earlier.
        long time = Math.min(cycle.getEndTime(period.getStartTime(), DateUtils.GMT), period.getEndTime());
        // The last stored time before that point ends the cycle period; none means no cycle
        // period.
        long endTime = blobs.getLastTimeBefore(time, timeSeriesGroup, moduleInstanceRunDescriptor, whatIfTaskRunDescriptor, externalForecastTime);
        if (endTime == Long.MIN_VALUE)
            return Period.NEVER;

        // The cycle period starts after the start of the cycle holding that time: one millisecond
        // after for irregular steps, one step after for regular ones.
        long startTime = cycle.getStartTime(endTime, DateUtils.GMT);

        if (timeStep == IrregularTimeStep.INSTANCE)
            startTime++;
        else
            startTime = timeStep.nextTime(startTime);

        // The last period is reused when its bounds are equal, to avoid new objects.
        Period res = cachedLastAvailableCyclePeriod;
        if (res.equals(startTime, endTime)) // reuse period object
            return res;

        res = new Period(startTime, endTime);
        cachedLastAvailableCyclePeriod = res;
        return res;
    }

    private TimeSeriesGroup getInternalTimeSeriesGroup(TimeSeriesSet timeSeriesSet, Location location, EnsembleMember ensembleMember)
    {
        // Looks up the normal (non-modifier) group stored for the set, location and member; null
        // when none is stored.
        timeSeriesGroupFilter.apply(timeSeriesSet, location, ensembleMember);
        timeSeriesGroupFilter.setModifier(false);
        return blobs.getTimeSeriesGroups().get(timeSeriesGroupFilter);
    }

    private TimeSeriesGroup getInternalModifierTimeSeriesGroup(TimeSeriesSet timeSeriesSet, Location location, EnsembleMember ensembleMember)
    {
        // The same lookup for the modifier group.
        timeSeriesGroupFilter.apply(timeSeriesSet, location, ensembleMember);
        timeSeriesGroupFilter.setModifier(true);
        return blobs.getTimeSeriesGroups().get(timeSeriesGroupFilter);
    }

    // returns null when not to be displayed
    private TimeSeriesGroup getTimeSeriesGroup(TimeSeriesSet timeSeriesSet, Location location, EnsembleMember ensembleMember)
    {
        // A stored group always has an index, as the assert checks.
        TimeSeriesGroup res = getInternalTimeSeriesGroup(timeSeriesSet, location, ensembleMember);
        assert res == null || res.getIndex() != -1;

        boolean sample = timeSeriesSet.getValueType() == TimeSeriesValueType.SAMPLE;

        // With missing samples hidden, a stored sample group without any blob is hidden too.
        if (sample && !missingSampleVisible && res != null  && !blobs.isAnyBlobAvailable(res))
            return null;

        if (res != null)
            return res;

        // An unstored sample group is hidden when missing samples are hidden.
        if (sample && !missingSampleVisible)
            return null;

        // The id of an unstored group: none, the only module instance, the creator's when it is
        // one of the set's, else "unknown".
        String moduleInstanceId;
        if (timeSeriesSet.getModuleInstanceDescriptors() == ModuleInstanceDescriptors.NONE)
            moduleInstanceId = null;
        else if (timeSeriesSet.getModuleInstanceDescriptors().size() == 1)
            moduleInstanceId = timeSeriesSet.getModuleInstanceDescriptors().get(0).getId();
        else if (creatorModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
            moduleInstanceId = "unknown";
        else if (timeSeriesSet.getModuleInstanceDescriptors().contains(creatorModuleInstanceDescriptor))
            moduleInstanceId = creatorModuleInstanceDescriptor.getId();
        else
            moduleInstanceId = "unknown";

        // A new group with index -1, so reads give an empty array until something is written.
        res = new TimeSeriesGroup(moduleInstanceId,
            timeSeriesSet.getParameter(), timeSeriesSet.getQualifierSet(), location,
            timeSeriesSet.getTimeStep(), timeSeriesSet.getAggregationPeriod(), timeSeriesSet.getCycle(),
            timeSeriesSet.getTimeSeriesType(), timeSeriesSet.getValueType(), ensembleMember, false);
        return res;
    }

    private static TimeSeriesGroup getSimulatedHistoricalTimeSeriesGroup(TimeSeriesSet timeSeriesSet, Location location,
        ModuleInstanceDescriptor moduleInstanceDescriptor)
    {
        // Only simulated forecasting or temporary sets have a historical counterpart.
        if (!timeSeriesSet.getTimeSeriesType().isSimulatedForecastingOrTemporary())
            return null;

        if (moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
            return null;

        // The module instance must name its historical module instance.
        ModuleInstanceDescriptor historicalModuleInstanceDescriptor = moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor();
        if (historicalModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
            return null;

        // The historical parameter, when configured, replaces the set's parameter.
        Parameter historicalParameter = timeSeriesSet.getParameter();
        if (historicalParameter.getSimulatedHistoricalParameter() != null)
            historicalParameter = historicalParameter.getSimulatedHistoricalParameter();

        // Always the main member.
        return new TimeSeriesGroup(historicalModuleInstanceDescriptor.getId(),
            historicalParameter, timeSeriesSet.getQualifierSet(), location,
            timeSeriesSet.getTimeStep(), timeSeriesSet.getAggregationPeriod(), timeSeriesSet.getCycle(),
            TimeSeriesType.SIMULATED_HISTORICAL,
            timeSeriesSet.getValueType(), EnsembleMember.MAIN, false);
    }

    private static TimeSeriesGroup getSimulatedForecastTimeSeriesGroup(TimeSeriesSet timeSeriesSet, Location location,
        ModuleInstanceDescriptor moduleInstanceDescriptor)
    {
        // Only historical sets have a forecast counterpart.
        if (!timeSeriesSet.getTimeSeriesType().isHistorical())
            return null;

        if (moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
            return null;

        ModuleInstanceDescriptor forecastModuleInstanceDescriptor = moduleInstanceDescriptor.getSimulatedForecastModuleInstanceDescriptor();
        if (forecastModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
            return null;

        Parameter forecastParameter = timeSeriesSet.getParameter();

        // The forecast counterpart uses the set's parameter and the main member.
        return new TimeSeriesGroup(forecastModuleInstanceDescriptor.getId(),
            forecastParameter, timeSeriesSet.getQualifierSet(), location,
            timeSeriesSet.getTimeStep(), timeSeriesSet.getAggregationPeriod(), timeSeriesSet.getCycle(),
            TimeSeriesType.SIMULATED_FORECASTING,
            timeSeriesSet.getValueType(), EnsembleMember.MAIN, false);
    }

    private Ensemble getEnsemble(final TimeSeriesSet timeSeriesSet) {
        // Resolves the members to read for a set from its ensemble id and member range and the
        // view's default ensemble.
        assert defaultEnsemble != null;

        final String setEnsembleId = timeSeriesSet.getEnsembleId();
        final int setStartIndex = timeSeriesSet.getEnsembleMemberStartIndex();
        final int setEndIndex = timeSeriesSet.getEnsembleMemberEndIndex();

        // The "main" ensemble id always means the main member only.
        if (TextUtils.equals(setEnsembleId, "main"))
            return Ensemble.ONLY_MAIN;

        // No set id and a main-only default also mean main only.
        if (setEnsembleId == null && defaultEnsemble == Ensemble.ONLY_MAIN)
            return Ensemble.ONLY_MAIN;

        // With the default ensemble "general adapter loop" a set with an ensemble id reads only
        // the member index of that default.
        final boolean generalAdapterDummyEnsemble = defaultEnsemble != Ensemble.ONLY_MAIN && TextUtils.equals(defaultEnsemble.getEnsembleId(), "general adapter loop");
        if (generalAdapterDummyEnsemble) {
            if (setEnsembleId == null)
                return Ensemble.ONLY_MAIN;
            assert defaultEnsemble.size() == 1;
            assert setStartIndex == -1;
            assert setEndIndex == -1;
            // The set's id with the default's single member index.
            int memberIndex = defaultEnsemble.get(0).getMemberIndex();
            return new Ensemble(setEnsembleId, memberIndex, memberIndex);
        }

        // No id and no range: the default ensemble, possibly reduced.
        if (setEnsembleId == null && setStartIndex == -1 && setEndIndex == -1)
            return reduceEnsemble(timeSeriesSet, defaultEnsemble);

        // The set's id, else the default's.
        final String ensembleId = setEnsembleId != null ? setEnsembleId : defaultEnsemble.getEnsembleId();
        // The range is looked up by the effective id, which falls back to the default when the set
        // has none.
        final IntRange availableEnsembleMemberRange = blobs.getEnsembleMemberRange(ensembleId);

        // The stored member range of that id; without stored members, 0 to 0.
        final int defaultStartIndex = availableEnsembleMemberRange != null ? availableEnsembleMemberRange.getMinInt() : 0;
        final int defaultEndIndex = availableEnsembleMemberRange != null ? availableEnsembleMemberRange.getMaxInt() : 0;

        // The set's own bounds win over the stored range.
        final int startIndex = setStartIndex != -1 ? setStartIndex : defaultStartIndex;
        final int endIndex = setEndIndex != -1 ? setEndIndex : defaultEndIndex;

        // The end is never before the start: a set range 5 to -1 with stored members 0 to 3 gives
        // 5 to 5.
        return reduceEnsemble(timeSeriesSet, new Ensemble(ensembleId, startIndex, Math.max(startIndex, endIndex)));
    }

    /**
     * With setReduceEnsemblesWithoutRelativeViewPeriodToOneMember, a set without a defined period
     * reads only the first member of an ensemble of more than one.
     */
    private Ensemble reduceEnsemble(final TimeSeriesSet timeSeriesSet, final Ensemble ensemble) {
        // Only with the view option, more than one member and a set without a defined period.
        if (reduceEnsemblesWithoutRelativeViewPeriodToOneMember && ensemble.size() > 1 && !timeSeriesSet.isPeriodDefined())
            return ensemble.get(0).asList();
        return ensemble;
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
        // Uses the single overruling period, not the per-series map.
        return getViewPeriod(timeSeriesSet, overrulingViewPeriod);
    }

    private Period getViewPeriod(final TimeSeriesSet timeSeriesSet, final Period overrulingPeriod) throws DataStoreException {
        Period res;
        // Complete forecasts and sets with a relative forecast period are read over any time; sets
        // without a relative view period get the default or NEVER.
        if (timeSeriesSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST)
            res = Period.ANY_TIME;
        else if (timeSeriesSet.getRelativeForecastPeriod() != RelativePeriod.NEVER)
            res = Period.ANY_TIME;
        else if (timeSeriesSet.getRelativeViewPeriod() == RelativePeriod.NEVER)
            res = useDefaultPeriodForMissingPeriod ? defaultViewPeriod : Period.NEVER;
        else
            res = timeSeriesSet.getRelativeViewPeriod().getPeriod(systemTime);
        // Order matters: default, then overruling period, then the view period extension, then
        // clipping to the maximum, then alignment to the time step. The result is therefore always
        // within maximumViewPeriod before alignment.
        res = applyDefaultPeriod(res, timeSeriesSet);
        res = applyOverrulingPeriod(res, timeSeriesSet, overrulingPeriod);
        res = applyViewPeriodExtensionMillis(res);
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
        // Null headers are refused; an interrupted read returns null.
        if (timeSeriesHeaders == null)
            throw new IllegalArgumentException("timeSeriesHeaders == null");
        // Unindexed groups are replaced by stored ones before the queries are made.
        internalizeTimeSeriesGroups(timeSeriesHeaders);
        // Thresholds are needed for the warning levels in the infos.
        if (thresholdsVisible)
            addThresholdValueSetsToHeaders(timeSeriesHeaders);

        // One query per group and period the headers need.
        final TimeSeriesQueries timeSeriesQueries = getTimeSeriesQueries(timeSeriesHeaders);
        final TimeSeriesBlob[] referencedBlobs;

        // Id lookup and reference increment happen under one lock.
        synchronized (blobs) {
            final LocalIntIdList neededBlobIds = blobs.getLocalIntIds(timeSeriesQueries);
            if (Thread.currentThread().isInterrupted())
                return null;
            referencedBlobs = blobs.incrementReferenceCounter(neededBlobIds, timeSeriesQueries, TimeSeriesBlob.DIRECT_LOAD_ALWAYS, cachedLoadedBlobs, cachedLoadedGroups);
        }
        // A set here, so a blob needed by several headers is scheduled once.
        final Set<TimeSeriesBlob> downloadRequiredBlobs = downloadScheduledOnDemand ? new HashSet<TimeSeriesBlob>() : null;
        // On the event dispatch thread interruption is not checked in the header loop.
        final boolean dispatchThread = EventQueue.isDispatchThread();
        try {
            if (Thread.currentThread().isInterrupted())
                return null;

            final boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, cachedLoadedBlobs, cachedLoadedGroups);
            // Logged once when the blobs do not fit and the view asks for the warning.
            if (!loadingSuccessful && logWarningCacheSizeIsTooSmallWarning) {
                // The extra memory in whole MB plus one: 150.5 MB gives 150 + 1 = 151.
                final int requiredCacheSize = TimeSeriesBlob.getAdditionalLoadMemorySize(referencedBlobs, timeSeriesQueries) / (1024 * 1024) + 1;

                log.warn("DataStore.Warn. Time series cache size is too small, reduce the number of time series or shorten the periods " +
                        "in the filters or increase the time series cache size to " + requiredCacheSize + " MB (timeSeriesDefaultCacheSizeMB=" + requiredCacheSize +
                        " in global.properties)");
                logWarningCacheSizeIsTooSmallWarning = false;
            }
            // MAX_VALUE when everything fits.
            int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;
            TimeSeriesInfo[] res = new TimeSeriesInfo[timeSeriesHeaders.size()];
            int j = 0;
            for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
                if (!dispatchThread && Thread.currentThread().isInterrupted())
                    return null;
                // Loads the next batch when this header is past the last loaded one.
                if (i > lastLoadedHeaderIndex)
                    lastLoadedHeaderIndex = loadNextHeaders(timeSeriesHeaders, i, timeSeriesQueries);
                // The last argument tells createInfo whether the batch already loaded this header.
                final TimeSeriesInfo info = createInfo(timeSeriesHeaders.get(i), timeSeriesQueries, downloadRequiredBlobs, lastLoadedHeaderIndex >= i);
                // Interval statistics read the header again through read, with its own references.
                if (info != null && intervalStatistic != 0L)
                    info.setIntervalStatistics(intervalStatistic, IntervalStatisticsCalculator.calculate(read(timeSeriesHeaders.get(i)), intervalStatistic,
                            intervalStatisticPeriods, intervalStatisticTimeStep, intervalStatisticThreshold, intervalStatisticCalendarUnits));
                if (info != null)
                    res[j++] = info;
            }
            // Trims when some infos were null.
            if (j != res.length)
                res = ObjectArrayUtils.resize(res, j);
            // Schedules the collected downloads once for all headers.
            scheduleDownloadRequiredBlobs(downloadRequiredBlobs);
            return new TimeSeriesInfos(res);
        }
        finally {
            blobs.load(TimeSeriesBlob.EMPTY_ARRAY, TimeSeriesQueries.NONE, cachedLoadedBlobs, cachedLoadedGroups);
            blobs.decrementReferenceCounter(referencedBlobs);
        }
    }

    private int loadNextHeaders(final FewsTimeSeriesHeaders timeSeriesHeaders, final int pos, final TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
        // A set, so a blob shared by headers is counted once.
        final Set<TimeSeriesBlob> blobsToCache = new HashSet<TimeSeriesBlob>(30);
        int byteSize = 0;
        // The cache size the store allows.
        int maxCacheSize = blobs.getLoadCacheSize();
        for (int i = pos, n = timeSeriesHeaders.size(); i < n; i++) {
            // Collects the loadable blobs of headers from pos on until the cache size is reached.
            TimeSeriesBlob[] neededBlobs = getNeededBlobs(timeSeriesHeaders.get(i));
            for (int j = 0; j < neededBlobs.length; j++) {
                TimeSeriesBlob neededBlob = neededBlobs[j];
                if (neededBlob.isLoadable()) {
                    final boolean successful = blobsToCache.add(neededBlob);
                    if (successful) {
                        byteSize += neededBlob.getAdditionalLoadMemorySize();
                        // Each blob also counts 8 bytes of overhead.
                        byteSize += 8;
                        // The blob that crosses the limit is put back, the rest is loaded, and i -
                        // 1 is returned as the last fully loaded header; returning pos - 1 means
                        // header pos did not fit alone.
                        if (byteSize >= maxCacheSize) {
                            blobsToCache.remove(neededBlob);
                            blobs.load(blobsToCache.toArray(new TimeSeriesBlob[blobsToCache.size()]), timeSeriesQueries, cachedLoadedBlobs, cachedLoadedGroups);
                            return i - 1;
                        }
                    }
                }
            }
        }
        // All remaining headers fit; their blobs are loaded.
        blobs.load(blobsToCache.toArray(new TimeSeriesBlob[blobsToCache.size()]), timeSeriesQueries, cachedLoadedBlobs, cachedLoadedGroups);
        // The size means every header is loaded.
        return timeSeriesHeaders.size();
    }

    public boolean scheduleDownloadRequiredInfos(final TimeSeriesInfos infos) throws DataStoreException {
        // Collects the needed blobs of the infos that need a download.
        final Set<TimeSeriesBlob> downloadRequiredBlobs = new HashSet<TimeSeriesBlob>();
        final FewsTimeSeriesHeader[] headers = new FewsTimeSeriesHeader[infos.size()];
        int j = 0;
        for (int i = 0, n = infos.size(); i < n; i++) {
            TimeSeriesInfo info = infos.get(i);
            // Only infos that need a download get a header.
            if (info.isDownloadRequired()) {
                FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(info.getTimeSeriesSet(), info.getLocation(), info.getLastExternalForecastTime(),
                        info.getSampleId(), info.getModuleInstanceRunDescriptor(), info.getEnsembleMember());
                if (header != null)
                    headers[j++] = header;
            }
        }
        // Queries only for the headers made.
        final TimeSeriesQueries timeSeriesQueries = getTimeSeriesQueries(new FewsTimeSeriesHeaders(ObjectArrayUtils.resize(headers, j)));
        final TimeSeriesBlob[] referencedBlobs;
        synchronized (blobs) {
            final LocalIntIdList neededBlobIds = blobs.getLocalIntIds(timeSeriesQueries);
            if (Thread.currentThread().isInterrupted())
                return false;
            // Blobs are referenced without loading, as only their download state is read.
            referencedBlobs = blobs.incrementReferenceCounter(neededBlobIds);
        }
        try {
            // Marks and collects the blobs still to be downloaded.
            detectDownloadRequiredBlobs(referencedBlobs, downloadRequiredBlobs);
            scheduleDownloadRequiredBlobs(downloadRequiredBlobs);
        }
        finally {
            blobs.decrementReferenceCounter(referencedBlobs);
        }
        // True when any download was scheduled.
        return !downloadRequiredBlobs.isEmpty();
    }

    public void updateDownloadRequiredInfos(final TimeSeriesInfos infos) throws DataStoreException {
        // Same length as infos, so entry i stays at its info's index.
        final FewsTimeSeriesHeader[] array = new FewsTimeSeriesHeader[infos.size()];
        for (int i = 0, n = infos.size(); i < n; i++) {
            TimeSeriesInfo info = infos.get(i);
            // Only infos that need a download are refreshed; other entries stay null.
            if (info.isDownloadRequired())
                array[i] = privateCreateTimeSeriesHeader(info.getTimeSeriesSet(), info.getLocation(), info.getLastExternalForecastTime(),
                        info.getSampleId(), info.getModuleInstanceRunDescriptor(), info.getEnsembleMember());
        }
        // The non-null headers, in order.
        final FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(ObjectArrayUtils.removeNull(array));
        if (thresholdsVisible)
            addThresholdValueSetsToHeaders(headers);

        // The queries and the headers passed to loadNextHeaders are built from the non-null
        // headers only; k below is the position among them of the header at array[i].
        final TimeSeriesQueries timeSeriesQueries = getTimeSeriesQueries(headers);
        TimeSeriesBlob[] referencedBlobs;

        synchronized (blobs) {
            final LocalIntIdList neededBlobIds = blobs.getLocalIntIds(timeSeriesQueries);
            if (Thread.currentThread().isInterrupted())
                return;
            referencedBlobs = blobs.incrementReferenceCounter(neededBlobIds, timeSeriesQueries, TimeSeriesBlob.DIRECT_LOAD_ALWAYS, cachedLoadedBlobs, cachedLoadedGroups);
        }
        // On the dispatch thread interruption is not checked in the loop.
        boolean dispatchThread = EventQueue.isDispatchThread();
        try {
            if (Thread.currentThread().isInterrupted())
                return;
            boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, cachedLoadedBlobs, cachedLoadedGroups);
            int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;
            for (int i = 0, k = 0; i < array.length; i++) {
                final FewsTimeSeriesHeader header = array[i];
                if (header != null) {
                    // k counts the refreshed headers, matching their position in headers.
                    if (k > lastLoadedHeaderIndex)
                        lastLoadedHeaderIndex = loadNextHeaders(headers, k, timeSeriesQueries);
                    k++;
                    if (!dispatchThread && Thread.currentThread().isInterrupted())
                        return;
                    // fullyCached is false, so privateRead loads its own blobs where the batch did
                    // not.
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
        // The infos' version is raised once, after all replacements.
        infos.incrementVersion();
    }

    private TimeSeriesInfo createInfo(FewsTimeSeriesHeader timeSeriesHeader, TimeSeriesQueries timeSeriesQueries, Collection<TimeSeriesBlob> allDownloadRequiredBlobs, boolean fullyCached) throws DataStoreException {
        ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = timeSeriesHeader.getModuleInstanceRunDescriptor();
        TimeSeriesGroup timeSeriesGroup = timeSeriesHeader.getTimeSeriesGroup();
        // External series, series without a run and current runs are active.
        boolean active = isActive(timeSeriesGroup, moduleInstanceRunDescriptor);

        TimeSeriesSet timeSeriesSet = timeSeriesHeader.getTimeSeriesSet();
        Location location = timeSeriesHeader.getLocation();
        EnsembleMember ensembleMember = timeSeriesHeader.getEnsembleMember();

        // A set without any view period and without full infos gets a flags-only info with no
        // read.
        if (!fullTimeSeriesInfos && !overlayIconsForMissingViewPeriodVisible && timeSeriesSet.getRelativeViewPeriod() == RelativePeriod.NEVER &&
            timeSeriesSet.getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST && timeSeriesSet.getRelativeForecastPeriod() == RelativePeriod.NEVER) {
            return new FlagsTimeSeriesInfo(timeSeriesSet, location, ensembleMember,
                true, false, false, false, false, false, false, false);
        }

        // An unstored active main series gets a plain info with no read.
        if (!fullTimeSeriesInfos && timeSeriesGroup.getIndex() == -1 && active && timeSeriesHeader.getEnsembleMember() == EnsembleMember.MAIN) {
            return new TimeSeriesInfo(timeSeriesSet, location);
        }

        // Reads the header to compute the summary.
        TimeSeriesArray array = privateRead(timeSeriesHeader, timeSeriesQueries, allDownloadRequiredBlobs, fullyCached);

        // Taken right after the read, as privateRead resets it.
        boolean downloadRequired = downloadRequiredBlobDetectedDuringLastPrivateRead;

        // The first reliable or doubtful value and its time; NaN and MIN_VALUE without one.
        int firstValueIndex = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(array, 0, array.size());
        float firstValue = firstValueIndex == -1 ? Float.NaN : array.getMaxFloatValue(firstValueIndex);
        long firstValueTime = firstValueIndex == -1 ? Long.MIN_VALUE : array.getTime(firstValueIndex);

        // Missing when the data lies outside the view period, the group is unstored, or no value
        // is set.
        boolean completelyMissing = !timeSeriesHeader.getViewPeriod().isAnyTimeCommon(array.getPeriod()) || timeSeriesGroup.getIndex() == -1 ? true : firstValueIndex == -1 && !array.containsNonMissingValue();
        // A missing series is still somewhere available when the group has any blob.
        boolean someWhereAvailable = completelyMissing ? timeSeriesGroup.getIndex() != -1 && blobs.isAnyBlobAvailable(timeSeriesGroup) : true;

        // Active series with no blob at all get a plain info.
        if (!someWhereAvailable && active) {
            return new TimeSeriesInfo(timeSeriesSet, location);
        }
        // Active, wholly missing series with blobs elsewhere and no download pending get a lighter
        // info.
        if (!fullTimeSeriesInfos && completelyMissing && active && someWhereAvailable && !downloadRequired) {
            return new CompletelyMissingTimeSeriesInfo(timeSeriesSet, location);
        }

        // The last reliable or doubtful value and its time.
        int lastValueIndex = TimeSeriesUtils.indexOfLastReliableOfDoubtful(array, 0, array.size());
        float lastValue = lastValueIndex == -1 ? Float.NaN : array.getMaxFloatValue(lastValueIndex);
        long lastValueTime = lastValueIndex == -1 ? Long.MIN_VALUE : array.getTime(lastValueIndex);

        // History is up to and including the system time; forecast is after it.
        int lastHistoryIndex = array.lastIndexBeforeOrAtTime(systemTime);
        int firstForecastIndex = array.firstIndexAfterTime(systemTime);

        float minHistoryValue;
        long minHistoryValueTime;
        // Rating curves have no min and max.
        if (lastHistoryIndex != -1 && !array.isRatingCurve()) {
            // Searches the history from index 0 up to and including lastHistoryIndex.
            int i = TimeSeriesUtils.indexOfMinReliableOrDoubtful(array, 0, lastHistoryIndex + 1);
            minHistoryValue = i == -1 ? Float.NaN : array.getMinFloatValue(i);
            minHistoryValueTime = (i == -1 ? Long.MIN_VALUE : array.getTime(i));
        } else {
            minHistoryValue = Float.NaN;
            minHistoryValueTime = Long.MIN_VALUE;
        }

        float maxHistoryValue;
        long maxHistoryValueTime;
        if (lastHistoryIndex != -1 && !array.isRatingCurve()) {
            // The history maximum over the same range.
            int i = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(array, 0, lastHistoryIndex + 1);
            maxHistoryValue = i == -1 ? Float.NaN : array.getMaxFloatValue(i);
            maxHistoryValueTime = (i == -1 ? Long.MIN_VALUE : array.getTime(i));
        } else {
            maxHistoryValue = Float.NaN;
            maxHistoryValueTime = Long.MIN_VALUE;
        }
        int maxHistoryWarningLevel;
        // Warning levels come from the header's thresholds.
        if (lastHistoryIndex != -1) {
            maxHistoryWarningLevel = getWarningLevel(timeSeriesHeader, minHistoryValue, maxHistoryValue);
        } else {
            maxHistoryWarningLevel = 0;
        }

        float minForecastValue;
        long minForecastValueTime;
        if (firstForecastIndex != -1 && !array.isRatingCurve()) {
            // The forecast range starts at firstForecastIndex with the remaining length.
            int i = TimeSeriesUtils.indexOfMinReliableOrDoubtful(array, firstForecastIndex, array.size() - firstForecastIndex);
            minForecastValue = i == -1 ? Float.NaN : array.getMinFloatValue(i);
            minForecastValueTime = (i == -1 ? Long.MIN_VALUE : array.getTime(i));
        } else {
            minForecastValue = Float.NaN;
            minForecastValueTime = Long.MIN_VALUE;
        }

        float maxForecastValue;
        long maxForecastValueTime;
        if (firstForecastIndex != -1 && !array.isRatingCurve()) {
            int i = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(array, firstForecastIndex, array.size() - firstForecastIndex);
            maxForecastValue = i == -1 ? Float.NaN : array.getMaxFloatValue(i);
            maxForecastValueTime = (i == -1 ? Long.MIN_VALUE : array.getTime(i));
        } else {
            maxForecastValue = Float.NaN;
            maxForecastValueTime = Long.MIN_VALUE;
        }
        int maxForecastWarningLevel;
        if (firstForecastIndex != -1) {
            maxForecastWarningLevel = getWarningLevel(timeSeriesHeader, minForecastValue, maxForecastValue);
        } else {
            maxForecastWarningLevel = 0;
        }

        // Counts flags over the whole array.
        boolean someValueMissing = array.countMissings() > 0;
        boolean someValueCorrected = array.countCorrectedValues() > 0;

        // for regular time steps only completed values that are not missing count
        boolean someValueCompleted = array.getTimeStep().isRegular() ? array.countNonMissingCompletedValues() > 0 : array.countCompletedValues() > 0;
        boolean someNoneMissingValueUnreliable = array.countNoneMissingUnreliableValues() > 0;
        boolean someValueDoubtful = array.countDoubtfulValues() > 0;
        // The array's forecast time.
        long externalForecastTime = array.getForecastTime();

        // privateRead gives stored units, so the summary values are converted to display units
        // here.
        if (timeSeriesHeader.isDisplayUnitUsed()) {
            UnitConversion dc = timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion();
            firstValue = dc.convert(firstValue);
            lastValue = dc.convert(lastValue);
            maxHistoryValue = dc.convert(maxHistoryValue);
            minHistoryValue = dc.convert(minHistoryValue);
            maxForecastValue = dc.convert(maxForecastValue);
            minForecastValue = dc.convert(minForecastValue);
        }

        // External series ending at or before the system time get a history info, those starting
        // after it a forecast info; series spanning it fall through.
        if (!fullTimeSeriesInfos && timeSeriesSet.getTimeSeriesType().isExternal()) {
            if (array.isEmpty() || array.getEndTime() <= systemTime) {
                return new ExternalHistoricTimeSeriesInfo(timeSeriesSet, location, ensembleMember,
                    someWhereAvailable, completelyMissing,
                    someValueMissing, someValueCorrected, someValueCompleted, someNoneMissingValueUnreliable, someValueDoubtful, downloadRequired,
                    firstValue, firstValueTime, lastValue, lastValueTime,
                    maxHistoryWarningLevel, minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime);
            } else if (array.getStartTime() > systemTime) {
                return new ExternalForecastTimeSeriesInfo(timeSeriesSet, location, ensembleMember,
                    someWhereAvailable, completelyMissing,
                    someValueMissing, someValueCorrected, someValueCompleted, someNoneMissingValueUnreliable, someValueDoubtful, downloadRequired,
                    firstValue, firstValueTime, lastValue, lastValueTime,
                    maxForecastWarningLevel, minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime,
                    externalForecastTime);
            }
        }

        // The same split for simulated series.
        if (!fullTimeSeriesInfos && timeSeriesSet.getTimeSeriesType().isSimulated()) {
            if (array.isEmpty() || array.getEndTime() <= systemTime) {
                return new SimulatedHistoricTimeSeriesInfo(timeSeriesSet, location, ensembleMember,
                    someWhereAvailable, completelyMissing,
                    someValueMissing, someValueCorrected, someValueCompleted, someNoneMissingValueUnreliable, someValueDoubtful, downloadRequired,
                    firstValue, firstValueTime, lastValue, lastValueTime,
                    maxHistoryWarningLevel, minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime,
                    moduleInstanceRunDescriptor, active);
            } else if (array.getStartTime() > systemTime) {
                return new SimulatedForecastTimeSeriesInfo(timeSeriesSet, location, ensembleMember,
                    someWhereAvailable, completelyMissing,
                    someValueMissing, someValueCorrected, someValueCompleted, someNoneMissingValueUnreliable, someValueDoubtful, downloadRequired,
                    firstValue, firstValueTime, lastValue, lastValueTime,
                    maxForecastWarningLevel, minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime,
                    moduleInstanceRunDescriptor, active);
            }
        }

        // Other series without full infos get a short info.
        if (!fullTimeSeriesInfos) {
            return new ShortTimeSeriesInfo(timeSeriesSet, location, ensembleMember,
                someWhereAvailable, completelyMissing,
                someValueMissing, someValueCorrected, someValueCompleted, someNoneMissingValueUnreliable, someValueDoubtful, downloadRequired,
                firstValue, firstValueTime, lastValue, lastValueTime,
                maxHistoryWarningLevel, minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime,
                maxForecastWarningLevel, minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime,
                externalForecastTime, moduleInstanceRunDescriptor, active);
        }

        // MIN_VALUE for empty arrays.
        long startTime = array.isEmpty() ? Long.MIN_VALUE : array.getStartTime();
        long endTime = array.isEmpty() ? Long.MIN_VALUE : array.getEndTime();

        // A negative level marks mixed sync levels: level 3 with another level gives -3.
        int syncLevel = privateReadInconsistentSyncLevel != -1 ? -privateReadSyncLevel : privateReadSyncLevel;
        // Scalars use the read's finest resolution; coverages their own; other types NaN.
        float valueResolution = array.isScalar() ? privateReadFinestValueResolution : array.isCoverage() ? array.getFinestCoverageValueResolution() : Float.NaN;
        int valueMaxBits = array.isScalar() ? privateReadValueMaxBits : array.isCoverage() ? array.getCoverageValueMaxBits() : 0;

        // expiry time span is rounded to 10 minutes
        return new FullTimeSeriesInfo(timeSeriesSet, location, ensembleMember,
            someWhereAvailable, completelyMissing,
            someValueMissing, someValueCorrected, someValueCompleted, someNoneMissingValueUnreliable, someValueDoubtful, downloadRequired,
            firstValue, firstValueTime, lastValue, lastValueTime,
            maxHistoryWarningLevel, minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime,
            maxForecastWarningLevel, minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime,
            externalForecastTime, moduleInstanceRunDescriptor, active,
            array.size(), array.getValueCount(), privateReadBlobCount, valueResolution, valueMaxBits, privateReadDiskSpace, syncLevel, privateReadEarliestExpiryTime,
            DateUtils.roundTime(privateReadExpiryTimeSpanMillis, 0L, 600000L),
            startTime, endTime,
            timeSeriesGroup, timeSeriesHeader.getTaskRunDescriptor(), timeSeriesHeader.getSampleId());
    }

    private boolean isActive(TimeSeriesGroup timeSeriesGroup, ModuleInstanceRunDescriptor rd) {
        // External series are always active.
        if (timeSeriesGroup.getTimeSeriesType().isExternal()) return true;
        if (rd == ModuleInstanceRunDescriptor.NONE) return true;
        // Active when the run applies to the creator module instance and the group's ensemble.
        if (rd.appliesTo(creatorModuleInstanceDescriptor, timeSeriesGroup.getEnsembleId())) return true;
        if (rd.isCurrent()) return true;
        return false;
    }

    private int getWarningLevel(FewsTimeSeriesHeader timeSeriesHeader, float minValue, float maxValue) {
        ThresholdValueSet thresholdValueSet = timeSeriesHeader.getThresholdValueSet();
        // No thresholds or no values give level 0.
        if (thresholdValueSet == null) return 0;
        if (Float.isNaN(minValue) && Float.isNaN(maxValue)) return 0;
        // Only the selected threshold groups count.
        return thresholdValueSet.getMaxWarningLevelForCrossedThresholds(minValue, maxValue, selectedThresholdGroups);
    }

    private static void applyReadConversions(TimeSeriesArray array) {
        FewsTimeSeriesHeader h = (FewsTimeSeriesHeader) array.getHeader();
        TimeSeriesSet tss = h.getTimeSeriesSet();
        // Nothing to convert when there is no transformation, no display unit and no datum.
        if (!tss.isTransformationDefined() && !h.isDisplayUnitUsed() && !h.isDatumConversionRequired()) return;

        // Rating curves only get stage and discharge display units.
        if (array.isRatingCurve()) {
            if (!h.isDisplayUnitUsed()) return;

            UnitConversion sdc = h.getRatingCurveStageParameter().getGroup().getDisplayUnitConversion();
            if (sdc != null) array.applyStageUnitConversion(sdc.getMultiplier(), sdc.getIncrement());

            UnitConversion ddc = h.getRatingCurveDischargeParameter().getGroup().getDisplayUnitConversion();
            if (ddc != null) array.applyDischargeUnitConversion(ddc.getMultiplier(), ddc.getIncrement());
            return;
        }

        // Shifts the times by the set's delay.
        if (tss.getDelayMillis() != 0) array.applyDelay(tss.getDelayMillis());

        // The set's multiplier and incrementer, then display units, divider and datum are folded
        // into one linear conversion.
        float multiplier = tss.getMultiplier();
        float incrementer = tss.getIncrementer();

        // Display multiplier first; the divider divides the combined multiplier.
        if (h.isDisplayUnitUsed()) multiplier *= tss.getParameter().getGroup().getDisplayUnitConversion().getMultiplier();
        if (tss.getDivider() != 1) multiplier /= tss.getDivider();

        if (h.isDisplayUnitUsed()) incrementer += tss.getParameter().getGroup().getDisplayUnitConversion().getIncrement();

        // The datum height is scaled with the multiplier: with multiplier 2, increment 1 and
        // height 3, stored 10 reads as 10 * 2 + 1 + 3 * 2 = 27.
        if (h.isDatumConversionRequired()) incrementer += h.getLocation().getGeoPoint().getZ() * multiplier;

        // Display values get the parameter's display resolution.
        if (h.isDisplayUnitUsed())
        array.setDefaultValueResolution(tss.getParameter().getDisplayValueResolution());

        // Applied once as value * multiplier + incrementer.
        array.applyUnitConversion(multiplier, incrementer);
    }

    private static TimeSeriesArray applyWriteConversions(TimeSeriesArray array) {
        FewsTimeSeriesHeader h = (FewsTimeSeriesHeader) array.getHeader();
        // Only display units and datum are taken back on write.
        if (!h.isDisplayUnitUsed() && !h.isDatumConversionRequired()) return array;

        float multiplier = 1;
        float increment = 0;

        if (h.isDisplayUnitUsed()) {
            UnitConversion dc = h.getTimeSeriesSet().getParameter().getGroup().getDisplayUnitConversion();
            // Undoes the display conversion: value / multiplier - increment / multiplier.
            multiplier *= 1 / dc.getMultiplier();
            increment -= dc.getIncrement() / dc.getMultiplier();
        }

        // Then takes off the datum height: 27 with multiplier 2, increment 1 and height 3 gives 27
        // / 2 - 1 / 2 - 3 = 10.
        if (h.isDatumConversionRequired()) increment -= h.getLocation().getGeoPoint().getZ();

        // Converts a clone, so the caller's array stays in display units.
        TimeSeriesArray res = array.clone();
        // The stored resolution of the parameter.
        res.setDefaultValueResolution(h.getTimeSeriesSet().getParameter().getValueResolution());

        res.applyUnitConversion(multiplier, increment);

        return res;
    }

    private static TimeSeriesArrays applyTimeSeriesSetPostProcessing(TimeSeriesArrays tsa) throws DataStoreException {
        // The first set decides for the whole result.
        if (tsa != null && !tsa.isEmpty()) {
            TimeSeriesSet timeSeriesSet = ((FewsTimeSeriesHeader) tsa.get(0).getHeader()).getTimeSeriesSet();
            if (timeSeriesSet.getPostProcessingType() == TimeSeriesPostProcessingType.AREA_MASS_BALANCE) {
                // Inputs come in pairs, u then v, so their count must be even and non-zero.
                if (tsa.size() < 2 || tsa.size() % 2 != 0) {
                    throw new DataStoreException("Number of input time series for mass balance calculation should be even and nonzero.");
                }
                GeoMultiPoint polygonMultiPoint = timeSeriesSet.getPostProcessingGeoMultiPoint();
                // A closed polygon needs at least four points.
                if (polygonMultiPoint == null || polygonMultiPoint.size() < 4) {
                    throw new DataStoreException("Polygon for mass balance calculation is empty.");
                }
                final GeoMultiPoint[] geoMultiPointArray = { polygonMultiPoint };
                final PolygonsGeometry polygons = new PolygonsGeometry(geoMultiPointArray);
                final TimeSeriesArrays output = new TimeSeriesArrays(tsa.getHeaderClass(), tsa.size() / 2);
                // Each pair gives one flux array with the header of its u array.
                for (int i = 0; i < tsa.size() - 1; i += 2) {
                    final TimeSeriesArray u = tsa.get(i);
                    final TimeSeriesArray v = tsa.get(i + 1);
                    final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) u.getHeader();
                    final Dimension d = header.getParameter().getGroup().getDimension();
                    // Unknown or velocity dimensions are multiplied by height.
                    final boolean multiplyByHeight = d == null || d == Dimension.UNKNOWN || d.equals(Dimension.VELOCITY);
                    final boolean uStaggered = false;
                    final boolean yInverted = false;
                    final TimeSeriesArray flux = new TimeSeriesArray(TimeSeriesArray.Type.SCALAR, header);
                    final MassBalance massBalance = new MassBalance();
                    try {
                        // IO errors become DataStoreExceptions.
                        massBalance.computeHorizontalFlux(u, v, flux, polygons, multiplyByHeight, uStaggered, yInverted);
                    } catch (IOException ex) {
                        throw new DataStoreException("IOException in mass balance calculation.", ex);
                    }
                    output.add(flux);
                }
                return output;
            }
        }
        return tsa;
    }

    public TimeSeriesInfos readInfos(TimeSeriesSets tss) throws DataStoreException {
        return readInfos(createTimeSeriesHeaders(tss));
    }

    /**
     * The sum qualifier groups of the explorer's selection; this data store keeps no summed
     * qualifiers, so they are only held.
     */
    public void setSumQualifierGroups(nl.ixvodex.fews.system.data.config.region.QualifierGroups sumQualifierGroups) {
        // Only stored; nothing in this view reads it.
        this.sumQualifierGroups = sumQualifierGroups;
    }

    /**
     * The infos that readInfos makes from now on carry the given interval statistic (a
     * TimeSeriesInfoIntervalStatistics constant; 0 for none) per period, computed from the series
     * over the view period (see IntervalStatisticsCalculator).
     */
    public void setIntervalStatistics(long intervalStatistic, Period[] periods, TimeStep timeStep, float threshold, boolean calendarUnits) {
        // A statistic other than 0 also switches full infos on.
        this.intervalStatistic = intervalStatistic;
        this.intervalStatisticPeriods = periods;
        this.intervalStatisticTimeStep = timeStep;
        this.intervalStatisticThreshold = threshold;
        this.intervalStatisticCalendarUnits = calendarUnits;
        // the statistics are shown with the full infos of the series
        if (intervalStatistic != 0L) fullTimeSeriesInfos = true;
    }

    /**
     * As setIntervalStatistics(long, ...) with the statistic given as a bit set whose bit index is the
     * TimeSeriesInfoIntervalStatistics constant. The view holds one statistic: the first bit set
     * (none set: none).
     */
    public void setIntervalStatistics(long[] intervalStatisticBitSet, Period[] periods, TimeStep timeStep, float threshold, boolean calendarUnits) {
        // 0 when no bit is set.
        long statistic = 0L;
        // Takes the first set bit: with bit 3 set first, the statistic is 3.
        for (int i = 0, n = intervalStatisticBitSet.length * 64; i < n; i++) {
            if (nl.ixvodex.util.BinaryUtils.isBitSet(intervalStatisticBitSet, i)) {
                statistic = i;
                break;
            }
        }
        setIntervalStatistics(statistic, periods, timeStep, threshold, calendarUnits);
    }

    // The factory's filter is read by privateCreateTimeSeriesHeader and
    // createFilteredTimeSeriesHeaders.
    private final TimeSeriesHeaderFactory headerFactory = new TimeSeriesHeaderFactory(this);

    public TimeSeriesHeaderFactory getHeaderFactory() {
        return headerFactory;
    }

    public void setHeaderFactoryFilter(TimeSeriesHeaderFactory.FactoryFilter factoryFilter) {
        // Changes which headers the filtered methods return from now on.
        headerFactory.setFactoryFilter(factoryFilter);
    }

    /**
     * The headers of the time series sets of the filters that the header factory filter accepts, in
     * the order of the sets.
     */
    public FewsTimeSeriesHeaders createTimeSeriesHeaders(nl.ixvodex.fews.system.data.config.region.Filters filters) throws DataStoreException {
        // All sets of the filters, passed through the factory filter.
        return createFilteredTimeSeriesHeaders(filters.getTimeSeriesSets());
    }

    /**
     * Hands the headers of each time series set of the filters (those the header factory filter
     * accepts; sets without any are skipped) to the consumer, until cancelled.
     */
    public <E extends Exception> void forEachHeader(nl.ixvodex.fews.system.data.config.region.Filters filters,
            nl.ixvodex.util.function.Consumer<FewsTimeSeriesHeaders, E> consumer,
            nl.ixvodex.util.function.BooleanSupplier<E> cancelled) throws DataStoreException, E {
        final TimeSeriesSets sets = filters.getTimeSeriesSets();
        // Cancellation is checked before each set.
        for (int i = 0, n = sets.size(); i < n && !cancelled.getAsBoolean(); i++) {
            final FewsTimeSeriesHeaders headers = createFilteredTimeSeriesHeaders(new TimeSeriesSets(sets.get(i)));
            // Sets without headers are not passed on.
            if (!headers.isEmpty()) consumer.accept(headers);
        }
    }

    /**
     * As forEachHeader, one header at a time.
     */
    public <E extends Exception> void forEachSingleHeader(nl.ixvodex.fews.system.data.config.region.Filters filters,
            nl.ixvodex.util.function.Consumer<FewsTimeSeriesHeader, E> consumer,
            nl.ixvodex.util.function.BooleanSupplier<E> cancelled) throws DataStoreException, E {
        final TimeSeriesSets sets = filters.getTimeSeriesSets();
        for (int i = 0, n = sets.size(); i < n && !cancelled.getAsBoolean(); i++) {
            final FewsTimeSeriesHeaders headers = createFilteredTimeSeriesHeaders(new TimeSeriesSets(sets.get(i)));
            // Cancellation is also checked before each header.
            for (int j = 0, m = headers.size(); j < m && !cancelled.getAsBoolean(); j++) consumer.accept(headers.get(j));
        }
    }

    private FewsTimeSeriesHeaders createFilteredTimeSeriesHeaders(TimeSeriesSets sets) throws DataStoreException {
        final FewsTimeSeriesHeaders headers = createTimeSeriesHeaders(sets);
        final TimeSeriesHeaderFactory.FactoryFilter factoryFilter = headerFactory.getFactoryFilter();
        // A filter of none passes all headers.
        if (factoryFilter.isNone()) return headers;
        final FewsTimeSeriesHeaders res = new FewsTimeSeriesHeaders(headers.size());
        for (int i = 0, n = headers.size(); i < n; i++) {
            // Only accepted headers are kept.
            if (factoryFilter.accepts(headers.get(i))) res.add(headers.get(i));
        }
        return res;
    }

    private nl.ixvodex.fews.system.data.config.region.QualifierGroups sumQualifierGroups = null;
    // 0 means no interval statistic.
    private long intervalStatistic = 0L;
    private Period[] intervalStatisticPeriods = null;
    private TimeStep intervalStatisticTimeStep = null;
    private float intervalStatisticThreshold = Float.NaN;
    private boolean intervalStatisticCalendarUnits = true;

    public TimeSeriesArrays createEmptyTimeSeriesArrays(TimeSeriesSets tss) throws DataStoreException {
        // Empty arrays for all headers of the sets.
        return createEmptyTimeSeriesArrays(createTimeSeriesHeaders(tss));
    }

    public TimeSeriesArrays createEmptyTimeSeriesArrays(TimeSeriesSet tss) throws DataStoreException {
        return createEmptyTimeSeriesArrays(createTimeSeriesHeaders(tss));
    }

    public TimeSeriesArray createEmptyTimeSeriesArray(TimeSeriesSet tss) throws DataStoreException {
        return createEmptyTimeSeriesArray(createTimeSeriesHeader(tss));
    }

    public TimeSeriesArrays createEmptyTimeSeriesArrays(FewsTimeSeriesHeaders timeSeriesHeaders) {
        // One empty array per header.
        TimeSeriesArrays res = new TimeSeriesArrays(FewsTimeSeriesHeader.class, timeSeriesHeaders.size());
        for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
            FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
            TimeSeriesArray array = createEmptyTimeSeriesArray(header);
            res.add(array);
        }
        return res;
    }

    public TimeSeriesArray createEmptyTimeSeriesArray(FewsTimeSeriesHeader header) {
        if (header == null) throw new IllegalArgumentException("header == null");
        // Sized to the header's view period.
        return privateCreateEmptyTimeSeriesArray(header, header.getViewPeriod());
    }

    private TimeSeriesArray privateCreateEmptyTimeSeriesArray(FewsTimeSeriesHeader header, Period viewPeriod) {
        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        TimeSeriesArray.Type type;
        // Grid cell post-processing gives scalars.
        if (timeSeriesSet.getPostProcessingType() == TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE
                || timeSeriesSet.getPostProcessingType() == TimeSeriesPostProcessingType.GRID_CELLS_AREA_TIMES_AVERAGE
                || timeSeriesSet.getPostProcessingType() == TimeSeriesPostProcessingType.GRID_CELLS_SUMMATION) {
            type = TimeSeriesArray.Type.SCALAR;
        } else {
            // Other arrays take the value type's array type.
            type = timeSeriesSet.getValueType().getArrayType();
        }
        TimeSeriesArray res = new TimeSeriesArray(type, header, timeSeriesSet.getTimeStep(), 0);
        res.setDefaultValueResolution(header.getParameter().getValueResolution());
        // Only fixed periods under the time step limit are pre-filled.
        if (isPeriodFixed(timeSeriesSet, header) && !isExceedingMaxNrOfTimeSteps(header)) {
            res.ensurePeriod(viewPeriod);
        }
        // do not set required geometry on arrays that need to be postprocessed for grid cell average
        if (timeSeriesSet.getPostProcessingGeoMultiPoint() == null || timeSeriesSet.getPostProcessingGeoMultiPoint().isEmpty())
            res.setRequiredGeometry(header.getGeometry());
        // The geometry is set only without post-processing points.
        return res;
    }

    private boolean isExceedingMaxNrOfTimeSteps(FewsTimeSeriesHeader header) {
        // The limit off means never exceeded.
        if (maxNrOfTimeSteps == Integer.MAX_VALUE) return false;
        // The number of steps in the view period.
        int nrOfTimeSteps = header.getTimeStep().getNrOfTimesInPeriod(header.getViewPeriod());
        return nrOfTimeSteps > maxNrOfTimeSteps;
    }

    TimeSeriesArray createEmptyTimeSeriesFloatArray(FewsTimeSeriesHeader header) {
        // An alias of createEmptyTimeSeriesArray.
        return createEmptyTimeSeriesArray(header);
    }

    private boolean isPeriodFixed(TimeSeriesSet timeSeriesSet, FewsTimeSeriesHeader header) {
        // Irregular steps and open view periods are not fixed.
        if (timeSeriesSet.getTimeStep() == IrregularTimeStep.INSTANCE) return false;
        if (header.getViewPeriod().getStartTime() == Long.MIN_VALUE) return false;
        if (header.getViewPeriod().getEndTime() == Long.MAX_VALUE) return false;
        // A complete forecast read is not fixed when the view has a maximum period.
        if (maximumViewPeriod != Period.ANY_TIME && timeSeriesSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST)
            return false;
        return true;
    }

    public void write(TimeSeriesArray array) throws DataStoreException {
        // Writes the single array as a batch.
        write(new TimeSeriesArrays(array));
    }

    public void write(TimeSeriesArrays arrays) throws DataStoreException {
        // Write requires a real creator system activity.
        if (creatorSystemActivityDescriptor == SystemActivityDescriptor.NONE)
            throw new IllegalStateException("Creator system activity can not be none for writing");
        // A completed task run cannot write unless the store allows it.
        if (!blobs.isAddBlobsForCompletedTaskRunsAllowed() && creatorTaskRunDescriptor != TaskRunDescriptor.NONE && creatorTaskRunDescriptor.getStatus().isCompleted()) {
            throw new IllegalStateException("Can not write time series for a completed task run");
        }
        if (blobs.isAddFlushedBlobsToArchiveMetaData() && creatorTaskRunDescriptor != TaskRunDescriptor.NONE && creatorTaskRunDescriptor.isCompletelySaved()) {
            throw new IllegalStateException("creatorTaskRunDescriptor != TaskRunDescriptor.NONE && creatorTaskRunDescriptor.isCompletelySaved()");

        }
        // Only arrays with FewsTimeSeriesHeader headers.
        if (arrays == null) throw new IllegalArgumentException("arrays == null");
        if (arrays.getHeaderClass() != FewsTimeSeriesHeader.class)
            throw new IllegalArgumentException("The arrays.getKeyClass should equals FewsTimeSeriesHeader and not " + arrays.getHeaderClass());
        // Simulated data needs a task run.
        if (containsSimulated(arrays) && creatorTaskRunDescriptor == TaskRunDescriptor.NONE) {
            throw new IllegalArgumentException("containsSimulated(arrays) && creatorTaskRunDescriptor == TaskRunDescriptor.NONE");
        }
        // Checks first, so a refused batch writes nothing.
        checkTimeSteps(arrays);
        checkModuleInstanceIds(arrays);
        checkGeometryLongitudinalProfiles(arrays);
        checkSampleId(arrays);
        checkAllTimeSeriesAreWritable(arrays);
        // Internalizes groups; non-empty arrays create missing groups.
        internalizeTimeSeriesGroups(arrays);
        // Back to stored units on copies.
        arrays = applyWriteConversions(arrays);
        // Cyclic auto-filled and missing values are removed.
        arrays = removeCyclicAutoFilled(arrays);
        // Then each array gets its parameter's resolution.
        updateValueResolution(arrays);
        arrays.applyDefaultValueResolution();
        // The periods before validation, to cut the arrays back afterwards.
        Period[] originalPeriods = validatedOnWrite ? arrays.getPeriods() : null;
        // Validation may prepend history to the arrays.
        if (validatedOnWrite)
            privateValidate(arrays);
        Period[] writePeriods = new Period[arrays.size()];
        TimeSeriesArray[] gapArrays = new TimeSeriesArray[arrays.size()];
        // Works out per array the period to store and the gap values to bridge.
        getWritePeriodsAndGapsAndPreserveManualValuesAndFlags(arrays, writePeriods, gapArrays);
        for (int i = 0, n = arrays.size(); i < n; i++) {
            // Cuts each array to its write period and fills bridged gaps.
            TimeSeriesArray array = getArray(arrays.get(i), writePeriods[i], gapArrays[i]);
            privateWriteTimeSeriesArray(array);
        }
        // Cuts the arrays back to their original periods.
        if (originalPeriods != null)
            arrays.remainPeriods(originalPeriods);
    }

    private void getWritePeriodsAndGapsAndPreserveManualValuesAndFlags(TimeSeriesArrays arrays, Period[] writePeriods, TimeSeriesArray[] gapArrays) throws DataStoreException {
        // Headers to read the stored values for arrays that need them.
        FewsTimeSeriesHeaders existingValuesHeaders = new FewsTimeSeriesHeaders(arrays.size());
        boolean[] hasExistingValues = new boolean[arrays.size()];
        Period[] gapPeriods = new Period[arrays.size()];
        // Period of the unsaved blob this activity may replace.
        Period[] cancelableBlobPeriods = new Period[arrays.size()];
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            // By default the whole array is written.
            writePeriods[i] = array.getPeriod();
            gapPeriods[i] = Period.NEVER;
            cancelableBlobPeriods[i] = Period.NEVER;
            // Empty and never-saved arrays keep their whole period.
            if (array.isEmpty() || isNeverSaved(array))
                continue;
            // The period of an unsaved blob of this activity that the write may replace.
            Period cancelableBlobPeriod = getCancelableBlobPeriod(array);
            cancelableBlobPeriods[i] = cancelableBlobPeriod;
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            // A simulated array that fully covers that blob replaces it and needs no existing
            // values.
            if (header.getTimeSeriesGroup().getTimeSeriesType().isSimulated() && isShadowing(array, cancelableBlobPeriod))
                continue;
            // A short gap between the array and that blob is filled from stored values.
            Period gapPeriod = getBridgeableGap(array, cancelableBlobPeriod);
            gapPeriods[i] = gapPeriod;
            // The gap, joined with the array's period when only changes are stored.
            Period existingValuesPeriod = getExistingValuesPeriod(array, gapPeriod);
            if (existingValuesPeriod != Period.NEVER) {
                long externalForecastTime = getWriteExternalForecastTime(array);
                // A history header over that period with the write forecast time.
                FewsTimeSeriesHeader existingValuesHeader = header.createHistoryDescriptor(existingValuesPeriod, existingValuesPeriod, Period.NEVER, externalForecastTime);
                existingValuesHeaders.add(existingValuesHeader);
                hasExistingValues[i] = true;
            }
        }
        // No existing values needed: every array keeps its default period.
        if (existingValuesHeaders.isEmpty()) return;
        TimeSeriesQueries timeSeriesQueries = getTimeSeriesQueries(existingValuesHeaders);
        TimeSeriesBlob[] referencedBlobs;
        synchronized (blobs) {
            LocalIntIdList neededBlobIds = blobs.getLocalIntIds(timeSeriesQueries);
            // Loads small blobs directly.
            referencedBlobs = blobs.incrementReferenceCounter(neededBlobIds, timeSeriesQueries, TimeSeriesBlob.DIRECT_LOAD_SMALL_BLOBS, cachedLoadedBlobs, cachedLoadedGroups);
        }
        try {
            // MAX_VALUE when all blobs fit.
            boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, cachedLoadedBlobs, cachedLoadedGroups);
            int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;
            // j indexes the existing-values headers in the same order as their arrays.
            for (int i = 0, j = 0, n = arrays.size(); i < n; i++) {
                if (hasExistingValues[i]) {
                    TimeSeriesArray newArray = arrays.get(i);
                    if (j > lastLoadedHeaderIndex)
                        lastLoadedHeaderIndex = loadNextHeaders(existingValuesHeaders, j, timeSeriesQueries);
                    // Reads the stored values for this array.
                    TimeSeriesArray existingArray = privateRead(existingValuesHeaders.get(j), timeSeriesQueries, null, lastLoadedHeaderIndex >= j);
                    j++;
                    // Logs what changed, when asked.
                    if (logInfoAboutModifiedPart)
                        compareArraysAndLogInfo(newArray, existingArray);
                    // Keeps stored values and manual flags, when asked.
                    if (preserveValuesAndManualFlags)
                        TimeSeriesUtils.preserveValuesAndManualFlags(newArray, existingArray);
                    Period bridgeableGap = gapPeriods[i];
                    // The period to store.
                    writePeriods[i] = getWritePeriod(newArray, existingArray, bridgeableGap, cancelableBlobPeriods[i]);
                    // Stored values of the gap are kept with the new array.
                    if (bridgeableGap != Period.NEVER)
                        gapArrays[i] = existingArray.subArray(bridgeableGap);
                }
            }
        } finally {
            blobs.load(TimeSeriesBlob.EMPTY_ARRAY, TimeSeriesQueries.NONE, cachedLoadedBlobs, cachedLoadedGroups);
            blobs.decrementReferenceCounter(referencedBlobs);
        }
    }

    private static boolean isNeverSaved(TimeSeriesArray array) {
        // Index -1 means never stored.
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        return header.getTimeSeriesGroup().getIndex() == -1;
    }

    private void privateWriteTimeSeriesArray(TimeSeriesArray array) throws DataStoreException {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        TimeSeriesSet set = header.getTimeSeriesSet();
        // The header's expiry time, else the computed one.
        long expiryTime = header.getExpiryTime() == Long.MIN_VALUE ? getExpiryTime(set) : header.getExpiryTime();
        long creationTime = getOnWriteCreationTime(header);
        // Null stops the write of this array.
        ModuleInstanceDescriptor moduleInstanceDescriptor = getWritingModuleInstanceDescriptor(set, header.getLocation(), header.getEnsembleMember());
        if (moduleInstanceDescriptor == null) return;
        // The amalgamate level, then the set's level, then the default.
        int synchLevel = privateWriteSyncLevel != -1 ? privateWriteSyncLevel : set.getSynchLevel() != -1 ? set.getSynchLevel() : defaultSyncLevel;
        // A simulated write records the module instance run for the creator task run.
        if (set.getTimeSeriesType().isSimulated()) {
            boolean temporary = TimeSeriesBlob.isTemporary(synchLevel, creationTime, expiryTime);
            moduleInstanceRunDescriptors.addIfAbsent(creatorTaskRunDescriptor, moduleInstanceDescriptor, getEnsemble(set), null, temporary);
        }
        TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
        // An empty array still registers its group in the store.
        if (array.isEmpty()) {
            if (log.isDebugEnabled())
                log.debug("Trying to store an empty array:" + timeSeriesGroup);
            if (timeSeriesGroup.getIndex() == -1 && blobs.getInternalTimeSeriesGroup(timeSeriesGroup) == null) {
                blobs.addTimeSeriesGroup(timeSeriesGroup);
            }
        }
        // The task run records the written group, even when empty.
        if (creatorTaskRunDescriptor != TaskRunDescriptor.NONE)
            creatorTaskRunDescriptor.addWrittenTimeSeriesGroup(header.getTimeSeriesGroup());
        if (array.isEmpty()) return;
        Geometry geometry = header.getGeometry();
        array.setRequiredGeometry(geometry);
        // Each sub-array is at most 262144 bytes.
        TimeSeriesArray[] subArrays = TimeSeriesUtils.ensureMaxByteSize(array, 262144L);
        // store split forecasts at same timeStamp
        TimeSeriesType timeSeriesType = header.getTimeSeriesSet().getTimeSeriesType();
        // Split external forecasts without a forecast time all get the array's start time.
        if (subArrays.length > 1 && timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING && array.getForecastTime() == Long.MIN_VALUE) {
            for (int j = 0; j < subArrays.length; j++)
                subArrays[j].setForecastTime(array.getStartTime());
        }
        // Sample arrays get the write sample id, others none.
        String sampleId = set.getValueType() == TimeSeriesValueType.SAMPLE ? writeSampleId : null;
        assert (sampleId == null) ^ (set.getValueType() == TimeSeriesValueType.SAMPLE);
        TimeSeriesBlob[] newBlobs = new TimeSeriesBlob[subArrays.length];
        for (int j = 0; j < subArrays.length; j++) {
            TimeSeriesArray subArray = subArrays[j];
            // Each sub-array becomes one blob.
            TimeSeriesBlob blob = blobs.add(creatorSystemActivityDescriptor, creatorTaskRunDescriptor, sampleId, header.getTimeSeriesGroup(), creationTime, expiryTime, synchLevel, subArray);
            newBlobs[j] = blob;
        }
        // Releases the references that add returned.
        blobs.decrementReferenceCounter(newBlobs);
    }

    private long getOnWriteCreationTime(FewsTimeSeriesHeader header) {
        // The view's creation time first, then the header's, then the current time in whole
        // seconds.
        if (onWriteCreationTime != Long.MIN_VALUE)
            return onWriteCreationTime;
        if (header.getCreationTime() != Long.MIN_VALUE)
            return header.getCreationTime();
        return DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
    }

    private long getExpiryTime(TimeSeriesSet set) {
        // The default span, then the task's run expiry, then the set's.
        long expiryTimeSpanMillis = defaultExpiryTimeSpanMillis;
        TaskProperties taskProperties = creatorTaskRunDescriptor == null ? null : creatorTaskRunDescriptor.getTaskDescriptor().getTaskProperties();
        if (taskProperties != null && taskProperties.getRunExpiryMillis() != Long.MIN_VALUE)
            expiryTimeSpanMillis = taskProperties.getRunExpiryMillis();
        if (set.getExpiryTimeSpanMillis() != Long.MIN_VALUE)
            expiryTimeSpanMillis = set.getExpiryTimeSpanMillis();
        // Level 9 without its own span expires after one day.
        if(set.getExpiryTimeSpanMillis() == Long.MIN_VALUE && set.getSynchLevel() == 9)
        	expiryTimeSpanMillis = 86400000L;  // sync level 9 without its own expiry time span expires after one day

        // Now plus the span, in whole seconds.
        long res = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis() + expiryTimeSpanMillis);
        // Simulated series never expire after their task run.
        if (set.getTimeSeriesType().isSimulated() && creatorTaskRunDescriptor != null)
            res = Math.min(res, creatorTaskRunDescriptor.getExpiryTime());
        return res;
    }

    private ModuleInstanceDescriptor getWritingModuleInstanceDescriptor(TimeSeriesSet set, Location location, EnsembleMember ensembleMember) throws DataStoreException {
        // External writes need no module instance.
        if (set.getTimeSeriesType().isExternal())
            return ModuleInstanceDescriptor.NONE;
        assert creatorTaskRunDescriptor != TaskRunDescriptor.NONE;
        // One module instance or a choice among several.
        if (set.getModuleInstanceDescriptors().size() == 1)
            return getWritingModuleInstanceDescriptorForModuleInstanceSet(set);
        return getWritingModuleInstanceFromSet(location, set, ensembleMember);
    }

    private ModuleInstanceDescriptor getWritingModuleInstanceDescriptorForModuleInstanceSet(TimeSeriesSet set) throws DataStoreException {
        assert set.getModuleInstanceDescriptors().size() == 1;
        assert set.getTimeSeriesType().isSimulated();
        ModuleInstanceDescriptor res = set.getModuleInstanceDescriptors().get(0);
        // Another module instance than the creator's is refused unless allowed.
        if (creatorModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE && !res.idEquals(creatorModuleInstanceDescriptor.getId())) {
            if (!allowWriteSimulatedBelongingToAlreadyRunnedModuleInstance) {
                String msg = "Module instance " + creatorModuleInstanceDescriptor.getId() + " can only write simulated data for it's own module instance id or for a time series that is already been written in the running task \n" + set;
                log.error("LocalDataStore.Error: " + msg);
                return null;
            }
            String msg = "Module instance " + creatorModuleInstanceDescriptor.getId() + " is writing simulated data for an other module instance id\n" + set;
            if (log.isDebugEnabled()) log.debug("LocalDataStore.Debug: " + msg);
        }
        // A run module instance is used.
        if (isRunned(res)) {
            return res;
        } else {
            // Otherwise a dummy run, if allowed.
            if (allowDummyModuleInstanceRuns) {
                String msg = "Dummy module instance run added for " + res + '\n';
                if (log.isDebugEnabled()) log.debug("LocalDataStore.Debug: " + msg);
                assert res != null;
                return res;
            }
            String msg = "Simulated data should be written for running module instance " + res + " instead of running " + creatorModuleInstanceDescriptor.getId();
            log.error("LocalDataStore.Error: " + msg);
            return null;
        }
    }

    private boolean isRunned(ModuleInstanceDescriptor moduleInstanceDescriptor) {
        // The creator itself is run; without a creator, nothing else is.
        if (moduleInstanceDescriptor == creatorModuleInstanceDescriptor)
            return true;
        if (creatorModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
            return false;
        // Otherwise the task run decides.
        return creatorTaskRunDescriptor.isModuleInstanceRunned(moduleInstanceDescriptor.getId());
    }

    private ModuleInstanceDescriptor getWritingModuleInstanceFromSet(final Location location,
                                                                     final TimeSeriesSet set,
                                                                     final EnsembleMember ensembleMember) throws DataStoreException {
        // No module instances gives NONE.
        if (set.getModuleInstanceDescriptors() == ModuleInstanceDescriptors.NONE) {
            return ModuleInstanceDescriptor.NONE;
        }
        // The stored group decides when there is no creator.
        final TimeSeriesGroup timeSeriesGroup = getInternalTimeSeriesGroup(set, location, ensembleMember);
        if (creatorModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE) {
            if (timeSeriesGroup == null) {
                final String msg = "Can not resolve module instance for module instance set. Write error time series set for location " +
                        location + " can not apply what if transformation or correlation in combination with module instance set " +
                        " for simulated data never been written:" + set;
                log.error("LocalDataStore.Error: " + msg);
                return null;
            }
            // The group's module instance from the configuration.
            final ModuleInstanceDescriptor res = regionConfig.getModuleInstanceDescriptors().get(timeSeriesGroup.getModuleInstanceId());
            if (res == null) {
                return null;
            }
            if (isRunned(res)) {
                return res;
            } else {
                if (allowDummyModuleInstanceRuns) {
                    final String msg = "Dummy module instance run added for " + res + '\n';
                    if (log.isDebugEnabled()) {
                        log.debug("LocalDataStore.Debug: " + msg);
                    }
                    return res;
                }
                final String msg = "Dummy module instance run not allowed\n" + timeSeriesGroup;
                if (log.isDebugEnabled()) {
                    log.debug("LocalDataStore.Debug: " + msg);
                }
                return null;
            }
        }
        // The creator's own module instance wins if the set has it.
        if (set.getModuleInstanceDescriptors().containsId(creatorModuleInstanceDescriptor.getId())) {
            // A group stored under another module instance of the set is refused.
            if (timeSeriesGroup != null && !timeSeriesGroup.getModuleInstanceId().equals(creatorModuleInstanceDescriptor.getId())) {
                final String msg = "Write error time series set for location " + location + " is written with multiple module instance ids that exists in the same module instance set:" +
                        timeSeriesGroup.getModuleInstanceId() + ':' + set;
                log.error("LocalDataStore.Error: " + msg);
                return null;
            }
            return creatorModuleInstanceDescriptor;
        }
        // A module instance already run may write its stored group.
        if (allowWriteSimulatedBelongingToAlreadyRunnedModuleInstance && timeSeriesGroup != null &&
                creatorTaskRunDescriptor.isModuleInstanceRunned(timeSeriesGroup.getModuleInstanceId())) {
            return regionConfig.getModuleInstanceDescriptors().get(timeSeriesGroup.getModuleInstanceId());
        }
        if (allowWriteSimulatedBelongingToAlreadyRunnedModuleInstance) {
            final String msg = "Module instance " + creatorModuleInstanceDescriptor.getId() + " can only write simulated data for it's own module instance id or for a time series that is " +
                    "already been written in the running task \n" + set;
            log.error("LocalDataStore.Error: " + msg);
            return null;
        }
        final String msg = "Module instance " + creatorModuleInstanceDescriptor.getId() + " can only write simulated data for it's own module instance id \n" + set;
        log.error("LocalDataStore.Error: " + msg);
        return null;
    }

    private ModuleInstanceDescriptor getValidationModuleInstanceDescriptor(final FewsTimeSeriesHeader header) {
        // One module instance is used directly.
        if (header.getTimeSeriesSet().getModuleInstanceDescriptors().size() == 1) {
            return header.getTimeSeriesSet().getModuleInstanceDescriptors().get(0);
        }
        TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
        // An unindexed group is looked up in the store.
        if (timeSeriesGroup.getIndex() == -1) {
            timeSeriesGroup = getInternalTimeSeriesGroup(header.getTimeSeriesSet(), header.getLocation(),
                    header.getEnsembleMember());
        }
        // The group's module instance among the set's.
        if (timeSeriesGroup != null) {
            return header.getTimeSeriesSet().getModuleInstanceDescriptors().get(timeSeriesGroup.getModuleInstanceId());
        }
        // Else the creator's module instance.
        if (creatorModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE) {
            return regionConfig.getModuleInstanceDescriptors().get(creatorModuleInstanceDescriptor.getId());
        }
        return null;
    }

    private void checkAllTimeSeriesAreWritable(final TimeSeriesArrays arrays) throws DataStoreException {
        final int n = arrays.size();
        for (int i = 0; i < n; i++) {
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) arrays.get(i).getHeader();
            final TimeSeriesType type = header.getTimeSeriesGroup().getTimeSeriesType();
            // Simulated writes need a forecast task run.
            if (!type.isExternal()) {
                if (creatorTaskRunDescriptor == TaskRunDescriptor.NONE) {
                    throw new IllegalArgumentException("Only external data can be written outside a workflow: " + header);
                }
                // The "none" workflow id is let through.
                final boolean unitTest = "none".equals(creatorTaskRunDescriptor.getTaskDescriptor().getWorkFlowId());
                // Sync level 9 sets may be written from any workflow.
                if (!creatorTaskRunDescriptor.isForecast() && !unitTest && header.getTimeSeriesSet().getSynchLevel() != 9) {
                    final String msg = "Illegal to write simulated time series from a non forecast workflow" +
                            "\nSet forecast = true for " + creatorTaskRunDescriptor.getTaskDescriptor().getWorkFlowId() +
                            " in RegionConfigFiles/WorkflowDescriptors.xml\n" + header;
                    throw new DataStoreException(msg);
                }
            }
        }
    }

    private TimeSeriesArray getArray(final TimeSeriesArray array, final Period period, final TimeSeriesArray gapArray) {
        // The array itself when the write period is its own period.
        if (period.equals(array.getPeriod())) {
            return array;
        }
        // Otherwise the sub-array with the write forecast time.
        final TimeSeriesArray res = array.subArray(period);
        res.setForecastTime(getWriteExternalForecastTime(array));
        // Gap values are put into it.
        if (gapArray != null) {
            res.putAll(gapArray);
        }
        return res;
    }

    private Period getWritePeriod(final TimeSeriesArray array,
                                  final TimeSeriesArray existingArray,
                                  final Period gap,
                                  final Period cancelableBlobPeriod) {
        // The changed part or the whole period.
        Period res = onlyChangesStored(array) ? array.getChangedPeriod(existingArray) : array.getPeriod();
        // No change writes nothing.
        if (res == Period.NEVER) {
            return Period.NEVER;
        }
        final long borderTime = getBorderTime(array, cancelableBlobPeriod);
        // The period is extended to the border time.
        if (borderTime != Long.MIN_VALUE) {
            res = res.extendTo(borderTime);
        }
        // The gap is included.
        res = res.join(gap);
        // A shadowing array also covers the cancelable blob's period.
        if (isShadowing(array, cancelableBlobPeriod)) {
            res = res.join(cancelableBlobPeriod);
        }
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        // Simulated historical writes run to the array's end.
        if (header.getTimeSeriesGroup().getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
            res = res.extendTo(array.getPeriod().getEndTime());
        }
        return res;
    }

    private static void compareArraysAndLogInfo(final TimeSeriesArray array, final TimeSeriesArray existingArray) {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) existingArray.getHeader();
        final TimeSeriesType type = header.getTimeSeriesGroup().getTimeSeriesType();
        // Simulated series are not logged.
        if (type.isSimulated()) {
            return;
        }
        final int[] valueCount = new int[1];
        // The changed period and count of changed non-missing values.
        final Period changedPeriod = TimeSeriesUtils.getChangesToNonMissingValues(array, existingArray, valueCount);
        if (changedPeriod == Period.NEVER) {
            // no changes to non missing values
            return;
        }
        if (type.isForecast()) {
            final FewsTimeSeriesHeader newHeader = (FewsTimeSeriesHeader) array.getHeader();
            // No warning when the forecast time differs.
            if (header.getForecastTime() != newHeader.getForecastTime()) {
                // no warning when the forecast time differs
                return;
            }
        }
        // Builds one warning line.
        final TimeStep timestep = existingArray.getTimeStep();
        final String module = header.getTimeSeriesGroup().getModuleInstanceId();
        final StringBuilder buffer = new StringBuilder("Timeseries.Changed:");
        buffer.append(" ModuleInstance=");
        buffer.append(module);
        buffer.append(",  locationId=");
        buffer.append(header.getLocationId());
        buffer.append(",  parameterId=");
        buffer.append(header.getParameterId());
        buffer.append(",  timeStep=");
        buffer.append(timestep);
        buffer.append(",    period=");
        buffer.append(dateFormat.format(changedPeriod.getStartDate()));
        buffer.append(" - ");
        buffer.append(dateFormat.format(changedPeriod.getEndDate()));
        buffer.append(", number of time steps changed ");
        buffer.append(valueCount[0]);
        log.warn(buffer.toString());
    }

    private static boolean isShadowing(final TimeSeriesArray array, final Period blobPeriod) {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        final TimeStep timeStep = header.getTimeStep();
        // Only regular steps can shadow.
        if (!timeStep.isRegular()) {
            return false;
        }
        // Shadowing means the array covers the whole blob period.
        return array.getPeriod().contains(blobPeriod);
    }

    private boolean onlyChangesStored(TimeSeriesArray array) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        boolean external = header.getTimeSeriesSet().getTimeSeriesType().isExternal();
        // The flag for the array's kind.
        return external && onlyModifiedPartOfExternalArraysStored ||
                !external && onlyModifiedPartOfSimulatedArraysStored;
    }

    private static Period getBridgeableGap(final TimeSeriesArray array, final Period cancelableBlobPeriod) {
        // Coverages and irregular steps bridge no gap.
        if (array.isCoverage()) {
            return Period.NEVER;
        }
        final TimeStep timeStep = array.getTimeStep();
        if (!timeStep.isRegular()) {
            return Period.NEVER;
        }
        // The gap between the array and the cancelable blob.
        final Period gap = array.getPeriod().getGap(cancelableBlobPeriod);
        if (gap == Period.NEVER) {
            return Period.NEVER;
        }
        // The steps strictly inside it: a gap from 07:00 to 10:00 hourly gives 08:00 to 09:00.
        final long start = timeStep.nextTime(gap.getStartTime());
        final long end = timeStep.previousTime(gap.getEndTime());
        if (start > end) {
            // no time step lies strictly inside the gap
            return Period.NEVER;
        }

        final Period res = new Period(start, end);
        // Gaps of more than 1000 steps are not bridged.
        if (timeStep.getNrOfTimesInPeriod(res) > 1000) {
            return Period.NEVER;
        }
        return res;
    }

    private static long getBorderTime(final TimeSeriesArray array, final Period cancelableBlobPeriod) {
        final TimeStep timeStep = array.getTimeStep();
        // Only regular steps.
        if (!timeStep.isRegular()) {
            return Long.MIN_VALUE;
        }
        final Period gap = array.getPeriod().getGap(cancelableBlobPeriod);
        if (gap == Period.NEVER) {
            return Long.MIN_VALUE;
        }
        // Only a gap of exactly one step.
        if (gap.getEndTime() != timeStep.nextTime(gap.getStartTime())) {
            return Long.MIN_VALUE;
        }
        // The gap end that lies in the array.
        if (array.getPeriod().contains(gap.getStartTime())) {
            return gap.getStartTime();
        }
        assert array.getStartTime() <= gap.getEndTime() && gap.getEndTime() <= array.getEndTime();
        return gap.getEndTime();
    }

    private Period getCancelableBlobPeriod(final TimeSeriesArray array) {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        // The unsaved blob this activity may replace.
        final TimeSeriesBlob cancelableBlob = blobs.getCancelableUnsavedTimeSeriesBlob(header.getTimeSeriesGroup(),
                creatorSystemActivityDescriptor, writeSampleId);
        if (cancelableBlob == null) {
            return Period.NEVER;
        }
        // Its period.
        return cancelableBlob.getPeriod();
    }

    private Period getExistingValuesPeriod(final TimeSeriesArray array, final Period gap) {
        // The gap, joined with the array period when only changes are stored.
        Period res = gap;
        if (onlyChangesStored(array)) {
            res = res.join(array.getPeriod());
        }
        return res;
    }

    private long getWriteExternalForecastTime(final TimeSeriesArray array) {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        // Only external forecasts have a forecast time.
        if (header.getTimeSeriesSet().getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING) {
            return Long.MIN_VALUE;
        }
        // The array's own forecast time first.
        if (array.getForecastTime() != Long.MIN_VALUE) {
            return array.getForecastTime();
        }
        final TimeStep cardinalTimeStep = header.getTimeSeriesSet().getExternalForecastTimeCardinalTimeStep();
        // Without a regular cardinal step, the array's start time.
        if (!cardinalTimeStep.isRegular()) {
            return array.isEmpty() ? Long.MIN_VALUE : array.getStartTime();
        }
        // Otherwise the system time or the previous cardinal time.
        if (cardinalTimeStep.isValidTime(systemTime)) {
            return systemTime;
        }
        return cardinalTimeStep.previousTime(systemTime);
    }

    // ---------------------------------------- Validate ---------------------------------------------------

    public void validate(final TimeSeriesArray array) throws DataStoreException {
        // Validates the single array as a batch.
        validate(new TimeSeriesArrays(array));
    }

    public void validate(final TimeSeriesArrays arrays) throws DataStoreException {
        if (arrays == null) {
            throw new NullPointerException("argument arrays");
        }
        // Headers must be FewsTimeSeriesHeaders.
        if (!FewsTimeSeriesHeader.class.isAssignableFrom(arrays.getHeaderClass())) {
            throw new IllegalArgumentException("The arrays.getKeyClass should equals FewsTimeSeriesHeader and not " + arrays.getHeaderClass());
        }
        // Steps must match the headers.
        checkTimeSteps(arrays);
        updateValueResolution(arrays);
        arrays.applyDefaultValueResolution();
        // Periods are saved before validation.
        final Period[] originalPeriods = arrays.getPeriods();
        privateValidate(arrays);
        // Then restored.
        arrays.remainPeriods(originalPeriods);
    }

    private void privateValidate(TimeSeriesArrays arrays) throws DataStoreException {

        // History headers for arrays whose rules need history.
        final FewsTimeSeriesHeaders validationHistoryHeaders = getValidationHistoryDescriptors(arrays);

        final TimeSeriesQueries timeSeriesQueries = this.getTimeSeriesQueries(validationHistoryHeaders);
        final TimeSeriesBlob[] referencedBlobs;
        synchronized (blobs) {
            final LocalIntIdList neededBlobIds = blobs.getLocalIntIds(timeSeriesQueries);
            // Small blobs are loaded directly.
            referencedBlobs = blobs.incrementReferenceCounter(neededBlobIds, timeSeriesQueries,
                    TimeSeriesBlob.DIRECT_LOAD_SMALL_BLOBS, cachedLoadedBlobs, cachedLoadedGroups);
        }
        try {
            // MAX_VALUE when all fit.
            final boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, cachedLoadedBlobs, cachedLoadedGroups);

            // if not successful then load the headers in steps
            int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;
            int j = 0;
            final int n = arrays.size();
            for (int i = 0; i < n; i++) {
                final TimeSeriesArray array = arrays.get(i);
                final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
                // load series in steps when needed
                if (j > lastLoadedHeaderIndex) {
                    loadNextHeaders(validationHistoryHeaders, j, timeSeriesQueries);
                }
                // j moves on when the history header matches this array's group.
                if (j < validationHistoryHeaders.size() - 1 && validationHistoryHeaders.get(j).getTimeSeriesGroup() == header.getTimeSeriesGroup()) {
                    j++;
                }
                // Empty arrays are not validated.
                if (!array.isEmpty()) {
                    validate(array, timeSeriesQueries);
                }
            }
        }
        finally {
            blobs.load(TimeSeriesBlob.EMPTY_ARRAY, TimeSeriesQueries.NONE, cachedLoadedBlobs, cachedLoadedGroups);
            blobs.decrementReferenceCounter(referencedBlobs);
        }

    }

    private static TimeSeriesArrays applyWriteConversions(TimeSeriesArrays arrays) throws DataStoreException {
        assert arrays != null;
        // Arrays come back unchanged without display units or datum.
        if (!isWriteConversionRequired(arrays)) {
            return arrays;
        }
        // Converted copies.
        final TimeSeriesArrays res = new TimeSeriesArrays(FewsTimeSeriesHeader.class, arrays.size());
        final int n = arrays.size();
        for (int i = 0; i < n; i++) {
            res.add(applyWriteConversions(arrays.get(i)));
        }
        return res;
    }

    private static boolean isWriteConversionRequired(final TimeSeriesArrays arrays) {
        final int n = arrays.size();
        // Any header with display units or datum needs conversion.
        for (int i = 0; i < n; i++) {
            final FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) arrays.get(i).getHeader();
            if (timeSeriesHeader.isDisplayUnitUsed()) {
                return true;
            }
            if (timeSeriesHeader.isDatumConversionRequired()) {
                return true;
            }
        }
        return false;
    }

    private static void applyReadConversions(final TimeSeriesArrays arrays) throws DataStoreException {
        final int n = arrays.size();
        for (int i = 0; i < n; i++) {
            // Each array is converted in place.
            applyReadConversions(arrays.get(i));
        }
    }

    private void validate(final TimeSeriesArray array, final TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        // Coverages and empty arrays are not validated.
        if (array.isCoverage()) {
            return;
        }
        if (array.isEmpty()) {
            return;
        }
        // Without a module instance no rules apply.
        final ModuleInstanceDescriptor validationModuleInstanceDescriptor = getValidationModuleInstanceDescriptor(header);
        if (validationModuleInstanceDescriptor == null) {
            return;
        }
        // The stored history the rules need.
        final TimeSeriesArray validationHistoryArray = getValidationHistoryArray(array, timeSeriesQueries, false);
        // join array with validationHistoryArray
        final Period originalPeriod;
        // No history keeps the array as it is.
        if (validationHistoryArray == null) {
            originalPeriod = null;
        }
        else {
            originalPeriod = array.getPeriod();
            assert !validationHistoryArray.isEmpty();
            assert validationHistoryArray.getEndTime() <= originalPeriod.getStartTime();
            // The history is put in front of the array.
            array.putAll(validationHistoryArray);
        }

        // Every applicable rule set is applied in order.
        for (ValidationRuleSet validationRuleSet : regionConfig.getValidationRuleSets()) {
            if (!validationRuleSet.isApplicable(header, validationModuleInstanceDescriptor)) {
                continue;
            }
            if (log.isDebugEnabled()) {
                log.debug("apply validation rule set :" + validationRuleSet);
            }
            // Validates the array with the header.
            validationController.validate(validationRuleSet, array, header);
        }
        // restore the original period when the history part was not changed by the validation
        if (originalPeriod != null && !validationHistoryArray.isEmpty() && validationHistoryArray.equals(array.subArray(validationHistoryArray.getPeriod()))) {
            array.remainPeriod(originalPeriod);
        }

    }

    private TimeSeriesArray getValidationHistoryArray(final TimeSeriesArray array,
                                                      final TimeSeriesQueries timeSeriesQueries,
                                                      final boolean fullyCached) throws DataStoreException {
        // No history needed gives null.
        final FewsTimeSeriesHeader historyHeader = getValidationHistoryDescriptor(array);
        if (historyHeader == null) {
            return null;
        }
        // Reads the history.
        final TimeSeriesArray res = privateRead(historyHeader, timeSeriesQueries, null, fullyCached);
        // exclude last value in history that is the first value of the analyzed array
        if (res.isEmpty()) {
            return null;
        }
        // History ending before the array is kept whole.
        if (res.getTime(res.size() - 1) != array.getTime(0)) {
            return res;
        }
        // A history of only that value gives null.
        if (res.size() == 1) {
            return null;
        }
        // restrict range
        final Period irregularTimeStepStoredViewPeriod = historyHeader.getIrregularTimeStepStoredViewPeriod();
        int startIndex;
        // Regular history starts at its first value.
        if (irregularTimeStepStoredViewPeriod == Period.NEVER) {
            startIndex = 0;
        }
        else {
            // Irregular history keeps the value before the period start.
            startIndex = res.firstIndexAfterOrAtTime(irregularTimeStepStoredViewPeriod.getStartTime());
            if (startIndex == -1) {
                startIndex = 0;
            }
            if (startIndex > 0 && res.getTime(startIndex) != irregularTimeStepStoredViewPeriod.getStartTime()) {
                startIndex--;
            }
        }
        // The history ends at its last but one value.
        final long start = res.getTime(startIndex);
        final long end = res.getTime(res.size() - 2);
        final Period period = new Period(start, end);
        // Trims the history.
        res.remainPeriod(period);
        return res;
    }

    private FewsTimeSeriesHeader getValidationHistoryDescriptor(TimeSeriesArray array) {
        // Empty arrays need no history.
        if (array.isEmpty()) return null;
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        ModuleInstanceDescriptor moduleInstanceDescriptor = getValidationModuleInstanceDescriptor(header);
        if (moduleInstanceDescriptor == null) return null;
        // The period the rule sets need before the array start.
        Period requiredHistoryPeriod = regionConfig.getValidationRuleSets().getRequiredHistoryPeriod(
                header, moduleInstanceDescriptor, array.getStartTime());
        // NEVER needs no history.
        if (requiredHistoryPeriod == Period.NEVER) return null;
        long externalForecastTime = getWriteExternalForecastTime(array);
        Period historyPeriod, irregularTimeStepHistoryPeriod;
        // Irregular history is widened to the values around it.
        if (header.getTimeSeriesSet().getTimeStep() == IrregularTimeStep.INSTANCE) {
            historyPeriod = blobs.extendIrregularTimeStepPeriod(
                    requiredHistoryPeriod, true, false,
                    header.getTimeSeriesGroup(), header.getModuleInstanceRunDescriptor(), getExternalWhatIfTaskRunDescriptor(), externalForecastTime);
            irregularTimeStepHistoryPeriod = requiredHistoryPeriod;
        } else {
            historyPeriod = requiredHistoryPeriod;
            irregularTimeStepHistoryPeriod = Period.NEVER;
        }
        // A history header with the write forecast time.
        return header.createHistoryDescriptor(
                historyPeriod, irregularTimeStepHistoryPeriod, Period.NEVER, 
                externalForecastTime);
    }

    private FewsTimeSeriesHeaders getValidationHistoryDescriptors(TimeSeriesArrays timeSeriesArrays) {
        List<FewsTimeSeriesHeader> res = new ArrayList<FewsTimeSeriesHeader>(timeSeriesArrays.size());
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader validationHistoryHeader = getValidationHistoryDescriptor(array);
            // Arrays without history are skipped.
            if (validationHistoryHeader != null) res.add(validationHistoryHeader);
        }
        FewsTimeSeriesHeader[] array = res.toArray(new FewsTimeSeriesHeader[res.size()]);
        return new FewsTimeSeriesHeaders(array);
    }

    /**
     * Returns the needed time series as an array. The array is empty
     * for un-stored time series headers.
     *
     * @param header Time series header descriptor.
     * @return Array of time series selected in a time series view.
     */
    public TimeSeriesBlob[] getNeededBlobs(FewsTimeSeriesHeader header) throws DataStoreException {
        // Never-stored headers need no blobs.
        if (header.isNeverStored()) return TimeSeriesBlob.EMPTY_ARRAY;
        final TimeSeriesType timeSeriesType = header.getTimeSeriesSet().getTimeSeriesType();
        // Single task run mode uses its own selection.
        if (viewMode == TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN) {
            return getNeededBlobsAddedBySingleTaskRun(header);
        } else if (timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL || timeSeriesType == TimeSeriesType.ANNOTATION || timeSeriesType == TimeSeriesType.HISTORICAL_EVENT) {
            return getNeededBlobsExternalHistorical(
                    header.getTimeSeriesGroup(),
                    header.getStoredViewPeriod(),
                    header.getLastAvailableCyclePeriod());
        } else if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
            return getNeededBlobsExternalForecasting(header);
        } else if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
            return getNeededBlobsSimulatedHistorical(
                    header.getTimeSeriesGroup(),
                    header.getStoredViewPeriod(),
                    header.getLastAvailableCyclePeriod(),
                    header.getModuleInstanceRunDescriptor());
        } else if (timeSeriesType.isSimulatedForecastingOrTemporary()) {
            // Simulated forecasting or temporary.
            return getNeededBlobsSimulatedForecasting(header);
        }
        // Unknown types throw.
        throw new RuntimeException("TimeSeriesType class is modified");
    }

    /**
     * Returns the blobs that describe a data set for simulated forecasting time series types.
     * When allowDummyModuleInstanceRuns is set and the task run has no blobs, the task run
     * of the newest blob in the module instance run chain is used (if available).
     *
     * @param header Time series header descriptor.
     * @return Array of time series selected in a time series view.
     */
    private TimeSeriesBlob[] getNeededBlobsSimulatedForecasting(FewsTimeSeriesHeader header) throws DataStoreException {
        // The task run of the header's run.
        TaskRunDescriptor taskRunDescriptor = header.getModuleInstanceRunDescriptor().getTaskRunDescriptor();

        if (taskRunDescriptor == null) return TimeSeriesBlob.EMPTY_ARRAY;

        // Without blobs, a dummy run may borrow the newest task run in its chain.
        if (allowDummyModuleInstanceRuns &&
                header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING &&
                !isAnyBlobAvailableForTaskRun(header.getTimeSeriesGroup(), taskRunDescriptor) &&
                header.getStoredViewPeriod() != Period.ANY_TIME) {

            taskRunDescriptor = null;
            // The chain of the run.
            ModuleInstanceRunChain chain = moduleInstanceRunDescriptors.getChain(header.getModuleInstanceRunDescriptor());
            for (Iterator i = blobs.newToOldIterator(header.getTimeSeriesGroup()); i.hasNext();) {
                TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
                assert blob.getReferenceCounter() > 0;
                // The newest blob in the chain sets the task run.
                if (chain.contains(blob.getTaskRunDescriptor())) {
                    taskRunDescriptor = blob.getTaskRunDescriptor();
                    break;
                }
            }
            if (taskRunDescriptor != null) {
                // The chain is archived for forecasts.
                if (creatorTaskRunDescriptor != TaskRunDescriptor.NONE && creatorTaskRunDescriptor.isForecast()) {
                    creatorTaskRunDescriptor.getArchiveMetaData().addChainForModuleInstanceRun(header.getModuleInstanceRunDescriptor());
                }
            }
            if (taskRunDescriptor == null) return TimeSeriesBlob.EMPTY_ARRAY;
        }

        // The blobs of that task run.
        assert taskRunDescriptor != TaskRunDescriptor.NONE;
        Period storedViewPeriod = header.getStoredViewPeriod();
        Period cyclePeriod = header.getLastAvailableCyclePeriod();

        List<TimeSeriesBlob> res = null;
        for (Iterator i = blobs.newToOldIterator(header.getTimeSeriesGroup()); i.hasNext();) {
            TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
            assert blob.getReferenceCounter() > 0;
            // Only blobs in the period or cycle period.
            if (!blob.isAnyTimeCommon(storedViewPeriod, cyclePeriod)) continue;
            // Only of the task run.
            if (!blob.getTaskRunDescriptor().equals(taskRunDescriptor)) continue;
            // Only visible ones.
            if (!isBlobVisible(blob)) continue;
            if (res == null) res = new ArrayList<TimeSeriesBlob>(10);
            res.add(blob);
        }
        if (res == null) return TimeSeriesBlob.EMPTY_ARRAY;
        return res.toArray(new TimeSeriesBlob[res.size()]);
    }

    private boolean isAnyBlobAvailableForTaskRun(TimeSeriesGroup group, TaskRunDescriptor taskRunDescriptor) {
        // Any blob of the task run.
        for (Iterator i = blobs.newToOldIterator(group); i.hasNext();) {
            TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
            if (blob.getTaskRunDescriptor().equals(taskRunDescriptor)) return true;
        }
        return false;
    }

    private TimeSeriesBlob[] getNeededBlobsAddedBySingleTaskRun(FewsTimeSeriesHeader header) throws DataStoreException {
        List<TimeSeriesBlob> res = null;
        Period storedViewPeriod = header.getStoredViewPeriod();
        Period cyclePeriod = header.getLastAvailableCyclePeriod();
        // The header's activity and sample id.
        SystemActivityDescriptor systemActivityDescriptor = header.getTaskRunDescriptor().getSystemActivityDescriptor();
        String sampleId = header.getSampleId();
        for (Iterator i = blobs.newToOldIterator(header.getTimeSeriesGroup()); i.hasNext();) {
            TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
            // Modifiers are skipped.
            if (blob.getModifierDescriptor() != ModifierDescriptor.NONE) continue;
            assert blob.getReferenceCounter() > 0;
            // Same forecast time only.
            if (blob.getExternalForecastingStartTime() != header.getExternalForecastTime()) continue;
            if (systemActivityDescriptor != blob.getSystemActivityDescriptor()) continue;
            // Same sample id when given.
            if (sampleId != null && !ObjectUtils.equals(sampleId, blob.getSampleId())) continue;
            // In the period or cycle period.
            if (!blob.isAnyTimeCommon(storedViewPeriod, cyclePeriod)) continue;
            if (!isBlobVisible(blob)) continue;
            if (res == null) res = new ArrayList<TimeSeriesBlob>(10);
            res.add(blob);
        }
        if (res == null) return TimeSeriesBlob.EMPTY_ARRAY;
        return res.toArray(new TimeSeriesBlob[res.size()]);
    }

    /**
     * Returns array of needed blobs for simulated historical time series types.
     * The blobs are returned ordered from new to old.
     *
     * @param timeSeriesGroup                     Time series group to be searched.
     * @param storeViewPeriod                     Requested time series view.
     * @param lastAvailableCyclePeriod            Last available cycle period.
     * @param activeModuleInstanceRunDescriptor   Active module instance run descriptor.
     * @return Array of time series blobs.
     */
    private TimeSeriesBlob[] getNeededBlobsSimulatedHistorical(TimeSeriesGroup timeSeriesGroup,
                                                               Period storeViewPeriod,
                                                               Period lastAvailableCyclePeriod,
                                                               ModuleInstanceRunDescriptor activeModuleInstanceRunDescriptor)
                                                               throws DataStoreException {
        assert activeModuleInstanceRunDescriptor != ModuleInstanceRunDescriptor.NONE;

        // The chain of the active run.
        ModuleInstanceRunChain chain = moduleInstanceRunDescriptors.getChain(activeModuleInstanceRunDescriptor);

        // Archived for forecasts.
        if (creatorTaskRunDescriptor != TaskRunDescriptor.NONE && creatorTaskRunDescriptor.isForecast()) {
            creatorTaskRunDescriptor.getArchiveMetaData().addChainForModuleInstanceRun(activeModuleInstanceRunDescriptor);
        }

        TimeSeriesBlob lastBlob = null;
        List<TimeSeriesBlob> res = null;
        for (Iterator i = blobs.newToOldIterator(timeSeriesGroup); i.hasNext();) {
            TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
            // Modifiers are skipped.
            if (blob.getModifierDescriptor() != ModifierDescriptor.NONE) continue;
            assert lastBlob == null || blob.isOlderThan(lastBlob);
            assert blob.getReferenceCounter() > 0;
            assert blob.getTaskRunDescriptor() != null;
            assert blob.getTaskRunDescriptor() != TaskRunDescriptor.NONE;
            if (!blob.isAnyTimeCommon(storeViewPeriod, lastAvailableCyclePeriod)) continue;
            TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
            // Only blobs of task runs in the chain.
            if (!chain.contains(taskRunDescriptor)) continue;
            if (!isBlobVisible(blob)) continue;
            if (res == null) res = new ArrayList<TimeSeriesBlob>(10);
            res.add(blob);
            lastBlob = blob;
        }
        if (res == null) return TimeSeriesBlob.EMPTY_ARRAY;
        return res.toArray(new TimeSeriesBlob[res.size()]);
    }


    private TimeSeriesBlob[] getNeededBlobsExternalForecasting(FewsTimeSeriesHeader header) throws DataStoreException {
        // No forecast time means no blobs.
        if (header.getExternalForecastTime() == Long.MIN_VALUE) return TimeSeriesBlob.EMPTY_ARRAY;
        List<TimeSeriesBlob> res = null;
        Period storedViewPeriod = header.getStoredViewPeriod();
        Period cyclePeriod = header.getLastAvailableCyclePeriod();
        for (Iterator i = blobs.newToOldIterator(header.getTimeSeriesGroup()); i.hasNext();) {
            TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
            if (blob.getModifierDescriptor() != ModifierDescriptor.NONE) continue;
            assert blob.getReferenceCounter() > 0;
            // Same forecast time only.
            if (blob.getExternalForecastingStartTime() != header.getExternalForecastTime()) continue;
            if (!blob.isAnyTimeCommon(storedViewPeriod, cyclePeriod)) continue;
            if (!isBlobVisible(blob)) continue;
            if (res == null) res = new ArrayList<TimeSeriesBlob>(10);
            res.add(blob);
        }
        if (res == null) return TimeSeriesBlob.EMPTY_ARRAY;
        return res.toArray(new TimeSeriesBlob[res.size()]);
    }

    private TimeSeriesBlob[] getNeededBlobsExternalHistorical(TimeSeriesGroup timeSeriesGroup, Period storedViewPeriod, Period lastAvailableCyclePeriod) throws DataStoreException {
        List<TimeSeriesBlob> res = null;
        for (Iterator i = blobs.newToOldIterator(timeSeriesGroup); i.hasNext();) {
            TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
            // Modifiers are skipped.
            if (blob.getModifierDescriptor() != ModifierDescriptor.NONE) continue;
            assert blob.getReferenceCounter() > 0;
            // In the period or cycle period.
            if (!blob.isAnyTimeCommon(storedViewPeriod, lastAvailableCyclePeriod)) continue;
            if (!isBlobVisible(blob)) continue;
            if (res == null) res = new ArrayList<TimeSeriesBlob>(10);
            res.add(blob);
        }
        if (res == null) return TimeSeriesBlob.EMPTY_ARRAY;
        return res.toArray(new TimeSeriesBlob[res.size()]);
    }

    private boolean isBlobVisible(TimeSeriesBlob blob) throws DataStoreException {

        // Temporary blobs are only visible to their creator.
        if (blob.isTemporary()) {
            if (!blob.getSystemActivityDescriptor().equals(creatorSystemActivityDescriptor)) return false;
        }

        // Blobs of the creator.
        final boolean createdByRunning = blob.getSystemActivityDescriptor().equals(creatorSystemActivityDescriptor);
        final boolean createdByPerspective, visibleForPerspective;
        // Selected-run modes use the selection.
        if (viewMode.isSelectedRunsPerspectiveUsed()) {
            createdByPerspective = !selectedTaskRuns.isEmpty() && selectedTaskRuns.containsKey(blob.getSystemActivityDescriptor());
            visibleForPerspective = !selectedTaskRuns.isEmpty() && isVisibleForSelection(blob);
        } else {
            createdByPerspective = false;
            visibleForPerspective = false;
        }

        // Added-by-selected mode needs a selected creator.
        if (viewMode == TimeSeriesViewMode.ADDED_BY_SELECTED_RUNS && !createdByPerspective) return false;
        // Watched-by-selected mode needs a visible blob.
        if (viewMode == TimeSeriesViewMode.WATCHED_BY_SELECTED_RUNS && !visibleForPerspective) return false;
        // Others' blobs after the start are hidden.
        if (!createdByRunning && blob.getCreationTime() > maxBlobCreationTime ) return false;
        // Others' external what-if blobs are hidden in modes without selection.
        if (viewMode != TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN && !createdByRunning && blob.getTimeSeriesGroup().getTimeSeriesType().isExternal() &&
                blob.isCreatedByWhatIf() && !viewMode.isSelectedRunsPerspectiveUsed()) return false;
        return true;
    }

    private boolean isVisibleForSelection(TimeSeriesBlob timeSeriesBlob) throws DataStoreException {
        // Visible for any selected run.
        for (TaskRunDescriptor taskRunDescriptor : selectedTaskRuns) {
            ArchiveMetaData archiveMetaData = taskRunDescriptor.getArchiveMetaData();
            // The run's own blobs.
            if (timeSeriesBlob.getSystemActivityDescriptor().equals(taskRunDescriptor.getSystemActivityDescriptor())) {
                return true;
            } else if (archiveMetaData == null || archiveMetaData.isEmpty()) {
                // Without metadata, blobs created by the dispatch time.
                if (timeSeriesBlob.getCreationTime() <= taskRunDescriptor.getDispatchTime()) return true;
            } else {

                // With metadata, by the earlier of the latest available time and the dispatch
                // time.
                long latestCreationTime = archiveMetaData.getLatestAvailableTime(taskRunDescriptor.getForecastingShellId());
                if (taskRunDescriptor.getDispatchTime() < latestCreationTime) latestCreationTime = taskRunDescriptor.getDispatchTime();
                if (timeSeriesBlob.getCreationTime() <= latestCreationTime) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates the time series queries needed to read the given headers.
     *
     * @return TimeSeriesQueries to read.
     */
    public TimeSeriesQueries getTimeSeriesQueries(FewsTimeSeriesHeaders headers) {
        // One query list for the headers.
        TimeSeriesQueries res = new TimeSeriesQueries(headers.size());
        createTimeSeriesQueries(headers, res);
        return res;
    }

    private void createTimeSeriesQueries(FewsTimeSeriesHeaders headers, TimeSeriesQueries res) {
        for (int i = 0, n = headers.size(); i < n; i++) {
            FewsTimeSeriesHeader header = headers.get(i);
            TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
            // Unstored groups get no query.
            if (timeSeriesGroup.getIndex() == -1) continue;
            Period period = header.getStoredViewPeriod();
            Period cyclePeriod = header.getLastAvailableCyclePeriod();
            TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
            // Historical types query by period.
            if (timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL || timeSeriesType == TimeSeriesType.ANNOTATION || timeSeriesType == TimeSeriesType.HISTORICAL_EVENT) {
                res.add(timeSeriesGroup, period);
                if (cyclePeriod != Period.NEVER) res.add(timeSeriesGroup, cyclePeriod);
            } else if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
                // Forecasts without a forecast time get no query.
                if (header.getExternalForecastTime() == Long.MIN_VALUE) continue;
                res.add(timeSeriesGroup, period, header.getExternalForecastTime());
                if (cyclePeriod != Period.NEVER) res.add(timeSeriesGroup, cyclePeriod, header.getExternalForecastTime());
            } else if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
                // Simulated historical needs a run.
                if (header.getModuleInstanceRunDescriptor() == ModuleInstanceRunDescriptor.NONE) continue;
                ModuleInstanceRunChain chain = moduleInstanceRunDescriptors.getChain(header.getModuleInstanceRunDescriptor());
                res.add(timeSeriesGroup, period, chain);
                if (cyclePeriod != Period.NEVER) res.add(timeSeriesGroup, cyclePeriod, chain);
            } else {
                assert timeSeriesType.isSimulatedForecastingOrTemporary();
                // The history group of simulated forecasts.
                if (header.getSimulatedHistoricalTimeSeriesGroup() != null &&
                        header.getSimulatedHistoricalTimeSeriesGroup().getIndex() != -1 &&
                        header.getSimulatedHistoricalModuleInstanceRunDescriptor() != ModuleInstanceRunDescriptor.NONE) {
                    ModuleInstanceRunChain chain = moduleInstanceRunDescriptors.getChain(header.getSimulatedHistoricalModuleInstanceRunDescriptor());
                    res.add(header.getSimulatedHistoricalTimeSeriesGroup(), period, chain);
                    if (cyclePeriod != Period.NEVER) res.add(header.getSimulatedHistoricalTimeSeriesGroup(), cyclePeriod, chain);
                }
                // The forecast needs a run.
                if (header.getModuleInstanceRunDescriptor() == ModuleInstanceRunDescriptor.NONE) continue;
                res.add(timeSeriesGroup, period, header.getModuleInstanceRunDescriptor());
                if (cyclePeriod != Period.NEVER) res.add(timeSeriesGroup, cyclePeriod, header.getModuleInstanceRunDescriptor());
            }

            // add standalone modifier period
            TimeSeriesGroup modifierGroup = getModifierTimeSeriesGroup(header);
            // The stored period of headers with modifiers.
            if (modifierGroup  != null && header.getStoredViewPeriod() != Period.ANY_TIME) {
               res.add(timeSeriesGroup, header.getStoredViewPeriod());
            }

        }

    }

    // Cached search period.
    private Period cachedExternalForecastSearchPeriod = Period.NEVER;
    private Period getExternalForecastSearchPeriod(long maxAge) {
        // No maximum age means an open start.
        final long startTime = maxAge == Long.MAX_VALUE ? Long.MIN_VALUE : systemTime - maxAge;
        Period res = cachedExternalForecastSearchPeriod;
        // Reused when equal.
        if (res.equals(startTime, systemTime)) return res;
        res = new Period(startTime, systemTime);
        cachedExternalForecastSearchPeriod = res;
        return res;
    }

    private Period applyOverrulingPeriod(Period period, TimeSeriesSet timeSeriesSet, Period overrulingPeriod) {
        // No overruling period leaves the period.
        if (overrulingPeriod == null) return period;

        // Forecast reads are not always overruled.
        boolean forecastPeriod = timeSeriesSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST
                || timeSeriesSet.getRelativeForecastPeriod() != RelativePeriod.NEVER;

        boolean overruleAlways = overruleViewPeriodAlways && !forecastPeriod;

        // The set's or the always flag.
        boolean startOverrulable = timeSeriesSet.isStartOverrulable() || overruleAlways;
        boolean endOverrulable = timeSeriesSet.isEndOverrulable() || overruleAlways;

        // Open overruling ends are ignored except ANY_TIME.
        boolean overruleStart = startOverrulable &&
                (overrulingPeriod.getStartTime() != Long.MIN_VALUE || overrulingPeriod == Period.ANY_TIME);
        boolean overruleEnd = endOverrulable &&
                (overrulingPeriod.getEndTime() != Long.MAX_VALUE || overrulingPeriod == Period.ANY_TIME);

        long startTime = period.getStartTime();
        long endTime = period.getEndTime();
        // The start is overruled when earlier, open, or always.
        if (overruleStart && (overruleViewPeriodAlways || overrulingPeriod.getStartTime() < startTime || startTime == Long.MIN_VALUE)) {
            startTime = overrulingPeriod.getStartTime();
        }

        // The end is replaced.
        if (overruleEnd) endTime = overrulingPeriod.getEndTime();

        // Unchanged period.
        if (period.getStartTime() == startTime && period.getEndTime() == endTime) return period;

        // Start after end gives NEVER.
        if (startTime > endTime) return Period.NEVER;

        // Existing objects are reused.
        if (overrulingPeriod.equals(startTime, endTime)) return overrulingPeriod;

        if (period.equals(startTime, endTime)) return period;

        return new Period(startTime, endTime);
    }

    /**
     * Widens the period by viewPeriodExtensionMillis at both ends, e.g. 10:00 to 12:00 extended by
     * 3600000 ms gives 09:00 to 13:00. Zero returns the same period and Long.MAX_VALUE means
     * unbounded; Period.NEVER and open ends stay as they are.
     */
    private Period applyViewPeriodExtensionMillis(Period period) {
        // Zero or NEVER is returned as is.
        if (viewPeriodExtensionMillis == 0 || period == Period.NEVER) return period;
        if (viewPeriodExtensionMillis == Long.MAX_VALUE) return Period.ANY_TIME;
        // Open ends stay open.
        long startTime = period.getStartTime() == Long.MIN_VALUE ? Long.MIN_VALUE : MathUtils.inc(period.getStartTime(), -viewPeriodExtensionMillis);
        long endTime = period.getEndTime() == Long.MAX_VALUE ? Long.MAX_VALUE : MathUtils.inc(period.getEndTime(), viewPeriodExtensionMillis);
        return Period.create(startTime, endTime);
    }

    private Period applyDefaultPeriod(
            Period period,
            TimeSeriesSet timeSeriesSet
    ) throws DataStoreException {

        // NEVER stays NEVER.
        if (period == Period.NEVER) return Period.NEVER;

        // Complete forecasts are not changed.
        if (timeSeriesSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) return period;

        // The relative view period, else the forecast one.
        RelativePeriod relativePeriod = timeSeriesSet.getRelativeViewPeriod() != RelativePeriod.NEVER ? timeSeriesSet.getRelativeViewPeriod() : timeSeriesSet.getRelativeForecastPeriod();

        // Bounded periods need no default.
        if (relativePeriod.getRelativeStartTime() != Long.MIN_VALUE && relativePeriod.getRelativeEndTime() != Long.MAX_VALUE) {
            return period; // not affected by default period
        }

        // Open ends need a default period.
        if (defaultViewPeriod == null)
            throw new DataStoreException("It is required to specify the relative start and time "
                    + "in the time series sets when you do not have an overruling period or creatorModuleInstanceDescriptor\n" + timeSeriesSet);

        // Both open start and open default start throw.
        if (defaultViewPeriod.getStartTime() == Long.MIN_VALUE && relativePeriod.getRelativeStartTime() == Long.MIN_VALUE)
            throw new IllegalArgumentException("It is required to specify the relative start time of the time series set\n"
                    + "First export a state\n" + timeSeriesSet);

        // Both open end and open default end throw.
        if (defaultViewPeriod.getEndTime() == Long.MAX_VALUE && relativePeriod.getRelativeEndTime() == Long.MAX_VALUE)
            throw new IllegalArgumentException("It is required to specify the relative end time of the time series set\n"
                    + timeSeriesSet);

        long startTime = period.getStartTime();
        long endTime = period.getEndTime();

        // unspecified relative start or end is taken from the default view period
        if (relativePeriod.getRelativeStartTime() == Long.MIN_VALUE) startTime = defaultViewPeriod.getStartTime();
        // Open ends take the default's.
        if (relativePeriod.getRelativeEndTime() == Long.MAX_VALUE) endTime = defaultViewPeriod.getEndTime();

        // Start after end gives NEVER.
        if (startTime > endTime) return Period.NEVER;
        // Reused when equal.
        if (defaultViewPeriod.equals(startTime, endTime)) return defaultViewPeriod; // reuse equal default
        if (period.equals(startTime, endTime)) return period; // reuse equal original period

        return new Period(startTime, endTime);
    }

    @Override
    public String toString() {
        // The activity, with module instance if any.
        if (creatorModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE)
            return creatorSystemActivityDescriptor.toString() + ':' + creatorModuleInstanceDescriptor.toString();
        else
            return creatorSystemActivityDescriptor.toString();
    }

    private static boolean containsSimulated(TimeSeriesArrays arrays) {
        // Any simulated header.
        for (int i = 0; i < arrays.size(); i++) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) arrays.get(i).getHeader();
            if (header.getTimeSeriesSet().getTimeSeriesType().isSimulated()) return true;
        }
        return false;
    }

    private static void checkTimeSteps(TimeSeriesArrays arrays) {
        // Each array's step.
        int n = arrays.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            TimeStep timeStep = header.getTimeStep();
            // Must equal the header's.
            if (!timeStep.equals(array.getTimeStep())) {
                throw new IllegalStateException("TimeStep from array differs from descriptor in TimeSeriesSet:" + header + ':' + timeStep + ':' + array.getTimeStep());
            }
        }
    }

    private void checkModuleInstanceIds(TimeSeriesArrays arrays) {
        // Allowed writing skips this check.
        if (allowWriteSimulatedBelongingToAlreadyRunnedModuleInstance) return;

        int n = arrays.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
            // Sets of several module instances without the creator's are refused.
            if (!timeSeriesSet.getTimeSeriesType().isExternal() &&
                    timeSeriesSet.getModuleInstanceDescriptors().size() != 1 &&
                    !timeSeriesSet.getModuleInstanceDescriptors().containsId(creatorModuleInstanceDescriptor.getId())
                    ) {
                throw new IllegalArgumentException("A module instance run may only write simulated series for its own module instance");
            }
        }
    }

    public boolean isOnlyModifiedPartOfExternalArraysStored() {
        return onlyModifiedPartOfExternalArraysStored;
    }

    public void setOnlyModifiedPartOfExternalArraysStored(boolean onlyModifiedPartOfExternalArraysStored) {
        this.onlyModifiedPartOfExternalArraysStored = onlyModifiedPartOfExternalArraysStored;
    }

    public boolean isOnlyModifiedPartOfSimulatedArraysStored() {
        return onlyModifiedPartOfSimulatedArraysStored;
    }

    public void setOnlyModifiedPartOfSimulatedArraysStored(boolean onlyModifiedPartOfSimulatedArraysStored) {
        this.onlyModifiedPartOfSimulatedArraysStored = onlyModifiedPartOfSimulatedArraysStored;
    }

    public boolean isPreserveValuesAndManualFlags() {
        return preserveValuesAndManualFlags;
    }

    public void setPreserveValuesAndManualFlags(boolean preserveValuesAndManualFlags) {
        this.preserveValuesAndManualFlags = preserveValuesAndManualFlags;
    }

    public boolean isValidatedOnWrite() {
        return validatedOnWrite;
    }

    public void setValidatedOnWrite(boolean validatedOnWrite) {
        this.validatedOnWrite = validatedOnWrite;
    }

    public boolean isMissingSimulatedHistoricalVisible() {
        return missingSimulatedHistoricalVisible;
    }

    public void setMissingSimulatedHistoricalVisible(boolean missingSimulatedHistoricalVisible) {
        this.missingSimulatedHistoricalVisible = missingSimulatedHistoricalVisible;
    }

    public boolean isMissingSimulatedForecastVisible() {
        return missingSimulatedForecastVisible;
    }

    public void setMissingSimulatedForecastVisible(boolean missingSimulatedForecastVisible) {
        this.missingSimulatedForecastVisible = missingSimulatedForecastVisible;
    }

    public boolean isMissingExternalForecastVisible() {
        return missingExternalForecastVisible;
    }

    public void setMissingExternalForecastVisible(boolean missingExternalForecastVisible) {
        this.missingExternalForecastVisible = missingExternalForecastVisible;
    }

    public boolean isMissingSampleVisible() {
        return missingSampleVisible;
    }

    public void setMissingSampleVisible(boolean missingSampleVisible) {
        this.missingSampleVisible = missingSampleVisible;
    }

    public boolean isExtendIrregularTimeStepPeriod() {
        return extendIrregularTimeStepPeriod;
    }

    public void setExtendIrregularTimeStepPeriod(boolean extendIrregularTimeStepPeriod) {
        this.extendIrregularTimeStepPeriod = extendIrregularTimeStepPeriod;
    }

    public boolean isOverlayIconsForMissingViewPeriodVisible() {
        return overlayIconsForMissingViewPeriodVisible;
    }

    public void setOverlayIconsForMissingViewPeriodVisible(boolean overlayIconsForMissingViewPeriodVisible) {
        this.overlayIconsForMissingViewPeriodVisible = overlayIconsForMissingViewPeriodVisible;
    }

    public int getForecastSearchCount() {
        return forecastSearchCount;
    }

    public Period getForecastSearchPeriod() {
        return forecastSearchPeriod;
    }

    public void setForecastSearchCount(int forecastSearchCount) {
        // Negative counts are refused.
        if (forecastSearchCount < 0) throw new IllegalArgumentException("recentForecastsCount < 0");
        this.forecastSearchCount = forecastSearchCount;
    }

    public void setForecastSearchPeriod(Period period) {
        this.forecastSearchPeriod = period;
    }

    /**
     * This view searches one period: several search periods are searched as the one period that
     * spans them all.
     */
    public void setForecastSearchPeriods(Period... forecastSearchPeriods) {
        // Null arrays and entries are refused.
        if (forecastSearchPeriods == null) throw new IllegalArgumentException("forecastSearchPeriods == null");
        Period res = null;
        for (Period period : forecastSearchPeriods) {
            if (period == null) throw new IllegalArgumentException("forecastSearchPeriods contains null");
            // The span of all periods: 01:00-03:00 and 05:00-06:00 give 01:00-06:00.
            res = res == null ? period : new Period(Math.min(res.getStartTime(), period.getStartTime()), Math.max(res.getEndTime(), period.getEndTime()));
        }
        this.forecastSearchPeriod = res;
    }

    /**
     * With one search period, the count per search period is the search count.
     */
    public void setForecastSearchCountPerSearchPeriod(int count) {
        // The count applies to the single period.
        setForecastSearchCount(count);
    }

    public int getForecastSearchCountPerSearchPeriod() {
        return forecastSearchCount;
    }

    public RegionConfig getRegionConfig() {
        return regionConfig;
    }

    public TimeSeriesBlobs getBlobs() {
        return blobs;
    }

    /**
     * The task run that creates the time series written through this view.
     */
    public TaskRunDescriptor getRunningTaskRunDescriptor() {
        return creatorTaskRunDescriptor;
    }

    public TimeSeriesArray readRatingCurve(Period period, Location location, QualifierSet qualifierSet) throws DataStoreException {
        // The overruling period is swapped in and restored in finally.
        Period savedOverrulingViewPeriod = overrulingViewPeriod;
        overrulingViewPeriod = period;
        try {
            return read(createReadRatingCurvesHeader(location, qualifierSet));
        } finally {
            overrulingViewPeriod = savedOverrulingViewPeriod;
        }
    }

    // Download modes kept for callers.
    public static enum ExternalDataDownloadMode {
        NO_DOWNLOAD,
        SYNCHRONOUS_DOWNLOAD,
        ASYNCHRONOUS_DOWNLOAD,
        ONLY_MIN_MAX_VALUES,
    }

    // Ensemble member modes kept for callers.
    public static enum RemoveEmptyDynamicEnsembleMembersForReadCompleteForecast {
        ALWAYS,
        NEVER,
    }

    /*
     * Read options that other views apply while building headers; this view keeps them for its
     * callers (viewPeriodExtensionMillis it applies in getViewPeriod).
     */
    private Period geometryAndRelationPeriod = null;
    private boolean shiftInvalidStartTimeToLaterValidTime = false;
    private boolean shiftInvalidEndTimeToEarlierValidTime = false;
    private boolean unreliablesVisible = true;
    // Applied in getViewPeriod.
    private long viewPeriodExtensionMillis = 0;
    private long[] selectedForecastTimeZeros = null;
    private long[] selectedExternalForecastTimes = null;
    // Used in privateRead for irregular arrays.
    private boolean removeDeletedOnRead = true;
    // Used in read.
    private boolean emptyTimeSeriesVisible = true;
    private boolean removeDuplicateTimeSeries = false;
    private boolean removeArchiveMissingOnRead = false;
    private ExternalDataDownloadMode externalDataIntegrationMode = ExternalDataDownloadMode.NO_DOWNLOAD;
    private RemoveEmptyDynamicEnsembleMembersForReadCompleteForecast removeEmptyDynamicEnsembleMembersForReadCompleteForecast = RemoveEmptyDynamicEnsembleMembersForReadCompleteForecast.NEVER;

    public Period getGeometryAndRelationPeriod() {
        return geometryAndRelationPeriod;
    }

    public void setGeometryAndRelationPeriod(Period geometryAndRelationPeriod) {
        this.geometryAndRelationPeriod = geometryAndRelationPeriod;
    }

    public void setShiftInvalidStartTimeToLaterValidTime(boolean shiftInvalidStartTimeToLaterValidTime) {
        this.shiftInvalidStartTimeToLaterValidTime = shiftInvalidStartTimeToLaterValidTime;
    }

    public void setShiftInvalidEndTimeToEarlierValidTime(boolean shiftInvalidEndTimeToEarlierValidTime) {
        this.shiftInvalidEndTimeToEarlierValidTime = shiftInvalidEndTimeToEarlierValidTime;
    }

    public void setUnreliablesVisible(boolean unreliablesVisible) {
        this.unreliablesVisible = unreliablesVisible;
    }

    public void setViewPeriodExtensionMillis(long viewPeriodExtensionMillis) {
        // Negative extensions are refused.
        if (viewPeriodExtensionMillis < 0) throw new IllegalArgumentException("viewPeriodExtensionMillis < 0");
        this.viewPeriodExtensionMillis = viewPeriodExtensionMillis;
    }

    public long[] getSelectedForecastTimeZeros() {
        return selectedForecastTimeZeros;
    }

    public void setSelectedForecastTimeZeros(long[] selectedForecastTimeZeros) {
        this.selectedForecastTimeZeros = selectedForecastTimeZeros;
    }

    public long[] getSelectedExternalForecastTimes() {
        return selectedExternalForecastTimes;
    }

    public void setSelectedExternalForecastTimes(long[] selectedExternalForecastTimes) {
        this.selectedExternalForecastTimes = selectedExternalForecastTimes;
    }

    public void setEmptyTimeSeriesVisible(boolean emptyTimeSeriesVisible) {
        this.emptyTimeSeriesVisible = emptyTimeSeriesVisible;
    }

    public void setRemoveDeletedOnRead(boolean removeDeletedOnRead) {
        this.removeDeletedOnRead = removeDeletedOnRead;
    }

    public boolean isRemoveDuplicateTimeSeries() {
        return removeDuplicateTimeSeries;
    }

    public void setRemoveDuplicateTimeSeries(boolean removeDuplicateTimeSeries) {
        this.removeDuplicateTimeSeries = removeDuplicateTimeSeries;
    }

    public void setRemoveArchiveMissingOnRead(boolean removeArchiveMissingOnRead) {
        this.removeArchiveMissingOnRead = removeArchiveMissingOnRead;
    }

    public void setAllowDummyModuleRuns(boolean allowDummyModuleRuns) {
        // Same as setAllowDummyModuleInstanceRuns.
        setAllowDummyModuleInstanceRuns(allowDummyModuleRuns);
    }

    public void setExternalDataIntegrationMode(ExternalDataDownloadMode externalDataIntegrationMode) {
        this.externalDataIntegrationMode = externalDataIntegrationMode;
    }

    public void setRemoveEmptyDynamicEnsembleMembersForReadCompleteForecast(RemoveEmptyDynamicEnsembleMembersForReadCompleteForecast value) {
        this.removeEmptyDynamicEnsembleMembersForReadCompleteForecast = value;
    }

    public boolean isModifiersVisible() {
        return modifiersVisible;
    }

    public void setModifiersVisible(boolean modifiersVisible) {
        this.modifiersVisible = modifiersVisible;
    }

    public boolean isDisplayUnitsUsed() {
        return displayUnitsUsed;
    }

    public void setDisplayUnitsUsed(boolean displayUnitsUsed) {
        this.displayUnitsUsed = displayUnitsUsed;
    }

    public boolean isLogWarningCacheSizeIsTooSmallWarning() {
        return logWarningCacheSizeIsTooSmallWarning;
    }

    public void setLogWarningCacheSizeIsTooSmallWarning(boolean logWarningCacheSizeIsTooSmallWarning) {
        this.logWarningCacheSizeIsTooSmallWarning = logWarningCacheSizeIsTooSmallWarning;
    }

    /**
     * The modifiers stored for the series of the headers (each header's set at its location).
     */
    public ModifierDescriptor[] getModifierDescriptors(FewsTimeSeriesHeaders headers) throws DataStoreException {
        // Each header's set at its location.
        TimeSeriesSet[] sets = new TimeSeriesSet[headers.size()];
        for (int i = 0; i < sets.length; i++) {
            FewsTimeSeriesHeader header = headers.get(i);
            sets[i] = header.getTimeSeriesSet().createForLocation(header.getLocation());
        }
        // The store's modifiers for those sets.
        return blobs.getModifierDescriptors(new TimeSeriesSets(sets));
    }

    /**
     * Bits of TimeSeriesInfoStatistics that callers need in the infos this view creates. The infos
     * of this view always hold all their statistics, so a smaller selection only tells what is
     * asked for.
     */
    private long calculatedStatistics = -1L;
    private boolean globalDatumPossibleWithoutHeight = false;
    private boolean firingChangeEventsEnabled = true;

    public void setCalculatedStatistics(long calculatedStatistics) {
        // All bits by default.
        this.calculatedStatistics = calculatedStatistics;
        // statistics beyond the fast flags are read from the data: the infos are full ones
        fullTimeSeriesInfos = (calculatedStatistics & ~TimeSeriesInfoStatistics.FAST) != 0;
    }

    public long getCalculatedStatistics() {
        return calculatedStatistics;
    }

    /**
     * Whether series may be shown relative to the global datum for locations without a height.
     */
    public void setGlobalDatumPossibleWithoutHeight(boolean globalDatumPossibleWithoutHeight) {
        this.globalDatumPossibleWithoutHeight = globalDatumPossibleWithoutHeight;
    }

    public boolean isGlobalDatumPossibleWithoutHeight() {
        return globalDatumPossibleWithoutHeight;
    }

    /**
     * This view fires no change events of its own; the flag is kept for callers that switch them
     * off during a bulk read.
     */
    public void setFiringChangeEventsEnabled(boolean firingChangeEventsEnabled) {
        this.firingChangeEventsEnabled = firingChangeEventsEnabled;
    }

    public boolean isFiringChangeEventsEnabled() {
        return firingChangeEventsEnabled;
    }

    public boolean isLocalDatum() {
        return localDatum;
    }

    public void setLocalDatum(boolean localDatum) {
        this.localDatum = localDatum;
    }

    public boolean isFullTimeSeriesInfos() {
        return fullTimeSeriesInfos;
    }

    public void setFullTimeSeriesInfos(boolean fullTimeSeriesInfos) {
        this.fullTimeSeriesInfos = fullTimeSeriesInfos;
    }

    public boolean isLogInfoAboutModifiedPart() {
        return logInfoAboutModifiedPart;
    }

    public void setLogInfoAboutModifiedPart(boolean logInfoAboutModifiedPart) {
        this.logInfoAboutModifiedPart = logInfoAboutModifiedPart;
    }

    public void setValidationEventLogged(boolean validationEventLogged) {
        validationController.setValidationEventLogged(validationEventLogged);
    }

    public boolean isAllowWriteSimulatedBelongingToAlreadyRunnedModuleInstance() {
        return allowWriteSimulatedBelongingToAlreadyRunnedModuleInstance;
    }

    public void setAllowWriteSimulatedBelongingToAlreadyRunnedModuleInstance(boolean v) {
        this.allowWriteSimulatedBelongingToAlreadyRunnedModuleInstance = v;
    }

    public boolean isAllowDummyModuleInstanceRuns() {
        return allowDummyModuleInstanceRuns;
    }

    public void setAllowDummyModuleInstanceRuns(boolean allowDummyModuleInstanceRuns) {
        this.allowDummyModuleInstanceRuns = allowDummyModuleInstanceRuns;
    }

    public Ensemble getDefaultEnsemble() {
        return defaultEnsemble;
    }

    public void setDefaultEnsemble(Ensemble defaultEnsemble) {
        // Null is refused.
        if (defaultEnsemble == null) throw new IllegalArgumentException("defaultEnsemble == null");
        this.defaultEnsemble = defaultEnsemble;
    }

    public void setReduceEnsemblesWithoutRelativeViewPeriodToOneMember(boolean reduceEnsemblesWithoutRelativeViewPeriodToOneMember) {
        this.reduceEnsemblesWithoutRelativeViewPeriodToOneMember = reduceEnsemblesWithoutRelativeViewPeriodToOneMember;
    }

    public TaskRunDescriptors getSelectedTaskRuns() {
        return selectedTaskRuns;
    }

    public void setTaskRunSelection(TaskRunDescriptor taskRunDescriptorSelection) {
        if (taskRunDescriptorSelection == null) throw new IllegalArgumentException("taskRunDescriptorSelection == null");
        // NONE gives an empty selection.
        this.selectedTaskRuns = taskRunDescriptorSelection == TaskRunDescriptor.NONE
                ? TaskRunDescriptors.NONE
                : new TaskRunDescriptors(taskRunDescriptorSelection);
    }

    public void setTaskRunSelection(TaskRunDescriptors taskRunDescriptorSelection) {
        if (taskRunDescriptorSelection == null) throw new IllegalArgumentException("taskRunDescriptorSelection == null");
        this.selectedTaskRuns = taskRunDescriptorSelection;
    }

    public ThresholdGroupList getSelectedThresholdGroups() {
        return selectedThresholdGroups;
    }

    public void setSelectedThresholdGroups(ThresholdGroupList selectedThresholdGroups) {
        if (selectedThresholdGroups == null) throw new IllegalArgumentException("selectedThresholdGroups == null");
        this.selectedThresholdGroups = selectedThresholdGroups;
    }

    public TimeSeriesViewMode getViewMode() {
        return viewMode;
    }

    public void setViewMode(TimeSeriesViewMode viewMode) {
        // Null is refused.
        if (viewMode == null) throw new IllegalArgumentException("viewMode == null");
        this.viewMode = viewMode;
    }

    public boolean isDownloadScheduledOnDemand() {
        return downloadScheduledOnDemand;
    }

    public void setDownloadScheduledOnDemand(boolean downloadScheduledOnDemand) {
        this.downloadScheduledOnDemand = downloadScheduledOnDemand;
    }

    private long[] getExternalForecastTimes(
            TimeSeriesSet timeSeriesSet,
            Location location,
            Ensemble ensemble
    ) throws DataStoreException {
        // Non-forecast sets get the unknown time.
        if (timeSeriesSet.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING) return UNKNOWN_EXTERNAL_FORECAST_TIME;

        // Default: one forecast time.
        if (forecastSearchPeriod == null && forecastSearchCount == 0) {
            long res =  getDefaultExternalForecastTime(timeSeriesSet, location, ensemble);

            // None found: unknown or none.
            if (res == Long.MIN_VALUE)
                return missingExternalForecastVisible ? UNKNOWN_EXTERNAL_FORECAST_TIME : LongArrayUtils.EMPTY_ARRAY;
            else
                return new long[] {res};
        }

        // Otherwise several.
        return getMultipleExternalForecastTimes(timeSeriesSet, location, ensemble);
    }

    private long[] getMultipleExternalForecastTimes(
            TimeSeriesSet timeSeriesSet,
            Location location,
            Ensemble ensemble
    ) throws DataStoreException {
        Set<Long> set = new HashSet<Long>(50);
        // The what-if task run.
        TaskRunDescriptor whatIfTaskRunDescriptor = getExternalWhatIfTaskRunDescriptor();

        // The search period or all up to the system time.
        Period searchPeriod = forecastSearchPeriod == null
                ? getExternalForecastSearchPeriod(Long.MAX_VALUE)
                : forecastSearchPeriod;

        int n = ensemble.size();
        for (int i = 0; i < n; i++) {
            EnsembleMember ensembleMember = ensemble.get(i);

            // Per member group.
            TimeSeriesGroup group = getInternalTimeSeriesGroup(timeSeriesSet, location, ensembleMember);
            if (group != null) {
                long[] externalForecastTimes = blobs.getExternalForecastTimes(
                        group, searchPeriod, whatIfTaskRunDescriptor);
                for (int j = 0; j < externalForecastTimes.length; j++) {
                    set.add(externalForecastTimes[j]);
                }
            }
        }

        // None found: unknown or none.
        if (set.isEmpty())
            return missingExternalForecastVisible ? UNKNOWN_EXTERNAL_FORECAST_TIME : LongArrayUtils.EMPTY_ARRAY;

        // sort recent forecasts first
        Long[] array = set.toArray(new Long[set.size()]);
        // Newest first.
        Arrays.sort(array, Collections.reverseOrder());

        // Cut to the count.
        if (forecastSearchCount != 0 && array.length > forecastSearchCount) {
            array = ObjectArrayUtils.resize(array, forecastSearchCount);
        }

        return LongArrayUtils.unbox(array);
    }

    private TaskRunDescriptor getExternalWhatIfTaskRunDescriptor() {
        TaskRunDescriptor res;
        // Selected modes use the first selected run.
        if (viewMode == TimeSeriesViewMode.ADDED_BY_SELECTED_RUNS
                || viewMode == TimeSeriesViewMode.WATCHED_BY_SELECTED_RUNS) {
            res = selectedTaskRuns == TaskRunDescriptors.NONE
                    ? TaskRunDescriptor.NONE
                    : selectedTaskRuns.iterator().next();
        } else {
            res = creatorTaskRunDescriptor;
        }

        // NONE without a run.
        if (res == TaskRunDescriptor.NONE) return TaskRunDescriptor.NONE;
        // Only what-if runs.
        if (res.getTaskDescriptor().getWhatIfScenarioDescriptor() == null) return TaskRunDescriptor.NONE;

        return res;
    }

    public long getLastExternalForecastTime(TimeSeriesSets timeSeriesSets) {
        // Over all groups of the sets.
        return blobs.getLastExternalForecastTime(getAnyTimeAnyForecastTimeSeriesQueries(timeSeriesSets));
    }

    public long getLastTime(TimeSeriesSets timeSeriesSets) {
        return blobs.getLastTime(getAnyTimeAnyForecastTimeSeriesQueries(timeSeriesSets));
    }

    public TaskRunDescriptor getLastForecast(TimeSeriesSets timeSeriesSets) throws DataStoreException {
        return blobs.getLastForecast(getAnyTimeAnyForecastTimeSeriesQueries(timeSeriesSets));
    }

    public long getLastNonWhatIfNonModifierExternalForecastTime(TimeSeriesSets timeSeriesSets) {
        return blobs.getLastNonWhatIfNonModifierNonTemporaryExternalForecastTime(getAnyTimeAnyForecastTimeSeriesQueries(timeSeriesSets));
    }
 

     private TimeSeriesQueries getAnyTimeAnyForecastTimeSeriesQueries(TimeSeriesSets timeSeriesSets) {
        // Main member groups over any time.
        TimeSeriesQueries res = new TimeSeriesQueries(10);
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            TimeSeriesSet set = timeSeriesSets.get(i);
            Locations locations = set.getLocations();
            for (int j = 0, m = locations.size(); j < m; j++) {
                Location location = locations.get(j);
                TimeSeriesGroup g = getInternalTimeSeriesGroup(set, location, EnsembleMember.MAIN);
                if (g != null)
                    res.add(g, Period.ANY_TIME);
            }
        }
        return res;
    }

     public TaskRunDescriptor getCreatorTaskRunDescriptor() {
        return creatorTaskRunDescriptor;
    }

    public ModuleInstanceDescriptor getCreatorModuleInstanceDescriptor() {
        return creatorModuleInstanceDescriptor;
    }

    public String getWriteSampleId() {
        return writeSampleId;
    }

    public void setWriteSampleId(final String writeSampleId) {
        // Blank ids are refused.
        if (writeSampleId != null && writeSampleId.trim().length() == 0)
            throw new IllegalArgumentException("writeSampleId != null && writeSampleId.trim().length() == 0");
        this.writeSampleId = writeSampleId;
    }

    public long getOnWriteCreationTime() {
        return onWriteCreationTime;
    }

    public void setOnWriteCreationTime(long onWriteCreationTime) {
        // Whole seconds only.
        if (onWriteCreationTime % 1000 != 0)
            throw new IllegalArgumentException("onWriteCreationTime not rounded to whole seconds");
        this.onWriteCreationTime = onWriteCreationTime;
    }

    public Period getOverrulingViewPeriod() {
        return overrulingViewPeriod;
    }

    public void setOverrulingViewPeriod(final Period overrulingViewPeriod) {
        // Clears the per-series map.
        this.overrulingViewPeriod = overrulingViewPeriod;
        this.overrulingViewPeriodPerTimeSeries = null;
    }

    public void setOverrulingViewPeriodPerTimeSeries(final IntMap<Period> overrulingPeriodPerTimeSeries) throws DataStoreException {
        // Clears the single period.
        this.overrulingViewPeriodPerTimeSeries = overrulingPeriodPerTimeSeries;
        this.overrulingViewPeriod = null;
    }

    public boolean isOverruleViewPeriodAlways() {
        return overruleViewPeriodAlways;
    }

    public void setOverruleViewPeriodAlways(final boolean overruleViewPeriodAlways) {
        this.overruleViewPeriodAlways = overruleViewPeriodAlways;
    }

    public Period getDefaultViewPeriod() {
        return defaultViewPeriod;
    }

    public void setDefaultViewPeriod(final Period defaultViewPeriod) {
        this.defaultViewPeriod = defaultViewPeriod;
    }

    public Period getMaximumViewPeriod() {
        return maximumViewPeriod;
    }

    public void setMaximumViewPeriod(final Period maximumPeriod) {
        // Null is refused.
        if (maximumPeriod == null)
            throw new IllegalArgumentException("maximumPeriod == null");
        this.maximumViewPeriod = maximumPeriod;
    }

    public int getMaxNrOfTimeSteps() {
        return maxNrOfTimeSteps;
    }

    public void setMaxNrOfTimeSteps(final int maxNrOfTimeSteps) {
        this.maxNrOfTimeSteps = maxNrOfTimeSteps;
    }

    public String getSampleId(FewsTimeSeriesHeader header, long time) throws DataStoreException {
        // Only sample series have ids.
        if (header.getTimeSeriesSet().getValueType() != TimeSeriesValueType.SAMPLE)
            return null;

        // View at the time only.
        header = header.createCopyNewViewPeriod(new Period(time, time));

        FewsTimeSeriesHeaders timeSeriesHeaders = new FewsTimeSeriesHeaders(header);
        // Internalizes the group.
        internalizeTimeSeriesGroups(timeSeriesHeaders);
        TimeSeriesQueries timeSeriesQueries = getTimeSeriesQueries(timeSeriesHeaders);

        TimeSeriesBlob[] referencedBlobs;
        synchronized (blobs) {
            LocalIntIdList neededBlobIds = blobs.getLocalIntIds(timeSeriesQueries);
            referencedBlobs = blobs.incrementReferenceCounter(neededBlobIds);
        }

        Period storedViewPeriod = header.getStoredViewPeriod();

        try {
            for (Iterator i = blobs.newToOldIterator(header.getTimeSeriesGroup()); i.hasNext();) {
                TimeSeriesBlob blob = (TimeSeriesBlob)i.next();
                // Modifiers are skipped.
                if (blob.getModifierDescriptor() != ModifierDescriptor.NONE)
                    continue;
                assert (blob.getReferenceCounter() > 0);
                // The newest visible blob's id.
                if (storedViewPeriod.isAnyTimeCommon(blob.getPeriod()) && isBlobVisible(blob))
                    return blob.getSampleId();
            }
            return null;
        } finally {
            // Released.
            blobs.decrementReferenceCounter(referencedBlobs);
        }
    }

    public Map<Parameter, TimeSeriesArray> getSampleValues(String sampleId, long time) throws DataStoreException {
        TimeSeriesBlob [] referencedBlobs;
        synchronized (blobs) {
            // Sample blobs at the time.
            LocalIntIdList localIntIds = blobs.getSampleLocalIntIds(time);
            referencedBlobs = blobs.incrementReferenceCounter(localIntIds,
                    TimeSeriesQueries.ALL, TimeSeriesBlob.DIRECT_LOAD_ALWAYS, null, null);
        }

        Map<Parameter, TimeSeriesArray> res = new TreeMap<Parameter, TimeSeriesArray>();
        // Sorted.
        Arrays.sort(referencedBlobs);
        try {
            blobs.load(referencedBlobs, TimeSeriesQueries.ALL, null, null);
            // Oldest last processed first.
            for (int i = referencedBlobs.length - 1; i >= 0; i--) {
                TimeSeriesBlob blob = referencedBlobs[i];
                // Only the sample id.
                if (blob.sampleIdEquals(sampleId))
                    putSampleBlob(blob, res);
            }
        } finally {
            blobs.decrementReferenceCounter(referencedBlobs);
        }
        return res;
    }

    private void putSampleBlob(final TimeSeriesBlob blob, Map<Parameter, TimeSeriesArray> res) throws DataStoreException {
        TimeSeriesGroup group = blob.getTimeSeriesGroup();
        // The group's step.
        TimeStep timeStep = TimeStepUtils.getTimeStep(group.getTimeStepId());
        assert group.getValueType() == TimeSeriesValueType.SAMPLE;

        Parameters parameters = regionConfig.getParameters();
        TimeSeriesArray floatArray;
        for (int i = 0, n = group.size(); i < n; i++) {
            TimeSeriesGroup g = group.get(i);

            byte [] bytes = blobs.getBytes(blob, i);

            // Null stops.
            if (bytes == null) {
                return;
            } else if (bytes == ByteArrayUtils.EMPTY_ARRAY) {
                floatArray = new TimeSeriesArray(TimeSeriesHeader.NONE);
                putSingleFloatValue(floatArray, blob, g, blob.getPeriod());
            } else {
                // Decoded.
                floatArray = blob.toTimeSeriesArray(g, timeStep, null, blobs, bytes);
            }

            // Parameter lookup.
            Parameter parameter = g.getParameterId() == null ? Parameter.NONE : parameters.get(g.getParameterId());
            if (parameter != null) {
                // Conversion is applied only when display units are used: multiply by the multiplier
                // first, then add the increment, as on other reads. With multiplier 2 and increment
                // 1, a value of 10 becomes 10 * 2 + 1 = 21.
                UnitConversion unitConversion = displayUnitsUsed ? parameter.getGroup().getDisplayUnitConversion() : null; 
                if (unitConversion != null) {
                    float increment = unitConversion.getIncrement();
                    float multiplier = unitConversion.getMultiplier();
                    if (multiplier != 1.0f)
                        TimeSeriesUtils.put(floatArray, TwoArgFloatMathFunctions.MULTIPLY, floatArray, multiplier);
                    if (increment != 0.0f)
                        TimeSeriesUtils.put(floatArray, TwoArgFloatMathFunctions.ADD, floatArray, increment);
                }
                // Per parameter.
                res.put(parameter, floatArray);
            }
        }
    }

    public long[] getForecastTimes(TimeSeriesSets timeSeriesSets) throws DataStoreException {
        // Null is refused.
        if (timeSeriesSets == null)
            throw new IllegalArgumentException("timeSeriesSets == null");


        Set<Long> set = new HashSet<Long>();
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            Ensemble ensemble = getEnsemble(timeSeriesSet);
            Locations locations = timeSeriesSet.getLocations();
            for (int j = 0, m = locations.size(); j < m; j++) {
                Location location = locations.get(j);
                // External forecast times.
                if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
                    long[] forecastTimes = getExternalForecastTimes(timeSeriesSet, location, ensemble);
                    for (int k = 0; k < forecastTimes.length; k++) {
                        long forecastTime = forecastTimes[k];
                        if (forecastTime != Long.MIN_VALUE)
                            set.add(forecastTime);
                    }
                } else if (timeSeriesSet.getTimeSeriesType().isSimulated()) {
                    // Simulated run times.
                    ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors = getModuleInstanceRunDescriptors(timeSeriesSet, location, ensemble, null);
                    for (int k = 0; k < moduleInstanceRunDescriptors.length; k++) {
                        ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = moduleInstanceRunDescriptors[k];
                        // Placeholders are skipped.
                        if (moduleInstanceRunDescriptor != ModuleInstanceRunDescriptor.NONE) {
                            long time0 = moduleInstanceRunDescriptor.getTaskRunDescriptor().getTime0();
                            set.add(time0);
                        }
                    }
                }
            }
        }


        Long [] array = set.toArray(new Long[set.size()]);
        // Newest first.
        Arrays.sort(array, Collections.reverseOrder());

        // Cut to the count.
        if (forecastSearchCount != 0 && array.length > forecastSearchCount) 
            array = ObjectArrayUtils.resize(array, forecastSearchCount);

        return LongArrayUtils.unbox(array);
    }

    private ModuleInstanceRunDescriptor[] getModuleInstanceRunDescriptors(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, TaskRunDescriptor addedBySingleTaskRunDescriptor) throws DataStoreException {
        ModuleInstanceRunDescriptor[] res;
        // External sets get the unknown run.
        if (timeSeriesSet.getTimeSeriesType().isExternal())
            return UNKNOWN_MODULE_RUN_DESCRIPTOR;

        // The module instance.
        ModuleInstanceDescriptor moduleInstanceDescriptor = getModuleInstanceDescriptor(timeSeriesSet, location, ensemble);
        // Missing flag by type.
        boolean missingVisible = timeSeriesSet.getTimeSeriesType().isForecast() ?
                missingSimulatedForecastVisible : missingSimulatedHistoricalVisible;

        // Default: current and selected runs.
        if (forecastSearchPeriod == null && forecastSearchCount == 0) { 
            if (moduleInstanceDescriptor == null) {
                assert timeSeriesSet.getModuleInstanceDescriptors().size() > 1;
                // Unknown module instance.
                res = missingVisible && (viewMode.isCurrentRunsVisible() || viewMode == TimeSeriesViewMode.SELECTED_OR_CURRENT_RUNS) ?
                    UNKNOWN_MODULE_RUN_DESCRIPTOR : ModuleInstanceRunDescriptor.EMPTY_ARRAY;
            } else if (viewMode == TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN) {
               if (addedBySingleTaskRunDescriptor == null)
                   return ModuleInstanceRunDescriptor.EMPTY_ARRAY;
                // The single task run's run.
                res = new ModuleInstanceRunDescriptor[] {moduleInstanceRunDescriptors.get(addedBySingleTaskRunDescriptor, moduleInstanceDescriptor, ensemble)};
            } else {
               // Current plus selected.
               int count = 1 + selectedTaskRuns.size();
                res = new ModuleInstanceRunDescriptor[count];
                int i = 0;
                ModuleInstanceRunDescriptor current;
                // The current run.
                if (viewMode.isCurrentRunsVisible()) {
                    // Add the current module run and remember it
                    current = getCurrentModuleInstanceRunDescriptor(moduleInstanceDescriptor, ensemble);
                    assert current != null;
                    // Placeholder only if missing visible.
                    if (current != ModuleInstanceRunDescriptor.NONE || missingVisible)
                        res[i++] = current;
                } else {
                    current = null;
                }
                if (viewMode.isSelectedRunsVisible()) {
                    // Add the selected runs, skipping the current run
                    for (TaskRunDescriptor selectedTaskRun : selectedTaskRuns) {
                        ModuleInstanceRunDescriptor descriptor = moduleInstanceRunDescriptors.get(selectedTaskRun, moduleInstanceDescriptor, ensemble);
                        // Selected runs, without the current.
                        if (descriptor != null && descriptor != current) // Skip the already added current run
                            res[i++] = descriptor;
                    }
                }
                // Fallback to the current run.
                if (i == 0 && viewMode == TimeSeriesViewMode.SELECTED_OR_CURRENT_RUNS && current == null) {
                    current = getCurrentModuleInstanceRunDescriptor(moduleInstanceDescriptor, ensemble);
                    assert current != null;
                    res[i++] = current;
                }
                // Trimmed.
                if (i != res.length)
                    res = ObjectArrayUtils.resize(res, i);
            }
        } else { // Forecast search period != null || forecastSearchCount != 0
            if (moduleInstanceDescriptor == null)
                return ModuleInstanceRunDescriptor.EMPTY_ARRAY;
            // Several runs.
            res = getMultipleModuleInstanceRunDescriptors(moduleInstanceDescriptor, ensemble, missingVisible);
        }
        return res;
    }

    private ModuleInstanceRunDescriptor[] getMultipleModuleInstanceRunDescriptors(ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, boolean missingVisible) {
        // Search period.
        Period searchPeriod = forecastSearchPeriod == null ? getExternalForecastSearchPeriod(Long.MAX_VALUE) : forecastSearchPeriod;
        Set<ModuleInstanceRunDescriptor> set = new HashSet<ModuleInstanceRunDescriptor>();
        for (ModuleInstanceRunDescriptor descriptor : moduleInstanceRunDescriptors) {
            // Applies to the module instance.
            if (!descriptor.appliesTo(moduleInstanceDescriptor, ensemble))
                continue;
            // Approved only.
            if (!descriptor.getTaskRunDescriptor().getStatus().isApproved())
                continue;
            // In the period.
            if (!searchPeriod.contains(descriptor.getTaskRunDescriptor().getTime0()))
                continue;
            set.add(descriptor);
        }

        // None found.
        if (set.isEmpty())
            return missingVisible ? UNKNOWN_MODULE_RUN_DESCRIPTOR : ModuleInstanceRunDescriptor.EMPTY_ARRAY;

        ModuleInstanceRunDescriptor[] res = set.toArray(new ModuleInstanceRunDescriptor[set.size()]);
        // Newest first.
        Arrays.sort(res, ModuleInstanceRunDescriptor.NEW_TO_OLD_COMPARATOR);

        // Cut to the count.
        if (forecastSearchCount != 0 && res.length > forecastSearchCount)
            res = ObjectArrayUtils.resize(res, forecastSearchCount);

        return res;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public boolean isUseDefaultPeriodForMissingPeriod() {
        return useDefaultPeriodForMissingPeriod;
    }

    public void setUseDefaultPeriodForMissingPeriod(final boolean useDefaultPeriodForMissingPeriod) {
        this.useDefaultPeriodForMissingPeriod = useDefaultPeriodForMissingPeriod;
    }

    private static TimeSeriesArrays removeCyclicAutoFilled(TimeSeriesArrays arrays) {
        // No cyclic arrays: unchanged.
        if (!containsCyclic(arrays))
            return arrays;

        TimeSeriesArrays res = new TimeSeriesArrays(FewsTimeSeriesHeader.class, arrays.size());
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray a = arrays.get(i);
            FewsTimeSeriesHeader h = (FewsTimeSeriesHeader)a.getHeader();
            // Non-cyclic kept, cyclic cleaned.
            if (h.getTimeSeriesSet().getCycle() == TimeSpan.NONE)
                res.add(a);
            else
                res.addAll(TimeSeriesUtils.removeCyclicAutoFilledAndMissings(a));
        }
        return res;
    }

    private static boolean containsCyclic(TimeSeriesArrays arrays) {
        // Any cyclic array.
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray a = arrays.get(i);
            FewsTimeSeriesHeader h = (FewsTimeSeriesHeader)a.getHeader();
            if (h.getTimeSeriesSet().getCycle() != TimeSpan.NONE)
                return true;
        }
        return false;
    }

    public SystemActivityDescriptor getCreatorSystemActivityDescriptor() {
        return creatorSystemActivityDescriptor;
    }

}
