/*
 * Wraps one stored row of time series data and holds either a single payload or a packed
 * multi-group blob. A singular payload is one marshalled array, one modifier or a bare 8-byte
 * start time. A packed blob has a header (group count, per-group max values, constant flags,
 * offsets) followed by the sub-blob bytes. Instances are built from database fields, from a new
 * TimeSeriesArray, from a TimeSeriesModifier, or by merging unsaved blobs into one plural blob.
 * Bytes are filled per sub blob by loadBytes and released through load and reference counters that
 * callers change while holding a shared lock. Static helpers estimate memory and database sizes,
 * filter and group blob arrays, and plan periods for amalgamation.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.ExtendedReentrantLock;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryMismatchException;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.coverage.GeometryUnavailableException;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.FilePointer;
import nl.ixvodex.util.io.RecyclableDataInputStream;
import nl.ixvodex.util.io.SeekableByteArrayInputStream;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * Wrapper around a database blob containing TimeSeriesArrays.
 */
public final class TimeSeriesBlob implements Comparable<TimeSeriesBlob>, Expirable, TaskRunDescriptorProvider,
        SystemActivityDescriptorProvider {
    private static final Logger log = Logger.getLogger(TimeSeriesBlob.class);

    /**
     * Upper bound of 256 * 1024 = 262144 bytes.
     */
    public static final long MAX_BLOB_SIZE = 256 * 1024;

    /**
     * Requires the caller's lock. It drops the handle and flags the blob deleted. Time-merged
     * blobs keep their bytes because other blobs share them. While any sub blob is still loaded,
     * the bytes stay until decrementLoadCounter brings the load counter to zero and releases them
     * there.
     */
    public void markDeleted(ReentrantLock lock) {
        assert lock.isHeldByCurrentThread();
        this.blobHandle = -1;
        this.deleted = true;
        if(timeMerged)
            return;

        if(loadCounter > 0) // Delete will be done through decrementLoadCounter
            return;
        this.bytes = null;
    }

    /**
     * A blob counts as deleted when it was marked so. It also counts when its task run is deleted
     * and the group is simulated or the blob came from a what-if run. Blobs of a deleted task run
     * in a non-simulated, non-what-if group stay alive.
     */
    public boolean isDeleted() {
        if(deleted)
            return true;
        if(!taskRunDescriptor.isDeleted())
            return false;
        if (timeSeriesGroup.getTimeSeriesType().isSimulated())
            return true;
        return createdByWhatIf;
    }

    public static final TimeSeriesBlob[] EMPTY_ARRAY = new TimeSeriesBlob[]{};
    /**
     * Orders ascending by localIntId without subtraction, so extreme ids cannot overflow;
     * sortByLocalIntId uses it.
     */
    private static final Comparator<TimeSeriesBlob> LOCAL_INT_ID_COMPARATOR = (TimeSeriesBlob a, TimeSeriesBlob b) ->
                    ((TimeSeriesBlob)a).localIntId == b.localIntId ? 0 : ((TimeSeriesBlob)a).localIntId > b.localIntId ? 1 : -1;

    /**
     * Orders ascending by blobId with the same three-way comparison.
     */
    public static final Comparator<TimeSeriesBlob> BLOB_ID_COMPARATOR = (TimeSeriesBlob a, TimeSeriesBlob b) ->
            ((TimeSeriesBlob) a).blobId == b.blobId ? 0 : ((TimeSeriesBlob) a).blobId > b.blobId ? 1 : -1;



    /**
     * -1 until assigned, values of -2 or lower are temporary ids, 0 and up are final ids;
     * setLocalIntId enforces that order.
     */
    private int localIntId;
    /**
     * Remembers the last temporary id after the final id has replaced it in localIntId.
     */
    private int temporaryLocalIntId;
    private final SystemActivityDescriptor systemActivityDescriptor;
    private final TaskRunDescriptor taskRunDescriptor;
    /**
     * -1 when the activity has no ensemble partitions, otherwise in 1..partition count, as the
     * database constructor checks.
     */
    private final int ensemblePartition;
    /**
     * -1 for a newly built blob until setBlobId assigns it once.
     */
    private int blobId;
    /**
     * 99 is treated as a config import by compareTo and isRegionConfigBlob, and
     * UNCOMMITTED_SYNC_LEVEL marks uncommitted data.
     */
    private int synchLevel;
    private final ModifierDescriptor modifierDescriptor;
    private Period period;
    /**
     * For the modifier constructor this is the modifier's valid time, for the array constructor
     * the array's forecast time.
     */
    private final long externalForecastingStartTime; // ExternalForecastTime is only used for EXTERNAL_FORECASTING TimeSeriesType, in all other cases it's Long.MIN_VALUE
    private final long creationTime;
    private final boolean createdByWhatIf;
    private final long expiryTime;
    private final TimeSeriesGroup timeSeriesGroup;
    /**
     * Total byte length of the stored blob. -1 means unknown, so the blob must be downloaded
     * separately. 0 means empty with no bytes at all.
     */
    private int size;
    private boolean downloadRequested = false;
    /**
     * Kept at or above loadCounter at all times; the asserts in each counter method check this.
     */
    private int referenceCounter = 0;
    /**
     * Sum of the entries of loadCounters; when it returns to zero the header arrays and, unless
     * time merged, the bytes are released.
     */
    private int loadCounter = 0;
    private boolean saved;
    private String lastErrorMessage = null;
    /**
     * -1 means no handle; setBlobHandle refuses to change a handle once it is set.
     */
    private long blobHandle;
    /**
     * 100 is the unknown flag (CONSTANT_FLAG_UNKNOWN in this class's own messages), which small
     * non-modifier blobs may not carry.
     */
    private final byte constantFlag;
    /**
     * NaN when no maximum is known; infinite values are rejected by the database constructor.
     */
    private final float maxValue;
    /**
     * Per sub blob header arrays of plural blobs; null until the header is read by loadBytes or
     * set by the merge constructor.
     */
    private byte[] constantFlags = null;
    private float[] maxValues = null;
    /**
     * One counter per sub blob, created lazily by incrementLoadCounter.
     */
    private short[] loadCounters = null;
    /**
     * One entry per sub blob. A null entry is not loaded yet. The shared
     * ByteArrayUtils.EMPTY_ARRAY instance marks an empty sub blob and is detected by identity. A
     * null outer array means nothing is held, or the blob is header only.
     */
    private byte[][] bytes = null;
    private boolean loadFailed = false;
    private volatile boolean deleted = false;
    /**
     * Set for unsaved blobs whose bytes are shared elsewhere; while set, markDeleted and
     * decrementLoadCounter never drop the byte arrays.
     */
    private boolean timeMerged = false;
    /**
     * The plural blob built from this one by the merge constructor, followed in chains by
     * getDeepestMergedBlob.
     */
    private TimeSeriesBlob mergedBlob = null;

    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(TimeSeriesBlob.class);
    public static final int UNCOMMITTED_SYNC_LEVEL = 90;

    /**
     * Constructs TimeSeriesBlob from the database fields.
     */
    public TimeSeriesBlob(final int localIntId, final SystemActivityDescriptor systemActivityDescriptor,
                          final TaskRunDescriptor taskRunDescriptor, final int ensemblePartition,
                          final int blobId, final int synchLevel, final ModifierDescriptor modifierDescriptor,
                          final Period period, final long externalForecastingStartTime, final long creationTime,
                          final long expiryTime, long blobHandle, final TimeSeriesGroup timeSeriesGroup,
                          final byte constantFlag, final float maxValue, final int size) {// data obtained from DB
        // A task run is demanded only for simulated groups whose blob is not a modifier.
        final boolean taskRunRequired = timeSeriesGroup != null && timeSeriesGroup.getTimeSeriesType().isSimulated() &&
                modifierDescriptor == ModifierDescriptor.NONE;
        // Checks that the ensemble partition agrees with the activity and task run, and that both
        // descriptors belong to the same activity. Period and times must be whole seconds and the
        // handle at least -1. The forecast start time may be present only for
        // EXTERNAL_FORECASTING. A size of 0 needs a zero-length period and a size of 8 at most
        // 1000 ms. Small non-modifier blobs need a known constant flag.
        Arguments.require.
                notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor).
                notNull(taskRunDescriptor).
                equals(systemActivityDescriptor.getEnsemblePartitionCount() == 0, ensemblePartition == -1).
                max(systemActivityDescriptor.getEnsemblePartitionCount(), ensemblePartition).
                not(systemActivityDescriptor.getEnsemblePartitionCount() != 0 && ensemblePartition < 1).
                not(taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getSystemActivityDescriptor().isPartitionedEnsembleRun() && ensemblePartition == -1).
                not(taskRunDescriptor != TaskRunDescriptor.NONE && !taskRunDescriptor.getSystemActivityDescriptor().isPartitionedEnsembleRun() && ensemblePartition != -1).
                notNull(modifierDescriptor).
                not(modifierDescriptor == ModifierDescriptor.NONE && timeSeriesGroup.isModifier()).
                notNull(period).
                roundedToWholeSeconds(period.getStartTime()).
                roundedToWholeSeconds(period.getEndTime()).
                notNegative(blobId).
                min(-1L, blobHandle).
                notNull(timeSeriesGroup).
                not(taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getSystemActivityDescriptor() != systemActivityDescriptor).
                not(modifierDescriptor != ModifierDescriptor.NONE && modifierDescriptor.getSystemActivityDescriptor() !=systemActivityDescriptor).
                not(taskRunRequired && taskRunDescriptor == TaskRunDescriptor.NONE).
                not(taskRunRequired && expiryTime > taskRunDescriptor.getExpiryTime()).
                notEquals(Float.NEGATIVE_INFINITY, maxValue).
                notEquals(Float.POSITIVE_INFINITY, maxValue).
                roundedToWholeSeconds(creationTime).
                not(timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING && externalForecastingStartTime == Long.MIN_VALUE).
                not(timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING && externalForecastingStartTime != Long.MIN_VALUE).
                roundedToWholeSeconds(externalForecastingStartTime).
                not(size == 0 && period.getDuration() > 0).
                not(size == 8 && period.getDuration() > 1000L).
                not(size != -1 && size <= 8 && constantFlag == 100 && !timeSeriesGroup.isModifier()). // empty blob or single time, should have constant flag
                not(!TimeSeriesArray.isValidFlag(constantFlag) && constantFlag != 100);
        assert expiryTime > DateUtils.YEAR1900;
        
        this.localIntId = localIntId;
        this.temporaryLocalIntId = -1;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.taskRunDescriptor = taskRunDescriptor;
        this.ensemblePartition = ensemblePartition;
        this.blobId = blobId;
        this.modifierDescriptor = modifierDescriptor;
        this.synchLevel = synchLevel;
        this.period = period;
        this.externalForecastingStartTime = externalForecastingStartTime;
        this.creationTime = creationTime;
        this.expiryTime = expiryTime;
        this.blobHandle = blobHandle;
        this.createdByWhatIf = taskRunDescriptor != TaskRunDescriptor.NONE &&
                taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE;

        this.maxValue = maxValue;
        this.constantFlag = constantFlag;

        this.timeSeriesGroup = timeSeriesGroup;
        // A one-byte blob is never valid; size is -1, 0, 8 or a real payload.
        assert size != 1;
        this.size = size;
        // Rows read from the database are saved from the start, which makes them loadable.
        this.saved = true;
    }

    /**
     * Sets the size of the blob; only allowed when the size is still unknown (-1) or equal to the supplied size.
     */
    public void setSize(final int size) {
        // Size may be set while unknown (-1) or to the value it already has; 1 is rejected
        // outright.
        Arguments.require.notNegative(size).notEquals(1, size). // 1 byte blobs are meaningless
            not(this.size != -1 && this.size != size);
        assert size > 100; // Constant blobs below 100 should be normally marshalled as constant value not blobs.
        this.size = size;
    }

    public boolean isDownloadRequested() {
        return this.downloadRequested;
    }

    public void setDownloadRequested(final boolean downloadRequested) {
        this.downloadRequested = downloadRequested;
    }


    /**
     * Returns true when the size of the blob is unknown (-1), the blob then has to be downloaded separately.
     */
    public boolean isDownloadRequired() {
        // Size -1 comes only from database rows whose blob bytes were not delivered with the row.
        return size == -1;
    }

    /**
     * Constructs a new unsaved TimeSeriesBlob from a TimeSeriesArray.
     */

    public TimeSeriesBlob(final SystemActivityDescriptor systemActivityDescriptor,
                          final TaskRunDescriptor taskRunDescriptor, final int ensemblePartition, final TimeSeriesArray array,
                          final TimeSeriesGroup timeSeriesGroup, final long creationTime, final long expiryTime, final int synchLevel) {
        // Checked before the argument validation so a null task run reaches the notNull check
        // instead of failing here.
        this.createdByWhatIf = taskRunDescriptor != null && taskRunDescriptor != TaskRunDescriptor.NONE &&
                taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE;
        // Reads as (group simulated) or (created by what-if), because && binds tighter than ||.
        final boolean taskRunRequired = timeSeriesGroup != null && timeSeriesGroup.getTimeSeriesType().isSimulated() || createdByWhatIf;
        // The array must be non-empty with a whole-second forecast time. The group must be
        // indexed, singular and not a modifier. Temporary types require synch level 9, and the
        // expiry may not outlast a required task run.
        Arguments.require.
                notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor).
                notNull(taskRunDescriptor).
                not(taskRunDescriptor == TaskRunDescriptor.NONE && timeSeriesGroup.getTimeSeriesType().isSimulated()).
                notNullAndNotEmpty(array).
                roundedToWholeSeconds(array.getForecastTime()).
                not(array.getForecastTime() == Long.MIN_VALUE && timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING).
                notNull(timeSeriesGroup).
                notEquals(-1, timeSeriesGroup.getIndex()).
                not(timeSeriesGroup.isPlural()).
                not(timeSeriesGroup.isModifier()).
                not(synchLevel != 9 && timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.TEMPORARY).
                not(taskRunRequired && expiryTime > taskRunDescriptor.getExpiryTime()).
                roundedToWholeSeconds(creationTime);
        assert expiryTime > DateUtils.YEAR1900;

        // Ids stay -1 until the store assigns them through setBlobId and setLocalIntId.
        this.localIntId = -1;
        this.temporaryLocalIntId = -1;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.taskRunDescriptor = taskRunDescriptor;
        this.ensemblePartition = ensemblePartition;
        this.blobId = -1;
        this.modifierDescriptor = ModifierDescriptor.NONE;
        // Widens the period to whole seconds. For example, start 10.5 s floors to 10 s and end
        // 20.2 s ceils to 21 s, so the period always covers the data.
        final long startTime = DateUtils.floorTimeToWholeSeconds(array.getStartTime());
        final long endTime = DateUtils.ceilTimeToWholeSeconds(array.getEndTime());
        this.period = new Period(startTime, endTime);
        this.externalForecastingStartTime = timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING ?
                array.getForecastTime() : Long.MIN_VALUE;
        this.creationTime = creationTime;
        this.expiryTime = expiryTime;
        this.synchLevel = synchLevel;
        this.timeSeriesGroup = timeSeriesGroup;

        // Value statistics

        final int indexOfMax = timeSeriesGroup.getValueType() == TimeSeriesValueType.RATING_CURVE ? -1 : // MaxValues cannot be computed for RatingCurveTimeSeries
                TimeSeriesUtils.indexOfMaxIncludeUNRELIABLES(array, 0, array.size());
        this.maxValue = indexOfMax == -1 ? Float.NaN : array.getMaxFloatValue(indexOfMax);
        assert !Float.isInfinite(this.maxValue);

        this.constantFlag = array.getConstantFlag();
        this.maxValues = null;
        this.constantFlags = null;

        assert array.size() > 1 || constantFlag != 100; // Constant flag is essential

        // Geometry is embedded only when the array has no required geometry to restore it from on
        // reading.
        final boolean storeGeometry = array.getRequiredGeometry() == null; // store the geometry in the blob when it is not known otherwise
        // Marshalled arrays keep their full byte form. Bare single scalar values skip marshalling,
        // and the constant flag then carries the value state.
        if(isMarshalRequired(array)) {
            this.bytes = new byte[][]{array.marshal(false, storeGeometry)};
            this.size = this.bytes[0].length;
        }
        else {
            // When the rounded period is not a single time, the exact start time is kept as 8
            // bytes. For example, 10.5 s gives period 10 s to 11 s, and the long keeps 10.5 s.
            if(!period.containsSingleTime()) {
                assert array.size() == 1;
                this.bytes = new byte[][]{BinaryUtils.toByteArray(new long[]{array.getStartTime()})};
                this.size = this.bytes[0].length;
                assert constantFlag != 100;
                if(constantFlag == 100)
                    throw new IllegalStateException("constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN");
            }
            else { // Empty blob should be marked as constant, and do not have it have a reference to a bytes array
                // A single time on a whole second needs no bytes, so size 0 makes isLoadable false
                // and getBytes return the empty array.
                this.bytes = null;
                this.size = 0;
                assert constantFlag != 100;
            }
        }
        this.saved = false;
        this.blobHandle = -1;
    }

    /**
     * Constructs a new unsaved TimeSeriesBlob for a TimeSeriesModifier.
     */
    public TimeSeriesBlob(final SystemActivityDescriptor systemActivityDescriptor,
                          final TaskRunDescriptor taskRunDescriptor, final int ensemblePartition, final ModifierDescriptor modifierDescriptor,
                          final TimeSeriesModifier timeSeriesModifier, final Period period, final TimeSeriesGroup timeSeriesGroup, final long creationTime) {

        // The period must equal the modifier's own period, the group must be an indexed singular
        // modifier group, and external forecasting modifiers need a real valid time. What-if task
        // runs are refused.
        Arguments.require.notNull(taskRunDescriptor).
            notNull(modifierDescriptor).notNull(timeSeriesModifier).
            notNull(period).
            roundedToWholeSeconds(period.getStartTime()).
            roundedToWholeSeconds(period.getEndTime()).
            equals(period, timeSeriesModifier.getPeriod()).
            notNull(timeSeriesGroup).notEquals(-1, timeSeriesGroup.getIndex()).not(timeSeriesGroup.isPlural()).
            isTrue(timeSeriesGroup.isModifier()).
            notNullAndNotSame(ModifierDescriptor.NONE, modifierDescriptor).
            not(timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING &&
                 modifierDescriptor.getValidTime() == Long.MAX_VALUE).
            not(taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getTaskDescriptor().
                    getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE).
            roundedToWholeSeconds(creationTime);
        assert modifierDescriptor.getValidTime() != Long.MIN_VALUE;
        this.createdByWhatIf = false; // Modifiers for what-if not supported yet

        this.localIntId = -1;
        this.temporaryLocalIntId = -1;
        this.blobId = -1;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.taskRunDescriptor = taskRunDescriptor;
        this.ensemblePartition = ensemblePartition;
        this.modifierDescriptor = modifierDescriptor;
        this.period = period;
        this.externalForecastingStartTime = timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING ?
                modifierDescriptor.getValidTime() : Long.MIN_VALUE;
        this.creationTime = creationTime;
        // Expiry and synch level come from the modifier descriptor instead of caller arguments.
        this.expiryTime = modifierDescriptor.getExpiryTime();
        this.synchLevel = modifierDescriptor.getSynchLevel();
        this.timeSeriesGroup = timeSeriesGroup;

        // Value statistics

        this.maxValue = Float.NaN;
        // Modifiers carry no value statistics, so the flag stays unknown and the max stays NaN.
        this.constantFlag = 100;
        this.maxValues = null;
        this.constantFlags = null;

        // Bytes

        try {
            // Layout is one type id byte followed by the modifier's own marshalled form;
            // toTimeSeriesModifier reads them back in that order.
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final FastDataOutputStream outputStream = new FastDataOutputStream(byteArrayOutputStream);
            outputStream.writeByte(timeSeriesModifier.getType().getIntId());
            try {
                timeSeriesModifier.marshall(outputStream);
            } finally {
                outputStream.close();
            }
            this.bytes = new byte[][]{byteArrayOutputStream.toByteArray()};
            this.size = this.bytes[0].length;
        } catch (IOException e) {
            // Only in-memory streams are written here, so an IOException is rethrown unchecked.
            throw new RuntimeException("IOException when writing to memory buffer, impossible", e); // NON-NLS
        }
        this.saved = false;
        this.blobHandle = -1;
    }

    /**
     * Merges unsaved blobs into one TimeSeriesBlob for the plural timeSeriesGroup.
     * The sub blobs are stored in the order of timeSeriesGroup.get(i).
     */
    public TimeSeriesBlob(final TimeSeriesGroup timeSeriesGroup, final TimeSeriesBlob[] timeSeriesBlobs, final Period joinedPeriod) {
        // The joined period must equal the hull of the sub-blob periods exactly, as
        // getJoinedPeriod would compute it.
        Arguments.require.notNull(timeSeriesGroup).notContainsNull(timeSeriesBlobs).
                notEquals(-1, timeSeriesGroup.getIndex()).
                not(timeSeriesGroup.isSingular()).
                notNull(joinedPeriod).
                roundedToWholeSeconds(joinedPeriod.getStartTime()).
                roundedToWholeSeconds(joinedPeriod.getEndTime()).
                isTrue(joinedPeriodEquals(timeSeriesBlobs, joinedPeriod));

        // Each blob must be unsaved and not deleted. Its groups, concatenated in array order, must
        // match the plural group position by position. For example, blobs with groups [A,B] and
        // [C] require the order A,B,C.
        int k = 0;
        for(int i = 0; i < timeSeriesBlobs.length; i ++ ) {
            final TimeSeriesBlob blob = timeSeriesBlobs[i];
            if(blob.saved)
                throw new IllegalStateException("timeSeriesBlobs" + '[' + i + ']' + ".isSaved()");
            if(blob.deleted)
                throw new IllegalStateException("timeSeriesBlobs" + '[' + i + ']' + ".isDeleted()");

            for(int j = 0, n = blob.timeSeriesGroup.size(); j < n; j++, k++)
                if(timeSeriesGroup.get(k) != blob.timeSeriesGroup.get(j))
                    throw new IllegalArgumentException("timeSeriesGroup.get(k) != blob.getTimeSeriesGroup().get(j)");
        }
        assert timeSeriesGroup.size() == k;

        // Every blob must share the first blob's activity, modifier, forecast start time and synch
        // level; only groups and periods may differ.
        final TimeSeriesBlob firstBlob = timeSeriesBlobs[0];
        for(int i = 1; i < timeSeriesBlobs.length; i ++ ) { // check if all blobs are compatible
            final TimeSeriesBlob blob = timeSeriesBlobs[i];
            if(!blob.equalsIgnoreTimeSeriesGroupAndTimes(firstBlob))
                throw new IllegalArgumentException("!blob.equalsIgnoreTimeSeriesGroupAndTimes(firstBlob)");
        }
        this.localIntId = -1;
        this.temporaryLocalIntId = -1;
        this.blobId = -1;

        // Common data

        this.timeSeriesGroup = timeSeriesGroup;
        this.systemActivityDescriptor = firstBlob.systemActivityDescriptor;
        this.taskRunDescriptor = firstBlob.taskRunDescriptor;
        this.ensemblePartition = firstBlob.ensemblePartition;
        this.modifierDescriptor = firstBlob.modifierDescriptor;
        this.period = joinedPeriod;
        this.externalForecastingStartTime = firstBlob.externalForecastingStartTime;
        this.creationTime = getMinCreationTime(timeSeriesBlobs);
        // Takes the latest sub-blob expiry. When every blob is temporary, it is capped at one day
        // (86400000 ms) after the earliest creation time.
        this.expiryTime = Math.min(getMaxExpiryTime(timeSeriesBlobs), allTemporary(timeSeriesBlobs) ? creationTime + 86400000L :
                Long.MAX_VALUE); // if any blob did stay permanent then the assumption is that the other blobs could be as well
        this.synchLevel = firstBlob.synchLevel;
        this.createdByWhatIf = firstBlob.createdByWhatIf;

        // Value statistics

        this.maxValues = new float[timeSeriesGroup.size()];
        this.constantFlags = new byte[timeSeriesGroup.size()];
        this.bytes = new byte[timeSeriesGroup.size()][];
        final boolean containsSingleTime = period.containsSingleTime();
        k = 0;
        for(TimeSeriesBlob blob : timeSeriesBlobs) {
            for(int j = 0, n = blob.timeSeriesGroup.size(); j < n; j++, k++) {
                // For a singular source, getMaxValue and getConstantFlag return the blob-level
                // values, so each sub blob keeps its own statistics.
                this.maxValues[k] = blob.getMaxValue(j);
                final byte constantFlag = blob.getConstantFlag(j);
                this.constantFlags[k] = constantFlag;
                byte[] bytes = blob.getBytes(j);
                // The empty-array check is by identity, so only the marker returned by getBytes
                // for empty blobs is replaced. The 8-byte start time keeps that sub blob's
                // position once periods are joined.
                if(!containsSingleTime && bytes == ByteArrayUtils.EMPTY_ARRAY) { // When the joined period does not contain a single time,
                                                                                 // an empty sub blob gets the start time of its own period as bytes
                    bytes = BinaryUtils.toByteArray(new long[]{blob.period.getStartTime()});
                }
                assert bytes != null;
                // A sub blob of at most 8 bytes has no data stream, so its constant flag must be
                // known.
                if(bytes != null && bytes.length <= 8 && constantFlag == 100) // Constant flag is essential
                    throw new IllegalArgumentException("bytes != null && bytes.length <= 8 && constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN");
                this.bytes[k] = bytes;
            }
        }
        assert timeSeriesGroup.size() == k;

        // When every sub blob is empty, no byte table is kept; the packed form then ends after the
        // flags, which is what getBytes and initBytes detect as header only.
        if(ObjectArrayUtils.countReference(this.bytes, ByteArrayUtils.EMPTY_ARRAY) == timeSeriesGroup.size())
            this.bytes = null;

        this.maxValue = FloatArrayUtils.maxSkipNaN(maxValues);
        final boolean periodShared = isPeriodShared(timeSeriesBlobs);
        // The merged blob gets a single constant flag only when all periods are equal and all
        // flags agree; otherwise it is unknown (100).
        this.constantFlag = periodShared ? getConstantFlag(this.constantFlags) : 100;

        // Size is the packed length that getPackedBytes will produce.
        this.size = getPackedBytesSize();
        this.saved = false;
        this.blobHandle = -1;

        // Back-links let getMergedBlob and getDeepestMergedBlob find the blob that now carries
        // this data.
        for(TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs)
            timeSeriesBlob.mergedBlob = this;
    }

    /**
     * Expects at least one blob; returns the earliest creation time.
     */
    private static long getMinCreationTime(TimeSeriesBlob[] timeSeriesBlobs) {
        long res = timeSeriesBlobs[0].creationTime;
        for(int i = 1; i < timeSeriesBlobs.length; i++) {
            final long creationTime = timeSeriesBlobs[i].creationTime;
            if(creationTime < res)
                res = creationTime;
        }
        return res;
    }

    /**
     * Expects at least one blob; returns the latest expiry time.
     */
    private static long getMaxExpiryTime(TimeSeriesBlob[] timeSeriesBlobs) {
        long res = timeSeriesBlobs[0].expiryTime;
        for(int i = 1; i < timeSeriesBlobs.length; i++) {
            final long expiryTime = timeSeriesBlobs[i].expiryTime;
            if(expiryTime > res)
                res = expiryTime;
        }
        return res;
    }

    /**
     * True for an empty array, since no blob contradicts it.
     */
    private static boolean allTemporary(TimeSeriesBlob[] timeSeriesBlobs) {
        for(TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs)
            if(!timeSeriesBlob.isTemporary())
                return false;
        return true;
    }

    public static Period getJoinedPeriod(final TimeSeriesBlob[] timeSeriesBlobs) {
        return getJoinedPeriod(timeSeriesBlobs, 0, timeSeriesBlobs.length);
    }

    /**
     * Returns the hull of the periods in the range, or Period.NEVER for an empty range. The first
     * period instance is returned when it already spans the hull. For example, 10:00-12:00 and
     * 11:00-14:00 give 10:00-14:00.
     */
    public static Period getJoinedPeriod(final TimeSeriesBlob[] timeSeriesBlobs, int pos, int length) {
        if(length == 0)
            return Period.NEVER;

        final Period firstPeriod = timeSeriesBlobs[pos].period;
        if(length == 1)
          return firstPeriod;

        long startTime = firstPeriod.getStartTime();
        long endTime = firstPeriod.getEndTime();
        for(int i = pos + 1, n = pos + length; i < n; i++) {
            final Period period = timeSeriesBlobs[i].period;
            startTime = Math.min(startTime, period.getStartTime());
            endTime = Math.max(endTime, period.getEndTime());
        }
        if(firstPeriod.equals(startTime, endTime))
            return firstPeriod;

        return new Period(startTime, endTime);
    }

    /**
     * Get the synch level of an amalgamate operation. The synch level of the first blob is taken, a warning is logged
     * when the synch levels differ.
     *
     * @param timeSeriesBlobs blobs with the same timeSeriesGroup, these are it's constituents.
     */
    public static int getAmalgamateSynchLevel(final TimeSeriesBlob[] timeSeriesBlobs, int pos, int length, TimeSeriesGroup timeSeriesGroup,
          SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor) {
        // Uses the first blob's level and warns only at the first differing one. It then forces
        // simulated groups from level 1 to 0 and external groups from level 0 to 1.
        Arguments.require.min(1, timeSeriesBlobs.length);

        final int res = timeSeriesBlobs[pos].synchLevel;
        for(int i = pos + 1, n = pos + length; i < n; i++ ) {
            int synchLevel = timeSeriesBlobs[i].synchLevel;
            if(synchLevel == res)
                continue;

            final String message = "Amalgamate.Warn: To different sync levels " + res + " and " + synchLevel + " written for " + timeSeriesGroup; // NON-NLS
            if(taskRunDescriptor == TaskRunDescriptor.NONE)
                log.warn(message + " by " + systemActivityDescriptor);
            else
                log.warn(message + " by " + taskRunDescriptor.getTaskDescriptor().getWorkflowId());

            break;
        }

        final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        if(timeSeriesType.isSimulated() && res == 1) {
            log.warn("Amalgamate.Warn: Synch level 1 is not allowed for simulated " + timeSeriesGroup);
            return 0;
        }

        if(timeSeriesType.isExternal() && res == 0) {
            log.warn("Amalgamate.Warn: Synch level 0 is not allowed for external " + timeSeriesGroup);
            return 1;
        }

        return res;
    }

    /**
     * True when any blob in the range was written by an archive integration activity.
     */
    public static boolean containsArchiveIntegration(TimeSeriesBlob[] timeSeriesBlobs, int pos, int length) {
        if(length == 0)
            return false;
        for(int i = pos, n = pos + length; i < n; i++ )
            if(timeSeriesBlobs[i].systemActivityDescriptor.getType() == SystemActivityType.ARCHIVE_INTEGRATION)
                return true;
        return false;
    }

    /**
     * Computes the same hull as getJoinedPeriod over the whole array and compares by value; an
     * empty array must pair with Period.NEVER.
     */
    private static boolean joinedPeriodEquals(TimeSeriesBlob[] timeSeriesBlobs, Period joinedPeriod) {
        if(timeSeriesBlobs.length == 0)
            return joinedPeriod == Period.NEVER;

        final Period firstPeriod = timeSeriesBlobs[0].period;
        if(timeSeriesBlobs.length == 1)
          return joinedPeriod.equals(firstPeriod);

        long startTime = firstPeriod.getStartTime();
        long endTime = firstPeriod.getEndTime();
        for(int i = 1; i < timeSeriesBlobs.length; i ++ ) {
            final Period period = timeSeriesBlobs[i].period;
            startTime = Math.min(startTime, period.getStartTime());
            endTime = Math.max(endTime, period.getEndTime());
        }
        return joinedPeriod.equals(startTime, endTime);
    }

    /**
     * Returns the latest forecast start time of blobs from the given what-if task run (NONE
     * accepts all), skipping disabled modifiers. It returns Long.MIN_VALUE when none qualify.
     */
    public static long getLastExternalForecastTime(TimeSeriesBlob[] timeSeriesBlobs, TaskRunDescriptor whatIfTaskRunDescriptor) {
        Arguments.require.notNull(timeSeriesBlobs).notNull(whatIfTaskRunDescriptor);

        long res = Long.MIN_VALUE;
        for(TimeSeriesBlob blob : timeSeriesBlobs) {
            assert blob.timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING;
            if((whatIfTaskRunDescriptor == TaskRunDescriptor.NONE || blob.taskRunDescriptor == whatIfTaskRunDescriptor)
               && (blob.modifierDescriptor == ModifierDescriptor.NONE || blob.modifierDescriptor.isEnabled())
               && blob.externalForecastingStartTime > res)
            res = blob.externalForecastingStartTime;
        }
        return res;
    }

    /**
     * Long.MIN_VALUE for an empty range.
     */
    public static long getLatestExpiryTime(TimeSeriesBlob[] timeSeriesBlobs, int pos, int length) {
        Arguments.require.notNull(timeSeriesBlobs).inArrayBounds(timeSeriesBlobs, pos, length);

        long res = Long.MIN_VALUE;
        for(int i = pos, n = pos + length; i < n; i++) {
            final TimeSeriesBlob blob = timeSeriesBlobs[i];
            if(blob.expiryTime > res)
                res = blob.expiryTime;
        }
        return res;
    }

    /**
     * compareTo sorts newest first, so a positive result means this blob is older.
     */
    public boolean isOlderThan(final TimeSeriesBlob blob) {
        return compareTo(blob) > 0;
    }

    public boolean isNewerThan(final TimeSeriesBlob blob) {
        return compareTo(blob) < 0;
    }

    /**
     * Orders newest first: modifiers from top to bottom, config imports last, then by descending creation time,
     * blob id, ensemble partition and task run id.
     */
    public int compareTo(final TimeSeriesBlob b) {
        // Modifier ordering applies only when this blob is a modifier; after that, config imports
        // (synch level 99) sort last.
        if(modifierDescriptor != ModifierDescriptor.NONE) {
            final int res = ModifierDescriptor.TOP_TO_BOTTOM_COMPARATOR.compare(modifierDescriptor, b.modifierDescriptor);
            if(res != 0)
                return res;
        }
        final boolean configImport = synchLevel == 99;
        final boolean bConfigImport = b.synchLevel == 99;
        if(configImport != bConfigImport)
            return configImport ? 1 : -1;

        // Later creation time, higher blob id and higher partition sort first.
        if(creationTime < b.creationTime)
            return 1;
        if(creationTime > b.creationTime)
            return -1;

        if(blobId < b.blobId)
            return 1;
        if(blobId > b.blobId)
            return -1;

        if(ensemblePartition < b.ensemblePartition)
            return 1;
        if(ensemblePartition > b.ensemblePartition)
            return -1;

        // Compares trailing numeric parts of the activity ids numerically, so "run10" sorts before
        // "run9" in this newest-first order.
        final int aTaskRunIntId = parsePostFixInt(systemActivityDescriptor.getId());
        final int bTaskRunIntId = parsePostFixInt(b.systemActivityDescriptor.getId());
        if(aTaskRunIntId < bTaskRunIntId)
            return 1;
        if(aTaskRunIntId > bTaskRunIntId)
            return -1;

        // Last resort: descending task run id
        final int res = b.systemActivityDescriptor.getId().compareTo(systemActivityDescriptor.getId());
        assert res != 0 || b == this || localIntId != b.localIntId;
        return res;
    }

    public int getLocalIntId() {
        return localIntId;
    }

    public int getTemporaryLocalIntId() {
        return temporaryLocalIntId;
    }

    /**
     * Allows only -1 to a temporary id (-2 or lower), and then a temporary id to a final id (0 or
     * higher). It requires an assigned blobId, an unsaved blob and no deletion. For example, -1 to
     * -5 to 42 is accepted, but -1 to 42 or -5 to -7 throws.
     */
    public void setLocalIntId(final int localIntId) {
        Arguments.require.notEquals(-1, localIntId);
        if(saved)
            throw new IllegalStateException("blob is saved");
        if(deleted)
            throw new IllegalStateException("blob is deleted");
        if(blobId == -1)
            throw new IllegalStateException("blobId == -1");
        if(this.localIntId >= 0)
            throw new IllegalStateException("final local int id already set");
        if(this.localIntId <= -2 && localIntId <= -2)
            throw new IllegalStateException("temporary local int id already set");
        if(this.localIntId == -1 && localIntId >=0)
            throw new IllegalStateException("first set temporary local int id");
        if(localIntId <= -2)
            this.temporaryLocalIntId = localIntId;
        this.localIntId = localIntId;
    }
    
    /**
     * Sets the blob id once, before saving and only while the blob is not deleted.
     */
    void setBlobId(final int blobId) {
        Arguments.require.notEquals(-1, blobId);
        if(this.blobId != -1)
            throw new IllegalStateException("blobId already set");
        if(saved)
            throw new IllegalStateException("blob is saved");
        if(deleted)
            throw new IllegalStateException("blob is deleted");
        this.blobId = blobId;
    }

    /**
     * Accepts only an equal period, which lets callers swap in a shared Period instance without
     * changing the value.
     */
    void setPeriod(final Period period) {
        Arguments.require.equals(this.period, period);
        this.period = period;
    }

    public SystemActivityDescriptor getSystemActivityDescriptor() {
        return systemActivityDescriptor;
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    public int getEnsemblePartition() {
        return ensemblePartition;
    }

    public int getBlobId() {
        return blobId;
    }

    public int getSynchLevel() {
        return synchLevel;
    }

    public void setSynchLevel(final int synchLevel) {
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
        return this.blobHandle;
    }

    /**
     * Must follow a matching increment under the same lock, and the reference counter is lowered
     * separately. When a sub blob's count hits zero its bytes are dropped, but the empty-array
     * marker stays. When all counts reach zero, the header arrays and non-merged bytes go as well.
     */
    void decrementLoadCounter(final int subBlobIndex, final ReentrantLock lock) {
        if(this.loadCounters == null || this.loadCounters[subBlobIndex] == 0)
            throw new IllegalStateException("getLoadCounters(timeSeriesGroup) == 0");
        if(this.referenceCounter == 0)
            throw new IllegalStateException("referenceCounter == 0");
        assert lock.isHeldByCurrentThread();
        this.loadCounters[subBlobIndex] --;
        this.loadCounter --;
        if(!timeMerged && this.loadCounters[subBlobIndex] == 0 && bytes != null) { // Time merged blobs share their bytes, so these are kept
            if(bytes[subBlobIndex] != ByteArrayUtils.EMPTY_ARRAY) {
                bytes[subBlobIndex] = null;
            }
        }
        if(this.loadCounter == 0) {
            this.maxValues = null;
            this.constantFlags = null;
            this.loadCounters = null;
            if(!timeMerged)
                this.bytes = null;
        }
        assert referenceCounter >= loadCounter;
    }

    /**
     * Returns the new count so callers can see whether this was the first reference.
     */
    int incrementReferenceCounter(final ReentrantLock lock) {
        assert lock.isHeldByCurrentThread();
        this.referenceCounter ++;
        assert referenceCounter >= loadCounter;
        return referenceCounter;
    }

    /**
     * Refuses to drop below the load counter. It also refuses to drop the last reference of a blob
     * that is neither saved nor deleted.
     */
    void decrementReferenceCounter(final ReentrantLock lock) {
        if(this.referenceCounter == 0)
            throw new IllegalStateException("referenceCounter == 0");
        if(referenceCounter - 1 < loadCounter)
            throw new IllegalStateException("!(referenceCounter - 1 >= loadCounter)");
        if(referenceCounter - 1 == 0 && !saved && !deleted)
            throw new IllegalStateException("referenceCounter -1 ==  0 && !saved");
        assert lock.isHeldByCurrentThread();
        this.referenceCounter--;
        assert referenceCounter >= loadCounter;
    }

    int getReferenceCounter(final ReentrantLock lock) {
        assert lock.isHeldByCurrentThread();
        return this.referenceCounter;
    }

    /**
     * Estimates the memory that loading all sub blobs would add. For example, a plural group of 3
     * with size 1000 has header 31 bytes (19 plus 3 offsets), so 969 data bytes are counted.
     */
    public long getAdditionalLoadMemorySize() {
        if(!isLoadable())
            return 0L;
        long res = 0L;
        res += getAdditionalLoadShallowMemorySize();
        res += timeSeriesGroup.size() * MemorySizeUtils.getSizeOfPrimitiveArray(1, 0);
        long byteSize = size - getHeaderSize();
        res += byteSize;
        return res;
    }

    /**
     * Counts only the sub blobs the queries select. It uses the real length of loaded ones and the
     * average length for the rest. The total is accumulated in an int.
     */
    private long getAdditionalLoadMemorySize(final TimeSeriesQueries timeSeriesQueries) {
        if(timeSeriesQueries == TimeSeriesQueries.ALL)
            return getAdditionalLoadMemorySize();
        Arguments.require.notNull(timeSeriesQueries);
        if(!isLoadable())
            return 0L;
        int res = 0;
        res += getAdditionalLoadShallowMemorySize();
        final int averageByteCount = getAverageByteCount();
        if(averageByteCount == 0)
            return res;
        final int n = timeSeriesGroup.size();
        for(int i = 0; i < n; i++) {
            if(timeSeriesQueries.contains(this, timeSeriesGroup.get(i))) {
                final byte[] array = bytes == null ? null : bytes[i];
                final int byteSize = array == null ? averageByteCount : array.length;
                if(byteSize != 0) {
                    res += MemorySizeUtils.getSizeOfPrimitiveArray(1, byteSize);
               }
            }
        }
        return res;
    }

    private long getAdditionalLoadMemorySizeStillToLoad() {
        return getAdditionalLoadMemorySize() - getAdditionalLoadedMemorySize();
    }

    /**
     * Skips sub blobs already loaded and adds the header arrays only when none of them is loaded
     * yet, giving the extra memory a load would cost now.
     */
    private long getAdditionalLoadMemorySizeStillToLoad(final TimeSeriesQueries timeSeriesQueries) {
        if(timeSeriesQueries == TimeSeriesQueries.ALL)
            return getAdditionalLoadMemorySizeStillToLoad();
        if(!isLoadable())
            return 0L;
        final int averageByteCount = getAverageByteCount();
        final short[] loadCounters = this.loadCounters;
        final byte[][] bytes = this.bytes;
        int res = 0;
        boolean loaded = false;
        final int n = timeSeriesGroup.size();
        for(int i = 0; i < n; i++) {
            if(loadCounters != null && loadCounters[i] > 0) {
                loaded = true;
                continue;
            }
            if(timeSeriesQueries.contains(this, timeSeriesGroup.get(i))) {
                byte[] array = bytes == null ? null : bytes[i];
                int byteSize = array == null ? averageByteCount : array.length;
                if(byteSize != 0) {
                    res += MemorySizeUtils.getSizeOfPrimitiveArray(1, byteSize);
               }
            }
        }
        if(!loaded)
            res += getAdditionalLoadShallowMemorySize();
        return res;
    }

    /**
     * An estimation of the memory used for loading in addition to the loaded data itself.
     */
    public long getAdditionalLoadShallowMemorySize() {
        // Empty blobs load nothing. Otherwise it counts arrays of 2, 4 and 1 bytes per group,
        // matching the short load counters, float max values and byte flags. The byte table is
        // added only when offsets exist.
        if(size == 0)
            return 0;

        int res = 0;
        res += MemorySizeUtils.getSizeOfPrimitiveArray(2, timeSeriesGroup.size());
        res += MemorySizeUtils.getSizeOfPrimitiveArray(4, timeSeriesGroup.size());
        res += MemorySizeUtils.getSizeOfPrimitiveArray(1, timeSeriesGroup.size());
        if(size >= getHeaderSize()) {
            res += MemorySizeUtils.getShallowSizeOfObjectArray(timeSeriesGroup.size());
        }
        return res;
    }
    
    /**
     * Counts header arrays only while something is loaded, then the held byte arrays.
     */
    private long getAdditionalLoadedMemorySize() {
        long res = 0L;
        if(loadCounter > 0)
            res += getAdditionalLoadShallowMemorySize();
        final byte[][] bytes = this.bytes;
        if(bytes == null)
            return res;
        for(byte[] array : bytes)
            res += MemorySizeUtils.sizeOf(array);
        return res;
    }

    /**
     * The object itself, plus any counter and header arrays and the held byte arrays.
     */
    public long getMemorySize() {
        long res = SHALLOW_MEMORY_SIZE;
        res += MemorySizeUtils.sizeOf(loadCounters);
        res += MemorySizeUtils.sizeOf(maxValues);
        res += MemorySizeUtils.sizeOf(constantFlags);
        final byte[][] bytes = this.bytes;
        if(bytes == null)
            return res;
        res += MemorySizeUtils.getShallowSizeOf(bytes);
        for(byte[] array : bytes)
            res += MemorySizeUtils.sizeOf(array);

        return res;
    }
    
    /**
     * For example, size 1000 with header 31 over 3 groups gives 323. Singular blobs have header 0,
     * so the whole size counts.
     */
    private int getAverageByteCount() {
        return (size - getHeaderSize()) / timeSeriesGroup.size();
    }

    /**
     * @param timeStep required for recycling of an already used time series array, when null a new array is created.
     * @param recyclable already constructed TimeSeriesArray, only used when it has the right type and a time step
     *                   is supplied.
     */
    public TimeSeriesArray toTimeSeriesArray(final TimeSeriesGroup timeSeriesGroup,
                             final TimeStep timeStep, final Geometry defaultGeometry, final TimeSeriesBlobs timeSeriesBlobs,
                             final byte[] bytes,
                             final RecyclableDataInputStream recyclableDataInputStream, TimeSeriesArray recyclable) {
        // Needs non-empty bytes that are not a bare 8-byte time, and works only for non-modifier
        // blobs.
        Arguments.require.notNull(timeSeriesGroup).notNullAndNotEmpty(bytes).notEquals(8, bytes.length).
                same(ModifierDescriptor.NONE, modifierDescriptor);
        TimeSeriesArray res;
        try {
            final SeekableByteArrayInputStream byteArrayInputStream = new SeekableByteArrayInputStream(bytes);
            final RecyclableDataInputStream in;
            // Reusing the caller's data stream avoids a new wrapper per call; only its underlying
            // input is replaced.
            if(recyclableDataInputStream == null) {
                in = new RecyclableDataInputStream(byteArrayInputStream);
            }
            else {
                in = recyclableDataInputStream;
                in.setInputStream(byteArrayInputStream);
            }
            final TimeSeriesBlobResource resource;
            final FilePointer filePointer;
            // A resource and file pointer are attached only when a blob collection is given. The
            // bytes are marked non-expirable just while unmarshalling and are released in the
            // finally block.
            if(timeSeriesBlobs == null) {
                resource = null;
                filePointer = null;
            }
            else {
                filePointer = byteArrayInputStream;
                resource = new TimeSeriesBlobResource(this, timeSeriesGroup, timeSeriesBlobs);
                resource.setNonExpirableBytes(bytes);
            }

            final TimeSeriesArray.Type type = timeSeriesGroup.getArrayType();
            try {
                // An existing array is reused only when it is of the right type and a time step is
                // supplied.
                if(recyclable == null || recyclable.getType() != type || timeStep == null)
                    res = new TimeSeriesArray(type, TimeSeriesHeader.NONE, timeStep, in, filePointer, resource, defaultGeometry);
                else
                    (res = recyclable).unmarshall(in, filePointer, resource, defaultGeometry, timeStep);
                res.setRequiredGeometry(defaultGeometry);
                res.setForecastTime(externalForecastingStartTime);
                // Data outside the database period marks the load as failed, so isLoadable later
                // returns false and the blob is not read again.
                if(!period.contains(res.getStartTime(), res.getEndTime())) {
                    logError("Period in data base does not match period in blob, blob:" + res.getPeriod() + " db:" + period + ' ' +
                            localIntId + ' ' + systemActivityDescriptor.getId() + ' ' + blobId, null);
                    markLoadFailed();
                    return null;
                }
            } finally {
                if(resource != null)
                    resource.setNonExpirableBytes(null);
            }
        } catch (GeometryMismatchException e) {
            assert defaultGeometry != null;
            if(defaultGeometry.getType() == GeometryType.PROFILE)
                log.warn("DataStore.Warn: Profile geometry for location " + timeSeriesGroup.getLocationId() + " is changed in " +
                        "RegionConfigFiles/Branches.xml, can not read old profile");
            else
                log.warn("DataStore.Warn: Grid geometry for location " + timeSeriesGroup.getLocationId() + " is changed in " +
                        "RegionConfigFiles/Grids.xml, can not read old grid");
            markLoadFailed();
            if(timeSeriesBlobs != null)
                timeSeriesBlobs.delete(this);
            return null;
        } catch (GeometryUnavailableException e) {
            if(timeSeriesGroup.getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE)
                log.warn("DataStore.Warn: Profile geometry for location " + timeSeriesGroup.getLocationId() +
                        " is no longer available in RegionConfigFiles/Branches.xml, can not read old profile");
            else
                log.warn("DataStore.Warn: Grid geometry for location " + timeSeriesGroup.getLocationId() +
                        " is no longer available in RegionConfigFiles/Grids.xml, can not read old grid");
            markLoadFailed();
            return null;
        } catch(Exception e) {
            // Corruption analysis runs first. If the analysis itself fails, the original exception
            // is logged instead.
            try {
                if(timeSeriesBlobs != null)
                timeSeriesBlobs.analyzeBlobCorruption(this, timeSeriesGroup, bytes, e);
                logError("Can not unmarshal blob " + localIntId + ':' + getIndex(timeSeriesGroup) + ':'+ systemActivityDescriptor.getId() + // NON-NLS
                        ':' + blobId + ':' + timeSeriesGroup.getLocationId() + ' ' + ExceptionUtils.getMessage(e), e);
            } catch (DataStoreException e1) {
                logError(e.getMessage(), e);
            }
            // A "tag missing" message also clears the collection's caches before the load is
            // marked failed.
            if(timeSeriesBlobs != null && e.getMessage() != null && e.getMessage().contains("tag missing")) {
                timeSeriesBlobs.clearCaches();
            }
            markLoadFailed();
            return null;
        }

        return res;
    }

    /**
     * Does nothing after a failed load; an invalid start time marks the load failed.
     */
    public void checkStartTime(final TimeStep timeStep) {
        if(loadFailed)
            return;
        if(timeStep.isValidTime(period.getStartTime()))
            return;
        logError("Start time in database is not valid according to time step " + localIntId + ':' +
                systemActivityDescriptor.getId() + ':' + blobId + ' ' + new Date(period.getStartTime()) + ' ' + timeStep, null);
        markLoadFailed();
    }

    public TimeSeriesModifier toTimeSeriesModifier(final TimeSeriesGroup timeSeriesGroup,
                                                   final TimeStep timeStep, final Geometry defaultGeometry,
                                                   final byte[] bytes) {
        // Reads the type id byte written by the modifier constructor and lets that type's
        // unmarshaller read the rest. The target is scalar for scalar or sample groups and
        // coverage otherwise. Failures are logged and return null but do not mark the load failed.
        Arguments.require.notNull(bytes);

        if (modifierDescriptor == ModifierDescriptor.NONE)
            throw new IllegalStateException("modifier == ModifierDescriptor.NONE; call toTimeSeriesArray");
        try {
            try (DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes))) {
                final int modifierTypeIntId = dataInputStream.readByte(); // intId saved for type identification
                final TimeSeriesModifierType modifierType = TimeSeriesModifierType.getByIntId(modifierTypeIntId);
                final TimeSeriesArray.Type type = timeSeriesGroup.isScalarOrSample() ? TimeSeriesArray.Type.SCALAR : TimeSeriesArray.Type.COVERAGE;
                return modifierType.getUnmarshaller().unmarshal(type, timeStep, dataInputStream, defaultGeometry);
            }
        } catch(Exception e) {
            logError("Can not unmarshal blob " + localIntId + ':' +  systemActivityDescriptor.getId() + // NON-NLS
                     ':' + blobId + ':' + timeSeriesGroup.getLocationId() + ' '+ ExceptionUtils.getMessage(e), e);
            return null;
        }
    }

    /**
     * Null becomes the empty message. A message equal to the previous one for this blob is not
     * logged again, which keeps repeated reads from flooding the log.
     */
    private void logError(String msg, final Throwable t) {
        if(msg == null)
            msg = "";
        if(msg.equals(lastErrorMessage))
            return;
        log.error("LocalDataStore.Error: " + msg, t);
        lastErrorMessage = msg;
    }

    public TimeSeriesGroup getTimeSeriesGroup() {
        return timeSeriesGroup;
    }
    
    /**
     * True for synch level 99 rating-curve or historical-event data that is not a modifier.
     */
    public boolean isRegionConfigBlob() {
        return synchLevel == 99 && (timeSeriesGroup.getValueType() == TimeSeriesValueType.RATING_CURVE ||
              timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT) &&  !timeSeriesGroup.isModifier();
    }

    /**
     * Fields are joined with ':'. The forecast start time appears only when set and different from
     * the period start.
     */
    public String toString() {
        final List<Object> res = new ArrayList<>();
        res.add(localIntId);
        res.add(systemActivityDescriptor.getId());
        res.add(blobId);
        if(externalForecastingStartTime != Long.MIN_VALUE && externalForecastingStartTime != period.getStartTime())
         res.add(new Date(externalForecastingStartTime));
        res.add(period);
        res.add(timeSeriesGroup);
        return TextUtils.join(res, ':', '\0');
    }

    /**
     * Returns the loaded bytes of the sub blob, the empty array for empty sub blobs, or null when not loaded.
     */
    public byte[] getBytes(int subBlobIndex) {
        // Checks run in order: a size of 0 gives the empty array, and a deleted, non-merged blob
        // gives null. Then any held bytes are returned. A header-only packed blob gives the empty
        // array even before loading, and everything else gives null.
        assert size > 0 || period.getDuration() == 0;
        if(size == 0) 
            return ByteArrayUtils.EMPTY_ARRAY;
        if(deleted && !timeMerged) // Not loaded, because blob is already deleted
            return null;
        final byte[][] bytes = this.bytes;
        if(bytes != null)
            return bytes[subBlobIndex];
        if(getOffsetsPos(timeSeriesGroup.size()) == size)
            return ByteArrayUtils.EMPTY_ARRAY;
        return null;
    }

    /**
     * Singular blobs return their own value; for plural blobs NEGATIVE_INFINITY stands in while
     * the header is not loaded.
     */
    public float getMaxValue(int subBlobIndex) {
        if(timeSeriesGroup.isSingular())
            return maxValue;
        float[] maxValues = this.maxValues;
        if(maxValues == null)
            return Float.NEGATIVE_INFINITY;
        return maxValues[subBlobIndex];
    }

    public float getMaxValue() {
        return maxValue;
    }

    /**
     * Singular blobs return their own flag; for plural blobs -128 is returned while the header is
     * not loaded.
     */
    public byte getConstantFlag(int subBlobIndex) {
        if(timeSeriesGroup.isSingular())
            return constantFlag;
        byte[] constantFlags = this.constantFlags;
        if(constantFlags == null)
            return -128;
        return constantFlags[subBlobIndex];
    }

    public byte getConstantFlag() {
        return constantFlag;
    }

    /**
     * A blob is loadable only when saved, not failed, not deleted, of known size and not empty.
     */
    public boolean isLoadable() {
        if(!saved)
            return false;

        if(loadFailed) // marshalled data could not be unmarshalled before
            return false;
        
        if(deleted)
            return false;

        if(isDownloadRequired()) // The blob has to be downloaded separately
            return false;

        if(size == 0)
            return false;

        assert size != 1;
        return true;
    }

    /**
     * False when the header is loaded and there is no byte table, or when every sub blob is held.
     * Otherwise it is true as soon as an unloaded sub blob is selected by the queries.
     */
    public boolean isLoadRequired(final TimeSeriesQueries timeSeriesQueries) {
        Arguments.require.notNull(timeSeriesQueries);

        if(!isLoadable())
            return false;

        final byte[][] bytes = this.bytes;
        if(maxValues != null && bytes == null) // header loaded and there are no sub blob bytes
            return false;

        if(bytes != null && !ObjectArrayUtils.containsNull(bytes)) // All sub blobs are loaded
            return false;

        // search for sub blobs that are required but not yet loaded
        for(int i = 0, n = timeSeriesGroup.size(); i < n ; i++) {
            if((bytes == null || bytes[i] == null) && timeSeriesQueries.contains(this, timeSeriesGroup.get(i)))
                return true;
        }
        return false;
    }

    /**
     * 0 while no counter array exists.
     */
    int getLoadCounter(final int subBlobIndex, final ReentrantLock lock) {
        assert lock.isHeldByCurrentThread();
        final short[] loadCounters = this.loadCounters;
        if(loadCounters == null)
            return 0;
        return loadCounters[subBlobIndex];
    }

    public int getLoadCounter(final ReentrantLock lock) {
        assert lock.isHeldByCurrentThread();
        return this.loadCounter;
    }

    /**
     * The argument must be an indexed singular group. A singular blob accepts only its own group
     * and returns 0; a plural blob returns the group's position and throws when it is absent.
     */
    public int getIndex(final TimeSeriesGroup timeSeriesGroup) {
        Arguments.require.notNull(timeSeriesGroup).notEquals(-1, timeSeriesGroup.getIndex()).isTrue(timeSeriesGroup.isSingular()).
                not(this.timeSeriesGroup.isSingular() && this.timeSeriesGroup != timeSeriesGroup);
        if(this.timeSeriesGroup.isSingular())
            return 0;
        final int res = this.timeSeriesGroup.getSingularGroupIndex(timeSeriesGroup);
        if(res == -1)
            throw new IllegalArgumentException("timeSeriesGroup.getSingularGroupIndex(timeSeriesGroup) == -1");
        return res;
    }

    public boolean isTemporary() {
        return isTemporary(synchLevel, creationTime, expiryTime);
    }

    /**
     * Never temporary without expiry. Otherwise it is temporary at synch level 9 with a lifetime
     * of at most 86410000 ms, or at the uncommitted level 90. For example, created 0 with expiry
     * 86400000 at level 9 is temporary, but expiry 86500000 is not.
     */
    public static boolean isTemporary(int synchLevel, long creationTime, long expiryTime) {
        if(expiryTime == Long.MAX_VALUE)
            return false;
        return synchLevel == 9 && expiryTime - creationTime <= 86410000L || synchLevel == 90; // one day plus 10 seconds
    }

    TimeSeriesBlob getMergedBlob(final ReentrantLock lock) {
        assert lock.isHeldByCurrentThread();
        return mergedBlob;
    }
    
    /**
     * Follows merge links to the last blob in the chain, or returns null when this blob was never
     * merged.
     */
    public TimeSeriesBlob getDeepestMergedBlob() {
        TimeSeriesBlob res = mergedBlob;
        if(res == null)
            return null;
        while(res.mergedBlob != null)
            res = res.mergedBlob;
        return res;
    }

    public boolean equals(final Object o) {
        if(this == o)
            return true;
        if(o == null)
            return false;
        // Since hashCode is the blob id, equal objects need the same blob id and the same local
        // id.
        if(hashCode() != o.hashCode())
            return false;
        if(TimeSeriesBlob.class != o.getClass())
            return false;

        return equals((TimeSeriesBlob)o);
    }

    public boolean equals(final TimeSeriesBlob o) {
        if(this == o)
            return true;
        if(o == null)
            return false;
        // This overload compares local ids only.
        return localIntId == o.localIntId;
    }

    public int hashCode() {
        return blobId;
    }
    
    public void loadBytes(final InputStream inputStream, final TimeSeriesQueries timeSeriesQueries, final ReentrantLock lock) throws IOException {
        Arguments.require.notNull(timeSeriesQueries).notNull(inputStream);

        // Checks run before any reading, so an unusable or already loaded blob throws without
        // consuming the stream.
        if(isDownloadRequired())
            throw new IllegalStateException("isDownloadRequired()");
        if(!isLoadable())
            throw new IllegalStateException("!isLoadable()");
        if(!isLoadRequired(timeSeriesQueries))
            throw new IllegalStateException("!isLoadRequired(timeSeriesQueries)");
        
        // A chunked stream reports the real byte count, which replaces the stored size before
        // reading.
        if(inputStream instanceof ChunkedByteArrayInputStream) {
            ChunkedByteArrayInputStream chunkedByteArrayInputStream = (ChunkedByteArrayInputStream) inputStream;
            this.size =  (int) chunkedByteArrayInputStream.size();
        }
        assert lock.isHeldByCurrentThread();
        assert mergedBlob == null;
        final TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
        // A singular blob reads the whole payload. It is trimmed when the stream ends early and
        // then validated as a single time, modifier or array stream.
        if(timeSeriesGroup.isSingular()) {
            final int size = this.size;
            byte[] bytes = new byte[size];
            int realBlobSize =  IOUtils.tryReadFullyInterruptible(inputStream, bytes, 0, size);
            if (realBlobSize < size) {
                bytes = ByteArrayUtils.resize(bytes, realBlobSize);
            }
            validateSingularBytes(timeSeriesGroup, bytes);
            this.bytes = new byte[][] {bytes};
            return; 
        }


        // For plural blobs the header (count, max values, flags and offsets, or no offsets when
        // header only) is read first. A stream that looks like a single array is rejected.
        final byte[] headerBytes = IOUtils.readBytes(inputStream, getHeaderSize());
        if(TimeSeriesUtils.isTimeSeriesArrayStream(headerBytes)) { // Single data blob ?
            throw new IOException("Not a multiple blob stream");
        }

        int headerGroupCount = getGroupCount(headerBytes);
        if(headerGroupCount != timeSeriesGroup.size()) {
            throw new IOException("getGroupCount(headerBytes) != this.timeSeriesGroup.size() " + headerGroupCount + " != " + timeSeriesGroup.size() + " for " + this);
        }

        // The header arrays are parsed only on the first load; later loads reuse them and fill
        // only missing sub blobs.
        if(this.maxValues == null) {
            this.maxValues = getMaxValues(headerBytes);
            this.constantFlags = getConstantFlags(headerBytes);
            this.bytes = initBytes(headerBytes, constantFlags);
        }

        final byte[][] bytes = this.bytes;
        assert bytes != null || timeSeriesGroup.isScalarOrSample();
        // Without a byte table the blob is header only, so nothing is left to read.
        if(bytes == null)
            return;

        loadBytes(inputStream, headerBytes, timeSeriesQueries, timeSeriesGroup, bytes);
    }

    /**
     * Modifier payloads are accepted as they are, and so is a one-second period with exactly 8
     * bytes (a single time). Any other payload must be an array stream.
     */
    private void validateSingularBytes(final TimeSeriesGroup timeSeriesGroup, byte[] bytes) throws IOException {
        if(timeSeriesGroup.isModifier())
            return;
        if(period.getDuration() == 1000 && bytes.length == 8) // Single time
            return;

        // Single data blob
        if(TimeSeriesUtils.isTimeSeriesArrayStream(bytes))
            return;

        throw new IOException("Not a single blob stream " + bytes.length);
    }
    
    /**
     * The stream is read forward only. pos tracks the position already consumed, starting after
     * the header, and each selected sub blob is reached by skipping up to its offset. For example,
     * with header 31 and sub blob 0 of 100 bytes unselected, reading sub blob 1 skips 100 bytes.
     */
    private void loadBytes(final InputStream inputStream, final byte[] headerBytes, final TimeSeriesQueries timeSeriesQueries,
                          final TimeSeriesGroup timeSeriesGroup, final byte[][] bytes) throws IOException {
        int pos = headerBytes.length;
        for(int i = 0, n = timeSeriesGroup.size(); i < n; i++) {
            if(bytes[i] != null)
                continue;
            final TimeSeriesGroup singularTimeSeriesGroup = timeSeriesGroup.get(i);
            if(!timeSeriesQueries.contains(this, singularTimeSeriesGroup))
                continue;
            int size = getBytesSize(headerBytes, i);
            if(size < 1 && log.isDebugEnabled())
                log.debug("Invalid value for blobSize");
            //noinspection AssertWithSideEffects
            assert size > 0;
            int requiredPos = getBytesPos(headerBytes, i);
            IOUtils.skipFullyInterruptible(inputStream, requiredPos - pos);
            byte[] array = new byte[size];
            final int length = IOUtils.tryReadFullyInterruptible(inputStream, array, 0, array.length);

            // Only the last sub blob may arrive one byte short; anything shorter ends the load
            // with EOFException.
            final int minLength = i < n - 1 ? size : size - 1; // the last byte of the last sub blob may be absent
            if(length < minLength) {
                throw new EOFException();
            }
            //noinspection AssertWithSideEffects
            assert length != 0;

            if(length != size)
                array = ByteArrayUtils.resize(array, length);
            pos = requiredPos += size;
            bytes[i] = array;
        }
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    public void markLoadFailed() {
        loadFailed = true;
    }

    /**
     * Max values are big-endian floats starting at byte 4, one per group.
     */
    private float[] getMaxValues(final byte[] headerBytes) {
        final int length = timeSeriesGroup.size();
        final float[] res = new float[length];
        BinaryUtils.copy(headerBytes, 4, length * 4, res, 0, length, ByteOrder.BIG_ENDIAN);
        return res;
    }

    /**
     * Flags follow the max values. The unknown flag 100 is accepted only for sub blobs longer than
     * 8 bytes, which is why the offsets must be readable first.
     */
    private byte[] getConstantFlags(final byte[] headerBytes) throws IOException {
        final int length = timeSeriesGroup.size();
        final byte[] res = new byte[length];
        int pos = 4 + length * 4;
        ByteArrayUtils.arraycopy(headerBytes, pos, res, 0, length);
        for(int i = 0; i < res.length; i++) {
            final byte flag = res[i];
            if(!TimeSeriesArray.isValidFlag(flag)) {
                if(flag != 100 || getBytesSize(headerBytes, i) <= 8) { // We need to know how many bytes there are before we can validate empty or single time bytes
                    throw new IOException("Unknown flag " + flag);
                }
            }
        }
        return res;
    }

    /**
     * Returns null when the blob contains no sub blob bytes at all, otherwise an array with empty arrays for the empty sub blobs.
     */
    private byte[][] initBytes(byte[] headerBytes, byte[] constantFlags) throws IOException {
        // In a header-only blob every sub blob is empty, which is allowed only for scalar or
        // sample groups with known flags (modifiers excepted). It then returns null so no byte
        // table exists.
        if(getOffsetsPos(timeSeriesGroup.size()) == size) { // Header only, all sub blobs are empty
            for(byte flag : constantFlags) {
                if(!timeSeriesGroup.isModifier() && flag == 100)
                    throw new IOException("Constant flag is required for single time sub blob"); // Would result in illegal merged blobs
                if(!timeSeriesGroup.getValueType().isScalarOrSample())
                    throw new IOException("Empty byte array only allowed for scalars");
            }
            return null;
        }
        final byte[][] res = new byte[timeSeriesGroup.size()][];
        for(int i = 0; i < res.length; i++) {
            final int size = getBytesSize(headerBytes, i);
            // Sub blobs shorter than a long carry no data stream, so they need a known flag and a
            // scalar or sample group. Sizes of 0 or less get the empty marker at once; the rest
            // stay null until read.
            if(size < Long.BYTES) {
                if(!timeSeriesGroup.isModifier() && constantFlags[i] == 100)
                    throw new IOException("Constant flag is required for single time sub blob"); // Would result in illegal merged blobs
                if(!timeSeriesGroup.getValueType().isScalarOrSample())
                    throw new IOException("Empty byte array only allowed for scalars");
                if(size <= 0)
                    res[i] = ByteArrayUtils.EMPTY_ARRAY;
            }
        }
        return res;
    }

    /**
     * The offset table starts after 4 + 4n + n bytes and holds one int per group. For example,
     * with n = 3 it starts at 19, and group 1's offset is at 23.
     */
    private int getBytesPos(byte[] headerBytes, int groupIndex) {
        final int groupCount = timeSeriesGroup.size();
        int pos = 4 + groupCount * 4 + groupCount * 1 + groupIndex * 4;
        return BinaryUtils.getInt(headerBytes, pos);
    }

    /**
     * Size is the gap to the next offset, or to the total size for the last group. An offset equal
     * to the total size gives 0.
     */
    private int getBytesSize(byte[] headerBytes, int groupIndex) {
        int startPos = getBytesPos(headerBytes, groupIndex);
        if(startPos == size)
            return 0;
        int endPos = groupIndex + 1 < timeSeriesGroup.size() ? getBytesPos(headerBytes, groupIndex + 1) :  size;
        return endPos - startPos;
    }

    private static int getGroupCount(byte[] headerBytes) {
        return BinaryUtils.getInt(headerBytes, 0);
    }

    /**
     * Long.MAX_VALUE stands for no expiry; otherwise expiry minus creation time.
     */
    public long getExpiryTimeSpanMillis() {
        if(expiryTime == Long.MAX_VALUE)
            return Long.MAX_VALUE;
        return expiryTime - creationTime;
    }

    /**
     * Only a single scalar value without comments, users, properties or any non-zero constant
     * source or state can be stored without marshalling. All such details need the full marshalled
     * form.
     */
    private static boolean isMarshalRequired(final TimeSeriesArray timeSeriesArray) {
        if(!timeSeriesArray.isScalar())
            return true;

        // time series with more than one time step, will always be marshalled

        if(timeSeriesArray.size() > 1)
            return true;

        // time series with attributes

        if(timeSeriesArray.containsComments())
            return true;

        if(timeSeriesArray.containsUsers())
            return true;

        if(timeSeriesArray.containsProperties())
            return true;

        // constant time series

        assert timeSeriesArray.size() == 1;
        assert timeSeriesArray.getConstantFlag() != 100;

        if(timeSeriesArray.getConstantFlagSource() != 0)
            return true;

        if(timeSeriesArray.getConstantColumnsFlagSource() != 0)
            return true;

        if(timeSeriesArray.getConstantValueSource() != 0)
            return true;

        if(timeSeriesArray.getConstantState() != 0)
            return true;

        if(timeSeriesArray.getConstantOutOfDetectionRangeFlag() != 0)
            return true;

        return false;
    }

    public int getSize() {
        return size;
    }

    /**
     * Only unsaved blobs may be marked, and only once.
     */
    public void markTimeMerged(final ReentrantLock lock) {
        if(saved)
            throw new IllegalStateException("saved");
        if(timeMerged)
            throw new IllegalStateException("Blob is already marked as time merged");
        assert lock.isHeldByCurrentThread();
        timeMerged = true;
    }

    /**
     * Saved and unsaved are strictly toggled; repeating either state throws.
     */
    void markSaved(ReentrantLock lock) {
        if(saved)
            throw new IllegalStateException("Blob is already marked as saved");
        assert lock.isHeldByCurrentThread();
        this.saved = true;
    }

    void markUnsaved(ReentrantLock lock) {
        if(!saved)
            throw new IllegalStateException("Blob is already marked as unsaved");
        assert lock.isHeldByCurrentThread();
        this.saved = false;
    }

    public boolean isSaved() {
        return saved;
    }

    /**
     * The handle must be non-negative, may be set again only to the same value, and cannot be set
     * on a deleted blob.
     */
    public void setBlobHandle(final long blobHandle) {
        Arguments.require.notNegative(blobHandle);
        if(this.blobHandle != -1 && this.blobHandle != blobHandle)
            throw new IllegalStateException("Blob handle can not be changed");
        if(deleted)
            throw new IllegalStateException("Blob is deleted");
        this.blobHandle = blobHandle;
    }

    void resetBlobHandle() {
        this.blobHandle = -1;
    }

    /**
     * Compares descriptors by identity; the merge constructor requires this for every blob against
     * the first.
     */
    boolean equalsIgnoreTimeSeriesGroupAndTimes(final TimeSeriesBlob blob) {
        if(blob.systemActivityDescriptor != systemActivityDescriptor)
            return false;
        if(blob.modifierDescriptor != modifierDescriptor)
            return false;
        if(blob.externalForecastingStartTime != externalForecastingStartTime)
            return false;
        return blob.synchLevel == synchLevel;
    }

    /**
     * Adds the estimated group columns, the other columns and the storage overhead of the blob
     * column beyond its payload.
     */
    public long getDatabaseRowSizeWithoutBlob() {
        long res = 0;
        res += getTimeSeriesGroupRowSize(timeSeriesGroup);
        res += getDatabaseRowSizeWithoutBlobAndGroup();
        res += getLobSize(size) - size;
        return res;
    }

    public long getDatabaseRowSizeWithoutBlobAndGroup() {
        return getDatabaseRowSizeWithoutBlobAndGroup(systemActivityDescriptor.getId(), blobId, modifierDescriptor.getModifierId());
    }

    // Estimated disk space of the columns of a blob row, excluding the time series group columns
    private static int getDatabaseRowSizeWithoutBlobAndGroup(final String taskRunId, final int blobId, final int modifierId) {
        int res = 0;
        res += 4;
        res += getStringDiskSpace(taskRunId, null);
        res += TextUtils.getNumberOfDigits(blobId) + 1;
        res += 1;
        res += modifierId == -1 ? 1 : TextUtils.getNumberOfDigits(modifierId) + 1;
        res += 5;
        res += 5;
        res += 16;
        res += 9;
        res += 9;
        res += 8;
        res += 8;
        res += 4;
        res += 4;
        res += 4;
        res += 4;
        return res;
    }

    // Estimated disk space of the time series group columns of a blob row
    private static int getTimeSeriesGroupRowSize(TimeSeriesGroup timeSeriesGroup) {
        // Missing module instance and parameter ids count as "none" (5 bytes); other missing
        // strings count 1 byte.
        int res = 0;
        res += getStringDiskSpace(timeSeriesGroup.getModuleInstanceId(), "none");
        res += getStringDiskSpace(timeSeriesGroup.getParameterIdSequence(), "none");
        res += getStringDiskSpace(timeSeriesGroup.getQualifierSetId(), null);
        res += getStringDiskSpace(timeSeriesGroup.getLocationIdSequence(), null);
        res += getStringDiskSpace(timeSeriesGroup.getTimeStepId(), null);
        res += getStringDiskSpace(timeSeriesGroup.getAggregationPeriodId(), null);
        res += getStringDiskSpace(timeSeriesGroup.getCycleId(), null);
        res += 4;
        res += 4;
        res += getStringDiskSpace(EnsembleMemberIdUtils.pack(timeSeriesGroup.getEnsembleMembers()), null);
        return res;
    }

    /**
     * Requires every selected sub blob to be held. A singular blob returns its held array itself,
     * or the empty array when empty. Plural blobs are packed into a new array with the header and,
     * when present, the offset table and data.
     */
    public byte[] getPackedBytes() {
        if(isDownloadRequired())
            throw new IllegalStateException("isDownloadRequired()");
        if(isLoadRequired(TimeSeriesQueries.ALL))
            throw new IllegalStateException("isLoadRequired(TimeSeriesQueries.ALL)");

        if(bytes == null && timeSeriesGroup.isSingular()) {
            assert size == 0; 
            return ByteArrayUtils.EMPTY_ARRAY; // SingularBlob
        }
            

        if(timeSeriesGroup.isSingular())
            return bytes[0];

        assert bytes == null || ObjectArrayUtils.countReference(bytes, ByteArrayUtils.EMPTY_ARRAY) < timeSeriesGroup.size();
        assert bytes == null || bytes.length == timeSeriesGroup.size();
        if(maxValues.length != timeSeriesGroup.size())
            throw new IllegalStateException("maxValues.length != timeSeriesGroup.size(), for " + localIntId  + ' ' + timeSeriesGroup);
        assert maxValues.length == timeSeriesGroup.size();
        final int length = timeSeriesGroup.size();
        
        final int size = getPackedBytesSize();
        final byte[] res = new byte[size];
        int pos = 0;
        
        BinaryUtils.putInt(res, pos, length);
        pos += 4;
        BinaryUtils.copy(maxValues, 0, length, res, pos, length * 4, ByteOrder.BIG_ENDIAN);
        pos += length * 4;
        ByteArrayUtils.arraycopy(constantFlags, 0, res, pos, length);
        if(bytes == null)
            return res;
        
        // Offsets point past the offset table. For example, with two sub blobs of 10 and 20 bytes
        // the table starts at 14, so the offsets are 22 and 32 and the total is 52.
        final int[] offSets = new int[length];
        final int offsetsPos = getOffsetsPos(length);
        int offset = offsetsPos + length * 4;
        for(int i = 0; i < length; i++) {
            offSets[i] = offset;
            offset += bytes[i].length;
        }
        BinaryUtils.copy(offSets, 0, length, res, offsetsPos, length * 4, ByteOrder.BIG_ENDIAN);
        for(int i = 0; i < length; i++) {
            ByteArrayUtils.arraycopy(bytes[i], 0, res, offSets[i], bytes[i].length);
        }
        return res;
    }

    /**
     * Meant only for unsaved, undeleted blobs; it matches the layout written by getPackedBytes.
     */
    private int getPackedBytesSize() {
        assert !saved;
        assert !deleted;
        if(timeSeriesGroup.isSingular() && bytes == null)
            return 0;

        int size = getOffsetsPos(timeSeriesGroup.size());
        if(bytes == null)
            return size;

        size += timeSeriesGroup.size() * 4;

        for(int i = 0, n = timeSeriesGroup.size(); i < n; i++)
            size += bytes[i].length;

        return size;
    }
    
    /**
     * Singular blobs have no header. A header-only plural blob ends after the flags, so it has no
     * offset table.
     */
    private int getHeaderSize() {
        if(timeSeriesGroup.isSingular())
            return 0;
        int res = getOffsetsPos(timeSeriesGroup.size());
        if(res == size)
            return res;
        res += timeSeriesGroup.size() * 4;
        return res;
    }

    /**
     * How the packedBytes are shaped:
     * [0-4] groupCount = n
     * [4-(n*4)+4] locationMaxValues
     * [(n*4)+4-((n*4)+n+4)] variableFlags
     * [((n*4)+n+4)-((2*n*4)+n+4)] four byte offsets
     * [((2*n*4)+n+4)-endPos] actual timeSeries data arranged consequently
     */
    private static int getOffsetsPos(int length) {
        // Returns 4 + 4n + n, the start of the offset table.
        final int countSize = Integer.BYTES;
        final int maxValuesSize = length * Float.BYTES;
        final int flagsSize = length * 1;
        return countSize + maxValuesSize + flagsSize;
    }

    /**
     * Get constant flag value for TimeSeriesBlobs that are merged when all constant flags or equal. If not all values are equal, TimeSeriesArray.CONSTANT_FLAG_UNKNOWN.
     */
    private static byte getConstantFlag(final byte[] constantFlag) {
        // Returns the common flag, or 100 at the first difference.
        byte res = constantFlag[0];
        for(int i = 1; i < constantFlag.length; i++)
            if(constantFlag[i] != res)
                return (byte)100;
        return res;
    }
    
    /**
     * Return true when all blobs have the same period.
     */
    private static boolean isPeriodShared(final TimeSeriesBlob[] timeSeriesBlobs) {
        // Compares every period with the first by value.
        final TimeSeriesBlob firstBlob = timeSeriesBlobs[0];
        for(int i = 1; i < timeSeriesBlobs.length; i++)
            if(!timeSeriesBlobs[i].period.equals(firstBlob.period))
                return false;
        return true;
    }

    /**
     * Keeps only enabled modifier blobs, in their original order.
     */
    public static TimeSeriesBlob[] remainEnabledModifiers(final TimeSeriesBlob[] timeSeriesBlobs) {
        final TimeSeriesBlob[] res = new TimeSeriesBlob[timeSeriesBlobs.length];
        int j = 0;
        for(TimeSeriesBlob blob : timeSeriesBlobs) {
            final ModifierDescriptor modifierDescriptor = blob.modifierDescriptor;
            if(modifierDescriptor != ModifierDescriptor.NONE && modifierDescriptor.isEnabled())
                res[j++] = blob;
        }
        if(res.length != j)
            return ObjectArrayUtils.resize(res, new TimeSeriesBlob[j]);
        return res;
    }

    /**
     * Stops as soon as the running total exceeds maxSize and returns maxSize + 1, so callers only
     * learn that the budget is exceeded.
     */
    public static long getAdditionalLoadMemorySizeStillToLoad(final TimeSeriesBlob[] timeSeriesBlobs, final TimeSeriesQueries timeSeriesQueries, final long maxSize) {
        long res = 0;
        for(TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
            res += timeSeriesBlob.getAdditionalLoadMemorySizeStillToLoad(timeSeriesQueries);
            if(res > maxSize)
                return maxSize + 1L;
        }
        return res;
    }

    public static long getAdditionalLoadMemorySize(final TimeSeriesBlob[] timeSeriesBlobs, final TimeSeriesQueries timeSeriesQueries) {
        long res = 0L;
        for(TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs)
            res += timeSeriesBlob.getAdditionalLoadMemorySize(timeSeriesQueries);
        return res;
    }

    /**
     * Adds blobs with an average sub blob of at most 1000 bytes first, then larger ones, until the
     * memory budget is exceeded. The running total carries over between passes, so no blob is
     * added after the first overflow.
     */
    public static TimeSeriesBlob[] getLoadableTillByteCount(final TimeSeriesBlob[] timeSeriesBlobs, final TimeSeriesQueries timeSeriesQueries, final long maxTotalSize) {
        final TimeSeriesBlob[] res = new TimeSeriesBlob[timeSeriesBlobs.length];
        long size = 0;
        int pos = 0;
        for(TimeSeriesBlob blob : timeSeriesBlobs) {
            if(blob.isLoadable() && blob.getAverageByteCount() <= 1000) {
                size += blob.getAdditionalLoadMemorySize(timeSeriesQueries);
                if(size > maxTotalSize)
                    break;
                res[pos++] = blob;
            }
        }
        for(TimeSeriesBlob blob : timeSeriesBlobs) {
            if(blob.isLoadable() && blob.getAverageByteCount() > 1000) {
                size += blob.getAdditionalLoadMemorySize(timeSeriesQueries);
                if(size > maxTotalSize)
                    break;
                res[pos++] = blob;
            }
        }
        if(res.length != pos)
            return ObjectArrayUtils.resize(res, new TimeSeriesBlob[pos]);
        return res;
    }

    /**
     * Walks the range from its end backwards, so the result lists the last blobs first and stops
     * at the first blob over budget.
     */
    public static TimeSeriesBlob[] getLoadableTillByteCountReverse(final TimeSeriesBlob[] timeSeriesBlobs, final int pos,
                                                                   final int length, final TimeSeriesQueries timeSeriesQueries,
                                                                   final long maxTotalSize) {
        final TimeSeriesBlob[] res = new TimeSeriesBlob[timeSeriesBlobs.length];
        long size = 0;
        int j = 0;
        for(int i = pos + length - 1; i >= pos; i--) {
            final TimeSeriesBlob blob = timeSeriesBlobs[i];
            if(blob.isLoadable()) {
                size += blob.getAdditionalLoadMemorySize(timeSeriesQueries);
                if(size > maxTotalSize)
                    break;
                res[j++] = blob;
            }
        }
        if(res.length != j)
            return ObjectArrayUtils.resize(res, new TimeSeriesBlob[j]);
        return res;
    }

    public static long getMemorySize(TimeSeriesBlob[] blobs) {
        long res = 0L;
        for(TimeSeriesBlob blob : blobs)
            res += blob.getMemorySize();
        return res;
    }
    
    /**
     * Adds each blob's stored byte size to its estimated row size.
     */
    public static long getDatabaseRowSize(TimeSeriesBlob[] blobs) {
        long res = 0L;
        for(TimeSeriesBlob blob : blobs) {
            res += blob.getDatabaseRowSizeWithoutBlob();
            res += blob.size;
        }
        return res;
    }

    /**
     * Returns the input itself when all blobs need loading and the shared empty array when none
     * do; otherwise it copies the matching blobs in order.
     */
    public static TimeSeriesBlob[] getLoadRequiredBlobs(final TimeSeriesBlob[] blobs, final TimeSeriesQueries timeSeriesQueries) {
        int size = 0;
        for(TimeSeriesBlob blob : blobs)
            if(blob.isLoadRequired(timeSeriesQueries))
                size ++;
        if(size == blobs.length)
            return blobs;
        if(size == 0)
            return TimeSeriesBlob.EMPTY_ARRAY;
        final TimeSeriesBlob[] res = new TimeSeriesBlob[size];
        int j = 0;
        for(int i = 0; i < blobs.length && j < res.length; i++) {
            final TimeSeriesBlob blob = blobs[i];
            if(blob.isLoadRequired(timeSeriesQueries))
                res[j++] = blob;
        }
        if(j != size)
            return ObjectArrayUtils.resize(res, j);
        return res;
    }

    /**
     * Returns the input itself or the shared empty array in the all or none cases, like
     * getLoadRequiredBlobs.
     */
    public static TimeSeriesBlob[] get(final TimeSeriesBlob[] blobs, final int synchLevel) {
        int size = 0;
        for(TimeSeriesBlob blob : blobs)
            if(blob.synchLevel == synchLevel)
                size ++;
        if(size == blobs.length)
            return blobs;
        if(size == 0)
            return TimeSeriesBlob.EMPTY_ARRAY;
        final TimeSeriesBlob[] res = new TimeSeriesBlob[size];
        int j = 0;
        for(TimeSeriesBlob blob : blobs) {
            if(blob.synchLevel == synchLevel) {
                res[j++] = blob;
            }
        }
        assert j == res.length;
        return res;
    }

    /**
     * @return the array itself when already sorted, otherwise a sorted copy of the array by localIntId
     */
    public static TimeSeriesBlob[] sortByLocalIntId(final TimeSeriesBlob[] blobs) {
        // The input array itself is returned when already in order, so callers must not change the
        // result.
        if(isSortedByLocalIntId(blobs))
            return blobs;
        final TimeSeriesBlob[] res = new TimeSeriesBlob[blobs.length];
        ObjectArrayUtils.arraycopy(blobs, 0, res, 0, blobs.length);
        Arrays.sort(res, LOCAL_INT_ID_COMPARATOR);
        return res;
    }

    private static boolean isSortedByLocalIntId(final TimeSeriesBlob[] blobs) {
        if(blobs.length == 0)
            return true;
        int lastLocalIntId = blobs[0].localIntId;
        for(TimeSeriesBlob blob : blobs) {
            final int localIntId = blob.localIntId;
            if(localIntId < lastLocalIntId)
                return false;
            lastLocalIntId = localIntId;
        }
        return true;
    }

    public static boolean hasQualifier(final Collection<TimeSeriesBlob> blobs) {
        for(TimeSeriesBlob blob : blobs)
            if(blob.timeSeriesGroup.getQualifierSetId() != null)
                return true;
        return false;
    }
    
    /**
     * Keeps only the digits after the last non-digit. For example, "run12" gives 12 and "a1b23"
     * gives 23, while "12a" gives 0.
     */
    private static int parsePostFixInt(final String id) {
        final int n = id.length();
        int res = 0;
        for(int i = 0; i < n; i++) {
            final char ch = id.charAt(i);
            final int digit = ch - '0';
            if(digit < 0 || digit > 9) {
                res = 0;
                continue;
            }
            res *= 10;
            res += digit;
        }
        return res;
    }

    public static void markDeleted(TimeSeriesBlob[] blobs, ReentrantLock lock) {
        assert lock.isHeldByCurrentThread();
        for(TimeSeriesBlob blob : blobs)
            blob.markDeleted(lock);
    }

    /**
     * Length plus one terminator byte, the default's length when the text is null, or 1 when both
     * are null.
     */
    private static int getStringDiskSpace(CharSequence text, String defaultValue) {
        if(text != null)
            return text.length() + 1;

        if(defaultValue != null)
            return defaultValue.length() + 1;
        return 1;
    }

    /**
     * For example, 0 bytes gives 8, 50 gives 108 and 1000 gives 1508. 5000 bytes need two
     * 4096-byte pages, which gives 8200.
     */
    private static int getLobSize(final int length) {
        if(length == 0)
            return 8;

        if(length < 100)
            return 58 + length;

        if(length < 4096)
            return length * 3 / 2 + 8;

        final int pageSize = 4096;
        int pageCount = length % pageSize == 0 ? length / pageSize : length / pageSize + 1;
        return pageCount * pageSize + 8;
    }

    public boolean isTimeMerged() {
        return timeMerged;
    }

    public static int[] getLocalIntIds(final TimeSeriesBlob[] timeSeriesBlobs) {
        final int[] res = new int[timeSeriesBlobs.length];
        for(int i = 0; i < res.length; i++)
            res[i] = timeSeriesBlobs[i].localIntId;
        return res;
    }

    public static int[] getBlobIds(final TimeSeriesBlob[] timeSeriesBlobs) {
        final int[] res = new int[timeSeriesBlobs.length];
        for(int i = 0; i < res.length; i++)
            res[i] = timeSeriesBlobs[i].blobId;
        return res;
    }

    /**
     * Null for an empty array or when any blob has a different activity instance.
     */
    private static SystemActivityDescriptor getCommonSystemActivityDescriptor(final TimeSeriesBlob[] timeSeriesBlobs) {
        if(timeSeriesBlobs.length == 0)
            return null;
        final SystemActivityDescriptor res = timeSeriesBlobs[0].systemActivityDescriptor;
        for(int i = 1; i < timeSeriesBlobs.length; i++)
            if(timeSeriesBlobs[i].systemActivityDescriptor != res)
                return null;
        return res;
    }

    private static ObjectCounter<SystemActivityDescriptor> countSystemActivityDescriptors(final TimeSeriesBlob[] timeSeriesBlobs) {
        final ObjectCounter<SystemActivityDescriptor> res = new ObjectCounter<>(2);
        for(TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs)
            res.increment(timeSeriesBlob.systemActivityDescriptor);
        return res;
    }

    /**
     * When all blobs share one activity, the input array itself becomes the only row. Otherwise
     * one row per activity is built, with blobs in their original order. An empty input gives zero
     * rows.
     */
    public static TimeSeriesBlob[][] sortPerSystemActivityDescriptor(final TimeSeriesBlob[] blobs) {
        final SystemActivityDescriptor commonSystemActivityDescriptor = getCommonSystemActivityDescriptor(blobs);
        if(commonSystemActivityDescriptor != null)
            return new TimeSeriesBlob[][] {blobs};
        final ObjectCounter<SystemActivityDescriptor> counter = countSystemActivityDescriptors(blobs);
        final UniqueList<SystemActivityDescriptor> systemActivityDescriptors = counter.getUniqueObjects();
        final TimeSeriesBlob[][] res = new TimeSeriesBlob[systemActivityDescriptors.size()][];
        for(int i = 0, n = systemActivityDescriptors.size(); i < n; i++) {
            final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(i);
            final TimeSeriesBlob[] sortedBlobs = new TimeSeriesBlob[counter.count(systemActivityDescriptor)];
            int j = 0;
            for(TimeSeriesBlob blob : blobs)
                if(blob.systemActivityDescriptor == systemActivityDescriptor)
                    sortedBlobs[j++] = blob;
            assert sortedBlobs.length == j;
            res[i] = sortedBlobs;
        }
        return res;
    }

    /**
     * Requires the lock and returns the summed memory estimate of all new loads.
     */
    static long incrementLoadCounter(final TimeSeriesBlob[] blobs, final TimeSeriesQueries timeSeriesQueries,
                                     final TimeSeriesBlobsCache sharedCache, final TimeSeriesBlobsCache cache,
                                     final ExtendedReentrantLock lock) {
        assert lock.isHeldByCurrentThread();
        long res = 0L;
        for(TimeSeriesBlob blob : blobs)
            res += blob.incrementLoadCounter(timeSeriesQueries, sharedCache, cache);
        return res;
    }

    /**
     * Skips unsaved, empty, deleted non-merged and still unloaded blobs. The first use of each
     * held sub blob registers it in the shared cache, and each selected sub blob is registered
     * once more in the caller's cache. Each registration raises the reference and load counts and
     * adds 6 to the estimate.
     */
    private long incrementLoadCounter(final TimeSeriesQueries timeSeriesQueries,
                                      final TimeSeriesBlobsCache sharedCache, final TimeSeriesBlobsCache cache) {
        if(!saved)
            return 0L;
        if(size == 0)
            return 0L;
        if(deleted && !timeMerged) // Not loaded, because blob is already deleted
            return 0L;
        final byte[][] byteArrays = this.bytes;
        if(byteArrays == null && maxValues == null)
            return 0L;
        final TimeSeriesGroup timeSeriesGroup = this.timeSeriesGroup;
        if(!timeSeriesQueries.contains(this.timeSeriesGroup))
            return 0L;
        short[] loadCounters = this.loadCounters;
        if(loadCounters == null)
            this.loadCounters = loadCounters = new short[timeSeriesGroup.size()];
        int loadCounter = this.loadCounter;
        int referenceCounter = this.referenceCounter;
        long res = 0L;
        for(int i = 0, n = timeSeriesGroup.size(); i < n; i++) {
            // In a header-only blob there is no byte table, so every sub blob counts as held and
            // empty.
            final byte[] bytes = byteArrays == null ? ByteArrayUtils.EMPTY_ARRAY : byteArrays[i];
            if(bytes != null) {
                final TimeSeriesGroup group = timeSeriesGroup.get(i);
                if(loadCounters[i] == 0) {
                    res += 6L;
                    if(loadCounter == 0) {
                        res += SHALLOW_MEMORY_SIZE;
                        res += getAdditionalLoadShallowMemorySize();
                    }
                    res += MemorySizeUtils.sizeOf(bytes);
                    referenceCounter++;
                    loadCounter++;
                    loadCounters[i]++;
                    sharedCache.add(this, i);
                }
                if(cache != null && timeSeriesQueries.contains(this, group)) {
                    res += 6L;
                    referenceCounter++;
                    loadCounter++;
                    loadCounters[i]++;
                    cache.add(this, i);
                }
            }
        }
        this.loadCounter = loadCounter;
        this.referenceCounter = referenceCounter;
        return res;
    }

    /**
     * The clock is read only once a download-required blob is found. Only blobs of unknown size
     * that have not yet expired count.
     */
    public static boolean isDownloadRequired(final TimeSeriesBlob[] blobs, final int pos,
                                             final int length) {
        long now = Long.MIN_VALUE;
        for(int i = pos, n = pos + length; i < n; i++) {
            final TimeSeriesBlob blob = blobs[i];
            if(blob.isDownloadRequired()) {
                if(now == Long.MIN_VALUE)
                    now = VirtualTime.currentTimeMillis();
                if(blob.expiryTime >= now)
                    return true;
            }
        }
        return false;
    }

    /**
     * Throws on a repeated local id.
     */
    public static IntSet getLocalIntIdSet(final TimeSeriesBlob[] blobs) {
        final IntSet res = new IntSet(blobs.length);
        for(TimeSeriesBlob blob : blobs) {
            final boolean successful = res.add(blob.localIntId);
            if(!successful)
                throw new IllegalArgumentException("Duplicate blob " + blob);
        }
        return res;
    }

    public static IntSet getTimeSeriesGroups(final TimeSeriesBlob[] blobs) {
        // The starting capacity is capped at 100, since many blobs usually share groups.
        final IntSet res = new IntSet(Math.min(blobs.length, 100));
        for(TimeSeriesBlob blob : blobs)
            res.add(blob.timeSeriesGroup.getIndex());
        return res;
    }

    public static boolean containsNonTemporary(final TimeSeriesBlob[] blobs) {
        for(TimeSeriesBlob blob : blobs)
            if(!blob.isTemporary())
                return true;
        return false;
    }

    /**
     * Needs a non-null data stream for parsing. Missing bytes give Period.NEVER and the empty
     * marker gives the database period. A bare 8-byte value is read as a single time; longer bytes
     * are parsed, and corruption gives Period.NEVER after logging.
     */
    private Period getPeriod(final TimeStep timeStep, final TimeSeriesBlobs blobs, final TimeSeriesGroup timeSeriesGroup,
                             final boolean eventDispatchThread, final RecyclableDataInputStream recyclableDataInputStream) throws DataStoreException {
        final byte[] bytes = blobs.getBytes(this, getIndex(timeSeriesGroup), eventDispatchThread);
        if(bytes == null)
            return Period.NEVER;
        if(bytes.length <= Long.BYTES) {
            if(bytes == ByteArrayUtils.EMPTY_ARRAY)
                return period;
            return Period.create(BinaryUtils.getLong(bytes, 0));
        }

        final SeekableByteArrayInputStream byteArrayInputStream = new SeekableByteArrayInputStream(bytes);
        recyclableDataInputStream.setInputStream(byteArrayInputStream);
        final TimeSeriesBlobResource resource = new TimeSeriesBlobResource(this, timeSeriesGroup, blobs);
        resource.setNonExpirableBytes(bytes);
        try {
            return TimeSeriesUtils.getPeriod(timeStep, recyclableDataInputStream, byteArrayInputStream, resource);
        } catch(Exception e) {
            try {
                blobs.analyzeBlobCorruption(this, timeSeriesGroup, bytes, e);
                logError("Can not unmarshal blob " + localIntId + ':' + getIndex(timeSeriesGroup) + ':'+ systemActivityDescriptor.getId() + // NON-NLS
                        ':' + blobId + ':' + timeSeriesGroup.getLocationId() + ' ' + ExceptionUtils.getMessage(e), e);
            } catch (DataStoreException e1) {
                logError(e.getMessage(), e);
            }
            return Period.NEVER;
        }
    }

    /**
     * Missing bytes count as 0 values, and a bare time or empty marker as 1. Longer bytes are
     * parsed, and corruption gives 0 after logging.
     */
    private int getSize(final TimeSeriesBlobs blobs, final TimeSeriesGroup timeSeriesGroup,
                             final boolean eventDispatchThread, final RecyclableDataInputStream recyclableDataInputStream) throws DataStoreException {
        final byte[] bytes = blobs.getBytes(this, getIndex(timeSeriesGroup), eventDispatchThread);
        if(bytes == null)
            return 0;
        if(bytes.length <= Long.BYTES)
            return 1;

        final SeekableByteArrayInputStream byteArrayInputStream = new SeekableByteArrayInputStream(bytes);
        recyclableDataInputStream.setInputStream(byteArrayInputStream);
        final TimeSeriesBlobResource resource = new TimeSeriesBlobResource(this, timeSeriesGroup, blobs);
        resource.setNonExpirableBytes(bytes);
        try {
            return TimeSeriesUtils.getSize(recyclableDataInputStream, byteArrayInputStream, resource);
        } catch(Exception e) {
            try {
                blobs.analyzeBlobCorruption(this, timeSeriesGroup, bytes, e);
                logError("Can not unmarshal blob " + localIntId + ':' + getIndex(timeSeriesGroup) + ':'+ systemActivityDescriptor.getId() + // NON-NLS
                        ':' + blobId + ':' + timeSeriesGroup.getLocationId() + ' ' + ExceptionUtils.getMessage(e), e);
            } catch (DataStoreException e1) {
                logError(e.getMessage(), e);
            }
            return 0;
        }
    }

    /**
     * Gathers each blob's period and value count, counted from the period for equidistant steps or
     * parsed otherwise, and sorts them by period. A sweep then joins periods into runs, and a new
     * run starts when the gap reaches 1000 steps or the run reaches 100000 values. Periods already
     * covered by the current or last emitted run are skipped.
     */
    public static Period[] getAmalgamatePeriods(final TimeSeriesBlob[] timeSeriesBlobs, final int pos, final int length, final TimeStep timeStep,
                                                final TimeSeriesBlobs blobs, final TimeSeriesGroup timeSeriesGroup,
                                                final boolean eventDispatchThread, final RecyclableDataInputStream dataInputStream)
            throws DataStoreException {
        Arguments.require.notNull(timeSeriesBlobs).inArrayBounds(timeSeriesBlobs, pos, length);

        if(length == 0)
            return Period.EMPTY_ARRAY;
        if(length == 1)
            return new Period[] {timeSeriesBlobs[pos].getPeriod(timeStep, blobs, timeSeriesGroup, eventDispatchThread, dataInputStream)};

        // Make an array with the periods and time step counts of the blobs
        final Box<Period, Integer>[] boxes = new Box[length];
        for(int i = pos, j = 0, n = pos + length; i < n; i++, j++) {
            final TimeSeriesBlob blob = timeSeriesBlobs[i];
            final Period period = blob.getPeriod(timeStep, blobs, timeSeriesGroup, eventDispatchThread, dataInputStream);
            final int size = timeStep.isEquidistantMillis() ? timeStep.getNrOfTimesInPeriod(period) :
                    blob.getSize(blobs, timeSeriesGroup, eventDispatchThread, dataInputStream);
            boxes[j] = new Box<>(period, size);
        }

        // Sort arrays by period
        Arrays.sort(boxes, (a, b) -> a.getObject0().compareTo(b.getObject0()));

        final Period[] res = new Period[length];
        final Box<Period, Integer> box0 = boxes[0];
        Period joinedPeriod = box0.getObject0();
        int timeStepCount = box0.getObject1();
        Period lastPeriod = null;
        int j = 0;
        for(int i = 1; i < res.length; i++) {
            final Box<Period, Integer> box = boxes[i];
            final Period period = box.getObject0();
            if(lastPeriod != null && lastPeriod.contains(period))
                continue; // Jointed period already contained.

            if(joinedPeriod.contains(period))
               continue;

            final int size = box.getObject1();
            timeStepCount += size;

            final int gapTimeStepCount = getGapTimeStepCount(joinedPeriod, period, timeStep);
            timeStepCount += gapTimeStepCount;

            // Preventing
            // - empty ranges that should not be queries because of to much data with in between blobs.
            // - too much data per database query.
            // - too much time series to keep in memory for a single time series group.
            if(gapTimeStepCount < 1000 && timeStepCount < 100000) {
                joinedPeriod = joinedPeriod.join(period);
            }
            else {
                // A closed run is trimmed so it does not overlap the previously emitted run. A run
                // fully inside that one disappears.
                joinedPeriod = preventOverlap(joinedPeriod, lastPeriod, timeStep);
                if(joinedPeriod != Period.NEVER) {
                    lastPeriod = joinedPeriod;
                    res[j++] = joinedPeriod;
                }
                joinedPeriod = period;
                timeStepCount = size;
            }
        }
        res[j++] = joinedPeriod;
        return ObjectArrayUtils.resize(res, new Period[j]);
    }

    /**
     * For example, with an hourly step, a last run ending 12:00 trims a run of 11:00-15:00 to
     * 13:00-15:00. Irregular steps start 1 ms after the last end.
     */
    private static Period preventOverlap(final Period period, final Period lastPeriod, final TimeStep timeStep) {
        if(lastPeriod == null)
            return period;
        if(lastPeriod.contains(period))
            return Period.NEVER;

        if(period.getDuration() == 0)
            return period;

        if(period.getStartTime() > lastPeriod.getEndTime())
            return period;

        final long startTime = timeStep == IrregularTimeStep.INSTANCE ? lastPeriod.getEndTime() + 1L : timeStep.nextTime(lastPeriod.getEndTime());
        return new Period(startTime, period.getEndTime());
    }

    /**
     * Overlapping periods and irregular steps have no gap; otherwise it counts the step times
     * between the end of a and the start of b.
     */
    private static int getGapTimeStepCount(Period a, Period b, final TimeStep timeStep) {
        if(a.isAnyTimeCommon(b))
            return 0;
        if(timeStep == IrregularTimeStep.INSTANCE)
            return 0;
        else
            return timeStep.getNrOfTimesInPeriod(new Period(a.getEndTime(), b.getStartTime()));
    }

    /**
     * Collects the indexed singular groups of all non-modifier blobs in blob order. The first pass
     * counts them and detects duplicates. The second pass fills the result and dedupes only when a
     * duplicate was seen, keeping the first occurrence.
     */
    public static TimeSeriesGroup[] getSingularTimeSeriesGroups(final TimeSeriesBlob[] blobs) {
        int capacity = 0;
        for(TimeSeriesBlob blob : blobs) {
            final TimeSeriesGroup group = blob.timeSeriesGroup;
            if(!group.isModifier())
                capacity += group.size();
        }

        final IntSet set = new IntSet(capacity);
        int count = 0;
        boolean duplicateFound = false;
        for(TimeSeriesBlob blob : blobs) {
            final TimeSeriesGroup group = blob.timeSeriesGroup;
            if(!group.isModifier())
                for(int i = 0, n = group.size(); i < n; i++) {
                    TimeSeriesGroup timeSeriesGroup = group.get(i);
                    assert timeSeriesGroup.isSingular();
                    int index = timeSeriesGroup.getIndex();
                    if(index == -1)
                        continue;
                    boolean successful = set.add(index);
                    if(!successful)
                        duplicateFound = true;
                    else
                        count++;
                }
        }

        set.clear();
        final TimeSeriesGroup[] res = new TimeSeriesGroup[count];
        int j = 0;
        for(TimeSeriesBlob blob : blobs) {
            final TimeSeriesGroup group = blob.timeSeriesGroup;
            if(!group.isModifier())
                for(int i = 0, n = group.size(); i < n; i++) {
                    TimeSeriesGroup timeSeriesGroup = group.get(i);
                    assert timeSeriesGroup.isSingular();
                    int index = timeSeriesGroup.getIndex();
                    if(index == -1)
                        continue;
                    if(duplicateFound) {
                        final boolean contains = !set.add(index); // skip singular groups that are already added
                        if(contains)
                            continue;
                    }

                    res[j++] = timeSeriesGroup;
                }
        }

        if(res.length != j)
            return ObjectArrayUtils.resize(res, new TimeSeriesGroup[j]);
        return res;
    }

}
