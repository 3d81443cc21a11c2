package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ModuleConfigQuickScanner;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.timetolerance.TimeTolerances;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesQuery;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.modifiers.ModifierEditorType;
import nl.ixvodex.fews.util.modifiers.ModifiersUtil;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.coverage.PointGeometry;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod;
import nl.ixvodex.util.ratingcurve.TableRatingCurve;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.Quality;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TransformationTimeSeriesModifier;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * The current* parser fields are not reset after applyCurrentFields, so a flag, comment, flag
 * source or value source set for one value stays in effect for the following values until the
 * parser sets it again or clear() runs. currentComment, the sample id and the rating curve fields
 * are not reset even by clear().
 */
public class TimeSeriesImportContentHandler implements TimeSeriesContentHandler {
	/**
	 * Threshold for unflushedMemorySize, 1024 * 1024 = 1,048,576; isFlushRequired fires once the
	 * counter is strictly greater, and the flush debug log prints the counter with
	 * ByteSize.toString.
	 */
	private static final int MEMORY_SIZE_BEFORE_FLUSH = 1024 * 1024;
	/**
	 * A container array that is full (size equals capacity) forces a flush only once it holds at
	 * least this many time steps; the same number is passed to ensureCapacity together with the
	 * estimated period in ensureTimeSeriesArray.
	 */
	private static final int TIME_STEPS_BEFORE_FLUSH = 10000;
	private static final Logger log = Logger.getLogger(TimeSeriesImportContentHandler.class);

	private final DataStore dataStore;
	private final TimeSeriesView timeSeriesView;

	/**
	 * When null, privateFindTimeSeriesSets builds an ad hoc set for every internal id, so any
	 * mapped series is accepted; when set, only series matching one of these sets are imported and
	 * getWantedHeaders becomes usable.
	 */
	private TimeSeriesSets timeSeriesSets = null;
	/**
	 * When true, getIncrement subtracts the location height for parameters whose group has a
	 * datum, even when the unit conversion itself does not ask for a datum conversion.
	 */
	private boolean convertDatum = false;
	private boolean logWarningsForUnmappableLocations = false;
	private boolean logWarningsForUnmappableTimeSeries = false;
	private boolean logInfoForSuccessfullyImportedTimeSeries = false;
	/**
	 * Must be set before the first header: createFewsHeaders and getWantedHeaders call it without
	 * a null check, so without an id map they end in a NullPointerException.
	 */
	private IdMap idMap = null;
	private UnitConversions unitConversions = null;
	/**
	 * When false, createContainer rejects a series whose external unit differs from the parameter
	 * group unit and for which no converter was found.
	 */
	private boolean importOnMissingUnitConversion = true;
	private FlagConversions flagConversions = null;
	private TimeTolerances timeTolerances = TimeTolerances.NONE;
	/**
	 * Per-parameter unit that replaces the unit stated in the external header; null, or a
	 * parameter absent from the map, keeps the header unit.
	 */
	private Map<Parameter, String> overrulingUnits = null;
	/**
	 * NONE skips shiftForecastTime; otherwise each post-processed array gets a forecast time
	 * derived from its start time.
	 */
	private TimeShifts startTimeShiftMap = TimeShifts.NONE;
	/**
	 * Times outside this period are rejected in updateContainerTime and counted in
	 * timeOutsideWantendPeriodCount.
	 */
	private Period wantedPeriod = Period.ANY_TIME;
	private TimeZone defaultTimeZone = DateUtils.GMT;
	private GeoDatum defaultGeoDatum = GeoDatum.WGS_1984;

	/**
	 * Flag stored with values recognized as missing through the missing values, ranges or texts; 9
	 * unless setFlagConversions supplies another.
	 */
	private byte internalMissingValueFlag = 9;
	/**
	 * The single-value arrays grow by one per distinct value added; each min/max pair of arrays is
	 * parallel, entry i forming the closed range from min[i] to max[i].
	 */
	private float[] missingValues = FloatArrayUtils.EMPTY_ARRAY;
	/**
	 * Compared against the trimmed text in setValue(char, String); a match gives NaN without
	 * parsing.
	 */
	private String[] missingValueTexts = StringArrayUtils.EMPTY_ARRAY;
	private float[] minMissingValues = FloatArrayUtils.EMPTY_ARRAY;
	private float[] maxMissingValues = FloatArrayUtils.EMPTY_ARRAY;
	private float[] traceValues = FloatArrayUtils.EMPTY_ARRAY;
	private float[] minTraceValues = FloatArrayUtils.EMPTY_ARRAY;
	private float[] maxTraceValues = FloatArrayUtils.EMPTY_ARRAY;
	/**
	 * Cached formatter handed back to FastDateFormat.getInstance on every parse and by
	 * formatCurrentTime, so one instance is shared by all time and modifier-time setters.
	 */
	private FastDateFormat dateFormat = null;
	/**
	 * Counts every call of logWarn, including the ones suppressed after the fifth; clear() resets
	 * it.
	 */
	private int warningCount = 0;

	/**
	 * Incremented once per createContainer call, so a header found again in openContainers is not
	 * counted twice, while each setNewTimeSeriesHeader or alias call counts anew; clear() does not
	 * reset these counts.
	 */
	private int acceptedTimeSeriesCount = 0;
	private int rejectedTimeSeriesCount = 0;
	/**
	 * commentForFirstValue applies while the container has accepted at most one time,
	 * commentForAllValues otherwise; see getComment.
	 */
	private String commentForFirstValue = null;
	private String commentForAllValues = null;

	/**
	 * When set, arrays of containers opened by setNewTimeSeriesHeader are pre-sized for this
	 * period when first created; clear() resets it.
	 */
	private Period esitmatedPeriod = null;

	/**
	 * State kept per external header: the mapped internal headers, unit and datum factors, time
	 * acceptance counters and the array collecting values. A null fewsHeader marks a rejected
	 * header whose values are all dropped.
	 */
	private static class Container {
		/**
		 * The header passed by the parser, cloned; used as openContainers key, for statistics ids
		 * and for matching in writeMods.
		 */
		TimeSeriesHeader externalHeader;
		/**
		 * Header used for conversion factors, time step checks, geometry and samples; null when no
		 * internal header was found or the unit was refused.
		 */
		FewsTimeSeriesHeader fewsHeader;
		/**
		 * All internal headers the external header maps to; postProcessTimeSeries adds one array
		 * per entry.
		 */
		FewsTimeSeriesHeaders fewsHeaders;
		UnitConversion unitConversion;
		UnitConversion ratingCurveStageUnitConversion;
		UnitConversion ratingCurveDischargeUnitConversion;
		String externalUnit;
		String externalRatingCurveStageUnit;
		String externalRatingCurveDischargeUnit;
		/**
		 * 0 means a time must lie exactly on the time step; otherwise it may differ from the
		 * nearest step time by at most this amount, in the same unit as the times.
		 */
		long timeTolerance;
		/**
		 * Internal value = external value * multiplier + increment; 1 and 0 when no conversion or
		 * datum applies.
		 */
		float increment;
		float multiplier;
		float ratingCurveStageIncrement;
		float ratingCurveStageMultiplier;
		float ratingCurveDischargeIncrement;
		float ratingCurveDischargeMultiplier;
		TimeSeriesArray.Type arrayType;
		TimeSeriesType timeSeriesType;
		/**
		 * Created lazily by ensureTimeSeriesArray on the first accepted value and set to null
		 * after each flush of this container, so a flushed container starts a new array for later
		 * values.
		 */
		TimeSeriesArray array;
		ModifierDescriptor modifierDescriptor;
		TimeSeriesModifier modifier;
		/**
		 * IrregularTimeStep when a time tolerance applies or the internal headers share no time
		 * step, so raw times are kept and mapped per header at post processing; null otherwise.
		 */
		TimeStep temporaryTimeStep;
		/**
		 * True only when the forecast time is explicit, the parameter is not cached and no
		 * temporary time step is used; such containers may be written by flush while still open.
		 */
		boolean allowIncrementalFlush;
		/**
		 * True for containers opened by setNewTimeSeriesHeader; these are closed as soon as
		 * another header becomes current.
		 */
		boolean closeOnHeaderChange;
		boolean closed;
		/**
		 * Last time evaluated by updateContainerTime; timeAccepted holds its result, so repeated
		 * values at the same time are neither rechecked nor counted again.
		 */
		long time;
		boolean timeAccepted;
		int timeAcceptedCount;
		int timeTolleranceExceededCount;
		int timeOutsideWantendPeriodCount;
		boolean cached;
		/**
		 * Memory counted for a container that can not be flushed incrementally; it moves into
		 * unflushedMemorySize when the container closes.
		 */
		long memorySize;
		/**
		 * Smallest scalar value resolution seen since the array was created; POSITIVE_INFINITY
		 * means none seen yet.
		 */
		float finestValueResolution;
	}

	/**
	 * Direct lookup for aliases 0 to 999, grown on demand; aliasContainerMap holds every alias,
	 * these included.
	 */
	private Container[] aliasContainerArray = new Container[0];
	private IntMap<Container> aliasContainerMap = new IntMap<Container>();
	/**
	 * Containers opened by setTimeSeriesHeader(TimeSeriesHeader), found again by header equality
	 * so a parser can switch back and forth between series.
	 */
	private Map<TimeSeriesHeader, Container> openContainers = new HashMap<TimeSeriesHeader, Container>();
	/**
	 * Accepted containers holding or awaiting data, in creation order; flush removes closed and
	 * modifier containers, and ensureTimeSeriesArray adds a container back when it gets a new
	 * array.
	 */
	private List<Container> containers = new LinkedList<Container>();
	/**
	 * Memory added since the last flush by incrementally flushable containers and by closed ones;
	 * set to 0 at every flush.
	 */
	private long unflushedMemorySize = 0;

	//parser fields
	private long currentTime = Long.MAX_VALUE;
	/**
	 * Set by the value setters; applyCurrentFields requires it to equal the container's arrayType.
	 */
	private TimeSeriesArray.Type currentValueType = null;
	private float currentExternalValue = Float.NaN;
	private float[] currentExternalCoverageValues = null;
	/**
	 * Reused scratch copy of the coverage values, reallocated only when the grid size changes, so
	 * conversions never alter the parser's array.
	 */
	private float[] coverageValuesBuffer = FloatArrayUtils.EMPTY_ARRAY;

	/**
	 * Rating curve inputs stay set across time steps until replaced; NaN min and max stage mean
	 * the curve keeps its own range.
	 */
	private float currentExternalRatingCurveStageValues[] = null;
	private float currentExternalRatingCurveDischargeValues[] = null;
	private float currentExternalRatingCurveMinStageValue = Float.NaN;
	private float currentExternalRatingCurveMaxStageValue = Float.NaN;
	private RatingCurveInterpolationMethod currentRatingCurveInterpationMethod = RatingCurveInterpolationMethod.LINEAR;
	private float currentExternalRatingCurveLogScaleStraightLineStageOffsets[] = null;

	private ValueSource currentValueSource = ValueSource.AUTOMATIC;
	/**
	 * Null for values outside samples; sample series require it before applyCurrentFields.
	 */
	private String currentSampleId = null;
	/** The sample in the samples store of the current sample id, location and time; NONE when there is none. */
	private Sample currentSample = Sample.NONE;
	/**
	 * Created on first use; holds external sample ids this handler already created or tried to
	 * create, and clear() does not empty it.
	 */
	private Set<String> createdExternalSampleIds = null;
	/**
	 * Non-null switches createFewsHeaders to the workflow-based set lookup and makes
	 * applyCurrentFields store values as modifiers.
	 */
	private String modifierName = null;
	/**
	 * Valid, start and end times of the modifier; a change clears modifierDescriptor so the next
	 * modifier value creates a new descriptor.
	 */
	private long modifierValidTime = Long.MAX_VALUE;
	private long modifierStartTime = Long.MIN_VALUE;
	private long modifierEndTime = Long.MAX_VALUE;
	/**
	 * Descriptor shared by all containers until a modifier name or time changes; created lazily by
	 * ensureModifier.
	 */
	private ModifierDescriptor modifierDescriptor = null;
	/**
	 * Set by setModifierType; selects the editor type in createModifier and the filters in
	 * resolveTimeSeriesSets, and makes createContainer pick the header matching parameter and
	 * qualifier.
	 */
	private String modifierEditorId = null;
	/**
	 * Null for plain values; each value setter resets it, so a modifier operation setter must
	 * follow the value setter for the same time step.
	 */
	private TimeSeriesModifierType modifierType = null;
	/**
	 * Factors for a transformation modifier; each transformation setter overwrites all three.
	 */
	private float modifierMuliplier = 1;
	private float modifierDivider = 1;
	private float modifierIncrementor = 1;
	private Quality modifierChangeQuality = null;

	/**
	 * Three alternative flag forms; each setFlag overload clears the other two, and
	 * getCurrentInternalFlag reads whichever is set.
	 */
	private Flag currentExternalFlag = null;
	private int currentExternalIntFlag = -1;
	private String currentExternalStringFlag = null;
	private FlagSource currentFlagSource = FlagSource.AUTOMATIC;
	/**
	 * Reset by clear() but not after each value.
	 */
	private OutOfDetectionRangeFlag currentOutOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
	private String currentComment = null;
	/**
	 * Absolute resolution of the current value; NaN until a parser sets it.
	 */
	private float currentExternalValueResolution = Float.NaN;
	/**
	 * Geometry supplied by the parser for coverages; the header's own geometry takes precedence
	 * when present.
	 */
	private Geometry currentGeometry = null;

	//current container
	private Container current = null;
	/**
	 * When true, every stored value gets value source byte 4, and
	 * putOutOfDetectionCommentFlagSourceValueSource never takes its early exit.
	 */
	private boolean persistentConfigTimeSeriesImport = false;

	//parameters imported into the cache
	private Set<Parameter> cachedParameters = new HashSet<Parameter>();

