/*
 * Reads time series modifiers out of reference-counted blobs, writes new modifiers into them, and
 * fills time series arrays for headers from an external table or from blobs. Both modifier readers
 * pin the blobs with incrementReferenceCounter and release them in a finally block. They walk each
 * blob's ensemble members and groups with one flat index, and decode each entry through
 * unmarshallAndConvertModifier, which filters by location and parameter and converts from system
 * units. Reads go from privateReadWithModifiers to privateRead to the per-location putBlobs, which
 * then filters the array. Several methods call getStartTime on geometryAndRelationPeriod, which
 * starts null, so it must be set before they run.
 */
package nl.ixvodex.fews.system.data.timeseries;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesModifierEditorType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesThinningUtils;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;

public class TimeSeriesView  {

	/**
	 * Used in putBlobs, and only for arrays with the irregular time step, where it makes putBlobs
	 * drop values marked deleted.
	 */
	private boolean removeDeletedOnRead = true;
	/**
	 * Only takes effect when archiveIntegrationBlobUsed is true after a putBlobs read; archive
	 * missings are then removed from the array.
	 */
	private boolean removeArchiveMissingOnRead = true;
	/**
	 * When false, putBlobs replaces unreliable values with missings after all blobs for a location
	 * have been read.
	 */
	private boolean unreliablesVisible = true;
	/**
	 * When true, the simulated historical series is read only if the forecast read returned a
	 * modification time other than Long.MAX_VALUE.
	 */
	private boolean onlyLinkedHistoricalVisibleWhenForecastVisible = false;
	/**
	 * Only consulted in the external-table branch of privateRead, to decide whether the comments
	 * table is read as well.
	 */
	private boolean externalCommentsVisible = true;
	/**
	 * Thinning in privateRead runs only while this stays QualifierGroups.NONE.
	 */
	private QualifierGroups sumQualifierGroups = QualifierGroups.NONE;
	/**
	 * Read-side flag that putBlobs resets to false for each location before reading blobs, and
	 * reads afterwards to decide whether archive missings are removed.
	 */
	private boolean archiveIntegrationBlobUsed = false;

	private final TimeSeriesBlobs blobs;
	private final ExternalTables externalTables;
	private final TimeSeriesViewArrayBuilder arrayBuilder;
	private final TimeSeriesHeaderFactory headerFactory;
	private final RegionConfig regionConfig;
	private final TimeSeriesSet.Builder timeSeriesSetBuilder;
	/**
	 * Limit used in privateRead; a reusable array is pre-sized to the stored view period only if
	 * the header does not exceed it, and new arrays are created against it.
	 */
	private int maxNrOfTimeSteps = Integer.MAX_VALUE;
	private final TaskRunDescriptor runningTaskRunDescriptor;

	private final long systemTime;
	private Period geometryAndRelationPeriod = null;
	private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter;
	/**
	 * Captured once when the view is constructed, so it reflects the constructing thread; it is
	 * passed to every blobs.getBytes call.
	 */
	private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();
	/**
	 * A value of 1 means thinning is off, because privateRead only thins when the resolution is
	 * greater than 1 ms.
	 */
	private long thinningTimeResolutionMillis = 1L;
	/**
	 * When true, privateRead skips the external-table branch and reads from blobs instead.
	 */
	private boolean commitTransaction = false;
	/**
	 * Scratch key list that every addModifier call clears and then refills, so its contents only
	 * hold for the call in progress.
	 */
	private final TimeSeriesKeys keysBuffer = new TimeSeriesKeys();

