/*
 * Receives one parsed value at a time from a time series parser and stores it into per-container
 * time series arrays, resolving external sample ids to samples as it goes. Each setter overwrites
 * a shared set of "current" fields describing the next value: scalar, text, scalar map, coverage
 * or rating curve, plus domain axes and value source. The parser then calls applyCurrentFields,
 * which checks the buffered state against the current container's header. It resolves the sample
 * and time, flushes when needed and puts the value into the container's array. The fields
 * therefore act as a one-value buffer, and values are only stored by applyCurrentFields.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.SamplesQuery;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExternalFloatsReference;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.Missings;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.ratingcurve.PowerEquation;
import nl.ixvodex.util.ratingcurve.RatingCurveEquation;
import nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static nl.ixvodex.fews.system.data.timeseries.TimeSeriesType.ANNOTATION;
import static nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod.LINEAR;
import static nl.ixvodex.util.timeseries.TimeSeriesArray.Type.COVERAGE;
import static nl.ixvodex.util.timeseries.TimeSeriesArray.Type.RATING_CURVE;
import static nl.ixvodex.util.timeseries.TimeSeriesArray.Type.SCALAR;
import static nl.ixvodex.util.timeseries.TimeSeriesArray.Type.SCALAR_MAP;
import static nl.ixvodex.util.timeseries.TimeSeriesArray.Type.TEXT;

public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Used for the grid config file names in error messages, and for querying, deleting and adding
	 * samples.
	 */
	private final DataStore dataStore;
	/**
	 * Supplies the creator activity descriptor and the default expiry span given to each sample
	 * this handler adds.
	 */
	private final TimeSeriesView timeSeriesView;

	/**
	 * When null, the value type, sample id and coverage geometry checks in applyCurrentFields are
	 * skipped, and the geometry point count check runs for every value type.
	 */
	@Nullable
	private TimeSeriesSets timeSeriesSets = null;
	/**
	 * ANNOTATION makes setValueAndRange buffer the value as TEXT instead of SCALAR.
	 */
	private TimeSeriesType timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
	/**
	 * In createSample this lets a sample id already created in this import be created again, and
	 * stops existing samples with that id from being deleted or hidden.
	 */
	private boolean mergeWithExistingSampleData = false; // merge new values with possible samples
	// If external sample id unmappable reject the whole sample even if one is unmappable (true)
	// (map could happen with mergeWithExistingSampleData).
	// Or ignore each value that is not unmappable (false).
	private boolean rejectCompleteSampleOnUnmappableId = true;

	/**
	 * When this is empty and there are more than 1000 containers, checkSample closes the
	 * incrementally flushable containers before flushing.
	 */
	private Container[] aliasContainerArray = Container.clasz.emptyArray();
	private final Map<TimeSeriesHeader, Container> openContainers = new HashMap<>(); //header with alias
	private final List<Container> containers = new LinkedList<>();
	/**
	 * Long.MAX_VALUE means no time was set yet and makes applyCurrentFields throw; Long.MIN_VALUE
	 * means the time is unusable, so checkTime fails and createSample does nothing.
	 */
	private long currentExternalTime	 = Long.MAX_VALUE;
	/**
	 * Internal time of the current value: the sample's time when a sample is resolved, else the
	 * external time plus the container's delay.
	 */
	private long currentTime	 		 = Long.MAX_VALUE;
	/**
	 * Each setter records which kind of value is buffered; applyCurrentFields dispatches on it
	 * and, with time series sets, requires it to equal the container's array type.
	 */
	private TimeSeriesArray.Type currentValueType = SCALAR;
	private char    currentExternalDecimalSeparator = '.';
	/**
	 * Reset to NaN by setValueAndRange, which buffers only the trimmed string forms below.
	 */
	private float   currentExternalValue = Float.NaN;
	private float   currentExternalMinValue = Float.NaN;
	private float   currentExternalMaxValue = Float.NaN;
	@Nullable private String  currentExternalStringValue = null;
	@Nullable private String  currentExternalStringMinValue = null;
	@Nullable private String  currentExternalStringMaxValue = null;
	/**
	 * Float and string scalar maps exclude each other: each setValues overload clears the other
	 * one.
	 */
	@Nullable private float[] currentExternalScalars = null;
	@Nullable @SuppressWarnings("MismatchedQueryAndUpdateOfArray") private String[] currentExternalStringScalars = null;
	/**
	 * Private copies of the domain axes with one descending flag per axis, filled only by
	 * setDomainAxesValues.
	 */
	@Nullable private float[][] currentExternalDomainAxesValues = null;
	@Nullable private boolean[] currentExternalDomainDescending = null;
	@Nullable private Floats[] currentInternalDomainAxes = null;
	/**
	 * Inline coverage values and the external reference exclude each other; the last coverage
	 * setter called wins.
	 */
	@Nullable private float[] currentExternalCoverageValues = null;
	@Nullable private ExternalFloatsReference currentExternalCoverageValuesReference = null;
	private float currentExternalCoverageValuesReferenceMinValue = Float.NaN;
	private float currentExternalCoverageValuesReferenceMaxValue = Float.NaN;
	@Nullable private Missings currentExternalCoverageValuesReferenceMissings = null;
	@Nullable private float[] currentExternalRatingCurveStageValues = null;
	@Nullable private float[] currentExternalRatingCurveDischargeValues = null;
	private float currentExternalRatingCurveMinStageValue = Float.NaN;
	private float currentExternalRatingCurveMaxStageValue = Float.NaN;
	private RatingCurveInterpolationMethod currentRatingCurveInterpolationMethod = LINEAR;
	@Nullable private float[] currentExternalRatingCurveLogScaleStraightLineStageOffsets = null;
	@Nullable private int[] currentExternalRatingCurveFlags = null;
	/**
	 * Emptied whenever a season is set, so equations belong to the season set before them.
	 */
	private final UniqueList<PowerEquation> currentExternalRatingCurveEquations = PowerEquation.clasz.newUniqueList();
	@Nullable private Season currentRatingCurveSeason = null;
	private ValueSource currentValueSource = ValueSource.AUTOMATIC;
	@Nullable private String currentExternalSampleId = null;
	/**
	 * NONE means no sample is resolved for the current external sample id; checkSample calls
	 * createSample only in that state.
	 */
	private Sample currentSample = Sample.NONE;
	/**
	 * True when the sample query found no visible sample for the id, so a new one is added.
	 */
	private boolean currentSampleNewlyCreated = false;
	private Properties currentSampleProperties = Properties.NONE;
	/**
	 * Both id sets are created on first use; rejected ids collect every sample id whose values
	 * were refused.
	 */
	@Nullable private Set<String> rejectedExternalSampleIds = null;
	@Nullable private Set<String> createdExternalSampleIds = null;
	/**
	 * A modifier name with no modifier type makes applyCurrentFields use
	 * TimeSeriesModifierType.VALUES.
	 */
	@Nullable private String modifierName = null;
	@Nullable private ModifierDescriptor modifierDescriptor = null;
	@Nullable private TimeSeriesModifierType modifierType = null;
	private Properties splitSampleProperties = Properties.NONE;

	@Nullable private Geometry currentGeometry = null;

	@Nullable private Container current = null; //current container

	private final RegionConfig regionConfig;

	public final void setValueAndRange(
		char decimalSeparator,
		@Nullable String value,
		@Nullable String minValue,
		@Nullable String maxValue
	) {
		// Every value setter clears the modifier type, so a modifier type set earlier only lasts
		// until the next value.
		modifierType = null;
		currentValueType = timeSeriesType == ANNOTATION ? TEXT : SCALAR;
		currentExternalValue = Float.NaN;
		currentExternalMinValue = Float.NaN;
		currentExternalMaxValue = Float.NaN;
		currentExternalDecimalSeparator = decimalSeparator;
		// Null becomes empty so trim cannot throw; for example " 3,5 " with separator ',' is
		// buffered as "3,5" with ','.
		if (value == null) value = "";
		if (minValue == null) minValue = "";
		if (maxValue == null) maxValue = "";
		currentExternalStringValue = value.trim();
		currentExternalStringMinValue = minValue.trim();
		currentExternalStringMaxValue = maxValue.trim();
	}

	public final void setValues(
		@Nullable float[] values
	) {
		// containsReference matches by identity, so only the very same array object is refused.
		if (values != null && ObjectArrayUtils.containsReference(currentExternalDomainAxesValues, values))
			throw new IllegalArgumentException("Use different buffers for values and domain axis values");
		modifierType = null;
		currentValueType = SCALAR_MAP;
		currentExternalCoverageValues = null;
		currentExternalStringScalars = null;
		// The array is kept by reference, not copied, and clears any buffered string scalars and
		// coverage values.
		currentExternalScalars = values;
	}

	public final void setValues(
		char decimalSeparator,
		String[] values
	) {
		modifierType = null;
		currentValueType = SCALAR_MAP;
		currentExternalDecimalSeparator = decimalSeparator;
		currentExternalCoverageValues = null;
		currentExternalScalars = null;
		currentExternalStringScalars = values;
	}

	/**
	 * Stores copies of the axes with one descending flag per axis; each axis must be non-null,
	 * non-empty and sorted. For example, axes {1,2,3} and {10,5,0} give flags false and true,
	 * while {1,3,2} throws.
	 */
	public final void setDomainAxesValues(float[]... domainAxesValues) {
		Arguments.require.notNull(domainAxesValues);
		// Equal content returns early, leaving the modifier type and the internal domain axes
		// untouched.
		if (FloatArrayUtils.equals(currentExternalDomainAxesValues, domainAxesValues)) return; //shortcut
		if (domainAxesValues.length == 0) throw new IllegalArgumentException("domains.length == 0");
		currentExternalDomainAxesValues = new float[domainAxesValues.length][];
		currentExternalDomainDescending = new boolean[domainAxesValues.length];
		for (int i = 0; i < domainAxesValues.length; i++) {
			float[] domainAxisValues = domainAxesValues[i];
			if (domainAxisValues == null) throw new IllegalArgumentException("domainAxisValues == null");
			if (domainAxisValues.length == 0) throw new IllegalArgumentException("domainAxisValues.length == 0");
			boolean isAscending = FloatArrayUtils.isSortedAscending(domainAxisValues);
			// An axis is treated as descending only when it is not ascending.
			boolean isDescending = !isAscending && FloatArrayUtils.isSortedDescending(domainAxisValues);
			if (!isAscending && !isDescending) {
				throw new IllegalArgumentException(String.format(
					"Values for domain axis %d should be ascending or descending;%s",
					i,
					TextUtils.join(FloatArrayUtils.box(domainAxisValues))
				));
			}
			// Copies are kept so the caller may reuse its buffers after this call.
			currentExternalDomainAxesValues[i] = Clasz.floats.copyOfArray(domainAxisValues);
			currentExternalDomainDescending[i] = isDescending;
		}
		modifierType = null;
		// The internal axes are reset whenever the external axes change.
		currentInternalDomainAxes = null;
	}

	public final void setCoverageValues(
		float[] values
	) {
		modifierType = null;
		currentValueType = COVERAGE;
		// Buffered by reference; applyCurrentFields takes the coverage value count from this
		// array's length.
		currentExternalCoverageValues = (float[]) ObjectUtils.unsafe(values);
		currentExternalCoverageValuesReference = null;
	}

	/**
	 * Missings must be non-null; here the value count comes from the reference's getValueCount,
	 * and min and max are stored alongside it.
	 */
	public final void setCoverageValues(
		ExternalFloatsReference valuesReference,
		float minValue, float maxValue,
		Missings missings
	) {
		Arguments.require.notNull(missings);
		modifierType = null;
		currentValueType = COVERAGE;
		currentExternalCoverageValues = null;
		currentExternalCoverageValuesReference = valuesReference;
		currentExternalCoverageValuesReferenceMinValue = minValue;
		currentExternalCoverageValuesReferenceMaxValue = maxValue;
		currentExternalCoverageValuesReferenceMissings = missings;
	}

	/**
	 * Only power equations are accepted; other types are logged and ignored without changing the
	 * value type. An equation already in the list is logged and not added twice.
	 */
	public final void addRatingCurveEquation (RatingCurveEquation equation) {
		Arguments.require.notNull(equation);
		if (!(equation instanceof PowerEquation)) {
			log.error("Rating curve equation type '%s' not supported", equation.getClass().getName());
			return;
		}
		currentValueType = RATING_CURVE;
		PowerEquation powerEquation = (PowerEquation) equation;
		if (currentExternalRatingCurveEquations.contains(powerEquation)) {
			log.error("Rating curve equation '%s' already exists in the collection", equation);
			return;
		}
		currentExternalRatingCurveEquations.add(powerEquation);
	}

	public final void setRatingCurveStageValues (float[] values) {
		currentValueType = RATING_CURVE;
		currentExternalRatingCurveStageValues = (float[]) ObjectUtils.unsafe(values);
	}

	public final void setRatingCurveMinStageValue (float value) {
		currentValueType = RATING_CURVE;
		currentExternalRatingCurveMinStageValue = value;
	}

	public final void setRatingCurveMaxStageValue (float value) {
		currentValueType = RATING_CURVE;
		currentExternalRatingCurveMaxStageValue = value;
	}

	public final void setRatingCurveDischargeValues (float[] values) {
		currentValueType = RATING_CURVE;
		currentExternalRatingCurveDischargeValues = (float[]) ObjectUtils.unsafe(values);
	}

	public final void setRatingCurveSeason (Season season) {
		// Setting a season does not change the value type, unlike the other rating curve setters.
		currentExternalRatingCurveEquations.clear();
		currentRatingCurveSeason = season;
	}

	public final void setRatingCurveFlags( int[] flags ) {
		currentValueType = RATING_CURVE;
		currentExternalRatingCurveFlags = flags;
	}

	public final void setRatingCurveInterpolationMethod (RatingCurveInterpolationMethod method) {
		currentValueType = RATING_CURVE;
		currentRatingCurveInterpolationMethod = method;
	}

	public final void setRatingCurveLogScaleStraightLineStageOffsets (float[] stageOffsets) {
		currentValueType = RATING_CURVE;
		currentExternalRatingCurveLogScaleStraightLineStageOffsets = (float[]) ObjectUtils.unsafe(stageOffsets);
	}

	public final void setValueSource(@Nullable ValueSource valueSource) {
		// Null falls back to AUTOMATIC, so the value source is never null.
		currentValueSource = valueSource == null ? ValueSource.AUTOMATIC : valueSource;
	}

	@Override
	public final void applyCurrentFields() {
		
		// Both preconditions must hold before any check, because each check below reads the
		// current container and the time.
		ExceptionUtils.illegalStateWhen(current == null, "Parser programming error: First call setHeader(...)");
		ExceptionUtils.illegalStateWhen(currentExternalTime == Long.MAX_VALUE, "Parser programming error: First call setTime(...)"); 

		// A container without a header has an unmapped external id; the value is dropped, and with
		// rejectCompleteSampleOnUnmappableId the whole sample id is rejected too.
		if (current.fewsHeader == null) {
			if (rejectCompleteSampleOnUnmappableId) rejectCurrentExternalSampleId();
			return;
		}
		
		ExceptionUtils.illegalStateWhen(
			timeSeriesSets != null && currentValueType != current.arrayType,
			"Parser programming error: Can not put %s into %s", currentValueType, current.fewsHeader
		);
		
		// Sample-valued sets need an external sample id so the value can be tied to a sample.
		ExceptionUtils.illegalStateWhen(
			timeSeriesSets != null &&   
			current.fewsHeader.getTimeSeriesSet().getValueType() == TimeSeriesValueType.SAMPLE &&
			currentExternalSampleId == null,
			"Parser programming error: First call setSampleId() for samples %s",
			current.fewsHeader
		);

		// Coverage needs a geometry, either passed with setGeometry or configured in the header.
		ExceptionUtils.illegalStateWhen(
			timeSeriesSets != null && currentValueType == COVERAGE &&
			currentGeometry == null &&
			current.fewsHeader.getGeometry() == null,
			"Parser programming error: When there is no overruling geometry first call setGeometry"
		);

		// Counts inline values, else the reference's values, else 0; a count of 0 skips the next
		// check. For example, a 100-point geometry with 99 values throws.
		final int coverageValueCount =
			currentExternalCoverageValues != null ? currentExternalCoverageValues.length :
			currentExternalCoverageValuesReference != null ? currentExternalCoverageValuesReference.getValueCount() : 0;
		ExceptionUtils.illegalStateWhen(
			(currentValueType == COVERAGE || timeSeriesSets == null) &&
			currentGeometry != null && coverageValueCount > 0 && currentGeometry.size() != coverageValueCount,
			"Parser programming error: Number of values (%d) passed with setCoverageValues(...) should equal number of points (%d) passed with setGeometry(...)",
			coverageValueCount,
			currentGeometry == null ? 0 : currentGeometry.size()
		);

		// A non-temporary grid location without configured geometry accepts a passed geometry only
		// when it is a regular grid, or a quadrilateral grid for a temporary series, and its geo
		// datum has no parameters.
		if (current.fewsHeader.getTimeSeriesSet().getValueType() == TimeSeriesValueType.GRID &&
			!current.fewsHeader.getLocation().isTemporary() &&
			current.fewsHeader.getGeometry() == null && currentGeometry != null
		) {
			if (currentGeometry.getType() != GeometryType.REGULAR_GRID &&
				(currentGeometry.getType() != GeometryType.QUADRILATERAL_GRID || !isCurrentTimeSeriesTemporary())) {
				throw new IllegalStateException(String.format(
					"Config.Error: Grid is missing for %s in %s, " +
					"geometry is only optional for regular grids or quadrilateral grids for temporary time series.",
					current.fewsHeader.getLocationId(),
					getGridConfigFiles()
				));
			}
			if (currentGeometry.getGeoDatum().hasParameters()) {
				throw new IllegalStateException(String.format(
					"Config.Error: Grid is missing for %s in %s, " +
					"geometry is required when geo datum contains parameters.",
					current.fewsHeader.getLocationId(),
					getGridConfigFiles()
				));
			}
		}
		
		if (current.fewsHeader == null) {
			if (rejectCompleteSampleOnUnmappableId) rejectCurrentExternalSampleId();
			return;
		}

		// The sample must be resolved before checkTime, which takes the internal time from the
		// sample. Sample and time failures reject the sample id, while a geometry config failure
		// only drops this value.
		if (!checkSample()) {
			rejectCurrentExternalSampleId();
			return;
		}

		if (!checkTime()) {
			rejectCurrentExternalSampleId();
			return;
		}
		
		if (!checkGeometryConfig()) return;

		checkSamplePropertiesAreUnchanged();

		if (isFlushRequired()) flush();

		// A modifier name alone means the modifier carries values.
		if (modifierName != null && modifierType == null) modifierType = TimeSeriesModifierType.VALUES;

		if (modifierType == null) {
			ensureTimeSeriesArray();
		}
		else {
			// Flushes first when no modifier descriptor exists yet; modifier types other than
			// VALUES store nothing further here.
			if (modifierDescriptor == null) flush();
			ensureTimeSeriesArray();
			ensureModifier();
			if (modifierType != TimeSeriesModifierType.VALUES) return;
		}
		
		if (log.isDebugEnabled()) {
			if (isValueAlreadySet())
				log.debug("Time/Value parsed twice %s", formatCurrentTime());
			else
				log.debug((String) null);
		}

		// Capacity is read before growing so the memory increase can be counted below.
		final int oldArrayCapacity = current.array.getCapacity();
		ensureExtraCapacityDescendingTimes();

		switch (currentValueType) {
			case SCALAR:
				// The scalar and text puts may refuse the value; then flags, comment, user and
				// memory accounting are skipped.
				if (!putScalarValue()) return;
				break;
			case SCALAR_MAP:
				putScalarMapValue();
				break;
			case COVERAGE:
				putCoverage();
				break;
			case RATING_CURVE:
				putRatingCurve();
				break;
			case TEXT:
				if (!putText()) return;
				break;
			default:
				throw new RuntimeException("unknown type");
		}

		putOptionalFlagsCommentAndUser();
		// Each added scalar slot counts 17 bytes; for example, growing from 100 to 150 slots adds
		// 50 * 17 = 850.
		long memorySizePerValue = current.array.isScalar() ? 17 : TimeSeriesArray.SHALLOW_NON_SCALAR_VALUE_MEMORY_SIZE;
		incrementMemorySize((current.array.getCapacity() - oldArrayCapacity) * memorySizePerValue);
	}

	private String getGridConfigFiles() {
		String files = TextUtils.join(
			dataStore.getConfig().getRegionConfigFiles().getDefaults().getAll(RegionConfigType.GRIDS),
			","
		);
		// Falls back to the default grid file path when no grid config files are listed.
		return files.isEmpty() ? "RegionConfigFiles/Grids.xml" : files;
	}

	public final void clearCreatedSampleIds() {
		if (createdExternalSampleIds != null && !createdExternalSampleIds.isEmpty())
			createdExternalSampleIds.clear();	
	}

	public final void clearRejectedSampleIds() {
		if (rejectedExternalSampleIds != null && !rejectedExternalSampleIds.isEmpty())
			rejectedExternalSampleIds.clear();	
	}

	private boolean checkSample() {
		
		// A pending sample flush runs before the id is checked.
		if (isFlushSampleRequired()) flushSample();
		
		if (currentExternalSampleId == null) return true; 

		if (!currentSample.isNone()) return true;

		if (isFlushRequired()) {
			// With more than 1000 containers and no alias containers, incrementally flushable
			// containers are closed before the flush.
			if (containers.size() > 1000 && aliasContainerArray.length == 0) closeIncrementalFlushContainers();
			flush();
		}
	
		createSample();
		
		// Succeeds only when createSample resolved or added a sample.
		return !currentSample.isNone();
	}

	/**
	 * Skips the current container and containers that do not allow incremental flush, in both the
	 * list and the map.
	 */
	private void closeIncrementalFlushContainers() {
		//close containers that allow incremental flush, except the current one

		for (Container container: containers) {
			if (container == current || !container.allowIncrementalFlush) continue;
			closeContainer(container);
		}

		for (Iterator<Container> iterator = openContainers.values().iterator(); iterator.hasNext();) {
			Container container = iterator.next();
			if (container == current || !container.allowIncrementalFlush) continue;
			// Removal goes through the iterator so the map can be changed while it is being
			// iterated.
			iterator.remove();
		}
	}

	private boolean checkTime() {
		assert currentExternalTime != Long.MAX_VALUE;
		// A Long.MIN_VALUE external time fails the check and leads to the sample id being
		// rejected.
		if (currentExternalTime == Long.MIN_VALUE) return false;
		assert (currentSample.isNone() || currentSample.getExternalTime() == currentExternalTime);

		// For example, external time 1000 with a container delay of 3600000 gives 3601000; with a
		// sample, the sample's time is used instead.
		currentTime = !currentSample.isNone() ?
			currentSample.getTime() :
			(currentExternalTime + current.timeDelay);

		// The container time is updated only on a change; whether the time is accepted comes from
		// the container.
		if (current.time != currentTime)
			updateContainerTime();
		return current.timeAccepted;
	}

	private boolean isValueAlreadySet() {
		int index = current.array.indexOfTime(currentTime);
		if (index == -1) return false;
		// A slot flagged COMPLETED_UNRELIABLE does not count as already set.
		return current.array.getFlag(index) != Flag.Bytes.COMPLETED_UNRELIABLE;
	}

	public final void rejectSample() {
		rejectCurrentExternalSampleId();
	}

	private void rejectCurrentExternalSampleId() {
		// Values without a sample id have nothing to reject; the set ignores duplicate ids.
		if (currentExternalSampleId == null) return;
		if (rejectedExternalSampleIds == null) rejectedExternalSampleIds = new HashSet<>();
		rejectedExternalSampleIds.add(currentExternalSampleId);
	}

	private void createSample() {
		assert currentExternalSampleId != null;
		assert currentSample.isNone();
		
		if (createdExternalSampleIds == null) createdExternalSampleIds = new HashSet<>();
		
		// A Long.MIN_VALUE time returns before the id is recorded, leaving the sample unresolved.
		if (currentExternalTime == Long.MIN_VALUE) return;
		
		// add returns false for an id seen before, so a second sample with the same id is refused
		// unless merging is enabled.
		boolean mayCreate = createdExternalSampleIds.add(currentExternalSampleId) || mergeWithExistingSampleData;

		if (!mayCreate) {
			logSampleAlreadyCreated(currentExternalSampleId, 1);
			return;
		}
		
		final int propertyCount = splitSampleProperties.size();
		// &= does not short-circuit, so every property is validated even after one fails.
		for (int i = 0; i < propertyCount; i++) mayCreate &= validateSampleProperty(splitSampleProperties, i);
		if (!mayCreate) rejectCurrentExternalSampleId();
		
		Location location = current.fewsHeader.getLocation();

		// Looks for a visible sample at the same location, external time and external sample id.
		SamplesQuery query = new SamplesQuery();
		query.setLocation(location);
		query.setExternalTime(currentExternalTime);
		query.setExternalSampleId(currentExternalSampleId);
		query.setOnlyVisible(true);

		currentSample = dataStore.getRuns().getSamples().get(query);

		// When no visible sample is found and merging is off, samples with this id are deleted or
		// hidden; a DataStoreException is rethrown as a RuntimeException carrying only its
		// message.
		if (currentSample == null && !mergeWithExistingSampleData) {
			try {
				deleteOrMakeInvisibleSamplesWithCurrentExternalSampleId();  //delete or make invisible samples with same externalSampleId if exists
			}
			catch (DataStoreException e) {
				throw new RuntimeException(e.getMessage());
			}
		}
		currentSampleNewlyCreated = currentSample == null;

		currentSampleProperties = splitSampleProperties;
		// An existing visible sample is reused, keeping the properties just buffered.
		if (currentSample != null) return; //exists and is visible

		try {
			currentSample = dataStore.getRuns().getSamples().add(
				timeSeriesView.getCreatorSystemActivityDescriptor(),
				currentExternalSampleId, currentExternalTime,
				location,
				splitSampleProperties,
				regionConfig,
				timeSeriesView.getDefaultExpiryTimeSpanMillis()
			);
		}
		catch (Exception e) {
			// Resets to NONE before rethrowing so currentSample is never left null.
			currentSample = Sample.NONE;
			throw new RuntimeException(e.getMessage(), e);
		}
	}

}
