/*
 * Collects imported time series values into per-header containers and builds the list of external
 * headers an import should deliver. A parser registers header aliases with
 * createTimeSeriesHeaderAlias, selects one with setTimeSeriesHeader, and fills the many current
 * fields for each value. The header builders translate internal ids to external ids through the id
 * map and attach the units that unit conversion will produce. Missing and trace value lists, the
 * time zone and the comments are configured separately and survive clear(). clear() drops the
 * per-import state, and close() closes every container, then builds modifiers, flushes and logs
 * the accepted and rejected counts.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Nullable;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExternalFloatsReference;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.Missings;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.ratingcurve.PowerEquation;
import nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
	private static final Logger log = LogManager.getLogger();
	private final TimeSeriesView timeSeriesView;
	/**
	 * Translates internal ids to external ids for both header builders, which call it without a
	 * null check, so it must be set before they run.
	 */
	@Nullable private IdMap idMap = null;
	/**
	 * When null, wanted units are the parameter group's own units, with no conversion applied.
	 */
	@Nullable private UnitConversions unitConversions = null;
	/**
	 * When false, createWantedHeader clears the module instance id on every header it builds.
	 */
	private boolean moduleInstanceAware = false;
	/**
	 * Starts at GMT; setDefaultTimeZone rejects null, so this field is never null.
	 */
	private TimeZone defaultTimeZone = TimeZoneUtils.GMT;
	/**
	 * Exact float values treated as missing; each add appends one distinct non-NaN value.
	 */
	private float[] missingValues = Clasz.floats.emptyArray();
	private String[] missingValueTexts = Clasz.strings.emptyArray();
	/**
	 * minMissingValues and maxMissingValues are parallel by index, so entry i of both forms one
	 * closed range; they always have the same length.
	 */
	private float[] minMissingValues = Clasz.floats.emptyArray();
	private float[] maxMissingValues = Clasz.floats.emptyArray();
	private float[] traceValues = Clasz.floats.emptyArray();
	/**
	 * minTraceValues and maxTraceValues pair up by index the same way the missing ranges do.
	 */
	private float[] minTraceValues = Clasz.floats.emptyArray();
	private float[] maxTraceValues = Clasz.floats.emptyArray();

    private int warningCount = 0;
    private int clearedSampleValuesCount = 0;
    @Nullable private String commentForFirstValue = null;
    @Nullable private String commentForAllValues = null;

    @Nullable private Period estimatedPeriod = null;
    /**
     * Fast lookup for alias codes 0 through 999, indexed by code; slots for unused codes stay
     * null.
     */
    private Container[] aliasContainerArray = Container.clasz.emptyArray();
	/**
	 * Holds every alias container, including those whose codes fall outside the array range.
	 */
	private final IntMap<Container> aliasContainerMap = new IntMap<>();
	/**
	 * Containers keyed by their header; closeAllTimeSeries empties this map after closing.
	 */
	private final Map<TimeSeriesHeader, Container> openContainers = new HashMap<>();
	/**
	 * Every container created during the import, in creation order, so close() can close each one.
	 */
	private final List<Container> containers = new LinkedList<>();
    /**
     * Long.MAX_VALUE means no time has been set yet; clear() restores it.
     */
    private long currentExternalTime = Long.MAX_VALUE;
    private long currentTime = Long.MAX_VALUE;
    private char currentExternalDecimalSeparator = '.';
    private float currentExternalValue = Float.NaN;
    @Nullable private String currentExternalStringValue = null;
	@Nullable private float[] currentExternalScalars = null;
	@Nullable private String[] currentExternalStringScalars = null;
    @Nullable private float[][] currentExternalDomainAxesValues = null;
    @Nullable private boolean [] currentExternalDomainDescending = null;
    @Nullable private Floats[] currentInternalDomainAxes = null;
    @Nullable private float[] currentExternalCoverageValues = null;
    @Nullable private ExternalFloatsReference currentExternalCoverageValuesReference = null;
    private float currentExternalCoverageValuesReferenceMinValue = Float.NaN;
    private float currentExternalCoverageValuesReferenceMaxValue = Float.NaN;
    @Nullable private Missings currentExternalCoverageValuesReferenceMissings = null;

    @Nullable private float[] currentExternalRatingCurveStageValues = null;
    @Nullable private float[] currentExternalRatingCurveDischargeValues = null;
    private RatingCurveInterpolationMethod currentRatingCurveInterpolationMethod = RatingCurveInterpolationMethod.LINEAR;
    @Nullable private float[] currentExternalRatingCurveLogScaleStraightLineStageOffsets = null;
	private final UniqueList<PowerEquation> currentExternalRatingCurveEquations = PowerEquation.clasz.newUniqueList();
    private ValueSource currentValueSource = ValueSource.AUTOMATIC;
    @Nullable private String currentExternalSampleId = null;
    private Sample currentSample = Sample.NONE;
    private boolean currentSampleNewlyCreated = false;
    private Properties currentSampleProperties = Properties.NONE;
    @Nullable private Set<String> rejectedExternalSampleIds = null;
    @Nullable private Flag currentExternalFlag = null;

    /**
     * -1 means no integer flag has been given for the current value.
     */
    private int currentExternalIntFlag = -1;
    @Nullable private String currentExternalStringFlag = null;

    @Nullable private String currentFlagSource = null;

    private int currentColumnFlagSourceCount = 0;
    private String[] currentFlagSourceColumnIds = Clasz.strings.emptyArray();
    private String[] currentColumnsFlagSources = Clasz.strings.emptyArray();
	private FlagSourceColumn[] currentFlagSourceColumns = FlagSourceColumn.clasz.emptyArray();
    private OutOfDetectionRangeFlag currentOutOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
    private State currentState = State.NORMAL;
    @Nullable private String currentComment = null;
    @Nullable private String currentUser = null;
    private Properties currentProperties = Properties.NONE;
    private Properties splitSampleProperties = Properties.NONE;
    private Properties splitValueProperties = Properties.NONE;
	private float currentExternalValueResolution = Float.NaN;
	private float[] currentExternalDomainValuesResolutions = Clasz.floats.emptyArray();
	/**
	 * The container that incoming values go to; setTimeSeriesHeader replaces it and clear() nulls
	 * it.
	 */
	@Nullable private Container current = null;
	/**
	 * Keyed by parameter and a long; resetEnsembleMemberCounters drops only the entries whose long
	 * part is Long.MIN_VALUE.
	 */
	private final Map<CompoundKey<Parameter, Long>, Integer> parameterEnsembleIndexMap = new HashMap<>();
	private final Set<CompoundKey<String,String>> importedLocPar = new LinkedHashSet<>();
	private final Set<String> invalidFlags = new HashSet<>();
	private final RegionConfig regionConfig;
	/**
	 * Scratch buffers shared by every id lookup; each toExternal call refills externalIdsBuffer,
	 * so its entries must be read before the next lookup.
	 */
	private final InternalIds internalIdsBuffer = new InternalIds();
	private final ExternalIds externalIdsBuffer = new ExternalIds();

    /**
     * For each location, asks the id map for external ids with no parameter and no qualifiers, and
     * makes one header per external id returned. Collecting into a HashSet drops headers that are
     * equal, so two locations mapping to the same external id give one header, and the order of
     * the resulting array is not defined.
     */
    private TimeSeriesHeader[] createHeadersForLocations(Locations locations) {
        Set<TimeSeriesHeader> headers = new HashSet<>();
        RatingCurveParameters ratingCurves = regionConfig.getParameters().getRatingCurveParameters();

        for (int locationIndex = 0; locationIndex < locations.size(); locationIndex++) {
            Location location = locations.get(locationIndex);
            // Clearing then adding gives a buffer holding exactly one internal id to look up.
            internalIdsBuffer.clear();
            InternalId externalIdToDeliverFor = internalIdsBuffer.add();

            externalIdToDeliverFor.setLocation(location);
            externalIdToDeliverFor.setParameter(null);
            externalIdToDeliverFor.setQualifierSet(QualifierSet.NONE);
            // externalIdsBuffer is passed in to be filled; n is read right after, before any other
            // lookup can overwrite it.
            idMap.toExternal(externalIdToDeliverFor, externalIdsBuffer);
            int n = externalIdsBuffer.size();

            for (int i = 0; i < n; i++) {
                ExternalId id = externalIdsBuffer.get(i);
                DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
                // Long.MIN_VALUE is the same forecast time createWantedHeader sets on its headers.
                header.setForecastTime(Long.MIN_VALUE);
                header.setLocationId(id.getLocationId());
                header.setParameterId(id.getParameterId());
                // Qualifiers and ensemble ids are copied only when the mapping supplies them, so
                // the header keeps its defaults otherwise.
                if(id.getQualifierIds().length > 0) header.setQualifierIds(id.getQualifierIds());
                if(id.getEnsembleId() != null) header.setEnsembleId(id.getEnsembleId());
                if(id.getEnsembleMemberId() != null) header.setEnsembleMemberId(id.getEnsembleMemberId());
                // Rating curve units come from the region's configured stage and discharge
                // parameters, after any unit conversion.
                header.setRatingCurveStageUnit(getWantedExternalUnit(ratingCurves.getRatingCurveStageParameter()));
                header.setRatingCurveDischargeUnit(getWantedExternalUnit(ratingCurves.getRatingCurveDischargeParameter()));

                headers.add(header);
            }
        }
        return TimeSeriesHeader.clasz.newArrayFrom(headers);
    }

    /**
     * Expands the time series sets into internal headers, then builds one wanted external header
     * per external id of each. An internal header with no mapping produces no header at all.
     */
    private TimeSeriesHeader[] createHeadersForSets(TimeSeriesSets timeSeriesSets) {
        final FewsTimeSeriesHeaders fewsHeaders;
        try {
            fewsHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets);
        } catch (Exception e) {
            // Checked failures from the view are rethrown unchecked, keeping the message and the
            // cause.
            throw new RuntimeException(e.getMessage(), e);
        }
        ArrayBuilder<TimeSeriesHeader> headers = TimeSeriesHeader.clasz.newArrayBuilder();
        for (int fewsHeaderIndex = 0; fewsHeaderIndex < fewsHeaders.size(); fewsHeaderIndex++) {
            FewsTimeSeriesHeader fewsHeader = fewsHeaders.get(fewsHeaderIndex);
            String parentLocationId;
            internalIdsBuffer.clear();
            InternalId internalIdToDeliverFor = internalIdsBuffer.add();
            // A parent location that is not NONE is mapped separately so the wanted header can
            // carry the parent's external id.
            final Location parentLocation = fewsHeader.getLocation().getParentLocation();
            if (!parentLocation.isNone()) {
                // location has a parent location
                internalIdToDeliverFor.copyFrom(fewsHeader);
                internalIdToDeliverFor.setLocation(parentLocation);
                idMap.toExternal(internalIdToDeliverFor, externalIdsBuffer);
                // With zero mappings the internal parent id is used, with one the mapped id is
                // used, and with two or more no parent id is set and a warning is logged. For
                // example, a parent mapped to two external locations gives null.
                if (externalIdsBuffer.size() == 0) {
                    // no explicit location mapping configured, use internal locationId
                    parentLocationId = parentLocation.getId();
                } else if (externalIdsBuffer.size() == 1) {
                    // 1 explicit location mapping configured
                    parentLocationId = externalIdsBuffer.get(0).getLocationId();
                } else {
                    // more than 1 explicit location mapping configured
                    parentLocationId = null;
                    log.warn(
                            "There are more than one external location ids " +
                                    "configured for location with name %s and id %s.",
                            parentLocation.getName(), parentLocation.getId());
                }
            } else {
                parentLocationId = null;
            }

            // Copying again restores the header's own location, which was replaced by the parent
            // above; without it the main lookup would map the parent location.
            internalIdToDeliverFor.copyFrom(fewsHeader);
            idMap.toExternal(internalIdToDeliverFor, externalIdsBuffer);
            int externalIdCount = externalIdsBuffer.size();
            // Each external id yields its own header, so one internal series mapped to three
            // external ids is delivered three times.
            for (int i = 0; i < externalIdCount; i++) {
                ExternalId externalId = externalIdsBuffer.get(i);
                TimeSeriesHeader header = createWantedHeader(fewsHeader, externalId, parentLocationId);
                headers.add(header);
            }
        }
        return headers.build();
    }

    /**
     * Starts from a copy of the internal header and then overrides the ids with the external ones,
     * so any field not set here keeps the internal value.
     */
    private TimeSeriesHeader createWantedHeader(FewsTimeSeriesHeader internalHeader, ExternalId externalId, String parentLocationId) {
        DefaultTimeSeriesHeader wantedExternalHeader = new DefaultTimeSeriesHeader(internalHeader);
        // The forecast time is always Long.MIN_VALUE, whatever the internal header holds.
        wantedExternalHeader.setForecastTime(Long.MIN_VALUE);

        wantedExternalHeader.setParameterId(externalId.getParameterId());
        wantedExternalHeader.setLocationId(externalId.getLocationId());
        if (externalId.getQualifierIds().length > 0) {
            wantedExternalHeader.setQualifierIds(externalId.getQualifierIds());
        }
        if (externalId.getEnsembleId() != null) {
            wantedExternalHeader.setEnsembleId(externalId.getEnsembleId());
        }
        if (externalId.getEnsembleMemberId() != null) {
            wantedExternalHeader.setEnsembleMemberId(externalId.getEnsembleMemberId());
        }

        // Value and rating curve units go through getWantedExternalUnit, which gives null for a
        // NONE parameter.
        wantedExternalHeader.setUnit(getWantedExternalUnit(internalHeader.getParameter()));
        wantedExternalHeader.setRatingCurveStageUnit(getWantedExternalUnit(internalHeader.getRatingCurveStageParameter()));
        wantedExternalHeader.setRatingCurveDischargeUnit(getWantedExternalUnit(internalHeader.getRatingCurveDischargeParameter()));

        // May be null, either because there is no parent or because the parent mapping was
        // ambiguous.
        wantedExternalHeader.setParentLocationId(parentLocationId);
        if (!moduleInstanceAware) {
            wantedExternalHeader.setModuleInstanceId(null);
        }

        return wantedExternalHeader;
    }

    @Nullable
	private String getWantedExternalUnit(Parameter parameter) {
		if (parameter.isNone()) return null;
		ParameterGroup parameterGroup = parameter.getGroup();
		if (unitConversions == null) {
			return parameterGroup.getUnit();
		}
		UnitConversion unitConversion = unitConversions.getExistingUnitConverter(parameterGroup.getUnit());
		if (unitConversion == null) {
			return parameterGroup.getUnit();
		}
		return unitConversion.getOutputUnitType();
	}

	/**
	 * Creates a container for the header and registers it under the code, replacing any earlier
	 * alias with the same code. The closeOnHeaderChange flag is cleared on alias containers.
	 */
	public final void createTimeSeriesHeaderAlias(int code, TimeSeriesHeader timeSeriesHeader) {
		// A null header is rejected before any container is created or registered.
		Arguments.require.notNull(timeSeriesHeader);
		Container container = createContainer(timeSeriesHeader);
		container.closeOnHeaderChange = false;
		aliasContainerMap.put(code, container);
		// Codes outside 0 through 999 are stored only in the map. Code 5, for example, also grows
		// the array to hold at least 6 slots and fills slot 5.
		if (!(0 <= code && code < 1000)) return;
		aliasContainerArray = Container.clasz.ensureCapacity(aliasContainerArray, code + 1);
		aliasContainerArray[code] = container;
	}

	/**
	 * Switches the current container to the alias for the code. closeOnHeaderChange() runs while
	 * current still points to the previous container.
	 */
	public final void setTimeSeriesHeader(int code) {
		Container c = getAliasContainer(code);
		if (c == null) {
			// An unknown code throws before the previous container is touched or current is
			// changed.
			throw new IllegalArgumentException(String.format("No alias created for %d, first call createHeaderAlias(alias, header)", code));
		}
		closeOnHeaderChange();
		current = c;
	}

	public final void setDefaultTimeZone(TimeZone defaultTimeZone) {
		Arguments.require.notNull(defaultTimeZone);
		this.defaultTimeZone = defaultTimeZone;
	}

    @Nullable
    public final String getCommentForFirstValue() {
        return commentForFirstValue;
    }

    public final void setCommentForFirstValue(@Nullable String commentForFirstValue) {
        this.commentForFirstValue = commentForFirstValue;
    }

    @Nullable
    public final String getCommentForAllValues() {
        return commentForAllValues;
    }

    public final void setCommentForAllValues(@Nullable String commentForAllValues) {
        this.commentForAllValues = commentForAllValues;
    }

	public final TimeZone getDefaultTimeZone() {
		return defaultTimeZone;
	}


	/**
	 * Resets the single values, the texts and both range arrays together, so the min and max
	 * arrays stay equal in length; trace values are kept.
	 */
	public final void clearMissingValues() {
		this.missingValues = Clasz.floats.emptyArray();
		this.missingValueTexts = Clasz.strings.emptyArray();
		this.minMissingValues = Clasz.floats.emptyArray();
		this.maxMissingValues = Clasz.floats.emptyArray();
	}

	public final void addMissingValue(float value) {
		// NaN is skipped because NaN never equals itself, so a contains check could never find it
		// again.
		if (Float.isNaN(value)) return;
		if (FloatArrayUtils.contains(missingValues, value)) return;
		// Each new value copies the array one slot longer, keeping the values in insertion order.
		missingValues = FloatArrayUtils.resize(missingValues, missingValues.length + 1);
		missingValues[missingValues.length - 1] = value;
	}

	public final void addMissingValue(String missingValue) {
		// Text entries are checked for duplicates exactly like the numeric values.
		if (StringArrayUtils.contains(missingValueTexts, missingValue)) return;
		missingValueTexts = Clasz.strings.resizeArray(missingValueTexts, missingValueTexts.length + 1);
		missingValueTexts[missingValueTexts.length - 1] = missingValue;
	}

	/**
	 * A range with min equal to max is accepted and covers a single value. A range with min
	 * greater than max throws, and an exact duplicate pair is ignored.
	 */
	public final void addMissingValueRange(float minMissingValue, float maxMissingValue) {
		if (minMissingValue > maxMissingValue)
			throw new IllegalArgumentException("minMissingValue > maxMissingValue");
		for (int i = 0; i < minMissingValues.length; i++) {
			if (minMissingValues[i] == minMissingValue && maxMissingValues[i] == maxMissingValue) return;
		}
		// Both arrays grow by one in the same call so index i still pairs each min with its max.
		minMissingValues = FloatArrayUtils.resize(minMissingValues, minMissingValues.length + 1);
		minMissingValues[minMissingValues.length - 1] = minMissingValue;
		maxMissingValues = FloatArrayUtils.resize(maxMissingValues, maxMissingValues.length + 1);
		maxMissingValues[maxMissingValues.length - 1] = maxMissingValue;
	}

	/**
	 * Empties the same four arrays as clearMissingValues.
	 */
	public final void clearMissings() {
		this.missingValues = Clasz.floats.emptyArray();
		this.minMissingValues = Clasz.floats.emptyArray();
		this.maxMissingValues = Clasz.floats.emptyArray();
		this.missingValueTexts = Clasz.strings.emptyArray();
	}

	/**
	 * Same rules as addMissingValue: NaN and duplicates are ignored.
	 */
	public final void addTraceValue(float value) {
		if (Float.isNaN(value)) return;
		if (FloatArrayUtils.contains(traceValues, value)) return;
		traceValues = FloatArrayUtils.resize(traceValues, traceValues.length + 1);
		traceValues[traceValues.length - 1] = value;
	}

	/**
	 * Same rules as addMissingValueRange, applied to the trace arrays.
	 */
	public final void addTraceValueRange(float minTraceValue, float maxTraceValue) {
		if (minTraceValue > maxTraceValue) throw new IllegalArgumentException("minTraceValue > maxTraceValue");
		for (int i = 0; i < minTraceValues.length; i++) {
			if (minTraceValues[i] == minTraceValue && maxTraceValues[i] == maxTraceValue) return;
		}
		minTraceValues = FloatArrayUtils.resize(minTraceValues, minTraceValues.length + 1);
		minTraceValues[minTraceValues.length - 1] = minTraceValue;
		maxTraceValues = FloatArrayUtils.resize(maxTraceValues, maxTraceValues.length + 1);
		maxTraceValues[maxTraceValues.length - 1] = maxTraceValue;
	}

	public final void clearTraceValues() {
		this.traceValues = Clasz.floats.emptyArray();
		this.minTraceValues = Clasz.floats.emptyArray();
		this.maxTraceValues = Clasz.floats.emptyArray();
	}

    /**
     * Resets all per-value fields, containers, aliases and counters for a new import. Missing and
     * trace values, the time zone, the id map, the unit conversions and both comment settings are
     * left as they were.
     */
    public final void clear() {
        this.current = null;
        this.currentExternalTime = Long.MAX_VALUE;
        this.currentTime = Long.MAX_VALUE;

        this.currentExternalFlag = null;
        this.currentExternalIntFlag = -1;
        this.currentExternalStringFlag = null;
        this.currentFlagSource = null;
        this.currentFlagSourceColumnIds = Clasz.strings.emptyArray();
		this.currentFlagSourceColumns = FlagSourceColumn.clasz.emptyArray();
		this.currentColumnsFlagSources = Clasz.strings.emptyArray();
        this.currentColumnFlagSourceCount = 0;
		this.currentOutOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
        this.currentState = State.NORMAL;

        this.currentExternalDecimalSeparator = '.';
        this.currentExternalValue = Float.NaN;
        this.currentExternalStringValue = null;

		this.currentExternalScalars = null;
		this.currentExternalStringScalars = null;

        this.currentExternalCoverageValuesReference = null;
        this.currentExternalCoverageValuesReferenceMinValue = Float.NaN;
        this.currentExternalCoverageValuesReferenceMaxValue = Float.NaN;
        this.currentExternalCoverageValuesReferenceMissings = null;

        this.currentValueSource = ValueSource.AUTOMATIC;
        this.currentExternalValueResolution = Float.NaN;
        this.currentExternalSampleId = null;

		this.currentExternalCoverageValues = null;
		this.currentExternalDomainAxesValues = null;
		this.currentExternalDomainValuesResolutions = Clasz.floats.emptyArray();
		this.currentExternalDomainDescending = null;

        this.currentComment = null;
		this.currentUser = null;
        this.currentProperties = Properties.NONE;
		this.splitSampleProperties = Properties.NONE;
		this.splitValueProperties = Properties.NONE;

		// The equation list is cleared in place because the field is final.
		this.currentExternalRatingCurveEquations.clear();
		this.currentExternalRatingCurveStageValues = null;
		this.currentExternalRatingCurveDischargeValues = null;
		this.currentInternalDomainAxes = null;
		this.currentRatingCurveInterpolationMethod = RatingCurveInterpolationMethod.LINEAR;
		this.currentExternalRatingCurveLogScaleStraightLineStageOffsets = null;

        this.currentExternalScalars = null;

        this.estimatedPeriod = null;

        // Aliases are dropped, so createTimeSeriesHeaderAlias must be called again before
        // setTimeSeriesHeader after a clear.
        this.aliasContainerArray = Container.clasz.emptyArray();
		this.aliasContainerMap.clear();
		this.openContainers.clear();
		this.containers.clear();

		resetEnsembleMemberCounters();
		this.parameterEnsembleIndexMap.clear();

		this.importedCachedLocPar.clear();
		this.importedLocPar.clear();

		this.invalidFlags.clear();

        // The warning, unmappable and cleared sample counters all start again at zero.
        warningCount = 0;
        clearUnmappableCount();
        clearedSampleValuesCount = 0;
        this.currentSample = Sample.NONE;
        this.currentSampleProperties = Properties.NONE;
        this.currentSampleNewlyCreated = false;
        this.currentExternalSampleId = null;
        // Null means no external sample ids have been rejected in this import.
        this.rejectedExternalSampleIds = null;
	}

    public void clearUnmappableCount() {
        unmappableTimeSeriesCount = 0;
        unmappableLocationsCount = 0;
    }

    /**
     * Removes entries through the iterator, which lets the map be changed during the loop without
     * a ConcurrentModificationException.
     */
    private void resetEnsembleMemberCounters() {
		final Iterator<Map.Entry<CompoundKey<Parameter, Long>, Integer>> iterator = this.parameterEnsembleIndexMap.entrySet().iterator();

		while (iterator.hasNext()) {
			final Map.Entry<CompoundKey<Parameter, Long>, Integer> next = iterator.next();

			// Entries whose long key part is anything but Long.MIN_VALUE are kept.
			if(next.getKey().getKey1() != Long.MIN_VALUE) continue;

			iterator.remove();
		}
	}

	public final int getWarningCount() {
		return warningCount;
	}

	public final TimeSeriesArrays<FewsTimeSeriesHeader> getCachedFlushedTimeSeriesArrays() {
		return this.cachedFlushedTimeSeriesArrays;
	}

	/**
	 * Logs the invalid flags first, then the location and parameter pairs imported directly and
	 * those imported into the cache.
	 */
	public final void logImportedTimeSeries() {
		logInvalidFlags();
		logImportedLocationParameters(importedLocPar,"The following locations-parameter combination imported ");
		logImportedLocationParameters(importedCachedLocPar,"The following locations-parameter combination imported into the cash ");
	}

	/**
	 * Runs the finishing steps in a fixed order. Every container is closed before modifiers are
	 * created and before the sample and the data are flushed, and the placeholder modifiers are
	 * written only after the flush.
	 */
	public final void close() {
		closeAllTimeSeries();
		createModifiers();
		addModifierDescriptors();
		detectAllModifierPlaceHolderTimeSeriesGroups();
		flushSample();
		flush();
		writePlaceHolderModifiers();
        // The removed sample values count is logged only when at least one value was removed.
        if (clearedSampleValuesCount > 0)
            log.info("Import.Info: %d existing sample values removed that are not available in the re-imported samples%n%s",
                clearedSampleValuesCount, virtualFileName);
        // The same accepted and rejected counts are logged at info level when that option is on,
        // and at debug level otherwise.
        if (logInfoForSuccessfullyImportedTimeSeries) {
            log.info("Import.Info: %d time series imported, %d time series rejected",
                acceptedTimeSeriesCount, rejectedTimeSeriesCount);
        } else {
            log.debug("Import.Debug: %d time series imported, %d time series rejected",
                acceptedTimeSeriesCount, rejectedTimeSeriesCount);
        }
	}

	/**
	 * Closes every container ever created, not only those still in openContainers. The map is then
	 * emptied so no header points to a closed container, while the containers list is kept until
	 * clear().
	 */
	private void closeAllTimeSeries() {
		containers.forEach(this::closeContainer);
		openContainers.clear();
	}
}
