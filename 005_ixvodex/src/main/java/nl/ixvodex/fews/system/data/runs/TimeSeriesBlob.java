package nl.ixvodex.fews.system.data.runs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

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
import nl.ixvodex.util.StringJoiner;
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
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instance state is guarded by an AutoLock owned by the caller, which the counter and state
 * methods assert is held; the only monitor taken inside this class is the one on the static admin
 * array pool.
 */
@SuppressWarnings({ "SynchronizationOnLocalVariableOrMethodParameter", "SynchronizeOnThis" })
public final class TimeSeriesBlob implements Comparable<TimeSeriesBlob>, Expirable, TaskRunDescriptorProvider,
		SystemActivityDescriptorProvider
{
	private static final Logger log = LogManager.getLogger();

	public static final long MAX_BLOB_SIZE = 262144L;

	public static final long MAX_BYTES_SEGMENT_SIZE = 131072L;

	public static final long MAX_BYTES_SEGMENTS_SIZE = 3407872L;

	// A blob at this sync level counts as temporary whatever its expiry time (see isTemporary) and
	// is reported by isUncommitted; the array constructor also accepts it for temporary series
	// types next to level 9.
	public static final int UNCOMMITTED_SYNC_LEVEL = 90;

	// Typed helper used for creating, copying, filtering and resizing TimeSeriesBlob arrays in the
	// static methods below.
	public static final Clasz<TimeSeriesBlob> clasz = Clasz.get(TimeSeriesBlob.class);

	// Global row id with three states: -1 while unassigned, -2 or lower for a temporary id, and 0
	// or higher for the final id; setRowId only allows the order unassigned, temporary, final.
	private long rowId;
	// Keeps the temporary row id after rowId has moved on to its final value, so both remain
	// available.
	private long temporaryRowId;

	private final SystemActivityDescriptor systemActivityDescriptor;
	private final TaskRunDescriptor taskRunDescriptor;
	// Partition number of a partitioned run, from 1 up to the partition count, or -1 when the
	// system activity has no partitions; the metadata constructor enforces this pairing.
	private final short partition;
	// Identifies the blob within its system activity and partition; it is also the hash code, and
	// equality compares it together with partition and system activity.
	private final int blobId;
	// Not final because setSynchLevel can change it after construction, which also changes what
	// isTemporary and isUncommitted return.
	private int synchLevel;
	private final ModifierDescriptor modifierDescriptor;
	// Not final, but setPeriod only accepts a period equal to the current one, so it can swap in
	// an equal instance without changing the value.
	private Period period;
	// Long.MIN_VALUE when the time series type has no external forecast time; otherwise a time
	// rounded to whole seconds.
	private final long externalForecastingStartTime;
	private final long creationTime;
	// True when the task run has a what-if scenario; isDeleted uses it so what-if output
	// disappears with its deleted task run.
	private final boolean createdByWhatIf;
	private final long expiryTime;

	private final TimeSeriesGroup timeSeriesGroup;
	private final String moduleInstanceId;
	private final Ensemble ensembleMembers;
	// Number of sub blobs, the ensemble member count times the group size; every constructor that
	// validates it limits it to 65534.
	private final int subBlobCount;

	// Cache clear generation the current byte arrays were taken from; -1 until loadBytes first
	// refreshes them from a chunked stream.
	private int cacheClearCount = -1;
	// Stored byte count: 0 for in-place data with nothing stored, 8 for a single stored start
	// time, otherwise the packed size; the value 1 is rejected everywhere it is set.
	private int size;

	// Number of holds on this blob; always at least loadCounter, and decrementing it to 0 is
	// refused while the blob is unsaved and not deleted.
	private int referenceCounter = 0;
	// Sum of all per sub blob load holds plus subBlobCount for every whole-blob hold; when it
	// drops to 0 on a saved blob its arrays are released.
	private int loadCounter = 0;
	// Volatile so isLoadable and other readers see the flag set by markSaved and markUnsaved
	// without taking the lock.
	private volatile boolean saved;
	// While set, loadBytes keeps the parsed header, unloadUnwanted does not drop it and
	// isLoadRequired asks for a load when a multi sub blob header is missing.
	private boolean savingIfdRun = false;
	// Last message written by logError, used to suppress an immediate repeat of the same error for
	// this blob.
	private String lastErrorMessage = null;
	// Handle of the stored blob or -1 when none; setBlobHandle accepts only a non-negative value
	// and never replaces a different existing handle.
	private long blobHandle;

	// Constant flag of the whole blob; for merged blobs it is the shared flag only when all sub
	// blob flags agree and all periods are equal, otherwise unknown.
	private final byte constantFlag;
	// Maximum value over all sub blobs, NaN when there is no usable maximum; positive and negative
	// infinity are both rejected by the metadata constructor.
	private final float maxValue;

	// Packed header of a multi sub blob blob, or null for a single sub blob blob or when it has
	// been dropped; getMaxValue(int) and getConstantFlag(int) need it for per sub blob values.
	private byte[] headerBytes = null;

	// Per sub blob load hold counts taken from the shared pool; null for a single sub blob blob
	// and whenever the arrays are released.
	private short[] loadCounters = null;
	// One entry per sub blob: null means not loaded, the shared Clasz.bytes.emptyArray() instance
	// means nothing stored, 8 bytes hold a start time and longer arrays hold marshalled data.
	private byte[][] bytes = null;
	// Number of whole-blob holds; while it is above 0 no single sub blob array may be freed and
	// partial loads are skipped.
	private short forEachLoadCounter = 0;

	// Index of the sub blob most recently given a load hold, or -1; freeAllExceptOne uses it as a
	// fast guess for the one array still held.
	private int lastLoadedIndex = -1;

	// In-memory segment resources written while marshalling and not yet saved, one per sub blob;
	// null once freeUnsavedSegments hands them over to stored resources.
	private BytesSegmentResourceWrapper[] unsavedBytesSegments = null;

	// GZip compression ratios as percentages from 0 to 100; getCompressedSize uses the blob ratio,
	// and a segments ratio of 0 makes restoreUnsavedBytesSegments do nothing.
	private byte blobGZipCompressionRatio = 0;
	private byte averageSegmentsGZipCompressionRatio = 0;

	// Estimated memory of the currently loaded sub blob arrays, kept in step with every place that
	// sets or clears an entry of bytes.
	private int loadedSubBlobSize = 0;
	// Lazily computed upper bound of the sub blob array memory; -1 means not yet computed, and
	// loadBytes resets it after validating the header.
	private int maxLoadedSubBlobSize = -1;

	// Lazily computed memory of the object arrays and header needed to load this blob; -1 means
	// not yet computed.
	private int shallowLoadMemorySize = -1;

	private boolean loadFailed = false;
	private boolean validated = false;
	// The empty flags describe the sub blob bytes: all empty means no sub blob stores anything,
	// some empty means at least one but not all sub blobs have zero length.
	private boolean allByteArraysEmpty = false;
	private boolean someByteArraysEmpty = false;
	// True when every sub blob is longer than 8 bytes, so all are marshalled; then the header is
	// only kept when requested, because per sub blob flags are not needed to read the values.
	private boolean allArraysMarshalled = false;
	private boolean allLoaded = false;
	private volatile boolean deleted = false;
	@SuppressWarnings("FieldCanBeLocal")
	private boolean timeMerged = false;

	// Blob that this unsaved blob was merged into by the merging constructor; getDeepestMergedBlob
	// follows this chain to its end.
	private TimeSeriesBlob mergedBlob = null;

	// Shared pools of loadCounters and bytes arrays keyed by sub blob count, so blobs of equal
	// size reuse arrays; access is synchronized on this cache object.
	private static final LongKeyCache<TimeSeriesSubBlobHolderPool> ADMIN_ARRAYS_POOLS = new LongKeyCache<>();

	// Marks the blob deleted under the lock and frees its byte arrays right away only when no load
	// holds remain; otherwise the counter decrement methods release them when the last hold goes.
	public void markDeleted(AutoLock lock)
	{
		assert lock.isHeldByCurrentThread();
		blobHandle = -1;
		deleted = true;
		if (timeMerged)
			return; // merged blob owns byte arrays of this blob
		if (loadCounter > 0)
			return;
		// no loads on this blob; free its memory
		if (bytes != null)
		{
			// Arrays.fill clears every entry including empty sentinels so deallocateArrays returns
			// an all-null array to the pool.
			if (loadedSubBlobSize > 0)
			{
				loadedSubBlobSize = 0;
				Arrays.fill(bytes, null);
			}
			deallocateArrays();
		}
		loadedSubBlobSize = 0;
	}

	// A blob counts as deleted when it was marked so, or when its task run is deleted and the blob
	// either belongs to a group that needs a module run or was created by a what-if scenario.
	public boolean isDeleted()
	{
		if (deleted)
			return true;
		if (!taskRunDescriptor.isDeleted())
			return false;
		if (timeSeriesGroup.isModuleRunRequired())
			return true;
		return createdByWhatIf;
	}

	// Ascending order by rowId used by sortByRowId; explicit comparisons avoid the overflow that
	// subtracting two long ids could cause.
	private static int rowIdComparator(TimeSeriesBlob timeSeriesBlob1, TimeSeriesBlob timeSeriesBlob2)
	{
		if (timeSeriesBlob1.rowId == timeSeriesBlob2.rowId)
			return 0;
		return timeSeriesBlob1.rowId > timeSeriesBlob2.rowId ? 1 : -1;
	}

	// Ascending order by blobId, written out with comparisons for the same reason as
	// rowIdComparator.
	public static int blobIdComparator(TimeSeriesBlob timeSeriesBlob1, TimeSeriesBlob timeSeriesBlob2)
	{
		if (timeSeriesBlob1.blobId == timeSeriesBlob2.blobId)
			return 0;
		return timeSeriesBlob1.blobId > timeSeriesBlob2.blobId ? 1 : -1;
	}

	// Rebuilds a saved blob from stored metadata without its bytes; byte arrays arrive later
	// through loadBytes.
	public TimeSeriesBlob( //
		// @formatter:off
	   // Blob meta data
	   long rowId, 
	   SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor, short partition, int blobId, int synchLevel, 
		ModifierDescriptor modifierDescriptor, 
		Period period, long externalForecastingStartTime,
		long creationTime, long expiryTime,
		long blobHandle,		 
		// data specification
		TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers, 
      // Blob bytes meta data
		byte constantFlag, float maxValue, long blobSize, byte blobGZipCompressionRatio, byte averageSegmentsGZipCompressionRatio
		// @formatter:on
	)
	{
		// The partition checks require partition -1 exactly when the activity has no partitions
		// and a value from 1 to the partition count otherwise, e.g. count 4 allows 1 to 4; the
		// size checks reject data in a non-zero period with size 0 and any period longer than one
		// second with the 8-byte single time form.
		Arguments.require.notNullAndNotNone(systemActivityDescriptor) //
			.notNull(timeSeriesGroup) //
			.notNull(ensembleMembers) //
			.equals(timeSeriesGroup.isEnsemble(), ensembleMembers != Ensemble.ONLY_MAIN) //
			.notNull(taskRunDescriptor) //
			.equals(systemActivityDescriptor.getPartitionCount() == 0, partition == -1) //
			.max(systemActivityDescriptor.getPartitionCount(), partition) //
			.not(systemActivityDescriptor.getPartitionCount() != 0 && partition < 1) //
			.not(!taskRunDescriptor.isNone() && taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() && partition == -1) //
			.not(!taskRunDescriptor.isNone() && !taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() && partition != -1) //
			.notNull(modifierDescriptor) //
			.not(modifierDescriptor.isNone() && timeSeriesGroup.isModifier()) //
			.notNull(period) //
			.roundedToWholeSeconds(period.getStartTime()) //
			.roundedToWholeSeconds(period.getEndTime()) //
			.notNegative(blobId) //
			.notEqualsMinMax(expiryTime) //
			.min(-1L, blobHandle) //
			.not(!taskRunDescriptor.isNone() && taskRunDescriptor.getSystemActivityDescriptor() != systemActivityDescriptor) //
			.not(!modifierDescriptor.isNone() && modifierDescriptor.getSystemActivityDescriptor() != systemActivityDescriptor) //
			.not(timeSeriesGroup.isModuleRunRequired() && taskRunDescriptor.isNone()) //
			.notEquals(Float.NEGATIVE_INFINITY, maxValue) //
			.notEquals(Float.POSITIVE_INFINITY, maxValue) //
			.equals(timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() || timeSeriesGroup.isModifier(), externalForecastingStartTime != Long.MIN_VALUE || timeSeriesGroup.isModifier()) //
			.roundedToWholeSeconds(externalForecastingStartTime) //
			.notNegative(blobSize) //
			.not(blobSize == 0 && period.getDuration() > 0) // no data in non-zero period
			.not(blobSize == Long.BYTES && period.getDuration() > 1000) // a single stored time allows no period longer than a second
			.not(blobSize <= Long.BYTES && constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN && !timeSeriesGroup.isModifier()) //
			.isTrue(TimeSeriesArray.isValidFlag(constantFlag) || constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN) //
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

		// Derived here instead of stored, so it always follows the task descriptor's what-if
		// scenario.
		createdByWhatIf = !taskRunDescriptor.isNone() && !taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().isNone();

		this.maxValue = maxValue;

		this.constantFlag = constantFlag;

		this.timeSeriesGroup = timeSeriesGroup;
		this.moduleInstanceId = moduleInstanceId;
		this.ensembleMembers = ensembleMembers;
		// Sub blob layout is ensemble major: with 3 members and a group of 2 there are 6 sub
		// blobs, member 1 group 0 being index 2.
		subBlobCount = ensembleMembers.size() * timeSeriesGroup.size();

		assert blobSize != 1;
		// Math.toIntExact throws instead of silently truncating when a stored size does not fit in
		// an int.
		size = Math.toIntExact(blobSize);
		allByteArraysEmpty = blobSize == 0;
		someByteArraysEmpty = false;
		// Only sizes above 8 bytes can hold marshalled arrays; smaller blobs are in-place or a
		// single start time.
		allArraysMarshalled = blobSize > Long.BYTES;

		this.blobGZipCompressionRatio = blobGZipCompressionRatio;
		this.averageSegmentsGZipCompressionRatio = averageSegmentsGZipCompressionRatio;

		// Loaded from storage, so the blob is saved; a non-temporary blob also extends the task
		// run's expiry so the run outlives its data.
		saved = true;
		if (!isTemporary())
			this.taskRunDescriptor.extendExpiryTimeTo(expiryTime);
	}

	// Only the byte count changes; the empty and marshalled flags set by the constructors stay as
	// they are.
	public void setSize(long newSize)
	{
		Arguments.require.notNegative(newSize).notEquals(1L, newSize);
		size = Math.toIntExact(newSize);
	}

	// Builds an unsaved single sub blob blob from one time series array, choosing between
	// marshalled bytes, an 8-byte start time or in-place storage with no bytes.
	public TimeSeriesBlob( //
		// @formatter:off
	   // Blob meta data
	   SystemActivityDescriptor systemActivityDescriptor, int blobId,
		TaskRunDescriptor taskRunDescriptor, short partition,
		// data
		TimeSeriesArray<?> timeSeriesArray, TimeSeriesGroup timeSeriesGroup, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensembleMembers,
		// settings
		long creationTime, long expiryTime, int synchLevel, boolean withSegments
		// @formatter:on
	)
	{
		// Only resolved, singular, non-modifier groups are accepted, and temporary series types
		// must use sync level 9 or the uncommitted level.
		Arguments.require.notNullAndNotNone(systemActivityDescriptor) //
			.notNull(taskRunDescriptor) //
			.notNull(timeSeriesGroup) //
			.not(timeSeriesGroup.isModuleRunRequired() && taskRunDescriptor.isNone()) //
			.notNullAndNotEmpty(timeSeriesArray) //
			.roundedToWholeSeconds(timeSeriesArray.getForecastTime()) //
			.not(timeSeriesArray.getForecastTime() == Long.MIN_VALUE && timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()) //
			.isTrue(timeSeriesGroup.isResolved()) //
			.not(timeSeriesGroup.isPlural()) //
			.not(timeSeriesGroup.isModifier()) //
			.notNull(ensembleMembers) //
			.equals(timeSeriesGroup.isEnsemble(), ensembleMembers != Ensemble.ONLY_MAIN) //
			.notEqualsMinMax(expiryTime) //
			.same(timeSeriesArray.getType(), timeSeriesGroup.getArrayType()) //
			.max(65534, ensembleMembers.size() * timeSeriesGroup.size()).not(
			synchLevel != 9 && synchLevel != TimeSeriesBlob.UNCOMMITTED_SYNC_LEVEL && timeSeriesGroup.getTimeSeriesType().isTemporary());
		assert expiryTime > DateUtils.YEAR1900;

		this.createdByWhatIf = !taskRunDescriptor.isNone() && !taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().isNone();

		this.rowId = -1;
		this.temporaryRowId = -1;
		this.systemActivityDescriptor = systemActivityDescriptor;
		this.taskRunDescriptor = taskRunDescriptor;
		this.partition = partition;
		this.blobId = blobId;
		this.modifierDescriptor = ModifierDescriptor.NONE;
		// Flooring the start and ceiling the end to whole seconds makes the period cover the data;
		// a value at 12:00:00.500 gives the period 12:00:00 to 12:00:01.
		final long start = DateUtils.floorTimeToWholeSeconds(timeSeriesArray.getStartTime());
		final long end = DateUtils.ceilTimeToWholeSeconds(timeSeriesArray.getEndTime());
		period = new Period(start, end);
		//noinspection ConstantConditions
		externalForecastingStartTime = timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() ? timeSeriesArray.getForecastTime() : Long.MIN_VALUE;
		this.creationTime = creationTime;
		this.expiryTime = expiryTime;
		this.synchLevel = synchLevel;

		this.timeSeriesGroup = timeSeriesGroup;
		this.moduleInstanceId = moduleInstanceDescriptor.getPersistentId();
		this.ensembleMembers = ensembleMembers;
		subBlobCount = ensembleMembers.size() * timeSeriesGroup.size();

		@SuppressWarnings("unchecked") final TimeSeriesValueType valueType = timeSeriesGroup.getValueType();
		// Rating curves and text values have no numeric maximum, so their index is -1 and maxValue
		// becomes NaN.
		final int maxIndex = valueType == TimeSeriesValueType.RATING_CURVE || valueType == TimeSeriesValueType.TEXT ?
			-1 : //
			TimeSeriesUtils.indexOfMaxIncludeUNRELIABLES(timeSeriesArray, 0, timeSeriesArray.size());
		float theMaxValue = maxIndex == -1 ? Float.NaN : timeSeriesArray.getMaxFloatValue(maxIndex);
		if (theMaxValue == Float.POSITIVE_INFINITY)
			theMaxValue = Float.NaN; // an infinite maximum is stored as NaN
		maxValue = theMaxValue;
		assert !Float.isInfinite(maxValue) || systemActivityDescriptor.getType() == SystemActivityType.ARCHIVE_INTEGRATION;

		constantFlag = timeSeriesArray.getConstantFlag();
		headerBytes = null;

		assert timeSeriesArray.size() > 1 || constantFlag != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;

		// Grid geometry is truncated from the marshalled bytes when the array carries no required
		// geometry.
		final boolean truncateGridGeometry = timeSeriesArray.getRequiredGeometry() == null;

		// Marshalled form, used for anything other than a single plain scalar; when withSegments
		// is set the marshaller also writes separate segment output kept as unsaved segments until
		// the blob is saved.
		if (isMarshalRequired(timeSeriesArray))
		{
			final MemoryBytesSegmentsOutput output = withSegments ? new MemoryBytesSegmentsOutput() : null;
			final byte[] bytes0 = timeSeriesArray.marshal(false, truncateGridGeometry, output);
			bytes = new byte[][] { bytes0 };
			final MemoryBytesSegmentResource segmentOutput = output == null ? null : output.toSegmentResource();
			unsavedBytesSegments = segmentOutput == null ? null : new BytesSegmentResourceWrapper[] { new BytesSegmentResourceWrapper(segmentOutput) };
			loadedSubBlobSize = (int)MemorySizeUtils.sizeOf(bytes0);
			size = bytes[0].length;

			allByteArraysEmpty = false;
			someByteArraysEmpty = false;
			allArraysMarshalled = true;
			allLoaded = true;
		}
		else if (!period.containsSingleTime())
		{
			// Reached for a single plain scalar whose time is not on a whole second, so the
			// rounded period spans more than one time; storing the exact start time as 8 bytes
			// keeps it recoverable.
			assert timeSeriesArray.size() == 1;
			final byte[] bytes0 = BinaryUtils.toByteArray(new long[] { timeSeriesArray.getStartTime() });
			loadedSubBlobSize = (int)MemorySizeUtils.sizeOf(bytes0);
			bytes = new byte[][] { bytes0 };
			size = bytes[0].length;
			assert constantFlag != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
			// Also thrown when assertions are disabled, because an 8-byte blob without a known
			// constant flag could not be read back.
			if (constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN)
				throw new IllegalStateException("constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN");

			allByteArraysEmpty = false;
			someByteArraysEmpty = false;
			allArraysMarshalled = false;
			allLoaded = true;
		}
		else
		{
			// in-place data
			bytes = null;
			// In-place form for a single plain scalar on a whole second: no bytes are stored and
			// size 0 marks it, so isLoadable and the load paths skip it.
			size = 0;

			allByteArraysEmpty = true;
			assert constantFlag != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;

			allByteArraysEmpty = true;
			someByteArraysEmpty = false;
			allArraysMarshalled = false;
		}

		// A freshly built blob is unsaved and already validated, so loadBytes never needs to
		// validate it, and it has no stored handle.
		saved = false;
		validated = true;
		blobHandle = -1;
	}

	// Copy constructor used by newBlobId and newBytes; every field is taken as passed, with no
	// checks and no copying of the arrays.
	private TimeSeriesBlob( //
		// @formatter:off
		long rowId, long temporaryRowId, 
      SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor, short partition, int blobId, int synchLevel, 
      ModifierDescriptor modifierDescriptor, Period period, long externalForecastingStartTime,
		long creationTime, boolean createdByWhatIf, long expiryTime,
		TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers, int size,
		int referenceCounter, int loadCounter,
		boolean saved, String lastErrorMessage, 
      long blobHandle,
		byte constantFlag, float maxValue, 
		byte[] headerBytes, 
		short[] loadCounters, 
		short forEachLoadCounter, 
		int lastLoadedIndex,
		byte[][] bytes, 
	   BytesSegmentResourceWrapper[] unsavedBytesSegments,
		byte blobGZipCompressionRatio, byte averageSegmentsGZipCompressionRatio,
		int loadedSubBlobSize, 
		boolean loadFailed, boolean deleted, boolean timeMerged, TimeSeriesBlob mergedBlob, 
      boolean allByteArraysEmpty, boolean someByteArraysEmpty, boolean allArraysMarshalled, boolean allLoaded,
		int subBlobCount, boolean validated
		// @formatter:on
	)
	{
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
		this.allArraysMarshalled = allArraysMarshalled;
		this.allLoaded = allLoaded;
		this.validated = validated;
	}

	// Builds an unsaved single entry blob holding one serialized modifier; expiry time and sync
	// level come from the modifier descriptor.
	public TimeSeriesBlob( //
		// @formatter:off
	   // Blob meta data
	   SystemActivityDescriptor systemActivityDescriptor, int blobId, 
		TaskRunDescriptor taskRunDescriptor, short partition, 
		// data
		ModifierDescriptor modifierDescriptor, TimeSeriesModifier modifier, Period period, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers,
		// settings
	   long creationTime
		// @formatter:on
	)
	{

		// The group must be a resolved singular modifier group, the modifier period must equal the
		// given period and the task may have no what-if scenario.
		Arguments.require.notNull(taskRunDescriptor) //
			.notNull(modifierDescriptor) //
			.notEqualsMinMax(modifierDescriptor.getExpiryTime()) //
			.notNull(modifier) //
			.notNull(period) //
			.roundedToWholeSeconds(period.getStartTime()) //
			.roundedToWholeSeconds(period.getEndTime()) //
			.equals(period, modifier.getPeriod()) //
			.notNull(timeSeriesGroup) //
			.notNull(ensembleMembers) //
			.equals(timeSeriesGroup.isEnsemble(), ensembleMembers != Ensemble.ONLY_MAIN) //
			.isTrue(timeSeriesGroup.isResolved()) //
			.not(timeSeriesGroup.isPlural()) //
			.isTrue(timeSeriesGroup.isModifier()) //
			.inRange(1, 65534, ensembleMembers.size() * timeSeriesGroup.size()) //
			.notNullAndNotNone(modifierDescriptor) //
			.max(65534, ensembleMembers.size() * timeSeriesGroup.size()) //
			.same(WhatIfScenarioDescriptor.NONE, taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor());
		assert modifierDescriptor.getValidTime() != Long.MIN_VALUE;

		createdByWhatIf = false; // the task of a modifier never has a what-if scenario

		this.rowId = -1;
		this.temporaryRowId = -1;
		this.blobId = blobId;

		this.systemActivityDescriptor = systemActivityDescriptor;
		this.taskRunDescriptor = taskRunDescriptor;
		this.partition = partition;
		this.modifierDescriptor = modifierDescriptor;
		this.period = period;
		// External forecast time comes from the modifier valid time, except that Long.MAX_VALUE or
		// a type without external forecast time leaves Long.MIN_VALUE.
		externalForecastingStartTime = //
			timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() && //
				modifierDescriptor.getValidTime() != Long.MAX_VALUE ? //
					modifierDescriptor.getValidTime() : //
					Long.MIN_VALUE;
		this.creationTime = creationTime;
		expiryTime = modifierDescriptor.getExpiryTime();
		synchLevel = modifierDescriptor.getSynchLevel();

		this.timeSeriesGroup = timeSeriesGroup;
		this.moduleInstanceId = moduleInstanceId;
		this.ensembleMembers = ensembleMembers;
		subBlobCount = ensembleMembers.size() * timeSeriesGroup.size();

		maxValue = Float.NaN;

		// Modifiers have no known constant flag; the metadata constructor permits an unknown flag
		// on small blobs only for modifier groups.
		constantFlag = TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;

		headerBytes = null;

		try
		{
			// Writing to an in-memory buffer cannot fail in practice, so any IOException is
			// rethrown below as unchecked.
			final byte[] bytes0 = toModifierBytes(modifier);
			loadedSubBlobSize = (int)MemorySizeUtils.sizeOf(bytes0);
			bytes = new byte[][] { bytes0 };
			size = bytes[0].length;
			allLoaded = true;
		}
		catch (final IOException e)
		{
			throw new RuntimeException("IOException when writing to memory buffer, impossible", e);
		}

		saved = false;
		validated = true;
		blobHandle = -1;
	}

	// Layout read back by toTimeSeriesModifier: one byte holding the modifier type id, followed by
	// the modifier's own marshalled form.
	private static byte[] toModifierBytes(TimeSeriesModifier modifier) throws IOException
	{
		try (final ChunkedByteArrayOutputStream stream = new ChunkedByteArrayOutputStream())
		{
			try (final FastDataOutputStream dataOutputStream = new FastDataOutputStream(stream))
			{
				dataOutputStream.writeByte(modifier.getType().getIntId());
				modifier.marshall(dataOutputStream);
			}
			return stream.toByteArray();
		}
	}

	// Merges two or more unsaved, undeleted single-member blobs into one unsaved multi sub blob
	// blob for the given group and ensemble, building its packed header in memory.
	public TimeSeriesBlob(TimeSeriesGroup timeSeriesGroup, Ensemble ensembleMembers, TimeSeriesBlob[] timeSeriesBlobs, Period period, int blobId)
	{
		Arguments.require.notNull(timeSeriesGroup) //
			.notEquals(-1, timeSeriesGroup.getIndex()) //
			.notContainsNull(timeSeriesBlobs) //
			.isTrue(timeSeriesGroup.isResolved()) //
			.min(2, timeSeriesBlobs.length)
			.equals(timeSeriesBlobs[0].subBlobCount * timeSeriesBlobs.length, ensembleMembers.size() * timeSeriesGroup.size())
			.inRange(2, 65534, ensembleMembers.size() * timeSeriesGroup.size())
			.notNull(period)
			.roundedToWholeSeconds(period.getStartTime())
			.roundedToWholeSeconds(period.getEndTime())
			.isTrue(joinedPeriodEquals(timeSeriesBlobs, period));

		// Check blobs
		int k = 0;
		// Each input must hold one ensemble member in the same order as ensembleMembers, and its
		// group members must follow the target group order: with a group of 2, k runs 0 to 5 over
		// three blobs and each must match group member k modulo 2.
		for (int i = 0; i < timeSeriesBlobs.length; i++)
		{
			final TimeSeriesBlob blob = timeSeriesBlobs[i];
			if (blob.saved)
				throw new IllegalStateException(String.format("timeSeriesBlobs[%d].isSaved()", i));
			if (blob.deleted)
				throw new IllegalStateException(String.format("timeSeriesBlobs[%d].isDeleted()", i));
			if (blob.ensembleMembers.size() != 1)
				throw new IllegalArgumentException("blob.ensembleMembers.size()");
			if (ensembleMembers.size() > 1)
				if (!blob.ensembleMembers.get(0).equals(ensembleMembers.get(i)))
					throw new IllegalArgumentException("blob.ensembleMembers.get(0).equals(ensembleMembers.get(i)");
			for (int j = 0; j < blob.timeSeriesGroup.size(); j++)
				if (timeSeriesGroup.get(k % timeSeriesGroup.size()) != blob.timeSeriesGroup.get(j))
					throw new IllegalArgumentException("timeSeriesGroup.get(k % timeSeriesGroup.size()) != blob.getTimeSeriesGroup().get(j)");
				else
					k++;
		}
		assert ensembleMembers.size() * timeSeriesGroup.size() == k;

		// Check information that should be identical
		final TimeSeriesBlob firstBlob = timeSeriesBlobs[0];
		// All inputs must share system activity, modifier, external forecast time, module instance
		// and sync level, so the first blob can supply these fields.
		for (int i = 1; i < timeSeriesBlobs.length; i++)
			if (!timeSeriesBlobs[i].equalsIgnoreTimeSeriesGroupAndTimes(firstBlob))
				throw new IllegalArgumentException("!blob.equalsIgnoreTimeSeriesGroupAndTimes(firstBlob)");

		rowId = -1;
		temporaryRowId = -1;
		this.blobId = blobId;

		this.timeSeriesGroup = timeSeriesGroup;
		moduleInstanceId = timeSeriesBlobs[0].moduleInstanceId;
		this.ensembleMembers = ensembleMembers;
		subBlobCount = ensembleMembers.size() * timeSeriesGroup.size();

		//@formatter:off
		systemActivityDescriptor		= firstBlob.systemActivityDescriptor;
		taskRunDescriptor					= firstBlob.taskRunDescriptor;
		partition								= firstBlob.partition;
		modifierDescriptor				= firstBlob.modifierDescriptor;
		this.period								= period;
		externalForecastingStartTime	= firstBlob.externalForecastingStartTime;
		creationTime						= getMaxCreationTime(timeSeriesBlobs);
		// Temporary inputs only: expiry is capped at 86400000 ms after the newest creation time;
		// otherwise the latest input expiry is used.
		expiryTime                 = Math.min(getMaxExpiryTime(timeSeriesBlobs), allTemporary(timeSeriesBlobs) ? creationTime + 86400000L : Long.MAX_VALUE);
		synchLevel							= firstBlob.synchLevel;
		createdByWhatIf               = firstBlob.createdByWhatIf;
		//@formatter:on

		allocatedArrays();
		// Created only when at least one input has unsaved segments; slots of inputs without
		// segments stay null.
		unsavedBytesSegments = ObjectArrayUtils.anyMatch(timeSeriesBlobs, b -> b.unsavedBytesSegments != null) ? new BytesSegmentResourceWrapper[subBlobCount] : null;
		final boolean timeFlag = period.containsSingleTime();
		// Header layout: an int sub blob count, subBlobCount float maxima, then subBlobCount
		// constant flag bytes; 3 sub blobs need 4 + 12 + 3 = 19 bytes.
		final byte[] headerBytes = new byte[getHeaderSize()];
		BinaryUtils.putInt(headerBytes, 0, subBlobCount);
		int p = 0;
		// Starting from negative infinity lets maxSkipNaN pick the first real maximum; if none is
		// found the blob maximum becomes NaN below.
		float max = Float.NEGATIVE_INFINITY;
		byte flag = TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
		int minSubArraySize = Integer.MAX_VALUE;
		for (final TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs)
		{
			assert timeSeriesBlob.ensembleMembers.size() == 1;
			for (int j = 0; j < timeSeriesBlob.timeSeriesGroup.size(); j++)
			{
				final float blobMax = timeSeriesBlob.getMaxValue(j);
				max = MathUtils.maxSkipNaN(max, blobMax);
				BinaryUtils.putFloat(headerBytes, getMaxValueHeaderPos(p), blobMax);
				final byte blobFlag = timeSeriesBlob.getConstantFlag(j);
				// The blob flag is the first sub blob flag while all agree and becomes unknown on
				// the first mismatch.
				if (p == 0)
					flag = blobFlag;
				else if (flag != blobFlag)
					flag = TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
				headerBytes[getConstantFlagHeaderPos(p)] = blobFlag;
				byte[] blobBytes = timeSeriesBlob.getBytes(j);
				// Compares against the shared empty array instance; in a period spanning more than
				// one time the empty sub blob is replaced by an 8-byte start time so its time is
				// not lost.
				if (!timeFlag && blobBytes == Clasz.bytes.emptyArray()) // empty sub blob in a period gets the start time of its blob
					blobBytes = BinaryUtils.toByteArray(new long[] { timeSeriesBlob.period.getStartTime() });
				assert blobBytes != null;
				// A sub blob of at most 8 bytes cannot carry its own flag, so it needs a known
				// flag in the header.
				if (blobBytes != null && blobBytes.length <= Long.BYTES && blobFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN)
					throw new IllegalArgumentException("bytes != null && bytes.length <= 8 && constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN");
				bytes[p] = blobBytes;
				minSubArraySize = Math.min(minSubArraySize, blobBytes.length);
				if (unsavedBytesSegments != null && timeSeriesBlob.unsavedBytesSegments != null)
					unsavedBytesSegments[p] = timeSeriesBlob.unsavedBytesSegments[j];
				loadedSubBlobSize += (int)MemorySizeUtils.sizeOf(blobBytes);
				p++;
			}
		}
		assert subBlobCount == p;
		this.headerBytes = headerBytes;
		// Counts references to the shared empty instance, so only sub blobs marked empty are
		// counted and not other zero-length arrays.
		final int someBytesEmpty = ObjectArrayUtils.countReference(bytes, Clasz.bytes.emptyArray());
		allByteArraysEmpty = someBytesEmpty == subBlobCount;
		someByteArraysEmpty = 1 <= someBytesEmpty && someBytesEmpty < subBlobCount;
		allLoaded = !allByteArraysEmpty && !someByteArraysEmpty;

		// With sizes 10, 0 and 20 the minimum is 0, so not all sub blobs are marshalled.
		allArraysMarshalled = minSubArraySize > Long.BYTES;
		if (allByteArraysEmpty)
			Arrays.fill(bytes, null);

		maxValue = max == Float.NEGATIVE_INFINITY ? Float.NaN : max;
		// Equal flags are only meaningful for the whole blob when all inputs cover the same
		// period.
		this.constantFlag = isPeriodShared(timeSeriesBlobs) ? //
			flag : //
			TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
		// With all sub blobs empty no offset table is stored, so size is the header alone; e.g. 3
		// sub blobs of 10, 0 and 20 bytes give 19 + 12 + 30 = 61.
		final int offSetsLength = allByteArraysEmpty ? 0 : subBlobCount * Integer.BYTES;
		size = getHeaderSize() + offSetsLength + (int)ByteArrayUtils.countElements(bytes);

		saved = false;
		validated = true;
		blobHandle = -1;

		// Links the inputs to the merged blob so getDeepestMergedBlob can find the blob that now
		// owns their bytes.
		for (final TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs)
			timeSeriesBlob.mergedBlob = this;
	}

	// Flags follow the count and the maxima: with 3 sub blobs the flag of sub blob 1 is at 4 + 12
	// + 1 = 17.
	private int getConstantFlagHeaderPos(int i)
	{
		return Integer.BYTES + subBlobCount * Integer.BYTES + i;
	}

	// Maxima start after the int count: sub blob 2 is at 4 + 2 * 4 = 12.
	private static int getMaxValueHeaderPos(int i)
	{
		return Integer.BYTES + i * Float.BYTES;
	}

	private static long getMaxCreationTime(TimeSeriesBlob[] timeSeriesBlobs)
	{
		long theCreationTime = timeSeriesBlobs[0].creationTime;
		for (int i = 1; i < timeSeriesBlobs.length; i++)
		{
			final long otherCreationTime = timeSeriesBlobs[i].creationTime;
			if (otherCreationTime > theCreationTime)
				theCreationTime = otherCreationTime;
		}
		return theCreationTime;
	}

	private static long getMaxExpiryTime(TimeSeriesBlob[] timeSeriesBlobs)
	{
		long theExpiryTime = timeSeriesBlobs[0].expiryTime;
		for (int i = 1; i < timeSeriesBlobs.length; i++)
		{
			final long otherExpiryTime = timeSeriesBlobs[i].expiryTime;
			if (otherExpiryTime > theExpiryTime)
				theExpiryTime = otherExpiryTime;
		}
		return theExpiryTime;
	}

	private static boolean allTemporary(TimeSeriesBlob[] timeSeriesBlobs)
	{
		for (final TimeSeriesBlob blob : timeSeriesBlobs)
			if (!blob.isTemporary())
				return false;
		return true;
	}

	// Period covering all given blobs, Period.NEVER when there are none.
	public static Period getJoinedPeriod(TimeSeriesBlob[] timeSeriesBlobs)
	{
		return getJoinedPeriod(timeSeriesBlobs, 0, timeSeriesBlobs.length);
	}

	// Returns the first period instance itself when it already spans the range, avoiding a new
	// Period; e.g. 0-10 and 5-20 give 0-20.
	public static Period getJoinedPeriod(TimeSeriesBlob[] timeSeriesBlobs, int fromIndex, int count)
	{
		if (count == 0)
			return Period.NEVER;
		final Period theFirstPeriod = timeSeriesBlobs[fromIndex].period;
		if (count == 1)
			return theFirstPeriod;
		long minStartTime = theFirstPeriod.getStartTime();
		long maxEndTime = theFirstPeriod.getEndTime();
		final int endIndex = fromIndex + count;
		for (int i = fromIndex + 1; i < endIndex; i++)
		{
			final Period otherPeriod = timeSeriesBlobs[i].period;
			minStartTime = Math.min(minStartTime, otherPeriod.getStartTime());
			maxEndTime = Math.max(maxEndTime, otherPeriod.getEndTime());
		}
		if (theFirstPeriod.equals(minStartTime, maxEndTime))
			return theFirstPeriod;
		return new Period(minStartTime, maxEndTime);
	}

	// Uses the first blob's sync level, logs a single warning on the first different level, and
	// corrects level 1 for simulated types to 0 and level 0 for external types to 1.
	public static int getAmalgamateSynchLevel(TimeSeriesBlob[] timeSeriesBlobs, int start, int count, TimeSeriesGroup timeSeriesGroup, SystemActivityDescriptor systemActivityDescriptor,
		TaskRunDescriptor taskRunDescriptor)
	{
		Arguments.require.min(1, timeSeriesBlobs.length).notNull(timeSeriesGroup);
		final int synchLevel = timeSeriesBlobs[start].synchLevel;
		for (int i = start + 1, end = start + count; i < end; i++)
		{
			final int synchLevel2 = timeSeriesBlobs[i].synchLevel;
			if (synchLevel2 != synchLevel)
			{
				final String msg = String.format("Amalgamate.Warn: To different sync levels %d and %d written for %s", synchLevel, synchLevel2, timeSeriesGroup);
				if (taskRunDescriptor.isNone())
					log.warn("%s by %s", msg, systemActivityDescriptor);
				else
					log.warn("%s by %s", msg, taskRunDescriptor.getTaskDescriptor().getWorkflowId());
				break;
			}
		}
		final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
		if (timeSeriesType.isSimulated() && synchLevel == 1)
		{
			log.warn("Amalgamate.Warn: Synch level 1 is not allowed for simulated %s", timeSeriesGroup);
			return 0;
		}
		else if (timeSeriesType.isExternal() && synchLevel == 0)
		{
			log.warn("Amalgamate.Warn: Synch level 0 is not allowed for external %s", timeSeriesGroup);
			return 1;
		}
		return synchLevel;
	}

	// Same span computation as getJoinedPeriod but compared with the given period instead of
	// building a new one; an empty array matches only Period.NEVER.
	private static boolean joinedPeriodEquals(TimeSeriesBlob[] timeSeriesBlobs, Period period)
	{
		if (timeSeriesBlobs.length == 0)
			return period == Period.NEVER;
		final Period theFirstPeriod = timeSeriesBlobs[0].period;
		if (timeSeriesBlobs.length == 1)
			return period.equals(theFirstPeriod);
		long minStartTime = theFirstPeriod.getStartTime();
		long maxEndTime = theFirstPeriod.getEndTime();
		for (int i = 1; i < timeSeriesBlobs.length; i++)
		{
			final Period otherPeriod = timeSeriesBlobs[i].period;
			minStartTime = Math.min(minStartTime, otherPeriod.getStartTime());
			maxEndTime = Math.max(maxEndTime, otherPeriod.getEndTime());
		}
		return period.equals(minStartTime, maxEndTime);
	}

	// Latest external forecast time among blobs visible to the given run, or Long.MIN_VALUE when
	// none qualify.
	public static long getLastExternalForecastTime( // 
		TimeSeriesBlob[] timeSeriesBlobs, //
		SystemActivityDescriptor forecastingEngineRunDescriptor, //
		boolean readOnlyTemporary //
	)
	{
		Arguments.require.notNull(timeSeriesBlobs).notNull(forecastingEngineRunDescriptor);
		long databaseLatestForecastingStartTime = Long.MIN_VALUE;
		for (final TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs)
		{
			assert timeSeriesBlob.timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
			// What-if output and, unless readOnlyTemporary is set, temporary series count only for
			// the run that wrote them; disabled modifiers never count.
			if (timeSeriesBlob.createdByWhatIf && timeSeriesBlob.systemActivityDescriptor != forecastingEngineRunDescriptor)
				continue;
			if (timeSeriesBlob.timeSeriesGroup.getTimeSeriesType().isTemporary() && !readOnlyTemporary && timeSeriesBlob.systemActivityDescriptor != forecastingEngineRunDescriptor)
				continue;
			if (!timeSeriesBlob.modifierDescriptor.isNone() && !timeSeriesBlob.modifierDescriptor.isEnabled())
				continue;
			if (timeSeriesBlob.externalForecastingStartTime > databaseLatestForecastingStartTime)
				databaseLatestForecastingStartTime = timeSeriesBlob.externalForecastingStartTime;
		}
		return databaseLatestForecastingStartTime;
	}

	// Starts from Long.MIN_VALUE, so a count of 0 yields Long.MIN_VALUE.
	public static long getLatestExpiryTime(TimeSeriesBlob[] timeSeriesBlobs, int start, int count)
	{
		Arguments.require.notNullArrayWithValidPosLength(timeSeriesBlobs, start, count);
		long latestExpiryTime = Long.MIN_VALUE;
		final int end = start + count;
		for (int i = start; i < end; i++)
		{
			final TimeSeriesBlob blob = timeSeriesBlobs[i];
			if (blob.expiryTime > latestExpiryTime)
				latestExpiryTime = blob.expiryTime;
		}
		return latestExpiryTime;
	}

	// Starts from 0, so a count of 0 yields 0, and a blob without expiry makes the result
	// Long.MAX_VALUE.
	public static long getMaxExpiryMillis(TimeSeriesBlob[] timeSeriesBlobs, int fromIndex, int count)
	{
		Arguments.require.notNullArrayWithValidPosLength(timeSeriesBlobs, fromIndex, count);
		long maxExpiryTime = 0;
		final int end = fromIndex + count;
		for (int i = fromIndex; i < end; i++)
			maxExpiryTime = Math.max(maxExpiryTime, timeSeriesBlobs[i].getExpiryTimeSpanMillis());
		return maxExpiryTime;
	}

	// Older means sorting after the other blob, since compareTo places newer blobs first.
	public boolean isOlderThan(TimeSeriesBlob other)
	{
		return compareTo(other) > 0;
	}

	public boolean isNewerThan(TimeSeriesBlob other)
	{
		return compareTo(other) < 0;
	}

	// Orders modifier blobs by the modifier comparator first, then newest creation time first,
	// then by system activity, partition and blob id in descending order; e.g. a blob created
	// later returns a negative value and sorts first.
	@Override
	public int compareTo(final TimeSeriesBlob timeSeriesBlob)
	{
		if (this == timeSeriesBlob)
			return 0;
		if (!modifierDescriptor.isNone())
		{
			final int comparision = ModifierDescriptor.topToBottomComparator(modifierDescriptor, timeSeriesBlob.modifierDescriptor);
			if (comparision != 0)
				return comparision;
		}
		int comparision = Long.compare(timeSeriesBlob.creationTime, creationTime);
		if (comparision != 0)
			return comparision;
		comparision = timeSeriesBlob.systemActivityDescriptor.compareTo(systemActivityDescriptor);
		if (comparision != 0)
			return comparision;
		comparision = Integer.compare(timeSeriesBlob.partition, partition);
		if (comparision != 0)
			return comparision;
		return Integer.compare(timeSeriesBlob.blobId, blobId);
	}

	public long getRowId()
	{
		return rowId;
	}

	public long getTemporaryRowId()
	{
		return temporaryRowId;
	}

	// Accepts either a temporary id (-2 or lower) on an unassigned blob or a final id (0 or
	// higher) after a temporary one; saved or deleted blobs and repeated ids are rejected.
	public void setRowId(long rowId)
	{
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
		// The temporary id is copied before rowId is overwritten so it stays available after the
		// final id arrives.
		if (rowId <= -2)
			this.temporaryRowId = rowId;
		this.rowId = rowId;
	}

	// Only accepts a period equal to the current one, so the blob's time range never changes here.
	void setPeriod(Period period)
	{
		Arguments.require.equals(this.period, period);
		this.period = period;
	}

	@Override
	public SystemActivityDescriptor getSystemActivityDescriptor()
	{
		return systemActivityDescriptor;
	}

	@Override
	public TaskRunDescriptor getTaskRunDescriptor()
	{
		return taskRunDescriptor;
	}

	public short getPartition()
	{
		return partition;
	}

	// Combines system activity id, partition and partition count into one id string.
	public String getDecoratedTaskRunId()
	{
		return TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(), partition, systemActivityDescriptor.getPartitionCount());
	}

	public int getBlobId()
	{
		return blobId;
	}

	public int getSynchLevel()
	{
		return synchLevel;
	}

	public void setSynchLevel(int synchLevel)
	{
		this.synchLevel = synchLevel;
	}

	public boolean isUncommitted()
	{
		return synchLevel == UNCOMMITTED_SYNC_LEVEL;
	}

	public ModifierDescriptor getModifierDescriptor()
	{
		return modifierDescriptor;
	}

	public Period getPeriod()
	{
		return period;
	}

	public long getExternalForecastingStartTime()
	{
		return externalForecastingStartTime;
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	public boolean isCreatedByWhatIf()
	{
		return createdByWhatIf;
	}

	public long getExpiryTime()
	{
		return expiryTime;
	}

	public long getBlobHandle()
	{
		return blobHandle;
	}

	// Releases one hold on a single sub blob; when its count reaches 0 and no whole-blob hold
	// exists on a saved blob, its bytes are dropped, and when all holds are gone the admin arrays
	// are returned.
	void decrementLoadCounter(int index, AutoLock lock)
	{
		// The hold must exist before it is released; decrementing a zero count would corrupt the
		// totals.
		if (loadCounters == null || loadCounters[index] == 0)
			throw new IllegalStateException("getLoadCounters(timeSeriesGroup) == 0");
		if (referenceCounter == 0)
			throw new IllegalStateException("referenceCounter == 0");
		assert lock.isHeldByCurrentThread();
		loadCounters[index]--;
		loadCounter--;

		// Empty sentinels are never freed because they mark sub blobs with nothing to load, and
		// time merged blobs keep their arrays for the merged blob.
		if (!timeMerged && loadCounters[index] == 0 && forEachLoadCounter == 0 && saved && !allByteArraysEmpty && bytes[index] != Clasz.bytes.emptyArray())
		{
			loadedSubBlobSize -= MemorySizeUtils.sizeOf(bytes[index]);
			bytes[index] = null;
			allLoaded = false;
		}

		// The last hold on a saved blob releases bytes and load counters; unsaved blobs keep their
		// bytes since they exist only in memory.
		if (loadCounter == 0 && saved)
		{
			assert forEachLoadCounter == 0;
			deallocateArrays();
		}

		assert referenceCounter >= loadCounter;
	}

	// Releases one whole-blob hold, which accounts for subBlobCount in loadCounter and one in
	// forEachLoadCounter.
	void decrementLoadCounterAll(AutoLock lock)
	{
		if (loadCounter < subBlobCount)
			throw new IllegalStateException("loadCounter < subBlobCount");
		if (referenceCounter < subBlobCount)
			throw new IllegalStateException("referenceCounter < subBlobCount");
		assert lock.isHeldByCurrentThread();
		forEachLoadCounter--;
		loadCounter -= subBlobCount;
		// When exactly one single hold remains, only that sub blob's bytes are kept; otherwise
		// every array without a hold is freed.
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

	// Frees sub blob arrays whose count is 0; nothing is freed while a whole-blob hold exists, for
	// unsaved blobs, or when all sub blobs are empty.
	private void freeNoLongerUsedBytes()
	{
		if (forEachLoadCounter > 0)
			return;
		if (!saved)
			return;
		if (allByteArraysEmpty)
			return;
		// Without any hold every array can go; the size resets to 0 directly instead of summing.
		if (loadCounter == 0)
		{
			Arrays.fill(bytes, null);
			loadedSubBlobSize = 0;
			allLoaded = false;
			return;
		}
		final short[] loadCounters = this.loadCounters;
		if (loadCounters == null)
			return;
		final byte[][] bytes = this.bytes;
		int freedByteCount = 0;
		for (int i = 0; i < bytes.length; i++)
		{
			final byte[] arr = bytes[i];
			if (arr != null && //
				arr != Clasz.bytes.emptyArray() && //
				loadCounters[i] == 0)
			{
				freedByteCount += MemorySizeUtils.sizeOf(arr);
				bytes[i] = null;
			}
		}
		if (freedByteCount > 0)
			allLoaded = false;
		loadedSubBlobSize -= freedByteCount;
	}

	// Keeps only the bytes of the sub blob with a count of 1, trying lastLoadedIndex first and
	// searching the counts otherwise, and drops all other arrays except empty sentinels.
	private void freeAllExceptOne(short[] loadCounters)
	{
		if (allByteArraysEmpty)
			return;
		if (loadCounters == null)
			return;
		int mostRecentlyLoadedIndex = lastLoadedIndex;
		final byte[][] bytes = this.bytes;
		if (mostRecentlyLoadedIndex == -1 || loadCounters[mostRecentlyLoadedIndex] != 1)
			mostRecentlyLoadedIndex = ShortArrayUtils.indexOf(loadCounters, (short)1);
		assert mostRecentlyLoadedIndex >= 0;
		final byte[] standingBytes = bytes[mostRecentlyLoadedIndex];
		if (someByteArraysEmpty)
		{
			for (int i1 = 0; i1 < bytes.length; i1++)
				if (bytes[i1] != Clasz.bytes.emptyArray())
					bytes[i1] = null;
		}
		else
		{
			Arrays.fill(bytes, null);
		}
		bytes[mostRecentlyLoadedIndex] = standingBytes;
		loadedSubBlobSize = (int)MemorySizeUtils.sizeOf(standingBytes);
		// Only a blob with a single sub blob is fully loaded after this.
		allLoaded = subBlobCount == 1;
	}

	int incrementReferenceCounter(final AutoLock lock)
	{
		assert lock.isHeldByCurrentThread();
		referenceCounter++;
		assert referenceCounter >= loadCounter;
		return referenceCounter;
	}

	// Refuses to drop the last hold on an unsaved, undeleted blob, which would leave in-memory
	// only data without an owner.
	void decrementReferenceCounter(final AutoLock lock)
	{
		if (referenceCounter == 0)
			throw new IllegalStateException("referenceCounter == 0");
		if (referenceCounter - 1 < loadCounter)
			throw new IllegalStateException("referenceCounter - 1 < loadCounter");
		if (referenceCounter - 1 == 0 && !saved && !deleted)
			throw new IllegalStateException("referenceCounter -1 ==  0 && !saved");

		assert lock.isHeldByCurrentThread();
		referenceCounter--;
		assert referenceCounter >= loadCounter;
	}

	// Releases subBlobCount holds at once, matching a whole-blob hold, with the same checks as
	// decrementReferenceCounter.
	void decrementReferenceCounterAll(final AutoLock lock)
	{
		if (referenceCounter < subBlobCount)
			throw new IllegalStateException("this.referenceCounter <= subBlobCount");
		if (referenceCounter - subBlobCount < loadCounter)
			throw new IllegalStateException("referenceCounter - subBlobCount < loadCounter");
		if (referenceCounter - subBlobCount == 0 && !saved && !deleted)
			throw new IllegalStateException("referenceCounter - subBlobCount ==  0 && !saved");

		assert lock.isHeldByCurrentThread();
		referenceCounter -= subBlobCount;
		assert referenceCounter >= loadCounter;
	}

	int getReferenceCounter(AutoLock lock)
	{
		assert lock.isHeldByCurrentThread();
		return referenceCounter;
	}

	// Upper bound for loading everything: admin arrays and header plus all sub blob arrays.
	public long getMaxAdditionalLoadMemorySize()
	{
		return getAdditionalLoadShallowMemorySize() + getMaxLoadedSubBlobSize();
	}

	private int getMaxLoadedSubBlobSize()
	{
		int tmpMaxLoadedSubBlobSize = maxLoadedSubBlobSize;
		if (tmpMaxLoadedSubBlobSize != -1)
			return tmpMaxLoadedSubBlobSize;
		tmpMaxLoadedSubBlobSize = calculateMaxSubBlobMemorySize();
		maxLoadedSubBlobSize = tmpMaxLoadedSubBlobSize;
		return tmpMaxLoadedSubBlobSize;
	}

	// Data bytes plus one array overhead per non-empty sub blob; with size 61, header 19 and 3
	// offsets the data part is 61 - 19 - 12 = 30.
	private int calculateMaxSubBlobMemorySize()
	{
		if (allByteArraysEmpty)
			return 0;
		final byte[][] bytes = this.bytes;
		final int empties = someByteArraysEmpty && bytes != null ? ObjectArrayUtils.countReference(bytes, Clasz.bytes.emptyArray()) : 0;
		final int total = (int)((subBlobCount - empties) * MemorySizeUtils.getSizeOfPrimitiveArray(1, Long.BYTES)); // costs of extra byte arrays
		final int numAverageBytes = subBlobCount * Integer.BYTES; //offsets
		return total + (size - getHeaderSize() - numAverageBytes);
	}

	// Estimates memory to load the sub blobs a query selects, using the real length of a loaded
	// array and the average length otherwise.
	private long getAdditionalLoadMemorySize(TimeSeriesQueries queries)
	{
		if (queries == TimeSeriesQueries.ALL)
			return getMaxAdditionalLoadMemorySize();
		Arguments.require.notNull(queries);
		if (!isLoadable())
			return 0;
		// A single member, single group query is answered directly, returning -1 only when the
		// query is not of that form.
		final long sizeOfOne = getAdditionalLoadMemorySizeForOne(queries);
		if (sizeOfOne != -1)
			return sizeOfOne;
		long additionalLoadMemorySize = getAdditionalLoadShallowMemorySize();
		if (allByteArraysEmpty)
			return additionalLoadMemorySize;
		final int baseArraySize = getAverageByteCount();
		if (baseArraySize == 0)
			return additionalLoadMemorySize;
		TimeSeriesGroup timeSeriesGroup1 = timeSeriesGroup;
		Ensemble ensembles = ensembleMembers;

		byte[][] bytes = this.bytes;
		int i = 0;
		for (int j = 0, ensemblesSize = ensembles.size(); j < ensemblesSize; j++)
		{
			final EnsembleMember ensemble = ensembles.get(j);
			for (int k = 0, timeSeriesGroupSize = timeSeriesGroup1.size(); k < timeSeriesGroupSize; k++, i++)
			{
				final TimeSeriesGroup theGroup = timeSeriesGroup1.get(k);
				if (!queries.contains(this, theGroup, ensemble.asList()))
					continue;
				final byte[] bytes0 = bytes == null ? null : bytes[i];
				final int arraySize = bytes0 == null ? baseArraySize : bytes0.length;
				if (arraySize != 0) // do not try to make empty arrays
					additionalLoadMemorySize += MemorySizeUtils.getSizeOfPrimitiveArray(1, arraySize);
			}
		}
		return additionalLoadMemorySize;
	}

	// Returns -1 when the query is not for exactly one singular group and one member; 0 when that
	// group and member are not in this blob or not queried.
	private long getAdditionalLoadMemorySizeForOne(TimeSeriesQueries queries)
	{
		if (queries.getSingularTimeSeriesGroupCount() != 1)
			return -1;
		final EnsembleMember ensemble = queries.getSingleEnsembleMember();
		if (ensemble == null)
			return -1;
		final TimeSeriesGroup timeSeriesGroup0 = queries.getTimeSeriesGroups(0);
		final int arrayIndex = tryGetIndex(timeSeriesGroup0, ensemble);
		if (arrayIndex == -1)
			return 0;
		if (!queries.contains(this, timeSeriesGroup0, ensemble.asList()))
			return 0;
		final byte[] bytes0 = bytes == null ? null : bytes[arrayIndex];
		final int arraySize = bytes0 == null ? getAverageByteCount() : bytes0.length;
		if (arraySize == 0)
			return 0;
		return MemorySizeUtils.getSizeOfPrimitiveArray(1, arraySize);
	}

	// Memory still needed to load everything: the maximum minus what is already loaded.
	private long getAdditionalLoadMemorySizeStillToLoad()
	{
		return getMaxAdditionalLoadMemorySize() - getAdditionalLoadedMemorySize();
	}

	// Memory still needed for a query, ignoring sub blobs that already have a hold, and 0 while a
	// whole-blob hold exists.
	private long getAdditionalLoadMemorySizeStillToLoad(TimeSeriesQueries queries)
	{
		if (queries == TimeSeriesQueries.ALL)
			return getAdditionalLoadMemorySizeStillToLoad();

		if (!isLoadable())
			return 0;
		// A blob whose sub blobs are all empty and whose arrays are present needs no more memory.
		final byte[][] bytes1 = bytes;
		if (allByteArraysEmpty && bytes1 != null)
			return 0;
		if (forEachLoadCounter > 0)
			return 0;
		final EnsembleMember ensemble = queries.getSingleEnsembleMember();
		if (ensemble == null || queries.getSingularTimeSeriesGroupCount() != 1)
			return getAdditionalLoadMemorySizeStillToLoadAny(queries, bytes1);

		// single ensemble and group query
		final TimeSeriesGroup timeSeriesGroup0 = queries.getTimeSeriesGroups(0);
		if (!queries.contains(this, timeSeriesGroup0, ensemble.asList()))
			return 0;
		final int arrayIndex = tryGetIndex(timeSeriesGroup0, ensemble);
		if (arrayIndex == -1)
			return 0;
		final short[] loadCounters1 = loadCounters;
		if (loadCounters1 != null && loadCounters1[arrayIndex] > 0)
			return 0;

		final byte[] bytes0 = bytes1 == null ? null : bytes1[arrayIndex];

		long additionalLoadMemorySize = MemorySizeUtils.getSizeOfPrimitiveArray(1, bytes0 == null ? getAverageByteCount() : bytes0.length);
		// The admin arrays only need to be counted when nothing is loaded yet.
		if (loadCounter == 0)
			additionalLoadMemorySize += getAdditionalLoadShallowMemorySize();
		return additionalLoadMemorySize;
	}

	// Sums sub blobs that are queried and have no hold; admin arrays are added only when no
	// queried or other sub blob has a hold.
	private int getAdditionalLoadMemorySizeStillToLoadAny(TimeSeriesQueries queries, byte[][] bytes)
	{
		final int baseArraySize = getAverageByteCount();
		final short[] loadCounters = this.loadCounters;
		int size = 0;
		boolean anyArrayLoaded = false;
		TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
		Ensemble ensembles = ensembleMembers;
		for (int j = 0, i = 0, ensemblesSize = ensembles.size(); j < ensemblesSize; j++)
		{
			final EnsembleMember ensemble = ensembles.get(j);
			for (int k = 0, timeSeriesGroupSize = timeSeriesGroup.size(); k < timeSeriesGroupSize; k++, i++)
				if (loadCounters != null && loadCounters[i] > 0)
					anyArrayLoaded = true;
				else if (queries.contains(this, timeSeriesGroup.get(k), ensemble.asList()))
				{
					final byte[] bytes0 = bytes == null ? null : bytes[i];
					final int arraySize = bytes0 == null ? baseArraySize : bytes0.length;
					if (arraySize != 0) // do not try to make empty arrays
						size += MemorySizeUtils.getSizeOfPrimitiveArray(1, arraySize);
				}
		}
		if (!anyArrayLoaded)
			size += getAdditionalLoadShallowMemorySize();
		return size;
	}

	// Caches the estimate on first use; loadBytes resets the cache after validating, because the
	// header cost depends on allArraysMarshalled and validated.
	long getAdditionalLoadShallowMemorySize()
	{
		final long shallowSize = shallowLoadMemorySize;
		if (shallowSize != -1)
			return shallowSize;
		final long theSize = calculateAdditionalLoadShallowMemorySize();
		shallowLoadMemorySize = (int)theSize;
		return theSize;
	}

	// Counts the bytes reference array, the short load counter array and the header array, which
	// is needed when not every sub blob is marshalled or the blob is not yet validated.
	private long calculateAdditionalLoadShallowMemorySize()
	{
		if (size == 0)
			return 0; // in place storage has no load costs

		//arrays
		long size = MemorySizeUtils.getShallowSizeOfObjectArray(subBlobCount);
		// A single sub blob blob has no load counters or header.
		if (subBlobCount == 1)
			return size; // only single bytes array
		size += MemorySizeUtils.getSizeOfPrimitiveArray(2, subBlobCount);

		// parsed header
		if (!allArraysMarshalled || !validated)
			size += MemorySizeUtils.getSizeOfPrimitiveArray(1, getHeaderSize());
		return size;
	}

	// 0 when nothing is allocated; otherwise admin arrays plus the sub blob arrays loaded now.
	private long getAdditionalLoadedMemorySize()
	{
		if (bytes == null)
			return 0;
		return getAdditionalLoadShallowMemorySize() + loadedSubBlobSize;
	}

	// Memory currently held by this object and its arrays, including unsaved segment data.
	public long getMemorySize()
	{
		return clasz.getShallowMemorySize()
			+ MemorySizeUtils.sizeOf(loadCounters)
			+ MemorySizeUtils.sizeOf(headerBytes)
			+ MemorySizeUtils.sizeOf(bytes) //
			+ MemorySizeUtils.sizeOf((MemorySizeProvider[])unsavedBytesSegments);
	}

	public long getLoadedSubBlobMemorySize(int subBlobIndex, AutoLock lock)
	{
		assert getLoadCounter(subBlobIndex, lock) > 0;
		if (allByteArraysEmpty)
			return 0;
		return MemorySizeUtils.sizeOf(bytes[subBlobIndex]);
	}

	public long getLoadedSubBlobsMemorySize()
	{
		return loadedSubBlobSize;
	}

	public int getCacheClearCount()
	{
		return cacheClearCount;
	}

	public void setCacheClearCount(int cacheClearCount)
	{
		this.cacheClearCount = cacheClearCount;
	}

	public long getLoadedHeaderMemorySize()
	{
		return MemorySizeUtils.sizeOf(headerBytes);
	}

	// Average sub blob length without its offset entry: size 61, header 19 and 3 sub blobs give 42
	// / 3 - 4 = 10; never negative.
	private int getAverageByteCount()
	{
		if (allByteArraysEmpty)
			return 0;
		return Math.max(0, (size - getHeaderSize()) / subBlobCount - Integer.BYTES);
	}

	// Convenience overload that takes the segments storage from timeSeriesBlobs, or passes null
	// when that is null.
	public TimeSeriesArray<?> toTimeSeriesArray( //
		final TimeSeriesGroup timeSeriesGroup, // for this timeSeriesGroup
		final EnsembleMember ensembleMember, // of this ensemble member
		final TimeStep gridTimeStep, final Geometry specifiedGeometry, // for this specific geometry
		final TimeSeriesBlobs timeSeriesBlobs, final byte[] bytes, // from these byte and it's ensemble and group index
		TimeSeriesArray<?> timeSeriesArrayToReuse, //
		final Period allowedPeriod, final TaskRunDescriptor linkedTaskRunDescriptor //
	)
	{
		return toTimeSeriesArray( //
			timeSeriesGroup, // for this timeSeriesGroup
			ensembleMember, // of this ensemble member
			gridTimeStep, specifiedGeometry, // for this specific geometry
			timeSeriesBlobs, //
			timeSeriesBlobs == null ? null : timeSeriesBlobs.getStorage(), // from 
			bytes, // these byte and it's ensemble and group index
			timeSeriesArrayToReuse, //
			allowedPeriod, linkedTaskRunDescriptor //
		);
	}

	// Unmarshals one sub blob into an array, reusing the given array when its type matches;
	// returns null on failure and marks the blob as load failed.
	public TimeSeriesArray<?> toTimeSeriesArray( //
		final TimeSeriesGroup timeSeriesGroup, // for this timeSeriesGroup
		final EnsembleMember ensembleMember, // of this ensemble member
		final TimeStep gridTimeStep, final Geometry specifiedGeometry, // for this specific geometry
		final TimeSeriesBlobs timeSeriesBlobs, // from this data storage
		final TimeSeriesBlobsSegmentsStorage segmentsStorage, //
		final byte[] bytes, // from these byte and it's ensemble and group index
		TimeSeriesArray<?> timeSeriesArrayToReuse, //
		final Period allowedPeriod,
		final TaskRunDescriptor linkedTaskRunDescriptor //
	)
	{
		// 8-byte inputs hold only a start time and are not marshalled, so they are rejected here,
		// as are modifier blobs.
		Arguments.require.notNull(timeSeriesGroup) //
			.notNullAndNotEmpty(bytes) //
			.notEquals(8, bytes.length) //
			.notNull(ensembleMember) //
			.nullable(timeSeriesBlobs) //
			.notNull(segmentsStorage) //
			.notNull(gridTimeStep) //
			.same(ModifierDescriptor.NONE, modifierDescriptor);

		try (final FastDataInputStream dataInputStream = new FastDataInputStream(bytes))
		{
			BytesSegmentResource segmentResource;
			Cursor cursor;
			final BytesSegmentResourceWrapper[] unsavedSegments = unsavedBytesSegments;
			// Unsaved segments are read from memory; any segment info already prefixed to the
			// bytes is skipped so the stream starts at the array data.
			if (unsavedSegments != null)
			{
				if (!TimeSeriesUtils.isTimeSeriesArrayStream(bytes))
					skipBytesSegmentResource(dataInputStream);
				final BytesSegmentResourceWrapper resourceWrapper = unsavedSegments[getIndex(timeSeriesGroup, ensembleMember)];
				segmentResource = resourceWrapper;
				cursor = resourceWrapper == null ? null : new Cursor();
			}
			else if (!TimeSeriesUtils.isTimeSeriesArrayStream(bytes))
			{
				@SuppressWarnings("resource")
				final BytesSegmentsTimeSeriesBlobResource segmentsResource = createSegmentsResource(segmentsStorage, linkedTaskRunDescriptor, dataInputStream);
				cursor = new Cursor();
				segmentResource = segmentsResource;
			}
			else
			{
				// Without a blob store there is no segment resource, so the array is read straight
				// from the bytes.
				if (timeSeriesBlobs == null)
					return new TimeSeriesArray<>( //
						timeSeriesGroup.getArrayType(), //
						TimeSeriesHeader.NONE, //
						gridTimeStep, //
						new FastDataInputStream(bytes), //
						null, //
						null, //
						specifiedGeometry //
					);
				segmentResource = new ObsoleteTimeSeriesBlobResource(this, timeSeriesGroup, ensembleMember, gridTimeStep, specifiedGeometry, timeSeriesBlobs);
				cursor = new ObsoleteTimeSeriesBlobResourceCursor(dataInputStream);
			}
			// Archive integration blobs get a callback from the blob store that clears cached
			// grids; other blobs get a no-op.
			final NetcdfBytesSegmentResource resource = new NetcdfBytesSegmentResource( //
				segmentResource, //
				// @formatter:off
				timeSeriesBlobs != null && systemActivityDescriptor.getType() == SystemActivityType.ARCHIVE_INTEGRATION ? //  
					timeSeriesBlobs.getClearArchiveIntegrationGridsRunnable() : 
					nl.ixvodex.util.function.Runnable.none() //
				// @formatter:on
			);
			// A new array is only created when there is none to reuse or its type differs from the
			// group's array type.
			if (timeSeriesArrayToReuse == null || timeSeriesArrayToReuse.getType() != timeSeriesGroup.getArrayType())
				timeSeriesArrayToReuse = new TimeSeriesArray<>(timeSeriesGroup.getArrayType(), TimeSeriesHeader.NONE, gridTimeStep, 0);
			// A false result from unmarshall ends the read with null without marking the blob
			// failed.
			if (!timeSeriesArrayToReuse.unmarshall(dataInputStream, resource, cursor, specifiedGeometry, gridTimeStep, allowedPeriod))
				return null;
			timeSeriesArrayToReuse.setRequiredGeometry(specifiedGeometry);
			timeSeriesArrayToReuse.setForecastTime(externalForecastingStartTime);
			//@formatter:off
			if(!period.contains(timeSeriesArrayToReuse.getStartTime(), timeSeriesArrayToReuse.getEndTime()))
			{
				// Data outside the stored period means the metadata and bytes disagree, so the
				// blob is marked failed rather than returning wrong data.
				logError(String.format("Period in data base does not match period in blob, blob:%s db:%s %d %s %d", timeSeriesArrayToReuse.getPeriod(), period, rowId, systemActivityDescriptor.getId(), blobId), null);
				markLoadFailed();
				return null;
			}
			//@formatter:on
			if (segmentResource instanceof ObsoleteTimeSeriesBlobResource)
				((ObsoleteTimeSeriesBlobResource)segmentResource).initTimes(timeSeriesArrayToReuse);
			return timeSeriesArrayToReuse;
		}
		catch (final GeometryMismatchException ge)
		{
			assert specifiedGeometry != null;
			if (specifiedGeometry.getType() == GeometryType.PROFILE)
				log.warn("DataStore.Warn: Profile geometry for location %s is changed in RegionConfigFiles/Branches.xml, can not read old profile", timeSeriesGroup.getLocationId());
			else
				log.warn("DataStore.Warn: Grid geometry for location %s is changed in RegionConfigFiles/Grids.xml, can not read old grid", timeSeriesGroup.getLocationId());
			// Old data whose geometry changed can no longer be read, so the blob is marked failed
			// and deleted from the store when one is given.
			markLoadFailed();
			if (timeSeriesBlobs != null)
				try
				{
					timeSeriesBlobs.delete(this);
				}
				catch (final DataStoreException e)
				{
					log.debug(ge);
				}
		}
		catch (final GeometryUnavailableException ge)
		{
			if (timeSeriesGroup.getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE)
				log.warn("DataStore.Warn: Profile geometry for location %s is no longer available in RegionConfigFiles/Branches.xml, can not read old profile",
					timeSeriesGroup.getLocationId());
			else
				log.warn("DataStore.Warn: Grid geometry for location %s is no longer available in RegionConfigFiles/Grids.xml, can not read old grid",
					timeSeriesGroup.getLocationId());
			markLoadFailed();
		}
		catch (final Exception e)
		{
			try
			{
				if (timeSeriesBlobs != null)
					timeSeriesBlobs.analyzeBlobCorruption(this, timeSeriesGroup, ensembleMember, bytes, e);
				logError(String.format("Can not unmarshal blob %d:%d:%s:%d:%s %s", rowId, tryGetIndex(timeSeriesGroup, ensembleMember), systemActivityDescriptor.getId(),
					blobId, timeSeriesGroup.getLocationId(), ExceptionUtils.getMessage(e)), e);
			}
			catch (final DataStoreException e1)
			{
				logError(e.getMessage(), e);
			}
			// A message containing "tag missing" also clears the blob store caches.
			if (timeSeriesBlobs != null && e.getMessage() != null && e.getMessage().contains("tag missing"))
				timeSeriesBlobs.clearCaches();
			markLoadFailed();
		}
		return null;
	}

	// Marks the blob as load failed when its stored start time is not a valid time of the given
	// time step; already failed blobs are skipped.
	public void checkStartTime(final TimeStep timeStep)
	{
		if (loadFailed)
			return;
		if (timeStep.isValidTime(period.getStartTime()))
			return;
		logError(String.format("Start time in database is not valid according to time step %d:%s:%d %s %s", rowId, systemActivityDescriptor.getId(), blobId,
			new Date(period.getStartTime()), timeStep), null);
		markLoadFailed();
	}

	// Reads the layout written by toModifierBytes: one type byte, then the type's own unmarshaller
	// reads the rest.
	public TimeSeriesModifier toTimeSeriesModifier(final TimeSeriesGroup timeSeriesGroup, final EnsembleMember theEnsembleMember, final TimeStep gridTimeStep,
		final Geometry specifiedGeometry, final TimeSeriesBlobs timeSeriesBlobs, //
		final byte[] bytes //
	)
	{
		Arguments.require.notNull(bytes);
		if (modifierDescriptor.isNone())
			throw new IllegalStateException("modifier.isNone(); call toTimeSeriesArray");

		try (final FastDataInputStream dataInputStream = new FastDataInputStream(bytes))
		{
			final TimeSeriesModifierType type = TimeSeriesModifierType.getByIntId(dataInputStream.readByte());
			// Scalar and sample groups unmarshal as scalar arrays; everything else as coverage.
			final TimeSeriesArray.Type timeSeriesArrayType = timeSeriesGroup.isScalarOrSample() ? TimeSeriesArray.Type.SCALAR : TimeSeriesArray.Type.COVERAGE;
			return type.getUnmarshaller().unmarshal(timeSeriesArrayType, gridTimeStep, dataInputStream, specifiedGeometry);
		}
		catch (final Exception e)
		{
			if (timeSeriesBlobs != null)
			{
				try
				{
					timeSeriesBlobs.analyzeBlobCorruption(this, timeSeriesGroup, timeSeriesGroup.isModifier() ? theEnsembleMember : EnsembleMember.MAIN, bytes, e);
				}
				catch (final DataStoreException e1)
				{
					logError(String.format("Can not unmarshal modifier blob %d:%s:%d:%s %s", rowId, systemActivityDescriptor.getId(), blobId, timeSeriesGroup.getLocationId(),
						ExceptionUtils.getMessage(e1)), e1);
					return null;
				}
			}
			logError(String.format("Can not unmarshal blob %d:%s:%d:%s %s", rowId, systemActivityDescriptor.getId(), blobId, timeSeriesGroup.getLocationId(),
				ExceptionUtils.getMessage(e)), e);
		}
		return null;
	}

	// Logs only when the message differs from the last one logged for this blob; null is treated
	// as an empty message.
	private void logError(String newMessage, Throwable e)
	{
		if (newMessage == null)
			newMessage = "";
		if (newMessage.equals(lastErrorMessage))
			return;
		log.error("LocalDataStore.Error: %s %s", newMessage, e);
		lastErrorMessage = newMessage;
	}

	public TimeSeriesGroup getTimeSeriesGroup()
	{
		return timeSeriesGroup;
	}

	public Ensemble getEnsembleMembers()
	{
		return ensembleMembers;
	}

	public String getModuleInstanceId()
	{
		return moduleInstanceId;
	}

	// Region configuration blobs are non-modifier blobs at sync level 99 holding rating curves,
	// lookup tables or historical events.
	public boolean isRegionConfigBlob()
	{
		if (synchLevel != 99)
			return false;
		if (timeSeriesGroup.isModifier())
			return false;
		if (timeSeriesGroup.getValueType() == TimeSeriesValueType.RATING_CURVE)
			return true;
		if (timeSeriesGroup.getValueType() == TimeSeriesValueType.LOOKUP_TABLE)
			return true;
		//noinspection SimplifiableIfStatement
		if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT)
			return true;
		return false;
	}

	@Override
	public String toString()
	{
		return StringJoiner.newSkipMissing(":") //
			.addIf(!saved, "unsaved") //
			.add(rowId) //
			.add(systemActivityDescriptor.getId()) //
			.add(blobId) //
			.addIf(externalForecastingStartTime != Long.MIN_VALUE && externalForecastingStartTime != period.getStartTime(), new Date(externalForecastingStartTime)) //
			.add(period) //
			.add(timeSeriesGroup) //
			.add(moduleInstanceId) //
			.addIfNotSame(Ensemble.ONLY_MAIN, ensembleMembers) //
			.toString();
	}

	// Access from a time series blob client

	public byte[] getBytes(int subBlobIndex)
	{
		// All-empty blobs answer with the shared empty instance even when no arrays are allocated;
		// otherwise null means not loaded.
		if (allByteArraysEmpty)
			return Clasz.bytes.emptyArray();
		assert size > 0;
		final byte[][] bytes = this.bytes;
		if (bytes == null)
			return null;
		return bytes[subBlobIndex];
	}

	// Single sub blob blobs use the blob maximum; otherwise the header is read, and without a
	// header this returns negative infinity.
	public float getMaxValue(int subBlobIndex)
	{
		if (subBlobCount == 1)
			return maxValue;
		final byte[] headerBytes0 = headerBytes;
		if (headerBytes0 == null)
			return Float.NEGATIVE_INFINITY;
		return BinaryUtils.getFloat(headerBytes0, getMaxValueHeaderPos(subBlobIndex));
	}

	public float getMaxValue()
	{
		return maxValue;
	}

	// Single sub blob blobs use the blob flag; otherwise the header is read, and without a header
	// this returns -128.
	public byte getConstantFlag(int subBlobIndex)
	{
		if (subBlobCount == 1)
			return constantFlag;
		final byte[] headerBytes0 = headerBytes;
		if (headerBytes0 == null)
			return -128;
		return headerBytes0[getConstantFlagHeaderPos(subBlobIndex)];
	}

	public byte getConstantFlag()
	{
		return constantFlag;
	}

	// Loadable means saved, not failed, not deleted and with stored bytes; in-place blobs of size
	// 0 have nothing to load.
	public boolean isLoadable()
	{
		if (!saved)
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

	// Decides whether loadBytes must run for a query: only sub blobs that are queried and still
	// null count.
	public boolean isLoadRequired(TimeSeriesQueries queries)
	{
		Arguments.require.notNull(queries);
		// Checked before the whole-blob hold test so a blob saved for an IFD run gets its header
		// loaded even while it is held.
		if (savingIfdRun && (subBlobCount > 1) && headerBytes == null && isLoadable())
			return true;
		if (forEachLoadCounter > 0)
			return false;
		if (!isLoadable())
			return false;
		// With all sub blobs empty only the header can be missing.
		if (allByteArraysEmpty)
			return headerBytes == null;
		final byte[][] theBytes = bytes;
		if (theBytes == null)
			return true;
		if (!ObjectArrayUtils.containsNull(theBytes))
			return false;
		final EnsembleMember singleEnsemble = queries.getSingleEnsembleMember();
		if (singleEnsemble == null || queries.getSingularTimeSeriesGroupCount() != 1)
			return isLoadRequiredForAny(queries, theBytes);

		// single ensemble and group query
		final TimeSeriesGroup theGroup = queries.getTimeSeriesGroups(0);
		if (!queries.contains(this, theGroup, singleEnsemble.asList()))
			return false;
		// A member or group not in this blob needs no load.
		final int arrayIndex = tryGetIndex(theGroup, singleEnsemble);
		if (arrayIndex == -1)
			return false;
		return theBytes[arrayIndex] == null;
	}

	// Walks sub blobs in ensemble major order and returns true at the first unloaded one the query
	// selects.
	private boolean isLoadRequiredForAny(TimeSeriesQueries queries, byte[][] bytes)
	{
		TimeSeriesGroup timeSeriesGroup1 = timeSeriesGroup;
		Ensemble ensembles = ensembleMembers;
		for (int j = 0, i = 0, ensemblesSize = ensembles.size(); j < ensemblesSize; j++)
		{
			final EnsembleMember ensemble = ensembles.get(j);
			for (int k = 0, timeSeriesGroupSize = timeSeriesGroup1.size(); k < timeSeriesGroupSize; k++, i++)
			{
				final TimeSeriesGroup theGroup = timeSeriesGroup1.get(k);
				if ((bytes == null || bytes[i] == null) && queries.contains(this, theGroup, ensemble.asList()))
					return true;
			}
		}
		return false;
	}

	// A whole-blob hold counts for every sub blob, so it is added to the per sub blob count.
	int getLoadCounter(int subBlobIndex, AutoLock lock)
	{
		assert lock.isHeldByCurrentThread();
		final short[] loadCounters1 = loadCounters;
		if (loadCounters1 == null)
			return forEachLoadCounter;
		return loadCounters1[subBlobIndex] + forEachLoadCounter;
	}

	public int getLoadCounter(AutoLock lock)
	{
		assert lock.isHeldByCurrentThread();
		return loadCounter;
	}

	// Index of a singular group and member: member index times group size plus group index, e.g.
	// member 2 of group member 1 with group size 4 gives 9; unknown members or groups throw.
	public int getIndex(TimeSeriesGroup tsGroup, EnsembleMember ensembleMember)
	{
		Arguments.require.notNull(tsGroup) //
			.notNull(ensembleMember) //
			.isTrue(tsGroup.isResolved()) //
			.isTrue(tsGroup.isSingular()).not(
			timeSeriesGroup.isSingular() && timeSeriesGroup != tsGroup) //
			.equals(tsGroup.isEnsemble(), ensembleMember != EnsembleMember.MAIN);
		final int ensembleMemberIndex = ensembleMembers.indexOf(ensembleMember);
		if (ensembleMemberIndex == -1)
			throw new IllegalArgumentException("ensembleMembers.indexOf(ensembleMember) == -1");
		if (timeSeriesGroup.isSingular())
			return ensembleMemberIndex;
		final int timeSeriesGroupIndex = timeSeriesGroup.getSingularGroupIndex(tsGroup);
		if (timeSeriesGroupIndex == -1)
			throw new IllegalArgumentException("timeSeriesGroup.getSingularGroupIndex(timeSeriesGroup) == -1");
		return ensembleMemberIndex * timeSeriesGroup.size() + timeSeriesGroupIndex;
	}

	// Same computation as getIndex but returns -1 instead of throwing when the member or group is
	// not in this blob.
	public int tryGetIndex(TimeSeriesGroup tsGroup, EnsembleMember ensembleMember)
	{
		Arguments.require.notNull(tsGroup) //
			.notNull(ensembleMember) //
			.isTrue(tsGroup.isResolved()) //
			.isTrue(tsGroup.isSingular()).not(
			timeSeriesGroup.isSingular() && timeSeriesGroup != tsGroup) //
			.equals(tsGroup.isEnsemble(), ensembleMember != EnsembleMember.MAIN);
		final int ensembleMemberIndex = ensembleMembers.indexOf(ensembleMember);
		if (ensembleMemberIndex == -1)
			return -1;
		if (timeSeriesGroup.isSingular())
			return ensembleMemberIndex;
		final int timeSeriesGroupIndex = timeSeriesGroup.getSingularGroupIndex(tsGroup);
		if (timeSeriesGroupIndex == -1)
			return -1;
		return ensembleMemberIndex * timeSeriesGroup.size() + timeSeriesGroupIndex;
	}

	public boolean isTemporary()
	{
		return isTemporary(synchLevel, creationTime, expiryTime);
	}

	public boolean useTemporaryFile()
	{
		return isTemporary() || systemActivityDescriptor.isTemporary();
	}

	// Blobs without expiry are never temporary; others are temporary at the uncommitted level, or
	// at level 9 when they expire within 86410000 ms of creation.
	public static boolean isTemporary(int synchLevel, long creationTime, long expiryTime)
	{
		if (expiryTime == Long.MAX_VALUE)
			return false;
		return (synchLevel == 9 && expiryTime - creationTime <= 86410000L) || //
			synchLevel == TimeSeriesBlob.UNCOMMITTED_SYNC_LEVEL;
	}

	TimeSeriesBlob getMergedBlob(AutoLock lock)
	{
		assert lock.isHeldByCurrentThread();
		return mergedBlob;
	}

	// Follows the merge chain to the last blob; null when this blob was never merged.
	public TimeSeriesBlob getDeepestMergedBlob()
	{
		TimeSeriesBlob blob = mergedBlob;
		if (blob == null)
			return null;
		while (blob.mergedBlob != null)
			blob = blob.mergedBlob;
		return blob;
	}

// object methods

	@Override
	public boolean equals(Object obj)
	{
		// The hash code, which is the blob id, is compared first as a cheap filter before the
		// class and field checks.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (hashCode() != obj.hashCode())
			return false;
		if (TimeSeriesBlob.class != obj.getClass())
			return false;
		return equals((TimeSeriesBlob)obj);
	}

	// Identity is blob id, partition and system activity; time series content is compared by
	// timeSeriesEquals instead.
	public boolean equals(TimeSeriesBlob other)
	{
		if (this == other)
			return true;
		if (other == null)
			return false;
		return blobId == other.blobId
			&& partition == other.partition
			&& systemActivityDescriptor.fastEquals(other.systemActivityDescriptor);
	}

	@Override
	public int hashCode()
	{
		return blobId;
	}

	// Reads this blob's packed bytes from a stream positioned at its start and fills the sub blob
	// arrays the query needs; a non-negative cacheClearCount means the stream is a
	// ChunkedByteArrayInputStream laid out like getPackedBytes.
	public void loadBytes(InputStream in, TimeSeriesQueries queries, int cacheClearCount, boolean reloadHeader, AutoLock lock) throws IOException
	{
		Arguments.require.notNull(queries).notNull(in);
		if (!isLoadable())
			throw new IllegalStateException("!isLoadable()");
		if (!isLoadRequired(queries))
			throw new IllegalStateException("!isLoadRequired(timeSeriesQueries)");
		assert lock.isHeldByCurrentThread();
		assert mergedBlob == null;
		final TimeSeriesGroup timeSeriesGroup0 = this.timeSeriesGroup;
		// A single sub blob blob has no header: exactly size bytes are read, and any further byte
		// means the stored size is wrong.
		if (subBlobCount == 1)
		{
			final byte[] sizeBytes = IOUtils.readBytes(in, size);
			if (in.read() != -1)
				throw new IOException("Incorrect blob size");
			loadedSubBlobSize = (int)MemorySizeUtils.sizeOf(sizeBytes);
			bytes = new byte[][] { sizeBytes };
			allLoaded = true;
			return;
		}
		final int headerSize = getHeaderSize();
		final byte[] theHeaderBytes = IOUtils.readBytes(in, headerSize);
		// A multi sub blob stream must start with the int count, not an array stream marker.
		if (TimeSeriesUtils.isTimeSeriesArrayStream(theHeaderBytes))
			throw new IOException("Not a multiple blob stream");
		int blobCount = BinaryUtils.getInt(theHeaderBytes, 0);
		if (blobCount != subBlobCount)
			throw new IOException(
				String.format("getBlobCount(headerBytes) != this.ensembleMembers.size() * this.timeSeriesGroup.size() %d != %d for %s", blobCount, subBlobCount, this));
		// A stream that is all header has no offset table, meaning every sub blob is empty.
		allByteArraysEmpty = headerSize == size;
		final byte[] offsets = allByteArraysEmpty ? null : IOUtils.readBytes(in, subBlobCount * Integer.BYTES);
		// Validation and the derived flags run once per blob; the memory caches are reset because
		// both depend on these flags.
		if (!validated)
		{
			validate(theHeaderBytes, offsets);
			final int minSubArraySize = getMinSubArraySize(offsets);
			someByteArraysEmpty = !allByteArraysEmpty && minSubArraySize == 0;
			allArraysMarshalled = minSubArraySize > Long.BYTES;
			validated = true;
			maxLoadedSubBlobSize = -1;
			shallowLoadMemorySize = -1;
		}
		// Arrays come from the pool and start all null; empty sub blobs then get the shared
		// sentinel.
		if (bytes == null)
		{
			allocatedArrays();
			initEmptyArrays(offsets);
		}
		// A new cache clear generation means the chunk arrays have been replaced, so loaded arrays
		// are swapped to the new chunk instances.
		if (cacheClearCount != -1 && cacheClearCount != this.cacheClearCount)
		{
			if (headerBytes != null)
				headerBytes = theHeaderBytes;
			refreshBytes(in);
			this.cacheClearCount = cacheClearCount;
		}
		// The header is kept only when asked for, during an IFD run save, or when some sub blobs
		// rely on their header flags.
		if (reloadHeader || savingIfdRun || !allArraysMarshalled)
			headerBytes = theHeaderBytes;
		final byte[][] arrays = bytes;
		assert arrays != null || timeSeriesGroup0.isScalarOrSample();
		if (allByteArraysEmpty)
			return; // special case for in place data
		assert offsets != null;
		// load new value bytes
		if (queries != TimeSeriesQueries.ALL)
		{
			// Negative cacheClearCount or empty sub blobs rule out direct chunk indexing, so the
			// stream is read sequentially.
			if (cacheClearCount < 0 || someByteArraysEmpty || !tryLoadOneFromChunks(in, queries))
				loadOneByOne(in, offsets, queries);
		}
		else if (cacheClearCount != -1 && !someByteArraysEmpty)
			loadAllFromChunks(in);
		else
			loadAllSlow(in, offsets);
	}

	// Replaces every loaded array with the chunk at the same position, keeping null and empty
	// entries; chunks 0 and 1 are header and offsets, and empty sub blobs have no chunk.
	private void refreshBytes(InputStream in)
	{
		if (allByteArraysEmpty)
			return;
		ChunkedByteArrayInputStream cbais = (ChunkedByteArrayInputStream)in;
		final byte[][] chunks = cbais.getChunks();
		assert chunks.length > 2;
		assert chunks.length <= 2 + bytes.length;
		assert someByteArraysEmpty || chunks.length == 2 + bytes.length;
		int chunkIdx = 2;
		final byte[][] theBytes = bytes;
		for (int i = 0; i < theBytes.length; i++)
		{
			final byte[] arr = theBytes[i];
			if (arr != Clasz.bytes.emptyArray())
			{
				assert arr == null || chunks[chunkIdx].length == arr.length;
				assert (arr == null || chunks[chunkIdx] != arr);
				if (arr != null)
					theBytes[i] = chunks[chunkIdx];
				chunkIdx++;
			}
		}
	}

	// Takes the sub blob arrays straight from chunks 2 onward, which requires no empty sub blobs
	// so chunk and sub blob indexes line up.
	private void loadAllFromChunks(InputStream in)
	{
		final byte[][] chunks = ((ChunkedByteArrayInputStream)in).getChunks();
		final byte[][] theBytes = bytes;
		assert chunks.length == 2 + subBlobCount;
		ObjectArrayUtils.arraycopy(chunks, 2, theBytes, 0, theBytes.length);
		loadedSubBlobSize = getMaxLoadedSubBlobSize();
		allLoaded = true;
	}

	// Loads a single queried sub blob from its chunk; returns false only when the query is not for
	// exactly one group and one member, and true without loading when that sub blob is absent or
	// not queried.
	private boolean tryLoadOneFromChunks(InputStream in, TimeSeriesQueries queries)
	{
		final int timeSeriesGroupCount = queries.getSingularTimeSeriesGroupCount();
		if (timeSeriesGroupCount != 1)
			return false;
		final EnsembleMember singleEnsemble = queries.getSingleEnsembleMember();
		if (singleEnsemble == null)
			return false;
		final TimeSeriesGroup theGroup = queries.getTimeSeriesGroups(0);
		final int arrayIndex = tryGetIndex(theGroup, singleEnsemble);
		if (arrayIndex == -1)
			return true;
		if (!queries.contains(this, theGroup, singleEnsemble.asList()))
			return true;
		final byte[][] chunks = ((ChunkedByteArrayInputStream)in).getChunks();
		assert chunks.length == 2 + subBlobCount;
		byte[] recentLoadedArray = chunks[2 + arrayIndex];
		loadedSubBlobSize += MemorySizeUtils.sizeOf(recentLoadedArray);
		bytes[arrayIndex] = recentLoadedArray;
		// Still fully loaded if it already was, or if no empty sub blobs exist and no entry is
		// null.
		allLoaded = // @formatter:off
			subBlobCount == 1 || //
			allLoaded || //
			!someByteArraysEmpty && !ObjectArrayUtils.containsNull(bytes); //
		// @formatter:on
		return true;
	}

	// Reads all missing sub blobs in order, skipping forward in the stream; bytesPos tracks the
	// stream position from the end of the offset table.
	private void loadAllSlow(InputStream in, byte[] offsets) throws IOException
	{
		//ready value bytes
		int bytesPos = getHeaderSize() + offsets.length;
		final byte[][] arrays = bytes;
		for (int i = 0; i < arrays.length; i++)
		{
			if (arrays[i] != null)
				continue; // do not need to load same values again
			final int blobSize = getBytesSize(offsets, i);
			if (blobSize < 1)
				log.debug("Invalid value for blobSize");
			assert blobSize > 0;
			// Offsets are absolute positions in the packed blob, so the skip length is the offset
			// minus the current position.
			int destPos = getBytesPos(offsets, i);
			// read value bytes
			IOUtils.skipFullyInterruptible(in, destPos - bytesPos);
			byte[] blobBytes = IOUtils.readBytes(in, blobSize);
			bytesPos = destPos + blobSize;
			// set value bytes
			arrays[i] = blobBytes;
		}
		loadedSubBlobSize = getMaxLoadedSubBlobSize();
		allLoaded = !someByteArraysEmpty;
	}

	// Like loadAllSlow but only for sub blobs the query selects; j tracks the stream position so
	// each skip moves forward from the last read.
	private void loadOneByOne(InputStream in, byte[] offsets, TimeSeriesQueries queries) throws IOException
	{
		int j = getHeaderSize() + offsets.length;
		int loadedArraysSize = 0;
		int m = 0;
		final TimeSeriesGroup timeSeriesGroup0 = this.timeSeriesGroup;
		final byte[][] arrays = bytes;
		for (int i1 = 0, timeSeriesLength = ensembleMembers.size(); i1 < timeSeriesLength; i1++)
		{
			final EnsembleMember ensemble = ensembleMembers.get(i1);
			for (int k = 0, scalarCount = timeSeriesGroup0.size(); k < scalarCount; k++, m++)
				if (// @formatter:off
						arrays[m] != null || // already loaded
						!queries.contains(this, timeSeriesGroup0.get(k), ensemble.asList())) // or not requested
					continue;
				else
					{
					// @formatter:on
					int blobSize = getBytesSize(offsets, m);
					if (blobSize < 1)
						log.debug("Invalid value for blobSize");
					assert blobSize > 0;
					final int offset = getBytesPos(offsets, m);
					// read value bytes
					IOUtils.skipFullyInterruptible(in, offset - j);
					byte[] recentLoadedArray = IOUtils.readBytes(in, blobSize);
					j = offset + blobSize;
					// set value bytes
					arrays[m] = recentLoadedArray;
					loadedArraysSize += MemorySizeUtils.sizeOf(recentLoadedArray);
				}
		}
		loadedSubBlobSize += loadedArraysSize;
		allLoaded = // @formatter:off
			subBlobCount == 1 || //
			allLoaded || //
			!someByteArraysEmpty && !ObjectArrayUtils.containsNull(arrays); //
		// @formatter:on
	}

	// Frees loaded arrays the query does not select; the header is dropped first when all sub
	// blobs are marshalled and no IFD run is being saved.
	public void unloadUnwanted(TimeSeriesQueries queries)
	{
		if (allArraysMarshalled && !savingIfdRun)
			headerBytes = null;
		if (queries == TimeSeriesQueries.ALL)
			return;

		if (forEachLoadCounter > 0)
			return;
		if (allByteArraysEmpty)
			return;
		final short[] loadCounters1 = loadCounters;
		final byte[][] arrays0 = bytes;
		int freedByteCount = 0;
		for (int j = 0, i = 0, ensemblesSize = ensembleMembers.size(); j < ensemblesSize; j++)
		{
			final EnsembleMember ensemble = ensembleMembers.get(j);
			for (int k = 0, timeSeriesGroupSize = timeSeriesGroup.size(); k < timeSeriesGroupSize; k++, i++)
			{
				// Unloading stops at the first sub blob under a load count, so counted arrays are
				// never freed here. Arrays freed before it are still accounted for.
				if (loadCounters1 != null && loadCounters1[i] > 0)
				{
					loadedSubBlobSize -= freedByteCount;
					if (freedByteCount > 0)
						allLoaded = false;
					return;
				}
				final TimeSeriesGroup theGroup = timeSeriesGroup.get(k);
				if (!queries.contains(this, theGroup, ensemble.asList()))
				{
					final byte[] arr0 = arrays0[i];
					//noinspection ConstantConditions
					assert arr0 != null;
					if (arr0 != Clasz.bytes.emptyArray())
					{
						freedByteCount += MemorySizeUtils.sizeOf(arr0);
						arrays0[i] = null;
					}
				}
			}
		}
		loadedSubBlobSize -= freedByteCount;
		if (freedByteCount > 0)
			allLoaded = false;
	}

	public boolean isLoadFailed()
	{
		return loadFailed;
	}

	public void markLoadFailed()
	{
		loadFailed = true;
	}

	// Checks each sub blob: arrays of 8 bytes or fewer are allowed only for scalar or sample
	// groups and never for modifiers, and an unknown flag is allowed only for marshalled arrays.
	private void validate(byte[] headerBytes0, byte[] offsets) throws IOException
	{
		if (offsets == null)
			return;
		int flagPos = getConstantFlagHeaderPos(0);
		for (int i = 0; i < subBlobCount; i++)
		{
			final int subBlobSize = getBytesSize(offsets, i);
			boolean marshalled = subBlobSize > Long.BYTES;
			if (!marshalled && !timeSeriesGroup.getValueType().isScalarOrSample())
				throw new IOException("non-marshalled array only allowed for scalars");
			if (!marshalled && timeSeriesGroup.isModifier())
				throw new IOException("non-marshalled  array not allowed for modifiers");
			final byte flag = headerBytes0[i + flagPos];
			if (!TimeSeriesArray.isValidFlag(flag) && (flag != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN || !marshalled))
				throw new IOException(String.format("Unknown flag %s", flag));
		}
	}

	// Expects a freshly pooled all-null array; zero-size sub blobs get the shared empty instance
	// so null keeps meaning not loaded.
	private void initEmptyArrays(byte[] offsets)
	{
		assert ObjectArrayUtils.countNull(bytes, 0, bytes.length) == bytes.length;
		if (!someByteArraysEmpty)
			return;
		final byte[][] bytes1 = bytes;
		for (int i = 0; i < bytes1.length; i++)
			if (getBytesSize(offsets, i) <= 0)
				bytes1[i] = Clasz.bytes.emptyArray();
	}

	// Offsets are stored as ints, one per sub blob, holding absolute positions.
	private static int getBytesPos(byte[] offsets, int i)
	{
		return BinaryUtils.getInt(offsets, i * Integer.BYTES);
	}

	// Size is the distance to the next offset or to the blob end; for sizes 10, 0 and 20 after a
	// 31-byte prefix the offsets are 31, 41 and 41, giving 10, 0 and 61 - 41 = 20.
	private int getBytesSize(byte[] offsets, int i)
	{
		if (offsets == null)
			return 0;
		final int thisPos = getBytesPos(offsets, i);
		if (thisPos == size)
			return 0;
		final int nextPos = i + 1 < subBlobCount ? getBytesPos(offsets, i + 1) : size;
		return nextPos - thisPos;
	}

	// Returns 0 when there is no offset table, meaning all sub blobs are empty.
	private int getMinSubArraySize(byte[] offsets)
	{
		if (offsets == null)
			return 0;
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < subBlobCount; i++)
			min = Math.min(min, getBytesSize(offsets, i));
		return min;
	}

	// Time from creation to expiry, or Long.MAX_VALUE for blobs that never expire.
	public long getExpiryTimeSpanMillis()
	{
		return expiryTime == Long.MAX_VALUE ? Long.MAX_VALUE : expiryTime - creationTime;
	}

	// Only a single scalar value without comments, users, properties, ranges or non-zero constant
	// sources, columns, state or detection range flag can skip marshalling.
	private static boolean isMarshalRequired(TimeSeriesArray<?> array)
	{
		if (!array.isScalar())
			return true;
		if (array.size() > 1)
			return true;
		if (array.containsComments())
			return true;
		if (array.containsUsers())
			return true;
		if (array.containsProperties())
			return true;
		if (array.containsRanges())
			return true;
		assert array.size() == 1; // single scalar
		assert array.getConstantFlag() != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
		if (array.getConstantFlagSource() != 0)
			return true;
		if (array.getConstantColumnsFlagSource() != 0)
			return true;
		if (array.getConstantValueSource() != 0)
			return true;
		if (array.getConstantState() != 0)
			return true;
		if (array.getConstantOutOfDetectionRangeFlag() != 0)
			return true;
		return false;
	}

	public long getSize()
	{
		return size;
	}

	// Estimated size after GZip: 1000 bytes at ratio 60 give 1000 * 40 / 100 = 400.
	public long getCompressedSize()
	{
		return size * (100L - blobGZipCompressionRatio) / 100L;
	}

	// Counts only segments still held in memory; wrappers already pointing at other resources add
	// nothing.
	public int getUnsavedBytesSegmentsSize()
	{
		final BytesSegmentResourceWrapper[] unsavedSegments = unsavedBytesSegments;
		if (unsavedSegments == null)
			return 0;
		int size = 0;
		for (final BytesSegmentResourceWrapper segmentsResource : unsavedSegments)
		{
			if (segmentsResource == null)
				continue;
			final BytesSegmentResource resource = segmentsResource.getResource();
			if (!(resource instanceof MemoryBytesSegmentResource))
				continue;
			final MemoryBytesSegmentResource memoryResource = (MemoryBytesSegmentResource)resource;
			size += MemorySizeUtils.sizeOf(memoryResource.getArrays());
		}
		return size;
	}

	public byte getBlobGZipCompressionRatio()
	{
		return blobGZipCompressionRatio;
	}

	public byte getAverageSegmentsGZipCompressionRatio()
	{
		return averageSegmentsGZipCompressionRatio;
	}

	// A blob can be time merged once and only while unsaved; afterwards its arrays are treated as
	// owned by the merged blob.
	public void markTimeMerged(AutoLock lock)
	{
		if (saved)
			throw new IllegalStateException("saved");
		if (timeMerged)
			throw new IllegalStateException("Blob is already marked as time merged");
		assert lock.isHeldByCurrentThread();
		timeMerged = true;
	}

	// Saving requires the unsaved segments to have been handed over first.
	void markSaved(AutoLock lock)
	{
		if (saved)
			throw new IllegalStateException("Blob is already marked as saved");
		assert lock.isHeldByCurrentThread();
		assert unsavedBytesSegments == null;
		saved = true;
	}

	void markUnsaved(AutoLock lock)
	{
		if (!saved)
			throw new IllegalStateException("Blob is already marked as unsaved");
		assert lock.isHeldByCurrentThread();
		saved = false;
	}

	void setSavingIfdRun(boolean savingIfdRun)
	{
		this.savingIfdRun = savingIfdRun;
	}

	// Re-marshals every marshalled sub blob with segment output so the blob again has in-memory
	// segments; size is adjusted by each change in array length.
	void restoreUnsavedBytesSegments(RegionLocations locations, TimeSeriesBlobs timeSeriesBlobs)
	{
		if (bytes == null)
			return;
		// A segments ratio of 0 leaves the blob unchanged.
		if (averageSegmentsGZipCompressionRatio == 0)
			return;
		final BytesSegmentResourceWrapper[] unsavedSegments = new BytesSegmentResourceWrapper[bytes.length];
		int j = 0; // sub blob index
		for (int i = 0, ensemblesSize = ensembleMembers.size(); i < ensemblesSize; i++)
		{
			final EnsembleMember ensemble = ensembleMembers.get(i);
			for (int k = 0, m = timeSeriesGroup.size(); k < m; k++, j++)
			{
				final TimeSeriesGroup theGroup = timeSeriesGroup.get(k);
				final Location location = locations.get(theGroup.getLocationId());
				assert location != null;
				// Each sub blob is read with its location's default geometry for the group value
				// type.
				final Geometry geometry = location.getDefaultGeometry(theGroup.getValueType(), 0L);
				final byte[] theBytes = bytes[j];
				final TimeStep timeStep = TimeStepUtils.decode(timeSeriesGroup.getEncodedTimeStep());
				// Sub blobs of 8 bytes or less hold only a time and have no segments to restore.
				if (theBytes.length > Long.BYTES)
				{
					final TimeSeriesArray<?> timeSeriesArray = toTimeSeriesArray( //
						theGroup, //
						ensemble, //
						timeStep, //
						geometry, //
						timeSeriesBlobs, //
						timeSeriesBlobs.getStorage(), //
						theBytes, //
						null, //
						Period.ANY_TIME, //
						TaskRunDescriptor.NONE //
					);
					assert timeSeriesArray != null;
					final MemoryBytesSegmentsOutput segmentsOutput = new MemoryBytesSegmentsOutput();
					// Grid geometry is truncated from the marshalled bytes when the location has
					// no default geometry.
					final byte[] newBytes = timeSeriesArray.marshal(false, geometry == null, segmentsOutput);
					size -= theBytes.length;
					size += newBytes.length;
					bytes[j] = newBytes;
					final MemoryBytesSegmentResource segmentResource = segmentsOutput.toSegmentResource();
					unsavedSegments[j] = segmentResource == null ? null : new BytesSegmentResourceWrapper(segmentResource);
				}
			}
		}
		unsavedBytesSegments = unsavedSegments;
	}

	public boolean isSaved()
	{
		return saved;
	}

	// The handle can be set again with the same value but not changed; deleted blobs reject it.
	public void setBlobHandle(long blobHandle)
	{
		Arguments.require.notNegative(blobHandle);
		if (this.blobHandle != -1 && this.blobHandle != blobHandle)
			throw new IllegalStateException("Blob handle can not be changed");
		if (deleted)
			throw new IllegalStateException("Blob is deleted");
		this.blobHandle = blobHandle;
	}

	public void setBlobGZipCompressionRatio(byte blobGZipCompressionRatio)
	{
		Arguments.require.inRange(0, 100, averageSegmentsGZipCompressionRatio);
		this.blobGZipCompressionRatio = blobGZipCompressionRatio;
	}

	public void setAverageSegmentsGZipCompressionRatio(byte averageSegmentsGZipCompressionRatio)
	{
		Arguments.require.inRange(0, 100, averageSegmentsGZipCompressionRatio);
		this.averageSegmentsGZipCompressionRatio = averageSegmentsGZipCompressionRatio;
	}

	void resetBlobHandle()
	{
		blobHandle = -1;
	}

	// Descriptors are compared by identity and module instance ids with an intern-aware check,
	// leaving out groups and times.
	boolean equalsIgnoreTimeSeriesGroupAndTimes(final TimeSeriesBlob other)
	{
		if (other.systemActivityDescriptor != systemActivityDescriptor)
			return false;
		if (other.modifierDescriptor != modifierDescriptor)
			return false;
		if (other.externalForecastingStartTime != externalForecastingStartTime)
			return false;
		if (!TextUtils.internEquals(other.moduleInstanceId, moduleInstanceId))
			return false;
		return other.synchLevel == synchLevel;
	}

	// Estimated extra database row bytes besides the stored blob data: group columns, fixed
	// columns and the storage overhead of the compressed data.
	public long getDatabaseRowSizeWithoutBlob()
	{
		long size = 0;
		// Blob group variables 
		size += getTimeSeriesGroupRowSize(timeSeriesGroup, moduleInstanceId, ensembleMembers);
		// Blob static variables
		size += getDatabaseRowSizeWithoutBlobAndGroup();
		// Lob size
		final long realLobSize = getCompressedSize();
		size += getLobSize(realLobSize) - realLobSize;
		return size;
	}

	// Each variable id column costs its digit or character count plus one byte; partition 3 of 12
	// costs 1 + 1 + 1 + 2 = 5.
	public long getDatabaseRowSizeWithoutBlobAndGroup()
	{
		// estimated bytes of the fixed columns of a blob row
		int size = 0;
		size += 4;
		size += 1 + systemActivityDescriptor.getIdLength();
		size += partition != -1 ? 1 + TextUtils.getNumberOfDigits(partition) + 1 + TextUtils.getNumberOfDigits(systemActivityDescriptor.getPartitionCount()) : 0;
		size += 1 + TextUtils.getNumberOfDigits(blobId);
		size += 1 + (modifierDescriptor.isNone() ? 1 : 1 + TextUtils.getNumberOfDigits(modifierDescriptor.getModifierId()));
		size += 5;
		size += 5;
		size += 16;
		size += 9;
		size += 9;
		size += 8;
		size += 8;
		size += 4;
		size += 4;
		size += 4;
		size += 4;
		return size;
	}

	// group members
	private static int getTimeSeriesGroupRowSize(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers)
	{
		int size = 0;
		size += getStringDiskSpace(moduleInstanceId, "none");
		size += getStringDiskSpace(timeSeriesGroup.getParameterIdSequence(), "none");
		size += getStringDiskSpace(timeSeriesGroup.getQualifierSetId(), null);
		size += getStringDiskSpace(timeSeriesGroup.getLocationIdSequence(), null);
		size += getStringDiskSpace(timeSeriesGroup.getEncodedTimeStep(), null);
		size += getStringDiskSpace(timeSeriesGroup.getEncodedAggregationPeriod(), null);
		size += getStringDiskSpace(timeSeriesGroup.getEncodedCycle(), null);
		size += Integer.BYTES;
		size += Integer.BYTES;
		size += EnsembleMemberIdUtils.getPackedLength(ensembleMembers, 2000) + 1;
		return size;
	}

	// Wraps the current unsaved segments for the saving code, or returns null when there are none.
	public TimeSeriesBlobUnsavedSegments getUnsavedSegments()
	{
		final BytesSegmentResourceWrapper[] unsavedSegments = unsavedBytesSegments;
		return unsavedSegments == null ? //
			null : //
			new TimeSeriesBlobUnsavedSegments(unsavedSegments);
	}

	// Points each wrapper at its stored resource and clears the field, so readers still holding a
	// wrapper keep reading through the new resource.
	public void freeUnsavedSegments(BytesSegmentsTimeSeriesBlobResource[] resources)
	{
		BytesSegmentResourceWrapper[] unsavedSegments = unsavedBytesSegments;
		if (unsavedSegments == null)
			return;
		unsavedBytesSegments = null;
		for (int i = 0; i < unsavedSegments.length; i++)
		{
			final BytesSegmentResourceWrapper memorySegmentResource = unsavedSegments[i];
			if (memorySegmentResource == null)
				continue;
			memorySegmentResource.setResource(resources[i]);
		}
	}

	private int getUnsavedSegmentCount()
	{
		return TimeSeriesBlobUnsavedSegments.getUnsavedSegmentCount(unsavedBytesSegments);
	}

	// Prefixes segment info to every sub blob that has segments and still starts as a plain array
	// stream, increasing size by each prefix length.
	public void prefixBytesWithSegmentInfoWhenNotAlreadyDone(TimeSeriesBlobUnsavedSegments unsavedSegments) throws Exception
	{
		byte[][] theBytes = bytes;
		for (int sba = 0; sba < theBytes.length; sba++)
		{
			assert theBytes[sba] != null;
			if (unsavedSegments.getSubBlobSubSegmentCount(sba) == 0)
				continue; // nothing to prefix
			if (!TimeSeriesUtils.isTimeSeriesArrayStream(theBytes[sba]))
				continue; // already prefixed with segment info
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try (FastDataOutputStream dataOutputStream = new FastDataOutputStream(baos))
			{
				unsavedSegments.writeSegmentInfo(dataOutputStream, sba);
			}
			assert theBytes[sba].length > Long.BYTES;
			final byte[] prefix = baos.toByteArray();
			size += prefix.length;
			theBytes[sba] = Clasz.bytes.join(prefix, theBytes[sba]);
		}
	}

	// Returns the packed form as separate arrays: header, offset table and each non-empty sub
	// blob, the layout that the chunk-based load paths expect.
	public byte[][] getPackedBytes()
	{
		if (isLoadRequired(TimeSeriesQueries.ALL))
			throw new IllegalStateException("isLoadRequired(TimeSeriesQueries.ALL)");
		// An in-place blob stores nothing, so there are no arrays.
		if (size == 0)
		{
			assert subBlobCount == 1;
			assert allByteArraysEmpty;
			return Clasz.byteArrays.emptyArray();
		}
		if (subBlobCount == 1)
			return new byte[][] { bytes[0] };
		assert bytes.length == subBlobCount;
		if (headerBytes.length != getHeaderSize())
			throw new IllegalStateException(String.format("headerBytes.length != getHeaderSize() for %d %s", rowId, timeSeriesGroup));
		// All-empty blobs are stored as the header alone, without an offset table.
		if (allByteArraysEmpty)
			return new byte[][] { headerBytes };
		final int someBytesEmpty = someByteArraysEmpty ? //
			ObjectArrayUtils.countReference(bytes, Clasz.bytes.emptyArray()) : //
			0;
		// Two leading arrays for header and offsets, then one per non-empty sub blob.
		final byte[][] result = new byte[2 + subBlobCount - someBytesEmpty][];
		int iResult = 0;
		result[iResult++] = headerBytes; // combined header bytes
		final byte[] offsets = new byte[subBlobCount * Integer.BYTES];
		result[iResult++] = offsets;
		int nextPos = headerBytes.length + offsets.length;
		for (int i = 0, subBlobCount1 = bytes.length; i < subBlobCount1; i++)
		{
			final byte[] arr = bytes[i];
			// Empty sub blobs still get an offset, equal to the next sub blob's start, which makes
			// getBytesSize return 0 for them.
			BinaryUtils.putInt(offsets, i * Integer.BYTES, nextPos);
			if (arr.length == 0)
			{
				assert someByteArraysEmpty;
				continue;
			}
			result[iResult++] = arr;
			nextPos += arr.length;
		}
		assert iResult == result.length;
		assert ByteArrayUtils.countElements(result) == size;
		return result;
	}

	// 0 for a single sub blob blob; otherwise count, maxima and flags: 4 + 4n + n bytes.
	private int getHeaderSize()
	{
		return subBlobCount == 1 ? 0 : Integer.BYTES + subBlobCount * Integer.BYTES + subBlobCount * 1;
	}

	private static boolean isPeriodShared(TimeSeriesBlob[] blobs)
	{
		TimeSeriesBlob blob0 = blobs[0];
		for (int i = 1; i < blobs.length; i++)
			if (!blobs[i].period.equals(blob0.period))
				return false;
		return true;
	}

	// Keeps only blobs whose modifier descriptor reports enabled.
	public static TimeSeriesBlob[] remainEnabledModifiers(TimeSeriesBlob[] timeSeriesBlobs)
	{
		return clasz.newArrayFromWhere(
			timeSeriesBlobs, //
			b -> b.modifierDescriptor.isEnabled() //
		);
	}

	// Stops summing once the total exceeds the limit and returns the limit plus one, which is
	// enough for callers comparing against it.
	public static long getAdditionalLoadMemorySizeStillToLoad( //
		TimeSeriesBlob[] blobs, TimeSeriesQueries queries, long minimalListMemoryLoadSize)
	{
		long size = 0;
		for (TimeSeriesBlob blob : blobs)
		{
			size += blob.getAdditionalLoadMemorySizeStillToLoad(queries);
			if (size > minimalListMemoryLoadSize)
				return minimalListMemoryLoadSize + 1; // no need to get all sizes
		}
		return size;
	}

	public static long getAdditionalLoadMemorySize( //
		TimeSeriesBlob[] blobs, TimeSeriesQueries queries)
	{
		long size = 0;
		for (TimeSeriesBlob blob : blobs)
			size += blob.getAdditionalLoadMemorySize(queries);
		return size;
	}

	// Picks loadable blobs within a memory budget, taking blobs with an average sub blob length of
	// at most 1000 bytes first and then larger ones; at least one blob is taken when any is
	// loadable.
	public static TimeSeriesBlob[] getLoadableTillByteCount( //
		TimeSeriesBlob[] blobs, TimeSeriesQueries queries, long maximumLoadMemoryLimit)
	{
		final TimeSeriesBlob[] loadableBlobs = clasz.newArray(blobs.length);
		long totalMemorySize = 0;
		int size = 0;
		for (TimeSeriesBlob timeSeriesBlob : blobs)
		{
			if (!timeSeriesBlob.isLoadable())
				continue;
			if (timeSeriesBlob.getAverageByteCount() > 1000)
				continue;
			totalMemorySize += timeSeriesBlob.getAdditionalLoadMemorySize(queries);
			// The first blob is always taken even when it alone exceeds the limit; once the limit
			// is exceeded the second pass also stops at its first loadable blob.
			if (totalMemorySize > maximumLoadMemoryLimit && size > 0)
				break;
			loadableBlobs[size++] = timeSeriesBlob;
		}
		for (TimeSeriesBlob timeSeriesBlob : blobs)
		{
			if (!timeSeriesBlob.isLoadable())
				continue;
			if (timeSeriesBlob.getAverageByteCount() <= 1000)
				continue;
			totalMemorySize += timeSeriesBlob.getAdditionalLoadMemorySize(queries);
			if (totalMemorySize > maximumLoadMemoryLimit && size > 0)
				break;
			loadableBlobs[size++] = timeSeriesBlob;
		}
		return clasz.resizeArray(loadableBlobs, size);
	}

	// Same budget rule over a range walked from its end, so the last blobs are preferred.
	public static TimeSeriesBlob[] getLoadableTillByteCountReverse( //
		TimeSeriesBlob[] blobs, int fromIndex, int length, TimeSeriesQueries queries, long maximumLoadMemoryLimit)
	{
		final TimeSeriesBlob[] loadableBlobs = clasz.newArray(blobs.length);
		long totalMemorySize = 0;
		int size = 0;
		for (int i = fromIndex + length - 1; i >= fromIndex; i--)
		{
			final TimeSeriesBlob blob = blobs[i];
			if (!blob.isLoadable())
				continue;
			totalMemorySize += blob.getAdditionalLoadMemorySize(queries);
			if (totalMemorySize > maximumLoadMemoryLimit && size > 0)
				break;
			loadableBlobs[size++] = blob;
		}
		return clasz.resizeArray(loadableBlobs, size);
	}

	public static long getMemorySize(TimeSeriesBlob[] cachedBlobs)
	{
		long sum = 0;
		for (TimeSeriesBlob blob : cachedBlobs)
			sum += blob.getMemorySize();
		return sum;
	}

	// Returns the input array itself when every blob needs a load, avoiding a copy.
	public static TimeSeriesBlob[] getLoadRequiredBlobs(TimeSeriesBlob[] blobs, TimeSeriesQueries queries)
	{
		if (!ObjectArrayUtils.anyMatch(blobs, b -> !b.isLoadRequired(queries)))
			return blobs;
		return clasz.newArrayFromWhere(
			blobs, //
			b -> b.isLoadRequired(queries) //
		);

	}

	// Returns the input array itself when every blob already has the requested sync level.
	public static TimeSeriesBlob[] get(TimeSeriesBlob[] blobs, int synchLevel)
	{
		if (!ObjectArrayUtils.anyMatch(blobs, b -> b.synchLevel != synchLevel))
			return blobs;
		return clasz.newArrayFromWhere(
			blobs, //
			b -> b.synchLevel == synchLevel //
		);
	}

	// Returns the input unchanged when already sorted; otherwise a sorted copy, leaving the input
	// order alone.
	public static TimeSeriesBlob[] sortByRowId(TimeSeriesBlob[] timeSeriesBlobs)
	{
		if (isSortedByRowId(timeSeriesBlobs))
			return timeSeriesBlobs;
		final TimeSeriesBlob[] sorted = clasz.copyOfArray(timeSeriesBlobs);
		Arrays.sort(sorted, TimeSeriesBlob::rowIdComparator);
		return sorted;
	}

	private static boolean isSortedByRowId(TimeSeriesBlob[] timeSeriesBlobs)
	{
		if (timeSeriesBlobs.length == 0)
			return true;
		long previousRowId = timeSeriesBlobs[0].rowId;
		for (TimeSeriesBlob blob : timeSeriesBlobs)
		{
			long rowId = blob.rowId;
			if (rowId < previousRowId)
				return false;
			previousRowId = rowId;
		}
		return true;
	}

	public static void markDeleted(TimeSeriesBlob[] blobs, AutoLock lock)
	{
		assert lock.isHeldByCurrentThread();
		for (TimeSeriesBlob blob : blobs)
			blob.markDeleted(lock);
	}

	// implementation

	private static int getStringDiskSpace(CharSequence str, String defaultValue)
	{
		return str != null ? str.length() + 1 : defaultValue != null ? defaultValue.length() + 1 : 1;
	}

	// Estimated LOB storage size: 0 gives 8, 50 gives 108, 1000 gives 1508, and 5000 rounds up to
	// two 4096-byte pages plus 8, giving 8200.
	static long getLobSize(long contentLength)
	{
		// estimated storage size of a LOB with the given content length
		if (contentLength == 0)
			return Long.BYTES;
		if (contentLength < 100)
			return 58 + contentLength;
		final long pageSize = 4096L;
		if (contentLength < pageSize)
			return contentLength * 3 / 2 + Long.BYTES;
		return (contentLength % pageSize == 0 ? contentLength / pageSize : 1 + contentLength / pageSize) * pageSize + Long.BYTES;
	}

	public boolean isTimeMerged()
	{
		return timeMerged;
	}

	public static long[] getRowIds(TimeSeriesBlob[] blobs)
	{
		final long[] rowIds = new long[blobs.length];
		for (int i = 0; i < rowIds.length; i++)
			rowIds[i] = blobs[i].rowId;
		return rowIds;
	}

	public static int[] getBlobIds(TimeSeriesBlob[] blobs)
	{
		final int[] blobIds = new int[blobs.length];
		for (int i = 0; i < blobIds.length; i++)
			blobIds[i] = blobs[i].blobId;
		return blobIds;
	}

	private static SystemActivityDescriptor getCommonSystemActivityDescriptor(TimeSeriesBlob[] blobs)
	{
		if (blobs.length == 0)
			return null;
		final SystemActivityDescriptor first = blobs[0].systemActivityDescriptor;
		for (int i = 1; i < blobs.length; i++)
			if (blobs[i].systemActivityDescriptor != first)
				return null;
		return first;
	}

	private static ObjectCounter<SystemActivityDescriptor> countSystemActivityDescriptors(TimeSeriesBlob[] blobs)
	{
		final ObjectCounter<SystemActivityDescriptor> objectCounter = SystemActivityDescriptor.clasz.newCounter(2);
		for (TimeSeriesBlob blob : blobs)
			objectCounter.increment(blob.systemActivityDescriptor);
		return objectCounter;
	}

	// Takes load holds on each blob under the lock for the sub blobs the query selects.
	static void incrementLoadCounter( //
		TimeSeriesBlob[] blobs, //
		TimeSeriesQueries queries, //
		TimeSeriesBlobsCache fixedIncrementIncrementCache, //
		TimeSeriesBlobsCache adaptedIncrementIncrementCache, //
		AutoLock lock)
	{
		assert lock.isHeldByCurrentThread();
		for (TimeSeriesBlob blob : blobs)
			blob.incrementLoadCounter(queries, fixedIncrementIncrementCache, adaptedIncrementIncrementCache, lock);
	}

	// Adds load holds for a query; unsaved, in-place, deleted and not time merged, unallocated or
	// unqueried blobs get none.
	private void incrementLoadCounter( //
		TimeSeriesQueries queries, //
		TimeSeriesBlobsCache fixedIncrementCache, //
		TimeSeriesBlobsCache adaptedIncrementCache, //
		AutoLock lock)
	{
		if (!saved)
			return;
		if (size == 0)
			return; // in place storage has no arrays
		if (deleted && !timeMerged)
			return;
		if (bytes == null)
			return;
		if (!queries.contains(timeSeriesGroup))
			return;
		final boolean allLoaded0 = allByteArraysEmpty || allLoaded;
		// A whole-blob hold is possible when the query selects everything, or the blob has one sub
		// blob the query selects, and all arrays are present.
		final boolean allQueriesContains = queries == TimeSeriesQueries.ALL || subBlobCount == 1 && queries.contains(this, timeSeriesGroup.get(0), ensembleMembers);
		if (allQueriesContains && allLoaded0)
		{
			// The fixed cache takes at most one whole-blob hold and only below 20971520 bytes; the
			// adapted cache, when given, always takes one.
			if (forEachLoadCounter == 0 && fixedIncrementCache.getMemorySize() < 20971520L)
			{
				referenceCounter += subBlobCount;
				loadCounter += subBlobCount;
				forEachLoadCounter++;
				// Index 65535 marks a whole-blob hold in the cache, outside the sub blob index
				// range that ends at 65533.
				fixedIncrementCache.add(this, 65535, lock);
			}
			if (adaptedIncrementCache != null)
			{
				referenceCounter += subBlobCount;
				loadCounter += subBlobCount;
				forEachLoadCounter++;
				adaptedIncrementCache.add(this, 65535, lock);
			}
			return;
		}
		// A single sub blob blob that did not qualify for a whole-blob hold gets no hold.
		if (subBlobCount == 1)
			return;
		if (tryIncrementLoadCounterOnlyOne(queries, fixedIncrementCache, adaptedIncrementCache, lock))
			return; // load counter for only one array during query
		incrementLoadCounterOneByOne(queries, fixedIncrementCache, adaptedIncrementCache, lock);
	}

	// Adds holds to each loaded sub blob the query selects, working on local copies of the
	// counters and writing the totals back at the end.
	private void incrementLoadCounterOneByOne( //
		TimeSeriesQueries queries, //
		TimeSeriesBlobsCache fixedIncrementCache, //
		TimeSeriesBlobsCache adaptedIncrementCache, //
		AutoLock lock)
	{
		int lastChangedIndex = -1;
		int i = 0;
		byte[][] arrs = bytes;
		int aLoadCounter = loadCounter;
		int aReferenceCounter = referenceCounter;
		final TimeSeriesGroup aTimeSeriesGroup = timeSeriesGroup;
		final Ensemble aEnsemble = ensembleMembers;
		short[] aLoadCounters = loadCounters;
		final short aForEachLoadCounter = forEachLoadCounter;
		final TimeSeriesGroup[] groups = aTimeSeriesGroup.isSingular() ? new TimeSeriesGroup[] { aTimeSeriesGroup } : aTimeSeriesGroup.getGroups();
		for (int j = 0, timeSeriesMemberSize = aEnsemble.size(); j < timeSeriesMemberSize; j++)
		{
			final EnsembleMember ensembleMember = aEnsemble.get(j);
			// Entries that are null are not loaded and get no hold; unqueried sub blobs are
			// skipped too.
			for (int k1 = 0; k1 < groups.length; k1++, i++)
				if (// @formatter:off
						arrs != null &&
						arrs[i] == null || // sub blob not loaded
						!queries.contains(this, groups[k1], ensembleMember.asList())) // or not requested
					continue;
					else
					{
					// @formatter:on
					if (aForEachLoadCounter == 0 && aLoadCounters[i] == 0 && fixedIncrementCache.getMemorySize() < 20971520L)
					{
						aReferenceCounter++;
						aLoadCounter++;
						aLoadCounters[i]++;
						fixedIncrementCache.add(this, i, lock);
						lastChangedIndex = i;
					}
					if (adaptedIncrementCache != null)
					{
						aReferenceCounter++;
						aLoadCounter++;
						aLoadCounters[i]++;
						adaptedIncrementCache.add(this, i, lock);
						lastChangedIndex = i;
					}
				}
		}
		loadCounter = aLoadCounter;
		referenceCounter = aReferenceCounter;
		this.lastLoadedIndex = lastChangedIndex;
	}

	// Handles a query for one group and one member by holding only that sub blob; returns false to
	// fall back to the one by one path when the query has another form or does not select it.
	private boolean tryIncrementLoadCounterOnlyOne( //
		TimeSeriesQueries queries, //
		TimeSeriesBlobsCache fixedIncrementCache, //
		TimeSeriesBlobsCache adaptedIncrementCache, //
		AutoLock lock)
	{
		final int timeSeriesGroupCount = queries.getSingularTimeSeriesGroupCount();
		if (timeSeriesGroupCount != 1)
			return false;
		final EnsembleMember singleEnsemble = queries.getSingleEnsembleMember();
		if (singleEnsemble == null)
			return false;
		final TimeSeriesGroup theGroup = queries.getTimeSeriesGroups(0);
		final int arrayIndex = tryGetIndex(theGroup, singleEnsemble);
		// The group or member is not part of this blob, so there is nothing to hold and the query
		// is handled.
		if (arrayIndex == -1)
			return true;
		if (!queries.contains(this, theGroup, singleEnsemble.asList()))
			return false;
		if (// @formatter:off
			forEachLoadCounter == 0 &&  
			loadCounters[arrayIndex] == 0 && // not yet incremented
			fixedIncrementCache.getMemorySize() < 20971520L) // and not reached maximum cache size
		// @formatter:on
		{
			referenceCounter++;
			loadCounter++;
			loadCounters[arrayIndex]++;
			fixedIncrementCache.add(this, arrayIndex, lock);
		}
		if (adaptedIncrementCache != null)
		{
			referenceCounter++;
			loadCounter++;
			loadCounters[arrayIndex]++;
			adaptedIncrementCache.add(this, arrayIndex, lock);
		}
		this.lastLoadedIndex = arrayIndex;
		return true;
	}

	// Throws when two blobs share a row id.
	public static RowIdSet getRowIdSet(TimeSeriesBlob[] timeSeriesBlobs)
	{
		final RowIdSet rowIds = new RowIdSet(timeSeriesBlobs.length);
		for (TimeSeriesBlob blob : timeSeriesBlobs)
			try
			{
				rowIds.extend(blob.rowId);
			}
			catch (@SuppressWarnings("unused") final DuplicateException e)
			{
				throw new IllegalArgumentException(String.format("Duplicate blob %s", blob));
			}
		return rowIds;
	}

	// Collects the group indexes of all blobs, starting the set at the blob count capped at 100.
	public static IntSet getTimeSeriesGroups(TimeSeriesBlob[] timeSeriesBlobs)
	{
		final IntSet indices = new IntSet(Math.min(timeSeriesBlobs.length, 100));
		for (final TimeSeriesBlob blob : timeSeriesBlobs)
			indices.add(blob.timeSeriesGroup.getIndex());
		return indices;
	}

	public static boolean containsNonTemporary(TimeSeriesBlob[] blobs)
	{
		for (final TimeSeriesBlob blob : blobs)
			if (!blob.isTemporary())
				return true;
		return false;
	}

	// Null entries are skipped; ranges of 0 or 1 blobs cannot contain duplicates.
	public static boolean containsDuplicateRowIds(TimeSeriesBlob[] blobs, int fromIndex, int length)
	{
		if (length <= 1)
			return false;
		final RowIdSet rowIds = new RowIdSet(length);
		for (int i = fromIndex, end = fromIndex + length; i < end; i++)
		{
			final TimeSeriesBlob blob = blobs[i];
			if (blob != null && !rowIds.add(blob.rowId))
				return true;
		}
		return false;
	}

	// Period of one sub blob's data: an 8-byte value gives a period at that single time, an empty
	// sentinel gives the blob period, missing bytes give Period.NEVER, and marshalled bytes are
	// scanned.
	private Period getPeriod(TimeStep gridTimeStep, TimeSeriesBlobs timeSeriesBlobs, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, boolean load)
		throws DataStoreException
	{
		final byte[] valueBytes = timeSeriesBlobs.getBytes(this, getIndex(timeSeriesGroup, ensembleMember), load);
		if (valueBytes == null)
			return Period.NEVER;
		if (valueBytes.length <= Long.BYTES)
		{
			if (valueBytes == Clasz.bytes.emptyArray())
				return period;
			return Period.create(BinaryUtils.getLong(valueBytes, 0));
		}
		try (final FastDataInputStream dataInputStream = new FastDataInputStream(valueBytes))
		{
			// Only coverage data can carry a segment info prefix here, which is skipped before
			// reading the period.
			if (timeSeriesGroup.getArrayType() == TimeSeriesArray.Type.COVERAGE && !TimeSeriesUtils.isTimeSeriesArrayStream(valueBytes))
				skipBytesSegmentResource(dataInputStream);
			return TimeSeriesUtils.getPeriod(gridTimeStep, dataInputStream);
		}
		catch (final Exception e)
		{
			try
			{
				timeSeriesBlobs.analyzeBlobCorruption(this, timeSeriesGroup, ensembleMember, valueBytes, e);
				logError(String.format("Can not unmarshal blob %d:%d:%s:%d:%s %s", rowId, tryGetIndex(timeSeriesGroup, ensembleMember), systemActivityDescriptor.getId(), blobId,
					timeSeriesGroup.getLocationId(), ExceptionUtils.getMessage(e)), e);
			}
			catch (final DataStoreException e1)
			{
				logError(e.getMessage(), e);
			}
		}
		return Period.NEVER;
	}

	// Value count of one sub blob: 0 when missing or unreadable, 1 for bytes of 8 or fewer,
	// otherwise read from the stream.
	private int getSize(TimeSeriesBlobs timeSeriesBlobs, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, boolean load) throws DataStoreException
	{
		final byte[] valueBytes = timeSeriesBlobs.getBytes(this, getIndex(timeSeriesGroup, ensembleMember), load);
		if (valueBytes == null)
			return 0;
		if (valueBytes.length <= Long.BYTES)
			return 1;
		try (final FastDataInputStream dataInputStream = new FastDataInputStream(valueBytes))
		{
			if (!TimeSeriesUtils.isTimeSeriesArrayStream(valueBytes))
				skipBytesSegmentResource(dataInputStream);
			return TimeSeriesUtils.getSize(dataInputStream);
		}
		catch (final Exception e)
		{
			try
			{
				timeSeriesBlobs.analyzeBlobCorruption(this, timeSeriesGroup, ensembleMember, valueBytes, e);
				logError(String.format("Can not unmarshal blob %d:%d:%s:%d:%s %s", rowId, tryGetIndex(timeSeriesGroup, ensembleMember), systemActivityDescriptor.getId(), blobId,
					timeSeriesGroup.getLocationId(), ExceptionUtils.getMessage(e)), e);
			}
			catch (final DataStoreException e1)
			{
				logError(e.getMessage(), e);
			}
		}
		return 0;
	}

	// Groups the blob periods into a few periods to load together, joining sorted neighbours while
	// the gap has fewer than 1000 time steps and the expected value count stays below 100000.
	public static Period[] getAmalgamatePeriods( // 
		TimeSeriesBlob[] timeSeriesBlobs, //
		int fromIndex, //
		int length, //
		TimeStep gridTimeStep, // 
		TimeSeriesBlobs readValuesStorage, //
		TimeSeriesGroup timeSeriesGroup, //
		EnsembleMember ensembleMember, //
		boolean load //
	) throws DataStoreException
	{
		Arguments.require.notNullArrayWithValidPosLength(timeSeriesBlobs, fromIndex, length).notNull(timeSeriesGroup);
		if (length == 0)
			return Period.clasz.emptyArray();
		if (length == 1)
			return new Period[] { timeSeriesBlobs[fromIndex].getPeriod(gridTimeStep, readValuesStorage, timeSeriesGroup, ensembleMember, load) };
		final Box<Period, Integer>[] periodsTimes = new Box[length];
		for (int i = fromIndex, j = 0, end = fromIndex + length; i < end; i++, j++)
		{
			final TimeSeriesBlob timeSeriesBlob = timeSeriesBlobs[i];
			final Period period = timeSeriesBlob.getPeriod(gridTimeStep, readValuesStorage, timeSeriesGroup, ensembleMember, load);
			// For equidistant time steps the value count follows from the period, so no bytes need
			// to be loaded.
			final int estimatedValueCount = gridTimeStep.isEquidistantMillis() ?
				gridTimeStep.getNrOfTimesInPeriod(period) : // optimization that avoids unnecessary Data Base Load
				timeSeriesBlob.getSize(readValuesStorage, timeSeriesGroup, ensembleMember, load);
			periodsTimes[j] = new Box<>(period, estimatedValueCount);
		}
		Arrays.sort(periodsTimes, Comparator.comparing(Box::getObject0));
		final Period[] finalPeriods = Period.clasz.newArray(length);
		final Box<Period, Integer> periodsTime = periodsTimes[0];
		Period currentPeriod = periodsTime.getObject0();
		int currentValuesExpected = periodsTime.getObject1();
		Period previousPeriod = null;
		int finalPeriodCount = 0;
		for (int i = 1; i < finalPeriods.length; i++)
		{
			final Box<Period, Integer> periodsCount = periodsTimes[i];
			final Period period = periodsCount.getObject0();
			// Periods already inside the last closed period or the current period add nothing.
			if (previousPeriod != null && previousPeriod.contains(period)) // prevent overlap
				continue;
			if (currentPeriod.contains(period)) // already covered by the current period
				continue;
			final int valuesInPeriodRequired = periodsCount.getObject1();
			final int valuesExpected = currentValuesExpected + valuesInPeriodRequired;
			final int valuesUnnecessary = getGapTimeStepCount(currentPeriod, period, gridTimeStep);
			// Expected values include the gap: current 500 values, next 300 values and a 10-step
			// gap give 810, so the periods are joined.
			currentValuesExpected = valuesExpected + valuesUnnecessary;
			if(valuesUnnecessary < 1000 && currentValuesExpected < 100000)
				currentPeriod = currentPeriod.join(period);
			else // close current and open a new one
			{
				// The closed period is trimmed to start after the previous one; a fully covered
				// period is dropped.
				final Period periodP = preventOverlap(currentPeriod, previousPeriod, gridTimeStep);
				if (periodP != Period.NEVER)
				{
					previousPeriod = periodP;
					finalPeriods[finalPeriodCount++] = periodP;
				}
				currentPeriod = period;
				currentValuesExpected = valuesInPeriodRequired;
			}
		}
		finalPeriods[finalPeriodCount++] = currentPeriod;
		return Period.clasz.resizeArray(finalPeriods, finalPeriodCount);
	}

	// Periods of the blobs holding the given member, in blob order; entries beyond the matching
	// blobs stay null.
	public static Period[] getPeriods( //
		TimeSeriesBlob[] timeSeriesBlobs, //
		int fromIndex, //
		int length, //
		TimeStep gridTimeStep, //
		TimeSeriesBlobs readValuesStorage, //
		TimeSeriesGroup timeSeriesGroup, //
		EnsembleMember ensembleMember, //
		boolean load //
	) throws DataStoreException
	{
		Arguments.require.notNullArrayWithValidPosLength(timeSeriesBlobs, fromIndex, length).notNull(timeSeriesGroup);
		if (length == 0)
			return Period.clasz.emptyArray();
		final Period[] periods = new Period[length];
		for (int i = fromIndex, j = 0, end = fromIndex + length; i < end; i++)
			if (timeSeriesBlobs[i].ensembleMembers.contains(ensembleMember))
				periods[j++] = timeSeriesBlobs[i].getPeriod(gridTimeStep, readValuesStorage, timeSeriesGroup, ensembleMember, load);
		return periods;
	}

	// Returns the current period trimmed to start after the previous one, Period.NEVER when fully
	// covered, and unchanged when zero-length or already after it; irregular steps start 1 ms
	// after the previous end.
	private static Period preventOverlap(Period currentPeriod, Period previousPeriod, TimeStep gridTimeStep)
	{
		if (previousPeriod == null)
			return currentPeriod;
		if(previousPeriod.contains(currentPeriod))
			return Period.NEVER;
		if (currentPeriod.getDuration() == 0)
			return currentPeriod;
		if (currentPeriod.getStartTime() > previousPeriod.getEndTime())
			return currentPeriod;
		final long startTime = gridTimeStep == IrregularTimeStep.INSTANCE ? //
			previousPeriod.getEndTime() + 1 : //
			gridTimeStep.nextTime(previousPeriod.getEndTime());
		return new Period(startTime, currentPeriod.getEndTime());
	}

	// Number of grid times between two non-overlapping periods; overlapping periods and irregular
	// steps give 0.
	private static int getGapTimeStepCount(Period currentPeriod, Period period, TimeStep timeStep)
	{
		if (currentPeriod.isAnyTimeCommon(period))
			return 0;
		if (timeStep == IrregularTimeStep.INSTANCE)
			return 0; // irregular timestep allows gaps
		return timeStep.getNrOfTimesInPeriod(new Period(currentPeriod.getEndTime(), period.getStartTime()));
	}

	// Adds a key for each member and singular group of every non-modifier blob, skipping groups
	// whose index is -1.
	public static void findTimeSeriesKeys(TimeSeriesBlob[] timeSeriesBlobs, TimeSeriesKeys timeSeriesKeys)
	{
		for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs)
		{
			final TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.timeSeriesGroup;
			if (timeSeriesGroup.isModifier())
				continue;
			final Ensemble ensembles = timeSeriesBlob.ensembleMembers;
			for (int j = 0, ensemblesSize = ensembles.size(); j < ensemblesSize; j++)
			{
				final EnsembleMember ensembleMember = ensembles.get(j);
				for (int k = 0, timeSeriesGroupSize = timeSeriesGroup.size(); k < timeSeriesGroupSize; k++)
				{
					final TimeSeriesGroup theGroup = timeSeriesGroup.get(k);
					assert theGroup.isSingular();
					if (theGroup.getIndex() == -1)
					{
						assert theGroup.isRemoved(); // removed groups are skipped
						continue;
					}
					timeSeriesKeys.add(theGroup, timeSeriesBlob.moduleInstanceId, ensembleMember);
				}
			}
		}
	}

	// Splits blobs into batches by estimated row size and system activity; temporary blobs of the
	// current activity are neither sized nor used as split points.
	public static TimeSeriesBlob[][] toDatabaseChunks(TimeSeriesBlob[] timeSeriesBlobs, long databaseBatchSize)
	{
		if (timeSeriesBlobs.length == 0)
			return new TimeSeriesBlob[][] { clasz.emptyArray() };
		if (timeSeriesBlobs.length == 1)
			return new TimeSeriesBlob[][] { timeSeriesBlobs };
		ArrayList<TimeSeriesBlob[]> r = null;
		int size = 0;
		int start = 0;
		long currentSize = 0;
		SystemActivityDescriptor currentSystemActivityDescriptor = timeSeriesBlobs[0].systemActivityDescriptor;
		for (int i = 0; i < timeSeriesBlobs.length; i++)
		{
			final TimeSeriesBlob timeSeriesBlob = timeSeriesBlobs[i];
			size++;
			if ((timeSeriesBlob.isTemporary() && currentSystemActivityDescriptor == timeSeriesBlob.systemActivityDescriptor) || //
				(timeSeriesBlob.systemActivityDescriptor.isTemporary() && currentSystemActivityDescriptor == timeSeriesBlob.systemActivityDescriptor))
				continue;
			// Row estimate: columns plus stored bytes plus any unsaved segment bytes.
			final long nextBlobSize = timeSeriesBlob.getDatabaseRowSizeWithoutBlob() + timeSeriesBlob.size + timeSeriesBlob.getUnsavedBytesSegmentsSize(); // lob size
			currentSize += nextBlobSize;
			// A batch always takes its first blob; later blobs stay while the running size is
			// below the batch size and the activity is unchanged.
			if (size == 1 || currentSize < databaseBatchSize && currentSystemActivityDescriptor == timeSeriesBlob.systemActivityDescriptor)
				continue;
			if (r == null)
				r = new ArrayList<>();
			// The batch ends before the current blob, which starts the next batch with its own
			// size.
			r.add(clasz.copyOfArrayRange(timeSeriesBlobs, start, size - 1));
			size = 1;
			start = i;
			currentSize = nextBlobSize;
			currentSystemActivityDescriptor = timeSeriesBlob.systemActivityDescriptor;
		}
		if (r == null)
			return new TimeSeriesBlob[][] { timeSeriesBlobs };
		r.add(clasz.copyOfArrayRange(timeSeriesBlobs, start, size));
		return r.toArray(new TimeSeriesBlob[r.size()][]);
	}

	// Blobs without the member get Period.NEVER before sorting and the overlap check.
	public static boolean containsOverlap(TimeSeriesBlob[] blobs, int fromIndex, int length, EnsembleMember ensembleMember)
	{
		final Period[] sortedPeriods = Period.clasz.newArray(length);
		for (int i = fromIndex, j = 0, end = fromIndex + length; i < end; i++)
			sortedPeriods[j++] = blobs[i].ensembleMembers.contains(ensembleMember) ? blobs[i].period : Period.NEVER;
		Arrays.sort(sortedPeriods);
		return Period.containsOverlap(sortedPeriods);
	}

	// True when any sub blob is longer than 8 bytes; all-empty blobs have none.
	boolean containsMarshalledArray()
	{
		if (allByteArraysEmpty)
			return false;
		for (final byte[] b : bytes)
			if (b.length > Long.BYTES)
				return true;
		return false;
	}

	// Compares what identifies the series: group and descriptor by identity, module instance with
	// an intern-aware check, ensemble members and forecast time by value.
	public boolean timeSeriesEquals( //
		// @formatter:off
		final TimeSeriesGroup other_timeSeriesGroup, final String other_moduleInstanceId, final Ensemble other_ensembleMembers, final long other_externalForecastingStartTime,
		final SystemActivityDescriptor other_systemActivityDescriptor //
		// @formatter:on
	)
	{
		if (timeSeriesGroup != other_timeSeriesGroup)
			return false;
		if (!TextUtils.internEquals(moduleInstanceId, other_moduleInstanceId))
			return false;
		if (!ensembleMembers.equals(other_ensembleMembers))
			return false;
		if (externalForecastingStartTime != other_externalForecastingStartTime)
			return false;
		//noinspection SimplifiableIfStatement
		if (systemActivityDescriptor != other_systemActivityDescriptor)
			return false;
		return true;
	}

	public boolean timeSeriesEquals( //
		final TimeSeriesBlob other //
	)
	{
		if (timeSeriesGroup != other.timeSeriesGroup)
			return false;
		if (!TextUtils.internEquals(moduleInstanceId, other.moduleInstanceId))
			return false;
		if (!ensembleMembers.equals(other.ensembleMembers))
			return false;
		if (externalForecastingStartTime != other.externalForecastingStartTime)
			return false;
		//noinspection SimplifiableIfStatement
		if (systemActivityDescriptor != other.systemActivityDescriptor)
			return false;
		return true;
	}

	public static TimeSeriesBlob[] get(TimeSeriesBlob[] blobs, SystemActivityDescriptor systemActivityDescriptor)
	{
		return clasz.newArrayFromWhere(
			blobs, //
			b -> b.systemActivityDescriptor == systemActivityDescriptor //
		);
	}

	// Copy with a new blob id, marked unsaved and sharing the same array objects, including bytes
	// and load counters; saved blobs are rejected.
	public TimeSeriesBlob newBlobId(int blobId)
	{
		if (saved)
			throw new IllegalStateException();
		return new TimeSeriesBlob( //
			// @formatter:off
			rowId, 
			temporaryRowId, //
			systemActivityDescriptor, 
			taskRunDescriptor, 
			partition, 
			blobId, //
			synchLevel, 
			modifierDescriptor, 
			period, 
			externalForecastingStartTime, //
			creationTime, 
			createdByWhatIf, 
			expiryTime, //
			timeSeriesGroup, 
			moduleInstanceId, 
			ensembleMembers, 
			size, //
			referenceCounter, 
			loadCounter, 
			false, 
			lastErrorMessage, 
			blobHandle, //
			constantFlag, 
			maxValue, //
			headerBytes, //
			loadCounters, //
			forEachLoadCounter, 
			lastLoadedIndex, 
			bytes, //
			unsavedBytesSegments, //
			blobGZipCompressionRatio, 
			averageSegmentsGZipCompressionRatio, //
			loadedSubBlobSize, 
			loadFailed, 
			deleted, 
			timeMerged, 
			mergedBlob, //
			allByteArraysEmpty, 
			someByteArraysEmpty, 
			allArraysMarshalled, 
			allLoaded, //
			subBlobCount, 
			validated //
			// @formatter:on
		);
	}

	// Copy with new sub blob bytes and size adjusted by the change in total bytes: size 61 with 30
	// old and 45 new bytes gives 76.
	TimeSeriesBlob newBytes(byte[][] bytes)
	{
		final int size = (int)(this.size - ByteArrayUtils.countElements(this.bytes) + ByteArrayUtils.countElements(bytes));
		return new TimeSeriesBlob( //
			// @formatter:off
			rowId, 
			temporaryRowId, //
			systemActivityDescriptor, 
			taskRunDescriptor, 
			partition, 
			blobId, //
			synchLevel, 
			modifierDescriptor, 
			period, 
			externalForecastingStartTime, //
			creationTime, 
			createdByWhatIf, 
			expiryTime, //
			timeSeriesGroup, 
			moduleInstanceId, 
			ensembleMembers, 
			size, //
			referenceCounter, 
			loadCounter, 
			false, 
			lastErrorMessage, 
			blobHandle, //
			constantFlag, 
			maxValue, //
			headerBytes, //
			loadCounters, //
			forEachLoadCounter, //
			lastLoadedIndex, //
			bytes, //
			unsavedBytesSegments, //
			blobGZipCompressionRatio, 
			averageSegmentsGZipCompressionRatio, //
			loadedSubBlobSize, 
			loadFailed, 
			deleted, 
			timeMerged, 
			mergedBlob, //
			allByteArraysEmpty, 
			someByteArraysEmpty, 
			allArraysMarshalled, 
			allLoaded, //
			subBlobCount, 
			validated //
			// @formatter:on
		);
	}

	// Reads segment info in the order count, ends, cache tags, long lengths, double lengths,
	// leaving the stream at the array data.
	@SuppressWarnings("resource")
	private BytesSegmentsTimeSeriesBlobResource createSegmentsResource( //
		TimeSeriesBlobsSegmentsStorage blobsSegmentsStorage, //
		TaskRunDescriptor linkedTaskRunDescriptor, //
		FastDataInputStream dataInputStream) throws IOException
	{
		// obtain information about segments from input stream
		final int segmentsCount = dataInputStream.readInt();
		final int[] endsLocal = Clasz.ints.withInitial(segmentsCount, dataInputStream::readInt);
		final char[] cachePutTags = Clasz.chars.withInitial(segmentsCount, dataInputStream::readChar);
		final int[] longArrayUnusedLengths = Clasz.ints.withInitial(segmentsCount, dataInputStream::readInt);
		final int[] doubleArrayUnusedLengths = Clasz.ints.withInitial(segmentsCount, dataInputStream::readInt);
		// create bytes segment resource
		final BytesSegmentsTimeSeriesBlobResource bytesSegmentResource = new BytesSegmentsTimeSeriesBlobResource( //
			blobsSegmentsStorage, //
			linkedTaskRunDescriptor, //
			systemActivityDescriptor, //
			isTemporary(), //
			averageSegmentsGZipCompressionRatio, //
			rowId, //
			endsLocal, //
			cachePutTags, //
			longArrayUnusedLengths, //
			doubleArrayUnusedLengths //
		);
		return bytesSegmentResource;
	}

	// Mirrors the layout read by createSegmentsResource, so both must change together.
	private static void skipBytesSegmentResource(FastDataInputStream dataInputStream) throws IOException
	{
		// segments count
		final int segmentsCount = dataInputStream.readInt();
		// skip local ends
		dataInputStream.skipFully(segmentsCount * Integer.BYTES);
		// skip cache put tags
		dataInputStream.skipFully(segmentsCount * Character.BYTES);
		// skip long array lengths
		dataInputStream.skipFully(segmentsCount * Integer.BYTES);
		// skip double array lengths
		dataInputStream.skipFully(segmentsCount * Integer.BYTES);
	}

	// Largest unsaved segment count among the blobs, 0 for an empty array.
	public static int getMaxUnsavedSegmentCount(TimeSeriesBlob[] blobs)
	{
		int result = 0;
		for (TimeSeriesBlob blob : blobs)
			result = Math.max(result, blob.getUnsavedSegmentCount());
		return result;
	}

	// True when any blob in the range has no holds at all.
	public static boolean containsUnreferenced(TimeSeriesBlob[] blobs, int fromIndex, int length)
	{
		for (int i = fromIndex, end = fromIndex + length; i < end; i++)
		{
			final TimeSeriesBlob blob = blobs[i];
			if (blob.referenceCounter == 0)
				return true;
		}
		return false;
	}

	// Takes a pooled load counter and bytes array pair for this sub blob count, creating a pool
	// when none exists, and re-caches the pool with its new memory size.
	private void allocatedArrays()
	{
		synchronized (TimeSeriesBlob.ADMIN_ARRAYS_POOLS)
		{
			TimeSeriesSubBlobHolderPool pools = TimeSeriesBlob.ADMIN_ARRAYS_POOLS.remove(subBlobCount);
			if (pools == null)
				pools = new TimeSeriesSubBlobHolderPool(subBlobCount);
			pools.ensureAtLeastOne();
			loadCounters = pools.getLastLoadCounters();
			bytes = pools.getLastBytes();
			pools.removeLast();
			TimeSeriesBlob.ADMIN_ARRAYS_POOLS.cache(subBlobCount, pools, pools.getMemorySize());
		}
	}

	// frees the arrays of a saved blob and returns the admin arrays to the pool
	private void deallocateArrays()
	{
		if (!saved)
			return;
		// A time merged blob only drops its counters; its byte arrays now belong to the merged
		// blob.
		if (timeMerged)
		{
			loadCounters = null;
			return;
		}
		if (subBlobCount == 1)
		{
			assert loadCounters == null;
			this.bytes = null;
			allLoaded = false;
			return;
		}
		assert loadCounters != null;
		assert bytes != null;
		poolAdminArrays();
		allLoaded = false;
		headerBytes = null;
		loadCounters = null;
		bytes = null;
	}

	// Returns the arrays to the pool for this sub blob count; bytes are cleared first when they
	// may hold entries, because initEmptyArrays expects an all-null array.
	private void poolAdminArrays()
	{
		synchronized (TimeSeriesBlob.ADMIN_ARRAYS_POOLS)
		{
			TimeSeriesSubBlobHolderPool pools = ADMIN_ARRAYS_POOLS.remove(subBlobCount);
			if (pools == null)
				pools = new TimeSeriesSubBlobHolderPool(subBlobCount);
			if (someByteArraysEmpty || loadedSubBlobSize > 0)
				Arrays.fill(bytes, null);
			pools.add(loadCounters, bytes);
			ADMIN_ARRAYS_POOLS.cache(subBlobCount, pools, pools.getMemorySize());
		}
	}
}