	/**
	 * Collects every modifier stored under the descriptor and keys it by the time series set
	 * derived from its group and period. Modifiers whose set cannot be resolved are dropped. The
	 * location and parameter filter is the full region configuration, so only unknown ids,
	 * undecodable steps or unreadable bytes drop an entry.
	 */
	public MultiHashMap<TimeSeriesSet, Box<EnsembleMember, TimeSeriesModifier>> getTimeSeriesModifiers(ModifierDescriptor modifierDescriptor) throws DataStoreException {
		// Multimap, because multiple scalar modifiers may affect a single time series
		final MultiHashMap<TimeSeriesSet, Box<EnsembleMember, TimeSeriesModifier>> modifiers = new MultiHashMap<TimeSeriesSet, Box<EnsembleMember, TimeSeriesModifier>>(10);
		// The blobs stay pinned for the whole loop and are released in the finally block, even
		// when decoding throws.
		final TimeSeriesBlob[] modifierBlobs = blobs.incrementReferenceCounter(modifierDescriptor);
		try {
			for (TimeSeriesBlob blob : modifierBlobs) {
				// Blobs with a modifier type that the region configuration does not accept are
				// skipped whole; timeSeriesIndex is local to each blob, so skipping one does not
				// shift the next.
				if (!TimeSeriesViewUtils.isValidModifierType(regionConfig.getModifierTypes(), blob.getModifierDescriptor().getModType())) continue;
				final Ensemble blobEnsembleMembers = blob.getEnsembleMembers();
				// Entries are stored member-major: index = memberIndex * groupsSize + groupIndex.
				// With 2 members and 3 groups, member 1 and group 2 give index 5.
				int timeSeriesIndex = 0;
				for (int memberIndex = 0, membersSize = blobEnsembleMembers.size(); memberIndex < membersSize; memberIndex++) {
					final EnsembleMember ensembleMember = blobEnsembleMembers.get(memberIndex);
					final TimeSeriesGroup blobTimeSeriesGroups = blob.getTimeSeriesGroup();
					for (int groupIndex = 0, groupsSize = blobTimeSeriesGroups.size(); groupIndex < groupsSize; groupIndex++, timeSeriesIndex++) {
						final TimeSeriesGroup timeSeriesGroup = blobTimeSeriesGroups.get(groupIndex);
						// getBytes may return null; unmarshallAndConvertModifier then returns null
						// and the entry is skipped.
						final byte[] modifierEncoded = blobs.getBytes(blob, timeSeriesIndex, eventDispatchThread);
						final TimeSeriesModifier modifier = unmarshallAndConvertModifier(regionConfig.getLocations(), regionConfig.getParameters(), blob, timeSeriesGroup, modifierEncoded);
						if (modifier == null) continue;
						// The period is turned into a relative period against systemTime so that
						// TimeSeriesSetGroupUtils can pick the matching time series set.
						final Period annotationPeriod = modifier.getPeriod();
						//noinspection ConstantConditions
						final TimeSeriesSet relatedTimeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(
								timeSeriesGroup, blob.getModuleInstanceId(), -1, regionConfig, annotationPeriod.toRelativePeriod(systemTime),
								false, false, timeSeriesSetBuilder);
						if (relatedTimeSeriesSet != null) modifiers.add(relatedTimeSeriesSet, new Box<EnsembleMember, TimeSeriesModifier>(ensembleMember, modifier));
					}
				}
			}
		} finally {
			blobs.decrementReferenceCounter(modifierBlobs);
		}
		return modifiers;
	}

