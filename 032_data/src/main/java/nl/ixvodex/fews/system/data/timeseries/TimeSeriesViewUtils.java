/*
 * Validates, converts, trims and indexes time series arrays on their way into and out of the data
 * store; every method is a static helper driven by the header's TimeSeriesSet configuration. On
 * read, applyReadConversions scales stored values into display units and onto the global datum. On
 * write, applyWriteConversions applies the reciprocal steps so both directions stay consistent,
 * and restoreOldValuesChangedDueConversionNoise undoes float noise from that round trip. Other
 * helpers compute view, write and gap periods, turn resolved time series groups into
 * TimeSeriesQueries, detect dirty series, resolve ensembles, merge blobs and record read and write
 * counts on the running TaskRunTime. The only shared mutable state is a static cache of the last
 * computed cycle period.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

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
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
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
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.coverage.MismatchGeometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.Output;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.AggregationType;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RatingCurveModifier;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility methods for {@link TimeSeriesView}.
 */
public final class TimeSeriesViewUtils {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Read once from the global properties and false by default. When true,
	 * checkReadTransformationIsWritable skips only its multiplier, divider, incrementer and delay
	 * checks; the other read transformation checks still throw.
	 */
	public static final boolean ALLOW_WRITING_TO_TIME_SERIES_WITH_ON_READ_TRANSFORMATION =
			GlobalProperties.getBoolean("allowWritingToTimeSeriesWithOnReadTransformation", false);
	/**
	 * Appended only to the four exception messages that the global property above can switch off.
	 */
	private static final String DISABLE_TEXT = "You can disable this check for compatibility with 2015.02 by adding allowWritingToTimeSeriesWithOnReadTransformation=true to the global properties";

	private TimeSeriesViewUtils() {
	}

	/**
	 * Holds the most recent result of getLastAvailableCyclePeriod, so equal periods come back as
	 * the same instance. It is a plain static field shared by every caller and is replaced on
	 * every miss.
	 */
	private static Period cachedLastAvailableCyclePeriod = Period.NEVER;

	/**
	 * True as soon as any part of the array's period falls outside the location's visibility
	 * period, because the test is full containment rather than overlap.
	 */
	static boolean containsInvisiblePeriod(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray) {
		final Location location = timeSeriesArray.getHeader().getLocation();
		return !location.getVisibilityPeriod().contains(timeSeriesArray.getPeriod());
	}

	/**
	 * Rejects an array whose type (scalar, coverage, rating curve and so on) differs from the
	 * array type configured on its time series set.
	 */
	static void checkArrayType(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray) {
		final FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
		if (header.getTimeSeriesSet().getArrayType() == timeSeriesArray.getType()) return;
		throw new IllegalArgumentException(String.format("Array type %s does not match with header %s", timeSeriesArray.getType(), header.getTimeSeriesSet().getArrayType()));
	}

	/**
	 * Only longitudinal profiles are checked. Each non-null coverage must use the location's
	 * latest profile geometry (taken at Long.MAX_VALUE), either as the same instance or as an
	 * equal one. Null coverages are missing values and are skipped.
	 */
	static void checkGeometryLongitudinalProfile(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray) {
		final FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
		if ((header.getTimeSeriesSet().getValueType() != TimeSeriesValueType.LONGITUDINAL_PROFILE)) return;
		final ProfileGeometry profileGeometry = header.getLocation().getProfileGeometry(Long.MAX_VALUE);
		for (int i = 0, n = timeSeriesArray.size(); i < n; i++) {
			final Coverage coverage = timeSeriesArray.getCoverage(i);
			if (coverage == null || coverage.getGeometry() == profileGeometry || coverage.getGeometry().equals(profileGeometry))
				continue;
			throw new IllegalArgumentException("It is only allowed to write time profiles that matched the branch definition");
		}
	}

	/**
	 * Checks run in a fixed order: read transformation writability first, then the module instance
	 * set case, then the rules for simulated series. External series pass once the first two
	 * checks pass. A simulated series needs a running workflow, and that workflow must be a
	 * forecast workflow, the "none" workflow, or a set with synch level 9.
	 */
	static void checkTimeSeriesWritable(FewsTimeSeriesHeader header, SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor runningTaskRunDescriptor, ModuleInstanceDescriptor runningModuleInstanceDescriptor) {
		checkReadTransformationIsWritable(header);
		// A header with no resolved module instance whose set lists several module instances
		// cannot be tied to one instance. The three branches only pick which configuration error
		// to log: outside a workflow, outside a module run, or a running instance that is not part
		// of the set.
		if (header.getModuleInstanceDescriptor().isNone() && header.getTimeSeriesSet().getModuleInstanceDescriptors().size() > 1) {
			if (runningTaskRunDescriptor.isNone())
				log.error("Config.Error: Don't use a module instance set %s when writing time series outside a workflow", header.getTimeSeriesSet().getModuleInstanceDescriptors());
			else if (runningModuleInstanceDescriptor.isNone())
				log.error("Config.Error: Don't use a module instance set %s when writing time series outside a module run%n%s",
						header.getTimeSeriesSet().getModuleInstanceDescriptors(), runningTaskRunDescriptor.getRunTime().getRunningModuleConfigFile());
			else
				log.error("Config.Error: When writing time series for module instance set %s the running module instance %s should be part of this set%n%s%n%s",
						header.getTimeSeriesSet().getModuleInstanceDescriptors(), runningModuleInstanceDescriptor,
						runningTaskRunDescriptor.getRunTime().getRunningModuleConfigFile(), runningTaskRunDescriptor.getRunTime().getRunningModuleConfigFile());
			// Returns after logging instead of throwing, so none of the simulated series checks
			// below run for this header.
			return;
		}
		if (!header.getTimeSeriesType().isSimulated()) return;
		// archive integration may write simulated historical series
		if (header.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL && systemActivityDescriptor.getType() == SystemActivityType.ARCHIVE_INTEGRATION) return;
		// A simulated series written outside any task run is rejected here, before the workflow
		// descriptor is dereferenced.
		if (runningTaskRunDescriptor.isNone()) throw new IllegalArgumentException(String.format("Only external data can be written outside a workflow: %s", header));
		// The workflow id is compared with the literal "none"; such workflows bypass the forecast
		// requirement below.
		final boolean isNoneWorkflow = "none".equals(runningTaskRunDescriptor.getTaskDescriptor().getWorkflowId());
		if (!runningTaskRunDescriptor.isForecast() && !isNoneWorkflow) {
			// A set configured with synch level 9 is exempt from the forecast workflow
			// requirement.
			if (header.getTimeSeriesSet().getSynchLevel() == 9) return;
			final String message = String.format("Illegal to write simulated time series from a non forecast workflow%nSet forecast = true for %s in RegionConfigFiles/WorkflowDescriptors.xml%n%s%n%s",
					runningTaskRunDescriptor.getTaskDescriptor().getWorkflowId(), header, runningTaskRunDescriptor.getRunTime().getRunningModuleConfigFile());
			throw new IllegalStateException(message);
		}
	}

	/**
	 * The early return covers sets with no read transformation, no coverage post-processing and no
	 * on-the-fly longitudinal profile. Otherwise, any transformation that cannot be inverted
	 * exactly on write raises IllegalArgumentException with the header in the message.
	 */
	private static void checkReadTransformationIsWritable(FewsTimeSeriesHeader header) {
		final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
		final ReadTransformation readTransformation = timeSeriesSet.getReadTransformation();
		final CoveragePostProcessing coveragePostProcessing = timeSeriesSet.getCoveragePostProcessing();
		if (readTransformation.isNone() && coveragePostProcessing.isNone() && !timeSeriesSet.isOnTheFlyLongitudinalProfile()) return;
		// Only these four numeric checks depend on the global property. The checks after this
		// block always apply.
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
		if (readTransformation.isClearNegativeValues())
			throw new IllegalArgumentException(String.format("Time series set with option to clear negative values can not be used for writing %s", header));
		if (!readTransformation.getVisibilityControllingFlagSourceColumn().isNone())
			throw new IllegalArgumentException(String.format("Time series set with visibility controlling flag source column can not be used for writing %s", header));
		if (!readTransformation.getOnlyReliableFlagSourceColumn().isNone())
			throw new IllegalArgumentException(String.format("Time series set with only reliable flag source column can not be used for writing %s", header));
		if (!readTransformation.getQualifierAggregationType().isNone())
			throw new IllegalArgumentException(String.format("Time series set with qualifier aggregation can not be used for writing %s", header));
		if (timeSeriesSet.isOnTheFlyLongitudinalProfile())
			throw new IllegalArgumentException(String.format("Time series set with chainage location set can not be used for writing %s", header));
		if (!timeSeriesSet.getCoveragePostProcessing().isNone())
			throw new IllegalArgumentException(String.format("Time series set with post processing %s can not be used for writing %s", timeSeriesSet.getCoveragePostProcessing(), header));
	}

	/**
	 * Only simulated series are restricted. A set with exactly one module instance passes without
	 * comparing it to the running instance. Otherwise the running instance must be contained in
	 * the set's descriptors.
	 */
	static void checkModuleInstanceIds(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray, ModuleInstanceDescriptor runningModuleInstanceDescriptor) {
		final FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
		final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
		if (!timeSeriesSet.getTimeSeriesType().isSimulated()) return;
		if (timeSeriesSet.getModuleInstanceDescriptors().size() == 1) return;
		if (timeSeriesSet.getModuleInstanceDescriptors().contains(runningModuleInstanceDescriptor)) return;

		throw new IllegalArgumentException("A module run may only write simulated series for its own module instance");
	}

	/**
	 * Empty arrays always pass. Both the first and last time must lie inside
	 * Period.MAX_DATABASE_PERIOD, so one out-of-range time at either end rejects the whole array.
	 */
	static void checkSupportedTimeStamps(TimeSeriesArray<FewsTimeSeriesHeader> array) {
		if (array.isEmpty()) return;
		if (Period.MAX_DATABASE_PERIOD.contains(array.getStartTime(), array.getEndTime())) return;
		throw new IllegalArgumentException(String.format("Period of time series %s with period %s should be within %s", array.getHeader(), array.getPeriod(), Period.MAX_DATABASE_PERIOD));
	}

	/**
	 * Converts stored values in place. Flag filtering comes first, then either the rating curve
	 * path or the scalar path. The scalar path applies the delay, the combined multiplier and
	 * increment with the datum, display resolutions and domain axes, and finally clears negatives.
	 * Clearing negatives last means the test sees converted values.
	 */
	static void applyReadConversions(TimeSeriesArray<FewsTimeSeriesHeader> array) {
		final FewsTimeSeriesHeader header = array.getHeader();
		final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
		final ReadTransformation readTransformation = timeSeriesSet.getReadTransformation();

		// Nothing to do when there is no read transformation, the system unit is shown and values
		// stay on the local datum. Flag filtering is skipped too, which is consistent because a
		// NONE transformation has no flag columns.
		if (readTransformation.isNone() && !header.isDisplayUnitUsed() && header.isLocalDatum()) return; // short cut

		applyFlagSourceColumnFiltering(array, readTransformation);

		// Rating curves have separate stage and discharge axes, so the multiplier, divider,
		// incrementer and delay below are never applied to them.
		if (array.isRatingCurve()) {
			applyRatingCurveConversion(array);
			return;
		}

		final long delayMillis = readTransformation.getDelayMillis();
		float multiplier = readTransformation.getMultiplier();
		final float divider = readTransformation.getDivider();
		float incrementer = readTransformation.getIncrementer();
		// The delay shifts the times before any value conversion, so the constant-z check in the
		// next step sees the delayed period.
		if (delayMillis != 0) array.applyDelay(delayMillis);
		final UnitConversion parameterUnitConversion = timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion();
		// Example: read multiplier 2, divider 4 and display multiplier 3 give 2 × 3 / 4 = 1.5. The
		// incrementer gets the read incrementer plus the display increment, unscaled, so a stored
		// value v becomes v × 1.5 + incrementer, plus the datum term added later.
		if (header.isDisplayUnitUsed() && parameterUnitConversion != null) multiplier *= parameterUnitConversion.getMultiplier();
		if (divider != 1) multiplier /= divider;
		if (header.isDisplayUnitUsed() && parameterUnitConversion != null) incrementer += parameterUnitConversion.getIncrement();
		// False means the datum was NaN and every value has already been set missing, so display
		// resolutions, domain conversion and negative clearing are skipped.
		if (!applyUnitConversionPerConstantZPeriod(array, header, incrementer, multiplier)) return;
		if (header.isDisplayUnitUsed()) {
			array.setDefaultValueResolution(timeSeriesSet.getParameter().getDisplayValueResolution());
			applyDomainUnitConversion(array);
		}
		if (timeSeriesSet.getReadTransformation().isClearNegativeValues()) TimeSeriesUtils.clearNegativeValues(array);
	}

	/**
	 * Applies only when at least one flag source column is configured. Both storage keys are
	 * passed, including that of a column that is NONE.
	 */
	private static void applyFlagSourceColumnFiltering(TimeSeriesArray<FewsTimeSeriesHeader> array, ReadTransformation readTransformation) {
		final FlagSourceColumn visibilityControllingFlagSourceColumn = readTransformation.getVisibilityControllingFlagSourceColumn();
		final FlagSourceColumn onlyReliableFlagSourceColumn = readTransformation.getOnlyReliableFlagSourceColumn();
		if (visibilityControllingFlagSourceColumn.isNone() && onlyReliableFlagSourceColumn.isNone()) return;
		TimeSeriesUtils.clearValuesWithoutFlagSourceColumn(array, visibilityControllingFlagSourceColumn.getStorageKey(), onlyReliableFlagSourceColumn.getStorageKey());
	}

	/**
	 * Returns true if additional conversions are required
	 */
	private static boolean applyUnitConversionPerConstantZPeriod(TimeSeriesArray<FewsTimeSeriesHeader> array, FewsTimeSeriesHeader header, float incrementer, float multiplier) {
		final Location location = header.getLocation();
		final boolean useConstantZ = array.isEmpty() || header.isLocalDatum() || location.isGeoPointConstant(array.getStartTime(), array.getEndTime());
		if (useConstantZ) {
			// The datum is multiplied because it is added after scaling. With multiplier m,
			// increment c and datum z, stored value v becomes v × m + c + z × m = (v + z) × m + c.
			if (!header.isLocalDatum()) incrementer += (float) (location.getGeoPoint(Long.MAX_VALUE).getZ() * multiplier);
			// A NaN datum makes every converted value meaningless. The whole array is set missing
			// with CORRECTED_UNRELIABLE and false tells the caller to stop converting.
			if (Float.isNaN(incrementer)) {
				array.setMissingValues(0, array.size(), Flag.Bytes.CORRECTED_UNRELIABLE);
				return false;
			}
			array.applyUnitConversion(multiplier, incrementer);
		} else {
			// provide datum per coordinate when the datum changes over time
			for (int i = 0, n = array.size(); i < n; ) {
				// k is the location's time index chosen for the first unconverted array time.
				final int k = location.getBestIndexOfTime(array.getTime(i));
				// l is the last array index before the location's next time, or the last array
				// index when k is the location's last time. The run i..l therefore shares one
				// datum.
				final int l = array.lastIndexBeforeTime(k == location.getTimeCount() - 1 ? Long.MAX_VALUE : location.getTime(k + 1));
				final double z = location.getGeoPoint(location.getTime(k)).getZ();
				// A NaN datum affects only this run: its values are set missing and the loop goes
				// on. Unlike the constant case, the method still returns true.
				if (Double.isNaN(z)) {
					array.setMissingValues(i, l - i + 1, Flag.Bytes.CORRECTED_UNRELIABLE);
				} else {
					array.applyUnitConversion(multiplier, incrementer + (float) z * multiplier, i, l - i + 1);
				}
				// Continues with the first array time that belongs to a later location time, so
				// each index is converted exactly once.
				i = l + 1;
			}
		}
		return true;
	}

	/**
	 * Discharge gets its display conversion at once. Stage collects its display multiplier and
	 * increment plus the datum scaled by that multiplier, and is converted in one call. Example:
	 * stage multiplier 100 (no increment) and datum z = 2 give stage × 100 + 200.
	 */
	private static void applyRatingCurveConversion(TimeSeriesArray<FewsTimeSeriesHeader> array) {
		assert array.isRatingCurve();
		final FewsTimeSeriesHeader header = array.getHeader();
		float stageMultiplier = 1;
		float stageIncrementer = 0;

		if (header.isDisplayUnitUsed()) {
			final UnitConversion dischargeUnitConversion = header.getRatingCurveDischargeParameter().getGroup().getDisplayUnitConversion();
			if (dischargeUnitConversion != null)
				array.applyDischargeUnitConversion(dischargeUnitConversion.getMultiplier(), dischargeUnitConversion.getIncrement());
			final UnitConversion stageUnitConversion = header.getRatingCurveStageParameter().getGroup().getDisplayUnitConversion();
			if (stageUnitConversion != null) {
				stageMultiplier = stageUnitConversion.getMultiplier();
				stageIncrementer = stageUnitConversion.getIncrement();
			}
		}
		if (!header.isLocalDatum()) {
			assert header.getLocation().getGeoPoint(Long.MAX_VALUE).isZAvailable();
			stageIncrementer += (float)(header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ() * stageMultiplier);
		}
		array.applyStageUnitConversion(stageMultiplier, stageIncrementer);
	}

	/**
	 * Builds one multiplier and increment per domain parameter, using 1 and 0 for parameters
	 * without a display conversion, so every axis in the array gets an entry. Example: two domain
	 * axes where only the second has multiplier 100 give multipliers [1, 100] and increments [0,
	 * 0].
	 */
	private static void applyDomainUnitConversion(TimeSeriesArray<FewsTimeSeriesHeader> array) {
		final FewsTimeSeriesHeader header = array.getHeader();
		assert header.isDisplayUnitUsed();
		final Parameters domainParameters = header.getTimeSeriesSet().getDomainParameters();
		if (domainParameters.isNone()) return;
		array.setDefaultDomainValueResolutions(ParameterUtils.toDisplayValueResolutions(header.getDomainParameters()));
		final float[] multipliers = new float[domainParameters.size()];
		final float[] incrementers = new float[multipliers.length];
		for (int i = 0, n = domainParameters.size(); i < n; i++) {
			final UnitConversion unitConversion = domainParameters.get(i).getGroup().getDisplayUnitConversion();
			multipliers[i] = unitConversion == null ? 1 : unitConversion.getMultiplier();
			incrementers[i] = unitConversion == null ? 0 : unitConversion.getIncrement();
		}
		array.applyDomainUnitConversions(multipliers, incrementers);
	}

	/**
	 * Single-value form of the read conversion: value × (readMultiplier × unitMultiplier /
	 * divider) + readIncrementer + unitIncrement, plus datum when not on the local datum. Here the
	 * datum is added as given, not scaled by the multiplier. A negative result becomes NaN when
	 * the set clears negative values.
	 */
	static float applyReadConversions(ReadTransformation readTransformation, @Nullable UnitConversion unitConversion, boolean localDatum, float datum, float value) {
		if (readTransformation.isNone() && unitConversion == null && localDatum) return value;
		float multiplier = readTransformation.getMultiplier();
		final float divider = readTransformation.getDivider();
		float incrementer = readTransformation.getIncrementer();
		if (unitConversion != null) multiplier *= unitConversion.getMultiplier();
		if (divider != 1) multiplier /= divider;
		if (unitConversion != null) incrementer += unitConversion.getIncrement();
		if (!localDatum) incrementer += datum;
		final float result = value * multiplier + incrementer;
		if (result < 0 && readTransformation.isClearNegativeValues()) return Float.NaN;
		return result;
	}

