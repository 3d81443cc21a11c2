/*
 * Maps each externally parsed time series header onto one or more internal headers and prepares
 * the per-series value arrays. createFewsHeaders is the entry point: it copies the external header
 * into a reused external id and blanks the ids that a snap, layer sigma or standard name option
 * replaces. It then translates that id through the id map into a reused internal id buffer and
 * resolves time series sets, either from modifier segments or by parameter and location lookup.
 * Those sets are filtered, and createFewsHeader builds one header per set. ensureTimeSeriesArray
 * lazily creates the array for the current container, and updateContainerTime decides per sample
 * time whether values are accepted. Both read the parser state held in the current* fields.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExternalFloatsReference;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.ratingcurve.PowerEquation;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds import configuration plus mutable parse state and reused buffers, so one instance handles
 * one import stream at a time.
 */
public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
    private static final Logger log = LogManager.getLogger();

    /**
     * Used to create headers and arrays; createFewsHeader also changes its geometry period and
     * forecast search periods as a side effect.
     */
    private final TimeSeriesView timeSeriesView;

    // import configuration
    private TimeSeriesSets timeSeriesSets = null;
    private TimeSeriesType timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
    /**
     * Dereferenced without a null check in createFewsHeaders and the mapping diagnostics, so it
     * must be set before headers are mapped.
     */
    private IdMap idMap = null;
    /**
     * NaN means disabled; any other value drops the external location id before mapping and
     * discards any mapped location, leaving location choice to snapping.
     */
    private double maximumHorizontalSnapDistanceMeters = Double.NaN;
    private double maximumVerticalSnapDistanceMeters = Double.NaN;
    /**
     * When true, the external location id is ignored and sets are filtered by the header's layer
     * sigma coordinate instead.
     */
    private boolean mapLocationsByLayerSigmaCoordinate = false;
    /**
     * When true, the parameter id is dropped before mapping and headers without a standard name
     * are skipped.
     */
    private boolean useStandardName = false;
    /**
     * Keyed by internal parameter; null means no unit is overruled.
     */
    private Map<Parameter, String> overrulingUnits = null;
    /**
     * ANY_TIME lets updateContainerTime skip the containment check entirely.
     */
    private Period wantedPeriod = Period.ANY_TIME;
    /**
     * Incremented by isLocationMappable for every external location that maps to nothing, whether
     * or not it is logged.
     */
    private int unmappableLocationsCount = 0;
    private boolean logWarningsForUnmappableLocations = false;
    private boolean logWarningsForUnmappableParameters = false;
    private boolean logWarningsForUnmappableQualifiers = false;

    // estimated period of all data, used to preallocate the array capacity
    private Period estimatedPeriod = null;

    // current state during import
    private long currentTime = Long.MAX_VALUE;
    /**
     * Only selects the LOOKUP_TABLE value type when persistentConfigTimeSeriesImport is also true.
     */
    private float[][] currentExternalDomainAxesValues = null;
    private float[] currentExternalCoverageValues = null;
    private ExternalFloatsReference currentExternalCoverageValuesReference = null;
    private float[] currentExternalRatingCurveStageValues = null;
    /**
     * A non-empty list selects the RATING_CURVE value type even when no stage values are present.
     */
    private final UniqueList<PowerEquation> currentExternalRatingCurveEquations = PowerEquation.clasz.newUniqueList();
    private String currentExternalSampleId = null;  // the sample code
    private String modifierName = null;
    private String modifierEditorId = null;
    private Geometry currentGeometry = null;
    private Container current = null;
    private boolean persistentConfigTimeSeriesImport = false;
    /**
     * When set, replaces whatever ensemble member createFewsHeader derived.
     */
    private EnsembleMember overrulingEnsembleMember = null;
    /**
     * Last fallback for the ensemble id, and also consulted by getEnsembleMemberId for member
     * selection.
     */
    private Ensemble defaultEnsemble = Ensemble.ONLY_MAIN;
    private final Period supportedJdbcTimeStampPeriod;
    /**
     * Scratch buffers refilled on every mapping call, so their contents are only valid until the
     * next call.
     */
    private final InternalIds internalIdsBuffer = new InternalIds();
    private final ExternalIds externalIdsBuffer = new ExternalIds();

    /**
     * A missing unit is always accepted; otherwise the unit must equal the parameter group's unit
     * or have a conversion. For example, unit "cm" against a group in "m" is valid only when
     * unitConversion is non-null. A none parameter has no group unit, so it is rejected with an
     * error.
     */
    private static boolean isValidUnit(Parameter externalParameter, String externalUnit, UnitConversion unitConversion) {
        if (externalUnit == null)
            return true;

        if (externalParameter.isNone()) {
            log.error("ratingCurveStageParameter and ratingCurveDischargeParameter should be configured in RegionConfig/Parameters.xml to obtain units");
            return false;
        }

        if (externalUnit.equals(externalParameter.getGroup().getUnit()))
            return true;
        return unitConversion != null;
    }

    /**
     * Returns the configured unit for the internal parameter when one exists, else the external
     * unit unchanged; a none parameter is never overruled.
     */
    private String overruleExternalUnit(String externalUnit, Parameter internalParameter) {
        if (internalParameter.isNone())
            return externalUnit;

        if (overrulingUnits == null)
            return externalUnit;

        String overruledUnit = overrulingUnits.get(internalParameter);
        if (overruledUnit == null)
            return externalUnit;

        log.debug("External unit %s overruled with %s %s", externalUnit, overruledUnit, internalParameter);
        return overruledUnit;
    }

    /**
     * Checks run in a fixed precedence, so the first match wins. A series that has both a sample
     * id and coverage values is typed SAMPLE, and a profile geometry beats grid values. Scalar is
     * the fallback when no parser state is set.
     */
    private TimeSeriesValueType getParserValueType() {
        if (timeSeriesType == TimeSeriesType.ANNOTATION)
            return TimeSeriesValueType.TEXT;

        if (persistentConfigTimeSeriesImport && currentExternalDomainAxesValues != null)
            return TimeSeriesValueType.LOOKUP_TABLE;

        if (currentExternalSampleId != null)
            return TimeSeriesValueType.SAMPLE;

        if (currentGeometry != null && currentGeometry.getType() == GeometryType.PROFILE)
            return TimeSeriesValueType.LONGITUDINAL_PROFILE;

        if (currentExternalCoverageValues != null)
            return TimeSeriesValueType.GRID;

        if (currentExternalCoverageValuesReference != null)
            return TimeSeriesValueType.GRID;

        if (currentExternalRatingCurveStageValues != null || !currentExternalRatingCurveEquations.isEmpty())
            return TimeSeriesValueType.RATING_CURVE;

        return TimeSeriesValueType.SCALAR;
    }

    /**
     * Precondition: the current container has a header. A second call is a no-op once the array
     * exists. Without configured time series sets, the header is rebuilt for the value type the
     * parser actually produced, because the array takes its type from the header.
     */
    private void ensureTimeSeriesArray() {
        assert current.fewsHeader != null;
        if (current.array != null)
            return;

        FewsTimeSeriesHeader fewsHeader = current.fewsHeader;

        if (timeSeriesSets == null && current.fewsHeader.getTimeSeriesSet().getValueType() != getParserValueType()) {
            // modify the value type of current header because array is created with header
            TimeSeriesSet timeSeriesSetForParserValueType = fewsHeader.getTimeSeriesSet().createForValueType(getParserValueType());
            try {
                fewsHeader = timeSeriesView.createTimeSeriesHeader(timeSeriesSetForParserValueType, fewsHeader.getLocation());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Rebuilds the header list in the same order, swapping only the entry identical to the
            // old current header, so the list and current.fewsHeader stay consistent.
            FewsTimeSeriesHeader[] headers = new FewsTimeSeriesHeader[current.fewsHeaders.size()];
            for (int i = 0; i < headers.length; i++) {
                headers[i] = current.fewsHeaders.get(i);
                if (headers[i] == current.fewsHeader)
                    headers[i] = fewsHeader;
            }
            current.fewsHeader = fewsHeader;
            current.fewsHeaders = new FewsTimeSeriesHeaders(headers);
        }

        // With a temporary time step only the array is created irregular; current.fewsHeader keeps
        // its original time step, which updateContainerTime still uses.
        if (current.temporaryTimeStep != null)
            fewsHeader = fewsHeader.createCopyNewTimeStep(IrregularTimeStep.INSTANCE);

        try {
            current.array = timeSeriesView.createEmptyTimeSeriesArray(fewsHeader);
            current.array.setRequiredGeometry(fewsHeader.getGeometry());
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }

        // Read from the possibly replaced container header, not from the field of the same name.
        TimeSeriesType timeSeriesType = current.fewsHeader.getTimeSeriesType();
        // 10000 is passed to ensureCapacity together with the estimated period; preallocation only
        // happens for containers that close on header change.
        if (estimatedPeriod != null && current.closeOnHeaderChange)
            current.array.ensureCapacity(estimatedPeriod, 10000);
        // Reset to +infinity so the first value's resolution always counts as finer.
        current.finestValueResolution = Float.POSITIVE_INFINITY;
        if (timeSeriesType.hasExternalForecastTime())
            current.array.setForecastTime(current.externalHeader.getForecastTime());

        // Counts the new array's memory size once, when the array is created.
        incrementMemorySize(current.array.getMemorySize());
    }

    /**
     * Expects currentTime to differ from the container's last time and records whether values at
     * that time are accepted. Checks run in order: database range, then wanted period, then time
     * step. Only the last two update counters; a database range failure only logs a warning.
     */
    private void updateContainerTime() {
        long time = currentTime;
        Container current = this.current;
        assert current.time != time;
        current.time = time;

        if (!isTimeSupportedByDatabase(time)) {
            current.timeAccepted = false;
            logWarn(String.format("Date/Time %tc is outside supported range (%s) of database engine", time, supportedJdbcTimeStampPeriod));
            return;
        }

        Period wantedPeriod = this.wantedPeriod;
        if (wantedPeriod != Period.ANY_TIME && !wantedPeriod.contains(time)) {
            current.timeAccepted = false;
            current.timeOutsideWantedPeriodCount++;
            return;
        }

        TimeStep timeStep = current.fewsHeader.getTimeStep();
        long timeTolerance = current.timeTolerance;
        // With zero tolerance the time must lie exactly on the time step. Otherwise, for example,
        // an hourly step with a 5 minute tolerance accepts 10:03, because the nearest step time is
        // 10:00 and the 3 minute distance is within tolerance.
        boolean timeAccepted =
                timeTolerance == 0L ?
                        timeStep.isValidTime(time) :
                        Math.abs(timeStep.nearestTime(time) - time) <= timeTolerance;
        current.timeAccepted = timeAccepted;
        if (timeAccepted)
            current.timeAcceptedCount++;
        else
            current.timeToleranceExceededCount++;
    }

    private boolean isTimeSupportedByDatabase(long time) {
        // Times from 1900 to 2100 are accepted without consulting the engine's supported period.
        if (DateUtils.YEAR1900 <= time && time <= DateUtils.YEAR2100)
            return true;
        return supportedJdbcTimeStampPeriod.contains(time);
    }

    /**
     * Returns null when no ensemble member can be chosen or header creation fails, and the caller
     * then skips this set. The location comes from the id mapping, or else from the first location
     * of the set. The ensemble id falls back from the internal id to the set's selection and then
     * to the default ensemble.
     */
    private FewsTimeSeriesHeader createFewsHeader(TimeSeriesHeader externalHeader, InternalId internalId, TimeSeriesSet timeSeriesSet) {
        Parameter parameter = internalId.getParameter();
        Location location = internalId.getLocation();
        String ensembleId = internalId.getEnsembleId();

        // When snapping is configured a mapped location would conflict with it, so the mapping is
        // reported as a configuration error and discarded.
        if (!Double.isNaN(maximumHorizontalSnapDistanceMeters) || !Double.isNaN(maximumVerticalSnapDistanceMeters)) {
            if (location != null) {
                log.error("Config.Error. When the maximum snap distance is specified don't configure location id mapping%n%s",
                        idMap);
                //in this case the location id rules are disregarded
                location = null;
            }
        }

        // With no location id from either side and several candidate locations, the first location
        // is silently used, so this is flagged.
        if (externalHeader.getLocationId() == null && internalId.getLocation() == null &&
                Double.isNaN(maximumHorizontalSnapDistanceMeters) &&
                Double.isNaN(maximumVerticalSnapDistanceMeters) &&
                timeSeriesSet.getOriginalLocations().size() > 1)
            log.warn("When the parser does not supply location ids use time series sets with one single location %s", toString(externalHeader, internalId));

        if (location == null)
            location = timeSeriesSet.getLocations(timeSeriesView.getGeometryAndRelationPeriod()).get(0);

        if (parameter == null) {
            parameter = timeSeriesSet.getParameter();
        }
        assert parameter.fastEquals((Entry) timeSeriesSet.getParameter());
        if (ensembleId == null)
            ensembleId = timeSeriesSet.getEnsembleSelection().getEnsembleId();

        if (ensembleId == null)
            ensembleId = defaultEnsemble.getEnsembleId();

        assert ensembleId != null;

        String ensembleMemberId = getEnsembleMemberId(timeSeriesSet, externalHeader, internalId, ensembleId);

        if (ensembleMemberId == null)
            return null;
        // The main ensemble uses the shared MAIN member instead of a new member built from the id.
        EnsembleMember ensembleMember = ensembleId.equals("main") ? EnsembleMember.MAIN : new EnsembleMember(ensembleId, ensembleMemberId);

        if (overrulingEnsembleMember != null)
            ensembleMember = overrulingEnsembleMember;

        try {
            if (!timeSeriesSet.getTimeSeriesType().hasExternalForecastTime()) {
                // For types without an external forecast time, the view's geometry period is
                // widened to any time, and it stays that way after this call.
                timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
                return timeSeriesView.createTimeSeriesHeader(timeSeriesSet, location, ensembleMember);
            }

            // avoid looking up other headers to avoid huge numbers of header searches for single value
            timeSeriesView.setForecastSearchPeriods(Period.NEVER);

            try {
                FewsTimeSeriesHeader fewsHeader = timeSeriesView.createTimeSeriesHeader(timeSeriesSet, location, ensembleMember);
                // MIN_VALUE means the external header carries no forecast time, so the created
                // header is kept as is.
                if (externalHeader.getForecastTime() != Long.MIN_VALUE)
                    fewsHeader = fewsHeader.createCopyNewExternalForecastTime(externalHeader.getForecastTime());
                return fewsHeader;
            } finally {
                timeSeriesView.setForecastSearchPeriods(Period.clasz.emptyArray());
            }
        } catch (DataStoreException e) {
            log.error(e);
            return null;
        }
    }

    /**
     * Returns the member id to use, or null to skip the series. main always yields "0", and a
     * single fixed member in the selection wins next. Without a member selection, a default
     * ensemble that matches, or is "general adapter loop", either supplies its only member or the
     * starting index for counting.
     */
    private String getEnsembleMemberId(TimeSeriesSet timeSeriesSet, TimeSeriesHeader externalHeader, InternalId internalId, String ensembleIdInternal) {
        if (ensembleIdInternal.equals("main")) {
            return "0";
        }
        EnsembleSelection ensembleSelection = timeSeriesSet.getEnsembleSelection();
        String fixedEnsembleMemberId = ensembleSelection.getSingleFixedMemberId();
        if (fixedEnsembleMemberId != null)
            return fixedEnsembleMemberId;

        int index = 0;
        String defaultEnsembleId = defaultEnsemble.getEnsembleId();
        if (!ensembleSelection.hasMemberSelection() && (TextUtils.equals(defaultEnsembleId, ensembleIdInternal)
                || TextUtils.equals(defaultEnsembleId, "general adapter loop"))) {
            if (defaultEnsemble.size() == 1)
                return defaultEnsemble.get(0).getId();
            else
                index = defaultEnsemble.get(0).getIntId();
        }
        // An explicitly mapped member is used only if the selection contains it; otherwise the
        // series is dropped.
        String ensembleMemberIdInternal = internalId.getEnsembleMemberId();
        if (ensembleMemberIdInternal != null) {
            if (ensembleSelection.containsMemberId(ensembleMemberIdInternal))
                return ensembleMemberIdInternal;

            if (log.isDebugEnabled())
                log.debug("Ensemble member %s for %s not specified in the time series set %s",
                        ensembleMemberIdInternal,
                        timeSeriesSet.getParameter().getId(),
                        toString(externalHeader, internalId));
            return null;
        }

        // Otherwise the member number comes from incrementEnsembleIndex, given the parameter,
        // starting index and forecast time, and must also lie in the selection.
        int ensembleMemberIntId = incrementEnsembleIndex(timeSeriesSet.getParameter(), index, externalHeader.getForecastTime());
        if (ensembleSelection.containsMemberIntId(ensembleMemberIntId))
            return TextUtils.toString(ensembleMemberIntId);

        if (log.isWarnEnabled())
            log.warn("Ensemble member for %s not specified in the time series set %s",
                    timeSeriesSet.getParameter().getId(),
                    toString(externalHeader, internalId));

        return null;
    }

    /**
     * Returns NONE when nothing maps, never null. An already internal header is wrapped unchanged.
     * Otherwise each internal id from the id map contributes one header per matching time series
     * set, deduplicated in insertion order.
     */
    public FewsTimeSeriesHeaders createFewsHeaders(TimeSeriesHeader externalHeader) {
        if (externalHeader instanceof FewsTimeSeriesHeader)
            return new FewsTimeSeriesHeaders((FewsTimeSeriesHeader) externalHeader);

        // A forecast time of MAX_VALUE marks a forecast time the parser could not read, so the
        // series is skipped.
        if (externalHeader.getForecastTime() == Long.MAX_VALUE) {
            log.debug("%s skipped due parse error in forecast time", externalHeader);
            return FewsTimeSeriesHeaders.NONE;
        }

        externalIdsBuffer.clear();
        ExternalId externalId = externalIdsBuffer.add();
        externalId.copyFrom(externalHeader);
        // in case of snap options or layer sigma mapping, ignore the locationId when mapping the ID
        if (!Double.isNaN(maximumHorizontalSnapDistanceMeters)) {
            externalId.setLocationId(null);
        }
        if (!Double.isNaN(maximumVerticalSnapDistanceMeters)) {
            externalId.setLocationId(null);
        }
        if (mapLocationsByLayerSigmaCoordinate) {
            externalId.setLocationId(null);
        }
        if (useStandardName) {
            if (externalHeader.getStandardName() == null) {
                log.warn("When useStandardName=true is configured the parser should provide a standard name for all time series;%s", externalHeader);
                return FewsTimeSeriesHeaders.NONE;
            }
            externalId.setParameterId(null); // ignore parameter id if standard name is present
        }

        // Fills internalIdsBuffer with the internal ids for the adjusted external id and unit; an
        // empty result means unmappable.
        idMap.toInternal(externalId, externalHeader.getUnit(), internalIdsBuffer);
        if (internalIdsBuffer.isEmpty()) {
            logMessagesForUnmappableContent(externalId);
            return FewsTimeSeriesHeaders.NONE;
        }

        // build up the fews data headers in this set
        Set<FewsTimeSeriesHeader> fewsHeadersMap = new LinkedHashSet<FewsTimeSeriesHeader>(1);

        for (int i = 0, internalIdsCount = internalIdsBuffer.size(); i < internalIdsCount; i++) {
            InternalId internalId = internalIdsBuffer.get(i);

            TimeSeriesSet[] timeSeriesSets;
            // The modifier path takes its sets from the header's modifier segments and narrows
            // them by mapped parameter and location. It forces them to the main ensemble, and any
            // failure skips only this internal id.
            if (modifierName != null) {
                try {
                    TimeSeriesSets id = resolveModifierTimeSeriesSets(getModifierSegmentNodes(externalHeader), modifierEditorId);
                    if (internalId.getParameter() != null)
                        id = id.extractSubSets(internalId.getParameter());
                    timeSeriesSets = resolvedSetsToArray(filterForLocationId(internalId.getLocation(), id));
                    for (int j = 0; j < timeSeriesSets.length; j++) {
                        timeSeriesSets[j] = timeSeriesSets[j].createForEnsembleSelection(EnsembleSelection.ONLY_MAIN);
                    }
                } catch (Exception e) {
                    log.error("Error while trying to import mod type:%s %s", modifierEditorId, e);
                    continue;
                }
            } else {
                Parameter domainParameter = getDomainParameter(externalHeader);
                timeSeriesSets = findTimeSeriesSets(internalId.getParameter(), domainParameter,
                        internalId.getQualifierSet(), internalId.getLocation(), internalId.getEnsembleId(),
                        internalId.getEnsembleMemberId(), externalHeader.getTimeStep());
            }
            if (timeSeriesSets.length == 0) {
                if (log.isDebugEnabled())
                    log.debug("No time series set for %s time series sets %s", toString(externalHeader, internalId), toTimeSeriesSetString());
                continue;
            }

            if (useStandardName)
                timeSeriesSets = filterForStandardName(timeSeriesSets, externalHeader.getStandardName());

            if (!Double.isNaN(maximumHorizontalSnapDistanceMeters)) {
                // Headers whose horizontal coordinates fail validation are skipped before snap
                // filtering.
                if (!validateExternalHorizontalCoordinates(externalHeader))
                    continue;
                timeSeriesSets = filterForHorizontalSnapDistance(timeSeriesSets, externalHeader.getGeometry(), maximumHorizontalSnapDistanceMeters);
            }

            if (!Double.isNaN(maximumVerticalSnapDistanceMeters)) {
                timeSeriesSets = filterForVerticalSnapDistance(timeSeriesSets, externalHeader.getGeometry(), maximumVerticalSnapDistanceMeters);
            }

            if (mapLocationsByLayerSigmaCoordinate) {
                timeSeriesSets = filterForLayerSigmaCoordinate(timeSeriesSets, externalHeader.getLayerSigmaCoordinate());
            }

            // Counts only headers actually added, so a header already produced by an earlier
            // internal id does not raise the count.
            int validTimeSeries = 0;
            for (TimeSeriesSet timeSeriesSet : timeSeriesSets) {
                FewsTimeSeriesHeader fewsHeader = createFewsHeader(externalHeader, internalId, timeSeriesSet);
                if (fewsHeader != null && fewsHeadersMap.add(fewsHeader))
                    validTimeSeries++;
            }
            if (validTimeSeries > 1) {
                log.warn("Multiple time series sets found for %s", () -> toString(externalHeader, internalId));
            }
            // Temporary locations take their geometry from the external header; only point,
            // polygon and regular grid geometries are applied.
            if (internalId.getLocation() != null && internalId.getLocation().isTemporary() && externalHeader.getGeometry() != null) {
                if (externalHeader.getGeometry() instanceof GeoPoint)
                    internalId.getLocation().setTemporaryPointGeometry((GeoPoint) externalHeader.getGeometry());
                else if (externalHeader.getGeometry() instanceof PolygonGeometry)
                    internalId.getLocation().setTemporaryPolygonGeometry((PolygonGeometry) externalHeader.getGeometry());
                else if (externalHeader.getGeometry() instanceof RegularGridGeometry)
                    internalId.getLocation().setTemporaryGridGeometry(externalHeader.getGeometry());
            }
        }

        if (fewsHeadersMap.isEmpty())
            return FewsTimeSeriesHeaders.NONE;

        FewsTimeSeriesHeaders fewsHeaders = new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFrom(fewsHeadersMap));
        // A single header returns early, so the summary string is only built when there are
        // several.
        if (fewsHeaders.size() == 1)
            return fewsHeaders;

        // debug
        String mappingSummary = String.format("id map:%s%nExternal:%s%nInternal:%s%n", idMap.getConfigFile(), externalHeader,
                TextUtils.join(fewsHeadersMap.toArray(), "\ninternal:"));

        // Several headers are still returned even when their units differ; the mismatch is only
        // logged as an error, and only outside modifier imports.
        if (modifierName == null) {
            if (fewsHeaders.hasSingleUnit())
                log.debug("External maps to multiple internal time series%n%s", mappingSummary);
            else
                log.error("Can not map to multiple internal time series with different units%n%s", mappingSummary);
        }

        return fewsHeaders;
    }

    /**
     * Returns before doing any id map lookups when no warning flag is set and debug is off. Both
     * location and parameter checks run so each can log its own message. Qualifiers are only
     * examined once both of those map.
     */
    private void logMessagesForUnmappableContent(ExternalId externalId) {
        // only build logging messages if warnings or debug messages are logged
        if (!logWarningsForUnmappableQualifiers && !logWarningsForUnmappableLocations && !logWarningsForUnmappableParameters && !log.isDebugEnabled())
            return;

        boolean isLocationMappable = isLocationMappable(externalId);
        boolean isParameterMappable = isParameterMappable(externalId);
        if (isLocationMappable && isParameterMappable)
            log.debug("Import.Debug:External id %s can be not be mapped to FEWS parameter/location id with id map%n%s", externalId, idMap.getConfigFile());
        if (!isLocationMappable)
            return;
        if (!isParameterMappable)
            return;

        // qualifiers are only checked when location and parameter can be mapped
        if (logWarningsForUnmappableQualifiers) {
            logUnmappableQualifiers(externalId);
        }
    }

    /**
     * Uses the exact runtime class, through the Object cast, to label a LocationSet differently
     * from any other location collection. Locations are listed as of the view's system time.
     */
    private String toTimeSeriesSetString() {
        String prefix = ((Object) timeSeriesSets.getLocations()).getClass() == LocationSet.class ? " locations set" : " locations";
        return " parameters " + timeSeriesSets.getParameters() + ", " + prefix + " " + timeSeriesSets.getLocations(timeSeriesView.getSystemTime());
    }

    /**
     * Maps an external id holding only the location id, with no unit, and reports whether anything
     * came back. This overwrites internalIdsBuffer.
     */
    private boolean isLocationMappable(ExternalId externalId) {
        ExternalId baseExternalId = new ExternalId();
        baseExternalId.setLocationId(externalId.getLocationId());
        idMap.toInternal(baseExternalId, null, internalIdsBuffer);

        boolean isInternalLocationEmpty = internalIdsBuffer.isEmpty();
        if (isInternalLocationEmpty) {
            // The placeholder {0} is filled by MessageFormat with the external location id, and
            // the config file is appended only when debug logging is on.
            String message = idMap.getConfigFile() == null
                    ? "No FEWS location for external id {0} (without id map)"
                    : "External location {0} can not be mapped to FEWS location";
            if (log.isDebugEnabled() && idMap.getConfigFile() != null)
                message += String.format(" with id map%n%s", idMap.getConfigFile());
            if (logWarningsForUnmappableLocations) {
                if (log.isWarnEnabled())
                    logWarn(MessageFormat.format("Import.Warn:" + message, externalId.getLocationId()));
            } else if (log.isDebugEnabled())
                log.debug(MessageFormat.format("Import.Debug:" + message, externalId.getLocationId()));
            unmappableLocationsCount++;
        }
        return !isInternalLocationEmpty;
    }

}
