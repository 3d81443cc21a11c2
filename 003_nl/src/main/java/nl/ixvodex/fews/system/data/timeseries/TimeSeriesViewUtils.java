/*
 * Static helpers that a time series view uses when it reads arrays from the data store and writes
 * them back. On reading, arrays are post-processed, trimmed to the wanted, visible and frozen
 * periods, and passed through the configured read transformation, display-unit conversion and
 * datum shift. On writing, the inverse conversions are applied, types, time steps, geometries and
 * module ownership are validated, and the period and batches to write are worked out. Query
 * builders turn headers or time series sets into TimeSeriesQueries over stored time series groups,
 * and the dirty checks compare those groups against sets of changed groups. Nearly every method
 * casts array headers to FewsTimeSeriesHeader, so inputs must carry that header class, which
 * checkHeaderClasses enforces.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.Dimension;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunChain;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RatingCurveModifier;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * Holder of static helpers only. The one mutable static field keeps the last period returned by
 * getLastAvailableCyclePeriod, so that equal results share one Period instance.
 */
public final class TimeSeriesViewUtils {

    /**
     * Used for debug notes on empty writes and forecast times, warnings on changed values and
     * suspicious writes, and the Config.Error messages raised while resolving synch levels.
     */
    private static final Logger log = Logger.getLogger(TimeSeriesViewUtils.class);

    /**
     * Private so the class is never instantiated.
     */
    private TimeSeriesViewUtils() {
    }

    /**
     * Check if cyclic data are present.
     *
     * @param arrays the time series to check.
     * @return true if cyclic data are present.
     */
    private static boolean containsCyclic(final TimeSeriesArrays arrays) {
        // Stops at the first array whose time series set has a cycle. removeCyclicAutoFilled uses
        // this scan to return its input unchanged, with no copy, in the common non-cyclic case; an
        // empty collection gives false.
        for (int i = 0, n = arrays.size(); i < n; i++) {
            final TimeSeriesArray array = arrays.get(i);
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
            if (header.getTimeSeriesSet().getCycle() != TimeSpan.NONE) return true;
        }
        return false;
    }

    /**
     * Check if data outside visibility period are present.
     *
     * @param arrays the time series to check.
     * @return true if data outside the visibility period are present.
     */
    private static boolean containsInvisiblePeriod(final TimeSeriesArrays arrays) {
        // Quick scan so that remainVisiblePeriod can return the same collection when every array
        // already lies inside its location's visibility period. The first array whose period is
        // not contained gives true.
        for (int i = 0, n = arrays.size(); i < n; i++) {
            final TimeSeriesArray array = arrays.get(i);
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
            if (!header.getLocation().getVisibilityPeriod().contains(array.getPeriod())) return true;
        }
        return false;
    }

