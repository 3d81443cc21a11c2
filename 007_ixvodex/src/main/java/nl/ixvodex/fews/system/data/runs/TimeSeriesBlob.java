/*
 * Holds one stored row of time series data: its identity and metadata (system activity, task run,
 * partition, period, synch level, expiry) plus the serialized bytes of one or more sub-series, one
 * for each ensemble member and series in the group. A blob is built from a TimeSeriesArray, from a
 * TimeSeriesModifier, or by merging several unsaved single-member blobs, or it is rebuilt from
 * database columns and later filled by loadBytes from a stream. The packed layout is a count,
 * big-endian max values, constant flags, an optional offset table and the concatenated sub-blob
 * bytes; getPackedBytes writes it, and loadBytes, getBytesPos and getBytesSize read it. Load and
 * reference counters, changed under the caller's AutoLock, decide when loaded bytes and header
 * arrays may be dropped. Static helpers estimate memory and row sizes, pick blobs within byte
 * budgets, split them into transaction chunks and work out amalgamation periods.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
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
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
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
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.RecyclableDataInputStream;
import nl.ixvodex.util.io.SeekableByteArrayInputStream;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static nl.ixvodex.util.ByteArrayUtils.arraycopy;
import static nl.ixvodex.util.IOUtils.skipFullyInterruptible;
import static nl.ixvodex.util.IOUtils.tryReadFullyInterruptible;
import static nl.ixvodex.util.MemorySizeUtils.getShallowSizeOf;
import static nl.ixvodex.util.MemorySizeUtils.getShallowSizeOfObjectArray;
import static nl.ixvodex.util.MemorySizeUtils.getSizeOfPrimitiveArray;
import static nl.ixvodex.util.MemorySizeUtils.sizeOf;
import static nl.ixvodex.util.timeseries.TimeSeriesUtils.isTimeSeriesArrayStream;

public final class TimeSeriesBlob implements Comparable<TimeSeriesBlob>, Expirable, TaskRunDescriptorProvider, SystemActivityDescriptorProvider, MemorySizeProvider {
	public static final Clasz<TimeSeriesBlob> clasz = Clasz.get(TimeSeriesBlob.class);
	private final static Logger log = LogManager.getLogger();
	public static final long MAX_BLOB_SIZE = 256 * 1024; // 256 KB

	/**
	 * Database row id: -1 while unassigned, values of -2 or less are temporary ids, and values of
	 * 0 or more are final ids; setRowId enforces that order.
	 */
	private long rowId;
	/**
	 * Keeps the first temporary (-2 or less) id after setRowId later moves rowId to a final id, so
	 * both stay readable.
	 */
	private long temporaryRowId;
	private final SystemActivityDescriptor systemActivityDescriptor;
	private final TaskRunDescriptor taskRunDescriptor;
	private final int partition;
	private final int blobId;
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
	 * Total packed byte count of the blob, or -1 when not yet known; setSize may fill it in once.
	 * Zero means no payload at all, and the value is never 1.
	 */
	private int size;
	/**
	 * Counts holders of this blob and must always be at least loadCounter;
	 * decrementReferenceCounter refuses to reach zero while the blob is unsaved and not deleted.
	 */
	private int referenceCounter = 0;
	/**
	 * Sum of all entries in loadCounters; once it drops to zero on a saved blob,
	 * decrementLoadCounter releases the header arrays.
	 */
	private int loadCounter = 0;
	private boolean saved;
	private String lastErrorMessage = null;
	private long blobHandle;
	/**
	 * Constant flag of the whole blob; the merge constructor only keeps a common flag when all
	 * source periods match and all sub-blob flags agree, otherwise it stores
	 * CONSTANT_FLAG_UNKNOWN.
	 */
	private final byte constantFlag;
	private final float maxValue;

	/**
	 * Per-sub-blob header arrays (flags, max values, load counts) indexed as ensembleIndex *
	 * groupSize + seriesIndex; null until they are read from the header or built by merging.
	 */
	private byte[] constantFlags = null;
	private float[] maxValues = null;
	private short[] loadCounters = null;
	/**
	 * One entry per sub-blob; a null entry means not loaded yet, and the shared empty array marks
	 * a sub-blob that has no payload.
	 */
	private byte[][] bytes = null;
	/**
	 * Running total of sizeOf over the loaded sub-blob arrays, kept in step whenever an entry is
	 * set or released.
	 */
	private int loadedSubBlobSize = 0;
	private boolean loadFailed = false;
	private volatile boolean deleted = false;
	/**
	 * A time-merged blob keeps its bytes when load counters drop or the blob is deleted, because
	 * markDeleted and decrementLoadCounter both skip freeing when this is set.
	 */
	private boolean timeMerged = false;
	/**
	 * Set on each source blob by the merge constructor so later lookups can follow the chain to
	 * the blob that now carries the data.
	 */
	private TimeSeriesBlob mergedBlob = null;
	public static final int UNCOMMITTED_SYNC_LEVEL = 90;

	/**
	 * Deleting drops the blob handle at once but only frees the bytes when nothing has them loaded
	 * and the blob is not time-merged; otherwise loaded readers keep them until the counters fall
	 * to zero.
	 */
	public void markDeleted(AutoLock lock) {
		assert lock.isHeldByCurrentThread();
		this.blobHandle = -1;
		deleted = true;
		if (timeMerged) return;
		if (loadCounter > 0) {
			return;
		}
		this.bytes = null;
		loadedSubBlobSize = 0;
	}

	/**
	 * A deleted task run counts as deletion only for groups that require a module run or for blobs
	 * written by a what-if scenario; other blobs outlive their task run.
	 */
	public boolean isDeleted() {
		if (deleted) return true;
		if (!taskRunDescriptor.isDeleted()) return false;
		if (timeSeriesGroup.isModuleRunRequired()) return true;
		return createdByWhatIf;
	}

	private static int rowIdComparator(TimeSeriesBlob o1, TimeSeriesBlob o2) {
		if (o1.rowId == o2.rowId) return 0;
		return o1.rowId > o2.rowId ? 1 : -1;
	}

	public static int blobIdComparator(TimeSeriesBlob blob1, TimeSeriesBlob blob2) {
		if (blob1.blobId == blob2.blobId) return 0;
		return blob1.blobId > blob2.blobId ? 1 : -1;
	}

	/**
	 * Rebuilds a blob from stored column values. The checks tie partition to the partition count
	 * (-1 exactly when there are no partitions, otherwise 1..count), demand whole-second times,
	 * and bound size against the period: size 0 only for a zero-length period, size 8 only for a
	 * period of at most 1000 ms, and payloads of 8 bytes or less need a known constant flag unless
	 * the group is a modifier.
	 */
	public TimeSeriesBlob(long rowId, SystemActivityDescriptor systemActivityDescriptor,
			TaskRunDescriptor taskRunDescriptor, int partition, int blobId, int synchLevel, ModifierDescriptor modifierDescriptor, Period period,
			long externalForecastingStartTime, long creationTime, long expiryTime,
			long blobHandle, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers, byte constantFlag, float maxValue, int size) {
		Arguments.require.notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor)
			.notNull(timeSeriesGroup)
			.notNull(ensembleMembers)
			.equals(timeSeriesGroup.isEnsemble(), ensembleMembers !=  Ensemble.ONLY_MAIN)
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
			.equals(timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime(), externalForecastingStartTime != Long.MIN_VALUE)
			.roundedToWholeSeconds(externalForecastingStartTime)
			.not(size == 0 && period.getDuration() > 0)
			.not(size == 8 && period.getDuration() > 1000)
			.not(size != -1 && size <= 8 && constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN && !timeSeriesGroup.isModifier())
			.isTrue(TimeSeriesArray.isValidFlag(constantFlag) || constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN);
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
		this.createdByWhatIf = taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE;
		this.maxValue = maxValue;
		this.constantFlag = constantFlag;
		this.timeSeriesGroup = timeSeriesGroup;
		this.moduleInstanceId = moduleInstanceId;
		this.ensembleMembers = ensembleMembers;
		assert size != 1;
		this.size = size;
		this.saved = true;
		// Non-temporary blobs push their task run's expiry at least out to their own expiry, so
		// the run is not expired before its data.
		if (!isTemporary()) this.taskRunDescriptor.extendExpiryTimeTo(expiryTime);
	}

	/**
	 * Size may go from unknown (-1) to a value, or be set again to the same value; any other
	 * change is refused.
	 */
	public void setSize(int size) {
		Arguments.require.notNegative(size).notEquals(1, size).not( this.size != -1 && this.size != size);
		assert size != 1;
		this.size = size;
	}

	/**
	 * Builds an unsaved single-series blob from a TimeSeriesArray. The period is widened to whole
	 * seconds, the maximum is skipped for rating curves (kept as NaN), and the payload is either a
	 * full marshalled array, an 8-byte start time, or nothing, depending on whether the array
	 * carries more than one bare scalar value.
	 */
	public TimeSeriesBlob(SystemActivityDescriptor systemActivityDescriptor, int blobId,
			TaskRunDescriptor taskRunDescriptor, int partition, TimeSeriesArray blob,
			TimeSeriesGroup timeSeriesGroup, ModuleInstanceDescriptor moduleInstance, Ensemble ensembleMembers, long creationTime, long expiryTime, int synchLevel) {
		Arguments.require.notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor)
			.notNull(taskRunDescriptor)
			.notNull(timeSeriesGroup)
			.not(timeSeriesGroup.isModuleRunRequired() && taskRunDescriptor == TaskRunDescriptor.NONE)
			.notNullAndNotEmpty(blob)
			.roundedToWholeSeconds(blob.getForecastTime())
			.not(blob.getForecastTime() == Long.MIN_VALUE && timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() )
			.isTrue(timeSeriesGroup.isResolved())
			.not(timeSeriesGroup.isPlural())
			.not(timeSeriesGroup.isModifier())
			.notNull(ensembleMembers)
			.equals(timeSeriesGroup.isEnsemble(), ensembleMembers != Ensemble.ONLY_MAIN)
			.same(blob.getType(), timeSeriesGroup.getArrayType())
			.not(synchLevel != 9 && timeSeriesGroup.getTimeSeriesType().isTemporary());

		assert expiryTime > DateUtils.YEAR1900;
		this.createdByWhatIf = taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE;
		this.rowId = -1;
		this.temporaryRowId = -1;
		this.systemActivityDescriptor = systemActivityDescriptor;
		this.taskRunDescriptor = taskRunDescriptor;
		this.partition = partition;
		this.blobId = blobId;
		this.modifierDescriptor = ModifierDescriptor.NONE;
		// Floor the start and ceil the end so the stored period covers the data; a single value at
		// 12:00:00.500 gives the period 12:00:00 to 12:00:01.
		long startTime = DateUtils.floorTimeToWholeSeconds(blob.getStartTime());
		long endTime = DateUtils.ceilTimeToWholeSeconds(blob.getEndTime());
		this.period = new Period(startTime, endTime);
		this.externalForecastingStartTime = timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() ? blob.getForecastTime() : Long.MIN_VALUE;
		this.creationTime = creationTime;
		this.expiryTime = expiryTime;
		this.synchLevel = synchLevel;
		this.timeSeriesGroup = timeSeriesGroup;
		this.moduleInstanceId = moduleInstance.getPersistentId();
		this.ensembleMembers = ensembleMembers;

		// Index -1 means no maximum was found or rating curves are excluded, and maxValue then
		// becomes NaN.
		int maxValueIndex = timeSeriesGroup.getValueType() == TimeSeriesValueType.RATING_CURVE ? -1 :  TimeSeriesUtils.indexOfMaxIncludeUNRELIABLES(blob, 0, blob.size());
		this.maxValue = maxValueIndex == -1 ? Float.NaN : blob.getMaxFloatValue(maxValueIndex);
		assert !Float.isInfinite(maxValue);
		this.constantFlag = blob.getConstantFlag();
		maxValues = null;
		constantFlags = null;

		assert blob.size() > 1 || constantFlag != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
		// Geometry is written into the bytes only when the array has no required geometry that
		// readers would supply themselves.
		boolean writeGeometry = blob.getRequiredGeometry() == null;
		if (isMarshalRequired(blob)) {
			byte[] bytes = blob.marshal(false, writeGeometry);
			this.bytes = new byte[][]{bytes};
			loadedSubBlobSize = (int) sizeOf(bytes);
			size = this.bytes[0].length;
		}
		else {
			// A single bare scalar whose rounded period still spans time (as in the half-second
			// example) keeps its exact time as 8 bytes; when the period collapses to one instant,
			// that instant is the period and no bytes are stored.
			if (!getPeriod().containsSingleTime()) {
				assert blob.size() == 1;
				byte[] bytes = BinaryUtils.toByteArray(new long[]{blob.getStartTime()});
				loadedSubBlobSize = (int) sizeOf(bytes);
				this.bytes = new byte[][]{bytes};
				size = this.bytes[0].length;
				assert constantFlag != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
				if (constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN) throw new IllegalStateException("constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN");
			}
			else {
				bytes = null;
				size = 0;
				assert constantFlag != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
			}
		}
		saved = false;
		blobHandle = -1;
	}

	/**
	 * Field-by-field copy used by newBlobId; every array is stored as passed, so the new blob
	 * shares them with its source.
	 */
	private TimeSeriesBlob(long rowId, long temporaryRowId, SystemActivityDescriptor systemActivityDescriptor,
			TaskRunDescriptor taskRunDescriptor, int partition, int blobId, int synchLevel, ModifierDescriptor modifierDescriptor, Period period, long externalForecastingStartTime,
			long creationTime, boolean createdByWhatIf, long expiryTime,
			TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers, int size, int referenceCounter, int loadCounter, boolean saved, String lastErrorMessage, long blobHandle, byte constantFlag, float maxValue,
			byte[] constantFlags, float[] maxValues, short[] loadCounters, byte[][] bytes, int loadedSubBlobSize, boolean loadFailed, boolean deleted, boolean timeMerged, TimeSeriesBlob mergedBlob) {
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
		this.size = size;
		this.referenceCounter = referenceCounter;
		this.loadCounter = loadCounter;
		this.saved = saved;
		this.lastErrorMessage = lastErrorMessage;
		this.blobHandle = blobHandle;
		this.constantFlag = constantFlag;
		this.maxValue = maxValue;

		this.constantFlags = constantFlags;
		this.maxValues = maxValues;
		this.loadCounters = loadCounters;
		this.bytes = bytes;
		this.loadedSubBlobSize = loadedSubBlobSize;
		this.loadFailed = loadFailed;
		this.deleted = deleted;
		this.timeMerged = timeMerged;
		this.mergedBlob = mergedBlob;
	}

	/**
	 * Builds an unsaved modifier blob. Expiry and synch level come from the modifier descriptor,
	 * the external forecast time from its valid time when the series type needs one, and what-if
	 * task runs are rejected.
	 */
	public TimeSeriesBlob(SystemActivityDescriptor systemActivityDescriptor, int blobId,
						  TaskRunDescriptor taskRunDescriptor, int partition, ModifierDescriptor modifierDescriptor, TimeSeriesModifier modifier, Period period,
						  TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers, long creationTime) {
		Arguments.require.notNull(taskRunDescriptor)
			.notNull(modifierDescriptor)
			.notNull(modifier)
			.notNull(period).roundedToWholeSeconds(period.getStartTime()).roundedToWholeSeconds(period.getEndTime())
			.equals(period, modifier.getPeriod())
			.notNull(timeSeriesGroup)
			.notNull(ensembleMembers)
			.equals(timeSeriesGroup.isEnsemble(), ensembleMembers != Ensemble.ONLY_MAIN)
			.isTrue(timeSeriesGroup.isResolved())
			.not(timeSeriesGroup.isPlural())
			.isTrue(timeSeriesGroup.isModifier())
			.inRange(1, 65534, ensembleMembers.size() * timeSeriesGroup.size())
			.notNullAndNotSame(ModifierDescriptor.NONE, modifierDescriptor)
			.not(timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() && modifierDescriptor.getValidTime() == Long.MAX_VALUE)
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
		this.externalForecastingStartTime = timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() ? modifierDescriptor.getValidTime() : Long.MIN_VALUE;
		this.creationTime = creationTime;
		this.expiryTime = modifierDescriptor.getExpiryTime();
		this.synchLevel = modifierDescriptor.getSynchLevel();
		this.timeSeriesGroup = timeSeriesGroup;
		this.moduleInstanceId = moduleInstanceId;
		this.ensembleMembers = ensembleMembers;

		this.maxValue = Float.NaN;
		this.constantFlag = TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
		maxValues = null;
		constantFlags = null;
		try {
			ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream();
			FastDataOutputStream stream = new FastDataOutputStream(out);
			// The first byte is the modifier type id; toTimeSeriesModifier reads it back to pick
			// the unmarshaller before the body.
			stream.writeByte(modifier.getType().getIntId());
			try {
				modifier.marshall(stream);
			}
			finally {
				stream.close();
			}
			byte[] bytes = out.toByteArray();
			loadedSubBlobSize = (int) sizeOf(bytes);
			this.bytes = new byte[][]{bytes};
			size = this.bytes[0].length;
		} catch (IOException e) {
			throw new RuntimeException("IOException when writing to memory buffer, impossible", e);
		}
		saved = false;
		blobHandle = -1;
	}

	/**
	 * Merges unsaved, undeleted single-member blobs into one multi-series blob. Each source must
	 * cover a run of the target group in order (position k maps to group entry k % groupSize), and
	 * all sources must agree on activity, modifier, forecast time, module instance and synch
	 * level. The member-times-series count must be 2..65534.
	 */
	public TimeSeriesBlob(TimeSeriesGroup timeSeriesGroup, Ensemble ensembleMembers, TimeSeriesBlob[] blobs, Period period, int blobId) {
		Arguments.require.notNull(timeSeriesGroup)
			.notEquals(-1, timeSeriesGroup.getIndex())
			.notContainsNull(blobs)
			.isTrue(timeSeriesGroup.isResolved())
			.min(2, blobs.length)
			.inRange(2, 65534, ensembleMembers.size() * timeSeriesGroup.size())
			.notNull(period).roundedToWholeSeconds(period.getStartTime()).roundedToWholeSeconds(period.getEndTime())
			.isTrue(joinedPeriodEquals(blobs, period));
		int k = 0;
		for (int i = 0; i < blobs.length; i++) {
			TimeSeriesBlob blob = blobs[i];
			if (blob.saved) throw new IllegalStateException("timeSeriesBlobs["+i+"].isSaved()");
			if (blob.deleted) throw new IllegalStateException("timeSeriesBlobs["+i+"].isDeleted()");
			if (blob.ensembleMembers.size() != 1)  throw new IllegalArgumentException("blob.ensembleMembers.size()");
			if (ensembleMembers.size() > 1 && !blob.ensembleMembers.get(0).equals(ensembleMembers.get(i)))
				 throw new IllegalArgumentException("blob.ensembleMembers.get(0).equals(ensembleMembers.get(i)");
			// k walks the flattened target positions; with a group of 2 series and 3 members, the
			// six source series must repeat the group order twice more after the first pair.
			for (int j = 0, m = blob.timeSeriesGroup.size(); j < m; ++j, ++k) {
				if (timeSeriesGroup.get(k % timeSeriesGroup.size()) != blob.timeSeriesGroup.get(j))
					throw new IllegalArgumentException("timeSeriesGroup.get(k % timeSeriesGroup.size()) != blob.getTimeSeriesGroup().get(j)");
			}
		}
		assert ensembleMembers.size() * timeSeriesGroup.size() == k;
		TimeSeriesBlob firstBlob = blobs[0];
		for (int i = 1; i < blobs.length; i++) {
			if (!blobs[i].equalsIgnoreTimeSeriesGroupAndTimes(firstBlob)) {
				throw new IllegalArgumentException("!blob.equalsIgnoreTimeSeriesGroupAndTimes(firstBlob)");
			}
		}

		this.rowId = -1;
		this.temporaryRowId = -1;
		this.blobId = blobId;
		this.timeSeriesGroup = timeSeriesGroup;
		this.moduleInstanceId = blobs[0].moduleInstanceId;
		this.ensembleMembers = ensembleMembers;
		this.systemActivityDescriptor = firstBlob.systemActivityDescriptor;
		this.taskRunDescriptor = firstBlob.taskRunDescriptor;
		this.partition = firstBlob.partition;
		this.modifierDescriptor = firstBlob.modifierDescriptor;
		this.period = period;
		this.externalForecastingStartTime = firstBlob.externalForecastingStartTime;
		this.creationTime = getMaxCreationTime(blobs);
		// The latest expiry wins, but when every source is temporary the merged blob expires at
		// most one day (86400000 ms) after its newest creation time.
		this.expiryTime = Math.min(getMaxExpiryTime(blobs), allTemporary(blobs) ? creationTime + 86400000L : Long.MAX_VALUE);
		this.synchLevel = firstBlob.synchLevel;
		this.createdByWhatIf = firstBlob.createdByWhatIf;

		final int k2 = ensembleMembers.size() * timeSeriesGroup.size();
		maxValues = new float[k2];
		constantFlags = new byte[k2];
		bytes = new byte[k2][];
		final boolean isSingleTime = this.period.containsSingleTime();
		int p = 0;
		for (int i = 0; i < blobs.length; i++) {
			TimeSeriesBlob blob = blobs[i];
			assert blob.ensembleMembers.size() == 1;
			for (int j = 0, m = blob.timeSeriesGroup.size(); j < m; ++j, ++p) {
				maxValues[p] = blob.getMaxValue(j);
				byte constantFlag = blob.getConstantFlag(j);
				constantFlags[p] = constantFlag;
				byte[] bytes = blob.getBytes(j);
				// A source with no payload leans on its own period for the time; once merged into
				// a wider period that is lost, so its start time is stored as 8 bytes instead.
				if (!isSingleTime && (bytes == Clasz.bytes.emptyArray())) bytes = BinaryUtils.toByteArray(new long[]{blob.period.getStartTime()});
				assert bytes != null;
				if (bytes != null && bytes.length <= 8 && constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN) {
					throw new IllegalArgumentException("bytes != null && bytes.length <= 8 && constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN");
				}
				this.bytes[p] = bytes;
				loadedSubBlobSize += sizeOf(bytes);
			}
		}
		assert k2 == p;

		// If every sub-blob is the shared empty array, no byte table is kept and the packed form
		// is only the count, max values and flags.
		if (ObjectArrayUtils.countReference(this.bytes, Clasz.bytes.emptyArray()) == k2) this.bytes = null;
		this.maxValue = FloatArrayUtils.maxSkipNaN(maxValues);
		this.constantFlag = isPeriodShared(blobs) ? getConstantFlag(constantFlags) : TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
		// Computed last because getPackedBytesSize reads the byte table and header arrays just
		// filled in.
		this.size = getPackedBytesSize();
		saved = false;
		blobHandle = -1;
		// Links each source to this blob; getDeepestMergedBlob follows these links.
		for (TimeSeriesBlob blob: blobs) blob.mergedBlob = this;
	}

	private static long getMaxCreationTime(TimeSeriesBlob[] timeSeriesBlobs) {
		long creationTime = timeSeriesBlobs[0].creationTime;
		for (int i = 1; i < timeSeriesBlobs.length; i++) {
			long creationTime2 = timeSeriesBlobs[i].creationTime;
			if (creationTime2 > creationTime) creationTime = creationTime2;
		}
		return creationTime;
	}

	private static long getMaxExpiryTime(TimeSeriesBlob[] timeSeriesBlobs) {
		long expiryTime = timeSeriesBlobs[0].expiryTime;
		for (int i = 1; i < timeSeriesBlobs.length; i++) {
			long expiryTime2 = timeSeriesBlobs[i].expiryTime;
			if (expiryTime2 > expiryTime) expiryTime = expiryTime2;
		}
		return expiryTime;
	}

	private static boolean allTemporary(TimeSeriesBlob[] timeSeriesBlobs) {
		for (TimeSeriesBlob blob: timeSeriesBlobs) {
			if (!blob.isTemporary()) return false;
		}
		return true;
	}

	/**
	 * Joined period is the earliest start to the latest end; an empty array gives Period.NEVER and
	 * the first period instance is reused when it already spans the result.
	 */
	public static Period getJoinedPeriod(TimeSeriesBlob[] timeSeriesBlobs) {
		return getJoinedPeriod(timeSeriesBlobs, 0, timeSeriesBlobs.length);
	}

	public static Period getJoinedPeriod(TimeSeriesBlob[] timeSeriesBlobs, int start, int length) {
		if (length == 0) return Period.NEVER;
		Period period = timeSeriesBlobs[start].period;
		if (length == 1) return period;
		long startTime = period.getStartTime();
		long endTime = period.getEndTime();
		for (int i = start + 1, e = start + length; i < e; i++) {
			Period period2 = timeSeriesBlobs[i].period;
			startTime = Math.min(startTime, period2.getStartTime());
			endTime = Math.max(endTime, period2.getEndTime());
		}
		return period.equals(startTime, endTime) ? period : new Period(startTime, endTime);
	}

	/**
	 * Takes the first blob's synch level and logs one warning at the first different level. Level
	 * 1 is then forced to 0 for simulated types and level 0 to 1 for external types, each with a
	 * warning.
	 */
	public static int getAmalgamateSynchLevel(TimeSeriesBlob[] timeSeriesBlobs, int start, int length, TimeSeriesGroup timeSeriesGroup, SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor) {
		Arguments.require.min(1, timeSeriesBlobs.length).notNull(timeSeriesGroup);
		int synchLevel = timeSeriesBlobs[start].getSynchLevel();
		for (int i = start + 1, e = start + length; i < e; i++) {
			int synchLevel2 = timeSeriesBlobs[i].getSynchLevel();
			if (synchLevel2 == synchLevel) continue;
			String message = "Amalgamate.Warn: To different sync levels " + synchLevel + " and " + synchLevel2 + " written for " + timeSeriesGroup;
			if (taskRunDescriptor == TaskRunDescriptor.NONE) {
				log.warn(message + " by " + systemActivityDescriptor);
			}
			else {
				log.warn(message + " by "  + taskRunDescriptor.getTaskDescriptor().getWorkflowId());
			}
			break;
		}
		TimeSeriesType type = timeSeriesGroup.getTimeSeriesType();
		if (type.isSimulated() && synchLevel == 1) {
			log.warn("Amalgamate.Warn: Synch level 1 is not allowed for simulated "+ timeSeriesGroup);
			return  0;
		}
		if (type.isExternal() && synchLevel == 0) {
			log.warn("Amalgamate.Warn: Synch level 0 is not allowed for external "+ timeSeriesGroup);
			return  1;
		}
		return synchLevel;
	}

	/**
	 * Same min/max computation as getJoinedPeriod over the whole array, compared with the expected
	 * period instead of building a new one.
	 */
	private static boolean joinedPeriodEquals(TimeSeriesBlob[] timeSeriesBlobs, Period joinedPeriod) {
		if (timeSeriesBlobs.length == 0) return joinedPeriod == Period.NEVER;
		Period period = timeSeriesBlobs[0].period;
		if (timeSeriesBlobs.length == 1) return joinedPeriod.equals(period);
		long startTime = period.getStartTime();
		long endTime = period.getEndTime();
		for (int i = 1; i < timeSeriesBlobs.length; i++) {
			Period period2 = timeSeriesBlobs[i].period;
			startTime = Math.min(startTime, period2.getStartTime());
			endTime = Math.max(endTime, period2.getEndTime());
		}
		return joinedPeriod.equals(startTime, endTime);
	}

	/**
	 * Latest external forecast time among blobs visible to the current system activity: what-if
	 * blobs of other activities, temporary series of other activities (unless includeTemporary)
	 * and disabled modifiers are skipped. Returns Long.MIN_VALUE when none qualify.
	 */
	public static long getLastExternalForecastTime(TimeSeriesBlob[] timeSeriesBlobs, SystemActivityDescriptor currentSystemActivityDescriptor, boolean includeTemporary) {
		Arguments.require.notNull(timeSeriesBlobs).notNull(currentSystemActivityDescriptor);
		long lastExternalForecastTime = Long.MIN_VALUE;
		for (TimeSeriesBlob blob: timeSeriesBlobs) {
			assert blob.timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
			if (blob.createdByWhatIf && blob.systemActivityDescriptor != currentSystemActivityDescriptor) continue;
			if (blob.timeSeriesGroup.getTimeSeriesType().isTemporary() && !includeTemporary &&
					blob.systemActivityDescriptor != currentSystemActivityDescriptor) continue;
			if (blob.modifierDescriptor != ModifierDescriptor.NONE && !blob.modifierDescriptor.isEnabled()) continue;
			if (blob.externalForecastingStartTime > lastExternalForecastTime) lastExternalForecastTime = blob.externalForecastingStartTime;
		}
		return lastExternalForecastTime;
	}

	public static long getLatestExpiryTime(TimeSeriesBlob[] timeSeriesBlobs, int startIdx, int length) {
		Arguments.require.notNullArrayWithValidPosLength(timeSeriesBlobs, startIdx, length);
		long latestExpiryTime = Long.MIN_VALUE;
		for (int i = startIdx, e = startIdx + length; i < e; i++) {
			TimeSeriesBlob blob = timeSeriesBlobs[i];
			if (blob.expiryTime > latestExpiryTime) latestExpiryTime = blob.expiryTime;
		}
		return latestExpiryTime;
	}

	/**
	 * Largest expiry span (expiry minus creation) in the range, starting at 0; blobs that never
	 * expire contribute Long.MAX_VALUE.
	 */
	public static long getMaxExpiryMillis(TimeSeriesBlob[] timeSeriesBlobs, int startIdx, int length) {
		Arguments.require.notNullArrayWithValidPosLength(timeSeriesBlobs, startIdx, length);
		long maxExpiryMillis = 0;
		for (int i = startIdx, e = startIdx + length; i < e; i++) {
			maxExpiryMillis = Math.max(maxExpiryMillis, timeSeriesBlobs[i].getExpiryTimeSpanMillis());
		}
		return maxExpiryMillis;
	}

	public boolean isOlderThan(TimeSeriesBlob blob) {
		return compareTo(blob) > 0;
	}

	public boolean isNewerThan(TimeSeriesBlob blob) {
		return compareTo(blob) < 0;
	}

	/**
	 * Modifiers sort first by the descriptor's top-to-bottom order. Otherwise newer creation time
	 * sorts first: with this created at 100 and the other at 200, Long.compare(200, 100) is 1, so
	 * this is "older". Ties fall back to system activity, partition and blob id, all in reversed
	 * order.
	 */
	@Override
	public int compareTo(TimeSeriesBlob blob) {
		if (this == blob) return 0;
		if (modifierDescriptor != ModifierDescriptor.NONE) {
			int result = ModifierDescriptor.topToBottomComparator(modifierDescriptor, blob.modifierDescriptor);
			if (result != 0) return result;
		}
		int result = Long.compare(blob.creationTime, this.creationTime);
		if (result != 0) return result;
		result = blob.systemActivityDescriptor.compareTo(systemActivityDescriptor);
		if (result != 0) return result;
		result = Integer.compare(blob.partition, this.partition);
		if (result != 0) return result;
		return Integer.compare(blob.blobId, this.blobId);
	}

	public long getRowId() {
		return rowId;
	}

	public long getTemporaryRowId() {
		return temporaryRowId;
	}

	/**
	 * The parameter is the id to set. Allowed moves: -1 to a temporary id (-2 or less), or either
	 * of those to a final id (0 or more). From -1, setting 42 is refused; from -5, setting 42
	 * works and temporaryRowId keeps -5; a second temporary id is refused.
	 */
	public void setRowId(long temporaryRowId) {
		Arguments.require.notEquals(-1L, temporaryRowId);
		if (saved) throw new IllegalStateException("blob is saved");
		if (deleted) throw new IllegalStateException("blob is deleted");
		if (blobId == -1) throw new IllegalStateException("blobId == -1");
		if (rowId >= 0) throw new IllegalStateException("final global row id already set");
		if (rowId <= -2 && temporaryRowId <= -2) throw new IllegalStateException("temporary global row id already set");
		if (rowId == -1 && temporaryRowId >= 0) throw new IllegalStateException("first set temporary global row id");
		if (temporaryRowId <= -2) this.temporaryRowId = temporaryRowId;
		this.rowId = temporaryRowId;
	}

	/**
	 * Only swaps in an equal Period instance, so the stored period never changes in value.
	 */
	void setPeriod(Period period) {
		Arguments.require.equals( this.period, period);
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

	/**
	 * Combines the activity id with the partition number and count; partition is -1 when the
	 * activity has no partitions.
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
	 * Drops one load of a sub-blob. When that sub-blob's count reaches zero on a saved,
	 * non-time-merged blob, its bytes are freed (the shared empty array is left in place). When
	 * all loads are gone on a saved blob, the header arrays and byte table are released too, so
	 * the next load rereads the header.
	 */
	void decrementLoadCounter(int index, AutoLock lock) {
		if ( loadCounters == null ||  loadCounters[index] == 0) throw new IllegalStateException("getLoadCounters(timeSeriesGroup) == 0");
		if (referenceCounter == 0) throw new IllegalStateException("referenceCounter == 0");
		assert lock.isHeldByCurrentThread();
		loadCounters[index]--;
		loadCounter--;
		if (!timeMerged && loadCounters[index] == 0 ) {
			if (saved && bytes != null && bytes[index] != Clasz.bytes.emptyArray()) {
				loadedSubBlobSize -= sizeOf(bytes[index]);
				bytes[index] = null;
			}
		}
		if (loadCounter == 0 && saved) {
			maxValues = null;
			constantFlags = null;
			loadCounters = null;
			if (!timeMerged) this.bytes = null;
		}
		assert referenceCounter >= loadCounter;
	}

	int incrementReferenceCounter(AutoLock lock) {
		assert lock.isHeldByCurrentThread();
		++referenceCounter;
		assert referenceCounter >= loadCounter;
		return referenceCounter;
	}

	/**
	 * The checks run before the decrement so a failure leaves the counter unchanged.
	 */
	void decrementReferenceCounter(AutoLock lock) {
		if (referenceCounter == 0) throw new IllegalStateException("referenceCounter == 0");
		if (referenceCounter - 1 < loadCounter) throw new IllegalStateException("!(referenceCounter - 1 >= loadCounter)");
		if (referenceCounter - 1 == 0 && !saved && !deleted) throw new IllegalStateException("referenceCounter -1 ==  0 && !saved");
		assert lock.isHeldByCurrentThread();
		--referenceCounter;
		assert referenceCounter >= loadCounter;
	}

	int getReferenceCounter(AutoLock lock) {
		assert lock.isHeldByCurrentThread();
		return referenceCounter;
	}

	/**
	 * Estimate that ignores queries: header arrays, one empty byte-array overhead per sub-blob,
	 * plus the payload without the header. Unsaved, failed, deleted or empty blobs return 0.
	 */
	public long getAdditionalLoadMemorySize() {
		if (!isLoadable()) return 0;
		return 0L
			+ getAdditionalLoadShallowMemorySize()
			+ ensembleMembers.size() * timeSeriesGroup.size() * getSizeOfPrimitiveArray(1, 0) // byte[] bytes[][]
			+ (size - getHeaderSize());
	}

	/**
	 * Per-query estimate: only queried sub-blobs are counted, using the real loaded length when
	 * known and the average payload per sub-blob otherwise; zero-length entries add nothing.
	 */
	private long getAdditionalLoadMemorySize(TimeSeriesQueries timeSeriesQueries) {
		if (timeSeriesQueries == TimeSeriesQueries.ALL) return  getAdditionalLoadMemorySize();
		Arguments.require.notNull(timeSeriesQueries);
		if (!isLoadable()) return 0;
		long memorySize = 0L;
		memorySize += getAdditionalLoadShallowMemorySize();
		int averageByteCount = getAverageByteCount();
		if (averageByteCount == 0) return memorySize;
		TimeSeriesGroup timeSeriesGroups = timeSeriesGroup;
		Ensemble ensembles = ensembleMembers;
		for (int i = 0, k = 0, s = ensembles.size(); i < s; i++) {
			EnsembleMember ensemble = ensembles.get(i);
			for (int j = 0, h = timeSeriesGroups.size(); j < h; ++j, ++k) {
				TimeSeriesGroup timeSeriesGroup = timeSeriesGroups.get(j);
				if (!timeSeriesQueries.contains(this, timeSeriesGroup, ensemble.asList())) continue;
				byte[] bytes = this.bytes == null ? null : this.bytes[k];
				int length = bytes == null ? averageByteCount : bytes.length;
				if (length == 0) continue;
				memorySize += getSizeOfPrimitiveArray(1, length);
			}
		}
		return memorySize;
	}

	/**
	 * Full estimate minus what is already held in memory, including header arrays only while
	 * something is loaded.
	 */
	private long getAdditionalLoadMemorySizeStillToLoad() {
		return getAdditionalLoadMemorySize() - getAdditionalLoadedMemorySize();
	}

	/**
	 * Like the per-query estimate but skips sub-blobs that already have loads. The header arrays
	 * are added only when nothing in this blob is loaded yet, since otherwise they are already in
	 * memory.
	 */
	private long getAdditionalLoadMemorySizeStillToLoad(TimeSeriesQueries timeSeriesQueries) {
		if (timeSeriesQueries == TimeSeriesQueries.ALL) return  getAdditionalLoadMemorySizeStillToLoad();
		if (!isLoadable()) return 0L;
		long memorySize = 0;
		int averageByteCount = getAverageByteCount();
		short[] loadCounters = this.loadCounters;
		byte[][] bytes = this.bytes;
		boolean loaded = false;
		Ensemble ensembles = ensembleMembers;
		TimeSeriesGroup timeSeriesGroups = timeSeriesGroup;
		for (int i = 0, k = 0, s = ensembles.size(); i < s; i++) {
			EnsembleMember ensemble = ensembles.get(i);
			for (int j = 0, h = timeSeriesGroups.size(); j < h; ++j, ++k) {
				if (loadCounters != null && loadCounters[k] > 0) {
					loaded = true;
					continue;
				}
				TimeSeriesGroup timeSeriesGroup = timeSeriesGroups.get(j);
				if (!timeSeriesQueries.contains(this, timeSeriesGroup, ensemble.asList())) continue;
				byte[] subBytes = bytes == null ? null : bytes[k];
				int length = subBytes == null ? averageByteCount : subBytes.length;
				if (length == 0) continue;
				memorySize += getSizeOfPrimitiveArray(1, length);
			}
		}

		if (!loaded) memorySize += getAdditionalLoadShallowMemorySize();
		return memorySize;
	}

	/**
	 * Size of the three per-sub-blob arrays plus the byte table; the table is left out when the
	 * header takes up the whole blob, meaning no sub-blob has bytes.
	 */
	public long getAdditionalLoadShallowMemorySize() {
		if (size == 0) return 0;
		long memorySize = 0L;
		final int k = ensembleMembers.size() * timeSeriesGroup.size();
		memorySize += getSizeOfPrimitiveArray(2, k); // loadCounters
		memorySize += getSizeOfPrimitiveArray(4, k); // maxValues;
		memorySize += getSizeOfPrimitiveArray(1, k); // constantFlags;
		if (size >= getHeaderSize()) memorySize += getShallowSizeOfObjectArray(k); // bytes
		return memorySize;
	}

	private long getAdditionalLoadedMemorySize() {
		long memorySize = 0L;
		if (loadCounter > 0) memorySize += getAdditionalLoadShallowMemorySize();
		if (bytes == null) return memorySize;
		for (byte[] bytes: this.bytes) {
			memorySize += sizeOf(bytes);
		}
		return memorySize;
	}

	@Override
	public long getMemorySize() {
		long memorySize = clasz.getShallowMemorySize()
				+ sizeOf(loadCounters)
				+ sizeOf(maxValues)
				+ sizeOf(constantFlags);
		if (bytes == null) return memorySize;
		memorySize += getShallowSizeOf(bytes);
		for (byte[] bytes: this.bytes) {
			memorySize += sizeOf(bytes);
		}
		return memorySize;
	}

	public long getLoadedSubBlobMemorySize(int index, AutoLock lock) {
		assert getLoadCounter(index, lock) > 0;
		if (bytes== null) return 0;
		return sizeOf(bytes[index]);
	}

	public long getLoadedSubBlobsMemorySize() {
		return loadedSubBlobSize;
	}

	/**
	 * With 4 sub-blobs, a 31-byte-plus header and 1,031 bytes in total, this gives 250; integer
	 * division rounds down.
	 */
	private int getAverageByteCount() {
		return (size - getHeaderSize()) / (ensembleMembers.size() * timeSeriesGroup.size());
	}

	/**
	 * Turns one sub-blob's bytes into an array. A passed recyclable array is reused only when its
	 * type matches and a display time step is given. Returns null when the data misses
	 * commonPeriod, when its times fall outside the stored period (the blob is then marked load
	 * failed), or when decoding fails.
	 */
	public TimeSeriesArray toTimeSeriesArray(TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember,
			TimeStep displayTimeStep, Geometry displayGeometry, TimeSeriesBlobs timeSeriesBlobs, byte[] bytes, RecyclableDataInputStream recycleableInputStream, TimeSeriesArray recyclableArray, Period commonPeriod) {
		Arguments.require.notNull(timeSeriesGroup)
				.notNullAndNotEmpty(bytes)
				.notEquals(8, bytes.length)
				.same(ModifierDescriptor.NONE, modifierDescriptor);
		try {
			SeekableByteArrayInputStream seekableInputStream = new SeekableByteArrayInputStream(bytes);
			if (recycleableInputStream == null) {
				recycleableInputStream = new RecyclableDataInputStream(seekableInputStream);
			}
			else {
				recycleableInputStream.setInputStream(seekableInputStream);
			}
			SeekableByteArrayInputStream seekableByteArrayInputStream;
			TimeSeriesBlobResource resource;
			// Without a blob store, no resource or seekable stream is passed on; with one, the
			// resource holds the bytes as non-expirable for the call and is cleared in the finally
			// block.
			if (timeSeriesBlobs == null) {
				seekableByteArrayInputStream = null;
				resource = null;
			}
			else {
				seekableByteArrayInputStream = seekableInputStream;
				resource = new TimeSeriesBlobResource(this, timeSeriesGroup, ensembleMember, timeSeriesBlobs);
				resource.setNonExpirableBytes(bytes);
			}
			TimeSeriesArray.Type type = timeSeriesGroup.getArrayType();
			try {
				TimeSeriesArray timeSeriesArray;
				if (recyclableArray == null || recyclableArray.getType() != type || displayTimeStep == null) {
					timeSeriesArray = new TimeSeriesArray(
						type, TimeSeriesHeader.NONE, displayTimeStep, recycleableInputStream, seekableByteArrayInputStream, resource, displayGeometry);
					if (!commonPeriod.isAnyTimeCommon(timeSeriesArray.getStartTime(), timeSeriesArray.getEndTime())) return null;
				}
				else {
					timeSeriesArray = recyclableArray;
					if (!timeSeriesArray.unmarshall(recycleableInputStream, seekableByteArrayInputStream, resource, displayGeometry, displayTimeStep, commonPeriod)) {
						return null;
					}
				}
				timeSeriesArray.setRequiredGeometry(displayGeometry);
				timeSeriesArray.setForecastTime(externalForecastingStartTime);
				if (!period.contains(timeSeriesArray.getStartTime(), timeSeriesArray.getEndTime())) {
					logError("Period in data base does not match period in blob, blob:" + timeSeriesArray.getPeriod() + " db:" +
							period + " " + rowId + " " + systemActivityDescriptor.getId()+ " " + blobId, null);
					markLoadFailed();
					return null;
				}
				return timeSeriesArray;
			}
			finally {
				if (resource != null) resource.setNonExpirableBytes(null);
			}
		}
		catch (GeometryMismatchException e) {
			assert displayGeometry != null;
			if (displayGeometry.getType() == GeometryType.PROFILE) {
				log.warn("DataStore.Warn: Profile geometry for location " + timeSeriesGroup.getLocationId() + " is changed in RegionConfigFiles/Branches.xml, can not read old profile");
			}
			else {
				log.warn("DataStore.Warn: Grid geometry for location " + timeSeriesGroup.getLocationId() + " is changed in RegionConfigFiles/Grids.xml, can not read old grid");
			}
			markLoadFailed();
			if (timeSeriesBlobs != null) {
				try {
					timeSeriesBlobs.delete(this);
				}
				catch (DataStoreException e2) {
					log.debug(e.getMessage(), e);
				}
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
				if (timeSeriesBlobs != null) timeSeriesBlobs.analyzeBlobCorruption(this, timeSeriesGroup, ensembleMember, bytes, e);
				logError("Can not unmarshal blob " + rowId + ":" + getIndex(timeSeriesGroup, ensembleMember) + ":" + systemActivityDescriptor.getId()+ ":" + blobId + ":" +
					timeSeriesGroup.getLocationId() + " " + ExceptionUtils.getMessage(e), e);

			}
			catch (DataStoreException ex) {
				logError(e.getMessage(), e);
			}
			if (timeSeriesBlobs != null && e.getMessage() != null && e.getMessage().contains("tag missing")) {
				timeSeriesBlobs.clearCaches();
			}
			markLoadFailed();
			return null;
		}
	}

	/**
	 * Does nothing after an earlier failure; otherwise a start time off the time step logs and
	 * marks the blob as failed.
	 */
	public void checkStartTime(TimeStep timeStep) {
		if (loadFailed) return;
		if (timeStep.isValidTime(period.getStartTime())) return;
		logError("Start time in database is not valid according to time step " + rowId + ":" + systemActivityDescriptor.getId()+ ":" + blobId + " " + new Date(period.getStartTime()) + " " + timeStep,
			null);
		markLoadFailed();
	}

	/**
	 * Reads the type byte written by the modifier constructor, then unmarshals scalar or coverage
	 * data according to the group; failures are logged and give null.
	 */
	public TimeSeriesModifier toTimeSeriesModifier(TimeSeriesGroup timeSeriesGroup, TimeStep displayTimeStep,
												   Geometry displayGeometry, byte[] bytes) {
		Arguments.require.notNull(bytes);
		if (modifierDescriptor == ModifierDescriptor.NONE) {
			throw new IllegalStateException("modifier == ModifierDescriptor.NONE; call toTimeSeriesArray");
		}
		try {
			try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes))) {
				TimeSeriesModifierType type = TimeSeriesModifierType.getByIntId(stream.readByte());
				TimeSeriesArray.Type timeSeriesArrayType = timeSeriesGroup.isScalarOrSample() ? TimeSeriesArray.Type.SCALAR : TimeSeriesArray.Type.COVERAGE;
				TimeSeriesModifier modifier = type.getUnmarshaller().unmarshal(
					timeSeriesArrayType, displayTimeStep, stream, displayGeometry);
				return modifier;
			}
		}
		catch (Exception e) {
			logError("Can not unmarshal blob " + rowId + ":" + systemActivityDescriptor.getId()+ ":" + blobId + ":" +
					timeSeriesGroup.getLocationId() + " " + ExceptionUtils.getMessage(e), e);
			return null;
		}
	}

	/**
	 * Repeats of the last message for this blob are not logged again, which keeps one broken blob
	 * from flooding the log on every read.
	 */
	private void logError(String message, Throwable t) {
		if (message == null) message = "";
		if (message.equals(lastErrorMessage)) return;
		log.error("LocalDataStore.Error: " +message, t);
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
	 * Only synch level 99 counts, and only for non-modifier rating curves, lookup tables or
	 * historical events.
	 */
	public boolean isRegionConfigBlob() {
		if (synchLevel != 99) return false;
		if (timeSeriesGroup.isModifier()) return false;
		if (timeSeriesGroup.getValueType() == TimeSeriesValueType.RATING_CURVE) return true;
		if (timeSeriesGroup.getValueType() == TimeSeriesValueType.LOOKUP_TABLE) return true;
		if (timeSeriesGroup.getTimeSeriesType() ==  TimeSeriesType.HISTORICAL_EVENT) return true;
		return false;
	}

	@SuppressWarnings({"SimplifiableIfStatement"})
	@Override
	public String toString() {
		List<Object> list = new ArrayList<>();
		if (!saved) list.add("unsaved");
		list.add(rowId);
		list.add(systemActivityDescriptor.getId());
		list.add(blobId);
		if (externalForecastingStartTime != Long.MIN_VALUE && externalForecastingStartTime != period.getStartTime()) list.add(new Date(externalForecastingStartTime));
		list.add(period);
		list.add(timeSeriesGroup);
		list.add(moduleInstanceId);
		if (ensembleMembers != Ensemble.ONLY_MAIN)list.add(ensembleMembers);
		return TextUtils.join(list, ':', '\0');
	}

	/**
	 * Returns the shared empty array for a blob with no payload or with only a header, the loaded
	 * array (or null for a sub-blob not yet loaded) when a table exists, and null when nothing is
	 * loaded yet.
	 */
	public byte[] getBytes( int index) {
		assert size > 0 || period.getDuration() == 0;
		if (size == 0) return Clasz.bytes.emptyArray();
		if (bytes != null) return bytes[index];
		return getOffsetsPos(ensembleMembers.size() * timeSeriesGroup.size()) == size ? Clasz.bytes.emptyArray() :  null;
	}

	/**
	 * A single-series single-member blob answers from the blob-level field; otherwise the header
	 * must be loaded, and Float.NEGATIVE_INFINITY is returned while it is not.
	 */
	public float getMaxValue(int index) {
		if (timeSeriesGroup.isSingular() && ensembleMembers.size() == 1) return maxValue;
		if (maxValues == null) return Float.NEGATIVE_INFINITY;
		return maxValues[index];
	}

	public float getMaxValue() {
		return maxValue;
	}

	/**
	 * Same pattern as getMaxValue(int), returning -128 while the per-sub-blob flags are not
	 * loaded.
	 */
	public byte getConstantFlag(int index) {
		if (timeSeriesGroup.isSingular() && ensembleMembers.size() == 1) return constantFlag;
		if (constantFlags == null) return -128;
		return constantFlags[index];
	}

	public byte getConstantFlag() {
		return constantFlag;
	}

	public boolean isLoadable() {
		if (!saved) return false;
		if (loadFailed) return false;
		if (deleted) return false;
		if (size == 0) return false;
		assert size != 1;
		return true;
	}

	/**
	 * False when the header is loaded with no byte table (every sub-blob empty) or when every
	 * entry is filled; otherwise true as soon as one missing sub-blob matches the queries.
	 */
	public boolean isLoadRequired(TimeSeriesQueries timeSeriesQueries) {
		Arguments.require.notNull(timeSeriesQueries);
		if (!isLoadable()) return false;
		byte[][] bytes = this.bytes;
		if (maxValues != null && bytes == null) return false;
		if (bytes != null && !ObjectArrayUtils.containsNull(bytes)) return false;
		TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
		Ensemble ensembles = this.ensembleMembers;
		for (int i = 0, k = 0, s = ensembles.size(); i < s; i++) {
			EnsembleMember ensemble = ensembles.get(i);
			for (int j = 0, h = timeSeriesGroup.size(); j < h; ++j, ++k) {
				TimeSeriesGroup timeSeriesGroup2 = timeSeriesGroup.get(j);
				if (bytes != null && bytes[k] != null) continue;
				if (!timeSeriesQueries.contains(this, timeSeriesGroup2, ensemble.asList())) continue;
				return true;
			}
		}
		return false;
	}

	int getLoadCounter(int subBlobIndex, AutoLock lock) {
		assert lock.isHeldByCurrentThread();
		return loadCounters == null ? 0 : this.loadCounters[subBlobIndex];
	}

	public int getLoadCounter( AutoLock lock) {
		assert lock.isHeldByCurrentThread();
		return loadCounter;
	}

	/**
	 * Flattened index is ensembleIndex * groupSize + seriesIndex; with 4 series, member 2 and
	 * series 1 give 9. A singular group has one series, so the member index is the result.
	 */
	public int getIndex(TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember) {
		Arguments.require.notNull(timeSeriesGroup)
				.notNull(ensembleMember)
				.isTrue(timeSeriesGroup.isResolved())
				.isTrue(timeSeriesGroup.isSingular())
				.not(this.timeSeriesGroup.isSingular() && this.timeSeriesGroup != timeSeriesGroup)
				.equals(timeSeriesGroup.isEnsemble(), ensembleMember != EnsembleMember.MAIN);

		int ensembleIndex = this.ensembleMembers.indexOf(ensembleMember);
		if (ensembleIndex == -1) throw new IllegalArgumentException("ensembleMembers.indexOf(ensembleMember) == -1");
		if (this.timeSeriesGroup.isSingular()) {
			return ensembleIndex;
		}
		int seriesIndex = this.timeSeriesGroup.getSingularGroupIndex(timeSeriesGroup);
		if (seriesIndex == -1) throw new IllegalArgumentException("timeSeriesGroup.getSingularGroupIndex(timeSeriesGroup) == -1");
		return ensembleIndex * this.timeSeriesGroup.size() + seriesIndex;
	}

	public boolean isTemporary() {
		return isTemporary(synchLevel, creationTime, expiryTime);
	}

	public boolean useTemporaryFile() {
		return isTemporary() || systemActivityDescriptor.isTemporary();
	}

	/**
	 * Never temporary when it never expires; otherwise either synch level 9 with an expiry at most
	 * one day plus ten seconds (86410000 ms) after creation, or the uncommitted level.
	 */
	public static boolean isTemporary(int synchLevel, long creationTime, long expiryTime) {
		if (expiryTime == Long.MAX_VALUE) return false;
		return (synchLevel == 9 && expiryTime - creationTime <= 86410000L) ||
				synchLevel == UNCOMMITTED_SYNC_LEVEL;
	}

	/**
	 * @param lock lock that must be held by the current thread
	 * @return the blob this blob was merged into, or null when it is not merged
	 */
	TimeSeriesBlob getMergedBlob(AutoLock lock) {
		assert lock.isHeldByCurrentThread();
		return mergedBlob;
	}

	/**
	 * @return the last blob in the chain of merged blobs that includes the data from this blob, or null when it is not merged
	 */
	public TimeSeriesBlob getDeepestMergedBlob() {
		TimeSeriesBlob mergedBlob = this.mergedBlob;
		if (mergedBlob == null) return null;
		while (true) {
			if (mergedBlob.mergedBlob == null) return mergedBlob;
			mergedBlob = mergedBlob.mergedBlob;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		// The hash is the blob id, so different hashes end the check early before the class and
		// field comparison.
		if (this.hashCode() != o.hashCode()) return false;
		if (TimeSeriesBlob.class != o.getClass()) return false;
		return equals((TimeSeriesBlob) o);
	}

	/**
	 * Identity is blob id, partition and system activity, matching hashCode.
	 */
	public boolean equals(TimeSeriesBlob timeSeriesBlob) {
		if (this == timeSeriesBlob) return true;
		if (timeSeriesBlob == null) return false;
		return blobId == timeSeriesBlob.blobId && partition == timeSeriesBlob.partition
				&& systemActivityDescriptor.equals(timeSeriesBlob.systemActivityDescriptor);
	}

	@Override
	public int hashCode() {
		return blobId;
	}

	/**
	 * Fills in bytes from a stream positioned at the blob start. A single series reads the whole
	 * stream as one array; a multi blob reads the header, checks the count, builds the header
	 * arrays once and then reads only the queried sub-blobs that are still missing.
	 */
	public void loadBytes(InputStream stream, TimeSeriesQueries timeSeriesQueries, AutoLock lock) throws IOException {
		Arguments.require.notNull(timeSeriesQueries).notNull(stream);
		if (!isLoadable()) throw new IllegalStateException("!isLoadable()");
		if (!isLoadRequired(timeSeriesQueries)) throw new IllegalStateException("!isLoadRequired(timeSeriesQueries)");
		// A chunked stream knows its real length, which replaces the stored size so offset and
		// size calculations match the stream.
		if (stream instanceof ChunkedByteArrayInputStream) size = (int) ((ChunkedByteArrayInputStream) stream).size();
		assert lock.isHeldByCurrentThread();
		assert mergedBlob == null;
		TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
		if (timeSeriesGroup.isSingular() && ensembleMembers.size() == 1) {
			int size = this.size;
			byte[] bytes = new byte[size];
			int readSize = tryReadFullyInterruptible(stream, bytes, 0, size);
			// A short read is kept at the length actually read and then checked by
			// validateSingularBytes.
			if (readSize < size) bytes = ByteArrayUtils.resize(bytes, readSize);
			validateSingularBytes(timeSeriesGroup, bytes);
			loadedSubBlobSize = (int) sizeOf(bytes);
			this.bytes = new byte[][]{bytes};
			return;
		}
		byte[] headerBytes = IOUtils.readBytes(stream, getHeaderSize());
		// A full TimeSeriesArray stream here means the data is single-series even though the
		// header shape expects several.
		if (isTimeSeriesArrayStream(headerBytes)) throw new IOException("Not a multiple blob stream");
		int k = getBlobCount(headerBytes);
		if (k != ensembleMembers.size() * timeSeriesGroup.size()) {
			throw new IOException("getBlobCount(headerBytes) != this.ensembleMembers.size() * this.timeSeriesGroup.size() " +
					k + " != " + ensembleMembers.size() * timeSeriesGroup.size() + " for " + this);
		}
		if (maxValues == null){
			maxValues = getMaxValues(headerBytes);
			constantFlags = getConstantFlags(headerBytes);
			bytes = initBytes(headerBytes, constantFlags);
		}
		byte[][] bytes = this.bytes;
		assert bytes != null || timeSeriesGroup.isScalarOrSample();
		if (bytes == null) return; // case with all single time series
		loadBytes(stream, headerBytes, timeSeriesQueries, timeSeriesGroup, bytes);
	}

	/**
	 * Accepts modifier bytes, an 8-byte time for a one-second period, or a TimeSeriesArray stream;
	 * anything else is reported as unreadable.
	 */
	private void validateSingularBytes(TimeSeriesGroup timeSeriesGroup, byte[] bytes) throws IOException {
		if (timeSeriesGroup.isModifier()) return;
		if (period.getDuration() == 1_000 && bytes.length == 8) return;
		if (isTimeSeriesArrayStream(bytes)) return;
		throw new IOException("Not a single blob stream " + bytes.length);
	}

	/**
	 * Walks the sub-blobs in index order and only skips forward, which relies on the offsets
	 * rising with the index as getPackedBytes writes them. currentPos tracks the stream position
	 * so each skip is the gap from the end of the previous read.
	 */
	private void loadBytes(InputStream stream, byte[] headerBytes, TimeSeriesQueries timeSeriesQueries, TimeSeriesGroup timeSeriesGroups, byte[][] bytes) throws IOException {
		int currentPos = headerBytes.length;
		for (int i = 0, k = 0, s = ensembleMembers.size(); i < s; i++) {
			EnsembleMember ensemble = ensembleMembers.get(i);
			for (int j = 0, h = timeSeriesGroups.size(); j < h; ++j, ++k) {
				TimeSeriesGroup timeSeriesGroups2 = timeSeriesGroups.get(j);
				if (bytes[k] != null) continue;
				if (!timeSeriesQueries.contains(this, timeSeriesGroups2, ensemble.asList())) continue;
				int subSize = getBytesSize(headerBytes, k);
				if (subSize < 1 && log.isDebugEnabled()) log.debug("Invalid value for blobSize");
				assert subSize > 0;
				int pos = getBytesPos(headerBytes, k);
				skipFullyInterruptible(stream, pos - currentPos);
				byte[] subBytes = new byte[subSize];
				int tryReadSize = tryReadFullyInterruptible(stream, subBytes, 0, subSize);
				// A read shorter than expected ends the load with EOFException; the tolerance of
				// one byte depends on where k lies relative to h.
				if (tryReadSize < (k < h - 1 ? subSize : subSize - 1)) throw new EOFException();
				assert tryReadSize != 0;
				if (tryReadSize != subSize) subBytes = ByteArrayUtils.resize(subBytes, tryReadSize);
				currentPos = pos + subSize;
				bytes[k] = subBytes;
				loadedSubBlobSize += sizeOf(subBytes);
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
	 * Max values sit right after the 4-byte count as k big-endian floats.
	 */
	private float[] getMaxValues(byte[] headerBytes) {
		int k = ensembleMembers.size() * timeSeriesGroup.size();
		float[] maxValues = new float[k];
		BinaryUtils.copy(headerBytes, 4, k * 4, maxValues, 0, k, ByteOrder.BIG_ENDIAN);
		return maxValues;
	}

	/**
	 * Flags follow the max values; an unknown flag is only accepted for sub-blobs longer than 8
	 * bytes, otherwise the header is rejected.
	 */
	private byte[] getConstantFlags(byte[] headerBytes) throws IOException {
		int k = ensembleMembers.size() * timeSeriesGroup.size();
		byte[] constantFlags = new byte[k];
		arraycopy(headerBytes, 4 + k * 4, constantFlags, 0, k);
		for (int i = 0; i < constantFlags.length; i++) {
			byte constantFlag = constantFlags[i];
			if (TimeSeriesArray.isValidFlag(constantFlag)) continue;
			if (constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN && getBytesSize(headerBytes, i) > 8) continue;
			throw new IOException("Unknown flag " + constantFlag);
		}
		return constantFlags;
	}

	/**
	 * When the header is the whole blob, every sub-blob is empty and null is returned, which needs
	 * a known flag per sub-blob (except for modifiers) and a scalar or sample type. Otherwise
	 * sub-blobs smaller than 8 bytes face the same checks, and those of size zero or less get the
	 * shared empty array so they already count as loaded.
	 */
	private byte[][] initBytes(byte[] headerBytes, byte[] constantFlags) throws IOException {
		if (getOffsetsPos(ensembleMembers.size() * timeSeriesGroup.size())== size) {
			for (byte constantFlag: constantFlags) {
				if (!timeSeriesGroup.isModifier() && constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN) throw new IOException("Constant flag is required for single time sub blob");
				if (!timeSeriesGroup.getValueType().isScalarOrSample()) throw new IOException("Empty byte array only allowed for scalars");
			}
			return null;
		}
		int k = ensembleMembers.size() * timeSeriesGroup.size();
		byte[][] bytes = new byte[k][];
		for (int i = 0; i < bytes.length; i++) {
			int subSize = getBytesSize(headerBytes, i);
			if (subSize < 8) {
				if (!timeSeriesGroup.isModifier() &&  constantFlags[i] == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN ) throw new IOException("Constant flag is required for single time sub blob");
				if (!timeSeriesGroup.getValueType().isScalarOrSample()) throw new IOException("Empty byte array only allowed for scalars");
				if (subSize <= 0) {
					bytes[i] = Clasz.bytes.emptyArray();
				}
			}
		}
		return bytes;
	}

	/**
	 * Offsets are 4-byte ints after the count (4), the max values (4k) and the flags (k).
	 */
	private int getBytesPos(byte[] headerBytes, int index) {
		int k = ensembleMembers.size() * timeSeriesGroup.size();
		return BinaryUtils.getInt(headerBytes, 	4 + k * 4 + k * 1 + index * 4);
	}

	/**
	 * Size is the distance to the next offset, or to the blob end for the last one; an offset
	 * equal to the blob size means an empty sub-blob. With k=2, size 172 and offsets 22 and 122,
	 * sizes are 100 and 50.
	 */
	private int getBytesSize(byte[] headerBytes, int i) {
		int bytesPos = getBytesPos(headerBytes, i);
		if (bytesPos == size) return 0;
		int bytesPosNext = (i + 1 < ensembleMembers.size() * timeSeriesGroup.size()) ? getBytesPos(headerBytes, i + 1) : size;
		return bytesPosNext - bytesPos;
	}

	private static int getBlobCount(byte[] headerBytes) {
		return BinaryUtils.getInt(headerBytes, 0);
	}

	public long getExpiryTimeSpanMillis() {
		return expiryTime == Long.MAX_VALUE ? Long.MAX_VALUE : expiryTime - creationTime;
	}

	/**
	 * Marshalling is skipped only for a single bare scalar whose extra attributes are all absent
	 * or zero, because its value and flag then fit in the constant fields.
	 */
	private static boolean isMarshalRequired(TimeSeriesArray blob) {
		if (!blob.isScalar()) return true;
		if (blob.size() > 1) return true;
		if (blob.containsComments()) return true;
		if (blob.containsUsers()) return true;
		if (blob.containsProperties()) return true;
		if (blob.containsRanges()) return true;
		assert blob.size() == 1;
		assert blob.getConstantFlag() != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;

		if (blob.getConstantFlagSource() != 0) return true;
		if (blob.getConstantColumnsFlagSource() != 0) return true;
		if (blob.getConstantValueSource() != 0) return true;
		if (blob.getConstantState() != 0) return true;
		return blob.getConstantOutOfDetectionRangeFlag() != 0;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Only unsaved blobs can be marked, and only once.
	 */
	public void markTimeMerged(AutoLock lock) {
		if (saved) throw new IllegalStateException("saved");
		if (timeMerged) throw new IllegalStateException("Blob is already marked as time merged");
		assert lock.isHeldByCurrentThread();
		timeMerged = true;
	}

	void markSaved(AutoLock lock) {
		if (saved) throw new IllegalStateException("Blob is already marked as saved");
		assert lock.isHeldByCurrentThread();
		saved = true;
	}

	void markUnsaved(AutoLock lock) {
		if (!saved) throw new IllegalStateException("Blob is already marked as unsaved");
		assert lock.isHeldByCurrentThread();
		saved = false;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setBlobHandle(long blobHandle) {
		Arguments.require.notNegative(blobHandle);
		if (this.blobHandle != -1 && this.blobHandle != blobHandle) throw new IllegalStateException("Blob handle can not be changed");
		if (deleted) throw new IllegalStateException("Blob is deleted");
		this.blobHandle = blobHandle;
	}

	void resetBlobHandle() {
		this.blobHandle = -1;
	}

	/**
	 * Activity, modifier and module instance are compared by reference; times and series group are
	 * left out on purpose for merging.
	 */
	boolean equalsIgnoreTimeSeriesGroupAndTimes(TimeSeriesBlob timeSeriesBlob) {
		if (timeSeriesBlob.systemActivityDescriptor != systemActivityDescriptor) return false;
		if (timeSeriesBlob.modifierDescriptor != modifierDescriptor) return false;
		if (timeSeriesBlob.externalForecastingStartTime != externalForecastingStartTime) return false;
		if (timeSeriesBlob.moduleInstanceId != moduleInstanceId) return false;
		return timeSeriesBlob.synchLevel == synchLevel;
	}

	/**
	 * Row estimate: series key columns, the fixed-size fields, and the LOB overhead above the
	 * payload, computed as getLobSize(size) - size.
	 */
	public long getDatabaseRowSizeWithoutBlob() {
		long rowSize = 0L;
		rowSize += getTimeSeriesGroupRowSize(timeSeriesGroup, moduleInstanceId, ensembleMembers); // iTimeSeries.gId
		rowSize += getDatabaseRowSizeWithoutBlobAndGroup(); // rest of fields
		rowSize += getLobSize(size) - size; // blob
		return rowSize;
	}

	/**
	 * Fixed per-field estimates; the partition column adds a separator, the partition digits,
	 * another separator and the count digits.
	 */
	public long getDatabaseRowSizeWithoutBlobAndGroup() {
		long rowSize = 0L;
		rowSize += 4; // column itemNr in table
		rowSize += systemActivityDescriptor.getIdLength() + 1; // partitions.pId
		if (partition != -1) {
			rowSize += 1 + TextUtils.getNumberOfDigits(partition) + 1 + TextUtils.getNumberOfDigits(systemActivityDescriptor.getPartitionCount()); // systemactivityPartitions.systemActivityIdsPId
		}
		rowSize += TextUtils.getNumberOfDigits(blobId) + 1; // blobId
		rowSize += 1;
		rowSize += modifierDescriptor == ModifierDescriptor.NONE ? 1 : TextUtils.getNumberOfDigits(modifierDescriptor.getModifierId()) + 1;
		rowSize += 5; // period.startTime.time.days
		rowSize += 5; // period.endTime.time.days
		rowSize += 16; // systemactivities.forecastDate
		rowSize += 9; // mFileHeaders.externalMin
		rowSize += 9; // mFileHeaders.externalMax
		rowSize += 8; // creationTime
		rowSize += 8; // expiryTime
		rowSize += 4; // synchLevel
		rowSize += 4; // useTemporaryTable
		rowSize += 4; // 4 bytes for each LOB
		rowSize += 4; // 4 bytes for each LOB
		return rowSize;
	}

	private static int getTimeSeriesGroupRowSize(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers) {
		int rowSize = 0;
		rowSize += getStringDiskSpace(moduleInstanceId, "none"); // iTimeSeries.mId
		rowSize += getStringDiskSpace(timeSeriesGroup.getParameterIdSequence(), "none"); // iTimeSeries.pId
		rowSize += getStringDiskSpace(timeSeriesGroup.getQualifierSetId(), null); // iTimeSeries.qualifierSetId
		rowSize += getStringDiskSpace(timeSeriesGroup.getLocationIdSequence(), null); // iTimeSeries.lId
		rowSize += getStringDiskSpace(timeSeriesGroup.getEncodedTimeStep(), null); // iTimeSeries.timeStep
		rowSize += getStringDiskSpace(timeSeriesGroup.getEncodedAggregationPeriod(), null); // iTimeSeries.aggregationPeriod
		rowSize += getStringDiskSpace(timeSeriesGroup.getEncodedCycle(), null); // iTimeSeries.cycle
		rowSize += 4; // iTimeSeries.noSubHeaders
		rowSize += 4; // iTimeSeries.hasForecasts
		// The packed ensemble id length is limited to 2000, plus one byte.
		rowSize += EnsembleMemberIdUtils.getPackedLength(ensembleMembers, 2000) + 1; // iTimeSeries.pEnsembleId
		return rowSize;
	}

	/**
	 * @return packed bytes format which is the TimeSeriesArrays for multiple blobs and full data bytes for single blob
	 */
	public byte[] getPackedBytes() {
		// All sub-blobs must be in memory. A single series returns its own bytes, or the shared
		// empty array when it has none; a multi blob is packed as count, max values, flags and,
		// when a byte table exists, offsets followed by the sub-blob bytes.
		if (isLoadRequired(TimeSeriesQueries.ALL)) throw new IllegalStateException("isLoadRequired(TimeSeriesQueries.ALL)");
		if (bytes == null && timeSeriesGroup.isSingular() && ensembleMembers.size() == 1) {
			assert size == 0;
			return Clasz.bytes.emptyArray();
		}
		if (timeSeriesGroup.isSingular() && ensembleMembers.size() == 1) {
			return bytes[0];
		}
		int k = ensembleMembers.size() * timeSeriesGroup.size();
		assert bytes == null || ObjectArrayUtils.countReference(bytes, Clasz.bytes.emptyArray()) < k;
		assert bytes == null || bytes.length == k;
		// Checked with an exception rather than only an assert so a mismatched header cannot be
		// written.
		if (this.maxValues.length != k) {
			throw new IllegalStateException("maxValues.length != ensembleMember.size() * timeSeriesGroup.size(), for " + rowId + " " + timeSeriesGroup);
		}
		assert this.maxValues.length == k;
		byte[] result = new byte[getPackedBytesSize()];
		int currentPos = 0;
		BinaryUtils.putInt(result, currentPos, k);
		currentPos += 4;
		BinaryUtils.copy(maxValues, 0, k, result, currentPos, k* 4, ByteOrder.BIG_ENDIAN);
		arraycopy(constantFlags, 0, result, currentPos+ k * 4, k);
		// With no byte table, the offsets are left out and the result is only the header up to the
		// offsets position.
		if (bytes == null) return result;
		// stream view
		int[] offsets = new int[k];
		// Sub-blob bytes start right after the offset table; with k=2 that is 14 + 8 = 22.
		currentPos = getOffsetsPos(k) + offsets.length * 4;
		for (int i = 0; i < k; i++) {
			offsets[i] = currentPos;
			currentPos += bytes[i].length;
		}
		BinaryUtils.copy(offsets, 0, k, result, getOffsetsPos(k), k * 4, ByteOrder.BIG_ENDIAN);
		for (int i = 0; i < k; i++) {
			arraycopy(bytes[i], 0, result, offsets[i], bytes[i].length);
		}
		return result;
	}

	/**
	 * With k=2 and sub-blobs of 100 and 50 bytes: 4 + 8 + 2 = 14, plus 8 for offsets, plus 150,
	 * gives 172. A single series with no bytes is 0.
	 */
	private int getPackedBytesSize() {
		assert !saved;
		assert !deleted;
		if (timeSeriesGroup.isSingular() && ensembleMembers.size() == 1  && bytes == null) return 0;
		int k = ensembleMembers.size() * timeSeriesGroup.size();
		int currentPos = getOffsetsPos(k);
		if (bytes == null) return currentPos;
		currentPos += k * 4;
		for (byte[] bytes: this.bytes) {
			currentPos += bytes.length;
		}
		return currentPos;
	}

	/**
	 * A single sub-blob has no header. Otherwise the offset table is counted only when the blob is
	 * longer than the part up to it; for k=3 that gives 19 without and 31 with.
	 */
	private int getHeaderSize() {
		int k = ensembleMembers.size() * timeSeriesGroup.size();
		if (k == 1) return 0;
		int size = getOffsetsPos(k);
		return size == this.size ? size : size + k * 4;
	}

	private static int getOffsetsPos(int k) {
		return 4 + k * 4 + k * 1;
	}

	/**
	 * Returns the common flag only when every entry matches; one difference yields
	 * CONSTANT_FLAG_UNKNOWN.
	 */
	private static byte getConstantFlag(byte[] constantFlags) {
		byte constantFlag = constantFlags[0];
		for (int i = 1; i < constantFlags.length; i++) {
			if (constantFlags[i] != constantFlag) return TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
		}
		return constantFlag;
	}

	private static boolean isPeriodShared(TimeSeriesBlob[] timeSeriesBlobs) {
		TimeSeriesBlob firstBlob = timeSeriesBlobs[0];
		for (int i = 1; i < timeSeriesBlobs.length; i++) {
			if (!timeSeriesBlobs[i].period.equals(firstBlob.period)) return false;
		}
		return true;
	}

	public static TimeSeriesBlob[] remainEnabledModifiers(TimeSeriesBlob[] timeSeriesBlobs) {
		return clasz.newArrayFromWhere(timeSeriesBlobs, blob -> blob.modifierDescriptor.isEnabled());
	}

	/**
	 * Stops adding once the total passes maxBytes and returns maxBytes + 1, so callers only learn
	 * that the budget is exceeded.
	 */
	public static long getAdditionalLoadMemorySizeStillToLoad(TimeSeriesBlob[] timeSeriesBlobs, TimeSeriesQueries timeSeriesQueries, long maxBytes) {
		long memorySize = 0;
		for (TimeSeriesBlob blob: timeSeriesBlobs) {
			memorySize += blob.getAdditionalLoadMemorySizeStillToLoad(timeSeriesQueries);
			if (memorySize > maxBytes) return maxBytes + 1;
		}
		return memorySize;
	}

	public static long getAdditionalLoadMemorySize(TimeSeriesBlob[] timeSeriesBlobs, TimeSeriesQueries timeSeriesQueries) {
		long memorySize = 0;
		for (TimeSeriesBlob blob: timeSeriesBlobs) {
			memorySize += blob.getAdditionalLoadMemorySize(timeSeriesQueries);
		}
		return memorySize;
	}

	/**
	 * First pass takes blobs averaging at most 1000 bytes per sub-blob, the second the larger
	 * ones, each stopping at the budget. Once the shared count exceeds maxBytes, the second pass
	 * stops at its first loadable blob too, so nothing more is added.
	 */
	public static TimeSeriesBlob[] getLoadableTillByteCount(TimeSeriesBlob[] timeSeriesBlobs, TimeSeriesQueries timeSeriesQueries, long maxBytes) {
		TimeSeriesBlob[] loadableBlobs = clasz.newArray(timeSeriesBlobs.length);
		long bytesCount = 0;
		int k = 0;
		for (TimeSeriesBlob blob: timeSeriesBlobs) {
			if (!blob.isLoadable()) continue;
			if (blob.getAverageByteCount() > 1_000) continue;
			bytesCount += blob.getAdditionalLoadMemorySize(timeSeriesQueries);
			if (bytesCount > maxBytes) break;
			loadableBlobs[k++] = blob;
		}
		// second pass for the larger blobs, small blobs were added first
		for (TimeSeriesBlob blob: timeSeriesBlobs) {
			if (!blob.isLoadable()) continue;
			if (blob.getAverageByteCount() <= 1_000) continue;
			bytesCount += blob.getAdditionalLoadMemorySize(timeSeriesQueries);
			if (bytesCount > maxBytes) break;
			loadableBlobs[k++] = blob;
		}
		return clasz.resizeArray(loadableBlobs, k);
	}

	/**
	 * Walks the range from its end backwards, so the last blobs are chosen first until the budget
	 * is passed.
	 */
	public static TimeSeriesBlob[] getLoadableTillByteCountReverse(TimeSeriesBlob[] timeSeriesBlobs, int startIndex, int length, TimeSeriesQueries timeSeriesQueries, long maxBytes) {
		TimeSeriesBlob[] loadableBlobs = clasz.newArray(timeSeriesBlobs.length);
		long bytesCount = 0;
		int k = 0;
		for (int i = startIndex + length - 1; i >= startIndex; i--) {
			TimeSeriesBlob blob =  timeSeriesBlobs[i];
			if (!blob.isLoadable()) continue;
			bytesCount += blob.getAdditionalLoadMemorySize(timeSeriesQueries);
			if (bytesCount > maxBytes) break;
			loadableBlobs[k++] = blob;
		}
		return clasz.resizeArray(loadableBlobs, k);
	}

	public static long getMemorySize(TimeSeriesBlob[] timeSeriesBlobs) {
		long memorySize = 0;
		for (TimeSeriesBlob blob: timeSeriesBlobs) {
			memorySize += blob.getMemorySize();
		}
		return memorySize;
	}

	public static long getDatabaseRowSize(TimeSeriesBlob[] timeSeriesBlobs) {
		long rowSize = 0;
		for (TimeSeriesBlob timeSeriesBlob: timeSeriesBlobs) {
			rowSize += timeSeriesBlob.getDatabaseRowSizeWithoutBlob();
			rowSize += timeSeriesBlob.size;
		}
		return rowSize;
	}

	/**
	 * Returns the input array itself when every blob needs loading, and a filtered copy otherwise.
	 */
	public static TimeSeriesBlob[] getLoadRequiredBlobs(TimeSeriesBlob[] timeSeriesBlobs, TimeSeriesQueries timeSeriesQueries  ) {
		if (!ObjectArrayUtils.anyMatch(timeSeriesBlobs, x -> !x.isLoadRequired(timeSeriesQueries))) return timeSeriesBlobs;
		return clasz.newArrayFromWhere(timeSeriesBlobs, blob -> blob.isLoadRequired(timeSeriesQueries));
	}

	public static TimeSeriesBlob[] get(TimeSeriesBlob[] timeSeriesBlobs, final int synchLevel) {
		if (!ObjectArrayUtils.anyMatch(timeSeriesBlobs, timeSeriesBlob -> timeSeriesBlob.synchLevel != synchLevel)) return timeSeriesBlobs;
		return clasz.newArrayFromWhere(timeSeriesBlobs, blob -> blob.synchLevel == synchLevel);
	}

	/**
	 * The input is not changed; a sorted copy is made only when the row ids are not already in
	 * ascending order.
	 */
	public static TimeSeriesBlob[] sortByRowId(TimeSeriesBlob[] timeSeriesBlobs) {
		if (isSortedByRowId(timeSeriesBlobs)) return timeSeriesBlobs;
		TimeSeriesBlob[] sortedTimeSeriesBlobs = clasz.copyOfArray(timeSeriesBlobs);
		Arrays.sort(sortedTimeSeriesBlobs, TimeSeriesBlob::rowIdComparator);
		return sortedTimeSeriesBlobs;
	}

	private static boolean isSortedByRowId(TimeSeriesBlob[] timeSeriesBlobs) {
		if (timeSeriesBlobs.length == 0) return true;
		long minRowId = timeSeriesBlobs[0].rowId;
		for (TimeSeriesBlob blob: timeSeriesBlobs) {
			long rowId = blob.rowId;
			if (rowId < minRowId) return false;
			minRowId = rowId;
		}
		return true;
	}

	public static void markDeleted(TimeSeriesBlob[] timeSeriesBlobs, AutoLock lock) {
		assert lock.isHeldByCurrentThread();
		for (TimeSeriesBlob blob: timeSeriesBlobs) blob.markDeleted(lock);
	}

	private static int getStringDiskSpace(CharSequence s, String valueIfNull) {
		if (s != null) return s.length() + 1;
		if (valueIfNull != null) return valueIfNull.length() + 1;
		return 1; // empty string for null
	}

	/**
	 * Estimates LOB storage: 0 gives 8, 50 gives 108, 1000 gives 1508, and 5000 rounds up to two
	 * 4096-byte pages for 8200.
	 */
	private static int getLobSize(int blobSize) {
		if (blobSize == 0) return 8;
		int threshold = 100;
		if (blobSize < threshold) return blobSize + 58;
		threshold = 4096;
		if (blobSize < threshold) return 3 * blobSize / 2 + 8;
		int minBlobSize = 4096;
		int pages = blobSize % minBlobSize == 0 ? blobSize / minBlobSize : blobSize / minBlobSize + 1;
		return pages * minBlobSize + 8;
	}

	public boolean isTimeMerged() {
		return timeMerged;
	}

	public static long[] getRowIds(TimeSeriesBlob[] timeSeriesBlobs) {
		long[] rowIds = new long[timeSeriesBlobs.length];
		for (int i = 0; i < rowIds.length; i++) {
			rowIds[i] = timeSeriesBlobs[i].rowId;
		}
		return rowIds;
	}

	public static int[] getBlobIds(TimeSeriesBlob[] timeSeriesBlobs) {
		int[] blobIds = new int[timeSeriesBlobs.length];
		for (int i = 0; i < blobIds.length; i++) {
			blobIds[i] = timeSeriesBlobs[i].blobId;
		}
		return blobIds;
	}

	private static SystemActivityDescriptor getCommonSystemActivityDescriptor(TimeSeriesBlob[] timeSeriesBlobs) {
		if (timeSeriesBlobs.length == 0) return null;
		SystemActivityDescriptor systemActivityDescriptor = timeSeriesBlobs[0].systemActivityDescriptor;
		for (int i = 1; i < timeSeriesBlobs.length; i++) {
			if (timeSeriesBlobs[i].systemActivityDescriptor != systemActivityDescriptor) return null;
		}
		return systemActivityDescriptor;
	}

	private static ObjectCounter<SystemActivityDescriptor> countSystemActivityDescriptors(TimeSeriesBlob[] timeSeriesBlobs) {
		ObjectCounter<SystemActivityDescriptor> systemActivityDescriptorObjectCounter = new ObjectCounter<>(2);
		for (TimeSeriesBlob timeSeriesBlob: timeSeriesBlobs) {
			systemActivityDescriptorObjectCounter.increment(timeSeriesBlob.systemActivityDescriptor);
		}
		return systemActivityDescriptorObjectCounter;
	}

	static void incrementLoadCounter(TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries, TimeSeriesBlobsCache blobsCache, TimeSeriesBlobsCache enableCache, AutoLock lock) {
		assert lock.isHeldByCurrentThread();
		for (TimeSeriesBlob blob: blobs) {
			blob.incrementLoadCounter(timeSeriesQueries, blobsCache, enableCache, lock);
		}
	}

	/**
	 * Registers loads for this blob in the caches. Each present sub-blob gets one load for
	 * blobsCache if it has none yet, and one more for enableCache when it matches the queries.
	 * Blobs that are unsaved, empty, deleted without time merge, have nothing loaded, or whose
	 * group is not queried are skipped.
	 */
	private void incrementLoadCounter(TimeSeriesQueries timeSeriesQueries, TimeSeriesBlobsCache blobsCache, TimeSeriesBlobsCache enableCache, AutoLock lock) {
		if (!this.saved) return;
		if (this.size == 0) return;
		if (this.deleted && !timeMerged) return;
		byte[][] bytes = this.bytes;
		if (bytes == null && maxValues == null) return;
		TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
		if (!timeSeriesQueries.contains(this.timeSeriesGroup)) return;
		short[] loadCounter = this.loadCounters;
		Ensemble ensembleMembers = this.ensembleMembers;
		int k2 = ensembleMembers.size() * timeSeriesGroup.size();
		if (loadCounter == null) {
			loadCounter = new short[k2];
			this.loadCounters = loadCounter;
		}
		int totalLoadCounter = this.loadCounter;
		int totalReferenceCounter = this.referenceCounter;
		boolean allLoaded = bytes == null || !ObjectArrayUtils.containsNull(bytes);
		// Fast path when nothing is counted yet, everything is loaded and all is queried: every
		// counter goes up by one together and the cache gets one entry with 65535 in place of a
		// sub-blob index.
		boolean allLoad = totalLoadCounter == 0 && allLoaded && timeSeriesQueries == TimeSeriesQueries.ALL;
		boolean allEnable = enableCache != null && allLoaded && timeSeriesQueries == TimeSeriesQueries.ALL;
		for (int i = 0, p = 0, m = ensembleMembers.size(); i < m; i++) {
			EnsembleMember ensembleMember = ensembleMembers.get(i);
			for (int j = 0, n = timeSeriesGroup.size(); j < n; ++j, ++p) {
				// With no byte table the header is loaded and every sub-blob is empty, so all
				// count as present.
				byte[] subBytes = bytes == null ? Clasz.bytes.emptyArray() : bytes[p];
				if (subBytes == null) continue;
				if (!allLoad && loadCounter[p] == 0) {
					++ totalReferenceCounter;
					++ totalLoadCounter;
					++loadCounter[p];
					blobsCache.add(this, p, lock);
				}
				if (!allEnable && enableCache != null && timeSeriesQueries.contains(this, timeSeriesGroup.get(j), ensembleMember.asList())) {
					++ totalReferenceCounter;
					++ totalLoadCounter;
					++loadCounter[p];
					enableCache.add(this, p, lock);
				}
			}
		}
		if (allLoad) {
			totalReferenceCounter += k2;
			totalLoadCounter += k2;
			ShortArrayUtils.increment(loadCounter, (short) 1);
			blobsCache.add(this, 65535, lock);
		}
		if (allEnable) {
			totalReferenceCounter += k2;
			totalLoadCounter += k2;
			ShortArrayUtils.increment(loadCounter, (short) 1);
			enableCache.add(this, 65535, lock);
		}
		this.loadCounter = totalLoadCounter;
		this.referenceCounter = totalReferenceCounter;
	}

	/**
	 * Row ids must be unique; a duplicate becomes IllegalArgumentException naming the blob.
	 */
	public static RowIdSet getRowIdSet(TimeSeriesBlob[] timeSeriesBlobs) {
		RowIdSet rowIdSet = new RowIdSet(timeSeriesBlobs.length);
		for (TimeSeriesBlob timeSeriesBlob: timeSeriesBlobs) {
			try {
				rowIdSet.extend(timeSeriesBlob.rowId);
			} catch (DuplicateException e) {
				throw new IllegalArgumentException("Duplicate blob " + timeSeriesBlob);
			}
		}
		return rowIdSet;
	}

	public static IntSet getTimeSeriesGroups(TimeSeriesBlob[] timeSeriesBlobs) {
		IntSet timeSeriesGroupIndexSet = new IntSet(Math.min(timeSeriesBlobs.length, 100));
		for (TimeSeriesBlob blob: timeSeriesBlobs) timeSeriesGroupIndexSet.add(blob.timeSeriesGroup.getIndex());
		return timeSeriesGroupIndexSet;
	}

	public static boolean containsNonTemporary(TimeSeriesBlob[] timeSeriesBlobs) {
		for (TimeSeriesBlob blob: timeSeriesBlobs) {
			if (!blob.isTemporary()) return true;
		}
		return false;
	}

	/**
	 * Null entries in the range are ignored; ranges of 0 or 1 blobs cannot have duplicates.
	 */
	public static boolean containsDuplicateRowIds(TimeSeriesBlob[] blobs, int arrayOffset, int length) {
		if (length <= 1) return false;
		RowIdSet duplicateCheckedRowIds = new RowIdSet(length);
		for (int i = arrayOffset, e = arrayOffset + length; i < e; i++) {
			TimeSeriesBlob blob = blobs[i];
			if (blob == null) continue;
			RowIdSet rowIdSet = duplicateCheckedRowIds;
			if (!rowIdSet.add(blob.rowId)) return true;
		}
		return false;
	}

	/**
	 * Period of one sub-blob as stored: Period.NEVER when there are no bytes, the blob period for
	 * the shared empty array, the stored instant for 8 bytes, and otherwise the period read from
	 * the array stream. Decode errors are analyzed, logged and give Period.NEVER.
	 */
	private Period getPeriod(TimeStep timeStep, TimeSeriesBlobs timeSeriesBlobs, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, boolean onlyReleased,
		RecyclableDataInputStream recyclableInputStream) throws DataStoreException {
		byte[] bytes = timeSeriesBlobs.getBytes(this, getIndex(timeSeriesGroup, ensembleMember), onlyReleased);
		if (bytes == null) return Period.NEVER;
		if (bytes.length <= 8) return bytes == Clasz.bytes.emptyArray() ? period : Period.create(BinaryUtils.getLong(bytes, 0));
		SeekableByteArrayInputStream seekableInputStream = new SeekableByteArrayInputStream(bytes);
		recyclableInputStream.setInputStream(seekableInputStream);
		TimeSeriesBlobResource resource = new TimeSeriesBlobResource(this, timeSeriesGroup, ensembleMember, timeSeriesBlobs);
		resource.setNonExpirableBytes(bytes);
		try {
			return TimeSeriesUtils.getPeriod(timeStep, recyclableInputStream, seekableInputStream, resource);
		}
		catch (Exception e) {
			try {
				timeSeriesBlobs.analyzeBlobCorruption(this, timeSeriesGroup, ensembleMember, bytes, e);
				logError("Can not unmarshal blob " + rowId + ":" + getIndex(timeSeriesGroup, ensembleMember) + ":" + systemActivityDescriptor.getId()+ ":" + blobId + ":" +
					timeSeriesGroup.getLocationId() + " " + ExceptionUtils.getMessage(e), e);

			}
			catch (DataStoreException ex) {
				logError(e.getMessage(), e);
			}
			return Period.NEVER;
		}
	}

	/**
	 * Value count of one sub-blob: 0 without bytes, 1 for 8 bytes or fewer, otherwise read from
	 * the stream; decode errors give 0.
	 */
	private int getSize(TimeSeriesBlobs timeSeriesBlobs, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, boolean onlyReleased,
			RecyclableDataInputStream recyclableInputStream) throws DataStoreException {
		byte[] bytes = timeSeriesBlobs.getBytes(this, getIndex(timeSeriesGroup, ensembleMember), onlyReleased);
		if (bytes == null) return 0;
		if (bytes.length <= 8) return 1;
		SeekableByteArrayInputStream seekableInputStream = new SeekableByteArrayInputStream(bytes);
		recyclableInputStream.setInputStream(seekableInputStream);
		TimeSeriesBlobResource resource = new TimeSeriesBlobResource(this, timeSeriesGroup, ensembleMember, timeSeriesBlobs);
		resource.setNonExpirableBytes(bytes);
		try {
			return TimeSeriesUtils.getSize(recyclableInputStream, seekableInputStream, resource);
		}
		catch (Exception e) {
			try {
				timeSeriesBlobs.analyzeBlobCorruption(this, timeSeriesGroup, ensembleMember, bytes, e);
				logError("Can not unmarshal blob " + rowId + ":" + getIndex(timeSeriesGroup, ensembleMember) + ":" + systemActivityDescriptor.getId()+ ":" + blobId + ":" +
					timeSeriesGroup.getLocationId() + " " + ExceptionUtils.getMessage(e), e);

			}
			catch (DataStoreException ex) {
				logError(e.getMessage(), e);
			}
			return 0;
		}
	}

	/**
	 * Sorts the member periods and joins them into bigger periods, starting a new one when the gap
	 * reaches 1000 time steps or the total reaches 100,000. With hourly steps, [0h,10h] and
	 * [5h,20h] overlap and join to [0h,20h]; a period 2000 hours later starts a new group.
	 * preventOverlap moves each emitted group's start past the previous group's end.
	 */
	public static Period[] getAmalgamatePeriods(TimeSeriesBlob[] timeSeriesBlobs, int startIdx, int length, TimeStep timeStep,
		TimeSeriesBlobs timeSeriesBlobs2, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, boolean onlyReleased, RecyclableDataInputStream recyclableInputStream) throws DataStoreException {
		Arguments.require.notNullArrayWithValidPosLength(timeSeriesBlobs, startIdx, length).notNull(timeSeriesGroup);
		if (length == 0) return Period.clasz.emptyArray();
		if (length == 1) return new Period[]{timeSeriesBlobs[startIdx].getPeriod(timeStep, timeSeriesBlobs2, timeSeriesGroup, ensembleMember, onlyReleased, recyclableInputStream)};
		Box<Period, Integer>[] results = new Box[length];
		for (int i = startIdx, e = i + length, j = 0; i < e; i++, j++) {
			TimeSeriesBlob timeSeriesBlob = timeSeriesBlobs[i];
			Period period = timeSeriesBlob.getPeriod(timeStep, timeSeriesBlobs2, timeSeriesGroup, ensembleMember, onlyReleased, recyclableInputStream);
			// Equidistant steps derive the count from the period; irregular steps must read the
			// bytes.
			int size = timeStep.isEquidistantMillis() ? timeStep.getNrOfTimesInPeriod(period) : timeSeriesBlob.getSize(timeSeriesBlobs2, timeSeriesGroup, ensembleMember, onlyReleased, recyclableInputStream);
			results[j] = new Box<>(period, size);
		}
		Arrays.sort(results, Comparator.comparing(Box::getObject0));
		Period[] amalgamatedMemberPeriods = Period.clasz.newArray(length);
		Box<Period, Integer> result = results[0];
		Period amalgamatedPeriod = result.getObject0();
		int timeStepCount = result.getObject1();
		Period prevAmalgamatePeriod = null;
		int j = 0;
		for (int k = 1; k < amalgamatedMemberPeriods.length; k++) {
			result = results[k];
			Period period2 = result.getObject0();
			// skip periods that are already covered
			if (prevAmalgamatePeriod != null && prevAmalgamatePeriod.contains(period2)) continue;
			if (amalgamatedPeriod.contains(period2)) continue;
			int timeStepCount2 = result.getObject1() + timeStepCount;
			int gapTimeStep = getGapTimeStepCount(amalgamatedPeriod, period2, timeStep);
			timeStepCount2 += gapTimeStep;
			if (gapTimeStep >= 1000 || timeStepCount2 >= 100_000) {
				Period noOverlapPeriod = preventOverlap(amalgamatedPeriod, prevAmalgamatePeriod, timeStep);
				if (noOverlapPeriod != Period.NEVER) {
					prevAmalgamatePeriod = noOverlapPeriod;
					amalgamatedMemberPeriods[j++] = prevAmalgamatePeriod;
				}
				amalgamatedPeriod = period2;
				timeStepCount = result.getObject1();
				continue;
			}
			timeStepCount = timeStepCount2;
			amalgamatedPeriod = amalgamatedPeriod.join(period2);
		}
		// last period does not need to be set prevAmalgamatePeriod, skip check to prevent overlap
		amalgamatedMemberPeriods[j++] = amalgamatedPeriod;
		return Period.clasz.resizeArray(amalgamatedMemberPeriods, j);
	}

	public static Period[] getPeriods(TimeSeriesBlob[] timeSeriesBlobs, int startIdx, int length, TimeStep timeStep,
			TimeSeriesBlobs timeSeriesBlobs2, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, boolean onlyReleased, RecyclableDataInputStream recyclableInputStream) throws DataStoreException {
		Arguments.require.notNullArrayWithValidPosLength(timeSeriesBlobs, startIdx, length).notNull(timeSeriesGroup);
		if (length == 0) return Period.clasz.emptyArray();
		Period[] periods = new Period[length];
		for (int i = startIdx, e = i + length, j = 0; i < e; i++) {
			TimeSeriesBlob timeSeriesBlob = timeSeriesBlobs[i];
			periods[j++] = timeSeriesBlob.getPeriod(timeStep, timeSeriesBlobs2, timeSeriesGroup, ensembleMember, onlyReleased, recyclableInputStream);
		}
		return periods;
	}

	/**
	 * Returns NEVER when the previous group already covers this one; otherwise a later-starting or
	 * instantaneous group is kept as is, and an overlapping one starts one step (or 1 ms for
	 * irregular steps) after the previous end.
	 */
	private static Period preventOverlap(Period amalgamatedPeriod, Period prevAmalgamatePeriod, TimeStep timeStep) {
		if (prevAmalgamatePeriod == null) return amalgamatedPeriod;
		if (prevAmalgamatePeriod.contains(amalgamatedPeriod)) return Period.NEVER;;
		if (amalgamatedPeriod.getDuration() == 0) return amalgamatedPeriod;
		if (amalgamatedPeriod.getStartTime() > prevAmalgamatePeriod.getEndTime()) return amalgamatedPeriod;
		long startTime = timeStep == IrregularTimeStep.INSTANCE ? prevAmalgamatePeriod.getEndTime() + 1 : timeStep.nextTime(prevAmalgamatePeriod.getEndTime());
		return new Period(startTime, amalgamatedPeriod.getEndTime());
	}

	/**
	 * No gap when the periods share a time, and never counted for irregular steps.
	 */
	private static int getGapTimeStepCount(Period amalgamatedPeriod, Period period, TimeStep timeStep) {
		if (amalgamatedPeriod.isAnyTimeCommon(period)) return 0;
		if (timeStep == IrregularTimeStep.INSTANCE) return 0;
		return timeStep.getNrOfTimesInPeriod(new Period(amalgamatedPeriod.getEndTime(), period.getStartTime()));
	}

	/**
	 * Adds a key per member and series; modifier blobs and removed series, which have index -1,
	 * are skipped.
	 */
	public static void findTimeSeriesKeys(TimeSeriesBlob[] timeSeriesBlobs, TimeSeriesKeys timeSeriesKeys) {
		for (TimeSeriesBlob timeSeriesBlob: timeSeriesBlobs) {
			TimeSeriesGroup timeSeriesGroups = timeSeriesBlob.timeSeriesGroup;
			if (timeSeriesGroups.isModifier()) continue;
			Ensemble ensembleMembers = timeSeriesBlob.ensembleMembers;
			for (int i = 0, s = ensembleMembers.size();  i < s; i++) {
				EnsembleMember ensembleMember = ensembleMembers.get(i);
				for (int j = 0, h = timeSeriesGroups.size(); j < h; ++j) {
					TimeSeriesGroup timeSeriesGroups2 = timeSeriesGroups.get(j);
					assert timeSeriesGroups2.isSingular();
					// removed groups have no index
					if (timeSeriesGroups2.getIndex() == -1) {
						assert timeSeriesGroups2.isRemoved();
						continue;
					}
					timeSeriesKeys.add(timeSeriesGroups2, timeSeriesBlob.moduleInstanceId, ensembleMember);
				}
			}
		}
	}

	/**
	 * Splits blobs into runs for separate transactions. A run ends when the running row size
	 * reaches maxTransactionByteCount or the system activity changes; temporary blobs of the same
	 * activity do not add to the size. With a limit of 100 and three blobs of 60, each blob ends
	 * up in its own run.
	 */
	public static TimeSeriesBlob[][] toDatabaseChunks(TimeSeriesBlob[] timeSeriesBlobs, long maxTransactionByteCount) {
		if (timeSeriesBlobs.length == 0) return new TimeSeriesBlob[][] { clasz.emptyArray()};
		if (timeSeriesBlobs.length == 1) return new TimeSeriesBlob[][] { timeSeriesBlobs};
		ArrayList<TimeSeriesBlob[]> timeSeriesBlobsList = null;
		int k = 0;
		int n = 0;
		long rowSize  = 0;
		SystemActivityDescriptor systemActivityDescriptor = timeSeriesBlobs[0].systemActivityDescriptor;
		for (int i = 0; i < timeSeriesBlobs.length; i++) {
			TimeSeriesBlob timeSeriesBlob = timeSeriesBlobs[i];
			++n;
			// dont start new chunk for temporary blobs,
			if (timeSeriesBlob.isTemporary() && systemActivityDescriptor == timeSeriesBlob.systemActivityDescriptor ||
					timeSeriesBlob.systemActivityDescriptor.isTemporary() && systemActivityDescriptor == timeSeriesBlob.systemActivityDescriptor) continue;
			rowSize += timeSeriesBlob.getDatabaseRowSizeWithoutBlob() + timeSeriesBlob.size;
			if (n == 1) continue;
			if ((rowSize < maxTransactionByteCount) && systemActivityDescriptor == timeSeriesBlob.systemActivityDescriptor) continue;
			if (timeSeriesBlobsList == null) timeSeriesBlobsList = new ArrayList<>();
			// Takes the n-1 blobs before the current one; the current blob starts the next run.
			timeSeriesBlobsList.add(clasz.copyOfArrayRange(timeSeriesBlobs, k, n-1));
			k = i;
			n = 1;
			rowSize = timeSeriesBlob.getDatabaseRowSizeWithoutBlob() + timeSeriesBlob.size;
			systemActivityDescriptor = timeSeriesBlob.systemActivityDescriptor;
		}
		if (timeSeriesBlobsList == null) return new TimeSeriesBlob[][] { timeSeriesBlobs};
		timeSeriesBlobsList.add(clasz.copyOfArrayRange(timeSeriesBlobs, k, n));
		return timeSeriesBlobsList.toArray(new TimeSeriesBlob[timeSeriesBlobsList.size()][]);
	}

	/**
	 * Periods are copied, sorted and then checked for overlap, so the blobs can be in any order.
	 */
	public static boolean containsOverlap(TimeSeriesBlob[] timeSeriesBlobs, int i, int length) {
		Period[] periods = Period.clasz.newArray(length);
		for (int j = 0, e = i + length; i < e; i++, j++) {
			TimeSeriesBlob timeSeriesBlob = timeSeriesBlobs[i];
			periods[j] = timeSeriesBlob.period;
		}
		Arrays.sort(periods);
		return Period.containsOverlap(periods);
	}

	/**
	 * Module instance and system activity are compared by reference, ensemble members by equals.
	 */
	public boolean timeSeriesEquals(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers, long externalForecastingStartTime, SystemActivityDescriptor systemActivityDescriptor) {
		if (this.timeSeriesGroup != timeSeriesGroup) return false;
		if (this.moduleInstanceId != moduleInstanceId) return false;
		if (!this.ensembleMembers.equals(ensembleMembers)) return false;
		// for external forecast, time series is split by external forecasting start time
		if (this.externalForecastingStartTime != externalForecastingStartTime) return false;
		return this.systemActivityDescriptor == systemActivityDescriptor;
	}

	public boolean timeSeriesEquals(TimeSeriesBlob timeSeriesBlob) {
		if (this.timeSeriesGroup != timeSeriesBlob.timeSeriesGroup) return false;
		if (this.moduleInstanceId != timeSeriesBlob.moduleInstanceId) return false;
		if (!this.ensembleMembers.equals(timeSeriesBlob.ensembleMembers)) return false;
		// for external historical, time series is split by external forecasting start time
		if (this.externalForecastingStartTime != timeSeriesBlob.externalForecastingStartTime) return false;
		return this.systemActivityDescriptor == timeSeriesBlob.systemActivityDescriptor;
	}

	public static TimeSeriesBlob[] get(TimeSeriesBlob[] timeSeriesBlobs, SystemActivityDescriptor systemActivityDescriptor) {
		return clasz.newArrayFromWhere(timeSeriesBlobs, blob -> blob.systemActivityDescriptor == systemActivityDescriptor);
	}

	/**
	 * Only unsaved blobs can be copied; the copy is also unsaved, keeps every other field and
	 * shares the arrays with this blob.
	 */
	public TimeSeriesBlob newBlobId(int blobId) {
		if (saved) throw new IllegalStateException();
		return new TimeSeriesBlob(rowId, temporaryRowId, systemActivityDescriptor, taskRunDescriptor, partition, blobId, synchLevel, modifierDescriptor, period,
				externalForecastingStartTime, creationTime, createdByWhatIf, expiryTime, timeSeriesGroup, moduleInstanceId,
				ensembleMembers, size, referenceCounter, loadCounter, false, lastErrorMessage, blobHandle, constantFlag, maxValue,
				constantFlags, maxValues, loadCounters, bytes, loadedSubBlobSize, loadFailed, deleted, timeMerged, mergedBlob);
	}
}
