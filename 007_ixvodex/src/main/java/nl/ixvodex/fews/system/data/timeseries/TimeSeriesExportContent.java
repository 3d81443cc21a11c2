/*
 * Turns a list of internal time series headers into the TimeSeriesContent cursor that exporters
 * read. The constructors map each header through the IdMap to one or more external headers and
 * keep each one in a Container, together with its unit conversions, decimal bounds and datum
 * settings. Arrays then come either from given TimeSeriesArrays or from a TimeSeriesView, and the
 * export times of all series are merged into one shared times array. Callers pick a series with
 * setTimeSeriesIndex and a time with setContentTimeIndex, and both calls update currentValueIndex,
 * which the value, flag and metadata getters read. Arrays that are not loaded up front are read on
 * demand.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSource;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.config.region.EnumerationValue;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumns;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesQuery;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.ratingcurve.PowerEquationRatingCurve;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.ratingcurve.RatingCurveEquations;
import nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod;
import nl.ixvodex.util.ratingcurve.RatingCurveType;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.Statistics;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeaderUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The getters depend on the mutable cursor fields (current, currentTime, currentValueIndex) and on
 * several reused caches, so one series index and one time index are active at any moment.
 */
public class TimeSeriesExportContent implements TimeSeriesContent
{
	private static final Logger log = LogManager.getLogger();
	public static final int version = 2;
 
	/**
	 * One exported series. It pairs an internal FewsTimeSeriesHeader with the external header
	 * built for one of its IdMap matches, so one internal header can produce several containers,
	 * and putArrays gives each of them the same array.
	 */
	private static class Container
	{
		static Clasz<Container> clasz = Clasz.get(Container.class);

		/**
		 * Null until putArrays or loadArray assigns it; loadArray can reset the array of every
		 * container to null before it reads.
		 */
		TimeSeriesArray array;
		FewsTimeSeriesHeader fewsHeader;
		TimeSeriesHeader header;
		UnitConversion unitConversion;
		UnitConversion ratingCurveStageUnitConversion;
		UnitConversion ratingCurveDischargeUnitConversion;
		UnitConversion[] domainAxisUnitConversions;
		/**
		 * These bounds are passed to TextUtils.format. The maximum comes from the parameter's
		 * value resolution times the unit multiplier, or from the configured precision. The
		 * minimum is 0 unless a precision is applied.
		 */
		int minNumberOfDecimals;
		int maxNumberOfDecimals;
		/**
		 * The z value of the location's geo point at time Long.MAX_VALUE; it is added to values
		 * when a datum shift applies.
		 */
		double locationHeight;
		/**
		 * True only when a datum conversion was requested, the parameter group has a datum, and
		 * the location height is a number other than 0.
		 */
		boolean convertDatum;
		/**
		 * Unlike convertDatum, this flag does not check the location height; it depends only on
		 * the request and on the stage parameter group having a datum.
		 */
		boolean convertRatingCurveStageDatum;
		/**
		 * When true, raw values are left unconverted and formatValue turns them into enumeration
		 * labels.
		 */
		boolean convertToEnumerationLabels;
	}

	private final FewsTimeSeriesHeaders headers;
	private final TimeZone defaultTimeZone;
	private final CustomFlagSources customFlagSources;
	private final FlagSourceColumns flagSourceColumns;
	/**
	 * Reused by getProperties and getSample, which overwrite its location and time before each
	 * lookup.
	 */
	private final SamplesQuery samplesQuery = new SamplesQuery();
	/**
	 * Cleared at the start of every createAttributes call, so the Properties for one header must
	 * be built before the next header is handled.
	 */
	private final Properties.Builder builder = new Properties.Builder();
	private final IntMap duplicateAttributeDetector = new IntMap();
	private final Map<AttributeDef, String> headerAttributes;

	/**
	 * Export times shared by all series; setContentTimeIndex indexes this array. updateLoadedTimes
	 * fills it, and updateNonLoadedTimes may widen it with times from series that were not loaded.
	 */
	private long[] times = null;
	/**
	 * Runs from the first to the last entry of times, or is Period.NEVER when there are no times.
	 */
	private Period period = null;
	/**
	 * Long.MIN_VALUE means no time has been chosen yet; most getters throw IllegalStateException
	 * while it holds this value.
	 */
	private long currentTime = Long.MIN_VALUE;
	/**
	 * The index of currentTime in current.array, or -1 when that array has no such time or the
	 * value there fails isTimeAvailable.
	 */
	private int currentValueIndex = -1;
	private Container current = null;
	/**
	 * Starts as the default missing value; either setMissingValue overload replaces the value, its
	 * text and the decimal-separator flag together.
	 */
	private float missingValue = Float.NaN;
	private String missingValueText = "NaN";
	private boolean missingValueContainsDecimalSeparator = false;
	private TimeSeriesInfos timeSeriesInfos = null;
	private final TimeSeriesExportContentFilter exportFilter;

	private final FlagConversions flagConversions;
	/**
	 * Long.MIN_VALUE leaves each exported header with its own forecast time; any other value
	 * overrides it in createHeader.
	 */
	private long forecastTime = Long.MIN_VALUE;
	private final float defaultMissingValue;
	private final String defaultMissingValueText;
	private final boolean defaultMissingValueContainsDecimalSeparator;

	private boolean unreliablesAsMissings = false;
	private Container[] containers;
	/**
	 * timeChangeCount counts real time moves and seriesChangeCount counts real series switches;
	 * loadArray compares them to decide whether to drop loaded arrays.
	 */
	private int timeChangeCount = 0;
	private int seriesChangeCount = 0;

	/**
	 * Parallel caches: datePatterns[i] is formatted by dateFormats[i]. Both grow by one entry for
	 * each new pattern object.
	 */
	private String[] datePatterns = Clasz.strings.emptyArray();
	private FastDateFormat[] dateFormats = FastDateFormat.clasz.emptyArray();
	/**
	 * Scratch space reused by formatValue, so no buffer is allocated for each formatted value.
	 */
	private final char[] charBuffer = new char[40];
	/**
	 * The internal flag code 9, mapped through flagConversions when present. It is computed once
	 * and returned by getFlag and getFlagName when no value is available.
	 */
	private final int convertedMissingFlag;
	/**
	 * Read only on the first setTimeSeriesIndex call; after that call,
	 * setRequireEnsembleMemberIndices throws.
	 */
	private boolean requireEnsembleMemberIndices = true;
	private TimeSeriesView timeSeriesView = null;
	/**
	 * A one-entry cache for getStringFlag, keyed by the int flag it was built from.
	 */
	private String lastStringFlag = null;
	private int lastIntFlag = Integer.MIN_VALUE;
	/**
	 * The last sample looked up by getSample; it is reused while the time and the location id
	 * still match.
	 */
	private Sample sample = null;
	/**
	 * NONE makes createAttributes read location attributes at Long.MAX_VALUE instead of the task
	 * run's time0.
	 */
	private TaskRunDescriptor runningTaskRunDescriptor = TaskRunDescriptor.NONE;
	private Samples samples = null;
	/**
	 * The container index of the last successful header lookup; the two lookup methods share it as
	 * their search start.
	 */
	private int lastIndex = -1;

	/**
	 * Returns the external header whose container holds this internal header, compared by
	 * reference. The search starts just after the last hit and wraps around, so lookups made in
	 * container order take one step each. Example: with 4 containers and lastIndex 1, it checks 2
	 * and 3, then 0 and 1. When one internal header owns several containers, repeated calls cycle
	 * through their external headers. Returns null when nothing matches.
	 */
	public TimeSeriesHeader getTimeSeriesHeader(FewsTimeSeriesHeader header)
	{
		final Container[] containers = this.containers;
		for (int index = lastIndex + 1; index < containers.length; index++)
		{
			final Container container = containers[index];
			if (container.fewsHeader == header)
			{
				lastIndex = index;
				return container.header;
			}
		}
		// The min keeps the wrap-around scan in bounds. Before any hit, lastIndex is -1, so n is
		// -1 and this loop is skipped after the first loop has already scanned every container.
		final int n = Math.min(lastIndex, containers.length - 1);
		for (int index = 0; index <= n; index++)
		{
			final Container container = containers[index];
			if (container.fewsHeader == header)
			{
				lastIndex = index;
				return container.header;
			}
		}
		return null;
	}

	/**
	 * The reverse of getTimeSeriesHeader, matching external headers by reference. It uses the same
	 * wrap-around search and moves the same lastIndex hint, so mixing calls to both methods still
	 * starts each search after the latest hit.
	 */
	public FewsTimeSeriesHeader getFewsTimeSeriesHeader(TimeSeriesHeader header)
	{
		final Container[] containers = this.containers;
		for (int index = lastIndex + 1; index < containers.length; index++)
		{
			final Container container = containers[index];
			if (container.header == header)
			{
				lastIndex = index;
				return container.fewsHeader;
			}
		}
		final int n = Math.min(lastIndex, containers.length - 1);
		for (int index = 0; index <= n; index++)
		{
			final Container container = containers[index];
			if (container.header == header)
			{
				lastIndex = index;
				return container.fewsHeader;
			}
		}
		return null;
	}


	/**
	 * A view-based constructor without custom flag sources or explicit unit conversions. When
	 * convertToDisplayGroupUnits is true, each header's parameter-group display conversion is used
	 * instead. The forecast time is left alone, no precision is set, and the filter does not
	 * filter on a flag source column.
	 */
	public TimeSeriesExportContent(
		TimeSeriesView view,
		FewsTimeSeriesHeaders timeSeriesHeaders,
		TimeZone defaultTimeZone,
		FlagConversions flagConversions,
		IdMap idMap,
		float defaultMissingValue,
		String defaultMissingValueText,
		boolean convertDatum,
		boolean omitMissingVals,
		boolean convertToDisplayGroupUnits,
		Map<AttributeDef, String> headerAttributes,
		boolean exportNonManualEdits)
			throws DataStoreException
	{
		this(
			timeSeriesHeaders,
			defaultTimeZone,
			flagConversions,
			null,
			view.getRegionConfig().getFlagSourceColumns(),
			null,
			idMap,
			Long.MIN_VALUE, // Default is ignore forecast time
			defaultMissingValue,
			defaultMissingValueText,
			convertDatum,
			new TimeSeriesExportContentFilter(omitMissingVals, FlagSourceColumn.NONE),
			convertToDisplayGroupUnits,
			false,
			headerAttributes,
			Integer.MIN_VALUE);
		// The view is read only after the containers exist, because putArrays matches the loaded
		// arrays against the containers' internal headers.
		setTimeSeriesView(view, exportNonManualEdits);
	}

