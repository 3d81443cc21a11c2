/*
 * Turns headers produced by an external parser into internal FEWS time series headers and prepares
 * storage for the values of the header being imported. createFewsHeaders copies the external
 * header into a reusable ExternalId, blanks fields that the configuration says must not steer
 * mapping, maps it through idMap into internal ids, finds and filters candidate time series sets
 * for each id, and builds deduplicated headers with createFewsHeader. The current Container
 * carries the chosen header, its lazily created array and per-time acceptance counters, which
 * ensureTimeSeriesArray and updateContainerTime fill in. getParserValueType derives the value type
 * from whichever current external value fields are set. The two id buffers are reused, so every id
 * map lookup overwrites the previous result.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.util.ExternalFloatsReference;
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
import org.apache.logging.log4j.util.Supplier;

public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
    private static final Logger log = LogManager.getLogger();

    /**
     * Used to create headers and empty arrays; createFewsHeader also changes its geometry and
     * relation period and its header factory's forecast search periods.
     */
    private final TimeSeriesView timeSeriesView;

    /**
     * Null means no sets filter: ensureTimeSeriesArray then rebuilds headers for the parser value
     * type, and toTimeSeriesSetString dereferences it without a check.
     */
    @Nullable private TimeSeriesSets timeSeriesSets = null;
    private TimeSeriesType timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
    /**
     * Dereferenced without a null check in createFewsHeaders and the mappability checks, so it
     * must be set before a non-FEWS header is passed in.
     */
    @Nullable private IdMap idMap = null;

    /**
     * NaN disables snapping; any other value clears the external location id before mapping and
     * filters the sets by distance instead.
     */
    private double maximumHorizontalSnapDistanceMeters = Double.NaN;
    private double maximumVerticalSnapDistanceMeters = Double.NaN;
    private boolean mapLocationsByLayerSigmaCoordinate = false;
    private boolean useStandardName = false;
    private boolean moduleInstanceAware = false;

    /**
     * Keyed by internal parameter; read by overruleExternalUnit.
     */
    @Nullable private Map<Parameter, String> overrulingUnits = null;
    /**
     * ANY_TIME skips the wanted period check in updateContainerTime.
     */
    private Period wantedPeriod = Period.ANY_TIME;

    /**
     * Incremented on every failed location lookup, whether or not a warning is logged.
     */
    private int unmappableLocationsCount = 0;
    private boolean logWarningsForUnmappableLocations = false;
    private boolean logWarningsForUnmappableParameters = false;
    private boolean logWarningsForUnmappableQualifiers = false;
    /**
     * When known, used to presize new arrays.
     */
    @Nullable private Period estimatedPeriod = null;
    /**
     * When set, replaces the member computed in createFewsHeader, but a null member id still skips
     * the header.
     */
    @Nullable private EnsembleMember overrulingEnsembleMember = null;
    private Ensemble defaultEnsemble = Ensemble.ONLY_MAIN;
    private boolean persistentConfigTimeSeriesImport = false;

    /**
     * Container for the header currently being imported; the methods below assume it is non-null.
     */
    @Nullable private Container current = null;
    private final RegionConfig regionConfig;

    /**
     * Creates the value array for the current header at most once, returning early when one
     * exists; the header must already be set, as the assertion checks.
     */
    private void ensureTimeSeriesArray() {
        assert current.fewsHeader != null;

        if (current.array != null) return;

        FewsTimeSeriesHeader fewsHeader = current.fewsHeader;
        // Example: a set configured as scalar while the parser supplied coverage values yields
        // GRID, so the header is recreated for that value type and swapped into fewsHeaders by
        // identity, keeping the list and current.fewsHeader consistent.
        if (timeSeriesSets == null && current.fewsHeader.getTimeSeriesSet().getValueType() != getParserValueType()) {
            // Recreate header with appropriate value type if not all header have been defined in time series sets filter
            TimeSeriesSet set = fewsHeader.getTimeSeriesSet().createForValueType(getParserValueType());
            try {
                fewsHeader = timeSeriesView.createTimeSeriesHeader(set, fewsHeader.getLocation());
            } catch (Exception e) {
                // Checked failures from header creation are rethrown unchecked, aborting the
                // import of this header.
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

        // The array is built on a copy with IrregularTimeStep, while current.fewsHeader keeps its
        // own time step, which updateContainerTime still checks against.
        if (current.temporaryTimeStep != null) {
            fewsHeader = fewsHeader.createCopyNewTimeStep(IrregularTimeStep.INSTANCE);
        }

        try {
            current.array = timeSeriesView.createEmptyTimeSeriesArray(fewsHeader);
            current.array.setRequiredGeometry(fewsHeader.getGeometry());
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
        // Read from current.fewsHeader, not from the irregular copy, which carries the same set.
        TimeSeriesType timeSeriesType = current.fewsHeader.getTimeSeriesType();
        // Presizing happens only with an estimated period and when the container closes on header
        // change.
        if (estimatedPeriod != null && current.closeOnHeaderChange)
            current.array.ensureCapacity(estimatedPeriod,
                    timeSeriesType.hasExternalForecastTime() ? 10000 : 10000);
        // Starts at positive infinity for each new array.
        current.finestValueResolution = Float.POSITIVE_INFINITY;

        // Types with an external forecast time take it from the external header of the current
        // container.
        if (timeSeriesType.hasExternalForecastTime())
            current.array.setForecastTime(current.externalHeader.getForecastTime());
        // Memory use is counted once per created array.
        incrementMemorySize(current.array.getMemorySize());
    }

    /**
     * Time last read by the parser; Long.MAX_VALUE until one is set.
     */
    private long currentTime = Long.MAX_VALUE;

    /**
     * Classifies the current time in a fixed order: outside the database range logs a warning and
     * counts nothing, outside the wanted period bumps timeOutsideWantedPeriodCount, otherwise the
     * time step decides between timeAcceptedCount and timeToleranceExceededCount. The assertion
     * requires the time to have changed since the last call.
     */
    private void updateContainerTime() {
        long currentTime = this.currentTime;
        Container current = this.current;
        assert current.time != currentTime;
        current.time = currentTime;
        if (!Period.MAX_DATABASE_PERIOD.contains(currentTime)) {
            current.timeAccepted = false;
            logWarn(String.format("Date/Time %tc is outside supported range (%s) of database engine",
                    currentTime, Period.MAX_DATABASE_PERIOD));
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
        // without tolerance the time must be on the time step, otherwise near enough to the nearest step time
        boolean accepted = timeTolerance == 0L ? timeStep.isValidTime(currentTime)
                : Math.abs(timeStep.nearestTime(currentTime) - currentTime) <= timeTolerance;
        current.timeAccepted = accepted;
        if (accepted) {
            current.timeAcceptedCount++;
        } else {
            current.timeToleranceExceededCount++;
        }
    }

    @Nullable private float[][] currentExternalDomainAxesValues = null;
    @Nullable private float[] currentExternalCoverageValues = null;
    @Nullable private ExternalFloatsReference currentExternalCoverageValuesReference = null;
    @Nullable private float[] currentExternalRatingCurveStageValues = null;
    private final UniqueList<PowerEquation> currentExternalRatingCurveEquations = PowerEquation.clasz.newUniqueList();
    @Nullable private String currentExternalSampleId = null;
    @Nullable private String modifierName = null;
    @Nullable private String modifierEditorId = null;

    /**
     * First match wins, so the checks' order sets priority: annotation gives TEXT, domain axes in
     * a persistent config import give LOOKUP_TABLE, then sample, profile geometry, coverage values
     * or reference, rating curve, and SCALAR when nothing is set. A sample id together with
     * coverage values yields SAMPLE.
     */
    private TimeSeriesValueType getParserValueType() {
        if (timeSeriesType == TimeSeriesType.ANNOTATION)
            return TimeSeriesValueType.TEXT;
        if (persistentConfigTimeSeriesImport && currentExternalDomainAxesValues != null)
            return TimeSeriesValueType.LOOKUP_TABLE; // for parser that fill persistent data set config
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

    @Nullable private Geometry currentGeometry = null;

    /**
     * Returns the unit unchanged for a none parameter, without an overruling map, or without an
     * entry for the parameter.
     */
    private String overruleExternalUnit(String unit, Parameter parameter) {
        if (parameter.isNone()) return unit;
        if (overrulingUnits == null) return unit;
        String overruledUnit = overrulingUnits.get(parameter);
        if (overruledUnit == null) return unit;
        log.debug("External unit %s overruled with %s %s", unit, overruledUnit, parameter);
        return overruledUnit;
    }

    /**
     * Resolves location, parameter and ensemble member from the internal id, falling back to the
     * set, then asks the view for a header; returns null when no ensemble member fits or the store
     * fails.
     */
    @Nullable private FewsTimeSeriesHeader createFewsHeader(TimeSeriesHeader externalHeader, InternalId id, TimeSeriesSet timeSeriesSet) {
        Parameter parameter = id.getParameter();
        Location location = id.getLocation();
        String ensembleId = id.getEnsembleId();
        // A mapped location conflicts with snapping, so it is logged as a config error and
        // dropped, letting the set's location be used.
        if ((!Double.isNaN(maximumHorizontalSnapDistanceMeters) || !Double.isNaN(maximumVerticalSnapDistanceMeters))
                && location != null) {
            log.error("Config.Error. When the maximum snap distance is specified don't configure location id mapping%n%s", idMap);
            location = null;
        }
        // Warns when neither parser nor id map nor snapping supplies a location and the set has
        // several, because the first one is then taken.
        if (externalHeader.getLocationId() == null && id.getLocation() == null &&
                Double.isNaN(maximumHorizontalSnapDistanceMeters) && Double.isNaN(maximumVerticalSnapDistanceMeters) &&
                timeSeriesSet.getOriginalLocations().size() > 1) {
            log.warn("When the parser does not supply location ids use time series sets with " +
                    "one single location %s", toString(externalHeader, id));
        }
        if (location == null) location = timeSeriesSet.getLocations(timeSeriesView.getGeometryAndRelationPeriod()).get(0);

        if (parameter == null) parameter = timeSeriesSet.getParameter();
        assert parameter.fastEquals(timeSeriesSet.getParameter());

        // Ensemble id falls back from the internal id to the set's selection, then to the default
        // ensemble.
        if (ensembleId == null) ensembleId = timeSeriesSet.getEnsembleSelection().getEnsembleId();
        if (ensembleId == null) ensembleId = defaultEnsemble.getEnsembleId();
        String ensembleMemberId = getEnsembleMemberId(timeSeriesSet, externalHeader, id, ensembleId);
        if (ensembleMemberId == null) return null;
        EnsembleMember ensembleMember = TextUtils.equals(ensembleId, "main") ? EnsembleMember.MAIN :
                new EnsembleMember(ensembleId, ensembleMemberId);

        if (overrulingEnsembleMember != null)
            ensembleMember = overrulingEnsembleMember;

        try {
            // Non-forecast types set the shared view's geometry and relation period to ANY_TIME
            // and leave it so after returning.
            if (!timeSeriesSet.getTimeSeriesType().hasExternalForecastTime()) {
                timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
                return timeSeriesView.createTimeSeriesHeader(timeSeriesSet, location, ensembleMember);
            } else {
                // Forecast search is disabled while creating the header and reset to an empty
                // array in finally, so an exception still restores it.
                timeSeriesView.getHeaderFactory().setForecastSearchPeriods(Period.NEVER);
                try {
                    FewsTimeSeriesHeader fewsHeader = timeSeriesView.createTimeSeriesHeader(timeSeriesSet, location, ensembleMember);
                    // Long.MIN_VALUE means the external header has no forecast time, so the set's
                    // header is kept.
                    if (externalHeader.getForecastTime() != Long.MIN_VALUE)
                        fewsHeader = fewsHeader.createCopyNewExternalForecastTime(externalHeader.getForecastTime());
                    return fewsHeader;
                } finally {
                    timeSeriesView.getHeaderFactory().setForecastSearchPeriods(Period.clasz.emptyArray());
                }
            }
        } catch (DataStoreException e) {
            // Store failures are logged and the set is skipped by returning null.
            log.error(e);
            return null;
        }
    }

    /**
     * Tries in order: main ensemble gives "0", a single fixed member in the selection, the default
     * ensemble when no member selection exists and it matches or is "general adapter loop", an
     * external member id that the selection contains, and finally an index from
     * incrementEnsembleIndex that the selection contains; null means the set does not take this
     * series.
     */
    @Nullable private String getEnsembleMemberId(TimeSeriesSet timeSeriesSet, TimeSeriesHeader externalHeader, InternalId id, String ensembleId) {
        // mem id is always 0 for main ensemble
        if (TextUtils.equals(ensembleId, "main")) return "0";

        // when there is only one member we can get direct access
        EnsembleSelection selection = timeSeriesSet.getEnsembleSelection();
        String selectedMemberId = selection.getSingleFixedMemberId();
        if (selectedMemberId != null) return selectedMemberId;

        // without a member selection fall back to the default ensemble when it matches
        int ensembleIndex = 0;
        String defaultEnsembleId = defaultEnsemble.getEnsembleId();
        if (!selection.hasMemberSelection() && (TextUtils.equals(defaultEnsembleId, ensembleId) || TextUtils.equals(defaultEnsembleId, "general adapter loop"))) {
            // With several default members the index starts from the first member's int id instead
            // of zero.
            if (defaultEnsemble.size() == 1) return defaultEnsemble.get(0).getId();
            ensembleIndex = defaultEnsemble.get(0).getIntId();
        }

        // when external ensemble has a member id than allow that one
        String externalEnsembleMemberId = id.getEnsembleMemberId();
        if (externalEnsembleMemberId != null) {
            if (selection.containsMemberId(externalEnsembleMemberId)) return externalEnsembleMemberId;  // Allow any configured name that is on the time series set selection itself
            if (log.isDebugEnabled()) log.debug("Ensemble member %s for %s not specified in the time series set %s", externalEnsembleMemberId, timeSeriesSet.getParameter().getId(), toString(externalHeader, id));
            return null;
        }

        // ensemble index based on parameter and forecast time
        ensembleIndex = incrementEnsembleIndex(timeSeriesSet.getParameter(), ensembleIndex, externalHeader.getForecastTime());

        // when the external ensemble index is selected allow that
        if (selection.containsMemberIntId(ensembleIndex)) return TextUtils.toString(ensembleIndex);

        if (log.isWarnEnabled()) log.warn("Ensemble member for %s not specified in the time series set %s", timeSeriesSet.getParameter().getId(), toString(externalHeader, id));
        return null;
    }

    /**
     * Returns NONE when nothing maps, so callers can skip the table; FEWS headers pass through
     * unmapped.
     */
    public final FewsTimeSeriesHeaders createFewsHeaders(TimeSeriesHeader externalHeader) {
        if (externalHeader instanceof FewsTimeSeriesHeader) return new FewsTimeSeriesHeaders((FewsTimeSeriesHeader) externalHeader);
        // Long.MAX_VALUE marks a forecast time the parser could not read.
        if (externalHeader.getForecastTime() == Long.MAX_VALUE) {
            if (log.isDebugEnabled()) log.debug("%s skipped due parse error in forecast time", externalHeader);
            return FewsTimeSeriesHeaders.NONE; // Skip import of this table if the forecast time is unreadable
        }
        // The buffer is reused; after clearing, the id added is its single entry.
        externalIdsBuffer.clear();
        ExternalId id = externalIdsBuffer.add();
        id.copyFrom(externalHeader);
        // With snapping or sigma mapping the location is chosen by the filters below, so the
        // external location id must not steer the id map.
        if (!Double.isNaN(maximumHorizontalSnapDistanceMeters)) id.setLocationId(null);
        if (!Double.isNaN(maximumVerticalSnapDistanceMeters)) id.setLocationId(null);
        if (mapLocationsByLayerSigmaCoordinate) id.setLocationId(null);
        // Module instance ids take part in mapping only for module-instance-aware imports or
        // one-to-one maps.
        if (!moduleInstanceAware && !(idMap instanceof OneToOneIdMap)) id.setModuleInstanceId(null);
        if (useStandardName) {
            if (externalHeader.getStandardName().isNone()) {
                log.warn("When useStandardName=true is configured the parser should provide a standard " +
                        "name for all time series;%s", externalHeader);
                return FewsTimeSeriesHeaders.NONE;
            }
            // With standard names the parameter is matched by filterForStandardName, so the
            // external parameter id is cleared.
            id.setParameterId(null);
        }
        // Fills internalIdsBuffer with zero or more internal ids, passing the external unit along.
        idMap.toInternal(id, externalHeader.getUnit(), internalIdsBuffer);
        if (internalIdsBuffer.isEmpty()) {
            logMessagesForUnmappableContent(id);
            return FewsTimeSeriesHeaders.NONE;
        }

        // Deduplicates headers across internal ids and sets while keeping first-found order.
        Set<FewsTimeSeriesHeader> matchingHeaders = new LinkedHashSet<FewsTimeSeriesHeader>(1);
        for (int i = 0, size = internalIdsBuffer.size(); i < size; i++) {
            final InternalId internalId = internalIdsBuffer.get(i);

            TimeSeriesSet[] timeSeriesSets;

            // Modifier path: sets come from the modifier's segments and editor id, narrowed to the
            // mapped parameter and location and forced to the main ensemble; any failure logs and
            // moves to the next internal id.
            if (modifierName != null) {
                try {
                    TimeSeriesSets modified = resolveModifierTimeSeriesSets(getModifierSegmentNodes(externalHeader), modifierEditorId);
                    if (internalId.getParameter() != null) {
                        modified = modified.extractSubSets(internalId.getParameter());
                    }
                    timeSeriesSets = resolvedSetsToArray(filterForLocationId(internalId.getLocation(), modified));
                    for (int k = 0; k < timeSeriesSets.length; k++) {
                        // in modifier context only the main ensemble is used
                        timeSeriesSets[k] = timeSeriesSets[k].createForEnsembleSelection(EnsembleSelection.ONLY_MAIN);
                    }
                } catch (Exception e) {
                    log.error("Error while trying to import mod type:%s %s", modifierEditorId, e);
                    continue;
                }
            } else {
                // multiple time series sets can be found for the parser for multi column external time series
                Parameter domainParameter = getDomainParameter(externalHeader);
                ModuleInstanceDescriptor moduleInstanceDescriptor = null;
                // The module instance descriptor comes from the internal id when mapped, else from
                // the region config by external module instance id; a missing external id is a
                // config error that aborts the import.
                if (moduleInstanceAware) {
                    if (externalHeader.getModuleInstanceId() == null)
                        throw new RuntimeException("Config.Error: the import is moduleInstance aware, but module " +
                                "instance is either not specified in import data or not parsed by the import.");
                    moduleInstanceDescriptor = internalId.getModuleInstanceDescriptor() == null ?
                            regionConfig.getModuleInstanceDescriptors().get(externalHeader.getModuleInstanceId()) :
                            internalId.getModuleInstanceDescriptor();
                }
                timeSeriesSets = findTimeSeriesSets(
                        internalId.getParameter(), domainParameter, internalId.getQualifierSet(),
                        internalId.getLocation(), internalId.getEnsembleId(), internalId.getEnsembleMemberId(),
                        externalHeader.getTimeStep(), moduleInstanceDescriptor);
            }

            if (timeSeriesSets.length == 0) {
                if (log.isDebugEnabled())
                    log.debug("No time series set for %s time series sets %s", toString(externalHeader, internalId), toTimeSeriesSetString());
                continue;
            }

            if (useStandardName) {
                timeSeriesSets = filterForStandardName(timeSeriesSets, externalHeader.getStandardName());
            }

            // Invalid external coordinates skip this internal id before the horizontal snap filter
            // runs.
            if (!Double.isNaN(maximumHorizontalSnapDistanceMeters)) {
                if (!validateExternalHorizontalCoordinates(externalHeader)) continue;
                timeSeriesSets = filterForHorizontalSnapDistance(timeSeriesSets,
                        externalHeader.getGeometry(), maximumHorizontalSnapDistanceMeters);
            }

            if (!Double.isNaN(maximumVerticalSnapDistanceMeters)) {
                timeSeriesSets = filterForVerticalSnapDistance(timeSeriesSets, externalHeader.getGeometry(),
                        maximumVerticalSnapDistanceMeters);
            }

            if (mapLocationsByLayerSigmaCoordinate) {
                timeSeriesSets = filterForLayerSigmaCoordinate(timeSeriesSets, externalHeader.getLayerSigmaCoordinate());
            }

            // Counts only headers new to the set, so one header reached through several sets does
            // not trigger the warning.
            int count = 0;
            for (TimeSeriesSet timeSeriesSet : timeSeriesSets) {
                FewsTimeSeriesHeader fewsHeader = createFewsHeader(externalHeader, internalId, timeSeriesSet);
                if (fewsHeader != null)
                    if (matchingHeaders.add(fewsHeader))
                        count++;
            }

            if (count > 1) {
                // The Supplier defers building the message until the warning is actually logged.
                log.warn("Multiple time series sets found for %s", new Supplier<String>() {
                    @Override
                    public String get() { return toString(externalHeader, internalId);}
                });
            }
            // A temporary location takes the external geometry as point, polygon or regular grid;
            // other geometry types are not stored.
            if (internalId.getLocation() != null && internalId.getLocation().isTemporary() && externalHeader.getGeometry() != null) {
                if (externalHeader.getGeometry() instanceof GeoPoint) {
                    internalId.getLocation().setTemporaryPointGeometry((GeoPoint) externalHeader.getGeometry());
                } else if (externalHeader.getGeometry() instanceof PolygonGeometry) {
                    internalId.getLocation().setTemporaryPolygonGeometry((PolygonGeometry) externalHeader.getGeometry());
                } else if (externalHeader.getGeometry() instanceof RegularGridGeometry) {
                    internalId.getLocation().setTemporaryGridGeometry(externalHeader.getGeometry());
                }
            }
        }

        if (matchingHeaders.isEmpty())
            return FewsTimeSeriesHeaders.NONE;

        FewsTimeSeriesHeaders fewsHeaders = new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFrom(matchingHeaders));
        // One destination returns without building the diagnostic message.
        if (fewsHeaders.size() == 1) {
            return fewsHeaders;
        }

        String message = String.format("id map:%s%nExternal:%s%nInternal:%s%n",
                idMap.getConfigFile(), externalHeader, TextUtils.join(matchingHeaders.toArray(), "\ninternal:"));

        if (modifierName != null)
            return fewsHeaders; // in modifier context multiple destinations are not reported

        // Several destinations with one unit are debug-logged; with different units an error is
        // logged; both return the headers.
        if (fewsHeaders.hasSingleUnit()) {
            if (log.isDebugEnabled())
                log.debug("External maps to multiple internal time series%n%s", message);
        } else {
            // Impossible a single value can be converted to multiple units
            log.error("Can not map to multiple internal time series with different units%n%s", message);
            return fewsHeaders;
        }
        return fewsHeaders;
    }

    /**
     * Shared output of every toInternal call here, including the mappability checks, which
     * overwrite it.
     */
    private final InternalIds internalIdsBuffer = new InternalIds();
    private final ExternalIds externalIdsBuffer = new ExternalIds();

    /**
     * Diagnoses why an external id did not map. Returns at once when no warning is configured and
     * debug is off, saving extra id map lookups. Both the location and parameter checks run so
     * each logs its own failure; when both map alone, the combination is debug-logged; qualifiers
     * are checked only when both map.
     */
    private void logMessagesForUnmappableContent(ExternalId id) {
        if (!logWarningsForUnmappableQualifiers && !logWarningsForUnmappableLocations && !logWarningsForUnmappableParameters && !log.isDebugEnabled()) {
            return;
        }
        boolean locationMapped = isLocationMappable(id);
        boolean parameterMapped = isParameterMappable(id);

        if (locationMapped && parameterMapped) {
            log.debug("Import.Debug:External id %s can not be mapped to FEWS parameter/location id with " +
                    "id map%n%s", id, idMap.getConfigFile());
        }
        if (!locationMapped) {
            return;
        }
        if (!parameterMapped) {
            return;
        }
        if (logWarningsForUnmappableQualifiers) {
            logUnmappableQualifiers(id);
        }
    }

    /**
     * Needs timeSeriesSets to be non-null; labels the locations by whether they come as a
     * LocationSet and lists them at the view's system time.
     */
    private String toTimeSeriesSetString() {
        Object locations = timeSeriesSets.getLocations();
        String type = locations.getClass() == LocationSet.class ? " locations set" : " locations";
        return " parameters " + timeSeriesSets.getParameters() +
                ", " + type + " " + timeSeriesSets.getLocations(timeSeriesView.getSystemTime());
    }

    /**
     * Maps the location id alone, without unit, into the shared buffer; {0} in the MessageFormat
     * pattern receives the external location id, and the id map file is appended only when
     * debugging.
     */
    private boolean isLocationMappable(ExternalId externalId) {
        ExternalId locationExternalId = new ExternalId();
        locationExternalId.setLocationId(externalId.getLocationId());
        idMap.toInternal(locationExternalId, null, internalIdsBuffer);
        boolean mappable = !internalIdsBuffer.isEmpty();
        if (!mappable) {
            String message = idMap.getConfigFile().isNone() ? "No FEWS location for external id {0} (without id map)" :
                    "External location {0} can not be mapped to FEWS location";
            if (log.isDebugEnabled() && !idMap.getConfigFile().isNone()) {
                message += String.format(" with id map%n%s", idMap.getConfigFile()) ;
            }

            if (logWarningsForUnmappableLocations) {
                if (log.isWarnEnabled()) {
                    logWarn(MessageFormat.format("Import.Warn:" + message, externalId.getLocationId()));
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug(MessageFormat.format("Import.Debug:" + message, externalId.getLocationId()));
                }
            }
            unmappableLocationsCount++;
        }
        return mappable;
    }

    /**
     * Same check for the parameter id alone; here the id map file is appended whenever one exists,
     * and the thread's interrupt status is checked before debug logging.
     */
    private boolean isParameterMappable(ExternalId externalId) {
        ExternalId parameterExternalId = new ExternalId();
        parameterExternalId.setParameterId(externalId.getParameterId());
        idMap.toInternal(parameterExternalId, null, internalIdsBuffer);
        boolean mappable = !internalIdsBuffer.isEmpty();
        if (!mappable) {
            String message = idMap.getConfigFile().isNone() ? "No FEWS parameter for external id {0} (without id map)" :
                    "External parameter {0} can not be mapped to FEWS parameter";
            if (!idMap.getConfigFile().isNone()) {
                message += " with id map\n" + idMap.getConfigFile();
            }
            if (logWarningsForUnmappableParameters) {
                logWarn(MessageFormat.format("Import.Warn:" + message, externalId.getParameterId()));
            } else if (log.isDebugEnabled()) {
                ThreadUtils.checkInterrupted();
                log.debug(MessageFormat.format("Import.Debug:" + message, externalId.getParameterId()));
            }
        }
        return mappable;
    }
}
