/*
 * Translates parsed external time series headers into internal FEWS headers and prepares the
 * arrays that receive their values. createFewsHeaders copies an external header into a reusable
 * external id, maps it through idMap to internal ids, picks matching time series sets (modifier
 * sets or regular sets), narrows them by standard name, snap distance or sigma coordinate, and
 * collects the distinct headers that createFewsHeader builds. The per-value parse fields
 * (currentTime, coverage, sample, rating curve and geometry state) are read by getParserValueType,
 * ensureTimeSeriesArray and updateContainerTime, which all work on the shared current Container.
 * The two id buffers are reused by every mapping call, so each toInternal call overwrites the
 * previous result.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.text.MessageFormat;
import java.util.Date;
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
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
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

@SuppressWarnings({"ConstantConditions"})
public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {

    private static final Logger log = LogManager.getLogger();

    // Creates headers and arrays; createFewsHeader changes its geometry period and forecast search
    // periods as a side effect.
    private final TimeSeriesView timeSeriesView;
    // When null, ensureTimeSeriesArray may swap the header's set for one matching the parser value
    // type, and toTimeSeriesSetString reports " none".
    private TimeSeriesSets timeSeriesSets = null;

    private IdMap idMap = null;
    // NaN means horizontal snapping is off; any other value makes mapping ignore external and
    // mapped location ids and filter sets by distance instead.
    private double maximumHorizontalSnapDistanceMeters = Double.NaN;
    // NaN means vertical snapping is off; any other value has the same location-id effects as the
    // horizontal distance.
    private double maximumVerticalSnapDistanceMeters = Double.NaN;
    // When true, external location ids are dropped before mapping and sets are filtered by the
    // header's layer sigma coordinate.
    private boolean mapLocationsByLayerSigmaCoordinate = false;
    // When true, mapping matches on the standard name instead of the parameter id, and headers
    // without a standard name are rejected.
    private boolean useStandardName = false;
    // Null means no unit is overruled; otherwise keyed by internal parameter.
    private Map<Parameter, String> overrulingUnits = null;
    // ANY_TIME disables the period check in updateContainerTime.
    private Period wantedPeriod = Period.ANY_TIME;

    // Incremented once for each failed location lookup in isLocationMappable.
    private int unmappableLocationsCount = 0;
    private boolean logWarningsForUnmappableLocations = false;
    private boolean logWarningsForUnmappableParameters = false;
    private boolean logWarningsForUnmappableQualifiers = false;

    // When known, used to pre-size new arrays in ensureTimeSeriesArray.
    private Period estimatedPeriod = null;

    private long currentTime = Long.MAX_VALUE;
    // Non-null domain axes make the parser value type LOOKUP_TABLE, but only for persistent config
    // imports.
    private float[][] currentExternalDomainAxesValues = null;
    private float[] currentExternalCoverageValues = null;
    private float[] currentExternalRatingCurveStageValues = null;
    private final UniqueList<PowerEquation> currentExternalRatingCurveEquations = new UniqueList<PowerEquation>();
    private String currentExternalSampleId = null;
    private String modifierName = null;
    private String modifierEditorId = null;
    private Geometry currentGeometry = null;
    // Container whose header, array and time statistics the value methods update.
    private Container current = null;

    private boolean persistentConfigTimeSeriesImport = false;

    // When set, replaces whatever ensemble member createFewsHeader derives.
    private EnsembleMember overrulingEnsembleMember = null;
    // Last fallback for the ensemble id and the source of default member ids in
    // getEnsembleMemberId.
    private Ensemble defaultEnsemble = Ensemble.ONLY_MAIN;

    // Extra accepted time range beyond the fixed 1900 to 2100 window in isTimeSupportedByDatabase.
    private final Period supportedJdbcTimeStampPeriod;

    // Output buffer of every idMap.toInternal call; its contents are valid only until the next
    // mapping query.
    private final InternalIds internalIdsBuffer = new InternalIds();
    private final ExternalIds externalIdsBuffer = new ExternalIds();

    // Returns the configured unit for the parameter, or the given unit when the parameter is NONE,
    // no map is configured or the map has no entry. Example: with map {P -> "m3/s"}, unit "cfs"
    // for P yields "m3/s".
    private String overruleExternalUnit(String unit, Parameter parameter) {
        if (parameter == Parameter.NONE) return unit;

        if (overrulingUnits == null) {
            return unit;
        }
        String overruledUnit = overrulingUnits.get(parameter);
        if (overruledUnit == null) {
            return unit;
        }
        if (log.isDebugEnabled()) {
            log.debug("External unit " + unit + " overruled with " + overruledUnit + " " + parameter);
        }
        return overruledUnit;
    }

    // Derives the value type from the parse state with a fixed priority, and the first match wins.
    // Example: a sample id and coverage values both set give SAMPLE, because the sample check
    // comes before the grid check; nothing set gives SCALAR.
    private TimeSeriesValueType getParserValueType() {
        if (persistentConfigTimeSeriesImport && currentExternalDomainAxesValues != null) {
            return TimeSeriesValueType.LOOKUP_TABLE;
        } else if (currentExternalSampleId != null) {
            return TimeSeriesValueType.SAMPLE;
        } else if (currentGeometry != null && currentGeometry.getType() == GeometryType.PROFILE) {
            return TimeSeriesValueType.LONGITUDINAL_PROFILE;
        } else if (currentExternalCoverageValues != null) {
            return TimeSeriesValueType.GRID;
        } else if (currentExternalRatingCurveStageValues != null || !currentExternalRatingCurveEquations.isEmpty()) {
            return TimeSeriesValueType.RATING_CURVE;
        } else {
            return TimeSeriesValueType.SCALAR;
        }
    }

    // Lazily creates the array for the current container, so repeated calls are no-ops once it
    // exists; requires current.fewsHeader to be set.
    private void ensureTimeSeriesArray() {
        assert current.fewsHeader != null;

        if (current.array != null) return;

        FewsTimeSeriesHeader fewsHeader = current.fewsHeader;
        // Without configured sets the header's set is derived, so its value type may not match the
        // parsed content; a set for the parsed type is created and the old header is replaced by
        // identity in fewsHeaders, keeping the order of the other headers.
        if (timeSeriesSets == null && current.fewsHeader.getTimeSeriesSet().getValueType() != getParserValueType()) {
            TimeSeriesSet valueTypeSet = fewsHeader.getTimeSeriesSet().createForValueType(getParserValueType());
            try {
                fewsHeader = timeSeriesView.createTimeSeriesHeader(valueTypeSet, fewsHeader.getLocation());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            FewsTimeSeriesHeader[] headers = new FewsTimeSeriesHeader[current.fewsHeaders.size()];
            for (int i = 0; i < headers.length; i++) {
                headers[i] = current.fewsHeaders.get(i);
                if (headers[i] == current.fewsHeader) headers[i] = fewsHeader;
            }
            current.fewsHeader = fewsHeader;
            current.fewsHeaders = new FewsTimeSeriesHeaders(headers);
        }

        // A temporary time step makes only the array irregular, so values at any time fit;
        // current.fewsHeader keeps its original time step for updateContainerTime.
        if (current.temporaryTimeStep != null) {
            fewsHeader = fewsHeader.createCopyNewTimeStep(IrregularTimeStep.INSTANCE);
        }

        try {
            current.array = timeSeriesView.createEmptyTimeSeriesArray(fewsHeader);
            current.array.setRequiredGeometry(fewsHeader.getGeometry());
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
        TimeSeriesType timeSeriesType = current.fewsHeader.getTimeSeriesType();

        // Pre-allocates for the whole estimated period, with a 10000 argument, only for containers
        // that close on a header change.
        if (estimatedPeriod != null && current.closeOnHeaderChange) {
            current.array.ensureCapacity(estimatedPeriod, 10000);
        }

        // Starts the resolution for the new array at positive infinity, so any real resolution
        // found later is finer.
        current.finestValueResolution = Float.POSITIVE_INFINITY;
        if (timeSeriesType.hasExternalForecastTime()) {
            // Forecast time comes from the external header only for types that carry an external
            // forecast time.
            current.array.setForecastTime(current.externalHeader.getForecastTime());
        }
        incrementMemorySize(current.array.getMemorySize());
    }

    // Sets current.time and decides whether values at that time are accepted; the assert requires
    // the time to differ from the container's last time. The checks run in order (database range,
    // wanted period, time step), and only the last two update the counters.
    private void updateContainerTime() {
        long currentTime = this.currentTime;
        Container current = this.current;
        assert current.time != currentTime;

        current.time = currentTime;
        if (!isTimeSupportedByDatabase(currentTime)) {
            current.timeAccepted = false;
            logWarn("Date/Time " + new Date(currentTime) + " is outside supported range (" + supportedJdbcTimeStampPeriod + ") of database engine");
            return;
        }

        Period wantedPeriod = this.wantedPeriod;
        if (wantedPeriod != Period.ANY_TIME && !wantedPeriod.contains(currentTime)) {
            current.timeAccepted = false;
            current.timeOutsideWantedPeriodCount++;
            return;
        }

        TimeStep timeStep = current.fewsHeader.getTimeStep();
        long timeTolerance = current.timeTolerance;
        // Zero tolerance demands an exact time step time; otherwise the nearest step time must lie
        // within tolerance. Example: hourly step, 5-minute tolerance, 10:03 is 3 minutes from
        // 10:00 and is accepted, while 10:20 is 20 minutes off and counts as tolerance exceeded.
        boolean accepted = timeTolerance == 0 ? timeStep.isValidTime(currentTime) : Math.abs(timeStep.nearestTime(currentTime) - currentTime) <= timeTolerance;

        current.timeAccepted = accepted;
        if (accepted) {
            current.timeAcceptedCount++;
        } else {
            current.timeToleranceExceededCount++;
        }
    }

    private boolean isTimeSupportedByDatabase(long time) {
        // Since && binds tighter than ||, a time passes if it lies in the fixed 1900–2100 window
        // or in the supported JDBC period.
        return DateUtils.YEAR1900 <= time && time <= DateUtils.YEAR2100 || supportedJdbcTimeStampPeriod.contains(time);
    }

    // Builds one internal header from an external header, a mapped id and one candidate set,
    // filling missing location, parameter and ensemble from the set and defaults. Returns null
    // when no ensemble member fits or the header cannot be created, and the caller then skips this
    // set.
    private FewsTimeSeriesHeader createFewsHeader(TimeSeriesHeader header, InternalId id, TimeSeriesSet set) {
        Parameter parameter = id.getParameter();
        Location location = id.getLocation();
        String ensembleId = id.getEnsembleId();

        // Snapping and location id mapping exclude each other; the mapped location is discarded so
        // the set's default location is used.
        if ((!Double.isNaN(maximumHorizontalSnapDistanceMeters) || !Double.isNaN(maximumVerticalSnapDistanceMeters))  && location != null) {
            log.error("Config.Error. When the maximum snap distance is specified don't configure location id mapping\n" + idMap);
            location = null; // do not match on locationId.
        }

        if (header.getLocationId() == null && id.getLocation() == null && Double.isNaN(maximumHorizontalSnapDistanceMeters) && Double.isNaN(maximumVerticalSnapDistanceMeters) && set.getOriginalLocations().size() > 1) {
            log.warn("When the parser does not supply location ids use time series sets with one single location " + toString(header, id));
        }

        if (location == null) { // select default location
            // The first location valid in the view's geometry period is the default.
            location = set.getLocations(timeSeriesView.getGeometryAndRelationPeriod()).get(0);
        }

        if (parameter == null) { // select default parameter
            parameter = set.getParameter();
        }
        assert parameter.equals(set.getParameter());

        // Ensemble id falls back from the mapped id to the set's selection and then to
        // defaultEnsemble; the assert requires that chain to yield a non-null id.
        if (ensembleId == null) { // select default ensemble
            ensembleId = set.getEnsembleSelection().getEnsembleId();
        }

        if (ensembleId == null) {
            ensembleId = defaultEnsemble.getEnsembleId();
        }

        assert ensembleId != null;

        String ensembleMemberId = getEnsembleMemberId(set, header, id, ensembleId);

        if (ensembleMemberId == null) {
            return null;
        }

        // The main ensemble always uses the MAIN member, regardless of the derived member id.
        EnsembleMember member = ensembleId.equals("main") ? EnsembleMember.MAIN : new EnsembleMember(ensembleId, ensembleMemberId);
        if (overrulingEnsembleMember != null) {
            member = overrulingEnsembleMember;
        }

        try {
            if (!set.getTimeSeriesType().hasExternalForecastTime()) {
                // Non-forecast headers are created with the geometry period widened to ANY_TIME,
                // and that setting stays on the view afterwards.
                timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
                return timeSeriesView.createTimeSeriesHeader(set, location, member);
            } else {
                // Forecast search is disabled while the header is created, and the finally block
                // resets it to no periods even on failure.
                timeSeriesView.setForecastSearchPeriods(Period.NEVER);
                try {
                    FewsTimeSeriesHeader forecastHeader = timeSeriesView.createTimeSeriesHeader(set, location, member);
                    if (header.getForecastTime() != Long.MIN_VALUE) { // also true when value is Long.MAX_VALUE
                        forecastHeader = forecastHeader.createCopyNewExternalForecastTime(header.getForecastTime());
                    }
                    return forecastHeader;
                } finally {
                    timeSeriesView.setForecastSearchPeriods(Period.clasz.emptyArray());
                }
            }
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    // Chooses the member id in a fixed order: "0" for main, the set's single fixed member, a
    // single-member default ensemble, an explicitly mapped member when the selection contains it,
    // and finally a generated index. Null means the series is not wanted for this set.
    private String getEnsembleMemberId(TimeSeriesSet set, TimeSeriesHeader header, InternalId id, String requestedEnsembleId) {
        if (requestedEnsembleId.equals("main")) return "0";
        EnsembleSelection ensembleSelection = set.getEnsembleSelection();

        String singleFixedMemberId = ensembleSelection.getSingleFixedMemberId();
        if (singleFixedMemberId != null) return singleFixedMemberId;

        int defaultIndex = 0;

        String ensembleId = defaultEnsemble.getEnsembleId();
        // The default ensemble applies only when the set selects no members and its id equals the
        // requested one or is "general adapter loop"; with several members, its first member's int
        // id becomes the starting index.
        if (!ensembleSelection.hasMemberSelection() && (TextUtils.equals(ensembleId, requestedEnsembleId) || TextUtils.equals(ensembleId, "general adapter loop"))) {
            if (defaultEnsemble.size() == 1) return defaultEnsemble.get(0).getId();
            defaultIndex = defaultEnsemble.get(0).getIntId();
        }

        String memberId = id.getEnsembleMemberId();
        // An explicitly mapped member that the selection does not contain is rejected outright,
        // without falling back to a generated index.
        if (memberId != null) {
            if (ensembleSelection.containsMemberId(memberId)) {
                return memberId;
            } else  {
                if (log.isDebugEnabled()) {
                    log.debug("Ensemble member " + memberId + " for " + set.getParameter().getId() + " not specified in the time series set " + toString(header, id));
                }
                return null;
            }
        }

        // Gets the member index from incrementEnsembleIndex using the parameter, the starting
        // index and the forecast time, and accepts it only if the selection contains it.
        int memberIntId = incrementEnsembleIndex(set.getParameter(), defaultIndex, header.getForecastTime());
        if (ensembleSelection.containsMemberIntId(memberIntId)) {
            return TextUtils.toString(memberIntId);
        } else {
            if (log.isWarnEnabled()) {
                log.warn("Ensemble member for " + set.getParameter().getId() + " not specified in the time series set " + toString(header, id));
            }
            return null;
        }
    }

    // Returns every distinct internal header the external header maps to, in the order found, or
    // NONE. Results with several headers are still returned, and a unit mismatch among them is
    // only logged.
    public FewsTimeSeriesHeaders createFewsHeaders(TimeSeriesHeader header) {
        if (header instanceof FewsTimeSeriesHeader) {
            return new FewsTimeSeriesHeaders((FewsTimeSeriesHeader) header);
        }
        // Long.MAX_VALUE marks a forecast time the parser could not read, so the whole header is
        // skipped.
        if (header.getForecastTime() == Long.MAX_VALUE) {
            if (log.isDebugEnabled())
                log.debug(header + " skipped due parse error in forecast time");
            return FewsTimeSeriesHeaders.NONE;
        }
        externalIdsBuffer.clear();
        ExternalId id = externalIdsBuffer.add();
        id.copyFrom(header);
        // Clearing the location id makes the id map match without location, and the location is
        // then chosen by snapping or sigma filtering.
        if (!Double.isNaN(maximumHorizontalSnapDistanceMeters)) id.setLocationId(null);
        if (!Double.isNaN(maximumVerticalSnapDistanceMeters)) id.setLocationId(null);
        if (mapLocationsByLayerSigmaCoordinate) id.setLocationId(null);
        if (useStandardName) {
            if (header.getStandardName() != null) {
                id.setParameterId(null);
            } else {
                log.warn("When useStandardName=true is configured the parser should provide a standard name for all time series;" + header);
                return FewsTimeSeriesHeaders.NONE;
            }
        }

        idMap.toInternal(id, internalIdsBuffer);
        if (internalIdsBuffer.isEmpty()) {
            // The diagnostics reuse internalIdsBuffer, which is harmless only because the method
            // returns right after.
            logMessagesForUnmappableContent(id);
            return FewsTimeSeriesHeaders.NONE;
        }

        // The set removes duplicates across all internal ids and keeps insertion order.
        Set<FewsTimeSeriesHeader> uniqueHeaders = new LinkedHashSet<FewsTimeSeriesHeader>(1);
        int size = internalIdsBuffer.size();
        for (int i = 0; i < size; i++) {
            InternalId internalId = internalIdsBuffer.get(i);

            TimeSeriesSet[] sets;
            if (modifierName != null) {
                try {
                    // Modifier imports resolve sets from the header's modifier segments, narrow
                    // them to the mapped parameter and location, and force main-only ensembles; a
                    // failure skips only this internal id.
                    TimeSeriesSets modifierSets = resolveModifierTimeSeriesSets(getModifierSegmentNodes(header), modifierEditorId);
                    if (internalId.getParameter() != null) {
                        modifierSets = modifierSets.extractSubSets(internalId.getParameter());
                    }
                    sets = resolvedSetsToArray(filterForLocationId(internalId.getLocation(), modifierSets));
                    for (int j = 0; j < sets.length; j++) {
                        sets[j] = sets[j].createForEnsembleSelection(EnsembleSelection.ONLY_MAIN);
                    }
                } catch (Exception e) {
                    log.error("Error while trying to import mod type:" + modifierEditorId + " " + e.getMessage(), e);
                    continue;
                }
            } else {
                Parameter domainParameter = getDomainParameter(header);
                sets = findTimeSeriesSets(internalId.getParameter(), domainParameter, internalId.getQualifierSet(), internalId.getLocation(), internalId.getEnsembleId(), internalId.getEnsembleMemberId(), header.getTimeStep());
            }
            if (sets.length == 0) {
                if (log.isDebugEnabled())
                    log.debug("No time series set for " + toString(header, internalId) + " time series sets " + toTimeSeriesSetString());
            } else {
                if (useStandardName) {
                    sets = filterForStandardName(sets, header.getStandardName());
                }
                if (!Double.isNaN(maximumHorizontalSnapDistanceMeters)) {
                    // An invalid horizontal coordinate drops this internal id before any distance
                    // filtering.
                    if (!validateExternalHorizontalCoordinates(header)) continue;
                    sets = filterForHorizontalSnapDistance(sets, header.getGeometry(), maximumHorizontalSnapDistanceMeters);
                }
                if (!Double.isNaN(maximumVerticalSnapDistanceMeters)) {
                    sets = filterForVerticalSnapDistance(sets, header.getGeometry(), maximumVerticalSnapDistanceMeters);
                }
                if (mapLocationsByLayerSigmaCoordinate) {
                    sets = filterForLayerSigmaCoordinate(sets, header.getLayerSigmaCoordinate());
                }
                {
                    // matchCount counts only headers new to uniqueHeaders for this internal id, so
                    // duplicates of earlier matches do not trigger the warning.
                    int matchCount = 0;
                    for (TimeSeriesSet set : sets) {
                        FewsTimeSeriesHeader fewsHeader = createFewsHeader(header, internalId, set);
                        if (fewsHeader == null) continue;
                        if (uniqueHeaders.add(fewsHeader)) {
                            matchCount++;
                        }
                    }
                    if (matchCount > 1) {
                        log.warn("Multiple time series sets found for " + toString(header, internalId));
                    }
                }
                // Temporary locations take their geometry from the external header, depending on
                // whether it is a point, polygon or regular grid; other geometry types leave the
                // location unchanged.
                if (internalId.getLocation() != null && internalId.getLocation().isTemporary() && header.getGeometry() != null) {
                    if (header.getGeometry() instanceof GeoPoint)
                        internalId.getLocation().setTemporaryPointGeometry((GeoPoint) header.getGeometry());
                    else if (header.getGeometry() instanceof PolygonGeometry)
                        internalId.getLocation().setTemporaryPolygonGeometry((PolygonGeometry) header.getGeometry());
                    else if (header.getGeometry() instanceof RegularGridGeometry)
                        internalId.getLocation().setTemporaryGridGeometry(header.getGeometry());
                }
            }
        }

        if (uniqueHeaders.isEmpty()) {
            return FewsTimeSeriesHeaders.NONE;
        }

        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFrom(uniqueHeaders));

        if (headers.size() == 1) {
            return headers;
        }

        String details = "id map:" + idMap.getConfigFile() + "\n" + "external:" + header + "\n" + "internal:" + TextUtils.join(uniqueHeaders.toArray(), "\ninternal:") + "\n";

        // Multiple targets are reported only outside modifier imports: as debug when all share a
        // unit, otherwise as an error.
        if (modifierName == null) {
            if (headers.hasSingleUnit()) {
                if (log.isDebugEnabled()) log.debug("External maps to multiple internal time series\n" + details);
            } else {
                log.error("Can not map to multiple internal time series with different units\n" + details);
            }
        }

        return headers;
    }

    // Checks location and parameter alone; if both map on their own, the failure lies in their
    // combination and is only debug-logged. Both checks always run, so their warnings and the
    // location counter apply in every case.
    private void logMessagesForUnmappableContent(ExternalId id) {
        boolean locationMappable = isLocationMappable(id);
        boolean parameterMappable = isParameterMappable(id);
        if (locationMappable && parameterMappable && log.isDebugEnabled()) {
            log.debug("Import.Debug:" + "External id " + id + " can be not be mapped to FEWS parameter/location id with id map\n" + idMap.getConfigFile());
        }
        if (logWarningsForUnmappableQualifiers) {
            logUnmappableQualifiers(id);
        }
    }

    private String toTimeSeriesSetString() {
        if (timeSeriesSets == null) return " none";
        // Compares the exact runtime class, so subclasses of LocationSet are labelled plain "
        // locations".
        String locationsLabel = (Class) timeSeriesSets.getLocations().getClass() == LocationSet.class ? " locations set" : " locations";
        return " parameters " + timeSeriesSets.getParameters() + ", " +  locationsLabel + " " + timeSeriesSets.getLocations(timeSeriesView.getSystemTime());
    }

    // Queries the id map with the location id alone, overwriting internalIdsBuffer. On failure it
    // logs at warn or debug level, as configured, and increments unmappableLocationsCount.
    private boolean isLocationMappable(ExternalId id) {
        ExternalId mappingQuery = new ExternalId();
        mappingQuery.setLocationId(id.getLocationId());
        idMap.toInternal(mappingQuery, internalIdsBuffer);
        boolean locationMappable = !internalIdsBuffer.isEmpty();
        if (locationMappable) {
            return true;
        }
        String message = idMap.getConfigFile() == null ? "No FEWS location for external id {0} (without id map)" : "External location {0} can not be mapped to FEWS location";
        // The config file path is appended only at debug level, while parameter and qualifier
        // messages always include it.
        if (log.isDebugEnabled() && idMap.getConfigFile() != null) {
            message += " with id map\n" + idMap.getConfigFile();
        }
        if (logWarningsForUnmappableLocations) {
            if (log.isWarnEnabled()) {
                logWarn(MessageFormat.format("Import.Warn:" + message, id.getLocationId()));
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug(MessageFormat.format("Import.Debug:" + message, id.getLocationId()));
            }
        }
        unmappableLocationsCount++;
        return false;
    }

    // Same single-field query as isLocationMappable but for the parameter id; it keeps no counter
    // and appends the config file whenever one exists.
    private boolean isParameterMappable(ExternalId id) {
        ExternalId mappingQuery = new ExternalId();
        mappingQuery.setParameterId(id.getParameterId());
        idMap.toInternal(mappingQuery, internalIdsBuffer);
        boolean parameterMappable = !internalIdsBuffer.isEmpty();
        if (parameterMappable) {
            return true;
        }
        String message = idMap.getConfigFile() == null ? "No FEWS parameter for external id {0} (without id map)" : "External parameter {0} can not be mapped to FEWS parameter";
        if (idMap.getConfigFile() != null) {
            message += " with id map\n" + idMap.getConfigFile();
        }

        if (logWarningsForUnmappableParameters) {
            logWarn(MessageFormat.format("Import.Warn:" + message, id.getParameterId()));
        } else {
            if (log.isDebugEnabled()) {
                // Checks for thread interruption before the debug message is formatted and logged.
                ThreadUtils.checkInterrupted();
                log.debug(MessageFormat.format("Import.Debug:" + message, id.getParameterId()));
            }
        }
        return false;
    }

    // Tests each qualifier in its own query and logs a warning for every qualifier that maps to
    // nothing; mappable ones are skipped silently.
    private void logUnmappableQualifiers(ExternalId id) {
        for (int i = 0, qualifierCount = id.getQualifierCount(); i < qualifierCount; i++) {
            ExternalId mappingQuery = new ExternalId();
            String qualifierId = id.getQualifierId(i);
            mappingQuery.addQualifierId(qualifierId);
            idMap.toInternal(mappingQuery, internalIdsBuffer);
            boolean qualifierMappable = !internalIdsBuffer.isEmpty();
            if (qualifierMappable) {
                continue;
            }
            String message = idMap.getConfigFile() == null ? "No FEWS qualifier for external id {0} (without id map)" : "External qualifier {0} can not be mapped to FEWS qualifier";
            if (idMap.getConfigFile() != null) {
                message += " with id map\n" + idMap.getConfigFile();
            }

            logWarn(MessageFormat.format("Import.Warn:" + message, qualifierId));
        }
    }
}
