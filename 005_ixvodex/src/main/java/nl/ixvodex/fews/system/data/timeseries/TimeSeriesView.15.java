/*
 * Decides which stored time series blobs a view exposes and assembles their headers in batches.
 * The helper methods resolve a header's time series groups from the blobs' groups through
 * timeSeriesGroupFilter, stamp headers with the view's default creation time, and collect headers
 * until 10000 are queued before handing the batch to readBatchInfos or amalgamateBatch. The inner
 * BlobFilter tests each blob in turn: row reference, module instance, external forecast time,
 * system activity, period, module run chain, deleted and failed state, modifier, perspective,
 * uncommitted state and workflow. Its checks depend on the outer fields privateHideUncommitted,
 * externalDataIntegrationMode and taskRunDescriptors.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunChain;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.output.BooleanOutput;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class TimeSeriesView {
  /**
   * In the shown filter only NO_DOWNLOAD is consulted: with a single workflow set, it hides
   * archive integration blobs whose synch level is not 5.
   */
  public enum ExternalDataDownloadMode {
    NO_DOWNLOAD,
    SYNCHRONOUS_DOWNLOAD,
    ASYNCHRONOUS_DOWNLOAD
  }

  /**
   * When true, BlobFilter rejects every blob whose synch level is 90.
   */
  private boolean privateHideUncommitted = false;
  private ExternalDataDownloadMode externalDataIntegrationMode = ExternalDataDownloadMode.NO_DOWNLOAD;
  private final TaskRunDescriptors taskRunDescriptors;
  private final TimeSeriesBlobs blobs;
  
  /**
   * Long.MIN_VALUE until set; the setDefaultCreationTime helpers copy this value unchanged into
   * headers.
   */
  private long defaultCreationTime = Long.MIN_VALUE;
  private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter;


  private void resolveGroupsInPrivateReadInfos(FewsTimeSeriesHeader header) throws RuntimeException {
    // Resolve time series groups
    TimeSeriesViewUtils.resolveTimeSeriesGroups(header, blobs.getTimeSeriesGroups(), timeSeriesGroupFilter);
  }

  /**
   * Resolves groups, then queues the header; the batch is read only when it reaches 10000, so the
   * 9999th header returns at once and the 10000th triggers the read. Headers still queued below
   * 10000 after the last call are not read here.
   */
  private void addHeaderAndReadBatchWhenFull(FewsTimeSeriesHeaders headers,
      TimeSeriesArray emptyData, TimeSeriesArray entryData,
      RowIdSet usedRowIds, IntSet visibleModifiers, boolean zoom, ArrayBuilder samples, FewsTimeSeriesHeader header) throws Exception {
    TimeSeriesViewUtils.resolveTimeSeriesGroups(header, blobs.getTimeSeriesGroups(), timeSeriesGroupFilter);

    // Add to batch
    headers.add(header);

    // If batch is not full, proceed with next header
    if (headers.size() < 10000) {
      return;
    }

    // Read header batch
    readBatchInfos(emptyData, entryData, usedRowIds, visibleModifiers, zoom, headers, samples);
    // Clearing after the read starts a fresh batch; without it each later header would re-read all
    // 10000 earlier ones.
    headers.clear();
  }

  /**
   * Unlike addHeaderAndReadBatchWhenFull, this never checks the batch size or triggers a read.
   */
  private void addResolvedHeader(FewsTimeSeriesHeaders headers, FewsTimeSeriesHeader header) throws Exception {
    TimeSeriesViewUtils.resolveTimeSeriesGroups(header, blobs.getTimeSeriesGroups(), timeSeriesGroupFilter);
    headers.add(header);
  }

  private void resolveGroupsInAmalgamate(FewsTimeSeriesHeader header) throws RuntimeException {
    // Resolve time series groups
    TimeSeriesViewUtils.resolveTimeSeriesGroups(header, blobs.getTimeSeriesGroups(), timeSeriesGroupFilter);
  }

  /**
   * Marks the blob's row as consumed by taking it out of usedRowIds and records that a non-empty
   * series was found.
   */
  private static void removeBlobRowAndSetOutput(RowIdSet usedRowIds, BooleanOutput foundNonEmptyTimeSeries,
      TimeSeriesBlob result) throws RuntimeException {
    usedRowIds.remove(result.getRowId());
    foundNonEmptyTimeSeries.set(true);
  }

  /**
   * @param synchLevelResult result to test
   * @return true if result has synch level 5
   */
  private static boolean isSynchLevelFive(TimeSeriesBlob synchLevelResult) throws RuntimeException {
    return synchLevelResult.getSynchLevel() == 5;
  }

  /**
   * Same 10000-header batching as addHeaderAndReadBatchWhenFull, but a full batch goes to
   * amalgamateBatch and group resolution is not done here.
   */
  private void addHeaderAndAmalgamateBatch(FewsTimeSeriesHeaders batch, TimeSeriesArray timeSeriesArrays,
        SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor rerunTaskRunDescriptor,
        RowIdSet usedRowIds, IntSet internalSystemActivityIds, boolean calculateComplete, FewsTimeSeriesHeader header) throws Exception {
    // Add to batch
    batch.add(header);

    // If batch is not full, proceed with next header
    if (batch.size() < 10000) {
      return;
    }

    // Amalgamate header batch
    amalgamateBatch(timeSeriesArrays, systemActivityDescriptor, rerunTaskRunDescriptor,
        usedRowIds, internalSystemActivityIds, calculateComplete, batch);
    // Resetting the batch keeps the amalgamated headers from being processed again on the next
    // flush.
    batch.clear();
  }

  /**
   * Inclusive bound: a blob id equal to minBlobId passes.
   */
  private static boolean isBlobIdAtLeast(long minBlobId, TimeSeriesBlob endResult) throws RuntimeException {
    return endResult.getBlobId() >= minBlobId;
  }

  /**
   * Each of these setters does the same thing; a header takes Long.MIN_VALUE when no default
   * creation time was set.
   */
  private void setDefaultCreationTimeInCreateHeadersA(FewsTimeSeriesHeader header) throws RuntimeException {
    header.setCreationTime(defaultCreationTime);
  }

  private void setDefaultCreationTimeInCreateHeadersB(FewsTimeSeriesHeader header) throws RuntimeException {
    header.setCreationTime(defaultCreationTime);
  }

  private void setDefaultCreationTimeInCreateHeadersC(FewsTimeSeriesHeader header) throws RuntimeException {
    header.setCreationTime(defaultCreationTime);
  }

  private void setDefaultCreationTimeInCreateHeadersD(FewsTimeSeriesHeader header) throws RuntimeException {
    header.setCreationTime(defaultCreationTime);
  }

  private void setDefaultCreationTimeInCreateHeadersE(FewsTimeSeriesHeader header) throws RuntimeException {
    header.setCreationTime(defaultCreationTime);
  }

  private void setDefaultCreationTimeInCreateHeaderA(FewsTimeSeriesHeader header) throws RuntimeException {
    header.setCreationTime(defaultCreationTime);
  }

  /**
   * Drops any threshold value set from the header by storing null.
   */
  private static void clearThresholdValueSet(FewsTimeSeriesHeader header) throws RuntimeException {
    header.setThresholdValueSet(null);
  }

  private void setDefaultCreationTimeInCreateHeaderB(FewsTimeSeriesHeader header) throws RuntimeException {
    header.setCreationTime(defaultCreationTime);
  }

  private void setDefaultCreationTimeInCreateHeaderC(FewsTimeSeriesHeader header) throws RuntimeException {
    header.setCreationTime(defaultCreationTime);
  }

  private void resolveGroupsInModifierDescriptors(FewsTimeSeriesHeader header) throws RuntimeException {
    TimeSeriesViewUtils.resolveTimeSeriesGroups(header, blobs.getTimeSeriesGroups(), timeSeriesGroupFilter);
  }

  private void resolveGroupsInReadSamples(FewsTimeSeriesHeader batchHeader) throws RuntimeException {
    TimeSeriesViewUtils.resolveTimeSeriesGroups(batchHeader, blobs.getTimeSeriesGroups(), timeSeriesGroupFilter);
  }

  /**
   * True when the array has data that is not fully missing, or its header is a disapproved
   * external forecast; the cast requires the header to be a FewsTimeSeriesHeader.
   */
  private static boolean hasDataOrDisapprovedExternalForecast(TimeSeriesArray result) throws RuntimeException {
    return (!TimeSeriesViewUtils.isEmptyOrFullyCompletedMissing(result) ||
        ((FewsTimeSeriesHeader) result.getHeader()).isDisapprovedExternalForecast());
  }

  /**
   * Same shape as hasDataOrDisapprovedExternalForecast, but the emptiness test is the one for
   * dynamic ensemble members of a complete forecast read.
   */
  private static boolean hasReadableDataOrDisapprovedExternalForecast(TimeSeriesArray result) throws RuntimeException {
    return (!TimeSeriesViewUtils.isEmptyDynamicEnsembleMemberForReadCompleteForecast(result))
        || ((FewsTimeSeriesHeader) result.getHeader()).isDisapprovedExternalForecast();
  }

  private void resolveGroupsInPrivateRead(FewsTimeSeriesHeader header) throws RuntimeException {
    // Resolve time series groups
    TimeSeriesViewUtils.resolveTimeSeriesGroups(header, blobs.getTimeSeriesGroups(),
        timeSeriesGroupFilter);
  }


  /**
   * Accepts a blob only if every check in test passes; checks run from cheapest to most costly and
   * return at the first failure.
   */
  private class BlobFilter implements Predicate<TimeSeriesBlob, Error> {

    private TimeSeriesGroup timeSeriesGroup = null;
    private RowIdSet referencedRowIds = null;
    private boolean hideUncommited = false;
    /**
     * Starting with min above max makes the range test fail for every row id, so contains is never
     * called on a null referencedRowIds until the range is set.
     */
    private long minReferencedRowId = Long.MAX_VALUE;
    private long maxReferencedRowId = Long.MIN_VALUE;
    private String moduleInstanceId = null;
    private Period storedViewPeriod = null;
    private Period lastAvailableCyclePeriod = null;
    /**
     * Long.MIN_VALUE means no external forecast time restriction.
     */
    private long externalForecastTime = Long.MIN_VALUE;
    private TimeSeriesViewMode viewMode = null;
    private boolean temporaryAlwaysVisible = false;
    private TaskRunDescriptorSelection taskRunDescriptorSelection;
    private long maxBlobCreationTime = Long.MIN_VALUE;
    private SystemActivityDescriptor singleSystemActivityDescriptor = null;
    private String singleWorkflowId = null;
    private ModuleRunChain moduleRunChain = null;

    @Override
    public boolean test(TimeSeriesBlob blob) {
      if (!isReferenced(blob)) {
        return false;
      }
      // Module instance ids are compared with internEquals rather than a plain equals.
      if (!TextUtils.internEquals(blob.getModuleInstanceId(), moduleInstanceId)) {
        return false;
      }
      assert blob.getTaskRunDescriptor() != null;
      TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
      assert externalForecastTime == Long.MIN_VALUE || timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
      assert !timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() || timeSeriesGroup.isModifier() || blob.getExternalForecastingStartTime() != Long.MIN_VALUE;
      assert !timeSeriesGroup.isModuleRunRequired() || blob.getTaskRunDescriptor() != TaskRunDescriptor.NONE; 
      // Only rejects when both the filter and the blob carry a forecast time and they differ; a
      // blob with no start time passes.
      if (externalForecastTime != Long.MIN_VALUE && blob.getExternalForecastingStartTime() != Long.MIN_VALUE &&
          blob.getExternalForecastingStartTime() != externalForecastTime) {
        return false;
      }

      SystemActivityDescriptor singleSystemActivityDescriptor = this.singleSystemActivityDescriptor;
      SystemActivityDescriptor systemActivityDescriptor = blob.getSystemActivityDescriptor();
      // The descriptors are compared by identity, not equals.
      if (singleSystemActivityDescriptor != null && systemActivityDescriptor != singleSystemActivityDescriptor) {
        return false;
      }

      if (!isPeriodVisible(blob.getPeriod())) {
        return false;
      }
      ModuleRunChain moduleRunChain = this.moduleRunChain;
      // Archive blobs bypass the module run chain check.
      if (moduleRunChain != null && !systemActivityDescriptor.isFromArchive() && !moduleRunChain.contains(systemActivityDescriptor)) {
        return false;
      }
      if (blob.isDeleted()) {
        return false;
      }
      if (blob.isLoadFailed()) {
        return false;
      }
      ModifierDescriptor modifierDescriptor = blob.getModifierDescriptor();
      if (modifierDescriptor != ModifierDescriptor.NONE && !isModifierVisible(modifierDescriptor)) {
        return false;
      }
      if (!isVisibleForPerspective(blob)) {
        return false;
      }
      // Uncommitted blobs, synch level 90, are hidden only when privateHideUncommitted is set.
      if (privateHideUncommitted && blob.getSynchLevel() == 90) {
        return false;
      }
      // Without a workflow restriction the blob has passed every check.
      if (singleWorkflowId == null) {
        return true;
      }          
      // Synch level 5 blobs are accepted for any workflow.
      if (blob.getSynchLevel() == 5) {
        return true;
      }
      if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION &&
          externalDataIntegrationMode == ExternalDataDownloadMode.NO_DOWNLOAD) {
        return false;
      }
      // A blob whose system activity has no task run descriptor cannot be matched to the workflow
      // and is rejected.
      TaskRunDescriptor seedTaskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
      if (seedTaskRunDescriptor == null) {
        return false;
      }
      return TextUtils.equals(singleWorkflowId, seedTaskRunDescriptor.getTaskDescriptor().getWorkflowId());
    }
    
    private boolean isPeriodVisible(Period blobPeriod) {
      // Overlap with the stored view period is tried first; the last available cycle period is
      // only a fallback.
      if (blobPeriod.isAnyTimeCommon(storedViewPeriod)) {
        return true;
      }
      Period lastAvailableCyclePeriod = this.lastAvailableCyclePeriod;
      // Period.NEVER is detected by identity and means there is no fallback period.
      if (lastAvailableCyclePeriod == Period.NEVER) {
        return false;
      }
      return blobPeriod.isAnyTimeCommon(lastAvailableCyclePeriod);
    }
    
    private boolean isReferenced(TimeSeriesBlob blob) {
      long rowId = blob.getRowId();
      // The cheap min/max range test runs before the set lookup; e.g. with a range of 100 to 200,
      // row 50 skips contains entirely.
      if (minReferencedRowId <= rowId && rowId <= maxReferencedRowId && referencedRowIds.contains(rowId)) {
        return true;
      } else if (rowId <= -2L) {
        return false;
      } else {
        long temporaryRowId = blob.getTemporaryRowId();
        // A temporary id of -1 means there is none; one equal to rowId was already tested above,
        // so both are rejected.
        if (temporaryRowId == -1L) {
          return false;
        } else if (temporaryRowId == rowId) {
          return false;
        } else {
          // The temporary row id gets the same range-then-set test as the row id.
          return minReferencedRowId <= temporaryRowId && temporaryRowId <= maxReferencedRowId && referencedRowIds.contains(temporaryRowId);
        }
      }
    }
  }
}