	/**
	 * Returns the modifiers that apply to the given sets, keyed by descriptor. The location and
	 * parameter filters come from the sets, not from the whole region. For each blob and ensemble
	 * member, only the first group that decodes to a modifier is kept.
	 */
	public MultiHashMap<ModifierDescriptor, Box<EnsembleMember, TimeSeriesModifier>> getTimeSeriesModifiers(TimeSeriesSets timeSeriesSets)
			throws DataStoreException {
		// Multimap, because multiple scalar modifiers may affect a single time series
		final MultiHashMap<ModifierDescriptor, Box<EnsembleMember, TimeSeriesModifier>> modifiers =
				new MultiHashMap<ModifierDescriptor, Box<EnsembleMember, TimeSeriesModifier>>(10);
		// The queries both select which blobs to pin and later decide, per group, whether an entry
		// is relevant.
		final TimeSeriesQueries blobQueries = TimeSeriesViewUtils.getModifierQueries(timeSeriesSets, blobs, geometryAndRelationPeriod, runningTaskRunDescriptor, regionConfig.getModuleInstanceDescriptors());
		final Locations locations = timeSeriesSets.getLocations(geometryAndRelationPeriod);
		final Parameters parameters = timeSeriesSets.getParameters();
		// Pinned blobs are always released in the finally block.
		final TimeSeriesBlob[] modifierBlobs = blobs.incrementReferenceCounter(blobQueries);
		try {
			for (TimeSeriesBlob blob : modifierBlobs) {
				if (!TimeSeriesViewUtils.isValidModifierType(regionConfig.getModifierTypes(), blob.getModifierDescriptor().getModType())) continue;
				final TimeSeriesGroup blobTimeSeriesGroups = blob.getTimeSeriesGroup();
				final Ensemble blobEnsembleMembers = blob.getEnsembleMembers();
				int timeSeriesIndex = 0;
				for (int memberIndex = 0, membersSize = blobEnsembleMembers.size(); memberIndex < membersSize; memberIndex++) {
					final EnsembleMember ensembleMember = blobEnsembleMembers.get(memberIndex);
					groups:
					for (int groupIndex = 0, groupsSize = blobTimeSeriesGroups.size(); groupIndex < groupsSize; groupIndex++, timeSeriesIndex++) {
						final TimeSeriesGroup timeSeriesGroup = blobTimeSeriesGroups.get(groupIndex);
						// if the timeSeriesGroup is not relevant, we skip
						if(!blobQueries.containsSingular(timeSeriesGroup)) continue;
						final byte[] modifierEncoded = blobs.getBytes(blob, timeSeriesIndex, eventDispatchThread);
						final TimeSeriesModifier modifier = unmarshallAndConvertModifier(locations, parameters, blob, timeSeriesGroup, modifierEncoded);
						if (modifier != null) {
							modifiers.add(blob.getModifierDescriptor(), new Box<EnsembleMember, TimeSeriesModifier>(ensembleMember, modifier));
							// once a modifier is found for this ensemble member, the remaining groups are skipped
							timeSeriesIndex += groupsSize - groupIndex;
							break groups;
						}
					}
				}
			}
		} finally {
			blobs.decrementReferenceCounter(modifierBlobs);
		}
		return modifiers;
	}

	/**
	 * Returns null for null bytes, an undecodable time step, an unknown location or one outside
	 * the filter, an unknown parameter or one outside the filter, or a blob that cannot unmarshal
	 * the bytes. Otherwise it returns the modifier converted from system units, using the
	 * display-unit and local-datum flags of the header factory.
	 */
	private TimeSeriesModifier unmarshallAndConvertModifier(final Locations modifierRelatedLocations, final Parameters modifierRelatedParameters, final TimeSeriesBlob blob, final TimeSeriesGroup timeSeriesGroup, final byte[] modifierEncoded) {
		if(modifierEncoded == null) return null;
		final int encodedTimeStep = timeSeriesGroup.getEncodedTimeStep();
		final TimeStep timeStep = TimeStepUtils.decode(encodedTimeStep);
		// if the time step cannot be decoded, we do not return the modifier
		if (timeStep == null) return null;
		// if the modifier is not related to a location in the time series set, we do not return the modifier
		final Location location = regionConfig.getLocations().getByPersistentId(timeSeriesGroup.getLocationId());
        if (location == null) return null;
		if(!modifierRelatedLocations.contains(location)) return null;
		// if the modifier is not related to a parameter in the time series set, we do not return the modifier
		final Parameter parameter;
		//noinspection ConstantConditions
		if(timeSeriesGroup.getParameterId() == null) {
			parameter = Parameter.NONE;
		} else {
			parameter = regionConfig.getParameters().getByPersistentId(timeSeriesGroup.getParameterId());
			if(parameter == null) return null;
			if(!modifierRelatedParameters.contains(parameter)) return null;
		}
		// if the modifier cannot be unmarshalled by the blob, we do not return the modifier
		final TimeSeriesModifier modifier = blob.toTimeSeriesModifier(timeSeriesGroup, timeStep, null, modifierEncoded);
		if(modifier == null) return null;
		// The reference time for the unit conversion is the start of geometryAndRelationPeriod,
		// which must therefore be set.
		return TimeSeriesViewUtils.convertFromSystemUnits(modifier, parameter, location, regionConfig.getParameters().getRatingCurveParameters(), headerFactory.isDisplayUnitsUsed(), headerFactory.isLocalDatum(), geometryAndRelationPeriod.getStartTime());
	}