    /**
     * Mutates the arrays in place: each array's default value resolution becomes that of its
     * header's parameter, in system units. Nothing happens for an empty collection.
     */
    static void updateValueResolution(final TimeSeriesArrays timeSeriesArrays) {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            final TimeSeriesArray array = timeSeriesArrays.get(i);
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
            array.setDefaultValueResolution(header.getParameter().getValueResolution());
        }
    }

    /**
     * Check the compatibility of the stored grids.
     * The geometry should match the geometry of the branch for longitudinal profiles.
     * All the geometries of the simulated time series in the database should match the defined geometry.
     * The geometries are not expected to vary over time as the contents of the database is snapshot per module run.
     * When geometries are defined for non longitudinal profiles then all grid values at all times should share these geometries.
     *
     * @param timeSeriesArrays the time series to check the grid geometries of.
     */
    static void checkGeometryLongitudinalProfiles(final TimeSeriesArrays timeSeriesArrays) {
        // Only arrays whose time series group has the longitudinal-profile value type are checked;
        // arrays of any other value type pass without inspection.
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            final TimeSeriesArray array = timeSeriesArrays.get(i);
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
            if (header.getTimeSeriesGroup().getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
                checkGeometryLongitudinalProfile(array);
            }
        }
    }

    private static void checkGeometryLongitudinalProfile(final TimeSeriesArray gridArray) {
        // The reference is the location's profile geometry requested for time Long.MAX_VALUE. Each
        // non-null coverage must be that very object or equal to it; the identity test comes first
        // so the usual shared-instance case skips equals. Null coverages (missing values) are
        // skipped, so an all-missing array always passes.
        final Geometry geometry = ((FewsTimeSeriesHeader)gridArray.getHeader()).getLocation().getProfileGeometry(Long.MAX_VALUE);
        for (int i = 0, n = gridArray.size(); i < n; i++) {
            final Coverage value = gridArray.getCoverage(i);
            if (value != null && value.getGeometry() != geometry && !value.getGeometry().equals(geometry)) {
                throw new IllegalArgumentException("It is only allowed to write time profiles that matched the branch definition");
            }
        }
    }

    // can only be called for writing arrays because of simulated check
    static void checkAllTimeSeriesAreWritable(final TimeSeriesArrays arrays, final TaskRunDescriptor creatorTaskRunDescriptor) throws DataStoreException {
        // Only simulated series are checked; external series are always accepted. A simulated
        // series needs a creator task run (NONE gives IllegalArgumentException), and that run must
        // be a forecast, unless its workflow id is "none" or the set's synch level is 9; otherwise
        // a DataStoreException names the workflow to reconfigure.
        for (int i = 0, n = arrays.size(); i < n; i++) {
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)arrays.get(i).getHeader();
            final TimeSeriesType type = header.getTimeSeriesGroup().getTimeSeriesType();
            if (type.isSimulated()) {
                if (creatorTaskRunDescriptor == TaskRunDescriptor.NONE)
                    throw new IllegalArgumentException("Only external data can be written outside a workflow: " + header);
                final boolean unitTest = "none".equals(creatorTaskRunDescriptor.getTaskDescriptor().getWorkflowId()); // no unit test uses a workflow id
                if (!creatorTaskRunDescriptor.isForecast() && !unitTest && header.getTimeSeriesSet().getSynchLevel() != 9) {
                    final String msg = "Illegal to write simulated time series from a non forecast workflow\n" +
                        "Set forecast = true for " + creatorTaskRunDescriptor.getTaskDescriptor().getWorkflowId() +
                        " in RegionConfigFiles/WorkflowDescriptors.xml\n" +
                        header;
                    throw new DataStoreException(msg);
                }
            }
        }
    }

    // can only be called for writing arrays because of simulated check
    static void checkModuleInstanceIds(final TimeSeriesArrays arrays, final ModuleInstanceDescriptor creatorModuleInstanceDescriptor) {
        // Throws only when all three hold: the set is simulated, it does not have exactly one
        // module instance descriptor, and the creator's descriptor is not among them. A set with
        // exactly one descriptor is never rejected here.
        for (int i = 0, n = arrays.size(); i < n; i++) {
            final TimeSeriesArray array = arrays.get(i);
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
            final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
            if (timeSeriesSet.getTimeSeriesType().isSimulated() &&
                timeSeriesSet.getModuleInstanceDescriptors().size() != 1 &&
                !timeSeriesSet.getModuleInstanceDescriptors().contains(creatorModuleInstanceDescriptor))
                throw new IllegalArgumentException("A module run may only write simulated series for its own module instance");
        }
    }

    static void checkSupportedTimeStamps(final TimeSeriesArrays timeSeriesArrays, final Period supportedDatabaseTimeStampsPeriod) {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            final TimeSeriesArray array = timeSeriesArrays.get(i);
            // Empty arrays are skipped because they have no start or end time. Both the first and
            // last time must lie inside the supported period; for example a supported period [t0,
            // t1] rejects an array ending one millisecond after t1.
            if (!array.isEmpty() && !supportedDatabaseTimeStampsPeriod.contains(array.getStartTime(), array.getEndTime())) {
                throw new IllegalArgumentException("Period of time series " + array.getHeader() + " with period " + array.getPeriod() +
                    " should be within " + supportedDatabaseTimeStampsPeriod);
            }
        }
    }

    /**
     * Only logs, and only at debug level; empty arrays are neither rejected nor removed, so they
     * still reach the write.
     */
    static void logWarningsForWritingEmptyArrays(final TimeSeriesArrays timeSeriesArrays) {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            final TimeSeriesArray array = timeSeriesArrays.get(i);
            if (array.isEmpty()) {
                final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
                //noinspection ConstantConditions
                if (log.isDebugEnabled()) {
                    log.debug("Trying to store an empty array:" + header.getTimeSeriesGroup());
                }
            }
        }
    }

    /**
     * Cuts the period off before the frozen period start. Long.MAX_VALUE means nothing is frozen;
     * a frozen start after the period end keeps the whole period; one before the period start
     * freezes everything and gives Period.NEVER.
     */
    static Period getPeriod(final TimeStep timeStep, final Period period, final long frozenPeriodStartTime) {
        if (frozenPeriodStartTime == Long.MAX_VALUE) return period; // never freeze the period
        if (frozenPeriodStartTime > period.getEndTime()) return period; // none or only part frozen
        if (frozenPeriodStartTime < period.getStartTime()) return Period.NEVER;
        // Regular steps end at the step time before the frozen start, irregular ones one
        // millisecond before it, so the frozen start itself is never included. Irregular example:
        // period [0, 100], frozen start 50 gives end 49 and result [0, 49]; frozen start 0 gives
        // end -1, below the start, so Period.NEVER.
        final long endTime = timeStep.isRegular() ? timeStep.previousTime(frozenPeriodStartTime) : frozenPeriodStartTime - 1;
        if (endTime >= period.getEndTime()) return period;
        if (endTime < period.getStartTime()) return Period.NEVER;
        return new Period(period.getStartTime(), endTime);
    }

    /**
     * Apply global and local read conversions
     * with unification of the datum.
     * First global conversions and unification are applied, followed by local conversions and unification.
     *
     * @param array to apply read conversions to.
     */
    static void applyReadConversions(final TimeSeriesArray array) {
        // The header must be a FewsTimeSeriesHeader; its time series set supplies the read
        // transformation and the parameter whose display unit is used.
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
        final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();

        final ReadTransformation readTransformation = timeSeriesSet.getReadTransformation();
        // With no read transformation, no display unit and the local datum, the array is left
        // untouched: not even flag-source clearing or negative clearing happens.
        if (readTransformation != ReadTransformation.NONE || header.isDisplayUnitUsed() || !header.isLocalDatum()) {

            // Values lacking the flag source column that controls visibility are cleared first,
            // before any time shift or scaling.
            final FlagSourceColumn visibilityControllingFlagSourceColumn = readTransformation.getVisibilityControllingFlagSourceColumn();
            if (visibilityControllingFlagSourceColumn != FlagSourceColumn.NONE) {
                TimeSeriesUtils.clearValuesWithoutFlagSourceColumn(array, visibilityControllingFlagSourceColumn.getStorageKey());
            }

            // Rating curves take their own path: discharge and stage are converted separately and
            // the read transformation's delay, multiplier, divider and incrementer are not used.
            // The method returns right after, so the general steps below never run for them.
            if (array.isRatingCurve()) {
                float multiplier = 1.0f;
                float incrementer = 0.0f;
                if (header.isDisplayUnitUsed()) {
                    final UnitConversion dischargeUnitConversion =
                        header.getRatingCurveDischargeParameter().getGroup().getDisplayUnitConversion();
                    if (dischargeUnitConversion != null)
                        array.applyDischargeUnitConversion(dischargeUnitConversion.getMultiplier(), dischargeUnitConversion.getIncrement());
                    final UnitConversion stageUnitConversion = header.getRatingCurveStageParameter().getGroup().getDisplayUnitConversion();
                    if (stageUnitConversion != null) {
                        multiplier = stageUnitConversion.getMultiplier();
                        incrementer = stageUnitConversion.getIncrement();
                    }
                }
                // The datum height is multiplied by the stage multiplier because it is added after
                // scaling. Example: stage display multiplier 100, increment 0, height 2 gives
                // incrementer 200, so stage s becomes s*100+200, which equals (s+2)*100. The
                // availability of z is checked only by an assertion.
                if (!header.isLocalDatum()) {
                    assert header.getLocation().getGeoPoint(Long.MAX_VALUE).isZAvailable();
                    incrementer += header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ() * multiplier;
                }
                array.applyStageUnitConversion(multiplier, incrementer);
                return;
            }

            // General path: all factors are folded into one multiplier and one incrementer so the
            // values are converted in a single pass at the end.
            final long delayMillis = readTransformation.getDelayMillis();
            float multiplier = readTransformation.getMultiplier();
            final float divider = readTransformation.getDivider();
            float incrementer = readTransformation.getIncrementer();

            // The delay shifts times before any value scaling, and also before the missing-height
            // early return, so that case still ends with shifted times.
            if (delayMillis != 0) array.applyDelay(delayMillis);

            if (header.isDisplayUnitUsed()) {
                assert timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion() != null;
                // The display multiplier scales the read-transformation multiplier; the assertion
                // only documents that a display unit implies a conversion exists.
                multiplier *= timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion().getMultiplier();
            }

            // The divider is folded into the multiplier; it is skipped when it equals 1.
            if (divider != 1) multiplier /= divider;

            if (header.isDisplayUnitUsed()) {
                // The display increment is added unscaled, while the read-transformation
                // incrementer is not multiplied by the display multiplier.
                incrementer += timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion().getIncrement();
            }

            // Non-local datum needs a height at the location. Without one every value becomes NaN
            // and the method returns before resolutions, unit conversion and negative clearing.
            if (!header.isLocalDatum()) {
                if (!header.getLocation().getGeoPoint(Long.MAX_VALUE).isZAvailable()) {
                    // when parameter type is changed external data records would become invalid
                    array.fillFloatValues(Float.NaN);
                    return;
                }
                // Example: read multiplier 2, divider 4, incrementer 1, display multiplier 100 and
                // increment 0, height 3: multiplier 2*100/4 = 50, incrementer 1+0+3*50 = 151, so a
                // stored 1 reads as 201.
                incrementer += header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ() * multiplier;
            }

            if (header.isDisplayUnitUsed()) {
                // With display units the default resolutions switch to the display resolutions of
                // the main and domain parameters.
                array.setDefaultValueResolution(timeSeriesSet.getParameter().getDisplayValueResolution());
                array.setDefaultDomainValueResolutions(ParameterUtils.toDisplayValueResolutions(header.getDomainParameters()));
                final Parameters domainParameters = timeSeriesSet.getDomainParameters();
                // One multiplier and increment per domain parameter of the set, taken from that
                // parameter's display conversion; the conversion is applied only when the set has
                // domain parameters.
                final float[] domainMultipliers = new float[domainParameters.size()];
                final float[] domainIncrements = new float[domainParameters.size()];
                for (int i = 0; i < domainParameters.size(); i++) {
                    final UnitConversion displayUnitConversion = domainParameters.get(i).getGroup().getDisplayUnitConversion();
                    domainMultipliers[i] = displayUnitConversion.getMultiplier();
                    domainIncrements[i] = displayUnitConversion.getIncrement();
                }
                if (domainParameters.size() > 0)
                    array.applyDomainUnitConversions(domainMultipliers, domainIncrements); // assumes marshall equals display unit
            }
            // One pass applies the combined factors, value*multiplier+incrementer, to the main
            // values.
            array.applyUnitConversion(multiplier, incrementer);

            // Negative clearing runs after conversion, so it judges the converted values, such as
            // those below zero after a datum shift.
            if (timeSeriesSet.getReadTransformation().isClearNegativeValues()) TimeSeriesUtils.clearNegativeValues(array);
        }
    }

    /**
     * Apply global or local read conversions to a single value with unification of the datum.
     *
     * @param z      if now native datum is defined
     * @param value  the value to apply the conversions to.
     * @param localDatum true if XyzNativeDatum.LOCAL.
     * @return the converted value.
     */
    static float applyReadConversions(
        final ReadTransformation readTransformation,
        final UnitConversion displayUnitConversion,
        final boolean localDatum,
        final float z,
        final float value) {
        // Same arithmetic as the array version for one value: a null display conversion means no
        // display units and z is used only when the datum is not local. Example: multiplier 2,
        // divider 4, incrementer 1, display multiplier 100, z 3, value 1 gives 201. A negative
        // result becomes NaN when negative clearing is configured.
        if (readTransformation == ReadTransformation.NONE && displayUnitConversion == null && localDatum) return value;

        float multiplier = readTransformation.getMultiplier();
        final float divider = readTransformation.getDivider();
        float incrementer = readTransformation.getIncrementer();

        if (displayUnitConversion != null) multiplier *= displayUnitConversion.getMultiplier();
        if (divider != 1) multiplier /= divider;
        if (displayUnitConversion != null) incrementer += displayUnitConversion.getIncrement();
        // Here z is multiplied by the full multiplier, as in the array version.
        if (!localDatum) incrementer += z * multiplier;

        final float res = value * multiplier + incrementer;
        if (res < 0 && readTransformation.isClearNegativeValues()) return Float.NaN;

        return res;
    }

    /**
     * Apply global and local write conversions.
     * First applies the local conversions and datum,
     * followed by the global daum and conversions.
     * No copy is made when no conversion is required.
     * Only use in not editable time series views.
     *
     * @param array the time series to apply the conversion to.
     * @return the converted (or original if no conversion are required) time series.
     */
    private static TimeSeriesArray applyWriteConversions(final TimeSeriesArray array) {

        // Inverse of the read path: display units are undone first, then the datum height is
        // subtracted, so read and write round-trip.
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();

        // When neither a display unit nor a datum shift applies, the same instance is returned,
        // not a copy.
        if (!header.isDisplayUnitUsed() && header.isLocalDatum()) {
            return array;
        }

        // A clone is converted so the caller's array keeps its display values.
        final TimeSeriesArray res = array.clone();
        if (array.getType() == TimeSeriesArray.Type.RATING_CURVE) {
            // Rating curves are handed to applyRatingCurveWriteConversion with the clone.
            return applyRatingCurveWriteConversion(header, res);
        }

        float increment = 0.0f;
        float multiplier = 1.0f;

        if (header.isDisplayUnitUsed()) {
            final UnitConversion unitConversion = header.getTimeSeriesSet().getParameter().getGroup().getDisplayUnitConversion();
            // Inverse factors: 1/m and -i/m. Example: display multiplier 100, increment 0, height
            // 3: a displayed 350 becomes 350*0.01-3 = 0.5, and reading 0.5 gives 0.5*100+3*100 =
            // 350 again.
            multiplier *= 1.0f / unitConversion.getMultiplier();
            increment -= unitConversion.getIncrement() / unitConversion.getMultiplier();
        }

        if (!header.isLocalDatum()) {
            // The height is subtracted unscaled because the multiplier has already brought values
            // to system units.
            increment -= header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
        }

        // The resolution is reset to the system-unit resolution of the parameter before the values
        // are converted.
        res.setDefaultValueResolution(header.getTimeSeriesSet().getParameter().getValueResolution());
        res.applyUnitConversion(multiplier, increment);

        // Without domain parameters only the main values need converting.
        if (header.getTimeSeriesSet().getDomainParameters().isEmpty()) return res;

        res.setDefaultDomainValueResolutions(ParameterUtils.toValueResolutions(header.getTimeSeriesSet().getDomainParameters()));
        // Domain resolutions go back to system units, but domain values are converted only when
        // display units are in use.
        if (!header.isDisplayUnitUsed()) return res;

        final int domainParameterCount = header.getDomainParameterCount();
        if (domainParameterCount == 0) return res;

        // Per domain parameter the inverse of its display conversion is stored, e.g. multiplier
        // 100 and increment 0 give 0.01 and 0; the temporary increment and multiplier are
        // overwritten on each pass.
        final float[] increments = new float[domainParameterCount];
        final float[] multipliers = new float[domainParameterCount];
        increment = 0;
        multiplier = 1;
        // The domain multipliers and increments are set per parameter. Entry i holds the
        // reversed conversion of domain parameter i only.
        for (int i = 0; i < domainParameterCount; i++) {
            final Parameters domainParameters = header.getTimeSeriesSet().getDomainParameters();
            final UnitConversion unitConversion = domainParameters.get(i).getGroup().getDisplayUnitConversion();
            multiplier = 1.0f / unitConversion.getMultiplier();
            increment = -unitConversion.getIncrement() / unitConversion.getMultiplier();
            increments[i] = increment;
            multipliers[i] = multiplier;
        }
        res.applyDomainUnitConversions(multipliers, increments);
        return res;
    }

    /**
     * Converts a cloned rating curve back to system units: stage first, then discharge, each only
     * when its parameter group has a display conversion. The clone passed in is changed and
     * returned.
     */
    private static TimeSeriesArray applyRatingCurveWriteConversion(final FewsTimeSeriesHeader header, final TimeSeriesArray res) {
        final UnitConversion stageUnitConversion = header.getRatingCurveStageParameter().getGroup().getDisplayUnitConversion();
        if (stageUnitConversion != null) {
            float multiplier = 1 / stageUnitConversion.getMultiplier();
            // Example: stage display multiplier 100, increment 0, height 2: a displayed 350
            // becomes 3.5-2 = 1.5; reading 1.5 gives 1.5*100+2*100 = 350. The height is subtracted
            // only inside this branch.
            float increment = -stageUnitConversion.getIncrement() / stageUnitConversion.getMultiplier();
            if (!header.isLocalDatum()) {
                increment -= header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
            }
            res.applyStageUnitConversion(multiplier, increment);
        }
        final UnitConversion dischargeUnitConversion = header.getRatingCurveDischargeParameter().getGroup().getDisplayUnitConversion();
        if (dischargeUnitConversion != null) {
            // The discharge inverse uses 1/m and -i/m, mirroring the read path that applies m and
            // i.
            float multiplier = 1 / dischargeUnitConversion.getMultiplier();
            float increment = -dischargeUnitConversion.getIncrement() / dischargeUnitConversion.getMultiplier();
            res.applyDischargeUnitConversion(multiplier, increment);
        }
        return res;
    }

    /**
     * Display units can be applied to all time series of a time series set independent
     * whether some reading conversions can be applied to the values.
     *
     * @param ratingCurveParameters parameters of rating curve
     * @return true if any display unit is in use for the given time series sets.
     */
    public static boolean isDisplayUnitConversionAvailable(final TimeSeriesSet timeSeriesSet, final RatingCurveParameters ratingCurveParameters) {
        // For rating curves only the stage and discharge parameters count; the set's own and
        // domain parameters are not looked at.
        if (timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE) {
            if (ratingCurveParameters.getRatingCurveStageParameter().getGroup().getDisplayUnitConversion() != null) return true;
            return ratingCurveParameters.getRatingCurveDischargeParameter().getGroup().getDisplayUnitConversion() != null;
        }
        final Parameters domainParameters = timeSeriesSet.getDomainParameters();
        // Any domain parameter with a display conversion is enough; the main parameter is checked
        // only when none has one.
        if (!domainParameters.isEmpty()) {
            for (int i = 0, n = domainParameters.size(); i < n; i++) {
                final UnitConversion conversion = domainParameters.get(i).getGroup().getDisplayUnitConversion();
                if (conversion != null) return true;
            }
        }
        return timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion() != null;
    }

    /**
     * Datum is only specified for specific parameters.
     * This method can be used to limit the available datum parameters groups.
     *
     * @param ratingCurveParameters parameters of rating curve
     * @return true if any for a datum assignable unit is defined for the parameter of the given time series set.
     */
    public static boolean hasDatumParameter(final TimeSeriesSet timeSeriesSet, final RatingCurveParameters ratingCurveParameters) {
        // Rating curves take the datum from the stage parameter; other value types use the set's
        // own parameter.
        final Parameter parameter = TimeSeriesValueType.RATING_CURVE == timeSeriesSet.getValueType() ?
            ratingCurveParameters.getRatingCurveStageParameter() : timeSeriesSet.getParameter();
        return parameter.getGroup().hasDatum();
    }

    static TimeSeriesArrays removeEmptyDynamicEnsembleMembersForReadCompleteForecast(final TimeSeriesArrays arrays) {
        // Scans first so the input is returned as is when nothing needs dropping; otherwise a new
        // collection keeps the remaining arrays in their order.
        if (!containsEmptyDynamicEnsembleMembersForReadCompleteForecast(arrays)) return arrays;
        final TimeSeriesArrays res = new TimeSeriesArrays(arrays.getHeaderClass(), arrays.size());
        for (int i = 0, n = arrays.size(); i < n; i++) {
            final TimeSeriesArray array = arrays.get(i);
            if (!isEmptyDynamicEnsembleMemberForReadCompleteForecast(array)) {
                res.add(array);
            }
        }
        return res;
    }

    private static boolean containsEmptyDynamicEnsembleMembersForReadCompleteForecast(final TimeSeriesArrays arrays) {
        for (int i = 0, n = arrays.size(); i < n; i++) {
            if (isEmptyDynamicEnsembleMemberForReadCompleteForecast(arrays.get(i))) return true;
        }
        return false;
    }

    /**
     * An array is dropped only when all hold: it is empty, it is not the main member, the
     * selection has no fixed members, its view period is not NEVER, and the set reads complete
     * forecasts.
     */
    private static boolean isEmptyDynamicEnsembleMemberForReadCompleteForecast(final TimeSeriesArray array) {
        if (!array.isEmpty()) return false;
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
        if (header.getEnsembleMember() == EnsembleMember.MAIN) return false;
        if (header.getTimeSeriesSet().getEnsembleSelection().hasFixedMembers()) return false;
        if (header.getViewPeriod() == Period.NEVER) return false;
        return header.getTimeSeriesSet().getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST;
    }

    static TimeSeriesArrays applyTimeSeriesSetPostProcessing(final TimeSeriesArrays input) throws DataStoreException {

        // Null or empty input is returned as is.
        if (input == null || input.isEmpty()) return input;

        // The first header decides the post-processing for the whole collection, so all arrays are
        // assumed to share one time series set.
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)input.get(0).getHeader();
        final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();

        if (timeSeriesSet.getPostProcessingType() == TimeSeriesPostProcessingType.AREA_MASS_BALANCE) {
            // Inputs come in pairs of u and v fluxes; for example 6 inputs give 3 outputs from
            // indexes (0,1), (2,3) and (4,5). An odd count or fewer than 2 is rejected.
            if (input.size() < 2 || input.size() % 2 != 0) {
                throw new DataStoreException("Number of input time series for mass balance calculation should be even and nonzero.");
            }
            final GeoMultiPoint postProcessingGeoMultiPoint = timeSeriesSet.getPostProcessingGeoMultiPoint();
            // At least 4 points are required for the polygon.
            if (postProcessingGeoMultiPoint == null || postProcessingGeoMultiPoint.size() < 4) {
                throw new DataStoreException("Polygon for mass balance calculation is empty.");
            }
            final GeoMultiPoint[] geoMultiPointArray = {postProcessingGeoMultiPoint};
            final PolygonsGeometry polygonsGeometry = new PolygonsGeometry(geoMultiPointArray);
            final TimeSeriesArrays output = new TimeSeriesArrays(input.getHeaderClass(), input.size() / 2);
            for (int i = 0; i < input.size() - 1; i += 2) {
                final TimeSeriesArray uFlux = input.get(i);
                final TimeSeriesArray vFlux = input.get(i + 1);
                final FewsTimeSeriesHeader uFluxHeader = (FewsTimeSeriesHeader)uFlux.getHeader();
                final Dimension dimension = uFluxHeader.getParameter().getGroup().getDimension();
                // The multiply flag is true when the u-flux parameter's dimension is unknown, null
                // or velocity, and false for any other dimension.
                final boolean multiply = ((dimension == null) || dimension == Dimension.UNKNOWN || (dimension.equals(Dimension.VELOCITY)));
                // Each output is a scalar array carrying the u-flux header.
                final TimeSeriesArray outputFlux = new TimeSeriesArray(TimeSeriesArray.Type.SCALAR, uFluxHeader);
                try {
                    final boolean staggered = false;
                    final boolean yInverted = false;
                    MassBalanceUtils.computeHorizontalFlux(uFlux, vFlux, outputFlux, polygonsGeometry, multiply, staggered, yInverted);
                } catch (IOException e) {
                    // The IOException from the flux computation is wrapped so callers see only
                    // DataStoreException.
                    throw new DataStoreException("IOException in mass balance calculation.", e);
                }
                output.add(outputFlux);
            }
            return output;
        }
        return input;
    }

    static boolean isNeverSaved(final TimeSeriesArray array) {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
        // Index -1 means the group has not been given an index in the store yet.
        return header.getTimeSeriesGroup().getIndex() == -1;
    }

    /**
     * Logs a warning when non-missing values of a non simulated time series are changed.
     */
    static void compareArraysAndLogInfo(final TimeSeriesArray array, final TimeSeriesArray existingArray) {
        // The existing array's header decides the type; simulated and temporary series are not
        // reported.
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)existingArray.getHeader();
        final TimeSeriesType type = header.getTimeSeriesGroup().getTimeSeriesType();
        if (type.isSimulatedOrTemporary()) return;

        // One-element array used as an out parameter for the number of changed time steps.
        final int[] valueCount = new int[1];
        final Period changedPeriod = TimeSeriesUtils.getChangesToNonMissingValues(array, existingArray, valueCount);
        if (changedPeriod == Period.NEVER) return;

        if (type.isForecast()) {
            final FewsTimeSeriesHeader newHeader = (FewsTimeSeriesHeader)array.getHeader();
            // For forecasts a different forecast time means a new forecast, not a change, so
            // nothing is logged.
            if (header.getForecastTime() != newHeader.getForecastTime()) {
                return;
            }
        }

        final TimeStep timestep = existingArray.getTimeStep();
        final String module = header.getTimeSeriesGroup().getModuleInstanceId();
        log.warn("TimeSeries.Changed: ModuleInstance=" + module + ",  locationId=" + header.getLocationId() + ",  parameterId=" + header.getParameterId() +
            ",  timeStep=" + timestep + ",    period=" + changedPeriod + ", number of time steps changed " + valueCount[0]);
    }

    /**
     * Irregular series never count; a regular array shadows a blob when its own period covers the
     * blob's whole period.
     */
    static boolean isShadowing(final TimeSeriesArray array, final Period cancelableBlobPeriod) {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
        final TimeStep timeStep = header.getTimeStep();
        if (!timeStep.isRegular()) return false; // never regarded as shadowing
        return array.containsPeriod(cancelableBlobPeriod);
    }

    static Period getBridgeableGap(final Period periodA, final Period periodB, final TimeStep timeStep, final int maxGapSize) {
        // Only regular steps can be bridged; two adjacent or overlapping periods give NEVER.
        if (!timeStep.isRegular()) return Period.NEVER;
        final Period gap = periodA.getGap(periodB);
        if (gap == Period.NEVER) return Period.NEVER;
        // The gap is narrowed to time steps strictly inside it. Example with hourly steps: if the
        // gap runs from 10:00 to 14:00 the result is [11:00, 13:00], three steps; with maxGapSize
        // 2 the result is NEVER. Integer.MAX_VALUE skips counting.
        final long start = timeStep.nextTime(gap.getStartTime());
        final long end = timeStep.previousTime(gap.getEndTime());
        if (start > end) return Period.NEVER;
        final Period res = new Period(start, end);
        if (maxGapSize != Integer.MAX_VALUE && timeStep.getNrOfTimesInPeriod(res) > maxGapSize)
            return Period.NEVER;
        return res;
    }

    static TimeSeriesArrays applyWriteConversions(final TimeSeriesArrays arrays) {
        assert arrays != null;
        // Returns the same collection when no header needs converting; otherwise a new collection
        // holds converted clones alongside untouched originals.
        if (!isWriteConversionRequired(arrays)) return arrays;
        final TimeSeriesArrays res = new TimeSeriesArrays(FewsTimeSeriesHeader.class, arrays.size());
        for (int i = 0, n = arrays.size(); i < n; i++) {
            res.add(applyWriteConversions(arrays.get(i)));
        }
        return res;
    }

    /**
     * True at the first header with a display unit or a non-local datum.
     */
    private static boolean isWriteConversionRequired(final TimeSeriesArrays arrays) {
        for (int i = 0, n = arrays.size(); i < n; i++) {
            final FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader)arrays.get(i).getHeader();
            if (timeSeriesHeader.isDisplayUnitUsed()) return true;
            if (!timeSeriesHeader.isLocalDatum()) return true;
        }
        return false;
    }

    /**
     * Read conversions change each array in place, in collection order.
     */
    static void applyReadConversions(final TimeSeriesArrays arrays) {
        for (int i = 0, n = arrays.size(); i < n; i++) {
            applyReadConversions(arrays.get(i));
        }
    }

    /**
     * True at the first array whose set is simulated; an empty collection gives false.
     */
    static boolean containsSimulated(final TimeSeriesArrays arrays) {
        for (int i = 0; i < arrays.size(); i++) {
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)arrays.get(i).getHeader();
            if (header.getTimeSeriesSet().getTimeSeriesType().isSimulated()) return true;
        }
        return false;
    }

    /**
     * The header's time step must equal the array's. The relative-equidistant check compares the
     * exact class, so only that class is rejected.
     */
    static void checkTimeSteps(final TimeSeriesArrays arrays) {
        for (int i = 0, n = arrays.size(); i < n; i++) {
            final TimeSeriesArray array = arrays.get(i);
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
            final TimeStep timeStep = header.getTimeStep();
            if (!timeStep.equals(array.getTimeStep()))
                throw new IllegalStateException("TimeStep from array differs from descriptor in TimeSeriesSet:" + header + ':' + timeStep + ':' + array.getTimeStep());
            if (array.getTimeStep().getClass() == RelativeEquidistantTimeStep.class)
                throw new IllegalArgumentException("Relative equidistant time step can not be written to the datastore:" + header + ':' + timeStep);
        }
    }

    /**
     * Only non-empty external forecasting arrays are changed. Long.MIN_VALUE means no forecast
     * time is set: the start time, rounded to whole seconds, is used. A set time not a multiple of
     * 1000 ms is also rounded to whole seconds.
     */
    static void freezeExternalForecastTimes(final TimeSeriesArrays arrays) {
        for (int i = 0, n = arrays.size(); i < n; i++) {
            final TimeSeriesArray array = arrays.get(i);
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
            if (header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING && !array.isEmpty()) {
                long forecastTime = array.getForecastTime();
                if (forecastTime != Long.MIN_VALUE) {
                    if (forecastTime % 1000 != 0) {
                        if (log.isDebugEnabled()) {
                            log.debug("External forecast time not specified in whole seconds " + new Date(forecastTime));
                        }
                        array.setForecastTime(DateUtils.roundTimeToWholeSeconds(forecastTime));
                    }
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("No explicit external forecast time found, start time " + new Date(array.getStartTime()) + " used as external forecast time\n" + header);
                    }
                    array.setForecastTime(DateUtils.roundTimeToWholeSeconds(array.getStartTime()));
                }
            }
        }
    }

    static TimeSeriesArrays removeCyclicAutoFilled(final TimeSeriesArrays arrays) {
        // Non-cyclic collections are returned unchanged.
        if (!containsCyclic(arrays)) return arrays;
        final TimeSeriesArrays res = new TimeSeriesArrays(FewsTimeSeriesHeader.class, arrays.size());
        for (int i = 0, n = arrays.size(); i < n; i++) {
            final TimeSeriesArray array = arrays.get(i);
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
            if (header.getTimeSeriesSet().getCycle() == TimeSpan.NONE) res.add(array);
            else {
                // A cyclic array may come back as several arrays, so addAll can grow the result
                // beyond the input count.
                res.addAll(TimeSeriesUtils.removeCyclicAutoFilledAndMissings(array));
            }
        }
        return res;
    }

    /**
     * Return read samples that are located within the visibility period.
     *
     * @param arrays the time series to check.
     * @return the time series that only contain series within the visibility period.
     */
    static TimeSeriesArrays remainVisiblePeriod(final TimeSeriesArrays arrays) {
        // The input is returned as is when every array is within its visibility period.
        if (!containsInvisiblePeriod(arrays)) return arrays;
        final TimeSeriesArrays res = new TimeSeriesArrays(FewsTimeSeriesHeader.class, arrays.size());
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
            if (header.getLocation().getVisibilityPeriod().contains(array.getPeriod())) res.add(array);
            else {
                // The clone is trimmed so the caller's array keeps its full period; arrays already
                // inside are added uncloned.
                array = array.clone();
                array.remainPeriod(header.getLocation().getVisibilityPeriod());
                res.add(array);
            }
        }
        return res;
    }

    /**
     * Looks up existing groups only; never adds new ones.
     */
    public static void internalizeTimeSeriesGroups(final FewsTimeSeriesHeaders timeSeriesHeaders, final TimeSeriesGroups timeSeriesGroups) {
        internalizeTimeSeriesGroups(timeSeriesHeaders, false, timeSeriesGroups);
    }

    /**
     * With create true unknown groups are added to the collection; with false only groups already
     * present replace the headers' groups.
     */
    public static void internalizeTimeSeriesGroups(final FewsTimeSeriesHeaders timeSeriesHeaders, final boolean create, final TimeSeriesGroups timeSeriesGroups) {
        for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
            internalizeTimeSeriesGroups(timeSeriesHeaders.get(i), create, timeSeriesGroups);
        }
    }

    /**
     * Same as the header variant but takes the headers from the arrays.
     */
    static void internalizeTimeSeriesGroups(final TimeSeriesArrays timeSeriesArrays, final boolean create, final TimeSeriesGroups timeSeriesGroups) {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            final TimeSeriesArray array = timeSeriesArrays.get(i);
            internalizeTimeSeriesGroups((FewsTimeSeriesHeader)array.getHeader(), create, timeSeriesGroups);
        }
    }

    /**
     * Skipped without a task run and for SSD activities. The read counter grows by the header
     * count, but only groups that have an index are recorded.
     */
    static void addReadTimeSeriesGroups(final TaskRunDescriptor taskRunDescriptor, final FewsTimeSeriesHeaders timeSeriesHeaders) {
        if (taskRunDescriptor == TaskRunDescriptor.NONE) return;
        if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) return;
        final TaskRunTime runTime = taskRunDescriptor.getRunTime();
        runTime.incrementTimeSeriesRead(timeSeriesHeaders.size());
        for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
            final TimeSeriesGroup timeSeriesGroup = timeSeriesHeaders.get(i).getTimeSeriesGroup();
            if (timeSeriesGroup.getIndex() != -1) runTime.addReadTimeSeriesGroup(timeSeriesGroup);
        }
    }

    static void updateWrittenTimeSeriesCount(final TaskRunDescriptor taskRunDescriptor, final TimeSeriesArrays timeSeriesArrays) {
        if (taskRunDescriptor == TaskRunDescriptor.NONE) return;
        if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) return;
        final TaskRunTime runTime = taskRunDescriptor.getRunTime();
        // Counts arrays, not values; skipped without a task run and for SSD activities.
        runTime.incrementTimeSeriesWritten(timeSeriesArrays.size());
    }

    static void logDataStoreAccessTime(final TaskRunDescriptor taskRunDescriptor, final long startTime) {
        if (taskRunDescriptor == TaskRunDescriptor.NONE) return;
        if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) return;
        // startTime must come from System.nanoTime, as the elapsed time is taken by subtraction.
        taskRunDescriptor.getRunTime().incrementDataStoreAccessTime(System.nanoTime() - startTime);
    }

    private static void internalizeTimeSeriesGroups(final FewsTimeSeriesHeader timeSeriesHeader, final boolean create, final TimeSeriesGroups timeSeriesGroups) {
        final TimeSeriesGroup timeSeriesGroup = timeSeriesHeader.getTimeSeriesGroup();
        // Only groups with index -1 are resolved; already indexed groups are kept. A lookup that
        // finds nothing leaves the header unchanged.
        if (timeSeriesGroup.getIndex() == -1) {
            final TimeSeriesGroup internal = create ? timeSeriesGroups.addIfAbsent(timeSeriesGroup) : timeSeriesGroups.get(timeSeriesGroup);
            if (internal != null) timeSeriesHeader.internalizeTimeSeriesGroup(internal);
        }
    }

    /**
     * @param timeSeriesHeaders the set of headers to check.
     */
    static void checkAllTemporary(final FewsTimeSeriesHeaders timeSeriesHeaders) {
        // Throws at the first header whose set is not temporary; an empty collection passes.
        for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
            final FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
            if (header.getTimeSeriesSet().getTimeSeriesType() != TimeSeriesType.TEMPORARY)
                throw new IllegalArgumentException("All time series should be temporary");
        }
    }

    static void remainWantedPeriod(final TimeSeriesArray array, final FewsTimeSeriesHeader timeSeriesHeader, Period maximumViewPeriod) {
        if (array.isEmpty()) return;
        // The allowed period is narrowed to the period in which the location relation applies
        // between the original and actual location.
        maximumViewPeriod = maximumViewPeriod.getCommon(timeSeriesHeader.getOriginalLocation().
            getPeriod(timeSeriesHeader.getTimeSeriesSet().getLocationRelation(), timeSeriesHeader.getLocation()));

        long startTime = array.getStartTime();
        long endTime = array.getEndTime();

        final RelativePeriod relativeForecastPeriod = timeSeriesHeader.getTimeSeriesSet().getRelativeForecastPeriod();
        // The relative forecast period is anchored at the array's start time; if it leaves nothing
        // the array is cleared.
        if (relativeForecastPeriod != RelativePeriod.NEVER && relativeForecastPeriod != RelativePeriod.ANY_TIME) {
            // determine limits of forecast period
            startTime = Math.max(relativeForecastPeriod.getStartTime(array.getStartTime()), startTime);
            endTime = Math.min(relativeForecastPeriod.getEndTime(array.getStartTime()), endTime);
            if (startTime > endTime) {
                array.clear();
                return;
            }
        }

        final TimeStep timeStep = timeSeriesHeader.getTimeStep();
        // Irregular steps and an unbounded maximum view period skip this limit.
        if (timeStep != IrregularTimeStep.INSTANCE && maximumViewPeriod != Period.ANY_TIME) {
            long limitStartTime = maximumViewPeriod.getStartTime();
            long limitEndTime = maximumViewPeriod.getEndTime();

            // determine nearest times in case of regular equidistant time series
            if (!timeStep.isValidTime(limitStartTime) && limitStartTime != Long.MIN_VALUE)
                limitStartTime = timeStep.previousTime(limitStartTime);
            if (!timeStep.isValidTime(limitEndTime) && limitEndTime != Long.MAX_VALUE)
                limitEndTime = timeStep.nextTime(limitEndTime);

            startTime = Math.max(startTime, limitStartTime);
            endTime = Math.min(endTime, limitEndTime);

            if (startTime > endTime) {
                array.clear();
                return;
            }
        }

        final Period irregularTimeStepStoredViewPeriod = timeSeriesHeader.getIrregularTimeStepStoredViewPeriod();
        // A stored view period for irregular series moves the bounds to stored times rather than
        // cutting at them.
        if (irregularTimeStepStoredViewPeriod != Period.NEVER) {
            // Data lying wholly before the stored period collapses to its end instant; wholly
            // after, to its start instant.
            if (endTime < irregularTimeStepStoredViewPeriod.getStartTime()) {
                startTime = endTime;
            } else if (startTime > irregularTimeStepStoredViewPeriod.getEndTime()) {
                endTime = startTime;
            } else {
                // Start at the last value at or before the stored start, or index 0; end at the
                // first value at or after the stored end, or the last index. Each is then moved
                // outward to the nearest non-deleted value, if any.
                int storedStartIndex = array.lastIndexBeforeOrAtTime(irregularTimeStepStoredViewPeriod.getStartTime());
                if (storedStartIndex == -1) storedStartIndex = 0;
                // also include data before stored view period if before reference was deleted
                int nonDeletedStartIndex = TimeSeriesUtils.indexOfLastNonDeleted(array, 0, storedStartIndex + 1);
                if (nonDeletedStartIndex != -1) storedStartIndex = nonDeletedStartIndex;

                int storedEndIndex = array.firstIndexAfterOrAtTime(irregularTimeStepStoredViewPeriod.getEndTime());
                if (storedEndIndex == -1) storedEndIndex = array.size() - 1;
                // also include data after stored view period if after reference was deleted
                int nonDeletedEndIndex = TimeSeriesUtils.indexOfFirstNonDeleted(array, storedEndIndex, array.size() - storedEndIndex);
                if (nonDeletedEndIndex != -1) storedEndIndex = nonDeletedEndIndex;

                startTime = array.getTime(storedStartIndex);
                endTime = array.getTime(storedEndIndex);
            }
        }

        if (TimeSeriesViewUtils.isDataAfterVirtualTimeHidden(timeSeriesHeader.getTimeSeriesSet())) {
            // Hides values after the virtual clock when isDataAfterVirtualTimeHidden says so.
            endTime = Math.min(endTime, VirtualTime.currentTimeMillis());
        }

        // remainPeriod is skipped when the bounds did not change.
        if (array.periodEquals(startTime, endTime)) {
            return;
        }
        final Period period = Period.create(startTime, endTime);
        array.remainPeriod(period);
    }

    static Period applyViewPeriodExtensionMillis(final Period period, final long extendViewPeriodMillis) {
        // Zero gives the same instance, Long.MAX_VALUE gives ANY_TIME. Example: [1000, 2000]
        // extended by 100 becomes [900, 2100].
        if (extendViewPeriodMillis == 0) return period;
        if (extendViewPeriodMillis == Long.MAX_VALUE) return Period.ANY_TIME;
        return new Period(MathUtils.inc(period.getStartTime(), -extendViewPeriodMillis), MathUtils.inc(period.getEndTime(), extendViewPeriodMillis));
    }

    /**
     * Apply overruling period and disable empty arrays when starts are not overrulable.
     * If starts are not regarded in the query then query period is restricted
     * to start at current time and configured periods should not be used
     */
    static Period applyOverrulingPeriod(final Period period,
                                        final TimeSeriesSet timeSeriesSet,
                                        final Period overrulingPeriod,
                                        final boolean overruleViewPeriodAlways,
                                        final boolean useOverrulingPeriodForMissingPeriod) {
        assert timeSeriesSet.getRelativeForecastPeriod() == RelativePeriod.NEVER;
        assert timeSeriesSet.getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST;

        // Null means no overruling.
        if (overrulingPeriod == null) return period;
        if (period == Period.NEVER) {
            // A missing configured period is replaced by the overruling one only when requested or
            // when overruling always.
            return useOverrulingPeriodForMissingPeriod || overruleViewPeriodAlways ? overrulingPeriod : Period.NEVER;
        }

        // in report module overrule always is used, when the start or the end is non-overrulable
        // the time from the configuration should not be reversed
        final boolean startOverrulable = timeSeriesSet.isStartOverrulable() || overruleViewPeriodAlways;
        final boolean endOverrulable = timeSeriesSet.isEndOverrulable() || overruleViewPeriodAlways;

        // A Long.MIN_VALUE start or Long.MAX_VALUE end means that side is open and does not
        // overrule, unless the overruling period is ANY_TIME.
        final boolean overruleStart = startOverrulable && (overrulingPeriod.getStartTime() != Long.MIN_VALUE || overrulingPeriod == Period.ANY_TIME);
        final boolean overruleEnd = endOverrulable && (overrulingPeriod.getEndTime() != Long.MAX_VALUE || overrulingPeriod == Period.ANY_TIME);

        // Example: configured [10, 20], overruling [5, 30], only the start overrulable: result [5,
        // 20]; if the overruling end were 8, start 5 and end 20 still give [5, 20].
        final long startTime = overruleStart ? overrulingPeriod.getStartTime() : period.getStartTime();
        final long endTime = overruleEnd ? overrulingPeriod.getEndTime() : period.getEndTime();

        // Existing instances are returned when they equal the result; a start after the end gives
        // NEVER.
        if (period.getStartTime() == startTime &&
            period.getEndTime() == endTime) return period;
        if (startTime > endTime) return Period.NEVER;
        if (overrulingPeriod.equals(startTime, endTime)) return overrulingPeriod;
        if (period.equals(startTime, endTime)) return period;
        return new Period(startTime, endTime);
    }

    /**
     * Checks that the start of the relative view period is known, either configured
     * or given by an overruling view period when the start is overrulable.
     *
     * @param overrulingViewPeriod it's overrulable when not null
     */
    static void checkStartIsFilledIn(final TimeSeriesSet timeSeriesSet, final Period overrulingViewPeriod) throws DataStoreException {
        assert timeSeriesSet.getRelativeForecastPeriod() == RelativePeriod.NEVER;
        assert timeSeriesSet.getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST;

        // Only the set's relative view period matters here.
        final RelativePeriod relativePeriod = timeSeriesSet.getRelativeViewPeriod();

        if (relativePeriod == RelativePeriod.NEVER) return; // time series are never filled in

        if (relativePeriod.hasStart()) return; // start always known

        // An overruling period fills the start only when the set allows overruling the start and
        // the period has one.
        if (timeSeriesSet.isStartOverrulable() && overrulingViewPeriod != null && overrulingViewPeriod.hasStart()) return; // overruled

        throw new DataStoreException("It is required to specify the relative start time in the time series sets when you are not in " +
            "a general adapter run after exporting a state\n" + timeSeriesSet);
    }

    public static TimeSeriesQueries getTimeSeriesQueries(final FewsTimeSeriesHeaders headers, final TimeSeriesGroups timeSeriesGroups) {
        final TimeSeriesQueries res = new TimeSeriesQueries(headers.size());
        for (int i = 0, n = headers.size(); i < n; i++) {
            final FewsTimeSeriesHeader header = headers.get(i);
            final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
            // Vertical profiles read the groups of each child location for the main member;
            // children without a stored group are skipped.
            if (timeSeriesSet.getPostProcessingType() == TimeSeriesPostProcessingType.VERTICAL_PROFILE) {
                final Locations childLocations = header.getLocation().getChildLocations();
                final TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
                for (int j = 0, m = childLocations.size(); j < m; j++) {
                    filter.apply(timeSeriesSet, childLocations.get(j), EnsembleMember.MAIN, false);
                    final TimeSeriesGroup group = timeSeriesGroups.get(filter);
                    if (group != null) {
                        addGroup(header, group, res);
                    }
                }
            } else {
                addGroup(header, header.getTimeSeriesGroup(), res);
            }
        }
        return res;
    }

    private static void addGroup(final FewsTimeSeriesHeader header, final TimeSeriesGroup timeSeriesGroup, final TimeSeriesQueries res) {
        // Groups without an index are skipped because nothing is stored for them.
        if (timeSeriesGroup.getIndex() == -1) return; // nothing available in index
        final Period period = header.getStoredViewPeriod();
        final Period cyclePeriod = header.getLastAvailableCyclePeriod();
        final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        // Each type gets its own key: no extra key for external historical and events, the
        // forecast time for external forecasts, the module run chain for simulated historical, the
        // system activity for other simulated and the single system activity for temporary. A
        // known cycle period adds a second query with the same key.
        if (timeSeriesType.isExternalHistoricalOrEvent()) {
            res.add(timeSeriesGroup, period);
            if (cyclePeriod != Period.NEVER) {
                res.add(timeSeriesGroup, cyclePeriod);
            }
        } else if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
            if (header.getExternalForecastTime() == Long.MIN_VALUE) return; // different forecast time can be saved between reading infos and reading data
            res.add(timeSeriesGroup, period, header.getExternalForecastTime());
            if (cyclePeriod != Period.NEVER) {
                res.add(timeSeriesGroup, cyclePeriod, header.getExternalForecastTime());
            }
        } else if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL &&
            (period != Period.ANY_TIME || TimeSeriesView.READ_COMPLETE_BRANCH_SIMULATED_HISTORICAL_WHEN_READ_COMPLETE_FORECAST)
            ) {
            if (header.getModuleRunDescriptor() == ModuleRunDescriptor.NONE) return;
            final ModuleRunChain chain = header.getModuleRunDescriptor().getChain();
            res.add(timeSeriesGroup, period, chain);
            if (cyclePeriod != Period.NEVER) {
                res.add(timeSeriesGroup, cyclePeriod, chain);
            }
        } else if (timeSeriesType.isSimulated()) {
            // A simulated forecast with a known simulated historical group and run also queries
            // that group with its chain, before its own query.
            if (timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING && header.getSimulatedHistoricalTimeSeriesGroup() != null &&
                header.getSimulatedHistoricalModuleRunDescriptor() != ModuleRunDescriptor.NONE) {
                assert header.getSimulatedHistoricalTimeSeriesGroup().getIndex() != -1;
                final ModuleRunChain chain = header.getSimulatedHistoricalModuleRunDescriptor().getChain();
                res.add(header.getSimulatedHistoricalTimeSeriesGroup(), period, chain);
                if (cyclePeriod != Period.NEVER) {
                    res.add(header.getSimulatedHistoricalTimeSeriesGroup(), cyclePeriod, chain);
                }
            }
            if (header.getModuleRunDescriptor() == ModuleRunDescriptor.NONE) return;
            res.add(timeSeriesGroup, period, header.getModuleRunDescriptor().getTaskRunDescriptor().getSystemActivityDescriptor());
            if (cyclePeriod != Period.NEVER) {
                res.add(timeSeriesGroup, cyclePeriod, header.getModuleRunDescriptor().getTaskRunDescriptor().getSystemActivityDescriptor());
            }
        } else if (timeSeriesType == TimeSeriesType.TEMPORARY) {
            res.add(timeSeriesGroup, period, header.getSingleSystemActivityDescriptor());
            if (cyclePeriod != Period.NEVER) {
                res.add(timeSeriesGroup, cyclePeriod, header.getSingleSystemActivityDescriptor());
            }
        }
        final TimeSeriesGroup modifierGroup = header.getModifierTimeSeriesGroup();
        if (modifierGroup != null && header.getStoredViewPeriod() != Period.ANY_TIME) {
            res.add(timeSeriesGroup, header.getStoredViewPeriod());
        }
    }

    /**
     * Returns queries for any time of the existing time series groups
     * for all locations and ensemble members of the given time series sets.
     */
    static TimeSeriesQueries getAnyTimeAnyForecastTimeSeriesQueries(final TimeSeriesSets timeSeriesSets, final TimeSeriesBlobs blobs, final Ensemble defaultEnsemble,
                                                                    final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter,
                                                                    final TaskRunDescriptor creatorTaskRunDescriptor, final Period geometryAndRelationPeriod) {
        // The filter passed in is reused and left in the state of the last set, location and
        // member tried.
        final TimeSeriesQueries res = new TimeSeriesQueries(10);
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            final TimeSeriesSet set = timeSeriesSets.get(i);
            final Ensemble ensemble = getEnsemble(set, defaultEnsemble, blobs, creatorTaskRunDescriptor);
            final Locations locations = set.getLocations(geometryAndRelationPeriod);
            for (int j = 0, m = locations.size(); j < m; j++) {
                final Location location = locations.get(j);
                for (int k = 0, p = ensemble.size(); k < p; k++) {
                    timeSeriesGroupFilter.apply(set, location, ensemble.get(k), false);
                    // Only groups already known in the blobs are queried, each over ANY_TIME.
                    final TimeSeriesGroup group = blobs.getTimeSeriesGroups().get(timeSeriesGroupFilter);
                    if (group != null) res.add(group, Period.ANY_TIME);
                }
            }
        }
        return res;
    }

    static boolean isDirty(final TimeSeriesSets timeSeriesSets, final Set<TimeSeriesGroup> dirtyTimeSeriesGroups, final Set<String> dirtyModuleInstanceIdsOrPrefixedGroupIds,
                           final TimeSeriesBlobs blobs, final Ensemble defaultEnsemble, final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter, TaskRunDescriptor creatorTaskRunDescriptor,
                           final Period geometryAndRelationPeriod) {
        // Once the dirty set's shallow size reaches 1 MiB, the view is treated as dirty without
        // looking further.
        if (MemorySizeUtils.getShallowSizeOf(dirtyTimeSeriesGroups) >= 1024 * 1024) return true;
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            final Locations locations = timeSeriesSet.getLocations(geometryAndRelationPeriod);
            for (int j = 0, m = locations.size(); j < m; j++) {
                if (isDirty(timeSeriesSet, locations.get(j), dirtyTimeSeriesGroups, dirtyModuleInstanceIdsOrPrefixedGroupIds,
                    blobs, defaultEnsemble, timeSeriesGroupFilter, creatorTaskRunDescriptor)) return true;
            }
        }
        return false;
    }

    static boolean isDirty(final TimeSeriesSet timeSeriesSet, final Location location, final Set<TimeSeriesGroup> dirtyTimeSeriesGroups,
                           final Set<String> dirtyModuleInstanceIdsOrPrefixedGroupIds, final TimeSeriesBlobs blobs, final Ensemble defaultEnsemble,
                           final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter, final TaskRunDescriptor creatorTaskRunDescriptor) {
        // Here the threshold is on the element count, 1024*1024 groups.
        if (dirtyTimeSeriesGroups.size() >= 1024 * 1024) return true;
        final TimeSeriesGroups groups = blobs.getTimeSeriesGroups();
        // With no groups known at all, any dirty group counts as a change.
        if (groups.size() == 0 && !dirtyTimeSeriesGroups.isEmpty()) return true;
        final Ensemble ensemble = getEnsemble(timeSeriesSet, defaultEnsemble, blobs, creatorTaskRunDescriptor);
        for (int j = 0, p = ensemble.size(); j < p; j++) {
            // For each member the regular group is checked, then the main-member modifier group;
            // for simulated groups also the module instance id or prefixed group id.
            timeSeriesGroupFilter.apply(timeSeriesSet, location, ensemble.get(j), false);
            TimeSeriesGroup timeSeriesGroup = groups.get(timeSeriesGroupFilter);
            if (timeSeriesGroup != null && TimeSeriesGroup.contains(dirtyTimeSeriesGroups, timeSeriesGroup)) return true;
            timeSeriesGroupFilter.apply(timeSeriesSet, location, EnsembleMember.MAIN, true);
            TimeSeriesGroup modifierTimeSeriesGroup = groups.get(timeSeriesGroupFilter);
            if (modifierTimeSeriesGroup != null && TimeSeriesGroup.contains(dirtyTimeSeriesGroups, modifierTimeSeriesGroup)) return true;
            if (timeSeriesGroup == null || !timeSeriesGroup.getTimeSeriesType().isSimulated()) continue;
            final ModuleInstanceDescriptor moduleInstanceDescriptor = timeSeriesSet.getModuleInstanceDescriptors().get(timeSeriesGroup.getModuleInstanceId());
            assert moduleInstanceDescriptor != null;
            if (dirtyModuleInstanceIdsOrPrefixedGroupIds.contains(moduleInstanceDescriptor.getIdOrPrefixedGroupId())) return true;
        }
        return false;
    }

    static boolean isDirty(final FewsTimeSeriesHeaders headers, final Set<TimeSeriesGroup> dirtyTimeSeriesGroups, final Set<String> dirtyModuleInstanceIdsOrPrefixedGroupIds,
                              final TimeSeriesBlobs blobs, final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter) {
        if (MemorySizeUtils.getShallowSizeOf(dirtyTimeSeriesGroups) >= 1024 * 1024) return true;
        final TimeSeriesGroups groups = blobs.getTimeSeriesGroups();
        if (groups.size() == 0 && !dirtyTimeSeriesGroups.isEmpty()) return true;
        for (int i = 0, n = headers.size(); i < n; i++) {
            final FewsTimeSeriesHeader header = headers.get(i);
            if (isDirty(header, dirtyTimeSeriesGroups, dirtyModuleInstanceIdsOrPrefixedGroupIds, blobs, timeSeriesGroupFilter)) return true;
        }
        return false;
    }

    private static boolean isDirty(final FewsTimeSeriesHeader header, final Set<TimeSeriesGroup> dirtyTimeSeriesGroups, final Set<String> dirtyModuleInstanceIdsOrPrefixedGroupIds,
                                   final TimeSeriesBlobs blobs, final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter) {
        final TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
        // Only indexed groups are looked up in the dirty set.
        if (timeSeriesGroup.getIndex() != -1 && TimeSeriesGroup.contains(dirtyTimeSeriesGroups, timeSeriesGroup)) return true;
        // The filter is rebuilt from the header's group for the main member only, as a modifier,
        // so changed modifiers also make the header dirty.
        timeSeriesGroupFilter.apply(timeSeriesGroup);
        timeSeriesGroupFilter.setEnsembleMembers(Ensemble.ONLY_MAIN);
        timeSeriesGroupFilter.setModifier(true);
        final TimeSeriesGroups groups = blobs.getTimeSeriesGroups();
        final TimeSeriesGroup modifierTimeSeriesGroup = groups.get(timeSeriesGroupFilter);
        if (modifierTimeSeriesGroup != null && TimeSeriesGroup.contains(dirtyTimeSeriesGroups, modifierTimeSeriesGroup)) return true;
        if (timeSeriesGroup.getIndex() == -1) return false;
        if (!timeSeriesGroup.getTimeSeriesType().isSimulated()) return false;
        final ModuleInstanceDescriptor moduleInstanceDescriptor = header.getModuleInstanceDescriptor();
        // Unindexed or non-simulated groups stop at the modifier check; simulated ones also match
        // on module instance id.
        return dirtyModuleInstanceIdsOrPrefixedGroupIds.contains(moduleInstanceDescriptor.getIdOrPrefixedGroupId());
    }

    /**
     * @return true when a rating curve of at least one of the locations changed.
     */
    static boolean isRatingCurveDirty(final Locations locations, final Set<TimeSeriesGroup> dirtyTimeSeriesGroups, final TimeSeriesBlobs blobs) {
        // Checks the regular and the modifier rating-curve group of each location; the first
        // change found gives true.
        if (dirtyTimeSeriesGroups.size() >= 1024 * 1024) return true;
        final TimeSeriesGroups groups = blobs.getTimeSeriesGroups();
        if (groups.size() == 0 && !dirtyTimeSeriesGroups.isEmpty()) return true;
        for (int j = 0, m = locations.size(); j < m; j++) {
            if (isRatingCurveDirty(locations.get(j), dirtyTimeSeriesGroups, groups, false)) return true;
            if (isRatingCurveDirty(locations.get(j), dirtyTimeSeriesGroups, groups, true)) return true;
        }
        return false;
    }

    private static boolean isRatingCurveDirty(final Location location, final Set<TimeSeriesGroup> dirtyTimeSeriesGroups, final TimeSeriesGroups groups, final boolean modifier) {
        if (MemorySizeUtils.getShallowSizeOf(dirtyTimeSeriesGroups) >= 1024 * 1024) return true;
        final TimeSeriesGroup.TimeSeriesGroupFilter ratingCurveGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
        // A fresh filter is used so the caller's filter is not changed.
        final TimeSeriesSet ratingCurveTimeSeriesSet = TimeSeriesHeaderFactory.getReadRatingCurveTimeSeriesSet(location, QualifierSet.NONE);
        ratingCurveGroupFilter.apply(ratingCurveTimeSeriesSet, location, EnsembleMember.MAIN, modifier);
        final TimeSeriesGroup ratingCurveGroup = groups.get(ratingCurveGroupFilter);
        return ratingCurveGroup != null && TimeSeriesGroup.contains(dirtyTimeSeriesGroups, ratingCurveGroup);
    }

    static Ensemble getEnsemble(final TimeSeriesSet timeSeriesSet, final Ensemble defaultEnsemble,
                                final TimeSeriesBlobs blobs, final TaskRunDescriptor creatorTaskRunDescriptor) {
        assert defaultEnsemble != null;
        final EnsembleSelection selection = timeSeriesSet.getEnsembleSelection();
        // A main-only selection always gives ONLY_MAIN, whatever the default ensemble.
        if (selection == EnsembleSelection.ONLY_MAIN) return Ensemble.ONLY_MAIN;
        // An ensemble id "general adapter loop" marks a single-member loop ensemble; its member's
        // int id is reused for the selected ensemble, e.g. member 3 gives ensemble range 3 to 3.
        final boolean generalAdapterDummyEnsemble = defaultEnsemble != Ensemble.ONLY_MAIN && TextUtils.equals(defaultEnsemble.getEnsembleId(), "general adapter loop");
        if (generalAdapterDummyEnsemble) { // use the member of the general adapter loop for the selected ensemble
            if (selection.getEnsembleId() == null) {
                return Ensemble.ONLY_MAIN;
            } else {
                assert defaultEnsemble.size() == 1;
                assert !selection.hasMemberSelection();
                final int intId = defaultEnsemble.get(0).getIntId();
                return new Ensemble(selection.getEnsembleId(), intId, intId);
            }
        }
        // Without a selection the default is used; without an ensemble id and a main-only default,
        // only main.
        if (selection == EnsembleSelection.NONE) return defaultEnsemble;
        if (selection.getEnsembleId() == null && defaultEnsemble == Ensemble.ONLY_MAIN) return Ensemble.ONLY_MAIN;
        String ensembleId = selection.getEnsembleId();
        if (ensembleId == null) ensembleId = defaultEnsemble.getEnsembleId();
        assert !TextUtils.equals(ensembleId, "main");
        if (selection.hasFixedMembers()) return selection.toEnsemble(ensembleId);
        final IntRange memberRange = selection.getMemberRange();
        Ensemble ensembleMembers;
        // A different ensemble prefers the members this task run wrote, then the members known to
        // the blobs.
        if (selection.getEnsembleId() != null && !TextUtils.equals(selection.getEnsembleId(), defaultEnsemble.getEnsembleId())) {
            // retrieve the ensemble members when the ensemble differs from the default ensemble
            ensembleMembers = null;
            if (creatorTaskRunDescriptor != TaskRunDescriptor.NONE) ensembleMembers = creatorTaskRunDescriptor.getRunTime().getWrittenEnsembleMembers(ensembleId);
            if (ensembleMembers == null) ensembleMembers = blobs.getEnsemble(ensembleId);
            // When no members are known a single placeholder member is returned: the range
            // minimum, or member 0 when selected, otherwise the empty ensemble.
            if (ensembleMembers.size() == 0) {
                // create wrongly missing data in case the ensemble is not available yet to make wrong config clear to the user
                if (memberRange != null && memberRange.hasMin()) return new Ensemble(ensembleId, memberRange.getMinInt(), memberRange.getMinInt());
                else if (selection.containsMemberIntId(0)) return new Ensemble(ensembleId, 0, 0);
                else return ensembleMembers;
            }
        } else ensembleMembers = defaultEnsemble;
        // A member id pattern takes precedence over a member range.
        if (selection.getMemberIdPattern() != null) return ensembleMembers.filterForPattern(selection.getMemberIdPattern());
        else if (memberRange != null) return ensembleMembers.filterForRange(memberRange);
        return ensembleMembers;
    }

    // last returned period, reused when the next result is equal
    private static Period cachedLastAvailableCyclePeriod = Period.NEVER;

    static Period getLastAvailableCyclePeriod(final Period period, final TimeSeriesGroup timeSeriesGroup, final TimeStep timeStep, final TimeSpan cycle,
                                              final Calendar calendar, final long externalForecastTime, final TaskRunDescriptor whatIfTaskRunDescriptor,
                                              final ModuleRunDescriptor moduleRunDescriptor, final SystemActivityDescriptor systemActivityDescriptor,
                                              final TimeSeriesBlobs blobs, final TaskRunDescriptor creatorTaskRunDescriptor) {
        // No cycle or no period gives NEVER.
        if (cycle == TimeSpan.NONE) return Period.NEVER;
        if (period == Period.NEVER) return Period.NEVER;
        // The search bound is the first cycle end after the period start, capped at the period
        // end.
        final long time = Math.min(cycle.getEndTime(period.getStartTime(), calendar), period.getEndTime());
        final long start = System.nanoTime();
        // The lookup time is charged to the creator run unless there is none or it is SSD.
        final long endTime = blobs.getLastTimeBefore(time, timeSeriesGroup, moduleRunDescriptor, systemActivityDescriptor, whatIfTaskRunDescriptor, externalForecastTime);
        if (creatorTaskRunDescriptor != TaskRunDescriptor.NONE &&
            creatorTaskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD) {
            creatorTaskRunDescriptor.getRunTime().incrementDataStoreAccessTime(System.nanoTime() - start);
        }
        if (endTime == Long.MIN_VALUE) return Period.NEVER;
        // The cycle starts one step after the cycle start before the last value, or one
        // millisecond after it for irregular steps, so the previous cycle's boundary value is
        // excluded.
        long startTime = cycle.getStartTime(endTime, calendar);
        if (timeStep == IrregularTimeStep.INSTANCE) {
            startTime++;
        } else {
            startTime = timeStep.nextTime(startTime);
        }
        // The cached period is returned when equal, so repeated calls give the same instance.
        Period res = cachedLastAvailableCyclePeriod;
        if (res.equals(startTime, endTime)) return res;
        cachedLastAvailableCyclePeriod = res = new Period(startTime, endTime);
        return res;
    }

    /**
     * Create subarray or apply existing filter.
     */
    static TimeSeriesArray getArray(final TimeSeriesArray array, final Period period, final TimeSeriesArray existingArray, final TimeSeriesArray gapArray) {
        // A regular array already covering exactly the period is returned itself.
        if (array.periodEquals(period) && array.getTimeStep() != IrregularTimeStep.INSTANCE) return array; // filter already applied
        assert gapArray == null || array.getTimeStep() != IrregularTimeStep.INSTANCE;
        final TimeSeriesArray res = array.subArray(period);
        // Irregular arrays keep only times whose values differ from the stored array.
        if (existingArray != null && array.getTimeStep() == IrregularTimeStep.INSTANCE)
            res.remainChangedTimes(existingArray); // filter if same times are already stored
        // Gap values are put on top of the sub-array.
        if (gapArray != null)
            res.putAll(gapArray);
        return res;
    }

    /**
     * Returns true if only changes are stored.
     *
     * @return true if only changes are stored.
     */
    static boolean onlyChangesStored(final TimeSeriesArray array, final boolean onlyModifiedPartOfExternalArraysStored, final boolean onlyModifiedPartOfSimulatedArraysStored) {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
        // Example: an external array with only external changes stored gives true; a simulated one
        // then depends on the simulated flag alone.
        final boolean external = header.getTimeSeriesSet().getTimeSeriesType().isExternal();
        return (external && onlyModifiedPartOfExternalArraysStored) || (!external && onlyModifiedPartOfSimulatedArraysStored);
    }

    static Period getExistingValuesPeriod(final TimeSeriesArray array, final Period gap,
                                          final boolean onlyModifiedPartOfExternalArraysStored, final boolean onlyModifiedPartOfSimulatedArraysStored,
                                          final ModuleInstanceDescriptor validationModuleInstanceDescriptor, final ValidationRuleSets validationRuleSets,
                                          final Period geometryAndRelationPeriod) {
        // The result starts from the gap and grows by the array period when only changes are
        // stored.
        Period res = gap;
        if (onlyChangesStored(array, onlyModifiedPartOfExternalArraysStored, onlyModifiedPartOfSimulatedArraysStored))
            res = res.join(array.getPeriod());
        if (validationModuleInstanceDescriptor != null) {
            // Validation needs history before the array start, and the array period is joined as
            // well.
            res = res.join(validationRuleSets.getRequiredHistoryPeriod((FewsTimeSeriesHeader)array.getHeader(), validationModuleInstanceDescriptor,
                array.getStartTime(), geometryAndRelationPeriod));
            res = res.join(array.getPeriod());
        }
        return res;
    }

    /**
     * @param gap                         to fill gap with existing values.
     * @param systemTime                  current system time, used for the suspicious write action warning.
     * @param timeMergeableBlobPeriod     the period of potential memory located blobs that could be merged at this moment.
     * @param existingArray the array with existing data if any.
     * @param array         the array to write can be destructively altered.
     * @return the period that needs to be written in the database.
     */
    static Period getWritePeriod(final TimeSeriesArray array, final TimeSeriesArray existingArray, final Period gap,
                                 final Period timeMergeableBlobPeriod, final boolean onlyModifiedPartOfExternalArraysStored,
                                 final boolean onlyModifiedPartOfSimulatedArraysStored, final long systemTime, final boolean logWarningSuspiciousWriteAction) {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();

        Period res;
        if (onlyChangesStored(array, onlyModifiedPartOfExternalArraysStored, onlyModifiedPartOfSimulatedArraysStored)) {
            // Only the period with changes against the existing array is written.
            res = array.getChangedPeriod(existingArray);

            // The warning needs a change period over 5 days that ends within the last day before
            // systemTime.
            if (logWarningSuspiciousWriteAction && res.getDuration() > 5 * 24 * 60 * 60 * 1000L && res.getEndTime() > systemTime - 24 * 60 * 60 * 1000L) {
                final Period unchangedPeriod = array.getFirstUnchangedPeriod(existingArray, res);
                // Example: changes over 10 days with an unchanged 9.5 days inside, holding
                // non-missing values: 95 > 90, so it warns.
                if (containsNonMissing(array, unchangedPeriod) && unchangedPeriod.getDuration() * 10 > res.getDuration() * 9) {
                    final Period firstPeriod = new Period(res.getStartTime(), array.getTime(array.indexOfTime(unchangedPeriod.getStartTime()) - 1));
                    final Period lastPeriod = new Period(array.getTime(array.indexOfTime(unchangedPeriod.getEndTime()) + 1), res.getEndTime());
                    log.warn("Suspicious write action. Long time series written with only changes at the start and at the end. If this happens often this will explode the database. Use temporary time series for intermediate results\" " + firstPeriod + " and " +
                        lastPeriod + ' ' + header.getTimeSeriesGroup());
                }
            }
        } else {
            // Otherwise the whole array period is written.
            res = array.getPeriod();
        }

        // Nothing changed gives NEVER before gaps or blobs are joined.
        if (res == Period.NEVER) return Period.NEVER;
        res = res.join(gap);
        if (isShadowing(array, timeMergeableBlobPeriod)) {
            // A shadowed mergeable blob is rewritten as part of this write.
            res = res.join(timeMergeableBlobPeriod);
        }

        // When the array touches the blob but the write period does not, the bridging gap is
        // joined so no hole is left.
        if (!array.isCoverage() && !containsGap(timeMergeableBlobPeriod, array.getPeriod(), array.getTimeStep()) && containsGap(timeMergeableBlobPeriod, res, array.getTimeStep())) {
            final Period newGap =
                getBridgeableGap(res, timeMergeableBlobPeriod, array.getTimeStep(), Integer.MAX_VALUE);
            assert newGap != Period.NEVER;
            res = res.join(newGap);
        }
        if (header.getTimeSeriesGroup().getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
            // Simulated historical writes are extended to the array end.
            res = res.extendTo(array.getEndTime());
        }
        return res;
    }

    private static boolean containsNonMissing(final TimeSeriesArray array, final Period period) {
        if (period == Period.NEVER) return false;
        // Both ends are looked up with indexOfTime, so they must be times of the array.
        final int start = array.indexOfTime(period.getStartTime());
        final int end = array.indexOfTime(period.getEndTime());
        return array.countNoneMissingValues(start, end - start + 1) > 0;
    }

    static boolean isPeriodFixed(final FewsTimeSeriesHeader header, final Period maximumViewPeriod) {
        // Irregular series or an open start or end are never fixed.
        if (header.getTimeStep() == IrregularTimeStep.INSTANCE) return false;
        if (header.getViewPeriod().getStartTime() == Long.MIN_VALUE) return false;
        if (header.getViewPeriod().getEndTime() == Long.MAX_VALUE) return false;
        final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        return maximumViewPeriod == Period.ANY_TIME || timeSeriesSet.getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST;
    }

    static boolean isExceedingMaxNrOfTimeSteps(final FewsTimeSeriesHeader header, final int maxNrOfTimeSteps) {
        if (maxNrOfTimeSteps == Integer.MAX_VALUE) return false;
        // Cheap upper bound first: duration over the minimum step plus one. Example: 10 days
        // hourly gives 241, below a maximum of 1000, so false without counting.
        if (header.getViewPeriod().getDuration() / header.getTimeStep().getMinimumStepMillis() + 1 < maxNrOfTimeSteps) return false;
        final int nrOfTimeSteps = header.getTimeStep().getNrOfTimesInPeriod(header.getViewPeriod());
        return nrOfTimeSteps > maxNrOfTimeSteps;
    }

    static TimeSeriesArrays createEmptyTimeSeriesArrays(final FewsTimeSeriesHeaders timeSeriesHeaders,
                                                        final Period maximumViewPeriod, final int maxNrOfTimeSteps, final long time) throws DataStoreException {
        final TimeSeriesArrays res = new TimeSeriesArrays(FewsTimeSeriesHeader.class, timeSeriesHeaders.size());
        for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
            final FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
            final TimeSeriesArray array = createEmptyTimeSeriesArray(header, header.getViewPeriod(), maximumViewPeriod, maxNrOfTimeSteps, time);
            res.add(array);
        }
        return res;
    }

    static TimeSeriesArray createEmptyTimeSeriesArray(final FewsTimeSeriesHeader header, final Period viewPeriod,
                                                      final Period maximumViewPeriod, final int maxNrOfTimeSteps, final long time) throws DataStoreException {
        final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        // Starts with zero capacity and the set's array type.
        final TimeSeriesArray res = new TimeSeriesArray(timeSeriesSet.getArrayType(), header, timeSeriesSet.getTimeStep(), 0);
        res.setDefaultValueResolution(header.getParameter().getValueResolution());
        res.setDefaultDomainValueResolutions(ParameterUtils.toValueResolutions(header.getTimeSeriesSet().getDomainParameters()));
        // A fixed, not too long period is filled with missing values.
        if (isPeriodFixed(header, maximumViewPeriod) && !isExceedingMaxNrOfTimeSteps(header, maxNrOfTimeSteps))
            res.ensurePeriod(viewPeriod); // also keep empty external archive series an equidistant cyclic historical series
        // Vertical profiles get a profile geometry; sets with no post-processing point get the
        // header's geometry; others get none.
        if (timeSeriesSet.getPostProcessingType() == TimeSeriesPostProcessingType.VERTICAL_PROFILE) {
            res.setRequiredGeometry(createVerticalProfileGeometry(header.getLocation(), timeSeriesSet.getPostProcessingGeoMultiPoint(), time));
        } else if (timeSeriesSet.getPostProcessingGeoMultiPoint() == null || timeSeriesSet.getPostProcessingGeoMultiPoint().isEmpty()) {
            res.setRequiredGeometry(header.getGeometry());
        }
        return res;
    }

    static ThresholdWarningLevel getWarningLevel(final FewsTimeSeriesHeader header, final float minValue, final float maxValue, final ThresholdGroupList selectedThresholdGroups) {
        final ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
        if (thresholdValueSet == null) return ThresholdWarningLevel.NONE;
        // Both bounds NaN gives NONE.
        if (Float.isNaN(minValue) && Float.isNaN(maxValue)) return ThresholdWarningLevel.NONE;
        return thresholdValueSet.getMaxWarningLevelForCrossedThresholds(minValue, maxValue, header.getAggregationMillis(), selectedThresholdGroups);
    }

    static boolean isActive(final TimeSeriesGroup timeSeriesGroup, final ModuleRunDescriptor moduleRunDescriptor,
                            final ModuleInstanceDescriptor creatorModuleInstanceDescriptor) {
        // Non-simulated groups and headers without a run are always active.
        if (!timeSeriesGroup.getTimeSeriesType().isSimulated()) return true;
        if (moduleRunDescriptor == ModuleRunDescriptor.NONE) return true;
        if (creatorModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE &&
            moduleRunDescriptor.appliesTo(creatorModuleInstanceDescriptor, timeSeriesGroup.getEnsembleMembers()))
            return true; // implicit current
        // Otherwise the run must be current.
        return moduleRunDescriptor.isCurrent();
    }

    static void addDownloadOnDemandBlobs(final TimeSeriesBlob[] blobs, int pos, int length, Collection<TimeSeriesBlob> res) {
        // The clock is read once, at the first candidate blob.
        long now = Long.MIN_VALUE;
        for (int i = pos, n = pos + length; i < n; i++) {
            final TimeSeriesBlob blob = blobs[i];
            if (blob.isDownloadRequired() && !blob.isDownloadRequested()) {
                if (now == Long.MIN_VALUE) {
                    now = System.currentTimeMillis();
                }
                // Blobs expiring at or after now are added.
                if (blob.getExpiryTime() >= now) {
                    res.add(blob);
                }
            }
        }
    }

    /**
     * Unique keys for a grouped usable array.
     */
    static Object createTimeSeriesKey(final TimeSeriesGroup timeSeriesGroup, final ModuleRunDescriptor moduleRunDescriptor, final long externalForecastTime) {
        final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        // External historical and events use the group; external forecasts add the forecast time;
        // others add the run. Example: two forecast times give two keys.
        if (timeSeriesType.isExternalHistoricalOrEvent()) return timeSeriesGroup;
        if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) return new CompoundKey(timeSeriesGroup, externalForecastTime);
        return new CompoundKey(timeSeriesGroup, moduleRunDescriptor);
    }

    static TimeSeriesGroup[] getTimeSeriesGroups(final TimeSeriesArrays arrays) {
        // Same order as the arrays.
        final TimeSeriesGroup[] res = new TimeSeriesGroup[arrays.size()];
        for (int i = 0; i < res.length; i++) {
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)arrays.get(i).getHeader();
            res[i] = header.getTimeSeriesGroup();
        }
        return res;
    }

    /**
     * Merge array with blob and return array:
     * -when time series blob from this system activity has filtered values that are not in the blob.
     * -when only constant blobs of the same value overlap without gap.
     * -blob with only one value.
     * The given blob should not be marshalled.
     *
     * @param timeSeriesArray          destructively updated if blob is integrated
     * @param timeSeriesBlob           to append, must be the latest marshalled, the creator tasks run descriptor was the given creator system activity descriptor
     *                                 and does not have edits for blob
     * @param creatorSystemActivityDescriptor the system activity that created the blob
     * @return merged blob or null if the blob can not be merged.
     */
    static TimeSeriesArray mergeTimesBlobs(final TimeSeriesArray timeSeriesArray, final TimeSeriesBlob timeSeriesBlob,
                                           final SystemActivityDescriptor creatorSystemActivityDescriptor, final TimeSeriesBlobs timeSeriesBlobs) {
        // Assertions document that the blob is this activity's and matches the forecast time.
        assert timeSeriesBlob.getSystemActivityDescriptor() == creatorSystemActivityDescriptor;
        final TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup();
        final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
            assert timeSeriesArray.getForecastTime() != Long.MIN_VALUE;
            assert timeSeriesBlob.getExternalForecastingStartTime() != Long.MIN_VALUE;
            assert timeSeriesArray.getForecastTime() == timeSeriesBlob.getExternalForecastingStartTime();
        }
        assert timeSeriesBlob.getSize() < 262144L;
        assert timeSeriesGroup.getCycleId() == null;
        // A shadowing array replaces the blob, so it is returned as is.
        if (isShadowing(timeSeriesArray, timeSeriesBlob.getPeriod())) return timeSeriesArray; // assume gap has consistent values
        final TimeStep timeStep = timeSeriesArray.getTimeStep();
        // A gap makes merging impossible.
        if (containsGap(timeSeriesArray.getPeriod(), timeSeriesBlob.getPeriod(), timeStep)) {
            return null;
        }
        TimeSeriesArray res;
        final byte[] bytes = timeSeriesBlob.getBytes(0);
        // A blob of at most 8 bytes is rebuilt as one value from its maximum and constant flag.
        if (bytes != null && bytes.length <= 8) {
            final TimeSeriesArray floatArray = new TimeSeriesArray(TimeSeriesHeader.NONE, timeStep, 1);
            final float maxValue = timeSeriesBlob.getMaxValue(0);
            final byte constantFlag = timeSeriesBlob.getConstantFlag(0);
            // Negative infinity or a flag of -128 also gives null.
            if (maxValue == Float.NEGATIVE_INFINITY) {
                return null;
            }
            if (constantFlag == -128) {
                return null;
            }
            // The time comes from the bytes, or the blob start when they are the empty array.
            final long time = bytes == ByteArrayUtils.EMPTY_ARRAY ? timeSeriesBlob.getPeriod().getStartTime() : BinaryUtils.getLong(bytes, 0);
            floatArray.putValue(time, maxValue, constantFlag);
            res = floatArray;
            res.setForecastTime(timeSeriesBlob.getExternalForecastingStartTime());
        } else {
            // Null bytes mean the blob is not yet written.
            if (bytes == null) return null; // wait for blob write
            res = timeSeriesBlob.toTimeSeriesArray(timeSeriesGroup, timeStep, timeSeriesArray.getRequiredGeometry(), timeSeriesBlobs, bytes, null, null);
            assert res != null;
        }
        assert timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING || res.getForecastTime() == timeSeriesArray.getForecastTime();
        // Checked again when assertions are disabled.
        if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING && res.getForecastTime() != timeSeriesArray.getForecastTime()) {
            throw new IllegalStateException("res.getForecastTime() != timeSeriesArray.getForecastTime()");
        }
        // The array's values overwrite the blob's.
        res.putAll(timeSeriesArray);
        res.setDefaultValueResolution(timeSeriesArray.getDefaultValueResolution());
        if (res.getType() == TimeSeriesArray.Type.SCALAR_MAP) {
            res.setDefaultDomainValueResolutions(timeSeriesArray.getDefaultDomainValueResolutions());
        }
        // The finer marshall resolution is kept.
        res.setMarshallValueResolution(Math.min(res.getUnmarshalledValueResolution(), timeSeriesArray.getMarshallValueResolution()));
        // A result over 262144 bytes would need splitting, so null is returned.
        final TimeSeriesArray[] subArrays = TimeSeriesUtils.ensureMaxByteSize(res, 262144L);
        if (subArrays.length > 1) return null; // shortening should be applied on time step boundary which is can be done later by sending filled data to write thread and not now
        // A saved blob waits for the write queue.
        if (timeSeriesBlob.isSaved()) {
            return null; // wait for notification from write queue for this blob
        }
        return res;
    }

    private static boolean containsGap(final Period a, final Period b, final TimeStep timeStep) {
        // Irregular steps never have a gap.
        if (!timeStep.isRegular()) {
            return false;
        }
        final Period gap = a.getGap(b);
        if (gap == Period.NEVER) return false;
        // A gap counts only when the step after its start is not its end.
        return timeStep.nextTime(gap.getStartTime()) != gap.getEndTime();
    }

    /**
     * Separate arrays of the same time series group in different groups
     * when the array is not empty that is used to identify blob overwrites.
     */
    static TimeSeriesArrays[] ensureUniqueTimeSeriesPerBatch(final TimeSeriesArrays arrays) {
        // One or no array needs no splitting.
        if (arrays.size() <= 1) return new TimeSeriesArrays[]{arrays};
        IntMap<TimeSeriesArray> firstBatch = new IntMap<>(arrays.size());
        IntMap<TimeSeriesArray>[] extraBatches = null;
        int extraBatchCount = 0;
        // Empty arrays get keys -2, -3, and so on, which never collide with group indexes.
        int j = -2; // unique negative keys keep all empty time series in the first batch
        for (int i = 0, n = arrays.size(); i < n; i++) {
            final TimeSeriesArray array = arrays.get(i);
            if (array.isEmpty()) firstBatch.put(j--, array);
            else {
                final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
                final int index = header.getTimeSeriesGroup().getIndex();
                assert index != -1;
                // A repeated group index goes to the first extra batch without it, or a new batch.
                // Example: groups 7, 7, 7, 8 give {7, 8}, {7}, {7}.
                final TimeSeriesArray existing = firstBatch.putIfAbsent(index, array);
                if (existing != null) {
                    if (extraBatches == null)
                        extraBatches = new IntMap[5];
                    final boolean successful = put(extraBatches, extraBatchCount, index, array);
                    if (!successful) {
                        if (extraBatchCount == extraBatches.length)
                            extraBatches = ObjectArrayUtils.resize(extraBatches, new IntMap[ObjectArrayUtils.newCapacity(extraBatchCount + 1)]);
                        final IntMap<TimeSeriesArray> newBatch = new IntMap<>();
                        final TimeSeriesArray e = newBatch.put(index, array);
                        assert e == null;
                        extraBatches[extraBatchCount++] = newBatch;
                    }
                }
            }
        }
        // Without repeats the original collection is returned.
        if (extraBatchCount == 0) return new TimeSeriesArrays[]{arrays};
        final TimeSeriesArrays[] res = new TimeSeriesArrays[1 + extraBatchCount];
        res[0] = new TimeSeriesArrays(firstBatch.values().toArray(new TimeSeriesArray[firstBatch.size()]));
        for (int i = 0; i < extraBatchCount; i++) {
            final IntMap<TimeSeriesArray> extraBatch = extraBatches[i];
            res[1 + i] = new TimeSeriesArrays(extraBatch.values().toArray(new TimeSeriesArray[extraBatch.size()]));
        }
        return res;
    }

    /**
     * True when a batch accepts the index; false when every batch has it.
     */
    private static boolean put(final IntMap<TimeSeriesArray>[] batches, final int batchCount, final int groupIndex, final TimeSeriesArray array) {
        for (int i = 0; i < batchCount; i++) {
            final TimeSeriesArray o = batches[i].putIfAbsent(groupIndex, array);
            if (o == null) return true;
        }
        return false;
    }

    private static ProfileGeometry createVerticalProfileGeometry(final Location parentLocation, final GeoMultiPoint geoMultiPoint, final long time) throws DataStoreException {
        final Locations childLocations = parentLocation.getChildLocations();
        // A location without children is rejected.
        if (childLocations.isEmpty()) throw new DataStoreException("Not a parent location");
        // At most one point may select the grid cell.
        if (geoMultiPoint.size() > 1) throw new DataStoreException("geoMultiPoint.size() > 1");
        final GeoPoint geoPoint;
        if (geoMultiPoint.isEmpty()) geoPoint = null;
        else
            geoPoint = geoMultiPoint.getGeoDatum().createXYZ(geoMultiPoint.getX(0), geoMultiPoint.getY(0), geoMultiPoint.getHeight(0));
        final double[] heights = getChildHeights(childLocations, geoPoint, time);
        final int[] indices = IntArrayUtils.create(0, childLocations.size() - 1);
        // Heights and indexes are sorted together, so labels follow their heights.
        SortUtils.sort(heights, indices);
        final String[] labels = getChildLabels(childLocations, indices);
        return new ProfileGeometry(heights, labels);
    }

    private static String[] getChildLabels(final Locations childLocations, final int[] indices) {
        final String[] res = new String[childLocations.size()];
        for (int i = 0; i < res.length; i++) {
            // Labels use the sorted indexes.
            res[i] = childLocations.get(indices[i]).getId();
        }
        return res;
    }

    private static double[] getChildHeights(final Locations childLocations, final GeoPoint geoPoint, final long time) throws DataStoreException {
        final double[] res = new double[childLocations.size()];
        for (int i = 0; i < res.length; i++) {
            final Location child = childLocations.get(i);
            double z = Double.NaN;
            final Geometry gridGeometry = child.getGridGeometry(Long.MAX_VALUE);
            // With a point and a grid, the closest cell's z is used.
            if (geoPoint != null && gridGeometry != null) { // use the z of the grid cell closest to the selected point
                final int cellIndex = gridGeometry.indexOfClosestPoint(geoPoint);
                if (cellIndex == -1)
                    throw new DataStoreException("Selected point outside grid");
                z = gridGeometry.getZ(cellIndex);
            }
            // Otherwise the child's height at the time; NaN is rejected.
            if (Double.isNaN(z)) {
                z = child.getGeoPoint(time).getZ();
            }
            if (Double.isNaN(z)) {
                throw new DataStoreException("No z defined for " + child);
            }
            res[i] = z;
        }
        return res;
    }

    public static String getStepsAndPeriod(final FewsTimeSeriesHeader header, final Period maximumViewPeriod) {
        // Non-fixed periods give an empty string.
        if (!isPeriodFixed(header, maximumViewPeriod)) return "";
        final Period viewPeriod = header.getViewPeriod();
        if (header.getTimeStep() == IrregularTimeStep.INSTANCE) {
            return viewPeriod.toString();
        }
        // Example: "24 time steps in " followed by the period.
        return Integer.toString(header.getTimeStep().getNrOfTimesInPeriod(viewPeriod)) + " time steps in " + viewPeriod;
    }

    public static int getSynchLevel(final FewsTimeSeriesHeader header, final int defaultSynchLevel, final int requiredSynchLevel,
                                    final boolean transaction,
                                    final TaskRunDescriptor runningTaskRunDescriptor) {
        // Transactions always give 90.
        if (transaction) return 90;
        int res = header.getSynchLevel();
        // A header level other than -1 wins.
        if (res != -1) return res;
        final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        final TimeSeriesType timeSeriesType = timeSeriesSet.getTimeSeriesType();
        // Temporary gives 9, historical events 4.
        if (timeSeriesType == TimeSeriesType.TEMPORARY) return 9;
        if (timeSeriesType == TimeSeriesType.HISTORICAL_EVENT) return 4;
        res = timeSeriesSet.getSynchLevel();
        // Level 5 in a workflow is logged and treated as unset.
        if (runningTaskRunDescriptor != TaskRunDescriptor.NONE &&
            res == 5) {
            log.error("Config.Error: Synch level 5 is not allowed in workflow\n" + runningTaskRunDescriptor.getRunTime().getRunningModuleConfigFile());
            res = -1;
        }
        if (res != -1) {
            // A required level overrides the set's level with an error logged.
            if (requiredSynchLevel == -1) return res;
            if (res == requiredSynchLevel) return res;
            log.error("Config.Error: Synch level " + requiredSynchLevel + " is required for " + timeSeriesSet);
            return requiredSynchLevel;
        }
        // Fall back to required or default; -1 gives 0 for simulated, 1 otherwise.
        res = requiredSynchLevel != -1 ? requiredSynchLevel : defaultSynchLevel;
        if (res == -1) { // no default synch level is available in unit tests
            return timeSeriesType.isSimulated() ? 0 : 1;
        }
        // Default 1 for simulated gives 0; 0 for external gives 1, both logged.
        if (timeSeriesType.isSimulated() && res == 1) {
            log.error("Config.Error: Default synch level 1 is not allowed for simulated " + timeSeriesSet);
            return 0;
        }
        if (timeSeriesType.isExternal() && res == 0) {
            log.error("Config.Error: Default synch level 0 is not allowed for external " + timeSeriesSet);
            return 1;
        }
        return res;
    }

    /**
     * When in system activity multiple times the same modifiers are read
     * then remain the last created modifier by time series group.
     * Blobs are expected to be sorted old to latest.
     */
    static int remainLastCreatedModifiers(final TimeSeriesBlob[] modifierBlobs, final int size, final ModifierTypes modifierTypes) {
        // Empty input gives 0.
        if (size == 0) return 0;
        Map<String, ModifierDescriptor> latestModifiers = null;
        boolean filter = false;
        // Scans from the end, keeping the latest modifier per type.
        for (int i = size - 1; i >= 0; i--) { // check if filtrations are required
            final TimeSeriesBlob blob = modifierBlobs[i];
            final ModifierDescriptor modifierDescriptor = blob.getModifierDescriptor();
            assert modifierDescriptor != null;
            assert modifierDescriptor != ModifierDescriptor.NONE;
            assert modifierDescriptor.isEnabled();
            assert modifierDescriptor.isVisible();
            final String modType = modifierDescriptor.getModType();
            assert modifierTypes.getModifierType(modType) != null || modifierTypes.isUndefined();
            if (modifierTypes.onlyLastCreatedModifierShouldBeEnabled(modType)) {
                if (latestModifiers == null)
                    latestModifiers = new HashMap<>();
                final ModifierDescriptor existing = latestModifiers.put(modType, modifierDescriptor);
                if (existing != null) {
                    filter = true;
                    // On equal creation time the later blob wins. Example: A(t=1), B(t=3) of one
                    // type keep B.
                    if (existing.getCreationTime() >= modifierDescriptor.getCreationTime()) {
                        latestModifiers.put(modType, existing);
                    }
                }
            }
        }
        // No repeat returns the size unchanged.
        if (!filter) return size;
        int j = 0;
        // Kept blobs are moved forward in order; the new size is returned.
        for (int i = 0; i < size; i++) {
            final TimeSeriesBlob blob = modifierBlobs[i];
            if (!modifierTypes.onlyLastCreatedModifierShouldBeEnabled(blob.getModifierDescriptor().getModType()) ||
                (latestModifiers.get(blob.getModifierDescriptor().getModType()) == blob.getModifierDescriptor())) {
                if (i != j) modifierBlobs[j] = blob;
                j++;
            }
        }
        return j;
    }

    /**
     * @param datumLocation location to apply datum shift for
     * @param time          time of datum apply datum level for
     * @param localDatum if local datum is to be used
     */
    static TimeSeriesModifier convertFromSystemUnits(final TimeSeriesModifier modifier, final Parameter parameter, final Location datumLocation,
                                                     final RatingCurveParameters ratingCurveParameters, final boolean displayUnits,
                                                     final boolean localDatum, final long time) {
        // No display units with the local datum returns the modifier.
        if (!displayUnits && localDatum) return modifier;
        if (modifier instanceof RatingCurveModifier) {
            RatingCurveModifier ratingCurveModifier = (RatingCurveModifier)modifier;
            float multiplier = 1;
            float incrementer = 0;
            if (displayUnits) {
                final UnitConversion dischargeUnitConversion = ratingCurveParameters.getRatingCurveDischargeParameter().getGroup().getDisplayUnitConversion();
                if (dischargeUnitConversion != null) {
                    // Discharge first, then stage.
                    ratingCurveModifier = ratingCurveModifier.applyDischargeUnitConversion(dischargeUnitConversion.getMultiplier(), dischargeUnitConversion.getIncrement());
                }
                final UnitConversion stageUnitConversion = ratingCurveParameters.getRatingCurveStageParameter().getGroup().getDisplayUnitConversion();
                if (stageUnitConversion != null) {
                    multiplier = stageUnitConversion.getMultiplier();
                    incrementer = stageUnitConversion.getIncrement();
                }
            }
            // Datum only when the stage group has one. Example: multiplier 100, height 2 gives
            // 200.
            if (ratingCurveParameters.getRatingCurveStageParameter().getGroup().hasDatum() && !localDatum) {
                incrementer += datumLocation.getGeoPoint(time).getZ() * multiplier;
            }
            return ratingCurveModifier.applyStageUnitConversion(multiplier, incrementer);
        }
        final UnitConversion displayUnitConversion = displayUnits ? parameter.getGroup().getDisplayUnitConversion() : null;
        // Datum only for groups with a datum.
        final boolean convertDatum = !localDatum && parameter.getGroup().hasDatum();
        if (displayUnitConversion == null && !convertDatum) return modifier;
        final float multiplier = displayUnitConversion == null ? 1 : displayUnitConversion.getMultiplier();
        float increment = displayUnitConversion == null ? 0 : displayUnitConversion.getIncrement();
        // Height is scaled by the multiplier, matching the read path.
        if (convertDatum) increment += datumLocation.getGeoPoint(time).getZ() * multiplier;
        return modifier.applyUnitConversion(multiplier, increment);
    }

    static TimeSeriesModifier convertToSystemUnits(final TimeSeriesModifier timeSeriesModifier, final Parameter parameter, final Location location,
                                                   final RatingCurveParameters ratingCurveParameters,
                                                   final boolean displayUnit, final boolean localDatum, final long time) {
        // Same early return as the inverse.
        if (!displayUnit && localDatum) return timeSeriesModifier;
        TimeSeriesModifier res;
        if (timeSeriesModifier instanceof RatingCurveModifier) {
            RatingCurveModifier ratingCurveModifier = (RatingCurveModifier)timeSeriesModifier;
            final UnitConversion stageUnitConversion = ratingCurveParameters.getRatingCurveStageParameter().getGroup().getDisplayUnitConversion();
            float multiplier = 1.0f;
            float increment = 0.0f;
            if (displayUnit && stageUnitConversion != null) {
                // Inverse stage factors, then minus the height.
                multiplier = 1.0f / stageUnitConversion.getMultiplier();
                increment = -stageUnitConversion.getIncrement() / stageUnitConversion.getMultiplier();
            }
            if (!localDatum && ratingCurveParameters.getRatingCurveStageParameter().getGroup().hasDatum())
                increment -= location.getGeoPoint(time).getZ();
            ratingCurveModifier = ratingCurveModifier.applyStageUnitConversion(multiplier, increment);
            final UnitConversion dischargeUnitConversion = ratingCurveParameters.getRatingCurveDischargeParameter().getGroup().getDisplayUnitConversion();
            if (displayUnit && dischargeUnitConversion != null) {
                multiplier = 1.0f / dischargeUnitConversion.getMultiplier();
                increment = -dischargeUnitConversion.getIncrement() / dischargeUnitConversion.getMultiplier();
                // Discharge inverse only with a display conversion.
                ratingCurveModifier = ratingCurveModifier.applyDischargeUnitConversion(multiplier, increment);
            }
            res = ratingCurveModifier;
        } else {
            final UnitConversion displayUnitConversion = parameter.getGroup().getDisplayUnitConversion();
            if (displayUnit && displayUnitConversion != null) {
                float multiplier = 1.0f / displayUnitConversion.getMultiplier();
                float incrementer = -displayUnitConversion.getIncrement() / displayUnitConversion.getMultiplier();
                res = timeSeriesModifier.applyUnitConversion(multiplier, incrementer);
            } else {
                res = timeSeriesModifier;
            }
            if (!localDatum && parameter.getGroup().hasDatum()) {
                // Datum is subtracted after the unit conversion.
                res = res.applyUnitConversion(1.0f, -(float)location.getGeoPoint(time).getZ());
            }
        }
        return res;
    }

    static TimeSeriesQueries getModifierQueries(final TimeSeriesSets timeSeriesSets, final TimeSeriesBlobs timeSeriesBlobs,
                                                final Period geometryAndRelationPeriod, final TaskRunDescriptor taskRunDescriptor) {
        final TimeSeriesGroups groups = timeSeriesBlobs.getTimeSeriesGroups();
        final TimeSeriesQueries res = new TimeSeriesQueries(10);
        final TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            final TimeSeriesSet set = timeSeriesSets.get(i);
            // The default ensemble is main only.
            final Ensemble ensemble = getEnsemble(set, Ensemble.ONLY_MAIN, timeSeriesBlobs, taskRunDescriptor);
            final Locations locations = set.getLocations(geometryAndRelationPeriod);
            findTimeSeriesGroups(groups, res, filter, set, locations, ensemble);
        }
        return res;
    }

    private static void findTimeSeriesGroups(TimeSeriesGroups groups, TimeSeriesQueries res, TimeSeriesGroup.TimeSeriesGroupFilter filter, TimeSeriesSet set, Locations locations, Ensemble ensemble) {
        for (int i = 0, m = locations.size(); i < m; i++) {
            final Location location = locations.get(i);
            // Main is checked, then every member.
            findTimeSeriesGroup(EnsembleMember.MAIN, groups, res, filter, set, location);
            for (int j =0; j< ensemble.size(); j++) {
                EnsembleMember ensembleMember = ensemble.get(j);
                findTimeSeriesGroup(ensembleMember, groups, res, filter, set, location);
            }
        }
    }

    private static void findTimeSeriesGroup(EnsembleMember ensembleMember, TimeSeriesGroups groups, TimeSeriesQueries res, TimeSeriesGroup.TimeSeriesGroupFilter filter, TimeSeriesSet set, Location location) {
        // with multiple module instances the modifier group is derived from the existing non-modifier group
        if (set.getModuleInstanceDescriptors().size() <= 1) {
            filter.apply(set, location, ensembleMember, true);
        } else {
            filter.apply(set, location, ensembleMember, false);
            final TimeSeriesGroup nonModifierGroup = groups.get(filter);
            if (nonModifierGroup == null) return; // do not display message to allow calculated timeseries without a enabled module instance id or reqular modifiers
            filter.apply(nonModifierGroup);
            filter.setModifier(true);
        }
        final TimeSeriesGroup timeSeriesGroup = groups.get(filter);
        if (timeSeriesGroup == null) return;
        // Found groups are queried over ANY_TIME.
        res.add(timeSeriesGroup, Period.ANY_TIME);
    }

    static TimeSeriesGroup[] getModifierTimeSeriesGroups(final TimeSeriesSets timeSeriesSets, final TimeSeriesGroups groups, final Period geometryAndRelationPeriod, final boolean perEnsembleMember) {
        // A set removes duplicate groups.
        final Set<TimeSeriesGroup> res = new HashSet<>(16);
        final TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            TimeSeriesSet set = timeSeriesSets.get(i);
            final Locations locations = set.getLocations(geometryAndRelationPeriod);
            for (int j = 0, m = locations.size(); j < m; j++) {
                final Location location = locations.get(j);
                final ModuleInstanceDescriptors moduleInstanceDescriptors = set.getModuleInstanceDescriptors();
                // The same member list is used for every location.
                EnsembleMember[] ensembleMembers = getEnsembleMember(timeSeriesSets, perEnsembleMember);
                for (EnsembleMember ensembleMember: ensembleMembers) {

                    if (moduleInstanceDescriptors == ModuleInstanceDescriptors.NONE || moduleInstanceDescriptors.size() == 1) {
                        filter.apply(set, location, ensembleMember, true);
                    } else {
                        filter.apply(set, location, ensembleMember, false);
                        TimeSeriesGroup nonModifierGroup = groups.get(filter);
                        if (nonModifierGroup == null) {
                            // Missing non-modifier groups are logged and skipped.
                            log.warn("LocalDataStore.Warn: Can not add modifier for never written time series when module instance set configured in time series set: " + set.getModuleInstanceSet().getId());
                            continue;
                        }
                        filter.apply(nonModifierGroup);
                        filter.setModifier(true);
                    }

                    // Creates the group when absent.
                    final TimeSeriesGroup timeSeriesGroup = groups.getNewOrExistingTimeSeriesGroup(filter);
                    res.add(timeSeriesGroup);
                }
            }
        }
        return res.toArray(new TimeSeriesGroup[res.size()]);
    }

    private static EnsembleMember[] getEnsembleMember(TimeSeriesSets timeSeriesSets, boolean perEnsembleMember) {
        // Not per member gives main only.
        if (!perEnsembleMember) {
            return new EnsembleMember[]{EnsembleMember.MAIN};
        }
        Set<EnsembleMember> members = new HashSet<EnsembleMember>();
        for (int i = 0; i < timeSeriesSets.size(); i++) {
            final EnsembleSelection ensembleSelection = timeSeriesSets.get(i).getEnsembleSelection();
            if (ensembleSelection != EnsembleSelection.NONE) {
                final String foundId = ensembleSelection.getEnsembleId();
                Ensemble ensemble = ensembleSelection.toEnsemble(foundId);
                for (int j = 0; j < ensemble.size(); j++ ) {
                    members.add(ensemble.get(j));
                }
            }
        }
        // No members found falls back to main.
        if (members.isEmpty()) {
            return new EnsembleMember[]{EnsembleMember.MAIN};
        }
        return members.toArray(new EnsembleMember[members.size()]);
    }

    public static TimeSeriesArray getBuffer(final ThreadLocalCache<TimeSeriesArray> cache) {
        // Returns the cached array if any.
        TimeSeriesArray res = cache.clear();
        if (res != null) return res;
        // Otherwise a new array is created and cached.
        res = new TimeSeriesArray(TimeSeriesHeader.NONE);
        cache.set(res, res.getMemorySize());
        return res;
    }

    public static void setBuffer(final ThreadLocalCache<TimeSeriesArray> cache, final TimeSeriesArray array) {
        // no stats necessary for one element
        cache.set(array, array.getMemorySize());
    }

    public static TimeSeriesQueries getTimeSeriesQueries(final TimeSeriesGroups timeSeriesGroups, final TimeSeriesSet timeSeriesSet, final Period geometryAndRelationPeriod) {
        final Locations locations = timeSeriesSet.getLocations(geometryAndRelationPeriod);
        final TimeSeriesQueries queries = new TimeSeriesQueries(locations.size());
        final TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
        for (int i = 0, n = locations.size(); i < n; i++) {
            // Main-member non-modifier groups only.
            filter.apply(timeSeriesSet, locations.get(i), EnsembleMember.MAIN, false);
            final TimeSeriesGroup timeSeriesGroup = timeSeriesGroups.get(filter);
            if (timeSeriesGroup != null) {
                assert timeSeriesGroup.getIndex() != -1;
                // Each over the given period.
                queries.add(timeSeriesGroup, geometryAndRelationPeriod);
            }
        }
        return queries;
    }

    public static void markReadOnly(final TimeSeriesArrays arrays) {
        for (int i = 0, n = arrays.size(); i < n; i++) {
            // Every array becomes read-only.
            arrays.get(i).markReadOnly();
        }

    }

    /**
     * @param relativePeriod           relative period to create the time series set for
     * @param originalLocation         to create the time series set for
     * @param locationRelation         to request
     * @param timeSeriesSetsCache      cache of unique time series sets
     * @param lastTimeSeriesSet        returned when the time series group applies to it
     * @return the time series set, or null when none could be created
     */
    public static TimeSeriesSet getEveryLocationTimeSeriesSet(final UniqueList<TimeSeriesSet> timeSeriesSetsCache,
                                                       final TimeSeriesSet lastTimeSeriesSet,
                                                       final RegionConfig regionConfig,
                                                       final TimeSeriesGroup timeSeriesGroup,
                                                       final EnsembleMember ensembleMember,
                                                       final RelativePeriod relativePeriod,
                                                       final Location originalLocation,
                                                       final LocationRelation locationRelation) {
        // The last set is reused when the group applies to it.
        if (lastTimeSeriesSet != null && timeSeriesGroup.appliesIgnoreLocations(lastTimeSeriesSet, ensembleMember))
            return lastTimeSeriesSet;
        TimeSeriesSet timeSeriesSet;
        // Builds a set; null when none.
        timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup, -1, regionConfig,
            relativePeriod, originalLocation, locationRelation, true);
        if (timeSeriesSet == null) return null;
        // The cache keeps one instance per equal set.
        timeSeriesSet = timeSeriesSetsCache.addIfAbsent(timeSeriesSet); // reduce number of objects in cache when more then one time series group applies to one time series set
        return timeSeriesSet;
    }

    /**
     * Sum certain qualifier groups from qualifier sets from time series.
     * Time series that only differ in the summed qualifier groups are summed into one time series.
     */
    public static TimeSeriesArrays sumQualifierGroups(final TimeSeriesArrays arrays, QualifierGroups summedQualifierGroups) {
        // NONE returns the input.
        if (summedQualifierGroups == QualifierGroups.NONE) return arrays;
        final TimeSeriesArrays res = new TimeSeriesArrays(FewsTimeSeriesHeader.class, arrays.size());
        // Keeps first-seen order.
        final Map<TimeSeriesGroup, TimeSeriesArrays> grouped = new LinkedHashMap<>();
        for (int i = 0, n = arrays.size(); i < n; i++) {
            final TimeSeriesArray array = arrays.get(i);
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
            // Key without the summed groups.
            final QualifierSet sumQualifierSet = header.getQualifierSet().removeGroups(summedQualifierGroups);
            final TimeSeriesGroup group =
                header.getTimeSeriesGroup().createForParameterQualifierLocationEnsembleMember(header.getParameterId(),
                    sumQualifierSet.getId(), header.getLocationId(), header.getTimeSeriesGroup().getEnsembleMembers());
            TimeSeriesArrays timeSeriesArrays = grouped.get(group);
            if (timeSeriesArrays == null) {
                timeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 1);
                grouped.put(group, timeSeriesArrays);
            }
            timeSeriesArrays.add(array);
        }
        for (TimeSeriesArrays timeSeriesArrays : grouped.values()) {
            // Single arrays pass unchanged.
            if (timeSeriesArrays.size() == 1) {
                res.add(timeSeriesArrays.get(0));
                continue;
            }
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArrays.get(0).getHeader();
            // Summed arrays get the common qualifiers.
            final TimeSeriesSet sumTimeSeriesSet = header.getTimeSeriesSet().createForQualifierSet(findCommonQualifierSet(timeSeriesArrays));
            final FewsTimeSeriesHeader sumHeader = header.createCopyNewTimeSeriesSetAndLocation(sumTimeSeriesSet, header.getLocation(), header.getOriginalLocation());
            res.add(TimeSeriesUtils.sum(timeSeriesArrays, sumHeader));
        }
        return res;
    }

    private static QualifierSet findCommonQualifierSet(TimeSeriesArrays arrays) {
        // Counts qualifiers. Example: {a,x} and {a,y} give {a}.
        final ObjectCounter<Qualifier> counter = new ObjectCounter<Qualifier>(1);
        for (int i = 0, n = arrays.size(); i < n; i++) {
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)arrays.get(i).getHeader();
            final QualifierSet qualifierSet = header.getQualifierSet();
            for (int j = 0, m = qualifierSet.size(); j < m; j++) {
                counter.increment(qualifierSet.get(j));
            }
        }
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)arrays.get(0).getHeader();
        final QualifierSet qualifierSet = header.getQualifierSet();
        final Qualifier[] res = new Qualifier[qualifierSet.size()];
        int j = 0;
        for (int i = 0, n = qualifierSet.size(); i < n; i++) {
            final Qualifier qualifier = qualifierSet.get(i);
            if (counter.count(qualifier) == arrays.size()) res[j++] = qualifier;
        }
        // None common gives NONE.
        if (j == 0) return QualifierSet.NONE;
        return new QualifierSet(ObjectArrayUtils.resize(res, new Qualifier[j]));
    }


    static void checkHeaderClasses(final TimeSeriesArrays arrays) {
        for (int i = 0; i < arrays.size(); i++) {
            //noinspection ObjectEquality
            if (arrays.get(i).getHeader().getClass() != FewsTimeSeriesHeader.class)
                throw new IllegalArgumentException("Header class of array should be FewsTimeSeriesHeader and not " + arrays.get(i).getHeader().getClass());
        }
    }

    static TimeSeriesQueries getModifierQueries(final FewsTimeSeriesHeaders headers) {
        TimeSeriesQueries res = null;
        for (int i = 0, n = headers.size(); i < n; i++) {
            res = addModifierQuery(res, headers.get(i));
        }
        // No modifiers give NONE.
        if (res == null) return TimeSeriesQueries.NONE;
        return res;
    }

    static TimeSeriesQueries getModifierQueries(final TimeSeriesArrays arrays) {
        TimeSeriesQueries res = null;
        for (int i = 0, n = arrays.size(); i < n; i++) {
            res = addModifierQuery(res, (FewsTimeSeriesHeader)arrays.get(i).getHeader());
        }
        // No modifiers give NONE.
        if (res == null) return TimeSeriesQueries.NONE;
        return res;
    }

    private static TimeSeriesQueries addModifierQuery(TimeSeriesQueries res, FewsTimeSeriesHeader header) {
        final TimeSeriesGroup modifierTimeSeriesGroup = header.getModifierTimeSeriesGroup();
        final TimeSeriesGroup specificEnsembleMemberModifierTimeSeriesGroup = header.getSpecificEnsembleMemberModifierTimeSeriesGroup();
        // No modifier groups leave res unchanged.
        if (modifierTimeSeriesGroup == null && specificEnsembleMemberModifierTimeSeriesGroup == null)
            return res;
        // Created lazily.
        if (res == null) res = new TimeSeriesQueries(1);
        assert modifierTimeSeriesGroup == null || modifierTimeSeriesGroup.isModifier();
        assert specificEnsembleMemberModifierTimeSeriesGroup == null || specificEnsembleMemberModifierTimeSeriesGroup.isModifier();
        // Both groups over the stored period.
        if (modifierTimeSeriesGroup != null)
            res.add(modifierTimeSeriesGroup, header.getStoredViewPeriod(), header.getExternalForecastTime());
        if (specificEnsembleMemberModifierTimeSeriesGroup != null)
            res.add(specificEnsembleMemberModifierTimeSeriesGroup, header.getStoredViewPeriod(), header.getExternalForecastTime());
        return res;
    }

    static boolean isModifierGroupAvailable(TimeSeriesArrays arrays) {
        for (int i = 0, n = arrays.size(); i < n; i++) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)arrays.get(i).getHeader();
            // True at the first modifier group.
            if (header.getModifierTimeSeriesGroup() != null) return true;
            if (header.getSpecificEnsembleMemberModifierTimeSeriesGroup() != null) return true;
        }
        return false;
    }

    /**
     * Virtual time used by WaterCoach.
     *
     * @return true if no data after virtual time should be returned.
     */
    static boolean isDataAfterVirtualTimeHidden(final TimeSeriesSet timeSeriesSet) {
        // Only external historical or events, not synch level 4.
        if (!timeSeriesSet.getTimeSeriesType().isExternalHistoricalOrEvent()) return false;
        if (timeSeriesSet.getSynchLevel() == 4) return false;
        // Only when virtual time is set.
        if (!VirtualTime.isWaterCoachTimeSet()) return false; // only applicable for virtual time
        return true;
    }

    /**
     * Returns externalForecastTime if it is filled, lastValueTime otherwise
     *
     * @return last time
     */
    public static long getLastTime(final TimeSeriesView timeSeriesView, final TimeSeriesSets timeSeriesSets) throws DataStoreException {
        // The view's settings are changed for later calls.
        timeSeriesView.setOverruleViewPeriodAlways(true);
        timeSeriesView.setOverrulingViewPeriod(Period.ANY_TIME);
        timeSeriesView.setCalculatedStatistics(TimeSeriesInfoStatistics.LAST_EXTERNAL_FORECAST_TIME|TimeSeriesInfoStatistics.LAST_VALUE);
        final TimeSeriesInfos activeTimeSeriesInfos = timeSeriesView.readInfos(timeSeriesSets);
        final TimeSeriesInfo timeSeriesInfoCombined = activeTimeSeriesInfos.combine();
        long time = timeSeriesInfoCombined.getLastExternalForecastTime();
        // Falls back to the last value time.
        if (time == Long.MIN_VALUE) time = timeSeriesInfoCombined.getLastValueTime();
        return time;
    }
}
