/*
 * Holds a fixed-length series of float values, either as a plain array or as compressed bytes kept
 * inline or located in a shared byte-segment resource. When a value resolution is known,
 * updateAutomaticNumberType chooses an integer storage type from min, max and resolution;
 * convertToBytes quantizes to big-endian bytes and CompressUtils compresses them, while expand and
 * convertToFloats reverse this and then apply any pending unit conversion and modifier overlays.
 * An optional mask stores only a compact subset of entries that map onto a longer logical length.
 * putValues may hand compression to a two-thread background pool, and the value accessors and
 * mutators call waitForFuture first to adopt that result. Scratch arrays come from per-thread
 * caches, so a buffer returned by getPrivateValues stays valid only until the same cache is used
 * again on that thread.
 */
package nl.ixvodex.util;

import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.DataFormatException;

import nl.ixvodex.util.io.FastDataInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An indexable bytes-array containing floats.
 */
public final class Floats implements CloneableObject, MemorySizeProvider {

    private static final Logger log = LogManager.getLogger();
    /**
     * Type helper used here for empty and grown modifier arrays, byte-range copies and the shallow
     * memory size.
     */
    public static final Clasz<Floats> clasz = Clasz.get(Floats.class);

    /**
     * Each semaphore guards one background compression slot and is static, so across all threads
     * at most two background compressions are in flight, one per slot.
     */
    private static final Semaphore BACKGROUND_COMPRESSION_SEMAPHORE_1 = new Semaphore(1);
    private static final Semaphore BACKGROUND_COMPRESSION_SEMAPHORE_2 = new Semaphore(1);
    /**
     * Two fixed threads run the background compressions; the queue is unbounded, but the two
     * semaphores limit how many jobs can be waiting or running at once.
     */
    private static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
            2, 2, 1, java.util.concurrent.TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
            ThreadUtils.createThreadFactory(new ThreadGroup("_Floats"), 4, "_floats_compression-"));

    /**
     * Per-thread scratch byte arrays for compressed output and for the quantized uncompressed
     * bytes, grown on demand by getBuffer and reused across calls.
     */
    private static final ThreadLocalCache<byte[]> COMPRESSED_BUFFER = new ThreadLocalCache<>();
    private static final ThreadLocalCache<byte[]> UNCOMPRESSED_BUFFER = new ThreadLocalCache<>();

    /**
     * Per-thread scratch float arrays: MASK_BUFFER holds only the masked entries, FLOATS_BUFFER is
     * the general decode target and MODIFIER_BUFFER receives modifier values before they are
     * overlaid.
     */
    private static final ThreadLocalCache<float[]> MASK_BUFFER = new ThreadLocalCache<>();
    private static final ThreadLocalCache<float[]> FLOATS_BUFFER = new ThreadLocalCache<>();
    private static final ThreadLocalCache<float[]> MODIFIER_BUFFER = new ThreadLocalCache<>();
    /**
     * Each background slot copies the caller's values into its own per-thread array, so the caller
     * may reuse its array as soon as putValues returns.
     */
    private static final ThreadLocalCache<float[]> BACKGROUND_COMPRESSION_BUFFER_1 = new ThreadLocalCache<>();
    private static final ThreadLocalCache<float[]> BACKGROUND_COMPRESSION_BUFFER_2 = new ThreadLocalCache<>();

    // These three private buffers must always be used within a scope of
    // one single method each!
    private static final ThreadLocalCache<float[]> A_FLOATS_BUFFER = new ThreadLocalCache<>();
    /**
     * A, B and C are separate caches so that up to three decoded arrays can coexist within one
     * operation without overwriting each other.
     */
    private static final ThreadLocalCache<float[]> B_FLOATS_BUFFER = new ThreadLocalCache<>();
    private static final ThreadLocalCache<float[]> C_FLOATS_BUFFER = new ThreadLocalCache<>();

    /**
     * Codes kept in missingsStatus; UNKNOWN means the status has not been computed, and
     * containsNaN rescans the values when it sees it.
     */
    public static final int CONTAINS_MISSINGS_UNKNOWN = 0x00;
    public static final int NO_MISSINGS               = 0x01;
    public static final int SOME_MISSINGS             = 0x02;
    public static final int ONLY_MISSINGS             = 0x03;

    public static final int DEFAULT_GEOMETRY          = 0;
    public static final int PREVIOUS_GEOMETRY         = 1;
    public static final int MARSHALLED_GEOMETRY       = 2;

    /**
     * Candidate integer storage types offered to NumberType.getBestSuitableIntType when a
     * resolution is set.
     */
    private static final List<NumberType> DEFAULT_ALLOWED_INT_NUMBER_TYPES = Arrays.asList(
        NumberType.INT8,
        NumberType.UINT8,
        NumberType.INT16,
        NumberType.UINT24,
        NumberType.INT32,
        NumberType.UINT32
    );

    /**
     * Logical length; with a mask it is mask.getMaxDstIndex() + 1, while the stored data holds
     * mask.size() entries.
     */
    private int size = -1;
    /**
     * frozen blocks every value change; resizable false only blocks changes of length, and freeze
     * clears both.
     */
    private boolean frozen = false;
    private boolean resizable = true;

    /**
     * Maps compact stored entries to logical positions; its inverse gathers logical values back
     * into stored order.
     */
    private IndexMap mask = null;
    /**
     * Pending background compression whose result waitForFuture copies into this object.
     */
    private Future<Floats> future = null;

    /**
     * Inline compressed bytes; null when the data lives in the resource or is held uncompressed.
     */
    private byte[] compressedValues = null;

    /**
     * When non-null, the compressed bytes are read from this resource at resourcePos; -1 marks no
     * position.
     */
    private BytesSegmentResource resource = null;
    private int resourcePos = -1;
    /**
     * Byte length of the compressed data wherever it lives; -1 means nothing is compressed.
     */
    private int compressedLength = -1;

    /**
     * Uncompressed values; filled when instant compression is off, and null while the data is only
     * compressed.
     */
    private float[] floatValues = null;
    /**
     * When true, every store compresses at once and floatValues is dropped; when false, values
     * stay as a plain array.
     */
    private boolean instantCompressionEnabled = true;

    /**
     * Both are NaN when no valid value exists; containsNaN and isCompletelyMissing rely on that.
     */
    private float minValue = Float.NaN;
    private float maxValue = Float.NaN;
    private int missingsStatus = ONLY_MISSINGS;

    /**
     * FLOAT means no quantization; integer types store values as steps of valueResolution above
     * valueOffset, with missingValue coding NaN.
     */
    private NumberType numberType = NumberType.FLOAT;
    private List<NumberType> allowedIntNumberTypes = DEFAULT_ALLOWED_INT_NUMBER_TYPES;
    /**
     * Quantization step; NaN keeps float storage. It can turn negative after a unit conversion
     * with a negative multiplier, which is why getValueResolution returns the absolute value.
     */
    private float valueResolution;
    private float valueOffset = Float.NaN;

    /**
     * Pending unit conversion, applied on read to compressed float-typed data; integer-typed data
     * folds the conversion into valueOffset instead.
     */
    private float multiplier = 1;
    private float incrementer = 0;
    /**
     * Overlays whose non-NaN values replace this object's values on read, applied in array order
     * so later ones win.
     */
    private Floats[] modifiers = clasz.emptyArray();

    /**
     * Integer code written in place of NaN in integer storage types.
     */
    private int missingValue = Integer.MIN_VALUE;

    /**
     * Entry expected to be read after this one; loadNextFloatsInBackground uses it to request the
     * next segment early.
     */
    private Floats nextFloats;

    /**
     * When set, marshall writes this description in place of the number type and compressed data.
     */
    private NetcdfDataReadInfo netcdfDataReadInfo;

    public Floats(int size) {
        // A NaN resolution keeps float storage without quantization.
        this(size, Float.NaN);
    }

    /**
     * Stores no values: isEmpty is true until a put, and reads return all NaN.
     */
    public Floats(int size, float valueResolution) {
        this.size = size;
        this.valueResolution = valueResolution;
    }

    /**
     * Freezing also fixes the length, so freezeSize is implied.
     */
    public void freeze() {
        this.frozen = true;
        this.resizable = false;
    }

    public boolean isFrozen() {
        return this.frozen;
    }

    public void freezeSize() {
        this.resizable = false;
    }

    public boolean isResizable() {
        return this.resizable;
    }

    /**
     * Requires a positive resolution; putValues may compress in the background, so the data can
     * arrive only at the next waitForFuture.
     */
    public Floats(float[] values, final float valueResolution) {
        Arguments.require.notNull(values).positive(valueResolution);
        this.valueResolution = valueResolution;
        putValues(values);
    }

    /**
     * Sets the resolution and compresses. When nothing is compressed yet, the values must be in
     * floatValues; otherwise the data is re-quantized only for a coarser resolution, e.g. stored
     * at 0.01, compress(0.1) re-quantizes, while compress(0.001) returns because the finer detail
     * is already gone.
     */
    public void compress(final float valueResolution) {
        waitForFuture();
        if (this.compressedLength == -1) {
            assert this.floatValues != null;

            this.valueResolution = valueResolution;
            updateAutomaticNumberType();
            compress();
        }
        else {
            if (this.missingsStatus == ONLY_MISSINGS) return;
            // A NaN argument fails this comparison and so reaches the NaN check on the next line.
            if (valueResolution <= this.valueResolution) return;
            if (Float.isNaN(valueResolution)) return;
            // Decodes the current values with modifiers and conversion applied, then
            // applyPrivateValues recompresses them under the new resolution.
            final float[] values = getPrivateValues(FLOATS_BUFFER);
            this.valueResolution = valueResolution;
            applyPrivateValues(values);
        }
    }

    private void compress() {
        // These hold on this path because floatValues only exists after any conversion and
        // modifiers have been baked into it.
        assert this.multiplier == 1;
        assert this.incrementer == 0;
        assert ObjectArrayUtils.countNonNull(this.modifiers) == 0;

        // Drops floatValues and any resource reference so the object holds only the new inline
        // bytes.
        this.compressedValues = compress(this.floatValues);
        this.compressedLength = this.compressedValues.length;

        this.resource = null;
        this.resourcePos = -1;
        this.floatValues = null;
    }

    private byte[] compress(final float[] values) {
        // Compresses into the shared scratch buffer sized for the worst case, then copies out just
        // the used length so the cached buffer stays reusable.
        final byte[] compressed = getBuffer(COMPRESSED_BUFFER, getMaxCompressedSize());
        final int compressedLength = compress(values, compressed);
        return Clasz.bytes.copyOfArrayRange(compressed, 0, compressedLength);
    }

    private int compress(final float[] values, final byte[] compressTo) {
        // Quantizes into big-endian bytes of numberType and compresses them, passing the element
        // size to CompressUtils; returns the compressed length.
        final int uncompressedSize = getUncompressedByteSize();
        final byte[] uncompressedBytes = getBuffer(UNCOMPRESSED_BUFFER, uncompressedSize);
        convertToBytes(values, uncompressedBytes);
        return CompressUtils.compress(uncompressedBytes, 0, uncompressedSize, compressTo, 0, compressTo.length, this.numberType.getSize());
    }

    private void convertToBytes(final float[] values, final byte[] dstBytes) {
        final int dstBytesLength = getUncompressedByteSize();
        // Without a mask all size values are written; with one, the mask's inverse first gathers
        // the masked positions into MASK_BUFFER, so the stored bytes hold only mask.size()
        // entries.
        if (this.mask == null) {
            assert dstBytes.length >= dstBytesLength;
            BinaryUtils.copy(values, 0, this.size, dstBytes, 0, dstBytesLength,
                    this.numberType, this.valueOffset,
                    this.valueResolution, this.missingValue, ByteOrder.BIG_ENDIAN);
        } else {
            final float[] maskBuffer = get(MASK_BUFFER, this.mask.size());
            this.mask.getInverse().copy(values, maskBuffer);
            BinaryUtils.copy(maskBuffer, 0, this.mask.size(), dstBytes, 0, dstBytesLength,
                    this.numberType, this.valueOffset,
                    this.valueResolution, this.missingValue, ByteOrder.BIG_ENDIAN);
        }
    }

    /**
     * Decodes compressed data into values; returns false only when nonBlocking and the segment was
     * unavailable, leaving values untouched. A deleted segment, or any failure in blocking mode,
     * fills values with NaN and counts as success.
     */
    private boolean expand(final float[] values, final boolean nonBlocking) throws IOException {
        final int uncompressedSize = getUncompressedByteSize();
        final byte[] dstBytes = getBuffer(UNCOMPRESSED_BUFFER, uncompressedSize);
        final ExpandResult expandResult = expand(dstBytes, nonBlocking);
        if (expandResult != ExpandResult.SUCCESSFUL) {
            if (!nonBlocking || expandResult == ExpandResult.DELETED) Arrays.fill(values, Float.NaN);
            return expandResult != ExpandResult.BLOCKED;
        }
        convertToFloats(dstBytes, values);
        return true;
    }

    /**
     * Dequantizes srcBytes into values. Unit conversion runs only for float types because integer
     * types carry it in valueOffset and valueResolution; with a mask, the compact entries are
     * converted and then scattered through mask.copy. Modifiers are overlaid last.
     */
    private void convertToFloats(final byte[] srcBytes, final float[] values) throws IOException {
        final int srcBytesLength = getUncompressedByteSize();
        if (this.mask == null) {
            BinaryUtils.copy(srcBytes, 0, srcBytesLength, values, 0, this.size,
                    this.numberType, this.valueOffset,
                    this.valueResolution, this.missingValue, ByteOrder.BIG_ENDIAN);
            if (!this.numberType.isInteger())
                FloatArrayUtils.applyUnitConversion(values, 0, this.size, this.multiplier, this.incrementer);
        }
        else {
            final float[] maskBuffer = get(MASK_BUFFER, this.mask.size());
            BinaryUtils.copy(srcBytes, 0, srcBytesLength, maskBuffer, 0, this.mask.size(),
                    this.numberType, this.valueOffset,
                    this.valueResolution, this.missingValue, ByteOrder.BIG_ENDIAN);
            if (!this.numberType.isInteger())
                FloatArrayUtils.applyUnitConversion(maskBuffer, 0, this.mask.size(), this.multiplier, this.incrementer);
            this.mask.copy(maskBuffer, values);
        }
        applyModifiers(values);
    }

    /**
     * Disk space used by this entry's segment in its resource; 0 for inline data.
     */
    public long getBytesSegmentDiskspace() {
        if (this.resource == null) return 0;
        return this.resource.getDiskspace(this.resourcePos, this.compressedLength);
    }

    /**
     * Gets the compressed segment from inline bytes or the resource and expands it into dstBytes.
     * The nonBlocking path reports BLOCKED when the resource returns NONE, and a null segment
     * means the data was deleted. Format errors become IOException.
     */
    private ExpandResult expand(final byte[] dstBytes, final boolean nonBlocking) throws IOException {
        try {
            final BytesSegment segment;
            if (this.resource == null)
                segment = new BytesSegment(this.compressedValues, 0, this.compressedLength);
            else if (nonBlocking) {
                segment = this.resource.getSegmentNonBlocking(this.resourcePos, this.compressedLength);
                if (segment == BytesSegment.NONE) return ExpandResult.BLOCKED;
            }
            else segment = this.resource.getSegment(this.resourcePos, this.compressedLength);
            // The prefetch is requested before the deleted check, so it happens even when this
            // entry's segment is gone.
            loadNextFloatsInBackground();
            if (segment == null) return ExpandResult.DELETED;
            assert segment.length > 0;
            final int pos = this.resource != null ? this.resourcePos : 0;
            CompressUtils.expand(segment, dstBytes, 0, getUncompressedByteSize());
            return ExpandResult.SUCCESSFUL;
        }
        catch (final DataFormatException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Null for inline data; otherwise the resource may block while loading.
     */
    public BytesSegment getResourceSegment() throws IOException {
        return this.resource == null ? null : this.resource.getSegment(this.resourcePos, this.compressedLength);
    }

    public BytesSegment getResourceSegmentNonBlocking() {
        return this.resource == null ? null : this.resource.getSegmentNonBlocking(this.resourcePos, this.compressedLength);
    }

    /**
     * Refers to data in a resource without reading it; the bytes are fetched on the first read.
     * missingsStatus must be one of the four codes.
     */
    public Floats(final BytesSegmentResource resource,
                  final int resourcePos,
                  final int compressedLength,
                  final int size,
                  final float minValue,
                  final float maxValue,
                  final int missingsStatus,
                  final NumberType numberType,
                  final float valueResolution,
                  final float valueOffset,
                  final int missingValue) throws IOException {

        Arguments.require.notNull(resource)
                .notNegative(resourcePos)
                .notNegative(compressedLength)
                .notNegative(size)
                .notNull(numberType)
                .not(missingsStatus != NO_MISSINGS
                        && missingsStatus != SOME_MISSINGS
                        && missingsStatus != ONLY_MISSINGS
                        && missingsStatus != CONTAINS_MISSINGS_UNKNOWN
                );

        this.size = size;
        this.compressedValues = null;
        this.compressedLength = compressedLength;
        this.resource = resource;
        this.resourcePos = resourcePos;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.missingsStatus = missingsStatus;
        this.numberType = numberType;
        this.valueResolution = valueResolution;
        this.valueOffset = valueOffset;
        this.missingValue = missingValue;
    }

    /**
     * Wraps inline compressed bytes. The length comes from the compressed header, e.g. 4000
     * uncompressed bytes at an element size of 2 give 2000 values; a corrupt header becomes
     * IllegalArgumentException.
     */
    public Floats(final byte[] compressedValues,
                  final float minValue,
                  final float maxValue,
                  final int missingsStatus,
                  final NumberType numberType,
                  final float valueResolution,
                  final float valueOffset,
                  final int missingValue) {

        Arguments.require.notNull(compressedValues)
                .notNull(numberType)
                .not(missingsStatus != NO_MISSINGS
                        && missingsStatus != SOME_MISSINGS
                        && missingsStatus != ONLY_MISSINGS
                        && missingsStatus != CONTAINS_MISSINGS_UNKNOWN
                );

        try {
            this.size = CompressUtils.getUncompressedSize(compressedValues, 0, compressedValues.length) / numberType.getSize();
        }
        catch (final DataFormatException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }

        this.compressedValues = compressedValues;
        this.compressedLength = compressedValues.length;
        this.resource = null;
        this.resourcePos = -1;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.missingsStatus = missingsStatus;
        this.numberType = numberType;
        this.valueResolution = valueResolution;
        this.valueOffset = valueOffset;
        this.missingValue = missingValue;
    }

    /**
     * Always writes the missings status byte, which unmarshal expects.
     */
    public void marshall(final DataOutput out, BytesSegmentsOutput segmentsOut) throws IOException {
        marshall(out, segmentsOut, true);
    }

    /**
     * Writes min, max, an optional status byte, then either the netcdf description or the type id,
     * integer parameters, compressed length, value count when the output is not inlined, and the
     * compressed bytes.
     */
    public void marshall(final DataOutput out, BytesSegmentsOutput segmentsOut, final boolean marshallMissingsStatus) throws IOException {
        waitForFuture();

        // A pending unit conversion is baked in and recompressed first, because the written header
        // carries no multiplier or incrementer.
        if (this.multiplier != 1 || this.incrementer != 0) {
            assert !this.numberType.isInteger();
            applyPrivateValues(getPrivateValues(FLOATS_BUFFER));
        }

        final BytesSegment segment;
        if (this.resource != null) {
            segment = this.resource.getSegment(this.resourcePos, this.compressedLength);
            if (segment == null) put(Float.NaN);
        }
        else segment = null;

        out.writeFloat(this.minValue);
        out.writeFloat(this.maxValue);
        if (marshallMissingsStatus)
            out.writeByte(this.missingsStatus);
        final NumberType numberType = this.numberType;
        // The netcdf form writes the location, variable, origin and size, and returns without
        // writing any compressed data.
        if (this.netcdfDataReadInfo != null) {
            out.writeByte(0xFF);
            out.writeUTF(this.netcdfDataReadInfo.getNetCdfUrl());
            out.writeUTF(this.netcdfDataReadInfo.getVariable());
            writeArray(out, this.netcdfDataReadInfo.getOrigin());
            writeArray(out, this.netcdfDataReadInfo.getSize());
            return;
        }
        out.writeByte(numberType.getIntId());
        // Only integer types write missing value, resolution and offset; unmarshal reads them in
        // the same order.
        if (numberType.isInteger()) {
            out.writeInt(this.missingValue);
            out.writeFloat(this.valueResolution);
            out.writeFloat(this.valueOffset);
        }

        // With instant compression on, uncompressed values are compressed now so the inline branch
        // below writes them.
        if (this.compressedLength == -1 && this.instantCompressionEnabled) {
            compress();
        }

        // The count written is the number of stored entries, which is the mask size when a mask is
        // set.
        final int segmentSize = this.mask == null ? this.size : this.mask.size();
        if (this.compressedValues != null) {
            out.writeInt(this.compressedLength);
            if (!segmentsOut.isInlined()) {
                out.writeInt(segmentSize);
            }
            segmentsOut.write(this.compressedValues);
        }
        else if (segment != null) {
            out.writeInt(this.compressedLength);
            if (!segmentsOut.isInlined()) {
                out.writeInt(segmentSize);
            }
            segmentsOut.write(segment.bytes, segment.pos, segment.length);
        } else {
                // With instant compression off, compresses into scratch for writing only, leaving
                // the object uncompressed.
                assert this.floatValues != null;
                final byte[] compressedValues = getBuffer(COMPRESSED_BUFFER, getMaxCompressedSize());
                final int compressedLength = compress(this.floatValues, compressedValues);
                out.writeInt(compressedLength);
                if (!segmentsOut.isInlined()) {
                    out.writeInt(segmentSize);
                }
                segmentsOut.write(compressedValues, 0, compressedLength);
            }
    }

    /**
     * Writes a length followed by each int.
     */
    private void writeArray(final DataOutput out, final int[] values) throws IOException {
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    public IndexMap getMask() {
        // A mask always spans logical positions 0 to size - 1, since setMask sets size from it.
        assert this.mask == null || this.mask.getMaxDstIndex() + 1 == this.size;
        return this.mask;
    }

    /**
     * The current size must equal the mask's entry count, so existing stored entries become the
     * compact entries, and size then becomes the logical length. The mask's destinations must
     * start at 0 and reach at least size - 1; the length is fixed afterwards.
     */
    public void setMask(final IndexMap mask) {
        Arguments.require.notNull(mask)
                .equals(this.size, mask.size())
                .equals(0, mask.getMinDstIndex())
                .min(this.size - 1, mask.getMaxDstIndex());
        waitForFuture();
        if (!this.resizable) throw new IllegalStateException("!resizable");
        // NO_MISSINGS becomes SOME_MISSINGS because the logical length can exceed the number of
        // stored entries.
        if (this.missingsStatus == NO_MISSINGS) this.missingsStatus = SOME_MISSINGS;
        this.mask = mask;
        this.size = mask.getMaxDstIndex() + 1;
        this.resizable = false;
    }

    /**
     * Chains entries for prefetching; null ends the chain.
     */
    public void setNextFloats(final Floats value) {
        this.nextFloats = value;
    }

    public float getMinValue() {
        waitForFuture();
        return this.minValue;
    }

    public float getMaxValue() {
        waitForFuture();
        return this.maxValue;
    }

    /**
     * An UNKNOWN status, as left by setValue, is resolved by scanning the decoded values.
     */
    public boolean containsNaN() {
        waitForFuture();
        if (this.missingsStatus == CONTAINS_MISSINGS_UNKNOWN) {
            calculateMinMaxMissingValues(getPrivateValues(FLOATS_BUFFER));
        }
        return this.missingsStatus == SOME_MISSINGS || this.missingsStatus == ONLY_MISSINGS;
    }

    public void read(final float[] values) throws IOException {
        read(values, false);
    }

    /**
     * Fills values with all size entries: NaN when empty, a copy of floatValues when uncompressed,
     * otherwise decoded. With instant compression off, compressed data is first expanded
     * permanently into floatValues. Returns false only when nonBlocking and the segment is not yet
     * available.
     */
    public boolean read(final float[] values, final boolean nonBlocking) throws IOException {
        waitForFuture();
        Arguments.require.notNull(values).min(this.size, values.length);
        if (this.floatValues == null && this.compressedLength == -1) {
            Arrays.fill(values, 0, this.size, Float.NaN);
            return true;
        }
        if (!this.instantCompressionEnabled && this.floatValues == null) expand();
        if (this.floatValues != null) {
            FloatArrayUtils.arraycopy(this.floatValues, 0, values, 0, this.size);
            return true;
        }
        return expand(values, nonBlocking);
    }

    /**
     * Like read, but converts each value to a byte through toColorComponent; empty data gives 0xFF
     * bytes, and a blocked nonBlocking read returns false.
     */
    public boolean readColorComponent(final byte[] values, final boolean nonBlocking) throws IOException {
        waitForFuture();
        Arguments.require.notNull(values).min(this.size, values.length);
        if (this.floatValues == null && this.compressedLength == -1) {
            Arrays.fill(values, 0, this.size, (byte) 0xFF);
            return true;
        }
        if (!this.instantCompressionEnabled && this.floatValues == null) expand();
        if (this.floatValues != null) {
            copyFloatsToColorBytes(this.floatValues, values);
            return true;
        }
        // Decodes into FLOATS_BUFFER first, then converts to bytes.
        final float[] floatValues = getPrivateValues(FLOATS_BUFFER);
        if (!expand(floatValues, nonBlocking)) return false;
        copyFloatsToColorBytes(floatValues, values);
        return true;
    }

    private static void copyFloatsToColorBytes(final float[] floatValues, final byte[] colorBytes) {
        for (int i = 0; i < colorBytes.length; i++)
            colorBytes[i] = toColorComponent(floatValues[i]);
    }

    /**
     * NaN becomes 0 and valid values are truncated and clamped to 1..255, so 0.0 gives 1, 12.7
     * gives 12 and 300 gives 255.
     */
    private static byte toColorComponent(final float floatValue) {
        if (Float.isNaN(floatValue)) return 0;
        int intValue = (int) floatValue;
        if (intValue < 1) intValue = 1;
        if (intValue >= 0xFF) intValue = 0xFF;
        return (byte) (intValue & 0xff);
    }

    public void read(final float[] dstValues, final IndexMap dstIndexMap) throws IOException {
        read(dstValues, dstIndexMap, null, null, null);
    }

    /**
     * Reads through an index map whose sources are logical positions of this object and whose
     * destinations index dstValues. Uncompressed data is copied directly; compressed data is
     * expanded through the map, and the buffer arguments are passed on to its expand.
     */
    public void read(final float[] dstValues, final IndexMap dstIndexMap,
                     final int[] indicesBuffer, final double[] blockedBlendFactorsBuffer0, final double[] blockedBlendFactorsBuffer1) throws IOException {
        waitForFuture();

        Arguments.require.notNull(dstValues)
                .notNull(dstIndexMap)
                .max(this.size - 1, dstIndexMap.getMaxSrcIndex())
                .max(dstValues.length - 1, dstIndexMap.getMaxDstIndex());

        if (this.floatValues != null) {
            dstIndexMap.copy(this.floatValues, dstValues);
            return;
        }

        try {
            // When the map is the mask's inverse, the compact stored entries already come in
            // destination order, so they are decoded straight into dstValues without remapping.
            if (this.mask != null && dstIndexMap == this.mask.getInverse()) {
                final int byteCount = this.mask.size() * this.numberType.getSize();
                final byte[] buffer = getBuffer(UNCOMPRESSED_BUFFER, byteCount);
                final ExpandResult expandResult = expand(buffer, false);
                assert expandResult != ExpandResult.BLOCKED;
                if (expandResult == ExpandResult.DELETED) {
                    Arrays.fill(dstValues, 0, this.mask.size(), Float.NaN);
                    return;
                }
                BinaryUtils.copy(buffer, 0, byteCount, dstValues, 0, this.mask.size(),
                    this.numberType,
                    this.valueOffset,
                    this.valueResolution,
                    this.missingValue,
                    ByteOrder.BIG_ENDIAN);
                applyModifiers(dstValues);
                loadNextFloatsInBackground();
                return;
            }

            // Inline bytes are wrapped; resource data is fetched, and a deleted segment gives all
            // NaN.
            final BytesSegment segment = this.compressedValues == null ?
                    this.resource.getSegment(this.resourcePos, this.compressedLength) :
                    new BytesSegment(this.compressedValues, 0, this.compressedLength);
            if (segment == null) {
                Arrays.fill(dstValues, Float.NaN);
                return;
            }

            final int uncompressedSize = CompressUtils.getUncompressedSize(segment) / this.numberType.getSize();
            final int segmentSize = this.mask == null ? this.size : this.mask.size();
            assert uncompressedSize == segmentSize;

            if (this.mask != null) {
                // Composes the map with the mask's inverse so it indexes compact stored entries,
                // then expands only what the map needs.
                dstIndexMap.remapSrcIndices(this.mask.getInverse()).expand(segment, dstValues, this.numberType, this.valueResolution, this.valueOffset, this.missingValue);
                loadNextFloatsInBackground();
            }
            else {
                dstIndexMap.expand(segment, dstValues, this.numberType, this.valueResolution, this.valueOffset, this.missingValue,
                                   indicesBuffer, blockedBlendFactorsBuffer0, blockedBlendFactorsBuffer1);
                // Conversion touches only the destination range the map wrote, from its min to its
                // max destination index.
                if (this.multiplier != 1 || this.incrementer != 0)
                    FloatArrayUtils.applyUnitConversion(dstValues, dstIndexMap.getMinDstIndex(), dstIndexMap.getMaxDstIndex() - dstIndexMap.getMinDstIndex() + 1, this.multiplier, this.incrementer);
                applyModifiers(dstValues, dstIndexMap);
                loadNextFloatsInBackground();
            }
        }
        catch (final DataFormatException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Asks the resource to start loading the segment of an upcoming entry. The loop skips
     * successors that share the next entry's segment; e.g. with this on S1 and next B and B.next C
     * both on S2, it stops at C, and since S2 differs from S1 it loads C's position. Nothing is
     * requested for inline data, and IO errors are only logged.
     */
    private void loadNextFloatsInBackground() {
        if (this.nextFloats == null) return;
        if (this.resource == null) return;
        if (this.resourcePos == -1) return;
        Floats nextFloats = this.nextFloats;
        try {
            while (sameSegment(nextFloats, nextFloats.nextFloats)) nextFloats = nextFloats.nextFloats;
            if (!sameSegment(this, nextFloats)) nextFloats.resource.loadInBackground(nextFloats.resourcePos);
        }
        catch (final IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * True for the same object; otherwise both entries need the same resource, which then decides
     * whether the two positions fall in one segment.
     */
    private static boolean sameSegment(final Floats a, final Floats b) throws IOException {
        if (a == b) return true;
        if (a == null) return false;
        if (b == null) return false;
        if (a.resource == null) return false;
        return ObjectUtils.equals(a.resource, b.resource) && a.resource.segmentEquals(a.resourcePos, b.resourcePos);
    }

    /**
     * Replaces all values and sets size to the array length. With instant compression on and
     * plenty of free heap, a free slot compresses in the background and this returns at once;
     * otherwise stats are computed and the data stored synchronously. The synchronous path
     * rewrites infinities in the caller's array to NaN.
     */
    public void putValues(final float[] values) {
        waitForFuture();
        if (this.frozen) throw new IllegalStateException("frozen");
        if (!this.resizable && values.length != this.size) throw new IllegalStateException("!resizable && values.length != size");
        this.size = values.length;

        final long availableMemory = MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC();

        // Free heap must exceed both 200 MiB and a fifth of the heap, e.g. 512 MiB free of a 2 GiB
        // heap passes both since a fifth is about 410 MiB.
        boolean compressInBackground = this.instantCompressionEnabled && availableMemory > 200 * 1024 * 1024 && availableMemory > MemoryManager.HEAP_SIZE / 5;
        if (compressInBackground && !(compressInBackground(values, BACKGROUND_COMPRESSION_BUFFER_1, BACKGROUND_COMPRESSION_SEMAPHORE_1) ||
                                      compressInBackground(values, BACKGROUND_COMPRESSION_BUFFER_2, BACKGROUND_COMPRESSION_SEMAPHORE_2))) compressInBackground = false;

        if (compressInBackground) return;

        calculateMinMaxMissingValues(values);
        applyPrivateValues(values);
    }

    /**
     * Takes a slot without waiting, copies the values into that slot's per-thread buffer, and
     * submits a job that builds a fresh Floats with the snapshotted size, mask and resolution. The
     * new Floats has instant compression on, so applyPrivateValues compresses. The slot is
     * released in finally, even when the job fails.
     */
    private boolean compressInBackground(final float[] values,
                                         final ThreadLocalCache<float[]> bufferHolder,
                                         final Semaphore semaphore) {
        if (!semaphore.tryAcquire()) return false;
        final float[] compressionBackgroundBuffer = get(bufferHolder, values.length);

        // Copying and the later read both lock the buffer, which also makes the copied values
        // visible to the pool thread.
        synchronized (compressionBackgroundBuffer) {
            FloatArrayUtils.arraycopy(values, 0, compressionBackgroundBuffer, 0, values.length);
        }

        final IndexMap mask = this.mask;
        final int size = this.size;
        final float valueResolution = this.valueResolution;

        this.future = THREAD_POOL_EXECUTOR.submit(() -> {
            try {
                final Floats floats = new Floats(size, valueResolution);
                floats.mask = mask;
                synchronized (compressionBackgroundBuffer) {
                    floats.calculateMinMaxMissingValues(compressionBackgroundBuffer);
                    floats.applyPrivateValues(compressionBackgroundBuffer);
                }
                return floats;
            }
            finally {
                semaphore.release();
            }
        });
        return true;
    }

    /**
     * Stores values with caller-provided stats instead of scanning: min and max must be finite,
     * both or neither NaN with min <= max, and the status a valid code. It never compresses in the
     * background.
     */
    public void putValues(final float[] values, final float minValue, final float maxValue, final int missingsStatus) {
        waitForFuture();
        Arguments.require.notInfinity(minValue)
                .notInfinity(maxValue)
                .not(Float.isNaN(minValue) ^ Float.isNaN(maxValue))
                .min(minValue, maxValue)
                .inRange(CONTAINS_MISSINGS_UNKNOWN, ONLY_MISSINGS, missingsStatus)
                .not(!this.resizable && values.length != this.size);
        if (this.frozen) throw new IllegalStateException("frozen");
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.missingsStatus = missingsStatus;
        this.size = values.length;
        applyPrivateValues(values);
    }

    /**
     * Applies value * multiplier + incrementer once; a second non-identity call throws. min and
     * max are reordered for negative multipliers, e.g. range 10..20 with multiplier -2 and
     * incrementer 5 maps to -15 and -35, giving min -35 and max -15.
     */
    public void applyUnitConversion(final float multiplier, final float incrementer) {
        if (multiplier == 1 && incrementer == 0) return;
        waitForFuture();
        if (this.multiplier != 1) throw new IllegalStateException("Unit conversion already applied");
        if (this.incrementer != 0) throw new IllegalStateException("Unit conversion already applied");

        final float min = this.minValue * multiplier + incrementer;
        final float max = this.maxValue * multiplier + incrementer;
        this.minValue = Math.min(min, max);
        this.maxValue = Math.max(min, max);
        this.valueResolution *= multiplier;

        // The stats and resolution above are updated even when no values are stored.
        if (isEmpty()) return;

        // Uncompressed values are converted in place; integer-coded data only moves its offset,
        // the resolution having been scaled above; compressed float data stores the conversion for
        // convertToFloats.
        if (this.floatValues != null) {
            FloatArrayUtils.applyUnitConversion(this.floatValues, 0, this.size, multiplier, incrementer);
        }
        else if (this.numberType.isInteger()) {
            this.valueOffset *= multiplier;
            this.valueOffset += incrementer;
        }
        else {
            this.multiplier = multiplier;
            this.incrementer = incrementer;
        }
    }

    /**
     * Overlays modifier's non-NaN values. Empty or all-missing modifiers are ignored; uncompressed
     * values are overwritten now, otherwise the modifier is queued and applied on every read.
     */
    public void applyModifier(final Floats modifier) throws IOException {
        if (modifier.isEmpty() || modifier.isCompletelyMissing()) return;
        waitForFuture();
        if (this.floatValues != null) {
            final float[] floats = get(MODIFIER_BUFFER, this.floatValues.length);
            modifier.read(floats);
            FloatArrayUtils.arraycopySkipNaN(floats, 0, this.floatValues, 0, this.floatValues.length);
        }
        else {
            this.modifiers = clasz.ensureCapacity(this.modifiers, this.modifiers.length + 1);
            this.modifiers[this.modifiers.length - 1] = modifier;
        }
    }

    /**
     * Reads each queued modifier in full and copies its non-NaN values over values, so a later
     * modifier overrides an earlier one at the same position.
     */
    private void applyModifiers(final float[] values) throws IOException {
        final Floats[] modifiers = this.modifiers;
        if (modifiers.length == 0 || ObjectArrayUtils.countNonNull(modifiers) == 0) return;

        final float[] modifierArray = get(MODIFIER_BUFFER, this.size);
        for (final Floats modifier : modifiers) {
            if (modifier != null) {
                modifier.read(modifierArray);
                FloatArrayUtils.arraycopySkipNaN(modifierArray, 0, values, 0, this.size);
            }
        }
    }

    /**
     * Reads the modifiers through the same index map, so their values line up with the mapped
     * destinations.
     */
    private void applyModifiers(final float[] values, final IndexMap indices) throws IOException {
        final Floats[] modifiers = this.modifiers;
        if (modifiers.length == 0 || ObjectArrayUtils.countNonNull(modifiers) == 0) return;

        final float[] modifierArray = get(MODIFIER_BUFFER, indices.size());
        for (final Floats modifier : modifiers) {
            if (modifier != null) {
                modifier.read(modifierArray, indices);
                FloatArrayUtils.arraycopySkipNaN(modifierArray, 0, values, 0, indices.size());
            }
        }
    }

    /**
     * Works only with instant compression off; the first call expands compressed data permanently
     * into floatValues. Empty data gives NaN.
     */
    public float getValue(final int index) {
        waitForFuture();
        if (this.instantCompressionEnabled) throw new IllegalStateException("instantCompressionEnabled");

        if (this.floatValues == null && this.compressedLength == -1) return Float.NaN;
        if (this.floatValues == null) expand();
        return this.floatValues[index];
    }

    public void setNetcdfDataReadInfo(NetcdfDataReadInfo value) {
        this.netcdfDataReadInfo = value;
    }

    public NetcdfDataReadInfo getNetcdfDataReadInfo() {
        return this.netcdfDataReadInfo;
    }

    /**
     * Works only with instant compression off. Empty data starts as an all-NaN array, and
     * compressed data is expanded first. E.g. with range 2..8, overwriting 5 with 9 rescans, while
     * overwriting NaN with 9 just raises max to 9.
     */
    public void setValue(final int index, final float value) {
        waitForFuture();
        if (this.instantCompressionEnabled) throw new IllegalStateException("instantCompressionEnabled");
        if (this.frozen) throw new IllegalStateException("frozen");

        if (this.floatValues == null && this.compressedLength == -1) {
            this.floatValues = new float[this.size];
            Arrays.fill(this.floatValues, Float.NaN);
        }
        else if (this.floatValues == null) {
            expand();
        }

        final float oldValue = this.floatValues[index];
        this.floatValues[index] = value;

        // Overwriting the current min or max, or overwriting a valid value with one outside the
        // current range or with NaN, forces a full rescan. Otherwise the range is only widened and
        // the missing status is marked unknown, so containsNaN recomputes it.
        if (!Float.isNaN(oldValue) && (oldValue == this.minValue || oldValue == this.maxValue
                || !(this.minValue <= value) || !(value <= this.maxValue)))
            calculateMinMaxMissingValues(this.floatValues);
        else {
            if (Float.isNaN(this.maxValue) || value > this.maxValue)
                this.maxValue = value;
            if (Float.isNaN(this.minValue) || value < this.minValue)
                this.minValue = value;
            this.missingsStatus = CONTAINS_MISSINGS_UNKNOWN;
        }
    }

    /**
     * Returns floatValues itself when uncompressed, so callers that write into it change this
     * object directly; otherwise decodes into the thread-local buffer. An IO error gives all NaN.
     */
    private float[] getPrivateValues(final ThreadLocalCache<float[]> bufferHolder) {
        if (this.floatValues == null && !this.instantCompressionEnabled) expand();
        if (this.floatValues != null) return this.floatValues;
        final float[] buffer = get(bufferHolder);
        assert buffer.length >= this.size;
        try {
            read(buffer);
        }
        catch (final IOException e) {
            Arrays.fill(buffer, Float.NaN);
        }
        return buffer;
    }

    /**
     * With a map, always decodes into a buffer sized to the map's destination length, even when
     * floatValues exists; IO errors give NaN over that length.
     */
    private float[] getPrivateValues(final ThreadLocalCache<float[]> bufferHolder, final IndexMap indexMap) {
        if (indexMap == null) return getPrivateValues(bufferHolder);
        if (this.floatValues == null && !this.instantCompressionEnabled) expand();
        final float[] buffer = get(bufferHolder, getSize(indexMap));
        try {
            read(buffer, indexMap);
        }
        catch (final IOException e) {
            Arrays.fill(buffer, 0, getSize(indexMap), Float.NaN);
        }
        return buffer;
    }

    /**
     * Returns the array to write new values into. With instant compression off and no floatValues,
     * stored data is discarded for a fresh array, so old values are gone; the thread-local buffer
     * returned otherwise may hold stale data, so callers must write the whole range.
     */
    private float[] getPrivateWriteBuffer(final ThreadLocalCache<float[]> bufferHolder) {
        if (this.floatValues == null && !this.instantCompressionEnabled) {
            // Buffer cleaned up, previous resources are obsolete.
            this.resource = null;
            this.resourcePos = -1;
            this.compressedValues = null;
            this.compressedLength = -1;
            this.floatValues = new float[this.size];
        }

        if (this.floatValues != null) return this.floatValues;
        final float[] buffer = get(bufferHolder);
        assert buffer.length >= this.size;
        return buffer;
    }

    /**
     * Decodes the compressed data permanently into floatValues. The conversion and modifiers are
     * now baked in and are reset; compressedLength and resource stay set.
     */
    private void expand() {
        assert this.floatValues == null;
        assert this.compressedLength != -1;

        final float[] values = new float[this.size];
        try {
            expand(values, false);
        }
        catch (final IOException e) {
            Arrays.fill(values, Float.NaN);
        }
        this.floatValues = values;
        this.multiplier = 1;
        this.incrementer = 0;
        this.modifiers = clasz.emptyArray();
        this.compressedValues = null;
    }

    /**
     * Chooses the storage type for the current min, max and resolution and clears references to
     * old compressed data. E.g. min 0, max 25.5 and resolution 0.5 need integer codes 0..51, and
     * the best allowed type for that range is chosen with an offset scaled by the resolution. A
     * NaN resolution, all-missing data, or no fitting type falls back to FLOAT.
     */
    private void updateAutomaticNumberType() {
        this.compressedValues = null;
        this.resource = null;
        this.resourcePos = -1;
        if (Float.isNaN(this.valueResolution) || Float.isNaN(this.minValue)) {
            this.numberType = NumberType.FLOAT;
            this.valueOffset = Float.NaN;
            this.missingValue = Integer.MIN_VALUE;
        }
        else {
            final long minIntegerValue = (long) Math.floor(this.minValue / this.valueResolution);
            final long maxIntegerValue = (long) Math.ceil(this.maxValue / this.valueResolution);
            this.numberType = NumberType.getBestSuitableIntType(this.allowedIntNumberTypes, minIntegerValue, maxIntegerValue);
            if (this.numberType == null) {
                this.numberType = NumberType.FLOAT;
                this.valueOffset = Float.NaN;
                this.missingValue = Integer.MIN_VALUE;
            }
            else {
                this.valueOffset = valueResolution * this.numberType.requiredOffset(minIntegerValue, maxIntegerValue);
                this.missingValue = (int) this.numberType.getDefaultMissingValue();
            }
        }
    }

    /**
     * Stores values in the current mode. minValue and maxValue must already describe values,
     * because the type choice reads them. The values are taken to include conversion and
     * modifiers, so those are reset.
     */
    private void applyPrivateValues(final float[] values) {
        assert values != null;
        updateAutomaticNumberType();
        if (this.instantCompressionEnabled) {
            this.compressedValues = compress(values);
            this.compressedLength = this.compressedValues.length;
            this.resource = null;
            this.resourcePos = -1;
            this.floatValues = null;
        }
        else {
            this.compressedValues = null;
            this.compressedLength = -1;
            this.resource = null;
            this.resourcePos = -1;
            // Skips the copy when values is already floatValues, as getPrivateValues returns for
            // uncompressed data.
            if (this.floatValues == values) return;
            if (this.floatValues == null) this.floatValues = new float[this.size];
            FloatArrayUtils.arraycopy(values, 0, this.floatValues, 0, this.size);
        }
        this.multiplier = 1;
        this.incrementer = 0;
        this.modifiers = clasz.emptyArray();
    }

    /**
     * Scans the first size values, rewriting infinities to NaN in place; NaN fails every
     * comparison, so it never becomes min or max. E.g. [1, +Inf, NaN, -3] becomes [1, NaN, NaN,
     * -3] with min -3, max 1 and SOME_MISSINGS; a size of 0 gives NaN bounds and ONLY_MISSINGS.
     */
    private void calculateMinMaxMissingValues(final float[] values) {
        float localMinValue = Float.POSITIVE_INFINITY;
        float localMaxValue = Float.NEGATIVE_INFINITY;
        boolean hasMissings = false;
        for (int i = 0, size = this.size; i < size; i++) {
            float value = values[i];
            if (Float.isInfinite(value)) values[i] = value = Float.NaN;
            if (value != value) hasMissings = true;
            if (value < localMinValue) localMinValue = value;
            if (value > localMaxValue) localMaxValue = value;
        }
        if (localMinValue == Float.POSITIVE_INFINITY) localMinValue = Float.NaN;
        if (localMaxValue == Float.NEGATIVE_INFINITY) localMaxValue = Float.NaN;
        this.minValue = localMinValue;
        this.maxValue = localMaxValue;
        if (Float.isNaN(localMinValue))
            this.missingsStatus = ONLY_MISSINGS;
        else if (hasMissings)
            this.missingsStatus = SOME_MISSINGS;
        else
            this.missingsStatus = NO_MISSINGS;
    }

    public boolean isInstantCompressionEnabled() {
        return this.instantCompressionEnabled;
    }

    /**
     * Turning it on compresses any uncompressed values at once; turning it off leaves compressed
     * data until a read or getValue expands it.
     */
    public void setInstantCompressionEnabled(final boolean value) {
        waitForFuture();
        this.instantCompressionEnabled = value;
        if (value && this.compressedLength == -1 && this.floatValues != null) compress();
    }

    @Override public String toString() {
        waitForFuture();
        return this.minValue + " .. " + this.maxValue + ":" + this.numberType + ":" + this.valueResolution;
    }

    /**
     * Only exact Floats instances compare equal.
     */
    @Override public boolean equals(final Object other) {
        if (this == other) return true;
        if (other == null) return false;
        final Class<?> classz = other.getClass();
        if (classz != Floats.class) return false;
        return equals((Floats) other);
    }

    /**
     * Equal sizes are required first. When both are compressed without modifiers, the type and,
     * for integer types, resolution and offset must match; the same resource position means equal
     * without reading; otherwise the compressed bytes are compared. Other cases decode both and
     * compare within this object's resolution.
     */
    public boolean equals(final Floats other) {
        if (this == other) return true;
        if (other == null) return false;
        if (this.size != other.size) return false;
        waitForFuture();
        other.waitForFuture();

        if (this.floatValues == null && other.floatValues == null) {
            // Modifiers change decoded values without changing the bytes, so both sides are
            // decoded and compared as floats.
            if (ObjectArrayUtils.countNonNull(this.modifiers) > 0 || ObjectArrayUtils.countNonNull(other.modifiers) > 0) {
                final float[] thisValues = getPrivateValues(B_FLOATS_BUFFER);
                final float[] otherValues = other.getPrivateValues(A_FLOATS_BUFFER);
                return FloatArrayUtils.equals(thisValues, 0, this.size, otherValues, 0, other.size, this.valueResolution);
            }

            if (this.numberType != other.numberType) return false;

            if (this.numberType.isInteger()) {
                if (!MathUtils.equals(this.valueResolution, other.valueResolution, Float.NaN)) return false;
                if (!MathUtils.equals(this.valueOffset, other.valueOffset, Float.NaN)) return false;
            }

            if (this.resource != null && other.resource != null && this.resourcePos == other.resourcePos &&
                    this.resource.equals(other.resource)) return true;

            BytesSegment thisValues;
            if (this.resource == null)
                thisValues = new BytesSegment(this.compressedValues, 0, this.compressedLength);
            else {
                try {
                    thisValues = this.resource.getSegment(this.resourcePos, this.compressedLength);
                }
                catch (final IOException e) {
                    thisValues = null;
                }
            }
            BytesSegment otherValues;
            if (other.resource == null)
                otherValues = new BytesSegment(other.compressedValues, 0, other.compressedLength);
            else {
                try {
                    otherValues = other.resource.getSegment(other.resourcePos, other.compressedLength);
                }
                catch (final IOException e) {
                    otherValues = null;
                }
            }
            // Segments that are unreadable on both sides count as equal, and on one side only as
            // unequal.
            if (thisValues == null && otherValues == null) return true;
            if (thisValues == null || otherValues == null) return false;
            return thisValues.equals(otherValues);
        }

        if (this.floatValues != null && other.floatValues != null)
            return FloatArrayUtils.equals(this.floatValues, 0, this.size, other.floatValues, 0, other.size, this.valueResolution);

        // Separate caches let both decoded arrays coexist; either may instead be the object's own
        // floatValues.
        final float[] thisValues = getPrivateValues(FLOATS_BUFFER);
        final float[] otherValues = other.getPrivateValues(A_FLOATS_BUFFER);
        return FloatArrayUtils.equals(thisValues, 0, this.size, otherValues, 0, other.size, this.valueResolution);
    }

    @Override public int hashCode() {
        // Length only, which stays consistent with equals because equal objects always have equal
        // sizes.
        return this.size;
    }

    /**
     * Compares decoded values against the array within the resolution; a length mismatch gives
     * false.
     */
    public boolean valuesEquals(final float[] values) {
        waitForFuture();
        if (values.length != this.size) return false;
        final float[] floats = getPrivateValues(FLOATS_BUFFER);
        for (int i = 0; i < values.length; i++)
            if (!MathUtils.equals(values[i], floats[i], this.valueResolution)) return false;
        return true;
    }

    /**
     * The copy shares the compressed bytes, resource, mask and allowed type list, but copies
     * floatValues and the modifiers array. It starts unfrozen and has no nextFloats or netcdf
     * info.
     */
    @Override public Floats clone() {
        waitForFuture();
        final Floats clone = new Floats(this.size);
        clone.compressedValues = this.compressedValues;
        clone.compressedLength = this.compressedLength;
        clone.resizable = this.resizable;
        clone.mask = this.mask;
        clone.resource = this.resource;
        clone.resourcePos = this.resourcePos;
        clone.floatValues = this.floatValues == null ? null : this.floatValues.clone();
        clone.instantCompressionEnabled = this.instantCompressionEnabled;
        clone.minValue = this.minValue;
        clone.maxValue = this.maxValue;
        clone.missingsStatus = this.missingsStatus;
        clone.numberType = this.numberType;
        clone.allowedIntNumberTypes = this.allowedIntNumberTypes;
        clone.valueResolution = this.valueResolution;
        clone.valueOffset = this.valueOffset;
        clone.multiplier = this.multiplier;
        clone.incrementer = this.incrementer;
        clone.modifiers = this.modifiers.clone();
        clone.missingValue = this.missingValue;
        return clone;
    }

    /**
     * Length of the compressed data alone without header fields, compressing on demand when
     * uncompressed; 0 when empty.
     */
    public long getMarshalledSize() {
        waitForFuture();
        if (this.compressedLength != -1) return this.compressedLength;
        if (this.floatValues != null) return compress(this.floatValues, getBuffer(COMPRESSED_BUFFER, getMaxCompressedSize()));
        return 0;
    }

    /**
     * Sets every value to the argument; it returns early when the values are already that constant
     * or already all missing.
     */
    public void put(final float maxValue) {
        waitForFuture();
        if (this.frozen) throw new IllegalStateException("frozen");
        if (maxValue == this.minValue && maxValue == this.maxValue && this.missingsStatus == NO_MISSINGS) return;
        if (Float.isNaN(maxValue) && this.missingsStatus == ONLY_MISSINGS) return;

        final float[] floatValues = (this.floatValues == null) ? get(FLOATS_BUFFER) : this.floatValues;
        Arrays.fill(floatValues, maxValue);

        this.minValue = maxValue;
        this.maxValue = maxValue;
        this.missingsStatus = Float.isNaN(maxValue) ? ONLY_MISSINGS : NO_MISSINGS;
        applyPrivateValues(floatValues);
    }

    /**
     * Copies a, remapped through aIndexMap when given, and takes its length; copying itself
     * without a map does nothing.
     */
    public void put(final Floats a, final IndexMap aIndexMap) {
        waitForFuture();
        if (this.frozen) throw new IllegalStateException("frozen");
        if (this == a && aIndexMap == null) return;
        // The length comes from the map's destination range, which must match the current length
        // when the size is fixed.
        final int newSize = a.getSize(aIndexMap);
        if (!this.resizable && newSize != this.size) throw new IllegalStateException("!resizable && newSize != size");
        final float[] aBuffer = a.getPrivateValues(FLOATS_BUFFER, aIndexMap);
        this.size = newSize;
        calculateMinMaxMissingValues(aBuffer);
        applyPrivateValues(aBuffer);
    }

    /**
     * Stores the unary operation applied to a, remapped through aIndexMap; the length follows a.
     */
    public void put(final OneArgFloatMathFunction operation, final Floats a, final IndexMap aIndexMap) {
        waitForFuture();
        if (this.frozen) throw new IllegalStateException("frozen");
        final int newSize = a.getSize(aIndexMap);
        if (!this.resizable && newSize != this.size) throw new IllegalStateException("!resizable && newSize != size");
        this.size = newSize;
        final float[] aBuffer = a.getPrivateValues(A_FLOATS_BUFFER, aIndexMap);
        final float[] thisBuffer = getPrivateWriteBuffer(FLOATS_BUFFER);
        operation.run(thisBuffer, 0, this.size, aBuffer, 0, this.size);
        calculateMinMaxMissingValues(thisBuffer);
        applyPrivateValues(thisBuffer);
    }

    /**
     * Stores b0 * a0 + b1 * a1, computed in double and narrowed to float, e.g. 0.25 * 4 + 0.75 * 8
     * gives 7. Both mapped inputs must already match this object's length.
     */
    public void put(final double b0, final Floats a0, final IndexMap a0IndexMap,
                    final double b1, final Floats a1, final IndexMap a1IndexMap) {
        waitForFuture();
        if (this.frozen) throw new IllegalStateException("frozen");
        Arguments.require
                .equals(this.size, getSize(a0IndexMap))
                .equals(this.size, getSize(a1IndexMap));
        final float[] thisBuffer = getPrivateWriteBuffer(FLOATS_BUFFER);
        final float[] a0Data = a0.getPrivateValues(A_FLOATS_BUFFER, a0IndexMap);
        final float[] a1Data = a1.getPrivateValues(B_FLOATS_BUFFER, a1IndexMap);
        for (int i = 0, size = this.size; i < size; i++) {
            thisBuffer[i] = (float) (b0 * a0Data[i] + b1 * a1Data[i]);
        }
        calculateMinMaxMissingValues(thisBuffer);
        applyPrivateValues(thisBuffer);
    }

    /**
     * When a is compressed integer data with the same mask and no remap, and the operation only
     * adds or multiplies by b, a's compressed bytes are shared and only min, max, offset and
     * resolution are transformed; e.g. adding 2 to a range 1..5 gives 3..7, raises the offset by 2
     * and keeps the resolution. Otherwise the values are decoded and the lengths must match.
     */
    public void put(final TwoArgFloatMathFunction operation, final Floats a, final IndexMap aIndexMap, final float b) {
        waitForFuture();
        if (this.frozen) throw new IllegalStateException("frozen");
        if (a.mask == this.mask && aIndexMap == null && a.compressedLength != -1 &&
            a.numberType.isInteger() && !Float.isNaN(b) &&
            (operation.bIsIncrementer() || operation.bIsMultiplier())) {
            assert !Float.isNaN(this.minValue);
            assert !Float.isNaN(this.maxValue);
            final float minValue = operation.run(a.minValue, b);
            final float maxValue = operation.run(a.maxValue, b);
            this.minValue = Math.min(minValue, maxValue);
            this.maxValue = Math.max(minValue, maxValue);
            this.valueOffset = operation.run(a.valueOffset, b);
            this.valueResolution = operation.bIsMultiplier() ?
                    operation.run(a.valueResolution, b) : a.valueResolution;
            this.numberType = a.numberType;
            this.compressedValues = a.compressedValues;
            this.compressedLength = a.compressedLength;
            this.resource = a.resource;
            this.resourcePos = a.resourcePos;
            this.missingValue = a.missingValue;
        }
        else {
            if (this.size != a.getSize(aIndexMap)) throw new IllegalArgumentException("size != a.getSize(aIndexMap)");
            final float[] thisBuffer = getPrivateValues(FLOATS_BUFFER);
            final float[] aBuffer = a.getPrivateValues(A_FLOATS_BUFFER, aIndexMap);
            operation.run(thisBuffer, 0, this.size, aBuffer, 0, this.size, b);
            calculateMinMaxMissingValues(thisBuffer);
            applyPrivateValues(thisBuffer);
        }
    }

    /**
     * Same shortcut with a scalar left operand: b's compressed bytes are shared and the stats and
     * offset are derived from a. Otherwise the length follows b and every value is computed.
     */
    public void put(final TwoArgFloatMathFunction operation, final float a, final Floats b, final IndexMap bIndexMap) {
        waitForFuture();
        if (this.frozen) throw new IllegalStateException("frozen");
        if (b.mask == this.mask && bIndexMap == null && b.compressedLength != -1 &&
            b.numberType.isInteger() && !Float.isNaN(a) &&
            (operation.aIsIncrementer() || operation.aIsMultiplier())) {
            assert !Float.isNaN(this.minValue);
            assert !Float.isNaN(this.maxValue);
            final float minValue = operation.run(b.minValue, a);
            final float maxValue = operation.run(b.maxValue, a);
            this.minValue = Math.min(minValue, maxValue);
            this.maxValue = Math.max(minValue, maxValue);
            this.valueOffset = operation.run(a, b.valueOffset);
            this.valueResolution = operation.bIsMultiplier() ?
                    operation.run(a, b.valueResolution) : b.valueResolution;
            this.numberType = b.numberType;
            this.compressedValues = b.compressedValues;
            this.compressedLength = b.compressedLength;
            this.resource = b.resource;
            this.resourcePos = b.resourcePos;
            this.missingValue = b.missingValue;
        }
        else {
            final int newSize = b.getSize(bIndexMap);
            if (!this.resizable && newSize != this.size) throw new IllegalStateException("!resizable && newSize != size");
            this.size = newSize;
            final float[] thisBuffer = getPrivateWriteBuffer(FLOATS_BUFFER);
            final float[] bBuffer = b.getPrivateValues(B_FLOATS_BUFFER, bIndexMap);
            operation.run(thisBuffer, 0, this.size, a, bBuffer, 0, this.size);
            calculateMinMaxMissingValues(thisBuffer);
            applyPrivateValues(thisBuffer);
        }
    }

    /**
     * Applies a binary operation element by element; both mapped inputs must have the same length,
     * which becomes this object's length.
     */
    public void put(final TwoArgFloatMathFunction operation, final Floats a, final IndexMap aIndexMap,
                    final Floats b, final IndexMap bIndexMap) {
        waitForFuture();
        if (this.frozen) throw new IllegalStateException("frozen");
        final int newSize = a.getSize(aIndexMap);
        Arguments.require
                .equals(newSize, b.getSize(bIndexMap))
                .not(!this.resizable && newSize != this.size);
        this.size = newSize;
        final float[] aBuffer = a.getPrivateValues(A_FLOATS_BUFFER, aIndexMap);
        final float[] bBuffer = b.getPrivateValues(B_FLOATS_BUFFER, bIndexMap);
        final float[] thisBuffer = getPrivateWriteBuffer(FLOATS_BUFFER);
        operation.run(thisBuffer, 0, this.size, aBuffer, 0, this.size, bBuffer, 0, this.size);
        calculateMinMaxMissingValues(thisBuffer);
        applyPrivateValues(thisBuffer);
    }

    /**
     * Copies the decoded values widened to double; dst must have exactly size elements.
     */
    public void read(final double[] dst) {
        Arguments.require.notNullAndLengthOf(this.size, dst);
        waitForFuture();
        if (this.frozen) throw new IllegalStateException("frozen");
        final float[] floatsBuffer = getPrivateValues(FLOATS_BUFFER);
        for (int index = 0; index < dst.length; index++) {
            dst[index] = floatsBuffer[index];
        }
    }

    /**
     * Adds each value to dst; NaN values make the sum NaN.
     */
    public void readAndIncrementBuffer(final double[] dst) {
        Arguments.require.notNullAndLengthOf(this.size, dst);
        waitForFuture();
        if (this.frozen) throw new IllegalStateException("frozen");
        final float[] floatsBuffer = getPrivateValues(FLOATS_BUFFER);
        for (int index = 0; index < dst.length; index++) {
            dst[index] += floatsBuffer[index];
        }
    }

    public void readAndDecrementBuffer(final double[] dst) {
        Arguments.require.notNullAndLengthOf(this.size, dst);
        waitForFuture();
        if (this.frozen) throw new IllegalStateException("frozen");
        final float[] floatsBuffer = getPrivateValues(FLOATS_BUFFER);
        for (int index = 0; index < dst.length; index++) {
            dst[index] -= floatsBuffer[index];
        }
    }

    /**
     * Adds only valid values and counts them per position, so dst[i] / count[i] gives a mean that
     * skips missing values.
     */
    public void readAndIncrementBuffers(final double[] dst, final int[] count) {
        Arguments.require.notNullAndLengthOf(this.size, dst);
        waitForFuture();
        final float[] floatsBuffer = getPrivateValues(FLOATS_BUFFER);
        for (int index = 0; index < dst.length; index++) {
            final float value = floatsBuffer[index];
            if (value == value) {
                dst[index] += value;
                count[index]++;
            }
        }
    }

    /**
     * Reverses readAndIncrementBuffers: subtracts valid values and decrements their counts.
     */
    public void readAndDecrementBuffers(final double[] dst, final int[] count) {
        Arguments.require.notNullAndLengthOf(this.size, dst);
        waitForFuture();
        final float[] floatsBuffer = getPrivateValues(FLOATS_BUFFER);
        for (int index = 0; index < dst.length; index++) {
            final float value = floatsBuffer[index];
            if (value == value) {
                dst[index] -= value;
                count[index]--;
            }
        }
    }

    /**
     * Adds the operation's result on a to the current values, using C_FLOATS_BUFFER for the
     * increments so the decoded arrays stay intact; NaN on either side gives NaN.
     */
    public void increment(final OneArgFloatMathFunction operation, final Floats a, final IndexMap aIndexMap) {
        waitForFuture();
        if (this.frozen) throw new IllegalStateException("frozen");
        final float[] thisBuffer = getPrivateValues(FLOATS_BUFFER);
        final float[] aBuffer = a.getPrivateValues(A_FLOATS_BUFFER, aIndexMap);
        final float[] increments = get(C_FLOATS_BUFFER);
        operation.run(increments, 0, this.size, aBuffer, 0, this.size);
        for (int i = 0, len = this.size; i < len; i++)
            thisBuffer[i] += increments[i];
        calculateMinMaxMissingValues(thisBuffer);
        applyPrivateValues(thisBuffer);
    }

    public void increment(final TwoArgFloatMathFunction operation, final Floats a, final IndexMap aIndexMap, final float b) {
        waitForFuture();
        if (this.frozen) throw new IllegalStateException("frozen");
        final float[] thisBuffer = getPrivateValues(FLOATS_BUFFER);
        final float[] aBuffer = a.getPrivateValues(A_FLOATS_BUFFER, aIndexMap);
        final float[] increments = get(C_FLOATS_BUFFER);
        operation.run(increments, 0, this.size, aBuffer, 0, this.size, b);
        for (int i = 0, len = this.size; i < len; i++)
            thisBuffer[i] += increments[i];
        calculateMinMaxMissingValues(thisBuffer);
        applyPrivateValues(thisBuffer);
    }

    public void increment(final TwoArgFloatMathFunction operation, final float a, final Floats b, final IndexMap bIndexMap) {
        waitForFuture();
        if (this.frozen) throw new IllegalStateException("frozen");
        final float[] thisBuffer = getPrivateValues(FLOATS_BUFFER);
        final float[] bBuffer = b.getPrivateValues(B_FLOATS_BUFFER, bIndexMap);
        final float[] increments = get(C_FLOATS_BUFFER);
        operation.run(increments, 0, this.size, a, bBuffer, 0, this.size);
        for (int i = 0, len = this.size; i < len; i++)
            thisBuffer[i] += increments[i];
        calculateMinMaxMissingValues(thisBuffer);
        applyPrivateValues(thisBuffer);
    }

    public void increment(final TwoArgFloatMathFunction operation, final Floats a, final IndexMap aIndexMap,
                          final Floats b, final IndexMap bIndexMap) {
        waitForFuture();
        if (this.frozen) throw new IllegalStateException("frozen");
        final float[] thisBuffer = getPrivateValues(FLOATS_BUFFER);
        final float[] aBuffer = a.getPrivateValues(A_FLOATS_BUFFER, aIndexMap);
        final float[] bBuffer = b.getPrivateValues(B_FLOATS_BUFFER, bIndexMap);
        final float[] increments = get(C_FLOATS_BUFFER);
        operation.run(increments, 0, this.size, aBuffer, 0, this.size, bBuffer, 0, this.size);
        for (int i = 0, len = this.size; i < len; i++)
            thisBuffer[i] += increments[i];
        calculateMinMaxMissingValues(thisBuffer);
        applyPrivateValues(thisBuffer);
    }

    /**
     * MIN and MAX come from the stored stats without decoding; other functions run over all size
     * decoded values.
     */
    public float getStatisticValue(final StatisticFunction function) {
        waitForFuture();
        if (function == StatisticFunctions.MIN) return this.minValue;
        if (function == StatisticFunctions.MAX) return this.maxValue;
        return function.calc(getPrivateValues(FLOATS_BUFFER), ArraySegmentIteratorUtils.createSingleSegmentIterator(0, this.size));
    }

    public float getValueOffset() {
        waitForFuture();
        return this.valueOffset;
    }

    public int getMissingValue() {
        waitForFuture();
        return this.missingValue;
    }

    public float getValueResolution() {
        waitForFuture();
        // The absolute value hides the sign a negative unit-conversion multiplier leaves in the
        // resolution.
        return Math.abs(this.valueResolution);
    }

    public BytesSegmentResource getResource() {
        return this.resource;
    }

    public float getCompressionRatio() {
        waitForFuture();
        // Compares the marshalled bytes to 4 bytes per value, e.g. 1000 values compressed to 1200
        // bytes give 0.3.
        return (float) getMarshalledSize() / (this.size * 4);
    }

    public NumberType getNumberType() {
        waitForFuture();
        return this.numberType;
    }

    public boolean isCompletelyMissing() {
        waitForFuture();
        return Float.isNaN(this.minValue);
    }

    public boolean isEmpty() {
        // A pending background compression counts as content.
        return this.floatValues == null && this.compressedLength == -1 && this.future == null;
    }

    /**
     * Builds a new entry whose length is the map's destination range and fills it from this object
     * through the map.
     */
    public Floats create(final IndexMap indexMap) {
        waitForFuture();
        Arguments.require.notNull(indexMap).max(this.size - 1, indexMap.getMaxSrcIndex());
        final Floats clone = new Floats(indexMap.getMaxDstIndex() + 1);
        clone.put(this, indexMap);
        return clone;
    }

    /**
     * Fills every value with a constant without the early returns of put(float); NaN gives
     * ONLY_MISSINGS.
     */
    public void fill(final float value) {
        waitForFuture();
        if (this.frozen) throw new IllegalStateException("frozen");
        final float[] buffer = getPrivateWriteBuffer(FLOATS_BUFFER);
        Arrays.fill(buffer, value);
        this.minValue = value;
        this.maxValue = value;
        this.missingsStatus = value == value ? NO_MISSINGS : ONLY_MISSINGS;
        applyPrivateValues(buffer);
    }

    /**
     * Reads the layout written by marshall with the missings status byte; the netcdf form is not
     * read here. Without a resource the compressed bytes come from the stream; with one, only the
     * compressed length is read, the cursor advances past the data to give its position, and the
     * value count comes from the inlined segment or the following int.
     */
    public static Floats unmarshal(final FastDataInputStream in, final BytesSegmentResource resource, final Cursor cursor) throws IOException {
        final int size;
        final float minValue = in.readFloat();
        final float maxValue = in.readFloat();
        final int missingsStatus = in.readByte();
        if (Float.isNaN(minValue) ^ Float.isNaN(maxValue)) throw new IOException("Float.isNaN(minValue) ^ Float.isNaN(maxValue)");
        final byte numberTypeByte = in.readByte();
        final NumberType numberType = NumberType.getByIntId(numberTypeByte);
        if (numberType == null) throw new IOException("Unknown number type " + numberTypeByte);
        final int missingValue;
        final float valueResolution;
        final float valueOffset;
        if (numberType.isInteger()) {
            missingValue = in.readInt();
            valueResolution = in.readFloat();
            valueOffset = in.readFloat();
        }
        else {
            missingValue = Integer.MIN_VALUE;
            valueResolution = Float.NaN;
            valueOffset = Float.NaN;
        }
        if (resource == null) {
            final byte[] compressedValues = unmarshalCompressedBytes(in);
            return new Floats(compressedValues, minValue, maxValue, missingsStatus, numberType, valueResolution, valueOffset, missingValue);
        }

        // Skip data
        final int compressedLength = in.readInt();
        final int resourcePos = cursor.move(compressedLength);

        if (resource.isInlined()) {
            size = getInlinedValueCount(resource, resourcePos, compressedLength, numberType);
        }
        else {
            size = in.readInt();
        }

        return new Floats(resource, resourcePos, compressedLength, size, minValue, maxValue, missingsStatus, numberType, valueResolution, valueOffset, missingValue);
    }

    /**
     * Fetches the segment and divides its uncompressed byte size by the element size; any failure
     * becomes IOException.
     */
    public static int getInlinedValueCount(final BytesSegmentResource resource,
                                           final int resourcePos,
                                           final int compressedLength,
                                           final NumberType numberType) throws IOException {
        assert resource.isInlined();
        try {
            final BytesSegment segment = resource.getSegment(resourcePos, compressedLength);
            assert segment != null;
            return CompressUtils.getUncompressedSize(segment) / numberType.getSize();
        }
        catch (final Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static byte[] unmarshalCompressedBytes(final FastDataInputStream in) throws IOException {
        final int compressedLength = in.readInt();
        // A negative length would make the array allocation fail, so it is rejected as a format
        // error first.
        if (compressedLength < 0) throw new IOException("Invalid compressed length " + compressedLength);
        final byte[] compressedValues = new byte[compressedLength];
        in.readFully(compressedValues);
        return compressedValues;
    }

    @Override public long getMemorySize() {
        // Counts only arrays held by this object; shared resource data is not included.
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(this.floatValues) + MemorySizeUtils.sizeOf(this.compressedValues);
    }

    /**
     * Asks the resource whether this entry's segment still has to be loaded; inline data never
     * needs loading.
     */
    public boolean isLoadRequired() {
        waitForFuture();
        final BytesSegmentResource resource = this.resource;
        if (resource == null) return false;
        return resource.isLoadRequired(this.resourcePos, this.compressedLength);
    }

    public void load() throws IOException {
        waitForFuture();
        final BytesSegmentResource resource = this.resource;
        if (resource == null) return;
        // Fetches the segment only to bring it into memory and discards the result.
        resource.getSegment(this.resourcePos, this.compressedLength);
    }

    public int size() {
        return this.size;
    }

    private int getMaxCompressedSize() {
        // Worst-case compressed size for the stored entries, which is the mask size when a mask is
        // set.
        return this.mask == null ?
                CompressUtils.getMaxCompressedSize(this.size, this.numberType) :
                CompressUtils.getMaxCompressedSize(this.mask.size(), this.numberType);
    }

    private int getUncompressedByteSize() {
        // Stored entries times element size, e.g. a 300-entry mask with 2-byte elements gives 600
        // bytes.
        if (this.mask == null) return this.size * this.numberType.getSize();
        return this.mask.size() * this.numberType.getSize();
    }

    private float[] get(final ThreadLocalCache<float[]> bufferHolder) {
        return get(bufferHolder, this.size);
    }

    /**
     * Reuses the cached array when it is long enough, otherwise caches a new exact-size array. The
     * result can be longer than requested and hold stale data, so callers pass explicit lengths.
     */
    private static float[] get(final ThreadLocalCache<float[]> bufferHolder, final int requestedBufferSize) {
        float[] buffer = bufferHolder.get();
        if (buffer != null && buffer.length >= requestedBufferSize)
            return buffer;
        buffer = new float[requestedBufferSize];
        bufferHolder.set(buffer, MemorySizeUtils.sizeOf(buffer));
        return buffer;
    }

    private static byte[] getBuffer(final ThreadLocalCache<byte[]> bufferHolder, final int requestedBufferSize) {
        byte[] buffer = bufferHolder.get();
        if (buffer != null && buffer.length >= requestedBufferSize)
            return buffer;
        buffer = new byte[requestedBufferSize];
        bufferHolder.set(buffer, MemorySizeUtils.sizeOf(buffer));
        return buffer;
    }

    /**
     * Logical length an index map produces, or this object's own length when no map is given.
     */
    private int getSize(IndexMap indexMap) {
        return indexMap == null ? this.size : indexMap.getMaxDstIndex() + 1;
    }

    /**
     * Adopts the background result into this object. The future is cleared before waiting, so a
     * failed job surfaces once as RuntimeException and is not retried. Size, mask and resolution
     * are not copied, since the job started from the same values.
     */
    private void waitForFuture() {
        final Future<Floats> future = this.future;
        if (future == null) return;
        this.future = null;
        final Floats floats;
        try {
            floats = (Floats) ThreadUtils.getUninterruptibly(future);
        }
        catch (final Exception e) {
            throw new RuntimeException(e);
        }
        this.compressedLength = floats.compressedLength;
        this.compressedValues = floats.compressedValues;
        this.minValue = floats.minValue;
        this.maxValue = floats.maxValue;
        this.missingsStatus = floats.missingsStatus;
        this.numberType = floats.numberType;
        this.valueOffset = floats.valueOffset;
        this.missingValue = floats.missingValue;
        // The new compressed bytes replace any earlier resource data, conversion and modifiers.
        this.resource = null;
        this.resourcePos = -1;
        this.multiplier = 1;
        this.incrementer = 0;
        this.modifiers = clasz.emptyArray();
    }

}
