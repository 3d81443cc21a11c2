/*
 * Collects time series that a parser reports to it, resolves each external header to internal time
 * series sets, and buffers values in containers until enough is pending to flush. Lookup falls
 * back step by step through configured sets, and when no sets are configured it builds an ad hoc
 * set. Containers are kept in openContainers, keyed by the external header, and current is the one
 * being filled. Memory that is not yet flushed is counted either per container or directly in the
 * handler totals. closeOnHeaderChange must run before isFlushRequired, because closing a container
 * is what moves its deferred memory into those totals.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Nullable;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ResolveInChartProvider;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.SegmentWorkflow;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds per-import state: the configuration used to resolve headers, the open containers, and the
 * pending memory totals that decide when to flush.
 */
public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
    private static final Logger log = LogManager.getLogger();
    /**
     * Shared builder that createTimeSeriesSet reconfigures completely for each ad hoc set it
     * builds.
     */
    private final TimeSeriesSet.Builder timeSeriesSetBuilder;
    /**
     * Supplies the system time, the geometry and relation period, the creator module instance and
     * the default expiry used while resolving and creating sets.
     */
    private final TimeSeriesView timeSeriesView;

    /**
     * When null, privateFindTimeSeriesSets skips all searching and returns one freshly created
     * set.
     */
    @Nullable
    private TimeSeriesSets timeSeriesSets = null;
    /**
     * When non-null, createTimeSeriesSet picks TEXT or RATING_CURVE instead of the parser's value
     * type.
     */
    @Nullable
    private Locations locations = null;
    private TimeSeriesType timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
    /**
     * Used by logUnmappableQualifiers to map each qualifier on its own.
     */
    @Nullable
    private IdMap idMap = null;
    /**
     * Time zone in which formatCurrentTime renders currentExternalTime.
     */
    private TimeZone defaultTimeZone = TimeZoneUtils.GMT;
    /**
     * Last formatter in use; it is handed back to FastDateFormat.getInstance on each call.
     */
    @Nullable
    private FastDateFormat dateFormat = null;
    private boolean logInfoForSuccessfullyImportedTimeSeries = false;

    /**
     * One container per external header; removing an entry makes the next values for that header
     * start a new container.
     */
    private final Map<TimeSeriesHeader, Container> openContainers = new HashMap<>();
    /**
     * Bytes waiting to be flushed: increments from incrementally flushable containers plus sizes
     * moved in by closeContainer.
     */
    private long unflushedMemorySize = 0L;
    private final ArrayList<MemorySizeProvider> unflushedMemorySizeProviders = new ArrayList<>();
    /**
     * isFlushRequired treats Long.MIN_VALUE as "no next time known" and then skips its
     * time-distance checks.
     */
    private long currentExternalTime = Long.MAX_VALUE;
    /**
     * While this is not NONE, isFlushRequired always answers false.
     */
    private Sample currentSample = Sample.NONE;
    @Nullable
    private Container current = null;

    /**
     * When true, created sets with a parameter get synch level -1 instead of 1.
     */
    private boolean persistentConfigTimeSeriesImport = false;
    /**
     * Last ensemble index handed out per parameter and time, kept by incrementEnsembleIndex.
     */
    private final Map<CompoundKey<Parameter, Long>, Integer> parameterEnsembleIndexMap = new HashMap<>();
    /**
     * Flags collected during the import and reported together by logInvalidFlags.
     */
    private final Set<String> invalidFlags = new HashSet<>();

    private final RegionConfig regionConfig;
    /**
     * Reused output buffer for idMap.toInternal; only its emptiness after each call is inspected
     * here.
     */
    private final InternalIds internalIdsBuffer = new InternalIds();
    private final DataStore dataStore;

    /**
     * Maps every qualifier separately, together with the original location and parameter, so each
     * warning names the exact qualifier that failed. For example, qualifiers A and B, where only B
     * has no mapping, produce one warning for B.
     */
    private void logUnmappableQualifiers(ExternalId externalId) {
        int count = externalId.getQualifierCount();
        for (int i = 0; i < count; i++) {
            ExternalId id = new ExternalId();
            id.setLocationId(externalId.getLocationId());
            id.setParameterId(externalId.getParameterId());
            String qualifierId = externalId.getQualifierId(i);
            id.addQualifierId(qualifierId);
            idMap.toInternal(id, null, internalIdsBuffer);
            boolean hasQualifier = !internalIdsBuffer.isEmpty();
            if (!hasQualifier) {
                // The wording depends on whether the id map has a config file; when it does, that
                // file is appended on a new line, and MessageFormat puts the qualifier id into
                // {0}.
                String warn = this.idMap.getConfigFile().isNone() ? "No FEWS qualifier for external id {0} " + "(without id map)"
                        : "External qualifier {0} can not be mapped to FEWS qualifier";
                if (!this.idMap.getConfigFile().isNone()) warn += " with id map\n" + this.idMap.getConfigFile();
                logWarn(MessageFormat.format("Import.Warn:" + warn, qualifierId));
            }
        }
    }

    /**
     * Returns false and logs an error unless the header has a geometry with exactly one point
     * whose x and y are both numbers. The single-point check comes before getX(0) and getY(0), so
     * index 0 is only read when it exists.
     */
    private static boolean validateExternalHorizontalCoordinates(TimeSeriesHeader header) {
        Geometry geometry = header.getGeometry();
        if (geometry == null) {
            log.error("When the maximumSnapDistance is configured the parser should provide x,y coordinates for all time series; %s", header);
            return false;
        }
        if (geometry.size() != 1) {
            log.error("When the maximumSnapDistance is configured the parser should provide a single point per time series; %s", header);
            return false;
        }
        if (Double.isNaN(geometry.getX(0))) {
            log.error("When the maximumSnapDistance is configured the parser should provide x coordinates for all time series; %s", header);
            return false;
        }
        if (Double.isNaN(geometry.getY(0))) {
            log.error("When the maximumSnapDistance is configured the parser should provide y coordinates for all time series; %s", header);
            return false;
        }
        return true;
    }

    /**
     * Same pattern as the horizontal check, but only the z coordinate of the single point must be
     * a number.
     */
    private static boolean validateExternalVerticalCoordinates(TimeSeriesHeader header) {
        Geometry geometry = header.getGeometry();
        if (geometry == null) {
            log.error("When the maximumVerticalSnapDistance is configured the parser should provide z coordinates for all time series; %s", header);
            return false;
        }
        if (geometry.size() != 1) {
            log.error("When the maximumVerticalSnapDistance is configured the parser should provide a single point per time series; %s", header);
            return false;
        }
        if (Double.isNaN(geometry.getZ(0))) {
            log.error("When the maximumVerticalSnapDistance is configured the parser should provide z coordinates for all time series; %s", header);
            return false;
        }
        return true;
    }

    /**
     * Gathers segment workflows: a leaf node contributes its own workflow, and any other node
     * contributes the workflows of its direct children only. The sets resolved for the modifier
     * type are returned, even when empty. An empty result raises DataStoreException only when the
     * modifier type resolves in chart.
     */
    private TimeSeriesSets resolveModifierTimeSeriesSets(SegmentNode[] segments, String modifierId) throws DataStoreException {
        ArrayBuilder builder = SegmentWorkflow.clasz.newArrayBuilder();
        for (SegmentNode segment : segments) {
            if (segment.isLeaf()) {
                builder.add(segment.getSegmentWorkflow());
            } else for (int i = 0; i < segment.getChildNodes().size(); i++) {
                SegmentNode child = segment.getChildNodes().get(i);
                builder.add(child.getSegmentWorkflow());
            }
        }
        ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modifierId);
        TimeSeriesSets sets = resolveTimeSeriesSets((SegmentWorkflow[]) builder.build(), modifierType);
        if(!sets.isEmpty()) return sets;
        // Only reached when no sets were resolved.
        if (modifierType instanceof ResolveInChartProvider && ((ResolveInChartProvider)modifierType).isResolveInChart()) {
            throw new DataStoreException("This modifierType is not support for import");
        }
        return sets;

    }
    /**
     * Handles three cases, evaluated at the view's system time. With one parameter and several
     * locations, it yields one set per location, taking the first sub-set, so 1 parameter and 3
     * locations give 3 sets. With exactly one location, it copies all sets. In every other case,
     * such as several parameters over several locations or no locations, it returns an empty
     * array.
     */
    private TimeSeriesSet[] resolvedSetsToArray(TimeSeriesSets timeSeriesSets){
        // this is used to split the time series sets if for one parameter there are more locations
        TimeSeriesSet[] timeSeriesSetsInternal = TimeSeriesSet.clasz.emptyArray();
        if (timeSeriesSets.getParameters().size() == 1 && timeSeriesSets.getLocations(timeSeriesView.getSystemTime()).size() > 1) {
            Locations locations = timeSeriesSets.getLocations(timeSeriesView.getSystemTime());
            timeSeriesSetsInternal = new TimeSeriesSet[locations.size()];
            for(int i=0; i<timeSeriesSetsInternal.length; i++){
                timeSeriesSetsInternal[i] = timeSeriesSets.createSubSets( locations.get(i)).get(0);
            }
        } else if (timeSeriesSets.getLocations(timeSeriesView.getSystemTime()).size() == 1) {
            timeSeriesSetsInternal = new TimeSeriesSet[timeSeriesSets.size()];
            int size = timeSeriesSets.size();
            for (int i = 0; i < size; i++) {
                timeSeriesSetsInternal[i] = timeSeriesSets.get(i);
            }
        }
        return timeSeriesSetsInternal;
    }

    /**
     * A null location means no filtering, so the sets are returned unchanged.
     */
    private static TimeSeriesSets filterForLocationId(@Nullable Location location, TimeSeriesSets timeSeriesSets) {
        return location == null ? timeSeriesSets : timeSeriesSets.createSubSets(location);
    }

    /**
     * Modifier types without configured filters return NONE without calling the module config
     * quick scanner.
     */
    private TimeSeriesSets resolveTimeSeriesSets(SegmentWorkflow[] segments, ModifierType modifierType)
            throws DataStoreException {
        TimeSeriesFilters filters = regionConfig.getModifierTypes().getModifierTypesTimeSeriesFilters().get(modifierType);
        if (filters == null) return TimeSeriesSets.NONE;
        return dataStore.getConfig().getModuleConfigQuickScanner().getTimeSeriesSets(filters, timeSeriesView.getGeometryAndRelationPeriod(),regionConfig, segments);

    }

    /**
     * Treats each header qualifier id as a topology node id, skips ids that resolve to NONE, and
     * keeps the qualifier order.
     */
    private SegmentNode[] getModifierSegmentNodes(TimeSeriesHeader header) {
        ArrayBuilder builder = SegmentNode.clasz.newArrayBuilder();
        for (int i = 0; i < header.getQualifierCount(); i++) {
            String qualifierId = header.getQualifierId(i);
            SegmentNode segmentNode = regionConfig.getTopology().getNode(qualifierId);
            if (segmentNode.isNone()) continue;
            builder.add(segmentNode);
        }
        return (SegmentNode[]) builder.build();
    }

    /**
     * For a header without qualifiers, it first searches with QualifierSet.NONE, so sets without
     * qualifiers win. Only if none match does it repeat the search with the null qualifier set.
     */
    private TimeSeriesSet[] findTimeSeriesSets(@Nullable Parameter parameter, @Nullable Parameter domainParameter,
                                               @Nullable QualifierSet qualifierSet, @Nullable Location location, @Nullable String ensembleId,
                                               @Nullable String ensembleMemberId, @Nullable TimeStep timeStep, @Nullable ModuleInstanceDescriptor moduleInstanceDescriptor) {
        if (qualifierSet == null) {
            TimeSeriesSet[] localTimeSeriesSets = privateFindTimeSeriesSets(parameter, domainParameter, QualifierSet.NONE, location, ensembleId,
                    ensembleMemberId, timeStep, moduleInstanceDescriptor);
            if (localTimeSeriesSets.length > 0) return localTimeSeriesSets;
        }
        return privateFindTimeSeriesSets(parameter, domainParameter, qualifierSet, location, ensembleId, ensembleMemberId, timeStep, moduleInstanceDescriptor);
    }

    /**
     * Tries progressively looser searches and returns the first non-empty one. It first keeps the
     * ensemble member id, dropping the time step, then the ensemble id, then both. It then drops
     * the member id and repeats that order. For example, a header whose time step matches no set
     * but whose ensemble id does is resolved by the second find.
     */
    private TimeSeriesSet[] privateFindTimeSeriesSets(@Nullable Parameter parameter, @Nullable Parameter domainParameter,
                                                      @Nullable QualifierSet qualifierSet, @Nullable Location location, @Nullable String ensembleId,
                                                      @Nullable String ensembleMemberId, @Nullable TimeStep timeStep, @Nullable ModuleInstanceDescriptor moduleInstanceDescriptor) {
        if (timeSeriesSets == null)
            return new TimeSeriesSet[]{createTimeSeriesSet(parameter, domainParameter, qualifierSet, location, ensembleId, ensembleMemberId,
                    timeStep, moduleInstanceDescriptor)};

        // Every search is limited to the view's geometry and relation period.
        Period geometryAndRelationPeriod = timeSeriesView.getGeometryAndRelationPeriod();
        TimeSeriesSet[] results = timeSeriesSets.find(parameter, qualifierSet, location, ensembleId, ensembleMemberId, timeStep, geometryAndRelationPeriod, moduleInstanceDescriptor);
        if (results.length > 0) return results;
        results = timeSeriesSets.find(parameter, qualifierSet, location, ensembleId, ensembleMemberId, null, geometryAndRelationPeriod, moduleInstanceDescriptor);
        if (results.length > 0) return results;
        results = timeSeriesSets.find(parameter, qualifierSet, location, null, ensembleMemberId, timeStep, geometryAndRelationPeriod, moduleInstanceDescriptor);
        if (results.length > 0) return results;
        results = timeSeriesSets.find(parameter, qualifierSet, location, null, ensembleMemberId, null, geometryAndRelationPeriod, moduleInstanceDescriptor);
        if (results.length > 0) return results;

        results = timeSeriesSets.find(parameter, qualifierSet, location, ensembleId, null, timeStep, geometryAndRelationPeriod, moduleInstanceDescriptor);
        if (results.length > 0) return results;
        results = timeSeriesSets.find(parameter, qualifierSet, location, ensembleId, null, null, geometryAndRelationPeriod, moduleInstanceDescriptor);
        if (results.length > 0) return results;
        results = timeSeriesSets.find(parameter, qualifierSet, location, null, null, timeStep, geometryAndRelationPeriod, moduleInstanceDescriptor);
        if (results.length > 0) return results;
        results = timeSeriesSets.find(parameter, qualifierSet, location, null, null, null, geometryAndRelationPeriod, moduleInstanceDescriptor);
        if (results.length > 0) return results;
        // When the configured sets use qualifiers, the empty result is returned without trying the
        // qualifier-less searches.
        if (timeSeriesSets.containsQualifiers()) return results;
        //Try without qualifiers
        results = timeSeriesSets.find(parameter, null, location, ensembleId, ensembleMemberId, timeStep, geometryAndRelationPeriod, moduleInstanceDescriptor);
        if (results.length > 0) return results;
        results = timeSeriesSets.find(parameter, null, location, ensembleId, ensembleMemberId, null, geometryAndRelationPeriod, moduleInstanceDescriptor);
        if (results.length > 0) return results;
        return timeSeriesSets.find(parameter, null, location, null, null, null, geometryAndRelationPeriod, moduleInstanceDescriptor);
    }

    /**
     * Builds a set for data that matched no configured set.
     */
    private TimeSeriesSet createTimeSeriesSet(@Nullable Parameter parameter, @Nullable Parameter domainParameter, @Nullable QualifierSet qualifierSet,
                                              @Nullable Location location, @Nullable String ensembleId, @Nullable String ensembleMemberId,
                                              @Nullable TimeStep timeStep, @Nullable ModuleInstanceDescriptor moduleInstanceDescriptor) {
        TimeSeriesValueType valueType;
        // A null parameter, or configured locations, gives TEXT for annotations and RATING_CURVE
        // otherwise; only a parameter without configured locations uses the parser's value type.
        if (parameter == null || locations != null)
            valueType = timeSeriesType == TimeSeriesType.ANNOTATION ? TimeSeriesValueType.TEXT : TimeSeriesValueType.RATING_CURVE;
        else valueType = getParserValueType();

        // A lookup table needs a domain parameter; without one this throws an illegal state
        // exception.
        ExceptionUtils.illegalStateWhen(valueType == TimeSeriesValueType.LOOKUP_TABLE && domainParameter == null,
                "valueType == TimeSeriesValueType.LOOKUP_TABLE && domainParameter == null");

        // Null parameters, historical events, rating curves and lookup tables get no module
        // instance. Other sets take the given descriptor, or the view's creator when it is null.
        final ModuleInstanceDescriptors moduleInstanceDescriptors = parameter == null
                || timeSeriesType == TimeSeriesType.HISTORICAL_EVENT
                || valueType == TimeSeriesValueType.RATING_CURVE || valueType == TimeSeriesValueType.LOOKUP_TABLE
                ? ModuleInstanceDescriptor.NONE
                : ObjectUtils.defaultIfNull(moduleInstanceDescriptor, timeSeriesView.getCreatorModuleInstanceDescriptor());

        // Temporary types get 9; other types get 1 with a parameter outside a persistent config
        // import, and -1 otherwise. This must be computed before the parameter is replaced by NONE
        // below.
        int synchLevel = timeSeriesType.isTemporary() ? 9 : parameter != null
                && !persistentConfigTimeSeriesImport ? 1 : -1;
        // Comes after the null tests above, because afterwards the parameter is never null.
        if (parameter == null) parameter = Parameter.NONE;
        // Only the exact RelativeEquidistantTimeStep class is replaced by the irregular step;
        // subclasses are kept.
        if (timeStep != null && timeStep.getClass() == RelativeEquidistantTimeStep.class) timeStep = IrregularTimeStep.INSTANCE;
        // Temporary types keep Long.MIN_VALUE. A non-temporary, non-simulated type whose view
        // default is Long.MIN_VALUE gets 100 times the maximum year length instead, while a
        // simulated type keeps Long.MIN_VALUE.
        long expiryTimeSpanMillis = timeSeriesType.isTemporary() ? Long.MIN_VALUE : timeSeriesView
                .getDefaultExpiryTimeSpanMillis();
        if (expiryTimeSpanMillis == Long.MIN_VALUE && !timeSeriesType.isTemporary() && !timeSeriesType.isSimulated())
            expiryTimeSpanMillis = 100 * TimeUnit.YEAR.getMaximumMillis();

        // Each created set is described as "none" and uses ADD_ORIGINALS as its read/write mode.
        return timeSeriesSetBuilder.setDescription("none").setModuleInstanceDescriptors(moduleInstanceDescriptors).setValueType(valueType)
                .setParameter(parameter).setDomainParameters(domainParameter).setQualifierSet(qualifierSet).setOriginalLocations(location)
                .setTimeSeriesType(timeSeriesType).setTimeStep(timeStep).setReadWriteMode(TimeSeriesReadWriteMode.ADD_ORIGINALS)
                .setExpiryTimeSpanMillis(expiryTimeSpanMillis).setSynchLevel(synchLevel)
                .setEnsembleSelection(EnsembleSelection.createFor(ensembleId, ensembleMemberId)).build();
    }

    /**
     * Only the first domain parameter id is looked up; a missing id or an unknown parameter gives
     * NONE.
     */
    private Parameter getDomainParameter(TimeSeriesHeader header) {
        if (header.getDomainParameterCount() < 1) return Parameter.NONE;
        Parameter parameter = regionConfig.getParameters().get(header.getDomainParameterId(0));
        if (parameter != null) return parameter;
        return Parameter.NONE;
    }

    /**
     * Counts per parameter and time. The first call returns configEnsembleIndex, and later calls
     * return the previous value plus one, ignoring configEnsembleIndex. With a configured index 0,
     * three calls give 0, 1, 2, while a new time starts again at the configured index.
     */
    private int incrementEnsembleIndex(Parameter parameter, int configEnsembleIndex, long time) {
        CompoundKey<Parameter, Long> key = new CompoundKey<>(parameter, time);
        Integer integer = parameterEnsembleIndexMap.get(key);
        int result = integer == null ? configEnsembleIndex : integer + 1;
        parameterEnsembleIndexMap.put(key, result);
        return result;
    }

    /**
     * Describes a mapping for logging: "*" when the internal side is null, one id when internal
     * and external ids are equal, and an internal/external pair otherwise. Internal P1 mapped from
     * external X gives "parameter-internal/external=P1/X". The ensemble suffix is left out for a
     * null or "main" ensemble.
     */
    private static String toString(TimeSeriesHeader header, InternalId internalId) {
        String ipst;
        Parameter parameter = internalId.getParameter();
        if (parameter == null) ipst = "parameter=*";
        else if (parameter.idEquals(header.getParameterId())) ipst = "parameter=" + parameter.getId();
        else ipst = "parameter-internal/external=" + parameter.getId() + '/' + header.getParameterId();

        String ilcs;
        Location location = internalId.getLocation();
        if (location == null) ilcs = "location=*";
        else if (location.idEquals(header.getLocationId())) ilcs = "location=" + location.getId();
        else ilcs = "location-internal/external=" + location.getId() + '/' + header.getLocationId();

        String ensem;
        String ensembleId = internalId.getEnsembleId();
        String ensembleMemberKey = internalId.getEnsembleMemberId();
        if (ensembleId == null || TextUtils.equals(ensembleId, "main")) ensem = "";
        else ensem = " ensemble member " + ensembleId + '$' + ensembleMemberKey;
        return ipst + ' ' + ilcs + ensem;
    }

    /**
     * Debug logging takes precedence, and info is used only when the success flag is set.
     * Non-empty keys are cleared even when nothing was logged, so each batch is reported at most
     * once; the output is word-wrapped at 100 characters.
     */
    private void logImportedLocationParameters(Set<CompoundKey<String, String>> keys, String text) {
        if (keys.isEmpty()) return;
        if (log.isDebugEnabled()) log.debug("Import.Debug: %s %s", text, TextUtils.wordWrap(TextUtils.join(keys, ','), 100));
        else if (logInfoForSuccessfullyImportedTimeSeries && log.isInfoEnabled())
            log.info("Import.Info: %s %s", text, TextUtils.wordWrap(TextUtils.join(keys, ','), 100));
        keys.clear();
    }

    /**
     * Logs one error listing every collected flag; the set itself is not cleared here.
     */
    private void logInvalidFlags() {
        if (invalidFlags.isEmpty()) return;
        log.error("The file contains not valid flags %s", TextUtils.join(invalidFlags, ','));
    }

    /**
     * Takes each of location and parameter from the external header when present, falling back
     * independently to the FEWS header.
     */
    private static CompoundKey<String, String> determineLocParIds(TimeSeriesHeader h, FewsTimeSeriesHeader header) {
        String locationId = h.getLocationId(), parameterId = h.getParameterId();
        if (locationId == null) locationId = header.getLocationId();
        if (parameterId == null) parameterId = header.getParameterId();
        return new CompoundKey<>(locationId, parameterId);
    }

    /**
     * Appends location, parameter, the sorted qualifier set id and the time step, then logs at
     * warn or debug level.
     */
    private static void logMessage(TimeSeriesHeader header, String message, boolean warn) {
        StringBuilder builder = new StringBuilder(message);
        builder.append(String.format(" Location %s", header.getLocationId()));
        builder.append(String.format(" Parameter %s", header.getParameterId()));
        builder.append(String.format(" Qualifiers %s", getQualifierSetId(header)));
        builder.append(String.format(" Time step %s", header.getTimeStep()));
        if (warn) log.warn(builder);
        else log.debug(builder);
    }

    /**
     * Returns null without qualifiers. Otherwise the ids are sorted, so the result does not depend
     * on their order: qualifiers b and a give "a.b".
     */
    @Nullable
    private static String getQualifierSetId(TimeSeriesHeader header) {
        if (header.getQualifierCount() == 0) return null;
        String[] ids = Clasz.strings.newArrayFrom(header::getQualifierId, header.getQualifierCount());
        Arrays.sort(ids);
        return TextUtils.join(ids, '.');
    }

    /**
     * Acts only when the current container asks to be closed on a header change. Removing it from
     * the open map means the same header later gets a new container, and the flush check then sees
     * the memory just moved into the totals.
     */
    private void closeOnHeaderChange() {
        if (current == null) return;
        if (!current.closeOnHeaderChange) return;
        closeContainer(current);
        openContainers.remove(current.externalHeader);
        if (isFlushRequired()) flush();
    }

    /**
     * The closed flag makes this idempotent. Containers without a FEWS header are never marked
     * closed and add nothing; otherwise their deferred size and providers join the unflushed
     * totals.
     */
    private void closeContainer(Container container) {
        if (container.closed) return;
        if (container.fewsHeader == null) return;
        container.closed = true;
        unflushedMemorySize += container.memorySize;
        if (container.memorySizeProviders != null) this.unflushedMemorySizeProviders.addAll(container.memorySizeProviders);
    }

    /**
     * Incrementally flushable containers count directly toward the pending total. Others defer
     * their size until closeContainer, so it is counted only once that container closes. Requires
     * current to be set.
     */
    private void incrementMemorySize(long size) {
        if (current.allowIncrementalFlush) unflushedMemorySize += size;
        else current.memorySize += size;
    }

    /**
     * Same split as the size variant; the container's provider list is created on first use.
     */
    private void incrementMemorySize(MemorySizeProvider provider) {
        if (current.allowIncrementalFlush) this.unflushedMemorySizeProviders.add(provider);
        else {
            if (current.memorySizeProviders == null) current.memorySizeProviders = new ArrayList<>();
            current.memorySizeProviders.add(provider);
        }
    }

    /**
     * Decides on pending volume and on how far the next time lies from the current array. n is the
     * larger of the array size and the pending provider count, so either can trigger a flush.
     */
    private boolean isFlushRequired() {
        if (!currentSample.isNone()) return false;
        TimeSeriesArray array = current.array;
        if (array == null) return false;
        int n = Math.max(array.size(), unflushedMemorySizeProviders.size());
        if (n == 0) return false;
        // flush when more than 10 MB is pending
        if (getUnflushedMemorySize() + array.getUnsavedTextMemorySize() > 10485760L) return true;
        long nextTime = currentExternalTime;
        if (nextTime == Long.MIN_VALUE) return false;
        TimeStep timeStep = array.getTimeStep();
        // For irregular steps, a next time before the array start flushes once n exceeds 1000;
        // otherwise it takes 10000.
        if (!timeStep.isRegular()) return nextTime < array.getStartTime() ? n > 1000 : n >= 10000;

        // Estimates the steps spanned as the gap divided by the maximum step length, plus n. With
        // a step of maximum length S, a next time 1200·S before the start and n = 9000 give 1200 +
        // 9000 = 10200, which reaches 10000 and flushes.
        if (nextTime < array.getStartTime() && (array.getStartTime() -nextTime) / timeStep.getMaximumStepMillis() + n >= 10000)
            return true;
        // For a next time after the end, the span is measured from the array start, not from its
        // end.
        if (nextTime > array.getEndTime() && (nextTime - array.getStartTime()) / timeStep.getMaximumStepMillis() + n >= 10000) return true;

        return n >= 10000;
    }

    /**
     * Passes the previous formatter back to getInstance and keeps the one returned, then formats
     * the current external time as "yyyy/MM/dd HH:mm" in the default time zone with the US locale.
     */
    private String formatCurrentTime() {
        dateFormat = FastDateFormat.getInstance("yyyy/MM/dd HH:mm", defaultTimeZone, Locale.US, dateFormat);
        return dateFormat.format(currentExternalTime);
    }
}
