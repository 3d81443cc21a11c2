/*
 * Holds the full description of a time series set: module instances, parameter, qualifiers,
 * locations, series and value type, time step, periods, read/write mode, expiry, synch level,
 * value transformation and ensemble members. createFromCastor turns a Castor XML element into a
 * set by resolving every id against the region's lookup tables, writing the resolved ids back into
 * that element and enforcing the configuration rules, and getCastorObject maps a set back to a
 * Castor element. Variants come from the create… and new… methods, either through the full
 * constructor, which validates every argument, or through a private constructor that reuses the
 * already built OptionalFields instance and runs no checks. Rarely used fields sit in
 * OptionalFields, shared as one of two static instances in the common cases. The hash code is
 * cached, and the plot index, flags and location selection filter are per-instance extras set
 * right after construction and kept out of equality.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice3;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice4;
import nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.types.TimeSeriesReadWriteModeEnumStringType;
import nl.ixvodex.fews.castor.types.TimeSeriesTypeEnumStringType;
import nl.ixvodex.fews.castor.types.TimeSeriesValueTypeEnumStringType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class TimeSeriesSet {
    /**
     * Gives getMemorySize the shallow size of one instance.
     */
    public static final nl.ixvodex.util.Clasz<TimeSeriesSet> clasz = nl.ixvodex.util.Clasz.get(TimeSeriesSet.class);
    /**
     * Only used to report a synch level other than 9 on a temporary set, which createFromCastor
     * then replaces by 9.
     */
    private static final Logger log = Logger.getLogger(TimeSeriesSet.class);

    public static final TimeSeriesSet[] EMPTY_ARRAY = new TimeSeriesSet[0];

    // required
    private final long identityKey = nl.ixvodex.util.IdentityKey.next();
    /**
     * May be a ModuleInstanceSet, which getModuleInstanceSet and getCastorObject detect with
     * instanceof so the set id, not the single ids, is written back.
     */
    private final ModuleInstanceDescriptors moduleInstanceDescriptors;
    private final TimeSeriesValueType valueType;
    private final Parameter parameter;
    private final QualifierSet qualifierSet;
    private final TimeSeriesType timeSeriesType;
    private final TimeStep timeStep;
    /**
     * Null means the set belongs to no ensemble; createFromCastor interns the configured id so
     * equal ids share one String.
     */
    private final String ensembleId;
    /**
     * May be a LocationSet; getLocationSet, getCastorObject and the sub-set scans test for that
     * with instanceof.
     */
    private final Locations locations;
    /**
     * RelativePeriod.NEVER when no view period is configured; the full constructor rejects
     * RelativePeriod.ANY_TIME.
     */
    private final RelativePeriod relativeViewPeriod;
    private final boolean startOverrulable;
    private final boolean endOverrulable;
    /**
     * Long.MIN_VALUE when the set has no expiry of its own; getCastorObject writes an expiry only
     * when the value is positive.
     */
    private final long expiryTimeSpanMillis;
    /**
     * -1 means no synch level was configured. Every path that reaches the full constructor with a
     * TEMPORARY type must carry 9, because that constructor throws otherwise.
     */
    private final int synchLevel;
    private final TimeSeriesReadWriteMode readWriteMode;
    // optional fields
    private final OptionalFields o;
    // cache, mutable
    private int numberTimeSeriesSets = 1;
    // index of the plot the set is shown in, -1 for none; not part of equals or hashCode
    private int plotIndex = -1;
    /**
     * 0 means not yet computed; hashCode maps a computed 0 to 1 so the cache can tell the two
     * apart.
     */
    private int cachedHashCode = 0;
    /**
     * Filled on the first getSortedSubLocationSets call that finds sub location sets; stays null
     * otherwise, so such calls recompute each time.
     */
    private LocationSets cachedSortedAllLocationSets = null;
    /**
     * Filled on the first getSubTimeSeriesSets call and returned unchanged afterwards; safe to
     * cache because locations never change.
     */
    private TimeSeriesSets cachedSubTimeSeriesSets = null;

    /**
     * Groups the fields most sets leave at their defaults, so a typical set points at a shared
     * instance instead of carrying them itself. The full constructor chooses NONE,
     * ENSEMBLE_MEMBER_0 or a new instance; the private constructor hands the same instance on to
     * derived sets.
     */
    private static class OptionalFields {
        /**
         * All defaults: empty description, no periods, no cycle, ensemble indices -1/-1, unlimited
         * external forecast age, irregular cardinal step, no post processing, and the identity
         * transformation (delay 0, multiplier 1, divider 1, incrementer 0).
         */
        static final OptionalFields NONE = new OptionalFields("", RelativePeriod.NEVER, TimeSpan.NONE, -1, -1, RelativePeriod.NEVER, Long.MAX_VALUE, IrregularTimeStep.INSTANCE, TimeSeriesPostProcessingType.NONE, EmptyGeoMultiPoint.WGS_1984, 0, 1, 1, 0);
        /**
         * Same as NONE except that the ensemble member range is 0..0, a case common enough to get
         * its own shared instance.
         */
        static final OptionalFields ENSEMBLE_MEMBER_0 = new OptionalFields("", RelativePeriod.NEVER, TimeSpan.NONE, 0, 0, RelativePeriod.NEVER, Long.MAX_VALUE, IrregularTimeStep.INSTANCE, TimeSeriesPostProcessingType.NONE, EmptyGeoMultiPoint.WGS_1984, 0, 1, 1, 0);
        final String description;
        final RelativePeriod aggregationPeriod;
        final TimeSpan cycle;
        final int ensembleMemberStartIndex;
        final int ensembleMemberEndIndex;
        final RelativePeriod relativeForecastPeriod;
        /**
         * Long.MAX_VALUE means no limit on the age of an external forecast.
         */
        final long externalForecastMaxAge;
        final TimeStep externalForecastTimeCardinalTimeStep;
        final TimeSeriesPostProcessingType postProcessingType;
        final GeoMultiPoint postProcessingGeoMultiPoint;
        final long delayMillis;
        final float multiplier;
        final float divider;
        final float incrementer;
        /**
         * Derived once here so isTransformationDefined needs no arithmetic.
         */
        final boolean transformationDefined;

        private OptionalFields(String description, RelativePeriod aggregationPeriod, TimeSpan cycle, int ensembleMemberStartIndex, int ensembleMemberEndIndex, RelativePeriod relativeForecastPeriod, long externalForecastMaxAge, TimeStep externalForecastTimeCardinalTimeStep, TimeSeriesPostProcessingType postProcessingType, GeoMultiPoint postProcessingGeoMultiPoint, long delayMillis, float multiplier, float divider, float incrementer) {
            this.description = description;
            this.aggregationPeriod = aggregationPeriod;
            this.cycle = cycle;
            this.ensembleMemberStartIndex = ensembleMemberStartIndex;
            this.ensembleMemberEndIndex = ensembleMemberEndIndex;
            this.relativeForecastPeriod = relativeForecastPeriod;
            this.externalForecastMaxAge = externalForecastMaxAge;
            this.externalForecastTimeCardinalTimeStep = externalForecastTimeCardinalTimeStep;
            this.postProcessingType = postProcessingType;
            this.postProcessingGeoMultiPoint = postProcessingGeoMultiPoint;
            this.delayMillis = delayMillis;
            this.multiplier = multiplier;
            this.divider = divider;
            this.incrementer = incrementer;
            // Example: delay 0, multiplier 2, divider 1, incrementer 0 gives true because
            // multiplier != 1; the defaults 0, 1, 1, 0 give false.
            transformationDefined = delayMillis != 0 || multiplier != 1 || divider != 1 || incrementer != 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            OptionalFields that = (OptionalFields) o;

            // Compares every field except transformationDefined, which follows from the four
            // transformation fields. Floats go through Float.compare, so NaN equals NaN and 0.0f
            // differs from -0.0f.
            if (delayMillis != that.delayMillis) {
                return false;
            }
            if (Float.compare(that.divider, divider) != 0) {
                return false;
            }
            if (ensembleMemberEndIndex != that.ensembleMemberEndIndex) {
                return false;
            }
            if (ensembleMemberStartIndex != that.ensembleMemberStartIndex) {
                return false;
            }
            if (externalForecastMaxAge != that.externalForecastMaxAge) {
                return false;
            }
            if (Float.compare(that.incrementer, incrementer) != 0) {
                return false;
            }
            if (Float.compare(that.multiplier, multiplier) != 0) {
                return false;
            }
            if (!aggregationPeriod.equals(that.aggregationPeriod)) {
                return false;
            }
            if (!cycle.equals(that.cycle)) {
                return false;
            }
            // description and postProcessingGeoMultiPoint are compared null-tolerantly; the other
            // object fields are dereferenced directly and are assumed non-null, as the full
            // constructor guarantees.
            if (description != null ? !description.equals(that.description) : that.description != null) {
                return false;
            }
            if (!externalForecastTimeCardinalTimeStep.equals(that.externalForecastTimeCardinalTimeStep)) {
                return false;
            }
            if (postProcessingGeoMultiPoint != null ? !postProcessingGeoMultiPoint.equals(that.postProcessingGeoMultiPoint) : that.postProcessingGeoMultiPoint != null) {
                return false;
            }
            if (postProcessingType != that.postProcessingType) {
                return false;
            }
            if (!relativeForecastPeriod.equals(that.relativeForecastPeriod)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Uses only a subset of the fields compared in equals, which keeps equal instances at
            // equal hash codes while making the hash cheaper to compute.
            int result = aggregationPeriod.hashCode();
            result = 31 * result + cycle.hashCode();
            result = 31 * result + ensembleMemberStartIndex;
            result = 31 * result + ensembleMemberEndIndex;
            result = 31 * result + relativeForecastPeriod.hashCode();
            // Folds the long into an int the same way Long.hashCode does: high and low 32 bits
            // xored, then truncated.
            result = 31 * result + (int) (externalForecastMaxAge ^ (externalForecastMaxAge >>> 32));
            result = 31 * result + externalForecastTimeCardinalTimeStep.hashCode();
            return result;
        }
    }

    /**
     * Pulls the lookup tables out of the region configuration and delegates to the full resolving
     * overload.
     */
    public static TimeSeriesSet createFromCastor(TimeSeriesSetComplexType castor, RegionConfig regionConfig, TimeZone defaultTimeStepTimeZone) throws ValidationException {
        return createFromCastor(castor, regionConfig.getLocationSets(), regionConfig.getParameters(), regionConfig.getQualifiers(),
                regionConfig.getModuleInstanceDescriptors(), regionConfig.getModuleInstanceSets(), regionConfig.getLocations(),
                regionConfig.getTimeSteps(), defaultTimeStepTimeZone);
    }

    /**
     * Converts each element in array order; the first ValidationException aborts the whole array.
     */
    public static TimeSeriesSets createFromCastor(TimeSeriesSetComplexType[] castor, RegionConfig regionConfig, TimeZone defaultTimeStepTimeZone) throws ValidationException {
        TimeSeriesSet[] res = new TimeSeriesSet[castor.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = createFromCastor(castor[i], regionConfig, defaultTimeStepTimeZone);
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Like the RegionConfig variant but with the lookup tables passed in separately.
     */
    public static TimeSeriesSets createFromCastor(TimeSeriesSetComplexType[] castor, LocationSets locationSets, Parameters parameters, Qualifiers qualifiers, ModuleInstanceDescriptors moduleInstanceDescriptors, ModuleInstanceSets moduleInstanceSets, Locations locations, TimeSteps timeSteps, TimeZone defaultTimeStepTimeZone) throws ValidationException {
        TimeSeriesSet[] res = new TimeSeriesSet[castor.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = createFromCastor(castor[i], locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, defaultTimeStepTimeZone);
        }
        return new TimeSeriesSets(res);
    }

    /**
     * The sets of the castor elements. flagSourceColumns, allowSynchLevels and builder are not used:
     * there are no flag source columns, location lists cache or generic lookups, synch levels are
     * always taken from the config, and the sets are built through their constructors.
     */
    public static TimeSeriesSets createFromCastor(TimeSeriesSetComplexType[] castor, LocationSets locationSets, Parameters parameters, Qualifiers qualifiers, ModuleInstanceDescriptors moduleInstanceDescriptors, ModuleInstanceSets moduleInstanceSets, Locations locations, TimeSteps timeSteps, TimeZone defaultTimeStepTimeZone,
                                                 FlagSourceColumns flagSourceColumns, boolean allowSynchLevels, Builder builder, nl.ixvodex.fews.system.data.config.files.ConfigFile configFile) throws ValidationException {
        return createFromCastor(castor, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps, defaultTimeStepTimeZone);
    }

    public static TimeSeriesSet createFromCastor(TimeSeriesSetComplexType castor, LocationSets locationSets, Parameters parameters, Qualifiers qualifiers, ModuleInstanceDescriptors moduleInstanceDescriptors, ModuleInstanceSets moduleInstanceSets, Locations allLocations, TimeSteps timeSteps, TimeZone defaultTimeStepTimeZone,
                                                 FlagSourceColumns flagSourceColumns, boolean allowSynchLevels, boolean generic, boolean cacheLists, int plotIndex, Builder builder, nl.ixvodex.fews.system.data.config.files.ConfigFile configFile) throws ValidationException {
        // The extra flags and lookups are dropped; only the plot index is applied, through
        // createForPlotIndex, to the resolved set.
        return createFromCastor(castor, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, allLocations, timeSteps, defaultTimeStepTimeZone).createForPlotIndex(plotIndex);
    }

    public static TimeSeriesSet createFromCastor(TimeSeriesSetComplexType castor, LocationSets locationSets, Parameters parameters, Qualifiers qualifiers, ModuleInstanceDescriptors moduleInstanceDescriptors, ModuleInstanceSets moduleInstanceSets, Locations allLocations, TimeSteps timeSteps, TimeZone defaultTimeStepTimeZone) throws ValidationException {
        // Resolves in a fixed order: module instances, type cross checks, value type, time step,
        // aggregation and cycle, parameter, qualifiers, locations, periods, external forecast
        // settings, read/write mode, expiry, synch level, transformation and ensemble. Each
        // resolved id is written back into the castor argument, so the argument is modified.
        if (castor == null) {
            throw new NullPointerException("argument castor");
        }

        // The full constructor rejects a null description, so a missing one becomes the empty
        // string.
        String description = castor.getDescription();
        if (description == null) {
            description = "";
        }
        // The Castor enum value is mapped by its string form; a null result means the generated
        // Castor types and TimeSeriesType disagree, which is treated as a programming error, not a
        // configuration error.
        TimeSeriesType timeSeriesType = TimeSeriesType.get(castor.getTimeSeriesType().toString());
        if (timeSeriesType == null) {
            throw new RuntimeException("This should never happen, castor classes are generated with corrupt schemas");
        }

        // ModuleInstance in the time series set
        TimeSeriesSetComplexTypeChoice timeSeriesSetChoice1 = castor.getTimeSeriesSetComplexTypeChoice();
        final ModuleInstanceDescriptors moduleInstanceList;
        // The schema offers either one or more moduleInstanceId elements or a single
        // moduleInstanceSetId; a positive id count selects the first form.
        if (timeSeriesSetChoice1.getModuleInstanceIdCount() > 0) {
            //moduleInstanceIds in the time series set

            ModuleInstanceDescriptor[] descriptors = new ModuleInstanceDescriptor[timeSeriesSetChoice1.getModuleInstanceIdCount()];
            for (int i = 0, n = timeSeriesSetChoice1.getModuleInstanceIdCount(); i < n; i++) {
                // A missing descriptor is a configuration error, reported with the set description
                // so the user can find the element.
                ModuleInstanceDescriptor descriptor = moduleInstanceDescriptors.get(timeSeriesSetChoice1.getModuleInstanceId(i));
                if (descriptor == null) {
                    throw new ValidationException("ModuleInstance with id " + timeSeriesSetChoice1.getModuleInstanceId(i) + " does not exist; " + description);
                }
                descriptors[i] = descriptor;
                // replace the id in the castor object by the id instance of the descriptor
                timeSeriesSetChoice1.setModuleInstanceId(i, descriptor.getId());
            }
            // Wraps the resolved descriptors as a plain list; only the set branch below keeps a
            // ModuleInstanceSet, which getCastorObject later writes back as a set id.
            moduleInstanceList = ModuleInstanceUtils.asList(descriptors);
        } else {
            //moduleInstanceSetId
            if (timeSeriesSetChoice1.getModuleInstanceSetId() == null) {
                // This should never happen because either it is a correctly defined moduleInstanceset id or a correct moduleInstance id
                throw new RuntimeException("Not possible because it is a choice in the schema");
            }
            // A missing set id is checked against the single descriptors so a moduleInstanceSetId
            // used where a moduleInstanceId was meant gets a specific message.
            ModuleInstanceSet moduleInstanceSet = moduleInstanceSets.get(timeSeriesSetChoice1.getModuleInstanceSetId());
            if (moduleInstanceSet == null) {
                if (moduleInstanceDescriptors.containsId(timeSeriesSetChoice1.getModuleInstanceSetId())) {
                    throw new ValidationException("The ModuleInstanceSETid " + timeSeriesSetChoice1.getModuleInstanceSetId() + "specified refers to a moduleInstanceDESCRIPTOR instead of a moduleInstanceSET, " +
                            "use <moduleInstanceId> instead of <moduleInstanceSetId> " + description);
                } else {
                    throw new ValidationException("ModuleInstanceSET with id " + timeSeriesSetChoice1.getModuleInstanceSetId() + " does not exist;" + description);
                }
            }
            // Writes the id instance of the resolved set back into the Castor element, like the
            // single ids above.
            timeSeriesSetChoice1.setModuleInstanceSetId(moduleInstanceSet.getId());
            moduleInstanceList = moduleInstanceSet;
        }
        // Each resolved module instance is checked against the series type: an instance that a
        // forecast instance names as its simulated historical counterpart cannot feed simulated
        // forecasting, and an instance that names such a counterpart cannot feed simulated
        // historical.
        for (int i = 0, iSize = moduleInstanceList.size(); i < iSize; i++) {
            ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceList.get(i);

            if (moduleInstanceDescriptor.isReferencedBySimulatedForecastModuleInstance()) {
                if (timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING) {
                    throw new ValidationException("Module instance with id " + moduleInstanceDescriptor.getId() +
                            " can not be used for simulated forecasting,"
                            + " it is referenced by a forecast module instance descriptor (simulatedHistoricalModuleInstanceId);" + description);
                }
            }

            if (moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor() != ModuleInstanceDescriptor.NONE) {
                if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
                    throw new ValidationException("Module instance with id " + moduleInstanceDescriptor.getId() +
                            " can not be used for simulated historical,"
                            + " it is referencing a simulated historical module instance);" + description);
                }
            }
        }

        // Same mapping as for the series type; a null result means the Castor value type and
        // TimeSeriesValueType disagree.
        TimeSeriesValueType valueType = TimeSeriesValueType.get(castor.getValueType().toString());
        if (valueType == null) {
            throw new RuntimeException("TimeSeries value type not conform with the implementation;" + description + castor.getValueType());
        }

        // The configured time step is resolved with the caller's default time zone; the external
        // forecast cardinal step further down always uses GMT.
        TimeStep timeStep = CastorUtils.createTimeStepFromCastor(castor.getTimeStep(), timeSteps, defaultTimeStepTimeZone);

        // Absent optional elements become the shared sentinels RelativePeriod.NEVER and
        // TimeSpan.NONE, which the full constructor compares by identity when deciding whether to
        // share OptionalFields.
        RelativePeriod aggregationPeriod = castor.getAggregationPeriod() == null ? RelativePeriod.NEVER :
                CastorUtils.createRelativePeriodFromCastor(castor.getAggregationPeriod());
        TimeSpan cycle = castor.getCycle() == null ? TimeSpan.NONE : CastorUtils.createTimeSpanObjectFromCastor(castor.getCycle());

        // Parameters are looked up by id; the resolved id instance then replaces the configured
        // string in the Castor element.
        Parameter parameter = parameters.get(castor.getParameterId());
        if (parameter == null) {
            throw new ValidationException("Parameter with id " + castor.getParameterId() + " does not exist;" + description);
        }
        castor.setParameterId(parameter.getId());

        // Same cross check as for module instances, applied to the parameter and its simulated
        // historical counterpart.
        if (parameter.isReferencedBySimulatedForecastParameter()) {
            if (timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING) {
                throw new ValidationException("Parameter with id " + castor.getParameterId() +
                        " can not be used for simulated forecasting,"
                        + " it is referenced by a forecast parameter (simulatedHistoricalParameterId);" + description);
            }
        }
        if (!parameter.getSimulatedHistoricalParameter().isNone()) {
            if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
                throw new ValidationException("Parameter with id " + castor.getParameterId() +
                        " can not be used for simulated historical,"
                        + " it is referencing a simulated historical parameter);" + description);
            }
        }

        final QualifierSet qualifierSet;
        // Without qualifier ids the shared QualifierSet.NONE is used; hashCode and toString skip
        // it by identity.
        if (castor.getQualifierIdCount() == 0) {
            qualifierSet = QualifierSet.NONE;
        } else {
            Qualifier[] array = new Qualifier[castor.getQualifierIdCount()];
            for (int i = 0, n = castor.getQualifierIdCount(); i < n; i++) {
                String qualifierId = castor.getQualifierId(i);
                // The special characters and the dot are rejected before the lookup, so such an id
                // fails with this message even if a qualifier with that id exists.
                if (ParameterQualifierSetLocationIdsCompressUtils.containsSpecialChar(qualifierId)) {
                    throw new ValidationException("@#$ are not allowed in qualifier id " + qualifierId + ';' + description);
                }
                if (qualifierId.indexOf('.') != -1) {
                    throw new ValidationException("dot character is not allowed in qualifier id " + qualifierId + ';' + description);
                }
                Qualifier qualifier = qualifiers.get(qualifierId);
                if (qualifier == null) {
                    throw new ValidationException("Qualifier with id " + qualifierId + " does not exist;" + description);
                }
                // replace the id in the castor object by the id instance of the qualifier
                castor.setQualifierId(i, qualifier.getId());
                array[i] = qualifier;
            }
            // Qualifiers keep their configured order here; equals compares qualifier sets ignoring
            // order.
            qualifierSet = new QualifierSet(array);
        }

        final Locations locations;
        TimeSeriesSetComplexTypeChoice2 timeSeriesSetChoice2 = castor.getTimeSeriesSetComplexTypeChoice2();
        // Exactly one location id gives a one-element list, more than one an array-backed list,
        // none means the choice holds a location set id.
        if (timeSeriesSetChoice2.getLocationIdCount() == 1) {
            String id = timeSeriesSetChoice2.getLocationId(0);
            Location location = allLocations.get(id);
            if (location == null) {
                throw new ValidationException("Location  with id " + id + " does not exist; " + description);
            }
            // Unlike the multi-id branch below, this branch does not write the resolved id back
            // into the Castor element.
            locations = location.asList();
        } else {
            if (timeSeriesSetChoice2.getLocationIdCount() > 1) {
                Location[] array = new Location[timeSeriesSetChoice2.getLocationIdCount()];
                for (int i = 0, n = timeSeriesSetChoice2.getLocationIdCount(); i < n; i++) {
                    String id = timeSeriesSetChoice2.getLocationId(i);
                    Location location = allLocations.get(id);
                    if (location == null) {
                        throw new ValidationException("Location  with id " + id + " does not exist; " + description);
                    }
                    // replace the id in the castor object by the id instance of the location
                    timeSeriesSetChoice2.setLocationId(i, location.getId());
                    array[i] = location;
                }
                // Each id was validated inside the loop, so an unknown id aborts before any list
                // is built.
                locations = LocationUtils.asList(array);
            } else {
                // The schema choice guarantees a location set id when no location ids are given;
                // its absence is a programming error.
                if (timeSeriesSetChoice2.getLocationSetId() == null) {
                    throw new RuntimeException("Not possible because it is a choice in the schema");
                }
                LocationSet locationSet = locationSets.get(timeSeriesSetChoice2.getLocationSetId());
                if (locationSet == null) {
                    throw new ValidationException("Location Set  with id " + timeSeriesSetChoice2.getLocationSetId() + " does not exist;" + description);
                }
                timeSeriesSetChoice2.setLocationSetId(locationSet.getId());
                // Keeping the LocationSet itself lets getLocationSet, getCastorObject and the
                // sub-set scans recognise it later.
                locations = locationSet;
            }
        }

        final RelativePeriod relativePeriod;
        final RelativePeriod relativeForecastPeriod;
        boolean startOverrulable;
        boolean endOverrulable;
        TimeSeriesSetComplexTypeChoice3 castorChoice3 = castor.getTimeSeriesSetComplexTypeChoice3();

        final TimeSeriesSetRelativePeriodComplexType relativeViewPeriodComplexType;
        relativeViewPeriodComplexType = (castorChoice3 == null) ? null : castorChoice3.getRelativeViewPeriod();
        // Without a view period the flags default to false and the period to RelativePeriod.NEVER.
        if (relativeViewPeriodComplexType == null) {
            relativePeriod = RelativePeriod.NEVER;
            startOverrulable = endOverrulable = false;
        } else {
            //fill the view period
            relativePeriod = CastorUtils.createRelativePeriodFromCastor(relativeViewPeriodComplexType);
            // A view period whose end converts to Long.MAX_VALUE is rejected; a view period here
            // needs an explicit end.
            if (relativePeriod.getRelativeEndTime() == Long.MAX_VALUE) {
                throw new ValidationException("End time not specified for TimeSeriesSet:" + parameter);
            }
            // The overrulable flags are read from the view period first.
            startOverrulable = relativeViewPeriodComplexType.getStartOverrulable();
            endOverrulable = relativeViewPeriodComplexType.getEndOverrulable();
        }

        final TimeSeriesSetRelativePeriodComplexType relativeForecastPeriodComplexType;
        relativeForecastPeriodComplexType = (castorChoice3 == null) ? null : castorChoice3.getRelativeForecastPeriod();
        // Both periods sit in the same choice element; when a forecast period is present, its
        // overrulable flags replace the ones just read from the view period.
        if (relativeForecastPeriodComplexType == null) {
            relativeForecastPeriod = RelativePeriod.NEVER;
        } else {
            //fill the forecast period
            relativeForecastPeriod = CastorUtils.createRelativePeriodFromCastor(relativeForecastPeriodComplexType);
            startOverrulable = relativeForecastPeriodComplexType.getStartOverrulable();
            endOverrulable = relativeForecastPeriodComplexType.getEndOverrulable();
        }

        final long externalForecastMaxAge;
        // Long.MAX_VALUE means no maximum age, matching the default in OptionalFields.NONE.
        if (castor.getExternalForecastMaxAge() == null) {
            externalForecastMaxAge = Long.MAX_VALUE;
        } else {
            externalForecastMaxAge = CastorUtils.createTimeSpanFromCastor(castor.getExternalForecastMaxAge());
        }

        TimeStep externalForecastTimeCardinalTimeStep;
        // Without a configured cardinal time step the irregular step is used, which is the
        // OptionalFields default.
        if (castor.getExternalForecastTimeCardinalTimeStep() == null) {
            externalForecastTimeCardinalTimeStep = IrregularTimeStep.INSTANCE;
        } else {
            // This step is resolved in GMT, independent of the default time zone passed in.
            externalForecastTimeCardinalTimeStep =
                    CastorUtils.createTimeStepFromCastor(castor.getExternalForecastTimeCardinalTimeStep(), timeSteps, DateUtils.GMT);
        }

        // A null result means the Castor enum and TimeSeriesReadWriteMode disagree, treated like
        // the other enum mismatches above.
        TimeSeriesReadWriteMode readWriteMode = TimeSeriesReadWriteMode.get(castor.getReadWriteMode().toString());
        if (readWriteMode == null) {
            throw new RuntimeException("Unknown readWriteMode "
                    + " This should never happen, castor classes generated from corrupt schema files:"
                    + castor.getReadWriteMode());
        }

        long expiryTimeSpanMillis;
        TimeSpanComplexType timeSpanComplexType = castor.getExpiryTime();
        // The configured expiry is converted to milliseconds; see the expiry field for what
        // Long.MIN_VALUE means.
        if (timeSpanComplexType != null) {
            expiryTimeSpanMillis = CastorUtils.createTimeSpanFromCastor(timeSpanComplexType);
        } else {
            // Indicates that no time series set specific expiry is specified.
            expiryTimeSpanMillis = Long.MIN_VALUE;
        }
        int synchLevel;
        // A configured level is kept except on temporary sets, where any value other than 9 is
        // logged and replaced so the full constructor's rule is met instead of aborting the load.
        if (castor.hasSynchLevel()) {
            synchLevel = castor.getSynchLevel();
            if (timeSeriesType == TimeSeriesType.TEMPORARY && synchLevel != 9) {
                log.error("Config.Error: Only 9 is allowed as synch level for temporary time series set " + parameter);
                synchLevel = 9;
            }
        } else {
            // Without a configured level a temporary set gets 9 and any other type -1, not the 0
            // that getDefaultSyncLevel gives.
            synchLevel = (timeSeriesType == TimeSeriesType.TEMPORARY) ? 9 : -1;
        }
        long delayMillis;
        // A delay is a time shift and may be negative; without one the delay is 0.
        if (castor.getDelay() != null) {
            delayMillis = CastorUtils.createTimeShiftFromCastor(castor.getDelay());
        } else {
            delayMillis = 0;
        }
        // Absent transformation values take the identity defaults, so an unconfigured set stays
        // eligible for a shared OptionalFields instance.
        float multiplier = castor.hasMultiplier() ? castor.getMultiplier() : 1;
        float divider = castor.hasDivider() ? castor.getDivider() : 1;
        float incrementer = castor.hasIncrementer() ? castor.getIncrementer() : 0;

        // Interns the ensemble id and writes it back, so the Castor element and the set share the
        // same string instance.
        String ensembleId = TextUtils.intern(castor.getEnsembleId());
        castor.setEnsembleId(ensembleId);
        TimeSeriesSetComplexTypeChoice4 ensembleMemberChoice = castor.getTimeSeriesSetComplexTypeChoice4();
        final int ensembleMemberStartIndex;
        final int ensembleMemberEndIndex;
        // Without an ensemble member choice both indices are -1, meaning no member restriction.
        if (ensembleMemberChoice == null) {
            ensembleMemberStartIndex = -1;
            ensembleMemberEndIndex = -1;
        } else {
            // A single index becomes a range of one: index 4 gives start 4 and end 4, the same
            // form createForEnsembleMember produces.
            if (ensembleMemberChoice.hasEnsembleMemberIndex()) {
                ensembleMemberStartIndex = ensembleMemberChoice.getEnsembleMemberIndex();
                ensembleMemberEndIndex = ensembleMemberStartIndex;
            } else {
                EnsembleMemberIndexRangeComplexType range = ensembleMemberChoice.getEnsembleMemberIndexRange();
                ensembleMemberStartIndex = range.getStart();
                // A range without end gets end -1, an open end. Example: start 3 without end gives
                // (3, -1), and containsEnsembleMember then accepts 3 and every index above it.
                ensembleMemberEndIndex = range.hasEnd() ? range.getEnd() : -1;
                // Checked only when an end is given, since -1 would otherwise always fail the
                // comparison. Example: start 5 end 2 is rejected.
                if (range.hasEnd() && ensembleMemberEndIndex < ensembleMemberStartIndex) {
                    throw new ValidationException("ensembleMemberEndIndex < ensembleMemberStartIndex " + ensembleMemberEndIndex + " < " + ensembleMemberStartIndex + " TimeSeriesSet " + castor.getParameterId());
                }
            }
        }

        //create the time series set
        TimeSeriesSet timeSeriesSet = new TimeSeriesSet(
                description,
                moduleInstanceList,
                valueType,
                parameter,
                qualifierSet,
                locations,
                timeSeriesType,
                timeStep,
                aggregationPeriod,
                cycle,
                relativePeriod,
                startOverrulable,
                endOverrulable,
                relativeForecastPeriod,
                externalForecastMaxAge,
                externalForecastTimeCardinalTimeStep,
                readWriteMode,
                expiryTimeSpanMillis,
                synchLevel,
                delayMillis,
                multiplier,
                divider,
                incrementer,
                ensembleId,
                ensembleMemberStartIndex,
                ensembleMemberEndIndex,
                EmptyGeoMultiPoint.WGS_1984,
                TimeSeriesPostProcessingType.NONE);
        // The full constructor repeats the argument checks; the post processing point set and type
        // are always the defaults for sets read from configuration.
        return timeSeriesSet;
    }

    /**
     * Reverses createFromCastor for the fields that map to Castor elements; optional elements are
     * written only when their values differ from the unset sentinels, except divider, multiplier
     * and incrementer, which are always written.
     */
    public static TimeSeriesSetComplexType getCastorObject(TimeSeriesSet timeSeriesSet) {
        TimeSeriesSetComplexType timeSeriesSetComplexType = new TimeSeriesSetComplexType();
        //get the moduleInstanceList
        ModuleInstanceDescriptors moduleInstanceList = timeSeriesSet.moduleInstanceDescriptors;
        TimeSeriesSetComplexTypeChoice choice1 = new TimeSeriesSetComplexTypeChoice();
        // A ModuleInstanceSet is written back as a set id; any other list as individual module
        // instance ids in list order.
        if (timeSeriesSet.getModuleInstanceSet() != null) {
            choice1.setModuleInstanceSetId(timeSeriesSet.getModuleInstanceSet().getId());
        } else {
            for (int i = 0, n = moduleInstanceList.size(); i < n; i++) {
                ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceList.get(i);
                choice1.addModuleInstanceId(moduleInstanceDescriptor.getId());
            }
        }
        timeSeriesSetComplexType.setTimeSeriesSetComplexTypeChoice(choice1);
        //get the parameterId
        timeSeriesSetComplexType.setParameterId(timeSeriesSet.parameter.getId());
        //get the qualifierIds
        QualifierSet qualifierSet = timeSeriesSet.qualifierSet;
        // Compared by identity with QualifierSet.NONE; an empty set that is not NONE would still
        // be written, as an empty id array.
        if (qualifierSet != QualifierSet.NONE) {
            String[] qualifierIds = new String[qualifierSet.size()];
            for (int i = 0, n = qualifierSet.size(); i < n; i++) {
                qualifierIds[i] = qualifierSet.get(i).getId();
            }
            timeSeriesSetComplexType.setQualifierId(qualifierIds);
        }
        //get the timeStep
        timeSeriesSetComplexType.setTimeStep(CastorUtils.getTimeStepCastorObject(timeSeriesSet.timeStep));
        // Only the relative view period is written; the Castor object for it is built from the
        // whole set by CastorUtils.
        TimeSeriesSetComplexTypeChoice3 choice3 = new TimeSeriesSetComplexTypeChoice3();
        choice3.setRelativeViewPeriod(CastorUtils.getTimeSeriesSetRelativePeriodCastorObject(timeSeriesSet));
        timeSeriesSetComplexType.setTimeSeriesSetComplexTypeChoice3(choice3);
        //get timeSeriesType
        String seriesTypeName = timeSeriesSet.timeSeriesType.getName();
        timeSeriesSetComplexType.setTimeSeriesType(TimeSeriesTypeEnumStringType.valueOf(seriesTypeName));
        //get valueType
        String typeName = timeSeriesSet.valueType.getName();
        timeSeriesSetComplexType.setValueType(TimeSeriesValueTypeEnumStringType.valueOf(typeName));
        TimeSeriesSetComplexTypeChoice2 choice2 = new TimeSeriesSetComplexTypeChoice2();
        // A LocationSet is written back as a location set id, any other list as individual
        // location ids.
        if (timeSeriesSet.getLocationSet() != null) {
            choice2.setLocationSetId(timeSeriesSet.getLocationSet().getId());
        } else {
            for (int i = 0, iSize = timeSeriesSet.locations.size(); i < iSize; i++) {
                choice2.addLocationId(timeSeriesSet.locations.get(i).getId());
            }
        }
        timeSeriesSetComplexType.setTimeSeriesSetComplexTypeChoice2(choice2);
        String rwModeName = timeSeriesSet.readWriteMode.getName();
        timeSeriesSetComplexType.setReadWriteMode(TimeSeriesReadWriteModeEnumStringType.valueOf(rwModeName));
        
        // A zero delay is omitted, matching the default createFromCastor uses when the element is
        // absent.
        if (timeSeriesSet.o.delayMillis != 0) {
            timeSeriesSetComplexType.setDelay(CastorUtils.getTimeShiftCastorObject(timeSeriesSet.o.delayMillis));
        }
        // Null means no ensemble, so the element is left out.
        if (timeSeriesSet.ensembleId != null) {
            timeSeriesSetComplexType.setEnsembleId(timeSeriesSet.ensembleId);
        }
        // -1, the unset marker from createFromCastor, is not written.
        if (timeSeriesSet.synchLevel != -1) {
            timeSeriesSetComplexType.setSynchLevel(timeSeriesSet.synchLevel);
        }
        // Only positive expiries are written; Long.MIN_VALUE, the no-expiry marker, and zero are
        // omitted.
        if (timeSeriesSet.expiryTimeSpanMillis > 0) {
            timeSeriesSetComplexType.setExpiryTime(nl.ixvodex.fews.common.config.CastorUtils.getCalendarTimeSpanCastorObject(timeSeriesSet.expiryTimeSpanMillis));
        }

        // Always written, even when they hold the identity values 1, 1 and 0.
        timeSeriesSetComplexType.setDivider(timeSeriesSet.o.divider);
        timeSeriesSetComplexType.setMultiplier(timeSeriesSet.o.multiplier);
        timeSeriesSetComplexType.setIncrementer(timeSeriesSet.o.incrementer);

        int ensembleMemberStartIndex = timeSeriesSet.o.ensembleMemberStartIndex;
        int ensembleMemberEndIndex = timeSeriesSet.o.ensembleMemberEndIndex;
        // Start -1 means no member restriction and writes nothing; otherwise equal start and end
        // write a single index (3, 3 gives index 3) and different ones write a range.
        if (ensembleMemberStartIndex != -1) {
            TimeSeriesSetComplexTypeChoice4 ensembleMemberChoice = new TimeSeriesSetComplexTypeChoice4();
            if (ensembleMemberStartIndex == ensembleMemberEndIndex) {
                ensembleMemberChoice.setEnsembleMemberIndex(ensembleMemberStartIndex);
            } else {
                EnsembleMemberIndexRangeComplexType range = new EnsembleMemberIndexRangeComplexType();
                range.setStart(ensembleMemberStartIndex);
                // An end of -1 is open and leaves the range end out, so reading it back gives end
                // -1 again: (2, -1) writes start 2 only.
                if (ensembleMemberEndIndex != -1) {
                    range.setEnd(ensembleMemberEndIndex);
                }
                ensembleMemberChoice.setEnsembleMemberIndexRange(range);
            }
            timeSeriesSetComplexType.setTimeSeriesSetComplexTypeChoice4(ensembleMemberChoice);
        }

        return timeSeriesSetComplexType;
    }

    /**
     * Stands for "no time series set": no module instances, parameter, qualifiers or locations,
     * read only, no expiry and no synch level.
     */
    public static final TimeSeriesSet NONE = new TimeSeriesSet(OptionalFields.NONE, ModuleInstanceDescriptors.NONE, TimeSeriesValueType.SCALAR,
            Parameter.NONE, QualifierSet.NONE, Locations.NONE, TimeSeriesType.EXTERNAL_HISTORICAL, IrregularTimeStep.INSTANCE, null,
            RelativePeriod.NEVER, false, false, TimeSeriesReadWriteMode.READ_ONLY, Long.MIN_VALUE, -1);

    /**
     * Identity comparison: only the static NONE instance counts, not a set that merely holds equal
     * empty values.
     */
    public boolean isNone() {
        return this == NONE;
    }

    // shares the optional fields of an existing time series set
    private TimeSeriesSet(OptionalFields o, ModuleInstanceDescriptors moduleInstanceDescriptors, TimeSeriesValueType valueType, Parameter parameter,
                          QualifierSet qualifierSet, Locations locations,
                          TimeSeriesType timeSeriesType, TimeStep timeStep, String ensembleId,
                          RelativePeriod relativeViewPeriod, boolean startOverrulable, boolean endOverrulable,
                          TimeSeriesReadWriteMode readWriteMode, long expiryTimeSpanMillis, int synchLevel) {
        // No argument is checked here, so callers must pass values the full constructor would
        // accept; for example the longitudinal profile and temporary synch level rules are not
        // re-applied. o is taken over as is, so derived sets share the instance with their source.
        this.o = o;
        this.moduleInstanceDescriptors = moduleInstanceDescriptors;
        this.valueType = valueType;
        this.parameter = parameter;
        this.qualifierSet = qualifierSet;
        this.locations = locations;
        this.timeSeriesType = timeSeriesType;
        this.timeStep = timeStep;
        this.ensembleId = ensembleId;
        this.relativeViewPeriod = relativeViewPeriod;
        this.startOverrulable = startOverrulable;
        this.endOverrulable = endOverrulable;
        this.readWriteMode = readWriteMode;
        this.expiryTimeSpanMillis = expiryTimeSpanMillis;
        this.synchLevel = synchLevel;
    }

    public TimeSeriesSet(String description, ModuleInstanceDescriptor moduleInstanceDescriptor, TimeSeriesValueType valueType, Parameter parameter, QualifierSet qualifierSet, Locations locations, TimeSeriesType timeSeriesType,
                         TimeStep timeStep, RelativePeriod aggregationPeriod, TimeSpan cycle,
                         RelativePeriod relativeViewPeriod, TimeSeriesReadWriteMode readWriteMode) {
        // Wraps the single descriptor as a list and fills the remaining fields with their
        // defaults; the synch level follows the type through getDefaultSyncLevel, so a TEMPORARY
        // type passes the full constructor's check.
        this(description, moduleInstanceDescriptor.asList(), valueType, parameter, qualifierSet, locations, timeSeriesType,
                timeStep, aggregationPeriod, cycle, relativeViewPeriod, false, false, RelativePeriod.NEVER, Long.MAX_VALUE,
                IrregularTimeStep.INSTANCE, readWriteMode, Long.MIN_VALUE, getDefaultSyncLevel(timeSeriesType), 0, 1, 1, 0, null, -1, -1,
                EmptyGeoMultiPoint.WGS_1984, TimeSeriesPostProcessingType.NONE);
    }

    /**
     * 9 for temporary sets, 0 for every other type; Builder.build falls back to this when its
     * synch level is still -1.
     */
    public static int getDefaultSyncLevel(TimeSeriesType timeSeriesType) {
        return timeSeriesType == TimeSeriesType.TEMPORARY ? 9 : 0;
    }

    public TimeSeriesSet(String description, ModuleInstanceDescriptors moduleInstanceDescriptors, TimeSeriesValueType valueType, Parameter parameter, QualifierSet qualifierSet, Locations locations,
                         TimeSeriesType timeSeriesType, TimeStep timeStep, RelativePeriod aggregationPeriod, TimeSpan cycle,
                         RelativePeriod relativeViewPeriod, TimeSeriesReadWriteMode readWriteMode) {
        // Unlike the single-descriptor variant above, the synch level is fixed at 0 here, so a
        // TEMPORARY type fails the full constructor's synch level check; the expiry is a fixed
        // value instead of Long.MIN_VALUE.
        this(description, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations, timeSeriesType, timeStep,
                aggregationPeriod, cycle, relativeViewPeriod, false, false, RelativePeriod.NEVER,
                Long.MAX_VALUE, IrregularTimeStep.INSTANCE, readWriteMode, 7776000000L,
                0, 0, 1, 1, 0, null, -1, -1, EmptyGeoMultiPoint.getInstance(GeoDatum.WGS_1984), TimeSeriesPostProcessingType.NONE);
    }


    public TimeSeriesSet(String description, ModuleInstanceDescriptor moduleInstanceDescriptor, TimeSeriesValueType valueType, Parameter parameter, QualifierSet qualifierSet, Locations locations, TimeSeriesType timeSeriesType,
                         TimeStep timeStep, RelativePeriod aggregationPeriod, TimeSpan cycle, RelativePeriod relativeViewPeriod,
                         boolean startOverrulable, boolean endOverrulable,
                         TimeSeriesReadWriteMode readWriteMode, long expiryTimeSpanMillis, int synchLevel, long delayMillis, float multiplier,
                         float divider, float incrementer) {
        // Fills the forecast, external forecast, ensemble and post processing fields with their
        // defaults and passes the rest through.
        this(description, moduleInstanceDescriptor.asList(), valueType, parameter, qualifierSet, locations, timeSeriesType, timeStep,
                aggregationPeriod, cycle, relativeViewPeriod, startOverrulable, endOverrulable, RelativePeriod.NEVER,
                Long.MAX_VALUE, IrregularTimeStep.INSTANCE, readWriteMode, expiryTimeSpanMillis, synchLevel, delayMillis, multiplier,
                divider, incrementer, null, -1, -1, EmptyGeoMultiPoint.WGS_1984, TimeSeriesPostProcessingType.NONE);
    }

    public TimeSeriesSet(String description, ModuleInstanceDescriptors moduleInstanceDescriptors, TimeSeriesValueType valueType,
                         Parameter parameter, QualifierSet qualifierSet, Locations locations, TimeSeriesType timeSeriesType,
                         TimeStep timeStep, RelativePeriod aggregationPeriod, RelativePeriod relativeViewPeriod,
                         boolean startOverrulable, boolean endOverrulable,
                         TimeSeriesReadWriteMode readWriteMode, long expiryTimeSpanMillis, int synchLevel, TimeSpan cycle, long delayMillis, float multiplier,
                         float divider, float incrementer) {
        // Takes the cycle after the synch level, unlike the other overloads; otherwise the same
        // defaults as above.
        this(description, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations, timeSeriesType, timeStep,
                aggregationPeriod, cycle, relativeViewPeriod, startOverrulable, endOverrulable, RelativePeriod.NEVER,
                Long.MAX_VALUE, IrregularTimeStep.INSTANCE, readWriteMode, expiryTimeSpanMillis, synchLevel, delayMillis, multiplier,
                divider, incrementer, null, -1, -1, EmptyGeoMultiPoint.WGS_1984, TimeSeriesPostProcessingType.NONE);
    }

    public TimeSeriesSet(String description, ModuleInstanceDescriptors moduleInstanceDescriptors, TimeSeriesValueType valueType,
                         Parameter parameter, QualifierSet qualifierSet, LocationSet locationSet, TimeSeriesType timeSeriesType,
                         TimeStep timeStep, RelativePeriod aggregationPeriod, TimeSpan cycle, RelativePeriod relativeViewPeriod,
                         boolean startOverrulable, boolean endOverrulable, TimeSeriesReadWriteMode readWriteMode,
                         long expiryTimeSpanMillis, int synchLevel, long delayMillis, float multiplier, float divider, float incrementer) {
        // Passing a LocationSet keeps the set itself as the locations, so getLocationSet returns
        // it later.
        this(description, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locationSet, timeSeriesType,
                timeStep, aggregationPeriod, cycle, relativeViewPeriod, startOverrulable, endOverrulable, RelativePeriod.NEVER,
                Long.MAX_VALUE, IrregularTimeStep.INSTANCE, readWriteMode, expiryTimeSpanMillis, synchLevel, delayMillis, multiplier,
                divider, incrementer, null, -1, -1, EmptyGeoMultiPoint.WGS_1984, TimeSeriesPostProcessingType.NONE);
    }

    public TimeSeriesSet(String description, ModuleInstanceDescriptors moduleInstanceDescriptors, TimeSeriesValueType valueType,
                         Parameter parameter, QualifierSet qualifierSet, Locations locations, TimeSeriesType timeSeriesType,
                         TimeStep timeStep, RelativePeriod aggregationPeriod, TimeSpan cycle, RelativePeriod relativeViewPeriod,
                         boolean startOverrulable, boolean endOverrulable,
                         RelativePeriod relativeForecastPeriod, long externalForecastMaxAge, TimeStep externalForecastTimeCardinalTimeStep,
                         TimeSeriesReadWriteMode readWriteMode, long expiryTimeSpanMillis, int synchLevel, long delayMillis, float multiplier,
                         float divider, float incrementer, String ensembleId, int ensembleMemberStartIndex, int ensembleMemberEndIndex,
                         GeoMultiPoint postProcessingGeoMultiPoint, TimeSeriesPostProcessingType postProcessingType) {

        // Checks run before any field is set, so a rejected argument leaves no partly built
        // instance. Null checks come first, then value rules: ANY_TIME periods, a zero divider, a
        // reversed ensemble range, the temporary synch level and profile geometry.
        if (description == null) {
            throw new IllegalArgumentException("description == null");
        }
        if (moduleInstanceDescriptors == null) {
            throw new IllegalArgumentException("moduleInstanceList == null");
        }
        if (valueType == null) {
            throw new IllegalArgumentException("valueType == null");
        }
        if (parameter == null) {
            throw new IllegalArgumentException("parameter == null");
        }
        if (qualifierSet == null) {
            throw new IllegalArgumentException("qualifierSet == null");
        }
        if (locations == null) {
            throw new IllegalArgumentException("locations == null");
        }
        if (timeSeriesType == null) {
            throw new IllegalArgumentException("timeSeriesType == null");
        }
        if (timeStep == null) {
            throw new IllegalArgumentException("timeStep == null");
        }
        if (aggregationPeriod == null) {
            throw new IllegalArgumentException("aggregationPeriod == null");
        }
        if (relativeViewPeriod == null) {
            throw new IllegalArgumentException("relativeViewPeriod == null");
        }
        if (relativeForecastPeriod == null) {
            throw new IllegalArgumentException("relativeForecastPeriod == null");
        }
        if (readWriteMode == null) {
            throw new IllegalArgumentException("readWriteMode == null");
        }
        // ANY_TIME is rejected by identity for both the view and the forecast period; NEVER is the
        // value for no period.
        if (relativeViewPeriod == RelativePeriod.ANY_TIME) {
            throw new IllegalArgumentException("relativeViewPeriod == RelativePeriod.ANY_TIME");
        }
        if (relativeForecastPeriod == RelativePeriod.ANY_TIME) {
            throw new IllegalArgumentException("relativeForecastPeriod == RelativePeriod.ANY_TIME");
        }
        if (externalForecastTimeCardinalTimeStep == null) {
            throw new IllegalArgumentException("externalForecastTimeCardinalTimeStep == null");
        }
        if (postProcessingGeoMultiPoint == null) {
            throw new IllegalArgumentException("geoMultiPoint == null");
        }
        if (postProcessingType == null) {
            throw new IllegalArgumentException("postProcessingType == null");
        }
        // Zero is refused because the divider is used to divide values; NaN or infinity are not
        // checked.
        if (divider == 0) {
            throw new IllegalArgumentException("argument divider is zero");
        }
        // An end of -1 is an open range and passes. Example: start 3, end 1 throws; start 3, end
        // -1 is accepted.
        if (ensembleMemberEndIndex != -1 && ensembleMemberEndIndex < ensembleMemberStartIndex) {
            throw new IllegalArgumentException("ensembleMemberEndIndex != -1 && ensembleMemberEndIndex < ensembleMemberStartIndex");
        }
        // Builder.build and createFromCastor both arrange 9 for temporary sets before calling this
        // constructor.
        if (timeSeriesType == TimeSeriesType.TEMPORARY && synchLevel != 9) {
            throw new IllegalArgumentException("timeSeriesType == TimeSeriesType.TEMPORARY && synchLevel != 9");
        }

        // Each location of a longitudinal profile set needs a profile geometry; one missing
        // geometry rejects the whole set with that location's id in the message.
        if (valueType == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
            for (int i = 0, n = locations.size(); i < n; i++) {
                Location location = locations.get(i);
                if (location.getProfileGeometry() == null) {
                    throw new IllegalArgumentException("Can not create longitudinal profile time series set for location (" + location.getId() + ") without branch");
                }

            }
        }

        // The frequently varying fields live on the instance; the others go into OptionalFields
        // below.
        this.moduleInstanceDescriptors = moduleInstanceDescriptors;
        this.valueType = valueType;
        this.parameter = parameter;
        this.qualifierSet = qualifierSet;
        this.locations = locations;
        this.timeSeriesType = timeSeriesType;
        this.timeStep = timeStep;
        this.ensembleId = ensembleId;
        this.relativeViewPeriod = relativeViewPeriod;
        this.startOverrulable = startOverrulable;
        this.endOverrulable = endOverrulable;
        this.readWriteMode = readWriteMode;
        this.expiryTimeSpanMillis = expiryTimeSpanMillis;
        this.synchLevel = synchLevel;

        // Uses identity comparisons with the default sentinels, so an equal but separate default
        // object only costs a separate OptionalFields instance; OptionalFields.equals still
        // compares by value, so equality is unaffected.
        boolean hasOptionals =
                description.length() > 0 ||
                        aggregationPeriod != RelativePeriod.NEVER ||
                        cycle != TimeSpan.NONE ||
                        relativeForecastPeriod != RelativePeriod.NEVER ||
                        externalForecastMaxAge != Long.MAX_VALUE ||
                        externalForecastTimeCardinalTimeStep != IrregularTimeStep.INSTANCE ||
                        delayMillis != 0 ||
                        multiplier != 1 ||
                        divider != 1 ||
                        incrementer != 0 ||
                        postProcessingGeoMultiPoint != EmptyGeoMultiPoint.WGS_1984 ||
                        postProcessingType != TimeSeriesPostProcessingType.NONE;

        // share the optional fields instance for the common cases
        if (!hasOptionals && ensembleMemberStartIndex == -1 && ensembleMemberEndIndex == -1) {
            // The two shared instances cover no ensemble restriction and member 0 only; every
            // other combination gets its own instance.
            o = OptionalFields.NONE;
        } else if (!hasOptionals && ensembleMemberStartIndex == 0 && ensembleMemberEndIndex == 0) {
            o = OptionalFields.ENSEMBLE_MEMBER_0;
        } else {
            // The ensemble indices are stored even when every other optional field is at its
            // default, for example start 2 end 5.
            o = new OptionalFields(description, aggregationPeriod, cycle, ensembleMemberStartIndex, ensembleMemberEndIndex,
                    relativeForecastPeriod, externalForecastMaxAge, externalForecastTimeCardinalTimeStep,
                    postProcessingType, postProcessingGeoMultiPoint, delayMillis, multiplier, divider, incrementer);
        }
    }


    /**
     * Held in OptionalFields, so shared sets report the empty string.
     */
    public String getDescription() {
        return o.description;
    }

    /**
     * Returns the first descriptor, as the single-instance view of a set that may hold several.
     */
    public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        return moduleInstanceDescriptors.get(0);
    }


    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        return moduleInstanceDescriptors;
    }


    /**
     * Null when the descriptors were given as a plain list rather than a ModuleInstanceSet.
     */
    public ModuleInstanceSet getModuleInstanceSet() {
        if (moduleInstanceDescriptors instanceof ModuleInstanceSet) {
            return (ModuleInstanceSet) moduleInstanceDescriptors;
        } else {
            return null;
        }
    }

    public TimeSeriesValueType getValueType() {
        return valueType;
    }

    public Parameter getParameter() {
        return parameter;
    }

    /**
     * Delegates to Parameter.equals, so it follows whatever equality Parameter defines.
     */
    public boolean parameterEquals(Parameter parameter) {
        return this.parameter.equals(parameter);
    }

    public QualifierSet getQualifierSet() {
        return qualifierSet;
    }

    public Locations getLocations() {
        return locations;
    }

    /**
     * The locations visible at some time of period.
     */
    public Locations getLocations(Period period) {
        // Filters through LocationUtils.getVisible, which builds a new list, unlike the
        // period-free getLocations.
        return LocationUtils.getVisible(getLocations(), period);
    }

    /**
     * This set takes its locations directly, never through a location relation, so the original
     * locations are its locations.
     */
    /**
     * The kind of TimeSeriesArray that holds this set's values, from its value type.
     */
    public nl.ixvodex.util.timeseries.TimeSeriesArray.Type getArrayType() {
        // Delegates to the value type, so every set with the same value type uses the same array
        // kind.
        return valueType.getArrayType();
    }

    /**
     * Returns the same list as getLocations; see the comment above this method's neighbour for
     * why.
     */
    public Locations getOriginalLocations() {
        return getLocations();
    }

    public Locations getOriginalLocations(Period filterPeriod) {
        // ANY_TIME is tested by identity and skips filtering, returning the full list.
        if (filterPeriod == Period.ANY_TIME) return getLocations();
        return getLocations(filterPeriod);
    }

    /**
     * NONE: locations are not reached through a relation.
     */
    public LocationRelation getLocationRelation() {
        // Always the NONE relation, since locations are held directly.
        return LocationRelation.NONE;
    }

    /**
     * The locations visible at time; Long.MAX_VALUE gives all locations.
     */
    public Locations getLocations(long time) {
        // The Long.MAX_VALUE shortcut returns the stored list without filtering; any other time
        // filters with a one-instant period.
        if (time == Long.MAX_VALUE) return getLocations();
        return LocationUtils.getVisible(getLocations(), Period.create(time));
    }

    /**
     * Delegates to the list's contains; the locations are not filtered by visibility.
     */
    public boolean containsLocation(Location location) {
        return locations.contains(location);
    }

    public TimeSeriesType getTimeSeriesType() {
        return timeSeriesType;
    }

    public TimeStep getTimeStep() {
        return timeStep;
    }

    public RelativePeriod getAggregationPeriod() {
        return o.aggregationPeriod;
    }

    public TimeSpan getCycle() {
        return o.cycle;
    }

    public RelativePeriod getRelativeViewPeriod() {
        return relativeViewPeriod;
    }

    public RelativePeriod getRelativeForecastPeriod() {
        return o.relativeForecastPeriod;
    }

    public TimeSeriesReadWriteMode getReadWriteMode() {
        return readWriteMode;
    }

    public long getDelayMillis() {
        return o.delayMillis;
    }

    public String getEnsembleId() {
        return ensembleId;
    }

    public int getEnsembleMemberStartIndex() {
        return o.ensembleMemberStartIndex;
    }

    public int getEnsembleMemberEndIndex() {
        return o.ensembleMemberEndIndex;
    }

    public float getMultiplier() {
        return o.multiplier;
    }

    public float getDivider() {
        return o.divider;
    }

    public float getIncrementer() {
        return o.incrementer;
    }

    public TimeSeriesPostProcessingType getPostProcessingType() {
        return o.postProcessingType;
    }

    public GeoMultiPoint getPostProcessingGeoMultiPoint() {
        return o.postProcessingGeoMultiPoint;
    }

    /**
     * A mutable counter kept outside equals and hashCode, so changing it never disturbs a set
     * already used as a map key.
     */
    public int getNumberTimeSeriesSets() {
        return numberTimeSeriesSets;
    }

    public void setNumberTimeSeriesSets(int numberSets) {
        numberTimeSeriesSets = numberSets;
    }

    public void incrementNumberTimeSeriesSets() {
        numberTimeSeriesSets++;
    }

    /**
     * Goes through the private constructor, so description, transformation and ensemble range
     * carry over unchanged and no argument checks run.
     */
    public TimeSeriesSet createForLocation(Location location) {
        return new TimeSeriesSet(o, moduleInstanceDescriptors, valueType, parameter, qualifierSet, location.asList(), timeSeriesType,
                timeStep, ensembleId, relativeViewPeriod, startOverrulable, endOverrulable, readWriteMode, expiryTimeSpanMillis, synchLevel);
    }

    public TimeSeriesSet createForLocations(Locations locations) {
        return new TimeSeriesSet(o, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations, timeSeriesType,
                timeStep, ensembleId, relativeViewPeriod, startOverrulable, endOverrulable, readWriteMode, expiryTimeSpanMillis, synchLevel);
    }

    public TimeSeriesSet createForLocationSet(LocationSet set) {
        if (set == null) {
            throw new IllegalArgumentException("LocationSet == null");
        }
        return new TimeSeriesSet(o, moduleInstanceDescriptors, valueType, parameter, qualifierSet, set, timeSeriesType,
                timeStep, ensembleId, relativeViewPeriod, startOverrulable, endOverrulable, readWriteMode, expiryTimeSpanMillis, synchLevel);
    }

    public TimeSeriesSet createForParameter(Parameter parameter) {
        return new TimeSeriesSet(o, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations, timeSeriesType,
                timeStep, ensembleId, relativeViewPeriod, startOverrulable, endOverrulable, readWriteMode, expiryTimeSpanMillis, synchLevel);
    }

    public TimeSeriesSet createForModuleInstance(ModuleInstanceDescriptor moduleInstanceDescriptor) {
        // Returns this when the set already holds exactly that one descriptor, compared by
        // identity, so no copy is made.
        if (moduleInstanceDescriptors.size() == 1 && moduleInstanceDescriptors.get(0) == moduleInstanceDescriptor) {
            return this;
        }
        return new TimeSeriesSet(o, moduleInstanceDescriptor.asList(), valueType, parameter, qualifierSet, locations, timeSeriesType,
                timeStep, ensembleId, relativeViewPeriod, startOverrulable, endOverrulable, readWriteMode, expiryTimeSpanMillis, synchLevel);
    }

    public TimeSeriesSet createForQualifierSet(QualifierSet qualifierSet) {
        return new TimeSeriesSet(o, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations, timeSeriesType,
                timeStep, ensembleId, relativeViewPeriod, startOverrulable, endOverrulable, readWriteMode, expiryTimeSpanMillis, synchLevel);
    }

    public TimeSeriesSet createForRelativeViewPeriod(RelativePeriod relativeViewPeriod) {
        return new TimeSeriesSet(o, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations, timeSeriesType,
                timeStep, ensembleId, relativeViewPeriod, startOverrulable, endOverrulable, readWriteMode, expiryTimeSpanMillis, synchLevel);
    }

    // (used by runs, OpenArchiveDataImporter): the same set with another read/write mode
    public TimeSeriesSet createForReadWriteMode(TimeSeriesReadWriteMode readWriteMode) {
        return new TimeSeriesSet(o, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations, timeSeriesType,
                timeStep, ensembleId, relativeViewPeriod, startOverrulable, endOverrulable, readWriteMode, expiryTimeSpanMillis, synchLevel);
    }

    /**
     * The same set with another time series type. Historical events carry no module instances and
     * temporary types get synch level 9. Samples are tied to the external historical type.
     */
    public TimeSeriesSet createForTimeSeriesType(TimeSeriesType timeSeriesType) {
        // The same type returns this. A SAMPLE value type cannot change type, since samples stay
        // external historical.
        if (this.timeSeriesType == timeSeriesType) return this;
        if (valueType == TimeSeriesValueType.SAMPLE) throw new IllegalStateException("valueType == TimeSeriesValueType.SAMPLE");
        // Historical events drop their module instances; a temporary target gets synch level 9 so
        // the rule of the full constructor holds even though this path skips its checks.
        return new TimeSeriesSet(o, timeSeriesType == TimeSeriesType.HISTORICAL_EVENT ? ModuleInstanceDescriptors.NONE : moduleInstanceDescriptors,
                valueType, parameter, qualifierSet, locations, timeSeriesType, timeStep, ensembleId, relativeViewPeriod, startOverrulable,
                endOverrulable, readWriteMode, expiryTimeSpanMillis, timeSeriesType.isTemporary() ? 9 : synchLevel);
    }

    /**
     * False for historical events and rating curves, which are not bound to module instances.
     */
    public boolean isModuleInstance() {
        // Both conditions must hold; an external historical rating curve, for example, gives
        // false.
        return timeSeriesType != TimeSeriesType.HISTORICAL_EVENT && valueType != TimeSeriesValueType.RATING_CURVE;
    }

    public TimeSeriesSet createForAggregationPeriod(RelativePeriod aggregationPeriod) {
        // Goes through the full constructor because the aggregation period lives in OptionalFields
        // and a new instance may be needed; all other fields are copied from this set.
        return new TimeSeriesSet(o.description, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations, timeSeriesType,
                timeStep, aggregationPeriod, o.cycle, relativeViewPeriod, startOverrulable, endOverrulable, o.relativeForecastPeriod,
                o.externalForecastMaxAge, o.externalForecastTimeCardinalTimeStep, readWriteMode, expiryTimeSpanMillis, synchLevel,
                o.delayMillis, o.multiplier, o.divider, o.incrementer, ensembleId, o.ensembleMemberStartIndex, o.ensembleMemberEndIndex,
                o.postProcessingGeoMultiPoint, o.postProcessingType);
    }

    public TimeSeriesSet createForCycle(TimeSpan cycle) {
        // Same approach as createForAggregationPeriod, with only the cycle replaced.
        return new TimeSeriesSet(o.description, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations, timeSeriesType,
                timeStep, o.aggregationPeriod, cycle, relativeViewPeriod, startOverrulable, endOverrulable, o.relativeForecastPeriod,
                o.externalForecastMaxAge, o.externalForecastTimeCardinalTimeStep, readWriteMode, expiryTimeSpanMillis, synchLevel,
                o.delayMillis, o.multiplier, o.divider, o.incrementer, ensembleId, o.ensembleMemberStartIndex, o.ensembleMemberEndIndex,
                o.postProcessingGeoMultiPoint, o.postProcessingType);
    }

    public TimeSeriesSet createSubSet(Location location) {
        return createSubSet(location.asList());
    }

    /**
     * Returns a new TimeSeriesSet with the intersection of the locations of this
     * TimeSeriesSet and the specified locations.
     */
    public TimeSeriesSet createSubSet(Locations locations) {
        // retainAll is called on this set's list, so the result keeps this set's locations that
        // also appear in the argument; an empty intersection still yields a set, with no
        // locations.
        Locations locs = this.locations.retainAll(locations);
        return new TimeSeriesSet(o, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locs, timeSeriesType,
                timeStep, ensembleId, relativeViewPeriod, startOverrulable, endOverrulable, readWriteMode, expiryTimeSpanMillis, synchLevel);
    }

    public TimeSeriesSet createSubSet(ModuleInstanceDescriptors moduleInstanceList) {
        // Replaces the module instances without checking them; an empty list is accepted.
        return new TimeSeriesSet(o, moduleInstanceList, valueType, parameter, qualifierSet, locations, timeSeriesType,
                timeStep, ensembleId, relativeViewPeriod, startOverrulable, endOverrulable, readWriteMode, expiryTimeSpanMillis, synchLevel);
    }

    /**
     * Returns intersection of this TimeSeriesSet and subset of locations that
     * contained in specified constraint.
     *
     * @return this instance for the always valid constraint, null if resulting set of locations is empty,
     * otherwise a new TimeSeriesSet.
     */
    public TimeSeriesSet createSubSet(Constraint<Location> constraint) {
        // The always valid constraint is tested by identity and skips the location scan.
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) {
            return this;
        }
        // A constraint that removes every location gives null instead of an empty set.
        final Locations locations = this.locations.getSubSet(constraint);
        if (locations.isEmpty()) {
            return null;
        }
        return createSubSet(locations);
    }

    /**
     * As createSubSet(locations), null when no location is left; an equal set made before through
     * the same map is returned instead of a new one.
     */
    @SuppressWarnings("unchecked")
    public TimeSeriesSet createSubSet(Locations locations, java.util.Map deduplicator) {
        // Unlike the constraint variant, an empty intersection is checked after the set was made
        // and turned into null.
        TimeSeriesSet res = createSubSet(locations);
        if (res.getLocations().isEmpty()) return null;
        // The map must use equals and hashCode; putIfAbsent returns the equal set stored earlier,
        // so repeated calls with the same locations hand out one shared instance.
        Object existing = deduplicator.putIfAbsent(res, res);
        return existing instanceof TimeSeriesSet ? (TimeSeriesSet) existing : res;
    }

    /**
     * As createSubSet(constraint); an equal set made before through the same map is returned
     * instead of a new one.
     */
    @SuppressWarnings("unchecked")
    public TimeSeriesSet createSubSet(Constraint<Location> constraint, java.util.Map deduplicator) {
        TimeSeriesSet res = createSubSet(constraint);
        // Null and this are returned before the map is consulted, so neither is ever stored in it.
        if (res == null || res == this) return res;
        Object existing = deduplicator.putIfAbsent(res, res);
        return existing instanceof TimeSeriesSet ? (TimeSeriesSet) existing : res;
    }

    /**
     * The same as createForLocations.
     */
    public TimeSeriesSet newLocations(Locations locations) {
        return new TimeSeriesSet(o, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations, timeSeriesType,
                timeStep, ensembleId, relativeViewPeriod, startOverrulable, endOverrulable, readWriteMode, expiryTimeSpanMillis, synchLevel);
    }

    // ignores ensembleId
    public boolean equals(Object o) {
        // The cached hash code is compared before the class check, rejecting most unequal objects
        // cheaply.
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }

        if (this.hashCode() != o.hashCode()) {
            return false;
        }

        // An exact class match is required; TimeSeriesSet is final, so this only excludes other
        // types.
        if (TimeSeriesSet.class != o.getClass()) {
            return false;
        }

        return equals((TimeSeriesSet) o);
    }

    public boolean equals(TimeSeriesSet o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Hash codes are cached on both sides, so this check is cheap after the first call.
        if (this.hashCode() != o.hashCode()) {
            return false;
        }
        // Cheap fields first; startOverrulable, endOverrulable, expiry, synch level, plot index,
        // flags and the selection filter are not compared either.
        if (!parameter.equals(o.parameter)) {
            return false;
        }
        // Qualifiers compare ignoring order, so sets configured with the same qualifiers in a
        // different order are equal.
        if (!qualifierSet.equalsIgnoreOrder(o.qualifierSet)) {
            return false;
        }
        if (readWriteMode != o.readWriteMode) {
            return false;
        }
        if (!relativeViewPeriod.equals(o.relativeViewPeriod)) {
            return false;
        }
        if (timeSeriesType != o.timeSeriesType) {
            return false;
        }
        if (!timeStep.equals(o.timeStep)) {
            return false;
        }
        if (valueType != o.valueType) {
            return false;
        }
        // Compares all optional fields by value, including description, transformation and
        // ensemble range.
        if (!this.o.equals(o.o)) {
            return false;
        }
        if (!moduleInstanceDescriptors.equals(o.moduleInstanceDescriptors)) {
            return false;
        }
        //locations last, might be expensive in testing equality otherwise
        if (!locations.equals(o.locations)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // TimeSeriesSet instance is immutable thus hash code calculation can be cached.
        int h = cachedHashCode;
        // Sets are not changed after construction in any field that feeds the hash, so the first
        // result can be kept.
        if (h != 0) {
            return h;
        }

        h = o.hashCode();
        h = 31 * h + moduleInstanceDescriptors.hashCode();
        h = 31 * h + valueType.hashCode();
        h = 31 * h + parameter.hashCode();
        // QualifierSet.NONE adds nothing, so a set without qualifiers does not hash the NONE
        // instance.
        if (qualifierSet != QualifierSet.NONE) {
            h = 31 * h + qualifierSet.hashCode();
        }
        h = 31 * h + locations.hashCode();
        h = 31 * h + timeSeriesType.hashCode();
        h = 31 * h + timeStep.hashCode();
        h = 31 * h + relativeViewPeriod.hashCode();
        h = 31 * h + readWriteMode.hashCode();
        // A real hash of 0 would look uncached and be recomputed every call, so it is stored as 1.
        if (h == 0) {
            h = 1;
        }
        cachedHashCode = h;
        return h;
    }

    public String toString() {
        // Lists at most three locations and three module instances, then the total count. Example
        // with five locations: "; loc=" followed by the first three, each ending in a comma, and
        // ", ... 5".
        StringBuffer s = new StringBuffer(16);
        s.append("par=" + parameter);
        if (qualifierSet != QualifierSet.NONE) {
            s.append(";qualifierSet=" + qualifierSet);
        }
        // A single location gets the compact ";loc=" form; zero locations take the else branch and
        // print an empty list.
        if (locations.size() == 1) {
            s.append(";loc=" + locations.get(0));
        } else {
            s.append("; loc=");
            int size = locations.size();
            if (locations.size() > 3) {
                size = 3;
            }
            for (int i = 0; i < size; i++) {
                s.append(locations.get(i) + ",");
            }
            if (locations.size() > 3) {
                s.append(", ... " + locations.size());
            }
        }
        if (moduleInstanceDescriptors.size() == 1) {
            s.append(";mod=" + moduleInstanceDescriptors.get(0));
        } else {
            s.append("; mod=");
            int size = moduleInstanceDescriptors.size();
            if (moduleInstanceDescriptors.size() > 3) {
                size = 3;
            }
            for (int i = 0; i < size; i++) {
                s.append(moduleInstanceDescriptors.get(i) + ",");
            }
            if (moduleInstanceDescriptors.size() > 3) {
                s.append(", ... " + moduleInstanceDescriptors.size());
            }
        }

        // Historical sets print their view period, forecast sets their forecast period, and other
        // types no period.
        if (timeSeriesType.isHistorical()) {
            s.append(";" + relativeViewPeriod);
        } else if (timeSeriesType.isForecast()) {
            s.append(";" + o.relativeForecastPeriod);
        }
        return s.toString();
    }

    /**
     * Same as createForRelativeViewPeriod; the private constructor does not check for ANY_TIME.
     */
    public TimeSeriesSet newViewPeriod(RelativePeriod relativeViewPeriod) {
        return new TimeSeriesSet(o, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations,
                timeSeriesType, timeStep, ensembleId, relativeViewPeriod, startOverrulable, endOverrulable, readWriteMode, expiryTimeSpanMillis, synchLevel);
    }

    /**
     * Replaces only the time step; no check runs on it.
     */
    public TimeSeriesSet newTimeStep(TimeStep timeStep) {
        return new TimeSeriesSet(o, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations,
                timeSeriesType, timeStep, ensembleId, relativeViewPeriod, startOverrulable, endOverrulable, readWriteMode, expiryTimeSpanMillis, synchLevel);
    }

    public String toTransformationString() {
        // The delay is shown in whole minutes by integer division, truncated toward zero: 90000 ms
        // prints 1, -90000 ms prints -1.
        return "delay minutes=" + o.delayMillis/60000 + "; multiplier=" + o.multiplier +
                ";divider=" + o.divider + ";incrementer=" + o.incrementer;
    }

    /**
     * Reads the flag derived when OptionalFields was built.
     */
    public boolean isTransformationDefined() {
        return o.transformationDefined;
    }

    public TimeSeriesSet newWithoutTransformation() {
        // Resets to the identity values so isTransformationDefined becomes false; when nothing
        // else optional is set the result uses a shared OptionalFields instance again.
        long delayMillis = 0;
        float multiplier = 1;
        float divider = 1;
        float incrementer = 0;
        return new TimeSeriesSet(o.description, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations, timeSeriesType,
                timeStep, o.aggregationPeriod, o.cycle, relativeViewPeriod, startOverrulable, endOverrulable, o.relativeForecastPeriod,
                o.externalForecastMaxAge, o.externalForecastTimeCardinalTimeStep, readWriteMode, expiryTimeSpanMillis, synchLevel,
                delayMillis, multiplier, divider, incrementer, ensembleId, o.ensembleMemberStartIndex, o.ensembleMemberEndIndex,
                o.postProcessingGeoMultiPoint, o.postProcessingType);
    }

    public TimeSeriesSet newWithTransformation(long delayMillis, float multiplier, float divider, float incrementer) {
        // Goes through the full constructor, so a zero divider throws IllegalArgumentException
        // here.
        return new TimeSeriesSet(o.description, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations, timeSeriesType,
                timeStep, o.aggregationPeriod, o.cycle, relativeViewPeriod, startOverrulable, endOverrulable, o.relativeForecastPeriod,
                o.externalForecastMaxAge, o.externalForecastTimeCardinalTimeStep, readWriteMode, expiryTimeSpanMillis, synchLevel,
                delayMillis, multiplier, divider, incrementer, ensembleId, o.ensembleMemberStartIndex, o.ensembleMemberEndIndex,
                o.postProcessingGeoMultiPoint, o.postProcessingType);
    }


    /**
     * Null when the locations were given as a plain list instead of a LocationSet.
     */
    public LocationSet getLocationSet() {
        if (locations instanceof LocationSet) {
            return ((LocationSet) locations);
        } else {
            return null;
        }
    }

    /**
     * See the expiry field for the Long.MIN_VALUE marker.
     */
    public long getExpiryTimeSpanMillis() {
        return expiryTimeSpanMillis;
    }

    public int getSynchLevel() {
        return synchLevel;
    }

    public boolean isStartOverrulable() {
        return startOverrulable;
    }

    public boolean isEndOverrulable() {
        return endOverrulable;
    }

    public long getExternalForecastMaxAge() {
        return o.externalForecastMaxAge;
    }

    public TimeStep getExternalForecastTimeCardinalTimeStep() {
        return o.externalForecastTimeCardinalTimeStep;
    }

    public TimeSeriesSet createForPoints(GeoMultiPoint geoMultiPoint) {
        // Point post processing applies only to non-scalar, non-sample values.
        if (valueType.isScalarOrSample()) {
            throw new IllegalStateException("valueType.isScalarOrSample()");
        }
        // Sets the post processing type to GRID_CELLS_AVERAGE whatever it was before, together
        // with the given points.
        return new TimeSeriesSet(o.description, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations, timeSeriesType,
                timeStep, o.aggregationPeriod, o.cycle, relativeViewPeriod, startOverrulable, endOverrulable, o.relativeForecastPeriod,
                o.externalForecastMaxAge, o.externalForecastTimeCardinalTimeStep, readWriteMode, expiryTimeSpanMillis, synchLevel,
                o.delayMillis, o.multiplier, o.divider, o.incrementer, ensembleId, o.ensembleMemberStartIndex, o.ensembleMemberEndIndex,
                geoMultiPoint, TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE);
    }

    /**
     * (used by runs, grid, transformation): the members of this set as a selection: ONLY_MAIN without
     * ensemble id, all members of the ensemble without index range, else the index range (an open
     * end stays open).
     */
    public nl.ixvodex.fews.system.data.runs.EnsembleSelection getEnsembleSelection() {
        // Null and "main" both mean the main member only.
        if (ensembleId == null || TextUtils.equals(ensembleId, "main")) return nl.ixvodex.fews.system.data.runs.EnsembleSelection.ONLY_MAIN;
        // Start -1 means no member restriction, so every member of the ensemble is selected.
        if (o.ensembleMemberStartIndex == -1) return new nl.ixvodex.fews.system.data.runs.EnsembleSelection(ensembleId);
        // An open end (-1) becomes Integer.MAX_VALUE; createForEnsembleSelection maps that value
        // back to -1, so a round trip keeps an open range open.
        int end = o.ensembleMemberEndIndex == -1 ? Integer.MAX_VALUE : o.ensembleMemberEndIndex;
        return new nl.ixvodex.fews.system.data.runs.EnsembleSelection(ensembleId, nl.ixvodex.util.IntRange.create(o.ensembleMemberStartIndex, end));
    }

    /**
     * this set for the selected members. Sets here hold an ensemble id with a member index
     * range, so the selection must be main, a whole ensemble, an index range or member ids that
     * form one (e.g. "3" or "3","4","5"); a pattern or other ids throw IllegalArgumentException.
     */
    public TimeSeriesSet createForEnsembleSelection(nl.ixvodex.fews.system.data.runs.EnsembleSelection selection) {
        // ONLY_MAIN and NONE both remove the ensemble through createForEnsembleMember(MAIN).
        if (selection == nl.ixvodex.fews.system.data.runs.EnsembleSelection.ONLY_MAIN || selection == nl.ixvodex.fews.system.data.runs.EnsembleSelection.NONE)
            return createForEnsembleMember(EnsembleMember.MAIN);
        // A selection without its own ensemble id keeps this set's id; if neither has one the
        // selection cannot be applied.
        final String id = selection.getEnsembleId() != null ? selection.getEnsembleId() : ensembleId;
        if (id == null) throw new IllegalArgumentException("no ensemble id for selection " + selection);
        if (selection.getMemberIdPattern() != null) throw new IllegalArgumentException("member id pattern not supported: " + selection);
        int start = -1;
        int end = -1;
        final nl.ixvodex.util.IntRange range = selection.getMemberRange();
        final String[] memberIds = selection.getMemberIds();
        // A range is used as is, with Integer.MAX_VALUE as open end; without range and member ids,
        // start and end stay -1 and the whole ensemble is selected.
        if (range != null) {
            start = range.getMinInt();
            end = range.getMaxInt() == Integer.MAX_VALUE ? -1 : range.getMaxInt();
        } else if (memberIds != null && memberIds.length > 0) {
            // Each member id must map to an integer index; getEnsembleMemberIntId returns -1 for
            // one that does not, and that rejects the selection.
            int[] indices = new int[memberIds.length];
            for (int i = 0; i < memberIds.length; i++) {
                indices[i] = nl.ixvodex.util.timeseries.TimeSeriesHeaderUtils.getEnsembleMemberIntId(memberIds[i]);
                if (indices[i] == -1) throw new IllegalArgumentException("member id " + memberIds[i] + " is not an index: " + selection);
            }
            // After sorting the indices must be consecutive. Example: "5","3","4" gives 3,4,5 and
            // the range 3..5; "3","5" fails at the gap, and a duplicate "3","3" fails because 3 is
            // not 3 + 1.
            java.util.Arrays.sort(indices);
            for (int i = 1; i < indices.length; i++) {
                if (indices[i] != indices[i - 1] + 1) throw new IllegalArgumentException("member ids are not one index range: " + selection);
            }
            start = indices[0];
            end = indices[indices.length - 1];
        }
        // Goes through the full constructor so the new range is checked; every other field comes
        // from this set.
        return new TimeSeriesSet(o.description, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations,
                timeSeriesType, timeStep, o.aggregationPeriod, o.cycle, relativeViewPeriod, startOverrulable, endOverrulable,
                o.relativeForecastPeriod, o.externalForecastMaxAge, o.externalForecastTimeCardinalTimeStep, readWriteMode,
                expiryTimeSpanMillis, synchLevel, o.delayMillis, o.multiplier, o.divider, o.incrementer, id,
                start, end, o.postProcessingGeoMultiPoint, o.postProcessingType);
    }

    public TimeSeriesSet createForEnsembleMember(EnsembleMember member) {
        // Null and MAIN remove the ensemble; a set without ensemble id is returned unchanged.
        if (member == null || member.equals(EnsembleMember.MAIN)) {
            if (ensembleId == null) {
                return this;
            } else {
                // Clears the ensemble id and sets the indices to -1, so the shared NONE optional
                // fields can be used again when nothing else is set.
                return new TimeSeriesSet(o.description, moduleInstanceDescriptors, valueType, parameter, qualifierSet,
                        locations, timeSeriesType, timeStep, o.aggregationPeriod, o.cycle, relativeViewPeriod,
                        startOverrulable, endOverrulable, o.relativeForecastPeriod, o.externalForecastMaxAge,
                        o.externalForecastTimeCardinalTimeStep, readWriteMode, expiryTimeSpanMillis, synchLevel, o.delayMillis,
                        o.multiplier, o.divider, o.incrementer, null, -1, -1, o.postProcessingGeoMultiPoint, o.postProcessingType);
            }
        } else {
            // A specific member gives a one-member range. Example: member index 0 with no other
            // optional fields selects the shared ENSEMBLE_MEMBER_0 instance.
            return new TimeSeriesSet(o.description, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations,
                    timeSeriesType, timeStep, o.aggregationPeriod, o.cycle, relativeViewPeriod, startOverrulable, endOverrulable,
                    o.relativeForecastPeriod, o.externalForecastMaxAge, o.externalForecastTimeCardinalTimeStep, readWriteMode,
                    expiryTimeSpanMillis, synchLevel, o.delayMillis, o.multiplier, o.divider, o.incrementer, member.getEnsembleId(),
                    member.getMemberIndex(), member.getMemberIndex(), o.postProcessingGeoMultiPoint, o.postProcessingType);
        }
    }

    /**
     * Replaces only the id and keeps the member range; use createForEnsembleMember to clear the
     * ensemble.
     */
    public TimeSeriesSet createForEnsembleId(String ensembleId) {
        if (ensembleId == null) {
            throw new IllegalArgumentException("ensembleId == null");
        }
        return new TimeSeriesSet(o.description, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations,
                timeSeriesType, timeStep, o.aggregationPeriod, o.cycle, relativeViewPeriod, startOverrulable, endOverrulable,
                o.relativeForecastPeriod, o.externalForecastMaxAge, o.externalForecastTimeCardinalTimeStep, readWriteMode, expiryTimeSpanMillis,
                synchLevel, o.delayMillis, o.multiplier, o.divider, o.incrementer, ensembleId, o.ensembleMemberStartIndex, o.ensembleMemberEndIndex,
                o.postProcessingGeoMultiPoint, o.postProcessingType);
    }

    public TimeSeriesSet createForPostProcessingType(GeoMultiPoint geoMultiPoint, TimeSeriesPostProcessingType timeSeriesPostProcessingType) {
        // Post processing is only allowed for grid value types.
        if (valueType != TimeSeriesValueType.GRID) {
            throw new IllegalStateException("valueType != TimeSeriesValueType.GRID");
        }
        return new TimeSeriesSet(o.description, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations,
                timeSeriesType, timeStep, o.aggregationPeriod, o.cycle, relativeViewPeriod, startOverrulable, endOverrulable,
                o.relativeForecastPeriod, o.externalForecastMaxAge, o.externalForecastTimeCardinalTimeStep, readWriteMode, expiryTimeSpanMillis,
                synchLevel, o.delayMillis, o.multiplier, o.divider, o.incrementer, ensembleId, o.ensembleMemberStartIndex, o.ensembleMemberEndIndex,
                geoMultiPoint, timeSeriesPostProcessingType);
    }

    /**
     * Compares this set's own value type directly rather than calling the value type's
     * isScalarOrSample.
     */
    public boolean isScalarOrSample() {
        return valueType == TimeSeriesValueType.SCALAR || valueType == TimeSeriesValueType.SAMPLE;
    }

    public boolean isExternalHistoricalScalarOrSample() {
        return getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL && isScalarOrSample();
    }

    /**
     * Splits a set over a LocationSet with sub sets into one set per part found by scanSubs; any
     * other set yields a list holding only itself.
     */
    public TimeSeriesSets getSubTimeSeriesSets() {
        if (cachedSubTimeSeriesSets != null) {
            return cachedSubTimeSeriesSets;
        }
        // Null for a plain location list, which takes the single-set branch.
        LocationSet locationSet = getLocationSet();
        if (locationSet != null && locationSet.getSubLocationSets() != null) {
            ArrayList<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>();
            scanSubs(res, locationSet);
            cachedSubTimeSeriesSets = new TimeSeriesSets(res);
            return cachedSubTimeSeriesSets;
        } else {
            cachedSubTimeSeriesSets = new TimeSeriesSets(this);
            return cachedSubTimeSeriesSets;
        }
    }

    /**
     * Returns all nested sub location sets in natural sort order, or null when the set has no
     * LocationSet or no sub sets.
     */
    public LocationSets getSortedSubLocationSets() {
        if (cachedSortedAllLocationSets != null) {
            return cachedSortedAllLocationSets;
        }
        LocationSet locationSet = getLocationSet();
        if (locationSet != null && locationSet.getSubLocationSets() != null) {
            // Gather all location sets
            List<LocationSet> sets = getSubLocationSets(locationSet);
            // Create and sort location set array
            LocationSet[] array = sets.toArray(new LocationSet[sets.size()]);
            // Sorted with LocationSet's natural ordering, so the nested order from
            // getSubLocationSets is not kept.
            Arrays.sort(array);
            // Initialize cache and return
            cachedSortedAllLocationSets = new LocationSets(array);
            return cachedSortedAllLocationSets;
        } else {
            return null;
        }
    }

    /**
     * Returns all nested sub sets of specified location set, each direct sub set followed by its own sub sets,
     * or null if the location set has no sub sets.
     */
    private static List<LocationSet> getSubLocationSets(LocationSet set) {
        // Walks depth first: each direct sub set is followed by its own nested sub sets. Example:
        // A with subs B and C, and B with sub D, gives B, D, C.
        if (set == null) {
            throw new IllegalArgumentException(" LocationSet set == null");
        }
        // Prepare list
        ArrayList<LocationSet> list = new ArrayList<LocationSet>();
        // Check if sub sets exist
        LocationSets locationSets = set.getSubLocationSets();
        // The null return lets the recursion treat a leaf set as contributing nothing beyond
        // itself.
        if (locationSets == null) {
            return null;
        }
        // Gather all sub sets and all sub sub sets
        LocationSet[] sets = locationSets.getAll();
        for (int i = 0; i < sets.length; i++) {
            LocationSet nestedLocationSet = sets[i];
            // Add direct subset
            list.add(nestedLocationSet);
            // Fetch indirect sub sets of direct sub set
            ArrayList<LocationSet> subLocationSets = (ArrayList<LocationSet>) TimeSeriesSet.getSubLocationSets(nestedLocationSet);
            if (subLocationSets != null) {
                // Add all indirect sub sets of specified direct sub set
                list.addAll(subLocationSets);
            }
        }
        // Return complete list
        return list;
    }

    private void scanSubs(ArrayList<TimeSeriesSet> res, LocationSet locationSet) {
        // A location set with a real constraint is added whole and its sub sets are not scanned.
        if (locationSet.getConstraint() != Constraint.ALWAYS_VALID_CONSTRAINT) {
            res.add(createForLocationSet(locationSet));
            return;
        }
        // Leaf locations of an unconstrained set become one set of their own; an empty leaf list
        // adds nothing.
        if (!locationSet.getLeafLocations().isEmpty()) {
            res.add(createForLocations(locationSet.getLeafLocations()));
        }
        // Recursion ends at a set without sub sets.
        LocationSets subLocationSets = locationSet.getSubLocationSets();
        if (subLocationSets == null) {
            return;
        }
        LocationSet[] array = subLocationSets.getAll();
        for (int i = 0; i < array.length; i++) {
            scanSubs(res, array[i]);
        }
    }

    /**
     * The index must be at least the start and at most the end, or the end must be open (-1) with
     * a real start. Examples: start 2 end 5 accepts 3; start 2 end -1 accepts 7; start -1 end -1
     * accepts no index, not even 0.
     */
    public boolean containsEnsembleMember(int index) {
        return o.ensembleMemberStartIndex <= index && (index <= o.ensembleMemberEndIndex
                || o.ensembleMemberEndIndex == -1 && o.ensembleMemberStartIndex != -1);
    }

    /**
     * A view period, a forecast period or the READ_COMPLETE_FORECAST mode each count as a defined
     * period.
     */
    public boolean isPeriodDefined() {
        if (relativeViewPeriod != RelativePeriod.NEVER) {
            return true;
        } else if (o.relativeForecastPeriod != RelativePeriod.NEVER) {
            return true;
        } else if (readWriteMode == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) {
            return true;
        } else {
            return false;
        }
    }

    public TimeSeriesSet createEndOverrulable() {
        // Only the end flag changes; the start flag and everything else is copied.
        return new TimeSeriesSet(o, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations, timeSeriesType,
                timeStep, ensembleId, relativeViewPeriod, startOverrulable, true, readWriteMode, expiryTimeSpanMillis, synchLevel);
    }

    public TimeSeriesFilter toFilter() {
        // Carries over the fields the filter holds and leaves out periods, read/write mode and
        // transformation.
        return new TimeSeriesFilter(o.description, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations,
                timeSeriesType, timeStep, o.aggregationPeriod, o.cycle, ensembleId);
    }

    public static TimeSeriesSet retainVisibleLocations(TimeSeriesSet timeSeriesSet, long time) {
        final Locations visibleLocations = timeSeriesSet.getLocations().getVisible(Period.create(time));
        // Equal counts mean every location is visible, so the original instance is returned and no
        // sub set is created.
        if (visibleLocations.size() == timeSeriesSet.getLocations().size()) {
            return timeSeriesSet;
        }
        return timeSeriesSet.createSubSet(visibleLocations);
    }

    // (used by config, chart, runs, region): members that callers use. Sets
    // have no domain parameters, coverage post processing or base set of their
    // own, so those report the empty value or this set.

    public Parameters getDomainParameters() {
        // Always the empty parameters value.
        return Parameter.NONE;
    }

    /**
     * SelectionFilter.NONE unless a Builder set one or the set was copied by createForPlotIndex or
     * toBuilder.
     */
    public SelectionFilter getLocationSelectionFilter() {
        return locationSelectionFilter;
    }

    public CoveragePostProcessing getCoveragePostProcessing() {
        // Always CoveragePostProcessing.NONE.
        return CoveragePostProcessing.NONE;
    }

    public TimeSeriesSet getBaseTimeSeriesSet() {
        // Always this set.
        return this;
    }

    /**
     * The external forecast is searched up to the forecast time only.
     */
    public RelativePeriod getRelativeExternalForecastSearchPeriod() {
        // Always RelativePeriod.TO_ZERO.
        return RelativePeriod.TO_ZERO;
    }

    public int getPlotIndex() {
        return plotIndex;
    }

    /**
     * A key of this instance, unique in the process (the key of a set in the requests of a web
     * service action).
     */
    public nl.ixvodex.util.IdentityKey toKey() {
        // Built from the key drawn when this instance was created, so equal sets still get
        // different keys.
        return new nl.ixvodex.util.IdentityKey(identityKey);
    }

    /**
     * The plot index is not part of equals; the create methods of this class do not carry it on.
     */
    public TimeSeriesSet createForPlotIndex(int plotIndex) {
        // An unchanged index returns this set without copying.
        if (this.plotIndex == plotIndex) return this;
        TimeSeriesSet res = new TimeSeriesSet(o, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations, timeSeriesType,
                timeStep, ensembleId, relativeViewPeriod, startOverrulable, endOverrulable, readWriteMode, expiryTimeSpanMillis, synchLevel);
        // The new set is made through the private constructor, which leaves these extras at their
        // defaults, so they are copied by hand afterwards.
        res.plotIndex = plotIndex;
        res.flags = flags;
        res.locationSelectionFilter = locationSelectionFilter;
        return res;
    }

    public TimeSeriesSet createForValueType(TimeSeriesValueType valueType) {
        if (this.valueType == valueType) return this;
        // Goes through the builder, so the full constructor's checks apply, such as the profile
        // geometry check for longitudinal profiles. The flags are not carried over, and a synch
        // level of -1 becomes the type's default.
        return toBuilder().setValueType(valueType).build();
    }

    public TimeSeriesSet createForOriginalLocations(Locations locations) {
        // Identity check only; an equal but distinct list still makes a copy.
        if (this.locations == locations) return this;
        return createForLocations(locations);
    }

    public TimeSeriesSet newAggregationPeriod(RelativePeriod aggregationPeriod) {
        // The same as createForAggregationPeriod.
        return createForAggregationPeriod(aggregationPeriod);
    }

    /**
     * Equal series: all fields except the description, the numbers of sets and the plot index.
     */
    public boolean timeSeriesEquals(TimeSeriesSet o) {
        if (this == o) return true;
        if (o == null) return false;
        // Differing descriptions are neutralised by rebuilding both sets with an empty description
        // before comparing; NONE cannot be rebuilt, so comparing it with a described set throws
        // IllegalStateException.
        if (!TextUtils.equals(this.o.description, o.o.description)) return toBuilder().setDescription("").build().equals(o.toBuilder().setDescription("").build());
        return equals(o);
    }

    public boolean descriptionEquals(TimeSeriesSet o) {
        // Reads the other set's description through its getter; a null argument throws
        // NullPointerException.
        return TextUtils.equals(this.o.description, o.getDescription());
    }

    // (used by config): display group members. The flags, like the plot index,
    // are not part of equals and are not carried on by the create methods.
    private int flags = 0;
    // (used by config): only sets built with a location selection filter (display groups) have one;
    // like the plot index it is not part of equals.
    private SelectionFilter locationSelectionFilter = SelectionFilter.NONE;

    public static TimeSeriesSet createFromCastor(TimeSeriesSetComplexType castor, RegionConfig regionConfig, TimeZone timeZone,
                                                 nl.ixvodex.fews.system.data.config.files.ConfigFile configFile) throws ValidationException {
        // Plot index -1 is the default, so createForPlotIndex returns the resolved set unchanged.
        return createFromCastor(castor, regionConfig, timeZone, -1, configFile);
    }

    public static TimeSeriesSet createFromCastor(TimeSeriesSetComplexType castor, RegionConfig regionConfig, TimeZone timeZone, int plotIndex,
                                                 nl.ixvodex.fews.system.data.config.files.ConfigFile configFile) throws ValidationException {
        try {
            // Only ValidationException is rewrapped with the config file appended to its message;
            // runtime exceptions pass through unchanged.
            return createFromCastor(castor, regionConfig, timeZone).createForPlotIndex(plotIndex);
        } catch (ValidationException e) {
            throw new ValidationException(e.getMessage() + '\n' + configFile, e);
        }
    }

    /**
     * The period around the filter time in which the visible locations do not change.
     */
    public Period getValidPeriod(long filterTime) {
        // Sets whose locations have no visibility periods are valid at any time.
        if (!locations.hasVisibilityPeriod()) return Period.ANY_TIME;
        // Narrows the period around filterTime between the visibility change times of the
        // locations.
        return LocationUtils.normalizePeriod(LocationUtils.getVisibilityChangeTimes(locations.toArray()), filterTime, filterTime);
    }

    public boolean containsVisibleLocation(Period filterPeriod) {
        // True when at least one location is visible at some time of the period.
        return !getLocations(filterPeriod).isEmpty();
    }

    /**
     * Null patterns mean no restriction; null when no module instance remains.
     */
    public TimeSeriesSet createSubSet(nl.ixvodex.util.WildcardPattern[] includes, nl.ixvodex.util.WildcardPattern[] excludes) {
        // no patterns (DataStoreCastorUtils.getModuleInstanceIdPatterns gives an empty array) restrict nothing
        if (includes != null && includes.length == 0) includes = null;
        // An empty array is turned into null, so an empty excludes array excludes nothing.
        if (excludes != null && excludes.length == 0) excludes = null;
        // Without any pattern the set is returned unchanged instead of copied.
        if (includes == null && excludes == null) return this;
        List<ModuleInstanceDescriptor> list = new ArrayList<>();
        for (int i = 0, n = moduleInstanceDescriptors.size(); i < n; ++i) {
            ModuleInstanceDescriptor descriptor = moduleInstanceDescriptors.get(i);
            // A descriptor is kept when it matches an include, or no includes are given, and
            // matches no exclude. Example: includes A*, excludes AB, ids A1, AB and B keep only
            // A1.
            if ((includes == null || nl.ixvodex.util.WildcardPattern.matchesAny(includes, descriptor.getId()))
                    && (excludes == null || !nl.ixvodex.util.WildcardPattern.matchesAny(excludes, descriptor.getId()))) {
                list.add(descriptor);
            }
        }
        // Null when no descriptor remains, so callers can skip the set.
        if (list.isEmpty()) return null;
        // Rebuilds through the builder, so flags are dropped and a synch level of -1 becomes the
        // type's default.
        return toBuilder().setModuleInstanceDescriptors(ModuleInstanceUtils.asList(list)).build();
    }

    public TimeSeriesSet createForIndex(int index) {
        // The same as createForPlotIndex.
        return createForPlotIndex(index);
    }

    public int getFlags() {
        return flags;
    }

    public boolean isWritable() {
        // Delegates to the read/write mode.
        return readWriteMode.isWritable();
    }

    public TimeSeriesSet toReadOnly() {
        // An already read-only set is returned unchanged.
        if (!isWritable()) return this;
        return createForReadWriteMode(TimeSeriesReadWriteMode.READ_ONLY);
    }

    public TimeSeriesSet toWritable() {
        // A non-writable set becomes EDITING_FOR_ALL_TASK_RUNS; a writable one keeps its mode.
        if (isWritable()) return this;
        return createForReadWriteMode(TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS);
    }

    public AnyLocation forAnyLocation() {
        // Creates a new wrapper on every call; equal sets give equal wrappers.
        return new AnyLocation(this);
    }

    /**
     * (used by config): a time series set apart from its locations. Two sets that differ only in their
     * locations give equal AnyLocations.
     */
    public static final class AnyLocation {
        private final TimeSeriesSet set;
        // the filters that hold the set, when it was taken from the region's index of sets; not part of equality
        private Filter[] filters = new Filter[0];

        private AnyLocation(TimeSeriesSet timeSeriesSet) {
            // Strips the locations to Locations.NONE, so equals and hashCode of the wrapper
            // compare every field but the locations.
            set = timeSeriesSet.locations == Locations.NONE ? timeSeriesSet : timeSeriesSet.createForLocations(Locations.NONE);
        }

        public TimeSeriesSet toTimeSeriesSet(Locations locations) {
            // Restores the given locations on the stripped set; the private constructor runs no
            // checks.
            return set.createForLocations(locations);
        }

        public TimeSeriesSet toTimeSeriesSet(Location location) {
            return set.createForLocation(location);
        }

        void setFilters(Filter[] filters) {
            // The array is stored without copying.
            this.filters = filters;
        }

        public int getFilterCount() {
            return filters.length;
        }

        public Filter getFilter(int index) {
            // Throws ArrayIndexOutOfBoundsException for an index outside 0..getFilterCount()-1.
            return filters[index];
        }

        public TimeSeriesValueType getValueType() {
            return set.valueType;
        }

        public QualifierSet getQualifierSet() {
            return set.qualifierSet;
        }

        public nl.ixvodex.fews.system.data.runs.EnsembleSelection getEnsembleSelection() {
            return set.getEnsembleSelection();
        }

        public boolean isPeriodDefined() {
            return set.isPeriodDefined();
        }

        public boolean isWritable() {
            return set.isWritable();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AnyLocation)) return false;
            // Delegates to the stripped sets, so the filters play no part in equality.
            return set.equals(((AnyLocation) o).set);
        }

        @Override
        public int hashCode() {
            return set.hashCode();
        }

        @Override
        public String toString() {
            return set.toString();
        }
    }

    public TimeSeriesSet addFlags(int flags) {
        // Returns this when every requested bit is already set. Example: flags 0b101 and request
        // 0b100 returns this; request 0b010 gives a new set with 0b111.
        if ((this.flags & flags) == flags) return this;
        // The builder copy carries the plot index and selection filter but not the flags, so they
        // are set right after building.
        TimeSeriesSet res = toBuilder().build();
        res.flags = this.flags | flags;
        return res;
    }

    public long getMemorySize(java.util.IdentityHashMap<Object, Object> map) {
        // The map records visited objects by identity, so a set reached twice is counted once;
        // only the shallow size is reported, not the objects it refers to.
        if (map.put(this, this) != null) return 0;
        return clasz.getShallowMemorySize();
    }

    public Builder toBuilder() {
        // NONE is refused instead of being copied into an ordinary instance.
        if (isNone()) throw new IllegalStateException("none");
        // The builder gets no factory, so createBy(null) is true for it.
        return new Builder(null).setAll(this);
    }

    /**
     * Sets which locations of a time series set are taken: those whose text of the first function
     * equals the text of the second function for one of the selected locations.
     */
    public static final class SelectionFilter implements nl.ixvodex.util.None {
        public static final nl.ixvodex.util.Clasz<SelectionFilter> clasz = nl.ixvodex.util.Clasz.get(SelectionFilter.class);
        /**
         * Both functions are null; equals and test handle NONE by identity before touching them.
         */
        public static final SelectionFilter NONE = new SelectionFilter(null, null);

        /**
         * Gives the text of a candidate location, compared with the text that selectionFunction
         * gives for each selected location.
         */
        private final TextAttributeFunction timeSeriesSetFunction;
        private final TextAttributeFunction selectionFunction;

        public SelectionFilter(TextAttributeFunction timeSeriesSetFunction, TextAttributeFunction selectionFunction) {
            this.timeSeriesSetFunction = timeSeriesSetFunction;
            this.selectionFunction = selectionFunction;
        }

        /**
         * NONE accepts every location. At time Long.MIN_VALUE the change times of both functions
         * are tried; otherwise the texts are compared at the given time.
         */
        public boolean test(Location location, Locations locations, long time) {
            // Each selected location is tried in turn; an empty selection accepts nothing unless
            // the filter is NONE.
            if (this == NONE) return true;
            for (int i = 0, n = locations.size(); i < n; i++) {
                Location selectionLocation = locations.get(i);
                // Long.MIN_VALUE tries every change time of either function for this pair of
                // locations, so a match at any of those moments is enough.
                long[] times = time != Long.MIN_VALUE ? new long[]{time}
                        : nl.ixvodex.util.LongArrayUtils.join(timeSeriesSetFunction.getTimes(location), selectionFunction.getTimes(selectionLocation));
                for (long t : times) {
                    String id1 = timeSeriesSetFunction.getText(location, t);
                    // A location without text at that time cannot match and the next time is
                    // tried.
                    if (id1 == null) continue;
                    // Calling equals on the non-null text tolerates a null text from the selection
                    // side.
                    if (id1.equals(selectionFunction.getText(selectionLocation, t))) return true;
                }
            }
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // NONE equals only itself; the identity check above already returns true for NONE
            // compared with NONE.
            if (o == null || getClass() != o.getClass() || o == NONE || this == NONE) return false;
            SelectionFilter that = (SelectionFilter) o;
            return timeSeriesSetFunction.equals(that.timeSeriesSetFunction) && selectionFunction.equals(that.selectionFunction);
        }

        @Override
        public int hashCode() {
            // Objects.hashCode tolerates the null functions of NONE, which therefore hashes to 0.
            return 31 * java.util.Objects.hashCode(timeSeriesSetFunction) + java.util.Objects.hashCode(selectionFunction);
        }

        @Override
        public String toString() {
            if (this == NONE) return "NONE";
            return timeSeriesSetFunction + " == " + selectionFunction;
        }

        @Override
        public boolean isNone() {
            return this == NONE;
        }
    }

    /**
     * Collects the fields of a time series set; build() passes them through the full constructor,
     * which checks them. Original and selected locations are the one locations list of this
     * generation.
     */
    public static final class Builder {
        /**
         * Field defaults match those of TimeSeriesSet.NONE and OptionalFields.NONE, except that
         * build turns synch level -1 into the type's default.
         */
        public static final nl.ixvodex.util.Clasz<Builder> clasz = nl.ixvodex.util.Clasz.get(Builder.class);

        /**
         * Recorded only so createBy can tell which factory made the builder.
         */
        private final TimeSeriesSetBuilderFactory factory;
        private String description = "";
        private ModuleInstanceDescriptors moduleInstanceDescriptors = ModuleInstanceDescriptors.NONE;
        private TimeSeriesValueType valueType = TimeSeriesValueType.SCALAR;
        private Parameter parameter = Parameter.NONE;
        private QualifierSet qualifierSet = QualifierSet.NONE;
        private Locations locations = Locations.NONE;
        private TimeSeriesType timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
        private TimeStep timeStep = IrregularTimeStep.INSTANCE;
        private RelativePeriod aggregationPeriod = RelativePeriod.NEVER;
        private TimeSpan cycle = TimeSpan.NONE;
        private RelativePeriod relativeViewPeriod = RelativePeriod.NEVER;
        private boolean startOverrulable = false;
        private boolean endOverrulable = false;
        private RelativePeriod relativeForecastPeriod = RelativePeriod.NEVER;
        private long externalForecastMaxAge = Long.MAX_VALUE;
        private TimeStep externalForecastTimeCardinalTimeStep = IrregularTimeStep.INSTANCE;
        private TimeSeriesReadWriteMode readWriteMode = TimeSeriesReadWriteMode.READ_ONLY;
        private long expiryTimeSpanMillis = Long.MIN_VALUE;
        /**
         * -1 means not set; see build.
         */
        private int synchLevel = -1;
        private long delayMillis = 0;
        private float multiplier = 1;
        private float divider = 1;
        private float incrementer = 0;
        private String ensembleId = null;
        private int ensembleMemberStartIndex = -1;
        private int ensembleMemberEndIndex = -1;
        private GeoMultiPoint postProcessingGeoMultiPoint = EmptyGeoMultiPoint.WGS_1984;
        private TimeSeriesPostProcessingType postProcessingType = TimeSeriesPostProcessingType.NONE;
        /**
         * When set, build applies it after construction and it replaces the ensemble id and range
         * stored in the builder.
         */
        private nl.ixvodex.fews.system.data.runs.EnsembleSelection ensembleSelection = null;
        /**
         * Applied to the built set after construction, like the selection filter, because neither
         * passes through a constructor.
         */
        private int plotIndex = -1;
        private SelectionFilter locationSelectionFilter = SelectionFilter.NONE;

        public Builder setLocationSelectionFilter(SelectionFilter locationSelectionFilter) {
            // Null is rejected; SelectionFilter.NONE is the value for no filter.
            if (locationSelectionFilter == null) throw new IllegalArgumentException("locationSelectionFilter == null");
            this.locationSelectionFilter = locationSelectionFilter;
            return this;
        }

        Builder(TimeSeriesSetBuilderFactory factory) {
            // Package-private; from outside the package builders come from toBuilder, which passes
            // no factory.
            this.factory = factory;
        }

        /**
         * Without a synch level set, the default for the time series type is taken.
         */
        public TimeSeriesSet build() {
            // The full constructor validates every field, so an invalid combination fails here,
            // for example a TEMPORARY type with a synch level other than -1 or 9.
            TimeSeriesSet res = new TimeSeriesSet(description, moduleInstanceDescriptors, valueType, parameter, qualifierSet, locations,
                    timeSeriesType, timeStep, aggregationPeriod, cycle, relativeViewPeriod, startOverrulable, endOverrulable,
                    relativeForecastPeriod, externalForecastMaxAge, externalForecastTimeCardinalTimeStep, readWriteMode,
                    expiryTimeSpanMillis, synchLevel == -1 ? getDefaultSyncLevel(timeSeriesType) : synchLevel, delayMillis,
                    multiplier, divider, incrementer, ensembleId, ensembleMemberStartIndex, ensembleMemberEndIndex,
                    postProcessingGeoMultiPoint, postProcessingType);
            // The ensemble selection goes through createForEnsembleSelection, which may throw
            // IllegalArgumentException for patterns or member ids that are not one index range.
            if (ensembleSelection != null) res = res.createForEnsembleSelection(ensembleSelection);
            // Set after the selection step because createForEnsembleSelection builds a new set
            // that does not carry these extras.
            res.plotIndex = plotIndex;
            res.locationSelectionFilter = locationSelectionFilter;
            return res;
        }

        /**
         * Copies every field of the source except its flags; a previously set ensemble selection
         * is cleared so the copied ensemble fields are not overridden on build.
         */
        public Builder setAll(TimeSeriesSet source) {
            description = source.o.description;
            moduleInstanceDescriptors = source.moduleInstanceDescriptors;
            valueType = source.valueType;
            parameter = source.parameter;
            qualifierSet = source.qualifierSet;
            locations = source.locations;
            timeSeriesType = source.timeSeriesType;
            timeStep = source.timeStep;
            aggregationPeriod = source.o.aggregationPeriod;
            cycle = source.o.cycle;
            relativeViewPeriod = source.relativeViewPeriod;
            startOverrulable = source.startOverrulable;
            endOverrulable = source.endOverrulable;
            relativeForecastPeriod = source.o.relativeForecastPeriod;
            externalForecastMaxAge = source.o.externalForecastMaxAge;
            externalForecastTimeCardinalTimeStep = source.o.externalForecastTimeCardinalTimeStep;
            readWriteMode = source.readWriteMode;
            expiryTimeSpanMillis = source.expiryTimeSpanMillis;
            // The raw value is copied, including -1, which build then turns into the type's
            // default.
            synchLevel = source.synchLevel;
            delayMillis = source.o.delayMillis;
            multiplier = source.o.multiplier;
            divider = source.o.divider;
            incrementer = source.o.incrementer;
            ensembleId = source.ensembleId;
            ensembleMemberStartIndex = source.o.ensembleMemberStartIndex;
            ensembleMemberEndIndex = source.o.ensembleMemberEndIndex;
            postProcessingGeoMultiPoint = source.o.postProcessingGeoMultiPoint;
            postProcessingType = source.o.postProcessingType;
            ensembleSelection = null;
            plotIndex = source.plotIndex;
            locationSelectionFilter = source.locationSelectionFilter;
            return this;
        }

        public Builder setDescription(String description) {
            // Null is rejected at once; the other setters accept null and leave it to the full
            // constructor to reject.
            if (description == null) throw new IllegalArgumentException("description == null");
            this.description = description;
            return this;
        }

        public Builder setModuleInstanceDescriptors(ModuleInstanceDescriptors moduleInstanceDescriptors) {
            // Null is accepted here and rejected by the full constructor on build.
            this.moduleInstanceDescriptors = moduleInstanceDescriptors;
            return this;
        }

        public Builder setValueType(TimeSeriesValueType valueType) {
            this.valueType = valueType;
            return this;
        }

        public Builder setParameter(Parameter parameter) {
            this.parameter = parameter;
            return this;
        }

        public Builder setQualifierSet(QualifierSet qualifierSet) {
            this.qualifierSet = qualifierSet;
            return this;
        }

        public Builder setTimeSeriesType(TimeSeriesType timeSeriesType) {
            this.timeSeriesType = timeSeriesType;
            return this;
        }

        public Builder setTimeStep(TimeStep timeStep) {
            this.timeStep = timeStep;
            return this;
        }

        public Builder setEnsembleSelection(nl.ixvodex.fews.system.data.runs.EnsembleSelection ensembleSelection) {
            this.ensembleSelection = ensembleSelection;
            return this;
        }

        public Builder setRelativeViewPeriod(RelativePeriod relativeViewPeriod) {
            this.relativeViewPeriod = relativeViewPeriod;
            return this;
        }

        public Builder setRelativeViewPeriod(long newStartTime, long newEndTime) {
            // Builds a new relative period from the two times; the full constructor still rejects
            // ANY_TIME.
            this.relativeViewPeriod = RelativePeriod.create(newStartTime, newEndTime);
            return this;
        }

        public Builder setExpiryTimeSpanMillis(long expiryTimeSpanMillis) {
            this.expiryTimeSpanMillis = expiryTimeSpanMillis;
            return this;
        }

        public Builder setSynchLevel(int synchLevel) {
            this.synchLevel = synchLevel;
            return this;
        }

        public Builder setAggregationPeriod(RelativePeriod aggregationPeriod) {
            this.aggregationPeriod = aggregationPeriod;
            return this;
        }

        public Builder setCycle(TimeSpan cycle) {
            this.cycle = cycle;
            return this;
        }

        public Builder setRelativeForecastPeriod(RelativePeriod relativeForecastPeriod) {
            this.relativeForecastPeriod = relativeForecastPeriod;
            return this;
        }

        public Builder setReadWriteMode(TimeSeriesReadWriteMode readWriteMode) {
            this.readWriteMode = readWriteMode;
            return this;
        }

        public Builder setOriginalLocations(Locations originalLocations) {
            // Writes the same field as setSelectedLocations, so the later call of the two wins.
            this.locations = originalLocations;
            return this;
        }

        public Builder setSelectedLocations(Locations selectedLocations) {
            this.locations = selectedLocations;
            return this;
        }

        public boolean createBy(TimeSeriesSetBuilderFactory factory) {
            // An identity comparison; builders made by toBuilder have a null factory.
            return this.factory == factory;
        }
    }
}
