/*
 * Static helpers behind the read and write paths of the time series view. Before a write, the
 * check methods throw or log when an array's type, time step, period, module instance or on-read
 * transformation forbids storing it. applyWriteConversions then turns display units and datum back
 * into stored units, while after a read applyReadConversions does the forward conversion and
 * remainWantedPeriod trims the array. Other groups of methods build TimeSeriesQueries from
 * resolved groups, test whether written keys make sets dirty, resolve ensembles, choose synch
 * levels, split writes into batches of unique headers and merge small blobs. The only shared
 * mutable state is the static cachedLastAvailableCyclePeriod.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeUtils;
import nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing;
import nl.ixvodex.fews.system.data.config.region.Dimension;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Product;
import nl.ixvodex.fews.system.data.config.region.ProductUtils;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionProducts;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.InputProduct;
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
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup.TimeSeriesGroupFilter;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.Output;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.AggregationType;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RatingCurveModifier;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helper class for TimeSeriesView. Contains utility methods that are not
 * of interest for the caller of TimeSeriesView and thus moved to a separate class.
 */
public final class TimeSeriesViewUtils {

    private static final Logger log = LogManager.getLogger();

    /**
     * Read once when the class loads. When true, only the multiplier, divider, incrementer and
     * delay checks in checkReadTransformationIsWritable are skipped. Clearing negatives,
     * flag-source visibility, qualifier aggregation, on-the-fly longitudinal profiles and coverage
     * post-processing still block writing.
     */
    private static final boolean ALLOW_WRITING_TO_TIME_SERIES_WITH_ON_READ_TRANSFORMATION = GlobalProperties.getBoolean("allowWritingToTimeSeriesWithOnReadTransformation", false);
    /**
     * Appended to each of the four numeric-transformation rejections, so the message names the
     * property that turns those checks off.
     */
    private static final String DISABLE_TEXT = "You can disable this check for compatibility with 2015.02 by adding allowWritingToTimeSeriesWithOnReadTransformation=true to the global properties";
    /**
     * Last period returned by getLastAvailableCyclePeriod. A later call that yields the same start
     * and end gets this same instance back instead of a new Period. It starts as NEVER and is one
     * static field shared by every caller and thread.
     */
    private static Period cachedLastAvailableCyclePeriod = Period.NEVER;

    private TimeSeriesViewUtils() {
    }

    /**
     * True when part of the array's period lies outside the visibility period of its location,
     * judged by Period.contains on the whole array period.
     */
    static boolean containsInvisiblePeriod(TimeSeriesArray<FewsTimeSeriesHeader> array) {
        return !array.getHeader().getLocation().getVisibilityPeriod().contains(array.getPeriod());
    }

    static void checkArrayType(TimeSeriesArray<FewsTimeSeriesHeader> array) {
        FewsTimeSeriesHeader header = array.getHeader();
        // The array's own Type must equal the array type configured on its time series set; any
        // mismatch rejects the write.
        if (header.getTimeSeriesSet().getArrayType() == array.getType()) return;
        throw new IllegalArgumentException(String.format("Array type %s does not match with header %s", array.getType(), header.getTimeSeriesSet().getArrayType()));
    }

    static void checkGeometryLongitudinalProfile(TimeSeriesArray<FewsTimeSeriesHeader> array) {
        // Only longitudinal profile sets are checked; every other value type returns at once.
        if (array.getHeader().getTimeSeriesSet().getValueType() != TimeSeriesValueType.LONGITUDINAL_PROFILE) return;
        // The profile geometry is taken at Long.MAX_VALUE, the latest definition, so each written
        // coverage must match the current branch layout.
        ProfileGeometry profileGeometry = array.getHeader().getLocation().getProfileGeometry(Long.MAX_VALUE);
        for (int n = 0, size = array.size(); n < size; n++) {
            Coverage coverage = array.getCoverage(n);
            // Null coverages are skipped. The reference test comes first so the shared geometry
            // instance needs no full equals; any other geometry must be equal or the whole write
            // is rejected.
            if (coverage != null && coverage.getGeometry() != profileGeometry && !coverage.getGeometry().equals(profileGeometry)) {
                throw new IllegalArgumentException("It is only allowed to write time profiles that matched the branch definition");
            }
        }
    }