	/**
	 * A constructor for arrays already in memory, with an explicit forecast time override and
	 * export filter. Display-group units are never used here, and precision stays unset.
	 */
	public TimeSeriesExportContent(
		TimeSeriesArrays timeSeriesArrays,
		TimeZone defaultTimeZone,
		FlagConversions flagConversions,
		CustomFlagSources customFlagSources,
		FlagSourceColumns flagSourceColumns,
		UnitConversions unitConversions,
		IdMap idMap,
		long forecastTime,
		float defaultMissingValue,
		String defaultMissingValueText,
		boolean convertDatum,
		boolean convertToEnumerationLabels,
		TimeSeriesExportContentFilter exportFilter,
		Map<AttributeDef, String> headerAttributes)
	{
		this(
			FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays),
			defaultTimeZone,
			flagConversions,
			customFlagSources,
			flagSourceColumns,
			unitConversions,
			idMap,
			forecastTime,
			defaultMissingValue,
			defaultMissingValueText,
			convertDatum,
			exportFilter,
			false,
			convertToEnumerationLabels,
			headerAttributes,
			Integer.MIN_VALUE);
		setTimeSeriesArrays(timeSeriesArrays);
	}

	/**
	 * The simplest in-memory variant. It goes through the 13-argument constructor, so the forecast
	 * time is ignored, enumeration labels are off, no header attributes are added, and the filter
	 * only covers missing values.
	 */
	public TimeSeriesExportContent(
		TimeSeriesArrays timeSeriesArrays,
		TimeZone defaultTimeZone,
		FlagConversions flagConversions,
		CustomFlagSources customFlagSources,
		FlagSourceColumns flagSourceColumns,
		UnitConversions unitConversions,
		IdMap idMap,
		float defaultMissingValue,
		String defaultMissingValueText,
		boolean convertDatum,
		boolean omitMissingValues)
	{
		this(
			FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays),
			defaultTimeZone,
			flagConversions,
			customFlagSources,
			flagSourceColumns,
			unitConversions,
			idMap,
			defaultMissingValue,
			defaultMissingValueText,
			convertDatum,
			false,
			new TimeSeriesExportContentFilter(omitMissingValues, FlagSourceColumn.NONE),
			Collections.<AttributeDef, String>emptyMap());
		setTimeSeriesArrays(timeSeriesArrays);
	}

	/**
	 * A view-based constructor that also fixes the decimal precision; see the main constructor for
	 * how precision interacts with value resolution.
	 */
	public TimeSeriesExportContent(
		TimeSeriesView view,
		FewsTimeSeriesHeaders timeSeriesHeaders,
		TimeZone defaultTimeZone,
		FlagConversions flagConversions,
		UnitConversions unitConversions,
		IdMap idMap,
		long forecastTime,
		float defaultMissingValue,
		String defaultMissingValueText,
		boolean convertDatum,
		boolean convertToEnumerationLabels,
		TimeSeriesExportContentFilter timeSeriesExportContentFilter,
		Map<AttributeDef, String> headerAttributes,
		boolean exportNonManualEdits,
		int precision)
		throws DataStoreException
	{
		this(
			timeSeriesHeaders,
			defaultTimeZone,
			flagConversions,
			view.getRegionConfig().getCustomFlagSources(),
			view.getRegionConfig().getFlagSourceColumns(),
			unitConversions,
			idMap,
			forecastTime,
			defaultMissingValue,
			defaultMissingValueText,
			convertDatum,
			timeSeriesExportContentFilter,
			false,
			convertToEnumerationLabels,
			headerAttributes,
			precision);
		setTimeSeriesView(view, exportNonManualEdits);
	}

	/**
	 * A view-based constructor that can filter on a single flag source column. Enumeration labels
	 * are off, and the forecast time is not overridden.
	 */
	public TimeSeriesExportContent(
		TimeSeriesView view,
		FewsTimeSeriesHeaders timeSeriesHeaders,
		TimeZone defaultTimeZone,
		FlagConversions flagConversions,
		UnitConversions unitConversions,
		IdMap idMap,
		float defaultMissingValue,
		String defaultMissingValueText,
		boolean convertDatum,
		boolean omitMissingValues,
		Map<AttributeDef, String> headerAttributes,
		FlagSourceColumn flagSourceColumn,
		boolean exportNonManualEdits)
		throws DataStoreException
	{
		this(
			timeSeriesHeaders,
			defaultTimeZone,
			flagConversions,
			view.getRegionConfig().getCustomFlagSources(),
			view.getRegionConfig().getFlagSourceColumns(),
			unitConversions,
			idMap,
			defaultMissingValue,
			defaultMissingValueText,
			convertDatum,
			false, // convertToEnumerationLabels
			new TimeSeriesExportContentFilter(omitMissingValues, flagSourceColumn),
			headerAttributes);
		setTimeSeriesView(view, exportNonManualEdits);
	}

	/**
	 * The same as the previous view constructor, except that the enumeration-label conversion is
	 * chosen by the caller.
	 */
	public TimeSeriesExportContent(
		TimeSeriesView view,
		FewsTimeSeriesHeaders timeSeriesHeaders,
		TimeZone defaultTimeZone,
		FlagConversions flagConversions,
		UnitConversions unitConversions,
		IdMap idMap,
		float defaultMissingValue,
		String defaultMissingValueText,
		boolean convertDatum,
		boolean convertToEnumerationLabels,
		boolean omitMissingValues,
		Map<AttributeDef, String> headerAttributes,
		FlagSourceColumn flagSourceColumn,
		boolean exportNonManualEdits)
		throws DataStoreException
	{
		this(
			timeSeriesHeaders,
			defaultTimeZone,
			flagConversions,
			view.getRegionConfig().getCustomFlagSources(),
			view.getRegionConfig().getFlagSourceColumns(),
			unitConversions,
			idMap,
			defaultMissingValue,
			defaultMissingValueText,
			convertDatum,
			convertToEnumerationLabels,
			new TimeSeriesExportContentFilter(omitMissingValues, flagSourceColumn),
			headerAttributes);
		setTimeSeriesView(view, exportNonManualEdits);
	}

	/**
	 * Arrays come from memory, but the view is also kept. loadArray can then read any container
	 * whose header is not among the given arrays, and attributes use the view's task run. Unlike
	 * setTimeSeriesView, samples stays null and nothing is read from the view here.
	 */
	public TimeSeriesExportContent(
		TimeSeriesArrays timeSeriesArrays,
		TimeZone defaultTimeZone,
		FlagConversions flagConversions,
		CustomFlagSources customFlagSources,
		FlagSourceColumns flagSourceColumns, UnitConversions unitConversions,
		IdMap idMap,
		float defaultMissingValue,
		String defaultMissingValueText,
		boolean convertDatum,
		boolean omitMissingValues,
		TimeSeriesView view)
	{
		this(
			FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays),
			defaultTimeZone,
			flagConversions,
			customFlagSources,
			flagSourceColumns,
			unitConversions,
			idMap,
			Long.MIN_VALUE,
			defaultMissingValue,
			defaultMissingValueText,
			convertDatum,
			new TimeSeriesExportContentFilter(omitMissingValues, FlagSourceColumn.NONE),
			false,
			false,
			Collections.<AttributeDef, String>emptyMap(),
			Integer.MIN_VALUE);
		setTimeSeriesArrays(timeSeriesArrays);
		timeSeriesView = view;
		runningTaskRunDescriptor = view.getRunningTaskRunDescriptor();
	}

	/**
	 * A shorthand for the main constructor that fixes forecastTime to Long.MIN_VALUE,
	 * display-group conversion to false and precision to Integer.MIN_VALUE.
	 */
	private TimeSeriesExportContent(
		FewsTimeSeriesHeaders timeSeriesHeaders,
		TimeZone defaultTimeZone,
		FlagConversions flagConversions,
		CustomFlagSources customFlagSources,
		FlagSourceColumns flagSourceColumns,
		UnitConversions unitConversions,
		IdMap idMap,
		float defaultMissingValue,
		String defaultMissingValueText,
		boolean convertDatum,
		boolean convertToEnumerationLabels,
		final TimeSeriesExportContentFilter timeSeriesExportContentFilter,
		Map<AttributeDef, String> headerAttributes)
	{
		this(
				timeSeriesHeaders,
				defaultTimeZone,
				flagConversions,
				customFlagSources,
				flagSourceColumns,
				unitConversions,
				idMap,
				Long.MIN_VALUE,
				defaultMissingValue,
				defaultMissingValueText,
				convertDatum,
				timeSeriesExportContentFilter,
				false,
				convertToEnumerationLabels,
				headerAttributes,
				Integer.MIN_VALUE);
	}


	/**
	 * Builds the container list. For each internal header, it resolves the unit converters, the
	 * external domain parameter ids and the parent location id, looks up the header's own external
	 * ids, and creates one Container per external id. A header is skipped, with a log entry, when
	 * a domain parameter lacks exactly one mapping or when the header itself has no mapping.
	 * createHeader throws IllegalArgumentException when a mapping has no location id or, for a
	 * series that is not a rating curve, no parameter id.
	 */
	private TimeSeriesExportContent(
		FewsTimeSeriesHeaders timeSeriesHeaders,
		TimeZone defaultTimeZone,
		FlagConversions flagConversions,
		CustomFlagSources customFlagSources,
		FlagSourceColumns flagSourceColumns,
		UnitConversions unitConversions,
		IdMap idMap,
		long forecastTime,
		float defaultMissingValue,
		String defaultMissingValueText,
		boolean convertDatum,
		final TimeSeriesExportContentFilter exportFilter,
		boolean convertToDisplayGroupUnits,
		boolean convertToEnumerationLabels,
		Map<AttributeDef, String> headerAttributes,
		int precision)
	{
		this.headers = timeSeriesHeaders;
		this.headerAttributes = headerAttributes;
		this.defaultTimeZone = defaultTimeZone;
		this.customFlagSources = customFlagSources;
		this.flagSourceColumns = flagSourceColumns;
		// Sized to the header count only as a first guess. One header can yield zero or several
		// containers, so the array grows with ensureCapacity and is trimmed after the loop.
		this.containers = Container.clasz.newArray(timeSeriesHeaders.size());
		this.forecastTime = forecastTime;
		this.flagConversions = flagConversions;
		this.defaultMissingValue = defaultMissingValue;
		this.defaultMissingValueText = defaultMissingValueText;
		// The flag lets getDefaultMissingValue(char) swap the '.' for the caller's separator only
		// when the text contains one.
		this.defaultMissingValueContainsDecimalSeparator = defaultMissingValueText.indexOf('.') != -1;
		this.missingValue = this.defaultMissingValue;
		this.missingValueText = defaultMissingValueText;
		this.missingValueContainsDecimalSeparator = this.missingValueText.indexOf('.') != -1;
		// Without flag conversions the raw code is used as is.
		this.convertedMissingFlag = flagConversions == null ? 9 : flagConversions.convert(9);

		// Scratch objects reused by both helpers and by the header's own lookup. Each user
		// overwrites them, which is why the order of the steps below matters.
		InternalId id = new InternalId();
		ExternalIds externalIds = new ExternalIds();
		int containerCount = 0;
		for (int headerIndex = 0, headerSize = timeSeriesHeaders.size(); headerIndex < headerSize; headerIndex++)
		{
			final FewsTimeSeriesHeader timeSeriesHeader = timeSeriesHeaders.get(headerIndex);

			// create unit converter
			UnitConversion unitConversion = null;
			// Explicit UnitConversions take priority; the display-group conversion is used only
			// when no UnitConversions were given at all.
			if (unitConversions != null)
			{
				unitConversion = unitConversions.getUnitConverter(timeSeriesHeader.getUnit());
			}
			else if (convertToDisplayGroupUnits)
			{
				unitConversion = timeSeriesHeader.getParameter().getGroup().getDisplayUnitConversion();
			}

			// create rating curve stage unit converter
			String ratingCurveStageUnit = timeSeriesHeader.getRatingCurveStageUnit();
			// Rating curve stage and discharge units are converted only when explicit
			// UnitConversions exist and the header has such a unit.
			UnitConversion ratingCurveStageUnitConversion = unitConversions == null || ratingCurveStageUnit == null ? null : unitConversions.getUnitConverter(ratingCurveStageUnit);

			// create rating curve discharge unit converter
			String ratingCurveDischargeUnit = timeSeriesHeader.getRatingCurveDischargeUnit();
			UnitConversion ratingCurveDischargeUnitConversion = unitConversions == null || ratingCurveDischargeUnit == null ? null : unitConversions.getUnitConverter(ratingCurveDischargeUnit);

			// get domain parameter id's that are to be exported
			String[] externalDomainParameterIds = getExternalDomainParameterIds(idMap, id, externalIds, timeSeriesHeader);
			// Null means a domain parameter had no mapping or several mappings, so the whole
			// header is left out of the export.
			if (externalDomainParameterIds == null)
				continue;

			// create domain axis unit converters
			UnitConversion[] domainAxisUnitConversions = getDomainUnitConversions(timeSeriesHeader, unitConversions);

			// get external parent location Id's for header
			String parentLocationId = getExternalParentLocationId(idMap, id, externalIds, timeSeriesHeader);

			// get internal header Id
			id.copyFrom(timeSeriesHeader);

			// check if internal header exists on mapping
			idMap.toExternal(id, externalIds);
			// externalIds now holds the header's own mapping. The helpers above overwrote both id
			// and externalIds, so id is copied again from the header just before this lookup.
			if (externalIds.isEmpty())
			{
				log.warn("No Id mapping found for " + getParLocEnsIds(timeSeriesHeader) + " in " + idMap.getConfigFile());
				continue;
			}
			
			// Determine and check the number of decimals
			final float valueResolution = timeSeriesHeader.getParameter().getValueResolution() * (unitConversion != null ? unitConversion.getMultiplier(): 1);
			int fromValueResolution = TextUtils.getMaxNumberOfDecimalsFromResolution(valueResolution);
			int minNumberOfDecimals = 0;
			// Integer.MIN_VALUE means no precision was configured. Example: if the resolution
			// allows 3 decimals and precision is 2, both the minimum and the maximum become 2. If
			// precision is 4, the warning is logged and the bounds stay 0 and 3.
			if (precision != Integer.MIN_VALUE)
			{
				if (fromValueResolution >= precision)
				{
					fromValueResolution = precision;
					minNumberOfDecimals = precision;
				}
				else
				{
					log.warn("Config.Warn: value resolution of parameter " + timeSeriesHeader.getParameter() + " results in a maximum of " + fromValueResolution + " decimals, but precision is set higher. Ignoring precision configuration.");
				}
			}

			// create a container for each found external Id
			for (int i = 0, extIdCount = externalIds.size(); i < extIdCount; i++)
			{
				TimeSeriesHeader header = createHeader(
					timeSeriesHeader,
					unitConversion,
					ratingCurveStageUnitConversion,
					ratingCurveDischargeUnitConversion,
					domainAxisUnitConversions,
					externalIds.get(i),
					externalDomainParameterIds,
					parentLocationId,
					idMap);
				if (header == null)
					continue;

				Container container = new Container();
				container.unitConversion = unitConversion;
				container.ratingCurveStageUnitConversion = ratingCurveStageUnitConversion;
				container.ratingCurveDischargeUnitConversion = ratingCurveDischargeUnitConversion;
				container.domainAxisUnitConversions = domainAxisUnitConversions;
				container.fewsHeader = timeSeriesHeader;
				container.header = header;

				container.minNumberOfDecimals = minNumberOfDecimals;
				container.maxNumberOfDecimals = fromValueResolution;
				// The height is taken at Long.MAX_VALUE, so a location whose geometry changes over
				// time uses the value valid at that time for every exported value.
				container.locationHeight = timeSeriesHeader.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
				container.convertDatum = convertDatum && timeSeriesHeader.getParameter().getGroup().hasDatum() && Double.isNaN(container.locationHeight) == false && container.locationHeight != 0;
				container.convertRatingCurveStageDatum = convertDatum && timeSeriesHeader.getRatingCurveStageParameter().getGroup().hasDatum();
				container.convertToEnumerationLabels = convertToEnumerationLabels && timeSeriesHeader.getParameter().getGroup().getTimeSeriesValueEnumeration() != TimeSeriesValueEnumeration.NONE;

				// Containers are appended in header order, which putArrays relies on when it walks
				// arrays and containers together.
				containers = Container.clasz.ensureCapacity(containers, containerCount + 1);
				containers[containerCount++] = container;
			}
		}
		// Trimmed to the number actually created, so getTimeSeriesCount and the index arguments
		// count exported series, not input headers.
		containers = Container.clasz.resizeArray(containers, containerCount);
		this.exportFilter = exportFilter;
	}

	/**
	 * Returns one converter slot per domain axis; every slot is null when no UnitConversions were
	 * given. createHeader keeps the original domain unit for any null slot.
	 */
	private static UnitConversion[] getDomainUnitConversions(FewsTimeSeriesHeader timeSeriesHeader, UnitConversions unitConversions)
	{
		final UnitConversion[] result = new UnitConversion[timeSeriesHeader.getDomainParameterCount()];
		if (unitConversions == null) return result;
		for (int axisIndex = 0; axisIndex < result.length; axisIndex++)
			result[axisIndex] = unitConversions.getUnitConverter(timeSeriesHeader.getDomainUnit(axisIndex));
		return result;
	}

	/**
	 * Maps the location's parent with the header's other ids to an external location id. Returns
	 * null, with only a debug log entry, when there is no parent, no mapping, or more than one
	 * mapping.
	 */
	private static String getExternalParentLocationId(IdMap idMap,
		InternalId search,
		ExternalIds externalIds,
		FewsTimeSeriesHeader timeSeriesHeader)
	{
		final Location internalParentLocation = timeSeriesHeader.getLocation().getParentLocation();
		if (internalParentLocation == Location.NONE)
			return null;
		// The search starts from the header's full id and then replaces only the location, so the
		// parent is looked up with the same parameter and qualifiers as the series.
		search.copyFrom(timeSeriesHeader);
		search.setLocation(internalParentLocation);
		idMap.toExternal(search, externalIds);

		if (externalIds.isEmpty())
		{
			log.debug("Config.Debug: No Id mapping found for parent locations " + internalParentLocation.getId() + " in " + getParLocEnsIds(timeSeriesHeader) + " in " + idMap.getConfigFile());
			return null;
		}

		if (externalIds.size() > 1)
		{
			log.debug("Config.Debug: Parent location " + internalParentLocation.getId() + " mapped to multiple external parameter ids " + getParLocEnsIds(timeSeriesHeader) + " in " + idMap.getConfigFile());
			return null;
		}

		// Get the external parent location Id.
		return externalIds.get(0).getLocationId();
	}

	/**
	 * Maps each domain parameter, together with the header's other ids, to exactly one external
	 * parameter id. An empty array means the header has no domain parameters; null means a mapping
	 * failed and an error was logged. Callers must keep these two cases apart.
	 */
	private static String[] getExternalDomainParameterIds(IdMap idMap,
		InternalId search,
		ExternalIds externalIds,
		FewsTimeSeriesHeader timeSeriesHeader)
	{
		final Parameters parameters = timeSeriesHeader.getDomainParameters();
		if (parameters.isEmpty())
			return Clasz.strings.emptyArray();

		search.copyFrom(timeSeriesHeader);
		final String[] result = new String[parameters.size()];
		for (int i = 0; i < result.length; i++)
		{
			final Parameter parameter = parameters.get(i);
			// search keeps the header's location and qualifiers from copyFrom; only the parameter
			// changes on each pass.
			search.setParameter(parameter);


			idMap.toExternal(search, externalIds);

			if (externalIds.isEmpty())
			{
				log.error("Config.Error: No Id mapping found for domain parameter " + parameter + " in " + getParLocEnsIds(timeSeriesHeader) + " in " + idMap.getConfigFile());
				return null;
			}

			if (externalIds.size() > 1)
			{
				log.error("Config.Error: Domain parameter " + parameter + " mapped to multiple external parameter ids " + getParLocEnsIds(timeSeriesHeader) + " in " + idMap.getConfigFile());
				return null;
			}

			result[i] = externalIds.get(0).getParameterId();
		}
		return result;
	}
	
	/**
	 * Used when every array is already in memory: containers get their arrays, times come from the
	 * arrays, and the period spans the first and last time.
	 */
	private void setTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays)
	{
		putArrays(timeSeriesArrays);
		// putArrays fills containers in order, so a last container with an array means the walk
		// reached the end.
		assert containers.length == 0 || containers[containers.length - 1].array != null;
		updateLoadedTimes(timeSeriesArrays, false);

		period = times.length == 0 ? Period.NEVER : new Period(times[0], times[times.length - 1]);
	}
	
	/**
	 * Sets times to the union of all array times. When the export filter is active, it then keeps
	 * only the times at which at least one array has a value that passes isTimeAvailable. The
	 * filtering is skipped when all arrays share the same times, exportNonManualEdits is set, and
	 * the common step is regular. Example: times [t0, t1, t2] with only t1 available shrinks to
	 * [t1].
	 */
	private void updateLoadedTimes(TimeSeriesArrays timeSeriesArrays, boolean exportNonManualEdits)
	{
		times = timeSeriesArrays.toAllTimesArray();
		boolean timesEqualForAll = timeSeriesArrays.timesEqualsForAll();
		final TimeStep commonTimeStep = timeSeriesArrays.getCommonTimeStep();

		if (timesEqualForAll && exportNonManualEdits && commonTimeStep != null && commonTimeStep != IrregularTimeStep.INSTANCE)
			return;

		if (!exportFilter.isActive())
			return;

		int resultIndex = 0;
		for (int i = 0; i < times.length; i++)
		{
			// When all arrays share the same times, index i addresses every array directly;
			// otherwise each array is searched by time.
			final boolean valueAvailable = timesEqualForAll ? isAnyValueAvailableForIndex(timeSeriesArrays, i) : isAnyValueAvailableForTime(timeSeriesArrays, times[i]);
			if (valueAvailable)
			{
				// Compacts in place: kept times move down to resultIndex, which never passes i.
				if (i != resultIndex)
				{
					times[resultIndex] = times[i];
				}
				resultIndex++;
			}
		}
		if (resultIndex != times.length)
		{
			times = LongArrayUtils.resize(times, resultIndex);
		}	
	}

	/**
	 * True when any array passes isTimeAvailable at this index; used only when every array has the
	 * same times.
	 */
	private boolean isAnyValueAvailableForIndex(TimeSeriesArrays timeSeriesArrays, int index)
	{
		for (int arrayIndex = 0, size = timeSeriesArrays.size(); arrayIndex < size; arrayIndex++)
		{
			final TimeSeriesArray tsArray = timeSeriesArrays.get(arrayIndex);
			if (isTimeAvailable( tsArray, index))
				return true;
		}
		return false;
	}

	/**
	 * True when any array holds the time and passes isTimeAvailable there; arrays without the time
	 * are skipped.
	 */
	private boolean isAnyValueAvailableForTime(TimeSeriesArrays timeSeriesArrays, long time)
	{
		for (int arrayIndex = 0, size = timeSeriesArrays.size(); arrayIndex < size; arrayIndex++)
		{
			final TimeSeriesArray tsArray = timeSeriesArrays.get(arrayIndex);
			final int index = tsArray.indexOfTime(time);
			if (index != -1 && isTimeAvailable(tsArray, index))
				return true;
		}
		return false;
	}

	/**
	 * Walks containers and arrays in one forward pass, so both must be in the same header order. A
	 * container that matches the current array takes it without advancing, so several containers
	 * of one header share one array. If a container's header is not found before the arrays run
	 * out, that container and every later one keep a null array.
	 */
	private void putArrays(TimeSeriesArrays timeSeriesArrays)
	{
		if (containers.length == 0)
			return;
		int arrayIndex = 0;
		TimeSeriesArray tsArray = timeSeriesArrays.get(arrayIndex++);
		for (Container container : containers)
		{
			while (tsArray.getHeader() != container.fewsHeader)
			{
				if (arrayIndex == timeSeriesArrays.size())
					return;
				tsArray = timeSeriesArrays.get(arrayIndex++);
			}
			container.array = tsArray;
		}
	}

	/**
	 * Reads the headers through the view and records its samples and running task run. If the view
	 * reports that its maximum memory was exceeded, some containers end up without an array. Times
	 * from those series are then added by updateNonLoadedTimes, and their arrays are read later by
	 * loadArray.
	 */
	private void setTimeSeriesView(TimeSeriesView view, boolean exportNonManualEdits) throws DataStoreException
	{
		samples = view.getSamples();
		timeSeriesView = view;
		runningTaskRunDescriptor = view.getRunningTaskRunDescriptor();

		// The second argument is passed to view.read unchanged; whether everything was read is
		// checked through isMaxMemoryExceeded.
		TimeSeriesArrays loadedArrays = view.read(headers, 10 * 1024 * 1024, true);
		if (!view.isMaxMemoryExceeded())
		{
			putArrays(loadedArrays);
			updateLoadedTimes(loadedArrays, exportNonManualEdits);
			period = times.length == 0 ? Period.NEVER : new Period(times[0], times[times.length - 1]);
			return;
		}

		// Not all arrays loaded
		putArrays(loadedArrays);
		updateLoadedTimes(loadedArrays, exportNonManualEdits);
		updateNonLoadedTimes(exportNonManualEdits);

		period = times.length == 0 ? Period.NEVER : new Period(times[0], times[times.length - 1]);
	}

	/**
	 * Adds the times of series that were not loaded to times. Regular series with a bounded view
	 * period add the steps of their time step over that period without reading data. The others
	 * are read one by one and add either all their times or, when the filter is active, only the
	 * times that pass isTimeAvailable.
	 */
	private void updateNonLoadedTimes(boolean exportNonManualEdits) throws DataStoreException
	{
		Set<CompoundKey<TimeStep, Period>> nonLoadedFixedTimes = getNonLoadedFixedTimes(exportNonManualEdits);
		FewsTimeSeriesHeaders unknownTimesHeaders = getUnknownTimesHeaders(exportNonManualEdits);

		if (unknownTimesHeaders.isEmpty() && nonLoadedFixedTimes.isEmpty())
			return;

		// An irregular merge array, seeded with the times already known, so the added times join
		// into one set.
		TimeSeriesArray mergeArray = new TimeSeriesArray(TimeSeriesHeader.NONE, IrregularTimeStep.INSTANCE);
		mergeArray.ensureTimes(times);

		// Add non loaded times with fixed steps
		for (CompoundKey<TimeStep, Period> key : nonLoadedFixedTimes)
		{
			TimeStep timeStep = key.getKey0();
			Period period = key.getKey1();
			// An empty array with this step over the period supplies exactly the step times, with
			// no stored values.
			TimeSeriesArray tsArray = new TimeSeriesArray(TimeSeriesHeader.NONE, timeStep);
			tsArray.ensurePeriod(period);
			mergeArray.putAll(tsArray);
		}

		if (!exportFilter.isActive())
		{
			// Add unknown time headers
			for (int i = 0, size = unknownTimesHeaders.size(); i < size; i++)
			{
				FewsTimeSeriesHeader hd = unknownTimesHeaders.get(i);
				// Read without being stored in a container; loadArray reads the array again later
				// if the series is visited.
				TimeSeriesArray tsArray = timeSeriesView.read(hd);
				if (tsArray != null)
					mergeArray.putAll(tsArray);
			}
			times = mergeArray.toTimesArray();
			return;
		}

		// export filter is active, check all values
		TimeSeriesArray valuesArray = new TimeSeriesArray(TimeSeriesHeader.NONE, IrregularTimeStep.INSTANCE);
		// Add unknown time headers
		for (int i = 0, size = unknownTimesHeaders.size(); i < size; i++)
		{
			TimeSeriesArray tsArray = timeSeriesView.read(unknownTimesHeaders.get(i));
			if (tsArray != null)
			{
				valuesArray.clear();
				for (int j = 0, size1 = tsArray.size(); j < size1; j++)
				{
					if (isTimeAvailable(tsArray, j))
						valuesArray.putValue(tsArray.getTime(j), 1.0f);
				}
				mergeArray.ensureTimes(valuesArray.toTimesArray());
			}
		}
		times = mergeArray.toTimesArray();
	}

	/**
	 * A value counts as available only when it passes the missing-value filter, the manual-edit
	 * filter and the flag source column filter, and the index is not -1. Inactive filter parts
	 * pass automatically.
	 */
	private boolean isTimeAvailable(TimeSeriesArray tsArray, int index)
	{
		return (!exportFilter.omitMissingValues() || !isValueMissing(tsArray, index))
			&&(!exportFilter.omitNonManualChanges() || isCorrectManualEdit(tsArray, index))
			&& (isValidFlagSourceColumn(tsArray, index))
			&& (index != -1);
	}

	/**
	 * With a filter column, only values whose source code in that column is non-zero are exported.
	 */
	private boolean isValidFlagSourceColumn(TimeSeriesArray tsArray, int index)
	{
		if (exportFilter.filterOnFlagSourceColumn() == FlagSourceColumn.NONE)
			return true;
		else
			return tsArray.getColumnFlagSource(index, exportFilter.filterOnFlagSourceColumn().getStorageKey()) != 0;
	}

	/**
	 * @return set of pairs TimeStep,View period of time series not loaded
	 */
	private Set<CompoundKey<TimeStep, Period>> getNonLoadedFixedTimes(boolean exportNonManualEdits)
	{
		// When the filter is active and exportNonManualEdits is false, times must be checked value
		// by value, so getUnknownTimesHeaders handles all of these series instead.
		if (exportFilter.isActive() && !exportNonManualEdits)
			return Collections.emptySet();

		Set<CompoundKey<TimeStep, Period>> loadedTimes = getLoadedFixedTimes();

		Set<CompoundKey<TimeStep, Period>> mergedTimes = new HashSet<CompoundKey<TimeStep, Period>>();
		for (Container container : containers)
		{
			if (container.array == null)
			{
				FewsTimeSeriesHeader header = container.fewsHeader;
				TimeStep timeStep = header.getTimeStep();
				if (timeStep != IrregularTimeStep.INSTANCE)
				{
					Period period = header.getViewPeriod();
					if (period.hasStart() && period.hasEnd())
					{
						CompoundKey<TimeStep, Period> key = new CompoundKey<TimeStep, Period>(timeStep, period);
						if (!loadedTimes.contains(key))
							mergedTimes.add(key);
					}
				}
			}
		}
		return mergedTimes;
	}

	/**
	 * Each loaded, non-empty, regular array contributes its step and the period it actually holds.
	 */
	private Set<CompoundKey<TimeStep, Period>> getLoadedFixedTimes()
	{
		Set<CompoundKey<TimeStep, Period>> result = new HashSet<CompoundKey<TimeStep, Period>>();
		for (Container container : containers)
		{
			TimeSeriesArray tsArray = container.array;
			if (tsArray != null && !tsArray.isEmpty())
			{
				TimeStep timeStep = tsArray.getTimeStep();
				if (timeStep != IrregularTimeStep.INSTANCE)
					result.add(new CompoundKey<TimeStep, Period>(timeStep, tsArray.getPeriod()));
			}
		}
		return result;
	}

	/**
	 * The counterpart of getNonLoadedFixedTimes: it returns the headers of unloaded series that
	 * cannot be described by step and period and must be read to learn their times.
	 */
	private FewsTimeSeriesHeaders getUnknownTimesHeaders(boolean exportNonManualEdits)
	{
		Container[] containerArray = containers;
		FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(containerArray.length);
		for (Container container : containerArray)
		{
			if (container.array == null)
			{
				FewsTimeSeriesHeader header = container.fewsHeader;
				TimeStep timeStep = header.getTimeStep();
				Period period = header.getViewPeriod();
				// This mirrors the test in getNonLoadedFixedTimes, so each unloaded series is
				// handled by exactly one of the two methods.
				if ((!exportFilter.isActive() || exportNonManualEdits) &&
					timeStep != IrregularTimeStep.INSTANCE && period.hasStart() && period.hasEnd())
				{
					continue;
				}
				result.add(header);
			}
		}
		return result;
	}

	public boolean isUnreliablesAsMissings()
	{
		return this.unreliablesAsMissings;
	}

	/**
	 * When true, isValueMissing also counts unreliable values as missing, which affects the value
	 * getters and the missing-value filter.
	 */
	@Override
	public void setUnreliablesAsMissings(boolean unreliablesAsMissings)
	{
		this.unreliablesAsMissings = unreliablesAsMissings;
	}

	/**
	 * Must be called before the first setTimeSeriesIndex, because that call fixes the ensemble
	 * member ids of all exported headers.
	 */
	@Override
	public void setRequireEnsembleMemberIndices(boolean requireEnsembleMemberIndices)
	{
		if (current != null)
			throw new IllegalStateException("Call before setTimeSeriesIndex");
		this.requireEnsembleMemberIndices = requireEnsembleMemberIndices;
	}

	@Override
	public int getTimeSeriesCount()
	{
		return this.containers.length;
	}

	@Override
	public TimeSeriesHeader getTimeSeriesHeader()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		return current.header;
	}

	public void setTimeSeriesInfos(TimeSeriesInfos timeSeriesInfos)
	{
		this.timeSeriesInfos = timeSeriesInfos;
	}

	@Override
	public boolean hasStatistics()
	{
		return this.timeSeriesInfos != null;
	}

	/**
	 * The count depends only on the configured columns, yet a series must be selected first.
	 */
	@Override
	public int getFlagSourceColumnsCount()
	{
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		return flagSourceColumns.size();
	}

	/**
	 * Requires both cursors, but the id depends only on the column index.
	 */
	@Override
	public String getFlagSourceColumnId(int index)
	{
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");

		final FlagSourceColumn flagSourceColumn = flagSourceColumns.get(index);
		if (flagSourceColumn == null) return null;

		return flagSourceColumn.getId();
	}

	/**
	 * Needs no cursor; returns -1 when no column has this id.
	 */
	@Override
	public int getFlagSourceColumnIndex(String flagSourceColumnId)
	{
		Arguments.require.notNull(flagSourceColumnId);
		final FlagSourceColumn flagSourceColumn = flagSourceColumns.get(flagSourceColumnId);
		if (flagSourceColumn == null) return -1;

		return flagSourceColumn.getIndex();
	}

	/**
	 * Returns statistics from the first info whose location and location-independent time series
	 * set match the current series, both compared by reference. Returns null when none matches.
	 * The current decimal bounds and missing value are passed along for formatting.
	 */
	@Override
	public Statistics getStatistics()
	{
		Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (timeSeriesInfos == null)
			throw new IllegalStateException("First call setTimeSeriesInfos");
		for (int i = 0, n = timeSeriesInfos.size(); i < n; i++)
		{
			TimeSeriesInfo t = timeSeriesInfos.get(i);
			if (t.getLocation() == current.fewsHeader.getLocation() && t.getTimeSeriesSet() == current.fewsHeader.getTimeSeriesSet().forAnyLocation())
				return new TimeSeriesStatistic(t, current.minNumberOfDecimals, current.maxNumberOfDecimals, missingValueText, missingValue);
		}
		return null;
	}

	/**
	 * The text is formatted with '.', at least 0 decimals, and as many decimals as MathUtils
	 * reports for the value. The decimal flag then lets formatValue swap the separator.
	 */
	@Override
	public void setMissingValue(float missingValue)
	{
		this.missingValue = missingValue;
		this.missingValueText = TextUtils.format(missingValue, '.', 0, MathUtils.getMaxNumberOfDecimals(missingValue), new char[20]);
		this.missingValueContainsDecimalSeparator = this.missingValueText.indexOf('.') != -1;
	}

	/**
	 * Float getters then return NaN for missing values, and the text is never changed for a
	 * decimal separator.
	 */
	@Override
	public void setMissingValue(String missingValue)
	{
		if (missingValue == null)
			throw new IllegalArgumentException("missingValue == null");
		this.missingValue = Float.NaN;
		this.missingValueText = missingValue;
		this.missingValueContainsDecimalSeparator = false;
	}


	/**
	 * A regular series reports the period of its array. An irregular one joins its header's view
	 * period with the array's period unless the view period is ANY_TIME. The array is loaded when
	 * needed.
	 */
	@Override
	public Period getTimeSeriesPeriod()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		TimeSeriesArray array = current.array;
		if (array == null)
			array = loadArray(current);
		if (array.getTimeStep().isRegular())
			return array.getPeriod();
		Period viewPeriod = ((FewsTimeSeriesHeader)array.getHeader()).getViewPeriod();
		Period contentPeriod = array.getPeriod();
		return viewPeriod == Period.ANY_TIME ? contentPeriod : viewPeriod.join(contentPeriod);
	}

	/**
	 * Without a filter, a regular series is answered from its view period alone: NEVER means empty
	 * and any bounded period means not empty, with no array loaded. Otherwise the array is loaded
	 * and checked, value by value when the filter is active.
	 */
	@Override
	public boolean isTimeSeriesEmpty()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (!exportFilter.isActive())
		{
			if (current.fewsHeader.getTimeStep().isRegular())
			{
				if (current.fewsHeader.getViewPeriod() == Period.NEVER)
					return true;
				if (current.fewsHeader.getViewPeriod() != Period.ANY_TIME)
					return false;
			}
		}

		TimeSeriesArray array = current.array;
		if (array == null)
		{
			array = loadArray(current);
		}
		if (!exportFilter.isActive())
			return array.isEmpty();
		for (int i = 0, n = array.size(); i < n; i++)
		{
			if (isTimeAvailable(array, i))
				return false;
		}
		return true;
	}

	@Override
	public int getContentTimeCount()
	{
		return this.times.length;
	}

	@Override
	public Period getContentPeriod()
	{
		return this.period;
	}

	@Override
	public TimeZone getDefaultTimeZone()
	{
		return this.defaultTimeZone;
	}

	/**
	 * For sample series with a matching sample, the sample's external time replaces the content
	 * time.
	 */
	@Override
	public long getTime()
	{
		if (currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		Sample sampleRecord = getSample();
		if (sampleRecord != Sample.NONE) // test by reference
			return sampleRecord.getExternalTime();
		return this.currentTime;
	}


	/**
	 * Formats currentTime directly, not the sample time that getTime() may return.
	 */
	@Override
	public String getTime(TimeZone timezone, String datePattern)
	{
		return formatTime(timezone, datePattern, currentTime);
	}

	/**
	 * Keeps one FastDateFormat per pattern, found by reference, so equal patterns held in
	 * different String objects each get their own entry. The time zone is set on every call
	 * because a cached format may have been built for a different zone.
	 */
	private String formatTime(TimeZone timezone, String datePattern, long time)
	{
		int index = ObjectArrayUtils.indexOfReference(this.datePatterns, datePattern);
		if (index == -1)
		{
			index = this.datePatterns.length;
			this.datePatterns = Clasz.strings.resizeArray(this.datePatterns, index + 1);
			this.dateFormats = FastDateFormat.clasz.resizeArray(this.dateFormats, index + 1);
			this.datePatterns[index] = datePattern;
			this.dateFormats[index] = FastDateFormat.getInstance(datePattern, timezone, Locale.US, null);
		}
		FastDateFormat dateFormat = this.dateFormats[index];
		dateFormat.setTimeZone(timezone);
		return dateFormat.format(time);
	}



	@Override
	public float getDefaultMissingValue()
	{
		return this.defaultMissingValue;
	}

	@Override
	public String getDefaultMissingValue(char decimalSeparator)
	{
		// Example: "-999.0" with ',' becomes "-999,0".
		if (this.defaultMissingValueContainsDecimalSeparator && decimalSeparator != '.') // ignore '.' case of multiple decimal separators in the String.
			return this.defaultMissingValueText.replace('.', decimalSeparator);
		return this.defaultMissingValueText;
	}


	/**
	 * Selects the series and recomputes currentValueIndex for the current time. The previous index
	 * serves as a first guess because series often share their time layout. Re-selecting the
	 * current container returns at once, without counting a series change.
	 */
	@Override
	public void setTimeSeriesIndex(int i)
	{
		if (this.current == null && this.requireEnsembleMemberIndices)
		{
			// Every container header is a DefaultTimeSeriesHeader built by createHeader, so the
			// array can have that element type.
			TimeSeriesHeader[] headers = new DefaultTimeSeriesHeader[containers.length];
			for (int j = 0; j < containers.length; j++)
				headers[j] = containers[j].header;
			TimeSeriesHeaderUtils.ensureIntegerEnsembleMemberIds(headers, 0, headers.length);
		}

		final Container current = this.containers[i];
		if (this.current == current)
			return;

		this.seriesChangeCount++;
		this.current = current;
		if (this.currentTime == Long.MIN_VALUE)
			this.currentValueIndex =  -1;
		else
		{
			TimeSeriesArray array = current.array;
			if (array == null)
				array = loadArray(current);
			this.currentValueIndex = calculateValueIndex(array, this.currentValueIndex);
		}
	}

	/**
	 * Reads only this container's series from the view. If the time cursor has moved more often
	 * than the series cursor, every loaded array is dropped first. In that case the export is
	 * walking time by time across many series, and keeping all of them would hold every series in
	 * memory.
	 */
	private TimeSeriesArray loadArray(Container container)
	{
		TimeSeriesArray array = container.array;
		if (array != null)
			return array;
		assert timeSeriesView != null;
		// If after previous read event the time has not been read then we can clear all previous read arrays
		// so that arrays that are already read for this time do not take up too much memory.
		if (timeChangeCount > seriesChangeCount)
		{
			Container[] containerArray = containers;
			for (int i = 0, n= containerArray.length; i < n; i++)
			{
				containerArray[i].array = null;
			}
		}
		try
		{
			array = timeSeriesView.read(new FewsTimeSeriesHeaders(container.fewsHeader), Long.MAX_VALUE - 1, false).get(0);
		}
		catch (DataStoreException e)
		{
			// Wrapped because the content interface methods that call this cannot throw
			// DataStoreException.
			throw new RuntimeException(e);
		}
		container.array = array;
		return array;
	}

	/**
	 * Moves to export time i and recomputes currentValueIndex for the current series. i serves as
	 * a first guess because arrays often have the same times as the shared list. Example: times
	 * [t0, t1, t2] and an array with [t0, t2] at i 2: index 2 is out of range, so indexOfTime(t2)
	 * gives 1.
	 */
	@Override
	public void setContentTimeIndex(int i)
	{
		// Only the upper bound is checked here; a negative index fails at the array access.
		Arguments.require.not(i >= this.times.length);

		if (this.currentTime == this.times[i])
			return;

		this.timeChangeCount++;
		this.currentTime = this.times[i];

		final Container current = this.current;
		// With no series selected yet, only the time is recorded; setTimeSeriesIndex computes the
		// index later.
		if (current == null) return;

		TimeSeriesArray array = current.array;
		if (array == null)
			array = loadArray(current);
		this.currentValueIndex = calculateValueIndex(array, i);
	}

	/**
	 * Uses index when the array holds currentTime at that index, and otherwise searches by time.
	 * The result becomes -1 when the time is absent or the value fails isTimeAvailable.
	 */
	private int calculateValueIndex(TimeSeriesArray array, int index)
	{
		int result;
		if (0 > index || index >= array.size() || array.getTime(index) != this.currentTime)
			result = array.indexOfTime(this.currentTime);
		else
			result = index;
		return result == -1 ? -1 : isTimeAvailable(array, result) ? result : -1;
	}

	@Override
	public boolean isTimeAvailable()
	{
		return this.currentValueIndex != -1;
	}

	/**
	 * Decides whether a value belongs to the manual edits the filter asks for. A flag-source code
	 * of 1 qualifies for flag changes. A value-source code of 1 qualifies for value changes when
	 * the flag is corrected, and for new entries when the flag is completed. Index -1 never
	 * qualifies.
	 */
	private boolean isCorrectManualEdit(TimeSeriesArray timeSeriesArray, int index)
	{
		if (index != -1)
		{
			if(exportFilter.includeManualFlagChanges() && timeSeriesArray.getFlagSource(index) == 1)
				return true;
			if ((exportFilter.includeManualValueChanges()  || exportFilter.includeNewManualEntries()) &&
				timeSeriesArray.getValueSource(index) == 1)
			{
				final Flag flag = Flag.get(timeSeriesArray.getFlag(index));
				if (exportFilter.includeManualValueChanges() && flag.isCorrected())
					return true;
				if (exportFilter.includeNewManualEntries() && flag.isCompleted())
					return true;
			}
		}
		return false;
	}

	// values for the current time, set by setContentTimeIndex and setTimeSeriesIndex

	@Override
	public boolean isValueMissing()
	{

		// Uses current.array directly, so the array must already be loaded, as both cursor setters
		// ensure.
		return isValueMissing(current.array, this.currentValueIndex);
	}

	/**
	 * Index -1 counts as missing. Unreliable values count as missing only when
	 * unreliablesAsMissings is set.
	 */
	private boolean isValueMissing(TimeSeriesArray array, int index)
	{
		if (index == -1)
			return true;
		return this.unreliablesAsMissings && array.isValueUnreliable(index) ||
			array.isMissingValue(index);
	}

	/**
	 * Scalar and sample sets use the parameter's resolution. An absent value gives 1.0. Coverages
	 * and scalar maps use their own resolution, or 1.0 when absent, and any other array uses its
	 * default resolution.
	 */
	@Override
	public float getValueResolution()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");

		if (current.fewsHeader.getTimeSeriesSet().isScalarOrSample())
			return current.fewsHeader.getParameter().getValueResolution();
		if (this.currentValueIndex == -1)
			return 1.0f;

		TimeSeriesArray array = current.array;
		if (array == null)
			array = loadArray(current);
		if (array.isCoverage())
		{
			final Coverage coverage = array.getCoverage(this.currentValueIndex);
			if (coverage == null)
				return 1.0f;
			return coverage.getValueResolution();
		}

		if (array.isScalarMap())
		{
			final ScalarMap scalars = array.getScalarMap(this.currentValueIndex);
			if (scalars == null)
				return 1.0f;
			return scalars.getValues().getValueResolution();
		}

		return array.getDefaultValueResolution();
	}

	/**
	 * Enumeration series return the raw stored code unconverted, because labels are looked up from
	 * that code.
	 */
	@Override
	public float getValue()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		if (isValueMissing())
			return this.missingValue;
		if (current.convertToEnumerationLabels)
			return current.array.getValue(this.currentValueIndex);
		return applyConversions(current.array.getValue(this.currentValueIndex));
	}

	/**
	 * Behaves like getValue, but reads the minimum of the stored value.
	 */
	@Override
	public float getMinValue()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		if (isValueMissing())
			return this.missingValue;
		if (current.convertToEnumerationLabels)
			return current.array.getMinFloatValue(this.currentValueIndex);
		return applyConversions(current.array.getMinFloatValue(this.currentValueIndex));
	}

	/**
	 * Behaves like getValue, but reads the maximum of the stored value.
	 */
	@Override
	public float getMaxValue()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		if (isValueMissing())
			return this.missingValue;
		if (current.convertToEnumerationLabels)
			return current.array.getMaxFloatValue(this.currentValueIndex);
		return applyConversions(current.array.getMaxFloatValue(this.currentValueIndex));
	}

	/**
	 * Passes the raw value, or NaN when missing; conversion and label lookup happen in
	 * formatValue.
	 */
	@Override
	public String getValue(char decimalSeparator)
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		final float value = isValueMissing() ? Float.NaN : current.array.getValue(this.currentValueIndex);
		return formatValue(decimalSeparator, value);
	}

	@Override
	public String getMinValue(char decimalSeparator)
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		final float value = isValueMissing() ? Float.NaN : current.array.getMinFloatValue(this.currentValueIndex);
		return formatValue(decimalSeparator, value);
	}

	@Override
	public String getMaxValue(char decimalSeparator)
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		final float value = isValueMissing() ? Float.NaN : current.array.getMaxFloatValue(this.currentValueIndex);
		return formatValue(decimalSeparator, value);
	}

	/**
	 * NaN, whether from a missing value or stored in the array, is written as the missing-value
	 * text. Otherwise the value becomes an enumeration label, or is converted and formatted
	 * between the container's decimal bounds. More than 8 decimals falls back to Float.toString
	 * with the separator replaced.
	 */
	private String formatValue(char decimalSeparator, float value)
	{
		if (Float.isNaN(value))
		{
			assert this.missingValueText != null;
			if (this.missingValueContainsDecimalSeparator && decimalSeparator != '.') // ignore '.' case of multiple decimal separators in the String.
				return this.missingValueText.replace('.', decimalSeparator);
			return this.missingValueText;
		}
		if (current.convertToEnumerationLabels)
			return convertToEnumerationLabel(value);
		value = applyConversions(value);
		final int minNumberOfDecimals = current.minNumberOfDecimals;
		final int maxNumberOfDecimals = current.maxNumberOfDecimals;
		if (maxNumberOfDecimals > 8) // if precision is larger then 8 , fall back to float toString.
			return Float.toString(value).replace('.', decimalSeparator);
		return TextUtils.format(value, decimalSeparator, minNumberOfDecimals, maxNumberOfDecimals, charBuffer);
	}

	/**
	 * Fills the buffer with the missing value when there is no value or no coverage. Otherwise it
	 * reads the grid, applies unit and datum conversion in bulk, and replaces NaN cells with the
	 * missing value.
	 */
	@Override
	public void readCoverageValues(float[] values)
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		if (this.currentValueIndex == -1)
		{
			Arrays.fill(values, this.missingValue);
			return;
		}
		final Coverage coverage = current.array.getCoverage(this.currentValueIndex);
		if (coverage == null)
		{
			Arrays.fill(values, this.missingValue);
			return;
		}
		try
		{
			coverage.read(values);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
		convert(values, current.unitConversion, current.convertDatum);
		FloatArrayUtils.replaceNaN(values, this.missingValue);
	}

	@Override
	public RatingCurveType getRatingCurveType()
	{
		return getRatingCurve().getType();
	}

	@Override
	public int getRatingCurveTableRowCount()
	{
		return getRatingCurve().size();
	}

	/**
	 * Stages use the stage converter and the stage datum setting.
	 */
	@Override
	public void readRatingCurveTableStageValues(float[] values)
	{
		getRatingCurve().readStages(values);
		convert(values, current.ratingCurveStageUnitConversion, current.convertRatingCurveStageDatum);
	}

	/**
	 * Discharges are converted for units only; no datum is ever added.
	 */
	@Override
	public void readRatingCurveTableDischargeValues(float[] values)
	{
		getRatingCurve().readDischarges(values);
		convert(values, current.ratingCurveDischargeUnitConversion, false);
	}

	/**
	 * Stage offsets are converted like stages, including the datum shift.
	 */
	@Override
	public void readRatingCurveTableLogScaleStageOffsetValues(float[] values)
	{
		getRatingCurve().readLogScaleStageOffsets(values);
		convert(values, current.ratingCurveStageUnitConversion, current.convertRatingCurveStageDatum);
	}

	/**
	 * Each flag byte is widened to int with sign extension; the caller's array length decides how
	 * many are read.
	 */
	@Override
	public void readRatingCurveTableFlags(int[] flags)
	{
		byte[] bytes = new byte[flags.length];
		getRatingCurve().readFlags(bytes);
		for (int i = 0; i < bytes.length; i++)
			flags[i] = bytes[i];
	}

	/**
	 * The single value is wrapped in an array so the bulk convert method applies the same stage
	 * conversion.
	 */
	@Override
	public float getRatingCurveTableMinStage()
	{
		float[] values = new float[] { getRatingCurve().getMinStage() };
		convert(values, current.ratingCurveStageUnitConversion, current.convertRatingCurveStageDatum);
		return values[0];
	}

	@Override
	public float getRatingCurveTableMaxStage()
	{
		float[] values = new float[] { getRatingCurve().getMaxStage() };
		convert(values, current.ratingCurveStageUnitConversion, current.convertRatingCurveStageDatum);
		return values[0];
	}

	@Override
	public RatingCurveInterpolationMethod getRatingCurveTableInterpolationMethod()
	{
		return  getRatingCurve().getInterpolationMethod();
	}

	/**
	 * Throws IllegalStateException unless the curve is a power-equation curve, the only type that
	 * carries equations.
	 */
	@Override
	public RatingCurveEquations getRatingCurveEquations()
	{
		RatingCurve ratingCurve = getRatingCurve();
		if (ratingCurve.getType() != RatingCurveType.STAGE_TO_DISCHARGE_POWER_EQUATION)
			throw new IllegalStateException("ratingCurve.getType() != RatingCurveType.STAGE_TO_DISCHARGE_POWER_EQUATION");
		return  ((PowerEquationRatingCurve)ratingCurve).getRatingCurveEquations();
	}

	/**
	 * Returns the curve at the current value, throwing IllegalStateException when the cursors are
	 * unset or the value is missing.
	 */
	private RatingCurve getRatingCurve()
	{
		final TimeSeriesExportContent.Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex, first call isValueMissing");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex, first call isValueMissing");
		if (isValueMissing())
			throw new IllegalStateException("Rating curve is missing");
		return current.array.getRatingCurve(this.currentValueIndex);
	}

	/**
	 * A geometry set on the exported header wins. Otherwise the current coverage's geometry is
	 * used, or the array's first geometry definition when there is no coverage.
	 */
	@Override
	public Geometry getGeometry()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex, first call isValueMissing");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex, first call isValueMissing");
		if (current.header.getGeometry() != null)
			return current.header.getGeometry();
		TimeSeriesArray array = current.array;
		return array.getCoverage(currentValueIndex) == null ?
			array.getFirstGeometryDefinition() : array.getCoverage(currentValueIndex).getGeometry();
	}

	/**
	 * Absent and missing values both report AUTOMATIC; other values map their stored source code.
	 */
	@Override
	public ValueSource getValueSource()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		if (this.currentValueIndex == -1)
			return ValueSource.AUTOMATIC;
		final TimeSeriesArray array = current.array;
		if (array.isMissingValue(this.currentValueIndex))
			return ValueSource.AUTOMATIC;
		return ValueSource.get(array.getValueSource(this.currentValueIndex));
	}

	/**
	 * Absent values report convertedMissingFlag; stored flags go through flagConversions when
	 * present.
	 */
	@Override
	public int getFlag()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");

		if (this.currentValueIndex == -1)
			return this.convertedMissingFlag;
		final byte internal = current.array.getFlag(this.currentValueIndex);
		return this.flagConversions == null ? internal : this.flagConversions.convert(internal);
	}

	/**
	 * Like getFlag, but returns the converted name, or the plain number when there are no
	 * conversions.
	 */
	@Override
	public String getFlagName()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");

		if (this.currentValueIndex == -1)
			return String.valueOf(this.convertedMissingFlag);
		final byte internal = current.array.getFlag(this.currentValueIndex);
		return this.flagConversions == null ? String.valueOf(internal) : this.flagConversions.convertToName(internal);
	}

	/**
	 * Returns the flag source id of the current value, or null when the value is absent or has no
	 * known source.
	 */
	@Override
	public String getFlagSource()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		if (this.currentValueIndex == -1)
			return null;
		byte flagSourceCode = current.array.getFlagSource(this.currentValueIndex);
		return toFlagSourceString(flagSourceCode);
	}

	/**
	 * Validates the column index before checking cursor state, so a bad index throws
	 * IllegalArgumentException even without a selected series.
	 */
	@Override
	public String getColumnFlagSource(int flagSourceColumnIndex)
	{
		if (flagSourceColumnIndex < 0)
		{
			throw new IllegalArgumentException("columnIndex < 0");
		}
		if (flagSourceColumnIndex >= flagSourceColumns.size())
		{
			throw new IllegalArgumentException("columnIndex >= getFlagSourceColumnsCount()");
		}
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		if (this.currentValueIndex == -1)
			return null;
		byte internal = current.array.getColumnFlagSource(this.currentValueIndex, flagSourceColumns.get(flagSourceColumnIndex).getStorageKey());
		return toFlagSourceString(internal);
	}

	/**
	 * Code 0 and FlagSource.NONE mean no source. Built-in sources return their id; any other code
	 * is looked up among the custom flag sources, and null is returned when there are none or the
	 * code is unknown.
	 */
	private String toFlagSourceString(byte flagSourceCode)
	{
		if (flagSourceCode == 0)
			return null;
		final FlagSource flagSource = FlagSource.get(flagSourceCode);
		if (flagSource == FlagSource.NONE)
			return null;
		if (flagSource != null)
			return flagSource.getId();
		CustomFlagSource customFlagSource = this.customFlagSources == null ? null : this.customFlagSources.get(flagSourceCode);
		return customFlagSource == null ? null : customFlagSource.getId();
	}

	/**
	 * Caches the last int-to-string conversion, so runs of equal flags do not allocate a new
	 * string each time.
	 */
	@Override
	public String getStringFlag()
	{
		if (this.current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");

		int flag = getFlag();
		if (lastIntFlag == flag && lastStringFlag != null)
			return lastStringFlag;
		String s = String.valueOf(flag);
		lastIntFlag = flag;
		lastStringFlag = s;
		return s;
	}

	/**
	 * Absent values report COMPLETED_UNRELIABLE; stored flags are mapped without flagConversions.
	 */
	@Override
	public Flag getEnumFlag()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		if (this.currentValueIndex == -1)
			return Flag.COMPLETED_UNRELIABLE;
		return Flag.get(current.array.getFlag(this.currentValueIndex));
	}

	/**
	 * Absent values count as inside the detection range.
	 */
	@Override
	public OutOfDetectionRangeFlag getOutOfDetectionRangeFlag()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		if (this.currentValueIndex == -1)
			return OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
		return OutOfDetectionRangeFlag.get(current.array.getOutOfDetectionRangeFlag(this.currentValueIndex));
	}

	/**
	 * Absent values report State.NORMAL.
	 */
	@Override
	public State getState()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		if (this.currentValueIndex == -1)
			return State.NORMAL;
		return State.get(current.array.getState(this.currentValueIndex));
	}

	/**
	 * Null for absent values.
	 */
	@Override
	public String getComment()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		if (this.currentValueIndex == -1)
			return null;
		return current.array.getComment(this.currentValueIndex);
	}

	/**
	 * Null for absent values.
	 */
	@Override
	public String getUser()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		if (this.currentValueIndex == -1)
			return null;
		return current.array.getUser(this.currentValueIndex);
	}

	/**
	 * Sample series take their properties from the sample found for the current location and time,
	 * and samples must have been set by setTimeSeriesView. Other series return the stored
	 * properties, or Properties.NONE when the value is absent.
	 */
	@Override
	public Properties getProperties()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");

		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)current.array.getHeader();
		if (header.getTimeSeriesSet().getValueType() == TimeSeriesValueType.SAMPLE)
		{
			if (samples == null)
				throw new IllegalStateException("samples == null");
			samplesQuery.setLocation(header.getLocation());
			samplesQuery.setTime(this.currentTime);
			Sample sample = samples.get(samplesQuery);
			if (sample == null)
				return Properties.NONE;
			else
				return sample.getProperties();
		}
		else
		{
			if (this.currentValueIndex == -1)
				return Properties.NONE;
			return current.array.getProperties(this.currentValueIndex);
		}
	}

	/**
	 * Copies the internal header and replaces its ids with those of the external id. It also
	 * applies the forecast time override, changes units to the converters' output units, and
	 * converts thresholds and gives them external ids. Example: 3 high thresholds with one
	 * unmapped gives a 2-element copy.
	 */
	private TimeSeriesHeader createHeader(
		FewsTimeSeriesHeader timeSeriesHeader,
		UnitConversion unitConverter,
		UnitConversion ratingCurveStageUnitConversion,
		UnitConversion ratingCurveDischargeUnitConversion,
		UnitConversion[] domainAxisUnitConversions,
		ExternalId externalId, String[] domainParameterIds,
		String parentLocationId,
		IdMap idMap)
	{
		DefaultTimeSeriesHeader exportHeader = new DefaultTimeSeriesHeader(timeSeriesHeader);

		// Rating curves may lack a parameter id; every other series needs one, and every series
		// needs a location id.
		if (timeSeriesHeader.getTimeSeriesSet().getValueType() != TimeSeriesValueType.RATING_CURVE)
		{
			if (externalId.getParameterId() == null)
				throw new IllegalArgumentException("externalId.getParameterId() == null");
		}
		if (externalId.getLocationId() == null)
			throw new IllegalArgumentException("externalId.getLocationId() == null");

		if (forecastTime != Long.MIN_VALUE)
			exportHeader.setForecastTime(forecastTime);

		exportHeader.setParameterId(externalId.getParameterId());
		exportHeader.setDomainParameterIds(domainParameterIds);
		exportHeader.setQualifierIds(externalId.getQualifierIds());
		exportHeader.setLocationId(externalId.getLocationId());
		exportHeader.setAttributes(createAttributes(timeSeriesHeader));
		exportHeader.setParentLocationId(parentLocationId);
		// Ensemble ids are overwritten only when the mapping provides them; otherwise the copied
		// internal values remain.
		if (externalId.getEnsembleId() != null)
			exportHeader.setEnsembleId(externalId.getEnsembleId());
		if (externalId.getEnsembleMemberId() != null)
			exportHeader.setEnsembleMemberId(externalId.getEnsembleMemberId());

		if (unitConverter != null)
			exportHeader.setUnit(unitConverter.getOutputUnitType());
		if (ratingCurveStageUnitConversion != null)
			exportHeader.setRatingCurveStageUnit(ratingCurveStageUnitConversion.getOutputUnitType());
		if (ratingCurveDischargeUnitConversion != null)
			exportHeader.setRatingCurveDischargeUnit(ratingCurveDischargeUnitConversion.getOutputUnitType());

		if (timeSeriesHeader.getHighLevelThresholdCount() > 0)
		{
			DefaultTimeSeriesHeader.DefaultThreshold[] thresholds = new DefaultTimeSeriesHeader.DefaultThreshold[timeSeriesHeader.getHighLevelThresholdCount()];
			int thresholdCount = 0;
			for (int i = 0; i < thresholds.length; i++)
			{
				DefaultTimeSeriesHeader.DefaultThreshold threshold = new DefaultTimeSeriesHeader.DefaultThreshold(timeSeriesHeader.getHighLevelThreshold(i));
				// Thresholds get the unit conversion only, with no location datum shift.
				if (unitConverter != null)
					threshold = threshold.newValue(unitConverter.convert(threshold.getValue()));
				final String externalThresholdId = idMap.toExternalThresholdId(threshold.getId());
				if (externalThresholdId == null)
				{
					log.warn("Config.warn: Threshold " + threshold.getId() + " will not be exported because not defined in idMap " + idMap.getConfigFile());
					continue;
				}
				thresholds[thresholdCount++] = threshold.newId(externalThresholdId);
			}
			exportHeader.setHighLevelThresholds(thresholdCount == thresholds.length ? thresholds : Arrays.copyOf(thresholds, thresholdCount));
		}

		// The creation time is copied only for forecast headers.
		if (timeSeriesHeader.getForecastTime() != Long.MIN_VALUE)
			exportHeader.setCreationTime(timeSeriesHeader.getForecastCreationTime());

		// For each domain axis, the converter's output unit is used when a converter exists, and
		// the original unit otherwise.
		String[] newDomainUnits = new String[domainAxisUnitConversions.length];
		for (int i = 0; i < domainAxisUnitConversions.length; i++)
			if (domainAxisUnitConversions[i] != null)
				newDomainUnits[i] = domainAxisUnitConversions[i].getOutputUnitType();
			else
				newDomainUnits[i] = timeSeriesHeader.getDomainUnit(i);
		exportHeader.setDomainUnits(newDomainUnits);

		return exportHeader;
	}

	/**
	 * For each requested attribute, it tries the location, at the task run's time0 or
	 * Long.MAX_VALUE, then the parameter, then each qualifier in order, and stops at the first
	 * owner that supplies a value. An empty request map gives Properties.NONE.
	 */
	private Properties createAttributes(FewsTimeSeriesHeader header)
	{
		if (headerAttributes.isEmpty())
			return Properties.NONE;
		this.builder.clear();
		this.duplicateAttributeDetector.clear();
		final long attributeTime = runningTaskRunDescriptor == TaskRunDescriptor.NONE ? Long.MAX_VALUE : runningTaskRunDescriptor.getTime0();
		for (Map.Entry<AttributeDef, String> entry : headerAttributes.entrySet())
		{
			AttributeDef attributeDef = entry.getKey();
			String outputAttributeId = entry.getValue();
			assert outputAttributeId != null;
			boolean added = false;
			Attributes attributes = header.getLocation().getAttributes(attributeTime);
			added = addAttribute(header.getLocation(), attributes, attributeDef, outputAttributeId);
			if (!added)
			{
				added = addAttribute(header.getParameter(), header.getParameter().getAttributes(), attributeDef, outputAttributeId);
			}
			final QualifierSet qualifiers = header.getQualifierSet();
			for (int qualifierIndex = 0, qualifierSize = qualifiers.size(); qualifierIndex < qualifierSize && !added; qualifierIndex++)
			{
				final Qualifier qualifier = qualifiers.get(qualifierIndex);
				attributes = qualifier.getAttributes();
				added = addAttribute(qualifier, attributes, attributeDef, outputAttributeId);
			}
		}
		return this.builder.build();
	}

	/**
	 * Adds one attribute under its output id and reports whether it did. Array-valued attributes
	 * are refused with an error. Text, boolean and date-time attributes with no value return
	 * false, so createAttributes tries the next owner. Number attributes are always added, so a
	 * single-valued number on the location ends the search.
	 */
	private boolean addAttribute(Object owner, Attributes attributes, AttributeDef attributeDef, String outputAttributeId)
	{
		if (attributes.isArray(attributeDef))
		{
			log.error("Config.Error: Multiple value attribute " + attributeDef + " for " + owner + " can not be exported");
			return false;
		}
		AttributeDef.Type type = attributeDef.getType();
		switch (type)
		{
			case TEXT:
				String value = attributes.getText(runningTaskRunDescriptor, attributeDef);
				if (value == null)
					return false;
				this.builder.addString(outputAttributeId, value);
				return true;
			case NUMBER:
				double doubleValue = attributes.getNumber(runningTaskRunDescriptor, attributeDef);
				this.builder.addDouble(outputAttributeId, doubleValue);
				return true;
			case BOOLEAN:
				Boolean boolValue = attributes.getBoolean(runningTaskRunDescriptor, attributeDef);
				if (boolValue == null)
					return false;
				this.builder.addBoolean(outputAttributeId, boolValue);
				return true;
			case DATETIME:
				long dateTimeValue = attributes.getDateTime(runningTaskRunDescriptor, attributeDef);
				if (dateTimeValue == Long.MIN_VALUE)
					return false;
				this.builder.addDateTime(outputAttributeId, dateTimeValue);
				return true;
			default:
				throw new IllegalArgumentException("Unknown type " + type);
		}
	}

	/**
	 * Builds the parameter, location and ensemble member text used in log messages.
	 */
	private static String getParLocEnsIds(FewsTimeSeriesHeader timeSeriesHeader)
	{
		return timeSeriesHeader.getParameterId() + " " + timeSeriesHeader.getLocationId() + " " + timeSeriesHeader.getEnsembleMember();
	}

	/**
	 * Bulk conversion: each value is first multiplied by the converter's multiplier, then
	 * increased by its increment. When the converter or the caller asks for a datum shift, the
	 * location height is added too. Example: multiplier 100, increment 0, height 2.5 and value 1.0
	 * give 102.5. Without a converter, only the height is added, and only when requested.
	 */
	private void convert(float[] values, UnitConversion unitConversion, boolean convertLocationDatum)
	{
		final Container current = this.current;
		if (unitConversion != null)
		{
			TwoArgFloatMathFunctions.MULTIPLY.run(values, 0, values.length, values, 0, values.length, unitConversion.getMultiplier());

			float increment = unitConversion.getIncrement();
			if (unitConversion.convertDatum() || convertLocationDatum)
				increment += (float)current.locationHeight;
			TwoArgFloatMathFunctions.ADD.run(values, 0, values.length, values, 0, values.length, increment);
		}
		else if (convertLocationDatum)
		{
			TwoArgFloatMathFunctions.ADD.run(values, 0, values.length, values, 0, values.length, (float)current.locationHeight);
		}
	}

	/**
	 * Returns 0 for an axis index past the map's axes; getScalars still throws when there is no
	 * scalar map.
	 */
	@Override
	public int getDomainAxisValueCount(int axisIndex)
	{
		final ScalarMap scalars = getScalars();
		return scalars == null || axisIndex >= scalars.getDomainAxisCount() ?
			 0 : scalars.getDomainAxis(axisIndex).size();
	}

	/**
	 * Domain axis values get only their axis's unit conversion, never the datum shift applied to
	 * values.
	 */
	@Override
	public void readDomainAxisValues(int axisIndex, float[] values)
	{
		try
		{
			this.getScalars().getDomainAxis(axisIndex).read(values);
			applyConversions(axisIndex, values);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Fills with the missing value when the current value is missing. Otherwise it reads the map's
	 * values, converts each like a single value, and writes NaN results as the missing value.
	 */
	@Override
	public void readValues(float[] values)
	{
		if (isValueMissing())
		{
			Arrays.fill(values, this.missingValue);
			return;
		}
		try
		{
			getScalars().getValues().read(values);
			applyConversions(values);
			FloatArrayUtils.replaceNaN(values, this.missingValue);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the scalar map at the current value, and throws IllegalStateException when the
	 * cursors are unset or there is no map.
	 */
	private ScalarMap getScalars()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		if (this.currentValueIndex == -1)
			throw new IllegalStateException("ScalarMap is missing");
		final ScalarMap scalars = current.array.getScalarMap(this.currentValueIndex);
		if (scalars == null)
			throw new IllegalStateException("ScalarMap is missing");
		return scalars;
	}

	/**
	 * Returns null when the current series is not a sample series or has no sample at this time.
	 */
	@Override
	public String getSampleId()
	{
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		if (samples == null)
			throw new IllegalStateException("samples == null");
		Sample sampleRecord = getSample();
		return sampleRecord == Sample.NONE ? null : sampleRecord.getExternalSampleId();
	}

	/**
	 * Reads the range start stored for the current value index.
	 */
	@Override
	public long getRangeStartTime()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		return current.array.getStartTime(this.currentValueIndex);
	}

	/**
	 * Reads the range end stored for the current value index.
	 */
	@Override
	public long getRangeEndTime()
	{
		final Container current = this.current;
		if (current == null)
			throw new IllegalStateException("First call setTimeSeriesIndex");
		if (this.currentTime == Long.MIN_VALUE)
			throw new IllegalStateException("First call setContentTimeIndex");
		return current.array.getEndTime(this.currentValueIndex);
	}

	@Override
	public String getRangeStartTime(TimeZone timeZone, String pattern)
	{
		return formatTime(timeZone, pattern, getRangeStartTime());
	}

	@Override
	public String getRangeEndTime(TimeZone timeZone, String pattern)
	{
		return formatTime(timeZone, pattern, getRangeEndTime());
	}

	/**
	 * Reuses the cached sample while its time and location id match the current ones; otherwise it
	 * queries samples again. Non-sample series, and times with no sample, give Sample.NONE.
	 */
	private Sample getSample()
	{
		final Container current = this.current;
		if (current == null)
			return Sample.NONE;

		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)current.array.getHeader();
		if (header.getTimeSeriesSet().getValueType() != TimeSeriesValueType.SAMPLE)
			return Sample.NONE;

		if (sample == null || sample.getTime() != currentTime || !TextUtils.equals(sample.getLocationId(), header.getLocationId()))
		{
			if (currentTime == Long.MIN_VALUE) return Sample.NONE;

			// look up the sample for the current location and time
			samplesQuery.setLocation(header.getLocation());
			samplesQuery.setTime(currentTime);
			sample = samples.get(samplesQuery);
			if (sample == null)
				return Sample.NONE;
		}
		return sample;
	}

	/**
	 * Returns the label when the value maps to an enumeration entry that is available at this
	 * location and time. Otherwise it falls back to Float.toString, which always uses '.'.
	 */
	private String convertToEnumerationLabel(float value)
	{
		TimeSeriesValueEnumeration timeSeriesValueEnumeration = current.fewsHeader.getParameter().getGroup().getTimeSeriesValueEnumeration();
		assert timeSeriesValueEnumeration != TimeSeriesValueEnumeration.NONE;
		if (timeSeriesValueEnumeration == TimeSeriesValueEnumeration.NONE)
			return Float.toString(value);
		EnumerationValue enumerationValue = timeSeriesValueEnumeration.toValue(value);
		return enumerationValue != null && enumerationValue.isAvailable(current.fewsHeader.getLocation(), currentTime) ?
			enumerationValue.getLabel(current.fewsHeader.getLocation(), currentTime) : Float.toString(value);
	}

	/**
	 * When a datum shift applies, either from the container or from the converter itself, the
	 * location height is added before the unit conversion; without a converter, only the
	 * container's datum flag adds the height.
	 */
	private float applyConversions(float value)
	{
		if (current.unitConversion != null)
		{
			if (current.convertDatum || current.unitConversion.convertDatum())
			{
				value += (float)current.locationHeight;
			}
			value = current.unitConversion.convert(value);
		}
		else if (current.convertDatum)
		{
			value += (float)current.locationHeight;
		}
		return value;
	}

	private void applyConversions(float[] values)
	{
		for (int i = 0; i < values.length; i++)
		{
			values[i] = applyConversions(values[i]);
		}
	}

	/**
	 * Converts domain axis values with that axis's converter, and leaves them unchanged when the
	 * index is out of range or the axis has no converter.
	 */
	private void applyConversions(int axisIndex, float[] values)
	{
		if (current.domainAxisUnitConversions == null ||
			axisIndex <= -1 || axisIndex >= current.domainAxisUnitConversions.length)
			return;

		final UnitConversion unitConversion = this.current.domainAxisUnitConversions[axisIndex];
		if (unitConversion == null)
			return;

		for (int i = 0; i < values.length; i++)
		{
			values[i] = unitConversion.convert(values[i]);
		}
	}
}
