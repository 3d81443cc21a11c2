/*
 * Turns stored time series group records into TimeSeriesSet objects by resolving each id in the
 * group against a RegionConfig. The ids are location, parameter, domain parameters, qualifier set
 * and module instance, and the time step is decoded as well. Every lookup either finds the
 * configured object, builds a temporary one when createTemporary is set, or makes the whole call
 * return null. The reverse direction, getTimeSeriesGroup, expands compressed id lists into a
 * parent group with one subgroup per id combination. The two set helpers stop once a group set's
 * shallow memory size reaches 1 MiB.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TimeSeriesSetGroupUtils {
    
    private static final Logger log = LogManager.getLogger();

    private TimeSeriesSetGroupUtils() {
    }

    /**
     * Resolves the group's location id first and gives up with null when it is unknown and
     * createTemporary is false; otherwise it delegates with LocationRelation.NONE.
     */
    public static TimeSeriesSet getTimeSeriesSetLocation(final TimeSeriesGroup group, final String moduleInstanceId,
                                                         final int index, final RegionConfig config, final RelativePeriod period, final boolean useConfigLocations, final boolean createTemporary, final TimeSeriesSet.Builder builder) {

        Location location = getLocation(config.getLocations(), group.getLocationId(), createTemporary);
        if (location == null) return null;

        return getTimeSeriesSetLocation(group, moduleInstanceId, index, config, period, location, LocationRelation.NONE, useConfigLocations, createTemporary, builder);
    }

    /**
     * Resolves the remaining ids in order and returns null at the first one that cannot be
     * resolved, so a null result means the group cannot be expressed in the current config. The
     * set is built with the fixed id "temp" and the caller-supplied index and builder.
     */
    public static TimeSeriesSet getTimeSeriesSetLocation(final TimeSeriesGroup group, final String moduleInstanceId,
                                                         final int index, final RegionConfig config, final RelativePeriod period,
                                                         final Location location, final LocationRelation relation, final boolean useConfigLocations, final boolean createTemporary, final TimeSeriesSet.Builder builder) {

        RegionParameters parameters = config.getParameters();
        Parameter parameter = getParameter(parameters, group.getParameterId(), createTemporary);
        if (parameter == null) return null;

        Parameters domainParameters = getDomainParameters(group, parameters, createTemporary);
        if (domainParameters == null) return null;

        // A group without a qualifier set id gets QualifierSet.NONE; an unknown id is tolerated
        // when either createTemporary is set or the qualifier config allows references to
        // undefined sets.
        QualifierSet qualifierSet = group.getQualifierSetId() == null ? QualifierSet.NONE :
            config.getQualifiers().getQualifierSet(group.getQualifierSetId(),
                createTemporary || config.getQualifiers().isReferencingUndefinedAllowed());
        if (qualifierSet == null) return null;

        ModuleInstanceDescriptor moduleInstanceDescriptor = getModuleInstanceDescriptor(config, moduleInstanceId, createTemporary);
        if (moduleInstanceDescriptor == null) return null;


        // The time step is stored encoded, and an undecodable value is logged and rejects the
        // group rather than defaulting.
        TimeStep timeStep = TimeStepUtils.decode(group.getEncodedTimeStep());
        if (timeStep == null) {
            log.error("Unknown time step in database " + group.getEncodedTimeStep());
            return null;
        }
        RelativePeriod aggregationPeriod = RelativePeriod.getInstance(group.getEncodedAggregationPeriod());
        // A null encoded cycle means no cycle and maps to TimeSpan.NONE instead of being decoded.
        TimeSpan cycle = group.getEncodedCycle() == null ? TimeSpan.NONE : TimeSpan.getInstance(group.getEncodedCycle());
        final TimeSeriesValueType valueType = group.getValueType();
        final TimeSeriesType timeSeriesType = group.getTimeSeriesType();

        // Profiles cannot be read without the location's profile geometry, looked up at time
        // Long.MAX_VALUE; if the config no longer has it, the group is rejected.
        if (valueType == TimeSeriesValueType.LONGITUDINAL_PROFILE && location.getProfileGeometry(Long.MAX_VALUE) == null){
            log.error("Profile geometry for " + location + " removed from config");
            return null;
        }

        // Scalar or sample series given useConfigLocations get the full region location set; every
        // other case uses only the resolved location.
        final Locations locations = valueType.isScalarOrSample() && useConfigLocations ? config.getLocations() : location;
        // A period of exactly RelativePeriod.NEVER (identity comparison) selects
        // READ_COMPLETE_FORECAST; any other period gives READ_ONLY.
        TimeSeriesReadWriteMode readWriteMode = (period == RelativePeriod.NEVER
            ? TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST
            : TimeSeriesReadWriteMode.READ_ONLY);

        return new TimeSeriesSet("temp", moduleInstanceDescriptor, valueType, parameter, domainParameters, qualifierSet, relation, locations,
            timeSeriesType, timeStep, aggregationPeriod, cycle,
            period, 0, RelativePeriod.NEVER, RelativePeriod.TO_ZERO, null, IrregularTimeStep.INSTANCE,
            readWriteMode, Long.MIN_VALUE, index, ReadTransformation.NONE, EnsembleSelection.NONE, -1,
            builder);
    }

    /**
     * Returns Parameter.NONE when the group has no domain parameters, and returns null as soon as
     * any one domain parameter id cannot be resolved, so a partial list is never returned.
     */
    private static Parameters getDomainParameters(final TimeSeriesGroup group, final RegionParameters parameters, final boolean createTemporary) {
        int n = group.getDomainParameterIdCount();
        if (n == 0) return Parameter.NONE;

        Parameter[] result = new Parameter[n];
        for (int i = 0; i < result.length; i++) {
            Parameter parameter = getParameter(parameters, group.getDomainParameterId(i), createTemporary);
            if (parameter == null) return null;
            result[i] = parameter;
        }
        return ParameterUtils.asList(result);
    }

    /**
     * A null id means "no location" and yields Location.NONE rather than null, so callers
     * continue. An unknown id yields null unless createTemporary is set, in which case a temporary
     * location carrying only that id is built.
     */
    public static Location getLocation(final RegionLocations locations, final String locationId, final boolean createTemporary) {
        if (locationId == null) return Location.NONE;
        
        Location location = locations.getByPersistentId(locationId);
        if (location != null) return location;
        
        if (!createTemporary) return null;
        return locations.createTemporaryLocationBuilder().setId(locationId).build();
    }

    /**
     * Same rules as getLocation: a null id gives Parameter.NONE, and an unknown id gives null or a
     * temporary parameter with just that id.
     */
    private static Parameter getParameter(final RegionParameters parameters, final String parameterId, final boolean createTemporary) {
        if (parameterId == null) return Parameter.NONE;
        
        Parameter parameter = parameters.getByPersistentId(parameterId);
        if (parameter != null) return parameter;
        
        if (!createTemporary) return null;
        return parameters.createTemporaryParameterBuilder().setId(parameterId).build();
    }

    /**
     * With createTemporary the id is first registered as a temporary descriptor if absent, so the
     * following lookup finds it. Without the flag the lookup result, possibly null, is returned as
     * is.
     */
    private static ModuleInstanceDescriptor getModuleInstanceDescriptor(final RegionConfig config, final String moduleInstanceId, final boolean createTemporary) {
        if (moduleInstanceId == null) return ModuleInstanceDescriptor.NONE;
        
        if (createTemporary) config.getModuleInstanceDescriptors().addTemporaryIfAbsent(moduleInstanceId);
        return config.getModuleInstanceDescriptors().getByPersistentId(moduleInstanceId);
    }

    /**
     * Builds a group from possibly compressed id lists. The parent always receives index 0 and the
     * full expanded sequences, and it gets subgroups only when some list holds more than one id.
     */
    public static TimeSeriesGroup getTimeSeriesGroup(String locationIds, String parameterIds, String qualifierSetIds,
                                                     final String encodedTimeStep, final String encodedAggregationPeriod, final String encodedCycle,
                                                     final TimeSeriesValueType valueType, final TimeSeriesType timeSeriesType, final boolean transferToCentral) {

        final String[] extraSeparations;
        // A '~' in the location ids marks extra separations: the first piece becomes the location
        // ids and the later pieces are copied into extraSeparations; without '~' an empty array is
        // used.
        if (locationIds != null && locationIds.indexOf('~') != -1) {
            final String[] split = TextUtils.split(locationIds, '~');
            locationIds = split[0];
            extraSeparations = Clasz.strings.copyOfArrayRange(split, 1, split.length - 1);
        } else {
            extraSeparations = Clasz.strings.emptyArray();
        }

        // Location ids are expanded with false, parameter and qualifier ids with true; the
        // resulting sequences are only counted and indexed through IdSequence.
        CharSequence locationIdSequence = IdsCompressUtils.expand(locationIds, false);
        CharSequence parameterIdSequence = IdsCompressUtils.expand(parameterIds, true);
        CharSequence qualifierIdSequence = IdsCompressUtils.expand(qualifierSetIds, true);

        final int nLoc = IdSequence.size(locationIdSequence);
        final int nPar = IdSequence.size(parameterIdSequence);
        final int nQua = IdSequence.size(qualifierIdSequence);

        // Subgroups are only needed when at least one of the three lists has more than one entry;
        // a single combination is represented by the parent alone.
        final boolean hasMulti = nLoc > 1 || nPar > 1 || nQua > 1;
        final TimeSeriesGroup.SharedFields groupFields = new TimeSeriesGroup.SharedFields(extraSeparations, encodedTimeStep, encodedAggregationPeriod, encodedCycle, timeSeriesType, valueType, transferToCentral, false);

        final TimeSeriesGroup[] subGroups;
        if (hasMulti) {
          
            int i = 0;
            // One subgroup per combination, nested qualifier, then parameter, then location, with
            // location varying fastest and indices starting at 1. Example: 2 locations, 3
            // parameters and 1 qualifier give 6 subgroups. Entries 0 and 1 both use parameter 0,
            // with locations 0 and 1 and indices 1 and 2.
            subGroups = new TimeSeriesGroup[nLoc * nPar * nQua];
            for (int j = 0; j < nQua; j++) {
                String qualifierSetId = (String) IdSequence.get(qualifierIdSequence, j);
                for (int l = 0; l < nPar; l++) {
                    CharSequence idSequence = IdSequence.get(parameterIdSequence, l);
                    for (int k = 0; k < nLoc; k++) {
                        String locationId = (String)IdSequence.get(locationIdSequence, k);
                        subGroups[i] = TimeSeriesGroup.create(groupFields, locationId, idSequence, qualifierSetId, i + 1, null);
                        i++;
                    }
                }
            }

        } else {
            subGroups = null;
        }

        return TimeSeriesGroup.create(groupFields, locationIdSequence, parameterIdSequence, qualifierIdSequence, 0, subGroups);
    }

    /**
     * Returns null instead of an IntSet once the set's shallow size is at least 1048576 bytes (1
     * MiB), so callers must handle a missing index set; otherwise each group adds its indices into
     * one shared IntSet.
     */
    public static IntSet getIndices(final Set<TimeSeriesGroup> timeSeriesGroupSet) {
        if (MemorySizeUtils.getShallowSizeOf(timeSeriesGroupSet) >= 1048576L) return null;
        
        IntSet ints = new IntSet();
        for (TimeSeriesGroup timeSeriesGroup : timeSeriesGroupSet) {
            timeSeriesGroup.collectIndices(ints);
        }
        return ints;
    }

    /**
     * The size check runs before each add, so adding stops silently once the target set reaches 1
     * MiB shallow size, and the remaining groups are not added.
     */
    public static void addAll(final HashSet<TimeSeriesGroup> groups, final TimeSeriesGroup[] timeSeriesGroups) {
        for (TimeSeriesGroup timeSeriesGroup : timeSeriesGroups) {
            if (MemorySizeUtils.getShallowSizeOf(groups) >= 1048576L) break;
            groups.add(timeSeriesGroup);
        }
    }
}
