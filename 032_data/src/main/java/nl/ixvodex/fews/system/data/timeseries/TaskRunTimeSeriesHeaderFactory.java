/*
 * Turns the time series keys found in a set of task run blobs into FewsTimeSeriesHeader objects,
 * which it hands one at a time to a consumer. createTimeSeriesHeaders refills the caller's
 * TimeSeriesKeys and resolves each non-modifier key to a location and a TimeSeriesSet. For each
 * key it then looks up a module run descriptor and the external forecast times, and builds one
 * header per forecast time. getExternalForecastTimes writes the three needed* fields that the blob
 * filter predicate reads, so the shared CompoundSortedIterator yields only blobs for the current
 * system activity, module instance and ensemble member. Because that state is mutable and shared,
 * one instance must not serve two calls at the same time. The two setter flags are read during
 * each call, so a change only affects later calls.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Iterator;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundSortedIterator;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;

final class TaskRunTimeSeriesHeaderFactory {

	/**
	 * Single-element array returned when the series type has no external forecast time, so the
	 * header loop still runs exactly once for the key, with Long.MIN_VALUE as the forecast time.
	 */
	private static final long[] UNKNOWN_EXTERNAL_FORECAST_TIME = {Long.MIN_VALUE};

	private final TimeSeriesBlobs blobs;
	private final RegionConfig regionConfig;
	private final TimeSeriesSet.Builder timeSeriesSetBuilder;
	private final ModuleRunDescriptors moduleRunDescriptors;
	/**
	 * The three needed* fields are the current match criteria for neededBlobFilter.
	 * getExternalForecastTimes overwrites them before every blob iteration.
	 */
	private SystemActivityDescriptor neededSystemActivityDescriptor = SystemActivityDescriptor.NONE;
	@Nullable private String neededModuleInstanceId = null;
	private EnsembleMember neededEnsembleMember = EnsembleMember.MAIN;
	private boolean addMissingLocationsParametersQualifiersAndModuleInstances = false;
	private boolean displayUnitsUsed = false;
	/**
	 * The lambda reads the instance fields each time it is tested, not values captured at
	 * construction, so it always applies the latest needed* values. The system activity descriptor
	 * is compared by identity.
	 */
	private final Predicate<TimeSeriesBlob, Error> neededBlobFilter = blob ->
			blob.getSystemActivityDescriptor() == neededSystemActivityDescriptor
			&& TextUtils.internEquals(blob.getModuleInstanceId(), neededModuleInstanceId)
			&& blob.getEnsembleMembers().contains(neededEnsembleMember);
	/**
	 * Created once with the filter and passed to every newToOldIterator call, so every lookup goes
	 * through the same predicate.
	 */
	private final CompoundSortedIterator<TimeSeriesBlob> recyclableIterator = new CompoundSortedIterator<>(neededBlobFilter);

	TaskRunTimeSeriesHeaderFactory(TimeSeriesBlobs blobs, RegionConfig regionConfig, ModuleRunDescriptors moduleRunDescriptors) {
		this.blobs = blobs;
		this.regionConfig = regionConfig;
		// One builder is created per factory and is shared by all keys and all calls.
		this.timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();
		this.moduleRunDescriptors = moduleRunDescriptors;
	}

	/**
	 * Clears timeSeriesKeys and refills it from blobs, so anything the caller had in it is lost.
	 * Headers are emitted in key order and, within a key, in the order of its external forecast
	 * times. A key yields nothing if it is a modifier or if its location, time series set or
	 * module run descriptor cannot be resolved.
	 */
	void createTimeSeriesHeaders(
			SystemActivityDescriptor systemActivityDescriptor,
			TimeSeriesBlob[] blobs,
			boolean parameterTypeRestricted,
			TimeSeriesKeys timeSeriesKeys,
			long now,
			Consumer<FewsTimeSeriesHeader, Exception> consumer
			) throws Exception {

		// Fresh for each call and passed to every getEveryLocationTimeSeriesSet lookup in the loop
		// below.
		UniqueList<TimeSeriesSet> availableTimeSeriesSets = TimeSeriesSet.clasz.newUniqueList();

		timeSeriesKeys.clear();
		TimeSeriesBlob.findTimeSeriesKeys(blobs, timeSeriesKeys);

		// Loop through keys to pick up all ensembles

		TimeSeriesSet existingDummyTimeSeriesSet = null; // May be null
		// Computed once per call and handed to every forecast-time lookup, instead of being
		// recomputed per key.
		IntSet effectiveTransformationPeriods = TimeSeriesBlob.getTimeSeriesGroups(blobs);
		int size = timeSeriesKeys.size();
		for (int i = 0; i < size; i++) {
			TimeSeriesGroup timeSeriesGroup = timeSeriesKeys.getTimeSeriesGroup(i);
			// Keys are always singular
			assert timeSeriesGroup.isSingular();
			if (timeSeriesGroup.isModifier()) continue; // Skip any modifier time series groups

			Location referenceLocation = TimeSeriesSetGroupUtils.getLocation(regionConfig.getLocations(), timeSeriesGroup.getLocationId(), addMissingLocationsParametersQualifiersAndModuleInstances);
			// A key whose location cannot be resolved from the region config produces no header.
			if (referenceLocation == null) continue;

			String moduleInstanceId = timeSeriesKeys.getModuleInstanceId(i);
			EnsembleMember ensembleMember = timeSeriesKeys.getEnsembleMember(i);
			TimeSeriesSet newTimeSeriesSet = TimeSeriesViewUtils.getEveryLocationTimeSeriesSet(
					availableTimeSeriesSets,
					existingDummyTimeSeriesSet,
					regionConfig,
					timeSeriesGroup,
					moduleInstanceId,
					ensembleMember,
					RelativePeriod.NEVER,
					referenceLocation,
					LocationRelation.NONE,
					addMissingLocationsParametersQualifiersAndModuleInstances,
					timeSeriesSetBuilder
					);

			if (newTimeSeriesSet == null) continue;
			// Only scalar or sample sets update this variable. The remembered set is passed into
			// the getEveryLocationTimeSeriesSet call for the next key.
			if (newTimeSeriesSet.isScalarOrSample()) existingDummyTimeSeriesSet = newTimeSeriesSet; // remember the dummy for next time
			ModuleInstanceDescriptors moduleInstanceDescriptors = newTimeSeriesSet.getModuleInstanceDescriptors();
			ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.isNone() ? ModuleInstanceDescriptor.NONE : moduleInstanceDescriptors.get(0); // Currently just pick the first module instance

			ModuleRunDescriptor moduleRunDescriptor = getModuleRunDescriptor(systemActivityDescriptor, timeSeriesGroup, moduleInstanceDescriptor, ensembleMember);
			// No module run matched, not even for the main member, so this key is dropped.
			if (moduleRunDescriptor == null) continue;

			// Check for external forecast time
			long[] externalForecastTimes = getExternalForecastTimes(systemActivityDescriptor, timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, effectiveTransformationPeriods);

			// Only rating curve sets carry rating curve parameters, and only longitudinal profiles
			// carry a chainage parameter; every other set gets NONE for both.
			RatingCurveParameters ratingCurveParameters = newTimeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE ?
					regionConfig.getParameters().getRatingCurveParameters() : RatingCurveParameters.NONE;
			Parameter chainageParameter = newTimeSeriesSet.getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE ?
					regionConfig.getParameters().getChainageParameter() : Parameter.NONE;

			// bit 1: display unit conversion, bit 2: parameter type restricted
			int displayFlags = 0;
			// Example: display units in use and a conversion is available gives bit 1. If the
			// parameter group also has no datum, restricted becomes true and the flags end up as 1
			// | 2 = 3.
			if (displayUnitsUsed && TimeSeriesViewUtils.isDisplayUnitConversionAvailable(newTimeSeriesSet, ratingCurveParameters)) {
				displayFlags |= 1;
			}
			// Any one of three conditions sets bit 2: the caller's restriction, a parameter group
			// without a datum, or a location with no Z available.
			boolean restricted = parameterTypeRestricted;
			if (!newTimeSeriesSet.getParameter().getGroup().hasDatum()) {
				restricted = true;
			}
			if (!referenceLocation.isAnyZAvailable()) {
				restricted = true;
			}
			if (restricted) {
				displayFlags |= 2;
			}
			assert newTimeSeriesSet.getLocationRelation().isNone();
			// The set has no location relation, as asserted above, so the sub-location is the
			// reference location itself.
			Location subLocation = referenceLocation;

			// An empty array means the type has external forecast times but no matching blobs were
			// found, so this key produces no header.
			for (long externalForecastTime : externalForecastTimes) {
				FewsTimeSeriesHeader fewsTimeSeriesHeader = new FewsTimeSeriesHeader(
						newTimeSeriesSet,
						ratingCurveParameters,
						chainageParameter,
						referenceLocation,
						subLocation,
						moduleInstanceDescriptor,
						externalForecastTime,
						systemActivityDescriptor,
						moduleRunDescriptor,
						ModuleRunDescriptor.NONE,
						ensembleMember,
						Period.ANY_TIME,
						Period.ANY_TIME,
						Period.NEVER,
						Period.NEVER,
						now,
						displayFlags
				);
				fewsTimeSeriesHeader.setResolvedTimeSeriesGroup(Integer.MAX_VALUE, timeSeriesGroup);
				// The consumer never receives the header built here. It receives the copy made for
				// the single system activity descriptor.
				consumer.accept(fewsTimeSeriesHeader.createCopyNewSingleSystemActivityDescriptor(systemActivityDescriptor));
			}
		}
	}

	/**
	 * Returns NONE when the group needs no module run. Otherwise it searches by module instance id
	 * or prefixed group id, first with the key's own ensemble member and then with only the main
	 * member. It returns null when both searches fail, which makes the caller skip the key.
	 */
	@Nullable
	private ModuleRunDescriptor getModuleRunDescriptor(SystemActivityDescriptor systemActivityDescriptor,
													   TimeSeriesGroup timeSeriesGroup,
													   ModuleInstanceDescriptor moduleInstanceDescriptor,
													   EnsembleMember ensembleMember) {
		if (!timeSeriesGroup.isModuleRunRequired()) return ModuleRunDescriptor.NONE;
		assert moduleInstanceDescriptor.getIdOrPrefixedGroupId() != null;
		ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(
				systemActivityDescriptor,
				moduleInstanceDescriptor.getIdOrPrefixedGroupId(),
				ensembleMember.asList()
		);
		if (moduleRunDescriptor != null) return moduleRunDescriptor;
		moduleRunDescriptor = moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(
				systemActivityDescriptor,
				moduleInstanceDescriptor.getIdOrPrefixedGroupId(),
				Ensemble.ONLY_MAIN
		);
		return moduleRunDescriptor;
	}

	/**
	 * Collects the external forecasting start time of every matching blob, walking the blobs from
	 * new to old, and returns them as a sorted array. It returns an empty array when nothing
	 * matched.
	 */
	private long[] getExternalForecastTimes(SystemActivityDescriptor systemActivityDescriptor,
											TimeSeriesGroup timeSeriesGroup,
											ModuleInstanceDescriptor moduleInstanceDescriptor,
											EnsembleMember ensembleMember,
											IntSet effectiveTimeSeriesGroups) {

		if (!timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()) return UNKNOWN_EXTERNAL_FORECAST_TIME;
		assert timeSeriesGroup.isResolved();

		TimeSet externalForecastTimes = new TimeSet(10);
		// These assignments must come before newToOldIterator is called, because the filter reads
		// them while iterating. The module instance is matched by its persistent id, not by the
		// id-or-group id used for the module run lookup.
		neededSystemActivityDescriptor = systemActivityDescriptor;
		neededModuleInstanceId = moduleInstanceDescriptor.getPersistentId();
		neededEnsembleMember = ensembleMember;
		Iterator<TimeSeriesBlob> iterator = blobs.newToOldIterator(timeSeriesGroup, effectiveTimeSeriesGroups, recyclableIterator);
		while (iterator.hasNext()) {
			TimeSeriesBlob blob = iterator.next();
			externalForecastTimes.add(blob.getExternalForecastingStartTime());
		}
		if (externalForecastTimes.isEmpty()) return Clasz.longs.emptyArray();
		long[] array = externalForecastTimes.toSortedArray();
		return array;
	}

	/**
	 * When true, headers can get bit 1 of displayFlags, provided a conversion is available for
	 * their set.
	 */
	public void setDisplayUnitsUsed(boolean displayUnitsUsed) {
		this.displayUnitsUsed = displayUnitsUsed;
	}

	public boolean isAddMissingLocationsParametersQualifiersAndModuleInstances() {
		return addMissingLocationsParametersQualifiersAndModuleInstances;
	}

	/**
	 * Allow the TimeSeriesSets to be populated with location groups, locations and parameters with the same Ids as in the task run output file.
	 */
	void setAddMissingLocationsParametersQualifiersAndModuleInstances(boolean addMissingLocationsParametersQualifiersAndModuleInstances) {
		// Also passed to the location and time series set lookups, so it changes which keys
		// survive on later calls.
		this.addMissingLocationsParametersQualifiersAndModuleInstances = addMissingLocationsParametersQualifiersAndModuleInstances;
	}
}