	/**
	 * Applies the reciprocal of the display conversion and then subtracts the datum when not on
	 * the local datum: value / m − increment / m − datum. Example with localDatum true, m = 100
	 * and increment 0: 1000 becomes 10.
	 */
	static float applyInverseConversions(@Nullable UnitConversion unitConversion, boolean localDatum, float datum, float value) {
		float incrementer = 0;
		float multiplier = 1;
		if (unitConversion != null) {
			multiplier *= 1 / unitConversion.getMultiplier();
			incrementer -= unitConversion.getIncrement() / unitConversion.getMultiplier();
		}
		if (!localDatum) {
			incrementer -= datum;
		}
		return value * multiplier + incrementer;
	}


	/**
	 * Converted time series array is a duplicate but actual copy only if conversions are required.
	 */
	static TimeSeriesArray<FewsTimeSeriesHeader> applyWriteConversions(TimeSeriesArray<FewsTimeSeriesHeader> array) {
		final FewsTimeSeriesHeader header = array.getHeader();
		if (!header.isDisplayUnitUsed() && header.isLocalDatum()) return array; // short cut when conversion to system unit not required
		final TimeSeriesArray<FewsTimeSeriesHeader> convertedArray = array.duplicate();
		if (array.getType() == TimeSeriesArray.Type.RATING_CURVE) return applyRatingCurveWriteConversion(header, convertedArray);
		float incrementer = 0;
		float multiplier = 1;
		if (header.isDisplayUnitUsed() && header.getTimeSeriesSet().getParameter().getGroup().getDisplayUnitConversion() != null) {
			final UnitConversion unitConversion = header.getTimeSeriesSet().getParameter().getGroup().getDisplayUnitConversion();
			// Inverting display = system × m + inc gives system = display / m − inc / m. Example:
			// m = 1.8 and inc = 32 turn 212 into 212 / 1.8 − 32 / 1.8 = 100.
			multiplier *= 1 / unitConversion.getMultiplier();
			incrementer -= unitConversion.getIncrement() / unitConversion.getMultiplier();
		}
		// Stored values use the parameter's system value resolution, not the display resolution
		// that the read path set.
		convertedArray.setDefaultValueResolution(header.getTimeSeriesSet().getParameter().getValueResolution());
		final boolean useConstantZ = array.isEmpty() || header.isLocalDatum() || header.getLocation().isGeoPointConstant(array.getStartTime(), array.getEndTime());
		if (useConstantZ) {
			// The datum is subtracted unscaled because the multiplier has already brought the
			// value back to system units.
			if (!header.isLocalDatum()) incrementer -= (float) header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
			convertedArray.applyUnitConversion(multiplier, incrementer);
		} else {
			// provide datum per coordinate when the datum changes over time
			final Location location = header.getLocation();
			// Same run splitting as on the read path. Each run subtracts the datum of the location
			// time it belongs to.
			for (int i = 0, n = array.size(); i < n; ) {
				final int k = location.getBestIndexOfTime(array.getTime(i));
				final int l = array.lastIndexBeforeTime(k == location.getTimeCount() - 1 ? Long.MAX_VALUE : location.getTime(k + 1));
				final double z = location.getGeoPoint(location.getTime(k)).getZ();
				convertedArray.applyUnitConversion(multiplier, incrementer - (float) z, i, l - i + 1);
				i = l + 1;
			}
		}
		// Domain axes are only converted for series with display units. Without display units the
		// array returns after the resolutions are set.
		if (header.getTimeSeriesSet().getDomainParameters().isEmpty()) return convertedArray; // no domain axes for converting.
		// Set even when display units are not used, so stored domain axes always carry the system
		// resolutions.
		convertedArray.setDefaultDomainValueResolutions(ParameterUtils.toValueResolutions(header.getTimeSeriesSet().getDomainParameters()));
		if (!header.isDisplayUnitUsed()) return convertedArray;
		final int count = header.getDomainParameterCount();
		if (count == 0) {
			return convertedArray;
		}
		incrementer = 0;
		multiplier = 1;
		float[] multipliers = new float[count];
		float[] incrementers = new float[count];
		// Per-axis reciprocals of each domain parameter's display conversion, with identity (1 and
		// 0) where none is configured.
		for (int i = 0; i < count; i++) {
			final UnitConversion unitConversion = header.getTimeSeriesSet().getDomainParameters().get(i).getGroup().getDisplayUnitConversion();
			multiplier = unitConversion == null ? 1 : 1 / unitConversion.getMultiplier();
			incrementer = unitConversion == null ? 0 : -unitConversion.getIncrement() / unitConversion.getMultiplier();
			incrementers[i] = incrementer;
			multipliers[i] = multiplier;
		}
		convertedArray.applyDomainUnitConversions(multipliers, incrementers);

		return convertedArray;
	}

	/**
	 * Restores the original values in the converted array where the values only changed due to the noise introduced
	 * by converting to system units and back.
	 */
	static void restoreOldValuesChangedDueConversionNoise(TimeSeriesArray<FewsTimeSeriesHeader> convertedArray, TimeSeriesArray<FewsTimeSeriesHeader> originalArray) {
		if (convertedArray.isEmpty()) return;
		if (originalArray.isEmpty()) return;
		if (!convertedArray.isScalar()) return;
		final FewsTimeSeriesHeader header = convertedArray.getHeader();
		if (!header.isDisplayUnitUsed() && header.isLocalDatum()) return; // short cut when conversion to system unit not required
		final UnitConversion unitConversion = header.getTimeSeriesSet().getParameter().getGroup().getDisplayUnitConversion();
		float incrementer = 0;
		float multiplier = 1;
		if (header.isDisplayUnitUsed() && unitConversion != null) {
			multiplier *= unitConversion.getMultiplier();
		}
		if (header.isDisplayUnitUsed() && unitConversion != null) {
			incrementer += unitConversion.getIncrement();
		}
		if (!header.isLocalDatum()) {
			final GeoPoint geoPoint = header.getLocation().getGeoPoint(convertedArray.getEndTime());
			// The datum is scaled by the multiplier in the forward direction, matching
			// applyUnitConversionPerConstantZPeriod.
			incrementer += (float) (geoPoint.getZ() * multiplier);
		}
		float multiplierInverse = 1;
		float incrementerInverse = 0;
		if (header.isDisplayUnitUsed() && unitConversion != null) {
			multiplierInverse *= 1 / unitConversion.getMultiplier();
			incrementerInverse -= unitConversion.getIncrement() / unitConversion.getMultiplier();
		}
		if (!header.isLocalDatum()) {
			final GeoPoint geoPoint = header.getLocation().getGeoPoint(convertedArray.getEndTime());
			// The inverse subtracts the datum unscaled, matching applyWriteConversions.
			incrementerInverse -= (float) geoPoint.getZ();
		}
		TimeSeriesUtils.restoreOldValuesChangedDueConversionNoise(convertedArray, originalArray, multiplier, incrementer, multiplierInverse, incrementerInverse);
	}

	/**
	 * Works on the duplicate made by applyWriteConversions. Stage and then discharge are
	 * converted, each only when its parameter group has a display conversion. The datum is handled
	 * only inside the stage branch.
	 */
	private static TimeSeriesArray<FewsTimeSeriesHeader> applyRatingCurveWriteConversion(FewsTimeSeriesHeader header, TimeSeriesArray<FewsTimeSeriesHeader> convertedArray) {
		final UnitConversion stageUnitConversion = header.getRatingCurveStageParameter().getGroup().getDisplayUnitConversion();
		if (stageUnitConversion != null) {
			float stageMultiplier = 1 / stageUnitConversion.getMultiplier();
			float stageIncrementer = stageUnitConversion.getIncrement() / stageUnitConversion.getMultiplier();
			if (!header.isLocalDatum()) {
				stageIncrementer -= (float) header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
			}
			convertedArray.applyStageUnitConversion(stageMultiplier, stageIncrementer);
		}
		final UnitConversion dischargeUnitConversion = header.getRatingCurveDischargeParameter().getGroup().getDisplayUnitConversion();
		if (dischargeUnitConversion != null) {
			final float dischargeMultiplier = 1 / dischargeUnitConversion.getMultiplier();
			final float dischargeIncrementer = dischargeUnitConversion.getIncrement() / dischargeUnitConversion.getMultiplier();
			convertedArray.applyDischargeUnitConversion(dischargeMultiplier, dischargeIncrementer);
		}
		return convertedArray;
	}

	/**
	 * For rating curves only the stage and discharge parameters count. For other series a display
	 * conversion on any domain parameter or on the main parameter is enough.
	 */
	static boolean isDisplayUnitConversionAvailable(TimeSeriesSet timeSeriesSet, RatingCurveParameters ratingCurveParameters) {
		if (timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE) {
			if (ratingCurveParameters.getRatingCurveStageParameter().getGroup().getDisplayUnitConversion() != null) return true;
			return ratingCurveParameters.getRatingCurveDischargeParameter().getGroup().getDisplayUnitConversion() != null;
		}
		if (timeSeriesSet.getDomainParameters().anyMatch(p -> p.getGroup().getDisplayUnitConversion() != null)) return true;
		return timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion() != null;
	}

	/**
	 * Rating curves take their datum from the stage parameter; every other value type uses the
	 * set's own parameter.
	 */
	static boolean hasDatumParameter(TimeSeriesSet timeSeriesSet, RatingCurveParameters ratingCurveParameters) {
		final Parameter parameter = TimeSeriesValueType.RATING_CURVE == timeSeriesSet.getValueType() ?
				ratingCurveParameters.getRatingCurveStageParameter() : timeSeriesSet.getParameter();
		return parameter.getGroup().hasDatum();
	}

	/**
	 * @return true if the array is empty and belongs to a dynamically selected (non fixed) ensemble member
	 * of a time series set that is read as a complete forecast.
	 */
	static boolean isEmptyDynamicEnsembleMemberForReadCompleteForecast(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray) {
		if (!timeSeriesArray.isEmpty()) return false;
		final FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
		if (header.getEnsembleMember() == EnsembleMember.MAIN) return false;

		if (header.getTimeSeriesSet().getEnsembleSelection().hasFixedMembers())
			return false;
		if (header.getViewPeriod() == Period.NEVER) return false;
		//only applicable in case of reading a full forecast as otherwise we don't know that it was really missing
		return header.getTimeSeriesSet().getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST;
	}

	/**
	 * Same conditions as the method above. In addition, the member's ensemble must still be
	 * defined and have more than one member. An ensemble that is no longer defined yields false.
	 */
	static boolean isEmptyDynamicMemberOfMultiMemberEnsembleForReadCompleteForecast(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray, Ensembles ensembles) {
		if (!timeSeriesArray.isEmpty()) return false;
		final FewsTimeSeriesHeader timeSeriesHeader = timeSeriesArray.getHeader();
		if (timeSeriesHeader.getEnsembleMember() == EnsembleMember.MAIN) return false;

		if (timeSeriesHeader.getTimeSeriesSet().getEnsembleSelection().hasFixedMembers())
			return false;
		if (timeSeriesHeader.getViewPeriod() == Period.NEVER) return false;
		//only applicable in case of reading a full forecast as otherwise we don't know that it was really missing
		if (timeSeriesHeader.getTimeSeriesSet().getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) return false;
		final Ensemble ensemble = ensembles.get(timeSeriesHeader.getEnsembleId());
		if (ensemble == null)
			return false; // ensemble no longer defined
		return ensemble.size() > 1;

	}

	/**
	 * True for an empty array as well, since a missing count of 0 equals a size of 0.
	 */
	static boolean isEmptyOrFullyCompletedMissing(TimeSeriesArray<FewsTimeSeriesHeader> array) {
		return array.countMissingCompletedValues() == array.size();
	}

	/**
	 * Only AREA_MASS_BALANCE post-processing changes the list, and the post-processing of the
	 * first array's set is used for all arrays. Any other type, or an empty input, returns the
	 * same instance.
	 */
	static TimeSeriesArrays<FewsTimeSeriesHeader> applyTimeSeriesSetPostProcessing(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) throws DataStoreException {
		if (timeSeriesArrays.isEmpty()) return timeSeriesArrays;
		final CoveragePostProcessing coveragePostProcessing = timeSeriesArrays.get(0).getHeader().getTimeSeriesSet().getCoveragePostProcessing();
		if (coveragePostProcessing.getType() == TimeSeriesPostProcessingType.AREA_MASS_BALANCE) {
			// Arrays come in pairs: every velocity array is followed by the associated flow array.
			// These pairs are combined into new scalar arrays.
			if (timeSeriesArrays.size() < 2 || timeSeriesArrays.size() % 2 != 0)
				throw new DataStoreException("Number of input time series for mass balance calculation should be even and nonzero.");
			final GeoMultiPoints geoMultiPoints = coveragePostProcessing.getGeoMultiPoints();
			// Fewer than four polygon points are rejected before the polygons geometry is built.
			if (geoMultiPoints.getMaxSize() < 4) throw new DataStoreException("Polygon for mass balance calculation is empty.");
			final PolygonsGeometry polygons = new PolygonsGeometry(geoMultiPoints);
			final TimeSeriesArrays<FewsTimeSeriesHeader> output = new TimeSeriesArrays<>(timeSeriesArrays.getHeaderClass(), timeSeriesArrays.size() / 2);
			// Each pair yields one scalar array that takes the velocity array's header. Output
			// therefore has half as many arrays as the input, in pair order.
			for (int i = 0; i < timeSeriesArrays.size() - 1; i += 2) {
				final TimeSeriesArray<FewsTimeSeriesHeader> velocity = timeSeriesArrays.get(i);
				final TimeSeriesArray<FewsTimeSeriesHeader> flow = timeSeriesArrays.get(i + 1);
				final FewsTimeSeriesHeader header = velocity.getHeader();
				final Dimension dimension = header.getParameter().getGroup().getDimension();
				// An unknown dimension is treated like velocity, so only a parameter with another
				// known dimension switches the flux calculation to the flow interpretation.
				final boolean isVelocity = dimension == Dimension.UNKNOWN || dimension.fastEquals(Dimension.Predefined.VELOCITY);
				final TimeSeriesArray<FewsTimeSeriesHeader> massBalance = new TimeSeriesArray<>(TimeSeriesArray.Type.SCALAR, header);
				try {
					MassBalanceUtils.computeHorizontalFlux(velocity, flow, massBalance, polygons, isVelocity, false, false);
				} catch (IOException e) {
					throw new DataStoreException("IOException in mass balance calculation.", e);
				}
				output.add(massBalance);
			}
			return output;
		}
		return timeSeriesArrays;
	}

	/**
	 * True when no time series group was resolved for the header or when its module instance set
	 * was never narrowed to a single instance. In both cases there is no concrete stored series.
	 */
	static boolean isNeverSaved(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray) {
		final FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
		return header.getResolvedTimeSeriesGroups() == null
				// for a group of module instance ids, no specific module instance id has been determined
				|| (header.getModuleInstanceDescriptor().isNone() && header.getTimeSeriesSet().getModuleInstanceDescriptors().size() > 1);
	}

	/**
	 * Only non-simulated, non-temporary series are compared. Nothing is logged when no non-missing
	 * value changed. Forecasts are only compared with the same forecast. The warning reports the
	 * changed period and the count of changed steps filled in through the IntegerOutput.
	 */
	static void compareArraysAndLogInfo(TimeSeriesArray<FewsTimeSeriesHeader> oldTimeSeriesArray, TimeSeriesArray<FewsTimeSeriesHeader> newTimeSeriesArray) {
		final TimeSeriesType timeSeriesType = newTimeSeriesArray.getHeader().getTimeSeriesType();
		if (timeSeriesType.isSimulatedOrTemporary()) {
			return;
		}
		IntegerOutput numberOfChangedTimeSteps = Output.of(0);
		final Period changedPeriod = TimeSeriesUtils.getChangesToNonMissingValues(oldTimeSeriesArray, newTimeSeriesArray, numberOfChangedTimeSteps);
		if (changedPeriod == Period.NEVER) return;
		if (timeSeriesType.isForecast()) {
			final FewsTimeSeriesHeader oldHeader = oldTimeSeriesArray.getHeader();
			final FewsTimeSeriesHeader newHeader = newTimeSeriesArray.getHeader();
			// only log changes within the same forecast
			if (newHeader.getForecastTime() != oldHeader.getForecastTime()) return;
		}
		final TimeStep timeStep = newTimeSeriesArray.getTimeStep();
		final FewsTimeSeriesHeader header = newTimeSeriesArray.getHeader();
		final String moduleInstanceId = header.getModuleInstanceId();
		log.warn("TimeSeries.Changed: ModuleInstance=%s, " +
						" locationId=%s, " +
						" parameterId=%s, " +
						" timeStep=%s, " +
						"   period=%s, number of time steps changed %d",
				moduleInstanceId,
				header.getLocationId(),
				header.getParameterId(),
				timeStep,
				changedPeriod,
				numberOfChangedTimeSteps.get());
	}

	/**
	 * Irregular steps never shadow. For a regular step, the array shadows the period when its own
	 * period covers it fully.
	 */
	static boolean isShadowing(TimeSeriesArray<FewsTimeSeriesHeader> array, Period period) {
		if (!array.getHeader().getTimeStep().isRegular())
			return false;
		return array.containsPeriod(period);
	}

	/**
	 * Returns the gap between two time periods taking into account that the start and end times of the gap must occur on the time step.
	 */
	static Period getBridgeableGap(Period period, Period otherPeriod, TimeStep timeStep, int maxNumberOfGapTimeSteps) {
		if (!timeStep.isRegular()) return Period.NEVER;
		final Period uncheckedGap = period.getGap(otherPeriod);
		if (uncheckedGap == Period.NEVER) return Period.NEVER;
		final long gapStart = timeStep.nextTime(uncheckedGap.getStartTime());
		final long gapEnd = timeStep.previousTime(uncheckedGap.getEndTime());
		if (gapStart > gapEnd) return Period.NEVER;
		final Period bridgeableGap = new Period(gapStart, gapEnd);
		// Integer.MAX_VALUE means no limit, so the step count is only computed when a limit
		// exists.
		if (maxNumberOfGapTimeSteps != Integer.MAX_VALUE && timeStep.getNrOfTimesInPeriod(bridgeableGap) > maxNumberOfGapTimeSteps) return Period.NEVER;
		return bridgeableGap;
	}

	/**
	 * Same condition as the shortcut in applyWriteConversions: display units or a non-local datum
	 * require conversion.
	 */
	static boolean isWriteConversionRequired(TimeSeriesArray<FewsTimeSeriesHeader> array) {
		final FewsTimeSeriesHeader header = array.getHeader();
		if (header.isDisplayUnitUsed()) return true;
		if (!header.isLocalDatum()) return true;
		return false;
	}

	/**
	 * The array's time step must equal the set's configured step, and relative equidistant steps
	 * are refused for storage.
	 */
	static void checkTimeStep(TimeSeriesArray<FewsTimeSeriesHeader> array) {
		final FewsTimeSeriesHeader header = array.getHeader();
		final TimeStep timeStepFromConfiguration = header.getTimeStep();
		ExceptionUtils.illegalStateWhen(!timeStepFromConfiguration.equals(array.getTimeStep()),
				"TimeStep from array differs from descriptor in TimeSeriesSet:%s:%s:%s", header, timeStepFromConfiguration, array.getTimeStep());
		ExceptionUtils.illegalStateWhen(array.getTimeStep().getClass() == RelativeEquidistantTimeStep.class,
				"Relative equidistant time step can not be written to the datastore:%s:%s", header, timeStepFromConfiguration);
	}

