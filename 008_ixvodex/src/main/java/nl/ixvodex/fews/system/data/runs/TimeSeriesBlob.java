/*
 * Represents one stored row of time series data: byte arrays for sub blobs, each one ensemble
 * member crossed with one singular group, indexed member-major and packed behind a header and a
 * position table. Blobs come from one array, a modifier, a stored record, or a merge of unsaved
 * single-member blobs. getPackedBytes writes the layout that loadBytes reads back in full,
 * selectively, or from stream chunks. Load and reference counters, changed under the caller's
 * lock, decide when bytes are freed and when bookkeeping arrays return to a shared pool. Static
 * helpers estimate memory and row sizes, split rows into chunks and join periods.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.BytesSegmentResource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Cursor;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemoryBytesSegmentResource;
import nl.ixvodex.util.MemoryBytesSegmentsOutput;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShortArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryMismatchException;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.coverage.GeometryUnavailableException;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A <code>TimeSeriesBlob</code> represents a single database 'row' containing the
 * marshalled time series of a time series group, optionally for multiple ensemble members.
 * Every combination of ensemble member and singular time series group is stored as a sub blob.
 */
public final class TimeSeriesBlob implements Comparable<TimeSeriesBlob>, Expirable, TaskRunDescriptorProvider, SystemActivityDescriptorProvider {
    public static final Clasz<TimeSeriesBlob> clasz = Clasz.get(TimeSeriesBlob.class);

        /**
         * Pools of reusable load-counter arrays and sub blob byte-array holders, keyed by sub blob
         * count. Every access synchronizes on this cache, removes the pool and caches it again, so
         * the cache always sees the pool's current memory size.
         */
        private static final LongKeyCache<TimeSeriesSubBlobHolderPool> ADMIN_ARRAYS_POOLS = new LongKeyCache<>();
      private static final Logger log = LogManager.getLogger();

                public static final int MAX_BLOB_SIZE = 256*1024;

               public static final int MAX_BYTES_SEGMENTS_SIZE = 1024 * 1024 * 13 / 4;

                     /**
                      * Row id is -1 while unset, at most -2 once a temporary id is set, and
                      * non-negative once the final id is set; setRowId enforces that order.
                      */
                     private long rowId;
                     /**
                      * Keeps the temporary row id (at most -2) after the final id replaces it in
                      * rowId; it stays -1 if no temporary id was ever set.
                      */
                     private long temporaryRowId;

                                   private final SystemActivityDescriptor systemActivityDescriptor;
                                   private final TaskRunDescriptor taskRunDescriptor;
                     /**
                      * Partition number from 1 up to the activity's partition count, or -1 when
                      * the activity has no partitions, as the first constructor checks.
                      */
                     private final int partition;

  private final int blobId;

                             /**
                              * Synch level 9 with a short expiry, or UNCOMMITTED_SYNC_LEVEL, makes
                              * the blob temporary; level 99 is one condition of
                              * isRegionConfigBlob.
                              */
                             private int synchLevel;

                     private final ModifierDescriptor modifierDescriptor;

                             private Period period;

                     private final long externalForecastingStartTime;

             private final long creationTime;

              private final boolean createdByWhatIf;

                private final long expiryTime;

                                   private final TimeSeriesGroup timeSeriesGroup;

                     private final String moduleInstanceId;

                             private final Ensemble ensembleMembers;
                             /**
                              * Member count times group size, for example 3 members and a group of
                              * 4 give 12. A count of one means the row has no header and no
                              * position table.
                              */
                             private final int subBlobCount;

                                      /**
                                       * Cache clear count seen at the last load, -1 before any.
                                       * When loadBytes gets a different non-negative count, it
                                       * swaps already loaded arrays for the chunks of the new
                                       * stream.
                                       */
                                      private int cacheClearCount = -1;

   /**
    * Byte length of the packed row. 0 means nothing is stored. 8 in a single sub blob row means
    * only a start time is stored. The value 1 is rejected everywhere.
    */
   private int size;

                              /**
                               * referenceCounter never drops below loadCounter. loadCounter is the
                               * sum of the per-sub-blob counts plus subBlobCount for each
                               * whole-blob load.
                               */
                              private int referenceCounter = 0;
                                                        private int loadCounter = 0;

                                                     /**
                                                      * False until the row is stored. While unsaved, the
                                                      * bytes are the only copy, so no method frees them
                                                      * and the last reference cannot be dropped.
                                                      */
                                                     private volatile boolean saved;

   private String lastErrorMessage = null;

                     /**
                      * Storage handle, -1 while unset or after delete. Once set, setBlobHandle
                      * accepts only the same value again.
                      */
                     private long blobHandle;

                                                       /**
                                                        * Flag shared by all sub blobs, or
                                                        * CONSTANT_FLAG_UNKNOWN. With several sub blobs,
                                                        * each sub blob's own flag is kept in the header.
                                                        */
                                                       private final byte constantFlag;

                                                       /**
                                                        * Maximum over all sub blobs, skipping NaN; NaN when
                                                        * none is known. The constructors never store an
                                                        * infinite value here.
                                                        */
                                                       private final float maxValue;

               /**
                * Header of a multi-sub-blob row: the sub blob count as an int at offset 0, then
                * one float max value per sub blob from offset 4, then one constant flag byte per
                * sub blob.
                */
               private byte[] headerBytes = null;

                                                       /**
                                                        * Per-sub-blob load counts. They come from the
                                                        * shared pool together with bytes and go back to it
                                                        * when no loads remain; the field is null when not
                                                        * allocated.
                                                        */
                                                       private short[] loadCounters = null;

   /**
    * One entry per sub blob. Null means the sub blob is not loaded, and the shared empty array
    * instance means it is empty. Emptiness is tested by reference throughout, so a freshly made
    * zero-length array would be taken for loaded data.
    */
   private byte[][] bytes = null;

                                                       /**
                                                        * Number of whole-blob loads. While it is positive,
                                                        * every sub blob counts as loaded, and the free
                                                        * routines keep all bytes.
                                                        */
                                                       private short forEachLoadCounter = 0;

                                                       /**
                                                        * Sub blob last registered by a single-sub-blob
                                                        * load; freeAllExceptOne tries it first.
                                                        */
                                                       private int lastLoadedIndex = -1;

                                   /**
                                    * In-memory byte segments written while marshalling, one per
                                    * sub blob, kept until freeUnsavedSegments replaces their
                                    * resources with stored ones.
                                    */
                                   private BytesSegmentResourceWrapper[] unsavedBytesSegments = null;

                             /**
                              * Compression ratios in percent, from 0 to 100. getCompressedSize
                              * uses the row ratio; the segment ratio is passed to stored segment
                              * resources.
                              */
                             private byte blobGZipCompressionRatio = 0;
   private byte averageSegmentsGZipCompressionRatio = 0;

   /**
    * Memory in bytes of the sub blob arrays now loaded; maxLoadedSubBlobSize caches
    * calculateMaxSubBlobMemorySize and holds -1 until it is first computed.
    */
   private int loadedSubBlobSize = 0;
   private int maxLoadedSubBlobSize = -1;

   /**
    * Cache for calculateAdditionalLoadShallowMemorySize; -1 means not computed yet. loadBytes
    * resets it after validation because the flags it depends on may change.
    */
   private int shallowLoadMemorySize = -1;

   /**
    * Set by markLoadFailed; from then on isLoadable is false and checkStartTime does nothing.
    */
   private boolean loadFailed = false;
                                                       /**
                                                        * True once the empty and marshalled flags are known
                                                        * from the actual content. The stored-record
                                                        * constructor leaves it false until the first
                                                        * multi-sub-blob loadBytes.
                                                        */
                                                       private boolean validated = false;
   private boolean allByteArraysEmpty = false;
   private boolean someByteArraysEmpty = false;
   private boolean allArraysMarshalled = false;

                                   private volatile boolean deleted = false;

                                                       /**
                                                        * Set on an unsaved blob by markTimeMerged. Such a
                                                        * blob keeps its bytes after deletion and even when
                                                        * its counts drop to zero.
                                                        */
                                                       private boolean timeMerged = false;

                     /**
                      * Blob built by the merge constructor from this one, or null.
                      * getDeepestMergedBlob follows these links.
                      */
                     private TimeSeriesBlob mergedBlob = null;

      public static final int UNCOMMITTED_SYNC_LEVEL = 90;

                             /**
                              * Must run under the lock. The handle is cleared and the flag is set
                              * first, so the blob reports deleted even when its bytes stay. Time
                              * merged blobs and blobs with outstanding loads keep their arrays for
                              * their current users.
                              */
                             public void markDeleted(AutoLock lock) {
      assert lock.isHeldByCurrentThread();
      blobHandle = -1;
      deleted = true;

                                                       if (timeMerged)
         return;

                                                       if (loadCounter > 0)
         return;

         // No loads remain, so the loaded bytes are dropped and the bookkeeping arrays are handed
         // back to the pool. deallocateArrays does the handing back only for saved blobs.
         if (bytes != null) {
                                               if (loadedSubBlobSize > 0) {
                  loadedSubBlobSize = 0;
            Arrays.fill(bytes, null);
         }
         deallocateArrays();
      }

      loadedSubBlobSize = 0;
   }

   /**
    * A blob also counts as deleted when its task run is deleted, but only if its group requires a
    * module run or it came from a what-if scenario; other data outlives its run.
    */
   public boolean isDeleted() {
      if (deleted)
         return true;
      if (!taskRunDescriptor.isDeleted())
         return false;
      if (timeSeriesGroup.isModuleRunRequired())
         return true;
      return createdByWhatIf;
   }

                     /**
                      * Ascending order by row id, used by sortByRowId.
                      */
                     private static int rowIdComparator(TimeSeriesBlob blob1, TimeSeriesBlob blob2) {
                           return blob1.rowId == blob2.rowId ? 0 :
             blob1.rowId > blob2.rowId ? 1 : -1;
   }

                     public static int blobIdComparator(TimeSeriesBlob blob1, TimeSeriesBlob blob2) {
                           return blob1.blobId == blob2.blobId ? 0 :
             blob1.blobId > blob2.blobId ? 1 : -1;
   }

           /**
            * Rebuilds a blob from a stored record. It starts saved with no bytes loaded. Because
            * validated stays false, the header of a multi-sub-blob row is checked and its empty
            * and marshalled flags are settled on the first loadBytes.
            */
           public TimeSeriesBlob(long rowId, SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor, int partition,
                         int blobId, int synchLevel, ModifierDescriptor modifierDescriptor, Period period, long externalForecastingStartTime, long creationTime, long expiryTime,
                            long blobHandle, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId,
                         Ensemble ensembleMembers, byte constantFlag, float maxValue, int size,
                         byte blobGZipCompressionRatio, byte averageSegmentsGZipCompressionRatio) {
                     // Among other checks: partition is -1 exactly when the activity has no
                     // partitions, otherwise 1 to the count, matching the run's partitioning.
                     // Modifier groups need a modifier descriptor. Times are whole seconds. An
                     // external forecast time is given exactly when the type needs one. Size 0
                     // needs a zero-length period, size 8 one of at most 1000 ms. Rows of 8 bytes
                     // or less need a known constant flag unless they hold a modifier.
                     Arguments.require.notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor)
         .notNull(timeSeriesGroup)
         .notNull(ensembleMembers)
         .equals(timeSeriesGroup.isEnsemble(), ensembleMembers != Ensemble.ONLY_MAIN)
         .notNull(taskRunDescriptor)
         .equals(systemActivityDescriptor.getPartitionCount() == 0, partition == -1)
         .max(systemActivityDescriptor.getPartitionCount(), partition)
         .not(systemActivityDescriptor.getPartitionCount() != 0 && partition < 1)
         .not(taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() && partition == -1)
         .not(taskRunDescriptor != TaskRunDescriptor.NONE && !taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() && partition != -1)
         .notNull(modifierDescriptor)
         .not(modifierDescriptor == ModifierDescriptor.NONE && timeSeriesGroup.isModifier())
         .notNull(period)
         .roundedToWholeSeconds(period.getStartTime())
         .roundedToWholeSeconds(period.getEndTime())
         .notNegative(blobId)
                                       .min(-1L, blobHandle)
         .not(taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getSystemActivityDescriptor() != systemActivityDescriptor)
         .not(modifierDescriptor != ModifierDescriptor.NONE && modifierDescriptor.getSystemActivityDescriptor() != systemActivityDescriptor)
         .not(timeSeriesGroup.isModuleRunRequired() && taskRunDescriptor == TaskRunDescriptor.NONE)
                                       .notEquals(Float.NEGATIVE_INFINITY, maxValue)
                                       .notEquals(Float.POSITIVE_INFINITY, maxValue)
                     .equals(timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() || timeSeriesGroup.isModifier(),
                                                      externalForecastingStartTime != Long.MIN_VALUE || timeSeriesGroup.isModifier())
         .roundedToWholeSeconds(externalForecastingStartTime)
         .notNegative(size)
                                       .not(size == 0 && period.getDuration() > 0)
                                       .not(size == 8 && period.getDuration() > 1000L)
         .not(size <= 8 && constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN && !timeSeriesGroup.isModifier())
         .isTrue(TimeSeriesArray.isValidFlag(constantFlag) || constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN)
         .inRange(0, 100, blobGZipCompressionRatio)
         .inRange(0, 100, averageSegmentsGZipCompressionRatio)
      ;

      assert expiryTime > DateUtils.YEAR1900;

                                                       this.rowId = rowId;
        this.temporaryRowId = -1;


      this.systemActivityDescriptor = systemActivityDescriptor;
      this.taskRunDescriptor = taskRunDescriptor;


      this.partition = partition;
      this.blobId = blobId;
      this.modifierDescriptor = modifierDescriptor;

                                                       this.synchLevel = synchLevel;
      this.period = period;
      this.externalForecastingStartTime = externalForecastingStartTime;
      this.creationTime = creationTime;
      this.expiryTime = expiryTime;
      this.blobHandle = blobHandle;
        // A blob is a what-if blob when its task run's task has a what-if scenario; blobs without
        // a task run are never what-if blobs.
        this.createdByWhatIf = taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() !=
                             WhatIfScenarioDescriptor.NONE;
                     this.maxValue = maxValue;
                     this.constantFlag = constantFlag;
      this.timeSeriesGroup = timeSeriesGroup;
      this.moduleInstanceId = moduleInstanceId;
      this.ensembleMembers = ensembleMembers;
        // For example, 3 ensemble members and a group of 4 give 12 sub blobs, indexed member-major
        // as in getIndex.
        subBlobCount = ensembleMembers.size() * timeSeriesGroup.size();
      assert size != 1;
      this.size = size;
      // Until loadBytes validates the header, a row above 8 bytes is assumed to hold only
      // marshalled arrays, and a row of size 0 to hold only empty sub blobs.
      allByteArraysEmpty = size == 0;
      someByteArraysEmpty = false;
                                                       allArraysMarshalled = size > 8;
      this.blobGZipCompressionRatio = blobGZipCompressionRatio;
      this.averageSegmentsGZipCompressionRatio = averageSegmentsGZipCompressionRatio;

                                                       this.saved = true;

