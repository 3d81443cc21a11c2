/*
 * Reads one time series into a TimeSeriesArray. It collects the stored blobs that match the
 * header's resolved time series groups and lets arrayBuilder merge them from old to new. It then
 * fills cyclic gaps, drops deleted or unreliable values, trims the period, and applies thinning,
 * modifiers and coverage post-processing. privateReadWithModifiers calls privateRead, which either
 * reads external tables directly or calls the per-location putBlobs for each location. That method
 * picks the forecast and simulated historical groups and hands each to the per-group putBlobs,
 * which fills the shared neededBlobs buffer, preloads it and merges it. applyCycle and
 * addBlobsToArchiveMetaData reuse the neededBlobs and arrayBuilder state left by the most recent
 * group read, so they must run straight after it.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaDataBuilder;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesThinningUtils;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class TimeSeriesView {

	/**
	 * Applied only to arrays with an irregular time step; regular arrays keep deleted values.
	 */
	private boolean removeDeletedOnRead = true;
	/**
	 * When false, unreliable values are replaced by missings after each location is read.
	 */
	private boolean unreliablesVisible = true;
	/**
	 * When true, the simulated historical part is read only if the forecast read returned a next
	 * start other than Long.MAX_VALUE, meaning forecast data was found.
	 */
	private boolean onlyLinkedHistoricalVisibleWhenForecastVisible = false;
	/**
	 * Gates reading the external comments table; it has effect only on the external table path in
	 * privateRead.
	 */
	private boolean externalCommentsVisible = true;
	/**
	 * Thinning in privateRead runs only while this stays NONE.
	 */
	private QualifierGroups sumQualifierGroups = QualifierGroups.NONE;
    /**
     * Passed to blobs.load on every preload, so loaded blob content can be shared between reads of
     * this view.
     */
    private TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);

	/**
	 * Shared work buffer: only the first neededBlobsSize entries belong to the current group read,
	 * and later entries may be stale.
	 */
	private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
	private int neededBlobsSize = 0;

	/**
	 * Accumulated with |= over every group read and never reset here, so it reports whether any
	 * read so far used an archive integration blob.
	 */
	private boolean archiveIntegrationBlobUsed = false;

	private final TaskRunDescriptors taskRunDescriptors;
	private final TimeSeriesBlobs blobs;
	private final ExternalTables externalTables;
	private final TimeSeriesViewArrayBuilder arrayBuilder;
	private final CoveragePostProcessingApplier postProcessingApplier;
	private final TimeSeriesHeaderFactory headerFactory;
	/**
	 * Created lazily by getCalendar and then reused, with its time zone switched per call.
	 */
	private Calendar calendar = null;
	/**
	 * Limits the size of newly created arrays, and above this count a reused array is not
	 * pre-sized to a fixed period.
	 */
	private int maxNrOfTimeSteps = Integer.MAX_VALUE;
	private final SystemActivityDescriptor creatorSystemActivityDescriptor;
	private final TaskRunDescriptor runningTaskRunDescriptor;
	private final long systemTime;
	/**
	 * Its start time is passed to every array creation and it bounds trimming, so it must be
	 * non-null before any read reaches those calls.
	 */
	private Period geometryAndRelationPeriod = null;
	private final ModuleRunDescriptors moduleRunDescriptors;
	private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter;
	/**
	 * Values above 1 switch on thinning of scalar results; 1 means no thinning.
	 */
	private long thinningTimeResolutionMillis = 1L;

	/**
	 * While true, the external table shortcut in privateRead is skipped and the data is read from
	 * blobs instead.
	 */
	private boolean commitTransaction = false;


	private TimeSeriesArray<FewsTimeSeriesHeader> privateReadWithModifiers(final FewsTimeSeriesHeader header,
																		   WorkflowDescriptor workflowDescriptor,
																		   RowIdSet rowIdSet,
																		   IntSet targetIndices,
																		   TimeSeriesQueries externalQueries,
																		   boolean emptyArray,
																		   TimeSeriesArray<FewsTimeSeriesHeader> reusableArray,
																		   TimeSeriesArray<TimeSeriesHeader> reusableTempArray,
																		   final SystemActivityDescriptor creatorSystemActivityDescriptor,
																		   CharSequence requestedParameterId,
																		   Location requestedLocation
	) throws Exception {
		// The base read already includes cyclic filling, trimming and thinning; modifiers and
		// post-processing come on top of it.
		TimeSeriesArray<FewsTimeSeriesHeader> array = privateRead(
			header, requestedLocation, requestedParameterId, workflowDescriptor, rowIdSet, targetIndices, externalQueries, emptyArray,
			reusableArray, reusableTempArray, creatorSystemActivityDescriptor
		);
		// Profiles assembled on the fly from several locations are returned unmodified, and a
		// modifier in their groups is rejected with an exception instead of being ignored.
		if ( header.getTimeSeriesSet().isOnTheFlyBuildFromMultipleLocations() ) {
			if ( TimeSeriesGroup.containsModifier(header.getResolvedTimeSeriesGroups()) ) {
				throw new DataStoreException(String.format("Modifier not allowed when 2D profiles and on thy profile profiles based on scalars %s", header));
			}
			return array;
		}
		// Modifiers run on the raw array before coverage post-processing, so the post-processed
		// result reflects the modified values.
		applyModifiers(array, requestedLocation, requestedParameterId, rowIdSet, targetIndices);

		// Without post-processing, the same array object that was read, possibly the caller's
		// reusable array, is returned.
		if ( header.getTimeSeriesSet().getCoveragePostProcessing() == CoveragePostProcessing.NONE ) return array;

		// Post-processing writes into a fresh array over the stored view period, leaving the read
		// array unchanged as its source.
		TimeSeriesArray<FewsTimeSeriesHeader> postProcessedArray = TimeSeriesViewUtils.createEmptyTimeSeriesArray(
			header, header.getStoredViewPeriod(), getMaximumViewPeriod(),
			maxNrOfTimeSteps, runningTaskRunDescriptor, geometryAndRelationPeriod.getStartTime(), false
		);
		postProcessingApplier.applyCoveragePostProcessing(array, postProcessedArray,
														  array.getPeriod(),
														  array.getHeader().getLocation().getPersistentId());
		return postProcessedArray;
	}

	private TimeSeriesArray<FewsTimeSeriesHeader> privateRead(final FewsTimeSeriesHeader header,
															  Location requestedLocation,
															  CharSequence requestedParameterId,
															  WorkflowDescriptor workflowDescriptor,
														  RowIdSet rowIdSet,
														  IntSet targetIndices,
														  final TimeSeriesQueries externalQueries,
														  final boolean emptyArray,
														  final TimeSeriesArray<FewsTimeSeriesHeader> reusableArray,
														  TimeSeriesArray<TimeSeriesHeader> reusableTempArray,
														  final SystemActivityDescriptor creatorSystemActivityDescriptor

	) throws Exception {
		assert header != null;

		final TimeSeriesArray<FewsTimeSeriesHeader> array;
		// A reusable array is used only if its type matches the builder array type of the set;
		// otherwise a new empty array is created. On reuse, the header, time step and value
		// resolutions are reset, so nothing from the previous series leaks through.
		if ( reusableArray != null && reusableArray.getType() == header.getTimeSeriesSet().getArrayBuilderArrayType() ) {
			array = reusableArray;
			array.clear();
			array.initHeader(header);
			array.initTimeStep(header.getTimeStep());
			array.setDefaultValueResolution(header.getParameter().getValueResolution());
			// Scalar map arrays also carry resolutions for their domain parameters, taken from the
			// set's domain parameters.
			if ( array.getType() == TimeSeriesArray.Type.SCALAR_MAP ) {
				array.setDefaultDomainValueResolutions(ParameterUtils.toValueResolutions(header.getTimeSeriesSet().getDomainParameters()));
			}
			// A reused array is pre-sized to the stored view period only when that period is fixed
			// and does not exceed maxNrOfTimeSteps.
			if ( TimeSeriesViewUtils.isPeriodFixed(header, header.getViewPeriod(), getMaximumViewPeriod()) &&
				 !TimeSeriesViewUtils.isExceedingMaxNrOfTimeSteps(header, maxNrOfTimeSteps) ) {
				array.ensurePeriod(header.getStoredViewPeriod());
			}
			array.setRequiredGeometry(header.getGeometry());
		} else {
			array = TimeSeriesViewUtils.createEmptyTimeSeriesArray(
				header, header.getStoredViewPeriod(), getMaximumViewPeriod(), maxNrOfTimeSteps, runningTaskRunDescriptor,
				geometryAndRelationPeriod.getStartTime(), true
			);
		}
		array.setForecastTime(header.getExternalForecastTime());
		// Series that are never stored, or disapproved external forecasts, come back empty but
		// with the external forecast time already set.
		if ( header.isNeverStored(taskRunDescriptors.containsAnyFromArchive()) ) return array;
		if ( header.isDisapprovedExternalForecast() ) return array;


		final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
		// External historical scalars and samples are read straight from the values-and-flags
		// table. This happens only when the tables are present and not a mirror, the view mode is
		// not ADDED_BY_SPECIFIC_TASK_RUN, and no commit transaction is in progress.
		if ( externalTables != ExternalTables.NONE &&
			 !externalTables.isMirror() &&
			 externalTables.getTimeSeriesValuesAndFlagsTable() != null &&
			 timeSeriesSet.isExternalHistoricalScalarOrSample() &&
			 headerFactory.getViewMode() != TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN
			 && !commitTransaction
		) {
			final TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
			assert header.getTimeSeriesSet().getReadTransformation() == ReadTransformation.NONE;
			assert timeSeriesGroup != null;
			// An unresolved group is first registered in the blob store's group list and then
			// resolved, so the table read sees resolved groups.
			if ( !timeSeriesGroup.isResolved() ) {
				blobs.getTimeSeriesGroups().addIfAbsent(timeSeriesGroup);
				TimeSeriesViewUtils.resolveTimeSeriesGroups(header, blobs.getTimeSeriesGroups(), timeSeriesGroupFilter);
			}
			externalTables.getTimeSeriesValuesAndFlagsTable().read(array);
			if ( externalCommentsVisible && externalTables.getTimeSeriesCommentsTable() != null )
				externalTables.getTimeSeriesCommentsTable().read(array, header.getStoredViewPeriod());
			// No blobs were used on this path, so the buffer is emptied and later cycle or
			// metadata steps cannot pick up blobs from an earlier read.
			neededBlobsSize = 0;
			return array;
		}
		// Child-resolved coverage and on-the-fly vertical profiles read every child location into
		// the same array.
		if ( header.getTimeSeriesSet().getCoveragePostProcessing().getType().isResolvedByChildLocations() ||
			 header.getTimeSeriesSet().isOnThyFlyVerticalProfile() ) {
			Locations childLocations = header.getOriginalLocation().getChildLocations();
			// A location without children falls back to the children of its parent, so the read
			// covers its siblings under that parent.
			if ( childLocations.isEmpty() ) childLocations = header.getOriginalLocation().getParentLocation().getChildLocations();
			for ( int i = 0, n = childLocations.size(); i < n; i++ ) {
				putBlobs(header, childLocations.get(i),
						 requestedParameterId, workflowDescriptor, rowIdSet, targetIndices, externalQueries, emptyArray, array,
						 reusableTempArray, creatorSystemActivityDescriptor
				);
			}
		} else if ( header.getTimeSeriesSet().isOnTheFlyLongitudinalProfile() ) {
			// Time-dependent chainage sets take their locations over the whole maximum view
			// period; other sets take the locations valid at the system time instant.
			final Period periodForTimeDependentChainageLocations = TimeSeriesViewUtils.isTimeDependentChainageLocationSet(headerFactory.getMaximumViewPeriod(), timeSeriesSet) ?
															 headerFactory.getMaximumViewPeriod() :
															 Period.create(systemTime);
			final Locations locations = header.getTimeSeriesSet().getLocations(periodForTimeDependentChainageLocations);
			for ( int i = 0, n = locations.size(); i < n; i++ ) {
				Location location = locations.get(i);
				putBlobs(header, location,
						 requestedParameterId, workflowDescriptor, rowIdSet, targetIndices, externalQueries, emptyArray, array,
						 reusableTempArray, creatorSystemActivityDescriptor
				);
			}
		} else {
			// The plain case reads one location, which is the requested location rather than the
			// header's original location.
			putBlobs(header, requestedLocation,
					 requestedParameterId, workflowDescriptor, rowIdSet, targetIndices, externalQueries, emptyArray, array,
					 reusableTempArray, creatorSystemActivityDescriptor
			);
		}

		// Thinning returns a new array directly, so the row-id period trimming and initNextFloats
		// below are not applied to a thinned result.
		if ( thinningTimeResolutionMillis > 1 && sumQualifierGroups == QualifierGroups.NONE && array.isScalar() ) {
            return TimeSeriesThinningUtils.applyThinning(array, 0, array.size(), thinningTimeResolutionMillis, false, true);
        }
		// When the builder tracks a period for the requested row ids, the array is cut down to
		// that tracked period.
		if ( arrayBuilder.getTrackPeriodForRowIds() != null ) {
			array.remainPeriod(arrayBuilder.getTrackedPeriodForRowIds());
		}
		TimeSeriesUtils.initNextFloats(array);
		return array;
	}

	private void putBlobs(final FewsTimeSeriesHeader header,
						  final Location location,
						  final CharSequence parameterId,
						  WorkflowDescriptor workflowDescriptor,
						  final RowIdSet rowIdSet,
						  final IntSet targetIndices,
						  final TimeSeriesQueries externalQueries,
						  final boolean emptyArray,
						  final TimeSeriesArray<FewsTimeSeriesHeader> array,
						  TimeSeriesArray<TimeSeriesHeader> reusableTempArray,
						  final SystemActivityDescriptor creatorSystemActivityDescriptor

	) throws DataStoreException {
		final TimeSeriesGroup rawTimeSeriesGroups = header.getResolvedTimeSeriesGroups();
		// The builder is reset before the null check, so it never keeps used blobs or tracking
		// from a previous location.
		arrayBuilder.reset();
		if ( rawTimeSeriesGroups == null ) return;
		// The ensemble flag asks for an ensemble group whenever the header's member is not MAIN.
		final TimeSeriesGroup upTimeSeriesGroup = TimeSeriesGroup.getTimeSeriesGroup(rawTimeSeriesGroups, location, parameterId,
																	 header.getEnsembleMember() != EnsembleMember.MAIN, false,
																	 header.getTimeSeriesType());

		// Long.MAX_VALUE as upToDate means no upper limit. The returned value is the start of the
		// forecast data, or Long.MAX_VALUE when nothing was read.
		final long nextStartMillis = putBlobs(header,
											  workflowDescriptor, rowIdSet, targetIndices, externalQueries, emptyArray, array,
											  reusableTempArray, creatorSystemActivityDescriptor, upTimeSeriesGroup, header.getModuleRunDescriptor(), Long.MAX_VALUE
		);
		// Cyclic filling must run before the simulated historical read, because that read
		// overwrites neededBlobs with its own blobs.
		if ( upTimeSeriesGroup != null ) {
			applyCycle(header, emptyArray, array, reusableTempArray, upTimeSeriesGroup);
		}
		// The historical read stops just before the forecast. For example, forecast data starting
		// at 1000 ms limits historical data to 999 ms. If no forecast was found, nextStartMillis -
		// 1 is Long.MAX_VALUE - 1, which still means no limit.
		if ( header.getSimulatedHistoricalModuleRunDescriptor() != ModuleRunDescriptor.NONE &&
			 (nextStartMillis != Long.MAX_VALUE || !onlyLinkedHistoricalVisibleWhenForecastVisible) ) {
			TimeSeriesGroup timeSeriesGroup = TimeSeriesGroup.getTimeSeriesGroup(rawTimeSeriesGroups, location, parameterId,
																 header.getEnsembleMember() != EnsembleMember.MAIN, false,
																 TimeSeriesType.SIMULATED_HISTORICAL);
			if ( timeSeriesGroup == null &&
				 header.getEnsembleMember() != EnsembleMember.MAIN ) {
				//fall back to a non ensemble group
				timeSeriesGroup = TimeSeriesGroup.getTimeSeriesGroup(rawTimeSeriesGroups, location, parameterId, false, false,
													 TimeSeriesType.SIMULATED_HISTORICAL);
			}
			putBlobs(header, workflowDescriptor, rowIdSet, targetIndices, externalQueries, emptyArray, array,
					 reusableTempArray, creatorSystemActivityDescriptor, timeSeriesGroup, header.getSimulatedHistoricalModuleRunDescriptor(), nextStartMillis - 1
			);
		}
		// Deleted values are removed only after both the forecast and historical parts have been
		// merged.
		if ( removeDeletedOnRead && array.getTimeStep() == IrregularTimeStep.INSTANCE ) array.removeDeleted();
		if ( !unreliablesVisible ) array.replaceUnreliablesWithMissings();
		// Only non-cyclic sets are trimmed here. The wanted period is the maximum view period, cut
		// off at virtual now when data after virtual time is hidden, then shifted by the read
		// transformation delay.
		if(header.getTimeSeriesSet().getCycle() == TimeSpan.NONE ){
			TimeSeriesViewUtils.remainWantedPeriod(array, header, (TimeSeriesViewUtils.isDataAfterVirtualTimeHidden(header.getTimeSeriesSet()) ? headerFactory.getMaximumViewPeriod().getCommon(Long.MIN_VALUE, VirtualTime.currentTimeMillis()) : headerFactory.getMaximumViewPeriod())
					.delay(header.getTimeSeriesSet().getReadTransformation().getDelayMillis()),geometryAndRelationPeriod);
		}
		checkForAmalgamateOverwrites(creatorSystemActivityDescriptor, header);
	}

	private long putBlobs(final FewsTimeSeriesHeader header,
						  WorkflowDescriptor workflowDescriptor,
						  final RowIdSet rowIdSet,
						  final IntSet targetIndices,
						  final TimeSeriesQueries externalQueries,
						  final boolean emptyArray,
						  final TimeSeriesArray<FewsTimeSeriesHeader> array,
						  TimeSeriesArray<TimeSeriesHeader> reusableTempArray,
						  final SystemActivityDescriptor creatorSystemActivityDescriptor,
						  final TimeSeriesGroup timeSeriesGroup,
						  final ModuleRunDescriptor moduleRunDescriptor,
						  final long upToDate
	) throws DataStoreException {
		// A missing group reads nothing, and Long.MAX_VALUE tells the caller that no forecast
		// start was found.
		if ( timeSeriesGroup == null ) return Long.MAX_VALUE;
		final Period fixedViewPeriod = header.getStoredViewPeriod();
		// Long.MAX_VALUE and Long.MAX_VALUE - 1 both mean no upper limit
		final Period viewPeriod = upToDate >= Long.MAX_VALUE - 1 ? fixedViewPeriod : Period.create(fixedViewPeriod.getStartTime(), upToDate);
		// Irregular data is limited to the intersection with its own stored period unless that
		// period is NEVER. For example, a stored period [0, 5000] with upToDate 999 gives a view
		// period of [0, 999].
		final Period irregularInclusiveViewPeriod = header.getIrregularTimeStepStoredViewPeriod() == Period.NEVER ?
													viewPeriod :
													viewPeriod.getCommon(header.getIrregularTimeStepStoredViewPeriod());
		// A simulated historical group read for a simulated forecasting header uses the module
		// instance's simulated historical descriptor.
		final ModuleInstanceDescriptor moduleInstanceDescriptor = timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL &&
																  header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING ?
																  header.getModuleInstanceDescriptor().getSimulatedHistoricalModuleInstanceDescriptor() :
																  header.getModuleInstanceDescriptor();

		// Non-ensemble groups are always looked up under MAIN, even for an ensemble member header.
		final EnsembleMember ensembleMember = timeSeriesGroup.isEnsemble() ? header.getEnsembleMember() : EnsembleMember.MAIN;

		findNeededBlobs(rowIdSet, targetIndices, timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, viewPeriod, header.getLastAvailableCyclePeriod(),
						header.getSingleSystemActivityDescriptor(),
						moduleRunDescriptor,
						header.getExternalForecastTime(),
						workflowDescriptor,
						header.getTimeSeriesSet().getReadWriteMode()
		);
		// Finding no blobs reads nothing, and returns the same marker as a missing group.
		if ( neededBlobsSize == 0 ) return Long.MAX_VALUE;

		// For an empty regular array with ANY_TIME, capacity is set to the number of time steps
		// across the joined period of all needed blobs, avoiding repeated growth.
		if ( array.isEmpty() && header.getViewPeriod() == Period.ANY_TIME && header.getTimeStep().isRegular() ) {
			Period period = TimeSeriesBlob.getJoinedPeriod(neededBlobs, 0, neededBlobsSize);
			array.setInitialCapacity(header.getTimeStep().getNrOfTimesInPeriod(period));
		}
		// Blob content is loaded before merging so the builder has the data it needs.
		preLoadBlobs(externalQueries, emptyArray, timeSeriesGroup, moduleInstanceDescriptor, ensembleMember);

		arrayBuilder.setAmalgamatedImportActivity(creatorSystemActivityDescriptor);
		// The temp array must carry no header; it is cleared and given the header's time step
		// before the builder uses it.
		assert reusableTempArray.getHeader() == TimeSeriesHeader.NONE;
		reusableTempArray.clear();
		reusableTempArray.initTimeStep(header.getTimeStep());

		// Blobs are merged oldest first, so newer blobs overwrite older values; the returned date
		// feeds the historical cut-off in the caller.
		long nextDate = arrayBuilder.putBlobsFromOldToNew(neededBlobs, 0, neededBlobsSize, emptyArray, timeSeriesGroup,
														  viewPeriod, irregularInclusiveViewPeriod,
														  array, reusableTempArray
		);
		archiveIntegrationBlobUsed |= arrayBuilder.isArchiveIntegrationBlobUsed();
		// Metadata is recorded right after the merge, while the builder still holds the blobs it
		// used.
		addBlobsToArchiveMetaData(moduleRunDescriptor);
		return nextDate;
	}

	private void preLoadBlobs(final TimeSeriesQueries externalQueries,
							  final boolean emptyArray,
							  final TimeSeriesGroup upTimeSeriesGroup,
							  final ModuleInstanceDescriptor moduleInstanceDescriptor,
							  final EnsembleMember ensembleMember
	) throws DataStoreException {
		// Empty-array reads need no blob content, so loading is skipped.
		if ( emptyArray ) return;
		if ( neededBlobsSize == 0 ) return;
		// Only the first neededBlobsSize entries are passed on, so stale buffer entries are never
		// loaded.
		final TimeSeriesBlob[] array = (TimeSeriesBlob[]) TimeSeriesBlob.clasz.resizeArray(neededBlobs, neededBlobsSize);
		// External queries are narrowed to this group, module instance and ensemble member before
		// loading.
		final TimeSeriesQueries queries = externalQueries.remain(upTimeSeriesGroup, moduleInstanceDescriptor, ensembleMember);
		ElapsedTime start = ElapsedTime.start();
		blobs.load(array, queries, this.cache);
		TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
	}

	private void applyCycle(FewsTimeSeriesHeader header,
							boolean emptyArray,
							TimeSeriesArray<FewsTimeSeriesHeader> array,
							TimeSeriesArray<TimeSeriesHeader> reusableTempArray,
							TimeSeriesGroup upTimeSeriesGroup) throws DataStoreException {
		TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
		if ( timeSeriesSet.getCycle() == TimeSpan.NONE ) return;
		// Without a last available cycle period, gaps are filled cyclically using no separate
		// source array.
		if ( header.getLastAvailableCyclePeriod() == Period.NEVER ) {
			TimeSeriesUtils.fillGapsCyclic(array, null, timeSeriesSet.getCycle(), getCalendar(header.getTimeStep().getTimeZone()));
			return;
		}
		// The cycle source array is built over the last available cycle period from the forecast
		// group's needed blobs and then used to fill gaps in the main array.
		TimeSeriesArray<FewsTimeSeriesHeader> cycleArray = TimeSeriesViewUtils.createEmptyTimeSeriesArray(
			header, header.getLastAvailableCyclePeriod(), getMaximumViewPeriod(),
			maxNrOfTimeSteps, runningTaskRunDescriptor, geometryAndRelationPeriod.getStartTime(), true
		);
		arrayBuilder.putBlobsFromOldToNew(
			neededBlobs, 0, neededBlobsSize, emptyArray, upTimeSeriesGroup,
			header.getLastAvailableCyclePeriod(), header.getLastAvailableCyclePeriod(),
			cycleArray, reusableTempArray
		);
		// The merge above changed the builder's used blobs, so they are registered again.
		addBlobsToArchiveMetaData(header.getModuleRunDescriptor());
		TimeSeriesUtils.fillGapsCyclic(array, cycleArray, timeSeriesSet.getCycle(), getCalendar(header.getTimeStep().getTimeZone()));
	}

	/**
	 * Always returns the same cached calendar. Time zones are compared by reference, so an equal
	 * but distinct zone object is simply set again.
	 */
	private Calendar getCalendar(TimeZone timeZone) {
		Calendar calendar = this.calendar;
		if (calendar != null) {
			if (calendar.getTimeZone() != timeZone) {
				calendar.setTimeZone(timeZone);
			}
			return calendar;
		} else {
			final Calendar newCalendar = new GregorianCalendar();
			newCalendar.setTimeZone(timeZone);
			this.calendar = newCalendar;
			return newCalendar;
		}
	}

	/**
	 * Registers the blobs used by the last read, and their task or module runs, in the archive metadata
	 * of the running task run.
	 */
	private void addBlobsToArchiveMetaData(ModuleRunDescriptor moduleRunDescriptorFactoryBlob) {
		// Nothing is recorded when no task run is running or its run time has no metadata builder.
		if ( runningTaskRunDescriptor == TaskRunDescriptor.NONE ) return;

		final ArchiveMetaDataBuilder archiveRunDescriptorsBuilder = runningTaskRunDescriptor.getRunTime().getArchiveMetaDataBuilder();
		if ( archiveRunDescriptorsBuilder == ArchiveMetaDataBuilder.NONE ) return;

		// These are the blobs the builder used in its last merge, which is why this must run
		// straight after putBlobsFromOldToNew.
		ArrayList<TimeSeriesBlob> usedBlobs = arrayBuilder.getUsedBlobs();
		if ( usedBlobs.isEmpty() ) return;

        assert archiveRunDescriptorsBuilder != null;
        for (int i = 0, n = usedBlobs.size(); i < n; i++) {
			TimeSeriesBlob blob = usedBlobs.get(i);
			// Temporary blobs are skipped, and so are blobs written by the activity this view
			// reads for, held in the field and not a parameter.
			if ( blob.isTemporary() ) continue;
			if ( blob.getSystemActivityDescriptor() == creatorSystemActivityDescriptor ) continue;
			archiveRunDescriptorsBuilder.addTimeSeriesBlob(blob);
			final TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
			// External blobs register their task run. Other blobs register the module run found in
			// their task run for the passed descriptor's module instance or group id and ensemble
			// id; a lookup that returns null is skipped.
			if ( blob.getTimeSeriesGroup().getTimeSeriesType().isExternal() ) {
				archiveRunDescriptorsBuilder.addTaskRunDescriptor(taskRunDescriptor);
			} else {
				final ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors
					.getByInternModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor,
																  moduleRunDescriptorFactoryBlob.getModuleInstanceIdOrPrefixedGroupId(),
																  moduleRunDescriptorFactoryBlob.getEnsembleId()
					);
				if ( moduleRunDescriptor != null ) archiveRunDescriptorsBuilder.addModuleRunDescriptor(moduleRunDescriptor);
			}
		}

		// The module run chain is added for the passed descriptor unless it is NONE.
		if ( moduleRunDescriptorFactoryBlob == ModuleRunDescriptor.NONE ) return;
		archiveRunDescriptorsBuilder.addChainForModuleRun(moduleRunDescriptorFactoryBlob);
	}
    
}
