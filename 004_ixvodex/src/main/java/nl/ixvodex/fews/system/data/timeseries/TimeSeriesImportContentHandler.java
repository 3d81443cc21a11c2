/*
 * Collects the settings for one time series import and looks up the region setup the import needs.
 * The constructor reads the data source's supported timestamp period and the running task run. It
 * takes the region configuration from that run, or from the data store's configuration when there
 * is no run, and from it gets the sample metadata schema and a time series set builder. The
 * setters store filters, conversions, tolerances and logging switches in mutable fields.
 * getWantedHeaders builds the wanted headers from the time series sets, or else from the
 * locations, on its first call and returns that same array on every later call. So the sets or
 * locations must be set before it is first called.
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
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SampleMetadataSchema;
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
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExternalFloatsReference;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Missings;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.ratingcurve.PowerEquation;
import nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod;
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

/**
 * Each instance holds two kinds of mutable state: import settings stored by the setters, and
 * per-value parse state kept in the current* fields. None of it is guarded by any synchronization
 * in this class.
 */
public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {

	/**
	 * Ten mebibytes: 10 × 1024 × 1024 = 10,485,760 bytes, computed in long arithmetic because of
	 * the L suffix.
	 */
	private final static long MEMORY_SIZE_BEFORE_FLUSH = 10L * 1024 * 1024;
	/**
	 * A limit of 10,000 time steps, declared next to the byte limit above.
	 */
	private final static int TIME_STEPS_BEFORE_FLUSH = 10000;

	private final static Logger log = LogManager.getLogger();

	private final TimeSeriesSet.Builder timeSeriesSetBuilder;

	private final DataStore dataStore;
	private final TimeSeriesView timeSeriesView;
	private final TaskRunDescriptor taskRunDescriptor;
	private TimeSeriesSets timeSeriesSets = null; // Can be inconsistent with wantedHeaders
	private Locations locations = null; // Can be inconsistent with wantedHeaders
	/**
	 * Stays EXTERNAL_HISTORICAL unless setTimeSeriesType replaces it.
	 */
	private TimeSeriesType timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
	private boolean convertDatum = false;

	private IdMap idMap = null;
	private UnitConversions unitConversions = null;

	private Predicate<String> commentFilter = null;
	/**
	 * A single mutable Date made once with the handler, starting at the earliest time a long can
	 * hold.
	 */
	private final Date dateBuffer = new Date(Long.MIN_VALUE);

	/**
	 * Both snap distances stay NaN until their setters are called, and the setters accept any
	 * double, NaN included.
	 */
	private double maximumHorizontalSnapDistanceMeters = Double.NaN;
	private double maximumVerticalSnapDistanceMeters = Double.NaN;
	private boolean mapLocationsByLayerSigmaCoordinate = false;
	private boolean useStandardName = false; // Not used by default
	private boolean skipMissingValues = false;
	/**
	 * Starts true, so a caller must call setImportOnMissingUnitConversion(false) to change it.
	 */
	private boolean importOnMissingUnitConversion=true;
	private boolean importingPi = false;
	private FlagConversions flagConversions = null;

	private TimeTolerances timeTolerances = TimeTolerances.NONE;
	private TimeDelays timeDelays = TimeDelays.NONE;

	private Map <Parameter, String> overrulingUnits = null;

	private ExternalForecastTimeFunction externalForecastTimeFunction = ExternalForecastTimeFunction.NONE;
	private Period wantedPeriod = Period.ANY_TIME;
	private TimeZone defaultTimeZone = TimeZoneUtils.GMT;
	private GeoDatum defaultGeoDatum = GeoDatum.WGS_1984;
	/**
	 * setFlagConversions keeps this equal to flagConversions.missingValuesFlag() cast to byte, and
	 * sets it back to 9 when given null. The cast keeps only the low 8 bits, so a returned 300
	 * would be stored as 44.
	 */
	private byte internalMissingValueFlag = 9;

	/**
	 * These missing and trace arrays start as shared empty arrays, not null, so their length reads
	 * as 0 until they are replaced.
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

	private int maxWarningCount = 5;

	private String commentForFirstValue = null;
	private String commentForAllValues = null;

	private Period estimatedPeriod = null;

	private Map<ModifierDescriptor, Set<CompoundKey<TimeSeriesGroup, String>>>
			modifierPlaceHolderTimeSeriesGroups = null;

	/**
	 * Starts at Long.MIN_VALUE. In the code shown it is only stored by its setter and returned by
	 * its getter.
	 */
	private long oldestAllowedExternalForecastTime = Long.MIN_VALUE;

	private boolean locationIdsMissing = false;
	private boolean parameterIdsMissing = false;

	private boolean mergeWithExistingSampleData = false;
	private boolean rejectCompleteSampleOnUnmappableId = true;
	private boolean rejectCompleteSampleOnDuplicateValues = false;

	private long maxTimeNonMissingWritten = Long.MIN_VALUE;
	private long maxImportedForecastTime = Long.MIN_VALUE;
	private String dataFeedId = null;

	private boolean overwriteAnnotations;

	// map external alias to series
	private Container[] aliasContainerArray = Container.clasz.emptyArray();
	private final IntMap<Container> aliasContainerMap = new IntMap<Container>();

	// Open containers per header
	private final Map<TimeSeriesHeader, Container> openContainers = new HashMap<TimeSeriesHeader, Container>();

	// List of all containers
	private final List<Container> containers = new LinkedList<Container>();

	// Cached memory usage values
	private long unflushedMemorySize = 0;
	// Memory size providers of data not yet flushed
	private final ArrayList<MemorySizeProvider> unflushedMemorySizeProviders = new ArrayList<MemorySizeProvider>();

	// Current values
	private long currentExternalTime = Long.MAX_VALUE;
	private long currentTime = Long.MAX_VALUE;
	private long currentStartTime = Long.MAX_VALUE;
	private long currentEndTime = Long.MAX_VALUE;
	private TimeSeriesArray.Type currentValueType = null;
	private char currentExternalDecimalSeparator = '.';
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

	// variables for coverage import
	private float[] currentExternalCoverageValues = null;
	private ExternalFloatsReference currentExternalCoverageValuesReference = null;
	private float currentExternalCoverageValuesReferenceMinValue = Float.NaN;
	private float currentExternalCoverageValuesReferenceMaxValue = Float.NaN;
	private Missings currentExternalCoverageValuesReferenceMissings = null;

	// variables for rating curve import
	private float[] currentExternalRatingCurveStageValues = null;
	private float[] currentExternalRatingCurveDischargeValues = null;
	private float currentExternalRatingCurveMinStageValue = Float.NaN;
	private float currentExternalRatingCurveMaxStageValue = Float.NaN;
	private RatingCurveInterpolationMethod currentRatingCurveInterpolationMethod = RatingCurveInterpolationMethod.LINEAR;
	private float[] currentExternalRatingCurveLogScaleStraightLineStageOffsets = null;
	private int[] currentExternalRatingCurveFlags = null;
	private final UniqueList<PowerEquation> currentExternalRatingCurveEquations = PowerEquation.clasz.newUniqueList();

	private Season currentRatingCurveSeason = null;
	private Period currentRatingCurvePeriod = null;

	private ValueSource currentValueSource = ValueSource.AUTOMATIC;
	private String currentExternalSampleId = null;
	private final List<Sample> overwrittenSamples = new ArrayList<Sample>();
	private Sample currentSample = Sample.NONE;
	private boolean currentSampleNewlyCreated = false;
	private Properties currentSampleProperties = Properties.NONE;
	private Set<String> rejectedExternalSampleIds = null;
	private Set<String> createdExternalSampleIds = null;

	// Current modifier/analyzer values
	private String modifierName = null;
	private long modifierValidTime = Long.MAX_VALUE;
	private long modifierStartTime = Long.MIN_VALUE;
	private long modifierEndTime = Long.MAX_VALUE;
	private ModifierDescriptor modifierDescriptor = null;
	private String modifierEditorId = null;
	private TimeSeriesModifierType modifierType = null;
	private final Quality modifierChangeQuality = null;

	// Current flag values
	private Flag currentExternalFlag = null;
	private int currentExternalIntFlag = -1;
	private String currentExternalStringFlag = null;

	// Current column flag source values
	private String currentFlagSource = null;
	private int currentColumnFlagSourceCount = 0;
	private String[] currentFlagSourceColumnIds = Clasz.strings.emptyArray();
	private String[] currentColumnsFlagSources = Clasz.strings.emptyArray();
	private FlagSourceColumn[] currentFlagSourceColumns = FlagSourceColumn.clasz.emptyArray();

	private OutOfDetectionRangeFlag currentOutOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
	private State currentState = State.NORMAL;
	private String currentComment = null;
	private String currentUser = null;
	private Properties currentProperties = Properties.NONE;
	// Split key/value properties of the current sample and the current value
	Properties splitSampleProperties = Properties.NONE;
	Properties splitValueProperties = Properties.NONE;

	private float currentExternalValueResolution = Float.NaN;
	private float[] currentExternalDomainValuesResolutions = Clasz.floats.emptyArray();

	private Geometry currentGeometry = null;

	// current series
	private Container current = null;
	/**
	 * Defaults to false and is only read and written through its accessor pair here.
	 */
	private boolean persistentConfigTimeSeriesImport = false;

	// Caches
	private final Set<Parameter> cachedParameters = new HashSet<Parameter>();
	private final TimeSeriesArrays<FewsTimeSeriesHeader> cachedFlushedTimeSeriesArrays =
			new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, 0);

	// ensemble index per (parameter, key) pair
	private final Map<CompoundKey<Parameter, Long>, Integer> parameterEnsembleIndexMap =
			new HashMap<CompoundKey<Parameter, Long>, Integer>();

	// Caches to check for mapping of time series
	private final Set<CompoundKey<String, String>> importedLocPar = new LinkedHashSet<CompoundKey<String, String>>();
	/**
	 * A LinkedHashSet keeps the pairs in the order they were first added and ignores repeated
	 * location/parameter pairs.
	 */
	private final Set<CompoundKey<String, String>> importedCachedLocPar = new LinkedHashSet<CompoundKey<String, String>>();
	private final Set<String> invalidFlags = new HashSet<String>();

	// Header variables
	private TimeSeriesHeader[] wantedHeaders = null; // Can be inconsistent with timeSeriesSets or locations
	private EnsembleMember overrulingEnsembleMember = null;
	private Ensemble defaultEnsemble = Ensemble.ONLY_MAIN;

	private LineNumberReader lineNumberReader = null;
	private String virtualFileName = null;

	/**
	 * These three final fields are fixed once in the constructor, so the data source period and
	 * the region configuration cannot change for the handler's lifetime.
	 */
	private final Period supportedJdbcTimeStampPeriod;
	private final RegionConfig regionConfig;
	private final SampleMetadataSchema sampleMetadataSchema;

	/**
	 * Both buffers are created with the handler and can never be reassigned, because they are
	 * final.
	 */
	private final InternalIds internalIdsBuffer = new InternalIds();
	private final ExternalIds externalIdsBuffer = new ExternalIds();


	/**
	 * The steps must run in this order. taskRunDescriptor has to be read before regionConfig is
	 * chosen, and the schema and set builder can only come from the chosen regionConfig. For
	 * example, with no running task run, isNone() is true and the region configuration is
	 * unmarshalled from the data store's configuration instead of taken from the run time.
	 */
	public TimeSeriesImportContentHandler(final DataStore dataStore, final TimeSeriesView timeSeriesView) {

		// Both arguments are checked before any field is assigned, so a null argument stops
		// construction with IllegalArgumentException.
		if (dataStore == null) {
			throw new IllegalArgumentException("dataStore == null");
		}
		if (timeSeriesView == null) {
			throw new IllegalArgumentException("transaction == null");
		}

		this.dataStore = dataStore;
		final ExtendedDataSource dataSource = dataStore.getDataSource();
		// With no data source the handler allows Period.ANY_TIME. Otherwise it takes the range the
		// data source reports it can store.
		supportedJdbcTimeStampPeriod = dataSource == null ? Period.ANY_TIME : dataSource.getSupportedTimeStampPeriod();
		this.taskRunDescriptor = timeSeriesView.getRunningTaskRunDescriptor();
		this.regionConfig = taskRunDescriptor.isNone() ?
				dataStore.getConfig().unmarshalRegionConfig() : taskRunDescriptor.getRunTime().getRegionConfig();
		this.timeSeriesView = timeSeriesView;
		this.sampleMetadataSchema = regionConfig.getSampleMetadataSchema();

		// A fresh builder comes from the region's factory for each handler.
		this.timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();

	}

	// Accessors

	public IdMap getIdMap() {
		return idMap;
	}

	public void setMergeWithExistingSampleData(final boolean mergeWithExistingSampleData) {
		this.mergeWithExistingSampleData = mergeWithExistingSampleData;
	}

	public void setRejectCompleteSampleOnUnmappableId(final boolean rejectCompleteSampleOnUnmappableId) {
		this.rejectCompleteSampleOnUnmappableId = rejectCompleteSampleOnUnmappableId;
	}

	public void setRejectCompleteSampleOnDuplicateValues(final boolean rejectCompleteSampleOnDuplicateValues) {
		this.rejectCompleteSampleOnDuplicateValues = rejectCompleteSampleOnDuplicateValues;
	}

	public void setOverwriteAnnotations(final boolean overwriteAnnotations) {
		this.overwriteAnnotations = overwriteAnnotations;
	}

	/**
	 * A null argument leaves the current sets unchanged rather than failing, unlike setIdMap. A
	 * non-null argument must be non-empty, and every set in it must have RelativePeriod.NEVER as
	 * its relative view period, before it is stored. Headers already cached by getWantedHeaders
	 * are not rebuilt.
	 */
	public void setTimeSeriesSets(final TimeSeriesSets timeSeriesSets) {
		if (timeSeriesSets == null) {
			// null is ignored
			return;
		}
		Arguments.require.not(timeSeriesSets.isEmpty())
				.isTrueForEach(set -> set.getRelativeViewPeriod() == RelativePeriod.NEVER, timeSeriesSets);
		this.timeSeriesSets = timeSeriesSets;
	}

	/**
	 * Accepts null, which clears the locations. This changes containsWantedHeaders only if no sets
	 * or cached headers exist.
	 */
	public void setLocations(final Locations locations) {
		this.locations = locations;
	}

	public void setConvertDatum(final boolean convertDatum) {
		this.convertDatum = convertDatum;
	}

	public void setUnitConversions(final UnitConversions unitConversions) {
		this.unitConversions = unitConversions;
	}

	public void setImportOnMissingUnitConversion(final boolean importOnMissingUnitConversion) {
		this.importOnMissingUnitConversion = importOnMissingUnitConversion;
	}

	public void setTimeSeriesType(final TimeSeriesType timeSeriesType) {
		this.timeSeriesType = timeSeriesType;
	}

	public void setDataFeedId(final String dataFeedId) {
		this.dataFeedId = dataFeedId;
	}

	/**
	 * The argument is stored in modifierEditorId. The modifierType field is left as it is.
	 */
	public void setModifierType(final String modifierEditorId) {
		this.modifierEditorId = modifierEditorId;
	}

	/**
	 * Null is refused. A non-null map is passed through ObjectUtils.unsafe before it is stored as
	 * the overruling units.
	 */
	public void setOverrulingUnits(Map<Parameter, String> units) {
		if (units == null) {
			throw new IllegalArgumentException("unitsMap== null");
		}
		overrulingUnits = ObjectUtils.unsafe(units);
	}

	@Override
	public void setRatingCurvePeriod(Period currentRatingCurvePeriod) {
		this.currentRatingCurvePeriod = currentRatingCurvePeriod;
	}

	/**
	 * Backed by a HashSet, so adding the same parameter twice keeps one entry.
	 */
	public void addCachesParameter(final Parameter parameter) {
		cachedParameters.add(parameter);
	}

	/**
	 * Replaces the conversions and recomputes internalMissingValueFlag in the same call, so the
	 * two always match after this setter runs.
	 */
	public void setFlagConversions(final FlagConversions flagConversions) {
		this.flagConversions = flagConversions;
		internalMissingValueFlag = (this.flagConversions == null)
				? (byte) 9 :
				(byte) this.flagConversions.missingValuesFlag();
	}

	public void setImportingPi(final boolean importingPi) {
		this.importingPi = importingPi;
	}

	public EnsembleMember getOverrulingEnsembleMember() {
		return overrulingEnsembleMember;
	}

	/**
	 * Still stores the member and is returned unchanged by getOverrulingEnsembleMember.
	 */
	@Deprecated
	public void setOverrulingEnsembleMember(final EnsembleMember overrulingEnsembleMember) {
		this.overrulingEnsembleMember = overrulingEnsembleMember;
	}

	public Ensemble getDefaultEnsemble() {
		return defaultEnsemble;
	}

	public void setDefaultEnsemble(final Ensemble defaultEnsemble) {
		this.defaultEnsemble = defaultEnsemble;
	}

	/**
	 * Null is refused here and in setTimeDelays, so these fields move only from the NONE default
	 * to a real value and never become null.
	 */
	public void setTimeTolerances(final TimeTolerances timeTolerances) {
		if (timeTolerances == null) {
			throw new IllegalArgumentException("timeTolerances == null");
		}
		this.timeTolerances = timeTolerances;
	}

	public void setTimeDelays(final TimeDelays timeDelays) {
		if (timeDelays == null) {
			throw new IllegalArgumentException("timeDelays == null");
		}
		this.timeDelays = timeDelays;
	}

	/**
	 * Null is refused, but the field starts as null, so getIdMap returns null until this has been
	 * called once.
	 */
	public void setIdMap(final IdMap idMap) {
		if (idMap == null) {
			throw new IllegalArgumentException("idMap == null");
		}
		this.idMap = idMap;
	}

	/**
	 * The value is stored as given with no range check, so negative numbers and NaN are accepted.
	 */
	public void setMaximumHorizontalSnapDistanceMeters(final double maximumHorizontalSnapDistanceMeters) {
		this.maximumHorizontalSnapDistanceMeters = maximumHorizontalSnapDistanceMeters;
	}

	public void setMaximumVerticalSnapDistanceMeters(final double maximumVerticalSnapDistanceMeters) {
		this.maximumVerticalSnapDistanceMeters= maximumVerticalSnapDistanceMeters;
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

	/**
	 * Unlike the tolerance and delay setters, this one and setWantedPeriod accept null and replace
	 * their NONE and ANY_TIME defaults with it.
	 */
	public void setExternalForecastTimeFunction(final ExternalForecastTimeFunction externalForecastTimeFunction) {
		this.externalForecastTimeFunction = externalForecastTimeFunction;
	}

	public void setWantedPeriod(final Period wantedPeriod) {
		this.wantedPeriod = wantedPeriod;
	}

	public boolean isPersistentConfigTimeSeriesImport() {
		return persistentConfigTimeSeriesImport;
	}

	public void setPersistentConfigTimeSeriesImport(final boolean persistentConfigTimeSeriesImport) {
		this.persistentConfigTimeSeriesImport = persistentConfigTimeSeriesImport;
	}

	public long getOldestAllowedExternalForecastTime() {
		return oldestAllowedExternalForecastTime;
	}

	public void setOldestAllowedExternalForecastTime(final long oldestAllowedExternalForecastTime) {
		this.oldestAllowedExternalForecastTime = oldestAllowedExternalForecastTime;
	}

	/**
	 * The lookup order is the cached array, then timeSeriesSets, then locations. When both sets
	 * and locations are present, the headers come from the sets. The result is kept in
	 * wantedHeaders, so later calls to setTimeSeriesSets or setLocations do not change what this
	 * returns. With none of the three present it throws IllegalStateException.
	 */
	public TimeSeriesHeader[] getWantedHeaders() {
		if (wantedHeaders != null) {
			return wantedHeaders;
		}
		else if (timeSeriesSets != null) {
			wantedHeaders = createHeadersForSets(timeSeriesSets);
		}
		else if (locations != null) {
			wantedHeaders = createHeadersForLocations(locations);
		}
		else {
			throw new IllegalStateException("timeSeriesSets == null && locations == null");
		}
		return wantedHeaders;
	}

	/**
	 * Looks only at the time series sets and returns ModuleInstanceDescriptor.NONE when they are
	 * absent, even if locations are set.
	 */
	public ModuleInstanceDescriptors getWantedModuleInstanceDescriptors() {
		return timeSeriesSets == null ? ModuleInstanceDescriptor.NONE : timeSeriesSets.getModuleInstanceDescriptors();
	}

	/**
	 * True exactly when getWantedHeaders has a source to use, so checking this first avoids its
	 * IllegalStateException branch.
	 */
	public boolean containsWantedHeaders() {
		return wantedHeaders != null || timeSeriesSets != null || locations != null;
	}

}
