/*
 * Imports external time series into the data store, and is configured through its setters before
 * any content arrives. The constructor fixes the region configuration, the sample metadata schema
 * and a time series set builder for the handler's whole lifetime. The setters fill fields that
 * govern mapping, unit and flag conversion, sample handling and filtering. The many
 * current-prefixed fields hold the value being read, and the containers and counters collect
 * results for later flushing to the registered consumer. getWantedHeaders builds its result from
 * either the configured time series sets or the configured locations, and caches it on the first
 * call.
 */
package nl.ixvodex.fews.system.data.timeseries;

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

import javax.annotation.Nullable;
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
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.ratingcurve.PowerEquation;
import nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesImportContentHandler
	implements DeprecatedContentHandlerWithModifiers {
	/**
	 * Both arguments must be non-null. The region config depends on the running task run: when its
	 * descriptor isNone the config is unmarshalled from the data store's own config, otherwise it
	 * comes from the task run's runtime. Because the sample metadata schema and the set builder
	 * are taken from that same config here, changing configuration later does not affect them.
	 */
	public TimeSeriesImportContentHandler(DataStore dataStore, TimeSeriesView timeSeriesView) {
		Arguments.require.notNull(dataStore).notNull(timeSeriesView);
		this.dataStore = dataStore;
		this.taskRunDescriptor = timeSeriesView.getRunningTaskRunDescriptor();
		this.regionConfig = taskRunDescriptor.isNone() ? dataStore.getConfig().unmarshalRegionConfig() : taskRunDescriptor.getRunTime().getRegionConfig();
		this.timeSeriesView = timeSeriesView;
		this.sampleMetadataSchema = regionConfig.getSampleMetadataSchema();
		this.timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();
	}

	/**
	 * The consumer and the writeValues choice are always replaced together. Until this is called,
	 * the consumer stays null and writeValues keeps its default of true.
	 */
	public final void setTimeSeriesArraysConsumer(final Consumer<TimeSeriesArrays<FewsTimeSeriesHeader>, RuntimeException> timeSeriesArraysConsumer, boolean writeValues) {
		this.timeSeriesArraysConsumer = timeSeriesArraysConsumer;
		this.writeValues = writeValues;
	}

	/**
	 * Returns null until setIdMap has been called.
	 */
	@Nullable
	public final IdMap getIdMap() {
		return idMap;
	}

	public final void setMergeWithExistingSampleData(boolean mergeWithExistingSampleData) {
		this.mergeWithExistingSampleData = mergeWithExistingSampleData;
	}

	public final void setRejectCompleteSampleOnUnmappableId(boolean rejectUnmappable) {
		this.rejectCompleteSampleOnUnmappableId = rejectUnmappable;
	}

	public final void setRejectCompleteSampleOnDuplicateValues(boolean rejectDuplicates) {
		this.rejectCompleteSampleOnDuplicateValues = rejectDuplicates;
	}

	public final void setOverwriteAnnotations(boolean overwriteAnnotations) {
		this.overwriteAnnotations = overwriteAnnotations;
	}

	/**
	 * A null argument is ignored, so any sets configured earlier stay in place. A non-null
	 * argument must be non-empty, and each set in it must either have an external time series type
	 * or have no value resolution. The Arguments check enforces both requirements before the field
	 * is replaced.
	 */
	public final void setTimeSeriesSets(@Nullable TimeSeriesSets timeSeriesSets) {
		if (timeSeriesSets == null) return;
		Arguments.require.not(timeSeriesSets.isEmpty())
			.isTrueForEach((final TimeSeriesSet set) -> set.getTimeSeriesType().isExternal() || set.getValueResolution() == null, timeSeriesSets);
		this.timeSeriesSets = timeSeriesSets;
	}

	public final void setLocations(Locations locations) {
		this.locations = locations;
	}

	public final void setConvertDatum(boolean convertDatum) {
		this.convertDatum = convertDatum;
	}

	public final void setUnitConversions(UnitConversions unitConversions) {
		this.unitConversions = unitConversions;
	}

	public final void setImportOnMissingUnitConversion(boolean importOnMissingUnitConversion) {
		this.importOnMissingUnitConversion = importOnMissingUnitConversion;
	}

	public final void setTimeSeriesType(TimeSeriesType timeSeriesType) {
		this.timeSeriesType = timeSeriesType;
	}

	public final void setDataFeedId(String dataFeedId) {
		this.dataFeedId = dataFeedId;
	}

	public final void setModifierType(String editorId) {
		this.modifierEditorId = editorId;
	}

	/**
	 * Units given here take precedence over the units read from the external source. The map
	 * itself must be non-null.
	 */
	public final void setOverrulingUnits(Map<Parameter, String> units) {
		Arguments.require.notNull(units);
		this.overrulingUnits = ObjectUtils.unsafe(units);
	}

	public final void setRatingCurvePeriod(Period currentRatingCurvePeriod) {
		this.currentRatingCurvePeriod = currentRatingCurvePeriod;
	}

	/**
	 * Parameters are kept in a HashSet, so adding the same parameter twice has no extra effect.
	 */
	public final void addCachesParameter(Parameter parameter) {
		cachedParameters.add(parameter);
	}

	/**
	 * The internal missing-value flag is derived here and nowhere else in this class. With no
	 * conversions it stays ORIGINAL_MISSING. Otherwise the configured missingValuesFlag is
	 * narrowed to a byte, which keeps only the low 8 bits; for example, 300 becomes 44.
	 */
	public final void setFlagConversions(@Nullable FlagConversions flagConversions) {
		this.flagConversions = flagConversions;
		this.internalMissingValueFlag = this.flagConversions == null
			? Flag.Bytes.ORIGINAL_MISSING
			: (byte) this.flagConversions.missingValuesFlag();
	}

	public final void setImportingPi(boolean importingPi) {
		this.importingPi = importingPi;
	}

	@Nullable
	public final EnsembleMember getOverrulingEnsembleMember() {
		return overrulingEnsembleMember;
	}

	/**
	 * Deprecated, but it still simply stores the member that getOverrulingEnsembleMember later
	 * returns.
	 */
	@Deprecated
	public final void setOverrulingEnsembleMember(EnsembleMember overrulingEnsembleMember) {
		this.overrulingEnsembleMember = overrulingEnsembleMember;
	}

	public final Ensemble getDefaultEnsemble() {
		return defaultEnsemble;
	}

	public final void setDefaultEnsemble(Ensemble defaultEnsemble) {
		this.defaultEnsemble = defaultEnsemble;
	}

	/**
	 * A non-null value is required, and it replaces the TimeTolerances.NONE default.
	 */
	public final void setTimeTolerances(TimeTolerances timeTolerances) {
		Arguments.require.notNull(timeTolerances);
		this.timeTolerances = timeTolerances;
	}

	/**
	 * A non-null value is required, and it replaces the TimeDelays.NONE default.
	 */
	public final void setTimeDelays(TimeDelays timeDelays) {
		Arguments.require.notNull(timeDelays);
		this.timeDelays = timeDelays;
	}

	/**
	 * Null is rejected here. As a result, getIdMap returns null only while no map has been set.
	 */
	public final void setIdMap(
		IdMap idMap) {
		Arguments.require.notNull(idMap);
		this.idMap = idMap;
	}

	/**
	 * The default is NaN for both snap distances. Until one of these setters is called, no numeric
	 * distance is configured.
	 */
	public final void setMaximumHorizontalSnapDistanceMeters(double maximumHorizontalSnapDistanceMeters) {
		this.maximumHorizontalSnapDistanceMeters = maximumHorizontalSnapDistanceMeters;
	}

	public final void setMaximumVerticalSnapDistanceMeters(double maximumVerticalSnapDistanceMeters) {
		this.maximumVerticalSnapDistanceMeters = maximumVerticalSnapDistanceMeters;
	}

	public final void setMapLocationsByLayerSigmaCoordinate(boolean mapLocationsByLayerSigmaCoordinate) {
		this.mapLocationsByLayerSigmaCoordinate = mapLocationsByLayerSigmaCoordinate;
	}

	public final void setUseStandardName(boolean useStandardName) {
		this.useStandardName = useStandardName;
	}

	public final void setSkipMissingValues(boolean skipMissingValues) {
		this.skipMissingValues = skipMissingValues;
	}

	public final void setModuleInstanceAware(boolean moduleInstanceAware) {
		this.moduleInstanceAware = moduleInstanceAware;
	}

	public final void setSkipEmptyTextValues(boolean skipEmptyTextValues) {
		this.skipEmptyTextValues = skipEmptyTextValues;
	}

	public final void setExternalForecastTimeFunction(
		ExternalForecastTimeFunction externalForecastTimeFunction) {
		this.externalForecastTimeFunction = externalForecastTimeFunction;
	}

	public final void setWantedPeriod(Period wantedPeriod) {
		this.wantedPeriod = wantedPeriod;
	}

	public final boolean isPersistentConfigTimeSeriesImport() {
		return persistentConfigTimeSeriesImport;
	}

	public final void setPersistentConfigTimeSeriesImport(boolean persistentConfigTimeSeriesImport) {
		this.persistentConfigTimeSeriesImport = persistentConfigTimeSeriesImport;
	}

	public final long getOldestAllowedExternalForecastTime() {
		return oldestAllowedExternalForecastTime;
	}

	public final void setOldestAllowedExternalForecastTime(long oldestAllowedExternalForecastTime) {
		this.oldestAllowedExternalForecastTime = oldestAllowedExternalForecastTime;
	}

	/**
	 * The result is computed lazily and cached in wantedHeaders. Time series sets take precedence
	 * over locations. When neither has been set, an IllegalStateException is thrown. After the
	 * first successful call, later calls to setTimeSeriesSets or setLocations no longer change
	 * what this returns.
	 */
	public final TimeSeriesHeader[] getWantedHeaders() {
		if (wantedHeaders != null) return ObjectUtils.unsafe(wantedHeaders);
		if (timeSeriesSets != null) {
			wantedHeaders = createHeadersForSets(timeSeriesSets);
		} else {
			if (locations != null) {
				wantedHeaders = createHeadersForLocations(locations);
			} else throw new IllegalStateException("timeSeriesSets == null && locations == null");
		}
		return ObjectUtils.unsafe(wantedHeaders);
	}

	/**
	 * When no time series sets are configured, this returns ModuleInstanceDescriptor.NONE instead
	 * of null.
	 */
	public final ModuleInstanceDescriptors getWantedModuleInstanceDescriptors() {
		if (timeSeriesSets == null) return ModuleInstanceDescriptor.NONE;
		return timeSeriesSets.getModuleInstanceDescriptors();
	}

	/**
	 * Mirrors the branches of getWantedHeaders. It is true exactly when that method would return
	 * headers instead of throwing.
	 */
	public final boolean containsWantedHeaders() {
		if (wantedHeaders != null) return true;
		if (timeSeriesSets != null) return true;
		return locations != null;
	}

	/**
	 * 10485760 bytes is 10 × 1024 × 1024, that is 10 MiB.
	 */
	private static final long MEMORY_SIZE_BEFORE_FLUSH = 10485760L;
	private static final int TIME_STEPS_BEFORE_FLUSH = 10000;
	private static final Logger log = LogManager.getLogger();
	final private DataStore dataStore;
	final private TimeSeriesView timeSeriesView;
	/**
	 * Stays null until setTimeSeriesArraysConsumer is called.
	 */
	private Consumer<TimeSeriesArrays<FewsTimeSeriesHeader>, RuntimeException> timeSeriesArraysConsumer = null;
	private boolean writeValues = true;
	@Nullable
	private TimeSeriesSets timeSeriesSets = null;
	@Nullable
	private Locations locations = null;
	/**
	 * Unless setTimeSeriesType is called, imported series are treated as external historical.
	 */
	private TimeSeriesType timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
	private boolean convertDatum = false;
	@Nullable
	private IdMap idMap = null;
	@Nullable
	private UnitConversions unitConversions = null;
	@Nullable
	private Predicate<String> commentFilter = null;
	/**
	 * A single Date instance that is reused. It starts at Long.MIN_VALUE and, being final, is
	 * never replaced.
	 */
	private final Date dateBuffer = new Date(Long.MIN_VALUE);
	private double maximumHorizontalSnapDistanceMeters = Double.NaN;
	private double maximumVerticalSnapDistanceMeters = Double.NaN;
	private boolean mapLocationsByLayerSigmaCoordinate = false;
	private boolean useStandardName = false;
	private boolean skipMissingValues = false;
	private boolean moduleInstanceAware = false;
	/**
	 * Defaults to true, so by default values are imported even when no unit conversion matches.
	 */
	private boolean importOnMissingUnitConversion = true;
	private boolean importingPi = false;

	@Nullable
	private FlagConversions flagConversions = null;

	private TimeTolerances timeTolerances = TimeTolerances.NONE;
	private TimeDelays timeDelays = TimeDelays.NONE;
	/**
	 * used instead of external units
	 */
	@Nullable
	private Map<Parameter, String> overrulingUnits = null;
	/**
	 * The NONE default applies until setExternalForecastTimeFunction replaces it.
	 */
	private ExternalForecastTimeFunction externalForecastTimeFunction = ExternalForecastTimeFunction.NONE;
	/**
	 * Period.ANY_TIME by default, so no period restriction applies until setWantedPeriod is
	 * called.
	 */
	private Period wantedPeriod = Period.ANY_TIME;
	/**
	 * Times fall back to GMT and coordinates to WGS 1984 unless other defaults are set.
	 */
	private TimeZone defaultTimeZone = TimeZoneUtils.GMT;
	private GeoDatum defaultGeoDatum = GeoDatum.WGS_1984;
	/**
	 * flag for internal missing values
	 */
	private byte internalMissingValueFlag = Flag.Bytes.ORIGINAL_MISSING;
	/**
	 * The missing-value and trace-value arrays below all start empty rather than null, so no null
	 * checks are needed when they are read.
	 */
	private float[] missingValues = Clasz.floats.emptyArray();
	private String[] missingValueTexts = Clasz.strings.emptyArray();
	private float[] minMissingValues = Clasz.floats.emptyArray();
	private float[] maxMissingValues = Clasz.floats.emptyArray();
	private float[] traceValues = Clasz.floats.emptyArray();
	private float[] minTraceValues = Clasz.floats.emptyArray();
	private float[] maxTraceValues = Clasz.floats.emptyArray();
	@Nullable
	private FastDateFormat dateFormat = null;
	@Nullable
	private FastGregorianCalendar calendar = null;

	/**
	 * Counts warnings issued so far. maxWarningCount, which defaults to 5, is the companion limit.
	 */
	private int warningCount = 0;

	/**
	 * The counters below all start at zero for each handler instance.
	 */
	private int timeSeriesWritten = 0;

	private int acceptedTimeSeriesCount = 0;
	private int rejectedTimeSeriesCount = 0;
	private int unmappableTimeSeriesCount = 0;

	private int clearedSampleValuesCount = 0;
	private int unmappableLocationsCount = 0;

	/**
	 * All per-category logging switches start off.
	 */
	private boolean logWarningsForUnmappableTimeSeries = false;
	private boolean logWarningsForUnmappableLocations = false;
	private boolean logWarningsForUnmappableParameters = false;
	private boolean logWarningsForUnmappableQualifiers = false;
	private boolean logInfoForSuccessfullyImportedTimeSeries = false;

	private int maxWarningCount = 5;
	@Nullable
	private String commentForFirstValue = null;

	@Nullable
	private String commentForAllValues = null;
	@Nullable
	private Period estimatedPeriod = null;
	@Nullable
	private Map<ModifierDescriptor, Set<CompoundKey<TimeSeriesGroup, String>>> modifierPlaceHolderTimeSeriesGroups = null;
	/**
	 * older external forecast values are ignored
	 */
	private long oldestAllowedExternalForecastTime = Long.MIN_VALUE;

	/**
	 * These two flags start false.
	 */
	private boolean locationIdsMissing = false;
	private boolean parameterIdsMissing = false;

	private boolean mergeWithExistingSampleData = false;

	/**
	 * By default a whole sample is rejected when one of its ids cannot be mapped, whereas
	 * duplicate values do not reject it.
	 */
	private boolean rejectCompleteSampleOnUnmappableId = true;
	private boolean rejectCompleteSampleOnDuplicateValues = false;

	/**
	 * Both start at Long.MIN_VALUE, so the first real time compared against them is always larger.
	 */
	private long maxTimeNonMissingWritten = Long.MIN_VALUE;
	private long maxImportedForecastTime = Long.MIN_VALUE;
	@Nullable
	private String dataFeedId = null;

	private boolean overwriteAnnotations = false;

	private boolean skipEmptyTextValues = false;

	/**
	 * Containers are tracked in several ways: an array and an int-keyed map for aliases, a map of
	 * open containers keyed by header, and an ordered list of all containers.
	 */
	private Container[] aliasContainerArray = Container.clasz.emptyArray();
	private final IntMap<Container> aliasContainerMap = new IntMap<Container>();
	private final Map<TimeSeriesHeader, Container> openContainers = new HashMap<TimeSeriesHeader, Container>();

	private final List<Container> containers = new LinkedList<>();
	/**
	 * aggregate memory size of all containers to early flush
	 */
	private long unflushedMemorySize = 0L;
	/**
	 * Holds the providers whose sizes make up unflushedMemorySize. That total is compared against
	 * MEMORY_SIZE_BEFORE_FLUSH.
	 */
	private final ArrayList<MemorySizeProvider> unflushedMemorySizeProviders = new ArrayList<MemorySizeProvider>();

	/**
	 * external time
	 */
	private long currentExternalTime = Long.MAX_VALUE;
	/**
	 * Long.MAX_VALUE marks these current times as not yet set.
	 */
	private long currentTime = Long.MAX_VALUE;
	private long currentStartTime = Long.MAX_VALUE;
	private long currentEndTime = Long.MAX_VALUE;
	/**
	 * Scalar is the default value type.
	 */
	private TimeSeriesArray.Type currentValueType = TimeSeriesArray.Type.SCALAR;
	/**
	 * A period is the default decimal separator for external values.
	 */
	private char currentExternalDecimalSeparator = '.';
	/**
	 * The current external value and its min and max start as NaN.
	 */
	private float currentExternalValue = Float.NaN;
	/**
	 * min value read from external file
	 */
	private float currentExternalMinValue = Float.NaN;
	/**
	 * max value read from external file
	 */
	private float currentExternalMaxValue = Float.NaN;
	/**
	 * string value read from external file
	 */
	@Nullable
	private String currentExternalStringValue = null;
	@Nullable
	private String currentExternalStringMinValue = null;
	@Nullable
	private String currentExternalStringMaxValue = null;
	@Nullable
	private float[] currentExternalScalars = null;
	@Nullable
	private String[] currentExternalStringScalars = null;
	@Nullable
	private float[][] currentExternalDomainAxesValues = null;
	@Nullable
	private boolean[] currentExternalDomainDescending = null;
	@Nullable
	private Floats[] currentInternalDomainAxes = null;
	/**
	 * A reusable float buffer that starts empty.
	 */
	private float[] buffer = Clasz.floats.emptyArray();
	@Nullable
	private float[] currentExternalCoverageValues = null;
	@Nullable
	private ExternalFloatsReference currentExternalCoverageValuesReference = null;
	/**
	 * NaN marks that no min or max is known for the coverage values reference.
	 */
	private float currentExternalCoverageValuesReferenceMinValue = Float.NaN;
	private float currentExternalCoverageValuesReferenceMaxValue = Float.NaN;
	@Nullable
	private Missings currentExternalCoverageValuesReferenceMissings = null;
	@Nullable
	private float[] currentExternalRatingCurveStageValues = null;
	@Nullable
	private float[] currentExternalRatingCurveDischargeValues = null;
	/**
	 * The rating curve stage range starts unknown (NaN), and interpolation defaults to LINEAR.
	 */
	private float currentExternalRatingCurveMinStageValue = Float.NaN;
	private float currentExternalRatingCurveMaxStageValue = Float.NaN;
	private RatingCurveInterpolationMethod currentRatingCurveInterpolationMethod = RatingCurveInterpolationMethod.LINEAR;
	@Nullable
	private float[] currentExternalRatingCurveLogScaleStraightLineStageOffsets = null;
	@Nullable
	private int[] currentExternalRatingCurveFlags = null;
	/**
	 * Stored as a unique list, so an equal power equation is held only once.
	 */
	private final UniqueList<PowerEquation> currentExternalRatingCurveEquations = PowerEquation.clasz.newUniqueList();
	@Nullable
	private Season currentRatingCurveSeason = null;
	@Nullable
	private Period currentRatingCurvePeriod = null;
	/**
	 * The value source defaults to AUTOMATIC.
	 */
	private ValueSource currentValueSource = ValueSource.AUTOMATIC;
	@Nullable
	private String currentExternalSampleId = null;
	/**
	 * The list is final and is never reassigned.
	 */
	final private List<Sample> overwrittenSamples = new ArrayList<Sample>();
	/**
	 * Sample.NONE is the placeholder for no current sample. It comes with
	 * currentSampleNewlyCreated false and empty properties.
	 */
	private Sample currentSample = Sample.NONE;
	private boolean currentSampleNewlyCreated = false;

	private Properties currentSampleProperties = Properties.NONE;
	@Nullable
	private Set<String> rejectedExternalSampleIds = null;
	@Nullable
	private Set<String> createdExternalSampleIds = null;
	@Nullable
	private String modifierName = null;
	/**
	 * Together with the valid time at Long.MAX_VALUE, the start and end defaults span the whole
	 * long range. This means the modifier window starts out unbounded.
	 */
	private long modifierValidTime = Long.MAX_VALUE;
	private long modifierStartTime = Long.MIN_VALUE;
	private long modifierEndTime = Long.MAX_VALUE;
	@Nullable
	private ModifierDescriptor modifierDescriptor = null;
	@Nullable
	private String modifierEditorId = null;
	@Nullable
	private TimeSeriesModifierType modifierType = null;
	@Nullable
	private Flag currentExternalFlag = null;
	/**
	 * -1 is the starting value for the integer flag. The object and string flags start null.
	 */
	private int currentExternalIntFlag = -1;
	@Nullable
	private String currentExternalStringFlag = null;
	@Nullable
	private String currentFlagSource = null;
	/**
	 * The count starts at zero, and the flag-source column arrays start empty.
	 */
	private int currentColumnFlagSourceCount = 0;
	private String[] currentFlagSourceColumnIds = Clasz.strings.emptyArray();
	private String[] currentColumnsFlagSources = Clasz.strings.emptyArray();
	private FlagSourceColumn[] currentFlagSourceColumns = FlagSourceColumn.clasz.emptyArray();
	/**
	 * The starting defaults are inside the detection range and the NORMAL state.
	 */
	private OutOfDetectionRangeFlag currentOutOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
	private State currentState = State.NORMAL;
	@Nullable
	private String currentComment = null;
	@Nullable
	private String currentUser = null;
	/**
	 * The current, split-sample and split-value properties all start as Properties.NONE.
	 */
	private Properties currentProperties = Properties.NONE;
	private Properties splitSampleProperties = Properties.NONE;
	private Properties splitValueProperties = Properties.NONE;
	private float currentExternalValueResolution = Float.NaN;

	private float[] currentExternalDomainValuesResolutions = Clasz.floats.emptyArray();

	@Nullable
	private Geometry currentGeometry = null;

	@Nullable
	private Container current = null;
	/**
	 * False unless setPersistentConfigTimeSeriesImport is called.
	 */
	private boolean persistentConfigTimeSeriesImport = false;
	private final Set<Parameter> cachedParameters = new HashSet<Parameter>();

	/**
	 * Created once with an initial size of 0. The final field is reused and never replaced.
	 */
	private final TimeSeriesArrays<FewsTimeSeriesHeader> cachedFlushedTimeSeriesArrays = new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, 0);

	/**
	 * Maps a compound key of a parameter and a long to an int index.
	 */
	private final Map<CompoundKey<Parameter, Long>, Integer> parameterEnsembleIndexMap = new HashMap<CompoundKey<Parameter, Long>, Integer>();
	/**
	 * Both location/parameter sets are LinkedHashSets, so each pair is held once and iteration
	 * keeps insertion order.
	 */
	final private Set<CompoundKey<String, String>> importedLocPar = new LinkedHashSet<CompoundKey<String, String>>();
	final private Set<CompoundKey<String, String>> importedCachedLocPar = new LinkedHashSet<CompoundKey<String, String>>();
	/**
	 * A HashSet, so each distinct flag string is held only once.
	 */
	final private Set<String> invalidFlags = new HashSet<String>();
	/**
	 * to limit what should be stored into data store
	 */
	@Nullable
	private TimeSeriesHeader[] wantedHeaders = null;
	@Nullable
	private EnsembleMember overrulingEnsembleMember = null;
	/**
	 * default ensemble
	 */
	private Ensemble defaultEnsemble = Ensemble.ONLY_MAIN;

	/**
	 * Both fields stay null unless assigned.
	 */
	@Nullable
	private LineReader lineReader = null;
	@Nullable
	private String virtualFileName = null;
	/**
	 * These four fields are fixed by the constructor and never change afterwards.
	 */
	final private RegionConfig regionConfig;
	final private SampleMetadataSchema sampleMetadataSchema;
	final private TaskRunDescriptor taskRunDescriptor;

	/**
	 * The id buffers and the set builder are final single instances, reused instead of recreated.
	 */
	final private InternalIds internalIdsBuffer = new InternalIds();
	final private ExternalIds externalIdsBuffer = new ExternalIds();
	final private TimeSeriesSet.Builder timeSeriesSetBuilder;

}