    static void checkTimeSeriesWritable(FewsTimeSeriesHeader header, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor currentModuleInstanceDescriptor) {
        // Read-transformation checks run first and throw, so a set with an on-read transformation
        // is refused before any module instance rule is looked at.
        checkReadTransformationIsWritable(header);

        // An unresolved module instance set (no module instance on the header but more than one in
        // the set) can't be written. One of three configuration errors is logged, depending on
        // whether a workflow and a module run exist, and the method returns without throwing,
        // which also skips the simulated checks below.
        if (header.getModuleInstanceDescriptor().isNone() && header.getTimeSeriesSet().getModuleInstanceDescriptors().size() > 1) {
            if (taskRunDescriptor.isNone()) {
                log.error("Config.Error: Don't use a module instance set %s when writing time series outside a workflow", header.getTimeSeriesSet().getModuleInstanceDescriptors());
            } else if (currentModuleInstanceDescriptor.isNone()) {
                log.error("Config.Error: Don't use a module instance set %s when writing time series outside a module run%n%s", header.getTimeSeriesSet().getModuleInstanceDescriptors(),
                        taskRunDescriptor.getRunTime().getRunningModuleConfigFile());
            } else {
                log.error("Config.Error: When writing time series for module instance set %s the running module instance %s should be part of this set%n%s%n%s",
                        header.getTimeSeriesSet().getModuleInstanceDescriptors(), currentModuleInstanceDescriptor,
                        taskRunDescriptor.getRunTime().getRunningModuleConfigFile(), taskRunDescriptor.getRunTime().getRunningModuleConfigFile());
            }
            return;
        }

        // External and other non-simulated types need no workflow, so they pass here.
        if (!header.getTimeSeriesType().isSimulated()) return;
        // A simulated series with no task run behind it is refused.
        if (taskRunDescriptor.isNone()) {
            throw new IllegalArgumentException(String.format(
                    "Only external data can be written outside a workflow: %s", header));
        } else {
            // A workflow whose id is the literal text "none" counts as no workflow and is exempt
            // from the forecast rule below.
            boolean noWorkflow = "none".equals(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
            if (!taskRunDescriptor.isForecast() && !noWorkflow) {
                // In a real non-forecast workflow a simulated series is accepted only when its set
                // has synch level 9; any other level throws IllegalStateException naming the
                // workflow to change.
                if (header.getTimeSeriesSet().getSynchLevel() == 9) return;
                throw new IllegalStateException(String.format("Illegal to write simulated time series from a non forecast workflow%n" +
                        "Set forecast = true for %s in RegionConfigFiles/WorkflowDescriptors.xml%n%s%n%s",
                        taskRunDescriptor.getTaskDescriptor().getWorkflowId(), header,
                        taskRunDescriptor.getRunTime().getRunningModuleConfigFile()));
            }
        }
    }

    private static void checkReadTransformationIsWritable(FewsTimeSeriesHeader header) {
        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        ReadTransformation readTransformation = timeSeriesSet.getReadTransformation();
        CoveragePostProcessing coveragePostProcessing = timeSeriesSet.getCoveragePostProcessing();
        // Sets with no read transformation, no coverage post-processing and no on-the-fly
        // longitudinal profile compute nothing on read, so they pass every check.
        if (readTransformation.isNone()
                && coveragePostProcessing.isNone()
                && !timeSeriesSet.isOnTheFlyLongitudinalProfile()) return;

        // Writes never undo the read transformation (applyWriteConversions handles only display
        // units and datum), so with a multiplier of 2 a stored 5 is read as 10 and writing that 10
        // back would store 10. These four are refused unless the global property allows them.
        if (!ALLOW_WRITING_TO_TIME_SERIES_WITH_ON_READ_TRANSFORMATION) {

            if (readTransformation.getMultiplier() != 1)
                throw new IllegalArgumentException(String.format("Time series set with multiplier can not be used for writing %s%n%s", header, DISABLE_TEXT));

            if (readTransformation.getDivider() != 1)
                throw new IllegalArgumentException(String.format("Time series set with divider can not be used for writing %s%n%s", header, DISABLE_TEXT));

            if (readTransformation.getIncrementer() != 0)
                throw new IllegalArgumentException(String.format("Time series set with incrementer can not be used for writing %s%n%s", header, DISABLE_TEXT));

            if (readTransformation.getDelayMillis() != 0)
                throw new IllegalArgumentException(String.format("Time series set with delay can not be used for writing %s%n%s", header, DISABLE_TEXT));
        }

        // From here the rejections hold whatever the global property says.
        if (readTransformation.isClearNegativeValues())
            throw new IllegalArgumentException(String.format("Time series set with option to clear negative values can not be used for writing %s", header));

        if (!readTransformation.getVisibilityControllingFlagSourceColumn().isNone())
            throw new IllegalArgumentException(String.format("Time series set with visibility controlling flag source column can not be used for writing %s", header));

        if (!readTransformation.getQualifierAggregationType().isNone())
            throw new IllegalArgumentException(String.format("Time series set with qualifier aggregation can not be used for writing %s", header));

        if (timeSeriesSet.isOnTheFlyLongitudinalProfile())
            throw new IllegalArgumentException(String.format("Time series set with chainage location set can not be used for writing %s", header));

        if (!timeSeriesSet.getCoveragePostProcessing().isNone())
            throw new IllegalArgumentException(String.format("Time series set with post processing %s can not be used for writing %s",
                    timeSeriesSet.getCoveragePostProcessing(), header));
    }

    /**
     * Checked only for simulated sets. A set with exactly one module instance is accepted without
     * comparing it to the running instance; with several, the running module instance must be
     * among them.
     */
    static void checkModuleInstanceIds(TimeSeriesArray<FewsTimeSeriesHeader> array, ModuleInstanceDescriptor currentModuleInstanceDescriptor) {
        TimeSeriesSet timeSeriesSet = array.getHeader().getTimeSeriesSet();
        if (!timeSeriesSet.getTimeSeriesType().isSimulated()) return;
        if (timeSeriesSet.getModuleInstanceDescriptors().size() == 1) return;
        if (timeSeriesSet.getModuleInstanceDescriptors().contains(currentModuleInstanceDescriptor)) return;
        throw new IllegalArgumentException("A module run may only write simulated series for its own module instance");
    }

    static void checkSupportedTimeStamps(TimeSeriesArray<FewsTimeSeriesHeader> array, Period definedPeriod) {
        // An empty array has no times and passes; otherwise its first and last times must both lie
        // within definedPeriod.
        if (array.isEmpty()) return;
        if (definedPeriod.contains(array.getStartTime(), array.getEndTime())) return;
        throw new IllegalArgumentException(String.format(
                "Period of time series %s with period %s should be within %s", array.getHeader(), array.getPeriod(), definedPeriod));
    }

    /**
     * Turns stored values of a read array into what the caller sees, in place; the steps below
     * build on each other, so their order matters.
     */
    static void applyReadConversions(TimeSeriesArray<FewsTimeSeriesHeader> array) {
        FewsTimeSeriesHeader header = array.getHeader();
        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        ReadTransformation readTransformation = timeSeriesSet.getReadTransformation();
        // Nothing to do with no read transformation, stored units and a local datum.
        if (readTransformation.isNone() && !header.isDisplayUnitUsed() && header.isLocalDatum()) return;

        FlagSourceColumn visibilityControllingFlagSourceColumn = readTransformation.getVisibilityControllingFlagSourceColumn();
        // Values lacking the configured flag source column are cleared before the rating-curve
        // split, so this applies to both kinds of array.
        if (!visibilityControllingFlagSourceColumn.isNone()) TimeSeriesUtils.clearValuesWithoutFlagSourceColumn(array, visibilityControllingFlagSourceColumn.getStorageKey());

        // Rating curves take their own stage and discharge conversion and skip delay, multiplier,
        // divider, incrementer and negative clearing.
        if (array.isRatingCurve()) {
            applyRatingCurveConversion(array);
            return ;
        }

        long delay = readTransformation.getDelayMillis();
        float multiplier = readTransformation.getMultiplier();
        float divider = readTransformation.getDivider();
        float incrementer = readTransformation.getIncrementer();

        // The delay shifts times only and leaves values as they are.
        if (delay != 0) array.applyDelay(delay);

        // All value steps fold into one multiplier and one increment applied once further down.
        // With multiplier 2, divider 4 and a display conversion with multiplier 1000 and increment
        // 0, the factor is 2 × 1000 / 4 = 500. The display increment is added to the incrementer,
        // not multiplied by the factor.
        final UnitConversion displayUnitConversion = timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion();
        if (header.isDisplayUnitUsed() && displayUnitConversion != null) multiplier *= displayUnitConversion.getMultiplier();
        if (divider != 1) multiplier /= divider;
        if (header.isDisplayUnitUsed() && displayUnitConversion != null) incrementer += displayUnitConversion.getIncrement();
        // For a non-local datum the location's z is added, scaled by the same factor. If the
        // location has no z, every value is set missing with flag 7 and no other conversion runs.
        if (!header.isLocalDatum()) {
            if (!header.getLocation().getGeoPoint(Long.MAX_VALUE).isZAvailable()) {
                array.setMissingValues(0, array.size(), (byte) 7);
                return;
            }
            // Example: z = 2.5 and factor 100 add 250, so a stored 1.0 is shown as 1.0 × 100 + 250
            // = 350.
            incrementer += header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ() * multiplier;
        }

        if (header.isDisplayUnitUsed()) {
            // The default resolution switches to the display resolution before the values change,
            // and the domain axes are converted here rather than by the call below.
            array.setDefaultValueResolution(timeSeriesSet.getParameter().getDisplayValueResolution());
            applyDomainUnitConversion(array);
        }

        array.applyUnitConversion(multiplier, incrementer);

        // Negative clearing runs last, so it tests converted values, including any datum offset.
        if (timeSeriesSet.getReadTransformation().isClearNegativeValues()) {
            TimeSeriesUtils.clearNegativeValues(array);
        }
    }

    private static void applyRatingCurveConversion(TimeSeriesArray<FewsTimeSeriesHeader> array) {
        assert array.isRatingCurve();
        FewsTimeSeriesHeader header = array.getHeader();

        // Stage and discharge are converted separately. Read-transformation multiplier, divider
        // and incrementer are not applied to rating curves.
        float stageMultiplier = 1f;
        float stageIncrement = 0;
        if (header.isDisplayUnitUsed()) {
            UnitConversion unitConversion = header.getRatingCurveDischargeParameter().getGroup().getDisplayUnitConversion();

            // Discharge gets only its display conversion; no datum term is ever added to it.
            if (unitConversion != null) array.applyDischargeUnitConversion(unitConversion.getMultiplier(), unitConversion.getIncrement());

            unitConversion = header.getRatingCurveStageParameter().getGroup().getDisplayUnitConversion();
            if (unitConversion != null) {
                stageMultiplier = unitConversion.getMultiplier();
                stageIncrement = unitConversion.getIncrement();
            }
        }
        // The datum offset is z times the stage display multiplier, as in the scalar case. This
        // path asserts that z exists instead of marking values missing.
        if (!header.isLocalDatum()) {
            assert header.getLocation().getGeoPoint(Long.MAX_VALUE).isZAvailable();
            stageIncrement = (float)(stageIncrement + header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ() * stageMultiplier);
        }

        array.applyStageUnitConversion(stageMultiplier, stageIncrement);
    }

    private static void applyDomainUnitConversion(TimeSeriesArray<FewsTimeSeriesHeader> array) {
        FewsTimeSeriesHeader header = array.getHeader();
        assert header.isDisplayUnitUsed();
        // Each domain axis gets its own display conversion. An axis whose parameter group has none
        // keeps factor 1 and increment 0, so both arrays stay aligned with the parameter order.
        Parameters domainParameters = header.getTimeSeriesSet().getDomainParameters();
        // Arrays without domain parameters have no axes to convert.
        if (domainParameters.isNone()) return;
        array.setDefaultDomainValueResolutions(ParameterUtils.toDisplayValueResolutions(header.getDomainParameters()));
        float[] multipliers = new float[domainParameters.size()];
        float[] increments = new float[domainParameters.size()];
        for (int n = 0, size = domainParameters.size(); n < size; n++) {
            UnitConversion unitConversion = domainParameters.get(n).getGroup().getDisplayUnitConversion();
            multipliers[n] = unitConversion == null ? 1 : unitConversion.getMultiplier();
            increments[n] = unitConversion == null ? 0 : unitConversion.getIncrement();
        }
        array.applyDomainUnitConversions(multipliers, increments);
    }

    static float applyReadConversions(ReadTransformation readTransformation, UnitConversion unitConversion, boolean localDatum, float geoOffset, float value) {
        // Scalar form of the read conversion: value × (multiplier × unit multiplier / divider) +
        // incrementer + unit increment, plus geoOffset for a non-local datum.
        if (readTransformation.isNone() && unitConversion == null && localDatum) return value;

        float multiplier = readTransformation.getMultiplier();
        float divider = readTransformation.getDivider();
        float incrementer = readTransformation.getIncrementer();

        if (unitConversion != null) multiplier *= unitConversion.getMultiplier();
        if (divider != 1) multiplier /= divider;
        if (unitConversion != null) incrementer += unitConversion.getIncrement();
        // geoOffset is added as given and not scaled, so the caller passes it already in the
        // converted units. Example: value 3, unit multiplier 100 and geoOffset 50 give 3 × 100 +
        // 50 = 350.
        if (!localDatum) incrementer += geoOffset;

        float result = value * multiplier + incrementer;
        // With negative clearing, a negative result becomes NaN instead of being returned.
        if (result < 0 && readTransformation.isClearNegativeValues()) return Float.NaN;
        return result;
    }

    static float applyInverseConversions(UnitConversion unitConversion, boolean localDatum, float geoOffset, float value) {
        // Undoes only the display unit and datum steps of the scalar read conversion;
        // read-transformation multiplier, divider and incrementer stay in. Example: 350 with unit
        // multiplier 100 and geoOffset 50 gives (350 − 0 − 50) × 0.01 = 3.
        float increment = 0;
        float multiplier = 1;

        if (unitConversion != null) {
            multiplier *= 1 / unitConversion.getMultiplier();
            increment -= unitConversion.getIncrement();
        }

        if (!localDatum) increment -= geoOffset;
        return (value + increment) * multiplier;
    }

    static TimeSeriesArray<FewsTimeSeriesHeader> applyWriteConversions(TimeSeriesArray<FewsTimeSeriesHeader> originalArray) {
        FewsTimeSeriesHeader header = originalArray.getHeader();
        // Returns the caller's array itself when no conversion is needed; otherwise a converted
        // duplicate, so the caller's array keeps display units after the write.
        if (!header.isDisplayUnitUsed() && header.isLocalDatum()) return originalArray;

        TimeSeriesArray<FewsTimeSeriesHeader> array = originalArray.duplicate();

        // Rating curves convert stage and discharge separately instead of the single value formula
        // below.
        if (originalArray.getType() == TimeSeriesArray.Type.RATING_CURVE) {
            return applyRatingCurveWriteConversion(header, array);
        }

        // Inverse of the read conversion: a shown value v goes back to v / m − inc / m − z. With m
        // = 100, inc = 0 and z = 2.5, a shown 350 becomes 3.5 − 2.5 = 1.0, matching the read
        // example.
        float increment = 0;
        float multiplier = 1;

        if (header.isDisplayUnitUsed()) {
            UnitConversion unitConversion = header.getTimeSeriesSet().getParameter().getGroup().getDisplayUnitConversion();

            multiplier *= 1 / unitConversion.getMultiplier();
            increment -= unitConversion.getIncrement() / unitConversion.getMultiplier();
        }

        if (!header.isLocalDatum()) {
            increment -= header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
        }

        // The stored resolution replaces the display resolution before values are converted back.
        array.setDefaultValueResolution(header.getTimeSeriesSet().getParameter().getValueResolution());
        array.applyUnitConversion(multiplier, increment);

        // Domain resolutions are reset to stored ones whenever there are domain parameters, but
        // axis values are only converted back when display units were in use.
        if (header.getTimeSeriesSet().getDomainParameters().isEmpty()) return array;
        array.setDefaultDomainValueResolutions(ParameterUtils.toValueResolutions(header.getTimeSeriesSet().getDomainParameters()));
        if (!header.isDisplayUnitUsed()) return array;

        int domainParameterCount = header.getDomainParameterCount();
        if (domainParameterCount == 0) return array;
        float[] domainIncrements = new float[domainParameterCount];
        float[] domainMultipliers = new float[domainParameterCount];
        increment = 0;
        multiplier = 1;
        // Each axis gets the inverse of its own display conversion; unlike the value itself, axes
        // have no datum term.
        for (int n = 0; n < domainParameterCount; n++) {
            UnitConversion unitConversion = header.getTimeSeriesSet().getDomainParameters().get(n).getGroup().getDisplayUnitConversion();

            multiplier = 1 / unitConversion.getMultiplier();
            increment = -unitConversion.getIncrement() / unitConversion.getMultiplier();
            domainIncrements[n] = increment;
            domainMultipliers[n] = multiplier;
        }
        array.applyDomainUnitConversions(domainMultipliers, domainIncrements);
        return array;
    }

    private static TimeSeriesArray<FewsTimeSeriesHeader> applyRatingCurveWriteConversion(FewsTimeSeriesHeader header, TimeSeriesArray<FewsTimeSeriesHeader> array) {
        // Stage first, then discharge, each with the inverse of its display conversion. The datum
        // offset is subtracted inside the stage branch, so it is removed only when the stage
        // parameter has a display conversion.
        UnitConversion unitConversion = header.getRatingCurveStageParameter().getGroup().getDisplayUnitConversion();
        if (unitConversion != null) {
            float multiplier = 1 / unitConversion.getMultiplier();

            float stageIncrement = -unitConversion.getIncrement() / unitConversion.getMultiplier();
            if (!header.isLocalDatum()) stageIncrement -= header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();

            array.applyStageUnitConversion(multiplier, stageIncrement);
        }

        unitConversion = header.getRatingCurveDischargeParameter().getGroup().getDisplayUnitConversion();
        if (unitConversion != null) {
            float multiplier = 1 / unitConversion.getMultiplier();
            float increment = -unitConversion.getIncrement() / unitConversion.getMultiplier();
            array.applyDischargeUnitConversion(multiplier, increment);
        }
        return array;
    }

    public static boolean isDisplayUnitConversionAvailable(TimeSeriesSet timeSeriesSet, RatingCurveParameters ratingCurveParameters) {
        // Rating curves look only at their stage and discharge parameters; other sets are true
        // when the main parameter or any domain parameter has a display conversion.
        if (timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE) {
            if (ratingCurveParameters.getRatingCurveStageParameter().getGroup().getDisplayUnitConversion() != null)
                return true;
            if (ratingCurveParameters.getRatingCurveDischargeParameter().getGroup().getDisplayUnitConversion() != null)
                return true;
        } else {
            if (timeSeriesSet.getDomainParameters().anyMatch(p -> p.getGroup().getDisplayUnitConversion() != null))
                return true;
            if (timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion() != null) return true;
        }
        return false;
    }

    public static boolean hasDatumParameter(TimeSeriesSet timeSeriesSet, RatingCurveParameters ratingCurveParameters) {
        // The parameter that carries the datum is the stage parameter for rating curves and the
        // main parameter otherwise.
        return (TimeSeriesValueType.RATING_CURVE == timeSeriesSet.getValueType() ? ratingCurveParameters.getRatingCurveStageParameter() :
                timeSeriesSet.getParameter()).getGroup().hasDatum();
    }

    public static boolean isEmptyDynamicEnsembleMemberForReadCompleteForecast(TimeSeriesArray<FewsTimeSeriesHeader> array) {
        // True only for an empty array of a non-main member whose set selects members dynamically,
        // has a view period and reads complete forecasts; each test returns false as soon as it
        // fails.
        if (!array.isEmpty()) return false;
        FewsTimeSeriesHeader header = array.getHeader();
        if (header.getEnsembleMember() == EnsembleMember.MAIN) return false;
        if (header.getTimeSeriesSet().getEnsembleSelection().hasFixedMembers()) return false;
        if (header.getViewPeriod() == Period.NEVER) return false;
        return header.getTimeSeriesSet().getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST;
    }

    public static boolean isEmptyOrFullyCompletedMissing(TimeSeriesArray<FewsTimeSeriesHeader> array) {
        // Compares the count of missing-completed values with the size, so an empty array (0 of 0)
        // also counts as fully missing.
        return array.countMissingCompletedValues() == array.size();
    }

    static TimeSeriesArrays<FewsTimeSeriesHeader> applyTimeSeriesSetPostProcessing(TimeSeriesArrays<FewsTimeSeriesHeader> arrays) throws DataStoreException {
        // Null or empty input is returned as is. Only area mass balance post-processing changes
        // the list, and the set of the first array decides for all of them.
        if (arrays == null || arrays.isEmpty()) return arrays;

        FewsTimeSeriesHeader header = arrays.get(0).getHeader();
        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        CoveragePostProcessing coveragePostProcessing = timeSeriesSet.getCoveragePostProcessing();

        if (coveragePostProcessing.getType() == TimeSeriesPostProcessingType.AREA_MASS_BALANCE) {
            // Arrays come in consecutive x and y flux pairs, so an odd count or fewer than two is
            // refused. Example: six arrays give three results from pairs (0,1), (2,3) and (4,5).
            if (arrays.size() < 2 || arrays.size() % 2 != 0) throw new DataStoreException("Number of input time series for mass balance calculation should be even and nonzero.");
            GeoMultiPoints geoMultiPoints = coveragePostProcessing.getGeoMultiPoints();
            // The polygon needs a multipoint with a max size of at least four, else the balance is
            // refused.
            if (geoMultiPoints == null || geoMultiPoints.getMaxSize() < 4) throw new DataStoreException("Polygon for mass balance calculation is empty.");
            PolygonsGeometry polygon = new PolygonsGeometry(geoMultiPoints);

            TimeSeriesArrays<FewsTimeSeriesHeader> results = new TimeSeriesArrays(arrays.getHeaderClass(), arrays.size() / 2);

            for (int n = 0; n < arrays.size() - 1; n = n + 2) {
                TimeSeriesArray<FewsTimeSeriesHeader> xFlux = arrays.get(n);
                TimeSeriesArray<FewsTimeSeriesHeader> yFlux = arrays.get(n + 1);
                FewsTimeSeriesHeader fluxHeader = xFlux.getHeader();
                Dimension dimension = fluxHeader.getParameter().getGroup().getDimension();
                // A flux is treated as a velocity when its parameter has no dimension, an unknown
                // one or the velocity dimension. The result takes the header of the x flux.
                boolean velocity = dimension == null || dimension == Dimension.UNKNOWN || dimension.equals(Dimension.Predefined.VELOCITY);
                TimeSeriesArray<FewsTimeSeriesHeader> result = new TimeSeriesArray<>(TimeSeriesArray.Type.SCALAR, fluxHeader);

                // IOException from the calculation is wrapped, so callers only handle
                // DataStoreException.
                try {
                    MassBalanceUtils.computeHorizontalFlux(xFlux, yFlux, result, polygon, velocity, false, false);
                } catch (IOException e) {
                    throw new DataStoreException("IOException in mass balance calculation.", e);
                }
                results.add(result);
            }
            return results;

        }

        return arrays;
    }

    static boolean isNeverSaved(TimeSeriesArray<FewsTimeSeriesHeader> array) {
        FewsTimeSeriesHeader header = array.getHeader();
        // True when there are no resolved groups to store under, or when a module instance set has
        // not been resolved to one module instance; && binds before ||.
        return header.getResolvedTimeSeriesGroups() == null
                || header.getModuleInstanceDescriptor().isNone()
                && header.getTimeSeriesSet().getModuleInstanceDescriptors().size() > 1;
    }

    static void compareArraysAndLogInfo(TimeSeriesArray<FewsTimeSeriesHeader> originalArray, TimeSeriesArray<FewsTimeSeriesHeader> array) {
        // Logs a warning when a write changes values that were non-missing before; simulated and
        // temporary series are not logged.
        FewsTimeSeriesHeader header = array.getHeader();
        TimeSeriesType timeSeriesType = header.getTimeSeriesType();
        if (timeSeriesType.isSimulatedOrTemporary()) return;


        IntegerOutput changesCountOutput = Output.of(0);
        // NEVER means no non-missing value changed; the number of changed steps is returned
        // through the output holder.
        Period changedPeriod = TimeSeriesUtils.getChangesToNonMissingValues(originalArray, array, changesCountOutput);
        if (changedPeriod == Period.NEVER) return;

        if (timeSeriesType.isForecast()) {
            FewsTimeSeriesHeader originalHeader = originalArray.getHeader();
            // only log changes within the same forecast
            if (header.getForecastTime() != originalHeader.getForecastTime())
                return;
        }

        TimeStep timeStep = array.getTimeStep();
        final String moduleInstanceId = header.getModuleInstanceId();
        log.warn("TimeSeries.Changed: ModuleInstance=%s,  locationId=%s,  parameterId=%s,  timeStep=%s,    period=%s, number of time steps changed %d",
                moduleInstanceId, header.getLocationId(), header.getParameterId(), timeStep, changedPeriod, changesCountOutput.get());
    }

    static boolean isShadowing(TimeSeriesArray<FewsTimeSeriesHeader> array, Period period) {
        // Irregular steps never shadow; a regular array shadows any period it wholly contains.
        if (!array.getHeader().getTimeStep().isRegular()) return false;
        return array.containsPeriod(period);
    }

    static Period getBridgeableGap(Period arrayPeriod, Period workingPeriod, TimeStep timeStep, int nrAdditionalTimeStepsAllowed) {
        // Returns the whole time steps strictly between arrayPeriod and workingPeriod, or NEVER
        // when there are none, the step is irregular or there are more than allowed. Example with
        // an hourly step and a gap bounded by 10:00 and 14:00: 11:00 to 13:00 is returned, three
        // steps, unless fewer than three are allowed.
        if (!timeStep.isRegular()) return Period.NEVER;
        Period gap = arrayPeriod.getGap(workingPeriod);
        if (gap == Period.NEVER) return Period.NEVER;
        long gapStartTime = timeStep.nextTime(gap.getStartTime());
        long gapEndTime = timeStep.previousTime(gap.getEndTime());
        // Start after end means the two periods are adjacent and there is nothing to bridge.
        if (gapStartTime > gapEndTime) return Period.NEVER;
        Period patchablePeriod = new Period(gapStartTime, gapEndTime);
        // Integer.MAX_VALUE means no limit and skips counting the steps.
        if (nrAdditionalTimeStepsAllowed != Integer.MAX_VALUE && timeStep.getNrOfTimesInPeriod(patchablePeriod) > nrAdditionalTimeStepsAllowed)
            return Period.NEVER;
        return patchablePeriod;
    }

    static boolean isWriteConversionRequired(TimeSeriesArray<FewsTimeSeriesHeader> series) {
        // Same condition as the early return of applyWriteConversions, so callers can test it
        // without copying.
        FewsTimeSeriesHeader header = series.getHeader();
        if (header.isDisplayUnitUsed()) return true;
        return !header.isLocalDatum();
    }

    static void checkTimeStep(TimeSeriesArray<FewsTimeSeriesHeader> array) {
        FewsTimeSeriesHeader header = array.getHeader();
        TimeStep timeStep = header.getTimeStep();
        // The array's step must equal the set's step, and relative equidistant steps are refused
        // even when they match.
        if (!timeStep.equals(array.getTimeStep()))
            throw new IllegalStateException(String.format(
                    "TimeStep from array differs from descriptor in TimeSeriesSet:%s:%s:%s",
                    header, timeStep, array.getTimeStep()));
        if (array.getTimeStep().getClass() == RelativeEquidistantTimeStep.class)
            throw new IllegalArgumentException(String.format(
                    "Relative equidistant time step can not be written to the datastore:%s:%s",
                    header, timeStep));
    }

    static void freezeExternalForecastTime(TimeSeriesArray<FewsTimeSeriesHeader> array) {
        FewsTimeSeriesHeader header = array.getHeader();
        // Only types with an external forecast time and non-empty arrays are changed.
        if (!header.getTimeSeriesType().hasExternalForecastTime()) return;
        if (array.isEmpty()) return;
        long forecastTime = array.getForecastTime();
        if (forecastTime != Long.MIN_VALUE) {
            // A forecast time with a milliseconds part is rounded to whole seconds; one already
            // whole is kept.
            if (forecastTime % 1000 == 0) return;
            log.debug("External forecast time not specified in whole seconds %tc", forecastTime);
            array.setForecastTime(DateUtils.roundTimeToWholeSeconds(forecastTime));
            return;
        }
        // Without any forecast time the first value time becomes the forecast time, also rounded
        // to whole seconds.
        log.debug("No explicit external forecast time found, start time %tc used as external forecast time%n%s", array.getStartTime(), header);
        array.setForecastTime(DateUtils.roundTimeToWholeSeconds(array.getStartTime()));
    }

    /**
     * Replaces every array with a cycle by its arrays without cyclic auto filled values and missings.
     */
    static TimeSeriesArrays<FewsTimeSeriesHeader> removeCyclicAutoFilled(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) {
        // Returns the same instance when no array has a cycle. Otherwise the result can hold more
        // arrays than the input, since one cyclic array may split into several.
        if (!timeSeriesArrays.anyMatch((ts) -> !ts.getHeader().getTimeSeriesSet().getCycle().isNone()))
            return timeSeriesArrays;
        TimeSeriesArrays<FewsTimeSeriesHeader> result = new TimeSeriesArrays(FewsTimeSeriesHeader.class, timeSeriesArrays.size());
        for (int n = 0, size = timeSeriesArrays.size(); n < size; n++) {
            TimeSeriesArray<FewsTimeSeriesHeader> array = timeSeriesArrays.get(n);
            if (array.getHeader().getTimeSeriesSet().getCycle().isNone()) {
                result.add(array);
            } else {
                TimeSeriesArrays<FewsTimeSeriesHeader> arrays = TimeSeriesUtils.removeCyclicAutoFilledAndMissings(array);
                result.addAll(arrays);
            }
        }
        return result;
    }

    static TimeSeriesArray<FewsTimeSeriesHeader> remainVisible(TimeSeriesArray<FewsTimeSeriesHeader> array) {
        // Always works on a duplicate, so the caller's array is untouched. Cyclic arrays are
        // returned as that duplicate without trimming; others keep only their location's
        // visibility period.
        array = array.duplicate();
        FewsTimeSeriesHeader header = array.getHeader();
        if (!header.getTimeSeriesSet().getCycle().isNone()) return array;
        Period visibilityPeriod = header.getLocation().getVisibilityPeriod();
        array.remainPeriod(visibilityPeriod);
        return array;
    }

    static void createMissingEnsembleMembers(FewsTimeSeriesHeader header, Ensembles ensembles) {
        EnsembleMember ensembleMember = header.getEnsembleMember();
        // Main members need no registration; any other member is added to ensembles when absent.
        if (ensembleMember == EnsembleMember.MAIN) return;
        ensembles.addIfAbsent(ensembleMember.asList());
    }

    static void logReadTimeSeries(TaskRunDescriptor taskRunDescriptor, TimeSeriesArray<FewsTimeSeriesHeader> originalArray) {
        try {
            // Records reads against the running task; nothing is recorded without a task run or
            // for SSD activities.
            if (taskRunDescriptor.isNone()) return;
            if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) return;
            TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
            FewsTimeSeriesHeader originalHeader = originalArray.getHeader();
            TimeSeriesGroup resolvedTimeSeriesGroup = originalHeader.getResolvedTimeSeriesGroups();
            // Without resolved groups the read is only counted, and temporary series are not
            // counted.
            if (resolvedTimeSeriesGroup == null) {
                if (originalHeader.getTimeSeriesType() != TimeSeriesType.TEMPORARY) taskRunTime.incrementTimeSeriesRead(1);
                return;
            }

            // Each non-modifier atomic group is registered with the array's period and counted
            // once, so a header resolving to two groups counts two reads.
            for (int n = 0, size = resolvedTimeSeriesGroup.size(); n < size; n++) {
                TimeSeriesGroup timeSeriesGroup = resolvedTimeSeriesGroup.get(n);
                if (timeSeriesGroup.isModifier()) continue;
                // An empty array is registered with start MAX_VALUE and end MIN_VALUE, an inverted
                // range that holds no time.
                long startTime = originalArray.isEmpty() ? Long.MAX_VALUE : originalArray.getStartTime();
                long endTime = originalArray.isEmpty() ? Long.MIN_VALUE : originalArray.getEndTime();
                taskRunDescriptor.getRunTime().addReadTimeSeriesGroup(timeSeriesGroup,
                        originalHeader.getModuleInstanceDescriptor(), originalHeader.getEnsembleMember(), startTime, endTime);

                if (originalHeader.getTimeSeriesType() != TimeSeriesType.TEMPORARY) taskRunTime.incrementTimeSeriesRead(1);
            }
        } catch (IllegalStateException e) {
            // On IllegalStateException the thread's interrupt state is checked before the
            // exception is rethrown.
            ThreadUtils.checkInterrupted();
            throw e;
        }
    }