	/**
	 * For {@link TimeSeriesType#hasExternalForecastTime()} the forecast time is fixed in whole seconds. When no
	 * forecast time is available the {@link TimeSeriesArray#getStartTime()} is used.
	 *
	 * @param timeSeriesArray -
	 */
	public static void freezeExternalForecastTime(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray) {
		final FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
		if (!header.getTimeSeriesType().hasExternalForecastTime()) return;
		if (timeSeriesArray.isEmpty()) return;
		if (header.getTimeSeriesSet().getExternalForecastTimeId() != null && header.getForecastTime() != Long.MIN_VALUE) {
			timeSeriesArray.setForecastTime(header.getForecastTime());
			return;
		}
		final long existingForecastTime = timeSeriesArray.getForecastTime();
		if (existingForecastTime != Long.MIN_VALUE) {
			// A multiple of 1000 ms is already whole seconds. Example: a forecast time ending in
			// .500 s fails this test and is rounded below.
			if (existingForecastTime % 1000 == 0) return;
			log.debug("External forecast time not specified in whole seconds %tc", existingForecastTime);
			timeSeriesArray.setForecastTime(DateUtils.roundTimeToWholeSeconds(existingForecastTime));
		} else {
			log.debug("No explicit external forecast time found, start time %tc used as external forecast time%n%s",
					timeSeriesArray.getStartTime(), header);
			timeSeriesArray.setForecastTime(DateUtils.roundTimeToWholeSeconds(timeSeriesArray.getStartTime()));
		}
	}

