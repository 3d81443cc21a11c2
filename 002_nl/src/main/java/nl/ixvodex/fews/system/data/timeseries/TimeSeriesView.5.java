/*
 * Turns time series sets, locations, filters and samples into FewsTimeSeriesHeader objects and
 * fills time series arrays from stored blobs. putBlobs works out the period to read, has
 * findNeededBlobs gather the matching blobs into a shared buffer, preloads them into the blob
 * cache and lets the array builder copy them into the destination array. applyCycle then reuses
 * that same buffer to fill gaps cyclically from the last available cycle period. Blobs the builder
 * reports as used are recorded in the running task run's archive meta data. The header creators
 * all follow one pattern: the factory fills a result collection, then optional thresholds and a
 * default creation time are applied.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaDataBuilder;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class TimeSeriesView {
  /**
   * When true, every header-creating method except the local-modification-period ones also
   * attaches threshold value sets to its results.
   */
  private boolean thresholdsVisible;

  /**
   * Passed to blobs.load in preLoadBlobs, so loaded blobs stay available across calls on this
   * view.
   */
  private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
  /**
   * Reused buffer shared by putBlobs, preLoadBlobs, applyCycle and addBlobsToArchiveMetaData; only
   * the first neededBlobsSize slots are current, and later slots may hold blobs from an earlier
   * request.
   */
  private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
  /**
   * Count of current entries in neededBlobs; putBlobs reads it right after findNeededBlobs, so
   * that call sets it, and zero means nothing to read.
   */
  private int neededBlobsSize = 0;
  /**
   * Sticky flag: once any putBlobs call reports an archive integration blob, it stays true because
   * it is only ever or-ed with new results.
   */
  private boolean archiveIntegrationBlobUsed = false;

  private final TimeSeriesBlobs blobs;
  private final TimeSeriesViewArrayBuilder arrayBuilder;
  private final TimeSeriesHeaderFactory headerFactory;
  /**
   * Step limit handed to createEmptyTimeSeriesArray in applyCycle; Integer.MAX_VALUE leaves it
   * effectively unbounded.
   */
  private int maxNrOfTimeSteps = Integer.MAX_VALUE;
  /**
   * Blobs whose system activity is this same descriptor (compared by identity) are left out of the
   * archive meta data.
   */
  private final SystemActivityDescriptor creatorSystemActivityDescriptor;
  /**
   * TaskRunDescriptor.NONE means no task run, which disables archive meta data recording;
   * otherwise it also tags data store access times.
   */
  private final TaskRunDescriptor runningTaskRunDescriptor;
  /**
   * Reference time for choosing which rating curve is current in readSystemTimeRatingCurve(s).
   */
  private final long systemTime;
  /**
   * Its start time is passed to createEmptyTimeSeriesArray in applyCycle.
   */
  private Period geometryAndRelationPeriod;
  private final ModuleRunDescriptors moduleRunDescriptors;

  /**
   * Long.MIN_VALUE marks "unset"; any other value is stamped as the creation time on headers from
   * most createTimeSeriesHeader(s) variants.
   */
  private long defaultCreationTime = Long.MIN_VALUE;
  /**
   * Lazily created by getCalendar and reused; not shared between threads.
   */
  private Calendar calendar = null;

  /**
   * Returns the bytes reported by the array builder, or Long.MAX_VALUE when there is no group or
   * no blob was found, so callers can tell "nothing read" from a real count. It also leaves
   * neededBlobs filled, which applyCycle relies on afterwards.
   */
  private long putBlobs(final FewsTimeSeriesHeader requestedHeader, final WorkflowDescriptor workflowDescriptor,
      final RowIdSet blobDateIds, final IntSet runIds, final TimeSeriesQueries queries, final boolean excludeBlobs,
      final TimeSeriesArray<FewsTimeSeriesHeader> sourceArray, final TimeSeriesArray<FewsTimeSeriesHeader> destinationArray,
      final SystemActivityDescriptor amalgamatedSystemActivityDescriptor, final TimeSeriesGroup invalidGroup, final ModuleRunDescriptor invalidModuleRunDescriptor,
      long endTime) throws DataStoreException {

    // skip if invalid time series group
    if (invalidGroup == null) return Long.MAX_VALUE;

    // create local stored view period ending at the given end time (if set)
    Period storedViewPeriod = requestedHeader.getStoredViewPeriod();
    // Both Long.MAX_VALUE and Long.MAX_VALUE - 1 mean "no end time". Example: a stored view period
    // 0..100 with endTime 60 becomes 0..60, while endTime Long.MAX_VALUE keeps 0..100.
    if (endTime < Long.MAX_VALUE - 1) storedViewPeriod =
        Period.create(storedViewPeriod.getStartTime(), endTime);

    // create local valid time period: limited to the irregular time step stored view period of requested header (if any)
    final Period localValidTimePeriod = requestedHeader.getIrregularTimeStepStoredViewPeriod() == Period.NEVER ?
        storedViewPeriod : storedViewPeriod.getCommon(requestedHeader.getIrregularTimeStepStoredViewPeriod());

    // find all blobs needed for the stored view period
    final ModuleInstanceDescriptor invalidModuleInstanceDescriptor =
        invalidGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL &&
        requestedHeader.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING ?
            requestedHeader.getModuleInstanceDescriptor().getSimulatedHistoricalModuleInstanceDescriptor() :
            requestedHeader.getModuleInstanceDescriptor();
    // When the group is simulated historical but the request is simulated forecasting, the blobs
    // are searched under the requested module's simulated-historical module instance. Non-ensemble
    // groups always use the MAIN member whatever the header asks for.
    final EnsembleMember ensembleMember = invalidGroup.isEnsemble() ? requestedHeader.getEnsembleMember() : EnsembleMember.MAIN;
    // Fills neededBlobs and neededBlobsSize; right after this, an empty source array with an
    // ANY_TIME regular view period is presized to the number of time steps in the joined period of
    // the found blobs, so it does not grow step by step.
    findNeededBlobs(blobDateIds, runIds, invalidGroup, invalidModuleInstanceDescriptor, ensembleMember, storedViewPeriod,
        requestedHeader.getLastAvailableCyclePeriod(), requestedHeader.getSingleSystemActivityDescriptor(), invalidModuleRunDescriptor, requestedHeader.getExternalForecastTime(),
        workflowDescriptor, requestedHeader.getTimeSeriesSet().getReadWriteMode());

    // skip if no blobs found
    if (neededBlobsSize == 0) return Long.MAX_VALUE;

    // for an empty array with an unlimited regular view period, reserve capacity for the joined period of the blobs
    if (sourceArray.isEmpty() && requestedHeader.getViewPeriod() == Period.ANY_TIME && requestedHeader.getTimeStep().isRegular())
      sourceArray.setInitialCapacity(requestedHeader.getTimeStep().getNrOfTimesInPeriod(TimeSeriesBlob.getJoinedPeriod(neededBlobs, 0, neededBlobsSize)));

    // Pre-load blobs involved and add to cache
    preLoadBlobs(queries, excludeBlobs, invalidGroup, invalidModuleInstanceDescriptor, ensembleMember);

    // set the amalgamated system activity descriptor to be used for calculating coverage
    arrayBuilder.setAmalgamatedImportActivity(amalgamatedSystemActivityDescriptor);

    // put blobs into array
    assert destinationArray.getHeader() == TimeSeriesHeader.NONE;
    // The assertion requires a destination without a header; it is then cleared and given the
    // requested time step before any blob values are copied in.
    destinationArray.clear();
    destinationArray.initTimeStep(requestedHeader.getTimeStep());
    // Blobs are applied in buffer order from old to new, cut to the stored view period. Values are
    // accepted only in the local valid period, which is the stored view period intersected with
    // the irregular-time-step stored view period unless that one is NEVER.
    long bytesUsed = arrayBuilder.putBlobsFromOldToNew(neededBlobs, 0, neededBlobsSize, excludeBlobs, invalidGroup,
        storedViewPeriod, localValidTimePeriod, requestedHeader.getTimeSeriesSet().getCoveragePostProcessing(),
        sourceArray, destinationArray);

    // remember if we had a blob from the archive integration
    archiveIntegrationBlobUsed |= arrayBuilder.isArchiveIntegrationBlobUsed();

    // add used blobs to archive meta data
    addBlobsToArchiveMetaData(invalidModuleRunDescriptor);

    // Archive metadata has already been updated from the builder's used blobs at this point.
    return bytesUsed;
  }

  /**
   * Loads the current blobs into the cache before the builder reads them; skipped when blobs are
   * excluded or none were found.
   */
  private void preLoadBlobs(TimeSeriesQueries queries, boolean excludeBlobs, TimeSeriesGroup invalidGroup, ModuleInstanceDescriptor invalidModuleInstanceDescriptor, EnsembleMember ensembleMember) throws DataStoreException {
    if (!excludeBlobs && neededBlobsSize != 0) {
      // Trimmed to neededBlobsSize so blobs.load only sees the current entries of the shared
      // buffer.
      final TimeSeriesBlob[] neededBlobs = TimeSeriesBlob.clasz.resizeArray(this.neededBlobs, neededBlobsSize);
      // Narrows the queries to this group, module instance and ensemble member before loading.
      queries = queries.remain(invalidGroup, invalidModuleInstanceDescriptor, ensembleMember);
      // The elapsed nanoseconds of the load are logged against the running task run.
      long t = System.nanoTime();
      blobs.load(neededBlobs, queries, cache);
      TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, t);
    }
  }

  /**
   * Must run after putBlobs for the same request, because it reuses neededBlobs and
   * neededBlobsSize from that call rather than searching again. It does nothing when the set has
   * no cycle.
   */
  private void applyCycle(FewsTimeSeriesHeader requestedHeader, boolean excludeBlobs,
      TimeSeriesArray<FewsTimeSeriesHeader> destinationArray, TimeSeriesArray<FewsTimeSeriesHeader> sourceArray, TimeSeriesGroup invalidGroup)
      throws DataStoreException {
    // Gaps in destinationArray are filled by repeating data at the set's cycle length, using a
    // calendar in the time step's zone.
    TimeSeriesSet requestedTimeSeriesSet = requestedHeader.getTimeSeriesSet();
    // no cycle -> nothing to do
    if (requestedTimeSeriesSet.getCycle() == TimeSpan.NONE)
      return;
    // no last available cycle period -> fill gaps without source array
    if (requestedHeader.getLastAvailableCyclePeriod() == Period.NEVER) {
      // With no last available cycle period, gaps are filled from the destination array itself,
      // with no separate source array.
      TimeSeriesUtils.fillGapsCyclic(destinationArray, null, requestedTimeSeriesSet.getCycle(),
          getCalendar(requestedHeader.getTimeStep().getTimeZone()));
      // Without this return the method would go on to build an array for a NEVER period.
      return;
    }
    // create source array for last available period
    TimeSeriesArray<FewsTimeSeriesHeader> lastAvailablePeriodSourceArray = TimeSeriesViewUtils.createEmptyTimeSeriesArray(requestedHeader,
        requestedHeader.getLastAvailableCyclePeriod(), getMaximumViewPeriod(), maxNrOfTimeSteps, runningTaskRunDescriptor, geometryAndRelationPeriod.getStartTime());
    // put blobs for the last available period into the new array
    arrayBuilder.putBlobsFromOldToNew(neededBlobs, 0, neededBlobsSize, excludeBlobs, invalidGroup,
        requestedHeader.getLastAvailableCyclePeriod(), requestedHeader.getLastAvailableCyclePeriod(), requestedTimeSeriesSet.getCoveragePostProcessing(),
        lastAvailablePeriodSourceArray, sourceArray);
    // add used blobs to archive meta data
    addBlobsToArchiveMetaData(requestedHeader.getModuleRunDescriptor());
    // fill gaps cyclic from the last available period array
    TimeSeriesUtils.fillGapsCyclic(destinationArray, lastAvailablePeriodSourceArray, requestedTimeSeriesSet.getCycle(),
        getCalendar(requestedHeader.getTimeStep().getTimeZone()));
  }

  /**
   * Reuses one calendar and only resets its zone when a different TimeZone object is passed; the
   * check compares references, not zone ids.
   */
  private Calendar getCalendar(TimeZone timeZone) {
    Calendar calendar = this.calendar;
    if (calendar != null) {
      if (calendar.getTimeZone() != timeZone)
        calendar.setTimeZone(timeZone);
    } else {
      // Created once and stored in the field, so later calls reuse the same instance.
      this.calendar = calendar = new GregorianCalendar();
      calendar.setTimeZone(timeZone);
    }
    return calendar;
  }

  /**
   * Records which stored blobs fed the arrays, plus the task runs or module runs that produced
   * them, in the running task run's archive meta data, then adds the chain for requestedRun.
   */
  private void addBlobsToArchiveMetaData(ModuleRunDescriptor requestedRun) {
    // only add used blobs to archive meta data when running in a task run
    if (runningTaskRunDescriptor == TaskRunDescriptor.NONE)
      return;

    // get archive meta data builder from run time, if not available do nothing
    ArchiveMetaDataBuilder archiveMetaDataBuilder = runningTaskRunDescriptor.getRunTime().getArchiveMetaDataBuilder();
    // Both a missing task run and a NONE builder mean no archive meta data is recorded.
    if (archiveMetaDataBuilder == ArchiveMetaDataBuilder.NONE)
      return;

    // if no blobs were used return
    ArrayList usedBlobs = arrayBuilder.getUsedBlobs();
    // The used blobs come from the array builder's most recent putBlobsFromOldToNew call.
    if (usedBlobs.isEmpty())
      return;

    // ArchiveMetaDataBuilder.NONE stands for "no builder", so a null here is not expected.
    assert archiveMetaDataBuilder != null;
    final int length = usedBlobs.size();
    for (int i = 0; i < length; i++) {
      // The list is untyped, hence the cast; every entry is expected to be a TimeSeriesBlob.
      final TimeSeriesBlob blob = (TimeSeriesBlob) usedBlobs.get(i);

      // ignore temporary blobs
      if (blob.isTemporary())
        continue;

      // ignore blobs created by the same system activity
      if (blob.getSystemActivityDescriptor() == creatorSystemActivityDescriptor)
        continue;

      // add blob to archive meta data
      archiveMetaDataBuilder.addTimeSeriesBlob(blob);

      // Used in both branches below: added directly for external series, or used to find the
      // original module run otherwise.
      TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();

      // add task run of blob to archive meta data
      TimeSeriesGroup archiveSeriesGroup = blob.getTimeSeriesGroup();
      // External series have no module run, so their task run is recorded; other series record the
      // module run found in the blob's task run.
      if (archiveSeriesGroup.getTimeSeriesType().isExternal()) {

        archiveMetaDataBuilder.addTaskRunDescriptor(taskRunDescriptor);

      } else {

        // Looks up the run in the blob's task run by the requested run's module instance or
        // prefixed group id and ensemble id; when none matches, that blob still counts as used but
        // no module run is added.
        ModuleRunDescriptor originalModuleRunDescriptor = moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(
            taskRunDescriptor, requestedRun.getModuleInstanceIdOrPrefixedGroupId(), requestedRun.getEnsembleId());
        // if no module run descriptor found continue to the next one
        if (originalModuleRunDescriptor == null)
          continue;

        // add original module run descriptor to archive meta data
        archiveMetaDataBuilder.addModuleRunDescriptor(originalModuleRunDescriptor);
      }
    }

    // add chain for module run, if not the none descriptor
    if (requestedRun == ModuleRunDescriptor.NONE)
      return;

    // Reached only for a real module run; NONE skips the chain.
    archiveMetaDataBuilder.addChainForModuleRun(requestedRun);
  }

  /**
   * Returns the first header the factory produced for the set, or null when it produced none;
   * thresholds and the default creation time are applied first.
   */
  public FewsTimeSeriesHeader createTimeSeriesHeader(final TimeSeriesSet timeSeriesSet) throws DataStoreException {
    // Every public method in this class begins with this call.
    checkThread();
    FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(1);
    headerFactory.createTimeSeriesHeader(timeSeriesSet, result);
    if (thresholdsVisible) addThresholdValueSetsToHeaders(result);
    if (defaultCreationTime != Long.MIN_VALUE) result.forEach(fewsTimeSeriesHeader -> fewsTimeSeriesHeader.setCreationTime(defaultCreationTime));
    if (result.isEmpty()) return null;
    return result.get(0);
  }

  /**
   * Lists headers for every available rating curve; the result may be empty but is never null.
   */
  public FewsTimeSeriesHeaders createAvailableRatingCurveHeaders() throws DataStoreException {
    checkThread();
    FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(0);
    headerFactory.createAvailableRatingCurveOrLookupHeaders(result, TimeSeriesValueType.RATING_CURVE);
    return result;
  }

  public FewsTimeSeriesHeaders createAvailableLookupTableHeaders() throws DataStoreException {
    checkThread();
    FewsTimeSeriesHeaders result;
    result = new FewsTimeSeriesHeaders(0);
    headerFactory.createAvailableRatingCurveOrLookupHeaders(result, TimeSeriesValueType.LOOKUP_TABLE);
    return result;
  }

  /**
   * Like the parameterless overload but restricted to the given locations.
   */
  public FewsTimeSeriesHeaders createAvailableLookupTableHeaders(Locations locations) throws DataStoreException {
    checkThread();
    FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(0);
    headerFactory.createAvailableLookupTableHeaders(locations, result);
    return result;
  }

  public FewsTimeSeriesHeaders createReadRatingCurvesHeaders(Locations locations) throws DataStoreException {
    checkThread();
    FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(0);
    headerFactory.createReadRatingCurvesHeaders(locations, result);
    return result;
  }

  /**
   * Returns null when the factory finds no rating curve header for the location and qualifiers.
   */
  public FewsTimeSeriesHeader createReadRatingCurvesHeader(Location location, QualifierSet qualifiers) throws DataStoreException {
    checkThread();
    FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(1);
    headerFactory.createReadRatingCurvesHeader(location, qualifiers, result);
    if (result.isEmpty()) return null;
    return result.get(0);
  }

  public FewsTimeSeriesHeader createReadLookupTableHeader(Location location, Parameter inputParameter, Parameter outputParameter,
      QualifierSet qualifiers) throws DataStoreException {
    checkThread();
    FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(1);
    headerFactory.createReadLookupTableHeader(location, inputParameter, outputParameter, qualifiers, result);
    if (result.isEmpty()) return null;
    return result.get(0);
  }

  /**
   * Reads every rating curve series for the locations and, for each non-empty array, picks the
   * curve valid at systemTime. When two arrays share a location, putIfAbsent keeps the first curve
   * found. Empty arrays are skipped, so their locations are absent from the map.
   */
  public Map<Location, RatingCurve> readSystemTimeRatingCurves(Locations locations) throws DataStoreException {
    checkThread();
    Map<Location, RatingCurve> result = new HashMap<Location, RatingCurve>();
    TimeSeriesArrays arrays = read(createReadRatingCurvesHeaders(locations));
    for (int i = 0, size = arrays.size(); i < size; i++) {
      TimeSeriesArray array = arrays.get(i);
      if (!array.isEmpty()){
        Location location = ((FewsTimeSeriesHeader) array.getHeader()).getLocation();
        // Example: curves at times 10 and 20 with systemTime 15 pick time 10. With systemTime 5
        // nothing lies at or before it, so the first curve after it, at 10, is taken.
        int index = array.lastIndexBeforeOrAtTime(systemTime);
        if (index == -1){
          index = array.firstIndexAfterTime(systemTime);
        }
        assert index != -1;
        RatingCurve ratingCurve = array.getRatingCurve(index);
        result.putIfAbsent(location, ratingCurve);
      }
    }
    return result;
  }

  /**
   * Same choice as readSystemTimeRatingCurves for one location: the latest curve at or before
   * systemTime, else the earliest after it, or null when the array is empty.
   */
  public RatingCurve readSystemTimeRatingCurve(Location location, QualifierSet qualifiers) throws DataStoreException {
    checkThread();
    TimeSeriesArray array = read(createReadRatingCurvesHeader(location, qualifiers));
    if (array.isEmpty()) return null;
    int index = array.lastIndexBeforeOrAtTime(systemTime);
    if (index == -1) index = array.firstIndexAfterTime(systemTime);
    assert index != -1;
    return array.getRatingCurve(index);
  }

  /**
   * For a set with a location relation, a subset for the location is built first; the location is
   * passed twice to the factory.
   */
  public FewsTimeSeriesHeader createTimeSeriesHeader(final TimeSeriesSet timeSeriesSet, final Location location) throws DataStoreException {
    checkThread();
    final TimeSeriesSet resultTimeSeriesSet;
    if (timeSeriesSet.getLocationRelation() == LocationRelation.NONE) {
      resultTimeSeriesSet = timeSeriesSet;
    } else {
      resultTimeSeriesSet = timeSeriesSet.createSubSet(location);
    }
    FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(1);
    headerFactory.createTimeSeriesHeader(resultTimeSeriesSet, location, location, result);
    if (thresholdsVisible) addThresholdValueSetsToHeaders(result);
    if (defaultCreationTime != Long.MIN_VALUE) result.forEach(fewsTimeSeriesHeader -> fewsTimeSeriesHeader.setCreationTime(defaultCreationTime));
    if (result.isEmpty()) return null;
    return result.get(0);
  }

  /**
   * Creates time series headers for given headers.
   */
  public FewsTimeSeriesHeaders createTimeSeriesHeaders(FewsTimeSeriesHeaders inputHeaders, boolean viewOnly) throws DataStoreException {
    checkThread();
    final FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(inputHeaders.size());
    headerFactory.createTimeSeriesHeaders(inputHeaders, viewOnly, result);
    inputHeaders.forEach(inputHeader -> inputHeader.setScreenRunDescriptor(null));
    if (thresholdsVisible) addThresholdValueSetsToHeaders(result);
    return result;
  }

  /**
   * As the location overload, but the factory also receives the ensemble member to use.
   */
  public FewsTimeSeriesHeader createTimeSeriesHeader(final TimeSeriesSet timeSeriesSet, final Location location, final EnsembleMember ensembleMember) throws DataStoreException {
    checkThread();
    final TimeSeriesSet resultTimeSeriesSet;
    if (timeSeriesSet.getLocationRelation() == LocationRelation.NONE) {
      resultTimeSeriesSet = timeSeriesSet;
    } else {
      resultTimeSeriesSet = timeSeriesSet.createSubSet(location);
    }
    FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(1);
    headerFactory.createTimeSeriesHeader(resultTimeSeriesSet, location, location, ensembleMember, result);
    if (thresholdsVisible) addThresholdValueSetsToHeaders(result);
    if (defaultCreationTime != Long.MIN_VALUE) result.forEach(fewsTimeSeriesHeader -> fewsTimeSeriesHeader.setCreationTime(defaultCreationTime));
    if (result.isEmpty()) return null;
    return result.get(0);
  }

  /**
   * These collection overloads all follow one pattern: an empty result collection, filled by the
   * factory, then thresholds and the creation time if set.
   */
  public FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesInfos timeSeriesInfos) throws DataStoreException {
    checkThread();
    FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(0);
    headerFactory.createTimeSeriesHeaders(timeSeriesInfos, result);
    if (thresholdsVisible) addThresholdValueSetsToHeaders(result);
    if (defaultCreationTime != Long.MIN_VALUE) result.forEach(fewsTimeSeriesHeader -> fewsTimeSeriesHeader.setCreationTime(defaultCreationTime));
    return result;
  }

  public FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesSets timeSeriesSets) throws DataStoreException {
    checkThread();
    FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(0);
    headerFactory.createTimeSeriesHeaders(timeSeriesSets, result);
    if (thresholdsVisible) addThresholdValueSetsToHeaders(result);
    if (defaultCreationTime != Long.MIN_VALUE) result.forEach(fewsTimeSeriesHeader -> fewsTimeSeriesHeader.setCreationTime(defaultCreationTime));
    return result;
  }

  public FewsTimeSeriesHeaders createTimeSeriesHeaders(Sample sample) throws DataStoreException {
    checkThread();
    FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(0);
    headerFactory.createTimeSeriesHeaders(sample, result);
    if (thresholdsVisible) addThresholdValueSetsToHeaders(result);
    if (defaultCreationTime != Long.MIN_VALUE) result.forEach(fewsTimeSeriesHeader -> fewsTimeSeriesHeader.setCreationTime(defaultCreationTime));
    return result;
  }

  public FewsTimeSeriesHeaders createTimeSeriesHeaders(Filters filters) throws DataStoreException {
    checkThread();
    FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(0);
    headerFactory.createTimeSeriesHeaders(filters, result);
    if (thresholdsVisible) addThresholdValueSetsToHeaders(result);
    if (defaultCreationTime != Long.MIN_VALUE) result.forEach(fewsTimeSeriesHeader -> fewsTimeSeriesHeader.setCreationTime(defaultCreationTime));
    return result;
  }

  public FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesSet timeSeriesSet) throws DataStoreException {
    checkThread();
    FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(0);
    headerFactory.createTimeSeriesHeaders(timeSeriesSet, result);
    if (thresholdsVisible) addThresholdValueSetsToHeaders(result);
    if (defaultCreationTime != Long.MIN_VALUE) result.forEach(fewsTimeSeriesHeader -> fewsTimeSeriesHeader.setCreationTime(defaultCreationTime));
    return result;
  }

  /**
   * Asks the blob store for view periods within the local modification period, then lets the
   * factory build headers from them. Thresholds and the creation time are not applied.
   */
  public FewsTimeSeriesHeaders createTimeSeriesHeadersForLocalModificationPeriod(final Period localModificationPeriod) throws DataStoreException {
    checkThread();
    final FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(0);
    final Map viewPeriods = blobs.getViewPeriodsForLocalModificationPeriod(localModificationPeriod);
    headerFactory.createTimeSeriesHeadersForLocalModificationPeriod(result, localModificationPeriod, viewPeriods);
    return result;
  }

  /**
   * Same as the previous method, but the view periods come from manual blobs selected by blob
   * creation period.
   */
  public FewsTimeSeriesHeaders createTimeSeriesHeadersForLocalModificationPeriodForManual(final Period localModificationPeriod) throws DataStoreException {
    checkThread();
    final FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(0);
    final Map viewPeriods = blobs.getManualViewPeriodsForBlobCreationPeriod(localModificationPeriod);
    headerFactory.createTimeSeriesHeadersForLocalModificationPeriod(result, localModificationPeriod, viewPeriods);
    return result;
  }

}
