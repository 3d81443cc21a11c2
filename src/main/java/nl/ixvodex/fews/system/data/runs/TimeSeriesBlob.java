/*
 * Represents one stored row of time series data. A singular blob holds one marshalled array, a
 * modifier, or only a value and flag. A plural blob packs several sub-blobs behind a header: an
 * int32 count, one big-endian float maximum per sub-blob, one constant flag per sub-blob, then
 * optionally int32 offsets followed by the concatenated sub-blob bytes. Blobs are built from
 * database rows (saved, bytes loaded later through loadBytes), from a new array or modifier, or by
 * merging unsaved blobs; getPackedBytes produces the stored form. Reference and load counters
 * decide how long sub-blob bytes stay in memory, and static helpers estimate memory, choose blobs
 * to load and split blobs into mergeable groups.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.ParameterQualifierSetLocationIdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.io.FilePointer;
import nl.ixvodex.util.io.SeekableByteArrayInputStream;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.log4j.Logger;

public final class TimeSeriesBlob implements Comparable<TimeSeriesBlob>, Expirable, TaskRunDescriptorProvider {
    private static final Logger log = Logger.getLogger(TimeSeriesBlob.class);
    /**
     * Read once from the global properties when the class loads, defaulting to true; the setter
     * below can change it at runtime. The two-blob isMergeable reads it to allow merging along
     * parameters for value types other than sample.
     */
    private static boolean allowParameterMergeForNonSample = GlobalProperties.getBoolean("allowParameterMergeForNonSample", true);
    /**
     * 1 << 18 is 262144 bytes. getMergeableEnsembleMemberRanges starts a new range once the
     * running byte total reaches it, and packParameterQualifierOrLocationIds passes the same value
     * to the packer.
     */
    public static final int MAX_BLOB_SIZE = 1 << 18;
    
    /**
     * Resets the handle to -1, the unset value, and drops all bytes. Afterwards getBytes returns
     * null unless size is 0, isLoadable is false and setBlobHandle refuses new handles.
     */
    void markDeleted() {
        blobHandle = -1;
        deleted = true;
        bytes = null;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Decides per blob whether its bytes should be loaded directly; the three constants below give
     * fixed and size-based answers.
     */
    public interface DirectLoadCallBack {
        boolean load(final TimeSeriesBlob blob);
    }

    public static final DirectLoadCallBack DIRECT_LOAD_NEVER = new DirectLoadCallBack() {
        public boolean load(final TimeSeriesBlob blob) {
            return false;
        }
    };

    public static final DirectLoadCallBack DIRECT_LOAD_ALWAYS = new DirectLoadCallBack() {
        public boolean load(final TimeSeriesBlob blob) {
            return true;
        }
    };

    public static final DirectLoadCallBack DIRECT_LOAD_SMALL_BLOBS = new DirectLoadCallBack() {
        public boolean load(final TimeSeriesBlob blob) {
            // Uses the average stored bytes per sub-blob, header excluded, so a plural blob of
            // many tiny sub-blobs still counts as small.
            return blob.getAverageByteCount() < 100;
        }
    };

    /**
     * Shared zero-length result, returned for example by getLoadRequiredBlobs when nothing
     * matches.
     */
    public static final TimeSeriesBlob[] EMPTY_ARRAY = new TimeSeriesBlob[0];

    /**
     * Orders by ascending localIntId, comparing explicitly rather than subtracting so that extreme
     * ids cannot overflow.
     */
    public static final Comparator<TimeSeriesBlob> LOCAL_INT_ID_COMPARATOR = new Comparator<TimeSeriesBlob>() {
        public int compare(final TimeSeriesBlob a, final TimeSeriesBlob b) {
            if (a.localIntId == b.localIntId)
                return 0;
            return a.localIntId > b.localIntId ? 1 : -1;
        }
    };

    /**
     * Compares parameter ids with String.compareTo, so both blobs are expected to have a non-null
     * parameter id.
     */
    public static final Comparator<TimeSeriesBlob> PARAMETER_ID_COMPARATOR = new Comparator<TimeSeriesBlob>() {
        public int compare(final TimeSeriesBlob a, final TimeSeriesBlob b) {
            return a.timeSeriesGroup.getParameterId().compareTo(b.getTimeSeriesGroup().getParameterId());
        }
    };

    /**
     * A null qualifier set id sorts before any non-null id; the reference check also makes two
     * nulls, or the same string instance, equal without calling compareTo.
     */
    public static final Comparator<TimeSeriesBlob> QUALIFIER_SET_ID_COMPARATOR = new Comparator<TimeSeriesBlob>() {
        public int compare(final TimeSeriesBlob a, final TimeSeriesBlob b) {
            final String aId = a.timeSeriesGroup.getQualifierSetId();
            final String bId = b.getTimeSeriesGroup().getQualifierSetId();
            if (aId == bId)
                return 0;
            if (aId == null)
                return -1;
            if (bId == null)
                return 1;
            return aId.compareTo(bId);
        }
    };

    /**
     * Orders by location id; like the parameter comparator it relies on both ids being non-null.
     */
    public static final Comparator<TimeSeriesBlob> LOCATION_ID_COMPARATOR = new Comparator<TimeSeriesBlob>() {
        public int compare(final TimeSeriesBlob a, final TimeSeriesBlob b) {
            return a.timeSeriesGroup.getLocationId().compareTo(b.getTimeSeriesGroup().getLocationId());
        }
    };

    /**
     * Orders by ensemble member index using explicit comparisons, so negative or large indices
     * cannot overflow as a subtraction could.
     */
    public static final Comparator<TimeSeriesBlob> ENSEMBLE_MEMBER_INDEX_COMPARATOR = new Comparator<TimeSeriesBlob>() {
        public int compare(final TimeSeriesBlob a, final TimeSeriesBlob b) {
            final int aIndex = a.timeSeriesGroup.getEnsembleMemberIndex();
            final int bIndex = b.getTimeSeriesGroup().getEnsembleMemberIndex();
            return aIndex < bIndex ? -1 : aIndex == bIndex ? 0 : 1;
        }
    };

    /**
     * Sole identity used by equals and hashCode and the last tie breaker in compareTo; only
     * setLocalIntId changes it, and only while the blob is unsaved.
     */
    private int localIntId;
    private final SystemActivityDescriptor systemActivityDescriptor;
    private final TaskRunDescriptor taskRunDescriptor;
    /**
     * Together with the system activity, blobId decides recency in compareTo; it is never
     * negative.
     */
    private final int blobId;
    /**
     * Compared with 99 in compareTo and with 9 in isTemporary; blobs with different levels are
     * never merged.
     */
    private final int synchLevel;
    private final String sampleId;

    private final ModifierDescriptor modifierDescriptor;
    private final Period period;
    /**
     * Long.MIN_VALUE when not applicable. For external forecasting it is the forecast time, or the
     * array start time when no forecast time is set.
     */
    private final long externalForecastingStartTime;

    private final long creationTime;
    private final boolean createdByWhatIf;
    /**
     * Long.MAX_VALUE means the blob never expires; getExpiryTimeSpanMillis and isTemporary both
     * test for it.
     */
    private final long expiryTime;

    /**
     * Either a singular group (one series) or a plural group whose get(i) gives the singular group
     * stored in sub-blob slot i.
     */
    private final TimeSeriesGroup timeSeriesGroup;
    /**
     * Stored byte count: -1 while not downloaded, 0 when there are no bytes at all (value kept in
     * maxValue and constantFlag), never 1, otherwise the packed length.
     */
    private int size;
    private boolean downloadRequested = false;


    // Reference counter
    private int referenceCounter = 0;
    /**
     * Sum of all entries of loadCounters. The counter methods keep it at or below
     * referenceCounter.
     */
    private int loadCounter = 0;
    /**
     * True for database blobs and after markSaved. Unsaved blobs are the only ones that can be
     * merged, get new local ids, or have their packed size computed.
     */
    private boolean saved;
    /**
     * Time step of an unmarshalled new blob, kept so reconstructUnmarshalledUnsavedTimeSeriesArray
     * can rebuild the single value without a lookup.
     */
    private TimeStep unsavedTimeStep = null;

    /**
     * Remembers the last logged message so logError can skip an immediate repeat.
     */
    private String lastErrorMessage = null;

    /**
     * -1 until setBlobHandle assigns a non-negative handle, which cannot change afterwards.
     */
    long blobHandle;

    /**
     * For a plural blob this is the flag shared by all sub-blobs, or CONSTANT_FLAG_UNKNOWN when
     * they differ or their periods differ.
     */
    private final byte constantFlag;  // constantFlag of time series
    private final float maxValue;   // max value of time series in grid/series,  Float.NaN for rating curve type

    // per time series
    private byte[] constantFlags = null; // constantFlag of grid
    /**
     * Per sub-blob maximum for a plural blob, filled when the header is read or merged and dropped
     * again when the last load counter reaches 0.
     */
    private float[] maxValues = null; // only used for grid/series
    /**
     * Per sub-blob load counts, created on the first increment and discarded together with bytes,
     * maxValues and constantFlags when the total falls to 0.
     */
    private short[] loadCounters = null; // used for loading

    /**
     * One slot per sub-blob. A null slot is not loaded. The shared ByteArrayUtils.EMPTY_ARRAY
     * instance, compared by identity, marks a sub-blob without bytes whose value lives in
     * maxValues and constantFlags. A null whole array with maxValues set means only the header
     * exists.
     */
    private byte[][] bytes = null;

    /**
     * Set by markLoadFailed after unmarshal, period or start time errors; isLoadable then refuses
     * and checkStartTime stops checking.
     */
    private boolean loadFailed = false;
    private boolean deleted = false;

    /**
     * Set on each source blob by the merging constructor to point at the merged result.
     */
    private TimeSeriesBlob mergedBlob = null;
    /**
     * Shallow instance size measured once; getMemorySize adds the per-sub-blob arrays to it.
     */
    public static final int SHALLOW_MEMORY_SIZE = (int) MemorySizeUtils
            .getShallowSizeOfInstanceOf(TimeSeriesBlob.class);

    /**
     * Global switch read by the two-blob isMergeable when the parameter comparator is used.
     */
    public static boolean isAllowParameterMergeForNonSample() {
        return allowParameterMergeForNonSample;
    }

    public static void setAllowParameterMergeForNonSample(final boolean allowParameterMergeForNonSample) {
        TimeSeriesBlob.allowParameterMergeForNonSample = allowParameterMergeForNonSample;
    }

    /*
    * Blob from database
    */

    public TimeSeriesBlob(final int localIntId,
                          final SystemActivityDescriptor systemActivityDescriptor,
                          final TaskRunDescriptor taskRunDescriptor, // can not be null
                          final int blobId,
                          final int synchLevel,
                          final String sampleId, // null unless value type is sample, otherwise not empty
                          final ModifierDescriptor modifierDescriptor, // can not be null, use ModifierDescriptor.NONE if no modifier
                          final Period period,
                          final long externalForecastingStartTime, // Long.MIN_VALUE if not applicable
                          final long creationTime,
                          final long expiryTime, // Long.MAX_VALUE means no expiry time
                          final long blobHandle, // -1 if not set
                          final TimeSeriesGroup timeSeriesGroup,
                          final byte constantFlag, // TimeSeriesArray.CONSTANT_FLAG_UNKNOWN if not constant
                          final float maxValue, // max value of grid/series, use Float.NaN for rating curve type
                          final int size // number of bytes in database, -1 if not downloaded
    ) {
        // Validates the whole row before assigning anything, so a rejected row never yields a
        // half-built blob. Null descriptors, a negative blobId and a blobHandle below -1 are
        // rejected outright.
        if (systemActivityDescriptor == null)
            throw new IllegalArgumentException("creatorSystemActivityDescriptor == null");
        if (taskRunDescriptor == null)
        throw new IllegalArgumentException("creatorTaskRunDescriptor == null");
        if (modifierDescriptor == null)
            throw new IllegalArgumentException("modifier == null");
        if (period == null)
            throw new IllegalArgumentException("period == null");
        if (blobId < 0)
            throw new IllegalArgumentException("blobId < 0");
        if (blobHandle < -1)
            throw new IllegalArgumentException("blobHandle < -1");
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        // A task run, when present, must belong to the same system activity object as the blob;
        // the check compares references.
        if (taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getSystemActivityDescriptor() != systemActivityDescriptor)
            throw new IllegalArgumentException("modifierDescriptor != ModifierDescriptor.NONE && modifierDescriptor.getSystemActivityDescriptor() != systemActivityDescriptor");

        // The same reference check applies to a modifier: it must come from the blob's own system
        // activity.
        if (modifierDescriptor != ModifierDescriptor.NONE && modifierDescriptor.getSystemActivityDescriptor() != systemActivityDescriptor)
            throw new IllegalArgumentException("modifierDescriptor != ModifierDescriptor.NONE && modifierDescriptor.getSystemActivityDescriptor() != systemActivityDescriptor");

        // Simulated series without a modifier must carry a task run, and they cannot outlive it.
        // For example, a blob expiring at 2000 under a task run expiring at 1000 is rejected.
        final boolean taskRunRequired = timeSeriesGroup.getTimeSeriesType().isSimulated() && modifierDescriptor == ModifierDescriptor.NONE;
        if (taskRunRequired && taskRunDescriptor == TaskRunDescriptor.NONE)
            throw new IllegalArgumentException("taskRunRequired && taskRunDescriptor == TaskRunDescriptor.NONE");
        if (taskRunRequired && expiryTime > taskRunDescriptor.getExpiryTime())
            throw new IllegalArgumentException("expiryTime > taskRunDescriptor.getExpiryTime()");

        // Infinite maxima are refused so that getMaxValue can use NEGATIVE_INFINITY as its "header
        // not loaded" result without ambiguity.
        if (maxValue == Float.NEGATIVE_INFINITY)
            throw new IllegalArgumentException("maxValue == Float.NEGATIVE_INFINITY");
        if (maxValue == Float.POSITIVE_INFINITY)
            throw new IllegalArgumentException("maxValue == Float.POSITIVE_INFINITY");

        // A sample id must have visible characters; a string of blanks is rejected.
        if (sampleId != null && sampleId.trim().isEmpty())
            throw new IllegalArgumentException("sampleId != null && sampleId.trim().length() == 0");
        // The XOR requires a sample id exactly when the value type is SAMPLE. A null id with a
        // SCALAR group passes, a null id with a SAMPLE group fails, and a non-null id with SCALAR
        // fails.
        if (!(sampleId == null ^ timeSeriesGroup.getValueType() == TimeSeriesValueType.SAMPLE))
            throw new IllegalArgumentException("!(sampleId == null ^ timeSeriesGroup.getValueType() == TimeSeriesValueType.SAMPLE)");

        // A singular blob covering a single instant without a modifier must carry a known constant
        // flag, because its value may be rebuilt from maxValue and constantFlag alone.
        if (timeSeriesGroup.isSingular() && period.getDuration() == 0 && constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN && modifierDescriptor == ModifierDescriptor.NONE)
            throw new IllegalArgumentException("timeSeriesGroup.isSingular() && period.getDuration() == 0 && constantFlag == TimeSeriesArray.CONSTANT_FLAG_UNKNOWN");

        // Creation times must be whole seconds, so 1500 ms is rejected and 2000 ms accepted.
        if (creationTime % 1000 != 0)
            throw new IllegalArgumentException("creationTime not rounded to whole seconds");
        this.localIntId = localIntId;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.taskRunDescriptor = taskRunDescriptor;
        this.blobId = blobId;
        this.modifierDescriptor = modifierDescriptor;
        this.sampleId = sampleId;
        this.synchLevel = synchLevel;
        this.period = period;
        this.externalForecastingStartTime = externalForecastingStartTime;
        this.creationTime = creationTime;
        this.expiryTime = expiryTime;
        this.blobHandle = blobHandle;
        // A blob counts as created by a what-if run when its task run's task has a what-if
        // scenario; TaskRunDescriptor.NONE never counts.
        createdByWhatIf = taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != null;
        this.maxValue = maxValue;
        this.constantFlag = constantFlag;
        this.timeSeriesGroup = timeSeriesGroup;
        // Size 1 is reserved for dummy blobs and never accepted, matching setSize.
        assert size != 1;
        this.size = size;
        // Rows read from the database start saved, which enables loading and forbids
        // setLocalIntId.
        saved = true;
    }

    /*
     * Blob from database, with the module instance run it belongs to and, for a plural blob that
     * holds a single float value per sub-blob (see containsSingleFloatValue), its packed bytes,
     * which then consist of the header alone. bytes is null otherwise.
     */
    public TimeSeriesBlob(final int localIntId,
                          final SystemActivityDescriptor systemActivityDescriptor,
                          final TaskRunDescriptor taskRunDescriptor, // can not be null
                          final int blobId,
                          final int synchLevel,
                          final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor, // ModuleInstanceRunDescriptor.NONE if not simulated
                          final String sampleId,
                          final ModifierDescriptor modifierDescriptor,
                          final Period period,
                          final long externalForecastingStartTime,
                          final long creationTime,
                          final long expiryTime,
                          final long blobHandle,
                          final TimeSeriesGroup timeSeriesGroup,
                          final byte constantFlag,
                          final float maxValue,
                          final int size,
                          final byte[] bytes) {
        // Runs all validations of the base database constructor first, then checks the run and the
        // optional header bytes.
        this(localIntId, systemActivityDescriptor, taskRunDescriptor, blobId, synchLevel, sampleId, modifierDescriptor, period,
                externalForecastingStartTime, creationTime, expiryTime, blobHandle, timeSeriesGroup, constantFlag, maxValue, size);
        if (moduleInstanceRunDescriptor == null)
            throw new IllegalArgumentException("moduleInstanceRunDescriptor == null");
        // The run is not kept here; it is found again through the task run and the group's module
        // instance. It must belong to the blob's task run.
        if (moduleInstanceRunDescriptor != ModuleInstanceRunDescriptor.NONE && moduleInstanceRunDescriptor.getTaskRunDescriptor() != taskRunDescriptor)
            throw new IllegalArgumentException("moduleInstanceRunDescriptor.getTaskRunDescriptor() != taskRunDescriptor");
        // Without bytes the blob behaves exactly like the base constructor: maxValues stay null
        // until loadBytes reads the header.
        if (bytes == null)
            return;
        // Accepted only for plural blobs whose bytes end right after counts, maxima and flags; for
        // a group of 3 sub-blobs that is 4 + 3*4 + 3 = 19 bytes.
        if (timeSeriesGroup.isSingular() || !containsSingleFloatValue(timeSeriesGroup, bytes.length))
            throw new IllegalArgumentException("bytes only allowed for a plural blob that contains single float values");
        // The count stored in the header must match the group, otherwise maxValues and flags would
        // be read at wrong positions.
        if (getGroupCount(bytes) != timeSeriesGroup.size())
            throw new IllegalArgumentException("getGroupCount(bytes) != timeSeriesGroup.size()");
        // Decodes the header immediately; initBytes then yields null when size ends at the flags
        // (header only) or an array of null slots for time spans.
        maxValues = getMaxValues(bytes);
        constantFlags = getConstantFlags(bytes);
        this.bytes = initBytes(bytes);
    }

    /**
     * True when a blob of the group with this many stored bytes holds only its values without
     * marshalled arrays: a singular blob without bytes (value in maxValue and constantFlag) or a
     * plural blob whose packed bytes end after the max values and flags of its sub-blobs.
     */
    public static boolean containsSingleFloatValue(final TimeSeriesGroup timeSeriesGroup, final int size) {
        // A singular blob stores its single value in maxValue and constantFlag when size is 0; a
        // plural blob does so when size equals the header without offsets, for example 19 for 3
        // sub-blobs.
        if (timeSeriesGroup.isSingular())
            return size == 0;
        return size == getOffsetsPos(timeSeriesGroup.size());
    }

    public boolean containsSingleFloatValue() {
        return containsSingleFloatValue(timeSeriesGroup, size);
    }

    /**
     * Used to fill in the size of a blob that was not downloaded. Negative sizes and the dummy
     * size 1 are rejected, and a positive size cannot be replaced by a different one.
     */
    public void setSize(int size) {
        if (size < 0)
            throw new IllegalArgumentException("size < 0");
        if (size == 1)
            throw new IllegalArgumentException("size == 1, dummy blob not allowed");
        if (this.size > 0 && this.size != size)
            throw new IllegalArgumentException("Size can not be changed");
        assert size != 1;
        this.size = size;
    }


    public boolean isDownloadRequested() {
        return downloadRequested;
    }

    public void setDownloadRequested(final boolean downloadRequested) {
        this.downloadRequested = downloadRequested;
    }

    /**
     * A size of -1 means the row is known but its bytes have not been fetched; isLoadable and
     * loadBytes refuse such blobs.
     */
    public boolean isDownloadRequired() {
        return size == -1;
    }


    /*
     * New marshalled blob
     */
    public TimeSeriesBlob(final int localIntId, // can be set later using setLocalIntId(int localIntId);
                          final SystemActivityDescriptor systemActivityDescriptor,
                          final TaskRunDescriptor taskRunDescriptor, // can not be null
                          final int blobId,
                          final String sampleId, // null unless value type is sample, otherwise not empty
                          final TimeSeriesArray array,
                          final Period period,
                          final TimeSeriesGroup timeSeriesGroup,
                          final long creationTime,
                          final long expiryTime, // Long.MAX_VALUE means no expiry time
                          final int synchLevel) {
        // Builds an unsaved singular blob from an array; the array must be non-empty and its
        // period must equal the given period, which becomes the blob's period.
        if (taskRunDescriptor == null)
            throw new IllegalArgumentException("creatorTaskRunDescriptor == null");
        if (array == null)
            throw new IllegalArgumentException("array == null");
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        if (array.isEmpty())
            throw new IllegalArgumentException("Specified array is empty");
        if (!array.getPeriod().equals(period))
            throw new IllegalArgumentException("!array.getPeriod().equals(period)");
        if (timeSeriesGroup.getIndex() == -1)
            throw new IllegalArgumentException("timeSeriesGroupKey.getIndex() == -1");
        if (timeSeriesGroup.isPlural())
            throw new IllegalArgumentException("timeSeriesGroup.isPlural()");

        if (sampleId != null && sampleId.trim().isEmpty())
            throw new IllegalArgumentException("sampleId != null && sampleId.trim().length() == 0");
        if (!(sampleId == null ^ timeSeriesGroup.getValueType() == TimeSeriesValueType.SAMPLE))
            throw new IllegalArgumentException("!(sampleId == null ^ timeSeriesGroup.getValueType() == TimeSeriesValueType.SAMPLE)");

        // Simulated series always need a task run here, with or without a modifier, because this
        // constructor always uses ModifierDescriptor.NONE.
        if (timeSeriesGroup.getTimeSeriesType().isSimulated() && taskRunDescriptor == TaskRunDescriptor.NONE)
            throw new IllegalArgumentException("ModuleInstanceRunDescriptor is required for simulated time series");
        createdByWhatIf = taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != null;
        // The expiry bound applies to simulated series and to any blob from a what-if task run.
        final boolean taskRunRequired = timeSeriesGroup.getTimeSeriesType().isSimulated() || createdByWhatIf;
        if (taskRunRequired && expiryTime > taskRunDescriptor.getExpiryTime())
            throw new IllegalArgumentException("expiryTime > taskRunDescriptor.getExpiryTime()");
        if (creationTime % 1000 != 0)
            throw new IllegalArgumentException("creationTime not rounded to whole seconds");

        this.localIntId = localIntId;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.taskRunDescriptor = taskRunDescriptor;
        this.blobId = blobId;
        modifierDescriptor = ModifierDescriptor.NONE;
        this.sampleId = sampleId;

        this.period = period;
        // Only external forecasting series record a start time; the forecast time is preferred,
        // falling back to the array start when it is Long.MIN_VALUE.
        if (timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING)
            externalForecastingStartTime = Long.MIN_VALUE;
        else
            externalForecastingStartTime = array.getForecastTime() == Long.MIN_VALUE ? array.getStartTime() : array.getForecastTime();
        this.creationTime = creationTime;
        this.expiryTime = expiryTime;
        this.synchLevel = synchLevel;

        this.timeSeriesGroup = timeSeriesGroup;

        // Rating curves and texts have no meaningful maximum and get NaN; the index is -1 also when the
        // array yields no maximum.
        final int indexOfMax = timeSeriesGroup.getValueType() == TimeSeriesValueType.RATING_CURVE || timeSeriesGroup.getValueType() == TimeSeriesValueType.TEXT ? -1 : TimeSeriesUtils.indexOfMaxIncludeUNRELIABLES(array, 0, array.size());
        // Stores the value at the maximum index, or NaN when there is none; the assert relies on
        // the array never yielding an infinite maximum.
        maxValue = indexOfMax == -1 ? Float.NaN : array.getMaxFloatValue(indexOfMax);
        assert !Float.isInfinite(maxValue);

        // The array's own constant flag is kept; the assert requires it to be known when the
        // period is a single instant.
        constantFlag = array.getConstantFlag();

        maxValues = null;
        constantFlags = null;
        assert this.period.getDuration() > 0 || constantFlag != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
        // Geometry is written into the bytes only when the array has no required geometry to
        // supply it at read time.
        final boolean storeGeometry = array.getRequiredGeometry() == null;
        // Simple single-value scalars are not marshalled: size stays 0 and the time step is kept
        // so the value can be rebuilt from maxValue and constantFlag.
        if (isMarshalRequired(array)) {
            bytes = new byte[][]{array.marshal(storeGeometry)};
            size = bytes[0].length;
        } else {
            unsavedTimeStep = array.getTimeStep();
            bytes = null;
            size = 0;
        }

        // New blobs start unsaved with an unset handle; markSaved and setBlobHandle complete them
        // after storage.
        saved = false;
        blobHandle = -1;
    }

    /**
     * Rebuilds the one-value array of an unmarshalled new blob, taking value and flag from the
     * sub-blob slot of the given group. The asserts state its preconditions: unsaved, single
     * instant, scalar or sample.
     */
    private TimeSeriesArray reconstructUnmarshalledUnsavedTimeSeriesArray(final TimeSeriesGroup timeSeriesGroup) {
        assert !saved;
        assert period.containsSingleTime();
        assert timeSeriesGroup.isScalarOrSample();
        // Falls back to the group's time step id when the blob was not built from an array, for
        // example when it came through a merge.
        if (unsavedTimeStep == null)
            unsavedTimeStep = TimeStepUtils.getTimeStep(timeSeriesGroup.getTimeStepId());
        assert unsavedTimeStep != null;
        // Places the stored value at the period start, the only time a single-instant blob has.
        final TimeSeriesArray res = new TimeSeriesArray(TimeSeriesHeader.NONE, unsavedTimeStep, 1);
        final int subBlobIndex = getIndex(timeSeriesGroup);
        final float value = getMaxValue(subBlobIndex);
        assert value != Float.NEGATIVE_INFINITY;
        final byte flag = getConstantFlag(subBlobIndex);
        assert flag != TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
        assert flag != -128;
        res.putValue(period.getStartTime(), value, flag);
        return res;
    }

	/*
     * New modifier blob
	 * modifier can not be null, use ModifierDescriptor.NONE if no modifier
	 */
	public TimeSeriesBlob(final int localIntId, // can be set later using setLocalIntId(int localIntId);
						  final SystemActivityDescriptor systemActivityDescriptor,
                          final TaskRunDescriptor taskRunDescriptor, // can not be null
                          final int blobId,
                          final String sampleId,
                          final ModifierDescriptor modifierDescriptor, // can not be null
                          final TimeSeriesModifier timeSeriesModifier,
                          final Period period,
                          final TimeSeriesGroup timeSeriesGroup,
                          final long creationTime,
                          final long expiryTime, // Long.MAX_VALUE means no expiry time
                          final int synchLevel) {
        // Builds an unsaved singular blob holding a modifier; the modifier's period must equal the
        // given one, and the group must be a singular modifier group.
        if (taskRunDescriptor == null)
            throw new IllegalArgumentException("creatorTaskRunDescriptor == null");
        if (modifierDescriptor == null)
			throw new IllegalArgumentException("modifier == null");
        if (timeSeriesModifier == null)
            throw new IllegalArgumentException("array == null");
        if (!timeSeriesModifier.getPeriod().equals(period))
            throw new IllegalArgumentException("!timeSeriesModifier.getPeriod().equals(period)");
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        if (timeSeriesGroup.getIndex() == -1)
            throw new IllegalArgumentException("timeSeriesGroupKey.getIndex() == -1");
        if (timeSeriesGroup.isPlural())
            throw new IllegalArgumentException("timeSeriesGroup.isPlural()");
        if (!timeSeriesGroup.isModifier())
			throw new IllegalArgumentException("!timeSeriesGroup.isModifier()");

        // A task run is required only for simulated series without a modifier; the expiry bound
        // applies to those and to what-if blobs below.
        final boolean taskRunRequired = timeSeriesGroup.getTimeSeriesType().isSimulated() && modifierDescriptor == ModifierDescriptor.NONE;
        if (taskRunRequired && taskRunDescriptor == TaskRunDescriptor.NONE)
            throw new IllegalArgumentException("taskRunRequired && taskRunDescriptor == TaskRunDescriptor.NONE");
        if (taskRunRequired && expiryTime > taskRunDescriptor.getExpiryTime())
            throw new IllegalArgumentException("expiryTime > taskRunDescriptor.getExpiryTime()");

        createdByWhatIf = taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != null;
        if (createdByWhatIf && expiryTime > taskRunDescriptor.getExpiryTime())
            throw new IllegalArgumentException("this.createdByWhatIf && expiryTime > taskRunDescriptor.getExpiryTime()");

        if (creationTime % 1000 != 0)
            throw new IllegalArgumentException("creationTime not rounded to whole seconds");

        this.localIntId = localIntId;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.taskRunDescriptor = taskRunDescriptor;
        this.blobId = blobId;
        this.modifierDescriptor = modifierDescriptor;
        this.sampleId = sampleId;

        this.period = period;
        // For external forecasting the modifier's valid time plays the role of the forecast start,
        // otherwise Long.MIN_VALUE.
        externalForecastingStartTime = timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING ? modifierDescriptor.getValidTime() : Long.MIN_VALUE;
        this.creationTime = creationTime;
		this.expiryTime = expiryTime;
        this.synchLevel = synchLevel;

		this.timeSeriesGroup = timeSeriesGroup;

        // Modifiers carry no maximum or constant flag, so NaN and CONSTANT_FLAG_UNKNOWN are
        // stored.
        maxValue = Float.NaN;

        constantFlag = TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;

        maxValues = null;
        constantFlags = null;

        // Byte layout is the modifier type id in one byte followed by the modifier's own
        // marshalled form; toTimeSeriesModifier reads it back in this order.
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream outputStream = new DataOutputStream(byteArrayOutputStream);
            outputStream.writeByte(timeSeriesModifier.getType().getIntId());
            try {
                timeSeriesModifier.marshall(outputStream);
            } finally {
                outputStream.close();
            }
            bytes = new byte[][]{byteArrayOutputStream.toByteArray()};
            size = bytes[0].length;
        } catch (IOException e) {
            throw new RuntimeException("IOException when writing to memory buffer, impossible", e);
        }

        saved = false;
        blobHandle = -1;
    }

    /*
     * New merged blob
     */
    public TimeSeriesBlob(final int localIntId, // can be set later using setLocalIntId(int localIntId);
                          final TimeSeriesGroup timeSeriesGroup,
                          final TimeSeriesBlob[] timeSeriesBlobs,
                          final Period joinedPeriod) {
        // Combines unsaved blobs into one plural blob whose group lists their sub-groups in the
        // same order, one blob after another.
        if (timeSeriesGroup == null)
			throw new IllegalArgumentException("timeSeriesGroup == null");
        // containsNull is called before the null check on the array itself.
        if (ObjectArrayUtils.containsNull(timeSeriesBlobs))
            throw new IllegalArgumentException("ArrayUtils.containsNull(timeSeriesBlobs)");
        if (timeSeriesGroup.getIndex() == -1)
            throw new IllegalArgumentException("timeSeriesGroupKey.getIndex() == -1");
        if (timeSeriesGroup.isSingular())
            throw new IllegalArgumentException("timeSeriesGroup.isSingular()");
        if (timeSeriesBlobs == null)
            throw new IllegalArgumentException("timeSeriesBlobs == null");
        // The given period must equal the span from the earliest start to the latest end of all
        // blobs.
        if (!joinedPeriodEquals(timeSeriesBlobs, joinedPeriod))
            throw new IllegalArgumentException("!joinedPeriodEquals(timeSeriesBlobs, joinedPeriod)");

        // k walks the merged group while j walks each source group. For sources with groups [A]
        // and [B, C], the merged group must be exactly [A, B, C], compared by reference.
        int k = 0;
        for (int i = 0; i < timeSeriesBlobs.length; i++) {
            final TimeSeriesBlob blob = timeSeriesBlobs[i];
            if (blob.saved)
                throw new IllegalStateException("timeSeriesBlobs[" + i + "].isSaved()");
            for (int j = 0, n = blob.timeSeriesGroup.size(); j < n; j++, k++)
                if (timeSeriesGroup.get(k) != blob.timeSeriesGroup.get(j))
                    throw new IllegalArgumentException("timeSeriesGroup.get(k) != blob.getTimeSeriesGroup().get(j)");
        }
        // Equality of the counts guarantees no sub-group of the merged group is left without a
        // source.
        assert timeSeriesGroup.size() == k;

        // Each blob must match the first on system activity, modifier, forecast start, synch level
        // and sample id, and on period when there is a cycle id; no comparator is given, so group
        // fields are not compared.
        final TimeSeriesBlob firstBlob = timeSeriesBlobs[0];
        for (int i = 1; i < timeSeriesBlobs.length; i++) {
            final TimeSeriesBlob blob = timeSeriesBlobs[i];
            if (!blob.isMergeable(firstBlob, null))
                throw new IllegalArgumentException("!blob.isMergeable(firstBlob, null)");
        }

        this.localIntId = localIntId;
        this.timeSeriesGroup = timeSeriesGroup;
        systemActivityDescriptor = firstBlob.systemActivityDescriptor;
        taskRunDescriptor = firstBlob.taskRunDescriptor;
        blobId = firstBlob.blobId;
        modifierDescriptor = firstBlob.modifierDescriptor;
        sampleId = firstBlob.sampleId;
        // Identity fields come from the first blob. The period is the joined span, creation time
        // is the earliest and expiry the latest of all sources.
        period = getJoinedPeriod(timeSeriesBlobs);
        externalForecastingStartTime = firstBlob.externalForecastingStartTime;
        creationTime = getMinCreationTime(timeSeriesBlobs);
        expiryTime = getMaxExpiryTime(timeSeriesBlobs);
        synchLevel = firstBlob.synchLevel;
        createdByWhatIf = firstBlob.createdByWhatIf;

        // Copies value, flag and bytes of every source sub-blob into the merged slot with the same
        // position k.
        maxValues = new float[timeSeriesGroup.size()];
        constantFlags = new byte[timeSeriesGroup.size()];
        bytes = new byte[timeSeriesGroup.size()][];
        k = 0;
        for (int i = 0; i < timeSeriesBlobs.length; i++) {
            final TimeSeriesBlob blob = timeSeriesBlobs[i];
            for (int j = 0, n = blob.timeSeriesGroup.size(); j < n; j++, k++) {
                maxValues[k] = blob.getMaxValue(j);
                constantFlags[k] = blob.getConstantFlag(j);
                bytes[k] = blob.getBytes(j);
            }
        }
        assert timeSeriesGroup.size() == k;

        // Counts slots holding the empty marker by identity; these are unmarshalled single values.
        final int unmarshalledCount = ObjectArrayUtils.count(bytes, ByteArrayUtils.EMPTY_ARRAY);
        final boolean scalar = timeSeriesGroup.getValueType() == TimeSeriesValueType.SCALAR;
        // Mixing marshalled and unmarshalled scalars, or spanning more than one instant, forces
        // every unmarshalled value to be marshalled, because each slot must then be readable as an
        // array.
        final boolean partlyMarshalledScalars = unmarshalledCount > 0 && unmarshalledCount != timeSeriesGroup.size() && scalar;
        if (!period.containsSingleTime() || partlyMarshalledScalars) {
            k = 0;
            for (int i = 0; i < timeSeriesBlobs.length; i++) {
                final TimeSeriesBlob blob = timeSeriesBlobs[i];
                for (int j = 0, n = blob.timeSeriesGroup.size(); j < n; j++, k++) {
                    if (bytes[k] == ByteArrayUtils.EMPTY_ARRAY) {
                        final TimeSeriesGroup group = blob.timeSeriesGroup.get(j);
                        final TimeSeriesArray timeSeriesArray = blob.reconstructUnmarshalledUnsavedTimeSeriesArray(group);
                        // Geometry is not stored for these rebuilt one-value arrays.
                        bytes[k] = timeSeriesArray.marshal(false);
                    }
                }
            }
        } else if (unmarshalledCount == timeSeriesGroup.size()) {
            bytes = null;
        }
        // NaN maxima, as from rating curves or texts, are skipped when computing the overall
        // maximum.
        maxValue = FloatArrayUtils.maxSkipNaN(maxValues);

        final boolean periodShared = isPeriodShared(timeSeriesBlobs);
        // The shared flag is only meaningful when all sources cover the same period; then it is
        // the common flag or CONSTANT_FLAG_UNKNOWN when flags differ.
        constantFlag = periodShared ? getConstantFlag(constantFlags) : TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;

        // The size comes from the packed layout so getAverageByteCount and getPackedBytes agree
        // with the bytes that will be stored.
        size = getPackedBytesSize();
        saved = false;
        blobHandle = -1;

        // Back-links each source so callers can find the blob that replaced it.
        for (int i = 0; i < timeSeriesBlobs.length; i++) {
            final TimeSeriesBlob blob = timeSeriesBlobs[i];
            blob.mergedBlob = this;
        }
    }

    /**
     * The array must be non-empty; its first element seeds the minimum.
     */
    private static long getMinCreationTime(final TimeSeriesBlob[] timeSeriesBlobs) {
        long res = timeSeriesBlobs[0].creationTime;
        for (int i = 1; i < timeSeriesBlobs.length; i++) {
            final long creationTime = timeSeriesBlobs[i].creationTime;
            if (creationTime < res)
                res = creationTime;
        }
        return res;
    }

    /**
     * Takes the latest expiry, so Long.MAX_VALUE in any source makes the merged blob never expire.
     */
    private static long getMaxExpiryTime(final TimeSeriesBlob[] timeSeriesBlobs) {
        long res = timeSeriesBlobs[0].expiryTime;
        for (int i = 1; i < timeSeriesBlobs.length; i++) {
            final long expiryTime = timeSeriesBlobs[i].expiryTime;
            if (expiryTime > res)
                res = expiryTime;
        }
        return res;
    }

    /**
     * Returns Period.NEVER for no blobs and the first period itself when the joined span equals
     * it, avoiding a new Period object.
     */
    public static Period getJoinedPeriod(final TimeSeriesBlob[] timeSeriesBlobs) {
        if (timeSeriesBlobs.length == 0)
            return Period.NEVER;
        final Period firstPeriod = timeSeriesBlobs[0].period;
        if (timeSeriesBlobs.length == 1)
            return firstPeriod;

        long startTime = firstPeriod.getStartTime();
        long endTime = firstPeriod.getEndTime();
        for (int i = 1; i < timeSeriesBlobs.length; i++) {
            final Period period = timeSeriesBlobs[i].period;
            startTime = Math.min(startTime, period.getStartTime());
            endTime = Math.max(endTime, period.getEndTime());
        }
        // For periods [10, 20] and [15, 30] the span is [10, 30], so a new Period is returned; for
        // [10, 30] and [15, 20] the first period is reused.
        if (firstPeriod.equals(startTime, endTime))
            return firstPeriod;
        return new Period(startTime, endTime);
    }

    /**
     * Performs the same span computation as getJoinedPeriod without creating a Period; an empty
     * array matches only Period.NEVER.
     */
    public static boolean joinedPeriodEquals(final TimeSeriesBlob[] timeSeriesBlobs, final Period joinedPeriod) {
        if (timeSeriesBlobs.length == 0)
            return joinedPeriod == Period.NEVER;
        final Period firstPeriod = timeSeriesBlobs[0].period;
        if (timeSeriesBlobs.length == 1)
            return joinedPeriod.equals(firstPeriod);

        long startTime = firstPeriod.getStartTime();
        long endTime = firstPeriod.getEndTime();
        for (int i = 1; i < timeSeriesBlobs.length; i++) {
            final Period period = timeSeriesBlobs[i].period;
            startTime = Math.min(startTime, period.getStartTime());
            endTime = Math.max(endTime, period.getEndTime());
        }
        return joinedPeriod.equals(startTime, endTime);
    }

    /**
     * Returns the latest forecast start among external forecasting blobs, or Long.MIN_VALUE when
     * none qualifies.
     */
    public static long getLastExternalForecastTime(final TimeSeriesBlob[] timeSeriesBlobs, final TaskRunDescriptor whatIfTaskRunDescriptor) {
        if (timeSeriesBlobs == null)
            throw new IllegalArgumentException("timeSeriesBlobs == null");
        if (whatIfTaskRunDescriptor == null)
            throw new IllegalArgumentException("whatIfTaskRunDescriptor == null");

        Long res = Long.MIN_VALUE;
        for (int i = 0; i < timeSeriesBlobs.length; i++) {
            final TimeSeriesBlob blob = timeSeriesBlobs[i];
            assert blob.timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING;
            // With a concrete task run only blobs of that run count; with TaskRunDescriptor.NONE
            // every blob counts.
            if (whatIfTaskRunDescriptor != TaskRunDescriptor.NONE && blob.taskRunDescriptor != whatIfTaskRunDescriptor)
                continue;
            // Disabled modifiers are ignored, while blobs without a modifier always count.
            if (blob.modifierDescriptor != ModifierDescriptor.NONE && !blob.modifierDescriptor.isEnabled())
                continue;
            if (blob.externalForecastingStartTime > res)
                res = blob.externalForecastingStartTime;
        }
        return res;
    }

    /**
     * compareTo returns a positive value when this blob is older, so sorting with it puts the
     * newest blob first.
     */
    public boolean isOlderThan(final TimeSeriesBlob blob) {
        return compareTo(blob) > 0;
    }

    public boolean isNewerThan(final TimeSeriesBlob blob) {
        return compareTo(blob) < 0;
    }

    /**
     * A negative result means this blob is newer than b. Checks run in order: modifier order,
     * config import, blob id within the same system activity, creation time, then local id.
     */
    public int compareTo(final TimeSeriesBlob b) {
        // The modifier order decides first, but only when this blob has a modifier; a plain blob
        // compared with a modifier blob skips this step.
        if (modifierDescriptor != ModifierDescriptor.NONE) {
            final int res = ModifierDescriptor.TOP_TO_BOTTOM_COMPARATOR.compare(modifierDescriptor, b.modifierDescriptor);
            if (res != 0)
                return res;
        }

        // if synchLevel differs, then at least one is config import. Who ever is
        // not config import is newer
        final boolean configImport = synchLevel == 99;
        final boolean bConfigImport = b.synchLevel == 99;
        if (configImport != bConfigImport)
            return configImport ? 1 : -1;

        // compare blob ids if from same system activity
        if (b.systemActivityDescriptor == systemActivityDescriptor) {
            if (blobId < b.blobId)
                return 1;
            if (blobId > b.blobId)
                return -1;
            // Equal blob ids with equal local ids mean the same blob. Equal ids with different
            // local ids are logged and fall through to the creation time.
            if (equals(b))
                return 0;
            log.debug("synchronization server has inserted a single time series row multiple times " +
                      systemActivityDescriptor + ' ' + blobId);
        }

        // A later creation time is newer; the final tie breaker is the higher local id, and the
        // assert expects only the blob itself to reach 0.
        if (creationTime < b.creationTime)
            return 1;
        if (creationTime > b.creationTime)
            return -1;
        if (localIntId < b.localIntId)
            return 1;
        if (localIntId > b.localIntId)
            return -1;
        assert b == this;
        return 0;
    }

    public int getLocalIntId() {
        return localIntId;
    }

    /**
     * Only unsaved blobs may be renumbered, because a saved blob's local id is already its
     * identity in collections.
     */
    void setLocalIntId(final int localIntId) {
        if (saved)
            throw new IllegalStateException("blob is saved");
        this.localIntId = localIntId;
    }

    public SystemActivityDescriptor getSystemActivityDescriptor() {
        return systemActivityDescriptor;
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    public int getBlobId() {
        return blobId;
    }

    public int getSynchLevel() {
        return synchLevel;
    }

    public ModifierDescriptor getModifierDescriptor() {
        return modifierDescriptor;
    }

    public String getSampleId() {
        return sampleId;
    }

    public boolean sampleIdEquals(final String sampleId) {
        return TextUtils.equals(sampleId, this.sampleId);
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
     * Adds one load per sub-blob without checking that bytes are present; incrementAllLoadCounters
     * below performs the same steps with that check.
     */
    void incrementLoadCounters() {
        if (referenceCounter == 0)
            throw new IllegalStateException("referenceCounter == 0");
        // There must be room for n more loads under the reference count, keeping loadCounter at or
        // below referenceCounter.
        if (referenceCounter < loadCounter + timeSeriesGroup.size())
            throw new IllegalStateException("referenceCounter < loadCounter + timeSeriesGroup.size()");
        if (loadCounters == null)
            loadCounters = new short[timeSeriesGroup.size()];
        for (int i = 0, n = timeSeriesGroup.size(); i < n; i++) {
            loadCounters[i]++;
            loadCounter++;
        }
    }

    /**
     * Adds one load for a single sub-blob whose bytes must already be loaded, including the empty
     * marker.
     */
    void incrementLoadCounter(final int subBlobIndex) {
        if (referenceCounter == 0)
            throw new IllegalStateException("referenceCounter == 0");
        if (getBytes(subBlobIndex) == null)
            throw new IllegalStateException("can not increment load counter when bytes are not loaded");
        if (referenceCounter < loadCounter + 1)
            throw new IllegalStateException("referenceCounter < loadCounter + 1");
        if (loadCounters == null)
            loadCounters = new short[timeSeriesGroup.size()];
        loadCounters[subBlobIndex]++;
        loadCounter++;
    }

    /**
     * Like incrementLoadCounters, but it throws as soon as any slot lacks bytes; slots before the
     * failing one have already been counted by then.
     */
    void incrementAllLoadCounters() {
        if (referenceCounter == 0)
            throw new IllegalStateException("referenceCounter == 0");
        if (referenceCounter < loadCounter + timeSeriesGroup.size())
            throw new IllegalStateException("referenceCounter < getLoadCounter() + 1");
        if (loadCounters == null)
            loadCounters = new short[timeSeriesGroup.size()];
        for (int i = 0, n = timeSeriesGroup.size(); i < n; i++) {
            if (getBytes(i) == null)
                throw new IllegalStateException("getBytes(timeSeriesGroup.get(i)) == null");
            loadCounters[i]++;
            loadCounter++;
        }
    }

    /**
     * Releases one load of a sub-blob. When its count reaches 0 its bytes are dropped, except the
     * shared empty marker, which stays because it records a value rather than loaded data.
     */
    void decrementLoadCounter(final int subBlobIndex) {
        if (loadCounters == null || loadCounters[subBlobIndex] == 0)
            throw new IllegalStateException("getLoadCounters(timeSeriesGroup) == 0");
        if (referenceCounter == 0)
            throw new IllegalStateException("referenceCounter == 0");
        loadCounters[subBlobIndex]--;
        loadCounter--;
        if (loadCounters[subBlobIndex] == 0 && bytes != null && bytes[subBlobIndex] != ByteArrayUtils.EMPTY_ARRAY)
            bytes[subBlobIndex] = null;

        // After the last load is released, header data and all slots are dropped, so the next use
        // must read the header again through loadBytes.
        if (loadCounter == 0) {
            maxValues = null;
            constantFlags = null;
            loadCounters = null;
            bytes = null;
        }
        assert referenceCounter >= loadCounter;
    }

    /**
     * Releases one load of every sub-blob. For an unsaved blob no slot may drop to 0, because its
     * bytes exist only in memory.
     */
    void decrementAllLoadCounters() {
        if (referenceCounter == 0)
            throw new IllegalStateException("referenceCounter == 0");
        for (int i = 0, n = timeSeriesGroup.size(); i < n; i++) {
            if (loadCounters == null || loadCounters[i] == 0)
                throw new IllegalStateException("loadCounters[i] == 0");
            // The check runs per slot inside the loop, so slots before a failing one have already
            // been decremented when it throws.
            if (loadCounters[i] - 1 == 0 && !saved)
                throw new IllegalStateException("loadCounters[i] - 1 == 0 && !saved");
            loadCounters[i]--;
            loadCounter--;
            if (loadCounters[i] == 0 && bytes != null && bytes[i] != ByteArrayUtils.EMPTY_ARRAY)
                bytes[i] = null;
        }

        if (loadCounter == 0) {
            maxValues = null;
            constantFlags = null;
            loadCounters = null;
            bytes = null;
        }
        assert referenceCounter >= loadCounter;
    }

    /**
     * The assert reflects that references must cover all loads.
     */
    void incrementReferenceCounter() {
        referenceCounter++;
        assert referenceCounter >= loadCounter;
    }

    void incrementReferenceCounter(final int c) {
        referenceCounter += c;
        assert referenceCounter >= loadCounter;
    }

    void decrementReferenceCounter() {
        decrementReferenceCounter(1);
    }

    /**
     * Removes c references. An unsaved blob may not drop to zero references, and the count may
     * never fall below the number of loads.
     */
    void decrementReferenceCounter(final int c) {
        if (c < 0)
            throw new IllegalArgumentException("c < 0");
        if (referenceCounter == 0)
            throw new IllegalStateException("referenceCounter == 0");
        if (referenceCounter - c < loadCounter)
            throw new IllegalStateException("!(referenceCounter - c >= loadCounter)");
        if (referenceCounter - c <= 0 && !saved)
            throw new IllegalStateException("referenceCounter - c <= 0 && !saved");
        referenceCounter -= c;
        assert referenceCounter >= loadCounter;
    }

    public int getReferenceCounter() {
        return referenceCounter;
    }

    /**
     * Estimates the memory that loading every sub-blob would add: the bookkeeping arrays, one
     * byte-array overhead per sub-blob, and the payload after the header.
     */
    public int getAdditionalLoadMemorySize() {
        if (!isLoadable())
            return 0;
        int res = 0;

        res += getAdditionalLoadShallowMemorySize();
        // Adds the cost of a zero-length byte array once per sub-blob as the per-array overhead,
        // independent of its contents.
        res += timeSeriesGroup.size() * MemorySizeUtils.getSizeOfPrimitiveArray(1, 0);

        // For a plural blob of 3 sub-blobs with size 46 and a 31-byte header this adds 15 payload
        // bytes; unloadable blobs return 0 earlier.
        final long byteSize = size - getHeaderSize();
        res += (int) byteSize;
        return res;
    }

    /**
     * Estimates memory for loading only the sub-blobs the queries select; TimeSeriesQueries.ALL
     * delegates to the full estimate.
     */
    public int getAdditionalLoadMemorySize(final TimeSeriesQueries timeSeriesQueries) {
        if (timeSeriesQueries == TimeSeriesQueries.ALL)
            return getAdditionalLoadMemorySize();

        if (timeSeriesQueries == null)
            throw new IllegalArgumentException("timeSeriesBlobQueries == null");
        if (!isLoadable())
            return 0;
        int res = 0;

        res += getAdditionalLoadShallowMemorySize();

        // With no payload per sub-blob only the bookkeeping arrays are counted.
        final int averageByteCount = getAverageByteCount();
        if (averageByteCount == 0)
            return res;
        // A loaded slot contributes its real length, a not yet loaded slot the average; zero
        // lengths add nothing.
        for (int i = 0, n = timeSeriesGroup.size(); i < n; i++)
            if (timeSeriesQueries.contains(this, timeSeriesGroup.get(i)))
                if (timeSeriesQueries.contains(this, timeSeriesGroup.get(i))) {
                    final byte[] array = bytes == null ? null : bytes[i];
                    final int byteSize = array == null ? averageByteCount : array.length;
                    if (byteSize != 0)
                        res += MemorySizeUtils.getSizeOfPrimitiveArray(1, byteSize);
                }

        return res;
    }

    public int getAdditionalLoadMemorySizeStillToLoad() {
        return getAdditionalLoadMemorySize() - getAdditionalLoadedMemorySize();
    }

    /**
     * Counts only selected sub-blobs that are not currently loaded. The bookkeeping arrays are
     * added only when nothing is loaded yet, since otherwise they already exist.
     */
    public int getAdditionalLoadMemorySizeStillToLoad(final TimeSeriesQueries timeSeriesQueries) {
        if (timeSeriesQueries == TimeSeriesQueries.ALL)
            return getAdditionalLoadMemorySizeStillToLoad();
        if (!isLoadable())
            return 0;
        int res = 0;
        final int averageByteCount = getAverageByteCount();
        final short[] loadCounters = this.loadCounters;
        final byte[][] bytes = this.bytes;
        boolean loaded = false;
        // The fields are read into locals first because decrementLoadCounter can set them to null
        // in between.
        for (int i = 0, n = timeSeriesGroup.size(); i < n; i++)
            if (loadCounters != null && loadCounters[i] > 0)
                loaded = true;
            else if (timeSeriesQueries.contains(this, timeSeriesGroup.get(i))) {
                final byte[] array = bytes == null ? null : bytes[i];
                final int byteSize = array == null ? averageByteCount : array.length;
                if (byteSize != 0)
                    res += MemorySizeUtils.getSizeOfPrimitiveArray(1, byteSize);
            }

        if (!loaded)
            res += getAdditionalLoadShallowMemorySize();
        return res;
    }

    /**
     * Cost of loadCounters (2 bytes per entry), maxValues (4 bytes), constantFlags (1 byte) and,
     * when size reaches the header size, the array of slot references; 0 for blobs without bytes.
     */
    public int getAdditionalLoadShallowMemorySize() {
        if (size == 0)
            return 0;
        int res = 0;
        res += MemorySizeUtils.getSizeOfPrimitiveArray(2, timeSeriesGroup.size());
        res += MemorySizeUtils.getSizeOfPrimitiveArray(4, timeSeriesGroup.size());
        res += MemorySizeUtils.getSizeOfPrimitiveArray(1, timeSeriesGroup.size());
        if (size >= getHeaderSize())
            res += MemorySizeUtils.getShallowSizeOfObjectArray(timeSeriesGroup.size());
        return res;
    }

    /**
     * Memory held by sub-blobs with a non-zero load count, plus the bookkeeping arrays when any is
     * loaded; 0 when none is.
     */
    public int getAdditionalLoadedMemorySize() {
        final short[] loadCounters = this.loadCounters;
        if (loadCounters == null)
            return 0;
        final byte[][] bytes = this.bytes;
        boolean loaded = false;
        int res = 0;
        for (int i = 0; i < loadCounters.length; i++)
            if (loadCounters[i] != 0) {
                loaded = true;
                if (bytes != null) {
                    final byte[] array = bytes[i];
                    if (array != null && array.length != 0)
                        res += MemorySizeUtils.getSizeOfPrimitiveArray(1, array.length);
                }
            }
        if (!loaded)
            return 0;
        res += getAdditionalLoadShallowMemorySize();
        return res;
    }

    /**
     * Current memory footprint: the shallow instance plus whatever per-sub-blob arrays and byte
     * slots are present now.
     */
    public int getMemorySize() {
        int res = SHALLOW_MEMORY_SIZE;
        res += MemorySizeUtils.sizeOf(loadCounters);
        res += MemorySizeUtils.sizeOf(maxValues);
        res += MemorySizeUtils.sizeOf(constantFlags);

        final byte[][] bytes = this.bytes;
        if (bytes == null)
            return res;
        res += MemorySizeUtils.getShallowSizeOf(bytes);
        for (int i = 0; i < bytes.length; i++)
            res += MemorySizeUtils.sizeOf(bytes[i]);
        return res;
    }

    /**
     * Payload per sub-blob after the header. For size 46, a 31-byte header and 3 sub-blobs the
     * result is 5; a singular blob has no header, so it is simply size.
     */
    public int getAverageByteCount() {
        return (size - getHeaderSize()) / timeSeriesGroup.size();
    }

    /**
     * Unmarshals the bytes of one sub-blob into an array and checks its period against the stored
     * period. Failures are logged and answered with null rather than thrown.
     */
    public TimeSeriesArray toTimeSeriesArray(final TimeSeriesGroup timeSeriesGroup,
                                             final TimeStep timeStep,
                                             final Geometry defaultGeometry,
                                             final TimeSeriesBlobs timeSeriesBlobs,
                                             final byte[] bytes) {
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        if (bytes == null)
            throw new IllegalArgumentException("bytes == null");
        // The empty marker has no array to read; such a sub-blob must be rebuilt from its max
        // value and flag as the message shows.
        if (bytes == ByteArrayUtils.EMPTY_ARRAY)
            throw new IllegalArgumentException("bytes == ByteArrayUtils.EMPTY_ARRAY, use timeSeriesArray.putValue(blob.getPeriod().getStartTime(), blob.getMaxValue(g), blob.getConstantFlag(g))");

        try {
            final SeekableByteArrayInputStream byteArrayInputStream = new SeekableByteArrayInputStream(bytes);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

            final SeekableByteArrayInputStream stream;
            final TimeSeriesBlobResource resource;
            // With a blob collection the array gets a resource that can seek in these bytes later;
            // without one, the array receives no stream and no resource.
            if (timeSeriesBlobs == null) {
                stream = null;
                resource = null;
            } else {
                stream = byteArrayInputStream;
                resource = new TimeSeriesBlobResource(this, timeSeriesGroup, timeSeriesBlobs);
                // The bytes are pinned while the array is built and unpinned in the finally block,
                // so they cannot expire during construction.
                resource.setNonExpirableBytes(bytes);
            }
            try {
                final TimeSeriesArray res = new TimeSeriesArray(timeSeriesGroup.getValueType().getArrayType(), TimeSeriesHeader.NONE, timeStep, dataInputStream, (FilePointer) stream, resource, defaultGeometry);
                res.setRequiredGeometry(defaultGeometry);
                res.setForecastTime(externalForecastingStartTime);
                assert res.getTimeStep().getId().equals(timeSeriesGroup.getTimeStepId());
                // An array reaching outside the stored period means row and bytes disagree; the
                // blob is marked failed and null is returned.
                if (!period.contains(res.getPeriod())) {
                    logError("Period in data base does not match period in blob, blob:" + res.getPeriod() + " db:" + period + ' ' + localIntId + ' ' + systemActivityDescriptor.getId() + ' ' + blobId, null);
                    markLoadFailed();
                    return null;
                }
                return res;
            } finally {
                if (resource != null)
                    resource.setNonExpirableBytes(null);
            }
        } catch (Exception e) {
            // This specific message means the grid size no longer fits the stored cells; the blob
            // is deleted instead of being marked failed, and null is returned.
            if (e.getMessage() != null && e.getMessage().contains("uncompressedSize != numberType.getSize() * geometry.getCellCount()")) {
                log.warn("DataStore.Warn:Grid geometry for location " + timeSeriesGroup.getLocationId() + " is changed in RegionConfigFiles/Grids.xml, can not read old grid");
                markDeleted();
                if (timeSeriesBlobs != null)
                    timeSeriesBlobs.delete(this);
                return null;
            }
            // A missing tag triggers corruption analysis and cache clearing, after which the
            // general failure path below still runs.
            if (e.getMessage() != null && e.getMessage().contains("tag missing") && timeSeriesBlobs != null) {
                timeSeriesBlobs.analyzeBlobCorruption(this, timeSeriesGroup, bytes);
                timeSeriesBlobs.clearCaches();
            }
            // Any other error is logged once and the blob marked failed, so isLoadable stops
            // offering it.
            logError("Can not unmarshal blob " + localIntId + ':' + systemActivityDescriptor.getId() + ':' + blobId + ':' + timeSeriesGroup.getLocationId() + ' ' + ExceptionUtils.getMessage(e), e);
            markLoadFailed();
            return null;
        }
    }

    /**
     * Marks the blob failed when its start time is not valid for the time step; blobs that already
     * failed are skipped.
     */
    public void checkStartTime(final TimeStep timeStep) {
        if (loadFailed)
            return;

        if (timeStep.isValidTime(period.getStartTime()))
            return;

        logError("Start time in database is not valid according to time step " + localIntId + ':' + systemActivityDescriptor.getId() + ':' + blobId + ' ' + new Date(period.getStartTime()) + ' ' + timeStep, null);
        markLoadFailed();
    }

    /**
     * Reads back the layout written by the modifier constructor: one type byte, then the modifier
     * data for a scalar or coverage array type.
     */
    public TimeSeriesModifier toTimeSeriesModifier(final TimeSeriesGroup timeSeriesGroup,
                                                   final TimeStep timeStep,
                                                   final Geometry defaultGeometry,
                                                   final byte[] bytes) {
        if (modifierDescriptor == ModifierDescriptor.NONE)
            throw new IllegalArgumentException("modifier == ModifierDescriptor.NONE; call toTimeSeriesArray");
        if (bytes == null)
            throw new IllegalArgumentException("bytes == null");
        try {
            final nl.ixvodex.util.io.FastDataInputStream dataInputStream = new nl.ixvodex.util.io.FastDataInputStream(new ByteArrayInputStream(bytes));
            final int modifierTypeIntId = dataInputStream.readByte();
            final TimeSeriesModifierType modifierType = TimeSeriesModifierType.getByIntId(modifierTypeIntId);
            // Scalar and sample groups unmarshal as scalar arrays, every other value type as
            // coverage.
            final TimeSeriesArray.Type type = timeSeriesGroup.isScalarOrSample() ? TimeSeriesArray.Type.SCALAR : TimeSeriesArray.Type.COVERAGE;
            return modifierType.getUnmarshaller().unmarshall(type, timeStep, dataInputStream, defaultGeometry);
        } catch (Exception e) {
            logError("Can not unmarshal blob " + localIntId + ':' + systemActivityDescriptor.getId() + ':' + blobId + ':' + timeSeriesGroup.getLocationId() + ' ' + ExceptionUtils.getMessage(e), e);
            return null;
        }
    }

    /**
     * Only an immediate repeat of the same message is suppressed; alternating messages are all
     * logged.
     */
    private void logError(String msg, final Throwable t) {
        if (msg == null)
            msg = "";
        if (msg.equals(lastErrorMessage))
            return;
        log.error("LocalDataStore.Error: " + msg, t);
        lastErrorMessage = msg;
    }

    public TimeSeriesGroup getTimeSeriesGroup() {
        return timeSeriesGroup;
    }

    /**
     * Joins local id, system activity id, blob id, forecast start when it differs from the period
     * start, period and group with ':' separators.
     */
    public String toString() {
        final List<Object> res = new ArrayList<Object>();
        res.add(localIntId);
        res.add(systemActivityDescriptor.getId());
        res.add(blobId);
        if (externalForecastingStartTime != Long.MIN_VALUE && externalForecastingStartTime != period.getStartTime())
            res.add(new Date(externalForecastingStartTime));
        res.add(period);
        res.add(timeSeriesGroup);
        return TextUtils.join(res.toArray(), ':', '\0');
    }

    /**
     * Result: EMPTY_ARRAY when size is 0, null after deletion, EMPTY_ARRAY when only the header is
     * held, null when nothing is loaded, otherwise the slot, which is null when not loaded.
     */
    public byte[] getBytes(final int subBlobIndex) {
        if (size == 0)
			return ByteArrayUtils.EMPTY_ARRAY;
        if (deleted)
            return null;
        final byte[][] bytes = this.bytes;
        final float[] maxValues = this.maxValues;
        // A header without byte slots means every sub-blob holds only its value.
        if (maxValues != null && bytes == null)
			return ByteArrayUtils.EMPTY_ARRAY;
        if (bytes == null)
			return null;
        return bytes[subBlobIndex];
    }

    /**
     * Singular blobs return their own maximum for any index; a plural blob returns
     * NEGATIVE_INFINITY until its header is read.
     */
    public float getMaxValue(final int subBlobIndex) {
        if (timeSeriesGroup.isSingular())
			return maxValue;

        final float[] maxValues = this.maxValues;
        if (maxValues == null)
			return Float.NEGATIVE_INFINITY;
        return maxValues[subBlobIndex];
    }

    public float getMaxValue() {
        return maxValue;
    }

    /**
     * Singular blobs return their own flag; a plural blob without header returns -128, which
     * reconstructUnmarshalledUnsavedTimeSeriesArray asserts never to receive.
     */
    public byte getConstantFlag(final int subBlobIndex) {
        if (timeSeriesGroup.isSingular())
			return constantFlag;

        final byte[] constantFlags = this.constantFlags;
        if (constantFlags == null)
			return -128;
        return constantFlags[subBlobIndex];
    }

    public byte getConstantFlag() {
        return constantFlag;
    }

    // Load

    public boolean isLoaded() {
        // Loaded means at least one load counter array exists, not that every slot holds bytes.
        return loadCounters != null;
    }

    /**
     * Loadable only when saved, not failed, not deleted, downloaded and with size above 0.
     */
    public boolean isLoadable() {
        if (!saved)
            return false;
        if (loadFailed)
            return false;
        if (deleted)
            return false;
        if (isDownloadRequired())
            return false;
        if (size == 0)
            return false;
        assert size != 1;
        return true;
    }

    /**
     * True when some selected sub-blob still lacks bytes.
     */
    public boolean isLoadRequired(final TimeSeriesQueries timeSeriesQueries) {
        if (timeSeriesQueries == null)
            throw new IllegalArgumentException("timeSeriesBlobQueries == null");
        if (!isLoadable())
            return false;
        final byte[][] bytes = this.bytes;
        // A header with no bytes beyond it leaves nothing more to read.
        if (maxValues != null && bytes == null)
			return false;
        // When every slot is filled there is nothing to load, whatever the queries select.
        if (bytes != null && !ObjectArrayUtils.containsNull(bytes))
            return false;

        for (int i = 0, n = timeSeriesGroup.size(); i < n; i++)
            if ((bytes == null || bytes[i] == null) && timeSeriesQueries.contains(this, timeSeriesGroup.get(i)))
                return true;
        return false;
    }

    public int getLoadCounter(final int subBlobIndex) {
        final short[] loadCounters = this.loadCounters;
        if (loadCounters == null)
			return 0;
        return loadCounters[subBlobIndex];
    }

    public int getLoadCounter() {
        return loadCounter;
    }

    /**
     * Maps a singular group to its slot in this blob: 0 for a singular blob, which must be that
     * same group, otherwise the position inside the plural group.
     */
    public int getIndex(final TimeSeriesGroup timeSeriesGroup) {
        if (timeSeriesGroup == null)
			throw new IllegalArgumentException("timeSeriesGroup == null");
        if (timeSeriesGroup.getIndex() == -1)
            throw new IllegalArgumentException("timeSeriesGroup.getIndex() == -1");
        if (!timeSeriesGroup.isSingular())
            throw new IllegalArgumentException("!timeSeriesGroup.isSingular()");
        if (this.timeSeriesGroup.isSingular() && this.timeSeriesGroup != timeSeriesGroup)
            throw new IllegalArgumentException("this.timeSeriesGroup.isSingular() && this.timeSeriesGroup != timeSeriesGroup");

        if (this.timeSeriesGroup.isSingular())
			return 0;
        final int res = this.timeSeriesGroup.getSingularGroupIndex(timeSeriesGroup);
        if (res == -1)
			throw new IllegalArgumentException("timeSeriesGroup.getSingularGroupIndex(timeSeriesGroup) == -1");
        return res;
    }

    public boolean isTemporary() {
        return isTemporary(synchLevel, creationTime, expiryTime);
    }

    public static boolean isTemporary(final int synchLevel, final long creationTime, final long expiryTime) {
        if (expiryTime == Long.MAX_VALUE)
			return false; // not temporary
        // Temporary only at synch level 9 with an expiry no more than 86410000 ms after creation.
        // For example creation 0 with expiry 86400000 at level 9 is temporary; any other level is
        // not.
        return synchLevel == 9 && expiryTime - creationTime <= 86410000L;
    }

    public TimeSeriesBlob getMergedBlob() {
        return mergedBlob;
    }

    /**
     * Equality follows localIntId alone; the hash is compared first because it is the local id
     * itself.
     */
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (hashCode() != o.hashCode())
            return false; // just for speed up reasons
        if (TimeSeriesBlob.class != o.getClass())
            return false;
        return equals((TimeSeriesBlob) o);
    }

    /**
     * This overload skips the class check and compares only local ids.
     */
    public boolean equals(final TimeSeriesBlob o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        return localIntId == o.localIntId;
    }

    public int hashCode() {
        return localIntId;
    }

    /**
     * The byte count must equal the stored size exactly, so a truncated array is rejected before
     * any parsing.
     */
    public void loadBytes(final byte[] bytes, final TimeSeriesQueries timeSeriesQueries) {
        if (bytes == null)
            throw new IllegalArgumentException("bytes == null");
        if (bytes.length != size)
            throw new IllegalArgumentException("size != bytes.length " + bytes.length + " != " + size);
        if (timeSeriesQueries == null)
            throw new IllegalArgumentException("timeSeriesQueries == null");
        try {
            assert size == bytes.length;
            loadBytes(new ByteArrayInputStream(bytes), timeSeriesQueries);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the blob's bytes from a stream and fills the selected empty slots; the stream must
     * start at the first byte of the stored packed form.
     */
    public void loadBytes(final InputStream inputStream, final TimeSeriesQueries timeSeriesQueries) throws IOException {
        if (timeSeriesQueries == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        if (inputStream == null)
            throw new IllegalArgumentException("inputStream == null");
        if (isDownloadRequired())
            throw new IllegalStateException("isDownloadRequired()");
        if (!isLoadable())
            throw new IllegalStateException("!isLoadable()");
        if (!isLoadRequired(timeSeriesQueries))
            throw new IllegalStateException("!isLoadRequired(timeSeriesQueries)");

        // Interruption is checked roughly every 100000 bytes. On interruption the method returns
        // early, the current slot stays null and isLoadRequired keeps reporting it.
        int checkInterruptedPos = 0;
        // A singular blob is read completely into its one slot; an interruption leaves bytes
        // untouched.
        if (timeSeriesGroup.isSingular()) {
            final byte[] bytes = new byte[size];
            for (int pos = 0; pos < size; ) {
                final int count = inputStream.read(bytes, pos, size - pos);
				if (count < 0)
					throw new EOFException();
                pos += count;

                if (pos - checkInterruptedPos < 100000)
                    continue;
                checkInterruptedPos = pos;
                if (Thread.currentThread().isInterrupted())
                    return;

            }
            this.bytes = new byte[][]{bytes};
            return;
        }

        // Reads count, maxima, flags and, when present, the offsets table; getHeaderSize decides
        // whether the offsets exist.
        final byte[] headerBytes = IOUtils.readBytes(inputStream, getHeaderSize());
        final int headerGroupCount = getGroupCount(headerBytes);
		// Both checks throw IOException; a count larger than the group gets its own message.
		if (headerGroupCount > timeSeriesGroup.size())
            throw new IOException("getGroupCount(headerBytes) > this.timeSeriesGroup.size() " + headerGroupCount + " > " + timeSeriesGroup.size() + ", most likely due failed synchronization of qualifierSetId");
		if (headerGroupCount != timeSeriesGroup.size())
            throw new IOException("getGroupCount(headerBytes) != this.timeSeriesGroup.size() " + headerGroupCount + " != " + timeSeriesGroup.size());

        // The header is decoded only the first time; later loads reuse maxValues, flags and
        // already filled slots.
        if (maxValues == null) {
            maxValues = getMaxValues(headerBytes);
            constantFlags = getConstantFlags(headerBytes);
            bytes = initBytes(headerBytes);
        }

        // A header-only blob has no sub-blob bytes, so reading stops here.
        if (bytes == null)
			return;

        // Slots are visited in ascending index order and offsets grow with the index, so the
        // stream only has to skip forward; pos tracks the stream position.
        for (int pos = headerBytes.length, i = 0, n = timeSeriesGroup.size(); i < n; i++)
            if (bytes[i] == null && timeSeriesQueries.contains(this, timeSeriesGroup.get(i))) {
                final int size = getBytesSize(headerBytes, i);
                if (size < 1 && log.isDebugEnabled())
                    log.debug("Invalid value for blobSize");
                assert size > 0;
                // Skips up to the slot's offset; a negative skip count is treated as end of
                // stream.
                int requiredPos = getBytesPos(headerBytes, i); // Skip bytes if necessary

                while (pos < requiredPos) {
                    final long count = inputStream.skip(requiredPos - pos);
					if (count < 0)
						throw new EOFException();
					pos += (int) count;

                    if (pos - checkInterruptedPos < 100000)
                        continue;
                    checkInterruptedPos = requiredPos;
                    if (Thread.currentThread().isInterrupted())
                        return;

                }

                // Reads exactly size bytes, looping because read may return fewer bytes than
                // requested.
                final byte[] bytes = new byte[size];
                requiredPos += size; // Read bytes
                for (int arrayPos = 0; pos < requiredPos; ) {
                    final int count = inputStream.read(bytes, arrayPos, requiredPos - pos);
					if (count < 0)
						throw new EOFException();
					arrayPos += count;
                    pos += count;

                    if (pos - checkInterruptedPos < 100000)
                        continue;
                    checkInterruptedPos = requiredPos;
                    if (Thread.currentThread().isInterrupted())
                        return;

                }
                // Only a fully read slot is stored, so a slot is never left partly filled.
                this.bytes[i] = bytes;
            }
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    /**
     * After this isLoadable returns false and checkStartTime does nothing.
     */
    public void markLoadFailed() {
        loadFailed = true;
    }

    /**
     * Reads one big-endian float per sub-blob starting right after the 4-byte count.
     */
    private float[] getMaxValues(final byte[] headerBytes) {
        final int length = timeSeriesGroup.size();
        final float[] res = new float[length];
        BinaryUtils.copy(headerBytes, 4, length * 4, res, 0, length, ByteOrder.BIG_ENDIAN);
        return res;
    }

    /**
     * Flags follow the maxima, at offset 4 + 4n; for n = 3 they start at byte 16.
     */
    private byte[] getConstantFlags(final byte[] headerBytes) {
        final int length = timeSeriesGroup.size();
        final byte[] res = new byte[length];
        final int pos = NumberType.INT32.getSize() + length * 4;
        System.arraycopy(headerBytes, pos, res, 0, length);
        return res;
    }

    /**
     * For a time span all slots start null and are loaded on demand. For a single instant, slots
     * with no bytes get the empty marker, and a header without offsets returns null.
     */
    private byte[][] initBytes(final byte[] headerBytes) {
        final byte[][] res = new byte[timeSeriesGroup.size()][];
        if (period.getDuration() > 0)
            return res; // leave everything to null for time series, only headers are loaded
        if (getOffsetsPos(timeSeriesGroup.getSingularGroupsSize()) == size)
			return null; // no bytes beyond the header

        // sub blobs without bytes get EMPTY_ARRAY
        for (int i = 0; i < res.length; i++)
            if (getBytesSize(headerBytes, i) <= 0)
                 res[i] = ByteArrayUtils.EMPTY_ARRAY;
        return res;
    }

    /**
     * Reads the int32 offset of a sub-blob from the table starting at 4 + 5n; for n = 3 slot 1's
     * offset lies at bytes 23 to 26.
     */
    private int getBytesPos(final byte[] headerBytes, final int groupIndex) {
        final int groupCount = timeSeriesGroup.size();
        final int pos = NumberType.INT32.getSize() + groupCount * 4 + groupCount * 1 + groupIndex * NumberType.INT32.getSize();
        final int[] res = new int[1];
        BinaryUtils.copy(headerBytes, pos, NumberType.INT32.getSize(), res, 0, 1, NumberType.INT32, ByteOrder.BIG_ENDIAN);
        return res[0];
    }

    /**
     * Length is the next offset minus this one, or size minus it for the last slot. With offsets
     * 31, 41, 41 and size 46 the lengths are 10, 0 and 5.
     */
    public int getBytesSize(final byte[] headerBytes, final int groupIndex) {
        final int startPos = getBytesPos(headerBytes, groupIndex);
        // An offset equal to size means the slot has no bytes at the end of the blob.
        if (startPos == size)
			return 0;
        final int endPos = (groupIndex + 1 < timeSeriesGroup.size()) ? getBytesPos(headerBytes, groupIndex + 1) : size;
        return endPos - startPos;
    }

    /**
     * The first int32 of a plural header is the sub-blob count.
     */
    private static int getGroupCount(final byte[] headerBytes) {
        final int[] res = new int[1];
        BinaryUtils.copy(headerBytes, 0, NumberType.INT32.getSize(), res, 0, 1, NumberType.INT32, ByteOrder.BIG_ENDIAN);
        return res[0];
    }

    /**
     * Long.MAX_VALUE passes through as "no expiry" instead of being reduced by the creation time.
     */
    public long getExpiryTimeSpanMillis() {
        if (expiryTime == Long.MAX_VALUE)
			return Long.MAX_VALUE;
        return expiryTime - creationTime;
    }

    /**
     * Only a scalar at a single instant without comments and with all constant sources, state and
     * out-of-detection flag at 0 may skip marshalling.
     */
    public static boolean isMarshalRequired(final TimeSeriesArray timeSeriesArray) {
        if (!timeSeriesArray.isScalar())
			return true;
        if (timeSeriesArray.containsComments())
			return true;
        if (timeSeriesArray.getConstantFlagSource() != 0)
			return true;
        if (timeSeriesArray.getConstantValueSource() != 0)
			return true;
        if (timeSeriesArray.getConstantState() != 0)
			return true;
        if (timeSeriesArray.getConstantOutOfDetectionRangeFlag() != 0)
			return true;
        if (timeSeriesArray.getPeriod().getDuration() > 0)
			return true;
        return false;
    }


    public int getSize() {
        return size;
    }

    /**
     * Each blob can be marked saved only once.
     */
    public void markSaved() {
        if (saved)
            throw new IllegalStateException("Blob is already marked as saved");
        saved = true;
    }

    public boolean isSaved() {
        return saved;
    }

	/**
	 * The handle can be set repeatedly to the same value but never changed, and never on a deleted
	 * blob.
	 */
	public void setBlobHandle(final long blobHandle) {
        if (blobHandle < 0)
				throw new IllegalArgumentException("blobHandle < 0");
        if (this.blobHandle != -1 && this.blobHandle != blobHandle)
            throw new IllegalStateException("Blob handle can not be changed");
        if (deleted)
            throw new IllegalStateException("Blob is deleted");
        this.blobHandle = blobHandle;
    }

    /**
     * Tells whether this blob's group holds a single value of the dimension the comparator orders
     * by, making it a candidate for merging along that dimension.
     */
    final boolean isMergeable(final Comparator<TimeSeriesBlob> comparator) {
        if (comparator == PARAMETER_ID_COMPARATOR)
            return timeSeriesGroup.getParameterId() != null && timeSeriesGroup.containsSingleParameter();
        if (comparator == QUALIFIER_SET_ID_COMPARATOR)
            return timeSeriesGroup.containsSingleQualifierSet();
        if (comparator == LOCATION_ID_COMPARATOR)
            return timeSeriesGroup.containsSingleLocation();
        if (comparator == ENSEMBLE_MEMBER_INDEX_COMPARATOR)
            return timeSeriesGroup.containsSingleEnsembleMember();
        throw new IllegalArgumentException("comparator");
    }

    /**
     * Basic fields must match for any merge. With a comparator the groups must also be equal apart
     * from that one dimension.
     */
    final boolean isMergeable(final TimeSeriesBlob blob, final Comparator<TimeSeriesBlob> comparator) {
        if (blob.systemActivityDescriptor != systemActivityDescriptor)
            return false;
        if (blob.modifierDescriptor != modifierDescriptor)
            return false;
        if (blob.externalForecastingStartTime != externalForecastingStartTime)
            return false;
        if (blob.synchLevel != synchLevel)
            return false;
        if (!TextUtils.equals(blob.sampleId, sampleId))
            return false;
        // Groups with a cycle id merge only when their periods are equal.
        if (blob.timeSeriesGroup.getCycleId() != null && !period.equals(blob.period))
            return false;
        if (comparator == null)
            return true;

        // Parameter merging is allowed for samples always, and for other value types only while
        // the global switch is on.
        final boolean allowParameterMerge = allowParameterMergeForNonSample || timeSeriesGroup.getValueType() == TimeSeriesValueType.SAMPLE;
        if (comparator == PARAMETER_ID_COMPARATOR)
            return allowParameterMerge && timeSeriesGroup.equalsIgnoringParameter(blob.timeSeriesGroup);
        if (comparator == QUALIFIER_SET_ID_COMPARATOR)
            return timeSeriesGroup.equalsIgnoringQualifierSet(blob.timeSeriesGroup);
        if (comparator == LOCATION_ID_COMPARATOR)
            return timeSeriesGroup.equalsIgnoringLocation(blob.timeSeriesGroup);
        if (comparator == ENSEMBLE_MEMBER_INDEX_COMPARATOR)
            return timeSeriesGroup.equalsIgnoringEnsembleMemberIndex(blob.timeSeriesGroup);
        throw new IllegalArgumentException("comparator");
    }

    /**
     * Rough row size in bytes: each text field counts its length plus one, null ids count as
     * "none", a missing ensemble as "main$0", and fixed amounts are added for the remaining
     * columns.
     */
    public float getDatabaseRowSizeWithoutBlob() {
        int res = 0;

        final String parameterId = timeSeriesGroup.getParameterId();
        res += parameterId == null ? "none".length() + 1 : parameterId.length() + 1;
        res += timeSeriesGroup.getLocationId().length() + 1;
        final String moduleInstanceId = timeSeriesGroup.getModuleInstanceId();
        res += moduleInstanceId == null ? "none".length() + 1 : moduleInstanceId.length() + 1;
        res += timeSeriesGroup.getTimeStepId().length() + 1;
        res += systemActivityDescriptor.getId().length() + 1;
        if (timeSeriesGroup.getEnsembleId() == null)
            res += "main$0".length() + 1;
        else {
            res += timeSeriesGroup.getEnsembleId().length() + 1;
            res += "$".length();
            res += TextUtils.getNumberOfDigits(timeSeriesGroup.getFirstEnsembleMemberIndex());
            if (!timeSeriesGroup.containsSingleEnsembleMember())
                res += 1 + TextUtils.getNumberOfDigits(timeSeriesGroup.getLastEnsembleMemberIndex());
        }
        res += TextUtils.getNumberOfDigits(blobId) + 1;
        // Without a task run one byte is counted, otherwise its system activity id plus one.
        res += taskRunDescriptor == TaskRunDescriptor.NONE ? 1 : taskRunDescriptor.getSystemActivityDescriptor().getId().length() + 1;

        res += 4;
        res += 4;
        res += 5;
        res += 5;
        res += 17;
        res += 9;
        res += 9;
        res += 9;
        res += 9;

        res += 4;
        res += 4;
        res += 1;
        res += 4;
        res += 40;
        return res;
    }

    /**
     * Produces the stored form. A singular blob returns its one byte array, or null when it has
     * none; a plural blob is packed as count, maxima, flags, offsets and data.
     */
    public byte[] getPackedBytes() {
        if (isDownloadRequired())
            throw new IllegalStateException("isDownloadRequired()");
        // All slots must be present, otherwise the packed data would have gaps.
        if (isLoadRequired(TimeSeriesQueries.ALL))
            throw new IllegalStateException("isLoadRequired(TimeSeriesQueries.ALL)");
        if (bytes == null && timeSeriesGroup.isSingular()) {
            assert size == 0;
            return null;
        }
        if (timeSeriesGroup.isSingular())
			return bytes[0];
        // When slots exist, not all of them may be the empty marker; the merging constructor drops
        // bytes in that case.
        assert bytes == null || ObjectArrayUtils.count(bytes, ByteArrayUtils.EMPTY_ARRAY) < timeSeriesGroup.size();
        final int length = timeSeriesGroup.size();
        final int size = getPackedBytesSize();
        final byte[] res = new byte[size];
        int pos = 0;
        // Count and maxima are written big-endian, matching getGroupCount and getMaxValues.
        BinaryUtils.copy(new int[]{length}, 0, 1, res, pos, NumberType.INT32.getSize(), ByteOrder.BIG_ENDIAN);
        pos += NumberType.INT32.getSize();
        BinaryUtils.copy(maxValues, 0, length, res, pos, length * 4, ByteOrder.BIG_ENDIAN);
        pos += length * 4;
        System.arraycopy(constantFlags, 0, res, pos, length);
        // Without slots the packed form ends after the flags, at 4 + 5n bytes.
        if (bytes == null)
			return res;

        final int[] offSets = new int[length];
        final int offsetsPos = getOffsetsPos(length);
        // Offsets are absolute positions in the packed array. For three slots of 10, 0 and 5 bytes
        // they are 31, 41 and 41, giving 46 bytes in total.
        int offset = offsetsPos + length * NumberType.INT32.getSize();
        for (int i = 0; i < length; i++) {
            offSets[i] = offset;
            offset += bytes[i].length;
        }
        BinaryUtils.copy(offSets, 0, length, res, offsetsPos, length * NumberType.INT32.getSize(), ByteOrder.BIG_ENDIAN);

        for (int i = 0; i < length; i++)
            System.arraycopy(bytes[i], 0, res, offSets[i], bytes[i].length);
        return res;
    }

    /**
     * Computes the packed length of an unsaved blob; saved blobs take their size from the database
     * instead.
     */
    private int getPackedBytesSize() {
        assert !saved;
        if (timeSeriesGroup.isSingular() && bytes == null)
			return 0;

        // header
        int size = getOffsetsPos(timeSeriesGroup.size());
        // Header-only plural blobs end at the flags; otherwise the offsets table and every slot's
        // length are added.
        if (bytes == null)
			return size;
        size += timeSeriesGroup.size() * NumberType.INT32.getSize();
        for (int i = 0, n = timeSeriesGroup.size(); i < n; i++)
            size += bytes[i].length;
        return size;
    }

    /**
     * Singular blobs have no header. A plural blob's header includes the offsets table unless size
     * ends right after the flags.
     */
    private int getHeaderSize() {
        if (timeSeriesGroup.isSingular())
			return 0;
        int res = getOffsetsPos(timeSeriesGroup.size());
        if (res == size)
			return res;
        res += timeSeriesGroup.size() * NumberType.INT32.getSize();
        return res;
    }

    /**
     * Header length before the offsets table: 4 for the count plus 5 per sub-blob, so 19 for 3
     * sub-blobs.
     */
    private static int getOffsetsPos(final int length) {
        final int countSize = NumberType.INT32.getSize();
        final int maxValuesSize = length * 4;
        final int flagsSize = length * 1;
        return countSize + maxValuesSize + flagsSize;
    }

    /**
     * Returns the common flag when all entries agree, otherwise CONSTANT_FLAG_UNKNOWN; the array
     * must not be empty.
     */
    private static byte getConstantFlag(final byte[] constantFlag) {
        final byte res = constantFlag[0];
        for (int i = 1; i < constantFlag.length; i++)
            if (constantFlag[i] != res)
                return TimeSeriesArray.CONSTANT_FLAG_UNKNOWN;
        return res;
    }

    /**
     * Compares every period with the first; the array must not be empty.
     */
    private static boolean isPeriodShared(final TimeSeriesBlob[] timeSeriesBlobs) {
        final TimeSeriesBlob firstBlob = timeSeriesBlobs[0];
        for (int i = 1; i < timeSeriesBlobs.length; i++)
            if (!timeSeriesBlobs[i].period.equals(firstBlob.period))
                return false;
        return true;
    }

    /**
     * Keeps only blobs with an enabled modifier, in their original order; blobs without a modifier
     * are dropped as well.
     */
    public static TimeSeriesBlob[] remainEnabledModifiers(final TimeSeriesBlob[] timeSeriesBlobs) {
        final TimeSeriesBlob[] res = new TimeSeriesBlob[timeSeriesBlobs.length];
        int j = 0;
        for (int i = 0; i < timeSeriesBlobs.length; i++) {
            final TimeSeriesBlob blob = timeSeriesBlobs[i];
            final ModifierDescriptor modifierDescriptor = blob.modifierDescriptor;
            if (modifierDescriptor != ModifierDescriptor.NONE && modifierDescriptor.isEnabled())
                res[j++] = blob;
        }
        return ObjectArrayUtils.resize(res, j);
    }

    /**
     * Sums the outstanding load memory of the blobs but stops once the sum exceeds maxSize,
     * returning maxSize + 1 so callers can test against the limit cheaply.
     */
    public static int getAdditionalLoadMemorySizeStillToLoad(final TimeSeriesBlob[] timeSeriesBlobs,
                                                             final TimeSeriesQueries timeSeriesQueries,
                                                             final int maxSize) {
        int res = 0;
        for (int i = 0; i < timeSeriesBlobs.length; i++) {
            res += timeSeriesBlobs[i].getAdditionalLoadMemorySizeStillToLoad(timeSeriesQueries);
            if (res > maxSize)
				return maxSize + 1;
        }
        return res;
    }

    public static int getAdditionalLoadMemorySize(final TimeSeriesBlob[] timeSeriesBlobs,
                                                  final TimeSeriesQueries timeSeriesQueries) {
        int res = 0;
        for (int i = 0; i < timeSeriesBlobs.length; i++)
            res += timeSeriesBlobs[i].getAdditionalLoadMemorySize(timeSeriesQueries);
        return res;
    }

    /**
     * Selects loadable blobs within the memory limit, blobs averaging at most 1000 bytes first,
     * then larger ones. The total carries over between passes, so once the limit is exceeded in
     * the first pass no larger blob is taken.
     */
    public static TimeSeriesBlob[] getLoadableTillByteCount(final TimeSeriesBlob[] timeSeriesBlobs, final TimeSeriesQueries timeSeriesQueries,
                                                            final int maxTotalSize) {
        TimeSeriesBlob[] res = new TimeSeriesBlob[timeSeriesBlobs.length];
        int size = 0;
        int pos = 0;
        for (int i = 0; i < timeSeriesBlobs.length; i++) {
            final TimeSeriesBlob blob = timeSeriesBlobs[i];
            if (!blob.isLoadable() || blob.getAverageByteCount() > 1000)
                continue;
            size += blob.getAdditionalLoadMemorySize(timeSeriesQueries);
            if (size > maxTotalSize)
				break;
            res[pos++] = blob;
        }
        // Second pass over the same input for blobs averaging more than 1000 bytes.
        for (int i = 0; i < timeSeriesBlobs.length; i++) {
            final TimeSeriesBlob blob = timeSeriesBlobs[i];
            if (!blob.isLoadable() || blob.getAverageByteCount() <= 1000)
                continue;
            size += blob.getAdditionalLoadMemorySize(timeSeriesQueries);
            if (size > maxTotalSize)
				break;
            res[pos++] = blob;
        }
        res = ObjectArrayUtils.resize(res, pos);
        return res;
    }

    public static int getMemorySize(final TimeSeriesBlob[] blobs) {
        int res = 0;
        for (int i = 0; i < blobs.length; i++)
            res += blobs[i].getMemorySize();
        return res;
    }

    /**
     * Adds the estimated row size and the stored byte size of every blob.
     */
    public static int getDatabaseRowSize(final TimeSeriesBlob[] blobs) {
        int res = 0;
        for (int i = 0; i < blobs.length; i++) {
            final TimeSeriesBlob blob = blobs[i];
            res += blob.getDatabaseRowSizeWithoutBlob();
            res += blob.getSize();
        }
        return res;
    }

    /**
     * Returns the input array itself when every blob needs loading and the shared empty array when
     * none does; otherwise it builds a new array in input order.
     */
    public static TimeSeriesBlob[] getLoadRequiredBlobs(final TimeSeriesBlob[] blobs, final TimeSeriesQueries timeSeriesQueries) {
        int size = 0;
        for (int i = 0; i < blobs.length; i++) {
            final TimeSeriesBlob blob = blobs[i];
            if (blob.isLoadRequired(timeSeriesQueries))
                size++;
        }
        if (size == blobs.length)
			return blobs;
        if (size == 0)
			return EMPTY_ARRAY;
        TimeSeriesBlob[] res = new TimeSeriesBlob[size];
        int j = 0;
        for (int i = 0; i < blobs.length && j < res.length; i++) {
            final TimeSeriesBlob blob = blobs[i];
            if (blob.isLoadRequired(timeSeriesQueries))
                res[j++] = blob;
        }

        if (j != size)
			res = ObjectArrayUtils.resize(res, j);
        return res;
    }

    /**
     * Same scheme for blobs that are loadable and need no further loading for the queries.
     */
    public static TimeSeriesBlob[] getLoadedBlobs(final TimeSeriesBlob[] blobs, final TimeSeriesQueries timeSeriesQueries) {
        assert blobs != null;
        assert timeSeriesQueries != null;
        int size = 0;
        for (int i = 0; i < blobs.length; i++) {
            final TimeSeriesBlob blob = blobs[i];
            if (blob.isLoadable() && !blob.isLoadRequired(timeSeriesQueries))
                size++;
        }
        if (size == blobs.length)
			return blobs;
        if (size == 0)
			return EMPTY_ARRAY;
        TimeSeriesBlob[] res = new TimeSeriesBlob[size];
        int j = 0;
        for (int i = 0; i < blobs.length && j < res.length; i++) {
            final TimeSeriesBlob blob = blobs[i];
            if (blob.isLoadable() && !blob.isLoadRequired(timeSeriesQueries))
                res[j++] = blob;
        }

        if (j != size)
			res = ObjectArrayUtils.resize(res, j);
        return res;
    }

    /**
     * Returns the input unchanged when already in ascending local id order; otherwise it sorts a
     * copy and leaves the input untouched.
     */
    public static TimeSeriesBlob[] sortByLocalIntId(final TimeSeriesBlob[] blobs) {
        if (isSortedByLocalIntId(blobs))
			return blobs;
        final TimeSeriesBlob[] res = new TimeSeriesBlob[blobs.length];
        System.arraycopy(blobs, 0, res, 0, blobs.length);
        Arrays.sort(res, LOCAL_INT_ID_COMPARATOR);
        return res;
    }

    /**
     * Equal neighbours count as sorted; only a decrease fails.
     */
    private static boolean isSortedByLocalIntId(final TimeSeriesBlob[] blobs) {
        if (blobs.length == 0)
			return true;
        int lastLocalIntId = blobs[0].localIntId;
        for (int i = 0; i < blobs.length; i++) {
            final int localIntId = blobs[i].localIntId;
            if (localIntId < lastLocalIntId)
				return false;
            lastLocalIntId = localIntId;
        }
        return true;
    }

    /**
     * Adds one reference and one load for each selected sub-blob of every blob; the blobs' bytes
     * must already be loaded for the selected slots.
     */
    static void incrementLoadAndReferenceCounters(final TimeSeriesBlob[] blobs, final TimeSeriesQueries timeSeriesQueries) {
        for (int i = 0; i < blobs.length; i++) {
            final TimeSeriesBlob blob = blobs[i];
            incrementLoadAndReferenceCounter(blob, timeSeriesQueries);
        }
    }

    private static void incrementLoadAndReferenceCounter(final TimeSeriesBlob blob, final TimeSeriesQueries timeSeriesQueries) {
        final TimeSeriesGroup timeSeriesGroup = blob.timeSeriesGroup;
        // For ALL the reference count grows by the group size before incrementLoadCounters, whose
        // check requires references to cover all new loads.
        if (timeSeriesQueries == TimeSeriesQueries.ALL) {
            blob.incrementReferenceCounter(timeSeriesGroup.size());
            blob.incrementLoadCounters();
        } else
            for (int j = 0, n = timeSeriesGroup.size(); j < n; j++) {
                final TimeSeriesGroup group = timeSeriesGroup.get(j);
                if (timeSeriesQueries.contains(blob, group)) {
                    blob.incrementReferenceCounter();
                    blob.incrementLoadCounter(j);
                }
            }
    }

    /**
     * Collects one id per blob along the comparator's dimension together with blob sizes, then
     * packs them with the same 262144-byte cap as MAX_BLOB_SIZE. All blobs must share system
     * activity and shared group fields.
     */
    public static String[] packParameterQualifierOrLocationIds(final TimeSeriesBlob[] blobs, final Comparator<TimeSeriesBlob> comparator) {
        final String[] ids = new String[blobs.length];
        final long[] blobSizes = new long[blobs.length];
        for (int i = 0; i < blobs.length; i++) {
            final TimeSeriesBlob blob = blobs[i];
            ids[i] = blob.getParameterOrQualifierOrLocationId(comparator);
            blobSizes[i] = blob.size;
            assert blobs[0].systemActivityDescriptor == blob.systemActivityDescriptor;
            assert blobs[0].timeSeriesGroup.getSharedFields().equals(blob.timeSeriesGroup.getSharedFields());
        }
        return ParameterQualifierSetLocationIdsCompressUtils.pack(ids, blobSizes, 64, 262144L);
    }

    /**
     * Supports parameter, qualifier set and location comparators only; the ensemble comparator is
     * rejected.
     */
    private String getParameterOrQualifierOrLocationId(final Comparator<TimeSeriesBlob> comparator) {
        if (comparator == PARAMETER_ID_COMPARATOR)
            return timeSeriesGroup.getParameterId();
        if (comparator == QUALIFIER_SET_ID_COMPARATOR)
            return timeSeriesGroup.getQualifierSetId();
        if (comparator == LOCATION_ID_COMPARATOR)
            return timeSeriesGroup.getLocationId();
        throw new IllegalArgumentException("comparator");
    }

    /**
     * Counterpart of the packing: builds a group differing from this blob's group only in the
     * given packed id.
     */
    public TimeSeriesGroup createTimeSeriesGroupForParameterQualifierOrLocationId(final String packedId, final Comparator<TimeSeriesBlob> comparator) {
        if (comparator == PARAMETER_ID_COMPARATOR)
            return timeSeriesGroup.createForParameter(packedId);
        if (comparator == QUALIFIER_SET_ID_COMPARATOR)
            return timeSeriesGroup.createForQualifierSet(packedId);
        if (comparator == LOCATION_ID_COMPARATOR)
            return timeSeriesGroup.createForLocation(packedId);
        throw new IllegalArgumentException("comparator");
    }

    /**
     * Splits blobs of consecutive ensemble members into index ranges. A range ends at a gap or
     * when the running byte total reaches MAX_BLOB_SIZE; members 0, 1, 2 and 5 of 100 bytes each
     * give [0, 2] and [5, 5].
     */
    public static IntRange[] getMergeableEnsembleMemberRanges(final TimeSeriesBlob[] blobs) {
        if (blobs.length == 0)
			return IntRange.EMPTY_ARRAY;

        final TimeSeriesBlob firstBlob = blobs[0];
        assert firstBlob.getTimeSeriesGroup().containsSingleEnsembleMember();
        int firstMemberIndex = firstBlob.getTimeSeriesGroup().getEnsembleMemberIndex();
        if (blobs.length == 1)
			return new IntRange[]{IntRange.create(firstMemberIndex, firstMemberIndex)};

        final ArrayList<IntRange> res = new ArrayList<IntRange>();
        // The running total starts with the first blob and restarts with the blob that opens each
        // new range.
        long byteSize = firstBlob.size;
        for (int i = 0, n = blobs.length - 1; i < n; i++) {
            final TimeSeriesBlob blob = blobs[i];
            assert firstBlob.systemActivityDescriptor == blob.systemActivityDescriptor;
            assert firstBlob.timeSeriesGroup.equalsIgnoringEnsembleMemberIndex(blob.timeSeriesGroup);
            assert blob.getTimeSeriesGroup().containsSingleEnsembleMember();
            final int memberIndex = blob.getTimeSeriesGroup().getEnsembleMemberIndex();

            final TimeSeriesBlob nextBlob = blobs[i + 1];
            final int nextMemberIndex = nextBlob.getTimeSeriesGroup().getEnsembleMemberIndex();

            byteSize += nextBlob.size;
            // The size test includes the next blob, so a range never reaches MAX_BLOB_SIZE unless
            // it holds a single blob.
            if (memberIndex + 1 != nextMemberIndex || byteSize >= TimeSeriesBlob.MAX_BLOB_SIZE) {
                res.add(IntRange.create(firstMemberIndex, memberIndex));
                firstMemberIndex = nextMemberIndex;
                byteSize = nextBlob.size;
            }
        }
        // The last open range is closed with the final blob's member index.
        final TimeSeriesBlob lastBlob = blobs[blobs.length - 1];
        assert firstBlob.systemActivityDescriptor == lastBlob.systemActivityDescriptor;
        assert firstBlob.timeSeriesGroup.equalsIgnoringEnsembleMemberIndex(lastBlob.timeSeriesGroup);
        assert lastBlob.getTimeSeriesGroup().containsSingleEnsembleMember();
        res.add(IntRange.create(firstMemberIndex, lastBlob.getTimeSeriesGroup().getEnsembleMemberIndex()));
        return res.toArray(new IntRange[res.size()]);
    }

    /**
     * Scans blobs[pos] to blobs[pos + length - 1], skipping null entries, for any blob with a
     * qualifier set.
     */
    public static boolean hasQualifier(final TimeSeriesBlob[] blobs, final int pos, final int length) {
        for (int i = pos, n = pos + length; i < n; i++) {
            final TimeSeriesBlob blob = blobs[i];
            if (blob != null && blob.timeSeriesGroup.getQualifierSetId() != null)
                return true;
        }
        return false;
    }

    /**
     * True when the blob's period shares any time with either of the two periods.
     */
    public boolean isAnyTimeCommon(final Period a, final Period b) {
        return period.isAnyTimeCommon(a) || period.isAnyTimeCommon(b);
    }
}
