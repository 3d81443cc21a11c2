/*
 * Holds one stored record of time series values together with its in-memory bookkeeping. That
 * covers the row identity and metadata (system activity, task run, partition, blob id, period,
 * sync level, expiry, group and ensemble) plus the bytes of one sub blob per ensemble member and
 * singular group. A blob is built from a database row with bytes unloaded and size only estimated,
 * from one TimeSeriesArray, from a modifier, or by merging unsaved single-member blobs into a
 * multi sub blob record whose packed form is a header, a position table and the concatenated sub
 * blob bytes. Readers call loadBytes and the counter methods under the caller's AutoLock; when
 * counts reach zero, saved byte arrays are dropped and the per-blob arrays return to a shared pool
 * keyed by sub blob count. Static helpers estimate memory and row sizes, join periods, split
 * writes into chunks and filter or sort blob arrays.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.netcdf.NetcdfBytesSegmentResource;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.BytesSegmentResource;
import nl.ixvodex.util.BytesSegmentResourceWrapper;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Cursor;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.FastComparable;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemoryBytesSegmentResource;
import nl.ixvodex.util.MemoryBytesSegmentsOutput;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShortArrayUtils;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.function.Runnable;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastByteArrayInputStream;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArray.Type;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.util.Comparator.comparing;
import static nl.ixvodex.fews.system.data.runs.TimeSeriesQueries.ALL;
import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.ExceptionUtils.illegalStateWhen;
import static nl.ixvodex.util.ExceptionUtils.ioExceptionWhen;
import static nl.ixvodex.util.MemorySizeUtils.ceilToEightBytes;
import static nl.ixvodex.util.ObjectArrayUtils.anyMatch;
import static nl.ixvodex.util.ObjectArrayUtils.arraycopy;
import static nl.ixvodex.util.ObjectArrayUtils.containsNull;
import static nl.ixvodex.util.ObjectArrayUtils.countNull;
import static nl.ixvodex.util.ObjectArrayUtils.countReference;
import static nl.ixvodex.util.TextUtils.getNumberOfDigits;
import static nl.ixvodex.util.TextUtils.internEquals;
import static nl.ixvodex.util.function.Runnable.none;

/**
 * Equality and hashing use only blobId, partition and system activity, so two instances for the
 * same row compare equal even if their loaded state differs. The natural order puts newer blobs
 * first.
 */