    static void logInputProduct(TaskRunDescriptor taskRunDescriptor, TimeSeriesArray<FewsTimeSeriesHeader> originalArray) {
        // Records an input product only when the header maps to a configured product with a finite
        // product time and a forecast (issue) time; any missing piece returns without recording.
        if (taskRunDescriptor.isNone()) return;
        try {
            TaskRunTime runTime = taskRunDescriptor.getRunTime();
            RegionProducts regionProducts = runTime.getRegionConfig().getProducts();
            FewsTimeSeriesHeader header = originalArray.getHeader();
            Product product = regionProducts.getFirstApplicableProduct(header);
            if (product == null) return;

            long productTime = ProductUtils.getProductTime(header);
            if (productTime == Long.MIN_VALUE) return;
            if (productTime == Long.MAX_VALUE) return;
            long issueTime = header.getForecastTime();
            if (issueTime == Long.MIN_VALUE) return;
            // The earlier input products come from the header's own task run properties, not from
            // taskRunDescriptor.
            InputProduct inputProduct = new InputProduct(product.getId(), issueTime, productTime, header.getTaskRunDescriptor().getTaskRunProperties().getInputProducts());
            runTime.addInputProduct(inputProduct);
        } catch (IllegalStateException e) {
            ThreadUtils.checkInterrupted();
            throw e;
        }
    }

