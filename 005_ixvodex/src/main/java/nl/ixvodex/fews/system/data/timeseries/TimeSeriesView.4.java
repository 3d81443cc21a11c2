/*
 * Lists, reads and stores time series modifiers against a reference-counted blob store, filtering
 * and converting them for the region configuration. Every read path builds TimeSeriesQueries
 * through TimeSeriesViewUtils, takes references on the matching blobs with
 * incrementReferenceCounter, and releases exactly those blobs in a finally block with
 * decrementReferenceCounter. Stored bytes are turned into modifiers by
 * unmarshallAndConvertModifier, which drops anything outside the requested locations or parameters
 * and converts values out of system units. addModifier goes the other way: it converts to system
 * units and writes one blob per key collected in the reused keysBuffer. getModifierDescriptors
 * relies on findNeededBlobs filling the neededBlobs prefix before addNeededModifiers reads it.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.HashSet;
import java.util.Set;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesModifierEditorType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;

public class TimeSeriesView {

	/**
	 * Starts true; the header-based getModifierDescriptors asserts it, so modifier listing by
	 * header is only expected while modifiers are shown.
	 */
	private boolean modifiersVisible = true;

	/**
	 * Reused result buffer: only the first neededBlobsSize entries are meaningful, and
	 * addNeededModifiers reads exactly that prefix after each findNeededBlobs call.
	 */
	private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
	private int neededBlobsSize = 0;

	/**
	 * Source of all blob references; every incrementReferenceCounter here is paired with a
	 * decrementReferenceCounter on the same array.
	 */
	private final TimeSeriesBlobs blobs;
	private final TimeSeriesHeaderFactory headerFactory;
	private final RegionConfig regionConfig;

	private final TimeSeriesSet.Builder timeSeriesSetBuilder;
	private final SystemActivityDescriptor creatorSystemActivityDescriptor;
	/**
	 * Null or TaskRunDescriptor.NONE means no task is running, which makes canModifierBeApplied
	 * match modifiers against the local user's display name instead of a task's user.
	 */
	private final TaskRunDescriptor runningTaskRunDescriptor; 

	/**
	 * Used to turn absolute modifier periods into relative ones and to pick a location's default
	 * grid geometry.
	 */
	private final long systemTime;

	/**
	 * Starts null, but unmarshallAndConvertModifier and addModifier call getStartTime on it, so it
	 * must be set before modifiers are read or added.
	 */
	private Period geometryAndRelationPeriod = null;

	/**
	 * Captured once when the view is constructed, so it records the constructing thread rather
	 * than the caller's; it is handed to every blobs.getBytes call.
	 */
	private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();

	/**
	 * Shared scratch list of modifier keys; addModifier clears it before filling, so its contents
	 * are only valid until the next addModifier call.
	 */
	private final TimeSeriesKeys keysBuffer = new TimeSeriesKeys();


	/**
	 * A modifier counts only if it is enabled, visible, not deleted and not replaced; after that,
	 * the first matching rule below decides, in order: synch level, creator activity type, then
	 * user match.
	 */
	private boolean canModifierBeApplied(ModifierDescriptor modifierDescriptor) {
		if (!modifierDescriptor.isEnabled()) return false;
		if (!modifierDescriptor.isVisible()) return false;
		if (modifierDescriptor.isDeleted()) return false;
		if (modifierDescriptor.getReplacedByModifierDescriptor() != null) return false;

		// A synch level of exactly 5 applies the modifier for every user and task.
		if (modifierDescriptor.getSynchLevel() == 5) return true;

		// When the creating system activity is of type SO, user ownership is not checked.
		if (creatorSystemActivityDescriptor.getType() == SystemActivityType.SO) return true;

		// Without a running task the modifier must belong to the local user; the display name is
		// cut with leftUtf to 30 before comparing, so it matches a stored user id of the same cut
		// length.
		if (runningTaskRunDescriptor == null || runningTaskRunDescriptor == TaskRunDescriptor.NONE) {
			return TextUtils.equals(TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30), modifierDescriptor.getUserId());
		}
		// Inside an IFD task the owner must be the user recorded in the task properties; any other
		// task type falls through and rejects the modifier.
		if (runningTaskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.IFD) {
			return TextUtils.equals(runningTaskRunDescriptor.getTaskDescriptor().getTaskProperties().getUserId(), modifierDescriptor.getUserId());
		}
		return false;
	}

	/**
	 * Collects the distinct modifier descriptors that affect the given headers: each header is
	 * validated first, then every modifier group resolved for each header is matched against the
	 * enabled blobs through findNeededBlobs.
	 */
	public ModifierDescriptor[] getModifierDescriptors(final FewsTimeSeriesHeaders fewsTimeSeriesHeaders) throws DataStoreException {
		assert modifiersVisible;
		fewsTimeSeriesHeaders.forEach(this::validateModifierHeader);

		TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getModifierQueries(fewsTimeSeriesHeaders);
		// Returning before incrementReferenceCounter means no references were taken, so no release
		// is needed on this path.
		if (timeSeriesQueries == TimeSeriesQueries.NONE) return ModifierDescriptor.clasz.emptyArray();

		ElapsedTime elapsedTime = ElapsedTime.start();
		TimeSeriesBlob[] timeSeriesBlobs = blobs.incrementReferenceCounter(timeSeriesQueries);
		try {
			TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, elapsedTime);

			// Early returns inside try still run the finally block, so the referenced blobs are
			// released.
			if (timeSeriesBlobs.length == 0) return ModifierDescriptor.clasz.emptyArray();
			TimeSeriesBlob[] enabledBlobs = TimeSeriesBlob.remainEnabledModifiers(timeSeriesBlobs);
			if (enabledBlobs.length == 0) return ModifierDescriptor.clasz.emptyArray();

			// Row ids come only from enabled modifier blobs, while the group set below comes from
			// all referenced blobs, so disabled modifiers still count as known groups but never as
			// matches.
			RowIdSet rowIdSet = TimeSeriesBlob.getRowIdSet(enabledBlobs);
			IntSet readWriteTimeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(timeSeriesBlobs);
			Set<ModifierDescriptor> modifierDescriptors = new HashSet<>();

			for (int i = 0, length = fewsTimeSeriesHeaders.size(); i < length; i++) {
				FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(i);
				TimeSeriesGroup timeSeriesGroup = fewsTimeSeriesHeader.getResolvedTimeSeriesGroups();
				// Headers without resolved groups contribute nothing.
				if (timeSeriesGroup == null) continue;

				for (int j = 0, size = timeSeriesGroup.size(); j < size; j++) {
					TimeSeriesGroup group = timeSeriesGroup.get(j);
					if (!group.isModifier()) continue;

					ModuleInstanceDescriptor moduleInstanceDescriptor;
					// A simulated-historical modifier group on a simulated-forecasting header is
					// looked up under the header's simulated-historical module instance; every
					// other combination uses the header's own module instance.
					if (group.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL && fewsTimeSeriesHeader.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING) {
						moduleInstanceDescriptor = fewsTimeSeriesHeader.getModuleInstanceDescriptor().getSimulatedHistoricalModuleInstanceDescriptor();
					} else {
						moduleInstanceDescriptor = fewsTimeSeriesHeader.getModuleInstanceDescriptor();
					}

					Period storedViewPeriod = fewsTimeSeriesHeader.getStoredViewPeriod();
					Period lastAvailableCyclePeriod = fewsTimeSeriesHeader.getLastAvailableCyclePeriod();
					// Non-ensemble groups always search under EnsembleMember.MAIN, whatever member
					// the header carries.
					EnsembleMember ensembleMember = group.isEnsemble() ? fewsTimeSeriesHeader.getEnsembleMember() : EnsembleMember.MAIN;
					findNeededBlobs(
							rowIdSet,
							readWriteTimeSeriesGroups,
							group,
							moduleInstanceDescriptor,
							ensembleMember,
							storedViewPeriod,
							lastAvailableCyclePeriod,
							SystemActivityDescriptor.NONE,
							ModuleRunDescriptor.NONE,
							fewsTimeSeriesHeader.getExternalForecastTime(),
							null,
							fewsTimeSeriesHeader.getTimeSeriesSet().getReadWriteMode()
					);
					// Must follow findNeededBlobs directly, because the next call overwrites the
					// neededBlobs prefix.
					addNeededModifiers(modifierDescriptors);
				}
			}
			// The HashSet removes duplicates across headers and groups, so the array order is
			// unspecified.
			return ModifierDescriptor.clasz.newArrayFrom(modifierDescriptors);
		} finally {
			this.blobs.decrementReferenceCounter(timeSeriesBlobs);
		}
	}

	/**
	 * Copies the descriptor of each blob in the neededBlobs prefix into the set; a modifier found
	 * for several groups is added once.
	 */
	private void addNeededModifiers(Set<ModifierDescriptor> modifierDescriptors) {
		for (int i = 0, length = neededBlobsSize; i < length; i++) {
			ModifierDescriptor modifierDescriptor = neededBlobs[i].getModifierDescriptor();
			assert modifierDescriptor != ModifierDescriptor.NONE;
			assert regionConfig.getModifierTypes().getModifierType(modifierDescriptor.getModType()) != null || regionConfig.getModifierTypes().isUndefined();

			modifierDescriptors.add(modifierDescriptor);
		}
	}


	/**
	 * Unlike the header variant, no enabled filter and no per-group matching is applied: every
	 * blob returned for the set queries contributes its descriptor.
	 */
	public ModifierDescriptor[] getModifierDescriptors(final TimeSeriesSets timeSeriesSets) throws DataStoreException {
		Arguments.require.notNull(timeSeriesSets);

		TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getModifierQueries(timeSeriesSets, blobs, geometryAndRelationPeriod, runningTaskRunDescriptor, regionConfig.getModuleInstanceDescriptors());
		Set<ModifierDescriptor> modifierDescriptors = new HashSet<>();
		TimeSeriesBlob[] timeSeriesBlobs = blobs.incrementReferenceCounter(timeSeriesQueries);
		try {
			for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
				ModifierDescriptor modifierDescriptor = timeSeriesBlob.getModifierDescriptor();
				assert modifierDescriptor != ModifierDescriptor.NONE;
				modifierDescriptors.add(modifierDescriptor);
			}
		} finally {
			blobs.decrementReferenceCounter(timeSeriesBlobs);
		}
		return ModifierDescriptor.clasz.newArrayFrom(modifierDescriptors);
	}

	/**
	 * Expands one modifier into its stored pieces, keyed by the time series set each piece maps
	 * to, with the ensemble member kept next to each modifier.
	 */
	public MultiHashMap<TimeSeriesSet, Box<EnsembleMember, TimeSeriesModifier>> getTimeSeriesModifiers(
			final ModifierDescriptor modifierDescriptor
	) throws DataStoreException {
		MultiHashMap<TimeSeriesSet, Box<EnsembleMember, TimeSeriesModifier>> map = new MultiHashMap<>(10);

		TimeSeriesBlob[] timeSeriesBlobs = blobs.incrementReferenceCounter(new ModifierDescriptor[]{modifierDescriptor});
		try {
			for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
				String modType = timeSeriesBlob.getModifierDescriptor().getModType();
				// Blobs whose mod type the region does not accept are skipped entirely.
				if (!TimeSeriesViewUtils.isValidModifierType(regionConfig.getModifierTypes(), modType)) continue;

				Ensemble ensemble = timeSeriesBlob.getEnsembleMembers();
				// Runs across all members and groups, matching the per-member-then-per-group byte
				// layout; with 2 members and 3 groups, member 1 group 0 reads index 3.
				int bytesIndex = 0;
				for (int i = 0, size = ensemble.size(); i < size; i++) {
					EnsembleMember ensembleMember = ensemble.get(i);
					TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup();
					for (int j = 0, size2 = timeSeriesGroup.size(); j < size2; j++, bytesIndex++) {
						TimeSeriesGroup singularTimeSeriesGroup = timeSeriesGroup.get(j);
						byte[] bytes = blobs.getBytes(timeSeriesBlob, bytesIndex, eventDispatchThread);
						// Region-wide locations and parameters are passed as the allowed sets, so
						// only unknown ids are filtered out here.
						TimeSeriesModifier timeSeriesModifier = unmarshallAndConvertModifier(regionConfig.getLocations(), regionConfig.getParameters(), timeSeriesBlob, singularTimeSeriesGroup, bytes);
						if (timeSeriesModifier != null) {
							Period period = timeSeriesModifier.getPeriod();
							// The set is resolved from the modifier's own period made relative to
							// systemTime; pieces that resolve to no set are dropped.
							TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(singularTimeSeriesGroup, timeSeriesBlob.getModuleInstanceId(), ensembleMember, -1, regionConfig, period.toRelativePeriod(systemTime), false, false, timeSeriesSetBuilder);
							if (timeSeriesSet != null) map.add(timeSeriesSet, new Box<>(ensembleMember, timeSeriesModifier));
						}
					}
				}
			}
		} finally {
			blobs.decrementReferenceCounter(timeSeriesBlobs);
		}
		return map;
	}

	/**
	 * Groups the modifiers stored for the given sets by descriptor, restricted to the sets'
	 * locations and parameters and to singular groups contained in the queries.
	 */
	public MultiHashMap<ModifierDescriptor, Box<EnsembleMember, TimeSeriesModifier>> getTimeSeriesModifiers(
			final TimeSeriesSets timeSeriesSets
	) throws DataStoreException {
		MultiHashMap<ModifierDescriptor, Box<EnsembleMember, TimeSeriesModifier>> map = new MultiHashMap<>(10);

		TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getModifierQueries(timeSeriesSets, blobs, geometryAndRelationPeriod, runningTaskRunDescriptor, regionConfig.getModuleInstanceDescriptors());
		// Locations are taken at geometryAndRelationPeriod, which therefore must already be set.
		Locations locations = timeSeriesSets.getLocations(geometryAndRelationPeriod);
		Parameters parameters = timeSeriesSets.getParameters();

		TimeSeriesBlob[] timeSeriesBlobs = blobs.incrementReferenceCounter(timeSeriesQueries);
		try {
			for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
				if (!TimeSeriesViewUtils.isValidModifierType(regionConfig.getModifierTypes(), timeSeriesBlob.getModifierDescriptor().getModType())) continue;

				TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup();
				Ensemble ensemble = timeSeriesBlob.getEnsembleMembers();
				for (int i = 0, size = ensemble.size(); i < size; i++) {
					EnsembleMember ensembleMember = ensemble.get(i);
					for (int j = 0, size2 = timeSeriesGroup.size(); j < size2; j++) {
						TimeSeriesGroup singularTimeSeriesGroup = timeSeriesGroup.get(j);
						if (timeSeriesQueries.containsSingular(singularTimeSeriesGroup)) {
							// bytes are stored per ensemble member, then per group
							byte[] bytes = blobs.getBytes(timeSeriesBlob, i * size2 + j, eventDispatchThread);
							TimeSeriesModifier timeSeriesModifier = unmarshallAndConvertModifier(locations, parameters, timeSeriesBlob, singularTimeSeriesGroup, bytes);
							if (timeSeriesModifier != null) {
								map.add(timeSeriesBlob.getModifierDescriptor(), new Box<>(ensembleMember, timeSeriesModifier));
								// Stops at the first group that yields a modifier, so each
								// ensemble member adds at most one modifier per blob.
								break;
							}
						}
					}
				}
			}
		} finally {
			blobs.decrementReferenceCounter(timeSeriesBlobs);
		}
		return map;
	}

	/**
	 * Returns null instead of throwing whenever a piece cannot be used: missing bytes, an
	 * undecodable time step, an unknown location or parameter, or one outside the allowed sets.
	 */
	private TimeSeriesModifier unmarshallAndConvertModifier(
			final Locations locations, final Parameters parameters,
			final TimeSeriesBlob timeSeriesBlob, final TimeSeriesGroup timeSeriesGroup,
			final byte[] bytes
	) {
		if (bytes == null) return null;

		// The time step is stored encoded on the group and decoded on every read.
		TimeStep timeStep = TimeStepUtils.decode(timeSeriesGroup.getEncodedTimeStep());
		if (timeStep == null) return null;

		// Lookup is always done in the region configuration; the passed locations only act as a
		// filter.
		Location location = regionConfig.getLocations().getByPersistentId(timeSeriesGroup.getLocationId());
		if (location == null) return null;
		if (!locations.contains(location)) return null;

		Parameter parameter;
		if (timeSeriesGroup.getParameterId() == null) {
			// A group without a parameter id is accepted with Parameter.NONE and skips the
			// parameter filter.
			parameter = Parameter.NONE;
		} else {
			parameter = regionConfig.getParameters().getByPersistentId(timeSeriesGroup.getParameterId());
			if (parameter == null) return null;
			if (!parameters.contains(parameter)) return null;
		}

		// Grid geometry is taken at systemTime, independent of the modifier's period.
		TimeSeriesModifier timeSeriesModifier = timeSeriesBlob.toTimeSeriesModifier(timeSeriesGroup, timeStep, location.getDefaultGeometry(TimeSeriesValueType.GRID, systemTime), bytes);
		if (timeSeriesModifier == null) return null;
		// Converts to display units and local datum only as the header factory is configured,
		// using geometryAndRelationPeriod's start time for the conversion.
		return TimeSeriesViewUtils.convertFromSystemUnits(timeSeriesModifier, parameter, location, regionConfig.getParameters().getRatingCurveParameters(), headerFactory.isDisplayUnitsUsed(), headerFactory.isLocalDatum(), geometryAndRelationPeriod.getStartTime());
	}

	/**
	 * Stores one modifier for all given sets after checking arguments, time step and period,
	 * converting values to system units once and writing one blob per resolved key.
	 */
	public void addModifier(
			final ModifierDescriptor modifierDescriptor, final TimeSeriesSets timeSeriesSets, TimeSeriesModifier timeSeriesModifier)
			throws DataStoreException {
		Arguments.require.notNull(timeSeriesSets).not(timeSeriesSets.isEmpty())
				.notNullAndNotSame(ModifierDescriptor.NONE, modifierDescriptor)
				.not(ModifierDescriptor::isTemplate, modifierDescriptor)
				.notNull(timeSeriesModifier);

		// The exact class is compared, so only TimeValueTimeSeriesModifier itself gets the
		// time-step check, not subclasses.
		if (timeSeriesModifier.getClass() == TimeValueTimeSeriesModifier.class) {
			TimeValueTimeSeriesModifier timeValueTimeSeriesModifier = (TimeValueTimeSeriesModifier) timeSeriesModifier;
			// getTimeStep on the sets returns null when they disagree, which is reported as
			// missing a shared time step.
			if (timeSeriesSets.getTimeStep() == null) throw new IllegalArgumentException("All time series sets should share the same time step for time/value modifier");
			if (!timeValueTimeSeriesModifier.getTimeStep().equals(timeSeriesSets.getTimeStep())) throw new IllegalArgumentException("!timeValueTimeSeriesModifier.getTimeStep().equals(timeSeriesSets.getTimeStep())");
		}

		// The whole modifier period must lie inside the blob store's supported timestamp period.
		if (!blobs.getSupportedTimeStampPeriod().contains(timeSeriesModifier.getPeriod())) {
			throw new IllegalArgumentException(String.format("Period of modifier %s should be within %s", timeSeriesModifier.getPeriod(), blobs.getSupportedTimeStampPeriod()));
		}

		// Units and datum are converted once, using only the first set's parameter and its first
		// location; every key below receives that same converted modifier.
		TimeSeriesSet timeSeriesSet = timeSeriesSets.get(0);
		Location location = (Location) timeSeriesSet.getLocations(geometryAndRelationPeriod).get(0);
		timeSeriesModifier = TimeSeriesViewUtils.convertToSystemUnits(timeSeriesModifier, timeSeriesSet.getParameter(), location, regionConfig.getParameters().getRatingCurveParameters(), headerFactory.isDisplayUnitsUsed(), headerFactory.isLocalDatum(), geometryAndRelationPeriod.getStartTime());

		boolean perEnsembleMember = perEnsembleMember(modifierDescriptor);
		// Clearing first keeps keys from an earlier call out of this write.
		keysBuffer.clear();
		TimeSeriesViewUtils.findModifierTimeSeriesKeys(timeSeriesSets, blobs.getTimeSeriesGroups(), geometryAndRelationPeriod, perEnsembleMember, regionConfig.getModuleInstanceDescriptors(), blobs, keysBuffer);

		for (int i = 0, size = keysBuffer.size(); i < size; i++) {
			String moduleInstanceId = keysBuffer.getModuleInstanceId(i);
			// A key without a module instance id is written under ModuleInstanceDescriptor.NONE.
			ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceId == null ?
				ModuleInstanceDescriptor.NONE :
				regionConfig.getModuleInstanceDescriptors().getByPersistentId(moduleInstanceId);

			TimeSeriesBlob modifierBlob = blobs.addModifier(
					modifierDescriptor,
					keysBuffer.getTimeSeriesGroup(i),
					moduleInstanceDescriptor,
					keysBuffer.getEnsembleMember(i),
					timeSeriesModifier
			);
			// The reference returned for the new blob is released straight away, since nothing
			// here keeps the blob.
			blobs.decrementReferenceCounter(new TimeSeriesBlob[]{modifierBlob});
		}
	}

	/**
	 * True only for a TimeSeriesModifierEditorType configured per ensemble member; an unknown mod
	 * type yields null, fails instanceof and gives false.
	 */
	private boolean perEnsembleMember(final ModifierDescriptor modifierDescriptor) {
		String modType = modifierDescriptor.getModType();
		ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modType);
		return modifierType instanceof TimeSeriesModifierEditorType && ((TimeSeriesModifierEditorType) modifierType).isPerEnsembleMember();
	}

	/**
	 * Chooses how to read a header according to its qualifier aggregation type; the same results
	 * and tempBuffer are passed to every nested call.
	 */
	private TimeSeriesArray<FewsTimeSeriesHeader> privateReadWithModifiers(
			final FewsTimeSeriesHeader fewsTimeSeriesHeader, final WorkflowDescriptor workflowDescriptor,
			final RowIdSet rowIdSet, final IntSet timeSeriesGroups,
			final TimeSeriesQueries gridModifierQueries, final boolean storedTimeSeriesOnly,
			final TimeSeriesArray<FewsTimeSeriesHeader> results, final TimeSeriesArray<TimeSeriesHeader> tempBuffer,
			final SystemActivityDescriptor systemActivityDescriptor) throws Exception {

		final QualifierAggregationType aggregationType =
				fewsTimeSeriesHeader.getTimeSeriesSet().getReadTransformation().getQualifierAggregationType();
		// Without aggregation the header's own qualifier set persistent id is read once.
		if (aggregationType == QualifierAggregationType.NONE) {
			return privateReadWithModifiers(
					fewsTimeSeriesHeader, workflowDescriptor, rowIdSet, timeSeriesGroups, gridModifierQueries, storedTimeSeriesOnly, results, tempBuffer, systemActivityDescriptor,
					fewsTimeSeriesHeader.getQualifierSet().getPersistentId(),
					fewsTimeSeriesHeader.getLocation()
			);
		} else {

			// With aggregation the resolved qualifier ids decide the path: none falls back to
			// privateRead with the header's qualifier set id, one reads that id directly, and
			// several are each read and then merged.
			final CharSequence[] qualifiers = TimeSeriesViewUtils.getResolvedQualifierSetIds(fewsTimeSeriesHeader);
			switch (qualifiers.length) {
				case 0:
					return privateRead(fewsTimeSeriesHeader, fewsTimeSeriesHeader.getLocation(), fewsTimeSeriesHeader.getQualifierSetId(), workflowDescriptor, rowIdSet, timeSeriesGroups, gridModifierQueries, storedTimeSeriesOnly, results, tempBuffer, systemActivityDescriptor);
				case 1:
					return privateReadWithModifiers(
							fewsTimeSeriesHeader, workflowDescriptor, rowIdSet, timeSeriesGroups, gridModifierQueries, storedTimeSeriesOnly, results, tempBuffer, systemActivityDescriptor,
							qualifiers[0],
							fewsTimeSeriesHeader.getLocation()
					);
				default:
					// One read per qualifier, in the order of the resolved ids; for two qualifiers
					// this makes two reads of the same location, combined below.
					final TimeSeriesArray<FewsTimeSeriesHeader>[] sets = new TimeSeriesArray[qualifiers.length];
					for (int i = 0; i < qualifiers.length; i++) {
						sets[i] = privateReadWithModifiers(
								fewsTimeSeriesHeader, workflowDescriptor, rowIdSet, timeSeriesGroups, gridModifierQueries, storedTimeSeriesOnly, results, tempBuffer, systemActivityDescriptor,
								qualifiers[i],
								fewsTimeSeriesHeader.getLocation()
						);
					}
					final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeries = new TimeSeriesArrays<>(sets);
					// Merges the per-qualifier series into one series for the header using the
					// configured aggregation.
					return TimeSeriesUtils.combine(timeSeries, fewsTimeSeriesHeader, aggregationType.getAggregationType());
			}
		}
	}

}