	//flushed time series arrays of cached parameters
	private TimeSeriesArrays cachedFlushedTimeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);

	//last used ensemble member index per parameter and external forecast time
	private Map<CompoundKey<Parameter, Long>, Integer> parameterEnsembleIndexMap = new HashMap<CompoundKey<Parameter, Long>, Integer>();

	/**
	 * LinkedHashSet keeps the order in which series completed for the debug log;
	 * logImportedLocationParameters empties it.
	 */
	private Set<CompoundKey<String, String>> importedLocPar = new LinkedHashSet<CompoundKey<String, String>>();
	private Set<CompoundKey<String, String>> importedCachedLocPar = new LinkedHashSet<CompoundKey<String, String>>();
	/**
	 * External flags that could not be converted, reported by logInvalidFlags.
	 */
	private Set<String> invalidFlags = new HashSet<String>();

	/**
	 * Built once by getWantedHeaders and reused on later calls.
	 */
	private TimeSeriesHeader[] wantedHeaders = null;
	private FastDateFormat debugDateFormat = null;
	/**
	 * When set, every internal header uses this member instead of the one derived from the id map
	 * or set.
	 */
	private EnsembleMember overrulingEnsembleMember = null;
	/**
	 * Used when neither the id map nor the set gives an ensemble id, and to derive member indices
	 * in getEnsembleMemberIndex.
	 */
	private Ensemble defaultEnsemble = Ensemble.ONLY_MAIN;
	/**
	 * Source of the line number appended to warnings.
	 */
	private LineNumberReader lineNumberReader = null;
	private String virtualFileName = null;
	/**
	 * Times outside this period are refused in updateContainerTime with a warning.
	 */
	private Period supportedJdbcTimeStampPeriod;
	/**
	 * Used for location, topology and modifier filter lookups in modifier mode.
	 */
	private RegionConfig regionConfig;

	/**
	 * Create a new instance.
	 *
	 * @param dataStore       the fews data engine
	 * @param timeSeriesView the timeSeriesView to work in, not null
	 */
	public TimeSeriesImportContentHandler(DataStore dataStore, TimeSeriesView timeSeriesView) {
		// Both arguments are mandatory: the view creates headers and receives written arrays, the
		// data store supplies config, samples and modifiers.
		if (dataStore == null)
			throw new IllegalArgumentException("dataStore == null");
		if (timeSeriesView == null)
			throw new IllegalArgumentException("transaction == null");
		this.dataStore = dataStore;
		ExtendedDataSource dataSource = dataStore.getDataSource();
		// Without a data source every time passes the database range check in updateContainerTime.
		supportedJdbcTimeStampPeriod = dataSource == null ? Period.ANY_TIME : dataSource.getSupportedTimeStampPeriod();
		if (wantedPeriod == null)
			throw new IllegalArgumentException("w == null");
		final TaskRunDescriptor taskRunDescriptor = timeSeriesView.getCreatorTaskRunDescriptor();
		// A view created without a task run uses the default region config; otherwise the task
		// run's region config drives the modifier lookups.
		regionConfig = taskRunDescriptor== TaskRunDescriptor.NONE ? dataStore.
				getConfig().
				getDefaultRegionConfig() : taskRunDescriptor.
				getRegionConfig();
		this.timeSeriesView = timeSeriesView;
	}

	/**
	 * @return optional time series names, null no restricitions
	 */
	public TimeSeriesSets getTimeSeriesSets() {
		return timeSeriesSets;
	}

	/**
	 * Null removes the restriction; otherwise the collection must be non-empty and every set must
	 * have a NEVER relative view period, else IllegalArgumentException is thrown.
	 */
	public void setTimeSeriesSets(TimeSeriesSets timeSeriesSets) {
		this.timeSeriesSets = timeSeriesSets;
		if (timeSeriesSets == null)
			return;
		if (timeSeriesSets.isEmpty())
			throw new IllegalArgumentException("timeSeriesSets.isEmpty()");
		for (int i = 0, n = timeSeriesSets.size(); i < n; i++)
			if (timeSeriesSets.get(i)
							.getRelativeViewPeriod() != RelativePeriod.NEVER)
				throw new IllegalArgumentException("timeSeriesSets.get(i).getRelativeViewPeriod() != RelativePeriod.NEVER");
	}

	/**
	 * Only affects containers created afterwards, since getIncrement runs in createContainer.
	 */
	public void setConvertDatum(boolean convertDatum) {
		this.convertDatum = convertDatum;
	}

	/**
	 * Also changes the units reported by getWantedExternalUnit; like the other conversion setters
	 * it applies to containers created later.
	 */
	public void setUnitConversions(UnitConversions unitConversions) {
		this.unitConversions = unitConversions;
	}

	public void setImportOnMissingUnitConversion(boolean enable) {
		importOnMissingUnitConversion = enable;
	}

	/**
	 * Stores the editor id used by createModifier, resolveTimeSeriesSets and createContainer.
	 */
	public void setModifierType(String id) {
		this.modifierEditorId=id;
	}
	/**
	 * @param overrulingUnits the map to use, not null
	 */
	public void setOverrulingUnits(Map<Parameter, String> overrulingUnits) {
		if (overrulingUnits == null)
			throw new IllegalArgumentException("unitsMap== null");
		this.overrulingUnits = overrulingUnits;
	}

	/**
	 * Values of this parameter go to getCachedFlushedTimeSeriesArrays instead of the view, and
	 * their containers are not flushed incrementally.
	 */
	public void addCachesParameter(Parameter parameter) {
		cachedParameters.add(parameter);
	}

	/**
	 * The conversions also supply the flag stored with missing values; null restores 9 and lets
	 * external int flags pass unconverted.
	 */
	public void setFlagConversions(FlagConversions flagConversions) {
		this.flagConversions = flagConversions;
		internalMissingValueFlag = this.flagConversions == null
				? (byte) 9 : (byte) this.flagConversions.missingValuesFlag();
	}

	public EnsembleMember getOverrulingEnsembleMember() {
		return overrulingEnsembleMember;
	}

	public void setOverrulingEnsembleMember(EnsembleMember overrulingMember) {
		this.overrulingEnsembleMember = overrulingMember;
	}


	public Ensemble getDefaultEnsemble() {
		return defaultEnsemble;
	}

	public void setDefaultEnsemble(Ensemble defaultEnsemble) {
		this.defaultEnsemble = defaultEnsemble;
	}

	/**
	 * @param timeTolerances the time tollerances to set, not null
	 */
	public void setTimeTolerances(TimeTolerances timeTolerances) {
		if (timeTolerances == null)
			throw new IllegalArgumentException("timeTolerances == null");
		this.timeTolerances = timeTolerances;
	}

	/**
	 * External location ids the id map can not map are logged as warnings (else debug).
	 */
	public void setLogWarningsForUnmappableLocations(boolean logWarningsForUnmappableLocations) {
		this.logWarningsForUnmappableLocations = logWarningsForUnmappableLocations;
	}

	/**
	 * Series for which no time series set is found are logged as warnings (else debug).
	 */
	public void setLogWarningsForUnmappableTimeSeries(boolean logWarningsForUnmappableTimeSeries) {
		this.logWarningsForUnmappableTimeSeries = logWarningsForUnmappableTimeSeries;
	}

	/**
	 * The count of imported series is logged as info (else debug).
	 */
	public void setLogInfoForSuccessfullyImportedTimeSeries(boolean logInfoForSuccessfullyImportedTimeSeries) {
		this.logInfoForSuccessfullyImportedTimeSeries = logInfoForSuccessfullyImportedTimeSeries;
	}

	/**
	 * @param idMap set the id map, not null
	 */
	public void setIdMap(IdMap idMap) {
		if (idMap == null)
			throw new IllegalArgumentException("idMap == null");
		this.idMap = idMap;
	}

	/**
	 * @param startTimeShiftMap set the start time shift map, not null
	 */
	public void setStartTimeShifts(TimeShifts startTimeShiftMap) {
		if (startTimeShiftMap == null)
			throw new IllegalArgumentException("startTimeShiftMap == null");
		this.startTimeShiftMap = startTimeShiftMap;
	}

	/**
	 * @param wantedPeriod the period to load
	 */
	public void setWantedPeriod(Period wantedPeriod) {
		this.wantedPeriod = wantedPeriod;
	}

	/**
	 * (used by NetcdfArchiveFileImporter, as the system.data.timeseries handler): whether external numeric
	 * flags are PI flags. This handler always keeps them without flag conversions (see
	 * getCurrentInternalFlag), which is the PI reading, so only true is accepted.
	 */
	public void setImportingPi(boolean importingPi) {
		if (!importingPi) throw new IllegalArgumentException("this handler always reads external flags as PI flags");
	}

	public boolean isPersistentConfigTimeSeriesImport() {
		return persistentConfigTimeSeriesImport;
	}

	/**
	 * When true, every stored value gets value source byte 4 regardless of what the parser sets.
	 */
	public void setPersistentConfigTimeSeriesImport(boolean persistentConfigTimeSeriesImport) {
		this.persistentConfigTimeSeriesImport = persistentConfigTimeSeriesImport;
	}

	/**
	 * Translates the internal headers of all configured sets back to external ids, one wanted
	 * header per external id; for example two internal headers mapping to three and one external
	 * ids give four wanted headers. The result is computed once and reused on later calls.
	 */
	public TimeSeriesHeader[] getWantedHeaders() {
		if (timeSeriesSets == null)
			throw new IllegalStateException("timeSeriesSets == null");
		if (wantedHeaders!=null)
			return wantedHeaders;
		final FewsTimeSeriesHeaders fewsHeaders;
		try {
			// DataStoreException becomes an unchecked RuntimeException carrying its message and
			// cause.
			fewsHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets);
		}
		catch (DataStoreException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		ArrayList<TimeSeriesHeader> list = new ArrayList<TimeSeriesHeader>();
		for (int i = 0; i < fewsHeaders.size(); i++) {
			final FewsTimeSeriesHeader fewsHeader = fewsHeaders.get(i);
			// The buffers are shared with createFewsHeaders, so this method must not run while a
			// header is being mapped.
			internalIdsBuffer.clear();
			final InternalId internalId = internalIdsBuffer.add();
			internalId.copyFrom(fewsHeader);
			idMap.toExternal(internalId, externalIdsBuffer);
			for (int j = 0, m = externalIdsBuffer.size(); j < m; j++) {
				list.add(createWantedHeader(fewsHeader, externalIdsBuffer.get(j)));
			}
		}
		return wantedHeaders = list.toArray(new DefaultTimeSeriesHeader[list.size()]);
	}

	/**
	 * Scratch collections reused for every id mapping, cleared before each use.
	 */
	private InternalIds internalIdsBuffer = new InternalIds();
	private ExternalIds externalIdsBuffer = new ExternalIds();

	/**
	 * Starts from the internal header, clears the forecast time to Long.MIN_VALUE and takes
	 * location and parameter ids from the external id; qualifiers and ensemble data are replaced
	 * only when the external id provides them. Units are those the parser is expected to deliver,
	 * from getWantedExternalUnit.
	 */
	private TimeSeriesHeader createWantedHeader(FewsTimeSeriesHeader fewsHeader, ExternalId externalId) {
		final DefaultTimeSeriesHeader res = new DefaultTimeSeriesHeader(fewsHeader);
		res.setForecastTime(Long.MIN_VALUE);
		res.setParameterId(externalId.getParameterId());
		res.setLocationId(externalId.getLocationId());
		if (externalId.getQualifierIds().length > 0)
			res.setQualifierIds(externalId.getQualifierIds());
		if (externalId.getEnsembleId() != null)
			res.setEnsembleId(externalId.getEnsembleId());
		if (externalId.getEnsembleMemberIndex() != -1)
			res.setEnsembleMemberIndex(externalId.getEnsembleMemberIndex());
		res.setUnit(getWantedExternalUnit(fewsHeader.getParameter()));
		res.setRatingCurveStageUnit(getWantedExternalUnit(fewsHeader.getRatingCurveStageParameter()));
		res.setRatingCurveDischargeUnit(getWantedExternalUnit(fewsHeader.getRatingCurveDischargeParameter()));
		return res;
	}

	/**
	 * Null for Parameter.NONE; the group unit when no conversions exist or none is registered for
	 * it; otherwise the converter's output unit type.
	 */
	private String getWantedExternalUnit(Parameter parameter) {
		if (parameter == Parameter.NONE)
			return null;
		final ParameterGroup group = parameter.getGroup();
		if (unitConversions == null)
			return group.getUnit();
		UnitConversion unitConverter = unitConversions.getExistingUnitConverter(group.getUnit());
		if (unitConverter == null)
			return group.getUnit();
		return unitConverter.getOutputUnitType();
	}

	/**
	 * The container is created, and its header mapped and counted as accepted or rejected, when
	 * the alias is created; it stays open until closeAllTimeSeries. Redefining an alias replaces
	 * it in both lookups while the earlier container stays in containers.
	 */
	@Override
	public void createTimeSeriesHeaderAlias(int alias, TimeSeriesHeader header) {
		if (header == null)
			throw new IllegalArgumentException("header == null");

		// create
		final Container container = createContainer(header);
		container.closeOnHeaderChange = false;

		aliasContainerMap.put(alias, container);

		// Aliases 0 to 999 also go into a plain array for fast lookup; alias 5 with an empty
		// array, for example, grows it through ObjectArrayUtils.ensureCapacity to alias + 1 = 6.
		boolean highSpeedAlias = 0 <= alias && alias < 1000;
		if (!highSpeedAlias)
			return;

		if (alias >= aliasContainerArray.length)
			aliasContainerArray = ObjectArrayUtils.ensureCapacity(aliasContainerArray, alias + 1);
		aliasContainerArray[alias] = container;
	}

	@Override
	public void setTimeSeriesHeader(int alias) {
		// An alias never created gives IllegalArgumentException.
		final Container container = getAliasContainer(alias);
		if (container == null)
			throw new IllegalArgumentException("No alias created for " + alias + ", first call createHeaderAlias(alias, header)");

		// activate alias container
		closeOnHeaderChange();
		// A container opened by setNewTimeSeriesHeader has been closed by closeOnHeaderChange
		// before the alias container becomes current.
		current = container;
	}

	/**
	 * Returned to the parser through getDefaultTimeZone and used by formatCurrentTime; parsed
	 * times use the zone passed to setTime.
	 */
	public void setDefaultTimeZone(TimeZone defaultTimeZone) {
		if (defaultTimeZone == null)
			throw new IllegalArgumentException("defaultTimeZone == null");
		this.defaultTimeZone = defaultTimeZone;
	}

	public String getCommentForFirstValue() {
		return commentForFirstValue;
	}

	public void setCommentForFirstValue(String commentForFirstValue) {
		this.commentForFirstValue = commentForFirstValue;
	}

	public String getCommentForAllValues() {
		return commentForAllValues;
	}

	public void setCommentForAllValues(String commentForAllValues) {
		this.commentForAllValues = commentForAllValues;
	}

	@Override
	public TimeZone getDefaultTimeZone() {
		return defaultTimeZone;
	}

	/**
	 * NaN is skipped since isMissingValue already treats NaN as missing; duplicates are skipped,
	 * so the array grows by one per distinct value.
	 */
	@Override
	public void addMissingValue(float missingValue) {
		if (Float.isNaN(missingValue))
			return;
		if (FloatArrayUtils.contains(missingValues, missingValue))
			return;
		missingValues = FloatArrayUtils.resize(missingValues, missingValues.length + 1);
		missingValues[missingValues.length - 1] = missingValue;
	}
	
	/**
	 * Compared with the trimmed text in setValue(char, String); a text already present is not
	 * added again.
	 */
	@Override
	public void addMissingValue(String missingValue) {
		if (ObjectArrayUtils.contains(missingValueTexts, missingValue))
			return;
		missingValueTexts = ObjectArrayUtils.resize(missingValueTexts, missingValueTexts.length + 1);
		missingValueTexts[missingValueTexts.length - 1] = missingValue;
	}

	/**
	 * Min greater than max is refused; an identical pair is kept once, while overlapping ranges
	 * are all kept and matched inclusively.
	 */
	@Override
	public void addMissingValueRange(float minMissingValue, float maxMissingValue) {
		if (minMissingValue > maxMissingValue)
			throw new IllegalArgumentException("minMissingValue > maxMissingValue");
		for (int i = 0; i < minMissingValues.length; i++) {
			if (minMissingValues[i] == minMissingValue && maxMissingValues[i] == maxMissingValue)
				return;
		}
		minMissingValues = FloatArrayUtils.resize(minMissingValues, minMissingValues.length + 1);
		minMissingValues[minMissingValues.length - 1] = minMissingValue;
		maxMissingValues = FloatArrayUtils.resize(maxMissingValues, maxMissingValues.length + 1);
		maxMissingValues[maxMissingValues.length - 1] = maxMissingValue;
	}

	/**
	 * Only numeric missing values and ranges are reset; texts added through
	 * addMissingValue(String) stay.
	 */
	public void clearMissings() {
		missingValues = FloatArrayUtils.EMPTY_ARRAY;
		minMissingValues = FloatArrayUtils.EMPTY_ARRAY;
		maxMissingValues = FloatArrayUtils.EMPTY_ARRAY;
	}

	/**
	 * Trace values are stored as 0, which then goes through unit conversion like any other value;
	 * NaN and duplicates are skipped.
	 */
	public void addTraceValue(float traceValue) {
		if (Float.isNaN(traceValue))
			return;
		if (FloatArrayUtils.contains(traceValues, traceValue))
			return;
		traceValues = FloatArrayUtils.resize(traceValues, traceValues.length + 1);
		traceValues[traceValues.length - 1] = traceValue;
	}

	/**
	 * Inclusive range, with the same ordering and duplicate rules as addMissingValueRange.
	 */
	public void addTraceValueRange(float minTraceValue, float maxTraceValue) {
		if (minTraceValue > maxTraceValue)
			throw new IllegalArgumentException("minTraceValue > maxTraceValue");
		for (int i = 0; i < minTraceValues.length; i++) {
			if (minTraceValues[i] == minTraceValue && maxTraceValues[i] == maxTraceValue)
				return;
		}
		minTraceValues = FloatArrayUtils.resize(minTraceValues, minTraceValues.length + 1);
		minTraceValues[minTraceValues.length - 1] = minTraceValue;
		maxTraceValues = FloatArrayUtils.resize(maxTraceValues, maxTraceValues.length + 1);
		maxTraceValues[maxTraceValues.length - 1] = maxTraceValue;
	}

	public void clearTraceValues() {
		traceValues = FloatArrayUtils.EMPTY_ARRAY;
		minTraceValues = FloatArrayUtils.EMPTY_ARRAY;
		maxTraceValues = FloatArrayUtils.EMPTY_ARRAY;
	}

	/**
	 * Reset the current fields, the containers and the import statistics.
	 */
	public void clear() {

		// reset current fields
		current = null;
		// Long.MAX_VALUE marks the time as not set, so applyCurrentFields throws until setTime is
		// called again.
		currentTime = Long.MAX_VALUE;
		currentExternalFlag = null;
		currentExternalIntFlag = -1;
		currentExternalStringFlag = null;
		currentFlagSource = FlagSource.AUTOMATIC;
		currentOutOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
		currentExternalValue = Float.NaN;
		currentExternalCoverageValues = null;
		currentValueSource = ValueSource.AUTOMATIC;
		esitmatedPeriod = null;

		// reset buffers
		aliasContainerArray = new Container[0];
		// Containers are dropped without being written, so call close() or flush() first to keep
		// pending data.
		aliasContainerMap.clear();
		openContainers.clear();
		containers.clear();

		// reset used ensembles
		parameterEnsembleIndexMap.clear();

		//reset imported Locations/parameters map and the warning count
		importedCachedLocPar.clear();
		// The accepted and rejected counts, created sample ids, modifier fields and cached flushed
		// arrays are not reset here.
		importedLocPar.clear();
		invalidFlags.clear();
		warningCount = 0;

	}

	/**
	 * @return the accumulated number of warnings for this content handler
	 */
	public int getWarningCount() {
		// Includes suppressed warnings, so it can exceed the five that are actually logged.
		return warningCount;
	}

	/**
	 * @return the flushed time series arrays of the cached parameters
	 */
	public TimeSeriesArrays getCachedFlushedTimeSeriesArrays() {
		// Filled by flush for cached parameters; this handler never writes it to the view.
		return cachedFlushedTimeSeriesArrays;
	}

	/**
	 * Log the invalid flags and the imported locations after the last call to the clear() method
	 */
	public void logImportedTimeSeries() {

		// The location-parameter sets are emptied after logging, while invalidFlags are kept until
		// clear().
		logInvalidFlags();
		logImportedLocationParameters(importedLocPar, "The following locations-parameter combination imported ");
		logImportedLocationParameters(importedCachedLocPar, "The following locations-parameter combination imported into the cash ");

	}

	/**
	 * Close all open timeseries, discard timeseries with an empty header and write the import collection
	 * of imported time series arrays to the timeSeriesView.
	 */
	public void close() {
		// Closing first makes every container eligible in flush, so all remaining arrays are
		// written in one pass before the counts are logged.
		closeAllTimeSeries();
		flush();
		Level importedLevel = logInfoForSuccessfullyImportedTimeSeries ? Level.INFO : Level.DEBUG;
		if (log.isEnabledFor(importedLevel))
			log.log(importedLevel, acceptedTimeSeriesCount + " time series imported, " + rejectedTimeSeriesCount + " time series rejected");
	}

	/**
	 * Close all open time series arrays, time series with an empty header are skipped.
	 */
	public void closeAllTimeSeries() {
		// Rejected and already closed containers are skipped by closeContainer; the list itself is
		// emptied by flush, not here.
		for (Container container : containers)
			closeContainer(container);
		openContainers.clear();
	}

	/**
	 * Write the closed and incrementally flushable time series arrays to the timeSeriesView
	 */
	public void flush() {
		// Collects arrays for the view while cached containers write into
		// cachedFlushedTimeSeriesArrays; only closed containers and open ones allowing incremental
		// flush are handled, others keep accumulating.
		TimeSeriesArrays arrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, openContainers.size());
		ArrayList<TimeSeriesHeader> usedTimeSeriesHeaders = new ArrayList<TimeSeriesHeader>();
		for (Iterator<Container> iterator = containers.iterator(); iterator.hasNext(); ) {
			Container container = iterator.next();
			if (!container.closed && !container.allowIncrementalFlush)
				continue;

			// post process
			try {
				// The finally releases the array even when post processing fails; the outer catch
				// logs and drops closed containers, so a failing series is not retried on the next
				// flush.
				try {
					final TimeSeriesArrays out = container.cached ? cachedFlushedTimeSeriesArrays : arrays;
					// Modifier containers are written as modifiers and always removed;
					// ensureTimeSeriesArray adds them back if more values arrive.
					if (container.modifierDescriptor != null) {
						writeMods(container, usedTimeSeriesHeaders);
						iterator.remove();
					}
					else {
						postProcessTimeSeries(container, out);

						// overrule value resolution with finest within chunk read
						if (!container.cached && container.array != null
								&& container.array.isScalar()
								&& container.finestValueResolution != 0 && container.finestValueResolution != Float.POSITIVE_INFINITY)
							container.array.setMarshallValueResolution(container.finestValueResolution);

						//if closed log statistics and add the locationId/parameterId combination to the import set
						if (container.closed) {
							// no time accepted, only times exceeding the time tolerance
							if (container.timeAcceptedCount == 0 && container.timeTolleranceExceededCount > 0)
								logMessage(container.fewsHeader, container.timeTolleranceExceededCount
										+ " times are exceeding specified time tollerance. Check time zone of time step and tollerance in config", false);

							if (log.isDebugEnabled())
								log.debug("Parsing of time series ended " + container.timeAcceptedCount + " values parsed, "
										+ container.timeTolleranceExceededCount + " exceeding time tollerance and "
										+ container.timeOutsideWantendPeriodCount + " times are ouside wanted period "
										+ container.fewsHeader);

							// Removed only when closed; incrementally flushed open containers
							// stay, and later values start a new array for them.
							iterator.remove();

							//add location parameter combination to log import statistics message
							//depending if it was added to the statistics or cached statistics set
							final Set<CompoundKey<String, String>> locPar = container.cached
									? importedCachedLocPar : importedLocPar;
							// Statistics use the external ids when the header has them, else the
							// internal ids.
							locPar.add(determineLocParIds(container.externalHeader, container.fewsHeader));
						}
					}
				}
				finally {
					// Releasing the array here is what makes the next accepted value create a
					// fresh one through ensureTimeSeriesArray.
					container.array = null;
				}
			}
			catch (Exception e) {
				// The exception affects only this container; an open one stays for later values
				// with its array already released.
				log.error("Failed to process imported time series " + container.fewsHeader + ' ' + ExceptionUtils.getMessage(e), e);
				if (container.closed) iterator.remove();
			}
		}

		// Headers of the current modifier container that writeMods did not use still get a
		// modifier, built from a new array given NaN at the start of the enabled period when
		// empty, so every mapped series is covered.
		if (current != null && current.modifierDescriptor != null) {
			TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
			for (int i = 0; i < current.fewsHeaders.size(); i++) {
				FewsTimeSeriesHeader fewsHeader = current.fewsHeaders.get(i);
				if (usedTimeSeriesHeaders.contains(fewsHeader)) {
					continue;
				}
				TimeSeriesArray seriesArray = new TimeSeriesArray(fewsHeader);
				if (seriesArray.isEmpty()) {
					seriesArray.put(current.modifierDescriptor.getEnabledPeriod().getStartTime(), Float.NaN);
				}
				TimeSeriesModifier modifier = createModifier(seriesArray);
				TimeSeriesGroup timeSeriesGroup = fewsHeader.getTimeSeriesGroup();
				filter.apply(timeSeriesGroup);
				filter.apply(EnsembleMember.MAIN);
				filter.setModifier(true);
				// The modifier's group is the series group restricted to the main member and
				// marked as modifier, reused when it already exists.
				TimeSeriesGroup modifierTimeSeriesGroup = dataStore.getRuns().getTimeSeriesBlobs().getTimeSeriesGroups().getNewOrExistingTimeSeriesGroup(filter);
				try {
					// The creation time is the clock rounded to whole seconds; a failure is logged
					// and the remaining headers are still processed.
					dataStore.getRuns().getTimeSeriesBlobs().addModifier(current.modifierDescriptor, TaskRunDescriptor.NONE, modifierTimeSeriesGroup, DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis()), modifier);
				}
				catch (DataStoreException e) {
					log.error("Error while creating time series modfier");
				}
			}
		}

		// flush
		try {
			// The view is called only when something was collected; a write failure is logged and
			// the collected arrays are not kept.
			if (!arrays.isEmpty()) {
				if (log.isDebugEnabled())
					log.debug("Flush " + arrays.size() + " time series (" + ByteSize.toString(unflushedMemorySize) + ')');
				timeSeriesView.write(arrays);
			}
		}
		catch (Exception e) {
			log.error("Failed to flush imported time series " + ExceptionUtils.getMessage(e), e);
		}

		// Reset even after a failed write, so the threshold does not fire again at once.
		unflushedMemorySize = 0;
	}

	/**
	 * Trims leading completed-missing entries, then adds one modifier per internal header whose
	 * parameter id equals the external one and whose qualifiers pass verifyQualifier, joining each
	 * modifier's period into the descriptor's enabled period. Used headers are recorded so flush
	 * does not add a second modifier for them.
	 */
	private void writeMods(Container container, ArrayList<TimeSeriesHeader> usedHeaders) throws DataStoreException {
		if (container.array != null) {
			int index = container.array.indexOfNonCompletedMissing(0);
			if (index >= 1) {
				container.array.remainPeriod(new Period(container.array.getTime(index), container.array.getEndTime()));
			}
		}

		TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
		for (int i = 0, n = container.fewsHeaders.size(); i < n; i++) {
			FewsTimeSeriesHeader fewsHeader = container.fewsHeaders.get(i);
			if (container.externalHeader.getParameterId().equals(fewsHeader.getParameterId()) && verifyQualifier(container.externalHeader, fewsHeader)) {
				usedHeaders.add(fewsHeader);
				TimeSeriesModifier modifier = createModifier(container.array);
				TimeSeriesGroup timeSeriesGroup = fewsHeader.getTimeSeriesGroup();
				filter.apply(timeSeriesGroup);
				filter.apply(EnsembleMember.MAIN);
				filter.setModifier(true);
				TimeSeriesGroup modifierTimeSeriesGroup = dataStore.getRuns().getTimeSeriesBlobs().getTimeSeriesGroups().getNewOrExistingTimeSeriesGroup(filter);
				container.modifierDescriptor.setEnabledPeriod(modifier.getPeriod().join(container.modifierDescriptor.getEnabledPeriod()));
				dataStore.getRuns().getTimeSeriesBlobs().addModifier(container.modifierDescriptor, TaskRunDescriptor.NONE, modifierTimeSeriesGroup, DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis()), modifier);
			}
		}
	}

	/**
	 * An internal header without qualifiers matches anything; otherwise one shared qualifier id is
	 * enough. External {a, b} matches internal {b} but not {c}, and an external header without
	 * qualifiers never matches an internal one that has some.
	 */
	private static boolean verifyQualifier(TimeSeriesHeader externalHeader, TimeSeriesHeader internalHeader) {
		if (internalHeader.getQualifierCount() == 0) {
			return true;
		}
		for (int i = 0; i < externalHeader.getQualifierCount(); i++) {
			String externalQualifierId = externalHeader.getQualifierId(i);
			for (int j = 0; j < internalHeader.getQualifierCount(); j++) {
				String internalQualifierId = internalHeader.getQualifierId(j);
				if (externalQualifierId.equals(internalQualifierId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Prepares one container's collected array and adds it, once per internal header, to the
	 * target collection; does nothing when the container holds no array.
	 */
	private void postProcessTimeSeries(Container container, TimeSeriesArrays res) {
		if (container.array == null)
			return;

		// remove the leading completed missing values
		int index = container.array.indexOfNonCompletedMissing(0);
		// Leading completed-missing entries, such as the placeholder put by
		// ensureExtraCapacityDescendingTimes, are cut by keeping the period from the first real
		// entry to the end.
		if (index >= 1)
			container.array.remainPeriod(new Period(container.array.getTime(index), container.array.getEndTime()));

		// shift forecast times with the configured start time shifts
		if (startTimeShiftMap != TimeShifts.NONE)
			shiftForecastTime(container.array);

		// multiple time series with single array build on time filtering
		for (int i = 0, n = container.fewsHeaders.size(); i < n; i++) {
			final FewsTimeSeriesHeader fewsHeader = container.fewsHeaders.get(i);

			// apply time tollerance
			TimeSeriesArray array;
			// With a temporary irregular step each internal header gets its own copy snapped to
			// its time step by mapToNearestTime; several raw times falling on one step collapse to
			// the closest.
			if (container.temporaryTimeStep != null) {
				try {
					array = TimeSeriesUtils.mapToNearestTime(container.array, fewsHeader, fewsHeader.getTimeStep());

					if (log.isDebugEnabled() && container.array.size() != array.size())
						log.debug("Multiple times within time tollerance are mapped to single time, only closest are accepted " + fewsHeader);
				}
				catch (Exception e) {
					log.error("Failed to apply time tollerance " + fewsHeader + ' ' + ExceptionUtils.getMessage(e), e);
					// A failure skips only this header; the other headers of the container are
					// still added.
					continue;
				}
			}
			else
				array = container.array;

			//set header
			if (array.getHeader() != fewsHeader)
				array = array.clone(fewsHeader);

			//get the exising array
			boolean externalForecast = fewsHeader.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING;
			// An external forecast without an explicit forecast time is added as a separate array;
			// any other array is merged into an existing one for the same header, so several
			// external headers mapping to one internal header end in one array.
			boolean implicitForecastTime = externalForecast && fewsHeader.getExternalForecastTime() == Long.MIN_VALUE;
			if (implicitForecastTime) {
				res.add(array);
			}
			else {
				TimeSeriesArray existing = res.get(fewsHeader);
				if (existing == null)
					res.add(array);
				else
					existing.putAll(array);
			}
		}
	}

	@Override
	public void setTime(long time) {
		// Long.MAX_VALUE is reserved for no time set, so it is stored as Long.MIN_VALUE, the
		// missing-time marker whose values applyCurrentFields drops.
		if (time == Long.MAX_VALUE)
			time = Long.MIN_VALUE;
		currentTime = time;
	}

	@Override
	public void setTime(TimeZone timeZone, String pattern, String dateTime) {
		// Blank or unparseable text yields Long.MIN_VALUE and a warning, so the value is dropped
		// instead of failing the import.
		currentTime = parseTime(timeZone, pattern, dateTime);
	}

	@Override
	public void setTime(TimeZone timeZone, String datePattern, String date, String timePattern, String time) {
		currentTime = parseTime(timeZone, datePattern, date, timePattern, time);
	}

	/**
	 * Long.MIN_VALUE is refused; an unchanged time keeps the descriptor, a new one clears it so
	 * the next modifier value starts a new descriptor.
	 */
	public void setModifierValidTime(long time) {
		if (time == Long.MIN_VALUE)
			throw new IllegalArgumentException("time == Long.MIN_VALUE");
		if (modifierValidTime == time)
			return;
		modifierValidTime = time;
		modifierDescriptor = null;
	}

	public void setModifierValidTime(TimeZone timeZone, String pattern, String dateTime) {
		long time = parseTime(timeZone, pattern, dateTime);
		if (modifierValidTime == time)
			return;
		modifierValidTime = time;
		modifierDescriptor = null;
	}

	public void setModifierValidTime(TimeZone timeZone, String datePattern, String date, String timePattern, String time) {
		long millis = parseTime(timeZone, datePattern, date, timePattern, time);
		if (modifierValidTime == millis)
			return;
		modifierValidTime = millis;
		modifierDescriptor = null;
	}

	/**
	 * This overload clears the descriptor even when the time is unchanged, unlike the parsing
	 * overloads.
	 */
	public void setModifierStartTime(long time) {
		if (time == Long.MIN_VALUE)
			throw new IllegalArgumentException("time == Long.MIN_VALUE");
		modifierStartTime = time;
		modifierDescriptor = null;
	}

	public void setModifierStartTime(TimeZone timeZone, String pattern, String dateTime) {
		long time = parseTime(timeZone, pattern, dateTime);
		if (modifierStartTime == time)
			return;
		modifierStartTime = time;
		modifierDescriptor = null;
	}

	public void setModifierStartTime(TimeZone timeZone, String datePattern, String date, String timePattern, String time) {
		long millis = parseTime(timeZone, datePattern, date, timePattern, time);
		if (modifierStartTime == millis)
			return;
		modifierStartTime = millis;
		modifierDescriptor = null;
	}

	public void setModifierEndTime(long time) {
		if (time == Long.MIN_VALUE)
			throw new IllegalArgumentException("time == Long.MIN_VALUE");
		if (modifierEndTime == time)
			return;
		modifierEndTime = time;
		modifierDescriptor = null;
	}

	public void setModifierEndTime(TimeZone timeZone, String pattern, String dateTime) {
		long time = parseTime(timeZone, pattern, dateTime);
		if (modifierEndTime == time)
			return;
		modifierEndTime = time;
		modifierDescriptor = null;
	}

	public void setModifierEndTime(TimeZone timeZone, String datePattern, String date, String timePattern, String time) {
		long millis = parseTime(timeZone, datePattern, date, timePattern, time);
		if (modifierEndTime == millis)
			return;
		modifierEndTime = millis;
		modifierDescriptor = null;
	}

	/**
	 * -1 is the no-int-flag marker, so setFlag(-1) removes any flag and getCurrentInternalFlag
	 * returns 0.
	 */
	@Override
	public void setFlag(int externalFlag) {
		currentExternalFlag = null;
		currentExternalIntFlag = externalFlag;
		currentExternalStringFlag = null;
	}

	@Override
	public void setFlag(String externalFlag) {
		currentExternalFlag = null;
		currentExternalIntFlag = -1;
		currentExternalStringFlag = externalFlag;
	}

	@Override
	public void setFlag(Flag flag) {
		currentExternalFlag = flag;
		currentExternalIntFlag = -1;
		currentExternalStringFlag = null;
	}

	/**
	 * Null falls back to AUTOMATIC, which stores nothing extra in the array.
	 */
	@Override
	public void setFlagSource(FlagSource flag) {
		currentFlagSource = flag == null ? FlagSource.AUTOMATIC : flag;
	}

	/**
	 * Stays in effect for following values; a change makes applyCurrentFields flush pending arrays
	 * before the view's write sample id is switched.
	 */
	@Override
	public void setSampleId(String sampleId) {
		currentSampleId = sampleId;
	}

	/**
	 * Equal names are ignored; a different name drops the descriptor and also changes how
	 * createFewsHeaders maps headers set afterwards.
	 */
	public void setModifierName(String modifierName) {
		if (TextUtils.equals(this.modifierName, modifierName)) {
			return;
		}
		this.modifierName = modifierName;
		modifierDescriptor = null;
	}

	@Override
	public void setOutOfDetectionRangeFlag(OutOfDetectionRangeFlag flag) {
		if (flag == null)
			throw new IllegalArgumentException("flag == null");
		currentOutOfDetectionRangeFlag = flag;
	}

	/**
	 * Blank text becomes null; the comment stays set for following values until replaced.
	 */
	@Override
	public void setComment(String comment) {
		currentComment = TextUtils.trimToNull(comment);
	}

	@Override
	public void setTimeSeriesHeader(TimeSeriesHeader header) {
		if (header == null)
			throw new IllegalArgumentException("header == null");

		// activate
		closeOnHeaderChange();
		// An equal header still registered reuses its container, so a parser may alternate between
		// series without splitting them.
		current = openContainers.get(header);
		if (current != null)
			return;

		// create and register
		current = createContainer(header);
		current.closeOnHeaderChange = false;
		// A rejected header is registered too, so switching back to it needs no new mapping and
		// adds no second rejection count.
		openContainers.put(current.externalHeader, current);
	}

	/**
	 * Always a new container, not registered in openContainers; a second call with an equal header
	 * gives a second container whose array is merged with the first at post processing.
	 */
	@Override
	public void setNewTimeSeriesHeader(TimeSeriesHeader header) {
		if (header == null)
			throw new IllegalArgumentException("header == null");

		// open and register
		closeOnHeaderChange();
		current = createContainer(header);
		current.closeOnHeaderChange = true;
	}

	/**
	 * Only containers created by setNewTimeSeriesHeader use it, when their array is first created.
	 */
	@Override
	public void setEstimatedPeriod(Period period) {
		if (period == null)
			throw new IllegalArgumentException("period == null");
		esitmatedPeriod = period;
	}

	/**
	 * True when the header mapped to no internal header or its unit was refused.
	 */
	@Override
	public boolean isCurrentTimeSeriesHeaderForAllTimesRejected() {
		if (current == null)
			throw new IllegalStateException("First call setHeader(...)");
		return current.fewsHeader == null;
	}

	/**
	 * Evaluating the time stores the result in the container, so a following applyCurrentFields at
	 * the same time neither rechecks nor recounts it; a missing time (Long.MIN_VALUE) counts as
	 * rejected.
	 */
	@Override
	public boolean isCurrentTimeSeriesHeaderForCurrentTimeRejected() {
		if (current == null)
			throw new IllegalStateException("First call setHeader(...)");
		if (currentTime == Long.MAX_VALUE)
			throw new IllegalStateException("First call setTime(time)");
		if (currentTime == Long.MIN_VALUE)
			return true;
		if (current.fewsHeader == null)
			return true;
		if (current.time != currentTime)
			updateContainerTime();
		return !current.timeAccepted;
	}

	/**
	 * Null for rejected headers. For rating curves with a stage multiplier other than 1 the
	 * location height is returned in external stage units: multiplier 0.01 and height 2.5 give z
	 * 250.
	 */
	@Override
	public Geometry getOverrulingGeometry() {
		if (current == null)
			throw new IllegalStateException("First call setHeader(...)");
		if (current.fewsHeader == null)
			return null;
		if (current.fewsHeader.getTimeSeriesSet().getValueType() == TimeSeriesValueType.RATING_CURVE
				&& current.ratingCurveStageMultiplier != 1) {
			GeoPoint point = current.fewsHeader.getLocation().getGeoPoint();
			return new PointGeometry(point.getType().createXYZ(
					point.getX(),
					point.getY(),
					point.getZ() / current.ratingCurveStageMultiplier));
		}
		return current.fewsHeader.getGeometry();
	}

	@Override
	public GeoDatum getDefaultGeoDatum() {
		return defaultGeoDatum;
	}

	@Override
	public void setGeometry(Geometry geometry) {
		currentGeometry = geometry;
	}

	/**
	 * Stored as an absolute value, so a negative resolution counts the same as its positive.
	 */
	@Override
	public void setValueResolution(float valueResolution) {
		currentExternalValueResolution = Math.abs(valueResolution);
	}

	public void setDefaultGeoDatum(GeoDatum defaultGeoDatum) {
		this.defaultGeoDatum = defaultGeoDatum;
	}

	/**
	 * NaN, both infinities, exact listed values and inclusive ranges are missing; with range
	 * [-999, -990], -995 is missing and -989 is not.
	 */
	private boolean isMissingValue(float value) {
		if (Float.isNaN(value))
			return true;
		if (Float.isInfinite(value))
			return true;

		for (int i = 0; i < missingValues.length; i++) {
			if (value == missingValues[i])
				return true;
		}
		for (int i = 0; i < minMissingValues.length; i++) {
			if (minMissingValues[i] <= value && value <= maxMissingValues[i])
				return true;
		}
		return false;
	}

	/**
	 * Coverage counterpart of isMissingValue; infinities become NaN as well.
	 */
	private void replaceMissingsWithNaN(float[] values) {
		for (int i = 0; i < missingValues.length; i++)
			FloatArrayUtils.replace(values, missingValues[i], Float.NaN);
		for (int i = 0; i < minMissingValues.length; i++)
			FloatArrayUtils.replace(values, minMissingValues[i], maxMissingValues[i], Float.NaN);
		FloatArrayUtils.replace(values, Float.NEGATIVE_INFINITY, Float.NaN);
		FloatArrayUtils.replace(values, Float.POSITIVE_INFINITY, Float.NaN);
	}

	/**
	 * Exact values and inclusive ranges only; NaN never matches.
	 */
	private boolean isTraceValue(float value) {
		for (int i = 0; i < traceValues.length; i++) {
			if (value == traceValues[i])
				return true;
		}
		for (int i = 0; i < minTraceValues.length; i++) {
			if (minTraceValues[i] <= value && value <= maxTraceValues[i])
				return true;
		}
		return false;
	}

	private void replaceTracesWithZero(float[] values) {
		for (int i = 0; i < traceValues.length; i++)
			FloatArrayUtils.replace(values, traceValues[i], 0);
		for (int i = 0; i < minTraceValues.length; i++)
			FloatArrayUtils.replace(values, minTraceValues[i], maxTraceValues[i], 0);
	}

	/**
	 * Skipped for identity factors; multiplier 0.001 and increment 0 turn 1500 into 1.5.
	 */
	private void convertUnitAndDatum(float[] values) {
		final float increment = current.increment;
		final float multiplier = current.multiplier;
		if (increment == 0 && multiplier == 1)
			return;
		for (int i = 0; i < values.length; i++)
			values[i] = values[i] * multiplier + increment;
	}

	/**
	 * Also clears modifierType, so modifier setters must be called after this one.
	 */
	@Override
	public void setValue(float value) {
		modifierType = null;
		currentValueType = TimeSeriesArray.Type.SCALAR;
		currentExternalValue = value;
	}

	/**
	 * Null, blank and listed missing texts give NaN; otherwise the text is parsed with the given
	 * decimal separator and its resolution derived by TextUtils.getValueResolution. Unparseable
	 * text gives NaN, resolution 1 and a warning.
	 */
	@Override
	public void setValue(char decimalSeparator, String value) {
		modifierType = null;
		currentValueType = TimeSeriesArray.Type.SCALAR;
		if (value == null)
			value = "";
		value = value.trim();
		if (value.length() == 0) {
			currentExternalValue = Float.NaN;
			return;
		}
		if (ObjectArrayUtils.contains(missingValueTexts, value)) {
			currentExternalValue = Float.NaN;
			return;
		}
		try {
			char[] chars = value.toCharArray();
			currentExternalValue = (float) TextUtils.parseDouble(chars, 0, chars.length, decimalSeparator);
			currentExternalValueResolution = TextUtils.getValueResolution(chars, 0, chars.length, decimalSeparator);
		}
		catch (Exception e) {
			currentExternalValue = Float.NaN;
			currentExternalValueResolution = 1;
			logWarn("Can not parse value " + value);
		}
	}

	/**
	 * Null is stored as a missing coverage by putCoverage; the values are copied into a buffer
	 * before conversion, so the parser may reuse its array.
	 */
	@Override
	public void setCoverageValues(float[] values) {
		modifierType = null;
		currentValueType = TimeSeriesArray.Type.COVERAGE;
		currentExternalCoverageValues = values;
	}

	/**
	 * The values are stored as floats, as setCoverageValues(float[]) does.
	 */
	@Override
	public void setCoverageValues(double[] values) {
		// Null passes through as null.
		float[] floatValues = null;
		if (values != null) {
			floatValues = new float[values.length];
			for (int i = 0; i < values.length; i++) floatValues[i] = (float) values[i];
		}
		setCoverageValues(floatValues);
	}

	/**
	 * Scalar map series (values per combination of domain axes values) are not stored by this
	 * import.
	 */
	@Override
	public void setValues(float[] values) {
		throw new UnsupportedOperationException("Scalar map values can not be imported");
	}

	/**
	 * Always throws, like setValues.
	 */
	@Override
	public void setDomainAxesValues(float[]... domainAxesValues) {
		throw new UnsupportedOperationException("Scalar map values can not be imported");
	}

	/**
	 * Each rating curve setter marks the current value as a rating curve; putRatingCurve checks
	 * the lengths of the arrays set here.
	 */
	public void setRatingCurveStageValues(float[] values) {
		currentValueType = TimeSeriesArray.Type.RATING_CURVE;
		currentExternalRatingCurveStageValues = values;
	}

	public void setRatingCurveMinStageValue(float min) {
		currentValueType = TimeSeriesArray.Type.RATING_CURVE;
		currentExternalRatingCurveMinStageValue = min;
	}

	public void setRatingCurveMaxStageValue(float max) {
		currentValueType = TimeSeriesArray.Type.RATING_CURVE;
		currentExternalRatingCurveMaxStageValue = max;
	}

	public void setRatingCurveDischargeValues(float[] values) {
		currentValueType = TimeSeriesArray.Type.RATING_CURVE;
		currentExternalRatingCurveDischargeValues = values;
	}

	public void setRatingCurveInterpolationMethod(RatingCurveInterpolationMethod interpolationMethod) {
		currentValueType = TimeSeriesArray.Type.RATING_CURVE;
		currentRatingCurveInterpationMethod = interpolationMethod;
	}

	public void setRatingCurveLogScaleStraightLineStageOffsets(float[] values) {
		currentValueType = TimeSeriesArray.Type.RATING_CURVE;
		currentExternalRatingCurveLogScaleStraightLineStageOffsets = values;
	}

	/**
	 * Each transformation setter resets the other two factors, so only the last call counts:
	 * setModifierMultiplier(2) then setModifierIncrementer(3) leaves multiplier 1, divider 1 and
	 * incrementer 3.
	 */
	public void setModifierMultiplier(float value) {
		this.modifierType = TimeSeriesModifierType.TRANSFORMATION;
		this.modifierMuliplier = value;
		this.modifierDivider = 1;
		this.modifierIncrementor = 0;
	}

	public void setModifierIncrementer(float value) {
		this.modifierType = TimeSeriesModifierType.TRANSFORMATION;
		this.modifierMuliplier = 1;
		this.modifierDivider = 1;
		this.modifierIncrementor = value;
	}

	public void setModifierDivider(float value) {
		this.modifierType = TimeSeriesModifierType.TRANSFORMATION;
		this.modifierMuliplier = 1;
		this.modifierDivider = value;
		this.modifierIncrementor = 0;
	}

	/**
	 * A quality modifier stores no value; applyCurrentFields returns after the descriptor is
	 * ensured.
	 */
	public void setModifierChangeQuality(Quality quality) {
		this.modifierType = TimeSeriesModifierType.QUALITY;
		this.modifierChangeQuality = quality;
	}

	/**
	 * Null falls back to AUTOMATIC.
	 */
	@Override
	public void setValueSource(ValueSource flag) {
		currentValueSource = flag == null ? ValueSource.AUTOMATIC : flag;
	}

	/**
	 * Checks run in a fixed order; values are dropped silently for rejected headers, missing
	 * times, refused samples, rejected times and mismatching grids, while wrong call order or a
	 * value kind mismatch throws.
	 */
	@Override
	public void applyCurrentFields() {
		if (current == null)
			throw new IllegalStateException("First call setHeader(...)");
		if (currentTime == Long.MAX_VALUE)
			throw new IllegalStateException("First call setTime(...)");
		if (currentValueType == null)
			throw new IllegalStateException("First call setValue(...) or setCoverageValeus(...)");
		// Rejected headers drop values without error, after the call-order checks.
		if (current.fewsHeader == null)
			return;
		// A value kind differing from the set's array type is a configuration error and throws.
		if (currentValueType != current.arrayType)
			throw new IllegalStateException("Can not put " + currentValueType + " into " + current.fewsHeader);
		if (current.fewsHeader.getTimeSeriesGroup().getValueType() == TimeSeriesValueType.SAMPLE && currentSampleId == null)
			throw new IllegalStateException("First call setSampleId() for samples " + current.fewsHeader);

		//the time is missing
		if (currentTime == Long.MIN_VALUE)
			return;

		// the value of a sample is dropped when its sample could not be created
		if (!checkSample())
			return;

		//update dependent container time state
		if (current.time != currentTime)
			updateContainerTime();

		//the time is not accepted
		if (!current.timeAccepted)
			return;

		//check geometry
		boolean successful = checkGeometry();
		// A grid whose size does not match the configured one is skipped after an error log.
		if (!successful)
			return;

		// memory management
		if (!TextUtils.equals(currentSampleId, timeSeriesView.getWriteSampleId())) {
			// Runs when the sample id differs from the view's write sample id, so pending arrays
			// are written before the id is switched.
			flush();
			timeSeriesView.setWriteSampleId(currentSampleId);
		}
		// Memory or array capacity threshold reached, see isFlushRequired.
		if (isFlushRequired())
			flush();

		// A modifier name without an explicit operation stores the plain values as a time/value
		// modifier.
		if (modifierName != null && modifierType == null)
			modifierType = TimeSeriesModifierType.VALUES;

		if (modifierType == null) {
			ensureTimeSeriesArray();
		}
		else {
			// A new descriptor is about to be made, so pending modifiers are flushed first under
			// the previous one.
			if (modifierDescriptor == null)
				flush();
			ensureTimeSeriesArray();
			ensureModifier();
			// Only VALUES modifiers keep the individual value; the other operations need just the
			// descriptor and the array.
			if (modifierType != TimeSeriesModifierType.VALUES)
				return;
		}

		// debug checks
		if (log.isDebugEnabled()) {
			// The duplicate debug message skips entries with flag 8.
			final int index = current.array.indexOfTime(currentTime);

			if (index != -1 && current.array.getFlag(index) != 8)
				log.debug("Time/Value parsed twice " + formatCurrentTime());
		}

		// reserve extra capacity for descending time series
		final int oldCapacity = current.array.getCapacity();
		// Capacity is read before and after putting so the memory growth can be counted.
		ensureExtraCapacityDescendingTimes();

		// put time/value depending on type time series
		switch (currentValueType) {
			case SCALAR:
				putScalarValue();
				break;
			case COVERAGE:
				putCoverage();
				break;
			case RATING_CURVE:
				putRatingCurve();
				break;
		}

		// put flag source, value source, out of detection range, comment
		putOutOfDetectionCommentFlagSourceValueSource();

		// increase total unflushed memory size
		final int timeStepSize = current.array.isScalar() ? 17 : 17;
		// Memory grows by 17 per added slot of capacity for both array kinds; capacity going from
		// 100 to 200 adds 1700.
		incrementMemorySize((current.array.getCapacity() - oldCapacity) * timeStepSize);
	}

	/**
	 * Creates the descriptor once, with name, valid time and enabled period from the modifier
	 * fields, enables it, makes it visible and marks it for saving; later containers reuse it
	 * until a modifier field changes.
	 */
	private void ensureModifier() {
		if (modifierDescriptor == null) {
			modifierDescriptor = dataStore.getRuns()
					.getModifierDescriptors()
					.addCancelableInvisible(timeSeriesView.getCreatorSystemActivityDescriptor(), modifierEditorId);
			modifierDescriptor.setName(modifierName);
			modifierDescriptor.setValidTime(modifierValidTime);
			modifierDescriptor.setEnabledPeriod(Period.create(modifierStartTime, modifierEndTime));
			modifierDescriptor.setEnabled(true);
			modifierDescriptor.setVisible(true);
			dataStore.getRuns().getModifierDescriptors().markPendingForSave(new ModifierDescriptor[] { modifierDescriptor });
		}
		current.modifierDescriptor = modifierDescriptor;
	}

	/**
	 * Picks the modifier class from the editor's operation type, or a time/value modifier when it
	 * has none. Reads the current container, not the one being written, and returns null when that
	 * container already has a modifier.
	 */
	private TimeSeriesModifier createModifier(TimeSeriesArray array) {
		Period modifierPeriod = Period.create(modifierStartTime, modifierEndTime);
		ModifierEditorType modifierEditorType = ModifierEditorType.getByName(modifierEditorId);
		if (current.modifier == null) {
			if (modifierEditorType.getOperationType() == null) {
				return new TimeValueTimeSeriesModifier(array);
			}
			switch (modifierEditorType.getOperationType().getType()) {
				case CONSTANT:
					return new ConstantValueTimeSeriesModifier(modifierPeriod, array.getValue(0));
				case QUALITY:
					return new QualityTimeSeriesModifier(modifierPeriod, modifierChangeQuality);
				case TRANSFORMATION:
					return new TransformationTimeSeriesModifier(modifierPeriod, 0, modifierMuliplier, modifierDivider,
							modifierIncrementor);
				case VALUES:
					return new TimeValueTimeSeriesModifier(array);
			}
		}
		return null;
	}

	/**
	 * When a time earlier than the array start arrives on a regular step, a completed-missing
	 * placeholder 50 steps earlier lets the array grow once for the next earlier values; hourly
	 * data starting at 12:00 and a value at 10:00 put it 50 hours before 10:00.
	 * postProcessTimeSeries removes it.
	 */
	private void ensureExtraCapacityDescendingTimes() {
		if (current.array.isEmpty())
			return;

		// reserve extra capacity for descending time series
		if (currentTime >= current.array.getStartTime())
			return;

		final TimeStep timeStep = current.array.getTimeStep();
		if (!timeStep.isRegular())
			return;

		// put a completed missing value 50 time steps before the current time
		long startTime = currentTime;
		for (int i = 0; i < 50; i++)
			startTime = timeStep.previousTime(startTime);
		current.array.putCompletedMissingValue(startTime);
	}

	private void putScalarValue() {
		// track finest value resolution for each chunk
		if (currentExternalValueResolution != Float.POSITIVE_INFINITY) {
			// The converted resolution is the external resolution times the absolute multiplier:
			// 0.01 with multiplier 0.3048 gives 0.003048.
			float currentValueResolution = current.unitConversion == null
					? currentExternalValueResolution
					: currentExternalValueResolution * Math.abs(current.unitConversion.getMultiplier());
			if (currentValueResolution < current.finestValueResolution)
				current.finestValueResolution = currentValueResolution;
		}
		// Flag 9 forces NaN; otherwise missing values become NaN with the missing-value flag,
		// trace values become 0, and the value is converted: 12.5 with multiplier 1 and increment
		// -3.2 gives 9.3.
		float value;
		byte flag = getCurrentInternalFlag();
		if (flag == 9)
			value = Float.NaN;
		else if (isMissingValue(currentExternalValue)) {
			value = Float.NaN;
			flag = internalMissingValueFlag;
		}
		else {
			final boolean trace = isTraceValue(currentExternalValue);
			value = trace ? 0 : currentExternalValue;
			value = value * current.multiplier + current.increment;
		}
		current.array.putValue(currentTime, value, flag);
	}

	/**
	 * Flag 9 or absent values store a null coverage; otherwise the grid is copied, cleaned,
	 * converted and stored with the chosen resolution.
	 */
	private void putCoverage() {
		byte flag = getCurrentInternalFlag();
		if (flag == 9)
			current.array.putValue(currentTime, (Coverage) null, (byte) 9);
		else if (currentExternalCoverageValues == null)
			current.array.putValue(currentTime, (Coverage) null, internalMissingValueFlag);
		else {
			// determine value resolution
			float defaultValueResolution = current.fewsHeader.getTimeSeriesSet().getParameter().getGroup().getValueResolution();
			// A resolution of 0 becomes NaN and an infinite one 1; then the coarser of converted
			// and group default is used unless the default is NaN. Converted 0.001 against default
			// 0.01 gives 0.01, and NaN against 0.01 gives 0.01.
			if (currentExternalValueResolution == 0)
				currentExternalValueResolution = Float.NaN;
			if (currentExternalValueResolution == Float.POSITIVE_INFINITY)
				currentExternalValueResolution = 1;
			float currentValueResolution = current.unitConversion == null
					? currentExternalValueResolution
					: currentExternalValueResolution * Math.abs(current.unitConversion.getMultiplier());
			float valueResolution = currentValueResolution > defaultValueResolution || Float.isNaN(defaultValueResolution)
					? currentValueResolution
					: defaultValueResolution;

			if (coverageValuesBuffer.length != currentExternalCoverageValues.length)
				coverageValuesBuffer = new float[currentExternalCoverageValues.length];
			FloatArrayUtils.arraycopy(currentExternalCoverageValues, 0, coverageValuesBuffer, 0, currentExternalCoverageValues.length);
			// Missing sentinels are matched in external units, before trace replacement and unit
			// conversion change the values.
			replaceMissingsWithNaN(coverageValuesBuffer);
			replaceTracesWithZero(coverageValuesBuffer);
			convertUnitAndDatum(coverageValuesBuffer);
			//coverage geom should never be null
			Geometry overrulingGeometry = current.fewsHeader.getGeometry();
			// The header's geometry overrides the parser's; checkGeometry has ensured at least one
			// is set.
			Geometry geometry = overrulingGeometry == null ? currentGeometry : overrulingGeometry;
			final Coverage coverage = current.array.createValue(geometry);
			coverage.putValues(coverageValuesBuffer, valueResolution);
			current.array.putValue(currentTime, coverage, flag);

			// increase total unflushed memory size
			incrementMemorySize(coverage.getMemorySize());
		}
	}

	private void putRatingCurve() {
		// check input
		if (currentExternalRatingCurveStageValues == null) {
			// Each failed input check logs a warning and drops only this time step's curve.
			logWarn("Rating curve stage values not set");
			return;
		}
		if (currentExternalRatingCurveDischargeValues == null) {
			logWarn("Rating curve discharge values not set");
			return;
		}
		if (currentExternalRatingCurveStageValues.length != currentExternalRatingCurveDischargeValues.length) {
			logWarn("Number of rating curve stage values should equal number of discharge values");
			return;
		}
		if (currentExternalRatingCurveLogScaleStraightLineStageOffsets != null
				&& currentExternalRatingCurveLogScaleStraightLineStageOffsets.length != currentExternalRatingCurveStageValues.length) {
			logWarn("Number of rating curve log scale straight line stage offsets should equal number of stage values");
			return;
		}
		if (FloatArrayUtils.containsNaN(currentExternalRatingCurveStageValues)) {
			logWarn("NaN not allowed in rating curve stage values");
			return;
		}
		if (FloatArrayUtils.containsNaN(currentExternalRatingCurveDischargeValues)) {
			logWarn("NaN not allowed in rating curve discharge values");
			return;
		}
		if (currentExternalRatingCurveLogScaleStraightLineStageOffsets != null
				&& FloatArrayUtils.containsNaN(currentExternalRatingCurveLogScaleStraightLineStageOffsets)) {
			logWarn("NaN not allowed in rating curve log scale straight line stage offsets");
			return;
		}
		if (FloatArrayUtils.containsInfinite(currentExternalRatingCurveStageValues)) {
			logWarn("Infinity not allowed in rating curve stage values");
			return;
		}
		if (FloatArrayUtils.containsInfinite(currentExternalRatingCurveDischargeValues)) {
			logWarn("Infinity not allowed in rating curve discharge values");
			return;
		}
		if (currentExternalRatingCurveLogScaleStraightLineStageOffsets != null
				&& FloatArrayUtils.containsInfinite(currentExternalRatingCurveLogScaleStraightLineStageOffsets)) {
			logWarn("Infinite not allowed in rating curve log scale straight line stage offsets");
			return;
		}

		// check flag
		byte flag = getCurrentInternalFlag();
		// Flag 9 is refused for rating curves.
		if (flag == 9) {
			logWarn("Original missing flag not allowed for rating curve");
			return;
		}

		final TableRatingCurve ratingCurve = new TableRatingCurve(currentExternalRatingCurveStageValues,
				currentExternalRatingCurveDischargeValues);

		// set custom stage range
		if (!Float.isNaN(currentExternalRatingCurveMinStageValue))
			ratingCurve.setMinStage(currentExternalRatingCurveMinStageValue);
		if (!Float.isNaN(currentExternalRatingCurveMaxStageValue))
			ratingCurve.setMaxStage(currentExternalRatingCurveMaxStageValue);

		ratingCurve.setInterpolationMethod(currentRatingCurveInterpationMethod);

		// Offsets are used only when at least one is non-zero and the method is LOGARITHMIC;
		// non-zero offsets with another method give a warning.
		if (currentExternalRatingCurveLogScaleStraightLineStageOffsets != null
				&& FloatArrayUtils.count(currentExternalRatingCurveLogScaleStraightLineStageOffsets, 0) != currentExternalRatingCurveLogScaleStraightLineStageOffsets.length) {
			if (currentRatingCurveInterpationMethod == RatingCurveInterpolationMethod.LOGARITHMIC)
				ratingCurve.putLogScaleStraightLineStageOffsets(currentExternalRatingCurveLogScaleStraightLineStageOffsets);
			else
				logWarn("Log scale stage offsets are specified for rating curve " +
						current.fewsHeader.getLocationId() + " but ignored for linear interpolation, check if " +
						"interpolation method is set to linear by mistake");
		}
		// apply external units
		ratingCurve.applyStageUnitConversion(current.ratingCurveStageMultiplier, current.ratingCurveStageIncrement);
		// Stage and discharge factors come from their own conversions derived in createContainer.
		ratingCurve.applyDischargeUnitConversion(current.ratingCurveDischargeMultiplier, current.ratingCurveDischargeIncrement);

		// put rating curve into time series array
		current.array.putValue(currentTime, ratingCurve, flag);
		incrementMemorySize(ratingCurve.getMemorySize());
	}

	/**
	 * Precedence: Flag object, then int flag (converted when flag conversions exist), then string
	 * flag (parsed as int without conversions, converted with them). Invalid results are recorded
	 * and become 0, so "abc" without conversions gives 0; no flag at all also gives 0.
	 */
	private byte getCurrentInternalFlag() {
		if (currentExternalFlag == null && currentExternalStringFlag == null && currentExternalIntFlag == -1)
			return 0;
		if (currentExternalFlag != null)
			return currentExternalFlag.toByte();
		if (currentExternalStringFlag == null) {
			int res = flagConversions == null ? currentExternalIntFlag : flagConversions.convert(currentExternalIntFlag);
			if (TimeSeriesArray.isValidFlag(res))
				return (byte) res;
			invalidFlags.add(String.valueOf(currentExternalIntFlag));
			return 0;
		}

		final int res;
		if (flagConversions == null) {
			try { res = Integer.parseInt(currentExternalStringFlag); }
			catch (NumberFormatException e) {
				invalidFlags.add(currentExternalStringFlag);
				return 0;
			}
		}
		else
			res = flagConversions.convert(currentExternalStringFlag);

		if (TimeSeriesArray.isValidFlag(res))
			return (byte) res;
		invalidFlags.add(currentExternalStringFlag);
		return 0;
	}

	/**
	 * Skips the index lookup when everything equals the defaults; otherwise the entry just put is
	 * updated.
	 */
	private void putOutOfDetectionCommentFlagSourceValueSource() {
		final String comment = getComment();
		if (currentOutOfDetectionRangeFlag == OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE
				&& comment == null
				&& currentFlagSource == FlagSource.AUTOMATIC
				&& currentValueSource == ValueSource.AUTOMATIC
				&& !persistentConfigTimeSeriesImport)
			return;

		final int index = current.array.indexOfTime(currentTime);
		assert index != -1;

		// Out-of-detection-range is stored for non-missing values, and for VARYING even on missing
		// ones.
		if (currentOutOfDetectionRangeFlag != OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE
				&& !current.array.isMissingValue(index)
				|| currentOutOfDetectionRangeFlag == OutOfDetectionRangeFlag.VARYING)
			current.array.setOutOfDetectionRange(index, currentOutOfDetectionRangeFlag.toByte());

		if (currentFlagSource != FlagSource.AUTOMATIC)
			current.array.setFlagSource(index, currentFlagSource.toByte());

		// A persistent config import overrides any parser value source with byte 4.
		if (persistentConfigTimeSeriesImport)
			current.array.setValueSource(index, (byte) 4);
		else if (currentValueSource != ValueSource.AUTOMATIC)
			current.array.setValueSource(index, currentValueSource.toByte());

		if (comment != null) {
			// Comment memory is counted as the difference in array memory size.
			final long oldSize = current.array.getMemorySize();
			current.array.setComment(index, comment);
			incrementMemorySize(current.array.getMemorySize() - oldSize);
		}
	}

	/**
	 * The auto comment is commentForFirstValue while at most one time has been accepted, else
	 * commentForAllValues; with a parser comment too the result is parser then auto, so "est" and
	 * "imported" give "est imported".
	 */
	private String getComment() {
		final String autoComment = commentForFirstValue != null && current.timeAcceptedCount <= 1
				? commentForFirstValue : commentForAllValues;

		if (autoComment == null && currentComment == null)
			return null;
		if (autoComment != null && currentComment != null)
			return currentComment + ' ' + autoComment;
		return autoComment == null ? currentComment : autoComment;
	}

	/**
	 * Only coverages are checked. Throws when no geometry exists; refuses when the parser's
	 * geometry is not georeferenced and the header has none. Different grids pass when row and
	 * column counts match, for example 100 by 80 against 100 by 80; differing geometries pass when
	 * the header's is not a grid.
	 */
	private boolean checkGeometry() {
		if (current.arrayType != TimeSeriesArray.Type.COVERAGE)
			return true;
		final Geometry overrulingGeometry = current.fewsHeader.getGeometry();
		if (currentGeometry == null && overrulingGeometry == null)
			throw new IllegalStateException("When there is no overruling geometry first call setGeometry");
		final boolean georeferencedGeometrySupplied= currentGeometry!=null && currentGeometry.getType() != GeometryType.NON_GEO_REFERENCED_GRID_GEOMETRY;
		if(!georeferencedGeometrySupplied && overrulingGeometry==null){
			log.error("Config.Error: Configure a (grid) geometry for "+current.fewsHeader.getLocationId()+", parser has not supplied a georeferenced (grid) geometry");
			return false;
		}

		if (currentGeometry == null || overrulingGeometry == null || currentGeometry.equals(overrulingGeometry))
			return true;

		if (overrulingGeometry.getType().isGrid()) {
			if (!currentGeometry.getType().isGrid())
				throw new UnsupportedOperationException("Auto conversion of none grids not implemented");

			if (overrulingGeometry.getRows() == currentGeometry.getRows() && overrulingGeometry.getCols() == currentGeometry.getCols())
				return true;

			log.error("Number of cols/rows (" + currentGeometry.getCols() + ',' + currentGeometry.getRows() + ") read from the file is not the same as in the overruling gridGeometry"
					+ '(' + overrulingGeometry.getCols() + ',' + overrulingGeometry.getRows() + ") " + "! " + "Parameter " + current.externalHeader.getParameterId() + " will be skipped");

			return false;
		}

		return true;
	}

	/**
	 * An alias never created gives null.
	 */
	private Container getAliasContainer(int alias) {
		boolean highSpeedAlias = 0 <= alias && alias < 1000;
		if (highSpeedAlias) {
			if (alias >= aliasContainerArray.length)
				return null;
			return aliasContainerArray[alias];
		}
		return aliasContainerMap.get(alias);
	}

	//Return the header matching the parameter and a qualifier, otherwise the first header
	private static FewsTimeSeriesHeader getMatchingHeader(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, TimeSeriesHeader fewsTimeSeriesHeader) {
		// When the external header has no qualifiers the first header with its parameter is
		// returned; otherwise one with any shared qualifier id. Empty headers give null.
		for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
			final FewsTimeSeriesHeader currentHeader = fewsTimeSeriesHeaders.get(i);
			if (currentHeader.getParameterId().equals(fewsTimeSeriesHeader.getParameterId())) {
				if (fewsTimeSeriesHeader.getQualifierCount() == 0)
					return fewsTimeSeriesHeaders.get(i);
				for (int j = 0; j < currentHeader.getQualifierCount(); j++) {
					for (int k = 0; k < fewsTimeSeriesHeader.getQualifierCount(); k++) {
						if (fewsTimeSeriesHeader.getQualifierId(k).equals(currentHeader.getQualifierId(j)))
							return currentHeader;
					}
				}
			}
		}
		return fewsTimeSeriesHeaders.isEmpty() ? null : fewsTimeSeriesHeaders.get(0);
	}

	/**
	 * Maps the header, chooses the main internal header and derives all conversion factors once;
	 * rejected headers still get a container, but only accepted ones join containers and count as
	 * accepted.
	 */
	private Container createContainer(TimeSeriesHeader externalHeader) {
		final Container res = new Container();
		res.externalHeader = externalHeader.clone();
		//find fews headers
		res.fewsHeaders = createFewsHeaders(externalHeader);
		if (modifierEditorId != null)
			res.fewsHeader = getMatchingHeader(res.fewsHeaders, res.externalHeader);
		else
			res.fewsHeader = res.fewsHeaders.isEmpty() ? null : res.fewsHeaders.get(0);

		if (res.fewsHeader == null) {
			if (log.isDebugEnabled())
				log.debug("External time Series rejected by import " + externalHeader);
			rejectedTimeSeriesCount++;
			return res;
		}

		//set fields for every header
		res.arrayType = res.fewsHeader.getTimeSeriesSet().getValueType().getArrayType();
		// Tolerance is looked up per parameter and location.
		final CompoundKey<Parameter, Location> parLoc = new CompoundKey<Parameter, Location>(res.fewsHeader.getParameter(), res.fewsHeader.getLocation());
		res.timeTolerance = timeTolerances.getTolerance(parLoc);
		res.externalUnit = overruleExternalUnit(externalHeader.getUnit(), res.fewsHeader.getParameter());
		res.externalRatingCurveStageUnit = overruleExternalUnit(externalHeader.getRatingCurveStageUnit(), res.fewsHeader.getRatingCurveStageParameter());
		res.externalRatingCurveDischargeUnit = overruleExternalUnit(externalHeader.getRatingCurveDischargeUnit(), res.fewsHeader.getRatingCurveDischargeParameter());

		final TimeSeriesValueType valueType = res.fewsHeader.getTimeSeriesSet().getValueType();
		res.unitConversion = getUnitConverter(res.fewsHeader.getParameter(), res.externalUnit);
		res.ratingCurveStageUnitConversion = valueType == TimeSeriesValueType.RATING_CURVE ?
				getUnitConverter(res.fewsHeader.getRatingCurveStageParameter(), res.externalRatingCurveStageUnit)
				: null;
		res.ratingCurveDischargeUnitConversion = valueType == TimeSeriesValueType.RATING_CURVE ?
				getUnitConverter(res.fewsHeader.getRatingCurveDischargeParameter(), res.externalRatingCurveDischargeUnit)
				: null;
		//check units if import on missing unit conversion is not enabled
		if (!importOnMissingUnitConversion) {
			// Rating curves need valid stage and discharge units; other series need a valid value
			// unit.
			boolean unitValid;
			if (valueType == TimeSeriesValueType.RATING_CURVE) {
				unitValid = isValidUnit(res.fewsHeader.getRatingCurveStageParameter(), res.externalRatingCurveStageUnit, res.ratingCurveStageUnitConversion);
				if (unitValid) {
					unitValid = isValidUnit(res.fewsHeader.getRatingCurveDischargeParameter(), res.externalRatingCurveDischargeUnit, res.ratingCurveDischargeUnitConversion);
				}
			}
			else {
				unitValid = isValidUnit(res.fewsHeader.getParameter(), res.externalUnit, res.unitConversion);
			}

			if (!unitValid) {
				res.fewsHeader = null;
				rejectedTimeSeriesCount++;
				if (log.isDebugEnabled())
					log.debug("External time series (or rating curve) rejected by import since the unit is invalid " + externalHeader);
				return res;
			}
		}

		res.timeSeriesType = res.fewsHeader.getTimeSeriesSet().getTimeSeriesType();
		res.cached = cachedParameters.contains(res.fewsHeader.getParameter());

		// create temporary time step in case not all fews series use the basic/external time step
		final boolean tollerance = res.timeTolerance != 0 && res.fewsHeaders.containsRegularTimeStep();
		// Internal headers with 15-minute and hourly steps, for example, share no step, so the
		// irregular step is used and each header's times are mapped later.
		if (tollerance || res.fewsHeaders.getCommonTimeStep() == null)
			// use irregular time step: tollerance or not all series have same time step
			res.temporaryTimeStep = IrregularTimeStep.INSTANCE;
		else
			// use basic time step/ time step for all fews series
			res.temporaryTimeStep = null;


		// 1st header is only used for unit conversion data
		res.multiplier = getMultiplier(res.unitConversion);
		// Factors come from the first header only, which is why createFewsHeaders logs an error
		// for mappings to several headers with different units.
		res.increment = getIncrement(res.fewsHeader.getLocation(), res.fewsHeader.getParameter(), res.unitConversion);
		res.ratingCurveStageMultiplier = getMultiplier(res.ratingCurveStageUnitConversion);
		res.ratingCurveStageIncrement = getIncrement(res.fewsHeader.getLocation(), res.fewsHeader.getRatingCurveStageParameter(), res.ratingCurveStageUnitConversion);
		res.ratingCurveDischargeMultiplier = getMultiplier(res.ratingCurveDischargeUnitConversion);
		res.ratingCurveDischargeIncrement = getIncrement(res.fewsHeader.getLocation(), res.fewsHeader.getRatingCurveDischargeParameter(), res.ratingCurveDischargeUnitConversion);
		assert res.ratingCurveDischargeIncrement == 0;

		//mark the container for incremental flush only in case the
		//external header has a set time, the parameter is not cached
		//and no temporary time step is used
		final boolean implicitExternalForecastTime = res.timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING
				&& res.externalHeader.getForecastTime() == Long.MIN_VALUE;
		res.allowIncrementalFlush = !implicitExternalForecastTime && !res.cached && res.temporaryTimeStep == null;
		if (log.isDebugEnabled())
			log.debug("Parsing of time series started " + res.fewsHeader);
		acceptedTimeSeriesCount++;
		containers.add(res);
		return res;
	}

	/**
	 * Null means identity, 1.
	 */
	private static float getMultiplier(UnitConversion unitConversion) {
		if (unitConversion == null)
			return 1;
		return unitConversion.getMultiplier();
	}

	/**
	 * The conversion's increment, minus the location height when datum conversion applies globally
	 * for datum groups or through the conversion: increment 0 and height 1.2 give -1.2, so 5.0 is
	 * stored as 3.8. A NaN height leaves the increment unchanged and Parameter.NONE gives 0.
	 */
	private float getIncrement(Location location, Parameter parameter, UnitConversion unitConversion) {
		if (parameter == Parameter.NONE)
			return 0;
		final float locationHeight = (float)location.getGeoPoint().getZ();
		final boolean defaultConvertDatum = this.convertDatum && parameter.getGroup().hasDatum();
		final boolean unitConversionConvertDatum = unitConversion != null && unitConversion.convertDatum();
		final boolean convertDatum = defaultConvertDatum || unitConversionConvertDatum;
		final float res = unitConversion == null ? 0 : unitConversion.getIncrement();
		return convertDatum && !Float.isNaN(locationHeight) ? res - locationHeight : res;
	}

	/**
	 * Null when no conversions are configured or the external unit is unknown; Parameter.NONE logs
	 * an error and gives null.
	 */
	private UnitConversion getUnitConverter(Parameter parameter, String externalUnit) {
		if (unitConversions == null)
			return null;
		if (externalUnit == null)
			return null;
		if (parameter == Parameter.NONE) {
			log.error("ratingCurveStageParameter and getRatingCurveDischargeParameter should be configured in RegionConfig/Parameters.xml to convert units");
			return null;
		}
		ParameterGroup group = parameter.getGroup();
		return unitConversions.getExistingUnitConverter(externalUnit, group.getUnit());
	}

	/**
	 * Valid when there is no external unit, it equals the group unit, or a converter was found;
	 * Parameter.NONE logs an error and is invalid.
	 */
	private static boolean isValidUnit(Parameter parameter, String externalUnit, UnitConversion unitConversion) {
		if (externalUnit == null)
			return true;
		if (parameter == Parameter.NONE) {
			log.error("ratingCurveStageParameter and getRatingCurveDischargeParameter should be configured in RegionConfig/Parameters.xml to obtain units");
			return false;
		}
		ParameterGroup group = parameter.getGroup();
		if (externalUnit.equals(group.getUnit()))
			return true;
		if (unitConversion != null)
			return true;
		return false;
	}

	/**
	 * The overruling unit replaces the external one only when the map holds an entry for the
	 * parameter.
	 */
	private String overruleExternalUnit(String externalUnit, Parameter parameter) {
		if (parameter == Parameter.NONE)
			return externalUnit;
		if (overrulingUnits == null)
			return externalUnit;
		final String res = overrulingUnits.get(parameter);
		if (res == null)
			return externalUnit;

		if (log.isDebugEnabled())
			log.debug("External unit " + externalUnit + " overruled with " + res + ' ' + parameter);
		return res;
	}

	/**
	 * Creates the array lazily; with a temporary step the header is copied with an irregular step
	 * so raw times fit. Sets the forecast time from the external header and resets the finest
	 * resolution.
	 */
	private void ensureTimeSeriesArray() {
		assert current.fewsHeader != null;
		if (current.array != null)
			return;
		FewsTimeSeriesHeader header = current.fewsHeader;
		// when a temporary time step is used the array gets an irregular time step
		if (current.temporaryTimeStep != null)
			header = header.createCopyNewTimeStep(IrregularTimeStep.INSTANCE);
		current.array = timeSeriesView.createEmptyTimeSeriesArray(header);
		if (esitmatedPeriod != null && current.closeOnHeaderChange)
			current.array.ensureCapacity(esitmatedPeriod, TIME_STEPS_BEFORE_FLUSH);
		current.finestValueResolution = Float.POSITIVE_INFINITY;
		current.array.setForecastTime(current.externalHeader.getForecastTime());

		//add container back to containers list unless it is already in the list
		if (!containers.contains(current)) {
			// Containers removed by flush come back here, with their initial array memory counted.
			containers.add(current);
			// increase total unflushed memory size
			incrementMemorySize(current.array.getMemorySize());
		}
	}

	//precondition: current time is not missing and differs from the container time
	private void updateContainerTime() {
		// Order of checks: database range (not counted), wanted period, then time step; counters
		// are updated only by the last two.
		assert current.time != currentTime;
		current.time = currentTime;

		// time outside supported time range for persistent data store
		if (!supportedJdbcTimeStampPeriod.contains(currentTime)) {
			current.timeAccepted = false;
			logWarn("Date/Time " + new Date(currentTime) + " is outside supported range (" + supportedJdbcTimeStampPeriod + ") of database engine");
			return;
		}

		// time outside requested time window
		if (wantedPeriod.contains(currentTime) == false) {
			current.timeAccepted = false;
			current.timeOutsideWantendPeriodCount++;
			return;
		}

		// time outsite allowed time step and time step tolerance window
		final TimeStep timeStep = current.fewsHeader.getTimeStep();
		// Hourly step with 5 minutes tolerance: 10:04 is 4 minutes from 10:00 and accepted, 10:07
		// is rejected and counted as exceeding the tolerance.
		if (current.timeTolerance == 0)
			current.timeAccepted = timeStep.isValidTime(currentTime);
		else
			current.timeAccepted = Math.abs(timeStep.nearestTime(currentTime) - currentTime) <= current.timeTolerance;

		if (!current.timeAccepted)
			current.timeTolleranceExceededCount++;
		else
			current.timeAcceptedCount++;
	}

	/**
	 * Fills location, parameter and ensemble from the set when the internal id lacks them; returns
	 * null when the member index is refused or header creation fails.
	 */
	private FewsTimeSeriesHeader createFewsHeader(TimeSeriesHeader header, InternalId internalId, TimeSeriesSet timeSeriesSet) {
		Parameter parameter = internalId.getParameter();
		Location location = internalId.getLocation();
		String ensembleId = internalId.getEnsembleId();

		// When neither parser nor id map gives a location and the set has several, the first is
		// used after this warning.
		if (header.getLocationId() == null && internalId.getLocation() == null && timeSeriesSet.getLocations().size() > 1)
			log.warn("When the parser does not supply location ids use time series sets with one single location " + toString(header, internalId));
		if (location == null)
			location = timeSeriesSet.getLocations().get(0);
		if (parameter == null)
			parameter = timeSeriesSet.getParameter();
		assert parameter.equals(timeSeriesSet.getParameter());
		if (ensembleId == null)
			ensembleId = timeSeriesSet.getEnsembleId();
		if (ensembleId == null)
			ensembleId = defaultEnsemble.getEnsembleId();
		assert ensembleId != null;

		final int ensembleMemberIndex = getEnsembleMemberIndex(timeSeriesSet, header, internalId, ensembleId);
		if (ensembleMemberIndex == -1)
			return null;
		// The ensemble id "main" always gives EnsembleMember.MAIN.
		EnsembleMember ensembleMember = ensembleId.equals("main")
				? EnsembleMember.MAIN
				: new EnsembleMember(ensembleId, ensembleMemberIndex);
		if (overrulingEnsembleMember != null)
			ensembleMember = overrulingEnsembleMember;
		final Ensemble ensemble = ensembleMember == EnsembleMember.MAIN
				? Ensemble.ONLY_MAIN
				: new Ensemble(ensembleMember);
		try {
			final FewsTimeSeriesHeader res = timeSeriesView.createTimeSeriesHeader(timeSeriesSet, location, ensemble);
			if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING
					&& header.getForecastTime() != Long.MIN_VALUE)
				return res.createCopyNewExternalForecastTime(header.getForecastTime());
			return res;
		}
		catch (DataStoreException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Returns 0 for main, a fixed index when the set's start equals its end, default ensemble
	 * members when the set has no range, an explicit index checked against the range, or the next
	 * sequential index; -1 rejects the header.
	 */
	private int getEnsembleMemberIndex(TimeSeriesSet timeSeriesSet, TimeSeriesHeader header, InternalId internalId, String ensembleId) {
		if (ensembleId.equals("main"))
			return 0;
		int startIndex = timeSeriesSet.getEnsembleMemberStartIndex();
		int endIndex = timeSeriesSet.getEnsembleMemberEndIndex();
		if (startIndex != -1 && startIndex == endIndex)
			return startIndex;
		final String defaultEnsembleMemberId = defaultEnsemble.getEnsembleId();
		// When the set has no range and the default ensemble id matches, or equals the literal
		// checked here, a single default member fixes the index; otherwise its first member index
		// opens an unbounded range.
		if (startIndex == -1 && (TextUtils.equals(defaultEnsembleMemberId, ensembleId)
				|| TextUtils.equals(defaultEnsembleMemberId, "general adapter loop"))) {
			if (defaultEnsemble.size() == 1)
				return defaultEnsemble.get(0).getMemberIndex();
			startIndex = defaultEnsemble.get(0).getMemberIndex();
			endIndex = -1;
		}
		int res = internalId.getEnsembleMemberIndex();
		if (res != -1) {
			if (endIndex == -1)
				return res;
			if (startIndex <= res && res <= endIndex)
				return res;

			if (log.isDebugEnabled())
				log.debug("More ensemble member with index " + res + " for " + timeSeriesSet.getParameter().getId()
						+ " outside range specified in the time series set "
						+ toString(header, internalId));
			return -1;
		}

		if (startIndex == -1)
			startIndex = 0;
		// With range 0..2 and no index from the id map, successive headers for one parameter and
		// forecast time get 0, 1, 2; the fourth gets 3 and is refused with a warning, the fifth
		// gets 4 and is refused silently.
		res = incrementEnsembleIndex(timeSeriesSet.getParameter(), startIndex, header.getForecastTime());
		if (endIndex != -1 && res > endIndex) {
			if (res == endIndex + 1)
				log.warn("More ensemble members founds for parameter " + timeSeriesSet.getParameter().getId()
						+ " than specified in the time series set "
						+ toString(header, internalId));
			return -1;
		}

		return res;
	}

	/**
	 * @param header timeSeriesHeader
	 * @return the time series sets
	 * @throws NullPointerException when the header is null
	 */
	public FewsTimeSeriesHeaders createFewsHeaders(TimeSeriesHeader header) {
		// Headers that are already FEWS headers (archive NetCDF import) bypass mapping.
		if (header instanceof FewsTimeSeriesHeader) return new FewsTimeSeriesHeaders((FewsTimeSeriesHeader) header);
		// Forecast time Long.MAX_VALUE is treated as a failed forecast time parse, per the log
		// message, and the series is skipped.
		if (header.getForecastTime() == Long.MAX_VALUE) {
			if (log.isDebugEnabled())
				log.debug(header + " skipped due parse error in forecast time");
			return FewsTimeSeriesHeaders.NONE;
		}

		// map external onto internal headers and select set
		externalIdsBuffer.clear();
		// A header mapping to no internal id is logged at warn or debug level and rejected.
		final ExternalId externalId = externalIdsBuffer.add();
		externalId.copyFrom(header);
		idMap.toInternal(externalId, internalIdsBuffer);

		if (internalIdsBuffer.isEmpty()) {
			Level unmappableLevel = logWarningsForUnmappableLocations ? Level.WARN : Level.DEBUG;
			if (log.isEnabledFor(unmappableLevel))
				log.log(unmappableLevel, "Can not map external id " + externalId + " with id map" + idMap.getDescriptor().getId()
						+ (idMap.getConfigFile() == null ? "" : "\n" + idMap.getConfigFile()));
			return FewsTimeSeriesHeaders.NONE;
		}

		//external maps to internal add all to 1 external
		final Set<FewsTimeSeriesHeader> set = new LinkedHashSet<FewsTimeSeriesHeader>(1);
		// Each internal id yields sets, from modifier filters in modifier mode or
		// findTimeSeriesSets otherwise; the LinkedHashSet drops duplicate headers and keeps
		// first-found order.
		for (int i = 0, n = internalIdsBuffer.size(); i < n; i++) {
			final InternalId x = internalIdsBuffer.get(i);
			TimeSeriesSet[] sets = null;
			if (modifierName != null) {
				ArrayList<WorkflowDescriptor> workflowDescriptorsList = new ArrayList<WorkflowDescriptor>();
				ArrayList<SegmentNode> segmentNodes = new ArrayList<SegmentNode>();
				createWorkflowDescriptorList(header, workflowDescriptorsList, segmentNodes);
				try {
					ModifierEditorType modifierEditorType = ModifierEditorType.getByName(modifierEditorId);
					TimeSeriesSets resolvedSets = resolveTimeSeriesSets(workflowDescriptorsList, modifierEditorId);

					// When filters give nothing and the editor creates in chart, sets come from
					// display groups, narrowed to the header's parameter.
					if ((resolvedSets == null || resolvedSets.isEmpty()) && modifierEditorType.isCreateInChart()) {
						resolvedSets = getTimeSeriesSetsFromDisplayGroups(segmentNodes);
						Parameter parameter = dataStore.getConfig().getDefaultRegionConfig().getParameters().get(header.getParameterId());
						resolvedSets = resolvedSets.extractSubSets(nl.ixvodex.fews.system.data.config.region.ParameterUtils.asList(parameter));
					}
					resolvedSets = filterForLocationId(header, resolvedSets);
					sets = resolvedSetsToArray(resolvedSets);
					// Modifier sets are forced to the main ensemble member.
					for (int j = 0; j < sets.length; j++) {
						sets[j] = sets[j].createForEnsembleMember(EnsembleMember.MAIN);
					}
				}
				catch (DataStoreException e) {
					log.error("Error while trying to import mod type:" + modifierEditorId, e);
					// A DataStoreException leaves this internal id without sets.
					sets = new TimeSeriesSet[0];
				}
			}
			else {
				sets = findTimeSeriesSets(x.getParameter(), x.getQualifierSet(), x.getLocation(), x.getEnsembleId(), x.getEnsembleMemberIndex(), header.getTimeStep());
			}
			if (sets.length == 0) {
				Level noSetLevel = logWarningsForUnmappableTimeSeries ? Level.WARN : Level.DEBUG;
				if (log.isEnabledFor(noSetLevel))
					log.log(noSetLevel, "No time series set for " + toString(header, x));
			}
			else {
				int count = 0;
				for (int j = 0; j < sets.length; j++) {
					final FewsTimeSeriesHeader fewsHeader = createFewsHeader(header, x, sets[j]);
					if (fewsHeader != null) {
						final boolean successful = set.add(fewsHeader);
						if (successful)
							count++;
					}
				}
				// More than one new header from the sets of one internal id gives a warning.
				if (count > 1)
					log.warn("Multiple time series sets found for " + toString(header, x));
			}
		}

		if (set.isEmpty())
			return FewsTimeSeriesHeaders.NONE;
		final FewsTimeSeriesHeaders res = new FewsTimeSeriesHeaders(set.toArray(new FewsTimeSeriesHeader[set.size()]));

		if (res.size() == 1) {
			return res;
		}
		else {
			String list = "id map:" + idMap.getDescriptor().getId() + "\nexternal:" + header + "\ninternal:" + TextUtils.join(set.toArray(), "\ninternal:") + '\n';
			// Outside modifier mode several headers are accepted with one unit and logged as an
			// error otherwise; the headers are returned in both cases.
			if (modifierName == null) {
				if (res.hasSingleUnit())
					log.debug("External maps to multiple internal time series\n" + list);
				else
					log.error("Can not map to multiple internal time series with different units\n" + list);
			}
			return res;
		}
	}

	/**
	 * One parameter with several locations gives one set per location; a single location gives
	 * every set; other shapes give null.
	 */
	private static TimeSeriesSet[] resolvedSetsToArray(TimeSeriesSets resolvedSets) {
		TimeSeriesSet[] sets = null;
		if (resolvedSets.getParameters().size() == 1 && resolvedSets.getLocations().size() > 1) {
			final Locations locations = resolvedSets.getLocations();
			sets = new TimeSeriesSet[locations.size()];
			for (int k = 0; k < sets.length; k++)
				sets[k] = resolvedSets.createSubSets(locations.get(k)).get(0);
		}
		else if (resolvedSets.getLocations().size() == 1) {
			sets = new TimeSeriesSet[resolvedSets.size()];
			for (int i = 0, n = resolvedSets.size(); i < n; i++) {
				sets[i] = resolvedSets.get(i);
			}
		}
		return sets;
	}

	/**
	 * Collects, per topology node, the display group sets of external series for the main
	 * ensemble; a ValidationException is rethrown unchecked.
	 */
	private TimeSeriesSets getTimeSeriesSetsFromDisplayGroups(ArrayList<SegmentNode> segmentNodes) throws DataStoreException {
		TimeSeriesSets[] setsFromPlots = new TimeSeriesSets[segmentNodes.size()];
		for (int i = 0; i < segmentNodes.size(); i++) {
			TimeSeriesSets seriesSets = null;
			try {
				seriesSets = ModifiersUtil.getDisplayGroupsTimeSeriesSets(segmentNodes.get(i), dataStore, timeSeriesView.getCreatorTaskRunDescriptor().getTime0());
				ArrayList<TimeSeriesSet> convertedSets = new ArrayList<TimeSeriesSet>();
				for (int j = 0; j < seriesSets.size(); j++) {
					TimeSeriesSet timeSeriesSet = seriesSets.get(j).createForEnsembleId(Ensemble.ONLY_MAIN.getEnsembleId());
					if (timeSeriesSet.getTimeSeriesType().isExternal()) {
						convertedSets.add(timeSeriesSet);
					}
				}
				setsFromPlots[i] = new TimeSeriesSets(convertedSets);
			}
			catch (ValidationException e) {
				throw new RuntimeException(e);
			}
		}
		return new TimeSeriesSets(setsFromPlots);
	}

	/**
	 * Narrows the sets to the header's location through the region config, falling back to its
	 * parent location when no subset exists; without a location id the sets are returned
	 * unchanged.
	 */
	private TimeSeriesSets filterForLocationId(TimeSeriesHeader header, TimeSeriesSets resolvedSets) {
		if (header.getLocationId() != null) {
            final Location location = regionConfig.getLocations().get(header.getLocationId());
            TimeSeriesSets subSetResolvedSet = resolvedSets.createSubSets(location);
            if (subSetResolvedSet == null && location.getParentLocation() != null) {
				subSetResolvedSet = resolvedSets.createSubSets(location.getParentLocation());
            }
            resolvedSets = subSetResolvedSet;
        }
		return resolvedSets;
	}

	/**
	 * Null when no filters are registered for the editor id.
	 */
	private TimeSeriesSets resolveTimeSeriesSets(ArrayList<WorkflowDescriptor> workflowDescriptorsList, String modifierEditorId) throws DataStoreException {
		WorkflowDescriptor[] workflowDescriptors = workflowDescriptorsList.toArray(new WorkflowDescriptor[workflowDescriptorsList.size()]);

		TimeSeriesFilters timeSeriesFilters = regionConfig.getModifierTypes().getModifierTypesTimeSeriesFilters().get(modifierEditorId);
		if (timeSeriesFilters == null) {
			return null;
		}

		final ModuleConfigQuickScanner quickScanner = dataStore.getConfig().getModuleConfigQuickScanner();
		return quickScanner.getTimeSeriesSets(timeSeriesFilters, regionConfig, workflowDescriptors);
	}

	/**
	 * Qualifier ids are looked up as topology nodes: a leaf contributes its workflow, another node
	 * each direct child's workflow; unknown ids are ignored.
	 */
	private void createWorkflowDescriptorList(TimeSeriesHeader header, ArrayList<WorkflowDescriptor> workflowDescriptorsList, ArrayList<SegmentNode> segmentNodes) {
		for (int i = 0; i < header.getQualifierCount(); i++) {
			final SegmentNode segmentNode = regionConfig.getTopology().getNode(header.getQualifierId(i));
			if (segmentNode != null) {
				segmentNodes.add(segmentNode);
				if (segmentNode.isLeaf()) {
                    workflowDescriptorsList.add(segmentNode.getWorkflowDescriptor());
                }
                else {
                    for (int j = 0; j < segmentNode.getChildNodes().size(); j++) {
                        SegmentNode childNode = segmentNode.getChildNodes().get(j);
                        workflowDescriptorsList.add(childNode.getWorkflowDescriptor());
                    }
                }
			}
		}
	}

	/**
	 * Without a qualifier set from the id map, sets without qualifiers are tried first, then a
	 * null qualifier set.
	 */
	private TimeSeriesSet[] findTimeSeriesSets(Parameter parameter, QualifierSet qualfierSet, Location location,
	                                           String ensembleId, int ensembleMemberIndex, TimeStep timeStep) {
		if (qualfierSet == null) {
			final TimeSeriesSet[] res = privateFindTimeSeriesSets(parameter, QualifierSet.NONE, location, ensembleId, ensembleMemberIndex, timeStep);
			if (res.length > 0)
				return res;
		}
		return privateFindTimeSeriesSets(parameter, qualfierSet, location, ensembleId, ensembleMemberIndex, timeStep);
	}

	/**
	 * Relaxes the query step by step and returns the first non-empty result: exact, then without
	 * ensemble id, then without member index, then without both, each first with and then without
	 * the time step.
	 */
	private TimeSeriesSet[] privateFindTimeSeriesSets(Parameter parameter, QualifierSet qualfierSet, Location location,
	                                                  String ensembleId, int ensembleMemberIndex, TimeStep timeStep) {
		if (timeSeriesSets == null)
			return new TimeSeriesSet[]{createTimeSerieSet(parameter, qualfierSet, location, ensembleId, ensembleMemberIndex, timeStep)};

		// find timeseriesSets with specified timeStep
		TimeSeriesSet[] res;
		res = timeSeriesSets.find(parameter, qualfierSet, location, ensembleId, ensembleMemberIndex, timeStep);
		if (res.length > 0)
			return res;
		res = timeSeriesSets.find(parameter, qualfierSet, location, ensembleId, ensembleMemberIndex, null);
		if (res.length > 0)
			return res;

		// find timeseriesSets with unspecified ensemble id
		res = timeSeriesSets.find(parameter, qualfierSet, location, null, ensembleMemberIndex, timeStep);
		if (res.length > 0)
			return res;
		res = timeSeriesSets.find(parameter, qualfierSet, location, null, ensembleMemberIndex, null);
		if (res.length > 0)
			return res;

		// find timeseriesSets with unspecified ensemble index
		res = timeSeriesSets.find(parameter, qualfierSet, location, ensembleId, -1, timeStep);
		if (res.length > 0)
			return res;
		res = timeSeriesSets.find(parameter, qualfierSet, location, ensembleId, -1, null);
		if (res.length > 0)
			return res;

		// find timeseriesSets with unspecified ensemble index and unspecified ensembleId
		res = timeSeriesSets.find(parameter, qualfierSet, location, null, -1, timeStep);
		if (res.length > 0)
			return res;

		// find timeseriesSets with unspecified ensemble index and unspecified timeStep and unspecified ensembleId
		res = timeSeriesSets.find(parameter, qualfierSet, location, null, -1, null);
		return res;
	}

	/**
	 * Ad hoc external historical set for one location with the given time step, ensemble id and
	 * member range; a null parameter gives a rating curve set with Parameter.NONE.
	 */
	private TimeSeriesSet createTimeSerieSet(Parameter parameter, QualifierSet qualfierSet, Location location,
                                             String ensembleId, int ensembleMemberIndex, TimeStep timeStep) {
		final TimeSeriesValueType valueType = parameter == null ? TimeSeriesValueType.RATING_CURVE : TimeSeriesValueType.SCALAR;
		if (parameter == null)
			parameter = Parameter.NONE;

		return new TimeSeriesSet("none",
				ModuleInstanceDescriptors.NONE,
				valueType,
				parameter,
				qualfierSet,
				location.asList(),
				TimeSeriesType.EXTERNAL_HISTORICAL,
				timeStep,
				RelativePeriod.NEVER,
				TimeSpan.NONE,
				RelativePeriod.NEVER,
				false,
				false,
				RelativePeriod.NEVER,
				Long.MAX_VALUE,
				IrregularTimeStep.INSTANCE,
				TimeSeriesReadWriteMode.ADD_ORIGINALS,
				315360000000L,
				-1,
				0,
				1,
				1,
				0,
				ensembleId,
				ensembleMemberIndex,
				ensembleMemberIndex,
				EmptyGeoMultiPoint.WGS_1984,
				TimeSeriesPostProcessingType.NONE);
	}

	/**
	 * Start 0 gives 0 on the first call for a parameter and forecast time and 1, 2 and so on
	 * later; another forecast time counts separately, and clear() restarts all counts.
	 */
	private int incrementEnsembleIndex(Parameter parameter, int startIndex, long externalForecastTime) {
		final CompoundKey<Parameter, Long> key = new CompoundKey<Parameter, Long>(parameter, externalForecastTime);
		Integer res = parameterEnsembleIndexMap.get(key);
		if (res == null)
			res = startIndex;
		else
			res++;

		parameterEnsembleIndexMap.put(key, res);
		return res;
	}

	/**
	 * Uses "*" where the internal id lacks parameter or location and shows both ids when they
	 * differ, for example "parameter-internal/external=H/WL location=L1"; a non-main ensemble
	 * member is appended as id$index.
	 */
	private static String toString(TimeSeriesHeader header, InternalId internalId) {
		final Parameter parameter = internalId.getParameter();
		final String parameterText;
		if (parameter == null)
			parameterText = "parameter=*";
		else if (parameter.idEquals(header.getParameterId()))
			parameterText = "parameter=" + parameter.getId();
		else
			parameterText = "parameter-internal/external=" + parameter.getId() + '/' + header.getParameterId();
		final Location location = internalId.getLocation();
		final String locationText;
		if (location == null)
			locationText = "location=*";
		else if (location.idEquals(header.getLocationId()))
			locationText = "location=" + location.getId();
		else
			locationText = "location-internal/external=" + location.getId() + '/' + header.getLocationId();

		final String ensembleId = internalId.getEnsembleId();
		final int ensembleMemberIndex = internalId.getEnsembleMemberIndex();
		if (ensembleId != null && !ensembleId.equals("main")) {
			final String ensembleMemberText = "ensemble member " + ensembleId + '$' + ensembleMemberIndex;
			return parameterText + ' ' + locationText + ' ' + ensembleMemberText;
		}
		else
			return parameterText + ' ' + locationText;
	}

	/**
	 * Logs at debug level only, but the set is cleared in any case.
	 */
	private static void logImportedLocationParameters(Set<CompoundKey<String, String>> set, String message) {
		if (set.isEmpty())
			return;
		if (log.isDebugEnabled())
			log.debug(message + TextUtils.wordWrap(TextUtils.join(set.toArray(), ','), 100));
		set.clear();
	}

	/**
	 * Logged at error level; the set is left for the next call.
	 */
	public void logInvalidFlags() {
		if (invalidFlags.isEmpty())
			return;
		log.error("The file contains not valid flags " + TextUtils.join(invalidFlags, ','));
	}

	/**
	 * Prefers the external ids and falls back to the internal header's.
	 */
	private static CompoundKey<String, String> determineLocParIds(TimeSeriesHeader header, FewsTimeSeriesHeader fewsHeader) {
		String locId = header.getLocationId();
		String parId = header.getParameterId();
		if (locId == null)
			locId = fewsHeader.getLocationId();
		if (parId == null)
			parId = fewsHeader.getParameterId();
		return new CompoundKey<String, String>(locId, parId);
	}

	/**
	 * Forecast time becomes array start plus the relative start time configured for the parameter
	 * and location: start 06:00 with -6 hours gives 00:00. No entry or a zero shift leaves it
	 * unchanged.
	 */
	private void shiftForecastTime(TimeSeriesArray array) {
		final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
		long startTimeShift = 0;
		final CompoundKey<Parameter, Location> parLoc = new CompoundKey<Parameter, Location>(header.getParameter(), header.getLocation());
		final RelativePeriod relativePeriod = startTimeShiftMap.getRelativePeriod(parLoc);
		if (relativePeriod != null)
			startTimeShift = relativePeriod.getRelativeStartTime();

		if (startTimeShift != 0) {
			final long externalStartTime = array.getStartTime() + startTimeShift;
			array.setForecastTime(externalStartTime);
		}
	}

	/**
	 * errorOrWarn true logs a warning, false logs at debug level.
	 */
	private static void logMessage(TimeSeriesHeader header, String msg, boolean errorOrWarn) {
		final StringBuilder message = new StringBuilder(msg);
		message.append(" Location " + header.getLocationId());
		message.append(" Parameter " + header.getParameterId());
		message.append(" Qualifiers " + getQualifierSetId(header));
		message.append(" Timestep " + header.getTimeStep());
		if (errorOrWarn)
			log.warn(message);
		else if (log.isDebugEnabled())
			log.debug(message);
	}

	/**
	 * Sorted and joined with '.': {b, a} gives "a.b"; no qualifiers give null.
	 */
	private static String getQualifierSetId(TimeSeriesHeader header) {
		if (header.getQualifierCount() == 0)
			return null;
		final String[] qualifierIds = new String[header.getQualifierCount()];
		for (int i = 0; i < qualifierIds.length; i++)
			qualifierIds[i] = header.getQualifierId(i);
		Arrays.sort(qualifierIds);
		return TextUtils.join(qualifierIds, '.');
	}

	/**
	 * Only containers opened with setNewTimeSeriesHeader are closed here, followed by the flush
	 * threshold check.
	 */
	private void closeOnHeaderChange() {
		if (current == null)
			return;
		if (!current.closeOnHeaderChange)
			return;

		closeContainer(current);
		openContainers.remove(current.externalHeader);

		if (isFlushRequired())
			flush();
	}

	/**
	 * Rejected containers are never marked closed; a closing container's accumulated memory moves
	 * to the unflushed total.
	 */
	private void closeContainer(Container container) {
		// already closed
		if (container.closed)
			return;

		// not used
		if (container.fewsHeader == null)
			return;

		container.closed = true;
		unflushedMemorySize += container.memorySize;
	}

	/**
	 * Applies to the current container, whatever array the memory came from.
	 */
	private void incrementMemorySize(long memorySize) {
		// containers that are not flushed incrementally count their memory until they are closed
		if (current.allowIncrementalFlush)
			unflushedMemorySize += memorySize;
		else
			current.memorySize += memorySize;
	}

	/**
	 * A full array of capacity 10000 forces a flush; a full array of capacity 500 does not, and
	 * simply grows.
	 */
	private boolean isFlushRequired() {
		// memory/array require flush
		if (unflushedMemorySize > MEMORY_SIZE_BEFORE_FLUSH)
			return true;

		// current container does not require flush
		if (current.array == null)
			return false;
		if (current.array.size() < current.array.getCapacity())
			return false;
		return current.array.size() >= TIME_STEPS_BEFORE_FLUSH;
	}

	/**
	 * True means the value may be stored; false when a sample was required but could not be
	 * obtained.
	 */
	private boolean checkSample() {
		// The previous sample is closed first when required, before the current id is examined.
		if (isFlushSampleRequired()) currentSample = Sample.NONE;

		if (currentSampleId == null) return true;

		if (!currentSample.isNone()) return true;

		createSample();

		return !currentSample.isNone();
	}

	/**
	 * Returns true when the current value no longer belongs to the open sample: a different time,
	 * sample id, value type or location.
	 */
	private boolean isFlushSampleRequired() {
		// No open sample means nothing to close.
		if (currentSample.isNone())
			return false;
		// flush if sample time crossed
		if (currentSample.getExternalTime() != currentTime)
			return true;
		// flush if sample Id changed
		if (!TextUtils.equals(currentSample.getExternalSampleId(), currentSampleId))
			return true;
		// flush if non-sample time series or new location
		if (current.fewsHeader.getTimeSeriesGroup().getValueType() != TimeSeriesValueType.SAMPLE)
			return true;
		return !TextUtils.equals(currentSample.getLocationId(), current.fewsHeader.getLocation().getPersistentId());
	}

	/**
	 * Each external id is used once per handler; a visible sample at the same location, time and
	 * id is reused, otherwise other visible samples with that id are hidden or deleted and a new
	 * one is added with the view's default expiry.
	 */
	private void createSample() {
		assert currentSampleId != null;
		assert currentSample.isNone();

		if (createdExternalSampleIds == null) createdExternalSampleIds = new HashSet<>();

		// add() returns false for an id already created by this handler. That id is refused.
		if (!createdExternalSampleIds.add(currentSampleId)) {
			// The refusal leaves currentSample NONE, so checkSample drops the values for this id.
			logWarn("Import.Warn: Sample with id " + currentSampleId + " already created. "
					+ "Please check if the samples are grouped together and a single sample only contains data for 1 unique combination of "
					+ "date/time and location");
			return;
		}

		Location location = current.fewsHeader.getLocation();

		SamplesQuery query = new SamplesQuery();
		query.setLocation(location);
		query.setExternalTime(currentTime);
		query.setExternalSampleId(currentSampleId);
		query.setOnlyVisible(true);

		currentSample = dataStore.getRuns().getSamples().get(query);

		// When no visible sample matches, samples with the same external id are deleted or hidden
		// before a new one is added.
		if (currentSample == null) {
			// A DataStoreException is rethrown unchecked with only its message.
			try {
				deleteOrMakeInvisibleSamplesWithCurrentExternalSampleId();  //delete or make invisible samples with same externalSampleId if exists
			}
			catch (DataStoreException e) {
				throw new RuntimeException(e.getMessage());
			}
		}
		// An existing visible sample is reused.
		if (currentSample != null) return; //exists and is visible

		try {
			currentSample = dataStore.getRuns().getSamples().add(
				timeSeriesView.getCreatorSystemActivityDescriptor(),
				currentSampleId, currentTime,
				location,
				Properties.NONE,
				regionConfig,
				timeSeriesView.getDefaultExpiryTimeSpanMillis()
			);
		}
		catch (Exception e) {
			// Reset so no half-made sample is kept. The id stays in createdExternalSampleIds, so a
			// later value with this id is refused as already created.
			currentSample = Sample.NONE;
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Saved samples are only made invisible, while unsaved ones are deleted.
	 */
	private void deleteOrMakeInvisibleSamplesWithCurrentExternalSampleId() throws DataStoreException {
		// Returns at once when no visible sample has the id.
		Samples samples = dataStore.getRuns().getSamples();
		if (!samples.containsVisibleExternalSampleId(currentSampleId))
			return;
		for (Sample sample : samples) {
			if (sample.isVisible() && !sample.isDeleted() && TextUtils.equals(sample.getExternalSampleId(), currentSampleId)) {
				log.info("Import.Info: Delete sample with same external sample id but different time or location " + currentSampleId);
				if (sample.isSaved())
					samples.makeInvisible(sample);
				else
					samples.deleteUnsaved(sample);
			}
		}
	}

	/**
	 * Debug formatting in the default time zone with pattern yyyy/MM/dd HH:mm, sharing the
	 * dateFormat cache.
	 */
	private String formatCurrentTime() {
		dateFormat = FastDateFormat.getInstance("yyyy/MM/dd HH:mm", defaultTimeZone, Locale.US, dateFormat);
		return dateFormat.format(currentTime);
	}

	/**
	 * The first five warnings are logged, the sixth call logs "Too many warnings", later calls are
	 * silent but still counted. Each logged warning gets the line number when a reader is set, and
	 * the first also the file name.
	 */
	private void logWarn(String msg) {
		if (warningCount >= 5) {
			if (warningCount == 5)
				log.warn("Too many warnings for " + virtualFileName);
			warningCount++;
			return;
		}

		if (lineNumberReader != null)
			msg = msg + " at line " + lineNumberReader.getLineNumber();

		if (warningCount == 0 && virtualFileName != null)
			msg = msg + '\n' + virtualFileName;

		log.warn(msg);
		warningCount++;
	}

	public void setLineNumberReader(LineNumberReader lineNumberReader) {
		this.lineNumberReader = lineNumberReader;
	}

	public String getVirtualFileName() {
		return virtualFileName;
	}

	public void setVirtualFileName(String virtualFileName) {
		this.virtualFileName = virtualFileName;
	}

	/**
	 * Null zone or pattern throws; blank or unparseable text logs a warning and gives
	 * Long.MIN_VALUE.
	 */
	private long parseTime(TimeZone timeZone, String pattern, String dateTime) {
		if (timeZone == null)
			throw new IllegalArgumentException("timeZone == null");
		if (pattern == null)
			throw new IllegalArgumentException("pattern == null");
		if (TextUtils.trimToNull(dateTime) == null) {
			logWarn("Date time " + pattern + " missing");
			return Long.MIN_VALUE;
		}
		dateFormat = FastDateFormat.getInstance(pattern, timeZone, Locale.US, dateFormat);
		try {
			return dateFormat.parseToMillis(dateTime);
		}
		catch (Exception e) {
			logWarn("Date time " + dateTime + " violates with pattern " + pattern);
			return Long.MIN_VALUE;
		}
	}

	/**
	 * Same rules as the single-pattern parse, with date and time each checked for blank text.
	 */
	private long parseTime(TimeZone timeZone, String datePattern, String date, String timePattern, String time) {
		if (datePattern == null)
			throw new IllegalArgumentException("datePattern == null");
		if (timePattern == null)
			throw new IllegalArgumentException("timePattern == null");
		if (timeZone == null)
			throw new IllegalArgumentException("timeZone == null");
		if (TextUtils.trimToNull(date) == null) {
			logWarn("Date with pattern " + datePattern + " missing");
			return Long.MIN_VALUE;
		}
		if (TextUtils.trimToNull(time) == null) {
			logWarn("Time with pattern " + timePattern + " missing");
			return Long.MIN_VALUE;
		}

		dateFormat = FastDateFormat.getInstance(datePattern, timePattern, timeZone, Locale.US, dateFormat);
		try {
			return dateFormat.parseToMillis(date, time);
		}
		catch (Exception e) {
			logWarn("Date time " + date + ' ' + time + " violates with pattern " + datePattern + ' ' + timePattern);
			return Long.MIN_VALUE;
		}
	}
}
