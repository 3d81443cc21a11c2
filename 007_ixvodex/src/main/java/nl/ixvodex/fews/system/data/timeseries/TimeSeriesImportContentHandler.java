/*
 * Configures and holds the state for importing external time series into the data store, and works
 * out the external headers an importer should look for. The constructor resolves the region config
 * from the running task run, or from the data store config when there is none, and builds a time
 * series set builder from it. Setters then supply the id map, locations or time series sets,
 * conversions, tolerances and flags, before any header lookup. getWantedHeaders maps time series
 * sets, or else locations, to external ids through the id map and caches the result. The many
 * current* fields hold the value, flag, sample and modifier being handled at a given moment, with
 * Long.MAX_VALUE or NaN meaning "not set".
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.timeDelays.TimeDelays;
import nl.ixvodex.fews.system.data.config.timetolerance.TimeTolerances;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.NetcdfDataReadInfo;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.ratingcurve.PowerEquation;
import nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.Quality;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
    /**
     * Equals 10485760 (10 * 1024 * 1024); the product is computed in int and widened to long,
     * which fits without overflow.
     */
    private static final long MEMORY_SIZE_BEFORE_FLUSH = 10 * 1024 * 1024;
    private static final int TIME_STEPS_BEFORE_FLUSH = 10000;
    private static final Logger log = LogManager.getLogger();

    private final TimeSeriesSet.Builder timeSeriesSetBuilder;
    private final DataStore dataStore;
    private final TimeSeriesView timeSeriesView;
    private TimeSeriesSets timeSeriesSets = null;
    private Locations locations = null;
    /**
     * Imports count as external historical unless setTimeSeriesType picks another type.
     */
    private TimeSeriesType timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
    private boolean convertDatum = false;
    private IdMap idMap = null;
    private UnitConversions unitConversions = null;
    private Predicate<String> commentFilter = null;
    /**
     * One Date instance per handler, final so the same object is reused; it starts at the smallest
     * possible millisecond value.
     */
    private final Date dateBuffer = new Date(Long.MIN_VALUE);
    /**
     * NaN means no horizontal snap limit has been set; only setMaximumHorizontalSnapDistanceMeters
     * changes it.
     */
    private double maximumHorizontalSnapDistanceMeters = Double.NaN;
    private double maximumVerticalSnapDistanceMeters = Double.NaN;
    private boolean mapLocationsByLayerSigmaCoordinate = false;
    private boolean useStandardName = false;
    private boolean skipMissingValues = false;
    /**
     * Defaults to true, so values are imported even when no unit conversion is found, until the
     * setter turns this off.
     */
    private boolean importOnMissingUnitConversion = true;
    private boolean importingPi = false;
    private FlagConversions flagConversions = null;
    private TimeTolerances timeTolerances = TimeTolerances.NONE;
    private TimeDelays timeDelays = TimeDelays.NONE;
    private Map<Parameter, String> overrulingUnits = null;
    private ExternalForecastTimeFunction externalForecastTimeFunction = ExternalForecastTimeFunction.NONE;
    private Period wantedPeriod = Period.ANY_TIME;
    private TimeZone defaultTimeZone = TimeZoneUtils.GMT;
    private GeoDatum defaultGeoDatum = GeoDatum.WGS_1984;

    /**
     * Internal flag for missing values, 9 by default; setFlagConversions replaces it with the
     * conversions' missing value flag, or puts 9 back when given null.
     */
    private byte internalMissingValueFlag = 9;
    /**
     * The missing value and trace value arrays start as shared empty arrays rather than null, so
     * loops over them run zero times when nothing is configured.
     */
    private float[] missingValues = Clasz.floats.emptyArray();
    private String[] missingValueTexts = Clasz.strings.emptyArray();
    private float[] minMissingValues = Clasz.floats.emptyArray();
    private float[] maxMissingValues = Clasz.floats.emptyArray();
    private float[] traceValues = Clasz.floats.emptyArray();
    private float[] minTraceValues = Clasz.floats.emptyArray();
    private float[] maxTraceValues = Clasz.floats.emptyArray();
    private FastDateFormat dateFormat = null;
    private FastGregorianCalendar calendar = null;

    @SuppressWarnings({"FieldCanBeLocal"})
    private int warningCount = 0;
    private int timeSeriesWritten = 0;
    private int acceptedTimeSeriesCount = 0;
    private int rejectedTimeSeriesCount = 0;
    private int unmappableTimeSeriesCount = 0;
    private int clearedSampleValuesCount = 0;
    private int unmappableLocationsCount = 0;

    private boolean logWarningsForUnmappableTimeSeries = false;
    private boolean logWarningsForUnmappableLocations = false;
    private boolean logWarningsForUnmappableParameters = false;
    private boolean logWarningsForUnmappableQualifiers = false;

    private boolean logInfoForSuccessfullyImportedTimeSeries = false;

    @SuppressWarnings({"FieldCanBeLocal"})
    private int maxWarningCount = 5;
    private String commentForFirstValue = null;
    private String commentForAllValues = null;
    private Period estimatedPeriod = null;
    /**
     * Groups placeholder time series per modifier, keyed by group and a string; null until filled.
     */
    private Map<ModifierDescriptor, Set<CompoundKey<TimeSeriesGroup, String>>> modifierPlaceHolderTimeSeriesGroups = null;
    /**
     * Long.MIN_VALUE lets every forecast time pass as "not too old" until
     * setOldestAllowedExternalForecastTime sets a bound.
     */
    private long oldestAllowedExternalForecastTime = Long.MIN_VALUE;

    private boolean locationIdsMissing = false;
    private boolean parameterIdsMissing = false;

    private boolean mergeWithExistingSampleData = false;
    /**
     * Defaults to true: an unmappable id rejects the whole sample unless the setter turns it off.
     */
    private boolean rejectCompleteSampleOnUnmappableId = true;
    /**
     * Both maxima start at Long.MIN_VALUE so that the first real time compared against them is
     * always larger.
     */
    private long maxTimeNonMissingWritten = Long.MIN_VALUE;
    private long maxImportedForecastTime = Long.MIN_VALUE;

    /**
     * Containers are reachable by integer alias (array and IntMap), by header while open, and in
     * the list of all containers.
     */
    private Container[] aliasContainerArray = Container.clasz.emptyArray();
    private final IntMap<Container> aliasContainerMap = new IntMap<>();
    private final Map<TimeSeriesHeader, Container> openContainers = new HashMap<>();
    private final List<Container> containers = new LinkedList<>();
    private long unflushedMemorySize = 0;
    /**
     * Objects that report their memory size and have not yet been flushed, alongside the running
     * unflushedMemorySize total.
     */
    private final ArrayList<MemorySizeProvider> unflushedMemorySizeProviders = new ArrayList<>();

    /**
     * Long.MAX_VALUE marks the current external, internal, start and end times as not yet set.
     */
    private long currentExternalTime = Long.MAX_VALUE;
    private long currentTime = Long.MAX_VALUE;
    private long currentStartTime = Long.MAX_VALUE;
    private long currentEndTime = Long.MAX_VALUE;

    private TimeSeriesArray.Type currentValueType = null;
    private char currentExternalDecimalSeparator = '.';
    private NetcdfDataReadInfo currentNetcdfDataReadInfo = null;
    private float currentMinValue;
    private float currentMaxValue;

    /**
     * NaN marks the current external value, minimum and maximum as not yet read.
     */
    private float currentExternalValue = Float.NaN;
    private float currentExternalMinValue = Float.NaN;
    private float currentExternalMaxValue = Float.NaN;

    private String currentExternalStringValue = null;
    private String currentExternalStringMinValue = null;
    private String currentExternalStringMaxValue = null;

    private float[] currentExternalScalars = null;
    private String[] currentExternalStringScalars = null;
    private float[][] currentExternalDomainAxesValues = null;
    private boolean[] currentExternalDomainDescending = null;
    private Floats[] currentInternalDomainAxes = null;
    private float[] buffer = Clasz.floats.emptyArray();

    private float[] currentExternalCoverageValues = null;
    private float[] currentExternalRatingCurveStageValues = null;
    private float[] currentExternalRatingCurveDischargeValues = null;
    private float currentExternalRatingCurveMinStageValue = Float.NaN;
    private float currentExternalRatingCurveMaxStageValue = Float.NaN;
    private RatingCurveInterpolationMethod currentRatingCurveInterpolationMethod = RatingCurveInterpolationMethod.LINEAR;
    private float[] currentExternalRatingCurveLogScaleStraightLineStageOffsets = null;
    private int[] currentExternalRatingCurveFlags = null;
    /**
     * UniqueList keeps each power equation of the current rating curve once.
     */
    private final UniqueList<PowerEquation> currentExternalRatingCurveEquations = new UniqueList<>();

    private ValueSource currentValueSource = ValueSource.AUTOMATIC;
    private String currentExternalSampleId = null;
    private final List<Sample> overwrittenSamples = new ArrayList<>();
    /**
     * Sample.NONE stands for "no sample", so these fields never need a null check.
     */
    private Sample currentSample = Sample.NONE;
    private boolean currentSampleNewlyCreated = false;
    private Properties currentSampleProperties = Properties.NONE;
    private Set<String> rejectedExternalSampleIds = null;
    private Set<String> createdExternalSampleIds = null;

    private LineWriter logFileWriter = null;

    private String modifierName = null;
    private long modifierValidTime = Long.MAX_VALUE;
    private long modifierStartTime = Long.MIN_VALUE;
    private long modifierEndTime = Long.MAX_VALUE;
    private ModifierDescriptor modifierDescriptor = null;
    private String modifierEditorId = null;
    private TimeSeriesModifierType modifierType = null;
    private final Quality modifierChangeQuality = null;

    private Flag currentExternalFlag = null;
    private int currentExternalIntFlag = -1;
    private String currentExternalStringFlag = null;
    private String currentFlagSource = null;
    private int currentColumnFlagSourceCount = 0;
    private String[] currentFlagSourceColumnIds = Clasz.strings.emptyArray();
    private String[] currentColumnsFlagSources = Clasz.strings.emptyArray();
    private FlagSourceColumn[] currentFlagSourceColumns = FlagSourceColumn.clasz.emptyArray();
    /**
     * Values count as inside the detection range and in the normal state until a callback says
     * otherwise.
     */
    private OutOfDetectionRangeFlag currentOutOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
    private State currentState = State.NORMAL;
    private String currentComment = null;
    private String currentUser = null;
    private Properties currentProperties = Properties.NONE;
    private float currentExternalValueResolution = Float.NaN;
    private float[] currentExternalDomainValuesResolutions = Clasz.floats.emptyArray();
    private Geometry currentGeometry = null;

    private Container current = null;

    private boolean persistentConfigTimeSeriesImport = false;

    private final Set<Parameter> cachedParameters = new HashSet<>();
    /**
     * Holds already flushed arrays for cached parameters; created with FewsTimeSeriesHeader as the
     * header class and an initial size of 0.
     */
    private final TimeSeriesArrays cachedFlushedTimeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
    /**
     * Maps a parameter paired with a long key to an ensemble index.
     */
    private final Map<CompoundKey<Parameter, Long>, Integer> parameterEnsembleIndexMap = new HashMap<>();

    /**
     * LinkedHashSet keeps each location/parameter id pair once, in the order it was first added.
     */
    private final Set<CompoundKey<String, String>> importedLocPar= new LinkedHashSet<>();
    private final Set<CompoundKey<String, String>> importedCachedLocPar= new LinkedHashSet<>();
    private final Set<String> invalidFlags = new HashSet<>();
    /**
     * Cache for getWantedHeaders; null until the first call fills it.
     */
    private TimeSeriesHeader[] wantedHeaders = null;
    private EnsembleMember overrulingEnsembleMember = null;
    private Ensemble defaultEnsemble = Ensemble.ONLY_MAIN;

    private LineNumberReader lineNumberReader = null;
    private String virtualFileName = null;

    /**
     * Timestamp range the JDBC data source supports; ANY_TIME when the data store has no data
     * source.
     */
    private final Period supportedJdbcTimeStampPeriod;
    private final RegionConfig regionConfig;
    /**
     * Shared scratch buffers, cleared and refilled per header in both header builders, so those
     * methods must not run at the same time on one handler.
     */
    private final InternalIds internalIdsBuffer = new InternalIds();
    private final ExternalIds externalIdsBuffer = new ExternalIds();

    /**
     * Rejects a null data store or view with IllegalArgumentException before touching either one.
     */
    public TimeSeriesImportContentHandler(final DataStore dataStore, final TimeSeriesView timeSeriesView) {
        if (dataStore == null) throw new IllegalArgumentException("dataStore == null");
        if (timeSeriesView == null) throw new IllegalArgumentException("transaction == null");
        this.dataStore = dataStore;
        final ExtendedDataSource dataSource = dataStore.getDataSource();
        this.supportedJdbcTimeStampPeriod = dataSource == null ? Period.ANY_TIME : dataSource.getSupportedTimeStampPeriod();
        TaskRunDescriptor runningTaskRunDescriptor = timeSeriesView.getRunningTaskRunDescriptor();
        // With no running task run (TaskRunDescriptor.NONE) the region config is unmarshalled from
        // the data store config; otherwise the run time's region config is used.
        this.regionConfig = runningTaskRunDescriptor == TaskRunDescriptor.NONE ? dataStore.getConfig().unmarshalRegionConfig() : runningTaskRunDescriptor.getRunTime().getRegionConfig();
        this.timeSeriesView = timeSeriesView;
        // Must follow the regionConfig assignment, because the builder factory comes from that
        // config.
        timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();
    }

    @Override
    public void setNetcdfReadInfo(NetcdfDataReadInfo netcdfDataReadInfo) {
        // Replaces the read info for whatever is read next; null is accepted.
        currentNetcdfDataReadInfo = netcdfDataReadInfo;
    }

    public IdMap getIdMap() {
        return idMap;
    }

    public void setMergeWithExistingSampleData(final boolean mergeWithExistingSampleData) {
        this.mergeWithExistingSampleData = mergeWithExistingSampleData;
    }

    public void setRejectCompleteSampleOnUnmappableId(final boolean rejectCompleteSampleOnUnmappableId) {
        this.rejectCompleteSampleOnUnmappableId = rejectCompleteSampleOnUnmappableId;
    }

    public void setTimeSeriesSets(TimeSeriesSets timeSeriesSets) {
        // The field is assigned before the checks, so after an exception it still holds the
        // argument that was passed in.
        this.timeSeriesSets = timeSeriesSets;

        // Null clears the sets and skips validation; getWantedHeaders then falls back to
        // locations.
        if (timeSeriesSets == null) return;

        // An empty, non-null collection is rejected.
        if (timeSeriesSets.isEmpty()) throw new IllegalArgumentException("timeSeriesSets.isEmpty()");

        final int size = timeSeriesSets.size();
        // Every set must have RelativePeriod.NEVER as its view period; the first one that does not
        // throws IllegalArgumentException.
        for (int i = 0; i < size; i++) {
            if (timeSeriesSets.get(i).getRelativeViewPeriod() != RelativePeriod.NEVER)
                throw new IllegalArgumentException("timeSeriesSets.get(i).getRelativeViewPeriod() != RelativePeriod.NEVER");
        }
    }

    public void setLocations(final Locations locations) {
        this.locations = locations;
    }

    public void setConvertDatum(boolean convertDatum) {
        this.convertDatum = convertDatum;
    }

    public void setUnitConversions(UnitConversions unitConversions) {
        this.unitConversions = unitConversions;
    }

    public void setImportOnMissingUnitConversion(boolean importOnMissingUnitConversion) {
        this.importOnMissingUnitConversion = importOnMissingUnitConversion;
    }

    public void setTimeSeriesType(final TimeSeriesType timeSeriesType) {
        this.timeSeriesType = timeSeriesType;
    }

    /**
     * Stores the given string in modifierEditorId; the modifierType field is left unchanged.
     */
    public void setModifierType(final String modifierEditorId) {
        this.modifierEditorId = modifierEditorId;
    }

    public void setOverrulingUnits(final Map<Parameter, String> overrulingUnits) {
        // Null is rejected; the map is kept by reference, so later changes the caller makes to it
        // show here.
        if (overrulingUnits == null) throw new IllegalArgumentException("unitsMap== null");
        this.overrulingUnits = overrulingUnits;
    }

    public void addCachesParameter(final Parameter parameter) {
        // A Set, so adding the same parameter twice has no further effect.
        cachedParameters.add(parameter);
    }

    public void setFlagConversions(final FlagConversions flagConversions) {
        this.flagConversions = flagConversions;
        // The cast keeps only the low 8 bits, so for example 300 becomes 44 and 200 becomes -56.
        internalMissingValueFlag = this.flagConversions == null ? (byte) 9 : (byte)this.flagConversions.missingValuesFlag();
    }

    public void setImportingPi(boolean importingPi) {
        this.importingPi = importingPi;
    }

    public EnsembleMember getOverrulingEnsembleMember() {
        return overrulingEnsembleMember;
    }

    /**
     * Kept for older callers; the value is only stored here and returned by
     * getOverrulingEnsembleMember.
     */
    @Deprecated
    public void setOverrulingEnsembleMember(final EnsembleMember overrulingEnsembleMember) {
        this.overrulingEnsembleMember = overrulingEnsembleMember;
    }

    public Ensemble getDefaultEnsemble() {
        return this.defaultEnsemble;
    }

    public void setDefaultEnsemble(final Ensemble defaultEnsemble) {
        this.defaultEnsemble = defaultEnsemble;
    }

    public void setTimeTolerances(TimeTolerances timeTolerances) {
        // Unlike most setters here, null is rejected; use TimeTolerances.NONE for no tolerance.
        if (timeTolerances == null) throw new IllegalArgumentException("timeTolerances == null");
        this.timeTolerances = timeTolerances;
    }

    public void setTimeDelays(TimeDelays timeDelays) {
        // Null is rejected; TimeDelays.NONE is the default for no delay.
        if (timeDelays == null) throw new IllegalArgumentException("timeDelays == null");
        this.timeDelays = timeDelays;
    }

    public void setIdMap(final IdMap idMap) {
        // Required before getWantedHeaders, because both header builders dereference idMap.
        if (idMap == null) throw new IllegalArgumentException("idMap == null");
        this.idMap = idMap;
    }

    public void setMaximumHorizontalSnapDistanceMeters(final double maximumHorizontalSnapDistanceMeters) {
        this.maximumHorizontalSnapDistanceMeters = maximumHorizontalSnapDistanceMeters;
    }

    public void setMaximumVerticalSnapDistanceMeters(final double maximumVerticalSnapDistanceMeters) {
        this.maximumVerticalSnapDistanceMeters = maximumVerticalSnapDistanceMeters;
    }

    public void setMapLocationsByLayerSigmaCoordinate(final boolean mapLocationsByLayerSigmaCoordinate) {
        this.mapLocationsByLayerSigmaCoordinate = mapLocationsByLayerSigmaCoordinate;
    }

    public void setUseStandardName(final boolean useStandardName) {
        this.useStandardName = useStandardName;
    }

    public void setSkipMissingValues(final boolean skipMissingValues) {
        this.skipMissingValues = skipMissingValues;
    }

    public void setExternalForecastTimeFunction(final ExternalForecastTimeFunction externalForecastTimeFunction) {
        this.externalForecastTimeFunction = externalForecastTimeFunction;
    }

    public void setWantedPeriod(final Period wantedPeriod) {
        // Not checked for null; the default is Period.ANY_TIME.
        this.wantedPeriod = wantedPeriod;
    }

    public boolean isPersistentConfigTimeSeriesImport() {
        return persistentConfigTimeSeriesImport;
    }

    public void setPersistentConfigTimeSeriesImport(boolean persistentConfigTimeSeriesImport) {
        this.persistentConfigTimeSeriesImport = persistentConfigTimeSeriesImport;
    }

    public long getOldestAllowedExternalForecastTime() {
        return oldestAllowedExternalForecastTime;
    }

    public void setOldestAllowedExternalForecastTime(final long oldestAllowedExternalForecastTime) {
        this.oldestAllowedExternalForecastTime = oldestAllowedExternalForecastTime;
    }

    /**
     * Computes the headers once and then keeps returning the same array, so setters called after
     * the first call no longer change it.
     */
    public TimeSeriesHeader[] getWantedHeaders() {
        if (wantedHeaders != null) return wantedHeaders;

        // Time series sets take precedence over locations; if neither is set,
        // IllegalStateException is thrown.
        if (timeSeriesSets != null)
            wantedHeaders = createHeadersForSets(timeSeriesSets);
        else if (locations != null) {
            wantedHeaders = createHeadersForLocations(locations);
        } else
            throw new IllegalStateException("timeSeriesSets == null && locations == null");
        return wantedHeaders;
    }

    /**
     * For each location, builds one internal id with that location, a null parameter and no
     * qualifiers, maps it to zero or more external ids through the id map, and makes one header
     * per external id. Both rating curve units come from the region's stage and discharge
     * parameters. The HashSet keeps headers that are equal by equals only once, so two locations
     * that each map to three external ids give at most six headers.
     */
    private TimeSeriesHeader[] createHeadersForLocations(final Locations locations) {
        final HashSet<DefaultTimeSeriesHeader> headers = new HashSet<>();
        final RatingCurveParameters ratingCurveParameters = regionConfig.getParameters().getRatingCurveParameters();

        for (int i = 0; i < locations.size(); i++) {
            // The cast assumes every entry in locations is a Location; any other type throws
            // ClassCastException.
            Location location = (Location) locations.get(i);
            internalIdsBuffer.clear();
            final InternalId internalId = internalIdsBuffer.add();
            internalId.setLocation(location);
            internalId.setParameter(null);
            internalId.setQualifierSet(QualifierSet.NONE);

            // Throws NullPointerException if setIdMap was never called.
            idMap.toExternal(internalId, externalIdsBuffer);
            final int size = externalIdsBuffer.size();

            for (int k = 0; k < size; k++) {
                final ExternalId externalId = externalIdsBuffer.get(k);

                DefaultTimeSeriesHeader newHeader = new DefaultTimeSeriesHeader();
                // Long.MIN_VALUE means the header is tied to no particular forecast time.
                newHeader.setForecastTime(Long.MIN_VALUE);
                newHeader.setLocationId(externalId.getLocationId());
                newHeader.setParameterId(externalId.getParameterId());
                // Qualifiers and ensemble ids are copied only when present, so the header keeps
                // its own defaults otherwise.
                if (externalId.getQualifierIds().length > 0)
                    newHeader.setQualifierIds(externalId.getQualifierIds());
                if (externalId.getEnsembleId() != null)
                    newHeader.setEnsembleId(externalId.getEnsembleId());
                if (externalId.getEnsembleMemberId() != null)
                    newHeader.setEnsembleMemberId(externalId.getEnsembleMemberId());
                newHeader.setRatingCurveStageUnit(getWantedExternalUnit(ratingCurveParameters.getRatingCurveStageParameter()));
                newHeader.setRatingCurveDischargeUnit(getWantedExternalUnit(ratingCurveParameters.getRatingCurveDischargeParameter()));

                headers.add(newHeader);
            }
        }

        // The array order follows HashSet iteration, not the order of the locations.
        return TimeSeriesHeader.clasz.newArrayFrom(headers);
    }

    /**
     * Asks the view for the internal headers of the sets, copies each into the scratch internal
     * id, maps it through the id map, and adds one wanted header per external id via
     * createWantedHeader. A List is used, so order is kept and duplicates are not removed, unlike
     * in the location variant.
     */
    private TimeSeriesHeader[] createHeadersForSets(final TimeSeriesSets timeSeriesSets) {
        FewsTimeSeriesHeaders headers;
        try {
            headers = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets);
        } catch (Exception e) {
            // Any exception from the view, checked or not, is rethrown unchecked with the same
            // message and the original as cause.
            throw new RuntimeException(e.getMessage(), e);
        }

        final List<TimeSeriesHeader> result = new ArrayList<>();
        final int headersSize = headers.size();

        for (int i = 0; i < headersSize; i++) {
            FewsTimeSeriesHeader header = headers.get(i);
            internalIdsBuffer.clear();
            final InternalId internalId = internalIdsBuffer.add();
            // The internal id takes its fields from the header, so the id map sees the full
            // internal identity.
            internalId.copyFrom(header);

            idMap.toExternal(internalId, externalIdsBuffer);
            final int size = externalIdsBuffer.size();

            for (int k = 0; k < size; k++)
                result.add(createWantedHeader(header, externalIdsBuffer.get(k)));
        }
        // An empty result is possible when no header maps to any external id.
        return TimeSeriesHeader.clasz.newArrayFrom(result);
    }

}