	/**
	 * Stores one modifier in the blobs under every time series key that matches the sets. The
	 * descriptor must be a real, non-template descriptor, and the sets must be non-empty. The
	 * modifier is converted to system units once, using the parameter and first location of the
	 * first set, and that one converted copy is written for every key.
	 */
	public void addModifier(final ModifierDescriptor modifierDescriptor, final TimeSeriesSets timeSeriesSets, final TimeSeriesModifier timeSeriesModifier)
			throws DataStoreException {
		Arguments.require.notNull(timeSeriesSets).not(timeSeriesSets.isEmpty()).notNullAndNotSame(ModifierDescriptor.NONE, modifierDescriptor).not(ModifierDescriptor::isTemplate, modifierDescriptor).notNull(timeSeriesModifier);
		// The class is compared exactly, so only TimeValueTimeSeriesModifier itself gets the time
		// step checks, not subclasses.
		if(timeSeriesModifier.getClass() == TimeValueTimeSeriesModifier.class) {
			final TimeValueTimeSeriesModifier timeValueTimeSeriesModifier = (TimeValueTimeSeriesModifier) timeSeriesModifier;
			// A null common time step means the sets do not share one, which a time/value modifier
			// cannot be stored against.
			if(timeSeriesSets.getTimeStep() == null) throw new IllegalArgumentException("All time series sets should share the same time step for time/value modifier");
			if(!timeValueTimeSeriesModifier.getTimeStep().equals(timeSeriesSets.getTimeStep())) throw new IllegalArgumentException("!timeValueTimeSeriesModifier.getTimeStep().equals(timeSeriesSets.getTimeStep())");
		}
		// A modifier that reaches outside the time stamps the blobs can hold is rejected before
		// anything is written.
		if(!blobs.getSupportedTimeStampPeriod().contains(timeSeriesModifier.getPeriod())) throw new IllegalArgumentException("Period of modifier " + timeSeriesModifier.getPeriod() + " should be within " + blobs.getSupportedTimeStampPeriod());
		final TimeSeriesSet firstTimeSeriesSet = timeSeriesSets.get(0);
		final Location firstLocation = firstTimeSeriesSet.getLocations(geometryAndRelationPeriod).get(0);
		// TODO de-duplicate with unmarshalling
		final TimeSeriesModifier timeSeriesModifierInSystemUnits = TimeSeriesViewUtils.convertToSystemUnits(timeSeriesModifier, firstTimeSeriesSet.getParameter(), firstLocation, regionConfig.getParameters().getRatingCurveParameters(), headerFactory.isDisplayUnitsUsed(), headerFactory.isLocalDatum(), geometryAndRelationPeriod.getStartTime());
		// determine relevant keys
		final boolean ensembleMember = perEnsembleMember(modifierDescriptor);
		keysBuffer.clear();
		TimeSeriesViewUtils.findModifierTimeSeriesKeys(timeSeriesSets, blobs.getTimeSeriesGroups(), geometryAndRelationPeriod, ensembleMember, regionConfig.getModuleInstanceDescriptors(), blobs, keysBuffer);
		// add modifications to BLOB
		for(int i = 0, size = keysBuffer.size(); i < size; i++) {
			final String globalModuleId = keysBuffer.getModuleInstanceId(i);
			// Keys without a module instance id are stored against ModuleInstanceDescriptor.NONE.
			final ModuleInstanceDescriptor moduleInstanceDescriptor = globalModuleId == null ? ModuleInstanceDescriptor.NONE : regionConfig.getModuleInstanceDescriptors().getByPersistentId(globalModuleId);

			final TimeSeriesBlob blob = blobs.addModifier(modifierDescriptor, keysBuffer.getTimeSeriesGroup(i), moduleInstanceDescriptor , keysBuffer.getEnsembleMember(i), timeSeriesModifierInSystemUnits);
			// The returned blob's reference is released straight away, since this method keeps no
			// hold on it after the write.
			blobs.decrementReferenceCounter(blob);
		}
	}

