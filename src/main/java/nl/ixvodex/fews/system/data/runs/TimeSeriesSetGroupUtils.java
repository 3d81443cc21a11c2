/*
 * Builds lookup objects for stored time series groups from the region configuration.
 * filterNonExistingLocationSets nulls out configured set entries whose locations the region lacks.
 * getTimeSeriesSetLocation resolves a group's location, parameter, qualifiers, module instance and
 * time step, and returns null as soon as any one of them cannot be resolved. getQualifierSet turns
 * a '*'-joined qualifier id string into a QualifierSet and is used by that resolution step. The
 * class holds no state and every method is static.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.log4j.Logger;

public class TimeSeriesSetGroupUtils {
    private static final Logger log = Logger.getLogger(TimeSeriesSetGroupUtils.class);

    /**
     * Never called; it stops the class from being instantiated.
     */
    private TimeSeriesSetGroupUtils() {
    }

    /**
     * Sets to null (in place) the entries whose location set id, or all of whose location ids, the
     * region does not hold, with a warning; callers remove the nulls.
     */
    public static void filterNonExistingLocationSets(RegionConfig regionConfig, TimeSeriesSetComplexType[] timeSeriesSets) {
        for (int i = 0; i < timeSeriesSets.length; i++) {
            // Entries nulled by an earlier filter pass, or by the caller, are skipped, so the
            // method can run on a partly filtered array.
            if (timeSeriesSets[i] == null) continue;
            TimeSeriesSetComplexTypeChoice2 locations = timeSeriesSets[i].getTimeSeriesSetComplexTypeChoice2();
            // Without a location choice there is nothing to check, so the entry is kept.
            if (locations == null) continue;
            boolean exists;
            if (locations.getLocationSetId() != null) {
                exists = regionConfig.getLocationSets().get(locations.getLocationSetId()) != null;
            } else {
                // An empty id list counts as existing. Otherwise the loop stops at the first id
                // the region holds. For example, ids [A, B] where only B exists gives true on the
                // second pass. Only when no id matches is the entry dropped.
                exists = locations.getLocationIdCount() == 0;
                for (int j = 0; j < locations.getLocationIdCount() && !exists; j++) {
                    exists = regionConfig.getLocations().get(locations.getLocationId(j)) != null;
                }
            }
            if (exists) continue;
            log.warn("Time series set of parameter " + timeSeriesSets[i].getParameterId() + " skipped, its locations do not exist");
            timeSeriesSets[i] = null;
        }
    }

    /**
     * Same as the overload below, with RelativePeriod.NEVER as the relative view period.
     */
    public static TimeSeriesSet getTimeSeriesSetLocation(TimeSeriesGroup timeSeriesGroup,
                                                         int synchLevel,
                                                         RegionConfig regionConfig,
                                                         boolean allLocations) {
        return getTimeSeriesSetLocation(timeSeriesGroup, synchLevel, regionConfig, RelativePeriod.NEVER, allLocations);
    }

    /**
     * The same temporary set, with relativeViewPeriod as its relative view period.
     */
    public static TimeSeriesSet getTimeSeriesSetLocation(TimeSeriesGroup timeSeriesGroup,
                                                         int synchLevel,
                                                         RegionConfig regionConfig,
                                                         RelativePeriod relativeViewPeriod,
                                                         boolean allLocations) {
        // Each lookup below returns null from the method on failure, so callers must handle null
        // rather than catch an exception. The order fixes which missing item ends the resolution
        // first.
        Location location = regionConfig.getLocations().get(timeSeriesGroup.getLocationId());
        if (location == null) return null;
        Parameters parameters = regionConfig.getParameters();
        // A null parameter id means "no parameter" and maps to Parameter.NONE. A non-null id that
        // the region lacks gives null.
        Parameter parameter = timeSeriesGroup.getParameterId() == null ? Parameter.NONE : parameters.get(timeSeriesGroup.getParameterId());
        if (parameter == null) return null;
        QualifierSet qualifierSet = getQualifierSet(timeSeriesGroup.getQualifierSetId(), regionConfig.getQualifiers());
        if (qualifierSet == null) return null;
        // A null module instance id maps to ModuleInstanceDescriptor.NONE. Only a non-null id that
        // the region does not hold ends the method.
        ModuleInstanceDescriptor moduleInstanceDescriptor = timeSeriesGroup.getModuleInstanceId() == null ? ModuleInstanceDescriptor.NONE : regionConfig.getModuleInstanceDescriptors().get(timeSeriesGroup.getModuleInstanceId());
        if (moduleInstanceDescriptor == null) return null;
        TimeStep timeStep = TimeStepUtils.getTimeStep(timeSeriesGroup.getTimeStepId());
        // This is the only lookup failure that is logged as an error. The missing location,
        // parameter, qualifier and module instance cases return null without a message.
        if (timeStep == null) {
            log.error("Unknown time step id in database " + timeSeriesGroup.getTimeStepId());
            return null;
        }
        RelativePeriod aggregationPeriod = RelativePeriod.getInstance(timeSeriesGroup.getAggregationPeriodId());
        // A null cycle id gives TimeSpan.NONE. The aggregation period id is handed to
        // RelativePeriod.getInstance without any null check here.
        TimeSpan cycle = timeSeriesGroup.getCycleId() == null ? TimeSpan.NONE : TimeSpan.getInstance(timeSeriesGroup.getCycleId());
        TimeSeriesValueType valueType = timeSeriesGroup.getValueType();
        TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        // A longitudinal profile needs the location's profile geometry. If the geometry is gone
        // from the configuration, no set is built.
        if (valueType == TimeSeriesValueType.LONGITUDINAL_PROFILE && location.getProfileGeometry() == null) {
            log.error("Profile geometry for " + location + " removed from config");
            return null;
        }
        // All region locations are used only for scalar values with allLocations set. Every other
        // case gets a list holding just the group's own location.
        Locations locations = valueType == TimeSeriesValueType.SCALAR && allLocations ? regionConfig.getLocations() : location.asList();
        // The set is named "temp" and its module instance is a one-element list. All constructor
        // arguments after relativeViewPeriod are fixed constants, except synchLevel.
        return new TimeSeriesSet("temp", moduleInstanceDescriptor.asList(),
                valueType, parameter, qualifierSet, locations, timeSeriesType, timeStep, aggregationPeriod,
                cycle, relativeViewPeriod, false, false, RelativePeriod.NEVER, Long.MAX_VALUE,
                IrregularTimeStep.INSTANCE, TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST, Long.MIN_VALUE, synchLevel,
                0L, 1f, 1f, 0.0f, null, -1, -1, EmptyGeoMultiPoint.WGS_1984, TimeSeriesPostProcessingType.NONE);
    }

    /**
     * A null id means "no qualifiers" and gives QualifierSet.NONE. A non-null id is split on '*',
     * so "q1*q2" looks up q1 and q2 in that order. If any part is not in qualifiers, the whole
     * result is null.
     */
    public static QualifierSet getQualifierSet(String qualifierSetId, Qualifiers qualifiers) {
        if (qualifierSetId == null) return QualifierSet.NONE;
        final String[] qualifierIds = TextUtils.split(qualifierSetId, '*');
        final Qualifier[] array = new Qualifier[qualifierIds.length];
        for (int i = 0; i < qualifierIds.length; i++) {
            final String id = qualifierIds[i];
            Qualifier qualifier = qualifiers.get(id);
            if (qualifier == null) return null;
            array[i] = qualifier;
        }
        return new QualifierSet(array);
    }
}