	/**
	 * Returns the same instance when no array belongs to a cyclic set. Otherwise it rebuilds the
	 * list in order, and each cyclic array is replaced by whatever the cleanup returns, which may
	 * be more than one array.
	 */
	static TimeSeriesArrays<FewsTimeSeriesHeader> removeCyclicAutoFilled(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) {
		if (!timeSeriesArrays.anyMatch(a -> !a.getHeader().getTimeSeriesSet().getCycle().isNone())) return timeSeriesArrays;
		final TimeSeriesArrays<FewsTimeSeriesHeader> result = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, timeSeriesArrays.size());
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = timeSeriesArrays.get(i);
			if (timeSeriesArray.getHeader().getTimeSeriesSet().getCycle().isNone()) {
				result.add(timeSeriesArray);
			} else {
				result.addAll(TimeSeriesUtils.removeCyclicAutoFilledAndMissings(timeSeriesArray));
			}
		}
		return result;
	}

	/**
	 * Always works on a duplicate. Arrays of cyclic sets are returned whole, while others are
	 * trimmed to the location's visibility period.
	 */
	static TimeSeriesArray<FewsTimeSeriesHeader> remainVisible(TimeSeriesArray<FewsTimeSeriesHeader> array) {
		final TimeSeriesArray<FewsTimeSeriesHeader> result = array.duplicate();
		final FewsTimeSeriesHeader header = result.getHeader();
		if (header.getTimeSeriesSet().getCycle().isNone())
			result.remainPeriod(header.getLocation().getVisibilityPeriod());
		return result;
	}

	/**
	 * Registers the header's member in the ensembles when absent; main members are never added.
	 */
	static void createMissingEnsembleMembers(FewsTimeSeriesHeader currentHeader, Ensembles ensembles) {
		final EnsembleMember ensembleMember = currentHeader.getEnsembleMember();
		if (ensembleMember == EnsembleMember.MAIN) return;
		ensembles.addIfAbsent(ensembleMember.asList());
	}

	/**
	 * Nothing is recorded without a task run or for SSD activities. Without a resolved group, only
	 * the read counter of non-temporary series is increased. Otherwise each non-modifier child
	 * group is registered with the array's span, and the counter increases once per such group.
	 */
	static void logReadTimeSeries(TaskRunDescriptor taskRunDescriptor, TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray) {
		try {
			if (taskRunDescriptor.isNone()) return;
			if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) return;
			final TaskRunTime runTime = taskRunDescriptor.getRunTime();
			final FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
			final TimeSeriesGroup timeSeriesGroup = header.getResolvedTimeSeriesGroups();
			if (timeSeriesGroup == null) {
				if (header.getTimeSeriesType() != TimeSeriesType.TEMPORARY) runTime.incrementTimeSeriesRead(1);
				return;
			}
			for (int i = 0, n = timeSeriesGroup.size(); i < n; i++) {
				final TimeSeriesGroup uniqueTsGroup = timeSeriesGroup.get(i);
				if (uniqueTsGroup.isModifier()) continue;
				// An empty array is registered with an inverted span (start MAX_VALUE, end
				// MIN_VALUE), so it covers no time.
				final long startTime = timeSeriesArray.isEmpty() ? Long.MAX_VALUE : timeSeriesArray.getStartTime();
				final long endTime = timeSeriesArray.isEmpty() ? Long.MIN_VALUE : timeSeriesArray.getEndTime();
				taskRunDescriptor.getRunTime().addReadTimeSeriesGroup(uniqueTsGroup, header.getModuleInstanceDescriptor(),
						header.getEnsembleMember(), startTime, endTime);
				// temporary time series are not counted as read
				if (header.getTimeSeriesType() != TimeSeriesType.TEMPORARY) runTime.incrementTimeSeriesRead(1);
			}

		} catch (IllegalStateException e) {
			// An IllegalStateException caused by an interrupt is turned into the interrupt check's
			// own outcome first; any other such exception is rethrown unchanged.
			ThreadUtils.checkInterrupted();
			throw e;
		}
	}

	/**
	 * Records the first applicable product only when both its product time and the header forecast
	 * time are known. MIN_VALUE and MAX_VALUE product times and a MIN_VALUE forecast time all skip
	 * recording.
	 */
	static void logInputProduct(TaskRunDescriptor taskRunDescriptor, TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray) {
		if (taskRunDescriptor.isNone()) return;
		try {
			final TaskRunTime runTime = taskRunDescriptor.getRunTime();
			final RegionProducts products = runTime.getRegionConfig().getProducts();
			final FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
			final Product product = products.getFirstApplicableProduct(header);
			if (product == null) return;
			final long time = ProductUtils.getProductTime(header);
			if (time == Long.MIN_VALUE) return;
			if (time == Long.MAX_VALUE) return;
			final long forecastTime = header.getForecastTime();
			if (forecastTime == Long.MIN_VALUE) return;
			runTime.addInputProduct(new InputProduct(product.getId(), forecastTime, time, header.getTaskRunDescriptor().getTaskRunProperties().getInputProducts()));
		} catch (IllegalStateException e) {
			ThreadUtils.checkInterrupted();
			throw e;
		}
	}

	/**
	 * Uses the single resolved group, not the group list. With no group the write is ignored
	 * silently. Otherwise the written counter of non-temporary series increases once and the group
	 * is registered with its ensemble and span; empty arrays get the same inverted span as on
	 * read.
	 */
	static void logWrittenTimeSeries(TaskRunDescriptor taskRunDescriptor, TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray, Ensemble ensemble, boolean log) {
		try {
			if (taskRunDescriptor.isNone()) return;
			if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) return;
			final FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
			final TimeSeriesGroup timeSeriesGroup = header.getResolvedTimeSeriesGroup();
			if (timeSeriesGroup == null) return; // react silently when time series does not exist
			final TaskRunTime runTime = taskRunDescriptor.getRunTime();
			if (header.getTimeSeriesType() != TimeSeriesType.TEMPORARY) runTime.incrementTimeSeriesWritten(1);
			final long startTime = timeSeriesArray.isEmpty() ? Long.MAX_VALUE : timeSeriesArray.getStartTime();
			final long endTime = timeSeriesArray.isEmpty() ? Long.MIN_VALUE : timeSeriesArray.getEndTime();
			runTime.addWrittenTimeSeriesGroup(timeSeriesGroup, header.getModuleInstanceDescriptor(),
					header.getEnsembleMember(), ensemble, startTime, endTime, log);
		} catch (IllegalStateException e) {
			ThreadUtils.checkInterrupted();
			throw e;
		}
	}

	/**
	 * Headers with an unresolved module instance set are skipped. Each remaining header with a
	 * resolved group is checked against a second writer and counted, and the total goes into a
	 * single counter update.
	 */
	static void updateWrittenTimeSeriesCount(TaskRunDescriptor taskRunDescriptor, TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) {
		if (taskRunDescriptor.isNone()) return;
		if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) return;
		final TaskRunTime runTime = taskRunDescriptor.getRunTime();
		int count = 0;
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = timeSeriesArrays.get(i);
			final FewsTimeSeriesHeader timeSeriesHeader = timeSeriesArray.getHeader();
			if (timeSeriesHeader.getModuleInstanceDescriptor().isNone() && timeSeriesHeader.getTimeSeriesSet().getModuleInstanceDescriptors().size() > 1)
				continue;
			final TimeSeriesGroup timeSeriesGroup = timeSeriesHeader.getResolvedTimeSeriesGroup();
			if (timeSeriesGroup != null) {
				runTime.preventExternalHistoricalOutputWrittenByTwoTransformationProcesses(timeSeriesGroup,
						timeSeriesHeader.getModuleInstanceDescriptor(), timeSeriesHeader.getEnsembleMember());
				count++;
			}
		}
		runTime.incrementTimeSeriesWritten(count);
	}

	static void logDataStoreAccessTime(TaskRunDescriptor taskRunDescriptor, ElapsedTime elapsedTime) {
		if (taskRunDescriptor.isNone()) return;
		if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) return;
		taskRunDescriptor.getRunTime().incrementDataStoreAccessTime(elapsedTime);
	}

	/**
	 * Narrows the array in steps, and each step may clear it when start passes end: the relative
	 * forecast period around the array start, then the wanted period widened to the time step,
	 * then the irregular stored view extension. Only the final result is applied, and remainPeriod
	 * is skipped when the period is unchanged.
	 */
	static void remainWantedPeriod(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray, FewsTimeSeriesHeader header, Period wantedPeriod) {
		if (timeSeriesArray.isEmpty()) return;
		if (wantedPeriod == Period.NEVER) {
			timeSeriesArray.clear();
			return;
		}
		long start = timeSeriesArray.getStartTime();
		long end = timeSeriesArray.getEndTime();

		final RelativePeriod relativeForecastPeriod = header.getTimeSeriesSet().getRelativeForecastPeriod();
		if (relativeForecastPeriod != RelativePeriod.NEVER && relativeForecastPeriod != RelativePeriod.ANY_TIME) {
			// The relative forecast period is evaluated against the array's first time, which
			// serves as the forecast reference.
			start = Math.max(relativeForecastPeriod.getStartTime(timeSeriesArray.getStartTime()), start);
			end = Math.min(relativeForecastPeriod.getEndTime(timeSeriesArray.getStartTime()), end);
			if (start > end) {
				timeSeriesArray.clear();
				return;
			}
		}
		final TimeStep timeStep = header.getTimeStep();
		if (timeStep != IrregularTimeStep.INSTANCE && wantedPeriod != Period.ANY_TIME) {
			long wantedStart = wantedPeriod.getStartTime();
			long wantedEnd = wantedPeriod.getEndTime();
			// Widens outward to whole steps so boundary values are kept. On an hourly step a
			// wanted period of 10:30–12:30 becomes 10:00–13:00. Open bounds stay open.
			if (!timeStep.isValidTime(wantedStart) && wantedStart != Long.MIN_VALUE) wantedStart = timeStep.previousTime(wantedStart);
			if (!timeStep.isValidTime(wantedEnd) && wantedEnd != Long.MAX_VALUE) wantedEnd = timeStep.nextTime(wantedEnd);
			start = Math.max(start, wantedStart);
			end = Math.min(end, wantedEnd);
			if (start > end) {
				timeSeriesArray.clear();
				return;
			}
		}
		// When the view period does not overlap, start and end collapse onto one time so at most
		// one value remains. On overlap both ends widen to the nearest non-deleted neighbours
		// outside the view.
		final Period irregularView = header.getIrregularTimeStepStoredViewPeriod();
		if (irregularView != Period.NEVER) {
			if (end < irregularView.getStartTime()) {
				// No overlap: end is before IRREGULAR.viewPeriod
				start = end;
			} else if (start > irregularView.getEndTime()) {
				// no overlap: start is after IRREGULAR.viewPeriod
				end = start;
			} else {
				// overlap between start and end period and viewPeriod
				start = getExtendedStartTimeForIrregular(timeSeriesArray, irregularView);
				end = getExtendedEndTimeForIrregular(timeSeriesArray, irregularView);
			}
		}

		if (timeSeriesArray.periodEquals(start, end)) return; // short cut

		timeSeriesArray.remainPeriod(Period.create(start, end));
	}

	/**
	 * Extend viewPeriod end time to store irregular time steps.
	 *
	 * @param array -
	 * @return next available time step, or last time series time if no next time step.
	 */
	private static long getExtendedEndTimeForIrregular(TimeSeriesArray<FewsTimeSeriesHeader> array, Period storedViewPeriod) {
		int endIndex = array.firstIndexAfterOrAtTime(storedViewPeriod.getEndTime());
		if (endIndex == -1) endIndex = array.size() - 1;
		final int indexNextNonDeleted = TimeSeriesUtils.indexOfFirstNonDeleted(array, endIndex, array.size() - endIndex);
		// if there is no next non deleted, we end at the last time if the time index otherwise at non-deleted
		if (indexNextNonDeleted != -1) endIndex = indexNextNonDeleted;
		return array.getTime(endIndex);
	}

	/**
	 * Extend viewPeriod start time to store irregular time steps.
	 *
	 * @param array -
	 * @return previous available time step, or first time series time if no previous time step.
	 */
	private static long getExtendedStartTimeForIrregular(TimeSeriesArray<FewsTimeSeriesHeader> array, Period storedViewPeriod) {
		int startIndex = array.lastIndexBeforeOrAtTime(storedViewPeriod.getStartTime());
		if (startIndex == -1) startIndex = 0;
		int indexPreviousNonDeleted = TimeSeriesUtils.indexOfLastNonDeleted(array, 0, startIndex + 1);
		// if there is no previous non deleted, we start at the first time of the time index otherwise at non-deleted
		if (indexPreviousNonDeleted != -1) startIndex = indexPreviousNonDeleted;
		return array.getTime(startIndex);
	}

	/**
	 * Zero returns the same period and Long.MAX_VALUE means unbounded. Otherwise both ends move
	 * outward, e.g. 3 600 000 ms widens 10:00–12:00 to 09:00–13:00.
	 */
	static Period applyViewPeriodExtensionMillis(Period period, long extendViewPeriodMillis) {
		if (extendViewPeriodMillis == 0) return period;
		if (extendViewPeriodMillis == Long.MAX_VALUE) return Period.ANY_TIME;
		return new Period(MathUtils.inc(period.getStartTime(), -extendViewPeriodMillis), MathUtils.inc(period.getEndTime(), extendViewPeriodMillis));
	}

	/**
	 * @param currentPeriod               -
	 * @param timeSeriesSet               -
	 * @param overrulingPeriod            -
	 * @param overrideAlways              overrules start and end even when the time series set does not allow it
	 * @param overrideViewPeriodWhenEmpty use the overruling period when the current period is {@link Period#NEVER}
	 */
	static Period applyOverrulingPeriod(Period currentPeriod, TimeSeriesSet timeSeriesSet, @Nullable Period overrulingPeriod, boolean overrideAlways, boolean overrideViewPeriodWhenEmpty) {
		assert timeSeriesSet.getRelativeForecastPeriod() == RelativePeriod.NEVER;
		assert timeSeriesSet.getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST;
		if (overrulingPeriod == null) return currentPeriod;
		if (currentPeriod == Period.NEVER)
			return overrideViewPeriodWhenEmpty || overrideAlways ? overrulingPeriod : Period.NEVER;
		final boolean overrideStart = timeSeriesSet.isStartOverrulable() || overrideAlways;
		final boolean overrideEnd = timeSeriesSet.isEndOverrulable() || overrideAlways;
		final boolean applyStart = overrideStart && (overrulingPeriod.getStartTime() != Long.MIN_VALUE || overrulingPeriod == Period.ANY_TIME);
		final boolean applyEnd = overrideEnd && (overrulingPeriod.getEndTime() != Long.MAX_VALUE || overrulingPeriod == Period.ANY_TIME);
		final long start = applyStart ? overrulingPeriod.getStartTime() : currentPeriod.getStartTime();
		final long end = applyEnd ? overrulingPeriod.getEndTime() : currentPeriod.getEndTime();
		if (currentPeriod.getStartTime() == start && currentPeriod.getEndTime() == end) return currentPeriod;
		if (start > end) return Period.NEVER;
		if (overrulingPeriod.equals(start, end)) return overrulingPeriod;
		if (currentPeriod.equals(start, end)) return currentPeriod;
		return new Period(start, end);
	}

	/**
	 * Check if start time Relative View Period in TimeSeriesSet is set
	 * or can be filled by the overruling period.
	 */
	static void checkStartIsFilledIn(TimeSeriesSet timeSeriesSet, @Nullable Period overrulingWithStateViewPeriod) throws DataStoreException {
		assert timeSeriesSet.getRelativeForecastPeriod() == RelativePeriod.NEVER;
		assert timeSeriesSet.getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST;
		final RelativePeriod relativeViewPeriod = timeSeriesSet.getRelativeViewPeriod();
		if (relativeViewPeriod == RelativePeriod.NEVER) return;
		if (relativeViewPeriod.hasStart()) return;
		if (timeSeriesSet.isStartOverrulable() && overrulingWithStateViewPeriod != null && overrulingWithStateViewPeriod.hasStart())
			return;
		throw new DataStoreException(String.format("It is required to specify the relative start time in the time series sets when you are not in a general adapter run after exporting a state%n%s", timeSeriesSet));
	}

	/**
	 * Creates the queries for the resolved time series groups of the given headers.
	 */
	public static TimeSeriesQueries getTimeSeriesQueries(FewsTimeSeriesHeaders headers, final TaskRunDescriptor taskRunDescriptor, boolean resolveTemporaryActivity, boolean resolveUnresolvedRun, final RegionLocations locations, TimeSeriesHeaderFactory headerFactory) throws DataStoreException {
		final TimeSeriesQueries result = new TimeSeriesQueries(headers.size());
		headers.forEach((h) -> addGroup(h, h.getResolvedTimeSeriesGroups(), taskRunDescriptor, resolveTemporaryActivity, resolveUnresolvedRun, locations, headerFactory, result));
		return result;
	}

	/**
	 * Creates the queries for the resolved time series groups of the given header.
	 */
	public static TimeSeriesQueries getTimeSeriesQueries(FewsTimeSeriesHeader header, final TaskRunDescriptor taskRunDescriptor, boolean resolveTemporaryActivity, boolean resolveUnresolvedRun, final RegionLocations locations, TimeSeriesHeaderFactory headerFactory) throws DataStoreException {
		final TimeSeriesQueries result = new TimeSeriesQueries(1);
		addGroup(header, header.getResolvedTimeSeriesGroups(), taskRunDescriptor, resolveTemporaryActivity, resolveUnresolvedRun, locations, headerFactory, result);
		return result;
	}

	/**
	 * Walks the resolved group tree recursively until it reaches singular groups, then adds
	 * queries by series kind. Modifiers and external historical or event series need no run.
	 * External forecasts need the forecast time and an activity. Simulated series need a module
	 * run unless resolveUnresolvedRun is set. Temporary series need an activity. Most kinds also
	 * get a second query for the last available cycle period.
	 */
	private static void addGroup(FewsTimeSeriesHeader header, @Nullable TimeSeriesGroup timeSeriesGroup, TaskRunDescriptor taskRunDescriptor, boolean resolveTemporaryActivity, boolean resolveUnresolvedRun, RegionLocations locations, TimeSeriesHeaderFactory headerFactory, TimeSeriesQueries result) throws DataStoreException {
		if (timeSeriesGroup == null) return;
		assert timeSeriesGroup.isResolved();
		if (timeSeriesGroup.getClass() != TimeSeriesGroup.ResolvedSingularTimeSeriesGroup.class) {
			for (int i = 0, n = timeSeriesGroup.size(); i < n; i++) {
				addGroup(header, timeSeriesGroup.get(i), taskRunDescriptor, resolveTemporaryActivity, resolveUnresolvedRun, locations, headerFactory, result);
			}
			return;
		}
		final Period currentPeriod = header.getStoredViewPeriod();
		final Period lastAvailableCyclePeriod = header.getLastAvailableCyclePeriod();
		final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
		final ModuleInstanceDescriptor moduleInstanceDescriptor = getModuleInstanceDescriptor(header, timeSeriesGroup, locations, headerFactory);
		// A module-instance group whose instance could not be resolved has no stored series, so no
		// query is added.
		if (moduleInstanceDescriptor.isNone() && timeSeriesGroup.isModuleInstance()) return;
		// Non-ensemble groups are always queried for the main member, whatever member the header
		// carries.
		final EnsembleMember ensemblek = timeSeriesGroup.isEnsemble() ? header.getEnsembleMember() : EnsembleMember.MAIN;
		if (timeSeriesGroup.isModifier()) {
			if (timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()) {
				result.add(timeSeriesGroup, moduleInstanceDescriptor, ensemblek, currentPeriod, header.getExternalForecastTime(), SystemActivityDescriptor.NONE);
			} else {
				result.add(timeSeriesGroup, moduleInstanceDescriptor, ensemblek, currentPeriod);
			}
		} else if (timeSeriesType.isExternalHistoricalOrEvent()) {
			result.add(timeSeriesGroup, moduleInstanceDescriptor, ensemblek, currentPeriod);
			if (lastAvailableCyclePeriod != Period.NEVER) result.add(timeSeriesGroup, moduleInstanceDescriptor, ensemblek, lastAvailableCyclePeriod);
		} else if (timeSeriesType.hasExternalForecastTime()) {
			// Without an external forecast time there is no forecast to select, so no query is
			// added.
			if (header.getExternalForecastTime() == Long.MIN_VALUE) return;
			SystemActivityDescriptor systemActivityDescriptor = header.getSingleSystemActivityDescriptor();
			if (systemActivityDescriptor.isNone()) systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
			result.add(timeSeriesGroup, moduleInstanceDescriptor, ensemblek, currentPeriod, header.getExternalForecastTime(), systemActivityDescriptor);
			if (lastAvailableCyclePeriod != Period.NEVER)
				result.add(timeSeriesGroup, moduleInstanceDescriptor, ensemblek, lastAvailableCyclePeriod, header.getExternalForecastTime(), systemActivityDescriptor);
		} else if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL && (currentPeriod != Period.ANY_TIME || TimeSeriesView.READ_COMPLETE_BRANCH_SIMULATED_HISTORICAL_WHEN_READ_COMPLETE_FORECAST)) {
			final ModuleRunDescriptor moduleRunDescriptor = getModuleRunDescriptor(header, moduleInstanceDescriptor, timeSeriesGroup, locations, headerFactory);
			if (moduleRunDescriptor.isNone() && !resolveUnresolvedRun) return;
			final ModuleRunChain moduleRunChain = moduleRunDescriptor.getChain();
			result.add(timeSeriesGroup, moduleInstanceDescriptor, ensemblek, currentPeriod, moduleRunChain);
			if (lastAvailableCyclePeriod != Period.NEVER)
				result.add(timeSeriesGroup, moduleInstanceDescriptor, ensemblek, lastAvailableCyclePeriod, moduleRunChain);
		} else if (timeSeriesType.isSimulated()) {
			final ModuleRunDescriptor moduleRunDescriptor = getModuleRunDescriptor(header, moduleInstanceDescriptor, timeSeriesGroup, locations, headerFactory);
			if (moduleRunDescriptor.isNone() && !resolveUnresolvedRun)
				return;
			result.add(timeSeriesGroup, moduleInstanceDescriptor, ensemblek, currentPeriod, moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor());
			if (lastAvailableCyclePeriod != Period.NEVER)
				result.add(timeSeriesGroup, moduleInstanceDescriptor, ensemblek, lastAvailableCyclePeriod, moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor());
		} else if (timeSeriesType == TimeSeriesType.TEMPORARY) {
			// Temporary series are skipped when the header has no single activity, unless
			// resolveTemporaryActivity allows querying with the NONE descriptor.
			if (!resolveTemporaryActivity && header.getSingleSystemActivityDescriptor().isNone()) return;
			result.add(timeSeriesGroup, moduleInstanceDescriptor, ensemblek, currentPeriod, header.getSingleSystemActivityDescriptor());
			if (lastAvailableCyclePeriod != Period.NEVER) result.add(timeSeriesGroup, moduleInstanceDescriptor, ensemblek, lastAvailableCyclePeriod, header.getSingleSystemActivityDescriptor());
		}
	}

	/**
	 * @return an existing resolved module instance descriptor or a default resolved module descriptor for location id set.
	 * If a location id set contains multiple module instance descriptors the first one is taken.
	 */
	static ModuleInstanceDescriptor getModuleInstanceDescriptor(FewsTimeSeriesHeader header, TimeSeriesGroup timeSeriesGroup, RegionLocations locations, TimeSeriesHeaderFactory headerFactory) throws DataStoreException {
		final ModuleInstanceDescriptor referenceModuleInstanceDescriptor = resolveModuleInstanceDescriptor(header, timeSeriesGroup, locations, headerFactory);
		final TimeSeriesType historicalSimulatedTimeSeriesType = timeSeriesGroup.getTimeSeriesType();
		if (historicalSimulatedTimeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL && header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING) {
			return referenceModuleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor();
		} else if (historicalSimulatedTimeSeriesType == TimeSeriesType.SIMULATED_FORECASTING && header.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
			return referenceModuleInstanceDescriptor.getSimulatedForecastModuleInstanceDescriptor();
		}
		return referenceModuleInstanceDescriptor;
	}

	/**
	 * Only non-modifier simulated groups have runs. For on-the-fly longitudinal profiles over
	 * several instances, the run is looked up per location: one candidate is taken directly, none
	 * gives NONE, several are matched on the header's task run. Otherwise the header's own run is
	 * used, or its linked historical run for a historical group read from a forecasting header.
	 */
	static ModuleRunDescriptor getModuleRunDescriptor(FewsTimeSeriesHeader header, ModuleInstanceDescriptor moduleInstanceDescriptor, TimeSeriesGroup timeSeriesGroup, RegionLocations locations, TimeSeriesHeaderFactory headerFactory) throws DataStoreException {
		if (timeSeriesGroup.isModifier()) return ModuleRunDescriptor.NONE;
		final TimeSeriesType timeSeriesType = header.getTimeSeriesSet().getTimeSeriesType();
		if (!timeSeriesType.isSimulated()) return ModuleRunDescriptor.NONE;
		if (header.getTimeSeriesSet().getModuleInstanceDescriptors().size() > 1 && header.getTimeSeriesSet().isOnTheFlyLongitudinalProfile()) {
			final Location location = locations.get(timeSeriesGroup.getLocationId());
			if (location == null) return ModuleRunDescriptor.NONE;
			final ModuleRunDescriptor[] descriptors = headerFactory.getModuleRunDescriptors(header.getTimeSeriesSet(), location, moduleInstanceDescriptor, header.getEnsembleMember());
			if (descriptors.length == 1) return descriptors[0];
			if (descriptors.length == 0) return ModuleRunDescriptor.NONE;
			final ModuleRunDescriptor moduleRunDescriptor = header.getModuleRunDescriptor(timeSeriesGroup);
			for (final ModuleRunDescriptor d : descriptors) {
				if (d.getTaskRunDescriptor() == moduleRunDescriptor.getTaskRunDescriptor())
					return d;
			}
			return ModuleRunDescriptor.NONE;
		}
		if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL && header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING) {
			return header.getSimulatedHistoricalModuleRunDescriptor();
		}
		return header.getModuleRunDescriptor();
	}

	/**
	 * For every set, location, member and module instance whose group exists, adds an ANY_TIME
	 * query. The resolver's filter is reused and overwritten by each apply call, so groups must be
	 * fetched right after applying it.
	 */
	static TimeSeriesQueries getAnyTimeAnyForecastTimeSeriesQueries(TimeSeriesSets timeSeriesSets, TimeSeriesBlobs timeSeriesBlobs, Ensemble mainEnsemble, TimeSeriesGroupResolver timeSeriesGroupResolver, TaskRunDescriptor taskRunDescriptor, Period period) {
		final TimeSeriesQueries result = new TimeSeriesQueries(10);
		final TimeSeriesGroup.TimeSeriesGroupFilter filter = timeSeriesGroupResolver.getFilter();
		for (int i = 0, timeSeriesSetsSize = timeSeriesSets.size(); i < timeSeriesSetsSize; i++) {
			final TimeSeriesSet uniqueTimeSeriesSet = timeSeriesSets.get(i);
			final Ensemble ensemble = getEnsemble(uniqueTimeSeriesSet.forAnyLocation(), mainEnsemble, timeSeriesBlobs, taskRunDescriptor, timeSeriesBlobs.getEnsembles());
			final Locations locations = uniqueTimeSeriesSet.getLocations(period);
			for (int k = 0, locationsSize = locations.size(); k < locationsSize; k++) {
				final Location location = locations.get(k);
				for (int l = 0, n = ensemble.size(); l < n; l++) {
					final EnsembleMember member = ensemble.get(l);
					filter.apply(uniqueTimeSeriesSet.forAnyLocation(), location, member != EnsembleMember.MAIN, false);
					final TimeSeriesGroup masterTs = timeSeriesBlobs.getTimeSeriesGroups().get(filter);
					if (masterTs == null) continue;
					final ModuleInstanceDescriptors descriptors = uniqueTimeSeriesSet.getModuleInstanceDescriptors();
					for (int j = 0, moduleInstanceDescriptorsSize = descriptors.size(); j < moduleInstanceDescriptorsSize; j++) {
						result.add(masterTs, descriptors.get(j), member, Period.ANY_TIME);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Checks every location of every set, and of its historical simulated set, until one is dirty.
	 * The two outputs persist across those calls and remember the last dirty and clean module
	 * instance sets, so repeated sets skip the index test.
	 */
	static boolean isDirty(TimeSeriesSets timeSeriesSets, DirtyTimeSeries dirtyTimeSeries, RegionProducts products, Ensemble mainEnsemble, TimeSeriesGroupResolver resolver, Period period) {
		if (dirtyTimeSeries.isNone()) return false;
		if (dirtyTimeSeries == DirtyTimeSeries.ALL) return true;
		final Output<ModuleInstanceDescriptors> dirtyModuleInstances = Output.of(null);
		final Output<ModuleInstanceDescriptors> cleanModuleInstances = Output.of(null);
		for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
			final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
			final boolean isEnsemble = isEnsemble(timeSeriesSet.getEnsembleSelection(), mainEnsemble);
			final Locations locations = timeSeriesSet.getLocations(period);
			for (int j = 0, k = locations.size(); j < k; j++) {
				if (isDirty(timeSeriesSet.forAnyLocation(), locations.get(j), isEnsemble, dirtyTimeSeries, products, resolver, dirtyModuleInstances, cleanModuleInstances))
					return true;
				if (timeSeriesSet.getHistoricalSimulatedTimeSeriesSet() != null && isDirty(timeSeriesSet.getHistoricalSimulatedTimeSeriesSet().forAnyLocation(), locations.get(j), isEnsemble, dirtyTimeSeries, products, resolver, dirtyModuleInstances, cleanModuleInstances))
					return true;
			}
		}
		return false;
	}

	/**
	 * Decides in order: NONE and ALL settle it at once, temporary series are never dirty, and the
	 * main group or the modifier group being dirty makes it dirty. Run-based groups then check
	 * their module instances and external forecast groups their product. Other cases are clean.
	 */
	static boolean isDirty(TimeSeriesSet.AnyLocation anyLocation, Location location, boolean isEnsemble, DirtyTimeSeries dirtyTimeSeries, RegionProducts products, TimeSeriesGroupResolver resolver, Output<ModuleInstanceDescriptors> dirtyModuleInstances, Output<ModuleInstanceDescriptors> cleanModuleInstances) {
		if (dirtyTimeSeries.isNone()) return false;
		if (dirtyTimeSeries == DirtyTimeSeries.ALL) return true;
		final IntSet dirtyTimeSeriesGroups = dirtyTimeSeries.getDirtyTimeSeriesGroups();
		final IntSet dirtyModuleInstancesIds = dirtyTimeSeries.getDirtyModuleInstances();
		if (anyLocation.getTimeSeriesType().isTemporary()) return false;
		final TimeSeriesGroups timeSeriesGroups = resolver.getTimeSeriesGroups();
		// Dirty groups exist but no group is known to compare them with, so the series is treated
		// as dirty.
		if (timeSeriesGroups.size() == 0 && !dirtyTimeSeriesGroups.isEmpty()) return true;
		final TimeSeriesGroup.TimeSeriesGroupFilter filter = resolver.getFilter();
		filter.apply(anyLocation, location, isEnsemble, false);
		final TimeSeriesGroup tsg = timeSeriesGroups.get(filter);
		if (TimeSeriesGroup.contains(dirtyTimeSeriesGroups, tsg)) {
			return true;
		}
		filter.apply(anyLocation, location, false, true);
		if (TimeSeriesGroup.contains(dirtyTimeSeriesGroups, timeSeriesGroups.get(filter))) {
			return true;  // modifier group is dirty
		}
		if (tsg == null) return false;
		if (tsg.isModuleRunRequired()) {
			final ModuleInstanceDescriptors moduleInstanceDescriptors = anyLocation.getModuleInstanceDescriptors();
			// Outputs are compared by identity, so the cache only hits when the same descriptor
			// instance comes back, as it does for consecutive locations of one set.
			if (dirtyModuleInstances.get() == moduleInstanceDescriptors) return true;
			if (cleanModuleInstances.get() == moduleInstanceDescriptors) return false;
			if (moduleInstanceDescriptors.containsAnyIndex(dirtyModuleInstancesIds)) {
				dirtyModuleInstances.set(moduleInstanceDescriptors);
				return true;
			} else {
				cleanModuleInstances.set(moduleInstanceDescriptors);
				return false;
			}
		} else if (tsg.getTimeSeriesType().hasExternalForecastTime()) {
			final IntSet dirtyExternalForecastProducts = dirtyTimeSeries.getDirtyExternalForecastProducts();
			if (dirtyExternalForecastProducts.isEmpty()) return false;
			// Only the first applicable product is compared with the dirty product indices.
			final Product currentProduct = products.getFirstApplicableProduct(anyLocation, location);
			if (currentProduct == null) return false;
			return dirtyExternalForecastProducts.contains(currentProduct.getIndex());
		}
		return false;
	}

	/**
	 * @return if any of the given headers refers to a time series is dirty.
	 */
	static boolean isDirty(FewsTimeSeriesHeaders timeSeriesHeaders, DirtyTimeSeries dirtyTimeSeries, RegionProducts products, TimeSeriesGroupResolver resolver) {
		if (dirtyTimeSeries.isNone()) return false;
		if (dirtyTimeSeries == DirtyTimeSeries.ALL) return true;
		final IntSet dirtyTimeSeriesGroups = dirtyTimeSeries.getDirtyTimeSeriesGroups();
		final TimeSeriesGroups timeSeriesGroups = resolver.getTimeSeriesGroups();
		if (timeSeriesGroups.size() == 0 && !dirtyTimeSeriesGroups.isEmpty()) return true;
		final Output<ModuleInstanceDescriptors> dirtyModuleInstances = Output.of(null);
		final Output<ModuleInstanceDescriptors> cleanModuleInstances = Output.of(null);
		for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
			final FewsTimeSeriesHeader timeSeriesHeader = timeSeriesHeaders.get(i);
			final boolean isEnsemble = timeSeriesHeader.getEnsembleMember() != EnsembleMember.MAIN;
			if (isDirty(timeSeriesHeader.getTimeSeriesSet().forAnyLocation(), timeSeriesHeader.getLocation(), isEnsemble, dirtyTimeSeries, products, resolver, dirtyModuleInstances, cleanModuleInstances))
				return true;
		}
		return false;
	}

	/**
	 * A location is dirty when either its rating curve group or its rating curve modifier group is
	 * among the dirty groups.
	 */
	static boolean isRatingCurveDirty(Locations locations, DirtyTimeSeries dirtyTimeSeries, TimeSeriesBlobs timeSeriesBlobs, TimeSeriesSet.Builder timeSeriesSetBuilder) {
		if (dirtyTimeSeries.isNone()) return false;
		if (dirtyTimeSeries == DirtyTimeSeries.ALL) return true;
		final IntSet dirtyTimeSeriesGroups = dirtyTimeSeries.getDirtyTimeSeriesGroups();
		final TimeSeriesGroups timeSeriesGroups = timeSeriesBlobs.getTimeSeriesGroups();
		if (timeSeriesGroups.size() == 0 && !dirtyTimeSeriesGroups.isEmpty()) return true;
		for (int i = 0, n = locations.size(); i < n; i++) {
			final Location location = locations.get(i);
			if (TimeSeriesViewUtils.isRatingCurveDirty(location, dirtyTimeSeries, timeSeriesGroups, false, timeSeriesSetBuilder))
				return true;
			if (TimeSeriesViewUtils.isRatingCurveDirty(location, dirtyTimeSeries, timeSeriesGroups, true, timeSeriesSetBuilder))
				return true;
		}
		return false;
	}


	/**
	 * Builds the rating curve set for the location with no qualifiers and looks up its group, as a
	 * modifier group when requested.
	 */
	private static boolean isRatingCurveDirty(Location location, DirtyTimeSeries dirtyTimeSeries, TimeSeriesGroups allTsGroups,
											  boolean modifier, TimeSeriesSet.Builder timeSeriesSetBuilder) {
		if (dirtyTimeSeries.isNone()) return false;
		if (dirtyTimeSeries == DirtyTimeSeries.ALL) return true;
		final TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
		filter.apply(TimeSeriesHeaderFactory.getReadRatingCurveTimeSeriesSet(location, QualifierSet.NONE, timeSeriesSetBuilder).forAnyLocation(), location, false, modifier);
		final TimeSeriesGroup group = allTsGroups.get(filter);
		return TimeSeriesGroup.contains(dirtyTimeSeries.getDirtyTimeSeriesGroups(), group);
	}

	/**
	 * Resolves which members to read. ONLY_MAIN wins. A general adapter loop maps its single
	 * member onto the selected ensemble. No selection keeps the given ensemble. Fixed members come
	 * from the selection. Otherwise the members written so far (in this run or in the blobs) are
	 * filtered by pattern or range. When nothing is written yet, the range minimum or member 0 is
	 * guessed.
	 */
	static Ensemble getEnsemble(TimeSeriesSet.AnyLocation anyLocation, Ensemble ensemble, TimeSeriesBlobs blobs, TaskRunDescriptor descriptor, Ensembles ensembles) {
		final EnsembleSelection ensembleSelection = anyLocation.getEnsembleSelection();
		if (ensembleSelection == EnsembleSelection.ONLY_MAIN) return Ensemble.ONLY_MAIN;
		// The literal ensemble id marks a loop where the given ensemble has exactly one member, as
		// asserted below.
		final boolean isGeneralAdapterLoop = ensemble != Ensemble.ONLY_MAIN && TextUtils.equals(ensemble.getEnsembleId(), "general adapter loop");
		if (isGeneralAdapterLoop) {
			if (ensembleSelection.getEnsembleId() == null) return Ensemble.ONLY_MAIN;
			assert ensemble.size() == 1;
			assert !ensembleSelection.hasMemberSelection();
			final int intId = ensemble.get(0).getIntId();
			return new Ensemble(ensembleSelection.getEnsembleId(), intId, intId);
		}
		if (ensembleSelection.isNone()) return ensemble;
		if (ensembleSelection.getEnsembleId() == null && ensemble == Ensemble.ONLY_MAIN) return Ensemble.ONLY_MAIN;
		String ensembleId = ensembleSelection.getEnsembleId();
		if (ensembleId == null) ensembleId = ensemble.getEnsembleId();
		assert !TextUtils.equals(ensembleId, "main");
		if (ensembleSelection.hasFixedMembers()) return ensembleSelection.toEnsemble(ensembleId, ensembles);
		final IntRange memberRange = ensembleSelection.getMemberRange();
		Ensemble writtenMembers;
		if (ensembleSelection.getEnsembleId() != null && !TextUtils.equals(ensembleSelection.getEnsembleId(), ensemble.getEnsembleId())) {
			writtenMembers = null;
			if (!descriptor.isNone()) writtenMembers = descriptor.getRunTime().getWrittenEnsembleMembers(ensembleId);
			// Members written in the current run take precedence over members already present in
			// the blobs.
			if (writtenMembers == null) writtenMembers = blobs.getEnsembles().get(ensembleId);
			if (writtenMembers.isEmpty()) {
				// no members have been written for this ensemble yet
				if (memberRange != null && memberRange.hasMin()) {
					return new Ensemble(ensembleId, memberRange.getMinInt(), memberRange.getMinInt());
				} else if (ensembleSelection.containsMemberIntId(0)) {
					return new Ensemble(ensembleId, 0, 0);
				} else {
					return writtenMembers;
				}
			}
		} else {
			writtenMembers = ensemble;
		}
		if (ensembleSelection.getMemberIdPattern() != null)
			return writtenMembers.filterForPattern(ensembleSelection.getMemberIdPattern());
		if (memberRange != null) return writtenMembers.filterForRange(memberRange);
		return writtenMembers;
	}

	/**
	 * A selection naming an ensemble id is always an ensemble; an empty selection or one without
	 * id follows whether the main ensemble is only the main member.
	 */
	private static boolean isEnsemble(EnsembleSelection ensembleSelection, Ensemble mainEnsemble) {
		if (ensembleSelection == EnsembleSelection.ONLY_MAIN) return false;
		if (ensembleSelection.isNone()) return mainEnsemble != Ensemble.ONLY_MAIN;
		if (ensembleSelection.getEnsembleId() != null) return true;
		else return mainEnsemble != Ensemble.ONLY_MAIN;
	}

	/**
	 * Get the available time period for the preceding cycle.
	 *
	 * @return the period from the first time step after the start of the last available cycle up to the last
	 * available time, or {@link Period#NEVER} if there is no such period.
	 */
	static Period getLastAvailableCyclePeriod(Period cyclePeriod, @Nullable TimeSeriesGroup timeSeriesGroup,
	                                          ModuleInstanceDescriptor moduleInstanceDescriptor,
	                                          EnsembleMember ensembleMember, TimeStep timeStep, TimeSpan cycle,
											  FastGregorianCalendar cal, long now,
											  TaskRunDescriptor currentTaskRunDescriptor,
											  ModuleRunDescriptor moduleRunDescriptor,
											  SystemActivityDescriptor workflowDescriptor,
	                                          TimeSeriesBlobs blobs, TaskRunDescriptor foundTaskRunDescriptor) {
		if (cycle.isNone()) return Period.NEVER;
		if (cyclePeriod == Period.NEVER) return Period.NEVER;
		if (timeSeriesGroup == null) return Period.NEVER;
		final long cycleStartTime = Math.min(cycle.getEndTime(cyclePeriod.getStartTime(), cal), cyclePeriod.getEndTime());
		final ElapsedTime start = ElapsedTime.start();
		final long lastTimeInPreviousCycle = blobs.getLastTimeBefore(cycleStartTime, timeSeriesGroup, moduleInstanceDescriptor.getPersistentId(), ensembleMember, moduleRunDescriptor, workflowDescriptor, currentTaskRunDescriptor, now);
		if (!foundTaskRunDescriptor.isNone() && foundTaskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD) {
			foundTaskRunDescriptor.getRunTime().incrementDataStoreAccessTime(start);
		}
		if (lastTimeInPreviousCycle == Long.MIN_VALUE) return Period.NEVER;
		final long firstAvailableTime;
		{
			final long t = cycle.getStartTime(lastTimeInPreviousCycle, cal);
			firstAvailableTime = timeStep == IrregularTimeStep.INSTANCE ? (t + 1) : timeStep.nextTime(t);
		}
		final long lastAvailableTime = lastTimeInPreviousCycle;
		final Period cachedLastCyclePeriod = TimeSeriesViewUtils.cachedLastAvailableCyclePeriod;
		// Returns the cached instance when start and end match, so repeated calls for the same
		// cycle share one Period object.
		if (cachedLastCyclePeriod.equals(firstAvailableTime, lastAvailableTime)) return cachedLastCyclePeriod;
		else {
			final Period period = new Period(firstAvailableTime, lastAvailableTime);
			TimeSeriesViewUtils.cachedLastAvailableCyclePeriod = period;
			return period;
		}
	}

	/**
	 * Returns the old array when it already covers exactly the requested period (regular time steps only), otherwise
	 * a sub array for the period, restricted to the changed times for irregular time steps and completed with the
	 * intersection array.
	 */
	static TimeSeriesArray<FewsTimeSeriesHeader> getArray(TimeSeriesArray<FewsTimeSeriesHeader> oldTimeSeriesArray, Period periodToGet, @Nullable TimeSeriesArray<FewsTimeSeriesHeader> changeTimes, @Nullable TimeSeriesArray<FewsTimeSeriesHeader> newAndOldIntersectionTimeSeriesArray) {
		if (oldTimeSeriesArray.periodEquals(periodToGet) && oldTimeSeriesArray.getTimeStep() != IrregularTimeStep.INSTANCE)
			return oldTimeSeriesArray; // short cut

		assert newAndOldIntersectionTimeSeriesArray == null || oldTimeSeriesArray.getTimeStep() != IrregularTimeStep.INSTANCE;
		final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = oldTimeSeriesArray.subArray(periodToGet);

		if (changeTimes != null && oldTimeSeriesArray.getTimeStep() == IrregularTimeStep.INSTANCE) {
			timeSeriesArray.remainChangedTimes(changeTimes);
		}
		if (newAndOldIntersectionTimeSeriesArray != null) {
			timeSeriesArray.putAll(newAndOldIntersectionTimeSeriesArray);
		}
		return timeSeriesArray;
	}

	/**
	 * Only external series store just the changed values, and only when the caller enables it.
	 */
	static boolean onlyChangesStored(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray, boolean onlyChangedValuesStored) {
		return timeSeriesArray.getHeader().getTimeSeriesType().isExternal() && onlyChangedValuesStored;
	}


	/**
	 * Note period must contain timeSeriesArray.getPeriod() since this is always used after a {@linkplain #getArray(TimeSeriesArray,
	 * Period, TimeSeriesArray, TimeSeriesArray) get read }.
	 */
	static Period getExistingValuesPeriod(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray, Period existingValuesPeriod,
										  boolean onlyChangedValuesStored, ValidationRuleSets validationRuleSets,
	                                      Period trimPeriod) {
		Period result = existingValuesPeriod;
		if (onlyChangesStored(timeSeriesArray, onlyChangedValuesStored)) {
			result = result.join(timeSeriesArray.getPeriod());
		}
		if (!validationRuleSets.isNone()) {
			final FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
			result = result.join(validationRuleSets.getRequiredHistoryPeriod(header, timeSeriesArray.getStartTime(), trimPeriod)).join(timeSeriesArray.getPeriod());
		}
		return result;
	}

	/**
	 * @param timeSeriesArray    the current time series
	 * @param existingTimeSeries the existing time series. Must not be null, use empty instead of null.
	 */
	static Period getWritePeriod(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray,
	                             TimeSeriesArray<FewsTimeSeriesHeader> existingTimeSeries,
	                             Period extendViewPeriod, Period existingValuesPeriod, boolean onlySaveChangedValues,
	                             boolean logFinerWritePeriod, long nowTime, boolean warnAboutSuspiciousPeriod, boolean logOverruledMissingValue, TaskRunDescriptor taskRunDescriptor) {
		final FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
		Period changedPeriod = timeSeriesArray.getPeriod();
		if (logFinerWritePeriod &&  // use missings for the good write period
				header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL && header.getTimeStep() != IrregularTimeStep.INSTANCE) {
			// For regular external historical series the changed period is the non-missing span of
			// the new and existing arrays, clipped to the new array's period.
			changedPeriod = timeSeriesArray.getNonMissingPeriod().join(existingTimeSeries.getNonMissingPeriod()).getCommon(timeSeriesArray.getPeriod());
		}
		if (onlyChangesStored(timeSeriesArray, onlySaveChangedValues)) {
			changedPeriod = timeSeriesArray.getChangedPeriod(existingTimeSeries, changedPeriod);
			if (logOverruledMissingValue && !taskRunDescriptor.isNone()) {
				// Only the first non-missing value that a missing value overwrites is reported.
				final int index = timeSeriesArray.indexOfFirstNonMissingOverwrittenByMissing(existingTimeSeries, changedPeriod);
				if (index != -1) {
					final TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
					taskRunTime.logWarnExistingValueOverwrittenByMissing(header, timeSeriesArray.getTime(index));
				}
			}
			if (warnAboutSuspiciousPeriod) {
				// warn for changed periods longer than 5 days ending within the last day that only change at the start and at the end
				if (changedPeriod.getDuration() > 432000000L && changedPeriod.getEndTime() > nowTime - 86400000L) {
					Period unchangedPeriod = timeSeriesArray.getFirstUnchangedPeriod(existingTimeSeries, changedPeriod);
					// Warns when the unchanged middle holds non-missing data, covers more than 90%
					// of the changed steps, and the write adds no new times. Example: 110
					// unchanged of 120 changed steps gives 1100 > 1080, so it warns.
					if (containsNonMissing(timeSeriesArray, unchangedPeriod) && countTimeSteps(timeSeriesArray, unchangedPeriod) * 10 > countTimeSteps(timeSeriesArray, changedPeriod) * 9 && !timeSeriesArray.containsNewTimes(existingTimeSeries)) {
						// The reported periods are the changed parts before and after the
						// unchanged middle, one step short of it on each side.
						Period period1 = Period.create(changedPeriod.getStartTime(), timeSeriesArray.getTime(timeSeriesArray.indexOfTime(unchangedPeriod.getStartTime()) - 1));
						Period period2 = Period.create(timeSeriesArray.getTime(timeSeriesArray.indexOfTime(unchangedPeriod.getEndTime()) + 1), changedPeriod.getEndTime());
						log.warn("Suspicious write action. Long time series written with only changes at the start and at the end. If this happens often this will explode the database. Use temporary time series for intermediate results\" %s and %s %s",period1, period2,header.getTimeSeriesGroup());

					}
				}
			}
		}
		if (changedPeriod == Period.NEVER) {
			return Period.NEVER;
		}
		Period writePeriod = changedPeriod.join(extendViewPeriod);
		// When the new array fully covers the existing values, the write period also covers them
		// so no old value survives outside it.
		boolean isShadowingExistingSeries = TimeSeriesViewUtils.isShadowing(timeSeriesArray, existingValuesPeriod);
		if (isShadowingExistingSeries) writePeriod = writePeriod.join(existingValuesPeriod);
		// Patches only when the array itself leaves no gap to the existing values but the widened
		// write period would. The bridge fills the gap so stored data stays contiguous.
		if (!timeSeriesArray.isCoverage()
				&& !containsGap(existingValuesPeriod, timeSeriesArray.getPeriod(), timeSeriesArray.getTimeStep()) && containsGap(existingValuesPeriod, writePeriod, timeSeriesArray.getTimeStep())) {
			// patch the gap so that writing does not introduce gaps
			final Period patchPeriod = TimeSeriesViewUtils.getBridgeableGap(writePeriod, existingValuesPeriod, timeSeriesArray.getTimeStep(), Integer.MAX_VALUE);
			assert patchPeriod != Period.NEVER;
			writePeriod = writePeriod.join(patchPeriod);
		}
		if (header.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
			writePeriod = writePeriod.extendTo(timeSeriesArray.getEndTime()); // simulated historical always extends to the end of the array
		}
		return writePeriod;
	}

	/**
	 * @return the number of time steps of the array within the period
	 */
	private static int countTimeSteps(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray, Period period) {
		if (period == Period.NEVER) return 0;
		final int start = timeSeriesArray.firstIndexAfterOrAtTime(period.getStartTime());
		if (start == -1) return 0;
		final int end = timeSeriesArray.lastIndexBeforeOrAtTime(period.getEndTime());
		return end - start + 1;
	}

	/**
	 * @return true if contains a value that is not missing
	 */
	private static boolean containsNonMissing(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray, Period period) {
		if (period == Period.NEVER) return false;
		final int start = timeSeriesArray.indexOfTime(period.getStartTime());
		final int end = timeSeriesArray.indexOfTime(period.getEndTime());
		return timeSeriesArray.countNonMissingValues(start, end - start + 1) > 0;
	}

	/**
	 * @return true if there is a gap between the periods that is larger than one time step.
	 */
	private static boolean containsGap(Period p1, Period p2, TimeStep s) {
		if (!s.isRegular()) return false; // only consider gap information for equidistant time series
		final Period gap = p1.getGap(p2);
		if (gap == Period.NEVER) return false;
		return s.nextTime(gap.getStartTime()) != gap.getEndTime();
	}


	/**
	 * @param viewPeriod       The view period.
	 * @param overrulingPeriod The overruling view period.
	 */
	static boolean isPeriodFixed(FewsTimeSeriesHeader header, Period viewPeriod, Period overrulingPeriod) {
		if (header.getTimeStep() == IrregularTimeStep.INSTANCE) return false;
		if (viewPeriod.getStartTime() == Long.MIN_VALUE) return false;
		if (viewPeriod.getEndTime() == Long.MAX_VALUE) return false;
		final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();

		return (overrulingPeriod == Period.ANY_TIME)
				|| timeSeriesSet.getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST;
	}

	/**
	 * Returns true if the stored view period contains more time steps than allowed.
	 *
	 * @param header              -
	 * @param maxNumberOfTimeStep The maximum number of time steps per time series
	 */
	static boolean isExceedingMaxNrOfTimeSteps(FewsTimeSeriesHeader header, int maxNumberOfTimeStep) {
		Period viewPeriod = header.getStoredViewPeriod();
		if (viewPeriod == Period.ANY_TIME) return true;
		if (maxNumberOfTimeStep == Integer.MAX_VALUE) return false;
		if (viewPeriod.getDuration() / header.getTimeStep().getMinimumStepMillis() + 1 < maxNumberOfTimeStep) return false;
		return header.getTimeStep().getNrOfTimesInPeriod(viewPeriod) > maxNumberOfTimeStep;
	}

	/**
	 * The write period is passed as the overruling view period, and blob array types are never
	 * used here.
	 */
	static TimeSeriesArrays<FewsTimeSeriesHeader> createEmptyTimeSeriesArrays(FewsTimeSeriesHeaders timeSeriesHeaders, Period writePeriod, int maxNumberOfTimeStep, long forcastTime) throws DataStoreException {
		final TimeSeriesArrays<FewsTimeSeriesHeader> result = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, timeSeriesHeaders.size());
		for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
			final FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
			result.add(TimeSeriesViewUtils.createEmptyTimeSeriesArray(header, header.getViewPeriod(), writePeriod, maxNumberOfTimeStep, forcastTime, false));
		}
		return result;
	}

	/**
	 * Creates an empty array with the set's type, or its blob type when allowed and not built from
	 * several locations, and sets the value and domain resolutions. Fixed periods within the step
	 * limit get their times in advance. The required geometry comes from a vertical profile, a
	 * time-dependent chainage set, or the header geometry when no post-processing points exist, in
	 * that order.
	 */
	static TimeSeriesArray<FewsTimeSeriesHeader> createEmptyTimeSeriesArray(
			FewsTimeSeriesHeader header, Period viewPeriod, Period overrulingViewPeriod,
			int maxNumberOfTimeStep, long cycleEndTime, boolean allowBlobArrayType) throws DataStoreException {
		final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
		final TimeSeriesArray.Type arrayType = !allowBlobArrayType || timeSeriesSet.isOnTheFlyBuildFromMultipleLocations() ?
				timeSeriesSet.getArrayType() : timeSeriesSet.getBlobArrayType();
		final TimeSeriesArray<FewsTimeSeriesHeader> array = new TimeSeriesArray<>(arrayType, header, timeSeriesSet.getTimeStep(), 0);
		array.setDefaultValueResolution(header.getParameter().getValueResolution());
		if (array.getType() == TimeSeriesArray.Type.SCALAR_MAP)
			array.setDefaultDomainValueResolutions(ParameterUtils.toValueResolutions(header.getTimeSeriesSet().getDomainParameters()));
		if (isPeriodFixed(header, viewPeriod, overrulingViewPeriod) && !isExceedingMaxNrOfTimeSteps(header, maxNumberOfTimeStep))
			array.ensurePeriod(viewPeriod);
		final CoveragePostProcessing coveragePostProcessing = timeSeriesSet.getCoveragePostProcessing();
		if (coveragePostProcessing.getType().isVerticalProfile() || timeSeriesSet.isOnThyFlyVerticalProfile()) {
			array.setRequiredGeometry(createVerticalProfileGeometry(header.getLocation(), CoveragePostProcessingApplier.getProfileGeoMultiPoint(coveragePostProcessing), cycleEndTime));
		} else if (TimeSeriesViewUtils.isTimeDependentChainageLocationSet(viewPeriod.extendTo(cycleEndTime), timeSeriesSet)) {
			assert timeSeriesSet.getLocationSet() != null;
			array.setRequiredGeometry(TimeSeriesViewUtils.getProfileGeometryFromChainage(cycleEndTime, timeSeriesSet.getLocationSet(),
					timeSeriesSet.getLocationSet().getChainageAttributeDef(), viewPeriod));
		}  else if (coveragePostProcessing.getGeoMultiPoints().isEmpty()) {
			array.setRequiredGeometry(header.getGeometry());
		}

		return array;
	}

	/**
	 * True only when the set's location set has a chainage attribute whose values change within
	 * the view period.
	 */
	static boolean isTimeDependentChainageLocationSet(Period viewPeriod, TimeSeriesSet timeSeriesSet) {
		final LocationSet chainageLocationSet = timeSeriesSet.getLocationSet();
		if (chainageLocationSet == null) return false;
		final AttributeDef chainageAttributeDef = chainageLocationSet.getChainageAttributeDef();
		if (chainageAttributeDef.isNone()) return false;
		return AttributeUtils.getChangeTimes(viewPeriod, chainageLocationSet, chainageAttributeDef).length > 0;
	}

	/**
	 * Takes each location's most recent chainage at the cycle end, with NaN where none is found.
	 * Ascending chainages are used as they are. Otherwise the geometry is sorted with ids kept
	 * alongside.
	 */
	public static Geometry getProfileGeometryFromChainage(long cycleEndTime, LocationSet chainageLocationSet, AttributeDef chainageAttributeDef, Period viewPeriod) {
		final int n = chainageLocationSet.size();
		final double[] chainages = new double[n];
		Arrays.fill(chainages, Double.NaN);
		final String[] ids = new String[n];
		final AttributeDef[] chainageAttributes = new AttributeDef[]{chainageAttributeDef};
		for (int i = 0; i < n; i++) {
			final Location chainageLocation = chainageLocationSet.get(i);
			ids[i] = chainageLocation.getId();
			chainages[i] = AttributeUtils.getRecentChainage(cycleEndTime, chainageAttributeDef, chainageAttributes, chainageLocation, viewPeriod);
		}
		if (DoubleArrayUtils.isAscending(chainages)) {
			return new ProfileGeometry(chainages, ids);
		} else {
			// sort when initial chainages are not in the ascending order
			return GeometryUtils.getAscendingGeometry(chainages, null, ids);
		}
	}

	/**
	 * Returns NONE without a threshold value set or when both values are NaN; otherwise the
	 * highest level among the crossed thresholds.
	 */
	static ThresholdWarningLevel getWarningLevel(FewsTimeSeriesHeader timeSeriesHeader, float value, float previousValue,
	                                             ThresholdGroupList thresholdGroupList, Season season) {
		final ThresholdValueSet thresholdValueSet = timeSeriesHeader.getThresholdValueSet();
		if (thresholdValueSet == null) return ThresholdWarningLevel.NONE;
		if (Float.isNaN(value) && Float.isNaN(previousValue)) return ThresholdWarningLevel.NONE;
		return thresholdValueSet.getMaxWarningLevelForCrossedThresholds(value, previousValue, timeSeriesHeader.getAggregationMillis(),
				thresholdGroupList, false, season);
	}

	/**
	 * Non-simulated series and series without a run are always active. A run that applies to the
	 * ignored instance for this member is also active. Otherwise the run must be current.
	 */
	static boolean isActive(FewsTimeSeriesHeader timeSeriesHeader, ModuleInstanceDescriptor ignoredForAll) {
		if (!timeSeriesHeader.getTimeSeriesType().isSimulated()) return true;
		final ModuleRunDescriptor moduleRunDescriptor = timeSeriesHeader.getModuleRunDescriptor();
		if (moduleRunDescriptor.isNone()) return true;
		if (!ignoredForAll.isNone() && moduleRunDescriptor.appliesTo(ignoredForAll, timeSeriesHeader.getEnsembleMember().asList())) {
			return true;
		}
		return moduleRunDescriptor.isCurrent();
	}

	/**
	 * Tries to merge one stored blob into the full array so they can be rewritten as a single
	 * blob. Returns the full array itself when it shadows the blob. Returns null when the merge is
	 * not possible: a gap, an unusable small blob, missing content, a result needing a split, or a
	 * blob already saved.
	 */
	@Nullable
	static TimeSeriesArray<?> mergeTimesBlobs(TimeSeriesArray<FewsTimeSeriesHeader> fullTimeSeriesArray, TimeSeriesBlob timeBlob, SystemActivityDescriptor systemActivityDescriptor, TimeSeriesBlobs timeSeriesBlobs, TaskRunDescriptor taskRunDescriptor) {
		assert timeBlob.getSystemActivityDescriptor() == systemActivityDescriptor;
		final TimeSeriesGroup timeSeriesGroup = timeBlob.getTimeSeriesGroup();
		final Ensemble ensembleMembers = timeBlob.getEnsembleMembers();
		assert ensembleMembers.size() == 1;
		final EnsembleMember ensembleMember = ensembleMembers.get(0);
		if (timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()) {
			assert fullTimeSeriesArray.getForecastTime() != Long.MIN_VALUE;
			assert timeSeriesGroup.isModifier() || timeBlob.getExternalForecastingStartTime() != Long.MIN_VALUE && timeBlob.getExternalForecastingStartTime() == fullTimeSeriesArray.getForecastTime();
		}
		assert timeBlob.getSize() < 262144L;
		assert timeSeriesGroup.getCycle() == TimeSpan.NONE;
		final TimeSeriesArray result;
		if (isShadowing(fullTimeSeriesArray, timeBlob.getPeriod())) return fullTimeSeriesArray;
		// check gap when time step is equidistant
		final TimeStep timeStep = fullTimeSeriesArray.getTimeStep();
		if (containsGap(fullTimeSeriesArray.getPeriod(), timeBlob.getPeriod(), timeStep)) return null;
		final byte[] contentBinaryArray = timeBlob.getBytes(0);
		// Content of at most 8 bytes holds at most one time, so the blob is rebuilt as a single
		// value with its maximum value and constant flag.
		if (contentBinaryArray != null && contentBinaryArray.length <= 8) {
			result = new TimeSeriesArray(TimeSeriesHeader.NONE, timeStep, 1);
			final float value = timeBlob.getMaxValue(0);
			final byte flag = timeBlob.getConstantFlag(0);
			// These two sentinel values mean the small blob cannot be rebuilt as a single value.
			if (value == Float.NEGATIVE_INFINITY) return null;
			if (flag == -128) return null;
			long time;
			// Compared by identity with the shared empty array: then the value sits at the blob's
			// start time; otherwise the time is the long at offset 0.
			if (contentBinaryArray == Clasz.bytes.emptyArray()) {
				time = timeBlob.getPeriod().getStartTime();
			} else {
				time = BinaryUtils.getLong(contentBinaryArray, 0);
			}
			result.putValue(time, value, flag);
			result.setForecastTime(timeBlob.getExternalForecastingStartTime());
		} else {
			if (contentBinaryArray == null) return null;
			final ElapsedTime start = ElapsedTime.start();
			result = timeBlob.toTimeSeriesArray(timeSeriesGroup, ensembleMember, fullTimeSeriesArray.getRequiredGeometry(), timeSeriesBlobs, contentBinaryArray, null, Period.ANY_TIME, taskRunDescriptor);
			if (!taskRunDescriptor.isNone()) taskRunDescriptor.getRunTime().incrementTimeSeriesUnmarshalTime(start);
			assert result != null;
		}
		assert !timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() || result.getForecastTime() == fullTimeSeriesArray.getForecastTime();
		// Still checked when assertions are off, so a forecast time mismatch can never be merged.
		ExceptionUtils.illegalStateWhen(timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() && result.getForecastTime() != fullTimeSeriesArray.getForecastTime(),
				"res.getForecastTime() != timeSeriesArray.getForecastTime()");
		// Puts the full array's values into the array built from the blob, then copies the full
		// array's resolutions.
		result.putAll(fullTimeSeriesArray);
		result.setDefaultValueResolution(fullTimeSeriesArray.getDefaultValueResolution());
		if (result.getType() == TimeSeriesArray.Type.SCALAR_MAP)
			result.setDefaultDomainValueResolutions(fullTimeSeriesArray.getDefaultDomainValueResolutions());
		// The smaller marshall resolution of the two parts is kept.
		result.setMarshallValueResolution(Math.min(timeBlob.getMarshallValueResolution(), fullTimeSeriesArray.getMarshallValueResolution()));

		final long maxBlobSize = 262144L;
		final long maxBlobSegmentSize = 3407872L;
		// The segment limit only applies when the blobs support segmented and gzipped content;
		// otherwise 0 is passed.
		final boolean isSplitRequired = TimeSeriesUtils.isSplitRequired(result, maxBlobSize, timeSeriesBlobs.isSegmentedBlobAndGzSupported() ? maxBlobSegmentSize : 0);
		if (isSplitRequired) return null;
		if (timeBlob.isSaved()) return null;

		return result;
	}

	/**
	 * Splits the arrays into batches where no batch holds the same key twice. The first occurrence
	 * of each key stays in batch 0. Each repeat goes to the first later batch whose keys accept
	 * it, or opens a new one. Example: keys A, B, A, A give [A, B], [A], [A]. Headers for all
	 * instances of a module instance set always stay in batch 0.
	 */
	static TimeSeriesArrays<FewsTimeSeriesHeader>[] ensureUniqueTimeSeriesPerBatch(TimeSeriesArrays<FewsTimeSeriesHeader> sourceTimeSeriesArrays, TimeSeriesKeys timeSeriesKeys) {
		if (sourceTimeSeriesArrays.size() <= 1) return new TimeSeriesArrays[]{sourceTimeSeriesArrays};
		timeSeriesKeys.clear();
		ArrayBuilder<TimeSeriesArray<FewsTimeSeriesHeader>> builder = null;
		TimeSeriesKeys[] keys = null;
		ArrayBuilder<TimeSeriesArray<FewsTimeSeriesHeader>>[] keysToTimeSeriesArrays = null;
		int n = 0;
		for (int i = 0, m = sourceTimeSeriesArrays.size(); i < m; i++) {
			final TimeSeriesArray<FewsTimeSeriesHeader> sourceTimeSeriesArray = sourceTimeSeriesArrays.get(i);
			final FewsTimeSeriesHeader header = sourceTimeSeriesArray.getHeader();
			final boolean forAllModuleInstances = header.getTimeSeriesSet().isModuleInstance() && header.getModuleInstanceDescriptor().isNone();
			// Headers for all instances of a module instance set skip the key set and are always
			// treated as unique.
			final boolean inserted = forAllModuleInstances || timeSeriesKeys.add(header);
			if (inserted) { // common case, the time series is unique in the first batch
				if (builder != null) builder.add(sourceTimeSeriesArray);
				continue;
			}
			//slow
			if (n == 0) {
				// First duplicate: batch 0 is built now from all earlier arrays, which were all
				// unique, and later unique arrays are appended to it.
				builder = ObjectUtils.unchecked(TimeSeriesArray.clasz.clasz().newArrayBuilder());
				for (int j = 0; j < i; j++) builder.add(sourceTimeSeriesArrays.get(j));
				keys = new TimeSeriesKeys[5];
				keysToTimeSeriesArrays = ObjectUtils.unchecked(ArrayBuilder.clasz.clasz().newArray(5));
			}
			if (!put(keys, keysToTimeSeriesArrays, n, sourceTimeSeriesArray)) {
				// No batch accepted the key, so the arrays grow by one and a new batch starts with
				// this array.
				keys = (TimeSeriesKeys[]) TimeSeriesKeys.clasz.ensureCapacity(keys, n + 1);
				keysToTimeSeriesArrays = ObjectUtils.unchecked(ArrayBuilder.clasz.clasz().ensureCapacity(keysToTimeSeriesArrays, n + 1));
				final TimeSeriesKeys newTimeSeriesKeys = new TimeSeriesKeys();
				newTimeSeriesKeys.add(header);
				final ArrayBuilder<TimeSeriesArray<FewsTimeSeriesHeader>> newBuilder = ObjectUtils.unchecked(TimeSeriesArray.clasz.clasz().newArrayBuilder());
				newBuilder.add(sourceTimeSeriesArray);
				keys[n] = newTimeSeriesKeys;
				keysToTimeSeriesArrays[n] = newBuilder;
				n++;
			}
		}
		// No duplicates: the input list itself is the only batch.
		if (n == 0) return new TimeSeriesArrays[]{sourceTimeSeriesArrays};
		else {
			final TimeSeriesArrays[] result = new TimeSeriesArrays[1 + n];
			assert builder != null;
			result[0] = new TimeSeriesArrays<FewsTimeSeriesHeader>(builder.build());
			for (int i = 0; i < n; i++) {
				result[1 + i] = new TimeSeriesArrays<FewsTimeSeriesHeader>(keysToTimeSeriesArrays[i].build());
			}
			return result;
		}
	}

	/**
	 * @return false if none of the existing key sets accepted the header.
	 */
	private static boolean put(TimeSeriesKeys[] timeSeriesKeys, ArrayBuilder<TimeSeriesArray<FewsTimeSeriesHeader>>[] keysToTimeSeriesArrays, final int n, TimeSeriesArray<FewsTimeSeriesHeader> sourceTimeSeriesArray) {
		final FewsTimeSeriesHeader header = sourceTimeSeriesArray.getHeader();
		TimeSeriesKeys s;
		for (int i = 0; i < n; i++) {
			s = timeSeriesKeys[i];
			final boolean added = s.add(header);
			if (added) {
				keysToTimeSeriesArrays[i].add(sourceTimeSeriesArray);
				return true;
			}
		}
		return false;
	}


	/**
	 * @param geoMultiPoint empty or a single point used to select the heights from the grid geometries of the child locations
	 */
	static ProfileGeometry createVerticalProfileGeometry(Location parentLocation, GeoMultiPoint geoMultiPoint, long cycleEndTime) throws DataStoreException {
		final Locations childLocations = parentLocation.getChildLocations();
		if (childLocations.isEmpty()) throw new DataStoreException("Not a parent location");
		if (geoMultiPoint.size() > 1) throw new DataStoreException("geoMultiPoint.size() > 1");
		final GeoPoint horizontalReferencePoint = geoMultiPoint.isEmpty() ? null : geoMultiPoint.getGeoDatum().createXYZ(geoMultiPoint.getX(0), geoMultiPoint.getY(0), geoMultiPoint.getHeight(0));
		final double[] heights = getChildHeightsOrSigmas(childLocations, horizontalReferencePoint, cycleEndTime);
		final int[] childIndices = IntArrayUtils.create(0, childLocations.size() - 1);
		SortUtils.sort(heights, childIndices);
		final String[] ids = getChildLabels(childLocations, childIndices);
		return new ProfileGeometry(heights, ids);
	}

	/**
	 * Labels follow the sorted index order, so label i names the child at sorted position i.
	 */
	private static String[] getChildLabels(Locations childLocations, int[] childOrderedIndices) {
		final String[] ids = Clasz.strings.newArray(childLocations.size());
		for (int i = 0; i < ids.length; i++) {
			ids[i] = childLocations.get(childOrderedIndices[i]).getId();
		}
		return ids;
	}

	/**
	 * A child with a sigma coordinate uses 1 − sigma, e.g. sigma 0.25 gives 0.75. Otherwise its
	 * height comes from the closest grid point, used only when the child's grid differs from the
	 * parent's, or else from its geo point. A missing point or height throws.
	 */
	private static double[] getChildHeightsOrSigmas(Locations childLocations, @Nullable GeoPoint multiPoint, long cycleEndTime) throws DataStoreException {
		double[] heights = new double[childLocations.size()];
		for (int i = 0; i < heights.length; i++) {
			final Location childLocation = childLocations.get(i);
			final double sigma = childLocation.getLayerSigmaCoordinate();
			if (!Double.isNaN(sigma)) heights[i] = 1 - sigma;
			else {
				double z = Double.NaN;
				final Geometry delftLocationGeometry = childLocation.getGridGeometry(cycleEndTime);
				if (multiPoint != null && delftLocationGeometry != null
						&& !delftLocationGeometry.equals(childLocation.getParentLocation().getGridGeometry(cycleEndTime))) {
					final int index = delftLocationGeometry.indexOfClosestPoint(multiPoint);
					if (index == -1) throw new DataStoreException("Selected point outside grid");
					z = delftLocationGeometry.getZ(index);
				}
				if (Double.isNaN(z)) z = childLocation.getGeoPoint(cycleEndTime).getZ();
				if (Double.isNaN(z)) throw new DataStoreException(String.format("No z defined for %s", childLocation));
				heights[i] = z;
			}
		}
		return heights;
	}

	/**
	 * Get number of time steps and the view period
	 *
	 * @param timeSeriesHeader The TimeSeriesHeader
	 * @param multiViewPeriod  The overruling view period
	 * @return number of time steps and the view period, empty when the period is not fixed
	 */
	static String getStepsAndPeriod(FewsTimeSeriesHeader timeSeriesHeader, Period multiViewPeriod) {
		if (!TimeSeriesViewUtils.isPeriodFixed(timeSeriesHeader, timeSeriesHeader.getViewPeriod(), multiViewPeriod))
			return "";
		Period period = timeSeriesHeader.getViewPeriod();
		if (timeSeriesHeader.getTimeStep() == IrregularTimeStep.INSTANCE) return period.toString();
		return timeSeriesHeader.getTimeStep().getNrOfTimesInPeriod(period) + " time steps in " + period;
	}

	/**
	 * Return the synchronizationLevel that should be used.
	 *
	 * @param timeSeriesHeader          A TimeSeriesHeader object
	 * @param defaultSynchLevel         The default synch level, -1 if none
	 * @param synchLevelOverrulingCheck The required synch level, -1 if none
	 * @param checkForGroupSynchLevel   when true synch level 90 is returned
	 * @return the synchronizationLevel
	 */
	public static int getSynchLevel(FewsTimeSeriesHeader timeSeriesHeader
			, int defaultSynchLevel, int synchLevelOverrulingCheck, boolean checkForGroupSynchLevel
			, TaskRunDescriptor taskRunDescriptor) {
		if (checkForGroupSynchLevel) return 90;
		final int overruledSynchLevel = timeSeriesHeader.getSynchLevel();
		if (overruledSynchLevel != -1) return overruledSynchLevel;
		final TimeSeriesSet timeSeriesSet = timeSeriesHeader.getTimeSeriesSet();
		final TimeSeriesType timeSeriesType = timeSeriesSet.getTimeSeriesType();
		// hard coded rules
		if (timeSeriesType.isTemporary()) return 9;
		if (timeSeriesType == TimeSeriesType.HISTORICAL_EVENT) return 4;
		if (timeSeriesType.isExternal() && !timeSeriesHeader.getTaskRunDescriptor().getTaskDescriptor().getWhatIfScenarioDescriptor().isNone()) return 9;
		final int synchLevelFromTsSet = timeSeriesSet.getSynchLevel();
		int synchLevel = synchLevelFromTsSet;
		// Synch level 5 is refused inside a task run; it is logged and treated as unset so the
		// defaults below apply.
		if (!taskRunDescriptor.isNone() && synchLevelFromTsSet == 5) {
			log.error("Config.Error: Synch level 5 is not allowed in workflow%n%s", taskRunDescriptor.getRunTime().getRunningModuleConfigFile());
			synchLevel = -1;
		}
		if (synchLevel != -1) {
			if (synchLevelOverrulingCheck == -1) return synchLevel;
			else {
				if (synchLevel != synchLevelOverrulingCheck) {
					log.error("Config.Error: Synch level %d is required for %s", synchLevelOverrulingCheck, timeSeriesSet);
				}
				// The required level wins over a conflicting set level; the conflict is only
				// logged.
				return synchLevelOverrulingCheck;
			}
		}
		// get default synchronisationlevel
		int returnLevel = synchLevelOverrulingCheck != -1 ? synchLevelOverrulingCheck : defaultSynchLevel;
		// Neither a required nor a default level exists, so the level follows from series type and
		// value type.
		if (returnLevel == -1) {
			if (timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL && !timeSeriesHeader.getTimeSeriesSet().getCycle().isNone())
				return 4;
			if (timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL && timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE)
				return 4;
			if (timeSeriesSet.getValueType() == TimeSeriesValueType.GRID) {
				return timeSeriesType.isSimulated() ? 2 : 6;
			} else returnLevel = timeSeriesType.isSimulated() ? 0 : 1;
		} else if (timeSeriesType.isSimulated() && returnLevel == 1) {
			log.error("Config.Error: Default synch level 1 is not allowed for simulated %s", timeSeriesSet);
			returnLevel = 0;
		} else if (timeSeriesType.isExternal() && returnLevel == 0) {
			log.error("Config.Error: Default synch level 0 is not allowed for external %s", timeSeriesSet);
			returnLevel = 1;
		} else if (timeSeriesSet.getValueType() == TimeSeriesValueType.GRID && returnLevel == 1) {
			log.error("Config.Error: Synch level 1 is not allowed for grid data %s", timeSeriesSet);
			returnLevel = 6;
		}
		return returnLevel;
	}

	// keeps only the last created modifier for modifier types that allow only one enabled modifier
	static int remainLastCreatedModifiers(final TimeSeriesBlob[] timeSeriesBlobs, int n, ModifierTypes modifierTypes) {
		if (n == 0) return 0;

		// Keep track of the last created modifier for every modifier type:
		Map<String, ModifierDescriptor> modTypes = null;
		// true when a modifier type occurs more than once
		boolean hasDuplicates = false;
		// Loop through the time series blobs for every modifier, in the inverse order.
		for (int i = n - 1; i >= 0; i--) {
			final ModifierDescriptor modifierDescriptor = timeSeriesBlobs[i].getModifierDescriptor();
			assert modifierDescriptor != null;
			assert !modifierDescriptor.isNone();
			assert modifierDescriptor.isEnabled();
			assert modifierDescriptor.isVisible();
			final String modType = modifierDescriptor.getModType();
			assert modifierTypes.getModifierType(modType) != null || modifierTypes.isUndefined();
			// Only check modifiers that are only allowed with one instance
			if (modifierTypes.onlyLastCreatedModifierShouldBeEnabled(modType)) {
				if (modTypes == null) modTypes = new HashMap<>();
				// Test if the modifier-type for this blob was seen before
				final ModifierDescriptor seenModifier = modTypes.put(modType, modifierDescriptor);
				if (seenModifier != null) { // duplicate modifier
					hasDuplicates = true;
					if (seenModifier.getCreationTime() >= modifierDescriptor.getCreationTime()) {
						modTypes.put(modType, seenModifier); // restore most recent modifier
					}
				}
			}
		}
		// Without duplicates no entry is removed, so the array is left untouched.
		if (!hasDuplicates) return n; // no duplicates detected
		// Second loop through the time series blobs, only the last created modifiers are kept.
		int i;
		int j = 0;
		for (i = 0; i < n; i++) {
			final TimeSeriesBlob timeSeriesBlob = timeSeriesBlobs[i];
			// Remove all modifiers copies, except the last created
			if (modifierTypes.onlyLastCreatedModifierShouldBeEnabled(timeSeriesBlob.getModifierDescriptor().getModType()) &&
					modTypes.get(timeSeriesBlob.getModifierDescriptor().getModType()) != timeSeriesBlob.getModifierDescriptor()) {
				continue;
			}
			// Keeps the surviving entries in their original order at the front of the array.
			if (i != j) timeSeriesBlobs[j] = timeSeriesBlob; // compact the array
			j++;
		}
		return j;
	}

	/**
	 * Converts a modifier from system units to display units and/or from local datum to global datum.
	 */
	static TimeSeriesModifier convertFromSystemUnits(TimeSeriesModifier timeSeriesModifier, Parameter parameter,
	                                                 Location location, RatingCurveParameters ratingCurveParameter,
	                                                 boolean displayUnit, boolean localDatum, long cycleEndTime) {
		if (!displayUnit && localDatum) return timeSeriesModifier; // short-cut for conversions not required.
		if (timeSeriesModifier instanceof RatingCurveModifier) {
			final RatingCurveModifier ratingCurveModifier = (RatingCurveModifier) timeSeriesModifier;
			float newStageUnitMultiplier = 1.0f;
			float incrementStageUnit = 0.0f;
			RatingCurveModifier result = ratingCurveModifier;
			if (displayUnit) {
				final UnitConversion dischargeUnitConversion = ratingCurveParameter.getRatingCurveDischargeParameter().getGroup().getDisplayUnitConversion();
				if (dischargeUnitConversion != null) {
					result = result.applyDischargeUnitConversion(dischargeUnitConversion.getMultiplier(), dischargeUnitConversion.getIncrement());
				}
				final UnitConversion stageUnitConversion = ratingCurveParameter.getRatingCurveStageParameter().getGroup().getDisplayUnitConversion();
				if (stageUnitConversion != null) {
					newStageUnitMultiplier = stageUnitConversion.getMultiplier();
					incrementStageUnit = stageUnitConversion.getIncrement();
				}
			}
			if (ratingCurveParameter.getRatingCurveStageParameter().getGroup().hasDatum() && !localDatum) {
				incrementStageUnit += (float) (location.getGeoPoint(cycleEndTime).getZ() * newStageUnitMultiplier);
			}
			return result.applyStageUnitConversion(newStageUnitMultiplier, incrementStageUnit);
		} else {
			final UnitConversion readUnitConversion = displayUnit ? parameter.getGroup().getDisplayUnitConversion() : null;
			final boolean requiredLocationZ = !localDatum && parameter.getGroup().hasDatum();
			if (readUnitConversion == null && !requiredLocationZ) return timeSeriesModifier;
			float multiplier = readUnitConversion == null ? 1f : readUnitConversion.getMultiplier();
			float incrementer = readUnitConversion == null ? 0f : readUnitConversion.getIncrement();
			if (requiredLocationZ) incrementer += (float) (location.getGeoPoint(cycleEndTime).getZ() * multiplier);
			return timeSeriesModifier.applyUnitConversion(multiplier, incrementer);
		}
	}

	/**
	 * Converts a modifier from display units to system units and/or from global datum to local datum.
	 */
	static TimeSeriesModifier convertToSystemUnits(TimeSeriesModifier timeSeriesModifier, Parameter parameter,
	                                               Location location, RatingCurveParameters ratingCurveParameter,
	                                               boolean displayUnit, boolean localDatum, long cycleEndTime) {
		if (!displayUnit && localDatum) return timeSeriesModifier;
		TimeSeriesModifier result = timeSeriesModifier;
		if (result instanceof RatingCurveModifier) {
			RatingCurveModifier ratingCurveModifier = (RatingCurveModifier) result;
			final UnitConversion stageUnitConversion = ratingCurveParameter.getRatingCurveStageParameter().getGroup().getDisplayUnitConversion();
			float newStageUnitMultiplier = 1f;
			float incrementStageUnit = 0f;
			if (displayUnit && stageUnitConversion != null) {
				newStageUnitMultiplier = 1 / stageUnitConversion.getMultiplier();
				incrementStageUnit = -((stageUnitConversion.getIncrement()) / stageUnitConversion.getMultiplier());
			}
			if (!localDatum && ratingCurveParameter.getRatingCurveStageParameter().getGroup().hasDatum()) {
				incrementStageUnit -= (float) location.getGeoPoint(cycleEndTime).getZ();
			}
			ratingCurveModifier = ratingCurveModifier.applyStageUnitConversion(newStageUnitMultiplier, incrementStageUnit);
			final UnitConversion dischargeUnitConversion = ratingCurveParameter.getRatingCurveDischargeParameter().getGroup().getDisplayUnitConversion();
			if (displayUnit && dischargeUnitConversion != null) {
				ratingCurveModifier = ratingCurveModifier.applyDischargeUnitConversion(1 / dischargeUnitConversion.getMultiplier(),
						-((dischargeUnitConversion.getIncrement()) / dischargeUnitConversion.getMultiplier()));
			}
			result = ratingCurveModifier;
		} else  {
			final UnitConversion unitConversion = parameter.getGroup().getDisplayUnitConversion();
			if (displayUnit && unitConversion != null) {
				result = result.applyUnitConversion(1 / unitConversion.getMultiplier(), -(unitConversion.getIncrement()) / unitConversion.getMultiplier());
			}
		}

		return result;
	}

	/**
	 * Each set uses its ensemble resolved from ONLY_MAIN, and every location is queried over all
	 * time for its modifier group. One filter instance is shared by every lookup.
	 */
	static TimeSeriesQueries getModifierQueries(TimeSeriesSets timeSeriesSets, TimeSeriesBlobs blobs, Period maxViewPeriod, TaskRunDescriptor runDescriptor, final RegionModuleInstanceDescriptors instanceDescriptors)  {
		final TimeSeriesGroups allTsGroups = blobs.getTimeSeriesGroups();
		final TimeSeriesQueries result = new TimeSeriesQueries(10);
		final TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
		timeSeriesSets.forEach(timeSeriesSet -> {
			final Ensemble ensemble = getEnsemble(timeSeriesSet.forAnyLocation(), Ensemble.ONLY_MAIN, blobs, runDescriptor, blobs.getEnsembles());
			final Locations sortedLocations = timeSeriesSet.getLocations(maxViewPeriod);
			buildQueries(allTsGroups, filter, timeSeriesSet, sortedLocations, ensemble, blobs, instanceDescriptors, result);
		});
		return result;
	}

	/**
	 * Each location is queried for the main member first and then for each member of the ensemble.
	 */
	private static void buildQueries(TimeSeriesGroups allTsGroups, TimeSeriesGroup.TimeSeriesGroupFilter filter, TimeSeriesSet timeSeriesSet, Locations locations, Ensemble ensemble, TimeSeriesBlobs blobs, RegionModuleInstanceDescriptors instanceDescriptors, TimeSeriesQueries result) {
		locations.forEach(location -> {
			buildQueries(EnsembleMember.MAIN, allTsGroups, filter, timeSeriesSet, location, blobs, instanceDescriptors, result);
			ensemble.forEach(member -> buildQueries(member, allTsGroups, filter, timeSeriesSet, location, blobs, instanceDescriptors, result));
		});
	}

	/**
	 * Looks up the modifier group for the member and adds ANY_TIME queries for its module
	 * instances. No instances gives NONE and one instance is used directly. Several are narrowed
	 * to those stored in the blobs: null means no query, NONE means one query without instance.
	 */
	private static void buildQueries(EnsembleMember ensembleMember, TimeSeriesGroups allTsGroups, TimeSeriesGroup.TimeSeriesGroupFilter filter, TimeSeriesSet timeSeriesSet, Location location, TimeSeriesBlobs blobs, RegionModuleInstanceDescriptors instanceDescriptors, TimeSeriesQueries result) {
		filter.apply(timeSeriesSet.forAnyLocation(), location, ensembleMember != EnsembleMember.MAIN, true);
		final TimeSeriesGroup masterTs = allTsGroups.get(filter);
		if (masterTs == null) {
			// modifier group not found
			return;
		}
		final ModuleInstanceDescriptors moduleInstanceDescriptors = timeSeriesSet.getModuleInstanceDescriptors();
		if (moduleInstanceDescriptors.isNone()) {
			result.add(masterTs, ModuleInstanceDescriptor.NONE, ensembleMember, Period.ANY_TIME);
		} else {
			if (moduleInstanceDescriptors.size() == 1) {
				result.add(masterTs, moduleInstanceDescriptors.get(0), ensembleMember, Period.ANY_TIME);
			} else {
				final ModuleInstanceDescriptors descriptors = blobs.getModuleInstanceModuleInstanceDescriptors(masterTs, moduleInstanceDescriptors, ensembleMember, masterTs.getTimeSeriesType(), instanceDescriptors, !timeSeriesSet.forAnyLocation().isFilterModuleInstanceSet());
				if (descriptors == null)
					return;
				if (descriptors.isNone()) result.add(masterTs, ModuleInstanceDescriptor.NONE, ensembleMember, Period.ANY_TIME);
				else descriptors.forEach(desc -> result.add(masterTs, desc, ensembleMember, Period.ANY_TIME));
			}
		}
	}

	/**
	 * Adds the keys of the modifier time series of the given time series sets to keys.
	 */
	static void findModifierTimeSeriesKeys(TimeSeriesSets timeSeriesSets, TimeSeriesGroups timeSeriesGroups, Period maxViewPeriod, boolean inMemberSetOnly,  TimeSeriesBlobs blobs, TimeSeriesKeys keys) {
		final TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
		final TimeSeriesKeys temporaryKeysToClearAfterMatch = new TimeSeriesKeys();
		for (int i = 0, timeSeriesSetsSize = timeSeriesSets.size(); i < timeSeriesSetsSize; i++) {
			final TimeSeriesSet uniqueTimeSeriesSet = timeSeriesSets.get(i);
			final Locations locations = uniqueTimeSeriesSet.getLocations(maxViewPeriod);
			for (int k = 0, locationsSize = locations.size(); k < locationsSize; k++) {
				final Location location = locations.get(k);
				// The member list depends only on the sets, so every location gets the same list.
				final EnsembleMember[] ensembleMemebers = getEnsembleMember(timeSeriesSets, inMemberSetOnly, blobs.getEnsembles());
				filter.apply(uniqueTimeSeriesSet.forAnyLocation(), location, ensembleMemebers[0] != EnsembleMember.MAIN, true);
				final TimeSeriesGroup masterTs = timeSeriesGroups.getNewOrExistingTimeSeriesGroup(filter);
				for (EnsembleMember ensembleMember : ensembleMemebers) {
					if (uniqueTimeSeriesSet.getModuleInstanceDescriptors().isNone()) {
						assert uniqueTimeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE || uniqueTimeSeriesSet.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT;
						keys.add(masterTs, (String) null, ensembleMember);
					} else if (uniqueTimeSeriesSet.getModuleInstanceDescriptors().size() == 1)
						keys.add(masterTs, uniqueTimeSeriesSet.getModuleInstanceDescriptors().get(0).getPersistentId(), ensembleMember);
					else {
						// The filter is switched to the non-modifier ensemble form to find the
						// main group whose stored instances tell which modifier keys exist.
						filter.setEnsemble(!uniqueTimeSeriesSet.getEnsembleSelection().isNone() && uniqueTimeSeriesSet.getEnsembleSelection() != EnsembleSelection.ONLY_MAIN);
						filter.setModifier(false);
						final TimeSeriesGroup ts = timeSeriesGroups.get(filter);
						if (ts == null) continue;
						temporaryKeysToClearAfterMatch.clear();
						String e = ensembleMember == EnsembleMember.MAIN ? null : ensembleMember.getEnsembleId();
						String s = ensembleMember == EnsembleMember.MAIN ? null : ensembleMember.getId();
						blobs.findTimeSeriesKeys(ts, uniqueTimeSeriesSet.getModuleInstanceDescriptors(), e, s, null, temporaryKeysToClearAfterMatch);
						for (int j = 0, n = temporaryKeysToClearAfterMatch.size(); j < n; j++) {
							keys.add(masterTs, temporaryKeysToClearAfterMatch.getModuleInstanceId(j), ensembleMember);
							// Adding keys can take long for large instance sets, so the interrupt
							// check runs every 100 keys.
							if (keys.size() % 100 == 0) ThreadUtils.checkInterrupted();
						}
					}
				}
			}
		}
	}

	/**
	 * Returns only the main member unless inMemberSetOnly. Otherwise it returns the members
	 * selected by all sets together, deduplicated, or the main member when no set selects any.
	 */
	private static EnsembleMember[] getEnsembleMember(TimeSeriesSets timeSeriesSets, boolean inMemberSetOnly, Ensembles blobsEnsembles) {
		if (!inMemberSetOnly) return new EnsembleMember[]{EnsembleMember.MAIN};
		final Set<EnsembleMember> members = new HashSet<>();
		for (int i = 0; i < timeSeriesSets.size(); i++) {
			final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
			if (!timeSeriesSet.getEnsembleSelection().isNone()) {
				final Ensemble ensemble = timeSeriesSet.getEnsembleSelection().toEnsemble(timeSeriesSet.getEnsembleSelection().getEnsembleId(), blobsEnsembles);
				for (int j = 0; j < ensemble.size(); j++) members.add(ensemble.get(j));
			}
		}
		if (members.isEmpty()) return new EnsembleMember[]{EnsembleMember.MAIN};
		else return EnsembleMember.clasz.newArrayFrom(members);
	}

	/**
	 * Reuses the array cached for this thread when there is one, else creates an empty array with
	 * a NONE header.
	 */
	static <H extends TimeSeriesHeader> TimeSeriesArray<H> getBuffer(ThreadLocalCache<TimeSeriesArray<H>> arrayBuffer) {
		TimeSeriesArray<H> timeSeriesArray = arrayBuffer.clear();
		if (timeSeriesArray != null) return timeSeriesArray;
		return ObjectUtils.unchecked(new TimeSeriesArray(TimeSeriesHeader.NONE));
	}

	/**
	 * The array is cleared before caching so the next getBuffer caller receives it empty; its
	 * memory size is passed to the cache.
	 */
	static <H extends TimeSeriesHeader> void setBuffer(ThreadLocalCache<TimeSeriesArray<H>> arrayBuffer, TimeSeriesArray<H> timeSeriesArray) {
		timeSeriesArray.clear();
		arrayBuffer.set(timeSeriesArray, timeSeriesArray.getMemorySize());
	}

	/**
	 * One query per location whose group exists and per module instance of the set, always for the
	 * main member and the full maximum view period.
	 */
	public static TimeSeriesQueries getTimeSeriesQueries(TimeSeriesGroups timeSeriesGroups, TimeSeriesSet timeSeriesSet, Period maxViewPeriod) {
		final Locations locations = timeSeriesSet.getLocations(maxViewPeriod);
		final TimeSeriesQueries timeSeriesQueries = new TimeSeriesQueries(locations.size());
		final TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
		final ModuleInstanceDescriptors moduleInstanceDescriptors  = timeSeriesSet.getModuleInstanceDescriptors();
		locations.forEach(l -> {
			filter.apply(timeSeriesSet.forAnyLocation(), l, false, false);
			final TimeSeriesGroup group = timeSeriesGroups.get(filter);
			if (group == null) return;
			assert group.isResolved();
			moduleInstanceDescriptors.forEach(d -> timeSeriesQueries.add(group, d, EnsembleMember.MAIN, maxViewPeriod));
		});
		return timeSeriesQueries;
	}

	/**
	 * Returns the based on time series set when it applies to the group, module instance and ensemble member, otherwise
	 * a new (interned) time series set for the group.
	 */
	@Nullable
	static TimeSeriesSet getEveryLocationTimeSeriesSet(UniqueList<TimeSeriesSet> allTimeSeriesSets, @Nullable TimeSeriesSet basedOnTimeSeriesSet, RegionConfig regionConfig, TimeSeriesGroup group, @Nullable String moduleInstanceId, EnsembleMember ensembleMember, RelativePeriod viewPeriod, Location location, LocationRelation lag, boolean withTimeStepFilter, TimeSeriesSet.Builder builderWithCopyProperties) {
		if (basedOnTimeSeriesSet != null && group.appliesIgnoreLocations(basedOnTimeSeriesSet) && moduleInstanceEquals(basedOnTimeSeriesSet.getModuleInstanceDescriptors(), moduleInstanceId) && basedOnTimeSeriesSet.getEnsembleSelection().fastEquals(ensembleMember.toSelection())) {
			if (withTimeStepFilter && regionConfig.getLocations().getByPersistentId(group.getLocationId()) == null)
				regionConfig.getLocations().createTemporaryLocationBuilder().setId(group.getLocationId()).build();
			return basedOnTimeSeriesSet;
		}
		final TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(group, moduleInstanceId, ensembleMember, -1, regionConfig, viewPeriod, location, lag, true, withTimeStepFilter, builderWithCopyProperties);
		if (timeSeriesSet == null) return null;
		return allTimeSeriesSets.intern(timeSeriesSet);
	}

	@Nullable
	static TimeSeriesSet getEveryLocationTimeSeriesSet(UniqueList<TimeSeriesSet> allTimeSeriesSets, @Nullable TimeSeriesSet basedOnTimeSeriesSet, RegionConfig regionConfig, TimeSeriesGroup group, @Nullable String moduleInstanceId, EnsembleMember ensembleMember, RelativePeriod viewPeriod, Location location, LocationRelation lag, Parameter parameter, QualifierSet qualifierSet, TimeSeriesSet.Builder builderWithCopyProperties) {
		if (basedOnTimeSeriesSet != null && group.appliesIgnoreLocations(basedOnTimeSeriesSet) && moduleInstanceEquals(basedOnTimeSeriesSet.getModuleInstanceDescriptors(), moduleInstanceId) && basedOnTimeSeriesSet.getEnsembleSelection().fastEquals(ensembleMember.toSelection()))
			return basedOnTimeSeriesSet;
		final TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(group, moduleInstanceId, ensembleMember, -1, regionConfig, viewPeriod, location, lag, qualifierSet, parameter, true, false, builderWithCopyProperties);
		if (timeSeriesSet == null) return null;
		return allTimeSeriesSets.intern(timeSeriesSet);
	}

	/**
	 * A NONE descriptor set matches only a null id; otherwise the set must hold exactly one
	 * descriptor with that id.
	 */
	private static boolean moduleInstanceEquals(ModuleInstanceDescriptors moduleInstanceDescriptors, @Nullable String moduleInstanceId) {
		if (moduleInstanceDescriptors.isNone()) return moduleInstanceId == null;
		if (moduleInstanceDescriptors.size() != 1) return false;
		return moduleInstanceDescriptors.get(0).idEquals(moduleInstanceId);
	}

	/**
	 * @param tsHeader The TimeSeriesArrays
	 * @param qualifierRegionConfig Region configuration for the qualifiers
	 */
	public static TimeSeriesArrays<FewsTimeSeriesHeader> sumQualifierGroups(TimeSeriesArrays<FewsTimeSeriesHeader> tsHeader, QualifierGroups qualifierGroups, final RegionQualifiers qualifierRegionConfig, TimeSeriesSet.Builder builderWithCopyProperties) {
		if (qualifierGroups.isNone()) return tsHeader;
		final TimeSeriesArrays<FewsTimeSeriesHeader> result = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, tsHeader.size());
		final LinkedHashMap<TimeSeriesSet, TimeSeriesArrays<FewsTimeSeriesHeader>> uniqueLevelledTimeSeriesSetsMap = new LinkedHashMap<>();
		tsHeader.forEach(ts -> {
			final FewsTimeSeriesHeader header = ts.getHeader();
			final QualifierSet reducedQualifierSet = header.getQualifierSet().removeGroups(qualifierGroups, qualifierRegionConfig);
			final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
			final TimeSeriesReadWriteMode readWriteMode = timeSeriesSet.getReadWriteMode().isWritable() ? TimeSeriesReadWriteMode.READ_ONLY : timeSeriesSet.getReadWriteMode();
			// The shared builder is reset from each set via setAll before the reduced qualifier
			// set is applied, so nothing from the previous array carries over.
			final TimeSeriesSet uniqueTimeSeriesSet = builderWithCopyProperties.setAll(timeSeriesSet).setQualifierSet(reducedQualifierSet).setOriginalLocations(header.getOriginalLocation()).setReadWriteMode(readWriteMode).build();
			final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = uniqueLevelledTimeSeriesSetsMap.computeIfAbsent(uniqueTimeSeriesSet, (k) -> new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, 1));
			timeSeriesArrays.add(ts);
		});
		for (Map.Entry<TimeSeriesSet, TimeSeriesArrays<FewsTimeSeriesHeader>> entry : uniqueLevelledTimeSeriesSetsMap.entrySet()) {
			final TimeSeriesSet timeSeriesSet = entry.getKey();
			final TimeSeriesArrays<FewsTimeSeriesHeader> sourceArrays = entry.getValue();
			final TimeSeriesArray<FewsTimeSeriesHeader> tsToCopy = sourceArrays.get(0);
			final FewsTimeSeriesHeader headerToCopy = tsToCopy.getHeader();
			// The qualifier sets are compared by identity, so an array passes through only when
			// removing the groups returned the same qualifier set instance.
			if (sourceArrays.size() == 1 && headerToCopy.getQualifierSet() == timeSeriesSet.getQualifierSet()) {
				result.add(tsToCopy);
			} else {
				final FewsTimeSeriesHeader headerNewLevelled = headerToCopy.createCopyNewTimeSeriesSetAndLocation(timeSeriesSet, headerToCopy.getLocation(), headerToCopy.getOriginalLocation());
				final TimeSeriesArray<FewsTimeSeriesHeader> sum = TimeSeriesUtils.combine(sourceArrays, headerNewLevelled, AggregationType.SUM);
				result.add(sum);
			}
		}
		return result;
	}

	/**
	 * @param tsHeader The TimeSeriesInfos
	 * @param regionConfig Region configuration for the qualifiers
	 */
	public static TimeSeriesInfos sumQualifierGroups(TimeSeriesInfos tsHeader, QualifierGroups qualifierGroups, RegionQualifiers regionConfig, TimeSeriesSet.Builder builderWithCopyProperties) {
		if (qualifierGroups.isNone()) return tsHeader;
		final TimeSeriesInfo[] result = new TimeSeriesInfo[tsHeader.size()];
		final Map<TimeSeriesSet, List<TimeSeriesInfo>> uniqueLevelledTimeSeriesInfosMap = new LinkedHashMap<>();
		tsHeader.forEach(ts -> {
			final TimeSeriesSet.AnyLocation timeSeriesSet = ts.getTimeSeriesSet();
			final QualifierSet reducedQualifierSet = timeSeriesSet.getQualifierSet().removeGroups(qualifierGroups, regionConfig);
			final TimeSeriesReadWriteMode readWriteMode = timeSeriesSet.getReadWriteMode().isWritable() ? TimeSeriesReadWriteMode.READ_ONLY : timeSeriesSet.getReadWriteMode(); // the combined time series set can not be written

			final TimeSeriesSet uniqueTimeSeriesSet = builderWithCopyProperties.
					setAll(timeSeriesSet).setQualifierSet(reducedQualifierSet).setOriginalLocations(ts.getOriginalLocation()).setReadWriteMode(readWriteMode).build();
			final List<TimeSeriesInfo> timeSeriesInfos = uniqueLevelledTimeSeriesInfosMap.computeIfAbsent(uniqueTimeSeriesSet, (ts2) -> new ArrayList<>(1));
			timeSeriesInfos.add(ts);
		});
		int count = 0;
		for (Map.Entry<TimeSeriesSet, List<TimeSeriesInfo>> entry : uniqueLevelledTimeSeriesInfosMap.entrySet()) {
			final TimeSeriesSet timeSeriesSet = entry.getKey();
			final List<TimeSeriesInfo> sourceInfos = entry.getValue();
			final TimeSeriesInfo header = sourceInfos.get(0);
			if (sourceInfos.size() == 1 && header.getQualifierSet() == timeSeriesSet.getQualifierSet()) {
				result[count++] = header;
			} else {
				final TimeSeriesInfo aggregatedInfo = TimeSeriesInfo.combine(TimeSeriesInfo.clasz.newArrayFrom(sourceInfos));
				SimulatedHistoricTimeSeriesInfo info = new SimulatedHistoricTimeSeriesInfo(timeSeriesSet.forAnyLocation(),
						header.getLocation(), header.getOriginalLocation(), header.getEnsembleMember(), header.getFilterModuleInstanceSetResult(), aggregatedInfo.getFlags(),
						aggregatedInfo.getFirstValue(), aggregatedInfo.getFirstValueTime(),
						aggregatedInfo.getLastValue(), aggregatedInfo.getLastValueTime(), aggregatedInfo.getMaxHistoryWarningLevel(),
						aggregatedInfo.getMinHistoryValue(), aggregatedInfo.getMinHistoryValueTime(),
						aggregatedInfo.getMaxHistoryValue(), aggregatedInfo.getMaxHistoryValueTime(),
						header.getModuleRunDescriptor());
				result[count++] = info;
			}
		}
		return new TimeSeriesInfos(TimeSeriesInfo.clasz.resizeArray(result, count));
	}

	/**
	 * Exact class comparison, so subclasses of FewsTimeSeriesHeader are rejected too.
	 */
	static void checkHeaderClasses(TimeSeriesHeader header) {
		if (header.getClass() != FewsTimeSeriesHeader.class)
			throw new IllegalArgumentException(String.format("Header class of array should be FewsTimeSeriesHeader and not %s", header.getClass()));
	}

	/**
	 * Returns TimeSeriesQueries.NONE when no header has a modifier group; the query set is only
	 * allocated once a query is added.
	 */
	static TimeSeriesQueries getModifierQueries(FewsTimeSeriesHeaders headers, RegionLocations regionLocations, TimeSeriesHeaderFactory headerFactory) throws DataStoreException {
		TimeSeriesQueries result = null;
		for (int i = 0, n = headers.size(); i < n; i++)
			result = TimeSeriesViewUtils.addModifierQuery(result, headers.get(i), regionLocations, headerFactory);
		if (result == null) return TimeSeriesQueries.NONE;

		return result;
	}

	/**
	 * @param result the queries so far, null when no query has been added yet.
	 */
	@Nullable
	private static TimeSeriesQueries addModifierQuery(@Nullable TimeSeriesQueries result, FewsTimeSeriesHeader header, RegionLocations regionLocations, TimeSeriesHeaderFactory headerFactory) throws DataStoreException {
		final TimeSeriesGroup resolvedTsGroup = header.getResolvedTimeSeriesGroups();
		if (resolvedTsGroup == null) return result;
		for (int j = 0, d = resolvedTsGroup.size(); j < d; j++) {
			final TimeSeriesGroup uniqueTimeSeriesGroup = resolvedTsGroup.get(j);
			if (uniqueTimeSeriesGroup.isModifier()) {
				final ModuleInstanceDescriptor moduleInstanceDescriptor = TimeSeriesViewUtils.getModuleInstanceDescriptor(header, uniqueTimeSeriesGroup, regionLocations, headerFactory);
				if (!moduleInstanceDescriptor.isNone() || !uniqueTimeSeriesGroup.isModuleInstance()) {
					final EnsembleMember ensemble = uniqueTimeSeriesGroup.isEnsemble() ? header.getEnsembleMember() : EnsembleMember.MAIN;
					if (result == null) result = new TimeSeriesQueries(1);
					result.add(uniqueTimeSeriesGroup, moduleInstanceDescriptor, ensemble, header.getStoredViewPeriod(),
							header.getExternalForecastTime(), SystemActivityDescriptor.NONE);
				}
			}
		}
		return result;
	}

	/**
	 * Only on-the-fly longitudinal profiles over several module instances need resolving. They
	 * require a module run and a known location, and take the first instance the header factory
	 * finds for that location. Any failure gives NONE.
	 */
	private static ModuleInstanceDescriptor resolveModuleInstanceDescriptor(FewsTimeSeriesHeader header, final TimeSeriesGroup timeSeriesGroup, RegionLocations regionLocations, TimeSeriesHeaderFactory headerFactory) throws DataStoreException {
		if (!header.getTimeSeriesSet().isOnTheFlyLongitudinalProfile())
			return header.getModuleInstanceDescriptor();
		if (header.getTimeSeriesSet().getModuleInstanceDescriptors().size() <= 1)
			return header.getModuleInstanceDescriptor();
		if (header.getModuleRunDescriptor().isNone()) return ModuleInstanceDescriptor.NONE;
		final Location location = regionLocations.get(timeSeriesGroup.getLocationId());
		if (location == null) return ModuleInstanceDescriptor.NONE;
		final ModuleInstanceDescriptors moduleInstanceDescriptors = headerFactory.getModuleInstanceDescriptors(header.getTimeSeriesSet(), location, header.getEnsembleMember());
		if (moduleInstanceDescriptors.isEmpty()) return ModuleInstanceDescriptor.NONE;
		return moduleInstanceDescriptors.get(0);
	}

	static boolean isModifierGroupAvailable(FewsTimeSeriesHeader header) {
		return TimeSeriesGroup.containsModifier(header.getResolvedTimeSeriesGroups());
	}

	/**
	 * Only external historical series whose synch level is not 4 are hidden, and then only while
	 * the virtual time check reports true.
	 */
	static boolean isDataAfterVirtualTimeHidden(TimeSeriesSet timeSeriesSet) {
		if (timeSeriesSet.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL) return false;
		if (timeSeriesSet.getSynchLevel() == 4) return false;
		return VirtualTime.isWaterCoachTimeSet();
	}


	/**
	 * Configures the view's header factory to read over all time and sets its statistics before
	 * reading, and these settings stay on the view after return. The last external forecast time
	 * is preferred over the last value time.
	 */
	public static long getLastTime(TimeSeriesView timeSeriesView, TimeSeriesSets timeSeriesSets) throws DataStoreException {
		timeSeriesView.getHeaderFactory().setOverruleViewPeriodAlways(true);
		timeSeriesView.getHeaderFactory().setOverrulingViewPeriod(Period.ANY_TIME);
		timeSeriesView.setCalculatedStatistics(TimeSeriesInfoStatistics.LAST_EXTERNAL_FORECAST_TIME | TimeSeriesInfoStatistics.LAST_VALUE);
		final TimeSeriesInfo info = timeSeriesView.readInfos(timeSeriesSets).combine();
		// the last external forecast time, or the last value time when not available
		long time = info.getLastExternalForecastTime();
		if (time == Long.MIN_VALUE) time = info.getLastValueTime();
		return time;
	}

	/**
	 * An unresolved header gives an empty array and a single group gives its one id. Several
	 * groups are deduplicated through a set, so their order is not kept.
	 */
	static CharSequence[] getResolvedQualifierSetIds(FewsTimeSeriesHeader header) {
		final TimeSeriesGroup timeSeriesGroups = header.getResolvedTimeSeriesGroups();
		if (timeSeriesGroups == null) return Clasz.strings.emptyArray();
		else if (timeSeriesGroups.size() == 1) {
			return new CharSequence[]{timeSeriesGroups.get(0).getQualifierSetId()};
		} else {
			final Set<CharSequence> qualifierSetIds = new HashSet<>();
			for (int i = 0, n = timeSeriesGroups.size(); i < n; i++) {
				qualifierSetIds.add(timeSeriesGroups.get(i).getQualifierSetId());
			}
			return Clasz.charSequences.newArrayFrom(qualifierSetIds);
		}
	}

	@Nullable
	static TimeSeriesGroup getMainTimeSeriesGroup(final @Nullable TimeSeriesGroup timeSeriesGroup, TimeSeriesSet timeSeriesSet) {
		if (timeSeriesGroup == null) return null;
		final TimeSeriesGroup resolvedGroup = timeSeriesGroup.get(0);
		if (resolvedGroup.isModifier()) return null;
		if (resolvedGroup.getTimeSeriesType() != timeSeriesSet.getTimeSeriesType()) return null;
		if (!timeSeriesSet.getReadTransformation().getQualifierAggregationType().isNone()) return null;
		return resolvedGroup;
	}

	/**
	 * Undefined modifier types accept any name; otherwise the name must be configured, and an
	 * unknown name is logged at debug level.
	 */
	static boolean isValidModifierType(ModifierTypes modifierTypes, String modifierType) {
		Arguments.require.notNull(modifierTypes).notNull(modifierTypes);
		if (modifierTypes.isUndefined()) return true;
		if (modifierTypes.getModifierType(modifierType) != null)
			return true;
		log.debug("Modifier type %s not found in region config", modifierType);
		return false;
	}

	/**
	 * Returns a string that summarises a set of Runs/PI Service sessions
	 */
	static String getAmalgamatedRunsText(Set<SystemActivityDescriptor> systemActivityDescriptors) {
		int totalServices = CollectionUtils.count(systemActivityDescriptors, d -> d.getType() == SystemActivityType.SERVICE);
		int totalRuns = systemActivityDescriptors.size() - totalServices;
		final ArrayBuilder<String> services = Clasz.strings.newArrayBuilder();
		if (totalRuns > 0) services.add(totalRuns + " runs");
		if (totalServices > 0) services.add(totalServices + " pi service sessions");
		return TextUtils.join(services.build(), " and ");
	}

	/**
	 * Returns a String listing the period per time step.
	 */
	static String getPeriodPerTimeStep(TimeSeriesBlob[] timeSeriesBlobs, TimeSteps timeSteps) {
		HashMap<TimeStep, Period> periodPerTimeStep = new HashMap<>();
		for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
			TimeStep timeStep = timeSeriesBlob.getTimeSeriesGroup().getTimeStep();
			Period existingPeriod = periodPerTimeStep.get(timeStep);
			periodPerTimeStep.put(timeStep, existingPeriod == null ? timeSeriesBlob.getPeriod() : timeSeriesBlob.getPeriod().join(existingPeriod));
		}

		final ArrayBuilder<String> result = Clasz.strings.newArrayBuilder();
		for (Map.Entry<TimeStep, Period> entry : periodPerTimeStep.entrySet()) {
			TimeStep timeStep = entry.getKey();
			String timeStepId = TextUtils.defaultIfNull(timeSteps.getConfiguredId(timeStep), timeStep.toString());
			Period period = entry.getValue();
			result.add(timeStepId + " " + period + " " + TimeSpan.formatTimeSpan(period.getDuration()));
		}

		return TextUtils.join(result.build(), ", ");
	}

	/**
	 * Returns the task run descriptor of the most recently created blob that has a task run descriptor
	 */
	static TaskRunDescriptor getMostRecentTaskRunDescriptor(final TimeSeriesBlob[] timeSeriesBlobs) {
		long creationTime = Long.MIN_VALUE;
		TaskRunDescriptor result = TaskRunDescriptor.NONE;
		for (final TimeSeriesBlob blob : timeSeriesBlobs) {
			if (blob.getTaskRunDescriptor().isNone() || blob.getCreationTime() <= creationTime)
				continue;
			creationTime = blob.getCreationTime();
			result = blob.getTaskRunDescriptor();
		}
		return result;
	}

	/**
	 * Arrays whose first geometry is not a profile are passed through. Profile arrays become
	 * scalar map arrays with one chainage axis, and missing coverages become missing values. The
	 * axis is rebuilt only when the profile changes between times, so consecutive times share it.
	 */
	public static TimeSeriesArrays<FewsTimeSeriesHeader> convertProfilesToScalarMaps(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays, Parameter domainParameter) {
		final TimeSeriesArrays<FewsTimeSeriesHeader> result = new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, timeSeriesArrays.size());
		timeSeriesArrays.forEach(ts -> {
			if (!(ts.getFirstGeometryDefinition() instanceof ProfileGeometry)) {
				result.add(ts);
				return;
			}
			final FewsTimeSeriesHeader header = ts.getHeader().createForDomainParameter(domainParameter);
			final TimeSeriesArray<FewsTimeSeriesHeader> newTs = new TimeSeriesArray<>(TimeSeriesArray.Type.SCALAR_MAP, header);
			Floats axis = null;
			ProfileGeometry profile = null;
			for (int i = 0, n = ts.size(); i < n; i++) {
				final long time = ts.getTime(i);
				final Coverage coverage = ts.getCoverage(i);
				if (coverage == null) {
					newTs.putMissingValue(time);
					continue;
				}
				final ProfileGeometry newProfile = (ProfileGeometry) coverage.getGeometry();
				if (!Objects.equals(newProfile, profile)) {
					profile = newProfile;
					axis = toChainageAxis(profile);
				}
				final ScalarMap scalarMap = new ScalarMap(coverage.getValues(), new Floats[]{axis});
				newTs.putValue(time, scalarMap);
			}
			result.add(newTs);
		});
		return result;
	}

	/**
	 * The chainages are stored as floats, NaN is passed as the Floats missing value, and the
	 * result is frozen before it is shared between scalar maps.
	 */
	private static Floats toChainageAxis(ProfileGeometry profile) {
		final float[] pixelCentreCoordinates = Clasz.floats.newArray(profile.size());
		for (int i = 0; i < pixelCentreCoordinates.length; i++) {
			pixelCentreCoordinates[i] = (float) profile.getChainage(i);
		}
		final Floats result = new Floats(pixelCentreCoordinates, Float.NaN);
		result.freeze();
		return result;
	}

	/**
	 * For coverages the values outside the changed period are copied from the source array.
	 */
	static void freeMemoryOutsideChangedPeriod(TimeSeriesArray<?> timeSeriesArray, TimeSeriesArray<?> sourceTimeSeriesArray, Period changedTimesPeriod) {
		if (timeSeriesArray.getType() != TimeSeriesArray.Type.COVERAGE) return;
		// only restore values outside the changed period
		for (int i = 0, n = timeSeriesArray.size(); i < n; i++) {
			final long time = timeSeriesArray.getTime(i);
			if (changedTimesPeriod.contains(time)) continue;
			final Coverage dmsMap = timeSeriesArray.getCoverage(i);
			if (dmsMap == null) continue;
			final int j = sourceTimeSeriesArray.indexOfTime(time);
			if (j == -1) {
				assert false;
				continue;
			}
			final Coverage backupCoverage = sourceTimeSeriesArray.getCoverage(j);
			assert backupCoverage != null;
			dmsMap.getValues().copyFrom(backupCoverage.getValues());
		}
	}

	/**
	 * Every coverage with a mismatch geometry is set missing, but only the first one is logged, to
	 * avoid one warning per time.
	 */
	static void removeAndLogMismatchGeometry(TimeSeriesArray<FewsTimeSeriesHeader> array) {
		if (!TimeSeriesUtils.containsMismatchGeometry(array)) return;
		boolean warned = false;
		for (int i = 0, n = array.size(); i < n; i++) {
			final Coverage mismatch = array.getCoverage(i);
			if (mismatch != null) {
				final Geometry mismatchGeometry = mismatch.getGeometry();
				if (mismatchGeometry instanceof MismatchGeometry) {
					array.setValueMissing(i);
					if (!warned) {
						warned = true;
						log.warn("%s for location %s at %tc", mismatchGeometry, array.getHeader().getLocationId(), array.getTime(i));
					}
				}
			}
		}
	}
}