      // Non-temporary data keeps its task run from expiring before this blob does.
      if (!isTemporary())
         this.taskRunDescriptor.extendExpiryTimeTo(expiryTime);
   }

   public void setSize(int size) {
      // Rejects size 1, which the constructors and isLoadable also assert against.
      Arguments.require.notNegative(size).notEquals(1, size);

      this.size = size;
   }

                                                       /**
                                                        * Builds an unsaved, validated blob with one sub
                                                        * blob from a single non-modifier array, using one
                                                        * of the three encodings below. When
                                                        * keepUnsavedBytesSegments is set, the segments
                                                        * written during marshalling stay in memory until
                                                        * freeUnsavedSegments swaps them for stored ones.
                                                        */
                                                       public TimeSeriesBlob(SystemActivityDescriptor systemActivityDescriptor, int blobId,
                      TaskRunDescriptor taskRunDescriptor, int partition,
                         TimeSeriesArray array,
                         TimeSeriesGroup timeSeriesGroup,
                         ModuleInstanceDescriptor moduleInstanceDescriptor,
                         Ensemble ensembleMembers,
                             long creationTime, long expiryTime,
                                   int synchLevel, boolean keepUnsavedBytesSegments) {
      // Besides the structural checks, temporary time series types must be written with synch
      // level 9.
      Arguments.require.notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor)
         .notNull(taskRunDescriptor)
         .notNull(timeSeriesGroup)
         .not(timeSeriesGroup.isModuleRunRequired() && taskRunDescriptor == TaskRunDescriptor.NONE)
         .notNullAndNotEmpty(array)
         .roundedToWholeSeconds(array.getForecastTime())
         .not(array.getForecastTime() == Long.MIN_VALUE && timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime())
         .isTrue(timeSeriesGroup.isResolved())
         .not(timeSeriesGroup.isPlural())
         .not(timeSeriesGroup.isModifier())
         .notNull(ensembleMembers)
         .equals(timeSeriesGroup.isEnsemble(), ensembleMembers != Ensemble.ONLY_MAIN)
         .same(array.getType(), timeSeriesGroup.getArrayType())
                                       .not(synchLevel != 9 && timeSeriesGroup.getTimeSeriesType().isTemporary())
      ;

      assert expiryTime > DateUtils.YEAR1900;

        this.createdByWhatIf = taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() !=
                             WhatIfScenarioDescriptor.NONE;


      this.rowId = -1;
        this.temporaryRowId = -1;

      this.systemActivityDescriptor = systemActivityDescriptor;
      this.taskRunDescriptor = taskRunDescriptor;
      this.partition = partition;
      this.blobId = blobId;

        this.modifierDescriptor = ModifierDescriptor.NONE;

        // The period is rounded outward to whole seconds. A single value at 12:00:00.400 gives
        // 12:00:00 to 12:00:01, a period that no longer contains a single time.
        long startTime = DateUtils.floorTimeToWholeSeconds(array.getStartTime());
      long endTime = DateUtils.ceilTimeToWholeSeconds(array.getEndTime());
      period = new Period(startTime, endTime);
      // Only types with an external forecast time keep the array's forecast time; all others store
      // Long.MIN_VALUE.
      externalForecastingStartTime = timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() ? array.getForecastTime() : Long.MIN_VALUE;
      this.creationTime = creationTime;
      this.expiryTime = expiryTime;
      this.synchLevel = synchLevel;

                                                       this.timeSeriesGroup = timeSeriesGroup;
      moduleInstanceId = moduleInstanceDescriptor.getPersistentId();
      this.ensembleMembers = ensembleMembers;
        subBlobCount = ensembleMembers.size() * timeSeriesGroup.size();

        // Rating curves get no max value. Otherwise the index of the maximum, counting unreliable
        // values too, is looked up, and -1 turns into NaN.
        int index = timeSeriesGroup.getValueType() == TimeSeriesValueType.RATING_CURVE ? -1 :
         TimeSeriesUtils.indexOfMaxIncludeUNRELIABLES(array, 0, array.size());
      maxValue = index == -1 ? Float.NaN : array.getMaxFloatValue(index);
      assert !Float.isInfinite(maxValue);
      constantFlag = array.getConstantFlag();

      headerBytes = null;

      assert array.size() > 1 || constantFlag != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;

                                                        // The geometry is left out of the marshalled bytes
                                                        // when the array does not require one.
                                                        boolean excludeGeometry = array.getRequiredGeometry() == null;

      // First encoding: anything beyond a plain one-value scalar whose state the constant flag
      // fully describes is marshalled in full, as isMarshalRequired decides.
      if (isMarshalRequired(array)) {
         MemoryBytesSegmentsOutput unsavedBytesSegmentsOutput = keepUnsavedBytesSegments ? new MemoryBytesSegmentsOutput() : null;
         byte[] bytes = array.marshal(false, excludeGeometry, unsavedBytesSegmentsOutput);
         this.bytes = new byte[][] { bytes };

         MemoryBytesSegmentResource memoryBytesSegmentResource = unsavedBytesSegmentsOutput == null ? null : unsavedBytesSegmentsOutput.toSegmentResource();
         unsavedBytesSegments = memoryBytesSegmentResource == null ? null : new BytesSegmentResourceWrapper[] { new BytesSegmentResourceWrapper(memoryBytesSegmentResource) };

         loadedSubBlobSize = (int) MemorySizeUtils.sizeOf(bytes);
         size = this.bytes[0].length;
         allByteArraysEmpty = false;
         someByteArraysEmpty = false;
                                                           allArraysMarshalled = true;
      }
      else if (!period.containsSingleTime()) {
         assert array.size() == 1;
         byte[] bytes = BinaryUtils.toByteArray(new long[] { array.getStartTime() });
         loadedSubBlobSize = (int) MemorySizeUtils.sizeOf(bytes);
         this.bytes = new byte[][] { bytes };
         size = this.bytes[0].length;

         assert constantFlag != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
         if (constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN)
            throw new IllegalStateException("constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN");

         allByteArraysEmpty = false;
         someByteArraysEmpty = false;
                                                          allArraysMarshalled = false;
      }
      else {
                                                                             bytes = null;

         size = 0;
                                                                                                                                      assert constantFlag != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;

         allByteArraysEmpty = true;
                                                                             someByteArraysEmpty = false;
                                                           allArraysMarshalled = false;
      }

      // The new blob starts unsaved, so no method frees its bytes. Validated is true because the
      // flags above already match the content, and a handle of -1 marks that nothing is stored
      // yet.
      saved = false;
      validated = true;
                                                       blobHandle = -1;
                                                   }

           /**
            * Field-by-field copy used by newBlobId and newBytes. Arrays are taken by reference, so
            * the copy and its source share header, load counters, unsaved segments and, for
            * newBlobId, the byte arrays.
            */
           private TimeSeriesBlob(long rowId, long temporaryRowId, SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor, int partition,
                         int blobId, int synchLevel, ModifierDescriptor modifierDescriptor, Period period, long externalForecastingStartTime, long creationTime,
                         boolean createdByWhatIf, long expiryTime,
                         TimeSeriesGroup timeSeriesGroup, String moduleInstanceId,
                         Ensemble ensembleMembers, int size, int referenceCounter, int loadCounter,
                         boolean saved, String lastErrorMessage, long blobHandle, byte constantFlag, float maxValue, byte[] headerBytes,
                         short[] loadCounters, short forEachLoadCounter, int lastLoadedIndex, byte[][] bytes, BytesSegmentResourceWrapper[] unsavedBytesSegments, byte blobGZipCompressionRatio,
                         byte averageSegmentsGZipCompressionRatio, int loadedSubBlobSize, boolean loadFailed, boolean deleted,
                         boolean timeMerged, TimeSeriesBlob mergedBlob, boolean allByteArraysEmpty, boolean someByteArraysEmpty,
                         boolean allArraysMarshalled, int subBlobCount, boolean validated) {
                     this.rowId = rowId;
                                                                   this.temporaryRowId = temporaryRowId;
      this.systemActivityDescriptor = systemActivityDescriptor;
                     this.taskRunDescriptor = taskRunDescriptor;
      this.partition = partition;
                                                       this.blobId = blobId;
      this.synchLevel = synchLevel;
                                                       this.modifierDescriptor = modifierDescriptor;
      this.period = period;
                                                       this.externalForecastingStartTime = externalForecastingStartTime;
      this.creationTime = creationTime;
      this.createdByWhatIf = createdByWhatIf;
      this.expiryTime = expiryTime;
                                                       this.timeSeriesGroup = timeSeriesGroup;
      this.moduleInstanceId = moduleInstanceId;
      this.ensembleMembers = ensembleMembers;
        this.subBlobCount = subBlobCount;
      this.size = size;
      this.referenceCounter = referenceCounter;
                                                       this.loadCounter = loadCounter;
                                                       this.saved = saved;
                                                       this.lastErrorMessage = lastErrorMessage;
                                                       this.blobHandle = blobHandle;
                                                       this.constantFlag = constantFlag;
                     this.maxValue = maxValue;
                                                       this.headerBytes = headerBytes;                       this.loadCounters = loadCounters;
                                                       this.forEachLoadCounter = forEachLoadCounter;
                                                       this.lastLoadedIndex = lastLoadedIndex;
                                                       this.bytes = bytes;
                                   this.unsavedBytesSegments = unsavedBytesSegments;
                                                       this.blobGZipCompressionRatio = blobGZipCompressionRatio;
      this.averageSegmentsGZipCompressionRatio = averageSegmentsGZipCompressionRatio;
                                                       this.loadedSubBlobSize = loadedSubBlobSize;
                                                       this.loadFailed = loadFailed;
      this.deleted = deleted;
                                                       this.timeMerged = timeMerged;
      this.mergedBlob = mergedBlob;
                                                       this.allByteArraysEmpty = allByteArraysEmpty;
                                                       this.someByteArraysEmpty = someByteArraysEmpty;
                                                       this.allArraysMarshalled = allArraysMarshalled;
                                                       this.validated = validated;
                                                   }

           /**
            * Builds an unsaved blob holding one modifier: a type id byte followed by the
            * modifier's own marshalled form, which toTimeSeriesModifier reads back in that order.
            * Expiry time and synch level come from the modifier descriptor.
            */
           public TimeSeriesBlob(SystemActivityDescriptor systemActivityDescriptor, int blobId,
                      TaskRunDescriptor taskRunDescriptor,
                         int partition, ModifierDescriptor modifierDescriptor, TimeSeriesModifier modifier,
                         Period period,
                         TimeSeriesGroup timeSeriesGroup,
                         String moduleInstanceId,
                              Ensemble ensembleMembers, long creationTime) {
      Arguments.require.notNull(taskRunDescriptor)
         .notNull(modifierDescriptor)
         .notNull(modifier)
         .notNull(period)
         .roundedToWholeSeconds(period.getStartTime())
         .roundedToWholeSeconds(period.getEndTime())
         .equals(period, modifier.getPeriod())
         .notNull(timeSeriesGroup)
         .notNull(ensembleMembers)
         .equals(timeSeriesGroup.isEnsemble(), ensembleMembers != Ensemble.ONLY_MAIN)
         .isTrue(timeSeriesGroup.isResolved())
         .not(timeSeriesGroup.isPlural())
         .isTrue(timeSeriesGroup.isModifier())
                                       .inRange(1, 0xFFFE, ensembleMembers.size() * timeSeriesGroup.size())
                                       .notNullAndNotSame(ModifierDescriptor.NONE, modifierDescriptor)
                                       .same(WhatIfScenarioDescriptor.NONE, taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor());

      assert modifierDescriptor.getValidTime() != Long.MIN_VALUE;

        this.createdByWhatIf = false;

      this.rowId = -1;
        this.temporaryRowId = -1;
                                                       this.blobId = blobId;
      this.systemActivityDescriptor = systemActivityDescriptor;
      this.taskRunDescriptor = taskRunDescriptor;
      this.partition = partition;
      this.modifierDescriptor = modifierDescriptor;
      this.period = period;
      // The descriptor's valid time becomes the external forecast time unless the type has none or
      // the valid time is Long.MAX_VALUE.
      externalForecastingStartTime = timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() &&
                                                        modifierDescriptor.getValidTime() != Long.MAX_VALUE ?
                                                       modifierDescriptor.getValidTime() : Long.MIN_VALUE;
      this.creationTime = creationTime;
      expiryTime = modifierDescriptor.getExpiryTime();
      synchLevel = modifierDescriptor.getSynchLevel();

                                                       this.timeSeriesGroup = timeSeriesGroup;
      this.moduleInstanceId = moduleInstanceId;
      this.ensembleMembers = ensembleMembers;
        subBlobCount = ensembleMembers.size() * timeSeriesGroup.size();

      // No max value or constant flag is derived for modifiers, so rows of 8 bytes or less stay
      // possible for them only.
      maxValue = Float.NaN;
      constantFlag = TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;

      headerBytes = null;

      try {
         ChunkedByteArrayOutputStream byteArrayOutputStream = new ChunkedByteArrayOutputStream();
         FastDataOutputStream dataOutputStream = new FastDataOutputStream(byteArrayOutputStream);
         dataOutputStream.writeByte(modifier.getType().getIntId());
         try {
            modifier.marshall(dataOutputStream);
         }
         finally {
            dataOutputStream.close();
         }

         byte[] bytes = byteArrayOutputStream.toByteArray();
         loadedSubBlobSize = (int) MemorySizeUtils.sizeOf(bytes);
         this.bytes = new byte[][] { bytes };
         size = this.bytes[0].length;
      }
      catch (IOException e) {
         // Writing to an in-memory stream does not raise IOException, so one that arrives is
         // rethrown unchecked.
         throw new RuntimeException("IOException when writing to memory buffer, impossible", e);
      }

      saved = false;
      validated = true;
                                                       blobHandle = -1;
                                                    }

                                                   /**
                                                    * Merges two or more unsaved, undeleted
                                                    * single-member blobs into one multi-sub-blob blob
                                                    * in sub blob index order. The byte arrays of the
                                                    * sources are taken over by reference, and each
                                                    * source records this blob as its mergedBlob.
                                                    */
                                                   public TimeSeriesBlob(TimeSeriesGroup timeSeriesGroup,
                                 Ensemble ensembleMembers,
                                 TimeSeriesBlob[] timeSeriesBlobs,
                         Period period, int blobId) {
      Arguments.require
         .notNull(timeSeriesGroup).notEquals(-1, timeSeriesGroup.getIndex())
         .notContainsNull(timeSeriesBlobs)
         .isTrue(timeSeriesGroup.isResolved())
         .min(2, timeSeriesBlobs.length)
                                       .inRange(2, 0xFFFE, ensembleMembers.size() * timeSeriesGroup.size())
         .notNull(period)
         .roundedToWholeSeconds(period.getStartTime())
         .roundedToWholeSeconds(period.getEndTime())
         .isTrue(joinedPeriodEquals(timeSeriesBlobs, period));

                                                       // The sources, taken in order, must fill the sub
                                                       // blob indexes: sub blob k must be singular group k
                                                       // modulo the group size, and with several members,
                                                       // source i must carry member i.
                                                       int subBlobIndex = 0;
      for (int blobIndex = 0; blobIndex < timeSeriesBlobs.length; blobIndex++) {
         TimeSeriesBlob blob = timeSeriesBlobs[blobIndex];
                                                           if (blob.saved)
            throw new IllegalStateException("timeSeriesBlobs[" + blobIndex + "].isSaved()");
                                                           if (blob.deleted)
                                                               throw new IllegalStateException("timeSeriesBlobs[" + blobIndex + "].isDeleted()");
                                                           if (blob.ensembleMembers.size() != 1)
                                                               throw new IllegalArgumentException("blob.ensembleMembers.size()");
                                                           if (ensembleMembers.size() > 1 && !blob.ensembleMembers.get(0).equals(ensembleMembers.get(blobIndex)))
                                                               throw new IllegalArgumentException("blob.ensembleMembers.get(0).equals(ensembleMembers.get(i)");

         for (int j = 0, n = blob.timeSeriesGroup.size(); j < n; j++, subBlobIndex++)
                                                              if (timeSeriesGroup.get(subBlobIndex % timeSeriesGroup.size()) != blob.timeSeriesGroup.get(j))
               throw new IllegalArgumentException("timeSeriesGroup.get(k % timeSeriesGroup.size()) != blob.getTimeSeriesGroup().get(j)");
                                                       }

      // The sources together must supply exactly subBlobCount sub blobs.
      assert ensembleMembers.size() * timeSeriesGroup.size() == subBlobIndex;

      // Every source must match the first in activity, modifier, external forecast time, module
      // instance and synch level; the first source then supplies these fields.
      TimeSeriesBlob firstBlob = timeSeriesBlobs[0];
      for (int i = 1; i < timeSeriesBlobs.length; i++)
                                                           if (!timeSeriesBlobs[i].equalsIgnoreTimeSeriesGroupAndTimes(firstBlob))
            throw new IllegalArgumentException("!blob.equalsIgnoreTimeSeriesGroupAndTimes(firstBlob)");

                                                       this.rowId = -1;
                                                       this.temporaryRowId = -1;
      this.blobId = blobId;
      this.timeSeriesGroup = timeSeriesGroup;
      moduleInstanceId = timeSeriesBlobs[0].moduleInstanceId;
      this.ensembleMembers = ensembleMembers;
        subBlobCount = ensembleMembers.size() * this.timeSeriesGroup.size();

      systemActivityDescriptor = firstBlob.systemActivityDescriptor;
        taskRunDescriptor = firstBlob.taskRunDescriptor;
      partition = firstBlob.partition;

                                                       this.modifierDescriptor = firstBlob.modifierDescriptor;
      this.period = period;
      this.externalForecastingStartTime = firstBlob.externalForecastingStartTime;
        creationTime = getMaxCreationTime(timeSeriesBlobs);
        // temporary blobs expire one day after creation
        expiryTime = Math.min(getMaxExpiryTime(timeSeriesBlobs), allTemporary(timeSeriesBlobs) ? creationTime + 86400000L : Long.MAX_VALUE);
        synchLevel = firstBlob.synchLevel;
        createdByWhatIf = firstBlob.createdByWhatIf;

      // Takes a load-counter array and a byte-array holder, both sized to subBlobCount, from the
      // shared pool.
      allocatedArrays();

      // A segment array is kept when any source has unsaved segments; slots of sources without
      // them stay null.
      this.unsavedBytesSegments = ObjectArrayUtils.anyMatch(timeSeriesBlobs, blob -> blob.unsavedBytesSegments != null) ? new BytesSegmentResourceWrapper[subBlobCount] : null;

                                                       boolean singleTime = this.period.containsSingleTime();
                                                       byte[] headerBytes = new byte[getHeaderSize()];
      BinaryUtils.putInt(headerBytes, 0, subBlobCount);
                                                       subBlobIndex = 0;
      float maxValue = Float.NEGATIVE_INFINITY;
      byte constantFlag = TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
      int minimalByteSize = Integer.MAX_VALUE;
      for (TimeSeriesBlob blob : timeSeriesBlobs) {
         assert blob.ensembleMembers.size() == 1;
         for (int j = 0, n = blob.timeSeriesGroup.size(); j < n; j++, subBlobIndex++) {
            float blobMaxValue = blob.getMaxValue(j);
            maxValue = MathUtils.maxSkipNaN(maxValue, blobMaxValue);
            // Header example with 3 sub blobs: the count at 0, max values at 4, 8 and 12, and
            // constant flags at 16, 17 and 18, 19 bytes in all.
            BinaryUtils.putFloat(headerBytes, getMaxValueHeaderPos(subBlobIndex), blobMaxValue);
            // The common flag survives only while every sub blob has the same flag; the first
            // difference makes it unknown.
            byte blobConstantFlag = blob.getConstantFlag(j);
            if (subBlobIndex == 0)
               constantFlag = blobConstantFlag;
            else if (constantFlag != blobConstantFlag)
               constantFlag = TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
            headerBytes[getConstantFlagHeaderPos(subBlobIndex)] = blobConstantFlag;

            // In a merged blob with a wider period, an empty sub blob could no longer take its
            // single time from the blob period. Unless that period is a single time, it is
            // therefore replaced by its source's start time as 8 bytes.
            byte[] bytes = blob.getBytes(j);
            if (!singleTime && bytes == Clasz.bytes.emptyArray())
               bytes = BinaryUtils.toByteArray(new long[] { blob.period.getStartTime() });

            assert bytes != null;
            // A sub blob of 8 bytes or less carries no value, so its constant flag must be known.
            if (bytes != null && bytes.length <= 8 && blobConstantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN) {
               throw new IllegalArgumentException("bytes != null && bytes.length <= 8 && constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN");
            }

                                                              this.bytes[subBlobIndex] = bytes;

            minimalByteSize = Math.min(minimalByteSize, bytes.length);

            if (unsavedBytesSegments != null && blob.unsavedBytesSegments != null)
               unsavedBytesSegments[subBlobIndex] = blob.unsavedBytesSegments[j];

            // loadedSubBlobSize grows by the memory of each taken array, since all of them are now
            // held in memory.
            int size = loadedSubBlobSize;
            size += MemorySizeUtils.sizeOf(bytes);
            loadedSubBlobSize = size;
         }
      }
      assert subBlobCount == subBlobIndex;
                                                       this.headerBytes = headerBytes;
      // Empty sub blobs are counted by reference to the shared empty array. When all are empty, no
      // byte arrays are kept and no position table is written.
      int emptyArraysCount = ObjectArrayUtils.countReference(this.bytes, Clasz.bytes.emptyArray());
      allByteArraysEmpty = emptyArraysCount == subBlobCount;
                                                       someByteArraysEmpty = 1 <= emptyArraysCount && emptyArraysCount < subBlobCount;
      // Sub blobs of 8 bytes or less are non-marshalled scalars, so the flag needs every sub blob
      // above 8 bytes.
      allArraysMarshalled = minimalByteSize > 8;
      if (allByteArraysEmpty)
         Arrays.fill(this.bytes, null);
      this.maxValue = maxValue == Float.NEGATIVE_INFINITY ? Float.NaN : maxValue;
                                                       // A shared constant flag is kept only when all
                                                       // sources cover the same period.
                                                       this.constantFlag = isPeriodShared(timeSeriesBlobs) ? constantFlag : TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;

      // Row size is the header, plus a 4-byte position per sub blob, plus the payload, the same
      // layout getPackedBytes writes. For example, 3 sub blobs of 100 bytes give 19 + 12 + 300 =
      // 331.
      int sizeOfFlags = allByteArraysEmpty ? 0 : subBlobCount * 4; // sub blob positions
      size = getHeaderSize() + sizeOfFlags + (int) ByteArrayUtils.countElements(this.bytes);

      saved = false;
                                                       validated = true;
                                                       blobHandle = -1;
      // Sources now point at this blob, which getDeepestMergedBlob and getMergedBlob report.
      for (TimeSeriesBlob blob : timeSeriesBlobs)
                                                           blob.mergedBlob = this;
                                                   }

   private int getConstantFlagHeaderPos(int subBlobIndex) {
      // Flags follow the count and the max value floats. With 3 sub blobs, sub blob 2's flag is at
      // 4 + 12 + 2 = 18.
      return 4 + 4 * (subBlobCount) + 1 * subBlobIndex;
   }

              private static int getMaxValueHeaderPos(int subBlobIndex) {
      // Max value floats follow the 4-byte count; sub blob 2's value is at 4 + 4 * 2 = 12.
      return 4 + 4 * subBlobIndex;
   }

                     /**
                      * Latest creation time among the blobs; the array must not be empty.
                      */
                     private static long getMaxCreationTime(TimeSeriesBlob[] timeSeriesBlobs) {
      long result = timeSeriesBlobs[0].creationTime;
      for (int i = 1; i < timeSeriesBlobs.length; i++) {
         TimeSeriesBlob blob = timeSeriesBlobs[i];
         long t = blob.creationTime;
                                                           if (t > result)
            result = t;
                                                       }
                                                       return result;
   }

                     /**
                      * Latest expiry time among the blobs; the array must not be empty.
                      */
                     private static long getMaxExpiryTime(TimeSeriesBlob[] timeSeriesBlobs) {
      long result = timeSeriesBlobs[0].expiryTime;
      for (int i = 1; i < timeSeriesBlobs.length; i++) {
         TimeSeriesBlob blob = timeSeriesBlobs[i];
         long t = blob.expiryTime;
                                                           if (t > result)
            result = t;
                                                       }
                                                       return result;
   }

                     /**
                      * True when every blob is temporary, including for an empty array.
                      */
                     private static boolean allTemporary(TimeSeriesBlob[] blobs) {
        for (TimeSeriesBlob blob : blobs) {
         if (!blob.isTemporary())
            return false;
                                                       }
                                                       return true;
   }

                     public static Period getJoinedPeriod(TimeSeriesBlob[] blobs) {
      return getJoinedPeriod(blobs, 0, blobs.length);
   }

                     /**
                      * Returns the first blob's own Period instance when the others lie inside it,
                      * so no new object is made, and Period.NEVER for an empty range. For example,
                      * 0–10 and 5–20 join to 0–20.
                      */
                     public static Period getJoinedPeriod(TimeSeriesBlob[] blobs, int startPos, int length) {
        if (length == 0)
         return Period.NEVER;

        Period period = blobs[startPos].period;
        if (length == 1)
         return period;

                                       long startTime = period.getStartTime();
      long endTime = period.getEndTime();

                                                       for (int i = startPos + 1, n = startPos + length; i < n; i++) {
         Period period2 = blobs[i].period;
         startTime = Math.min(startTime, period2.getStartTime());
         endTime = Math.max(endTime, period2.getEndTime());
      }

                                       if (period.equals(startTime, endTime))
         return period;

      return new Period(startTime, endTime);
   }

              /**
               * Takes the first blob's synch level, logs one warning at the first blob that
               * differs, then corrects levels not allowed for the type: simulated data at level 1
               * becomes 0, external data at level 0 becomes 1.
               */
              public static int getAmalgamateSynchLevel(TimeSeriesBlob[] blobs, int pos, int length, TimeSeriesGroup timeSeriesGroup, SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor) {
      Arguments.require.min(1, blobs.length).notNull(timeSeriesGroup);
      int synchLevel = blobs[pos].synchLevel;

                                                       int i = pos + 1;
      for (int n = pos + length; i < n; i++) {
                                                           if (blobs[i].synchLevel != synchLevel) {
            String msg = "Amalgamate.Warn: To different sync levels " + synchLevel + " and " + blobs[i].synchLevel + " written for " + timeSeriesGroup;
                                                               if (taskRunDescriptor == TaskRunDescriptor.NONE)
                                                                   log.warn(msg + " by " + systemActivityDescriptor);
                                                               else
                                                                   log.warn(msg + " by " + taskRunDescriptor.getTaskDescriptor().getWorkflowId());
                                                               break;
            }
                                                       }

                                       TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
      if (timeSeriesType.isSimulated() && synchLevel == 1) {
         log.warn("Amalgamate.Warn: Synch level 1 is not allowed for simulated " + timeSeriesGroup);
         return 0;
      }
        if (timeSeriesType.isExternal() && synchLevel == 0) {
         log.warn("Amalgamate.Warn: Synch level 0 is not allowed for external " + timeSeriesGroup);
         return 1;
      }

      return synchLevel;
   }

                     /**
                      * Same join as getJoinedPeriod, compared with the given period without
                      * creating a new Period; an empty array matches only Period.NEVER.
                      */
                     private static boolean joinedPeriodEquals(TimeSeriesBlob[] blobs, Period period) {
                           if (blobs.length == 0)
         return period == Period.NEVER;
      Period period0 = blobs[0].period;
                           if (blobs.length == 1)
         return period.equals(period0);

                                       long startTime = period0.getStartTime();
      long endTime = period0.getEndTime();

                                                       for (int i = 1; i < blobs.length; i++) {
                                                           Period period2 = blobs[i].period;
         startTime = Math.min(startTime, period2.getStartTime());
         endTime = Math.max(endTime, period2.getEndTime());
      }

                                       return period.equals(startTime, endTime);
   }

              /**
               * Latest external forecast time, or Long.MIN_VALUE when none counts. What-if blobs
               * of other activities, temporary-type blobs of other activities (unless
               * includeTemporary) and disabled modifiers are skipped.
               */
              public static long getLastExternalForecastTime(TimeSeriesBlob[] blobs, SystemActivityDescriptor systemActivityDescriptor, boolean includeTemporary) {
      Arguments.require.notNull(blobs).notNull(systemActivityDescriptor);
                           long result = Long.MIN_VALUE;
        for (TimeSeriesBlob blob : blobs) {

                                                           assert blob.timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
                                                           if (blob.createdByWhatIf && blob.systemActivityDescriptor != systemActivityDescriptor)
               continue;
                                                           if (blob.timeSeriesGroup.getTimeSeriesType().isTemporary() && !includeTemporary && blob.systemActivityDescriptor != systemActivityDescriptor)
                  continue;
              if (blob.modifierDescriptor != ModifierDescriptor.NONE && !blob.modifierDescriptor.isEnabled())
               continue;
                                                           if (blob.externalForecastingStartTime > result)
            result = blob.externalForecastingStartTime;
        }
                           return result;
    }

                     /**
                      * Long.MIN_VALUE for an empty range.
                      */
                     public static long getLatestExpiryTime(TimeSeriesBlob[] blobs, int startPos, int length) {
                Arguments.require.notNullArrayWithValidPosLength(blobs, startPos, length);
      long latestExpiryTime = Long.MIN_VALUE;
      for (int i = startPos, n = startPos + length; i < n; i++) {
         TimeSeriesBlob blob = blobs[i];
         if (blob.expiryTime > latestExpiryTime)
            latestExpiryTime = blob.expiryTime;
      }
      return latestExpiryTime;
   }

                     /**
                      * Longest expiry span in the range, Long.MAX_VALUE if any blob never expires,
                      * 0 for an empty range.
                      */
                     public static long getMaxExpiryMillis(TimeSeriesBlob[] blobs, int startPos, int length) {
         Arguments.require.notNullArrayWithValidPosLength(blobs, startPos, length);
      long result = 0;
      for (int i = startPos, n = startPos + length; i < n; i++)
         result = Math.max(result, blobs[i].getExpiryTimeSpanMillis());
      return result;
   }

   public boolean isOlderThan(TimeSeriesBlob other) {
                // compareTo puts newer blobs first, so a positive result means this blob is older.
                return compareTo(other) > 0;
   }

   public boolean isNewerThan(TimeSeriesBlob other) {
                return compareTo(other) < 0;
   }

                                                   /**
                                                    * Orders newest first: modifier order first when
                                                    * this blob has a modifier, then creation time,
                                                    * activity, partition and blob id, each compared in
                                                    * reverse. For example, a blob created at 2000
                                                    * against one created at 1000 gives
                                                    * Long.compare(1000, 2000) = -1, so it sorts first
                                                    * and isNewerThan is true.
                                                    */
                                                   @Override
   public int compareTo(TimeSeriesBlob o) {
            if (this == o)
         return 0;

          if (modifierDescriptor != ModifierDescriptor.NONE) {
         int modifierDiff = ModifierDescriptor.topToBottomComparator(modifierDescriptor, o.modifierDescriptor);
          if (modifierDiff != 0)
            return modifierDiff;
        }

      int creationDiff = Long.compare(o.creationTime, creationTime);
        if (creationDiff != 0)
         return creationDiff;

      int systemActivityIdenticalComparison = o.systemActivityDescriptor.compareTo(systemActivityDescriptor);
        if (systemActivityIdenticalComparison != 0)
         return systemActivityIdenticalComparison;

      int partitionDiff = Integer.compare(o.partition, partition);
        if (partitionDiff != 0)
         return partitionDiff;

                                       return Integer.compare(o.blobId, blobId);
   }

   public long getRowId() {
      return rowId;
   }

           public long getTemporaryRowId() {
      return temporaryRowId;
   }

                     /**
                      * Row ids go from -1 to a temporary id of at most -2, then to a final
                      * non-negative id. For example, -1, -5, 42 is accepted and keeps -5 as
                      * temporary id, while -1 straight to 42, or -5 to -7, throws. Saved or
                      * deleted blobs cannot get a new row id.
                      */
                     public void setRowId(long rowId) {
      Arguments.require.notEquals(-1L, rowId);
      if (saved)
         throw new IllegalStateException("blob is saved");
                                                       if (deleted)
         throw new IllegalStateException("blob is deleted");
                                                       if (blobId == -1)
         throw new IllegalStateException("blobId == -1");
        if (this.rowId >= 0)
         throw new IllegalStateException("final global row id already set");
        if (this.rowId <= -2 && rowId <= -2)
         throw new IllegalStateException("temporary global row id already set");
        if (this.rowId == -1 && rowId >= 0)
         throw new IllegalStateException("first set temporary global row id");
        if (rowId <= -2)
         this.temporaryRowId = rowId;
      this.rowId = rowId;
   }

   // ==============================================================================================
   // === access
   // ==============================================================================================

      void setPeriod(Period period) {
      // Only an equal period is accepted, so this swaps the Period instance without changing the
      // blob's period.
      Arguments.require.equals(this.period, period);

                                                       this.period = period;
   }

   @Override
   public SystemActivityDescriptor getSystemActivityDescriptor() {
      return systemActivityDescriptor;
   }

   @Override
   public TaskRunDescriptor getTaskRunDescriptor() {
      return taskRunDescriptor;
   }

   public int getPartition() {
      return partition;
   }

   public String getDecoratedTaskRunId() {
        // Combines the activity id with the partition and partition count, so partitions of one
        // activity get distinct ids.
        return TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(),
         partition, systemActivityDescriptor.getPartitionCount());
   }

   public int getBlobId() {
      return blobId;
   }

   public int getSynchLevel() {
      return synchLevel;
   }

                     public void setSynchLevel(int synchLevel) {
      this.synchLevel = synchLevel;
   }

   public boolean isUncommitted() {
                // Uncommitted blobs are always temporary, whatever their expiry, as isTemporary
                // shows.
                return synchLevel == UNCOMMITTED_SYNC_LEVEL;
   }

   public ModifierDescriptor getModifierDescriptor() {
      return modifierDescriptor;
   }

   public Period getPeriod() {
      return period;
   }

   public long getExternalForecastingStartTime() {
      return externalForecastingStartTime;
   }

   public long getCreationTime() {
      return creationTime;
   }

   public boolean isCreatedByWhatIf() {
      return createdByWhatIf;
   }

   public long getExpiryTime() {
      return expiryTime;
   }

   public long getBlobHandle() {
      return blobHandle;
   }

                     /**
                      * Undoes one load of a single sub blob under the lock. When that sub blob's
                      * count reaches 0 with no whole-blob load, on a saved blob that is not time
                      * merged, its bytes are freed unless they are the shared empty array. When no
                      * loads remain at all, the arrays go back to the pool.
                      */
                     void decrementLoadCounter(int index, AutoLock lock) {                     if (loadCounters == null || loadCounters[index] == 0)
         throw new IllegalStateException("getLoadCounters(timeSeriesGroup) == 0");
                     if (referenceCounter == 0)
         throw new IllegalStateException("referenceCounter == 0");
        assert lock.isHeldByCurrentThread();
        loadCounters[index]--;
        // An unsaved blob never loses bytes here, as memory holds its only copy.
        loadCounter--;                                                 if (!timeMerged && loadCounters[index] == 0 && forEachLoadCounter == 0 && saved)
                                                               if (!allByteArraysEmpty && bytes[index] != Clasz.bytes.emptyArray()) {

                                                               loadedSubBlobSize = (int) (loadedSubBlobSize - MemorySizeUtils.sizeOf(bytes[index]));

                                                               bytes[index] = null;
                                                           }
                                                       if (loadCounter == 0 && saved) {
                                                           assert forEachLoadCounter == 0;
                                                           deallocateArrays();
                                                       }
                                                       assert referenceCounter >= loadCounter;
   }

                                                   /**
                                                    * Undoes one whole-blob load, which had added
                                                    * subBlobCount to loadCounter. If exactly one load
                                                    * count remains, only that sub blob's bytes stay.
                                                    * Otherwise, sub blobs without their own count are
                                                    * freed, a step freeNoLongerUsedBytes skips while
                                                    * another whole-blob load remains.
                                                    */
                                                   void decrementLoadCounterAll(AutoLock lock) {
                     if (loadCounter < subBlobCount)
            throw new IllegalStateException("loadCounter < subBlobCount");
                     if (referenceCounter < subBlobCount)
                                                          throw new IllegalStateException("referenceCounter < subBlobCount");
       assert lock.isHeldByCurrentThread();
       forEachLoadCounter--;
       loadCounter -= subBlobCount;
       if (loadCounter == 1)
           freeAllExceptOne(loadCounters);
                                               else
           freeNoLongerUsedBytes();
       if (loadCounter == 0)
           loadedSubBlobSize = 0;
       if (loadCounter == 0 && saved)
           deallocateArrays();
       assert referenceCounter >= loadCounter;
   }

                     /**
                      * Frees the loaded bytes that no load count needs. Unsaved blobs keep
                      * everything. Empty sub blobs keep the shared empty array, so they are not
                      * mistaken for unloaded ones. With no loads left, everything is cleared at
                      * once.
                      */
                     private void freeNoLongerUsedBytes() {
                     if (forEachLoadCounter > 0)
            return;
                     if (!saved)
            return;
                     if (allByteArraysEmpty)
            return;
                     if (loadCounter == 0) {
            Arrays.fill(bytes, null);
            loadedSubBlobSize = 0;
            return;
        }
                     short[] loadCounters = this.loadCounters;
        if (loadCounters == null)
         return;
                     int freedSize = 0;
                     byte[][] bytes = this.bytes;
        for (int i = 0; i < bytes.length; i++) {
            byte[] b = bytes[i];
                                                           if (b != null && b != Clasz.bytes.emptyArray() && loadCounters[i] == 0) {
                                                               freedSize += MemorySizeUtils.sizeOf(b);
                                                               bytes[i] = null;
                                                           }
        }
        loadedSubBlobSize -= freedSize;
    }

   /**
    * Used when a single load count remains. It finds that count's sub blob, trying lastLoadedIndex
    * first, then clears all other slots except the shared empty arrays, so they still read as
    * empty. loadedSubBlobSize then equals that one array's memory.
    */
   private void freeAllExceptOne(short[] loadCounters) {
        if (allByteArraysEmpty)
         return;
       if (loadCounters == null)
           return;

       int index = lastLoadedIndex;                     byte[][] bytes = this.bytes;
       if (!(index != -1 && loadCounters[index] == 1))
           index = ShortArrayUtils.indexOf(loadCounters, (short) 1);

       assert index >= 0;

       byte[] bytes1 = bytes[index];

       if (someByteArraysEmpty) {
           for (int i = 0; i < bytes.length; i++)
               if (bytes[i] != Clasz.bytes.emptyArray())
                   bytes[i] = null;
       }
       else
           Arrays.fill(bytes, null);

       bytes[index] = bytes1;
       loadedSubBlobSize = (int) MemorySizeUtils.sizeOf(bytes1);
   }

                     int incrementReferenceCounter(AutoLock lock) {
      assert lock.isHeldByCurrentThread();
      referenceCounter++;
      assert referenceCounter >= loadCounter;
      return referenceCounter;
   }

                     /**
                      * Dropping the last reference to an unsaved, undeleted blob is refused; such
                      * a blob must stay referenced until it is saved or deleted.
                      */
                     void decrementReferenceCounter(AutoLock lock) {
      if (referenceCounter == 0)
         throw new IllegalStateException("referenceCounter == 0");
      if (referenceCounter - 1 < loadCounter)
         throw new IllegalStateException("!(referenceCounter - 1 >= loadCounter)");
      if (referenceCounter - 1 == 0 && !saved && !deleted)
                                                           throw new IllegalStateException("referenceCounter -1 ==  0 && !saved");
                        assert lock.isHeldByCurrentThread();
           referenceCounter--;
           assert referenceCounter >= loadCounter;
       }

        /**
         * Whole-blob counterpart of decrementReferenceCounter, releasing the subBlobCount
         * references a whole-blob load took, under the same rules.
         */
        void decrementReferenceCounterAll(AutoLock lock) {
                     if (referenceCounter < subBlobCount)
            throw new IllegalStateException("this.referenceCounter <= subBlobCount");
                     if (referenceCounter - subBlobCount < loadCounter)
            throw new IllegalStateException("!(referenceCounter - subBlobCount >= loadCounter)");
                     if (referenceCounter - subBlobCount == 0 && !saved && !deleted)
                    throw new IllegalStateException("referenceCounter - subBlobCount ==  0 && !saved");
        assert lock.isHeldByCurrentThread();
        referenceCounter -= subBlobCount;
        assert referenceCounter >= loadCounter;
    }

   int getReferenceCounter(AutoLock lock) {
      assert lock.isHeldByCurrentThread();
      return referenceCounter;
   }

       /**
        * Upper estimate of the memory a full load adds: the bookkeeping arrays plus every sub blob
        * array.
        */
       public long getMaxAdditionalLoadMemorySize() {
        return getAdditionalLoadShallowMemorySize() + getMaxLoadedSubBlobSize();
       }

   private int getMaxLoadedSubBlobSize() {
      int maxLoadedSubBlobSize = this.maxLoadedSubBlobSize;
      if (maxLoadedSubBlobSize != -1)
         return maxLoadedSubBlobSize;
      int result = calculateMaxSubBlobMemorySize();
      this.maxLoadedSubBlobSize = result;
        return result;
   }

   /**
    * Estimates all sub blob arrays together: for each non-empty sub blob, the memory of an
    * 8-element byte array, plus all payload bytes, which are the row size less header and position
    * table. For example, 2 sub blobs in a 1022-byte row carry 1022 - 14 - 8 = 1000 payload bytes.
    */
   private int calculateMaxSubBlobMemorySize() {             if (allByteArraysEmpty)
         return 0;
      int result = someByteArraysEmpty && bytes != null ? ObjectArrayUtils.countReference(bytes, Clasz.bytes.emptyArray()) : 0;

                                                       result = (int) ((subBlobCount - result) * MemorySizeUtils.getSizeOfPrimitiveArray(1, 8));
      int sizeOfFlags = subBlobCount * 4;
      result += size - getHeaderSize() - sizeOfFlags;
      return result;
   }

              /**
               * Memory that loading what the queries select would add. ALL uses the full estimate
               * and unloadable blobs cost nothing. A single group and member is costed by
               * getAdditionalLoadMemorySizeForOne; otherwise the bookkeeping arrays plus each
               * selected sub blob are summed, using the known length or else the average.
               */
              private long getAdditionalLoadMemorySize(TimeSeriesQueries timeSeriesQueries) {
      if (timeSeriesQueries == TimeSeriesQueries.ALL)
         return getMaxAdditionalLoadMemorySize();

        Arguments.require.notNull(timeSeriesQueries);
                                                       if (!isLoadable())
            return 0;

                                       long size = getAdditionalLoadMemorySizeForOne(timeSeriesQueries);
      if (size != -1)
         return size;

        size = getAdditionalLoadShallowMemorySize();

                                                       if (allByteArraysEmpty)
         return size;

                                                       int averageByteCount = getAverageByteCount();
      if (averageByteCount == 0)
         return size;

      TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
      Ensemble ensembleMembers = this.ensembleMembers;
      byte[][] bytes = this.bytes;

      int subBlobIndex = 0;
      for (int j = 0, n1 = ensembleMembers.size(); j < n1; j++) {
         EnsembleMember ensembleMember = ensembleMembers.get(j);
         for (int k = 0, n2 = timeSeriesGroup.size(); k < n2; k++) {
                                                              if (timeSeriesQueries.contains(this, timeSeriesGroup.get(k), ensembleMember.asList())) {
                                                               byte[] bytes1 = bytes == null ? null : bytes[subBlobIndex];
               int blobSize = bytes1 == null ? averageByteCount : bytes1.length;
               if (blobSize != 0)
                  size += MemorySizeUtils.getSizeOfPrimitiveArray(1, blobSize);
            }
            subBlobIndex++;
         }
      }
      return size;
   }

                                                   /**
                                                    * Returns -1 when the query is not one group and one
                                                    * member, telling the caller to use the general
                                                    * path, and 0 when the query does not select this
                                                    * blob's sub blob. Unlike the general path, it adds
                                                    * no bookkeeping arrays.
                                                    */
                                                   private long getAdditionalLoadMemorySizeForOne(TimeSeriesQueries timeSeriesQueries) {              if (timeSeriesQueries.getSingularTimeSeriesGroupCount() != 1)
         return -1;
      EnsembleMember ensembleMember = timeSeriesQueries.getSingleEnsembleMember();
      if (ensembleMember == null)
         return -1;
      TimeSeriesGroup timeSeriesGroup = timeSeriesQueries.getTimeSeriesGroups(0);
      int subBlobIndex = getIndex(timeSeriesGroup, ensembleMember);
      if (subBlobIndex == -1)
         return 0;
                                                       if (!timeSeriesQueries.contains(this, timeSeriesGroup, ensembleMember.asList()))
         return 0;
      byte[] bytes1 = bytes == null ? null : bytes[subBlobIndex];
      int blobSize = bytes1 == null ? getAverageByteCount() : bytes1.length;
      if (blobSize == 0)
         return 0;
      int result = (int) MemorySizeUtils.getSizeOfPrimitiveArray(1, blobSize);
      return result;
   }

                     /**
                      * Full load estimate less what is already in memory.
                      */
                     private long getAdditionalLoadMemorySizeStillToLoad() {
        long result = getMaxAdditionalLoadMemorySize();
        return result - getAdditionalLoadedMemorySize();
    }

           /**
            * Like getAdditionalLoadMemorySize, but counts only what is not yet loaded. It returns
            * 0 when a whole-blob load holds everything, when all sub blobs are empty and the
            * arrays exist, or when the target sub blob already has a count. The bookkeeping arrays
            * are added only while nothing is loaded.
            */
           private long getAdditionalLoadMemorySizeStillToLoad(TimeSeriesQueries timeSeriesQueries) {
      if (timeSeriesQueries == TimeSeriesQueries.ALL)
         return getAdditionalLoadMemorySizeStillToLoad();

      if (!isLoadable())
         return 0;
                     byte[][] bytes = this.bytes;
                     if (allByteArraysEmpty && bytes != null)
         return 0;
                     if (forEachLoadCounter > 0)
         return 0;                     EnsembleMember ensembleMember = timeSeriesQueries.getSingleEnsembleMember();
                     if (ensembleMember == null || timeSeriesQueries.getSingularTimeSeriesGroupCount() != 1)
         return getAdditionalLoadMemorySizeStillToLoadAny(timeSeriesQueries, bytes);
      TimeSeriesGroup timeSeriesGroup = timeSeriesQueries.getTimeSeriesGroups(0);
                                                       if (!timeSeriesQueries.contains(this, timeSeriesGroup, ensembleMember.asList()))
         return 0;

      int subBlobIndex = getIndex(timeSeriesGroup, ensembleMember);
        if (subBlobIndex == -1)
         return 0;
        if (loadCounters != null && loadCounters[subBlobIndex] > 0)
         return 0;

      byte[] bytes1 = bytes == null ? null : bytes[subBlobIndex];
      int bytesCount = bytes1 == null ? getAverageByteCount() : bytes1.length;
      long result = MemorySizeUtils.getSizeOfPrimitiveArray(1, bytesCount);
        if (loadCounter == 0)
         result += getAdditionalLoadShallowMemorySize();
      return result;
   }

                                                   /**
                                                    * Sums the selected sub blobs that have no load
                                                    * count; the bookkeeping arrays are added only when
                                                    * no sub blob has a count yet.
                                                    */
                                                   private int getAdditionalLoadMemorySizeStillToLoadAny(TimeSeriesQueries timeSeriesQueries, byte[][] bytes) {
      int averageByteCount = getAverageByteCount();
      int result = 0;
      int subBlobIndex = 0;
                     short[] loadCounters = this.loadCounters;
      boolean someLoaded = false;
      for (int i = 0, n1 = ensembleMembers.size(); i < n1; i++) {
         EnsembleMember ensembleMember = ensembleMembers.get(i);
         for (int j = 0, n2 = timeSeriesGroup.size(); j < n2; j++) {
                                                              if (loadCounters != null && loadCounters[subBlobIndex] > 0)
               someLoaded = true;
            else if (timeSeriesQueries.contains(this, timeSeriesGroup.get(j), ensembleMember.asList())) {
               byte[] bytes1 = bytes == null ? null : bytes[subBlobIndex];
               int bytesCount = bytes1 == null ? averageByteCount : bytes1.length;
               if (bytesCount != 0)
                  result += MemorySizeUtils.getSizeOfPrimitiveArray(1, bytesCount);
            }
            subBlobIndex++;
         }
      }
      if (!someLoaded)
         result += getAdditionalLoadShallowMemorySize();
      return result;
   }

       public int getAdditionalLoadShallowMemorySize() {
      int shallowLoadMemorySize = this.shallowLoadMemorySize;
      if (shallowLoadMemorySize != -1)
         return shallowLoadMemorySize;
      int result = calculateAdditionalLoadShallowMemorySize();
      this.shallowLoadMemorySize = result;
      return result;
   }

                                                   /**
                                                    * Memory of the bookkeeping a load adds: the
                                                    * byte-array reference array; with several sub blobs
                                                    * also the short load-counter array, and the header
                                                    * array when loadBytes will keep it, that is when
                                                    * not all sub blobs are marshalled or the header is
                                                    * not validated yet.
                                                    */
                                                   private int calculateAdditionalLoadShallowMemorySize() {
      if (size == 0)
         return 0;

                                       int result = (int) MemorySizeUtils.getShallowSizeOfObjectArray(subBlobCount);
                                                       if (subBlobCount == 1)
         return result;
      result += (int) MemorySizeUtils.getSizeOfPrimitiveArray(2, subBlobCount);
                                                       if (!allArraysMarshalled || !validated)
         result += MemorySizeUtils.getSizeOfPrimitiveArray(1, getHeaderSize());
      return result;
   }

                     /**
                      * Zero while no arrays are allocated; otherwise the bookkeeping arrays plus
                      * the loaded sub blobs.
                      */
                     private long getAdditionalLoadedMemorySize() {
      if (bytes == null)
         return 0;
      return getAdditionalLoadShallowMemorySize() + loadedSubBlobSize;
   }
    
                                                       /**
                                                        * Memory held by this object and its arrays, whether
                                                        * or not sub blobs are loaded.
                                                        */
                                                       public long getMemorySize() {
        long result = clasz.getShallowMemorySize();
      result += MemorySizeUtils.sizeOf(loadCounters);
      result += MemorySizeUtils.sizeOf(headerBytes);
      result += MemorySizeUtils.sizeOf(bytes);
      result += MemorySizeUtils.sizeOf((MemorySizeProvider[]) (Object) unsavedBytesSegments);
                                                       return result;
                                                   }

       /**
        * Memory of one loaded sub blob; the caller must hold a load count for it.
        */
       public long getLoadedSubBlobMemorySize(int index, AutoLock lock) {
      assert getLoadCounter(index, lock) > 0;

                                                       if (allByteArraysEmpty)
         return 0;
      return MemorySizeUtils.sizeOf(bytes[index]);
   }

                     public long getLoadedSubBlobsMemorySize() {
      return loadedSubBlobSize;
   }

   public int getCacheClearCount() {
      return cacheClearCount;
   }

                     public void setCacheClearCount(int cacheClearCount) {
      this.cacheClearCount = cacheClearCount;
   }

                     public long getLoadedHeaderMemorySize() {
      return MemorySizeUtils.sizeOf(headerBytes);
   }

                                                                         /**
                                                                          * Average payload per sub blob, used for sub blobs
                                                                          * whose length is not known yet. The header is taken
                                                                          * off, the rest divided by the count, and the 4-byte
                                                                          * position entry subtracted. For example, size 1014
                                                                          * with 2 sub blobs gives (1014 - 14) / 2 - 4 = 496.
                                                                          */
                                                                         private int getAverageByteCount() {
                                       if (allByteArraysEmpty)
         return 0;
      return Math.max(0, (size - getHeaderSize()) / subBlobCount - 4);
   }

                                                                           /**
                                                                            * Unmarshals one sub blob's bytes into an array,
                                                                            * reusing reUsableTimeSeriesArray when its type
                                                                            * matches and a time step is given. Returns null
                                                                            * when the data misses the requested period, lies
                                                                            * outside this blob's period, or cannot be read. The
                                                                            * last two cases mark the load failed, so isLoadable
                                                                            * turns false.
                                                                            */
                                                                           public TimeSeriesArray toTimeSeriesArray(TimeSeriesGroup timeSeriesGroup,
                                            EnsembleMember ensembleMember,
                                            TimeStep timeStep,
                                            Geometry requiredGeometry,
                                            TimeSeriesBlobs timeSeriesBlobs,
                                            byte[] bytes,
                                            TimeSeriesArray reUsableTimeSeriesArray,
                                               Period period,
                                               TaskRunDescriptor taskRunDescriptor) {

      // Byte arrays of 8 bytes hold only a start time, and modifiers are read by
      // toTimeSeriesModifier, so both are refused.
      Arguments.require.notNull(timeSeriesGroup).notNullAndNotEmpty(bytes).notEquals(8, bytes.length).same(ModifierDescriptor.NONE, modifierDescriptor);
      try {
         FastDataInputStream dataInputStream = new FastDataInputStream(bytes);
                                                               BytesSegmentResourceWrapper[] unsavedBytesSegments = this.unsavedBytesSegments;
                                                               BytesSegmentResource segmentResource;
                                                               Cursor cursor;
                                                               // Bytes without the array stream marker start with a
                                                               // segment table. Which resource serves the segments
                                                               // depends on where they are kept; without a blob
                                                               // store, none is used.
                                                               if (timeSeriesBlobs == null) {
            segmentResource = null;
            cursor = null;
                                                               }
                                                               else if (unsavedBytesSegments != null) {
           if (!TimeSeriesUtils.isTimeSeriesArrayStream(bytes))
                                                                   skipBytesSegmentResource(dataInputStream);
                      segmentResource = unsavedBytesSegments[getIndex(timeSeriesGroup, ensembleMember)];
                      cursor = new Cursor();
                                                           }
            else if (!TimeSeriesUtils.isTimeSeriesArrayStream(bytes)) {
                                                               segmentResource = createSegmentsResource(timeSeriesBlobs.getStorage(), taskRunDescriptor, dataInputStream);
               cursor = new Cursor();
                     }
            else {
                     segmentResource = new ObsoleteTimeSeriesBlobResource(this, timeSeriesGroup, ensembleMember, timeStep, requiredGeometry, timeSeriesBlobs);
               cursor = new ObsoleteTimeSeriesBlobResourceCursor(dataInputStream);
                                                           }

                                                           TimeSeriesArray.Type arrayType = timeSeriesGroup.getArrayType();
                      TimeSeriesArray result;
                                                           if (reUsableTimeSeriesArray == null || reUsableTimeSeriesArray.getType() != arrayType || timeStep == null) {
                     result = new TimeSeriesArray(arrayType, TimeSeriesHeader.NONE, timeStep, dataInputStream, segmentResource, cursor, requiredGeometry);
            // A newly built array that shares no time with the requested period is dropped; a
            // reused array reports the same through unmarshall.
            if (!period.isAnyTimeCommon(result.getStartTime(), result.getEndTime()))
                     return null;
                                                           }
                                                           else {
                                                               result = reUsableTimeSeriesArray;
            if (!result.unmarshall(dataInputStream, segmentResource, cursor, requiredGeometry, timeStep, period))
                     return null;
                                                           }

                                                           result.setRequiredGeometry(requiredGeometry);
                     result.setForecastTime(externalForecastingStartTime);
            // Data reaching outside the stored period means the row and its bytes disagree, so the
            // blob is marked failed.
            if (!this.period.contains(result.getStartTime(), result.getEndTime())) {
                                                               logError("Period in data base does not match period in blob, blob:" + result.getPeriod() + " db:" + this.period +
               " " + this.rowId + " " + this.systemActivityDescriptor.getId() + " " + this.blobId, null);
                      markLoadFailed();
                      return null;
                                                           }

                      if (segmentResource instanceof ObsoleteTimeSeriesBlobResource)
               ((ObsoleteTimeSeriesBlobResource)segmentResource).initTimes(result);

                                                           return result;
      }
      catch (GeometryMismatchException e) {
         assert requiredGeometry != null;
         if (requiredGeometry.getType() == GeometryType.PROFILE) {
            log.warn("DataStore.Warn: Profile geometry for location " + timeSeriesGroup.getLocationId() + " is changed in RegionConfigFiles/Branches.xml, can not read old profile");
                                                           }
                                                           else {
            log.warn("DataStore.Warn: Grid geometry for location " + timeSeriesGroup.getLocationId() + " is changed in RegionConfigFiles/Grids.xml, can not read old grid");
                                                           }
         markLoadFailed();
                     if (timeSeriesBlobs != null)
            try {
               timeSeriesBlobs.delete(this);
            }
            catch (DataStoreException e1) {
               log.debug(e.getMessage(), e);
                                                           }
         return null;

                                               }
      catch (GeometryUnavailableException e) {
         if (timeSeriesGroup.getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
            log.warn("DataStore.Warn: Profile geometry for location " + timeSeriesGroup.getLocationId() + " is no longer available in RegionConfigFiles/Branches.xml, can not read old profile");
                                               }
                                               else {
            log.warn("DataStore.Warn: Grid geometry for location " + timeSeriesGroup.getLocationId() + " is no longer available in RegionConfigFiles/Grids.xml, can not read old grid");
                                               }
         markLoadFailed();
         return null;
      }
      catch (Exception e) {
         try {
            if (timeSeriesBlobs != null)
               timeSeriesBlobs.analyzeBlobCorruption(this, timeSeriesGroup, ensembleMember, bytes, e);
                        logError("Can not unmarshal blob " + this.rowId + ":" + getIndex(timeSeriesGroup, ensembleMember) + ":" +
               this.systemActivityDescriptor.getId() + ":" + this.blobId + ":" + timeSeriesGroup.getLocationId() + " " +
               ExceptionUtils.getMessage(e), e);
         }
         catch (DataStoreException e1) {
            logError(e.getMessage(), e);
         }

         if (timeSeriesBlobs != null && e.getMessage() != null && e.getMessage().contains("tag missing"))
            timeSeriesBlobs.clearCaches();

         markLoadFailed();
         return null;
      }
   }

                     /**
                      * Marks the blob failed when its start time is not a valid time of the time
                      * step; a blob that already failed is left alone.
                      */
                     public void checkStartTime(TimeStep timeStep) {
                                                       if (loadFailed)
         return;
                                                       if (timeStep.isValidTime(period.getStartTime()))
         return;
      logError("Start time in database is not valid according to time step "
         + rowId + ":" + systemActivityDescriptor.getId() + ":" + blobId + " "
         + new Date(period.getStartTime()) + " " + timeStep, null);
      markLoadFailed();
                                                   }

   /**
    * Reads the type id byte written by the modifier constructor, picks the scalar or the coverage
    * array type from the group, and lets that type's unmarshaller read the rest. Any failure is
    * logged and gives null.
    */
   public TimeSeriesModifier toTimeSeriesModifier(TimeSeriesGroup timeSeriesGroup, TimeStep requiredTimeStep, Geometry requiredGeometry, byte[] bytes) {
       Arguments.require.notNull(bytes);
                                       if (modifierDescriptor == ModifierDescriptor.NONE)
         throw new IllegalStateException("modifier == ModifierDescriptor.NONE; call toTimeSeriesArray");
       try {
                                                               try(FastDataInputStream dataInputStream = new FastDataInputStream(new ByteArrayInputStream(bytes))) {
                                                                   TimeSeriesModifierType type = TimeSeriesModifierType.getByIntId(dataInputStream.readByte());
               TimeSeriesArray.Type arrayType = timeSeriesGroup.isScalarOrSample() ? TimeSeriesArray.Type.SCALAR : TimeSeriesArray.Type.COVERAGE;
                                                               return type.getUnmarshaller().unmarshal(arrayType, requiredTimeStep, dataInputStream, requiredGeometry);
                                                           }
                                           }
       catch (Exception e) {
           logError("Can not unmarshal blob " + rowId + ":" + systemActivityDescriptor.getId() + ":" + blobId + ":" +
                   timeSeriesGroup.getLocationId() + " " + ExceptionUtils.getMessage(e), e);
           return null;
       }
   }

   /**
    * Skips a message equal to the previous one, so repeated reads of a broken blob log once. A
    * null message is logged as empty text.
    */
   private void logError(String message, Throwable t) {
      if (message == null)
         message = "";
      if (message.equals(lastErrorMessage))
         return;
      log.error("LocalDataStore.Error: " + message, t);
      lastErrorMessage = message;
   }

   public TimeSeriesGroup getTimeSeriesGroup() {
      return timeSeriesGroup;
   }

   public Ensemble getEnsembleMembers() {
      return ensembleMembers;
   }

   public String getModuleInstanceId() {
      return moduleInstanceId;
   }

                                                                          /**
                                                                           * Region config blobs are non-modifier blobs at
                                                                           * synch level 99 holding rating curves, lookup
                                                                           * tables or historical events.
                                                                           */
                                                                          public boolean isRegionConfigBlob() {
                     if (synchLevel != 99)
         return false;
                     if (timeSeriesGroup.isModifier())
         return false;
                     if (timeSeriesGroup.getValueType() == TimeSeriesValueType.RATING_CURVE)
         return true;
                        if (timeSeriesGroup.getValueType() == TimeSeriesValueType.LOOKUP_TABLE)
                            return true;
                        return timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT;
                        }

                                                   /**
                                                    * Fields are joined with colons. The forecast time
                                                    * is shown only when it differs from the period
                                                    * start, and ensemble members only when there are
                                                    * more than the main one.
                                                    */
                                                   @Override
   public String toString() {
      List<Object> list = new ArrayList<>();
      if (!saved)
         list.add("unsaved");
      list.add(rowId);
      list.add(systemActivityDescriptor.getId());
      list.add(blobId);
                                       if (externalForecastingStartTime != Long.MIN_VALUE && externalForecastingStartTime != period.getStartTime())
         list.add(new Date(externalForecastingStartTime));
      list.add(period);
      list.add(timeSeriesGroup);
      list.add(moduleInstanceId);
      if (ensembleMembers != Ensemble.ONLY_MAIN)
         list.add(ensembleMembers);
      return TextUtils.join(list, ':', (char) 0);
   }

   /**
    * Returns the shared empty array when all sub blobs are empty, null when the arrays are not
    * allocated, and otherwise the slot, which is null while not loaded.
    */
   public byte[] getBytes(int subBlobIndex) {
      if (allByteArraysEmpty)
         return Clasz.bytes.emptyArray();
        assert size > 0;
                    byte[][] bytes = this.bytes;
                                        if (bytes == null)
         return null;
      return bytes[subBlobIndex];
   }

   /**
    * A single sub blob uses the field, others use the header. Without a header, it returns
    * negative infinity, which maxSkipNaN in the merge constructor never picks over a real value.
    */
   public float getMaxValue(int index) {
      if (subBlobCount == 1)
         return maxValue;
      byte[] headerBytes = this.headerBytes;
      if (headerBytes == null)
                    return Float.NEGATIVE_INFINITY;
                                       return BinaryUtils.getFloat(headerBytes, getMaxValueHeaderPos(index));
   }

                     public float getMaxValue() {
      return maxValue;
   }

   /**
    * A single sub blob uses the field, others use the header; without a header, it returns -128.
    */
   public byte getConstantFlag(int index) {
      if (subBlobCount == 1)
         return constantFlag;
      byte[] headerBytes = this.headerBytes;
      if (headerBytes == null)
         return -128;
      return headerBytes[getConstantFlagHeaderPos(index)];

   }

                     public byte getConstantFlag() {
      return constantFlag;
   }

   /**
    * Only saved, non-failed, undeleted rows with stored bytes can be loaded.
    */
   public boolean isLoadable() {     if (!saved)
         return false;

      if (loadFailed)
         return false;

                     if (deleted)
         return false;

                     if (size == 0)
         return false;

                                                       assert size != 1;

      return true;
   }

                     /**
                      * True when some sub blob the query selects is not in memory. A whole-blob
                      * load means everything is there, and with all sub blobs empty only a missing
                      * header still needs a load.
                      */
                     public boolean isLoadRequired(TimeSeriesQueries timeSeriesQueries) {
      Arguments.require.notNull(timeSeriesQueries);
                     if (forEachLoadCounter > 0)
         return false;

      if (!isLoadable())
         return false;
                    if (allByteArraysEmpty)
                        return headerBytes == null;
                     byte[][] bytes = this.bytes;
                     if (bytes == null)
         return true;
                     if (!ObjectArrayUtils.containsNull(bytes))
                            return false;
                     EnsembleMember singleEnsembleMember = timeSeriesQueries.getSingleEnsembleMember();
                    if (singleEnsembleMember == null || timeSeriesQueries.getSingularTimeSeriesGroupCount() != 1)
                        return isLoadRequiredForAny(timeSeriesQueries, bytes);
                     TimeSeriesGroup timeSeriesGroup = timeSeriesQueries.getTimeSeriesGroups(0);
                     if (!timeSeriesQueries.contains(this, timeSeriesGroup, singleEnsembleMember.asList()))
                           return false;

      int index = getIndex(timeSeriesGroup, singleEnsembleMember);
        if (index == -1)
                            return false;
      return bytes[index] == null;
   }

                                                   /**
                                                    * Scans sub blobs in index order for one that is
                                                    * unloaded and selected by the query.
                                                    */
                                                   private boolean isLoadRequiredForAny(TimeSeriesQueries timeSeriesQueries, byte[][] bytes) {
                     TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
      Ensemble ensembleMembers = this.ensembleMembers;
      int subBlobIndex = 0;
      for (int j = 0, n1 = ensembleMembers.size(); j < n1; j++) {
         EnsembleMember ensembleMember = ensembleMembers.get(j);
         for (int k = 0, n2 = timeSeriesGroup.size(); k < n2; k++) {
            TimeSeriesGroup timeSeriesGroup1 = timeSeriesGroup.get(k);
                                                              if ((bytes == null || bytes[subBlobIndex] == null) && timeSeriesQueries.contains(this, timeSeriesGroup1, ensembleMember.asList()))
                                                               return true;
                                                           subBlobIndex++;
                                                       }
                                                   }
                                                       return false;
   }

                     /**
                      * The per-sub-blob count plus the whole-blob loads, which cover every sub
                      * blob.
                      */
                     int getLoadCounter(int index, AutoLock lock) {
      assert lock.isHeldByCurrentThread();
      short[] loadCounters = this.loadCounters;
      if (loadCounters == null)
         return forEachLoadCounter;
      else
         return loadCounters[index] + forEachLoadCounter;
   }

                     public int getLoadCounter(AutoLock lock) {
      assert lock.isHeldByCurrentThread();
      return loadCounter;
   }

   // this is order in which blobs are written to database and read back for an individual query
   public int getIndex(TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember) {
      // For example, with 3 members and a group of 4, member 1 and singular group 2 give 1 * 4 + 2
      // = 6. For a singular group, the member index alone is the sub blob index.
      Arguments.require
         .notNull(timeSeriesGroup)
         .notNull(ensembleMember)
         .isTrue(timeSeriesGroup.isResolved())
         .isTrue(timeSeriesGroup.isSingular())
                                       .not(this.timeSeriesGroup.isSingular() && this.timeSeriesGroup != timeSeriesGroup)
         .equals(timeSeriesGroup.isEnsemble(), ensembleMember != EnsembleMember.MAIN);

      int subBlobIndex = ensembleMembers.indexOf(ensembleMember);
                     if (subBlobIndex == -1)
         throw new IllegalArgumentException("ensembleMembers.indexOf(ensembleMember) == -1");
                     if (this.timeSeriesGroup.isSingular())
         return subBlobIndex;

      int subBlobIndex0 = this.timeSeriesGroup.getSingularGroupIndex(timeSeriesGroup);
                     if (subBlobIndex0 == -1)
         throw new IllegalArgumentException("timeSeriesGroup.getSingularGroupIndex(timeSeriesGroup) == -1");
      return subBlobIndex * this.timeSeriesGroup.size() + subBlobIndex0;
   }

   public boolean isTemporary() {
        return isTemporary(synchLevel, creationTime, expiryTime);
   }

   public boolean useTemporaryFile() {
      // Uses a temporary file when either the blob or its activity is temporary.
      return isTemporary() || systemActivityDescriptor.isTemporary();
   }

                     public static boolean isTemporary(int synchLevel, long creationTime, long expiryTime) {
                           // Data that never expires is never temporary, and
                           // UNCOMMITTED_SYNC_LEVEL is temporary at any other expiry. For example,
                           // level 9 created at t and expiring at t + 86400000 is temporary, but
                           // expiring at t + 2 days it is not.
                           if (expiryTime == Long.MAX_VALUE)
         return false;
      // synch level 9 data expiring within one day (plus 10 seconds) is temporary
      return synchLevel == 9 &&
                        expiryTime - creationTime <= 86410000L ||
                        synchLevel == UNCOMMITTED_SYNC_LEVEL;
   }

                                                   TimeSeriesBlob getMergedBlob(AutoLock lock) {
      assert lock.isHeldByCurrentThread();
      return mergedBlob;
   }

   /**
    * Follows mergedBlob links to the last blob of the merge chain; null when the blob was never
    * merged.
    */
   public TimeSeriesBlob getDeepestMergedBlob() {
      TimeSeriesBlob result = mergedBlob;
      if (result == null)
         return null;
      while (result.mergedBlob != null)
         result = result.mergedBlob;
      return result;
   }

   /**
    * hashCode is the blob id, so comparing it first cheaply rules out most other blobs before the
    * class check.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null) return false;
      if (this.hashCode() != o.hashCode())
         return false;
      if (TimeSeriesBlob.class != o.getClass())
         return false;
        return equals((TimeSeriesBlob)o);
   }

   /**
    * Identity is blob id, partition and activity, whatever the content or row id.
    */
   public boolean equals(TimeSeriesBlob that) {
      if (this == that) return true;
      if (that == null) return false;
      return blobId == that.blobId && partition == that.partition && systemActivityDescriptor.equals(that.systemActivityDescriptor);
   }

   @Override
   public int hashCode() {
        return blobId;
   }

       /**
        * Reads the packed row from the stream under the lock, loading only what the queries select
        * unless they are ALL. A newCacheClearCount other than -1 means the stream is a
        * ChunkedByteArrayInputStream with getPackedBytes' chunk layout, so sub blobs can be taken
        * as chunks instead of copied.
        */
       public void loadBytes(InputStream inputStream,
                         TimeSeriesQueries timeSeriesQueries,
                         int newCacheClearCount,
                             boolean keepHeaderBytes,
                         AutoLock lock) throws IOException {
      Arguments.require.notNull(timeSeriesQueries).notNull(inputStream);
      if (!isLoadable())
         throw new IllegalStateException("!isLoadable()");
      if (!isLoadRequired(timeSeriesQueries))
         throw new IllegalStateException("!isLoadRequired(timeSeriesQueries)");
                     assert lock.isHeldByCurrentThread();
                     assert mergedBlob == null;

                     TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;

                                                       // A single sub blob row is read whole; no header or
                                                       // position table exists.
                                                       if (subBlobCount == 1) {
            byte[] result = IOUtils.readBytes(inputStream, size);
            // Any byte left after size bytes means the stored size is wrong.
            if (inputStream.available() > 0 && inputStream.read() != -1)
                throw new IOException("Incorrect blob size");
            validateSingularBytes(timeSeriesGroup, result);
            loadedSubBlobSize = (int) MemorySizeUtils.sizeOf(result);
            this.bytes = new byte[][] { result };
            return;
        }

                     int headerSize = getHeaderSize();
      byte[] headerBytes = IOUtils.readBytes(inputStream, headerSize);
        // A multi-sub-blob row starts with its count header, never with an array stream marker.
        if (TimeSeriesUtils.isTimeSeriesArrayStream(headerBytes))
         throw new IOException("Not a multiple blob stream");                     int subBlobCount = BinaryUtils.getInt(headerBytes, 0);
                     if (subBlobCount != this.subBlobCount)
            throw new IOException("getBlobCount(headerBytes) != this.ensembleMembers.size() * this.timeSeriesGroup.size() " +
               subBlobCount + " != " + this.subBlobCount + " for " + this);
                     // A row made of only a header has no position table, because all its sub
                     // blobs are empty.
                     allByteArraysEmpty = headerSize == size;
      byte[] subBlobPositions = allByteArraysEmpty ? null : IOUtils.readBytes(inputStream, subBlobCount * 4);

                     // On the first load of a stored record, the header flags are checked and the
                     // empty and marshalled flags recomputed. The memory estimates cached from the
                     // old flags are then reset.
                     if (!validated) {
            validate(headerBytes, subBlobPositions);
            int minSubArraySize = getMinSubArraySize(subBlobPositions);
            someByteArraysEmpty = !allByteArraysEmpty && minSubArraySize == 0;
            allArraysMarshalled = minSubArraySize > 8;
            validated = true;
            maxLoadedSubBlobSize = -1;
            shallowLoadMemorySize = -1;
        }
        // The arrays are taken from the pool on first use, and empty sub blobs are marked with the
        // shared empty array so they never count as unloaded.
        if (bytes == null) {
                                                           allocatedArrays();
            initEmptyArrays(subBlobPositions);
        }
                     // A new cache generation swaps already loaded arrays for the new stream's
                     // chunks; the header is updated only if one is held.
                     if (newCacheClearCount != -1 && newCacheClearCount != cacheClearCount) {
         if (this.headerBytes != null)
               this.headerBytes = headerBytes;
            refreshBytes(inputStream);
            cacheClearCount = newCacheClearCount;
        }

                     // When some sub blob is not marshalled, its constant flag exists only in the
                     // header, so the header must stay.
                     if (keepHeaderBytes || !allArraysMarshalled)
                                                           this.headerBytes = headerBytes;

                     byte[][] bytes = this.bytes;                     assert bytes != null || timeSeriesGroup.isScalarOrSample();

       if (allByteArraysEmpty)
           return;                     assert subBlobPositions != null;
                     if (timeSeriesQueries != TimeSeriesQueries.ALL) {
            // Taking one chunk needs no empty sub blobs, because each empty one would shift the
            // chunk index away from 2 plus the sub blob index.
            boolean oneLoaded = newCacheClearCount >= 0 && !someByteArraysEmpty && tryLoadOneFromChunks(inputStream, timeSeriesQueries);
                        if (oneLoaded)
                            return;
        loadOneByOne(inputStream, subBlobPositions, timeSeriesQueries);
        return;
                                                   }
                     // A full load from a chunked stream without empty sub blobs takes the chunks
                     // directly; otherwise it reads positions and copies bytes.
                     if (newCacheClearCount != -1 && !someByteArraysEmpty)
         loadAllFromChunks(inputStream);
       else
           loadAllSlow(inputStream, subBlobPositions);
   }

       /**
        * Replaces each loaded sub blob array with the matching chunk of the new stream. Chunk j
        * starts at 2 and counts only non-empty sub blobs, so empty slots are skipped without
        * advancing it, while unloaded slots still advance it.
        */
       private void refreshBytes(InputStream inputStream) {
           if (allByteArraysEmpty)
               return;                    byte[][] chunks = ((ChunkedByteArrayInputStream)inputStream).getChunks();
          assert (chunks.length > 2);        assert (chunks.length <= 2 + bytes.length);
                     assert (someByteArraysEmpty || (chunks.length == 2 + bytes.length));
                     byte[][] bytes = this.bytes;
                     for (int i = 0, j = 2; i < bytes.length; i++) {
            byte[] b = bytes[i];
                                                               if (b == Clasz.bytes.emptyArray())
                     continue;
                                                               assert (b == null || chunks[j].length == b.length);
                                                               assert (b == null || chunks[j] != b);
            if (b != null)
               bytes[i] = chunks[j];
            j++;
        }
      }

   /**
    * Accepts modifiers, a bare 8-byte start time in a one-second period, coverage and scalar-map
    * bytes, or bytes with the array stream marker; anything else is not a single sub blob stream.
    */
   private void validateSingularBytes(TimeSeriesGroup timeSeriesGroup, byte[] bytes) throws IOException {
                            if (timeSeriesGroup.isModifier())
         return;
      else if (period.getDuration() == 1000 && bytes.length == 8)
         return;
      else if (timeSeriesGroup.getArrayType() == TimeSeriesArray.Type.COVERAGE)
         return;
      else if (timeSeriesGroup.getArrayType() == TimeSeriesArray.Type.SCALAR_MAP)
         return;
      else if (TimeSeriesUtils.isTimeSeriesArrayStream(bytes))
         return;
      else
         throw new IOException("Not a single blob stream " + bytes.length);
   }

   /**
    * Chunks 0 and 1 are the header and the position table, so sub blob i is chunk 2 + i.
    */
   private void loadAllFromChunks(InputStream inputStream) {
      byte[][] sourceChunks = ((ChunkedByteArrayInputStream)inputStream).getChunks();
      byte[][] resultChunks = bytes;
      assert sourceChunks.length == 2 + subBlobCount;
      ObjectArrayUtils.arraycopy(sourceChunks, 2, resultChunks, 0, resultChunks.length);
    loadedSubBlobSize = getMaxLoadedSubBlobSize();
   }

         /**
          * Returns true when the single queried sub blob is handled, even when it needs nothing;
          * false sends the caller to loadOneByOne. For example, sub blob 3 is taken from chunk 5.
          */
         private boolean tryLoadOneFromChunks(InputStream inputStream, TimeSeriesQueries timeSeriesQueries) {
        if (timeSeriesQueries.getSingularTimeSeriesGroupCount() != 1)
            return false;
                     EnsembleMember singleEnsembleMember = timeSeriesQueries.getSingleEnsembleMember();
      if (singleEnsembleMember == null)
         return false;
      TimeSeriesGroup timeSeriesGroups = timeSeriesQueries.getTimeSeriesGroups(0);
      int subBlobIndex = getIndex(timeSeriesGroups, singleEnsembleMember);
                     if (subBlobIndex == -1)
            return true;
                     if (!timeSeriesQueries.contains(this, timeSeriesGroups, singleEnsembleMember.asList()))
         return true;
                     byte[][] chunks = ((ChunkedByteArrayInputStream)inputStream).getChunks();
      assert chunks.length == 2 + subBlobCount;
                     byte[] b = chunks[2 + subBlobIndex];
      loadedSubBlobSize += MemorySizeUtils.sizeOf(b);
      bytes[subBlobIndex] = b;
      return true;
   }

       /**
        * Reads every unloaded sub blob in index order, skipping forward over loaded ones. Table
        * entries are offsets within the row, and bytesPosition tracks the stream offset, starting
        * right after the header and the table. Ascending offsets keep every skip non-negative.
        */
       private void loadAllSlow(InputStream inputStream, byte[] subBlobPositions) throws IOException {
            int bytesPosition = 0 + getHeaderSize() + subBlobPositions.length;
                     byte[][] bytes = this.bytes;
                     for (int i = 0; i < bytes.length; i++) {
                            if (bytes[i] != null)
                                continue;
                     int bytesSize = getBytesSize(subBlobPositions, i);
                     if (bytesSize < 1 && log.isDebugEnabled())
               log.debug("Invalid value for blobSize");
                     assert bytesSize > 0;

                     int bytesPos = getBytesPos(subBlobPositions, i);

            IOUtils.skipFullyInterruptible(inputStream, bytesPos - bytesPosition);

                                                           byte[] bytes0 = IOUtils.readBytes(inputStream, bytesSize);
                                                           bytesPosition = bytesPos + bytesSize;
                                                           bytes[i] = bytes0;
                                          }

          loadedSubBlobSize = getMaxLoadedSubBlobSize();
       }

       /**
        * Like loadAllSlow, but reads only the unloaded sub blobs the query selects, adding their
        * memory to loadedSubBlobSize.
        */
       private void loadOneByOne(InputStream inputStream, byte[] subBlobPositions, TimeSeriesQueries timeSeriesQueries) throws IOException {
            int bytesPosition = 0 + getHeaderSize() + subBlobPositions.length;
                    TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
            byte[][] bytes = this.bytes;
           int added = 0;
            int subBlobIndex = 0;
            for (int i2 = 0, n1 = ensembleMembers.size(); i2 < n1; i2++) {
                EnsembleMember ensembleMember = ensembleMembers.get(i2);
                for (int i3 = 0, n2 = timeSeriesGroup.size(); i3 < n2; i3++) {
                     if (bytes[subBlobIndex] == null && timeSeriesQueries.contains(this, timeSeriesGroup.get(i3), ensembleMember.asList())) {
                     int bytesSize = getBytesSize(subBlobPositions, subBlobIndex);
                                                               if (bytesSize < 1 && log.isDebugEnabled())
                         log.debug("Invalid value for blobSize");
                                                               assert bytesSize > 0;

                                                               int bytesPos = getBytesPos(subBlobPositions, subBlobIndex);

                     IOUtils.skipFullyInterruptible(inputStream, bytesPos - bytesPosition);

                                                              byte[] bytes0 = IOUtils.readBytes(inputStream, bytesSize);
                                                              bytesPosition = bytesPos + bytesSize;
                                                              bytes[subBlobIndex] = bytes0;
                         added += MemorySizeUtils.sizeOf(bytes0);
                                                           }
                     subBlobIndex++;
                }
            }
            loadedSubBlobSize += added;
        }

                                                   /**
                                                    * Drops the header when every sub blob is
                                                    * marshalled, then frees loaded sub blobs the query
                                                    * does not select. It stops at the first sub blob
                                                    * that holds a load count, leaving the rest as they
                                                    * are.
                                                    */
                                                   public void unloadUnwanted(TimeSeriesQueries timeSeriesQueries) {
                    if (allArraysMarshalled)
            headerBytes = null;
        if (timeSeriesQueries == TimeSeriesQueries.ALL)
            return;
        if (forEachLoadCounter > 0)
            return;
                    if (allByteArraysEmpty)
            return;
        short[] loadCounters = this.loadCounters;
                     byte[][] bytes = this.bytes;
                     int subBlobIndex = 0;
            for (int i2 = 0, n1 = ensembleMembers.size(); i2 < n1; i2++) {
                EnsembleMember ensembleMember = ensembleMembers.get(i2);
                for (int i3 = 0, n2 = timeSeriesGroup.size(); i3 < n2; i3++, subBlobIndex++) {
                                                               if (loadCounters != null && loadCounters[subBlobIndex] > 0)
                         return;
                                                               if (timeSeriesQueries.contains(this, timeSeriesGroup.get(i3), ensembleMember.asList()))
                         continue;
                     byte[] b = bytes[subBlobIndex];
                     assert b != null;
                                                                if (b == Clasz.bytes.emptyArray())
                         continue;
                     loadedSubBlobSize -= MemorySizeUtils.sizeOf(b);
                     bytes[subBlobIndex] = null;
                                                           }
                }
   }

   public boolean isLoadFailed() {
      return loadFailed;
   }

   public void markLoadFailed() {
           loadFailed = true;
      }

       /**
        * Sub blobs of 8 bytes or less are allowed only for scalar or sample groups, and never for
        * modifiers. An unknown constant flag is allowed only for marshalled sub blobs.
        */
       private void validate(byte[] headerBytes, byte[] p) throws IOException {
          if (p == null)
             return;
                     int constantFlagHeaderPos = getConstantFlagHeaderPos(0);
                     for (int i = 0; i < subBlobCount; i++) {
                            boolean marshaled = getBytesSize(p, i) > 8;
                     if (!marshaled && !timeSeriesGroup.getValueType().isScalarOrSample())
                        throw new IOException("non-marshalled array only allowed for scalars");
                     if (!marshaled && timeSeriesGroup.isModifier())
                    throw new IOException("non-marshalled  array not allowed for modifiers");
                     byte b = headerBytes[constantFlagHeaderPos + i];
               if (!TimeSeriesArray.isValidFlag(b) && !(b == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN && marshaled))
                    throw new IOException("Unknown flag " + b);
            }
        }

   /**
    * Marks every zero-length sub blob with the shared empty array. This is only needed when some,
    * but not all, are empty.
    */
   private void initEmptyArrays(byte[] p) {
                    assert ObjectArrayUtils.countNull(bytes, 0, bytes.length) == bytes.length;
                     if (!someByteArraysEmpty)
            return;
        for (int i = 0; i < bytes.length; i++)
            if (getBytesSize(p, i) <= 0)
                bytes[i] = Clasz.bytes.emptyArray();
    }
                   
                     private static int getBytesPos(byte[] p, int subBlobIndex) {
      // Reads entry i of the position table, an int at 4 * i.
      return BinaryUtils.getInt(p, 4 * subBlobIndex);
   }
                    
    /**
     * Length of a sub blob from the position table. An entry equal to the row size marks an empty
     * last sub blob; otherwise the length is the next entry, or the row size for the last, minus
     * this one. For example, entries 22 and 122 with size 122 give lengths 100 and 0.
     */
    private int getBytesSize(byte[] p, int subBlobIndex) {
        if (p == null)
            return 0;                     int pos = getBytesPos(p, subBlobIndex);
                     if (pos == size)
            return 0;                     int nextPos = subBlobIndex + 1 < subBlobCount ? getBytesPos(p, subBlobIndex + 1) : size;
                     return nextPos - pos;
    }
                    
    /**
     * Shortest sub blob, 0 without a position table; 0 means some sub blob is empty and more than
     * 8 means all are marshalled.
     */
    private int getMinSubArraySize(byte[] subBlobPositions) {
        if (subBlobPositions == null)
            return 0;

        int result = Integer.MAX_VALUE;
        for (int i = 0; i < subBlobCount; i++)
            result = Math.min(result, getBytesSize(subBlobPositions, i));

        return result;
    }

   public long getExpiryTimeSpanMillis() {
      // Never-expiring blobs report Long.MAX_VALUE; others report expiry minus creation time.
      if (expiryTime == Long.MAX_VALUE)
         return Long.MAX_VALUE;
      else
         return expiryTime - creationTime;
   }

                        /**
                         * Only a one-value scalar with no comments, users, properties or ranges,
                         * and with all its constant sources and states zero, can be stored without
                         * marshalling; its value is then fully described by the constant flag.
                         */
                        private static boolean isMarshalRequired(TimeSeriesArray result) {
                     if (!result.isScalar())
         return true;
      if (result.size() > 1)
         return true;
      if (result.containsComments())
         return true;
      if (result.containsUsers())
         return true;
      if (result.containsProperties())
         return true;
        if (result.containsRanges())
                            return true;
                     assert result.size() == 1;

                                                       assert result.getConstantFlag() != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
      if (result.getConstantFlagSource() != 0)
         return true;
      if (result.getConstantColumnsFlagSource() != 0)
                    return true;
        if (result.getConstantValueSource() != 0)
            return true;
        if (result.getConstantState() != 0)
                    return true;
                     if (result.getConstantOutOfDetectionRangeFlag() != 0)
                    return true;
                            return false;
                 }

                     public int getSize() {
      return size;
   }

                     public int getCompressedSize() {
      // Estimated stored size. For example, 1000 bytes at a 40 percent ratio give 600.
      return (int) (size * (100L - blobGZipCompressionRatio) / 100L);
   }

                     /**
                      * Counts only the memory of in-memory segment resources; slots already
                      * holding stored resources add nothing.
                      */
                     public int getUnsavedBytesSegmentsSize() {
                                                       BytesSegmentResourceWrapper[] unsavedBytesSegments = this.unsavedBytesSegments;
      if (unsavedBytesSegments == null)
         return 0;
      int result = 0;
      for (BytesSegmentResourceWrapper wrapper : unsavedBytesSegments) {
         if (wrapper == null)
            continue;
         BytesSegmentResource segmentResource = wrapper.getResource();
         if (segmentResource instanceof MemoryBytesSegmentResource)
                            result += MemorySizeUtils.sizeOf(((MemoryBytesSegmentResource) segmentResource).getArrays());
                     }
                            return result;
   }

                     public byte getBlobGZipCompressionRatio() {
      return blobGZipCompressionRatio;
   }

                                        public byte getAverageSegmentsGZipCompressionRatio() {
      return averageSegmentsGZipCompressionRatio;
   }

                                                   /**
                                                    * Only an unsaved blob can be marked, and only once.
                                                    */
                                                   public void markTimeMerged(AutoLock lock) {
                            if (saved)
               throw new IllegalStateException("saved");
            if (timeMerged)
               throw new IllegalStateException("Blob is already marked as time merged");
                assert lock.isHeldByCurrentThread();
                timeMerged = true;
    }

                     /**
                      * Unsaved segments must be swapped out by freeUnsavedSegments before the blob
                      * is marked saved.
                      */
                     void markSaved(AutoLock lock) {
      if (saved)
               throw new IllegalStateException("Blob is already marked as saved");
                assert lock.isHeldByCurrentThread();
                assert unsavedBytesSegments == null;
                saved = true;
    }

    void markUnsaved(AutoLock lock) {
        if (!saved)
            throw new IllegalStateException("Blob is already marked as unsaved");
        assert lock.isHeldByCurrentThread();
        saved = false;
    }

   public boolean isSaved() {
      return saved;
   }

                     /**
                      * Refuses negative handles, changing a handle once set, and deleted blobs.
                      */
                     public void setBlobHandle(long blobHandle) {
      Arguments.require.notNegative(blobHandle);
      if (this.blobHandle != -1 && this.blobHandle != blobHandle)
         throw new IllegalStateException("Blob handle can not be changed");
                     if (deleted)
         throw new IllegalStateException("Blob is deleted");
                     this.blobHandle = blobHandle;
   }

                     public void setBlobGZipCompressionRatio(byte blobGZipCompressionRatio) {
      this.blobGZipCompressionRatio = blobGZipCompressionRatio;
   }

                     public void setAverageSegmentsGZipCompressionRatio(byte averageSegmentsGZipCompressionRatio) {
      this.averageSegmentsGZipCompressionRatio = averageSegmentsGZipCompressionRatio;
   }

                                                       void resetBlobHandle() {
      blobHandle = -1;
                    }

   /**
    * Descriptors and moduleInstanceId are compared by reference, not by value.
    */
   boolean equalsIgnoreTimeSeriesGroupAndTimes(TimeSeriesBlob blob) {
                 if (blob.systemActivityDescriptor != systemActivityDescriptor)
         return false;
                     if (blob.modifierDescriptor != modifierDescriptor)
         return false;
                     if (blob.externalForecastingStartTime != externalForecastingStartTime)
         return false;
                  if (blob.moduleInstanceId != moduleInstanceId)
                    return false;
                     if (blob.synchLevel != synchLevel)
         return false;
                     return true;
   }

   /**
    * Row size apart from the blob payload: group columns, other columns, and the storage overhead
    * of the large object beyond its compressed size. For example, a compressed size of 1000 adds
    * 1508 - 1000 = 508.
    */
   public long getDatabaseRowSizeWithoutBlob() {
                    long result = 0;
      result += getTimeSeriesGroupRowSize(timeSeriesGroup, moduleInstanceId, ensembleMembers);
      result += getDatabaseRowSizeWithoutBlobAndGroup();
                     int compressedSize = getCompressedSize();
      result += getLobSize(compressedSize) - compressedSize;
      return result;
   }

   /**
    * Sums fixed byte counts per column with textual id lengths: the activity id plus one,
    * partition and partition count digits with two separators when partitioned, blob id digits
    * plus one, and modifier id digits plus one, or one byte without a modifier.
    */
   public long getDatabaseRowSizeWithoutBlobAndGroup() {
      int result = 0;
      result += 4;
      result += systemActivityDescriptor.getIdLength() + 1;
                     if (partition != -1) {
         result++;
         result += TextUtils.getNumberOfDigits(partition);
                            result++;
         result += TextUtils.getNumberOfDigits(systemActivityDescriptor.getPartitionCount());
      }
                     result += TextUtils.getNumberOfDigits(blobId) + 1;
                     result++;
                     result += modifierDescriptor == ModifierDescriptor.NONE ? 1 : TextUtils.getNumberOfDigits(modifierDescriptor.getModifierId()) + 1;
                     result += 5;
                     result += 5;
                     result += 16;
                     result += 9;
                     result += 9;
                     result += 8;
                            result += 8;
                     result += 4;
                            result += 4;
                     result += 4;
                            result += 4;
                            return result;
   }

              /**
               * Text columns count length plus one, falling back to the given default, and the
               * ensemble members count their packed length plus one.
               */
              private static int getTimeSeriesGroupRowSize(TimeSeriesGroup timeSeriesGroup,
                                                       String moduleInstanceId, Ensemble ensembleMembers) {
      int result = 0;
      result += getStringDiskSpace(moduleInstanceId, "none");
                     result += getStringDiskSpace(timeSeriesGroup.getParameterIdSequence(), "none");
                     result += getStringDiskSpace(timeSeriesGroup.getQualifierSetId(), null);
                     result += getStringDiskSpace(timeSeriesGroup.getLocationIdSequence(), null);
                     result += getStringDiskSpace(timeSeriesGroup.getEncodedTimeStep(), null);
                     result += getStringDiskSpace(timeSeriesGroup.getEncodedAggregationPeriod(), null);
                     result += getStringDiskSpace(timeSeriesGroup.getEncodedCycle(), null);
                     result += 4;
                     result += 4;
                     int size = EnsembleMemberIdUtils.getPackedLength(ensembleMembers, 2000);
                     result += size + 1;
                     return result;
                 }

      /**
       * Null when the blob has no unsaved segments.
       */
      public TimeSeriesBlobUnsavedSegments getUnsavedSegments() {
         BytesSegmentResourceWrapper[] unsavedBytesSegments = this.unsavedBytesSegments;
         if (unsavedBytesSegments == null)
            return null;
         return new TimeSeriesBlobUnsavedSegments(unsavedBytesSegments);
   }

                     /**
                      * Only the resources inside the wrappers are swapped. A merged blob and its
                      * sources hold the same wrapper objects, so all of them see the stored
                      * resource.
                      */
                     public void freeUnsavedSegments(BytesSegmentsTimeSeriesBlobResource[] resources) {
      BytesSegmentResourceWrapper[] unsavedBytesSegments = this.unsavedBytesSegments;
      if (unsavedBytesSegments == null)
         return;
      this.unsavedBytesSegments = null;
                                                       for (int i = 0; i < unsavedBytesSegments.length; i++) {
            BytesSegmentResourceWrapper segmentResourceWrapper = unsavedBytesSegments[i];
            if (segmentResourceWrapper != null)
               segmentResourceWrapper.setResource(resources[i]);
         }
                                                   }

   private int getUnsavedSegmentCount() {
      return TimeSeriesBlobUnsavedSegments.getUnsavedSegmentCount(unsavedBytesSegments);
   }

       /**
        * Puts the segment info in front of each sub blob that has segments and still starts with
        * the array stream marker, growing size by the prefix length. A prefixed sub blob loses the
        * marker, so a second call leaves it alone.
        */
       public void prefixBytesWithSegmentInfoWhenNotAlreadyDone(TimeSeriesBlobUnsavedSegments unsavedSegments) throws Exception {
                     byte[][] bytes = this.bytes;
      for (int i = 0; i < bytes.length; i++) {

                                                           byte[] b = bytes[i];
         assert b != null;
                                                           if (unsavedSegments.getSubBlobSubSegmentCount(i) == 0)
            continue;
                                                           if (!TimeSeriesUtils.isTimeSeriesArrayStream(b))
            continue;
                                                           ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                           try (FastDataOutputStream dos = new FastDataOutputStream(baos)) {
                     unsavedSegments.writeSegmentInfo(dos, i);
                                                           }
                                                           assert b.length > 8;
                     byte[] segmentInfoBytes = baos.toByteArray();
                     size += segmentInfoBytes.length;
                     bytes[i] = ByteArrayUtils.join(segmentInfoBytes, b);
            }
                    }

   /**
    * Builds the row as chunks: the header, the position table, then each non-empty sub blob in
    * order. A single sub blob row is just its bytes, and an all-empty row just its header. Every
    * sub blob must be in memory.
    */
   public byte[][] getPackedBytes() {
      if (isLoadRequired(TimeSeriesQueries.ALL))
         throw new IllegalStateException("isLoadRequired(TimeSeriesQueries.ALL)");
      if (size == 0) {
         assert subBlobCount == 1;
         assert allByteArraysEmpty;
         return Clasz.byteArrays.emptyArray();
      }
      if (subBlobCount == 1)
         return new byte[][] { bytes[0] };

      assert bytes.length == subBlobCount;
      if (headerBytes.length != getHeaderSize())
         throw new IllegalStateException("headerBytes.length != getHeaderSize() for " + rowId + " " + timeSeriesGroup);
                        if (allByteArraysEmpty)
                            return new byte[][] { headerBytes };
                     int ignoredSubBlobCount = someByteArraysEmpty ? ObjectArrayUtils.countReference(bytes, Clasz.bytes.emptyArray()) : 0;
                     byte[][] result = new byte[2 + subBlobCount - ignoredSubBlobCount][];
                     int position = 0;
                     result[position++] = headerBytes;
                     byte[] p = new byte[4 * subBlobCount];
                     result[position++] = p;
                     int pos = headerBytes.length + p.length;
                     for (int subBlobIndex = 0, n = bytes.length; subBlobIndex < n; subBlobIndex++) {

                                                                       byte[] b = bytes[subBlobIndex];
      
                                                                       // An empty sub blob gets the offset of the next
                                                                       // data, so its length reads as 0. For example, with
                                                                       // a 14-byte header, 8 table bytes and sub blobs of
                                                                       // 100 and 0 bytes, the entries are 22 and 122.
                                                                       BinaryUtils.putInt(p, subBlobIndex * 4, pos);
      
                                                                       if (b.length == 0) {
                                                                           assert someByteArraysEmpty;
         }
                                                                       else {
                                                                           result[position++] = b;
            pos += b.length;
                                                                       }
                     }

                     assert position == result.length;
                     assert ByteArrayUtils.countElements(result) == size;
      return result;
   }

   private int getHeaderSize() {
        // Count int, max value float and flag byte per sub blob; for example, 3 sub blobs give 4 +
        // 12 + 3 = 19, and a single one 0.
        return subBlobCount == 1 ? 0 : 4 + 4 * (subBlobCount) + 1 * subBlobCount;
   }

              /**
               * True when every blob has the same period as the first.
               */
              private static boolean isPeriodShared(TimeSeriesBlob[] blobs) {
        TimeSeriesBlob firstBlob = blobs[0];
        for (int i = 1; i < blobs.length; i++)
         if (!blobs[i].period.equals(firstBlob.period))
            return false;
      return true;
   }

                     public static TimeSeriesBlob[] remainEnabledModifiers(TimeSeriesBlob[] blobs) {
                            // Keeps only blobs whose modifier descriptor is enabled.
                            return clasz.newArrayFromWhere(blobs, blob -> blob.modifierDescriptor.isEnabled());
                    }

   /**
    * Returns maxAdditionalLoadMemorySize + 1 as soon as the running sum exceeds the budget, so
    * callers only learn that it is over.
    */
   public static long getAdditionalLoadMemorySizeStillToLoad(TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries, long maxAdditionalLoadMemorySize) {
      long result = 0;
        for (TimeSeriesBlob blob : blobs) {
         result += blob.getAdditionalLoadMemorySizeStillToLoad(timeSeriesQueries);
                            if (result > maxAdditionalLoadMemorySize)
               return maxAdditionalLoadMemorySize + 1;
                    }
                     return result;
   }

             public static long getAdditionalLoadMemorySize(TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries) {
      long result = 0;
        for (TimeSeriesBlob blob : blobs)
         result += blob.getAdditionalLoadMemorySize(timeSeriesQueries);
                            return result;
   }

               /**
                * Collects loadable blobs up to a memory budget. Blobs averaging at most 1000 bytes
                * per sub blob come first, then the larger ones, and each pass stops at the first
                * blob that would push the total over maxByteCount.
                */
               public static TimeSeriesBlob[] getLoadableTillByteCount(TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries, long maxByteCount) {
                            TimeSeriesBlob[] result = clasz.newArray(blobs.length);
        long resultByteCount = 0;
        int resultLength = 0;
                     for (TimeSeriesBlob blob : blobs) {
         if (!blob.isLoadable())
            continue;
                            if (blob.getAverageByteCount() > 1000)
                                continue;
         resultByteCount += blob.getAdditionalLoadMemorySize(timeSeriesQueries);
                                                           if (resultByteCount > maxByteCount)
            break;
                                                       result[resultLength++] = blob;
        }
                    for (TimeSeriesBlob blob : blobs) {
         if (!blob.isLoadable())
            continue;
                            if (blob.getAverageByteCount() <= 1000)
                     continue;
         resultByteCount += blob.getAdditionalLoadMemorySize(timeSeriesQueries);
                            if (resultByteCount > maxByteCount)
               break;
            result[resultLength++] = blob;
        }
        return clasz.resizeArray(result, resultLength);
    }

           /**
            * Walks the range from its end toward its start, so the last blobs are taken first
            * until the budget is exceeded.
            */
           public static TimeSeriesBlob[] getLoadableTillByteCountReverse(TimeSeriesBlob[] timeSeriesBlobs, int position, int length,
                                                                           TimeSeriesQueries timeSeriesQueries, long maxByteCount) {
                            TimeSeriesBlob[] result = clasz.newArray(timeSeriesBlobs.length);
        long resultByteCount = 0;
        int resultLength = 0;
                     for (int i = position + length - 1; i >= position; i--) {
         TimeSeriesBlob blob = timeSeriesBlobs[i];
         if (!blob.isLoadable())
            continue;
         resultByteCount += blob.getAdditionalLoadMemorySize(timeSeriesQueries);
                                                           if (resultByteCount > maxByteCount)
            break;
                                                       result[resultLength++] = blob;
        }
        return clasz.resizeArray(result, resultLength);
    }

                     public static long getMemorySize(TimeSeriesBlob[] blobs) {
                            long result = 0;
        for (TimeSeriesBlob blob : blobs)
         result += blob.getMemorySize();
                            return result;
    }

   /**
    * Returns the same array when every blob needs loading, else a filtered copy.
    */
   public static TimeSeriesBlob[] getLoadRequiredBlobs(TimeSeriesBlob[] blobs, TimeSeriesQueries queries) {
                        if (!ObjectArrayUtils.anyMatch(blobs, blob -> !blob.isLoadRequired(queries)))
                                    return blobs;
                            return clasz.newArrayFromWhere(blobs, blob -> blob.isLoadRequired(queries));
    }

                     public static TimeSeriesBlob[] get(TimeSeriesBlob[] blobs, int synchLevel) {
                         // Returns the same array when every blob has that synch level, else a
                         // filtered copy.
                         if (!ObjectArrayUtils.anyMatch(blobs, blob -> blob.synchLevel != synchLevel))
                             return blobs;
                         return clasz.newArrayFromWhere(blobs, blob -> blob.synchLevel == synchLevel);
                     }

   public static TimeSeriesBlob[] sortByRowId(TimeSeriesBlob[] timeSeriesBlobs) {
            // Returns the input when it is already ascending by row id, else a sorted copy.
            if (isSortedByRowId(timeSeriesBlobs))
         return timeSeriesBlobs;
                            TimeSeriesBlob[] result = clasz.copyOfArray(timeSeriesBlobs);
        Arrays.sort(result, TimeSeriesBlob::rowIdComparator);
        return result;
   }

   private static boolean isSortedByRowId(TimeSeriesBlob[] timeSeriesBlobs) {
                            if (timeSeriesBlobs.length == 0)
         return true;
      long rowId = timeSeriesBlobs[0].rowId;
                    for (TimeSeriesBlob blob : timeSeriesBlobs) {
         long blobrowId = blob.rowId;
            if (blobrowId < rowId)
               return false;
            rowId = blobrowId;
        }
        return true;
    }

      public static void markDeleted(TimeSeriesBlob[] blobs, AutoLock lock) {                        assert lock.isHeldByCurrentThread();
                            for (TimeSeriesBlob blob : blobs)
                    blob.markDeleted(lock);
    }

                                        /**
                                         * A text counts its length plus one, the default counts
                                         * the same when the text is null, and one byte is counted
                                         * when both are null.
                                         */
                                        private static int getStringDiskSpace(CharSequence sequence, String defaultSequence) {
                            if (sequence != null)
         return sequence.length() + 1;
      if (defaultSequence != null)
         return defaultSequence.length() + 1;
      return 1;
   }

   /**
    * Estimated storage of a large object. For example, 50 bytes give 8 + 50 + 50 = 108, 1000 bytes
    * give 8 + 1500 = 1508, and 5000 bytes round up to two 4096-byte units, giving 8200.
    */
   private static int getLobSize(int byteCount) {
      if (byteCount == 0)
         return 8;                     if (byteCount < 100)
         return 8 + 50 + byteCount;
                               if (byteCount < 0x1000)
         return 8 + 3 * byteCount / 2;                     int si = 0x1000;
                        return 8 + (byteCount % si == 0 ? byteCount / si : byteCount / si + 1) * si;
    }

                     public boolean isTimeMerged() {
                            return timeMerged;
   }

   public static long[] getRowIds(TimeSeriesBlob[] timeSeriesBlobs) {
                            long[] result = new long[timeSeriesBlobs.length];
      for (int i = 0; i < result.length; i++)
         result[i] = timeSeriesBlobs[i].rowId;
      return result;
   }

   public static int[] getBlobIds(TimeSeriesBlob[] timeSeriesBlobs) {
      int[] result = new int[timeSeriesBlobs.length];
      for (int i = 0; i < result.length; i++)
         result[i] = timeSeriesBlobs[i].blobId;
      return result;
   }

   /**
    * The one activity all blobs share, or null when the array is empty or the activities differ.
    */
   private static SystemActivityDescriptor getCommonSystemActivityDescriptor(TimeSeriesBlob[] timeSeriesBlobs) {
            if (timeSeriesBlobs.length == 0)
           return null;
                    SystemActivityDescriptor result = timeSeriesBlobs[0].systemActivityDescriptor;
            for (int i = 1; i < timeSeriesBlobs.length; i++) {
                    if (timeSeriesBlobs[i].systemActivityDescriptor != result)
                            return null;
            }
            return result;
   }

                     private static ObjectCounter<SystemActivityDescriptor> countSystemActivityDescriptors(TimeSeriesBlob[] timeSeriesBlobs) {
                       ObjectCounter<SystemActivityDescriptor> result = new ObjectCounter<>(2);
        for (TimeSeriesBlob blob : timeSeriesBlobs)
         result.increment(blob.systemActivityDescriptor);
                            return result;
    }

                              /**
                               * Registers loads for every blob under the lock; blobs whose group
                               * the queries do not contain are skipped.
                               */
                              static void incrementLoadCounter(TimeSeriesBlob[] timeSeriesBlobs,
                         TimeSeriesQueries timeSeriesQueries,
                         TimeSeriesBlobsCache loadedBlobsCache1, TimeSeriesBlobsCache loadedBlobsCache2,
                             AutoLock lock) {
                assert lock.isHeldByCurrentThread();
                for (TimeSeriesBlob blob : timeSeriesBlobs)
            blob.incrementLoadCounter(timeSeriesQueries, loadedBlobsCache1, loadedBlobsCache2, lock);
    }

           /**
            * Registers what the query loads in both caches. Unsaved, empty, unloaded or deleted
            * blobs are skipped, though time merged blobs are registered even when deleted. A fully
            * present blob is registered whole, a single-sub-blob blob otherwise not at all, and
            * other blobs per selected sub blob.
            */
           private void incrementLoadCounter(TimeSeriesQueries timeSeriesQueries,
                                             TimeSeriesBlobsCache loadedBlobsCache1,
                                             TimeSeriesBlobsCache loadedBlobsCache2,
                                                           AutoLock lock) {
                   if (!saved)
            return;
                    if (size == 0)
            return;
                    if (deleted && !timeMerged)
            return;                     byte[][] bytes = this.bytes;
                    if (bytes == null)
            return;
                    if (!timeSeriesQueries.contains(timeSeriesGroup))
            return;
                    boolean all = allByteArraysEmpty || forEachLoadCounter > 0 || !ObjectArrayUtils.containsNull(bytes);
                    // A whole-blob entry fits when the query takes everything, or when the blob
                    // has one sub blob that the query selects.
                    boolean any = timeSeriesQueries == TimeSeriesQueries.ALL || subBlobCount == 1 && timeSeriesQueries.contains(this, timeSeriesGroup.get(0), ensembleMembers);
                    // index 0xFFFF registers the whole blob in the cache
                    if (any && all) {                            if (forEachLoadCounter == 0 && loadedBlobsCache1.getMemorySize() < 20971520L) {
                                                                // The first cache takes the blob only when it is not
                                                                // yet loaded whole and holds under 20971520 bytes;
                                                                // the second, when given, always takes it. Each
                                                                // registration adds subBlobCount to both counters.
                                                                referenceCounter += subBlobCount;
                                                               loadCounter += subBlobCount;
                                                               forEachLoadCounter++;
                                                               loadedBlobsCache1.add(this, 0xFFFF, lock);
                                                           }
            if (loadedBlobsCache2 != null) {
                                                               referenceCounter += subBlobCount;
                                                               loadCounter += subBlobCount;
                                                                forEachLoadCounter++;
                                                                loadedBlobsCache2.add(this, 0xFFFF, lock);
                                                            }
            return;
                     }
                     if (subBlobCount == 1)
                        System.out.println();
        // A single sub blob blob that is not fully present has no per-sub-blob counts to register.
        if (subBlobCount == 1)
            return;
                     if (tryIncrementLoadCounterOnlyOne(timeSeriesQueries, loadedBlobsCache1, loadedBlobsCache2, lock))
            return;
        incrementLoadCounterOneByOne(timeSeriesQueries, loadedBlobsCache1, loadedBlobsCache2, lock);
    }

                    /**
                     * Counts a load for each loaded sub blob the query selects, under the same
                     * cache rules as whole-blob loads. The first cache gets each sub blob at most
                     * once, since it needs a zero count. Totals are kept in locals and written
                     * back at the end.
                     */
                    private void incrementLoadCounterOneByOne(TimeSeriesQueries timeSeriesQueries, TimeSeriesBlobsCache loadedBlobsCache1, TimeSeriesBlobsCache loadedBlobsCache2,
                                             AutoLock lock) {
                    byte[][] bytes = this.bytes;
                     int lc = loadCounter;
                     int rc = referenceCounter;
                     TimeSeriesGroup timeSeriesGroup1 = timeSeriesGroup;
                        Ensemble ensemble = ensembleMembers;
                     short[] loadCounters = this.loadCounters;
                     int subBlobIndex = 0;
                     int lastSubBlobIndex = -1;
                     short fc = forEachLoadCounter;
               for (int i2 = 0, n1 = ensemble.size(); i2 < n1; i2++) {
                     EnsembleMember ensembleMember = ensemble.get(i2);
                     for (int i3 = 0, n2 = timeSeriesGroup1.size(); i3 < n2; i3++, subBlobIndex++) {
                                                               if (bytes != null && bytes[subBlobIndex] == null)
                         continue;
                                                               if (timeSeriesQueries.contains(this, timeSeriesGroup1.get(i3), ensembleMember.asList())) {
                                                               if (fc == 0 &&
                                                                              loadCounters[subBlobIndex] == 0 && loadedBlobsCache1.getMemorySize() < 20971520L) {
                                                                   rc++;
                                                                   lc++;
                                                                   loadCounters[subBlobIndex]++;
                                                                   loadedBlobsCache1.add(this, subBlobIndex, lock);
                        lastSubBlobIndex = subBlobIndex;
                                                            }
                         if (loadedBlobsCache2 != null) {
                                                               rc++;
                                                               lc++;
                                                               loadCounters[subBlobIndex]++;
                                                       loadedBlobsCache2.add(this, subBlobIndex, lock);
                            lastSubBlobIndex = subBlobIndex;
                                                         }
                         }
                                           }
                     }
                     loadCounter = lc;
                     referenceCounter = rc;
                     lastLoadedIndex = lastSubBlobIndex;
                 }

           /**
            * Handles a query for one group and one member. It returns false when the query is
            * broader or does not select the sub blob, so the caller then goes through the sub
            * blobs one by one.
            */
           private boolean tryIncrementLoadCounterOnlyOne(TimeSeriesQueries timeSeriesQueries, TimeSeriesBlobsCache loadedBlobsCache1, TimeSeriesBlobsCache loadedBlobsCache2,
                                             AutoLock lock) {
               if (timeSeriesQueries.getSingularTimeSeriesGroupCount() != 1)
                               return false;
                     EnsembleMember singleEnsembleMember = timeSeriesQueries.getSingleEnsembleMember();
                    if (singleEnsembleMember == null)
                       return false;
                     TimeSeriesGroup timeSeriesGroup = timeSeriesQueries.getTimeSeriesGroups(0);
                     int subBlobIndex = getIndex(timeSeriesGroup, singleEnsembleMember);
                    if (subBlobIndex == -1)
                       return true;
                     if (!timeSeriesQueries.contains(this, timeSeriesGroup, singleEnsembleMember.asList()))
                   return false;
                     if (forEachLoadCounter == 0 && loadCounters[subBlobIndex] == 0 && loadedBlobsCache1.getMemorySize() < 20971520L) {
                     referenceCounter++;
                     loadCounter++;
                     loadCounters[subBlobIndex]++;
                     loadedBlobsCache1.add(this, subBlobIndex, lock);
                }
                                                            if (loadedBlobsCache2 != null) {
                        referenceCounter++;
                                                                loadCounter++;
                        loadCounters[subBlobIndex]++;
                                                                     loadedBlobsCache2.add(this, subBlobIndex, lock);
                                                                }
                        lastLoadedIndex = subBlobIndex;
                        return true;
                   }

   /**
    * Throws when two blobs share a row id.
    */
   public static RowIdSet getRowIdSet(TimeSeriesBlob[] blobs) {
                            RowIdSet rowIdSet = new RowIdSet(blobs.length);
                    for (TimeSeriesBlob blob : blobs)
               try {
                        rowIdSet.extend(blob.rowId);
               } catch (DuplicateException e) {
                   throw new IllegalArgumentException("Duplicate blob " + blob);
               }
            return rowIdSet;
   }

   public static IntSet getTimeSeriesGroups(TimeSeriesBlob[] blobs) {
      // Indexes of the blobs' groups; the initial capacity is capped at 100.
      IntSet intSet = new IntSet(Math.min(blobs.length, 100));
        for (TimeSeriesBlob blob : blobs)
         intSet.add(blob.timeSeriesGroup.getIndex());
                            return intSet;
   }

   public static boolean containsNonTemporary(TimeSeriesBlob[] blobs) {
                            for (TimeSeriesBlob blob : blobs) {
         if (blob.isTemporary())
                            continue;
                         return true;
                    }
                            return false;
    }

   /**
    * Null entries are skipped; ranges of at most one blob have no duplicates.
    */
   public static boolean containsDuplicateRowIds(TimeSeriesBlob[] timeSeriesBlobs, int pos, int length) {
      if (length <= 1)
         return false;
        RowIdSet rowIdSet = new RowIdSet(length);
        for (int i = pos, n = pos + length; i < n; i++) {
         TimeSeriesBlob blob = timeSeriesBlobs[i];
                                                           if (blob == null)
            continue;
                                                           if (!rowIdSet.add(blob.rowId))
                        return true;
                     }
                     return false;
   }

              /**
               * Period of one sub blob's data. Missing bytes give Period.NEVER, an empty sub blob
               * the blob period, and 8 bytes a single time at the stored start time. Otherwise the
               * period is read from the stream, with a coverage segment table skipped first. Read
               * failures are analysed, logged, and give Period.NEVER.
               */
              private Period getPeriod(TimeStep timeStep, TimeSeriesBlobs timeSeriesBlobs, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, boolean bypassCache) throws DataStoreException {
      byte[] bytes = timeSeriesBlobs.getBytes(this, getIndex(timeSeriesGroup, ensembleMember), bypassCache);      if (bytes == null)
         return Period.NEVER;
      if (bytes.length <= 8) {
         if (bytes == Clasz.bytes.emptyArray())
            return period;
         return Period.create(BinaryUtils.getLong(bytes, 0));
      }
      try {
                                                               try(FastDataInputStream dataInputStream = new FastDataInputStream(bytes)) {
                                                                   if (timeSeriesGroup.getArrayType() == TimeSeriesArray.Type.COVERAGE && !TimeSeriesUtils.isTimeSeriesArrayStream(bytes))
                                                                       skipBytesSegmentResource(dataInputStream);
              return TimeSeriesUtils.getPeriod(timeStep, dataInputStream);
                                                           }
      }
      catch (Exception e) {
         try {
              timeSeriesBlobs.analyzeBlobCorruption(this, timeSeriesGroup, ensembleMember, bytes, e);
                        logError("Can not unmarshal blob " + rowId + ":" + getIndex(timeSeriesGroup, ensembleMember) +
              ":" + systemActivityDescriptor.getId() + ":" + blobId + ":" + timeSeriesGroup.getLocationId() + " " +
              ExceptionUtils.getMessage(e), e);
         }
         catch (DataStoreException e1) {
            logError(e.getMessage(), e);
         }
         return Period.NEVER;
      }
   }

              /**
               * Value count of one sub blob: 0 when the bytes are missing or unreadable, and 1 for
               * an empty or 8-byte sub blob.
               */
              private int getSize(TimeSeriesBlobs timeSeriesBlobs, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, boolean bypassCache) throws DataStoreException {
      byte[] bytes = timeSeriesBlobs.getBytes(this, getIndex(timeSeriesGroup, ensembleMember), bypassCache);
      if (bytes == null)
         return 0;
      if (bytes.length <= 8)
         return 1;
      try {
         return TimeSeriesUtils.getSize(new FastDataInputStream(bytes));
      }
      catch (Exception e) {                     try {
              timeSeriesBlobs.analyzeBlobCorruption(this, timeSeriesGroup, ensembleMember, bytes, e);
                        logError("Can not unmarshal blob " + rowId + ":" + getIndex(timeSeriesGroup, ensembleMember) +
              ":" + systemActivityDescriptor.getId() + ":" + blobId + ":" + timeSeriesGroup.getLocationId() + " " +
              ExceptionUtils.getMessage(e), e);
         }
         catch (DataStoreException e1) {
            logError(e.getMessage(), e);
                     }
            return 0;
    }
         }

           /**
            * Plans amalgamation reads. Each blob's period and value count, from the time step when
            * equidistant and from the data otherwise, are sorted by period and merged greedily.
            * When a merge would cross too wide a gap or get too large, the merged period is
            * emitted, trimmed against the last emitted one, and a new merge starts.
            */
           public static Period[] getAmalgamatePeriods(TimeSeriesBlob[] timeSeriesBlobs, int pos, int length, TimeStep timeStep,
                                   TimeSeriesBlobs timeSeriesBlobs0, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, boolean bypassCache) throws DataStoreException {
        Arguments.require.notNullArrayWithValidPosLength(timeSeriesBlobs, pos, length).notNull(timeSeriesGroup);
      if (length == 0)
            return Period.clasz.emptyArray();
        if (length == 1) {
         return new Period[]{timeSeriesBlobs[pos].getPeriod(timeStep, timeSeriesBlobs0, timeSeriesGroup, ensembleMember, bypassCache)};
        }
      Box<Period, Integer>[] blobCounts = new Box[length];

                                       int startPos = pos;
        int endPos = pos + length;
                          int blobIndex = 0;
                               while (startPos < endPos) {
          TimeSeriesBlob blob = timeSeriesBlobs[startPos];
                     Period period = blob.getPeriod(timeStep, timeSeriesBlobs0, timeSeriesGroup, ensembleMember, bypassCache);
                     int blobCount = timeStep.isEquidistantMillis() ? timeStep.getNrOfTimesInPeriod(period) : blob.getSize(timeSeriesBlobs0, timeSeriesGroup, ensembleMember, bypassCache);
                     blobCounts[blobIndex] = new Box<>(period, blobCount);
                            startPos++;
                                                           blobIndex++;
                                                       }

                                       Arrays.sort(blobCounts, Comparator.comparing(Box::getObject0));

                     Period[] results = (Period[]) Period.clasz.newArray(length);
                     Box<Period, Integer> box = blobCounts[0];
         Period mergedPeriod = box.getObject0();
         int mergedCount = box.getObject1();
                     Period fillerPeriod = null;
                     int resultLength = 0;
                     for (int i = 1; i < results.length; i++) {
                            box = blobCounts[i];
            Period period = box.getObject0();
                                                           // Periods already covered by the last emitted period
                                                           // or by the current merge add nothing.
                                                           if (fillerPeriod != null && fillerPeriod.contains(period))
               continue;
                                                           if (mergedPeriod.contains(period))
               continue;
            int additionalCount = box.getObject1();                            int newCount = mergedCount + additionalCount;
            int gapTimeStepCount = getGapTimeStepCount(mergedPeriod, period, timeStep);
            newCount += gapTimeStepCount;
                            // Joins while the gap has under 1000 time steps and the joined count
                            // stays under 100000. For example, counts 11 and 4 with a 2-step gap
                            // give 17 and join.
                            if (gapTimeStepCount < 1000 && newCount < 100000) {
                                                               mergedPeriod = mergedPeriod.join(period);
               mergedCount = newCount;
            }
            else {
               // preventOverlap drops a period the last emitted one covers, returning
               // Period.NEVER.
               Period nonOverlappingPeriod = preventOverlap(mergedPeriod, fillerPeriod, timeStep);
               if (nonOverlappingPeriod != Period.NEVER) {
                              fillerPeriod = nonOverlappingPeriod;
                              results[resultLength++] = nonOverlappingPeriod;
                                                               }
               mergedPeriod = period;
               mergedCount = additionalCount;
            }
        }
                           // The period still being merged is appended last.
                           results[resultLength++] = mergedPeriod;

                            return (Period[]) Period.clasz.resizeArray(results, resultLength);
      }

                     /**
                      * One period per blob in range order, read from the given group and member's
                      * sub blob.
                      */
                     public static Period[] getPeriods(TimeSeriesBlob[] timeSeriesBlobs, int pos, int length, TimeStep timeStep,
                                   TimeSeriesBlobs timeSeriesBlobs0, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, boolean bypassCache) throws DataStoreException {
                    Arguments.require.notNullArrayWithValidPosLength(timeSeriesBlobs, pos, length).notNull(timeSeriesGroup);
      if (length == 0)
         return Period.clasz.emptyArray();

      Period[] results = new Period[length];
                     int resultLength = 0;
                           int startPos = pos;
        int endPos = pos + length;
                    while (startPos < endPos) {
         TimeSeriesBlob blob = timeSeriesBlobs[startPos];
                            Period period = blob.getPeriod(timeStep, timeSeriesBlobs0, timeSeriesGroup, ensembleMember, bypassCache);
               results[resultLength++] = period;
                              startPos++;
                     }
                            return results;
    }

   /**
    * Trims a period so it starts after the previous emitted one. A contained period gives
    * Period.NEVER; a zero-length period, or one starting after the previous end, is kept.
    * Otherwise the start moves to the next time step after that end, or 1 ms after it for
    * irregular steps.
    */
   private static Period preventOverlap(Period currentPeriod, Period previousFillerPeriod, TimeStep timeStep) {
        if (previousFillerPeriod == null)
         return currentPeriod;
                     if (previousFillerPeriod.contains(currentPeriod))
         return Period.NEVER;
                     if (currentPeriod.getDuration() == 0) {
            return currentPeriod;
                     }
        if (currentPeriod.getStartTime() > previousFillerPeriod.getEndTime()) {
                           return currentPeriod;
      }
      long startTime = timeStep == IrregularTimeStep.INSTANCE ? previousFillerPeriod.getEndTime()+1 : timeStep.nextTime(previousFillerPeriod.getEndTime());
      currentPeriod = new Period(startTime, currentPeriod.getEndTime());
                      return currentPeriod;
    }

   /**
    * Number of time steps between two periods that share no time; 0 when they share a time or the
    * step is irregular.
    */
   private static int getGapTimeStepCount(Period leftPeriod, Period rightPeriod, TimeStep timeStep) {
      if (leftPeriod.isAnyTimeCommon(rightPeriod))
         return 0;
                     if (timeStep == IrregularTimeStep.INSTANCE)
         return 0;
      Period gapPeriod = new Period(leftPeriod.getEndTime(), rightPeriod.getStartTime());
      return timeStep.getNrOfTimesInPeriod(gapPeriod);
   }

                     /**
                      * Adds one key per singular group and ensemble member, with the blob's module
                      * instance. Modifier blobs and removed groups (index -1) are skipped.
                      */
                     public static void findTimeSeriesKeys(TimeSeriesBlob[] blobs, TimeSeriesKeys timeSeriesKeys) {
                       for (TimeSeriesBlob blob : blobs) {
           TimeSeriesGroup timeSeriesGroup = blob.timeSeriesGroup;
            if (timeSeriesGroup.isModifier())
                  continue;
              Ensemble ensembleMembers = blob.ensembleMembers;
           for (int i1 = 0, n1 = ensembleMembers.size(); i1 < n1; i1++) {
                 EnsembleMember ensembleMember = ensembleMembers.get(i1);
                   for (int i2 = 0, n2 = timeSeriesGroup.size(); i2 < n2; i2++) {
                        TimeSeriesGroup timeSeriesGroup0 = timeSeriesGroup.get(i2);
                          assert timeSeriesGroup0.isSingular();
                          if (timeSeriesGroup0.getIndex() == -1) {
                              assert timeSeriesGroup0.isRemoved();
                              continue;
                          }
                        timeSeriesKeys.add(timeSeriesGroup0, blob.moduleInstanceId, ensembleMember);
                   }
               }
           }
   }

              /**
               * Splits blobs into consecutive chunks whose estimated row size stays below
               * databaseRowMaxSize, and starts a new chunk whenever the activity changes.
               * Temporary blobs of the current activity add no size. For example, with a maximum
               * of 100 and two rows of 60, the second reaches 120, so the chunks are [0] and [1].
               */
              public static TimeSeriesBlob[][] toDatabaseChunks(TimeSeriesBlob[] timeSeriesBlobs, long databaseRowMaxSize) {
      if (timeSeriesBlobs.length == 0)
          return new TimeSeriesBlob[][] { clasz.emptyArray() };
      if (timeSeriesBlobs.length == 1)
          return new TimeSeriesBlob[][] { timeSeriesBlobs };

                                       List<TimeSeriesBlob[]> result = null;
        int pos = 0;
        int count = 0;
        long rowSize = 0;

                     SystemActivityDescriptor currentSystemActivityDescriptor = timeSeriesBlobs[0].systemActivityDescriptor;

                     for (int i = 0; i < timeSeriesBlobs.length; i++) {
                            TimeSeriesBlob blob = timeSeriesBlobs[i];
                                                           count++;
                                               if (blob.isTemporary() && currentSystemActivityDescriptor == blob.systemActivityDescriptor)
                            continue;
                     if (blob.systemActivityDescriptor.isTemporary() && currentSystemActivityDescriptor == blob.systemActivityDescriptor)
                            continue;
                     long size = blob.getDatabaseRowSizeWithoutBlob() + blob.size;
                                                           rowSize += size;
                                                           // A chunk's first blob never causes a split, so a
                                                           // row larger than the maximum still forms a chunk on
                                                           // its own.
                                                           if (count == 1)
               continue;
                                                           if (!(rowSize >= databaseRowMaxSize || currentSystemActivityDescriptor != blob.systemActivityDescriptor))
               continue;
                            if (result == null) result = new ArrayList<>();
                            // The finished chunk ends before the current blob, which starts the
                            // next chunk with its own size.
                            result.add(clasz.copyOfArrayRange(timeSeriesBlobs, pos, count - 1));
            count = 1;
            pos = i;
                                                           rowSize = size;
            currentSystemActivityDescriptor = blob.systemActivityDescriptor;
                                                   }
            if (result == null)
                    return new TimeSeriesBlob[][] { timeSeriesBlobs };
                    result.add(clasz.copyOfArrayRange(timeSeriesBlobs, pos, count));
                    return result.toArray(new TimeSeriesBlob[result.size()][]);
        }

                     /**
                      * Sorts the periods of the range and asks Period whether any two overlap.
                      */
                     public static boolean containsOverlap(TimeSeriesBlob[] timeSeriesBlobs, int pos, int length) {
                            Period[] periods = (Period[]) Period.clasz.newArray(length);
          int resultLength = 0;
        for (int i = pos, n = pos + length; i < n; i++) {
                    TimeSeriesBlob blob = timeSeriesBlobs[i];
                      periods[resultLength++] = blob.period;
                   }
                                  Arrays.sort(periods);
                                  return Period.containsOverlap(periods);
    }

   /**
    * True when some sub blob is above 8 bytes, which means it holds a marshalled array; all sub
    * blobs must be in memory.
    */
   boolean containsMarshalledArray() {
      if (allByteArraysEmpty)
         return false;
      for (byte[] b : bytes)
         if (b.length > 8)
            return true;
      return false;
   }

   /**
    * The group, descriptor and module instance are compared by reference; only the ensemble
    * members are compared by value.
    */
   public boolean timeSeriesEquals(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers,
         long externalForecastingStartTime, SystemActivityDescriptor systemActivityDescriptor) {
      if (this.timeSeriesGroup != timeSeriesGroup)
         return false;
        if (this.moduleInstanceId != moduleInstanceId)
         return false;
      if (!this.ensembleMembers.equals(ensembleMembers))
         return false;
      if (this.externalForecastingStartTime != externalForecastingStartTime)
         return false;
      if (this.systemActivityDescriptor != systemActivityDescriptor)
         return false;
      return true;
   }

   public boolean timeSeriesEquals(TimeSeriesBlob blob) {
      if (this.timeSeriesGroup != blob.timeSeriesGroup)
         return false;
        if (this.moduleInstanceId != blob.moduleInstanceId)
         return false;
      if (!this.ensembleMembers.equals(blob.ensembleMembers))
         return false;
      if (this.externalForecastingStartTime != blob.externalForecastingStartTime)
         return false;
      if (this.systemActivityDescriptor != blob.systemActivityDescriptor)
         return false;
      return true;
   }

              public static TimeSeriesBlob[] get(TimeSeriesBlob[] timeSeriesBlobs, SystemActivityDescriptor systemActivityDescriptor) {
                     return clasz.newArrayFromWhere(timeSeriesBlobs, blob -> blob.systemActivityDescriptor == systemActivityDescriptor);
    }

   /**
    * Copy of an unsaved blob under a new blob id, sharing all arrays with this one.
    */
   public TimeSeriesBlob newBlobId(int newBlobId) {
      if (saved)
         throw new IllegalStateException();
        return new TimeSeriesBlob(rowId, temporaryRowId, systemActivityDescriptor, taskRunDescriptor, partition, newBlobId, synchLevel,
         modifierDescriptor, period, externalForecastingStartTime, creationTime, createdByWhatIf, expiryTime, timeSeriesGroup, moduleInstanceId,
         ensembleMembers, size, referenceCounter, loadCounter, false,
         lastErrorMessage, blobHandle, constantFlag, maxValue, headerBytes, this.loadCounters,
         forEachLoadCounter, lastLoadedIndex, bytes, unsavedBytesSegments, blobGZipCompressionRatio, averageSegmentsGZipCompressionRatio,
         loadedSubBlobSize, loadFailed, deleted, timeMerged, mergedBlob, allByteArraysEmpty, someByteArraysEmpty, allArraysMarshalled, subBlobCount, validated);
   }

          /**
           * Copy with other sub blob bytes; size is adjusted by the payload difference. For
           * example, size 1000 with an old payload of 900 and a new one of 950 gives 1050.
           */
          TimeSeriesBlob newBytes(byte[][] bytes) {
      int size = this.size;
      size -= ByteArrayUtils.countElements(this.bytes);
      size += ByteArrayUtils.countElements(bytes);
        return new TimeSeriesBlob(rowId, temporaryRowId, systemActivityDescriptor, taskRunDescriptor, partition, blobId, synchLevel,
         modifierDescriptor, period, externalForecastingStartTime, creationTime, createdByWhatIf, expiryTime, timeSeriesGroup, moduleInstanceId,
         ensembleMembers, size, referenceCounter, loadCounter, false,
         lastErrorMessage, blobHandle, constantFlag, maxValue, headerBytes, this.loadCounters,
         forEachLoadCounter, lastLoadedIndex, bytes, unsavedBytesSegments, blobGZipCompressionRatio, averageSegmentsGZipCompressionRatio,
         loadedSubBlobSize, loadFailed, deleted, timeMerged, mergedBlob, allByteArraysEmpty, someByteArraysEmpty, allArraysMarshalled, subBlobCount, validated);
    }

              /**
               * Reads the segment table written before the array stream: an entry count, then that
               * many segment ids, versions, sub blob indices and start positions, each as a
               * parallel array.
               */
              private BytesSegmentsTimeSeriesBlobResource createSegmentsResource(TimeSeriesBlobsStorage storage,
            TaskRunDescriptor taskRunDescriptor, FastDataInputStream input) throws IOException {
      int size = input.readInt();
      int[] segmentIds = Clasz.ints.withInitial(size, input::readInt);
      char[] segmentVersions = Clasz.chars.withInitial(size, input::readChar);
      int[] segmentSubBlobIndices = Clasz.ints.withInitial(size, input::readInt);
      int[] segmentStartPositions = Clasz.ints.withInitial(size, input::readInt);
      return new BytesSegmentsTimeSeriesBlobResource(storage, taskRunDescriptor,
         systemActivityDescriptor, isTemporary(), averageSegmentsGZipCompressionRatio, rowId, segmentIds, segmentVersions, segmentSubBlobIndices, segmentStartPositions);
   }

   private static void skipBytesSegmentResource(FastDataInputStream input) throws IOException {
      // Skips the same table without reading it: 4 + 2 + 4 + 4 bytes per entry, so 3 entries skip
      // 42 bytes after the count.
      int subBlobCount = input.readInt();
      int byteCount = subBlobCount * (4 + 2 + 4 + 4);
      input.skipFully(byteCount);
   }

   public static int getMaxUnsavedSegmentCount(TimeSeriesBlob[] timeSeriesBlobs) {
      int result = 0;
      for (TimeSeriesBlob blob : timeSeriesBlobs)
         result = Math.max(result, blob.getUnsavedSegmentCount());
      return result;
   }

       /**
        * Takes a load-counter array and a byte-array holder, both sized to subBlobCount, from the
        * pool for that count, making a new pool when none is cached.
        */
       private void allocatedArrays() {
                    synchronized (ADMIN_ARRAYS_POOLS) {
            TimeSeriesSubBlobHolderPool adminArraysPool = ADMIN_ARRAYS_POOLS.remove(subBlobCount);
                            if (adminArraysPool == null)
                                adminArraysPool = new TimeSeriesSubBlobHolderPool(subBlobCount);
                            adminArraysPool.ensureAtLeastOne();
                            loadCounters = adminArraysPool.getLastLoadCounters();
                        bytes = adminArraysPool.getLastBytes();
                        adminArraysPool.removeLast();
                        ADMIN_ARRAYS_POOLS.cache(subBlobCount, adminArraysPool, adminArraysPool.getMemorySize());
                    }
                }

        /**
         * Returns the arrays to the pool once the blob is saved. Unsaved blobs keep them. Time
         * merged blobs only drop their load counters, and single sub blob blobs only drop their
         * byte holder. Slots are cleared before pooling, so the next owner starts with every sub
         * blob unloaded.
         */
        private void deallocateArrays() {
                     if (!saved)
            return;
        if (timeMerged) {
            loadCounters = null;
            return;
                    }

                     if (subBlobCount == 1) {
            assert loadCounters == null;
            bytes = null;
            return;
        }

                     assert loadCounters != null;
        assert bytes != null;
                    synchronized (ADMIN_ARRAYS_POOLS) {
                        TimeSeriesSubBlobHolderPool adminArraysPool = ADMIN_ARRAYS_POOLS.remove(subBlobCount);
                            if (adminArraysPool == null)
                                adminArraysPool = new TimeSeriesSubBlobHolderPool(subBlobCount);
                            if (someByteArraysEmpty || loadedSubBlobSize > 0)
                                Arrays.fill(bytes, null);
                        loadedSubBlobSize = 0;
                            adminArraysPool.add(loadCounters, bytes);
                            ADMIN_ARRAYS_POOLS.cache(subBlobCount, adminArraysPool, adminArraysPool.getMemorySize());
                    }

                    loadCounters = null;
            bytes = null;
    }
        }