	/**
	 * Returns true only for editor modifier types flagged per ensemble member; an unknown or other
	 * modifier type fails the instanceof test and gives false.
	 */
	private boolean perEnsembleMember(final ModifierDescriptor modifierDescriptor) {
		final String modType = modifierDescriptor.getModType();
		final ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modType);
		return modifierType instanceof TimeSeriesModifierEditorType && ((TimeSeriesModifierEditorType) modifierType).isPerEnsembleMember();

	}


	/**
	 * Chooses how qualifiers are read from the header's qualifier aggregation type. NONE reads the
	 * header's own qualifier set and applies modifiers. Otherwise the resolved qualifier set ids
	 * decide the path: none reads the header's qualifierSetId without applying modifiers, one
	 * reads and modifies that id, and several are each read, modified and then merged by
	 * TimeSeriesUtils.combine.
	 */
	private TimeSeriesArray<FewsTimeSeriesHeader> privateReadWithModifiers(FewsTimeSeriesHeader header, WorkflowDescriptor readingWorkflow, RowIdSet requiredGeometryRowIds,
	                                                                       IntSet requiredEnsembleMemberIndices, TimeSeriesQueries modifierQueries, boolean staticCoverage,
	                                                                       TimeSeriesArray<FewsTimeSeriesHeader> reusableArray,
	                                                                       TimeSeriesArray<FewsTimeSeriesHeader> archiveIntegrationArray,
	                                                                       SystemActivityDescriptor parentActivityDescriptor) throws Exception {
		final QualifierAggregationType qualifierAggregationType = header.getTimeSeriesSet().getReadTransformation().getQualifierAggregationType();
		if (qualifierAggregationType == QualifierAggregationType.NONE) {
			final TimeSeriesArray<FewsTimeSeriesHeader> result = privateRead(header, header.getLocation(), header.getQualifierSet().getPersistentId(), readingWorkflow,
					requiredGeometryRowIds, requiredEnsembleMemberIndices, modifierQueries, staticCoverage, reusableArray, archiveIntegrationArray, parentActivityDescriptor);
			applyModifiers(result, header.getLocation(), header.getQualifierSet().getPersistentId(), requiredGeometryRowIds, requiredEnsembleMemberIndices);
			return result;
		} else {
			final CharSequence[] qualifierSetIds = TimeSeriesViewUtils.getResolvedQualifierSetIds(header);
			if (qualifierSetIds.length == 0) {
				return privateRead(header, header.getLocation(), header.getQualifierSetId(), readingWorkflow, requiredGeometryRowIds, requiredEnsembleMemberIndices, modifierQueries,
						staticCoverage, reusableArray, archiveIntegrationArray, parentActivityDescriptor);
			} else if (qualifierSetIds.length == 1) {
				final CharSequence qualifierSetId = qualifierSetIds[0];
				final TimeSeriesArray<FewsTimeSeriesHeader> result = privateRead(header, header.getLocation(), qualifierSetId, readingWorkflow, requiredGeometryRowIds, requiredEnsembleMemberIndices,
						modifierQueries, staticCoverage, reusableArray, archiveIntegrationArray, parentActivityDescriptor);
				applyModifiers(result, header.getLocation(), qualifierSetId, requiredGeometryRowIds, requiredEnsembleMemberIndices);
				return result;
			} else {
				// Each qualifier gets its own read, so modifiers are applied before the results
				// are merged, not to the merged result.
				final TimeSeriesArray<FewsTimeSeriesHeader>[] allResults = new TimeSeriesArray[qualifierSetIds.length];
				for (int i = 0; i < qualifierSetIds.length; i++) {
					final CharSequence qualifierSetId = qualifierSetIds[i];
					final TimeSeriesArray<FewsTimeSeriesHeader> result = privateRead(header, header.getLocation(), qualifierSetId, readingWorkflow, requiredGeometryRowIds, requiredEnsembleMemberIndices,
							modifierQueries, staticCoverage, reusableArray, archiveIntegrationArray, parentActivityDescriptor);
					applyModifiers(result, header.getLocation(), qualifierSetId, requiredGeometryRowIds, requiredEnsembleMemberIndices);
					allResults[i] = result;
				}
				final TimeSeriesArrays<FewsTimeSeriesHeader> allResultArrays = new TimeSeriesArrays<FewsTimeSeriesHeader>(allResults);
				//noinspection unchecked
				return TimeSeriesUtils.combine(allResultArrays, header, qualifierAggregationType.getAggregationType());
			}
		}
	}

	/**
	 * Fills an array for one location and qualifier set, reusing reusableArray when its type
	 * matches the set's array type and creating a new one otherwise. A never-stored header only
	 * triggers the grid cell check and returns the empty array. Otherwise data comes from the
	 * external values table when every listed condition holds, or from blobs; blob reads of
	 * scalars may be thinned last.
	 */
	private TimeSeriesArray<FewsTimeSeriesHeader> privateRead(FewsTimeSeriesHeader header, Location location, CharSequence qualifierSetId, WorkflowDescriptor readingWorkflow,
	                                                          RowIdSet requiredGeometryRowIds, IntSet requiredEnsembleMemberIndices, TimeSeriesQueries timeSeriesQueries, boolean staticCoverage,
	                                                          TimeSeriesArray<FewsTimeSeriesHeader> reusableArray,
	                                                          TimeSeriesArray<FewsTimeSeriesHeader> archiveIntegrationArray,  SystemActivityDescriptor
	                                                          parentActivityDescriptor) throws Exception {
		assert header != null;
		final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray;
		if (reusableArray != null && reusableArray.getType() == header.getTimeSeriesSet().getArrayType()) {
			timeSeriesArray = reusableArray;
			// make sure the header has been initialized before initializing the array
			reusableArray.clear();
			reusableArray.initHeader(header);
			reusableArray.initTimeStep(header.getTimeStep());
			reusableArray.setDefaultValueResolution(header.getParameter().getValueResolution());
			reusableArray.setDefaultDomainValueResolutions(ParameterUtils.toValueResolutions(header.getTimeSeriesSet().getDomainParameters()));
			// Pre-sizing is done only for a fixed period that stays within maxNrOfTimeSteps, so an
			// oversized period is never allocated up front.
			if (TimeSeriesViewUtils.isPeriodFixed(header, header.getViewPeriod(), getMaximumViewPeriod()) && !TimeSeriesViewUtils.isExceedingMaxNrOfTimeSteps(header, maxNrOfTimeSteps)) {
				reusableArray.ensurePeriod(header.getStoredViewPeriod());
			}
			// Required geometry is set only when no geo multi-point post-processing is configured.
			if (header.getTimeSeriesSet().getCoveragePostProcessing().getGeoMultiPoint().isEmpty()) {
				reusableArray.setRequiredGeometry(header.getGeometry());
			}
		} else {
			timeSeriesArray = TimeSeriesViewUtils.createEmptyTimeSeriesArray(header, header.getStoredViewPeriod(), getMaximumViewPeriod(), maxNrOfTimeSteps, runningTaskRunDescriptor, geometryAndRelationPeriod.getStartTime());
		}
		timeSeriesArray.setForecastTime(header.getExternalForecastTime());
		if (header.isNeverStored()) {
			arrayBuilder.checkGridCellAvailable(header);
			return timeSeriesArray;
		}

		final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();

		// 0. check if readable from external table
		if (externalTables != ExternalTables.NONE
				&& !externalTables.isMirror() && externalTables.getTimeSeriesValuesAndFlagsTable() != null
				// only scalar/sample
				&& timeSeriesSet.isExternalHistoricalScalarOrSample()
				// only for live/local view
				&& headerFactory.getViewMode() != TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN
				// not when committing transaction
				&& !commitTransaction
		) {

			// make sure BLOBs have been loaded in order read the time series set group from BLOB
			final TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
			assert header.getTimeSeriesSet().getReadTransformation() == ReadTransformation.NONE;
			assert timeSeriesGroup != null;

			// An unresolved group is added to the blob group index and resolved before the table
			// read, so the header's group is known when values are read.
			if (!timeSeriesGroup.isResolved()) {
				blobs.getTimeSeriesGroups().addIfAbsent(timeSeriesGroup);
				TimeSeriesViewUtils.resolveTimeSeriesGroups(header, blobs.getTimeSeriesGroups(), timeSeriesGroupFilter);
			}

			externalTables.getTimeSeriesValuesAndFlagsTable().read(timeSeriesArray);
			if (externalCommentsVisible && externalTables.getTimeSeriesCommentsTable() != null) {
				externalTables.getTimeSeriesCommentsTable().read(timeSeriesArray, header.getStoredViewPeriod());
			}

		} else {

			// 1. check if readable from blobs
			if (header.getTimeSeriesSet().getCoveragePostProcessing().getType().isResolvedByChildLocations()
					|| header.getTimeSeriesSet().isOnThyFlyVerticalProfile()) {

				final Locations childLocations = header.getOriginalLocation().getChildLocations();
				// A location without children falls back to its parent's children, that is, to its
				// siblings.
				final Locations locations = childLocations.isEmpty() ? header.getOriginalLocation().getParentLocation().getChildLocations() : childLocations;
				for (int i = 0, size = locations.size(); i < size; i++) {
					putBlobs(header, locations.get(i), qualifierSetId, readingWorkflow, requiredGeometryRowIds, requiredEnsembleMemberIndices, timeSeriesQueries,
							staticCoverage, timeSeriesArray, archiveIntegrationArray, parentActivityDescriptor);
				}

			} else if (header.getTimeSeriesSet().isOnTheFlyLongitudinalProfile()) {

				// Longitudinal synthetic profile is already synthetic, but its child locations are needed to find
				// legal time series groups that apply to each time series of the profile
				final Locations locations = header.getTimeSeriesSet().getLocations(systemTime);
				for (int i = 0, size = locations.size(); i < size; i++) {
					final Location loc = locations.get(i);
					putBlobs(header, loc, qualifierSetId, readingWorkflow, requiredGeometryRowIds, requiredEnsembleMemberIndices, timeSeriesQueries,
							staticCoverage, timeSeriesArray, archiveIntegrationArray, parentActivityDescriptor);
				}

			} else {

				putBlobs(header, location, qualifierSetId, readingWorkflow, requiredGeometryRowIds, requiredEnsembleMemberIndices, timeSeriesQueries,
						staticCoverage, timeSeriesArray, archiveIntegrationArray, parentActivityDescriptor);

			}

			// 2. if preconditions are satisfied, apply thinning (scalars only)
			if (thinningTimeResolutionMillis > 1L && sumQualifierGroups == QualifierGroups.NONE) {
				// Only scalar arrays are thinned, and the thinned array is returned in place of
				// timeSeriesArray.
				if (timeSeriesArray.isScalar()) return TimeSeriesThinningUtils.applyThinning(timeSeriesArray, thinningTimeResolutionMillis, false, true);
			}
		}

		return timeSeriesArray;
	}

	/**
	 * Reads the forecast blobs for one location into the array, applies the cycle, optionally adds
	 * simulated historical data, then filters the result. If the header has no resolved groups, it
	 * returns before any of this, leaving the array as it was.
	 */
	private void putBlobs(FewsTimeSeriesHeader header, Location location, CharSequence qualifierSetId, WorkflowDescriptor readingWorkflow, RowIdSet requiredGeometryRowIds, IntSet requiredEnsembleMemberIndices, TimeSeriesQueries timeSeriesQueries, boolean staticCoverage1, TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray, TimeSeriesArray<FewsTimeSeriesHeader> archiveIntegrationArray, SystemActivityDescriptor parentActivityDescriptor) throws DataStoreException {
		// The builder is reset for every location, so nothing carries over between the child
		// locations read by privateRead.
		arrayBuilder.reset();
		final TimeSeriesGroup resolvedTimeSeriesGroups = header.getResolvedTimeSeriesGroups();
		if(resolvedTimeSeriesGroups == null) return;

		// Reset here so that the flag, read after the blob reads below, only reflects this
		// location's reads.
		archiveIntegrationBlobUsed = false;
// TODO CDK cannot overwrite ensemble member if blob ensemble member is other than null
		// try to fill time series array using data from most recent forecasting run
		final TimeSeriesGroup timeSeriesGroup = TimeSeriesGroup.getTimeSeriesGroup(resolvedTimeSeriesGroups, location, qualifierSetId, header.getEnsembleMember() != EnsembleMember.MAIN, false, header.getTimeSeriesType());
		// if a blob was found, get the most recent modification time for the complementary blob
		long complementaryBlobModificationTime = putBlobs(header, readingWorkflow, requiredGeometryRowIds, requiredEnsembleMemberIndices, timeSeriesQueries, staticCoverage1, timeSeriesArray, archiveIntegrationArray, parentActivityDescriptor, timeSeriesGroup, header.getModuleRunDescriptor(), Long.MAX_VALUE);

		applyCycle(header, staticCoverage1, timeSeriesArray, archiveIntegrationArray, timeSeriesGroup);

		// TODO CK only when last missing value of forecasting blob is older then simulated historical blob then show simulated historical
		// TODO CDK for probabilistic, modifier and other time series sets simulated historicals are not shown, but theoretically it should be possible
		if (header.getSimulatedHistoricalModuleRunDescriptor() != ModuleRunDescriptor.NONE
				&& (complementaryBlobModificationTime != Long.MAX_VALUE || !onlyLinkedHistoricalVisibleWhenForecastVisible)) {
			// When not linked, no point in checking simulated historical
			final TimeSeriesGroup timeSeriesGroup2 = TimeSeriesGroup.getTimeSeriesGroup(resolvedTimeSeriesGroups, location, qualifierSetId, header.getEnsembleMember() != EnsembleMember.MAIN, false, TimeSeriesType.SIMULATED_HISTORICAL);
			// A non-main member with no simulated historical group of its own falls back to the
			// group of the main ensemble.
			TimeSeriesGroup projectedTimeSeriesGroup = timeSeriesGroup2 == null && header.getEnsembleMember() != EnsembleMember.MAIN
					? TimeSeriesGroup.getTimeSeriesGroup(resolvedTimeSeriesGroups, location, qualifierSetId, false, false, TimeSeriesType.SIMULATED_HISTORICAL) : timeSeriesGroup2;
			// The bound passed is one less than the forecast's returned modification time; when
			// none was found, it is Long.MAX_VALUE - 1.
			putBlobs(header, readingWorkflow, requiredGeometryRowIds, requiredEnsembleMemberIndices, timeSeriesQueries, staticCoverage1, timeSeriesArray, archiveIntegrationArray, parentActivityDescriptor, projectedTimeSeriesGroup, header.getSimulatedHistoricalModuleRunDescriptor(), complementaryBlobModificationTime - 1L);
		}

		// Only irregular arrays drop deleted values here.
		if (removeDeletedOnRead && timeSeriesArray.getTimeStep() == IrregularTimeStep.INSTANCE) {
			// TODO CDK solve issue with (irregular) average period time series
			timeSeriesArray.removeDeleted();
		}
		if (removeArchiveMissingOnRead && archiveIntegrationBlobUsed) {
			timeSeriesArray.removeArchiveMissings();
		}
		if (!unreliablesVisible) {
			timeSeriesArray.replaceUnreliablesWithMissings();
		}
		// Cut away data outside the wanted period for non-cyclical time series sets
		if (header.getTimeSeriesSet().getCycle() == TimeSpan.NONE) {
			// The cut period is the maximum view period, capped at the current virtual time when
			// the set hides data after it. It is then shifted by the read transformation's delay.
			Period period = (TimeSeriesViewUtils.isDataAfterVirtualTimeHidden(header.getTimeSeriesSet()) ? headerFactory.getMaximumViewPeriod().getCommon(Long.MIN_VALUE, VirtualTime.currentTimeMillis()) : headerFactory.getMaximumViewPeriod()).delay(header.getTimeSeriesSet().getReadTransformation().getDelayMillis());
			TimeSeriesViewUtils.remainWantedPeriod(timeSeriesArray, header, period); // TODO check why not by periods instead of arrays
		}
		// Runs after all filtering, for every header that has resolved groups.
		checkForAmalgamateOverwrites(parentActivityDescriptor, header);
	}

}