public final class TimeSeriesBlob implements FastComparable<TimeSeriesBlob>, Expirable,
		TaskRunDescriptorProvider, SystemActivityDescriptorProvider {
	/**
	 * Type helper that the static methods use to create, copy, filter and resize arrays of blobs.
	 */
	public static final Clasz<TimeSeriesBlob> clasz = Clasz.get(TimeSeriesBlob.class);

	/**
	 * Shared pool of loadCounters and bytes holder arrays, keyed by sub blob count. All access
	 * goes through allocatedArrays and poolAdminArrays, which synchronize on this cache, because
	 * many blob instances with the same count take and return arrays concurrently.
	 */
	private static final LongKeyCache<TimeSeriesSubBlobHolderPool> ADMIN_ARRAYS_POOLS = new LongKeyCache<>();
	private static final Logger log = LogManager.getLogger();
	/**
	 * 256 * 1024 = 262,144 bytes; the segment limit below is half of that, 131,072 bytes.
	 */
	public static final long MAX_BLOB_SIZE = 256 * 1024L;
	static final long MAX_BYTES_SEGMENT_SIZE = MAX_BLOB_SIZE / 2L;
	/**
	 * 26 segments of 131,072 bytes each, which is 3,407,872 bytes.
	 */
	public static final long MAX_BYTES_SEGMENTS_SIZE = 26 * MAX_BYTES_SEGMENT_SIZE;
	/**
	 * -1 while unset, a value of -2 or lower while only a temporary row id is known, and 0 or
	 * higher once the final id is set; setRowId enforces that order.
	 */
	private long rowId;
	/**
	 * Keeps the temporary id (-2 or lower) after rowId has been replaced by the final one; stays
	 * -1 if no temporary id was ever set.
	 */
	private long temporaryRowId;
	private final SystemActivityDescriptor systemActivityDescriptor;
	private final TaskRunDescriptor taskRunDescriptor;
	/**
	 * -1 when the system activity has no partitions, otherwise in 1..partitionCount, as the row
	 * constructor requires.
	 */
	private final short partition;
	private final int blobId;
	/**
	 * The value 90 marks an uncommitted blob, 9 can mark a temporary one (see isTemporary), and 99
	 * is used by isRegionConfigBlob; the setter applies no check.
	 */
	private int synchLevel;

	private final ModifierDescriptor modifierDescriptor;
	private Period period;
	private final long externalForecastingStartTime;
	private final long creationTime;
	private final boolean createdByWhatIf;
	private final long expiryTime;
	private final TimeSeriesGroup timeSeriesGroup;
	@Nullable
	private final String moduleInstanceId;
	private final Ensemble ensembleMembers;
	/**
	 * Ensemble member count times singular group count. The constructors cap it at 65534, and it
	 * sets the length of bytes, loadCounters and the header tables.
	 */
	private final int subBlobCount;
	/**
	 * Stays -1 until loadBytes receives a cache clear count; a different incoming count makes
	 * loadBytes swap loaded arrays for the stream's chunk instances.
	 */
	private int cacheClearCount = -1;
	/**
	 * Math.abs is applied wherever the value is read, so the sign only tells whether the size is
	 * exact; setSize makes it exact and positive.
	 */
	private int size; // negative while only an estimate of the size is known
	private int referenceCounter = 0; // number of referenced sub blobs
	private int loadCounter = 0; // sum of load all counters and registered load counters in the loadCounters array;
	/**
	 * Volatile so isSaved, and the checks in isLoadable and elsewhere, see the flag without
	 * holding the lock. Unsaved blobs keep their bytes in memory because they cannot be loaded
	 * back.
	 */
	private volatile boolean saved;
	/**
	 * While set, header bytes are kept after loading and unloadUnwanted does not drop them, and
	 * isLoadRequired asks for a load of a multi sub blob blob whose header is missing.
	 */
	private boolean savingIfdRun = false;
	@Nullable
	private String lastErrorMessage = null;
	/**
	 * -1 when no storage handle is known; setBlobHandle only accepts a non-negative value and
	 * refuses to replace a different one, and markDeleted and resetBlobHandle put -1 back.
	 */
	private long blobHandle;

	/**
	 * Flag, maximum and resolution of the blob as a whole; for a multi sub blob blob the per sub
	 * blob maxima and flags live in headerBytes, read by getMaxValue(int) and
	 * getConstantFlag(int).
	 */
	private final byte constantFlag;
	private final float maxValue;
	private final float marshallValueResolution;
	/**
	 * Header of a multi sub blob blob: the sub blob count as an int, one float maximum per sub
	 * blob, then one constant flag byte per sub blob. It is null for single sub blob blobs and
	 * whenever it was not kept after a load.
	 */
	@Nullable
	private byte[] headerBytes = null;
	/**
	 * One short load count per sub blob, taken from and returned to the shared pool. Single sub
	 * blob blobs never allocate it, which is why several counter paths fall back to
	 * forEachLoadCounter.
	 */
	@Nullable

	private short[] loadCounters = null;
	/**
	 * One entry per sub blob in member-major order. A null entry is not loaded, the shared empty
	 * array marks a sub blob that stores no bytes, and an entry of 8 bytes or fewer holds only a
	 * start time.
	 */
	@Nullable
	private byte[][] bytes = null;
	/**
	 * Counts whole-blob loads. Each one adds subBlobCount to loadCounter and referenceCounter at
	 * once, and while it is above zero no individual array may be released.
	 */
	private short forEachLoadCounter = 0;
	/**
	 * Remembered by the counting code as a hint for freeAllExceptOne, which checks it still has a
	 * count of 1 before trusting it and searches the counters otherwise.
	 */
	private int lastLoadedIndex = -1; // for loadCounters
	@Nullable
	private BytesSegmentResourceWrapper[] unsavedBytesSegments = null;
	/**
	 * Both ratios are percentages in 0..100 of bytes saved by GZip; getCompressedSize uses the
	 * blob ratio, and a zero segment ratio makes restoreUnsavedBytesSegments do nothing.
	 */
	private byte blobGZipCompressionRatio = 0;
	private byte averageSegmentsGZipCompressionRatio = 0;
	/**
	 * Memory in bytes charged for the sub blob arrays currently held in bytes. Every load and
	 * release path adjusts it, and it returns to 0 when everything is dropped.
	 */
	private int loadedSubBlobSize = 0;
	/**
	 * Lazily computed caches, -1 until first use; loadBytes resets both to -1 after validation
	 * changes the flags they depend on.
	 */
	private int maxLoadedSubBlobSize = -1;
	private int shallowLoadMemorySize = -1;
	private boolean loadFailed = false;
	private boolean validated = false;
	/**
	 * allByteArraysEmpty means no sub blob stores bytes; someByteArraysEmpty means at least one
	 * but not all do; allArraysMarshalled means every sub blob is longer than 8 bytes. All three
	 * start as guesses from the row size and are fixed when loadBytes validates the positions.
	 */
	private boolean allByteArraysEmpty = false;
	private boolean someByteArraysEmpty = false;
	private boolean allArraysMarshalled = false;
	private boolean allLoaded = false;
	private volatile boolean deleted = false;
	/**
	 * Set by markTimeMerged on an unsaved blob. A time-merged blob keeps its bytes when deleted or
	 * released, and deallocateArrays only drops its load counters.
	 */
	private boolean timeMerged = false;
	@Nullable
	private TimeSeriesBlob mergedBlob = null;
	public static final int UNCOMMITTED_SYNC_LEVEL = 90;

	/**
	 * Requires the caller's lock. The handle is cleared and the flag set at once, but bytes are
	 * only released when the blob is neither time merged nor still counted as loaded; otherwise
	 * the last decrement releases them later.
	 */
	public void markDeleted(AutoLock lock) {
		assert lock.isHeldByCurrentThread();
		blobHandle = -1;
		deleted = true;
		if (timeMerged) {
			return;
		}
		if (loadCounter > 0) {
			return;
		}
		// Entries are cleared before deallocateArrays so pooled arrays hold no sub blob bytes.
		// deallocateArrays returns early for unsaved blobs, which then keep their emptied arrays.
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
	 * A blob also counts as deleted when its task run is deleted, provided the group requires a
	 * module run or the blob came from a what-if scenario; otherwise it outlives its task run.
	 */
	public boolean isDeleted() {
		if (deleted) {
			return true;
		}
		if (!taskRunDescriptor.isDeleted()) {
			return false;
		}
		if (timeSeriesGroup.isModuleRunRequired()) {
			return true;
		}
		return createdByWhatIf;
	}

	/**
	 * Orders by ascending row id using comparisons rather than subtraction, so very large or
	 * negative ids cannot overflow.
	 */
	private static int rowIdComparator(TimeSeriesBlob a, TimeSeriesBlob b) {
		return a.rowId == b.rowId ? 0 : a.rowId > b.rowId ? 1 : -1;
	}

	/**
	 * Builds a blob from a stored row. No bytes are loaded: the size is kept negative as an
	 * estimate, and the empty, marshalled and flag values are derived from it until loadBytes
	 * reads the real positions. The blob starts out saved.
	 */
	public TimeSeriesBlob(long rowId, SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor,
	                      short partition, int blobId, int synchLevel, ModifierDescriptor modifierDescriptor,
	                      Period period, long externalForecastingStartTime, long creationTime, long expiryTime, long blobHandle,
	                      TimeSeriesGroup timeSeriesGroup, @Nullable String moduleInstanceId, Ensemble ensembleMembers, byte constantFlag,
	                      float maxValue, long size, byte blobGZipCompressionRatio, byte averageSegmentsGZipCompressionRatio) {
		// Key rules: partition is -1 exactly when the activity has no partitions, otherwise
		// 1..partitionCount; an external forecast time is present exactly when the type has one
		// (modifier groups excepted). Size 0 needs a zero-length period, and size 8 (one start
		// time) needs a period of at most 1000 ms. Sizes of 8 or fewer need a known constant flag,
		// and the ratios must lie in 0..100.
		require.notNullAndNotNone(systemActivityDescriptor).notNull(timeSeriesGroup).notNull(ensembleMembers)
				.equals(timeSeriesGroup.isEnsemble(), ensembleMembers != Ensemble.ONLY_MAIN).notNull(taskRunDescriptor)
				.equals(systemActivityDescriptor.getPartitionCount() == 0, partition == -1)
				.max(systemActivityDescriptor.getPartitionCount(), partition)
				.not(systemActivityDescriptor.getPartitionCount() != 0 && partition < 1)
				.not(!taskRunDescriptor.isNone() && taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() && partition == -1)
				.not(!taskRunDescriptor.isNone() && !taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() && partition != -1)
				.notNull(modifierDescriptor).not(modifierDescriptor.isNone() && timeSeriesGroup.isModifier()).notNull(period)
				.roundedToWholeSeconds(period.getStartTime()).roundedToWholeSeconds(period.getEndTime()).notNegative(blobId)
				.notEqualsMinMax(expiryTime).min(-1L, blobHandle)
				.not(!taskRunDescriptor.isNone() && taskRunDescriptor.getSystemActivityDescriptor() != systemActivityDescriptor)
				.not(!modifierDescriptor.isNone() && modifierDescriptor.getSystemActivityDescriptor() != systemActivityDescriptor)
				.not(timeSeriesGroup.isModuleRunRequired() && taskRunDescriptor.isNone()
						&& !systemActivityDescriptor.isFromArchive())
				.notEquals(Float.NEGATIVE_INFINITY, maxValue)
				.notEquals(Float.POSITIVE_INFINITY, maxValue)
				.equals(timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() || timeSeriesGroup.isModifier(),
						externalForecastingStartTime != Long.MIN_VALUE || timeSeriesGroup.isModifier())
				.roundedToWholeSeconds(externalForecastingStartTime).notNegative(size).not(size == 0 && period.getDuration() > 0)
				.not(size == 8 && period.getDuration() > 1000)
				.not(size <= 8 && constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN && !timeSeriesGroup.isModifier())
				.isTrue(TimeSeriesArray.isValidFlag(constantFlag) || constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN)
				.max(65534, ensembleMembers.size() * timeSeriesGroup.size())
				.inRange(0, 100, blobGZipCompressionRatio)
				.inRange(0, 100, averageSegmentsGZipCompressionRatio);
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
		// What-if origin is derived from the task run's scenario, so it is false for blobs without
		// a task run.
		this.createdByWhatIf = !taskRunDescriptor.isNone() && !taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().isNone();
		this.maxValue  = maxValue;
		this.marshallValueResolution  = Float.NaN;
		this.constantFlag = constantFlag;
		this.timeSeriesGroup = timeSeriesGroup;
		this.moduleInstanceId = moduleInstanceId;
		this.ensembleMembers = ensembleMembers;
		this.subBlobCount = ensembleMembers.size() * timeSeriesGroup.size();
		assert size != 1;
		// Stored negated to mark it as an estimate; Math.toIntExact throws ArithmeticException for
		// sizes beyond the int range instead of wrapping.
		this.size = -Math.toIntExact(size);
		this.allByteArraysEmpty = size == 0;
		this.someByteArraysEmpty = false;
		// A first guess: with more than 8 bytes in total at least one sub blob is marshalled;
		// validation in loadBytes replaces this guess for multi sub blob blobs.
		this.allArraysMarshalled = size > 8;
		this.blobGZipCompressionRatio = blobGZipCompressionRatio;
		this.averageSegmentsGZipCompressionRatio = averageSegmentsGZipCompressionRatio;
		saved = true;
		// Only non-temporary blobs push their task run's expiry time out to their own, so
		// short-lived temporary data does not keep a run alive.
		if (!isTemporary()) {
			this.taskRunDescriptor.extendExpiryTimeTo(expiryTime);
		}
	}

	/**
	 * Replaces the estimate with the exact byte count, which makes isExactSizeSet true; 1 is
	 * rejected as no stored form has that length.
	 */
	public void setSize(long size) {
		require.notNegative(size).notEquals(1L, size);
		this.size = Math.toIntExact(size);
	}

	/**
	 * Builds a new unsaved blob from a single array. It chooses between a marshalled form, an
	 * 8-byte start time form and an empty form (see isMarshalRequired), so simple constant scalars
	 * take little or no space.
	 */
	public TimeSeriesBlob(SystemActivityDescriptor systemActivityDescriptor, int blobId,
	                      TaskRunDescriptor taskRunDescriptor, short partition, TimeSeriesArray<?> array, TimeSeriesGroup timeSeriesGroup,
	                      ModuleInstanceDescriptor moduleInstance, Ensemble ensembleMembers, long creationTime, long expiryTime,
	                      int synchLevel, TimeSeriesBlobs timeSeriesBlobs) {
		require.notNullAndNotNone(systemActivityDescriptor).notNull(taskRunDescriptor).notNull(timeSeriesGroup)
				.not(timeSeriesGroup.isModuleRunRequired() && taskRunDescriptor.isNone() && !systemActivityDescriptor.getType().isFromArchive())
				.notNullAndNotEmpty(array)
				.roundedToWholeSeconds(array.getForecastTime())
				.not(array.getForecastTime() == Long.MIN_VALUE && timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime())
				.isTrue(timeSeriesGroup.isResolved()).not(timeSeriesGroup.isPlural()).not(timeSeriesGroup.isModifier())
				.notNull(ensembleMembers).equals(timeSeriesGroup.isEnsemble(), ensembleMembers != Ensemble.ONLY_MAIN)
				.notEqualsMinMax(expiryTime)
				.same(array.getType(), timeSeriesGroup.getArrayType())
				.max(65534, ensembleMembers.size() * timeSeriesGroup.size())
				.not(synchLevel != 9 && synchLevel != 90 && timeSeriesGroup.getTimeSeriesType().isTemporary());
		assert expiryTime > DateUtils.YEAR1900;
		this.createdByWhatIf = !taskRunDescriptor.isNone() && !taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().isNone();
		this.rowId = -1;
		this.temporaryRowId = -1;
		this.systemActivityDescriptor = systemActivityDescriptor;
		this.taskRunDescriptor = taskRunDescriptor;
		this.partition = partition;
		this.blobId = blobId;
		this.modifierDescriptor = ModifierDescriptor.NONE;
		// The period is widened to whole seconds: an array from 10:00:00.400 to 10:00:05.200 gets
		// the period 10:00:00 to 10:00:06.
		final long startTime = DateUtils.floorTimeToWholeSeconds(array.getStartTime());
		final long endTime = DateUtils.ceilTimeToWholeSeconds(array.getEndTime());
		this.period = new Period(startTime, endTime);
		this.externalForecastingStartTime =  timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()
				? array.getForecastTime() : Long.MIN_VALUE;
		this.creationTime = creationTime;
		this.expiryTime = expiryTime;
		this.synchLevel = synchLevel;
		this.timeSeriesGroup = timeSeriesGroup;
		this.moduleInstanceId = moduleInstance.getPersistentId();
		this.ensembleMembers = ensembleMembers;
		this.subBlobCount = ensembleMembers.size() * timeSeriesGroup.size();
		TimeSeriesValueType valueType = timeSeriesGroup.getValueType();
		// Rating curves and text have no meaningful maximum, so maxIndex stays -1 and maxValue
		// becomes NaN; the search includes unreliable values.
		int maxIndex = valueType != TimeSeriesValueType.RATING_CURVE && valueType != TimeSeriesValueType.TEXT
				? TimeSeriesUtils.indexOfMaxIncludeUNRELIABLES(array, 0, array.size()) : -1;
		float maxValue = maxIndex == -1 ? Float.NaN :  array.getMaxFloatValue(maxIndex);
		// Positive infinity is stored as NaN, since the row constructor rejects infinite maxima.
		if (maxValue ==  Float.POSITIVE_INFINITY) {
			maxValue =Float.NaN;
		}
		this.maxValue = maxValue;
		this.marshallValueResolution = array.getMarshallValueResolution();
		assert !Float.isInfinite(this.maxValue) || systemActivityDescriptor.getType() == SystemActivityType.ARCHIVE_INTEGRATION;
		this.constantFlag = array.getConstantFlag();
		this.headerBytes = null;
		assert array.size() > 1 || constantFlag != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
		// Passed to marshal as true when the array carries no required geometry.
		boolean geometryStored = array.getRequiredGeometry() == null;
		// A segments output is only created when the blob store supports segmented GZip blobs;
		// marshalling time is charged to the task run's statistics when there is a run.
		if (isMarshalRequired(array)) {
			MemoryBytesSegmentsOutput memoryBytesSegmentsOutput = timeSeriesBlobs.isSegmentedBlobAndGzSupported()
					? new MemoryBytesSegmentsOutput() : null;
			ElapsedTime elapsedMarshallTime = ElapsedTime.start();
			byte[] marshallBytes = array.marshal(false, geometryStored, memoryBytesSegmentsOutput);
			if (!taskRunDescriptor.isNone()) {
				taskRunDescriptor.getRunTime().incrementTimeSeriesMarshalTime(elapsedMarshallTime);
			}
			this.bytes = new byte[][]{marshallBytes};
			// The output must be closed before its resource is taken, so all written segments are
			// included.
			if (memoryBytesSegmentsOutput != null) {
				memoryBytesSegmentsOutput.close();
			}
			BytesSegmentResourceWrapper resource = getResource(memoryBytesSegmentsOutput, systemActivityDescriptor, timeSeriesBlobs);
			this.unsavedBytesSegments = resource == null ? null : new BytesSegmentResourceWrapper[]{resource};
			this.loadedSubBlobSize = (int) MemorySizeUtils.sizeOf(marshallBytes);
			this.size = this.bytes[0].length;
			this.allByteArraysEmpty = false;
			this.someByteArraysEmpty = false;
			this.allArraysMarshalled = true;
			this.allLoaded = true;
		} else if (!period.containsSingleTime()) {
			assert array.size() == 1;
			byte[] startTimeBytes = BinaryUtils.toByteArray(new long[]{array.getStartTime()});
			this.loadedSubBlobSize = (int) MemorySizeUtils.sizeOf(startTimeBytes);
			this.bytes = new byte[][]{startTimeBytes};
			this.size = this.bytes[0].length;
			assert constantFlag != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
			illegalStateWhen(constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN, "constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN");
			this.allByteArraysEmpty = false;
			this.someByteArraysEmpty = false;
			this.allArraysMarshalled = false;
			this.allLoaded = true;
		} else {
			this.bytes = null;
			this.size = 0;
			this.allByteArraysEmpty = true;
			assert constantFlag != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
			this.someByteArraysEmpty = false;
			this.allArraysMarshalled = false;
		}
		saved = false;
		validated = true;
		blobHandle = -1;
	}

	/**
	 * Returns null when no segments output was used or nothing was segmented. Otherwise the
	 * output's wrapper is made to point at a NetCDF resource reading through a new wrapper around
	 * the raw resource, and that inner wrapper is returned for the blob to keep. Archive
	 * integration blobs get the runnable that clears their grids.
	 */
	@Nullable
	private static BytesSegmentResourceWrapper getResource(@Nullable MemoryBytesSegmentsOutput memoryBytesSegmentsOutput,
	                                                       SystemActivityDescriptor systemActivityDescriptor,
	                                                       @Nullable TimeSeriesBlobs timeSeriesBlobs) {
		if (memoryBytesSegmentsOutput == null) {
			return null;
		}
		final BytesSegmentResourceWrapper resource = memoryBytesSegmentsOutput.getResource();
		if (resource == null) {
			return null;
		}
		BytesSegmentResource bytesSegmentResource = resource.getResource();
		BytesSegmentResourceWrapper wrapper = new BytesSegmentResourceWrapper(bytesSegmentResource);
		Runnable clearArchiveIntegrationGridsRunnable = timeSeriesBlobs != null && systemActivityDescriptor.getType() == SystemActivityType.ARCHIVE_INTEGRATION
				? timeSeriesBlobs.getClearArchiveIntegrationGridsRunnable() : none();
		resource.setResource(new NetcdfBytesSegmentResource(wrapper, clearArchiveIntegrationGridsRunnable));
		return wrapper;
	}

	/**
	 * Field-by-field copy used by newBlobId and newBytes. The given arrays and counters are stored
	 * as references, so the copy shares them with the source.
	 */
	private TimeSeriesBlob(long rowId, long temporaryRowId, SystemActivityDescriptor systemActivityDescriptor,
	                       TaskRunDescriptor taskRunDescriptor, short partition, int blobId, int synchLevel,
	                       ModifierDescriptor modifierDescriptor, Period period, long externalForecastingStartTime, long creationTime,
	                       boolean createdByWhatIf, long expiryTime, TimeSeriesGroup timeSeriesGroup,
	                       @Nullable String moduleInstanceId, Ensemble ensembleMembers, int size, int referenceCounter,
	                       int loadCounter, boolean saved, String lastErrorMessage, long blobHandle, byte constantFlag,
	                       float maxValue, float marshallValueResolution, @Nullable byte[] headerBytes, @Nullable short[] loadCounters,
	                       short forEachLoadCounter, int lastLoadedIndex, @Nullable byte[][] bytes,
	                       @Nullable BytesSegmentResourceWrapper[] unsavedBytesSegments, byte blobGZipCompressionRatio,
	                       byte averageSegmentsGZipCompressionRatio, int loadedSubBlobSize, boolean loadFailed,
	                       boolean deleted, boolean timeMerged, @Nullable TimeSeriesBlob mergedBlob, boolean allByteArraysEmpty,
	                       boolean someByteArraysEmpty, boolean allArraysMarsahlled, boolean allLoaded, int subBlobCount,
	                       boolean validated) {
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
		this.marshallValueResolution = marshallValueResolution;
		this.headerBytes = headerBytes;
		this.loadCounters = loadCounters;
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
		this.allArraysMarshalled = allArraysMarsahlled;
		this.allLoaded = allLoaded;
		this.validated = validated;
	}

	/**
	 * Builds a new unsaved blob holding one marshalled modifier. Expiry time and sync level come
	 * from the modifier descriptor, and the external forecast time is the descriptor's valid time
	 * unless that time is Long.MAX_VALUE or the type has no external forecast time.
	 */
	public TimeSeriesBlob(SystemActivityDescriptor systemActivityDescriptor, int blobId,
	                      TaskRunDescriptor taskRunDescriptor, short partition, ModifierDescriptor modifierDescriptor,
	                      TimeSeriesModifier modifier, Period period, TimeSeriesGroup timeSeriesGroup,
	                      @Nullable String moduleInstanceId, Ensemble ensembleMembers, long creationTime) {
		require.notNull(taskRunDescriptor).notNull(modifierDescriptor).notEqualsMinMax(modifierDescriptor.getExpiryTime())
				.notNull(modifier).notNull(period).roundedToWholeSeconds(period.getStartTime()).roundedToWholeSeconds(period.getEndTime())
				.isTrue(period.fastEquals(modifier.getPeriod()) || modifier.getPeriod() == Period.ANY_TIME)
				.notNull(timeSeriesGroup).notNull(ensembleMembers)
				.equals(timeSeriesGroup.isEnsemble(), ensembleMembers != Ensemble.ONLY_MAIN)
				.isTrue(timeSeriesGroup.isResolved()).not(timeSeriesGroup.isPlural()).isTrue(timeSeriesGroup.isModifier())
				.inRange(1, 65534, ensembleMembers.size() * timeSeriesGroup.size()).notNullAndNotNone(modifierDescriptor)
				.max(65534, ensembleMembers.size() * timeSeriesGroup.size())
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
		this.externalForecastingStartTime = timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()
				&& modifierDescriptor.getValidTime() != Long.MAX_VALUE ? modifierDescriptor.getValidTime() : Long.MIN_VALUE;
		this.creationTime = creationTime;
		this.expiryTime = modifierDescriptor.getExpiryTime();
		this.synchLevel = modifierDescriptor.getSynchLevel();
		this.timeSeriesGroup = timeSeriesGroup;
		this.moduleInstanceId = moduleInstanceId;
		this.ensembleMembers = ensembleMembers;
		this.subBlobCount = ensembleMembers.size() * timeSeriesGroup.size();
		this.maxValue = Float.NaN;
		this.marshallValueResolution = Float.NaN;
		this.constantFlag = TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
		this.headerBytes = null;
		try {
			byte[] bytes = toModifierBytes(modifier);
			this.loadedSubBlobSize = (int) MemorySizeUtils.sizeOf(bytes);
			this.bytes = new byte[][]{bytes};
			this.size = this.bytes[0].length;
			this.allLoaded = true;
		} catch (IOException e) { //will never happen
			throw new RuntimeException("IOException when writing to memory buffer, impossible", e);
		}
		saved = false;
		validated = true;
		blobHandle = -1;
	}

	/**
	 * Layout: one byte with the modifier type id followed by the modifier's own marshalled data;
	 * toTimeSeriesModifier reads it back in the same order.
	 */
	private static byte[] toModifierBytes(TimeSeriesModifier modifier) throws IOException {
		try (ChunkedByteArrayOutputStream arrayOutputStream = new ChunkedByteArrayOutputStream()) {
			arrayOutputStream.writeByte(modifier.getType().getIntId());
			modifier.marshall(arrayOutputStream);
			return arrayOutputStream.toByteArray();
		}
	}

	/**
	 * Merges two or more unsaved, undeleted single-member blobs into one unsaved blob. Their sub
	 * blobs, taken in order, must match the merged group repeated for each ensemble member. Each
	 * source's mergedBlob is pointed at the result.
	 */
	public TimeSeriesBlob(TimeSeriesGroup timeSeriesGroup, Ensemble ensembleMembers, TimeSeriesBlob[] timeSeriesBlobs, Period period,
	                      int blobId) {
		require.notNull(timeSeriesGroup).notEquals(-1, timeSeriesGroup.getIndex()).notContainsNull(timeSeriesBlobs)
				.isTrue(timeSeriesGroup.isResolved()).min(2, timeSeriesBlobs.length)
				.equals(timeSeriesBlobs[0].subBlobCount * timeSeriesBlobs.length, ensembleMembers.size() * timeSeriesGroup.size())
				.inRange(2, 65534, ensembleMembers.size() * timeSeriesGroup.size())
				.notNull(period).roundedToWholeSeconds(period.getStartTime()).roundedToWholeSeconds(period.getEndTime())
				.isTrue(joinedPeriodEquals(timeSeriesBlobs, period));
		int k = 0;
		for (int i = 0; i < timeSeriesBlobs.length; i++) {
			TimeSeriesBlob blob = timeSeriesBlobs[i];
			illegalStateWhen(blob.saved, "timeSeriesBlobs[%d].isSaved()", i);
			illegalStateWhen(blob.deleted, "timeSeriesBlobs[%d].isDeleted()", i);
			if (blob.ensembleMembers.size() != 1) {
				throw new IllegalArgumentException("blob.ensembleMembers.size()");
			}
			if (ensembleMembers.size() > 1 && !blob.ensembleMembers.get(0).fastEquals(ensembleMembers.get(i))) {
				throw new IllegalArgumentException("blob.ensembleMembers.get(0).equals(ensembleMembers.get(i)");
			}
			// k counts sub blobs across all sources. With a merged group of 2 singular groups and
			// 2 members, k runs 0..3 and k % 2 gives 0,1,0,1, so each source must list the
			// singular groups in the merged group's order.
			for (int j = 0, m = blob.timeSeriesGroup.size(); j < m; j++, k++) {
				if (timeSeriesGroup.get(k % timeSeriesGroup.size()) != blob.timeSeriesGroup.get(j)) {
					throw new IllegalArgumentException("timeSeriesGroup.get(k % timeSeriesGroup.size()) != " +
							"blob.getTimeSeriesGroup().get(j)");
				}
			}
		}
		assert ensembleMembers.size() * timeSeriesGroup.size() == k;
		TimeSeriesBlob first = timeSeriesBlobs[0];
		for (int i = 1; i < timeSeriesBlobs.length; i++) {
			// Sources must agree on system activity, modifier, external forecast time, module
			// instance and sync level; only group and times may differ.
			if (!timeSeriesBlobs[i].equalsIgnoreTimeSeriesGroupAndTimes(first)) {
				throw new IllegalArgumentException("!blob.equalsIgnoreTimeSeriesGroupAndTimes(firstBlob)");
			}
		}
		this.rowId = -1; // not saved
		this.temporaryRowId = -1; //not saved
		this.blobId = blobId;
		this.timeSeriesGroup = timeSeriesGroup;
		this.moduleInstanceId = timeSeriesBlobs[0].moduleInstanceId;
		this.ensembleMembers = ensembleMembers;
		this.subBlobCount = ensembleMembers.size() * timeSeriesGroup.size();
		this.systemActivityDescriptor = first.systemActivityDescriptor;
		this.taskRunDescriptor = first.taskRunDescriptor;
		this.partition = first.partition;
		this.modifierDescriptor = first.modifierDescriptor;
		this.period = period;
		this.externalForecastingStartTime = first.externalForecastingStartTime;
		this.creationTime = getMaxCreationTime(timeSeriesBlobs);
		// if all blobs are temporary the expiry time is at most one day after the creation time
		this.expiryTime = Math.min(getMaxExpiryTime(timeSeriesBlobs), allTemporary(timeSeriesBlobs) ? creationTime + 86400_000L :
				Long.MAX_VALUE);
		this.synchLevel = first.synchLevel;
		this.createdByWhatIf = first.createdByWhatIf;
		// Takes a pooled loadCounters and bytes pair sized for subBlobCount before the loop fills
		// bytes.
		allocatedArrays();
		// A slot array is only made when at least one source has unsaved segments; the loop copies
		// each source's entry into its merged index.
		this.unsavedBytesSegments = anyMatch(timeSeriesBlobs, subBlob -> subBlob.unsavedBytesSegments != null)
				? new BytesSegmentResourceWrapper[subBlobCount] : null;
		boolean singleTime = this.period.containsSingleTime();
		// Header layout for n sub blobs: int count at 0, float maxima at 4 + 4k, flags at 4 + 4n +
		// k. For n = 3 the header is 19 bytes, maxima at 4, 8, 12 and flags at 16, 17, 18.
		byte[] headerBytes = new byte[getHeaderSize()];
		BinaryUtils.putInt(headerBytes, 0, subBlobCount);
		k = 0;
		float maxValue = Float.NEGATIVE_INFINITY;
		byte first_constantFlag = TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
		int minSize = Integer.MAX_VALUE;
		for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
			assert timeSeriesBlob.ensembleMembers.size() == 1;
			for (int j = 0, n = timeSeriesBlob.timeSeriesGroup.size(); j < n; j++, k++) {
				final float max = timeSeriesBlob.getMaxValue(j);
				maxValue = MathUtils.maxSkipNaN(maxValue, max);
				BinaryUtils.putFloat(headerBytes, getMaxValueHeaderPos(k), max);
				final byte constantFlag = timeSeriesBlob.getConstantFlag(j);
				// The blob-wide flag is the common flag when all sub blobs agree, otherwise
				// CONSTANT_FLAG_UNKNOWN; each sub blob's own flag still goes into the header.
				if (k == 0) {
					first_constantFlag = constantFlag;
				} else if (first_constantFlag != constantFlag) {
					first_constantFlag = TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
				}
				headerBytes[getConstantFlagHeaderPos(k)] = constantFlag;
				byte[] bytes = timeSeriesBlob.getBytes(j);
				// An empty source means its single time equals its own period start. Inside a
				// merged period that is not a single time, that time would be lost, so it is
				// stored explicitly as an 8-byte start time.
				if (!singleTime && bytes == Clasz.bytes.emptyArray()) {
					bytes = BinaryUtils.toByteArray(new long[]{timeSeriesBlob.period.getStartTime()});
				}
				assert bytes != null;
				// A compact sub blob (8 bytes or fewer) has no values of its own, so it is only
				// usable when its constant flag is known.
				if (bytes != null && bytes.length <= 8
						&& constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN) {
					throw new IllegalArgumentException("bytes != null && bytes.length <= 8 " +
							"&& constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN");
				}

				this.bytes[k] = bytes;
				minSize = Math.min(minSize, bytes.length);
				if (unsavedBytesSegments != null && timeSeriesBlob.unsavedBytesSegments != null) {
					unsavedBytesSegments[k] = timeSeriesBlob.unsavedBytesSegments[j];
				}
				loadedSubBlobSize += (int) MemorySizeUtils.sizeOf(bytes);
			}
		}
		assert this.subBlobCount == k;
		this.headerBytes = headerBytes;
		// Counts sub blobs that are the shared empty array, compared by reference. If none remain
		// stored, bytes is emptied so no empty markers are kept.
		int count = countReference(this.bytes, Clasz.bytes.emptyArray());
		this.allByteArraysEmpty = count == subBlobCount;
		this.someByteArraysEmpty = 1 <= count && count < subBlobCount;
		this.allLoaded = !allByteArraysEmpty && !someByteArraysEmpty;
		this.allArraysMarshalled = minSize > 8;
		if (this.allByteArraysEmpty) {
			Arrays.fill(this.bytes, null);
		}
		this.maxValue = maxValue == Float.NEGATIVE_INFINITY ? Float.NaN : maxValue;
		this.marshallValueResolution  = Float.NaN;
		// A common constant flag is only kept when all source periods are identical; otherwise the
		// flag is unknown.
		this.constantFlag = isPeriodShared(timeSeriesBlobs) ? first_constantFlag : TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
		// Packed size is header + 4 bytes of position per sub blob (omitted when all are empty) +
		// all sub blob bytes. Sub blobs of 100, 0 and 8 bytes give 19 + 12 + 108 = 139.
		int byteDataSize = this.allByteArraysEmpty ? 0 : this.subBlobCount * 4;
		this.size = getHeaderSize() + byteDataSize + (int) ByteArrayUtils.countElements(this.bytes);
		saved = false;
		validated = true;
		blobHandle = -1;
		for (TimeSeriesBlob blob : timeSeriesBlobs) {
			blob.mergedBlob = this;
		}
	}

	/**
	 * Flag bytes follow the count int and n float maxima: 4 + 4n + k.
	 */
	private int getConstantFlagHeaderPos(int k) {
		return 4 + subBlobCount * 4 + k;
	}

	/**
	 * Maxima follow the 4-byte count: sub blob k's float is at 4 + 4k.
	 */
	private static int getMaxValueHeaderPos(int k) {
		return 4 + k * 4;
	}

	/**
	 * Returns the latest creation time; the array must hold at least one blob.
	 */
	private static long getMaxCreationTime(TimeSeriesBlob[] timeSeriesBlobs) {
		long maxCreationTime = timeSeriesBlobs[0].creationTime;
		for (int i = 1; i < timeSeriesBlobs.length; i++) {
			long creationTime = timeSeriesBlobs[i].creationTime;
			if (creationTime > maxCreationTime) {
				maxCreationTime = creationTime;
			}
		}
		return maxCreationTime;
	}

	/**
	 * Returns the latest expiry time; the array must hold at least one blob.
	 */
	private static long getMaxExpiryTime(TimeSeriesBlob[] timeSeriesBlobs) {
		long maxTime = timeSeriesBlobs[0].expiryTime;
		for (int i = 1; i < timeSeriesBlobs.length; i++) {
			long time = timeSeriesBlobs[i].expiryTime;
			if (time > maxTime) {
				maxTime = time;
			}
		}
		return maxTime;
	}

	/**
	 * True for an empty array, since no blob contradicts it.
	 */
	private static boolean allTemporary(TimeSeriesBlob[] timeSeriesBlobs) {
		for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
			if (!timeSeriesBlob.isTemporary()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Smallest start and largest end over the blobs; an empty range gives Period.NEVER. The first
	 * blob's own Period is returned when it already spans everything, avoiding a new object.
	 * Example: [10,20] and [15,30] give [10,30].
	 */
	public static Period getJoinedPeriod(TimeSeriesBlob[] timeSeriesBlobs) {
		return getJoinedPeriod(timeSeriesBlobs, 0, timeSeriesBlobs.length);
	}

	public static Period getJoinedPeriod(TimeSeriesBlob[] timeSeriesBlobs, int off, int len) {
		if (len == 0) {
			return Period.NEVER;
		}
		Period firstPeriod = timeSeriesBlobs[off].period;
		if (len == 1) {
			return firstPeriod;
		}
		long start = firstPeriod.getStartTime();
		long end = firstPeriod.getEndTime();
		int max = off + len;
		for (int i = off + 1; i < max; i++) {
			Period period = timeSeriesBlobs[i].period;
			start = Math.min(start, period.getStartTime());
			end = Math.max(end, period.getEndTime());
		}
		if (firstPeriod.equals(start, end)) {
			return firstPeriod;
		}
		return new Period(start, end);
	}

	/**
	 * Uses the first blob's sync level and warns once if another blob in the range differs. A
	 * simulated type at level 1 is lowered to 0, and an external type at level 0 is raised to 1,
	 * each with a warning.
	 */
	public static int getAmalgamateSynchLevel(TimeSeriesBlob[] timeSeriesBlobs, int off, int len, TimeSeriesGroup timeSeriesGroup,
	                                          SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor) {
		require.min(1, timeSeriesBlobs.length).notNull(timeSeriesGroup);
		int firstSynchLevel = timeSeriesBlobs[off].synchLevel;
		int max = off + len;
		for (int i = off + 1; i < max; i++) {
			int timeSeriesBlobs_i_synchLevel = timeSeriesBlobs[i].synchLevel;
			if (timeSeriesBlobs_i_synchLevel != firstSynchLevel) {
				String message = String.format("Amalgamate.Warn: To different sync levels %d and %d written for %s",
						firstSynchLevel, timeSeriesBlobs_i_synchLevel, timeSeriesGroup);
				if (taskRunDescriptor.isNone()) {
					log.warn("%s by %s", message, systemActivityDescriptor);
				} else {
					log.warn("%s by %s", message, taskRunDescriptor.getTaskDescriptor().getWorkflowId());
				}
				break;
			}
		}
		TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
		if (timeSeriesType.isSimulated() && firstSynchLevel == 1) {
			log.warn("Amalgamate.Warn: Synch level 1 is not allowed for simulated %s", timeSeriesGroup);
			return 0;
		} else if (timeSeriesType.isExternal() && firstSynchLevel == 0) {
			log.warn("Amalgamate.Warn: Synch level 0 is not allowed for external %s", timeSeriesGroup);
			return 1;
		}
		return firstSynchLevel;
	}

	/**
	 * Same span computation as getJoinedPeriod, compared against the given period without
	 * allocating a new Period.
	 */
	private static boolean joinedPeriodEquals(TimeSeriesBlob[] timeSeriesBlobs, Period period) {
		if (timeSeriesBlobs.length == 0) {
			return period == Period.NEVER;
		}
		Period firstPeriod = timeSeriesBlobs[0].period;
		if (timeSeriesBlobs.length == 1) {
			return period.fastEquals(firstPeriod);
		}
		long start = firstPeriod.getStartTime();
		long end = firstPeriod.getEndTime();
		for (int i = 1; i < timeSeriesBlobs.length; i++) {
			Period period_i = timeSeriesBlobs[i].period;
			start = Math.min(start, period_i.getStartTime());
			end = Math.max(end, period_i.getEndTime());
		}
		return period.equals(start, end);
	}

	/**
	 * Returns Long.MIN_VALUE when no blob qualifies. Skipped are what-if blobs and temporary blobs
	 * from other activities (the latter unless updateCombinedRunForecast), as well as disabled
	 * modifiers.
	 */
	public static long getLastExternalForecastTime(TimeSeriesBlob[] timeSeriesBlobs,
	                                               SystemActivityDescriptor systemActivityDescriptor, boolean updateCombinedRunForecast) {
		require.notNull(timeSeriesBlobs).notNull(systemActivityDescriptor);
		long lastExternalForecastingTime = Long.MIN_VALUE;
		for (TimeSeriesBlob blob : timeSeriesBlobs) {
			assert blob.timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
			if (blob.createdByWhatIf && blob.systemActivityDescriptor != systemActivityDescriptor) {
				continue;
			}
			if (blob.timeSeriesGroup.getTimeSeriesType().isTemporary() && !updateCombinedRunForecast
					&& blob.systemActivityDescriptor != systemActivityDescriptor) {
				continue;
			}
			if (!blob.modifierDescriptor.isNone() && !blob.modifierDescriptor.isEnabled()) {
				continue;
			}
			if (blob.externalForecastingStartTime > lastExternalForecastingTime) {
				lastExternalForecastingTime = blob.externalForecastingStartTime;
			}
		}
		return lastExternalForecastingTime;
	}

	/**
	 * Latest expiry in off..off+len, or Long.MIN_VALUE for an empty range.
	 */
	public static long getLatestExpiryTime(TimeSeriesBlob[] timeSeriesBlobs, int off, int len) {
		require.notNullArrayWithValidPosLength(timeSeriesBlobs, off, len);
		long expiryTime = Long.MIN_VALUE;
		int max = off + len;
		for (int i = off; i < max; i++) {
			TimeSeriesBlob blob = timeSeriesBlobs[i];
			if (blob.expiryTime > expiryTime) {
				expiryTime = blob.expiryTime;
			}
		}
		return expiryTime;
	}

	/**
	 * compareTo sorts newer blobs first, so newer means less than.
	 */
	public boolean isNewerThan(TimeSeriesBlob other) {
		return compareTo(other) < 0;
	}

	/**
	 * Order: modifier top-to-bottom order (only when this blob has a modifier), then creation time
	 * descending, then system activity, partition and blob id, each descending. Two different
	 * blobs equal in all of these compare as 0.
	 */
	@Override
	public int compareTo(TimeSeriesBlob other) {
		if (this == other) {
			return 0;
		}
		if (!modifierDescriptor.isNone()) {
			int modifierComparison = ModifierDescriptor.topToBottomComparator(modifierDescriptor, other.modifierDescriptor);
			if (modifierComparison != 0) {
				return modifierComparison;
			}
		}
		// creationTime is compared before systemActivityDescriptor, latest created first
		int result = Long.compare(other.creationTime, creationTime);
		if (result != 0) {
			return result;
		}
		result = other.systemActivityDescriptor.compareTo(systemActivityDescriptor);
		if (result != 0) {
			return result;
		}
		result = Integer.compare(other.partition, partition);
		if (result != 0) {
			return result;
		}
		return Integer.compare(other.blobId, blobId);
	}

	public long getRowId() {
		return rowId;
	}

	public long getTemporaryRowId() {
		return temporaryRowId;
	}

	/**
	 * Two-phase assignment on an unsaved, undeleted blob: first a temporary id (-2 or lower), then
	 * the final id (0 or higher). Example: -1 to -5 records temporaryRowId -5; a later 1234
	 * becomes rowId and -5 stays as the temporary id. A second temporary id, or a final id first,
	 * throws.
	 */
	public void setRowId(long rowId) {
		require.notEquals(-1L, rowId);
		illegalStateWhen(saved, "blob is saved");
		illegalStateWhen(deleted, "blob is deleted");
		illegalStateWhen(blobId == -1, "blobId == -1");
		illegalStateWhen(this.rowId >= 0, "final global row id already set");
		illegalStateWhen(this.rowId <= -2 && rowId <= -2, "temporary global row id already set");
		illegalStateWhen(this.rowId == -1 && rowId >= 0, "first set temporary global row id");
		if (rowId <= -2) {  // temporary row id
			this.temporaryRowId = rowId;
		}
		this.rowId = rowId;
	}

	/**
	 * Only accepts a period equal to the current one, so it swaps the instance without changing
	 * the value.
	 */
	void setPeriod(Period period) {
		require.equals(this.period, period);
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

	public short getPartition() {
		return partition;
	}

	/**
	 * Combines activity id, partition and partition count through the decoration helper.
	 */
	public String getDecoratedTaskRunId() {
		return TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(), partition, systemActivityDescriptor.getPartitionCount());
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
	 * Releases one per-index load under the lock. When that index's count reaches zero, no
	 * whole-blob load is active and the blob is saved, its array is dropped, since it can be
	 * reloaded; the empty marker is never dropped. When the total count reaches zero, the holder
	 * arrays go back to the pool.
	 */
	void decrementLoadCounter(int index, AutoLock lock) {
		illegalStateWhen(loadCounters == null || loadCounters[index] == 0, "getLoadCounters(timeSeriesGroup) == 0");
		illegalStateWhen(referenceCounter == 0, "referenceCounter == 0");
		assert lock.isHeldByCurrentThread();
		assert loadCounters != null;
		loadCounters[index] --;
		loadCounter--;
		if (!timeMerged && loadCounters[index] == 0 && forEachLoadCounter == 0 && saved && !allByteArraysEmpty
				&& bytes[index] != Clasz.bytes.emptyArray()) {
			// Subtracts the same primitive-array estimate that loadOneByOne added for this array.
			loadedSubBlobSize -= MemorySizeUtils.getSizeOfPrimitiveArray(1, bytes[index].length);
			bytes[index] = null;
			this.allLoaded = false;
		}
		if (loadCounter == 0 && saved) {
			assert forEachLoadCounter == 0;
			deallocateArrays();
		}
		assert referenceCounter >= loadCounter;
	}

	/**
	 * Undoes one whole-blob load, i.e. subBlobCount counts. If exactly one individual count
	 * remains, only that sub blob's array is kept; otherwise every array with a zero count is
	 * released.
	 */
	void decrementLoadCounterAll(AutoLock lock) {
		illegalStateWhen(loadCounter < subBlobCount, "loadCounter < subBlobCount");
		illegalStateWhen(referenceCounter < subBlobCount, "referenceCounter < subBlobCount");
		assert lock.isHeldByCurrentThread();
		forEachLoadCounter--;
		loadCounter -= subBlobCount;
		if (loadCounter == 1) {
			freeAllExceptOne(loadCounters);
		} else {
			freeNoLongerUsedBytes();
		}
		if (loadCounter == 0) {
			loadedSubBlobSize = 0;
		}
		if (loadCounter == 0 && saved) {
			deallocateArrays();
		}
		assert referenceCounter >= loadCounter;
	}

	/**
	 * Releases arrays of sub blobs whose count is zero, but only for saved blobs with stored bytes
	 * and no active whole-blob load. If nothing is counted at all, every entry is cleared;
	 * otherwise empty markers are kept.
	 */
	private void freeNoLongerUsedBytes() {
		if (forEachLoadCounter > 0) {
			return;
		}
		if (!saved) {
			return;
		}
		if (allByteArraysEmpty) {
			return;
		}
		if (loadCounter == 0) {
			assert bytes != null;
			Arrays.fill(bytes, null);
			loadedSubBlobSize = 0;
			allLoaded = false;
			return;
		}
		short[] loadCounters = this.loadCounters;
		if (loadCounters == null) {
			return;
		}
		byte[][] bytes = this.bytes;
		assert bytes != null;
		int removedSize = 0;
		for (int i = 0; i < bytes.length; i++) {
			byte[] bytesI = bytes[i];
			if (bytesI != null && bytesI != Clasz.bytes.emptyArray() && loadCounters[i] == 0) {
				removedSize += MemorySizeUtils.sizeOf(bytesI);
				bytes[i] = null;
			}
		}
		if (removedSize > 0) {
			allLoaded = false;
		}
		loadedSubBlobSize -= removedSize;
	}

	/**
	 * Keeps only the array of the one sub blob still counted. lastLoadedIndex is used if its count
	 * is 1, otherwise the counters are searched for a 1. Empty markers survive when some sub blobs
	 * are empty, and the loaded memory becomes just that one array.
	 */
	private void freeAllExceptOne(@Nullable short[] loadCounters) {
		if (allByteArraysEmpty) {
			return;
		}
		if (loadCounters == null) {
			return;
		}
		int lastLoadedIndex = this.lastLoadedIndex;
		byte[][] bytes = this.bytes;
		if (lastLoadedIndex == -1 || loadCounters[lastLoadedIndex] != 1) {
			lastLoadedIndex = ShortArrayUtils.indexOf(loadCounters, (short) 1);
		}
		assert lastLoadedIndex >= 0;
		assert bytes != null;
		byte[] lastLoadedIndexArray = bytes[lastLoadedIndex];
		if (someByteArraysEmpty) {
			for (int i = 0; i < bytes.length; i++) {
				if (bytes[i] != Clasz.bytes.emptyArray()) {
					bytes[i] = null;
				}
			}
		} else {
			Arrays.fill(bytes, null);
		}
		bytes[lastLoadedIndex] = lastLoadedIndexArray;
		loadedSubBlobSize = (int) MemorySizeUtils.sizeOf(lastLoadedIndexArray);
		// After keeping a single array the blob is only fully loaded if it has just one sub blob.
		allLoaded = subBlobCount == 1;
	}

	/**
	 * Requires the lock; the returned count includes this increment.
	 */
	int incrementReferenceCounter(AutoLock lock) {
		assert lock.isHeldByCurrentThread();
		referenceCounter++;
		assert referenceCounter >= loadCounter;
		return referenceCounter;
	}

	/**
	 * The last reference of an unsaved, undeleted blob may not be dropped, because its bytes exist
	 * nowhere else; the count may also never fall below the load count.
	 */
	void decrementReferenceCounter(AutoLock lock) {
		illegalStateWhen(referenceCounter == 0, "referenceCounter == 0");
		illegalStateWhen(referenceCounter -1 < loadCounter, "referenceCounter - 1 < loadCounter");
		illegalStateWhen(referenceCounter -1 == 0 && !saved && !deleted, "referenceCounter -1 ==  0 && !saved");
		assert lock.isHeldByCurrentThread();
		referenceCounter--;
		assert referenceCounter >= loadCounter;
	}

	/**
	 * Whole-blob version of decrementReferenceCounter: removes subBlobCount references at once
	 * under the same rules.
	 */
	void decrementReferenceCounterAll(AutoLock lock) {
		illegalStateWhen(referenceCounter < subBlobCount, "this.referenceCounter <= subBlobCount");
		illegalStateWhen(referenceCounter - subBlobCount < loadCounter, "referenceCounter - subBlobCount < loadCounter");
		illegalStateWhen(referenceCounter - subBlobCount == 0 && !saved && !deleted, "referenceCounter - subBlobCount ==  0 && !saved");
		assert lock.isHeldByCurrentThread();
		referenceCounter -= subBlobCount;
		assert referenceCounter >= loadCounter;
	}

	int getReferenceCounter(AutoLock lock) {
		assert lock.isHeldByCurrentThread();
		return referenceCounter;
	}

	/**
	 * Worst case for loading everything: holder arrays plus all sub blob arrays.
	 */
	public long getMaxAdditionalLoadMemorySize() {
		return getAdditionalLoadShallowMemorySize() + getMaxLoadedSubBlobSize();
	}

	/**
	 * Cached after the first computation; loadBytes resets the cache to -1 once validation settles
	 * the empty flags.
	 */
	private int getMaxLoadedSubBlobSize() {
		int localMaxLoadedSubBlobsSize = maxLoadedSubBlobSize;
		if (localMaxLoadedSubBlobsSize != -1) {
			return localMaxLoadedSubBlobsSize;
		}
		localMaxLoadedSubBlobsSize = calculateMaxSubBlobMemorySize();
		maxLoadedSubBlobSize = localMaxLoadedSubBlobsSize;
		return localMaxLoadedSubBlobsSize;
	}

	/**
	 * Charges each non-empty sub blob the memory of an 8-byte array, then adds the raw data bytes,
	 * which are the size minus header and position table. For size 139 with 3 sub blobs, the data
	 * part is 139 - 19 - 12 = 108 bytes.
	 */
	private int calculateMaxSubBlobMemorySize() {
		if (allByteArraysEmpty) {
			return 0;
		}
		byte[][] bytes = this.bytes;
		int constantSubBlobCount = someByteArraysEmpty && bytes != null
				? countReference(bytes, Clasz.bytes.emptyArray()) : 0;
		int constantSubBlobTotMemorySize = (int) ((subBlobCount - constantSubBlobCount) * MemorySizeUtils.getSizeOfPrimitiveArray(1, 8));
		int headerPosHolderSize = subBlobCount * 4;
		return constantSubBlobTotMemorySize + (Math.abs(size) - getHeaderSize() - headerPosHolderSize);
	}

	/**
	 * Estimates the memory a load for these queries would take. Loaded sub blobs count with their
	 * real length and unloaded ones with the average length; not loadable blobs cost 0.
	 */
	private long getAdditionalLoadMemorySize(TimeSeriesQueries queries) {
		if (queries == ALL) {
			return getMaxAdditionalLoadMemorySize();
		}
		require.notNull(queries);
		if (!isLoadable()) {
			return 0;
		}
		long singleSize = getAdditionalLoadMemorySizeForOne(queries);
		if (singleSize != -1) {
			return singleSize;
		}
		long totalSize = getAdditionalLoadShallowMemorySize();
		// With no stored sub blob bytes only the holder arrays are needed.
		if (allByteArraysEmpty) {
			return totalSize;
		}
		int averageByteCount = getAverageByteCount();
		if (averageByteCount == 0) {
			return totalSize;
		}
		TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
		Ensemble ensembleMembers = this.ensembleMembers;
		byte[][] bytes = this.bytes;
		int index = 0;
		for (int j = 0, em = ensembleMembers.size(); j < em; j++) {
			EnsembleMember ensembleMember = ensembleMembers.get(j);
			for (int i = 0, ts = timeSeriesGroup.size(); i < ts; i++, index++) {
				if (queries.contains(this, timeSeriesGroup.get(i), ensembleMember.asList())) {
					byte[] bytesI = bytes == null ? null : bytes[index];
					int arrayBytesSize = bytesI == null ? averageByteCount : bytesI.length;
					if (arrayBytesSize != 0) {
						totalSize += MemorySizeUtils.getSizeOfPrimitiveArray(1, arrayBytesSize);
					}
				}
			}
		}
		return totalSize;
	}

	/**
	 * Fast path for a query naming one singular group and one member. It returns -1 when the query
	 * has another shape, so the caller falls back to the full scan, and 0 when that sub blob is
	 * not in this blob or not queried.
	 */
	private long getAdditionalLoadMemorySizeForOne(TimeSeriesQueries queries) {
		if (queries.getSingularTimeSeriesGroupCount() != 1) {
			return -1;
		}
		EnsembleMember ensembleMember = queries.getSingleEnsembleMember();
		if (ensembleMember == null) {
			return -1;
		}
		TimeSeriesGroup timeSeriesGroup = queries.getTimeSeriesGroups(0);
		int blobIndex = tryGetIndex(timeSeriesGroup, ensembleMember);
		if (blobIndex == -1) {
			return 0;
		}
		if (!queries.contains(this, timeSeriesGroup, ensembleMember.asList())) {
			return 0;
		}
		byte[][] bytes = this.bytes;
		byte[] bytesI = bytes == null ? null : bytes[blobIndex];
		int arrayBytesSize = bytesI == null ? getAverageByteCount() : bytesI.length;
		if (arrayBytesSize == 0) {
			return 0;
		}
		return MemorySizeUtils.getSizeOfPrimitiveArray(1, arrayBytesSize);
	}

	/**
	 * For the full query: worst case minus what is already held; the loaded part is 0 while bytes
	 * is null.
	 */
	private long getAdditionalLoadMemorySizeStillToLoad() {
		return getMaxAdditionalLoadMemorySize() - getAdditionalLoadedMemorySize();
	}

	/**
	 * Like getAdditionalLoadMemorySize but only for what is not yet loaded: sub blobs with a
	 * positive load count and whole-blob loads cost nothing.
	 */
	private long getAdditionalLoadMemorySizeStillToLoad(TimeSeriesQueries queries) {
		if (queries == ALL) {
			return this.getAdditionalLoadMemorySizeStillToLoad();
		}
		if (!isLoadable()) {
			return 0;
		}
		byte[][] bytes = this.bytes;
		// Arrays exist and no sub blob has bytes, so nothing remains to read.
		if (allByteArraysEmpty && bytes != null) {
			return 0;
		}
		if (forEachLoadCounter > 0) {
			return 0;
		}
		EnsembleMember ensembleMember = queries.getSingleEnsembleMember();
		if (ensembleMember != null && queries.getSingularTimeSeriesGroupCount() == 1) {
			TimeSeriesGroup timeSeriesGroup = queries.getTimeSeriesGroups(0);
			if (!queries.contains(this, timeSeriesGroup, ensembleMember.asList())) {
				return 0;
			}
			int index = tryGetIndex(timeSeriesGroup, ensembleMember);
			if (index == -1) {
				return 0;
			}
			if (loadCounters != null && loadCounters[index] > 0) {
				return 0;
			}
			byte[] bytesI = bytes == null ? null : bytes[index];
			int arrayBytesSize = bytesI == null ? getAverageByteCount() : bytesI.length;
			long totalSize = MemorySizeUtils.getSizeOfPrimitiveArray(1, arrayBytesSize);
			// Holder arrays are only charged when no load is active, since an active load already
			// allocated them.
			if (loadCounter == 0) {
				totalSize += getAdditionalLoadShallowMemorySize();
			}
			return totalSize;
		}
		return getAdditionalLoadMemorySizeStillToLoadAny(queries, bytes);
	}

	/**
	 * Scans every sub blob; counted sub blobs are free and mark that holder arrays exist, and the
	 * rest are charged by real or average length if queried.
	 */
	private long getAdditionalLoadMemorySizeStillToLoadAny(TimeSeriesQueries queries, @Nullable byte[][] bytes) {
		int averageByteCount = getAverageByteCount();
		boolean anyLoaded = false;
		int totalSize = 0;
		short[] loadCounters = this.loadCounters;
		Ensemble ensembleMembers = this.ensembleMembers;
		TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
		int index = 0;
		for (int j = 0, em = ensembleMembers.size(); j < em; j++) {
			EnsembleMember ensembleMember = ensembleMembers.get(j);
			for (int i = 0, ts = timeSeriesGroup.size(); i < ts; i++, index++) {
				if (loadCounters != null && loadCounters[index] > 0) {
					anyLoaded = true;
				} else if (queries.contains(this, timeSeriesGroup.get(i), ensembleMember.asList())) {
					byte[] bytesI = bytes == null ? null : bytes[index];
					int arrayBytesSize = bytesI == null ? averageByteCount : bytesI.length;
					if (arrayBytesSize != 0) {
						totalSize += MemorySizeUtils.getSizeOfPrimitiveArray(1, arrayBytesSize);
					}
				}
			}
		}
		if (!anyLoaded) {
			totalSize += (int) getAdditionalLoadShallowMemorySize();
		}
		return totalSize;
	}

	/**
	 * Cached after the first computation and reset by loadBytes after validation.
	 */
	long getAdditionalLoadShallowMemorySize() {
		long localLoadShallowMemorySize = shallowLoadMemorySize;
		if (localLoadShallowMemorySize != -1) {
			return localLoadShallowMemorySize;
		}
		localLoadShallowMemorySize = calculateAdditionalLoadShallowMemorySize();
		shallowLoadMemorySize = (int) localLoadShallowMemorySize;
		return localLoadShallowMemorySize;
	}

	/**
	 * Holder memory for a load: the object array for bytes, plus for multi sub blob blobs the
	 * short counter array and, unless all are marshalled and validated, the retained header. An
	 * empty blob needs nothing.
	 */
	private long calculateAdditionalLoadShallowMemorySize() {
		if (size == 0) {
			return 0;
		}
		long memorySize = MemorySizeUtils.getShallowSizeOfObjectArray(subBlobCount);
		if (subBlobCount == 1) {
			return memorySize;
		}
		memorySize += MemorySizeUtils.getSizeOfPrimitiveArray(2, subBlobCount); //loadCounters
		if (!allArraysMarshalled || !validated) {
			memorySize += MemorySizeUtils.getSizeOfPrimitiveArray(1, getHeaderSize());
		}
		return memorySize;
	}

	/**
	 * Zero while no holder arrays exist; otherwise holders plus loaded arrays.
	 */
	private long getAdditionalLoadedMemorySize() {
		if (bytes == null) {
			return 0;
		}
		return getAdditionalLoadShallowMemorySize() + loadedSubBlobSize;
	}

	/**
	 * Shallow object size plus the arrays it references and the memory of unsaved segment
	 * resources.
	 */
	public long getMemorySize() {
		long memorySize = clasz.getShallowMemorySize()
				+ MemorySizeUtils.sizeOf(loadCounters)
				+ MemorySizeUtils.sizeOf(headerBytes)
				+ MemorySizeUtils.sizeOf(bytes);
		final BytesSegmentResourceWrapper[] unsavedBytesSegments = this.unsavedBytesSegments;
		if (unsavedBytesSegments == null) {
			return memorySize;
		}
		memorySize += MemorySizeUtils.getShallowSizeOf(unsavedBytesSegments);
		for (BytesSegmentResourceWrapper resource : unsavedBytesSegments) {
			if (resource != null) {
				memorySize += resource.getMemorySize();
			}
		}
		return memorySize;
	}

	/**
	 * Memory of one loaded sub blob as a 16-byte array header plus data, rounded up to 8 bytes:
	 * 100 bytes give 120.
	 */
	long getLoadedSubBlobMemorySize(int indexInBytes, AutoLock lock) {
		assert getLoadCounter(indexInBytes, lock) > 0;
		if (allByteArraysEmpty) {
			return 0;
		}
		assert bytes != null;
		byte[] byteArray = bytes[indexInBytes];
		if (byteArray == null) {
			return 0; // not loaded
		}
		return MemorySizeUtils.ceilToEightBytes(16L + byteArray.length);
	}

	/**
	 * Tracked total of loaded sub blob arrays; not recomputed from bytes.
	 */
	public long getLoadedSubBlobsMemorySize() {
		return loadedSubBlobSize;
	}

	public int getCacheClearCount() {
		return cacheClearCount;
	}

	public void setCacheClearCount(int cacheClearCount) {
		this.cacheClearCount = cacheClearCount;
	}

	/**
	 * Same 16-byte header plus data, rounded to 8, as for sub blob arrays.
	 */
	public long getLoadedHeaderMemorySize() {
		byte[] localHeaderBytes = headerBytes;
		if (localHeaderBytes == null) {
			return 0;
		}
		return MemorySizeUtils.ceilToEightBytes(16L + localHeaderBytes.length);
	}

	/**
	 * Average stored bytes per sub blob, excluding header and its 4-byte position entry. For size
	 * 139, header 19 and 3 sub blobs: 120 / 3 - 4 = 36. Negative results become 0.
	 */
	private int getAverageByteCount() {
		if (allByteArraysEmpty) {
			return 0;
		}
		return Math.max(0, (Math.abs(size) - getHeaderSize()) / subBlobCount - 4);
	}

	/**
	 * Public entry that always validates while unmarshalling.
	 */
	@Nullable
	public TimeSeriesArray<?> toTimeSeriesArray(TimeSeriesGroup group, EnsembleMember member, @Nullable Geometry geometry,
	                                         TimeSeriesBlobs blobs, byte[] bytes, @Nullable TimeSeriesArray<?> storage, Period period, TaskRunDescriptor taskRunDescriptor){
		return toTimeSeriesArray(group, member, geometry, blobs, bytes, storage, period, true, taskRunDescriptor);
	}

	/**
	 * Wraps the byte array in a stream and passes the store's segment storage, or null when there
	 * is no blob store.
	 */
	@Nullable
	private TimeSeriesArray<?> toTimeSeriesArray(TimeSeriesGroup group, EnsembleMember member, @Nullable Geometry geometry,
	                                          @Nullable TimeSeriesBlobs blobs, byte[] bytes, @Nullable TimeSeriesArray<?> storage,
	                                          Period period, boolean validate, TaskRunDescriptor taskRunDescriptor)  {
		try (FastByteArrayInputStream inputStream = new FastByteArrayInputStream(bytes)) {
			return toTimeSeriesArray(group, member, geometry, blobs, blobs == null ? null : blobs.getStorage(), inputStream, storage,
					period, validate, taskRunDescriptor);
		}
	}

	@Nullable
	public TimeSeriesArray<?> toTimeSeriesArray(TimeSeriesGroup group, EnsembleMember member, @Nullable Geometry geometry,
	                                         @Nullable TimeSeriesBlobs blobs, FastByteArrayInputStream inputStream,
	                                         TimeSeriesArray<?> storage, Period period, boolean validate, TaskRunDescriptor taskRunDescriptor)  {
		return toTimeSeriesArray(group, member, geometry, blobs, blobs == null ? null : blobs.getStorage(), inputStream, storage,
				period, validate, taskRunDescriptor);
	}

	/**
	 * Rebuilds a sub blob array from its bytes. Unmarshalling reads segment data through a
	 * resource chosen by where the segments are: still unsaved in memory, stored and described by
	 * a prefix in the bytes, or absent so a plain array stream is read. It returns null on failure
	 * and marks the blob load-failed after a period mismatch or an exception.
	 */
	@Nullable
	public TimeSeriesArray<?> toTimeSeriesArray(TimeSeriesGroup group, EnsembleMember member, @Nullable Geometry geometry,
	                                         @Nullable TimeSeriesBlobs blobs, @Nullable TimeSeriesBlobsSegmentsStorage storage,
	                                         FastByteArrayInputStream inputStream, @Nullable TimeSeriesArray<?> storage_arrayWithVarYCache,
	                                         Period period, boolean validate, TaskRunDescriptor taskRunDescriptor)  {
		// Empty and 8-byte sub blobs cannot be unmarshalled and must be handled by the caller, as
		// getPeriod and getSize do; modifier blobs use toTimeSeriesModifier.
		require.notNull(group).notNull(inputStream).notEquals(0L, inputStream.size()).notEquals(8L, inputStream.size())
				.notNull(member).nullable(blobs).notNull(storage).same(ModifierDescriptor.NONE, this.modifierDescriptor);
		try  {
			final BytesSegmentResourceWrapper[] unsavedBytesSegments = this.unsavedBytesSegments;
			TimeStep timeStep = group.getTimeStep();
			BytesSegmentResource bytesSegmentsResource;
			Cursor cursor;
			if (unsavedBytesSegments != null) {
				// Unsaved segments are read from memory, so any segment info prefix only needs
				// skipping; a sub blob without segments gets a null resource and cursor.
				if (!TimeSeriesUtils.isTimeSeriesArrayStream(inputStream.getBytes())) {
					skipBytesSegmentResource(inputStream);
				}
				bytesSegmentsResource = unsavedBytesSegments[getIndex(group, member)];
				cursor = bytesSegmentsResource == null ? null : new Cursor();
			} else {
				// Bytes not starting as an array stream carry a prefix describing stored segments,
				// which createSegmentsResource reads.
				if (!TimeSeriesUtils.isTimeSeriesArrayStream(inputStream.getBytes())) {
					bytesSegmentsResource = createSegmentsResource(storage, taskRunDescriptor, inputStream);
					cursor = new Cursor();
				} else if (blobs == null) {
					return new TimeSeriesArray(group.getArrayType(), TimeSeriesHeader.NONE, timeStep, inputStream, null,
							null, null, geometry);
				} else {
					bytesSegmentsResource = new ObsoleteTimeSeriesBlobResource(this, group, member, geometry, blobs);
					cursor = new ObsoleteTimeSeriesBlobResourceCursor(inputStream);
				}
			}
			assert bytesSegmentsResource != null;
			final NetcdfBytesSegmentResource resource = new NetcdfBytesSegmentResource(bytesSegmentsResource,
					blobs != null && systemActivityDescriptor.getType() == SystemActivityType.ARCHIVE_INTEGRATION
							? blobs.getClearArchiveIntegrationGridsRunnable() : none());
			Type arrayType = group.getArrayType();
			TimeSeriesArray usableStorage_arrayWithVarYCache = storage_arrayWithVarYCache;
			// The supplied storage array is reused only when its type matches; otherwise a fresh
			// empty array is made.
			if (usableStorage_arrayWithVarYCache == null || usableStorage_arrayWithVarYCache.getType() != arrayType) {
				usableStorage_arrayWithVarYCache = new TimeSeriesArray(arrayType, TimeSeriesHeader.NONE, timeStep, 0);
			}
			if (!usableStorage_arrayWithVarYCache
					.unmarshall(inputStream, resource, bytesSegmentsResource, cursor, geometry, timeStep, period, validate)) {
				return null;
			}
			usableStorage_arrayWithVarYCache.setRequiredGeometry(geometry);
			usableStorage_arrayWithVarYCache.setForecastTime(externalForecastingStartTime);
			// The unmarshalled times must lie inside the stored period; a mismatch is logged and
			// marks the blob load-failed, so isLoadable turns false.
			if (!this.period.contains(usableStorage_arrayWithVarYCache.getStartTime(), usableStorage_arrayWithVarYCache.getEndTime())) {
				logError(String.format("Period in data base does not match period in blob, blob:%s db:%s %d %s %d",
								usableStorage_arrayWithVarYCache.getPeriod(), this.period, rowId, systemActivityDescriptor.getId(), blobId),
						null);
				markLoadFailed();
				return null;
			}
			if (bytesSegmentsResource instanceof ObsoleteTimeSeriesBlobResource) {
				((ObsoleteTimeSeriesBlobResource) bytesSegmentsResource).initTimes(usableStorage_arrayWithVarYCache);
			}
			return usableStorage_arrayWithVarYCache;
		} catch (Exception e) {
			// Corruption analysis may itself fail with DataStoreException; then only the original
			// message is logged.
			try {
				if (blobs != null) {
					blobs.analyzeBlobCorruption(this, group, member, inputStream.getBytes(), e);
				}
				logError(String.format("Can not unmarshal blob %d:%d:%s:%d:%s %s", rowId, tryGetIndex(group, member),
						systemActivityDescriptor.getId(), blobId, group.getLocationId(), ExceptionUtils.getMessage(e)), e);
			} catch (DataStoreException ex) {
				logError(e.getMessage(), e);
			}
			// A missing tag in the stream clears the store's caches.
			if (blobs != null && e.getMessage() != null && e.getMessage().contains("tag missing")) {
				blobs.clearCaches();
			}
			markLoadFailed();
			return null;
		}
	}

	/**
	 * Irregular steps accept any time. An invalid start time is logged once, since a blob already
	 * marked load-failed returns before logging again.
	 */
	public void checkStartTime(TimeStep timeStep) {
		if (timeStep == IrregularTimeStep.INSTANCE) {
			return;
		}
		if (timeStep.isValidTime(period.getStartTime())) {
			return;
		}
		if (loadFailed) {
			return;
		}
		logError(String.format("Start time in database is not valid according to time step %d:%s:%d %tc %s", rowId,
						systemActivityDescriptor.getId(), blobId, period.getStartTime(), timeStep), null);
		markLoadFailed();
	}

	/**
	 * Reads the type id byte written by toModifierBytes, then lets that type's unmarshaller read
	 * the rest as scalar or coverage data. On failure it runs the corruption analysis, logs and
	 * returns null.
	 */
	@Nullable
	public TimeSeriesModifier toTimeSeriesModifier(TimeSeriesGroup timeSeriesGroup, EnsembleMember member, @Nullable Geometry geometry,
	                                               @Nullable TimeSeriesBlobs blobs, byte[] bytes) {
		require.notNull(bytes);
		illegalStateWhen(modifierDescriptor.isNone(), "modifier.isNone(); call toTimeSeriesArray");
		try (FastByteArrayInputStream in = new FastByteArrayInputStream(bytes)) {
			final TimeSeriesModifierType modifierType = TimeSeriesModifierType.getByIntId(in.readByte());
			Type arrayType = timeSeriesGroup.isScalarOrSample() ? Type.SCALAR : Type.COVERAGE;
			TimeSeriesModifier modifier = modifierType.getUnmarshaller()
						.unmarshal(arrayType, timeSeriesGroup.getTimeStep(), in, geometry);
			return modifier;
		} catch (Exception e) {
			if (blobs != null) {
				try {
					blobs.analyzeBlobCorruption(this, timeSeriesGroup, timeSeriesGroup.isModifier() ? member : EnsembleMember.MAIN,
							bytes, e);
				} catch (DataStoreException ex) {
					logError(String.format("Can not unmarshal modifier blob %d:%s:%d:%s %s", rowId, systemActivityDescriptor.getId(),
							blobId, timeSeriesGroup.getLocationId(), ExceptionUtils.getMessage(ex)), ex);
					return null;
				}
			}
			logError(String.format("Can not unmarshal blob %d:%s:%d:%s %s", rowId, systemActivityDescriptor.getId(),
							blobId, timeSeriesGroup.getLocationId(), ExceptionUtils.getMessage(e)), e);
			return null;
		}
	}

	/**
	 * Suppresses repeats: a message equal to the last one logged for this blob is dropped, and
	 * null is logged as the empty string.
	 */
	private void logError(@Nullable String message, @Nullable Throwable ex) {
		if (message == null) {
			message = "";
		}
		if (TextUtils.equals(message, lastErrorMessage)) {
			return;
		}
		log.error("LocalDataStore.Error: %s %s", message, ex);
		lastErrorMessage = message;
	}

	public TimeSeriesGroup getTimeSeriesGroup() {
		return timeSeriesGroup;
	}

	public Ensemble getEnsembleMembers() {
		return ensembleMembers;
	}

	@Nullable
	public String getModuleInstanceId() {
		return moduleInstanceId;
	}

	/**
	 * Region configuration content is sync level 99 data for rating curves, lookup tables or
	 * historical events; modifier groups never qualify.
	 */
	boolean isRegionConfigBlob() {
		if (synchLevel != 99) {
			return false;
		}
		if (timeSeriesGroup.isModifier()) {
			return false;
		}
		if (timeSeriesGroup.getValueType() == TimeSeriesValueType.RATING_CURVE) {
			return true;
		}
		if (timeSeriesGroup.getValueType() == TimeSeriesValueType.LOOKUP_TABLE) {
			return true;
		}
		return timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT;
	}

	/**
	 * Colon-separated text; the external forecast time is only shown when it differs from the
	 * period start, and the ensemble only when it is not the main-only ensemble.
	 */
	@Override
	public String toString() {
		return StringJoiner.newSkipMissing(":")
				.addIf(!saved, "unsaved")
				.add(rowId)
				.add(systemActivityDescriptor.getId())
				.add(blobId)
				.addIf(externalForecastingStartTime != Long.MIN_VALUE && externalForecastingStartTime != period.getStartTime(),
						new Date(externalForecastingStartTime))
				.add(period)
				.add(timeSeriesGroup)
				.add(moduleInstanceId)
				.addIfNotSame(Ensemble.ONLY_MAIN, ensembleMembers)
				.toString();
	}

	/**
	 * Returns the shared empty array when no sub blob stores bytes, null when holders are not
	 * allocated, otherwise the entry, which itself is null when not loaded.
	 */
	@Nullable
	public byte[] getBytes(int off) {
		if (allByteArraysEmpty) {
			return Clasz.bytes.emptyArray();
		}
		assert size != 0;
		byte[][] bytes = this.bytes;
		if (bytes == null) {
			return null;
		}
		return bytes[off];
	}

	/**
	 * A single sub blob uses the blob-wide maximum. Otherwise the value comes from the header, and
	 * negative infinity is returned while the header is not loaded.
	 */
	public float getMaxValue(int indexInBytes) {
		if (subBlobCount == 1) {
			return maxValue;
		}
		byte[] headerBytes = this.headerBytes;
		if (headerBytes == null) {
			return Float.NEGATIVE_INFINITY;
		}
		return BinaryUtils.getFloat(headerBytes, getMaxValueHeaderPos(indexInBytes));
	}

	public float getMaxValue() {
		return maxValue;
	}

	public float getMarshallValueResolution() {
		return marshallValueResolution;
	}

	/**
	 * Byte.MIN_VALUE signals that the header is not loaded for a multi sub blob blob.
	 */
	public byte getConstantFlag(int index) {
		if (subBlobCount == 1) {
			return constantFlag;
		}
		final byte[] headerBytes = this.headerBytes;
		if (headerBytes == null) {
			return Byte.MIN_VALUE;
		}
		return headerBytes[getConstantFlagHeaderPos(index)];
	}

	public byte getConstantFlag() {
		return constantFlag;
	}

	/**
	 * Only saved, undeleted blobs that have stored bytes and have not failed to load can be read
	 * from storage.
	 */
	public boolean isLoadable() {
		if (!saved) {
			return false;
		}
		if (loadFailed) {
			return false;
		}
		if (deleted) {
			return false;
		}
		if (size == 0) {
			return false;
		}
		assert size != 1;

		return true;
	}

	/**
	 * Decides whether loadBytes still has to read something for these queries. The single group
	 * and member case looks at one entry; other shapes scan every queried sub blob for a missing
	 * array.
	 */
	public boolean isLoadRequired(TimeSeriesQueries queries) {
		require.notNull(queries);
		// While saving an IFD run the header must be present, so a multi sub blob blob without it
		// needs loading even if its arrays are loaded.
		if (savingIfdRun && subBlobCount > 1 && headerBytes == null && isLoadable()) {
			return true;
		}
		if (forEachLoadCounter > 0) {
			return false;
		}
		if (!isLoadable()) {
			return false;
		}
		// Nothing but the header can be missing when no sub blob stores bytes.
		if (allByteArraysEmpty) {
			return headerBytes == null;
		}
		byte[][] bytes = this.bytes;
		if (bytes == null) {
			return true;
		}
		if (!containsNull(bytes)) {
			return false; // all loaded
		}
		EnsembleMember ensembleMember = queries.getSingleEnsembleMember();
		if (ensembleMember != null && queries.getSingularTimeSeriesGroupCount() == 1) {
			TimeSeriesGroup timeSeriesGroup = queries.getTimeSeriesGroups(0);
			if (!queries.contains(this, timeSeriesGroup, ensembleMember.asList())) {
				return false;
			}
			int index = tryGetIndex(timeSeriesGroup, ensembleMember);
			if (index == -1) {
				return false;
			}
			return bytes[index] == null;
		}
		return isLoadRequiredForAny(queries, bytes);
	}

	/**
	 * Any queried sub blob whose array is missing, or all of them when holders are not allocated,
	 * requires a load.
	 */
	private boolean isLoadRequiredForAny(TimeSeriesQueries queries, @Nullable byte[][] bytes) {
		TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
		Ensemble ensembleMembers = this.ensembleMembers;
		int index = 0;
		for (int j = 0, em = ensembleMembers.size(); j < em; j++) {
			EnsembleMember ensembleMember = ensembleMembers.get(j);
			for (int i = 0, ts = timeSeriesGroup.size(); i < ts; i++, index++) {
				TimeSeriesGroup singularTimeSeriesGroup = timeSeriesGroup.get(i);
				if ((bytes == null || bytes[index] == null)
						&& queries.contains(this, singularTimeSeriesGroup, ensembleMember.asList())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A whole-blob load counts for every index, so the per-index count adds forEachLoadCounter;
	 * without a counter array only the whole-blob count exists.
	 */
	private int getLoadCounter(int index, AutoLock lock) {
		assert lock.isHeldByCurrentThread();
		short[] loadCounters = this.loadCounters;
		if (loadCounters == null) {
			return forEachLoadCounter;
		}
		return loadCounters[index] + forEachLoadCounter;
	}

	public int getLoadCounter(AutoLock lock) {
		assert lock.isHeldByCurrentThread();
		return this.loadCounter;
	}

	/**
	 * Sub blobs are stored member-major: index = memberIndex * groupSize + singularIndex. For a
	 * group of 4 and member index 2, singular index 1 maps to 9. An unknown member or group
	 * throws.
	 */
	public int getIndex(TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember) {
		require.notNull(timeSeriesGroup).notNull(ensembleMember).isTrue(timeSeriesGroup.isResolved())
				.isTrue(timeSeriesGroup.isSingular()).not(this.timeSeriesGroup.isSingular() && this.timeSeriesGroup != timeSeriesGroup)
				.equals(timeSeriesGroup.isEnsemble(), ensembleMember != EnsembleMember.MAIN);
		int ensembleMemberIndex = ensembleMembers.indexOf(ensembleMember);
		if (ensembleMemberIndex == -1) {
			throw new IllegalArgumentException("ensembleMembers.indexOf(ensembleMember) == -1");
		}
		if (this.timeSeriesGroup.isSingular()) {
			return ensembleMemberIndex;
		}
		int singularGroupIndex = this.timeSeriesGroup.getSingularGroupIndex(timeSeriesGroup);
		if (singularGroupIndex == -1) {
			throw new IllegalArgumentException("timeSeriesGroup.getSingularGroupIndex(timeSeriesGroup) == -1");
		}
		return ensembleMemberIndex * this.timeSeriesGroup.size() + singularGroupIndex;
	}

	/**
	 * Same mapping as getIndex but returns -1 for an unknown member or group instead of throwing.
	 */
	private int tryGetIndex(TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember) {
		require.notNull(timeSeriesGroup).notNull(ensembleMember).isTrue(timeSeriesGroup.isResolved())
				.isTrue(timeSeriesGroup.isSingular()).not(this.timeSeriesGroup.isSingular() && this.timeSeriesGroup != timeSeriesGroup)
				.equals(timeSeriesGroup.isEnsemble(), ensembleMember != EnsembleMember.MAIN);
		int ensembleMemberIndex = ensembleMembers.indexOf(ensembleMember);
		if (ensembleMemberIndex == -1) {
			return -1;
		}
		if (this.timeSeriesGroup.isSingular()) {
			return ensembleMemberIndex;
		}
		int singularGroupIndex = this.timeSeriesGroup.getSingularGroupIndex(timeSeriesGroup);
		if (singularGroupIndex == -1) {
			return -1;
		}
		return ensembleMemberIndex * this.timeSeriesGroup.size() + singularGroupIndex;
	}

	public boolean isTemporary() {
		return isTemporary(synchLevel, creationTime, expiryTime);
	}

	public boolean useTemporaryFile() {
		return isTemporary() || systemActivityDescriptor.isTemporary();
	}

	/**
	 * Never temporary without an expiry. Sync level 90 is temporary; sync level 9 is only
	 * temporary when expiry is within one day plus 10 s of creation, e.g. 86,410,000 ms qualifies
	 * and 86,410,001 ms does not.
	 */
	public static boolean isTemporary(int synchLevel, long creationTime, long expiryTime) {
		if (expiryTime == Long.MAX_VALUE) {
			return false;
		}
		return synchLevel == 9 && expiryTime - creationTime <= 86400_000L + 10_000L || synchLevel == UNCOMMITTED_SYNC_LEVEL;
	}

	@Nullable
	TimeSeriesBlob getMergedBlob(AutoLock lock) {
		assert lock.isHeldByCurrentThread();
		return mergedBlob;
	}

	/**
	 * Follows mergedBlob links to the last merge result, or returns null if this blob was never
	 * merged.
	 */
	@Nullable
	public TimeSeriesBlob getDeepestMergedBlob() {
		TimeSeriesBlob mergedBlob = this.mergedBlob;
		if (mergedBlob == null) {
			return null;
		}
		while (mergedBlob.mergedBlob != null) {
			mergedBlob = mergedBlob.mergedBlob;
		}
		return mergedBlob;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return obj instanceof TimeSeriesBlob && fastEquals((TimeSeriesBlob) obj);
	}

	/**
	 * Consistent with hashCode, which uses blobId alone; loaded state and row id play no part.
	 */
	@Override
	public boolean fastEquals(@Nullable TimeSeriesBlob other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		return blobId == other.blobId &&
				partition == other.partition &&
				systemActivityDescriptor.fastEquals(other.systemActivityDescriptor);
	}

	@Override
	public int hashCode() {
		return blobId;
	}

	/**
	 * Requires the lock and a loadable blob that still needs data. A single sub blob blob reads
	 * the whole stream as its bytes. A multi sub blob blob reads the header and position table,
	 * validates them once, allocates holders, then loads only what the queries need. Fast paths
	 * take arrays straight from the stream's chunks when a cache clear count is given.
	 */
	public void loadBytes(FastBufferedInputStream inputStream, TimeSeriesQueries queries, int cacheClearCount, boolean headerRequired,
	                      AutoLock lock) throws IOException {
		require.notNull(queries).notNull(inputStream);
		illegalStateWhen(!isLoadable(), "!isLoadable()");
		illegalStateWhen(!isLoadRequired(queries), "!isLoadRequired(timeSeriesQueries)");
		assert lock.isHeldByCurrentThread();
		assert mergedBlob == null;
		TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
		if (subBlobCount == 1) {
			byte[] bytes = inputStream.readBytes(size);
			// The stream must end exactly after size bytes; any extra byte means a size mismatch.
			ioExceptionWhen(inputStream.read() != -1, "Incorrect blob size");
			loadedSubBlobSize = (int) MemorySizeUtils.sizeOf(bytes);
			this.bytes = new byte[][]{bytes};
			this.allLoaded = true;
			return;
		}
		int headerSize = getHeaderSize();
		byte[] headerBytes = inputStream.readBytes(headerSize);
		// A multi sub blob blob must start with its header, not with an array stream.
		ioExceptionWhen(TimeSeriesUtils.isTimeSeriesArrayStream(headerBytes),
				"Not a multiple blob stream");
		int writtenBlobCount = BinaryUtils.getInt(headerBytes, 0);
		if (writtenBlobCount != subBlobCount) {
			throw new IOException(
					String.format("getBlobCount(headerBytes) != this.ensembleMembers.size() * this.timeSeriesGroup.size() %d != " +
							"%d for %s", writtenBlobCount, subBlobCount, this));
		}
		// When the whole blob is header-sized, no sub blob stores bytes and no position table was
		// written.
		allByteArraysEmpty = headerSize == size;
		byte[] positionBytes = allByteArraysEmpty ? null : inputStream.readBytes(subBlobCount * 4);
		// Validation runs once per blob and corrects the flags guessed from the row size; the
		// memory caches depend on those flags, so they are reset.
		if (!validated) {
			validate(headerBytes, positionBytes);
			int minSize = getMinSubArraySize(positionBytes);
			this.someByteArraysEmpty = !allByteArraysEmpty && minSize == 0;
			this.allArraysMarshalled = minSize > 8;
			validated = true;
			maxLoadedSubBlobSize = -1;
			shallowLoadMemorySize = -1;
		}
		if (bytes == null) {
			allocatedArrays();
			initEmptyArrays(positionBytes);
		}
		// A new cache clear count means the stream's chunks are fresh instances; loaded arrays are
		// replaced by them so the blob holds the current chunk objects.
		if (cacheClearCount != -1 && cacheClearCount != this.cacheClearCount) {
			if (this.headerBytes != null) {
				this.headerBytes = headerBytes;
			}
			refreshBytes(inputStream);
			this.cacheClearCount = cacheClearCount;
		}
		// The header is kept when asked for, while saving an IFD run, or when compact sub blobs
		// need its flags and maxima.
		if (headerRequired || savingIfdRun || !allArraysMarshalled) {
			this.headerBytes = headerBytes;
		}
		byte[][] bytes = this.bytes;
		assert bytes != null || timeSeriesGroup.isScalarOrSample();
		if (allByteArraysEmpty) {
			return;
		}
		assert positionBytes != null;
		if (queries != ALL) {
			// The chunk fast path needs a cache clear count and no empty sub blobs, because chunk
			// 2 + index must line up with sub blob index; otherwise positions are used to read one
			// by one.
			if ((cacheClearCount < 0 || someByteArraysEmpty || !tryLoadOneFromChunks(inputStream, queries))) {
				loadOneByOne(inputStream, positionBytes, queries);
			}
			return;
		}
		// Without chunk information, or with empty sub blobs, all arrays are read by position.
		if (cacheClearCount == -1 || someByteArraysEmpty) {
			loadAllSlow(inputStream, positionBytes);
			return;
		}
		loadAllFromChunks(inputStream);
	}

	/**
	 * Replaces each loaded array with the chunk at the same place. Chunks are the header, the
	 * position table, then one per stored sub blob. Empty markers have no chunk, and unloaded
	 * entries still advance the chunk index so later entries stay aligned.
	 */
	private void refreshBytes(FastBufferedInputStream inputStream) {
		if (allByteArraysEmpty) {
			return;
		}
		byte[][] chunks = ((ChunkedByteArrayInputStream) inputStream).getChunks();
		byte[][] bytes = this.bytes;
		assert bytes != null;
		assert chunks.length > 2;
		assert chunks.length <= 2 + bytes.length;
		assert someByteArraysEmpty || chunks.length == 2 + bytes.length;
		int chunkIndex = 2;
		for (int i = 0; i < bytes.length; i++) {
			byte[] byteArray = bytes[i];
			if (byteArray == Clasz.bytes.emptyArray()) {
				continue;
			}
			assert byteArray == null || chunks[chunkIndex].length == byteArray.length;
			assert byteArray == null || chunks[chunkIndex] != byteArray;
			if (byteArray != null) {
				bytes[i] = chunks[chunkIndex];
			}
			chunkIndex++;
		}
	}

	/**
	 * Chunks 2.. are the sub blob arrays in order, as getPackedBytes lays them out; memory is
	 * charged as the full sub blob estimate.
	 */
	private void loadAllFromChunks(FastBufferedInputStream inputStream) {
		byte[][] chunks = ((ChunkedByteArrayInputStream) inputStream).getChunks();
		assert chunks.length == 2 + subBlobCount;
		byte[][] bytes = this.bytes;
		assert bytes != null;
		arraycopy(chunks, 2, bytes, 0, bytes.length);
		loadedSubBlobSize = getMaxLoadedSubBlobSize();
		allLoaded = true;
	}

	/**
	 * Returns true when the query was handled, including when the sub blob is absent or not
	 * queried, and false only when the query is not a single group and member.
	 */
	private boolean tryLoadOneFromChunks(FastBufferedInputStream inputStream, TimeSeriesQueries queries) {
		if (queries.getSingularTimeSeriesGroupCount() !=  1) {
			return false;
		}
		EnsembleMember ensembleMember = queries.getSingleEnsembleMember();
		if (ensembleMember == null) {
			return false;
		}
		TimeSeriesGroup timeSeriesGroup =  queries.getTimeSeriesGroups(0);
		int blobIndex = tryGetIndex(timeSeriesGroup, ensembleMember);
		if (blobIndex == -1) {
			return true;
		}
		if (!queries.contains(this,timeSeriesGroup, ensembleMember.asList())) {
			return true;
		}
		byte[][] chunks = ((ChunkedByteArrayInputStream) inputStream).getChunks();
		assert chunks.length == 2 + subBlobCount;
		byte[] bytes = chunks[2 + blobIndex];
		loadedSubBlobSize += (int) ceilToEightBytes(16L + bytes.length);
		assert this.bytes != null;
		this.bytes[blobIndex] = bytes;
		// A multi sub blob blob counts as fully loaded only when no entry is missing and none is
		// an empty marker.
		allLoaded = subBlobCount == 1 || allLoaded || (!someByteArraysEmpty && !containsNull(this.bytes));
		return true;
	}

	/**
	 * Reads every missing array in position order. The stream only moves forward, so readPos
	 * tracks the current offset and each step skips to the next array's position. Empty markers
	 * are non-null and are skipped.
	 */
	private void loadAllSlow(FastBufferedInputStream inputStream, byte[] positionBytes) throws IOException {
		int readPos = getHeaderSize() + positionBytes.length;
		byte[][] bytes = this.bytes;
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] != null) {
				continue;
			}
			int size = getBytesSize(positionBytes, i);
			if (size < 1) {
				log.debug("Invalid value for blobSize");
			}
			assert size > 0;
			int arrayPos = getBytesPos(positionBytes, i);
			inputStream.skipNBytes((long) arrayPos - readPos);
			byte[] bytes1 = inputStream.readBytes(size);
			readPos = arrayPos + size;
			bytes[i] = bytes1;
		}
		loadedSubBlobSize = getMaxLoadedSubBlobSize();
		allLoaded = !someByteArraysEmpty;
	}

	/**
	 * Reads only missing, queried arrays, skipping forward from the current offset since positions
	 * ascend with the index; memory is charged per array read.
	 */
	private void loadOneByOne(FastBufferedInputStream inputStream, byte[] positionBytes, TimeSeriesQueries queries) throws IOException {
		int readPos = getHeaderSize() + positionBytes.length;
		TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
		byte[][] bytes = this.bytes;
		assert bytes != null;
		int addedMemorySize = 0;
		int index = 0;
		for (int j = 0, em = ensembleMembers.size(); j < em; j++) {
			EnsembleMember ensembleMember = ensembleMembers.get(j);
			for (int i = 0, ts = timeSeriesGroup.size(); i < ts; i++, index++) {
				if (bytes[index] == null && queries.contains(this, timeSeriesGroup.get(i), ensembleMember.asList())) {
					int size = getBytesSize(positionBytes, index);
					if (size < 1) {
						log.debug("Invalid value for blobSize");
					}
					assert size > 0;
					int arrayPos = getBytesPos(positionBytes, index);
					inputStream.skipNBytes((long) arrayPos - readPos);
					byte[] bytes1 = inputStream.readBytes(size);
					readPos = arrayPos + size;
					bytes[index] = bytes1;
					addedMemorySize += MemorySizeUtils.getSizeOfPrimitiveArray(1, bytes1.length);
				}
			}
		}
		loadedSubBlobSize += addedMemorySize;
		allLoaded = subBlobCount == 1 || allLoaded || (!someByteArraysEmpty && !containsNull(bytes));
	}

	/**
	 * Unloading stops at the first sub blob with a load counter above 0. Arrays released before
	 * that point are still accounted for.
	 */
	public void unloadUnwanted(TimeSeriesQueries queries) {
		// With every sub blob marshalled the header is not needed to interpret data, so it is
		// dropped unless an IFD run is being saved.
		if (allArraysMarshalled && !savingIfdRun) {
			headerBytes = null;
		}
		if (queries == ALL) {
			return;
		}
		if (forEachLoadCounter > 0) {
			return;
		}
		if (allByteArraysEmpty) {
			return;
		}
		short[] loadCounters = this.loadCounters;
		byte[][] bytes = this.bytes;
		assert bytes != null;
		int index = 0;
		// Local size accumulates the memory released so far and shadows the field. At the first
		// sub blob that is still counted the scan stops after subtracting what was already
		// released.
		int size = 0;
		for (int j = 0, em = ensembleMembers.size(); j < em; j++) {
			EnsembleMember ensembleMember = ensembleMembers.get(j);
			for (int i = 0, ts = timeSeriesGroup.size(); i < ts; i++, index++) {
				if (loadCounters != null && loadCounters[index] > 0) {
					loadedSubBlobSize -= size;
					if (size > 0) {
						allLoaded = false;
					}
					return;
				}
				if (!queries.contains(this, timeSeriesGroup.get(i), ensembleMember.asList())) {
					byte[] byteArray = bytes[index];
					assert byteArray != null;
					if (byteArray != Clasz.bytes.emptyArray()) {
						size += ceilToEightBytes(16L + byteArray.length);
						bytes[index] = null;
					}
				}
			}
		}
		loadedSubBlobSize -= size;
		if (size > 0) {
			allLoaded = false;
		}
	}

	public boolean isLoadFailed() {
		return loadFailed;
	}

	public void markLoadFailed() {
		loadFailed = true;
	}

	/**
	 * Compact sub blobs of 8 bytes or fewer are only allowed for scalar or sample values and never
	 * for modifiers. Each flag must be valid; the unknown flag is only accepted for a marshalled
	 * sub blob, because compact ones depend on their flag.
	 */
	private void validate(byte[] headerBytes, @Nullable byte[] positionBytes) throws IOException {
		if (positionBytes == null) {
			return;
		}
		int flagPos = getConstantFlagHeaderPos(0);
		for (int i = 0; i < subBlobCount; i++) {
			boolean marshalled = getBytesSize(positionBytes, i) > 8;
			ioExceptionWhen(!marshalled && !timeSeriesGroup.getValueType().isScalarOrSample(),
					"non-marshalled array only allowed for scalars");
			ioExceptionWhen(!marshalled && timeSeriesGroup.isModifier(),
					"non-marshalled  array not allowed for modifiers");
			byte flag = headerBytes[flagPos + i];
				if (!TimeSeriesArray.isValidFlag(flag) && (flag != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN || !marshalled)) {
					throw new IOException(String.format("Unknown flag %s",flag));
				}
		}
	}

	/**
	 * Called on freshly pooled, all-null holders; sub blobs with zero stored bytes get the shared
	 * empty marker so later code can tell them apart from not-loaded entries.
	 */
	private void initEmptyArrays(@Nullable byte[] positionBytes) {
		byte[][] bytes = this.bytes;
		assert bytes != null && countNull(bytes, 0, bytes.length) == bytes.length;
		if (!someByteArraysEmpty) {
			return;
		}
		for (int i = 0; i < bytes.length; i++) {
			final int bytesSize = getBytesSize(positionBytes, i);
			if (bytesSize > 0) {
				continue;
			}
			bytes[i] = Clasz.bytes.emptyArray();
		}
	}

	/**
	 * Each position is a 4-byte int at index * 4 in the table.
	 */
	private static int getBytesPos(byte[] positionBytes, int index) {
		return BinaryUtils.getInt(positionBytes, index * 4);
	}

	/**
	 * Length is the distance to the next position, or to the end for the last sub blob. With size
	 * 139 and positions 31, 131, 131, the lengths are 100, 0 and 8. A position equal to size is an
	 * empty sub blob at the end.
	 */
	private int getBytesSize(@Nullable  byte[] positionBytes, int index) {
		if (positionBytes == null) {
			return 0;
		}
		int pos = getBytesPos(positionBytes, index);
		if (pos == this.size) {
			return 0;
		}
		int nextPos = index + 1 < subBlobCount ? getBytesPos(positionBytes, index + 1) : this.size;
		return nextPos - pos;
	}

	/**
	 * Minimum stored length over all sub blobs; 0 when no position table exists.
	 */
	private int getMinSubArraySize(@Nullable byte[] positionBytes) {
		if (positionBytes == null) {
			return 0;
		}
		int minSize = Integer.MAX_VALUE;
		for (int i = 0; i < subBlobCount; i++) {
			minSize = Math.min(minSize, getBytesSize(positionBytes, i));
		}
		return minSize;
	}

	/**
	 * Long.MAX_VALUE for blobs that never expire, otherwise the lifetime in ms.
	 */
	public long getExpiryTimeSpanMillis() {
		if (expiryTime == Long.MAX_VALUE) {
			return Long.MAX_VALUE;
		}
		return expiryTime - creationTime;
	}

	/**
	 * Compact forms keep at most a start time, with the value and flag held in maxValue and
	 * constantFlag. Any non-scalar, multi-value or annotated array, or one whose flag source,
	 * value source, state or detection-range flag differs from the default, must be marshalled.
	 */
	private static boolean isMarshalRequired(TimeSeriesArray<?> array) {
		if (!array.isScalar()) {
			return true;
		}
		if (array.size() > 1) {
			return true;
		}
		if (array.containsComments()) {
			return true;
		}
		if (array.containsUsers()) {
			return true;
		}
		if (array.containsProperties()) {
			return true;
		}
		if (array.containsRanges()) {
			return true;
		}
		assert array.size() == 1;
		assert array.getConstantFlag() != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
		if (array.getConstantFlagSource() != FlagSource.Bytes.NONE) {
			return true;
		}
		if (array.getConstantColumnsFlagSource() != FlagSource.Bytes.NONE) {
			return true;
		}
		if (array.getConstantValueSource() != ValueSource.Bytes.AUTOMATIC) {
			return true;
		}
		if (array.getConstantState() != State.Bytes.NORMAL) {
			return true;
		}
		//noinspection RedundantIfStatement
		if (array.getConstantOutOfDetectionRangeFlag() != OutOfDetectionRangeFlag.Bytes.INSIDE_DETECTION_RANGE) {
			return true;
		}
		return false;
	}

	public boolean isExactSizeSet() {
		return size >= 0;
	}

	public long getSize() {
		return Math.abs(size);
	}

	/**
	 * Applies the GZip ratio: size 1000 with ratio 40 gives 1000 * 60 / 100 = 600.
	 */
	public long getCompressedSize() {
		return Math.abs(size) * (100L - blobGZipCompressionRatio) / 100;
	}

	/**
	 * Counts only segments held in memory-backed resources; other resources add nothing.
	 */
	public int getUnsavedBytesSegmentsSize() {
		final BytesSegmentResourceWrapper[] unsavedBytesSegments = this.unsavedBytesSegments;
		if (unsavedBytesSegments == null) {
			return 0;
		}
		int size = 0;
		for (BytesSegmentResourceWrapper unsavedBytesSegment : unsavedBytesSegments) {
			if (unsavedBytesSegment != null) {
				BytesSegmentResource resource = unsavedBytesSegment.getResource();
				if (resource instanceof MemoryBytesSegmentResource) {
					byte[][] arrays = ((MemoryBytesSegmentResource) resource).getArrays();
					size += MemorySizeUtils.sizeOf(arrays);
				}
			}
		}
		return size;
	}

	public byte getBlobGZipCompressionRatio() {
		return blobGZipCompressionRatio;
	}

	public byte getAverageSegmentsGZipCompressionRatio() {
		return averageSegmentsGZipCompressionRatio;
	}

	/**
	 * Only unsaved blobs can be time merged, and only once.
	 */
	void markTimeMerged(AutoLock lock) {
		illegalStateWhen(saved, "saved");
		illegalStateWhen(timeMerged, "Blob is already marked as time merged");
		assert lock.isHeldByCurrentThread();
		timeMerged = true;
	}

	/**
	 * A blob can only be marked saved after its unsaved segments have been handed over by
	 * freeUnsavedSegments.
	 */
	void markSaved(AutoLock lock) {
		illegalStateWhen(saved, "Blob is already marked as saved");
		assert lock.isHeldByCurrentThread();
		assert unsavedBytesSegments == null;
		this.saved = true;
	}

	void markUnsaved(AutoLock lock) {
		illegalStateWhen(!saved, "Blob is already marked as unsaved");
		assert lock.isHeldByCurrentThread();
		this.saved = false;
	}

	void setSavingIfdRun(final boolean savingIfdRun) {
		this.savingIfdRun = savingIfdRun;
	}

	/**
	 * Rebuilds unsaved segments by unmarshalling each marshalled sub blob with its location's
	 * default geometry and marshalling it again into a new segments output. The size changes by
	 * the difference in byte length. Blobs without loaded bytes or with a zero segment ratio are
	 * left alone.
	 */
	void restoreUnsavedBytesSegments(final RegionLocations regionLocations, final TimeSeriesBlobs timeSeriesBlobs) {
		byte[][] bytes = this.bytes;
		if (bytes == null) {
			return;
		}
		if (averageSegmentsGZipCompressionRatio ==  0) {
			return;
		}
		BytesSegmentResourceWrapper[] resources = new BytesSegmentResourceWrapper[bytes.length];
		int index = 0;
		for (int j = 0, em = ensembleMembers.size(); j < em; j++) {
			EnsembleMember ensembleMember = ensembleMembers.get(j);
			for (int i = 0, ts = timeSeriesGroup.size(); i < ts; i++, index++) {
				TimeSeriesGroup singularTimeSeriesGroup = timeSeriesGroup.get(i);
				Location location = regionLocations.get(singularTimeSeriesGroup.getLocationId());
				assert location != null;
				Geometry geometry = location.getDefaultGeometry(singularTimeSeriesGroup.getValueType(), 0);
				byte[] subBytes = bytes[index];
				if (subBytes.length > 8) {
					TimeSeriesArray array = toTimeSeriesArray(singularTimeSeriesGroup, ensembleMember, geometry, timeSeriesBlobs,
							subBytes, null, Period.ANY_TIME, true, TaskRunDescriptor.NONE);
					assert array != null;
					MemoryBytesSegmentsOutput memoryBytesSegmentsOutput = new MemoryBytesSegmentsOutput();
					byte[] newSubBytes = array.marshal(false, geometry == null, memoryBytesSegmentsOutput);
					size -= subBytes.length;
					size += newSubBytes.length;
					bytes[index] = newSubBytes;
					memoryBytesSegmentsOutput.close();
					resources[index] = memoryBytesSegmentsOutput.getResource();
				}
			}
		}
		this.unsavedBytesSegments = resources;
	}

	public boolean isSaved() {
		return saved;
	}

	/**
	 * Once set, a handle can only be set again to the same value; deleted blobs refuse a handle.
	 */
	public void setBlobHandle(long blobHandle) {
		require.notNegative(blobHandle);
		illegalStateWhen(this.blobHandle != -1 && this.blobHandle != blobHandle, "Blob handle can not be changed");
		illegalStateWhen(deleted, "Blob is deleted");
		this.blobHandle = blobHandle;
	}

	public void setBlobGZipCompressionRatio(byte blobGZipCompressionRatio) {
		require.inRange(0, 100, averageSegmentsGZipCompressionRatio);
		this.blobGZipCompressionRatio = blobGZipCompressionRatio;
	}

	public void setAverageSegmentsGZipCompressionRatio(byte averageSegmentsGZipCompressionRatio) {
		require.inRange(0, 100, averageSegmentsGZipCompressionRatio);
		this.averageSegmentsGZipCompressionRatio = averageSegmentsGZipCompressionRatio;
	}

	void resetBlobHandle() {
		this.blobHandle = -1;
	}

	/**
	 * Compares descriptors by identity and module instance ids with interned equality.
	 */
	boolean equalsIgnoreTimeSeriesGroupAndTimes(TimeSeriesBlob blob) {
		if (blob.systemActivityDescriptor != systemActivityDescriptor) {
			return false;
		}
		if (blob.modifierDescriptor != modifierDescriptor) {
			return false;
		}
		if (blob.externalForecastingStartTime != this.externalForecastingStartTime) {
			return false;
		}
		if (!internEquals(blob.moduleInstanceId, moduleInstanceId)) {
			return false;
		}
		return blob.synchLevel == this.synchLevel;
	}

	/**
	 * Estimated stored row size without the blob bytes: group columns, fixed columns, and the
	 * large-object overhead beyond the compressed size.
	 */
	public long getDatabaseRowSizeWithoutBlob() {
		long size = 0;
		size += getTimeSeriesGroupRowSize(timeSeriesGroup, moduleInstanceId, ensembleMembers);
		size += getDatabaseRowSizeWithoutBlobAndGroup();
		long compressedSize = getCompressedSize();
		size += (getLobSize(compressedSize) - compressedSize);
		return size;
	}

	/**
	 * Fixed per-column estimates. A partitioned blob adds two separators plus the digits of
	 * partition and partition count; partition 3 of 12 adds 1 + 1 + 1 + 2 = 5.
	 */
	public long getDatabaseRowSizeWithoutBlobAndGroup() {
		int size = 0;
		size += 4; // primary key
		size += (systemActivityDescriptor.getIdLength() + 1);// foreignKey + null
		if (partition != -1) {
			size ++; //semicolon
			size += getNumberOfDigits(partition);
			size ++; //semicolon
			size += getNumberOfDigits(systemActivityDescriptor.getPartitionCount());
		}
		size += getNumberOfDigits(blobId) + 1 ;// blobId + null
		size ++; // null
		size += modifierDescriptor.isNone() ? 1 : (getNumberOfDigits(modifierDescriptor.getModifierId()) + 1);
		size += (4 + 1); // synchLevel
		size += (4 + 1); // nullable
		size += 16; // modifierDescriptor
		size += (8 + 1); // nullable
		size += (8 + 1);
		size += 8; // blobHandle
		size += 8;
		size += 4; // constantFlag
		size += 4; // maxValue
		size += 4; // size
		size += 4; // blobGZipCompressionRatio
		return size;
	}

	/**
	 * Each string column costs its length plus one; null columns use their default text when one
	 * is given.
	 */
	private static int getTimeSeriesGroupRowSize(TimeSeriesGroup timeSeriesGroup, @Nullable String moduleInstanceId,
	                                             Ensemble ensembleMembers) {
		int size  = 0;
		size += getStringDiskSpace(moduleInstanceId, "none");
		size += getStringDiskSpace(timeSeriesGroup.getParameterIdSequence(), "none");
		size += getStringDiskSpace(timeSeriesGroup.getQualifierSetId(), null);
		size += getStringDiskSpace(timeSeriesGroup.getLocationIdSequence(), null);
		size += getStringDiskSpace(timeSeriesGroup.getTimeStep().getEncoded(), null);
		size += getStringDiskSpace(timeSeriesGroup.getAggregationPeriod().getEncoded(), null);
		size += getStringDiskSpace(timeSeriesGroup.getCycle().getEncoded(), null);
		size += 4; //index
		size += 4; // removed
		size += EnsembleMemberIdUtils.getPackedLength(ensembleMembers, 2000) + 1;
		return size;
	}

	@Nullable
	public TimeSeriesBlobUnsavedSegments getUnsavedSegments() {
		final BytesSegmentResourceWrapper[] unsavedBytesSegments = this.unsavedBytesSegments;
		if (unsavedBytesSegments == null) {
			return null;
		}
		return new TimeSeriesBlobUnsavedSegments(unsavedBytesSegments);
	}

	/**
	 * Points each unsaved wrapper at the stored resource at the same index and clears the unsaved
	 * array, so readers holding a wrapper switch to the stored data.
	 */
	public void freeUnsavedSegments(BytesSegmentsTimeSeriesBlobResource[] resources) {
		final BytesSegmentResourceWrapper[] unsavedBytesSegments = this.unsavedBytesSegments;
		if (unsavedBytesSegments == null) {
			return;
		}
		this.unsavedBytesSegments = null;
		for (int i = 0; i < unsavedBytesSegments.length; i++) {
			BytesSegmentResourceWrapper wrapper = unsavedBytesSegments[i];
			if (wrapper != null) {
				wrapper.setResource(resources[i]);
			}
		}
	}

	private int getUnsavedSegmentCount() {
		return TimeSeriesBlobUnsavedSegments.getUnsavedSegmentCount(unsavedBytesSegments);
	}

	/**
	 * Prepends segment info to every sub blob that has segments and still starts as a plain array
	 * stream. A sub blob already carrying a prefix no longer starts as an array stream and is
	 * skipped, so repeated calls add nothing; size grows by the prefix length.
	 */
	public void prefixBytesWithSegmentInfoWhenNotAlreadyDone(TimeSeriesBlobUnsavedSegments timeSeriesBlobUnsavedSegments)
			throws Exception {
		byte[][] bytes = this.bytes;
		assert bytes != null;
		for (int i = 0; i < bytes.length; i++) {
			assert bytes[i] != null;
			if (timeSeriesBlobUnsavedSegments.getSubBlobSubSegmentCount(i) == 0) {
				continue;
			}
			// already done ?
			if (!TimeSeriesUtils.isTimeSeriesArrayStream(bytes[i])) {
				continue;
			}
			final ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream();
			timeSeriesBlobUnsavedSegments.writeSegmentInfo(out, i);
			assert bytes[i].length > 8;
			byte[] segmentInfoBytes = out.toByteArray();
			size += segmentInfoBytes.length;
			bytes[i] = Clasz.bytes.join(segmentInfoBytes, bytes[i]);
		}
	}

	/**
	 * Produces the chunks written to storage: header, 4-byte position table, then each stored sub
	 * blob. Empty sub blobs get a position equal to the next one and no chunk. Example: sub blobs
	 * of 100, 0 and 8 bytes after a 19-byte header and 12-byte table give positions 31, 131, 131.
	 */
	public byte[][] getPackedBytes() {
		illegalStateWhen(isLoadRequired(TimeSeriesQueries.ALL), "isLoadRequired(TimeSeriesQueries.ALL)");
		if (size == 0) {
			assert subBlobCount == 1;
			assert allByteArraysEmpty;
			return Clasz.byteArrays.emptyArray();
		}
		assert bytes != null;
		if (subBlobCount == 1) {
			return new byte[][]{bytes[0]};
		}
		assert bytes.length ==  subBlobCount;
		assert headerBytes != null;
		if (headerBytes.length != getHeaderSize()) {
			throw new IllegalStateException(String.format("headerBytes.length != getHeaderSize() for %d %s",
					rowId, timeSeriesGroup));
		}
		if (allByteArraysEmpty) {
			return new byte[][]{headerBytes};
		}
		int emptyCount = someByteArraysEmpty ? countReference(bytes, Clasz.bytes.emptyArray()) : 0;
		byte[][]mergedBytes = new byte[2 + subBlobCount - emptyCount][];
		int j = 0;
		mergedBytes[j++] = headerBytes;
		byte[] headerPosHolderBytes = new byte[subBlobCount * 4];
		mergedBytes[j++] = headerPosHolderBytes;
		int position = headerBytes.length + headerPosHolderBytes.length;
		for (int i = 0, n = bytes.length; i < n; i++) {
			byte[] byteArrayI = bytes[i];
			BinaryUtils.putInt(headerPosHolderBytes, i * 4, position);
			if (byteArrayI.length == 0) {
				assert someByteArraysEmpty;
				continue; // endPos == startPos
			}
			mergedBytes[j++] = byteArrayI;
			position += byteArrayI.length;
		}
		assert j == mergedBytes.length;
		assert ByteArrayUtils.countElements(mergedBytes) == size;
		return mergedBytes;
	}

	/**
	 * 4-byte count plus a 4-byte float and a 1-byte flag per sub blob: 4 + 5n, so 19 for 3 sub
	 * blobs; single sub blob blobs have no header.
	 */
	private int getHeaderSize() {
		if (subBlobCount == 1) {
			return 0;
		}
		return 4 + subBlobCount * 4 + subBlobCount * 1;
	}

	/**
	 * True when every period equals the first.
	 */
	private static boolean isPeriodShared(TimeSeriesBlob[] blobs) {
		TimeSeriesBlob first = blobs[0];
		for (int i = 1; i < blobs.length; i++) {
			if (!blobs[i].period.fastEquals(first.period)) {
				return false;
			}
		}
		return true;
	}

	public static TimeSeriesBlob[] remainEnabledModifiers(TimeSeriesBlob[] blobs) {
		return clasz.newArrayFromWhere(blobs, timeSeriesBlob -> timeSeriesBlob.modifierDescriptor.isEnabled());
	}

	/**
	 * Stops early once the budget is exceeded and returns maxLoadSize + 1 to signal over budget.
	 */
	static long getAdditionalLoadMemorySizeStillToLoad(TimeSeriesBlob[] blobs, TimeSeriesQueries queries, long maxLoadSize) {
		long stillToLoadMemorySize = 0;
		for (TimeSeriesBlob timeSeriesBlob : blobs) {
			stillToLoadMemorySize += timeSeriesBlob.getAdditionalLoadMemorySizeStillToLoad(queries);
			if (stillToLoadMemorySize > maxLoadSize) {
				return maxLoadSize + 1;
			}
		}
		return stillToLoadMemorySize;
	}

	/**
	 * Returns false as soon as the running total reaches the limit.
	 */
	static boolean isAdditionalLoadMemorySizeLessThan(TimeSeriesBlob[] blobs, TimeSeriesQueries queries, long maxLoadSize) {
		long additionalLoadedMemorySize = 0;
		for (TimeSeriesBlob timeSeriesBlob : blobs) {
			additionalLoadedMemorySize += timeSeriesBlob.getAdditionalLoadMemorySize(queries);
			if (additionalLoadedMemorySize >= maxLoadSize) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Picks loadable blobs within the memory budget, small ones (average under 1000 bytes per sub
	 * blob) first, then large ones. The first accepted blob is always included even if it alone
	 * exceeds the budget. Once the total is exceeded, the next blob of either pass stops the
	 * selection.
	 */
	static TimeSeriesBlob[] getLoadableTillByteCount(TimeSeriesBlob[] blobs, TimeSeriesQueries queries, long maxMemorySize) {
		TimeSeriesBlob[] returnedBlobs = clasz.newArray(blobs.length);
		long totalAdditionalMemorySize = 0;
		int newIndex = 0;
		for (TimeSeriesBlob blob : blobs) {
			if (!blob.isLoadable() || blob.getAverageByteCount() > 1000) {
				continue;
			}
			totalAdditionalMemorySize += blob.getAdditionalLoadMemorySize(queries);
			if (totalAdditionalMemorySize > maxMemorySize && newIndex > 0) {
				break;
			}
			returnedBlobs[newIndex++] = blob;
		}
		for (TimeSeriesBlob blob : blobs) {
			if (!blob.isLoadable() || blob.getAverageByteCount() <= 1000) {
				continue;
			}
			totalAdditionalMemorySize += blob.getAdditionalLoadMemorySize(queries);
			if (totalAdditionalMemorySize > maxMemorySize && newIndex > 0) {
				break;
			}
			returnedBlobs[newIndex++] = blob;
		}
		return clasz.resizeArray(returnedBlobs, newIndex);
	}

	/**
	 * Same budget rule, walking the range from its end so later blobs are picked first.
	 */
	public static TimeSeriesBlob[] getLoadableTillByteCountReverse(TimeSeriesBlob[] blobs, int off, int len, TimeSeriesQueries queries,
	                                                               long maxMemorySize) {
		TimeSeriesBlob[] returnedBlobs = clasz.newArray(blobs.length);
		long totalAdditionalMemorySize = 0;
		int newIndex = 0;
		for (int relIndex = off + len - 1; relIndex >= off; relIndex-- ) {
			TimeSeriesBlob blob = blobs[relIndex];
			if (!blob.isLoadable()) {
				continue;
			}
			totalAdditionalMemorySize += blob.getAdditionalLoadMemorySize(queries);
			if (totalAdditionalMemorySize > maxMemorySize && newIndex > 0) {
				break;
			}
			returnedBlobs[newIndex++] = blob;
		}
		return clasz.resizeArray(returnedBlobs, newIndex);
	}

	public static long getMemorySize(TimeSeriesBlob[] blobs) {
		long memorySize = 0;
		for (TimeSeriesBlob blob : blobs) {
			memorySize += blob.getMemorySize();
		}
		return memorySize;
	}

	/**
	 * Returns the same array when every blob needs loading, avoiding a copy.
	 */
	static TimeSeriesBlob[] getLoadRequiredBlobs(TimeSeriesBlob[] blobs, TimeSeriesQueries queries) {
		if (!anyMatch(blobs, blob -> !blob.isLoadRequired(queries))) {
			return blobs;
		}
		return clasz.newArrayFromWhere(blobs, blob -> blob.isLoadRequired(queries));
	}

	/**
	 * Returns the same array when all blobs already have that sync level.
	 */
	public static TimeSeriesBlob[] get(TimeSeriesBlob[] blobs, int synchLevel) {
		if (!anyMatch(blobs, blob -> blob.synchLevel != synchLevel)) {
			return blobs;
		}
		return clasz.newArrayFromWhere(blobs, blob -> blob.synchLevel == synchLevel);
	}

	/**
	 * Returns the input when already ascending, otherwise a sorted copy, so the caller's array is
	 * never reordered.
	 */
	public static TimeSeriesBlob[] sortByRowId(TimeSeriesBlob[] blobs) {
		if (isSortedByRowId(blobs)) {
			return blobs;
		}
		TimeSeriesBlob[] sortedBlobs = clasz.copyOfArray(blobs);
		Arrays.sort(sortedBlobs, TimeSeriesBlob::rowIdComparator);
		return sortedBlobs;
	}

	private static boolean isSortedByRowId(TimeSeriesBlob[] blobs) {
		if (blobs.length == 0) {
			return true;
		}
		long previousRowId = blobs[0].rowId;
		for (TimeSeriesBlob blob : blobs) {
			long rowId = blob.rowId;
			if (rowId < previousRowId) {
				return false;
			}
			previousRowId = rowId;
		}
		return true;
	}

	public static void markDeleted(TimeSeriesBlob[] blobs, AutoLock lock) {
		assert lock.isHeldByCurrentThread();
		for (TimeSeriesBlob blob : blobs) {
			blob.markDeleted(lock);
		}
	}

	/**
	 * Length plus one; a null value takes the default text's length plus one, or 1 without a
	 * default.
	 */
	private static int getStringDiskSpace(@Nullable CharSequence charSequence, @Nullable String defaultString) {
		if (charSequence != null) {
			return charSequence.length() + 1;
		}
		if (defaultString != null) {
			return defaultString.length() + 1;
		}
		return 1;
	}

	/**
	 * Stored size estimate of a large object: 8 for empty, +58 below 100 bytes, 1.5 times plus 8
	 * below 4096, else whole 4096-byte pages plus 8. Examples: 50 gives 108, 1000 gives 1508, 5000
	 * gives 2 pages = 8200.
	 */
	static long getLobSize(long rowSize) {
		long lobSize;
		if (rowSize == 0) {
			lobSize = 8;
		} else if (rowSize < 100) {
			lobSize = rowSize + 58;
		} else if (rowSize < 4096) {
			lobSize = rowSize * 3 / 2 + 8;
		} else {
			long pageSize = 4096;
			long pageCount = rowSize % pageSize == 0 ? rowSize / pageSize : rowSize / pageSize + 1;
			lobSize = pageCount * pageSize + 8;
		}
		return lobSize;
	}

	boolean isTimeMerged() {
		return timeMerged;
	}

	public static long[] getRowIds(TimeSeriesBlob[] timeSeriesBlobs) {
		long[] rowIds = new long[timeSeriesBlobs.length];
		for (int i = 0; i < rowIds.length; i++) {
			rowIds[i] = timeSeriesBlobs[i].rowId;
		}
		return rowIds;
	}

	/**
	 * Registers load counts for every blob with the caches under the lock.
	 */
	static void incrementLoadCounter(TimeSeriesBlob[] blobs, TimeSeriesQueries queries, TimeSeriesBlobsCache loadBasedCache,
	                                 TimeSeriesBlobsCache lastScenarioInstantBlobs, AutoLock lock) {
		assert lock.isHeldByCurrentThread();
		for (TimeSeriesBlob blob : blobs) {
			blob.incrementLoadCounter(queries, loadBasedCache, lastScenarioInstantBlobs, lock);
		}
	}

	/**
	 * Registers the cached data of a saved, non-empty blob with its holders present. When the
	 * query covers the whole blob and all stored arrays are loaded or none exist, one whole-blob
	 * count is added per cache; otherwise counts are added per queried index. The load-based cache
	 * only takes a new entry while it holds under 20 MiB and the blob or index is not already
	 * counted, while lastScenarioInstantBlobs always adds.
	 */
	private void incrementLoadCounter(TimeSeriesQueries queries, TimeSeriesBlobsCache loadBasedCache,
	                                  @Nullable TimeSeriesBlobsCache lastScenarioInstantBlobs, AutoLock lock) {
		if (!saved) {
			return;
		}
		if (size == 0) {
			return;
		}
		if (deleted && !timeMerged) {
			return;
		}
		if (bytes == null) {
			return;
		}
		if (!queries.contains(timeSeriesGroup)) {
			return;
		}
		// True when every array that exists is present, so the whole blob can be counted at once.
		boolean isLoadRequired = allByteArraysEmpty || allLoaded;
		boolean singleByteArray = queries == ALL
				|| (subBlobCount == 1 && queries.contains(this, timeSeriesGroup.get(0), ensembleMembers));
		if (singleByteArray && isLoadRequired) {
			if (forEachLoadCounter == 0 && loadBasedCache.getMemorySize() < 20 * 1024 * 1024) {
				referenceCounter += subBlobCount;
				loadCounter += subBlobCount;
				forEachLoadCounter++;
				// 65535 is the index passed for a whole-blob entry; sub blob indexes stay below it
				// because subBlobCount is capped at 65534.
				loadBasedCache.add(this, 65535, lock);
			}
			if (lastScenarioInstantBlobs != null) {
				referenceCounter += subBlobCount;
				loadCounter += subBlobCount;
				forEachLoadCounter++;
				lastScenarioInstantBlobs.add(this, 65535, lock);
			}
			return;
		}
		// A single sub blob that is not fully covered has nothing to count.
		if (subBlobCount == 1) {
			return;
		}
		if (tryIncrementLoadCounterOnlyOne(queries, loadBasedCache, lastScenarioInstantBlobs, lock)) {
			return;
		}
		incrementLoadCounterOneByOne(queries, loadBasedCache, lastScenarioInstantBlobs, lock);
	}

	/**
	 * Works on local copies of the counters and writes them back at the end; only sub blobs whose
	 * arrays are present and that are queried are counted.
	 */
	private void incrementLoadCounterOneByOne(TimeSeriesQueries queries, TimeSeriesBlobsCache loadBasedCache,
	                                          @Nullable TimeSeriesBlobsCache lastScenarioInstantBlobs, AutoLock lock) {
		byte[][] bytes = this.bytes;
		int loadCounter = this.loadCounter;
		int referenceCounter = this.referenceCounter;
		TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
		Ensemble ensembleMembers = this.ensembleMembers;
		short[] loadCounters = this.loadCounters;
		short forEachLoadCounter = this.forEachLoadCounter;
		int lastLoadedIndex = -1;
		int index = 0;
		TimeSeriesGroup[] timeSeriesGroups = timeSeriesGroup.isSingular() ? new TimeSeriesGroup[]{timeSeriesGroup}
				: timeSeriesGroup.getGroups();
		for (int j = 0, em = ensembleMembers.size(); j < em; j++) {
			EnsembleMember ensembleMember = ensembleMembers.get(j);
			for (int i = 0; i < timeSeriesGroups.length; i++, index++) {
				if ((bytes == null || bytes[index] != null) && queries.contains(this, timeSeriesGroups[i], ensembleMember.asList())) {
					if (forEachLoadCounter == 0 && loadCounters[index] == 0 && loadBasedCache.getMemorySize() < 20 * 1024 * 1024) {
						referenceCounter++;
						loadCounter++;
						loadCounters[index]++;
						loadBasedCache.add(this, index, lock);
						lastLoadedIndex = index;
					}
					if (lastScenarioInstantBlobs != null) {
						referenceCounter++;
						loadCounter++;
						assert loadCounters != null;
						loadCounters[index]++;
						lastScenarioInstantBlobs.add(this, index, lock);
						lastLoadedIndex = index;
					}
				}
			}
		}
		this.loadCounter = loadCounter;
		this.referenceCounter = referenceCounter;
		this.lastLoadedIndex = lastLoadedIndex;
	}

	/**
	 * Returns true when a single group and member query was handled, including an absent sub blob;
	 * false means the caller must count one by one.
	 */
	private boolean tryIncrementLoadCounterOnlyOne(TimeSeriesQueries queries, TimeSeriesBlobsCache loadBasedCache,
	                                               @Nullable TimeSeriesBlobsCache lastScenarioInstantBlobs, AutoLock lock) {
		if (queries.getSingularTimeSeriesGroupCount() !=  1) {
			return false;
		}
		EnsembleMember ensembleMember = queries.getSingleEnsembleMember();
		if (ensembleMember == null) {
			return false;
		}
		TimeSeriesGroup timeSeriesGroup =  queries.getTimeSeriesGroups(0);
		int index = tryGetIndex(timeSeriesGroup, ensembleMember);
		if (index == -1) {
			return true;
		}
		if (!queries.contains(this,timeSeriesGroup, ensembleMember.asList())) {
			return false;
		}
		if (forEachLoadCounter == 0 && loadCounters[index] == 0 && loadBasedCache.getMemorySize() < 20 * 1024 * 1024) {
			referenceCounter ++;
			loadCounter ++;
			loadCounters[index] ++;
			loadBasedCache.add(this, index, lock);
		}
		if (lastScenarioInstantBlobs != null) {
			referenceCounter ++;
			loadCounter ++;
			assert loadCounters != null;
			loadCounters[index] ++;
			lastScenarioInstantBlobs.add(this, index, lock);
		}
		lastLoadedIndex = index;
		return true;
	}

	/**
	 * Initial capacity assumes a 75 % fill of 64-bit words: 1000 blobs give 1000 * 100 / 75 / 64 =
	 * 20. A repeated row id is reported as an illegal argument.
	 */
	public static RowIdSet getRowIdSet(TimeSeriesBlob[] timeSeriesBlobs) {
		RowIdSet rawIdSet = new RowIdSet(timeSeriesBlobs.length * 100 / 75 / Long.SIZE);
		for (TimeSeriesBlob blob : timeSeriesBlobs) {
			try {
				rawIdSet.extend(blob.rowId);
			} catch (DuplicateException e) {
				throw new IllegalArgumentException(String.format("Duplicate blob %s", blob));
			}
		}
		return rawIdSet;
	}

	/**
	 * Collects group indexes with an initial capacity of at most 100.
	 */
	public static IntSet getTimeSeriesGroups(TimeSeriesBlob[] blobs) {
		IntSet indexSet = new IntSet(Math.min(blobs.length, 100));
		for (TimeSeriesBlob blob : blobs) {
			indexSet.add(blob.timeSeriesGroup.getIndex());
		}
		return indexSet;
	}

	/**
	 * Null entries are skipped; a single entry cannot hold duplicates.
	 */
	static boolean containsDuplicateRowIds(TimeSeriesBlob[] timeSeriesBlobs, int off, int len) {
		if (len <= 1) {
			return false;
		}
		RowIdSet rowIdSet = new RowIdSet(len);
		int max = off + len;
		for (int i = off; i < max; i++) {
			TimeSeriesBlob timeSeriesBlob = timeSeriesBlobs[i];
			if (timeSeriesBlob == null) {
				continue;
			}
			if (!rowIdSet.add(timeSeriesBlob.rowId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Period of one sub blob: NEVER when its bytes cannot be fetched, the blob period for an empty
	 * sub blob, one instant for an 8-byte start time, otherwise read from the array stream after
	 * any segment prefix. Read failures are analyzed and logged and give NEVER.
	 */
	private Period getPeriod(TimeStep timeStep, TimeSeriesBlobs blobs, TimeSeriesGroup timeSeriesGroup,
	                          EnsembleMember ensembleMember) throws DataStoreException {
		int index = getIndex(timeSeriesGroup, ensembleMember);
		byte[] bytes = blobs.getBytes(this, index);
		if (bytes == null) {
			return Period.NEVER;
		}
		if (bytes.length <= 8) {
			if (bytes == Clasz.bytes.emptyArray()) {
				return period;
			}
			return Period.create(BinaryUtils.getLong(bytes, 0));
		}
		try (FastByteArrayInputStream inputStream = new FastByteArrayInputStream(bytes)) {
			if (!TimeSeriesUtils.isTimeSeriesArrayStream(bytes)) {
				skipBytesSegmentResource(inputStream);
			}
			return TimeSeriesUtils.getPeriod(timeStep, inputStream);
		} catch (Exception e) {
			try {
				blobs.analyzeBlobCorruption(this, timeSeriesGroup, ensembleMember, bytes, e);
				logError(String.format("Can not unmarshal blob %d:%d:%s:%d:%s %s", rowId, tryGetIndex(timeSeriesGroup, ensembleMember),
						systemActivityDescriptor.getId(), blobId, timeSeriesGroup.getLocationId(), ExceptionUtils.getMessage(e)), e);
			} catch (DataStoreException ex) {
				logError(e.getMessage(), e);
			}
			return Period.NEVER;
		}
	}

	/**
	 * Number of values in one sub blob: 0 when no bytes are available or reading fails, 1 for a
	 * compact sub blob, otherwise read from the array stream after any segment prefix.
	 */
	private int getSize(TimeSeriesBlobs blobs, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember)
			throws DataStoreException {
		byte[] bytes = blobs.getBytes(this, getIndex(timeSeriesGroup, ensembleMember));
		if (bytes == null) {
			return 0;
		}
		if (bytes.length <= 8) {
			return 1;
		}
		try (FastByteArrayInputStream inputStream = new FastByteArrayInputStream(bytes)) {
			if (!TimeSeriesUtils.isTimeSeriesArrayStream(bytes)) {
				skipBytesSegmentResource(inputStream);
			}
			return TimeSeriesUtils.getSize(inputStream);
		} catch (Exception e) {
			try {
				blobs.analyzeBlobCorruption(this, timeSeriesGroup, ensembleMember, bytes, e);
				logError(String.format("Can not unmarshal blob %d:%d:%s:%d:%s %s", rowId, tryGetIndex(timeSeriesGroup, ensembleMember),
						systemActivityDescriptor.getId(), blobId, timeSeriesGroup.getLocationId(), ExceptionUtils.getMessage(e)), e);
			} catch (DataStoreException ex) {
				logError(e.getMessage(), e);
			}
			return 0;
		}
	}

	/**
	 * Turns blob periods into a few non-overlapping ranges to load together. Sorted periods are
	 * joined while the gaps stay small. A new range starts when a gap spans 1000 or more time
	 * steps, the running value count reaches 100,000, or any gap appears for grid data. Periods
	 * inside the current or last emitted range are ignored.
	 */
	public static Period[] getAmalgamatePeriods(TimeSeriesBlob[] blobsSortedByAmalgamateOrderDesc, int off, int len, TimeStep timeStep,
	                                            TimeSeriesBlobs blobs, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember)
			throws DataStoreException {
		require.notNullArrayWithValidPosLength(blobsSortedByAmalgamateOrderDesc, off, len).notNull(timeSeriesGroup);
		if (len == 0) {
			return Period.clasz.emptyArray();
		}
		if (len == 1) {
			TimeSeriesBlob timeSeriesBlob = blobsSortedByAmalgamateOrderDesc[off];
			if (!timeSeriesBlob.ensembleMembers.contains(ensembleMember)) {
				return Period.clasz.emptyArray();
			}
			return new Period[]{timeSeriesBlob.getPeriod(timeStep, blobs, timeSeriesGroup, ensembleMember)};
		}

		@SuppressWarnings("unchecked")
		Box<Period, Integer>[]  amalgamatedPeriods = Box.clasz.clasz().newArray(len);
		int periodCount = collectPeriodsAndTimeStepCounts(blobsSortedByAmalgamateOrderDesc, off, len, timeStep, blobs, timeSeriesGroup,
				ensembleMember, amalgamatedPeriods);
		if (periodCount == 0) {
			return Period.clasz.emptyArray();
		}
		if (periodCount == 1) {
			return new Period[]{amalgamatedPeriods[0].getObject0()};
		}
		Arrays.sort(amalgamatedPeriods, 0, periodCount, comparing(Box::getObject0));
		Period[] returnedPeriods = Period.clasz.newArray(len);
		Box<Period, Integer> firstBox = amalgamatedPeriods[0];
		Period firstPeriod = firstBox.getObject0();
		int gapCounter = firstBox.getObject1();
		Period holderPeriod = null;
		int j = 0;
		for (int i = 1; i < periodCount; i++) {
			Box<Period, Integer> box = amalgamatedPeriods[i];
			Period currentPeriod = box.getObject0();
			if ((holderPeriod == null || !holderPeriod.contains(currentPeriod)) && !firstPeriod.contains(currentPeriod)) {
				int timesCount = box.getObject1();
				gapCounter += timesCount;
				int gapTimeCount = getGapTimeStepCount(firstPeriod, currentPeriod, timeStep);
				gapCounter += gapTimeCount;
				if (gapTimeCount >= 1000 || gapCounter >= 100_000 || gapTimeCount != 0 &&!timeSeriesGroup.getValueType().isScalarOrSample()) {
					// The finished range is trimmed to start after the last emitted one, and
					// dropped if fully covered by it.
					Period nextPeriod = preventOverlap(firstPeriod, holderPeriod, timeStep);
					if (nextPeriod != Period.NEVER) {
						holderPeriod = nextPeriod;
						returnedPeriods[j++] = nextPeriod;
					}
					firstPeriod = currentPeriod;
					gapCounter = timesCount;
				} else {
					firstPeriod = firstPeriod.join(currentPeriod);
				}
			}
		}
		returnedPeriods[j++] = firstPeriod;
		return Period.clasz.resizeArray(returnedPeriods, j);
	}

	/**
	 * Stores each member's period with a value count: the number of time steps for equidistant
	 * steps, otherwise the real value count; blobs without the member are skipped.
	 */
	private static int collectPeriodsAndTimeStepCounts(TimeSeriesBlob[] blobs, int off, int relEnd, TimeStep predictionTimeStep,
	                                                   TimeSeriesBlobs blobsManager, TimeSeriesGroup timeSeriesGroup,
	                                                   EnsembleMember ensembleMember, Box<Period, Integer>[] periods)
			throws DataStoreException {
		int relIndex;
		int relMax = off + relEnd;
		int index = 0;
		for (relIndex = off; relIndex < relMax; relIndex++) {
			TimeSeriesBlob amalgamatedTimeSeriesBlob = blobs[relIndex];
			if (!amalgamatedTimeSeriesBlob.ensembleMembers.contains(ensembleMember)) {
				continue;
			}
			Period blobPeriod = amalgamatedTimeSeriesBlob.getPeriod(predictionTimeStep, blobsManager, timeSeriesGroup,
					ensembleMember);
			int size = predictionTimeStep.isEquidistantMillis() ? predictionTimeStep.getNrOfTimesInPeriod(blobPeriod)
					: amalgamatedTimeSeriesBlob.getSize(blobsManager, timeSeriesGroup, ensembleMember);
			periods[index++] = new Box(blobPeriod, size);
		}
		return index;
	}

	/**
	 * Periods of the blobs that hold the member, in blob order; blobs without the member leave
	 * trailing entries of the len-sized array null.
	 */
	public static Period[] getPeriods(TimeSeriesBlob[] blobs, int off, int len, TimeStep predictionTimeStep, TimeSeriesBlobs blobsManager,
	                                  TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember) throws DataStoreException {
		require.notNullArrayWithValidPosLength(blobs, off, len).notNull(timeSeriesGroup);
		if (len == 0) {
			return Period.clasz.emptyArray();
		}
		Period[] periods = new Period[len];
		int index = 0;
		for (int relIndex = off, relMax = off + len; relIndex < relMax; relIndex++) {
			TimeSeriesBlob blob = blobs[relIndex];
			if (!blob.ensembleMembers.contains(ensembleMember)) {
				continue;
			}
			Period period = blob.getPeriod(predictionTimeStep, blobsManager, timeSeriesGroup, ensembleMember);
			periods[index++] = period;
		}
		return periods;
	}

	/**
	 * Starts the range one time step after the last emitted range when they overlap. Example with
	 * an hourly step: previous range ending 10:00 and range 08:00 to 15:00 give 11:00 to 15:00.
	 * Irregular steps move to one ms after the end.
	 */
	private static Period preventOverlap(Period mainPeriod, @Nullable Period holderPeriod, TimeStep timeStep) {
		if (holderPeriod == null) {
			return mainPeriod;
		}
		if (holderPeriod.contains(mainPeriod)) {
			return Period.NEVER;
		}
		if (mainPeriod.getDuration() == 0) {
			return mainPeriod;
		}
		if (mainPeriod.getStartTime() > holderPeriod.getEndTime()) {
			return mainPeriod;
		}
		long newStartTime = timeStep == IrregularTimeStep.INSTANCE ? holderPeriod.getEndTime() + 1
				: timeStep.nextTime(holderPeriod.getEndTime());
		return new Period(newStartTime, mainPeriod.getEndTime());
	}

	/**
	 * Counts missing time steps between two ranges; ranges sharing a time and irregular steps
	 * count as no gap.
	 */
	private static int getGapTimeStepCount(Period firstPeriod, Period currentPeriod, TimeStep timeStep) {
			if (firstPeriod.isAnyTimeCommon(currentPeriod)) {
				return 0; // will be kept together by join
			}
		if (timeStep == IrregularTimeStep.INSTANCE) {
			return 0; // never with gap
		}
		return timeStep.getNrOfTimesInPeriod(new Period(firstPeriod.getEndTime(), currentPeriod.getStartTime())) - 1;
	}

	/**
	 * Adds a key per singular group and member; modifiers and removed groups (index -1) are
	 * skipped.
	 */
	public static void findTimeSeriesKeys(TimeSeriesBlob[] timeSeriesBlobs, TimeSeriesKeys timeSeriesKeys) {
		for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
			TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.timeSeriesGroup;
			if (timeSeriesGroup.isModifier()) {
				continue;
			}
			Ensemble ensembleMembers = timeSeriesBlob.ensembleMembers;
			for (int j = 0, em = ensembleMembers.size(); j < em; j++) {
				EnsembleMember ensembleMember = ensembleMembers.get(j);
				for (int i = 0, ts = timeSeriesGroup.size(); i < ts; i++) {
					TimeSeriesGroup timeSeriesGroupI = timeSeriesGroup.get(i);
					assert timeSeriesGroupI.isSingular();
					if (timeSeriesGroupI.getIndex() == -1) { // removed group
						assert timeSeriesGroupI.isRemoved();
					} else {
						timeSeriesKeys.add(timeSeriesGroupI, timeSeriesBlob.moduleInstanceId, ensembleMember);
					}
				}
			}
		}
	}

	/**
	 * Splits blobs to write into chunks below maxChunkSize and of one system activity. Temporary
	 * blobs and blobs of temporary activities from the same activity never close a chunk and add
	 * no size. Example with limit 1000 and sizes 600, 600, 300: the second blob closes [600], and
	 * the last two form the next chunk at 900.
	 */
	static TimeSeriesBlob[][] toDatabaseChunks(TimeSeriesBlob[] writableBlobs, long maxChunkSize) {
		if (writableBlobs.length == 0) {
			return new TimeSeriesBlob[][]{clasz.emptyArray()};
		}
		if (writableBlobs.length == 1) {
			return new TimeSeriesBlob[][]{writableBlobs};
		}
		ArrayList<TimeSeriesBlob[]> blobChunks = null;
		int chunkStart = 0;
		int chunkCount = 0;
		long chunkSize = 0;
		SystemActivityDescriptor lastSystemActivityDescriptor = writableBlobs[0].systemActivityDescriptor;
		for (int i = 0; i < writableBlobs.length; i++) {
			TimeSeriesBlob blob = writableBlobs[i];
			chunkCount ++;
			if (blob.isTemporary() && lastSystemActivityDescriptor == blob.systemActivityDescriptor) {
				continue;
			}
			if (blob.systemActivityDescriptor.isTemporary() && lastSystemActivityDescriptor == blob.systemActivityDescriptor) {
				continue;
			}
			long addChunkSize = blob.getDatabaseRowSizeWithoutBlob() + blob.size + blob.getUnsavedBytesSegmentsSize();
			chunkSize += addChunkSize;
			// The first blob of a chunk is always kept, so a single oversized blob still gets a
			// chunk.
			if (chunkCount == 1 || (chunkSize < maxChunkSize && lastSystemActivityDescriptor == blob.systemActivityDescriptor)) {
				continue;
			}
			if (blobChunks == null) {
				blobChunks = new ArrayList<>();
			}
			blobChunks.add(clasz.copyOfArrayRange(writableBlobs, chunkStart, chunkCount - 1));
			chunkStart = i;
			chunkCount = 1;
			chunkSize = addChunkSize;
			lastSystemActivityDescriptor = blob.systemActivityDescriptor;
		}
		if (blobChunks == null) {
			return new TimeSeriesBlob[][]{writableBlobs};
		}
		blobChunks.add(clasz.copyOfArrayRange(writableBlobs, chunkStart, chunkCount));
		//noinspection ToArrayCallWithZeroLengthArrayArgument
		return blobChunks.toArray(new TimeSeriesBlob[blobChunks.size()][]);
	}

	/**
	 * Blobs without the member contribute Period.NEVER so the array stays full length for sorting.
	 */
	public static boolean containsOverlap(TimeSeriesBlob[] blobs, int off, int len, EnsembleMember ensembleMember) {
		Period[] periods = Period.clasz.newArray(len);
		int j = 0;
		int max = off + len;
		for (int i = off; i < max; i++) {
			periods[j++] = blobs[i].ensembleMembers.contains(ensembleMember) ? blobs[i].period : Period.NEVER;
		}
		Arrays.sort(periods);
		return Period.containsOverlap(periods);
	}

	/**
	 * A sub blob longer than 8 bytes is marshalled.
	 */
	boolean containsMarshalledArray() {
		if (allByteArraysEmpty) {
			return false;
		}
		assert bytes != null;
		for (byte[] byteArray : bytes) {
			if (byteArray.length > 8) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same series means same group and system activity by identity, equal module instance,
	 * ensemble and external forecast time.
	 */
	public boolean timeSeriesEquals(TimeSeriesGroup timeSeriesGroup, @Nullable String moduleInstanceId, Ensemble ensembleMembers,
	                                long externalForecastingStartTime, SystemActivityDescriptor systemActivityDescriptor) {
		if (this.timeSeriesGroup != timeSeriesGroup) {
			return false;
		}
		if (!internEquals(this.moduleInstanceId, moduleInstanceId)) {
			return false;
		}
		if (!this.ensembleMembers.fastEquals(ensembleMembers)) {
			return false;
		}
		if (this.externalForecastingStartTime != externalForecastingStartTime) {
			return false;
		}
		return this.systemActivityDescriptor == systemActivityDescriptor;
	}

	public boolean timeSeriesEquals(TimeSeriesBlob otherTimeSeriesBlob) {
		if (this.timeSeriesGroup != otherTimeSeriesBlob.timeSeriesGroup) {
			return false;
		}
		if (!internEquals(this.moduleInstanceId, otherTimeSeriesBlob.moduleInstanceId)) {
			return false;
		}
		if (!this.ensembleMembers.fastEquals(otherTimeSeriesBlob.ensembleMembers)) {
			return false;
		}
		if (this.externalForecastingStartTime != otherTimeSeriesBlob.externalForecastingStartTime) {
			return false;
		}
		return this.systemActivityDescriptor == otherTimeSeriesBlob.systemActivityDescriptor;
	}

	public static TimeSeriesBlob[] get(TimeSeriesBlob[] timeSeriesBlobs, SystemActivityDescriptor systemActivityDescriptor) {
		return clasz.newArrayFromWhere(timeSeriesBlobs, timeSeriesBlob -> timeSeriesBlob.systemActivityDescriptor
				== systemActivityDescriptor);
	}

	/**
	 * Unsaved copy with a new blob id that shares all holder arrays and counters with this blob.
	 */
	public TimeSeriesBlob newBlobId(int blobId) {
		illegalStateWhen(saved);
		return new TimeSeriesBlob(rowId, temporaryRowId, systemActivityDescriptor, taskRunDescriptor, partition, blobId, synchLevel,
				modifierDescriptor, period, externalForecastingStartTime, creationTime, createdByWhatIf, expiryTime, timeSeriesGroup,
				moduleInstanceId, ensembleMembers, size, referenceCounter, loadCounter, false, lastErrorMessage, blobHandle,
				constantFlag, maxValue, marshallValueResolution, headerBytes, loadCounters, forEachLoadCounter, lastLoadedIndex, bytes,
				unsavedBytesSegments, blobGZipCompressionRatio, averageSegmentsGZipCompressionRatio, loadedSubBlobSize, loadFailed,
				deleted, timeMerged, mergedBlob, allByteArraysEmpty, someByteArraysEmpty, allArraysMarshalled, allLoaded, subBlobCount,
				validated);
	}

	/**
	 * Unsaved copy with new sub blob bytes; the size changes by the difference in total bytes,
	 * e.g. 139 with 108 old and 120 new bytes gives 151.
	 */
	TimeSeriesBlob newBytes(byte[][] bytes) {
		int newSize = (int) (size - ByteArrayUtils.countElements(this.bytes) + ByteArrayUtils.countElements(bytes));
		return new TimeSeriesBlob(rowId, temporaryRowId, systemActivityDescriptor, taskRunDescriptor, partition, blobId, synchLevel,
				modifierDescriptor, period, externalForecastingStartTime, creationTime, createdByWhatIf, expiryTime, timeSeriesGroup,
				moduleInstanceId, ensembleMembers, newSize, referenceCounter, loadCounter, false, lastErrorMessage, blobHandle,
				constantFlag, maxValue, marshallValueResolution, headerBytes, loadCounters, forEachLoadCounter, lastLoadedIndex, bytes,
				unsavedBytesSegments, blobGZipCompressionRatio, averageSegmentsGZipCompressionRatio, loadedSubBlobSize, loadFailed,
				deleted, timeMerged, mergedBlob, allByteArraysEmpty, someByteArraysEmpty, allArraysMarshalled, allLoaded, subBlobCount,
				validated);
	}

	/**
	 * Reads the segment prefix: an int count, then per field an array in this order: int ids, char
	 * versions, int NetCDF ids and int varY sizes.
	 */
	private BytesSegmentsTimeSeriesBlobResource createSegmentsResource(final TimeSeriesBlobsSegmentsStorage storage,
	                                                                   TaskRunDescriptor taskRunDescriptor,
	                                                                   FastBufferedInputStream inputStream) throws IOException {
		final int segmentCount = inputStream.readInt();
		int[] rawSegmentIds = Clasz.ints.withInitial(segmentCount, inputStream::readInt);
		char[] segmentVersions =  Clasz.chars.withInitial(segmentCount, inputStream::readChar);
		int[] segmentNetCdfIds =  Clasz.ints.withInitial(segmentCount, inputStream::readInt);
		int[] ncVarYSizes =  Clasz.ints.withInitial(segmentCount, inputStream::readInt);
		return new BytesSegmentsTimeSeriesBlobResource(
				storage, taskRunDescriptor, systemActivityDescriptor, isTemporary(), averageSegmentsGZipCompressionRatio, rowId,
				rawSegmentIds, segmentVersions, segmentNetCdfIds, ncVarYSizes);
	}

	/**
	 * Skips the prefix read by createSegmentsResource: 4 + 2 + 4 + 4 = 14 bytes per segment after
	 * the count, e.g. 42 bytes for 3 segments.
	 */
	private static void skipBytesSegmentResource(FastBufferedInputStream in) throws IOException {
		int segmentCount = in.readInt();
		in.skipNBytes(segmentCount * 4L + segmentCount * 2L + segmentCount * 4L + segmentCount * 4L);
	}

	public static int getMaxUnsavedSegmentCount(TimeSeriesBlob[] blobs) {
		int maxCounter = 0;
		for (TimeSeriesBlob blob : blobs) {
			int counter = blob.getUnsavedSegmentCount();
			maxCounter = Math.max(maxCounter, counter);
		}
		return maxCounter;
	}

	/**
	 * True when any blob in the range has no references.
	 */
	public static boolean containsUnreferenced(TimeSeriesBlob[] blobs, int off, int len) {
		for (int i = off, max = off + len; i < max; i++) {
			TimeSeriesBlob blob = blobs[i];
			if (blob.referenceCounter == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes one holder pair for this sub blob count from the shared pool, creating the pool if
	 * needed. The pool is removed and cached again under the monitor so the cache records its new
	 * memory size.
	 */
	private void allocatedArrays() {
		synchronized (ADMIN_ARRAYS_POOLS) {
			TimeSeriesSubBlobHolderPool pool = ADMIN_ARRAYS_POOLS.remove(subBlobCount);
			if (pool == null) {
				pool = new TimeSeriesSubBlobHolderPool(subBlobCount);
			}
			pool.ensureAtLeastOne();
			loadCounters = pool.getLastLoadCounters();
			bytes = pool.getLastBytes();
			pool.removeLast();
			ADMIN_ARRAYS_POOLS.cache(subBlobCount, pool, pool.getMemorySize());
		}
	}

	/**
	 * Unsaved blobs keep everything, since their bytes exist only here. Time-merged blobs drop
	 * only their counters; single sub blob blobs drop bytes. Multi sub blob blobs return both
	 * holder arrays to the pool and drop the header.
	 */
	private void deallocateArrays() {
		if (!this.saved) {
			return;
		}
		if (timeMerged) {
			loadCounters = null;
			return;
		}
		if (subBlobCount == 1) {
			assert loadCounters == null;
			bytes = null;
			this.allLoaded = false;
			return;
		}
		assert loadCounters != null;
		assert bytes != null;
		poolAdminArrays();
		this.allLoaded = false;
		headerBytes = null;
		loadCounters = null;
		bytes = null;
	}

	/**
	 * Clears sub blob references before pooling when any might remain, so pooled arrays never keep
	 * bytes alive or hand them to another blob.
	 */
	private void poolAdminArrays() {
		synchronized (ADMIN_ARRAYS_POOLS) {
			TimeSeriesSubBlobHolderPool pool = ADMIN_ARRAYS_POOLS.remove(subBlobCount);
			if (pool == null) {
				pool = new TimeSeriesSubBlobHolderPool(subBlobCount);
			}
			if (someByteArraysEmpty || loadedSubBlobSize > 0) {
				Arrays.fill(bytes, null);
			}
			pool.add(loadCounters, bytes);
			ADMIN_ARRAYS_POOLS.cache(subBlobCount, pool, pool.getMemorySize());
		}
	}
}