    static void logWrittenTimeSeries(TaskRunDescriptor taskRunDescriptor, TimeSeriesArray<FewsTimeSeriesHeader> originalArray, Ensemble nameEnsemble, boolean moduleInstanceTimeSeries) {
        try {
            // Registers one written group for the run. Unlike the read side it uses the single
            // resolved group, and it counts before registering, with temporary series left out of
            // the count only.
            if (taskRunDescriptor.isNone()) return;
            if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) return;

            FewsTimeSeriesHeader header = originalArray.getHeader();
            TimeSeriesGroup timeSeriesGroup = header.getResolvedTimeSeriesGroup();
            if (timeSeriesGroup == null) return;

            TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
            if (header.getTimeSeriesType() != TimeSeriesType.TEMPORARY) taskRunTime.incrementTimeSeriesWritten(1);

            // Empty arrays are registered with the inverted MAX/MIN range.
            long startTime = originalArray.isEmpty() ? Long.MAX_VALUE : originalArray.getStartTime();
            long endTime = originalArray.isEmpty() ? Long.MIN_VALUE : originalArray.getEndTime();

            taskRunTime.addWrittenTimeSeriesGroup(timeSeriesGroup, header.getModuleInstanceDescriptor(),
                    header.getEnsembleMember(), nameEnsemble, startTime, endTime, moduleInstanceTimeSeries);
        } catch (IllegalStateException e) {
            ThreadUtils.checkInterrupted();
            throw e;
        }
    }

    static void updateWrittenTimeSeriesCount(TaskRunDescriptor taskRunDescriptor,
                                             TimeSeriesArrays<FewsTimeSeriesHeader> arrays) {
        // Counts are gathered in the loop and added to the run in one call at the end.
        if (taskRunDescriptor.isNone()) return;
        if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) return;

        TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
        int writtenTimeSeriesCount = 0;
        for (int n = 0, size = arrays.size(); n < size; n++) {
            FewsTimeSeriesHeader header = arrays.get(n).getHeader();

            // skip time series written for an unresolved module instance set
            if (!header.getModuleInstanceDescriptor().isNone() || header.getTimeSeriesSet().getModuleInstanceDescriptors().size() <= 1) {
                // Arrays without a resolved group are neither checked nor counted.
                TimeSeriesGroup timeSeriesGroup = header.getResolvedTimeSeriesGroup();
                if (timeSeriesGroup == null) continue;

                // Each counted group goes through this run-time check before it adds to the count.
                taskRunTime.preventExternalHistoricalOutputWrittenByTwoTransformationProcesses(timeSeriesGroup,
                        header.getModuleInstanceDescriptor(), header.getEnsembleMember());
                writtenTimeSeriesCount++;
            }
        }
        taskRunTime.incrementTimeSeriesWritten(writtenTimeSeriesCount);
    }

    // Adds the time spent fetching data from the datastore to the task run
    static void logDataStoreAccessTime(TaskRunDescriptor descriptor, ElapsedTime elapsedTime) {
        // Skipped without a task run and for SSD activities, like the other logging helpers.
        if (descriptor.isNone()) return;
        if (descriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) return;
        TaskRunTime taskRunTime = descriptor.getRunTime();
        taskRunTime.incrementDataStoreAccessTime(elapsedTime);
    }

    static void remainWantedPeriod(TimeSeriesArray<FewsTimeSeriesHeader> array, FewsTimeSeriesHeader originalHeader, Period overrulingViewPeriod) {
        // Narrows a read array in place to what the caller asked for, in up to three steps that
        // may each clear it.
        if (array.isEmpty()) return;
        // A NEVER overruling period means nothing is wanted, so all values go.
        if (overrulingViewPeriod == Period.NEVER) {
            array.clear();
            return;
        }

        long startTime = array.getStartTime();
        long endTime = array.getEndTime();

        // A relative forecast period is taken relative to the array's first time; if it doesn't
        // overlap the array, the array is cleared.
        RelativePeriod relativeForecastPeriod = originalHeader.getTimeSeriesSet().getRelativeForecastPeriod();
        if (relativeForecastPeriod != RelativePeriod.NEVER && relativeForecastPeriod != RelativePeriod.ANY_TIME) {
            startTime = Math.max(relativeForecastPeriod.getStartTime(array.getStartTime()), startTime);
            endTime = Math.min(relativeForecastPeriod.getEndTime(array.getStartTime()), endTime);
            if (startTime > endTime) {
                array.clear();
                return ;
            }
        }
        // Only for regular time steps the overruling period is widened to valid time steps.
        TimeStep timeStep = originalHeader.getTimeStep();
        // Example with an hourly step: an overruling period 10:30 to 12:30 widens to 10:00 to
        // 13:00, keeping the steps that straddle its ends. Open ends (MIN_VALUE, MAX_VALUE) are
        // never moved.
        if (timeStep != IrregularTimeStep.INSTANCE && overrulingViewPeriod != Period.ANY_TIME) {
            long overrulingStartTime = overrulingViewPeriod.getStartTime();
            long overrulingEndTime = overrulingViewPeriod.getEndTime();

            if (!timeStep.isValidTime(overrulingStartTime) && overrulingStartTime != Long.MIN_VALUE)
                overrulingStartTime = timeStep.previousTime(overrulingStartTime);
            if (!timeStep.isValidTime(overrulingEndTime) && overrulingEndTime != Long.MAX_VALUE)
                overrulingEndTime = timeStep.nextTime(overrulingEndTime);

            startTime = Math.max(startTime, overrulingStartTime);
            endTime = Math.min(endTime, overrulingEndTime);
            if (startTime > endTime) {
                array.clear();
                return ;
            }
        }

        // For irregular data the period is stretched to the nearest kept values outside the stored
        // view. An array wholly before that view is cut to its last time alone, one wholly after
        // it to its first time alone.
        Period irregularTimeStepStoredViewPeriod = originalHeader.getIrregularTimeStepStoredViewPeriod();
        if (irregularTimeStepStoredViewPeriod != Period.NEVER) {
            if (endTime < irregularTimeStepStoredViewPeriod.getStartTime()) startTime = endTime;
            else if (startTime > irregularTimeStepStoredViewPeriod.getEndTime()) endTime = startTime;
            else {
                startTime = getExtendedStartTimeForIrregular(array, irregularTimeStepStoredViewPeriod);
                endTime = getExtendedEndTimeForIrregular(array, irregularTimeStepStoredViewPeriod);
            }
        }

        // remainPeriod is skipped when the array already spans exactly the computed period.
        if (array.periodEquals(startTime, endTime)) return;
        array.remainPeriod(Period.create(startTime, endTime));
    }

    private static long getExtendedEndTimeForIrregular(TimeSeriesArray<FewsTimeSeriesHeader> array, Period irregularTimeStepStoredViewPeriod) {
        // First value at or after the view end, or the last value when there is none; from there
        // the first non-deleted value is taken if any, else that index stays. The array must not
        // be empty.
        int endTimeIndex = array.firstIndexAfterOrAtTime(irregularTimeStepStoredViewPeriod.getEndTime());
        if (endTimeIndex == -1) endTimeIndex = array.size() - 1;

        int first = TimeSeriesUtils.indexOfFirstNonDeleted(array, endTimeIndex, array.size() - endTimeIndex);
        if (first != -1) endTimeIndex = first;
        return array.getTime(endTimeIndex);
    }

    private static long getExtendedStartTimeForIrregular(TimeSeriesArray<FewsTimeSeriesHeader> array, Period irregularTimeStepStoredViewPeriod) {
        // Mirror image: last value at or before the view start, or index 0 when there is none,
        // then the last non-deleted value from 0 up to that index.
        int startTimeIndex = array.lastIndexBeforeOrAtTime(irregularTimeStepStoredViewPeriod.getStartTime());
        if (startTimeIndex == -1) startTimeIndex = 0;

        int first = TimeSeriesUtils.indexOfLastNonDeleted(array, 0, startTimeIndex + 1);
        if (first != -1) startTimeIndex = first;
        return array.getTime(startTimeIndex);
    }

    static Period applyViewPeriodExtensionMillis(Period viewPeriod, long viewPeriodExtensionMillis) {
        // Zero leaves the period as it is and Long.MAX_VALUE means unbounded; otherwise both ends
        // move outward, so a one-hour extension turns 10:00–12:00 into 09:00–13:00.
        if (viewPeriodExtensionMillis == 0) return viewPeriod;
        if (viewPeriodExtensionMillis == Long.MAX_VALUE) return Period.ANY_TIME;
        return new Period(
                MathUtils.inc(viewPeriod.getStartTime(), -viewPeriodExtensionMillis),
                MathUtils.inc(viewPeriod.getEndTime(),  viewPeriodExtensionMillis));
    }

    static Period applyOverrulingPeriod(Period definedPeriod, TimeSeriesSet timeSeriesSet,
                                        Period overrulingViewPeriod, boolean overruleViewPeriod, boolean overruleImportPeriod) {
        // Only sets without a relative forecast period and not reading complete forecasts may come
        // here.
        assert timeSeriesSet.getRelativeForecastPeriod() == RelativePeriod.NEVER;
        assert timeSeriesSet.getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST;

        // A null overruling period means no overruling at all.
        if (overrulingViewPeriod == null) return definedPeriod;

        // With no defined period, the overruling period is used only when one of the two flags
        // allows it.
        if (definedPeriod == Period.NEVER) return overruleImportPeriod || overruleViewPeriod ? overrulingViewPeriod : Period.NEVER;

        // An end is overruled when allowed and bounded in the overruling period, or when that
        // period is ANY_TIME. Example: defined 1..10, overruling 5..open, start overrulable and
        // end not gives 5..10.
        boolean startOverruleAllowed = timeSeriesSet.isStartOverrulable() || overruleViewPeriod;
        boolean endOverruleAllowed = timeSeriesSet.isEndOverrulable() || overruleViewPeriod;
        boolean importStartTimeOverruled = startOverruleAllowed &&
                (overrulingViewPeriod.getStartTime() != Long.MIN_VALUE || overrulingViewPeriod == Period.ANY_TIME);
        boolean importEndTimeOverruled = endOverruleAllowed &&
                (overrulingViewPeriod.getEndTime() != Long.MAX_VALUE || overrulingViewPeriod == Period.ANY_TIME);
        long startTime = importStartTimeOverruled ? overrulingViewPeriod.getStartTime() : definedPeriod.getStartTime();
        long endTime = importEndTimeOverruled ? overrulingViewPeriod.getEndTime() : definedPeriod.getEndTime();
        // Existing instances are returned when the ends match, so callers can compare by
        // reference; crossed ends give NEVER.
        if (definedPeriod.getStartTime() == startTime && definedPeriod.getEndTime() == endTime) return definedPeriod;
        if (startTime > endTime) return Period.NEVER;
        if (overrulingViewPeriod.equals(startTime, endTime)) return overrulingViewPeriod;
        if (definedPeriod.equals(startTime, endTime)) return definedPeriod;
        return new Period(startTime, endTime);
    }

    static void checkStartIsFilledIn(TimeSeriesSet timeSeriesSet, Period importPeriod) throws DataStoreException {
        assert timeSeriesSet.getRelativeForecastPeriod() == RelativePeriod.NEVER;
        assert timeSeriesSet.getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST;

        // Passes when there is no relative view period, when it has a start, or when the start may
        // be overruled and the import period has one; otherwise it throws.
        RelativePeriod relativeViewPeriod = timeSeriesSet.getRelativeViewPeriod();
        if (relativeViewPeriod == RelativePeriod.NEVER) return;
        if (relativeViewPeriod.hasStart()) return;
        if (timeSeriesSet.isStartOverrulable() && importPeriod != null && importPeriod.hasStart()) return;

        throw new DataStoreException(String.format(
                        "It is required to specify the relative start time in the time series sets when you are not in a general adapter run after exporting a state%n%s", timeSeriesSet));
    }

    public static TimeSeriesQueries getTimeSeriesQueries(FewsTimeSeriesHeaders headers, TaskRunDescriptor taskRunDescriptor,
                                                         boolean includeTemporary, boolean includeRuns) {
        // One query collection for all headers, each header's resolved groups added through
        // addGroup; includeRuns is passed on as forRead.
        TimeSeriesQueries queries = new TimeSeriesQueries(headers.size());
        headers.forEach(h -> addGroup(h, h.getResolvedTimeSeriesGroups(), taskRunDescriptor, includeTemporary,
                includeRuns, queries));
        return queries;
    }

    public static TimeSeriesQueries getTimeSeriesQueries(FewsTimeSeriesHeader header, TaskRunDescriptor taskRunDescriptor,
                                                         boolean includeTemporary, boolean includeRuns) {
        // Single-header form of the method above.
        TimeSeriesQueries queries = new TimeSeriesQueries(1);

        addGroup(header, header.getResolvedTimeSeriesGroups(), taskRunDescriptor, includeTemporary, includeRuns, queries);
        return queries;
    }

    private static void addGroup(FewsTimeSeriesHeader header, TimeSeriesGroup timeSeriesGroup,
                                 TaskRunDescriptor taskRunDescriptor, boolean includeTemporary, boolean forRead, TimeSeriesQueries queries) {
        // Adds the queries for one resolved group, recursing into plural groups. Each branch adds
        // a query for the stored view period and, when a last available cycle period exists, a
        // second one for that period.
        if (timeSeriesGroup == null) return;
        assert timeSeriesGroup.isResolved();
        if (timeSeriesGroup.isPlural()) {
            for (int n = 0, size = timeSeriesGroup.size(); n < size; n++) {
                TimeSeriesGroup groupHeader = timeSeriesGroup.get(n);
                addGroup(header, groupHeader, taskRunDescriptor, includeTemporary, forRead, queries);
            }
            return;
        }
        Period viewPeriod = header.getStoredViewPeriod();
        Period lastAvailableCyclePeriod = header.getLastAvailableCyclePeriod();
        TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        // Switches between historical and forecast module instances when the group type differs
        // from the header type; groups that need a module instance are skipped when none results.
        ModuleInstanceDescriptor moduleInstanceDescriptor = getModuleInstanceDescriptor(header, timeSeriesType);
        if (moduleInstanceDescriptor.isNone() && timeSeriesGroup.isModuleInstance()) return;
        // Only ensemble groups take the header's member; the rest query MAIN.
        EnsembleMember ensembleMember = timeSeriesGroup.isEnsemble() ? header.getEnsembleMember() : EnsembleMember.MAIN;
        // Modifier groups pass the external forecast time only for forecast-time types, and never
        // a writing activity.
        if (timeSeriesGroup.isModifier()) {
            if (timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()) {
                queries.add(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, viewPeriod, header.getExternalForecastTime(),
                        SystemActivityDescriptor.NONE);
            } else queries.add(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, viewPeriod);
        } else if (timeSeriesType.isExternalHistoricalOrEvent()) {
            queries.add(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, viewPeriod);
            if (lastAvailableCyclePeriod != Period.NEVER)
                queries.add(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, lastAvailableCyclePeriod);
        } else if (timeSeriesType.hasExternalForecastTime()) {
            // Forecast-time groups need a forecast time; the writing activity is the header's own,
            // else the running task's.
            if (header.getExternalForecastTime() == Long.MIN_VALUE) return;
            SystemActivityDescriptor writingSystemActivityDescriptor = header.getSingleSystemActivityDescriptor();
            if (writingSystemActivityDescriptor.isNone())
                writingSystemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
            queries.add(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, viewPeriod, header.getExternalForecastTime(),
                    writingSystemActivityDescriptor);
            if (lastAvailableCyclePeriod != Period.NEVER)
                queries.add(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, lastAvailableCyclePeriod,
                        header.getExternalForecastTime(), writingSystemActivityDescriptor);
        } else if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL
                && (viewPeriod != Period.ANY_TIME
                || TimeSeriesView.READ_COMPLETE_BRANCH_SIMULATED_HISTORICAL_WHEN_READ_COMPLETE_FORECAST)) {
            // Simulated historical is queried by module run chain, for bounded view periods or
            // when the complete-branch flag allows it.
            ModuleRunDescriptor moduleRunDescriptor = getModuleRunDescriptor(header, timeSeriesGroup);
            // Without a module run only reads go on, using the NONE run; writes add nothing.
            if (moduleRunDescriptor.isNone() && !forRead) return;
            ModuleRunChain moduleRunChain = moduleRunDescriptor.getChain();
            queries.add(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, viewPeriod, moduleRunChain);
            if (lastAvailableCyclePeriod != Period.NEVER)
                queries.add(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, lastAvailableCyclePeriod,
                        moduleRunChain);
        } else if (timeSeriesType.isSimulated()) {
            // Other simulated types query by the system activity of the module run's task run.
            ModuleRunDescriptor moduleRunDescriptor = getModuleRunDescriptor(header, timeSeriesGroup);
            if (moduleRunDescriptor.isNone() && !forRead) return;
            queries.add(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, viewPeriod,
                    moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor());
            if (lastAvailableCyclePeriod != Period.NEVER)
                queries.add(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, lastAvailableCyclePeriod,
                        header.getModuleRunDescriptor().getTaskRunDescriptor().getSystemActivityDescriptor());
        } else if (timeSeriesType == TimeSeriesType.TEMPORARY) {
            // Temporary series are skipped unless requested or the header names a single writing
            // activity.
            if (!includeTemporary && header.getSingleSystemActivityDescriptor().isNone()) return;
            queries.add(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, viewPeriod, header.getSingleSystemActivityDescriptor());
            if (lastAvailableCyclePeriod != Period.NEVER)
                queries.add(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, lastAvailableCyclePeriod, header.getSingleSystemActivityDescriptor());
        }
    }

    /**
     * Get module instance descriptor for the query, switching between the simulated historical and the simulated
     * forecast module instance when the query type differs from the header type.
     * @param header header of the original query
     * @param timeSeriesType type of the updated query
     */
    private static ModuleInstanceDescriptor getModuleInstanceDescriptor(FewsTimeSeriesHeader header, TimeSeriesType timeSeriesType) {
        if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL && header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING) {
            return header.getModuleInstanceDescriptor().getSimulatedHistoricalModuleInstanceDescriptor();
        } else if (timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING && header.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
            return header.getModuleInstanceDescriptor().getSimulatedForecastModuleInstanceDescriptor();
        } else {
            return header.getModuleInstanceDescriptor();
        }
    }

    private static ModuleRunDescriptor getModuleRunDescriptor(FewsTimeSeriesHeader header, TimeSeriesGroup timeSeriesGroup) {
        assert !timeSeriesGroup.isModifier();
        // Only the historical-from-forecast case swaps to the header's simulated historical run;
        // the reverse case keeps the header's own run, unlike getModuleInstanceDescriptor.
        if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL && header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING) {
            return header.getSimulatedHistoricalModuleRunDescriptor();
        } else {
            return header.getModuleRunDescriptor();
        }
    }

    static TimeSeriesQueries getAnyTimeAnyForecastTimeSeriesQueries(TimeSeriesSets timeSeriesSets, TimeSeriesBlobs cache,
                                                                    Ensemble currentEnsemble, TimeSeriesGroupResolver resolver, TaskRunDescriptor taskRunDescriptor, Period requestPeriod) {

        // One ANY_TIME query for every set, location, ensemble member and module instance whose
        // group is cached. The resolver's filter is reused and reset by each apply.
        TimeSeriesQueries queries = new TimeSeriesQueries(10);

        TimeSeriesGroupFilter filter = resolver.getFilter();
        for (int n = 0, size = timeSeriesSets.size(); n < size; n++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(n);
            TimeSeriesSet.AnyLocation anyLocation = timeSeriesSet.forAnyLocation();
            // The ensemble is resolved once per set, not per location.
            Ensemble componentEnsemble = getEnsemble(anyLocation, currentEnsemble, cache, taskRunDescriptor, cache.getEnsembles());
            Locations locations = timeSeriesSet.getLocations(requestPeriod);
            for (int i = 0, locationsSize = locations.size(); i < locationsSize; i++) {
                Location location = locations.get(i);

                for (int j = 0, componentEnsembleSize = componentEnsemble.size(); j < componentEnsembleSize; j++) {
                    EnsembleMember ensembleMember = componentEnsemble.get(j);
                    filter.apply(timeSeriesSet.forAnyLocation(), location, ensembleMember != EnsembleMember.MAIN, false);
                    TimeSeriesGroup timeSeriesGroup = cache.getTimeSeriesGroups().get(filter);
                    if (timeSeriesGroup == null) continue;


                    ModuleInstanceDescriptors moduleInstanceDescriptors = timeSeriesSet.getModuleInstanceDescriptors();
                    for (int k = 0, moduleInstanceDescriptorSize = moduleInstanceDescriptors.size(); k < moduleInstanceDescriptorSize; k++) {
                        ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(k);
                        queries.add(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, Period.ANY_TIME);
                    }
                }
            }
        }
        return queries;
    }

    static boolean isDirty(TimeSeriesSets timeSeriesSets, IntSet writtenSeriesKeys,
                           IntSet writtenModuleInstanceKeys, IntSet writtenProductTypeKeys,
                           RegionProducts regionProducts,
                           Ensemble currentEnsemble, TimeSeriesGroupResolver dirtyResolver, Period requestPeriod) {
        // A null key set means the written keys are not known, so everything counts as dirty.
        if (writtenSeriesKeys == null) {
            return true;
        }
        // These two holders remember the last module instance set found dirty or clean, shared
        // across all sets and locations of this call.
        Output<ModuleInstanceDescriptors> dirtyModuleInstances = Output.of(null);
        Output<ModuleInstanceDescriptors> cleanModuleInstances = Output.of(null);
        for (int n = 0, size = timeSeriesSets.size(); n < size; n++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(n);
            boolean nameEnsemble = isEnsemble(timeSeriesSet.getEnsembleSelection(), currentEnsemble);
            Locations locations = timeSeriesSet.getLocations(requestPeriod);
            for (int i = 0, locationsSize = locations.size(); i < locationsSize; i++) {
                Location location = locations.get(i);
                if (isDirty(timeSeriesSet.forAnyLocation(), location, nameEnsemble,
                        writtenSeriesKeys, writtenModuleInstanceKeys, writtenProductTypeKeys,
                        regionProducts, dirtyResolver, dirtyModuleInstances, cleanModuleInstances)) return true;
            }
        }
        return false;

    }

    static boolean isDirty(TimeSeriesSet.AnyLocation timeSeriesSet, Location location, boolean ensemble,
                           IntSet writtenSeriesKeys, IntSet writtenModuleInstanceKeys, IntSet writtenProductTypeKeys,
                           RegionProducts regionProducts, TimeSeriesGroupResolver dirtyResolver, Output<ModuleInstanceDescriptors> dirtyModuleInstances,
                           Output<ModuleInstanceDescriptors> cleanModuleInstances) {
        if (writtenSeriesKeys == null) {
            return true;
        }
        // With known keys, temporary series are not dirty.
        if (timeSeriesSet.getTimeSeriesType().isTemporary()) return false;
        TimeSeriesGroups timeSeriesGroups = dirtyResolver.getTimeSeriesGroups();
        // With no groups to map against but something written, the answer can't be narrowed, so it
        // is dirty.
        if (timeSeriesGroups.size() == 0 && !writtenSeriesKeys.isEmpty()) return true;

        TimeSeriesGroupFilter filter = dirtyResolver.getFilter();
        filter.apply(timeSeriesSet, location, ensemble, false);

        // First the plain group for this location and ensemble flag, then the non-ensemble
        // modifier group; either one written makes it dirty.
        TimeSeriesGroup timeSeriesGroup = timeSeriesGroups.get(filter);
        if (TimeSeriesGroup.contains(writtenSeriesKeys, timeSeriesGroup))
            return true;

        filter.apply(timeSeriesSet, location, false, true);
        if (TimeSeriesGroup.contains(writtenSeriesKeys, timeSeriesGroups.get(filter)))
            return true;

        // Without a plain group nothing further links the set to written data.
        if (timeSeriesGroup == null) return false;

        // Groups that need a module run are dirty when any of the set's module instances was
        // written. The holders compare by reference, so repeated checks with the same descriptor
        // object reuse the earlier answer.
        if (timeSeriesGroup.isModuleRunRequired()) {
            ModuleInstanceDescriptors moduleInstanceDescriptors = timeSeriesSet.getModuleInstanceDescriptors();
            if (dirtyModuleInstances.get() == moduleInstanceDescriptors) {
                return true;
            }
            if (cleanModuleInstances.get() == moduleInstanceDescriptors) {
                return false;
            }
            if (moduleInstanceDescriptors.containsAnyIndex(writtenModuleInstanceKeys)) {
                dirtyModuleInstances.set(moduleInstanceDescriptors);
                return true;
            }
            cleanModuleInstances.set(moduleInstanceDescriptors);
        } else if (timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()) {
            if (writtenProductTypeKeys.isEmpty()) return false;


            Product product = regionProducts.getFirstApplicableProduct(timeSeriesSet, location);
            if (product == null) return false;
            return writtenProductTypeKeys.contains(product.getIndex());
        }
        return false;
    }

    static boolean isDirty(FewsTimeSeriesHeaders headers, IntSet writtenSeriesKeys,
                           IntSet writtenModuleInstanceKeys, IntSet writtenProductTypeKeys,
                           RegionProducts regionProducts, TimeSeriesGroupResolver dirtyResolver) {
        // Same rules per header. The empty-group test runs once before the loop, and the ensemble
        // flag comes from the header's member rather than the set.
        if (writtenSeriesKeys == null) return true;

        if (dirtyResolver.getTimeSeriesGroups().size() == 0 && !writtenSeriesKeys.isEmpty())
            return true;

        Output<ModuleInstanceDescriptors> dirtyModuleInstances = Output.of(null);
        Output<ModuleInstanceDescriptors> cleanModuleInstances = Output.of(null);
        for (int n = 0, size = headers.size(); n < size; n++) {
            FewsTimeSeriesHeader headerTriple = headers.get(n);

            boolean ensemble = headerTriple.getEnsembleMember() != EnsembleMember.MAIN;
            if (isDirty(headerTriple.getTimeSeriesSet().forAnyLocation(), headerTriple.getLocation(), ensemble, writtenSeriesKeys, writtenModuleInstanceKeys, writtenProductTypeKeys,
                    regionProducts, dirtyResolver, dirtyModuleInstances, cleanModuleInstances))
                return true;
        }

        return false;
    }

    static boolean isRatingCurveDirty(Locations locations, IntSet writtenSeriesKeys,
                             TimeSeriesBlobs cache, RegionModuleInstanceDescriptors moduleInstanceDescriptors, TimeSeriesSet.Builder builder) {
        if (writtenSeriesKeys == null) return true;

        TimeSeriesGroups timeSeriesGroups = cache.getTimeSeriesGroups();
        if (timeSeriesGroups.size() == 0 && !writtenSeriesKeys.isEmpty()) return true;

        // Each location is tested twice, with its own id and with the id a rating curve may
        // overrule it with; either hit makes it dirty.
        for (int n = 0, size = locations.size(); n < size; n++) {
            Location location = locations.get(n);
            if (isRatingCurveDirty(location, writtenSeriesKeys, timeSeriesGroups, false, moduleInstanceDescriptors, builder))
                return true;
            if (isRatingCurveDirty(location, writtenSeriesKeys, timeSeriesGroups, true, moduleInstanceDescriptors, builder))
                return true;
        }

        return false;
    }

    private static boolean isRatingCurveDirty(Location location, IntSet writtenSeriesKeys, TimeSeriesGroups timeSeriesGroups,
                                              boolean useLocationIdOverruledByRatingCurve, RegionModuleInstanceDescriptors moduleInstanceDescriptors, TimeSeriesSet.Builder builder) {
        if (writtenSeriesKeys == null) return true;

        // A fresh filter per call, applied to the rating curve set the factory builds for the
        // location without qualifiers.
        TimeSeriesGroupFilter filter = new TimeSeriesGroupFilter();
        filter.apply(TimeSeriesHeaderFactory.getReadRatingCurveTimeSeriesSet(location, QualifierSet.NONE, builder).forAnyLocation(), location, false, useLocationIdOverruledByRatingCurve);
        TimeSeriesGroup timeSeriesGroup = timeSeriesGroups.get(filter);
        return timeSeriesGroup != null && TimeSeriesGroup.contains(writtenSeriesKeys, timeSeriesGroup);
    }

    static Ensemble getEnsemble(TimeSeriesSet.AnyLocation timeSeriesSet, Ensemble currentEnsemble, TimeSeriesBlobs cache, TaskRunDescriptor taskRunDescriptor, Ensembles ensembles) {
        // Resolves which ensemble members a set reads, given the ensemble currently running. The
        // checks are ordered and the first match returns.
        assert currentEnsemble != null;

        EnsembleSelection ensembleSelection  = timeSeriesSet.getEnsembleSelection();

        if (ensembleSelection == EnsembleSelection.ONLY_MAIN) return Ensemble.ONLY_MAIN;
        // Inside a general adapter loop a set without an ensemble id reads main; otherwise the
        // single running member's int id is reused in the set's ensemble. Example: member id 3 and
        // selection ensemble E give E with members 3 to 3.
        boolean generalAdapterEntryPoint = currentEnsemble != Ensemble.ONLY_MAIN && TextUtils.equals(currentEnsemble.getEnsembleId(), "general adapter loop");
        if (generalAdapterEntryPoint) {
            if (ensembleSelection.getEnsembleId() == null) return Ensemble.ONLY_MAIN;
            assert currentEnsemble.size() == 1;
            assert !ensembleSelection.hasMemberSelection();
            int memberIntId = currentEnsemble.get(0).getIntId();
            return new Ensemble(ensembleSelection.getEnsembleId(), memberIntId, memberIntId);
        }

        // No selection follows the running ensemble; a selection without an ensemble id while only
        // main runs gives main.
        if (ensembleSelection.isNone()) return currentEnsemble;
        if (ensembleSelection.getEnsembleId() == null && currentEnsemble == Ensemble.ONLY_MAIN) return Ensemble.ONLY_MAIN;
        String ensembleId = ensembleSelection.getEnsembleId() == null ? currentEnsemble.getEnsembleId() : ensembleSelection.getEnsembleId();
        assert !TextUtils.equals(ensembleId, "main");
        // Fixed members are taken as listed.
        if (ensembleSelection.hasFixedMembers()) return ensembleSelection.toEnsemble(ensembleId, ensembles);
        Ensemble ensemble;

        IntRange memberRange = ensembleSelection.getMemberRange();
        
        // The running ensemble is reused when the ids match or none is given. Otherwise members
        // written in this task run are preferred over the cached ensemble.
        if (ensembleSelection.getEnsembleId() == null || TextUtils.equals(ensembleSelection.getEnsembleId(), currentEnsemble.getEnsembleId())) {
            ensemble = currentEnsemble;
        } else {
            ensemble = null;
            if (!taskRunDescriptor.isNone()) {
                // Ensemble from written time series
                ensemble = taskRunDescriptor.getRunTime().getWrittenEnsembleMembers(ensembleId);
            }
            if (ensemble == null) {
                ensemble = cache.getEnsembles().get(ensembleId);
            }
            // For an empty ensemble one member is picked: the range minimum, else member 0 if it
            // is selected, else the empty ensemble is returned.
            if (ensemble.isEmpty()) {
                if (memberRange != null && memberRange.hasMin()) {
                    return new Ensemble(ensembleId, memberRange.getMinInt(), memberRange.getMinInt());
                }
                if (ensembleSelection.containsMemberIntId(0)) {
                    return new Ensemble(ensembleId, 0, 0);
                }
                return ensemble;
            }
        }

        // A member id pattern wins over a member range when both are set.
        if (ensembleSelection.getMemberIdPattern() != null) {
            return ensemble.filterForPattern(ensembleSelection.getMemberIdPattern());
        }
        if (memberRange != null) {
            return ensemble.filterForRange(memberRange);
        }
        return ensemble;
    }

    private static boolean isEnsemble(EnsembleSelection ensembleSelection, Ensemble currentEnsemble) {
        assert currentEnsemble != null;
        // Whether queries set the ensemble flag: never for ONLY_MAIN, always with an explicit
        // ensemble id, else only when an ensemble is running.
        if (ensembleSelection == EnsembleSelection.ONLY_MAIN) return false;

        if (ensembleSelection.isNone()) {
            return currentEnsemble != Ensemble.ONLY_MAIN;
        }
        if (ensembleSelection.getEnsembleId() != null) return true;
        return currentEnsemble != Ensemble.ONLY_MAIN;
    }

    /**
     * Get the period of the last cycle with data before the end of the cycle containing the start of the stored period.
     */
    static Period getLastAvailableCyclePeriod(Period storedViewPeriod, TimeSeriesGroup timeSeriesGroup,
                                              ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember, TimeStep timeStep,
                                              TimeSpan cycle, Calendar calendar, long cacheLimitTime,
                                              TaskRunDescriptor taskRunDescriptor, ModuleRunDescriptor moduleRunDescriptor,
                                              SystemActivityDescriptor writingSystemActivityDescriptor, TimeSeriesBlobs cache, TaskRunDescriptor runDescriptor) {
        // NEVER when there is no cycle, stored period or group.
        if (cycle.isNone()) return Period.NEVER;
        if (storedViewPeriod == Period.NEVER) return Period.NEVER;
        if (timeSeriesGroup == null) return Period.NEVER;
        // The search stops at the end of the cycle holding the stored start, or at the stored end
        // if that is earlier.
        long limitTime = Math.min(cycle.getEndTime(storedViewPeriod.getStartTime(), calendar), storedViewPeriod.getEndTime());
        ElapsedTime elapsedTime = ElapsedTime.start();
        long latestAvailableDataTime = cache.getLastTimeBefore(limitTime, timeSeriesGroup, moduleInstanceDescriptor.getPersistentId(), ensembleMember,
                moduleRunDescriptor, writingSystemActivityDescriptor,
                taskRunDescriptor, cacheLimitTime);
        logDataStoreAccessTime(runDescriptor, elapsedTime);
        if (latestAvailableDataTime == Long.MIN_VALUE) return Period.NEVER;
        // The period starts just after the start of the cycle holding the latest data: one
        // millisecond later for irregular data, the next step for regular data. Example: hourly
        // data last at 12:00 in a cycle starting at 00:00 gives 01:00 to 12:00.
        long startTime = cycle.getStartTime(latestAvailableDataTime, calendar);
        if (timeStep == IrregularTimeStep.INSTANCE)
            startTime = startTime + 1; // exclusive startTime
        else startTime = timeStep.nextTime(startTime);
        // Returns the cached instance when equal, otherwise replaces the cache.
        Period lastCyclePeriod = cachedLastAvailableCyclePeriod;
        if (lastCyclePeriod.equals(startTime, latestAvailableDataTime)) return lastCyclePeriod;
        lastCyclePeriod = new Period(startTime, latestAvailableDataTime);
        cachedLastAvailableCyclePeriod = lastCyclePeriod;
        return lastCyclePeriod;
    }

    static TimeSeriesArray<FewsTimeSeriesHeader> getArray(TimeSeriesArray<FewsTimeSeriesHeader> stateArray,
                                                          Period overrulingViewPeriod, TimeSeriesArray<FewsTimeSeriesHeader> importArray,
                                                          TimeSeriesArray<FewsTimeSeriesHeader> lastAvailableCycleArray) {
        // Builds the array to write. A regular state array already spanning exactly the overruling
        // period is returned as is.
        TimeSeriesArray<FewsTimeSeriesHeader> array = stateArray;
        if (!array.periodEquals(overrulingViewPeriod) || array.getTimeStep() == IrregularTimeStep.INSTANCE) {
            assert lastAvailableCycleArray == null || array.getTimeStep() != IrregularTimeStep.INSTANCE;
            // Otherwise a sub-array of the overruling period is taken; for irregular data only
            // times the import changed remain, then last-cycle values are laid over it. Last-cycle
            // data is asserted to come only with regular steps.
            array = array.subArray(overrulingViewPeriod);
            if (importArray != null && stateArray.getTimeStep() == IrregularTimeStep.INSTANCE)
                array.remainChangedTimes(importArray);
            if (lastAvailableCycleArray != null) {
                array.putAll(lastAvailableCycleArray);
            }
        }
        return array;
    }

    static boolean onlyChangesStored(TimeSeriesArray<FewsTimeSeriesHeader> array, boolean storeOnlyChanges) {
        // Only-changes storage applies to external types alone.
        TimeSeriesType timeSeriesType = array.getHeader().getTimeSeriesType();
        return timeSeriesType.isExternal() && storeOnlyChanges;
    }

    static Period getExistingValuesPeriod(TimeSeriesArray<FewsTimeSeriesHeader> importArray, Period overrulingViewPeriod, boolean storeOnlyChanges,
                                          ValidationRuleSets validationRuleSets, Period timeSeriesCacheLimitPeriod) {
        // Period of stored values the write must read first: the overruling period, widened by the
        // import period when only changes are stored, and by the validation history plus the
        // import period when validation rules exist.
        Period period = overrulingViewPeriod;
        if (onlyChangesStored(importArray, storeOnlyChanges)) {
            period = period.join(importArray.getPeriod());
        }
        if (!validationRuleSets.isNone()) {
            Period historyPeriod = validationRuleSets.getRequiredHistoryPeriod(importArray.getHeader(),
                    importArray.getStartTime(), timeSeriesCacheLimitPeriod);
            period = period.join(historyPeriod).join(importArray.getPeriod());
        }
        return period;
    }

    /**
     * Gets the period that is modified and should be stored.
     */
    static Period getWritePeriod(
            TimeSeriesArray<FewsTimeSeriesHeader> importArray, TimeSeriesArray<FewsTimeSeriesHeader> baseArray,
            Period overrulingViewPeriod, Period lastAvailableCyclePeriod,
            boolean onlyChangesStored, boolean validationRuleSetsAvailable, long now, boolean checkAlarmOnSuspiciousWrites,
            boolean isAlarmOnValueOverwrittenByMissing, TaskRunDescriptor groupDatRunDescriptor) {
        FewsTimeSeriesHeader header = importArray.getHeader();
        // For validated external historical regular data the period is the union of the
        // non-missing periods of import and base, clipped to the import period; otherwise it is
        // the full import period.
        Period nonMissingImportPeriod = validationRuleSetsAvailable && header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL && header.getTimeStep() != IrregularTimeStep.INSTANCE ? importArray.getNonMissingPeriod().join(baseArray.getNonMissingPeriod()).getCommon(importArray.getPeriod()) : importArray.getPeriod();
        Period period = nonMissingImportPeriod;
        if (onlyChangesStored(importArray, onlyChangesStored)) {
            // When only changes are stored, the period shrinks to what differs from the base array
            // within that period.
            period = importArray.getChangedPeriod(baseArray, nonMissingImportPeriod);
            // Values replaced by missing are reported to the run only when the alarm is on and a
            // run descriptor is given; only the first such time is logged.
            if (isAlarmOnValueOverwrittenByMissing && !groupDatRunDescriptor.isNone()) {
                int firstNonMissing = importArray.indexOfFirstNonMissingOverwrittenByMissing(baseArray, period);
                if (firstNonMissing != -1) {
                    groupDatRunDescriptor.getRunTime().logWarnExistingValueOverwrittenByMissing(header, importArray.getTime(firstNonMissing));
                }
            }

            // longer than five days and ending after one day before now
            if (checkAlarmOnSuspiciousWrites && period.getDuration() > 432000000L
                    && period.getEndTime() > now - 86400000L) {
                // Warns when most of a long changed period is in fact unchanged. The first
                // unchanged stretch must hold a non-missing value and cover over 90 % of the steps
                // (count × 10 > total × 9), and no new times may be added. Example: 100 steps with
                // 95 unchanged gives 950 > 900 and a warning naming the parts before and after.
                Period someNonMissingChangedPeriod = importArray.getFirstUnchangedPeriod(baseArray, period);
                if (containsNonMissing(importArray, someNonMissingChangedPeriod)
                        && countTimeSteps(importArray, someNonMissingChangedPeriod) * 10 > countTimeSteps(importArray, period) * 9
                        && !importArray.containsNewTimes(baseArray)) {
                    Period periodBefore = Period.create(period.getStartTime(), importArray.getTime(importArray.indexOfTime(someNonMissingChangedPeriod.getStartTime()) - 1));
                    Period periodAfter = Period.create(importArray.getTime(importArray.indexOfTime(someNonMissingChangedPeriod.getEndTime()) + 1), period.getEndTime());
                    log.warn("Suspicious write action. Long time series written with only changes at the start and at the end. If this happens often this will explode the database." +
                            " Use temporary time series for intermediate results\" %s and %s %s", periodBefore, periodAfter, header.getTimeSeriesGroup());
                }
            }
        }
        // Nothing changed means nothing to write.
        if (period == Period.NEVER) return Period.NEVER;
        // The written period always spans the overruling period and, when the import shadows it,
        // the last cycle period.
        Period patchablePeriod = period.join(overrulingViewPeriod);
        if (isShadowing(importArray, lastAvailableCyclePeriod)) {
            patchablePeriod = patchablePeriod.join(lastAvailableCyclePeriod);
        }
        // If the import and the last cycle touch without a gap but the widened period and the
        // cycle leave one, the gap is bridged so no hole is left between them; coverages are
        // excluded.
        if (!importArray.isCoverage() && !containsGap(lastAvailableCyclePeriod, importArray.getPeriod(), importArray.getTimeStep())
                && containsGap(lastAvailableCyclePeriod, patchablePeriod, importArray.getTimeStep())) {
            Period bridgeableGap = getBridgeableGap(patchablePeriod, lastAvailableCyclePeriod, importArray.getTimeStep(), Integer.MAX_VALUE);
            assert bridgeableGap != Period.NEVER;
            patchablePeriod = patchablePeriod.join(bridgeableGap);
        }
        // Simulated historical writes always run to the import's last time.
        if (header.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL)
            patchablePeriod = patchablePeriod.extendTo(importArray.getEndTime());
        return patchablePeriod;
    }

    private static int countTimeSteps(TimeSeriesArray<FewsTimeSeriesHeader> importArray, Period someNonMissingChangedPeriod) {
        // Counts array entries between the period ends, inclusive. Example: a period from the time
        // at index 3 to that at index 6 gives 6 − 3 + 1 = 4.
        if (someNonMissingChangedPeriod == Period.NEVER) return 0;
        int start = importArray.firstIndexAfterOrAtTime(someNonMissingChangedPeriod.getStartTime());
        if (start == -1) return 0;
        int end = importArray.lastIndexBeforeOrAtTime(someNonMissingChangedPeriod.getEndTime());
        return end - start + 1;
    }

    private static boolean containsNonMissing(TimeSeriesArray<FewsTimeSeriesHeader> importArray, Period someNonMissingChangedPeriod) {
        if (someNonMissingChangedPeriod == Period.NEVER) return false;
        // Uses exact index lookup, so the period ends must be times present in the array.
        int from = importArray.indexOfTime(someNonMissingChangedPeriod.getStartTime());
        int count = importArray.indexOfTime(someNonMissingChangedPeriod.getEndTime()) - from + 1;
        return importArray.countNonMissingValues(from, count) > 0;
    }

    /**
     * Whether the array can be given the complete overruling view period in advance.
     */
    static boolean isPeriodFixed(FewsTimeSeriesHeader originalHeader, Period overrulingViewPeriod, Period definedHistoryPeriod) {
        // Irregular steps and open ends can't be laid out in advance. Otherwise the period is
        // fixed, except for complete-forecast reading, which is fixed only when the defined
        // history period is ANY_TIME.
        if (originalHeader.getTimeStep() == IrregularTimeStep.INSTANCE) return false;
        if (overrulingViewPeriod.getStartTime() == Long.MIN_VALUE) return false;
        if (overrulingViewPeriod.getEndTime() == Long.MAX_VALUE) return false;
        TimeSeriesSet timeSeriesSet = originalHeader.getTimeSeriesSet();
        return definedHistoryPeriod == Period.ANY_TIME
                || timeSeriesSet.getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST;
    }

    static boolean isExceedingMaxNrOfTimeSteps(FewsTimeSeriesHeader originalHeader, int maxNrOfTimeSteps) {
        // MAX_VALUE means no limit.
        if (maxNrOfTimeSteps == Integer.MAX_VALUE) return false;
        Period originalPeriod = originalHeader.getViewPeriod();
        if (originalPeriod == Period.ANY_TIME) return true; // don't know so maybe max steps
        // Cheap bound first: duration over the shortest step, plus one. Example: 240 hours of
        // hourly data gives 241, under a limit of 1000, so the answer is false without counting
        // the steps.
        if ((originalPeriod.getDuration() / originalHeader.getTimeStep().getMinimumStepMillis()) + 1 < maxNrOfTimeSteps) return false;
        return originalHeader.getTimeStep().getNrOfTimesInPeriod(originalPeriod) > maxNrOfTimeSteps;
    }

    static TimeSeriesArrays<FewsTimeSeriesHeader> createEmptyTimeSeriesArrays(FewsTimeSeriesHeaders headers,
                                                                              Period definedHistoryPeriod, int maxNrOfTimeSteps,
                                                                              TaskRunDescriptor taskRunDescriptor, long now) throws DataStoreException {
        // One empty array per header, each laid out over its own view period; the blob array type
        // is not used here.
        TimeSeriesArrays<FewsTimeSeriesHeader> result = new TimeSeriesArrays(FewsTimeSeriesHeader.class, headers.size());
        for (int n = 0, size = headers.size(); n < size; n++) {
            FewsTimeSeriesHeader header = headers.get(n);
            Period overrulingViewPeriod = header.getViewPeriod();
            TimeSeriesArray<FewsTimeSeriesHeader> array = createEmptyTimeSeriesArray(header,
                    overrulingViewPeriod, definedHistoryPeriod, maxNrOfTimeSteps, taskRunDescriptor, now, false);
            result.add(array);
        }
        return result;
    }

    static TimeSeriesArray<FewsTimeSeriesHeader> createEmptyTimeSeriesArray(FewsTimeSeriesHeader header, Period overrulingViewPeriod,
                                                                            Period definedHistoryPeriod, int maxNrOfTimeSteps,
                                                                            TaskRunDescriptor taskRunDescriptor, long now, boolean isBlobType) throws DataStoreException {
        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        // The blob array type is used for blob reads unless the set builds on the fly from several
        // locations.
        TimeSeriesArray.Type type = isBlobType && !timeSeriesSet.isOnTheFlyBuildFromMultipleLocations() ? timeSeriesSet.getBlobArrayType() : timeSeriesSet.getArrayType();
        TimeSeriesArray<FewsTimeSeriesHeader> array = new TimeSeriesArray<>(type, header,
                timeSeriesSet.getTimeStep(), 0);
        array.setDefaultValueResolution(header.getParameter().getValueResolution());
        if (array.getType() == TimeSeriesArray.Type.SCALAR_MAP) {
            array.setDefaultDomainValueResolutions(ParameterUtils.toValueResolutions(header.getTimeSeriesSet().getDomainParameters()));
        }
        // The full overruling period is pre-filled only when it is fixed and within the step
        // limit; else the array starts empty.
        if (isPeriodFixed(header, overrulingViewPeriod, definedHistoryPeriod)
                && !isExceedingMaxNrOfTimeSteps(header, maxNrOfTimeSteps))
            array.ensurePeriod(overrulingViewPeriod);

        array.setForecastTime(header.getExternalForecastTime());
        CoveragePostProcessing coveragePostProcessing = timeSeriesSet.getCoveragePostProcessing();

        // Geometry choice in order: a vertical profile from child locations, chainage geometry for
        // a time-dependent chainage set, otherwise the header geometry, but only when
        // post-processing has no points of its own; with such points no geometry is set.
        if (coveragePostProcessing.getType().isVerticalProfile() || timeSeriesSet.isOnThyFlyVerticalProfile()) {
            array.setRequiredGeometry(createVerticalProfileGeometry(header.getLocation(), CoveragePostProcessingApplier.getProfileGeoMultiPoint(coveragePostProcessing), taskRunDescriptor, now));
        } else if (isTimeDependentChainageLocationSet(overrulingViewPeriod.extendTo(now), timeSeriesSet)) {
            assert timeSeriesSet.getLocationSet() != null;
            array.setRequiredGeometry(TimeSeriesViewUtils.getProfileGeometryFromChainage(
                    overrulingViewPeriod.getStartTime(), timeSeriesSet.getLocationSet(), timeSeriesSet.getLocationSet().getChainageAttributeDef(), overrulingViewPeriod));
        } else if (coveragePostProcessing.getGeoMultiPoints() == null || coveragePostProcessing.getGeoMultiPoints().isEmpty()) {
            array.setRequiredGeometry(header.getGeometry());
        }
        return array;
    }

    public static boolean isTimeDependentChainageLocationSet(Period period, TimeSeriesSet timeSeriesSet) {
        // Needs a location set with a chainage attribute; it is time dependent when the attribute
        // has change times within the period.
        LocationSet locationSet = timeSeriesSet.getLocationSet();
        if (locationSet == null) return false;
        AttributeDef chainageAttributeDef = locationSet.getChainageAttributeDef();
        if (chainageAttributeDef.isNone()) return false;
        return AttributeUtils.getChangeTimes(period, locationSet, chainageAttributeDef) != null;
    }

    public static Geometry getProfileGeometryFromChainage(long time, LocationSet locationSet, AttributeDef locationChainageAttribute, Period validityPeriod) {
        // Chainages start as NaN and are filled per location at the given time, with ids kept in
        // the set's order. A non-ascending result goes through GeometryUtils to get an ascending
        // geometry.
        int profileSize = locationSet.size();
        double[] chainages = new double[profileSize];
        Arrays.fill(chainages, Double.NaN);
        String[] ids = new String[profileSize];
        AttributeDef[] attributeTypes = {locationChainageAttribute};
        for (int n = 0; n < profileSize; n++) {
            Location location = locationSet.get(n);
            ids[n] = location.getId();
            chainages[n] = AttributeUtils.getRecentChainage(time, locationChainageAttribute, 
                    attributeTypes, location, validityPeriod);
        }
        if (DoubleArrayUtils.isAscending(chainages)) return new ProfileGeometry(chainages, ids);
        return GeometryUtils.getAscendingGeometry(chainages, null, ids);
    }

    static ThresholdWarningLevel getWarningLevel(FewsTimeSeriesHeader header, float min, float max,
                                                 ThresholdGroupList thresholdGroups, boolean useQuality, Season season) {
        // No threshold set, or both bounds NaN, gives NONE; otherwise the highest level crossed by
        // the min/max range, using the header's aggregation length.
        ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
        if (thresholdValueSet == null) return ThresholdWarningLevel.NONE;
        if (Float.isNaN(min) && Float.isNaN(max)) return ThresholdWarningLevel.NONE;
        return thresholdValueSet.getMaxWarningLevelForCrossedThresholds(min, max,
                header.getAggregationMillis(), thresholdGroups, useQuality, season);
    }

    static boolean isActive(FewsTimeSeriesHeader header, ModuleInstanceDescriptor mostRecentModuleInstance) {
        // External series and simulated series without a module run count as active. A run that
        // applies to the most recent module instance and this member is active; otherwise the
        // run's current flag decides.
        if (!header.getTimeSeriesType().isSimulated()) return true;
        ModuleRunDescriptor moduleRunDescriptor = header.getModuleRunDescriptor();
        if (moduleRunDescriptor.isNone()) return true;
        if (!mostRecentModuleInstance.isNone()
                && moduleRunDescriptor.appliesTo(mostRecentModuleInstance, header.getEnsembleMember().asList()))
            return true;
        return moduleRunDescriptor.isCurrent();
    }

    static TimeSeriesArray<?> mergeTimesBlobs(
            TimeSeriesArray<FewsTimeSeriesHeader> array, TimeSeriesBlob blob, SystemActivityDescriptor writingSystemActivityDescriptor,
            TimeSeriesBlobs blobs, TaskRunDescriptor taskRunDescriptor) {

        // Tries to merge a new array into an existing small blob so both are written as one.
        // Returns the array alone when it shadows the blob, the merged array, or null when they
        // can't be merged.
        assert blob.getSystemActivityDescriptor() == writingSystemActivityDescriptor;
        TimeSeriesGroup group = blob.getTimeSeriesGroup();
        Ensemble ensembleMembers = blob.getEnsembleMembers();
        assert ensembleMembers.size() == 1;
        EnsembleMember member = ensembleMembers.get(0);
        if (group.getTimeSeriesType().hasExternalForecastTime()) {
            assert array.getForecastTime() != Long.MIN_VALUE;
            assert group.isModifier() || (blob.getExternalForecastingStartTime() != Long.MIN_VALUE
                    && blob.getExternalForecastingStartTime() == array.getForecastTime());
        }
        assert blob.getSize() < 262144L;
        assert group.getEncodedCycle() == null;

        TimeSeriesArray res;
        // If the array covers the blob period, the blob adds nothing.
        if (isShadowing(array, blob.getPeriod())) {
            return array;
        }
        TimeStep timeStep = array.getTimeStep();

        // A missing step between the two would leave a hole, so no merge.
        if (containsGap(array.getPeriod(), blob.getPeriod(), timeStep)) return null;
        byte[] blobBytes = blob.getBytes(0); // segment 0
        // A blob of at most eight bytes holds one value. Its time is the blob start when the bytes
        // are the shared empty array, else the long stored in the bytes; value and flag come from
        // the blob's max value and constant flag.
        if (blobBytes != null && blobBytes.length <= 8) {
            res = new TimeSeriesArray<>(TimeSeriesHeader.NONE, timeStep, 1);
            float blobValue = blob.getMaxValue(0);
            byte blobFlag = blob.getConstantFlag(0);

            // A NEGATIVE_INFINITY value or a flag of −128 stops the merge.
            if (blobValue == Float.NEGATIVE_INFINITY) return null;
            if (blobFlag == -128) return null;
            res.putValue(blobBytes == Clasz.bytes.emptyArray() ? blob.getPeriod().getStartTime() : BinaryUtils.getLong(blobBytes, 0), blobValue, blobFlag);
            res.setForecastTime(blob.getExternalForecastingStartTime());
        } else {

            if (blobBytes == null) return null;
            res = blob.toTimeSeriesArray(group, member, timeStep, array.getRequiredGeometry(), blobs, blobBytes,
                    null, Period.ANY_TIME, taskRunDescriptor);
            assert res != null;

        }
        assert !group.getTimeSeriesType().hasExternalForecastTime() || res.getForecastTime() == array.getForecastTime();
        // For forecast-time groups the forecast times must match; the assertion above is backed by
        // this exception when assertions are off.
        if (group.getTimeSeriesType().hasExternalForecastTime() && res.getForecastTime() != array.getForecastTime())
            throw new IllegalStateException("res.getForecastTime() != timeSeriesArray.getForecastTime()");
        // The new array's values overwrite the blob's at equal times, and the smaller of the two
        // marshall resolutions is kept.
        res.putAll(array);
        res.setDefaultValueResolution(array.getDefaultValueResolution());
        if (res.getType() == TimeSeriesArray.Type.SCALAR_MAP)
            res.setDefaultDomainValueResolutions(array.getDefaultDomainValueResolutions());


        res.setMarshallValueResolution(Math.min(res.getUnmarshalledValueResolution(), array.getMarshallValueResolution()));

        // A merge that no longer fits the size limit, or a blob already saved, gives null.
        long missingSegmentSize = blobs.isSegmentedBlobAndGzSupported() ? 3407872L : 0L;
        if (TimeSeriesUtils.ensureMaxByteSize(res, 262144L, missingSegmentSize).length > 1) return null; // too large now
        if (blob.isSaved()) return null;
        return res;
    }

    private static boolean containsGap(Period array, Period blob, TimeStep timeStep) {
        // Regular steps only. Example, hourly: a gap from 10:00 to 12:00 lacks 11:00, so true;
        // 10:00 to 11:00 is adjacent, so false.
        if (!timeStep.isRegular()) return false;
        Period gap = array.getGap(blob);
        if (gap == Period.NEVER) return false;
        return timeStep.nextTime(gap.getStartTime()) != gap.getEndTime();
    }

    /**
     * Split a list with TimeSeriesArrays into batches of arrays that have unique headers. The first batch contains
     * all arrays that are unique or belong to a module instance set without a resolved module instance.
     */
    static TimeSeriesArrays<FewsTimeSeriesHeader>[] ensureUniqueTimeSeriesPerBatch(TimeSeriesArrays<FewsTimeSeriesHeader> arrays,
                                                                                   TimeSeriesKeys keys) {
        if (arrays.size() <= 1) return new TimeSeriesArrays[]{arrays}; // no batches for size 1
        // keys is the caller's set, cleared and reused to hold the headers of the first batch.
        keys.clear();
        List<TimeSeriesArray<FewsTimeSeriesHeader>> main = null;
        TimeSeriesKeys[] timeSeriesKeys = null;
        List<TimeSeriesArray<FewsTimeSeriesHeader>>[] additional = null;
        int size = 0;
        for (int n = 0, arraysSize = arrays.size(); n < arraysSize; n++) {
            TimeSeriesArray<FewsTimeSeriesHeader> array = arrays.get(n);
            FewsTimeSeriesHeader header = array.getHeader();
            // Arrays of an unresolved module instance set never claim a key and always stay in the
            // first batch.
            boolean expandEnsembles = header.getTimeSeriesSet().isModuleInstance() && header.getModuleInstanceDescriptor().isNone();
            if (expandEnsembles || keys.add(header)) {
                if (main != null) main.add(array);
            } else {
                // The first batch is only built on the first duplicate, copying all earlier
                // arrays; until then no list exists.
                if (size == 0) {
                    main = new ArrayList<>(n);
                    for (int i = 0; i < n; i++) {
                        main.add(arrays.get(i));
                    }
                    timeSeriesKeys = new TimeSeriesKeys[5];
                    additional = new List[5];
                }
                // A duplicate goes to the first later batch that hasn't got its header yet, else
                // starts a new one. Example: headers A, B, A, A give [A, B], [A], [A].
                boolean added = put(timeSeriesKeys, additional, size, array);
                if (!added) {
                    timeSeriesKeys = TimeSeriesKeys.clasz.ensureCapacity(timeSeriesKeys, size + 1);
                    additional = Clasz.lists.ensureCapacity(additional, size + 1);
                    TimeSeriesKeys keys2 = new TimeSeriesKeys();
                    keys2.add(header);
                    List<TimeSeriesArray<FewsTimeSeriesHeader>> hashSet = new ArrayList<>();
                    hashSet.add(array);
                    timeSeriesKeys[size] = keys2;
                    additional[size] = hashSet;
                    size++;
                }
            }
        }

        // No duplicates: the input itself is returned as the only batch.
        if (size == 0) return new TimeSeriesArrays[]{arrays};

        TimeSeriesArrays<FewsTimeSeriesHeader>[] batches = new TimeSeriesArrays[1 + size];
        batches[0] = new TimeSeriesArrays<>(TimeSeriesArray.clasz.newArrayFrom(main));
        for (int n = 0; n < size; n++) {
            List<TimeSeriesArray<FewsTimeSeriesHeader>> subBatch = additional[n];
            batches[1 + n] = new TimeSeriesArrays<>(TimeSeriesArray.clasz.newArrayFrom(subBatch));
        }

        return batches;
    }

    private static boolean put(TimeSeriesKeys[] timeSeriesKeys,
                               List<TimeSeriesArray<FewsTimeSeriesHeader>>[] additional, int size,
                               TimeSeriesArray<FewsTimeSeriesHeader> array) {
        FewsTimeSeriesHeader header = array.getHeader();
        for (int n = 0; n < size; n++) {

            TimeSeriesKeys keys = timeSeriesKeys[n];
            // Adding to a batch's keys both tests and records the header, so a batch takes at most
            // one array per header.
            if (keys.add(header)) {
                List<TimeSeriesArray<FewsTimeSeriesHeader>> timeSeriesArrays = additional[n];
                timeSeriesArrays.add(array);
                return true;
            }
        }
        return false;
    }

    public static ProfileGeometry createVerticalProfileGeometry(
            Location parentLocation, GeoMultiPoint geoMultiPoint, TaskRunDescriptor taskRunDescriptor, long now)
            throws DataStoreException {

        // Builds a vertical profile from the parent's child locations, sorted by height, with
        // labels in the same order.
        Locations childLocations = parentLocation.getChildLocations();
        if (childLocations.isEmpty()) throw new DataStoreException("Not a parent location");
        // At most one point may select where grid heights are read; without one, location heights
        // are used.
        if (geoMultiPoint.size() > 1) throw new DataStoreException("geoMultiPoint.size() > 1");

        GeoPoint geoPoint = geoMultiPoint.isEmpty() ? null : geoMultiPoint.getGeoDatum().createXYZ(geoMultiPoint.getX(0), geoMultiPoint.getY(0), geoMultiPoint.getHeight(0));
        double[] heights = getChildHeightsOrSigmas(childLocations, geoPoint, now);

        // The index array 0..n−1 is sorted along with the heights and then maps sorted positions
        // back to children.
        int[] sourceToTarget = IntArrayUtils.create(0, childLocations.size() - 1);
        SortUtils.sort(heights, sourceToTarget);
        String[] labels = getChildLabels(childLocations, sourceToTarget);

        return new ProfileGeometry(heights, labels);
    }

    private static String[] getChildLabels(Locations childLocations, int[] sourceToTarget) {
        String[] labels = Clasz.strings.newArray(childLocations.size());
        for (int n = 0; n < labels.length; n++) {
            Location childLocation = childLocations.get(sourceToTarget[n]);
            labels[n] = childLocation.getId();
        }
        return labels;
    }

    private static double[] getChildHeightsOrSigmas(Locations childLocations, GeoPoint pointGeoPoint, long now)
            throws DataStoreException {
        double[] heights = new double[childLocations.size()];
        for (int n = 0; n < heights.length; n++) {
            Location childLocation = childLocations.get(n);
            double sigma = childLocation.getLayerSigmaCoordinate();
            // A sigma layer gives 1 − sigma, so sigma 0.2 becomes 0.8, and it takes precedence
            // over any height.
            if (!Double.isNaN(sigma)) {
                heights[n] = 1 - sigma;
                continue;
            }
            double height = Double.NaN;
            Geometry geometry = childLocation.getGridGeometry(now);
            // A grid height is read only with a point and a child grid that differs from the
            // parent's; a point outside that grid throws.
            if (pointGeoPoint != null && geometry != null && !geometry.equals(childLocation.getParentLocation().getGridGeometry(now))) {
                int index = geometry.indexOfClosestPoint(pointGeoPoint);
                if (index == -1) {
                    throw new DataStoreException("Selected point outside grid");
                }
                height = geometry.getZ(index);
            }
            // Falls back to the location's z; no z at all throws.
            if (Double.isNaN(height)) height = childLocation.getGeoPoint(now).getZ();
            if (Double.isNaN(height)) throw new DataStoreException(String.format("No z defined for %s", childLocation));
            heights[n] = height;
        }
        return heights;
    }

    public static String getStepsAndPeriod(FewsTimeSeriesHeader header, Period overrulingPeriod) {
        // Empty text when the period isn't fixed; irregular steps show only the period, regular
        // ones the step count too.
        if (!TimeSeriesViewUtils.isPeriodFixed(header, header.getViewPeriod(), overrulingPeriod))
            return "";
        Period period = header.getViewPeriod();
        if (header.getTimeStep() == IrregularTimeStep.INSTANCE)
            return period.toString();
        return header.getTimeStep().getNrOfTimesInPeriod(period) + " time steps in " + period;
    }

    /**
     * Get synch level for the header: 90 for report time series, otherwise from the header, the time series set,
     * the transformation or the default synch level, where -1 means not specified.
     */
    public static int getSynchLevel(FewsTimeSeriesHeader header, int defaultSynchLevel,
                                    int transformationSyncLevel, boolean reportTimeSeries, TaskRunDescriptor taskRunDescriptor) {
        // Precedence: report series, the header's own level, temporary, historical event, external
        // series of what-if runs, then the set level checked against the transformation, then the
        // default.
        if (reportTimeSeries) return 90;
        int headerSynchLevel = header.getSynchLevel();
        if (headerSynchLevel != -1) return headerSynchLevel;
        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        TimeSeriesType timeSeriesType = timeSeriesSet.getTimeSeriesType();
        if (timeSeriesType.isTemporary()) return 9;
        if (timeSeriesType == TimeSeriesType.HISTORICAL_EVENT) return 4;

        // external series of a what-if scenario run
        if (timeSeriesType.isExternal() && !header.getTaskRunDescriptor().getTaskDescriptor().getWhatIfScenarioDescriptor().isNone()) {
            return 9;
        }

        int timeSeriesSetSyncLevel = timeSeriesSet.getSynchLevel();
        // Synch level 5 on the set is refused inside a task run: an error is logged and the set
        // level is treated as unset.
        if (!taskRunDescriptor.isNone() && timeSeriesSetSyncLevel == 5) {
            log.error("Config.Error: Synch level 5 is not allowed in workflow%n%s",
                    taskRunDescriptor.getRunTime().getRunningModuleConfigFile());
            timeSeriesSetSyncLevel = -1;
        }
        // A set level that conflicts with the transformation's is logged, and the transformation's
        // wins.
        if (timeSeriesSetSyncLevel != -1) {
            if (transformationSyncLevel == -1) return timeSeriesSetSyncLevel;
            if (timeSeriesSetSyncLevel == transformationSyncLevel) return timeSeriesSetSyncLevel;
            log.error("Config.Error: Synch level %d is required for %s", transformationSyncLevel, timeSeriesSet);
            return transformationSyncLevel;
        }

        // The transformation level replaces the default. With neither, the level follows type and
        // value type: an external non-grid set without cycle gives 1, a simulated grid gives 2.
        defaultSynchLevel = transformationSyncLevel != -1 ? transformationSyncLevel : defaultSynchLevel;
        if (defaultSynchLevel == -1) {
            if (timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL && !header.getTimeSeriesSet().getCycle().isNone())
                return 4;
            if (timeSeriesSet.getValueType() == TimeSeriesValueType.GRID)
                return !timeSeriesType.isSimulated() ? 6 : 2;
            return !timeSeriesType.isSimulated() ? 1 : 0;
        }
        // Defaults that don't suit the type are logged and replaced.
        if (timeSeriesType.isSimulated() && defaultSynchLevel == 1) {
            log.error("Config.Error: Default synch level 1 is not allowed for simulated %s", timeSeriesSet);
            return 0;
        }
        if (timeSeriesType.isExternal() && defaultSynchLevel == 0) {
            log.error("Config.Error: Default synch level 0 is not allowed for external %s", timeSeriesSet);
            return 1;
        }
        if (timeSeriesSet.getValueType() == TimeSeriesValueType.GRID && defaultSynchLevel == 1) {
            log.error("Config.Error: Synch level 1 is not allowed for grid data %s", timeSeriesSet);
            return 6;
        }
        return defaultSynchLevel;
    }

    static int remainLastCreatedModifiers(TimeSeriesBlob[] blobs, int blobCount, ModifierTypes modifierTypes) {
        // For each modifier type that allows only its last created modifier, keeps the blob with
        // the latest creation time, compacting the array in place and returning the new count.
        if (blobCount == 0) return 0;
        Map<String, ModifierDescriptor> modifierTypeToLastCreated = null;
        boolean replaced = false;
        // Walks backwards, so on equal creation times the later blob in the array wins, because >=
        // keeps the one already stored.
        for (int n = blobCount - 1; n >= 0; n--) {
            TimeSeriesBlob blob = blobs[n];
            ModifierDescriptor modifierDescriptor = blob.getModifierDescriptor();
            assert modifierDescriptor != null;
            assert !modifierDescriptor.isNone();
            assert modifierDescriptor.isEnabled();
            assert modifierDescriptor.isVisible();
            String modType = modifierDescriptor.getModType();
            assert modifierTypes.getModifierType(modType) != null || modifierTypes.isUndefined();
            if (modifierTypes.onlyLastCreatedModifierShouldBeEnabled(modType)) {
                if (modifierTypeToLastCreated == null) {
                    modifierTypeToLastCreated = new HashMap<>();
                }
                ModifierDescriptor previous = modifierTypeToLastCreated.put(modType, modifierDescriptor);
                if (previous != null) {
                    replaced = true;
                    if (previous.getCreationTime() >= modifierDescriptor.getCreationTime()) {
                        modifierTypeToLastCreated.put(modType, previous);
                    }
                }
            }
        }
        // No type had two blobs, so nothing is dropped.
        if (!replaced) {
            return blobCount;
        }
        // In-place compaction keeps order. Example: X(5), Y, X(9) with X limited gives Y, X(9) and
        // count 2. Slots past the count are left as they were.
        int to = 0;
        for (int from = 0; from < blobCount; from++) {
            TimeSeriesBlob blob = blobs[from];
            if (!modifierTypes.onlyLastCreatedModifierShouldBeEnabled(blob.getModifierDescriptor().getModType())
                    || modifierTypeToLastCreated.get(blob.getModifierDescriptor().getModType()) == blob.getModifierDescriptor()) {
                if (from != to) {
                    blobs[to] = blob;
                }
                to++;
            }
        }
        return to;
    }

    static TimeSeriesModifier convertFromSystemUnits(TimeSeriesModifier modifier, Parameter parameter, Location location, RatingCurveParameters ratingCurveParameters, boolean displayUnitsUsed, boolean localDatum, long now) {
        // Modifier form of the read conversion: display units and datum only, no read
        // transformation; the modifier is returned unchanged when neither applies.
        if (!displayUnitsUsed && localDatum) return modifier;
        if (modifier instanceof RatingCurveModifier) {
            RatingCurveModifier ratingCurveModifier = (RatingCurveModifier) modifier;
            float stageMultiplier = 1;
            float stageExtraIncrement = 0;
            if (displayUnitsUsed) {
                UnitConversion unitConversion = ratingCurveParameters.getRatingCurveDischargeParameter().getGroup().getDisplayUnitConversion();

                if (unitConversion != null)
                    ratingCurveModifier = ratingCurveModifier.applyDischargeUnitConversion(unitConversion.getMultiplier(), unitConversion.getIncrement());

                unitConversion = ratingCurveParameters.getRatingCurveStageParameter().getGroup().getDisplayUnitConversion();
                if (unitConversion != null) {
                    stageMultiplier = unitConversion.getMultiplier();
                    stageExtraIncrement = unitConversion.getIncrement();
                }
            }
            // Datum is added only when the stage group has one, scaled by the stage multiplier,
            // with z taken at now.
            if (ratingCurveParameters.getRatingCurveStageParameter().getGroup().hasDatum() && !localDatum) {
                stageExtraIncrement = (float) (stageExtraIncrement + location.getGeoPoint(now).getZ() * stageMultiplier);
            }
            return ratingCurveModifier.applyStageUnitConversion(stageMultiplier, stageExtraIncrement);
        } else {
            // The display conversion is used only with display units, the datum only for a
            // non-local datum and a group that has one.
            UnitConversion unitConversion = displayUnitsUsed ? parameter.getGroup().getDisplayUnitConversion() : null;
            boolean hasDatum = !localDatum && parameter.getGroup().hasDatum();
            if (unitConversion == null && !hasDatum) return modifier;
            float multiplier = unitConversion == null ? 1 : unitConversion.getMultiplier();
            float increment = unitConversion == null ? 0 : unitConversion.getIncrement();
            if (hasDatum) {
                increment = (float) (increment + location.getGeoPoint(now).getZ() * multiplier);
            }
            return modifier.applyUnitConversion(multiplier, increment);
        }
    }

    /**
     * <p>Apply inverse unit conversion.</p><br>
     * <b>Warning: doesn't use the read transformation.</b>
     */
    static TimeSeriesModifier convertToSystemUnits(TimeSeriesModifier modifier, Parameter parameter, Location location, RatingCurveParameters ratingCurveParameters, boolean displayUnitsUsed, boolean localDatum, long now) {
        // Inverse of convertFromSystemUnits: v / m − inc / m, then the datum z subtracted in
        // stored units.
        if (!displayUnitsUsed && localDatum) return modifier;
        if (modifier instanceof RatingCurveModifier) {
            RatingCurveModifier ratingCurveModifier = (RatingCurveModifier) modifier;
            UnitConversion unitConversion = ratingCurveParameters.getRatingCurveStageParameter().getGroup().getDisplayUnitConversion();
            float stageMultiplier = 1;
            float stageExtraIncrement = 0;
            if (displayUnitsUsed && unitConversion != null) {
                stageMultiplier = 1 / unitConversion.getMultiplier();

                stageExtraIncrement = -unitConversion.getIncrement() / unitConversion.getMultiplier();
            }
            // Stage conversion and datum are applied first, then discharge is converted on that
            // result.
            if (!localDatum && ratingCurveParameters.getRatingCurveStageParameter().getGroup().hasDatum()) {
                stageExtraIncrement = (float) (stageExtraIncrement - location.getGeoPoint(now).getZ());
            }
            RatingCurveModifier result = ratingCurveModifier.applyStageUnitConversion(stageMultiplier, stageExtraIncrement);
            unitConversion = ratingCurveParameters.getRatingCurveDischargeParameter().getGroup().getDisplayUnitConversion();
            if (displayUnitsUsed && unitConversion != null) {
                result = result.applyDischargeUnitConversion(
                        1 / unitConversion.getMultiplier(),
                        -unitConversion.getIncrement() / unitConversion.getMultiplier());
            }
            return result;
        } else {
            UnitConversion unitConversion = parameter.getGroup().getDisplayUnitConversion();
            // With a datum the inverse display factors and −z go in one call; without one only the
            // display inverse, else the modifier is returned unchanged.
            if (!localDatum && parameter.getGroup().hasDatum()) {
                float multiplier = displayUnitsUsed && unitConversion != null ? 1 / unitConversion.getMultiplier() : 1;
                float increment = displayUnitsUsed && unitConversion != null ? -unitConversion.getIncrement() / unitConversion.getMultiplier() : 0;
                return modifier.applyUnitConversion(multiplier, (float) (increment - location.getGeoPoint(now).getZ()));
            }
            if (displayUnitsUsed && unitConversion != null)
                return modifier.applyUnitConversion(1 / unitConversion.getMultiplier(), -unitConversion.getIncrement() / unitConversion.getMultiplier());
        }
        return modifier;
    }

    static TimeSeriesQueries getModifierQueries(TimeSeriesSets timeSeriesSets, TimeSeriesBlobs cache, Period requestPeriod, TaskRunDescriptor taskRunDescriptor, RegionModuleInstanceDescriptors moduleInstanceDescriptors) {
        TimeSeriesGroups timeSeriesGroups = cache.getTimeSeriesGroups();
        // Modifier queries for every set, location and member, with the ensemble resolved as if
        // only main were running.
        TimeSeriesQueries queries = new TimeSeriesQueries(10);
        TimeSeriesGroupFilter filter = new TimeSeriesGroupFilter();

        timeSeriesSets.forEach((timeSeriesSet) -> {
            Ensemble componentEnsemble = getEnsemble(timeSeriesSet.forAnyLocation(), Ensemble.ONLY_MAIN, cache,
                    taskRunDescriptor, cache.getEnsembles());
            buildQueries(timeSeriesGroups, filter, timeSeriesSet, timeSeriesSet.getLocations(requestPeriod),
                    componentEnsemble, cache, moduleInstanceDescriptors, queries);

        });
        return queries;
    }

    private static void buildQueries(TimeSeriesGroups timeSeriesGroups, TimeSeriesGroupFilter filter,
                                     TimeSeriesSet timeSeriesSet, Locations locations,
                                     Ensemble componentEnsemble,
                                     TimeSeriesBlobs cache, RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                     TimeSeriesQueries queries) {

        // MAIN is always queried, plus each member of the resolved ensemble.
        locations.forEach((location) -> {
            buildQueries(EnsembleMember.MAIN, timeSeriesGroups, filter, timeSeriesSet, location,
                    cache, moduleInstanceDescriptors, queries);
            componentEnsemble.forEach(ensembleMember -> {
                buildQueries(ensembleMember, timeSeriesGroups, filter, timeSeriesSet, location,
                        cache, moduleInstanceDescriptors, queries);
            });
        });
    }

    private static void buildQueries(EnsembleMember ensembleMember, TimeSeriesGroups timeSeriesGroups,
                                     TimeSeriesGroupFilter filter, TimeSeriesSet timeSeriesSet, Location location,
                                     TimeSeriesBlobs cache, RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                     TimeSeriesQueries queries) {
        // Looks up the modifier group of this location and member; none means no query.
        filter.apply(timeSeriesSet.forAnyLocation(), location, ensembleMember != EnsembleMember.MAIN, true);
        TimeSeriesGroup timeSeriesGroup = timeSeriesGroups.get(filter);

        if (timeSeriesGroup == null) return;

        ModuleInstanceDescriptors moduleInstanceDescriptors2 = timeSeriesSet.getModuleInstanceDescriptors();
        // No module instances gives a NONE query and one gives a query for it. With several, the
        // cache is asked which ones have modifier data: null means no query, NONE one query
        // without a module instance.
        if (moduleInstanceDescriptors2.isNone()) {
            queries.add(timeSeriesGroup, ModuleInstanceDescriptor.NONE, ensembleMember, Period.ANY_TIME);
        } else if (moduleInstanceDescriptors2.size() == 1) {
            ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors2.get(0);
            queries.add(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, Period.ANY_TIME);
        } else {
            ModuleInstanceDescriptors moduleInstanceModuleInstanceDescriptors = cache.getModuleInstanceModuleInstanceDescriptors(timeSeriesGroup, moduleInstanceDescriptors2,
                    ensembleMember, timeSeriesGroup.getTimeSeriesType(), moduleInstanceDescriptors, !timeSeriesSet.forAnyLocation().isFilterModuleInstanceSet());
            if (moduleInstanceModuleInstanceDescriptors == null) return;
            if (moduleInstanceModuleInstanceDescriptors.isNone()) {
                queries.add(timeSeriesGroup, ModuleInstanceDescriptor.NONE, ensembleMember, Period.ANY_TIME);
                return;
            }
            moduleInstanceModuleInstanceDescriptors.forEach((moduleInstanceDescriptor ->
                    queries.add(timeSeriesGroup, moduleInstanceDescriptor,
                            ensembleMember, Period.ANY_TIME))
            );
        }
    }

    static void findModifierTimeSeriesKeys(TimeSeriesSets timeSeriesSets, TimeSeriesGroups modifierTimeSeriesGroups,
                                           Period requestPeriod, boolean includeEnsembles,
                                           RegionModuleInstanceDescriptors moduleInstanceDescriptors, TimeSeriesBlobs cache,
                                           TimeSeriesKeys keys) {

        // Collects keys of modifier series for every set and location into keys.
        TimeSeriesGroupFilter filter = new TimeSeriesGroupFilter();
        TimeSeriesKeys keys2 = new TimeSeriesKeys(); // allocated once for the complete time series sets
        for (int n = 0, size = timeSeriesSets.size(); n < size; n++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(n);
            Locations locations = timeSeriesSet.getLocations(requestPeriod);
            for (int i = 0, locationsSize = locations.size(); i < locationsSize; i++) {
                Location location = locations.get(i);
                // Members are gathered from all sets together, and the filter's ensemble flag
                // follows the first of them.
                EnsembleMember[] ensembleMembers = getEnsembleMember(timeSeriesSets, includeEnsembles, cache.getEnsembles());
                filter.apply(timeSeriesSet.forAnyLocation(), location, ensembleMembers[0] != EnsembleMember.MAIN, true);
                // The modifier group is created in modifierTimeSeriesGroups when absent.
                TimeSeriesGroup timeSeriesGroup = modifierTimeSeriesGroups.getNewOrExistingTimeSeriesGroup(filter);

                for (EnsembleMember ensembleMember : ensembleMembers) {
                    if (timeSeriesSet.getModuleInstanceDescriptors().isNone()) {
                        assert timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE || timeSeriesSet.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT;
                        keys.add(timeSeriesGroup, (String) null, ensembleMember);
                    } else if (timeSeriesSet.getModuleInstanceDescriptors().size() == 1) {
                        keys.add(timeSeriesGroup, timeSeriesSet.getModuleInstanceDescriptors().get(0).getPersistentId(), ensembleMember);
                    } else {
                        // For module instance sets the filter switches to the plain, non-modifier
                        // group to find which module instances stored data; each id found is then
                        // added with the modifier group. The filter stays switched until the next
                        // apply.
                        filter.setEnsemble(!timeSeriesSet.getEnsembleSelection().isNone() && timeSeriesSet.getEnsembleSelection() != EnsembleSelection.ONLY_MAIN);
                        filter.setModifier(false);
                        TimeSeriesGroup atomicTimeSeriesGroup = modifierTimeSeriesGroups.get(filter);
                        if (atomicTimeSeriesGroup == null) continue;

                        // keys2 is shared across the whole call and cleared before each lookup.
                        keys2.clear();
                        String ensembleId = ensembleMember == EnsembleMember.MAIN ? null : ensembleMember.getEnsembleId();
                        String memberId = ensembleMember == EnsembleMember.MAIN ? null : ensembleMember.getId();
                        cache.findTimeSeriesKeys(atomicTimeSeriesGroup, timeSeriesSet.getModuleInstanceDescriptors(), ensembleId, memberId, null, keys2);
                        for (int m = 0, keysSize = keys2.size(); m < keysSize; m++) {
                            String moduleInstanceId = keys2.getModuleInstanceId(m);
                            keys.add(timeSeriesGroup, moduleInstanceId, ensembleMember);
                        }
                    }
                }

            }

        }
    }

    private static EnsembleMember[] getEnsembleMember(TimeSeriesSets timeSeriesSets, boolean includeEnsembles, Ensembles ensembles) {
        // Union of the members of all sets with a selection; MAIN alone when ensembles are
        // excluded or none are found. The HashSet gives no fixed order.
        if (!includeEnsembles) return new EnsembleMember[]{EnsembleMember.MAIN};
        Set<EnsembleMember> ensembleMembers = new HashSet<>();
        for (int n = 0; n < timeSeriesSets.size(); n++) {
            EnsembleSelection ensembleSelection = timeSeriesSets.get(n).getEnsembleSelection();
            if (ensembleSelection.isNone()) continue;
            Ensemble ensemble = ensembleSelection.toEnsemble(ensembleSelection.getEnsembleId(), ensembles);
            for (int i = 0; i < ensemble.size(); i++) {
                ensembleMembers.add(ensemble.get(i));
            }
        }
        if (ensembleMembers.isEmpty()) return new EnsembleMember[]{EnsembleMember.MAIN};
        return EnsembleMember.clasz.newArrayFrom(ensembleMembers);
    }

    public static <H extends TimeSeriesHeader> TimeSeriesArray<H> getBuffer(ThreadLocalCache<TimeSeriesArray<H>> readerThreadLocal) {
        // Takes the thread's cached buffer array, or a new empty one when none is cached.
        TimeSeriesArray<H> array = readerThreadLocal.clear();
        return array != null ? array : new TimeSeriesArray<>(TimeSeriesHeader.NONE);
    }

    public static <H extends TimeSeriesHeader> void setBuffer(ThreadLocalCache<TimeSeriesArray<H>> readerThreadLocal, TimeSeriesArray<H> array) {
        // The array is cleared before it goes back into the cache, weighted by its memory size.
        array.clear();
        readerThreadLocal.set(array, array.getMemorySize());
    }

    public static TimeSeriesQueries getTimeSeriesQueries(TimeSeriesGroups modifiers, TimeSeriesSet timeSeriesSet, Period period) {
        // One query per location and module instance for MAIN over the period, using plain groups
        // found in modifiers.
        Locations locations = timeSeriesSet.getLocations(period);
        TimeSeriesQueries result = new TimeSeriesQueries(locations.size());
        TimeSeriesGroupFilter filter = new TimeSeriesGroupFilter();
        ModuleInstanceDescriptors moduleInstanceDescriptors = timeSeriesSet.getModuleInstanceDescriptors();
        locations.forEach(l -> {
            filter.apply(timeSeriesSet.forAnyLocation(), l, false, false);
            TimeSeriesGroup timeSeriesGroup = modifiers.get(filter);
            if (timeSeriesGroup == null) return;
            assert timeSeriesGroup.isResolved();
            moduleInstanceDescriptors.forEach(moduleInstanceDescriptor -> result.add(timeSeriesGroup, moduleInstanceDescriptor, EnsembleMember.MAIN, period));
        });
        return result;
    }

    public static TimeSeriesSet getEveryLocationTimeSeriesSet(UniqueList<TimeSeriesSet> locationTimeSeriesSets,
                                                              TimeSeriesSet existingLocationTimeSeriesSet, RegionConfig regionConfig,
                                                              TimeSeriesGroup timeSeriesGroup, String moduleInstanceId,
                                                              EnsembleMember ensembleMember, RelativePeriod everyLocationRunPeriod,
                                                              Location anyLocation, LocationRelation toAnyLocation,
                                                              boolean synchronizeConfig, TimeSeriesSet.Builder builder) {
        // The existing set is reused when it matches the group apart from locations, has exactly
        // the given module instance (or none for a null id) and the member's selection.
        if (existingLocationTimeSeriesSet != null && timeSeriesGroup.appliesIgnoreLocations(existingLocationTimeSeriesSet)
                && moduleInstanceEquals(existingLocationTimeSeriesSet.getModuleInstanceDescriptors(), moduleInstanceId)
                && existingLocationTimeSeriesSet.getEnsembleSelection().equals(ensembleMember.toSelection())) {
            // When synchronizing config, an unknown location is created as a temporary location
            // before reuse.
            if (synchronizeConfig) {
                Location configLocation = regionConfig.getLocations().getByPersistentId(timeSeriesGroup.getLocationId());
                if (configLocation == null) {
                    regionConfig.getLocations().createTemporaryLocationBuilder().setId(timeSeriesGroup.getLocationId()).build();
                }
            }
            return existingLocationTimeSeriesSet;
        }
        // Otherwise a new set is built and interned, so equal sets share one instance; null when
        // none can be built.
        TimeSeriesSet result = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup, moduleInstanceId,
                ensembleMember, -1, regionConfig, everyLocationRunPeriod, anyLocation, toAnyLocation, true, synchronizeConfig, builder);
        if (result == null) return null;
        return locationTimeSeriesSets.intern(result);
    }

    private static boolean moduleInstanceEquals(ModuleInstanceDescriptors moduleInstanceDescriptors, String moduleInstanceId) {
        // None matches only a null id; a set of several never matches.
        if (moduleInstanceDescriptors.isNone()) return moduleInstanceId == null;
        if (moduleInstanceDescriptors.size() != 1) return false;
        ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(0);
        return moduleInstanceDescriptor.idEquals(moduleInstanceId);
    }

    public static TimeSeriesArrays<FewsTimeSeriesHeader> sumQualifierGroups(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays,
                                                                            QualifierGroups qualifierGroups, RegionQualifiers qualifiers,
                                                                            TimeSeriesSet.Builder builder) {
        // Sums arrays whose qualifiers differ only by qualifiers in the given groups.
        if (qualifierGroups.isNone()) return timeSeriesArrays;

        TimeSeriesArrays<FewsTimeSeriesHeader> arrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, timeSeriesArrays.size());

        // Arrays are grouped by their set rebuilt without those qualifiers, and LinkedHashMap
        // keeps first-seen order. Writable modes become READ_ONLY, so the rebuilt set can't be
        // written.
        Map<TimeSeriesSet, TimeSeriesArrays<FewsTimeSeriesHeader>> groupedTimeSeriesSet = new LinkedHashMap<>();
        timeSeriesArrays.forEach(array -> {
            FewsTimeSeriesHeader header = array.getHeader();
            QualifierSet qualifierSet = header.getQualifierSet().removeGroups(qualifierGroups, qualifiers);
            TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
            TimeSeriesReadWriteMode readWriteMode = timeSeriesSet.getReadWriteMode().isWritable() ? TimeSeriesReadWriteMode.READ_ONLY : timeSeriesSet.getReadWriteMode();

            groupedTimeSeriesSet.computeIfAbsent(
                    builder.setAll(timeSeriesSet).setQualifierSet(qualifierSet).setOriginalLocations(header.getOriginalLocation())
                            .setReadWriteMode(readWriteMode).build(), (s) -> new TimeSeriesArrays(FewsTimeSeriesHeader.class, 1)).add(array);
        });
        for (Map.Entry<TimeSeriesSet, TimeSeriesArrays<FewsTimeSeriesHeader>> entry : groupedTimeSeriesSet.entrySet()) {
            TimeSeriesSet newTimeSeriesSet = entry.getKey();
            TimeSeriesArrays<FewsTimeSeriesHeader> summandArrays = entry.getValue();
            TimeSeriesArray<FewsTimeSeriesHeader> first = summandArrays.get(0);
            FewsTimeSeriesHeader header = first.getHeader();
            // A lone array whose qualifier set is unchanged (the same instance) passes through;
            // otherwise all arrays of a group are summed under a header of the new set. Example:
            // qualifiers {a, g1} and {a, g2}, with g1 and g2 in a removed group, both map to {a}
            // and are summed.
            if (summandArrays.size() == 1 && header.getQualifierSet() == newTimeSeriesSet.getQualifierSet()) {
                arrays.add(first);
            } else {
                TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = TimeSeriesUtils.combine(summandArrays,
                        header.createCopyNewTimeSeriesSetAndLocation(newTimeSeriesSet, header.getLocation(), header.getOriginalLocation()),
                        AggregationType.SUM);
                arrays.add(timeSeriesArray);
            }
        }
        return arrays;
    }

    public static TimeSeriesInfos sumQualifierGroups(TimeSeriesInfos arrays,
                                                     QualifierGroups qualifierGroups, RegionQualifiers qualifiers,
                                                     TimeSeriesSet.Builder builder) {
        if (qualifierGroups.isNone()) return arrays;

        // Same grouping for infos; the result holds at most one entry per input and is trimmed to
        // the group count.
        TimeSeriesInfo[] result = new TimeSeriesInfo[arrays.size()];

        Map<TimeSeriesSet, List<TimeSeriesInfo>> groupedTimeSeriesSet = new LinkedHashMap<>();
        arrays.forEach(array -> {
            TimeSeriesSet.AnyLocation timeSeriesSet = array.getTimeSeriesSet();
            QualifierSet qualifierSet = timeSeriesSet.getQualifierSet().removeGroups(qualifierGroups, qualifiers);
            TimeSeriesReadWriteMode readWriteMode = timeSeriesSet.getReadWriteMode().isWritable() ? TimeSeriesReadWriteMode.READ_ONLY : timeSeriesSet.getReadWriteMode();
            groupedTimeSeriesSet.computeIfAbsent(
                    builder.setAll(timeSeriesSet).setQualifierSet(qualifierSet).setOriginalLocations(array.getOriginalLocation())
                            .setReadWriteMode(readWriteMode).build(), (s) -> new ArrayList<>(1)).add(array);
        });
        int n = 0;
        for (Map.Entry<TimeSeriesSet, List<TimeSeriesInfo>> entry : groupedTimeSeriesSet.entrySet()) {
            TimeSeriesSet newTimeSeriesSet = entry.getKey();
            List<TimeSeriesInfo> summandArrays = entry.getValue();
            TimeSeriesInfo first = summandArrays.get(0);
            if (summandArrays.size() == 1 && first.getQualifierSet() == newTimeSeriesSet.getQualifierSet()) {
                result[n++] = first;
            } else {
                // A combined info is rebuilt as SimulatedHistoricTimeSeriesInfo, with statistics
                // from the combination and identity fields from the first info.
                TimeSeriesInfo timeSeriesInfo = TimeSeriesInfo.combine(TimeSeriesInfo.clasz.newArrayFrom(summandArrays));
                result[n++] = new SimulatedHistoricTimeSeriesInfo(newTimeSeriesSet.forAnyLocation(), first.getLocation(), first.getOriginalLocation(), first.getEnsembleMember(),
                        first.getFilterModuleInstanceSetResult(), timeSeriesInfo.getFlags(), timeSeriesInfo.getFirstValue(),
                        timeSeriesInfo.getFirstValueTime(), timeSeriesInfo.getLastValue(), timeSeriesInfo.getLastValueTime(),
                        timeSeriesInfo.getMaxHistoryWarningLevel(), timeSeriesInfo.getMinHistoryValue(), timeSeriesInfo.getMinHistoryValueTime(),
                        timeSeriesInfo.getMaxHistoryValue(), timeSeriesInfo.getMaxHistoryValueTime(), first.getModuleRunDescriptor(), first.isActive());
            }
        }
        return new TimeSeriesInfos(TimeSeriesInfo.clasz.resizeArray(result, n));
    }

    static void checkHeaderClasses(TimeSeriesHeader header) {
        // Exact class test: subclasses are refused too.
        if (header.getClass() != FewsTimeSeriesHeader.class)
            throw new IllegalArgumentException(String.format("Header class of array should be FewsTimeSeriesHeader and not %s", header.getClass()));
    }

    static TimeSeriesQueries getModifierQueries(FewsTimeSeriesHeaders headers) {
        // Queries are created lazily; NONE is returned when no header has a modifier group to
        // query.
        TimeSeriesQueries queries = null;

        for (int n = 0, size = headers.size(); n < size; n++) {
            FewsTimeSeriesHeader header = headers.get(n);
            queries = addModifierQuery(queries, header);
        }
        if (queries == null) return TimeSeriesQueries.NONE;
        return queries;
    }

    private static TimeSeriesQueries addModifierQuery(TimeSeriesQueries queries, FewsTimeSeriesHeader header) {
        TimeSeriesGroup timeSeriesGroups = header.getResolvedTimeSeriesGroups();
        if (timeSeriesGroups == null) return queries;
        for (int n = 0, size = timeSeriesGroups.size(); n < size; n++) {
            TimeSeriesGroup timeSeriesGroup = timeSeriesGroups.get(n);
            if (!timeSeriesGroup.isModifier()) continue;
            ModuleInstanceDescriptor moduleInstanceDescriptor = getModuleInstanceDescriptor(header, timeSeriesGroup.getTimeSeriesType());
            // Module-instance groups need a resolved module instance. The query uses the stored
            // view period and the external forecast time, with no writing activity.
            if (!moduleInstanceDescriptor.isNone() || !timeSeriesGroup.isModuleInstance()) {
                EnsembleMember ensembleMember = timeSeriesGroup.isEnsemble() ? header.getEnsembleMember() : EnsembleMember.MAIN;
                if (queries == null) queries = new TimeSeriesQueries(1);
                queries.add(timeSeriesGroup, moduleInstanceDescriptor,
                        ensembleMember, header.getStoredViewPeriod(), header.getExternalForecastTime(), SystemActivityDescriptor.NONE);
            }
        }
        return queries;
    }

    static boolean isModifierGroupAvailable(FewsTimeSeriesHeader header) {
        return TimeSeriesGroup.containsModifier(header.getResolvedTimeSeriesGroups());
    }

    static boolean isDataAfterVirtualTimeHidden(TimeSeriesSet timeSeriesSet) {
        // Hiding applies to external historical sets only, not at synch level 4, and only when
        // VirtualTime reports its time as set.
        if (timeSeriesSet.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL)
            return false;
        if (timeSeriesSet.getSynchLevel() == 4) return false;
        return VirtualTime.isWaterCoachTimeSet();
    }

    /**
     * Get the last external forecast time of the time series sets, or the last value time when there is none.
     */
    public static long getLastTime(TimeSeriesView view, TimeSeriesSets timeSeriesSets) throws DataStoreException {
        // Changes the view's settings and leaves them changed: overrule always, any time, and only
        // the two statistics needed.
        view.setOverruleViewPeriodAlways(true);
        view.setOverrulingViewPeriod(Period.ANY_TIME);
        view.setCalculatedStatistics(TimeSeriesInfoStatistics.LAST_EXTERNAL_FORECAST_TIME | TimeSeriesInfoStatistics.LAST_VALUE);
        TimeSeriesInfo info = view.readInfos(timeSeriesSets).combine();
        long time = info.getLastExternalForecastTime();
        // Falls back to the last value time when no forecast time was found.
        if (time == Long.MIN_VALUE) time = info.getLastValueTime();
        return time;
    }

    public static CharSequence[] getResolvedQualifierSetIds(FewsTimeSeriesHeader header) {
        TimeSeriesGroup timeSeriesGroups = header.getResolvedTimeSeriesGroups();
        // No groups gives an empty array and one group its id; more ids are de-duplicated, with no
        // fixed order.
        if (timeSeriesGroups == null) return Clasz.strings.emptyArray();
        if (timeSeriesGroups.size() == 1) return new CharSequence[]{timeSeriesGroups.get(0).getQualifierSetId()}; // Optimized standard case
        Set<CharSequence> result = new HashSet<>();
        for (int n = 0, size = timeSeriesGroups.size(); n < size; n++) {
            TimeSeriesGroup timeSeriesGroup = timeSeriesGroups.get(n);
            result.add(timeSeriesGroup.getQualifierSetId());
        }
        return Clasz.charSequences.newArrayFrom(result);
    }

    public static TimeSeriesGroup getMainTimeSeriesGroup(TimeSeriesGroup timeSeriesGroup, TimeSeriesSet timeSeriesSet) {
        TimeSeriesGroup timeSeriesGroupArray = timeSeriesGroup;
        // Returns the first atomic group only when it is plain, has the set's type and no
        // qualifier aggregation is configured; else null.
        if (timeSeriesGroupArray == null) return null;
        TimeSeriesGroup first = timeSeriesGroupArray.get(0);
        if (first.isModifier()) return null;
        if (first.getTimeSeriesType() != timeSeriesSet.getTimeSeriesType()) return null;
        if (!timeSeriesSet.getReadTransformation().getQualifierAggregationType().isNone()) return null;
        return first;
    }

    public static boolean isValidModifierType(ModifierTypes modifierTypes, String modType) {
        // Undefined modifier types accept anything; unknown types are logged at debug level and
        // refused.
        if (modifierTypes.isUndefined()) return true;
        assert modType != null;
        if (modifierTypes.getModifierType(modType) != null) return true;
        log.debug("Modifier type %s not found in region config", modType);
        return false;
    }

    static long[] mergeTimes(long[][] timeSets) {
        // Empty input gives an empty array, and identical arrays give the first one itself, in its
        // own order. Otherwise the union is de-duplicated and sorted descending: {3, 1} and {2, 1}
        // give {3, 2, 1}.
        if (timeSets.length == 0) {
            return Clasz.longs.emptyArray();
        }
        if (allEqualsFirst(timeSets)) return timeSets[0];
        TimeSet timeSet = new TimeSet(2);
        for (long[] timeSet1 : timeSets) {
            timeSet.addAll(timeSet1);
        }
        long[] times = timeSet.toArray();
        Arrays.sort(times);
        LongArrayUtils.reverse(times);
        return times;
    }

    private static boolean allEqualsFirst(long[][] timeSets) {
        // Compares by content with Arrays.equals and needs at least one array.
        long[] first = timeSets[0];
        for (int n = 1; n < timeSets.length; n++) {
            long[] timeSet = timeSets[n];
            if (!Arrays.equals(first, timeSet)) return false;
        }
        return true;
    }

    static String getAmalgamatedRunsText(Set<SystemActivityDescriptor> mwSystemActivityDescriptors) {
        // Example: two service activities and three others give "3 runs and 2 pi service
        // sessions".
        int serviceRuns = CollectionUtils.count(mwSystemActivityDescriptors, (sa) -> sa.getType() == SystemActivityType.SERVICE);
        int runRuns = mwSystemActivityDescriptors.size() - serviceRuns;
        ArrayBuilder runTimesBuilder = Clasz.strings.newArrayBuilder();
        if (runRuns > 0) runTimesBuilder.add(runRuns + " runs");
        if (serviceRuns > 0) runTimesBuilder.add(serviceRuns + " pi service sessions");
        return TextUtils.join(runTimesBuilder.build(), " and ");
    }

    static String getPeriodPerTimeStep(TimeSeriesBlob[] overwritingBlobs, TimeSteps timeSteps) {
        // Joins blob periods per encoded time step and prints each as id, period and duration. The
        // id is the configured one, else the step text, else the raw code when it can't be
        // decoded; HashMap order.
        Map<String, Period> timeStepToPeriod = new HashMap<>();
        for (TimeSeriesBlob blob : overwritingBlobs) {
            String timeStepCode = blob.getTimeSeriesGroup().getEncodedTimeStep();
            Period period = timeStepToPeriod.get(timeStepCode);
            timeStepToPeriod.put(timeStepCode, period == null ? blob.getPeriod() : blob.getPeriod().join(period));
        }
        List<String> overwritingDetails = new ArrayList<>();
        for (Map.Entry<String, Period> entry : timeStepToPeriod.entrySet()) {
            TimeStep timeStep = TimeStepUtils.decode(entry.getKey());
            String timeStepString = timeStep == null ? entry.getKey() : TextUtils.defaultIfNull(timeSteps.getConfiguredId(timeStep), timeStep.toString());
            Period period = entry.getValue();
            overwritingDetails.add(timeStepString + " " + period + " " + TimeSpan.formatTimeSpan(period.getDuration()));
        }
        return TextUtils.join(overwritingDetails.toArray(), ", ");
    }

    static TaskRunDescriptor getMostRecentTaskRunDescriptor(TimeSeriesBlob[] overwritingBlobs) {
        // Blobs without a task run are ignored. On equal creation times the first wins, since only
        // a strictly greater time replaces it; NONE when no blob has a task run.
        long mostRecentOverwriteCreationTime = Long.MIN_VALUE;
        TaskRunDescriptor mostRecentTaskRunDescriptor = TaskRunDescriptor.NONE;
        for (TimeSeriesBlob prunedBlob : overwritingBlobs) {
            if (prunedBlob.getTaskRunDescriptor().isNone()) continue;
            if (prunedBlob.getCreationTime() > mostRecentOverwriteCreationTime) {
                mostRecentOverwriteCreationTime = prunedBlob.getCreationTime();
                mostRecentTaskRunDescriptor = prunedBlob.getTaskRunDescriptor();
            }
        }
        return mostRecentTaskRunDescriptor;
    }

    public static TimeSeriesArrays<FewsTimeSeriesHeader> convertProfilesToScalarMaps(TimeSeriesArrays<FewsTimeSeriesHeader> arrays, Parameter parameter) {
        TimeSeriesArrays<FewsTimeSeriesHeader> result = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, arrays.size());

        // Arrays whose first geometry is not a profile pass through; profiles become scalar maps
        // of values over chainage.
        arrays.forEach(arr -> {
            Geometry geometry = arr.getFirstGeometryDefinition();
            if (!(geometry instanceof ProfileGeometry)) {
                result.add(arr);
                return;
            }
            FewsTimeSeriesHeader newHeader = arr.getHeader().createForDomainParameter(parameter);
            TimeSeriesArray<FewsTimeSeriesHeader> newArr = new TimeSeriesArray<>(TimeSeriesArray.Type.SCALAR_MAP, newHeader);
            Floats chainageValues = null;
            ProfileGeometry profileGeometry = null;
            for (int i = 0, size = arr.size(); i < size; i++) {
                long time = arr.getTime(i);
                Coverage coverage = arr.getCoverage(i);
                // Missing coverages become missing values.
                if (coverage == null) {
                    newArr.putMissingValue(time);
                } else {
                    ProfileGeometry coverageGeometry = (ProfileGeometry) coverage.getGeometry();
                    // The chainage axis is rebuilt only when the geometry changes, so consecutive
                    // steps with equal geometry share one axis. Each coverage geometry is cast to
                    // ProfileGeometry.
                    if (!Objects.equals(coverageGeometry, profileGeometry)) {
                        profileGeometry = coverageGeometry;
                        chainageValues = toChainageAxis(coverageGeometry);
                    }
                    newArr.putValue(time, new ScalarMap(coverage.getValues(), new Floats[]{chainageValues}));
                }
            }
            result.add(newArr);
        });
        return result;
    }

    public static Floats toChainageAxis(ProfileGeometry geometry) {
        // Chainages are narrowed to float, and the axis is frozen so an axis shared by many maps
        // can't change.
        float[] chainages = Clasz.floats.newArray(geometry.size());
        for (int i = 0; i < chainages.length; i++)
            chainages[i] = (float) geometry.getChainage(i);
        Floats chainageAxis = new Floats(chainages, Float.NaN);
        chainageAxis.freeze();
        return chainageAxis;
    }

}
